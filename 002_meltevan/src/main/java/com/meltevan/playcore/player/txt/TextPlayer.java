/*
 * Shows a text caption as a Player by driving a TextSurfaceView. handleInit stores the context and
 * file path. setArguments then parses the attributes, builds the view in the chosen display mode,
 * maps the speed level to a pixel step, and takes the text from the caption attribute or, for a
 * txt path, from the file. handlePrepare copies the settings onto the view, fetches the named font
 * file if needed and calls ready(). Start, pause, stop and release drive the view's loop flag, and
 * pause keeps the scroll position for the next start.
 */
package com.meltevan.playcore.player.txt;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.evnetix.utils.StringUtil;
import com.evvato.remote.updateService.util.HttpDownloader;
import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.preference.NiisPlayerFilePath;
import com.meltevan.preference.MeltevanProviderPreference;

import java.io.File;

public class TextPlayer extends Player {
    /**
     * Built in setArguments() and cleared in handleRelease(); the lifecycle handlers check it for
     * null.
     */
    TextSurfaceView textSurface;
    // 默认字幕
    private String text = "字幕为空";
    private String font; // 字体名字
    private int fontSize = 34; // 字体大小，默认34号字体
    private int fontColor = Color.BLACK; // 字体颜色
    private int bgColor = Color.WHITE; // 背景颜色，默认背景颜色为白色
    /**
     * Level read from the speed attribute; setArguments() maps levels 1 to 5 onto distant.
     */
    private int srollSpeed = 3; // 滚动速度
    private long speed = 8;
    private float distant = 1;
    /**
     * Scroll position saved by handlePause() and passed back to the view in handleStart(); 0
     * before the first pause.
     */
    private float move_x = 0;
    private float move_y = 0;
    /**
     * Passed to the TextSurfaceView constructor, so parseArg() must set it before the view is
     * built.
     */
    private int displayMode = 1; // 显示模式
    private int isBoldText = 1; // 是否粗体，1表示是
    private int isTextSkewX = 0; // 是否斜体，1表示是
    private int isUnderlineText = 0;// 是否下划线，1表示是
    String ext;


