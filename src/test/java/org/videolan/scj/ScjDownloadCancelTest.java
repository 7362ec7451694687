package org.videolan.scj;

import static org.junit.Assert.assertNull;
import static org.videolan.scj.ScjCameraFilesTest.dialog;
import static org.videolan.scj.ScjCameraFilesTest.rows;
import static org.videolan.scj.ScjCameraFilesTest.video;
import static org.videolan.scj.ScjCameraFilesTest.videos;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.videolan.AppTest;
import org.videolan.R;
import org.videolan.scj.fragment.SCJVideoFragments;

import java.io.File;

/**
 * A cancelled download leaves the rest of the file in flight on the camera's data connection, so
 * it runs in a JVM, and with a camera, of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ScjDownloadCancelTest extends AppTest {

	@Test
	public void aCancelledDownloadLeavesNoFile() throws Exception {
		startCamera("ck100_plus");
		cameraFile("100MEDIA", "A0003.MP4", video(3, 6000000));
		SCJVideoFragments f = videos();
		rows(f)[0].findViewById(R.id.video_download_Button).performClick();
		waitFor("the download dialog", () -> dialog(f) != null && dialog(f).getView() != null);
		TextView text = (TextView) dialog(f).getView().findViewById(R.id.down_percentage);
		waitFor("a part", () -> text.getText().toString().matches("loading...[1-9][0-9]?%"));
		dialog(f).getView().findViewById(R.id.cancel_down).performClick();
		waitFor("the cancel", () -> camera.received().stream().anyMatch(c -> c.contains("1287")));
		File copy = new File(DOWNLOADS, "A0003.MP4");
		waitFor("the part to go", () -> !copy.exists());
		assertNull(dialog(f));
	}
}
