package com.c.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

public interface CameraApi {
    PreviewCallbackSetter startPreview(SurfaceTexture surfaceTexture) throws IOException;
    void release();
    void autoFocus(Camera.AutoFocusCallback autoFocusCallback);
    Camera.Parameters getParameters();
    Camera getCamera();
    void stopPreview();
    public interface PreviewCallbackSetter {
        void setPreviewCallback(PreviewCallbackConfig callback);
    }
    public static final class PreviewCallbackConfig {
        private FrameCallback callback;

        private PreviewCallbackConfig() {}
        public static PreviewCallbackConfig create() {
            return new PreviewCallbackConfig();
        }

        public PreviewCallbackConfig setCallback(FrameCallback callback) {
            this.callback = callback;

            return this;
        }

        public FrameCallback getCallback() {
            return callback;
        }
    }
    public static interface FrameCallback {
        void onFrame(byte[] bytes, PreviewCallbackSetter previewCallback);
    }
}
