package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbCheckCode;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private EditText accountEdit;
    private EditText commPasswordEdit;
    private EditText accountEdit2;
    private TextView accountTypeText;
    private CheckBox agreementCheck;
    private ImageView accountDropdownIcon;
    private ImageView clearCommPwdIcon;
    private TextView verifyTypeText;
    private TextView loginButtonText;
    private ImageView captchaImage;
    private RelativeLayout verifyTypeLayout;
    private RelativeLayout commPwdLayout;
    private CheckBox autoLoginCheckBox;
    private LinearLayout accountLayout3;
    private TextView accountHintText;
    private RelativeLayout loginTypeLayout;
    private TextView loginTypeText;
    private ImageView loginTypeArrow;
    private RelativeLayout serverLayout;
    private TextView serverText;
    private ImageView nodeArrow;
    private EditText passwordInput;
    private CheckBox showPasswordCheck;
    private String nodeId;
    private String ppfType;
    private String account;
    private String password;
    private String accountCategory;
    private JSONObject loginResultJson;
    private JSONObject accountInfoJson;
    private JSONObject currentNode;
    private JSONArray loginTypeList;
    private JSONArray accountTypeCodes;
    private JSONArray accountTypeNames;
    private JSONArray verifyTypes;
    private JSONArray verifyTypeNamesJson;
    private Dialog loadingDialog;
    private PbAlertDialog alertDialog;
    private boolean fromHistory;
    private boolean fromHome;
    private boolean isLoginTypeSelected;
    private boolean accountResponded;
    private boolean isAutoLogin;
    private boolean holdStockReady;
    private boolean fxtzReady;
    private String loginType;
    private String loginTypeName;
    private String nodeName;
    private boolean isDynamicPasswordRequired;
    private List<PbUser> alreadyLoginUsers;
    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;
    private Timer loginTimer;
    private PbUser selectedUser;
    private View rootView;
    private PbModuleObject tradeModule;
    private ImageView logoImage;
    private LinearLayout contentLayout2;
    private LinearLayout bottomLayout;
    public PbDigitKeyboard mPbDigitKeyboardTxmm;
    public PbDigitKeyboard mPbDigitKeyboardYzm;
    private boolean isInputEnabled = true;
    private boolean mIsKeyboardShown = false;
    private int loginTypeIndex = 0;
    private int currentNodeIndex = 0;
    private int pendingNodeIndex = -1;
    private int accountTypeIndex = 0;
    private int verifyTypeIndex = 0;
    private boolean saveAccount = false;
    private ArrayList<String> accountTypeNames2 = new ArrayList<>();
    private ArrayList<String> verifyTypeNames = new ArrayList<>();
    private ArrayList<PbUser> historyAccounts = new ArrayList<>();
    private ArrayList<PbUser> filteredAccounts = new ArrayList<>();
    private int lastSelectedIndex = -1;

    private void setupNodeSelector() {
        accountInfoJson = (JSONObject) loginResultJson.get("LoginType_" + loginType);
        int nodeCount = ((Integer) accountInfoJson.getAsNumber("NodeCount")).intValue();
        // 只有一个节点时不用选择营业部
        if (nodeCount == 1) {
            nodeArrow.setVisibility(View.INVISIBLE);
            serverLayout.setClickable(false);
        } else {
            serverLayout.setOnClickListener(this);
            nodeArrow.setVisibility(View.VISIBLE);
        }
        loadCurrentNode();
    }

    private void loadCurrentNode() {
        if (accountInfoJson == null) {
            return;
        }
        if (selectedUser != null) {
            // findNodeIndex returns a 1-based node number (1 when nothing matches), so subtracting
            // one gives the 0-based index used for the "Node" + (index + 1) key lookup below.
            currentNodeIndex = findNodeIndex(selectedUser) - 1;
        }
        // A pending node choice (index 0 or above) overrides the node derived from the selected
        // user, and the override is stored for this login type so the choice persists.
        if (pendingNodeIndex >= 0) {
            if (currentNodeIndex != pendingNodeIndex) {
                currentNodeIndex = pendingNodeIndex;
                putLoginTypeIndex(loginType, currentNodeIndex);
            }
        }
        // Node keys are 1-based, so index 0 reads "Node1". If the key is absent, the node name, id
        // and type lists are left as they were.
        currentNode = (JSONObject) accountInfoJson.get("Node" + (currentNodeIndex + 1));
        if (currentNode != null) {
            nodeName = currentNode.getAsString("NodeName");
            serverText.setText(nodeName);
            nodeId = currentNode.getAsString("NodeId");
            ppfType = currentNode.getAsString("PPFType");
            // An absent PPFType becomes an empty string, so later string comparisons on it never
            // meet null.
            if (ppfType == null) {
                ppfType = "";
            }
            setupAccountTypes();
            setupVerifyTypes();
        }
    }

    /**
     * Scans every node of the current login type and returns the 1-based position of the last node
     * whose NodeId and login type both match the user, ignoring case. It returns 1 when there is
     * no account info, when there are fewer than two nodes, or when nothing matches. As a side
     * effect it overwrites currentNode and nodeId with the last node scanned, so callers must
     * reload the node afterwards, as loadCurrentNode does.
     */
    private int findNodeIndex(PbUser user) {
        int result = 1;
        if (accountInfoJson == null) {
            return result;
        }
        int nodeCount = accountInfoJson.getAsNumber("NodeCount").intValue();
        if (nodeCount >= 2) {
            for (int i = 0; i < nodeCount; ++i) {
                currentNode = (JSONObject) accountInfoJson.get("Node" + (i + 1));
                if (currentNode != null) {
                    nodeId = currentNode.getAsString("NodeId");
                    // 判断用户登录类型是否一致
                    if (nodeId.equalsIgnoreCase(user.getNodeId()) && user.getLoginType().equalsIgnoreCase(loginType)) {
                        result = i + 1;
                    }
                }
            }

        }
        return result;
    }

    private void setupAccountTypes() {
        // The count comes from the node's AccTypeCount string, not from the array sizes. The loop
        // below reads that many names, so it relies on the server sending at least AccTypeCount
        // entries.
        int accountCount = PbSTD.StringToInt(currentNode.getAsString("AccTypeCount"));
        if (accountCount <= 0) {
            return;
        }
        accountCategory = currentNode.getAsString("XWLB");
        accountTypeNames = (JSONArray) currentNode.get("AccTypeName");
        accountTypeCodes = (JSONArray) currentNode.get("AccType");
        if (accountTypeCodes == null) {
            return;
        }
        if (accountTypeNames == null) {
            return;
        }
        // The index is reset before the saved user's account type is looked up. An unknown type
        // falls back to the first entry.
        accountTypeIndex = 0;
        if (selectedUser != null) {
            accountTypeIndex = findAccountTypeIndex(accountTypeCodes, selectedUser);
        }
        if (accountTypeNames != null && accountTypeNames.size() > 0) {
            accountTypeText.setText((String) accountTypeNames.get(accountTypeIndex));
        }
        Drawable imgArrow = getResources().getDrawable(R.drawable.pb_trade_login_more);
        imgArrow.setBounds(0, 0, imgArrow.getMinimumWidth(), imgArrow.getMinimumHeight());
        // The dropdown arrow and the click handler are only set when there is more than one
        // account type to choose from.
        if (accountCount > 1) {
            accountTypeText.setCompoundDrawables(null, null, imgArrow, null);
            accountTypeText.setOnClickListener(this);
        } else {
            accountTypeText.setCompoundDrawables(null, null, null, null);
            accountTypeText.setClickable(false);
        }
        accountTypeNames2.clear();
        for (int i = 0; i < accountCount; ++i) {
            accountTypeNames2.add((String) accountTypeNames.get(i));
        }
    }

    /**
     * Returns the position of the user's account type code, ignoring case, or 0 when the codes are
     * null or empty or there is no match, so the first type is the default.
     */
    private int findAccountTypeIndex(JSONArray codes, PbUser user) {
        if (codes != null) {
            int count = codes.size();
            if (count > 0) {
                for (int i = 0; i < count; ++i) {
                    String strCode = (String) codes.get(i);
                    if (strCode.equalsIgnoreCase(user.getAccountType())) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    private void setupVerifyTypes() {
        Drawable imgArrow = getResources().getDrawable(R.drawable.pb_trade_login_more);
        imgArrow.setBounds(0, 0, imgArrow.getMinimumWidth(), imgArrow.getMinimumHeight());
        // If VerifyTypeCount is zero or less, the verification row is hidden and the
        // communication-password setting below is not evaluated at all, so it keeps its previous
        // state.
        int verifyCount = (int) PbSTD.StringToValue(currentNode.getAsString("VerifyTypeCount"));
        if (verifyCount <= 0) {
            verifyTypeLayout.setVisibility(View.GONE);
            return;
        }
        verifyTypeNamesJson = (JSONArray) currentNode.get("VerifyTypeName");
        verifyTypes = (JSONArray) currentNode.get("VerifyType");
        // If either array is missing, the method returns before the verify text, input type or
        // communication-password row is updated.
        if (verifyTypeNamesJson == null) {
            return;
        }
        if (verifyTypes == null) {
            return;
        }
        if (verifyCount > 1) {
            verifyTypeText.setCompoundDrawables(null, null, imgArrow, null);
            verifyTypeText.setOnClickListener(this);
        } else {
            verifyTypeText.setCompoundDrawables(null, null, null, null);
            verifyTypeText.setClickable(false);
        }
        verifyTypeNames.clear();
        // The verification type always restarts at the first entry whenever a node is loaded.
        verifyTypeIndex = 0;
        for (int i = 0; i < verifyCount; ++i) {
            String strName = (String) verifyTypeNamesJson.get(i);
            verifyTypeNames.add(strName);
        }

        verifyTypeText.setText(verifyTypeNames.get(verifyTypeIndex));
        accountEdit.setVisibility(View.VISIBLE);
        // The verification type code arrives as a numeric string. Code 1 shows a locally generated
        // image code with a numeric keyboard, code 2 is a masked dynamic passcode, and any other
        // code hides the image.
        int type = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
        switch (type) {
            case 1:// 图形验证码
                captchaImage.setVisibility(View.VISIBLE);
                captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                accountEdit.setHint("");
                accountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:// 动态口令
                captchaImage.setVisibility(View.GONE);
                accountEdit.setHint(mActivity
                        .getResources().getString(R.string.IDS_DongTaiKouLing_hint));
                accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            default:
                captchaImage.setVisibility(View.GONE);
                break;
        }
        // Each call adds another TextWatcher and replaces the touch listener, so reloading a node
        // stacks watchers on the same field.
        bindVerifyInput();

        // A CommunicationPassword value of 1 is the only value that shows the
        // communication-password row.
        int needCommPwd = (int) PbSTD.StringToValue(currentNode.getAsString("CommunicationPassword"));
        if (needCommPwd == 1) {
            isDynamicPasswordRequired = true;
            commPwdLayout.setVisibility(View.VISIBLE);
            bindPasswordInput();
        } else {
            isDynamicPasswordRequired = false;
            commPwdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An smsverify value of "1" or "2" means SMS verification is required. A missing node or a
     * missing value means it is not.
     */
    private boolean isSmsVerifyRequired() {
        if (currentNode != null) {
            String ReadOnly = currentNode.getAsString("smsverify");
            if (ReadOnly != null) {
                return "1".equalsIgnoreCase(ReadOnly) || "2".equalsIgnoreCase(ReadOnly);
            }
        }
        return false;
    }

    private void bindVerifyInput() {
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    accountDropdownIcon.setVisibility(View.VISIBLE);
                } else {
                    accountDropdownIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        accountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is consumed and the system IME is suppressed so that only the in-app
                // digit keyboard is shown. The keyboard is created once, then re-targeted at this
                // field on later touches.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    accountEdit.requestFocus();
                    hideSoftInputMethod(accountEdit);
                    if (mPbDigitKeyboardYzm == null) {
                        mPbDigitKeyboardYzm = new PbDigitKeyboard(mActivity, keyboardClickListener4,
                                accountEdit);
                        attachKeyboardListener(mPbDigitKeyboardYzm);
                    } else {
                        mPbDigitKeyboardYzm.ResetKeyboard(accountEdit);
                    }

                    mPbDigitKeyboardYzm.setOutsideTouchable(true);
                    // The popup is not focusable, so the EditText keeps focus and receives the
                    // typed digits.
                    mPbDigitKeyboardYzm.setFocusable(false);
                    mPbDigitKeyboardYzm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    private void bindPasswordInput() {

        commPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearCommPwdIcon.setVisibility(View.VISIBLE);
                } else {
                    clearCommPwdIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        commPasswordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    commPasswordEdit.requestFocus();
                    hideSoftInputMethod(commPasswordEdit);
                    if (mPbDigitKeyboardTxmm == null) {
                        mPbDigitKeyboardTxmm = new PbDigitKeyboard(mActivity, keyboardClickListener5,
                                commPasswordEdit);
                        attachKeyboardListener(mPbDigitKeyboardTxmm);
                    } else {
                        mPbDigitKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }
                    // The mask is set before the keyboard is shown, so digits typed on the in-app
                    // keyboard are never displayed in plain text.
                    commPasswordEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                    mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                    mPbDigitKeyboardTxmm.setFocusable(false);
                    mPbDigitKeyboardTxmm.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * Masks every character as a dot, whatever the original. Length and subSequence still pass
     * through to the real text, so the cursor and selection keep working.
     */
    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }

            @Override
            public int length() {
                return mSource.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }

            @Override
            public char charAt(int index) {
                // 每个字符都显示为圆点
                return '●';
            }
        }
    }


    private void initLoginType() {
        // When no type is set yet, or when the fragment was not opened from history or home, the
        // type is taken from loginTypeIndex. Otherwise the type passed in is kept.
        if (TextUtils.isEmpty(loginType)) {
            loginType = (String) loginTypeList.get(loginTypeIndex);
        } else {
            if (!fromHistory && !fromHome) {
                loginType = (String) loginTypeList.get(loginTypeIndex);
            }
        }

        // The index is re-synced to the chosen type. If the type is not in the list, the index
        // keeps its old value.
        int loginCount = loginTypeList.size();
        for (int i = 0; i < loginCount; ++i) {
            if (((String) loginTypeList.get(i)).equalsIgnoreCase(loginType)) {
                loginTypeIndex = i;
                break;
            }
        }

        // A request for type "0" falls back to "5" when the list does not offer "0". If the list
        // offers neither, the type stays "0" and the check below ends setup.
        if (loginType.equalsIgnoreCase("0")) {
            if (loginTypeList != null && !loginTypeList.isEmpty()) {
                if (loginTypeList.contains("0")) {
                    loginType = "0";
                } else if (loginTypeList.contains("5")) {
                    loginType = "5";
                }
            }
        }
        showLoginTypeName(loginType);
        hideNotice(loginType);
        // If the type is not offered, node and account setup is skipped. When a type was
        // preselected, the selectors are locked; otherwise the user can pick another type.
        if (!loginTypeList.contains(loginType)) {
            if (isLoginTypeSelected) {
                loginTypeLayout.setClickable(false);
                loginTypeArrow.setVisibility(View.INVISIBLE);
                nodeArrow.setVisibility(View.INVISIBLE);
            } else {
                loginTypeLayout.setClickable(true);
                loginTypeArrow.setVisibility(View.VISIBLE);
            }
            return;
        }
        getHistoryAccListByLoginType();
        if (historyAccounts != null && !historyAccounts.isEmpty()) {
            // An already selected user is kept. Otherwise the first history account for this type
            // is used. With no history, the selection is cleared so node lookup falls back to the
            // first node.
            if (selectedUser == null) {
                selectedUser = historyAccounts.get(0);
            }
            if (filteredAccounts != null) {
                filteredAccounts.clear();
                filteredAccounts.addAll(historyAccounts);
            }
        } else {
            selectedUser = null;
        }
        setupNodeSelector();
    }

    private void showLoginTypeName(String type){
        // Types outside the list, or without a known name, show an empty label.
        loginTypeName = "";
        if (loginTypeList.contains(type)) {
            if (type.equals("8")) {
                loginTypeName = "期货交易";
            } else if (type.equals("6")) {
                loginTypeName = "股票期权交易";
            } else {
                if (type.equalsIgnoreCase("0")) {
                    loginTypeName = "普通沪深交易";
                } else if (type.equalsIgnoreCase("5")) {
                    loginTypeName = "融资融券交易(信用交易)";
                } else if (type.equalsIgnoreCase("7")) {
                    loginTypeName = "黄金交易";
                } else if (type.equalsIgnoreCase("10")) {
                    loginTypeName = "现货交易";
                }
            }
        }
        loginTypeText.setText(loginTypeName);
    }

    private void hideNotice(String loginType) {
        loginButtonText.setClickable(false);
        loginButtonText.setVisibility(View.GONE);
    }

    private void clearInputs() {
        accountTypeIndex = 0;
        accountEdit2.setText("");
        passwordInput.setText("");
        password = "";
        accountEdit.setText("");
        if (captchaImage != null) {
            captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        commPasswordEdit.setText("");
    }

    private void resetLoginForm() {
        resetFlags();
        if (alreadyLoginAdapter != null) {
            loadAlreadyLoginUsers();
            alreadyLoginAdapter.notifyDataSetChanged();
        }
        if (TextUtils.isEmpty(accountEdit2.getText().toString())) {
            loadAccountList(loginType);
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordInput.setText("");
            password = "";
        }
        accountEdit.setText("");
        if (captchaImage != null) {
            captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        commPasswordEdit.setText("");
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // When the password is shown, the real text is written into the field. When it is hidden,
        // the field gets one dot per character. Both are skipped while the digit keyboard is up.
        int i = 0;
        if (buttonView.getId() == showPasswordCheck.getId()) {
            if (password != null) {
                if(mIsKeyboardShown){
                    return;
                }
                StringBuilder pwdBuilder = new StringBuilder();
                if (isChecked) {
                    pwdBuilder.append(password);
                } else {
                    while (i < password.length()) {
                        pwdBuilder.append("●");
                        i++;
                    }
                }
                passwordInput.setText(pwdBuilder.toString());
                passwordInput.setSelection(passwordInput.getText().length());
            }
        } else if (buttonView.getId() == agreementCheck.getId()) {
            if (isChecked) {
                saveAccount = true;
            } else {
                saveAccount = false;
            }
        } else if(buttonView.getId() == autoLoginCheckBox.getId()){
            // The checkbox state is forced to the opposite of isInputEnabled, which re-triggers
            // this listener once. The second call flips the flag back.
            if(isInputEnabled){
                autoLoginCheckBox.setChecked(false);
                isInputEnabled = false;
            }else{
                autoLoginCheckBox.setChecked(true);
                isInputEnabled = true;
            }
        }
    }

    protected void showProgress() {
        // Any existing dialog is closed and nulled first, so a new dialog is always built and only
        // one is ever shown.
        closeProgress();
        if (loadingDialog == null) {
            loadingDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            TextView hintText = (TextView) loadingDialog.findViewById(R.id.loading_text);
            hintText.setText("登录中，请稍候......");
            loadingDialog.setCancelable(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // While logging in, the dialog cannot be cancelled, and pressing Back exits
                    // the whole app instead of leaving a login half finished.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        //退出整个应用
                        PbActivityStack.getInstance().AppExit(true);
                        return true;
                    }
                    return false;
                }
            });
        }
        loadingDialog.show();
    }

    protected void closeProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void dismissAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    private void onNetworkError() {
        // The flags are reset and the timer is stopped, so a late response or a timer tick does
        // not trigger a second error.
        resetViews();
        resetFlags();
        closeProgress();
        stopLoginTimer();
        showAlert("网络请求异常,请检测网络!");
    }

    private void onNetworkTimeout() {
        resetViews();
        resetFlags();
        closeProgress();
        stopLoginTimer();
        showAlert("网络请求超时!");
    }

    private void showAlert(String message) {
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }
        // If an alert is already visible, only its text is replaced, so repeated errors do not
        // stack dialogs.
        if (alertDialog.isShowing()) {
            alertDialog.setMsg(message);
        } else {
            alertDialog
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming the alert clears the credentials and the codes, and
                            // regenerates the image code for the next attempt.
                            account = "";
                            password = "";
                            passwordInput.setText("");
                            accountEdit.setText("");
                            if (captchaImage != null) {
                                captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                            }
                            commPasswordEdit.setText("");
                        }
                    }).show();
        }
    }


    public void startLoginTimer() {
        // Any earlier timer is cancelled first, so only one timer is running at a time.
        stopLoginTimer();
        loginTimer = new Timer();
        loginTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A timeout fires every 45 seconds (first after 45 s) while any of the three
                // responses is still missing. The check runs on the timer thread and the UI work
                // is posted to the handler.
                boolean isTimeout = !accountResponded || !isAutoLogin || !holdStockReady;
                if (isTimeout) {
                    loginHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onNetworkTimeout();
                        }
                    });
                }
            }
        }, 45 * 1000, 45 * 1000);
    }

    public void stopLoginTimer() {
        if (loginTimer != null) {
            loginTimer.cancel();
        }
        loginTimer = null;
    }

    protected void logoutAccount(int position) {
        // An out-of-range position is ignored. A negative position is not checked.
        if (alreadyLoginUsers != null && position < alreadyLoginUsers.size()) {
            PbUser user = alreadyLoginUsers.get(position);
            Integer localCid = user.getCid();
            PbJYDataManager.getInstance().logoutAccount(localCid);
            refreshAccountsAfterLogout();
        }
    }

    private void refreshAccountsAfterLogout() {
        loadAlreadyLoginUsers();
        alreadyLoginAdapter.notifyDataSetChanged();
        // When the last logged-in account is gone, the flow falls through to the save-account
        // handler.
        if (alreadyLoginUsers.isEmpty()) {
            onSaveAccountClicked();
        }
    }

    public void getHistoryAccListByLoginType() {
        // A null login type leaves the previous history list in place.
        if (loginType != null) {
            historyAccounts = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        }
    }

    public void resetFlags() {
        lastSelectedIndex = -1;
        accountResponded = false;
        isAutoLogin = false;
        holdStockReady = false;
        fxtzReady = false;
    }

    private boolean hasSavedPhoneNumber() {
        return !TextUtils.isEmpty(PbPreferenceEngine.getInstance().getString("tradeLoginConfig",
                "SmsVerifyPhoneNum", ""));
    }
}
