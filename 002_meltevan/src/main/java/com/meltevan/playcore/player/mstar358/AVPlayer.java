/*
 * Shows an external TV input in a sub-view with a centred spinner on top, choosing and switching
 * the input through TvCommonManager and TvManager. handleInit registers a receiver for signal
 * events, builds the views and picks mCurrentTvInputSource from the input-status array.
 * handleStart switches to that input, black-mutes video, and one second later fits the video to
 * the sub-view and hides the spinner. While registered, the receiver moves to another live input
 * when the reported one loses signal, or to the reported one when it comes up. Release destroys
 * the sub-view, unregisters the receiver and stores the current input under last_signal.
 */
package com.meltevan.playcore.player.mstar358;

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
import com.meltevan.preference.MeltevanProviderPreference;

public class AVPlayer extends Player {

    private static final String TAG = "AVPlayer";
    private RelativeLayout relativeLayout;
    private FrameLayout frameLayout;

    /**
     * Input id chosen at init and changed by the receiver; it is an index into mSourceStatusList
     * and starts at 0.
     */
    private int mCurrentTvInputSource;
    /**
     * One flag per input id, true where a signal is present; reread in handleInit and on each
     * acted-on broadcast.
     */
    private boolean[] mSourceStatusList = null;
    private SwitchSourceBroadcastReceiver mSwitchSourceBroadcastReceiver = null;
    private TvSubView2 mSubView;
    private ProgressBar progressBar;
    private WaitDialog mWaitDialog = null;
    private Context mContext;

    @Override
    protected void handleInit(Context context, String path) {
        // Registered with a permission, so only broadcasters holding it reach the receiver;
        // handleRelease unregisters it.
        mSwitchSourceBroadcastReceiver = new SwitchSourceBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telteren.tv.service.COMMON_EVENT_SIGNAL_STATUS_UPDATE");
        filter.addAction("com.telteren.tv.service.COMMON_EVENT_SIGNAL_AUTO_SWITCH");
        filter.addAction("com.telteren.tv.service.COMMON_EVENT_SIGNAL_PLUG_OUT"); // Hdmi
        // plug
        // out
        // broadcast
        context.registerReceiver(mSwitchSourceBroadcastReceiver, filter,
                "com.permission.MyBroadcast", null);
        Log.i(TAG, "handleInit: ");
        // The sub-view must exist before setUpView adds it to the frame.
        mSubView = new TvSubView2(context);

        setUpView();

        String last_signal = MeltevanProviderPreference.getMeltevanPreference(context,"last_signal");
        Log.i("mstar", "handleInit: last_signal = " + last_signal);

        int currentSourceTemp = TvCommonManager.getInstance()
                .getCurrentTvInputSource();
        Log.d("mstar", "handleInit: currentTvInputSource = "+currentSourceTemp);

        mSourceStatusList = TvCommonManager.getInstance()
                .GetInputSourceStatus();
        // Ids are scanned in ascending order: a live 0, 1 or 23 is taken and ends the scan, a live
        // 2 is taken without ending it, and any other live id is taken unless 2 already was. E.g.
        // live {2, 5, 23} gives 2, keeps 2 at 5, then takes 23; live {3, 5} ends at 5; no live id
        // leaves the value unchanged.
        if (null != mSourceStatusList) {
            for (int i = 0; i < mSourceStatusList.length; i++) {
                if (mSourceStatusList[i]) {
                    if (i == 0) {
                        Log.d(TAG, "handleInit: i = " + i + ",VGA------");
                        mCurrentTvInputSource = i;
                        break;
                    } else if (i == 23) {
                        Log.d(TAG, "handleInit: i = " + i + ",HDMI------");
                        mCurrentTvInputSource = i;
                        break;
                    } else if (i == 2) {
                        Log.d(TAG, "handleInit: i = " + i + ",CVBS------");
                        mCurrentTvInputSource = i;
                    } else if (i == 1) {
                        Log.d(TAG, "handleInit: i = " + i + ",ATV-----");
                        mCurrentTvInputSource = i;
                        break;
                    } else {
                        Log.i(TAG, "handleInit: i = " + i + ",INPUT_SOURCE_STORAGE----");
                        if (mCurrentTvInputSource != 2) {
                            mCurrentTvInputSource = i;
                        }
                    }
                }
            }
        }
    }

    private void setUpView() {
        // Uses the inherited context field, not the handleInit argument.
        relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(relativeLayoutParams);

        frameLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(frameLayoutParams);

        progressBar = new ProgressBar(context);
        progressBar.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressBarParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarParams);
        progressBar.setVisibility(View.GONE);

