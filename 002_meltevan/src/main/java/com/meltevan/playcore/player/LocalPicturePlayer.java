/*
 * Shows one local image file in an ImageView and turns a horizontal swipe into a switch request to
 * the listener. handleInit creates the view, handlePrepare decodes and scales the bitmap,
 * handleStart puts it on screen and installs the swipe handler, and handleRelease recycles it. The
 * display mode from setArguments reaches the view only through a handler message, which
 * handleOtherMsg turns into a scale type.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evnetix.utils.bitmaputil.BitmapUtil;
import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;

public class LocalPicturePlayer extends Player {
	private final static String TAG = "LocalPicturePlayer";

	/** 消息 */
	static final int MSG_WHAT_PIC_PREPARED = 51;// 准备
	static final int MSG_WHAT_UPDATE_DISPLAYMODE = 52;// 设置显示模式

	/** 显示模式 */
	public static final int MODE_FIT_CENTER = 0;// 按比例显示
	public static final int MODE_FIT_XY = 1;// 拉伸显示

	/**
	 * Either MODE_FIT_CENTER or MODE_FIT_XY; setArguments replaces any other value with
	 * MODE_FIT_XY.
	 */
	private int displayMode = MODE_FIT_XY;// 默认拉伸

	private ImageView view;
	private Bitmap bm;

	@Override
	public void setFrame(int frame) {

	}

	@Override
	public int getFrame() {
		return 0;
	}

	@Override
	public void setWH(int width, int height) {
	}

	@Override
	public void setVolume(int volume) {
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public void mute(boolean mute) {
	}

	@Override
	public void setLP(int lp) {
	}

	@Override
	public void setLocation(String tplName, String key, int width, int height,
			int x, int y) {
		super.setLocation(tplName, key, width, height, x, y);
	}

	@Override
	public void setArguments(Arguments arg) {
		try {
			// A missing "disp" entry gives null and parseInt throws, so the catch falls back to
			// stretching; "0" gives FIT_CENTER, and "7" is reset to FIT_XY by the check below.
			String typeStr = arg.getAttribute().get("disp");
			// 获取显示模式,默认拉伸显示
			displayMode = Integer.parseInt(typeStr);

			if (displayMode != MODE_FIT_XY && displayMode != MODE_FIT_CENTER) {
				displayMode = MODE_FIT_XY;
			}
		} catch (Exception e) {
			displayMode = MODE_FIT_XY;
		}
		notifyDisplayMode(displayMode);
	}

	/**
	 * 更新显示模式
	 * 
	 * @param mode
	 */
	public void updateDisplayMode(int mode) {
		// Any other value leaves the scale type as it was.
		switch (mode) {
		case MODE_FIT_CENTER:// 按比例显示
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			break;
		case MODE_FIT_XY:// 拉伸显示
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			break;
		default:
			break;
		}
	}

	/**
	 * 给handler发送显示模式
	 * 
	 * @param mode
	 */
	protected void notifyDisplayMode(int mode) {
		Message m = new Message();
		m.what = MSG_WHAT_UPDATE_DISPLAYMODE;
		m.arg1 = mode;
		getHandler().sendMessage(m);
	}

	@Override
	public View getView2() {
		return null;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	protected void handleInit(Context context, String path) {
		this.context = context;
		this.path = path;
		view = new ImageView(context);
	}

	@Override
	protected void handlePrepare() {
		try {
			// A null decode skips scaling but ready() still runs, and handleStart then only logs
			// the empty image.
			bm = BitmapUtil.getBmp(path);
			if (bm != null) {
				bm = BitmapUtil.scaleImage(bm, separateWidth, separateHeight,
						true);
			}
			ready();
		} catch (Exception e) {
		}
	}

	@Override
	protected void handleStart() {
		if (bm == null) {
			Log.i(TAG, "handleStart: 图片为空-------------------");
		}
		if (view != null && bm != null) {
			Log.i(TAG, "handleStart: -------------------");
			view.setImageBitmap(bm);
		}

		// Only the horizontal distance between down and up decides: down at x 300 and up at x 450
		// gives 150, which is over 100, so onSwitchPlayer(1) is called; a distance below -100
		// gives onSwitchPlayer(0), and anything in between does nothing.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Log.i(TAG, "onTouch");
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 开始,按下
					startX = event.getX();
					startY = event.getY();
					break;
				case MotionEvent.ACTION_UP: // 结束操作
					float distanceX = event.getX() - startX;
					float distanceY = event.getY() - startY;
					Log.i(TAG, "onTouch: distanceX: " + distanceX
							+ "  distanceY:  " + distanceY);
					if (distanceX > 100) {
						Log.i(TAG, "下一个节目");
						if (switchPlayerListener != null)
							switchPlayerListener
									.onSwitchPlayer(1);
					} else if (distanceX < -100) {
						Log.i(TAG, "上一个节目");
						if (switchPlayerListener != null)
							switchPlayerListener
									.onSwitchPlayer(0);
					}
					break;
				default:
					break;
				}
				// Returning true for every event, including ACTION_DOWN, is what makes the view
				// receive the later ACTION_UP.
				return true;
			}
		});

	}

	/**
	 * Hold the ACTION_DOWN coordinates until the matching ACTION_UP.
	 */
	private float startX;
	private float startY;

	@Override
	protected void handleStop() {
	}

	@Override
	protected long handlePause() {
		return 0;
	}

	@Override
	protected void handleRelease() {
		// Recycling frees the pixel memory, and clearing the field lets a repeated release skip
		// it.
		if (bm != null) {
			bm.recycle();
			bm = null;
		}
	}

	@Override
	protected void handleOtherMsg(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_UPDATE_DISPLAYMODE: {// 显示模式
			updateDisplayMode(msg.arg1);
			break;
		}
		}
	}

}
