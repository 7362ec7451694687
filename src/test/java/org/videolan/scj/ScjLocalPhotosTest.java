/*
 * Writes four 64x48 JPEG files into PHOTOS and opens the side menu's local photo screen at row 4.
 * Tapping a grid item must start LoadingImageActivity for that file, which then shows the image
 * and its name. Two rounds of checking items and running the delete action must remove exactly the
 * checked files, from disk and from the grid. letWorkerRun is called after each delete, before the
 * grid's new count is awaited.
 */
package org.videolan.scj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.videolan.R;
import org.videolan.activity.LoadingImageActivity;
import org.videolan.scj.fragment.SCJLocalPhotoFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScjLocalPhotosTest extends ScjMenuScreens {

	@Test
	public void localPhotosAreShownViewedAndDeleted() throws Exception {
		for (String name : new String[] { "IMG_0001.jpg", "IMG_0002.jpg", "IMG_0003.jpg", "IMG_0004.jpg" }) {
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(PHOTOS, name));
		}
		SCJLocalPhotoFragment photos = (SCJLocalPhotoFragment) menu(4);
		GridView grid = photos.getView().findViewById(R.id.photo_grid_view);
		// The adapter is set after the screen opens, so the wait covers both its creation and all
		// four files.
		waitFor("grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		// Position 1 is expected to be IMG_0002.jpg, the second name in sorted order, as the
		// asserts on the intent and the photo screen check.
		grid.performItemClick(null, 1, 1);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(LoadingImageActivity.class.getName(), view.getComponent().getClassName());
		assertEquals("IMG_0002.jpg", view.getStringExtra("path"));
		LoadingImageActivity photo = Robolectric.buildActivity(LoadingImageActivity.class, view).setup().get();
		waitFor("photo shown", () -> ((ImageView) photo.findViewById(R.id.iv)).getDrawable() != null);
		assertEquals("IMG_0002.jpg", ((TextView) photo.findViewById(R.id.photo_name)).getText().toString());
		// select the first and the last, change the mind on the last, delete
		grid.setItemChecked(0, true);
		grid.setItemChecked(3, true);
		// Checking 3 and then unchecking it leaves only position 0 checked, so only IMG_0001.jpg
		// may be deleted.
		grid.setItemChecked(3, false);
		photos.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
		letWorkerRun();
		// After that delete the positions shift: 0 is IMG_0002.jpg, 1 is IMG_0003.jpg and 2 is
		// IMG_0004.jpg.
		waitFor("grid of 3", () -> grid.getAdapter().getCount() == 3);
		// Compared as sets because File.list returns names in no guaranteed order.
		assertEquals(new TreeSet<>(Arrays.asList("IMG_0002.jpg", "IMG_0003.jpg", "IMG_0004.jpg")),
				new TreeSet<>(Arrays.asList(PHOTOS.list())));
		grid.setItemChecked(2, true); // IMG_0004.jpg
		photos.onActionItemClicked(null, new RoboMenuItem(R.id.menu_delete));
		letWorkerRun();
		waitFor("grid of 2", () -> grid.getAdapter().getCount() == 2);
		assertEquals(new TreeSet<>(Arrays.asList("IMG_0002.jpg", "IMG_0003.jpg")), new TreeSet<>(Arrays.asList(PHOTOS.list())));
	}
}
