/*
 * Asks whether to power off now, using a dialog and a countdown of countDownSeconds. Pressing
 * confirm, or letting the timer expire, calls MultiTime.loadInOff on MULTITIME_FILE_PATH. Both
 * buttons cancel the timer so that it cannot also fire, and onDestroy cancels it too.
 */
package com.example.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.evvato.winallplayer.timer.DelayedTimerTask;
import com.evvato.winallplayer.multitime.MultiTime;

// 关机倒计时
public class PowerOffCountDown extends Activity {
	AlertDialog confirmDialog;// 创建确认对话框
	//倒计时
	DelayedTimerTask countDownTimer;
	//倒计时秒数
	int countDownSeconds = 10;

	private void showPowerOffDialog(){
		logMessage(">>>countDown()");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认关机");
		builder.setMessage("当前处于关机时段是否关机? 将在"+countDownSeconds+"秒内自动确认");
		// 添加确认按钮点击事件
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 用户点击确认
				logMessage("用户确认");
				MultiTime.getInstance().loadInOff(MultiTime.MULTITIME_FILE_PATH);
				//关闭定时器，防重复执行
				cancelCountDown();
				//关闭对话框
				dialog.dismiss();
			}
		});
		// 添加取消按钮点击事件
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 用户点击取消
				logMessage("用户取消");
				cancelCountDown();
				//关闭对话框
				dialog.dismiss();
			}
		});
		// 创建对话框
		confirmDialog = builder.create();
		// Without this, back or an outside touch would close the dialog without cancelling the
		// timer, and the power-off would still run when the countdown ends.
		confirmDialog.setCancelable(false);
		confirmDialog.show();
		logMessage("显示弹窗,让用户选择是否执行关机");

		// DelayedTimerTask is given milliseconds, so 10 * 1000 = 10000 ms. The timer starts only
		// after the dialog is shown.
		countDownTimer = new DelayedTimerTask(countDownSeconds * 1000) {
			@Override
			public void run() {
				// If confirm or cancel already ran, cancelCountDown() stops this task before it
				// reaches this point.
				if (confirmDialog != null){
					confirmDialog.dismiss();
				}
				logMessage(countDownSeconds+"秒时间到,用户无操作,自动执行");
				MultiTime.getInstance().loadInOff(MultiTime.MULTITIME_FILE_PATH);
			}
		};
		countDownTimer.start();
		logMessage(countDownSeconds+"秒定时器开启");
	}

	private void logMessage(String message) {
		Log.i("PowerOffCountdown",message);
	}

	private void cancelCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();//取消倒计时
			logMessage("定时器取消");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPowerOffDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops a destroyed activity from still triggering the power-off when the
		// countdown ends.
		cancelCountDown();
	}
}
