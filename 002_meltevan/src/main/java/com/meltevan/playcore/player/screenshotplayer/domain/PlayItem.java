/*
 * Holds the state of one screenshot item: settings set from outside, the server time of the
 * picture it holds, and the latest bitmap. getPostData builds the request that carries that time,
 * and saveBm downloads a picture to dir/name and swaps it in. bm is volatile, so a bitmap set by
 * the downloading thread is seen by the thread that reads it.
 */
package com.meltevan.playcore.player.screenshotplayer.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.evvato.remote.updateService.util.HttpDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 一个截屏素材：名称、播放时长、刷新间隔，以及最近一次下载的图片
 */
public class PlayItem {
	private String name;
	/** 播放时长，毫秒 */
	private int len;
	/** 刷新间隔，毫秒 */
	private int refreshInterval;
	private String protocol;
	/** 服务器上次给出的图片时间 */
	private String time = "1971-01-01 00:00:00";
	/** 图片下载目录 */
	private String dir;
	private volatile Bitmap bm;

	public void setName(String name) {
		this.name = name;
	}
	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
	public int getRefreshInterval() {
		return refreshInterval;
	}
	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

	/** Sets the folder the pictures are downloaded to. */
	public void setDir(String dir) {
		this.dir = dir;
	}

	/** The last downloaded picture; null until the first one arrives. */
	public Bitmap getBm() {
		return bm;
	}

	/**
	 * The request, sent as UTF-16LE like the rate request: the protocol, the item's name and the
	 * time of the picture it already has.
	 */
	public String getPostData() {
		// protocol and name must be set first; a field never set appears as the text null.
		return "<xml><p v='" + protocol + "'/><img n='" + name + "' dt='" + time + "' /></xml>";
	}

	/** Downloads the picture at url into the folder as the item's name; a null url keeps the picture. */
	public void saveBm(String url) {
		if (url == null) {
			return;
		}
		// Every download writes the same file, so only the latest picture stays on disk; dir must
		// be set first.
		String file = dir + File.separator + name;
		if (HttpDownloader.downloadFile(url, file)) {
			try (FileInputStream in = new FileInputStream(file)) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// A file that does not decode leaves the previous bitmap in place.
				if (bitmap != null) {
					bm = bitmap;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.i("ScreenshotPlayer", "---下载失败:" + url + "----");
		}
	}
}
