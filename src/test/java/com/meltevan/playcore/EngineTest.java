/*
 * Tests the engine rules the players depend on. These are the Player state machine, PlayerTimer's
 * ticks, the type mapping in Program and PlayerPool, ArgumentsXML parsing, PlayCore handing
 * settings to its player, and the pause and resume of FlexibleDelayer and FlexibleTimer. The
 * config gives a 640x360 mdpi screen with native graphics, and PlayExample.start builds a running
 * picture core for the state checks. The timer tests run real threads, so they sleep and poll
 * instead of advancing a looper.
 */
package com.meltevan.playcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Xml;

import com.meltevan.playcore.example.PlayExample;
import com.meltevan.playcore.iplayer.Arguments;
import com.meltevan.playcore.iplayer.ArgumentsXML;
import com.meltevan.playcore.player.LocalPicturePlayer;
import com.meltevan.playcore.playtimer.PlayerTimer;
import com.meltevan.timer.FlexibleDelayer;
import com.meltevan.timer.FlexibleTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The engine's rules that the players rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi",
        shadows = PlayExample.DeviceVideoView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {

    @Test
    public void stateMachineIgnoresCallsOutOfTurn() throws Exception {
        // Starts a picture player from the sample at 640x360; once started, its state is 3.
        PlayExample.Run run = PlayExample.start("pic", PlayExample.sample("pic"), -1, null, 640, 360);
        Player player = run.core.getPlayer();
        assertEquals(3, player.getState());
        // prepare and release in state 3 are out of turn and change nothing. pause then stop moves
        // the player to 5, where another pause is ignored, and release and start from 5 leave it
        // at 0.
        player.prepare();
        player.release();
        assertEquals(3, player.getState());
        player.pause();
        player.stop();
        assertEquals(5, player.getState());
        player.pause();
        assertEquals(5, player.getState());
        player.release();
        player.start();
        assertEquals(0, player.getState());
    }

    @Test
    public void timerReportsEachSecondPausesAndEndsAfterTheLength() throws Exception {
        final List<String> ticks = new CopyOnWriteArrayList<String>();
        PlayerTimer timer = new PlayerTimer();
        // With a 2000 ms length, the timer reports at 1000 and 2000 and then ends.
        timer.setLength(2000);
        timer.setOnPositionListener((position, length) -> ticks.add("" + position));
        timer.setOnEndListener(() -> ticks.add("end"));
        timer.start();
        await(ticks, 1);
        // Paused after the first tick; the 1.5 s sleep would cover the second tick if the timer
        // were still running.
        timer.pause(0);
        Thread.sleep(1500); // paused: no tick
        assertEquals(List.of("1000"), ticks);
        // Resuming brings the remaining tick and the end, with nothing repeated.
        timer.start();
        await(ticks, 3);
        assertEquals(List.of("1000", "2000", "end"), ticks);
        timer.release();
    }

    /** Waits up to 20 s for the timer's thread to report that many times. */
    private static void await(List<String> ticks, int count) throws InterruptedException {
        // Returns without failing when the count is not reached; the assertions after each call
        // catch that case.
        for (int i = 0; i < 1000 && ticks.size() < count; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void typeGivesTheSuffixThatPicksThePlayer() {
        // A name without an extension gains one from its type: ie gives webpage, clock gives
        // clock. A media name keeps its own extension and the type follows it, so JPG is accepted
        // but jpeg and upper-case MP4 are unknown.
        assertEquals(PlayerTypeSupporter.Type.IE, type("news", "ie", "news.webpage"));
        assertEquals(PlayerTypeSupporter.Type.CLOCK, type("clock", "clock", "clock.clock"));
        assertEquals(PlayerTypeSupporter.Type.PIC, type("a.JPG", "pic", "a.JPG"));
        assertEquals(PlayerTypeSupporter.Type.UNKOWN, type("a.jpeg", "pic", "a.jpeg"));
        assertEquals(PlayerTypeSupporter.Type.VIDEO, type("a.mp4", "video", "a.mp4"));
        assertEquals(PlayerTypeSupporter.Type.UNKOWN, type("a.MP4", "video", "a.MP4"));
        assertEquals(PlayerTypeSupporter.Type.AUDIO, type("a.mp3", "audio", "a.mp3"));
        Program hls = new Program();
        hls.setName("live");
        hls.setType("hls");
        // An hls program with a segment added takes hls as its suffix.
        hls.addHlsVideo("a.ts");
        assertEquals("live.hls", hls.getName());

        // PlayerPool picks a picture player for upper-case PNG and returns null for bmp.
        assertTrue(PlayerPool.getPlayer("/x/A.PNG") instanceof LocalPicturePlayer);
        assertNull(PlayerPool.getPlayer("/x/a.bmp"));
    }

    private static PlayerTypeSupporter.Type type(String name, String type, String named) {
        Program p = new Program();
        p.setName(name);
        p.setType(type);
        assertEquals(named, p.getName());
        return p.getType();
    }

    @Test
    public void argumentsXmlReadsEveryChildAndLeavesTheEndTag() throws Exception {
        XmlPullParser xpp = Xml.newPullParser();
        // Two nextTag calls put the parser on the arguments start tag, where parse expects to
        // begin.
        xpp.setInput(new StringReader("<item><arguments scaleType=\"2\">\n"
                + "  <channel channelNo=\"1\" name=\"one\"/>\n"
                + "  <channel channelNo=\"2\" name=\"two\"><address>rtsp://127.0.0.1/2</address></channel>\n"
                + "</arguments><next/></item>"));
        xpp.nextTag();
        xpp.nextTag();
        Arguments args = ArgumentsXML.parse(xpp);
        // parse has to stop on the arguments end tag, so the caller's next nextTag reaches the
        // following sibling.
        assertEquals(XmlPullParser.END_TAG, xpp.getEventType());
        assertEquals("arguments", xpp.getName());
        xpp.nextTag();
        assertEquals("next", xpp.getName());

        // getAttribute() gives the whole attribute map and getAttribute(name) a single value. Each
        // channel becomes a child, and the nested address element becomes a child of the second
        // channel.
        assertEquals("2", args.getAttribute().get("scaleType"));
        List<Arguments> children = args.getChildNodeList();
        assertEquals(2, children.size());
        assertEquals("one", children.get(0).getAttribute("name"));
        assertEquals("2", children.get(1).getAttribute().get("channelNo"));
        assertEquals(1, children.get(1).getChildNodeList().size());
        assertTrue(children.get(0).getChildNodeList().isEmpty());
    }

    @Test
    public void coreAnswersWithItsPlayersValuesAndTypesWithoutAPlayerAreUnknown() {
        PlayCore core = new PlayCore();
        // enterDemand and exitDemand before init, and exitDemand after release, must not throw.
        core.enterDemand();
        core.exitDemand();
        core.init(RuntimeEnvironment.getApplication(), "/x/a.mp4");
        core.setSpeed(2);
        core.setDisplayMode(1);
        core.setVolume(40);
        core.setPosition(3000);
        // Each getter returns the value its setter passed to the player made for /x/a.mp4.
        assertEquals(2, core.getSpeed());
        assertEquals(1, core.getDisplayMode());
        assertEquals(40, core.getVolume());
        assertEquals(3000, core.getPosition());
        core.release();
        core.exitDemand();
        // The gallery and trs types have no player type, so both map to UNKOWN and the names gain
        // no suffix.
        assertEquals(PlayerTypeSupporter.Type.UNKOWN, type("g", "gallery", "g"));
        assertEquals(PlayerTypeSupporter.Type.UNKOWN, type("n", "trs", "n"));
    }

    @Test
    public void flexibleTimersResumeWithTheTimeLeft() throws Exception {
        final List<String> runs = new CopyOnWriteArrayList<String>();
        // Fires once after 2000 ms of running time; pause keeps the time still left in nextDelay.
        FlexibleDelayer once = new FlexibleDelayer(2000) {
            public void run() {
                runs.add("once");
            }
        };
        once.start();
        Thread.sleep(500);
        once.pause();
        once.start();
        Thread.sleep(500);
        once.pause();
        // Two 500 ms runs use about 1000 ms and leave about 1000; the bound of 1250 allows for
        // thread lag.
        assertTrue(left(once) < 1250); // 1000 left
        once.start();
        await(runs, 1);
        // A pause and start after the run must not fire it again, and cancel ends it.
        once.pause(); // after the run: nothing to resume
        once.start();
        once.cancel();

        // First run after 2000 ms, then every 500 ms. Two 400 ms runs use 800 ms and leave about
        // 1200 of the first delay, so no tick has fired.
        FlexibleTimer ticks = new FlexibleTimer(2000, 500) {
            public void run() {
                runs.add("tick");
            }
        };
        ticks.start();
        Thread.sleep(400);
        ticks.pause();
        Thread.sleep(600);
        ticks.start();
        Thread.sleep(400);
        ticks.pause();
        assertTrue(left(ticks) > 900); // 1200 left of the first delay
        ticks.cancel();
        // Exactly one once and no tick.
        assertEquals(List.of("once"), runs);
    }

    private static long left(Object timer) {
        // Reads the private nextDelay field, which holds the delay a resumed timer waits.
        return ReflectionHelpers.<Long>getField(timer, "nextDelay");
    }
}
