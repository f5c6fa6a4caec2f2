/*
 * Runs the trade login screen. It reads the trade-speed server configuration as JSON and keeps
 * only the login types the app supports, then lets the user pick a login type, server node,
 * account type and verification method; account, password and codes are typed on in-app popup
 * keyboards rather than the system keyboard. attemptLogin checks the input and calls WTLogin on a
 * worker thread, and the replies arrive at loginHandler, which routes them by message what, module
 * id and function number to handleLoginResponse and the ready callbacks. Each of these drops
 * replies whose cid differs from lastSelectedIndex and then calls refreshMonitorPage, which posts
 * LOGIN_DATA_OK once the needed flags are set; openAccountActivity then saves or removes the
 * history account, marks the trade data logged in and moves on. A repeating timer and the network
 * error messages reset the flags and show an alert, and a second panel lists accounts already
 * logged in so the user can open one or log one out.
 */
package com.galrero.pbmobile.trade;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import android.widget.Toast;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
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
import com.galrero.pbmobile.customui.pbytzui.PbLinkAccountsDialogs;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener
{
    /**
     * Adapter for the history-account dropdown; each row shows only the user's account string. It
     * keeps the list reference it was given rather than a copy, which is why showAccountPop
     * refills filteredAccounts in place and calls notifyDataSetChanged instead of building a new
     * adapter each time.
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
            // Each call inflates a new row and ignores the recycled view passed in, so no row is
            // reused; the text is set from the account at position i of the shared list.
            LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
            TextView textView = view.findViewById(R.id.tv_history_account_item);
            textView.setText(accounts.get(i).getAccount());
            return view;
        }
    }

    /**
     * Masks a field's display by wrapping its text in a CharSequence whose every character reads
     * as a dot, while length and subSequence come from the real text. The EditText's stored
     * content is left as typed; only what is drawn changes. The verify-code input uses it for type
     * 2 and the comm password field on every tap.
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
                // subSequence passes the real characters through; charAt is the only accessor that
                // returns the dot, so the length seen by layout matches the typed text.
                return mSource.subSequence(start, end);
            }

            @Override
            public char charAt(int index) {
                // 每个字符都显示为圆点
                return '●';
            }
        }
    }

    /**
     * Rows of the verification-type popup. The highlighted row follows the fragment's
     * verifyTypeIndex field, not adapter state, and a row tap writes that field, reconfigures
     * verifyCodeInput for the chosen type, updates the label and closes mYanZhengPopup. The items
     * come from verifyTypeNames, so the positions line up with verifyTypes and
     * verifyTypeNamesJson.
     */
    class YanZhengAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> items;
        /**
         * These two fields are overwritten for every row built in getView, so after a refresh they
         * point at the views of the last row inflated.
         */
        private TextView nameText;
        private ImageView checkIcon;

        public YanZhengAdapter(Context context, ArrayList<String> items){
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            } else {
                return items.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row per position; the name starts in color 18 and only the selected row gets
            // color 19 and a visible check icon, so the layout's default icon state is what all
            // other rows show.
            View view = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
            nameText = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            checkIcon = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            nameText.setText(items.get(position));
            nameText.setTextColor(getResources().getColor(R.color.pb_color18));
            // Example: with verifyTypeIndex 1 and three items, rows 0 and 2 stay in color 18
            // without the icon, row 1 gets color 19 and the icon.
            if (position == verifyTypeIndex) {
                nameText.setTextColor(getResources().getColor(R.color.pb_color19));
                checkIcon.setVisibility(View.VISIBLE);
            }
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyTypeIndex = position;

                    // verifyTypes holds the codes as strings; Integer.parseInt throws
                    // NumberFormatException if an entry is not numeric, and the cast fails if the
                    // JSON holds a number instead of a string. The row position is used as the
                    // index, so verifyTypes, verifyTypeNames and verifyTypeNamesJson must all be
                    // in the same order.
                    int verifyType = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
                    // 1: 图形验证码, 2: 密码类验证
                    if (verifyType == 1) {
                        // Type 1 shows a newly generated captcha bitmap; PbCheckCode then holds
                        // the new code, which checkLoginInput compares against, so the image the
                        // user saw before no longer counts.
                        captchaImage.setVisibility(View.VISIBLE);
                        captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                        verifyCodeInput.setHint("");
                        verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        captchaImage.setVisibility(View.GONE);
                        if (verifyType == 2) {
                            // The hint is a fixed prefix followed by the type's name from
                            // verifyTypeNamesJson at the same index.
                            String hint = "\u8bf7\u8f93\u5165" + String.valueOf(verifyTypeNamesJson.get(verifyTypeIndex));
                            verifyCodeInput.setHint(hint);
                            // Type 2 switches to masked text input; any other type only hides the
                            // captcha and keeps whatever input type and hint the previous choice
                            // left.
                            verifyCodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            verifyCodeInput.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                        }
                    }
                    // The label and the input are updated after the type-specific setup; clearing
                    // the text here means a code typed for the previous type is not kept for the
                    // new one.
                    verifyTypeText.setText(verifyTypeNames.get(verifyTypeIndex));
                    verifyCodeInput.setText("");
                    if (mYanZhengPopup != null) {
                        mYanZhengPopup.dismiss();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Rows of the account-type popup, built like YanZhengAdapter but keyed on accountTypeIndex;
     * attemptLogin later reads accountTypeCodes at that same index, so the label list and the code
     * array must be in the same order.
     */
    class AccountTypeAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> items;
        private TextView nameText;
        private ImageView checkIcon;

        public AccountTypeAdapter(Context context, ArrayList<String> items){
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            } else {
                return items.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
            nameText = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            checkIcon = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            nameText.setText(items.get(position));
            nameText.setTextColor(getResources().getColor(R.color.pb_color18));
            // Example: accountTypeIndex 0 highlights the first row; after tapping row 2 the label
            // shows accountTypeLabels[2] and attemptLogin will send accountTypeCodes[2].
            if (position == accountTypeIndex) {
                nameText.setTextColor(getResources().getColor(R.color.pb_color19));
                checkIcon.setVisibility(View.VISIBLE);
            }
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountTypeIndex = position;
                    // The label comes from accountTypeLabels, so that list must line up with the
                    // adapter's items.
                    accountTypeText.setText(accountTypeLabels.get(position));

                    if (mAccountTypePopup != null) {
                        mAccountTypePopup.dismiss();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Grid adapter for the online-time dialog. selectedPosition starts at -1, so no check icon
     * shows until the caller sets it; showBaoChiTimeDialog sets it from the stored minutes and
     * again on each tap.
     */
    class BaoChiTimeAdapter extends BaseAdapter{

        private List<String> items;
        private Context context;
        private ImageView chooseIcon;
        private int selectedPosition = -1;

        public BaoChiTimeAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            this.items = items;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public List<String> getItems() {
            return items;
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Unlike the other adapters there is no null check here, so items must be set to a
            // non-null list before the grid asks for its count.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(context, R.layout.pb_trade_set_online_list_item, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_online_item);
            textView.setText(items.get(position));
            chooseIcon = (ImageView) view.findViewById(R.id.img_online_item_choose);
            // Rows are rebuilt on every call, so the icon is set explicitly in both branches
            // rather than relying on the layout default.
            if (selectedPosition == position) {

                chooseIcon.setVisibility(View.VISIBLE);
            } else {
                chooseIcon.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Extends PopupWindow but is never shown itself: the constructor builds an inner listPopup and
     * shows it at once under the anchor, and showAtAnchor re-shows that inner popup. The item
     * click calls callBack, so setCallBack (and setAdapter) must run after construction before the
     * user can tap a row; showAccountPop does both right after creating or re-showing it.
     */
    class PbHistoryAccountPopWindow extends PopupWindow {

        private PbMoreKLinePopWindow.PopWindowCallBack callBack;

        private ListView listView;
        private int itemThreshold;
        private View anchorView;
        private PopupWindow listPopup;

        public PbHistoryAccountPopWindow(View anchorView, int itemThreshold) {
            this.anchorView = anchorView;
            this.itemThreshold = itemThreshold;
            listPopup = new PopupWindow(mActivity);
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_history_acc_pop_listview, null);
            listPopup.setContentView(mView);
            listPopup.setWidth(anchorView.getWidth());
            // Height rule: more than 3 items caps the list at three 31dp rows (93dp converted to
            // pixels) and lets it scroll; 3 or fewer wrap their content. Example: 5 accounts give
            // a 93dp list, 2 accounts a list just tall enough for two rows. The width matches the
            // anchor's width at construction time.
            listPopup.setHeight(itemThreshold > 3 ? PbViewTools.dip2px(mActivity, 31 * 3) : ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not focusable, so accountEdit keeps focus while the list is open; outside touches
            // still dismiss it.
            listPopup.setFocusable(false);
            listPopup.setOutsideTouchable(true);
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            int x = location[0];
            // Placed directly below the anchor: the anchor's screen x, and its screen top plus its
            // height as y.
            int y = location[1] + anchorView.getHeight();
            listPopup.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, x, y);

            listView = (ListView) mView.findViewById(R.id.lv_pb_detail_pop_kline);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the adapter's list, which is the same filteredAccounts list
                    // that popWindowCallBack reads, so the tapped row and the chosen user agree;
                    // the list is dismissed after the callback.
                    callBack.popwindowdo(position);
                    listPopup.dismiss();
                }
            });
        }

        public void showAtAnchor(View anchorView, int itemThreshold) {
            if (listPopup == null) {
                return;
            }
            this.anchorView = anchorView;
            this.itemThreshold = itemThreshold;
            // The height is recomputed because the filtered list may have grown or shrunk since
            // the last show; the width is not updated here.
            listPopup.setHeight(itemThreshold > 3 ? PbViewTools.dip2px(mActivity, 31 * 3) : ViewGroup.LayoutParams.WRAP_CONTENT);
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1] + anchorView.getHeight();
            listPopup.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, x, y);
        }

        public void setCallBack(PbMoreKLinePopWindow.PopWindowCallBack callBack) {
            this.callBack = callBack;
        }

        public void setAdapter(PbHistoryAccountPopWindowAdapter adapter) {
            listView.setAdapter(adapter);
        }

        /**
         * Dismisses both the outer window and the inner list; the inner list is the one on screen.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            listPopup.dismiss();
        }
    }

    /**
     * 45 seconds, the same value startLoginTimer writes as a literal for its delay and period.
     */
    public static final int LOCAL_TIMEOUT_TIME = 45;
    /**
     * Message what that refreshMonitorPage posts (as the literal 6666) when the login data is
     * complete; loginHandler answers it with openAccountActivity.
     */
    public static final int LOGIN_DATA_OK = 6666;
    /**
     * Intent extra key for the cid; openPwdChangeActivity writes the same string as a literal.
     */
    public static final String TRADE_LOGIN_CID = "com.boyitest.pbmobile.TRADE_LOGIN_CID";
    /**
     * Online-keep times in minutes. Index i pairs with TRADE_ONLINE_TIME_STRING_ARRAY[i], and the
     * time dialog maps a tapped cell back through this array, so both arrays must keep the same
     * length and order.
     */
    public static final int[] TRADE_ONLINE_TIME_ARRAY = {5, 10, 15, 30, 60, 120};
    public static final String[] TRADE_ONLINE_TIME_STRING_ARRAY =
        {"5分钟", "10分钟", "15分钟", "30分钟", "60分钟", "120分钟"};
    /**
     * Request and result codes for the login-type and server chooser activities; onActivityResult
     * acts only on the matching request/result pair.
     */
    private static final int LOGIN_TYPE_QUEST=10;
    private static final int LOGIN_TYPE_TRANS=11;
    private static final int SERVER_QUEST=20;
    private static final int SERVER_BACK=21;

    private EditText verifyCodeEdit;
    private EditText commPasswordEdit;
    private EditText accountEdit;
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
    private ImageView clearVerifyCodeIcon;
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
    /**
     * The password as actually typed. The custom keyboards may show only dots in passwordInput, so
     * this string, not the EditText text, is what checkLoginInput tests and attemptLogin sends.
     */
    private String password;
    private String loginTypeName;
    /**
     * From field 86 of the login record, Integer.MAX_VALUE when the field is absent. 1 shows a
     * dialog after login in openAccountActivity; 2 stops handleLoginResponse in
     * showLinkDialogIfNeeded.
     */
    private int linkAccountType;
    private String nodeId;
    /**
     * Holds bottomLayout.getTop() as read in initViews; resetScrollRunnable scrolls back to it.
     */
    private int loginTimeoutSeconds;
    /**
     * JSON of the selected server node ("Node1", "Node2", ...). findNodeIndex overwrites it while
     * scanning, and loadCurrentNode sets it again right afterwards.
     */
    private JSONObject currentNode;
    /**
     * The "LoginType_<type>" object from the configuration, holding NodeCount and the Node<n>
     * entries; null until setupNodeSelector runs, and loadCurrentNode does nothing while it is
     * null.
     */
    private JSONObject accountInfoJson;
    private JSONObject loginConfigJson;
    private JSONArray tradeListJson;
    /**
     * Login types present both in the configuration's LoginType array and in the app's supported
     * list, in the supported list's order; null if the configuration could not be read.
     */
    private JSONArray loginTypeList;
    /**
     * Account type codes and names of the current node, filled by setupAccountTypes; a null
     * accountTypeCodes makes attemptLogin return without doing anything.
     */
    private JSONArray accountTypeCodes;
    private JSONArray accountTypeNames;
    /**
     * Verify type codes of the current node as strings; null when the node has none, which makes
     * attemptLogin and checkLoginInput skip verification entirely.
     */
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
    /**
     * Set to "ip:port" of the server the login used, taken from the login list entry whose CID
     * matches.
     */
    private String savedAccount;
    private boolean fromHistory;
    private boolean fromHome;
    /**
     * From SelectServByAcc in PbCommConfig.ini, true when the value is above 0;
     * startSmsVerification then uses the three-argument TSP_SetCurrentNode call.
     */
    private boolean isLoggingIn;
    /**
     * True when the node's CommunicationPassword is 1; the comm password row is then shown,
     * checked for emptiness and sent as keys 349 and 350.
     */
    private boolean isDynamicPasswordRequired;
    /**
     * Readiness flags set by the reply handlers; resetFlags clears all of them and
     * refreshMonitorPage and the login timer read them.
     */
    private boolean holdStockReady;
    private boolean fxtzReady;
    private boolean accountResponded;
    /**
     * Set by setQuickTrade; when true, refreshMonitorPage also waits for holdStockReady and
     * fxtzReady, and onHoldStockReady and onFxtzReady only record their replies in that case.
     */
    private boolean isLoginTypeSelected;
    /**
     * Set by the 6018 reply for the current cid, one of the conditions refreshMonitorPage needs in
     * both modes.
     */
    private boolean isAutoLogin;
    private String configText;
    private String loginType;
    private String ppfType;
    private PbOnTradeFragmentListener tradeFragmentListener;
    /**
     * Remembers the chosen node index per login type, so switching back to a type restores its
     * last server; see putLoginTypeIndex and getLoginTypeIndex.
     */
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
    /**
     * How far bottomLayout is scrolled so the focused field stays above the popup keyboard;
     * calculateScrollDis also adds it back to the field's screen y.
     */
    private int keyboardScrollY;
    private int loginTimeoutCount;
    /**
     * The field the current scroll was computed for; calculateScrollDis returns keyboardScrollY
     * unchanged while the same field stays focused.
     */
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
    /**
     * Gates the login button. initViews sets it false when the risk-notice link is configured;
     * opening the link or checking the notice box sets it true.
     */
    private boolean isInputEnabled = true;
    /**
     * While true, the show-password checkbox does not rewrite passwordInput; the password
     * TextWatcher resets it to false on every change.
     */
    private boolean isKeyboardShown = false;
    private boolean isPopupShown = false;
    private int mLoginCodeIndex = 0;
    private int loginTypeIndex = 0;
    private int pendingLoginType = -1;
    /**
     * Zero-based node index. Config keys ("Node" + index + 1) and TSP_SetCurrentNode both use it
     * plus one.
     */
    private int currentNodeIndex = 0;
    private int accountTypeIndex = 0;
    private boolean saveAccount = false;
    /**
     * Copied from showPasswordCheck; when true the password keyboards echo the real characters,
     * when false they append a dot for each key.
     */
    private boolean isPasswordHidden = false;
    private int baoChiTimeIndex = 4;
    private ArrayList<String> accountTypeNameList = new ArrayList<>();
    private ArrayList<String> verifyTypeNameList = new ArrayList<>();
    /**
     * Saved accounts of the current login type, source of the history dropdown.
     */
    private ArrayList<PbUser> historyAccounts = new ArrayList<>();
    /**
     * The list shown by the history dropdown and read by popWindowCallBack; historyAccountAdapter
     * holds this same list, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<PbUser> filteredAccounts = new ArrayList<>();
    /**
     * cid returned by the latest WTLogin, -1 when no login is pending; every reply handler drops
     * replies whose cid differs.
     */
    private int lastSelectedIndex = -1;

    /**
     * Receives the trade module's callbacks. Each message's Bundle carries jData, moduleId,
     * functionNO, reservId (the cid the reply belongs to) and status, and nothing is handled when
     * preHandleMessage returns false.
     */
    PbHandler loginHandler = new PbHandler()
    {
        @Override
        public void handleMessage(Message message)
        {
            Bundle data = message.getData();
            if (!preHandleMessage(message))
            {
                return;
            }

            JSONObject jData = (JSONObject) data.get("jData");
            int moduleId = data.getInt("moduleId");
            int functionNo = data.getInt("functionNO");
            int reserveId = data.getInt("reservId");
            int status = data.getInt("status");
            // Replies to the 6071 query that handleLoginResponse sends at its end are dropped here
            // before any dispatch.
            if (functionNo == 6071)
            {
                return;
            }

            switch (message.what)
            {
                // A reply whose field "1" parses below zero aborts the login: progress, timer and
                // flags are reset, and field "2" is shown, or a default text when it is missing or
                // empty.
                case 1000:
                    if (jData == null)
                    {
                        return;
                    }
                    int serviceError = PbSTD.StringToInt(jData.getAsString("1"));
                    if (serviceError < 0)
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

                    // Successful replies are routed by function number; numbers other than these
                    // four are ignored.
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

                // Only module 90002 is handled; the same error check as case 1000 runs first, then
                // 56004, 6018, 6040, 56005 and 56003/6091 are routed.
                case 1002:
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
                // A 1003 message from module 90002 or 90003 is treated as a request timeout and
                // ends the login attempt.
                case 1003:
                    if (moduleId == 90002 || moduleId == 90003)
                    {
                        onNetworkTimeout();
                    }
                    break;
                case 1004:
                    // A 1004 message with negative status from 90002 counts as a network error
                    // only when the cid's trade data exists and is already marked logged in;
                    // otherwise it is ignored. Any 1004 from 90003 is a network error.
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
                // Message 100030 carries a list position in arg1; confirming the dialog logs out
                // the account at that position of alreadyLoginUsers, and cancelling does nothing.
                case 100030:
                    final int deletePosition = (int) message.arg1;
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

    /**
     * Runs when a history account is tapped. The user becomes selectedUser, loadCurrentNode
     * re-derives node, account type and verify type for it, and the account is written into
     * accountEdit. Setting the text fires accountEdit's watcher, which finds the exact match and
     * closes the dropdown.
     */
    PbMoreKLinePopWindow.PopWindowCallBack popWindowCallBack = new PbMoreKLinePopWindow.PopWindowCallBack()
    {
        @Override
        public void popwindowdo(int position)
        {
            if (filteredAccounts == null || filteredAccounts.isEmpty())
                return;

            selectedUser = filteredAccounts.get(position);
            // No login-type change is pending once a history account has been picked.
            pendingLoginType = -1;
            loadCurrentNode();
            String selectedAccount = selectedUser.getAccount();
            accountEdit.setText(selectedAccount);
            accountEdit.setSelection(selectedAccount.length());
        }
    };

    // Custom keyboard input for the password field; the typed text is kept in password,
    // the field shows "●" for each key unless isPasswordHidden is set.
    private View.OnClickListener keyboardClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The key text is the button's label. This listener is given to both the digit
            // keyboard and the letter keyboard it creates, so the same handler sees keys from
            // either one.
            String keyText = ((Button) v).getText().toString();
            int id = v.getId();
            if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2
                || id == R.id.btn_digit_3 || id == R.id.btn_digit_4 || id == R.id.btn_digit_5
                || id == R.id.btn_digit_6 || id == R.id.btn_digit_7 || id == R.id.btn_digit_8
                || id == R.id.btn_digit_9)
            {
                // The first key replaces password outright, so a value left from an earlier entry
                // is not carried over. Example: isPasswordHidden false, keys "1" then "2":
                // password is "12" and the field shows two dots.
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
                    String currentText = passwordInput.getText().toString();
                    String newText = isPasswordHidden ? currentText + keyText : currentText + "●";
                    password = password + keyText;
                    passwordInput.setText(newText);
                }
                passwordInput.setSelection(passwordInput.getText().length());
            }
            else if (id == R.id.btn_digit_del)
            {
                if (passwordInput.getText().length() <= 0)
                {
                    return;
                }
                String currentText = passwordInput.getText().toString();
                // Deletes from the end regardless of the caret: the shown text and password each
                // lose their last character, which keeps their lengths equal.
                String deletedText = currentText.substring(0, currentText.length() - 1);
                password = password.substring(0, password.length() - 1);
                passwordInput.setText(deletedText);
                passwordInput.setSelection(passwordInput.getText().length());
            }
            else if (id == R.id.btn_digit_ABC)
            {
                // Switching to letters: the digit keyboard is closed, the letter keyboard is
                // created once and only re-targeted at passwordInput on later switches.
                if (digitPasswordKeyboard != null)
                {
                    digitPasswordKeyboard.dismiss();
                }
                if (zmKeyboard == null)
                {
                    zmKeyboard = new PbStockZMKeyBoard(mActivity, keyboardClickListener, passwordInput, true);
                }
                else
                {
                    zmKeyboard.ResetKeyboard(passwordInput);
                }
                zmKeyboard.setOutsideTouchable(true);
                zmKeyboard.setFocusable(false);
                // Shown at the bottom centre of the login layout; the keyboard is not focusable,
                // so passwordInput keeps focus.
                zmKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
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
                    String currentText = passwordInput.getText().toString();
                    String newText = isPasswordHidden ? currentText + keyText : currentText + "●";
                    password = password + keyText;
                    passwordInput.setText(newText);
                }
                passwordInput.setSelection(passwordInput.getText().length());
            }
            else if (id == R.id.btn_zm_123)
            {
                // Switching back to digits mirrors the letter switch above, with the same lazily
                // created instance.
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
                digitPasswordKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            else if (id == R.id.btn_zm_confirm)
            {
                zmKeyboard.dismiss();
            }
        }
    };
    /**
     * Aliases that initViews sets to rootView, accountEdit and passwordInput; the two listeners
     * below use these names.
     */
    private LinearLayout mContentLayout;
    private PbStockZMKeyBoard mAccountLetterKeyboard, mPasswordLetterKeyboard;
    private PbPasswordDigitKeyBoard mAccountDigitKeyboard, mPasswordDigitKeyboard;
    private EditText mPasswordEdit,mAccountEdit;
    private View mRootView;
    /**
     *   Soft keyboard taps for mAccountEdit; switches between the digit and letter keyboards.
     */
    private View.OnClickListener mAccountKeyboardListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Button b=(Button)v;
            String s=b.getText().toString();
            int v_id = v.getId();
            if (v_id == R.id.btn_digit_0 || v_id == R.id.btn_digit_1
                    || v_id == R.id.btn_digit_2 || v_id == R.id.btn_digit_3
                    || v_id == R.id.btn_digit_4 || v_id == R.id.btn_digit_5
                    || v_id == R.id.btn_digit_6 || v_id == R.id.btn_digit_7
                    || v_id == R.id.btn_digit_8
                    || v_id == R.id.btn_digit_9) {
                // An empty field takes the key as its whole text and puts the caret at the end.
                if (mAccountEdit.getText().length() == 0) {
                    mAccountEdit.setText(s);
                    mAccountEdit.setSelection(mAccountEdit.getText().length());
                    return;
                }

                if (s==null) {
                    return;
                }
                String oldString = mAccountEdit.getText().toString();
                int selectionStart = mAccountEdit.getSelectionStart();
                // The old text is trimmed before inserting at the caret, while the caret index
                // came from the untrimmed text. Example: "12", caret 1, key "9" gives "192" and
                // caret 2.
                StringBuffer newString = new StringBuffer(oldString.trim());
                newString = newString.insert(selectionStart, s);
                mAccountEdit.setText(newString.toString());
                Selection.setSelection(mAccountEdit.getText(), selectionStart + 1);
            } else if (v_id == R.id.btn_digit_del) {
                if (mAccountEdit.getText().length()<=0) {

                    return;
                }
                String oldString = mAccountEdit.getText().toString();
                int selectionStart = mAccountEdit.getSelectionStart();
                if (selectionStart<=0) return;
                StringBuffer newString = new StringBuffer(
                        oldString.trim());
                // Removes the character before the caret and moves the caret back one. Example:
                // "192", caret 2 gives "12", caret 1.
                newString = newString.delete(selectionStart - 1,
                        selectionStart);
                mAccountEdit.setText(newString.toString());
                Selection.setSelection(mAccountEdit.getText(), selectionStart - 1);
            } else if (v_id == R.id.btn_digit_ABC) {
                // Switching to letters closes the digit keyboard; the letter keyboard is created
                // once with this listener and re-targeted at mAccountEdit afterwards.
                if (mAccountDigitKeyboard != null) {
                    mAccountDigitKeyboard.dismiss();
                }
                if (mAccountLetterKeyboard == null) {
                    mAccountLetterKeyboard = new PbStockZMKeyBoard(mActivity, mAccountKeyboardListener, mAccountEdit,true);
                } else {
                    mAccountLetterKeyboard.ResetKeyboard(mAccountEdit);
                }
                mAccountLetterKeyboard.setOutsideTouchable(true);
                mAccountLetterKeyboard.setFocusable(false);
                mAccountLetterKeyboard.showAtLocation((View) mRootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if(v_id == R.id.btn_zm_a||v_id == R.id.btn_zm_b||v_id == R.id.btn_zm_c||v_id == R.id.btn_zm_d
                    ||v_id == R.id.btn_zm_e||v_id == R.id.btn_zm_f||v_id == R.id.btn_zm_g
                    ||v_id == R.id.btn_zm_h||v_id == R.id.btn_zm_i||v_id == R.id.btn_zm_j
                    ||v_id == R.id.btn_zm_k||v_id == R.id.btn_zm_l||v_id == R.id.btn_zm_m
                    ||v_id == R.id.btn_zm_n||v_id == R.id.btn_zm_o||v_id == R.id.btn_zm_p
                    ||v_id == R.id.btn_zm_q||v_id == R.id.btn_zm_r||v_id == R.id.btn_zm_s
                    ||v_id == R.id.btn_zm_t||v_id == R.id.btn_zm_u||v_id == R.id.btn_zm_v
                    ||v_id == R.id.btn_zm_w||v_id == R.id.btn_zm_x||v_id == R.id.btn_zm_y
                    ||v_id == R.id.btn_zm_z||v_id == R.id.btn_zm_space) {
                // An empty field only takes a space from the letter keyboard
                if (mAccountEdit.getText().length() == 0) {
                    // Any letter pressed on an empty field is dropped; only the space fills it.
                    if(s.equals(" ")) {
                        mAccountEdit.setText(s);
                        mAccountEdit.setSelection(mAccountEdit.getText().length());
                    }
                    return;
                }

                if (s==null) {
                    return;
                }
                String oldString = mAccountEdit.getText().toString();
                int selectionStart = mAccountEdit.getSelectionStart();
                StringBuffer newString = new StringBuffer(oldString.trim());
                newString = newString.insert(selectionStart, s);
                mAccountEdit.setText(newString.toString());
                Selection.setSelection(mAccountEdit.getText(), selectionStart + 1);
            } else if (v_id == R.id.btn_zm_123) {
                if (mAccountLetterKeyboard != null) {
                    mAccountLetterKeyboard.dismiss();
                }
                // Back to digits; the digit keyboard instance is reused once created.
                if (mAccountDigitKeyboard == null) {
                    mAccountDigitKeyboard = new PbPasswordDigitKeyBoard(mActivity, mAccountKeyboardListener, mAccountEdit);
                } else {
                    mAccountDigitKeyboard.ResetKeyboard(mAccountEdit);
                }
                mAccountDigitKeyboard.setOutsideTouchable(true);
                mAccountDigitKeyboard.setFocusable(false);
                mAccountDigitKeyboard.showAtLocation((View) mRootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (v_id == R.id.btn_zm_confirm) {
                mAccountLetterKeyboard.dismiss();
            } else if (v_id == R.id.btn_zm_del) {
                if (mAccountEdit.getText().length()<=0) {

                    return;
                }
                String oldString = mAccountEdit.getText().toString();
                int selectionStart = mAccountEdit.getSelectionStart();
                if (selectionStart<=0) return;
                StringBuffer newString = new StringBuffer(
                        oldString.trim());
                newString = newString.delete(selectionStart - 1,
                        selectionStart);
                mAccountEdit.setText(newString.toString());
                Selection.setSelection(mAccountEdit.getText(), selectionStart - 1);
            }
        }
    };
    /**
     *   Soft keyboard taps for mPasswordEdit; switches between the digit and letter keyboards.
     */
    private View.OnClickListener mPasswordKeyboardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Button b = (Button) v;
            String s=b.getText().toString();
            int v_id = v.getId();
            if (v_id == R.id.btn_digit_0 || v_id == R.id.btn_digit_1
                    || v_id == R.id.btn_digit_2 || v_id == R.id.btn_digit_3
                    || v_id == R.id.btn_digit_4 || v_id == R.id.btn_digit_5
                    || v_id == R.id.btn_digit_6 || v_id == R.id.btn_digit_7
                    || v_id == R.id.btn_digit_8
                    || v_id == R.id.btn_digit_9) {
                // Digits on an empty password field become its whole text; otherwise they are
                // inserted at the caret of the trimmed text, as in the account listener.
                if (mPasswordEdit.getText().length() == 0) {
                    mPasswordEdit.setText(s);
                    mPasswordEdit.setSelection(mPasswordEdit.getText().length());
                    return;
                }

                if (s==null) {
                    return;
                }
                String oldString = mPasswordEdit.getText().toString();
                int selectionStart = mPasswordEdit.getSelectionStart();
                StringBuffer newString = new StringBuffer(oldString.trim());
                newString = newString.insert(selectionStart, s);
                mPasswordEdit.setText(newString.toString());
                Selection.setSelection(mPasswordEdit.getText(), selectionStart + 1);
            } else if (v_id == R.id.btn_digit_del) {
                if (mPasswordEdit.getText().length() <= 0) {

                    return;
                }
                String oldString = mPasswordEdit.getText().toString();
                int selectionStart = mPasswordEdit.getSelectionStart();
                if (selectionStart<=0) return;
                StringBuffer newString = new StringBuffer(
                        oldString.trim());
                newString = newString.delete(selectionStart - 1,
                        selectionStart);
                mPasswordEdit.setText(newString.toString());
                Selection.setSelection(mPasswordEdit.getText(), selectionStart - 1);
            } else if (v_id == R.id.btn_digit_ABC) {
                if (mPasswordDigitKeyboard != null) {
                    mPasswordDigitKeyboard.dismiss();
                }
                if (mPasswordLetterKeyboard == null) {
                    mPasswordLetterKeyboard = new PbStockZMKeyBoard(mActivity, mPasswordKeyboardListener, mPasswordEdit,true);
                } else {
                    mPasswordLetterKeyboard.ResetKeyboard(mPasswordEdit);
                }
                mPasswordLetterKeyboard.setOutsideTouchable(true);
                mPasswordLetterKeyboard.setFocusable(false);
                mPasswordLetterKeyboard.showAtLocation((View) mRootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if(v_id == R.id.btn_zm_a||v_id == R.id.btn_zm_b||v_id == R.id.btn_zm_c||v_id == R.id.btn_zm_d
                    ||v_id == R.id.btn_zm_e||v_id == R.id.btn_zm_f||v_id == R.id.btn_zm_g
                    ||v_id == R.id.btn_zm_h||v_id == R.id.btn_zm_i||v_id == R.id.btn_zm_j
                    ||v_id == R.id.btn_zm_k||v_id == R.id.btn_zm_l||v_id == R.id.btn_zm_m
                    ||v_id == R.id.btn_zm_n||v_id == R.id.btn_zm_o||v_id == R.id.btn_zm_p
                    ||v_id == R.id.btn_zm_q||v_id == R.id.btn_zm_r||v_id == R.id.btn_zm_s
                    ||v_id == R.id.btn_zm_t||v_id == R.id.btn_zm_u||v_id == R.id.btn_zm_v
                    ||v_id == R.id.btn_zm_w||v_id == R.id.btn_zm_x||v_id == R.id.btn_zm_y
                    ||v_id == R.id.btn_zm_z||v_id == R.id.btn_zm_space) {
                // Unlike the account listener, the letter branch here accepts any key into an
                // empty field, not just the space.
                if (mPasswordEdit.getText().length() == 0) {
                    mPasswordEdit.setText(s);
                    mPasswordEdit.setSelection(mPasswordEdit.getText().length());
                    return;
                }

                if (s==null) {
                    return;
                }
                String oldString = mPasswordEdit.getText().toString();
                int selectionStart = mPasswordEdit.getSelectionStart();
                StringBuffer newString = new StringBuffer(oldString.trim());
                newString = newString.insert(selectionStart, s);
                mPasswordEdit.setText(newString.toString());
                Selection.setSelection(mPasswordEdit.getText(), selectionStart + 1);
            } else if (v_id == R.id.btn_zm_123) {
                if (mPasswordLetterKeyboard != null) {
                    mPasswordLetterKeyboard.dismiss();
                }
                if (mPasswordDigitKeyboard == null) {
                    mPasswordDigitKeyboard = new PbPasswordDigitKeyBoard(mActivity, mPasswordKeyboardListener, mPasswordEdit);
                } else {
                    mPasswordDigitKeyboard.ResetKeyboard(mPasswordEdit);
                }
                mPasswordDigitKeyboard.setOutsideTouchable(true);
                mPasswordDigitKeyboard.setFocusable(false);
                mPasswordDigitKeyboard.showAtLocation((View) mRootView.findViewById(R.id.llayout_trade_login),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (v_id == R.id.btn_zm_confirm) {
                mPasswordLetterKeyboard.dismiss();
            } else if (v_id == R.id.btn_zm_del) {
                if (mPasswordEdit.getText().length() <= 0) {

                    return;
                }
                String oldString = mPasswordEdit.getText().toString();
                int selectionStart = mPasswordEdit.getSelectionStart();
                if (selectionStart<=0) return;
                StringBuffer newString = new StringBuffer(
                        oldString.trim());
                newString = newString.delete(selectionStart - 1,
                        selectionStart);
                mPasswordEdit.setText(newString.toString());
                Selection.setSelection(mPasswordEdit.getText(), selectionStart - 1);
            }
        }
    };
    // Key handler of the custom keyboards: keeps the typed text in password and shows
    // either the text itself or a mask character in the input field.
    private View.OnClickListener keyboardClickListener2 = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Ids digit_btn_*, zm_btn_* and fh_btn_* come from the PbDigitKeyboard, PbABCKeyboard
            // and PbSymbolKeyboard instances this listener is passed to; unknown ids return
            // without touching the field.
            switch (v.getId())
            {
                case R.id.digit_btn_0:
                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:
                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:
                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9:
                // Symbol keys of the digit keyboard share the digit path: the label is appended
                // like any character.
                case R.id.digit_btn_fx:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_aide:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_comma:
                {
                    String value = ((Button) v).getText().toString();

                    // First key: password becomes the label, and the field shows one dot or, when
                    // isPasswordHidden is true, the label itself.
                    if (passwordInput.getText().length() == 0)
                    {
                        password = value;
                        if (!isPasswordHidden)
                        {
                            passwordInput.setText("●");
                        }
                        else
                        {
                            passwordInput.setText(value);
                        }
                    }
                    else
                    {
                        if (value == null)
                        {
                            return;
                        }

                        String temp = passwordInput.getText().toString();
                        if (!isPasswordHidden)
                        {
                            temp += "●";
                        }
                        else
                        {
                            temp += value;
                        }
                        // password and the shown text each grow by one character, which is what
                        // lets the delete keys cut one from both.
                        password += value;
                        passwordInput.setText(temp);
                    }
                }
                break;
                case R.id.digit_btn_delete:
                {
                    if (passwordInput.getText().length() <= 0)
                    {
                        return;
                    }

                    String temp = passwordInput.getText().toString();
                    temp = temp.substring(0, temp.length() - 1);

                    // If the field still shows text but password is already empty, the field is
                    // cleared so the two are back in step.
                    if (password.length() <= 0)
                    {
                        passwordInput.setText("");
                        return;
                    }
                    password = password.substring(0, password.length() - 1);
                    passwordInput.setText(temp);
                }
                break;
                case R.id.digit_btn_finish:
                {
                    // Finish keys close their keyboard and return before the final setSelection,
                    // as the keyboard switches do.
                    mPbDigitKeyboard.dismiss();
                }
                return;
                case R.id.fh_btn_finish:
                {
                    mPbSymbolKeyboard.dismiss();
                }
                return;
                case R.id.zm_btn_finish:
                {
                    mPbABCKeyboard.dismiss();
                }
                return;
                // Symbol-keyboard delete, same rule as the digit delete.
                case R.id.fh_btn_delete:
                {
                    if (passwordInput.getText().length() <= 0)
                    {
                        return;
                    }

                    String temp = passwordInput.getText().toString();
                    temp = temp.substring(0, temp.length() - 1);

                    if (password.length() <= 0)
                    {
                        passwordInput.setText("");
                        return;
                    }
                    password = password.substring(0, password.length() - 1);
                    passwordInput.setText(temp);
                }
                break;
                // Letter-keyboard delete, same rule as the digit delete.
                case R.id.zm_btn_delete:
                {
                    if (passwordInput.getText().length() <= 0)
                    {
                        return;
                    }

                    String temp = passwordInput.getText().toString();
                    temp = temp.substring(0, temp.length() - 1);

                    if (password.length() <= 0)
                    {
                        passwordInput.setText("");
                        return;
                    }
                    password = password.substring(0, password.length() - 1);
                    passwordInput.setText(temp);
                }
                break;
                // Digit to letter: the listener passed is this same instance, so all three
                // password keyboards feed one handler and one password string.
                case R.id.digit_btn_abc:
                {
                    if (mPbDigitKeyboard != null)
                    {
                        mPbDigitKeyboard.dismiss();
                    }

                    if (mPbABCKeyboard == null)
                    {
                        // attachKeyboardListener runs only when a keyboard is first created; later
                        // switches reuse the instance, whose show/hide listener is already
                        // attached.
                        mPbABCKeyboard = new PbABCKeyboard(mActivity, this, passwordInput);
                        attachKeyboardListener(mPbABCKeyboard);
                    }
                    else
                    {
                        mPbABCKeyboard.ResetKeyboard(passwordInput);
                    }
                    mPbABCKeyboard.setOutsideTouchable(true);
                    mPbABCKeyboard.setFocusable(false);
                    mPbABCKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
                // Symbol to letter: same lazily created PbABCKeyboard.
                case R.id.btn_fh_ABC:
                {
                    if (mPbSymbolKeyboard != null)
                    {
                        mPbSymbolKeyboard.dismiss();
                    }

                    if (mPbABCKeyboard == null)
                    {
                        mPbABCKeyboard = new PbABCKeyboard(mActivity, this, passwordInput);
                        attachKeyboardListener(mPbABCKeyboard);
                    }
                    else
                    {
                        mPbABCKeyboard.ResetKeyboard(passwordInput);
                    }
                    mPbABCKeyboard.setOutsideTouchable(true);
                    mPbABCKeyboard.setFocusable(false);
                    mPbABCKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
                // Letter to symbol: the symbol keyboard is created once and re-targeted
                // afterwards.
                case R.id.btn_zm_ABC:
                {
                    if (mPbABCKeyboard != null)
                    {
                        mPbABCKeyboard.dismiss();
                    }

                    if (mPbSymbolKeyboard == null)
                    {
                        mPbSymbolKeyboard = new PbSymbolKeyboard(mActivity, this, passwordInput);
                        attachKeyboardListener(mPbSymbolKeyboard);
                    } else
                    {
                        mPbSymbolKeyboard.ResetKeyboard(passwordInput);
                    }
                    mPbSymbolKeyboard.setOutsideTouchable(true);
                    mPbSymbolKeyboard.setFocusable(false);
                    mPbSymbolKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
                // Digit to symbol, sharing the same symbol keyboard instance.
                case R.id.digit_btn_add:
                {
                    if (mPbDigitKeyboard != null)
                    {
                        mPbDigitKeyboard.dismiss();
                    }

                    if (mPbSymbolKeyboard == null)
                    {
                        mPbSymbolKeyboard = new PbSymbolKeyboard(mActivity, this, passwordInput);
                        attachKeyboardListener(mPbSymbolKeyboard);
                    } else
                    {
                        mPbSymbolKeyboard.ResetKeyboard(passwordInput);
                    }
                    mPbSymbolKeyboard.setOutsideTouchable(true);
                    mPbSymbolKeyboard.setFocusable(false);
                    mPbSymbolKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
                // Letter to digit, sharing the digit keyboard built by the passwordInput touch
                // handler.
                case R.id.btn_zm_123:
                {
                    if (mPbABCKeyboard != null)
                    {
                        mPbABCKeyboard.dismiss();
                    }

                    if (mPbDigitKeyboard == null)
                    {
                        mPbDigitKeyboard = new PbDigitKeyboard(mActivity, this, passwordInput);
                        attachKeyboardListener(mPbDigitKeyboard);
                    } else
                    {
                        mPbDigitKeyboard.ResetKeyboard(passwordInput);
                    }
                    mPbDigitKeyboard.setOutsideTouchable(true);
                    mPbDigitKeyboard.setFocusable(false);
                    mPbDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
                // Symbol to digit, same instance.
                case R.id.btn_fh_123:
                {
                    if (mPbSymbolKeyboard != null)
                    {
                        mPbSymbolKeyboard.dismiss();
                    }

                    if (mPbDigitKeyboard == null)
                    {
                        mPbDigitKeyboard = new PbDigitKeyboard(mActivity, this, passwordInput);
                        attachKeyboardListener(mPbDigitKeyboard);
                    } else
                    {
                        mPbDigitKeyboard.ResetKeyboard(passwordInput);
                    }
                    mPbDigitKeyboard.setOutsideTouchable(true);
                    mPbDigitKeyboard.setFocusable(false);
                    mPbDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return;
                // Space keys follow the character rules: the first one replaces password, later
                // ones append, and the field shows a dot or a space.
                case R.id.digit_btn_Space:
                {
                    if (passwordInput.getText().length() == 0)
                    {
                        password = " ";
                        if (!isPasswordHidden)
                        {
                            passwordInput.setText("●");
                        }
                        else
                        {
                            passwordInput.setText(" ");
                        }
                    }
                    else
                    {
                        String sSpace = " ";
                        if (sSpace == null && sSpace != " ")
                        {
                            return;
                        }

                        String temp = passwordInput.getText().toString();
                        if (!isPasswordHidden)
                        {
                            temp += "●";
                        }
                        else
                        {
                            temp += " ";
                        }
                        password += " ";
                        passwordInput.setText(temp);
                    }
                }
                break;
                // Symbol keyboard's space key, same handling.
                case R.id.fh_btn_space:
                {
                    if (passwordInput.getText().length() == 0)
                    {
                        password = " ";
                        if (!isPasswordHidden)
                        {
                            passwordInput.setText("●");
                        }
                        else
                        {
                            passwordInput.setText(" ");
                        }
                    }
                    else
                    {
                        String sSpace = " ";
                        if (sSpace == null && sSpace != " ")
                        {
                            return;
                        }

                        String temp = passwordInput.getText().toString();
                        if (!isPasswordHidden)
                        {
                            temp += "●";
                        }
                        else
                        {
                            temp += " ";
                        }
                        password += " ";
                        passwordInput.setText(temp);
                    }
                }
                break;
                // Letter keyboard's space key, same handling.
                case R.id.zm_btn_space:
                {
                    if (passwordInput.getText().length() == 0)
                    {
                        password = " ";
                        if (!isPasswordHidden)
                        {
                            passwordInput.setText("●");
                        }
                        else
                        {
                            passwordInput.setText(" ");
                        }
                    }
                    else
                    {
                        String sSpace = " ";
                        if (sSpace == null && sSpace != " ")
                        {
                            return;
                        }

                        String temp = passwordInput.getText().toString();
                        if (!isPasswordHidden)
                        {
                            temp += "●";
                        }
                        else
                        {
                            temp += " ";
                        }
                        password += " ";
                        passwordInput.setText(temp);
                    }
                }
                break;
                // Letter keys: the label is appended to password and the field shows a dot or the
                // letter.
                case R.id.btn_zm_a:
                case R.id.btn_zm_b:
                case R.id.btn_zm_c:
                case R.id.btn_zm_d:
                case R.id.btn_zm_e:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_i:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_m:
                case R.id.btn_zm_n:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_q:
                case R.id.btn_zm_r:
                case R.id.btn_zm_s:
                case R.id.btn_zm_t:
                case R.id.btn_zm_u:
                case R.id.btn_zm_v:
                case R.id.btn_zm_w:
                case R.id.btn_zm_x:
                case R.id.btn_zm_y:
                case R.id.btn_zm_z:
                {
                    String value = ((Button) v).getText().toString();

                    if (passwordInput.getText().length() == 0)
                    {
                        password = value;
                        if (!isPasswordHidden)
                        {
                            passwordInput.setText("●");
                        }
                        else
                        {
                            passwordInput.setText(value);
                        }
                    }
                    else
                    {
                        if (value == null)
                        {
                            return;
                        }

                        String temp = passwordInput.getText().toString();
                        if (!isPasswordHidden)
                        {
                            temp += "●";
                        }
                        else
                        {
                            temp += value;
                        }
                        password += value;
                        passwordInput.setText(temp);
                    }
                }
                break;
                // Symbol-keyboard keys, handled exactly like the letter keys.
                case R.id.btn_fh_a:
                case R.id.btn_fh_b:
                case R.id.btn_fh_c:
                case R.id.btn_fh_d:
                case R.id.btn_fh_e:
                case R.id.btn_fh_f:
                case R.id.btn_fh_g:
                case R.id.btn_fh_h:
                case R.id.btn_fh_i:
                case R.id.btn_fh_j:
                case R.id.btn_fh_k:
                case R.id.btn_fh_l:
                case R.id.btn_fh_m:
                case R.id.btn_fh_n:
                case R.id.btn_fh_o:
                case R.id.btn_fh_p:
                case R.id.btn_fh_q:
                case R.id.btn_fh_r:
                case R.id.btn_fh_s:
                case R.id.btn_fh_t:
                case R.id.btn_fh_u:
                case R.id.btn_fh_v:
                case R.id.btn_fh_w:
                case R.id.btn_fh_x:
                case R.id.btn_fh_y:
                case R.id.btn_fh_z:
                case R.id.btn_fh_1:
                case R.id.btn_fh_2:
                {
                    String value = ((Button) v).getText().toString();

                    if (passwordInput.getText().length() == 0)
                    {
                        password = value;
                        if (!isPasswordHidden)
                        {
                            passwordInput.setText("●");
                        }
                        else
                        {
                            passwordInput.setText(value);
                        }
                    }
                    else
                    {
                        if (value == null)
                        {
                            return;
                        }

                        String temp = passwordInput.getText().toString();
                        if (!isPasswordHidden)
                        {
                            temp += "●";
                        }
                        else
                        {
                            temp += value;
                        }
                        password += value;
                        passwordInput.setText(temp);
                    }
                }
                break;
                default:
                    return;
            }

            // Character and delete branches fall through to here to keep the caret at the end of
            // the shown text.
            passwordInput.setSelection(passwordInput.getText().length());
        }
    };
    private LinearLayout loginChooseLayout;
    //自定义键盘 click
    private android.view.View.OnClickListener accountZhKeyboardListener = new android.view.View.OnClickListener()
    {
        @Override
        public void onClick(android.view.View v)
        {
            // content and start feed the Selection.setSelection at the end; every branch that does
            // not set them returns early.
            int id = v.getId();
            Editable content = null;
            int start = 0;
            switch(id)
            {
                // Symbol keys of the digit keyboard and the digits share one insert-at-caret path;
                // unlike mAccountKeyboardListener, the old text is not trimmed.
                case R.id.digit_btn_fx:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_aide:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_comma:

                case R.id.digit_btn_0:
                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:
                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:
                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9:
                    String digitKeyText = ((Button) v).getText().toString();
                    if (accountEdit.getText().length() == 0)
                    {
                        accountEdit.setText(digitKeyText);
                        content = accountEdit.getText();
                        //设置光标到最后
                        accountEdit.setSelection(accountEdit.getText().length());
                        return;
                    }
                    if (digitKeyText != null)
                    {
                        String strOld = accountEdit.getText().toString();
                        // Insert at the caret and move the caret past it. Example: "abc", caret 1,
                        // key "7" gives "a7bc" with the caret at 2.
                        int index = accountEdit.getSelectionStart();
                        StringBuffer buffer = new StringBuffer(strOld);
                        buffer = buffer.insert(index, digitKeyText);
                        accountEdit.setText(buffer.toString());
                        content = accountEdit.getText();
                        start = index + 1;
                    }
                    else
                    {
                        return;
                    }
                    break;
                case R.id.digit_btn_finish:
                    // Finish keys close the Zh keyboard that sent them.
                    mPbDigitKeyboardZh.dismiss();
                    return;
                case R.id.fh_btn_finish:
                    mPbSymbolKeyboardZh.dismiss();
                    return;
                case R.id.zm_btn_finish:
                    mPbABCKeyboardZh.dismiss();
                    return;

                case R.id.digit_btn_delete:
                    if (accountEdit.getText().length() > 0)
                    {
                        String strCodeString = accountEdit.getText().toString();
                        int selectionIndex = accountEdit.getSelectionStart();
                        // A caret at position 0 has nothing before it to delete.
                        if (selectionIndex <= 0)
                        {
                            return;
                        }
                        StringBuffer buffer = new StringBuffer(strCodeString);
                        buffer = buffer.delete(selectionIndex - 1, selectionIndex);
                        accountEdit.setText(buffer.toString());
                        content = accountEdit.getText();
                        start = selectionIndex - 1;
                    }
                    else
                    {
                        return;
                    }
                    break;

                // Symbol-keyboard delete, same before-the-caret rule.
                case R.id.fh_btn_delete:
                    if (accountEdit.getText().length() > 0)
                    {
                        String strCodeString = accountEdit.getText().toString();
                        int selectionIndex = accountEdit.getSelectionStart();
                        if (selectionIndex <= 0)
                        {
                            return;
                        }
                        StringBuffer buffer = new StringBuffer(strCodeString);
                        buffer = buffer.delete(selectionIndex - 1, selectionIndex);
                        accountEdit.setText(buffer.toString());
                        content = accountEdit.getText();
                        start = selectionIndex - 1;
                    }
                    else
                    {
                        return;
                    }
                    break;

                // Letter-keyboard delete, same rule.
                case R.id.zm_btn_delete:
                    if (accountEdit.getText().length() > 0)
                    {
                        String strCodeString =accountEdit.getText().toString();
                        int selectionIndex = accountEdit.getSelectionStart();
                        if (selectionIndex <= 0)
                        {
                            return;
                        }
                        StringBuffer buffer = new StringBuffer(strCodeString);
                        buffer = buffer.delete(selectionIndex - 1, selectionIndex);
                        accountEdit.setText(buffer.toString());
                        content = accountEdit.getText();
                        start = selectionIndex - 1;
                    }
                    else
                    {
                        return;
                    }
                    break;
                // Keyboard switches for the account field mirror the password ones but use the Zh
                // instances, this listener and accountEdit.
                case R.id.digit_btn_abc:
                    if(mPbDigitKeyboardZh != null)
                    {
                        mPbDigitKeyboardZh.dismiss();
                    }

                    if (mPbABCKeyboardZh == null)
                    {
                        mPbABCKeyboardZh = new PbABCKeyboard(mActivity, accountZhKeyboardListener,accountEdit);
                        attachKeyboardListener(mPbABCKeyboardZh);
                    }
                    else {
                        mPbABCKeyboardZh.ResetKeyboard(accountEdit);
                    }
                    mPbABCKeyboardZh.setOutsideTouchable(true);
                    mPbABCKeyboardZh.setFocusable(false);
                    mPbABCKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    return;

                case R.id.btn_fh_ABC:
                    if(mPbSymbolKeyboardZh != null)
                    {
                        mPbSymbolKeyboardZh.dismiss();
                    }

                    if (mPbABCKeyboardZh == null)
                    {
                        mPbABCKeyboardZh = new PbABCKeyboard(mActivity, accountZhKeyboardListener,accountEdit);
                        attachKeyboardListener(mPbABCKeyboardZh);
                    }
                    else {
                        mPbABCKeyboardZh.ResetKeyboard(accountEdit);
                    }
                    mPbABCKeyboardZh.setOutsideTouchable(true);
                    mPbABCKeyboardZh.setFocusable(false);
                    mPbABCKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    return;

                // Letter to symbol for the account field.
                case R.id.btn_zm_ABC:
                    if(mPbABCKeyboardZh != null)
                    {
                        mPbABCKeyboardZh.dismiss();
                    }

                    if (mPbSymbolKeyboardZh == null)
                    {
                        mPbSymbolKeyboardZh = new PbSymbolKeyboard(mActivity, accountZhKeyboardListener,accountEdit);
                        attachKeyboardListener(mPbSymbolKeyboardZh);
                    }
                    else {
                        mPbSymbolKeyboardZh.ResetKeyboard(accountEdit);
                    }
                    mPbSymbolKeyboardZh.setOutsideTouchable(true);
                    mPbSymbolKeyboardZh.setFocusable(false);
                    mPbSymbolKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    return;
                case R.id.digit_btn_add:
                    if(mPbDigitKeyboardZh != null)
                    {
                        mPbDigitKeyboardZh.dismiss();
                    }

                    if (mPbSymbolKeyboardZh == null)
                    {
                        mPbSymbolKeyboardZh = new PbSymbolKeyboard(mActivity, accountZhKeyboardListener,accountEdit);
                        attachKeyboardListener(mPbSymbolKeyboardZh);
                    }
                    else {
                        mPbSymbolKeyboardZh.ResetKeyboard(accountEdit);
                    }
                    mPbSymbolKeyboardZh.setOutsideTouchable(true);
                    mPbSymbolKeyboardZh.setFocusable(false);
                    mPbSymbolKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    return;

                // Letter to digit, reusing the digit keyboard that the accountEdit touch handler
                // created.
                case R.id.btn_zm_123:
                    if(mPbABCKeyboardZh != null)
                    {
                        mPbABCKeyboardZh.dismiss();
                    }
                    if (mPbDigitKeyboardZh == null)
                    {
                        mPbDigitKeyboardZh = new PbDigitKeyboard(mActivity,accountZhKeyboardListener, accountEdit);
                        attachKeyboardListener(mPbDigitKeyboardZh);
                    }
                    else {
                        mPbDigitKeyboardZh.ResetKeyboard(accountEdit);
                    }
                    mPbDigitKeyboardZh.setOutsideTouchable(true);
                    mPbDigitKeyboardZh.setFocusable(false);
                    mPbDigitKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    return;
                case R.id.btn_fh_123:
                    if(mPbSymbolKeyboardZh != null)
                    {
                        mPbSymbolKeyboardZh.dismiss();
                    }
                    if (mPbDigitKeyboardZh == null)
                    {
                        mPbDigitKeyboardZh = new PbDigitKeyboard(mActivity,accountZhKeyboardListener, accountEdit);
                        attachKeyboardListener(mPbDigitKeyboardZh);
                    }
                    else {
                        mPbDigitKeyboardZh.ResetKeyboard(accountEdit);
                    }
                    mPbDigitKeyboardZh.setOutsideTouchable(true);
                    mPbDigitKeyboardZh.setFocusable(false);
                    mPbDigitKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    return;

                case R.id.digit_btn_Space:
                {
                    // A space on an empty field becomes the whole text and the caret goes to the
                    // end.
                    if(accountEdit.getText().length() == 0)
                    {
                        accountEdit.setText(" ");
                        content = accountEdit.getText();
                        //设置光标到最后
                        accountEdit.setSelection(accountEdit.getText().length());
                        return;
                    }
                    String spaceText = " ";
                    if (spaceText == null && spaceText != " ")
                    {
                        return;
                    }
                    // A space is inserted at the caret and the caret moves one past it.
                    String strOld = accountEdit.getText().toString();
                    int index = accountEdit.getSelectionStart();
                    StringBuffer buffer = new StringBuffer(strOld);
                    buffer = buffer.insert(index, spaceText);
                    accountEdit.setText(buffer.toString());
                    if (spaceText != "")
                    {
                        content = accountEdit.getText();
                        start = index + 1;
                    }
                    else
                    {
                        content = accountEdit.getText();
                        start = index;
                    }
                    break;
                }
                // Symbol keyboard's space, same as the digit keyboard's.
                case R.id.fh_btn_space:
                {
                    if(accountEdit.getText().length() == 0)
                    {
                        accountEdit.setText(" ");
                        content = accountEdit.getText();
                        //设置光标到最后
                        accountEdit.setSelection(accountEdit.getText().length());
                        return;
                    }
                    String spaceText = " ";
                    if (spaceText == null && spaceText != " ")
                    {
                        return;
                    }
                    String strOld = accountEdit.getText().toString();
                    int index = accountEdit.getSelectionStart();
                    StringBuffer buffer = new StringBuffer(strOld);
                    buffer = buffer.insert(index, spaceText);
                    accountEdit.setText(buffer.toString());
                    if (spaceText != "")
                    {
                        content = accountEdit.getText();
                        start = index + 1;
                    }
                    else
                    {
                        content = accountEdit.getText();
                        start = index;
                    }
                    break;
                }
                // Letter keyboard's space, same handling.
                case R.id.zm_btn_space:
                {
                    if(accountEdit.getText().length() == 0)
                    {
                        accountEdit.setText(" ");
                        content = accountEdit.getText();
                        //设置光标到最后
                        accountEdit.setSelection(accountEdit.getText().length());
                        return;
                    }
                    String spaceText = " ";
                    if (spaceText == null && spaceText != " ")
                    {
                        return;
                    }
                    String strOld = accountEdit.getText().toString();
                    int index = accountEdit.getSelectionStart();
                    StringBuffer buffer = new StringBuffer(strOld);
                    buffer = buffer.insert(index, spaceText);
                    accountEdit.setText(buffer.toString());
                    if (spaceText != "")
                    {
                        content = accountEdit.getText();
                        start = index + 1;
                    }
                    else
                    {
                        content = accountEdit.getText();
                        start = index;
                    }
                    break;
                }

                case R.id.btn_zm_a:
                case R.id.btn_zm_b:
                case R.id.btn_zm_c:
                case R.id.btn_zm_d:
                case R.id.btn_zm_e:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_i:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_m:
                case R.id.btn_zm_n:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_q:
                case R.id.btn_zm_r:
                case R.id.btn_zm_s:
                case R.id.btn_zm_t:
                case R.id.btn_zm_u:
                case R.id.btn_zm_v:
                case R.id.btn_zm_w:
                case R.id.btn_zm_x:
                case R.id.btn_zm_y:
                case R.id.btn_zm_z:

                case R.id.btn_fh_a:
                case R.id.btn_fh_b:
                case R.id.btn_fh_c:
                case R.id.btn_fh_d:
                case R.id.btn_fh_e:
                case R.id.btn_fh_f:
                case R.id.btn_fh_g:
                case R.id.btn_fh_h:
                case R.id.btn_fh_i:
                case R.id.btn_fh_j:
                case R.id.btn_fh_k:
                case R.id.btn_fh_l:
                case R.id.btn_fh_m:
                case R.id.btn_fh_n:
                case R.id.btn_fh_o:
                case R.id.btn_fh_p:
                case R.id.btn_fh_q:
                case R.id.btn_fh_r:
                case R.id.btn_fh_s:
                case R.id.btn_fh_t:
                case R.id.btn_fh_u:
                case R.id.btn_fh_v:
                case R.id.btn_fh_w:
                case R.id.btn_fh_x:
                case R.id.btn_fh_y:
                case R.id.btn_fh_z:
                case R.id.btn_fh_1:
                case R.id.btn_fh_2:
                {
                    // Letters and symbols are inserted at the caret; an empty field takes the key
                    // as its whole text.
                    String symbolKeyText = ((Button) v).getText().toString();
                    if (accountEdit.getText().length() == 0)
                    {
                        accountEdit.setText(symbolKeyText);
                        content = accountEdit.getText();
                        //设置光标到最后
                        accountEdit.setSelection(accountEdit.getText().length());
                        return;
                    }
                    if (symbolKeyText != null)
                    {
                        String strOld = accountEdit.getText().toString();
                        int index = accountEdit.getSelectionStart();
                        StringBuffer buffer = new StringBuffer(strOld);
                        buffer = buffer.insert(index, symbolKeyText);
                        accountEdit.setText(buffer.toString());
                        content = accountEdit.getText();
                        start = index + 1;
                    }
                    else
                    {
                        return;
                    }
                    break;
                }

                default:
                    return;
            }
            //设置光标位置
            Selection.setSelection(content, start);
        }
    };
    /**
     * Input for the captcha or one-time code; hidden in initViews and made visible by
     * setupVerifyTypes once a node declares verify types.
     */
    private EditText verifyCodeInput;
	/**
	 * One handler serves the keys of all three keyboards. Each key inserts or deletes at the caret
	 * of verifyCodeInput. Branches that set etext and index fall through to the shared caret update at
	 * the end. All other branches return early.
	 */
	private View.OnClickListener verifyCodeKeyboardListener = new View.OnClickListener() {	
		@Override
		public void onClick(View view) 
		{
			String text = "";
			Editable etext = null;
			int index = 0;
			int viewid = view.getId();
			if( viewid == R.id.digit_btn_fx 
					|| viewid == R.id.digit_btn_mh 
					|| viewid == R.id.digit_btn_th 
					|| viewid == R.id.digit_btn_wh 
					|| viewid == R.id.digit_btn_aide 
					|| viewid == R.id.digit_btn_stop 
					|| viewid == R.id.digit_btn_comma 
					|| viewid == R.id.digit_btn_0 
					|| viewid == R.id.digit_btn_1 
					|| viewid == R.id.digit_btn_2 
					|| viewid == R.id.digit_btn_3 
					|| viewid == R.id.digit_btn_4 
					|| viewid == R.id.digit_btn_5 
					|| viewid == R.id.digit_btn_6 
					|| viewid == R.id.digit_btn_7 
					|| viewid == R.id.digit_btn_8 
					|| viewid == R.id.digit_btn_9 )
			{
				// 点击键盘
				text = ((Button) view).getText().toString();
				
				{
					// Digit keys set their own caret and return right after, so they do not reach
					// the shared update at the end.
					if (verifyCodeInput.getText().length() == 0) {
						verifyCodeInput.setText(text);
			            verifyCodeInput.setSelection(verifyCodeInput.getText().length());
					}
					else {
						if (text == null) {
							return;
						}
						String nowString = verifyCodeInput.getText().toString();
						int selectionStart = verifyCodeInput.getSelectionStart();
						StringBuffer buffer = new StringBuffer(nowString);
						buffer = buffer.insert(selectionStart, text);
						
		                verifyCodeInput.setText(buffer.toString());
		                // Example: "12", caret 1, key "5" gives "152" with the caret at 2.
		                Selection.setSelection(verifyCodeInput.getText(), selectionStart + 1); 
	
					}
				}
	           
	            return;
				
			}else if( viewid == R.id.digit_btn_finish ){
				// Finish keys close the Yzm keyboard of their type and return.
				mPbDigitKeyboardYzm.dismiss();  
				return;
			}else if( viewid == R.id.fh_btn_finish ){
				mPbSymbolKeyboardYzm.dismiss();  
				return;
			}else if( viewid == R.id.zm_btn_finish ){
				mPbABCKeyboardYzm.dismiss();  
				return;
			}else if( viewid == R.id.digit_btn_delete ){
				if (verifyCodeInput.getText().length() <= 0) {
					return;
				}
				String nowString = verifyCodeInput.getText().toString();
				int selectionStart = verifyCodeInput.getSelectionStart();
				// A caret at position 0 has nothing before it to delete.
				if (selectionStart <= 0) {
					return;
				}
				StringBuffer buffer = new StringBuffer(nowString);
				buffer = buffer.delete(selectionStart - 1, selectionStart);
				verifyCodeInput.setText(buffer.toString());
				etext = verifyCodeInput.getText();
				// The deleted position becomes the caret for the final setSelection.
				index = selectionStart - 1;
			}else if( viewid == R.id.fh_btn_delete ){
				if ( verifyCodeInput.getText().length()<= 0) {
					return;
				}
				String nowString = verifyCodeInput.getText().toString();
				int selectionStart = verifyCodeInput.getSelectionStart();
				if (selectionStart <= 0) {
					return;
				}
				StringBuffer buffer = new StringBuffer(nowString);
				buffer = buffer.delete(selectionStart - 1, selectionStart);
				verifyCodeInput.setText(buffer.toString());
				etext = verifyCodeInput.getText();
				index = selectionStart - 1;
			}else if( viewid == R.id.zm_btn_delete ){
				if (verifyCodeInput.getText().length()<= 0) {
					return;
				}
				String nowString = verifyCodeInput.getText().toString();
				int selectionStart = verifyCodeInput.getSelectionStart();
				if (selectionStart <= 0) {
					return;
				}
				StringBuffer buffer = new StringBuffer(nowString);
				buffer = buffer.delete(selectionStart - 1, selectionStart);
				verifyCodeInput.setText(buffer.toString());
				etext = verifyCodeInput.getText();
				index = selectionStart - 1;
			}else if( viewid == R.id.digit_btn_abc ){
				
				if (null != mPbDigitKeyboardYzm) 
				{
					mPbDigitKeyboardYzm.dismiss();  
				}
				
				// Each keyboard is created lazily, once, and the listener is attached only at
				// creation. Later switches reuse the instance and only point it at verifyCodeInput
				// again through ResetKeyboard.
				if (null == mPbABCKeyboardYzm) {
					
					mPbABCKeyboardYzm = new PbABCKeyboard(mActivity, verifyCodeKeyboardListener, verifyCodeInput);
					attachKeyboardListener(mPbABCKeyboardYzm);
				}else {
					mPbABCKeyboardYzm.ResetKeyboard(verifyCodeInput);
				}
				mPbABCKeyboardYzm.setOutsideTouchable(true);
				mPbABCKeyboardYzm.setFocusable(false);
				mPbABCKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return;
			
			}else if( viewid == R.id.btn_fh_ABC ){
				
				if (null != mPbSymbolKeyboardYzm) 
				{
					mPbSymbolKeyboardYzm.dismiss();  
				}
				
				if (null == mPbABCKeyboardYzm) {
					
					mPbABCKeyboardYzm = new PbABCKeyboard(mActivity, verifyCodeKeyboardListener, verifyCodeInput);
					attachKeyboardListener(mPbABCKeyboardYzm);
				}else {
					mPbABCKeyboardYzm.ResetKeyboard(verifyCodeInput);
				}
				mPbABCKeyboardYzm.setOutsideTouchable(true);
				mPbABCKeyboardYzm.setFocusable(false);
				mPbABCKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return;
			
			}else if( viewid == R.id.btn_zm_ABC ){
				
				if (null != mPbABCKeyboardYzm) 
				{
					mPbABCKeyboardYzm.dismiss();  
				}
				
				if (null == mPbSymbolKeyboardYzm) {
					
					mPbSymbolKeyboardYzm = new PbSymbolKeyboard(mActivity, verifyCodeKeyboardListener, verifyCodeInput);
					attachKeyboardListener(mPbSymbolKeyboardYzm);
				}else {
					mPbSymbolKeyboardYzm.ResetKeyboard(verifyCodeInput);
				}
				mPbSymbolKeyboardYzm.setOutsideTouchable(true);
				mPbSymbolKeyboardYzm.setFocusable(false);
				mPbSymbolKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return;
			
			}else if( viewid == R.id.btn_fh_123 ){
				
				if (null != mPbSymbolKeyboardYzm) 
				{
					mPbSymbolKeyboardYzm.dismiss();  
				}
				
				if (null == mPbDigitKeyboardYzm) {
					
					mPbDigitKeyboardYzm = new PbDigitKeyboard(mActivity, verifyCodeKeyboardListener, verifyCodeInput);
					attachKeyboardListener(mPbDigitKeyboardYzm);
				}else {
					mPbDigitKeyboardYzm.ResetKeyboard(verifyCodeInput);
				}
				mPbDigitKeyboardYzm.setOutsideTouchable(true);
				mPbDigitKeyboardYzm.setFocusable(false);
				mPbDigitKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return;
			
			}else if( viewid == R.id.btn_zm_123 ){
				
				if (null != mPbABCKeyboardYzm) 
				{
					mPbABCKeyboardYzm.dismiss();  
				}
				
				if (null == mPbDigitKeyboardYzm) {
					
					mPbDigitKeyboardYzm = new PbDigitKeyboard(mActivity, verifyCodeKeyboardListener, verifyCodeInput);
					attachKeyboardListener(mPbDigitKeyboardYzm);
				}else {
					mPbDigitKeyboardYzm.ResetKeyboard(verifyCodeInput);
				}
				mPbDigitKeyboardYzm.setOutsideTouchable(true);
				mPbDigitKeyboardYzm.setFocusable(false);
				mPbDigitKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return;
			
			}else if( viewid == R.id.digit_btn_add ){
				
				if (null != mPbDigitKeyboardYzm) 
				{
					mPbDigitKeyboardYzm.dismiss();  
				}
				
				if (null == mPbSymbolKeyboardYzm) {
					
					mPbSymbolKeyboardYzm = new PbSymbolKeyboard(mActivity, verifyCodeKeyboardListener, verifyCodeInput);
					attachKeyboardListener(mPbSymbolKeyboardYzm);
				}else {
					mPbSymbolKeyboardYzm.ResetKeyboard(verifyCodeInput);
				}
				mPbSymbolKeyboardYzm.setOutsideTouchable(true);
				mPbSymbolKeyboardYzm.setFocusable(false);
				mPbSymbolKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return;
			
			}else if( viewid == R.id.digit_btn_Space ){
				
				// A space on an empty field becomes the whole text and returns; otherwise it is
				// inserted at the caret.
				if( verifyCodeInput.getText().length() == 0 )
				{
					verifyCodeInput.setText(" ");
		            verifyCodeInput.setSelection(verifyCodeInput.getText().length());
					return;
				}
				text = " ";
				if (text == null) {
					return;
				}
				
				String nowString = verifyCodeInput.getText().toString();
				int selectionStart = verifyCodeInput.getSelectionStart();
				StringBuffer buffer = new StringBuffer(nowString);
				buffer = buffer.insert(selectionStart, text);
				verifyCodeInput.setText(buffer.toString());
				if (text != "")
				{
					etext = verifyCodeInput.getText();
					index = selectionStart + 1;
				}
				else
				{
					etext = verifyCodeInput.getText();
					index = selectionStart;
				}
			
			}else if( viewid == R.id.fh_btn_space ){
				
				if( verifyCodeInput.getText().length() == 0 )
				{
					verifyCodeInput.setText(" ");
		            verifyCodeInput.setSelection(verifyCodeInput.getText().length());
					return;
				}
				text = " ";
				if (text == null) {
					return;
				}
				
				String nowString = verifyCodeInput.getText().toString();
				int selectionStart = verifyCodeInput.getSelectionStart();
				StringBuffer buffer = new StringBuffer(nowString);
				buffer = buffer.insert(selectionStart, text);
				verifyCodeInput.setText(buffer.toString());
				if (text != "")
				{
					etext = verifyCodeInput.getText();
					index = selectionStart + 1;
				}
				else
				{
					etext = verifyCodeInput.getText();
					index = selectionStart;
				}
			
			}else if( viewid == R.id.zm_btn_space ){
				
				if( verifyCodeInput.getText().length() == 0 )
				{
					verifyCodeInput.setText(" ");
		            verifyCodeInput.setSelection(verifyCodeInput.getText().length());
					return;
				}
				text = " ";
				if (text == null) {
					return;
				}
				
				String nowString = verifyCodeInput.getText().toString();
				int selectionStart = verifyCodeInput.getSelectionStart();
				StringBuffer buffer = new StringBuffer(nowString);
				buffer = buffer.insert(selectionStart, text);
				verifyCodeInput.setText(buffer.toString());
				if (text != "")
				{
					etext = verifyCodeInput.getText();
					index = selectionStart + 1;
				}
				else
				{
					etext = verifyCodeInput.getText();
					index = selectionStart;
				}
			
			}else if( viewid == R.id.btn_zm_a 
					|| viewid == R.id.btn_zm_b 
					|| viewid == R.id.btn_zm_c 
					|| viewid == R.id.btn_zm_d 
					|| viewid == R.id.btn_zm_e 
					|| viewid == R.id.btn_zm_f 
					|| viewid == R.id.btn_zm_g 
					|| viewid == R.id.btn_zm_h 
					|| viewid == R.id.btn_zm_i 
					|| viewid == R.id.btn_zm_j 
					|| viewid == R.id.btn_zm_k 
					|| viewid == R.id.btn_zm_l 
					|| viewid == R.id.btn_zm_m 
					|| viewid == R.id.btn_zm_n 
					|| viewid == R.id.btn_zm_o 
					|| viewid == R.id.btn_zm_p 
					|| viewid == R.id.btn_zm_q 
					|| viewid == R.id.btn_zm_r 
					|| viewid == R.id.btn_zm_s 
					|| viewid == R.id.btn_zm_t 
					|| viewid == R.id.btn_zm_u 
					|| viewid == R.id.btn_zm_v 
					|| viewid == R.id.btn_zm_w 
					|| viewid == R.id.btn_zm_x 
					|| viewid == R.id.btn_zm_y 
					|| viewid == R.id.btn_zm_z )
			{
				// 点击键盘
				text = ((Button) view).getText().toString();
				// Letters insert at the caret and pass etext and index to the final setSelection.
				if( verifyCodeInput.getText().length() == 0 )
				{
					verifyCodeInput.setText(text);
		            verifyCodeInput.setSelection(verifyCodeInput.getText().length());
					return;
				}
				if (text == null) {
					return;
				}
				
				String nowString = verifyCodeInput.getText().toString();
				int selectionStart = verifyCodeInput.getSelectionStart();
				StringBuffer buffer = new StringBuffer(nowString);
				buffer = buffer.insert(selectionStart, text);
				verifyCodeInput.setText(buffer.toString());
				etext = verifyCodeInput.getText();
				index = selectionStart + 1;
			
			}else if( viewid == R.id.btn_fh_a 	
				|| viewid == R.id.btn_fh_b 
				|| viewid == R.id.btn_fh_c 
				|| viewid == R.id.btn_fh_d 
				|| viewid == R.id.btn_fh_e 
				|| viewid == R.id.btn_fh_f 
				|| viewid == R.id.btn_fh_g 
				|| viewid == R.id.btn_fh_h 
				|| viewid == R.id.btn_fh_i 
				|| viewid == R.id.btn_fh_j 
				|| viewid == R.id.btn_fh_k 
				|| viewid == R.id.btn_fh_l 
				|| viewid == R.id.btn_fh_m 
				|| viewid == R.id.btn_fh_n 
				|| viewid == R.id.btn_fh_o 
				|| viewid == R.id.btn_fh_p 
				|| viewid == R.id.btn_fh_q 
				|| viewid == R.id.btn_fh_r 
				|| viewid == R.id.btn_fh_s 
				|| viewid == R.id.btn_fh_t 
				|| viewid == R.id.btn_fh_u 
				|| viewid == R.id.btn_fh_v
				|| viewid == R.id.btn_fh_w 
				|| viewid == R.id.btn_fh_x 
				|| viewid == R.id.btn_fh_y 
				|| viewid == R.id.btn_fh_z 
				|| viewid == R.id.btn_fh_1
				|| viewid == R.id.btn_fh_2 )
		{
			
			// 点击键盘
			text = ((Button) view).getText().toString();
			// Symbol keys follow the letter path.
			if( verifyCodeInput.getText().length() == 0 )
			{
				verifyCodeInput.setText(text);
	            verifyCodeInput.setSelection(verifyCodeInput.getText().length());
				return;
			}
			if (text == null) {
				return;
			}
			
			String nowString = verifyCodeInput.getText().toString();
			int selectionStart = verifyCodeInput.getSelectionStart();
			StringBuffer buffer = new StringBuffer(nowString);
			buffer = buffer.insert(selectionStart, text);
			verifyCodeInput.setText(buffer.toString());
			etext = verifyCodeInput.getText();
			index = selectionStart + 1;
		
		}else {
			return;
		}
			// Reached only by the branches that set etext; every other path has returned before
			// here.
			Selection.setSelection(etext, index); 
		}
	};
    // Handles the keys of the digit, letter and symbol keyboards for the comm password field
    private View.OnClickListener commPwdKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case places the caret itself; an id with no case falls out of the switch and
            // changes nothing.
            switch (v.getId()) {
                // Digit to letter for the comm password; each keyboard is created once with this
                // listener and re-targeted afterwards.
                case R.id.digit_btn_abc: {
                    if (mPbDigitKeyboardTxmm != null) {
                        mPbDigitKeyboardTxmm.dismiss();
                    }
                    if (null == mPbABCKeyboardTxmm) {
                        mPbABCKeyboardTxmm = new PbABCKeyboard(mActivity, commPwdKeyboardListener, commPasswordEdit);
                        attachKeyboardListener(mPbABCKeyboardTxmm);
                    } else {
                        mPbABCKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }

                    mPbABCKeyboardTxmm.setOutsideTouchable(true);
                    mPbABCKeyboardTxmm.setFocusable(false);
                    mPbABCKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                }
                case R.id.btn_fh_ABC: {
                    if (mPbSymbolKeyboardTxmm != null) {
                        mPbSymbolKeyboardTxmm.dismiss();
                    }
                    if (null == mPbABCKeyboardTxmm) {
                        mPbABCKeyboardTxmm = new PbABCKeyboard(mActivity, commPwdKeyboardListener, commPasswordEdit);
                        attachKeyboardListener(mPbABCKeyboardTxmm);
                    } else {
                        mPbABCKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }

                    mPbABCKeyboardTxmm.setOutsideTouchable(true);
                    mPbABCKeyboardTxmm.setFocusable(false);
                    mPbABCKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login)
                            , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                }
                // Letter to symbol for the comm password field.
                case R.id.btn_zm_ABC: {
                    if (mPbABCKeyboardTxmm != null) {
                        mPbABCKeyboardTxmm.dismiss();
                    }
                    if (null == mPbSymbolKeyboardTxmm) {
                        mPbSymbolKeyboardTxmm = new PbSymbolKeyboard(mActivity, commPwdKeyboardListener, commPasswordEdit);
                        attachKeyboardListener(mPbSymbolKeyboardTxmm);
                    } else {
                        mPbSymbolKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }

                    mPbSymbolKeyboardTxmm.setOutsideTouchable(true);
                    mPbSymbolKeyboardTxmm.setFocusable(false);
                    mPbSymbolKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login)
                            , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                }
                case R.id.digit_btn_add: {
                    if (mPbDigitKeyboardTxmm != null) {
                        mPbDigitKeyboardTxmm.dismiss();
                    }
                    if (null == mPbSymbolKeyboardTxmm) {
                        mPbSymbolKeyboardTxmm = new PbSymbolKeyboard(mActivity, commPwdKeyboardListener, commPasswordEdit);
                        attachKeyboardListener(mPbSymbolKeyboardTxmm);
                    } else {
                        mPbSymbolKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }

                    mPbSymbolKeyboardTxmm.setOutsideTouchable(true);
                    mPbSymbolKeyboardTxmm.setFocusable(false);
                    mPbSymbolKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login)
                            , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                }
                // Letter to digit, reusing the digit keyboard that bindPasswordInput's touch
                // handler created.
                case R.id.btn_zm_123: {
                    if (mPbABCKeyboardTxmm != null) {
                        mPbABCKeyboardTxmm.dismiss();
                    }
                    if (null == mPbDigitKeyboardTxmm) {
                        mPbDigitKeyboardTxmm = new PbDigitKeyboard(mActivity, commPwdKeyboardListener, commPasswordEdit);
                        attachKeyboardListener(mPbDigitKeyboardTxmm);
                    } else {
                        mPbDigitKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }

                    mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                    mPbDigitKeyboardTxmm.setFocusable(false);
                    mPbDigitKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login)
                            , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                }
                case R.id.btn_fh_123: {
                    if (mPbSymbolKeyboardTxmm != null) {
                        mPbSymbolKeyboardTxmm.dismiss();
                    }
                    if (null == mPbDigitKeyboardTxmm) {
                        mPbDigitKeyboardTxmm = new PbDigitKeyboard(mActivity, commPwdKeyboardListener, commPasswordEdit);
                        attachKeyboardListener(mPbDigitKeyboardTxmm);
                    } else {
                        mPbDigitKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }

                    mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                    mPbDigitKeyboardTxmm.setFocusable(false);
                    mPbDigitKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login)
                            , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                    break;
                }
                case R.id.digit_btn_Space: {
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(" ");
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (" " == null && " " != " ")
                            return;

                        // A space is inserted at the caret and the caret is put after it.
                        int index = commPasswordEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(commPasswordEdit.getText().toString());
                        sb = sb.insert(index, " ");
                        commPasswordEdit.setText(sb.toString());
                        if (" " != "")
                            Selection.setSelection(commPasswordEdit.getText(), index + 1);
                        else
                            Selection.setSelection(commPasswordEdit.getText(), index);
                    }


                    break;
                }
                case R.id.fh_btn_space: {
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(" ");
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (" " == null && " " != " ")
                            return;

                        int index = commPasswordEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(commPasswordEdit.getText().toString());
                        sb = sb.insert(index, " ");
                        commPasswordEdit.setText(sb.toString());
                        if (" " != "")
                            Selection.setSelection(commPasswordEdit.getText(), index + 1);
                        else
                            Selection.setSelection(commPasswordEdit.getText(), index);
                    }

                    break;
                }
                case R.id.zm_btn_space: {
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(" ");
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (" " == null && " " != " ")
                            return;

                        int index = commPasswordEdit.getSelectionStart();

                        StringBuffer sb = new StringBuffer(commPasswordEdit.getText().toString());
                        sb = sb.insert(index, " ");
                        commPasswordEdit.setText(sb.toString());
                        if (" " != "")
                            Selection.setSelection(commPasswordEdit.getText(), index + 1);
                        else
                            Selection.setSelection(commPasswordEdit.getText(), index);
                    }
                    break;
                }

                // Letter-keyboard delete: one character before the caret, nothing when the caret
                // is at 0 or the field is empty.
                case R.id.zm_btn_delete: {

                    if (commPasswordEdit.getText().length() <= 0)
                        return;

                    String content = commPasswordEdit.getText().toString();
                    int index = commPasswordEdit.getSelectionStart();

                    if (index <= 0)
                        return;

                    StringBuffer sb = new StringBuffer(content);
                    sb = sb.delete(index - 1, index);
                    commPasswordEdit.setText(sb.toString());
                    Editable et = commPasswordEdit.getText();
                    Selection.setSelection(et, index - 1);

                    break;
                }
                // Symbol-keyboard delete, same rule.
                case R.id.fh_btn_delete: {

                    if (commPasswordEdit.getText().length() <= 0)
                        return;

                    String content = commPasswordEdit.getText().toString();
                    int index = commPasswordEdit.getSelectionStart();

                    if (index <= 0)
                        return;

                    StringBuffer sb = new StringBuffer(content);
                    sb = sb.delete(index - 1, index);
                    commPasswordEdit.setText(sb.toString());
                    Editable et = commPasswordEdit.getText();
                    Selection.setSelection(et, index - 1);

                    break;
                }

                // Digit-keyboard delete, same rule.
                case R.id.digit_btn_delete: {

                    if (commPasswordEdit.getText().length() <= 0)
                        return;

                    String content = commPasswordEdit.getText().toString();
                    int index = commPasswordEdit.getSelectionStart();

                    if (index <= 0)
                        return;

                    StringBuffer sb = new StringBuffer(content);
                    sb = sb.delete(index - 1, index);
                    commPasswordEdit.setText(sb.toString());
                    Editable et = commPasswordEdit.getText();
                    Selection.setSelection(et, index - 1);

                    break;
                }

                // Finish keys close the Txmm keyboard of their type.
                case R.id.digit_btn_finish: {
                    mPbDigitKeyboardTxmm.dismiss();
                    break;
                }
                case R.id.fh_btn_finish: {
                    mPbSymbolKeyboardTxmm.dismiss();
                    break;
                }
                case R.id.zm_btn_finish: {
                    mPbABCKeyboardTxmm.dismiss();
                    break;
                }

                case R.id.digit_btn_fx:
                case R.id.digit_btn_mh:
                case R.id.digit_btn_th:
                case R.id.digit_btn_wh:
                case R.id.digit_btn_aide:
                case R.id.digit_btn_stop:
                case R.id.digit_btn_comma:
                case R.id.digit_btn_0:
                case R.id.digit_btn_1:
                case R.id.digit_btn_2:
                case R.id.digit_btn_3:
                case R.id.digit_btn_4:
                case R.id.digit_btn_5:
                case R.id.digit_btn_6:
                case R.id.digit_btn_7:
                case R.id.digit_btn_8:
                case R.id.digit_btn_9: {
                    String digit = ((Button) v).getText().toString();
                    // An empty field takes the key as its whole text; otherwise it is inserted at
                    // the caret. Example: "12", caret 2, key "3" gives "123" with the caret at 3.
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(digit);
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (digit == null)
                            return;

                        String content = commPasswordEdit.getText().toString();
                        int index = commPasswordEdit.getSelectionStart();

                        StringBuffer sb = new StringBuffer(content);
                        sb = sb.insert(index, digit);

                        commPasswordEdit.setText(sb.toString());
                        Editable et = commPasswordEdit.getText();
                        Selection.setSelection(et, index + 1);
                    }

                    break;
                }

                case R.id.btn_zm_a:
                case R.id.btn_zm_b:
                case R.id.btn_zm_c:
                case R.id.btn_zm_d:
                case R.id.btn_zm_e:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_i:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_m:
                case R.id.btn_zm_n:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_q:
                case R.id.btn_zm_r:
                case R.id.btn_zm_s:
                case R.id.btn_zm_t:
                case R.id.btn_zm_u:
                case R.id.btn_zm_v:
                case R.id.btn_zm_w:
                case R.id.btn_zm_x:
                case R.id.btn_zm_y:
                case R.id.btn_zm_z: {

                    // Letters insert at the caret like the digits.
                    String abc = ((Button) v).getText().toString();
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(abc);
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (abc == null)
                            return;

                        String content = commPasswordEdit.getText().toString();
                        int index = commPasswordEdit.getSelectionStart();

                        StringBuffer sb = new StringBuffer(content);
                        sb = sb.insert(index, abc);

                        commPasswordEdit.setText(sb.toString());
                        Selection.setSelection(commPasswordEdit.getText(), index + 1);
                    }

                    break;
                }

                case R.id.btn_fh_a:
                case R.id.btn_fh_b:
                case R.id.btn_fh_c:
                case R.id.btn_fh_d:
                case R.id.btn_fh_e:
                case R.id.btn_fh_f:
                case R.id.btn_fh_g:
                case R.id.btn_fh_h:
                case R.id.btn_fh_i:
                case R.id.btn_fh_j:
                case R.id.btn_fh_k:
                case R.id.btn_fh_l:
                case R.id.btn_fh_m:
                case R.id.btn_fh_n:
                case R.id.btn_fh_o:
                case R.id.btn_fh_p:
                case R.id.btn_fh_q:
                case R.id.btn_fh_r:
                case R.id.btn_fh_s:
                case R.id.btn_fh_t:
                case R.id.btn_fh_u:
                case R.id.btn_fh_v:
                case R.id.btn_fh_w:
                case R.id.btn_fh_x:
                case R.id.btn_fh_y:
                case R.id.btn_fh_z:
                case R.id.btn_fh_1:
                case R.id.btn_fh_2: {
                    // Symbol keys insert at the caret like the digits.
                    String fuhao = ((Button) v).getText().toString();
                    if (commPasswordEdit.getText().length() == 0) {
                        commPasswordEdit.setText(fuhao);
                        commPasswordEdit.setSelection(commPasswordEdit.getText().length());
                    } else {
                        if (fuhao == null)
                            return;

                        String content = commPasswordEdit.getText().toString();
                        int index = commPasswordEdit.getSelectionStart();
                        StringBuffer sb = new StringBuffer(content);
                        sb = sb.insert(index, fuhao);
                        commPasswordEdit.setText(sb.toString());

                        Selection.setSelection(commPasswordEdit.getText(), index + 1);
                    }

                    break;
                }
            }
        }
    };
    /**
     * Scrolls bottomLayout by keyboardScrollY; onKeyboardStateChanged posts it after
     * calculateScrollDis has set the value.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            bottomLayout.scrollTo(0, keyboardScrollY);
        }
    };
    /**
     * Undoes the keyboard scroll: clears the offset and focusedEdit so the next field gets a fresh
     * calculation, then scrolls to the position stored in loginTimeoutSeconds.
     */
    private final Runnable resetScrollRunnable = new Runnable() {
        @Override
        public void run() {
            keyboardScrollY = 0;
            focusedEdit = null;
            bottomLayout.scrollTo(0, loginTimeoutSeconds);
        }
    };
    /**
     * 给view空间的点击事件添加监听，恢复键盘弹出前的状态。因为添加到container上，点到空白或者不可点的view，也能响应该事件。
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loginHandler.post(resetScrollRunnable);
        }
    };
    /**
     * Set by setLoginOther; like fromHistory it shows the back icon, hides the login-choice bar,
     * makes goToNextPage open the trade guide and makes refreshLoginType skip its jump logic.
     */
    private boolean isPwdChangeFlow;
    private int baoChiTime;// 保持时间，单位：分钟
    private String linkAccountMessage; //连接账户提示信息
    private Button actionButton;
    /**
     * Parsed trade-speed configuration; its LoginType array and LoginType_<type> objects drive the
     * type, node, account-type and verification choices.
     */
    private JSONObject loginResultJson;
    private RelativeLayout accountLayout2;
    private TextView accountNameText;
    private TextView loginButtonText;
    private LinearLayout loggedInAccountsLayout;// 显示已登录账户的布局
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
    private Map<String, Integer> mTradeLoginTypeIndexMap;
    private boolean isDYPassword;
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
    private JSONArray verifyTypeNamesJson;
    private String nodeName;
    private boolean mIsKeyboardShown = false;
    /**
     * Node index returned by the server chooser, -1 when none; loadCurrentNode prefers it over the
     * selected user's node.
     */
    private int pendingNodeIndex = -1;
    /**
     * Index into verifyTypes and verifyTypeNames; the verify popup, attemptLogin and
     * checkLoginInput all read it.
     */
    private int verifyTypeIndex = 0;
    /**
     * Names shown in the account-type popup, rebuilt by setupAccountTypes for each node.
     */
    private ArrayList<String> accountTypeLabels = new ArrayList<>();
    private ArrayList<String> verifyTypeNames = new ArrayList<>();

    /**
     * Calls WTLogin on a new thread so the blocking call stays off the UI thread. The parameters
     * are filled by position: attemptLogin passes login type, account type, account, password,
     * node name and node id into account, password, server, authCode, reserved and aryReserved. A
     * cid of 0 or more creates currentUser from those values and is stored in lastSelectedIndex; a
     * negative cid posts a reset and a connection-failure alert through loginHandler.
     */
    private void startLoginThread(final int nType, final int serverType, final String account, final String password, final String server, final String authCode, final String reserved, final String aryReserved, final int settlename, final String otp) {


        final PbTradeRequestService tradeService = (PbTradeRequestService) tradeModule.mModuleObj;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // getBytes uses the platform default charset for each string.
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

    /**
     * Builds PbTradeData from the first record of the login reply, registers user and data with
     * PbJYDataManager, then sends follow-up queries chosen by the user's login type. Replies for
     * another cid, or arriving after currentUser was cleared, are ignored. It ends by clearing
     * currentUser and calling refreshMonitorPage, which waits for the other replies.
     */
    private void handleLoginResponse(JSONObject jsonObject, final int cid) {
        if (lastSelectedIndex != cid)
            return;
        if (null == jsonObject)
            return;
        if (null == currentUser) {
            return;
        }
        JSONArray dataList = (JSONArray) jsonObject.get("data");
        if (null != dataList && !dataList.isEmpty()) {

            JSONObject data = (JSONObject) dataList.get(0);
            // Link type 2 shows its own dialog and stops here, before any trade data is stored or
            // accountResponded is set.
            if (showLinkDialogIfNeeded(cid,data)){
                return;
            }

            PbTradeData pbTradeData = new PbTradeData(tradeModule);
            pbTradeData.mReconnected = false;

            // Field numbers map to PbTradeData as read here: 51 to zjzh, 4 to session, 76 to
            // last_trade_date, 75 to trade_date, 74 to khmc and 688 to ZTMS.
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

            pbTradeData.setZTMS(PbSTD.StringToInt(ztms));

            pbTradeData.mJYGT = ppfType;
            currentUser.setCid(cid);
            currentUser.setXwlb(accountCategory);

            //保存账号对应的交易服务器地址
            String loginList = PbJYDataManager.getInstance().getLoginList();
            if (!loginList.isEmpty()) {
                try {
                    JSONObject loginListObject = (JSONObject) JSONValue.parse(loginList);
                    if (null != loginListObject) {
                        // A count of 0 or less returns from the whole method, which skips
                        // addUserAndTradeData, accountResponded and the follow-up requests.
                        int count = loginListObject.getAsNumber("Count").intValue();
                        if (count <= 0)
                            return;
                        JSONArray accInfo = (JSONArray) loginListObject.get("Accinfo");
                        if (null != accInfo && !accInfo.isEmpty()) {
                            for (int i = 0; i < accInfo.size(); i++) {
                                JSONObject info = (JSONObject) accInfo.get(i);
                                int nCid = info.getAsNumber("CID").intValue();
                                // The entry whose CID equals this login's cid gives the server
                                // address. Example: ServiceIP h and Port 7000 give "h:7000",
                                // stored on the user.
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

            // Unless link type is 1, a non-empty field 81 is shown in an information dialog.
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

            // The account reply is now in; refreshMonitorPage needs this flag in both modes.
            accountResponded = true;
        }

        String loginType = currentUser.getLoginType();
        // Follow-up queries by login type: 8 and 10 send Request_LoginOverBat, 6 requests holdings
        // and then FXTZ, and 0, 5 and 7 send the 6040 list query and holdings. Their replies set
        // the flags refreshMonitorPage checks.
        if (loginType.equalsIgnoreCase("8")) {
            PbJYDataManager.getInstance().Request_LoginOverBat(cid,0,"");
        } else if (loginType.equalsIgnoreCase("6")) {
            PbJYDataManager.getInstance().Request_HoldStock(cid,mPagerId,mPagerId,null,null);
            // Posted rather than called directly, so the FXTZ request goes out on a later handler
            // turn after the holdings request.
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

        // Builds today's date as year, month and day digits; Calendar.MONTH is zero-based, hence
        // the increment. Example: month index 2 becomes "03" and day 5 becomes "05", and the query
        // text is "248:" followed by the date.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int nMonth = calendar.get(Calendar.MONTH);
        int nDay = calendar.get(Calendar.DAY_OF_MONTH);
        nMonth ++;

        String strMonth = (nMonth < 10)?("0"+nMonth):String.valueOf(nMonth);
        String strDay = (nDay < 10)?("0"+nDay):String.valueOf(nDay);
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf(year));
        sb.append(strMonth);
        sb.append(strDay);
        String todayStr = String.format("%s:%s", "248", sb.toString());
        PbJYDataManager.getInstance().Request_ListQuery(6071,mPagerId,mPagerId,cid,todayStr);

        // Clearing currentUser makes a repeated login reply for this cid stop at the null check.
        currentUser = null;
        refreshMonitorPage();
    }

    /**
     * Reply 6018 for the current cid sets isAutoLogin, one of the conditions refreshMonitorPage
     * needs in both modes.
     */
    private void onTradeLoginReady(int cid) {
        if (lastSelectedIndex != cid)
            return;
        isAutoLogin = true;
        refreshMonitorPage();
    }

    /**
     * The FXTZ reply counts only in quick-trade mode; otherwise refreshMonitorPage does not wait
     * for it.
     */
    private void onFxtzReady(int cid) {
        if (lastSelectedIndex != cid)
            return;
        if (!isLoginTypeSelected)
            return;
        fxtzReady = true;
        refreshMonitorPage();
    }

    /**
     * The holdings reply counts only in quick-trade mode, like the FXTZ reply.
     */
    private void onHoldStockReady(int cid) {
        if (lastSelectedIndex != cid)
            return;
        if (!isLoginTypeSelected)
            return;

        holdStockReady = true;
        refreshMonitorPage();
    }

    /**
     * Status 5 in field 223 of a 56004 push is treated as the holdings being ready; other statuses
     * are ignored.
     */
    private void handleLoginStatus(JSONObject jsonObject, int cid) {
        int loginStatus = PbSTD.StringToInt(jsonObject.getAsString("223"));
        if (loginStatus == 5) {
            onHoldStockReady(cid);
            return;
        }


    }

    /**
     * Called after each reply; posts LOGIN_DATA_OK once the needed flags are set. Quick-trade mode
     * needs all four flags, otherwise the account reply and the 6018 reply are enough.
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

    /**
     * Finishes a successful login: stops progress and the timer, saves or removes the history
     * account per the save checkbox, clears the form, then marks the trade data logged in, makes
     * its cid current, starts the online timer with baoChiTime minutes and decides from
     * linkAccountType whether to show a dialog or go on to the next page.
     */
    private void openAccountActivity() {
        closeProgress();
        stopLoginTimer();
        isZtmsAllowed(loginType);

        // updateSavedAccount's flag means "do not save": a checked save box passes false, which
        // adds the account.
        if (saveAccount) {
            updateSavedAccount(false);
        } else {
            updateSavedAccount(true);
        }

        selectedUser = null;
        //清空数据
        clearInputs();

        // Without trade data under lastSelectedIndex nothing more happens and the user stays on
        // the cleared form.
        PbTradeData data = PbJYDataManager.getInstance().mTradeDataMap.get(lastSelectedIndex);
        if (null != data) {
            data.mTradeLoginFlag = true;
            PbJYDataManager.getInstance().setCurrentCid(lastSelectedIndex);
            PbJYDataManager.getInstance().resetNeedClearConnData();
            PbJYDataManager.getInstance().checkLoginTypeAccounts(mPagerId, mPagerId, loginType, lastSelectedIndex);
            PbJYDataManager.getInstance().clearHistoryConnData(mPagerId, mPagerId);

            PbJYDataManager.getInstance().startTradeOnlineTimer(802002,802002,baoChiTime);

            dismissAlert();
            closeProgress();
            // Link type 1: the dialog's right button opens password change without a cid
            // (Integer.MAX_VALUE) and its left button continues to the next page. Type 2 was
            // already handled in showLinkDialogIfNeeded, so it does not navigate here.
            if (1 == linkAccountType) {
                final PbLinkAccountsDialogs dialog = new PbLinkAccountsDialogs(getActivity());
                dialog.setLeftButtonAppearance("取消", false);
                dialog.setRightButtonAppearance("去修改", false);
                dialog.setContent(linkAccountMessage);
                dialog.setOnButtonClickedListener(new PbLinkAccountsDialogs.OnButtonClickedListener() {
                    @Override
                    public void onRightButtonClicked(View view, PbLinkAccountsDialogs dialogs) {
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

    /**
     * Chooses where to go after login. History and password-change flows return to the trade
     * guide; otherwise a goto type of 0 or more, or -1, opens loginType's business page and other
     * values go to the guide. It then runs the daily statement check and the eligibility check,
     * resets the flags and, for type 8, starts account binding.
     */
    private void goToNextPage(){
        if (fromHistory  ||  isPwdChangeFlow){
            gotoTradeGuide(loginType);
        } else {
            int gotoLoginType = PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType());
            if (gotoLoginType >= 0 || gotoLoginType == -1) {
                openPageByLoginType(loginType);
            }else {
                gotoTradeGuide(loginType);
            }
        }

        processJYJSD();

        startEligibility();

        resetFlags();
        if (loginType.equals("8")) {
            PbBindAccountManager.getInstance().startBindingAccount();
        }
    }

    /**
     * Opens the password change page; Integer.MAX_VALUE means no cid extra is added.
     */
    private void openPwdChangeActivity(int cid) {
        closeProgress();
        stopLoginTimer();
        Intent intent = new Intent(getActivity(), PbTradePwdChangeActivity.class);
        if (Integer.MAX_VALUE != cid) {
            intent.putExtra("com.boyitest.pbmobile.TRADE_LOGIN_CID", cid);
        }
        startActivity(intent);
    }

    /**
     * Reads the link type (field 86) and message (87) from the login record. Type 2 shows a dialog
     * whose right button opens password change for this cid and whose left button only closes
     * progress and the timer, and returns true so handleLoginResponse stops. Any other type
     * returns false and is handled after login.
     */
    private boolean showLinkDialogIfNeeded(final int cid,JSONObject data){
        //链接账户类型及提示信息
        String linkType = data.getAsString("86");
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

    /**
     * Starts the eligibility process only for login types 0, 5 and 6, using the cid of this login.
     */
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
        if (strLoginType.equalsIgnoreCase("8")) {
            // Missing trade data fails the check; login types other than 8 always pass.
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
        mPagerId = 802002;
        mBaseHandler = loginHandler;
        account = "";
        password = "";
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
        // Hides the system keyboard for this field's window when the input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Wires accountEdit: typing filters the history dropdown, and a touch opens the custom digit
     * keyboard in place of the system one.
     */
    private void initAccountViews(){
        //账号
        accountLayout = rootView.findViewById(R.id.rlayout_zhanghu_edit);
        accountEdit = rootView.findViewById(R.id.edit_zhanghu);
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text filters the dropdown; empty text dismisses it and hides the clear
                // icon.
                if (s.length() > 0) {
                    updateAccountPop(false);
                    clearAccountIcon.setVisibility(View.VISIBLE);
                } else {
                    updateAccountPop(true);
                    clearAccountIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Returning true consumes every touch, so the EditText's own handling, including the
        // system keyboard, does not run; the keyboard below is shown for every event of the
        // gesture, while the dropdown and focus are handled only on ACTION_UP.
        accountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    accountEdit.requestFocus();
                    if (historyAccounts != null && !historyAccounts.isEmpty()) {
                        showAccountPop(accountLayout, historyAccounts);
                    }
                    //关闭系统键盘
                    hideSoftInputMethod(accountEdit);
                }
                if (mPbDigitKeyboardZh == null) {
                    mPbDigitKeyboardZh = new PbDigitKeyboard(mActivity, accountZhKeyboardListener, accountEdit);
                    attachKeyboardListener(mPbDigitKeyboardZh);
                } else {
                    mPbDigitKeyboardZh.ResetKeyboard(accountEdit);
                }
                mPbDigitKeyboardZh.setOutsideTouchable(true);
                mPbDigitKeyboardZh.setFocusable(false);
                mPbDigitKeyboardZh.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return true;
            }
        });
    }

    /**
     * Shows, filters or hides the history dropdown. With isClearText and an existing popup it is
     * dismissed; otherwise empty text shows all history and other text lists the accounts that
     * start with it. Example: history 1001, 1002, 2001 and text "10" list 1001 and 1002; text
     * "1001" exactly closes the dropdown. If isClearText is true but no popup exists yet, the else
     * branch runs and, with empty text, opens the full list.
     */
    private void updateAccountPop(boolean isClearText) {
        if (isClearText  && historyAccountPopWindow!= null) {
            historyAccountPopWindow.dismiss();
        } else {
            String accountText = accountEdit.getText().toString().trim();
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
                        if (currentAccount.startsWith(accountText)) {
                            tempList.add(tempUser);
                        }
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

    /**
     * The first call builds the popup, which shows itself in its constructor; later calls re-show
     * it. filteredAccounts is refilled in place because the adapter and popWindowCallBack both
     * hold it, and the adapter and callback are set again on every call after the show.
     */
    protected void showAccountPop(View view,ArrayList<PbUser> data) {
        //初始化PopupWindow
        if (historyAccountPopWindow == null) {
            historyAccountPopWindow = new PbHistoryAccountPopWindow(view, data.size());
        } else {
            historyAccountPopWindow.showAtAnchor(view,data.size());
        }
        if (filteredAccounts == null) {
            filteredAccounts = new ArrayList<>();
        }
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
                // isKeyboardShown is cleared on every text change, so the show-password toggle can
                // rewrite the field afterwards.
                if (s.length() > 0) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(View.INVISIBLE);
                }
                isKeyboardShown = false;
            }
        });
        // On ACTION_UP the show-password state is copied into isPasswordHidden and the digit
        // keyboard bound to keyboardClickListener2 is shown; all touches are consumed so the
        // system keyboard stays closed.
        passwordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    passwordInput.requestFocus();
                    //关闭系统键盘
                    hideSoftInputMethod(passwordInput);
                    isPasswordHidden = showPasswordCheck.isChecked();
                    if (mPbDigitKeyboard == null) {
                        mPbDigitKeyboard = new PbDigitKeyboard(mActivity, keyboardClickListener2, passwordInput);
                        attachKeyboardListener(mPbDigitKeyboard);
                    } else {
                        mPbDigitKeyboard.ResetKeyboard(passwordInput);
                    }
                    mPbDigitKeyboard.setOutsideTouchable(true);
                    mPbDigitKeyboard.setFocusable(false);
                    mPbDigitKeyboard.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * Stores a node index for a login type; null or empty types and negative indexes are ignored.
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
     * Returns the stored node index, or 0 for a null, empty or unknown type.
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

    /**
     * Setters meant to run before the view is built: initViews reads fromHistory and
     * isPwdChangeFlow to choose which controls show.
     */
    public void setLoginType(String loginType, boolean fromHistory) {
        this.loginType = loginType;
        this.fromHistory = fromHistory;
    }

    /**
     * Records node 0 for the type so getLoginTypeIndex returns the first node for it.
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

    /**
     * Subscribes to the keyboard's show/hide callbacks so the form scrolls to keep the edited
     * field visible. The three keyboard classes have separate listener interfaces, hence the
     * instanceof branches; any other PopupWindow is ignored.
     */
    private void attachKeyboardListener(final PopupWindow keyboard) {
        if (keyboard == null) {
            return;
        }

        if (loginHandler == null) {
            return;
        }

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

    /**
     * On show, computes the offset, cancels any pending reset and scrolls. On hide, the reset is
     * delayed 100 ms; a show arriving within that time, as when one keyboard replaces another,
     * removes the pending reset before it runs.
     */
    private void onKeyboardStateChanged(boolean isShow, EditText tempKeyboardEdit, PopupWindow keyboard) {
        if (isShow) {
            keyboardScrollY = calculateScrollDis(keyboard, tempKeyboardEdit);
            loginHandler.removeCallbacks(resetScrollRunnable);
            loginHandler.post(scrollRunnable);
        } else {
            loginHandler.postDelayed(resetScrollRunnable, 100);
        }
    }

    // 设置不调用系统键盘
    public void hideSoftInputMethod(EditText ed) {
        hideSysSoftInputMethod(ed);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int currentVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        // API 16 and later have setShowSoftInputOnFocus, API 14 and 15 setSoftInputShownOnFocus;
        // it is called by reflection with false so the field keeps focus and caret without the
        // system keyboard. Older versions, or a missing method, fall back to TYPE_NULL input.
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

    /**
     * The host activity must implement PbOnTradeFragmentListener; gotoTradeGuide and
     * openPageByLoginType call it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            tradeFragmentListener = (PbOnTradeFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Showing again clears inputs and re-runs the login-type flow. When hidden with a history
     * popup present, the method returns right after dismissing it, so progress and the timer are
     * left running in that case.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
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
        // The system keyboard is suppressed for accountEdit each time the visible fragment
        // resumes.
        if (!isHidden()) {
            resetLoginForm();
            hideSoftInputMethod(accountEdit);
        } else {
            // 界面隐藏时，关闭历史账户弹出框
            if (historyAccountPopWindow != null) {
                historyAccountPopWindow.dismiss();
            }
        }
    }

    /**
     * Looks up and wires every control. Which controls show depends on fromHistory and
     * isPwdChangeFlow, so the setters must run before initView.
     */
    private void initViews() {
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_login_container_except_title);
        // Stored as the scroll position resetScrollRunnable returns to.
        loginTimeoutSeconds = bottomLayout.getTop();
        logoImage = (ImageView) rootView.findViewById(R.id.img_public_head_left_back);
        logoImage.setOnClickListener(this);
        if (fromHistory || isPwdChangeFlow) {
            logoImage.setVisibility(View.VISIBLE);
        } else {
            logoImage.setVisibility(View.GONE);
        }

        accountHintText = (TextView) rootView.findViewById(R.id.tv_public_head_middle_name);
        accountHintText.setVisibility(View.VISIBLE);
        accountHintText.setText(R.string.IDS_jydl);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.llayout_trade_login);
        loginChooseLayout = (LinearLayout) rootView.findViewById(R.id.llayout_login_choose);
        if (fromHistory || isPwdChangeFlow) {
            loginChooseLayout.setVisibility(View.GONE);
        } else {
            loginChooseLayout.setVisibility(View.VISIBLE);
        }

        dlzhButton = (Button) rootView.findViewById(R.id.btn_trade_login_dlzh);
        dlzhButton.setOnClickListener(this);
        itemsLayout = (LinearLayout) rootView.findViewById(R.id.llayout_trade_login_items);
        itemsLayout.setVisibility(View.VISIBLE);
        actionButton = (Button) rootView.findViewById(R.id.btn_trade_login_ydlzh);
        actionButton.setOnClickListener(this);
        loggedInAccountsLayout = (LinearLayout) rootView.findViewById(R.id.llayout_already_login_acc);
        loggedInAccountsLayout.setVisibility(View.GONE);
        loginTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_jiaoyileixing);
        loginTypeLayout.setOnClickListener(this);
        loginTypeText = (TextView) rootView.findViewById(R.id.tv_jiaoyileixing_input);
        loginTypeArrow = (ImageView) rootView.findViewById(R.id.img_jiaoyileixing_btn);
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
        isPasswordHidden = showPasswordCheck.isChecked();
        showPasswordCheck.setOnCheckedChangeListener(this);
        initPasswordViews();
        // The account/password keyboard listeners work on these names.
        mRootView = rootView;
        mAccountEdit = accountEdit;
        mPasswordEdit = passwordInput;
        verifyTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_yanzhengma);
        verifyTypeText = (TextView) rootView.findViewById(R.id.tv_yanzhengma);
        clearVerifyCodeIcon = (ImageView) rootView.findViewById(R.id.iv_yzm_clear);
        clearVerifyCodeIcon.setOnClickListener(this);
        verifyCodeInput = (EditText) rootView.findViewById(R.id.edit_yanzhengma);
        // Hidden until a node declares verify types in setupVerifyTypes.
        verifyCodeInput.setVisibility(View.GONE);
        captchaImage = (ImageView) rootView.findViewById(R.id.iv_showCode);
        captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        captchaImage.setOnClickListener(this);
        captchaImage.setVisibility(View.GONE);
        commPwdText = (TextView) rootView.findViewById(R.id.tv_tongxunmima);
        commPwdLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_tongxunmima);
        commPasswordEdit = (EditText) rootView.findViewById(R.id.edit_tongxunmima);
        // Hidden until the node's CommunicationPassword is 1.
        commPwdLayout.setVisibility(View.GONE);
        clearCommPwdIcon = (ImageView) rootView.findViewById(R.id.iv_txmm_clear);
        clearCommPwdIcon.setOnClickListener(this);
        accountTitleText = (TextView) rootView.findViewById(R.id.tv_baochitime);
        accountTitleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        accountTitleText.getPaint().setAntiAlias(true);
        accountTitleText.setOnClickListener(this);
        // Needs accountTitleText, found just above, to show the stored minutes.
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
        // With a link configured, login stays disabled until the notice link is opened or its
        // checkbox enables it; see onClick and onCheckedChanged.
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

    /**
     * Order matters: the modules must be queried before loadTradeSpeedConfig uses
     * tradeSpeedModule, the configuration must be parsed before filterSupportedLoginTypes, and
     * loginTypeIndexMap is recreated before refreshLoginType. Stale connection data is cleared
     * first when the data manager flags it.
     */
    private void initData3() {

        if (PbJYDataManager.getInstance().IsNeedClearConnData()) {
            PbJYDataManager.getInstance().clearTradeConnectData();
            PbJYDataManager.getInstance().resetNeedClearConnData();
        }
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);

        tradeSpeedModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, tradeSpeedModule);

        loadServerConfig();

        loadTradeSpeedConfig();
        filterSupportedLoginTypes();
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
            // Example: a value of 1 sets isLoggingIn to true; a missing key reads as 0 and sets it
            // false.
            int nSelectSerByAcc = iniFile.ReadInt("SelectServByAcc", "SelectServByAcc", 0);
            isLoggingIn = nSelectSerByAcc > 0 ? true : false;
        }
    }

    /**
     * 加载服务器端配置信息。
     */
    private void loadTradeSpeedConfig() {
        // Two-pass read: a 1024-byte buffer first, and a positive result is taken as the size to
        // read again into a buffer one byte larger. -1 and -3 are the file and parse errors and
        // end the load.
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
        // Trailing zero bytes are trimmed. Example: a 10-byte buffer with data in the first 7
        // bytes ends the loop at index 6, nLength becomes 7 and 7 bytes are decoded.
        int nLength = buffLogin.length - 1;
        while (nLength >= 0 && buffLogin[nLength] == 0) {
            nLength--;
        }
        if (nLength < 0) {
            nLength = 0;
        }
        nLength++;
        // Decoded with the platform default charset.
        configText = new String(buffLogin, 0, nLength);
        if (configText == null || configText.isEmpty()) {
            PbLog.e("PbTradeLoginFragment", "tradespeed test error!");
            return;
        }

        // A parse failure leaves loginResultJson null; filterSupportedLoginTypes then returns
        // early and loginTypeList stays null.
        loginResultJson = (JSONObject) JSONValue.parse(configText);
        if (loginResultJson == null) {
            Toast.makeText(mActivity, "配置文件有误", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Intersects the app's supported types with the configuration's LoginType array, keeping the
     * app list's order. Example: supported [0, 6, 8] and configured [8, 0] give [0, 8]. A type
     * listed twice in the configuration is added twice.
     */
    private void filterSupportedLoginTypes() {
        if (loginResultJson == null) {
            return;
        }

        JSONArray allLoginTypes = (JSONArray) (loginResultJson.get("LoginType"));

        JSONArray supportLoginTypes = new JSONArray();

        ArrayList<String> supportLoginTypesArray = PbGlobalData.getInstance().getJYSupportTypeArray();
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
        // History and password-change flows skip the automatic jump and show the login form.
        if (fromHistory || isPwdChangeFlow) {
            resetLoginView();
            return;
        }

        // Clears the type and server shown and makes the server row unclickable until a node is
        // loaded.
        loginTypeText.setText("");
        accountInfoJson = null;
        currentNodeIndex = 0;
        serverText.setText("");
        currentNode = null;
        serverLayout.setClickable(false);

        // When the data manager says no refresh is needed, the form is shown without the jump
        // logic; gotoTradeGuide, openPageByLoginType and the chooser clicks clear that flag.
        if (!PbJYDataManager.getInstance().mIsNeedLoginRefresh) {
            resetLoginView();
            return;
        }
        // A single supported type becomes the goto type, so the code below jumps straight to its
        // logged-in user if there is one.
        if (loginTypeList != null && loginTypeList.size() == 1) {
            String loginType = (String) loginTypeList.get(0);
            PbJYDataManager.getInstance().setGotoLoginType(loginType);
        }
        String gotoLogin = PbJYDataManager.getInstance().getGotoLoginType();
        int gotoLoginType = PbSTD.StringToInt(gotoLogin);

        // Goto type 0 or more opens that type's logged-in user, -1 checks all logged-in users,
        // anything else shows the form.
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
        // Login type 0 also accepts users logged in with type 5.
        if (loginType.equalsIgnoreCase("0")) {
            users.addAll(PbJYDataManager.getInstance()
                    .getAlreadyLoginUserArrayFromLoginType("5"));
        }
        int size = users.size();
        if (size == 0) {
            this.loginType = loginType;
            fromHome = true;
            resetLoginView();
            return;
        }
        // The last user in the list is made current; if no trade data is found for it, nothing is
        // shown or opened.
        PbUser user = users.get(size - 1);
        PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(),
                user.getAccountType(), user.getLoginType());
        PbTradeData gtd = PbJYDataManager.getInstance().getCurrentTradeData();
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

        // One logged-in user opens directly; several show the selection list.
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
        // Swaps the button colours so the active tab uses pb_color1 and the other pb_color18.
        if (isShowAlreadyLogin) {
            dlzhButton.setTextColor(getResources().getColor(R.color.pb_color18));
            actionButton.setTextColor(getResources().getColor(R.color.pb_color1));
            itemsLayout.setVisibility(View.GONE);
            loggedInAccountsLayout.setVisibility(View.VISIBLE);
        } else {
            dlzhButton.setTextColor(getResources().getColor(R.color.pb_color1));
            actionButton.setTextColor(getResources().getColor(R.color.pb_color18));
            itemsLayout.setVisibility(View.VISIBLE);
            loggedInAccountsLayout.setVisibility(View.GONE);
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

        // Rebuilds the adapter each time and preselects the current user's row (-1 when none). A
        // row tap makes that account current and opens its page; goto types other than 0 or more
        // and -1 go to the trade guide.
        switchLoginPanel(true);//true 显示已登录面板

        alreadyLoginListView = (ListView) rootView.findViewById(R.id.lv_already_login_accounts);

        loadAlreadyLoginUsers();

        if (alreadyLoginUsers == null) {
            return;
        }

        if (alreadyLoginUsers.isEmpty()) {
            return;
        }

        alreadyLoginAdapter = new PbAlreadyLoginAccountAdapter(alreadyLoginUsers, mActivity, loginHandler);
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

        // Resets the account field, restores the save checkbox from preferences, then loads this
        // type's saved accounts and fills in the first one. With no saved accounts the field stays
        // empty and historyAccounts keeps the cleared list.
        if (historyAccounts != null) {
            historyAccounts.clear();
        }

        this.account = "";
        // Setting the text fires accountEdit's watcher, which updates the dropdown before the list
        // below is loaded.
        accountEdit.setText("");

        saveAccount = PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsSaveAccount", false);
        agreementCheck.setChecked(saveAccount);

        ArrayList<PbUser> currentAccountList = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);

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

        PbUser firstUser = historyAccounts.get(0);
        // The first saved account becomes selectedUser so loadCurrentNode picks its node and
        // account type.
        this.selectedUser = firstUser;
        loadCurrentNode();
        String account = firstUser.getAccount();
        accountEdit.setText(account);
        accountEdit.setSelection(account.length());
    }

    /**
     * 获取时间配置。
     */
    private void loadTimeoutConfig() {
        // Online time in minutes from preferences, 30 when unset; the time dialog writes the same
        // key.
        baoChiTime = PbPreferenceEngine.getInstance().getInt("tradeLoginConfig", "Timeout", 30);
        accountTitleText.setText(baoChiTime + "分钟");
    }

    /**
     * 根据可选登录类型的数量更新箭头显示和可点击状态。
     */
    private void updateLoginTypeArrow() {
        if (loginTypeList == null || loginTypeList.isEmpty()) {
            return;
        }
        // A single login type cannot be changed, so the row is not clickable and the arrow hides.
        if (loginTypeList.size() == 1) {
            loginTypeLayout.setClickable(false);
            loginTypeArrow.setVisibility(View.INVISIBLE);
        } else {
            loginTypeLayout.setClickable(true);
            loginTypeArrow.setVisibility(View.VISIBLE);
        }

        initLoginType();
    }

    /**
     * 保存或删除账户
     *
     * @param isSaveNotAccount true 时从已保存账户中删除
     */
    private void updateSavedAccount(boolean isSaveNotAccount) {
        // Builds the saved record from loginType, mAccountType, mAccount, nodeName, mUserName and
        // nodeId, then adds it (at 0) or removes it and stores the checkbox state.
        PbUser savedUser = new PbUser(loginType, mAccountType, mAccount, nodeName, mUserName, nodeId);
        if (!isSaveNotAccount) {
            PbJYAccountDataManager.getInstance().AddToMyTradeAccount(savedUser, 0);
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsSaveAccount", true);
        } else {
            PbJYAccountDataManager.getInstance().RemoveFromMyTradeAccount(savedUser);
            PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsSaveAccount", false);
        }
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for all clickable controls, compared by view id.
        int id = v.getId();
        if (id == loginButton.getId()) {
            // Login is blocked until the risk notice has been opened. The link handler below sets
            // isInputEnabled to true.
            if (isInputEnabled) {
                attemptLogin();
            } else {
                showAlert("请确认已读电子交易风险书");
            }
        } else if (id == loginTypeLayout.getId()) {
            // When isLoginTypeNull is set, the chooser opens only if the current type is 0 or 5
            // and the list holds both 0 and 5.
            if (isLoginTypeNull) {
                if (loginType == null || !loginType.equalsIgnoreCase(String.valueOf(0)) && !loginType.equalsIgnoreCase(String.valueOf(5)))
                    return;
                if (loginTypeList == null || loginTypeList.isEmpty() || !loginTypeList.contains(String.valueOf(0)) || !loginTypeList.contains(String.valueOf(5))) {
                    return;
                }
            }
            boolean inputNull = loginTypeText.getText().length() <= 0;
            Intent intentLoginType = new Intent(mActivity, PbTradeLeiXingActivity.class);
            if (loginTypeList != null) {
                intentLoginType.putExtra("LoginTypeList", loginTypeList);
                intentLoginType.putExtra("CurrentLoginTypeIndex", loginTypeIndex);
                intentLoginType.putExtra("InputNull", inputNull);
            }
            // Cleared before the chooser starts, so a refreshLoginType run meanwhile shows the
            // form instead of jumping to a logged-in page.
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivityForResult(intentLoginType, LOGIN_TYPE_QUEST);

        } else if (id == serverLayout.getId()) {
            boolean inputNull = serverText.getText().length() <= 0;
            Intent intent = new Intent(mActivity, PbTradeServerChooseActivity.class);
            if (accountInfoJson != null) {
                intent.putExtra("NodeList", accountInfoJson);
                intent.putExtra("CurrentLoginServerIndex", currentNodeIndex);
                intent.putExtra("InputNull", inputNull);
            }
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivityForResult(intent, SERVER_QUEST);
        } else if (id == accountTypeText.getId()) {
            // The popup is rebuilt on each open; one that is already showing is left alone.
            if (mAccountTypePopup != null && mAccountTypePopup.isShowing()) {
                return;
            }
            showAccountTypePopup();
            mAccountTypePopup.showAsDropDown(accountLayout2);
        } else if (id == verifyTypeText.getId()) {
            if (mYanZhengPopup != null && mYanZhengPopup.isShowing()) {
                return;
            }
            showVerifyTypePopup();
            mYanZhengPopup.showAsDropDown(verifyTypeLayout);
        } else if (id == captchaImage.getId()) {
            captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        } else if (id == accountTitleText.getId()) {
            if (mBaoChiTimeDialog != null && mBaoChiTimeDialog.isShowing())
                return;
            showBaoChiTimeDialog();
        } else if (id == loginButtonText.getId()) {
            procOpenAccount();
        } else if (id == dlzhButton.getId()) {
            onSaveAccountClicked();
        } else if (id == actionButton.getId()) {
            showAlreadyLoginList();
        } else if (id == clearAccountIcon.getId()) {
            accountEdit.setText("");
            accountEdit.requestFocus();
        } else if (id == clearPasswordIcon.getId()) {
            // Clearing the shown password does not reset the password field; clearInputs and
            // checkLoginInput's dialog do that.
            passwordInput.setText("");
            passwordInput.requestFocus();
            isShowKeyBord = true;
        } else if (id == clearVerifyCodeIcon.getId()) {
            verifyCodeInput.setText("");
            verifyCodeInput.requestFocus();
        } else if (id == clearCommPwdIcon.getId()) {
            commPasswordEdit.setText("");
            commPasswordEdit.requestFocus();
        } else if (id == logoImage.getId()) {
            mActivity.finish();
        } else if (id == downloadLinkText.getId() || id == accountNameText.getId()) {
            autoLoginCheckBox.setChecked(true);
            isInputEnabled = true;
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
        // When the node requires SMS verification and no phone number is saved, the verification
        // page opens instead and the user taps login again afterwards.
        if (isSmsVerifyRequired() && !hasSavedPhoneNumber()) {
            startSmsVerification();
            return;
        }
        // Without account type codes no node was loaded, so nothing happens and no message is
        // shown.
        if (accountTypeCodes == null) {
            return;
        }
        // accountTypeIndex must be a valid position in accountTypeCodes, otherwise get throws;
        // the element is cast straight to String.
        mAccountType = (String) accountTypeCodes.get(accountTypeIndex);
        mAccount = accountEdit.getText().toString();
        // checkLoginInput shows its own alert on failure.
        if (checkLoginInput()) {
            if(isAccountAlreadyLoggedIn()){
                showAlert("账号已登录!");
                return;
            }
            // Progress and the 45-second timer start before the node is selected and the thread
            // launched; each failure path closes both.
            showProgress();
            startLoginTimer();
            // TSP_SetCurrentNode takes a one-based node number.
            if(mIsshowALLTrader){
                ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, currentNodeIndex+1,true);
            } else {
                ((PbTradeSpeedService) tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, currentNodeIndex+1);
            }
            HashMap<String, String> userInfoExtended = new HashMap<>();
            // Verify types other than 1 send their type as key 68 and the input as key 69; a
            // type-1 captcha is checked locally in checkLoginInput and not sent.
            if (verifyTypes != null && !verifyTypes.isEmpty()) {
                String verifyCodeType = (String) verifyTypes.get(verifyTypeIndex);
                int verifyType = Integer.parseInt(verifyCodeType);
                if (verifyType != 1) {
                    userInfoExtended.put("68", String.valueOf(verifyType));
                    userInfoExtended.put("69", verifyCodeInput.getText().toString());
                }
            }
            // The comm password goes out as key 350 with "10" under key 349.
            if (isDynamicPasswordRequired) {
                String commPassword = commPasswordEdit.getText().toString();
                String commPwdVer = "10";
                userInfoExtended.put("349", commPwdVer);
                userInfoExtended.put("350", commPassword);
            }

            // A phone number saved by SMS verification overrides the global one in the device
            // info.
            String phoneNum = PbGlobalData.getInstance().getPhoneNum();
            String smsVerifyPhoneNum = PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", "");
            if (!TextUtils.isEmpty(smsVerifyPhoneNum)) {
                phoneNum = smsVerifyPhoneNum;
            }
            String strDeviceInfo = PbGlobalData.getInstance().getDeviceJsonInfo(loginType, phoneNum, userInfoExtended);
            startLoginThread(mPagerId, mPagerId, loginType,
                    mAccountType, mAccount, password, nodeName, nodeId, 0, strDeviceInfo);
        }
    }

    private void onSaveAccountClicked() {
        switchLoginPanel(false);
    }

    /**
     * A null type, account type or account returns true, which shows the already-logged-in alert
     * and blocks the login. Otherwise the result is true only for a logged-in user with the same
     * type, account type and account whose trade data is flagged logged in.
     */
    private boolean isAccountAlreadyLoggedIn() {
        if (loginType == null || mAccountType == null || mAccount == null) {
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
            boolean tradeLoginFlag = tradeDataMap.get(user.getCid()).mTradeLoginFlag;
            if (loginType.equals(user.getLoginType()) && mAccountType.equals(user.getAccountType())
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

    /**
     * Switches to the guide fragment, then opens the business page for the type by page id: 8, 6,
     * 0 or 5, 7 and 10 each have one, and any other type only gets the guide.
     */
    private void openPageByLoginType(String sLoginType) {
        tradeFragmentListener.gotoTradeGuideFragment(sLoginType);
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
     * Position of the data manager's current user in alreadyLoginUsers, matched by cid, or -1 when
     * there is none.
     */
    private int findCurrentUserIndex() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return -1;
        }
        Integer cid = currentUser.getCid();
        for (int i = 0; i < alreadyLoginUsers.size(); i++) {
            if (cid == alreadyLoginUsers.get(i).getCid()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Refills alreadyLoginUsers in place, so an adapter holding it sees the new content after
     * notifyDataSetChanged; returns that same list.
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
     * Validates in order: login type name, node name, account, password, then the verification
     * code and the comm password. The first four failures show a dialog and reach the return false
     * at the end; the later ones return false directly.
     */
    private boolean checkLoginInput() {
        // check loginType
        if (loginTypeName == null || loginTypeName.length() == 0) {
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
        else if (nodeName == null || nodeName.length() == 0) {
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
                            accountEdit.setText("");
                        }
                    }).show();
        } else if (password == null || password.length() == 0) {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("密码不能为空!").setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            passwordInput.setText("");
                        }
                    }).show();
        }
        // 验证方式
        else {
            if (verifyTypes != null && !verifyTypes.isEmpty()) {
                String inputYanZhengma = verifyCodeInput.getText().toString();

                String verifyCodeType = (String) verifyTypes.get(verifyTypeIndex);
                int verifyType = Integer.parseInt(verifyCodeType);
                // Type 1 compares the input case-insensitively with PbCheckCode's current code; on
                // a mismatch, confirming the dialog clears the input and draws a new captcha.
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
                                        verifyCodeInput.setText("");
                                        captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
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
            if (isDynamicPasswordRequired) {
                String commPassword = commPasswordEdit.getText().toString();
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

    /**
     * Builds a new dialog each time; a showing one is dismissed first, which also nulls the field
     * so a fresh Dialog is created. The checked cell is the one whose minutes equal baoChiTime.
     * Example: baoChiTime 30 checks index 3, and tapping index 5 saves 120 and closes the dialog.
     */
    private void showBaoChiTimeDialog() {
        int themeResId = R.style.AlertDialogStyle;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_set_online_time, null);
        mBaoChiTimeDialog_Text = (TextView) view.findViewById(R.id.tv_current_baochitime);

        dismissBaoChiTimeDialog();
        if (mBaoChiTimeDialog == null) {
            mBaoChiTimeDialog = new Dialog(mActivity, themeResId);
        }
        mBaoChiTimeDialog.setContentView(view);

        // Set Gridview
        GridView gv_online_time_list = (GridView) view.findViewById(R.id.gv_online_time_list);

        ArrayList<String> aList = new ArrayList<>();
        mBaoChiTimeDialog_Text.setText(baoChiTime + "分钟");
        // If no entry matches baoChiTime, mTradeTimeIndext keeps its previous value (4 at start).
        for (int i = 0; i < TRADE_ONLINE_TIME_STRING_ARRAY.length; i++) {
            aList.add(TRADE_ONLINE_TIME_STRING_ARRAY[i]);
            if (baoChiTime == TRADE_ONLINE_TIME_ARRAY[i]) {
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
                baoChiTime = TRADE_ONLINE_TIME_ARRAY[mTradeTimeIndext];
                PbPreferenceEngine.getInstance().saveInt("tradeLoginConfig", "Timeout", baoChiTime);
                dismissBaoChiTimeDialog();
            }
        });


        mBaoChiTimeDialog.setCancelable(true);
        mBaoChiTimeDialog.setCanceledOnTouchOutside(true);
        mBaoChiTimeDialog.show();
    }

    /**
     * The label is refreshed only when a dialog was actually showing.
     */
    private void dismissBaoChiTimeDialog() {
        if (mBaoChiTimeDialog != null && mBaoChiTimeDialog.isShowing()) {
            mBaoChiTimeDialog.cancel();
            mBaoChiTimeDialog.dismiss();
            mBaoChiTimeDialog = null;
            accountTitleText.setText(baoChiTime + "分钟");
        }
    }

    /**
     * Half the screen width with wrapped height; a new popup and adapter are built on every open.
     * ColorDrawable(00000000) is an octal literal 0, a transparent colour.
     */
    private void showVerifyTypePopup() {
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        View view = layoutInflater.inflate(R.layout.pb_trade_login_popwindow, null);
        WindowManager wm = mActivity.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int width = size.x / 2;
        mYanZhengPopup = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        mYanZhengPopup.setBackgroundDrawable(new ColorDrawable(00000000));
        mYanZhengPopup.setFocusable(true);

        mServerListLv = (ListView) view.findViewById(R.id.lv_trade_login_popwindow);

        ArrayList<String> yanzhengDataList = new ArrayList<>();
        for (String yanzhengName : verifyTypeNames) {
            yanzhengDataList.add(yanzhengName);
        }

        mServerListLv.setAdapter(new YanZhengAdapter(mActivity, yanzhengDataList));
    }

    /**
     * Same construction for the account types, listing accountTypeLabels.
     */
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
        for (String accountTypeName : accountTypeLabels) {
            accountTypeDataList.add(accountTypeName);
        }

        mAccountTypeListLv.setAdapter(new AccountTypeAdapter(mActivity, accountTypeDataList));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are ignored.
        if(data==null){
            return;
        }
        Bundle b = data.getExtras();
        if (requestCode == LOGIN_TYPE_QUEST && resultCode == LOGIN_TYPE_TRANS) {
            loginTypeIndex = b.getInt("LoginTypeIndex");
            // LoginTypeIndex must index loginTypeList. If the extra is absent, getInt
            // returns 0 and the first type is used.
            loginType = (String) loginTypeList.get(loginTypeIndex);
            // isLoginTypeNull is cleared unless mIsLoginTypeImportChoose is set.
            if (!mIsLoginTypeImportChoose) {
                isLoginTypeNull = false;
            }
            int gotoLoginType = PbSTD.StringToInt(PbJYDataManager.getInstance().getGotoLoginType());
            // A non-negative goto type is replaced by the newly chosen type.
            if (gotoLoginType >= 0) {
                PbJYDataManager.getInstance().setGotoLoginType(loginType);
            }
            // A type seen for the first time starts at node 0; otherwise its remembered node is
            // restored.
            if (!loginTypeIndexMap.containsKey(loginType)) {
                putLoginTypeIndex(loginType, 0);
            }
            currentNodeIndex = getLoginTypeIndex(loginType);
            pendingNodeIndex = -1;
            clearInputs();
            initLoginType();
        } else if (requestCode ==SERVER_QUEST && resultCode == SERVER_BACK) {
            // The chosen server overrides the selected user's node in loadCurrentNode.
            pendingNodeIndex = b.getInt("LoginServerIndex");
            clearInputs();
            loadCurrentNode();
        }
    }

    /**
     * Loads the LoginType_<type> object; the server row is clickable only with more than one node.
     * NodeCount is cast to Integer, so it must parse as an integer value in the JSON.
     */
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

    /**
     * Picks the node: the selected user's node first, then pendingNodeIndex if set, which is also
     * remembered for this type. It then reads NodeName, NodeId and PPFType (empty when missing)
     * and rebuilds the account and verify types. Example: a user on Node3 and no pending choice
     * give index 2; pending 0 gives index 0, stored for the type.
     */
    private void loadCurrentNode() {
        if (accountInfoJson == null) {
            return;
        }
        if (selectedUser != null) {
            currentNodeIndex = findNodeIndex(selectedUser) - 1;
        }
        if (pendingNodeIndex >= 0) {
            if (currentNodeIndex != pendingNodeIndex) {
                currentNodeIndex = pendingNodeIndex;
                putLoginTypeIndex(loginType, currentNodeIndex);
            }
        }
        currentNode = (JSONObject) accountInfoJson.get("Node" + (currentNodeIndex + 1));
        if (currentNode != null) {
            nodeName = currentNode.getAsString("NodeName");
            serverText.setText(nodeName);
            nodeId = currentNode.getAsString("NodeId");
            ppfType = currentNode.getAsString("PPFType");
            if (ppfType == null) {
                ppfType = "";
            }
            setupAccountTypes();
            setupVerifyTypes();
        }
    }

    /**
     * One-based index of the node whose NodeId matches the user's while the user's login type is
     * the current one; the last match wins, and the result is 1 when nothing matches or there is
     * only one node. currentNode and nodeId are left at the last node scanned, and loadCurrentNode
     * overwrites them right after.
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

    /**
     * Reads AccTypeCount, XWLB, AccTypeName and AccType from the node. The selected user's account
     * type picks the starting index, else 0. More than one type adds the arrow and makes the label
     * tappable. accountTypeLabels takes the first AccTypeCount names, so the name array must hold
     * at least that many.
     */
    private void setupAccountTypes() {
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
        accountTypeIndex = 0;
        if (selectedUser != null) {
            accountTypeIndex = findAccountTypeIndex(accountTypeCodes, selectedUser);
        }
        if (accountTypeNames != null && accountTypeNames.size() > 0) {
            accountTypeText.setText((String) accountTypeNames.get(accountTypeIndex));
        }
        Drawable imgArrow = getResources().getDrawable(R.drawable.pb_trade_login_more);
        imgArrow.setBounds(0, 0, imgArrow.getMinimumWidth(), imgArrow.getMinimumHeight());
        if (accountCount > 1) {
            accountTypeText.setCompoundDrawables(null, null, imgArrow, null);
            accountTypeText.setOnClickListener(this);
        } else {
            accountTypeText.setCompoundDrawables(null, null, null, null);
            accountTypeText.setClickable(false);
        }
        accountTypeLabels.clear();
        for (int i = 0; i < accountCount; ++i) {
            accountTypeLabels.add((String) accountTypeNames.get(i));
        }
    }

    /**
     * Case-insensitive match of the user's account type against the codes; 0 when nothing matches.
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

    /**
     * A node with no verify types hides the row and nulls verifyTypes, which makes attemptLogin
     * and checkLoginInput skip verification. Otherwise the first type is selected and the input is
     * configured for it; finally CommunicationPassword 1 shows the comm password field.
     */
    private void setupVerifyTypes() {
        Drawable imgArrow = getResources().getDrawable(R.drawable.pb_trade_login_more);
        imgArrow.setBounds(0, 0, imgArrow.getMinimumWidth(), imgArrow.getMinimumHeight());
        int verifyCount = (int) PbSTD.StringToValue(currentNode.getAsString("VerifyTypeCount"));
        if (verifyCount <= 0) {
            verifyTypeLayout.setVisibility(View.GONE);
            verifyTypes = null;
            return;
        }
        verifyTypeNamesJson = (JSONArray) currentNode.get("VerifyTypeName");
        verifyTypes = (JSONArray) currentNode.get("VerifyType");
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
        verifyTypeIndex = 0;
        for (int i = 0; i < verifyCount; ++i) {
            String strName = (String) verifyTypeNamesJson.get(i);
            verifyTypeNames.add(strName);
        }

        verifyTypeText.setText(verifyTypeNames.get(verifyTypeIndex));
        // verifyCodeInput becomes visible here after being hidden in initViews.
        verifyCodeInput.setVisibility(View.VISIBLE);
        int type = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
        switch (type) {
            case 1:// 图形验证码
                captchaImage.setVisibility(View.VISIBLE);
                captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                verifyCodeInput.setHint("");
                verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:// 动态口令
                captchaImage.setVisibility(View.GONE);
                verifyCodeInput.setHint(mActivity
                        .getResources().getString(R.string.IDS_DongTaiKouLing_hint));
                verifyCodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            default:
                captchaImage.setVisibility(View.GONE);
                break;
        }
        // Each call adds one more TextWatcher to verifyCodeInput; all of them set the same
        // clear-icon visibility.
        bindVerifyInput();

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
     * smsverify 1 or 2 requires SMS verification; 2 also makes startSmsVerification send the
     * upload flag and smsnumber.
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

    /**
     * The touch listener replaces any earlier one; on ACTION_UP it opens the digit keyboard bound
     * to verifyCodeKeyboardListener, and all touches are consumed.
     */
    private void bindVerifyInput() {
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearVerifyCodeIcon.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyCodeIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        verifyCodeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    verifyCodeInput.requestFocus();
                    hideSoftInputMethod(verifyCodeInput);
                    if (mPbDigitKeyboardYzm == null) {
                        mPbDigitKeyboardYzm = new PbDigitKeyboard(mActivity, verifyCodeKeyboardListener,
                                verifyCodeInput);
                        attachKeyboardListener(mPbDigitKeyboardYzm);
                    } else {
                        mPbDigitKeyboardYzm.ResetKeyboard(verifyCodeInput);
                    }

                    mPbDigitKeyboardYzm.setOutsideTouchable(true);
                    mPbDigitKeyboardYzm.setFocusable(false);
                    mPbDigitKeyboardYzm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * Same pattern as bindVerifyInput for the comm password field, which also gets the dot
     * transformation on each tap.
     */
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
                        mPbDigitKeyboardTxmm = new PbDigitKeyboard(mActivity, commPwdKeyboardListener,
                                commPasswordEdit);
                        attachKeyboardListener(mPbDigitKeyboardTxmm);
                    } else {
                        mPbDigitKeyboardTxmm.ResetKeyboard(commPasswordEdit);
                    }
                    commPasswordEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                    mPbDigitKeyboardTxmm.setOutsideTouchable(true);
                    mPbDigitKeyboardTxmm.setFocusable(false);
                    mPbDigitKeyboardTxmm.showAtLocation((View) rootView.findViewById(R.id.llayout_trade_login),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return true;
            }
        });
    }

    /**
     * Resolves loginType: an empty one takes the indexed list entry, and unless coming from
     * history or home the indexed entry also replaces it. Then loginTypeIndex is synced to it, its
     * name shown, and for a supported type the history accounts, selected user and node are
     * loaded. An unsupported type stops after updating the arrows.
     */
    private void initLoginType() {
        if (TextUtils.isEmpty(loginType)) {
            loginType = (String) loginTypeList.get(loginTypeIndex);
        } else {
            if (!fromHistory && !fromHome) {
                loginType = (String) loginTypeList.get(loginTypeIndex);
            }
        }

        int loginCount = loginTypeList.size();
        for (int i = 0; i < loginCount; ++i) {
            if (((String) loginTypeList.get(i)).equalsIgnoreCase(loginType)) {
                loginTypeIndex = i;
                break;
            }
        }

        // Type 0 stays 0 when the list has it, and becomes 5 when only 5 is present.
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

    /**
     * For a type not in the list or not named here, the label and loginTypeName stay empty, and
     * checkLoginInput then blocks login with the select-type alert.
     */
    private void showLoginTypeName(String type){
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

    /**
     * Also resets password, since the field may show only dots, and draws a new captcha.
     */
    private void clearInputs() {
        accountTypeIndex = 0;
        accountEdit.setText("");
        passwordInput.setText("");
        password = "";
        verifyCodeInput.setText("");
        if (captchaImage != null) {
            captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        commPasswordEdit.setText("");
    }

    /**
     * Refreshes the logged-in list when its adapter exists, reloads saved accounts only when the
     * account field is empty, and clears the password, code and comm password.
     */
    private void resetLoginForm() {
        resetFlags();
        if (alreadyLoginAdapter != null) {
            loadAlreadyLoginUsers();
            alreadyLoginAdapter.notifyDataSetChanged();
        }
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            loadAccountList(loginType);
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordInput.setText("");
            password = "";
        }
        verifyCodeInput.setText("");
        if (captchaImage != null) {
            captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
        }
        commPasswordEdit.setText("");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int i = 0;
        // Show-password: rebuilds the field from password, as plain text when checked or one dot
        // per character when not. Example: password "ab1" unchecked gives three dots. Nothing
        // changes while isKeyboardShown is true.
        if (buttonView.getId() == showPasswordCheck.getId()) {
            if (password != null) {
                if(isKeyboardShown){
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
            // The notice checkbox flips isInputEnabled and sets the box to match: unchecked after
            // enabling, checked after disabling.
            if(isInputEnabled){
                autoLoginCheckBox.setChecked(false);
                isInputEnabled = false;
            }else{
                autoLoginCheckBox.setChecked(true);
                isInputEnabled = true;
            }
        }
    }

    /**
     * Closes any old dialog, which nulls the field, so a new one is built each time. Back pressed
     * on this dialog exits the whole app through PbActivityStack.
     */
    protected void showProgress() {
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

    /**
     * Shared failure path of the network error messages; the timeout path below differs only in
     * its alert text.
     */
    private void onNetworkError() {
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

    /**
     * One PbAlertDialog is reused: if it is already showing only its message changes, so rapid
     * errors produce a single dialog. Confirming clears account, password, the verification code
     * and the comm password and draws a new captcha.
     */
    private void showAlert(String message) {
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }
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
                            account = "";
                            password = "";
                            passwordInput.setText("");
                            verifyCodeInput.setText("");
                            if (captchaImage != null) {
                                captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                            }
                            commPasswordEdit.setText("");
                        }
                    }).show();
        }
    }

    /**
     * Restarts a Timer whose task runs first after 45 s and then every 45 s on the timer's thread.
     * Each run that still lacks the account reply, the 6018 reply or the holdings reply posts
     * onNetworkTimeout through loginHandler. openAccountActivity and the failure paths stop it.
     */
    public void startLoginTimer() {
        stopLoginTimer();
        loginTimer = new Timer();
        loginTimer.schedule(new TimerTask() {
            @Override
            public void run() {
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

    /**
     * Positions outside alreadyLoginUsers are ignored.
     */
    protected void logoutAccount(int position) {
        if (alreadyLoginUsers != null && position < alreadyLoginUsers.size()) {
            PbUser user = alreadyLoginUsers.get(position);
            Integer localCid = user.getCid();
            PbJYDataManager.getInstance().logoutAccount(localCid);
            refreshAccountsAfterLogout();
        }
    }

    /**
     * When no logged-in account remains, the view switches back to the login form.
     */
    private void refreshAccountsAfterLogout() {
        loadAlreadyLoginUsers();
        alreadyLoginAdapter.notifyDataSetChanged();
        if (alreadyLoginUsers.isEmpty()) {
            onSaveAccountClicked();
        }
    }

    /**
     * A null loginType leaves historyAccounts unchanged.
     */
    public void getHistoryAccListByLoginType() {
        if (loginType != null) {
            historyAccounts = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        }
    }

    /**
     * Also forgets the pending cid, so late replies for it are dropped.
     */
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

    /**
     * Selects the node in the speed service first, then opens the SMS page with the node's flags:
     * disabletestverify "true", showRiskDisclosure "1", and for smsverify 2 the upload flag with
     * smsnumber.
     */
    private void startSmsVerification() {
        if (isLoggingIn) {
            ((PbTradeSpeedService)tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, currentNodeIndex + 1, true);
        } else {
            ((PbTradeSpeedService)tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, currentNodeIndex + 1);
        }

        boolean isDisableTestVerification = false;
        boolean isShowRiskBook = false;
        if (currentNode != null) {
            String disableTestverify = currentNode.getAsString("disabletestverify");
            if (disableTestverify != null && "true".equalsIgnoreCase(disableTestverify)) {
                isDisableTestVerification = true;
            }

            String showRiskDurlosure = currentNode.getAsString("showRiskDisclosure");
            if (showRiskDurlosure != null && "1".equalsIgnoreCase(showRiskDurlosure)) {
                isShowRiskBook = true;
            }
        }

        Intent intent = new Intent(mActivity, PbTradeSmsVerificationActivity.class);
        intent.putExtra("LoginType", loginType);
        intent.putExtra("IsUploadType", false);
        intent.putExtra("disabletestverify", isDisableTestVerification);
        intent.putExtra("showriskbook", isShowRiskBook);

        if (currentNode != null) {
            String smsVerify = currentNode.getAsString("smsverify");
            if (smsVerify != null && "2".equalsIgnoreCase(smsVerify)) {
                intent.putExtra("IsUploadType", true);
                intent.putExtra("smsnumber", currentNode.getAsString("smsnumber"));
            }
        }
        startActivity(intent);
    }

    /**
     * 登录类型为"8"时，按交易日判断是否需要弹出日结单
     */
    public void processJYJSD() {

        // For type 8 with a statement type configured, the statement is shown at most once per
        // account and trade date. The key is login type + account type + account, and the date is
        // last_trade_date or else trade_date. Example: a stored date equal to the current trade
        // date shows nothing. With no trade date, only the account's first login shows it; type 1
        // opens page 802312, others 802309.
        if (!loginType.equalsIgnoreCase("8")) {
            return;
        }

        int mJSDType = PbGlobalData.getInstance().getTradeJSDType();
        if (mJSDType == 0) {
            return;
        }

        String accountkey = loginType + mAccountType + mAccount;
        String jsdUpdateDate = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", accountkey, "");

        //是否需要显示
        boolean isNeedShowJsd = true;
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        String tradeDate = "";
        if (tradeData != null) {
            if (tradeData.last_trade_date != null && !tradeData.last_trade_date.isEmpty()) {
                tradeDate = tradeData.last_trade_date;
            } else {
                tradeDate = tradeData.trade_date;
            }
        }
        if (!TextUtils.isEmpty(jsdUpdateDate) && !TextUtils.isEmpty(tradeDate) && jsdUpdateDate.equalsIgnoreCase(tradeDate)) {
            isNeedShowJsd = false;
        }

        //没有交易日期时，只在该账号首次登录时显示
        if (TextUtils.isEmpty(tradeDate)) {
            if (!PbGlobalData.getInstance().isUserLogined(accountkey)) {
                PbGlobalData.getInstance().saveUserLogined(accountkey);
            } else {
                isNeedShowJsd = false;
            }
        }

        if (!isNeedShowJsd) {
            return;
        }

        //存储日期
        if (!TextUtils.isEmpty(tradeDate)) {
            PbPreferenceEngine.getInstance().saveString("com.rizhaodazong.preference.application", accountkey, tradeDate);
        }

        if (mJSDType == 1) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            PbUICommand cmd = new PbUICommand(802312, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(cmd);
        } else {
            Intent intent = new Intent();
            PbUICommand cmd = new PbUICommand(802309, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(cmd);
        }
    }

    /**
     * 获取虚拟导航栏的高度
     */
    public int getVirtualBarHeigh() {
        // Real display height (getRealMetrics through reflection) minus the usable height; 0 if
        // reflection fails.
        int vh = 0;
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            vh = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    /**
     * 计算弹出窗口不遮挡输入框所需的滚动距离
     */
    public int calculateScrollDis(PopupWindow popupWindow, EditText editText) {

        // The same field reuses the last offset, and a null field keeps it too.
        if (focusedEdit == editText || editText == null) {
            return keyboardScrollY;
        }

        if (editText != focusedEdit) {
            focusedEdit = editText;
        }

        int popupOffset = 0;
        // 获取根视图的高度（高度会因为软键盘收缩而改变）
        int rootHeight = contentLayout.getHeight();
        // 获取popupWindow中内容的高度
        View mView =  popupWindow.getContentView();
        // measure(0, 0) uses UNSPECIFIED specs, giving the content's natural height.
        mView.measure(0, 0);
        int popupHeight = mView.getMeasuredHeight();

        // 获取目标控件在屏幕上的坐标，加上已滚动的距离
        int[] nums = new int[2];
        editText.getLocationOnScreen(nums);
        // Adding the current scroll gives the field's position as if the form were unscrolled.
        nums[1] += keyboardScrollY;
        int target_y_loc = nums[1];
        int target_height = editText.getHeight();
        int targetBottom = target_height + target_y_loc;

        // 标题栏高度
        int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.pb_public_head_height);
        // 兼容沉浸式状态栏
        PbSystemBarTintManager.SystemBarConfig config = new PbSystemBarTintManager.SystemBarConfig(getActivity(), false, false);
        statusBarHeight = statusBarHeight + config.getStatusBarHeight();

        // 计算popupWindow顶端的距离根视图下端的距离
        int blankDis = rootHeight + statusBarHeight - popupHeight - targetBottom;

        int itemHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);
        if (blankDis > 0 && blankDis <= itemHeight) {
            popupOffset = itemHeight;
        } else if (blankDis <= 0) {
            popupOffset = itemHeight - blankDis;
        }
        return popupOffset;
    }

    private void resetViews() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops all pending messages and runnables on loginHandler, including scroll posts and any
        // timeout already queued.
        loginHandler.removeCallbacksAndMessages(null);
    }
}
