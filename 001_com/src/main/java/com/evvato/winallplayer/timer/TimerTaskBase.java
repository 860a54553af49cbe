/*
 * Shared fields and lifecycle for timer tasks. The STATE_ constants are the values state takes.
 * delay, startTime and nextDelay let subclasses schedule, pause and resume one TimerTask on one
 * Timer.
 */
package com.evvato.winallplayer.timer;

import java.util.Timer;
import java.util.TimerTask;

public abstract class TimerTaskBase {
    public final int STATE_IDLE = 0;
    public final int STATE_STARTED = 1;
    public final int STATE_PAUSED = 2;
    public final int STATE_STOPPED = 3;
    public final int STATE_CANCELED = 4;

    protected int state;

    protected long delay;
    protected long period;

    protected Timer timer;
    protected TimerTask task;

    protected long startTime;
    protected long nextDelay;

    public abstract void start();
    public abstract void run();
    public abstract void pause();
    public abstract void stop();
    public abstract void cancel();
}
