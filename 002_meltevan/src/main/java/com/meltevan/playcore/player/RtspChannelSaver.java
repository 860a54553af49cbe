/*
 * Stores the last played channel index in a private SharedPreferences file and reports whether the
 * app is still in its boot phase. One lazily created instance keeps the first context it is given,
 * each read counts toward ending the boot phase, and saveIndex writes synchronously with commit.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class RtspChannelSaver {

	private static final String SP_KEY_LAST_CHANNEL = "LAST_CHANNEL";
	private static final String SP_TAG = "RtspChannelSaver";
	private static RtspChannelSaver instance;
	private static SharedPreferences sp;
	private static Context sContext;

	boolean isJustBoot = true;

	private RtspChannelSaver() {
		getCount = 0;
	}
	
	synchronized public static RtspChannelSaver getInstance(Context context) {
		if (instance == null) {
			instance = new RtspChannelSaver();
			if (sContext == null) {
				sContext = context;
				sp = sContext.getSharedPreferences(SP_TAG, Context.MODE_PRIVATE);
			}
		}
		return instance;
	}

	public boolean isJustBoot() {
		return isJustBoot;
	}

	private int getCount;

	/**
	 * isJustBoot stays true after the first read and turns false on the second; either way the
	 * stored value is returned, or -1 when nothing was saved.
	 */
	public int getLastIndex() {
		getCount++;
		if (getCount >= 2) {
			isJustBoot = false;
		}
		int index = sp.getInt(SP_KEY_LAST_CHANNEL, -1);
		log("getLastIndex: " + index);
		return index;
	}

	public void saveIndex(int index) {
		log("保存频道index: "+index);
		sp.edit().putInt(SP_KEY_LAST_CHANNEL, index).commit();
	}
	
	private void log(String msg){
		Log.i(SP_TAG, msg);
	}
}
