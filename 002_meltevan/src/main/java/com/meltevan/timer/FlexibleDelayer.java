/*
 * One-shot timer that calls the subclass's run once, delay ms after start, on a java.util.Timer.
 * pause stores the time left in nextDelay. Resuming schedules a new TimerTask for that rest,
 * because a cancelled TimerTask cannot be scheduled again. Starting from stopped waits the whole
 * delay. After cancel, start, pause and stop return at once.
 */
package com.meltevan.timer;

import java.util.Timer;
import java.util.TimerTask;

public abstract class FlexibleDelayer extends Flexibles {

	public FlexibleDelayer(long delay) {
		this.delay = delay;
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				FlexibleDelayer.this.run();
			}
		};
		state = STATE_IDLE;
	}

	@Override
	abstract public void run();

	@Override
	public void start() {
		// start while already started matches no branch and just leaves the state as is.
		if (state == STATE_IDLE) {
			startTime = System.currentTimeMillis();
			timer.schedule(task, delay);
		} else if (state == STATE_PAUSED) {
			// Counted back by the time already waited, so a later pause still measures from the
			// whole delay.
			startTime = System.currentTimeMillis() - (delay - nextDelay);
			task = new TimerTask() {
				@Override
				public void run() {
					FlexibleDelayer.this.run();
				}
			};
			timer.schedule(task, nextDelay);
		} else if (state == STATE_STOPPED) {
			task = new TimerTask() {
				@Override
				public void run() {
					FlexibleDelayer.this.run();
				}
			};
			startTime = System.currentTimeMillis();
			timer.schedule(task, delay);
		} else if (state == STATE_CANCELED) {
			return;
		}
		state = STATE_STARTED;
	}

	@Override
	public void pause() {
		if(state == STATE_CANCELED){
			return;
		}
		long timePass = System.currentTimeMillis() - startTime;
		if (timePass >= delay) {
			// The run has fired (or the delay never started): nothing is left to resume.
			return;
		}
		// With delay 5000 and a pause after 2000 ms, nextDelay is 3000, and resuming backdates
		// startTime by 2000.
		nextDelay = delay - timePass;
		task.cancel();
		state = STATE_PAUSED;
	}

	@Override
	public void stop() {
		if(state == STATE_CANCELED){
			return;
		}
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
