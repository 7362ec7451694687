/*
 * Each test fills one camera folder with numbered JPEGs, opens the app from the welcome screen
 * through the side menu to that folder's photo grid, then checks paging, viewing, saving and
 * multi-select delete. Every photo gets a colour derived from its number, so photoShownIn can tell
 * from a thumbnail's pixels which photo it was made from. The command counts look only at what the
 * camera received after before was set in openFolder. open waits for the intent a screen started
 * and builds the next activity from it.
 */
package org.videolan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.AppTest;
import org.videolan.R;
import org.videolan.activity.LoadingPhotoActivity;
import org.videolan.activity.MainActivity;
import org.videolan.activity.WelcomeActivity;
import org.videolan.adapter.GridItem;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

/** The camera's photos (side menu row 2, then a folder): grid with thumbnails, view, save, delete. */
@RunWith(RobolectricTestRunner.class)
public class CameraPhotosTest extends AppTest {
	private static final String FOLDER = "101MEDIA";
	/**
	 * Kept so that saveStoresThePhotoInTheGallery can pause and resume the main screen.
	 */
	private ActivityController<MainActivity> main;
	/** The camera's commands before this test. */
	private int before;

	@Test
	public void theGridShowsEightThumbnailsThenMore() throws Exception {
		// Nine photos: the first page shows eight, and more adds the ninth.
		PhotoFragment photos = openFolder(9);
		GridView grid = photos.findViewById(R.id.gridview);
		waitFor("the first eight thumbnails", () -> grid.getCount() == 8 && !dialogShowing());
		assertNotNull(cell(grid, 7).mImgView.getDrawable());
		assertEquals("IMG0008.jpg", cell(grid, 7).mTextView.getText().toString());
		// Exactly eight thumbnail requests, so the ninth thumbnail was not fetched before more was
		// tapped.
		assertEquals(8, count("\"msg_id\":1025", "\"type\":\"thumb\"", "/tmp/fuse_d/DCIM/" + FOLDER + "/IMG"));
		TextView more = photos.findViewById(R.id.more_text);
		more.performClick();
		waitFor("the ninth thumbnail", () -> grid.getCount() == 9);
		// After the last page, the more text changes to update_end.
		assertEquals(photos.getString(R.string.update_end), more.getText().toString());
		assertEquals("IMG0009.jpg", cell(grid, 8).mTextView.getText().toString());
	}

	@Test
	public void aCellShowsTheWholePhoto() throws Exception {
		LoadingPhotoActivity photo = view(openFolder(2), 1);
		assertEquals("IMG0002.jpg", ((TextView) photo.findViewById(R.id.photo_name)).getText().toString());
		assertEquals(1, count("\"msg_id\":1285", "/tmp/fuse_d/DCIM/" + FOLDER + "/IMG0002.jpg"));
	}

