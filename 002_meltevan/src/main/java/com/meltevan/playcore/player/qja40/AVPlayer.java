/*
 * Shows a camera preview as the player's view: handleInit opens the default camera and places a
 * hidden preview inside a full-size RelativeLayout. handleStart sends a permission-restricted
 * broadcast and makes the preview visible, and handleStop sends a second broadcast. handleRelease
 * hides the preview and releases the camera, which is the only step that frees it.
 */
package com.meltevan.playcore.player.qja40;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

@SuppressWarnings("deprecation")
public class AVPlayer extends Player {
    private static final String TAG = "AVPlayer";

    private Context mContext;
    private Camera mCamera;
    private CameraPreView mCameraPreView;
    private RelativeLayout relativeLayout;

    @Override
    public void setLP(int lp) {

    }

    @Override
    public void setArguments(Arguments arguments) {

    }

    @Override
    public View getView() {
        return relativeLayout;
    }

    @Override
    protected void handleInit(Context context, String path) {
        mContext = context;
        // May be null when Camera.open throws, since getCameraInstance swallows the exception, and
        // the preview is still built with that value.
        mCamera = getCameraInstance();
        mCameraPreView = new CameraPreView(context, mCamera);
        setUpView();
    }

    private void setUpView() {
        relativeLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams relativeLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(relativeLayoutParams);
        relativeLayout.addView(mCameraPreView);
        // The preview stays GONE until handleStart.
        mCameraPreView.setVisibility(View.GONE);
    }

    private Camera getCameraInstance() {
        Camera c = null;
        try {
            // Camera.open() picks the first back-facing camera and returns null when the device
            // has none.
            c = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Check if this device has a camera
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    @Override
    protected void handlePrepare() {
        ready();
    }

    @Override
    protected void handleStart() {
        // Only receivers holding the named permission receive this intent.
        mContext.sendBroadcast(new Intent("qingji.open.soundpower"), "com.permission.MyBroadcast");
        mCameraPreView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void handleStop() {
        // Stopping leaves the preview visible and the camera held; both are cleared only in
        // handleRelease.
        mContext.sendBroadcast(new Intent("qingji.close.soundpower"), "com.permission.MyBroadcast");
    }

    @Override
    protected long handlePause() {
        return 0;
    }

    @Override
    protected void handleRelease() {
        if (mCameraPreView != null)
            mCameraPreView.setVisibility(View.GONE);
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-Activity context.
     */
    private void startApplication() {
        Intent intent = new Intent();
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
