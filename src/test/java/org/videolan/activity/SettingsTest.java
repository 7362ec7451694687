/*
 * Reaches each of the three settings screens from the main screen's menu row 5 and the settings
 * list, then works their rows through dialogs. tap opens a row and waits for its real dialog,
 * checked reads the checked choice and cancels, and confirm accepts and waits for the success
 * toast. change combines them: it checks the current choice, applies a new one, and reopens the
 * row to see the camera's new value. The tests then read the camera's stored settings.
 */
package org.videolan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.AppTest;
import org.videolan.R;
import org.videolan.fragment.MenuFragment;
import org.videolan.fragment.SettingsFragment;

import java.io.File;

/** The DV settings screens, from the side menu's settings row, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	/** From the app's start through the side menu's settings row to the screen of the given settings row. */
	private <T extends Activity> T open(int row, Class<T> screen) throws Exception {
		// Unlike openMainScreen, this waits only for the service and not for the home screen's
		// icons.
		startCamera("DV");
		wifi(true);
		MainActivity main = follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MainActivity.class);
		waitFor("the service", () -> MainActivity.service != null);
		((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.left_menu)).getListView().performItemClick(null, 5, 5);
		// The list must already hold its three rows, or the row click that follows would have
		// nothing to hit.
		waitFor("the settings list", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SettingsFragment
				&& ((ListView) main.findViewById(R.id.setting_list)).getCount() == 3);
		((ListView) main.findViewById(R.id.setting_list)).performItemClick(null, row, row);
		return follow(main, screen);
	}

	/** Taps a row of the screen and waits for the dialog it opens once the camera has answered. */
	private static AlertDialog tap(Activity screen, int row) {
		// The dialog showing before the tap is remembered so that an older dialog is never taken
		// for the new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) screen.findViewById(R.id.setting_video__list)).performItemClick(null, row, row);
		// A one-element array, because the lambda can only capture effectively final locals; it
		// carries the dialog that the wait found.
		AlertDialog[] d = new AlertDialog[1];
		// ProgressDialog extends AlertDialog, so a progress dialog shown while the camera answers
		// is skipped; the wait ends only on a showing, non-progress dialog.
		waitFor("the dialog of row " + row, () -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != before
				&& !(d[0] instanceof ProgressDialog) && d[0].isShowing());
		return d[0];
	}

	/** The choice the row's dialog shows checked (the camera's value); the dialog is cancelled. */
	private static int checked(Activity screen, int row) {
		AlertDialog dialog = tap(screen, row);
		int at = dialog.getListView().getCheckedItemPosition();
		// Cancelling leaves the setting as it was and closes the dialog before the next tap.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return at;
	}

	/** Confirms the dialog (after picking choice, if one is given) and waits for the success toast. */
	private static void confirm(Activity screen, AlertDialog dialog, int choice) {
		// Cleared so that a success toast from an earlier confirm cannot end the wait at once.
		ShadowToast.reset();
		// Only commands sent after this point are checked below.
		int sent = camera.received().size();
		// -1 confirms whatever the dialog already shows; it is used for rows without choices and
		// for the cancelled-pick test.
		if (choice >= 0) {
			dialog.getListView().performItemClick(null, choice, choice);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the success toast", () -> screen.getString(R.string.operator_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		// Message-only dialogs, such as reset and format, have no list and skip the command-order
		// check.
		if (dialog.getListView() != null) { // a setting: the viewfinder was stopped and is back
			String out = camera.received().subList(sent, camera.received().size()).toString();
			// out doubles as the failure message. msg_id 260 must be present, and the first 259
			// must come after the first 260; if 259 is missing, indexOf gives -1 and the check
			// fails.
			assertTrue(out, out.contains("\"msg_id\":260") && out.indexOf("\"msg_id\":259") > out.indexOf("\"msg_id\":260"));
		}
	}

	/** Changes a row's setting from the checked current to choice; the next tap shows choice checked. */
	private static void change(Activity screen, int row, int current, int choice) {
		AlertDialog dialog = tap(screen, row);
		// Checked before confirming, so a wrong starting value fails here and not after the
		// change.
		assertEquals(current, dialog.getListView().getCheckedItemPosition());
		confirm(screen, dialog, choice);
		assertEquals(choice, checked(screen, row));
	}

	@Test
	public void videoSettingsChangeTheCamera() throws Exception {
		VideoSettings screen = open(0, VideoSettings.class);
		// Each row moves by one position: 0→1, 1→2 and 0→1. The camera's stored values must then
		// read as in the string below.
		change(screen, 0, 0, 1);
		change(screen, 1, 1, 2);
		change(screen, 2, 0, 1);
		assertEquals("1280x720 60P 16:9 sfine date", camera.getSetting("video_resolution") + " "
				+ camera.getSetting("video_quality") + " " + camera.getSetting("video_stamp"));
	}

	@Test
	public void okAfterACancelledPickSetsTheValueShown() throws Exception {
		VideoSettings screen = open(0, VideoSettings.class);
		String value = camera.getSetting("video_resolution");
		AlertDialog dialog = tap(screen, 0);
		int shown = dialog.getListView().getCheckedItemPosition();
		// 1 - shown switches between the first two choices (0→1, 1→0), so the pick always differs
		// from the camera's value before it is cancelled.
		dialog.getListView().performItemClick(null, 1 - shown, 1 - shown);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// OK is pressed on a fresh dialog without a pick; the camera's value must stay the same,
		// so the cancelled pick is not kept.
		confirm(screen, tap(screen, 0), -1);
		assertEquals(value, camera.getSetting("video_resolution"));
	}

	@Test
	public void photoSettingsChangeTheCamera() throws Exception {
		PhotoSettings screen = open(1, PhotoSettings.class);
		change(screen, 0, 0, 1);
		change(screen, 1, 0, 1);
		assertEquals("8M (3264x2448 4:3) date", camera.getSetting("photo_size") + " " + camera.getSetting("photo_stamp"));
	}

	@Test
	public void systemSettingsChangeResetAndFormatTheCamera() throws Exception {
		SystemSettings screen = open(2, SystemSettings.class);
		// Placed on the camera before formatting, so the format can be seen to delete it.
		File video = cameraFile("100MEDIA", "a0001.mp4", new byte[100]);
		change(screen, 2, 0, 1);
		change(screen, 3, 0, 1);
		change(screen, 5, 2, 3);
		change(screen, 6, 0, 1);
		assertEquals("chinese off high spot", camera.getSetting("language") + " " + camera.getSetting("mic") + " "
				+ camera.getSetting("g_sensor_threshold") + " " + camera.getSetting("metering_mode"));
		// Rows 7 and 8 open message dialogs: the camera's version string, then the app's own
		// version from resources.
		assertEquals("V1.0.0", ((TextView) tap(screen, 7).findViewById(android.R.id.message)).getText().toString());
		assertEquals(screen.getString(R.string.soft_ware_version),
				((TextView) tap(screen, 8).findViewById(android.R.id.message)).getText().toString());
		// Row 0 resets the camera, which brings the language changed above back to "english"; row
		// 1 formats it.
		confirm(screen, tap(screen, 0), -1);
		assertEquals("english", camera.getSetting("language"));
		confirm(screen, tap(screen, 1), -1);
		assertFalse(video.exists());
		// leaving the screen ends it, so its receiver is let go once
		new Instrumentation().callActivityOnStop(screen);
		// The screen must finish itself when stopped.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theLcdRowWritesTheBrightnessItReads() throws Exception {
		SystemSettings screen = open(2, SystemSettings.class);
		// The LCD row shows the camera's brightness checked at position 3; choosing 5 must store
		// "100".
		change(screen, 4, 3, 5);
		assertEquals("100", camera.getSetting("display_brightness"));
	}
}
