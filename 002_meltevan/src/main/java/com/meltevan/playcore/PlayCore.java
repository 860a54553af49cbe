/*
 * Wraps one concrete Player, chosen by PlayerPool from the file path, and forwards nearly every
 * IPlayer call to it. Each forwarding call checks for a null player. So before init, after
 * release, or when the path's extension has no registered player, calls do nothing and getters
 * return fixed defaults. Frame, begin time and replay path are also kept here and returned from
 * here rather than from the player. init must run before setLocation, because the screen-width
 * check in setSelectDisplay reads the context that init stores.
 */
package com.meltevan.playcore;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.playcore.iplayer.IPlayer;
import com.meltevan.playcore.iplayer.OnPlayerEndListener;
import com.meltevan.playcore.iplayer.OnPlayerErrorListener;
import com.meltevan.playcore.iplayer.OnPlayerMessageListener;
import com.meltevan.playcore.iplayer.OnPlayerPositionListener;
import com.meltevan.playcore.iplayer.OnPlayerPrepareListener;
import com.meltevan.playcore.iplayer.OnPlayerSwitchPlayerListener;
import com.meltevan.playcore.state.IState;

import java.util.List;

import systeminfo.SystemOB;

/**
 * 播放核心
 */
public class PlayCore implements IPlayer {
    /**
     * Created by init and cleared by release; also null when PlayerPool finds no player class for
     * the path's extension.
     */
    private Player player;
    private Context context;
    /**
     * Result of the last setSelectDisplay check, attached by getView to the player's view as a
     * Boolean tag: true when the view's x was at or beyond the screen width.
     */
    private boolean selectDisplay;

    /**
     * An existing player is reused rather than looked up again, so a second init with a different
     * path keeps the first player and only re-initialises it; a fresh lookup happens only after
     * release.
     */
    @Override
    public void init(Context context, String path) {
        this.context = context;
        if (player == null) {
            player = PlayerPool.getPlayer(path);
        }
        if (player != null)
            player.init(context, path);
    }

    @Override
    public void prepare() {
        if (player != null)
            player.prepare();
    }

    @Override
    public View getView2() {
        if (player != null) {
            return player.getView2();
        }
        return null;
    }

    @Override
    public List<RelativeLayout> getViews() {
        return null;
    }

    @Override
    public void prepareSync() {
        if (player != null)
            player.prepareSync();
    }

    @Override
    public void start() {
        if (player != null)
            player.start();
    }

    @Override
    public void stop() {
        if (player != null)
            player.stop();
    }

    @Override
    public void pause() {
        if (player != null)
            player.pause();
    }

    /**
     * Nulling the player after release makes the next init ask PlayerPool for a new instance
     * instead of reusing a released one.
     */
    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void enterDemand(){
        if (player != null)
            player.enterDemand();
    }

    @Override
    public void exitDemand(){
        if (player != null)
            player.exitDemand();
    }

    /**
     * The path is stored here as well, so getRePath returns it even when no player exists.
     */
    @Override
    public void setRePath(String path){
        this.rePath = path;
        if(player != null)
            player.setRePath(path);
    }
    private String rePath;
    @Override
    public String getRePath(){
        return rePath;
    }
    /**
     * IState.NULL stands for the no-player case.
     */
    @Override
    public int getState() {
        if (player != null)
            return player.getState();
        return IState.NULL;
    }

    /**
     * getFrame reads this local copy, not the player's frame, so a value set before init is still
     * returned later but is never passed to a player created afterwards.
     */
    @Override
    public void setFrame(int frame) {
        this.frame = frame;
        if (player != null)
            player.setFrame(frame);
    }

    private int frame;

    @Override
    public int getFrame() {
        return frame;
    }

    @Override
    public void setSpeed(int times) {
        if (player != null)
            player.setSpeed(times);
    }

    /**
     * Speed defaults to 1 without a player, while volume and display mode default to 0.
     */
    @Override
    public int getSpeed() {
        if (player != null)
            return player.getSpeed();
        return 1;
    }

    @Override
    public void setDisplayMode(int displaymode) {
        if (player != null)
            player.setDisplayMode(displaymode);
    }

    @Override
    public int getDisplayMode() {
        if (player != null)
            return player.getDisplayMode();
        return 0;
    }

