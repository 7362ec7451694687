/*
 * Shared base for the tests of the SCJ side-menu screens. menu connects on its first call (camera,
 * Wi-Fi, WelcomeActivity to SCJMainActivity), keeps the activity in main, and then clicks
 * side-menu rows. settings opens a settings row's activity through the settings screen at menu row
 * 5. tap and pick operate the choice dialogs in those activities, while showing and receivedSince
 * let tests wait on dialogs and on the lines the camera received. Subclasses call menu or settings
 * first, because the other helpers use main.
 */
package org.videolan.scj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.videolan.AppTest;
import org.videolan.R;
import org.videolan.activity.WelcomeActivity;
import org.videolan.scj.activity.SCJMainActivity;

/**
 * The SCJ screens of the side menu, reached from the app's start with a ck100_plus camera. The
 * app keeps the first context it is given in static fields, so each class starts the app once.
 */
abstract class ScjMenuScreens extends AppTest {

	/**
	 * Null until the first menu call connects; later calls on the same instance reuse it.
	 */
	protected SCJMainActivity main;

	/** From WelcomeActivity to SCJMainActivity, then the side menu's row; returns the new content. */
	protected Fragment menu(int row) throws Exception {
		if (main == null) {
			startCamera("ck100_plus");
			cameraFile("100MEDIA", "a0001.mp4", new byte[100]);
			wifi(true);
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			main = follow(welcome, SCJMainActivity.class);
			// The service is set asynchronously, and rows are clicked only once it exists.
			waitFor("service", () -> main.service != null);
		}
		// The current content is remembered so the wait can tell the newly shown fragment from it.
		Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.content);
		((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.left_menu)).getListView()
				.performItemClick(null, row, row);
		Fragment[] now = new Fragment[1];
		// The found fragment is stored through the array so it can be returned once it is resumed.
		waitFor("menu row " + row, () -> (now[0] = main.getSupportFragmentManager().findFragmentById(R.id.content))
				!= before && now[0].isResumed());
		return now[0];
	}

	/** The settings row's screen, opened from the settings list of the menu. */
	protected <T extends Activity> ActivityController<T> settings(int row, Class<T> screen) throws Exception {
		if (main == null) {
			// When main is already set, the settings screen must already be showing, because
			// setting_list is looked up in main.
			menu(5);
		}
		((ListView) main.findViewById(R.id.setting_list)).performItemClick(null, row, row);
		// Read at once without waiting: the row click is expected to start the activity directly.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	/** Taps a setting row and waits for the choice dialog that shows the camera's value; returns the
	 * checked choice; then picks choice and confirms, or cancels when choice is -1. */
	protected int pick(Activity screen, int row, int choice) {
		tap(screen, row);
		AlertDialog d = showing();
		// Read before any click, so it shows the value the dialog loaded; for example,
		// pick(screen, 0, 1) returns 0 while the camera has 12M and selects 8M.
		int checked = d.getListView().getCheckedItemPosition();
		if (choice >= 0) {
			d.getListView().performItemClick(null, choice, choice);
		}
		// A choice of -1 cancels, which leaves the camera's setting as it was.
		d.getButton(choice >= 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		// Gives the dismissal time to take effect before isShowing is checked.
		settle(50);
		assertFalse(d.isShowing());
		return checked;
	}

	/** Taps a setting row and waits for its dialog. */
	protected void tap(Activity screen, int row) {
		// Remembered so that an earlier dialog still showing is not taken for the new one.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) screen.findViewById(R.id.setting_video__list)).performItemClick(null, row, row);
		waitFor("dialog of row " + row, () -> showing() != null && showing() != last);
	}

	/** The showing dialog, not counting a "loading" spinner. */
	protected static AlertDialog showing() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so without this test a loading spinner would be
		// returned; a dismissed dialog also gives null.
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
	}

	/** Whether the camera received a line holding text since the first `from` lines. */
	protected static boolean receivedSince(int from, String text) {
		// from is a received().size() taken earlier, so skip leaves only the lines sent after it.
		return camera.received().stream().skip(from).anyMatch(l -> l.contains(text));
	}

	protected String str(int id) {
		return main.getString(id);
	}
}
