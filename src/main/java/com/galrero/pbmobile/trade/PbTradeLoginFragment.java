package com.galrero.pbmobile.trade;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.keyboard.PbABCKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbDigitKeyboard;
import com.galrero.pbmobile.customui.keyboard.PbPasswordDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbSymbolKeyboard;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener
{
    /**
     * This adapter lists history accounts by account string. The list is held by reference, so
     * changes to it appear once the adapter is notified.
     */
    class PbHistoryAccountPopWindowAdapter extends BaseAdapter
    {
        private Context context;
        private ArrayList<PbUser> accounts;

        public PbHistoryAccountPopWindowAdapter(Context context, ArrayList<PbUser> list)
        {
            this.context = context;
            accounts = list;
        }

        public int getCount()
        {
            return accounts.size();
        }

        public Object getItem(int i)
        {
            return accounts.get(i);
        }

        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The adapter inflates a fresh row on every call and never reuses the recycled view.
            // Row content comes only from the account text.
            view = inflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
            TextView textView = view.findViewById(R.id.tv_history_account_item);
            textView.setText(accounts.get(i).getAccount());
            return view;
        }
    }

    public static final int LOCAL_TIMEOUT_TIME = 45;
    public static final int LOGIN_DATA_OK = 6666;
    public static final String TRADE_LOGIN_CID = "com.boyitest.pbmobile.TRADE_LOGIN_CID";
    /**
     * These two arrays are parallel, and each index pairs a minute value with its label. For
     * example, index 4 is 60 and "60分钟".
     */
    public static final int[] TRADE_ONLINE_TIME_ARRAY = {5, 10, 15, 30, 60, 120};
    public static final String[] TRADE_ONLINE_TIME_STRING_ARRAY =
        {"5分钟", "10分钟", "15分钟", "30分钟", "60分钟", "120分钟"};

    private EditText verifyCodeEdit;
    private EditText commPasswordEdit;
    private EditText accountEdit2;
    private TextView accountTypeText;
    private TextView commPwdText;
    private TextView verifyTypeText;
    private RelativeLayout verifyTypeLayout;
    private CheckBox showPasswordCheck;
    private ImageView clearAccountIcon;
    private ImageView clearPasswordIcon;
    private ImageView clearCommPwdIcon;
    private ImageView captchaImage;
    private TextView accountHintText;
    private TextView accountTitleText;
    private TextView downloadLinkText;
    private PopupWindow accountTypePopup;
    private PopupWindow verifyTypePopup;
    private Dialog baoChiTimeDialog;
    private ImageView accountDropdownIcon;
    private RelativeLayout accountLayout;
    private RelativeLayout commPwdLayout;
    private RelativeLayout loginTypeLayout;
    private ListView alreadyLoginListView;
    private ListView serverListView;
    private ListView accountTypeListView;
    private CheckBox autoLoginCheckBox;
    private LinearLayout itemsLayout;
    private TextView loginTypeText;
    private RelativeLayout serverLayout;
    private TextView serverText;
    private ImageView loginTypeArrow;
    private RelativeLayout nodeLayout;
    private TextView nodeText;
    private ImageView nodeArrow;
    private Button loginButton;
    private EditText passwordInput;
    private CheckBox agreementCheck;
    private String account;
    private String commPassword;
    private String verifyCode;
    private String accountType;
    private String accountCategory;
    private String password;
    private String loginTypeName;
    private int linkAccountType;
    private String nodeId;
    private int loginTimeoutSeconds;
    private JSONObject currentNode;
    private JSONObject accountInfoJson;
    private JSONObject loginConfigJson;
    private JSONArray tradeListJson;
    private JSONArray loginTypeList;
    private JSONArray accountTypeCodes;
    private JSONArray accountTypeNames;
    private JSONArray verifyTypes;
    private TextView baoChiTimeText;
    private TextView baoChiTimeDialogText;
    private PbPasswordDigitKeyBoard digitPasswordKeyboard;
    private PbPasswordDigitKeyBoard commPwdDigitKeyBoard;
    private PbPasswordDigitKeyBoard accountDigitKeyBoard;
    private PbStockZMKeyBoard zmKeyboard;
    private PbStockZMKeyBoard commPwdZMKeyBoard;
    private PbStockZMKeyBoard accountZMKeyBoard;
    private Dialog loadingDialog;
    private PbAlertDialog alertDialog;
    private String savedAccount;
    private boolean fromHistory;
    private boolean fromHome;
    private boolean isLoggingIn;
    private boolean isDynamicPasswordRequired;
    private boolean holdStockReady;
    private boolean fxtzReady;
    private boolean accountResponded;
    private boolean isLoginTypeSelected;
    private boolean isAutoLogin;
    private String configText;
    private String loginType;
    private String ppfType;
    private PbOnTradeFragmentListener tradeFragmentListener;
    private Map<String, Integer> loginTypeIndexMap;
    private boolean isLoginPending;
    private List<PbUser> alreadyLoginUsers;
    private PbAlreadyLoginAccountAdapter alreadyLoginAdapter;
    private Timer loginTimer;
    private PbHistoryAccountPopWindow historyAccountPopWindow;
    private PbHistoryAccountPopWindowAdapter historyAccountAdapter;
    private PbUser selectedUser;
    private PbUser currentUser;
    private boolean accountChanged;
    private int keyboardScrollY;
    private int loginTimeoutCount;
    private EditText focusedEdit;
    private View rootView;
    private PbModuleObject tradeModule;
    private PbModuleObject tradeSpeedModule;
    private RelativeLayout contentLayout;
    private ImageView logoImage;
    private LinearLayout loginFormLayout;
    private LinearLayout alreadyLoginLayout;
    private Button dlzhButton;
    private LinearLayout bottomLayout;
    private Button addAccountButton;
    public PbABCKeyboard mPbABCKeyboard;
    public PbABCKeyboard mPbABCKeyboardTxmm;
    public PbABCKeyboard mPbABCKeyboardYzm;
    public PbABCKeyboard mPbABCKeyboardZh;
    public PbDigitKeyboard mPbDigitKeyboard;
    public PbDigitKeyboard mPbDigitKeyboardTxmm;
    public PbDigitKeyboard mPbDigitKeyboardYzm;
    public PbDigitKeyboard mPbDigitKeyboardZh;
    public PbSymbolKeyboard mPbSymbolKeyboard;
    public PbSymbolKeyboard mPbSymbolKeyboardTxmm;
    public PbSymbolKeyboard mPbSymbolKeyboardYzm;
    public PbSymbolKeyboard mPbSymbolKeyboardZh;
    private boolean isInputEnabled = true;
    private boolean isKeyboardShown = false;
    private boolean isPopupShown = false;
    private int mLoginCodeIndex = 0;
    private int loginTypeIndex = 0;
    /**
     * A value of -1 means no login type is pending. It is reset to -1 whenever a history account
     * is picked.
     */
    private int pendingLoginType = -1;
    private int currentNodeIndex = 0;
    private int accountTypeIndex = 0;
    private boolean saveAccount = false;
    private boolean isPasswordHidden = false;
    /**
     * The default index 4 selects the 60-minute entry of TRADE_ONLINE_TIME_ARRAY.
     */
    private int baoChiTimeIndex = 4;
    private ArrayList<String> accountTypeNameList = new ArrayList<>();
    private ArrayList<String> verifyTypeNameList = new ArrayList<>();
    private ArrayList<PbUser> historyAccounts = new ArrayList<>();
    private ArrayList<PbUser> filteredAccounts = new ArrayList<>();
    private int lastSelectedIndex = -1;

    PbHandler loginHandler = new PbHandler()
    {
        @Override
        public void handleMessage(Message message)
        {
            Bundle data = message.getData();
            // Messages rejected by preHandleMessage are dropped before any field of the bundle is
            // used.
            if (!preHandleMessage(message))
            {
                return;
            }

            // jData may be null. Each branch that reads it checks for null first, except those
            // that only use reserveId.
            JSONObject jData = (JSONObject) data.get("jData");
            int moduleId = data.getInt("moduleId");
            int functionNo = data.getInt("functionNO");
            int reserveId = data.getInt("reservId");
            int status = data.getInt("status");
            // Function 6071 is ignored for every message type, before the switch runs.
            if (functionNo == 6071)
            {
                return;
            }

            switch (message.what)
            {
                case 1000:
                    if (jData == null)
                    {
                        return;
                    }
                    // Field "1" carries the result code. A negative value ends the login attempt:
                    // the progress dialog closes, the timer stops, and views and flags reset
                    // before the alert shows. A missing code is passed to PbSTD.StringToInt as it
                    // stands.
                    int serviceError = PbSTD.StringToInt(jData.getAsString("1"));
                    if (serviceError < 0)
                    {
                        closeProgress();
                        stopLoginTimer();
                        resetViews();
                        resetFlags();
                        // When field "2" is null or empty, a generic server-error text is shown
                        // instead, so the alert never appears blank.
                        String errorMsg = (String) jData.get("2");
                        if (errorMsg == null || errorMsg.isEmpty())
                            errorMsg = "服务器异常";
                        showAlert(errorMsg);
                        return;
                    }

                    if (functionNo == 6011)
                    {
                        handleLoginResponse(jData, reserveId);
                    } else if (functionNo == 6018)
                    {
                        onTradeLoginReady(reserveId);
                    } else if (functionNo == 6014)
                    {
                        onHoldStockReady(reserveId);
                    } else if (functionNo == 6040)
                    {
                        onFxtzReady(reserveId);
                    }
                    break;

                case 1002:
                    // Only module 90002 is handled for this message type. Other modules fall
                    // through to break without any effect.
                    if (moduleId == 90002)
                    {
                        if (jData == null)
                        {
                            return;
                        }
                        int error = PbSTD.StringToInt(jData.getAsString("1"));
                        if (error < 0)
                        {
                            closeProgress();
                            stopLoginTimer();
                            resetViews();
                            resetFlags();
                            String errorMsg = (String) jData.get("2");
                            if (errorMsg == null || errorMsg.isEmpty())
                                errorMsg = "服务器异常";
                            showAlert(errorMsg);
                            return;
                        }

                        if (functionNo == 56004)
                        {
                            handleLoginStatus(jData, reserveId);
                        } else if (functionNo == 6018)
                        {
                            onTradeLoginReady(reserveId);
                        } else if (functionNo == 6040)
                        {
                            onFxtzReady(reserveId);
                        } else if (functionNo == 56005)
                        {
                            ((PbBaseActivity) mActivity).processPopWindow(jData, reserveId);
                        } else if (functionNo == 56003 || functionNo == 6091)
                        {
                            ((PbBaseActivity) mActivity).processPushNoticeDialog(jData);
                        }
                    }
                    break;
                case 1003:
                    if (moduleId == 90002 || moduleId == 90003)
                    {
                        onNetworkTimeout();
                    }
                    break;
                case 1004:
                    // A failure with a positive reserveId on module 90002 is reported only if that
                    // account had actually reached the logged-in state. Failures for unknown or
                    // not-yet-logged-in accounts are ignored. Module 90003 failures are always
                    // reported.
                    if (status < 0 && reserveId > 0 && moduleId == 90002)
                    {
                        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(reserveId);
                        if (tradeData == null || !tradeData.mTradeLoginFlag)
                        {
                            return;
                        }
                        onNetworkError();
                    } else if (moduleId == 90003)
                    {
                        onNetworkError();
                    }
                    break;
                case LOGIN_DATA_OK:
                    openAccountActivity();
                    break;
                case 100030:
                    // The position of the account to log out travels in arg1. It is captured as
                    // final so the confirm button's callback can use it after this handler has
                    // returned.
                    final int deletePosition = (int) message.arg1;
                    // Nothing is logged out until the user confirms. Both touching outside and the
                    // back key are disabled, so the dialog closes only through its two buttons.
                    new PbAlertDialog(mActivity).builder()
                        .setTitle("提示")
                        .setMsg("确认退出该账号吗？").setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                logoutAccount(deletePosition);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                            }
                        }).show();
                    break;
            }
        }
    };

    PbMoreKLinePopWindow.PopWindowCallBack popWindowCallBack = new PbMoreKLinePopWindow.PopWindowCallBack()
    {
        @Override
        public void popwindowdo(int position)
        {
            // A callback that arrives while the filtered list is empty is ignored rather than
            // indexing into it. The position itself is not range-checked.
            if (filteredAccounts == null || filteredAccounts.isEmpty())
                return;

            selectedUser = filteredAccounts.get(position);
            // Choosing a history account clears any pending login type, so loadCurrentNode works
            // from the selected user's own settings.
            pendingLoginType = -1;
            loadCurrentNode();
            String selectedAccount = selectedUser.getAccount();
            accountEdit2.setText(selectedAccount);
            // This places the cursor after the filled-in account so further typing appends to it.
            accountEdit2.setSelection(selectedAccount.length());
        }
    };

    // Custom keyboard input for the password field; the typed text is kept in password,
    // the field shows "●" for each key unless isPasswordHidden is set.
    private View.OnClickListener keyboardClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String keyText = ((Button) v).getText().toString();
            int id = v.getId();
            if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2
                || id == R.id.btn_digit_3 || id == R.id.btn_digit_4 || id == R.id.btn_digit_5
                || id == R.id.btn_digit_6 || id == R.id.btn_digit_7 || id == R.id.btn_digit_8
                || id == R.id.btn_digit_9)
            {
                // The first key replaces password outright instead of appending to it, so whatever
                // password held before the field was emptied is dropped and the stored text and
                // the shown text start again in step.
                if (passwordInput.getText().length() == 0)
                {
                    password = keyText;
                    String showText = isPasswordHidden ? keyText : "●";
                    passwordInput.setText(showText);
                }
                else
                {
                    // An empty field is handled above, so this null check only guards the append
                    // path. A null key here returns without touching password or the field.
                    if (keyText == null)
                    {
                        return;
                    }
                    String currentText = passwordInput.getText().toString();
                    // When isPasswordHidden is set, the real key is appended to the shown text;
                    // otherwise one "●" is added per key. Either way, password always receives the
                    // real key.
                    String newText = isPasswordHidden ? currentText + keyText : currentText + "●";
                    password = password + keyText;
                    passwordInput.setText(newText);
                }
                // This moves the cursor to the end because setText resets the selection, and the
                // next key must be seen as appended after the last character.
                passwordInput.setSelection(passwordInput.getText().length());
            }
            else if (id == R.id.btn_digit_del)
            {
                // With an empty field there is nothing to remove, and substring(0, -1) below would
                // throw.
                if (passwordInput.getText().length() <= 0)
                {
                    return;
                }
                String currentText = passwordInput.getText().toString();
                String deletedText = currentText.substring(0, currentText.length() - 1);
                // The last character is cut from password and from the shown text together, so
                // both stay the same length after each delete. This relies on password having
                // exactly as many characters as the field. For example, "●●●" with password "a1b"
                // becomes "●●" with "a1".
                password = password.substring(0, password.length() - 1);
                passwordInput.setText(deletedText);
                passwordInput.setSelection(passwordInput.getText().length());
            }
            else if (id == R.id.btn_digit_ABC)
            {
                // The digit and letter keyboards are switched rather than stacked: the open one is
                // dismissed before the other is shown, so only one covers the login layout at a
                // time.
                if (digitPasswordKeyboard != null)
                {
                    digitPasswordKeyboard.dismiss();
                }
                if (zmKeyboard == null)
                {
                    // The letter keyboard is created once and reused afterwards. ResetKeyboard
                    // rebinds the existing instance to passwordInput instead of building a new
                    // one.
                    zmKeyboard = new PbStockZMKeyBoard(mActivity, keyboardClickListener, passwordInput, true);
                }
                else
                {
                    zmKeyboard.ResetKeyboard(passwordInput);
                }
                zmKeyboard.setOutsideTouchable(true);
                // The keyboard is not focusable, so passwordInput keeps the focus while it is
                // shown. It is outside-touchable, so touching elsewhere does not block the screen.
                zmKeyboard.setFocusable(false);
                zmKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c
                || id == R.id.btn_zm_d || id == R.id.btn_zm_e || id == R.id.btn_zm_f
                || id == R.id.btn_zm_g || id == R.id.btn_zm_h || id == R.id.btn_zm_i
                || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l
                || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o
                || id == R.id.btn_zm_p || id == R.id.btn_zm_q || id == R.id.btn_zm_r
                || id == R.id.btn_zm_s || id == R.id.btn_zm_t || id == R.id.btn_zm_u
                || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x
                || id == R.id.btn_zm_y || id == R.id.btn_zm_z || id == R.id.btn_zm_space)
            {
                if (passwordInput.getText().length() == 0)
                {
                    password = keyText;
                    String showText = isPasswordHidden ? keyText : "●";
                    passwordInput.setText(showText);
                }
                else
                {
                    if (keyText == null)
                    {
                        return;
                    }
                    String currentText1 = passwordInput.getText().toString();
                    String newText = isPasswordHidden ? currentText1 + keyText : currentText1 + "●";
                    password = password + keyText;
                    passwordInput.setText(newText);
                }
                passwordInput.setSelection(passwordInput.getText().length());
            }
            else if (id == R.id.btn_zm_123)
            {
                if (zmKeyboard != null)
                {
                    zmKeyboard.dismiss();
                }
                if (digitPasswordKeyboard == null)
                {
                    digitPasswordKeyboard = new PbPasswordDigitKeyBoard(mActivity, keyboardClickListener, passwordInput);
                }
                else
                {
                    digitPasswordKeyboard.ResetKeyboard(passwordInput);
                }
                digitPasswordKeyboard.setOutsideTouchable(true);
                digitPasswordKeyboard.setFocusable(false);
                digitPasswordKeyboard.showAtLocation(rootView.findViewById(R.id.llayout_trade_login),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            else if (id == R.id.btn_zm_confirm)
            {
                // This handler is reached only from a key on the letter keyboard, so zmKeyboard
                // has already been created when confirm is pressed.
                zmKeyboard.dismiss();
            }
        }
    };
}
