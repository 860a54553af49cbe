/*
 * Caches HitvManager's audio controller once, in a static initializer that runs when the class is
 * first used. enableWatchdog is forwarded to that controller and its int result is returned.
 */
package com.tv;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.AudioControl;

public class TvSwitchHelper {

    private static AudioControl tvApi;

    static {
        HitvManager instance = HitvManager.getInstance();
        tvApi = instance.getAudio();
    }

    public static int enableWatchdog(boolean flag) {
        return tvApi.enableWatchdog(flag);
    }
}
