package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.hq.PbQuoteTestSupport.idle;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbQuoteTestSupport;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.tradeserver.PbTradeServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What the futures, options, gold and spot trade tests share: the app's start-up steps and the
 * trade server stand-in, a quote page's trade buttons, the login screen, the lists of the trade
 * screens and bounded waits.
 */
final class PbTradeJobSupport {
    /**
     * Fixed port; another run on the same machine may hold it briefly (see start).
     */
    static final int PORT = 9902;
    /** The activities a test built, destroyed after it so no page outlives its test. */
    private static final List<ActivityController<?>> BUILT = new ArrayList<>();

    private PbTradeJobSupport() {
    }

    /** Starts the trade server and connects to the quote server as the start-up does. */
    static PbTradeServer start() throws Exception {
        // what the start-up screen does before the main screen: mark the app started, load the
        // market settings, connect to the quote server
        PbMobileApplication.APP_STATUS = PbMobileApplication.APP_STATUS_NORMAL;
        // Market settings load before the quote connection starts.
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        PbRegisterManager.getInstance().doLogin(false);
        PbStartupDataQuery.getInstance().startDataQuery(0);
        // quote() reads market 1000's name table, so start waits until it has entries.
        waitFor("the quote name tables", () -> {
            PbNameTable sh = PbHQDataManager.getInstance().getNameTable((short) 1000);
            return sh != null && sh.getNum(1000) > 0;
        });
        PbTradeServer server = new PbTradeServer();
        // the port may still be held by another run on this machine for a moment
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            try {
                server.start(PORT);
                return server;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    /** Logs every account out, forgets them and stops the server. */
    static void stop(PbTradeServer server) {
        try {
            // Logout runs first, then a pause so the answers already received are handled, then
            // the accounts are cleared.
            PbJYDataManager.getInstance().logoutAllAccount(0, 0);
            // the data loop hands on the answers it already holds before the accounts are forgotten
            PbQuoteTestSupport.pause(300);
            PbJYDataManager.getInstance().clearTradeConnectData();
            PbActivityStack.getInstance().finishAllActivity();
            // Pages are destroyed newest first.
            for (int i = BUILT.size() - 1; i >= 0; i--) {
                try {
                    BUILT.get(i).pause().stop().destroy();
                } catch (RuntimeException e) {
                    // a page that finished itself is already past these steps
                }
            }
        } finally {
            // Runs even when logout or a page's teardown throws, so the next test starts with no
            // pages, no server and no reconnect.
            BUILT.clear();
            if (server != null) {
                server.stop();
            }
            // a reconnect that a test's end cut short (its answer died with the looper) is not left running
            PbTradeReconnectManager.getInstance().reset();
        }
    }

    /** The quote record of a contract, as a quote page holds it when the user trades from it. */
    static PbStockRecord quote(short market, String code) {
        PbNameTableItem item = new PbNameTableItem();
        PbHQDataManager.getInstance().getNameTable(market).getItemData(item, market, code);
        PbStockRecord record = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData_Other().getData(record, market, code, false);
        // Group and name come from the name table; the rest of the record comes from the quote
        // data.
        record.GroupFlag = item.GroupFlag;
        record.GroupOffset = item.GroupOffset;
        record.ContractName = item.ContractName;
        return record;
    }

    /**
     * A quote page's trade button for a contract: asks the quick trade manager to open the trade
     * page pageId for it (which first opens the login screen). Returns the quote page.
     */
    static Activity tradeFromQuote(short market, String code, int pageId) {
        Activity quotePage = build(Activity.class, null);
        // The quote page goes on the activity stack, as a page the app opened would be.
        PbActivityStack.getInstance().addActivity(quotePage);
        PbQuickTradeManager.getInstance().quickJumpTrade(true, quote(market, code), pageId);
        idle();
        return quotePage;
    }

    /**
     * A quote page's buy button for a contract: the quick trade manager's order dialog (802400)
     * for a buy of it. Returns the quote page.
     */
    static Activity quickBuyFromQuote(short market, String code) {
        Activity quotePage = build(Activity.class, null);
        PbActivityStack.getInstance().addActivity(quotePage);
        PbQuickTradeManager.getInstance().quickTrade(true, quote(market, code), 801001);
        idle();
        return quotePage;
    }

    /**
     * Logs in on the login screen that from opened (account and password typed, the password on
     * the screen's own keyboard), and returns what from opened next.
     */
    static Intent login(Activity from, String account, String password) {
        // The first activity from started must be the login screen; nothing else is accepted.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("no login screen opened", started);
        assertEquals(PbTradeLoginActivity.class.getName(), started.getComponent().getClassName());
        PbTradeLoginActivity login = build(PbTradeLoginActivity.class, started);
        ((EditText) login.findViewById(R.id.edit_zhanghu)).setText(account);
        EditText pwd = login.findViewById(R.id.edit_mima);
        long t = SystemClock.uptimeMillis();
        // A touch-up on the password field opens the screen's own keyboard popup, which is then
        // read from the application.
        pwd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int[] digits = {R.id.digit_btn_0, R.id.digit_btn_1, R.id.digit_btn_2, R.id.digit_btn_3, R.id.digit_btn_4,
                R.id.digit_btn_5, R.id.digit_btn_6, R.id.digit_btn_7, R.id.digit_btn_8, R.id.digit_btn_9};
        for (char c : password.toCharArray()) {
            // Password must be digits only. Any other character gives an index outside the array.
            keyboard.getContentView().findViewById(digits[c - '0']).performClick();
        }
        keyboard.dismiss();
        CheckBox riskBook = login.findViewById(R.id.ckb_read_file);
        // Ticked only when shown and unticked, since a click on a ticked box would untick it.
        if (riskBook.getVisibility() == View.VISIBLE && !riskBook.isChecked()) {
            riskBook.performClick();
        }
        login.findViewById(R.id.btn_trade_login).performClick();
        // The login is over once its screen finishes; the return is null if from started nothing
        // after it.
        waitFor("the end of the login", login::isFinishing);
        idle();
        return shadowOf(from).getNextStartedActivity();
    }

    /** Builds an activity as Android starts it, to be destroyed after the test. */
    static <T extends Activity> T build(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // Registered before setup, so a page whose setup throws is still torn down in stop.
        BUILT.add(controller);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Opens a page from an activity the way the app does, and builds the activity it started. */
    static <T extends Activity> T open(int pageId, Activity from, Intent intent, Class<T> expected) {
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, from, intent, false));
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("page " + pageId + " opened nothing", started);
        return build(expected, started);
    }

    /** The rows of the first list shown under view; none when it shows no list. */
    static List<Object> rows(View view) {
        List<Object> rows = new ArrayList<>();
        ListView list = findList(view);
        // With no visible list or no adapter the result is empty, not null.
        if (list != null && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                rows.add(list.getAdapter().getItem(i));
            }
        }
        return rows;
    }

    /** Whether a list row (a JSON object) under view has field equal to value. */
    static boolean hasRow(View view, String field, String value) {
        for (Object row : rows(view)) {
            // Rows that are not JSON objects never match.
            if (row instanceof JSONObject && value.equals(((JSONObject) row).getAsString(field))) {
                return true;
            }
        }
        return false;
    }

    /** Taps the view viewId of row position of the first list shown under view. */
    static void tapInRow(View view, int position, int viewId) {
        // view must show a list: with none, findList returns null and this throws.
        ListView list = findList(view);
        // the row as the list shows it (the list may be scrolled out of the small test screen)
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(viewId).performClick();
        idle();
    }

    private static ListView findList(View view) {
        // Hidden views and everything under them are skipped; the first visible list in
        // depth-first order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** All the text that view and its visible children show, a line each. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden subtrees give no text. Every TextView, buttons and edit fields included, gives
        // one line.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
