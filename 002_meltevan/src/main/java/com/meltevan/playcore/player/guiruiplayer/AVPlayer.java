/*
 * Shows video input from a TVDecoder on a SurfaceView wrapped in a RelativeLayout, driven as a
 * Player. Decoding starts only once handleStart has run and the surface exists. Whichever of
 * handleStart or surfaceCreated happens second runs the connect, set-display, start and colour
 * sequence, coordinated by the hasStart and hasCreated flags. handleStart also switches the audio
 * mode to MODE_IN_CALL and re-applies it every 15 minutes. Pause and release stop the decoder and
 * restore MODE_NORMAL. Pause shrinks the view to 0x0 rather than removing it.
 */
package com.meltevan.playcore.player.guiruiplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

import softwinner.tv.TVDecoder;

public class AVPlayer extends Player {
    private TVDecoder tv;
    private AudioManager audioManager;
    /**
     * Holds the audio mode last read from AudioManager.
     */
    private int mCurrentMode;
    private SurfaceView surfaceView;
    private RelativeLayout layout;
    /**
     * Set in surfaceCreated; handleStart reads it only after hasCreated shows it is assigned.
     */
    private SurfaceHolder mHolder = null;
    private boolean hasStart;
    private boolean hasCreated;
    @Override
    protected void handleInit(Context context, String filePath) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        tv = new TVDecoder();
        layout = new RelativeLayout(context);
        surfaceView = new SurfaceView(context);
        layout.addView(surfaceView);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.i("AVPlayer", "------surfaceCreated-----");
                hasCreated = true;
                mHolder = holder;
                // Start came first, so decoding begins now that a surface is available; this
                // matches the sequence in handleStart.
                if(hasStart) {
                    tv.connect(0, 0, 1, 0);
                    surfaceView.invalidate();
                    surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                    Surface surface = holder.getSurface();
                    tv.setPreviewDisplay(surface);
                    tv.startDecoder();
                    tv.setColor(50, 50, 50, 50);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.i("AVPlayer", "------surfaceChanged-----");

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.i("AVPlayer", "------surfaceDestroyed-----");

            }
        });
    }

    @Override
    protected void handlePrepare() {
        // There is nothing to load, so the player reports ready immediately.
        ready();
    }

    @Override
    protected void handleStart() {
        setTvinSoundMode();
        hasStart = true;
        // Restores full size after handlePause shrank the view to 0x0.
        surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // If the surface does not exist yet, surfaceCreated runs this sequence later because
        // hasStart is now true.
        if(hasCreated){
            tv.connect(0, 0, 1, 0);
            surfaceView.invalidate();
            surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            Surface surface = mHolder.getSurface();
            tv.setPreviewDisplay(surface);
            tv.startDecoder();
            tv.setColor(50, 50, 50, 50);
        }
    }

    @Override
    protected void handleStop() {

    }

    @Override
    protected long handlePause() {
        // Collapses the view instead of hiding it; handleStart expands it again.
        surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
        if(tv != null) {
            stopAudioMode();
            // Disconnects first and then stops the decoder, the reverse of the start order.
            tv.disconnect();
            tv.stopDecoder();
        }
        return 0;
    }

    @Override
    protected void handleRelease() {
        if(tv != null) {
            tv.disconnect();
            tv.stopDecoder();
        }
        // Removing every handler callback also cancels the repeating setTvinSoundMode task.
        getHandler().removeCallbacksAndMessages(null);
        stopAudioMode();
        // With both flags cleared, a later handleStart will not decode until surfaceCreated runs
        // again.
        hasStart = false;
        hasCreated = false;
    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }

    @Override
    public void setLP(int lp) {

    }

    @Override
    public void setArguments(Arguments arguments) {

    }

    @Override
    public View getView() {
        return layout;
    }

    public void setTvinSoundMode(){
        mCurrentMode = audioManager.getMode();
        Log.d("FZY", "===============================TVIN mode !!!!!" + mCurrentMode);
        // Only changes the mode when it differs, so a repeat run leaves an already in-call mode
        // untouched.
        if (mCurrentMode != AudioManager.MODE_IN_CALL)
        {
            Log.d("FZY", "===============================TVIN set autio mode 2");
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        // Re-runs itself after 15*60*1000 = 900,000 ms, so the in-call mode is re-applied every 15
        // minutes until the handler's callbacks are removed.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setTvinSoundMode();
            }
        },15*60*1000);
    }

    private void stopAudioMode(){
        mCurrentMode = audioManager.getMode();
        Log.d("FZY", "===============================TVIN--------mode !!!!!" + mCurrentMode);
        // Restores normal mode only when another mode is active.
        if (mCurrentMode != AudioManager.MODE_NORMAL)
        {
            Log.d("FZY", "===============================TVIN set autio mode 0");
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }
}
