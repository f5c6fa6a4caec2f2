/*
 * Runs the launch screen: it gets the phone-state permission, then on the first launch in the
 * process shows a progress bar and drives a message chain through PbStartHandler. The chain runs
 * upgrade check, cloud certification or login, quote (HQ) connection, startup data query and then
 * the main screen. Upgrade, register and UI-manager components report back by posting to the same
 * handler, which is handed to them in onResume and cleared in onPause. A 60 s timer guards each
 * login step, and failures open dialogs that retry or exit. Later launches skip the UI and go
 * straight to the main screen or to a tapped cloud notice.
 */
package com.galrero.pbmobile.startup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.qualerex.PbUITool;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbProgressBar;
import com.galrero.pbmobile.customui.pbytzui.PbCloudBindProgressActivity;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.priderex.OCRIDActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.startup.newfutures.NewFutresManager;
import com.galrero.pbmobile.startup.startupadv.StartupImgLoader;
import com.galrero.pbmobile.trade.yun.PbCloudBindDialogActivity;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.qualerex.PbMgrCallback;
import com.galrero.uimanager.data.qualerex.PbVideoSDKHelper;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexOcr;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.updatemodule.PbUpdateService;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbStartupActivity extends Activity {
    /**请求码读取手机*/
    public static final int REQUEST_CODE_PRESSION_PHONE_STATE = 111;
    /**
     * Static, so it lives for the whole process: once cleared by the first initStartup, every
     * later instance of this activity skips the startup UI.
     */
    public static boolean isStartupActivityFirstLaunched = true;
    int engineWidth,engineHeight;//engine宽度
    private Timer timeoutTimer = null;
    private static final String TAG = "PbStartupActivity";
    private static final int MSG_LOAD_UPGRADE 			= 10; // 拉去升级信息
    private static final int MSG_CERTIFY 			    = 11; // 云认证

    PbStartHandler startHandler;
    private static final int MSG_TIMEOUT= 12;// 超时

    /**
     * 60 000 ms, so a login or HQ step that posts no result within one minute ends in the timeout
     * dialog.
     */
    private static final int TIMEOUT_MS = 60000;

    /**
     * Key under which PbUIManager keeps this screen's listener; it is set to 800000 in initStartup
     * and used in onResume, onPause and the startup data query.
     */
    int uiListenerId;
    private PbUIListener uiListener;
    private PbModuleObject hqModule;
    private RelativeLayout certifyLayout;
    private RelativeLayout progressLayout;
    private PbWebView webView;
    private PbProgressBar progressBar;
    private PbEngine h5Engine;
    /**
     * Set by cancelLoading once data arrives or a timeout fires, and checked so the intro loading
     * dialog is not shown after that.
     */
    volatile boolean loadCancelled;
    private Context appContext;

    /**
     * Sets up global and quote data with the application context, then sets up the video SDK only
     * when an OEM id is configured; an empty or null id leaves the SDK untouched. It runs on the
     * later-launch path and when message 102 arrives.
     */
    private void initQualeRexSdk() {
        PbGlobalData.getInstance().initAppPrivate(PbMobileApplication.getInstance());
        PbMineHQDataManager.getInstance().setContextAndData(PbMobileApplication.getInstance());
        String oemId = PbGlobalData.getInstance().getQualeRexOEMID();
        if (!TextUtils.isEmpty(oemId)){
            PbVideoSDKHelper.getInstance();
            SdkInitDat sdkInitDat= new SdkInitDat();
            sdkInitDat.oemID = oemId;
            //sdk内部用于保存数据的路径
            sdkInitDat.sdkDatSavePath = "/sdcard/"+"VideoCallDemo";
            //是否显示sdk日志窗口（控制台）
            sdkInitDat.showSDKLogConsole = true;

            QualerexVideoSDK.getInstance().init(PbMobileApplication.getInstance(), sdkInitDat);
            QualerexVideoSDK.getInstance().setLogOpen(true);

            QualerexVideoMgr.getInstance().setMgrCallBack(PbMgrCallback.getInstance());
        }
    }

    /**请求权限*/
    public boolean requestPermisson(){
        // Returns true when the permission is already held; otherwise it starts the system request
        // and returns false, and the answer comes back in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(PbMobileApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE}
                    ,REQUEST_CODE_PRESSION_PHONE_STATE);
            return false;
        }
        return true;
    }
    /**
     * Opens a vendor permission screen by explicit component; any failure to start it, such as the
     * package being absent, is caught and only logged.
     */
    private void gotoHuaweiPermission() {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.huawei.systemmanager","com.huawei.permissionmanager.ui.MainActivity"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "gotoHuaweiPermission: ------------------");
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case REQUEST_CODE_PRESSION_PHONE_STATE:
                // On grant, startup resumes exactly where onCreate stopped, because onCreate
                // returned before initStartup when the permission was missing.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initStartup();
                } else {
                    // On denial an exit confirmation is shown; its cancel callback asks for the
                    // permission again, so the user can loop until it is granted or leave.
                    PbActivityStack.getInstance().AppExit(true, new PbUITool.ConfirmDialogCallback() {
                        @Override
                        public void onOk(){

                        }

                        @Override
                        public void onCancel(){
                            requestPermisson();
                        }
                    });
                }
                break;
        }

    }

    /**
     * Returns 0 before the layout exists, which makes the status-5 progress step start from 75.
     */
    private int getProgressValue() {
        return progressBar != null ? progressBar.getProgress() : 0;
    }

    /**
     * The intro pages appear only when these arrays hold entries and the version is new; with
     * empty arrays that guard is false and the intro is skipped.
     */
    int[] introResIds = {};
    String[] introTexts = {};
    ViewPager introPager;
    FrameLayout introContainer;
    private boolean newVersion;
    private Dialog loadingDialog;
    private Timer introTimer;

    /**
     * Cloud certification is left out while intro pages are showing, because their buttons lead on
     * to the register page or into the app instead.
     */
    private void certifyIfNeeded() {
        if (newVersion && introResIds.length > 0) {
            return;
        } else {
            PbRegisterManager.getInstance().doCloudCertify(true);
        }
    }

    /**
     * Marks loading as over, stops the intro timer so no more dismiss tasks run, and closes the
     * loading dialog if it is open.
     */
    private void cancelLoading() {
        loadCancelled = true;
        if (introTimer != null) introTimer.cancel();
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /** @return whether a tapped cloud notice opened the main screen (then no second one is opened) */
    private boolean handleYunNoticeIntent() {
        // The launching intent is reused and only its target class is changed, so its extras reach
        // the main screen; this activity then finishes.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("fromYunNotice")) {
            intent.setClass(this, PbFirstMainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * 启动图加载
     */
    private ImageView startupImage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status is set before super.onCreate, so it is already in place during the rest of
        // activity creation.
        PbMobileApplication.APP_STATUS = 1;
        super.onCreate(savedInstanceState);
        PbActivityStack.getInstance().addActivity(this);
        // Without the permission, creation stops here with no content view; initStartup runs later
        // from onRequestPermissionsResult.
        if (!requestPermisson()){
            return;
        }
        initStartup();
    }

    private void initStartup() {
        // On later launches this starts the main activity and returns, so the layout setup and
        // upgrade message below are skipped.
        if (!isStartupActivityFirstLaunched){
            //初始化视频SDK
            initQualeRexSdk();
            //云通知跳转，否则首页
            if (!handleYunNoticeIntent()) {
                startMainActivity();
            }
            return;
        }
        // The flag is cleared before the layout is built, so any later call of initStartup in this
        // process takes the short path above.
        isStartupActivityFirstLaunched = false;
        // 去掉 activity 标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去除activity 显示行 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature is requested before this call, because Android only accepts window
        // features before content is set.
        setContentView(R.layout.pb_startup_activity);
        appContext = this;
        startupImage = (ImageView) findViewById(R.id.img_startup);
        progressLayout = (RelativeLayout) findViewById(R.id.rlayout_progressbar);
        progressBar = (PbProgressBar) findViewById(R.id.pbprogressbar);
        // With a maximum of 100, every progress value passed below reads as a percentage, from 5
        // for the upgrade check to 100 on entering the app.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        hqModule = new PbModuleObject();

        uiListenerId = 800000;

        // 登陆
        certifyLayout = (RelativeLayout) findViewById(R.id.rlayout_certify);
        // The handler is created on the main thread, so every message it gets, including those
        // from timer threads, is handled there.
        startHandler = new PbStartHandler(PbStartupActivity.this);
        //指引页
        newVersion = PbGlobalData.getInstance().isNewVersion();
        if (newVersion && introResIds.length > 0){
            initIntroPages();
            introContainer.setVisibility(View.VISIBLE);
        }

        // Loads the startup picture into the image view; the loader object is not kept.
        new StartupImgLoader(this, startupImage);

        PbBindAccountManager.getInstance().setPopupActivity(PbCloudBindDialogActivity.class);
        PbBindAccountManager.getInstance().setProgressActivity(PbCloudBindProgressActivity.class);
        //OCR 身份证识别
        PrideRexOcr.setOcrActivity(OCRIDActivity.class);
        // Starts the chain: the upgrade check runs first, from the handler.
        sendStartMessage();
    }

    /**
     * A null text is shown as an empty string, so the bar never keeps an old caption.
     */
    private void setProgressAndText(int progress, String content) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            if (content != null) {
                progressBar.setText(content);
            }else {
                progressBar.setText("");
            }
        }
    }

    private void showProgress(int progress, String content) {
        setProgressAndText(progress, content);
    }

    /**
     * Swaps the register web page for the progress bar once a login attempt starts.
     */
    private void showLoadingLayout() {
        certifyLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void cancelNotifications() {
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is given to the UI listener and to the upgrade and register managers while
        // this screen is in front; their results arrive as handler messages.
        PbUIManager.getInstance().registerTop(uiListenerId);
        uiListener = PbUIManager.getInstance().getUIListener(uiListenerId);
        if (uiListener != null)
            uiListener.regHandler(startHandler);
        PbUpgradeManager.getInstance().setUIHandler(startHandler);
        PbRegisterManager.getInstance().setUIHandler(startHandler);
        PbBaiduMonitor.switchMonitorPage(true, this, this.getClass().getSimpleName());
        PbUpgradeManager.getInstance().checkWhetherClickUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the onResume registration, so results that arrive while paused are not delivered
        // to this screen's handler through these managers.
        uiListener = PbUIManager.getInstance().getUIListener(uiListenerId);
        if (uiListener != null)
            uiListener.unRegHandler();
        PbUpgradeManager.getInstance().setUIHandler(null);
        PbRegisterManager.getInstance().setUIHandler(null);
        PbBaiduMonitor.switchMonitorPage(false, this, this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the stack that AppExit uses.
        PbActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private void sendStartMessage() {
        {
            // 拉去升级信息
            Message msg = startHandler.obtainMessage();
            msg.what = MSG_LOAD_UPGRADE;
            // The 100 ms delay lets onCreate return before the upgrade request starts.
            startHandler.sendMessageDelayed(msg, 100);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the register page's web history; with no history it asks to
        // exit, and the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
                return true;
            }
            PbActivityStack.getInstance().AppExit(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Final step: it fills the bar to 100 and stops the timeout so no late timeout dialog appears
     * over the next screen.
     */
    private void enterApp() {
        showProgress(100, "");
        cancelTimeoutTimer();
        boolean newStart = PbGlobalData.getInstance().isFirstInstalled();
        boolean newProduct = PbGlobalData.getInstance().isStartupImgExist();
        if (newStart && newProduct){
            // On a first install with a startup image, the new-features view is placed in the
            // intro container; both of its callbacks open the main screen.
            new NewFutresManager(this, (ViewGroup) findViewById(R.id.fl_intro_container), v -> {
                startMainActivity();
            }, v -> {
                startMainActivity();
            });
        } else {
            //云通知跳转
            if (!handleYunNoticeIntent()) {
                startMainActivity();
            }
        }
    }

    private void startMainActivity(){
        Intent homeIntent = new Intent();
        // The main screen is opened through a UI-manager command with an empty intent, not by
        // starting an activity directly.
        PbUICommand command = new PbUICommand(600001,
                PbStartupActivity.this, homeIntent, true);
        PbUIManager.getInstance().execUICommand(command);
    }

    /**
     * Used by the error dialog's retry button: it finds the quote module, disconnects it and
     * restarts the timeout, so the next result or a timeout follows.
     */
    private void disconnectHQ() {
        boolean connected = false;
        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }
        // The module is looked up only once; after that the cached object in hqModule is reused.
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }

        if (hqModule.mModuleObj != null) {
            connected = true;
            ((PbHQService) hqModule.mModuleObj).HQDisconnect(-1);
            startTimeoutTimer();
        }

        // When the module cannot be found, the timer is stopped and the error dialog returns, so
        // the user gets retry or exit again.
        if (!connected) {
            cancelTimeoutTimer();
            showErrorDialog("行情组件加载失败！");
        }
    }

    /**
     * Like disconnectHQ but asks the module to reconnect, and it does not restart the timeout
     * timer.
     */
    private void reconnectHQ() {
        boolean connected = false;
        if (hqModule == null) {
            hqModule = new PbModuleObject();
        }
        if (hqModule.mModuleObj == null) {
            PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        }

        if (hqModule.mModuleObj != null) {
            connected = true;
            ((PbHQService) hqModule.mModuleObj).HQReConnect(-1);
        }

        if (!connected) {
            cancelTimeoutTimer();
            showErrorDialog("行情组件加载失败！");
        }
    }

    /**
     * Sets the bar to 5 and requests update info; the result arrives as handler messages 1000 and
     * 1001.
     */
    private void loadUpgradeInfo() {
        showProgress(5, "");
        PbUpgradeManager.getInstance().loadAppUpdateInfo();
    }

    /**
     * Any running timer is cancelled first, so at most one timeout is pending.
     */
    private void startTimeoutTimer() {
        cancelTimeoutTimer();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the first run makes the periodic schedule fire only once, 60 s
                // after start.
                timeoutTimer.cancel();
                Message msg = new Message();
                msg.what = MSG_TIMEOUT;
                // TimerTask runs on the timer's own thread, so the timeout goes through the
                // handler to reach the main thread.
                startHandler.sendMessage(msg);
            }
        }, TIMEOUT_MS, TIMEOUT_MS);
    }

    /**
     * The field is also nulled, so a later startTimeoutTimer begins clean.
     */
    private void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    private void showErrorDialog(String msg) {
        // No dialog is opened once the activity is finishing, because Android refuses a dialog
        // window for a finishing activity.
        if (PbStartupActivity.this != null && !PbStartupActivity.this.isFinishing()){
            new PbAlertDialog(appContext).builder()
                    .setTitle("提示")
                    .setMsg(msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("重新登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry button disconnects the quote connection, which restarts
                            // the timeout.
                            disconnectHQ();
                        }
                    }).setNegativeButton("退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PbActivityStack.getInstance().AppExit(false);
                }
            }).show();
        }
    }

    /**
     * Shows the web register page instead of the progress bar; the engine and WebView are made on
     * first use and reused on later calls, so retries only reload the page.
     */
    private void loadRegisterPage() {
        certifyLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        if (h5Engine == null) {
            h5Engine = new PbEngine(engineWidth, engineHeight, startHandler,
                    PbStartupActivity.this);
        }
        if (webView == null) {
            webView = new PbWebView(PbStartupActivity.this);
            ViewGroup.LayoutParams vLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(vLayoutParams);
            certifyLayout.addView(webView);
            // Page script reaches the engine through the JavaScript name "pbE".
            webView.addJsBridge(h5Engine,"pbE");
            webView.setWebChromeClient(new MyWebChromeClient(this));
        }
        // The engine turns the relative visitor path into the full URL to load.
        visitorUrl = "/reg/index.html?visitor=1";
        String url = h5Engine.parseUrl(visitorUrl);
        webView.loadUrl(url);
    }

    private String visitorUrl;

    /**
     * Used by onKeyDown; false until the register page has been created.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Shows the page's JavaScript confirm and alert boxes as app-styled dialogs instead of the
     * WebView's own.
     */
    class MyWebChromeClient extends WebChromeClient {
        private Context context;

        public MyWebChromeClient(Context context){
            this.context = context;
        }


        /**
         * Confirm maps to result.confirm and cancel to result.cancel, so the page's confirm() gets
         * true or false.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            PbAlertDialog _popDlg = new PbAlertDialog(context);
            _popDlg.builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.cancel();
                }
            }).show();
            // Returning true tells the WebView this client handles the box, so the script waits
            // until the JsResult is settled.
            return true;
        }

        /**
         * The single button settles the alert so the page script can go on.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            PbAlertDialog _popDlg = new PbAlertDialog(context);
            _popDlg.builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    }).show();
            return true;
        }
    }

    /**
     * A null or empty message becomes the generic certify failure text; the retry button shows the
     * register page again.
     */
    private void showCertifyErrorDialog(String msg) {
        if (msg == null || msg.isEmpty()) {
            msg = "认证失败";
        }
        PbAlertDialog _popDlg = new PbAlertDialog(appContext);
        _popDlg.builder()
                .setTitle("提示")
                .setMsg(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadRegisterPage();
                    }
                }).setNegativeButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PbActivityStack.getInstance().AppExit(false);
            }
        }).show();
    }

    /**
     * Static with a weak reference, so queued or delayed messages do not keep a destroyed activity
     * in memory.
     */
    private static class PbStartHandler extends Handler {
        WeakReference<PbStartupActivity> activityRef;

        public PbStartHandler(PbStartupActivity activity) {
            activityRef = new WeakReference<PbStartupActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is collected are dropped.
            PbStartupActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // Timer timeout: loading is stopped and the retry-or-exit dialog is shown.
                case MSG_TIMEOUT: {// 超时
                    activity.cancelLoading();
                    String errorStr = "请求数据超时！";
                    activity.showErrorDialog(errorStr);
                }break;

                case MSG_LOAD_UPGRADE: {// 拉去升级信息
                    activity.loadUpgradeInfo();
                }break;

                case MSG_CERTIFY: {// 云认证
                    activity.certifyIfNeeded();
                }break;

                // Video SDK setup comes before certification for this message.
                case 102: {
                    activity.initQualeRexSdk();
                    activity.certifyIfNeeded();
                }break;

                // Any module data ends loading; update-module data goes to the upgrade manager,
                // and other modules are ignored here.
                case 1000:// 组件的通知数据到达
                {
                    Bundle dataBundle = msg.getData();
                    activity.cancelLoading();
                    if (dataBundle != null) {
                        int moduleId = dataBundle.getInt("moduleId");
                        // 版本升级
                        if (PbUpdateService.MODULE_ID == moduleId) {
                            PbUpgradeManager.getInstance().processModuleData(dataBundle);// 更新信息请求返回
                        }
                    } else {
                        Toast.makeText(activity, "载入失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }break;

                // Same routing as 1000 for the module's reply data, but loading is not cancelled.
                case 1001: {
                    Bundle dataBundle = msg.getData();
                    if (dataBundle != null) {
                        int moduleId = dataBundle.getInt("moduleId");
                        // 版本升级
                        if (PbUpdateService.MODULE_ID == moduleId) {
                            PbUpgradeManager.getInstance().processModuleRepData(dataBundle);
                        }
                    }
                }break;

                // The status drives the bar: 4 sets 75, 5 moves it up, 20 finishes startup, 1
                // handles a lost connection; a missing bundle leaves the status at -1, which
                // matches none.
                case 1004: {
                    Bundle data = msg.getData();
                    int status = -1;
                    if (data != null) {
                        status = data.getInt("status");
                    }
                    if (status == 4) {
                        activity.showProgress(75,"");
                    } else if (status == 5) {
                        // Each status 5 adds 5, held within 75..90, e.g. 0 becomes 75, 80 becomes
                        // 85 and 88 becomes 90.
                        int progress = Math.min(90, Math.max(75,activity.getProgressValue() + 5));
                        activity.showProgress(progress,"");
                    } else if (status == 20) {
                        activity.showProgress(95,"");
                        if (PbGlobalData.getInstance().isHQSupport("10")) {
                            PbGlobalData.getInstance().initXHTradeHY();
                        }

                        PbRegisterManager.getInstance().initSelfData();
                        PbRegisterManager.getInstance().initH5Data();
                        // The startup data query is sent under this screen's listener id; only
                        // when it starts does the app open, otherwise the quote error dialog is
                        // shown.
                        if (PbStartupDataQuery.getInstance().startDataQuery(activity.uiListenerId)) {
                            activity.enterApp();
                        }
                        else {
                            String errorStr = "行情组件加载失败！";
                            activity.showErrorDialog(errorStr);
                        }
                    } else if (status == 1) {
                        if (data != null) {
                            JSONObject jData = (JSONObject)data.getSerializable("jData");
                            if (jData != null) {
                                String nErrId = jData.getAsString("ErrID");
                                // An ErrID of -1000 or lower, e.g. "-1001", leads to certification
                                // again and the message ends here; any other error, e.g. "-5",
                                // leads to a reconnect.
                                if (nErrId != null && !nErrId.isEmpty() && PbSTD.StringToInt(nErrId) <= -1000) {
                                    PbRegisterManager.getInstance().doCertifyWhenStartUpDisconnect();
                                    return;
                                }
                            }
                        }
                        activity.reconnectHQ();
                    }
                }break;

                // Results from the register web page: a visitor flag of "1" leads to a visitor
                // login, otherwise the auth JSON is stored and a full login is made.
                case 5000: {
                    Bundle data = msg.getData();
                    String visitorLogin = data.getString("PbKey_H5_Home_Visitor_Login");
                    // The visitor path returns here, so the auth-data handling below runs only
                    // when the flag is missing or not 1.
                    if (visitorLogin != null && !visitorLogin.isEmpty() && PbSTD.StringToInt(visitorLogin) == 1) {
                        activity.showLoadingLayout();
                        int ret = PbRegisterManager.getInstance().doLogin(false);
                        if (ret == -1) {
                            String errorStr = "行情组件加载失败！";
                            activity.showErrorDialog(errorStr);
                        } else {
                            activity.startTimeoutTimer();
                        }
                        // This return skips super.handleMessage, which does nothing in the base
                        // Handler.
                        return;
                    }

                    String authData = data.getString("PbKey_H5_Home_Auth_Data");
                    if (authData == null || authData.isEmpty()) {
                        break;
                    }
                    // A missing or unparsable auth string ends the case with no login.
                    JSONObject jData = (JSONObject)JSONValue.parse(authData);
                    if (jData == null) {
                        break;
                    }

                    PbGlobalData.getInstance().setCloudCertifyTokenInfo(jData);
                    String loginName = jData.getAsString("loginName");
                    String password = jData.getAsString("pwd");
                    // The token info and login fields are stored globally before doLogin(true)
                    // reads them.
                    int loginType = PbSTD.StringToInt(jData.getAsString("loginType"));
                    PbGlobalData.getInstance().setHQUserInfo(loginName, password, loginType);
                    activity.showLoadingLayout();
                    int ret = PbRegisterManager.getInstance().doLogin(true);
                    if (ret == -1) {
                        String errorStr = "行情组件加载失败！";
                        activity.showErrorDialog(errorStr);
                    } else {
                        activity.startTimeoutTimer();
                    }
                }break;

                // Certification result in arg1: -1 shows the error text from obj, -2 shows the
                // register page, -3 makes a visitor-style login, 0 or 1 a full login, and anything
                // else an unknown-error dialog.
                case 200: {
                    int result = msg.arg1;
                    if (result == -1) {
                        String msgStr = (String)msg.obj;
                        activity.showCertifyErrorDialog(msgStr);
                    } else if (result == -2) {
                        activity.loadRegisterPage();
                    } else if (result == -3){
                        // A login returning -1 never started, so the quote error dialog opens; any
                        // other value starts the 60 s timeout for its result.
                        int lRet = PbRegisterManager.getInstance().doLogin(false);
                        if (lRet == -1) {
                            String errorStr = "行情组件加载失败！";
                            activity.showErrorDialog(errorStr);
                        } else {
                            activity.startTimeoutTimer();
                        }
                    }else if (result == 0 || result == 1) {
                        int ret = PbRegisterManager.getInstance().doLogin(true);
                        if (ret == -1) {
                            String errorStr = "行情组件加载失败！";
                            activity.showErrorDialog(errorStr);
                        } else {
                            activity.startTimeoutTimer();
                        }
                    } else {
                        activity.showCertifyErrorDialog("未知错误");
                    }
                }break;

                // Progress updates carry the value in arg1 and the caption in obj, shown as is.
                case 103: {
                    activity.setProgressAndText(msg.arg1,(String)msg.obj);
                }break;

                case 201: {
                    activity.setProgressAndText(msg.arg1,(String)msg.obj);
                }break;

            }
            super.handleMessage(msg);
        }
    }


    /**
     * 下面是指引页加载相关内容
     */
    private void initIntroPages() {
        // Builds the intro pager, its transition, the loading dialog and the timer used to close
        // that dialog.
        introContainer = (FrameLayout) findViewById(R.id.fl_intro_container);
        introPager = (ViewPager) findViewById(R.id.vp_intro_pages);
        loadingDialog = new Dialog(this, R.style.ProgressDialogStyle);
        introPager.setPageTransformer(true, new PbIntroTrasitionTransformer());
        introTimer = new Timer();
        PbIntroAdapter adapter = new PbIntroAdapter(this,introResIds, introTexts);
        // Button 1 opens the register page and button 2 enters the app; any other id is only
        // logged.
        adapter.setOnBtnClickedListener(btnId -> {
            switch (btnId) {
                case 1: {
                    loadRegisterPage();
                    // The intro is hidden 800 ms after the register page starts loading, not at
                    // once.
                    introContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            introContainer.setVisibility(View.GONE);
                        }
                    },800);
                }break;

                case 2: {
                    enterApp();
                }break;

                default: {
                    PbLog.e("Intro page btn funId is not defined");
                    break;
                }
            }
        });
        introPager.setAdapter(adapter);

        loadingDialog.setContentView(R.layout.pb_list_loading);
        loadingDialog.setCanceledOnTouchOutside(false);
        introPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Each page change adds another repeating task, first at 1 s and then every 3 s,
                // that closes the loading dialog if open; cancelLoading stops them all.
                introTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                },1000,3000);
                // The loading dialog shows only on the third page (index 2), and only while
                // loading has not been cancelled.
                if (position == 2 && !loadCancelled && loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }
}
