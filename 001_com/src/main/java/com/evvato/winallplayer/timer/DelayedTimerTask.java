/*
 * One-shot delayed task on its own java.util.Timer, with start, pause, stop and cancel driven by
 * the state field. Pausing records how much of the delay is left, so the next start schedules only
 * that remainder. Stopping resets, so the next start waits the full delay again, and cancelling
 * ends the Timer for good. Subclasses supply run, which executes on the Timer thread.
 */
package com.evvato.winallplayer.timer;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DelayedTimerTask extends TimerTaskBase{
    /*
    延时运行Task的间隔canceler；
     */

    public DelayedTimerTask(long delay) {
        this.delay = delay;

        this.timer = new Timer();
        this.task = newTask();
        this.state = STATE_IDLE;
    }

    // A cancelled TimerTask cannot be scheduled again, so pause and stop leave a new one for start.
    private TimerTask newTask() {
        return new TimerTask() {
            @Override
            public void run() {
                DelayedTimerTask.this.run();
            }
        };
    }

    @Override
    public void start() {
        // A second start while already started falls to the default branch, which schedules
        // nothing, so one start never runs the task twice.
        switch (this.state) {
            case STATE_IDLE:
            case STATE_STOPPED:
                this.startTime = System.currentTimeMillis();

                this.timer.schedule(this.task, this.delay);
                this.state = STATE_STARTED;
                break;

            case STATE_PAUSED:
                this.timer.schedule(this.task, this.nextDelay);
                this.state = STATE_STARTED;
                break;

            case STATE_CANCELED:
                return;

            default:
                this.state = STATE_STARTED;
                break;
        }
    }

    @Override
    public abstract void run();

    @Override
    public void pause() {
        // 对象已删除
        if (this.state == STATE_CANCELED) {
            return;
        }

        long now_t = System.currentTimeMillis();
        long elt = now_t - this.startTime;
        // With a delay of 10000 ms and a pause 4000 ms after start, nextDelay is 6000, and that is
        // what the next start schedules.
        this.nextDelay = this.delay - elt;
        this.task.cancel();
        this.task = newTask();

        this.state = STATE_PAUSED;
    }

    @Override
    public void stop() {
        // 对象已删除
        if (this.state == STATE_CANCELED) {
            return;
        }
        this.task.cancel();
        this.task = newTask();

        this.state = STATE_STOPPED;
    }

    @Override
    public void cancel() {
        if (this.timer != null) {
            // A cancelled Timer ends its thread and rejects any later schedule, which is why start
            // returns at once in STATE_CANCELED.
            this.timer.cancel();
        }

        if (this.task != null) {
            this.task.cancel();
        }

        this.state = STATE_CANCELED;
    }

}
