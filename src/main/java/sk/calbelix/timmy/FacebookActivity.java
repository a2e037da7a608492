/*
 * Hands a link to the Facebook app as a plain-text share and reports the outcome to the post's
 * listener. share() stores the post in a static field and then starts this activity. onCreate
 * sends an ACTION_SEND intent limited to the Facebook package and waits for its result.
 * onActivityResult maps RESULT_OK to onSuccess and any other result to onCancel, then closes the
 * screen.
 */
package sk.calbelix.timmy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/** Aktivita, ktorá odovzdá odkaz aplikácii Facebook na zdieľanie na stene a výsledok oznámi listeneru príspevku */
public class FacebookActivity extends Activity {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final int POST_TO_WALL = 1;
	/**
	 * Static so that onCreate can read what share() stored, which means share() must run before
	 * this activity is created.
	 */
	private static FacebookPostData postData;

	/** Spustí zdieľanie daného príspevku */
	public static void share(Activity activity, FacebookPostData data) {
		postData = data;
		activity.startActivity(new Intent(activity, FacebookActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent post = new Intent(Intent.ACTION_SEND);
		post.setType("text/plain");
		post.putExtra(Intent.EXTRA_TEXT, postData.getLink());
		// Setting the package keeps the system chooser from appearing, so only the Facebook app
		// can take the share.
		post.setPackage(FACEBOOK_PACKAGE);
		try {
			startActivityForResult(post, POST_TO_WALL);
		} catch (ActivityNotFoundException e) {
			// Thrown when no activity in that package handles the intent, for example when
			// Facebook is not installed; the listener gets onError and the screen closes at once.
			postData.getOnPostToWallListener().onError();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == POST_TO_WALL) {
			if (resultCode == RESULT_OK) {
				postData.getOnPostToWallListener().onSuccess();
			} else {
				postData.getOnPostToWallListener().onCancel();
			}
			finish();
		}
	}
}
