/*
 * Embeds an activity of another installed application as this player's view. handlePrepare posts
 * embed to the handler. embed checks that the package is installed, starts the activity through
 * the context's LocalActivityManager under a fresh numeric id, keeps its decor view for getView
 * and calls ready(). handleRelease destroys that activity by the same id. The id counter and the
 * list of ids in use are static, so all instances share them, and frame, volume, mute, priority
 * and argument calls do nothing here.
 */
package com.meltevan.playcore.player;

import android.app.ActivityGroup;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.evnetix.utils.StringUtil;
import com.evnetix.utils.Tool;
import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

import java.util.ArrayList;

public class ApplicationPlayer extends Player {
	private String playerCode;
	private boolean returnView = false;
	/**
	 * Static counter that every instance shares; each embedded activity takes the next value as
	 * its id in the LocalActivityManager.
	 */
	private static int appCode = 0;
	/**
	 * Ids of the activities currently embedded, across all instances; embed adds one and
	 * handleRelease removes it.
	 */
	private static ArrayList<String> inUsingCodes = new ArrayList<String>();

	@Override
	public void setFrame(int frame) {
	}

	@Override
	public int getFrame() {
		return 0;
	}

	@Override
	public void setWH(int w, int h) {
	}

	@Override
	public void setVolume(int level) {
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public void mute(boolean muted) {
	}

	@Override
	public void setLP(int priority) {
	}

	@Override
	public void setArguments(Arguments arguments) {
	}

	@Override
	public View getView2() {
		return null;
	}

	/**
	 * Decor view of the embedded activity; null before embed succeeds and after release.
	 */
	View view;

	@Override
	public View getView() {
		return view;
	}

	@Override
	protected void handleInit(Context context, final String path) {
	}

	@Override
	public void setLocation(String path, String ext, int w, int h, int x, int y) {
		super.setLocation(path, ext, w, h, x, y);
	}

	/**
	 * The activity is created on the thread of init (a Looper thread, as an Activity needs), not on
	 * the pool thread that prepares.
	 */
	@Override
	protected void handlePrepare() {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				embed();
			}
		});
	}

	private void embed() {
		// Both the package name and the activity class name are taken from path through
		// StringUtil.
		String pkg = StringUtil.parsePackageName(path);
		// If the package is missing, nothing is started and ready() is never reached, so getView
		// keeps returning null.
		if (!check(pkg)) {
			return;
		}
		final String name = StringUtil.cutExt(path);
		String code = getAppCode();
		inUsingCodes.add(code);
		playerCode = code;
		ComponentName cn = new ComponentName(pkg, name);
		Intent it = new Intent();
		it.setComponent(cn);
		// The context must be an ActivityGroup, otherwise this cast throws ClassCastException.
		Window window = ((ActivityGroup) context).getLocalActivityManager().startActivity(code, it);
		view = window.getDecorView();
		// A view can have only one parent, so an attached decor view is detached before the caller
		// adds it elsewhere; the cast assumes that parent is a RelativeLayout.
		if(view.getParent()!=null){
			((RelativeLayout) view.getParent()).removeView(view);
		}
		ready();
	}

	/**
	 * 用来判断是否安装了需要的APK
	 * 
	 * @param pkg
	 * @return boolean
	 */
	public boolean check(String pkg) {
		try {
			context.getApplicationContext().getPackageManager()
					.getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void handleStart() {
	}

	@Override
	protected void handleStop() {
	}

	@Override
	protected long handlePause() {
		return 0;
	}

	@Override
	protected void handleRelease() {
		((ActivityGroup) context).getLocalActivityManager().destroyActivity(
				playerCode, true);
		// remove(Object) drops the first equal id string from the shared list.
		inUsingCodes.remove(playerCode);
		view = null;
	}

	@Override
	protected void handleOtherMsg(Message msg) {
	}

	private synchronized String getAppCode() {
		// Wraps to 0 before int overflow. The value is returned and then incremented, so a counter
		// at 5 yields "5" and moves on to 6.
		if (appCode >= Integer.MAX_VALUE - 8) {
			appCode = 0;
		}
		Tool.log("app类型播放器No:" + appCode);
		return (appCode++) + "";
	}
}
