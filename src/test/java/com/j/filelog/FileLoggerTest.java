/*
 * Checks FileLogger, which runs logcat and writes the app's log lines into a folder per day under
 * logDir, named by DateUtils.today(), as monitor_0.txt, monitor_1.txt and so on. Each test makes a
 * logger, starts logcat, and writes through android.util.Log with a mark unique to the run. It
 * then polls the day file until the mark appears before stopping the logger. The level comes from
 * logConfig.properties in logDir, which the logger writes when missing. The constructor also
 * removes day folders older than three days.
 */
package com.j.filelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.common.util.DateUtils;
import com.meltevan.preference.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * FileLogger copies logcat (the stand-in in stubs/bin, which prints the app's own log that
 * Robolectric writes) into the day's folder under the log dir.
 */
@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

    private final String logDir = StoragePaths.getLogDir() + "/text";
    private final File dayDir = new File(logDir, DateUtils.today());
    /**
     * A nanoTime mark keeps lines from earlier runs or tests from matching.
     */
    private final String mark = "run " + System.nanoTime();

    @Before
    public void theAppsProcessIsTheJvm() {
        // Sets the pid Robolectric reports to the JVM's own, so the app's pid is the one on the
        // lines logcat prints.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
    }

    @Test
    public void ownMessagesAtTheLevelGoToTheDayFile() throws Exception {
        FileLogger logger = new FileLogger(logDir, "monitor");
        logger.startLogcat();
        Log.i("FileLoggerTest", mark + " below the level");
        // With no config the level is 2 (checked below), which keeps this warning and drops the
        // info line above.
        Log.w("FileLoggerTest", mark + " at the level");

        String text = waitFor(new File(dayDir, "monitor_0.txt"), mark + " at the level");
        logger.stopLogcat();
        String pid = " +" + ProcessHandle.current().pid();
        // Each line is the time it was written, two spaces, then logcat's own date, time, pid and
        // tid (both the JVM pid here), level, tag and message.
        assertTrue(text, Pattern.compile("\\d{4}-\\d\\d-\\d\\d [\\d:.]+  \\d\\d-\\d\\d [\\d:.]+" + pid + pid
                + " W FileLoggerTest: " + mark + " at the level\n").matcher(text).find());
        assertFalse(text.contains(mark + " below the level"));
        assertEquals("2", PropertiesLoader.load(logger.configPath).getProperty("level"));
    }

    @Test
    public void levelFromConfigAndRolloverAtTenMegabytes() throws Exception {
        new File(logDir).mkdirs();
        try (FileWriter writer = new FileWriter(new File(logDir, "logConfig.properties"))) {
            writer.write("level=3\n");
        }
        dayDir.mkdirs();
        try (RandomAccessFile full = new RandomAccessFile(new File(dayDir, "monitor_0.txt"), "rw")) {
            // A monitor_0.txt of exactly 10 MiB is at the limit, so writing has to roll over to
            // monitor_1.txt.
            full.setLength(10 * 1024 * 1024);
        }
        // STUBS_LOG names a file where the shell commands record what they were asked; its length
        // now marks where this test's entries start.
        File stubsLog = new File(System.getenv("STUBS_LOG")); // the shell stand-ins' log
        long logged = stubsLog.length();

        FileLogger logger = new FileLogger(logDir, "monitor");
        logger.startLogcat();
        Log.e("FileLoggerTest", mark + " first");
        Log.e("FileLoggerTest", mark + " second");

        // A line goes to the full file first; the ones after it to the next.
        waitFor(new File(dayDir, "monitor_1.txt"), mark + " second");
        logger.stopLogcat();
        byte[] all = Files.readAllBytes(stubsLog.toPath());
        // Only the bytes written after that length, decoded as UTF-8, belong to this logger's
        // commands.
        String asked = new String(all, (int) logged, all.length - (int) logged, StandardCharsets.UTF_8);
        // Level 3 from the config makes the logger ask logcat for *:E and pipe the result through
        // grep.
        assertTrue(asked, asked.contains("logcat *:E | grep"));
    }

    @Test
    public void aLevelOutsideZeroToThreeLogsAsDebug() throws Exception {
        new File(logDir).mkdirs();
        // Level 5 is outside 0 to 3, so the logger falls back to debug and a Log.d line still
        // reaches the file.
        Files.write(new File(logDir, "logConfig.properties").toPath(), "level=5\n".getBytes());
        FileLogger logger = new FileLogger(logDir, "monitor");
        logger.startLogcat();
        Log.d("FileLoggerTest", mark + " debug");
        waitFor(new File(dayDir, "monitor_0.txt"), mark + " debug");
        logger.stopLogcat();
    }

    @Test
    public void cleanOldLogsKeepsTheLastThreeDays() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -3);
        // Three days back is still inside the kept range, while the far older folder is removed
        // along with the file in it.
        File kept = new File(logDir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
        File old = new File(logDir, "2000-01-01");
        new File(old, "monitor_0.txt").getParentFile().mkdirs();
        new File(old, "monitor_0.txt").createNewFile();
        kept.mkdirs();

        // Only the constructor runs, so the cleanup and the config file both come from it.
        new FileLogger(logDir, "monitor");

        assertFalse(old.exists());
        assertTrue(kept.exists());
        assertTrue(new File(logDir, "logConfig.properties").exists());
    }

    /**
     * Rereads the file every 50 ms, up to 400 times, until it contains message; a missing file
     * reads as empty. Fails with message if the text never appears, and otherwise returns the
     * whole file.
     */
    private static String waitFor(File file, String message) throws Exception {
        String text = "";
        for (int i = 0; i < 400 && !text.contains(message); i++) {
            Thread.sleep(50);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(message, text.contains(message));
        return text;
    }
}
