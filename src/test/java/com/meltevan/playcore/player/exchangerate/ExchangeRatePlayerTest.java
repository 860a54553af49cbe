package com.meltevan.playcore.player.exchangerate;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.meltevan.playcore.R;
import com.meltevan.playcore.example.PlayExample;
import com.meltevan.playcore.player.exchangerate.infos.RateInfo;
import com.meltevan.playcore.player.exchangerate.utils.XMLUitls;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Type ExRate through PlayExample, fed by the loopback RateServer. Writes target/play/ExRate-rates.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeRatePlayerTest {

    static List<String[]> rates(int n) {
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            rows.add(new String[]{"币种" + i, "6" + i + ".10", "6" + i + ".20", "6" + i + ".30", "6" + i + ".40", "6" + i + ".50", "09:" + (10 + i)});
        }
        return rows;
    }

    static PlayExample.Run play(RateServer server, String idleTime) throws Exception {
        return PlayExample.play("ExRate", "rates", -1, "<arguments RTDAHttpIP='127.0.0.1' RTDAHttpPort='"
                + server.port() + "' g='7' rt='60' idleTime='" + idleTime + "' disp='1' color='#0D47A1' fsize='12'/>");
    }

    static List<String> column(PlayExample.Run run, int id) {
        RecyclerView list = run.activity.findViewById(R.id.recycleview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void showsTheServersRatesUnderTheHeaderAndCachesThem() throws Exception {
        try (RateServer server = new RateServer(rates(3))) {
            PlayExample.Run run = play(server, "10");
            assertTrue(server.requests.get(0).startsWith("<xml><p v='1155'/><er g='7' dt='"));
            assertEquals(List.of("货币名称", "币种0", "币种1", "币种2"), column(run, R.id.Name));
            assertEquals(List.of("现钞买入价", "60.20", "61.20", "62.20"), column(run, R.id.BuyingPrice));
            assertEquals(List.of("折算价", "60.50", "61.50", "62.50"), column(run, R.id.DiscountPrice));
            File cache = new File(Environment.getExternalStorageDirectory(), "er/1.xml");
            assertEquals(3, XMLUitls.pareInputStream(new java.io.FileInputStream(cache), "utf-8").size());
            run.core.stop();
            run.core.release();
        }
    }

    @Test
    public void turnsThePageEveryIdleTimeAndWrapsToTheFirst() throws Exception {
        try (RateServer server = new RateServer(rates(40))) {
            PlayExample.Run run = play(server, "1");
            List<String> first = column(run, R.id.Name);
            int count = first.size() - 1;
            assertTrue(count > 1 && count < 40);
            List<String> seen = new ArrayList<>(first.subList(1, first.size()));
            while (seen.size() < 40) {
                PlayExample.loop(run, 1100, null);
                List<String> page = column(run, R.id.Name);
                assertEquals("货币名称", page.get(0));
                seen.addAll(page.subList(1, page.size()));
            }
            for (int i = 0; i < 40; i++) {
                assertEquals("币种" + i, seen.get(i));
            }
            PlayExample.loop(run, 1100, null);
            assertEquals(first, column(run, R.id.Name));
            run.core.stop();
            run.core.release();
        }
    }

    @Test
    public void parsesEachErOfTheReply() throws Exception {
        String reply = RateServer.reply(rates(2)).replace("<ER>", "<ER>\n  ");
        List<RateInfo> infos = XMLUitls.pareInputStream(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)), "utf-8");
        assertEquals(2, infos.size());
        RateInfo second = infos.get(1);
        assertEquals("币种1", second.getName());
        assertEquals("61.10", second.getBuyingRate());
        assertEquals("61.20", second.getBuyingPrice());
        assertEquals("61.30", second.getSellingRate());
        assertEquals("61.40", second.getSellingPrice());
        assertEquals("61.50", second.getDiscountPrice());
        assertEquals("09:11", second.getPublishTime());
    }
}
