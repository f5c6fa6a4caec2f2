/*
 * Robolectric tests for stock trading on the trade page, new share subscription, the reverse repo,
 * and the trade tab's links for each login type. setUp starts the server and quotes, then logs
 * account 10000001 in and waits for the trade guide fragment, so every test begins logged in.
 * openTrade stores the page in the shared trade field, and order and tab act on that field, so
 * they work only after openTrade, or after a test has set trade itself. tabPages reads the trade
 * tab's local HTML and passes each pobo: link to the web view's client. It then records which
 * activity that link starts.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbQuoteTestSupport;
import com.galrero.pbmobile.hq.PbBondsReverseRepoActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.tradeserver.PbTradeServer;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job 8: stock trading on the trade screen (802101: buy, sell, orders, deals, positions) and new
 * share subscription (802150) and the reverse repo (802152, lent from its trade page) against the
 * trade server stand-in; account 10000001 holds 1000 浦发银行 (600000) at the start.
 */
@RunWith(RobolectricTestRunner.class)
public class PbStockTradeTest {
    private PbTradeServer server;
    private FragmentActivity main;
    /**
     * Set by openTrade or by a test, and read by order and tab.
     */
    private PbTradeDetailActivity trade;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        startQuotes();
        main = openLogin();
        typeAndLogin(main, "10000001", "111111");
        // A test starts only once the login has shown the guide fragment.
        assertTrue(waitFor(() -> shown(main) instanceof PbTradeGuideFragment));
    }

    /** The trade screen for 600000, opened as the quote pages' buy button opens it. */
    private void openTrade() {
        openTrade("600000", "浦发银行");
    }

    private void openTrade(String code, String name) {
        // The extras are the ones the quote pages' buy button sends, so the page opens as it would
        // from a quote.
        Intent intent = new Intent();
        intent.putExtra("IsFromHQDetail", true);
        intent.putExtra("mmlb", true);
        intent.putExtra("pageId", 802101);
        intent.putExtra("MarketID", (short) 1000);
        intent.putExtra("ContractID", code);
        trade = open(802101, main, intent, PbTradeDetailActivity.class);
        // The name shows only once the contract's data has loaded, and orders placed before that
        // point are not checked.
        assertTrue(waitFor(() -> findText(page(trade), name) != null));
    }

    @After
    public void tearDown() {
        PbTradeTestSupport.tearDown(server);
    }

    @Test
    public void buyFillsIntoDealsAndPositionsAndSellIsCheckedAgainstThem() {
        openTrade();
        // a buy at the counterparty price (the page's default) crosses the market and fills at once
        order();
        // The toast beginning with 委托编号 is the server's acceptance, and it comes before the deal
        // is listed.
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托编号")));
        tab("成交");
        // a stock order has no open/close: the side alone, not 买入开
        assertPageShows(trade, "浦发银行\n600000 \n买入 \n");
        // 买入 in a colour that reads on the white list (at least 3:1)
        CharSequence side = ((TextView) findText(page(trade), "买入 ")).getText();
        // The side's colour is read from the span on its first character.
        int fore = ((Spanned) side).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
        assertTrue(Integer.toHexString(fore) + " on white", PbQuoteTestSupport.contrast(fore, Color.WHITE) >= 3);
        tab("持仓");
        // 1000 shares held at the start plus the 100 bought make the 1100 total, while the
        // sellable count stays at 1000.
        assertPageShows(trade, "浦发银行\n[^\n]*\n1100\n1000 ");

        // the shares bought today cannot be sold yet: the server refuses, the page says why
        tab("卖出");
        ((EditText) page(trade).findViewById(R.id.pb_zq_amount)).setText("1100");
        order();
        // A sell of 1100 exceeds the 1000 sellable, so the server's refusal text shows in a
        // dialog.
        assertTrue(waitFor(() -> "可卖数量不足，可卖1000".equals(dialogMessage())));
        // Dismissing the refusal keeps the next order's confirmation as the dialog that
        // confirmDialog acts on.
        confirmDialog();

        ((EditText) page(trade).findViewById(R.id.pb_zq_amount)).setText("400");
        // 400 fits within the 1000 sellable, so this sell is accepted.
        order();
        tab("持仓");
        // 1100 − 400 leaves 700 in total, and 1000 − 400 leaves 600 sellable.
        assertPageShows(trade, "浦发银行\n[^\n]*\n700\n600 ");
        tab("成交");
        assertPageShows(trade, "浦发银行\n600000 \n卖出 \n");
        // 卖出 in a colour that reads as text on it (at least 4.5:1), apart from 买入's
        int sell = ((Spanned) ((TextView) findText(page(trade), "卖出 ")).getText())
                .getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
        // Text needs the stricter 4.5 ratio, and the colour must differ from the buy colour found
        // above.
        assertTrue(Integer.toHexString(sell) + " on white", PbQuoteTestSupport.contrast(sell, Color.WHITE) >= 4.5 && sell != fore);
    }

    @Test
    public void stockOfTheQuotesOutsideTheTradeDataIsBought() {
        // 中国平安 is in the quotes only: the trade server takes it, its name and price from them
        openTrade("601318", "中国平安");
        order();
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托编号")));
        tab("委托");
        assertPageShows(trade, "中国平安\n601318 \n买入 \n");
    }

    @Test
    public void workingOrderIsListedAndCancelled() {
        openTrade();
        // Before any side is chosen, the page's action button reads 买入.
        assertEquals("买入", ((TextView) page(trade).findViewById(R.id.btn_jy_zq_buy_sell)).getText().toString());
        typeOnKeyboard(page(trade).findViewById(R.id.pb_zq_price), "btn_price_", "7.50");
        order();
        tab("委托");
        // The dot is escaped for the regex, and 0/100 means none of the 100 shares have filled, so
        // the order is still working.
        assertPageShows(trade, "买入 \n7\\.50 \n0/100 \n已报");

        View cancel = page(trade).findViewById(R.id.tv_public_cancel_trans);
        // The cancel control shows only once the order row has loaded, so the test waits for it
        // before clicking.
        assertTrue(waitFor(() -> cancel.getVisibility() == View.VISIBLE));
        cancel.performClick();
        // Idling lets the cancel confirmation open before confirmDialog looks for it.
        idle();
        confirmDialog();
        assertTrue(waitFor(() -> "撤单请求已发送成功".equals(ShadowToast.getTextOfLatestToast())));
        // The same row now shows 已撤 in place of 已报.
        assertPageShows(trade, "7\\.50 \n0/100 \n已撤");
    }

    @Test
    public void orderWithoutAnAmountIsNotSent() {
        openTrade();
        ((EditText) page(trade).findViewById(R.id.pb_zq_amount)).setText("");
        page(trade).findViewById(R.id.btn_jy_zq_buy_sell).performClick();
        idle();
        assertEquals("请输入委托数量", ShadowToast.getTextOfLatestToast());
        // The check runs before any confirmation, so no dialog is left open.
        assertNull(showingDialog());
    }

    @Test
    public void newSharesAreSubscribedAndNumbered() {
        PbTradeXgsgActivity shares = open(802150, main, new Intent(), PbTradeXgsgActivity.class);
        // Today's issue row shows the quota of 8000.
        assertPageShows(shares, "沪新申购\n732888\n12.5元\n[^\n]*\n8000\n");
        // all of today's issues, each for as much as the quota allows (8000 of 10000 here)
        page(shares).findViewById(R.id.sg_quanxuan).performClick();
        // With every issue selected, the one-click button applies and opens one confirmation.
        page(shares).findViewById(R.id.xgsg_yijian).performClick();
        idle();
        confirmDialog();
        // The query tabs lie outside the page view, so the text is searched across the whole
        // window.
        clickText(shares.getWindow().getDecorView(), "配号查询");
        page(shares).findViewById(R.id.xgsg_zq_cx).performClick();
        // 8000 shares at 1000 a number: 8 numbers from the first one
        assertPageShows(shares, "732888\n10000001\nA123456789\n8\n沪新申购\n");
        // the 中签 tab opens with its list and empty view
        clickText(shares.getWindow().getDecorView(), "中签查询");
        // No assertion follows: the 中签 query passes if opening it throws nothing.
        page(shares).findViewById(R.id.xgsg_zq_cx).performClick();
    }

    @Test
    public void reverseRepoIsLentFromItsTradePage() {
        PbBondsReverseRepoActivity repos = open(802152, main, new Intent(), PbBondsReverseRepoActivity.class);
        ListView list = repos.findViewById(R.id.lv_bonds_reverse_repo);
        // The repo list fills asynchronously, so the test waits for at least one row before
        // clicking.
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        list.performItemClick(null, 0, 0);
        idle();
        // The row click starts the trade page by intent, so that intent is built into trade, and
        // page and tab then act on it.
        trade = Robolectric.buildActivity(PbTradeDetailActivity.class, shadowOf(repos).getNextStartedActivity()).setup().get();
        // the page knows the repo code: it shows its repo view and lends (9124) 1000 units at a
        // rate below the market's, which fills at once
        View repoView = page(trade).findViewById(R.id.bonds_reverse_repo_layout);
        assertTrue(waitFor(() -> findText(page(trade), "GC001") != null && repoView.getVisibility() == View.VISIBLE));
        typeOnKeyboard(page(trade).findViewById(R.id.pb_zq_price), "btn_price_", "1.000");
        ((EditText) page(trade).findViewById(R.id.pb_zq_amount)).setText("1000");
        page(trade).findViewById(R.id.btn_jy_zq_buy_sell).performClick();
        idle();
        // a lend is a sell of the repo code, and the confirmation says so
        assertEquals("确认卖出", ((TextView) showingDialog().findViewById(R.id.btn_pos)).getText().toString());
        confirmDialog();
        tab("成交");
        // The deal lists the repo with the code 204001 as a sell.
        assertPageShows(trade, "GC001\n204001 \n卖出");
    }

    /**
     * The trade tab after a login of each type shows that type's page of links (pbres/public), and
     * each link, as the tab's web view hands it on, opens its page.
     */
    @Test
    public void tradeTabLinksOpenThePagesOfEachLoginType() throws Exception {
        String order = "PbTradeDetailActivity";
        String password = "PbTradePwdChangeActivity";
        String statement = "PbTradeJSDActivity";
        String other = "PbTradeOtherActivity";
        // The stock tab, from the login in setUp, is checked first, and the other types each log
        // in afresh below.
        assertEquals(Arrays.asList(order, order, order, order, order, "PbTradeXgsgActivity", "PbTradeSgsgActivity",
                "PbBondsReverseRepoActivity", password), tabPages(main, "stock"));
        // Each row gives a page id, an account, a password, the pbres/public folder, and the pages
        // its links are expected to open in order.
        Object[][] types = {
                {802500, "60000001", "666666", "margin", Arrays.asList(order, order, order, order, order, order,
                        "PbRZRQTradeXQHQActivity", order, order, order, password)},
                {802200, "30000001", "333333", "option", Arrays.asList(order, order, order, order,
                        "PbQQTradeOptionSelectActivity", other, other, "PbQqBdsdActivity", statement, password)},
                {802300, "20000001", "222222", "future", Arrays.asList(order, order, order, order, other, statement,
                        "PbTradeJSDWebActivity", password)},
                {802600, "40000001", "444444", "gold", Arrays.asList(order, statement, password)},
                {802700, "50000001", "555555", "spot", Arrays.asList(order, statement, password)}};
        for (Object[] type : types) {
            PbTradeTestSupport.tearDown(null);
            // A bare activity stands in for the caller, so the activity that the UI command starts
            // can be read from it.
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            Intent intent = new Intent();
            intent.putExtra("pageId", (int) type[0]);
            PbUIManager.getInstance().execUICommand(new PbUICommand((int) type[0], from, intent, false));
            FragmentActivity tab = Robolectric.buildActivity(PbFirstMainActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            typeAndLogin(tab, (String) type[1], (String) type[2]);
            assertTrue(waitFor(() -> shown(tab) instanceof PbTradeGuideFragment));
            // The list must match in order, since tabPages records the links in the order they
            // appear in the file.
            assertEquals(type[4], tabPages(tab, (String) type[3]));
        }
    }

    /** What each link of the trade tab's page (which must be folder/index.html) opens. */
    private static List<String> tabPages(FragmentActivity tab, String folder) throws Exception {
        PbWebView web = ((PbTradeGuideFragment) shown(tab)).getPbWebView();
        // A 100 ms idle lets the web view record its load before the URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("/pbres/public/" + folder + "/index.html"));
        // The scheme is cut off to leave a path on disk, and the HTML is read from it as UTF-8.
        String html = new String(Files.readAllBytes(Paths.get(url.substring("file://".length()))), StandardCharsets.UTF_8);
        List<String> pages = new ArrayList<>();
        // Only double-quoted pobo: hrefs count, and they are taken in document order.
        Matcher link = Pattern.compile("href=\"(pobo:[^\"]+)\"").matcher(html);
        while (link.find()) {
            // Activities left over from earlier starts are drained, so the next one read is the
            // one from this link.
            while (shadowOf(tab).getNextStartedActivity() != null) {
                // what opened before
            }
            // The link is handed to the client as a tap on it would be.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
            idle();
            Intent next = shadowOf(tab).getNextStartedActivity();
            // A link that starts nothing records "nothing", and otherwise the class name is cut to
            // the part after its last dot.
            pages.add(next == null ? "nothing" : next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        return pages;
    }

    /** Presses the page's buy/sell button and confirms the order. */
    private void order() {
        // The same button is used for buy and sell, and which one it sends depends on the chosen
        // tab.
        page(trade).findViewById(R.id.btn_jy_zq_buy_sell).performClick();
        idle();
        confirmDialog();
    }

    private void tab(String name) {
        // The tab names are matched by their text in the page's header navigation.
        clickText(trade.findViewById(R.id.pb_head_navigation_tab3), name);
    }
}
