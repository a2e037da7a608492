// Stand-in for the Google Mobile Ads SDK's AdRequest, used because the ad SDK
// is not served by the package registries here.
package com.google.android.gms.ads;

/** An ad request; carries nothing in this stand-in. */
public class AdRequest {

	private AdRequest() {
	}

	/** Builds an {@link AdRequest}. */
	public static class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
