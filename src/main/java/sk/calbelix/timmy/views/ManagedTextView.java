/*
 * TextView that applies the typeface held in TimmyActivity's static font field from every
 * constructor.
 */
package sk.calbelix.timmy.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import sk.calbelix.timmy.TimmyActivity;

/**
 * TextView that uses the application's typeface.
 */

public class ManagedTextView extends TextView {

	@SuppressLint("NewApi")
	public ManagedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface();
	}

	public ManagedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface();
	}

	public ManagedTextView(Context context) {
		super(context);
		setTypeface();
	}

	private void setTypeface() {
		// The field is read once here, so later changes to it do not reach views that already
		// exist.
		setTypeface(TimmyActivity.font);
	}



}
