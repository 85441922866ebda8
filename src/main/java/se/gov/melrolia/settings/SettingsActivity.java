package se.gov.melrolia.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import se.gov.melrolia.R;

/**
 * The settings screen; its values are kept in the app's "MelroLia" preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    public static final String KEY_NOTIFICATIONS = "notifications";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before addPreferencesFromResource, or the values are stored in the default
        // preferences file.
        getPreferenceManager().setSharedPreferencesName("MelroLia");
        addPreferencesFromResource(R.xml.preferences);
    }
}
