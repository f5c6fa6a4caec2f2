package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.dialogMessage;
import static com.galrero.pbmobile.trade.PbTradeTestSupport.openLogin;
import static com.galrero.pbmobile.trade.PbTradeTestSupport.shown;
import static com.galrero.pbmobile.trade.PbTradeTestSupport.typeAndLogin;
import static com.galrero.pbmobile.trade.PbTradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.galrero.tradeserver.PbTradeServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the login page of the stock trade tab against the trade server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeLoginTest {
    private PbTradeServer server;

    @Before
    public void setUp() throws Exception {
        server = PbTradeTestSupport.startServer();
    }

    @After
    public void tearDown() {
        PbTradeTestSupport.tearDown(server);
    }

    @Test
    public void rightPasswordLogsInAndShowsTheTradePage() {
        FragmentActivity main = openLogin();
        typeAndLogin(main, "10000001", "111111");
        assertTrue("the trade page did not replace the login page, dialog: " + dialogMessage(),
                waitFor(() -> shown(main) instanceof PbTradeGuideFragment));
        assertEquals("10000001", PbJYDataManager.getInstance().getCurrentUser().getAccount());
        assertTrue(PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag);
    }

    @Test
    public void lostConnectionIsReportedAndReconnects() throws Exception {
        FragmentActivity main = openLogin();
        typeAndLogin(main, "10000001", "111111");
        assertTrue(waitFor(() -> shown(main) instanceof PbTradeGuideFragment));

        // the server goes away: the app tries again by itself, then says so
        server.stop();
        assertTrue("the drop was not reported, dialog: " + dialogMessage(),
                waitFor(() -> "交易连接出错".equals(dialogMessage())));
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        assertTrue(PbGlobalData.getInstance().cidIncluded(cid));

        // back again: 重新连接 logs in anew on the same connection id
        server.start(PbTradeTestSupport.PORT);
        PbTradeTestSupport.confirmDialog();
        assertTrue("the reconnect did not log in again, dialog: " + dialogMessage(),
                waitFor(() -> !PbGlobalData.getInstance().cidIncluded(cid) && dialogMessage() == null));
        assertEquals(cid, PbJYDataManager.getInstance().getCurrentCid());
        assertTrue(PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag);
    }

    @Test
    public void wrongAndEmptyPasswordsAreRefused() {
        FragmentActivity main = openLogin();
        typeAndLogin(main, "10000001", "");
        assertEquals("密码不能为空!", dialogMessage());

        main = openLogin();
        typeAndLogin(main, "10000001", "123456");
        assertTrue("the server's refusal was not shown, dialog: " + dialogMessage(),
                waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("密码错误")));
        assertTrue(shown(main) instanceof PbTradeLoginFragment);
        assertNull(PbJYDataManager.getInstance().getCurrentUser());
    }
}
