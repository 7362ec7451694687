/*
 * Robolectric test of the video settings screen against the camera object: it picks a new value in
 * each of the first three rows, waits until the camera holds each one, then builds the screen anew
 * and checks the indices pick gives back with -1 for those rows.
 */
package org.videolan.scj;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.videolan.R;
import org.videolan.scj.activity.SCJVideoSettings;

@RunWith(RobolectricTestRunner.class)
public class ScjVideoSettingsTest extends ScjMenuScreens {

	@Test
	public void videoSettingsShowAndSetTheCameraValues() throws Exception {
		ActivityController<SCJVideoSettings> screen = settings(0, SCJVideoSettings.class);
		// The count of messages the camera has taken so far, so that receivedSince looks only at
		// what arrives after the first pick.
		int before = camera.received().size();
		assertEquals(0, pick(screen.get(), 0, 1)); // 1920x1080 30P → 1280x720 60P
		waitFor("resolution set", () -> "1280x720 60P 16:9".equals(camera.getSetting("video_resolution")));
		// Message id 259 must reach the camera after the resolution change; counting from before
		// keeps an earlier 259 from passing this wait.
		waitFor("viewfinder back", () -> receivedSince(before, "\"msg_id\":259"));
		waitFor("saved toast", () -> str(R.string.operator_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, pick(screen.get(), 1, 2)); // fine → sfine
		waitFor("quality set", () -> "sfine".equals(camera.getSetting("video_quality")));
		assertEquals(0, pick(screen.get(), 2, 1)); // off → date
		waitFor("stamp set", () -> "date".equals(camera.getSetting("video_stamp")));
		// The old activity is torn down fully before a fresh one is built, so the checks below
		// cannot see state left in the old screen.
		screen.pause().stop().destroy();
		screen = settings(0, SCJVideoSettings.class);
		assertEquals(1, pick(screen.get(), 0, -1));
		assertEquals(2, pick(screen.get(), 1, -1));
		assertEquals(1, pick(screen.get(), 2, -1));
	}
}
