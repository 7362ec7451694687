/*
 * A "ck100_plus" camera holding one video must lead the welcome screen to SCJMainActivity and not
 * to MainActivity.
 */
package org.videolan.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.videolan.AppTest;
import org.videolan.scj.activity.SCJMainActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScjTest extends AppTest {

	@Test
	public void aCk100PlusCameraOpensTheScjMainScreen() throws Exception {
		startCamera("ck100_plus");
		// A video is put on the camera before the welcome screen opens, so the SCJ main screen
		// finds a file there.
		cameraFile("100MEDIA", "a0001.mp4", new byte[100]);
		wifi(true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		follow(welcome, SCJMainActivity.class);
	}
}
