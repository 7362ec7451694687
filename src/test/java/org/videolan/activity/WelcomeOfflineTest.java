/*
 * Covers the two ways the welcome screen finds no camera, wifi off and wifi on with no camera
 * started; both must show the phone's video and photo buttons. With wifi off, the not-connected
 * message must also appear among all the texts on the window.
 */
package org.videolan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.videolan.AppTest;
import org.videolan.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeOfflineTest extends AppTest {

	@Test
	public void withoutWifiTheWelcomeScreenOffersThePhonesFiles() {
		wifi(false);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// With wifi off there is no condition to wait on, so the screen is given a fixed settle
		// before the checks.
		settle(300);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.local_file).getVisibility());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.photo_local_file).getVisibility());
		assertTrue(texts(welcome.getWindow().getDecorView()).contains(welcome.getString(R.string.wifi_no_connected)));
	}

	@Test
	public void withoutACameraTheWelcomeScreenOffersThePhonesFiles() {
		// No camera is started here, so wifi is on but nothing answers; the offline buttons appear
		// only after that failure, which is why the test waits.
		wifi(true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor("the offline choice", () -> welcome.findViewById(R.id.local_file).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.photo_local_file).getVisibility());
	}
}
