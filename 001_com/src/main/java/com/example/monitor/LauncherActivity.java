/*
 * Gates entry to InitMainActivity behind three steps in a fixed order: the "modify system
 * settings" grant, the overlay grant, and a runtime request for a fixed list of permissions
 * through PermissionHelper. When a settings grant is missing, the code opens that settings screen
 * with startActivityForResult and returns. onActivityResult then continues the chain from the step
 * that was shown. A refusal shows a toast and closes the activity one second later. Only a grant
 * for the bulk request opens InitMainActivity.
 */
package com.example.monitor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.bratania.PermissionHelper;
import com.bratania.ToastUtil;

public class LauncherActivity extends Activity implements PermissionHelper.PermissionCallback {

	/**
	 * These codes only tell the three results apart. Any values work as long as they differ from
	 * each other and from the -1 passed to onDenied.
	 */
	private int requestWriteSettingsCode = 9522,
				requestOverlayCode = 9533,
				requestPermissionsCode = 9527;
	public PermissionHelper permissionHelper;

	/**
	 * The outcome comes back through onRequestPermissionsResult, which PermissionHelper turns into
	 * onGranted or onDenied with requestPermissionsCode.
	 */
	private void requestAllPermissions(){
		permissionHelper.requestPermissions(requestPermissionsCode,
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.KILL_BACKGROUND_PROCESSES,
				Manifest.permission.RECEIVE_BOOT_COMPLETED,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_LOGS,
				Manifest.permission.REBOOT,
				Manifest.permission.WRITE_SECURE_SETTINGS,
				Manifest.permission.PACKAGE_USAGE_STATS,
				Manifest.permission.DISABLE_KEYGUARD,
				Manifest.permission.INSTALL_PACKAGES,
				Manifest.permission.SET_TIME,
				Manifest.permission.CLEAR_APP_CACHE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.SYSTEM_ALERT_WINDOW,
				Manifest.permission.SET_TIME_ZONE,
				Manifest.permission.INTERNET,
				Manifest.permission.WAKE_LOCK
		);
	}
	/**
	 * The request code is not checked, so any denial closes the activity. finish() is posted 1000
	 * ms later on a main-thread Handler.
	 */
	@Override
	public void onDenied(int requestCode) {
		ToastUtil.showToast(this, "权限失败");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		},1000);
	}

	/**
	 * Returns false once it has opened the overlay settings screen. Callers must return at that
	 * point and wait for onActivityResult with requestOverlayCode.
	 */
	public boolean checkOverlayPermission(){
		if(!Settings.canDrawOverlays(this)){
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent,requestOverlayCode);
			return false;
		}
		return true;
	}
	@Override
	public void onGranted(int requestCode) {
		// Other request codes are ignored, so only the bulk permission request moves on to
		// InitMainActivity.
		if(requestCode == requestPermissionsCode){
			ToastUtil.showToast(this, "权限成功");
			startActivity(new Intent(this,InitMainActivity.class));
			finish();
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		int errorCode = -1;
		// If overlay permission is still missing, checkOverlayPermission opens its screen and this
		// returns. That result later comes back with requestOverlayCode and is handled by the
		// second if.
		if(requestCode == requestWriteSettingsCode){
			if(Settings.System.canWrite(this)){
				if(!checkOverlayPermission()){
					return;
				}
				requestAllPermissions();
			}else{
				onDenied(errorCode);
				return;
			}
		}
		// This is a separate if rather than an else. Because each call carries only one request
		// code, at most one of the two blocks runs.
		if(requestCode == requestOverlayCode){
			if(Settings.canDrawOverlays(this)){
				requestAllPermissions();
			}else{
				onDenied(errorCode);
				return;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);


		permissionHelper = new PermissionHelper(this);
		permissionHelper.setCallback(this);

		//权限检测，引导用户授权
		if(!Settings.System.canWrite(this)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("我们的应用需要您授权\"修改系统设置\"的权限,请点击\"设置\"确认开启");
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							finish();
						}
					}
			);
			builder.setPositiveButton("设置",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:"+getPackageName()));
							startActivityForResult(intent,requestWriteSettingsCode);
						}
					}
			);
			// With cancelable off, the back key or an outside touch cannot close the dialog. Only
			// the two buttons end it.
			builder.setCancelable(false);
			builder.show();
			// Returning here keeps the overlay check and the bulk request waiting until the
			// settings screen reports back.
			return;
		}

		if(!checkOverlayPermission()){
			return;
		}
		requestAllPermissions();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding is required, or PermissionHelper never calls onGranted or onDenied.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
