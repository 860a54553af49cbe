/*
 * Keeps a static queue of HandlerThread instances so a timer can reuse one that was handed back
 * instead of starting a new one.
 */
package com.meltevan.playcore.playtimer;

import java.util.LinkedList;
import java.util.Queue;

/**
 * HandlerThread的线程池
 */
public class HandlerThreadPool {
	private static Queue<HandlerThread> queue = new LinkedList<HandlerThread>();
	private static int index;

	/**
	 * 创建线程：优先复用已回收的线程
	 */
	synchronized public static HandlerThread createThread() {
		// poll yields null when nothing has been recycled, and only then is a fresh thread built
		// and started.
		HandlerThread thread = queue.poll();
		if (thread == null) {
			thread = new HandlerThread();
			thread.start();
		}
		return thread;
	}

	/**
	 * 回收线程
	 */
	synchronized public static void recycle(HandlerThread thread) {
		queue.offer(thread);
	}
}
