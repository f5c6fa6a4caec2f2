package com.galrero.pbmobile.stockdetail;

import static com.galrero.pbmobile.hq.PbQuoteTestSupport.openStocks;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.row;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.startApp;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Job 4: a row of a quote list opens its detail, with trend, K-line, five levels and ticks. */
@RunWith(RobolectricTestRunner.class)
public class PbStockDetailTest {

    @Test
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
        double now = Double.parseDouble(text(detail, R.id.tv_detail_qhxh_now_price));
        assertTrue(Double.parseDouble(text(detail, R.id.tv_detail_qhxh_zuidi_zhi)) <= now);
        assertTrue(now <= Double.parseDouble(text(detail, R.id.tv_detail_qhxh_zuigao_zhi)));
        // five levels a tick apart: bids from the last price down, asks from a tick above it up
        double bid1 = Double.parseDouble(level(detail, "买1"));
        for (int k = 1; k <= 5; k++) {
            assertEquals(bid1 - (k - 1) * 0.01, Double.parseDouble(level(detail, "买" + k)), 0.001);
            assertEquals(bid1 + k * 0.01, Double.parseDouble(level(detail, "卖" + k)), 0.001);
        }

        // the minute trend of the session: it starts at the day's open
        ArrayList<PbTrendRecord> trend = PbGlobalData.getInstance().getTrendDataArray();
        waitFor("the trend", () -> !trend.isEmpty());
        assertTrue("trend points " + trend.size() + " first " + trend.get(0).time + " last " + trend.get(trend.size() - 1).time, trend.size() <= 241);
        assertEquals(Math.round(Double.parseDouble(text(detail, R.id.tv_detail_jinkai)) * 1000), trend.get(0).now);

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
    }

    private static String text(PbMarketDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** The price shown beside a level's label ("买1" .. "卖5") in the trend's side panel. */
    private static String level(PbMarketDetailActivity detail, String label) {
        TextView found = find(detail.getWindow().getDecorView(), label);
        assertTrue("no level " + label, found != null);
        return ((TextView) ((ViewGroup) found.getParent()).getChildAt(1)).getText().toString();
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
}
