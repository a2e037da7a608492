// Stand-in for the Google Mobile Ads SDK's InterstitialAd, used because the ad SDK
// is not served by the package registries here. It shows a plain dialog as the ad.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** A full-screen ad: loadAd() makes it loaded, show() displays it once. */
public class InterstitialAd {

	private final Context context;
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Marks the ad loaded; the request carries nothing here. */
	public void loadAd(AdRequest adRequest) {
		// It is loaded at once and the unit ID is unused, while the SDK loads asynchronously and
		// reports onAdLoaded.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Shows the ad in a dialog if loaded and consumes the load; closing the
	 * dialog calls the listener's onAdClosed(). Does nothing when not loaded. */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;

		TextView text = new TextView(context);
		text.setText("Advertisement");
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		text.setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				context.getResources().getDisplayMetrics());
		text.setPadding(padding, padding, padding, padding);

		Dialog dialog = new Dialog(context);
		dialog.setContentView(text);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (adListener != null) {
					adListener.onAdClosed();
				}
			}
		});
		dialog.show();
	}
}
