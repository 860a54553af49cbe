/*
 * Exposes one static cached thread pool, which makes threads on demand and reuses idle ones.
 */
package com.meltevan.playcore.playtimer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Player缓存线程池
 */
public class PlayerCachedThreadPool {
	public static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
}
