/*
 * Drives the stock trade tab's login page in Robolectric against a PbTradeServer that setUp starts
 * on PbTradeTestSupport.PORT and that tearDown stops after each test. Each test opens the page
 * with openLogin and types with typeAndLogin. It then polls the main looper with waitFor until the
 * shown fragment or the message of the latest showing dialog changes. Pages that the app starts
 * for a result are built by hand from the recorded intent, and their result is handed back to the
 * starting activity. The test pauses and resumes the activities around this so that their
 * lifecycles run in order.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.dialogMessage;
import static com.galrero.pbmobile.trade.PbTradeTestSupport.openLogin;
import static com.galrero.pbmobile.trade.PbTradeTestSupport.shown;
import static com.galrero.pbmobile.trade.PbTradeTestSupport.typeAndLogin;
import static com.galrero.pbmobile.trade.PbTradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.tradeserver.PbTradeServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the login page of the stock trade tab against the trade server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeLoginTest {
    private PbTradeServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also sets the app status to normal and unpacks configuration, and it retries
        // a held port for up to five minutes before it rethrows the BindException.
        server = PbTradeTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Logs every account out, clears connection data and finishes all activities before the
        // server stops, so no answer or page from this test reaches the next one; a null server is
        // skipped.
        PbTradeTestSupport.tearDown(server);
    }

    @Test
    public void rightPasswordLogsInAndShowsTheTradePage() {
        FragmentActivity main = openLogin();
        typeAndLogin(main, "10000001", "111111");
        // The dialog message goes into the failure text to show why a login was refused; waitFor
        // gives up after 200 rounds of idle plus a 50 ms sleep, about 10 s.
        assertTrue("the trade page did not replace the login page, dialog: " + dialogMessage(),
                waitFor(() -> shown(main) instanceof PbTradeGuideFragment));
        // The typed account must be the current user, and its trade data must carry the login
        // flag.
        assertEquals("10000001", PbJYDataManager.getInstance().getCurrentUser().getAccount());
        assertTrue(PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag);
    }

    @Test
    public void smsServerVerifiesThePhoneWithTheCodeItSent() {
        FragmentActivity main = openLogin();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // the second server of the stock login asks for SMS verification first
        main.findViewById(R.id.rlayout_jiaoyifuwuqi).performClick();
        // Clicking the server row starts the chooser for a result; the chooser is built below from
        // this recorded intent.
        Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
        instrumentation.callActivityOnPause(main);
        ActivityController<PbTradeServerChooseActivity> servers =
                Robolectric.buildActivity(PbTradeServerChooseActivity.class, choose).setup();
        ((ListView) servers.get().findViewById(R.id.lv_trade_server)).performItemClick(null, 1, 1);
        servers.pause();
        // The chooser's own result intent comes back under the SERVER_BACK code, and only then is
        // the login page resumed.
        shadowOf(main).receiveResult(choose, PbTradeServerChooseActivity.SERVER_BACK, shadowOf(servers.get()).getResultIntent());
        instrumentation.callActivityOnResume(main);
        servers.stop().destroy();
        typeAndLogin(main, "10000001", "111111");
        // On this server the login starts the SMS page instead of showing the trade page, so the
        // next started intent opens that page.
        Intent next = shadowOf(main).getNextStartedActivity();
        instrumentation.callActivityOnPause(main);
        ActivityController<PbTradeSmsVerificationActivity> page =
                Robolectric.buildActivity(PbTradeSmsVerificationActivity.class, next).setup();
        PbTradeSmsVerificationActivity sms = page.get();

        String phone = "13800000001";
        ((EditText) sms.findViewById(R.id.edit_register_phonenum)).setText(phone);
        sms.findViewById(R.id.btn_register_hqyzm).performClick();
        // The toast shows that the code request reached the server before the test reads back the
        // code the server holds for that phone.
        assertTrue(waitFor(() -> "验证码已发出，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
        String sent = server.smsCodeSentTo(phone);
        EditText code = sms.findViewById(R.id.edit_register_yzm);
        // The wrong code always differs from the sent one: a sent 000000 gives 111111, and any
        // other code gives 000000.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.btn_sms_verify_down).performClick();
        assertTrue(waitFor(() -> "验证失败,请重新获取验证码".equals(dialogMessage())));
        // The failure dialog is closed, so the next dialogMessage reads the next dialog and not
        // this one.
        PbTradeTestSupport.confirmDialog();

        code.setText(sent);
        sms.findViewById(R.id.btn_sms_verify_down).performClick();
        assertTrue(waitFor(() -> "手机号验证完成".equals(dialogMessage())));
        PbTradeTestSupport.confirmDialog();
        // Confirming the success dialog is expected to finish the SMS page.
        assertTrue(sms.isFinishing());
        page.pause();
        instrumentation.callActivityOnResume(main);
        page.stop().destroy();
        // Runs what the resume and the destroy posted, before the login button is pressed again.
        PbTradeTestSupport.idle();

        // verified, the login goes on with what the login page still holds
        main.findViewById(R.id.btn_trade_login).performClick();
        assertTrue("the trade page did not replace the login page, dialog: " + dialogMessage(),
                waitFor(() -> shown(main) instanceof PbTradeGuideFragment));
    }

    @Test
    public void lostConnectionIsReportedAndReconnects() throws Exception {
        FragmentActivity main = openLogin();
        typeAndLogin(main, "10000001", "111111");
        assertTrue(waitFor(() -> shown(main) instanceof PbTradeGuideFragment));
        // a futures account too (登录其他账号 on the account page), which becomes the current one
        int stockCid = PbJYDataManager.getInstance().getCurrentCid();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The user icon starts the account switch page, which is built from the intent it
        // recorded.
        main.findViewById(R.id.img_public_head_right_user).performClick();
        instrumentation.callActivityOnPause(main);
        ActivityController<PbTradeAccountSwitchActivity> accounts = Robolectric.buildActivity(
                PbTradeAccountSwitchActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        accounts.get().findViewById(R.id.btn_trade_login_other_account).performClick();
        ActivityController<PbTradeLoginOtherActivity> other = Robolectric.buildActivity(
                PbTradeLoginOtherActivity.class, shadowOf(accounts.get()).getNextStartedActivity()).setup();
        other.get().findViewById(R.id.rlayout_jiaoyileixing).performClick();
        Intent choose = shadowOf(other.get()).getNextStartedActivityForResult().intent;
        other.pause();
        PbTradeLeiXingActivity types = Robolectric.buildActivity(PbTradeLeiXingActivity.class, choose).setup().get();
        ((ListView) types.findViewById(R.id.lv_trade_login_type)).performItemClick(null, 3, 3);  // 期货交易
        // The type list's result code and intent are handed back to the other-account page before
        // it resumes.
        shadowOf(other.get()).receiveResult(choose, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        typeAndLogin(other.resume().get(), "20000001", "222222");
        // A successful futures login finishes the other-account page.
        assertTrue(waitFor(() -> other.get().isFinishing()));
        other.pause();
        instrumentation.callActivityOnResume(main);
        // the stock connection's drop may be reported first (each connection reports its own):
        // that cid is kept, and the futures one in use is still reconnected and reported
        PbUIManager.getInstance().notifyModulCurStatus(90002, stockCid, -1, 0, null);
        PbTradeTestSupport.idle();

        // the server goes away: the app tries again by itself, then says so
        server.stop();
        assertTrue("the drop was not reported, dialog: " + dialogMessage(),
                waitFor(() -> "交易连接出错".equals(dialogMessage())));
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        // While the drop is outstanding the current cid is expected in PbGlobalData; the wait
        // below expects it to be gone once the login succeeds again.
        assertTrue(PbGlobalData.getInstance().cidIncluded(cid));

        // back again: 重新连接 logs in anew on the same connection id
        // (another run on this machine may take the port for a while)
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            try {
                server.start(PbTradeTestSupport.PORT);
                break;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
        // Confirming the error dialog starts the new login.
        PbTradeTestSupport.confirmDialog();
        assertTrue("the reconnect did not log in again, dialog: " + dialogMessage(),
                waitFor(() -> !PbGlobalData.getInstance().cidIncluded(cid) && dialogMessage() == null));
        // The new login keeps the same connection id as the current one.
        assertEquals(cid, PbJYDataManager.getInstance().getCurrentCid());
        assertTrue(PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag);
    }

    @Test
    public void wrongAndEmptyPasswordsAreRefused() {
        FragmentActivity main = openLogin();
        // With an empty password, typeAndLogin skips the keyboard. The refusal is checked right
        // after its idle, with no waitFor.
        typeAndLogin(main, "10000001", "");
        assertEquals("密码不能为空!", dialogMessage());

        // A new login page is opened for the second attempt.
        main = openLogin();
        typeAndLogin(main, "10000001", "123456");
        assertTrue("the server's refusal was not shown, dialog: " + dialogMessage(),
                waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("密码错误")));
        assertTrue(shown(main) instanceof PbTradeLoginFragment);
        // A refused login leaves the login fragment shown and no current user set.
        assertNull(PbJYDataManager.getInstance().getCurrentUser());
    }
}
