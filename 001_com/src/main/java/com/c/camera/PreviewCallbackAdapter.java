package com.c.camera;

import android.hardware.Camera;

public class PreviewCallbackAdapter implements CameraApi.PreviewCallbackSetter {
    private CameraApi camera;

    PreviewCallbackAdapter(CameraApi camera) {
        this.camera = camera;
    }

    @Override
    public void setPreviewCallback(final CameraApi.PreviewCallbackConfig config) {
        if (config == null) {
            camera.getCamera().setPreviewCallback(null);
            return;
        }

        camera.getCamera().setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] bytes, Camera camera) {
                if (config != null)
                    config.getCallback().onFrame(bytes, PreviewCallbackAdapter.this);
            }
        });
    }
}
