/*
 * Runs SCJMainActivity against a simulated ck100_plus camera. openMain starts the camera with one
 * clip on its card, turns Wi-Fi on, follows the app from WelcomeActivity to SCJMainActivity with
 * next, and waits until SCJHomeFragment.isPlay, so every test starts with the live view playing.
 * The tests drive the side menu and the home screen buttons and check both the views and the
 * camera's mode, record state and received commands. The other SCJ tests also use next to follow
 * the app from one activity to the next.
 */
package org.videolan.scj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.videolan.AppTest;
import org.videolan.R;
import org.videolan.activity.WelcomeActivity;
import org.videolan.libvlc.LibVLC;
import org.videolan.scj.activity.SCJMainActivity;
import org.videolan.scj.fragment.SCJHomeFragment;
import org.videolan.scj.fragment.SCJLocalPhotoFragment;
import org.videolan.scj.fragment.SCJLocalVideoFragment;
import org.videolan.scj.fragment.SCJPhotoFragment;
import org.videolan.scj.fragment.SCJSettingsFragment;
import org.videolan.scj.fragment.SCJVideoFragments;
import org.videolan.util.Constants;

import java.io.File;

/** SCJMainActivity with a ck100_plus camera: side menu, home screen controls, the camera's record state. */
@RunWith(RobolectricTestRunner.class)
public class ScjMainTest extends AppTest {

	/**
	 * Kept so that the record-state test can hand it to next, which destroys it once it is
	 * finishing.
	 */
	private ActivityController<SCJMainActivity> mainScreen;
	private SCJMainActivity main;

	@Before
	public void openMain() throws Exception {
		startCamera("ck100_plus");
		cameraFile("100MEDIA", "A0001.MP4", new byte[100]);
		wifi(true);
		mainScreen = next(Robolectric.buildActivity(WelcomeActivity.class).setup(), SCJMainActivity.class);
		main = mainScreen.get();
		waitFor("live view", () -> SCJHomeFragment.isPlay);
	}

