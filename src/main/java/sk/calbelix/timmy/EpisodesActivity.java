package sk.calbelix.timmy;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sk.calbelix.timmy.core.Episode;
import sk.calbelix.timmy.fragments.EpisodeListFragment;
import sk.calbelix.timmy.mediaplayer.AudioPlayerService;

/** Aktivita v ktorej sú vypísané jednotlivé epizódy s ich vlastnosťami.
 * V tejto Aktivite je možné načítať jednotlivé nahrané zvukové stopy audio epizód a aj ich opäť prehrávať */
public class EpisodesActivity extends FragmentActivity  {
	
	public static final String EPISODES_KEY = "episodes";
	public static final String SKU_ID_EPISODES = "episodes";
	private ArrayList<Episode> episodes;
	public boolean episodeDetail = false;
	/**
	 * This is static, so it reflects the last instance created or destroyed, not any particular
	 * one.
	 */
	private static boolean running = false;
	IInAppBillingService mService;
	
	/* Pri jej spustení sa vytvorí service pre prehrávanie
	 * a InAppBillingService pre kontrolu zakúpených epizód */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.episodes);
		running = true;
		episodes = (ArrayList<Episode>) getIntent().getSerializableExtra(EPISODES_KEY);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction trans = mgr.beginTransaction();
		
		EpisodeListFragment episodeList = new EpisodeListFragment();
		Bundle b = new Bundle();
		// This is the same string as EPISODES_KEY. The list fragment reads its episodes under this
		// key.
		b.putSerializable("episodes", episodes);
		episodeList.setArguments(b);
		trans.replace(R.id.episodes_content, episodeList);
		trans.commit();
		
		//Ak už nie je pustená, spustí službu AudioPlayerService
		if(!isServiceRunning(this, AudioPlayerService.class)) {
			startService(new Intent(this, AudioPlayerService.class));
		}
		
		//Ak reklamy neboli vypnuté kúpou, načítaj banner
		if(prefs.getBoolean(TimmyActivity.ADS_LOADING, true)) {
			// The banner is requested only while ads are still enabled. A purchase turns them off.
			AdView mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			//ak nie je internet posuň AudioRecordFragment hore
			if(!TimmyActivity.isNetworkAvailable(this)){
				// These params replace the XML ones entirely, so any rules set in the layout for
				// audio_record_fragment are dropped. Only top-left alignment remains.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			            RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					findViewById(R.id.audio_record_fragment).setLayoutParams(params);
			}
			
		} else {
			// Same override as the offline case. With ads off, no banner occupies the space.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		            RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			findViewById(R.id.audio_record_fragment).setLayoutParams(params);
		}
		
		//Pripojí sa k službe In-App Billing
    	Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
    	// setPackage makes the intent explicit. Android 5.0 and later reject bindService with an
    	// implicit service intent.
    	serviceIntent.setPackage("com.android.vending");
    	// Binding is asynchronous. mService stays null until onServiceConnected, and purchase and
    	// queryForPurchased need it set.
    	bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE); 
    	
    /** TUTORIALY */
    TutorialManager.showPlayerTutorial(this);
    TutorialManager.showEpisodeTutorial(this);
	}
	
	/** Funkcia zabezpečujúca spojenie s In-App Billing Serverom */
	ServiceConnection mServiceConn = new ServiceConnection() {
		   @Override
		   public void onServiceDisconnected(ComponentName name) {
		       // After a disconnect, billing calls would hit a null mService until the service
		       // reconnects.
		       mService = null;
		   }

		   @Override
		   public void onServiceConnected(ComponentName name, 
		      IBinder service) {
		       mService = IInAppBillingService.Stub.asInterface(service);
		   }
		};
		
	/** Funkcia zisťujúca či samotná služba prehrávača beží */
	public boolean isServiceRunning(Context context, Class<? extends Service> serviceClass) {
        boolean serviceRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the number of services returned. On newer Android, only
        // this app's own services are listed, which is enough for this check.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        for(ActivityManager.RunningServiceInfo service : runningServices) {
            if(serviceClass.getName().equals(service.service.getClassName())) {
                serviceRunning = true; break;
            }
        }
        return serviceRunning;
    }
	
    /** OVERRIDE tlačidla Späť. Zisťuje, či je v detaile konkrétnej epizódy alebo už v zozname epizód. V závislosti od polohy aktivity vykonaná daná akcia */
	@Override
	public void onBackPressed() {
		// Inside an episode detail, Back rebuilds a fresh list fragment instead of popping a back
		// stack, and stays in the activity.
		if(episodeDetail){
			FragmentManager mgr = getSupportFragmentManager();
			FragmentTransaction trans = mgr.beginTransaction();
			
			Fragment episodeList = new EpisodeListFragment();
			Bundle b = new Bundle();
			b.putSerializable("episodes", episodes);
			episodeList.setArguments(b);
			trans.replace(R.id.episodes_content, episodeList);
			trans.commit();
			episodeDetail = false;
			return;
		}
		// The player service is stopped only when nothing is playing, so playback started here
		// continues after leaving.
		super.onBackPressed();
		AudioPlayerService service = AudioPlayerService.getInstance();			
		// getInstance returns null when the service has not been created. In that case there is
		// nothing to stop.
		if(service!=null)
			if(!service.isPlaying()){
				stopService(new Intent(this, AudioPlayerService.class));
			}
	}
	
	@Override
	protected void onDestroy() {
		  super.onDestroy();
		  // Pripojenie k In-App Billing sa uvoľní, aj keď sa služba ešte nepripojila
		  unbindService(mServiceConn);
		  running = false;
		}
	
	public static boolean isActivityRunning(){
		return running;
	}
	
	/** Funkcia vykonajúca nákup s použitím RequestCode 1001 a aj developerského Payloadu */
	public void purchase(String productId) throws RemoteException, IntentSender.SendIntentException {
		// mService must already be connected. The billing API version is 3 and the item type is a
		// one-time "inapp" product.
		Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
				   productId, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		// Request code 1001 must match the check in onActivityResult. The three zeros are
		// flagsMask, flagsValues and extraFlags.
		startIntentSenderForResult(pendingIntent.getIntentSender(),
								   1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
								   Integer.valueOf(0));
		
	}
	
	/** Spracuje výsledok nákupu (RequestCode 1001) a v prípade RESULT_OK vykoná operácie deklarované vo funkcii setPrefsAfterPurchase() */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == 1001) {           
			   // Zrušený nákup nemusí vrátiť dáta, preto sa čítajú len pri RESULT_OK
			   if (resultCode == RESULT_OK) {
				  String dataString = data.getStringExtra("INAPP_PURCHASE_DATA");
			      try {
			         JSONObject jo = new JSONObject(dataString);
			         String sku = jo.getString("productId");
			         Toast.makeText(this, getResources().getString(R.string.thanks_for_buying, sku), Toast.LENGTH_SHORT).show();
			         // The sku is only shown to the user. Any successful purchase runs the same
			         // unlock.
			         setPrefsAfterPurchase();
			      }
			      catch (JSONException e) {
			    	 Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
				     e.printStackTrace();
			      }
			   }
			}
		}
	/** Kúpa bola úspešná. Vypne reklamy, sprístupní epizódy 2 až 8 a ukončí aktivitu */
	public void setPrefsAfterPurchase() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.putBoolean(TimmyActivity.ADS_LOADING, false);
		// Indices 2 to 8 inclusive, which is seven episodes. Episodes 0 and 1 are already made
		// available by TimmyActivity.
		for(int index = 2; index<9; index++){
			edit.putBoolean(TimmyActivity.AVAILABLE+index, true);
		}
		// commit writes synchronously, so the unlock is stored before the activity finishes.
		edit.commit();
		finish();
	}
	
	/** Získanie zoznamu už zakúpených položiek.
	 * @return vráti zoznam zakúpených SKU, alebo null ak dopyt zlyhal */
	public ArrayList<String> queryForPurchased() throws RemoteException{
		ArrayList<String> sku = null;
		Log.e("service", mService+"");
		// A null continuation token requests the first page of owned items only.
		Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
		int response = ownedItems.getInt("RESPONSE_CODE");
		// A response code of 0 means success. Any other code leaves the result null.
		if (response == 0) {
		   ArrayList<String> ownedSkus =
		      ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		   sku = ownedSkus;
		}
		return sku;
	}

}
