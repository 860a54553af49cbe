/*
 * Drives the app's start-up under Robolectric: LauncherActivity's opening dialog and its
 * write-settings, overlay and runtime-permission screens, InitMainActivity's package installs and
 * its timed hand-off to the dispatcher, AppContext's setup, and BootStarter's service starts. Most
 * tests begin with StartApp.newUser() for a fresh Application. They then advance the paused main
 * looper with idle(), so posted delays fire exactly when a test asks. StartApp.answerScreens
 * replies to each screen the launcher opens and records one line per screen for the tests to
 * inspect. The AutoLaunchManager singleton outlives each test's Application, so it is stopped
 * after every test.
 */
package com.example.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.calrilor.secondshot.SecondShotClient;
import com.evvato.monitor.MonitorService;
import com.evvato.remote.RemoteService;
import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.multitime.poweronoff.BoardDefault;
import com.meltevan.preference.StoragePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start of issue 2: the launcher's permission screens, the init screen, AppContext and BootStarter. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Runs after every test whatever its outcome, so the singleton's watchdog never carries into
     * the next test.
     */
    @After
    public void stopWatchdog() {
        com.evvato.monitor.AutoLaunchManager.getInstance().stop();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then; idle(0) runs
     * only work that is already due, such as what a click posted.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Starts a fresh user and the launcher, then checks that the first dialog has the expected
     * title and can't be cancelled. It presses the positive button when settings is true and the
     * negative one otherwise. idle(0) lets the click's posted work run before the launcher is
     * returned.
     */
    private static LauncherActivity launchAndAnswerDialog(boolean settings) throws Exception {
        StartApp.newUser();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(settings ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        return launcher;
    }

    @Test
    public void launcherCancelOnTheDialogFinishes() throws Exception {
        LauncherActivity launcher = launchAndAnswerDialog(false);
        // Declining ends the launcher without opening any screen for a result.
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).peekNextStartedActivityForResult());
    }

    @Test
    public void launcherGrantedGoesThroughTheScreensIntoInitAndNextTimeStraightIn() throws Exception {
        LauncherActivity launcher = launchAndAnswerDialog(true);
        // Agreeing first opens the write-settings screen, asked for a result with request code
        // 9522.
        ShadowActivity.IntentForResult writeSettings = shadowOf(launcher).peekNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.intent.getAction());
        assertEquals(9522, writeSettings.requestCode);
        List<String> answers = new ArrayList<>();
        // Each screen is granted in turn and logs one line: write settings, then overlay with
        // request code 9533, then the runtime permissions with request code 9527.
        StartApp.answerScreens(launcher, true, answers);
        assertEquals(3, answers.size());
        assertTrue(answers.get(1), answers.get(1).contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " (9533)"));
        assertTrue(answers.get(2), answers.get(2).startsWith("permissions (9527) 19"));
        // With everything granted, a toast is shown, InitMainActivity is started and the launcher
        // finishes.
        assertEquals("权限成功", ShadowToast.getTextOfLatestToast());
        assertEquals(InitMainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // Advances a second so the first launcher's delayed tasks are run before the second one is
        // built.
        idle(1000);

        // The next start: everything is held, so no dialog and nothing asked again.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The latest dialog is still the same object, so the second launcher showed none.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // No runtime permission was requested on the second start.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(InitMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        idle(1000);
    }

    @Test
    public void launcherRefusedFinishesAfterOneSecond() throws Exception {
        // Refusal is checked at two points: right after the dialog, where write settings is the
        // screen refused, and with both settings already allowed, where the runtime permissions
        // are the first thing asked.
        for (boolean atPermissions : new boolean[]{false, true}) {
            LauncherActivity launcher;
            if (atPermissions) { // the settings already allowed: straight to the runtime permissions
                Application app = StartApp.newUser();
                // Allowing the write-settings app-op for this uid and package, together with the
                // overlay flag below, lets the launcher skip both settings screens.
                shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                        android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                        app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
                org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
                launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            } else {
                launcher = launchAndAnswerDialog(true);
            }
            List<String> answers = new ArrayList<>();
            // A refusal stops at the first screen answered, so only one line is recorded, carrying
            // 9527 or 9522.
            StartApp.answerScreens(launcher, false, answers);
            assertEquals(1, answers.size());
            assertTrue(answers.get(0), answers.get(0).contains(atPermissions ? "(9527)" : "(9522)"));
            assertEquals("权限失败", ShadowToast.getTextOfLatestToast());
            // The launcher finishes exactly one second after the refusal: still running at 900 ms,
            // finishing at 1000 ms.
            idle(900);
            assertFalse(launcher.isFinishing());
            idle(100);
            assertTrue(launcher.isFinishing());
            // Drains every started intent. The settings screens are started by action with no
            // component, so a non-null component would mean an activity was opened.
            for (Intent i; (i = shadowOf(launcher).getNextStartedActivity()) != null; ) {
                assertNull(i.getComponent()); // only the settings screens, never InitMainActivity
            }
        }
    }

    @Test
    public void initInstallsBothPackagesThenBootsAndOpensTheDispatcher() throws Exception {
        Application app = StartApp.newUser();
        InitMainActivity init = Robolectric.buildActivity(InitMainActivity.class).setup().get();
        // awaitInstalls returns the screen text once both installs are done. Each true is the
        // result of one package install, and the loading line follows them.
        assertEquals("安装网络服务:\ntrue\n安装播放器:\ntrue\n正在加载…", StartApp.awaitInstalls(init));
        // copied to the app's own folder, where no other app can swap them before the install
        assertTrue(new File(app.getFilesDir(), "netfileservice.apk").isFile());
        assertTrue(new File(app.getFilesDir(), "niisplayer.apk").isFile());
        // No copy of the player package is left in the upgrade folder afterwards.
        assertFalse(new File(StoragePaths.getUpgradeDir(), "niisplayer.apk").exists());
        idle(0); // BootStarter has run
        // Index 1 is RemoteService, the same place BootStarter gives it in
        // bootStarterStartsTheServices.
        assertEquals(RemoteService.class.getName(), startedServiceClasses(app).get(1));
        // The dispatcher opens thirty seconds after boot: init is still running at 29 s and
        // finishes at 30 s.
        idle(29000);
        assertFalse(init.isFinishing());
        idle(1000);
        Intent dispatcher = shadowOf(app).getNextStartedActivity();
        // The dispatcher is started by explicit component with ACTION_VIEW.
        assertEquals(new ComponentName("com.example.playdispatch", "com.MainActivity"), dispatcher.getComponent());
        assertEquals(Intent.ACTION_VIEW, dispatcher.getAction());
        assertTrue(init.isFinishing());
    }

    @Test
    public void initShowsFalseForAPackageThatCannotBeInstalled() throws Exception {
        Application app = StartApp.newUser();
        for (String apk : new String[]{"netfileservice.apk", "niisplayer.apk"}) {
            assertTrue(new File(app.getFilesDir(), apk).mkdirs()); // a folder where the package should be: nothing is copied
        }
        InitMainActivity init = Robolectric.buildActivity(InitMainActivity.class).setup().get();
        // A failed copy shows false instead of true, and the loading line still follows.
        assertEquals("安装网络服务:\nfalse\n安装播放器:\nfalse\n正在加载…", StartApp.awaitInstalls(init));
    }

    @Test
    public void appContextOnCreateSetsUpTheApplication() {
        AppContext app = AppContext.getInstance();
        assertTrue(app.getScreenSize()[0] > 0 && app.getScreenSize()[1] > 0);
        assertEquals(Looper.getMainLooper(), AppContext.getMainHandler().getLooper());
        // Each setup step is checked by the first message logged under its own tag, so the test
        // proves that each step ran, not the order they ran in.
        assertEquals("init", ShadowLog.getLogsForTag("DownloadClient").get(0).msg);
        assertEquals("setContext", ShadowLog.getLogsForTag("UsbReadManager").get(0).msg);
        assertTrue(AppContext.getBoard() instanceof BoardDefault);
    }

    @Test
    public void bootStarterStartsTheServices() throws Exception {
        Application app = StartApp.newUser();
        // Unbinding first makes the isBound check at the end show that BootStarter itself binds
        // the client.
        SecondShotClient.getInstance().unbind();
        BootStarter.start(app);
        // getAllStartedServices keeps the start order, so the indices below fix the order in which
        // BootStarter starts the services.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The first service is addressed by action and package rather than by class.
        assertEquals("com.evvato.NiisNetService", started.get(0).getAction());
        assertEquals(StartApp.NET, started.get(0).getPackage());
        assertEquals(RemoteService.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals(NoNetWorkService.class.getName(), started.get(2).getComponent().getClassName());
        assertFalse(started.get(2).getBooleanExtra("isShow", true)); // Robolectric's device is online
        assertEquals(MonitorService.class.getName(), started.get(3).getComponent().getClassName());
        // BootStarter binds the SecondShotClient singleton as well as starting the four services.
        assertTrue(SecondShotClient.getInstance().isBound());
    }

    @Test
    public void shellCommandsGiveTheirOutput() {
        // exec returns the command's output as one string, trailing newline included; here that
        // output is the command line itself.
        assertEquals("pm list packages\n", com.cynovia.control.ShellRunner.exec("pm list packages"));
    }

    /**
     * Names each started service by its class, or by its action when it was started without a
     * component, keeping the start order.
     */
    private static List<String> startedServiceClasses(Application app) {
        List<String> names = new ArrayList<>();
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }
}
