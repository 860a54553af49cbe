/*
 * Runs one scheduled item once, at its start time. start arms a DelayedTimerTask for the remaining
 * delay. When it fires, execute applies the operation to the screen, the download limits or the
 * audio streams, marks the timer finished and asks MultiTime to reload. state moves from idle to
 * started and then to finished or cancelled. start acts only from idle, so each MtTimer runs at
 * most once and a new one is needed for the next item.
 */
package com.evvato.winallplayer.multitime;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.common.util.DebugLog;
import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.multitime.entity.MtInfo;
import com.evvato.winallplayer.timer.DelayedTimerTask;

import java.util.Date;

public class MtTimer
{
	/**
	 * A new timer's state field is 0, which is STATE_IDLE.
	 */
	public static int STATE_IDLE = 0;
	public static int STATE_STARTED = 1;
	public static int STATE_CANCEL = 2;
	public static int STATE_FINISHED = 3;

	private int state;

	private Date startTime;
	private int operation;
	private int floatControl;
	private DelayedTimerTask timer;

	public MtTimer (Date startTime, int operation, int floatControl) {
		this.startTime = startTime;
		this.operation = operation;
		this.floatControl = floatControl;
	}

	private void execute () {

		String msg = "";

		// Operations 2 to 7 act here. Any other value still logs, finishes and reloads.
		if (operation == MtInfo.OPERATION_SCREEN_ON) {
			AppContext.getBoard().screenOn();
		} else if (operation == MtInfo.OPERATION_SCREEN_OFF) {
			AppContext.getBoard().screenOff();
		} else if(operation == MtInfo.OPERATION_DOWNLOAD_DISABLE) {
			FileTransferManager.getInstance().setNetworkMode(true, 1);

			msg = "禁止下载";
			log(msg);

		}else if (operation == MtInfo.OPERATION_DOWNLOAD_ENABLE) {

			// floatControl is passed as the download speed and logged in k; disabling passes 1
			// instead.
			FileTransferManager.getInstance().setNetworkMode(true, floatControl);

			msg = "允许下载,速度为：" + floatControl + "k";
			log(msg);

		}else if (operation == MtInfo.OPERATION_SOUND_ENABLE){

			setMute(false);

			msg = "开启声音" ;
			log(msg);

		}else if (operation == MtInfo.OPERATION_SOUND_DISABLE){

			setMute(true);

			msg = "关闭声音" ;
			log(msg);
		}
		
		DebugLog.debug("执行多时段事项: 类型" + operation + ", 时间" + new Date());

		state = STATE_FINISHED;
		MultiTime.getInstance().reload();
	}

	private void log (String msg) {
		Log.i(MtTimer.class.getSimpleName(), msg);
	}

	private void setMute(boolean mute) {

		AudioManager audioManager  = (AudioManager) AppContext.getInstance().getSystemService(Context.AUDIO_SERVICE);

		if (mute){

			// Muting touches only streams whose volume is above 0: with alarm 5, music 0 and
			// system 3, the alarm and system streams are muted and music is left alone. Unmuting
			// clears all three streams unconditionally.
			int loundAlarm = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			int loundMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int loundSys = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);


			if (loundAlarm > 0){
				audioManager.setStreamMute(AudioManager.STREAM_ALARM, mute);
			}


			if (loundMusic > 0){
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
			}

			// 系统音量已为 0 时不再静音系统声音
			if (loundSys <= 0){
				return;
			}

		}else {
			audioManager.setStreamMute(AudioManager.STREAM_ALARM, mute);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);

		}

		audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, mute);
	}

	/**
	 * Cancelling a timer that never started still sets STATE_CANCEL, so a later start does
	 * nothing.
	 */
	public void cancel () {
		if (timer != null) {
			timer.cancel();
		}

		state = STATE_CANCEL;
	}

	public int getState() {
		return state;
	}

	public void start () {
		if (startTime == null)
			return;

		if (state != STATE_IDLE)
			return;

		if (timer != null)
			timer.cancel();

		long curTime = System.currentTimeMillis();
		// Example: a start of 10:00:30 with now 10:00:00 gives a 30 000 ms delay; a start already
		// past gives a negative delay, which is passed on as is.
		long time = startTime.getTime() - curTime;
		timer = new DelayedTimerTask(time) {
			@Override
			public void run() {
				MtTimer.this.execute();
			}
		};

		timer.start();

		state = STATE_STARTED;
	}

}
