// Stand-in for the Google Mobile Ads SDK's AdView banner, used because the ad SDK
// is not served by the package registries here. It shows a plain text banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** A banner ad view; empty until loadAd() is called, then a plain banner. */
public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the banner; the request carries nothing here. */
	public void loadAd(AdRequest adRequest) {
		// This needs no ad size or unit ID, while the SDK throws without them.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		setText("Ad banner");
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		setPadding(padding, padding, padding, padding);
	}
}
