/*
 * Starts MonitorService under Robolectric and checks several effects: it goes to the foreground
 * with a notification that opens InitMainActivity, binds SecondShotClient, starts its multicast
 * listener, and adds packages named in MONITORINTERRUPT broadcasts to the watchdog's list. The
 * watchdog tests fake the running services and the foreground process through the shadowed
 * ActivityManager, let AutoLaunchManager's background thread make a pass, and read back what it
 * started. That thread runs on its own, so waitFor polls for results and every test stops the
 * watchdog afterwards. resolveExplicitIntent must give a component only when exactly one service
 * matches.
 */
package com.evvato.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.calrilor.secondshot.SecondShotClient;
import com.example.monitor.InitMainActivity;
import com.example.monitor.R;
import com.example.monitor.StartApp;
import com.evvato.remote.RemoteService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Issue 4: MonitorService and its watchdog. */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {

    @After
    public void stopWatchdog() {
        // The watchdog keeps running after a test unless stopped, so it is stopped here so its
        // passes do not run into the next test.
        AutoLaunchManager.getInstance().stop();
    }

    /**
     * Sets which services the shadowed ActivityManager reports as running, by class name under
     * package x.
     */
    private static void running(Application app, String... services) {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (String name : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName("x", name);
            list.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(list);
    }

    /**
     * Reports one process with the given name as the foreground app.
     */
    private static void inFront(Application app, String process) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(process, 1, null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        list.add(info);
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(list);
    }

    /** Waits up to 30 s for the watchdog's thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The final assert fails the test if the watchdog never reached the awaited state.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void monitorServiceRunsInTheForegroundAndListens() throws Exception {
        Application app = StartApp.newUser();
        // Unbinding first means isBound below can only be true if starting the service bound the
        // client again.
        SecondShotClient.getInstance().unbind();
        MonitorService service = Robolectric.buildService(MonitorService.class).create().startCommand(0, 1).get();
        assertTrue(SecondShotClient.getInstance().isBound());
        // The first log line under MulticastClient2 is "start", so the listener began while the
        // service was created or started.
        assertEquals("start", ShadowLog.getLogsForTag("MulticastClient2").get(0).msg);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(12346, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals(InitMainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The broadcast is sent with the permission string; once the main looper runs, the
        // receiver has appended the package to appList.
        app.sendBroadcast(new Intent("MONITORINTERRUPT").putExtra("pkgname", "com.example.other"), "com.permission.MyBroadcast");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> monitored = ReflectionHelpers.getField(AutoLaunchManager.getInstance(), "appList");
        assertEquals("com.example.other", monitored.get(monitored.size() - 1));
    }

    @Test
    public void watchdogRestartsStoppedServicesAndRelaunchesTheTargetOverTheLauncher() throws Exception {
        Application app = StartApp.newUser();
        // Only the net service runs and the launcher is in front, so RemoteService and
        // MonitorService count as stopped and the target must be relaunched.
        running(app, "com.evvato.netservice.NetService");
        inFront(app, "com.android.launcher3");
        Robolectric.buildService(MonitorService.class).create();
        // the first pass comes 3 s after the start; relaunching the target is its last step
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        List<String> restarted = new ArrayList<>();
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            restarted.add(i.getComponent().getClassName());
        }
        // The restarts come in this order: RemoteService first, then MonitorService.
        assertEquals(List.of(RemoteService.class.getName(), MonitorService.class.getName()), restarted);
        Intent target = shadowOf(app).getNextStartedActivity();
        // The relaunched target is MainActivity in the dispatcher's package.
        assertEquals(new ComponentName("com.example.playdispatch", "com.MainActivity"), target.getComponent());

        // all running, the dispatcher in front: nothing to do; the stopped net service is started again
        AutoLaunchManager.getInstance().stop();
        // Clearing recorded starts leaves only what the second pass does.
        shadowOf(app).clearStartedServices();
        // Both services now run and the dispatcher is in front, so only the net service, which is
        // absent from this list, needs starting.
        running(app, RemoteService.class.getName(), MonitorService.class.getName());
        inFront(app, "com.example.playdispatch");
        AutoLaunchManager.getInstance().startMonitoring(app);
        // the second pass has ended once it has logged what is in front
        waitFor(() -> ShadowLog.getLogsForTag("AutoLaunch").stream().filter(l -> l.msg.startsWith("------------TopActivityInfo")).count() >= 2);
        // Exactly one service start and no activity start come from the second pass.
        assertEquals(StartApp.NET_SERVICE, shadowOf(app).getNextStartedService().getComponent());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theNetServiceIsMadeExplicitOnlyWhenExactlyOneServiceAnswers() throws Exception {
        Application app = StartApp.newUser();
        Intent implicit = new Intent("com.evvato.NiisNetService");
        // With one matching service installed, the result keeps the action and gains that
        // service's component.
        Intent explicit = AutoLaunchManager.resolveExplicitIntent(app, implicit);
        assertEquals(StartApp.NET_SERVICE, explicit.getComponent());
        assertEquals(implicit.getAction(), explicit.getAction());
        ComponentName second = new ComponentName("com.example.other", "com.example.other.NetService");
        // A second service for the same action makes the match ambiguous and null comes back; an
        // action no service handles also gives null.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(second);
        shadowOf(app.getPackageManager()).addIntentFilterForService(second, new android.content.IntentFilter(implicit.getAction()));
        assertNull(AutoLaunchManager.resolveExplicitIntent(app, implicit));
        assertNull(AutoLaunchManager.resolveExplicitIntent(app, new Intent("com.example.none")));
    }
}
