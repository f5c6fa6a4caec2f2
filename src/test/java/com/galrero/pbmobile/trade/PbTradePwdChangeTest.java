/*
 * Exercises the trade password change page (802004) after a login as 10000001. It covers a
 * successful change that forces a new login, the refusal of mismatched or wrong passwords, and the
 * end of the progress wait when no reply comes. setUp leaves change open on the page, and submit
 * types each password on the page's key pads and presses the change button. Results are read from
 * the message of the showing dialog.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.tradeserver.PbTradeServer;
import com.galrero.uimanager.data.PbJYDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: the trade password change page (802004), opened from the trade menu after a login. */
@RunWith(RobolectricTestRunner.class)
public class PbTradePwdChangeTest {
    private PbTradeServer server;
    private PbTradePwdChangeActivity change;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        FragmentActivity main = openLogin();
        typeAndLogin(main, "10000001", "111111");
        assertTrue(waitFor(() -> shown(main) instanceof PbTradeGuideFragment));
        // Every test starts on this page, with the account logged in under password 111111.
        change = open(802004, main, new Intent(), PbTradePwdChangeActivity.class);
    }

    @After
    public void tearDown() {
        PbTradeTestSupport.tearDown(server);
    }

    @Test
    public void changedPasswordReplacesTheOldOneAtTheNextLogin() {
        submit("111111", "222222", "222222");
        // The success dialog appears only after the server's answer, hence the wait.
        assertTrue(waitFor(() -> "密码修改成功".equals(dialogMessage())));
        // the login password changed: the page logs out and goes back to the trade login
        confirmDialog();
        // Confirming the success dialog starts the main activity and finishes the page.
        Intent next = shadowOf(change).getNextStartedActivity();
        assertEquals(PbFirstMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(change.isFinishing());

        FragmentActivity main = openLogin();
        typeAndLogin(main, "10000001", "111111");
        // The old password is now refused. startsWith lets the server's message carry more text
        // after that prefix.
        assertTrue(waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("密码错误")));
        main = openLogin();
        typeAndLogin(main, "10000001", "222222");
        // main was reassigned above, so a separate effectively final copy is needed for the
        // lambda.
        FragmentActivity relogin = main;
        assertTrue(waitFor(() -> shown(relogin) instanceof PbTradeGuideFragment));
    }

    @Test
    public void mismatchAndWrongOldPasswordAreRefused() {
        submit("111111", "222222", "333333");
        // The mismatch is caught on the page itself, so the message is there right after submit's
        // idle, with no wait for the server.
        assertEquals("两次输入密码不一致,请重新输入!", dialogMessage());
        confirmDialog();

        submit("999999", "222222", "222222");
        // With matching new passwords the request goes on to the server, which refuses the wrong
        // old password.
        assertTrue(waitFor(() -> "原密码错误".equals(dialogMessage())));
    }

    @Test
    public void waitWithoutReplyEndsAfterTheTimeout() {
        int cid = PbJYDataManager.getInstance().getCurrentCid();
        change.showCircleProgress(802004, 802004, cid);
        // what the page's 10 s timer sends when no reply came in time
        change.dispatchNetMsg(-1, 802004, 802004, cid);
        idle();
        // Every dialog shown so far is scanned. A progress dialog is recognised by its
        // loading_text view and must not still be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("the progress dialog stays", d.isShowing() && d.findViewById(R.id.loading_text) != null);
        }
    }

    /** Types the three passwords on the page's key pads and presses the change button. */
    private void submit(String oldPwd, String newPwd, String confirmPwd) {
        typeOnKeyboard((EditText) change.findViewById(R.id.edit_mima_old), "digit_btn_", oldPwd);
        typeOnKeyboard((EditText) change.findViewById(R.id.edit_mima), "digit_btn_", newPwd);
        typeOnKeyboard((EditText) change.findViewById(R.id.edit_mima2), "digit_btn_", confirmPwd);
        change.findViewById(R.id.btn_trade_mima_change).performClick();
        // idle lets the page run its checks and show any dialog before the caller reads it.
        idle();
    }
}
