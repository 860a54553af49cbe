/*
 * Holds one bitmap together with an int interval through plain getters and setters; nothing here
 * reads or checks either value.
 */
package com.meltevan.playcore.player.screenshotplayer.domain;

import android.graphics.Bitmap;

public class RefreshInfo {

	/**
	 * 刷新的图片
	 */
	Bitmap bm;              
	/**
	 * 刷新间隔时间
	 **/
	int refreshInterval;
	public Bitmap getBm() {
		return bm;
	}
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
	public int getRefreshInterval() {
		return refreshInterval;
	}
	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
}
