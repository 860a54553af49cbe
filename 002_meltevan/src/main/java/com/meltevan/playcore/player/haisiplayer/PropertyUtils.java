/*
 * Passes the key and the default to SystemProperties.get unchanged.
 */
package com.meltevan.playcore.player.haisiplayer;

import android.os.SystemProperties;

/**
 * Reads a system property, or def when it is unset.
 */
public class PropertyUtils {
    public static String getProperty(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
