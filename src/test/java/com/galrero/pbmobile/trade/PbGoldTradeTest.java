package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeJobSupport.text;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.tradeserver.PbTradeServer;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 11, gold: orders from the gold order page fill and show in its positions list. */
@RunWith(RobolectricTestRunner.class)
public class PbGoldTradeTest {
    /**
     * The server is started anew for each test, so every test begins with the same account
     * holdings.
     */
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text as tall as on a device, for the 五档's rows
    public void buyOrderFillsAndShowsInPositions() {
        // Checking that there is no Au99.99 row before the buy means any later row can only come
        // from the order.
        PbTradeDetailActivity trade = orderPage("Au99.99");
        ListView positions = trade.findViewById(R.id.pb_qq_trade_cc_listview);
        waitFor("the account's position", () -> "1".equals(qty(positions.getAdapter(), "Au(T+D)")));
        // Picker order matters below: row 0 is AuT+D and row 1 is Au99.99.
        assertTrue(qty(positions.getAdapter(), "Au99.99") == null);
        // the contract picker names the contracts that the gold trade list holds
        trade.findViewById(R.id.gjs_jy_option_choose).performClick();
        ListView picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_gold_hy);
        assertTrue(text(picker.getAdapter().getView(0, null, picker)).startsWith("AuT+D\n"));
        assertTrue(text(picker.getAdapter().getView(1, null, picker)).startsWith("Au99.99\n"));
        // The picker is closed before ordering so that it does not stay open over the order form.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        String shown = buyOne(trade);
        assertTrue(shown, shown.contains("黄金9999") && shown.contains("买入"));
        // The refusal may show as the dialog or as a toast, so both texts are searched together.
        waitFor("the filled order in the positions", () -> qty(positions.getAdapter(), "Au99.99") != null);

        // spot gold sells what is held: a sell of 2 with 1 held is refused with the holding
        ((EditText) trade.findViewById(R.id.pb_qq_amount)).setText("2");
        trade.findViewById(R.id.order_sell_in_open).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // A refused sell leaves the holding unchanged at 1.
        waitFor("the refusal", () -> (text(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("可卖数量不足，可卖1"));
        // The contract picked here (row 0, AuT+D) differs from the tapped row's Au99.99, so the
        // detail below shows which one the menu follows.
        assertTrue("1".equals(qty(positions.getAdapter(), "Au99.99")));

        // the 行情 key of a position's menu opens its contract's detail (row 1, Au99.99's), though
        // another contract was picked in the picker since the row's tap
        PbTradeJobSupport.tapInRow(positions, 1, R.id.qq_trade_cc_layout);
        trade.findViewById(R.id.gjs_jy_option_choose).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_gold_hy)).performItemClick(null, 0, 0);
        // Only the intent is checked; the detail page itself is never built.
        waitFor("the picked contract", () -> "AuT+D".equals(text(trade.findViewById(R.id.gjs_jy_option_choose)).trim()));
        PbTradeJobSupport.tapInRow(positions, 1, R.id.tv_cc_hangqing);
        // The deal reads "买 1@" directly after the name, with no 开/平 between them.
        Intent detail = shadowOf(trade).getNextStartedActivity();
        assertTrue(detail != null && "Au99.99".equals(detail.getStringExtra("code")));

        // the 五档 tab shows the ten levels, scrolled under the form down to 买五 whole
        trade.findViewById(R.id.pb_gjs_wd_radio).performClick();
        assertTrue(PbTradeTestSupport.shownAfterSwipeUp(trade.findViewById(R.id.buy5)));

