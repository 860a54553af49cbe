package com.evvato.filetransfer.consts;

import com.common.util.looper.PeriodicTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects items. A periodic task consumes flushItems once nothing is incoming, and then stops
 * itself.
 */
public abstract class BatchQueue<T> {

	private List<T> flushItems;
	private List<T> incoming;
	private Object lock = new Object();
	private FlushTask task;

	public BatchQueue() {
		incoming = new ArrayList<T>();
		flushItems = new ArrayList<T>();
	}

	public void enqueue(T item) {
		synchronized (lock) {
			incoming.add(item);
			// Enqueuing an item again moves it out of flushItems and back into incoming.
			flushItems.remove(item);
			if (task == null) {
				task = new FlushTask();
			}
		}
	}

	public abstract void consume(List<T> items);

	public void remove(T item) {
		synchronized (lock) {
			incoming.remove(item);
			flushItems.remove(item);
		}
	}

	// 无待处理入队项时处理剩余项并停止周期任务
	private class FlushTask extends PeriodicTask {

		@Override
		public void onTick() {
			synchronized (lock) {
				// Items that came in since the last tick wait one more tick.
				if (incoming.size() > 0) {
					flushItems.addAll(incoming);
					incoming.clear();
					return;
				}

				if (flushItems.size() > 0) {
					consume(flushItems);
					flushItems.clear();
				}

				// The task stops after the first tick that finds incoming empty; the next enqueue
				// starts a new one.
				task = null;
			}
			halt();
		}
	}

}
