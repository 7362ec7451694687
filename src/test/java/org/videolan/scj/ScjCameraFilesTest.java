/*
 * End-to-end tests of the SCJ camera's video and photo screens: lists with thumbnails and clip
 * marks, empty states, paging with "more", playback, download and cancel, delete, opening and
 * saving a photo, and deleting chosen photos. menu drives the app from WelcomeActivity into
 * SCJMainActivity and clicks a side-menu row. It keeps the activity controller in the static scj
 * so that closeTheMainScreen can close it after each test. videos and photos wait for the row or
 * cell count and for the dialog to close. rows, cell, thumbnail, progress and dialog rebuild views
 * from the adapters or the "TAG" fragment on every call, so each call reads current data.
 */
package org.videolan.scj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.AppTest;
import org.videolan.R;
import org.videolan.activity.WelcomeActivity;
import org.videolan.adapter.GridItem;
import org.videolan.libvlc.LibVLC;
import org.videolan.scj.activity.SCJLoadingPhotoActivity;
import org.videolan.scj.activity.SCJMainActivity;
import org.videolan.scj.activity.SCJPlayActivity;
import org.videolan.scj.fragment.SCJPhotoFragment;
import org.videolan.scj.fragment.SCJVideoFragments;
import org.videolan.scj.hepler.SCJDialogHepler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * The SCJ camera's files, from the app's start through the side menu of SCJMainActivity: camera
 * videos (menu row 1) and camera photos (row 2) of a ck100_plus stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ScjCameraFilesTest extends AppTest {

	/** An H.264 stream: SPS, PPS, a 1000-byte IDR slice and a P slice of size bytes, all its own. */
	private static byte[] video(int seed, int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each pair is a NAL header byte and a body length: 0x67 with 8, 0x68 with 8, 0x65 with
		// 1000 and 0x41 with size bytes.
		int[][] nals = { { 0x67, 8 }, { 0x68, 8 }, { 0x65, 1000 }, { 0x41, size } };
		for (int[] nal : nals) {
			// Each unit gets the start code 00 00 00 01 and its header byte. For size 4000 the
			// stream is 4 × 5 + 8 + 8 + 1000 + 4000 = 5036 bytes.
			out.write(0); out.write(0); out.write(0); out.write(1); out.write(nal[0]);
			for (int i = 0; i < nal[1]; i++) {
				// The body bytes run from 1 to 250 and are never zero, so no start code can appear
				// inside a body. For seed 1, i = 0 and header 0x67 (103): (31 + 0 + 103) % 250 =
				// 134, so the byte is 135.
				out.write(1 + (seed * 31 + i * 7 + nal[0]) % 250);
			}
		}
		return out.toByteArray();
	}

	/** A video and, if thm, its low-resolution clip, listed with the same time. */
	private static void cameraVideo(String base, boolean thm, int seed) throws Exception {
		File v = cameraFile("100MEDIA", base + ".MP4", video(seed, 4000));
		// Each seed gets its own minute, so the videos have distinct times; seed 2 gives
		// 1500000120000. The clip uses seed + 100, so its bytes differ from its video's.
		v.setLastModified(1500000000000L + seed * 60000L);
		if (thm) {
			File t = cameraFile("100MEDIA", base + "_thm.MP4", video(seed + 100, 1000));
			t.setLastModified(v.lastModified());
		}
	}

	/**
	 * The SCJ main screen of the test, closed after it so that its screens hear no more replies;
	 * the replies still on their way then reach the app before the next test's set-up.
	 */
	private static ActivityController<SCJMainActivity> scj;

	@After
	public void closeTheMainScreen() {
		// settle(1000) runs even when no screen was opened, so replies from an earlier step still
		// reach the app before the next test.
		if (scj != null) {
			scj.pause().stop().destroy();
			scj = null;
		}
		settle(1000);
	}

	/** From the app's start to the SCJ main screen, then the side menu's row. */
	private static Fragment menu(int row) {
		wifi(true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// A one-element array lets the lambda store the started intent. The main screen is then
		// built from that intent, so whatever the welcome screen put in it reaches
		// SCJMainActivity.
		Intent[] next = new Intent[1];
		waitFor("SCJMainActivity", () -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		scj = Robolectric.buildActivity(SCJMainActivity.class, next[0]).setup();
		SCJMainActivity main = scj.get();
		waitFor("the service", () -> main.service != null);
		ListFragment menu = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.left_menu);
		ListView lv = menu.getListView();
		// Passes the row's built view instead of null as the clicked view.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		// Lets the fragment transaction run before R.id.content is read.
		settle(100);
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** The camera videos (menu row 1), once their thumbnails' progress dialog has gone. */
	private static SCJVideoFragments videos() {
		SCJVideoFragments f = (SCJVideoFragments) menu(1);
		// Requires at least one row, and requires the latest dialog to be a ProgressDialog that is
		// no longer showing.
		waitFor("the thumbnails", () -> rows(f).length > 0 && thumbnailsLoaded());
		return f;
	}

	private static boolean thumbnailsLoaded() {
		Dialog d = ShadowDialog.getLatestDialog();
		// False while the progress dialog shows. It is also false when the latest dialog is some
		// other kind or null, which instanceof excludes.
		return d instanceof ProgressDialog && !d.isShowing();
	}

	/** The rows the list shows (the "more" footer left out), each as it is drawn. */
	private static View[] rows(SCJVideoFragments f) {
		ListView list = f.getView().findViewById(R.id.video_list);
		// The count is the adapter count minus the footers, or 0 before any adapter is set.
		// Positions below that count are the video rows, because the list has no headers.
		View[] rows = new View[list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = list.getAdapter().getView(i, null, list);
		}
		return rows;
	}

	private static Bitmap thumbnail(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.video_thumbnail)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void videosAreListedWithTheirMarksAndThumbnails() throws Exception {
		startCamera("ck100_plus");
		cameraVideo("A0001", true, 1);
		cameraVideo("A0002", false, 2);
		// A photo in the same folder must not turn into a video row.
		cameraFile("100MEDIA", "P0001.jpg", jpeg(320, 240, 0xff0000));
		SCJVideoFragments f = videos();
		View[] rows = rows(f);
		assertEquals("[A0001.MP4]", texts(rows[0]).toString());
		assertEquals("[A0002.MP4]", texts(rows[1]).toString());
		// Only A0001, which has a _thm clip, shows the clip mark.
		assertEquals(View.VISIBLE, rows[0].findViewById(R.id.video_thm_iv).getVisibility());
		assertEquals(View.GONE, rows[1].findViewById(R.id.video_thm_iv).getVisibility());
		assertNotSame(thumbnail(rows[0]), thumbnail(rows[1]));
	}

	@Test
	public void aCameraWithOnlyPhotosHasNoVideos() throws Exception {
		startCamera("ck100_plus");
		cameraFile("100MEDIA", "P0001.jpg", jpeg(320, 240, 0xff0000));
		// Uses menu directly, because videos() waits for at least one row and would never finish
		// here.
		SCJVideoFragments f = (SCJVideoFragments) menu(1);
		TextView tips = f.getView().findViewById(R.id.video_error_tips);
		waitFor("the tip", () -> tips.getVisibility() == View.VISIBLE);
		assertEquals(f.getString(R.string.local_no_video_file), tips.getText().toString());
		assertEquals(0, rows(f).length);
	}

	@Test
	public void anEmptyCardSaysSoAndTheCameraStillRecords() throws Exception {
		startCamera("ck100_plus");
		SCJPhotoFragment f = (SCJPhotoFragment) menu(2);
		TextView tips = f.getView().findViewById(R.id.photo_error_tips);
		waitFor("the tip", () -> tips.getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(f.getString(R.string.video_data_tips), tips.getText().toString());
		SCJMainActivity main = scj.get();
		ListView menu = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.left_menu)).getListView();
		// Row 0 returns to the home screen. The record button must then start the camera's
		// recording, show the recording logo, and stop the recording on a second press.
		menu.performItemClick(null, 0, 0); // home
		settle(100);
		View record = main.findViewById(R.id.recorder);
		record.performClick();
		waitFor("recording", () -> camera.isRecording() && main.findViewById(R.id.recording_logo).isShown());
		record.performClick();
		waitFor("stopped", () -> !camera.isRecording());
	}

	@Test
	public void moreLoadsTheNextVideosEachWithItsOwnThumbnail() throws Exception {
		startCamera("ck100_plus");
		for (int i = 1; i <= 5; i++) {
			cameraVideo("B000" + i, false, i);
		}
		// Camera commands sent before the list opens are skipped, so only this screen's frame
		// requests are counted.
		int before = camera.received().size();
		SCJVideoFragments f = (SCJVideoFragments) menu(1);
		// The first page holds four of the five videos; the fifth arrives only after "more".
		waitLaidOut("four rows", () -> rows(f).length == 4 && thumbnailsLoaded());
		ListView list = f.getView().findViewById(R.id.video_list);
		waitFor("the more mark", () -> list.getFooterViewsCount() > 0);
		list.getChildAt(list.getChildCount() - 1).performClick();
		// "more" waits 1.5 s and 2 s before it loads
		waitLaidOut("five rows", () -> rows(f).length == 5 && thumbnailsLoaded());
		assertEquals("[B0005.MP4]", texts(rows(f)[4]).toString());
		// one frame asked for each video, in row order, and each row shows its own
		assertEquals("[B0001, B0002, B0003, B0004, B0005]", camera.received().stream().skip(before)
				.filter(c -> c.contains("\"IDR\"")).map(c -> c.replaceAll(".*\\/(\\w+)\\.MP4.*", "$1"))
				.collect(Collectors.toList()).toString());
		// Five non-null, distinct bitmaps: no two rows share a thumbnail.
		assertEquals(5, Arrays.stream(rows(f)).map(r -> thumbnail(r)).filter(b -> b != null).distinct().count());
	}

	@Test
	public void aVideoWithItsClipPlaysFromTheCamera() throws Exception {
		startCamera("ck100_plus");
		cameraVideo("A0001", true, 1);
		cameraVideo("A0002", false, 2);
		SCJVideoFragments f = videos();
		ListView list = f.getView().findViewById(R.id.video_list);
		// A0002 has no clip, so tapping its row only gives the video_online_no_play toast. A0001
		// has a clip and opens the player on A0001.MP4 itself.
		list.performItemClick(rows(f)[1], 1, 1);
		assertEquals(f.getString(R.string.video_online_no_play), ShadowToast.getTextOfLatestToast());
		list.performItemClick(rows(f)[0], 0, 0);
		SCJPlayActivity play = follow(f.getActivity(), SCJPlayActivity.class);
		LibVLC vlc = LibVLC.getInstance();
		waitFor("the stream", () -> vlc.isPlaying());
		assertEquals("rtsp://" + System.getProperty("camera.host") + "/tmp/fuse_d/DCIM/100MEDIA/A0001.MP4", vlc.getMRL());
		View button = play.findViewById(R.id.play);
		button.performClick();
		assertFalse(vlc.isPlaying());
		button.performClick();
		assertTrue(vlc.isPlaying());
		SeekBar bar = play.findViewById(R.id.seekbar);
		// Moving the bar to 20 must set the player to 20 × 1000 = 20000 ms.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20, true);
		assertEquals(20000, vlc.getTime());
	}

	@Test
	public void aVideoDownloadsWholeOnceOnly() throws Exception {
		startCamera("ck100_plus");
		cameraVideo("A0001", false, 1);
		// A body of 400000 bytes gives a file of 4 × 5 + 8 + 8 + 1000 + 400000 = 401036 bytes. The
		// wait checks both the completion text and the full length before the copy is read.
		File video = cameraFile("100MEDIA", "A0002.MP4", video(2, 400000));
		SCJVideoFragments f = videos();
		rows(f)[1].findViewById(R.id.video_download_Button).performClick();
		File copy = new File(DOWNLOADS, "A0002.MP4");
		waitFor("the download", () -> progress(f).startsWith(f.getString(R.string.down_load_over))
				&& copy.length() == video.length());
		assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(copy.toPath()));
		// Closes the finished dialog; the second tap on the same row must then show only the
		// down_loaded alert.
		dialog(f).getView().findViewById(R.id.cancel_down).performClick();
		rows(f)[1].findViewById(R.id.video_download_Button).performClick();
		settle(100);
		assertEquals(f.getString(R.string.down_loaded),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void aCancelledDownloadLeavesNoFileAndTheNextComesWhole() throws Exception {
		startCamera("ck100_plus");
		// About 6 MB, so the transfer is still running when the cancel is pressed.
		cameraFile("100MEDIA", "A0003.MP4", video(3, 6000000));
		File other = cameraFile("100MEDIA", "A0004.MP4", video(4, 300000));
		SCJVideoFragments f = videos();
		rows(f)[0].findViewById(R.id.video_download_Button).performClick();
		// The percentage must be 1 to 99: started but not finished. The pattern allows neither 0
		// nor 100.
		waitFor("a part", () -> progress(f).matches("loading...[1-9][0-9]?%"));
		dialog(f).getView().findViewById(R.id.cancel_down).performClick();
		// Passes once the camera has received a command holding 1287.
		waitFor("the cancel", () -> camera.received().stream().anyMatch(c -> c.contains("1287")));
		File copy = new File(DOWNLOADS, "A0003.MP4");
		waitFor("the part to go", () -> !copy.exists());
		assertNull(dialog(f));
		// Waits for the static SCJDialogHepler.isCancleDownLoad flag to clear before the next
		// download starts.
		waitFor("the cancel to end", () -> !SCJDialogHepler.isCancleDownLoad);
		rows(f)[1].findViewById(R.id.video_download_Button).performClick();
		File next = new File(DOWNLOADS, "A0004.MP4");
		waitFor("the next download", () -> progress(f).startsWith(f.getString(R.string.down_load_over))
				&& next.length() == other.length());
		assertArrayEquals(Files.readAllBytes(other.toPath()), Files.readAllBytes(next.toPath()));
	}

	/** The text of the download dialog; "" until it shows. */
	private static String progress(SCJVideoFragments f) {
		// Empty until the "TAG" fragment exists and has a view; dialog(f) is looked up again for
		// each part.
		View v = dialog(f) == null ? null : dialog(f).getView();
		return v == null ? "" : ((TextView) v.findViewById(R.id.down_percentage)).getText().toString();
	}

	@Test
	public void aLongPressDeletesAVideoOnTheCamera() throws Exception {
		startCamera("ck100_plus");
		cameraVideo("A0001", false, 1);
		cameraVideo("A0002", false, 2);
		SCJVideoFragments f = videos();
		Bitmap second = thumbnail(rows(f)[1]);
		ListView list = f.getView().findViewById(R.id.video_list);
		// Deletes row 0 (A0001); A0002 must move up and keep the same Bitmap object.
		list.getOnItemLongClickListener().onItemLongClick(list, rows(f)[0], 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File video = new File(cameraRoot, "DCIM/100MEDIA/A0001.MP4");
		waitFor("the delete", () -> !video.exists());
		assertEquals(1, rows(f).length);
		assertEquals("[A0002.MP4]", texts(rows(f)[0]).toString());
		assertSame(second, thumbnail(rows(f)[0]));
	}

	@Test
	public void moreAfterADeleteListsEachVideoLeftWithItsOwnThumbnail() throws Exception {
		startCamera("ck100_plus");
		// CAR_0011 to CAR_0016 use seeds 11 to 16. The first page shows four of them, and row 1
		// (CAR_0012) is then deleted.
		for (int i = 11; i <= 16; i++) {
			cameraVideo("CAR_00" + i, false, i);
		}
		SCJVideoFragments f = (SCJVideoFragments) menu(1);
		waitLaidOut("four rows", () -> rows(f).length == 4 && thumbnailsLoaded());
		ListView list = f.getView().findViewById(R.id.video_list);
		list.getOnItemLongClickListener().onItemLongClick(list, rows(f)[1], 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the delete", () -> !new File(cameraRoot, "DCIM/100MEDIA/CAR_0012.MP4").exists());
		waitLaidOut("the more mark", () -> list.getFooterViewsCount() > 0);
		list.getChildAt(list.getChildCount() - 1).performClick();
		waitLaidOut("the next page", () -> rows(f).length > 3 && thumbnailsLoaded());
		// After the delete and "more", all five remaining videos must appear once each, in name
		// order.
		assertEquals("[[CAR_0011.MP4], [CAR_0013.MP4], [CAR_0014.MP4], [CAR_0015.MP4], [CAR_0016.MP4]]",
				Arrays.stream(rows(f)).map(r -> texts(r)).collect(Collectors.toList()).toString());
		assertEquals(5, Arrays.stream(rows(f)).map(r -> thumbnail(r)).filter(b -> b != null).distinct().count());
	}

	/** A small real JPEG of the given size and colour. */
	private static byte[] jpeg(int w, int h, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Fills every pixel with the one colour; ImageIO then encodes the image as JPEG bytes.
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** The camera photos (menu row 2), once the thumbnails of the first batch have come. */
	private static SCJPhotoFragment photos(int count) {
		SCJPhotoFragment f = (SCJPhotoFragment) menu(2);
		GridView grid = f.getView().findViewById(R.id.gridview);
		// Waits for exactly count cells and a hidden latest dialog, so the first batch is fully
		// loaded.
		waitFor("the thumbnails", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count
				&& !ShadowDialog.getLatestDialog().isShowing());
		return f;
	}

	private static GridItem cell(SCJPhotoFragment f, int i) {
		GridView grid = f.getView().findViewById(R.id.gridview);
		// Builds the cell view for position i fresh from the adapter, with no recycled view.
		return (GridItem) grid.getAdapter().getView(i, null, grid);
	}

	@Test
	public void photosShowWithTheirThumbnails() throws Exception {
		startCamera("ck100_plus");
		cameraVideo("A0001", true, 1);
		cameraFile("100MEDIA", "P0001.jpg", jpeg(320, 240, 0xff0000));
		cameraFile("100MEDIA", "P0002.jpg", jpeg(640, 480, 0x00ff00));
		SCJPhotoFragment f = photos(2);
		for (int i = 0; i < 2; i++) {
			assertEquals("P000" + (i + 1) + ".jpg", cell(f, i).mTextView.getText().toString());
			Bitmap thumb = ((BitmapDrawable) cell(f, i).mImgView.getDrawable()).getBitmap();
			// Both the 320×240 and the 640×480 photo must give a 160×120 thumbnail, so the size is
			// fixed and not a set fraction of the photo.
			assertEquals(160, thumb.getWidth());
			assertEquals(120, thumb.getHeight());
		}
	}

	@Test
	public void aPhotoOpensAndSavesToTheGallery() throws Exception {
		startCamera("ck100_plus");
		cameraFile("100MEDIA", "P0001.jpg", jpeg(320, 240, 0xff0000));
		SCJPhotoFragment f = photos(1);
		GridView grid = f.getView().findViewById(R.id.gridview);
		grid.performItemClick(cell(f, 0), 0, 0);
		// The main screen is paused and stopped by hand, as happens when another activity covers
		// it; follow then opens the photo activity.
		scj.pause().stop(); // the photo covers the main screen
		SCJLoadingPhotoActivity photo = follow(f.getActivity(), SCJLoadingPhotoActivity.class);
		ImageView view = photo.findViewById(R.id.iv);
		waitFor("the photo", () -> view.getDrawable() instanceof BitmapDrawable);
		assertEquals(320, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertEquals("[P0001.jpg, Save]", texts(photo.findViewById(R.id.rl)).toString());
		((ViewGroup) photo.findViewById(R.id.rl)).getChildAt(1).performClick();
		waitFor("the save", () -> photo.isFinishing());
		assertTrue(new File(PHOTOS, "P0001.jpg").length() > 0);
		// Hands the photo activity's result back to the main screen by hand, so the main screen's
		// result handling runs and shows the photo_save_ok toast.
		shadowOf(f.getActivity()).receiveResult(photo.getIntent(), shadowOf(photo).getResultCode(), null);
		assertEquals(f.getString(R.string.photo_save_ok), ShadowToast.getTextOfLatestToast());
		// back on the grid, everything is still loaded and a photo opens again
		scj.restart().resume();
		TextView more = f.getView().findViewById(R.id.more_text);
		// The "more" text reads update_end once every photo is loaded; tapping it, then a cell,
		// must still start SCJLoadingPhotoActivity.
		assertEquals(f.getString(R.string.update_end), more.getText().toString());
		more.performClick();
		grid.performItemClick(cell(f, 0), 0, 0);
		assertEquals(SCJLoadingPhotoActivity.class.getName(),
				shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPhotoStillLoadingThroughAPauseComesOnceAndItsDialogCloses() throws Exception {
		startCamera("ck100_plus");
		cameraFile("100MEDIA", "P0001.jpg", jpeg(320, 240, 0xff0000));
		SCJPhotoFragment f = photos(1);
		GridView grid = f.getView().findViewById(R.id.gridview);
		int before = camera.received().size();
		grid.performItemClick(cell(f, 0), 0, 0);
		scj.pause().stop();
		// Builds the photo activity from the intent the grid started, so this test controls its
		// lifecycle.
		Intent open = shadowOf(f.getActivity()).getNextStartedActivity();
		ActivityController<SCJLoadingPhotoActivity> photo = Robolectric.buildActivity(SCJLoadingPhotoActivity.class, open)
				.setup();
		// A pause and resume while the photo is loading must not request it again or leave a
		// loading dialog showing.
		photo.pause().resume(); // e.g. the notification shade, while the photo is on its way
		ImageView view = photo.get().findViewById(R.id.iv);
		waitFor("the photo", () -> view.getDrawable() instanceof BitmapDrawable);
		assertEquals(320, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
		// Exactly one 1285 command after the tap: the resume did not send a second request.
		assertEquals(1, camera.received().stream().skip(before).filter(c -> c.contains("\"msg_id\":1285")).count());
	}

	@Test
	public void photosChosenInTheActionModeAreDeletedOneAfterAnother() throws Exception {
		startCamera("ck100_plus");
		for (int i = 1; i <= 3; i++) {
			cameraFile("100MEDIA", "P000" + i + ".jpg", jpeg(320, 240, 0x404040 * i));
		}
		SCJPhotoFragment f = photos(3);
		GridView grid = f.getView().findViewById(R.id.gridview);
		grid.setItemChecked(0, true);
		grid.setItemChecked(1, true);
		grid.setItemChecked(2, true);
		// Rows 0 and 2 stay chosen, so P0001 and P0003 are deleted and only P0002 remains.
		grid.setItemChecked(1, false); // the others stay chosen
		f.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
		File dcim = new File(cameraRoot, "DCIM/100MEDIA");
		// Waits for one file on the camera and for the dialog to be hidden before checking the
		// grid.
		waitFor("the deletes", () -> dcim.list().length == 1 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("P0002.jpg", dcim.list()[0]);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("P0002.jpg", cell(f, 0).mTextView.getText().toString());
	}

	@Test
	public void moreAfterADeleteLoadsThePhotosLeft() throws Exception {
		startCamera("ck100_plus");
		for (int i = 1; i <= 9; i++) {
			cameraFile("100MEDIA", "P000" + i + ".jpg", jpeg(320, 240, 0x101010 * i));
		}
		// Nine photos, of which the first batch shows eight. Choosing index 1 deletes P0002,
		// leaving eight photos on the camera and seven cells.
		SCJPhotoFragment f = photos(8);
		GridView grid = f.getView().findViewById(R.id.gridview);
		grid.setItemChecked(1, true);
		f.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
		File dcim = new File(cameraRoot, "DCIM/100MEDIA");
		waitFor("the delete", () -> dcim.list().length == 8 && !ShadowDialog.getLatestDialog().isShowing());
		f.getView().findViewById(R.id.more_text).performClick();
		// "more" must load only the photo the first batch left out, giving eight cells with P0009
		// last at index 7.
		waitFor("the last photo", () -> grid.getAdapter().getCount() == 8);
		assertEquals("P0009.jpg", cell(f, 7).mTextView.getText().toString());
	}

	private static DialogFragment dialog(Fragment f) {
		// The download dialog is the fragment tagged "TAG"; null when none is showing.
		return (DialogFragment) f.getActivity().getSupportFragmentManager().findFragmentByTag("TAG");
	}
}
