/*
 * Shows TV video through a SurfaceView: once its surface exists, the surface holder is handed to
 * the TV player manager, the main scaler window is moved to a rectangle, and an AudioConfig may be
 * created. A view built from a layout takes that rectangle from its own screen position and size,
 * while a view built with coordinates (or after setLayout) is added as its own window through
 * WindowManager and uses the stored rectangle. The surface callbacks only fire after openView has
 * registered them, which a layout view tagged TV_WIDGET_VIEW does from its constructor.
 * surfaceDestroyed undoes the display binding and the AudioConfig, and destroy removes the added
 * window.
 */
package com.meltevan.playcore.player.mstar648;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.telteren.android.tv.TvCommonManager;
import com.telteren.android.tv.widget.AudioConfig;
import com.telteren.android.tvapi.common.TvManager;
import com.telteren.android.tvapi.common.exception.TvCommonException;
import com.telteren.android.tvapi.common.vo.EnumScalerWindow;
import com.telteren.android.tvapi.common.vo.EnumScreenMuteType;
import com.telteren.android.tvapi.common.vo.TvOsType;
import com.telteren.android.tvapi.common.vo.VideoWindowType;

public class TvSubView2 extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "TvSubView"; // LOG tag
    private WindowManager wm;
    private WindowManager.LayoutParams surfaceParams;

    private Context mContext = null;

    private int mVideoTop = 0;
    private int mVideoLeft = 0;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    private AudioConfig mAudioConfig = null;

    /**
     * Set when the layout tag equals TV_WIDGET_VIEW and cleared again in surfaceDestroyed.
     */
    private boolean mWidgetView = false;
    /**
     * Chooses the setup path in openView, the teardown in destroy and the rectangle source in
     * surfaceCreated; only the coordinate constructor and setLayout set it to false.
     */
    private boolean mCreateFromLayout = false;

    private SurfaceHolder mSurfaceHolder = null;

    private final String TV_WIDGET_VIEW = "TvWidgetView";

    /**
     * A view inflated with the tag TV_WIDGET_VIEW opens itself at once and moves the TV input to
     * the power-on source; any other tag, or none, leaves openView to the caller.
     */
    public TvSubView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCreateFromLayout = true;
        if (getTag() != null) {
            if (getTag().toString().equals(TV_WIDGET_VIEW)) {
                mWidgetView = true;
                openView(true);
                Log.i(TAG, "Switch to:"
                        + TvCommonManager.getInstance().getPowerOnSource());
                doSourceSwitch(TvCommonManager.getInstance().getPowerOnSource());
            }
        }
    }

    public TvSubView2(Context context) {
        super(context);
        mCreateFromLayout = true;
        mContext = context;
    }

    public TvSubView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mCreateFromLayout = true;
    }

    /**
     * X and Y become the left and top edges of the video window, measured from the screen's
     * top-left corner because initWMVideoView uses LEFT|TOP gravity.
     */
    public TvSubView2(Context context, int X, int Y, int Width, int Height) {
        super(context);
        mVideoTop = Y;
        mVideoLeft = X;
        mVideoWidth = Width;
        mVideoHeight = Height;
        mContext = context;
        mCreateFromLayout = false;
    }

    /**
     * Must be called before openView to take effect on the window, since the values are copied
     * into the window parameters only in initWMVideoView; it also switches a layout-built view to
     * window mode.
     */
    public void setLayout(int X, int Y, int Width, int Height) {
        mVideoTop = Y;
        mVideoLeft = X;
        mVideoWidth = Width;
        mVideoHeight = Height;
        mCreateFromLayout = false;
    }

    private boolean isPowerOn = false; //update in openView()

    /**
     * Until this runs, no holder callback is registered, so surfaceCreated never binds the
     * display.
     */
    public void openView(Boolean isPowerOn) {
        this.isPowerOn = isPowerOn;
        if (mCreateFromLayout) {
            // 从布局文件创建View时，在这里设置监听就可以了
            initVideoView();
        } else {
            // 这里是通过new的方式调用时的初始化
            initWMVideoView();
        }
    }

    /**
     * Precondition: in window mode openView must already have run, because wm is only assigned in
     * initWMVideoView.
     */
    public void destroy() {
        if (!mCreateFromLayout) {
            wm.removeView(this);
        }
    }

    /**
     * Registering this view as the holder callback is what routes surface creation and destruction
     * to the TV player; the push-buffers type marks the surface as filled by another producer
     * rather than drawn by the app.
     */
    private void initVideoView() {
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder
                .setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * The window is made non-focusable and non-touchable so input goes to the windows behind it;
     * initVideoView runs before addView so the callback is in place before the new window's
     * surface is created.
     */
    @SuppressLint("WrongConstant")
	private void initWMVideoView() {
        surfaceParams = new WindowManager.LayoutParams();
        surfaceParams.x = mVideoLeft;
        surfaceParams.y = mVideoTop;
        surfaceParams.width = mVideoWidth;
        surfaceParams.height = mVideoHeight;
        surfaceParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        surfaceParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        Log.v(TAG,
                "TvSubView==========>initWMVideoView===" + surfaceParams);
        surfaceParams.gravity = Gravity.LEFT | Gravity.TOP;
        wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        initVideoView();
        wm.addView(this, surfaceParams);
    }

    /**
     * Uses the same select, set and scale sequence as setVideoRectangle, but writes 65535 into all
     * four fields instead of a stored rectangle.
     */
    public void setVideoFullRectangle() {
        Log.e(TAG, "TvSubView==========>setVideoFullRectangle");
        try {
            VideoWindowType videoWindowType = new VideoWindowType();
            videoWindowType.height = 65535;
            videoWindowType.width = 65535;
            videoWindowType.x = 65535;
            videoWindowType.y = 65535;

            TvManager.getInstance().getPictureManager()
                    .selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
            TvManager.getInstance().getPictureManager()
                    .setDisplayWindow(videoWindowType);
            TvManager.getInstance().getPictureManager().scaleWindow();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stored rectangle as given, e.g. the coordinate constructor called with (100, 50,
     * 640, 360) gives x=100, y=50, width=640, height=360.
     */
    public void setVideoRectangle() {
        Log.e(TAG, "TvSubView==========>setVideoRectangle");
        try {
            VideoWindowType videoWindowType = new VideoWindowType();
            videoWindowType.x = mVideoLeft;
            videoWindowType.y = mVideoTop;
            videoWindowType.width = mVideoWidth;
            videoWindowType.height = mVideoHeight;

            TvManager.getInstance().getPictureManager()
                    .selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
            TvManager.getInstance().getPictureManager()
                    .setDisplayWindow(videoWindowType);
            TvManager.getInstance().getPictureManager().scaleWindow();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * The black mute is set before the scaler window changes and lifted after scaleWindow, so the
     * picture stays blanked while the window moves.
     */
    public void setVideoRectangleByView() {
        try {
            int[] pos = new int[2];
            VideoWindowType videoWindowType = new VideoWindowType();
            // getLocationOnScreen gives absolute coordinates, so the scaler window lines up with
            // the view even inside nested layouts.
            getLocationOnScreen(pos);
            videoWindowType.x = pos[0];
            videoWindowType.y = pos[1];
            videoWindowType.width = getWidth();
            videoWindowType.height = getHeight();
            Log.i(TAG, "setVideoRectangleByView  w:" + videoWindowType.width
                    + " h:" + videoWindowType.height + " x:" + pos[0] + " y:"
                    + pos[1]);
            Log.e(TAG, "TvSubView==========>setVideoRectangleByView");
            TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLACK,
                    0, TvManager.getInstance().getCurrentInputSource());
            TvManager.getInstance().getPictureManager()
                    .selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
            TvManager.getInstance().getPictureManager()
                    .setDisplayWindow(videoWindowType);
            TvManager.getInstance().getPictureManager().scaleWindow();

            TvManager.getInstance().setVideoMute(false, EnumScreenMuteType.E_BLACK,
                    0, TvManager.getInstance().getCurrentInputSource());
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the input alone when it already matches the requested source.
     */
    private void doSourceSwitch(TvOsType.EnumInputSource inputsrc) {
        try {
            if (inputsrc == TvManager.getInstance().getCurrentInputSource()) {
                return;
            }

            TvManager.getInstance().setInputSource(inputsrc);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * The player is bound to mSurfaceHolder, the holder stored in initVideoView, and only when the
     * new surface is valid.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder.getSurface().isValid()) {

            try {
                if (null != TvManager.getInstance()) {
                    TvManager.getInstance().getPlayerManager()
                            .setDisplay(mSurfaceHolder);
                }
            } catch (TvCommonException e1) {
                e1.printStackTrace();
            }

            // A view from a layout has no stored rectangle, so it takes its own place on screen.
            if (mCreateFromLayout) {
                setVideoRectangleByView();
            } else {
                setVideoRectangle();
            }
            Log.i(TAG, "getCurrentTvInputSource="
                    + TvCommonManager.getInstance().getCurrentTvInputSource());

            if (TvCommonManager.getInstance().getCurrentTvInputSource() != 34) {
                Log.i(TAG,"TvSubView=========>mAudioConfig = new AudioConfig(mContext)");
                // The AudioConfig is created only on API 22 or later, the same guard
                // surfaceDestroyed uses before releasing it.
                if (android.os.Build.VERSION.SDK_INT >= 22) {
                    mAudioConfig = new AudioConfig(mContext);
                    mAudioConfig.create();
                }
            }
        }
    }

    /**
     * Catching Throwable keeps any failure of destoryDisplay from skipping the AudioConfig release
     * below.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (!TvManager.getInstance().getPlayerManager()
                    .destoryDisplay(mSurfaceHolder)) {
                Log.e(TAG, "destoryDisplay failed");
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        if (mContext != null) {
            if (android.os.Build.VERSION.SDK_INT >= 22) {
                if (null != mAudioConfig) {
                    mAudioConfig.release();
                    mAudioConfig = null;
                }
            }
        }

        mWidgetView = false;
    }
}
