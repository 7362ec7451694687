/*
 * Shared helpers and tests for the DV camera's file screens: the folder list, the empty state, a
 * thumbnail for each video, delete, paging with "more", and playback with a GPS track. The helpers
 * chain from the app's start to a ready video list. cameraVideos reaches the folder fragment
 * through the welcome and main activities and the side menu, folder opens one folder row into
 * VideoFragments, and videos waits for the expected row count, the last row's thumbnail and a
 * hidden latest dialog. CameraVideoDownloadTest reuses video, rows and videos. Checks of what the
 * app sent read camera.received(), skipping entries logged before the step under test.
 */
package org.videolan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.videolan.AppTest;
import org.videolan.R;
import org.videolan.activity.MainActivity;
import org.videolan.activity.PlayActivity;
import org.videolan.activity.WelcomeActivity;
import org.videolan.libvlc.LibVLC;
import org.videolan.util.Constants;

/** The DV camera's videos, from the side menu's "camera videos" row (notes/dv_screens.md 2, jobs 9-12). */
@RunWith(RobolectricTestRunner.class)
public class CameraVideosTest extends AppTest {

	/** A video whose bytes hold an H.264 IDR frame with the given payload. */
	static byte[] video(String payload) {
		return ("ftyp" + "\0\0\0\1\u0065" + payload).getBytes(StandardCharsets.ISO_8859_1);
	}

