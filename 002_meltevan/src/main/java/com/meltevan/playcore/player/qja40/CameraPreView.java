/*
 * Ties a given camera's preview to this SurfaceView's lifecycle. The holder callback registered in
 * the constructor starts the preview when the surface appears and stops it when the surface goes.
 * The camera is never opened or released here, so that stays with whoever passed it in.
 */
package com.meltevan.playcore.player.qja40;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview on this view's surface while the surface exists. The camera may be
 * null when it could not be opened; the view then stays empty.
 */
@SuppressWarnings("deprecation")
public class CameraPreView extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;

    public CameraPreView(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            // The display must be set before startPreview; if setting it throws, the preview is
            // not started and the error is only logged.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("CameraPreView", "preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Stopping here lets a later surfaceCreated attach a new surface and start again.
            camera.stopPreview();
        }
    }
}
