/*
 * A SurfaceView that shows the TV video plane, either inflated from a layout or added by itself as
 * a window at a given rectangle. openView registers the view as its own surface callback, adding
 * the window first when needed, so it must run before any surface callbacks can fire. When the
 * surface is created, the holder is handed to the TV player manager, the main scaler window is set
 * to the view's rectangle, and an AudioConfig may be created. When the surface is destroyed, the
 * display and that AudioConfig are released, and destroy removes the view's window if it added
 * one.
 */
package com.qt.qtreceiver;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.telteren.android.tv.TvCommonManager;
import com.telteren.android.tv.widget.AudioConfig;
import com.telteren.android.tvapi.common.TvManager;
import com.telteren.android.tvapi.common.exception.TvCommonException;
import com.telteren.android.tvapi.common.vo.EnumScalerWindow;
import com.telteren.android.tvapi.common.vo.EnumScreenMuteType;
import com.telteren.android.tvapi.common.vo.TvOsType;
import com.telteren.android.tvapi.common.vo.VideoWindowType;

@RemoteViews.RemoteView
public class TvSubView extends SurfaceView implements
        SurfaceHolder.Callback {

    private static final String TAG = "TvSubView";
    private Context mContext = null;

	/**
	 * The four rectangle fields are set only by the five-argument constructor; every other
	 * constructor leaves them at 0.
	 */
	private int mVideoTop = 0;
	private int mVideoLeft = 0;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private AudioConfig mAudioConfig = null;
	private boolean mWidgetView = false;
	/**
	 * Chooses the path in openView, whether destroy removes a window, and which rectangle method
	 * surfaceCreated calls.
	 */
	private boolean  mCreateFromLayout = false;
    private SurfaceHolder mSurfaceHolder = null;
    private WindowManager windowManager;
    private WindowManager.LayoutParams surfaceParams;
    /**
     * Compared against the view's tag in the two-argument constructor.
     */
    private final String TV_WIDGET_VIEW = "TvWidgetView";
	
	/**
	 * Marks the view as layout-created, so openView only registers the callback and adds no
	 * window.
	 */
	public TvSubView (Context context) {
		super(context);
		mContext = context;
		mCreateFromLayout = true;
    }

	public TvSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mCreateFromLayout = true;

		// Only an inflated view tagged with TV_WIDGET_VIEW opens itself during construction and
		// switches the input to the power-on source; any other view waits for a caller to call
		// openView.
		if (getTag() != null && getTag().toString().equals(TV_WIDGET_VIEW)) {
			mWidgetView = true;
			openView(true);
               Log.i(TAG, "Switch to:" + TvCommonManager.getInstance().getPowerOnSource());
			doSourceSwitch(TvCommonManager.getInstance().getPowerOnSource());
		}
	}

	public TvSubView(Context context, AttributeSet attrs, int defStyle){

            super(context, attrs, defStyle);
		mContext = context;
		mCreateFromLayout = true;

	}


	/**
	 * x and y become the window's left and top, and width and height its size, all used later by
	 * initWMVideoView and setVideoRectangle.
	 */
	public TvSubView(Context context, int x, int y, int width, int height) {

            super(context);

            mVideoTop = y;
            mVideoLeft = x;
            mVideoWidth = width;
            mVideoHeight = height;
            mContext = context;
		mCreateFromLayout = false;
    }

	private boolean isPowerOn = false;

	public void openView(Boolean isPowerOn) {

		this.isPowerOn = isPowerOn;
		if(mCreateFromLayout) {
			initVideoView();
		}else {
			initWMVideoView();
		}
	}

	/**
	 * Calls removeView on windowManager, which is set only in initWMVideoView, so on a
	 * window-created view this must follow openView.
	 */
	public void destroy() {
            if(!mCreateFromLayout) {
                windowManager.removeView(this);
            }
	}

	private void initVideoView() {
            // Adding the callback is what lets surfaceCreated and surfaceDestroyed run; without
            // openView neither is ever called.
            mSurfaceHolder = this.getHolder();

            /* add call back */
            mSurfaceHolder.addCallback(this);
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
    }


	private void initWMVideoView() {
            // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner; for
            // example, x=100 and y=50 put the window's corner 100 pixels right and 50 down.
            surfaceParams = new WindowManager.LayoutParams();

            surfaceParams.x = mVideoLeft;
            surfaceParams.y = mVideoTop;
            surfaceParams.width = mVideoWidth;
            surfaceParams.height = mVideoHeight;

            surfaceParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // The window takes no touches and no focus, so input goes to the windows beneath it.
            surfaceParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            Log.v(TAG,"TvSubView==========>initWMVideoView==="+surfaceParams);

            surfaceParams.gravity = Gravity.LEFT | Gravity.TOP;

            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

            // The callback is registered before addView so it is already in place when the new
            // window's surface is created.
            initVideoView();

            /* add surface view to the window */
            windowManager.addView(this, surfaceParams);
    }

	public void setVideoFullRectangle() {

		Log.e(TAG,"TvSubView==========>setVideoFullRectangle");

		try
		{
			// Each field is set to 65535 before being applied to the main window.
			VideoWindowType videoWindowType = new VideoWindowType();
			videoWindowType.height = 65535;
			videoWindowType.width = 65535;
			videoWindowType.x = 65535;
			videoWindowType.y = 65535;
			// selectWindow picks the window that setDisplayWindow then changes, and scaleWindow
			// applies the change, so the three calls must stay in this order.
			TvManager.getInstance().getPictureManager().selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
			TvManager.getInstance().getPictureManager().setDisplayWindow(videoWindowType);
			TvManager.getInstance().getPictureManager().scaleWindow();
		}
		catch (TvCommonException e)
		{
			e.printStackTrace();
		}
	}

	public void setVideoRectangle()
	{
		Log.e(TAG,"TvSubView==========>setVideoRectangle");
		try
		{
			// For layout-created views these fields are all 0, which is why surfaceCreated calls
			// setVideoRectangleByView for them instead.
			VideoWindowType videoWindowType = new VideoWindowType();
			videoWindowType.x = mVideoLeft;
			videoWindowType.y = mVideoTop;
			videoWindowType.width = mVideoWidth;
			videoWindowType.height = mVideoHeight;
			TvManager.getInstance().getPictureManager().selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
			TvManager.getInstance().getPictureManager().setDisplayWindow(videoWindowType);
			TvManager.getInstance().getPictureManager().scaleWindow();
		}
		catch (TvCommonException e)
		{
			e.printStackTrace();
		}
	}
	
	public void setVideoRectangleByView()
	{
		try
		{
			int [] pos = new int[2];
			VideoWindowType videoWindowType = new VideoWindowType();
			// getLocationOnScreen gives absolute coordinates; for example, a 640x360 view at
			// screen position 100,50 yields x=100, y=50, width=640, height=360.
			this.getLocationOnScreen(pos);
			videoWindowType.x = pos[0];
			videoWindowType.y = pos[1];
			videoWindowType.width = getWidth();
			videoWindowType.height = getHeight();

			Log.i(TAG, "setVideoRectangleByView  w:" +videoWindowType.width +" h:" +videoWindowType.height +" x:" + pos[0] + " y:" + pos[1]);
			
			Log.e(TAG,"TvSubView==========>setVideoRectangleByView");
			// The picture is muted to black while the window is rescaled and unmuted afterwards.
			TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLACK, 0,
				TvManager.getInstance().getCurrentInputSource());
			TvManager.getInstance().getPictureManager().selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
			TvManager.getInstance().getPictureManager().setDisplayWindow(videoWindowType);
			TvManager.getInstance().getPictureManager().scaleWindow();
                                
			TvManager.getInstance().setVideoMute(false, EnumScreenMuteType.E_BLACK, 0,
				TvManager.getInstance().getCurrentInputSource());        
		}
		catch (TvCommonException e)
		{
			e.printStackTrace();
		}
	}
	
	private void doSourceSwitch(TvOsType.EnumInputSource inputsrc) {
		try
		{
			// Returns early when the requested source is already current, so setInputSource is
			// called only on a real change.
			if(inputsrc == TvManager.getInstance().getCurrentInputSource())
				return;
			TvManager.getInstance().setInputSource(inputsrc);
		}
		catch (TvCommonException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Nothing happens on a size change, so the video rectangle keeps the values it was given in
	 * surfaceCreated.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

            // When the surface is not valid, no display, rectangle or audio setup happens.
            if (! holder.getSurface().isValid())
			return;

		try {
			if (TvManager.getInstance() != null) {
	                   TvManager.getInstance().getPlayerManager().setDisplay(mSurfaceHolder);
                }
		} catch (TvCommonException e) {
			e.printStackTrace();
		}

		// For views built from a layout the rectangle fields stay 0, so these take the view's own
		// place on screen.
		if (mCreateFromLayout) {
			setVideoRectangleByView();
		} else {
			setVideoRectangle();
		}

		Log.i(TAG, "getCurrentTvInputSource="+TvCommonManager.getInstance().getCurrentTvInputSource());
		// An AudioConfig is created only when the current TV input source is not 34 and the API
		// level is at least LOLLIPOP_MR1.
		if(TvCommonManager.getInstance().getCurrentTvInputSource() != 34) {
			Log.i(TAG, "TvSubView=========>mAudioConfig = new AudioConfig(mContext)");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				mAudioConfig = new AudioConfig(mContext);
				mAudioConfig.create();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		try {
			// Catching Throwable keeps a failed release from stopping the AudioConfig cleanup
			// below.
			if(!TvManager.getInstance().getPlayerManager().destoryDisplay(mSurfaceHolder)){
				Log.e(TAG, "destoryDisplay failed");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
        // The same API-level check used at creation guards the release, and clearing the field
        // prevents a second release.
        if(mContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && null != mAudioConfig) {
            mAudioConfig.release();
            mAudioConfig = null;
        }	
        
		mWidgetView = false;		
	} 	
}
