/*
 * A long-running foreground service that configures the shared AutoLaunchManager and keeps it
 * running for its own lifetime. onCreate stops any earlier scheduler, then sets the target,
 * monitored apps and period, and starts monitoring. It also registers two permission-guarded
 * receivers, binds SecondShotClient when needed and starts a MulticastClient2. onDestroy
 * unregisters the receivers and stops the scheduler. onStartCommand puts the service in the
 * foreground and returns START_STICKY so the system recreates it after a kill.
 */
package com.evvato.monitor;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.example.monitor.InitMainActivity;
import com.example.monitor.NetWorkReceiver;
import com.example.monitor.R;
import com.pelrenia.MulticastClient2;
import com.calrilor.secondshot.SecondShotClient;
import com.evvato.winallplayer.AppContext;

public class MonitorService extends Service {

    /**
     * If the service already runs, this call only delivers another onStartCommand.
     */
    public static void launch(Context context) {
        context.startService(new Intent(context, MonitorService.class));
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can start the service but not bind to it.
        return null;
    }

    private BroadcastReceiver interruptReceiver;
    private NetWorkReceiver networkReceiver;
    @Override
    public void onCreate() {
        // The scheduler is static, so stopping it first replaces one left by an earlier instance
        // and applies this instance's target and period.
        AutoLaunchManager.getInstance().stop();
        AutoLaunchManager autoLaunchManager = AutoLaunchManager.getInstance();
        autoLaunchManager.setTarget("com.example.playdispatch", "com.MainActivity");
        // The singleton's list outlives the service, so each onCreate appends these five entries
        // again.
        AutoLaunchManager.getInstance().addMonitoredApp("com.evvato.NetActivity");
        AutoLaunchManager.getInstance().addMonitoredApp("mbs.xinhua.SearchActivity");
        AutoLaunchManager.getInstance().addMonitoredApp("com.example.monitor.InitMainActivity");
        AutoLaunchManager.getInstance().addMonitoredApp("com.ecloud.eshare.server");
        AutoLaunchManager.getInstance().addMonitoredApp("com.ecloud.eairplay");
        // Must be set before startMonitoring, because the period is read only when the task is
        // scheduled.
        autoLaunchManager.setPeriod(30 * 1000);
        try {
            // IllegalArgumentException means the target is unset. The catches let onCreate go on
            // and register its receivers anyway.
            autoLaunchManager.startMonitoring(AppContext.getInstance());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        interruptReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without "pkgname" adds null to the monitored list.
                String pkgname=intent.getStringExtra("pkgname");
                AutoLaunchManager.getInstance().addMonitoredApp(pkgname);
            }
        };

        IntentFilter intentFilter = new IntentFilter("MONITORINTERRUPT");
        // Only senders that hold "com.permission.MyBroadcast" reach either receiver.
        registerReceiver(interruptReceiver,intentFilter, "com.permission.MyBroadcast",null );

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetWorkReceiver();
        registerReceiver(networkReceiver, filter,"com.permission.MyBroadcast",null);

        // Binds only in player mode and only when no binding exists, so a repeated onCreate does
        // not bind twice.
        if (AppContext.player && !SecondShotClient.getInstance().isBound()) {
            SecondShotClient.getInstance().bind(AppContext.getInstance());
        }
        new MulticastClient2(this).start();

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // The null checks allow onDestroy to run even when onCreate failed before a receiver was
        // registered.
        if(interruptReceiver != null)
            unregisterReceiver(interruptReceiver);
        if(networkReceiver != null)
            unregisterReceiver(networkReceiver);
        AutoLaunchManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Intent notificationIntent = new Intent(this, InitMainActivity.class);
        // Tapping the notification opens InitMainActivity, using request code 0 and no flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        Notification notification = new Notification.Builder(this)
                .setContentTitle("Title")
                .setContentText("Message")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();
        // Every start command reuses id 12346, so the same notification is updated rather than
        // duplicated.
        startForeground(12346, notification);
        return START_STICKY;
    }
}
