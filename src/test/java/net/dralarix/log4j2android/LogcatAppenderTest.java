/*
 * Sets the Log4jContextSelector property, logs a parameterised warning and an error under the
 * logger name Upgrade, then reads Robolectric's ShadowLog. It checks that the configuration holds
 * a LogcatAppender and that both lines reached logcat, with the logger name as tag, the matching
 * priorities and the formatted message.
 */
package net.dralarix.log4j2android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** log4j with AndroidContextSelector as its context selector writes through LogcatAppender to logcat. */
@RunWith(RobolectricTestRunner.class)
public class LogcatAppenderTest {

    @Test
    public void loggerLinesReachLogcat() {
        // Set before the first LogManager call, since log4j reads the selector when it first
        // creates a context.
        System.setProperty("Log4jContextSelector", AndroidContextSelector.class.getName());
        Logger logger = LogManager.getLogger("Upgrade");
        logger.warn("disk {} full", "sdcard");
        logger.error("failed");

        assertTrue(((LoggerContext) LogManager.getContext(false)).getConfiguration().getAppenders()
                .get("Logcat") instanceof LogcatAppender);
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Upgrade");
        assertEquals(2, items.size());
        assertEquals(Log.WARN, items.get(0).type);
        // The {} placeholder is filled in by log4j's parameter formatting before the line reaches
        // logcat.
        assertEquals("disk sdcard full", items.get(0).msg);
        assertEquals(Log.ERROR, items.get(1).type);
    }
}
