/*
 * Counts playback time in one-second steps. start launches a TimerThread whose onRun posts the
 * shared runnable to a pooled HandlerThread's handler. That runnable advances position and reports
 * it, or, once past length, stops the timer and fires the end listener. pause and stop halt the
 * ticking thread and drop queued posts. release also hands the HandlerThread back to
 * HandlerThreadPool.
 */
package com.meltevan.playcore.playtimer;

import com.evnetix.utils.thread.StopableCircleThread;

/**
 * 播放定时器：可暂停、可设置播放时长、可设当前播放时间、可快进快退、可回调播放位置和结束</br>
 */
public class PlayerTimer {
	private final int IDLE = 0;
	private final int RUN = 1;
	private final int PAUSE = 2;
	private int state = IDLE;
	private long position = 0;// 当前时间
	/**
	 * A negative value means no length is set: start then returns at once, and pause and stop only
	 * change state.
	 */
	private long length = -1;// 播放时长
	private int times;// 播放倍率
	private HandlerThread handlerThread;
	private TimerThread timerThread;
	private OnPositionListener onPositionListener;
	private OnEndListener onEndListener;

	public PlayerTimer() {
		handlerThread = HandlerThreadPool.createThread();
	}

	/**
	 * 设置时长 
	 */
	public void setLength(long millisecond) {
		this.length = millisecond;
	}

	/**
	 * 获取时长 
	 */
	public long getLength() {
		return length;
	}

	/**
	 * 每秒前进一秒并回调位置，超过时长则结束
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Position grows before the check. With length 5000 the listener sees 1000 to 5000,
			// and the tick reaching 6000 ends the timer. Both listeners must be set before start,
			// as they are called without a null check.
			if ((position = position + 1000) < length + 1000) {
				onPositionListener.onPosition(position, length);
			} else {
				// stop resets position to 0 and halts ticking before the end listener runs.
				stop();
				onEndListener.onEnd();
			}
		}
	};

	/**
	 * 计时线程 
	 */
	private class TimerThread extends StopableCircleThread {
		TimerThread() {
			// The 1000 ms period matches the fixed 1000 step in runnable. onRun only posts, so
			// position changes on the handler thread.
			setPeriod(1000);
		}

		@Override
		public void onRun() {
			handlerThread.handler.post(runnable);
		}
	}

	/**
	 * 开启定时 
	 */
	public void start() {
		// A second start while running is ignored, so only one TimerThread ticks. Starting from
		// PAUSE keeps position, while starting after stop begins from 0.
		if (state == RUN || length < 0) 
			return;
		state = RUN;
		timerThread = new TimerThread();
		timerThread.start();
	}

	/**
	 * 暂停定时 
	 * @param position 当前时间毫秒</br>总时间length是毫秒</br>
	 */
	public void pause(long position) {
		state = PAUSE;
		if (length < 0) 
			return ;
		if (timerThread != null) {
			timerThread.andiosStop();
		}
		if (handlerThread != null) {
			// Dropping posted runnables keeps an already queued tick from moving position after
			// the pause.
			handlerThread.handler.removeCallbacks(runnable);
		}
		// A non-positive argument keeps the current counter, so pause(0) later resumes where
		// ticking left off.
		if (position > 0) {
			this.position = position;
		}
	}

	/**
	 * 停止定时 
	 */
	public void stop() {
		state = IDLE;
		if (length < 0) 
			return ;
		if (timerThread != null) {
			timerThread.andiosStop();
		}
		if (handlerThread != null) {
			handlerThread.handler.removeCallbacks(runnable);
		}
		position = 0;
	}

	/**
	 * 释放定时 
	 */
	public void release() {
		// Ticking ends before the handler thread goes back to the pool for another timer.
		stop();
		if (handlerThread != null) {
			HandlerThreadPool.recycle(handlerThread);
			handlerThread = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {// 垃圾回收之前调用
		release();
		super.finalize();
	}

	/**
	 * 设置播放倍率
	 */
	public void setSpeed(int times) {
		this.times = times;
	}

	/**
	 * 获取播放倍率
	 */
	public int getSpeed() {
		return times;
	}

	/**
	 * 快退快进
	 */
	public void setPosition(long position) {
		// Takes effect on the next tick, which adds 1000 to this value.
		this.position = position;
	}

	/**
	 * 获取当前位置
	 */
	public long getPosition() {
		return position;
	}

	/**
	 * 位置监听 
	 */
	public void setOnPositionListener(OnPositionListener listener) {
		this.onPositionListener = listener;
	}

	/**
	 * 播放结束监听 
	 */
	public void setOnEndListener(OnEndListener listener) {
		this.onEndListener = listener;
	}
}
