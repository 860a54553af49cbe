package com.j.filelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.util.DateUtils;
import com.meltevan.preference.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** FileLogger copies logcat (the stand-in in stubs/bin) into the day's folder under the log dir. */
@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

    private final String logDir = StoragePaths.getLogDir() + "/text";
    private final File dayDir = new File(logDir, DateUtils.today());

    @Test
    public void logcatLinesGoToTheDayFile() throws Exception {
        FileLogger logger = new FileLogger(logDir, "monitor");
        logger.startLogcat();

        List<String> lines = waitForLines(new File(dayDir, "monitor_0.txt"), 3);
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d [\\d:.]+  .*stub: logcat line 0"));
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
            full.setLength(10 * 1024 * 1024);
        }
        File stubsLog = new File(System.getenv("STUBS_LOG")); // the shell stand-ins' log
        long logged = stubsLog.length();

        new FileLogger(logDir, "monitor").startLogcat();

        assertEquals(2, waitForLines(new File(dayDir, "monitor_1.txt"), 2).size());
        byte[] all = Files.readAllBytes(stubsLog.toPath());
        String asked = new String(all, (int) logged, all.length - (int) logged, StandardCharsets.UTF_8);
        assertTrue(asked, asked.contains("logcat *:E | grep"));
    }

    @Test
    public void cleanOldLogsKeepsTheLastThreeDays() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -3);
        File kept = new File(logDir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
        File old = new File(logDir, "2000-01-01");
        new File(old, "monitor_0.txt").getParentFile().mkdirs();
        new File(old, "monitor_0.txt").createNewFile();
        kept.mkdirs();

        new FileLogger(logDir, "monitor");

        assertFalse(old.exists());
        assertTrue(kept.exists());
        assertTrue(new File(logDir, "logConfig.properties").exists());
    }

    private static List<String> waitForLines(File file, int count) throws Exception {
        List<String> lines = null;
        for (int i = 0; i < 400; i++) {
            lines = file.exists() ? Files.readAllLines(file.toPath()) : null;
            if (lines != null && lines.size() >= count) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals(count, lines.size());
        return lines;
    }
}
