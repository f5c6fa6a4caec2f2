package com.galrero.pbmobile.search;

import static com.galrero.pbmobile.hq.PbQuoteTestSupport.open;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.startApp;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbSearchManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 5: search (801003) finds instruments by code and by the initials of their names; quick search (802311). */
@RunWith(RobolectricTestRunner.class)
public class PbStockSearchTest {

    @Test
    public void findsByCodeAndByInitialsAndOpensTheFound() {
        PbStockSearchActivity search = open(801003, startApp(), new Intent(), PbStockSearchActivity.class);
        EditText input = search.findViewById(R.id.edit_public_head_middle);
        ListView results = search.findViewById(R.id.fast_search_lv);

        input.setText("600519");
        waitFor("a result for 600519", () -> results.getAdapter().getCount() > 0);
        assertEquals("贵州茅台（个股）|600519", shown(results).get(0));

        // initials: 中国平安 is ZGPA; PA begins 平安银行 and ends 中国平安
        input.setText("ZGPA");
        // the list is laid out shorter before the new results come (a keyboard shown under it)
        results.layout(results.getLeft(), results.getTop(), results.getRight(), results.getBottom() - 1);
        waitFor("a result for ZGPA", () -> shown(results).contains("中国平安（个股）|601318"));
        assertEquals(1, results.getAdapter().getCount());
        input.setText("PFYH"); // 银行 reads YH
        waitFor("a result for PFYH", () -> shown(results).contains("浦发银行（个股）|600000"));
        input.setText("pa");
        waitFor("the results for pa", () -> shown(results).contains("平安银行（个股）|000001")
                && shown(results).contains("中国平安（个股）|601318"));

        // a found instrument opens its detail
        int row = shown(results).indexOf("中国平安（个股）|601318");
        results.performItemClick(results.getChildAt(row), row, row);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(PbMarketDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("601318", next.getStringExtra("code"));
        assertEquals(1000, next.getShortExtra("market", (short) 0));

        // with the box empty, the kind tab 期货快搜 shows every futures contract in place of the history
        input.setText("");
        RadioGroup tabs = (RadioGroup) ((ViewGroup) search.findViewById(R.id.pb_search_headscroll)).getChildAt(0);
        tabs.getChildAt(4).performClick(); // the third tab (a divider follows each)
        assertEquals("期货快搜", ((TextView) tabs.getChildAt(4)).getText().toString());
        waitFor("the futures", () -> {
            ListView futures = search.findViewById(R.id.search_framelayout).findViewById(R.id.listView);
            return futures != null && futures.isShown() && futures.getAdapter().getCount() == 5;
        });
        assertFalse(search.findViewById(R.id.lv_fast_search_history).isShown());
    }

    @Test
    public void quickSearchListsTheFuturesAndFiltersThem() {
        // quick search (802311), the futures picker that H5 pages open: every futures contract
        PbQuickSearchActivity quick = open(802311, startApp(), new Intent(), PbQuickSearchActivity.class);
        ListView list = quick.findViewById(R.id.listView);
        waitFor("the futures", () -> codes(list).equals(Arrays.asList("cu2608", "cu2609", "au2608", "IF2606", "IF2607")));
        // an exchange, then a kind of it
        quick.findViewById(R.id.llayout_biaodi).performClick();
        pick("上期所", 1);
        assertEquals(Arrays.asList("cu2608", "cu2609", "au2608"), codes(list));
        quick.findViewById(R.id.llayout_date).performClick();
        pick("沪铜", 0);
        assertEquals(Arrays.asList("cu2608", "cu2609"), codes(list));
    }

    @Test
    public void aSearchLeavesTheResultsOfTheOneBefore() throws InterruptedException {
        ArrayList<PbStockSearchDataItem> items = new ArrayList<>();
        for (String code : new String[]{"600000", "000001"}) {
            PbStockSearchDataItem item = new PbStockSearchDataItem();
            item.code = item.compareCode = code;
            item.jianpin = "";
            items.add(item);
        }
        List<PbStockSearchDataItem> first = PbSearchManager.getInstance().getSearchResult("600000", items);
        PbSearchManager.getInstance().getSearchResult("000001", items);
        assertEquals(items.subList(0, 1), first);
    }

    /** Taps choice i, labelled label, in the list of the dialog showing. */
    private static void pick(String label, int i) {
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ListView choices = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(1); // under the dialog's title
        assertEquals(label, choices.getAdapter().getItem(i));
        choices.performItemClick(null, i, i);
    }

    private static List<String> codes(ListView list) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            codes.add(((PbNameTableItem) list.getAdapter().getItem(i)).ContractID);
        }
        return codes;
    }

    /** The rows the result list shows, as "name|code". */
    private static List<String> shown(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_fast_search_item_name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tv_fast_search_item_code)).getText());
        }
        return rows;
    }
}
