package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeJobSupport.text;
import static com.galrero.pbmobile.trade.PbTradeJobSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.tradeserver.PbTradeServer;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 11, gold: an order from the gold order page fills and shows in its positions list. */
@RunWith(RobolectricTestRunner.class)
public class PbGoldTradeTest {
    private PbTradeServer server;

    @Before
    public void setUp() throws Exception {
        server = PbTradeJobSupport.start();
    }

    @After
    public void tearDown() {
        PbTradeJobSupport.stop(server);
    }

    @Test
    public void buyOrderFillsAndShowsInPositions() {
        Activity quote = PbTradeJobSupport.tradeFromQuote((short) 3000, "Au99.99", 802601);
        PbTradeDetailActivity trade = PbTradeJobSupport.build(PbTradeDetailActivity.class,
                PbTradeJobSupport.login(quote, "40000001", "444444"));
        ListView positions = trade.findViewById(R.id.pb_qq_trade_cc_listview);
        waitFor("the account's position", () -> holds(positions.getAdapter(), "Au(T+D)"));
        assertTrue(!holds(positions.getAdapter(), "Au99.99"));

        // one lot at the counterparty price (the page's default), confirmed
        ((EditText) trade.findViewById(R.id.pb_qq_amount)).setText("1");
        trade.findViewById(R.id.order_buy_in_open).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String shown = text(confirm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("黄金9999") && shown.contains("买入"));
        confirm.findViewById(R.id.btn_pos).performClick();

        waitFor("the filled order in the positions", () -> holds(positions.getAdapter(), "Au99.99"));
    }

    /** Whether the positions list has a row of that contract. */
    private static boolean holds(ListAdapter rows, String code) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (code.equals(((JSONObject) rows.getItem(i)).getAsString("63"))) {
                return true;
            }
        }
        return false;
    }
}
