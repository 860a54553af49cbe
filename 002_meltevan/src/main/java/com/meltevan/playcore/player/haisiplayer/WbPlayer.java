/*
 * Shows one external input source in a window through the platform source manager, with a
 * transparent SurfaceView over a full-size placeholder image that appears when no source is
 * available. handleInit takes the first available source or -1, and setLocation fits the template
 * rectangle to the display rotation. handleStart selects the source into that rectangle, delaying
 * the very first show by one second through message 100. While playing, HDMI_Monitor polls and the
 * callbacks switch sources or swap to the image through runnables posted to the player's handler.
 */
package com.meltevan.playcore.player.haisiplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.vo.RectInfo;
import com.meltevan.playcore.Player;
import com.meltevan.playcore.R;
import com.meltevan.playcore.iplayer.Arguments;

import java.util.ArrayList;

public class WbPlayer extends Player implements HDMI_Monitor.OnCurrSourceCallBack {

    SurfaceView surfaceView;
    /**
     * Window rectangle in panel coordinates, built by setLocation and passed to every
     * setWindowRect call; null until setLocation runs.
     */
    RectInfo r;
    boolean mute;
    /**
     * Source id in use; -1 means none was available at init and the placeholder is shown.
     */
    int source;
    private long mDelay=2000;
    /**
     * False until the first handleStart; until then setLocation only stores the rectangle and the
     * show is deferred.
     */
    private boolean noFirst;
    private FrameLayout layout;
    private ImageView imageView;

    @Override
    protected void handleInit(Context context, String path) {
        layout = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.timg);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        ArrayList<Integer> sourceList = HitvManager.getInstance().getSourceManager().getAvailSourceList();
        if(null == sourceList || sourceList.size() <= 0){
            source = -1;
            Log.i("WbPlayer","外部通道为空");
        }else {
            source = sourceList.get(0);
            Log.i("WbPlayer","外部通道不为空");
        }
        Log.i("WbPlayer","source= "+source);
        layout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Both stay hidden until handleStart decides between the live source and the placeholder.
        imageView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.INVISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void setLocation(String tplName, String key, int width, int height, int x, int y) {
        super.setLocation(tplName, key, width, height, x, y);
        r = new RectInfo();
        int resultX = x;
        int resultY = y;
        int resultWidth = width;
        int resultHeight = height;
        // At 90 degrees the rectangle is mapped onto a 1920x1080 frame with width and height
        // swapped, e.g. x=100, y=200, w=800, h=400 gives x=1320, y=100, w=400, h=800, then is
        // clipped to the frame.
        if ("90".equals(PropertyUtils.getProperty("persist.sys.hwrotation", "0"))) {
            resultX = 1920 - height - y;
            resultY = x;
            resultWidth = height;
            resultHeight = width;
            if(resultX < 0){
                resultX = 0;
            }
            if (resultX + resultWidth > 1920) {
                resultWidth = 1920 - resultX;
            }
            if (resultY + resultHeight > 1080) {
                resultHeight = 1080 - resultY;
            }
        } else if ("270".equals(PropertyUtils.getProperty("persist.sys.hwrotation", "0"))) {
            // At 270 degrees, e.g. x=100, y=200, w=800, h=400 gives x=200, y=180, w=400, h=800;
            // both origins are clamped at 0 and the size is clipped.
            resultX = y;
            resultY = 1080 - width - x;
            resultWidth = height;
            resultHeight = width;

            if (resultX < 0) {
                resultX = 0;
            }
            if (resultY < 0) {
                resultY = 0;
            }
            if (resultX + resultWidth > 1920) {
                resultWidth = 1920 - resultX;
            }
            if (resultY + resultHeight > 1080) {
                resultHeight = 1080 - resultY;
            }
        } else if ("180".equals(PropertyUtils.getProperty("persist.sys.hwrotation", "0"))) {
            // At 180 degrees both axes mirror and the size is kept unless clipped, e.g. x=100,
            // w=800 gives x=1020; any other rotation value, including the default 0, passes
            // coordinates through unchanged.
            resultX = 1920 - x - width;
            if (resultX < 0) {
                resultX = 0;
            }
            if (resultX + resultWidth > 1920) {
                resultWidth = 1920 - resultX;
            }

            resultY = 1080 - y - height;
            if (resultY < 0) {
                resultY = 0;
            }
            if (resultY + resultHeight > 1080) {
                resultHeight = 1080 - resultY;
            }
        }
        r.setX(resultX);
        r.setY(resultY);
        r.setW(resultWidth);
        r.setH(resultHeight);

        // Before the first start only the stored rectangle changes; handleStart or message 100
        // applies it later.
        if (noFirst)
        HitvManager.getInstance().getSourceManager().setWindowRect(r, 0);
    }

