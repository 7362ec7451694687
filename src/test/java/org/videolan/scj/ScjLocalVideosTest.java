/*
 * Fills DOWNLOADS with video and other files and opens the side menu's local video screen at row
 * 3. The first test checks which names are listed, and that a tap starts MediaPlayActivity with
 * the file name, the "local.video" flag and an isZH extra. It also checks that a long press,
 * confirmed with the dialog's positive button, deletes only that file from disk and from the list.
 * The second test checks that a one-letter file name is left out.
 */
package org.videolan.scj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.videolan.R;
import org.videolan.activity.MediaPlayActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScjLocalVideosTest extends ScjMenuScreens {

	@Test
	public void localVideosAreListedPlayedAndDeleted() throws Exception {
		// One name has an upper-case extension and one a lower-case one; both must be listed.
		File a = new File(DOWNLOADS, "A0001.MP4"), b = new File(DOWNLOADS, "b0002.mp4");
		Files.write(a.toPath(), new byte[64]);
		Files.write(b.toPath(), new byte[64]);
		// A non-video file that must be left out, which is why the count below is 2.
		Files.write(new File(DOWNLOADS, "notes.txt").toPath(), new byte[1]);
		ListView list = menu(3).getView().findViewById(R.id.local_video_list);
		waitFor("list", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// The listing order is not assumed: if item 0 is b0002.mp4 its position is 0, otherwise 1.
		int pos = list.getAdapter().getItem(0).equals("b0002.mp4") ? 0 : 1;
		list.performItemClick(null, pos, pos);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("b0002.mp4", play.getStringExtra("fileName"));
		assertEquals("local.video", play.getStringExtra("videoflag"));
		assertTrue(play.getExtras().containsKey("isZH"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		showing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the confirmed deletion time to run before the file and the list are checked.
		settle(50);
		assertFalse(b.exists());
		assertTrue(a.exists());
		assertEquals(Arrays.asList("A0001.MP4"), Arrays.asList(list.getAdapter().getItem(0)));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aShortFileNameBesideTheVideosIsLeftOut() throws Exception {
		Files.write(new File(DOWNLOADS, "A0001.mp4").toPath(), new byte[64]);
		Files.write(new File(DOWNLOADS, "a").toPath(), new byte[1]);
		ListView list = menu(3).getView().findViewById(R.id.local_video_list);
		waitFor("list", () -> list.getAdapter() != null);
		assertEquals(Arrays.asList("A0001.mp4"), Arrays.asList(list.getAdapter().getItem(0)));
		assertEquals(1, list.getAdapter().getCount());
	}
}
