package sk.calbelix.timmy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

/** TutorialManager je pomocná trieda, ktorá definuje staticke premenne s tutorialmi a definuje ich zobrazenie */

public class TutorialManager {
	
	/**
	 * These tags are keys in the default SharedPreferences, shared with the "ads", "language" and
	 * availableEpisode keys, so they must not collide. Value 0 means not shown; 1 means shown.
	 */
	public static final String TUTORIAL_WELCOME = "welcome";
	public static final String TUTORIAL_DUBBING_TUTORIAL = "dubbing";
	public static final String TUTORIAL_PLAYER_INFO = "playerInfo";
	public static final String TUTORIAL_DUBBING_IDE = "dubbingIde";
	public static final String TUTORIAL_EPISODE_INFO = "episodeInfo";
	public static final String TUTORIAL_ADS_INFO = "adsInfo";
	
	/** Tutorial Utility Class */
    private TutorialManager() {
    	//nothing is initialized
    }
    
    /* Ulozi integer value daneho tutorialu */
    public static int writeIntToSharedPreferences(Context context, String pStr, int pValue){
    	SharedPreferences pPref = PreferenceManager.getDefaultSharedPreferences(context); 
    	// commit writes synchronously. The same value is returned to the caller.
    	pPref.edit().putInt(pStr, pValue).commit(); 
    	return pValue; 
    } 
    
    /** Nacitaj integer z SharedPreferences daneho tutorialu */
    public static int getIntFromSharedPreferences(Context context, String pStr){
    	SharedPreferences pPref = PreferenceManager.getDefaultSharedPreferences(context); 
    	// A missing key reads as 0, so a tutorial never stored counts as not yet shown.
    	return pPref.getInt(pStr, 0); 

    }
    
    private static void setTutorialAlreadyShown(Context context, String tag)
    {writeIntToSharedPreferences(context, tag, 1);}
    
    /** Zobraz tutorial TEXT formatu. Zobrazí textový tutoriál v dialógu, ak ešte nebol zobrazený */
    public static boolean showTutorial(Context context, String tag, String title, String message)
    {
        boolean result = false;
        try 
        {
            // skontroluj, ci bol tutorial uz zobrazeny
            if (TutorialManager.getIntFromSharedPreferences(context, tag) == 0)
            {
                // The tutorial is marked shown before the dialog is built. If building or showing
                // fails, it still counts as shown and is not retried.
                TutorialManager.setTutorialAlreadyShown(context, tag);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNeutralButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                        // do nothing.
                                }
                            });
                // show does not block. Callers that show several tutorials in a row stack the
                // dialogs, so the last one called ends up on top.
                builder.show();
                result = true;
            }
        }
        catch(Exception ex) {
            // Exceptions are logged and the method returns false, but the shown marker written
            // above stays.
            Log.e("TutorialManager", "Message: "+ex.getMessage());
        }
        return result;
    }
    
    /** Zobraz tutorial LAYOUT formatu. Zobrazí tutoriál z daného rozloženia v dialógu, ak ešte nebol zobrazený */
    public static boolean showTutorial(Context context, String tag, String title, int layoutID)
    {
        boolean result = false;
        try 
        {
            // skontroluj, ci bol tutorial uz zobrazeny
            if (TutorialManager.getIntFromSharedPreferences(context, tag) == 0)
            {
                // The tutorial is marked before inflating, so a failing layout is not retried on
                // later calls.
                TutorialManager.setTutorialAlreadyShown(context, tag);

                LayoutInflater inflater = LayoutInflater.from(context);
                // There is no parent here. The dialog supplies the container when the view is set.
                View v = inflater.inflate(layoutID, null, false);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setView(v);
                builder.setNeutralButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                        // do nothing.
                                }
                            });
                builder.show();
                result = true;
            }
        }
        catch(Exception ex) {
            Log.e("TutorialManager", "Message: "+ex.getMessage());
        }
        return result;
    }
    
    //Odstráň potvrdenie v zobrazovani tutorialov
    /** Vymaže historiu zobrazenia doteraz zobrazených tutoriálov */
    public static void resetTutorials(Context context)
    {
        // All six tags are reset to 0, so each tutorial shows again on its next trigger.
        TutorialManager.writeIntToSharedPreferences(context, TutorialManager.TUTORIAL_WELCOME, 0);
        TutorialManager.writeIntToSharedPreferences(context, TutorialManager.TUTORIAL_DUBBING_TUTORIAL, 0);
        
        TutorialManager.writeIntToSharedPreferences(context, TutorialManager.TUTORIAL_DUBBING_IDE, 0);
        TutorialManager.writeIntToSharedPreferences(context, TutorialManager.TUTORIAL_EPISODE_INFO, 0);
        TutorialManager.writeIntToSharedPreferences(context, TutorialManager.TUTORIAL_ADS_INFO, 0);   
        TutorialManager.writeIntToSharedPreferences(context, TutorialManager.TUTORIAL_PLAYER_INFO, 0);        
    }
    
    /* Úvodný tutorial Vitajte */
    public static boolean showWelcomeTutorial(Context context)
    {return TutorialManager.showTutorial(context, TutorialManager.TUTORIAL_WELCOME, context.getString(R.string.thanks_for_downloading_title), context.getString(R.string.thanks_for_downloading_message));}
    
    /* Tutorial vypisu epizod v aktivite DubbingPickerActivity */
    public static boolean showDubbingTutorial(Context context)
    {return TutorialManager.showTutorial(context, TutorialManager.TUTORIAL_DUBBING_TUTORIAL, context.getString(R.string.dubbing_tutorial_title), context.getString(R.string.dubbing_tutorial_message));}
    
    /* Tutorial pre zobrazenie Dubbing Ide v DubbingActivity */
    public static boolean showDubbingIdeTutorial(Context context)
    {return TutorialManager.showTutorial(context, TutorialManager.TUTORIAL_DUBBING_IDE, context.getString(R.string.dubbing_ide_title), R.layout.dubbing_ide_tutorial);}
    
    /* Tutorial pre zobrazenie povahy priamej epizody v EpisodesActivity */
    public static boolean showEpisodeTutorial(Context context)
    {return TutorialManager.showTutorial(context, TutorialManager.TUTORIAL_EPISODE_INFO, context.getString(R.string.episode_info_title), context.getString(R.string.episode_info_message));}
    
    /* Tutorial pre zobrazenie informacie o reklamach v TimmyActivity */
    public static boolean showAdsTutorial(Context context)
    {return TutorialManager.showTutorial(context, TutorialManager.TUTORIAL_ADS_INFO, context.getString(R.string.ads_info_title), context.getString(R.string.ads_info_message));}    
    
    /* Tutorial pre zobrazenie informacii o pouziti prehravaca v EpisodesActivity */
    public static boolean showPlayerTutorial(Context context)
    {return TutorialManager.showTutorial(context, TutorialManager.TUTORIAL_PLAYER_INFO, context.getString(R.string.player_info_title), R.layout.audio_player_tutorial);}    
    
}
