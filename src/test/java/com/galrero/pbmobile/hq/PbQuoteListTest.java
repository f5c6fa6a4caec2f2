/*
 * Robolectric tests that start the app, open its quote pages from the returned activity and
 * compare the rows, tiles and options on screen with the server's data. Each test opens a page
 * through a page id (with open, openStocks, listPage or startedBy) and then polls with waitFor
 * until the server's answers have filled the cells, since they arrive after the page is built. The
 * cells are read with the shared helpers (cell, rowName, rows, row) and with this class's own
 * readers, and number and isSorted turn cell text into values and orders. Some tests change lists
 * or flags held by PbGlobalData, which other tests also read, and put them back in a finally
 * block.
 */
package com.galrero.pbmobile.hq;

import static com.galrero.pbmobile.hq.PbQuoteTestSupport.cell;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.idle;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.open;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.row;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.openStocks;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.rowName;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.rows;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.startApp;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.unpackConf;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.adapter.PbTOfferHQRightListAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbStockMenuSettingData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 3: the quote lists show the server's rows and prices, sort (801107) and filter. */
@RunWith(RobolectricTestRunner.class)
public class PbQuoteListTest {

    /**
     * Activity returned by startApp; every page in these tests is opened from it, and the T-quote
     * test also reads it as the main screen with its bottom panel.
     */
    private Activity from;

    @Before
    public void setUp() {
        // Runs before each test, so each test opens its pages from a fresh start of the app.
        from = startApp();
    }

    @Test
    public void stocksListShowsRowsWithPricesAndSortPageReorders() {
        PbGuPiaoFragment page = openStocks(from);
        Activity main = page.getActivity();
        // the server's A shares of both markets, each with its last price (column 最新) and its change
        List<String> names = new ArrayList<>();
        // The first six rows are the server's A shares; the 1 to 2000 bound only checks that a
        // real price, not a placeholder, is shown.
        for (int i = 0; i < 6; i++) {
            names.add(rowName(page.mListViewRight, i));
            double price = Double.parseDouble(cell(page.mListViewRight, i, 0));
            assertTrue(names.get(i) + " price " + price, price > 1 && price < 2000);
            assertTrue(cell(page.mListViewRight, i, 1).endsWith("%"));
        }
        assertEquals(Arrays.asList("浦发银行", "贵州茅台", "中国平安", "平安银行", "万科A", "宁德时代"), names);
        // 换手率 (last column): the day's volume (手) over the flow capital in 万股, 贵州茅台 125620, 万科A 972400
        waitFor("the turnover", () -> !cell(page.mListViewRight, 4, 5).startsWith("-"));
        // Column 5 must equal column 2 over the flow capital within 0.006; for 万科A's 1.32% (number
        // drops the %), column 2 must be about 1.32 × 972400 ≈ 1,283,568.
        assertEquals(number(cell(page.mListViewRight, 1, 2)) / 125620, number(cell(page.mListViewRight, 1, 5)), 0.006);
        assertEquals(number(cell(page.mListViewRight, 4, 2)) / 972400, number(cell(page.mListViewRight, 4, 5)), 0.006);

        // the ranking page (801107) lists them by change, largest first
        Intent rank = new Intent();
        Bundle bundle = new Bundle();
        // KEY picks the rank page's list and TOP_FIELD_NAME becomes its header title, which is
        // checked below.
        bundle.putInt("KEY", 8);
        bundle.putShort("TOP_FIELD_ID", (short) 0);
        bundle.putString("TOP_FIELD_NAME", "涨幅榜");
        rank.putExtra("STOCKBUNDLE", bundle);
        PbHQPaiXuActivity sort = open(801107, main, rank, PbHQPaiXuActivity.class);
        ListView list = sort.findViewById(R.id.listView1);
        // Column 1 (change) must run from largest to smallest, and the first row's price must no
        // longer be a "-" placeholder.
        waitFor("rows sorted by change", () -> isSorted(list, 1, true) && !cell(list, 0, 0).startsWith("-"));
        assertEquals("涨幅榜", ((TextView) sort.findViewById(R.id.tv_public_head_middle_name)).getText().toString());

        // a click on the price title sorts by price, lowest first
        String before = rowName(list, 0);
        sort.findViewById(R.id.item2).performClick();
        waitFor("rows sorted by price", () -> isSorted(list, 0, false) && !rowName(list, 0).equals(before));
        // Lowest price first: 万科A at the top and 贵州茅台 at the bottom of the six rows.
        assertEquals("万科A", rowName(list, 0));
        assertEquals("贵州茅台", rowName(list, 5));
        // and one on the 换手率 title by turnover: 万科A's 1.32% at one end
        sort.findViewById(R.id.item7).performClick();
        // The direction of a turnover sort isn't fixed here, so either order passes and 万科A only
        // has to be at one end.
        waitFor("rows sorted by turnover", () -> isSorted(list, 5, true) || isSorted(list, 5, false));
        assertTrue(rowName(list, 0).equals("万科A") || rowName(list, 5).equals("万科A"));
    }

