package com.miberel.mizwandroid;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings that SensorOverlay reads; it rereads them on each update.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
