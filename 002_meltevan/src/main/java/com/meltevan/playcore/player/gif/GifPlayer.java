/*
 * Plays a GIF file as a Player by handing all drawing to a GifSurfaceView created in handleInit.
 * Any other handle method assumes handleInit has already run, because gifView is only assigned
 * there. handlePrepare starts decoding, and readiness is reported later: when the decoder calls
 * parseReturn with RETURN_FINISH, the decoder is released and ready() is signalled. Start, pause
 * and stop map onto the view's animation controls and visibility. The volume, mute, LP and
 * argument overrides do nothing.
 */
package com.meltevan.playcore.player.gif;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

public class GifPlayer extends Player implements GifAction {
    private GifSurfaceView gifView;
    private static final String TAG = "GifPlayer";

    @Override
    public void setWH(int width, int height) {

    }

    @Override
    public void setLocation(String tplName, String key, int width, int height, int x, int y) {
        super.setLocation(tplName,key, width, height, x, y);
    }

    @Override
    public void setFrame(int frame) {
        // Frame value 1 puts the surface above the window and keeps a transparent pixel format, so
        // the GIF can overlay other content.
        if(frame == 1){
            gifView.setZOrderOnTop(true);
            gifView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
    }

    @Override
    public int getFrame() {
        return 0;
    }

    @Override
    public void setDisplayMode(int displaymode) {
        gifView.setDisplayMode(displaymode);
    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    public View getView() {
        return gifView;
    }

    @Override
    public void mute(boolean mute) {

    }

    @Override
    public void setLP(int lp) {

    }

    @Override
    public void setArguments(Arguments arguments) {

    }

    @Override
    protected void handleInit(Context context, String filePath) {
        gifView = new GifSurfaceView(context, this);
        // The path only reaches the decoder here; decoding begins in handlePrepare.
        gifView.setGifImage(filePath);
        Log.i(TAG,"---------GifPlayer初始化-------");

    }

    @Override
    protected void handlePrepare() {
        Log.i(TAG,"---------GifPlayer准备-------");
        // Starts decoding; ready() is called from parseReturn once decoding finishes, not here.
        gifView.prepare();
    }

    @Override
    protected void handleStart() {
        gifView.setVisibility(View.VISIBLE);
        gifView.startGifAnimation();
        Log.i(TAG,"---------GifPlayer开始-------");

    }

    @Override
    protected void handleStop() {
        gifView.stopGifAnimation();
        Log.i(TAG,"---------GifPlayer停止-------");

    }

    @Override
    protected long handlePause() {
        gifView.pauseGifAnimation();
        // The view is hidden while paused, and handleStart makes it visible again.
        gifView.setVisibility(View.INVISIBLE);
        Log.i(TAG, "---------GifPlayer暂停-------");

        return 0;
    }

    @Override
    protected void handleRelease() {
        Log.i(TAG, "---------GifPlayer释放-------");
        stop();
        if (gifView != null) {
            gifView.release();
            // Dropping the reference means any later call on gifView needs a fresh handleInit.
            gifView = null;
        }
    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }

    @Override
    public void parseReturn(int iResult) {
        switch (iResult){
            case GifAction.RETURN_FINISH:
                Log.i(TAG, "gif解码完成");
                // Decoded frames stay in the view's FrameList, so the decoder can be released once
                // it finishes.
                gifView.releaseGifDecoder();
                ready();
                break;
            case GifAction.RETURN_ERROR:
                // An error is only logged, so ready() is never signalled for this file.
                Log.i(TAG, "解码错误");

                break;
            default:
                break;
        }
    }
}