    @Test
    public void overviewRanksOpenSortedByTheirField() {
        unpackConf();
        PbGuPiaoFragment page = openStocks(from);
        Activity main = page.getActivity();
        // the overview (概览, the first tab) shows a rank's top 沪A stocks when its title is tapped
        ((AdapterView<?>) page.getView().findViewById(R.id.hlv_listview)).performItemClick(null, 0, 0);
        ExpandableListView ranks = page.getView().findViewById(R.id.expandableListView);
        ExpandableListAdapter groups = ranks.getExpandableListAdapter();
        String[] names = {"振幅榜", "换手率榜"};
        // Groups 2 and 3 are the 振幅榜 and 换手率榜 titles (names[g - 2]); a click on each title expands
        // it, and the wait lasts until it lists three stocks.
        for (int g = 2; g < 4; g++) {
            final int group = g;
            ranks.performItemClick(null, ranks.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
            waitFor(names[g - 2] + " rows", () -> groups.getChildrenCount(group) == 3);
        }
        // its 更多 opens the rank page sorted by its title (振幅, 换手率), largest first and marked,
        // and the overview lists its stocks in that order
        for (int g = 2; g < 4; g++) {
            // A title view built without a view to reuse; its 更多 button starts the rank page from
            // the main activity.
            View title = groups.getGroupView(g, true, null, ranks);
            title.findViewById(R.id.group_more).performClick();
            // Robolectric doesn't launch the started page, so it is built here from the intent the
            // main activity sent.
            PbHQPaiXuActivity sort = Robolectric.buildActivity(PbHQPaiXuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView list = sort.findViewById(R.id.listView1);
            // The column sits two places before its header id: group 2 (振幅) sorts column 4 under
            // item6, group 3 (换手率) sorts column 5 under item7, just as item2 sorted column 0
            // above.
            int column = g + 2;
            waitFor(names[g - 2] + " sorted", () -> rows(list).getCount() == 6 && isSorted(list, column, true));
            TextView marked = sort.findViewById(g == 2 ? R.id.item6 : R.id.item7);
            // Index 2 of the compound drawables is the right-hand one, where the header shows the
            // largest-first marker.
            assertEquals(R.drawable.pb_zx_img_zdf_jiangxu, shadowOf(marked.getCompoundDrawables()[2]).getCreatedFromResId());
            assertEquals(names[g - 2], ((TextView) title.findViewById(R.id.group_title)).getText().toString());
            List<String> order = new ArrayList<>(), shown = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                order.add(rowName(list, i));
            }
            for (int i = 0; i < 3; i++) {
                shown.add(((TextView) groups.getChildView(g, i, false, null, ranks).findViewById(R.id.tv_child_name)).getText().toString());
            }
            // Keeps only the overview's three names, in the rank page's order; equality then means
            // the overview lists them in that same order, and a name missing from the rank page
            // would shorten the list and fail.
            order.retainAll(shown);
            assertEquals(order, shown);
        }
    }

    @Test
    public void indexTabShowsIndexTilesWithPrices() {
        PbGuPiaoFragment page = openStocks(from);
        // the third tab (801102) shows the indexes of PbHQZhiShu.ini, six tiles a group
        AdapterView<?> tabs = page.getView().findViewById(R.id.hlv_listview);
        // Position 2 selects the third tab, the index tiles.
        tabs.performItemClick(null, 2, 2);
        View content = page.getView().findViewById(R.id.fl_content);
        // The first and sixth tile of each of the three groups; the wait ends only when all six
        // prices are decimal numbers.
        int[] tiles = {R.id.incld_one, R.id.incld_six, R.id.incld_shenzhenone, R.id.incld_shenzhensix, R.id.incld_onec, R.id.incld_sixc};
        waitFor("index prices", () -> {
            for (int tile : tiles) {
                if (!tileText(content, tile, R.id.tv_detail_price).matches("[0-9]+\\.[0-9]+")) {
                    return false;
                }
            }
            return true;
        });
        assertEquals("上证指数", tileText(content, R.id.incld_one, R.id.tv_name));
        assertEquals("科创50", tileText(content, R.id.incld_six, R.id.tv_name));
        assertEquals("深证成指", tileText(content, R.id.incld_shenzhenone, R.id.tv_name));
        assertEquals("创业板50", tileText(content, R.id.incld_shenzhensix, R.id.tv_name));
        assertEquals("恒生指数", tileText(content, R.id.incld_onec, R.id.tv_name));
        assertEquals("德国DAX", tileText(content, R.id.incld_sixc, R.id.tv_name));
    }

    @Test
    public void indexTabShowsAGroupOfFewerThanSixIndexes() {
        // 上证指数 of PbHQZhiShu.ini with three indexes: its first tiles show them, the others stay empty
        ArrayList<PbCodeInfo> shanghai = PbGlobalData.getInstance().getGZZhiSZArray();
        // A copy of the live list, taken before it is cut down to three, so the finally block can
        // restore the shared global list for the other tests.
        List<PbCodeInfo> all = new ArrayList<>(shanghai);
        shanghai.subList(3, shanghai.size()).clear();
        try {
            PbGuPiaoFragment page = openStocks(from);
            ((AdapterView<?>) page.getView().findViewById(R.id.hlv_listview)).performItemClick(null, 2, 2);
            View content = page.getView().findViewById(R.id.fl_content);
            // The last Shenzhen tile being priced is taken as the sign that the page has drawn its
            // tiles; the third Shanghai tile must still show the third kept index.
            waitFor("the Shenzhen index prices", () -> tileText(content, R.id.incld_shenzhensix, R.id.tv_detail_price).matches("[0-9]+\\.[0-9]+"));
            assertEquals("上证180", tileText(content, R.id.incld_three, R.id.tv_name));
            assertEquals("深证成指", tileText(content, R.id.incld_shenzhenone, R.id.tv_name));
        } finally {
            shanghai.clear();
            shanghai.addAll(all);
        }
    }

    @Test
    public void stocksPageOpensOnItsTabWhenTheOverviewTabIsHidden() {
        // PbStockMenuSetting.xml with 概览 unchecked: the stocks page (801101) opens on 个股, now the first tab
        PbStockMenuSettingData overview = PbGlobalData.getInstance().getStockMenus().get(0);
        overview.checked = false;
        try {
            PbGuPiaoFragment page = openStocks(from);
            AdapterView<?> tabs = page.getView().findViewById(R.id.hlv_listview);
            // mCurrentPosition indexes the tabs left visible, so with the overview hidden it must
            // point at 个股.
            assertEquals("个股", tabs.getAdapter().getItem(page.mCurrentPosition));
        } finally {
            overview.checked = true;
        }
    }

    @Test
    public void futuresAndGoldTabsListTheirOwnContracts() {
        // 期货: the main contracts of 1000.ini have the first tab, 上期所 lists the exchange's own
        View futures = listPage(801000, PbQiHuoFragment.class).getView();
        AdapterView<?> tabs = futures.findViewById(R.id.hlv_listview);
        ListView list = futures.findViewById(R.id.listView_right);
        waitFor("the main contracts", () -> codes(list).equals(Arrays.asList("cu2608", "au2608", "IF2606")));
        // The 上期所 tab is found by its label, not by a fixed position.
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            if ("上期所".equals(tabs.getAdapter().getItem(i))) {
                tabs.performItemClick(null, i, i);
            }
        }
        waitFor("上期所's contracts", () -> codes(list).equals(Arrays.asList("cu2608", "cu2609", "au2608")));

        // 贵金属 on its first open: 全部 of 上金所 joins its two lists, and its list selector shows
        View gold = listPage(801500, PbGuiJinShuFragment.class).getView();
        ListView goldList = gold.findViewById(R.id.listView_right);
        waitFor("上金所's two lists", () -> codes(goldList).equals(Arrays.asList("AuT+D", "Au99.99")));
        assertEquals(View.VISIBLE, gold.findViewById(R.id.tv_public_head_left).getVisibility());
    }

