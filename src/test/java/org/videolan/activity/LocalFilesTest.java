/*
 * Drives the offline side of the app under Robolectric: the local video list, the local photo
 * grid, and playback of a local video whose GPS track is drawn on the Google map, or on the Baidu
 * map under a Chinese default locale. Test files are written into the download and photo folders,
 * and each screen is reached through offline. waitFor, playUntil and letWorkerRun let background
 * work and the main looper catch up before each assertion. The route is read back from each map's
 * thin lines and compared with TRACK's fixes converted into that map's coordinates. The map task's
 * flag and the default locale are static, so restore resets both after every test.
 */
package org.videolan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.videolan.AppTest;
import org.videolan.R;
import org.videolan.fragment.BaiduMapFragment;
import org.videolan.map.PointD;
import org.videolan.map.Transform;
import org.videolan.task.MediaPlayDrawMapTask;
import org.videolan.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest extends AppTest {

	/** A track of six fixes a second apart near Shanghai: fix i is at 31.5+i/1000 N, 121.5+i/1000 E. */
	private static final String TRACK = track("3130.%04d,N,12130.%04d,E", 6);

	/**
	 * Set by each play call so a test can drive the player's lifecycle (pause, stop, recreate)
	 * after play returns; static because play is static.
	 */
	private static ActivityController<MediaPlayActivity> playerScreen;
	/**
	 * The default locale when the test object is built, put back by restore because tests switch
	 * between UK and CHINA to choose the map.
	 */
	private final Locale locale = Locale.getDefault();
	/**
	 * The last MediaPlayer the host created, caught by the listener set in host, so a test can
	 * check whether it is playing.
	 */
	private MediaPlayer media;

	@Before
	public void host() {
		// Registered before each test so the player the activity creates is captured as soon as it
		// is made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> media = player);
	}

	@After
	public void restore() {
		// The flag is static and would otherwise carry this test's value into the next one.
		MediaPlayDrawMapTask.isRun = false;
		Locale.setDefault(locale);
	}

	/**
	 * One GPRMC sentence per fix, with the time field counting a second each (120000, 120001, ...)
	 * and i*600 written into the last four digits of both position fields. In TRACK, fix 2 becomes
	 * "3130.1200", 31 degrees 30.12 minutes, which is 31.502. Ten or more fixes would make the
	 * time field seven digits.
	 */
	private static String track(String position, int fixes) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < fixes; i++) {
			s.append(String.format("$GPRMC,12000%d,A," + position + ",0.0,0.0,010114,,,A*6C\n", i, i * 600, i * 600));
		}
		return s.toString();
	}

	/** The welcome screen's offline choice (no WiFi), then control on it. */
	private static <T extends Activity> T offline(int control, Class<T> screen) {
		// WiFi goes off first so the welcome screen takes its offline path, and settle(200) gives
		// it time before the click.
		wifi(false);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		settle(200);
		welcome.findViewById(control).performClick();
		return follow(welcome, screen);
	}

	/**
	 * Downloads name (some bytes holding the sentences), opens it from the local videos, waits for
	 * its track file and lets the host create the video surface.
	 */
	private static MediaPlayActivity play(String name, String sentences) throws Exception {
		// The bytes start with an MP4-style ftyp header, and the NMEA sentences follow as plain
		// ASCII text.
		Files.write(new File(DOWNLOADS, name).toPath(), ("\0\0\0 ftypisom" + sentences).getBytes("US-ASCII"));
		// Registers a 10000 ms duration with no preparation delay for the file's URI; the Google
		// map test reads this back as "00:10".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///mnt/sdcard/LinkDownLoad/" + name),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		LocalFileActivity screen = offline(R.id.local_file, LocalFileActivity.class);
		ListView list = screen.findViewById(R.id.local_video_list);
		waitFor("rows", () -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The row click only starts the player through an intent, so that intent is built into a
		// real activity controller here.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		playerScreen = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup();
		MediaPlayActivity player = playerScreen.get();
		// One track line is expected per sentence: six for TRACK.
		int fixes = sentences.split("\n").length;
		// The player writes the track it pulls from the video into a file that Util.readFile reads
		// by the video's name.
		waitFor("the track file", () -> Util.readFile(name).size() == fixes);
		// Robolectric's fake holder creates no surface by itself, so each registered callback is
		// told one was created, as a real surface would do.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.surfaceview))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		return player;
	}

	/**
	 * Lets the video play until cond holds, the host's clock running at half real time (the map task
	 * looks at the playing time once a real second, so it misses no second, even on a busy machine).
	 */
	private static void playUntil(String what, BooleanSupplier cond) {
		// A one-slot array, so the lambda can keep the last real time it saw.
		long[] last = { System.currentTimeMillis() };
		waitFor(what, () -> {
			long now = System.currentTimeMillis();
			// Advances the main looper by half the real time that passed since the last check: 400
			// ms of real time moves the host clock 200 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((now - last[0]) / 2));
			last[0] = now;
			return cond.getAsBoolean();
		});
	}

	/** The points the Google map's route has reached, in order (the ends of its thin lines). */
	private static List<double[]> googleRoute(MediaPlayActivity player) {
		SupportMapFragment map = (SupportMapFragment) player.getSupportFragmentManager().findFragmentById(R.id.google_map);
		List<double[]> out = new ArrayList<double[]>();
		for (Polyline line : map.getMap().getPolylines()) {
			// Only width-5 polylines count as the route; any other line on the map is ignored.
			if (line.getWidth() == 5) {
				for (LatLng p : line.getPoints()) {
					add(out, p == null ? null : new double[] { p.latitude, p.longitude });
				}
			}
		}
		return out;
	}

	/** The points the Baidu map's route has reached, in order (along its thin lines). */
	private static List<double[]> baiduRoute(MediaPlayActivity player) {
		BaiduMapFragment map = (BaiduMapFragment) player.getSupportFragmentManager().findFragmentById(R.id.show_map_layout);
		List<double[]> out = new ArrayList<double[]>();
		for (Graphic line : map.mGraphicsOverlay.getAllGraphics()) {
			// Only width-2 lines count. E6 integers are divided back to degrees, so 31502000
			// becomes 31.502.
			if (line.getSymbol().getLineWidth() == 2) {
				for (GeoPoint p : line.getGeometry().getPoints()) {
					add(out, new double[] { p.getLatitudeE6() / 1e6, p.getLongitudeE6() / 1e6 });
				}
			}
		}
		return out;
	}

	private static void add(List<double[]> route, double[] p) {
		// Drops nulls and any point equal to the one just added, so lines [A,B] and [B,C] that
		// share an end give A, B, C.
		if (p != null && (route.isEmpty() || !Arrays.equals(route.get(route.size() - 1), p))) {
			route.add(p);
		}
	}

	/** Whether route is the given fixes of TRACK, each as the map shows it (within 2e-6 degrees). */
	private static boolean isRoute(List<double[]> route, boolean baidu, int... fixes) {
		// A route with more or fewer points than the fixes asked for fails before any coordinate
		// is compared.
		if (route.size() != fixes.length) {
			return false;
		}
		for (int i = 0; i < fixes.length; i++) {
			// Fix 2 gives 31.502 N, 121.502 E before conversion.
			double lat = 31.5 + fixes[i] / 1000.0, lng = 121.5 + fixes[i] / 1000.0;
			double[] want;
			if (baidu) {
				// Baidu points are converted from WGS-84 as rounded E6 integers and read back in
				// degrees, the same way baiduRoute reads the map.
				GeoPoint p = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lng * 1e6)));
				want = new double[] { p.getLatitudeE6() / 1e6, p.getLongitudeE6() / 1e6 };
			} else {
				// The Google map is compared in GCJ coordinates from Transform, where x holds
				// latitude and y holds longitude.
				PointD p = Transform.wgs2gcj(lat, lng);
				want = new double[] { p.x, p.y };
			}
			// 2e-6 degrees of latitude is about 0.22 m.
			if (Math.abs(want[0] - route.get(i)[0]) > 2e-6 || Math.abs(want[1] - route.get(i)[1]) > 2e-6) {
				return false;
			}
		}
		return true;
	}

	/** Hides the map with its own button, then shows it again. */
	private static void hideAndShowTheMap(MediaPlayActivity player) {
		View mapLayout = player.findViewById(R.id.show_map_layout);
		View show = player.findViewById(R.id.to_show_map_view);
		// The hide button sits inside the map layout; the show button is visible only while the
		// map is hidden.
		mapLayout.findViewById(R.id.to_hide_map_view).performClick();
		assertEquals(View.GONE, mapLayout.getVisibility());
		assertEquals(View.VISIBLE, show.getVisibility());
		show.performClick();
		assertEquals(View.VISIBLE, mapLayout.getVisibility());
		assertEquals(View.GONE, show.getVisibility());
	}

	@Test
	public void localVideosListTheDownloadsWithThumbnailsAndALongPressDeletesOne() throws Exception {
		String path = new File(DOWNLOADS, "a.mp4").getPath();
		Files.write(new File(path).toPath(), new byte[] { 1 });
		// A track file named after the video, so the test can check that the delete removes it
		// too.
		Files.write(new File(DOWNLOADS, "a.txt").toPath(), "1,31.5,121.5\n".getBytes());
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "90");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// The frame is at 1,000,000 microseconds, one second into the 2000 ms video.
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
		LocalFileActivity screen = offline(R.id.local_file, LocalFileActivity.class);
		ListView list = screen.findViewById(R.id.local_video_list);
		waitFor("the rows", () -> list.getChildCount() == 1);
		assertEquals(Arrays.asList("a.mp4"), texts(list));
		ImageView thumb = list.getChildAt(0).findViewById(R.id.video_thumbnail);
		// The 160x90 frame must arrive scaled down to 60 pixels wide.
		waitFor("the thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 60);

		// The long press is called on the listener directly, and the dialog's positive button
		// confirms the delete.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the row to go", () -> list.getChildCount() == 0);
		assertFalse(new File(path).exists() || new File(DOWNLOADS, "a.txt").exists());

		// A fresh visit finds no videos and shows the empty text.
		LocalFileActivity again = offline(R.id.local_file, LocalFileActivity.class);
		assertTrue(texts(again.findViewById(R.id.content)).contains(again.getString(R.string.local_no_video)));
	}

	@Test
	public void aShortFileNameBesideTheVideosLeavesTheListShowing() throws Exception {
		Files.write(new File(DOWNLOADS, "a.mp4").toPath(), new byte[] { 1 });
		// "gps" has no dot and is shorter than ".mp4", so the listing must skip it and still show
		// the video.
		Files.write(new File(DOWNLOADS, "gps").toPath(), new byte[] { 1 });
		LocalFileActivity screen = offline(R.id.local_file, LocalFileActivity.class);
		ListView list = screen.findViewById(R.id.local_video_list);
		waitFor("the rows", () -> list.getChildCount() == 1);
		assertEquals(Arrays.asList("a.mp4"), texts(list));
	}

	/** The colour at the middle of the thumbnail of the list's row i. */
	private static int thumbnail(ListView list, int i) {
		ImageView thumb = list.getChildAt(i).findViewById(R.id.video_thumbnail);
		// Pixel (30,30) is the middle of a 60x60 thumbnail. A missing bitmap gives 0, which
		// matches none of the opaque colours, so the check fails until every thumbnail has loaded.
		return thumb.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(30, 30) : 0;
	}

	@Test
	public void afterADeleteEachRowShowsItsOwnThumbnail() throws Exception {
		List<String> names = Arrays.asList("a.mp4", "b.mp4", "c.mp4");
		int[] colours = { 0xffff0000, 0xff00ff00, 0xff0000ff };
		for (int i = 0; i < 3; i++) { // frames of the thumbnail's size, so the host's bitmaps keep their colour
			String path = new File(DOWNLOADS, names.get(i)).getPath();
			Files.write(new File(path).toPath(), new byte[] { 1 });
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "60");
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
			Bitmap frame = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
			frame.eraseColor(colours[i]);
			ShadowMediaMetadataRetriever.addFrame(path, 1000000, frame);
		}
		LocalFileActivity screen = offline(R.id.local_file, LocalFileActivity.class);
		ListView list = screen.findViewById(R.id.local_video_list);
		BooleanSupplier ownThumbnails = () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				// Each row's expected colour is looked up by the name it shows, so a reused row
				// view that keeps another video's bitmap fails the check.
				if (thumbnail(list, i) != colours[names.indexOf(texts(list.getChildAt(i)).get(0))]) {
					return false;
				}
			}
			return true;
		};
		waitLaidOut("three rows with their thumbnails", () -> ownThumbnails.getAsBoolean() && list.getChildCount() == 3);
		// Deleting the first row leaves two rows, and each must still show its own colour.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitLaidOut("two rows with their own thumbnails", () -> ownThumbnails.getAsBoolean() && list.getChildCount() == 2);
	}

	@Test
	public void playingALocalVideoDrawsItsTrackOnTheGoogleMap() throws Exception {
		// The UK locale leads to the Google map, which googleRoute reads.
		Locale.setDefault(Locale.UK);
		MediaPlayActivity player = play("trip.mp4", TRACK);
		// At least two route points means playback is under way before the pause.
		playUntil("the first fixes", () -> googleRoute(player).size() >= 2);
		assertEquals("00:10", ((TextView) player.findViewById(R.id.alltime_textView)).getText().toString());
		// Clicking the play button while the video plays pauses it.
		player.findViewById(R.id.play).performClick();
		assertFalse(media.isPlaying());
		SeekBar bar = player.findViewById(R.id.seekbar);
		// Key presses move the bar forward until its progress is at least 4.
		while (bar.getProgress() < 4) {
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		playUntil("the fix of the sought second", () -> googleRoute(player).size() == 3);
		// The route runs through fixes 1 and 2 and then straight to 4. The skipped fix 3 is not
		// drawn, and fix 0 is not part of the route.
		assertTrue(isRoute(googleRoute(player), false, 1, 2, 4));
		hideAndShowTheMap(player);
		LocationManager phone = (LocationManager) player.getSystemService(Context.LOCATION_SERVICE);
		// While the player is open, a GPS listener is registered with the phone's LocationManager;
		// destroying the screen must remove it.
		assertFalse(shadowOf(phone).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		playerScreen.pause().stop().destroy();
		assertTrue("the closed player lets the phone's GPS go",
				shadowOf(phone).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void theMapsStayWhenThePlayerComesBackOrTurns() throws Exception {
		// Running both locales puts both the Google and the Baidu map fragment through the restart
		// and the recreate.
		for (Locale language : new Locale[] { Locale.UK, Locale.CHINA }) {
			Locale.setDefault(language);
			play("trip.mp4", TRACK);
			// A full leave-and-return round, then a recreate as on rotation; hide and show must
			// still work on the new instance.
			playerScreen.pause().stop().restart().start().resume();
			playerScreen.recreate();
			settle(100);
			hideAndShowTheMap(playerScreen.get());
		}
	}

	@Test
	public void playingALocalVideoDrawsItsTrackOnTheBaiduMapInChinese() throws Exception {
		Locale.setDefault(Locale.CHINA);
		MediaPlayActivity player = play("trip.mp4", TRACK);
		// Fixes 1, 2 and 3, converted to Baidu coordinates.
		playUntil("the route", () -> isRoute(baiduRoute(player), true, 1, 2, 3));
		hideAndShowTheMap(player);
	}

	@Test
	public void aTrackInTheSouthAndWestKeepsItsHemispheres() throws Exception {
		// Fix 1 of this track is 23 degrees 33.06 minutes S and 46 degrees 38.06 minutes W, which
		// is -23.551 and -46.634333 in decimal degrees.
		play("south.mp4", track("2333.%04d,S,04638.%04d,W", 2));
		// Row 1 of the track file holds second 1 as second, latitude and longitude, separated by
		// commas.
		String[] second1 = Util.readFile("south.mp4").get(1).split(",");
		assertEquals("1", second1[0]);
		assertEquals(-23.551, Double.parseDouble(second1[1]), 1e-9);
		assertEquals(-46.634333, Double.parseDouble(second1[2]), 1e-6);
	}

	@Test
	public void transformShiftsOnlyPointsInChinaAndMeasuresMetres() {
		// A point outside China comes back exactly unchanged.
		PointD rio = Transform.wgs2gcj(-22.9, -43.2);
		assertTrue(rio.x == -22.9 && rio.y == -43.2);
		PointD gcj = Transform.wgs2gcj(31.5, 121.5);
		double shift = Transform.distance(31.5, 121.5, gcj.x, gcj.y);
		// A Shanghai point is shifted by some hundreds of metres.
		assertTrue("shift " + shift, shift > 100 && shift < 1000);
		PointD back = Transform.gcj2wgs_exact(gcj.x, gcj.y);
		// The exact inverse brings the point back within 1e-7 degrees.
		assertTrue(Math.abs(back.x - 31.5) < 1e-7 && Math.abs(back.y - 121.5) < 1e-7);
		// One degree of latitude must measure 111195 m within a metre, which is π/180 of a sphere
		// of radius 6371 km.
		assertEquals(111195, Transform.distance(30, 120, 31, 120), 1);
	}

	/** Photos saved in the photo folder. */
	private static void save(String... names) throws Exception {
		for (String name : names) {
			try (FileOutputStream out = new FileOutputStream(new File(PHOTOS, name))) {
				// Each photo is an 80x60 JPEG; the viewer test waits for that width.
				Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
	}

	/** Photos saved in the photo folder, then the local photos grid from the offline choice. */
	private static GridView photos(String... names) throws Exception {
		save(names);
		LocalPhotoFileActivity screen = offline(R.id.photo_local_file, LocalPhotoFileActivity.class);
		GridView grid = screen.findViewById(R.id.photo_grid_view);
		waitFor("the photos", () -> grid.getChildCount() == names.length);
		return grid;
	}

	private static void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first match; if nothing matches, get(0) throws.
		found.get(0).performClick();
	}

	/** The menu of the action mode shown in v. */
	private static Menu actionMenu(View v) {
		// Depth-first search that returns the menu of the first ActionMenuView it finds, or null.
		if (v instanceof ActionMenuView) {
			return ((ActionMenuView) v).getMenu();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Menu m = actionMenu(((ViewGroup) v).getChildAt(i));
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void aLocalPhotoOpensFromTheGridAndCanBeDeleted() throws Exception {
		GridView grid = photos("a.jpg", "b.jpg");
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), texts(grid));
		// Position 1 opens b.jpg.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		LoadingImageActivity photo = follow((Activity) grid.getContext(), LoadingImageActivity.class);
		ImageView iv = photo.findViewById(R.id.iv);
		waitFor("the photo", () -> iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 80);
		assertTrue(texts(photo.getWindow().getDecorView()).contains("b.jpg"));
		// The viewer's "Delete" button removes the file and closes the viewer.
		clickText(photo.getWindow().getDecorView(), "Delete");
		assertFalse(new File(PHOTOS, "b.jpg").exists());
		assertTrue(new File(PHOTOS, "a.jpg").exists() && photo.isFinishing());
	}

	/** The user leaves the photos while they load and comes back: the two scans overlap. */
	@Test
	public void leavingAndComingBackWhileThePhotosLoadShowsEachOnce() throws Exception {
		// 300 files keep the first scan busy long enough for the return to start a second scan
		// over it.
		String[] names = new String[300];
		for (int i = 0; i < names.length; i++) {
			// Locale.US fixes the digits, so the names run from 000.jpg to 299.jpg whatever the
			// default locale is.
			names[i] = String.format(Locale.US, "%03d.jpg", i);
		}
		save(names);
		ActivityController<LocalPhotoFileActivity> screen = Robolectric.buildActivity(LocalPhotoFileActivity.class).setup();
		screen.pause().stop().restart().start().resume();
		GridView grid = screen.get().findViewById(R.id.photo_grid_view);
		waitFor("the photos", () -> grid.getAdapter() != null);
		letWorkerRun();
		// Each file is counted once: exactly 300 entries, with no duplicates from the two scans.
		assertEquals(names.length, grid.getAdapter().getCount());
	}

	/** A long press on the cell at position. */
	private static void longPress(GridView grid, int position) {
		View cell = grid.getChildAt(position);
		long down = SystemClock.uptimeMillis();
		// Touches 5 px inside the cell's top-left corner. The main looper moves a second while the
		// finger is down, which is past the long-press timeout.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, cell.getLeft() + 5, cell.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, cell.getLeft() + 5, cell.getTop() + 5, 0));
	}

	/** The user first leaves a selection unused (back), then checks a, b and c, unchecks c and deletes. */
	@Test
	public void theActionModeDeletesTheCheckedPhotos() throws Exception {
		GridView grid = photos("a.jpg", "b.jpg", "c.jpg", "d.jpg");
		View decor = ((Activity) grid.getContext()).getWindow().getDecorView();
		// Long-pressing d starts a selection, which the back key then ends unused.
		longPress(grid, 3);
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, grid.getCheckedItemCount());
		longPress(grid, 0);
		// The long press checks cell 0 (a). The clicks check b and c, and a second click on c
		// unchecks it, leaving a and b: "2 selected".
		for (int cell : new int[] { 1, 2, 2 }) {
			grid.performItemClick(grid.getChildAt(cell), cell, cell);
		}
		assertTrue(texts(decor).contains("2 selected"));
		actionMenu(decor).performIdentifierAction(R.id.menu_delete, 0);
		letWorkerRun();
		waitFor("the grid to reload", () -> grid.getChildCount() == 2);
		// a and b are gone from both the folder and the reloaded grid.
		assertEquals(Arrays.asList("c.jpg", "d.jpg"), texts(grid));
	}
}
