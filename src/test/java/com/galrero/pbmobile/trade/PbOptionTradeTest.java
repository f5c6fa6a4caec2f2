package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeJobSupport.hasRow;
import static com.galrero.pbmobile.trade.PbTradeJobSupport.text;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbQuoteTestSupport;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbselfstock.service.PbSelfStockService;
import com.galrero.tradeserver.PbTradeServer;

import androidx.test.platform.app.InstrumentationRegistry;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 10, options (802201): the order page's header shows the next strike and the limit prices,
 * and its corners switch to the neighbouring strikes; a buy-open from the order page fills and
 * shows in the orders, deals and positions tabs; a sell-close for less than the set premium asks whether to go on though it
 * won't cover its cost, one above goes on without asking; a buy at a limit price typed over the
 * default 对手价 rests, is listed in the order page's 可撤 tab and cancelled there, a watched option
 * picked from its 自选 tab; an exercise (802204) beyond the holding is refused, one within it
 * accepted; the option select page (802207) lists the calls, then the puts, and a tapped one is the
 * order page's option again; the covered lock page (802208) locks underlying shares and refuses to
 * unlock more than it locked; auto exercise (802209) is set for a held option and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class PbOptionTradeTest {
    private PbTradeServer server;
    private PbTradeDetailActivity trade;

    @Before
    public void setUp() throws Exception {
        server = PbTradeJobSupport.start();
        Activity quote = PbTradeJobSupport.tradeFromQuote((short) 1020, "10008001", 802201);
        trade = PbTradeJobSupport.build(PbTradeDetailActivity.class, PbTradeJobSupport.login(quote, "30000001", "333333"));
    }

    @After
    public void tearDown() {
        PbTradeJobSupport.stop(server);
    }

    @Test
    public void buyOpenFillsAndShowsInOrdersDealsAndPositions() {
        // the header: 2500 is the month's lowest call strike, so no left neighbour and 2550 on the
        // right; 涨停 and 跌停 are prices either side of the last
        assertEquals("--", ((TextView) trade.findViewById(R.id.front_option_name)).getText().toString());
        assertEquals("12月2550", ((TextView) trade.findViewById(R.id.behind_option_name)).getText().toString());
        double last = Double.parseDouble(((TextView) trade.findViewById(R.id.pb_jy_qq_xj_amount)).getText().toString());
        assertTrue(Double.parseDouble(((TextView) trade.findViewById(R.id.pb_jy_qq_zt_amount)).getText().toString()) > last);
        assertTrue(Double.parseDouble(((TextView) trade.findViewById(R.id.pb_jy_qq_dt_amount)).getText().toString()) < last);
        // the right corner switches to 2550, the left one back to 2500
        trade.findViewById(R.id.right_next_relativelayout).performClick();
        assertEquals("50ETF购12月2550", ((TextView) trade.findViewById(R.id.qq_jy_option_choose)).getText().toString());
        assertEquals("12月2500", ((TextView) trade.findViewById(R.id.front_option_name)).getText().toString());
        trade.findViewById(R.id.left_back_relativelayout).performClick();
        assertEquals("50ETF购12月2500", ((TextView) trade.findViewById(R.id.qq_jy_option_choose)).getText().toString());

        // one lot at the counterparty price (the page's default), confirmed
        ((EditText) trade.findViewById(R.id.pb_qq_amount)).setText("1");
        trade.findViewById(R.id.qq_order_1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String shown = text(confirm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("10008001") && shown.contains("买入开仓"));
        confirm.findViewById(R.id.btn_pos).performClick();

        // the tabs 委托, 成交 and 持仓 of the trade screen
        RadioGroup tabs = (RadioGroup) ((ViewGroup) trade.findViewById(R.id.pb_head_navigation_tab)).getChildAt(0);
        View page = trade.findViewById(R.id.pb_framelayout_trade_detail_activity);
        tabs.getChildAt(1).performClick();
        waitFor("the filled order in the orders", () -> hasRow(page, "63", "10008001") && text(page).contains("已成"));
        tabs.getChildAt(2).performClick();
        waitFor("the deal in the deals", () -> hasRow(page, "63", "10008001"));
        tabs.getChildAt(3).performClick();
        // the account held 10 and bought 1
        waitFor("the position of 11", () -> hasRow(page, "135", "11"));
        // the header sums the positions' floating gains
        waitFor("the floating gain in the header", () -> text(page).matches("(?s).*\n[-+]?\\d+\\.\\d\\d\n浮动盈亏\n.*"));
    }

    @Test
    public void sellCloseWithoutAnAmountIsRefusedAsABuyOpenIs() {
        // with 卖平成本提示 on (the default) the sell check runs first; the empty amount reaches the server
        sellClose("");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitFor("the refusal", () -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("委托数量无效"));
    }

    @Test
    public void lowPremiumSellCloseAsksWhetherItCoversItsCost() {
        // under the set 20 a lot (0.0004 × 10000 = 4) the page asks the server (9012), which finds
        // the sale short of its fee, and the page asks; 取消 sends nothing
        typePrice("0.0004");
        sellClose("1");
        waitFor("the cost question", () -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("该笔交易将无法覆盖交易成本，确定下单吗？"));
        Dialog cost = ShadowDialog.getLatestDialog();
        cost.findViewById(R.id.btn_neg).performClick();
        PbQuoteTestSupport.idle();
        assertSame(cost, ShadowDialog.getLatestDialog());

        // 确定 goes on to the order's confirmation, which sends it: the 10 held become 9
        sellClose("1");
        waitFor("the cost question again", () -> ShadowDialog.getLatestDialog() != cost
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("交易成本"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        PbQuoteTestSupport.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm.getWindow().getDecorView()).contains("卖出平仓"));
        confirm.findViewById(R.id.btn_pos).performClick();
        RadioGroup tabs = (RadioGroup) ((ViewGroup) trade.findViewById(R.id.pb_head_navigation_tab)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        waitFor("the position of 9", () -> hasRow(trade.findViewById(R.id.pb_framelayout_trade_detail_activity), "135", "9"));

        // at the limit or above (0.0025 × 10000 = 25) the order's confirmation comes without asking
        tabs.getChildAt(0).performClick();
        typePrice("0.0025");
        sellClose("1");
        String shown = text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("卖出平仓") && shown.contains("0.0025") && !shown.contains("交易成本"));
    }

    @Test
    public void overLimitKeyWorksFromAPriceTypePickedInTheTypeWindow() {
        // a typed price, then 限价委托 picked in the price type window, which puts back the default 对手价
        typePrice("0.0500");
        trade.findViewById(R.id.pb_jy_qq_price_type).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.zq_shijailist)).performItemClick(null, 0, 0);
        PbQuoteTestSupport.idle();
        EditText field = trade.findViewById(R.id.pb_qq_price);
        assertEquals("对手价", field.getText().toString());
        // the keyboard's over-limit key goes one tick past it
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        PbQuoteTestSupport.idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.btn_price_chaojia).performClick();
        assertEquals("对手超一价", field.getText().toString());
    }

    /** Clears the order page's price with its keyboard's clear key and types price. */
    private void typePrice(String price) {
        EditText field = trade.findViewById(R.id.pb_qq_price);
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        PbQuoteTestSupport.idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.btn_price_clear).performClick();
        PbTradeTestSupport.typeOnKeyboard(field, "btn_price_", price);
    }

    /** Taps 卖出平仓 for amount. */
    private void sellClose(String amount) {
        ((EditText) trade.findViewById(R.id.pb_qq_amount)).setText(amount);
        ((View) PbTradeTestSupport.findText(trade.findViewById(R.id.qq_order_1).getRootView(), "卖出平仓").getParent()).performClick();
    }

    @Test
    public void workingOrderIsListedInTheCancellableTabAndCancelled() {
        // the list tab 五档: each level is a row (the tap target that picks its price) holding its price
        trade.findViewById(R.id.pb_qq_wd_radio).performClick();
        assertNotNull(trade.findViewById(R.id.sell1).findViewById(R.id.maic1_price));
        // the levels under the form scroll, down to 买五
        assertTrue(PbTradeTestSupport.shownAfterSwipeUp(trade.findViewById(R.id.buy5)));

        // buy to open 1 at a limit price typed on the page's own price keyboard over the default
        // 对手价: below the last price, it rests
        EditText price = trade.findViewById(R.id.pb_qq_price);
        assertEquals("对手价", price.getText().toString());
        PbTradeTestSupport.typeOnKeyboard(price, "btn_price_", "0.0500");
        assertEquals("0.0500", price.getText().toString());
        ((EditText) trade.findViewById(R.id.pb_qq_amount)).setText("1");
        trade.findViewById(R.id.qq_order_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();

        // the list tab 可撤 lists it; its row (the tap target, holding its fields) shows 撤单, which cancels it
        trade.findViewById(R.id.pb_qq_kc_radio).performClick();
        ListView working = trade.findViewById(R.id.pb_qq_trade_kc_listview);
        waitFor("the working order", () -> hasRow(working, "63", "10008001") && hasRow(working, "129", "0.0500"));
        assertNotNull(working.getAdapter().getView(0, null, working).findViewById(R.id.qq_trade_kc_layout)
                .findViewById(R.id.pb_tv_qq_kcname));
        PbTradeJobSupport.tapInRow(working, 0, R.id.qq_trade_kc_layout);
        PbTradeJobSupport.tapInRow(working, 0, R.id.tv_kc_cd);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        waitFor("no working order left", () -> PbTradeJobSupport.rows(working).isEmpty());
    }

    @Test
    public void watchListTabTradesAWatchedOption() {
        PbSelfStockService.getInstance().Init(RuntimeEnvironment.getApplication(), PbUIManager.getInstance());
        PbCodeInfo watch = new PbCodeInfo((short) 1020, "10008002");
        PbSelfStockManager.getInstance().addSelfStock(-1, -1, "", new ArrayList<>(Arrays.asList(watch)));
        waitFor("the watch list", () -> PbSelfStockManager.getInstance().getSelfStockNum() == 1);
        try {
            // the list tab 自选 lists the watched options; a tap on a row (the tap target, holding its fields) trades that one
            trade.findViewById(R.id.pb_qq_zx_radio).performClick();
            ListView watched = trade.findViewById(R.id.pb_qq_trade_cc_listview);
            waitFor("the watched option", () -> PbTradeJobSupport.rows(watched).size() == 1);
            assertNotNull(watched.getAdapter().getView(0, null, watched).findViewById(R.id.qq_trade_self_layout)
                    .findViewById(R.id.pb_tv_qh_selfname));
            PbTradeJobSupport.tapInRow(watched, 0, R.id.qq_trade_self_layout);
            assertEquals("10008002", PbGlobalData.getInstance().getCurrentOption().ContractID);
            // every option of the chain trades: a buy-open of 1 fills and is held
            ((EditText) trade.findViewById(R.id.pb_qq_amount)).setText("1");
            trade.findViewById(R.id.qq_order_1).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            // (the trade screen's tab 持仓)
            ((RadioGroup) ((ViewGroup) trade.findViewById(R.id.pb_head_navigation_tab)).getChildAt(0)).getChildAt(3).performClick();
            waitFor("the position in 10008002", () -> hasRow(trade.findViewById(R.id.pb_framelayout_trade_detail_activity), "63", "10008002"));
        } finally {
            // the watch list is the app's, kept across the tests
            PbSelfStockManager.getInstance().delSelfStock(-1, -1, "3", new PbCodeInfo((short) 1020, "10008002"));
            waitFor("the watch list emptied", () -> PbSelfStockManager.getInstance().getSelfStockNum() == 0);
        }
    }

    @Test
    public void exerciseBeyondTheHoldingIsRefusedWithinItAccepted() {
        Intent intent = new Intent();
        intent.putExtra("pageId", 802204);
        PbTradeOtherActivity exercise = PbTradeJobSupport.open(802204, trade, intent, PbTradeOtherActivity.class);
        ListView holds = exercise.findViewById(R.id.lv_xqcc);
        waitFor("the exercisable position", () -> holds.getAdapter().getCount() == 1);

        // the call (strike 2.5) is in the money, so the confirmation is the only question
        exercise(holds, "20");
        waitFor("the refusal", () -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("可行权数量不足"));
        exercise(holds, "2");
        ((RadioButton) exercise.findViewById(R.id.rb_xqwt)).performClick();
        ListView entrusts = exercise.findViewById(R.id.lv_xqwt);
        waitFor("the exercise order", () -> hasRow(entrusts, "63", "10008001") && hasRow(entrusts, "130", "2"));
    }

    @Test
    public void autoExerciseIsSetFromAHoldingAndReadBack() {
        PbTradeOtherActivity auto = openAutoExercise();
        ListView holds = auto.findViewById(R.id.lv_xqcc);
        waitFor("the held option", () -> holds.getAdapter().getCount() == 1);
        holds.getChildAt(0).findViewById(R.id.tv_xingquan_setting).performClick();
        waitFor("the setting form", () -> auto.findViewById(R.id.ll_xingquan_setting).getVisibility() == View.VISIBLE);
        ((EditText) auto.findViewById(R.id.edit_cl_value)).setText("8");
        ((EditText) auto.findViewById(R.id.edit_zdxq_num_input)).setText("5");
        auto.findViewById(R.id.btn_xingquan_exercise).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm.getWindow().getDecorView()).contains("(10008001)"));
        confirm.findViewById(R.id.btn_pos).performClick();

        // opened again, the page reads from the server the account's setting for its whole market and the new one
        PbTradeOtherActivity again = openAutoExercise();
        again.findViewById(R.id.rb_set_list).performClick();
        ListView set = again.findViewById(R.id.lv_yszlb);
        waitFor("both settings", () -> set.getAdapter().getCount() == 2
                && text(set.getAdapter().getView(1, null, set)).contains("实值深度百分比\n8%\n5\n"));
    }

    private PbTradeOtherActivity openAutoExercise() {
        Intent intent = new Intent();
        intent.putExtra("pageId", 802209);
        return PbTradeJobSupport.open(802209, trade, intent, PbTradeOtherActivity.class);
    }

    /** Picks the held option and confirms an exercise of qty once the exercisable 10 is shown. */
    private static void exercise(ListView holds, String qty) {
        holds.performItemClick(null, 0, 0);
        waitFor("the exercisable quantity", () -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("可行权数量：10"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edit_num)).setText(qty);
        confirm.findViewById(R.id.btn_pos).performClick();
    }

    @Test
    public void optionSelectListsTheCallsThenThePuts() {
        Intent intent = new Intent();
        intent.putExtra("pageId", 802207);
        PbQQTradeOptionSelectActivity select = PbTradeJobSupport.open(802207, trade, intent, PbQQTradeOptionSelectActivity.class);
        View list = select.findViewById(R.id.trade_option_list_framelayout);
        waitFor("the calls listed", () -> names(list).size() > 1 && names(list).stream().allMatch(n -> n.contains("购")));
        select.findViewById(R.id.rb_rengu).performClick();
        waitFor("the puts listed", () -> names(list).size() > 1 && names(list).stream().allMatch(n -> n.contains("沽")));

        // a tapped put is the order page's option when it shows again
        String put = names(list).get(0);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(trade);
        ((ListView) list.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertTrue(select.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(trade);
        waitFor("the put on the order page", () -> text(trade.findViewById(R.id.pb_framelayout_trade_detail_activity)).contains(put));
    }

    @Test
    public void optionSelectRowsReachTheListOnTheMainThread() throws InterruptedException {
        Intent intent = new Intent();
        intent.putExtra("pageId", 802207);
        PbUIManager.getInstance().execUICommand(new PbUICommand(802207, trade, intent, false));
        // the page as Android starts it, up to its resume: its options are read while the main
        // thread goes on to show it
        ActivityController<PbQQTradeOptionSelectActivity> starting = Robolectric.buildActivity(
                PbQQTradeOptionSelectActivity.class, shadowOf(trade).getNextStartedActivity()).create().start().postCreate(null).resume();
        PbQQTradeOptionSelectActivity select = starting.get();
        PbQQTradeSelectAllFragment page = (PbQQTradeSelectAllFragment) select.getSupportFragmentManager().getFragments().get(0);
        ListView list = select.findViewById(R.id.listView);
        for (int i = 0; i < 200 && !page.mHandler.hasMessages(1); i++) {
            Thread.sleep(50);
        }
        // the rows change only on the main thread, where the list hears of it (else a layout of
        // the list throws: the content of the adapter has changed but ListView did not receive a
        // notification)
        assertEquals(list.getCount(), list.getAdapter().getCount());
        starting.visible();
        PbQuoteTestSupport.idle();
        assertTrue(list.getCount() > 1);
    }

    @Test
    public void coveredLockMovesSharesAndUnlockIsBoundedByTheLocked() {
        Intent intent = new Intent();
        intent.putExtra("pageId", 802208);
        PbQqBdsdActivity lock = PbTradeJobSupport.open(802208, trade, intent, PbQqBdsdActivity.class);
        ListView holds = lock.findViewById(R.id.lv_bdsd_hold);
        TextView max = lock.findViewById(R.id.tv_bdsd_max);
        // the account holds 20000 50ETF, none locked
        waitFor("the underlying shares", () -> hasRow(holds, "267", "20000"));
        holds.performItemClick(null, 0, 0);
        waitFor("the lockable quantity", () -> "20000".equals(max.getText().toString()));
        ((EditText) lock.findViewById(R.id.et_bdsd_amount)).setText("5000");
        lock.findViewById(R.id.btn_bdsd_confirm).performClick();
        ListView entrusts = lock.findViewById(R.id.lv_bdsd_entrust);
        waitFor("5000 moved to locked", () -> hasRow(holds, "267", "15000") && hasRow(holds, "268", "5000"));
        waitFor("the lock order", () -> hasRow(entrusts, "130", "5000") && hasRow(entrusts, "261", "3"));

        lock.findViewById(R.id.rb_bdsd_unlock).performClick();
        waitFor("the unlockable quantity", () -> "5000".equals(max.getText().toString()));
        ((EditText) lock.findViewById(R.id.et_bdsd_amount)).setText("6000");
        lock.findViewById(R.id.btn_bdsd_confirm).performClick();
        waitFor("the refusal", () -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("可解锁数量不足，可解锁5000"));
    }

    /** The contract names of the option list's rows. */
    private static List<String> names(View list) {
        List<String> names = new ArrayList<>();
        for (Object row : PbTradeJobSupport.rows(list)) {
            names.add(((PbCodeInfo) row).ContractName);
        }
        return names;
    }
}
