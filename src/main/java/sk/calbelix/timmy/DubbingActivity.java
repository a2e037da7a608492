package sk.calbelix.timmy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

import sk.calbelix.timmy.core.Episode;
import sk.calbelix.timmy.fragments.DubbingPagerFragment;
import sk.calbelix.timmy.fragments.EpisodeListFragment;
import sk.calbelix.timmy.fragments.audio.AudioRecordFragment;

/**
 * Dubbing screen for one episode. A recorder fragment sits above a page fragment, and one
 * interstitial ad is tied to a randomly chosen page in the middle third of the text.
 */
public class DubbingActivity extends FragmentActivity implements AudioRecordFragment.OnSaveAndContinuePressed {
	
	public static final String EPISODE_KEY = "episodeForDubbing";
	private DubbingPagerFragment pager;
	private Episode episode;
	private InterstitialAd interstitialAd;
	private int adIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recording);
		episode = (Episode) getIntent().getSerializableExtra(EPISODE_KEY);
		
		FragmentManager mgr1 = getSupportFragmentManager();
		FragmentTransaction trans1 = mgr1.beginTransaction();
		AudioRecordFragment recorder = new AudioRecordFragment();
		recorder.setOnSaveAndContinuePressed(this);
		Bundle b = new Bundle();
		b.putSerializable(AudioRecordFragment.EPISODE, episode);
		recorder.setArguments(b);
		trans1.replace(R.id.audio_record_fragment, recorder);
		trans1.commit();		
		
		// This is a second, separate transaction for the page fragment. The recorder fragment is
		// already queued in the first one.
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction trans = mgr.beginTransaction();
		pager = new DubbingPagerFragment();
		Bundle b1 = new Bundle();
		b1.putSerializable(EpisodeListFragment.EPISODE_KEY, episode);
		b1.putBoolean(DubbingPagerFragment.PAGING, false);
		pager.setArguments(b1);
		trans.replace(R.id.episodes_content, pager);
		trans.commit();
		
		//Zobraz tutorial pre Dubbing ide
		TutorialManager.showDubbingIdeTutorial(this);
		
		
		//vytvor reklamu, ktora sa zobrazi na nahodnej strane v strednej tretine textu
		int adInterval = episode.dubbingText.length/3;
		// The ad page is picked from [n/3, 2n/3). For example, 30 text pages give adInterval 10
		// and adIndex 10..19. The text needs at least 3 pages, since nextInt needs a positive
		// bound.
		adIndex = new Random().nextInt(adInterval)+adInterval;
		createInterstitial();
		
	}
	
	/** Event handler ak je kliknute na ulozenie audio nahravky. Na vybranej strane zobrazi reklamu
	 * a posunie pager na danu stranu.
	 * @param  v: pohlad
	 * @param  page: cislo stranky, ktora sa nachadza pri volani */
	@Override
	public void onSaveClick(View v, int page) {
		// The ad shows only when the saved page equals adIndex exactly, and only if it has
		// finished loading by then.
		if(adIndex==page) showInterstitial();
		pager.setPage(page);
		
	}
	
	@Override
	public void onBackPressed(){
		// zobraz reklamu, ak je nacitana, a opusti dabing
		showInterstitial();
		// finish runs right after show without waiting for the ad to close. There is no AdListener
		// here, unlike in TimmyActivity.
		finish();
	}
	
	public void createInterstitial() {
	    // Create the interstitial.
	    interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

	    loadInterstitial();
	}

	/** Loads the interstitial ad. */
	public void loadInterstitial() {
	    // Create the ad request.
	    AdRequest adRequest = new AdRequest.Builder()
	        .build();

	    // Request a new ad.
	    interstitialAd.loadAd(adRequest);
	}

	/** Displays the interstitial. */
	public void showInterstitial() {
		//ak je zakupeny navod a reklamy su vypnute, nebude zobrazena reklama
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// ADS_LOADING defaults to true, so ads show until a purchase stores false.
		if (interstitialAd.isLoaded() && prefs.getBoolean(TimmyActivity.ADS_LOADING, true)) {
	        interstitialAd.show();
	    }
	}

}
