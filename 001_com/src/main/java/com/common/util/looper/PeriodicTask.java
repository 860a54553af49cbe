package com.common.util.looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls onTick every period from the moment it is built, on a timer thread of its own, until
 * halt().
 */
public abstract class PeriodicTask {

    public static final long DEFAULT_PERIOD = 1000;

    private final Timer timer = new Timer(true);

    public PeriodicTask() {
        this(DEFAULT_PERIOD);
    }

    public PeriodicTask(long period) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onTick();
            }
        }, period, period);
    }

    public abstract void onTick();

    public void halt() {
        timer.cancel();
    }
}
