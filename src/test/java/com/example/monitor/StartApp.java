/*
 * Runs the app's start-up as one test and prints each step through a list whose add also writes to
 * standard output. newUser clears static toast state and sets up a device with nothing granted and
 * the net service components bindable. start then answers the launcher's dialog and permission
 * screens, opens the init screen with the first activity the launcher started, waits for the
 * installs, and advances the clock so the services run. report gathers the toasts, activities and
 * services since its last call, and runService creates each of the app's own services once, so the
 * running map later supplies the watchdog's list of running services.
 */
package com.example.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.calrilor.secondshot.SecondShotClient;
import com.evvato.monitor.AutoLaunchManager;
import com.evvato.netservice.FileTransferStandIn;
import com.evvato.netservice.NetServiceStandIn;
import com.evvato.remote.LicenseChecker;
import com.evvato.winallplayer.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app under Robolectric as the device does for a new user, and prints what it shows:
 * mvn -q test -Dtest=StartApp [-Dstart.refuse=true]
 * AppContext (from the manifest) is created, LauncherActivity launched, its permission screens
 * answered (granted, or refused with start.refuse), then InitMainActivity installs the bundled
 * packages (pm of stubs/bin), BootStarter starts the services, which run, and the watchdog makes
 * its first pass. The net service app is the stand-in of stubs/com/evvato/netservice.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static final String NET = "com.evvato.netservice";
    /**
     * The same component is used both for the package manager entry and for the bind mapping in
     * newUser.
     */
    public static final ComponentName NET_SERVICE = new ComponentName(NET, NET + ".NetService");

    /** A new user's device: nothing granted yet, the net service app installed (stand-ins). */
    public static Application newUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ToastUtil's last message outlives the test that showed it
        ReflectionHelpers.setStaticField(com.bratania.ToastUtil.class, "toast", null);
        ReflectionHelpers.setStaticField(com.bratania.ToastUtil.class, "lastMessage", "");
        // MODE_ERRORED makes the write-settings check fail at first, so the launcher must send the
        // user to that settings screen.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(NET_SERVICE);
        // The intent filter lets an implicit intent with this action resolve to the service.
        shadowOf(app.getPackageManager()).addIntentFilterForService(NET_SERVICE, new IntentFilter("com.evvato.NiisNetService"));
        // With this set, connections are delivered inside the bind call itself rather than on a
        // later turn of the looper.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // The net service intent names its component, while the file transfer intent below names
        // only its package, so each mapping matches the intent the app builds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.evvato.NiisNetService").setPackage(NET).setComponent(NET_SERVICE),
                NET_SERVICE, new NetServiceStandIn());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.evvato.NiisFileTransferService").setPackage(NET),
                new ComponentName(NET, NET + ".FileTransferService"), new FileTransferStandIn());
        return app;
    }

    /** The user's answers to the settings screens the launcher opened, then to its permission request. */
    public static void answerScreens(Activity launcher, boolean grant, List<String> out) {
        ShadowActivity shadow = shadowOf(launcher);
        // Idling first lets the launcher post the screen starts that the dialog click set off.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every pending start-for-result: the write-settings and overlay screens have the
        // answer applied to the shadow state before the result returns, so the launcher sees the
        // new permission state when it handles the result.
        for (ShadowActivity.IntentForResult screen; (screen = shadow.getNextStartedActivityForResult()) != null; ) {
            String action = screen.intent.getAction();
            if (Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(action)) {
                shadowOf(launcher.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                        Process.myUid(), launcher.getPackageName(), grant ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
            } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(action)) {
                ShadowSettings.setCanDrawOverlays(grant);
            } else {
                continue; // the runtime permissions, answered below
            }
            out.add("screen " + action + " (" + screen.requestCode + "): " + (grant ? "granted" : "refused"));
            // The result goes back with the screen's own intent: RESULT_OK when granted,
            // RESULT_CANCELED when refused.
            shadow.receiveResult(screen.intent, grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // A launcher that is already finishing gets no answer to its permission request.
        if (asked != null && !launcher.isFinishing()) {
            int[] results = new int[asked.requestedPermissions.length];
            // Every requested permission gets the same answer.
            java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) {
                // Granting in the shadow application makes later permission checks agree with the
                // results passed to onRequestPermissionsResult.
                shadowOf(launcher.getApplication()).grantPermissions(asked.requestedPermissions);
            }
            out.add("permissions (" + asked.requestCode + ") " + asked.requestedPermissions.length + ": " + (grant ? "granted" : "refused"));
            launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
    }

    /** Runs the main looper until the init screen has shown its last line ("load"). */
    public static String awaitInstalls(InitMainActivity init) throws InterruptedException {
        TextView text = init.findViewById(R.id.installmsg);
        String load = init.getString(R.string.load);
        // Waits up to 400 rounds of 50 ms, about 20 seconds, idling each round so progress posted
        // from other threads reaches the text view; the text shown then is returned even if it
        // never ends with load.
        for (int i = 0; i < 400 && !text.getText().toString().endsWith(load); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text.getText().toString();
    }

    /**
     * Every added line is echoed with a prefix, so the console shows the run as it happens.
     */
    private final List<String> out = new ArrayList<String>() {
        @Override
        public boolean add(String line) {
            System.out.println("[start] " + line);
            return super.add(line);
        }
    };
    /**
     * Keyed by class name in start order, with one controller per service, so repeated starts
     * reach the same instance.
     */
    private final Map<String, ServiceController<?>> running = new LinkedHashMap<>();
    /**
     * The activities started with a component, in order; the first is used as the init screen's
     * intent.
     */
    private final List<Intent> started = new ArrayList<>();
    /**
     * The toast count already reported, so a toast is printed only when a new one appears.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads the system property start.refuse; when it is absent, everything
        // is granted.
        boolean grant = !Boolean.getBoolean("start.refuse");
        Application app = newUser();
        out.add("application " + app.getClass().getName() + ", board " + AppContext.getBoard().getClass().getSimpleName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        out.add("activity " + launcher.getComponentName().getClassName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        out.add("dialog " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() + " [取消] [设置] -> 设置");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answerScreens(launcher, grant, out);
        // Advancing one second of main-looper time runs the delayed work the launcher posted
        // before the first report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        report(app);
        out.add("launcher finished: " + launcher.isFinishing());
        // If the launcher started no activity, the rest of the run is skipped.
        Intent initIntent = started.isEmpty() ? null : started.get(0);
        if (initIntent != null) {
            InitMainActivity init = Robolectric.buildActivity(InitMainActivity.class, initIntent).setup().get();
            out.add("installmsg: " + awaitInstalls(init).replace("\n", " | "));
            report(app);
            out.add("...30 s later");
            // Advancing 30 seconds of looper time runs the delayed posts of the init screen and
            // the services.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            report(app);
            out.add("init screen finished: " + init.isFinishing());
            out.add("bound: " + shadowOf(app).getBoundServiceConnections().size() + " connections to the net service stand-ins, SecondShotClient "
                    + SecondShotClient.getInstance().isBound() + "; licence verified: " + new LicenseChecker().verify());
            out.add("watchdog: first pass (the device lists only this app's services as running)");
            // The running-services list is built only from the services runService created.
            List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
            for (String name : running.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, name);
                services.add(info);
            }
            shadowOf(app.getSystemService(ActivityManager.class)).setServices(services);
            // Polls the AutoLaunch log for up to 20 seconds; its TopActivityInfo line marks that
            // the watchdog's first pass has run.
            for (int i = 0; i < 400 && org.robolectric.shadows.ShadowLog.getLogsForTag("AutoLaunch").stream()
                    .noneMatch(l -> l.msg.startsWith("------------TopActivityInfo")); i++) {
                Thread.sleep(50); // the pass comes 3 s after the start, on the watchdog's thread
            }
            report(app);
            AutoLaunchManager.getInstance().stop();
        }
    }

    /** Prints the toasts, activities and services started since the last report, and runs the app's own services. */
    private void report(Application app) {
        shadowOf(Looper.getMainLooper()).idle();
        // shownToastCount only grows, so a higher count means new toasts; only the latest text is
        // printed even when several appeared since the last report.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            out.add("toast " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents without a component are the settings screens, and they are not kept.
            if (i.getComponent() != null) { // the settings screens are answered above
                started.add(i);
                out.add("activity started " + i.getComponent().flattenToShortString());
            }
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName c = i.getComponent();
            // A service intent with no component is printed as its action and package, and the
            // isShow extra is added when present.
            out.add("service " + (c == null ? i.getAction() + " in " + i.getPackage() : c.flattenToShortString())
                    + (i.hasExtra("isShow") ? " isShow=" + i.getBooleanExtra("isShow", false) : ""));
            // Only this app's own services are run; starts aimed at other packages are only
            // printed.
            if (c != null && c.getPackageName().equals(app.getPackageName())) {
                runService(c.getClassName(), i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(String name, Intent intent) {
        try {
            ServiceController<?> service = running.get(name);
            if (service == null) {
                // A service is built with the first intent that started it and created once; later
                // starts go to the same controller.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                running.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
            // The title of the last foreground notification, if there is one, shows that the
            // service went to the foreground.
            android.app.Notification n = shadowOf((Service) service.get()).getLastForegroundNotification();
            out.add("  running " + name + (n == null ? "" : ", foreground notification \""
                    + n.extras.getString(android.app.Notification.EXTRA_TITLE) + "\""));
        } catch (ClassNotFoundException e) {
            // An unknown class name is rethrown unchecked, so the test fails at that service.
            throw new IllegalStateException(e);
        }
    }
}
