/*
 * Plays an audio source through an Android MediaPlayer and shows no view. handleInit creates the
 * MediaPlayer once and sets its data source. handlePrepare prepares it synchronously, then calls
 * ready() or reportError. handleStop stops, resets, re-inits and re-prepares so that the next
 * start can run again. handleRelease frees the player and nulls it, after which every handle
 * method returns early; display, mute and priority settings are ignored.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

import java.io.IOException;

public class AudioPlayer extends Player {
	private MediaPlayer mPlayer;	

	@Override
	public void setFrame(int frame) {
	}

	@Override
	public int getFrame() {
		return 0;
	}

	@Override
	public void setWH(int w, int h) {
		//此种播放源显示无图像，故不做设置
	}
	
	@Override
	public void setVolume(int level){
		if((null != mPlayer)){
			// The same level, 0 to 100, is applied to the left and right channels as a 0.0 to 1.0
			// gain.
			this.mPlayer.setVolume(level / 100f, level / 100f);
		}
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
	public View getView() {
		return null;
	}

	@Override
	public View getView2() {
		return null;
	}

	@Override
	protected void handleInit(Context context, final String path) {
		// The MediaPlayer, context and path are stored only on the first call; later calls, such
		// as the one from handleStop, reuse them and only set the data source again.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			this.context = context;
			this.path = path;
		}
		try {
			// A failure here is only logged; the prepare in handlePrepare then fails and reports it.
			mPlayer.setDataSource(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	@Override
	protected void handlePrepare() {
		if (mPlayer == null) {
			return;
		}
		try {
			// Blocks the calling thread until the source is ready; ready() follows only on
			// success.
			mPlayer.prepare();
			ready();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			reportError(0, e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			reportError(0, e.toString());
		}
	}

	@Override
	protected void handleStart() {
		if (mPlayer == null) {
			return;
		}
		mPlayer.start();	
	}

	@Override
	protected void handleStop() {
		if (mPlayer == null) {
			return;
		}
		// A stopped MediaPlayer must be reset, given its data source and prepared again before it
		// can start, so these steps bring it back to the prepared state; failures here are only
		// logged.
		mPlayer.stop();
		mPlayer.reset();
		handleInit(context, path);
		try {
			mPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	@Override
	protected long handlePause() {
		if (mPlayer == null) {
			return 0;
		}
		mPlayer.pause();
		// Position in milliseconds at the moment of pausing.
		return mPlayer.getCurrentPosition();
	}

	@Override
	protected void handleRelease() {
		if (mPlayer == null) {
			return;
		}
		mPlayer.release();
		// Nulling the field makes every later handle method return early.
		mPlayer = null;
		
	}

	@Override
	protected void handleOtherMsg(Message msg) {
	}

	@Override
	public void setDisplayMode(int mode) {
	}
}
