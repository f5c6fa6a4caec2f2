/*
 * Runs a video-witness session end to end against a stub meeting server: the customer logs in,
 * waits in the queue, a stubbed agent takes the call, and the video screen is built from the
 * intent it was started with and enters the meeting. setUp starts the server, runs the start-up
 * screen's SDK setup, and gives the manager a main-looper handler that records every bundle it
 * posts. tearDown logs out, drops that handler and stops the server, because the manager is a
 * singleton that outlives each test. Other tests drive the 我的 tab's JS bridge and the callback
 * registry directly.
 */
package com.galrero.pbmobile.qualerex;

import static com.galrero.pbmobile.hq.PbQuoteTestSupport.idle;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.open;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.startApp;
import static com.galrero.pbmobile.hq.PbQuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.settings.PbUserFragment;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.data.qualerex.PbVideoCallback;
import com.galrero.uimanager.data.qualerex.PbVideoSDKHelper;
import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.shadows.PbVideoMeetingServer;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 19: a video-witness session, from the H5 page's login through the queue into the meeting and out. */
@RunWith(RobolectricTestRunner.class)
public class PbVideoWitnessTest {

    private static final String AGENT = "agent01";
    /**
     * Three fields joined by "|": the phone, name and ID card number that enterMeeting logs in
     * with. Both the SDK's login ID and the meeting's own user ID are expected to equal it.
     */
    private static final String USER = "13800000000|张三|110101199003071233";

    private PbVideoMeetingServer server;
    private Activity page;
    /**
     * The data bundles of the messages the manager sends to the page's handler, in the order they
     * arrive; enterMeeting checks the first one.
     */
    private final List<Bundle> toPage = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Set as the start-up screen would leave it, since that screen never runs through its
        // lifecycle here.
        PbMobileApplication.APP_STATUS = PbMobileApplication.APP_STATUS_NORMAL;
        // The server listens at the address the SDK reads from global data, and answers as the
        // conf stub describes.
        server = PbVideoMeetingServer.start(PbGlobalData.getInstance().getQualeRexServer(),
                "stubs/qualerex-meeting.conf");
        // The start-up screen sets the video SDK up.
        Method init = PbStartupActivity.class.getDeclaredMethod("initQualeRexSdk");
        init.setAccessible(true);
        // get() returns the activity without calling onCreate, so only the private SDK setup runs.
        init.invoke(Robolectric.buildActivity(PbStartupActivity.class).get());

