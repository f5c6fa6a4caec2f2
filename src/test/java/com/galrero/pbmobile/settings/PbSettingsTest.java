/*
 * Opens settings and user-centre pages the way the app does, by passing page ids to the UI manager
 * from one plain activity, then builds the activity it started and checks what the page shows,
 * stores or opens next. Each test reads started intents through that activity's shadow and empties
 * the queue first, so the next intent read belongs to the action under test. Some tests start
 * local servers for trade, info, auth and video meetings on fixed ports; their finally blocks stop
 * these and reset the shared singletons, so one test's logins and callbacks do not leak into
 * another. Menu and bridge tests read links and onclick handlers out of the bundled HTML and
 * replay them.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.priderex.authsdk.BeginAuthenticationActivity;
import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.authserver.PbAuthServer;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbHomeFragment;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.hq.PbQuoteTestSupport;
import com.galrero.pbmobile.priderex.OCRIDActivity;
import com.galrero.pbmobile.qualerex.PbVideoActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.servers.info.PbInfoServer;
import com.galrero.tradeserver.PbTradeServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexOcr;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.shadows.PbVideoMeetingServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 14: the settings pages, opened by their page ids as the user centre opens them. */
@RunWith(RobolectricTestRunner.class)
public class PbSettingsTest {

    /**
     * Every page is opened from this activity, and started intents are read back through its
     * shadow, including those started by fragments and web views that have other hosts.
     */
    private Activity from;

