package com.galrero.pbmobile.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.uimanager.data.PbAppInfo;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbSettingAboutActivity extends PbBaseActivity implements OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private TextView versionText;
    private TextView versionDateText;
    private RelativeLayout checkUpdateLayout;
    private RelativeLayout helpLayout;
    private TextView latestTitleText;
    private TextView checkUpdateText;
    private ImageView updateIcon;
    private TextView copyrightText;
    private TextView companyText;

    private String versionInfo = "";
    /**
     * Filled by hasAppUpdate; the update-icon click opens its Info field as a URL.
     */
    private PbUpgradeManager.PbUpdateInfo updateInfo;

    /**
     * Help page address from PbAppInfo, else from a string resource; if still empty the help row
     * is hidden.
     */
    String helpUrl;

    /**
     * Built on first use and reused; its fields are refreshed each time it is opened.
     */
    private PbAlertDialog debugDialog;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        setContentView(R.layout.pb_my_about_activity);
        PbSystemBarEngine barEngine = new PbSystemBarEngine(this);
        barEngine.setBlueStatusBarTint();
        // Read before initViews and updateCheckState, since both display it.
        versionInfo = getResources().getString(R.string.IDS_APP_VERSION_INFO);

        initViews();
        updateCheckState();
    }

    private void initViews() {
        // 导航页面大标题
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setText(R.string.IDS_GuanYu);
        titleText.setVisibility(View.VISIBLE);
        checkUpdateLayout = (RelativeLayout) findViewById(R.id.rlayout_my_about_check_update);
        latestTitleText = (TextView) findViewById(R.id.tv_zuixintitle);
        checkUpdateText = (TextView) findViewById(R.id.tv_my_check_update);
        updateIcon = (ImageView) findViewById(R.id.iv_about_version_update);
        updateIcon.setOnClickListener(this);

        // 版本信息
        versionText = (TextView) findViewById(R.id.tv_my_about_version);
        versionText.setText(versionInfo);
        versionText.setOnClickListener(new OnClickListener() {
            // Sliding window of the three most recent tap times, zero until filled.
            long[] clickTimes = new long[3];

            @Override
            public void onClick(View v) {
                // Shifts out the oldest time and appends the current one; the toast shows when the
                // oldest of the three is at most 600 ms old, i.e. three taps within 600 ms.
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - clickTimes[0] <= 600) {
                    Toast.makeText(PbSettingAboutActivity.this, "pbver:3.3.25.0(2017-11-24)", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 公司
        companyText = (TextView) findViewByIdAutoCast(R.id.tv_about_company_name);
        // 版本信息时间
        versionDateText = (TextView) findViewById(R.id.tv_my_about_version_date);
        final String versionDate = getResources().getString(R.string.IDS_APP_VERSION_DATE);
        versionDateText.setText(versionDate);
        versionDateText.setOnClickListener(new OnClickListener() {
            // Same sliding window over ten taps: the debug dialog opens when ten taps fall within
            // 3000 ms.
            long[] clickTimes = new long[10];

            @Override
            public void onClick(View v) {
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - clickTimes[0] <= 3000) {
                    showDebugDialog();
                }
            }
        });

        // App info may be absent; each use of it below checks for null first.
        PbAppInfo pbAppInfo = PbGlobalData.getInstance().getPbAppInfo();
        if (pbAppInfo != null) {
            if (pbAppInfo.getHelpViewUrl() != null) {
                helpUrl = pbAppInfo.getHelpViewUrl();
            }
        }

        // Fallback when app info gave no URL or an empty one.
        if (TextUtils.isEmpty(helpUrl)) {
            helpUrl = getString(R.string.IDS_BangZhuXinXi_Url);
        }

        helpLayout = (RelativeLayout) findViewById(R.id.rlayout_my_about_help);
        helpLayout.setOnClickListener(this);

        View sepHelpAfter = findViewById(R.id.view_sep_help_after);
        View sepHelpBefore = findViewById(R.id.view_sep_help_before);
        // The help row and both of its separators are hidden or shown together.
        if (helpUrl == null || helpUrl.isEmpty()) {
            helpLayout.setVisibility(View.GONE);
            sepHelpBefore.setVisibility(View.GONE);
            sepHelpAfter.setVisibility(View.GONE);
        } else {
            helpLayout.setVisibility(View.VISIBLE);
            sepHelpBefore.setVisibility(View.VISIBLE);
            sepHelpAfter.setVisibility(View.VISIBLE);
        }

        // 版权信息
        copyrightText = (TextView) findViewById(R.id.tv_about_copyright_time);
        StringBuilder stringBuilder = new StringBuilder();

        // Company text keeps the layout's value unless app info supplies a non-empty name.
        if (pbAppInfo != null && !TextUtils.isEmpty(pbAppInfo.getAppCompanyName())) {
            companyText.setText(pbAppInfo.getAppCompanyName());
        }

        if (pbAppInfo != null && !TextUtils.isEmpty(pbAppInfo.getAppCopyRight())) {
            stringBuilder.append(pbAppInfo.getAppCopyRight());
        } else {
            stringBuilder.append(getResources().getString(R.string.IDS_Copyright));
            stringBuilder.append(getResources().getString(R.string.IDS_Copyright_SIGN));
            stringBuilder.append(getResources().getString(R.string.IDS_Copyright_Year));
        }
        copyrightText.setText(stringBuilder.toString());
    }

    private void showDebugDialog() {
        String jgid = PbGlobalData.getInstance().getJGID();
        // When the JGID value parses to 1000 the path uses the folder name public instead of the
        // id.
        int jgidInt = PbSTD.StringToInt(jgid);

        if (jgidInt == 1000) {
            jgid = "public";
        }
        String cfgPath = "pbres/" + jgid + "/conf/UpdServerTest.cfg";

        if (debugDialog == null) {
            debugDialog = new PbAlertDialog(PbSettingAboutActivity.this).builder().setTitle("DebugTool").setCancelable(false)
                    .setCanceledOnTouchOutside(false).setMsg("设置测试升级服务器地址和端口，第一个填地址，第二个填端口，确认测试后请重启APP！");
        }

        // Nothing is reset while the dialog is already showing, so the fields are refilled only
        // when it opens.
        if (!debugDialog.isShowing()) {
            // Resource version comes from the upgrade manager, falling back to a stored
            // preference; if neither has one the line is left unchanged.
            String resVer = PbUpgradeManager.getInstance().getCurrentResVer();
            if (resVer != null && !resVer.isEmpty()) {
                debugDialog.setMsg1("当前版本:" + resVer, -1);
            } else {
                resVer = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "appresver", "");
                if (resVer != null && !resVer.isEmpty()) {
                    debugDialog.setMsg1("当前版本:" + resVer, -1);
                }
            }
            // Checkbox starts unchecked on every opening.
            debugDialog.setCheckBox(false, "是否重置资源包，重启当次有效");

            PbFileService fileService = new PbFileService(PbSettingAboutActivity.this.getApplicationContext());
            String cfgInfo = fileService.readFileWithPath(cfgPath);

            String cfgURL = "";
            String cfgPort = "";
            // Pre-fills the fields from LoginType_0.Node1.Address1 and Port1 of the existing file;
            // a missing file or a parse or cast failure leaves them empty.
            if (cfgInfo != null && !cfgInfo.isEmpty()) {
                try {
                    JSONObject hqConfig = (JSONObject) JSONValue.parse(cfgInfo);
                    if (hqConfig != null) {
                        JSONObject loginTypeObj = (JSONObject) hqConfig.get("LoginType_0");
                        if (loginTypeObj != null) {
                            JSONObject nodeObj = (JSONObject) loginTypeObj.get("Node1");
                            if (nodeObj != null) {
                                cfgURL = nodeObj.getAsString("Address1");
                                cfgPort = nodeObj.getAsString("Port1");
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            // getAsString can yield null for a missing key; empty strings keep setEdit from
            // receiving null.
            if (cfgURL == null) {
                cfgURL = "";
            }

            if (cfgPort == null) {
                cfgPort = "";
            }

            debugDialog.setEdit(cfgURL).setEdit2(cfgPort);
            debugDialog.setNegativeButton("确定测试", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String itemAddr = debugDialog.getEditText();
                    String itemPort = debugDialog.getEditText2();
                    boolean itemChecked = debugDialog.getCheckBoxChecked();
                    if (itemAddr == null) {
                        itemAddr = "";
                    }

                    if (itemPort == null) {
                        itemPort = "";
                    }

                    // The checkbox state is stored as the testreset preference before the file is
                    // written.
                    PbPreferenceEngine.getInstance().saveBoolean("com.rizhaodazong.preference.application", "testreset", itemChecked);

                    // Rebuilds the whole config with a single node whose address and port come
                    // from the fields; the port fills both DefaultPort and Port1, so reopening the
                    // dialog reads the same values back.
                    String cfgContent = "{\"LoginType\":[\"0\"],";
                    cfgContent += "\"LoginType_0\":{\"MaxServerCount\":\"5\",\"SpeedType\":\"1\",\"ConnOneTime\":\"2\",\"NodeCount\":\"1\",";
                    cfgContent += "\"Node1\":{\"NodeName\":\"ceshi\",\"DefaultPort\":\"" + itemPort + "\",\"AddressCount\": \"1\",";
                    cfgContent += "\"Address1\":\"" + itemAddr + "\",\"Port1\":\"" + itemPort + "\",";
                    cfgContent += "\"AccTypeCount\": \"1\",\"AccType\": [\"a\"],\"AccTypeName\": [\"客户号\"]}}}";

                    if (cfgContent != null && !cfgContent.isEmpty()) {
                        PbFileService fileService = new PbFileService(PbSettingAboutActivity.this.getApplicationContext());
                        // Overwrites the same path the dialog read from.
                        fileService.saveFileWithPath(cfgPath, cfgContent);
                    }
                }
            }).setButtonColor(0xff006fff);

            debugDialog.show();
        }
    }

    /**
     * 更新检测
     */
    private void updateCheckState() {
        if (hasAppUpdate()) {
            // setCompoundDrawables draws with the drawable's bounds, so they are set to its
            // minimum size first.
            Drawable drawable = getResources().getDrawable(R.drawable.pb_red_point);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            latestTitleText.setCompoundDrawables(null, null, drawable, null);
            // Shows the remote version when known, otherwise the local version text.
            if (updateInfo.RemoteAppVer == null || updateInfo.RemoteAppVer.isEmpty()) {
                checkUpdateText.setText(versionInfo);
            } else {
                checkUpdateText.setText(updateInfo.RemoteAppVer);
            }
            updateIcon.setVisibility(View.VISIBLE);
            // The row becomes clickable only when an update exists; otherwise setClickable(false)
            // turns taps off.
            checkUpdateLayout.setOnClickListener(this);
        } else {
            latestTitleText.setCompoundDrawables(null, null, null, null);
            checkUpdateText.setText(versionInfo);
            updateIcon.setVisibility(View.GONE);
            checkUpdateLayout.setClickable(false);
        }
    }

    /**
     * 当前App是否需要升级了
     */
    private boolean hasAppUpdate() {
        // Also caches the result in updateInfo, which the update-icon click reads later.
        updateInfo = PbUpgradeManager.getInstance().getAppUpdateInfo();

        // Null info counts as no update.
        return updateInfo != null && updateInfo.bNeedUpdate;
    }

    /**
     * 调起浏览器自动访问帮助页面
     *
     */
    private void openHelpUrl() {
        // Opens the help URL with a VIEW intent so the browser or another handler shows the page.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(helpUrl));
        PbSettingAboutActivity.this.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            this.finish();
            return;
        }

        if (id == R.id.rlayout_my_about_check_update) {
            checkForUpdate();
            return;
        }

        if (id == R.id.rlayout_my_about_help) {
            openHelpUrl();
            return;
        }

        if (id == R.id.iv_about_version_update) {
            // updateInfo is null when the upgrade manager had no info at startup.
            if (updateInfo == null) {
                return;
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(updateInfo.Info));
            try {
                PbSettingAboutActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            // preHandleMessage can stop handling before the bundle's fields are read.
            if (!preHandleMessage(msg)) {
                return;
            }

            int reservId = data.getInt("reservId");
            int functionNo = data.getInt("functionNO");
            JSONObject jData = (JSONObject) data.getSerializable("jData");

            // Only msg.what 1002 with functionNO 56005 acts, passing jData and reservId to
            // processPopWindow; other codes are ignored.
            switch (msg.what) {
                case 1000:
                    break;
                case 1002:
                    if (functionNo == 56005) {
                        PbSettingAboutActivity.this.processPopWindow(jData, reservId);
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

    /**
     * 检查更新入口，当前不做处理
     */
    private void checkForUpdate() {
    }
}
