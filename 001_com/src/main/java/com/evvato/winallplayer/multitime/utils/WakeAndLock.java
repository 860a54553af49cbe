/*
 * Turns the screen off by locking the device, and on by briefly taking a wake lock that wakes it.
 */
package com.evvato.winallplayer.multitime.utils;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.PowerManager;

public class WakeAndLock {

    public static void screenOff(Context context) {
        DevicePolicyManager policyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // lockNow needs the app to be an active device administrator.
        policyManager.lockNow();
    }

    public static void screenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WakeAndLock");
        // Acquiring with ACQUIRE_CAUSES_WAKEUP lights the screen; releasing at once leaves the
        // normal screen timeout in charge.
        wakeLock.acquire ();
        wakeLock.release ();
    }


}
