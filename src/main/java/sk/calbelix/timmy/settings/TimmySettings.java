/*
 * Shows the preference screen built from the preferences XML resource and hooks one entry,
 * resetTutorials, to TutorialManager so that the tutorials can be shown again.
 */
package sk.calbelix.timmy.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import sk.calbelix.timmy.R;
import sk.calbelix.timmy.TutorialManager;

/** Nastavenia: jazyk, otázka pred ďalšou stranou dabingu, obnovenie tutoriálov a autori */
public class TimmySettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// findPreference returns null when the key is not in the XML, so this key must match the
		// resource.
		findPreference("resetTutorials").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				TutorialManager.resetTutorials(TimmySettings.this);
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

}
