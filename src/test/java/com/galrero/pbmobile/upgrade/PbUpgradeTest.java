/*
 * Runs the start-up screen under Robolectric against a local upgrade server on port 18084, then
 * checks the upgrade offer and the version the about page shows afterwards. Each test builds its
 * own server, either from the project's data file or from a copy with a higher version, and
 * tearDown stops it. startApp waits until the start-up either gets past the upgrade step or shows
 * the offer dialog. aboutVersionShown then runs command 805009 from that activity and reads the
 * version text and whether the download marker is drawn.
 */
package com.galrero.pbmobile.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbSettingAboutActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.servers.upgrade.PbUpgradeServer;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Job 21: the upgrade check the start-up runs against the upgrade server, and what the about page
 * then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PbUpgradeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PbUpgradeServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 s. Each round idles the main looper's clock by 50 ms and sleeps 25 ms
        // of real time, so that server threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // One last check after the deadline, so a condition met during the final round still
        // counts.
        return done.getAsBoolean();
    }

    /** Starts the app; returns the start-up screen once it is past the upgrade step or shows a dialog. */
    private PbStartupActivity startApp() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // a new process: only the first launch in a process runs the start-up's steps
        PbStartupActivity.isStartupActivityFirstLaunched = true;
        // setup takes the activity through create, start and resume, which begins the start-up
        // steps.
        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class).setup().get();
        ProgressBar progress = startup.findViewById(R.id.pbprogressbar);
        // the cloud certify that follows the upgrade step puts the progress at 75
        assertTrue(waitFor(() -> progress.getProgress() >= 75 || upgradeDialog() != null));
        return startup;
    }

    private static Dialog upgradeDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog whose title view reads the offer title counts. contentEquals
        // compares against the CharSequence without converting it.
        return d != null && d.isShowing() && "发现新版本".contentEquals(((TextView) d.findViewById(R.id.txt_title)).getText())
                ? d : null;
    }

    private static String aboutVersionShown(Activity from) {
        PbUIManager.getInstance().execUICommand(new PbUICommand(805009, from, new Intent(), false));
        Intent next = shadowOf(from).getNextStartedActivity();
        // The command may start other activities first. They are drained until the about page's
        // intent appears, and next ends as null if that page never started.
        while (next != null && !PbSettingAboutActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        // The about page is built from that intent, so it sees the extras the command set.
        PbSettingAboutActivity about = Robolectric.buildActivity(PbSettingAboutActivity.class, next).setup().get();
        String shown = ((TextView) about.findViewById(R.id.tv_my_check_update)).getText().toString();
        // the key to the download page shows (it has art to show)
        View download = about.findViewById(R.id.iv_about_version_update);
        boolean marked = download.getVisibility() == View.VISIBLE && download.getWidth() > 0;
        return shown + (marked ? " (new)" : "");
    }

    @Test
    public void newerProgramIsOfferedAndShownOnTheAboutPage() throws Exception {
        String data = new String(Files.readAllBytes(PbUpgradeServer.projectFile(PbUpgradeServer.DATA_FILE).toPath()),
                StandardCharsets.UTF_8).replace("\"version\": \"3.3.25.0\"", "\"version\": \"3.3.26.0\"");
        // The edited copy lives in the rule's temporary folder, which JUnit deletes after the
        // test.
        File file = tmp.newFile("upgrade.json");
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        server = new PbUpgradeServer(file);
        server.start(18084);

        PbStartupActivity startup = startApp();
        Dialog offer = upgradeDialog();
        assertTrue("no upgrade offered", offer != null);
        // The offer's message text comes from the data file.
        assertTrue(((TextView) offer.findViewById(R.id.txt_msg)).getText().toString().contains("新增条件单提醒"));
        // skipping it lets the start go on
        offer.findViewById(R.id.btn_pos).performClick();
        ProgressBar progress = startup.findViewById(R.id.pbprogressbar);
        // Progress reaching 75 after skipping shows that the start went on past the upgrade step.
        assertTrue(waitFor(() -> progress.getProgress() >= 75));

        assertEquals("3.3.26.0 (new)", aboutVersionShown(startup));
    }

    @Test
    public void sameVersionIsNoUpgrade() throws Exception {
        server = new PbUpgradeServer();
        server.start(18084);

        PbStartupActivity startup = startApp();
        assertTrue(upgradeDialog() == null);
        // bNeedUpdate is the manager's flag after the check, and it must agree with the absence of
        // the dialog.
        assertFalse(PbUpgradeManager.getInstance().getAppUpdateInfo().bNeedUpdate);
        assertEquals("3.3.25.0", aboutVersionShown(startup));
    }
}
