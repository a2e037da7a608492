/*
 * Robolectric tests of the episode list. They cover which rows show, the player layout with ads
 * off, reading an episode page by page, queueing plain and dubbed versions, and the three unlock
 * routes: sharing on Facebook, rating in the store and buying through in-app billing. They also
 * cover deleting a dubbing. Each test builds TimmyActivity after Host.start, opens the list from
 * its button and reads rows from the episodeList layout. dub() fakes a recording on disk and is
 * shared with DubbingTest and PlayerTest.
 */
package sk.calbelix.timmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sk.calbelix.timmy.core.Episode;
import sk.calbelix.timmy.mediaplayer.AudioPlayerService;
import sk.calbelix.timmy.views.CheckBoxImageView;

@RunWith(RobolectricTestRunner.class)
public class EpisodesTest {
	private TimmyActivity menu;
	private SharedPreferences prefs;
	private EpisodesActivity episodes;
	private LinearLayout list;

	@Before
	public void start() throws Exception {
		Host.start();
		menu = Robolectric.buildActivity(TimmyActivity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(menu);
	}

	private EpisodesActivity open() {
		menu.findViewById(R.id.main_activity_image_episody).performClick();
		episodes = Host.next(menu, EpisodesActivity.class);
		list = (LinearLayout) episodes.findViewById(R.id.episodeList);
		return episodes;
	}

	/**
	 * Fakes a dubbing by creating an empty first-page file, ep<N>/1.mp4, under external storage;
	 * with that file the list shows a dubbed row for the episode.
	 */
	static File dub(int episode) throws Exception {
		File page = new File(Environment.getExternalStorageDirectory(), "timmy_recording/ep" + episode + "/1.mp4");
		page.getParentFile().mkdirs();
		page.createNewFile();
		return page;
	}

	/**
	 * Idles the main looper after the click so that posted list updates land before the asserts.
	 */
	private void click(int row, int id) {
		list.getChildAt(row).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The effects of a purchase: indices 2 through 8 are all available, the ads flag is off and
	 * the list screen is closing.
	 */
	private void assertBought() {
		for (int i = 2; i < 9; i++) {
			assertTrue(prefs.getBoolean(TimmyActivity.AVAILABLE + i, false));
		}
		assertFalse(prefs.getBoolean(TimmyActivity.ADS_LOADING, true));
		assertTrue(episodes.isFinishing());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsRowsUpToFirstLockedFromFourThenBannersAndStartsPlayerAndBilling() {
		open();
		assertEquals(5 + 3, list.getChildCount());
		assertEquals("1. " + "Timmy and the kite", text(list.getChildAt(0), R.id.episodeName));
		// Rows 2 and 3 belong to the locked episodes whose unlock routes are sharing and rating,
		// so their names end with those prompts.
		assertTrue(text(list.getChildAt(2), R.id.episodeName).endsWith(menu.getString(R.string.share_us)));
		assertTrue(text(list.getChildAt(3), R.id.episodeName).endsWith(menu.getString(R.string.rate_us)));
		// The purchase row has no queue box to tick.
		assertEquals(View.INVISIBLE, list.getChildAt(4).findViewById(R.id.queueCheckBox).getVisibility());
		assertEquals("Ad banner", ((TextView) episodes.findViewById(R.id.adView)).getText().toString());
		// Opening the list starts the player service, which Host.next creates, and the activity
		// keeps a reference to it in mService.
		assertNotNull(AudioPlayerService.getInstance());
		assertNotNull(episodes.mService);
	}

	@Test
	public void withAdsOffThePlayerMovesToTheTop() {
		prefs.edit().putBoolean(TimmyActivity.ADS_LOADING, false).commit();
		open();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) episodes.findViewById(R.id.audio_record_fragment).getLayoutParams();
		// With ADS_LOADING false, the player fragment is aligned to the parent's top and the
		// banner stays empty.
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals("", ((TextView) episodes.findViewById(R.id.adView)).getText().toString());
	}

	@Test
	public void tappingAnAvailableRowPagesThroughItsTextAndBackReturnsToTheList() {
		open();
		list.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) episodes.findViewById(R.id.pager);
		// Tapping a row opens a pager on the episode's first sentence.
		assertEquals("Timmy sees the kite.", text(pager, R.id.item_title));
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		// After a jump to item 2, the last child holds that page's text.
		assertEquals("At night Timmy goes home happy.", text(pager.getChildAt(pager.getChildCount() - 1), R.id.item_title));
		episodes.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Back from the pager returns to the list instead of finishing.
		assertFalse(episodes.isFinishing());
		((LinearLayout) episodes.findViewById(R.id.episodeList)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating while an episode's pages are open comes back showing the list.
		Host.screen.recreate();
		assertNotNull(Host.screen.get().findViewById(R.id.episodeList));
	}

	@Test
	public void tickingAPlainOrDubbedRowQueuesItAndUntickingRemovesIt() throws Exception {
		// Episode 0 now has a recording, so row 1 is its dubbed copy (playDubbing true), and the
		// service keeps it apart from the plain row 0.
		dub(0);
		open();
		AudioPlayerService service = AudioPlayerService.getInstance();
		Episode plain = menu.getEpisodeData().get(0);
		Episode dubbed = plain.copy();
		dubbed.playDubbing = true;
		click(1, R.id.queueCheckBox);
		assertTrue(((CheckBoxImageView) list.getChildAt(1).findViewById(R.id.queueCheckBox)).isChecked());
		assertTrue(service.isEpisodeInPlaylist(dubbed));
		assertFalse(service.isEpisodeInPlaylist(plain));
		click(0, R.id.queueCheckBox);
		assertTrue(service.isEpisodeInPlaylist(plain));
		// A second tick on the same row removes only that version from the playlist.
		click(0, R.id.queueCheckBox);
		assertFalse(service.isEpisodeInPlaylist(plain));
		assertTrue(service.isEpisodeInPlaylist(dubbed));
	}

	@Test
	public void sharingOnFacebookUnlocksEpisodeThree() {
		open();
		// Row 2 is the share row; tapping it closes the list and starts FacebookActivity.
		list.getChildAt(2).performClick();
		assertTrue(episodes.isFinishing());
		FacebookActivity facebook = Host.next(episodes, FacebookActivity.class);
		Intent post = shadowOf(facebook).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.katana", post.getPackage());
		assertTrue(post.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=sk.calbelix.timmy"));
		// A faked OK reply from Facebook unlocks index 2 and closes FacebookActivity.
		shadowOf(facebook).receiveResult(post, Activity.RESULT_OK, null);
		assertTrue(prefs.getBoolean(TimmyActivity.AVAILABLE + 2, false));
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void withoutFacebookOrAConnectionNothingUnlocks() {
		open();
		// checkActivities(true) makes starting an unresolved intent throw, as when Facebook is not
		// installed, so FacebookActivity reports the error and finishes.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		list.getChildAt(2).performClick();
		FacebookActivity facebook = Host.next(episodes, FacebookActivity.class);
		assertTrue(facebook.isFinishing());

		// With no active network, the share row shows a no-connection toast and does not leave the
		// list; the list is reopened because the first one finished.
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open();
		list.getChildAt(2).performClick();
		assertEquals(menu.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
		assertFalse(episodes.isFinishing());
		assertFalse(prefs.getBoolean(TimmyActivity.AVAILABLE + 2, false));
	}

	@Test
	public void ratingOpensTheStorePageAndUnlocksEpisodeFour() {
		open();
		list.getChildAt(3).performClick();
		// Rating opens the store page for the app's package and unlocks index 3 at once, without
		// waiting for a result.
		assertEquals("market://details?id=sk.calbelix.timmy", shadowOf(episodes).getNextStartedActivity().getDataString());
		assertTrue(prefs.getBoolean(TimmyActivity.AVAILABLE + 3, false));
		assertTrue(episodes.isFinishing());
	}

	@Test
	public void buyingEpisodesFiveToNineUnlocksThemAndTurnsAdsOff() {
		open();
		list.getChildAt(4).performClick();
		// Row 4 buys, and the list stays open while the billing flow runs.
		assertFalse(episodes.isFinishing());
		IntentForResult buy = shadowOf(episodes).getNextStartedActivityForResult();
		assertEquals(1001, buy.requestCode);
		assertEquals("episodes", buy.intent.getStringExtra("ITEM_ID"));
		// A cancelled result unlocks nothing.
		shadowOf(episodes).receiveResult(buy.intent, Activity.RESULT_CANCELED, null);
		assertFalse(episodes.isFinishing());
		assertFalse(prefs.getBoolean(TimmyActivity.AVAILABLE + 4, false));
		// An OK result with purchase data naming the item thanks the user and applies the
		// purchase.
		shadowOf(episodes).receiveResult(buy.intent, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"episodes\"}"));
		assertEquals(menu.getString(R.string.thanks_for_buying, "episodes"), ShadowToast.getTextOfLatestToast());
		assertBought();
	}

	@Test
	public void anOwnedPurchaseOnlyUnlocks() {
		// The billing stub already owns the item, so buying applies it without starting a purchase
		// screen.
		Host.billing.own("episodes");
		open();
		list.getChildAt(4).performClick();
		assertEquals(null, shadowOf(episodes).getNextStartedActivity());
		assertBought();
	}

	@Test
	public void aFailedBillingQueryShowsTheErrorDialog() {
		// Making the billing bind action unbindable makes the query fail; an error dialog shows
		// and nothing unlocks.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		open();
		list.getChildAt(4).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(menu.getString(R.string.error), shadowOf(dialog).getMessage().toString());
		assertFalse(prefs.getBoolean(TimmyActivity.AVAILABLE + 4, false));
	}

	@Test
	public void deletingADubbingRemovesTheRecordingsAndItsRow() throws Exception {
		File page = dub(0);
		open();
		int rows = list.getChildCount();
		// The dubbed row comes right after episode 1's plain row.
		assertEquals(menu.getString(R.string.episode_dubbed), text(list.getChildAt(1), R.id.episodeName));
		click(1, R.id.delete);
		// Delete asks first, and answering yes removes the whole ep0 folder.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(page.getParentFile().exists());
		assertEquals(rows - 1, list.getChildCount());
		// With the dubbed row gone, row 1 is episode 2 again.
		assertTrue(text(list.getChildAt(1), R.id.episodeName).startsWith("2. "));
	}
}
