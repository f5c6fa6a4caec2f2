/*
 * Starts a local information server before each test and stops it after, then opens page 904000
 * through the UI manager and checks that it lands on PbNewsActivity with the information list page
 * loaded. The test calls the page's JavaScript bridge directly to ask for a list and then for a
 * detail. It reads the answers back as the scripts the WebView evaluated. pageGot steps the paused
 * main looper because the server's answers only reach the page through tasks posted to that
 * looper.
 */
package com.galrero.pbmobile.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.galrero.h5browser.engine.interfaces.info.INFOInterface;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.servers.info.PbInfoServer;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 15: the news list page asks the information server for a page of news, and a news item opens. */
@RunWith(RobolectricTestRunner.class)
public class PbNewsTest {

    private PbInfoServer server;

    @Before
    public void setUp() throws Exception {
        // the start-up screen has run (it marks the app so first); pages opened later need it
        PbMobileApplication.APP_STATUS = PbMobileApplication.APP_STATUS_NORMAL;
        // The bridge queries in the test go to this server, so it must be running before any page
        // asks.
        server = new PbInfoServer();
        server.start(18081);
    }

    @After
    public void tearDown() {
        // Stopping it frees the port for the next test, which starts its own server on the same
        // number.
        server.stop();
    }

    /**
     * Runs the main looper task by task, watching each script handed to the page, until one holds
     * text (10 s at most); returns that script, or null.
     */
    private static String pageGot(WebView web, String text) throws InterruptedException {
        // Under Robolectric the main looper is paused, so an answer posted to it runs only when
        // the test runs its task.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // With no task queued, a short sleep gives the server thread time to post its answer
            // instead of spinning.
            if (looper.isIdle()) {
                Thread.sleep(20);
            }
            looper.runOneTask();
            // Checked after every single task, so a later script cannot replace the wanted one
            // before it is seen.
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && js.contains(text)) {
                return js;
            }
        }
        // Null on timeout lets each caller assert with its own message.
        return null;
    }

    @Test
    public void newsListAndDetail() throws Exception {
        // A plain activity issues the command, so the page the UI manager starts from it is
        // recorded on its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("pageId", 904000);
        PbUIManager.getInstance().execUICommand(new PbUICommand(904000, from, intent, false));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PbNewsActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent, so the activity receives the pageId extra set above.
        PbNewsActivity news = Robolectric.buildActivity(PbNewsActivity.class, next).setup().get();
        // Runs the page loading posted during setup.
        shadowOf(Looper.getMainLooper()).idle();

        WebView list = news.findViewById(R.id.pbwv);
        assertTrue(shadowOf(list).getLastLoadedUrl().endsWith("info/index.html"));
        INFOInterface info = (INFOInterface) shadowOf(list).getJavascriptInterface("pbEINFO");
        // pageSize 2 asks for two items, so 20003 must be absent from the answer checked below.
        assertTrue(info.infoQueryListWithJson("{\"groupIDs\":[\"gp\"],\"pageNo\":1,\"pageSize\":2}") > 0);
        String got = pageGot(list, "20002");
        // got is passed as the message so a failure prints the script the page received.
        assertTrue(got, got != null && got.contains("沪指窄幅震荡") && !got.contains("20003"));

        // the page opens an item as its links do
        shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list,
                "pobo:pageId=904002&url=info/detail.html?id=20001");
        // The pobo: link carries pageId 904002, and handling it starts the detail activity from
        // the news activity.
        Intent open = shadowOf(news).getNextStartedActivity();
        assertNotNull("no detail page opened", open);
        PbNewsDetailActivity detail = Robolectric.buildActivity(PbNewsDetailActivity.class, open).setup().get();
        WebView page = detail.findViewById(R.id.pbwv);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("info/detail.html?id=20001"));
        INFOInterface detailInfo = (INFOInterface) shadowOf(page).getJavascriptInterface("pbEINFO");
        // asked keeps the request number returned for the first query, and the answer is matched
        // against it.
        int asked = detailInfo.infoQueryDetailWithJson("{\"id\":\"20001\"}");
        // a second query before the answer is in: the answer still carries its own query's id
        detailInfo.infoQueryDetailWithJson("{\"id\":\"20002\"}");
        String detailGot = pageGot(page, "两市成交额");
        assertNotNull("the detail did not reach the page", detailGot);
        // The pattern needs a non-digit after the number, so if asked is 7, an answer carrying 71
        // fails. (?s) lets .* run across line breaks.
        assertTrue(detailGot, detailGot.matches("(?s).*\"requestNO\":" + asked + "\\D.*"));
    }
}