        // The frame holds the sub-view and then the spinner, so the spinner draws above the video;
        // it stays GONE until handleStart.
        relativeLayout.addView(frameLayout);
        frameLayout.addView(mSubView);
        frameLayout.addView(progressBar);
    }

    @Override
    protected void handlePrepare() {
        // Reports ready at once; the input is only switched in handleStart.
        ready();
        Log.d(TAG, "handlePrepare: 准备完成---");

    }

    @Override
    protected void handleStart() {
        Log.i("mstar", "-----------getCurrentTvInputSource" + TvCommonManager.getInstance().getCurrentTvInputSource());
        // Input ids 34 and 38 are never switched to here; the receiver excludes them too, together
        // with 44.
        if (mCurrentTvInputSource != 34 && mCurrentTvInputSource != 38)
            TvCommonManager.getInstance().setInputSource(mCurrentTvInputSource);
        progressBar.setVisibility(View.VISIBLE);
        mSubView.setVisibility(View.VISIBLE);
        mSubView.openView(true);

        try {
            // Black-mutes the current input before the delayed resize; if setVideoMute throws, the
            // runnable is never posted and the spinner stays visible.
            TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLACK, 0, TvManager.getInstance().getCurrentInputSource());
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
        if (mSubView != null)
            mSubView.destroy();
        // Stop leaves input 34 selected; a later start switches back to mCurrentTvInputSource.
        TvCommonManager.getInstance().setInputSource(34);
    }

    @Override
    protected long handlePause() {
        if (mSubView != null) {
            // Pause only hides the sub-view; the input stays selected, and handleStart shows and
            // reopens the view.
            mSubView.setVisibility(View.INVISIBLE);
        }
        return 0;
    }

    @Override
    protected void handleRelease() {
        if (mSubView != null)
            mSubView.destroy();
        if (mSwitchSourceBroadcastReceiver != null) {
            context.unregisterReceiver(mSwitchSourceBroadcastReceiver);
        }

        // The input current at release, possibly set by the receiver, is stored as a string under
        // last_signal; handleInit reads that key back but only logs it.
        int currentTvInputSource = TvCommonManager.getInstance().getCurrentTvInputSource();
        Log.d("mstar", "handleRelease: 释放时，获取当前的currentTvInputSource = " + currentTvInputSource);
        MeltevanProviderPreference.setMeltevanPreference(context, "last_signal", String.valueOf(currentTvInputSource));

        if (relativeLayout != null) {
            relativeLayout = null;
        }

    }

    @Override
    protected void handleOtherMsg(Message msg) {
    }

    @Override
    public void setLP(int idx) {

    }

    @Override
    public void setArguments(Arguments args) {

    }

    @Override
    public View getView() {
        return relativeLayout;
    }

    private class SwitchSourceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // All three registered actions are handled the same way.
            if (intent.getAction().equals(
                    "com.telteren.tv.service.COMMON_EVENT_SIGNAL_STATUS_UPDATE")
                    || intent
                    .getAction()
                    .equals("com.telteren.tv.service.COMMON_EVENT_SIGNAL_AUTO_SWITCH")
                    || intent
                    .getAction()
                    .equals("com.telteren.tv.service.COMMON_EVENT_SIGNAL_PLUG_OUT")) {
                // A missing extra yields 44, which the check below ignores.
                int sourceIndex = intent.getIntExtra("SwitchSourceIndex", 44);

                Log.d(TAG, "onReceive=========>Source :" + sourceIndex);

                // Only events for ids 0, 23 and 2 are acted on.
                if (0 == sourceIndex
                        || 23 == sourceIndex || 2 == sourceIndex) {
                    mSourceStatusList = TvCommonManager.getInstance().GetInputSourceStatus();

                    if (null != mSourceStatusList) {
                        // Indexing by sourceIndex requires the status array to cover id 23.
                        Log.d(TAG, "onReceive=========>mSourceStatus :" + mSourceStatusList[sourceIndex]);
                        // On signal loss the lowest live id other than 44, 34 and 38 becomes the
                        // input, after a blue mute of the current one; if none is live, nothing
                        // changes.
                        if (!mSourceStatusList[sourceIndex]) { // Signal
                            // lost
                            for (int i = 0; i < mSourceStatusList.length; i++) {
                                if (mSourceStatusList[i] && 44 != i && 34 != i && 38 != i) {
                                    try {
                                        TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLUE, 0, TvManager.getInstance().getCurrentInputSource());
                                    } catch (TvCommonException e) {
                                        e.printStackTrace();
                                    }
                                    mCurrentTvInputSource = i;
                                    TvCommonManager.getInstance().setInputSource(mCurrentTvInputSource);
                                    mSubView.setVideoRectangleByView();
                                    break;
                                }
                            }
                        } else { // Signal active
                            // On signal gain the current input is blue-muted, the reported id
                            // becomes the input and the video is fitted to the sub-view.
                            if (44 != sourceIndex && 34 != sourceIndex && 38 != sourceIndex) {
                                try {
                                    TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLUE, 0, TvManager.getInstance().getCurrentInputSource());
                                } catch (TvCommonException e) {
                                    e.printStackTrace();
                                }
                                mCurrentTvInputSource = sourceIndex;

                                TvCommonManager.getInstance().setInputSource(mCurrentTvInputSource);
                                mSubView.setVideoRectangleByView();
                                // The follow-up broadcast carries the same permission, so only
                                // receivers holding it get it.
                                Intent intent2 = new Intent("com.android.ation.stopPictrueChangeActivity");
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.sendBroadcast(intent2,"com.permission.MyBroadcast");
                            }
                        }

                    }
                }

            }

        }
    }

}
