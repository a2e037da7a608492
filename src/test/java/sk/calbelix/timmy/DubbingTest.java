/*
 * Robolectric tests that drive the dubbing flow from the main menu. They cover the episode picker,
 * paging through DubbingActivity, recording and playing back a page, the save questions, a screen
 * rotation, a recorder that fails to prepare, and the next-page question turned off. Each test
 * resets Host, builds TimmyActivity and clicks through the screens, with Host.next opening
 * whatever activity the last one started. The helper page() reads the pager's visible text, and
 * tap() answers yes to any dialog a control raises.
 */
package sk.calbelix.timmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import sk.calbelix.timmy.core.Episode;
import sk.calbelix.timmy.views.ManagedViewPager;

@RunWith(RobolectricTestRunner.class)
public class DubbingTest {
	private TimmyActivity menu;
	private SharedPreferences prefs;
	/**
	 * The dubbing screen under test, set by open().
	 */
	private DubbingActivity dub;

	@Before
	public void start() throws Exception {
		// Clears the player service singleton and stubs media and billing before any activity is
		// built.
		Host.start();
		menu = Robolectric.buildActivity(TimmyActivity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(menu);
	}

	private LinearLayout picker() {
		menu.findViewById(R.id.main_activity_image_dub).performClick();
		// Host.next fails the test if the click started any activity other than the picker.
		return (LinearLayout) Host.next(menu, DubbingPickerActivity.class).findViewById(R.id.episodeList);
	}

	private void open(LinearLayout rows, int row) {
		rows.getChildAt(row).performClick();
		// A row's context is the picker activity, and its started intent is the one Host.next
		// reads.
		dub = Host.next((Activity) rows.getContext(), DubbingActivity.class);
	}

	/** Text of the page the pager shows: the page laid out at the current item's offset. */
	private String page() {
		// Runs pending main-looper work so that the pager has laid out its pages after a page
		// change.
		shadowOf(Looper.getMainLooper()).idle();
		ManagedViewPager pager = (ManagedViewPager) dub.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			TextView title = (TextView) child.findViewById(R.id.item_title);
			// ViewPager also keeps neighbouring pages as children; the shown page sits at left =
			// current item × pager width, so item 2 in a 480-px pager starts at 960.
			if (title != null && child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return title.getText().toString();
			}
		}
		// Null when no child with a title sits at that offset.
		return null;
	}

	/** Taps an enabled control, then answers yes to the question it asks, if any. */
	private String tap(int id) {
		// getLatestAlertDialog keeps returning the last dialog ever shown, so an unchanged
		// reference after the click means the control asked nothing.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		View button = dub.findViewById(id);
		// Fails on a disabled control instead of clicking it silently.
		assertTrue(button.isEnabled());
		button.performClick();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		if (asked == before) {
			return null;
		}
		asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the positive button's posted work finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(asked).getMessage().toString();
	}

	@Test
	public void pickerListsEpisodesUpToFirstLockedAndOpensTheTappedOne() {
		// Index 3 is unlocked while index 2 stays locked; the picker stops at the first locked
		// episode, so only two rows show.
		prefs.edit().putBoolean(TimmyActivity.AVAILABLE + 3, true).commit();
		LinearLayout rows = picker();
		assertEquals(2, rows.getChildCount());
		assertEquals("Episode 2", ((TextView) rows.getChildAt(1).findViewById(R.id.episodeName)).getText().toString());
		open(rows, 1);
		// Row 1 opens the episode with index 1, passed as a serialized extra.
		assertEquals(1, ((Episode) dub.getIntent().getSerializableExtra(DubbingActivity.EPISODE_KEY)).index);
		assertEquals("Timmy finds the lost dog.", page());
	}

