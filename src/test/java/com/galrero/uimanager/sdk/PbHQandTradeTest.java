/*
 * Checks that a quote subscribed through the PbHQandTrade entry reaches the host's listener,
 * running under Robolectric after a full visitor start of the app. startApp has to finish first
 * because the entry's detail and price queries read the start-up data it waits for. Both startApp
 * and the test poll through waitFor, which keeps running the main looper while it waits.
 */
package com.galrero.uimanager.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrero.pbmobile.hq.PbQuoteTestSupport;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.sdk.minihq.PbHQandTrade;
import com.galrero.uimanager.sdk.minihq.PbMiniHqInterface;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Job 22: the mini quotes-and-trade entry (page 820110) that a host app holds. */
@RunWith(RobolectricTestRunner.class)
public class PbHQandTradeTest {

    /** The app's start as a visitor, on to the main screen, until the start-up data are in. */
    private static void startApp() throws InterruptedException {
        PbQuoteTestSupport.startApp();
        // waitFor runs the main looper between checks, so the start-up queries can deliver results
        // that are posted to the main thread.
        assertTrue("the start-up data", waitFor(() -> PbHQStartQueryManager.getInstance().isAllStartQueryReady()));
        // the main screen's delayed work (its home page loads after 75 ms) runs before the page under test takes over
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /**
     * Polls for up to 10 s of wall time, then returns one last check so a condition that turns
     * true in the final round still passes. Each round first runs the main-looper tasks that fall
     * due within 50 ms of Robolectric's clock, then sleeps 25 ms so other threads can post. If
     * done never turns true it returns false, and the caller's assertTrue fails with its message.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(25);
        }
        return done.getAsBoolean();
    }

    @Test
    public void subscribedQuoteArrivesAtTheHost() throws Exception {
        startApp();
        // A CopyOnWriteArrayList lets the test thread stream over the pushes while the listener
        // adds to them from whatever thread calls it.
        List<String> pushed = new CopyOnWriteArrayList<>();
        PbHQandTrade entry = new PbHQandTrade();
        entry.setOnDataReceivedListener(new PbMiniHqInterface.OnDataReceived() {
            @Override
            public void onHQDataPush(String hqData) {
                pushed.add(hqData);
            }

            @Override
            public void onHistoryDataPush(String historyData) {
            }
        });
        // The host lifecycle calls bracket the test: onResume comes before the subscription and
        // onPause comes at the end.
        entry.onResume();
        entry.hqSubscribe(0, "{\"1\":[{\"2\":\"2000\",\"3\":\"cu2608\"}]}");

        // Other pushes may come in, so the quote is picked out by its code text, and the first
        // matching one is parsed.
        assertTrue("no quote arrived", waitFor(() -> pushed.stream().anyMatch(p -> p.contains("cu2608"))));
        JSONObject quote = (JSONObject) JSONValue.parse(pushed.stream().filter(p -> p.contains("cu2608")).findFirst().get());
        assertEquals(500001, quote.getAsNumber("functionId").intValue());

        // The detail is asked for with the same market and code pair that was subscribed.
        JSONObject detail = (JSONObject) JSONValue.parse(entry.getHQDetail("2000", "cu2608"));
        assertEquals("沪铜2608", detail.getAsString("name"));
        assertEquals(5, detail.getAsNumber("multiplier").intValue());
        // This checks a different market and code pair, whose quote was not subscribed.
        assertEquals(2, entry.getHQPriceDecimal("1000", "600519"));
        entry.onPause();
    }
}
