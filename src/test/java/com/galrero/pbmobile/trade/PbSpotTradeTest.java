/*
 * Robolectric tests that drive the spot order page end to end against a trade server that setUp
 * starts before each test and tearDown stops after it. Each test opens the page from a quote for
 * AG100 and logs in, then works the page's widgets and confirmation dialogs. The server answers
 * asynchronously, so every outcome is read from the page's list or popups only after waitFor or
 * idle has let the main looper run.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeJobSupport.hasRow;
import static com.galrero.pbmobile.trade.PbTradeJobSupport.text;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbQuoteTestSupport;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.tradeserver.PbTradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 11, spot: an order from the spot order page fills and shows in the page's list. */
@RunWith(RobolectricTestRunner.class)
public class PbSpotTradeTest {
    /**
     * Started fresh by setUp and handed to stop in tearDown, so no order from one test carries
     * into the next.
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
    public void buyOrderFillsAndShowsInList() {
        // Every test enters the trade page the same way: a quote page for AG100, then a login on
        // it that is passed into build.
        Activity quote = PbTradeJobSupport.tradeFromQuote((short) 31026, "AG100", 802701);
        PbTradeDetailActivity trade = PbTradeJobSupport.build(PbTradeDetailActivity.class,
                PbTradeJobSupport.login(quote, "50000001", "555555"));
        View list = trade.findViewById(R.id.pb_xh_xd_flipper);
        // The list must lack the row before the order, so the later wait proves the new fill made
        // the row appear.
        assertFalse(hasRow(list, "63", "AG100"));
        // the amount's step buttons read − and +, and the open/close choice shows the page's own, 自动
        assertTrue(text(trade.findViewById(R.id.qq_reduceamount)).startsWith("−"));
        assertTrue(text(trade.findViewById(R.id.qq_addamount)).startsWith("+"));
        // The 自动 radio is checked without any action here, so it is the page's default.
        assertTrue(((RadioButton) trade.findViewById(R.id.pb_xh_qhzd_radio)).isChecked());

        // one lot at the page's default price, confirmed
        ((EditText) trade.findViewById(R.id.pb_qq_amount)).setText("1");
        trade.findViewById(R.id.order_buy_in_open).performClick();
        // The buy click opens the confirmation, and it is read at once as the latest dialog,
        // before anything else can open another.
        Dialog confirm = ShadowDialog.getLatestDialog();
        String shown = text(confirm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("白银现货100"));
        // Only the dialog's positive button sends the order; the click on the buy button alone
        // reaches no server.
        confirm.findViewById(R.id.btn_pos).performClick();

        // The fill comes back asynchronously, so the list is polled rather than checked once.
        waitFor("the filled order in the list", () -> hasRow(list, "63", "AG100"));
    }

    /**
     * A limit price typed on the page's price keyboard stays the order's price: the buy rests, shows
     * in the page's cancellable orders and is cancelled from there.
     */
    @Test
    public void limitOrderRestsAndIsCancelledFromThePage() {
        Activity quote = PbTradeJobSupport.tradeFromQuote((short) 31026, "AG100", 802701);
        PbTradeDetailActivity trade = PbTradeJobSupport.build(PbTradeDetailActivity.class,
                PbTradeJobSupport.login(quote, "50000001", "555555"));
        // The price goes in through the page's own keyboard buttons, the ones with the btn_price_
        // prefix, rather than through setText.
        PbTradeTestSupport.typeOnKeyboard(trade.findViewById(R.id.pb_qq_price), "btn_price_", "7000");
        ((EditText) trade.findViewById(R.id.pb_qq_amount)).setText("1");
        assertTrue(text(trade.findViewById(R.id.order_buy_in_open)).contains("买入"));
        trade.findViewById(R.id.order_buy_in_open).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String shown = text(confirm.getWindow().getDecorView());
        // The dialog repeats 7000, showing that the typed price was not swapped for the default
        // before sending.
        assertTrue(shown, shown.contains("7000"));
        confirm.findViewById(R.id.btn_pos).performClick();

        // the page's list tab of cancellable orders
        PbTradeTestSupport.clickText(trade.findViewById(R.id.pb_xh_xd_viewchoose), "可撤");
        View list = trade.findViewById(R.id.pb_xh_xd_flipper);
        waitFor("the resting order", () -> hasRow(list, "129", "7000"));
        // Row 0 is the only resting order, and its cancel control is tapped.
        PbTradeJobSupport.tapInRow(list, 0, R.id.tv_kc_cd);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // An empty list, rather than a changed row, shows that the cancel went through.
        waitFor("no resting order", () -> PbTradeJobSupport.rows(list).isEmpty());
    }

    /** The keyboard's 超价 key on a price stepped with + (no price type chosen) leaves that price. */
    @Test
    public void overLimitKeyKeepsASteppedPrice() {
        Activity quote = PbTradeJobSupport.tradeFromQuote((short) 31026, "AG100", 802701);
        PbTradeDetailActivity trade = PbTradeJobSupport.build(PbTradeDetailActivity.class,
                PbTradeJobSupport.login(quote, "50000001", "555555"));
        EditText price = trade.findViewById(R.id.pb_qq_price);
        // A + step sets a price without choosing a price type, which is the case the 超价 key must
        // leave alone.
        trade.findViewById(R.id.qq_addprice).performClick();
        String stepped = price.getText().toString();
        // The price keyboard opens on a touch release, so an ACTION_UP with matching down and
        // event times is sent straight to the field.
        long t = SystemClock.uptimeMillis();
        price.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        // Idling lets the popup show before it is fetched as the application's latest popup
        // window.
        PbQuoteTestSupport.idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.btn_price_chaojia).performClick();
        assertEquals(stepped, price.getText().toString());
    }
}
