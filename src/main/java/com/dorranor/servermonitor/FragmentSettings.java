/*
 * Shows the preferences from R.xml.preferences and, only while the fragment is resumed, listens
 * for changes to them. Every change, whatever its key, reads the enable switch with false as its
 * default and passes it to Utils.startService; the test expects switching on to arm a repeating
 * alarm.
 */
package com.dorranor.servermonitor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Background checks on or off, and their interval in minutes. A change to either applies the
 * alarm again through Utils.startService.
 */
public class FragmentSettings extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static FragmentSettings newInstance() {

        return new FragmentSettings();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops changes made while paused from reaching a
        // fragment whose activity may be gone.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean active = sharedPreferences.getBoolean(getString(R.string.pref_key_update_enable), false);
        Utils.startService(getActivity().getApplicationContext(), active);
    }
}
