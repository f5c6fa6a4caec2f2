package com.galrero.pbmobile.stockdetail;

import static com.galrero.pbmobile.hq.PbQuoteTestSupport.contrast;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.open;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.openStocks;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.row;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.rows;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.startApp;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbQhDetailNewsView;
import com.galrero.pbmobile.customui.Pb_Ctrl_Trend_RightPanel;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.PbGuiJinShuFragment;
import com.galrero.pbmobile.hq.PbXianHuoFragment;
import com.galrero.platform.PbPlatMainController;
import com.galrero.servers.info.PbInfoServer;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Job 4: a row of a quote list opens its detail, with trend, K-line, five levels and ticks. */
@RunWith(RobolectricTestRunner.class)
public class PbStockDetailTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text as tall as on a device, for the 盘口's rows
    public void rowOpensDetailWithTrendKLineLevelsAndTicks() {
        PbGuPiaoFragment stocks = openStocks(startApp());
        row(stocks.mListViewRight, 0).findViewById(R.id.nameLayout).performClick();
        Intent next = shadowOf(stocks.getActivity()).getNextStartedActivity();
        assertEquals(PbMarketDetailActivity.class.getName(), next.getComponent().getClassName());
        PbMarketDetailActivity detail = Robolectric.buildActivity(PbMarketDetailActivity.class, next).setup().get();

        // 浦发银行 (row 0), its last price within the day's range
        waitFor("the detail prices", () -> !text(detail, R.id.tv_detail_qhxh_now_price).startsWith("-")
                && !level(detail, "卖5").startsWith("-"));
        assertEquals("浦发银行(600000)", text(detail, R.id.tv_llayout_middle_up));
        // the index's 上涨/平盘/下跌 are not a stock's
        assertTrue(!find(detail.getWindow().getDecorView(), "上涨").isShown());
        // the period tabs over the chart, then the 盘口/明细/公告 tabs under it
        assertTrue(top(detail, R.id.rg_trend_kline) < top(detail, R.id.pb_detail_trend_kline_flipper)
                && top(detail, R.id.pb_detail_trend_kline_flipper) < top(detail, R.id.rg_gg_news));
        double now = Double.parseDouble(text(detail, R.id.tv_detail_qhxh_now_price));
        assertTrue(Double.parseDouble(text(detail, R.id.tv_detail_qhxh_zuidi_zhi)) <= now);
        assertTrue(now <= Double.parseDouble(text(detail, R.id.tv_detail_qhxh_zuigao_zhi)));
        // a stock holds no open interest: no 持仓 or 仓差, and 今开 once
        for (int id : new int[] {R.id.tv_detail_qhxh_ccl_name, R.id.tv_detail_jinkai_name, R.id.tv_detail_xh_ccl_name, R.id.tv_detail_xh_cangcha_name}) {
            assertTrue(!detail.findViewById(id).isShown());
        }
        // five levels a tick apart: bids from the last price down, asks from a tick above it up
        double bid1 = Double.parseDouble(level(detail, "买1"));
        for (int k = 1; k <= 5; k++) {
            assertEquals(bid1 - (k - 1) * 0.01, Double.parseDouble(level(detail, "买" + k)), 0.001);
            assertEquals(bid1 + k * 0.01, Double.parseDouble(level(detail, "卖" + k)), 0.001);
        }

        // 盘口: the flow capital, 2935200 万股, and 换手率, the day's volume in 手 over it
        detail.findViewById(R.id.rb_gg_pankou).performClick();
        waitFor("the share data", () -> !level(detail, "流通股本").startsWith("-") && !text(detail, R.id.tv_detail_huanshoulv).startsWith("-"));
        assertEquals("293.5亿", level(detail, "流通股本"));
        assertEquals(Long.parseLong(text(detail, R.id.tv_detail_chengjiaoliang)) / 2935200.0,
                Double.parseDouble(text(detail, R.id.tv_detail_huanshoulv).replace("%", "")), 0.006);
        // 总市值: the total capital (also 2935200 万股) at the last price, in 亿元
        assertEquals(2935200 * Double.parseDouble(text(detail, R.id.tv_detail_qhxh_now_price)) / 10000,
                Double.parseDouble(level(detail, "总市值").replace("亿", "")), 1);
        // its last row, 总市值/流通市值, whole: as tall as the first, and ending within the flipper
        ViewGroup pankou = (ViewGroup) find(detail.getWindow().getDecorView(), "总市值").getParent().getParent();
        View lastRow = pankou.getChildAt(pankou.getChildCount() - 1);
        assertTrue(lastRow.getHeight() == pankou.getChildAt(0).getHeight() && lastRow.getBottom() <= detail.findViewById(R.id.pb_qq_xd_flipper).getHeight());

        // the minute trend of the session: it starts at the day's open
        ArrayList<PbTrendRecord> trend = PbGlobalData.getInstance().getTrendDataArray();
        waitFor("the trend", () -> !trend.isEmpty());
        assertTrue("trend points " + trend.size() + " first " + trend.get(0).time + " last " + trend.get(trend.size() - 1).time, trend.size() <= 241);
        assertEquals(Math.round(Double.parseDouble(text(detail, R.id.tv_detail_qhxh_kaipan_zhi)) * 1000), trend.get(0).now);

        // the trend's side panel shows the latest ticks, from the second at the earliest: the first
        // carries the day's running total (each push adds a tick, so its rows move on past the second)
        ViewGroup panelTicks = (ViewGroup) find(detail.getWindow().getDecorView(), Pb_Ctrl_Trend_RightPanel.class).getChildAt(1);
        waitFor("the panel's ticks", () -> ((TextView) ((ViewGroup) panelTicks.getChildAt(0)).getChildAt(2)).length() > 0);
        ArrayList<PbDealRecord> deals = PbGlobalData.getInstance().getDealDataArray();
        assertEquals(String.valueOf((long) deals.get(Math.max(1, deals.size() - panelTicks.getChildCount())).volume / 100), ((TextView) ((ViewGroup) panelTicks.getChildAt(0)).getChildAt(2)).getText().toString());

        // the daily K-line: the bar before today's closed at yesterday's close, 7.85
        detail.findViewById(R.id.rb_ri_kline).performClick();
        ArrayList<PbKLineRecord> kline = PbGlobalData.getInstance().getKLineDataArray();
        waitFor("the daily K-line", () -> kline.size() > 100);
        assertEquals(7850, kline.get(kline.size() - 2).close);
        assertEquals("7.85", text(detail, R.id.tv_detail_zuoshou));

        // the ticks of the session, in time order, within the day's price limits (7.07 to 8.64)
        detail.findViewById(R.id.rb_gg_mingxi).performClick();
        ArrayList<PbDealRecord> ticks = PbGlobalData.getInstance().getDealDataArray();
        waitFor("the ticks", () -> ticks.size() > 1);
        for (int i = 0; i < ticks.size(); i++) {
            assertTrue(ticks.get(i).now >= 7070 && ticks.get(i).now <= 8640);
            assertTrue(i == 0 || ticks.get(i).time > ticks.get(i - 1).time);
        }

        // back on the trend, its landscape button: the stock's landscape page, its trend and its daily K-line
        detail.findViewById(R.id.rb_fenshi).performClick();
        detail.findViewById(R.id.trend_switch_btn).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PbLandscapeDetailActivity.class.getName(), next.getComponent().getClassName());
        PbLandscapeDetailActivity landscape = Robolectric.buildActivity(PbLandscapeDetailActivity.class, next).setup().get();
        waitFor("the landscape page", () -> "浦发银行(600000)".contentEquals(((TextView) landscape.findViewById(R.id.tv_pb_big_view_name)).getText()));
        landscape.findViewById(R.id.rb_ri_kline).performClick();
    }

    @Test
    public void indexDetailShowsNoBidOrAsk() {
        PbGuPiaoFragment stocks = openStocks(startApp());
        ((AdapterView<?>) stocks.getView().findViewById(R.id.hlv_listview)).performItemClick(null, 2, 2);
        View tile = stocks.getView().findViewById(R.id.fl_content).findViewById(R.id.incld_one);
        waitFor("上证指数's tile", () -> "上证指数".contentEquals(((TextView) tile.findViewById(R.id.tv_name)).getText()));
        tile.performClick();
        PbMarketDetailActivity detail = Robolectric.buildActivity(PbMarketDetailActivity.class,
                shadowOf(stocks.getActivity()).getNextStartedActivity()).setup().get();
        waitFor("the index's price", () -> !text(detail, R.id.tv_detail_qhxh_now_price).startsWith("-"));
        // an index has no bid, ask or open interest
        for (int id : new int[] {R.id.tv_detail_qhxh_selljia_name, R.id.tv_detail_qhxh_buyjia_name, R.id.tv_detail_qhxh_ccl_name, R.id.tv_detail_xh_ccl_name}) {
            assertTrue(!detail.findViewById(id).isShown());
        }
        assertTrue(detail.findViewById(R.id.tv_detail_zuoshou).isShown());

        // its daily K-line
        detail.findViewById(R.id.rb_ri_kline).performClick();
        ArrayList<PbKLineRecord> kline = PbGlobalData.getInstance().getKLineDataArray();
        waitFor("the daily K-line", () -> kline.size() == 200);
        // PbZhiShuDetailFragment: dragged to its oldest bar, each time the bars before it come in front
        dragToOldest(detail.findViewById(R.id.pb_detail_trend_kline_framelayout));
        waitFor("earlier bars", () -> kline.size() == 400);
        dragToOldest(detail.findViewById(R.id.pb_detail_trend_kline_framelayout));
        waitFor("more earlier bars", () -> kline.size() == 520);
    }

    private static void dragToOldest(View chart) {
        float y = chart.getHeight() / 4f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            chart.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], i == 0 ? 100 : 5000 + i * 100, y, 0));
        }
    }

    @Test
    public void detailWithoutCodeStaysBlank() {
        // opened without a contract code: it shows no contract, and resuming it doesn't crash
        PbMarketDetailActivity detail = Robolectric.buildActivity(PbMarketDetailActivity.class, new Intent()).setup().get();
        assertTrue(detail.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void oneStockDetailOpensWithItsButtons() {
        // the one-stock page of 浦发银行 (600000, its default), once the stock list has its quote
        openStocks(startApp());
        PbOneStockMarketDetailActivity detail = Robolectric.buildActivity(PbOneStockMarketDetailActivity.class).setup().get();
        assertEquals("浦发银行(600000)", ((TextView) detail.findViewById(R.id.tv_llayout_middle_up)).getText().toString());
        assertTrue(detail.findViewById(R.id.btn_detail_buttom_trade).isShown());
        // 量比: the stock's volume ratio, not its low price
        PbStockRecord quote = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData_Other().getData(quote, (short) 1000, "600000", false);
        assertEquals(PbViewTools.getStringByFieldID(quote, 14), ((TextView) detail.findViewById(R.id.tv_detail_gg_liangbi_zhi)).getText().toString());
    }

    @Test
    public void newsTabListsTheStocksNews() throws Exception {
        PbInfoServer info = new PbInfoServer();
        info.start(18081);
        try {
            PbGuPiaoFragment stocks = openStocks(startApp());
            row(stocks.mListViewRight, 0).findViewById(R.id.nameLayout).performClick();
            PbMarketDetailActivity detail = Robolectric.buildActivity(PbMarketDetailActivity.class,
                    shadowOf(stocks.getActivity()).getNextStartedActivity()).setup().get();
            detail.findViewById(R.id.rb_gg_xinwen).performClick();
            // 浦发银行's news, as the news service's data files it
            ListView news = find(find(detail.getWindow().getDecorView(), PbQhDetailNewsView.class), ListView.class);
            waitFor("the news", () -> news.getAdapter().getCount() > 0);
            assertEquals(1, news.getAdapter().getCount());
            assertEquals("沪指窄幅震荡 银行板块走强", ((PbNews) news.getAdapter().getItem(0)).getTitle());
            // its row opens the page that the news service serves for its id; the back view closes it
            news.performItemClick(null, 0, 0);
            PbNewsDetailActivity page = Robolectric.buildActivity(PbNewsDetailActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get();
            URL url = new URL(shadowOf((WebView) page.findViewById(R.id.pb_detail_news_webView)).getLastLoadedUrl());
            assertTrue(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8).contains("浦发银行、平安银行涨幅居前"));
            View back = page.findViewById(R.id.img_public_head_left_back);
            assertTrue(back.getHeight() > 0 && back.getWidth() > 0);
            back.performClick();
            assertTrue(page.isFinishing());
        } finally {
            info.stop();
        }
    }

    @Test
    public void spotAndGoldRowsOpenTheirDetailWithTicks() {
        PbFirstMainActivity main = startApp();
        openDetailWithTicks(main, 801400, PbXianHuoFragment.class, "AG100", "白银现货100");   // PbXianHuoDetailFragment
        openDetailWithTicks(main, 801500, PbGuiJinShuFragment.class, "Au99.99", "黄金9999"); // PbGuiJinShuDetailFragment
    }

    /** Opens list pageId from the main screen, taps code's row, then the detail's 明细 tab. */
    private static void openDetailWithTicks(PbFirstMainActivity main, int pageId, Class<? extends Fragment> listPage,
                                            String code, String name) {
        Intent intent = new Intent();
        intent.putExtra("pageId", pageId);
        PbFirstMainActivity page = open(pageId, main, intent, PbFirstMainActivity.class);
        ListView found = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (listPage.isInstance(f)) {
                found = f.getView().findViewById(R.id.listView_right);
            }
        }
        assertTrue("no list page " + pageId, found != null);
        ListView list = found;
        int[] at = {-1};
        waitFor(code + "'s row", () -> {
            for (int i = 0; i < rows(list).getCount(); i++) {
                if (code.equals(((PbNameTableItem) rows(list).getItem(i)).ContractID)) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        row(list, at[0]).findViewById(R.id.nameLayout).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(code, next.getStringExtra("code"));
        PbMarketDetailActivity detail = Robolectric.buildActivity(PbMarketDetailActivity.class, next).setup().get();

        waitFor(code + "'s last price", () -> !text(detail, R.id.tv_detail_qhxh_now_price).startsWith("-"));
        assertTrue(Double.parseDouble(text(detail, R.id.tv_detail_qhxh_now_price)) > 0);
        // spot titles show the name alone
        assertTrue(text(detail, R.id.tv_llayout_middle_up), text(detail, R.id.tv_llayout_middle_up).startsWith(name));
        // the trend's second minute as the quote server sends it, not merged with the first
        ArrayList<PbTrendRecord> trend = PbGlobalData.getInstance().getTrendDataArray();
        waitFor(code + "'s trend", () -> trend.size() > 2);
        PbModuleObject hq = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hq);
        byte[] raw = new byte[1 << 20];
        int n = ((PbHQService) hq.mModuleObj).HQGetTrend(raw, raw.length, next.getShortExtra("market", (short) 0), code, "{\"4\":\"0\",\"5\":\"0\"}");
        PbTrendRecord sent = PbHQDataManager.getInstance().parseHQTrendData((JSONObject) JSONValue.parse(new String(raw, 0, n, StandardCharsets.UTF_8)), null).get(1);
        assertEquals(sent.volume, trend.get(1).volume, 0);

        detail.findViewById(R.id.rb_gg_mingxi).performClick();
        waitFor(code + "'s ticks", () -> find(detail.getWindow().getDecorView(), PbGoldMxView.class).mListAdapter.getCount() > 0);
        // 内盘 and 外盘 split the day's volume, each at least the ticks listed as sold (卖) or bought (买)
        long inner = Long.parseLong(text(detail, R.id.tv_detail_xh_neipan_zhi));
        long outer = Long.parseLong(text(detail, R.id.tv_detail_xh_waipan_zhi));
        assertEquals(Long.parseLong(text(detail, R.id.tv_detail_xh_zongshou_zhi)), inner + outer);
        long sold = 0, bought = 0;
        for (PbCJListData tick : find(detail.getWindow().getDecorView(), PbGoldMxView.class).mListAdapter.mDatas) {
            sold += "卖".equals(tick.kaiping) ? tick.xianshou : 0;
            bought += "买".equals(tick.kaiping) ? tick.xianshou : 0;
        }
        assertTrue(inner + "/" + outer + " " + sold + "/" + bought, inner >= sold && outer >= bought);
        // every tick whole: the list's last row ends within it
        ListView tickList = find(find(detail.getWindow().getDecorView(), PbGoldMxView.class), ListView.class);
        View lastTick = tickList.getChildAt(tickList.getCount() - 1);
        assertTrue(code + "'s last tick", lastTick != null && lastTick.getBottom() <= tickList.getHeight());
    }

    private static int top(PbMarketDetailActivity detail, int id) {
        int[] at = new int[2];
        detail.findViewById(id).getLocationInWindow(at);
        return at[1];
    }

    private static String text(PbMarketDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** The text beside a label: a level's price ("买1" .. "卖5") in the trend's side panel, a 盘口 field's value. */
    private static String level(PbMarketDetailActivity detail, String label) {
        TextView found = find(detail.getWindow().getDecorView(), label);
        assertTrue("no level " + label, found != null);
        ViewGroup pair = (ViewGroup) found.getParent();
        return ((TextView) pair.getChildAt(pair.indexOfChild(found) + 1)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void unchangedPriceDropdownLabelsRead() {
        PbFirstMainActivity main = startApp();
        PbGuPiaoFragment stocks = openStocks(main);
        row(stocks.mListViewRight, 0).findViewById(R.id.nameLayout).performClick();
        PbMarketDetailActivity stock = Robolectric.buildActivity(PbMarketDetailActivity.class, shadowOf(stocks.getActivity()).getNextStartedActivity()).setup().get();
        assertUnchangedDropdownReads(stock, R.id.tv_detail_qhxh_zd, R.id.ind_detail_qhxh_middle_tvs_xiala, R.id.tv_detail_xh_neipan_name);
    }

    /**
     * The quote server pushes the detail's contract at its base price (the stand-in's stocks
     * all move, so the push stands in for an unchanged day): the change reads 0, and the open
     * dropdown's labels stand out from its ground by at least 3:1.
     */
    private static void assertUnchangedDropdownReads(PbMarketDetailActivity detail, int change, int dropdown, int label) {
        String code = detail.getIntent().getStringExtra("code");
        short market = detail.getIntent().getShortExtra("market", (short) 0);
        PbStockRecord quote = new PbStockRecord();
        waitFor(code + "'s quote", () -> PbHQDataManager.getInstance().getHQData(quote, market, code, false)
                && quote.HQRecord.nLastPrice != 0 && !text(detail, change).startsWith("-"));
        String push = "{\"10\":\"" + code + "\",\"11\":\"" + market + "\",\"29\":\"%d\"}";
        String unchanged = String.format(push, PbDataTools.getLastBasePrice(quote));
        PbUIManager.getInstance().DataPush(90000, 0, 10, 0, unchanged.length(), unchanged);
        waitFor(code + " unchanged", () -> Double.parseDouble(text(detail, change)) == 0);
        View ground = detail.findViewById(dropdown);
        double contrast = contrast(((ColorDrawable) ground.getBackground()).getColor(),
                ((TextView) detail.findViewById(label)).getCurrentTextColor());
        // the contract's own price back, for the tests after this one
        String own = String.format(push, quote.HQRecord.nLastPrice);
        PbUIManager.getInstance().DataPush(90000, 0, 10, 0, own.length(), own);
        assertTrue(code + "'s dropdown labels at " + contrast + ":1", ground.isShown() && contrast >= 3);
    }
}
