/*
 * Gives the Robolectric tests their shared setup. Before each test it points external storage at
 * /mnt/sdcard and empties the download and photo folders. It starts one StandInCamera per class on
 * a temporary folder and sets the WiFi state. It also waits for conditions by running the main
 * looper while the app's own threads work. camera and cameraRoot are static: the first startCamera
 * call sets them and later calls reuse them. cameraFile needs that call first, since it writes
 * under cameraRoot.
 */
package org.videolan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.videolan.camera.StandInCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What every test of the app shares: the phone's storage, WiFi, the stand-in camera and waiting
 * for the app's threads. Surefire runs each test class in a JVM of its own, since the app keeps
 * its camera connections in static fields; one camera serves a whole class.
 */
public abstract class AppTest {

	public static final File SDCARD = new File("/mnt/sdcard");
	public static final File DOWNLOADS = new File(SDCARD, "LinkDownLoad");
	public static final File PHOTOS = new File(SDCARD, "Auto eye");

	protected static StandInCamera camera;
	/** The camera's /tmp/fuse_d; tests put their files under DCIM/. */
	protected static File cameraRoot;

	@Before
	public void phoneStorage() throws IOException {
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		// Runs before every test, so each test starts with empty download and photo folders that
		// exist.
		clear(DOWNLOADS);
		clear(PHOTOS);
	}

	/** Starts the stand-in camera, once for the whole class, with an empty DCIM folder. */
	protected static StandInCamera startCamera(String projectName) throws IOException {
		// Because camera is static, later calls in the same class skip the start and only empty
		// DCIM, which gives each test a fresh folder on the running camera.
		if (camera == null) {
			cameraRoot = Files.createTempDirectory("camera").toFile();
			camera = new StandInCamera(cameraRoot, projectName);
			camera.start();
		}
		clear(new File(cameraRoot, "DCIM"));
		return camera;
	}

	/** Writes a file into the camera's folder DCIM/folder. */
	protected static File cameraFile(String folder, String name, byte[] data) throws IOException {
		File dir = new File(cameraRoot, "DCIM/" + folder);
		// mkdirs also creates missing parents, so a folder such as DCIM/100MEDIA needs no earlier
		// setup.
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), data);
		return file;
	}

	/**
	 * Empties dir depth first and then makes sure it exists. Subfolders are emptied by the
	 * recursive call before Files.delete, which removes only empty folders. A missing dir is
	 * simply created.
	 */
	protected static void clear(File dir) throws IOException {
		if (dir.exists()) {
			for (File f : dir.listFiles()) {
				if (f.isDirectory()) {
					clear(f);
				}
				Files.delete(f.toPath());
			}
		}
		dir.mkdirs();
	}

	/** Marks the phone's WiFi connected or not. */
	protected static void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The WiFi network info is marked available either way; only its state and detailed state
		// follow connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Runs the main looper, while the app's own threads work, until cond holds. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		// Gives up after 20 seconds of real time; fail throws, so the loop ends there.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// The looper always runs before the check, so posted work gets a turn even when cond
			// already holds on entry.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The 20 ms sleep leaves the app's worker threads time to progress between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Like waitFor, with the main looper's clock running, so that a list lays out as on a phone. */
	protected static void waitLaidOut(String what, BooleanSupplier cond) {
		waitFor(what, () -> {
			// Each poll advances the looper clock by 100 ms, so delayed messages such as layout
			// passes fire, while waitFor itself sleeps 20 ms of real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		});
	}

	/** Runs the main looper for about ms milliseconds. */
	protected static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Builds on waitFor, so the looper keeps running meanwhile; an ms above 20000 makes the
		// wait fail.
		waitFor("time", () -> System.currentTimeMillis() >= end);
	}

	/**
	 * Starts what the main looper holds, then lets the worker thread it starts run for a second
	 * without the looper (the photo grids rescan on a thread that refills their adapters' lists,
	 * and a layout meanwhile would read them half-filled).
	 */
	protected static void letWorkerRun() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000);
	}

	/** Waits for the activity that from starts next and brings it up. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent[] next = new Intent[1];
		// The intent is caught in an array because the lambda may only capture effectively final
		// variables; polling stops at the first started activity.
		waitFor(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Only that first started activity is compared, so an unexpected screen fails rather than
		// being skipped.
		if (!next[0].getComponent().getClassName().equals(expected.getName())) {
			fail("opened " + next[0].getComponent().getClassName() + ", not " + expected.getName());
		}
		ActivityController<T> controller = Robolectric.buildActivity(expected, next[0]);
		// setup() takes the new activity through create, start and resume.
		return controller.setup().get();
	}

	/** The texts of the visible views below v, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A view that is not VISIBLE hides its whole subtree, and empty texts are left out.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(texts(g.getChildAt(i)));
			}
		}
		return out;
	}
}
