/*
 * Connects to a simulated ck100_plus camera, waits for the live view, then sends notifications and
 * checks that the home screen follows them. A lock notification sets SCJHomeFragment.isLock, shows
 * the lock drawable and makes the record button answer with a toast instead of recording. A mic
 * notification swaps in the mic drawable. Each change is polled because notifications arrive
 * asynchronously.
 */
package org.videolan.scj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.videolan.AppTest;
import org.videolan.R;
import org.videolan.activity.WelcomeActivity;
import org.videolan.scj.activity.SCJMainActivity;
import org.videolan.scj.fragment.SCJHomeFragment;

/**
 * The SCJ home screen's indicators follow the camera's notifications. A class of its own: the
 * camera sends each notification on both of the app's connections, and copies still unread on one
 * of them would reach the next test's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScjIndicatorsTest extends AppTest {

	@Test
	public void homeIndicatorsFollowTheCamerasNotifications() throws Exception {
		startCamera("ck100_plus");
		cameraFile("100MEDIA", "A0001.MP4", new byte[100]); // SCJ's listing read needs a file
		wifi(true);
		SCJMainActivity main = ScjMainTest.next(Robolectric.buildActivity(WelcomeActivity.class).setup(),
				SCJMainActivity.class).get();
		waitFor("live view", () -> SCJHomeFragment.isPlay);

		camera.notify("video_lock_manage", "begin");
		waitFor("locked", () -> SCJHomeFragment.isLock);
		assertEquals(R.drawable.ic_lock, shadowOf(main.findViewById(R.id.lock_logo).getBackground()).getCreatedFromResId());
		// While locked, the record button must refuse; the last assert below checks that the
		// camera never started recording.
		main.findViewById(R.id.recorder).performClick();
		assertEquals("The video is locked", ShadowToast.getTextOfLatestToast());
		camera.notify("video_lock_manage", "end");
		waitFor("unlocked", () -> !SCJHomeFragment.isLock);

		camera.notify("mic_status_changed", "on");
		// The mic has no flag to poll, so the wait reads the resource id the background was
		// created from.
		waitFor("mic on", () -> shadowOf(main.findViewById(R.id.mic_logo).getBackground()).getCreatedFromResId() == R.drawable.ic_mic);
		assertTrue(!camera.isRecording());
	}
}
