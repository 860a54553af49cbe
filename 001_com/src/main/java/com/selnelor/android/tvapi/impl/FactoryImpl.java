package com.selnelor.android.tvapi.impl;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.a_2;

import java.util.ArrayList;

public class FactoryImpl extends a_2 {
    private static FactoryImpl instance;

    public native int enableWdtNative(boolean enable);

    private FactoryImpl() {
        new ArrayList<Object>();
        HitvManager.e().b();
    }

    /**
     * Creates the single instance lazily. The class lock stops two threads that race on first use
     * from both constructing it.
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
    public int a(String nParams) {
        // Passes nParams with the fixed value 61491 to HitvManager.e().a and returns its result
        // unchanged.
        return HitvManager.e().a(61491, nParams);
    }

    @Override
    public int a(boolean is_start_wdt) {
        // The native result is returned as is, with no mapping of codes.
        return enableWdtNative(is_start_wdt);
    }
}
