package com.galrero.pbmobile.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.hqunit.PbNameTable;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbQuoteTestSupport;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.tradeserver.PbTradeServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * What the stock trade tests share: the trade server stand-in, the login page of the trade tab,
 * the pages' own keyboards and dialogs, and bounded waits on the main looper.
 */
final class PbTradeTestSupport {
    /**
     * The port the app's PbTradeModule.ini names; PbTradeLoginTest also restarts the server on it.
     */
    static final int PORT = 9902;

    private PbTradeTestSupport() {
    }

    /**
     * Starts the trade server stand-in on the port of the app's PbTradeModule.ini. The app itself
     * was set up by its Application (HostApplication); what the start-up screen sets is set here
     * too, as the trade screens need it.
     */
    static PbTradeServer startServer() throws Exception {
        PbMobileApplication.APP_STATUS = PbMobileApplication.APP_STATUS_NORMAL;
        PbQuoteTestSupport.unpackConf();
        PbTradeServer server = new PbTradeServer();
        // another run on this machine may hold the port for a while
        for (long end = System.currentTimeMillis() + 300000; ; Thread.sleep(200)) {
            try {
                // Retried every 200 ms for up to 300 s while the port is bound; only BindException
                // is retried, and past the deadline it is thrown.
                server.start(PORT);
                return server;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    /**
     * Connects to the quote server (the stand-in shadow) as the start-up screen does, and waits for
     * the name tables, which the trade pages read the instruments from.
     */
    static void startQuotes() {
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        PbRegisterManager.getInstance().doLogin(false);
        // The wait's result is not checked: after about 10 s this returns without the name tables.
        waitFor(() -> {
            PbNameTable sh = PbHQDataManager.getInstance().getNameTable((short) 1000);
            return sh != null && sh.getNum(1000) > 0;
        });
    }

    /** Logs every account out, forgets them and stops the server, so the next test starts clean. */
    static void tearDown(PbTradeServer server) {
        // Order matters: log out, let held answers pass, forget the accounts, finish pages, run
        // the looper, then stop the server and reset reconnects.
        PbJYDataManager.getInstance().logoutAllAccount(0, 0);
        // the data loop hands on the answers it already holds before the accounts are forgotten
        PbQuoteTestSupport.pause(300);
        PbJYDataManager.getInstance().clearTradeConnectData();
        // the pages a test opened end with it, so none of them acts in a later test
        PbActivityStack.getInstance().finishAllActivity();
        idle();
        // Null when startServer threw in setUp.
        if (server != null) {
            server.stop();
        }
        // a reconnect that a test's end cut short (its answer died with the looper) is not left running
        PbTradeReconnectManager.getInstance().reset();
    }

    static void idle() {
        // Runs only the tasks already due on the main looper; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, 10 s at most; returns whether it held. */
    static boolean waitFor(BooleanSupplier done) {
        // 200 rounds with a 50 ms sleep make about 10 s; the condition is checked once more at the
        // end.
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Interrupted: the flag is set again and false returned without a last check.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** The stock trade tab (802100) of the main screen, opened as the app opens it: its login page. */
    static FragmentActivity openLogin() {
        // A plain activity serves as the page the command starts from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        intent.putExtra("pageId", 802100);
        PbUIManager.getInstance().execUICommand(new PbUICommand(802100, from, intent, false));
        // Robolectric records the start without launching it, so the activity is built from the
        // recorded intent.
        Intent started = shadowOf(from).getNextStartedActivity();
        FragmentActivity main = Robolectric.buildActivity(PbFirstMainActivity.class, started).setup().get();
        idle();
        return main;
    }

    /** Types account and password on the login screen (the password on its own keyboard) and presses login. */
    static void typeAndLogin(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.edit_zhanghu)).setText(account);
        // An empty password types nothing, leaving the field empty for the page's own check.
        if (!password.isEmpty()) {
            typeOnKeyboard(login.findViewById(R.id.edit_mima), "digit_btn_", password);
        }
        CheckBox riskBook = login.findViewById(R.id.ckb_read_file);
        // Clicked only when shown and unchecked, so a second call does not uncheck it.
        if (riskBook.getVisibility() == View.VISIBLE && !riskBook.isChecked()) {
            riskBook.performClick();
        }
        login.findViewById(R.id.btn_trade_login).performClick();
        idle();
    }

    /** Opens a page from an activity the way the app does, and builds the activity it started. */
    static <T extends Activity> T open(int pageId, Activity from, Intent intent, Class<T> expected) {
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, from, intent, false));
        Intent started = shadowOf(from).getNextStartedActivity();
        // Only the next recorded start is read; any other page started first fails here.
        if (started == null || !expected.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("page " + pageId + " opened " + started);
        }
        T activity = Robolectric.buildActivity(expected, started).setup().get();
        idle();
        return activity;
    }

    /** The latest dialog still showing, or null. */
    static Dialog showingDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first; dismissed dialogs stay in the list, so those no longer showing are
        // skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Message of the latest dialog still showing, or null. */
    static String dialogMessage() {
        Dialog d = showingDialog();
        // Null too when the dialog has no txt_msg view.
        TextView msg = d == null ? null : d.findViewById(R.id.txt_msg);
        return msg == null ? null : msg.getText().toString();
    }

    /** The page (fragment) that activity shows now, or null. */
    static Fragment shown(FragmentActivity activity) {
        // The first visible fragment in the manager's order.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** The root view of the page that activity shows now. */
    static View page(FragmentActivity activity) {
        Fragment f = shown(activity);
        if (f == null) {
            throw new AssertionError("no page shown");
        }
        return f.getView();
    }

    /** Waits until the page activity shows has text matching regex (whole text, dots match lines too). */
    static void assertPageShows(FragmentActivity activity, String regex) {
        // The regex is used as given, not quoted; (?s) lets the dots cross the line breaks text
        // adds.
        if (!waitFor(() -> text(page(activity)).matches("(?s).*" + regex + ".*"))) {
            throw new AssertionError("the page does not show /" + regex + "/ but:\n" + text(page(activity)));
        }
    }

    /** Whether view shows whole after a finger drags the bottom of its screen up by a quarter of it. */
    static boolean shownAfterSwipeUp(View view) {
        // frames pass first, so the page is laid out as it shows
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View screen = view.getRootView();
        float x = screen.getWidth() / 2f;
        // One pixel above the bottom edge, so the touch lands inside the screen.
        float y = screen.getHeight() - 1;
        long t = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of y/40 each, a quarter of y in all: for a height of 800, y is 799 and the
            // last move ends near 599.
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - y * i / 40, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - y / 4, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        android.graphics.Rect shown = new android.graphics.Rect();
        // Whole means the visible part is as tall as the view; a view partly off the screen gives
        // less.
        return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight();
    }

    /** Clicks the visible view of root that shows exactly text (a tab, a button). */
    static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        v.performClick();
        idle();
    }

    static View findText(View view, String text) {
        // Views not visible are skipped with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters shown, whatever spans the text carries.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first, so the first match in child order wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Touches field, which opens the page's own keyboard, and presses the keys named idPrefix + the
     * character ("point" for '.'), as a user types on that keyboard.
     */
    static void typeOnKeyboard(EditText field, String idPrefix, String keys) {
        long t = android.os.SystemClock.uptimeMillis();
        // Only an up event is sent to the field.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        // The latest popup window is taken as the keyboard that touch opened.
        PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.content.res.Resources res = field.getResources();
        for (char c : keys.toCharArray()) {
            // For example "1.5" presses digit_btn_1, digit_btn_point and digit_btn_5.
            String name = idPrefix + (c == '.' ? "point" : String.valueOf(c));
            // Ids are looked up by name, so prefix and characters must match ids in the keyboard
            // layout.
            keyboard.getContentView().findViewById(res.getIdentifier(name, "id", field.getContext().getPackageName()))
                    .performClick();
        }
        keyboard.dismiss();
        idle();
    }

    /** Presses the confirm button of the dialog showing. */
    static void confirmDialog() {
        Dialog d = showingDialog();
        if (d == null) {
            throw new AssertionError("no dialog to confirm");
        }
        d.findViewById(R.id.btn_pos).performClick();
        idle();
    }

    /** All the text that view and its children show, a line each (cells of two lines give two). */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden views add nothing, nor do their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // \r\n becomes \n so each line ends the same way; a cell of two lines gives two lines.
            out.append(((TextView) view).getText().toString().replace("\r\n", "\n")).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
