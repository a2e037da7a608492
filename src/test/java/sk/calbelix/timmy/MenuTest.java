/*
 * Robolectric tests of the main menu and the settings. A first launch unlocks the first two
 * episodes, applies the shared font and shows two dialogs, and a second launch shows no more. When
 * ads are on, back shows one more dialog first and finishes once it is dismissed. Settings change
 * the language and the next-page question and reset the tutorials, and credits open two web links.
 * Each test starts from Host.start and a freshly built TimmyActivity.
 */
package sk.calbelix.timmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sk.calbelix.timmy.core.Episode;
import sk.calbelix.timmy.settings.TimmySettings;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private TimmyActivity menu;
	private SharedPreferences prefs;

	@Before
	public void start() throws Exception {
		Host.start();
		menu = Robolectric.buildActivity(TimmyActivity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(menu);
	}

	private TimmySettings settings() {
		menu.findViewById(R.id.main_activity_image_settings).performClick();
		return Host.next(menu, TimmySettings.class);
	}

	@Test
	public void startLoadsNineEpisodesUnlocksTwoAndShowsTheTutorialsOnce() {
		assertTrue(prefs.getBoolean("availableEpisode0", false) && prefs.getBoolean("availableEpisode1", false));
		assertFalse(prefs.getBoolean("availableEpisode2", false));
		TextView episodes = (TextView) menu.findViewById(R.id.main_activity_image_episody);
		assertNotNull(TimmyActivity.font);
		// The menu button uses the static font loaded at startup.
		assertSame(TimmyActivity.font, episodes.getTypeface());
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		episodes.performClick();
		// The episode list travels as a serializable extra, hence the unchecked cast.
		List<Episode> list = (List<Episode>) shadowOf(menu).getNextStartedActivity().getSerializableExtra(EpisodesActivity.EPISODES_KEY);
		assertEquals(9, list.size());
		assertEquals("Episode 9", list.get(8).name);
		assertEquals(R.raw.episode_9, list.get(8).recordId);
		assertEquals(3, list.get(8).dubbingText.length);
		Robolectric.buildActivity(TimmyActivity.class).setup();
		// A second launch adds no dialogs, so the two shown at first launch are not repeated.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void backShowsTheLoadedAdAndClosesWithItOrAtOnceWithAdsOff() {
		int shown = ShadowDialog.getShownDialogs().size();
		menu.onBackPressed();
		// Back shows one more dialog and keeps the menu open.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertFalse(menu.isFinishing());
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing that dialog finishes the menu.
		assertTrue(menu.isFinishing());

		prefs.edit().putBoolean(TimmyActivity.ADS_LOADING, false).commit();
		TimmyActivity again = Robolectric.buildActivity(TimmyActivity.class).setup().get();
		again.onBackPressed();
		// With ads off, back finishes at once and adds no dialog.
		assertTrue(again.isFinishing());
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void settingsSetTheLanguageTheDubbingQuestionAndResetTheTutorials() {
		TimmySettings settings = settings();
		((ListPreference) settings.findPreference("language")).setValue("sk");
		// Clicking the checkbox preference turns askNextPage from its default of true to false.
		settings.findPreference("askNextPage").performClick(settings.getPreferenceScreen());
		assertFalse(prefs.getBoolean("askNextPage", true));
		int shown = ShadowDialog.getShownDialogs().size();
		settings.findPreference("resetTutorials").performClick(settings.getPreferenceScreen());
		TimmyActivity again = Robolectric.buildActivity(TimmyActivity.class).setup().get();
		assertEquals("Epizódy", ((TextView) again.findViewById(R.id.main_activity_image_episody)).getText().toString());
		// After the reset, the next launch shows both tutorial dialogs again, and the sk language
		// gives the Slovak label.
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void creditsFromSettingsLinkToTheStudioSiteAndFacebookPage() {
		TimmySettings settings = settings();
		settings.findPreference("credits").performClick(settings.getPreferenceScreen());
		// The credits entry starts CreditsActivity.
		CreditsActivity credits = Host.next(settings, CreditsActivity.class);
		credits.findViewById(R.id.calbelixLink).performClick();
		Intent site = shadowOf(credits).getNextStartedActivity();
		// Each link opens its address with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.studio.example", site.getDataString());
		credits.findViewById(R.id.fbLink).performClick();
		assertEquals("http://www.facebook.com/examplestudio", shadowOf(credits).getNextStartedActivity().getDataString());
	}
}
