/*
 * Draws date and time text centred in a box of x by y, as one line or as two. ClockPlayer calls
 * setText on each tick, which stores the strings and invalidates the view so that onDraw runs
 * again. The text colour and size are kept in the single Paint.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ClockView extends View {
	
	private int backgroundColor = Color.TRANSPARENT;
	private Paint mPaint;
	private int textSize = 40;
	private int textColor = Color.BLACK;
	private Canvas canvas;
	private String data = "";
	private String time = "";
	/**
	 * x and y are the box width and height; the text is centred on x/2, y/2.
	 */
	private float x = 300;
	private float y = 300;
	private boolean single = false;

	public ClockView(Context context) {
		super(context);
		this.setBackgroundColor(backgroundColor);
		mPaint = new Paint();
		mPaint.setColor(textColor);
		mPaint.setTextSize(textSize);		
	}
	
	/**
	 * This constructor draws red text at size 80 and leaves the background unset.
	 */
	public ClockView(Context context,String data,String time,float x,float y,boolean single){
		super(context);
		this.data = data;
		this.time = time;
		this.x = x;
		this.y = y;
		this.single = single;
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setTextSize(80);	
	}
	
	public void setText(String data,String time,float x,float y,boolean single){
		this.data = data;
		this.time = time;
		this.x = x;
		this.y = y;
		this.single = single;
		invalidate();
	}
	
	float width_data;
	float width_time;
	float height;

	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		
		// ascent is negative, so height is usually negative: ascent -30 with descent 8 gives -22.
		height = mPaint.ascent() + mPaint.descent();
		width_data = mPaint.measureText(data);
		width_time = mPaint.measureText(time);
		if(single){
			// One line centred in the x by y box, like the two lines below.
			String line = data + " " + time;
			canvas.drawText(line, x/2 - mPaint.measureText(line)/2, y/2 - height/2, mPaint);
		}else{
			// With y 100 and height -22, the date baseline falls at 78, above the centre, and the
			// time baseline at 122, below it.
			canvas.drawText(data, x/2 - width_data/2, y/2+height, mPaint);
			canvas.drawText(time, x/2 - width_time/2, y/2-height, mPaint);
		}
		
	}
	
	
	public void setTextSize(int textSize) {
		mPaint.setTextSize(textSize);
	}

	public void setTextColor(int textColor) {
		mPaint.setColor(textColor);
	}

}
