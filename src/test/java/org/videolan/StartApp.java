/*
 * Drives one launch of the app. It prepares the camera folder and WiFi from system properties and
 * starts WelcomeActivity. It then waits for the welcome screen to open another screen or to show
 * its local_file control. Whichever activity ends up in front is built and reported on standard
 * output.
 */
package org.videolan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.videolan.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): runs the app in Robolectric from its launcher. With -Dcamera=dv or
 * scj the stand-in camera serves a few files on 127.0.0.1; with none, nothing listens; -Dwifi=off
 * marks WiFi off, and then no camera is reachable. It follows the welcome screen into the screen it opens, prints that screen's name
 * and visible texts, and writes a PNG of it under target/ where native graphics run. Not run by the
 * plain test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		String cam = System.getProperty("camera", "dv");
		// Any wifi value other than exactly "off", including none at all, leaves WiFi on.
		boolean wifiOn = !"off".equals(System.getProperty("wifi"));
		// Without WiFi the phone can't reach a camera.
		if (wifiOn && !cam.equals("none")) {
			startCamera(cam.equals("scj") ? "ck100_plus" : "DV");
			// The same 64 KiB buffer is written both as a0001.mp4 and as a0001_thm.mp4 in
			// DCIM/100MEDIA.
			byte[] video = new byte[64 * 1024];
			video[4096] = 0; video[4097] = 0; video[4098] = 1; video[4099] = 0x65;
			cameraFile("100MEDIA", "a0001.mp4", video);
			cameraFile("100MEDIA", "a0001_thm.mp4", video);
		}
		wifi(wifiOn);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent[] next = new Intent[1];
		long end = System.currentTimeMillis() + 10000;
		// Polls every 50 ms for up to 10 seconds, stopping early once the welcome screen starts an
		// activity or makes its local_file control visible.
		while (next[0] == null && System.currentTimeMillis() < end
				&& welcome.findViewById(R.id.local_file).getVisibility() != View.VISIBLE) {
			settle(50);
			next[0] = shadowOf(welcome).getNextStartedActivity();
		}
		// A further half second catches an activity started just after the loop ended, which the
		// check below then picks up.
		settle(500);
		if (next[0] == null) {
			next[0] = shadowOf(welcome).getNextStartedActivity();
		}
		// If nothing was started, the welcome screen itself is reported.
		Activity shown = welcome;
		if (next[0] != null) {
			// The class is loaded by the name in the intent, so any screen the welcome screen
			// opens can be built.
			Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName())
					.asSubclass(Activity.class);
			shown = Robolectric.buildActivity(cls, next[0]).setup().get();
			settle(2000);
		}
		View root = shown.getWindow().getDecorView();
		System.out.println("SCREEN: " + shown.getClass().getName());
		System.out.println("TITLE: " + shown.getTitle());
		for (String text : texts(root)) {
			System.out.println("TEXT: " + text);
		}
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			// The decor view is measured and laid out at exactly 480 by 800 before drawing, so the
			// drawing fills the bitmap of that size.
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			root.draw(new Canvas(bitmap));
			// The name carries the camera property, so a run with -Dcamera=scj writes
			// target/start-scj.png and does not overwrite another camera's picture.
			File png = new File("target/start-" + cam + ".png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("PNG: " + png.getAbsolutePath());
		} else {
			System.out.println("PNG: not written (native graphics run on Linux x86_64 only)");
		}
	}
}
