/*
 * Drives AudioPlayerService's playlist through adding, next, previous, removal, shuffle, looping
 * and sleep settings. Each run is checked by the episode indexes that the listener records when an
 * episode starts.
 */
package sk.calbelix.timmy.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.calbelix.timmy.Host;
import sk.calbelix.timmy.R;
import sk.calbelix.timmy.core.Episode;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {
	private AudioPlayerService service;
	private final Episode[] episodes = new Episode[5];
	/** Indexes of the episodes the service started, in order. */
	private final List<Integer> started = new ArrayList<Integer>();
	private MediaPlayer last;

	@Before
	public void start() throws Exception {
		Host.start();
		service = Robolectric.buildService(AudioPlayerService.class).create().get();
		for (int i = 0; i < episodes.length; i++) {
			// All five episodes share one raw sound and differ only in index, so the started
			// indexes identify them.
			episodes[i] = new Episode(i, "Episode " + (i + 1), "", new String[0], new String[0], "", R.raw.episode_1);
		}
		service.setAudioPlayerListener(new AudioPlayerService.AudioPlayerListener() {
			public void onEpisodeStart(Episode episode, MediaPlayer player) {
				started.add(episode.index);
				last = player;
			}

			public void onEpisodeEnd(Episode episode, MediaPlayer player) { }

			public void onRefresh(Episode episode, MediaPlayer player) { }
		});
	}

	@After
	public void end() {
		service.onDestroy();
	}

	private void add(int... indexes) {
		for (int i : indexes) {
			service.addEpisode(episodes[i]);
		}
	}

	@Test
	public void addedEpisodesGoAfterTheCurrentInOrderUnlessBelowAPlayedOneOrShuffled() {
		add(2, 4, 3);
		service.next();
		add(1);
		service.previous();
		service.previous();
		service.next();
		service.setShuffle(true);
		add(0);
		service.previous();
		service.previous();
		// Six moves record five starts. The first next() gives 3, not 2, so adding alone starts
		// nothing. Episode 1 is then reached from 2 by previous(), so it sits before 2. Only one
		// of the last two previous() calls starts an episode.
		assertEquals(Arrays.asList(3, 2, 1, 2, 1), started);
	}

	@Test
	public void nextAndPreviousStopAtTheEndsWithoutLoopAndWrapWithIt() {
		add(0, 1, 2);
		service.previous();
		service.setLooping(true);
		service.previous();
		service.next();
		service.next();
		service.setLooping(false);
		service.next();
		service.next();
		// The first previous() at the start without looping starts nothing. With looping on,
		// previous() wraps to 2 and the next next() wraps to 0. The final next() at the end, with
		// looping off, starts nothing.
		assertEquals(Arrays.asList(2, 0, 1, 2), started);
	}

	@Test
	public void removingTheCurrentEpisodeMovesOnOrStopsAndAnotherLeavesTheQueue() {
		add(0, 1, 2, 3);
		service.play();
		service.removeEpisode(episodes[2]);
		assertFalse(service.isEpisodeInPlaylist(episodes[2]));
		service.removeEpisode(episodes[0]);
		service.next();
		service.removeEpisode(episodes[3]);
		assertFalse(last.isPlaying());
		assertFalse(service.isEpisodeInPlaylist(episodes[3]));
		service.removeEpisode(episodes[1]);
		assertFalse(service.isEpisodeInPlaylist(episodes[1]));
		service.play();
		// Removing the playing 0 starts 1, and next() skips the removed 2 to reach 3. Removing the
		// last playing episode stops it, and play() on the emptied list starts nothing.
		assertEquals(Arrays.asList(0, 1, 3), started);
	}

	@Test
	public void sleepTimesOfTwoSecondsOrLessTurnTheModeOff() {
		service.setSleep(0, 3);
		assertTrue(service.isSleep());
		service.setSleep(0, 2);
		assertFalse(service.isSleep());
		service.setContinueosSleep(0, 3);
		assertTrue(service.isContinueosSleep());
		service.setContinueosSleep(0, 2);
		assertFalse(service.isContinueosSleep());
	}
}
