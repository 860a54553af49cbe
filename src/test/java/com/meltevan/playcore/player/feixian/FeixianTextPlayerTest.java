/*
 * Robolectric tests of the cost player and FeixianHub, fed through a serial port backed by files.
 * Each test gets a fresh temp directory, named in the stubs.serial system property. It appends
 * frames to the ttyS1 file in that directory and reads replies from ttyS1.out. It then watches the
 * FeixianEvents on EventBus, the hub's MediaPlayer, or the hub's reader threads. The property, the
 * EventBus registration and the directory are set before each test and removed after it, so no
 * frame carries over between tests.
 */
package com.meltevan.playcore.player.feixian;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;

import com.meltevan.playcore.R;
import com.meltevan.playcore.example.PlayExample;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Type cost through PlayExample; the SerialPortUtil stand-in's /dev/ttyS1 is fed with frames
 * written to the folder stubs.serial. Writes target/play/cost-fee.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi",
        shadows = PlayExample.DeviceVideoView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeixianTextPlayerTest {
    /**
     * Temp directory whose ttyS1 file is the port's input and ttyS1.out its output; a new one is
     * made for each test.
     */
    File serial;
    public final List<FeixianEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(FeixianEvent event) {
        events.add(event);
    }

    @Before
    public void port() throws Exception {
        serial = Files.createTempDirectory("serial").toFile();
        System.setProperty("stubs.serial", serial.getPath());
        EventBus.getDefault().register(this);
    }

    @After
    public void unplug() {
        EventBus.getDefault().unregister(this);
        System.clearProperty("stubs.serial");
        // The files go first because File.delete does not remove a directory that still holds
        // files.
        for (File f : serial.listFiles()) {
            f.delete();
        }
        serial.delete();
    }

    /** A display frame: AA ? BB 51 54, colour at [9], then five lines of 16 bytes (GB2312, space-padded), FF. */
    static byte[] display(int colour, String... lines) throws Exception {
        // With five lines, the frame is 11 header bytes + 5 × 16 text bytes + 1 = 92 bytes. A line
        // over 16 GB2312 bytes is written whole, not cut, which shifts every later line. The space
        // padding is why the test trims the event texts.
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(new byte[]{(byte) 0xAA, 0x01, (byte) 0xBB, 0x51, 0x54, 0, 0, 0, 0, (byte) colour, 0});
        for (String line : lines) {
            byte[] text = line.getBytes(Charset.forName("GB2312"));
            frame.write(text);
            for (int i = text.length; i < 16; i++) {
                frame.write(' ');
            }
        }
        frame.write(0xFF);
        return frame.toByteArray();
    }

    void feed(byte[] bytes) throws Exception {
        // Append mode makes frames fed later in a run follow those already written, as the alarm
        // test's second frame does.
        try (FileOutputStream out = new FileOutputStream(new File(serial, "ttyS1"), true)) {
            out.write(bytes);
        }
    }

    @Test
    public void showsTheFiveLinesOfADisplayFrameInItsColour() throws Exception {
        feed(display(1, "桂A12345", "36.50元", "一路平安", "ETC:OK", "谢谢"));
        PlayExample.Run run = PlayExample.play("cost", "fee", -1, null);
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            PlayExample.loop(run, 100, null);
        }
        PlayExample.snapshot(run.screen, "cost-fee");
        FeixianEvent event = events.get(0);
        assertEquals(1, event.getFeixianColor());
        assertEquals(List.of("桂A12345", "36.50元", "一路平安", "ETC:OK", "谢谢"), List.of(event.getFeixianText1().trim(),
                event.getFeixianText2().trim(), event.getFeixianText3().trim(), event.getFeixianText4().trim(), event.getFeixianText5().trim()));
        // The port's output must hold exactly one byte written back after the frame.
        assertArrayEquals(new byte[]{0x1B}, Files.readAllBytes(new File(serial, "ttyS1.out").toPath()));
        Bitmap screen = Bitmap.createBitmap(PlayExample.W, PlayExample.H, Bitmap.Config.ARGB_8888);
        run.screen.draw(new Canvas(screen));
        // Counts clearly green and clearly red pixels over the whole W × H screen. More than 1000
        // green and no red show the text was drawn in the colour the frame's byte 1 selects.
        int green = 0, red = 0;
        for (int y = 0; y < PlayExample.H; y++) {
            for (int x = 0; x < PlayExample.W; x++) {
                int pixel = screen.getPixel(x, y);
                green += Color.green(pixel) > 128 && Color.red(pixel) < 64 ? 1 : 0;
                red += Color.red(pixel) > 128 && Color.green(pixel) < 64 ? 1 : 0;
            }
        }
        assertTrue(green > 1000);
        assertEquals(0, red);
        run.core.stop();
        run.core.release();
    }

    /**
     * Reads the hub singleton's private mediaPlayer by reflection. It is null when no alarm
     * sounds, which the stop check relies on.
     */
    private static MediaPlayer sound() {
        return ReflectionHelpers.getField(FeixianHub.getInstance(), "mediaPlayer");
    }

    @Test
    public void alarmFramesStartAndStopTheAlarmSound() throws Exception {
        String alarm = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.alarm;
        // Registers the alarm resource with ShadowMediaPlayer as 200 ms long with no preparation
        // delay, so the shadow can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(alarm), new ShadowMediaPlayer.MediaInfo(200, 0));
        // This frame and the later one differ at byte 5, 0x01 here and 0x02 there. The test
        // expects the first to start the looping sound and the second to stop it.
        feed(new byte[]{(byte) 0xAA, 0, 0, 0x4B, 0x5A, 0x01, 0x02, (byte) 0xFF});
        PlayExample.Run run = PlayExample.play("cost", "alarm", -1, null);
        // the hub reads the port every 300 ms on its own thread
        for (int i = 0; i < 200 && (sound() == null || !sound().isPlaying()); i++) {
            PlayExample.loop(run, 100, null);
        }
        // The reference is kept so that the same player can be checked as stopped after the hub
        // drops its field.
        MediaPlayer sound = sound();
        assertTrue(sound.isPlaying() && sound.isLooping());
        feed(new byte[]{(byte) 0xAA, 0, 0, 0x4B, 0x5A, 0x02, 0x02, 0x00});
        for (int i = 0; i < 200 && sound() != null; i++) {
            PlayExample.loop(run, 100, null);
        }
        assertNull(sound());
        assertFalse(sound.isPlaying());
        run.core.stop();
        run.core.release();
    }

    /**
     * Threads not in before whose stack, as a string, names FeixianHub anywhere.
     */
    static List<Thread> readers(Set<Thread> before) {
        List<Thread> readers = new ArrayList<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            if (!before.contains(thread) && List.of(stack).toString().contains(FeixianHub.class.getName())) {
                readers.add(thread);
            }
        });
        return readers;
    }

    @Test
    public void aSecondPortPathStartsNoSecondReaderAndStopEndsTheReader() throws Exception {
        // Snapshotting the threads first keeps hub threads left by an earlier test out of readers.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        FeixianHub hub = FeixianHub.getInstance();
        hub.initPort(RuntimeEnvironment.getApplication(), "/dev/ttyS1", 115200, 0);
        // A second initPort with another path must not start a second reader; the 100 ms sleep
        // gives any such thread time to appear.
        hub.initPort(RuntimeEnvironment.getApplication(), "/dev/ttyS2", 115200, 0);
        Thread.sleep(100);
        List<Thread> readers = readers(before);
        assertEquals(1, readers.size());
        // Stopping the first path must end the single reader within 2 s. The second path is then
        // stopped as well.
        hub.stop("/dev/ttyS1");
        readers.get(0).join(2000);
        assertFalse(readers.get(0).isAlive());
        hub.stop("/dev/ttyS2");
    }
}
