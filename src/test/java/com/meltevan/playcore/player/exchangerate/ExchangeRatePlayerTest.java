package com.meltevan.playcore.player.exchangerate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltevan.playcore.PlayCore;
import com.meltevan.playcore.Program;
import com.meltevan.playcore.R;
import com.meltevan.playcore.iplayer.ArgumentsXML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeRatePlayerTest {

    @Test
    public void playsRatesFromServer() throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            rows.add(new String[]{"币" + i, "6." + i, "6.1" + i, "7." + i, "7.1" + i, "5." + i, "09:3" + i});
        }
        try (RateServer server = new RateServer(rows)) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Program program = new Program();
            program.setName("rates");
            program.setType("ExRate");
            PlayCore core = new PlayCore();
            core.init(activity, program.getName());
            core.setLocation("t", "k", 1280, 720, 0, 0);
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(new StringReader("<arguments RTDAHttpIP='127.0.0.1' RTDAHttpPort='" + server.port()
                    + "' g='7' rt='60' idleTime='3' disp='1' color='#FFFFFF' fsize='24'/>"));
            xpp.nextTag();
            core.setArguments(ArgumentsXML.parse(xpp));
            core.prepare();
            run(500);
            core.start();
            activity.setContentView(core.getView());
            run(2000);
            RecyclerView list = activity.findViewById(R.id.recycleview);
            System.out.println("rows " + list.getChildCount() + " requests " + server.requests);
            snap(activity, "target/exrate.png");
            run(3500);
            snap(activity, "target/exrate2.png");
            core.release();
        }
    }

    static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    static void snap(Activity a, String path) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bm));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
