/*
 * Abstract base for concrete players. Each public lifecycle call is final and goes through a
 * StateContext, which calls back into the xxxForState methods overridden below; each of these
 * drives a PlayerTimer and then the subclass's handleXxx. initForState must run first, because it
 * builds the PlayerHandler and PlayerTimer that the other hooks and timer getters use.
 * handlePrepare runs on a shared thread pool, and the subclass then calls ready(), which posts a
 * message so the prepare listener runs on the handler's thread. When the timer ends, it posts an
 * end message and the handler stops the player.
 */
package com.meltevan.playcore;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltevan.playcore.iplayer.IPlayer;
import com.meltevan.playcore.iplayer.OnPlayerEndListener;
import com.meltevan.playcore.iplayer.OnPlayerErrorListener;
import com.meltevan.playcore.iplayer.OnPlayerMessageListener;
import com.meltevan.playcore.iplayer.OnPlayerPositionListener;
import com.meltevan.playcore.iplayer.OnPlayerPrepareListener;
import com.meltevan.playcore.iplayer.OnPlayerSwitchPlayerListener;
import com.meltevan.playcore.playtimer.OnEndListener;
import com.meltevan.playcore.playtimer.OnPositionListener;
import com.meltevan.playcore.playtimer.PlayerCachedThreadPool;
import com.meltevan.playcore.playtimer.PlayerTimer;
import com.meltevan.playcore.state.IState;
import com.meltevan.playcore.state.StateContext;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 播放器
 */
public abstract class Player implements IPlayer {
    protected Context context;
    protected String path;
    /**
     * Size from setWH, -1 until it is called; setLocation also sets it.
     */
    public int separateWidth = -1;
    public int separateHeight = -1;
    /**
     * Toggled by enterDemand and exitDemand; subclasses read it through isEnterDemand.
     */
    private boolean isEnterDemand = false;

    /**
     * One pool shared by every Player instance, taken once from PlayerCachedThreadPool when the
     * class loads.
     */
    protected static ExecutorService cachedThreadPool;

    private String ext;

    static {
        cachedThreadPool = PlayerCachedThreadPool.cachedThreadPool;
    }

    @Override
    public final void init(Context context, String path) {
        stateContext.init(context, path);
    }

    @Override
    public final void prepare() {
        stateContext.prepare();
    }

    /**
     * Despite the name, this takes the same asynchronous path as prepare().
     */
    @Override
    @Deprecated
    public final void prepareSync() {
        stateContext.prepare();
    }

    /**
     * Subclasses call this once handlePrepare's work is done; it leads to readyForState posting
     * the prepare message.
     */
    protected final void ready() {
        stateContext.ready();
    }

    @Override
    public final void start() {
        stateContext.start();
    }

    @Override
    public final void stop() {
        stateContext.stop();
    }

    @Override
    public final void pause() {
        stateContext.pause();
    }

    @Override
    public final void release() {
        stateContext.release();

    }

    @Override
    public String getInitString() {
        return path;
    }

    protected abstract void handleInit(Context context, String path);

    protected abstract void handlePrepare();

    protected abstract void handleStart();

    protected abstract void handleStop();

    /**
     * 暂停
     */
    protected abstract long handlePause();

    protected abstract void handleRelease();

    /**
     * Receives every handler message whose what is neither 0 nor 1, including those a subclass
     * posts through getHandler.
     */
    protected abstract void handleOtherMsg(Message msg);

