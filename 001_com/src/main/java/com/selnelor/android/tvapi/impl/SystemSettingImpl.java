package com.selnelor.android.tvapi.impl;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.c_2;

public class SystemSettingImpl extends c_2 {
    private static SystemSettingImpl instance;

    public native int setResumeTimerNative(int timer);

    private SystemSettingImpl() {
        HitvManager.e().b();
    }

    /**
     * Creates the single instance lazily. The class lock keeps concurrent first calls from
     * constructing two.
     */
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
    public int a(int orgsrc) {
        // orgsrc is passed through unchecked.
        return setResumeTimerNative(orgsrc);
    }
}
