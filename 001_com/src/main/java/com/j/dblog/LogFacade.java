/*
 * Gives static logging calls a background thread that owns the log database. init starts a thread
 * that builds LogDatabase, then sets up a Looper and a Handler that passes each message's level,
 * tag and text to insertLog. info always logs to logcat, and once the handler exists it also
 * queues a level-1 message. shutdown posts the close onto that same thread and then quits its
 * looper. Because handler is assigned only after the database is built, calls made before then
 * reach logcat alone.
 */
package com.j.dblog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class LogFacade {
	private static Handler handler;
	private static LogDatabase database;
	private static Thread initThread;

	private static void enqueue(int level, String tag, String info) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = level;
		msg.obj = new String[] { tag, info };
		handler.sendMessage(msg);
	}

	public static void init(final Context context) {
		// A thread is started only when none exists or the last one has ended, so repeated init
		// calls during a run do nothing.
		if (initThread == null || !initThread.isAlive()) {
			initThread = new Thread() {
				@Override
				public void run() {

					try {
						database = new LogDatabase(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Looper.prepare has to come before the Handler is made, because new Handler()
					// binds to the current thread's looper.
					Looper.prepare();
					handler = new Handler() {
						@Override
						public void handleMessage(Message message) {
							String[] objects = (String[]) message.obj;
							// database stays null if its constructor threw; messages are then
							// dropped.
							if (database != null) {
								database.insertLog(message.what, objects[0], objects[1]);
							}
						}
					};
					Looper.loop();
				}
			};
			initThread.start();
		}
	}

	public static void info(String tag, String info) {
		if (handler != null) {
			enqueue(1, tag, info);
		}
		Log.i(tag, info);
	}

	public static void shutdown() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (database != null) {
						database.close();
					}
					database = null;
				}
			});
			// quitSafely lets the queued rows and the close run first.
			handler.getLooper().quitSafely();
		}
	}

	/**
	 * Returns null before the init thread has built the database, if building it failed, or after
	 * shutdown's close has run.
	 */
	public static LogDatabase getDatabase() {
		return database;
	}
}
