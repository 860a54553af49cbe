/*
 * Draws a text caption onto the Surface of a TextureView, scrolling it left, scrolling it up, or
 * centring it without motion, as chosen by orientation. When the SurfaceTexture becomes available,
 * the view wraps it in a Surface and posts a message to mHandler, which builds the paint, sets the
 * start position and then starts a background thread or draws once. While loop is true, the thread
 * calls draw() every speed milliseconds. Each draw() locks the canvas, paints the background and
 * text, posts the frame and then advances move_x or move_y. draw() and releaseAll() lock on the
 * same instance, so a release waits for the frame in progress.
 */
package com.meltevan.playcore.player.txt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MyTextureView extends TextureView implements TextureView.SurfaceTextureListener, Runnable {
    private static String TAG = MyTextureView.class
            .getSimpleName();
    private boolean isMove = false;// 判定是否字幕是否需要滚动
    private static final int MOVE_NO = 0;// 字幕不滚动静态呈现，居中
    /**
     * Any value other than MOVE_LEFT or MOVE_UP is drawn centred without motion, and MOVE_NO also
     * leaves the loop off in the two-argument constructor.
     */
    private int orientation = MOVE_UP;// 移动的方向，默认垂直
    public static final int MOVE_LEFT = 1;// 水平移动
    public static final int MOVE_UP = 2;// 垂直移动

    private String content;
    /**
     * Milliseconds the scroll thread sleeps after each frame.
     */
    private long speed = 10;
    /**
     * Pixels the caption moves per frame; with speed 10 and distant 1 that is at most about 100
     * pixels per second, less the drawing time.
     */
    private float distant = 1;
    /**
     * Keeps run() looping; clearing it ends the thread after its current frame and sleep.
     */
    private boolean loop = true;
    /**
     * X where the single-line caption starts in MOVE_LEFT mode.
     */
    private float move_x = 0;
    /**
     * Vertical offset of the laid-out caption in MOVE_UP mode, applied as a canvas translation.
     */
    private float move_y = 0;
    private Thread mThread;
    /**
     * Wraps the SurfaceTexture handed to onSurfaceTextureAvailable; once releaseAll() clears it,
     * draw() returns at once.
     */
    private Surface mSurface;
    private int bgColor = Color.WHITE;// 背景颜色,默认背景颜色为白色
    private int bgalpha = 0x3C; //背景透明度 60
    private int fontColor = Color.BLACK;// 字体颜色
    /**
     * Applied after fontColor in getTextPaint(), so it replaces whatever alpha fontColor carries.
     */
    private int fontAlpha = 0xFF; // 字体透明度
    private int fontSize = 28;// 字体大小
    /**
     * Rebuilt by getTextPaint() each time the handler runs; null before that and after
     * releaseAll().
     */
    private TextPaint mPaint; // 画笔
    private float mConlen; // 内容的长度
    private int mW; // 内容显示的宽度
    /**
     * Rebuilt on every frame in MOVE_UP and static modes; setMove() reads its height to decide
     * when the upward scroll wraps.
     */
    private StaticLayout staticLayout;
    /**
     * Canvas locked for the frame in progress, valid only between lockCanvas and
     * unlockCanvasAndPost.
     */
    private Canvas canvas;
    private Typeface typeface;
    private int mBoldText;
    private boolean isBoldText = false;// 默认non-bold
    private float mTextSkewX;
    private boolean isTextSkewX = false;// 默认non-skewX
    private int undeurlineText;
    private boolean isUnderlineText = false;// 默认non-underline

    public Surface getmSurface() {
        return mSurface;
    }

    public void setmSurface(Surface mSurface) {
        this.mSurface = mSurface;
    }


    /**
     * Unlike the two-argument constructor, this does not register the view as its own
     * SurfaceTextureListener.
     */
    public MyTextureView(Context context) {
        super(context);
    }

    /**
     * Registers itself for SurfaceTexture callbacks, which is what starts drawing.
     */
    public MyTextureView(final Context context, final int orientation) {
        super(context);
        setSurfaceTextureListener(this);
        this.orientation = orientation;
        if (orientation != MOVE_NO) {
            setLoop(true);
        } else {
            setLoop(false);
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * 字幕滚动的方向
     */
    private int getOrientation() {
        return orientation;
    }

    /**
     * 字幕滚动的速度
     */
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    private long getSpeed() {
        return speed;
    }

    public void setMove(boolean isMove) {
        this.isMove = isMove;
    }

    public boolean isMove() {
        return isMove;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBgalpha(int bgalpha) {
        this.bgalpha = bgalpha;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontAlpha(int fontAlpha) {
        this.fontAlpha = fontAlpha;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setDistant(float distant) {
        this.distant = distant;
    }

    /**
     * Only zero versus non-zero matters: getTextPaint() turns any non-zero value into a skew of
     * -0.5.
     */
    public void setTextSkewX(float TextSkewX) {
        mTextSkewX = TextSkewX;
    }

    /**
     * Read as a flag by getTextPaint(): zero means no underline, and any other value underlines;
     * setBoldText works the same way for bold.
     */
    public void setUndeurlineText(int undeurlineText) {
        this.undeurlineText = undeurlineText;
    }

    public void setBoldText(int boldText) {
        this.mBoldText = boldText;
    }

    public int getBoldText() {
        return mBoldText;
    }

    public float getTextSkewX() {
        return mTextSkewX;
    }

    public int getUndeurlineText() {
        return undeurlineText;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public float getMove_x() {
        return move_x;
    }

    /**
     * A value set before the surface is available is overwritten when the handler sets the start
     * position.
     */
    public void setMove_x(float move_x) {
        this.move_x = move_x;
    }

    public float getMove_y() {
        return move_y;
    }

    public void setMove_y(float move_y) {
        this.move_y = move_y;
    }


    /**
     * 从字体文件设置字体
     */
    public void setfont(File font) {
        // A null or missing file leaves the current typeface as it is; a new typeface only takes
        // effect the next time getTextPaint() runs.
        if (font != null && font.exists()) {
            typeface = Typeface.createFromFile(font);
        }
    }

    /**
     * 读取文本中的内容
     */
    public static String readText(String fileName) {
        // Reads the file line by line in the charset picked by resolveCode(), trimming each line
        // and ending it with CRLF; e.g. lines "  hi " and "yo" give "hi\r\nyo\r\n". If opening or
        // reading fails, the error is printed and the text read so far is returned, which is empty
        // for a missing file.
        StringBuffer sb = new StringBuffer();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), resolveCode(fileName)));
            String temp = null;
            while ((temp = br.readLine()) != null) {
                sb.append(temp.trim() + "\r\n");
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Picks a charset name from a byte order mark in the first three bytes and falls back to GBK
     * when none matches or the file cannot be read.
     */
    public static String resolveCode(String path) {
        String enCode = "GBK";
        try {
            InputStream is = new FileInputStream(path);
            byte[] head = new byte[3];
            // A file shorter than three bytes leaves the unread entries at 0, which match no mark,
            // so the result is GBK.
            is.read(head);
            // Java bytes are signed: -1,-2 is FF FE, the UTF-16 little-endian mark; -2,-1 is FE
            // FF, the big-endian mark; and -17,-69,-65 is EF BB BF, the UTF-8 mark.
            if (head[0] == -1 && head[1] == -2) {
                enCode = "UTF-16";
            } else if (head[0] == -2 && head[1] == -1) {
                enCode = "Unicode";
            } else if (head[0] == -17 && head[1] == -69 && head[2] == -65) {
                enCode = "UTF-8";
            }
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return enCode;
    }

    /**
     * 绘制字幕
     */
    private void drawText() {
        Log.d(TAG, "drawText");
        // Runs inside draw() with canvas locked; mPaint must already be built.
        if (orientation == MOVE_LEFT) { // 水平移动的字幕
            // The baseline sits 10 pixels below the vertical middle, using integer division of the
            // height; e.g. a height of 101 gives y = 60.
            canvas.drawText(content, move_x, getHeight() / 2 + 10, mPaint);
            Log.d(TAG, "width：" + canvas.getWidth() + "height:" + canvas.getHeight());
        } else if (orientation == MOVE_UP) {// 垂直移动的字幕
            // Wraps the text to the view width, centred, with a line spacing multiplier of 1.5;
            // translating by move_y slides the whole block, so a negative move_y moves it above
            // the top edge.
            staticLayout = new StaticLayout(content, mPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.5f, 0.0f, false);
            canvas.translate(0, move_y);
            Log.d(TAG, "width：" + canvas.getWidth() + "height:" + canvas.getHeight());
            staticLayout.draw(canvas);
        } else { // 静态居中的字幕
            staticLayout = new StaticLayout(content, mPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.5f, 0.0f, false);// 设置为行间距为1.5倍
            // Estimates a line's height as 1.5 times the first line's baseline; e.g. a baseline of
            // 30 gives 45, and two lines in a 200-pixel view give tranY = (200 - 90) / 2 = 55.
            float lineHight = staticLayout.getLineBaseline(0) * 1.5f; // 一行的高度
            final int lineCount = staticLayout.getLineCount(); // 字幕的行数
            // 要平移的距离,因为要设置为居中，所以只要将自己移动到中间即可，所以处于canvas 原点的就是该布局的完美的位置
            float tranY = (getHeight() - (lineCount * lineHight)) / 2;
            canvas.translate(0, tranY);
            staticLayout.draw(canvas);
        }
    }

    /**
     * 计算下一帧字幕的滚动位置
     *
     * @param mPaint
     */
    private void setMove(TextPaint mPaint) {
        // Called after each posted frame to move the caption by distant pixels; MOVE_NO and a null
        // paint leave the position unchanged.
        if (mPaint == null)
            return;
        if (orientation == MOVE_NO) {
            return;
        }
        float conlen = mPaint.measureText(content);
        int w = getWidth();
        if (orientation == MOVE_LEFT) {
            // Wraps once the text's right end has passed the left edge; e.g. a width of 800, 300
            // pixels of text and distant 3 run x from 800 down past -300, then restart at 800.
            if (move_x < -conlen) {
                move_x = w;
            } else {
                move_x = move_x - distant; // 每次滚动distant个像素
            }
        } else if (orientation == MOVE_UP) {
            // Restarts at the bottom edge when move_y is below it or the layout's bottom is within
            // 20 pixels of the top; e.g. a height of 400 and a layout of 600 run move_y from 400
            // down to -580, then back to 400. Relies on drawText() having built staticLayout in
            // the same frame.
            if (move_y > getHeight() || move_y <= -staticLayout.getHeight() + 20) {
                move_y = getHeight();
            } else {
                move_y = move_y - distant;
            }
        }
    }


    /**
     * 释放内存空间. Synchronized like draw(), so a frame being drawn finishes before its paint and
     * Surface go.
     */
    public synchronized void releaseAll() {
        if (mPaint != null) {
            mPaint.reset();
            mPaint = null;
        }

        if (canvas != null) {
            canvas = null;
        }

        if (staticLayout != null) {
            staticLayout = null;
        }

        // If release() throws, mSurface keeps its value; otherwise later draw() calls see null and
        // return.
        if (mSurface != null) {
            try {
                mSurface.release();
                mSurface = null;
            } catch (IllegalStateException e) {
                Log.i(TAG, "draw: 解锁出现了异常------------");
                e.printStackTrace();
            }
        }
    }



    @NonNull
    private TextPaint getTextPaint() {
        // Builds a new paint and stores it in mPaint as well as returning it.
        mPaint = new TextPaint();
        mPaint.setAntiAlias(true); // 去除锯齿形
        mPaint.setTypeface(Typeface.SANS_SERIF); // 设置字体
        mPaint.setTextSize(fontSize); // 设置字体大小
        mPaint.setColor(fontColor); // 设置字体颜色
        mPaint.setAlpha(fontAlpha); // 设置字体透明度
        // Overwrites mTextSkewX, so getTextSkewX() then returns -0.5 or 0 rather than the value
        // passed in, and a second call gives the same result.
        if (getTextSkewX() == 0) {
            mTextSkewX = 0f;
        } else {
            mTextSkewX = -0.5f;
        }
        if (getBoldText() == 0) {
            isBoldText = false;
        } else {
            isBoldText = true;
        }

        if (getUndeurlineText() == 0) {
            isUnderlineText = false;
        } else {
            isUnderlineText = true;
        }

        mPaint.setFakeBoldText(isBoldText); // 字体加粗
        mPaint.setTextSkewX(mTextSkewX); // 字体倾斜
        mPaint.setUnderlineText(isUnderlineText);// 字体加下划线
        if (typeface != null) {
            mPaint.setTypeface(typeface); // 设置字体
        }
        return mPaint;
    }

    private synchronized void draw() {
        Surface surface = getmSurface();
        Log.d(TAG, "draw");
        if (surface == null) {
            return;
        }
        Log.d(TAG,"draw1");
        // Locks the whole surface; a null canvas skips the frame without advancing the position.
        canvas = surface.lockCanvas(null);
        Log.d(TAG,"draw2");
        if (canvas == null) {
            return;
        }
        Log.d(TAG,"draw3");
        // Clears to fully transparent first because drawColor(bgColor) blends over the old frame,
        // so a transparent bgColor leaves the frame clear.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Log.d(TAG,"draw4");
        canvas.drawColor(bgColor);
        Log.d(TAG,"draw5");
        drawText();
        Log.d(TAG,"draw6");
        if (surface != null) {
            try {
                surface.unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
                surface = null;
            } catch (IllegalStateException e) {
                Log.i(TAG, "draw: 解锁出现了异常------------");
                e.printStackTrace();
            }
        }
        // Advances after posting, so the first frame shows the start position; this also runs when
        // posting threw.
        setMove(mPaint);
    }

    // 启动滚动线程，已在运行时不再重复启动
    public void starThread() {
        // A thread that is still sleeping counts as alive even after loop is cleared; if loop is
        // set again before it wakes, that thread carries on and no second one starts.
        if (null == mThread || !mThread.isAlive()) {
            mThread = new Thread(this);
            mThread.start();
        }
    }

    /**
     * 主要负责滚动字幕
     */
    @Override
    public void run() {
        // An interrupt during the sleep is logged and the loop goes on; only clearing loop ends
        // the thread.
        while (loop) {
            draw();
            try {
                Thread.sleep(speed);
            } catch (InterruptedException ex) {
                Log.e("TextSurfaceView", ex.getMessage() + "\n" + ex);
            }
        }
    }


    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built this view, and the static case draws on that thread rather than the scroll thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Every message, whatever its what value, rebuilds the paint and resets the scroll
            // start.
            mPaint = getTextPaint();
            if (orientation != MOVE_NO) { // 滚动字幕

                mW = getWidth();

                if (orientation == MOVE_LEFT) { // 水平滚动
                    // Starts at the right edge so the text scrolls in from the right.
                    move_x = getWidth();
                } else if (orientation == MOVE_UP) { // 垂直滚动
                    move_x = 0;
                    // Starts at the bottom edge so the block scrolls up into view.
                    move_y = getHeight();
                }
                setLoop(true);
                starThread();

            } else { // 静态字幕， 直接画上去
                draw();
            }
        }
    };

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height) {
        Log.d(TAG, "onSurfaceTextureAvailable");
        // Setup and the first drawing happen in the handler after this callback returns.
        setmSurface(new Surface(surface));
       mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Only logs; the scroll and wrap limits read getWidth() and getHeight() on every frame.
        Log.d(TAG,"onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Stops the scroll thread after its current frame and sleep, and releases the Surface;
        // returning true lets the view release the SurfaceTexture.
        setLoop(false);
        releaseAll();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
