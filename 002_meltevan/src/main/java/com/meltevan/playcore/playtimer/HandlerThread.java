/*
 * An Android HandlerThread that builds its Handler right after starting; getLooper blocks until
 * the looper exists, so handler is usable once start returns.
 */
package com.meltevan.playcore.playtimer;

import android.os.Handler;

/**
 * The timer's thread with its own looper; handler is ready once start() returns.
 */
public class HandlerThread extends android.os.HandlerThread {
	Handler handler;

	public HandlerThread() {
		super("PlayerTimer");
	}

	@Override
	public synchronized void start() {
		super.start();
		handler = new Handler(getLooper());
	}
}
