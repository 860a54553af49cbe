/*
 * Runs once at startup to prepare the device. It stops two services, sets up storage folders and,
 * on two named device builds, removes a dispatcher package. It then copies two bundled raw APKs
 * into the app's files folder and installs each one, either by passing the path to the service
 * from AppContext or through SilentInstaller. That work runs on a background thread, which posts
 * progress text to the main-thread handler. The handler shows the text, starts BootStarter, and
 * after a delay launches the dispatcher activity and finishes this one.
 */
package com.example.monitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selnelor.android.tvapi.HitvManager;
import com.evvato.monitor.MonitorService;
import com.evvato.remote.RemoteService;
import com.evvato.remote.SilentInstaller;
import com.evvato.winallplayer.AppContext;
import com.meltevan.preference.StoragePaths;
import com.calrilor.secondshot.SecondShotClient;
import com.cynovia.control.ShellRunner;

@SuppressLint("HandlerLeak")
public class InitMainActivity extends Activity {

	/**
	 * Created on the main thread, so every case runs there. A what of 0 starts BootStarter, 1
	 * replaces the status text, and 2 launches the dispatcher, optionally binds SecondShotClient,
	 * and closes this activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				BootStarter.start(InitMainActivity.this);
				break;
			case 1:
				// msg.obj is always a full snapshot of logBuffer, so setText shows every line so
				// far instead of appending to the text.
				statusView.setText(msg.obj.toString());
				break;
			case 2:
				Intent its = new Intent(Intent.ACTION_MAIN);
				its.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName cp = new ComponentName("com.example.playdispatch", "com.MainActivity");
				its.setComponent(cp);
				its.setAction(Intent.ACTION_VIEW);
				// If the dispatcher activity is not installed, the exception is swallowed and the
				// activity still reaches finish() below.
				try {
					startActivity(its);
				} catch (ActivityNotFoundException e) {
					
				}
				if (AppContext.player) {
					SecondShotClient.getInstance().bind(AppContext.getInstance());
				}
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The app's own files folder, set in onCreate; both APK copies are written under this
	 * directory, where no other app can replace them before they are installed.
	 */
	private String installDir;
	private TextView statusView;
	/**
	 * Only the installer thread appends to this builder. Each message carries its own toString()
	 * copy, so the main thread never reads the builder.
	 */
	private StringBuilder logBuffer = new StringBuilder();

	/**
	 * Runs synchronously on the main thread from onCreate, before the install thread starts. A
	 * failure is only logged.
	 */
	private void uninstallDemoPlayer(){
		String deviceName = Build.DEVICE;
		Log.d("dev", "deleteniisplayer: ----------" + deviceName);
		try {
			ShellRunner.exec("pm uninstall com.example.playdispatch");
		} catch (Exception e) {
			Log.d("dev", "卸载异常: ----------" + deviceName);
			e.printStackTrace();
		}
	}

	private void installPackages(){
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				logBuffer.append(getResources().getString(R.string.install_net) + "\n");
				message.obj = logBuffer.toString();
				handler.sendMessage(message);
				// Each branch below overwrites both values before they are appended to the status
				// text.
				String netManager = "false", niisplayer = "true";
				SilentInstaller.copyRawResourceToFile(InitMainActivity.this, R.raw.netfileservice, installDir + "/netfileservice.apk");
				// With a service present, the install is handed over by path. "true" here means
				// only that setPath did not throw, not that the package is installed.
				if (AppContext.getService() != null){
					try {
						AppContext.getService().setPath(installDir + "/netfileservice.apk");
						netManager = "true";
					}catch (Exception e){
						netManager = "false";
					}
				}else {
					// Uses installSilently on API 21 and above and runPmInstall below that. The
					// returned string, for example "true", becomes the logged result.
					netManager = Build.VERSION.SDK_INT >= 21 ? SilentInstaller
							.installSilently(installDir + "/netfileservice.apk") : SilentInstaller
							.runPmInstall(installDir + "/netfileservice.apk");
				}
				Message msg1 = new Message();
				msg1.what = 1;
				logBuffer.append(netManager + "\n");
				msg1.obj = logBuffer.toString();
				handler.sendMessage(msg1);

				Message msg2 = new Message();
				msg2.what = 1;
				logBuffer.append(getResources().getString(R.string.install_player) + "\n");
				msg2.obj = logBuffer.toString();
				handler.sendMessage(msg2);
				// The second APK is handled only after the first has finished, because both steps
				// run one after another on the same thread.
				SilentInstaller.copyRawResourceToFile(InitMainActivity.this, R.raw.niisplayer, installDir + "/niisplayer.apk");
				if (AppContext.getService() != null) {
					try {
						AppContext.getService().setPath(installDir + "/niisplayer.apk");
						niisplayer = "true";
					}catch (Exception e){
						niisplayer = "false";
					}
				}else {
					niisplayer = Build.VERSION.SDK_INT >= 21 ? SilentInstaller
							.installSilently(installDir + "/niisplayer.apk") : SilentInstaller
							.runPmInstall(installDir + "/niisplayer.apk");
				}
				Message msg3 = new Message();
				msg3.what = 1;
				logBuffer.append(niisplayer + "\n");
				msg3.obj = logBuffer.toString();
				handler.sendMessage(msg3);

				Message msg4 = new Message();
				msg4.what = 1;
				// This last status line gets no trailing newline, since nothing is appended after
				// it.
				msg4.obj = logBuffer.append(getResources().getString(R.string.load)).toString();
				handler.sendMessage(msg4);

				// Both messages go through the same handler, so BootStarter starts first. The
				// dispatcher launch follows 30000 ms later on API 21 and above, or 5000 ms later
				// below that.
				handler.sendEmptyMessage(0);
				/* 延时后启动播放调度程序 */
				handler.sendEmptyMessageDelayed(2, Build.VERSION.SDK_INT >= 21 ? 30000 : 5000);
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		statusView = (TextView) findViewById(R.id.installmsg);
		new HostEncryptor();
		IntentFilter  filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addDataScheme("package");
		stopService(new Intent(this, MonitorService.class));
		stopService(new Intent(this, RemoteService.class));
		StoragePaths.initDirectories(this);
		// This must be set before installPackages() starts its thread, because that thread builds
		// both APK paths from it.
		installDir = getFilesDir().getPath();
		String deviceName = Build.DEVICE;// 设备名称
		Log.d("dev", "onCreate: ----------" + deviceName);
		// On "56iqDS" the uninstall runs as a shell command. On the other board, the same command
		// string is handed to the HitvManager audio controller's setParameter.
		if ("56iqDS".equals(Build.DEVICE)) {
			uninstallDemoPlayer();
		} else if ("LgHi3751V310_1024M".equals(Build.DEVICE)) {
			HitvManager.getInstance().getAudio().setParameter("pm uninstall com.example.playdispatch");
		}
		/****************** 安装网络管理 以及 播放器等 *****************/
		installPackages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
}
