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

	public BatchQueue() {
		incoming = new ArrayList<T>();
		flushItems = new ArrayList<T>();

		new FlushTask();
	}

	public void enqueue(T item) {
		synchronized (lock) {
			incoming.add(item);
			// Enqueuing an item again moves it out of flushItems and back into incoming.
			flushItems.remove(item);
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
			if (incoming.size() > 0) {
				return;
			}

			if (flushItems.size() > 0) {
				synchronized (lock) {
					consume(flushItems);
				}
			}

			// The task stops after the first tick that finds incoming empty.
			halt();
		}
	}

}
