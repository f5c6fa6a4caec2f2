package com.galrero.pbmobile.trade;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.pbytzui.PbLinkAccountsDialogs;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import java.util.ArrayList;
import java.util.Calendar;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * The Pb-Trade Login Fragment
 **/
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{


    //平台交易模块
    private PbModuleObject tradeModule;
    private PbModuleObject tradeSpeedModule;
    private String ppfType;

    //历史用户登录相关的控件
    private RelativeLayout accountLayout;
    private EditText accountEdit2;
    private ImageView clearAccountIcon;
    private CheckBox showPasswordCheck;
    private RelativeLayout contentLayout;
    private LinearLayout contentLayout2;
    private boolean isKeyboardShown = false;
    private EditText passwordInput;
    private ImageView clearPasswordIcon;
    private LinearLayout bottomLayout;
    private boolean saveAccount = false;
    public PbDigitKeyboard mPbDigitKeyboard;//密码键盘
    public PbDigitKeyboard mPbDigitKeyboardZh;//账号键盘
    private boolean isPasswordHidden = false;
    private boolean isPwdChangeFlow;
    private boolean isLoginTypeSelected;

    //历史账号
    private ArrayList<PbUser> historyAccounts = new ArrayList<>(); //历史账号列表
    private ArrayList<PbUser> filteredAccounts = new ArrayList<>();//用于更新过滤的历史账号列表
    private PbHistoryAccountPopWindowAdapter historyAccountAdapter;
    private PbHistoryAccountPopWindow historyAccountPopWindow;


    //用于登录服务器
    private PbUser selectedUser;//当前点击历史登录账号
    private String accountCategory;//账户性质
    private String nodeId;
    private JSONArray loginTypeList;
    private int lastSelectedIndex = -1;//当前登录连接的cid
    private String loginType;//用于记录已登录的交易类型
    private int baoChiTime;


    private View rootView;
    private PbOnTradeFragmentListener tradeFragmentListener;

    //自动登录判断条件
    private boolean accountResponded;
    private boolean isAutoLogin;
    private String password;
    private String account;
    private PbUser currentUser;//当前选择的登录用户，用于登录服务器成功后存入本地

    private String savedAccount;//交易服务器地址

    private boolean holdStockReady;
    private boolean fxtzReady;
    private boolean fromHistory;//是否是历史登录账号

    //链接账户设定
    private int linkAccountType; //连接账户类型
    private String linkAccountMessage; //连接账户提示信息

    private void startLoginThread(final int nType, final int serverType, final String account, final String password, final String server, final String authCode, final String reserved, final String aryReserved, final int settlename, final String otp) {


        final PbTradeRequestService tradeService = (PbTradeRequestService) tradeModule.mModuleObj;

        new Thread(new Runnable() {
            @Override
            public void run() {
                int cid = tradeService.WTLogin(nType,serverType, account.getBytes(), password.getBytes(), server.getBytes(),
                        authCode.getBytes(), settlename, otp);
                if (cid >= 0) {
                    currentUser = new PbUser(account, password, server, reserved, aryReserved);
                }

                if (cid < 0) {
                    loginHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            resetFlags();
                            closeProgress();
                            stopLoginTimer();
                            showAlert("连接失败，请检查网络!");
                        }
                    });
                } else {
                    lastSelectedIndex = cid;
                }
            }
        }).start();
    }

    private void handleLoginResponse(JSONObject jsonObject, final int cid) {
        // Responses for any connection other than the one started last are dropped, so a late
        // reply from an earlier login attempt cannot fill in or complete the current one.
        if (lastSelectedIndex != cid)
            return;
        if (null == jsonObject)
            return;
        // currentUser is only set by the login thread on a non-negative cid and is cleared at the
        // end of this method, so a second response for the same cid is ignored here.
        if (null == currentUser) {
            return;
        }
        JSONArray dataList = (JSONArray) jsonObject.get("data");
        if (null != dataList && !dataList.isEmpty()) {

            JSONObject data = (JSONObject) dataList.get(0);
            // A link-account type of 2 stops the login here: the user data is not stored,
            // accountResponded stays false and the monitor page is never reached; the dialog takes
            // over.
            if (showLinkDialogIfNeeded(cid,data)){
                return;
            }

            PbTradeData pbTradeData = new PbTradeData(tradeModule);
            pbTradeData.mReconnected = false;

            String accName = data.getAsString("51");
            pbTradeData.zjzh = accName;
            String session = data.getAsString("4");
            pbTradeData.session = session;
            String lastTradeDate = data.getAsString("76");
            pbTradeData.last_trade_date = lastTradeDate;
            String tradeDate = data.getAsString("75");
            pbTradeData.trade_date = tradeDate;
            pbTradeData.cid = cid;
            String khmc = data.getAsString("74");
            pbTradeData.setKhmc(khmc);
            String ztms = data.getAsString("688");

            // ZTMS is kept as an int because isZtmsAllowed switches on it; for login type 8 only
            // the values 2 and 3 pass.
            pbTradeData.setZTMS(PbSTD.StringToInt(ztms));

            pbTradeData.mJYGT = ppfType;
            currentUser.setCid(cid);
            currentUser.setXwlb(accountCategory);

            //保存账号对应的交易服务器地址
            String loginList = PbJYDataManager.getInstance().getLoginList();
            if (!loginList.isEmpty()) {
                try {
                    JSONObject loginListObject = (JSONObject) JSONValue.a(loginList);
                    if (null != loginListObject) {
                        int count = loginListObject.getAsNumber("Count").intValue();
                        // A count of zero or less returns from the whole method, not just this
                        // block, so the user and trade data are not added and no follow-up queries
                        // are sent.
                        if (count <= 0)
                            return;
                        JSONArray accInfo = (JSONArray) loginListObject.get("Accinfo");
                        if (null != accInfo && !accInfo.isEmpty()) {
                            for (int i = 0; i < accInfo.size(); i++) {
                                JSONObject info = (JSONObject) accInfo.get(i);
                                int nCid = info.getAsNumber("CID").intValue();
                                // The server address is matched by the CID of the current
                                // connection; if no entry matches, the user is stored without a
                                // trade server address.
                                if (nCid == lastSelectedIndex) {
                                    savedAccount = info.getAsString("ServiceIP");
                                    savedAccount = savedAccount + ":" + (info.getAsString("Port"));
                                    currentUser.setTradeServerIP(savedAccount);
                                    nodeId.equals("70e");
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            PbJYDataManager.getInstance().addUserAndTradeData(currentUser,pbTradeData,cid);

            // For link type 1 the note from field "81" is not shown here, because
            // openAccountActivity shows the link-account dialog for that type instead.
            if (null!=data && data.size()>0 && 1 != linkAccountType) {
                String strLoginTypeVersion = data.getAsString("81");
                if (null!=strLoginTypeVersion && !strLoginTypeVersion.isEmpty()){
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示").setMsg(strLoginTypeVersion).setCancelable(false).setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).show();
                }
            }

            // This is one of the flags that refreshMonitorPage requires before it sends message
            // 6666.
            accountResponded = true;
        }

        // This line is reached even when the data list is empty, so the follow-up queries below
        // still go out without accountResponded being set.
        String loginType = currentUser.getLoginType();
        if (loginType.equalsIgnoreCase("8")) {
            PbJYDataManager.getInstance().Request_LoginOverBat(cid,0,"");
        } else if (loginType.equalsIgnoreCase("6")) {
            PbJYDataManager.getInstance().Request_HoldStock(cid,mPagerId,mPagerId,null,null);
            // The risk query is posted to the handler so that it is sent after the hold-stock
            // request, not at the same time.
            mBaseHandler.post(new Runnable() {
                @Override
                public void run() {
                    PbJYDataManager.getInstance().Request_FXTZ(cid,mPagerId,mPagerId);
                }
            });
        }else if (loginType.equalsIgnoreCase("0")||loginType.equalsIgnoreCase("5")||loginType.equalsIgnoreCase("7")) {
            PbJYDataManager.getInstance().Request_ListQuery(6040,mPagerId,mPagerId,cid,"");
            PbJYDataManager.getInstance().Request_HoldStock(cid,mPagerId,mPagerId,null,null);
        } else if (loginType.equalsIgnoreCase("10")) {
            PbJYDataManager.getInstance().Request_LoginOverBat(cid,0, "");
        }

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int nMonth = calendar.get(Calendar.MONTH);
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so it is moved up by one. For example, March 5 2024 gives
        // month 2 before the change and the string "20240305" after it.
        nMonth ++;

        String strMonth = (nMonth < 10)?("0"+nMonth):String.valueOf(nMonth);
        String strDay = (nDay < 10)?("0"+nDay):String.valueOf(nDay);
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf(year));
        sb.append(strMonth);
        sb.append(strDay);
        // The query string has the form "248:yyyyMMdd", such as "248:20240305".
        String todayStr = String.format("%s:%s", "248", sb.toString());
        PbJYDataManager.getInstance().Request_ListQuery(6071,mPagerId,mPagerId,cid,todayStr);

        // Clearing currentUser makes any later response for this cid stop at the null check above.
        currentUser = null;
        refreshMonitorPage();
    }


    private void onTradeLoginReady(int cid) {
        // Only the connection that is logging in now counts; readiness signals from other cids are
        // ignored.
        if (lastSelectedIndex != cid)
            return;
        isAutoLogin = true;
        refreshMonitorPage();
    }

    private void onFxtzReady(int cid) {
        if (lastSelectedIndex != cid)
            return;
        // The hold-stock and risk-note readiness flags only matter once a login type has been
        // selected; without one, refreshMonitorPage does not wait for them.
        if (!isLoginTypeSelected)
            return;
        fxtzReady = true;
        refreshMonitorPage();
    }

    private void onHoldStockReady(int cid) {
        if (lastSelectedIndex != cid)
            return;
        if (!isLoginTypeSelected)
            return;

        holdStockReady = true;
        refreshMonitorPage();
    }

    private void handleLoginStatus(JSONObject jsonObject, int cid) {
        int loginStatus = PbSTD.StringToInt(jsonObject.getAsString("223"));
        // Only status 5 is handled here, and it is treated as hold-stock ready; any other status
        // does nothing.
        if (loginStatus == 5) {
            onHoldStockReady(cid);
            return;
        }


    }

    /**
     * The next page opens only when every needed flag is set. That is four flags when a login type
     * is selected and two when it is not. Since each callback calls this method, the order in
     * which responses arrive does not matter.
     */
    private void refreshMonitorPage() {
        if (isLoginTypeSelected) {
            if (!accountResponded || !isAutoLogin || !holdStockReady || !fxtzReady) {
                return;
            }
        } else {
            if (!accountResponded || !isAutoLogin) {
                return;
            }
        }
        loginHandler.sendEmptyMessage(6666);
    }


    private void openAccountActivity() {
        closeProgress();
        stopLoginTimer();
        // The result of this check is not used here, so a failing ZTMS does not block the login
        // from going on.
        isZtmsAllowed(loginType);

        // saveAccount is passed in reverse to updateSavedAccount.
        if (saveAccount) {
            updateSavedAccount(false);
        } else {
            updateSavedAccount(true);
        }

        selectedUser = null;
        //清空数据
        clearInputs();

        // Nothing below runs if no trade data was stored for this cid, which happens when
        // handleLoginResponse returned early. In that case the progress stays open and no page is
        // shown.
        PbTradeData data = PbJYDataManager.getInstance().mTradeDataMap.get(lastSelectedIndex);
        if (null != data) {
            data.mTradeLoginFlag = true;
            PbJYDataManager.getInstance().setCurrentCid(lastSelectedIndex);
            PbJYDataManager.getInstance().resetNeedClearConnData();
            PbJYDataManager.getInstance().checkLoginTypeAccounts(mPagerId, mPagerId, loginType, lastSelectedIndex);
            PbJYDataManager.getInstance().clearHistoryConnData(mPagerId, mPagerId);

            // The keep-alive timer uses this fragment's pager id, 802002, and the interval
            // baoChiTime.
            PbJYDataManager.getInstance().startTradeOnlineTimer(802002,802002,baoChiTime);

            dismissAlert();
            closeProgress();
            // Type 1 lets the user choose between changing the password and going on. Type 2 was
            // already stopped at the login response. Any other type goes straight on.
            if (1 == linkAccountType) {
                final PbLinkAccountsDialogs dialog = new PbLinkAccountsDialogs(getActivity());
                dialog.setLeftButtonAppearance("取消", false);
                dialog.setRightButtonAppearance("去修改", false);
                dialog.setContent(linkAccountMessage);
                dialog.setOnButtonClickedListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
                    @Override
                    public void onRightButtonClicked(View view, PbLinkAccountsDialogs dialogs) {
                        // Integer.MAX_VALUE means no cid is put into the intent.
                        openPwdChangeActivity(Integer.MAX_VALUE);
                        dialog.dismiss();
                    }

                    @Override
                    public void onLeftButtonClicked(View view, PbLinkAccountsDialogs dialogs) {
                        goToNextPage();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (2 != linkAccountType) {//类型2已在登录应答时弹框处理
                goToNextPage();
            }
        }
    }

    private void goToNextPage(){
        if (fromHistory  ||  isPwdChangeFlow){
            gotoTradeGuide(loginType);
        } else {
            int gotoLoginType = PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType());
            // Any non-negative value or -1 opens the page for the login type. Other negative
            // values go to the trade guide.
            if (gotoLoginType >= 0 || gotoLoginType == -1) {
                openPageByLoginType(loginType);
            }else {
                gotoTradeGuide(loginType);
            }
        }

        processJYJSD();

        startEligibility();

        // The flags are reset only after the next page and the follow-up steps have started. Both
        // loginType and lastSelectedIndex are still read above this point.
        resetFlags();
        if (loginType.equals("8")) {
            PbBindAccountManager.getInstance().startBindingAccount();
        }
    }

    private void openPwdChangeActivity(int cid) {
        closeProgress();
        stopLoginTimer();
        Intent intent = new Intent(getActivity(), PbTradePwdChangeActivity.class);
        if (Integer.MAX_VALUE != cid) {
            intent.putExtra("com.boyitest.pbmobile.TRADE_LOGIN_CID", cid);
        }
        startActivity(intent);
    }

    private boolean showLinkDialogIfNeeded(final int cid,JSONObject data){
        //链接账户类型及提示信息
        String linkType = data.getAsString("86");
        // When field "86" is missing, the type is set to Integer.MAX_VALUE. That value matches
        // neither 1 nor 2, so the normal flow is used.
        if (null != linkType){
            linkAccountType = PbSTD.StringToInt(linkType);
            linkAccountMessage = data.getAsString("87");
            if (TextUtils.isEmpty(linkAccountMessage))
            {
                linkAccountMessage = "";
            }
        }else{
            linkAccountType = Integer.MAX_VALUE;
        }
        if(2==linkAccountType)
        {
            final PbLinkAccountsDialogs dialog = new PbLinkAccountsDialogs(getActivity());
            dialog.setLeftButtonAppearance("取消", false);
            dialog.setRightButtonAppearance("去修改", false);//跳转密码修改页面
            dialog.setContent(linkAccountMessage);
            dialog.setOnButtonClickedListener(new PbLinkAccountsDialogs.OnButtonClickedListener()
            {
                @Override
                public void onRightButtonClicked(View view, PbLinkAccountsDialogs dialogs) {
                    openPwdChangeActivity(cid);
                    dialog.dismiss();
                }

                @Override
                public void onLeftButtonClicked(View view, PbLinkAccountsDialogs dialogs) {
                    // Cancelling stops the progress and the timer, but it leaves the connection
                    // and the flags as they are.
                    closeProgress();
                    stopLoginTimer();
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    private void startEligibility() {
        if ("0".equalsIgnoreCase(loginType)
                || "5".equalsIgnoreCase(loginType)
                || "6".equalsIgnoreCase(loginType)) {
            PbEligibilityManager.getInstance().startProcessEligibility(lastSelectedIndex);
        }
    }

    /**
     * 登录类型为8时，仅ZTMS为2或3的账户通过
     * @param strLoginType
     * @return true or false
     */
    private boolean isZtmsAllowed(String strLoginType) {
        // Every login type other than 8 passes without a check.
        if (strLoginType.equalsIgnoreCase("8")) {
            PbTradeData tdata = PbJYDataManager.getInstance().getCurrentTradeData(lastSelectedIndex);
            if (tdata == null) {
                return false;
            }

            switch (tdata.GetZTMS()) {
                case 2:
                case 3:
                    break;

                default:
                    return false;
            }
        }

        return true;
    }


    ////////////////////////////////////////////////////////////////////
    //界面内容
    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_fragment, null);
        // mPagerId and mBaseHandler must be set before anything sends requests, because the
        // replies are sent to this pager id.
        mPagerId = 802002;
        mBaseHandler = loginHandler;
        account = "";
        password = "";
        // This stops the login screen from being recorded or captured, since it holds the
        // password.
        PbActivityUtils.screenSecureForFragment(this);//屏幕录制
        initViews();
        return rootView;
    }

    @Override
    public void initData() {
        super.initData();
        initData3();
        if (loginTypeList == null) {
            return;
        }
        // With a single login type, or none, the login type selector row is hidden.
        if (loginTypeList.size() <= 1) {
            rootView.findViewById(R.id.rlayout_jiaoyileixing).setVisibility(View.GONE);
        }
    }


    /**
     * 隐藏系统键盘
     * @param et
     */
    public void hideSysSoftInputMethod(EditText et) {
        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initAccountViews(){
        //账号
        accountLayout = rootView.findViewById(R.id.rlayout_zhanghu_edit);
        accountEdit2 = rootView.findViewById(R.id.edit_zhanghu);
        accountEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing filters the history list, and clearing the text closes it.
                if (s.length() > 0) {
                    updateAccountPop(false);
                    clearAccountIcon.setVisibility(View.VISIBLE);
                } else {
                    updateAccountPop(true);
                    clearAccountIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        accountEdit2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    accountEdit2.requestFocus();
                    if (historyAccounts != null && !historyAccounts.isEmpty()) {
                        showAccountPop(accountLayout, historyAccounts);
                    }
                    //关闭系统键盘
                    hideSoftInputMethod(accountEdit2);
                }
                // The digit keyboard is built once and then pointed at the field again. It also
                // opens on ACTION_DOWN and other events, not only on ACTION_UP.
                if (mPbDigitKeyboardZh == null) {
                    mPbDigitKeyboardZh = new PbDigitKeyboard(mActivity, keyboardClickListener3, accountEdit2);
                    attachKeyboardListener(mPbDigitKeyboardZh);
                } else {
                    mPbDigitKeyboardZh.ResetKeyboard(accountEdit2);
                }
                mPbDigitKeyboardZh.setOutsideTouchable(true);
                mPbDigitKeyboardZh.setFocusable(false);
                mPbDigitKeyboardZh.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Returning true uses up the touch, so the system keyboard and the normal focus
                // handling of the EditText do not run.
                return true;
            }
        });
    }


    private void updateAccountPop(boolean isClearText) {
        if (isClearText  && historyAccountPopWindow!= null) {
            historyAccountPopWindow.dismiss();
        } else {
            String accountText = accountEdit2.getText().toString().trim();
            if (accountText.isEmpty()) {
                if (historyAccounts == null || historyAccounts.isEmpty()) {
                    return;
                }
                View showView = accountLayout;
                showAccountPop(showView,historyAccounts);
            } else {
                ArrayList<PbUser> tempList = new ArrayList<>();
                if (historyAccounts != null && !historyAccounts.isEmpty()) {
                    for (PbUser tempUser : historyAccounts) {
                        String currentAccount = tempUser.getAccount();
                        // The list is filtered by prefix, so typing "12" keeps both "123" and
                        // "1245".
                        if (currentAccount.startsWith(accountText)) {
                            tempList.add(tempUser);
                        }
                        // An exact match closes the list and stops the loop; any prefix matches
                        // already found are not shown.
                        if (currentAccount.equals(accountText)){
                            //输入与历史账号完全一致时不再弹出列表
                            if (historyAccountPopWindow!= null) {
                                historyAccountPopWindow.dismiss();
                            }
                            return;
                        }
                    }
                }
                if (!tempList.isEmpty()) {
                    View showView = accountLayout;
                    showAccountPop(showView,tempList);
                } else {
                    if (historyAccountPopWindow!= null) {
                        historyAccountPopWindow.dismiss();
                    }
                }
            }
        }
    }

    protected void showAccountPop(View view,ArrayList<PbUser> data) {
        //初始化PopupWindow
        if (historyAccountPopWindow == null) {
            historyAccountPopWindow = new PbHistoryAccountPopWindow(view, data.size());
        } else {
            // The popup is made once and then moved to the anchor, sized by the number of entries.
            historyAccountPopWindow.showAtAnchor(view,data.size());
        }
        if (filteredAccounts == null) {
            filteredAccounts = new ArrayList<>();
        }
        // The list is cleared and filled again in place, because the adapter holds this same list
        // object and notifyDataSetChanged depends on that.
        filteredAccounts.clear();
        filteredAccounts.addAll(data);

        if (historyAccountAdapter == null) {
            historyAccountAdapter = new PbHistoryAccountPopWindowAdapter(mActivity, filteredAccounts);
        } else {
            historyAccountAdapter.notifyDataSetChanged();
        }

        historyAccountPopWindow.setAdapter(historyAccountAdapter);
        historyAccountPopWindow.setCallBack(popWindowCallBack);
    }

    //密码
    private void initPasswordViews(){
        passwordInput = (EditText) rootView.findViewById(R.id.edit_mima);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(View.INVISIBLE);
                }
                // Any edit marks the keyboard as not shown.
                isKeyboardShown = false;
            }
        });
        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    passwordInput.requestFocus();
                    //关闭系统键盘
                    hideSoftInputMethod(passwordInput);
                    // The hidden state is read from the checkbox each time the password keyboard
                    // opens.
                    isPasswordHidden = showPasswordCheck.isChecked();
                    if (mPbDigitKeyboard == null) {
                        mPbDigitKeyboard = new PbDigitKeyboard(mActivity, keyboardClickListener2, passwordInput);
                        attachKeyboardListener(mPbDigitKeyboard);
                    } else {
                        mPbDigitKeyboard.ResetKeyboard(passwordInput);
                    }
                    mPbDigitKeyboard.setOutsideTouchable(true);
                    mPbDigitKeyboard.setFocusable(false);
                    mPbDigitKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }


    /**
     * This adapter reads the shared filteredAccounts list directly and makes a new row view each
     * time, without reusing convertView.
     */
    class PbHistoryAccountPopWindowAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<PbUser> accounts;

        public PbHistoryAccountPopWindowAdapter(Context context, ArrayList<PbUser> accounts) {
            super();
            this.context = context;
            this.accounts = accounts;
        }
        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item,null);
            TextView tvHistoryAccount = (TextView) view.findViewById(R.id.tv_history_account_item);
            PbUser bean = accounts.get(position);
            tvHistoryAccount.setText(bean.getAccount());
            return view;
        }
    }
}
