package com.meltevan.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one key/value store shared by the monitor and the play engine (niis_ip, niis_ID, log_server2,
 * ...). MeltevanProviderPreference reads and writes the same store.
 */
public class PreferenceStore {

    public static final String NAME = "meltevan_preference";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or null when the key was never set. */
    public static String getValue(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void setValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
