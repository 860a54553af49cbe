package com.selnelor.android.screenshot;

import android.util.Log;

public class CustomerScreenshot {

    private static CustomerScreenshot instance = null;

    private void Native_Init() {
        ScreenshotJni.Native_Init();
    }

    private int NativeScreenshot(int rotation, int invert, String path, int type) {
        return ScreenshotJni.NativeScreenshot(rotation, invert, path, type);
    }

    public CustomerScreenshot(){
    	// Native_Init runs on every construction, including direct calls to the public
    	// constructor.
    	Native_Init();
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static CustomerScreenshot getInstance() {
        if (instance == null) {
            instance = new CustomerScreenshot();
        }
        return instance;
    }

    public void screenshot(int rotation, int invert, String path, int type) {
        Log.d(CustomerScreenshot.class.getSimpleName(), "Screenshot  start");
        Log.d(CustomerScreenshot.class.getSimpleName(), "bmp path=" + path);
        NativeScreenshot(rotation, invert, path, type);
    }

    static {
        // Loads when the class initializes, before any native method can be reached.
        // libscreenshot_jni is the HiSilicon device's: ScreenshotJni (stubs/) stands for it.
        Log.i("CustomerScreenshot", "loadLibrary screenshot_jni (stand-in)");
    }
}
