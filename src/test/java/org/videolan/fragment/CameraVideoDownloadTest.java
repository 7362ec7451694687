/*
 * Drives the DV camera's video list end to end to check downloads: a finished copy matches the
 * camera file byte for byte, a second tap on a downloaded row only gets an "already downloaded"
 * alert, and a download that is cancelled or closed with back leaves nothing behind and does not
 * spoil the next one. Each test writes camera files through cameraFile, opens a folder with
 * CameraVideosTest.videos, and taps a row's download button through download. The copy is then
 * read from DOWNLOADS and compared with the source.
 */
package org.videolan.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.videolan.fragment.CameraVideosTest.rows;
import static org.videolan.fragment.CameraVideosTest.video;
import static org.videolan.fragment.CameraVideosTest.videos;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.videolan.AppTest;
import org.videolan.R;
import org.videolan.hepler.DialogHepler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/** Downloading camera videos, and the downloads after a cancel; a class of its own. */
@RunWith(RobolectricTestRunner.class)
public class CameraVideoDownloadTest extends AppTest {

	/**
	 * Taps the download button of a row and returns the dialog fragment tagged "TAG". The row view
	 * is built fresh from the unwrapped adapter, so the footer never shifts positions and the row
	 * does not have to be laid out on screen.
	 */
	private static DialogHepler download(VideoFragments videos, int row) {
		ListView list = videos.findViewById(R.id.video_list);
		rows(list).getView(row, null, list).findViewById(R.id.video_download_Button).performClick();
		// The dialog fragment is committed asynchronously and creates its views later, so
		// returning at once could give null or a dialog whose downPercenTextView is still null.
		waitFor("the download dialog", () -> {
			DialogHepler d = (DialogHepler) videos.getSupportFragmentManager().findFragmentByTag("TAG");
			return d != null && d.downPercenTextView != null;
		});
		return (DialogHepler) videos.getSupportFragmentManager().findFragmentByTag("TAG");
	}

	@Test
	public void downloadsAVideoRefusesItAgainAndCancelsAnother() throws Exception {
		startCamera("DV");
		File small = cameraFile("101MEDIA", "b0001.mp4", video("first"));
		ByteArrayOutputStream big = new ByteArrayOutputStream();
		big.write(video("second\0\0\0\1\u0041"));
		// Pads the second video with 8 << 20 = 8,388,608 zero bytes so that its transfer is still
		// running when the test cancels it.
		big.write(new byte[8 << 20]);
		cameraFile("101MEDIA", "b0002.mp4", big.toByteArray());
		cameraFile("100MEDIA", "a0001.mp4", video("other"));
		// Opens folder row 1, which is 101MEDIA because folders are listed in name order (see
		// listsTheCameraFolders), and waits for its two rows.
		VideoFragments videos = videos(1, 2);

		DialogHepler dialog = download(videos, 0);
		File saved = new File(DOWNLOADS, "b0001.mp4");
		Set<String> shown = new HashSet<String>();
		// Each poll records the text shown, so the assertion below can report every state seen.
		// add returns false for a repeated text, which only short-circuits polls that are not
		// done; the poll that first sees "Download complete" adds it and ends the wait.
		waitFor("the download", () -> shown.add(dialog.downPercenTextView.getText().toString())
				&& dialog.downPercenTextView.getText().toString().startsWith("Download complete"));
		assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(saved.toPath()));
		assertFalse(shown.toString(), shown.contains("Download failed"));
		dialog.cancleBtn.performClick();

		ListView list = videos.findViewById(R.id.video_list);
		// Taps row 0 again after its file has been saved; the only expected effect is the refusal
		// alert.
		rows(list).getView(0, null, list).findViewById(R.id.video_download_Button).performClick();
		waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "This video is already downloaded".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

