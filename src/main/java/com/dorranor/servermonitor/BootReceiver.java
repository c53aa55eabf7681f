/*
 * Runs on any broadcast this receiver gets and reapplies the saved update switch. It schedules the
 * PingService alarm when updates are enabled (default off) and cancels it otherwise, as
 * ActivityHome does at start.
 */
package com.dorranor.servermonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean active = sharedPref.getBoolean(context.getString(R.string.pref_key_update_enable), false);
        Utils.startService(context, active);
    }
}
