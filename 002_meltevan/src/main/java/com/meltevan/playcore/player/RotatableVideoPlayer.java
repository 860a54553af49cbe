/*
 * Plays one local video file with MediaPlayer into a TextureView inside a RelativeLayout. The
 * player is not built in handleInit or handlePrepare: onSurfaceTextureAvailable calls
 * setupMediaPlayer, so until the texture exists handleStart, handleStop and handlePause do
 * nothing, and handlePrepare calls ready() without waiting for the file. Volume is kept as a
 * number scaled by 1/100 when unmuting. enterDemand pauses playback and exitDemand resumes it at
 * the timer position. At the end of a clip the player either reports to the handler or loops.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

import java.io.IOException;

public class RotatableVideoPlayer extends Player {

	private TextureView videoView;

	private MediaPlayer mediaPlayer;

	private Surface surface;
	private SurfaceTexture mTexture;

	/**
	 * -1 means no volume was set, and unmuting then uses full volume.
	 */
	private int volume = -1;

	/**
	 * Set by handleInit and read by setupMediaPlayer.
	 */
	private String path;
	private RelativeLayout layout;

	private int layoutW;
	private int layoutH;

	private int mode = 1;// 0 等比例适配 1不等比例适配

	private boolean isPrepare = false;
	
	public RotatableVideoPlayer() {
	}

	@Override
	public void setArguments(Arguments arguments) {
	}

	@Override
	public View getView() {
		return layout;
	}
	@Override
	protected void handleInit(Context context, String path) {
		this.path = path;
		layout = new RelativeLayout(context);
		videoView = new TextureView(context);
		videoView.setKeepScreenOn(true);
		// 使用软件图层
		videoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(videoView, params);
		videoView.setSurfaceTextureListener(new MySurfaceTextureListener());
	}

	private void setupMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The Surface wraps the view's current texture; onSurfaceTextureDestroyed releases it.
		surface = new Surface(videoView.getSurfaceTexture());
		mediaPlayer.setSurface(surface);
		// The fit of mode 0 and the mute state set before the texture existed apply to the new player.
		suit(layoutW, layoutH);
		mute(mute);

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Starts the clip when the player reports it prepared, and records that in
				// isPrepare.
				if (mp != null)
					mp.start();
				isPrepare = true;
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Within 3000 ms, for example finish time 30000 against duration 29000, message 1
				// goes to the handler; otherwise, or when the finish time is -2, the clip replays
				// from the start.
				if (Math.abs(getFinishTime() - mp.getDuration()) < 3000L
						&& getFinishTime() != -2) {
					getHandler().sendEmptyMessage(1);
				} else {
					mp.start();
				}
			}
		});
	}

	@Override
	protected void handlePrepare() {
		// In mode 0, suit fits the view only once the texture is available and mediaPlayer exists.
		suit(layoutW, layoutH);
		ready();
	}

	@Override
	protected void handleStart() {
		// Before the texture is available mediaPlayer is still null, so nothing starts.
		if (mediaPlayer != null && videoView != null) {
			mediaPlayer.start();
		}
	}

	@Override
	protected void handleStop() {
		if (mediaPlayer != null)
			mediaPlayer.stop();
	}

	@Override
	protected long handlePause() {
		if (mediaPlayer != null)
			mediaPlayer.pause();
		return 0;
	}

	@Override
	protected void handleRelease() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
		}
		// Nulling both fields makes the start, stop, pause, mute, fit and demand methods skip the
		// released player.
		mediaPlayer = null;
		videoView = null;
	}

	@Override
	protected void handleOtherMsg(Message msg) {
	}

	@Override
	public void enterDemand() {
		Log.i("VideoPlayer", "enterDemand: ------------------------");
		super.enterDemand();
		// Pausing holds the position while demand mode is active.
		if (videoView != null && mediaPlayer != null) {
			mediaPlayer.pause();
			if (mediaPlayer.isPlaying()) {
				Log.i("VideoPlayer", "进入点播视频还在播放: ------------");
				mute(true);
				if (!getMute()) {
					Log.i("VideoPlayer", "进入点播视频未静音: ------------音量="
							+ getVolume());
					mute(true);
				}
			}
		}
	}

	@Override
	public void exitDemand() {
		Log.i("VideoPlayer", "exitDemand: ------------------------");
		super.exitDemand();
		if (videoView != null && mediaPlayer != null) {
			// Playback resumes, then jumps to the timer position when a timer exists.
			mediaPlayer.start();
			if (playerTimer != null){
				mediaPlayer.seekTo((int) playerTimer.getPosition());
			}

			if (mediaPlayer.isPlaying()) {
				// The mute state set before demand mode applies again.
				mute(getMute());
			}
		}
	}

	@Override
	public void setVolume(int volume) {
		this.volume = volume;
	}

	@Override
	public int getVolume() {
		return volume;
	}

	@Override
	public void mute(boolean muted) {
		super.mute(muted);
		if (mediaPlayer == null)
			return;
		// Unmuting scales volume by 1/100 for MediaPlayer: volume 40 gives 0.4f on both channels,
		// and with no volume set it uses 1f.
		if (muted) {
			mediaPlayer.setVolume(0, 0);
		} else {
			if (volume != -1) {
				Log.i("音量", "mute: ------------------------volume=" + volume);
				try {
					mediaPlayer.setVolume(volume / 100f, volume / 100f);
				} catch (Exception e) {
					Log.i("音量", "mute: ------------------------设置音量出现异常"
							+ e.toString());
				}
			} else
				mediaPlayer.setVolume(1f, 1f);
		}

	}

	@Override
	public void setLP(int lp) {
	}

	/**
	 * Only stores the mode; it applies on the next suit call, from setLocation, handlePrepare or
	 * setupMediaPlayer.
	 */
	@Override
	public void setDisplayMode(int displaymode) {
		mode = displaymode;
	}

	@Override
	public void setLocation(String tplName, String key, int width, int height,
			int x, int y) {
		super.setLocation(tplName, key, width, height, x, y);
		layoutW = width;
		layoutH = height;
		// Runs on every setLocation. In mode 0 it needs mediaPlayer (else setupMediaPlayer fits the
		// view later); with the default mode 1 it returns at once.
		suit(layoutW, layoutH);
	}

	/**
	 * 根据显示模式适配
	 * 
	 * @param newWidth
	 * @param newHeight
	 */
	private void suit(int newWidth, int newHeight) {
		// A portrait 720x1280 video gives a ratio of 1.78; in a 1000x1000 layout that exceeds 1.0,
		// so the view fills the height and is 1000 / 1.78 = 562 wide, centered.
		if (mode != 0 || mediaPlayer == null)
			return;
		float videoProportion = (float) mediaPlayer.getVideoHeight()
				/ (float) mediaPlayer.getVideoWidth(); // 获得视频比例
		float screenProportion = (float) newHeight / (float) newWidth; // 获得屏幕比例

		RelativeLayout.LayoutParams lp = null;
		if (videoProportion > screenProportion) { // 是否足够填满屏幕
			lp = new RelativeLayout.LayoutParams((int) ((float) newHeight / videoProportion),
					RelativeLayout.LayoutParams.FILL_PARENT);
		} else {
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					(int) ((float) newWidth * videoProportion));
		}
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView.setLayoutParams(lp);
	}

	private class MySurfaceTextureListener implements
			TextureView.SurfaceTextureListener {

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface,
				int width, int height) {
			// Each time the texture becomes available, a new MediaPlayer is built on it and
			// replaces the field.
			setupMediaPlayer();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {

		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// Returning true lets the TextureView release the SurfaceTexture; the Surface made on it
			// is released here.
			RotatableVideoPlayer.this.surface.release();
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}

	}

}
