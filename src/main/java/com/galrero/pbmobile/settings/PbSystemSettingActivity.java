/*
 * Lets the user view and change system settings: two message toggles, a crossline-follow toggle, a
 * choice of whether the self-stock list syncs from the cloud or stays local, and entries that open
 * further settings screens. onPreCreated binds the views and registers the listeners, then
 * loadSettings reads the saved booleans from the MySettingConfig preferences and sets the widgets
 * to match. Each toggle or radio change writes straight back to the same keys, and the sync choice
 * is also passed to PbSelfStockManager.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.hq.myhq.PbMyHqHeadSettingActivity;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbSelfStockManager;

import net.minidev.json.JSONObject;

public class PbSystemSettingActivity extends PbBaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,RadioGroup.OnCheckedChangeListener{

    private ImageView backButton;
    private TextView titleView;

    private RelativeLayout myHqLayout; //我的行情

    private RelativeLayout  titleSettingLayout;    //标题设置


    private RelativeLayout  averageLineLayout;    //均线设置


    /**
     * Each toggle mirrors one boolean under MySettingConfig: IsYuJingMsgSet, IsSystemMsgSet and
     * PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE.
     */
    private ToggleButton yujingMsgToggle;
    private ToggleButton systemMsgToggle;
    private ToggleButton crosslineFollowToggle;
    /**
     * Stored as IsSelfSyncSet: false selects the cloud button and true selects the local button.
     */
    private RadioGroup selfSyncGroup;
    private RadioButton cloudSideButton;
    private RadioButton localSideButton;

    /**
     * Row holding the sync choice; it is hidden for guest logins.
     */
    private View selfSyncLayout;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView( R.layout.pb_my_system_setting_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();
        updatePageMonitor();
        // Runs after updatePageMonitor, so the listeners are already registered; whenever
        // setChecked here changes a button's state, the matching onCheckedChanged runs and writes
        // or sends that setting again.
        loadSettings();
    }

    private void updatePageMonitor() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_XiTongSheZhi);
        titleView.setVisibility(View.VISIBLE);

        yujingMsgToggle = (ToggleButton) findViewById(R.id.tb_yujing_msg_setting);
        systemMsgToggle = (ToggleButton) findViewById(R.id.tb_system_msg_setting);
        crosslineFollowToggle = findViewById(R.id.tb_crossline_follow_setting);
        yujingMsgToggle.setOnCheckedChangeListener(this);
        systemMsgToggle.setOnCheckedChangeListener(this);
        crosslineFollowToggle.setOnCheckedChangeListener(this);

        titleSettingLayout = (RelativeLayout) findViewById(R.id.rlayout_title_setting);
        titleSettingLayout.setOnClickListener(this);

        myHqLayout = (RelativeLayout) findViewById(R.id.rlayout_myhq_setting);
        myHqLayout.setOnClickListener(this);

        averageLineLayout = (RelativeLayout) findViewById(R.id.rlayout_average_line_setting);
        averageLineLayout.setOnClickListener(this);

        selfSyncGroup = (RadioGroup) findViewById(R.id.rgroup_self_sync_setting);
        selfSyncGroup.setOnCheckedChangeListener(this);
        cloudSideButton = (RadioButton) findViewById(R.id.rb_cloud_side);
        localSideButton = (RadioButton) findViewById(R.id.rb_local_side);
        selfSyncLayout = findViewById(R.id.rlayout_self_sync_setting);
        View upline = findViewById(R.id.self_sync_upline);
        View downline = findViewById(R.id.self_sync_downline);
        // Guests get no sync choice, so the row and the line above it are hidden.
        if (PbGlobalData.getInstance().isGuestLogin()) {
            upline.setVisibility(View.GONE);
            selfSyncLayout.setVisibility(View.GONE);
        }
    }

    private void loadSettings() {
        // Every key defaults to false when unset, so with no saved values both message toggles and
        // crossline follow show off and cloud sync is selected.
        boolean yujingSet = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig","IsYuJingMsgSet",false);
        boolean systemSet = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig","IsSystemMsgSet",false);
        boolean selfSyncSet = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig","IsSelfSyncSet",false);
        boolean crosslineFollowSet = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig","PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE",false);
        if(yujingSet){
            yujingMsgToggle.setChecked(true);
        }else {
            yujingMsgToggle.setChecked(false);
        }
        if(systemSet){
            systemMsgToggle.setChecked(true);
        }else{
            systemMsgToggle.setChecked(false);
        }
        // The selected side gets pb_color15 text and the other side gets pb_color17, the same pair
        // the radio-group handler applies.
        if(!selfSyncSet){ //默认云端
            cloudSideButton.setChecked(true);
            localSideButton.setChecked(false);
            cloudSideButton.setTextColor(getResources().getColor(R.color.pb_color15));
            localSideButton.setTextColor(getResources().getColor(R.color.pb_color17));
        }else{
            cloudSideButton.setChecked(false);
            localSideButton.setChecked(true);
            localSideButton.setTextColor(getResources().getColor(R.color.pb_color15));
            cloudSideButton.setTextColor(getResources().getColor(R.color.pb_color17));
        }
        crosslineFollowToggle.setChecked(crosslineFollowSet);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.rlayout_myhq_setting) {//我的行情
            startActivity(new Intent(this, PbMyHqHeadSettingActivity.class));
        } else if (id == R.id.rlayout_title_setting) {//标题设置
            startActivity(new Intent(this, PbTitleSettingActivity.class));
        } else if (id == R.id.rlayout_average_line_setting) {//均线设置
            // Any exception from starting the average-line screen is caught and dropped, so the
            // tap then does nothing.
            try {
                startActivity(new Intent(this, PbMyAverageLineSettingActivity.class));
            }catch(Exception e){

            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        // Buttons are matched by view id, and each branch stores isChecked under that toggle's
        // key.
        if(buttonView.getId()==yujingMsgToggle.getId()){
            if(isChecked){
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig","IsYuJingMsgSet",true);
            }else{
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig","IsYuJingMsgSet",false);
            }

        }else if(buttonView.getId()==systemMsgToggle.getId()){
            if(isChecked){
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig","IsSystemMsgSet",true);
            }else{
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig","IsSystemMsgSet",false);
            }
        } else if (buttonView.getId() == R.id.tb_crossline_follow_setting){
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", isChecked);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId){
        // Cloud side: store false, pass false with the cloud certify token and user id to
        // modifySelfStockParam, then call updateLocaltoCloud with the inherited mOwner and
        // mReceiver and the argument "3".
        if(checkedId == R.id.rb_cloud_side) {
            cloudSideButton.setTextColor(getResources().getColor(R.color.pb_color15));
            localSideButton.setTextColor(getResources().getColor(R.color.pb_color17));
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig","IsSelfSyncSet",false);
            PbSelfStockManager.getInstance().modifySelfStockParam(false, PbGlobalData.getInstance().getCloudCertifyToken(), PbGlobalData.getInstance().getCloudCertifyUserId());
            PbSelfStockManager.getInstance().updateLocaltoCloud(mOwner, mReceiver,"3");
        }else if(checkedId == R.id.rb_local_side){
            localSideButton.setTextColor(getResources().getColor(R.color.pb_color15));
            cloudSideButton.setTextColor(getResources().getColor(R.color.pb_color17));
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig","IsSelfSyncSet",true);
            PbSelfStockManager.getInstance().modifySelfStockParam(true, PbGlobalData.getInstance().getCloudCertifyToken(), PbGlobalData.getInstance().getCloudCertifyUserId());
        }
    }

    /**
     * Drops messages with no bundle or rejected by preHandleMessage; of the rest, only what 1002
     * with function number 56005 acts, handing jData and reservId to processPopWindow.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }
            int reservId = data.getInt("reservId");
            int functionNo = data.getInt("functionNO");
            JSONObject jData = (JSONObject) data.getSerializable("jData");

            switch (msg.what) {
                case 1000:
                    break;
                case 1002: {
                    if (functionNo == 56005) {
                        PbSystemSettingActivity.this.processPopWindow(jData, reservId);
                    }
                }
                break;
                case 1001:
                    break;
                case 1003:
                    break;
                case 1004:
                    break;
                case 5000:
                    break;
                default:
                    break;
            }
        }
    };

}
