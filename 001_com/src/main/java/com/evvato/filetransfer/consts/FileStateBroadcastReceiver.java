/*
 * Abstract receiver for file transfer service state broadcasts of one session, restricted to
 * senders holding com.permission.MyBroadcast. register listens on "FILETRANSFER_STATE_ACTION."
 * plus the session id and keeps the context, which unregister later needs. onReceive passes the
 * state, reCount and waitTime int extras to onStateChanged, with Integer.MIN_VALUE for any extra
 * that is missing.
 */
package com.evvato.filetransfer.consts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 广播接收器 文件传输服务状态变化
 */
public abstract class FileStateBroadcastReceiver extends BroadcastReceiver {

	private Context context;

	/**
	 * 文件传输服务状态变化处理
	 * 
	 * @param state
	 *            状态
	 * @param reCount
	 *            等待或者重试次数
	 * @param waitTime
	 *            各状态所需的执行时间
	 */
	public abstract void onStateChanged(int state, int reCount, int waitTime);

	/**
	 * 取消注册
	 */
	public void unregister() {
		try {
			// Errors are swallowed, so calling this when not registered, or a second time, has no
			// effect beyond clearing the context.
			context.unregisterReceiver(this);
		} catch (Exception e) {
		}
		this.context = null;
	}

	/**
	 * 注册broadcastReceiver
	 * 
	 * @param context
	 *            上下文
	 * @param sessionId
	 *            会话id
	 */
	public void register(Context context, String sessionId) {
		this.context = context;
		IntentFilter intentFilter = new IntentFilter(
				"FILETRANSFER_STATE_ACTION." + sessionId);
		try {
			context.registerReceiver(this, intentFilter,
					"com.permission.MyBroadcast", null);
		} catch (Exception e) {
			// If the first registration throws, the receiver is unregistered and registered once
			// more; an exception from this second attempt reaches the caller.
			context.unregisterReceiver(this);
			context.registerReceiver(this, intentFilter,
					"com.permission.MyBroadcast", null);
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		onStateChanged(intent.getIntExtra("state", Integer.MIN_VALUE),
				intent.getIntExtra("reCount", Integer.MIN_VALUE),
				intent.getIntExtra("waitTime", Integer.MIN_VALUE));

	}
}
