/*
 * Plays a fixed queue of video files one after another on a SurfaceView, keeping the MediaPlayers
 * in a map keyed by path. setArguments fills the queue, handlePrepare creates and synchronously
 * prepares a player per path, and playback attaches the current player to the surface holder.
 * Playback starts in handleStart if the surface already exists; otherwise handleStart sets
 * alreadyStart and surfaceCreated starts it. Each completion hands the holder to the next path's
 * player, wrapping through the index modulo the queue size. handlePause saves index and position
 * for handleStart, handleStop rewinds and forgets them, and handleRelease releases the map's
 * players.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.R;
import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.preference.NiisPlayerFilePath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 类说明 循环播放视频列表
 */
public class ListVideoPlayer extends Player implements SurfaceHolder.Callback {

	/**
	 * State captured by handlePause: position in milliseconds and the queue index already reduced
	 * modulo the queue size.
	 */
	class SaveMessage {
		private int currPosition;
		private int currentVideoIndex;

		public int getCurrPosition() {
			return currPosition;
		}

		public void setCurrPosition(int currPosition) {
			this.currPosition = currPosition;
		}

		public int getCurrentVideoIndex() {
			return currentVideoIndex;
		}

		public void setCurrentVideoIndex(int currentVideoIndex) {
			this.currentVideoIndex = currentVideoIndex;
		}

		public SaveMessage(int currPosition, int currentVideoIndex) {
			this.currPosition = currPosition;
			this.currentVideoIndex = currentVideoIndex;
		}
	}

	private RelativeLayout layout;
	/** 当前播放对象 */
	private MediaPlayer currPlayer;
	/** 视频队列 */
	private ArrayList<String> videoQueue;
	/** 当前播放视频索引 */
	private int currentVideoIndex;
	/** 已准备好的播放器，按视频路径索引 */
	private HashMap<String, MediaPlayer> map = new HashMap<String, MediaPlayer>();
	/**
	 * handlePrepare skips any path listed here.
	 */
	private ArrayList<String> preparedPaths = new ArrayList<String>();
	/**
	 * Null until surfaceCreated; handleStart uses it to decide whether to start now or defer.
	 */
	private SurfaceHolder holder;
	private SaveMessage saveMessage;
	private SurfaceView surface;
	/**
	 * Set when handleStart runs before the surface exists, so surfaceCreated starts playback
	 * instead.
	 */
	private boolean alreadyStart;
	private int volume;
	private int mode;

	@Override
	protected void handleInit(Context context, String path) {

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View inflate = layoutInflater
				.inflate(R.layout.list_video_player, null);
		layout = (RelativeLayout) inflate.findViewById(R.id.linear);
		surface = (SurfaceView) inflate.findViewById(R.id.surfaceView);
		// Registers this class so surfaceCreated delivers the holder that players draw into.
		surface.getHolder().addCallback(this);
	}

	@Override
	protected void handlePrepare() {
		// Paths repeated in the queue share one map entry, because the map is keyed by path.
		for (int i = 0; i < videoQueue.size(); i++) {
			if (!preparedPaths.contains(videoQueue.get(i))) {
				final MediaPlayer mp = new MediaPlayer();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						onVideoPlayCompleted(mp);
					}
				});
				try {
					mp.setDataSource(videoQueue.get(i));
					// mute is the superclass flag; a muted player gets gain 0 from the start.
					mp.setVolume(mute ? 0 : (float) volume,
							mute ? 0 : (float) volume);
					// Blocks until the file is ready or throws; an IOException skips this path and
					// the loop continues.
					mp.prepare();
					final int fi = i;
					mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mediaplayer) {
							map.put(videoQueue.get(fi), mediaplayer);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		ready();
	}

	@Override
	protected void handleStart() {
		Log.i("handleStart", holder == null ? "holder is null"
				: "holder is not null");
		// Resumes the paused video at its saved position.
		if (saveMessage != null) {
			currPlayer = map.get(videoQueue.get(saveMessage
					.getCurrentVideoIndex()));
			currPlayer.setDisplay(holder);
			currPlayer.seekTo(saveMessage.getCurrPosition());
			currPlayer.start();
		}

		if (holder != null) {
			// The index grows on each completion, so it is reduced modulo the size: index 7 with 5
			// paths plays entry 2.
			currPlayer = map.get(videoQueue.get(currentVideoIndex % videoQueue.size()));
			currPlayer.setDisplay(holder);
			currPlayer.start();

		} else {
			// Surface 尚未创建，等 surfaceCreated 时再开始播放
			alreadyStart = true;

		}

	}

