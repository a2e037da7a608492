// Stand-in for the Google Mobile Ads SDK's AdListener, used because the ad SDK
// is not served by the package registries here.
package com.google.android.gms.ads;

/** Receives ad events; override the ones of interest. */
public abstract class AdListener {

	/** Called when the user has closed a shown ad. */
	public void onAdClosed() {
	}
}
