package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeJobSupport.hasRow;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.search.PbQuickSearchActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.tradeserver.PbTradeServer;

import androidx.test.platform.app.InstrumentationRegistry;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9, futures: the order page (802301) opens a position that fills and shows in the positions
 * and deals, closes it, trades a contract typed on its keyboards or picked in quick search (802311),
 * refuses to close more than held, and cancels a working order at a typed limit price; the quick
 * order dialog (802400) of a quote page places an order; a held futures option is exercised and
 * abandoned (802310).
 */
@RunWith(RobolectricTestRunner.class)
public class PbFuturesTradeTest {
    private PbTradeServer server;

    @Before
    public void setUp() throws Exception {
        server = PbTradeJobSupport.start();
    }

    @After
    public void tearDown() {
        PbTradeJobSupport.stop(server);
    }

    /** The futures trade page for cu2608, opened from its quote and logged in. */
    private PbTradeDetailActivity openTrade() {
        Activity quote = PbTradeJobSupport.tradeFromQuote((short) 2000, "cu2608", 802301);
        return PbTradeJobSupport.build(PbTradeDetailActivity.class, PbTradeJobSupport.login(quote, "20000001", "222222"));
    }

    @Test
    public void openFillsShowsInPositionsAndDealsThenCloses() {
        PbTradeDetailActivity trade = openTrade();
        View lists = trade.findViewById(R.id.fl_fragment_container);
        // the account holds 2 long
        waitFor("the position of 2", () -> hasRow(lists, "135", "2"));
        // the funded account's equity, available funds and risk, and the lots they open
        TextView equity = trade.findViewById(R.id.tv_equity);
        TextView risk = trade.findViewById(R.id.tv_risk_rate);
        // (the count shows in the two-key or the three-key row, as the trade settings' order style says)
        TextView buyLots = trade.findViewById(R.id.tv_avaliable_amount_to_buy);
        TextView buyLots3Keys = trade.findViewById(R.id.tv_avaliable_amount_to_buy_3keys);
        waitFor("the funds", () -> equity.getText().toString().matches("\\d{6,}")
                && risk.getText().toString().matches("[1-9]\\.\\d\\d%") && (buyLots.getText().toString().matches("[1-9]\\d*")
                || buyLots3Keys.getText().toString().matches("可买开<=[1-9]\\d*")));

        // buy 1 to open at the counterparty price (the default)
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("1");
        trade.findViewById(R.id.rl_btn_buy).performClick();
        waitFor("the position of 3", () -> hasRow(lists, "135", "3"));
        trade.findViewById(R.id.rb_newtrade_deal).performClick();
        waitFor("the deal", () -> hasRow(lists, "63", "cu2608"));

        // pick the position and close 1
        trade.findViewById(R.id.rb_newtrade_position).performClick();
        waitFor("the positions list", () -> hasRow(lists, "135", "3"));
        // (the account holds a futures option too)
        int row = 0;
        while (!"cu2608".equals(((JSONObject) PbTradeJobSupport.rows(lists).get(row)).getAsString("63"))) {
            row++;
        }
        PbTradeJobSupport.tapInRow(lists, row, R.id.qq_trade_cc_layout);
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("1");
        trade.findViewById(R.id.rl_btn_close).performClick();
        waitFor("the position of 2 again", () -> hasRow(lists, "135", "2"));

        // another contract, typed on the contract field's own keyboards (its letters, then 123)
        TextView contract = trade.findViewById(R.id.tv_contract_name);
        typeContract(trade, R.id.btn_zm_c, R.id.btn_zm_u, R.id.btn_zm_123, R.id.btn_digit_2, R.id.btn_digit_6,
                R.id.btn_digit_0, R.id.btn_digit_9);
        assertEquals("沪铜2609", contract.getText().toString());
        TextView buyPrice = trade.findViewById(R.id.tv_btn_buy_price);
        waitFor("the cu2609 quote", () -> buyPrice.getText().toString().matches("\\d+"));
        trade.findViewById(R.id.rl_btn_buy).performClick();
        waitFor("the cu2609 position", () -> hasRow(lists, "63", "cu2609"));

        // a CFFEX contract, whose name is its code, typed the same way
        typeContract(trade, R.id.btn_zm_i, R.id.btn_zm_f, R.id.btn_zm_123, R.id.btn_digit_2, R.id.btn_digit_6,
                R.id.btn_digit_0, R.id.btn_digit_6);
        assertEquals("IF2606", contract.getText().toString());
        // its lots, asked again at its first quote (typed before it had one)
        TextView sellLots = trade.findViewById(R.id.tv_avaliable_amount_to_sell);
        TextView sellLots3Keys = trade.findViewById(R.id.tv_avaliable_amount_to_sell_3keys);
        waitFor("the IF2606 lots", () -> (buyLots.getText() + " " + sellLots.getText()).matches("[1-9]\\d* [1-9]\\d*")
                || (buyLots3Keys.getText() + " " + sellLots3Keys.getText()).matches("可买开<=[1-9]\\d* 可卖开<=[1-9]\\d*"));

        // the contract picker (802311): the contract tapped there is the page's when it shows again
        PbQuickSearchActivity picker = PbTradeJobSupport.open(802311, trade, new Intent(), PbQuickSearchActivity.class);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(trade);
        ListView contracts = picker.findViewById(R.id.listView);
        waitFor("the futures contracts", () -> contracts.getAdapter().getCount() == 5);
        contracts.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(trade);
        waitFor("the picked contract", () -> "沪铜2609".equals(contract.getText().toString()));
    }

