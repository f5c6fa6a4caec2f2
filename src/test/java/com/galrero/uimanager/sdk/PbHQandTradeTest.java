package com.galrero.uimanager.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.sdk.minihq.PbHQandTrade;
import com.galrero.uimanager.sdk.minihq.PbMiniHqInterface;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Job 22: the mini quotes-and-trade entry (page 820110) that a host app holds. */
@RunWith(RobolectricTestRunner.class)
public class PbHQandTradeTest {

    /**
     * The app's start as a visitor: the start-up screen, its registration page answered with the
     * visitor choice as that page does, until the quote connection is up and the start-up data
     * are in (at once when an earlier test got there).
     */
    private static void startApp() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        PbModuleObject hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        PbHQService hqService = (PbHQService) hqModule.mModuleObj;
        boolean[] visitor = {false};
        assertTrue("the app did not start", waitFor(() -> {
            ViewGroup certify = startup.findViewById(R.id.rlayout_certify);
            View page = certify.getChildCount() == 0 ? null : certify.getChildAt(certify.getChildCount() - 1);
            if (!visitor[0] && page instanceof WebView) {
                ((SYSInterface) shadowOf((WebView) page).getJavascriptInterface("pbESYS"))
                        .sendMessageToNative("PbKey_H5_Home_Visitor_Login", "1");
                visitor[0] = true;
            }
            return hqService.HQCheckActive(0) == 0 && PbHQStartQueryManager.getInstance().isAllStartQueryReady();
        }));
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

    @Test
    public void subscribedQuoteArrivesAtTheHost() throws Exception {
        startApp();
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
        entry.onResume();
        entry.hqSubscribe(0, "{\"1\":[{\"2\":\"2000\",\"3\":\"cu2608\"}]}");

        assertTrue("no quote arrived", waitFor(() -> pushed.stream().anyMatch(p -> p.contains("cu2608"))));
        JSONObject quote = (JSONObject) JSONValue.parse(pushed.stream().filter(p -> p.contains("cu2608")).findFirst().get());
        assertEquals(500001, quote.getAsNumber("functionId").intValue());

        JSONObject detail = (JSONObject) JSONValue.parse(entry.getHQDetail("2000", "cu2608"));
        assertEquals("沪铜2608", detail.getAsString("name"));
        assertEquals(5, detail.getAsNumber("multiplier").intValue());
        entry.onPause();
    }
}
