/*
 * Draws date and time text straight onto a SurfaceView. drawText locks the canvas, clears it to
 * transparent, draws one or two lines with a shared Paint and posts the result. It returns without
 * drawing while the surface is not available. setBackgroundColor only stores the value and never
 * calls the View method, and the holder callbacks do nothing.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ClockSurfaceView extends SurfaceView {

	private SurfaceHolder holder;
	private int backgroundColor;
	private Paint mPaint;
	private int textSize = 40;
	private int textColor = Color.BLACK;

	public ClockSurfaceView(Context context) {
		super(context);

		holder = getHolder();
		mPaint = new Paint();
		mPaint.setColor(textColor);
		mPaint.setTextSize(textSize);
		this.setBackgroundColor(Color.WHITE);
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

		});
	}

	@Override
	public void setBackgroundColor(int background) {
		this.backgroundColor = background;
	}

	public void setTextSize(int textSize) {
		mPaint.setTextSize(textSize);
	}

	public void setTextColor(int textColor) {
		mPaint.setColor(textColor);
	}

	public void drawText(String data, String time, float x, float y,
			boolean single) {
		Canvas canvas = holder.lockCanvas();
		// lockCanvas returns null while the surface is not created or not valid.
		if (canvas == null) {
			return;
		}
		// CLEAR mode wipes every pixel to transparent, so the previous text does not remain.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawColor(Color.TRANSPARENT);
		if (single) {
			canvas.drawText(data + " " + time, x, y - 5, mPaint);
		} else {
			// Two-line mode uses fixed offsets: the date is drawn 80 px right of x and 20 above y,
			// the time 140 px right and 20 below.
			canvas.drawText(data, x + 80, y - 20, mPaint);
			canvas.drawText(time, x + 140, y + 20, mPaint);
		}
		holder.unlockCanvasAndPost(canvas);
	}

}
