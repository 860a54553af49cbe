/*
 * Plays RTSP channels from an argument list with MediaPlayer on a SurfaceView, and switches
 * channels on digit or up/down key codes delivered by broadcast. setArguments builds a sorted
 * channel list and picks the default index, or on boot the saved one. Playback begins only after
 * three things have happened: the list is set, handleStart has run and the surface exists.
 * Whichever of handleStart or surfaceChanged comes last calls playIndex, which saves the index,
 * rebuilds the MediaPlayer and locks key control for 5 s. After a completion, a timer replays the
 * current channel while the network is up, unless the last error code rules that out;
 * handleRelease stops the player, the timers and the receiver.
 */
package com.meltevan.playcore.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnetix.utils.Tool;
import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.timer.FlexibleDelayer;
import com.meltevan.timer.FlexibleTimer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RtspPlayer extends Player {

	String hengqin = "rtsp://203.0.113.10:554/live/1/67A7572844E51A64/f68g2mj7wjua3la7.sdp";
	String cheku = "rtsp://203.0.113.10:554/live/1/0547424F573B085C/gsfp90ef4k0a6iap.sdp";
	String zhuhai = "rtsp://203.0.113.10:554/live/1/66251FC11353191F/e7ooqwcfbqjoo80j.sdp";
	static final String ERROR_MSG_PLEASE_ENTER_CORRECT_CHANNELNO = "请输入正确的频道号";
	static final String ERROR_MSG_CHANNEL_NOT_EXIST = "频道号内容为空";

	private boolean returnView = false;
	MediaPlayer mediaPlayer;
	SurfaceHolder holder;

	/**
	 * Position in channelList, not a channel number; next and previous move it with wraparound,
	 * and playIndex sets it once an index passes its checks.
	 */
	private int currIndex = 0;
	int defaultChannelIndex = 0;
	/**
	 * 是否调用start方法
	 */
	boolean hasCallStart = false;
	/**
	 * 是否设置频道列表
	 */
	boolean hasSetChannelList = false;
	/**
	 * surface是否被创建
	 */
	boolean isViewCreated = false;
	/**
	 * 是否有成功开始过一次(处理播放列表,在设置频道列表中途切出去又切回来的情况)
	 */
	boolean hasSuccessStartOnce = false;
	protected long duration;
	protected long finishTime = -1;

	class RtspChannel implements Comparable<RtspChannel> {
		public int channelNo;
		public String address;
		public String name;
		public boolean isDefaultChannel;

		@Override
		public int compareTo(RtspChannel another) {
			return this.channelNo - another.channelNo;
		}
	}

	/**
	 * map finds a channel by its number, and channelList gives the order used for indexes;
	 * setArguments rebuilds both on every call.
	 */
	HashMap<Integer, RtspChannel> map;
	ArrayList<Integer> channelList;

	@Override
	public void setFrame(int frame) {
		// 不用调帧
	}

	@Override
	public int getFrame() {
		return 0;
	}

	@Override
	public void setWH(int w, int h) {
		// 不用调尺寸
	}

	@Override
	public void setVolume(int v) {
		// 不用调音量
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public void mute(boolean muted) {
		// 不用静音
	}

	@Override
	public void setLP(int lp) {
		// 不设置lp
	}

	@Override
	public void setLocation(String tplName, String key, int width, int height,
			int x, int y) {
		super.setLocation(tplName, key, width, height, x, y);
	}

	/**
	 * A child node whose channelNo is missing or not numeric makes Integer.parseInt throw. On
	 * boot, a saved index replaces the default without a range check here; playIndex rejects an
	 * index outside the list with a toast.
	 */
	@Override
	public void setArguments(Arguments arg) {
		ArrayList<RtspChannel> list = new ArrayList<>();
		map = new HashMap<Integer, RtspPlayer.RtspChannel>();
		channelList = new ArrayList<>();
		for (Arguments arguments : arg.getChildNodeList()) {
			Map<String, String> attrs = arguments.getAttribute();
			RtspChannel c = new RtspChannel();
			c.channelNo = Integer.parseInt(attrs.get("channelNo"));
			c.name = attrs.get("name");
			c.address = attrs.get("address");
			String isDefStr = attrs.get("isDefaultChannel");
			c.isDefaultChannel = "1".equals(isDefStr);
			list.add(c);
		}
		sortAndBuildMap(list);

		/* 参数设置完成 */
		hasSetChannelList = true;
		// This is the first getLastIndex call after boot, so isJustBoot is still true for the
		// resumeLastChannel check that follows in handleStart or surfaceChanged.
		if (RtspChannelSaver.getInstance(context).isJustBoot) {
			int lastIndex = RtspChannelSaver.getInstance(context)
					.getLastIndex();
			// -1: nothing saved yet, the default channel stays.
			if (lastIndex > -1) {
				defaultChannelIndex = lastIndex;
			}
		}
		// If playback has already succeeded once, a list that arrives later is played at once
		// instead of waiting for a new start.
		if (hasSuccessStartOnce) {
			playIndex(defaultChannelIndex);
			debug("setAppending>>>播放器已经开始播放,播放列表默认频道索引: "+defaultChannelIndex+"of "+channelList.toString());
		}
		

	}

	/**
	 * channelList holds the channel numbers in ascending order, map the channels by number; the
	 * channel marked isDefaultChannel gives defaultChannelIndex.
	 */
	private void sortAndBuildMap(ArrayList<RtspChannel> list) {
		Collections.sort(list);
		for (RtspChannel c : list) {
			if (c.isDefaultChannel) {
				defaultChannelIndex = channelList.size();
			}
			channelList.add(c.channelNo);
			map.put(c.channelNo, c);
		}
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public View getView2() {
		return null;
	}

	private RelativeLayout view;

	/**
	 * setupView must run before setupSurface, because setupSurface attaches the frame layout and
	 * number overlay that setupView creates.
	 */
	@Override
	protected void handleInit(Context context, String path) {
		this.context = context;
		setupView();
		setupKeyListener();
		setupSurface();
	}
	
	private FrameLayout frameLayout;
	private TextView tvNum;
	private SurfaceView surfaceView;

	/**
	 * The number overlay starts hidden and only appears through showChannel; the views are added
	 * to the layout in setupSurface.
	 */
	private void setupView() {
		view = new RelativeLayout(context);
		frameLayout = new FrameLayout(context);
		
		RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(frameLayoutParams);
		
		tvNum = new TextView(context);
		tvNum.setTextColor(Color.GREEN);
		tvNum.setText("00");
		FrameLayout.LayoutParams tvNumParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		tvNumParams.gravity = Gravity.RIGHT;
		tvNum.setLayoutParams(tvNumParams);
		tvNum.setTextSize(32);
		tvNum.setVisibility(View.INVISIBLE);
	}

	

	/* 接收广播,处理按键事件 */
	class KeyBroadcastListener extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			int keyCode = intent.getIntExtra("KEY_CODE", 0);
			// 0 表示 如果没有按键值传进来 就不响应按键事件
			onKey(keyCode);
		}
	}

	/* 注册按键监听 */
	private void setupKeyListener() {
		// Because of the permission argument, only senders that hold com.permission.MyBroadcast
		// reach this receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.meltevan.playcore");
		myKeyBroadcastListener = new KeyBroadcastListener();
		context.registerReceiver(myKeyBroadcastListener, filter,
				"com.permission.MyBroadcast", null);
	}

	BroadcastReceiver myKeyBroadcastListener;

	private void unRegisterKeyListener() {
		if (myKeyBroadcastListener != null) {
			context.unregisterReceiver(myKeyBroadcastListener);
		}
	}

	/**
	 * key1 holds the first digit typed, with -1 meaning no digit is pending; tmpChannel is the
	 * two-digit number built from key1 and key2.
	 */
	int key1 = -1;
	int key2 = -1;
	int tmpChannel = -1;

	/**
	 * Keys are ignored, apart from a toast, until the 5 s lockout after the last switch has ended.
	 * Example: keys 1 then 2 (codes 8 and 9) give key1=1 and key2=2, so tmpChannel=12 goes to
	 * gotoChannel(12). Entering 0 then 0 gives 0, which shows an error and returns with key1 still
	 * 0, so the next digit is paired with that 0.
	 */
	private void onKey(int keyCode) {
		if (!canBeControl) {
			Tool.toast(context, "请稍后操作...");
			return;
		}
		Tool.toast(context, "按键：" + (keyCode - KeyEvent.KEYCODE_0));
		if (keyCode > 6 && keyCode < 17) {
			/* 数字键0-9的keyCode为7-16,减去7得到数字 */
			if (key1 == -1) {
				key1 = keyCode - KeyEvent.KEYCODE_0;
				showChannel(key1 + "");
			} else {
				key2 = keyCode - KeyEvent.KEYCODE_0;
				tmpChannel = key1 * 10 + key2;
				showChannel(key1 + "" + key2);
				if (tmpChannel <= 0) {
					Toast.makeText(context,
							ERROR_MSG_PLEASE_ENTER_CORRECT_CHANNELNO,
							Toast.LENGTH_SHORT).show();
					return;
				}
				gotoChannel(tmpChannel);
				key1 = -1;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
			next();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_PAGE_UP) {
			previous();
		}
	}

	


	/**
	 * tvNum is added after surfaceView, so it is drawn over the video. surfaceCreated records that
	 * a display exists, and surfaceChanged starts playback when handleStart has already run.
	 */
	private void setupSurface() {
		surfaceView = new SurfaceView(context);
		view.setGravity(Gravity.CENTER);
		view.addView(frameLayout);
		frameLayout.addView(surfaceView);
		frameLayout.addView(tvNum);
		holder = surfaceView.getHolder();
		holder.setFormat(PixelFormat.RGBA_8888);
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				isViewCreated = true;
				if (mediaPlayer != null) {
					mediaPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				if (mediaPlayer != null) {
					mediaPlayer.setDisplay(holder);
				}
				// surfaceChanged can fire again when the surface size changes, and each time it
				// reaches playIndex the stream is restarted.
				if (hasCallStart) {
					boolean hasResumeLastChannel = resumeLastChannel();
					if (hasResumeLastChannel) {
						return;
					}else{
						playIndex(defaultChannelIndex);
						debug("surfacechanged: "+defaultChannelIndex);
					}
				}
			}
		});
	}

	/**
	 * canBeControl is false from each playIndex call until DELAY_ENABLE_CONTROL (5000 ms) has
	 * passed.
	 */
	boolean canBeControl = false;
	private static final long DELAY_ENABLE_CONTROL = 5000;
	FlexibleDelayer enableControlDelayer;

	/**
	 * Cancelling the pending delayer makes rapid switches restart the full 5 s window instead of
	 * unlocking early.
	 */
	private void startEnableControlTimer() {
		if (enableControlDelayer != null) {
			enableControlDelayer.cancel();
		}
		enableControlDelayer = new FlexibleDelayer(DELAY_ENABLE_CONTROL) {

			@Override
			public void run() {
				enableControl();
			}
		};
		enableControlDelayer.start();
	}

	private void enableControl() {
		canBeControl = true;
	}

	private void disableControl() {
		canBeControl = false;
	}

	private static final int DELAY_SHOWCHANNEL_STRING = 5000;
	private static final int MSG_WHAT_SHOW_CHANNEL = 1;
	private static final int MSG_WHAT_HIDE_CHANNEL = 2;
	FlexibleDelayer showChannelDelayer;
	/**
	 * The hide request arrives as a message, so hideChannel runs on the thread whose looper this
	 * Handler was created on; MSG_WHAT_SHOW_CHANNEL does nothing.
	 */
	Handler showChannelHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_SHOW_CHANNEL:
				break;
			case MSG_WHAT_HIDE_CHANNEL:
				hideChannel();
				break;
			}
		}
	};

	/**
	 * Each call resets the 5 s hide delay. For example, pressing 1 and then 2 within 5 s shows
	 * "1", then "12", and the overlay is hidden 5 s after the 2.
	 */
	private void showChannel(String channelStr) {
		if (showChannelDelayer != null) {
			showChannelDelayer.cancel();
		}
		tvNum.setText(channelStr);
		tvNum.setVisibility(View.VISIBLE);
		showChannelDelayer = new FlexibleDelayer(DELAY_SHOWCHANNEL_STRING) {
			
			@Override
			public void run() {
				Message m = showChannelHandler.obtainMessage(MSG_WHAT_HIDE_CHANNEL);
				m.sendToTarget();
			}
		};
		showChannelDelayer.start();
	}
	
	private void hideChannel(){
		tvNum.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void handlePrepare() {
		ready();
	}

	/**
	 * This is ignored until setArguments has run. If the surface does not exist yet, only
	 * hasCallStart is set and surfaceChanged starts playback later.
	 */
	@Override
	protected void handleStart() {
		if (!hasSetChannelList) {
			return;
		}
		hasCallStart = true;
		if (isViewCreated) {
			boolean hasResumeLastChannel = resumeLastChannel();
			if (hasResumeLastChannel) {
				return;
			}else{
				playIndex(defaultChannelIndex);
				debug("start: "+defaultChannelIndex);
			}
		}
	}

	/**
	 * The control lockout is applied before the checks, so even a rejected index blocks keys for 5
	 * s. An index that passes is saved before the stream is prepared, so a channel that then fails
	 * is still the one resumed after boot.
	 */
	private void playIndex(int index) {
		
		disableControl();
		startEnableControlTimer();
		tryReleaseResource();
		if (channelList == null) {
			return;
		}
		if (channelList.size() < 1) {
			return;
		}
		if (index < 0) {
			toast(ERROR_MSG_PLEASE_ENTER_CORRECT_CHANNELNO);
			return;
		}
		if (index > channelList.size() - 1) {
			String error_msg = "不能跳转到频道指针" + index + ", 频道数目为："
					+ channelList.size();
			toast(error_msg);
			return;
		}
		RtspChannel rtspChannel = map.get(channelList.get(index));
		Uri uri = Uri.parse(rtspChannel.address);
		currIndex = index;
		toast("跳转到频道" + rtspChannel.channelNo);
		RtspChannelSaver.getInstance(context).saveIndex(index);

		// Only one MediaPlayer is kept: the previous one is released before its replacement is
		// created.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// tryRestartOnCompletion schedules retries unless the recorded error code forbids
				// it, and returns true in that error case.
				boolean isOnError = tryRestartOnCompletion();
				// 若复位，则不做播放
				if (finishTime != -1 && !isOnError) {
					mediaPlayer.start();// 再次播放, 即变相循环播放了
				}
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				duration = mp.getDuration();
				mediaPlayer.start();
				hasSuccessStartOnce = true;
			}

		});
		mediaPlayer.setOnErrorListener(new MyOnErrorListener());
		mediaPlayer.setOnBufferingUpdateListener(new MyOnBufferListener());
		// If the surface is not ready yet, surfaceCreated attaches the display to this player
		// later.
		if (isViewCreated) {
			mediaPlayer.setDisplay(holder);
		}
		try {
			mediaPlayer.setDataSource(context, uri);
			// If setDataSource throws, the exception is printed and the new player stays
			// unprepared, so no start or completion follows.
			mediaPlayer.prepareAsync(); // 异步准备
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a channel number, not an index. With channels [2, 5, 9], entering 05 plays index 1;
	 * entering 07, an unknown number, shows a toast and falls back to index 0, which is channel 2.
	 */
	private void gotoChannel(int channel) {
		RtspChannel c = map.get(channel);
		if (c == null) {
			toast("频道号内容为空: " + channel);
			playIndex(0);
			return;
		}
		int index = channelList.indexOf(channel);
		playIndex(index);
	}

	/**
	 * Example with three channels: from index 2, the next step wraps to 0. With one channel or
	 * none, nothing happens.
	 */
	private void next() {
		if (channelList.size() <= 1) {
			return;
		}
		if (currIndex == channelList.size() - 1) {
			currIndex = 0;
		} else {
			currIndex++;
		}
		playIndex(currIndex);
		debug("next: "+defaultChannelIndex);
	}

	private void previous() {
		if (channelList.size() <= 1) {
			return;
		}
		if (currIndex == 0) {
			currIndex = channelList.size() - 1;
		} else {
			currIndex--;
		}
		playIndex(currIndex);
		debug("prev: "+defaultChannelIndex);
	}

	int restartAttempCount = 0;
	int errorCode = -1;
	FlexibleTimer restartTimer;
	long RESTART_PERIOD = 10 * 1000;
	// 最大重连次数
	long DEFAULT_RESTART_ATTEMP_TIMES = 1000;
	boolean hasRestart = false;

	/**
	 * Runs on each tick of restartTimer. After more than DEFAULT_RESTART_ATTEMP_TIMES attempts, or
	 * when hasRestart is set, it cancels the timer and clears the counters, but it still makes
	 * this one attempt.
	 */
	private Handler restartHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (restartAttempCount > DEFAULT_RESTART_ATTEMP_TIMES || hasRestart) {
				// 如果连续尝试重连n次都不成功，停止连接
				restartTimer.cancel();
				resetRestartData();
			}
			tryRestart();
		}
	};

	/**
	 * Returns true when errorCode is MEDIA_ERROR_UNKNOWN or -38, and in that case no retry is
	 * scheduled. Otherwise the timer is built with 0 and RESTART_PERIOD (10 000 ms), and each run
	 * posts one message to restartHanlder.
	 */
	private boolean tryRestartOnCompletion() {
		if (restartTimer != null) {
			restartTimer.cancel();
		}
		if (errorCode == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			// 未知错误
			stopRestartTimer();
			return true;
		} else if (errorCode == -38) {
			stopRestartTimer();
			return true;
		}
		restartTimer = new FlexibleTimer(0, RESTART_PERIOD) {
			@Override
			public void run() {
				Message m = restartHanlder.obtainMessage();
				m.sendToTarget();
			}
		};
		restartTimer.start();
		return false;
	}

	private void stopRestartTimer() {
		if (restartTimer != null) {
			restartTimer.cancel();
		}
	}

	/**
	 * Each tick counts as an attempt, but the channel is replayed only when an active network
	 * reports itself available.
	 */
	private void tryRestart() {
		restartAttempCount++;
		boolean hasNet = checkNet();
		if (hasNet) {
			restart();
		}
	}

	/**
	 * Returns false when there is no context or no active network.
	 */
	private boolean checkNet() {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * After one successful replay the periodic timer is cancelled; the new player's completion can
	 * schedule retries again.
	 */
	private void restart() {
		playIndex(currIndex);
		debug("restart: "+currIndex);
		stopRestart();
	}

	private void stopRestart() {
		hasRestart = false;
		if (restartTimer != null) {
			restartTimer.cancel();
		}
	}

	private void resetRestartData() {
		restartAttempCount = 0;
		hasRestart = false;
	}

	/**
	 * Returns true only when it issued playIndex, that is while isJustBoot was still true and an
	 * index had been saved. This getLastIndex call is normally the second one, so it ends the boot
	 * phase.
	 */
	private boolean resumeLastChannel() {
		if (RtspChannelSaver.getInstance(context).isJustBoot) {
			int lastIndex = RtspChannelSaver.getInstance(context)
					.getLastIndex();
			if (lastIndex > -1) {
				playIndex(lastIndex);
				return true;
			}
		}
		return false;
	}

	@Override
	protected void handleStop() {
	}

	@Override
	protected long handlePause() {
		return 0;
	}

	/**
	 * Clearing hasSetChannelList, hasCallStart and isViewCreated means that setArguments,
	 * handleStart and a new surface are all needed again before playback. hasSuccessStartOnce is
	 * left set, so a later setArguments plays at once.
	 */
	@Override
	protected void handleRelease() {
		finishTime = -1;
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (showChannelDelayer != null) {
			showChannelDelayer.cancel();
		}
		if (enableControlDelayer != null) {
			enableControlDelayer.cancel();
		}
		stopRestartTimer();
		hasSetChannelList = false;
		hasCallStart = false;
		isViewCreated = false;
		unRegisterKeyListener();
	}

	@Override
	protected void handleOtherMsg(Message msg) {
	}

	/**
	 * Returning false makes MediaPlayer call the completion listener next, where the what code
	 * stored here decides whether retries are scheduled.
	 */
	class MyOnErrorListener implements MediaPlayer.OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			String err = "mp.onError: errorCode-" + what + ", extra-" + extra;
			errorCode = what;
			return false;
		}
	}

	class MyOnBufferListener implements MediaPlayer.OnBufferingUpdateListener {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}

	}

	/**
	 * This only requests a garbage collection; the old MediaPlayer is released separately in
	 * playIndex.
	 */
	private void tryReleaseResource() {
		System.gc();
	}

	private void debug(String msg) {
		Log.d("rtspdebug", msg);
	}

	private void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
