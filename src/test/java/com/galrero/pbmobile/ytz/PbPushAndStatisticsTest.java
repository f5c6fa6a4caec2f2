/*
 * Checks that push broadcasts become stored messages and system notifications that open the right
 * page, and that statistics calls on a page leave it working. Each push test first sets the static
 * APP_STATUS and marks the process as in the background. It then sends ACTION_PUSH_MESSAGE
 * broadcasts, built by push, to the app's own package. It reads the rows of the message database
 * and the notifications that were posted. The last saved intent of a notification goes to tap,
 * which builds the main screen from it and returns the page that screen starts. The statistics
 * test builds a small PbBaseActivity subclass and looks for its page start and end lines under the
 * StatService log tag.
 */
package com.galrero.pbmobile.ytz;

import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.push.PbMsgDBHandler;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

/** Job 21: a pushed message reaches the app's message handling; a screen's statistics calls leave it working. */
@RunWith(RobolectricTestRunner.class)
public class PbPushAndStatisticsTest {

    @Test
    public void pushedMessageBecomesANotificationThatOpensItsDetail() {
        Application app = RuntimeEnvironment.getApplication();
        // The app has started and is in the background, so the message is shown as a system notification.
        PbMobileApplication.APP_STATUS = PbMobileApplication.APP_STATUS_NORMAL;
        inBackground();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A malformed message is dropped.
        app.sendBroadcast(push("{not json"));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // The malformed custom content posts no notification.
        assertEquals(0, shadowOf(nm).size());

        // the message store keeps the first context it gets; this test's Application is the process's one
        PbMsgDBHandler.mInstance = null;
        // The first fields of "k" give the stored msgid and typeid: "88,2,…" is checked below as
        // msgid 88 and typeid 2.
        app.sendBroadcast(push("{\"k\":\"88,2,1717200000,1\",\"p\":\"24,88\",\"l\":\"1\"}"));
        // a "k" of msgid and type alone is taken in too
        app.sendBroadcast(push("{\"k\":\"732,2\",\"p\":\"24,732\"}").putExtra("title", "银期转账"));
        shadowOf(Looper.getMainLooper()).idle();
        // it is kept in the message store
        SQLiteDatabase read = SQLiteDatabase.openDatabase(app.getDatabasePath(PbMsgDBHandler.DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Ordering by _id returns the rows in the order the two broadcasts were stored.
        try (Cursor c = read.rawQuery("SELECT title, cont, msgid, typeid FROM hdpromsg ORDER BY _id", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("委托提醒", c.getString(0));
            assertEquals("您的委托已成交", c.getString(1));
            assertEquals(88, c.getLong(2));
            assertEquals(2, c.getInt(3));
            c.moveToNext();
            assertEquals("银期转账", c.getString(0));
            assertEquals(732, c.getLong(2));
        } finally {
            read.close();
        }
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(2, shown.size());
        Notification n = shown.get(0);
        assertEquals("委托提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您的委托已成交", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        // A PendingIntent may save several intents; the last one is the one that opens the
        // message.
        Intent detail = opens[opens.length - 1];
        // The detail url carries the msgid and the type: 88 and 2 give "detail.html?88&2".
        assertEquals("message/view/detail.html?88&2", detail.getStringExtra("url"));
        assertEquals(PbYTZNotificationReceiver.FROM_YUN_NOTICE_VALUE,
                detail.getStringExtra(PbYTZNotificationReceiver.FROM_YUN_NOTICE_KEY));
        // tapped, it opens the message's page from the main screen
        assertEquals("message/view/detail.html?88&2", tap(detail).getStringExtra("url"));

        // a price warning's notification opens the instrument's detail, as the dialog's 查看 does
        app.sendBroadcast(push("{\"k\":\"90,5\",\"p\":\"25,90,1000,600000\",\"l\":\"1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 is this third notification, after the two posted above.
        opens = shadowOf(shadowOf(nm).getAllNotifications().get(2).contentIntent).getSavedIntents();
        Intent stock = tap(opens[opens.length - 1]);
        assertEquals(PbMarketDetailActivity.class.getName(), stock.getComponent().getClassName());
        assertEquals("600000", stock.getStringExtra("code"));
    }

    /** A push that starts the app (no screen of it opened yet): its tapped notification goes through the start-up screen to the detail. */
    @Test
    public void noticeTappedAfterAColdStartOpensTheDetail() {
        // With the app marked as killed, the notification opens the start-up screen and not the
        // main screen.
        PbMobileApplication.APP_STATUS = PbMobileApplication.APP_STATUS_KILLED;
        inBackground();
        RuntimeEnvironment.getApplication().sendBroadcast(push("{\"k\":\"751,5\",\"p\":\"25,751,1000,600519\",\"l\":\"1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] opens = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntents();
        Intent notice = opens[opens.length - 1];
        assertEquals(PbStartupActivity.class.getName(), notice.getComponent().getClassName());
        // The permission is granted before the start-up screen is built, which runs its steps in
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class, notice).setup().get();
        // the start-up screen's steps, and a visitor's sign-in when it asks for one, lead to the main screen
        View signIn = startup.findViewById(R.id.rlayout_certify);
        // Either the start-up screen has started the next page, or its sign-in view shows; waitFor
        // fails with the given description.
        waitFor("the sign-in page or the main screen", () -> shadowOf(startup).peekNextStartedActivity() != null || signIn.isShown());
        // Nothing started means sign-in is waiting, so a login is run and the main screen is
        // awaited.
        if (shadowOf(startup).peekNextStartedActivity() == null) {
            PbRegisterManager.getInstance().doLogin(false);
            waitFor("the main screen", () -> shadowOf(startup).peekNextStartedActivity() != null);
        }
        // The main screen is built from the start-up screen's intent, which has to carry the
        // detail on to it.
        Intent detail = tap(shadowOf(startup).getNextStartedActivity());
        assertEquals(PbMarketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("600519", detail.getStringExtra("code"));
    }

    private static void inBackground() {
        Application app = RuntimeEnvironment.getApplication();
        // A single process entry for this package and pid with background importance makes the app
        // see itself as in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** The page that the main screen, opened by a tapped notification, opens. */
    private static Intent tap(Intent notice) {
        // Returns null if the main screen starts nothing.
        PbFirstMainActivity main = Robolectric.buildActivity(PbFirstMainActivity.class, notice).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void statisticsCallsOfAScreenLeaveItWorking() {
        PbMobileApplication.APP_STATUS = PbMobileApplication.APP_STATUS_NORMAL;
        // Clearing the log keeps earlier tests' StatService lines out of the check.
        ShadowLog.clear();
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        // The pause and the resume give a page end and then a page start.
        screen.pause().resume();

        assertFalse(screen.get().isFinishing());
        // The text shows that onSuccessfulCreate ran and set the content view.
        assertEquals("行情", ((TextView) screen.get().findViewById(android.R.id.text1)).getText().toString());
        String page = Screen.class.getName();
        assertTrue(logged("onPageStart Screen " + page));
        assertTrue(logged("onPageEnd Screen " + page));
        screen.pause().stop().destroy();
    }

    private static Intent push(String customContent) {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the package sends the broadcast to the app's own receivers. Title and content
        // are shared by every push, and only custom_content changes.
        return new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra("title", "委托提醒")
                .putExtra("content", "您的委托已成交")
                .putExtra("custom_content", customContent);
    }

    private static boolean logged(String start) {
        // Matches by prefix, so any text that follows the page name in a log line is accepted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /** A page of the app. */
    public static class Screen extends PbBaseActivity {
        @Override
        public void onSuccessfulCreate(Bundle savedInstanceState) {
            // Calls super first, so the base class setup runs before the view is set.
            super.onSuccessfulCreate(savedInstanceState);
            TextView text = new TextView(this);
            text.setId(android.R.id.text1);
            text.setText("行情");
            setContentView(text);
        }
    }
}
