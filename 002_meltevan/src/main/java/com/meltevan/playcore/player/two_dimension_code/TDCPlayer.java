/*
 * Displays a QR code that encodes the stored niis_ID preference value followed by the current
 * formatted time, and regenerates it on a timer. handleInit reads the id and builds the container
 * and TDCView. setArguments then places the view in the container, and setLocation records the
 * width and height used to size each code. handleStart posts message 109, and handleOtherMsg
 * answers it by rebuilding the bitmap and posting 109 again after refreshIntervalMs. The loop
 * lasts until handleStop, handlePause or handleRelease removes the pending message.
 */
package com.meltevan.playcore.player.two_dimension_code;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.preference.MeltevanProviderPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Function:二维码播放器
 */
public class TDCPlayer extends Player {

    private String TAG = "TDCPlayer";
    LinearLayout linearLayout;
    TDCView tdcView;
    Bitmap qrBitmap;
    String key;//二维码展示的关键信息
    LinearLayout.LayoutParams params;
    long refreshIntervalMs = 300000;//更新周期，默认是5分钟
    String currentTime;//当前时间
    String niis_id;
    private int width;
    private int height;

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setLP(int lp) {
    }

    @Override
    public void setArguments(Arguments arguments) {
        // Needs handleInit to have run first, since it uses the linearLayout and tdcView created
        // there; the arguments themselves are not read.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        linearLayout.addView(tdcView, params);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public View getView() {
        Log.e(TAG, "getView()-------------------");
        return linearLayout;
    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    protected void handleInit(Context context, String path) {
        Log.i(TAG, "handleInit()-------------------");
        niis_id = getNiis_id(context);
        linearLayout = new LinearLayout(context);
        // qrBitmap is still unset here, so the image stays empty until the first message 109
        // triggers updateTDCKey.
        tdcView = new TDCView(context, qrBitmap);
        tdcView.setBackgroundColor(Color.TRANSPARENT);

    }

    @Override
    protected void handlePrepare() {
        Log.i(TAG, "handleInit()-------------------");
        ready();
    }

    @Override
    protected void handleStart() {
        Log.i(TAG, "handleStart()-------------------");
        // Sent with no delay so the first code appears as soon as playback starts; later ones come
        // from the self-reposting in handleOtherMsg.
        getHandler().sendEmptyMessage(109);
    }

    @Override
    protected void handleStop() {
        // Dropping the pending 109 ends the refresh loop, since only its handling posts the next
        // one.
        getHandler().removeMessages(109);
    }

    @Override
    protected long handlePause() {
        getHandler().removeMessages(109);
        return 0;
    }

    @Override
    protected void handleRelease() {
        getHandler().removeMessages(109);
    }

    @Override
    public void setLocation(String tplName, String key, int width, int height, int x, int y) {
        super.setLocation(tplName, key, width, height, x, y);
        // Kept for createQrcodeC, which sizes every generated code to this player's area.
        this.width = width;
        this.height = height;
    }

    @Override
    protected void handleOtherMsg(Message msg) {
        Log.i(TAG, "handleOtherMsg()-------------------");
        switch (msg.what) {
            case 109:
                updateTDCKey();
                // Reposting after each update keeps the cycle going: with the default 300000 ms, a
                // start at 10:00:00 gives codes at about 10:00:00, 10:05:00 and 10:10:00.
                getHandler().sendEmptyMessageDelayed(109, refreshIntervalMs);
                break;
        }
    }

    /**
     * 生成二维码
     *
     * @param key: 二维码包含的关键信息
     * @return bitmap，位图，返回生成的二维码
     */
    private Bitmap createQrcodeC(String key) {
        return createQrcode(key, width, height);
    }

    private Bitmap createQrcode(String key, int QR_WIDTH, int QR_HEIGHT) {
        // Returns null without encoding, which leaves the view showing no image once updateTDCKey
        // passes it on.
        if (key == null || key.isEmpty()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // 二维码数据转换成矩阵数据
            BitMatrix matrix = new MultiFormatWriter().encode(key, BarcodeFormat.QR_CODE,
                    QR_WIDTH, QR_HEIGHT, hints);
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            // Row-major buffer: pixel (x, y) sits at y * matrixWidth + x, so in a 200-wide matrix
            // (3, 2) is index 403.
            int[] pixels = new int[matrixWidth * matrixHeight];
            // 二维码的处理
            for (int y = 0; y < matrixHeight; y++) {
                for (int x = 0; x < matrixWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * matrixWidth + x] = Color.BLACK;
                    } else {
                        pixels[y * matrixWidth + x] = Color.WHITE;
                    }
                }
            }
            // 生成二维码图片
            bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            // Stride equals matrixWidth because the buffer rows are packed with no gaps.
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        } catch (WriterException e) {
            // On an encoding failure bitmap stays null and null is returned.
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 获取当前时间
     *
     * @return String currentTime
     */
    private String getCurrentTime() {
        // The pattern ends with a space, so every key built from it ends with one too.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    private String getNiis_id(Context context) {
        return MeltevanProviderPreference.getMeltevanPreference(context, "niis_ID");
    }

    private void updateTDCKey() {
        //获取当前时间
        currentTime = getCurrentTime();
        Log.i("获取的时间：", "-----------------" + currentTime);

        // 二维码关键信息为：niis_id + 当前时间
        key = niis_id + currentTime;
        // Because the time text is part of the key, each refresh encodes different content and
        // yields a new image.
        qrBitmap = createQrcodeC(key);//调用函数将核心信息生成二维码图片

        //更新View
        if (tdcView != null) {
            // Swaps the image inside the existing view instead of rebuilding it; the null check
            // covers tdcView not yet created by handleInit.
            tdcView.setImageView(qrBitmap);
            tdcView.invalidate();
        }
    }
}
