package sk.calbelix.timmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.calbelix.timmy.mediaplayer.AudioPlayerService;

@RunWith(RobolectricTestRunner.class)
public class EpisodesTest {
	private TimmyActivity menu;
	private SharedPreferences prefs;

	@Before
	public void start() throws Exception {
		Host.start();
		menu = Robolectric.buildActivity(TimmyActivity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(menu);
	}

	private EpisodesActivity open() {
		menu.findViewById(R.id.main_activity_image_episody).performClick();
		return Host.next(menu, EpisodesActivity.class);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsRowsUpToFirstLockedFromFourThenBannersAndStartsPlayerAndBilling() {
		EpisodesActivity episodes = open();
		LinearLayout list = (LinearLayout) episodes.findViewById(R.id.episodeList);
		assertEquals(5 + 3, list.getChildCount());
		assertEquals("1. " + "Timmy and the kite", text(list.getChildAt(0), R.id.episodeName));
		assertTrue(text(list.getChildAt(2), R.id.episodeName).endsWith(menu.getString(R.string.share_us)));
		assertTrue(text(list.getChildAt(3), R.id.episodeName).endsWith(menu.getString(R.string.rate_us)));
		assertEquals(View.INVISIBLE, list.getChildAt(4).findViewById(R.id.queueCheckBox).getVisibility());
		assertEquals("Ad banner", ((TextView) episodes.findViewById(R.id.adView)).getText().toString());
		assertNotNull(AudioPlayerService.getInstance());
		assertNotNull(episodes.mService);
	}

	@Test
	public void withAdsOffThePlayerMovesToTheTop() {
		prefs.edit().putBoolean(TimmyActivity.ADS_LOADING, false).commit();
		EpisodesActivity episodes = open();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) episodes.findViewById(R.id.audio_record_fragment).getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals("", ((TextView) episodes.findViewById(R.id.adView)).getText().toString());
	}
}
