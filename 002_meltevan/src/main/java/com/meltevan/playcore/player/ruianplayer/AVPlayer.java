/*
 * Shows the back camera's preview on a SurfaceView and calls hdmi_hpd around it. The surface
 * callback stores the holder, and handleStart posts cameraRunable one second later; the runnable
 * opens or reconnects the back camera, sets the preview size from a byte read from NvRAMAgent,
 * attaches the holder, starts the preview and calls hdmi_hpd.set_channel_hdmi(). handleStop and
 * handlePause cancel a pending runnable, stop and release the camera and call
 * hdmi_hpd.set_channel_sys(). mSurfaceholder and mCamera are shared between the callback, the
 * runnable and these handlers.
 */
package com.meltevan.playcore.player.ruianplayer;

import android.content.Context;
import android.hardware.Camera;
import android.os.IBinder;
import android.os.Message;
import android.os.ServiceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.byter.hardware.hdmi_hpd.hdmi_hpd;
import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

import java.io.IOException;

public class AVPlayer extends Player {
    /**
     * The holder is recorded only once the surface exists, which is why the runnable checks
     * mSurfaceholder before touching the camera.
     */
    protected void handleInit(Context context, String path) {
        this.mSurfaceView = new SurfaceView(context);
        this.mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (holder.getSurface() != null) {
                    try {
                        // With no camera open, this throws a NullPointerException, which the catch
                        // below absorbs along with any camera error.
                        AVPlayer.this.mCamera.stopPreview();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
            }

            public void surfaceCreated(SurfaceHolder holder) {
                AVPlayer.this.mSurfaceholder = holder;
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                AVPlayer.this.mSurfaceholder = holder;
            }
        });
        this.mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    protected void handlePrepare() {
        ready();
    }

    protected void handleStart() {
        // If the surface still has no holder after this one-second delay, the runnable does
        // nothing and is not posted again.
        getHandler().postDelayed(this.cameraRunable, 1000);
    }

    protected void handleStop() {
        // A preview still waiting for its second is dropped; the next start posts it again.
        getHandler().removeCallbacks(this.cameraRunable);
        if (this.mCamera != null) {
            this.mCamera.stopPreview();
            this.mCamera.release();
            // a released camera cannot be reconnected, so the next start opens a new one
            this.mCamera = null;
        }
        hdmi_hpd.set_channel_sys();
    }

    /**
     * Does the same teardown as handleStop and reports a position of 0.
     */
    protected long handlePause() {
        getHandler().removeCallbacks(this.cameraRunable);
        if (this.mCamera != null) {
            this.mCamera.stopPreview();
            this.mCamera.release();
            this.mCamera = null;
        }
        hdmi_hpd.set_channel_sys();
        return 0;
    }

    /**
     * Only calls hdmi_hpd here; the camera is released in handleStop or handlePause.
     */
    protected void handleRelease() {
        hdmi_hpd.set_channel_sys();
    }

    protected void handleOtherMsg(Message msg) {
    }

    public void setLP(int lp) {
    }

    public void setArguments(Arguments arguments) {
    }

    public View getView() {
        return this.mSurfaceView;
    }

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceholder;
    private Camera mCamera;
    private Runnable cameraRunable = new Runnable() {
        public void run() {
            // findBackCamera returning -1 means no back-facing camera, so no camera is opened.
            if (AVPlayer.this.mSurfaceholder != null && AVPlayer.this.findBackCamera() != -1) {
                if (AVPlayer.this.mCamera != null) {
                    try {
                        // Reached only when an earlier run opened the camera and no stop or pause
                        // has released it since; an IOException is logged and the preview setup
                        // still continues.
                        AVPlayer.this.mCamera.reconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Camera.open failures are RuntimeExceptions: a busy camera shows no preview.
                    try {
                        AVPlayer.this.mCamera = Camera.open(AVPlayer.this.findBackCamera());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                try {
                    // The size is set before the display is attached and the preview started,
                    // because Camera only accepts a new preview size while no preview is running.
                    AVPlayer.this.setPreviewSize();
                    AVPlayer.this.mCamera.setPreviewDisplay(AVPlayer.this.mSurfaceholder);
                    AVPlayer.this.mCamera.startPreview();
                    hdmi_hpd.set_channel_hdmi();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Returns the lowest index whose camera faces back, e.g. with a front camera at 0 and a back
     * camera at 1 the result is 1.
     */
    private int findBackCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return camIdx;
            }
        }
        return -1;
    }

    /**
     * Returns byte 107 of NvRAM file 59, sign-extended to an int, or -1 when it cannot be read.
     */
    public int gethdmiinresolution() {
        byte[] buff = null;
        IBinder binder = ServiceManager.getService("NvRAMAgent");
        NvRAMAgent agent = NvRAMAgent.Stub.asInterface(binder);
        try {
            buff = agent.readFile(59);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buff == null ? -1 : buff[107];
    }

    /**
     * Maps the index 0 to 4 onto a fixed size, e.g. 2 gives 1280x720; any other value, including
     * -1 from a failed read, keeps 1920x1080.
     */
    private void setPreviewSize() {
        int index = gethdmiinresolution();
        Camera.Parameters p = this.mCamera.getParameters();
        int w = 1920;
        int h = 1080;
        if (index == 0) {
            w = 800;
            h = 600;
        } else if (index == 1) {
            w = 1024;
            h = 768;
        } else if (index == 2) {
            w = 1280;
            h = 720;
        } else if (index == 3) {
            w = 1280;
            h = 1024;
        } else if (index == 4) {
            w = 1920;
            h = 1080;
        }
        p.setPreviewSize(w, h);
        this.mCamera.setParameters(p);
    }
}
