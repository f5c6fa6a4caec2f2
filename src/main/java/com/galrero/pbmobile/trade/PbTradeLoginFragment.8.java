package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbCheckCode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 交易登录界面
 */

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View rootView;
    private boolean isInputEnabled = true;
    private boolean isLoggingIn;
    private RelativeLayout contentLayout;
    private PbOnTradeFragmentListener tradeFragmentListener;
    private ImageView logoImage;
    private TextView accountHintText;
    private LinearLayout contentLayout2;
    private Button dlzhButton;
    private Button actionButton;
    private RelativeLayout loginTypeLayout;
    private RelativeLayout serverLayout;
    private LinearLayout bottomLayout;
    private String configText;
    private int pendingLoginType = -1;
    private int currentNodeIndex = 0;
    private boolean fromHistory;
    private boolean isLoginTypeSelected;
    private boolean fromHome;
    private PbModuleObject tradeModule;
    private PbModuleObject tradeSpeedModule;
    private JSONObject loginResultJson;
    private JSONArray loginTypeList;
    private RelativeLayout accountLayout2;
    private ImageView clearAccountIcon;
    private CheckBox agreementCheck;
    private RelativeLayout commPwdLayout;
    private RelativeLayout verifyTypeLayout;
    private ImageView captchaImage;
    private ImageView clearPasswordIcon;
    private CheckBox showPasswordCheck;
    private boolean saveAccount = false;
    private boolean isPasswordHidden = false;
    private LinearLayout itemsLayout;
    private ImageView loginTypeArrow;
    private ImageView nodeArrow;
    private ImageView accountDropdownIcon;
    private ImageView clearCommPwdIcon;
    private TextView loginTypeText;
    private TextView serverText;
    private TextView verifyTypeText;
    private EditText accountEdit2;
    private EditText accountEdit;
    private EditText commPasswordEdit;
    private TextView commPwdText;
    private TextView accountTypeText;
    private TextView accountNameText;
    private TextView downloadLinkText;
    private TextView loginButtonText;
    private Button loginButton;

    private TextView accountTitleText;

    private String loginType;
    private String account;
    private JSONObject accountInfoJson;
    private JSONObject currentNode;
    private Map<String, Integer> loginTypeIndexMap;
    private ArrayList<PbUser> historyAccounts = new ArrayList<>();
    private ArrayList<PbUser> filteredAccounts = new ArrayList<>();

    private boolean isPwdChangeFlow;

    /**
     * Null or empty types and negative indexes are ignored, so the map only holds usable entries.
     */
    private void putLoginTypeIndex(String loginType, int index) {

        if (loginType == null || loginType.isEmpty()) {
            return;
        }

        if (index < 0) {
            return;
        }

        if (loginTypeIndexMap == null) {
            loginTypeIndexMap = new HashMap<>();
        }

        loginTypeIndexMap.put(loginType, index);
    }

    /**
     * Null, empty or unknown types all give index 0, the first entry.
     */
    private int getLoginTypeIndex(String loginType) {

        if (loginType == null) {
            return 0;
        }

        if (loginType.isEmpty()) {
            return 0;
        }

        if (loginTypeIndexMap == null) {
            loginTypeIndexMap = new HashMap<>();
        }

        Integer value = loginTypeIndexMap.get(loginType);

        if (value == null) {
            return 0;
        }

        return value;
    }

    public void setLoginType(String loginType, boolean fromHistory) {
        this.loginType = loginType;
        this.fromHistory = fromHistory;
    }

    /**
     * Entry from the home page always starts at index 0 for the given type.
     */
    public void setLoginTypeFromHome(String loginType, boolean fromHome) {
        this.loginType = loginType;
        this.fromHome = fromHome;
        this.putLoginTypeIndex(loginType, 0);

        this.pendingLoginType = 0;
    }

    public void setQuickTrade(boolean isQuickTrade) {
        this.isLoginTypeSelected = isQuickTrade;
    }

    public void setLoginOther(boolean isLoginOther) {
        this.isPwdChangeFlow = isLoginOther;
    }

    private LinearLayout accountLayout3;// 显示已登录账户的布局
    private ListView alreadyLoginListView;// 已登录列表
    private List<PbUser> alreadyLoginUsers;// 已登录用户列表
    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;// 已登录账户适配器
    private PbHistoryAccountPopWindow historyAccountPopWindow;// 历史账户弹出框
    private PbUser selectedUser;
    private int loginTimeoutSeconds;// 容器初始的顶部位置，用于恢复滚动
    private int keyboardScrollY;// 键盘弹出后，需要移动的高度
    private CheckBox autoLoginCheckBox;// 阅读文件勾选框
    private int baoChiTime;// 保持时间，单位：分钟

    private void attachKeyboardListener(final PopupWindow keyboard) {
        if (keyboard == null) {
            return;
        }

        // Both keyboard callbacks post to loginHandler, so no listener is attached while there is
        // no handler.
        if (loginHandler == null) {
            return;
        }

        // Each keyboard type has its own listener interface, so every class is matched on its own.
        // Any other PopupWindow gets no listener.
        if (keyboard instanceof PbDigitKeyboard) {
            final PbDigitKeyboard finalKeyboard = (PbDigitKeyboard) keyboard;

            finalKeyboard.setOnStateChangedListener(new PbDigitKeyboard.StateChangedListener() {
                @Override
                public void onStateChanged(boolean isShow, EditText tempKeyboardEdit) {
                    onKeyboardStateChanged(isShow, tempKeyboardEdit, finalKeyboard);
                }
            });
        } else if (keyboard instanceof PbABCKeyboard) {
            final PbABCKeyboard finalKeyboard = (PbABCKeyboard) keyboard;

            finalKeyboard.setOnStateChangedListener(new PbABCKeyboard.StateChangedListener() {
                @Override
                public void onStateChanged(boolean isShow, EditText tempKeyboardEdit) {
                    onKeyboardStateChanged(isShow, tempKeyboardEdit, finalKeyboard);
                }
            });
        } else if (keyboard instanceof PbSymbolKeyboard) {
            final PbSymbolKeyboard finalKeyboard = (PbSymbolKeyboard) keyboard;

            finalKeyboard.setOnStateChangedListener(new PbSymbolKeyboard.StateChangedListener() {
                @Override
                public void onStateChanged(boolean isShow, EditText tempKeyboardEdit) {
                    onKeyboardStateChanged(isShow, tempKeyboardEdit, finalKeyboard);
                }
            });
        }
    }

    private void onKeyboardStateChanged(boolean isShow, EditText tempKeyboardEdit, PopupWindow keyboard) {
        if (isShow) {
            // A keyboard that opens cancels any pending reset. Without this, moving from one field
            // to another would let the earlier close snap the layout back after the new offset was
            // applied.
            keyboardScrollY = calculateScrollDis(keyboard, tempKeyboardEdit);
            loginHandler.removeCallbacks(resetScrollRunnable);
            loginHandler.post(scrollRunnable);
        } else {
            // The reset is delayed by 100 ms, so a keyboard that reopens within that time can
            // cancel it and the view does not jump.
            loginHandler.postDelayed(resetScrollRunnable, 100);
        }
    }

    private final Runnable scrollRunnable = new Runnable() {
        public void run() {
            // 设置键盘弹出后，UI的偏移量
            bottomLayout.scrollTo(0, keyboardScrollY);
        }
    };

    private final Runnable resetScrollRunnable = new Runnable() {
        public void run() {
            keyboardScrollY = 0;
            // Clearing the focused field means the next keyboard opening starts from a fresh
            // target.
            focusedEdit = null;
            // 恢复未弹出键盘之前的位置
            bottomLayout.scrollTo(0, loginTimeoutSeconds);
        }
    };

    /**
     * 给view空间的点击事件添加监听，恢复键盘弹出前的状态。因为添加到container上，点到空白或者不可点的view，也能响应该事件。
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is attached to the container, so taps on blank or non-clickable areas
            // also restore the pre-keyboard position.
            loginHandler.post(resetScrollRunnable);
        }
    };


    // 设置不调用系统键盘
    public void hideSoftInputMethod(EditText ed) {
        hideSysSoftInputMethod(ed);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int currentVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        // The method that stops the system keyboard from opening on focus has different names by
        // API level: one from 16, another from 14 to 15. Below 14 there is no such method, so the
        // input type is cleared instead.
        if (currentVersion >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            ed.setInputType(InputType.TYPE_NULL);
        } else {
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            } catch (NoSuchMethodException e) {
                ed.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement the trade fragment listener. Any other activity
        // fails here, at attach time.
        try {
            tradeFragmentListener = (PbOnTradeFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // On becoming visible again, the inputs are cleared before the login type and form are
            // rebuilt, so stale text is not carried into the new type.
            clearInputs();
            refreshLoginType();
            resetLoginForm();
        } else {
            // 界面隐藏时，关闭历史账户弹出框
            if (historyAccountPopWindow != null) {
                historyAccountPopWindow.dismiss();
                return;
            }
            closeProgress();
            stopLoginTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            resetLoginForm();
            hideSoftInputMethod(accountEdit2);
        } else {
            // 界面隐藏时，关闭历史账户弹出框
            if (historyAccountPopWindow != null) {
                historyAccountPopWindow.dismiss();
            }
        }
    }


    private void initViews() {
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_login_container_except_title);
        // The container top is recorded once here and later used as the scroll position to
        // restore.
        loginTimeoutSeconds = bottomLayout.getTop();
        logoImage = (ImageView) rootView.findViewById(R.id.img_public_head_left_back);
        logoImage.setOnClickListener(this);
        // Entry from history or from the password-change flow shows the back arrow and hides the
        // choice between new and already-logged-in accounts.
        if (fromHistory || isPwdChangeFlow) {
            logoImage.setVisibility(View.VISIBLE);
        } else {
            logoImage.setVisibility(View.GONE);
        }

        accountHintText = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        accountHintText.setVisibility(View.VISIBLE);
        accountHintText.setText(R.string.IDS_jydl);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.llayout_trade_login);
        contentLayout2 = (LinearLayout) rootView.findViewById(R.id.llayout_login_choose);
        if (fromHistory || isPwdChangeFlow) {
            contentLayout2.setVisibility(View.GONE);
        } else {
            contentLayout2.setVisibility(View.VISIBLE);
        }

        dlzhButton = (Button) rootView.findViewById(R.id.btn_trade_login_dlzh);
        dlzhButton.setOnClickListener(this);
        itemsLayout = (LinearLayout) rootView.findViewById(R.id.llayout_trade_login_items);
        itemsLayout.setVisibility(View.VISIBLE);
        actionButton = (Button) rootView.findViewById(R.id.btn_trade_login_ydlzh);
        actionButton.setOnClickListener(this);
        accountLayout3 = (LinearLayout) rootView.findViewById(R.id.llayout_already_login_acc);
        accountLayout3.setVisibility(View.GONE);
        loginTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_jiaoyileixing);
        loginTypeLayout.setOnClickListener(this);
        loginTypeText = (TextView) rootView.findViewById(R.id.tv_jiaoyileixing_input);
        loginTypeArrow = (ImageView) rootView.findViewById(R.id.img_jiaoyileixing_btn);
        // From history the login type is fixed, so its arrow is hidden but still takes up space.
        if (fromHistory) {
            loginTypeArrow.setVisibility(View.INVISIBLE);
        } else {
            loginTypeArrow.setVisibility(View.VISIBLE);
        }
        serverLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_jiaoyifuwuqi);
        serverText = (TextView) rootView.findViewById(R.id.tv_jiaoyifuwuqi_input);
        nodeArrow = (ImageView) rootView.findViewById(R.id.img_jiaoyifuwuqi_btn);
        accountLayout2 = (RelativeLayout) rootView.findViewById(R.id.rlayout_zhanghu);
        accountTypeText = (TextView) rootView.findViewById(R.id.tv_zhanghu);
        initAccountViews();
        clearAccountIcon = (ImageView) rootView.findViewById(R.id.iv_zhanghu_clear);
        clearAccountIcon.setOnClickListener(this);
        agreementCheck = (CheckBox) rootView.findViewById(R.id.cb_save_zhanghu);
        agreementCheck.setOnCheckedChangeListener(this);
        clearPasswordIcon = (ImageView) rootView.findViewById(R.id.iv_mima_clear);
        clearPasswordIcon.setOnClickListener(this);
        showPasswordCheck = (CheckBox) rootView.findViewById(R.id.cb_mima_display);
        // The initial password display state is taken from the checkbox before its listener is
        // attached, so this read fires no callback.
        isPasswordHidden = showPasswordCheck.isChecked();
        showPasswordCheck.setOnCheckedChangeListener(this);
        initPasswordViews();
        verifyTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_yanzhengma);
        verifyTypeText = (TextView) rootView.findViewById(R.id.tv_yanzhengma);
        accountDropdownIcon = (ImageView) rootView.findViewById(R.id.iv_yzm_clear);
        accountDropdownIcon.setOnClickListener(this);
        accountEdit = (EditText) rootView.findViewById(R.id.edit_yanzhengma);
        accountEdit.setVisibility(View.GONE);
        captchaImage = (ImageView) rootView.findViewById(R.id.iv_showCode);
        // The captcha bitmap is created once here even though the image starts hidden.
        captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        captchaImage.setOnClickListener(this);
        captchaImage.setVisibility(View.GONE);
        commPwdText = (TextView) rootView.findViewById(R.id.tv_tongxunmima);
        commPwdLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_tongxunmima);
        commPasswordEdit = (EditText) rootView.findViewById(R.id.edit_tongxunmima);
        commPwdLayout.setVisibility(View.GONE);
        clearCommPwdIcon = (ImageView) rootView.findViewById(R.id.iv_txmm_clear);
        clearCommPwdIcon.setOnClickListener(this);
        accountTitleText = (TextView) rootView.findViewById(R.id.tv_baochitime);
        accountTitleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        accountTitleText.getPaint().setAntiAlias(true);
        accountTitleText.setOnClickListener(this);
        loadTimeoutConfig();
        loginButton = (Button) rootView.findViewById(R.id.btn_trade_login);
        loginButton.setOnClickListener(this);
        loginButtonText = (TextView) rootView.findViewById(R.id.tv_trade_register);
        loginButtonText.setOnClickListener(this);
        loginButtonText.setVisibility(View.GONE);
        //将其设置为空白区域点击事件
        rootView.findViewById(R.id.llayout_trade_login).setOnClickListener(clickListener);

        autoLoginCheckBox = (CheckBox) rootView.findViewById(R.id.ckb_read_file);
        downloadLinkText = (TextView) rootView.findViewById(R.id.tv_read_file_word1);
        accountNameText = (TextView) rootView.findViewById(R.id.tv_read_file_word2);

        String upgradeFileLink = "http://soft.broker.example/download/sm2018.html";
        // With no agreement link the agreement controls are hidden and input is allowed at once.
        // Otherwise input stays disabled until the checkbox is ticked.
        if (upgradeFileLink == null || upgradeFileLink.isEmpty()) {
            isInputEnabled = true;
            // 没有配置链接时，隐藏阅读文件相关控件
            autoLoginCheckBox.setVisibility(View.GONE);
            downloadLinkText.setVisibility(View.GONE);
            accountNameText.setVisibility(View.GONE);
        } else {
            autoLoginCheckBox.setOnCheckedChangeListener(this);
            isInputEnabled = false;
            // 设置下划线
            accountNameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            accountNameText.getPaint().setAntiAlias(true);
            // 点击下载地址
            downloadLinkText.setOnClickListener(this);
            accountNameText.setOnClickListener(this);
        }
    }

    private void initData3() {

        // Stale connection data is cleared, and its flag reset, before the trade modules are
        // queried, so the new login does not reuse old connection state.
        if (PbJYDataManager.getInstance().IsNeedClearConnData()) {
            PbJYDataManager.getInstance().clearTradeConnectData();
            PbJYDataManager.getInstance().resetNeedClearConnData();
        }
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);

        tradeSpeedModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, tradeSpeedModule);

        // The account-based server selection setting and the server config must be loaded before
        // the login types can be filtered from that config.
        loadServerConfig();

        loadTradeSpeedConfig();
        filterSupportedLoginTypes();
        // The index map is replaced before refreshLoginType, so indexes set before this point are
        // dropped.
        loginTypeIndexMap = new HashMap<>();
        refreshLoginType();
    }

    /**
     * 读取是否按账户选择服务器的配置。
     */
    private void loadServerConfig() {
        PbIniFile iniFile = new PbIniFile();
        String filePath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCommConfig.ini");
        iniFile.setFilePathAndName(mActivity.getApplicationContext(), filePath);
        if (iniFile != null) {
            // A missing key reads as 0, which turns account-based server selection off.
            int nSelectSerByAcc = iniFile.ReadInt("SelectServByAcc", "SelectServByAcc", 0);
            isLoggingIn = nSelectSerByAcc > 0 ? true : false;
        }
    }

    /**
     * 加载服务器端配置信息。
     */
    private void loadTradeSpeedConfig() {
        // The first call passes a fixed 1024-byte buffer. A positive result is the size the server
        // data needs, so a buffer one byte larger is allocated and the data is read again into it.
        // Only -1 (file error) and -3 (parse error) are treated as failures below.
        int nLen = 1024;
        byte[] buffLogin = new byte[nLen];
        int bRet = ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(nLen, buffLogin);
        if (bRet > 0) {
            buffLogin = new byte[bRet + 1];
            bRet = ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_GetServerFromFile(bRet + 1, buffLogin);
        }
        if (bRet == -1) {
            PbLog.e("PbTradeLoginFragment", "tradespeed file error!");
            return;
        } else if (bRet == -3) {
            PbLog.e("PbTradeLoginFragment", "tradespeed file parse error!");
            return;
        }
        if (buffLogin == null) {
            return;
        }
        if (buffLogin.length == 0) {
            return;
        }
        // Trailing zero bytes are trimmed so the JSON text ends at its last real character. For
        // example, a 6-byte buffer holding "ab" plus four zeros walks back to index 1, then the
        // increment makes the length 2, giving "ab".
        int nLength = buffLogin.length - 1;
        while (nLength >= 0 && buffLogin[nLength] == 0) {
            nLength--;
        }
        // If every byte is zero the index falls to -1 and is clamped to 0, so one byte is still
        // kept rather than building a string with a negative length.
        if (nLength < 0) {
            nLength = 0;
        }
        nLength++;
        configText = new String(buffLogin, 0, nLength);
        if (configText == null || configText.isEmpty()) {
            PbLog.e("PbTradeLoginFragment", "tradespeed test error!");
            return;
        }

        // The whole server config must parse to a JSON object. A null result leaves
        // loginResultJson null, and filterSupportedLoginTypes then returns without building any
        // login type list.
        loginResultJson = (JSONObject) JSONValue.a(configText);
        if (loginResultJson == null) {
            Toast.makeText(mActivity, "配置文件有误", Toast.LENGTH_SHORT).show();
            return;
        }
    }


    private void filterSupportedLoginTypes() {
        if (loginResultJson == null) {
            return;
        }

        JSONArray allLoginTypes = (JSONArray) (loginResultJson.get("LoginType"));

        JSONArray supportLoginTypes = new JSONArray();

        String[] supportLoginTypesArray = PbGlobalData.getInstance().getJYSupportTypeArray();
        // The outer loop runs over the locally supported types, so the resulting list follows the
        // local order, not the order in the config. Matching ignores case, but the local spelling
        // is the one stored. A type listed twice in the config is added twice.
        for (String loginType : supportLoginTypesArray) {
            int length = allLoginTypes.size();
            for (int i = 0; i < length; i++) {
                String supportedLoginType = (String) allLoginTypes.get(i);
                if (loginType.equalsIgnoreCase(supportedLoginType)) {
                    supportLoginTypes.add(loginType);
                }
            }
        }
        loginTypeList = supportLoginTypes;

    }

    /**
     * 刷新登录业务类型。
     */
    private void refreshLoginType() {
        // Entry from history or from the password-change flow keeps the current type and server
        // and only reshows the panel.
        if (fromHistory || isPwdChangeFlow) {
            resetLoginView();
            return;
        }

        loginTypeText.setText("");
        accountInfoJson = null;
        currentNodeIndex = 0;
        serverText.setText("");
        currentNode = null;
        serverLayout.setClickable(false);

        // Without the refresh flag the fields cleared above stay empty and the plain login panel
        // is shown.
        if (!PbJYDataManager.getInstance().mIsNeedLoginRefresh) {
            resetLoginView();
            return;
        }
        // When exactly one login type is supported, it is forced as the pending type, so the form
        // skips any choice and goes straight to that type.
        if (loginTypeList != null && loginTypeList.size() == 1) {
            String loginType = (String) loginTypeList.get(0);
            PbJYDataManager.getInstance().setGotoLoginType(loginType);
        }
        String gotoLogin = PbJYDataManager.getInstance().getGotoLoginType();
        // The pending login type is a number string. A value of 0 or more names one specific type,
        // -1 means choose among all logged-in users, and -2 or anything lower just shows the login
        // panel.
        int gotoLoginType = PbSTD.StringToInt(gotoLogin);

        if (gotoLoginType >= 0) {
            loginWithAlreadyLoginType(gotoLogin);
        } else if (gotoLoginType == -1) {
            checkAlreadyLoginUsers();
        } else if (gotoLoginType == -2) {
            resetLoginView();
        } else {
            resetLoginView();
        }
    }

    /**
     * 按指定登录类型查找已登录用户，有则打开最后一个用户的业务首页，没有则展示登录面板。
     */
    private void loginWithAlreadyLoginType(String loginType) {
        ArrayList<PbUser> users = PbJYDataManager.getInstance()
                .getAlreadyLoginUserArrayFromLoginType(loginType);
        // Login type "0" also collects users already logged in under type "5", so both count as
        // the same entry point.
        if (loginType.equalsIgnoreCase("0")) {
            users.addAll(PbJYDataManager.getInstance()
                    .getAlreadyLoginUserArrayFromLoginType("5"));
        }
        int size = users.size();
        // No user is logged in for this type, so the type is remembered and the login panel is
        // shown with fromHome set.
        if (size == 0) {
            this.loginType = loginType;
            fromHome = true;
            resetLoginView();
            return;
        }
        // The last user in the list is the one whose home page is opened.
        PbUser user = users.get(size - 1);
        PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(),
                user.getAccountType(), user.getLoginType());
        PbTradeData gtd = PbJYDataManager.getInstance().getCurrentTradeData();
        // The home page opens only if resetCurrentCid produced current trade data. Otherwise
        // nothing is shown and the current view is left unchanged.
        if (gtd != null) {
            gtd.mTradeLoginFlag = true;
            openPageByLoginType(user.getLoginType());
        }
    }

    /**
     * 检查是否有二次登录用户。
     */
    private void checkAlreadyLoginUsers() {
        loadAlreadyLoginUsers();
        if (alreadyLoginUsers == null) {
            alreadyLoginUsers = new ArrayList<>();
        }

        // With no logged-in users the login panel is shown, with one the app jumps straight to
        // that user's page, and with several the user picks from a list.
        int size = alreadyLoginUsers.size();
        if (size == 0) {
            // 展示登录面板
            resetLoginView();
        } else if (size == 1) {
            // 只有一个则自动跳转首页
            PbUser user = alreadyLoginUsers.get(0);
            PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(),
                    user.getAccountType(), user.getLoginType());
            PbTradeData gtd = PbJYDataManager.getInstance().getCurrentTradeData();
            if (gtd != null) {
                gtd.mTradeLoginFlag = true;
                openPageByLoginType(user.getLoginType());
            }
        } else {
            showAlreadyLoginList();
        }
    }

    /**
     * 展示登录面板
     */
    private void resetLoginView() {
        switchLoginPanel(false);//false 显示现有登录面板
        refreshAccountSection();
    }

    /**
     * 切换登录界面的两个部分  1 登录面板   2 已登录账户面板
     *
     * @param isShowAlreadyLogin  true 显示已登录  false 显示现有登录面板
     */
    private void switchLoginPanel(boolean isShowAlreadyLogin) {
        if (isShowAlreadyLogin) {
            dlzhButton.setTextColor(getResources().getColor(R.color.pb_color18));
            actionButton.setTextColor(getResources().getColor(R.color.pb_color1));
            itemsLayout.setVisibility(View.GONE);
            accountLayout3.setVisibility(View.VISIBLE);
        } else {
            dlzhButton.setTextColor(getResources().getColor(R.color.pb_color1));
            actionButton.setTextColor(getResources().getColor(R.color.pb_color18));
            itemsLayout.setVisibility(View.VISIBLE);
            accountLayout3.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新账户，加载历史账户
     */
    private void refreshAccountSection() {
        this.loadHistoryAccounts();   //加载历史账户

        updateLoginTypeArrow();  //更新交易类型选择
    }

    /**
     * 显示所有已登录用户
     */
    private void showAlreadyLoginList() {

        switchLoginPanel(true);//true 显示已登录面板

        alreadyLoginListView = (ListView) rootView.findViewById(R.id.lv_already_login_accounts);

        loadAlreadyLoginUsers();

        // The list view is switched in first, so with no users the already-logged-in panel is
        // shown empty.
        if (alreadyLoginUsers == null) {
            return;
        }

        if (alreadyLoginUsers.isEmpty()) {
            return;
        }

        alreadyLoginAdapter = new PbAlreadyLoginAccountAdapter(alreadyLoginUsers, mActivity, loginHandler);
        // The row for the current account is preselected.
        int currentAccountIndex = this.findCurrentUserIndex();
        alreadyLoginAdapter.setSelection(currentAccountIndex);

        alreadyLoginListView.setAdapter(alreadyLoginAdapter);
        alreadyLoginListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alreadyLoginAdapter.setSelection(position);
                alreadyLoginAdapter.notifyDataSetChanged();

                PbUser user = alreadyLoginAdapter.getItem(position);
                String account = user.getAccount();
                String accountType = user.getAccountType();
                String loginType = user.getLoginType();

                // Tapping a row makes that user current before choosing where to go. A type of -2
                // or lower opens the trade guide, and any other value opens the user's own page.
                PbJYDataManager.getInstance().resetCurrentCid(account, accountType, loginType);

                String gotoLoginType = PbJYDataManager.getInstance().getGotoLoginType();
                int gotoType = PbSTD.StringToInt(gotoLoginType);

                if (gotoType >= 0) {
                    openPageByLoginType(user.getLoginType());
                } else if (gotoType == -1) {
                    openPageByLoginType(loginType);
                } else if (gotoType == -2) {
                    gotoTradeGuide(loginType);
                } else {
                    gotoTradeGuide(loginType);
                }
            }
        });
    }

    /**
     * 获取历史账户信息。
     */
    private void loadHistoryAccounts() {
        PbJYAccountDataManager.getInstance().initHistoryAccountData(mActivity.getApplicationContext());
    }

    /**
     * 按登录类型加载历史账户，并填入第一个账户。
     *
     * @param loginType
     */
    private void loadAccountList(String loginType) {

        if (historyAccounts != null) {
            historyAccounts.clear();
        }

        this.account = "";
        accountEdit2.setText("");

        // The save-account checkbox follows the stored preference, which defaults to false, each
        // time the list is loaded.
        saveAccount = PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsSaveAccount", false);
        agreementCheck.setChecked(saveAccount);

        ArrayList<PbUser> currentAccountList = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);

        // With no history for this type, the account field stays empty and the selected user is
        // left unchanged.
        if (currentAccountList == null) {
            return;
        }

        if (currentAccountList.isEmpty()) {
            return;
        }

        historyAccounts = currentAccountList;

        if (filteredAccounts != null) {
            filteredAccounts.clear();
            if (historyAccounts != null && historyAccounts.size() > 0) {
                filteredAccounts.addAll(historyAccounts);
            }
        }

        // The first history account is selected and filled in, and its node is loaded before the
        // text is set. The cursor is placed at the end of the account.
        PbUser user0 = historyAccounts.get(0);
        this.selectedUser = user0;
        loadCurrentNode();
        String account = user0.getAccount();
        accountEdit2.setText(account);
        accountEdit2.setSelection(account.length());
    }

    /**
     * 获取时间配置。
     */
    private void loadTimeoutConfig() {
        // The hold time defaults to 30 minutes when no value is saved.
        baoChiTime = PbPreferenceEngine.getInstance().getInt("tradeLoginConfig", "Timeout", 30);
        accountTitleText.setText(baoChiTime + "分钟");
    }

    /**
     * 根据可选登录类型的数量更新箭头显示和可点击状态。
     */
    private void updateLoginTypeArrow() {
        // With no login types, the arrow state is left alone and initLoginType is not called.
        if (loginTypeList == null || loginTypeList.isEmpty()) {
            return;
        }
        // A single login type leaves nothing to choose, so the row is not clickable and its arrow
        // is hidden.
        if (loginTypeList.size() == 1) {
            loginTypeLayout.setClickable(false);
            loginTypeArrow.setVisibility(View.INVISIBLE);
        } else {
            loginTypeLayout.setClickable(true);
            loginTypeArrow.setVisibility(View.VISIBLE);
        }

        initLoginType();
    }
}
