/*
 * Preference whose row is inflated from the managed_preference layout, with its image set from the
 * drawable resource that the XML constructors read out of the android:drawable attribute. The
 * attribute is read during construction, so it is already in place when the framework later calls
 * onCreateView.
 */
package sk.calbelix.timmy.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import sk.calbelix.timmy.R;

/**
 * A preference whose view shows the drawable given by the
 * android:drawable attribute in its XML declaration.
 */

public class ManagedPreference extends Preference {

	private int drawableRes;
	private static final String ANDROIDNS="http://schemas.android.com/apk/res/android";

	@SuppressLint("NewApi")
	public ManagedPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setValuesFromXML(attrs);
	}

	public ManagedPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setValuesFromXML(attrs);
	}

	public ManagedPreference(Context context) {
		super(context);
	}

	private void setValuesFromXML(AttributeSet attrs) {
		// Stays 0 when the attribute is absent or is not a resource reference; the Context-only
		// constructor never calls this, so it also stays 0 there.
		drawableRes = attrs.getAttributeResourceValue(ANDROIDNS, "drawable", 0);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View layout = null;
		try {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.managed_preference, parent, false);
			ImageView image = (ImageView)layout.findViewById(R.id.preference_image);
			image.setImageResource(drawableRes);
		} catch(Exception e) {
			Log.e("Managed preference", "Error creating seek bar preference", e);
		}
		// This is null if inflation threw, but it is the inflated layout if only the image lookup
		// or assignment failed.
		return layout;
	}

}
