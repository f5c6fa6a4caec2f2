package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeJobSupport.hasRow;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.idle;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.search.PbQuickSearchActivity;
import com.galrero.pbmobile.settings.PbMyTradeSettingActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.tradedetailpages.customviews.CustomRelativeLayout;
import com.galrero.tradeserver.PbTradeServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import androidx.test.platform.app.InstrumentationRegistry;

import net.minidev.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9, futures: the order page (802301) opens in the stored order style (传统 or 三键, picked in
 * its menu), opens a position that fills and shows in the positions and deals, closes it (三键's 平;
 * in 传统 buy and sell with 开仓/平仓/平今 as chosen, or with 自动开平 closing what is held first;
 * on 上期所 today's lots and the earlier ones are rows of their own, closed by 平今 and 平仓 alone),
 * trades a contract typed on its keyboards or picked in quick search (802311), refuses to close
 * more than held, and cancels a working order at a typed limit price (下单确认 on, a new user's
 * setting: each order and 全平 confirmed in its 委托确认; off: orders and cancels go at once); the
 * quick order dialog (802400) of a quote page places an order; a held futures option is exercised
 * and abandoned (802310).
 */
@RunWith(RobolectricTestRunner.class)
public class PbFuturesTradeTest {
    private PbTradeServer server;

    @Before
    public void setUp() throws Exception {
        server = PbTradeJobSupport.start();
        newUserSettings();
    }

    @After
    public void tearDown() {
        newUserSettings();
        PbTradeJobSupport.stop(server);
    }

    /** The order settings of a new user (the preferences outlive a test): 传统, no 自动开平, 下单确认 on. */
    private static void newUserSettings() {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "QHOrderUiStyle", 0);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", false);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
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
        // the stored order style, 传统 by default: the 开平 selector, no 平
        assertStyle(trade, false);
        // the account holds 2 long, in the lists under the order form (as tall as several rows)
        waitFor("the position of 2", () -> hasRow(lists, "135", "2"));
        assertTrue(lists.getHeight() > 3 * trade.findViewById(R.id.rl_btn_buy).getHeight());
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
        confirmed(trade.findViewById(R.id.rl_btn_buy));
        waitFor("the earlier 2 and today's 1", () -> "2 1今".equals(held(lists, "cu2608", "0")));
        trade.findViewById(R.id.rb_newtrade_deal).performClick();
        waitFor("the deal", () -> hasRow(lists, "63", "cu2608"));

        // pick today's lot and close it with 平 (平今), of the 三键 style picked in the menu
        pickStyle(trade, R.id.three_key_style);
        assertStyle(trade, true);
        trade.findViewById(R.id.rb_newtrade_position).performClick();
        waitFor("the positions list", () -> "2 1今".equals(held(lists, "cu2608", "0")));
        // (the account holds a futures option too)
        PbTradeJobSupport.tapInRow(lists, rowOf(lists, "503", "1"), R.id.qq_trade_cc_layout);
        // the order view follows the tapped row
        assertEquals("可卖平今 1", ((TextView) trade.findViewById(R.id.tv_avaliable_amount_to_offset_3keys)).getText().toString());
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("1");
        confirmed(trade.findViewById(R.id.rl_btn_close));
        waitFor("the position of 2 again", () -> "2".equals(held(lists, "cu2608", "0")));

        // another contract, typed on the contract field's own keyboards (its letters, then 123)
        TextView contract = trade.findViewById(R.id.tv_contract_name);
        typeContract(trade, R.id.btn_zm_c, R.id.btn_zm_u, R.id.btn_zm_123, R.id.btn_digit_2, R.id.btn_digit_6,
                R.id.btn_digit_0, R.id.btn_digit_9);
        assertEquals("沪铜2609", contract.getText().toString());
        TextView buyPrice = trade.findViewById(R.id.tv_btn_buy_price);
        waitFor("the cu2609 quote", () -> buyPrice.getText().toString().matches("\\d+"));
        confirmed(trade.findViewById(R.id.rl_btn_buy));
        waitFor("the cu2609 position", () -> hasRow(lists, "63", "cu2609"));
        // lots of today alone close with 平 too (平今)
        confirmed(trade.findViewById(R.id.rl_btn_close));
        waitFor("the cu2609 position closed", () -> !hasRow(lists, "63", "cu2609"));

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
        pickStyle(trade, R.id.three_key_style);
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("5");
        confirmed(trade.findViewById(R.id.rl_btn_close));
        waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("可平仓数量不足"));
        assertTrue(hasRow(lists, "135", "2"));
        // the long held closes with 平 at the sell price, no row tapped
        assertEquals(((TextView) trade.findViewById(R.id.tv_btn_sell_price)).getText().toString(),
                ((TextView) trade.findViewById(R.id.tv_btn_close)).getText().toString());
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("1");
        confirmed(trade.findViewById(R.id.rl_btn_close));
        waitFor("the position of 1", () -> hasRow(lists, "135", "1"));

        // the trade tab's 成交 link (902303) opens the page on its deals, in the style picked before
        PbTradeDetailActivity deals = PbTradeJobSupport.open(902303, trade, new Intent().putExtra("pageId", 902303), PbTradeDetailActivity.class);
        assertEquals(R.id.rb_newtrade_deal, ((RadioGroup) deals.findViewById(R.id.rg_bottom_view)).getCheckedRadioButtonId());
        assertStyle(deals, true);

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

    @Test
    public void fundsShowWithoutConfiguredItems() throws Exception {
        // a trade config without the funds row's items: the page's two built-in ones
        String conf = new String(Files.readAllBytes(Paths.get("src/main/assets/pbres/native/PbTradeConfig.ini")), StandardCharsets.UTF_8);
        try {
            tradeConfig(conf.replace("[qh_money_wt]", "[unused]"));
            PbTradeDetailActivity trade = openTrade();
            TextView first = trade.findViewById(R.id.tv_equity);
            waitFor("the funds", () -> first.getText().toString().matches("\\d{6,}"));
            assertEquals("可用保证金:", ((TextView) trade.findViewById(R.id.tv_equity_tag)).getText().toString());
        } finally {
            tradeConfig(conf);
        }
    }

    /** Loads text as the trade config (PbTradeConfig.ini). */
    private static void tradeConfig(String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "PbTradeConfig.ini");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        PbGlobalData.getInstance().getTradeCfgIni().setFilePathAndName(RuntimeEnvironment.getApplication(), file.getName());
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
        waitFor("the earlier 2 and today's 1", () -> "2 1今".equals(held(lists, "cu2608", "0")));

        // the lot bought today closes with 平今 (上期所 keeps it) and a sell on the order page (传统);
        // 平今 closes no more than today's lots, 平仓 no more than the earlier ones
        order(trade, R.id.rb_close_pos_today, "2", R.id.rl_btn_sell);
        waitFor("the 平今 refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("可平仓数量不足，可平1"));
        order(trade, R.id.rb_close_pos, "3", R.id.rl_btn_sell);
        waitFor("the 平仓 refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("可平仓数量不足，可平2"));
        order(trade, R.id.rb_close_pos_today, "1", R.id.rl_btn_sell);
        waitFor("the long of 2", () -> "2".equals(held(lists, "cu2608", "0")) && held(lists, "cu2608", "1") == null);
    }

    @Test
    public void quickTradeDialogOverpriceKeyLeavesThePrice() {
        PbTradeDetailActivity trade = openTrade();
        // the quick order dialog with its own order form: 超价 on its price keyboard has no label
        // of its own there, so the price stays 对手价
        PbQuickTradeDialog dialog = new PbQuickTradeDialog(trade).builder()
                .setTradeData(PbJYDataManager.getInstance().getCurrentTradeData()).setLoginType("8");
        dialog.setStockData(PbTradeJobSupport.quote((short) 2000, "cu2608"));
        dialog.show();
        idle();
        EditText price = ShadowDialog.getLatestDialog().findViewById(R.id.edit_price);
        assertEquals("对手价", price.getText().toString());
        long t = SystemClock.uptimeMillis();
        price.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_price_chaojia).performClick();
        assertEquals("对手价", price.getText().toString());
        dialog.dismiss();
    }

    @Test
    public void layoutTappedAboveItsBottomStripIsClickedAndNotLeftPressed() {
        // a clickable layout of the trade detail pages, whose bottom 20 pixels take no taps
        CustomRelativeLayout layout = new CustomRelativeLayout(RuntimeEnvironment.getApplication());
        int[] clicks = {0};
        layout.setOnClickListener(v -> clicks[0]++);
        PbTradeJobSupport.build(Activity.class, null).setContentView(layout);
        idle();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 100, 0));
        idle();
        assertEquals(1, clicks[0]);
        assertFalse(layout.isPressed());
    }

    @Test
    public void positionMenuClosesAllReversesAndOpensTheQuote() {
        PbTradeDetailActivity trade = openTrade();
        View lists = trade.findViewById(R.id.fl_fragment_container);
        ListView positions = trade.findViewById(R.id.pb_qq_trade_cc_listview);
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("1");
        confirmed(trade.findViewById(R.id.rl_btn_buy));
        waitFor("the earlier 2 and today's 1", () -> "2 1今".equals(held(lists, "cu2608", "0")));
        // the menu of today's row names its keys; 全平, confirmed (下单确认 on), closes the row (平今)
        PbTradeJobSupport.tapInRow(lists, rowOf(lists, "503", "1"), R.id.qq_trade_cc_layout);
        View row = positions.getAdapter().getView(rowOf(lists, "503", "1"), null, positions);
        assertEquals("行情\n全平\n反手\n", PbTradeJobSupport.text(row.findViewById(R.id.rlayout_chicang_list_menu)));
        String shown = confirmed(row.findViewById(R.id.tv_cc_quanping));
        assertTrue(shown, shown.contains("卖出平今"));
        waitFor("the earlier 2 left", () -> "2".equals(held(lists, "cu2608", "0")));

        // 反手 with 下单确认 off: the 2 sold to close, then 2 to open; a 反手 on the option meanwhile is refused
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", false);
        int cu = rowOf(lists, "63", "cu2608");
        int option = rowOf(lists, "63", "20108001");
        PbTradeJobSupport.tapInRow(lists, cu, R.id.qq_trade_cc_layout);
        positions.getAdapter().getView(cu, null, positions).findViewById(R.id.tv_cc_fanshou).performClick();
        positions.getAdapter().getView(option, null, positions).findViewById(R.id.qq_trade_cc_layout).performClick();
        positions.getAdapter().getView(option, null, positions).findViewById(R.id.tv_cc_fanshou).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("之前的快捷反手还未完成，请稍后再操作！"));
        waitFor("the short of 2", () -> "2今".equals(held(lists, "cu2608", "1")) && held(lists, "cu2608", "0") == null);
        assertEquals("4", held(lists, "20108001", "0"));

        // 行情 opens the contract's detail page
        PbTradeJobSupport.tapInRow(lists, rowOf(lists, "63", "cu2608"), R.id.qq_trade_cc_layout);
        PbTradeJobSupport.tapInRow(lists, rowOf(lists, "63", "cu2608"), R.id.tv_cc_hangqing);
        Intent detail = shadowOf(trade).getNextStartedActivity();
        assertEquals(PbMarketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("cu2608", detail.getStringExtra("code"));

        // with 下单确认 off, an order and a cancel go at once: a buy below the market waits, and is cancelled
        ((EditText) trade.findViewById(R.id.edit_price)).append("75000");
        trade.findViewById(R.id.rl_btn_buy).performClick();
        trade.findViewById(R.id.rb_newtrade_cancellable).performClick();
        waitFor("the working order", () -> hasRow(lists, "129", "75000"));
        PbTradeJobSupport.tapInRow(lists, 0, R.id.tv_kc_cd);
        waitFor("no working order left", () -> PbTradeJobSupport.rows(lists).isEmpty());
    }

    /** The index of the first row of the positions list whose field is value. */
    private static int rowOf(View lists, String field, String value) {
        int i = 0;
        while (!value.equals(((JSONObject) PbTradeJobSupport.rows(lists).get(i)).getAsString(field))) {
            i++;
        }
        return i;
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
        confirmed(trade.findViewById(R.id.rl_btn_sell));
        waitFor("the short of 2", () -> hasRow(lists, "63", "IF2607"));
        pickStyle(trade, R.id.three_key_style);
        assertEquals(((TextView) trade.findViewById(R.id.tv_btn_buy_price)).getText().toString(),
                ((TextView) trade.findViewById(R.id.tv_btn_close)).getText().toString());
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("1");
        confirmed(trade.findViewById(R.id.rl_btn_close));
        waitFor("the short of 1", () -> hasRow(lists, "135", "1"));
        // a limit price typed over the default 对手价 is the order's price: below the market, the buy waits
        EditText price = trade.findViewById(R.id.edit_price);
        assertEquals("对手价", price.getText().toString());
        price.append("3500.0");
        assertEquals("3500.0", price.getText().toString());
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("1");
        confirmed(trade.findViewById(R.id.rl_btn_buy));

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

        // 传统 again: buy with 平仓 (at a limit price over the market) closes the short of 1, and
        // with nothing held is refused
        pickStyle(trade, R.id.traditional_style);
        assertStyle(trade, false);
        trade.findViewById(R.id.rb_newtrade_position).performClick();
        price.setText("3700.0");
        order(trade, R.id.rb_close_pos, "1", R.id.rl_btn_buy);
        waitFor("the short closed", () -> held(lists, "IF2607", "1") == null && held(lists, "IF2607", "0") == null);
        order(trade, R.id.rb_close_pos, "1", R.id.rl_btn_buy);
        waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("可平仓数量不足"));
        price.setText("3480.0");
        order(trade, R.id.rb_open_pos, "2", R.id.rl_btn_sell);
        waitFor("the short of 2", () -> "2".equals(held(lists, "IF2607", "1")));
        // its row tapped (the last): a short's side, which cu2608's 平 below doesn't take
        PbTradeJobSupport.tapInRow(lists, PbTradeJobSupport.rows(lists).size() - 1, R.id.qq_trade_cc_layout);

        // 自动开平, turned on in the trade settings of the menu: buy 3 closes the 2 held and opens 1
        ((DrawerLayout) trade.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END);
        trade.findViewById(R.id.trademenu_tradesetting).performClick();
        PbMyTradeSettingActivity settings = PbTradeJobSupport.build(PbMyTradeSettingActivity.class, shadowOf(trade).getNextStartedActivity());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(trade);
        assertEquals("自动开平：关", ((TextView) settings.findViewById(R.id.tb_auto_storage_tb)).getText().toString());
        tap(settings.findViewById(R.id.tb_auto_storage_tb));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        settings.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(trade);
        idle();
        price.setText("3700.0");
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("3");
        confirmed(trade.findViewById(R.id.rl_btn_buy));
        waitFor("the long of 1", () -> "1".equals(held(lists, "IF2607", "0")) && held(lists, "IF2607", "1") == null);

        // 自动开平 on cu2608 (上期所), held from before and bought today: sell 3 closes today's 1 (平今)
        // and the earlier 1 left by 三键's 平 (平仓, no cu2608 row tapped), and opens a short of 1
        typeContract(trade, R.id.btn_zm_c, R.id.btn_zm_u, R.id.btn_zm_123, R.id.btn_digit_2, R.id.btn_digit_6,
                R.id.btn_digit_0, R.id.btn_digit_8);
        confirmed(trade.findViewById(R.id.rl_btn_buy));
        waitFor("the earlier 2 and today's 1", () -> "2 1今".equals(held(lists, "cu2608", "0")));
        pickStyle(trade, R.id.three_key_style);
        confirmed(trade.findViewById(R.id.rl_btn_close));
        waitFor("the earlier 1 and today's 1", () -> "1 1今".equals(held(lists, "cu2608", "0")));
        pickStyle(trade, R.id.traditional_style);
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText("3");
        // its 委托确认 names the three orders that go out
        String shown = confirmed(trade.findViewById(R.id.rl_btn_sell));
        assertTrue(shown, shown.contains("卖出平今") && shown.contains("卖出平仓") && shown.contains("卖出开仓"));
        waitFor("the short of 1", () -> "1今".equals(held(lists, "cu2608", "1")) && held(lists, "cu2608", "0") == null);
    }

    /** Taps key (an order key, 全平 or 反手), confirms the 委托确认 it shows (下单确认 on) and returns its text. */
    private static String confirmed(View key) {
        key.performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue("no 委托确认 shown", confirm != null && confirm.isShowing());
        String shown = PbTradeJobSupport.text(confirm.getWindow().getDecorView());
        confirm.findViewById(R.id.btn_pos).performClick();
        return shown;
    }

    /** Opens the page's menu (its drawer) and picks an order style there: 传统 or 三键. */
    private static void pickStyle(Activity trade, int style) {
        ((DrawerLayout) trade.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END);
        trade.findViewById(style).performClick();
        idle();
    }

    /** Asserts that page shows the 三键 style (平, no 开平 selector), or 传统 (the selector, no 平). */
    private static void assertStyle(Activity page, boolean threeKeys) {
        assertEquals("平 shown", threeKeys, page.findViewById(R.id.rl_btn_close).getVisibility() == View.VISIBLE);
        assertEquals("开平 selector shown", !threeKeys, page.findViewById(R.id.rl_transaction_type).getVisibility() == View.VISIBLE);
    }

    /** In the 传统 style: picks 开平 (its selector's button kp), types qty and taps side (buy or sell), confirmed. */
    private static void order(Activity trade, int kp, String qty, int side) {
        trade.findViewById(kp).performClick();
        ((EditText) trade.findViewById(R.id.edit_quantity)).setText(qty);
        confirmed(trade.findViewById(side));
    }

    /**
     * The quantities of code held in direction (field 112: 0 long, 1 short) in the positions list, a
     * row's each, today's lots (503 1) marked 今 ("2 1今"); null when none.
     */
    private static String held(View lists, String code, String direction) {
        String held = null;
        for (Object o : PbTradeJobSupport.rows(lists)) {
            JSONObject row = (JSONObject) o;
            if (code.equals(row.getAsString("63")) && direction.equals(row.getAsString("112"))) {
                held = (held == null ? "" : held + " ") + row.getAsString("135") + ("1".equals(row.getAsString("503")) ? "今" : "");
            }
        }
        return held;
    }

    /** A finger's tap on view: down, then up. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }
}
