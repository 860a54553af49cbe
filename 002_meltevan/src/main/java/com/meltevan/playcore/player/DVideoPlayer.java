/*
 * Plays one video file in an inflated RelativeLayout: a DisplayVideoView sits under a seek bar and
 * a text label, and touch swipes change the system music volume or seek by 15 seconds. handleInit
 * builds the views and listeners and starts loading the path. Playback begins only when both
 * isStarted (set by handleStart) and isPrepare (set by the prepared callback) are true; whichever
 * side runs second calls start. A Timer created in handleStart samples the position every 500 ms
 * off the UI thread and sends it to ProgressHandler, which moves the seek bar. hideRunnable hides
 * the label and seek bar HIDE_DELAY after the last interaction.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.R;
import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.playcore.iplayer.IPlayer;
import com.meltevan.playcore.iplayer.OnPlayerPositionListener;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类说明  视频播放
 */
public class DVideoPlayer extends Player {
	/** 提示信息自动隐藏的延时（毫秒） */
	private static final long HIDE_DELAY = 2000L;

	/**
	 * Root view returned by getView; the video view is inserted at index 0 so the seek bar and
	 * label draw over it.
	 */
	private RelativeLayout layout;
	/**
	 * Set only in onPrepared; mute does nothing to the audio while this is still null.
	 */
	private MediaPlayer mediaPlayer;
	private DisplayVideoView videoView;

	private String path;
	/**
	 * Set by handleStart; onPrepared reads it to decide whether to start playback at once.
	 */
	private boolean isStarted = false;
	/**
	 * Set by onPrepared; handleStart reads it to decide whether the video can start now.
	 */
	private boolean isPrepare = false;
	/**
	 * Non-null from handleStart until handleStop, so repeated starts never stack a second timer.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private Handler msgHandler;

	private Context context;
	/**
	 * Loop flag from setLP; the value -1 makes onCompletion reload and replay the video.
	 */
	private int lp;

	/**
	 * A value of -1 means setVolume was never called; mute(false) then uses full gain 1.
	 */
	private int volume = -1;
	private TextView myTextView;
	private SeekBar mySeekbar;

	@Override
	protected void handleInit(Context context, String path) {

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.dianbo_video, null);
		this.context = context;
		this.path = path;

		layout = (RelativeLayout) view.findViewById(R.id.linear);

		videoView = new DisplayVideoView(context);
		mySeekbar = (SeekBar) layout.findViewById(R.id.id_seekbar);
		myTextView = (TextView) layout.findViewById(R.id.id_textview);

		// A maximum of 100 makes progress a percentage; onStopTrackingTouch and showProgess
		// convert between it and milliseconds.
		mySeekbar.setMax(100);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Index 0 puts the video below the children that are already in the layout.
		layout.addView(videoView, 0, params);

