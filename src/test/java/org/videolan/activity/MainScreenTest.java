/*
 * Drives MainActivity as the welcome screen opens it, with WiFi on and the fake camera started
 * through startCamera("DV"). Before each test, open waits for the home screen to be ready. Each
 * test then clicks a control and waits until both the camera's state (mode, recording flag,
 * received messages, saved files) and the icons and layouts on screen agree. Camera notifications
 * are pushed in to check that the icons follow them. The protocol test screen is checked by the
 * requests the camera receives and by a broadcast, and the back key is checked to end the app
 * through System.exit.
 */
package org.videolan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.AppTest;
import org.videolan.R;
import org.videolan.fragment.LocalVideoFragment;
import org.videolan.parse.ParseProtocol;

import java.io.File;
import java.security.Permission;

/** The DV main screen: side menu and home screen, from MainActivity as the welcome screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

	/**
	 * Opened fresh before every test by open.
	 */
	private MainActivity main;

	/**
	 * Follows the welcome screen into MainActivity and waits for the home screen to be ready: the
	 * live view playing and the camera's mic state shown.
	 */
	static MainActivity openMainScreen() throws Exception {
		startCamera("DV");
		wifi(true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MainActivity main = follow(welcome, MainActivity.class);
		// MainActivity.service is static. The mic icon check waits until the camera's mode and mic
		// replies are shown.
		waitFor("the home screen", () -> MainActivity.service != null && !shown(main, R.id.progress_layout)
				&& background(main.findViewById(R.id.mic_logo)) == R.drawable.ic_mic);
		return main;
	}

	/** The resource the view's background was made from. */
	static int background(View v) {
		// Drawables are compared by the resource id Robolectric recorded when each one was
		// created.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static boolean shown(MainActivity main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private void toast(int text) {
		// Waits until the most recent toast's text equals the given string.
		waitFor(main.getString(text), () -> main.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Before
	public void open() throws Exception {
		main = openMainScreen();
	}

	@Test
	public void aSideMenuRowShowsItsScreenUnderItsTitle() {
		// The home item opens the sliding menu.
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(main.getSlidingMenu().isMenuShowing());
		ListView rows = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.left_menu)).getListView();
		// Six rows. Row 3 shows the local videos under the row's title and closes the menu.
		assertEquals(6, rows.getCount());
		shadowOf(rows).performItemClick(3);
		waitFor("local videos", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof LocalVideoFragment);
		assertEquals(main.getString(R.string.meu_local_video), main.getTitle().toString());
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void modeMicAndLockIconsFollowTheCamera() {
		assertEquals(R.drawable.ic_mic, background(view(R.id.mic_logo))); // from the mode and mic replies
		// Each notification is pushed by the camera unasked, and the matching icon must follow it.
		camera.notify("mic_status_changed", "off");
		waitFor("mic off", () -> background(view(R.id.mic_logo)) == R.drawable.ic_mic_deflaut);
		camera.notify("video_lock_manage", "begin");
		waitFor("locked", () -> background(view(R.id.lock_logo)) == R.drawable.ic_lock);
		camera.notify("video_lock_manage", "end");
		waitFor("unlocked", () -> background(view(R.id.lock_logo)) == R.drawable.ic_unlock);
		// lens_angle, sent with no value, switches the screen to lens mode.
		camera.notify("lens_angle");
		waitFor("lens mode shown", () -> background(view(R.id.mode_logo)) == R.drawable.lens_mode && shown(main, R.id.lens_layout));
		// Recording brings back record mode, with the mic on again.
		camera.notify("recording");
		waitFor("record mode shown", () -> background(view(R.id.mode_logo)) == R.drawable.ic_car_record
				&& shown(main, R.id.menu_layout) && background(view(R.id.mic_logo)) == R.drawable.ic_mic);
	}

	@Test
	public void theRecorderButtonStartsAndStopsRecording() {
		view(R.id.recorder).performClick();
		// The camera's flag and the recording icon must agree before the toast is checked.
		waitFor("recording", () -> camera.isRecording() && shown(main, R.id.recording_logo));
		toast(R.string.recording_open);
		view(R.id.recorder).performClick();
		waitFor("stopped", () -> !camera.isRecording() && !shown(main, R.id.recording_logo));
		toast(R.string.record_closed);
	}

	@Test
	public void photoModeTakesAPhoto() {
		view(R.id.photo_mode).performClick();
		waitFor("photo mode", () -> "photo_mode".equals(camera.getMode()) && shown(main, R.id.photo_layout)
				&& !shown(main, R.id.menu_layout) && background(view(R.id.mode_logo)) == R.drawable.ic_photo_mode_view);
		view(R.id.photo_button).performClick();
		toast(R.string.capture_photo_success);
		// Exactly one photo is saved in the camera's DCIM/100MEDIA folder.
		assertEquals(1, new File(cameraRoot, "DCIM/100MEDIA").list().length);
		view(R.id.photo_exit_button).performClick();
		waitFor("record mode", () -> "record_mode".equals(camera.getMode()) && shown(main, R.id.menu_layout)
				&& !shown(main, R.id.photo_layout) && background(view(R.id.mode_logo)) == R.drawable.ic_car_record);
	}

	@Test
	public void dvModeGoesInAndOut() {
		view(R.id.dv_mode_recorder).performClick();
		waitFor("DV mode", () -> "dv_mode".equals(camera.getMode()) && shown(main, R.id.dv_layout)
				&& !shown(main, R.id.menu_layout) && background(view(R.id.mode_logo)) == R.drawable.ic_dv_mode_view);
		view(R.id.dv_exit_button).performClick();
		waitFor("record mode", () -> "record_mode".equals(camera.getMode()) && shown(main, R.id.menu_layout)
				&& !shown(main, R.id.dv_layout) && background(view(R.id.mode_logo)) == R.drawable.ic_car_record);
	}

	@Test
	public void lensModeTurnsTheLens() {
		view(R.id.lens_mode).performClick();
		waitFor("lens mode", () -> "lens_angle_mode".equals(camera.getMode()) && shown(main, R.id.lens_layout)
				&& shown(main, R.id.camera_control_layout) && !shown(main, R.id.menu_layout));
		view(R.id.left).performClick();
		// Left shows the left-arrow tip and a success toast; stop swaps the tip for the stop icon.
		waitFor("turning left", () -> shown(main, R.id.lens_view_tips) && background(view(R.id.lens_view_tips)) == R.drawable.ic_left);
		toast(R.string.operator_success);
		view(R.id.stop).performClick();
		waitFor("stopped", () -> background(view(R.id.lens_view_tips)) == R.drawable.ic_stop);
		view(R.id.lens_exit_button).performClick();
		waitFor("record mode", () -> "record_mode".equals(camera.getMode()) && shown(main, R.id.menu_layout)
				&& !shown(main, R.id.lens_layout) && background(view(R.id.mode_logo)) == R.drawable.ic_car_record);
	}

	@Test
	public void theProtocolTestScreenReachesTheCamera() {
		assertTrue(view(R.id.cmd_test).isShown());
		view(R.id.cmd_test).performClick();
		// The dialog shown while the command is sent must be closed once the test screen has
		// opened.
		Dialog sending = ShadowDialog.getLatestDialog();
		TestActivity test = follow(main, TestActivity.class);
		assertFalse(sending.isShowing());
		test.findViewById(R.id.start_session).performClick();
		// msg_id 257 starts a session, and the token is set once the reply is parsed.
		waitFor("the session request", () -> camera.received().stream().anyMatch(l -> l.contains("'msg_id': 257")));
		waitFor("the session's token", () -> ParseProtocol.token_number > 0);
		test.findViewById(R.id.ls).performClick();
		// The listing request carries 1282 and the media folder path.
		waitFor("the listing request", () -> camera.received().stream()
				.anyMatch(l -> l.contains("1282") && l.contains("/tmp/fuse_d/DCIM/100MEDIA/")));
	}

	@Test
	public void theProtocolTestScreenSendsItsCommandsAndHandsOnTheListing() throws Exception {
		cameraFile("100MEDIA", "A.MP4", new byte[1]);
		view(R.id.cmd_test).performClick();
		TestActivity test = follow(main, TestActivity.class);
		// The token is static and may already be set by an earlier test, so a change, rather than
		// a positive value, shows that this session's reply arrived.
		int before = ParseProtocol.token_number;
		test.findViewById(R.id.start_session).performClick();
		waitFor("the session's token", () -> ParseProtocol.token_number != before);
		test.findViewById(R.id.ls).performClick();
		// The listing reply is passed on as a broadcast with the action command.ls.
		waitFor("the listing broadcast", () -> shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "command.ls".equals(i.getAction())));
		test.findViewById(R.id.pwd).performClick();
		// 1284 is the PWD request; 258 stops the session.
		waitFor("the PWD request", () -> camera.received().stream().anyMatch(l -> l.contains("\"msg_id\":1284")));
		test.findViewById(R.id.stop_session).performClick();
		waitFor("the stop request", () -> camera.received().stream().anyMatch(l -> l.contains("\"msg_id\":258")));
	}

	@Test
	public void backTwiceEndsTheApp() {
		SecurityManager before = System.getSecurityManager();
		// The manager turns System.exit into a SecurityException carrying the status and allows
		// every other permission, so the rest of the test runs as usual. The previous manager is
		// put back in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// The first back press only shows the exit toast.
			assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			try {
				// The second back press calls System.exit(0), which the manager turns into the
				// exception.
				main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				fail("the app did not exit");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
			assertTrue(main.isFinishing());
		} finally {
			System.setSecurityManager(before);
		}
	}
}
