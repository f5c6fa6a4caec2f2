/*
 * Tests the settlement statement page (802312) for a futures account and an options account. Each
 * test reaches it the way a user would: a quote page's trade button, the login screen, then the
 * trade screen, with the local trade server supplying the accounts. The futures test first sets
 * the default order price so its buy fills, then checks the new deal, both position lines and the
 * opening balance. The options test checks that the contract is named as the quotes name it.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeJobSupport.hasRow;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.tradeserver.PbTradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: the settlement statement page (802312) of a futures account: the day's deals, the
 * positions and the funds from the opening balance, as the trade server builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class PbSettlementTest {
    private PbTradeServer server;

    @Before
    public void setUp() throws Exception {
        server = PbTradeJobSupport.start();
    }

    @After
    public void tearDown() {
        // The preference is app-wide and outlives the test, so it goes back to 0 here, else later
        // futures tests would also order at limit up.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        PbTradeJobSupport.stop(server);
    }

    @Test
    public void statementShowsTheDaysDealPositionAndFunds() {
        // the trade settings' default order price: limit up, so a buy fills at once
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderMode_QH", 3);
        Activity quote = PbTradeJobSupport.tradeFromQuote((short) 2000, "cu2608", 802301);
        PbTradeDetailActivity trade = PbTradeJobSupport.build(PbTradeDetailActivity.class,
                PbTradeJobSupport.login(quote, "20000001", "222222"));
        View lists = trade.findViewById(R.id.fl_fragment_container);
        // The 2 lots are the account's holding on the server before this test buys anything.
        waitFor("the position of 2", () -> hasRow(lists, "135", "2"));
        // buy 1 to open next to the 2 held (confirmed: 下单确认 is on)
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("1");
        trade.findViewById(R.id.rl_btn_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // The new lot shows as its own position row of 1 beside the 2 held, which is why the
        // statement below is checked for two 多 lines.
        waitFor("today's 1", () -> hasRow(lists, "135", "1"));

        PbTradeJSDActivity statement = PbTradeJobSupport.open(802312, trade, new Intent(), PbTradeJSDActivity.class);
        TextView content = statement.findViewById(R.id.tv_txt);
        // The text is read once, after the funds line has arrived, and is then matched in full.
        waitFor("the statement", () -> content.getText().toString().contains("可用资金："));
        String shown = content.getText().toString();
        // The deal's time and price change from run to run, so the pattern takes any digits for
        // them; 买开 1 is the lot just bought.
        assertTrue(shown, shown.matches("(?s).*客户号：20000001 .*\n成交明细：\n[0-9:]+ cu2608 沪铜2608 买开 1@[0-9]+ .*"));
        assertTrue(shown, shown.contains("\ncu2608 沪铜2608 多 2 ") && shown.contains("\ncu2608 沪铜2608 多 1 ") && shown.contains("\n上日结存：1000000.00\n"));
        assertTrue(statement.findViewById(R.id.btn_jyjsd).isEnabled());
    }

    /** An options account's statement names its contract as the quotes do (with the quotes' expiry month). */
    @Test
    public void optionStatementNamesTheContractAsTheQuotes() {
        Activity quote = PbTradeJobSupport.tradeFromQuote((short) 1020, "10008001", 802201);
        PbTradeDetailActivity trade = PbTradeJobSupport.build(PbTradeDetailActivity.class,
                PbTradeJobSupport.login(quote, "30000001", "333333"));
        PbTradeJSDActivity statement = PbTradeJobSupport.open(802312, trade, new Intent(), PbTradeJSDActivity.class);
        TextView content = statement.findViewById(R.id.tv_txt);
        waitFor("the statement", () -> content.getText().toString().contains("持仓明细："));
        // The name comes from the quote tables rather than being written here, so the check
        // follows whatever expiry month the quotes give.
        String quoteName = PbTradeJobSupport.quote((short) 1020, "10008001").ContractName;
        assertTrue(content.getText().toString(), content.getText().toString().contains("\n10008001 " + quoteName + " 多 10 "));
    }
}
