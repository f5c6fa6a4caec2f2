package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final int[] TRADE_ONLINE_TIME_ARRAY = {5, 10, 15, 30, 60, 120};
    public static final String[] TRADE_ONLINE_TIME_STRING_ARRAY = {"5分钟", "10分钟", "15分钟",
            "30分钟", "60分钟", "120分钟"};
    private static final int LOGIN_TYPE_QUEST=10;
    private static final int LOGIN_TYPE_TRANS=11;
    private static final int SERVER_QUEST=20;
    private static final int SERVER_BACK=21;

    private EditText mAccount_Edit;
    private EditText mCommPassword_Edit;
    private EditText mAccount_Edit2;
    private TextView mBaoChiTime_Text;
    private TextView mBaoChiTimeDialog_Text;
    private TextView mAccountType_Text;
    private ImageView mClearAccountIcon;
    private ImageView mClearPasswordIcon;
    private ImageView mCloseAccountDropDownListIcon;
    private ImageView mClearCommPwdIcon;
    private TextView mYanZhengType_Text;
    private TextView mMore_Login_Text;
    private PopupWindow mAccountTypePopup;
    private PopupWindow mYanZhengPopup;
    private Dialog mBaoChiTimeDialog;
    private ImageView mYanZhengImage;
    private RelativeLayout mAccount_layout2;
    private RelativeLayout mYanZhengType_lay_layout;
    private ListView mAccountTypeListLv;
    private ListView mServerListLv;
    private CheckBox mSavePsw;
    private LinearLayout mMainLayout;
    private TextView mTitleTextView;
    private RelativeLayout mTradeLoginTypeLayout;
    private TextView mTradeLoginType_text;
    private RelativeLayout mTradeServer_lay;
    private TextView mTradeServer_Text;
    private Button mLoginButton;
    private EditText mPassword_Edit;
    private String mUserName;
    private String mTradeNodeId;
    private String mAccountType;
    private String mAccount;
    private String mPassword;
    private int mTradeTimeTitle;
    private JSONObject mTradeAccountJSONArray;
    private JSONArray mTradeLoginTypeList;
    private JSONArray mTradeMACAccount;
    private JSONArray mTradeYanZhengList;
    private TextView mPasswordJianQiezhuIcon;
    private TextView mRiskBookLinkText;
    private boolean mIsshowALLTrader;
    private boolean isLoginTypeNull;
    private boolean mIsLoginTypeImportChoose;
    private String mTradeLoginType;
    private String mTradeLoginTypeName;
    private String mTradeNodeName;
    private PbOnTradeFragmentListener tradeFragmentListener;
    private Map<String, Integer> mTradeLoginTypeIndexMap;
    private boolean isDYPassword;
    private List<PbUser> alreadyLoginUsers;
    private PbModuleObject mTradeSpeedServiceModule;
    private RelativeLayout mHeaderLayout;
    private ImageView mPasswordQiangZhuangIcon;
    private LinearLayout mInputLayout;
    private LinearLayout mBottomLayout;
    private Button mDLZH_Btn;
    private Button mYiDengLuZhangHaoBtn;
    private boolean mInputEnable = true;
    private boolean isShowKeyBord = false;
    private int mLoginTypeIndex = 0;
    private int mTradeCurrentNode = 0;
    private int StartLoginNode = -1;
    private int mAccountTypeIndex = 0;
    private int mYanZhengTypeIndex = 0;
    private int mTradeTimeIndext = 4;
    private ArrayList<String> mTradeMACNames = new ArrayList<>();
    private ArrayList<String> mYanZhengTypeNames = new ArrayList<>();

    /**
     * 保存或删除账户
     *
     * @param isSaveNotAccount true 时从已保存账户中删除
     */
    private void updateSavedAccount(boolean isSaveNotAccount) {
        // The saved entry is keyed on the current type, account type, account and node; removal
        // builds the same fields so the entry can be matched.
        PbUser savedUser = new PbUser(mTradeLoginType, mAccountType, mAccount, mTradeNodeName, mUserName, mTradeNodeId);
        if (!isSaveNotAccount) {
            PbJYAccountDataManager.getInstance().AddToMyTradeAccount(savedUser, 0);
            // The "IsSaveAccount" flag is set alongside the account list so both stay in step.
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsSaveAccount", true);
        } else {
            PbJYAccountDataManager.getInstance().RemoveFromMyTradeAccount(savedUser);
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsSaveAccount", false);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mLoginButton.getId()) {
            // Login is blocked until the risk notice has been opened. The link handler below sets
            // mInputEnable to true.
            if (mInputEnable) {
                attemptLogin();
            } else {
                showAlert("请确认已读电子交易风险书");
            }
        } else if (id == mTradeLoginTypeLayout.getId()) {
            if (isLoginTypeNull) {
                // When the login type is preset and flagged as null, the type chooser only opens
                // for types "0" and "5". Any other type, or a missing one, leaves the click with
                // no effect.
                if (mTradeLoginType == null || !mTradeLoginType.equalsIgnoreCase(String.valueOf(0)) && !mTradeLoginType.equalsIgnoreCase(String.valueOf(5)))
                    return;
                // Both "0" and "5" must be in the type list before the chooser opens. A list that
                // has only one of them also blocks the click.
                if (mTradeLoginTypeList == null || mTradeLoginTypeList.isEmpty() || !mTradeLoginTypeList.contains(String.valueOf(0)) || !mTradeLoginTypeList.contains(String.valueOf(5))) {
                    return;
                }
            }
            boolean inputNull = mTradeLoginType_text.getText().length() <= 0;
            Intent intentLoginType = new Intent(mActivity, PbTradeLeiXingActivity.class);
            if (mTradeLoginTypeList != null) {
                intentLoginType.putExtra("LoginTypeList", mTradeLoginTypeList);
                intentLoginType.putExtra("CurrentLoginTypeIndex", mLoginTypeIndex);
                intentLoginType.putExtra("InputNull", inputNull);
            }
            // Stops the login page from refreshing while the chooser activity is showing.
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivityForResult(intentLoginType, LOGIN_TYPE_QUEST);

        } else if (id == mTradeServer_lay.getId()) {
            boolean inputNull = mTradeServer_Text.getText().length() <= 0;
            Intent intent = new Intent(mActivity, PbTradeServerChooseActivity.class);
            if (mTradeAccountJSONArray != null) {
                intent.putExtra("NodeList", mTradeAccountJSONArray);
                intent.putExtra("CurrentLoginServerIndex", mTradeCurrentNode);
                intent.putExtra("InputNull", inputNull);
            }
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivityForResult(intent, SERVER_QUEST);
        } else if (id == mAccountType_Text.getId()) {
            if (mAccountTypePopup != null && mAccountTypePopup.isShowing()) {
                return;
            }
            showAccountTypePopup();
            mAccountTypePopup.showAsDropDown(mAccount_layout2);
        } else if (id == mYanZhengType_Text.getId()) {
            if (mYanZhengPopup != null && mYanZhengPopup.isShowing()) {
                return;
            }
            showVerifyTypePopup();
            mYanZhengPopup.showAsDropDown(mYanZhengType_lay_layout);
        } else if (id == mYanZhengImage.getId()) {
            mYanZhengImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        } else if (id == mBaoChiTime_Text.getId()) {
            if (mBaoChiTimeDialog != null && mBaoChiTimeDialog.isShowing())
                return;
            showBaoChiTimeDialog();
        } else if (id == mMore_Login_Text.getId()) {
            procOpenAccount();
        } else if (id == mDLZH_Btn.getId()) {
            onSaveAccountClicked();
        } else if (id == mYiDengLuZhangHaoBtn.getId()) {
            showAlreadyLoginList();
        } else if (id == mClearAccountIcon.getId()) {
            mAccount_Edit2.setText("");
            mAccount_Edit2.requestFocus();
        } else if (id == mClearPasswordIcon.getId()) {
            mPassword_Edit.setText("");
            mPassword_Edit.requestFocus();
            isShowKeyBord = true;
        } else if (id == mCloseAccountDropDownListIcon.getId()) {
            mAccount_Edit.setText("");
            mAccount_Edit.requestFocus();
        } else if (id == mClearCommPwdIcon.getId()) {
            mCommPassword_Edit.setText("");
            mCommPassword_Edit.requestFocus();
        } else if (id == mPasswordQiangZhuangIcon.getId()) {
            mActivity.finish();
        } else if (id == mPasswordJianQiezhuIcon.getId() || id == mRiskBookLinkText.getId()) {
            // Opening the risk notice ticks the checkbox and enables login in the same step.
            mSavePsw.setChecked(true);
            mInputEnable = true;
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse("http://soft.tradebroker.example/download/sm2018.html"));
            startActivity(it);
        }

    }

    /**
     * 登陆
     *
     */
    private void attemptLogin() {
        // SMS verification runs first and returns early; nothing below it runs, including the
        // account-type lookup, until a phone number has been saved.
        if (isSmsVerifyRequired() && !hasSavedPhoneNumber()) {
            startSmsVerification();
            return;
        }
        if (mTradeMACAccount == null) {
            return;
        }
        // mAccountTypeIndex must be a valid position in mTradeMACAccount, otherwise get throws;
        // the element is cast straight to String.
        mAccountType = (String) mTradeMACAccount.get(mAccountTypeIndex);
        mAccount = mAccount_Edit2.getText().toString();
        if (checkLoginInput()) {
            if(isAccountAlreadyLoggedIn()){
                showAlert("账号已登录!");
                return;
            }
            showProgress();
            startLoginTimer();
            if(mIsshowALLTrader){
                ((PbTradeSpeedService) mTradeSpeedServiceModule.mModuleObj).TSP_SetCurrentNode(mTradeLoginType, mTradeCurrentNode+1,true);
            } else {
                ((PbTradeSpeedService) mTradeSpeedServiceModule.mModuleObj).TSP_SetCurrentNode(mTradeLoginType, mTradeCurrentNode+1);
            }
            HashMap<String, String> userInfoExtended = new HashMap<>();
            if (mTradeYanZhengList != null && !mTradeYanZhengList.isEmpty()) {
                // The verify-type entry must parse as an int, otherwise parseInt throws. Type 1 is
                // a picture code checked locally in checkLoginInput, so only the other types send
                // the "68"/"69" fields to the server.
                String verifyCodeType = (String) mTradeYanZhengList.get(mYanZhengTypeIndex);
                int verifyType = Integer.parseInt(verifyCodeType);
                if (verifyType != 1) {
                    userInfoExtended.put("68", String.valueOf(verifyType));
                    userInfoExtended.put("69", mAccount_Edit.getText().toString());
                }
            }
            // The "349"/"350" fields are only added when the dynamic password is enabled.
            // checkLoginInput has already rejected an empty value for it.
            if (isDYPassword) {
                String commPassword = mCommPassword_Edit.getText().toString();
                String commPwdVer = "10";
                userInfoExtended.put("349", commPwdVer);
                userInfoExtended.put("350", commPassword);
            }

            String phoneNum = PbGlobalData.getInstance().getPhoneNum();
            String smsVerifyPhoneNum = PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
            // A phone number saved by SMS verification takes priority over the global phone number
            // in the device info.
            if (!TextUtils.isEmpty(smsVerifyPhoneNum)) {
                phoneNum = smsVerifyPhoneNum;
            }
            String strDeviceInfo = PbGlobalData.getInstance().getDeviceJsonInfo(mTradeLoginType, phoneNum, userInfoExtended);
            startLoginThread(mPagerId, mPagerId, mTradeLoginType,
                    mAccountType, mAccount, mPassword, mTradeNodeName, mTradeNodeId, 0, strDeviceInfo);
        }
    }

    private void onSaveAccountClicked() {
        switchLoginPanel(false);
    }

    private boolean isAccountAlreadyLoggedIn() {
        // If any key is null, the method reports the account as already logged in, which blocks
        // the login attempt rather than letting it through.
        if (mTradeLoginType == null || mAccountType == null || mAccount == null) {
            return true;
        }

        List<PbUser> loginArray = loadAlreadyLoginUsers();
        if (loginArray == null) {
            return false;
        }
        if (loginArray.isEmpty()) {
            return false;
        }

        HashMap<Integer, PbTradeData> tradeDataMap = PbJYDataManager.getInstance().mTradeDataMap;
        for (PbUser user : loginArray) {
            // This assumes every logged-in user's cid has an entry in mTradeDataMap; a missing
            // entry makes get return null and throws here.
            boolean tradeLoginFlag = tradeDataMap.get(user.getCid()).mTradeLoginFlag;
            if (mTradeLoginType.equals(user.getLoginType()) && mAccountType.equals(user.getAccountType())
                    && mAccount.equals(user.getAccount()) && tradeLoginFlag == true) {
                return true;
            }
        }
        return false;
    }

    private void gotoTradeGuide(String sLoginType) {
        tradeFragmentListener.gotoTradeGuideFragment(sLoginType);
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    private void openPageByLoginType(String sLoginType) {
        tradeFragmentListener.gotoTradeGuideFragment(sLoginType);
        // Each login type opens its own start page. Types "0" and "5" share a page, and unknown
        // types only get the guide call above.
        if (sLoginType.equalsIgnoreCase("8")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802301);
            PbUICommand uiCommand = new PbUICommand(802301, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        } else if (sLoginType.equalsIgnoreCase("6")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802201);
            PbUICommand uiCommand = new PbUICommand(802201, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        } else if (sLoginType.equalsIgnoreCase("0") || sLoginType.equalsIgnoreCase("5")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802101);
            PbUICommand uiCommand = new PbUICommand(802101, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        } else if (sLoginType.equalsIgnoreCase("7")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802601);
            PbUICommand uiCommand = new PbUICommand(802601, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        } else if (sLoginType.equalsIgnoreCase("10")) {
            Intent intent = new Intent();
            intent.putExtra("pageId", 802701);
            PbUICommand uiCommand = new PbUICommand(802701, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        }
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
    }

    /**
     * Returns the position of the current user in alreadyLoginUsers, or -1 when there is no
     * current user or no match. The caller must load alreadyLoginUsers first, because a null list
     * throws here.
     */
    private int findCurrentUserIndex() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return -1;
        }
        Integer cid = currentUser.getCid();
        for (int i = 0; i < alreadyLoginUsers.size(); i++) {
            // cid is an Integer and getCid's result is compared with ==. This is only a value
            // comparison if getCid returns a primitive int.
            if (cid == alreadyLoginUsers.get(i).getCid()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reuses a single list and refills it on every call, so earlier return values change when this
     * is called again.
     */
    private List<PbUser> loadAlreadyLoginUsers() {
        if (alreadyLoginUsers == null) {
            alreadyLoginUsers = new ArrayList<>();
        }
        alreadyLoginUsers.clear();
        ArrayList<PbUser> alreadyLoginUserArray = PbJYDataManager.getInstance().getAlreadyLoginUserArray();
        alreadyLoginUsers.addAll(alreadyLoginUserArray);
        return alreadyLoginUsers;
    }

    /**
     * Checks run in order: type, server, account, password, then the verify code and dynamic
     * password. Only the first failure shows a dialog, and true is returned only when every check
     * passes.
     */
    private boolean checkLoginInput() {
        // check loginType
        if (mTradeLoginTypeName == null || mTradeLoginTypeName.length() == 0) {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("请选择交易类型!").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
        // check server name
        else if (mTradeNodeName == null || mTradeNodeName.length() == 0) {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("请选择交易服务器!").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        } else if (mAccount == null || mAccount.length() == 0) {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("账户不能为空!").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAccount_Edit2.setText("");
                        }
                    }).show();
        } else if (mPassword == null || mPassword.length() == 0) {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("密码不能为空!").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPassword_Edit.setText("");
                        }
                    }).show();
        }
        // 验证方式
        else {
            if (mTradeYanZhengList != null && !mTradeYanZhengList.isEmpty()) {
                String inputYanZhengma = mAccount_Edit.getText().toString();

                String verifyCodeType = (String) mTradeYanZhengList.get(mYanZhengTypeIndex);
                int verifyType = Integer.parseInt(verifyCodeType);
                if (verifyType == 1) {
                    String checkCodeStr = PbCheckCode.getInstance().getCode();
                    if (inputYanZhengma.isEmpty()) {
                        new PbAlertDialog(mActivity).builder()
                                .setTitle("提示")
                                .setMsg("验证码不能为空!").setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                        return false;
                    } else if (!inputYanZhengma.equalsIgnoreCase(checkCodeStr)) {
                        new PbAlertDialog(mActivity).builder()
                                .setTitle("提示")
                                .setMsg("验证码不正确!").setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mAccount_Edit.setText("");
                                        mYanZhengImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                                    }
                                }).show();
                        return false;
                    }
                } else if (verifyType == 2) {
                    if (inputYanZhengma.isEmpty()) {
                        new PbAlertDialog(mActivity).builder()
                                .setTitle("提示")
                                .setMsg("动态口令不能为空!").setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                        return false;
                    }
                }
            }
            if (isDYPassword) {
                String commPassword = mCommPassword_Edit.getText().toString();
                if (commPassword.isEmpty()) {
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg("动态密码不能为空!").setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void showBaoChiTimeDialog() {
        int themeResId = R.style.AlertDialogStyle;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_set_online_time, null);
        mBaoChiTimeDialog_Text = (TextView) view.findViewById(R.id.tv_current_baochitime);

        // Any dialog still showing is dismissed, and its reference set to null, before the dialog
        // is built again; that way each call gets a fresh Dialog.
        dismissBaoChiTimeDialog();
        if (mBaoChiTimeDialog == null) {
            mBaoChiTimeDialog = new Dialog(mActivity, themeResId);
        }
        mBaoChiTimeDialog.setContentView(view);

        // Set Gridview
        GridView gv_online_time_list = (GridView) view.findViewById(R.id.gv_online_time_list);

        ArrayList<String> aList = new ArrayList<>();
        mBaoChiTimeDialog_Text.setText(mTradeTimeTitle + "分钟");
        for (int i = 0; i < TRADE_ONLINE_TIME_STRING_ARRAY.length; i++) {
            aList.add(TRADE_ONLINE_TIME_STRING_ARRAY[i]);
            // Finds the array index of the saved minutes value. If the value isn't in
            // TRADE_ONLINE_TIME_ARRAY, the previous index stays; for example, 30 selects index 3.
            if (mTradeTimeTitle == TRADE_ONLINE_TIME_ARRAY[i]) {
                mTradeTimeIndext = i;
            }
        }


        BaoChiTimeAdapter adapter = new BaoChiTimeAdapter(mActivity, aList);
        adapter.setSelectedPosition(mTradeTimeIndext);
        gv_online_time_list.setAdapter(adapter);
        gv_online_time_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                mTradeTimeIndext = position;
                // The two arrays are parallel, so position indexes both of them; for example,
                // position 5 gives 120 minutes, which is saved under "Timeout".
                mTradeTimeTitle = TRADE_ONLINE_TIME_ARRAY[mTradeTimeIndext];
                PbPreferenceEngine.getInstance().saveInt("tradeLoginConfig", "Timeout", mTradeTimeTitle);
                dismissBaoChiTimeDialog();
            }
        });


        mBaoChiTimeDialog.setCancelable(true);
        mBaoChiTimeDialog.setCanceledOnTouchOutside(true);
        mBaoChiTimeDialog.show();
    }

    private void dismissBaoChiTimeDialog() {
        if (mBaoChiTimeDialog != null && mBaoChiTimeDialog.isShowing()) {
            // The field is set to null, so the next call to showBaoChiTimeDialog creates a new
            // Dialog. The label is refreshed only when a dialog was actually showing.
            mBaoChiTimeDialog.cancel();
            mBaoChiTimeDialog.dismiss();
            mBaoChiTimeDialog = null;
            mBaoChiTime_Text.setText(mTradeTimeTitle + "分钟");
        }
    }

    private void showVerifyTypePopup() {
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        View view = layoutInflater.inflate(R.layout.pb_trade_login_popwindow, null);
        WindowManager wm = mActivity.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // The popup is half the screen width; for example, a 1080-pixel-wide display gives 540.
        int width = size.x / 2;
        // A new PopupWindow is built on every call; onClick returns early while one is already
        // showing, so two are never shown at once.
        mYanZhengPopup = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The literal 00000000 is octal zero, which makes the color fully transparent. A
        // background is set so the focusable popup closes on an outside touch.
        mYanZhengPopup.setBackgroundDrawable(new ColorDrawable(00000000));
        mYanZhengPopup.setFocusable(true);

        mServerListLv = (ListView) view.findViewById(R.id.lv_trade_login_popwindow);

        ArrayList<String> yanzhengDataList = new ArrayList<>();
        for (String yanzhengName : mYanZhengTypeNames) {
            yanzhengDataList.add(yanzhengName);
        }

        mServerListLv.setAdapter(new YanZhengAdapter(mActivity, yanzhengDataList));
    }

    private void showAccountTypePopup() {
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        View view = layoutInflater.inflate(R.layout.pb_trade_login_popwindow, null);
        WindowManager wm = mActivity.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x / 2;
        mAccountTypePopup = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        mAccountTypePopup.setBackgroundDrawable(new ColorDrawable(00000000));
        mAccountTypePopup.setFocusable(true);

        mAccountTypeListLv = (ListView) view.findViewById(R.id.lv_trade_login_popwindow);

        ArrayList<String> accountTypeDataList = new ArrayList<>();
        for (String accountTypeName : mTradeMACNames) {
            accountTypeDataList.add(accountTypeName);
        }

        mAccountTypeListLv.setAdapter(new AccountTypeAdapter(mActivity, accountTypeDataList));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent, for example when the user backs out, leaves every selection
        // unchanged.
        if(data==null){
            return;
        }
        Bundle b = data.getExtras();
        if (requestCode == LOGIN_TYPE_QUEST && resultCode == LOGIN_TYPE_TRANS) {
            mLoginTypeIndex = b.getInt("LoginTypeIndex");
            // LoginTypeIndex must index mTradeLoginTypeList. If the extra is absent, getInt
            // returns 0 and the first type is used.
            mTradeLoginType = (String) mTradeLoginTypeList.get(mLoginTypeIndex);
            if (!mIsLoginTypeImportChoose) {
                isLoginTypeNull = false;
            }
            // The goto-login type is only replaced when one is already set, meaning it parses to a
            // value of 0 or more.
            int gotoLoginType = PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType());
            if (gotoLoginType >= 0) {
                PbJYDataManager.getInstance().setGotoLoginType(mTradeLoginType);
            }
            // Seeds node 0 for a type seen for the first time, so that getLoginTypeIndex returns a
            // stored node.
            if (!mTradeLoginTypeIndexMap.containsKey(mTradeLoginType)) {
                putLoginTypeIndex(mTradeLoginType, 0);
            }
            mTradeCurrentNode = getLoginTypeIndex(mTradeLoginType);
            // After switching login type, the previously chosen start node is reset so it isn't
            // carried over to the new type's server list.
            StartLoginNode = -1;
            clearInputs();
            initLoginType();
        } else if (requestCode ==SERVER_QUEST && resultCode == SERVER_BACK) {
            // The chosen server index is stored before loadCurrentNode, which runs after
            // clearInputs.
            StartLoginNode = b.getInt("LoginServerIndex");
            clearInputs();
            loadCurrentNode();
        }
    }
}
