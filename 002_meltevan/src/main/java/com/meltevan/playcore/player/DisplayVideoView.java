package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * 类说明 视频播放
 */

public class DisplayVideoView extends VideoView {
	private int mode;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Mode 0 keeps VideoView's aspect-fitting measurement; any other mode takes the sizes of the
		// measure specs as they are.
		if (mode == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		}

	}

	public DisplayVideoView(Context context) {
		super(context);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// 处理播放异常
		setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so VideoView shows no error dialog.
				return true;
			}
		});
	}

	public void setDisplayMode(int mode) {
		this.mode = mode;
	}

}
