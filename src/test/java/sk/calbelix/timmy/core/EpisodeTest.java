/*
 * Checks where Episode finds its dubbing files on external storage and what its equality depends
 * on. The shared episode has index 4, so its recordings are looked for in timmy_recording/ep4.
 */
package sk.calbelix.timmy.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EpisodeTest {
	private final Episode episode = new Episode(4, "Episode 5", "", null, null, "", 0);

	@Test
	public void dubbedOnlyWithPageFilesListedInPageOrderUntilDeleted() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File folder = new File(Environment.getExternalStorageDirectory(), "timmy_recording/ep4");
		assertFalse(episode.isDubbed(context));
		assertTrue(folder.mkdirs());
		// An existing but empty folder still does not count as dubbed.
		assertFalse(episode.isDubbed(context));
		// The pages are created as 10, 2, 1 so that the listing must come back in numeric order 1,
		// 2, 10, whereas plain name order would give 1, 10, 2.
		for (String page : new String[] {"10", "2", "1"}) {
			assertTrue(new File(folder, page + ".mp4").createNewFile());
		}
		assertTrue(episode.isDubbed(context));
		File[] pages = episode.getDubbing();
		assertEquals("1.mp4 2.mp4 10.mp4", pages[0].getName() + " " + pages[1].getName() + " " + pages[2].getName());
		episode.deleteDubbing(context);
		assertFalse(folder.exists());
	}

	@Test
	public void equalityDependsOnIndexAndPlayDubbing() {
		Episode copy = episode.copy();
		assertEquals(episode, copy);
		assertEquals(episode.hashCode(), copy.hashCode());
		copy.playDubbing = true;
		assertNotEquals(episode, copy);
		assertNotEquals(episode.hashCode(), copy.hashCode());
		// This episode has the same title as the field but index 5, so a different index alone
		// breaks equality.
		assertNotEquals(episode, new Episode(5, "Episode 5", "", null, null, "", 0));
	}
}
