package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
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

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.tradeserver.PbTradeServer;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 14: the settings pages, opened by their page ids as the user centre opens them. */
@RunWith(RobolectricTestRunner.class)
public class PbSettingsTest {

    private Activity from;

    @Before
    public void setUp() {
        // the start-up screen has run (it marks the app so first); pages opened later need it
        PbMobileApplication.APP_STATUS = PbMobileApplication.APP_STATUS_NORMAL;
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(int pageId) throws Exception {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // what other screens opened before
        }
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, from, new Intent(), false));
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        T page = (T) Robolectric.buildActivity(cls, next).setup().get();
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
        assertEquals(!before, PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsYuJingMsgSet", before));
        assertTrue(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSelfSyncSet", false));

        PbSystemSettingActivity again = open(805007);
        assertEquals(!before, ((ToggleButton) again.findViewById(R.id.tb_yujing_msg_setting)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_local_side)).isChecked());
        ((RadioButton) again.findViewById(R.id.rb_cloud_side)).performClick();
        assertFalse(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSelfSyncSet", true));
    }

    /** Colour the address list gives row pos (the one in use is marked). */
    private static int rowColour(ListView list, int pos) {
        View row = list.getAdapter().getView(pos, null, list);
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
            login.findViewById(R.id.edit_mima).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idle();
            PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            for (int i = 0; i < 6; i++) {
                keyboard.getContentView().findViewById(R.id.digit_btn_2).performClick();
            }
            keyboard.dismiss();
            CheckBox riskBook = login.findViewById(R.id.ckb_read_file);
            if (riskBook.getVisibility() == View.VISIBLE && !riskBook.isChecked()) {
                riskBook.performClick();
            }
            login.findViewById(R.id.btn_trade_login).performClick();
            for (int i = 0; i < 400 && PbJYDataManager.getInstance().getCurrentUser() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            PbSystemAddressActivity again = open(805008);
            assertEquals(current, rowColour(again.findViewById(R.id.lv_system_jy_address), 0));
        } finally {
            PbJYDataManager.getInstance().logoutAllAccount(0, 0);
            PbJYDataManager.getInstance().clearTradeConnectData();
            shadowOf(Looper.getMainLooper()).idle();
            trade.stop();
        }
    }

    @Test
    public void tradeSettingsKeepTheOrderStyle() throws Exception {
        PbMyTradeSettingActivity page = open(805006);
        ((RadioButton) page.findViewById(R.id.rb_order_style_three_button)).performClick();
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

    /** The "me" and home tabs' menu pages: each row's pobo: link, as their web view hands it on, opens its page. */
    @Test
    public void tabMenusOpenTheirPages() throws Exception {
        assertEquals(Arrays.asList("PbSystemSettingActivity", "PbMyTradeSettingActivity", "PbSystemAddressActivity",
                "PbMyEligibilityActivity", "PbPersonalInfoActivity", "PbSettingAboutActivity"),
                pagesOf("pbres/public/mine/index.html"));
        assertEquals(Arrays.asList("PbNewsActivity", "PbNewsActivity"), pagesOf("pbres/public/main/index.html"));
    }

    /** The activity that each link of a menu page (an asset the app unpacks into pbres) opens. */
    private List<String> pagesOf(String asset) throws Exception {
        String html;
        try (InputStream in = from.getAssets().open(asset)) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        PbWebViewTool tool = new PbWebViewTool(from, null);
        List<String> pages = new ArrayList<>();
        Matcher link = Pattern.compile("href=\"(pobo:[^\"]+)\"").matcher(html);
        while (link.find()) {
            while (shadowOf(from).getNextStartedActivity() != null) {
                // what other screens opened before
            }
            tool.jumpToNative(link.group(1));
            Intent next = shadowOf(from).getNextStartedActivity();
            String cls = next == null ? "nothing" : next.getComponent().getClassName();
            pages.add(cls.substring(cls.lastIndexOf('.') + 1));
        }
        return pages;
    }
}
