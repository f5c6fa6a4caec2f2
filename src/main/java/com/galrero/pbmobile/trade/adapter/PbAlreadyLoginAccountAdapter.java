/*
 * Shows the logged-in trade accounts, one row per PbUser: server name, account type label,
 * account, and a login-type label with a matching background. selectedPosition decides which row's
 * checkbox is ticked. Each row's back and logout buttons clear that mark when it is their own row,
 * then post a message with the row position to the handler, which does the actual work. setList
 * and setSelection only store values, so the screen changes on the next rebind.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbUser;

import java.util.List;

public class PbAlreadyLoginAccountAdapter extends BaseAdapter {
    private Context context;
    private Handler handler;
    /**
     * -1 means no row is ticked. Any position outside the list also leaves every box unticked.
     */
    private int selectedPosition = -1;// 选中的位置
    private List<PbUser> list;

    /**
     * Set only through the four-argument constructor. The default hides every back button.
     */
    private boolean showBackButton = false;

    /**
     * Keeps the caller's list reference, so later changes to that list show up after the adapter
     * is notified.
     */
    public PbAlreadyLoginAccountAdapter(List<PbUser> list, Context context, Handler handler) {
        super();
        this.list = list;
        this.context = context;
        this.handler = handler;
    }

    public PbAlreadyLoginAccountAdapter(List<PbUser> list, Context context, Handler handler, boolean isShowBackBtn) {
        super();
        this.list = list;
        this.context = context;
        this.handler = handler;
        this.showBackButton = isShowBackBtn;
    }

    public void setSelection(int position) {
        this.selectedPosition = position;
    }

    public List<PbUser> getList() {
        return list;
    }

    public void setList(List<PbUser> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Expects a non-null list. An empty list shows no rows.
        return list.size();
    }

    @Override
    public PbUser getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            // Inflated without a parent. The holder is stored in the view's tag so recycled rows
            // skip the findViewById calls.
            convertView = LayoutInflater.from(context).inflate(R.layout.pb_trade_login_alreay_account_listview_item, null);
            mHolder = new ViewHolder();
            mHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.llayout_login_already_item);
            mHolder.brokerText = (TextView) convertView.findViewById(R.id.tv_already_login_quanshang);
            mHolder.accountTypeText = (TextView) convertView.findViewById(R.id.tv_already_login_account_type);
            mHolder.accountText = (TextView) convertView.findViewById(R.id.tv_already_login_account);
            mHolder.loginTypeText = (TextView) convertView.findViewById(R.id.tv_already_login_type);
            mHolder.chooseCheckBox = (CheckBox) convertView.findViewById(R.id.cb_alreay_login_account_choose);
            mHolder.backToIndexButton = (Button) convertView.findViewById(R.id.btn_already_acc_back_to_index);
            mHolder.logoutButton = (Button) convertView.findViewById(R.id.btn_already_acc_logout);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Every text field is set again on each bind, so a recycled row never keeps another
        // account's values.
        PbUser accountinfo = list.get(position);
        String tradeServerName = accountinfo.getTradeServerName();
        String accountType = accountinfo.getAccountType();
        String account = accountinfo.getAccount();
        String accountLoginType = accountinfo.getLoginType();

        mHolder.brokerText.setText(tradeServerName);
        // Type "0" and type "a" get labels; any other type shows an empty label.
        accountType = getAccountTypeName(accountType);
        mHolder.accountTypeText.setText(accountType);
        mHolder.accountText.setText(account);

        String loginTypeInfo = "";

        // Codes other than those listed get an empty type label, and no background call is made
        // for them. Code "9" takes this path explicitly.
        if (accountLoginType.equals("0")) {// 证券登录
            mHolder.itemLayout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_zq);
            loginTypeInfo = context.getResources().getString(R.string.IDS_Login_ZQ);
        } else if(accountLoginType.equals("6")) {      //期权登录
            mHolder.itemLayout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_qq);
            loginTypeInfo = context.getResources().getString(R.string.IDS_Login_QQ);
        } else if (accountLoginType.equals("8")) {// 期货登录
            mHolder.itemLayout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_qh);
            loginTypeInfo = context.getResources().getString(R.string.IDS_Login_QH);
        } else if (accountLoginType.equals("9")) {
            // 不设置背景和类型名称
        } else if (accountLoginType.equals("7")) {// 黄金登录
            mHolder.itemLayout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_gjs);
            loginTypeInfo = context.getResources().getString(R.string.IDS_Login_HJ);
        } else if (accountLoginType.equals("5")) {// 融资融券登录
            mHolder.itemLayout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_rzrq);
            loginTypeInfo = context.getResources().getString(R.string.IDS_Login_XY);
        } else if (accountLoginType.equals("10")) {
            mHolder.itemLayout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_xh);
            loginTypeInfo = context.getResources().getString(R.string.IDS_Login_XH);
        }
        mHolder.loginTypeText.setText(loginTypeInfo);

        // No listener is attached to the checkbox, so the only state it shows is selectedPosition
        // as given through setSelection or cleared by the buttons.
        if (this.selectedPosition == position) {
            mHolder.chooseCheckBox.setChecked(true);
        } else {
            mHolder.chooseCheckBox.setChecked(false);
        }

        if (showBackButton) {
            mHolder.backToIndexButton.setVisibility(View.VISIBLE);
        } else {
            mHolder.backToIndexButton.setVisibility(View.GONE);
        }

        // New listeners are made on each bind with the current position, so a recycled row reports
        // the row it now shows rather than an older one.
        mHolder.backToIndexButton.setOnClickListener(new OnAccInfoClickListener(position));
        mHolder.logoutButton.setOnClickListener(new OnLogoutClickListener(position));

        return convertView;
    }


    /**
     * @param accountType 账号类型
     * @return 根据账号类型返回类型名称
     */
    private String getAccountTypeName(String accountType) {
        String result = "";
        if (accountType.equals("0")) {
            result = "资金账号";
        } else if (accountType.equals("a")) {
            result = "客户号";
        }
        return result;
    }

    class OnLogoutClickListener implements View.OnClickListener {
        private int position;

        public OnLogoutClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            // The mark is cleared before the message is sent, so by the time the handler runs the
            // logged-out row is no longer selected.
            if (PbAlreadyLoginAccountAdapter.this.selectedPosition == position) {
                PbAlreadyLoginAccountAdapter.this.selectedPosition = -1;
            }
            if (null != handler) {
                Message message = handler.obtainMessage();
                // 100030 marks the logout button and 100031 the back button. In both, arg1 carries
                // the row position.
                message.what = 100030;
                message.arg1 = position;
                handler.sendMessage(message);
            }
        }
    }

    class OnAccInfoClickListener implements View.OnClickListener {
        private int position;

        public OnAccInfoClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            // Same rule as logout: the back button also drops the selection when it belongs to
            // this row.
            if (PbAlreadyLoginAccountAdapter.this.selectedPosition == position) {
                PbAlreadyLoginAccountAdapter.this.selectedPosition = -1;
            }
            if (null != handler) {
                Message message = handler.obtainMessage();
                message.what = 100031;
                message.arg1 = position;
                handler.sendMessage(message);
            }
        }
    }

    class ViewHolder {
        LinearLayout itemLayout;
        TextView brokerText;
        TextView accountTypeText;
        TextView accountText;
        TextView loginTypeText;
        CheckBox chooseCheckBox;
        Button backToIndexButton;
        Button logoutButton;
    }
}
