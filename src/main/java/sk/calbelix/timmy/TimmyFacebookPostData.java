/*
 * Sets up a Facebook post that links to this app's store page. After a successful post, it unlocks
 * the episode at index 2 in default shared preferences. An error or a cancelled post changes
 * nothing.
 */
package sk.calbelix.timmy;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/* Nastavenie príspevku na Facebook; po úspešnom zdieľaní sprístupní epizódu 2 */
public class TimmyFacebookPostData extends FacebookPostData {

	public TimmyFacebookPostData(final Activity activity) {
		setLink("https://play.google.com/store/apps/details?id="+activity.getPackageName());
		setOnPostToWallListener(new OnPostToWallListener() {
			
			@Override
			public void onSuccess() {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor edit = prefs.edit();
				// This uses the same key scheme that DubbingPickerActivity checks, so that episode
				// is listed once episodes 0 and 1 are unlocked.
				edit.putBoolean(TimmyActivity.AVAILABLE+"2", true);
				edit.commit();
				
			}
			
			@Override
			public void onError() {
				
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}

}
