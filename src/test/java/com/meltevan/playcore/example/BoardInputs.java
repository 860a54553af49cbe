package com.meltevan.playcore.example;

import android.hardware.Camera;

import com.meltevan.playcore.player.ruianplayer.NvRAMAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowServiceManager;

import device.input.InputSignal;

/**
 * Stand-in for the TV boards' input hardware under Robolectric: the HDMI-in capture is camera 0
 * (back-facing), whose preview shows the input's picture (device.input.InputSignal) at the
 * preview size, and btf8735_tb_l1 runs its NVRAM agent service (NvRAMAgent.Service).
 */
@Implements(Camera.class)
public class BoardInputs extends ShadowCamera {
    @RealObject
    private Camera camera;

    /** What a start on that board finds. */
    public static void setUp(String device) {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        if (device.equals("btf8735_tb_l1")) {
            ShadowServiceManager.addBinderService("NvRAMAgent", NvRAMAgent.class, new NvRAMAgent.Service());
        }
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        Camera.Size size = camera.getParameters().getPreviewSize();
        InputSignal.show(getPreviewDisplay(), "HDMI-IN " + size.width + "x" + size.height, 0);
    }
}