	/** From the app's start to the side menu's "camera videos" row. */
	static FileFragment cameraVideos() throws Exception {
		wifi(true);
		// Each step waits for the result of the one before it: the service must exist before the
		// menu is used, and the content fragment is replaced only after the click on menu row 1.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MainActivity main = follow(welcome, MainActivity.class);
		waitFor("the service", () -> MainActivity.service != null);
		MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.left_menu);
		menu.getListView().performItemClick(null, 1, 1);
		waitFor("the folder screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FileFragment);
		return (FileFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** Opens the folder at row i of the folder list. */
	static VideoFragments folder(FileFragment files, int i) {
		ListView list = files.getView().findViewById(R.id.file_list);
		// Waits until the list has at least i + 1 folders, so the click at position i hits a real
		// row.
		waitFor("the folders", () -> list.getAdapter() != null && list.getAdapter().getCount() > i);
		list.performItemClick(null, i, i);
		return follow(files.getActivity(), VideoFragments.class);
	}

	/** The list's own rows, without its footer. */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A footer makes ListView wrap the adapter in a WrapperListAdapter. Unwrapping leaves only
		// the video rows, so counts and positions never include the "more" footer.
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}

	/** The bitmap shown in row i of the video list, or null. */
	static Bitmap thumbnail(VideoFragments videos, int i) {
		ListView list = videos.findViewById(R.id.video_list);
		// Passing no convertView builds a new row for position i, so the image reflects what the
		// adapter binds now and not what a recycled view held.
		View row = rows(list).getView(i, null, list);
		Drawable d = ((ImageView) row.findViewById(R.id.video_thumbnail)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Opens folder row i and waits for its thumbnails. */
	static VideoFragments videos(int i, int count) throws Exception {
		VideoFragments videos = folder(cameraVideos(), i);
		ListView list = videos.findViewById(R.id.video_list);
		waitFor("the videos", () -> rows(list) != null && rows(list).getCount() == count);
		// The last row's thumbnail is the one awaited because thumbnails are requested in row
		// order (see eachVideoShowsItsOwnThumbnail). The latest dialog must also be hidden before
		// the list is used.
		waitFor("the thumbnails", () -> thumbnail(videos, count - 1) != null && !ShadowDialog.getLatestDialog().isShowing());
		return videos;
	}

	@Test
	public void listsTheCameraFolders() throws Exception {
		startCamera("DV");
		cameraFile("100MEDIA", "a0001.mp4", video("one"));
		cameraFile("101MEDIA", "b0001.mp4", video("two"));
		FileFragment files = cameraVideos();
		ListView list = files.getView().findViewById(R.id.file_list);
		waitFor("the folders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("100MEDIA", list.getAdapter().getItem(0));
		assertEquals("101MEDIA", list.getAdapter().getItem(1));
		// The listing must have sent a command carrying msg_id 514.
		assertTrue(camera.received().stream().anyMatch(s -> s.contains("\"msg_id\":514")));
	}

	@Test
	public void anEmptyCameraSaysSo() throws Exception {
		startCamera("DV");
		FileFragment files = cameraVideos();
		TextView tips = files.getView().findViewById(R.id.file_error_tips);
		waitFor("the empty state", () -> tips.getVisibility() == View.VISIBLE);
		assertEquals("No folders", tips.getText().toString());
		// Once the empty tip is showing, the loading layout must be gone, not merely hidden behind
		// the tip.
		assertEquals(View.GONE, files.getView().findViewById(R.id.loading_layout).getVisibility());
	}

	@Test
	public void eachVideoShowsItsOwnThumbnail() throws Exception {
		startCamera("DV");
		cameraFile("100MEDIA", "a0001.mp4", video("one"));
		cameraFile("101MEDIA", "b0001.mp4", video("first"));
		// b0001 has a _thm clip, yet the list below still has only two rows, so the clip is not
		// listed as a video of its own.
		cameraFile("101MEDIA", "b0001_thm.mp4", video("first small"));
		cameraFile("101MEDIA", "b0002.mp4", video("second"));
		int before = camera.received().size();
		VideoFragments videos = videos(1, 2);
		assertEquals("b0001.mp4", rows((ListView) videos.findViewById(R.id.video_list)).getItem(0));
		assertNotSame(thumbnail(videos, 0), thumbnail(videos, 1));
		// one IDR frame asked for each video, in row order
		assertEquals(Arrays.asList("b0001.mp4", "b0002.mp4"), camera.received().stream().skip(before)
				.filter(s -> s.contains("\"IDR\"")).map(s -> s.replaceAll(".*101MEDIA\\\\/(\\w+\\.mp4).*", "$1"))
				.collect(Collectors.toList()));
	}

	@Test
	public void deletesAVideoOfTheOpenFolder() throws Exception {
		startCamera("DV");
		// The same name in another folder must survive, so the delete has to use the open folder's
		// path.
		cameraFile("100MEDIA", "b0001.mp4", video("other folder"));
		File gone = cameraFile("101MEDIA", "b0001.mp4", video("first"));
		cameraFile("101MEDIA", "b0002.mp4", video("second"));
		VideoFragments videos = videos(1, 2);
		ListView list = videos.findViewById(R.id.video_list);
		Bitmap second = thumbnail(videos, 1);
		// Calls the long-click listener directly for position 0 and then confirms the alert's
		// positive button.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the camera to delete it", () -> !gone.exists());
		assertTrue(new File(cameraRoot, "DCIM/100MEDIA/b0001.mp4").exists());
		assertEquals(1, rows(list).getCount());
		assertEquals("b0002.mp4", rows(list).getItem(0));
		// assertSame requires the very same Bitmap object: the surviving row keeps its thumbnail
		// rather than being loaded again.
		assertSame(second, thumbnail(videos, 0));
	}

	@Test
	public void moreAfterADeleteListsEachVideoLeft() throws Exception {
		startCamera("DV");
		// Six videos, each with a _thm clip; the first page shows four rows, as videos(0, 4)
		// awaits.
		for (int i = 1; i <= 6; i++) {
			cameraFile("105EVENT", "EVT_000" + i + ".mp4", video("video " + i));
			cameraFile("105EVENT", "EVT_000" + i + "_thm.mp4", video("small " + i));
		}
		VideoFragments videos = videos(0, 4);
		Bitmap fourth = thumbnail(videos, 3);
		ListView list = videos.findViewById(R.id.video_list);
		// Deletes row 1, which is EVT_0002.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the camera to delete it", () -> !new File(cameraRoot, "DCIM/105EVENT/EVT_0002.mp4").exists());
		waitLaidOut("the more mark", () -> list.getFooterViewsCount() > 0);
		// The footer is the list's last child. waitLaidOut is used because the footer exists as a
		// child only after layout.
		list.getChildAt(list.getChildCount() - 1).performClick();
		// "more" waits 3 s and 2 s before it loads
		waitLaidOut("the next page", () -> rows(list).getCount() > 3);
		// All five remaining videos must appear once each, in order, with none skipped or repeated
		// after the delete shifted the positions.
		assertEquals("[EVT_0001.mp4, EVT_0003.mp4, EVT_0004.mp4, EVT_0005.mp4, EVT_0006.mp4]", Arrays.toString(
				IntStream.range(0, rows(list).getCount()).mapToObj(i -> rows(list).getItem(i)).toArray()));
		// EVT_0004's thumbnail moves up with its row
		assertSame(fourth, thumbnail(videos, 2));
		// The fifth row must get a bitmap of its own, not a copy of the row above it.
		assertNotSame(fourth, thumbnail(videos, 3));
	}

	@Test
	public void playsAVideoWithItsGpsTrack() throws Exception {
		startCamera("DV");
		cameraFile("101MEDIA", "b0001.mp4", video("first"));
		// The clip's payload carries a $GPRMC line (NMEA), which the player later reads as the GPS
		// subtitle. The stream awaited below is this _thm clip, not b0001.mp4.
		File small = cameraFile("101MEDIA", "b0001_thm.mp4", video("first small $GPRMC,123519,A,4807.0380,N,01131.0000,E,022.4,084.4,230394,003.1,W,A*6A\n"));
		VideoFragments videos = videos(0, 1);
		ListView list = videos.findViewById(R.id.video_list);
		list.performItemClick(null, 0, 0);
		PlayActivity play = follow(videos, PlayActivity.class);
		FakeSurfaceHolder surface = shadowOf((SurfaceView) play.findViewById(R.id.surfaceview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : surface.getCallbacks()) { // the host's part: the surface shows
			c.surfaceChanged(surface, PixelFormat.RGBX_8888, 1280, 720);
		}
		LibVLC vlc = LibVLC.getInstance();
		waitFor("the stream", () -> ("rtsp://" + Constants.CAMERA_HOST + "/tmp/fuse_d/DCIM/101MEDIA/b0001_thm.mp4").equals(vlc.getMRL()) && vlc.isPlaying());
		play.findViewById(R.id.play).performClick();
		assertFalse(vlc.isPlaying());
		play.findViewById(R.id.play).performClick();
		assertTrue(vlc.isPlaying());
		SeekBar seek = play.findViewById(R.id.seekbar);
		// The bar's maximum of 60 counts seconds; moving it to 30 must set the player to 30 × 1000
		// = 30000 ms.
		waitFor("the length", () -> seek.getMax() == 60);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30, true);
		assertEquals(30000, vlc.getTime());
		// the stream's GPS subtitles reach the player and are drawn on the map
		vlc.playSubTitle(small.getPath());
		GoogleMap map = ((SupportMapFragment) play.getSupportFragmentManager().findFragmentById(R.id.google_map)).getMap();
		waitFor("the track", () -> {
			// Each poll advances the main looper by one second, so messages posted with a delay
			// get to run and can place map markers.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return !map.getMarkers().isEmpty();
		});
	}
}
