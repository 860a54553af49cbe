/*
 * Adjusts the music stream volume by one step from a broadcast carrying a numpad key code in the
 * KEY_CODE extra. Minus lowers it but not below a floor read from the lower_brightness
 * preferences, plus raises it but not above the stream maximum, and other codes change nothing.
 */
package com.example.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

public class VolumeBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		int newVolume;
		// A missing extra gives 0, which matches neither case, so nothing changes.
		int keyCode =intent.getIntExtra("KEY_CODE", 0);
		SharedPreferences sp = context.getSharedPreferences("lower_brightness", Context.MODE_PRIVATE);
		int lowerVolume = sp.getInt("lowerVolume", 0);// 音量
		Log.i("VolumeBroadcastReceiver", "音量下限:" + lowerVolume);
		final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Log.i("VolumeBroadcastReceiver", "最大音量:" + maxVolume);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.i("VolumeBroadcastReceiver", "当前音量:" + curVolume);
		switch (keyCode) {
		case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
			newVolume = curVolume - 1;
			Log.i("VolumeBroadcastReceiver", "音量-  " + newVolume);
			// This clamps at the floor: current 4 with floor 3 gives 3, and current 1 with floor 3
			// also gives 3, so minus can raise the volume.
			if (newVolume <= lowerVolume) {
				newVolume = lowerVolume;
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_SHOW_UI);
			break;

		case KeyEvent.KEYCODE_NUMPAD_ADD:
			newVolume = curVolume + 1;
			Log.i("VolumeBroadcastReceiver", "音量+  " + newVolume);
			if (newVolume > maxVolume) {
				newVolume = maxVolume;
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_SHOW_UI);
			break;
		default:
			break;
		}
		
	}

}
