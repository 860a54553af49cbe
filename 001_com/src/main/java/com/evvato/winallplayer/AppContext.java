/*
 * Application subclass that sets up process-wide state at launch and exposes it through static
 * getters: the instance, a main-thread Handler, the screen size and the board-control objects.
 * onCreate picks the board type from a system property and the build strings. On HJS boards it
 * binds a receiver service, on ZC builds it creates a zcapi, and otherwise it falls back to
 * Build.DEVICE; it then asks BoardFactory for the matching Board. Statics stay null until onCreate
 * runs, and rk3288Helper and serviceProxy are only filled in later by callbacks.
 */
package com.evvato.winallplayer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import com.download.client.DownloadClient;
import com.ixranix.aidl.ReceiverCallback;
import com.calrilor.secondshot.SecondShotClient;
import com.evvato.winallplayer.multitime.poweronoff.Board;
import com.evvato.winallplayer.multitime.poweronoff.BoardFactory;
import com.evvato.winallplayer.multitime.poweronoff.BoradHJS3288;
import com.wifiprobe.reader.usb.UsbReadManager;
import com.zcapi;

import device.control.board.api.helper.ResultCallback;
import device.control.board.api.helper.Rk3288Helper;

public class AppContext extends Application {
    private static Board board;
    private static Handler mainHandler;
    private static AppContext instance;
    private int screenWidth;
    private int screenHeight;

    private static Rk3288Helper rk3288Helper;
    private static ReceiverCallback serviceProxy;
    private static zcapi zcApi;
    public static boolean initialized = false;
    public static boolean player = true;

    /**
     * Size is read once at startup in pixels; getScreenSize returns these stored values, so a
     * later rotation is not reflected.
     */
    private void initScreenSize() {
        WindowManager wm = (WindowManager) AppContext.this
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Null until onCreate has run.
     */
    public static AppContext getInstance() {
        return instance;
    }

    /**
     * Resolves a Board from Build.DEVICE only if none is set yet; once onCreate has run, the board
     * it chose is returned.
     */
    public static Board getBoard() {
        if (board == null) {
            board = BoardFactory.getBoard(android.os.Build.DEVICE);
        }

        return board;
    }

    /**
     * Null until the bound service connects and again after it disconnects, so callers must check
     * it.
     */
    public static ReceiverCallback getService() {
        return serviceProxy;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Null unless the device is rk3288 and Rk3288Helper.create has delivered a helper to its
     * callback.
     */
    public static Rk3288Helper getRk3288Helper() {
        return rk3288Helper;
    }

    public static zcapi getZcApi()
    {
        return zcApi;
    }

    public int[] getScreenSize() {
        return new int[]{screenWidth, screenHeight};
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = AppContext.this;

        initScreenSize();
        // Built on the main thread inside onCreate, so the Handler posts to the main looper.
        mainHandler = new Handler();
        DownloadClient.init(this);

        if (android.os.Build.DEVICE.equals("rk3288")){
            Rk3288Helper.create(this, new ResultCallback<Rk3288Helper>() {
                @Override
                public void onResult(Rk3288Helper rk3288Helper) {
                    AppContext.rk3288Helper = rk3288Helper;
                }
            });
        }

        // Any persist value containing "hjs" selects the HJS path; the later branches are only
        // tried when it does not.
        boolean hjsBoard = (BoradHJS3288.getPersistSysTest().indexOf("hjs") >= 0);
        String boardName = "HJS-RK3288A";
        if(hjsBoard) {
            ServiceConnection conn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    serviceProxy = null;
                }

                @Override
                public void onServiceConnected(ComponentName arg0, IBinder bind) {
                    serviceProxy = ReceiverCallback.Stub
                            .asInterface(bind);
                    // Exceptions from the remote calls are caught so the connection callback
                    // cannot throw; serviceProxy stays set either way.
                    try {
                        serviceProxy.setEnabled(true);
                        serviceProxy.reset();
                    } catch (Exception e) {
                    }
                }
            };
            Intent i = new Intent();
            i.setPackage("com.howfor.receiver");
            i.setAction("com.howfor.receiver.service.ReceiverService");
            this.bindService(i, conn, Context.BIND_AUTO_CREATE);
        }
        else if (Build.DISPLAY.startsWith("rk3288-eng") && Build.DISPLAY.indexOf("eng.zckj")>0)
        {
            zcApi = new zcapi();
            zcApi.getContext(this);
            boardName = "ZC-rk3288";
        }
        else
        {
            boardName = Build.DEVICE;
        }
        // Overwrites any Board that getBoard created earlier, so the board chosen here is the one
        // used from then on.
        board = BoardFactory.getBoard(boardName);
        UsbReadManager.setContext(this);

    }

    @Override
    public void onTerminate() {
        if(player) {
            SecondShotClient.getInstance().unbind();
        }
        super.onTerminate();
    }
}
