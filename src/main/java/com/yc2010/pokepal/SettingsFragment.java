/*
 * Inflates the preference screen from R.xml.preferences, and PreferenceFragment writes each change
 * straight to the shared preferences, so no saving code is needed here.
 */
package com.yc2010.pokepal;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Scan range and notification sound, kept in the default shared preferences that MapActivity reads.
 */
public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