		msgHandler = new ProgressHandler();
		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer = mp;
						// mute is a no-op while mediaPlayer is null, so a mute state set before
						// preparation only takes effect here.
						mute(mute);
						isPrepare = true;
						// handleStart checks isPrepare under the same class lock, so one of the
						// two paths starts playback.
						synchronized (DVideoPlayer.class) {
							if (isStarted) {
								videoView.start();
							}
						}

					}
				});
		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.i("videoview", getFinishTime() + " "
								+ mp.getDuration());
						// lp == -1 时循环播放
						if (lp == -1) {
							// The video is reloaded from getInitString before restarting; start
							// queues playback until the reload is prepared.
							videoView.setVideoPath(getInitString());
							videoView.start();
						}
					}
				});

		// Loads asynchronously; onPrepared fires once the video can play.
		videoView.setVideoPath(path);

		mySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				int progress = seekBar.getProgress();
				// The percentage is mapped back to milliseconds: progress 40 with a 300000 ms
				// duration seeks to 120000 ms.
				int currentTime = progress * videoView.getDuration() / 100;
				videoView.seekTo(currentTime);
				// Restarts the hide countdown, so the controls stay visible for HIDE_DELAY after
				// the drag ends.
				if (hideRunnable != null) {
					msgHandler.removeCallbacks(hideRunnable);
					msgHandler.postDelayed(hideRunnable, HIDE_DELAY);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Only drags update the label; the ProgressHandler's setProgress calls arrive with
				// fromUser false.
				if (fromUser) {
					double currentTime = progress / (double) 100
							* videoView.getDuration();

					SimpleDateFormat simpleDateFormat = null;
					// Times under an hour use mm:ss. 5400000 ms gives 1 hour, so HH:mm:ss prints
					// 01:30:00.
					if (((int) (currentTime / 3600000)) < 0
							|| ((int) (currentTime / 3600000)) == 0) {
						simpleDateFormat = new SimpleDateFormat("mm:ss");
					} else {
						simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
					}
					// Formats in GMT so a millisecond count prints as elapsed time, not shifted by
					// the device's time zone.
					simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
					String nowTime = simpleDateFormat.format(currentTime)
							+ " / " + getAllTime();
					myTextView.setVisibility(View.VISIBLE);
					myTextView.setText(nowTime);

				}
			}
		});
		// 右侧上下滑动调节音量，左右滑动快进快退
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					touchStartY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float differX = event.getX() - startX;
					float differY = event.getY() - touchStartY;
					// A vertical swipe starting in the right quarter of the screen changes the
					// volume: on a 1920 px display, startX must exceed 1440. A swipe over 100 px
					// down lowers the volume by 5 steps, and a swipe over 100 px up raises it.
					if (startX > 0.75 * width && Math.abs(differX) < 50
							&& differY > 100) {
						setVolumeBypeople(false, 5);

					} else if (startX > 0.75 * width && Math.abs(differX) < 50
							&& differY < -100) {
						setVolumeBypeople(true, 5);
					}
					// This check is independent of the volume branch. A mostly horizontal swipe of
					// more than 100 px seeks 15000 ms forward (right) or back (left).
					if (Math.abs(differY) < 50 && differX > 100) {
						setvideo(true, 15 * 1000);
					} else if (Math.abs(differY) < 50 && differX < -100) {
						setvideo(false, 15 * 1000);
					}
					break;
				}

				// Returning true consumes ACTION_DOWN, so the layout keeps receiving the gesture
				// through ACTION_UP.
				return true;
			}
		});
	}

	/**
	 * Recorded on ACTION_DOWN and read on ACTION_UP to measure the swipe.
	 */
	private float startX;
	private float touchStartY;

	/**
	 * Formats the total duration for the label; a non-positive duration (not yet known) prints as
	 * 00:00.
	 */
	private String getAllTime() {
		int allTime = videoView.getDuration();
		if (allTime <= 0)
			allTime = 0;

		SimpleDateFormat simpleDateFormat = null;
		if ((allTime / 3600000) < 0
				|| (allTime / 3600000) == 0) {
			simpleDateFormat = new SimpleDateFormat("mm:ss");
		} else {
			simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
		}
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return simpleDateFormat.format(allTime);
	}

	/**
	 * Runs on the Timer thread, which may not touch views, so it only posts a message. It sends
	 * what 1 with duration in arg1 and position in arg2, and sends nothing while playback is
	 * stopped.
	 */
	private class ProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				if (!videoView.isPlaying()) {
					return;
				}
				int totalTime = videoView.getDuration();
				int currentTime = videoView.getCurrentPosition();
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = totalTime;
				msg.arg2 = currentTime;
				msgHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Created in handleInit with no looper argument, so it handles messages on that thread's
	 * looper. Message 1 updates the seek bar; message 4 hides the label and seek bar.
	 */
	private class ProgressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int totalTime = msg.arg1;
				int currentTime = msg.arg2;
				showProgess(totalTime, currentTime);
			} else if (msg.what == 4) {
				myTextView.setVisibility(View.GONE);
				mySeekbar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Posted with a delay after each interaction; removeCallbacks before each post keeps only the
	 * latest countdown.
	 */
	private Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 4;
			msgHandler.sendMessage(msg);
		}
	};

	/**
	 * Steps the music stream volume by num and clamps it to [0, max]. With current 12, max 15 and
	 * up, 17 clamps to 15 and the label shows 100.0%. With 7 of 15, integer division gives 700/15
	 * = 46, so the label shows 46.0%.
	 */
	public void setVolumeBypeople(boolean up, int num) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int curretnV = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int curretnM = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (up) {
			curretnV += num;
			if (curretnV > curretnM) {
				curretnV = curretnM;
			}
		} else {
			curretnV -= num;
			if (curretnV < 0) {
				curretnV = 0;
			}
		}

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curretnV,
				AudioManager.FLAG_SHOW_UI);
		myTextView.setVisibility(View.VISIBLE);
		myTextView.setText("音量:"
				+ (float) Math.ceil(curretnV * 100 / curretnM) + "%");
		if (hideRunnable != null) {
			msgHandler.removeCallbacks(hideRunnable);
			msgHandler.postDelayed(hideRunnable, HIDE_DELAY);
		}
	}

	/**
	 * Sets the music stream to 0 and shows the label with the same hide countdown.
	 */
	public void setVolumeMin() {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int curretnM = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
				AudioManager.FLAG_SHOW_UI);
		myTextView.setVisibility(View.VISIBLE);
		myTextView.setText("音量:"
				+ (float) Math.ceil(0 / curretnM * 100) + "%");
		if (hideRunnable != null) {
			msgHandler.removeCallbacks(hideRunnable);
			msgHandler.postDelayed(hideRunnable, HIDE_DELAY);
		}
	}

	/**
	 * Sets the music stream to its maximum and shows 100.0%.
	 */
	public void setVolumeMax() {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int curretnM = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curretnM,
				AudioManager.FLAG_SHOW_UI);
		myTextView.setVisibility(View.VISIBLE);
		myTextView.setText("音量:"
				+ (float) Math.ceil(curretnM * 100 / curretnM) + "%");
		if (hideRunnable != null) {
			msgHandler.removeCallbacks(hideRunnable);
			msgHandler.postDelayed(hideRunnable, HIDE_DELAY);
		}
	}

	/**
	 * Seeks num ms from the current position. nowTime is clamped to 0 only for the label shown by
	 * showTimeInfo.
	 */
	public void setvideo(boolean forward, int num) {
		mySeekbar.setVisibility(View.VISIBLE);
		int currentTime = videoView.getCurrentPosition();
		int nowTime;
		if (forward) {
			videoView.seekTo(currentTime + num);
			nowTime = currentTime + num;
		} else {
			videoView.seekTo(currentTime - num);
			nowTime = currentTime - num;
		}

		if (nowTime < 0)
			nowTime = 0;

		showTimeInfo(nowTime);
	}

	/**
	 * Shows "position / duration" with the same one-hour format switch as getAllTime, then
	 * restarts the hide countdown.
	 */
	private void showTimeInfo(int time) {
		SimpleDateFormat simpleDateFormat = null;
		if ((time / 3600000) < 0 || (time / 3600000) == 0) {
			simpleDateFormat = new SimpleDateFormat("mm:ss");
		} else {
			simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
		}
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String nowTime = simpleDateFormat.format(time) + " / " + getAllTime();
		myTextView.setVisibility(View.VISIBLE);
		myTextView.setText(nowTime);

		Log.w("时间", time + "");
		if (hideRunnable != null) {
			msgHandler.removeCallbacks(hideRunnable);
			msgHandler.postDelayed(hideRunnable, HIDE_DELAY);
		}
	}

	/**
	 * Converts to a percentage for the 0-100 seek bar: 30000 of 120000 ms gives 25.
	 */
	public void showProgess(int totalTime, int currentTime) {
		int percent = currentTime * 100 / totalTime;
		mySeekbar.setProgress(percent);
	}

	@Override
	public void setLocation(String tplName, String key, int width, int height,
			int x, int y) {
		super.setLocation(tplName, key, width, height, x, y);
	}

	@Override
	protected void handlePrepare() {
		// Loading already began in handleInit, so the player reports ready at once; the registered
		// position listener does nothing.
		ready();
		this.setOnPlayerPositionListener(new OnPlayerPositionListener() {

			@Override
			public void onPlayerPosition(IPlayer player, long current,
					long duration) {

			}
		});
	}

	/**
	 * Pauses for the demand state; if the view still reports playing, it mutes as well.
	 */
	@Override
	public void enterDemand() {
		Log.i("DVideoPlayer", "enterDemand: ------------------------");
		super.enterDemand();
		if (videoView != null) {
			videoView.pause();
			if (videoView.isPlaying()) {
				Log.i("DVideoPlayer", "进入点播视频还在播放: ------------");
				mute(true);
				if (!getMute()) {
					Log.i("DVideoPlayer",
							"进入点播视频未静音: ------------" + "音量=" + getVolume());
					mute(true);
				}
			}
		}
	}

	@Override
	public void exitDemand() {
		// Resumes the view paused by enterDemand.
		Log.i("DVideoPlayer", "exitDemand: ------------------------");
		super.exitDemand();
		if (videoView != null) {
			videoView.start();
		}
	}

	@Override
	protected void handleStart() {
		isStarted = true;
		synchronized (DVideoPlayer.class) {
			if (isPrepare) {
				// Restores full size, undoing the 0x0 layout set by handlePause.
				videoView.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				videoView.start();
			}
		}
		if (timer == null) {
			timerTask = new ProgressTimerTask();
			timer = new Timer();
			// First sample after 500 ms, then every 500 ms.
			timer.schedule(timerTask, 500, 500);
		}
	}

	@Override
	protected void handleStop() {
		// stopPlayback releases the player, so isPrepare must go false until the reload prepares
		// again.
		videoView.stopPlayback();
		timer.cancel();
		// handleStart makes a new timer once this one is gone.
		timer = null;
		isPrepare = false;
		isStarted = false;
		// stopPlayback released the player: the video is loaded again for the next start.
		videoView.setVideoPath(path);

	}

	@Override
	protected long handlePause() {
		// Always reports position 0 to the caller.
		videoView.pause();
		// 暂停时把视频缩为 0x0
		videoView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		return 0;
	}

	@Override
	protected void handleRelease() {
		// Unlike handleStop, this does not reload the path.
		videoView.stopPlayback();
		// There is no timer before the first start, nor after a stop.
		if (timer != null) {
			timer.cancel();
		}
		isPrepare = false;
		isStarted = false;
	}

	@Override
	protected void handleOtherMsg(Message msg) {
	}

	@Override
	public void setFrame(int frame) {
		// Frame 1 moves the surface into the media-overlay layer with a transparent format; other
		// values change nothing.
		if (frame == 1) {
			videoView.setZOrderMediaOverlay(true);
			videoView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
	}

	@Override
	public void setDisplayMode(int displaymode) {
		super.setDisplayMode(displaymode);
		// Mode 0 keeps VideoView's aspect fitting; any other value stretches the video to the
		// given measure specs.
		videoView.setDisplayMode(displaymode);
	}

	@Override
	public void setVolume(int volume) {
		Log.i("音量", "setVolume: -------------" + volume);
		// Only stores the value; it reaches the player on the next mute(false), as volume/100f (50
		// gives 0.5).
		this.volume = volume;
	}

	@Override
	public int getVolume() {
		Log.i("音量", "getVolume: -------------" + volume);
		return volume;
	}

	@Override
	public void mute(boolean muted) {
		// The superclass records the flag that onPrepared later passes back in as mute.
		super.mute(muted);
		if (mediaPlayer == null) {
			return;
		}
		if (muted) {
			mediaPlayer.setVolume(0, 0);
		} else {
			if (volume != -1) {
				Log.i("音量", "mute: ------------------------volume=" + volume);
				try {
					mediaPlayer.setVolume(volume / 100f, volume / 100f);
				} catch (Exception e) {
					Log.i("音量",
							"mute: ------------------------设置音量出现异常"
									+ e.toString());
				}
			} else {
				mediaPlayer.setVolume(1, 1);
			}
		}
	}

	@Override
	public void setLP(int lp) {
		// Read by onCompletion; -1 enables looping.
		this.lp = lp;
	}

	@Override
	public void setArguments(Arguments arguments) {
	}

	@Override
	public View getView() {
		return layout;
	}

	@Override
	public View getView2() {
		return null;
	}

	public void stopVideoview() {
		videoView.pause();
	}

	public void startVideoview() {
		videoView.start();
	}

}
