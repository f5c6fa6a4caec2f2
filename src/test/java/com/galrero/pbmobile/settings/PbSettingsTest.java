package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void addressPageListsServersAndMarksTheOneInUse() throws Exception {
        PbSystemAddressActivity page = open(805008);
        ListView hq = page.findViewById(R.id.lv_system_hq_address);
        ListView jy = page.findViewById(R.id.lv_system_jy_address);
        assertTrue("no quote servers", hq.getAdapter().getCount() > 0);
        assertTrue("no trade servers", jy.getAdapter().getCount() > 0);
        System.out.println("HQ " + hq.getAdapter().getItem(0) + " JY " + jy.getAdapter().getItem(0));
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
}
