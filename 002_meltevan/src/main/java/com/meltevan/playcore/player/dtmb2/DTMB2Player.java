/*
 * Plays one fixed MP4 file from the root of external storage into a SurfaceView that fills a
 * RelativeLayout container. handleInit builds the container and view, handlePrepare creates and
 * synchronously prepares a MediaPlayer and then reports ready, surfaceCreated attaches the player
 * to the surface, handleStart starts it and handleRelease frees it. setWH works out the largest
 * 16:9 size that fits a given box.
 */
package com.meltevan.playcore.player.dtmb2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

import java.io.File;
import java.io.IOException;

public class DTMB2Player extends Player implements SurfaceHolder.Callback {

    private SurfaceView overlayView;

    private RelativeLayout container;

    private MediaPlayer mMediaPlayer;

    private SurfaceHolder mMediaSurfaceHolder;
    private SurfaceView mCaptureSurfaceView;
    private int mWidth;
    private int mHeight;
    /**
     * Fitted size from setWH; the default 720x405 is already 16:9.
     */
    private int mSuitWidth = 720;
    private int mSuitHeight = 405;

    /**
     * Resolved once at class load from the external storage root plus 2.mp4.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "2.mp4"; //视频文件路径
    private static final int VIDEO_WIDTH = 1280; //视频的宽
    private static final int VIDEO_HEIGHT = 720; //视频的高

    @Override
    protected void handleInit(Context context, String path) {
        this.container = new RelativeLayout(context);

        this.overlayView = new SurfaceView(context);
        addToSuitScreen();
    }

    @Override
    public void setFrame(int frame) {

    }

    @Override
    public int getFrame() {
        return 0;
    }

    @Override
    public void setWH(int width, int height) {
        mWidth = width;
        mHeight = height;
        // Compares the box aspect with 1280/720 ≈ 1.778: 1920x800 gives 2.4, so width 1280*800/720
        // = 1422 and height 800; 800x800 gives width 800 and height 720*800/1280 = 450. A zero
        // height makes the float ratio infinite or NaN, yet the integer math still yields 0
        // without throwing.
        if (((float) mWidth / mHeight) > (VIDEO_WIDTH /(float) VIDEO_HEIGHT)) {
            // Multiplying before dividing keeps integer precision; the product overflows only for
            // heights above about 1,677,721.
            mSuitWidth = VIDEO_WIDTH * height / VIDEO_HEIGHT;
            mSuitHeight = mHeight;
        } else {
            mSuitHeight = VIDEO_HEIGHT * width / VIDEO_WIDTH;
            mSuitWidth = mWidth;
        }

    }

    private void addToSuitScreen() {
        // Adds nothing while overlayView is null.
        if (overlayView != null) {
            container.addView(overlayView,
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

    }

    private void initMediaPlayer() {

        mMediaPlayer = new MediaPlayer();
        // The callback is added only now, so the display is attached only if the surface is
        // created after handlePrepare.
        mMediaSurfaceHolder = overlayView.getHolder();
        mMediaSurfaceHolder.addCallback(this);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
            }

        });
        try {
            mMediaPlayer.setDataSource(PATH);
            // prepare blocks until the file is ready; an IOException, such as a missing file, is
            // printed and ready() in handlePrepare is still called.
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setLocation(String tplName, String key, int width, int height, int x, int y) {
        super.setLocation(tplName, key, width, height, x, y);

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
    }

    @Override
    public void setLP(int lp) {

    }

    @Override
    public void setArguments(Arguments arguments) {

    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // mMediaPlayer is null until handlePrepare, so a surface created before then is not
        // attached.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void handlePrepare() {
        initMediaPlayer();
        ready();
    }

    @Override
    protected void handleStart() {
        // handlePrepare must have run first, since mMediaPlayer is created there.
        mMediaPlayer.start();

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
        // The field is not cleared after release, so nothing may use the player afterwards.
        mMediaPlayer.release();
    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }
}
