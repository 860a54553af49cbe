/*
 * Draws one line of subtitle text onto its own SurfaceView and, when scrolling, moves it a fixed
 * step every 50 ms. Nothing is drawn until surfaceCreated, which copies the Subtitle into fields,
 * sizes the paint and start position in initRes, makes a Handler and posts this Runnable. Each run
 * locks the canvas, wraps and steps the x position, clears or fills the background, draws the text
 * and reposts itself. pauseDraw, stopDraw and interrupteDraw end that chain by removing the
 * pending post. The Handler runs its callbacks on the thread that created it, which is therefore
 * where every frame is drawn.
 */
package com.meltevan.playcore.player.subtitle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SubtitleView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
    private SurfaceHolder mHolder;
    private Handler mHandler;
    private Paint mPaint;

    /**
     * 字幕数据源
     */
    private Subtitle mSubtitle;

    /**
     * 文字测量
     */
    private Paint.FontMetrics fm;

    /**
     * Baseline y passed to drawText; initRes sets it so the text box is centred vertically.
     */
    private int pos;
    /**
     * Reset on each surface creation, which also resets mFontSize from the subtitle, so the font is
     * shrunk again to the view's height.
     */
    private boolean isMesureOk = false;
    /**
     * 字幕文字的宽高
     */
    private int mTextWidth, mTextHeight;

    /**
     * 整个View的宽高和字体的大小
     */
    private static int mViewWidth, mViewHeight,mFontSize;
    /**
     * 文字滚动的当前，起始和最大位置;
     */
    private int mCurrentPos, mStartPos, mMaxPos;

    /**
     * 字幕内容
     */
    private String mSubtitleString;

    /**
     * 滚动速度
     */
    private int mSpeed;

    /**
     * 移动方向
     */
    private Subtitle.Direction mDirection;

    /**
     * 字体名称
     */
    private String mFontFamily;

    /**
     * 字体颜色，填充颜色
     */
    private int mFontColor, mBgColor = Color.TRANSPARENT;

    /**
     * 样式，是否下划线
     */
    private boolean isUnderline;
    private Subtitle.Style mStyle;

    private static final String TAG = "SubtitleView";

    public SubtitleView(Context context, Subtitle subtitle)
    {
        super(context);
        mHolder = getHolder();
        mHolder.addCallback(this);
        mSubtitle = subtitle;
        // A transparent background puts the surface above the window with a translucent format, so
        // doDraw can clear it to see-through. This must happen before the surface is created.
        if (mSubtitle.getBgColor() == Color.TRANSPARENT)
        {
            this.setZOrderOnTop(true);
            mHolder.setFormat(PixelFormat.TRANSLUCENT);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    /**
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // setArgs must come first. initRes reads the copied fields and negates mSpeed for
        // right-to-left, and setArgs resets mSpeed so that a recreated surface does not flip the
        // direction twice.
        setArgs();
        initRes();
        mHandler = new Handler();
        startDraw();
    }

    /**
     * 成员值设置
     */
    private void setArgs()
    {
        mSubtitleString = mSubtitle.getSubtitles();
        mSpeed = mSubtitle.getScrollSpeed();
        mDirection = mSubtitle.getOriection();
        mFontFamily = mSubtitle.getFontFamily();
        mFontSize = mSubtitle.getFontSize();
        mFontColor = mSubtitle.getFontColor();
        mStyle = mSubtitle.getStyle();
        isUnderline = mSubtitle.isUnderline();
        mBgColor = mSubtitle.getBgColor();
        
        // Text longer than 1500 characters is cut to its first 1500 before it is measured.
        if(mSubtitleString.length() > 1500){
        	mSubtitleString = mSubtitleString.substring(0, 1500);
        }
    }

    /**
     * 初始化字体
     */
    private void initRes()
    {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mFontSize);
        mPaint.setColor(mFontColor);
        mPaint.setUnderlineText(isUnderline);
        

        switch (mStyle)
        {
            case NORMAL:
                mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                break;
            case BOLD:
                mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                break;
            case ITALIC:
                mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
                // Adds a slant on top of the italic typeface, and BOLD_ITALIC gets the same skew.
                mPaint.setTextSkewX(-0.2f);
                break;
            case BOLD_ITALIC:
                mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
                mPaint.setTextSkewX(-0.2f);
                break;
        }

        // Read when the surface is created, so the view must already be laid out. These fields are
        // static, so every SubtitleView shares them.
        mViewWidth = this.getWidth();
        mViewHeight = this.getHeight();
        // 缩小字体直到文字高度不超过View高度
        isMesureOk = false;
        while(!isMesureOk){
        	// Example: with a view height of 50 and a size of 50, 50 × 1.175 = 58.75 is too tall,
        	// and the loop steps down to 42, where 49.35 fits. A height of 0 drives the size down
        	// to 0.
        	float temp = (float) (mFontSize * 1.175);
        	if(temp > mViewHeight){
        		mFontSize--;
        	}else{
        		isMesureOk = true;
        	}
        }

        mPaint.setTextSize(mFontSize);

        fm = mPaint.getFontMetrics();

        mTextWidth = (int) mPaint.measureText(mSubtitleString);
        mTextHeight = (int) Math.ceil(fm.bottom - fm.top);

        // Halves the spare height in integer arithmetic, then subtracts the negative ascent. For
        // example, a height of 60, a text height of 40 and an ascent of −30 give 10 + 30 = 40.
        pos = (int) (((mViewHeight - mTextHeight) / 2) - fm.ascent);
        switch (mDirection)
        {
            case DIRECTION_LTR:
                mMaxPos = mViewWidth;
                mStartPos = -mTextWidth;
                mCurrentPos = mStartPos;
                break;

            case DIRECTION_RTL:
                // The text starts at the right edge and x counts down, so the step is negated.
                mMaxPos = -mTextWidth;
                mStartPos = mViewWidth;
                mCurrentPos = mStartPos;
                mSpeed = -mSpeed;
                break;

            case DIRECTION_STATIC:
                mMaxPos = 0;
                mStartPos = 0;
                mCurrentPos = 0;
                mSpeed = 0;
                break;

            default:
                break;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        interrupteDraw();
    }

    @Override
    public void run()
    {
        // Reposts itself; startDraw removes a pending one first, so a single chain steps once per
        // 50 ms.
        doDraw();
        // 每50ms重绘一次
        mHandler.postDelayed(this, 50);
    }

    /**
     * 绘制一帧字幕
     */
    private void doDraw()
    {
        Canvas canvas = null;
        try
        {
            canvas = mHolder.lockCanvas();
            switch (mDirection)
            {
                case DIRECTION_LTR:
                    // Example: with a width of 800, a text width of 300 and a speed of 2, x moves
                    // up from −300 by 2 each frame. Once it passes 800 it resets to −300, and the
                    // same frame's step draws it at −298.
                    if (mCurrentPos > mMaxPos)
                    {
                        mCurrentPos = mStartPos;
                    }
                    break;
                case DIRECTION_RTL:
                    if (mCurrentPos < mMaxPos)
                        mCurrentPos = mStartPos;
                    break;

                case DIRECTION_STATIC:
                default:
                    break;
            }

            // The step is applied before drawing, so even the first frame sits one step past
            // mStartPos.
            mCurrentPos += mSpeed;

            if(mBgColor == Color.TRANSPARENT){
            	// CLEAR wipes the previous frame so that scrolling text leaves no trail on a
            	// see-through surface.
            	canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }else{
            	canvas.drawColor(mBgColor);
            }
            
            canvas.drawText(mSubtitleString, mCurrentPos, pos, mPaint);
        }
        catch (Exception e)
        {
        }
        finally
        {
            // This runs even after a swallowed exception, such as the NullPointerException from a
            // null canvas when the surface is not valid. Only a canvas that was locked is posted
            // back.
            if (canvas != null)
                mHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 
     * 启动字幕滚动
     */
    public void startDraw()
    {
        if (mHandler != null)
        {
            // A chain already running is replaced, so only one redraws.
            mHandler.removeCallbacks(this);
            mHandler.post(this);
        }
    }

    /**
     * 
     * 停止字幕滚动画面回到初始状态
     */
    public void stopDraw()
    {
        // Puts x two steps behind the start without drawing. The first frame of a later startDraw
        // then lands one step behind, for example −302 for a left-to-right start of −300 and a
        // speed of 2.
        mCurrentPos = (mStartPos - mSpeed * 2);
        try
        {
            Thread.sleep(10);
            pauseDraw();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 
     * 暂停字幕滚动
     */
    public void pauseDraw()
    {
        if (mHandler != null)
        {
            mHandler.removeCallbacks(this);
        }
    }

    /**
     * 
     * 中断字幕滚动，移除所有待执行的绘制任务
     */
    public void interrupteDraw()
    {
        if (mHandler != null)
        {
            // Drops every pending callback and message on this Handler, not only this Runnable as
            // pauseDraw does.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

 

}
