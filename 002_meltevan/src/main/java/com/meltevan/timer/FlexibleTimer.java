package com.meltevan.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A repeating timer with a first delay and a period. After a pause it resumes on the next period
 * boundary.
 */
public abstract class FlexibleTimer extends Flexibles {

	public FlexibleTimer(long delay, long period) {
		this.delay = delay;
		this.period = period;
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				FlexibleTimer.this.run();
			}
		};
		state = STATE_IDLE;
	}

	@Override
	public void start() {
		if (this.state == STATE_IDLE) {
			startTime = System.currentTimeMillis();
			timer.schedule(task, delay, period);
		} else if (this.state == STATE_PAUSED) {
			// A cancelled TimerTask cannot be scheduled again, so resume and restart each create a
			// new one.
			task = new TimerTask() {
				@Override
				public void run() {
					FlexibleTimer.this.run();
				}
			};
			// Set so the next tick falls at startTime + delay + a whole number of periods.
			startTime = System.currentTimeMillis() + nextDelay - delay;
			timer.schedule(task, nextDelay, period);
		} else if (this.state == STATE_STOPPED) {
			task = new TimerTask() {
				@Override
				public void run() {
					FlexibleTimer.this.run();
				}
			};
			startTime = System.currentTimeMillis();
			timer.schedule(task, delay, period);
		} else if (state == STATE_CANCELED) {
			return;
		}
		state = STATE_STARTED;
	}

	@Override
	public void pause() {
		// Time since the first tick was due: with delay 0, period 1000 and 2500 ms since start,
		// 500 of the period has passed, so resume waits 500; before the first tick it waits out
		// the rest of the delay.
		long periodPass = System.currentTimeMillis() - startTime - delay;
		nextDelay = periodPass < 0 ? -periodPass : period - periodPass % period;
		task.cancel();
		state = STATE_PAUSED;
	}

	@Override
	public void stop() {
		task.cancel();
		state = STATE_STOPPED;
	}

	@Override
	public void cancel() {
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		state = STATE_CANCELED;
	}
}
