/*
 * Robolectric tests of playback from the episode list through the player service. They cover queue
 * order with intro and outro clips, pause and resume, loop, the sleep and continuous-sleep timers,
 * unplugged headphones and dubbed pages. play() ticks rows and presses play, and a create listener
 * records every ShadowMediaPlayer made afterwards so that played() can list the sources in order.
 * Host.start sizes each raw clip by its sound, and idle() advances the main looper's clock. The
 * timers run on the service's own Timer, so those tests also sleep in real time.
 */
package sk.calbelix.timmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import sk.calbelix.timmy.mediaplayer.AudioPlayerService;
import sk.calbelix.timmy.views.CheckBoxImageView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private TimmyActivity menu;
	private EpisodesActivity episodes;
	/**
	 * Shadows in creation order, filled only after play() installs the listener.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void start() throws Exception {
		Host.start();
		menu = Robolectric.buildActivity(TimmyActivity.class).setup().get();
	}

	@After
	public void end() {
		// Destroys any service the test left running.
		if (Host.service != null) {
			Host.service.destroy();
		}
	}

	/** Opens the list, ticks the rows and presses play; players made from then on are recorded. */
	private AudioPlayerService play(int... rows) {
		menu.findViewById(R.id.main_activity_image_episody).performClick();
		episodes = Host.next(menu, EpisodesActivity.class);
		// Set after Host.next, so players made while the list opens are not recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		LinearLayout list = (LinearLayout) episodes.findViewById(R.id.episodeList);
		for (int row : rows) {
			list.getChildAt(row).findViewById(R.id.queueCheckBox).performClick();
		}
		tap(R.id.playPause);
		return AudioPlayerService.getInstance();
	}

	private void tap(int id) {
		episodes.findViewById(id).performClick();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) episodes.findViewById(id)).getText().toString();
	}

	private int icon(int id) {
		return shadowOf(((ImageView) episodes.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private List<Object> played() {
		List<Object> sources = new ArrayList<Object>();
		for (ShadowMediaPlayer player : players) {
			// Raw clips report a resource id and recorded files a data source, so one list can
			// hold both and a single equals check covers the order.
			sources.add(player.getSourceResId() != 0 ? (Object) player.getSourceResId() : player.getDataSource());
		}
		return sources;
	}

	/** Sets 0 min and the given seconds in the timer dialog of the given button. */
	private void timer(int button, int seconds) {
		tap(button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) dialog.findViewById(R.id.secPicker)).setValue(seconds);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) runs the work posted on confirm without moving the clock.
		idle(0);
	}

	/** Waits in real time (the service's Timer) until the player shows play again. */
	private void awaitStop(AudioPlayerService service) throws InterruptedException {
		// Polls up to 100 × 50 ms, about 5 s, for the play icon, and runs the looper each round so
		// that updates posted to it apply.
		for (int i = 0; i < 100 && icon(R.id.playPause) != R.drawable.play_button; i++) {
			Thread.sleep(50);
			idle(0);
		}
		assertFalse(service.isPlaying());
	}

	@Test
	public void playRunsIntroEpisodeIntroEpisodeOutroPausesResumesAndBackStopsIdlePlayer() {
		AudioPlayerService service = play(0, 1);
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The foreground notification names the first queued episode.
		assertEquals(menu.getString(R.string.playing, "Episode 1"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		idle(1500);
		assertEquals("Episode 1", text(R.id.playerText));
		tap(R.id.playPause);
		idle(5000);
		assertFalse(service.isPlaying());
		// While paused, nothing plays 5 s later and no new player has been made beyond the two
		// from before the pause.
		assertEquals(2, players.size());
		tap(R.id.playPause);
		assertTrue(service.isPlaying());
		idle(6000);
		// An intro comes before each episode and one outro ends the queue; every player is
		// released afterwards.
		assertEquals(Arrays.asList(R.raw.intro, R.raw.episode_1, R.raw.intro, R.raw.episode_2, R.raw.outro), played());
		for (ShadowMediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
		episodes.onBackPressed();
		// Back on an idle list stops the service, and Host.services destroys it as Android would.
		Host.services();
		assertNull(AudioPlayerService.getInstance());
	}

	@Test
	public void loopReplaysASingleEpisodeAfterItEndsAndOnNext() {
		play(0);
		tap(R.id.loop);
		idle(3500);
		tap(R.id.next);
		// With loop on, the single episode's end brings the intro back, and next starts from the
		// intro once more.
		assertEquals(Arrays.asList(R.raw.intro, R.raw.episode_1, R.raw.intro, R.raw.intro), played());
	}

	@Test
	public void sleepStopsAtItsLatestTimeWithCountdownAndEachContinuousSleepFadesFromFullThenStops() throws Exception {
		AudioPlayerService service = play(0, 1);
		timer(R.id.sleep, 3);
		assertTrue(service.isSleep());
		// A 3 s sleep timer is armed and its icon turns active.
		assertEquals(R.drawable.btn_08_act, icon(R.id.sleep));
		Thread.sleep(1100);
		idle(0);
		// About a second later the countdown shows 0:01 or 0:02, which allows for timing drift.
		assertTrue(text(R.id.playerText), text(R.id.playerText).matches("0:0[12]"));
		timer(R.id.sleep, 4);
		Thread.sleep(2400);
		// After 4 s is set, playback is still on 2.4 s later, past when the earlier 3 s timer
		// would have ended, so the latest setting wins.
		assertTrue(service.isPlaying());
		awaitStop(service);
		// The sleep icon goes back to normal after stopping.
		assertEquals(R.drawable.sleep_button, icon(R.id.sleep));
		tap(R.id.loop);
		for (int i = 0; i < 2; i++) {
			tap(R.id.next);
			timer(R.id.continuosSleep, 3);
			assertTrue(service.isContinueosSleep());
			ShadowMediaPlayer player = players.get(players.size() - 1);
			Thread.sleep(1000);
			idle(0);
			float volume = player.getLeftVolume();
			// One second into a 3 s continuous sleep, the newest player's volume is between 0 and
			// 1.
			assertTrue(volume > 0 && volume < 1);
			awaitStop(service);
			// The volume is lower still when playback stops, and a second round passes the same
			// check, so each run fades from full.
			assertTrue(player.getLeftVolume() < volume);
		}
	}

	@Test
	public void unpluggedHeadphonesStopTheServiceReleaseThePlayerAndLeaveRowsAndControlsIdle() throws Exception {
		// A recording exists for episode 0, but only the plain row 0 is queued.
		EpisodesTest.dub(0);
		AudioPlayerService service = play(0);
		idle(1500);
		assertTrue(service.isPlaying());
		// The noisy broadcast stops the service; Host.services destroys it and the last player
		// ends up in END.
		menu.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		idle(0);
		Host.services();
		assertNull(AudioPlayerService.getInstance());
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
		LinearLayout list = (LinearLayout) episodes.findViewById(R.id.episodeList);
		list.getChildAt(0).findViewById(R.id.queueCheckBox).performClick();
		list.getChildAt(1).findViewById(R.id.queueCheckBox).performClick();
		tap(R.id.playPause);
		// Ticking rows 0 and 1 and pressing play afterwards leaves row 1 unticked and makes no new
		// player.
		assertFalse(((CheckBoxImageView) list.getChildAt(1).findViewById(R.id.queueCheckBox)).isChecked());
		assertEquals(2, players.size());
	}

	@Test
	public void dubbedRowPlaysTheRecordedPagesInOrder() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "timmy_recording/ep0");
		dir.mkdirs();
		List<Object> expected = new ArrayList<Object>(Arrays.asList(R.raw.intro));
		// Two empty page files make row 1 the dubbed copy, which plays intro, page 1, page 2 and
		// outro.
		for (String page : new String[] {"1.mp4", "2.mp4"}) {
			File file = new File(dir, page);
			file.createNewFile();
			// Each expected source is a Uri parsed from the file's absolute path.
			expected.add(DataSource.toDataSource(menu, Uri.parse(file.getAbsolutePath())));
		}
		expected.add(R.raw.outro);
		play(1);
		assertEquals(menu.getString(R.string.episode_dubbed), ((TextView) ((LinearLayout) episodes.findViewById(R.id.episodeList)).getChildAt(1).findViewById(R.id.episodeName)).getText().toString());
		idle(4000);
		assertEquals(expected, played());
	}
}