    /**
     * A missing or empty bgcolor means a transparent background. A missing color, or a missing or
     * non-numeric number, keeps that field's default.
     */
    private void parseArg(Arguments args) {
        String value;

        value = args.getAttribute().get("bgcolor");
        if (value == null || value.equals("")) {
            bgColor = Color.TRANSPARENT;
        } else {
            bgColor = parseRgbaToArgb(value);
        }
        value = args.getAttribute().get("bold");
        isBoldText = toInt(value, isBoldText);

        value = args.getAttribute().get("italic");
        isTextSkewX = toInt(value, isTextSkewX);

        value = args.getAttribute().get("udl");
        isUnderlineText = toInt(value, isUnderlineText);

        value = args.getAttribute().get("fsize");
        fontSize = toInt(value, fontSize);

        value = args.getAttribute().get("color");
        fontColor = value == null ? fontColor : parseRgbaToArgb(value);

        value = args.getAttribute().get("speed");
        srollSpeed = toInt(value, srollSpeed);

        value = args.getAttribute().get("movemode");
        displayMode = toInt(value, displayMode);
        setDisplayMode(displayMode);


    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for malformed text, so one
     * catch covers both; e.g. "12" gives 12 and "1.5" gives def.
     */
    private static int toInt(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
    @Override
    protected void handleInit(Context context, String fileRealPath) {
        // setArguments() reads context and path, so this must run first.
        this.context = context;
        this.path = fileRealPath;
        Fonts.init(context);
    }

    @Override
    public void setArguments(Arguments argument) {
        try {
            parseArg(argument);
            // Built after parseArg(), so the movemode attribute decides its display mode; if
            // parsing throws, textSurface stays null and handlePrepare() returns without calling
            // ready().
            textSurface = new TextSurfaceView(context, getDisplayMode());
            font = argument.getAttribute().get("font");
            Log.i("TextPlayer", "字体：" +  font);
            // Every level sleeps 8 ms per frame, and level 5 steps 1 pixel while level 1 steps 5;
            // e.g. level 2 moves 4 pixels per frame. Any other level leaves speed and distant
            // unchanged.
            if (srollSpeed == 5 ) {
                speed = 8;
                distant = 1;
            } else if (srollSpeed == 4) {
                speed = 8;
                distant = 2;
            } else if (srollSpeed == 3) {
                speed = 8;
                distant = 3;
            } else if (srollSpeed == 2) {
                speed = 8;
                distant = 4;
            } else if (srollSpeed == 1) {
                speed = 8;
                distant = 5;
            }
            // A non-txt source takes the caption attribute, with a fixed placeholder when it is
            // missing.
            if (!isTypeTxt()) {
                text = argument.getAttribute().get("caption");
                if (text == null) {
                    text = "获得临时字幕为空";
                }
            } else {
                if(textSurface != null) {
                    // A text file is read by the static readText() of TextSurfaceView, using the
                    // path from handleInit().
                    text = TextSurfaceView.readText(path);
                }
            }

            Log.i("TextPlayer", "字幕：" + text);
        } catch (Exception e) {
        }

     }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    public View getView() {
        return textSurface;
    }

    @Override
    protected void handlePrepare() {
        // Without a view, nothing is applied and ready() is not called.
        if (textSurface == null) {
            return;
        }
        textSurface.setContent(text); // 设置字幕
        textSurface.setUndeurlineText(isUnderlineText);
        textSurface.setBoldText(isBoldText);
        textSurface.setTextSkewX(isTextSkewX);
        textSurface.setBgColor(bgColor);
        textSurface.setFontColor(fontColor);
        textSurface.setFontSize(fontSize);
        textSurface.setSpeed(speed); // 设置 滚动的速度
        textSurface.setDistant(distant);
        // A null name from Fonts leaves the view's default typeface in place.
        String mFontname = Fonts.getFont(font);

        if (mFontname == null) {// 如果不存在
            Log.i("TextPlayer", "不存在该字体，使用默认字体");
            ready();
        } else {
            Log.i("TextPlayer","字体名转文件名:" + mFontname );
            // The download URL is the http_server preference followed directly by "fonts/" and the
            // file name; no separator is added between them.
            String uri = MeltevanProviderPreference.getMeltevanPreference(context, "http_server");
            uri = uri + "fonts/"+ mFontname;    //fonts存放在服务器的路径
            Log.i("TextPlayer","字体下载地址:" + uri );
            String path = NiisPlayerFilePath.getSDcard() + "/meltevan/fonts/" + mFontname;//SD卡的路径
            Log.i("TextPlayer","字体保存地址:" + path);
            File file = new File(path);
            // A file already on the SD card is reused without downloading; in both cases ready()
            // is called only after the font step finishes.
            if (!file.exists()) {
                if (HttpDownloader.downloadFile(uri, path)) {
                    if (textSurface != null) {
                        textSurface.setfont(file);
                    }
                    Log.i("TextPlayer", "字体下载成功");
                } else {
                    Log.i("TextPlayer", "字体下载失败，使用默认字体");
                }
                // Preparation completes on success and on failure; on failure the default
                // typeface stays.
                ready();
            } else {
                Log.i("TextPlayer", "字体已存在，无需下载");
                if (textSurface != null) {
                    textSurface.setfont(file);
                }
                ready();
            }
        }

    }

    @Override
    protected void handleStart() {
        Log.i("TextPlayer", "handleStart()-----------" + "text: " + text);
        if (textSurface != null) {
            // Restores the position saved by handlePause() and the background that handlePause()
            // made transparent, then restarts the loop.
            textSurface.setMove_x(move_x);
            textSurface.setMove_y(move_y);
            textSurface.setBgColor(bgColor);
            textSurface.setVisibility(View.VISIBLE);
            textSurface.setMove_x(move_x);
            textSurface.setMove_y(move_y);
            textSurface.setLoop(true);
            textSurface.starThread();
        }
    }

    @Override
    protected void handleStop() {
        Log.i("TextPlayer", "-----------" + "handleStop(） ");
        if (textSurface != null) {
            // Only clears the loop flag; visibility and position are left as they are.
            textSurface.setLoop(false);
        }
    }

    /**
     *  暂停，记录当前滚动位置
     */
    @Override
    protected long handlePause() {
        Log.i("TextPlayer", "-----------" + "handlePause(） ");
        if (textSurface != null) {
            // handleStart() passes these values back to the view.
            move_x = textSurface.getMove_x();
            move_y = textSurface.getMove_y();
            textSurface.setVisibility(View.GONE);
            textSurface.setBgColor(Color.TRANSPARENT);
            textSurface.setLoop(false);
        }
        return 0;
    }

    /**
     *  释放资源
     */
    @Override
    protected void handleRelease() {
        Log.i("TextPlayer", "-----------" + "handleRelease(） ");
        if (textSurface != null) {
            textSurface.setLoop(false);
            // Stops the loop before releasing, and dropping the reference makes later lifecycle
            // calls skip the view.
            textSurface.releaseAll();
            textSurface = null;
        }
    }

    @Override
    protected void handleOtherMsg(Message msg) {
    }

    @Override
    public void setVolume(int baseVolume) {

    }

    @Override
    public void setFrame(int frame) {
        // Only frame 1 has an effect, calling setZOrderOnTop(true); any other value does nothing.
        if (frame == 1) {
            if (textSurface != null) {
                textSurface.setZOrderOnTop(true);
            }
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
    public void setLP(int lp) {

    }
    @Override
    public void setDisplayMode(int mode) {
        displayMode = mode;
    }
    @Override
    public int getDisplayMode() {
        return displayMode;
    }


    private boolean isTypeTxt() { // 是否是txt的文本
        // Also stores the extension in ext; it is compared case-sensitively with "txt".
        ext = StringUtil.getExt(path);
        if ("txt".equals(ext)) {
            return true;
        }
        return false;
    }
}
