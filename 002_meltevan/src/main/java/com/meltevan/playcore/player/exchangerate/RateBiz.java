/*
 * Loads exchange rates for the player: a background thread reads a local list, then RateManager
 * asks the server, and each non-empty list goes to ExchangeRatePlayer as an EventBus
 * RateListEvent. Repeat requests come from message 106 on the player's handler, which calls
 * getRateListFromNet again.
 */
package com.meltevan.playcore.player.exchangerate;

import android.os.Handler;
import android.util.Log;

import com.meltevan.playcore.player.exchangerate.infos.RateInfo;
import com.meltevan.playcore.player.exchangerate.services.RateManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RateBiz {

	private final static String TAG = "RateBiz";
	/**
	 * Copied once, at construction, from the static handler set in handleInit, so handleInit must
	 * run before a RateBiz is built.
	 */
	Handler mHandler = ExchangeRatePlayer.mHandler;
	private String mCurrentTime = "1971-01-01 00:00:00"; // 当前时间
	private int delayMillis = 5 * 1000;// 第一次刷新时间
	private int updateMillis = 100 * 1000;// 刷新时间

	private RateManager rateManager;
	boolean isConnected = true;
	List<RateInfo> infos;

	public static boolean isSendmessage = true;
	com.meltevan.playcore.player.exchangerate.infos.RateSettingInfo settingInfo;

	public RateBiz(com.meltevan.playcore.player.exchangerate.infos.RateSettingInfo settingInfo) {
		this.settingInfo = settingInfo;
		rateManager = new RateManager(settingInfo);
		updateMillis = settingInfo.getRefreshInterval();
		// Time of construction, as yyyy-MM-dd HH:mm:ss, sent with every net request.
		mCurrentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		infos = new ArrayList<>();
	}

	public void startThread(boolean isSendMessage) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getRateInfo();
			}
		}).start();
	}

	private void getRateInfo() {
		infos = RateManager.getRateListFromLocal();
		refresh();
	}

	/**
	 * A non-empty local list is shown at once and the first net request follows as message 106
	 * after delayMillis; otherwise the server is asked straight away.
	 */
	private void refresh() {
		if (infos != null && !infos.isEmpty()) {
			mHandler.sendEmptyMessageDelayed(106, delayMillis);
			sendListToPlayer(infos);
			return;
		}
		getRateListFromNet();
		mHandler.sendEmptyMessage(106);
	}

	private void sendListToPlayer(List<RateInfo> rateList) {
		EventBus.getDefault().post(new EventBean.RateListEvent(rateList));
	}

	public void getRateListFromNet() {
		Log.i("RateBiz", " -------net work start----------");
		rateManager.setRateInfosListenner(new RateManager.RateInfosListenner() {

			@Override
			public void onSuccess(List<RateInfo> rateInfos) {
				// A null or empty reply counts as a failure and asks again through 106 at once.
				if (rateInfos == null || rateInfos.isEmpty()) {
					mHandler.sendEmptyMessage(106);
					return;
				}
				isConnected = false;
				infos = rateInfos;
				sendListToPlayer(rateInfos);
			}

			@Override
			public void onFail() {
				mHandler.sendEmptyMessage(106);
			}
		});
		rateManager.getRateListFromNet(mCurrentTime);
	}
}
