package com.galrero.h5browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galrero.h5browser.engine.impl.audiorecordermanager.PbAudioRecorder;
import com.galrero.h5browser.engine.interfaces.hq.HQInterface;
import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.h5browser.engine.interfaces.ws.WSInterface;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbQuoteTestSupport;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.servers.certify.PbCertifyServer;
import com.galrero.servers.info.PbInfoServer;
import com.galrero.tradeserver.PbTradeServer;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Job 16: the JS bridge of an H5 page, called as the page's script would call it (a WebView runs
 * no script here); what the page gets back is what its callback(...) receives.
 */
@RunWith(RobolectricTestRunner.class)
public class PbH5BridgeTest {

    private PbTradeServer trade;
    private WebView web;
    private HQInterface hq;

    @Before
    public void setUp() throws Exception {
        startApp();

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("url", "hq/index.html");
        PbUIManager.getInstance().execUICommand(new PbUICommand(800001, from, intent, false));
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class, next).setup().get();
        web = page.findViewById(R.id.pbwv);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().contains("hq/index.html"));
        hq = (HQInterface) shadowOf(web).getJavascriptInterface("pbEHQ");
    }

    @After
    public void tearDown() {
        if (trade != null) {
            PbJYDataManager.getInstance().logoutAllAccount(0, 0);
            // the data loop hands on the answers it already holds before the accounts are forgotten
            PbQuoteTestSupport.pause(300);
            PbJYDataManager.getInstance().clearTradeConnectData();
            shadowOf(Looper.getMainLooper()).idle();
            trade.stop();
        }
    }

    /** The app's start as a visitor, on to the main screen, until the start-up data are in. */
    private static void startApp() throws InterruptedException {
        PbQuoteTestSupport.startApp();
        assertTrue("the start-up data", waitFor(() -> PbHQStartQueryManager.getInstance().isAllStartQueryReady()));
        // the main screen's delayed work (its home page loads after 75 ms) runs before the page under test takes over
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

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

    /**
     * Runs the main looper task by task, watching each script handed to the page, until one
     * matches (10 s at most).
     */
    private boolean pageGot(Predicate<String> expected) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(20);
            }
            looper.runOneTask();
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && expected.test(js)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void quoteQueryIsAnsweredFromTheQuoteServer() throws Exception {
        hq.hqQueryQuotation("{\"2\":[{\"3\":\"1000\",\"4\":\"600000\"}]}");
        // the page is called back when the answer is in, and then reads the quotation
        assertTrue("the answer was not called back to the page",
                pageGot(js -> js.contains("\"owner\":900005") && js.contains("\"functionNO\":10")));
        JSONObject quote = (JSONObject) ((JSONArray) ((JSONObject) JSONValue.parse(
                hq.hqGetQuotation(1000, "600000", ""))).get("Data")).get(0);
        assertEquals("600000", quote.getAsString("10"));
        assertEquals("7850", quote.getAsString("23"));
        // the page's helpers read the same instrument (market, code)
        assertEquals("7.85", hq.hqGetLastBasePrice("1000", "600000"));
        assertEquals(3, hq.hqGetPriceDecimal("1000", "510050"));
    }

    @Test
    public void webRequestIsAnsweredToThePage() throws Exception {
        PbInfoServer info = new PbInfoServer();
        int port = info.start(0);
        try {
            WSInterface ws = (WSInterface) shadowOf(web).getJavascriptInterface("pbEWS");
            assertEquals(0, ws.httpOrHttpsRequest("http://127.0.0.1:" + port + "/info/detail?id=10001", "get", "", 0));
            assertTrue("the answer did not reach the page",
                    pageGot(js -> js.contains("\"functionNO\":3001") && js.contains("央行开展逆回购操作")));
        } finally {
            info.stop();
        }
    }

    /** A page's form POST (the cloud login) is sent as the page gives it: the right and a wrong password get different answers. */
    @Test
    public void formPostIsSentToTheServer() throws Exception {
        PbCertifyServer certify = new PbCertifyServer();
        String login = "http://127.0.0.1:" + certify.start(0) + "/certify/login";
        try {
            WSInterface ws = (WSInterface) shadowOf(web).getJavascriptInterface("pbEWS");
            assertEquals(0, ws.httpOrHttpsRequest(login, "post", "loginName=13800000001&pwd=111111&loginType=4", 1));
            assertTrue("the right password", pageGot(js -> js.contains("\"functionNO\":3001") && js.contains("returnFlag&quot;:0,")));
            assertEquals(0, ws.httpOrHttpsRequest(login, "post", "loginName=13800000001&pwd=123456&loginType=4", 1));
            assertTrue("a wrong password", pageGot(js -> js.contains("\"functionNO\":3001") && js.contains("returnFlag&quot;:-1,")));
        } finally {
            certify.stop();
        }
    }

    /** A page's link to the system browser that carries no address opens nothing, and the app goes on. */
    @Test
    public void browserLinkWithoutAddressOpensNothing() {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pobo:pageId=900003");
        assertNull(shadowOf((Activity) web.getContext()).getNextStartedActivity());
    }

    /** A page asks for a recording's data with the path of another file of the app: it gets none. */
    @Test
    public void recordDataIsReadOnlyFromRecordings() throws Exception {
        File other = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        Files.write(other.toPath(), "not a recording".getBytes(StandardCharsets.UTF_8));
        SYSInterface sys = (SYSInterface) shadowOf(web).getJavascriptInterface("pbESYS");
        assertNull(sys.getRecordBase64String(other.getPath()));
    }

    /** The page starts a recording while the recordings' folder is gone: the recording is refused, not started. */
    @Test
    public void recordingWithoutItsFileIsRefused() {
        SYSInterface sys = (SYSInterface) shadowOf(web).getJavascriptInterface("pbESYS");
        // a recording's path names the folder
        PbAudioRecorder.getInstance().Create(44100);
        PbAudioRecorder.getInstance().close();
        File dir = new File(PbAudioRecorder.getInstance().getLastRecordPath()).getParentFile();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        assertTrue(dir.delete());
        try {
            assertEquals(-1, sys.startRecord());
        } finally {
            sys.stopRecord();
            dir.mkdirs();
        }
    }

    /** A local page, with the bridge on it, reads no other local file and reaches no other origin. */
    @Test
    public void localPageReadsNoOtherFile() {
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    /** Data handed back to the page reaches its callback as it is, quotes and all. */
    @Test
    public void dataReturnedToThePageKeepsItsQuotes() {
        ((PbWebView) web).dataReturn("{\"name\":\"O'Neil\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:callback(\"{\\\"name\\\":\\\"O'Neil\\\"}\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPageOpenedWithoutAUrlOpensBlank() {
        Activity page = Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class, new Intent()).setup().get();
        // no page is loaded, only the page's own scripts are called
        String loaded = shadowOf((WebView) page.findViewById(R.id.pbwv)).getLastLoadedUrl();
        assertTrue(loaded, loaded == null || loaded.startsWith("javascript:"));
    }

    @Test
    public void tradeCodeIsAnsweredAfterAFuturesLogin() throws Exception {
        trade = new PbTradeServer();
        trade.start(9902);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbTradeLoginActivity.class);
        intent.putExtra("USE_LOGINTYPE", true);
        intent.putExtra("LOGINTYPE", "8");
        PbTradeLoginActivity login = Robolectric.buildActivity(PbTradeLoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.edit_zhanghu)).setText("20000001");
        EditText pwd = login.findViewById(R.id.edit_mima);
        long t = SystemClock.uptimeMillis();
        pwd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (int i = 0; i < 6; i++) {
            keyboard.getContentView().findViewById(R.id.digit_btn_2).performClick();
        }
        keyboard.dismiss();
        CheckBox riskBook = login.findViewById(R.id.ckb_read_file);
        if (riskBook.getVisibility() == View.VISIBLE && !riskBook.isChecked()) {
            riskBook.performClick();
        }
        login.findViewById(R.id.btn_trade_login).performClick();
        assertTrue("not logged in", waitFor(() -> PbJYDataManager.getInstance().getCurrentUser() != null));

        // once the account's contracts are in, the page gets the trade code of a quote contract
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        JSONObject[] wt = new JSONObject[1];
        assertTrue(waitFor(() -> "cu2608".equals(
                (wt[0] = (JSONObject) JSONValue.parse(hq.hqGetWTInfo("cu2608", "2000", cid))).getAsString("WTCode"))));
        assertEquals("SHFE", wt[0].getAsString("WTMarket"));
    }
}
