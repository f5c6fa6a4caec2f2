/*
 * Robolectric tests that drive the app against local servers started in-process: certify on 18082,
 * the message server on 18083, and, in the binding test only, cloud trade on 18085 and trade on
 * 9902. setUp starts the first two servers, launches the startup activity and signs the user in
 * through the registration page's bridge, so every test begins signed in. Server answers arrive on
 * other threads, so waitFor polls while advancing the main looper. started() reads the activities
 * the app launched, consuming the recorded intents as it goes. tearDown logs out trade accounts
 * before stopping the servers.
 */
package com.galrero.pbmobile.ytz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.h5browser.engine.interfaces.ytz.YTZInterface;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.pbytzui.PbLinkAccountsDialogs;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.hq.PbQuoteTestSupport;
import com.galrero.pbmobile.settings.PbMsgCenterActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.pbmobile.trade.yun.PbCloudBindDialogActivity;
import com.galrero.servers.certify.PbCertifyServer;
import com.galrero.servers.cloudtrade.PbCloudTradeServer;
import com.galrero.servers.ytz.PbYunTZServer;
import com.galrero.tradeserver.PbTradeServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Job 17: a cloud user (signed in on the registration page) binds a trade account to the cloud
 * trade service, and gets cloud notifications: stored, listed in the message centre and shown by
 * the dialog queue.
 */
@RunWith(RobolectricTestRunner.class)
public class PbCloudTradeTest {

    /**
     * Login name for the certify server, and also the recipient of the message posted in
     * notificationIsStoredListedAndShown.
     */
    private static final String USER = "13800000001";

    /**
     * certify and ytz are started for every test; cloudTrade and trade are set only by
     * futuresAccountIsBoundToTheCloud, so tearDown checks them for null.
     */
    private PbCertifyServer certify;
    private PbYunTZServer ytz;
    private PbCloudTradeServer cloudTrade;
    private PbTradeServer trade;
    private Application app;

    @Before
    public void setUp() throws Exception {
        certify = new PbCertifyServer();
        certify.start(18082);
        ytz = new PbYunTZServer();
        ytz.start(18083);
        app = RuntimeEnvironment.getApplication();
        // Granted before the startup activity is built, so it runs with phone-state permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        // Startup finishing means the app has moved past its start; the sign-in below depends on
        // that.
        assertTrue("the app did not start", waitFor(() -> startup.isFinishing()));
        signInOnTheRegistrationPage(startup);
    }

    @After
    public void tearDown() {
        // Only the binding test logs in a trade account, so logout and clearing connect data
        // happen only when its server exists.
        if (trade != null) {
            PbJYDataManager.getInstance().logoutAllAccount(0, 0);
            // the data loop hands on the answers it already holds before the accounts are forgotten
            PbQuoteTestSupport.pause(300);
            PbJYDataManager.getInstance().clearTradeConnectData();
            // Runs the main-looper work posted by logout and clearing before the trade server goes
            // away.
            shadowOf(Looper.getMainLooper()).idle();
            trade.stop();
        }
        if (cloudTrade != null) {
            cloudTrade.stop();
        }
        if (ytz != null) {
            ytz.stop();
        }
        certify.stop();
    }