    @Test
    public void stockRowsFollowTheTitlesLeftAfterOneIsUnticked() {
        // 个股's rows have six cells; 换手率 is unticked in the title settings, and a shown row is bound again
        PbGuPiaoFragment page = openStocks(from);
        // A row already on screen is kept so that getView below gets it back as the view to reuse,
        // which tests rebinding rather than a new row.
        View shown = row(page.mListViewRight, 0);
        ArrayList<PbMyTitleSetting> titles = PbGlobalData.getInstance().getGPTitleSettingArray_DZ();
        // The first five title settings drop the sixth (换手率); a copy is passed, and the original
        // list is written back in finally.
        PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbStockAloneTitleSetting.xml", new ArrayList<>(titles.subList(0, 5)));
        try {
            PbTOfferHQRightListAdapter adapter = (PbTOfferHQRightListAdapter) rows(page.mListViewRight);
            adapter.updateNewTitle();
            // After updateNewTitle, the reused row must shrink from six cells to the five titles
            // left.
            View rebound = adapter.getView(0, shown, page.mListViewRight);
            assertEquals(5, ((ViewGroup) rebound.findViewById(R.id.hv_item)).getChildCount());
        } finally {
            PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbStockAloneTitleSetting.xml", titles);
        }
    }

    @Test
    public void indexRankKeepsIndexColumnsWhenTitlesAreReread() {
        // 上证指数's rank page (801107, KEY 1) shows the four index columns, also after the titles are read again
        Intent rank = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY", 1);
        rank.putExtra("STOCKBUNDLE", bundle);
        PbHQPaiXuActivity sort = open(801107, from, rank, PbHQPaiXuActivity.class);
        ListView list = sort.findViewById(R.id.listView1);
        waitFor("the indexes", () -> rows(list).getCount() > 0);
        ((PbTOfferHQRightListAdapter) rows(list)).updateNewTitle();
        assertEquals(4, ((ViewGroup) row(list, 0).findViewById(R.id.hv_item)).getChildCount());
    }

