/*
 * Hosts TV-chip video in a SurfaceView: once its surface exists it hands the holder to the TV
 * player manager, scales the main scaler window to a stored rectangle and, for most sources,
 * creates an AudioConfig, then undoes the display and audio setup when the surface is destroyed.
 * The view is either embedded in a layout (the constructors that take attributes or only a
 * Context) or added as its own window through WindowManager (the four-int constructor or
 * setLayout). openView must be called before any of this happens, because it registers the surface
 * callbacks, and mCreateFromLayout decides which placement it uses. setVideoRectangleByView sizes
 * the scaler window to the view's real on-screen bounds instead of the stored rectangle.
 */
package com.meltevan.playcore.player.mstar358;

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

public class TvSubView2 extends SurfaceView implements SurfaceHolder.Callback
{
    private final static String TAG = "TvSubView";
    /**
     * Set in initVideoView before the callback is registered; the same holder is passed to
     * setDisplay and destoryDisplay.
     */
    private SurfaceHolder mSurfaceHolder = null;

    private Context mContext = null;

    /**
     * Rectangle used both for the WindowManager layout and by setVideoRectangle; it stays 0 unless
     * the four-int constructor or setLayout supplies it.
     */
    private int mVideoTop = 0;
    private int mVideoLeft = 0;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    /**
     * Created in surfaceCreated only on SDK 22+ and when the source is not 34; released and nulled
     * in surfaceDestroyed.
     */
    private AudioConfig mAudioConfig = null;

    private boolean mWidgetView = false;
    /**
     * Chooses the openView path and whether destroy removes a window.
     */
    private boolean mCreateFromLayout = false;

    /**
     * Only assigned in initWMVideoView, so it is only usable on the window path.
     */
    private WindowManager wm;

    private WindowManager.LayoutParams surfaceParams;

    /**
     * Compared with the view's tag in the two-argument constructor.
     */
    private final String TV_WIDGET_VIEW = "TvWidgetView";

    public TvSubView2(Context context)
    {
        super(context);
        // Construction from code without a rectangle still counts as layout-created, so openView
        // embeds the surface instead of adding a window.
        mCreateFromLayout = true;
        mContext = context;
    }

    public TvSubView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mCreateFromLayout = true;

