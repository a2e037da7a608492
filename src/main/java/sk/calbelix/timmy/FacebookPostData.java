/*
 * Holds the link to share and the listener that learns how sharing ended; both start as null and
 * are set before FacebookActivity.share reads them.
 */
package sk.calbelix.timmy;

/** Príspevok na Facebook: odkaz a listener, ktorý sa dozvie výsledok zdieľania */
public class FacebookPostData {

	private String link;
	private OnPostToWallListener onPostToWallListener;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public OnPostToWallListener getOnPostToWallListener() {
		return onPostToWallListener;
	}

	public void setOnPostToWallListener(OnPostToWallListener onPostToWallListener) {
		this.onPostToWallListener = onPostToWallListener;
	}

	/**
	 * FacebookActivity calls onSuccess on RESULT_OK, onCancel on any other result, and onError
	 * when the Facebook app can't be started.
	 */
	public interface OnPostToWallListener {
		public void onSuccess();

		public void onError();

		public void onCancel();
	}
}
