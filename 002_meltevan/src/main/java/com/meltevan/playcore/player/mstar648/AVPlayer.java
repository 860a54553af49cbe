/*
 * Plays an external TV input as a Player by switching the chip's input source and showing the
 * video through a TvSubView2 inside a full-size RelativeLayout and FrameLayout with a centred
 * progress bar. handleInit registers a receiver for signal events, builds the views and picks a
 * start source from GetInputSourceStatus. handleStart switches to that source, opens the surface
 * and black-mutes it, then one second later sizes the scaler window to the view. The receiver
 * changes mCurrentTvInputSource when a signal appears or disappears. Stop switches back to source
 * 34, and release saves the current source under "last_signal".
 */
package com.meltevan.playcore.player.mstar648;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telteren.android.tv.TvCommonManager;
import com.telteren.android.tvapi.common.TvManager;
import com.telteren.android.tvapi.common.exception.TvCommonException;
import com.telteren.android.tvapi.common.vo.EnumScreenMuteType;
import com.meltevan.playcore.Player;
import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.playcore.player.mstar358.WaitDialog;
import com.meltevan.preference.MeltevanProviderPreference;

public class AVPlayer extends Player {

    private static final String TAG = "AVPlayer";
    /**
     * Built with the one-argument constructor, so it takes the layout path: openView only
     * registers callbacks, and destroy removes nothing.
     */
    private TvSubView2 mSubView;
    private WaitDialog mWaitDialog = null;
    /**
     * One flag per source index; index i is passed directly to setInputSource as source i.
     */
    private boolean[] mSourceStatusList = null;
    /**
     * Stays 0 if the status list is null or has no true entry.
     */
    private int mCurrentTvInputSource;
    private SwitchSourceBroadcastReceiver mSwitchSourceBroadcastReceiver =null;
    private RelativeLayout relativeLayout;
    private FrameLayout frameLayout;
    private ProgressBar progressBar;

    private Context mContext;

    @Override
    protected void handleInit(Context context, String path) {
        //注册广播接收器
        mSwitchSourceBroadcastReceiver = new SwitchSourceBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telteren.tv.service.COMMON_EVENT_SIGNAL_STATUS_UPDATE");
        intentFilter.addAction("com.telteren.tv.service.COMMON_EVENT_SIGNAL_AUTO_SWITCH");
        intentFilter.addAction("com.telteren.tv.service.COMMON_EVENT_SIGNAL_PLUG_OUT");
        // The broadcast permission restricts delivery to senders that hold
        // "com.permission.MyBroadcast".
        context.registerReceiver(mSwitchSourceBroadcastReceiver, intentFilter,"com.permission.MyBroadcast",null);

        //初始化mSubView
        Log.i(TAG, "handleInit: ");
        mSubView = new TvSubView2(context);

        setUpView();

        // The saved value is only logged here; handleRelease writes it.
        String last_signal = MeltevanProviderPreference.getMeltevanPreference(context, "last_signal");
        Log.i("mstar", "handleInit: last_signal = " + last_signal);
        int currentSourceTemp = TvCommonManager.getInstance().getCurrentTvInputSource();
        Log.d("mstar", "handleInit: currentTvInputSource = " + currentSourceTemp);
        mSourceStatusList = TvCommonManager.getInstance().GetInputSourceStatus();
        if(null != mSourceStatusList){
            // The scan goes in ascending order: 0, 1 or 23 is taken and the scan stops, 2 is taken
            // but the scan continues, and any other index replaces the choice unless 2 is held.
            // Example: with true entries at 5 and 10 the result is 10; with true entries at 2, 5
            // and 23, i=2 picks 2, i=5 keeps 2 and i=23 picks 23 and stops.
            for (int i = 0; i < mSourceStatusList.length; i++) {
                if(mSourceStatusList[i]){
                    if(i==0){
                        Log.d(TAG, "handleInit: i = "+i+",VGA------");
                        mCurrentTvInputSource = i;
                        break;
                    }else if(i==23){
                        Log.d(TAG, "handleInit: i = "+i+",HDMI------");
                        mCurrentTvInputSource = i;
                        break;
                    }else if(i==2){
                        Log.d(TAG, "handleInit: i = "+i+",CVBS------");
                        mCurrentTvInputSource = i;
                    }else if(i==1){
                        Log.d(TAG, "handleInit: i = "+i+",ATV-----");
                        mCurrentTvInputSource = i;
                        break;
                    }else{
                        Log.i(TAG, "handleInit: i = "+i+",INPUT_SOURCE_STORAGE----");
                        // a CVBS source found earlier is kept
                        mCurrentTvInputSource = mCurrentTvInputSource==2?mCurrentTvInputSource:i;
                    }
                }
            }
        }
    }

    /**
     * The view tree is RelativeLayout, then FrameLayout, then the video surface and a progress
     * bar; getView returns the outer layout.
     */
    private void setUpView() {
        relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(relativeLayoutParams);
        frameLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(frameLayoutParams);
        progressBar = new ProgressBar(context);
        progressBar.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressBarParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarParams);
        // Hidden until handleStart shows it for the one-second wait.
        progressBar.setVisibility(View.GONE);



