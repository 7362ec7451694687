/*
 * Opens the photo settings (settings row 1) and changes the photo size and stamp through their
 * dialogs. After each change it checks the camera's value, and after the size change a later
 * msg_id 259 line. Once the screen is reopened, both dialogs must check the new choices, so the
 * values are read back from the camera.
 */
package org.videolan.scj;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.videolan.scj.activity.SCJPhotoSettings;

@RunWith(RobolectricTestRunner.class)
public class ScjPhotoSettingsTest extends ScjMenuScreens {

	@Test
	public void photoSettingsShowAndSetTheCameraValues() throws Exception {
		ActivityController<SCJPhotoSettings> screen = settings(1, SCJPhotoSettings.class);
		int before = camera.received().size();
		assertEquals(0, pick(screen.get(), 0, 1)); // 12M → 8M
		waitFor("size set", () -> "8M (3264x2448 4:3)".equals(camera.getSetting("photo_size")));
		waitFor("viewfinder back", () -> receivedSince(before, "\"msg_id\":259"));
		assertEquals(0, pick(screen.get(), 1, 1)); // off → date
		waitFor("stamp set", () -> "date".equals(camera.getSetting("photo_stamp")));
		screen.pause().stop().destroy();
		screen = settings(1, SCJPhotoSettings.class);
		// Choice -1 cancels, so these reads change nothing.
		assertEquals(1, pick(screen.get(), 0, -1));
		assertEquals(1, pick(screen.get(), 1, -1));
	}
}
