/*
 * Routes messages to the handler's own thread: what 0 goes to obtainPrepareMsg, 1 goes to
 * obtainEndMsg, and any other code goes to obtainOtherMsg.
 */
package com.meltevan.playcore;

import android.os.Handler;
import android.os.Message;

/**
 * 因为播放线程和播放UI线程分开，所以用handler通信
 */
public abstract class PlayerHandler extends Handler {
    /**
     * Custom message codes must avoid 0 and 1, since those are taken by prepare and end and would
     * never reach obtainOtherMsg.
     */
    private final int HANDLER_PREPARED=0;
    private final int HANDLER_END=1;
    private int lastMsg = -1;
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_PREPARED:
                obtainPrepareMsg();
                break;
            case HANDLER_END:
                obtainEndMsg();
                break;
            default:
                obtainOtherMsg(msg);
                break;
        }

    }

    public final void sendPrepareMsg() {
        this.sendEmptyMessage(HANDLER_PREPARED);
    }
    boolean handlerFlag = false;

    public final void sendEndMsg() {
        this.sendEmptyMessage(HANDLER_END);

    }

    /**
     * 处理结束消息
     */
    public abstract void obtainEndMsg();

    /**
     * 处理预备消息
     */
    public abstract void obtainPrepareMsg();

    /**
     * 处理其他消息
     */
    public abstract void obtainOtherMsg(Message msg);


}