    /**
     * Polls for up to 10 seconds of real time; each round advances the main looper by 50 ms of
     * virtual time, then sleeps 25 ms so server threads can answer. One last check after the
     * deadline counts a condition that turned true at the end.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(25);
        }
        return done.getAsBoolean();
    }

    /**
     * The next activity of cls that the app started, or null. The app starts some from the context
     * it keeps from its start: when several tests run in one process that is an earlier test's
     * Application, whose own (Robolectric) instrumentation records them; read by reflection.
     */
    private Intent started(Class<?> cls) {
        try {
            // The app keeps the context from its start in PbGlobalData; its base context's
            // mMainThread leads to the instrumentation that recorded those starts.
            Context kept = ((Application) PbGlobalData.getInstance().getContext()).getBaseContext();
            Field thread = kept.getClass().getDeclaredField("mMainThread");
            thread.setAccessible(true);
            // getNextStartedActivity removes each intent it returns, so intents for other classes
            // read while searching are dropped, and a second call for the same start returns null.
            Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivity");
            next.setAccessible(true);
            // Checks the current test's instrumentation first, then the one behind the kept
            // context.
            for (Instrumentation in : new Instrumentation[]{InstrumentationRegistry.getInstrumentation(),
                    ((ActivityThread) thread.get(kept)).getInstrumentation()}) {
                for (Intent i; (i = (Intent) next.invoke(shadowOf(in))) != null; ) {
                    // Matches on the component's class name only; extras are not compared.
                    if (cls.getName().equals(i.getComponent().getClassName())) {
                        return i;
                    }
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an AssertionError, so the test fails rather than
            // getting null.
            throw new AssertionError(e);
        }
    }

    /**
     * The registration page (800001, reg/index.html) signs the user in at the certify server and
     * hands the answer to the app through its SYS bridge, as its script does.
     */
    private void signInOnTheRegistrationPage(Activity from) throws Exception {
        // Command 800001 with this url makes the app start the web page activity; the activity is
        // then built from the intent that start recorded.
        Intent intent = new Intent();
        intent.putExtra("url", "reg/index.html?visitor=0");
        PbUIManager.getInstance().execUICommand(new PbUICommand(800001, from, intent, false));
        Activity reg = Robolectric.buildActivity(PbWebViewNoNativeTitleActivity.class, started(PbWebViewNoNativeTitleActivity.class))
                .setup().get();
        // The same login the page's script makes, sent directly to the certify server; the
        // answer's loginUser object is what the page hands to the app.
        JSONObject loginUser = (JSONObject) post("http://127.0.0.1:18082/certify/login",
                "loginName=" + USER + "&pwd=111111&loginType=4&deviceId=dev1&orgNumber=1000&poboNumber=123&OS=android&version=3.3.25.0")
                .get("loginUser");
        // returnFlag 0 is the only answer the sign-in goes on with.
        assertEquals(0, loginUser.getAsNumber("returnFlag").intValue());
        // The password is added to the server's answer before it is passed to the bridge.
        loginUser.put("pwd", "111111");
        WebView page = reg.findViewById(R.id.pbwv);
        ((SYSInterface) shadowOf(page).getJavascriptInterface("pbESYS"))
                .sendMessageToNative("PbKey_H5_Home_Auth_Data", loginUser.toJSONString());
        // The page closes once the app has accepted the auth data, and the token from the server
        // answer must then be the app's cloud token.
        assertTrue("not signed in", waitFor(() -> reg.isFinishing()));
        assertEquals(loginUser.getAsString("token"), PbGlobalData.getInstance().getCloudCertifyToken());
    }

    /**
     * Sends the form as a UTF-8 url-encoded POST body and parses the whole reply as one JSON
     * object; a reply that is not an object fails at the cast.
     */
    private static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return (JSONObject) JSONValue.parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void notificationIsStoredListedAndShown() throws Exception {
        // postMessage returns the message's id, which the later checks use to find it in the
        // stored list.
        String id = ytz.postMessage("1000", USER, 5, "价格预警", "贵州茅台(600519)最新价已达到您设置的 1700.00 元。",
                "25,5009,1000,600519", 1);

        // the message centre page asks for the history, then lists what the app stored
        Intent intent = new Intent();
        intent.putExtra("url", "ytz/index.html");
        // Command 905003 opens the message centre, started from a throwaway activity; the centre
        // is then built from the recorded intent.
        PbUIManager.getInstance().execUICommand(new PbUICommand(905003, Robolectric.buildActivity(Activity.class).setup().get(), intent, false));
        PbMsgCenterActivity centre = Robolectric.buildActivity(PbMsgCenterActivity.class, started(PbMsgCenterActivity.class)).setup().get();
        WebView page = centre.findViewById(R.id.pbwv);
        YTZInterface msg = (YTZInterface) shadowOf(page).getJavascriptInterface("pbEMSG");
        // The query returns a request number; a value above 0 means the request went out.
        assertTrue(msg.ytzHandleMsgHistoryQuery(20, "") > 0);
        JSONArray[] list = new JSONArray[1];
        // The one-element array lets the lambda keep the last parsed list; polling stops once the
        // stored list contains the posted id.
        assertTrue("not listed", waitFor(() -> (list[0] = (JSONArray) JSONValue.parse(msg.ytzLoadProFileMsg(20, ""))) != null
                && list[0].stream().anyMatch(m -> id.equals(((JSONObject) m).getAsString("id")))));
        // The list's first entry must be the message just posted, as the newest one.
        JSONObject newest = (JSONObject) list[0].get(0);
        assertEquals(id, newest.getAsString("id"));
        assertEquals("价格预警", newest.getAsString("title"));

        // read in the app, the message stays read when the history brings it again
        msg.ytzUpdateReaded(id);
        // The answer to this second query is known to be handled when the page's last evaluated
        // script carries its requestNO.
        int again = msg.ytzHandleMsgHistoryQuery(20, "");
        assertTrue("no answer", waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"requestNO\":" + again)));
        // The stored copy's readed flag must still be 1 after the history has brought the message
        // again.
        assertEquals(1, ((JSONObject) ((JSONArray) JSONValue.parse(msg.ytzLoadProFileMsg(20, ""))).get(0)).getAsNumber("readed").intValue());

        // arriving while the app is in front, the message is shown by the dialog queue (808000)
        Bundle push = new Bundle();
        // The push carries the message under jData, the same key the handler test uses.
        push.putSerializable("jData", newest);
        PbYTZUtils.onLineMessage(centre, push);
        Intent shown = started(PbYTZDialogManagementActivity.class);
        assertNotNull("no dialog page opened", shown);
        Robolectric.buildActivity(PbYTZDialogManagementActivity.class, shown).setup();
        // The dialog queue activity shows the message in a dialog; its text is gathered from every
        // TextView in the window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        assertTrue(text.toString(), text.toString().contains("贵州茅台"));
        // and only once
        PbYTZUtils.onLineMessage(centre, push);
        assertEquals(null, started(PbYTZDialogManagementActivity.class));
    }

