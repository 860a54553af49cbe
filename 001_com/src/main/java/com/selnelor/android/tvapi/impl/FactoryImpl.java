/*
 * Lazily created singleton extending AudioControl that hands each call on to HitvJni natives or to
 * HitvManager.invoke and returns their int result unchanged. Mute, volume and watchdog map
 * one-to-one onto native calls, while setParameter goes through HitvManager with a fixed code.
 * Callers reach it only through getInstance, since the constructor is private.
 */
package com.selnelor.android.tvapi.impl;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.AudioControl;
import com.selnelor.android.tvapi.HitvJni;

import java.util.ArrayList;

public class FactoryImpl extends AudioControl {
    private static FactoryImpl instance;

    public int enableWdtNative(boolean enable) {
        return HitvJni.enableWdtNative(enable);
    }

    private FactoryImpl() {
        new ArrayList<Object>();
        // Construction touches HitvManager's native context once, before any call is handed on.
        HitvManager.getInstance().getNativeContext();
    }

    /**
     * The instance is checked first without the class lock and then again inside it, so threads
     * racing on the first call construct only one instance.
     */
    public static FactoryImpl getInstance() {
        if (instance == null) {
            synchronized (FactoryImpl.class) {
                if (instance == null) {
                    instance = new FactoryImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public int setParameter(String nParams) {
        // Passes nParams with the fixed value 61491 to HitvManager.invoke and returns its result
        // unchanged.
        return HitvManager.getInstance().invoke(61491, nParams);
    }

    @Override
    public int enableWatchdog(boolean is_start_wdt) {
        // Goes through the public enableWdtNative instead of calling HitvJni directly, so both
        // entry points reach the same native call.
        return enableWdtNative(is_start_wdt);
    }

    @Override
    public int setMute(int source, boolean mute) {
        return HitvJni.setMuteNative(source, mute);
    }

    @Override
    public int setVolume(int source, int volume) {
        return HitvJni.setVolumeNative(source, volume);
    }

    @Override
    public int getVolume(int source) {
        return HitvJni.getVolumeNative(source);
    }
}
