/*
 * Lazily created singleton extending TvChannel whose only override, setResumeTimer, passes its
 * argument to the HitvJni resume-timer native and returns the native int result.
 */
package com.selnelor.android.tvapi.impl;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.HitvJni;
import com.selnelor.android.tvapi.TvChannel;

public class SystemSettingImpl extends TvChannel {
    private static SystemSettingImpl instance;

    public int setResumeTimerNative(int timer) {
        return HitvJni.setResumeTimerNative(timer);
    }

    private SystemSettingImpl() {
        HitvManager.getInstance().getNativeContext();
    }

    public static SystemSettingImpl getInstance() {
        if (instance == null) {
            synchronized (SystemSettingImpl.class) {
                if (instance == null) {
                    instance = new SystemSettingImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public int setResumeTimer(int orgsrc) {
        // The argument named orgsrc is passed on as the timer value, with no range check.
        return setResumeTimerNative(orgsrc);
    }
}
