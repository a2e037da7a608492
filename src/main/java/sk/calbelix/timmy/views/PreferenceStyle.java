package sk.calbelix.timmy.views;

import android.content.Context;

/**
 * An interface that supplies some constants for use when styling a
 * preference.
 *
 */

public interface PreferenceStyle {


	/***
	 * Normal style.
	 */
	public static final int STYLE_NORMAL = 10;

	/***
	 * Alarmed style.
	 */
	public static final int STYLE_ALARMED = 20;

	/***
	 * Warning style.
	 */
	public static final int STYLE_WARNING = 30;

	/***
	 * Alarmed summary style.
	 */
	public static final int STYLE_SUMMARY_ALARM = 40;

	/***
	 * Warning summary style.
	 */
	public static final int STYLE_SUMMARY_WARNING = 50;

	/***
	 * Disabled style.
	 */
	public static final int STYLE_DISABLED = 0;

	/***
	 * Sets one of the preference styles.
	 * @param style Style to set for the preference.
	 */
	void setStyle(int style);

	/***
	 * Gets the {@link Context} of the styled object.
	 * @return The context of the styled object.
	 */
	Context getContext();

	/***
	 * Sets the summary string.
	 * @param summary The new summary to be set
	 */
	public void setSummary(CharSequence summary);
}
