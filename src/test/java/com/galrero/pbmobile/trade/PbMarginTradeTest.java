package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.constants.PbAppConstants;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.tradeserver.PbTradeServer;
import com.galrero.uimanager.data.PbGlobalData;

import androidx.test.platform.app.InstrumentationRegistry;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 8, margin trading (802501 …): the login page's margin type, a financed buy (802503), a
 * sell of the collateral, the repayments of short sales and a short sale (802505) against the
 * trade server stand-in; account 60000001 holds 2000 浦发银行
 * (600000) as collateral at the start.
 */
@RunWith(RobolectricTestRunner.class)
public class PbMarginTradeTest {
    private PbTradeServer server;
    private FragmentActivity main;
    private PbTradeDetailActivity trade;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        startQuotes();
        main = openLogin();
    }

    @After
    public void tearDown() {
        PbTradeTestSupport.tearDown(server);
    }

    @Test
    public void financedBuyFillsAndCollateralSellIsListed() {
        // the login page's type chooser (a page of its own, over the main screen) offers the margin
        // type beside the stock type
        page(main).findViewById(R.id.rlayout_jiaoyileixing).performClick();
        // The chooser is started for a result. The steps below stand in for Android's own: pause
        // the main screen, run the chooser, hand the result back, then resume. The result must
        // arrive before the resume.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        ActivityController<PbTradeLeiXingActivity> types =
                Robolectric.buildActivity(PbTradeLeiXingActivity.class, chooser.intent).setup();
        ListView list = types.get().findViewById(R.id.lv_trade_login_type);
        // The margin row is found by its label, so the test does not depend on the list's order.
        int row = 0;
        while (!text(list.getAdapter().getView(row, null, list)).contains(PbAppConstants.TRADE_TYPENAME_MARGIN)) {
            row++;
        }
        list.performItemClick(null, row, 0);
        // The result is read only after the chooser is paused, once its pick has set it.
        types.pause();
        shadowOf(main).receiveResult(chooser.intent, shadowOf(types.get()).getResultCode(),
                shadowOf(types.get()).getResultIntent());
        instrumentation.callActivityOnResume(main);
        types.stop().destroy();
        // Lets the posted work from the result and resume run before the login form is filled.
        idle();
        typeAndLogin(main, "60000001", "666666");
        assertTrue("no trade page, dialog: " + dialogMessage(), waitFor(() -> shown(main) instanceof PbTradeGuideFragment));

        // 融资买入 of 100 at the counterparty price: it crosses the market and fills at once
        Intent intent = new Intent();
        // These extras open the financed-buy page (802503) on 600000 in market 1000, as a quote's
        // trade key would.
        intent.putExtra("IsFromHQDetail", true);
        intent.putExtra("mmlb", true);
        intent.putExtra("pageId", 802503);
        intent.putExtra("MarketID", (short) 1000);
        intent.putExtra("ContractID", "600000");
        trade = open(802503, main, intent, PbTradeDetailActivity.class);
        // The name appears only once the contract's quote has loaded.
        assertTrue(waitFor(() -> findText(page(trade), "浦发银行") != null));
        // the 五档 under the form (200dp once the user comes back to it) scrolls down to 买五
        page(trade).findViewById(R.id.pb_zq_cc_radio).performClick();
        page(trade).findViewById(R.id.pb_zq_wd_radio).performClick();
        assertTrue(shownAfterSwipeUp(page(trade).findViewById(R.id.buy5)));
        order("确认融资买入");
        assertTrue("no order number, dialog: " + dialogMessage(),
                waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托编号")));
        tab("持仓");
        // 2100 is the 2000 held before plus the 100 financed.
        assertPageShows(trade, "浦发银行\n[^\n]*\n2100\n2000 ");

        // a sell of 500 of the collateral held from before
        tab("卖出");
        ((EditText) page(trade).findViewById(R.id.pb_zq_amount)).setText("500");
        order("确认卖出");
        tab("委托");
        assertPageShows(trade, "浦发银行\n600000 \n卖出");

        // 买券还券 (802504): its 负债 list (the short sales owed); a tap on a row picks its code, which
        // a buy repays
        Intent repayBuy = new Intent();
        repayBuy.putExtra("pageId", 802504);
        PbTradeDetailActivity buyToRepay = open(802504, main, repayBuy, PbTradeDetailActivity.class);
        page(buyToRepay).findViewById(R.id.pb_zq_cc_radio).performClick();
        ListView owed = page(buyToRepay).findViewById(R.id.pb_zq_trade_fz_listview);
        // Two owed rows: 浦发银行 and 万科A.
        assertTrue(waitFor(() -> owed.getAdapter() != null && owed.getAdapter().getCount() == 2));
        // the row's tap target (which the adapter gives the click listener) is the row with its fields
        View owedRow = owed.getAdapter().getView(1, null, owed).findViewById(R.id.zq_trade_fz_layout);
        assertNotNull(owedRow.findViewById(R.id.tv_zq_name));
        owedRow.performClick();
        idle();
        // The tap on row 1 makes 万科A (000002) the page's current contract.
        assertEquals("000002", PbGlobalData.getInstance().getCurrentOption().ContractID);
        // 100 万科A bought to repay: once filled, the list owes 200 of the 300
        assertTrue(waitFor(() -> findText(page(buyToRepay), "万科A") != null));
        ((EditText) page(buyToRepay).findViewById(R.id.pb_zq_amount)).setText("100");
        page(buyToRepay).findViewById(R.id.btn_jy_zq_buy_sell).performClick();
        idle();
        assertEquals("确认买券还券", ((TextView) showingDialog().findViewById(R.id.btn_pos)).getText().toString());
        confirmDialog();
        // 300 owed less the 100 bought leaves 200.
        assertTrue(waitFor(() -> PbTradeJobSupport.hasRow(owed, "602", "200")));

        // 现券还券 (802507): the account's short sales still owed (500 浦发银行, 200 万科A); the first
        // is repaid in full with shares held, and only the second is then owed
        PbRZRQTradeXQHQActivity repay = open(802507, main, new Intent(), PbRZRQTradeXQHQActivity.class);
        ListView debts = repay.findViewById(R.id.lv_rzrq_xqhq);
        assertTrue(waitFor(() -> debts.getAdapter().getCount() == 2));
        // Row 0 is the 500 浦发银行 debt, and the picked debt's quantity is shown below.
        debts.performItemClick(null, 0, 0);
        assertEquals("500", ((TextView) repay.findViewById(R.id.tv_xhql_input)).getText().toString());
        // "全部" fills in the whole 500 owed, so the repayment clears that row.
        repay.findViewById(R.id.btn_quanbu).performClick();
        assertEquals("500", ((EditText) repay.findViewById(R.id.edit_huanquan)).getText().toString());
        repay.findViewById(R.id.btn_huanquan_confirm).performClick();
        idle();
        confirmDialog();
        // Only the 万科A debt (000002) is left.
        assertTrue(waitFor(() -> debts.getAdapter().getCount() == 1
                && "000002".equals(((JSONObject) debts.getAdapter().getItem(0)).getAsString("512"))));

        // 融券卖出 (802505): its 可融 list of the shares that can be borrowed; 300 平安银行 picked
        // there are sold short, which then is owed, and more than is left to borrow is refused
        Intent shortSell = new Intent();
        shortSell.putExtra("pageId", 802505);
        trade = open(802505, main, shortSell, PbTradeDetailActivity.class);
        assertTrue(waitFor(() -> findText(page(trade), "可融") != null));
        clickText(page(trade), "可融");
        ListView lendable = page(trade).findViewById(R.id.pb_zq_trade_ky_listview);
        // Three lendable rows; row 1 is 平安银行.
        assertTrue(waitFor(() -> lendable.getAdapter() != null && lendable.getAdapter().getCount() == 3));
        // (the row's tap target is the row with its fields)
        View lendRow = lendable.getAdapter().getView(1, null, lendable).findViewById(R.id.zq_trade_fz_layout);
        assertNotNull(lendRow.findViewById(R.id.tv_zq_zqmc));
        lendRow.performClick();
        assertTrue(waitFor(() -> findText(page(trade), "平安银行") != null));
        ((EditText) page(trade).findViewById(R.id.pb_zq_amount)).setText("300");
        order("确认融券卖出");
        assertTrue("no order number, dialog: " + dialogMessage(),
                waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托编号")));
        // The 300 sold short leave 2700 to borrow, so the 3000 below exceeds it and must be
        // refused.
        assertTrue(waitFor(() -> PbTradeJobSupport.hasRow(lendable, "137", "2700")));
        ((EditText) page(trade).findViewById(R.id.pb_zq_amount)).setText("3000");
        order("确认融券卖出");
        assertTrue(waitFor(() -> String.valueOf(dialogMessage()).contains("可融券数量不足，可融2700")));
        PbRZRQTradeXQHQActivity owed2 = open(802507, main, new Intent(), PbRZRQTradeXQHQActivity.class);
        ListView debts2 = owed2.findViewById(R.id.lv_rzrq_xqhq);
        // The new short sale is listed as the second debt, 000001.
        assertTrue(waitFor(() -> debts2.getAdapter().getCount() == 2
                && "000001".equals(((JSONObject) debts2.getAdapter().getItem(1)).getAsString("512"))));
    }

    /** Presses the page's buy/sell button and confirms the order, of the kind that confirm names. */
    private void order(String confirm) {
        // The confirm label is asserted before confirming, so an order of the wrong kind fails
        // before it is sent.
        page(trade).findViewById(R.id.btn_jy_zq_buy_sell).performClick();
        idle();
        assertNotNull("no order to confirm", showingDialog());
        assertEquals(confirm, ((TextView) showingDialog().findViewById(R.id.btn_pos)).getText().toString());
        confirmDialog();
    }

    private void tab(String name) {
        // Tabs are found by their visible text in the page's tab bar.
        clickText(trade.findViewById(R.id.pb_head_navigation_tab3), name);
    }
}