    private final StateContext stateContext = new StateContext() {
        @Override
        protected void initForState(Context context, String path) {
            Player.this.context = context;
            Player.this.path = path;

            // A Handler made with the no-argument constructor binds to the Looper of the calling
            // thread. init therefore has to run on a thread with a Looper, and the prepare, end
            // and other callbacks all run on that thread.
            Player.this.playerHandler = new PlayerHandler() {
                @Override
                public void obtainPrepareMsg() {
                    prepareListener.onPlayerPrepared(Player.this);
                }

                @Override
                public void obtainEndMsg() {
                    // Read before stop() changes the state: the end listener fires only if the
                    // state was RUN when the timer ended.
                    boolean wasRunning = (getState() == IState.RUN);
                    Player.this.stop();
                    if (Player.this.endListener != null && wasRunning == true) {
                        Player.this.endListener.onPlayerEnd(Player.this);
                    }
                }

                /**
                 * 处理其他消息
                 */
                @Override
                public void obtainOtherMsg(Message msg) {
                    handleOtherMsg(msg);

                }
            };

            // A new timer is built on each init, and its end and position callbacks are wired
            // before handleInit runs.
            Player.this.playerTimer = new PlayerTimer();

            // The timer's end is not handled here directly but posted through the handler, so stop
            // and the end listener run on the handler's thread.
            playerTimer.setOnEndListener(new OnEndListener() {
                @Override
                public void onEnd() {
                    playerHandler.sendEndMsg();
                }
            });

            // Unlike the end callback, position updates go straight to the listener on whichever
            // thread the timer calls from.
            playerTimer.setOnPositionListener(new OnPositionListener() {
                @Override
                public void onPosition(long position, long length) {
                    if (positionListener != null) {
                        positionListener.onPlayerPosition(Player.this, position, length);
                    }
                }
            });

            handleInit(context, path);
        }

        @Override
        protected void prepareForState() {
            // handlePrepare runs off the calling thread, so prepare() returns at once; the
            // subclass signals completion through ready().
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    handlePrepare();
                }
            });

        }

        @Override
        protected void readyForState() {
            playerHandler.sendPrepareMsg();
        }

        @Override
        protected void startForState() {
            // The timer starts before handleStart, and stopping follows the same order.
            playerTimer.start();
            handleStart();
        }

        @Override
        protected void stopForState() {
            playerTimer.stop();
            handleStop();
        }

        @Override
        protected void pauseForState() {
            playerTimer.pause(0);
            // The value handlePause returns is not used here.
            handlePause();
        }

        @Override
        protected void releaseForState() {
            // Position and length are zeroed before the timer is released and dropped.
            // handleRelease then runs with playerTimer already null, so subclasses must not use it
            // there. Context and path are cleared only afterwards and stay readable during
            // handleRelease.
            playerTimer.setPosition(0);
            playerTimer.setLength(0);
            playerTimer.release();
            playerTimer = null;
            handleRelease();

            Player.this.context = null;
            Player.this.path = null;

        }

    };

    protected void setExt(String ext) {
        this.ext = ext;
    }

    protected void reportMsg(int code, String msg) {
        if (msgListener != null) {
            msgListener.onMessage(this, code, msg);
        }
    }

    protected void reportError(int code, String msg) {
        if (errorListener != null) {
            errorListener.onError(this, code, msg);
        }
    }

    @Override
    public String getExt() {
        return ext;
    }

    @Override
    public void setWH(int width, int height) {
        separateWidth = width;
        separateHeight = height;
    }

    @Override
    public void setLocation(String tplName, String key, int width, int height, int x, int y) {
        setWH(width, height);
    }

    protected Handler getHandler() {
        return playerHandler;

    }

    /**
     * Listeners start as no-op instances, so callbacks have a target before any setter is called.
     */
    private OnPlayerPrepareListener prepareListener = new OnPlayerPrepareListener() {
        @Override
        public void onPlayerPrepared(IPlayer player) {
        }
    };

    private OnPlayerEndListener endListener = new OnPlayerEndListener() {
        @Override
        public void onPlayerEnd(IPlayer player) {
        }
    };

    protected PlayerTimer playerTimer;
    protected OnPlayerPositionListener positionListener = new OnPlayerPositionListener() {
        @Override
        public void onPlayerPosition(IPlayer player, long position, long length) {
        }
    };

    private OnPlayerErrorListener errorListener = new OnPlayerErrorListener() {
        @Override
        public void onError(IPlayer player, int errorCode, String msg) {
        }
    };
    private OnPlayerMessageListener msgListener = new OnPlayerMessageListener() {
        @Override
        public void onMessage(IPlayer player, int code, String log) {
        }
    };
    /**
     * Starts as null, unlike the other listeners, and is only stored here for subclasses to use.
     */
    public OnPlayerSwitchPlayerListener switchPlayerListener;

    private PlayerHandler playerHandler;

    private int displaymode = 0;

    /**
     * Position, speed and finish time live in the PlayerTimer, so these calls need initForState to
     * have run and the timer not yet released.
     */
    @Override
    @Deprecated
    public void setPosition(long position) {
        playerTimer.setPosition(position);
    }

    @Override
    @Deprecated
    public long getPosition() {
        return playerTimer.getPosition();
    }

    @Override
    public void setFinishTime(long finish) {
        playerTimer.setLength(finish);
    }

    @Override
    public void setBeginTime(long beginTime) {
    }

    @Override
    public long getBeginTime() {
        return 0;
    }

    /**
     * Returns 0 before init has built the timer or after release has dropped it.
     */
    @Override
    public long getFinishTime() {
        return playerTimer == null ? 0 : playerTimer.getLength();
    }

    private int frame=0;

    private int type = 0;

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
      this.type = type;
    }

    @Override
    public int getFrame(){
        return frame;
    };

    @Override
    public void setFrame(int frame) {
        this.frame = frame;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    @Deprecated
    public void setSpeed(int times) {
        playerTimer.setSpeed(times);
    }

    @Override
    @Deprecated
    public int getSpeed() {
        return playerTimer.getSpeed();
    }

    @Override
    public void setDisplayMode(int displaymode) {
        this.displaymode = displaymode;
    }

    @Override
    public int getDisplayMode() {
        return this.displaymode;
    }

    @Override
    public int getState() {
        return stateContext.getState();
    }

    public boolean mute = false;

    @Override
    public void mute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public boolean getMute() {
        return this.mute;
    }

    @Override
    public void setOnPlayerPrepareListener(OnPlayerPrepareListener l) {
        this.prepareListener = l;

    }

    @Override
    public void setOnPlayerPositionListener(OnPlayerPositionListener l) {
        this.positionListener = l;

    }

    @Override
    public void setOnPlayerEndListener(OnPlayerEndListener l) {
        this.endListener = l;

    }

    @Override
    public void setOnPlayerErrorListener(OnPlayerErrorListener l) {
        this.errorListener = l;

    }

    @Override
    public void setOnPlayerMessageListener(OnPlayerMessageListener l) {
        this.msgListener = l;

    }

    @Override
    public void setOnPlayerSwitchPlayerListener(OnPlayerSwitchPlayerListener l) {
        this.switchPlayerListener = l;

    }

    @Override
    public void enterDemand(){
        isEnterDemand = true;
    }

    @Override
    public void exitDemand(){
        isEnterDemand = false;
    }

    public boolean isEnterDemand(){
        return isEnterDemand;
    }

    @Override
    public void setHlsList(List<String> videolis){
        
    }

    @Override
    public void setRePath(String rePath){

    }
    @Override
    public String getRePath(){
        return null;
    }

    /**
     * 16进制rgba字符 # 转换成argb
     */
    public int parseRgbaToArgb(String rgbaStr) {
        int rgba = Color.parseColor(rgbaStr);
        // A nine-character string is treated as '#' plus eight hex digits in RRGGBBAA order, which
        // parseColor reads as AARRGGBB. The rotation moves the last byte to the top. For example,
        // "#FF000080" parses to 0xFF000080; shifting left 24 gives 0x80000000, the unsigned right
        // shift by 8 gives 0x00FF0000, and OR-ing yields 0x80FF0000, red at half alpha. Other
        // strings, such as "#RRGGBB", are returned as parsed.
        if (rgbaStr.length() == 9) {//rgba格式
            return (rgba << 24) | (rgba >>> 8);
        } else {//argb格式
            return rgba;
        }
    }

    @Override
    public List<RelativeLayout> getViews(){
        return null;
    }
}
