package com.example.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.provider.Settings;

import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.multitime.poweronoff.BoardDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts under Robolectric: AppContext is created and the launcher asks for the overlay. */
@RunWith(RobolectricTestRunner.class)
public class StartSmokeTest {

    @Test
    public void launcherStartsOnTheApplication() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
        assertEquals("robolectric", Build.DEVICE);
        assertTrue(AppContext.getBoard() instanceof BoardDefault);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(launcher).getNextStartedActivityForResult().intent.getAction());
    }
}
