/*
 * Drives a PlayCore program the way the player app does and keeps the helpers that other tests
 * reuse. Data flows through a Run: start builds the Program from type, name, length and argument
 * XML. It hosts the player in an ActivityGroup, wires PlayCore's listeners into Run.events, and
 * waits for "prepared" before adding the view, starting and creating surfaces. finish waits for
 * "end" and writes the PNG. loop is the only clock: it advances the main looper while the engine's
 * threads run in real time. The board, the registry entry and the media lengths must be set before
 * start, since init picks the player and the media player looks its data up; restoreTable puts the
 * shared player table back afterwards.
 */
package com.meltevan.playcore.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.util.Xml;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.webkit.WebView;
import android.widget.VideoView;

import com.meltevan.playcore.PlayCore;
import com.meltevan.playcore.PlayerTypeSupporter;
import com.meltevan.playcore.Program;
import com.meltevan.playcore.iplayer.ArgumentsXML;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays one program the way the player app does, under Robolectric, and writes the screen to
 * target/play/&lt;name&gt;.png:
 * mvn -q test -Dtest=PlayExample -Dplay.type=pic [-Dplay.path=FILE] [-Dplay.len=3000]
 * [-Dplay.args='&lt;arguments disp="0"/&gt;'] [-Dplay.media=MS] [-Dplay.device=rk3288 -Dplay.model=nv60]
 * [-Dplay.registry=EXT=CLASS]
 * Without play.path the run makes a sample file for pic, video and audio. play.media is the length
 * the media reports (default play.len); play.device/model choose the board's player table;
 * play.registry adds one registry entry as assets/core.xml would; the streams named by address="..."
 * in play.args are live. The host activity is an ActivityGroup (ApplicationPlayer embeds into it).
 * Other tests call {@link #play},
 * or {@link #start} and {@link #finish} to look at the player while it plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi",
        shadows = {PlayExample.DeviceVideoView.class, DeviceSurfaceView.class, BoardInputs.class, BoardInputs.Audio.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayExample {
    // The window size matches the qualifiers w640dp-h360dp at mdpi, where 1 dp is 1 px, so the
    // default window fills the screen.
    public static final int W = 640, H = 360;

    /** The device's VideoView: the framework's own code, playing through the MediaPlayer. */
    @Implements(VideoView.class)
    public static class DeviceVideoView extends DeviceSurfaceView {
    }

    /** One program as played: the engine, the events it reported, and the screen. */
    public static class Run {
        /**
         * Set by start and used by the tests afterwards, for example to call stop, release or
         * getPlayer.
         */
        public PlayCore core;
        public Program program;
        public Activity activity;
        /**
         * A white FrameLayout set as the activity's content; the player's view is added to it and
         * it is what the snapshot draws.
         */
        public FrameLayout screen;
        public String name;
        /**
         * A copy-on-write list, so the engine's threads can add events while loop and the tests
         * read it.
         */
        public final List<String> events = new CopyOnWriteArrayList<String>();
        /**
         * Null until finish writes the snapshot.
         */
        public File png;

        /**
         * Events are kept in the order they were reported and echoed with a "[play]" prefix.
         */
        void event(String e) {
            events.add(e);
            System.out.println("[play] " + e);
        }
    }

    @Test
    public void play() throws Exception {
        // Defaults: a picture program of 3000 ms.
        String type = System.getProperty("play.type", "pic");
        long len = Long.getLong("play.len", 3000);
        // The device's MediaPlayer: a call in a wrong state puts it in its error state.
        ShadowMediaPlayer.setCreateListener(
                (mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The board comes first, so the player table and camera match it before PlayCore.init
        // chooses a player.
        if (System.getProperty("play.device") != null) {
            board(System.getProperty("play.device"), System.getProperty("play.model", ""));
        }
        if (System.getProperty("play.registry") != null) {
            // "EXT=CLASS" splits into extension and class name. A value without '=' throws
            // ArrayIndexOutOfBoundsException, and parts after a second '=' are dropped.
            String[] entry = System.getProperty("play.registry").split("=");
            register(entry[0], entry[1]);
        }
        String path = System.getProperty("play.path");
        // Without play.path a sample is made; sample gives only a path for video and audio, and
        // media below creates that file.
        if (path == null) {
            path = sample(type);
        }
        if (type.equals("video") || type.equals("audio")) {
            // For example, -Dplay.len=5000 without play.media makes the media report 5000 ms.
            media(path, Integer.getInteger("play.media", (int) len));
        } else if (type.equals("DTMB2")) {
            // DTMB2Player plays the device's 2.mp4 on external storage.
            media(android.os.Environment.getExternalStorageDirectory() + "/2.mp4", (int) len);
        }
        String args = System.getProperty("play.args", "<arguments/>");
        // The same argument XML that the program gets also marks its addresses as live streams.
        streams(args);
        Run run = play(type, path, len, args);
        System.out.println("[play] screen: " + run.png);
        // The run passes as long as the player reported prepared; the PNG is left for inspection.
        assertTrue(run.events.contains("prepared"));
    }

    /**
     * Plays one program in a W x H window: {@link #start}, then {@link #finish}.
     */
    public static Run play(String type, String name, long len, String argsXml) throws Exception {
        // Always uses the full W x H window.
        return finish(start(type, name, len, argsXml, W, H));
    }

    /**
     * Does the player app's part up to playing: Program.setName/setType, PlayCore.init,
     * setLocation(w, h), setArguments (argsXml, may be null), setFinishTime(len), prepare, the
     * player's view on the screen, start, then its surfaces (the display makes them after the next
     * layout, as on the device).
     */
    public static Run start(String type, String name, long len, String argsXml, int w, int h) throws Exception {
        final Run run = new Run();
        run.program = new Program();
        run.program.setName(name);
        // Name and path are the same string.
        run.program.setPath(name);
        run.program.setLen(len);
        run.program.setType(type);
        // With null XML the program has no appended arguments. Otherwise the parser is moved to
        // the root tag before ArgumentsXML.parse reads it, e.g. '<arguments disp="0"/>'.
        if (argsXml != null) {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(new StringReader(argsXml));
            xpp.nextTag();
            run.program.setAppendedArguments(ArgumentsXML.parse(xpp));
        }
        // setup() takes the activity through create, start and resume, as the app's host is when a
        // program starts.
        run.activity = Robolectric.buildActivity(ActivityGroup.class).setup().get();
        // The action bar is hidden so that it takes no room above the screen.
        run.activity.getActionBar().hide();
        run.screen = new FrameLayout(run.activity);
        run.screen.setBackgroundColor(Color.WHITE);
        run.activity.setContentView(run.screen);
        // The PNG name: the type and the file name cut at its first dot. Type "pic" with
        // ".../sample.png" gives "pic-sample", and "a.b.mp4" gives only "a".
        run.name = type + "-" + new File(name).getName().replaceAll("\\..*", "");

        PlayCore core = run.core = new PlayCore();
        core.init(run.activity, run.program.getName());
        // The first event names the chosen player class, or "player null" when init found none.
        run.event("player " + (core.getPlayer() == null ? null : core.getPlayer().getClass().getName()));
        core.setOnPlayerPrepareListener(p -> run.event("prepared"));
        core.setOnPlayerPositionListener((p, pos, length) -> run.event("position " + pos + "/" + length));
        core.setOnPlayerEndListener(p -> run.event("end"));
        core.setLocation("example", "main", w, h, 0, 0);
        core.setArguments(run.program.getAppendedArguments());
        core.setFinishTime(run.program.getLen());
        // prepare is followed by up to 20 s of looping for "prepared". A timeout is not an error
        // here: start goes on, and play() asserts the event later.
        core.prepare();
        loop(run, 20000, "prepared");
        View view = core.getView();
        // A player without a view adds nothing to the screen.
        if (view != null) {
            run.screen.addView(view, new FrameLayout.LayoutParams(w, h));
        }
        core.start();
        // A short loop lets start's posted work and the layout pass run, so the views have their
        // sizes before createSurfaces.
        loop(run, 100, null);
        createSurfaces(run.screen, w, h);
        return run;
    }

    /**
     * Lets the loopers run until the end event (or the length + 2 s), halfway telling what each
     * WebView loaded (Robolectric draws no page), and writes the PNG.
     */
    public static Run finish(Run run) throws Exception {
        // The first half-wait lets tests see WebViews mid-program. With length -1, -1 / 2 is 0, so
        // this only idles the looper once, and the wait below is 1999 ms.
        loop(run, run.program.getLen() / 2, "end");
        for (WebView web : views(run.screen, WebView.class)) {
            // Robolectric renders no page, so the URL and reload count are all a WebView can show
            // of what it did.
            run.event("web page " + shadowOf(web).getLastLoadedUrl() + ", reloaded " + shadowOf(web).getReloadInvocations() + "x");
        }
        // If "end" already arrived, this returns after one idle.
        loop(run, run.program.getLen() + 2000, "end");
        run.png = snapshot(run.screen, run.name);
        return run;
    }

    /** The views of class c in the tree under v. */
    public static <T extends View> List<T> views(View v, Class<T> c) {
        // Depth-first and in child order. A matching view's children are not searched, and
        // subclasses match: searching SurfaceView finds VideoViews too.
        List<T> found = new ArrayList<T>();
        if (c.isInstance(v)) {
            found.add(c.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) v).getChildAt(i), c));
            }
        }
        return found;
    }

    /** Runs the main looper (and lets the engine's threads run) for up to ms, or until event. */
    public static void loop(Run run, long ms, String event) throws InterruptedException {
        // The deadline is wall-clock time. Each pass advances the main looper's clock by 20 ms and
        // sleeps 20 ms, so the engine's threads get real time as well.
        long end = System.currentTimeMillis() + ms;
        // A null event always waits the full ms, and an event already present skips the loop.
        while (System.currentTimeMillis() < end && (event == null || !run.events.contains(event))) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The final idle runs whatever is already due, even when the loop ended at once or ms was
        // 0.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does the display's part: each SurfaceView and TextureView gets its surface. */
    static void createSurfaces(View screen, int w, int h) {
        // Views whose shadow is DeviceSurfaceView, which covers VideoView through DeviceVideoView,
        // get a real surface, surfaceCreated and surfaceChanged. Any others get only
        // surfaceCreated on Robolectric's fake holder.
        for (SurfaceView v : views(screen, SurfaceView.class)) {
            if (Shadow.extract(v) instanceof DeviceSurfaceView) {
                ((DeviceSurfaceView) Shadow.extract(v)).create();
                continue;
            }
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                c.surfaceCreated(holder);
            }
        }
        for (TextureView v : views(screen, TextureView.class)) {
            // The player is expected to have set a listener on each TextureView by now; it is told
            // the texture exists at w x h.
            SurfaceTexture texture = new SurfaceTexture(0);
            v.setSurfaceTexture(texture);
            v.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, w, h);
        }
    }

    /** Draws the screen into target/play/NAME.png. */
    public static File snapshot(View screen, String name) throws Exception {
        // The screen must be laid out, since a zero size cannot make a bitmap.
        Bitmap bm = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the tree runs each DeviceSurfaceView's dispatchDraw, so the surfaces' last
        // frames appear in the PNG.
        screen.draw(new Canvas(bm));
        // The path is relative to the working directory; the parent directories are created if
        // absent.
        File png = new File("target/play/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** The media file at path (made if absent) reports ms as its length, as the device would read it. */
    public static void media(String path, int ms) throws Exception {
        // An empty file is created only if the path is missing, so players that check the file
        // find it, and an existing file is left alone.
        File f = new File(path);
        if (!f.exists()) {
            f.getParentFile().mkdirs();
            new FileOutputStream(f).close();
        }
        // The length is tied to the path's data source with no preparation delay, so prepare on
        // that path reports ms as the duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** The streams named by address="..." in argsXml are live (an hour long), as the device would find them. */
    public static void streams(String argsXml) {
        // Each quoted address value is a separate stream. '<a address="x"/><b address="y"/>'
        // registers x and y, each 3 600 000 ms, an hour long.
        Matcher m = Pattern.compile("address=\"([^\"]+)\"").matcher(argsXml);
        while (m.find()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.group(1)), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        }
    }

    /** A sample input made by the run: a picture, an empty media file, or just a name. */
    public static String sample(String type) throws Exception {
        // Absolute, so the player gets the same path whatever directory it resolves against.
        String dir = new File("target/play").getAbsolutePath();
        if (type.equals("pic")) {
            // A 240x240 picture with a filled background and a centred circle of radius 80,
            // written to target/play/sample.png.
            Bitmap bm = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            c.drawColor(Color.rgb(30, 136, 229));
            Paint p = new Paint();
            p.setColor(Color.YELLOW);
            c.drawCircle(120, 120, 80, p);
            File f = new File(dir, "sample.png");
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return f.getPath();
        }
        // Only the path is given here; play() creates the file through media().
        if (type.equals("video")) {
            return dir + "/sample.mp4";
        }
        if (type.equals("audio")) {
            return dir + "/sample.mp3";
        }
        // Other types need no file; the program is named "sample".
        return "sample";
    }

    // The player table as it was before any change. It is taken once, on the first restoreTable,
    // and reused by every later call.
    private static Map<String, String> table;

    /** Sets Build.DEVICE/MODEL and chooses the player table again, as a start on that board would. */
    public static void board(String device, String model) {
        // Restoring first means an earlier board or registry entry does not carry over into this
        // one.
        restoreTable();
        ShadowBuild.setDevice(device);
        ShadowBuild.setModel(model);
        // The private static method is called by reflection so the table is rebuilt from the Build
        // values just set.
        ReflectionHelpers.callStaticMethod(PlayerTypeSupporter.class, "getPlayerType");
        // The camera and services are set after the table, for the same device.
        BoardInputs.setUp(device);
    }

    /** A registry entry, as a line of assets/core.xml gives it. */
    public static void register(String ext, String className) {
        restoreTable();
        // put replaces any existing class for this extension.
        PlayerTypeSupporter.PLAYERTYPE.put(ext, className);
    }

    /** Puts the player table back as it was before board or register. */
    public static void restoreTable() {
        // The snapshot is taken on the first call, so that call must come before any change; board
        // and register both call it first.
        if (table == null) {
            table = new HashMap<String, String>(PlayerTypeSupporter.PLAYERTYPE);
        }
        PlayerTypeSupporter.PLAYERTYPE.clear();
        PlayerTypeSupporter.PLAYERTYPE.putAll(table);
    }
}
