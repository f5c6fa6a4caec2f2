package com.galrero.pbmobile.hq;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Set-up shared by the quote tests: the manifest's Application has started the app; this goes
 * through the start-up screen to the main screen, and opens pages through PbUIManager.
 */
public final class PbQuoteTestSupport {

    private PbQuoteTestSupport() {
    }

    /**
     * Starts the app as a visitor: the start-up screen, the quote login that a visitor's choice on
     * its sign-in page makes, then the main screen it opens once the quotes are connected.
     */
    public static PbFirstMainActivity startApp() {
        // a start-up query that an earlier test left unanswered times out and is sent again, as
        // the app's timers (gone with that test's looper) do
        if (PbHQStartQueryManager.getInstance().isQuering()) {
            PbHQStartQueryManager.getInstance().setStatusWhenTimeout();
            PbHQStartQueryManager.getInstance().sendTimeoutQueries();
        }
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the start-up screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        // its first steps (upgrade check, settings, sign-in) run from messages: wait for the
        // sign-in page, or for the main screen when this process started once already
        final Intent[] next = new Intent[1];
        final View signIn = startup.findViewById(R.id.rlayout_certify);
        waitFor("the sign-in page", () -> (next[0] = shadowOf(startup).getNextStartedActivity()) != null
                || signIn.getVisibility() == View.VISIBLE);
        // No started activity means the sign-in page showed, so the visitor login is made here.
        if (next[0] == null) {
            PbRegisterManager.getInstance().doLogin(false);
            waitFor("the main screen", () -> (next[0] = shadowOf(startup).getNextStartedActivity()) != null);
        } else if (PbHQDataManager.getInstance().getNameTable((short) 1000) == null) {
            // an earlier start of this process stopped before its quote login
            PbRegisterManager.getInstance().doLogin(false);
        }
        Intent main = next[0];
        waitFor("the quote name tables", () -> {
            PbNameTable sh = PbHQDataManager.getInstance().getNameTable((short) 1000);
            PbNameTable sz = PbHQDataManager.getInstance().getNameTable((short) 1001);
            // Both name tables, 1000 and 1001, must hold rows before any list page can show its
            // stocks.
            return sh != null && sz != null && sh.getNum(1000) > 0 && sz.getNum(1001) > 0;
        });
        return Robolectric.buildActivity(PbFirstMainActivity.class, main).setup().get();
    }

    /** Opens the stocks list (801101) from the main screen and waits for its rows and prices. */
    public static PbGuPiaoFragment openStocks(Activity main) {
        Intent intent = new Intent();
        intent.putExtra("pageId", 801101);
        PbFirstMainActivity page = open(801101, main, intent, PbFirstMainActivity.class);
        // If several fragments match, the last one wins.
        PbGuPiaoFragment stocks = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof PbGuPiaoFragment) {
                stocks = (PbGuPiaoFragment) f;
            }
        }
        assertNotNull("no stocks page", stocks);
        final PbGuPiaoFragment list = stocks;
        waitFor("stock rows with prices", () -> list.mDatas.size() == 6 && !cell(list.mListViewRight, 0, 0).startsWith("-"));
        return list;
    }

    public static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Header and footer wrappers shift positions; the wrapped adapter counts data rows only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    public static View row(ListView list, int i) {
        // A new view with no convert view, so it reflects the adapter's data now and not what the
        // screen last drew.
        return rows(list).getView(i, null, list);
    }

    public static String rowName(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.item1)).getText().toString();
    }

    /** Text of data column c (0 = the first title after the name) of row i. */
    public static String cell(ListView list, int i, int c) {
        ViewGroup cells = row(list, i).findViewById(R.id.hv_item);
        // A missing column throws, which waitFor counts as not ready.
        return ((TextView) cells.getChildAt(c)).getText().toString();
    }

    /** Opens a page from an activity the way the app does, and builds the activity it started. */
    public static <T extends Activity> T open(int pageId, Activity from, Intent intent, Class<T> expected) {
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, from, intent, false));
        Intent started = shadowOf(from).getNextStartedActivity();
        // null means the command started no activity, for example an unknown page id.
        assertNotNull("page " + pageId + " opened nothing", started);
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check, so the first check already sees posted messages.
            idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // not there yet
            }
            // Checked after the condition, so the last round still gets one check.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // idle only moves the looper's clock, while the sleep gives the app's threads and
                // the server real time.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Returns without failing and keeps the interrupt flag set for the caller.
                return;
            }
        }
    }

    /**
     * Unpacks the conf files (pbres) again: PbGlobal starts once a process and unpacks them then,
     * but each test has a new files folder.
     */
    public static void unpackConf() {
        PbPlatMainController.getInstance().initialize(RuntimeEnvironment.getApplication());
        PbPlatMainController.getInstance().copyPbresConf(PbUpgradeManager.getInstance().getCurrentVersion(), null,
                "pbres.zip", true);
    }

    /** The contrast ratio of two colours: the lighter's luminance + 0.05 over the darker's + 0.05. */
    public static double contrast(int one, int other) {
        float a = Color.luminance(one);
        float b = Color.luminance(other);
        // White against black gives (1.0 + 0.05) / (0.0 + 0.05) = 21; two equal colours give 1.
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    public static void idle() {
        // Advances the looper clock by 10 ms, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Lets the app's own threads (the data loop, the modules) run for this long. */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