        // The H5 page that asks for the session holds the manager's UI handler (the 我的 tab's: PbUserFragment).
        page = Robolectric.buildActivity(Activity.class).setup().get();
        PbQualerexManager.getInstance().setUIHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only the bundle is kept, so tests check the functionNO field and not the message
                // code.
                toPage.add(msg.getData());
            }
        }, page);
    }

    @After
    public void tearDown() {
        PbQualerexManager.getInstance().logout();
        PbQualerexManager.getInstance().setUIHandler(null, null);
        server.stop();
    }

    @Test
    public void sessionGoesFromLoginThroughTheQueueIntoTheMeetingAndOut() {
        ActivityController<PbVideoActivity> video = enterMeeting();

        // Hanging up ends the call at the server and leaves the meeting.
        video.get().findViewById(R.id.btn_closecamera).performClick();
        // Runs the work that the click posted to the main looper before the results are checked.
        idle();
        assertTrue(video.get().isFinishing());
        // An empty call parameter for the agent shows that the server no longer holds a call.
        assertEquals("", server.agentCallParam(AGENT));
        assertEquals("", QualerexVideoMeeting.getInstance().getMyUserID());
        video.pause().stop().destroy();
        // The SDK login is checked only after the screen is destroyed.
        assertNull(PbVideoSDKHelper.getInstance().getLoginUserID());
    }

    @Test
    public void agentHangingUpIsShownAndEndsTheCall() {
        ActivityController<PbVideoActivity> video = enterMeeting();

        server.agentHangup(AGENT);
        // The hang-up reaches the screen through the server, so the dialog is polled for rather
        // than expected at once.
        waitFor("the hang-up notice", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("对方已挂断，通话结束", shadowOf(notice).getMessage().toString());
        // Only confirming the notice finishes the screen.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(video.get().isFinishing());
        assertEquals("", QualerexVideoMeeting.getInstance().getMyUserID());
    }

    /** The 我的 tab's page, as it calls its bridge: it is told its place in the queue, and a refused login. */
    @Test
    public void meTabPageIsToldItsQueuePlaceAndARefusal() {
        Intent tab = new Intent().putExtra("pageId", 805001);
        // Page id 805001 opens the main screen on the 我的 tab, whose fragment is then found by its
        // class name as its tag.
        PbFirstMainActivity main = open(805001, startApp(), tab, PbFirstMainActivity.class);
        idle();
        PbUserFragment me = (PbUserFragment) main.getSupportFragmentManager().findFragmentByTag(PbUserFragment.class.getName());
        WebView web = me.getPbWebView();
        // The page's JS reaches native code through this bridge object, registered on the web view
        // under the name pbESYS.
        SYSInterface sys = (SYSInterface) shadowOf(web).getJavascriptInterface("pbESYS");
        // Every field is empty, yet the call still returns 0 and the customer still joins the
        // queue.
        String login = "{\"yyb\":\"\",\"phone\":\"\",\"name\":\"\",\"idcard\":\"\"}";
        assertEquals(0, sys.QualerexLogin(login));
        waitFor("the place in the queue on the page", () -> shadowOf(web).getLastEvaluatedJavascript().matches(
                "javascript:callback\\('.*\"position\":\"1\".*'\\)"));
        // the time in the queue counts up each second while queued, and stops once logged out
        int time = Integer.parseInt(shadowOf(web).getLastEvaluatedJavascript().replaceAll(".*\"queuingTime\":\"(\\d+)\".*", "$1"));
        // Moves the main looper's clock forward three seconds, so the timer runs three times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"queuingTime\":\"" + (time + 3) + "\""));
        sys.QualerexLogout();
        String last = shadowOf(web).getLastEvaluatedJavascript();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // No new callback during those three seconds shows that the timer stopped at logout.
        assertEquals(last, shadowOf(web).getLastEvaluatedJavascript());
        // queued again, then the meeting server goes down: the line is lost, the login is refused, the page is told why, and the time stops
        assertEquals(0, sys.QualerexLogin(login));
        // A final copy of last is made because the lambda below cannot capture last, which is
        // assigned again later.
        String loggedOut = last;
        // The first condition keeps the old callback from the first queue from passing as the new
        // position.
        waitFor("the place in the queue again", () -> !loggedOut.equals(shadowOf(web).getLastEvaluatedJavascript())
                && shadowOf(web).getLastEvaluatedJavascript().contains("\"position\":\"1\""));
        server.stop();
        waitFor("the lost line on the page", () -> shadowOf(web).getLastEvaluatedJavascript().contains("\"functionNO\":\"101005\""));
        // The login call returns 0 even when no server answers; the refusal reaches the page only
        // as a callback.
        assertEquals(0, sys.QualerexLogin(login));
        waitFor("the refusal on the page", () -> shadowOf(web).getLastEvaluatedJavascript().matches(
                ".*\"functionNO\":\"101004\".*CRVIDEOSDK_NOSERVER_RSP.*"));
        last = shadowOf(web).getLastEvaluatedJavascript();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Once the login is refused, the queue timer no longer posts callbacks.
        assertEquals(last, shadowOf(web).getLastEvaluatedJavascript());
    }

    /** A record file's upload progress and its upload failure reach the listeners as different events. */
    @Test
    public void uploadProgressAndFailureAreToldApart() {
        List<Integer> what = new ArrayList<>();
        Handler.Callback listener = msg -> what.add(msg.what);
        // The registry is a singleton, so the listener is removed in finally even if the calls
        // throw.
        PbVideoCallback.getInstance().registerCallback(listener);
        try {
            PbVideoCallback.getInstance().notifyRecordFileUploadProgress("rec.mp4", 50);
            PbVideoCallback.getInstance().uploadRecordFileErr("rec.mp4", 3);
            idle();
        } finally {
            PbVideoCallback.getInstance().unregisterCallback(listener);
        }
        assertEquals(2, what.size());
        // Both calls must reach the listener, each with its own what code.
        assertFalse(what.toString(), what.get(0).equals(what.get(1)));
    }

    /** A listener that unregisters itself while it handles an event keeps the event from no other listener. */
    @Test
    public void listenerLeavingOnAnEventLeavesItToTheNext() {
        PbVideoCallback callbacks = PbVideoCallback.getInstance();
        List<Integer> what = new ArrayList<>();
        Handler.Callback once = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Unregisters while the registry is still handing the event out. The callback is
                // registered first, so its removal happens before the next listener's turn.
                callbacks.unregisterCallback(this);
                return false;
            }
        };
        Handler.Callback listener = msg -> what.add(msg.what);
        callbacks.registerCallback(once);
        callbacks.registerCallback(listener);
        try {
            callbacks.recordErr(3);
            idle();
        } finally {
            callbacks.unregisterCallback(listener);
        }
        // The later listener must get the event exactly once: not skipped and not sent twice.
        assertEquals(1, what.size());
    }

    /** The H5 page logs in; the customer queues, an agent takes the call and the video screen enters the meeting. */
    private ActivityController<PbVideoActivity> enterMeeting() {
        // A return of 0 means the login was accepted; joining the queue is reported later.
        assertEquals(0, PbQualerexManager.getInstance().QualerexLogin(
                "{\"yyb\":\"\",\"phone\":\"13800000000\",\"name\":\"张三\",\"idcard\":\"110101199003071233\"}"));
        waitFor("the customer to wait in the queue", () -> QualerexQueue.getInstance().getQueuingInfo().queID > 0);
        // 101003 is the first function number the manager posts to the page after this login.
        assertEquals("101003", toPage.get(0).getString("functionNO"));
        assertEquals(USER, PbVideoSDKHelper.getInstance().getLoginUserID());

        // The agent takes the customer: the call is accepted with the customer's ID and the video screen opens.
        assertNotNull(server.agentServe(AGENT));
        waitFor("the video screen to open", () -> shadowOf(page).peekNextStartedActivity() != null);
        // Takes the start out of the shadow's queue, so the intent can be checked and then used to
        // build the screen.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(PbVideoActivity.class.getName(), started.getComponent().getClassName());
        // The server keeps the parameter the call was accepted with, as JSON holding the
        // customer's name and ID card.
        JSONObject sent = (JSONObject) JSONValue.parse(server.agentCallParam(AGENT));
        assertEquals("张三", sent.getAsString("name"));
        assertEquals("110101199003071233", sent.getAsString("idcard"));

        ActivityController<PbVideoActivity> video = Robolectric.buildActivity(PbVideoActivity.class, started).setup();
        // A nonzero enter time on the helper marks the meeting as entered.
        waitFor("the meeting to be entered", () -> PbVideoSDKHelper.getInstance().getEnterTime() > 0);
        idle();
        assertEquals(USER, QualerexVideoMeeting.getInstance().getMyUserID());
        // The dialog shown while entering must have been closed by the time the meeting is
        // entered.
        assertFalse("the entering notice stays up", ShadowDialog.getLatestDialog().isShowing());
        TextView prompt = (TextView) video.get().findViewById(R.id.tv_prompt);
        assertTrue(prompt.getText().toString(), prompt.getText().toString().startsWith("正在与 agent01 视频通话"));
        // The controller is returned so that each caller can drive the rest of the screen's
        // lifecycle.
        return video;
    }
}
