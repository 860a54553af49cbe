package com.c.camera;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import java.io.IOException;

public class AndroidCamera implements CameraApi {
    private Camera camera;

    private AndroidCamera(Camera camera, int camId) {
        this.camera = camera;
    }

    public static final CameraApi open(int cameraId) {
        return new AndroidCamera(Camera.open(cameraId), cameraId);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public PreviewCallbackSetter startPreview(SurfaceTexture surfaceTexture) throws IOException {
        if (surfaceTexture == null)
            throw new NullPointerException("You cannot start preview without a preview texture");
        if (Build.VERSION.SDK_INT <= 9) {
            throw  new IllegalStateException("Your Android version does not support this method.");
        }
        camera.setPreviewTexture(surfaceTexture);
        camera.startPreview();

        return new PreviewCallbackAdapter(this);
    }

    @Override
    public void release() {
        camera.release();
    }

    @Override
    public void autoFocus(Camera.AutoFocusCallback autoFocusCallback) {
        camera.autoFocus(autoFocusCallback);
    }

    @Override
    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    @Override
    public void stopPreview() {
        camera.stopPreview();
    }
}
