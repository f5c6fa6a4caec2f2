/*
 * Drives the app's start under Robolectric the way the system launches it. Before each test, stub
 * HTTP servers start on fixed local ports, and they stop after it. The launcher activity is built,
 * and the main looper is pumped until it records a start of the main screen. That screen is then
 * built from the captured intent, its text is printed and drawn to a PNG, its quotes tab is
 * tapped, and its layout geometry is checked. Methods run in name order, so the full first start
 * runs before the test that sets the startup activity's static flag for a later launch.
 */
package com.galrero.pbmobile.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.servers.PbStubHttpServer;
import com.galrero.servers.certify.PbCertifyServer;
import com.galrero.servers.info.PbInfoServer;
import com.galrero.servers.upgrade.PbUpgradeServer;
import com.galrero.servers.ytz.PbYunTZServer;
import com.wuxibxg.mhdxh.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app from its start, as Android starts it: the manifest's Application, the launcher, the main
 * screen. Run alone it is the README's start command: it prints the main screen's text and saves
 * a picture of it to target/pb-main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the app's first start in the process comes first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PbAppStartTest {
    /**
     * Servers and ports are paired by index: servers[i] listens on ports[i]. Both arrays must keep
     * the same length and order. JUnit builds a fresh instance per test, so each test gets new
     * server objects.
     */
    private final PbStubHttpServer[] servers = {
            new PbInfoServer(), new PbCertifyServer(), new PbYunTZServer(), new PbUpgradeServer()};
    private final int[] ports = {18081, 18082, 18083, 18084};

    @Before
    public void startServers() throws Exception {
        // ShadowLog.stream is System.out only when the pb.log system property is set (for example
        // with -Dpb.log), and null otherwise. The test method later reuses this null check to turn
        // PbLog's logcat output on or off.
        ShadowLog.stream = System.getProperty("pb.log") != null ? System.out : null;
        for (int i = 0; i < servers.length; i++) {
            // Servers must listen before any activity is built, because the app contacts them
            // during start-up.
            servers[i].start(ports[i]);
        }
    }

    @After
    public void stopServers() {
        for (PbStubHttpServer server : servers) {
            server.stop();
        }
    }

    @Test
    public void appStartsToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof HostApplication);
        // The permission is granted before the launcher is built, so the start-up path runs as if
        // the user had already allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PbLog.setLogCat(ShadowLog.stream != null);

        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        Intent next = null;
        // Polling loop. Each round sleeps 50 ms of real time so background threads can progress,
        // then advances the main looper's clock by 100 ms. It stops at the first recorded activity
        // start, or after 300 rounds (about 15 s real, 30 s simulated).
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next = shadowOf(startup).getNextStartedActivity();
        }
        assertNotNull("the start-up screen opened nothing", next);
        // The start-up screen must lead straight to PbFirstMainActivity, not to any other screen.
        assertEquals(PbFirstMainActivity.class.getName(), next.getComponent().getClassName());

        // The main screen is built from the captured intent, so any extras the start-up screen put
        // in it reach the activity.
        Activity main = Robolectric.buildActivity(PbFirstMainActivity.class, next).setup().get();
        // A fixed 40 rounds (2 s real, 4 s simulated) with no exit condition, which gives the main
        // screen's loading time to fill its views.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        View screen = main.getWindow().getDecorView();
        String home = show(screen, "Main screen", "target/pb-main-screen.png");
        // The home screen must show all three tab labels: 行情, 交易 and 自选.
        assertTrue(home.contains("行情") && home.contains("交易") && home.contains("自选"));

        // The quotes tab, as a user taps it: the index tiles carry the quote stand-in's prices.
        View quotesTab = findClickableWithText(screen, "行情");
        assertNotNull(quotesTab);
        // After the click, the tab's content loads asynchronously; the loop below waits for it.
        quotesTab.performClick();
        String quotes = "";
        // Repeats until the collected text holds a number with exactly two decimals, such as
        // 3245.67, or 100 rounds have passed. "(?s)" lets "." match the newlines that collectText
        // puts between texts. The text is collected again each round because the views update in
        // place.
        for (int i = 0; i < 100 && !quotes.matches("(?s).*\\d+\\.\\d{2}.*"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            StringBuilder text = new StringBuilder();
            collectText(screen, text);
            quotes = text.toString();
        }
        // show() also lays the screen out at 1080×1920, so the position checks below use that
        // size.
        show(screen, "Quotes tab", "target/pb-quotes-screen.png");
        assertTrue("no prices on the quotes tab:\n" + quotes, quotes.matches("(?s).*\\d+\\.\\d{2}.*"));
        // its title sits in the middle of the bar, its tabs' names have room around them, and its
        // index tiles sit in a row
        View title = screen.findViewById(R.id.tv_public_head_middle_name_withimg);
        // 540 is half of the 1080-pixel width that savePicture lays out. The title's horizontal
        // centre must be within 2 pixels of it.
        assertEquals(540, title.getLeft() + title.getWidth() / 2, 2);
        TextView tab = (TextView) ((ViewGroup) screen.findViewById(R.id.hlv_listview)).getChildAt(0).findViewById(R.id.hlv_tv);
        // The first tab of the horizontal tab list must be more than 10 pixels wider than its
        // text's measured width, which leaves padding around the name.
        assertTrue(tab.getWidth() > tab.getPaint().measureText(tab.getText().toString()) + 10);
        View shanghai = screen.findViewById(R.id.incl_shangz);
        View shenzhen = screen.findViewById(R.id.incl_shengz);
        // An equal top means the two index tiles share a row, and the left comparison puts 深证 to
        // the right of 上证.
        assertEquals(shanghai.getTop(), shenzhen.getTop());
        assertTrue(shenzhen.getLeft() > shanghai.getLeft());
        // the leading sectors' tiles name each sector's leading stock
        TextView lead = screen.findViewById(R.id.incl_lzhybk1).findViewById(R.id.tv_detail_stock_name);
        // A non-empty text without a dot means the tile shows a stock's name rather than a price.
        assertTrue(lead.getText().length() > 0 && !lead.getText().toString().contains("."));
    }

    @Test
    public void laterLaunchInTheProcessOpensTheMainScreenOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the start-up screen ran once already in this process, and the launcher opens it again
        PbStartupActivity.isStartupActivityFirstLaunched = false;
        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        // Checked at once, without idling the looper: on a later launch, the main screen's start
        // must already be recorded by the end of setup().
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertNotNull("the start-up screen opened nothing", next);
        assertEquals(PbFirstMainActivity.class.getName(), next.getComponent().getClassName());
        // 100 rounds (5 s real, 10 s simulated) give any delayed start time to fire. The assertion
        // that follows requires that none does, so the main screen opens only once.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertNull("a second main screen", shadowOf(startup).getNextStartedActivity());
    }

    /**
     * Prints the screen's visible text under title, saves its picture to png, and returns the text
     * so callers can assert on it. Saving the picture re-measures and re-lays out the view.
     */
    private static String show(View screen, String title, String png) throws Exception {
        StringBuilder text = new StringBuilder();
        collectText(screen, text);
        System.out.println(title + ":\n" + text);
        savePicture(screen, new File(png));
        return text.toString();
    }

    /** The clickable view that holds a TextView with exactly this text. */
    private static View findClickableWithText(View view, String text) {
        // Depth-first search, children in order; the first child subtree that holds the text
        // decides the result.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findClickableWithText(group.getChildAt(i), text);
                if (found != null) {
                    // A child subtree returned a match. That match is kept if it is clickable or
                    // if this group is not; otherwise this group replaces it. So the result climbs
                    // from the TextView to its nearest clickable ancestor, or stays the TextView
                    // when no ancestor is clickable.
                    return found.isClickable() || !view.isClickable() ? found : view;
                }
            }
        } else if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        return null;
    }

    private static void collectText(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE is skipped with its whole subtree. Only each view's own
        // visibility flag is tested.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Blank texts are dropped. Others are trimmed and written one per line, which the
            // price regex and the floating-gain checks elsewhere rely on.
            if (t != null && t.toString().trim().length() > 0) {
                out.append(t.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    private static void savePicture(View view, File file) throws Exception {
        // A fixed phone-sized frame. The 540-pixel centre check depends on this width.
        int w = 1080, h = 1920;
        // Measure and layout must both run before draw, or the views would have no size and draw
        // nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the target directory if missing. The path must have a parent directory, as the
        // "target/..." paths passed in do.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
