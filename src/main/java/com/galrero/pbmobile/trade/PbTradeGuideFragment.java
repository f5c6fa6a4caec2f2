/*
 * Shows a trade home page in a web view, choosing the page from the current user's login type, and
 * lets page script talk to native code through an engine registered in the page as "pbE". Results
 * that reach this fragment's handler are wrapped as JSON and passed to the page's "callback"
 * function. initView finds the views and initData then builds the engine. On resume or when shown,
 * updateAllView sets the header and loads or reloads the page. The trade data manager is given
 * this fragment's handler only while the fragment is visible and the current trade data is logged
 * in; it is cleared on pause or hide. The header buttons open account switching, refresh the page,
 * or switch between the normal and credit accounts after a confirmation.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

import net.minidev.json.JSONObject;

public class PbTradeGuideFragment extends PbBaseWebViewFragment implements View.OnClickListener {
    private static final int TAB_NORMAL = 0;    //普通账号
    private static final int TAB_CREDIT = 1;    //信用账号

    private View rootView;
    private TextView titleView;
    private ImageView userButton;
    private ImageView updateButton;

    private PbOnTradeFragmentListener listener;
    /**
     * Uptime in milliseconds of the last accepted refresh; 0 means none yet, so the first tap is
     * never throttled.
     */
    private long lastRefreshTime = 0L;

    /**
     * Login type of the page currently loaded in the web view; null forces loadTradePage to do a
     * full load.
     */
    private String loginType;
    /**
     * When true, loadTradePage loads the page URL afresh instead of reloading; reset on attach, on
     * the account switch button and on logout.
     */
    private boolean firstLoad = true;

    private LinearLayout creditHeaderLayout;
    private TextView normalTabView;
    private TextView creditTabView;
    /**
     * Tab currently styled as selected; confirmSwitchTab compares against it, so tapping the
     * already selected tab does nothing.
     */
    private int currentTab = TAB_NORMAL;
    /**
     * 重载方法，处理传过来的数据
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle extras = msg.getData();
        int nModuleID = extras.getInt("moduleId");
        int nReservId = extras.getInt("reservId");
        int nRequestNo = extras.getInt("requestNO");
        int type = extras.getInt("functionNO");
        int nSize = extras.getInt("size");
        long nErrorCode = 0;
        JSONObject jsRet = (JSONObject) extras.getSerializable("jData");
        // Only code 1000 reads an error code; other codes leave it 0 and never use it.
        if (msg.what == 1000) {
            nErrorCode = extras.getLong("errorCode");
        }
        switch (msg.what) {
            // Code 504 resets page state and returns to the login fragment through the listener.
            case 504:
                logout();
                break;
            case 1000:
                // Forwards the whole result to the page, including request number, error code and
                // last-pack flag, so the script can match replies and join multi-pack results.
                JSONObject json = new JSONObject();
                json.put("moduleId", nModuleID);
                json.put("reservId", nReservId);
                json.put("requestNO", nRequestNo);
                json.put("functionNO", type);
                json.put("errorCode", nErrorCode);
                json.put("isLastPack",extras.getInt("isLastPack"));
                json.put("size", nSize);
                json.put("jData", jsRet);
                PbJSUtils.callJsOnUiThread(mPbWebView, "callback", json.toJSONString());
                break;
            // These codes are accepted but ignored.
            case 1001:
            case 1003:
            case 1004:
                break;
            case 1002:
                // For code 1002 only module 90000 function 10 and module 90002 functions 56004,
                // 56005, 56006 and 56014 reach the page; this JSON omits requestNO, errorCode and
                // isLastPack.
                if (nModuleID == 90000) {
                    switch (type) {
                        case 10:
                            JSONObject callbackJson = new JSONObject();
                            callbackJson.put("moduleId", nModuleID);
                            callbackJson.put("reservId", nReservId);
                            callbackJson.put("functionNO", type);
                            callbackJson.put("size", nSize);
                            callbackJson.put("jData", jsRet);
                            PbJSUtils.callJsOnUiThread(mPbWebView, "callback", callbackJson.toJSONString());
                            break;
                        default:
                            break;
                    }
                } else if (nModuleID == 90002) {
                    //这些功能号的结果转给H5页面
                    if (type == 56004 || type == 56005
                            || type == 56006
                            || type == 56014) {
                        JSONObject callbackJson = new JSONObject();
                        callbackJson.put("moduleId", nModuleID);
                        callbackJson.put("reservId", nReservId);
                        callbackJson.put("functionNO", type);
                        callbackJson.put("size", nSize);
                        callbackJson.put("jData", jsRet);
                        PbJSUtils.callJsOnUiThread(mPbWebView, "callback", callbackJson.toJSONString());
                    }

                    //弹窗提示
                    if (type == 56005) {
                        ((PbBaseActivity) mActivity).processPopWindow(jsRet, nReservId);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * attch到activity中时触发
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws ClassCastException if the host activity does not implement the listener.
            // Resetting loginType and firstLoad means each new attach leads to a full page load.
            listener = (PbOnTradeFragmentListener) activity;
            this.loginType = null;
            this.firstLoad = true;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View initView() {
        rootView = LayoutInflater.from(this.mActivity).inflate(R.layout.pb_trade_guide_fragment,
                null);
        // The same 902000 is used as owner and receiver when the engine is built in
        // openAccountActivity.
        mPagerId = 902000;
        mBaseHandler = mHandler;

        // Must run here because openAccountActivity, called later from initData, uses the web view
        // found by this method.
        refreshMonitorPage();
        return rootView;
    }

    @Override
    public void initData() {
        super.initData();
        // Runs after initView, so mPbWebView already exists when the bridge is added.
        openAccountActivity();
    }

    private void refreshMonitorPage() {
        titleView = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_JiaoYi);
        titleView.setVisibility(View.VISIBLE);

        creditHeaderLayout = (LinearLayout) rootView.findViewById(R.id.llayout_public_head_putong_xinyong);
        // Hidden until updateHeaderByLoginType decides whether the two-tab header applies.
        creditHeaderLayout.setVisibility(View.GONE);

        normalTabView = (TextView) rootView.findViewById(R.id.tv_trade_zq_putong);
        creditTabView = (TextView) rootView.findViewById(R.id.tv_trade_zq_xinyong);
        normalTabView.setOnClickListener(this);
        creditTabView.setOnClickListener(this);

        userButton = (ImageView) rootView.findViewById(R.id.img_public_head_right_user);
        userButton.setVisibility(View.VISIBLE);
        userButton.setOnClickListener(this);
        updateButton = (ImageView) rootView.findViewById(R.id.img_public_head_right_update);
        updateButton.setVisibility(View.VISIBLE);
        updateButton.setOnClickListener(this);

        mPbWebView = (PbWebView) rootView.findViewById(R.id.pbwv_trade_guide);

        // One full turn about the button's centre in 320 ms at constant speed, kept at its end
        // state.
        refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setDuration(320);
        refreshAnimation.setFillAfter(true);
    }

    private RotateAnimation refreshAnimation;

    private void openAccountActivity() {
        mOwner = 902000;
        mReceiver = 902000;
        // The engine gets this fragment's handler; onResume sets the owner and receiver on it
        // again each time, so initData must have run before the first resume.
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");

        mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, the handler is removed so trade data replies stop reaching this fragment.
        if (hidden) {
            mPbWebView.onPageHide();
            PbJYDataManager.getInstance().setHandler(null);
        } else {
            mPbWebView.onPageShow();
            updateAllView();

            // The handler is registered only when current trade data exists and its login flag is
            // set.
            if ((PbJYDataManager.getInstance().getCurrentTradeData() != null)
                    && (PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag == true)) {
                PbJYDataManager.getInstance().setHandler(mHandler);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
        // A fragment resumed while hidden keeps its page hidden and does not register the handler.
        if (!this.isHidden()) {
            mPbWebView.onPageShow();
            updateAllView();

            if ((PbJYDataManager.getInstance().getCurrentTradeData() != null)
                    && (PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag == true)) {
                PbJYDataManager.getInstance().setHandler(mHandler);
            }
        } else {
            mPbWebView.onPageHide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always clears the handler, whether or not it was set.
        mPbWebView.onPageHide();
        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        // The account button resets firstLoad and loginType, so after switching accounts the page
        // is loaded afresh when this fragment updates again.
        if (userButton.getId() == v.getId()) {
            firstLoad = true;
            loginType = null;
            Intent intent = new Intent(this.mActivity, PbTradeAccountSwitchActivity.class);
            startActivity(intent);
        } else if (updateButton.getId() == v.getId()) {
            // The spin plays even when the refresh is then rejected.
            updateButton.startAnimation(refreshAnimation);

            // Example: the first tap at uptime 10000 refreshes and records 10000; a tap at 13000
            // gives 3000 < 5000, so the dialog shows and the time is not updated; a tap at 15500
            // gives 5500, so it refreshes and records 15500.
            if (lastRefreshTime == 0) {
                lastRefreshTime = SystemClock.uptimeMillis();
            } else {
                if (SystemClock.uptimeMillis() - lastRefreshTime < 5 * 1000) {
                    PbAlertDialog dialog = new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg("刷新过于频繁，两次查询需间隔5秒")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                    dialog.show();
                    return;
                }
                lastRefreshTime = SystemClock.uptimeMillis();
            }

            mPbWebView.doRefresh();
        } else if (normalTabView.getId() == v.getId()){
            confirmSwitchTab(TAB_NORMAL);
        } else if (creditTabView.getId() == v.getId()){
            confirmSwitchTab(TAB_CREDIT);
        }
    }

    public void updateAllView() {
        // With no current user, the header and page are left as they are.
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        // This local shadows the field; the field changes only in loadTradePage.
        String loginType = user.getLoginType();
        updateHeaderByLoginType(loginType);
        loadTradePage(loginType);
    }

    /**
     * 根据返回来的loginType显示header
     * @param loginType
     */
    private void updateHeaderByLoginType(String loginType) {
        //默认tab会是普通账号的样式
        if (loginType.equalsIgnoreCase("5")) {//信用账号登录,判断是否支持普通账号
            // Example: login "5" with "0" supported hides the title, shows the tabs and selects
            // credit; login "0" needs "5" supported to show the tabs with normal selected; any
            // other type, or an unsupported partner type, shows the plain title.
            if (PbGlobalData.getInstance().isTradeSupport("0")) {
                //支持普通账号则显示tabHeader
                titleView.setVisibility(View.GONE);
                creditHeaderLayout.setVisibility(View.VISIBLE);
                switchTabStyle(TAB_CREDIT);
            } else {
                titleView.setVisibility(View.VISIBLE);
                creditHeaderLayout.setVisibility(View.GONE);
            }
        } else if (loginType.equalsIgnoreCase("0")) {//普通账号登录，判断是否支持信用账号
            if (PbGlobalData.getInstance().isTradeSupport("5")) {
                titleView.setVisibility(View.GONE);
                creditHeaderLayout.setVisibility(View.VISIBLE);
                switchTabStyle(TAB_NORMAL);
            } else {
                titleView.setVisibility(View.VISIBLE);
                creditHeaderLayout.setVisibility(View.GONE);
            }
        } else {
            titleView.setVisibility(View.VISIBLE);
            creditHeaderLayout.setVisibility(View.GONE);
        }
    }

    private void switchTabStyle(int tabSelected) {
        // Sets currentTab and swaps the selected and unselected drawables and colours; a value
        // other than the two tabs changes nothing.
        switch (tabSelected) {
            case TAB_NORMAL:
                currentTab = TAB_NORMAL;
                normalTabView.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_left_selected));
                normalTabView.setTextColor(getResources().getColor(R.color.pb_color1));
                creditTabView.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_right_unselected));
                creditTabView.setTextColor(getResources().getColor(R.color.pb_color15));
                break;
            case TAB_CREDIT:
                currentTab = TAB_CREDIT;
                normalTabView.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_left_unselected));
                normalTabView.setTextColor(getResources().getColor(R.color.pb_color15));
                creditTabView.setBackground(getResources().getDrawable(R.drawable.pb_shape_head_right_selected));
                creditTabView.setTextColor(getResources().getColor(R.color.pb_color1));
                break;
        }
    }

    private void loadTradePage(String loginType) {
        final String pageUrl = getPageUrl(loginType);
        // Example: the first show with "0" loads stock/index.html 75 ms later and stores "0"; a
        // later update with "0" only reloads; an update with "5" loads margin/index.html. Type
        // comparison ignores case.
        if (firstLoad || this.loginType == null
                || !this.loginType.equalsIgnoreCase(loginType)) {
            this.loginType = loginType;
            mPbWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The URL is passed through the engine's parseUrl before loading.
                    mPbWebView.loadUrl(mPbEngine.parseUrl(pageUrl));
                }
            }, 75);
            // Cleared at once, before the delayed load runs.
            firstLoad = false;
        } else {
            // parseUrl is called with the URL, and the page already in the web view is reloaded
            // rather than replaced.
            mPbEngine.parseUrl(pageUrl);
            mPbWebView.reload();
        }
    }

    /**
     * 根据登录类型返回对应的交易首页地址
     */
    private String getPageUrl(String loginType) {
        // Matching is exact and case-sensitive; any type not listed, including "9", returns an
        // empty string.
        String loginUrl = new String();
        if (loginType.equals("0")) {
            //普通账号
            loginUrl = "stock/index.html";
        } else if (loginType.equals("5")) {
            //信用账号
            loginUrl = "margin/index.html";
        } else if (loginType.equals("6")) {
            //期权页面
            loginUrl = "option/index.html";
        } else if (loginType.equals("7")) {
            //黄金
            loginUrl = "gold/index.html";
        } else if (loginType.equals("8")) {
            //期货
            loginUrl = "future/index.html";
        } else if (loginType.equals("10")) {
            loginUrl = "spot/index.html";
        } else if (loginType.equals("9")) {
            //无对应页面
        }
        return loginUrl;
    }

    /**
     * Setting this to the user's login type makes the next update reload rather than load, as long
     * as firstLoad is already false.
     */
    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    private void logout() {
        // Reset first so that the page is loaded afresh after the next login.
        firstLoad = true;
        loginType = null;

        PbJYDataManager.getInstance().clearCurrentCid();
        ProfitCheckManager.getInstance().clearContractMap();

        // Navigation happens last, after the current cid and the contract map are cleared.
        listener.gotoLoginFragment();

    }

    private void confirmSwitchTab(int tabSelected){
        switch (tabSelected) {
            case TAB_NORMAL:
                // The dialog appears only when the tapped tab is not already selected; cancelling
                // leaves everything as it is.
                if (currentTab != TAB_NORMAL){
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg("是否切换当前账号")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // On confirm, the tab style changes at once, and then the main
                                    // activity is asked to handle the trade page with "0", the
                                    // same code used as the normal login type.
                                    switchTabStyle(TAB_NORMAL);

                                    // The cast requires the main activity on the stack to be a
                                    // PbBaseMainActivity.
                                    PbBaseMainActivity mainActivity = (PbBaseMainActivity) PbActivityStack.getInstance().getMainActivity();
                                    mainActivity.dealWithJyPage("0");
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
                break;
            case TAB_CREDIT:
                if (currentTab != TAB_CREDIT){
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg("是否切换当前账号")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same as the normal tab, but it passes "5", the credit login
                                    // type.
                                    switchTabStyle(TAB_CREDIT);

                                    PbBaseMainActivity mainActivity = (PbBaseMainActivity) PbActivityStack.getInstance().getMainActivity();
                                    mainActivity.dealWithJyPage("5");
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
                break;
        }
    }
}
