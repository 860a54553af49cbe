/*
 * Plays a video file in a DisplayVideoView held by a RelativeLayout. Playback starts only once
 * both handleStart (started) and onPrepared (isPrepare) have happened; whichever comes second
 * calls start, under a lock on the class. On completion it either tells the engine handler to stop
 * or reloads getInitString and plays again. handleStop releases the video and loads the path
 * again, and handlePause shrinks the view to 0×0.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

public class VideoPlayer extends Player {
	/**
	 * A value of -1 means no volume has been set, and mute then plays at full volume.
	 */
	private int volume = -1;
	private RelativeLayout layout;
	private DisplayVideoView videoView;
	/**
	 * Captured in onPrepared; while it is null, mute only updates the flag.
	 */
	private MediaPlayer mediaPlayer;

	private String path;

	// 注意：有可能出现，正在prepare时，已经stop了,导致videoview又显示视频
	private boolean started = false;

	// onPrepared 后只有 started==true 了才会 start 视频。
	private boolean isPrepare = false;

	@Override
	protected void handleInit(Context cx, String path) {
		this.path = path;
		layout = new RelativeLayout(cx);
		videoView = new DisplayVideoView(cx);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
											RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(videoView, lp);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Each new MediaPlayer receives the current mute flag and stored volume.
				mediaPlayer = mp;
				mute(mute);

				isPrepare = true;
				
				// 可能出现，正在prepare时，已经stop了
				synchronized(VideoPlayer.class){
					if (started) {
						videoView.start();
					}
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i("videoview",getFinishTime() + " " + mp.getDuration());
				// A finish time of -2 always replays. For example, a finish time of 62000 with a
				// duration of 60000 gives 2000 < 3000, so message 1 is sent; a finish time of
				// 300000 replays the video.
				if (getFinishTime() - mp.getDuration() < 3000 && getFinishTime() != -2) {
					// 如果此时时间已经到则发送给播放引擎停止
					getHandler().sendEmptyMessage(1);
				} else
				{
					videoView.setVideoPath(getInitString());
					videoView.start();
				}
			}
		});
		videoView.setVideoPath(path);
	}

	@Override
	public void setLocation(String tplName, String key, int width, int height, int x, int y) 
	{
		super.setLocation(tplName, key, width, height, x, y);
	}

	@Override
	protected void handlePrepare() {
		// Reported ready at once; the real preparation happens asynchronously in the video view.
		ready();
	}

	@Override
	public void enterDemand() {
		Log.i("VideoPlayer", "enterDemand: ------------------------");
		super.enterDemand();
		if (videoView != null) {
			// If the video still plays after pause, it is muted.
			videoView.pause();
			if (videoView.isPlaying()) {
				Log.i("VideoPlayer", "进入点播视频还在播放: ------------");
				mute(true);
				if (!getMute()) {
					Log.i("VideoPlayer", "进入点播视频未静音: ------------音量="+ getVolume());
					mute(true);
				}
			}
		}
	}

	@Override
	public void exitDemand() {
		Log.i("VideoPlayer", "exitDemand: ------------------------");
		super.exitDemand();
		if (videoView != null) {
			videoView.start();
			if (playerTimer != null) { 
			    // Resumes at the timer's position when a playerTimer exists.
			    videoView.seekTo((int)playerTimer.getPosition()); }
			if (videoView.isPlaying()) {
				// The mute state set before demand mode applies again.
				mute(getMute());
			}
		}
	}

	@Override
	protected void handleStart() {
		// Set before taking the lock, so an onPrepared call that comes later still starts the
		// video.
		started = true;

		synchronized(VideoPlayer.class){
			if (isPrepare) {
				// 直接start
				videoView.setLayoutParams(
						new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
				videoView.start();
			}
		}
	}

	@Override
	protected void handleStop() {		
		videoView.stopPlayback();
		// Clearing both flags stops the next onPrepared from starting playback until handleStart
		// runs again.
		isPrepare = false;
		started = false;
		// stopPlayback released the player: the video is loaded again for the next start.
		videoView.setVideoPath(path);
	}

	@Override
	protected long handlePause() {
		videoView.pause();
		videoView.setLayoutParams(
				new RelativeLayout.LayoutParams(0,0));
		return 0;
	}
	
	@Override
	protected void handleRelease() {
		// Unlike handleStop, this does not load the path again.
		videoView.stopPlayback();
		isPrepare = false;
		started = false;
	}

	@Override
	protected void handleOtherMsg(Message msg) {

	}

	@Override
	public View getView() {
		return layout;
	}

	@Override
	public View getView2() {
		return null;
	}

	@Override
	public void setFrame(int frame) 
	{
		// Frame 1 puts the surface into the media overlay layer with a transparent format; any
		// other value changes nothing.
		if (frame==1)
		{
			videoView.setZOrderMediaOverlay(true);
			videoView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
	}

	@Override
	public void setDisplayMode(int displaymode) 
	{
		super.setDisplayMode(displaymode);
		videoView.setDisplayMode(displaymode);
	}
	
	@Override
	public void setVolume(int volume) {
		Log.i("音量", "setVolume: -------------"+volume);
		this.volume = volume;
	}

	@Override
	public int getVolume() {
		Log.i("音量", "getVolume: -------------"+volume);
		return volume;
	}

	@Override
	public void mute(boolean mute) {
		super.mute(mute); //更新静音标识		
		if (mediaPlayer == null) { return; }
		// The volume is a percentage scaled to 0–1, so 40 becomes 0.4f on both channels; an unset
		// volume (-1) plays at 1f.
		if (mute) {
			mediaPlayer.setVolume(0f, 0f); //静音
		} else if(volume != -1) {
			Log.i("音量", "mute: ------------------------volume="+volume);
			try {
				mediaPlayer.setVolume(volume/100f, volume/100f);
			} catch (Exception e) {
				Log.i("音量", "mute: ------------------------设置音量出现异常"+e.toString());
			}
		}else{
			mediaPlayer.setVolume(1f, 1f);
		}
	}

	@Override
	public void setLP(int lp) {
	}

	@Override
	public void setArguments(Arguments arguments) {
	}

}
