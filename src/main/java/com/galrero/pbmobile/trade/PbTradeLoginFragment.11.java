package com.galrero.pbmobile.trade;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.systembartint.PbSystemBarTintManager;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Trade login screen: picks the account type and verification type from popups, sizes the popups
 * so they do not cover the focused input, and after login decides whether the daily settlement
 * statement must be shown.
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private RelativeLayout contentLayout;
    private LinearLayout contentLayout2;
    private RelativeLayout loginTypeLayout;

    private EditText accountEdit;
    private ImageView captchaImage;
    private TextView verifyTypeText;
    private TextView accountTypeText;

    private int currentNodeIndex = 0;
    private int accountTypeIndex = 0;
    private int verifyTypeIndex = 0;
    private PopupWindow verifyTypePopup;
    private PopupWindow accountTypePopup;

    private boolean isLoggingIn = false;
    private String loginType;
    private String accountType;
    private String account;
    private JSONArray verifyTypes;
    private JSONObject currentNode;
    private JSONArray tradeListJson;
    private PbOnTradeFragmentListener tradeFragmentListener;
    private View rootView;
    private int keyboardScrollY = 0;
    private EditText focusedEdit;

    private PbModuleObject tradeModule;
    private PbModuleObject tradeSpeedModule;

    private ArrayList<String> accountTypeNames2 = new ArrayList<>();
    private ArrayList<String> verifyTypeNames = new ArrayList<>();

    private void startSmsVerification() {
        // The speed service gets a node number one above the local index. The extra true flag is
        // passed only while a login is in progress.
        if (isLoggingIn) {
            ((PbTradeSpeedService)tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, currentNodeIndex + 1, true);
        } else {
            ((PbTradeSpeedService)tradeSpeedModule.mModuleObj).TSP_SetCurrentNode(loginType, currentNodeIndex + 1);
        }

        boolean isDisableTestVerification = false;
        boolean isShowRiskBook = false;
        if (currentNode != null) {
            String disableTestverify = currentNode.b("disabletestverify");
            // The flags are read as strings from the node. A missing key leaves both of them
            // false.
            if (disableTestverify != null && "true".equalsIgnoreCase(disableTestverify)) {
                isDisableTestVerification = true;
            }

            String showRiskDurlosure = currentNode.b("showRiskDisclosure");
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
            String smsVerify = currentNode.b("smsverify");
            // A smsverify value of "2" switches the verification screen to upload mode and passes
            // the node's SMS number along with it.
            if (smsVerify != null && "2".equalsIgnoreCase(smsVerify)) {
                intent.putExtra("IsUploadType", true);
                intent.putExtra("smsnumber", currentNode.b("smsnumber"));
            }
        }
        startActivity(intent);
    }

    /**
     * 登录类型为"8"时，按交易日判断是否需要弹出日结单
     */
    public void processJYJSD() {

        // Only login type "8" has a daily statement. Every other type returns at once.
        if (!loginType.equalsIgnoreCase("8")) {
            return;
        }

        int mJSDType = PbGlobalData.getInstance().getTradeJSDType();
        // A statement type of 0 turns the statement off completely.
        if (mJSDType == 0) {
            return;
        }

        // One key per login type, account type and account, so the same account number under
        // another type is tracked separately.
        String accountkey = loginType + accountType + account;
        String jsdUpdateDate = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", accountkey, "");

        //是否需要显示
        boolean isNeedShowJsd = true;
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        String tradeDate = "";
        if (tradeData != null) {
            // The last trade date is preferred when present. The current trade date is used
            // otherwise.
            if (tradeData.last_trade_date != null && !tradeData.last_trade_date.isEmpty()) {
                tradeDate = tradeData.last_trade_date;
            } else {
                tradeDate = tradeData.trade_date;
            }
        }
        // If the statement was already shown for this trade date, it is not shown again on a later
        // login.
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

        // Type 1 and every other non-zero type open different statement views through separate UI
        // commands.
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

    class YanZhengAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> items;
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
            View view = View.inflate(context, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
            nameText = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            checkIcon = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            nameText.setText(items.get(position));
            nameText.setTextColor(getResources().getColor(R.color.pb_color18));
            // Each row is freshly inflated, so only the selected row needs its color and check
            // icon changed.
            if (position == verifyTypeIndex) {
                nameText.setTextColor(getResources().getColor(R.color.pb_color19));
                checkIcon.setVisibility(View.VISIBLE);
            }
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyTypeIndex = position;

                    // Verify types are stored as numeric strings. A non-numeric entry throws here.
                    int verifyType = Integer.parseInt((String) verifyTypes.get(verifyTypeIndex));
                    // 1: 图形验证码, 2: 密码类验证
                    if (verifyType == 1) {
                        captchaImage.setVisibility(View.VISIBLE);
                        captchaImage.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                        accountEdit.setHint("");
                        // The image captcha takes digits only, so the keyboard is numeric.
                        accountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        captchaImage.setVisibility(View.GONE);
                        if (verifyType == 2) {
                            // The hint text comes from the trade list entry at the same index as
                            // the verify type, so the two arrays must stay in the same order.
                            String hint = "\u8bf7\u8f93\u5165" + String.valueOf(tradeListJson.get(verifyTypeIndex));
                            accountEdit.setHint(hint);
                            accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            // Masks the input with a dot per character instead of the platform's
                            // default masking.
                            accountEdit.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                        }
                    }
                    verifyTypeText.setText(verifyTypeNames.get(verifyTypeIndex));
                    // Input typed for the previous verification type is cleared on every switch.
                    accountEdit.setText("");
                    if (verifyTypePopup != null) {
                        verifyTypePopup.dismiss();
                    }
                }
            });
            return view;
        }
    }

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
            if (position == accountTypeIndex) {
                nameText.setTextColor(getResources().getColor(R.color.pb_color19));
                checkIcon.setVisibility(View.VISIBLE);
            }
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountTypeIndex = position;
                    // The label comes from accountTypeNames2, so that list must line up with the
                    // adapter's items.
                    accountTypeText.setText(accountTypeNames2.get(position));

                    if (accountTypePopup != null) {
                        accountTypePopup.dismiss();
                    }
                }
            });
            return view;
        }
    }

    /**
     * 获取虚拟导航栏的高度
     */
    public int getVirtualBarHeigh() {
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
            // The real display height minus the usable height is the navigation bar height. If the
            // reflective call fails, 0 is returned.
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

        // The same input asked again, or no input at all, returns the last computed scroll so
        // repeated popups do not scroll further.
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
        // Measuring with 0, 0 (unspecified) gives the content's natural height before the popup
        // has been laid out on screen.
        mView.measure(0, 0);
        int popupHeight = mView.getMeasuredHeight();

        // 获取目标控件在屏幕上的坐标，加上已滚动的距离
        int[] nums = new int[2];
        editText.getLocationOnScreen(nums);
        // The screen position already reflects the current scroll, so it is added back to get the
        // position the layout would have without scrolling.
        nums[1] += keyboardScrollY;
        int target_y_loc = nums[1];
        int target_height = editText.getHeight();
        int targetBottom = target_height + target_y_loc;

        // 标题栏高度
        int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.pb_public_head_height);
        // 兼容沉浸式状态栏
        PbSystemBarTintManager.SystemBarConfig config = new PbSystemBarTintManager.SystemBarConfig(getActivity(), false, false);
        // The title bar height alone is not enough when the status bar is drawn over the content,
        // so the status bar height is added.
        statusBarHeight = statusBarHeight + config.getStatusBarHeight();

        // 计算popupWindow顶端的距离根视图下端的距离
        int blankDis = rootHeight + statusBarHeight - popupHeight - targetBottom;

        int itemHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_login_item_height);
        // A small positive gap still scrolls one item height. With itemHeight 60 and gap 50 the
        // offset is 60. A negative gap of -40 gives 60 + 40 = 100, enough to clear the overlap
        // plus one item.
        if (blankDis > 0 && blankDis <= itemHeight) {
            popupOffset = itemHeight;
        } else if (blankDis <= 0) {
            popupOffset = itemHeight - blankDis;
        }
        return popupOffset;
    }

    private void resetViews() {
    }

    class BaoChiTimeAdapter extends BaseAdapter{

        private List<String> items;
        private Context context;
        private ImageView chooseIcon;
        /**
         * -1 means no row shows the check icon.
         */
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
            if (selectedPosition == position) {

                chooseIcon.setVisibility(View.VISIBLE);
            } else {
                chooseIcon.setVisibility(View.GONE);
            }
            return view;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending login messages so none arrive after the fragment is gone.
        loginHandler.removeCallbacksAndMessages(null);
    }

    class PbHistoryAccountPopWindowAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<PbUser> accounts;

        public PbHistoryAccountPopWindowAdapter(Context context, ArrayList<PbUser> accounts) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_history_account_item);
            textView.setText(accounts.get(position).getAccount());
            return view;
        }
    }

    /**
     * The visible list lives in a separate popup shown just below the anchor. This window only
     * wraps it.
     */
    class PbHistoryAccountPopWindow extends PopupWindow {

        private PbMoreKLinePopWindow.PopWindowCallBack callBack;

        private ListView listView;
        private int itemThreshold;
        private View anchorView;
        private PopupWindow listPopup;

        /**
         * The list popup is shown as soon as it is constructed.
         */
        public PbHistoryAccountPopWindow(View anchorView, int itemThreshold) {
            this.anchorView = anchorView;
            this.itemThreshold = itemThreshold;
            listPopup = new PopupWindow(mActivity);
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_history_acc_pop_listview, null);
            listPopup.setContentView(mView);
            listPopup.setWidth(anchorView.getWidth());
            // More than 3 entries caps the height at three 31dp rows and the list scrolls. Three
            // or fewer wrap their content.
            listPopup.setHeight(itemThreshold > 3 ? PbViewTools.dip2px(mActivity, 31 * 3) : ViewGroup.LayoutParams.WRAP_CONTENT);
            // Not focusable, so the input under the anchor keeps focus and the keyboard.
            listPopup.setFocusable(false);
            listPopup.setOutsideTouchable(true);
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1] + anchorView.getHeight();
            listPopup.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, x, y);

            listView = (ListView) mView.findViewById(R.id.lv_pb_detail_pop_kline);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // setCallBack must be called before the list can be clicked.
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

        @Override
        public void dismiss() {
            // Dismissing the wrapper also closes the inner list popup, which is the one actually
            // on screen.
            super.dismiss();
            listPopup.dismiss();
        }
    }

    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public char charAt(int index) {
                // Every character is drawn as the same dot while the length stays that of the real
                // text.
                return '\u25cf'; // Every character is shown as a dot
            }

            public int length() {
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); // Return default
            }
        }
    }
}