    @Test
    public void closingMoreThanHeldIsRefused() {
        PbTradeDetailActivity trade = openTrade();
        View lists = trade.findViewById(R.id.fl_fragment_container);
        waitFor("the position of 2", () -> hasRow(lists, "135", "2"));
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("5");
        trade.findViewById(R.id.rl_btn_close).performClick();
        waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("可平仓数量不足"));
        assertTrue(hasRow(lists, "135", "2"));
        // the long held closes with 平 at the sell price, no row tapped
        assertEquals(((TextView) trade.findViewById(R.id.tv_btn_sell_price)).getText().toString(),
                ((TextView) trade.findViewById(R.id.tv_btn_close)).getText().toString());
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("1");
        trade.findViewById(R.id.rl_btn_close).performClick();
        waitFor("the position of 1", () -> hasRow(lists, "135", "1"));

        // the trade tab's 成交 link (902303) opens the page on its deals
        PbTradeDetailActivity deals = PbTradeJobSupport.open(902303, trade, new Intent().putExtra("pageId", 902303), PbTradeDetailActivity.class);
        assertEquals(R.id.rb_newtrade_deal, ((RadioGroup) deals.findViewById(R.id.rg_bottom_view)).getCheckedRadioButtonId());

        // 期货期权行权 (802310): the account's 4 calls on cu2608; 9 is refused, 1 exercised, 2 abandoned
        PbTradeOtherActivity exercise = PbTradeJobSupport.open(802310, trade, new Intent().putExtra("pageId", 802310), PbTradeOtherActivity.class);
        assertEquals("the tab shown isn't the one checked", R.id.rb_xqcc, ((RadioGroup) exercise.findViewById(R.id.rg_xq)).getCheckedRadioButtonId());
        ListView holds = exercise.findViewById(R.id.lv_xqcc);
        waitFor("the futures option held", () -> holds.getAdapter().getCount() == 1);
        assertTrue("a held option's fields are not one row", oneRow(holds));
        exerciseOrAbandon(holds, "9");
        waitFor("the refusal", () -> PbTradeJobSupport.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("可行权数量不足，可行权4"));
        exerciseOrAbandon(holds, "1");
        exercise.findViewById(R.id.rb_fqxq).performClick();
        ListView abandonable = exercise.findViewById(R.id.lv_fqxq);
        waitFor("the option to abandon", () -> abandonable.getAdapter().getCount() == 1);
        exerciseOrAbandon(abandonable, "2");
        exercise.findViewById(R.id.rb_xqwt).performClick();
        ListView orders = exercise.findViewById(R.id.lv_xqwt);
        waitFor("the exercise and the abandon", () -> orders.getAdapter().getCount() == 2
                && shows(orders, "1", "行权") && shows(orders, "2", "放弃"));
        assertTrue("an exercise order's fields are not one row", oneRow(orders));
    }

    /** Clears the page's contract field and types keys on its own keyboards (letters, then 123). */
    private static void typeContract(Activity trade, int... keys) {
        long t = SystemClock.uptimeMillis();
        trade.findViewById(R.id.tv_contract_name).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        trade.findViewById(R.id.iv_newtrade_clear_contract_name).performClick();
        for (int key : keys) {
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(key).performClick();
        }
    }

    /** Whether a row of list shows the quantity qty and the kind (行权 or 放弃) last. */
    private static boolean shows(ListView list, String qty, String kind) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String row = PbTradeJobSupport.text(list.getAdapter().getView(i, null, list));
            if (row.contains("\n" + qty + "\n") && row.endsWith("\n" + kind + "\n")) {
                return true;
            }
        }
        return false;
    }

    /** Whether the first row of list, at the display's width, is one row of columns (under 100dp high), not a column of its values. */
    private static boolean oneRow(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        android.util.DisplayMetrics display = list.getResources().getDisplayMetrics();
        row.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        return row.getMeasuredHeight() < 100 * display.density;
    }

    /** Taps the row's exercise (or abandon) button and confirms qty. */
    private static void exerciseOrAbandon(ListView list, String qty) {
        PbTradeJobSupport.tapInRow(list, 0, R.id.iv_xingquan_zhuangtai);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edit_num)).setText(qty);
        confirm.findViewById(R.id.btn_pos).performClick();
    }

    @Test
    public void quickTradeDialogPlacesAnOrder() {
        PbTradeDetailActivity trade = openTrade();
        View lists = trade.findViewById(R.id.fl_fragment_container);
        waitFor("the position of 2", () -> hasRow(lists, "135", "2"));

        // the quote page's buy button while logged in: the quick order dialog asks to confirm a
        // buy-open of one lot
        PbTradeJobSupport.quickBuyFromQuote((short) 2000, "cu2608");
        Dialog confirm = ShadowDialog.getLatestDialog();
        String shown = PbTradeJobSupport.text(confirm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("沪铜2608") && shown.contains("买入开仓"));
        confirm.findViewById(R.id.btn_pos).performClick();
        waitFor("the position of 3", () -> hasRow(lists, "135", "3"));
    }

    @Test
    public void workingOrderIsCancelled() {
        // IF2607 (a CFFEX contract, named by its code) from its quote
        Activity quote = PbTradeJobSupport.tradeFromQuote((short) 2300, "IF2607", 802301);
        PbTradeDetailActivity trade = PbTradeJobSupport.build(PbTradeDetailActivity.class,
                PbTradeJobSupport.login(quote, "20000001", "222222"));
        View lists = trade.findViewById(R.id.fl_fragment_container);
        assertEquals("IF2607", ((TextView) trade.findViewById(R.id.tv_contract_name)).getText().toString());
        // sell 2 to open, then 平 closes 1 of the short at the buy price, no row tapped
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("2");
        trade.findViewById(R.id.rl_btn_sell).performClick();
        waitFor("the short of 2", () -> hasRow(lists, "63", "IF2607"));
        assertEquals(((TextView) trade.findViewById(R.id.tv_btn_buy_price)).getText().toString(),
                ((TextView) trade.findViewById(R.id.tv_btn_close)).getText().toString());
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("1");
        trade.findViewById(R.id.rl_btn_close).performClick();
        waitFor("the short of 1", () -> hasRow(lists, "135", "1"));
        // a limit price typed over the default 对手价 is the order's price: below the market, the buy waits
        EditText price = trade.findViewById(R.id.edit_price);
        assertEquals("对手价", price.getText().toString());
        price.append("3500.0");
        assertEquals("3500.0", price.getText().toString());
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("1");
        trade.findViewById(R.id.rl_btn_buy).performClick();

        trade.findViewById(R.id.rb_newtrade_cancellable).performClick();
        waitFor("the working order", () -> hasRow(lists, "63", "IF2607") && hasRow(lists, "129", "3500.0"));
        PbTradeJobSupport.tapInRow(lists, 0, R.id.tv_kc_cd);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_pos).performClick();
        waitFor("no working order left", () -> PbTradeJobSupport.rows(lists).isEmpty());

        trade.findViewById(R.id.rb_newtrade_entrust).performClick();
        waitFor("the cancelled order in the orders", () -> hasRow(lists, "157", "已撤"));
        // the orders' row is its tap target holding its fields
        ListView orders = trade.findViewById(R.id.lv_trade_detail_entrust);
        assertNotNull(orders.getAdapter().getView(0, null, orders).findViewById(R.id.qh_trade_wt_layout)
                .findViewById(R.id.pb_tv_qh_wtname));
    }
}
