/*
 * Drives the app from WelcomeActivity to SCJMainActivity against a simulated ck100_plus camera,
 * then presses back twice. The first press must only warn with a toast. The second must finish the
 * activity, call System.exit with status 0, send the camera a line with msg_id 258 and close the
 * control socket. A temporary SecurityManager turns the exit into an exception that records its
 * status, and the previous manager is put back afterwards.
 */
package org.videolan.scj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.videolan.AppTest;
import org.videolan.activity.WelcomeActivity;
import org.videolan.scj.activity.SCJMainActivity;
import org.videolan.scj.fragment.SCJHomeFragment;
import org.videolan.scj.parse.SCJProtocolParse;

import java.security.Permission;

/** Leaving SCJMainActivity: it ends the session and the app, so it has a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class ScjExitTest extends AppTest {

	@Test
	public void backTwiceEndsTheSessionAndTheApp() throws Exception {
		startCamera("ck100_plus");
		cameraFile("100MEDIA", "A0001.MP4", new byte[100]);
		wifi(true);
		SCJMainActivity main = ScjMainTest.next(Robolectric.buildActivity(WelcomeActivity.class).setup(), SCJMainActivity.class).get();
		waitFor("live view", () -> SCJHomeFragment.isPlay);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());

		// Stays -1 until checkExit sees a status; the one-element array lets the lambda below
		// write it.
		int[] exit = { -1 };
		SecurityManager before = System.getSecurityManager();
		// checkExit throws so the test JVM keeps running, and the empty checkPermission lets every
		// other check pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertTrue(main.isFinishing());
			// The exit may come after onKeyDown returns, so its status is polled rather than read
			// once.
			waitFor("exit", () -> exit[0] == 0);
		} finally {
			// Restores the earlier manager even when an assertion above fails.
			System.setSecurityManager(before);
		}
		// Spaces are stripped so that both "msg_id": 258 and "msg_id":258 match.
		assertTrue(camera.received().stream().anyMatch(c -> c.replace(" ", "").contains("\"msg_id\":258")));
		assertTrue(SCJProtocolParse.ctrlSocket.isClosed());
	}
}
