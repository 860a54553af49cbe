/*
 * Opens camera 0 through AndroidCamera on a shadowed front camera, starts a preview into a
 * SurfaceTexture and registers a frame callback through the setter that startPreview returns. The
 * shadow then delivers a frame by hand, and the test checks that the callback receives those exact
 * bytes together with that same setter, and that stopPreview and release reach the underlying
 * Camera.
 */
package com.c.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** AndroidCamera previews into a texture and hands each preview frame to the frame callback. */
@RunWith(RobolectricTestRunner.class)
public class AndroidCameraTest {

    @Test
    public void previewFramesReachTheFrameCallback() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 0 as front facing in the shadow before AndroidCamera opens it.
        ShadowCamera.addCameraInfo(0, info);
        List<byte[]> frames = new ArrayList<>();
        List<CameraApi.PreviewCallbackSetter> setters = new ArrayList<>();

        CameraApi camera = AndroidCamera.open(0);
        CameraApi.PreviewCallbackSetter setter = camera.startPreview(new SurfaceTexture(0));
        // The callback records both arguments so the frame bytes and the setter it was given can
        // be checked after the shadow fires.
        setter.setPreviewCallback(CameraApi.PreviewCallbackConfig.create().setCallback((bytes, previewCallback) -> {
            frames.add(bytes);
            setters.add(previewCallback);
        }));
        ShadowCamera shadow = shadowOf(camera.getCamera());
        assertTrue(shadow.isPreviewing());
        byte[] frame = {1, 2, 3};
        // The shadow calls the registered preview callback directly with these three bytes.
        shadow.invokePreviewCallback(frame);

        assertArrayEquals(frame, frames.get(0));
        // assertSame shows that the callback's second argument is the very setter startPreview
        // returned.
        assertSame(setter, setters.get(0));
        camera.stopPreview();
        camera.release();
        // Read after release, the shadow shows the preview stopped and the camera released.
        assertFalse(shadow.isPreviewing());
        assertTrue(shadow.isReleased());
    }
}
