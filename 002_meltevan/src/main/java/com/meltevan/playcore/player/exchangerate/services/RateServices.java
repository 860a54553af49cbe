/*
 * Runs as an IntentService that keeps pushing exchange rates to subscribers over EventBus.
 * onStartCommand builds a RateManager from the "settinginfo" extra and reads the refresh interval.
 * Then onHandleIntent starts a thread that loads the cached list. If the cache has data, it is
 * posted at once and a network refresh is scheduled through mHandler message 0x3a; if not, the
 * refresh is requested immediately. Each successful fetch posts the new list and schedules the
 * next one, and each failure requests again at once.
 */
package com.meltevan.playcore.player.exchangerate.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.annotation.Nullable;
import android.util.Log;

import com.meltevan.playcore.player.exchangerate.EventBean;
import com.meltevan.playcore.player.exchangerate.infos.RateInfo;
import com.meltevan.playcore.player.exchangerate.infos.RateSettingInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RateServices extends IntentService {

    /**
     * Latest list from cache or network; assigned from worker threads.
     */
    List<RateInfo> infos = new ArrayList<>();
    private String mEventKey;
    /**
     * When false, a successful fetch schedules no further refresh; failures still request again
     * regardless.
     */
    public static boolean isSendmessage =true;
    private RateManager rateManager;
    private static final String TAG = "RateServices";
    /**
     * Sent as dt in every request; onCreate sets it to the creation time, and it is not updated on
     * later refreshes.
     */
    private String mCurrentTime = "1971-01-01 00:00:00";
    private int delayMillis = 5000;
    /**
     * Replaced in onStartCommand by the interval from the settings, in milliseconds.
     */
    private int updateMillis = 100000;


    /** The system starts a service through its no-argument constructor. */
    public RateServices() {
        this(TAG);
    }

    public RateServices(String name) {
        super(name);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
            // The work runs on a separate thread, so onHandleIntent returns at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getRateInfo();
                }
            }).start();

    }

    @Override
    public void onCreate() {
        super.onCreate();

        mCurrentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs before super.onStartCommand queues the intent, so rateManager and updateMillis are
        // set by the time onHandleIntent runs. Each new start replaces them.
        rateManager = new RateManager((RateSettingInfo) intent.getSerializableExtra("settinginfo"));
        mEventKey = intent.getStringExtra("class_key");
        updateMillis = rateManager.settingInfo.getRefreshInterval();
        Log.i("updateMillis:","-------------"+updateMillis);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 获取本地汇率
     */
    private void getRateInfo() {
        infos =RateManager.getRateListFromLocal();
        refresh();
    }

    /**
     * An empty or missing cache triggers a fetch now; otherwise the cached list is posted and a
     * fetch follows after updateMillis.
     */
    private void refresh() {
        //检测本地汇率是否为空，若为空则访问网络
        if (infos == null || infos.isEmpty()) {
            mHandler.sendEmptyMessage(0x3a);
        } else {
            mHandler.sendEmptyMessageDelayed(0x3a, updateMillis);
            sendListToPlayer(infos);
        }
    }

    /**
     * 将汇率传送给接口点
     */
    private void sendListToPlayer(List<RateInfo> infos) {
        Log.i(TAG, "-------sendListToActivity()------------");
        // Every subscriber registered for RateListEvent on the default bus receives the list.
        EventBus.getDefault().post(new EventBean.RateListEvent(infos));
    }


    /**
     * 从网络获取当前汇率
     */
    private void getRateListFromNet() {
        Log.i(TAG, " -------net work start----------");
        // The listener is replaced on each call, so only the newest one receives callbacks. Those
        // callbacks run on RateManager's worker thread and only post messages or events from
        // there.
        rateManager.setRateInfosListenner(new RateManager.RateInfosListenner() {
            @Override
            public void onSuccess(List<RateInfo> infoList) {


                // RateManager calls onSuccess only with a non-empty list; this branch treats an
                // empty one like a failure.
                if (infoList == null || infoList.isEmpty()) {
                    mHandler.sendEmptyMessage(0x3a);
                } else {
                    infos = infoList;
                    sendListToPlayer(infoList);
                    Log.i("mhandler","net success && if--------");
                    if (isSendmessage) {
                        mHandler.sendEmptyMessageDelayed(0x3a, updateMillis);
                    }
                }
            }

            @Override
            public void onFail() {
                // The retry is sent with no delay, so the next request starts as soon as this
                // reply has been handled.
                mHandler.sendEmptyMessage(0x3a);
            }
        });

        rateManager.getRateListFromNet(mCurrentTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    /**
     * Created without a Looper, so it binds to the thread that constructs the service, the main
     * thread. Message 0x3a is handled there and only starts a fetch, whose network work runs on
     * its own thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x3a:
                    getRateListFromNet();
                    break;
            }
        }
    };

}
