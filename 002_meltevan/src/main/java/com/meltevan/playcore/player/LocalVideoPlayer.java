/*
 * Plays one local video file with MediaPlayer into a SurfaceView held inside a RelativeLayout.
 * handleInit builds the views and the player, and handlePrepare loads and prepares the file.
 * Playback starts from whichever comes last, handleStart or surface creation, because each checks
 * for the other. When a clip ends, the completion listener either tells the handler the item is
 * done or loops the clip. In mode 0 the surface view is resized to keep the video's aspect ratio
 * inside the size given by setWH.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.playcore.state.IState;

/**
 * 视频播放器
 * 
 */
public class LocalVideoPlayer extends Player {

    private SurfaceView surfaceView;
    MediaPlayer mediaPlayer;
    RelativeLayout layout;

    /** 根据显示模式适配 */
    private int mode = 1;// 0等比例 1不等比例

    private long realFinish;
    private int videoW;
    private int videoH;
    private int layoutW;
    private int layoutH;
    /**
     * Non-null only while the surface exists; handleStart needs it to start playback.
     */
    private SurfaceHolder surfaceHolder;

    public LocalVideoPlayer() {
    }

    @Override
    public void setFrame(int frame) {
    }

    @Override
    public int getFrame() {
        return 0;
    }

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public int getVolume() {
        return 0;
    }

    /**
     * Volume 0 silences both channels and 1 restores full level; this needs mediaPlayer, which
     * handleInit creates.
     */
    @Override
    public void mute(boolean mute) {
        super.mute(mute);

        if (mute)
            mediaPlayer.setVolume(0, 0);
        else
            mediaPlayer.setVolume(1, 1);
    }

    @Override
    public void setLP(int lp) {
    }

    /**
     * 设置显示大小
     * 
     * @param tplName
     *            制作模板层名称
     * @param key
     *            层中对应窗口的名称
     * @param width
     *            窗口宽
     * @param height
     *            窗口高
     * @param x
     *            窗口位置横坐标
     * @param y
     *            窗口位置纵坐标
     */
    @Override
    public void setLocation(String tplName, String key, int width, int height,
            int x, int y) {
        super.setLocation(tplName, key, width, height, x, y);
    }

    @Override
    public void setArguments(Arguments arguments) {
    }

    @Override
    public View getView() {
        return layout;
    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    protected void handleInit(Context context, String path) {
        this.context = context;
        layout = new RelativeLayout(context);
        this.path = path;
        surfaceView = new SurfaceView(context);
        layout.addView(surfaceView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        setupMediaPlayer();
    }

    /**
     * 初始化多媒体;
     */
    private void setupMediaPlayer() {
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("localVideoPlayer", getFinishTime() + " "
                        + mp.getDuration() + " 播放完成");
                // getDuration is in milliseconds, so a finish time within 3000 ms of the clip
                // length ends the item: finish 60000 with duration 58500 differs by 1500 and sends
                // message 1, while finish 120000 differs by 61500 and replays the clip from the
                // start. A finish time of -2 always replays.
                if (Math.abs(getFinishTime() - mp.getDuration()) < 3000L
                        && getFinishTime() != -2) {
                    getHandler().sendEmptyMessage(1);
                } else {
                    mp.start();
                }
            }
        });

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clearing the holder stops handleStart from starting playback with no surface.
                surfaceHolder = null;
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    // Start can be requested before the surface exists. In that case playback
                    // begins here once the surface arrives, but only while getState() is RUN.
                    mediaPlayer.setDisplay(holder);
                    surfaceHolder = holder;
                    if (getState() == IState.RUN) {
                        mediaPlayer.start();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                    int width, int height) {
            }
        });
    }

    /**
     * 根据显示模式适配
     * 
     * @param newWidth
     * @param newHeight
     */
    private void suit(int newWidth, int newHeight) {
        // Only mode 0 fits the ratio; in mode 1 the layout params are left as they are.
        if (mode != 0)
            return;
        float videoProportion = (float) mediaPlayer.getVideoHeight()
                / (float) mediaPlayer.getVideoWidth(); // 获得视频比例
        float screenProportion = (float) newHeight / (float) newWidth; // 获得屏幕比例

        RelativeLayout.LayoutParams lp = null;
        // A taller ratio fills the height and narrows the width. A 1920x1080 video gives 0.5625;
        // in an 800x800 layout (ratio 1.0) it fills the width and gets height 800 * 0.5625 = 450.
        // A 1080x1920 video gives 1.78, so it fills the height with width 800 / 1.78 = 450.
        if (videoProportion > screenProportion) { // 是否足够填满屏幕
            lp = new RelativeLayout.LayoutParams((int) ((float) newHeight / videoProportion),
                    RelativeLayout.LayoutParams.FILL_PARENT);
        } else {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    (int) ((float) newWidth * videoProportion));
        }
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(lp);
    }

    private void onViewPrepare() {
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fits again now that the prepared player knows the video size.
        suit(layoutW, layoutH);
    }

    @Override
    public void setWH(int width, int height) {
        layoutW = width;
        layoutH = height;
        // Stores the size for the fit made after prepare, and refits at once.
        suit(layoutW, layoutH);
    }

    @Override
    protected void handlePrepare() {
        onViewPrepare();
        ready();
    }

    @Override
    protected void handleStart() {
        if (mediaPlayer != null && surfaceHolder != null) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void handleStop() {
        // MediaPlayer cannot start again from the stopped state, so reset, the same data source
        // and prepare return it to prepared, and a later handleStart plays from the beginning.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected long handlePause() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
        return 0;
    }

    @Override
    protected void handleRelease() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        // Nulling the player makes handleStart and handlePause skip the released instance.
        mediaPlayer = null;
        surfaceView = null;
    }

    @Override
    protected void handleOtherMsg(Message msg) {
    }

    /**
     * Only stores the mode; it takes effect on the next setWH or prepare.
     */
    @Override
    public void setDisplayMode(int mode) {
        this.mode = mode;
    }
}