        relativeLayout.addView(frameLayout);
        frameLayout.addView(mSubView);
        // Added after the surface, so the progress bar is drawn above it in the FrameLayout.
        frameLayout.addView(progressBar);

    }

    @Override
    protected void handlePrepare() {
        // Reports ready at once, because there is nothing to load before start.
        ready();
        Log.d(TAG, "handlePrepare: 准备完成---");
    }

    @Override
    protected void handleStart() {
        Log.i("mstar", "-----------getCurrentTvInputSource" + TvCommonManager.getInstance().getCurrentTvInputSource());
        // No switch happens when the chosen index is 34 or 38; the current source stays active.
        if ((mCurrentTvInputSource != 34) && (mCurrentTvInputSource != 38))
            TvCommonManager.getInstance().setInputSource(mCurrentTvInputSource);

        //打开画面
        progressBar.setVisibility(View.VISIBLE);
        mSubView.setVisibility(View.VISIBLE);
        mSubView.openView(true);
        try {
            // setVideoRectangleByView reads the view's on-screen size, which is 0 until layout, so
            // it runs from a task delayed by 1000 ms and lifts this black mute itself; if
            // setVideoMute throws, no task is posted and the progress bar stays visible.
            TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLACK, 0,
                    TvManager.getInstance().getCurrentInputSource());
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSubView.setVideoRectangleByView();
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void handleStop() {
        if (mSubView != null) {
            // For this layout-created view, destroy does nothing; the surface goes away with its
            // parent view.
            mSubView.destroy();
        }
        // back to the storage source (34)
        TvCommonManager.getInstance().setInputSource(34);
    }

    @Override
    protected long handlePause() {
        // Only hides the surface; the input source and the scaler window are left as they are.
        if (mSubView != null) {
            mSubView.setVisibility(View.INVISIBLE);
        }
        return 0;
    }

    @Override
    protected void handleRelease() {
        if (mSubView != null) {
            mSubView.destroy();
        }

        if (mSwitchSourceBroadcastReceiver != null) {
            context.unregisterReceiver(mSwitchSourceBroadcastReceiver);
        }

        // Saves the source that is active at release, which may differ from mCurrentTvInputSource,
        // under "last_signal".
        int currentTvInputSource = TvCommonManager.getInstance().getCurrentTvInputSource();
        Log.d("mstar", "handleRelease: 释放时，获取当前的currentTvInputSource = " + currentTvInputSource);
        MeltevanProviderPreference.setMeltevanPreference(context, "last_signal", String.valueOf(currentTvInputSource));
        if (relativeLayout != null) {
            // Dropping the layout makes getView return null after release.
            relativeLayout = null;
        }
    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }

    @Override
    public void setLP(int lp) {

    }

    @Override
    public void setArguments(Arguments arguments) {
    }

    @Override
    public View getView() {
        return relativeLayout;
    }


    /**
     * Keeps mCurrentTvInputSource in line with signal events; it runs on the main thread and
     * changes the same field and view that handleStart uses.
     */
    private class SwitchSourceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.telteren.tv.service.COMMON_EVENT_SIGNAL_STATUS_UPDATE") || intent.getAction().equals("com.telteren.tv.service.COMMON_EVENT_SIGNAL_AUTO_SWITCH") || intent.getAction().equals("com.telteren.tv.service.COMMON_EVENT_SIGNAL_PLUG_OUT")) {
                // Defaults to 44 when the extra is missing; 44 fails the test below, so such
                // events are ignored.
                int sourceIndex = intent.getIntExtra("SwitchSourceIndex", 44);
                Log.d(TAG, "onReceive=========>Source :" + sourceIndex);
                // Only events for indices 0, 23 and 2 are handled; the status list is re-read on
                // each event, because the earlier snapshot may be stale.
                if ((0 == sourceIndex) || (23 == sourceIndex) || (2 == sourceIndex)) {
                    mSourceStatusList = TvCommonManager.getInstance().GetInputSourceStatus();
                    Log.d(TAG, "onReceive=========>mSourceStatus :" + (mSourceStatusList != null ? mSourceStatusList[sourceIndex] : null));
                    if (null != mSourceStatusList) {
                        // The reported source has no signal, so the first present index other than
                        // 44, 34 or 38 is chosen. Example: with true entries at 1 and 23, index 1
                        // is selected.
                        if (!mSourceStatusList[sourceIndex]) {
                            // the reported source is gone: switch to the first other available one
                            for (int i = 0; i < mSourceStatusList.length; i++) {
                                if (mSourceStatusList[i]) {
                                    if ((44 != i) && (34 != i)
                                            && (38 != i)) {
                                        try {
                                            // Blue-mutes before switching; setVideoRectangleByView
                                            // later black-mutes and then unmutes.
                                            TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLUE, 0,
                                                    TvManager.getInstance().getCurrentInputSource());
                                        } catch (TvCommonException e) {
                                            e.printStackTrace();
                                        }
                                        mCurrentTvInputSource = i;

                                        TvCommonManager.getInstance().setInputSource(mCurrentTvInputSource);
                                        mSubView.setVideoRectangleByView();
                                        break;
                                    }
                                }
                            }
                        } else {
                            if ((44 != sourceIndex)
                                    && (34 != sourceIndex)
                                    && (38 != sourceIndex)) {
                                try {
                                    TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLUE, 0,
                                            TvManager.getInstance().getCurrentInputSource());
                                } catch (TvCommonException e) {
                                    e.printStackTrace();
                                }
                                // The reported source has a signal, so it becomes current even if
                                // another source was showing.
                                mCurrentTvInputSource = sourceIndex;
                                TvCommonManager.getInstance().setInputSource(mCurrentTvInputSource);
                                mSubView.setVideoRectangleByView();

                                //发送广播停掉 PictrueChangeActivity
                                final Intent fullScreenIntent = new Intent("com.android.ation.stopPictrueChangeActivity");
                                fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.sendBroadcast(fullScreenIntent,"com.permission.MyBroadcast");
                            }
                        }
                    }
                }
            }
        }
    }

}
