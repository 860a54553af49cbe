/*
 * Lazily created singleton extending SourceControl that maps the backlight getter and setter
 * straight onto HitvJni natives. The public *Native methods and the overrides return the same
 * native int, so either entry point gives the same result.
 */
package com.selnelor.android.tvapi.impl;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.HitvJni;
import com.selnelor.android.tvapi.SourceControl;

public class PictureImpl extends SourceControl {
    private static PictureImpl instance;

    public int getBacklightNative() {
        return HitvJni.getBacklightNative();
    }

    public int setBacklightNative(int backlight) {
        return HitvJni.setBacklightNative(backlight);
    }

    private PictureImpl() {
        HitvManager.getInstance().getNativeContext();
    }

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
    public int getBacklight() {
        return getBacklightNative();
    }

    @Override
    public int setBacklight(int light) {
        // The light value reaches the native layer unchanged; no range is checked here.
        return setBacklightNative(light);
    }
}
