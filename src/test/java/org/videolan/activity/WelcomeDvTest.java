/*
 * A camera of type "DV" with wifi on must lead the welcome screen to MainActivity, which follow
 * waits for.
 */
package org.videolan.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.videolan.AppTest;

@RunWith(RobolectricTestRunner.class)
public class WelcomeDvTest extends AppTest {

	@Test
	public void aDvCameraOpensTheMainScreen() throws Exception {
		startCamera("DV");
		wifi(true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		follow(welcome, MainActivity.class);
	}
}