		DialogHepler second = download(videos, 1);
		// Cancels only after the progress bar has moved, so the cancel hits a transfer that has
		// already started.
		waitFor("some bytes", () -> second.progressBar.getProgress() > 0);
		second.cancleBtn.performClick();
		File partial = new File(DOWNLOADS, "b0002.mp4");
		// Passes once the camera has received a command that holds 1287 and the path of b0002,
		// where the sent text writes the slash as \/.
		waitFor("the cancel", () -> camera.received().stream().anyMatch(s -> s.contains("1287") && s.contains("101MEDIA\\/b0002.mp4")));
		waitFor("the partial file to go", () -> !partial.exists());
		// Only b0001.mp4 may be left: the partial b0002.mp4 has gone, and nothing else was
		// written.
		assertEquals(1, DOWNLOADS.list().length);
	}

	@Test
	public void theDownloadAfterACancelGetsItsOwnBytes() throws Exception {
		startCamera("DV");
		// Sizes are 600 << 10 = 614,400, 7 << 20 = 7,340,032 and 250 << 10 = 256,000 bytes. The
		// large middle file is the one that is cancelled, and random bodies make any mixing of
		// bytes between downloads fail the comparison.
		File first = cameraFile("105EVENT", "EVT_0001.mp4", ownVideo(1, 600 << 10));
		cameraFile("105EVENT", "EVT_0002.mp4", ownVideo(2, 7 << 20));
		File third = cameraFile("105EVENT", "EVT_0003.mp4", ownVideo(3, 250 << 10));
		VideoFragments videos = videos(0, 3);

		// The first cancel comes in the middle of a transfer; the download of row 0 that follows
		// must still hold only row 0's bytes.
		DialogHepler cancelled = download(videos, 1);
		waitFor("some bytes", () -> cancelled.progressBar.getProgress() > 0);
		cancelled.cancleBtn.performClick();
		downloads(videos, 0, first);

		// The second cancel comes right after the dialog appears, and row 2 must still download
		// whole.
		download(videos, 1).cancleBtn.performClick(); // before the first byte
		downloads(videos, 2, third);
	}

	@Test
	public void aDownloadClosedWithBackLeavesTheNextOneItsBytes() throws Exception {
		startCamera("DV");
		File first = cameraFile("101MEDIA", "b0001.mp4", video("first"));
		File second = cameraFile("101MEDIA", "b0002.mp4", video("second"));
		VideoFragments videos = videos(0, 2);

		DialogHepler dialog = download(videos, 0);
		waitFor("the download", () -> dialog.downPercenTextView.getText().toString().startsWith("Download complete"));
		// Closes the finished dialog with back instead of the cancel button; the wait below
		// requires the fragment to be removed before the next download starts.
		dialog.getDialog().onBackPressed();
		waitFor("the dialog to close", () -> videos.getSupportFragmentManager().findFragmentByTag("TAG") == null);
		downloads(videos, 1, second);
		// The first copy must stay intact after the second download.
		assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(new File(DOWNLOADS, first.getName()).toPath()));
	}

	/** A video of the given size whose bytes are its own. */
	private static byte[] ownVideo(int seed, int size) {
		// Random(seed) gives the same bytes on each run and different bytes for each seed. The
		// head then overwrites the start: for seed 1 the payload is "1" plus 5 characters, so 4 +
		// 5 + 6 = 15 bytes are copied. size must be at least the head length, or arraycopy throws.
		byte[] b = new byte[size];
		new Random(seed).nextBytes(b);
		byte[] head = video(seed + "\0\0\0\1\u0041");
		System.arraycopy(head, 0, b, 0, head.length);
		return b;
	}

	/** Downloads the video of the row and checks that the file holds exactly its bytes. */
	private static void downloads(VideoFragments videos, int row, File video) throws Exception {
		DialogHepler dialog = download(videos, row);
		waitFor("the download", () -> dialog.downPercenTextView.getText().toString().startsWith("Download complete"));
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(DOWNLOADS, video.getName()).toPath()));
		// Closes the dialog so that the next call finds no leftover "TAG" fragment.
		dialog.cancleBtn.performClick();
	}
}
