/*
 * A test screen whose buttons each forward to one BoardGuoRui instance: power off, screen off and
 * on, reboot, a screenshot shown in screenShotView, and a power-on scheduled three minutes ahead.
 */
package com.example.monitor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.multitime.poweronoff.boradguorui.BoardGuoRui;

import java.util.Calendar;

public class TextHaiSiMainActivity extends Activity {
	private ImageView screenShotView;
	private BoardGuoRui boardController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.haisi_text);
		Log.i("TextHaiSiMainActivity", Build.DEVICE);
		boardController = new BoardGuoRui();
		screenShotView = (ImageView) findViewById(R.id.screenShot_bmp);
		findViewById(R.id.powerOff).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boardController.powerOff();
			}
		});
		findViewById(R.id.screenOff).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boardController.screenOff();
			}
		});
		findViewById(R.id.screenOn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boardController.screenOn();
			}
		});
		findViewById(R.id.reboot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boardController.reboot();
			}
		});
		findViewById(R.id.screenShot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Elements 0 and 1 of the returned array are passed as the two screenshot
				// arguments; getScreenSize() is called once for each.
				Bitmap bitmap = boardController.getScreenShot(AppContext.getInstance().getScreenSize()[0], AppContext
						.getInstance().getScreenSize()[1]);
				// The bitmap is shown exactly as returned by getScreenShot.
				screenShotView.setImageBitmap(bitmap);

			}
		});
		findViewById(R.id.timer_powerOn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds 3 * 60 * 1000 = 180000 ms. Seconds are dropped, so 10:58:40 becomes 11:01.
				// Calendar.MONTH counts from 0, so March is passed to setPowerOn and logged as 2.
				long powerOnTime = System.currentTimeMillis();
				powerOnTime += 3 * 60 * 1000;
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(powerOnTime);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				Log.i("TextPowerOffActivity",year + "-" + month + "-" + day + " " + hour + ":" + minute);
				boardController.setPowerOn(year, month, day, hour, minute);
			}
		});
	}
}