	@Override
	public void mute(boolean muted) {
		super.mute(muted);
		if (currPlayer != null) {
			// Applies the new state to the playing player only; other players keep the gain set in
			// handlePrepare.
			currPlayer.setVolume(this.mute ? 0 : (float) volume,
					this.mute ? 0 : (float) volume);
		}
	}

	@Override
	public void setLP(int lp) {

	}

	@Override
	protected void handleStop() {
		// Detaches the surface so the next player can draw into it.
		currPlayer.setDisplay(null);
		// The player stays in the map, prepared and rewound, for the next start.
		currPlayer.pause();
		currPlayer.seekTo(0);
		currPlayer = null;
		// The index is reset so the next start begins at the first video, not at a paused one.
		currentVideoIndex = 0;
		saveMessage = null;
	}

	@Override
	protected long handlePause() {
		// The position is both saved for handleStart and returned to the caller.
		int currPositon = currPlayer.getCurrentPosition();
		saveMessage = new SaveMessage(currPositon, currentVideoIndex
				% videoQueue.size());
		// The player stays in the map, prepared, for handleStart to resume.
		currPlayer.pause();
		return currPositon;

	}

	@Override
	protected void handleRelease() {
		// After handleStop (the usual stop-then-release) currPlayer is null; the map releases it.
		if (currPlayer != null) {
			currPlayer.setDisplay(null);
			currPlayer.stop();
			currPlayer.release();
			currPlayer = null;
		}
		// Releases each distinct player once, since duplicate paths map to one entry.
		for (Map.Entry<String, MediaPlayer> entry : map.entrySet()) {
			entry.getValue().release();
		}
	}

	@Override
	protected void handleOtherMsg(Message msg) {
		
	}

	@Override
	public void setVolume(int volume) {
		this.volume = volume;
	}

	/**
	 * Always returns 0, whatever setVolume stored.
	 */
	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public void setDisplayMode(int displaymode) {
		super.setDisplayMode(displaymode);
		mode = displaymode;

	}

	@Override
	public void setFrame(int frame) {
		if (frame == 1) {
			surface.setZOrderMediaOverlay(true);
			surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
		super.setFrame(frame);
	}

	@Override
	public void setLocation(String tplName, String key, int width, int height,
			int x, int y) {
		super.setLocation(tplName, key, width, height, x, y);
	}

	@Override
	public void setArguments(Arguments arguments) {
		// The argument is ignored; the queue is always these five files under the resource path.
		videoQueue = new ArrayList<String>();
		videoQueue.add(NiisPlayerFilePath.getResourcePath()
				+ "/Admin/video/mp4/1080p/google.mp4");
		videoQueue.add(NiisPlayerFilePath.getResourcePath()
				+ "/Admin/video/mp4/1080p/样片45.mp4");
		videoQueue.add(NiisPlayerFilePath.getResourcePath()
				+ "/Admin/video/mp4/1080p/积木篇.mp4");
		videoQueue.add(NiisPlayerFilePath.getResourcePath()
				+ "/Admin/video/mp4/1080p/google.mp4");
		videoQueue.add(NiisPlayerFilePath.getResourcePath()
				+ "/Admin/video/mp4/1080p/样片45.mp4");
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
	public void surfaceCreated(SurfaceHolder holder) {
		// Started here only if handleStart has already run without a surface.
		this.holder = holder;
		if (alreadyStart) {
			currPlayer = map.get(videoQueue.get(currentVideoIndex % videoQueue.size()));
			currPlayer.setDisplay(holder);
			currPlayer.start();
		}

		Log.i("surfaceCreated", "---------------创建成功----------------");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	private void onVideoPlayCompleted(MediaPlayer mp) {
		mp.setDisplay(null);
		currPlayer = null;
		// Pre-increment then modulo: index 4 with 5 paths becomes 5, which plays entry 0, so the
		// queue loops.
		currPlayer = map.get(videoQueue.get(++currentVideoIndex
				% videoQueue.size()));
		// A path with no map entry yields null, and playback stops there.
		if (currPlayer != null) {
			currPlayer.setDisplay(holder);
			currPlayer.start();
		}
	}

}
