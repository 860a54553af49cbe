/*
 * Runs onRun repeatedly on its own thread, sleeping the period before each call, until stopped.
 */
package com.evnetix.utils.thread;

/**
 * A thread that calls onRun once every period until andiosStop is called.
 */
public abstract class StopableCircleThread extends Thread {
	private volatile boolean stopped;
	private int period = 1000;

	/** The period in milliseconds. */
	public void setPeriod(int period) {
		this.period = period;
	}

	public abstract void onRun();

	@Override
	public void run() {
		while (!stopped) {
			try {
				Thread.sleep(period);
			} catch (InterruptedException e) {
				// The interrupt from andiosStop wakes the sleep, so the loop ends at once.
				break;
			}
			// Checked again after waking so a stop during the sleep skips the pending call.
			if (!stopped) {
				onRun();
			}
		}
	}

	public void andiosStop() {
		stopped = true;
		interrupt();
	}
}