    /** The message centre page asks whether this device is bound to the signed-in user, and is told it is. */
    @Test
    public void pageIsToldTheDeviceBinding() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("url", "ytz/index.html");
        PbUIManager.getInstance().execUICommand(new PbUICommand(905003, Robolectric.buildActivity(Activity.class).setup().get(), intent, false));
        PbMsgCenterActivity centre = Robolectric.buildActivity(PbMsgCenterActivity.class, started(PbMsgCenterActivity.class)).setup().get();
        WebView page = centre.findViewById(R.id.pbwv);
        // The query returns its request number, which is then looked for in the page's last
        // evaluated script as the answer.
        int asked = ((YTZInterface) shadowOf(page).getJavascriptInterface("pbEMSG")).ytzCloudRequestBindingEquipmentMsgQuery();
        assertTrue("no answer", waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"requestNO\":" + asked)));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript().contains("\"bound\":1"));
    }

    /** The link-accounts dialog's right button (去修改) runs its own action only, not the left one's too. */
    @Test
    public void linkAccountsDialogRunsOnlyTheTappedButton() {
        StringBuilder ran = new StringBuilder();
        // The dialog is built on a throwaway activity; the listener records each button that runs.
        PbLinkAccountsDialogs dialogs = new PbLinkAccountsDialogs(Robolectric.buildActivity(Activity.class).setup().get());
        dialogs.setOnButtonClickedListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
            @Override
            public void onRightButtonClicked(View v, PbLinkAccountsDialogs d) {
                ran.append("right;");
            }

            @Override
            public void onLeftButtonClicked(View v, PbLinkAccountsDialogs d) {
                ran.append("left;");
            }
        });
        dialogs.show();
        // Only the right button is clicked, so exactly "right;" must be recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right_button).performClick();
        assertEquals("right;", ran.toString());
    }

    @Test
    public void expiredCertificationThatFailsAgainIsShown() throws Exception {
        // the data loop's 认证过期 (2000, err 0) certifies again; with the certify server gone that
        // fails, and the page shows the failure (with its 重新认证) instead of certifying again
        certify.stop();
        // Gives the app's activity stack a current activity.
        PbActivityStack.getInstance().addActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // Each message goes through preHandleMessage, where the 2000 message with this jData is
        // handled.
        PbHandler page = new PbHandler() {
            @Override
            public void handleMessage(Message msg) {
                preHandleMessage(msg);
            }
        };
        JSONObject expired = new JSONObject();
        expired.put("data", "认证过期");
        expired.put("err", 0);
        Bundle data = new Bundle();
        data.putSerializable("jData", expired);
        Message msg = page.obtainMessage(2000);
        msg.setData(data);
        page.sendMessage(msg);
        // Polls until a showing dialog contains 认证失败！; dialogs without it, or none, keep the wait
        // going.
        assertTrue("no failure shown", waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            StringBuilder text = new StringBuilder();
            if (shown != null && shown.isShowing()) {
                collect(shown.getWindow().getDecorView(), text);
            }
            return text.toString().contains("认证失败！");
        }));
    }

    /**
     * Walks the view tree depth-first and appends the text of each TextView, subclasses included,
     * each followed by a newline.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void futuresAccountIsBoundToTheCloud() throws Exception {
        // The cloud trade server is given the certify server instance, so it works with the same
        // certify server the user signed in at.
        cloudTrade = new PbCloudTradeServer(certify);
        cloudTrade.start(18085);
        trade = new PbTradeServer();
        trade.start(9902);

        Intent intent = new Intent(app, PbTradeLoginActivity.class);
        // Opens the login page with login type "8"; the bind status checked later uses the same
        // key.
        intent.putExtra("USE_LOGINTYPE", true);
        intent.putExtra("LOGINTYPE", "8");
        PbTradeLoginActivity login = Robolectric.buildActivity(PbTradeLoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.edit_zhanghu)).setText("20000001");
        EditText pwd = login.findViewById(R.id.edit_mima);
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP touch on the password field opens the app's keyboard popup, which is then
        // read as the latest popup window.
        pwd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow keyboard = shadowOf(app).getLatestPopupWindow();
        // Six clicks on the digit 2 key enter the password 222222.
        for (int i = 0; i < 6; i++) {
            keyboard.getContentView().findViewById(R.id.digit_btn_2).performClick();
        }
        keyboard.dismiss();
        CheckBox riskBook = login.findViewById(R.id.ckb_read_file);
        // The risk-document box is clicked only when shown and unchecked, since a click on a
        // checked box would clear it.
        if (riskBook.getVisibility() == View.VISIBLE && !riskBook.isChecked()) {
            riskBook.performClick();
        }
        login.findViewById(R.id.btn_trade_login).performClick();

        // after the futures login the app offers to bind the account to the cloud
        Intent[] offer = new Intent[1];
        assertTrue("not logged in", waitFor(() -> PbJYDataManager.getInstance().getCurrentUser() != null));
        // Waits for the bind offer page to start; the failure message includes the current bind
        // status for type 8.
        assertTrue("no bind offer, status " + PbBindAccountManager.getInstance().getBindStatus("8"), waitFor(() -> (offer[0] = started(PbCloudBindDialogActivity.class)) != null));
        Robolectric.buildActivity(PbCloudBindDialogActivity.class, offer[0]).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms the dialog asks whether to bind the current trade account before the positive
        // button is clicked.
        assertEquals("是否绑定当前交易账号", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        dialog.findViewById(R.id.btn_pos).performClick();
        // Binding is done once status for type 8 becomes BINDED_STATUS, or the wait runs out after
        // 10 seconds.
        assertTrue("not bound, status " + PbBindAccountManager.getInstance().getBindStatus("8"),
                waitFor(() -> PbBindAccountManager.getInstance().getBindStatus("8") == PbBindAccountManager.BindStatus.BINDED_STATUS));
    }
}
