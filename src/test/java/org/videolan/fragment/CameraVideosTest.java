package org.videolan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.videolan.AppTest;
import org.videolan.R;
import org.videolan.activity.MainActivity;
import org.videolan.activity.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraVideosTest extends AppTest {

	/** A video whose bytes hold an H.264 IDR frame with the given payload. */
	private static byte[] video(String payload) {
		return ("ftyp" + "\0\0\0\1\u0065" + payload).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/** From the app's start to the side menu's "camera videos" row. */
	@org.junit.Before public void dbg() { org.robolectric.shadows.ShadowLog.stream = System.out; }

	private FileFragment cameraVideos() throws Exception {
		wifi(true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		MainActivity main = follow(welcome, MainActivity.class);
		waitFor("the service", () -> MainActivity.service != null);
		MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.left_menu);
		menu.getListView().performItemClick(null, 1, 1);
		waitFor("the folder screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FileFragment);
		return (FileFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** Opens the folder at row i of the folder list. */
	private VideoFragments folder(FileFragment files, int i) {
		ListView list = files.getView().findViewById(R.id.file_list);
		waitFor("the folders", () -> list.getAdapter() != null && list.getAdapter().getCount() > i);
		list.performItemClick(null, i, i);
		return follow(files.getActivity(), VideoFragments.class);
	}

	/** The list's own rows, without its footer. */
	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}

	/** The bitmap shown in row i of the video list, once the thumbnails are in. */
	private static Bitmap thumbnail(VideoFragments videos, int i) {
		ListView list = videos.findViewById(R.id.video_list);
		View row = rows(list).getView(i, null, list);
		Drawable d = ((ImageView) row.findViewById(R.id.video_thumbnail)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void eachVideoShowsItsOwnThumbnail() throws Exception {
		startCamera("DV");
		cameraFile("100MEDIA", "a0001.mp4", video("one"));
		cameraFile("101MEDIA", "b0001.mp4", video("first"));
		cameraFile("101MEDIA", "b0001_thm.mp4", video("first small"));
		cameraFile("101MEDIA", "b0002.mp4", video("second"));
		VideoFragments videos = folder(cameraVideos(), 1);
		ListView list = videos.findViewById(R.id.video_list);
		waitFor("the videos", () -> rows(list) != null && rows(list).getCount() == 2);
		assertEquals("b0001.mp4", rows(list).getItem(0));
		waitFor("the thumbnails", () -> thumbnail(videos, 1) != null);
		assertNotSame(thumbnail(videos, 0), thumbnail(videos, 1));
		// one IDR frame asked for each video, in row order
		assertEquals(Arrays.asList("b0001.mp4", "b0002.mp4"), camera.received().stream()
				.filter(s -> s.contains("\"IDR\"")).map(s -> s.replaceAll(".*101MEDIA\\\\/(\\w+\\.mp4).*", "$1"))
				.collect(Collectors.toList()));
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
		assertTrue(camera.received().stream().anyMatch(s -> s.contains("514")));
	}
}
