/*
 * Runs onTick on a Timer thread once a second, with the first call one second after construction.
 */
package com.common.util.looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls onTick every second from the moment it is built, on a timer thread of its own, until
 * halt().
 */
public abstract class PeriodicTask {

    private static final long PERIOD = 1000;

    /**
     * true makes the timer's thread a daemon, so it does not keep the process alive; each instance
     * has its own thread.
     */
    private final Timer timer = new Timer(true);

    public PeriodicTask() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTick();
            }
        }, PERIOD, PERIOD);
    }

    public abstract void onTick();

    /**
     * A cancelled Timer cannot be scheduled again, so a halted task cannot be restarted.
     */
    public void halt() {
        timer.cancel();
    }
}
