/*
 * Shows five lines of text as a dot-matrix picture inside a black vertical layout, fed by frames
 * from the serial display port. handleInit registers on EventBus, builds the view, renders
 * placeholder lines and asks FeixianHub to open its default port. The hub's reader thread then
 * posts FeixianEvent objects, which arrive on the main thread in onMessageEvent; that method sets
 * the dot colour and re-renders all five lines. handleRelease closes every port through the hub
 * and unregisters, so handleInit must come first.
 */
package com.meltevan.playcore.player.feixian;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.playcore.player.feixian.font.FontUtils;
import com.meltevan.playcore.player.feixian.font.OnMakeFontListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeixianTextPlayer extends Player {

    private LinearLayout linearLayout;
    /**
     * Passed both to makeFont and to convertMatrix, so the glyph data and its matrix conversion
     * use the same size.
     */
    private static final int DEFAULE_FONT_SIZE = 16;
    /**
     * Created in the constructor and used only by initMediaPlayer; handleStop releases it and
     * leaves it null.
     */
    private MediaPlayer mediaPlayer;

    // 第一行
    private TextFont textFont;
    // 第二行
    private TextFont textFont2;
    // 第三行
    private TextFont textFont3;
    // 第四行
    private TextFont textFont4;
    // 第五行
    private TextFont textFont5;

    /**
     * Receives all five line matrices at once through setMatrix, and the colour through
     * setDotColorFull.
     */
    private DotMatrixView dotMatrixView;

    public FeixianTextPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public void setLocation(String tplName, String key, int width, int height, int x, int y) {
        super.setLocation(tplName, key, width, height, x, y);
    }

    /**
     * Registration on EventBus comes before initPort, so no event from the reader thread is posted
     * before this player subscribes. dotMatrixView must exist before resetTextFont draws into it.
     */
    @Override
    protected void handleInit(Context context, String path) {
        this.context = context;
        this.path = path;
        EventBus.getDefault().register(this);
        linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackgroundColor(Color.BLACK);
        linearLayout.setGravity(Gravity.CENTER);

        dotMatrixView = new DotMatrixView(context);
        linearLayout.addView(dotMatrixView);
        // These placeholder lines stay on screen until the first display frame arrives.
        resetTextFont("桂A00000蓝", "51.16元", "欢迎通行高速", "公路", "你好");
        // Port errors are only logged inside the hub, so the view still shows when the port cannot
        // be opened.
        FeixianHub.getInstance().initPort(context, FeixianHub.feixianPortName, FeixianHub.feixianRateMask, 0);
    }

    @Override
    public View getView() {
        return linearLayout;
    }

    /**
     * Runs on the main thread because the hub posts from its reader thread and setMatrix updates a
     * view. Code 0 gives red, 1 green and 2 yellow as ARGB values; any other code keeps the
     * current colour, while the text is still replaced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FeixianEvent feixianEvent) {
        if (feixianEvent.getFeixianColor() == 0) {
            dotMatrixView.setDotColorFull(0xffff0000);
        } else if (feixianEvent.getFeixianColor() == 1) {
            dotMatrixView.setDotColorFull(0xff00ff00);
        } else if (feixianEvent.getFeixianColor() == 2) {
            dotMatrixView.setDotColorFull(0xffffff00);
        }
        resetTextFont(feixianEvent.getFeixianText1(), feixianEvent.getFeixianText2(), feixianEvent.getFeixianText3(), feixianEvent.getFeixianText4(), feixianEvent.getFeixianText5());
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Renders synchronously on the calling thread.
     */
    private void resetTextFont(String text1, String text2, String text3, String text4, String text5) {
        String fontType = "黑体";
        // Each line is rasterised separately with the fixed size and the 黑体 font; the progress
        // listeners here do nothing.
        List<byte[]> font1 = FontUtils.makeFont(context, DEFAULE_FONT_SIZE, "黑体", text1, new OnMakeFontListener() {
            @Override
            public void schedule(int count, int total) {

            }
        });
        List<byte[]> font2 = FontUtils.makeFont(context, DEFAULE_FONT_SIZE, "黑体", text2, new OnMakeFontListener() {
            @Override
            public void schedule(int count, int total) {

            }
        });
        List<byte[]> font3 = FontUtils.makeFont(context, DEFAULE_FONT_SIZE, "黑体", text3, new OnMakeFontListener() {
            @Override
            public void schedule(int count, int total) {

            }
        });
        List<byte[]> font4 = FontUtils.makeFont(context, DEFAULE_FONT_SIZE, "黑体", text4, new OnMakeFontListener() {
            @Override
            public void schedule(int count, int total) {

            }
        });
        List<byte[]> font5 = FontUtils.makeFont(context, DEFAULE_FONT_SIZE, "黑体", text5, new OnMakeFontListener() {
            @Override
            public void schedule(int count, int total) {

            }
        });


        boolean[][] matrix1 = FontUtils.convertMatrix(DEFAULE_FONT_SIZE, font1);
        boolean[][] matrix2 = FontUtils.convertMatrix(DEFAULE_FONT_SIZE, font2);
        boolean[][] matrix3 = FontUtils.convertMatrix(DEFAULE_FONT_SIZE, font3);
        boolean[][] matrix4 = FontUtils.convertMatrix(DEFAULE_FONT_SIZE, font4);
        boolean[][] matrix5 = FontUtils.convertMatrix(DEFAULE_FONT_SIZE, font5);

        // All five lines are replaced in one call; a line the frame did not fill arrives as an
        // empty string.
        dotMatrixView.setMatrix(matrix1, matrix2, matrix3, matrix4, matrix5);
    }

    /**
     * Nothing needs loading, since content comes over the serial port, so the player reports ready
     * at once.
     */
    @Override
    protected void handlePrepare() {
        ready();
    }

    /**
     * path names an asset; reset lets the same player be loaded again, and the sound loops until
     * handleStop.
     */
    private void initMediaPlayer(String path) {
        try {
            AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(path);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.prepare();// 准备播放
            mediaPlayer.setLooping(true);
            mediaPlayer.start();// 开始播放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs textFont set before the call. Glyph data is built on a background thread.
     * onPostExecute runs on the main thread, stores the list in textFont, then passes it to the
     * callback, which may be null.
     */
    private void makeFont(final BaseCallBack<List<byte[]>> callBack) {
        if (textFont.getText().length() > 10) {
            System.out.println("lllllllluuuuttttt");
        }
        AsyncTask<Void, Integer, List<byte[]>> asyncTask = new AsyncTask<Void, Integer, List<byte[]>>() {
            @Override
            protected List<byte[]> doInBackground(Void... voids) {
                // 生产字体信息
                return FontUtils.makeFont(context, textFont.getFontSize(), textFont.getFontType(), textFont.getText(), new OnMakeFontListener() {
                    @Override
                    public void schedule(int count, int total) {
                        publishProgress(count, total);
                    }
                });
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                int count = values[0];
                int total = values[1];
                // Fraction done, e.g. count 3 of total 12 gives 0.25.
                float progress = count * 1f / total;
                // 进度
            }

            @Override
            protected void onPostExecute(List<byte[]> bytes) {
                textFont.setFontList(bytes);
                if (callBack != null) {
                    callBack.onCallBack(bytes);
                }
            }
        };
        asyncTask.execute();
    }

    @Override
    protected void handleStart() {

    }

    /**
     * Stops only the background sound player; the serial port and alarm keep running until
     * handleRelease. The null check makes a second call do nothing.
     */
    @Override
    protected void handleStop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected long handlePause() {

        return 0;
    }

    /**
     * getInstance makes sure a hub exists, because stopAll reads the static instance and an
     * earlier stop may have cleared it. stopAll closes the ports, ends the reader thread and stops
     * the alarm; unregistering afterwards stops further events.
     */
    @Override
    protected void handleRelease() {

        FeixianHub.getInstance();
        FeixianHub.stopAll();

        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }

    @Override
    public void setArguments(Arguments arguments) {

    }

    @Override
    public void setLP(int lp) {

    }

}