    @Override
    public void setVolume(int volume) {
        if (player != null)
            player.setVolume(volume);
    }

    @Override
    public int getVolume() {
        if (player != null)
            return player.getVolume();
        return 0;
    }

    @Override
    public void mute(boolean mute) {
        if (player != null)
            player.mute(mute);
    }

    @Override
    public boolean getMute() {
        if (player != null){
            return player.getMute();
        }

        return false;
    }

    @Override
    public void setPosition(long position) {
        if (player != null)
            player.setPosition(position);
    }

    @Override
    public long getPosition() {
        if (player != null)
            return player.getPosition();
        return 0;
    }

    /**
     * Begin time is only stored here and never forwarded to the player.
     */
    @Override
    public void setBeginTime(long beginTime) {
        this.beginTime=beginTime;
    }

    @Override
    public long getBeginTime() {
        return beginTime;
    }

    @Override
    public void setFinishTime(long finsih) {
        if (player != null) {
            player.setFinishTime(finsih);
        }

    }

    /**
     * -1 means no player exists; a player whose timer has been released reports 0 instead.
     */
    @Override
    public long getFinishTime() {
        if (player != null) {
            return player.getFinishTime();
        }
        return -1;
    }
    @Override
    public void setLP(int lp) {
    }

    @Override
    public void setArguments(Arguments arguments) {
        if (player != null) {
            player.setArguments(arguments);
        }
    }
    @Override
    public void setHlsList(List<String> videolist) {
        if(player!=null){
            player.setHlsList(videolist);
        }
    }
    @Override
    public String getExt() {
        if (player != null)
            return player.getExt();
        return null;
    }

    /**
     * The view is re-tagged on each call with the current selectDisplay, so the tag reflects the
     * most recent setLocation.
     */
    @Override
    public View getView() {
        if (player != null) {
            if(player.getView() != null) {
                player.getView().setTag(Boolean.valueOf(selectDisplay));
                return player.getView();
            }
        }
        return null;
    }

    /**
     * 返回具体的播放器
     */
    public Player getPlayer() {
        return player;
    }

    @Override
    public void setOnPlayerPrepareListener(OnPlayerPrepareListener l) {
        if (player != null) {
            player.setOnPlayerPrepareListener(l);
        }
    }

    @Override
    public void setOnPlayerPositionListener(OnPlayerPositionListener l) {
        if (player != null) {
            player.setOnPlayerPositionListener(l);
        }
    }

    @Override
    public void setOnPlayerEndListener(OnPlayerEndListener l) {
        if (player != null) {
            player.setOnPlayerEndListener(l);
        }
    }

    @Override
    public void setOnPlayerErrorListener(OnPlayerErrorListener l) {
        if (player != null) {
            player.setOnPlayerErrorListener(l);
        }
    }

    @Override
    public void setOnPlayerMessageListener(OnPlayerMessageListener l) {
        if (player != null) {
            player.setOnPlayerMessageListener(l);
        }
    }

    @Override
    public void setOnPlayerSwitchPlayerListener(OnPlayerSwitchPlayerListener l) {
        if (player != null) {
            player.setOnPlayerSwitchPlayerListener(l);
        }
    }

    @Override
    public void setWH(int width, int height) {
        if (player != null)
            player.setWH(width, height);

    }

    /**
     * selectDisplay is updated only when a player exists, and before the location is forwarded.
     */
    @Override
    public void setLocation(String tplName, String key, int width, int height, int x, int y) {
        if (player != null) {
            setSelectDisplay(x);
            player.setLocation(tplName, key, width, height, x, y);
        }
    }
    @Override
    public String getInitString() {
        if (player != null) {
            return player.getInitString();
        }
        return null;
    }

    /***
     *  设置副屏
     */
    public void setSelectDisplay(int x){
        // Takes the first element of SystemOB.getScreenInfo as the screen width; with a width of
        // 1920, x = 1920 or more sets the flag true and x = 1919 sets it false.
        int w = SystemOB.getScreenInfo(context)[0];
        if(x >= w){
            selectDisplay = true;
        }else{
            selectDisplay = false;
        }
    }
    private long beginTime;//开始播放的时间

    @Override
    public int getType() {
        if (player != null) {
            return player.getType();
        }
        return 0;
    }

    @Override
    public void setType(int type) {
        if (player != null) {
            player.setType(type);
        }
    }
}
