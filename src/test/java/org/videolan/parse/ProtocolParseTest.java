/*
 * Feeds raw text chunks to ProtocolParse's handler as message 103, as its socket reader would, and
 * checks the broadcasts that follow. It covers two replies in one read and a listing split over
 * two reads in either order, where the listing must come out exactly once.
 */
package org.videolan.parse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.AppTest;

import java.util.ArrayList;
import java.util.List;

/** How ProtocolParse splits the camera's replies, read by read, as its socket reader hands them on. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolParseTest extends AppTest {

	/**
	 * HEAD stops in the middle of a name ("a00") and TAIL starts with its end ("02.mp4"), so
	 * neither chunk is whole JSON; together they form one reply with two entries.
	 */
	private static final String HEAD = "{\"rval\":0,\"msg_id\":1282,\"listing\":[{\"a0001.mp4\":\"12\"},{\"a00";
	private static final String TAIL = "02.mp4\":\"34\"}]}";

	private final Application app = RuntimeEnvironment.getApplication();

	private void read(String chunk) {
		ProtocolParse.getInstance(app).mHandler.obtainMessage(103, chunk).sendToTarget();
		// settle(0) runs the queued looper work, so the broadcasts are recorded before the test
		// reads them.
		settle(0);
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	@SuppressWarnings("unchecked")
	private List<String> listing() {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (i.getAction().equals("command.ls.video")) {
				// Each entry comes out as the name, a tab and the value, e.g. "a0001.mp4\t12".
				return (List<String>) i.getSerializableExtra("list");
			}
		}
		// Null when no listing broadcast was sent, which makes the assertion fail against the
		// expected list.
		return null;
	}

	@Test
	public void twoRepliesInOneReadAreBothHandled() {
		read("{\"rval\":0,\"msg_id\":259}{\"rval\":0,\"msg_id\":4}");
		// Both replies must be broadcast, in the order they were read.
		assertEquals(List.of("set.reset.vf.over", "set.format.sdcard.over"), broadcasts());
	}

	@Test
	public void aListingSplitOverTwoReadsIsJoinedOnce() {
		read(HEAD);
		read(TAIL);
		assertEquals(List.of("a0001.mp4\t12", "a0002.mp4\t34"), listing());
	}

	@Test
	public void aListingWhoseTailIsReadFirstIsJoinedOnce() {
		read(TAIL);
		read(HEAD);
		assertEquals(List.of("a0001.mp4\t12", "a0002.mp4\t34"), listing());
	}
}
