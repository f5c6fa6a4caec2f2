/*
 * Tests the app's core with Robolectric on a plain Application, so the app's own Application class
 * does not run. The tests cover three things: copying the pbres conf archive from assets and
 * reading an ini file from it, a UI command starting the activity registered for a page id, and a
 * module answer reaching the Handler of the page registered as top. PbUIManager and
 * PbPlatMainController are process-wide singletons, so registrations and the started loop carry
 * over to later tests. The module-answer path needs these calls in order: register the listener,
 * mark the page as top, start the loop, then feed DataAllReturn.
 */
package com.galrero.uimanager.uicontroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.platform.PbPlatMainController;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The core that every job rests on: conf files, page opening, module answers reaching the top page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbCoreTest {
    // page ids that no page of the app uses, so the app's own registrations stay for the tests that follow
    private static final int PAGE_OPENED = 999001;
    private static final int PAGE_ON_TOP = 999002;

    @Test
    public void confFilesAreCopiedFromAssetsAndRead() {
        // The controller gets the application before copyPbresConf runs, and the copy must report
        // true before the ini is read from under pbres.
        Application app = RuntimeEnvironment.getApplication();
        PbPlatMainController.getInstance().initialize(app);
        assertTrue(PbPlatMainController.getInstance().copyPbresConf("3.3.25.0", null, "pbres.zip", true));

        PbIniFile ini = new PbIniFile();
        ini.setFilePathAndName(app, "pbres/native/PbCommConfig.ini");
        // Getting 0 instead of the default -1 shows the key was actually read from the copied
        // file. A missing key, as on the next line, falls back to the default.
        assertEquals(0, ini.ReadInt("verify", "cloudVerType", -1));
        assertEquals("none", ini.ReadString("verify", "noSuchKey", "none"));
    }

    @Test
    public void commandOpensTheActivityRegisteredForItsPage() {
        // setup() takes the source activity through create, start and resume, so it can start
        // another activity and finish.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A null listener means this registration only maps the page id to its activity class.
        PbUIManager.getInstance().regUIListener(PAGE_OPENED, PbCoreTestTarget.class, null);

        Intent intent = new Intent();
        intent.putExtra("code", "600000");
        PbUIManager.getInstance().execUICommand(new PbUICommand(PAGE_OPENED, from, intent, true));

        // Robolectric records the started intent instead of launching it. The test checks the
        // target class, that the "code" extra was carried over, and that the source page is
        // finishing because of the true flag.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(PbCoreTestTarget.class.getName(), started.getComponent().getClassName());
        assertEquals("600000", started.getStringExtra("code"));
        assertTrue(from.isFinishing());
    }

    @Test
    public void moduleAnswerReachesTheTopPageHandler() throws Exception {
        BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
        PbUIListener listener = new PbUIListener() { };
        listener.regHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles msg once handleMessage returns, so a copy is queued; keeping
                // msg itself could leave its fields cleared.
                received.add(Message.obtain(msg));
            }
        });
        PbUIManager.getInstance().regUIListener(PAGE_ON_TOP, PbCoreTestTarget.class, listener);
        PbUIManager.getInstance().registerTop(PAGE_ON_TOP);
        // the loop that the app starts; it stays running for the tests that follow in this process
        PbUIManager.getInstance().startLoop();
        // The first argument and the sixth (6012) come back in the bundle as moduleId and
        // functionNO. The JSON text comes back parsed under jData.
        PbUIManager.getInstance().DataAllReturn(90000, 0, PAGE_ON_TOP, 1, 7, 6012, 0, 1, 20,
                "{\"data\":[{\"10\":\"600000\"}]}");
        Message msg = null;
        // The handler only runs when the test idles the main looper. With up to 100 rounds of idle
        // plus a 50 ms poll, the wait lasts about 5 s at most.
        for (int i = 0; i < 100 && msg == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            msg = received.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no answer reached the top page", msg);
        assertEquals(1000, msg.what);
        Bundle bundle = msg.getData();
        assertEquals(90000, bundle.getInt("moduleId"));
        assertEquals(6012, bundle.getInt("functionNO"));
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        assertNotNull(jData.get("data"));
    }

    /** A page for the registry to open. */
    public static class PbCoreTestTarget extends Activity {
    }
}
