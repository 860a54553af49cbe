/*
 * Checks the app's receivers under Robolectric, each reached by sending its broadcast. A
 * connectivity change starts NoNetWorkService with an isShow flag, and the service then grows or
 * shrinks its overlay. Engine key broadcasts move the music volume against a stored floor, a names
 * broadcast is stored in preferences, and boot starts the icon service and restores the volume on
 * the HaiSi board. The network helper sets both of Robolectric's networks, idle drains the main
 * looper so receivers have run before each check, and the watchdog is stopped after every test.
 */
package com.example.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.evvato.monitor.AutoLaunchManager;
import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.multitime.poweronoff.BoardHaiSi;
import com.meltevan.playcore.KeyEventSender;
import com.meltevan.preference.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Issue 4: the no-network icon and the app's receivers, each reached by its broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @After
    public void stopWatchdog() {
        // getInstance returns the one watchdog all tests share, so it is stopped after each test.
        AutoLaunchManager.getInstance().stop();
    }

    /** Robolectric's device has mobile and wifi: both down, or wifi connected. */
    static void network(Application app, boolean online) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Only wifi can come up; mobile stays disconnected either way, so offline means no
            // connected network at all.
            boolean up = online && type == ConnectivityManager.TYPE_WIFI;
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up ? NetworkInfo.State.CONNECTED
                    : NetworkInfo.State.DISCONNECTED));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangeShowsOrShrinksTheNoNetworkIcon() throws Exception {
        Application app = StartApp.newUser();
        Robolectric.buildService(com.evvato.monitor.MonitorService.class).create(); // registers NetWorkReceiver
        ServiceController<NoNetWorkService> icon = Robolectric.buildService(NoNetWorkService.class).create();
        for (boolean online : new boolean[]{false, true}) {
            network(app, online);
            // Clearing earlier starts means getNextStartedService returns the start caused by this
            // broadcast.
            shadowOf(app).clearStartedServices();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(NoNetWorkService.class.getName(), start.getComponent().getClassName());
            // The default given to getBooleanExtra is the wrong answer, so a missing extra fails
            // the check.
            assertEquals(!online, start.getBooleanExtra("isShow", online));

            // The captured intent is passed on to the service. Online, the window shrinks to one
            // pixel square; offline, it wraps the icon. The overlay window type must hold in both
            // cases.
            icon.withIntent(start).startCommand(0, 1);
            WindowManager.LayoutParams window = (WindowManager.LayoutParams) icon.get().floatLayout.getLayoutParams();
            assertEquals(online ? 1 : WindowManager.LayoutParams.WRAP_CONTENT, window.width);
            assertEquals(online ? 1 : WindowManager.LayoutParams.WRAP_CONTENT, window.height);
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, window.type);
            if (!online) {
                // getCreatedFromResId tells which drawable resource the icon's background was
                // loaded from.
                assertEquals(R.drawable.xe, shadowOf(icon.get().iconButton.getBackground()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void aRestartWithoutIntentHidesTheNoNetworkIcon() {
        NoNetWorkService icon = Robolectric.buildService(NoNetWorkService.class).create().get();
        // A null intent, as Android passes when it restarts a sticky service, must leave the icon
        // hidden in its one-pixel window.
        icon.onStartCommand(null, android.app.Service.START_FLAG_RETRY, 1);
        assertEquals(1, icon.floatLayout.getLayoutParams().width);
    }

    @Test
    public void volumeKeysFromTheEngineMoveTheMusicVolume() {
        Application app = AppContext.getInstance();
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume starts one below the maximum, and the stored floor is two below it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        app.getSharedPreferences("lower_brightness", 0).edit().putInt("lowerVolume", max - 2).commit();
        int[] keys = {KeyEvent.KEYCODE_NUMPAD_ADD, KeyEvent.KEYCODE_NUMPAD_ADD,
                KeyEvent.KEYCODE_NUMPAD_SUBTRACT, KeyEvent.KEYCODE_NUMPAD_SUBTRACT, KeyEvent.KEYCODE_NUMPAD_SUBTRACT,
                KeyEvent.KEYCODE_ENTER};
        // Traced: max-1 rises to max, a second plus stays at max, minus goes to max-1 and then
        // max-2, a third minus stays at the max-2 floor, and enter leaves it there.
        int[] volumes = {max, max, max - 1, max - 2, max - 2, max - 2};
        for (int i = 0; i < keys.length; i++) {
            KeyEventSender.sendKeyDownEventBroadcast(keys[i], app);
            idle();
            assertEquals("after key " + i, volumes[i], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        // below the stored floor, the minus key raises the volume to it
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        KeyEventSender.sendKeyDownEventBroadcast(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, app);
        idle();
        assertEquals(max - 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void mltNamesAreStored() {
        Application app = AppContext.getInstance();
        // The extra is stored under the same key as the raw comma-separated string.
        app.sendBroadcast(new Intent("com.meltevan.getmltname.receiver").putExtra("mltNames", "/a.mp4,/b.jpg"));
        idle();
        assertEquals("/a.mp4,/b.jpg", PreferenceStore.getValue(app, "mltNames"));
    }

    @Test
    public void bootChecksTheNetworkAndRestoresTheVolumeOnHaiSi() {
        Application app = AppContext.getInstance();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The stored volume is 1 and the floor 0; with the network down, boot must ask for the
        // icon to be shown.
        app.getSharedPreferences("lower_brightness", 0).edit().putInt("volume", 1).putInt("lowerVolume", 0).commit();
        network(app, false);
        for (String device : new String[]{"robolectric", "LgHi3751V310_1024M"}) {
            ShadowBuild.setDevice(device);
            app.onCreate(); // the board is chosen by the device name
            // The volume is set to zero before each boot, so a restored value shows up as a
            // change.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            shadowOf(app).clearStartedServices();
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle();
            Intent icon = shadowOf(app).getNextStartedService();
            assertEquals(NoNetWorkService.class.getName(), icon.getComponent().getClassName());
            assertTrue(icon.getBooleanExtra("isShow", false));
            // BoardHaiSi's volume is out of 100 (stored 1 of 15 gives round(20 / 3) = 7)
            assertEquals(device.equals("robolectric") ? 0 : 7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        // The board chosen by the last onCreate, run under the HaiSi device name, is the one left
        // in place.
        assertTrue(AppContext.getBoard() instanceof BoardHaiSi);
    }
}