	@Test
	public void saveStoresThePhotoInTheGallery() throws Exception {
		LoadingPhotoActivity photo = view(openFolder(1), 0);
		shown(photo, "Save", View.FIND_VIEWS_WITH_TEXT).performClick();
		waitFor("the saved photo", () -> new File(PHOTOS, "IMG0001.jpg").length() > 0);
		waitFor("the photo screen to close", photo::isFinishing);
		// The toast is checked only after main goes through pause and resume, as when the closing
		// photo screen hands it the front.
		main.pause().resume();
		assertEquals(main.get().getString(R.string.photo_save_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void comingBackToThePhotoShowsNoFreedBitmapThenThePhotoAgain() throws Exception {
		PhotoFragment photos = openFolder(1);
		GridView grid = photos.findViewById(R.id.gridview);
		waitFor("the thumbnails", () -> grid.getCount() > 0 && !dialogShowing());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ActivityController<LoadingPhotoActivity> photo = open(photos, LoadingPhotoActivity.class);
		ImageView iv = photo.get().findViewById(R.id.iv);
		// Gives null while the image view has no bitmap drawable.
		Supplier<Bitmap> shown = () -> iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
		waitFor("the photo", () -> shown.get() != null && !dialogShowing());
		photo.pause().stop().restart().start().resume();
		// drawing a freed bitmap ends the app, before the photo asked for again arrives
		assertFalse(shown.get() != null && shown.get().isRecycled());
		waitFor("the photo again", () -> shown.get() != null && !dialogShowing());
	}

	@Test
	public void deleteRemovesTheSelectedPhotosFromTheCamera() throws Exception {
		PhotoFragment photos = openFolder(3);
		GridView grid = photos.findViewById(R.id.gridview);
		waitFor("the thumbnails", () -> grid.getCount() == 3 && !dialogShowing());
		// The long press selects cell 0 and starts the selection; the clicks then toggle cell 1
		// on, cell 2 on and cell 1 off. That leaves two selected, so IMG0001 and IMG0003 go and
		// IMG0002 stays.
		longPress(grid, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		grid.performItemClick(grid.getChildAt(1), 1, 1); // unchecked again
		List<String> shown = texts(photos.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains(photos.getString(R.string.selection, 2)));
		menu(photos, "Delete");
		waitFor("the deletes", () -> grid.getCount() == 1 && !dialogShowing());
		assertEquals("IMG0002.jpg", cell(grid, 0).mTextView.getText().toString());
		assertFalse(new File(cameraRoot, "DCIM/" + FOLDER + "/IMG0001.jpg").exists());
		assertFalse(new File(cameraRoot, "DCIM/" + FOLDER + "/IMG0003.jpg").exists());
		assertTrue(new File(cameraRoot, "DCIM/" + FOLDER + "/IMG0002.jpg").exists());
	}

	@Test
	public void aSelectionLeftWithDoneIsNotDeletedLater() throws Exception {
		PhotoFragment photos = openFolder(2);
		GridView grid = photos.findViewById(R.id.gridview);
		waitFor("the thumbnails", () -> grid.getCount() == 2 && !dialogShowing());
		longPress(grid, 0);
		// Done ends the selection with cell 0 still picked; the later long press must start a
		// fresh selection, so only IMG0002 is deleted.
		shown(photos, "Done", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
		longPress(grid, 1);
		menu(photos, "Delete");
		waitFor("the delete", () -> grid.getCount() == 1 && !dialogShowing());
		assertTrue(new File(cameraRoot, "DCIM/" + FOLDER + "/IMG0001.jpg").exists());
		assertFalse(new File(cameraRoot, "DCIM/" + FOLDER + "/IMG0002.jpg").exists());
	}

	@Test
	public void moreAfterADeleteShowsEachPhotoInItsOwnCell() throws Exception {
		// Ten photos: a page of eight, one deleted leaves seven, and more brings in the last two
		// for nine in all. Each cell's name must match the photo its thumbnail came from.
		PhotoFragment photos = openFolder(10);
		GridView grid = photos.findViewById(R.id.gridview);
		waitFor("the first eight thumbnails", () -> grid.getCount() == 8 && !dialogShowing());
		longPress(grid, 1);
		menu(photos, "Delete");
		waitFor("the delete", () -> grid.getCount() == 7 && !dialogShowing());
		TextView more = photos.findViewById(R.id.more_text);
		more.performClick();
		waitFor("the last thumbnails", () -> photos.getString(R.string.update_end).equals(more.getText().toString()));
		for (int i = 0; i < grid.getCount(); i++) {
			assertEquals(cell(grid, i).mTextView.getText().toString(), photoShownIn(cell(grid, i)));
		}
		assertEquals(9, grid.getCount());
	}

	/** The name of the photo whose bytes the cell's thumbnail was made from, told by its colour. */
	private static String photoShownIn(GridItem cell) throws IOException {
		Bitmap shown = ((BitmapDrawable) cell.mImgView.getDrawable()).getBitmap();
		// Robolectric keeps the bytes a bitmap was decoded from, and ImageIO decodes them again to
		// read real pixels.
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(shadowOf(shown).getCreatedFromBytes()));
		// The centre pixel is used, away from the edges.
		Color c = new Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
		// Photo i was filled with red i*20 and blue 200-i*10, so red/20 and (200-blue)/10 both
		// give i. Their mean is rounded to absorb JPEG colour drift. For example, i=3 gives red 60
		// and blue 170, so (3+3)/2 = 3.
		int photo = Math.round((c.getRed() / 20f + (200 - c.getBlue()) / 10f) / 2);
		return String.format("IMG%04d.jpg", photo);
	}

	/** Taps the cell once its thumbnails are in; waits for the photo to show. */
	private LoadingPhotoActivity view(PhotoFragment photos, int position) {
		GridView grid = photos.findViewById(R.id.gridview);
		// Waits until the cell exists and no loading dialog shows, so the click lands on a ready
		// grid.
		waitFor("the thumbnails", () -> grid.getCount() > position && !dialogShowing());
		grid.performItemClick(grid.getChildAt(position), position, position);
		LoadingPhotoActivity photo = open(photos, LoadingPhotoActivity.class).get();
		ImageView iv = photo.findViewById(R.id.iv);
		waitFor("the photo", () -> iv.getDrawable() != null && !dialogShowing());
		return photo;
	}

	/** Opens the photo grid from the app's start: camera photos in the side menu, then the folder. */
	private PhotoFragment openFolder(int photos) throws Exception {
		startCamera("DV");
		// Taken right after the camera starts, so count sees only commands from this test.
		before = camera.received().size();
		for (int i = 1; i <= photos; i++) {
			// Photo i is (40+i)x30 and coloured by i. Color rejects components above 255, so i*20
			// limits a folder to twelve photos.
			cameraFile(FOLDER, String.format("IMG%04d.jpg", i), jpeg(40 + i, 30, new Color(i * 20, 90, 200 - i * 10)));
		}
		wifi(true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		main = open(welcome, MainActivity.class);
		waitFor("the service", () -> MainActivity.service != null);
		ListView menu = ((ListFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.left_menu)).getListView();
		// Side menu row 2 is the camera's photos; the folder list must then show FOLDER first.
		shadowOf(menu).performItemClick(2);
		waitFor("the camera's folders", () -> folders() != null && folders().getCount() > 0);
		assertEquals(FOLDER, folders().getItemAtPosition(0));
		shadowOf(folders()).performItemClick(0);
		return open(main.get(), PhotoFragment.class).get();
	}

	private ListView folders() {
		return (ListView) main.get().findViewById(R.id.file_list);
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from Robolectric's queue, so the one found is
		// held in the array and not asked for twice.
		waitFor(cls.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		// setup runs the new activity up to resumed and visible, with the intent the previous
		// screen sent.
		return Robolectric.buildActivity(cls, next[0]).setup();
	}

	/** A long press on the grid's cell: a touch held past the long-press time. */
	private static void longPress(GridView grid, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the grid lays out its cells
		// Child indexes count from the first visible position, not from the adapter's start.
		View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling past the tap timeout plus twice the long-press timeout lets the long-press check,
		// posted on touch down, fire while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 2 * ViewConfiguration.getLongPressTimeout()));
		// The up event keeps the down time t, so it ends the same gesture.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an item of the action mode's overflow menu. */
	private static void menu(Activity screen, String item) {
		shown(screen, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The overflow's items are in the latest list popup, opened by the click above.
		ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// String.valueOf compares items by their text whatever their type.
			if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		fail("no " + item);
	}

	/** The view of the screen that shows text (or has it as its description). */
	private static View shown(Activity screen, String text, int flags) {
		ArrayList<View> found = new ArrayList<View>();
		// The caller's flag chooses matching on text or on content description; the first match is
		// used.
		screen.getWindow().getDecorView().findViewsWithText(found, text, flags);
		assertFalse("no " + text, found.isEmpty());
		return found.get(0);
	}

	private static GridItem cell(GridView grid, int position) {
		// Asks the adapter for the position's cell with no view to reuse, rather than reading the
		// grid's children, which cover only laid-out positions.
		return (GridItem) grid.getAdapter().getView(position, null, grid);
	}

	private static boolean dialogShowing() {
		Dialog d = ShadowDialog.getLatestDialog();
		// No dialog yet counts as none showing.
		return d != null && d.isShowing();
	}

	/** How many commands the camera received that contain all the given parts. */
	private int count(String... parts) {
		int n = 0;
		List<String> lines = camera.received();
		for (String line : lines.subList(before, lines.size())) {
			// Escaped slashes are undone so that plain paths match.
			line = line.replace("\\/", "/");
			boolean all = true;
			for (String p : parts) {
				// A line counts only if it holds every part; with no parts, every line counts.
				all &= line.contains(p);
			}
			n += all ? 1 : 0;
		}
		return n;
	}

	/**
	 * A solid-colour JPEG; compression shifts its colour slightly, which photoShownIn rounds away.
	 */
	private static byte[] jpeg(int w, int h, Color color) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}