    @Before
    public void setUp() {
        // the start-up screen has run (it marks the app so first); pages opened later need it
        PbMobileApplication.APP_STATUS = PbMobileApplication.APP_STATUS_NORMAL;
        // setup() runs the whole create, start and resume sequence, so this activity can start
        // others.
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(int pageId) throws Exception {
        // Each call removes one queued intent, so after the loop the queue holds only what this
        // command starts.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // what other screens opened before
        }
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, from, new Intent(), false));
        Intent next = shadowOf(from).getNextStartedActivity();
        // The page class is taken from the intent's component, so the caller's T must match the
        // activity the id opens.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        T page = (T) Robolectric.buildActivity(cls, next).setup().get();
        // Runs the work the new page posted while it was being created, before the caller reads
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void systemSettingsAreKept() throws Exception {
        PbSystemSettingActivity page = open(805007);
        ToggleButton yujing = page.findViewById(R.id.tb_yujing_msg_setting);
        boolean before = yujing.isChecked();
        yujing.performClick();
        ((RadioButton) page.findViewById(R.id.rb_local_side)).performClick();
        // The stored value is read with before as the default. If the key had never been written
        // the default would be returned, and the assertion against !before would fail.
        assertEquals(!before, PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsYuJingMsgSet", before));
        assertTrue(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSelfSyncSet", false));

        // A fresh instance must show the stored choices, so the page reads them back from
        // preferences.
        PbSystemSettingActivity again = open(805007);
        assertEquals(!before, ((ToggleButton) again.findViewById(R.id.tb_yujing_msg_setting)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_local_side)).isChecked());
        ((RadioButton) again.findViewById(R.id.rb_cloud_side)).performClick();
        // The default is true here, so false can only come from the value written by the click.
        assertFalse(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSelfSyncSet", true));
    }

    /** Colour the address list gives row pos (the one in use is marked). */
    private static int rowColour(ListView list, int pos) {
        View row = list.getAdapter().getView(pos, null, list);
        // Assumes the second child of each row is the TextView whose colour marks the address in
        // use.
        return ((TextView) ((ViewGroup) row).getChildAt(1)).getCurrentTextColor();
    }

    @Test
    public void addressPageMarksTheTradeServerInUse() throws Exception {
        // no trade account logged in yet
        PbJYDataManager.getInstance().clearTradeConnectData();
        PbSystemAddressActivity page = open(805008);
        ListView hq = page.findViewById(R.id.lv_system_hq_address);
        ListView jy = page.findViewById(R.id.lv_system_jy_address);
        assertEquals("127.0.0.1", hq.getAdapter().getItem(0));
        // Both lists come from the app's configuration; the first trade address carries port 9902,
        // which is the port the local trade server uses below.
        assertEquals("127.0.0.1:9902", jy.getAdapter().getItem(0));
        int normal = page.getResources().getColor(R.color.pb_address_normal);
        int current = page.getResources().getColor(R.color.pb_address_current);
        assertEquals(normal, rowColour(jy, 0));

        // a futures login on that server: the page then marks it as the one in use
        PbTradeServer trade = new PbTradeServer();
        trade.start(9902);
        try {
            Intent intent = new Intent(page, PbTradeLoginActivity.class);
            intent.putExtra("USE_LOGINTYPE", true);
            intent.putExtra("LOGINTYPE", "8");
            PbTradeLoginActivity login = Robolectric.buildActivity(PbTradeLoginActivity.class, intent).setup().get();
            ((EditText) login.findViewById(R.id.edit_zhanghu)).setText("20000001");
            long t = SystemClock.uptimeMillis();
            // An up touch on the password field brings up the app's own digit keyboard as a popup
            // window.
            login.findViewById(R.id.edit_mima).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Six presses of the 2 key enter the password.
            for (int i = 0; i < 6; i++) {
                keyboard.getContentView().findViewById(R.id.digit_btn_2).performClick();
            }
            keyboard.dismiss();
            CheckBox riskBook = login.findViewById(R.id.ckb_read_file);
            // The risk agreement box is clicked only when it shows and is unchecked, since
            // clicking a checked box would uncheck it.
            if (riskBook.getVisibility() == View.VISIBLE && !riskBook.isChecked()) {
                riskBook.performClick();
            }
            login.findViewById(R.id.btn_trade_login).performClick();
            // Polls for up to 400 rounds of 25 ms, about 10 s, until the login yields a current
            // user.
            for (int i = 0; i < 400 && PbJYDataManager.getInstance().getCurrentUser() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            // The page is opened again so that it reads the connection that is now in use.
            PbSystemAddressActivity again = open(805008);
            assertEquals(current, rowColour(again.findViewById(R.id.lv_system_jy_address), 0));
        } finally {
            PbJYDataManager.getInstance().logoutAllAccount(0, 0);
            // the data loop hands on the answers it already holds before the accounts are forgotten
            PbQuoteTestSupport.pause(300);
            PbJYDataManager.getInstance().clearTradeConnectData();
            shadowOf(Looper.getMainLooper()).idle();
            trade.stop();
        }
    }

    @Test
    public void tradeSettingsKeepTheOrderStyle() throws Exception {
        PbMyTradeSettingActivity page = open(805006);
        ((RadioButton) page.findViewById(R.id.rb_order_style_three_button)).performClick();
        // The three-button order style is stored as 1 under QHOrderUiStyle; the default of 0
        // proves that the click wrote it.
        assertEquals(1, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QHOrderUiStyle", 0));
        PbMyTradeSettingActivity again = open(805006);
        assertTrue(((RadioButton) again.findViewById(R.id.rb_order_style_three_button)).isChecked());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        PbSettingAboutActivity page = open(805009);
        // the version the app is installed as (and checks upgrades with)
        String version = page.getPackageManager().getPackageInfo(page.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) page.findViewById(R.id.tv_my_about_version)).getText().toString());
    }

    @Test
    public void aboutHelpOpensInTheBrowser() throws Exception {
        PbSettingAboutActivity page = open(805009);
        // as on a device: a browser takes web addresses, and an address no app takes fails the tap
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.BrowserActivity");
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        // The filter covers VIEW intents with http or https data, so the help link must use one of
        // those schemes to open.
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(browser, web);
        page.findViewById(R.id.rlayout_my_about_help).performClick();
        String help = shadowOf(page).getNextStartedActivity().getDataString();
        PbInfoServer info = new PbInfoServer();
        // The help address must point at this port. The server starts only after the tap, because
        // only the request below needs it.
        info.start(18081);
        try {
            // what the browser then loads
            assertEquals(200, ((HttpURLConnection) new URL(help).openConnection()).getResponseCode());
        } finally {
            info.stop();
        }
    }

    /** The "me" tab as the main screen hosts it; the page's bridge objects are on its web view. */
    private PbUserFragment meTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PbUserFragment me = new PbUserFragment();
        // commitNow attaches the fragment at once, so its web view and bridge objects exist when
        // it is returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return me;
    }

    /** Where the download of an account-opening app that isn't installed goes once the user confirms it, as a page asks. */
    private String download(PbWebView page, String app) throws Exception {
        ((SYSInterface) shadowOf(page).getJavascriptInterface("pbESYS")).sendMessageToNative("Pbkey_H5_Open_Account", app);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the dialog with its positive button, which starts the download as a view
        // intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        return shadowOf(from).getNextStartedActivity().getDataString();
    }

    @Test
    public void accountAppsDownloadOverHttps() throws Exception {
        // the "me" tab, the home tab beside it, and an H5 screen
        PbUserFragment me = meTab();
        // Both keys go through the same tab's bridge, and each must give an https link.
        assertTrue(download(me.getPbWebView(), "PbValue_H5_Home_Third_APP_2").startsWith("https:"));
        assertTrue(download(me.getPbWebView(), "PbValue_H5_Home_ZQ_Open_Account").startsWith("https:"));
        PbHomeFragment home = new PbHomeFragment();
        // The home tab is added into the same container as the 我的 tab, so both bridges are checked
        // under one host.
        me.getFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        assertTrue(download(home.getPbWebView(), "PbValue_H5_Home_Third_APP_2").startsWith("https:"));
        Intent url = new Intent().putExtra("url", "main/index.html");
        // A web screen opened on the H5 main page, the third host, must give https links as well.
        PbWebView h5 = Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class, url).setup().get().getPbWebView();
        assertTrue(download(h5, "PbValue_H5_Home_ZQ_Open_Account").startsWith("https:"));
        assertTrue(download(h5, "PbValue_H5_Home_Third_APP_2").startsWith("https:"));
    }

    /** A futures account opening from the "me" tab, left before the channel lookup answers: nothing opens. */
    @Test
    public void leavingBeforeTheChannelAnswerOpensNothing() throws Exception {
        PbGlobalData data = PbGlobalData.getInstance();
        // The login is saved so that finally can restore it for the tests that follow.
        String phone = data.getLoginName(), pwd = data.getLoginPwd();
        int type = data.getLoginType();
        // A phone login is set so that opening a futures account goes on to the channel lookup.
        data.setHQUserInfo("13800000000", "", 4);
        try {
            PbUserFragment me = meTab();
            call(me, "pbESYS.sendMessageToNative('Pbkey_H5_Open_Account','PbValue_H5_Home_QH_Open_Account')");
            // The fragment is removed before the lookup can answer.
            me.getFragmentManager().beginTransaction().remove(me).commitNow();
            // no channel manager listens at qdh_url here: the lookup is refused at once
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Nothing may start once the fragment is gone.
            assertNull(shadowOf(from).getNextStartedActivity());
        } finally {
            data.setHQUserInfo(phone, pwd, type);
        }
    }

    /** The "me" and home tabs' menu pages: each row's pobo: link, as their web view hands it on, opens its page. */
    @Test
    public void tabMenusOpenTheirPages() throws Exception {
        PbWebView me = meTab().getPbWebView();
        assertEquals(Arrays.asList("PbSystemSettingActivity", "PbMyTradeSettingActivity", "PbSystemAddressActivity",
                "PbMyEligibilityActivity", "PbPersonalInfoActivity", "PbSettingAboutActivity"),
                pagesOf("pbres/public/mine/index.html",
                        url -> shadowOf(me).getWebViewClient().shouldOverrideUrlLoading(me, url)));
        // The home page's links go through the web tool's native jump, with the opening activity
        // as its context.
        PbWebViewTool tool = new PbWebViewTool(from, null);
        assertEquals(Arrays.asList("PbNewsActivity", "PbNewsActivity"),
                pagesOf("pbres/public/main/index.html", tool::jumpToNative));
    }

    private static String asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            // Reads the whole asset and decodes it as UTF-8; try-with-resources closes the stream.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What each pobo: link of a menu page (an asset the app unpacks into pbres) opens. */
    private List<String> pagesOf(String asset, Consumer<String> follow) throws Exception {
        List<String> pages = new ArrayList<>();
        // Finds each href that starts with pobo:, up to the closing quote, in the order the links
        // appear on the page.
        Matcher link = Pattern.compile("href=\"(pobo:[^\"]+)\"").matcher(asset(asset));
        while (link.find()) {
            // Empties the started-intent queue, so only this link's start is read below.
            while (shadowOf(from).getNextStartedActivity() != null) {
                // what other screens opened before
            }
            follow.accept(link.group(1));
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            // When a link starts nothing, "nothing" is recorded. It has no dot, so lastIndexOf
            // returns -1 and substring(0) keeps the whole word.
            String cls = next == null ? "nothing" : next.getComponent().getClassName();
            // Keeps only the simple class name, so a component ending in .PbNewsActivity is
            // recorded as PbNewsActivity.
            pages.add(cls.substring(cls.lastIndexOf('.') + 1));
        }
        return pages;
    }

    /** The "me" tab's rows that call its page's bridge: the call each row makes opens its screen. */
    @Test
    public void meTabBridgeRowsOpenTheirScreens() throws Exception {
        PbUserFragment me = meTab();
        Map<String, String> rows = new HashMap<>();
        // Maps each row's label, the text after the tag's opening, to its onclick handler.
        Matcher row = Pattern.compile("onclick=\"([^\"]+)\">([^<]+)<").matcher(asset("pbres/public/mine/index.html"));
        while (row.find()) {
            // &quot; is decoded before &amp;, so a literal "&amp;quot;" becomes "&quot;" rather
            // than being decoded twice into a quote.
            rows.put(row.group(2), row.group(1).replace("&quot;", "\"").replace("&amp;", "&"));
        }
        PbIniFile cfg = PbGlobalData.getInstance().getPbMainCfg();
        // The auth server is built with the same [OCR] app id and keys that the app reads, so that
        // it accepts the app's requests.
        PbAuthServer auth = new PbAuthServer(cfg.ReadString("OCR", "appId", ""), cfg.ReadString("OCR", "appKey", ""),
                cfg.ReadString("OCR", "aesKey", ""));
        auth.start(18086);
        PbVideoMeetingServer meeting = PbVideoMeetingServer.start(PbGlobalData.getInstance().getQualeRexServer(),
                "stubs/qualerex-meeting.conf");
        try {
            // the start-up screen sets the video SDK and the ID-card screen (with the [OCR] settings) up
            Method init = PbStartupActivity.class.getDeclaredMethod("initQualeRexSdk");
            init.setAccessible(true);
            init.invoke(Robolectric.buildActivity(PbStartupActivity.class).get());
            // Sets the activity that the ID-card step opens.
            PrideRexOcr.setOcrActivity(OCRIDActivity.class);

            // video witness: the customer queues; once an agent takes the call the video page opens
            assertEquals(0, call(me, rows.get("视频见证")));
            waitFor("the customer in the queue", () -> QualerexQueue.getInstance().getQueuingInfo().queID > 0);
            // A non-null result means an agent took the call, which starts the video page.
            assertNotNull(meeting.agentServe("agent01"));
            waitForStarted(PbVideoActivity.class);

            // identity check: the transaction is registered with the service and its check screen opens
            call(me, rows.get("身份认证"));
            waitForStarted(BeginAuthenticationActivity.class);
        } finally {
            PbQualerexManager.getInstance().logout();
            PbQualerexManager.getInstance().setUIHandler(null, null);
            // The SDK keeps its callback in a static field, so it is cleared to stop it from
            // reaching later tests.
            PriderexAuthSDK.authenticationCallBack = null;
            meeting.stop();
            auth.stop();
        }
    }

    /** Calls the bridge object and method an onclick names, with its string arguments, as the page's JS would. */
    private static Object call(PbUserFragment me, String onclick) throws Exception {
        // Splits "object.method(args)" into its parts; matches() needs the whole string to fit.
        // For example, "pbESYS.sendMessageToNative('a','b')" yields the bridge pbESYS, the method
        // sendMessageToNative and the arguments a and b.
        Matcher js = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)").matcher(onclick);
        assertTrue(onclick, js.matches());
        Object bridge = shadowOf(me.getPbWebView()).getJavascriptInterface(js.group(1));
        List<String> args = new ArrayList<>();
        // Only single-quoted arguments are picked up, and each is passed as a String.
        Matcher arg = Pattern.compile("'([^']*)'").matcher(js.group(3));
        while (arg.find()) {
            args.add(arg.group(1));
        }
        for (Method m : bridge.getClass().getMethods()) {
            // The first public method with that name and that number of arguments is invoked.
            if (m.getName().equals(js.group(2)) && m.getParameterCount() == args.size()) {
                Object result = m.invoke(bridge, args.toArray());
                // Runs the work the bridge method posted, so that the caller sees its effects.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new AssertionError("no bridge method for " + onclick);
    }

    /** Waits until a screen of that class is started (others started on the way are passed over). */
    private void waitForStarted(Class<? extends Activity> cls) throws Exception {
        waitFor(cls.getSimpleName(), () -> {
            // Each poll removes one started intent, so any screen of another class started on the
            // way is passed over.
            Intent next = shadowOf(from).getNextStartedActivity();
            return next != null && cls.getName().equals(next.getComponent().getClassName());
        });
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds. Each advances the main looper by 10 ms and sleeps 20 ms of real time
        // for background threads, so the wait ends after about 10 s.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
