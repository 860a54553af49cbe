/*
 * Sends messages to Android's info log under the playcore tag, and shows toasts through ToastUtil.
 */
package com.evnetix.utils;

import android.content.Context;
import android.util.Log;

import com.bratania.ToastUtil;

public class Tool {
	private static final String TAG = "playcore";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void toast(Context context, String msg) {
		ToastUtil.showToast(context, msg);
	}
}
