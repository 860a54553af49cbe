/*
 * Shared fields and life-cycle contract for the flexible timers. Subclasses keep a Timer, its
 * current TimerTask, startTime, delay, period, the time left after a pause in nextDelay, and one
 * STATE_ code.
 */
package com.meltevan.timer;

import java.util.Timer;
import java.util.TimerTask;

public abstract class Flexibles {
	public final int STATE_IDLE = 0;
	public final int STATE_STARTED = 1;
	public final int STATE_PAUSED = 2;
	public final int STATE_STOPPED = 3;
	public final int STATE_CANCELED = 4;
	protected Timer timer;
	protected TimerTask task;
	protected long startTime;
	protected long delay;
	protected long period;
	protected long nextDelay;
	protected int state;

	public abstract void run();

	public abstract void start();

	public abstract void pause();

	public abstract void stop();

	public abstract void cancel();
}
