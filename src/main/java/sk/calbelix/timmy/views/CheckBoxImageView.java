/*
 * Keeps a checked flag beside an ImageView. The flag neither changes the image nor toggles on
 * click, so callers must flip it and swap the drawable themselves.
 */
package sk.calbelix.timmy.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that holds a checked state; the image is set by its user.
 */

public class CheckBoxImageView extends ImageView {

	/**
	 * Starts unchecked and changes only through setChecked.
	 */
	private boolean checked = false;

	@SuppressLint("NewApi")
	public CheckBoxImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckBoxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckBoxImageView(Context context) {
		super(context);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