    @Override
    protected void handlePrepare() {
        ready();
        // Polling begins here, so source callbacks can arrive before the first start.
        HDMI_Monitor.initTiming(this, mDelay);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void handleStart() {
        // Polling, stopped by stop and pause, starts again here; the first start restarts it.
        HDMI_Monitor.cancelTiming();
        HDMI_Monitor.initTiming(this, mDelay);
        // With no source the placeholder is shown and nothing is selected; a later poll that finds
        // a source differs from -1 and switches to it.
        if(source == -1){
            surfaceView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            return;
        }
        // The first start only posts message 100 for one second later, where handleOtherMsg
        // selects the source; setting noFirst makes every later start and setLocation act at once.
        if (!noFirst) {
            getHandler().sendEmptyMessageDelayed(100, 1000);
            noFirst=true;
            return;
        }

        surfaceView.setVisibility(View.VISIBLE);
        HitvManager.getInstance().getSourceManager().selectSource(source, 0);
        HitvManager.getInstance().getSourceManager().setWindowRect(r, 0);
    }

    @Override
    protected void handleStop() {
        HDMI_Monitor.cancelTiming();
        surfaceView.setVisibility(View.INVISIBLE);
        // Deselects whatever source is current on window 0, which need not equal source.
        HitvManager.getInstance().getSourceManager().deselectSource(HitvManager.getInstance().getSourceManager().getCurSourceId(0), true);

    }

    @Override
    protected long handlePause() {
        // As in stop, polling stops first so a pending tick cannot show the source while paused.
        HDMI_Monitor.cancelTiming();
        surfaceView.setVisibility(View.INVISIBLE);
        HitvManager.getInstance().getSourceManager().deselectSource(HitvManager.getInstance().getSourceManager().getCurSourceId(0), true);

        return 0;
    }

    @Override
    protected void handleRelease() {
        HDMI_Monitor.cancelTiming();
        // After deselecting, release selects source again, or the fixed id 13 when none was found,
        // so a source is left selected once the player is gone.
        HitvManager.getInstance().getSourceManager().deselectSource(HitvManager.getInstance().getSourceManager().getCurSourceId(0), true);
        if(source != -1){
            Log.d("kitchee", "handleRelease: currentSourceId = "+HitvManager.getInstance().getSourceManager().getCurSourceId(0) + "source = "+source);
            HitvManager.getInstance().getSourceManager().selectSource(source,0);

        }else{
            HitvManager.getInstance().getSourceManager().selectSource(13,0);
        }
        surfaceView = null;
    }


    @Override
    public void mute(boolean mute) {
        // Stored so setVolume sends 0 while muted: muted with value 30 sends 0, unmuted sends 30.
        this.mute = mute;
        HitvManager.getInstance().getAudio().setMute(source,mute);
    }

    @Override
    public void setLP(int lp) {
        // do nothing..
    }

    @Override
    protected void handleOtherMsg(Message msg) {
        if (msg.what == 100) {
            if(surfaceView !=null)
            surfaceView.setVisibility(View.VISIBLE);
            HitvManager.getInstance().getSourceManager().selectSource(source, 0);
            HitvManager.getInstance().getSourceManager().setWindowRect(r, 0);
        }
    }

    @Override
    public void setVolume(int value) {
        HitvManager.getInstance().getAudio().setVolume(source, mute ? 0 : value);
    }

    @Override
    public int getVolume() {
        return HitvManager.getInstance().getAudio().getVolume(source);
    }

    @Override
    public void setArguments(Arguments args) {
    }

    @Override
    public View getView() {
        return layout;
    }

    @Override
    public void currSourceCallBack(int mSource) {
        Log.i("WbPlayer","当前source= "+source);
        Log.i("WbPlayer","检测回调source= "+mSource);
        // A polled source different from the current one, including any source after -1, triggers
        // a switch.
        if(source != mSource){
            updatePlayerShow(mSource);
            return;
        }
        // The same source with the surface hidden or the placeholder showing, e.g. after an empty
        // poll or before the deferred first show, is also reselected; otherwise a tick does
        // nothing, so a steady source is not reselected on every poll.
        if(surfaceView.getVisibility() == View.INVISIBLE ||imageView.getVisibility() == View.VISIBLE){
            updatePlayerShow(mSource);
            return;
        }
    }

    private void updatePlayerShow(final int mSource) {

        // Posted to the player's handler because this is reached from the timer thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if(surfaceView != null){
                    surfaceView.setVisibility(View.VISIBLE);
                }
                if(imageView != null){
                    imageView.setVisibility(View.GONE);
                }
                // source is updated first so later polls compare against the new id; the current
                // source is deselected before the new one is selected and the stored rectangle
                // reapplied.
                source = mSource;
                HitvManager.getInstance().getSourceManager().deselectSource(HitvManager.getInstance().getSourceManager().getCurSourceId(0),true);
                HitvManager.getInstance().getSourceManager().selectSource(mSource, 0);
                HitvManager.getInstance().getSourceManager().setWindowRect(r, 0);
            }
        });
    }

    @Override
    public void currSourceEmptyCallBack() {
        // source is kept, so when the same id returns, the visible placeholder makes
        // currSourceCallBack reselect it.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if(surfaceView != null){
                    surfaceView.setVisibility(View.INVISIBLE);
                }
                if(imageView != null){
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


}
