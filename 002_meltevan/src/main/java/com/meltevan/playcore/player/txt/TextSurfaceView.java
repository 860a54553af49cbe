/*
 * Draws a text string on a translucent surface placed on top in z-order, either still and centred
 * or scrolling left or up. When the surface is created, the paint is built from the style fields,
 * and then either one frame is drawn or a worker thread starts. That thread calls draw(), sleeps
 * speed milliseconds and repeats while loop is true. Each draw() clears the surface, paints the
 * background, draws the text at move_x or move_y and then steps that offset by distant, wrapping
 * it back to the starting edge. Content and style must be set before the surface is created, since
 * the paint and first frame come from them there; releaseAll() drops the paint, after which frames
 * show only the background.
 */
package com.meltevan.playcore.player.txt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static String TAG = TextSurfaceView.class.getSimpleName();
    private String content;

    private boolean isMove = false;//是否移动
    private static final int MOVE_NO = 0;// 不滚动
    private int orientation = MOVE_UP; //滚动方向
    public static final int MOVE_LEFT = 1;// 向左滚动
    public static final int MOVE_UP = 2;// 向上滚动
    /**
     * Milliseconds the worker sleeps between frames. With distant = 1 this gives at most about 100
     * px per second at 10 ms, less whatever each draw takes.
     */
    private long speed = 10;// 滚动速度
    private float distant = 1;// 滚动距离

    private int bgColor = Color.TRANSPARENT;
    private int bgalpha = 60;//背景透明度

    private int fontColor = Color.BLACK;
    private int fontAlpha = 0xff;//字体透明度

    private int fontSize = 28;//字体大小

    private Typeface typeface;

    private int boldText;//粗体字
    private boolean isBoldText = false;

    private float textSkewX;//正斜

    private boolean isTextSkewX = false;
    private int undeurlineText;//下划线
    private boolean isUnderlineText = false;

    /**
     * Read by the worker on each pass; clearing it ends the thread after its current frame and
     * sleep.
     */
    private boolean loop = true;
    private SurfaceHolder mHolder;
    private int mW; //控件宽度
    private float mConlen;//内容宽度
    /**
     * Current offset in pixels: move_x is the left edge of the single line for MOVE_LEFT, and
     * move_y is the top of the layout for MOVE_UP.
     */
    private float move_x = 0;
    private float move_y = 0;
    private TextPaint mPaint;
    private StaticLayout staticLayout;
    private Thread mThread;
    private Canvas canvas;

    public TextSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
        // Puts the surface above the window and gives it alpha, so the transparent clear in draw()
        // lets what lies beneath show through.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    public TextSurfaceView(Context context, int orientation) {
        this(context);
        this.orientation = orientation;
        // For scrolling, surfaceCreated sets loop true again anyway before it starts the thread.
        if (orientation != MOVE_NO) {
            setLoop(true);
        } else {
            setLoop(false);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        Log.d("WIDTH:", getWidth() + "");
        // The paint is rebuilt on each surface creation, so style setters take effect only from
        // the next creation.
        mPaint = getTextPaint();
        if (orientation != MOVE_NO) {
            mW = getWidth();
            switch (orientation) {
                case MOVE_UP:
                    move_x = 0;
                    // Up-scroll starts with the layout's top at the bottom edge, so the text
                    // enters from below.
                    move_y = getHeight();
                    break;
                case MOVE_LEFT:
                    // Left-scroll starts at the right edge; move_y is not used here, because
                    // drawText computes its own baseline.
                    move_x = getWidth();
                    break;
                default:
                    break;
            }
            loop = true;
            starThread();
        } else {
            // Static text gets a single frame and no thread.
            draw();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        loop = false;
    }

    /**
     * Synchronized because the worker thread, surfaceCreated() and releaseAll() all use the shared
     * canvas and paint fields.
     */
    private synchronized void draw() {
        SurfaceHolder localHolder = getHolder();
        if (localHolder == null) {
            return;
        }

        // lockCanvas returns null when the surface is not ready or is already gone; the frame is
        // then skipped and no offset moves.
        canvas = localHolder.lockCanvas();
        if (canvas != null) {
            // CLEAR first wipes the previous frame to full transparency. drawColor(bgColor) alone
            // would blend a translucent colour over the old pixels and build up trails.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawColor(bgColor);
            if (mPaint == null) {
                // Released: the surface is given back without text.
                localHolder.unlockCanvasAndPost(canvas);
                return;
            }
            drawText();
            if (localHolder != null) {
                try {
                    localHolder.unlockCanvasAndPost(canvas);
                    localHolder = null;
                } catch (IllegalStateException ise) {
                    Log.i(TAG, "draw: 解锁出现了异常------------");
                    ise.printStackTrace();
                }
            }
            // The offset advances after posting, so the first frame shows the start position set
            // in surfaceCreated, and each later frame shows the stepped one.
            setMove(mPaint);
        }
    }

    private void drawText() {
        if (orientation == MOVE_LEFT) {
            Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
            // Centres one line vertically. With a height of 100, top -26 and bottom 7, (100 - 7 -
            // 26) / 2 = 33, and 33 + 26 = 59 is the baseline.
            int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            canvas.drawText(content, move_x, baseline, mPaint);
        } else if (orientation == MOVE_UP) {
            // The layout is rebuilt every frame at full width, centred, with 1.5 line spacing;
            // setMove reads its height to tell when the text has gone off the top.
            staticLayout = new StaticLayout(content, mPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.5f, 0, false);
            canvas.translate(0, move_y);
            staticLayout.draw(canvas);
        } else {
            staticLayout = new StaticLayout(content, mPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.5f, 0, false);
            // Estimates line height as 1.5 times the first baseline and centres that many lines.
            // With a height of 200, a baseline of 30 and 2 lines, the offset is (200 - 90) / 2 =
            // 55 px from the top.
            float textheight = staticLayout.getLineBaseline(0) * 1.5f;
            int lineCount = staticLayout.getLineCount();
            float translateValue = (getHeight() - textheight * lineCount) / 2;
            canvas.translate(0, translateValue);
            staticLayout.draw(canvas);
        }
    }

    private void setMove(TextPaint localPaint) {
        if (localPaint == null || orientation == MOVE_NO) return;
        float conlen = localPaint.measureText(content);
        int localWidth = getWidth();
        if (orientation == MOVE_LEFT) {//向左滚
            // Wraps once the right end of the text has passed the left edge. With a width of 300
            // and conlen 500, move_x runs from 300 down past -500 and then jumps back to 300.
            if (move_x < (-conlen)) {
                move_x = localWidth;
            } else {
                move_x -= distant;
            }
        } else if (orientation == MOVE_UP) {//向上滚
            // Resets when the layout's top has risen to 20 px short of its full height, or sits
            // below the view. For a 400 px layout in a 300 px view, move_y runs from 300 down to
            // -380 and then returns to 300.
            if (move_y > getHeight() || move_y <= (-staticLayout.getHeight() + 20)) {
                move_y = getHeight();
            } else {
                move_y -= distant;
            }
        }
    }

    /**
     * 获取画笔
     */
    @NonNull
    private TextPaint getTextPaint() {
        // Builds a fresh paint on each call, stores it in mPaint and also returns it.
        mPaint = new TextPaint();
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(Typeface.SANS_SERIF);
        mPaint.setTextSize(fontSize);//字号
        mPaint.setColor(fontColor);//颜色
        mPaint.setAlpha(fontAlpha);
        // Any non-zero skew becomes -0.5, so the set value acts only as an on/off switch, and the
        // field is overwritten with 0 or -0.5.
        if (getTextSkewX() == 0) {//0不倾斜,-0.5倾斜
            textSkewX = 0;
        } else {
            textSkewX = -0.5f;
        }
        // Any non-zero int turns bold on; the same rule applies to underline below.
        if (getBoldText() == 0) {//false不加粗，true加粗
            isBoldText = false;
        } else {
            isBoldText = true;
        }
        if (getUndeurlineText() == 0) {//false不带下划线，true带下划线
            isUnderlineText = false;
        } else {
            isUnderlineText = true;
        }
        mPaint.setFakeBoldText(isBoldText);
        mPaint.setTextSkewX(textSkewX);
        mPaint.setUnderlineText(isUnderlineText);
        // A typeface loaded through setfont replaces sans serif.
        if (typeface != null) {
            mPaint.setTypeface(typeface);
        }
        return mPaint;
    }

    public void starThread() {
        // surfaceCreated and TextPlayer.handleStart both start it; one thread draws.
        if (null == mThread || !mThread.isAlive()) {
            mThread = new Thread(this);
            // A thread that has already ended, for example after loop went false, is replaced by a
            // new one.
            mThread.start();
        }
    }

    @Override
    public void run() {
        while (loop) {
            draw();
            try {
                Thread.sleep(speed);
            } catch (InterruptedException ex) {
                // An interrupt only cuts the current sleep short; the loop carries on while loop
                // is true.
                Log.e(TextSurfaceView.class.getSimpleName(), ex.getMessage() + "\n" + ex);
            }
        }
    }

    /**
     * Synchronized like draw(), so a frame being drawn finishes before its paint goes.
     */
    public synchronized void releaseAll() {
        if (mPaint != null) {
            // Once mPaint is null, a later draw() still clears and fills the background but skips
            // the text and the offset step.
            mPaint.reset();
            mPaint = null;
        }
        if (canvas != null) {
            canvas = null;
        }
        if (staticLayout != null) {
            staticLayout = null;
        }
    }

    /**
     * 读取文本内容
     *
     * @param filePath 文本文件路径
     */
    public static String readText(String filePath) {
        // Each line is trimmed and ended again with CR LF, so indentation and trailing spaces are
        // lost and a final line break is always added. On a missing or unreadable file the stack
        // trace is printed and whatever was read so far is returned, which is empty if nothing was
        // read.
        StringBuffer sb = new StringBuffer();
        try {
            // The file is opened twice: resolveCode reads its first bytes to pick the charset,
            // then this reader decodes the file from the start.
            BufferedReader bis = new BufferedReader(new InputStreamReader(
                    new FileInputStream(filePath), resolveCode(filePath)));
            String line = null;
            while ((line = bis.readLine()) != null) {
                sb.append(line.trim() + "\r\n");
            }
            bis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 固定txt文件编码分析  UTF-16，UTF-8，Unicode，GBK
     */
    public static String resolveCode(String filePath) {
        // 读入原文件
        String code = "GBK";
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            // The first bytes are compared with three fixed signatures. A read shorter than three
            // bytes leaves the remaining slots at zero, and when nothing matches, GBK is kept.
            byte[] b = new byte[3];
            in.read(b);
            if (b[0] == -1 && b[1] == -2) {
                code = "UTF-16";
            } else if (b[0] == -2 && b[1] == -1) {
                code = "Unicode";
            } else if (b[0] == -17 && b[1] == -69 && b[2] == -65) {
                code = "UTF-8";
            }
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return code;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    private int getOrientation() {
        return orientation;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    private long getSpeed() {
        return speed;
    }

    public void setMove(boolean move) {
        isMove = move;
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

    public void setTextSkewX(float textSkewX) {
        this.textSkewX = textSkewX;
    }

    public void setUndeurlineText(int undeurlineText) {
        this.undeurlineText = undeurlineText;
    }

    public void setBoldText(int boldText) {
        this.boldText = boldText;
    }

    public int getBoldText() {
        return boldText;
    }

    public float getTextSkewX() {
        return textSkewX;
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

    public void setMove_x(float move_x) {
        this.move_x = move_x;
    }

    public float getMove_y() {
        return move_y;
    }

    public void setMove_y(float move_y) {
        this.move_y = move_y;
    }

    public void setfont(File font) {
        if (font != null) {
            // Only an existing file is loaded, otherwise the previous typeface stays; it is
            // applied when the paint is next built in surfaceCreated.
            if (font.exists()) {
                typeface = Typeface.createFromFile(font);
            }
        }
    }

}