    /**
     * Opens a page id through PbFirstMainActivity and returns the first fragment of the requested
     * class; the test fails with an AssertionError if there is none.
     */
    private Fragment listPage(int pageId, Class<? extends Fragment> page) {
        Intent intent = new Intent();
        intent.putExtra("pageId", pageId);
        PbFirstMainActivity main = open(pageId, from, intent, PbFirstMainActivity.class);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no list page " + pageId);
    }

    /**
     * Contract ids of the list's rows in order; every item must be a PbNameTableItem, or the cast
     * throws.
     */
    private static List<String> codes(ListView list) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            codes.add(((PbNameTableItem) rows(list).getItem(i)).ContractID);
        }
        return codes;
    }

    /**
     * Finds the tile, then the label inside it, so the same label id can be read from each of the
     * tiles.
     */
    private static String tileText(View content, int tile, int label) {
        return ((TextView) content.findViewById(tile).findViewById(label)).getText().toString();
    }

    @Test
    public void optionFilterNarrowsTheOptions() {
        // Kept as a controller so that setFilter can pause and resume the filter around its
        // settings page.
        ActivityController<PbQQSaiXuanActivity> filter = Robolectric.buildActivity(PbQQSaiXuanActivity.class,
                startedBy(801201, from)).setup();
        ListView list = filter.get().findViewById(R.id.hotoption_listView1);
        // first run: near-month calls profitable on a 5% rise, at any lever
        waitFor("the options of the first filter", () -> list.getAdapter() != null && rows(list).getCount() > 0
                && !optionPrice(list, 0).startsWith("-"));
        for (int i = 0; i < rows(list).getCount(); i++) {
            assertTrue(optionName(list, i), optionName(list, i).contains("购"));
        }

        // settings: near-month puts on a 30% fall: all seven strikes
        setFilter(filter, 3, 40, R.id.ganggan_0);
        // (the first filter's calls may be seven too: the list is the puts' once its first row is one)
        waitFor("the puts", () -> rows(list).getCount() == 7 && optionName(list, 0).contains("沽")
                && !optionPrice(list, 6).startsWith("-"));
        for (int i = 0; i < 7; i++) {
            assertTrue(optionName(list, i), optionName(list, i).contains("沽"));
        }
        // The summary line shows the new settings; a progress of 40 is what gives the 30% shown
        // here.
        assertTrue(((TextView) filter.get().findViewById(R.id.tv_current)).getText().toString().startsWith("全部标的 短期看跌 看跌幅度 30%"));

        // a lever under 10 leaves none of them (each costs less than a tenth of the underlying)
        setFilter(filter, 3, 40, R.id.ganggan_1);
        waitFor("no options", () -> rows(list).getCount() == 0);
        assertEquals("当前筛选条件暂无合约", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void futuresOptionsTabShowsCallsAndPutsOfTheFuture() {
        // the main screen's quotes tab, then 期货期权 from the list under its title
        ViewGroup bottom = (ViewGroup) ((ViewGroup) from.findViewById(R.id.llayout_bottom_panel)).getChildAt(0);
        for (int i = 0; i < bottom.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) bottom.getChildAt(i);
            if ("行情".contentEquals(((TextView) cell.getChildAt(1)).getText())) {
                cell.performClick();
            }
        }
        idle();
        from.findViewById(R.id.tv_public_head_middle_name_withimg).performClick();
        // The title tap opens a popup whose list names the quote sections; each row is built with
        // getView and its rl_item clicked.
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_item);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            View choice = choices.getAdapter().getView(i, null, choices);
            if ("期货期权".contentEquals(((TextView) choice.findViewById(R.id.tv_name)).getText())) {
                choice.findViewById(R.id.rl_item).performClick();
            }
        }
        idle();
        ListView calls = from.findViewById(R.id.lv_t_quote_left);
        ListView strikes = from.findViewById(R.id.lv_t_quote_middle);
        ListView puts = from.findViewById(R.id.lv_t_quote_right);
        // one expiry of the copper future's options: a call and a put at each of two strikes, each priced
        waitFor("the options with prices", () -> rows(strikes).getCount() == 2
                && tPrice(calls, 0, true) > 0 && tPrice(calls, 1, true) > 0 && tPrice(puts, 0, false) > 0 && tPrice(puts, 1, false) > 0);
        assertEquals("沪铜2608", ((TextView) from.findViewById(R.id.tv_t_quote_biaodi_name)).getText().toString());
        assertEquals("78000", rows(strikes).getItem(0));
        assertEquals("79000", rows(strikes).getItem(1));
        // calls on the left cost less at the higher strike, puts on the right more
        assertTrue(tPrice(calls, 0, true) > tPrice(calls, 1, true));
        assertTrue(tPrice(puts, 0, false) < tPrice(puts, 1, false));
    }

    /** Last price (the column next to the strikes) of a T-quote row; the calls' columns run right to left. */
    private static double tPrice(ListView side, int i, boolean calls) {
        // Calls take their last child and puts their first, since both sides mirror around the
        // strike column.
        ViewGroup cells = (ViewGroup) row(side, i);
        return Double.parseDouble(((TextView) cells.getChildAt(calls ? cells.getChildCount() - 1 : 0)).getText().toString());
    }

    /** Opens the filter's settings from its button, picks period, rise/fall step and lever, and starts. */
    private static void setFilter(ActivityController<PbQQSaiXuanActivity> filter, int period, int zdfProgress, int lever) {
        // The steps follow the app's own order: the button starts the settings page, the filter is
        // paused while it is shown, and it is resumed after the settings finish.
        filter.get().findViewById(R.id.btn_update).performClick();
        Intent intent = shadowOf(filter.get()).getNextStartedActivity();
        filter.pause();
        PbSaiXuanSettingActivity settings = Robolectric.buildActivity(PbSaiXuanSettingActivity.class, intent).setup().get();
        GridView periods = settings.findViewById(R.id.correct_hotoption_gv);
        // The period cell's view is built and passed with its position, as a real tap would pass
        // it.
        periods.performItemClick(periods.getAdapter().getView(period, null, periods), period, period);
        SeekBar zdf = settings.findViewById(R.id.seekbar_zdtitle);
        zdf.setProgress(zdfProgress);
        // setProgress fires no touch callbacks, so the end of a drag is reported by hand for the
        // step to be taken.
        settings.onStopTrackingTouch(zdf);
        ((RadioButton) settings.findViewById(lever)).performClick();
        settings.findViewById(R.id.correct_hot_page_start_optional_btn).performClick();
        // The start button must close the settings page, or the filter would not be resumed on the
        // new settings.
        assertTrue(settings.isFinishing());
        filter.resume();
    }

    private static Intent startedBy(int pageId, Activity from) {
        // An empty intent for the page id; the intent the command started is returned, or null if
        // it started none.
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, from, new Intent(), false));
        return shadowOf(from).getNextStartedActivity();
    }

    private static String optionName(ListView list, int i) {
        View row = rows(list).getView(i, null, list);
        // The "" between the two CharSequence texts turns the + into a string join, which the two
        // texts alone would not compile to.
        return ((TextView) row.findViewById(R.id.item1)).getText() + "" + ((TextView) row.findViewById(R.id.item1_xqj)).getText();
    }

    private static String optionPrice(ListView list, int i) {
        return ((TextView) rows(list).getView(i, null, list).findViewById(R.id.item2)).getText().toString();
    }

    static double number(String text) {
        // Drops % and + so "+1.23%" gives 1.23 while a minus sign stays; a text that still isn't a
        // number, such as a "-" placeholder, throws NumberFormatException.
        return Double.parseDouble(text.replace("%", "").replace("+", ""));
    }

    static boolean isSorted(ListView list, int c, boolean desc) {
        int n = rows(list).getCount();
        // Fewer than two rows never count as sorted, so a wait can't end on an empty or one-row
        // list.
        if (n < 2) {
            return false;
        }
        for (int i = 1; i < n; i++) {
            double a = number(cell(list, i - 1, c)), b = number(cell(list, i, c));
            // Equal neighbours pass in both directions: 3.1, 2.0, 2.0 is sorted largest first.
            if (desc ? a < b : a > b) {
                return false;
            }
        }
        return true;
    }
}
