/*
 * Robolectric tests of the exchange-rate player against a loopback RateServer. Each test starts a
 * server with generated rows and points the player, RateServices, RateManager or the Test fetcher
 * at its port. It then waits in bounded polling loops for requests, events or rows to appear.
 * Screen tests read the RecyclerView's attached rows column by column, with row 0 always the
 * header. Timing tests move the main looper's clock with idleFor and count the server's requests,
 * to show that refetches come when due and stop after release. Every test that starts the player
 * stops and releases it before the server closes.
 */
package com.meltevan.playcore.player.exchangerate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.meltevan.playcore.R;
import com.meltevan.playcore.example.PlayExample;
import com.meltevan.playcore.player.exchangerate.infos.RateInfo;
import com.meltevan.playcore.player.exchangerate.infos.RateSettingInfo;
import com.meltevan.playcore.player.exchangerate.services.RateManager;
import com.meltevan.playcore.player.exchangerate.services.RateServices;
import com.meltevan.playcore.player.exchangerate.utils.XMLUitls;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Type ExRate through PlayExample, fed by the loopback RateServer. Writes target/play/ExRate-rates.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w640dp-h360dp-mdpi",
        shadows = PlayExample.DeviceVideoView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeRatePlayerTest {

    /**
     * Builds n rows of seven fields in the order RateServer tags them: Name, BuyingRate,
     * BuyingPrice, SellingRate, SellingPrice, DiscountRate, PublishTime. Row i's prices are "6",
     * then i, then a decimal, so for i = 2 BuyingPrice is "62.20" and DiscountRate is "62.50".
     * Those are the values the column assertions read back. From i = 10 the prices grow a digit,
     * for example "639.10" at i = 39, but only Name is checked there.
     */
    static List<String[]> rates(int n) {
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            rows.add(new String[]{"币种" + i, "6" + i + ".10", "6" + i + ".20", "6" + i + ".30", "6" + i + ".40", "6" + i + ".50", "09:" + (10 + i)});
        }
        return rows;
    }

    /**
     * The arguments name the server's loopback port. g='7' reappears as the group in the first
     * request. rt='60' matches the 60 s the first test advances the clock by to get refetches.
     * idleTime is the page-turn interval the paging test sets to 1.
     */
    static PlayExample.Run play(String name, RateServer server, String idleTime) throws Exception {
        return PlayExample.play("ExRate", name, -1, "<arguments RTDAHttpIP='127.0.0.1' RTDAHttpPort='"
                + server.port() + "' g='7' rt='60' idleTime='" + idleTime + "' disp='1' color='#0D47A1' fsize='12'/>");
    }

    /**
     * Reads the view with the given id from each child attached to the RecyclerView, in child
     * order, so it sees only the rows laid out on screen. Child 0 is the header, which is why
     * callers wait for n + 1 entries to see n rates. An empty list means nothing has been laid out
     * yet.
     */
    static List<String> column(PlayExample.Run run, int id) {
        RecyclerView list = run.activity.findViewById(R.id.recycleview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void showsTheServersRatesUnderTheHeaderRefetchesEveryRtUntilReleased() throws Exception {
        // Three rates plus the header make the four rows the loop waits for, for up to 200 steps
        // of 100 ms.
        try (RateServer server = new RateServer(rates(3))) {
            PlayExample.Run run = play("rates", server, "10");
            for (int i = 0; i < 200 && column(run, R.id.Name).size() < 4; i++) {
                PlayExample.loop(run, 100, null); // fetched on the player's thread
            }
            // Only the prefix is compared, because the dt value follows it; it must carry protocol
            // 1155 and the group 7 from the arguments.
            assertTrue(server.requests.get(0).startsWith("<xml><p v='1155'/><er g='7' dt='"));
            assertEquals(List.of("货币名称", "币种0", "币种1", "币种2"), column(run, R.id.Name));
            assertEquals(List.of("现钞买入价", "60.20", "61.20", "62.20"), column(run, R.id.BuyingPrice));
            assertEquals(List.of("折算价", "60.50", "61.50", "62.50"), column(run, R.id.DiscountPrice));
            // A successful fetch also leaves a cache file under external storage, and parsing it
            // with XMLUitls must give back the three rows.
            File cache = new File(Environment.getExternalStorageDirectory(), "er/1.xml");
            assertEquals(3, XMLUitls.pareInputStream(new java.io.FileInputStream(cache), "utf-8").size());
            // idleFor runs everything the main looper has due within one rt period. The fetches
            // run on another thread, so the count is then polled on the real clock, up to 20 s,
            // until three requests have arrived in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            for (int i = 0; i < 400 && server.requests.size() < 3; i++) {
                Thread.sleep(50);
            }
            assertEquals(3, server.requests.size());
            run.core.stop();
            run.core.release();
            // After stop and release, two more rt periods on the looper plus half a second of real
            // time must bring no new request, so release must cancel the scheduled refetch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
            Thread.sleep(500);
            assertEquals(3, server.requests.size());
        }
    }

    @Test
    public void turnsThePageEveryIdleTimeAndWrapsToTheFirst() throws Exception {
        // Forty rates are more than one screen holds, so the list has to page, and idleTime='1'
        // turns the page every second.
        try (RateServer server = new RateServer(rates(40))) {
            PlayExample.Run run = play("pages", server, "1");
            for (int i = 0; i < 200 && column(run, R.id.Name).size() < 2; i++) {
                PlayExample.loop(run, 100, null);
            }
            List<List<String>> pages = new ArrayList<>();
            pages.add(column(run, R.id.Name));
            // count is the rates per page (rows minus header), and cycle is the pages needed for
            // all 40, rounded up. With 9 rates a page, (40 + 8) / 9 = 5 pages.
            int count = pages.get(0).size() - 1, cycle = (40 + count - 1) / count;
            assertTrue(count > 1 && count < 40);
            // Records each page that differs from the last one recorded, until 2 × cycle + 1 pages
            // are held. A whole cycle starting at the first page is then sure to be in the list,
            // wherever recording began.
            for (int i = 0; i < 1000 && pages.size() < 2 * cycle + 1; i++) { // a page each idleTime of the main looper
                PlayExample.loop(run, 100, null);
                List<String> page = column(run, R.id.Name);
                if (!page.equals(pages.get(pages.size() - 1))) {
                    pages.add(page);
                }
            }
            // Recording may begin mid-cycle, so the first page whose first rate row is the first
            // rate is found before checking.
            int first = 0;
            while (!pages.get(first).get(1).equals("币种0")) {
                first++;
            }
            List<String> seen = new ArrayList<>();
            // One cycle of pages, each under the header, must give all 40 rates in order. The page
            // that follows must equal the first, which shows the wrap.
            for (List<String> page : pages.subList(first, first + cycle)) {
                assertEquals("货币名称", page.get(0));
                seen.addAll(page.subList(1, page.size()));
            }
            for (int i = 0; i < 40; i++) {
                assertEquals("币种" + i, seen.get(i));
            }
            assertEquals(pages.get(first), pages.get(first + cycle));
            run.core.stop();
            run.core.release();
        }
    }

    /**
     * Filled by onRates while this instance is registered on the default EventBus. It is a
     * copy-on-write list because the polling loop reads it while posts may arrive from other
     * threads.
     */
    public final List<EventBean.RateListEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onRates(EventBean.RateListEvent event) {
        events.add(event);
    }

    /**
     * The settings the service, RateManager and Test fetcher take: the loopback address, the
     * server's port, group 7 and protocol 1155. Protocol 1155 is the only one RateServer answers
     * with rows.
     */
    static RateSettingInfo setting(RateServer server) {
        RateSettingInfo setting = new RateSettingInfo();
        setting.setHttp_ip("127.0.0.1");
        setting.setHttp_port("" + server.port());
        setting.setGroupId("7");
        setting.setProtolcolNo("1155");
        return setting;
    }

    @Test
    public void rateServicePostsTheServersRates() throws Exception {
        try (RateServer server = new RateServer(rates(2))) {
            // Registering before the service starts means the first posted event cannot be missed.
            // It is unregistered before the assertion, so a failure leaves no subscription behind.
            EventBus.getDefault().register(this);
            Intent intent = new Intent().putExtra("settinginfo", setting(server));
            Robolectric.buildService(RateServices.class, intent).create().startCommand(0, 1);
            // Each pass lets the main looper run its posted work, then gives the network thread 50
            // ms, for up to 20 s.
            for (int i = 0; i < 400 && events.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            EventBus.getDefault().unregister(this);
            assertEquals("币种1", events.get(0).rateInfos.get(1).getName());
        }
    }

    @Test
    public void oldFetcherGetsTheRates() throws Exception {
        try (RateServer server = new RateServer(rates(2))) {
            com.meltevan.playcore.player.exchangerate.Test fetcher = new com.meltevan.playcore.player.exchangerate.Test("", setting(server));
            // doConnect is called directly on the test thread, and infoList holds the parsed rows
            // once it returns true.
            assertTrue(fetcher.doConnect());
            assertEquals("币种0", fetcher.infoList.get(0).getName());
        }
    }

    @Test
    public void tapAndLongPressOnARowReachTheAdaptersListener() {
        // Click positions are recorded as they are and long-click positions negated, so [1, -1]
        // shows both gestures reached the listener for row 1, in that order. The long click's
        // result is the listener's return value, which is always true from List.add.
        List<Integer> taps = new ArrayList<>();
        RecycleViewAdapter adapter = new RecycleViewAdapter(List.of(new RateInfo(), new RateInfo()), 600, new RateSettingInfo());
        adapter.setOnRecyclerViewListener(new RecycleViewAdapter.OnRecyclerViewListener() {
            public void onItemClick(int position) {
                taps.add(position);
            }

            public boolean onItemLongClick(int position) {
                return taps.add(-position);
            }
        });
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication(), null);
        list.setAdapter(adapter);
        list.getChildAt(1).performClick();
        assertTrue(list.getChildAt(1).performLongClick());
        assertEquals(List.of(1, -1), taps);
    }

    @Test
    public void oldFetcherWithoutACachePollsTheServerUntilReleased() throws Exception {
        // Deleting the cache first makes the fetcher start without cached rates, which is the case
        // under test.
        new File(Environment.getExternalStorageDirectory(), "er/1.xml").delete();
        try (RateServer server = new RateServer(rates(2))) {
            com.meltevan.playcore.player.exchangerate.Test fetcher = new com.meltevan.playcore.player.exchangerate.Test("", setting(server));
            fetcher.start();
            for (int i = 0; i < 300 && server.requests.isEmpty(); i++) {
                Thread.sleep(50); // the first poll comes after 10 s
            }
            // Exactly one request must have arrived, so the fetcher has polled once and no more
            // within this wait.
            assertEquals(1, server.requests.size());
            fetcher.release();
            // Waits up to 2 s for every thread running an inner class of the fetcher to end after
            // release.
            for (int i = 0; i < 40 && fetcherAlive(); i++) {
                Thread.sleep(50);
            }
            assertFalse(fetcherAlive());
        }
    }

    /**
     * True while any thread has a stack frame in a nested or anonymous class of the Test fetcher,
     * matched by the "Test$" class-name prefix. Frames in Test's own methods alone do not count.
     */
    static boolean fetcherAlive() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> List.of(stack).stream()
                .anyMatch(f -> f.getClassName().startsWith(com.meltevan.playcore.player.exchangerate.Test.class.getName() + "$")));
    }

    @Test
    public void aReplyWithoutRatesIsAFailureAndLeavesTheCache() throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory(), "er/1.xml");
        cache.delete();
        // A null stream must parse to null.
        assertNull(XMLUitls.pareInputStream(null, "utf-8"));
        // With rates(0) the server still answers 200, but with an Exchange_Rate document holding
        // no ER rows.
        try (RateServer server = new RateServer(rates(0))) {
            List<String> calls = new CopyOnWriteArrayList<>();
            RateManager manager = new RateManager(setting(server));
            manager.setRateInfosListenner(new RateManager.RateInfosListenner() {
                public void onSuccess(List<RateInfo> rateInfos) {
                    calls.add("success");
                }

                public void onFail() {
                    calls.add("fail");
                }
            });
            manager.getRateListFromNet("2024-05-06 09:30:00");
            // Waits up to 5 s for the first callback, then 300 ms more so that a second callback
            // would show. Exactly one "fail" must be recorded, and no cache file written.
            for (int i = 0; i < 100 && calls.isEmpty(); i++) {
                Thread.sleep(50);
            }
            Thread.sleep(300);
            assertEquals(List.of("fail"), calls);
            assertFalse(cache.exists());
        }
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-ldpi")
    public void showsTheRatesOnALowDensityScreen() throws Exception {
        // One rate on the ldpi screen from this method's Config, whose qualifiers replace the
        // class's mdpi ones.
        try (RateServer server = new RateServer(rates(1))) {
            PlayExample.Run run = play("ldpi", server, "10");
            for (int i = 0; i < 200 && column(run, R.id.Name).size() < 2; i++) {
                PlayExample.loop(run, 100, null);
            }
            assertEquals(List.of("货币名称", "币种0"), column(run, R.id.Name));
            run.core.stop();
            run.core.release();
        }
    }

    @Test
    public void aRefetchAskedForAfterReleaseIsNotMade() throws Exception {
        try (RateServer server = new RateServer(rates(1))) {
            PlayExample.Run run = play("late", server, "10");
            // Waits only until the first request arrives, then stops and releases at once.
            for (int i = 0; i < 200 && server.requests.isEmpty(); i++) {
                PlayExample.loop(run, 100, null);
            }
            run.core.stop();
            run.core.release();
            // The count is taken after release, so only a request caused by the message below
            // could raise it.
            int asked = server.requests.size();
            ExchangeRatePlayer.mHandler.sendEmptyMessage(106); // as RateBiz does when a fetch under way fails
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
            Thread.sleep(500);
            assertEquals(asked, server.requests.size());
        }
    }
}
