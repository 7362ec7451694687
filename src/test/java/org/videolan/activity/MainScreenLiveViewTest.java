/*
 * Opens the home screen through the welcome screen and checks that the live view plays the
 * camera's RTSP stream with neither the progress nor the error layout showing. It then stops the
 * camera, waits for the error layout, and checks that it offers the phone's video and photo files.
 * Tapping the photo button must start LocalPhotoFileActivity and close the dialog shown meanwhile.
 */
package org.videolan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.videolan.activity.MainScreenTest.openMainScreen;
import static org.videolan.activity.MainScreenTest.shown;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.videolan.AppTest;
import org.videolan.R;
import org.videolan.libvlc.LibVLC;
import org.videolan.util.Constants;

/** The home screen's live view, and what it shows once the camera is lost (which ends the camera). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenLiveViewTest extends AppTest {

	@Test
	public void theLiveViewPlaysAndALostCameraOffersThePhonesFiles() throws Exception {
		MainActivity main = openMainScreen();
		assertEquals("rtsp://" + Constants.CAMERA_HOST + "/live", LibVLC.getInstance().getMRL());
		assertTrue(LibVLC.getInstance().isPlaying());
		assertFalse(shown(main, R.id.progress_layout));
		assertFalse(shown(main, R.id.error_layout));

		// The wait is needed because the error layout appears only once the app notices that the
		// camera has gone.
		camera.stop();
		waitFor("the error layout", () -> shown(main, R.id.error_layout));
		assertTrue(shown(main, R.id.local_file) && shown(main, R.id.photo_local_file));
		assertEquals(main.getString(R.string.connect_failed), ((TextView) main.findViewById(R.id.error_tips)).getText().toString());
		main.findViewById(R.id.photo_local_file).performClick();
		// This is the latest dialog right after the tap, kept so the test can check that it no
		// longer shows once the local photo screen has started.
		Dialog sending = ShadowDialog.getLatestDialog();
		follow(main, LocalPhotoFileActivity.class);
		assertFalse(sending.isShowing());
	}
}