	/** Brings up the activity that from starts next, and ends from once it has finished, as a device does. */
	static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> expected) {
		Intent[] next = new Intent[1];
		// The next started intent is stored through the array from inside the lambda, and polled
		// until the activity under test starts one.
		waitFor(expected.getSimpleName(), () -> (next[0] = shadowOf(from.get()).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(expected, next[0]).setup();
		// Only a finishing activity is taken through pause, stop and destroy; one still running is
		// left as it is.
		if (from.get().isFinishing()) {
			from.pause().stop().destroy();
		}
		return controller;
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private boolean shown(int id) {
		return main.findViewById(id).isShown();
	}

	private void home() {
		// Clicks the action bar's home item, which toggles the sliding menu or, in a special mode,
		// answers with a toast.
		shadowOf(main).clickMenuItem(android.R.id.home);
	}

	@Test
	public void sideMenuSwitchesTheSixScreens() {
		home();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		home();
		assertTrue(!main.getSlidingMenu().isMenuShowing());

		ListView rows = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.left_menu)).getListView();
		// screens[i] is the screen of row i+1: the loop picks rows 1 to 5 and then row 0, so the
		// home screen comes last and the live view can restart.
		Class<?>[] screens = { SCJVideoFragments.class, SCJPhotoFragment.class, SCJLocalVideoFragment.class,
				SCJLocalPhotoFragment.class, SCJSettingsFragment.class, SCJHomeFragment.class };
		for (int i = 0; i < screens.length; i++) {
			int row = (i + 1) % screens.length;
			home();
			rows.performItemClick(null, row, row);
			Class<?> screen = screens[i];
			waitFor(screen.getSimpleName(), () -> {
				Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content);
				return f != null && f.getClass() == screen && f.isResumed();
			});
			// The activity's title must be the text of the row that was clicked.
			assertEquals(rows.getItemAtPosition(row), main.getTitle().toString());
			assertTrue(!main.getSlidingMenu().isMenuShowing());
		}
		waitFor("live view again", () -> SCJHomeFragment.isPlay);
	}

	@Test
	public void homeRecordsWithTheLiveViewPlaying() {
		assertEquals("rtsp://" + Constants.CAMERA_HOST + "/live", LibVLC.getInstance().getMRL());
		assertTrue(LibVLC.getInstance().isPlaying());

		click(R.id.recorder);
		// Waits for both the camera's record state and the recording logo, since the view follows
		// the camera.
		waitFor("recording", () -> camera.isRecording() && shown(R.id.recording_logo));
		assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
		click(R.id.recorder);
		waitFor("stopped", () -> !camera.isRecording() && !shown(R.id.recording_logo));
		assertEquals("Recording stopped", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homePhotoModeTakesAPhoto() {
		File folder = new File(cameraRoot, "DCIM/100MEDIA");
		click(R.id.photo_mode);
		waitFor("photo mode", () -> "photo_mode".equals(camera.getMode()) && shown(R.id.photo_layout));
		// In photo mode the home item must not open the menu but warn.
		home();
		assertEquals("Leave photo mode first", ShadowToast.getTextOfLatestToast());

		click(R.id.photo_button);
		// The folder held only the clip from openMain, so two entries means exactly one photo was
		// added.
		waitFor("photo", () -> folder.list().length == 2);
		waitFor("toast", () -> "Photo taken".equals(ShadowToast.getTextOfLatestToast()));

		click(R.id.photo_exit_button);
		waitFor("record mode", () -> "record_mode".equals(camera.getMode()) && shown(R.id.menu_layout));
		assertTrue(!shown(R.id.photo_layout));
	}

	@Test
	public void homeDvModeGoesInAndOut() {
		click(R.id.dv_mode_recorder);
		waitFor("DV mode", () -> "dv_mode".equals(camera.getMode()) && shown(R.id.dv_layout));
		assertTrue(!shown(R.id.menu_layout));
		home();
		assertEquals("Leave DV mode first", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.getSlidingMenu().isMenuShowing());

		click(R.id.dv_exit_button);
		waitFor("record mode", () -> "record_mode".equals(camera.getMode()) && shown(R.id.menu_layout));
		home();
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void homeLensModeTurnsTheLens() {
		click(R.id.lens_mode);
		waitFor("lens mode", () -> "lens_angle_mode".equals(camera.getMode()) && shown(R.id.camera_control_layout));
		home();
		assertEquals("Leave lens mode first", ShadowToast.getTextOfLatestToast());

		click(R.id.left);
		waitFor("lens left", () -> shown(R.id.lens_view_tips) && "Setting saved".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(camera.received().stream().anyMatch(c -> c.contains("lens_angle") && c.contains("left")));
		click(R.id.lens_exit_button);
		// Exiting is refused while the lens is still turning.
		assertEquals("Stop the lens first", ShadowToast.getTextOfLatestToast());

		click(R.id.stop);
		waitFor("lens stop", () -> camera.received().stream().anyMatch(c -> c.contains("\"stop\"")));
		// After the stop reaches the camera, a 300 ms settle comes before exit is tried again.
		settle(300);
		click(R.id.lens_exit_button);
		waitFor("record mode", () -> "record_mode".equals(camera.getMode()) && shown(R.id.menu_layout));
		assertTrue(!shown(R.id.lens_layout));
	}

	@Test
	public void theCamerasRecordStateLeavesAndReturns() {
		// A recording camera makes the app leave for WelcomeActivity; next waits for that start
		// and destroys the finishing main screen.
		camera.record(true);
		ActivityController<WelcomeActivity> welcomeScreen = next(mainScreen, WelcomeActivity.class);
		WelcomeActivity welcome = welcomeScreen.get();
		waitFor("record mode choice", () -> welcome.findViewById(R.id.local_file).isShown()
				&& welcome.findViewById(R.id.photo_local_file).isShown());
		assertEquals("The camera is recording", ShadowToast.getTextOfLatestToast());

		camera.record(false);
		// Once recording stops, the welcome screen must start SCJMainActivity again, which next
		// asserts.
		next(welcomeScreen, SCJMainActivity.class);
	}
}