        // A view inflated with this tag opens itself at once and switches to the power-on source;
        // every other view waits for an explicit openView call.
        if (getTag() != null && getTag().toString().equals(TV_WIDGET_VIEW))
        {
            mWidgetView = true;
            openView(true);
            Log.i(TAG, "Switch to:" + TvCommonManager.getInstance().getPowerOnSource());
            doSourceSwitch(TvCommonManager.getInstance().getPowerOnSource());
        }
    }

    public TvSubView2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        mCreateFromLayout = true;
    }

    public TvSubView2(Context context, int x, int y, int width, int height)
    {
        super(context);
        mVideoTop = y;
        mVideoLeft = x;
        mVideoWidth = width;
        mVideoHeight = height;
        mContext = context;
        // Marks the window path, so openView will add this view to the WindowManager at the given
        // rectangle.
        mCreateFromLayout = false;
    }

    private boolean isPowerOn = false;
    /**
     * Must run before openView to affect the window, because initWMVideoView reads the fields only
     * once; a later setVideoRectangle also uses them.
     */
    public void setLayout(int x, int y, int width, int height)
    {
        mVideoTop = y;
        mVideoLeft = x;
        mVideoWidth = width;
        mVideoHeight = height;
        mCreateFromLayout = false;
    }

    /**
     * Without this call the surface callbacks are never registered, so surfaceCreated never
     * attaches the video.
     */
    public void openView(Boolean isPowerOn)
    {
        this.isPowerOn = isPowerOn;

        if (mCreateFromLayout)
        {
            initVideoView();
        }
        else
        {
            initWMVideoView();
        }
    }

    /**
     * On the layout path nothing is done and the view stays in its parent; only the window path
     * removes it from the WindowManager.
     */
    public void destroy()
    {
        if (mCreateFromLayout)
        {
        }
        else
        {
            wm.removeView(this);
        }
    }

    // init videoView
    private void initVideoView()
    {
        mSurfaceHolder = this.getHolder();
        // Registering this object links the surface lifecycle to the TV display setup in
        // surfaceCreated and surfaceDestroyed.
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @SuppressLint("WrongConstant")
    // init videoView Integration Window Manager
    private void initWMVideoView()
    {
        surfaceParams = new WindowManager.LayoutParams();

        // position and size of the window from the stored video rectangle
        surfaceParams.x = mVideoLeft;
        surfaceParams.y = mVideoTop;
        surfaceParams.width = mVideoWidth;
        surfaceParams.height = mVideoHeight;

        surfaceParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // the window takes neither focus nor touch input
        surfaceParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        Log.v(TAG, TAG + "==========>initWMVideoView===" + surfaceParams);
        // x,y are measured from the top left corner of the screen
        surfaceParams.gravity = Gravity.LEFT | Gravity.TOP;
        // initVideoView runs before addView so the callback is in place before the new window's
        // surface can be created.
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initVideoView();
        wm.addView(this, surfaceParams);
    }

    /**
     * Runs the same select, set and scale sequence as setVideoRectangle, but with all four fields
     * set to 65535 instead of the stored rectangle.
     */
    public void setVideoFullRectangle()
    {
        Log.e(TAG, TAG + "==========>setVideoFullRectangle");
        try
        {
            VideoWindowType videoWindowType = new VideoWindowType();
            videoWindowType.height = 65535;
            videoWindowType.width = 65535;
            videoWindowType.x = 65535;
            videoWindowType.y = 65535;
            // The main scaler window is selected first so that setDisplayWindow applies to it, and
            // scaleWindow then applies the rectangle; a TvCommonException at any step is only
            // printed and skips the remaining steps.
            TvManager.getInstance().getPictureManager().selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
            TvManager.getInstance().getPictureManager().setDisplayWindow(videoWindowType);
            TvManager.getInstance().getPictureManager().scaleWindow();
        }
        catch (TvCommonException e2)
        {
            e2.printStackTrace();

        }
    }

    public void setVideoRectangle()
    {
        Log.e(TAG, TAG + "==========>setVideoRectangle");
        try
        {
            VideoWindowType videoWindowType = new VideoWindowType();
            // The stored rectangle is used as is, so it is all zeros if neither setLayout nor the
            // four-int constructor ran.
            videoWindowType.x = mVideoLeft;
            videoWindowType.y = mVideoTop;
            videoWindowType.width = mVideoWidth;
            videoWindowType.height = mVideoHeight;
            TvManager.getInstance().getPictureManager().selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
            TvManager.getInstance().getPictureManager().setDisplayWindow(videoWindowType);
            TvManager.getInstance().getPictureManager().scaleWindow();
        }
        catch (TvCommonException e2)
        {
            e2.printStackTrace();

        }
    }

    public void setVideoRectangleByView()
    {
        try
        {
            int[] pos = new int[2];
            VideoWindowType videoWindowType = new VideoWindowType();
            // The position is in absolute screen coordinates, and getWidth and getHeight read 0
            // until the view has been laid out, so this method needs a laid-out view.
            getLocationOnScreen(pos);
            videoWindowType.x = pos[0];
            videoWindowType.y = pos[1];
            videoWindowType.width = getWidth();
            videoWindowType.height = getHeight();
            Log.i(TAG, "setVideoRectangleByView  w:" + videoWindowType.width + " h:" + videoWindowType.height + " x:" + pos[0] + " y:" + pos[1]);

            Log.e(TAG, TAG + "==========>setVideoRectangleByView");
            // The picture is black-muted while the window is rescaled and unmuted afterwards; if
            // any call in between throws, the unmute is not reached.
            TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLACK, 0, TvManager.getInstance().getCurrentInputSource());
            TvManager.getInstance().getPictureManager().selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
            TvManager.getInstance().getPictureManager().setDisplayWindow(videoWindowType);
            TvManager.getInstance().getPictureManager().scaleWindow();
            TvManager.getInstance().setVideoMute(false, EnumScreenMuteType.E_BLACK, 0, TvManager.getInstance().getCurrentInputSource());
        }
        catch (TvCommonException e2)
        {
            e2.printStackTrace();

        }
    }

    private void doSourceSwitch(TvOsType.EnumInputSource inputsrc)
    {

        try
        {
            // Returns early when the source is already active, so a repeated switch does not
            // re-select the input.
            if(inputsrc==TvManager.getInstance().getCurrentInputSource()){
                return;
            }
            TvManager.getInstance().setInputSource(inputsrc);
        }
        catch (TvCommonException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {

        if (holder.getSurface().isValid())
        {
            try
            {
                // Connects this holder to the player so that video is drawn into this surface;
                // setVideoRectangle still runs even if this throws.
                if (TvManager.getInstance() != null)
                    TvManager.getInstance().getPlayerManager().setDisplay(mSurfaceHolder);
            }
            catch (TvCommonException e)
            {
                e.printStackTrace();
            }
            setVideoRectangle();

            Log.i(TAG, "getCurrentTvInputSource=" + TvCommonManager.getInstance().getCurrentTvInputSource());

            // audio config for every source except storage (34)
            if (TvCommonManager.getInstance().getCurrentTvInputSource() != 34)
            {
                Log.i(TAG, TAG + "=========>mAudioConfig = new AudioConfig(mContext)");
                // The same SDK check guards the release in surfaceDestroyed.
                if (Build.VERSION.SDK_INT >= 22)
                {
                    mAudioConfig = new AudioConfig(mContext);
                    mAudioConfig.create();
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

        try
        {
            // Catching Throwable means a failure in the display teardown never prevents the audio
            // release below.
            if (!TvManager.getInstance().getPlayerManager().destoryDisplay(mSurfaceHolder))
            {
                Log.e(TAG, "destoryDisplay failed");
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        if ((mContext != null) && (Build.VERSION.SDK_INT >= 22))
        {
            if (null != mAudioConfig)
            {
                mAudioConfig.release();
                mAudioConfig = null;
            }
        }
        mWidgetView = false;
    }
}
