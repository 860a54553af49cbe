/*
 * Robolectric shadows that make the board's input hardware appear the way the players expect it:
 * one back-facing camera 0, an NVRAM agent binder for one board, a preview that paints the input
 * picture, and audio parameters that accept an unterminated last pair. PlayExample.board calls
 * setUp after choosing the board, so the camera list and services are in place before PlayCore
 * picks and opens a player.
 */
package com.meltevan.playcore.example;

import android.hardware.Camera;
import android.media.AudioManager;

import com.meltevan.playcore.player.ruianplayer.NvRAMAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowServiceManager;

import device.input.InputSignal;

/**
 * Stand-in for the TV boards' input hardware under Robolectric: the HDMI-in capture is camera 0
 * (back-facing), whose preview shows the input's picture (device.input.InputSignal) at the
 * preview size, and btf8735_tb_l1 runs its NVRAM agent service (NvRAMAgent.Service). Audio
 * takes its parameters as the device does (Robolectric's wants each pair to end with ';').
 */
@Implements(Camera.class)
public class BoardInputs extends ShadowCamera {
    /**
     * The real Camera this shadow belongs to; startPreview reads the preview size the player set
     * on it.
     */
    @RealObject
    private Camera camera;

    /** What a start on that board finds. */
    public static void setUp(String device) {
        // Clearing first means that calling setUp again for another board still leaves exactly one
        // camera, id 0, and not a growing list.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Only this board gets the NvRAMAgent binder service. Other boards find no service by that
        // name, and a null device throws here.
        if (device.equals("btf8735_tb_l1")) {
            ShadowServiceManager.addBinderService("NvRAMAgent", NvRAMAgent.class, new NvRAMAgent.Service());
        }
    }

    @Implementation
    protected void startPreview() {
        // The shadow's own startPreview runs first, so isPreviewing() is already true when the
        // input picture is drawn onto the preview holder.
        super.startPreview();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The label carries the size the player chose. For example, a 1280x720 preview is shown as
        // "HDMI-IN 1280x720".
        InputSignal.show(getPreviewDisplay(), "HDMI-IN " + size.width + "x" + size.height, 0);
    }

    /** The device's AudioManager: "key=value" pairs, the last one with or without ';'. */
    @Implements(AudioManager.class)
    public static class Audio extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
            // "HDMIin_enable=true" becomes "HDMIin_enable=true;". A string that already ends in
            // ';' passes unchanged, so the terminator is never doubled.
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }
}
