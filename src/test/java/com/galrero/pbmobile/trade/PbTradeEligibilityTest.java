/*
 * Drives the trade module's eligibility, personal info and risk notice pages under Robolectric
 * against a local trade server, and checks the prompts the app raises after a login, which depend
 * on each test account's data. Every test starts from setUp's running server and a login as
 * 10000001 that has reached the trade guide fragment, and tearDown hands the server to the shared
 * support teardown. Pages are opened by function number through the support's open helper, and
 * results are read from view text or from the latest toast. The personal info and notice tests
 * open their page a second time to show that the server kept what the first visit sent.
 */
package com.galrero.pbmobile.trade;

import static com.galrero.pbmobile.trade.PbTradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityNotifyActivity;
import com.galrero.pbmobile.trade.eligibility.PbMyEligibilityActivity;
import com.galrero.pbmobile.trade.personalinfo.PbPersonalInfoActivity;
import com.galrero.tradeserver.PbTradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 13: the investor's eligibility page (820010, the last risk test) and the personal info
 * page (820000: shown, checked against the id card, changed and saved) and the risk notices
 * (820020: listed and confirmed), after a stock login.
 */
@RunWith(RobolectricTestRunner.class)
public class PbTradeEligibilityTest {
    private PbTradeServer server;
    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        // The server is started first so that the login below has something to answer it.
        server = startServer();
        main = openLogin();
        typeAndLogin(main, "10000001", "111111");
        // Reaching the trade guide fragment is taken as the sign that the login finished, and
        // every test relies on that state.
        assertTrue(waitFor(() -> shown(main) instanceof PbTradeGuideFragment));
    }

    @After
    public void tearDown() {
        PbTradeTestSupport.tearDown(server);
    }

    @Test
    public void eligibilityPageShowsTheLastRiskTest() {
        // The empty Intent carries no extras, so the page works only from the current session of
        // the logged-in main screen.
        PbMyEligibilityActivity page = open(820010, main, new Intent(), PbMyEligibilityActivity.class);
        // The header text appears only once the server's answer is drawn, so it is polled before
        // the whole page text is read once and reused.
        assertTrue(waitFor(() -> text(page.getWindow().getDecorView()).contains("您的风险测评结果为:\n")));
        String shown = text(page.getWindow().getDecorView());
        // Passing the page text as the message makes a failed check print everything the page
        // showed.
        assertTrue(shown, shown.contains("稳健型\n测评有效期至：20280609\n"));
        assertTrue(shown, shown.contains("重新测评"));
    }

    @Test
    public void personalInfoIsShownAndSavedAfterTheIdCardCheck() {
        PbPersonalInfoActivity page = open(820000, main, new Intent(), PbPersonalInfoActivity.class);
        EditText address = page.findViewById(R.id.et_address);
        // The address field is filled only when the 820000 answer arrives, so waiting on it means
        // the page's data has loaded.
        assertTrue(waitFor(() -> "上海市浦东新区世纪大道100号".equals(address.getText().toString())));
        // the customer id is shown masked
        assertEquals("100**001", ((TextView) page.findViewById(R.id.et_customer_id)).getText().toString());

        // a wrong id card keeps the fields locked
        verify(page, "张三", "310101199001019999");
        // The failed check is reported by a toast, and the test waits for that toast instead of
        // idling for a fixed time.
        assertTrue(waitFor(() -> "身份信息验证失败".equals(ShadowToast.getTextOfLatestToast())));
        // After the failed check the address field is still disabled, so no edit is possible yet.
        assertTrue(!address.isEnabled());

        // Only the id number differs from the failed try, and this name with this number passes
        // the check.
        verify(page, "张三", "310101199001011234");
        // The fields unlock only after the answer to the check, so the test waits before typing
        // into them.
        assertTrue(waitFor(address::isEnabled));
        address.setText("上海市浦东新区陆家嘴环路1号");
        ((EditText) page.findViewById(R.id.et_email)).setText("zhang+trade@example.com");
        // Save sends the edited fields, and the toast below shows that the server accepted them.
        page.findViewById(R.id.btn_save).performClick();
        assertTrue(waitFor(() -> "修改完成".equals(ShadowToast.getTextOfLatestToast())));

        // the server kept it: the page opened again shows the new address
        PbPersonalInfoActivity again = open(820000, main, new Intent(), PbPersonalInfoActivity.class);
        // This is a new activity instance, so its value can only come from a new 820000 query and
        // not from the first page's views.
        EditText shown = again.findViewById(R.id.et_address);
        assertTrue(waitFor(() -> "上海市浦东新区陆家嘴环路1号".equals(shown.getText().toString())));
        // a plus sign is kept as typed
        assertEquals("zhang+trade@example.com", ((EditText) again.findViewById(R.id.et_email)).getText().toString());
    }

    @Test
    public void riskNoticesAreListedAndConfirmedOnlyOnce() {
        PbEligibilityNotifyActivity page = open(820020, main, new Intent(), PbEligibilityNotifyActivity.class);
        ListView list = page.findViewById(R.id.pb_notify_lv);
        // The adapter is set once the notice list arrives, and exactly two notices are expected
        // for this account.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // The first row's view is built straight from the adapter with no convertView, so its text
        // can be read without layout or scrolling.
        String first = text(list.getAdapter().getView(0, null, list));
        assertTrue(first, first.contains("证券交易风险揭示\n") && first.contains("证券投资有风险"));
        page.findViewById(R.id.pb_notify_btn_ok).performClick();
        // One click confirms every listed notice, and each one raises a toast. The count is 2
        // because no toast was shown earlier in this test.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("通知:FX002 已发送确认请求", ShadowToast.getTextOfLatestToast());

        // the server kept both confirmations: the page opened again has nothing left to confirm
        PbEligibilityNotifyActivity again = open(820020, main, new Intent(), PbEligibilityNotifyActivity.class);
        ListView listAgain = again.findViewById(R.id.pb_notify_lv);
        // This waits only until the second query's list is visible with an adapter, and does not
        // assert the list's size.
        assertTrue(waitFor(() -> listAgain.getAdapter() != null && listAgain.getVisibility() == View.VISIBLE));
        again.findViewById(R.id.pb_notify_btn_ok).performClick();
        // With nothing left to confirm, the click adds no toast, so the count stays at the 2 from
        // the first page.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void checksAfterTheLoginPromptFromTheAccountsData() {
        // the checks of the login before start a second after it: let them run first
        pause(1500);
        // an inadequacy notice: confirmed once, it is not shown at the next login
        loginAs("10000003");
        // Any showing dialog that contains this text matches. If none comes, the failure message
        // carries the text of whatever dialog was showing.
        Dialog notice = waitForDialogShowing("创业板交易的风险等级高于您的风险承受能力");
        assertTrue(text(notice.getWindow().getDecorView()).startsWith("温馨提示\n"));
        // Confirming the notice is recorded, so the next login of this account must not show it
        // again.
        notice.findViewById(R.id.tv_pos_btn).performClick();
        // the answer goes out from a background thread
        pause(1000);
        // This second login is what proves the confirmation was kept, and assertNoDialog waits
        // past the delayed checks.
        loginAs("10000003");
        assertNoDialog();

        // an agreement to sign: confirm is possible only once agreed to; signed, it is not asked again
        loginAs("10000004");
        Dialog agreement = waitForDialogShowing("自愿越级参与科创板股票交易");
        assertTrue(text(agreement.getWindow().getDecorView()).startsWith("越级交易风险确认书\n"));
        // The confirm button is disabled until the agreement box is ticked.
        assertTrue(!agreement.findViewById(R.id.tv_pos_btn).isEnabled());
        agreement.findViewById(R.id.cb_agree).performClick();
        // idle lets the check box's listener enable the button before it is clicked.
        idle();
        agreement.findViewById(R.id.tv_pos_btn).performClick();
        loginAs("10000004");
        assertNoDialog();

        // a notice: refused, it comes again at the next login
        loginAs("10000005");
        // btn_neg refuses the notice. Nothing is kept, so the same text is expected again at the
        // next login.
        waitForDialogShowing("您的联系电话已超过三年未更新").findViewById(R.id.btn_neg).performClick();
        loginAs("10000005");
        // This time btn_pos answers the notice, and after idle no dialog may remain showing.
        waitForDialogShowing("您的联系电话已超过三年未更新").findViewById(R.id.btn_pos).performClick();
        idle();
        assertEquals(null, showingDialog());

        // an id card past its expiry date
        loginAs("10000006");
        // Only the dialog's text is matched here, and the dialog must leave nothing showing once
        // confirmDialog answers it.
        waitForDialogShowing("您的身份证已于2024年06月30日过期");
        confirmDialog();
        assertEquals(null, showingDialog());
    }

    /** Logs the accounts out and logs account in (password 111111) on a new main screen. */
    private void loginAs(String account) {
        // Passes null rather than server, because the same server must still answer the login that
        // follows.
        PbTradeTestSupport.tearDown(null);
        // main is a field and is reassigned here, so the lambda below reads the new main screen.
        main = openLogin();
        typeAndLogin(main, account, "111111");
        assertTrue(waitFor(() -> shown(main) instanceof PbTradeGuideFragment));
    }

    /** Lets the app run for ms. */
    private static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The result of waitFor is ignored, because the pause only needs the time to pass.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Checks that no dialog comes up while the checks after the login run (they start after 1 s). */
    private static void assertNoDialog() {
        // Three seconds covers the checks that start about one second after the login, with room
        // left for the server's answer.
        pause(3000);
        if (showingDialog() != null) {
            // The error carries the dialog's text, so a failure names the prompt that came back.
            throw new AssertionError("a dialog shows " + text(showingDialog().getWindow().getDecorView()));
        }
    }

    /** Waits for a dialog that shows text, and returns it. */
    private static Dialog waitForDialogShowing(String text) {
        // The message string is built before the wait starts, so it describes the dialog present
        // at the start and not the one present at the time of failure.
        assertTrue("no dialog shows " + text + ", dialog: " + (showingDialog() == null ? null
                        : text(showingDialog().getWindow().getDecorView())),
                waitFor(() -> showingDialog() != null && text(showingDialog().getWindow().getDecorView()).contains(text)));
        // Returns the dialog showing now, which the wait has just matched.
        return showingDialog();
    }

    /** Presses modify and answers the id card check with name and number. */
    private static void verify(PbPersonalInfoActivity page, String name, String number) {
        // Waits until modify is enabled, because it is not usable while the page is still loading.
        assertTrue(waitFor(() -> page.findViewById(R.id.btn_modify).isEnabled()));
        page.findViewById(R.id.btn_modify).performClick();
        idle();
        // idle shows the id card dialog, which is then taken as the showing dialog and is assumed
        // to be there.
        Dialog check = showingDialog();
        ((EditText) check.findViewById(R.id.et_id_card_name)).setText(name);
        ((EditText) check.findViewById(R.id.et_id_card_num)).setText(number);
        check.findViewById(R.id.btn_confirm).performClick();
        // The answer to the check comes later, so callers wait for its toast or for the fields to
        // unlock.
        idle();
    }
}
