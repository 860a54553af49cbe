/*
 * Plays a list of video files one after another on a single SurfaceView with two MediaPlayers:
 * currPlayer plays while nextPlayer already holds the following entry, prepared, so a finished
 * clip is swapped out without a load gap. setArguments must fill videoQueue before handlePrepare
 * prepares the first entry. Playback begins once handleStart has set alreadyStart and
 * surfaceCreated has supplied surfaceHolder, in either order. handleStop rewinds to the first
 * entry and handleRelease frees both players.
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

public class MapVideoPlayer extends Player {
	private SurfaceView surface;
	private ArrayList<String> videoQueue;
	private RelativeLayout layout;
	/**
	 * After the first start this is the unwrapped index of the clip in nextPlayer, not of the one
	 * playing.
	 */
	private int currentVideoIndex;
	private MediaPlayer currPlayer;
	private MediaPlayer nextPlayer;

	/**
	 * Set by handleStart so that surfaceCreated knows to start playback when the surface arrives
	 * later.
	 */
	private boolean alreadyStart;
	private SurfaceHolder surfaceHolder;

	/**
	 * Marks that handlePause paused currPlayer, so handleStart resumes it; handleStop clears it.
	 */
	private boolean playPause;

	private int volume;

	private int mode;

	public MapVideoPlayer() {
	}

	@Override
	protected void handleInit(Context context, String path) {
		Log.i("MapVideoPlayer", "handleInit");
		View view = LayoutInflater.from(context).inflate(
				R.layout.list_video_player, null);
		layout = (RelativeLayout) view
				.findViewById(R.id.linear);
		surface = (SurfaceView) view
				.findViewById(R.id.surfaceView);

		surface.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceHolder = holder;
				if (alreadyStart) {
					currPlayer.setDisplay(holder);
					currPlayer.start();
					// The index grows without wrapping and only the lookup wraps. With 5 entries
					// and index 4, the next clip is 5 % 5 = 0 while the field holds 5. videoQueue
					// must be non-empty, or the modulo throws. A next clip already prepared stays.
					if (nextPlayer == null)
						nextPlayer = getMediaPlayer(++currentVideoIndex
								% videoQueue.size());
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}
		});
	}

	@Override
	protected void handlePrepare() {
		Log.i("MapVideoPlayer", "handlePrepare");
		// Only the first clip is prepared here; the second is prepared when playback starts.
		currPlayer = getMediaPlayer(currentVideoIndex);
		ready();
	}

	@Override
	protected void handleStart() {
		Log.i("MapVideoPlayer", "handleStart");
		alreadyStart = true;
		if (playPause) {
			currPlayer.start();
			playPause = false;
		}

		// Without a surface, playback waits for surfaceCreated.
		if (surfaceHolder != null) {
			currPlayer.setDisplay(surfaceHolder);
			currPlayer.start();
			// On a resume the next clip is already prepared.
			if (nextPlayer == null)
				nextPlayer = getMediaPlayer(++currentVideoIndex % videoQueue.size());
		}
	}

	@Override
	protected void handleStop() {
		Log.i("MapVideoPlayer", "handleStop");
		if (currPlayer != null) {
			currPlayer.stop();
			currPlayer.reset();
			// Rewinding reloads entry 0 into the same player and prepares it, so the next
			// handleStart plays the list from its head.
			currentVideoIndex = 0;
			try {
				currPlayer.setDataSource( videoQueue.get(currentVideoIndex));
				currPlayer.setVolume(mute ? 0f : volume, mute ? 0f : volume);
				currPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The old prefetched clip is discarded; handleStart then prepares entry 1 afresh.
		if (nextPlayer != null) {
			nextPlayer.stop();
			nextPlayer.release();
			nextPlayer = null;
		}
		playPause = false;
	}

	@Override
	protected long handlePause() {
		Log.i("MapVideoPlayer", "handlePause");
		if (currPlayer != null) {
			playPause = true;
			currPlayer.pause();
		}
		return 0;
	}

	@Override
	protected void handleRelease() {
		Log.i("MapVideoPlayer", "handleRelease");
		if (currPlayer != null) {
			currPlayer.stop();
			currPlayer.reset();
			currPlayer.release();
			currPlayer = null;
		}
		if (nextPlayer != null) {
			nextPlayer.stop();
			nextPlayer.reset();
			nextPlayer.release();
			nextPlayer = null;
		}
		// Clearing these makes a later surfaceCreated leave the released players alone.
		alreadyStart = false;
		surfaceHolder = null;
		surface = null;
	}

	@Override
	protected void handleOtherMsg(Message msg) {
	}

	@Override
	public void setVolume(int volume) {
		this.volume = volume;
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public void setArguments(Arguments arguments) {
		videoQueue = new ArrayList<String>();
		videoQueue.add(NiisPlayerFilePath.getResourcePath()+"/Admin/video/mp4/1080p/"+"google.mp4");
		videoQueue.add(NiisPlayerFilePath.getResourcePath()+"/Admin/video/mp4/1080p/"+"示例视频.mp4");
		videoQueue.add(NiisPlayerFilePath.getResourcePath()+"/Admin/video/mp4/1080p/"+"积木篇.mp4");
		videoQueue.add(NiisPlayerFilePath.getResourcePath()+"/Admin/video/mp4/1080p/"+"google.mp4");
		videoQueue.add(NiisPlayerFilePath.getResourcePath()+"/Admin/video/mp4/1080p/"+"示例视频.mp4");
		
	}

	@Override
	public View getView() {
		return layout;
	}

	@Override
	public View getView2() {
		return null;
	}

	/**
	 * 播放完成之后处理的函数
	 * 
	 * @param mp
	 */
	private void onVideoPlayCompleted(MediaPlayer mp) {
		Log.i("ListVideoPlayer", "onVideoPlayCompleted");
		// Detaching the finished player from the surface frees it for the next player's
		// setDisplay.
		mp.setDisplay(null);
		// If nextPlayer is null because its prepare failed, playback ends here. currPlayer stays,
		// so a later stop and start plays the queue again.
		if (nextPlayer == null)
			return;
		// get next
		currPlayer.release();
		currPlayer = null;
		// The finished player is released and the prefetched one takes over; the clip after it is
		// then prepared, so an index of 2 becomes 3 and entry 3 is loaded.
		currPlayer = nextPlayer;
		
		if (currPlayer != null) {
			nextPlayer = null;

			currPlayer.setDisplay(surfaceHolder);
			currPlayer.start();
			nextPlayer = getMediaPlayer(++currentVideoIndex % videoQueue.size());
		}
	}

	/**
	 * 初始化和配置多媒体；
	 * 
	 * @param index
	 * @return
	 */
	private MediaPlayer getMediaPlayer(int index) {
		// Creates and synchronously prepares a player for entry index, with the current volume and
		// mute applied and completion routed to onVideoPlayCompleted; on IOException it returns
		// null.
		MediaPlayer mplayer = new MediaPlayer();
		try {
			mplayer.setDataSource(videoQueue.get(index));
			mplayer.setVolume(mute ? 0f : volume, mute ? 0f : volume);

			mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					onVideoPlayCompleted(mp);
				}
			});
			mplayer.prepare();
			return mplayer;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void setFrame(int frame) {
		super.setFrame(frame);
		// Frame 1 puts the surface in the media overlay layer with a transparent format, so it can
		// be stacked above another video surface; other values change nothing here.
		if (frame == 1) {
			surface.setZOrderMediaOverlay(true);
			surface.getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
	}

	@Override
	public void setLocation(String tplName, String key, int width, int height,
			int x, int y) {
		super.setLocation(tplName, key, width, height, x, y);
	}

	@Override
	public void mute(boolean muted) {
		super.mute(muted);
		// Applies to the playing clip right away.
		if (currPlayer != null)
			currPlayer.setVolume(mute ? 0f : volume, mute ? 0f : volume);
	}

	@Override
	public void setLP(int lp) {

	}
}
