package sk.calbelix.timmy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

import sk.calbelix.timmy.core.Episode;
import sk.calbelix.timmy.settings.TimmySettings;

/** Hlavná aktivita s rozcestníkom na epizódy, dabing a nastavenia. */
public class TimmyActivity extends Activity implements View.OnClickListener  {
	
	/**
	 * Key prefix followed by the episode index, for example "availableEpisode2". A missing key
	 * means the episode is locked.
	 */
	public static final String AVAILABLE = "availableEpisode";
	public static final String LANGUAGE_CODE = "language";
	/**
	 * A missing key is read as true, meaning ads are on. Only a purchase writes false.
	 */
	public static final String ADS_LOADING = "ads";
	/**
	 * This is static and reassigned on every onCreate. Code reading it must run after
	 * TimmyActivity has been created.
	 */
	public static Typeface font;
	private ArrayList<Episode> episodes;
	private InterstitialAd interstitialAd;
	private SharedPreferences prefs;
	
	/* Pri spustení aktivity nastaví jazyk, načíta epizódy, sprístupní prvé dve
	 * a zobrazí tutoriály, ak ešte neboli zobrazené */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// "default" keeps the system locale. Any other value is used as a language code.
		String languageToLoad = prefs.getString(LANGUAGE_CODE, "default");
		if(!languageToLoad.equals("default")) { 
		    DisplayMetrics dm = getResources().getDisplayMetrics();
		    Configuration conf = getResources().getConfiguration();
		    conf.locale = new Locale(languageToLoad);
		    // This runs before setContentView, so the layout inflates with strings in the chosen
		    // language.
		    getResources().updateConfiguration(conf, dm); 
		} 	
		
		//Nastav font
		font = Typeface.createFromAsset(getAssets(), "fonts/timmy_font.ttf");
		//Nastav rozlozenie
        setContentView(R.layout.activity_main);
        //Nacitaj epizody
        episodes = getEpisodeData();
        
        //Prve dve epizody su vzdy dostupne
        SharedPreferences.Editor edit = prefs.edit();
        // These are written on every start, so episodes 0 and 1 can never end up locked.
        edit.putBoolean(TimmyActivity.AVAILABLE+"0", true);
        edit.putBoolean(TimmyActivity.AVAILABLE+"1", true);
        edit.commit();
        
        
        findViewById(R.id.main_activity_image_dub).setOnClickListener(this);
        findViewById(R.id.main_activity_image_episody).setOnClickListener(this);
        findViewById(R.id.main_activity_image_settings).setOnClickListener(this);
        
      //# Zobraz tutorialy, ak este neboli zobrazene
  	    TutorialManager.showAdsTutorial(this);
  	    TutorialManager.showWelcomeTutorial(this); 	    
  	    createInterstitial();
	}
	/** event handlery pre jednotlive ovladacie prvky aktivity */
	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.main_activity_image_episody:
				Toast.makeText(this, R.string.loading, Toast.LENGTH_LONG).show();
				Intent i = new Intent(this, EpisodesActivity.class);
				// The list travels as a Serializable extra. Receivers cast it back to
				// ArrayList<Episode>.
				i.putExtra(EpisodesActivity.EPISODES_KEY, episodes);
				startActivity(i);
				break;
			case R.id.main_activity_image_dub:
				Intent dubbIntent = new
					 Intent(this, DubbingPickerActivity.class);
				dubbIntent.putExtra(DubbingPickerActivity.EPISODE_LIST, episodes);
				startActivity(dubbIntent);
				break;
			case R.id.main_activity_image_settings:
				Intent settings = new Intent(this, TimmySettings.class);
				startActivity(settings);
				break;
			
		}
	}
	
	/**
	 * Vráti zoznam epizód načítaných z resource poľa R.array.episodes.
	 * @return zoznam epizód
	 */
	public ArrayList<Episode> getEpisodeData() {
		ArrayList<Episode> episodeChaptersList = new ArrayList<Episode>();
		Resources res = getResources();
		// R.array.episodes holds references to inner arrays. Each inner array has name [0],
		// description [1], audio resource [2], text array resource [3] and prologue [4].
		TypedArray ta = res.obtainTypedArray(R.array.episodes);
		int n = ta.length();
		String[][] array = new String[n][];
		for (int i = 0; i < n; ++i) {
		    int id = ta.getResourceId(i, 0);
		    // Entries without a resource id are skipped, but i still advances. This leaves gaps in
		    // the indices passed to Episode.
		    if (id > 0) {
		        array[i] = res.getStringArray(id);
		        TypedArray inner = res.obtainTypedArray(id);
		    	
		    	String chapterName = array[i][0];	    
		    	String chapterDescription = array[i][1];	    
		    	
		    	//ID nahravky epizody
		    	int source = inner.getResourceId(2, 2);
		    	
		    	//ID pola s textom epizody
		    	int resourceTextID = inner.getResourceId(3, 3);

		    	String textArray[] = res.getStringArray(resourceTextID);
		    	
		    	
		  
		    	String prologue = array[i][4];
		    		
		    	Episode episode = new Episode(i, chapterName, chapterDescription, textArray, textArray, prologue, source);
				episodeChaptersList.add(episode);
		    	
				
		    	// TypedArrays are pooled and must be recycled after use. Each inner array is
		    	// released per iteration.
		    	inner.recycle();
		    }
		}
		ta.recycle();
		
		
	    return episodeChaptersList;
	}
	/** Metoda zisti, ci je zariadenie pripojene k sieti */
	public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = 
              (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
	
	/** OVERRIDE tlačidla Späť. Zobrazí reklamu v čase zatvárania aplikácie; aplikácia sa ukončí po jej zatvorení,
	 * alebo hneď, ak reklama nie je k dispozícii. */
	@Override
	public void onBackPressed() {
		// super is not called. The app closes in onAdClosed after the ad, or directly in
		// showInterstitial when no ad is shown.
		showInterstitial();
		
	}
	
	public void createInterstitial() {
	    // Create the interstitial.
	    interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
	    // Closing is deferred until the user dismisses the ad.
	    interstitialAd.setAdListener(new AdListener() {
	        @Override
	        public void onAdClosed() {
	        	closeApp();
	        }
	    });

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
	    if (interstitialAd.isLoaded() && prefs.getBoolean(ADS_LOADING, true)) {
	        interstitialAd.show();
	    }
		else {
			// With no ad loaded or ads disabled, Back closes immediately.
			closeApp();
		}
	}
	private void closeApp(){
		finish();
	}
	
	
}
