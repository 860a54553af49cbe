/*
 * Forwards reads and writes of keyed string values to PreferenceStore, passing context, key and
 * value through unchanged.
 */
package com.meltevan.preference;

import android.content.Context;

/** The engine's name for the shared store of PreferenceStore. */
public class MeltevanProviderPreference {

    public static String getMeltevanPreference(Context context, String key) {
        return PreferenceStore.getValue(context, key);
    }

    public static void setMeltevanPreference(Context context, String key, String value) {
        PreferenceStore.setValue(context, key, value);
    }
}
