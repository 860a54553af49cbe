package com.selnelor.android.tvapi.impl;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.b_2;

public class PictureImpl extends b_2 {
    private static PictureImpl instance;

    public native int getBacklightNative();

    public native int setBacklightNative(int backlight);

    private PictureImpl() {
        HitvManager.e().b();
    }

    /**
     * Creates the single instance lazily. The class lock stops two first callers from both
     * constructing it.
     */
    public static PictureImpl getInstance() {
        if (instance == null) {
            synchronized (PictureImpl.class) {
                if (instance == null) {
                    instance = new PictureImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public int a() {
        return getBacklightNative();
    }

    @Override
    public int a(int light) {
        // No range check is done here; light reaches setBacklightNative exactly as given.
        return setBacklightNative(light);
    }
}