        // the statement gives the spot deal as bought, without 开/平
        TextView statement = PbTradeJobSupport.open(802312, trade, new Intent(), PbTradeJSDActivity.class).findViewById(R.id.tv_txt);
        waitFor("the statement's deal", () -> statement.getText().toString().contains(" Au99.99 黄金9999 买 1@"));
    }

    /** The deferred contract trades as Au(T+D) while its quote code has no brackets (AuT+D). */
    @Test
    public void deferredContractOrderFromItsQuoteAddsToPosition() {
        PbTradeDetailActivity trade = orderPage("AuT+D");
        ListView positions = trade.findViewById(R.id.pb_qq_trade_cc_listview);
        waitFor("the account's position", () -> "1".equals(qty(positions.getAdapter(), "Au(T+D)")));

        // The second page is built straight from the intent the quote started, without logging in
        // again.
        String shown = buyOne(trade);
        assertTrue(shown, shown.contains("黄金延期"));
        waitFor("the position grown by the order", () -> "2".equals(qty(positions.getAdapter(), "Au(T+D)")));
    }

    /** Trading Au99.99 from its quote while the AuT+D order page is open opens a second order page for it. */
    @Test
    public void secondOrderPageOpensOverTheFirst() {
        PbTradeDetailActivity first = orderPage("AuT+D");
        ListView positions = first.findViewById(R.id.pb_qq_trade_cc_listview);
        waitFor("the account's position", () -> "1".equals(qty(positions.getAdapter(), "Au(T+D)")));

        Activity quote = PbTradeJobSupport.tradeFromQuote((short) 3000, "Au99.99", 802601);
        // The confirmation shows 500.00 rather than the counterparty price, so the typed price was
        // kept.
        PbTradeDetailActivity second = PbTradeJobSupport.build(PbTradeDetailActivity.class,
                shadowOf(quote).getNextStartedActivity());
        String shown = buyOne(second);
        assertTrue(shown, shown.contains("黄金9999"));
    }

    /**
     * A limit price typed on the page's price keyboard stays the order's price: the buy rests, shows
     * in the page's cancellable orders and is cancelled from there.
     */
    @Test
    public void limitOrderRestsAndIsCancelledFromThePage() {
        PbTradeDetailActivity trade = orderPage("Au99.99");
        PbTradeTestSupport.typeOnKeyboard(trade.findViewById(R.id.pb_qq_price), "btn_price_", "500.00");
        String shown = buyOne(trade);
        // Key "129" of the resting row holds its price, which must match the typed 500.00.
        assertTrue(shown, shown.contains("500.00"));

        trade.findViewById(R.id.pb_gjs_kc_radio).performClick();
        ListView working = trade.findViewById(R.id.pb_gjs_trade_kc_listview);
        // This confirms the cancel; the count drops to 0 only once the server drops the order.
        waitFor("the resting order", () -> working.getAdapter().getCount() == 1
                && "500.00".equals(((JSONObject) working.getAdapter().getItem(0)).getAsString("129")));
        PbTradeJobSupport.tapInRow(working, 0, R.id.tv_kc_cd);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitFor("no resting order", () -> working.getAdapter().getCount() == 0);
    }

    /** The gold order page for a quote of market 3000, opened from it after the login. */
    private static PbTradeDetailActivity orderPage(String quoteCode) {
        // Market 3000 with page 802601 opens the gold order page; the login supplies the intent
        // that page is built from.
        Activity quote = PbTradeJobSupport.tradeFromQuote((short) 3000, quoteCode, 802601);
        return PbTradeJobSupport.build(PbTradeDetailActivity.class,
                PbTradeJobSupport.login(quote, "40000001", "444444"));
    }

    /** Buys one lot at the counterparty price (the page's default), confirmed; returns what the confirmation showed. */
    private static String buyOne(PbTradeDetailActivity trade) {
        ((EditText) trade.findViewById(R.id.pb_qq_amount)).setText("1");
        // The button's label is checked first, so a click that would sell fails here instead of
        // ordering.
        assertTrue(text(trade.findViewById(R.id.order_buy_in_open)).contains("买"));
        trade.findViewById(R.id.order_buy_in_open).performClick();
        // The text is read before the confirm click, because confirming closes the dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        String shown = text(confirm.getWindow().getDecorView());
        confirm.findViewById(R.id.btn_pos).performClick();
        return shown;
    }

    /** The quantity (135) of the positions list's row of that contract; null when it has none. */
    private static String qty(ListAdapter rows, String code) {
        // The first row whose "63" matches wins, and an empty list gives null. Comparing with
        // code.equals also handles rows without a "63".
        for (int i = 0; i < rows.getCount(); i++) {
            JSONObject row = (JSONObject) rows.getItem(i);
            if (code.equals(row.getAsString("63"))) {
                return row.getAsString("135");
            }
        }
        return null;
    }
}
