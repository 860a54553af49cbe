/*
 * Abstract receiver that turns a broadcast's state, reCount and waitTime int extras into an
 * onStateChanged call, using Integer.MIN_VALUE for each missing extra; callers must register it
 * with a context themselves.
 */
package com.evvato.filetransfer.mutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收器 文件传输服务状态变化
 */
public abstract class FileStateBroadcastReceiver extends BroadcastReceiver {
	/**
	 * 文件传输服务状态变化处理
	 * @param state 状态
	 * @param reCount 等待或者重试次数
	 * @param waitTime 各状态所需的执行时间
	 */
	public abstract void onStateChanged(int state,int reCount,int waitTime);

	@Override
	public void onReceive(Context context, Intent intent) {
		onStateChanged(intent.getIntExtra("state", Integer.MIN_VALUE), 
						intent.getIntExtra("reCount", Integer.MIN_VALUE), 
						intent.getIntExtra("waitTime", Integer.MIN_VALUE));
		
	}
}
