/*
 * Shows an HDMI input, read through the legacy Camera API, on a full-size SurfaceView and switches
 * the device's HDMI-in audio routing on and off around it. handleStart only sets hasStart, and the
 * real start happens when the surface is created: a helper thread takes the one token in the
 * static one-slot signalQueue and schedules message 101, and on that message handleOtherMsg opens
 * the camera, turns HDMI-in audio on and starts the preview once the surface exists.
 * surfaceDestroyed stops the preview, withdraws a pending 101 or gives the token back, and turns
 * HDMI-in audio off when the queue is left empty. mute flips the same audio switches directly.
 */
package com.meltevan.playcore.player.dtmb2;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

import java.util.concurrent.LinkedBlockingQueue;

public class AVPlayer extends Player {
    private RelativeLayout layout;
    private SurfaceView surfaceView;
    /**
     * Used for audio and broadcast calls; handleRelease sets it to null, after which mute does
     * nothing.
     */
    private Context context;
    private SurfaceHolder surfaceHolder;
    /**
     * Opened only when message 101 is handled, so preview calls made before that throw and are
     * caught.
     */
    private Camera camera;
    /**
     * handleStart has to run before the surface is created, because setting this later does not
     * begin the camera sequence by itself.
     */
    private boolean hasStart;
    /**
     * Lets handleOtherMsg start the preview at once; if the surface comes later, surfaceCreated
     * starts it with the already opened camera.
     */
    private boolean hasCreate;
    /**
     * Static with capacity 1, so all instances share one token; if instance A holds it, B's helper
     * thread waits in put until A's surfaceDestroyed polls it.
     */
    private static LinkedBlockingQueue<Integer> signalQueue = new LinkedBlockingQueue<Integer>(1);
    /**
     * The helper thread clears this when it finishes, so a non-null value means it may still be
     * waiting in put or about to send 101.
     */
    private Thread thread;

    @Override
    protected void handleInit(Context context, String initData) {
        layout = new RelativeLayout(context);
        this.context = context;
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.i("AVPlayer2", "-----surfaceCreated-----");
                hasCreate = true;
                surfaceHolder = holder;
                if (hasStart) {
                    try {
                        // On the first creation camera is still null, so this throws and is
                        // caught; it only takes effect when a camera was opened earlier.
                        camera.setPreviewDisplay(holder);
                        camera.startPreview();
                    } catch (Exception e) {
                    }
                    thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Waiting in put happens off the surface callback; an interrupt
                                // here lands in the catch and skips sending 101.
                                signalQueue.put(1);
                                getHandler().sendEmptyMessageDelayed(101, 100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            thread = null;
                        }
                    };
                    thread.start();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.i("AVPlayer2", "-----surfaceDestroyed-----");
                if (holder.getSurface() == null) {
                    return;
                }
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                }
                // A live thread may still be waiting for the token or may have just put it: it is
                // interrupted and awaited, and only a message 101 still pending then shows a token.
                Thread waiting = thread;
                if (waiting != null) {
                    waiting.interrupt();
                    try {
                        waiting.join();
                    } catch (InterruptedException e) {
                    }
                }
                if (waiting != null && !getHandler().hasMessages(101)) {
                    thread = null;
                } else {
                    // A pending message 101 is withdrawn so the camera does not open without a
                    // surface.
                    getHandler().removeMessages(101);
                    // Gives the token back off the callback thread; poll returns null instead of
                    // blocking when no token was taken.
                    new Thread() {
                        @Override
                        public void run() {
                            signalQueue.poll();
                            // With one slot the poll empties the queue unless another instance's
                            // waiting put refills it first, in which case audio is left on.
                            if (signalQueue.size() <= 0) {
                                AudioManager mAudioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
                                mAudioManager.setParameters("HDMIin_enable=false");
                                SystemProperties.set("media.audio.hdmiin", "0");
                                SystemProperties.set("media.audio.device_policy", "");
                                Intent intent = new Intent("android.yide.intent.action.hdmiinoff");
                                context.sendBroadcast(intent);
                            }
                        }
                    }.start();

                }
            }
        });
        layout.addView(surfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void handlePrepare() {
        ready();
    }

    @Override
    protected void handleStart() {
        hasStart = true;
    }

    @Override
    protected void handleStop() {

    }

    @Override
    protected long handlePause() {
        return 0;
    }

    @Override
    protected void handleRelease() {
        // Fields are reset only when a camera was opened; otherwise only context is cleared.
        if (camera != null) {
            camera.release();
            camera = null;
            hasStart = false;
            hasCreate = false;
            surfaceView = null;
        }
        context = null;
    }

    @Override
    protected void handleOtherMsg(Message msg) {
        // Any exception while opening or configuring the camera or switching audio is caught and
        // ignored.
        try {
            if (msg.what == 101) {
                // A new camera is opened for each message 101, and the 1920x1080 preview size
                // takes effect only when setParameters runs after the audio switch.
                camera = Camera.open();
                Camera.Parameters parameters=camera.getParameters();
                parameters.setPreviewSize(1920,1080);
                AudioManager mAudioManager = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
                mAudioManager.setParameters("HDMIin_enable=true");
                SystemProperties.set("media.audio.device_policy","hdmi,speaker,usb,bluetooth");
                Intent intent = new Intent("android.yide.intent.action.hdmiinon");
                context.sendBroadcast(intent);
                camera.setParameters(parameters);
                // Without a surface yet, surfaceCreated starts the preview later, since hasStart
                // is already true whenever 101 was sent.
                if (hasCreate) {
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void mute(boolean b) {
        // After handleRelease clears context this is a no-op.
        if(context == null){
            return;
        }
        AudioManager mAudioManager = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
        // true turns HDMI-in audio off and broadcasts the off action; false reverses it; neither
        // touches the camera or the token.
        if(b){

            mAudioManager.setParameters("HDMIin_enable=false");
            SystemProperties.set("media.audio.hdmiin","0");
            SystemProperties.set("media.audio.device_policy","");
            Intent intent = new Intent("android.yide.intent.action.hdmiinoff");
            context.sendBroadcast(intent);
        }
        else{
            mAudioManager.setParameters("HDMIin_enable=true");
            SystemProperties.set("media.audio.device_policy","hdmi,speaker,usb,bluetooth");
            Intent intent = new Intent("android.yide.intent.action.hdmiinon");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void setLP(int lp) {

    }

    @Override
    public void setArguments(Arguments arguments) {

    }

    @Override
    public void setFrame(int frame) {

    }

    @Override
    public int getFrame() {
        return 0;
    }

    @Override
    public void setLocation(String tplName, String key, int width, int height, int x, int y) {
        super.setLocation(tplName, key, width, height, x, y);
    }

    @Override
    public View getView() {
        return layout;
    }
}