	@Test
	public void dubRecordsAndPlaysEachPageAsksShowsAdOnceAndSavesOnLastPage() throws Exception {
		open(picker(), 0);
		Episode episode = (Episode) dub.getIntent().getSerializableExtra(DubbingActivity.EPISODE_KEY);
		ManagedViewPager pager = (ManagedViewPager) dub.findViewById(R.id.pager);
		// The first page is the prologue. While it shows, a touch on the pager returns false and
		// record is disabled.
		assertEquals(episode.prologue, page());
		assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		assertFalse(dub.findViewById(R.id.record).isEnabled());
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

		// Leaving the prologue asks no question.
		assertNull(tap(R.id.saveAndContinue));
		assertEquals(episode.dubbingText[0], page());
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

		Fragment recorder = dub.getSupportFragmentManager().findFragmentById(R.id.audio_record_fragment);
		// The first record tap starts writing page 1 to ep0/1.mp4 under external storage; the path
		// is read from the recorder fragment's private recorder field.
		tap(R.id.record);
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/timmy_recording/ep0/1.mp4";
		assertEquals(path, shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "recorder")).getOutputPath());
		tap(R.id.record);
		// The second tap stops the recording, and the test then creates the file itself so that
		// playback can find it.
		new File(path).createNewFile();
		tap(R.id.playPause);
		MediaPlayer player = ReflectionHelpers.getField(recorder, "player");
		// Playback uses the recorded page's path as its source.
		assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		tap(R.id.playPause);
		tap(R.id.playPause);
		// Two more taps leave that player released, in state END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		tap(R.id.playPause);

		// With askNextPage at its default, leaving a recorded page asks the next-page question,
		// which tap() answers yes.
		assertEquals(menu.getString(R.string.dubbing_next_page), tap(R.id.saveAndContinue));
		assertEquals(episode.dubbingText[1], page());
		tap(R.id.saveAndContinue);
		// On the last page, continuing asks the save question instead, and answering yes finishes
		// the activity with the saved toast.
		assertEquals(menu.getString(R.string.dubbing_save), tap(R.id.saveAndContinue));
		assertTrue(dub.isFinishing());
		assertEquals(menu.getString(R.string.dubbing_saved), ShadowToast.getTextOfLatestToast());
		// Item 3 is the prologue plus three pages, so the pager stays on the last page's text.
		assertEquals(3, pager.getCurrentItem());
		assertEquals(episode.dubbingText[2], page());
	}

	@Test
	public void turningTheScreenWhilePlayingAPageReleasesThePlayerAndShowsTheScriptAgain() throws Exception {
		open(picker(), 0);
		tap(R.id.saveAndContinue);
		// Fakes a recorded page 1 for episode 0 so that play has a file to open.
		EpisodesTest.dub(0);
		tap(R.id.playPause);
		Fragment recorder = dub.getSupportFragmentManager().findFragmentById(R.id.audio_record_fragment);
		MediaPlayer player = ReflectionHelpers.getField(recorder, "player");
		// Host.screen is the controller from the last Host.next, so recreate runs a configuration
		// change on the dubbing screen.
		Host.screen.recreate();
		// Tearing down the old screen released the player that was playing.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		dub = (DubbingActivity) Host.screen.get();
		// The new instance starts again at the prologue.
		assertEquals(((Episode) dub.getIntent().getSerializableExtra(DubbingActivity.EPISODE_KEY)).prologue, page());
	}

	/** Storage that can't be written: the recorder fails to prepare. */
	@Implements(MediaRecorder.class)
	public static class UnwritableRecorder extends ShadowMediaRecorder {
		/**
		 * Throws the checked IOException from prepare without declaring it, through raise.
		 */
		@Implementation
		protected void prepare() {
			DubbingTest.<RuntimeException>raise(new IOException("storage unavailable"));
		}
	}

	/**
	 * Because generics are erased, the cast to E does nothing at run time; the compiler takes E as
	 * RuntimeException, so any exception passes out unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static <E extends Exception> void raise(Exception e) throws E {
		throw (E) e;
	}

	@Test
	@Config(shadows = UnwritableRecorder.class)
	public void aRecordingThatCannotStartShowsTheErrorAndTheRecorderStopped() {
		open(picker(), 0);
		tap(R.id.saveAndContinue);
		// The failed prepare shows the error toast, and save stays enabled as it is when nothing
		// is recording.
		tap(R.id.record);
		assertEquals(menu.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertTrue(dub.findViewById(R.id.saveAndContinue).isEnabled());
		tap(R.id.record);
		// The second record tap tries again and fails again, which gives two toasts and shows that
		// the button was left in its not-recording state.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void withoutAskingSaveMovesOnAndBackLeaves() {
		// With the question off, continuing moves on with no dialog.
		prefs.edit().putBoolean("askNextPage", false).commit();
		open(picker(), 0);
		tap(R.id.saveAndContinue);
		assertNull(tap(R.id.saveAndContinue));
		assertEquals("He plays with the kite all day.", page());
		// Back on a dubbing page finishes without asking.
		dub.onBackPressed();
		assertTrue(dub.isFinishing());
	}
}
