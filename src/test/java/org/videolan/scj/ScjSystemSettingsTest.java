/*
 * Opens the system settings (settings row 2) and sets five camera settings from a table through
 * their dialogs, checking each value on the camera and a msg_id 259 line after it. It then reopens
 * the screen to see each dialog check the choice just picked. Next it reads the camera's and the
 * app's versions from their dialogs, and formats the card, which must delete a clip placed there
 * just before and show the success toast.
 */
package org.videolan.scj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.videolan.R;
import org.videolan.scj.activity.SCJSystemSettings;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScjSystemSettingsTest extends ScjMenuScreens {

	@Test
	public void systemSettingsShowAndSetTheCameraValues() throws Exception {
		// row, camera setting, checked choice, choice to pick, its value
		String[][] rows = { { "2", "language", "0", "1", "chinese" }, { "3", "mic", "0", "1", "off" },
				{ "4", "display_brightness", "3", "4", "80" }, { "5", "g_sensor_threshold", "2", "3", "high" },
				{ "6", "metering_mode", "0", "1", "spot" } };
		ActivityController<SCJSystemSettings> screen = settings(2, SCJSystemSettings.class);
		for (String[] r : rows) {
			// Taken for each row, so receivedSince sees only the lines sent for that row.
			int before = camera.received().size();
			// For the row {"4", "display_brightness", "3", "4", "80"}, dialog 4 must check choice
			// 3, and picking choice 4 must make the camera store "80".
			assertEquals(r[1], Integer.parseInt(r[2]), pick(screen.get(), Integer.parseInt(r[0]), Integer.parseInt(r[3])));
			waitFor(r[1] + " set", () -> r[4].equals(camera.getSetting(r[1])));
			waitFor(r[1] + ": viewfinder back", () -> receivedSince(before, "\"msg_id\":259"));
		}
		screen.pause().stop().destroy();
		screen = settings(2, SCJSystemSettings.class);
		for (String[] r : rows) {
			// After reopening, each dialog must check r[3], the choice picked in the first loop.
			assertEquals(r[1], Integer.parseInt(r[3]), pick(screen.get(), Integer.parseInt(r[0]), -1));
		}
		tap(screen.get(), 7); // the camera's version
		assertEquals("V1.0.0", shadowOf(showing()).getMessage().toString());
		showing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap(screen.get(), 8); // the app's version
		assertEquals(str(R.string.soft_ware_version), shadowOf(showing()).getMessage().toString());
		showing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Put on the card after connecting, so the format has a file whose removal can be seen.
		File clip = cameraFile("100MEDIA", "b0002.mp4", new byte[10]);
		tap(screen.get(), 0); // format the card
		showing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("card formatted", () -> !clip.exists());
		waitFor("saved toast", () -> str(R.string.operator_success).equals(ShadowToast.getTextOfLatestToast()));
	}
}
