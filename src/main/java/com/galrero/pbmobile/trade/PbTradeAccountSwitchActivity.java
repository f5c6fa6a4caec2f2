/*
 * An activity shows the trading accounts that are already logged in, highlights the current one
 * and lets the user switch to another account, log one out, or go to a login page for another
 * account. onPreCreated sets the layout and status bar, wires the header and button, reads the
 * IsFromHQDetail extra and builds the account list. The adapter gets messageHandler; message
 * 100030 asks for confirmation and logs out the row in arg1, and 100031 switches to that row and
 * runs a navigation command. After a logout the list is reloaded and either reselected by cid or,
 * if no current user is left, the current-account state is cleared and UI command 802002 is run.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

public class PbTradeAccountSwitchActivity extends PbBaseActivity implements View.OnClickListener {

    private ImageView backImage;                // 返回按钮
    private TextView titleView;                 // 顶部标题

    /**
     * Set from the IsFromHQDetail extra; it only chooses which adapter constructor is used.
     */
    private boolean fromHqDetail = false;
    private Button loginOtherButton;            // 登录其他账户
    private ListView accountListView;           // 已登录账户列表
    /**
     * A single list instance, cleared and refilled by reloadUsers, so the adapter built over it
     * sees later reloads after notifyDataSetChanged.
     */
    private List<PbUser> loggedUsers;
    private PbAlreadyLoginAccountAdapter accountAdapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        // 加载布局
        setContentView(R.layout.pb_trade_account_switch_activity);

        // 设置页面状态栏样式
        new PbSystemBarEngine(this).setBlueStatusBarTint();

        updatePageMonitor();
        readIntent();
    }

    // 页面布局&控件
    private void updatePageMonitor() {
        backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_JiaoYiZhanghao);
        titleView.setVisibility(View.VISIBLE);

        loginOtherButton = (Button) findViewById(R.id.btn_trade_login_other_account);
        loginOtherButton.setOnClickListener(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        fromHqDetail = intent.getBooleanExtra("IsFromHQDetail", false);

        initAccountList();
    }

    private void initAccountList() {
        accountListView = (ListView) findViewById(R.id.lv_trade_account_switch);

        reloadUsers();

        // With no logged-in users, no adapter or item listener is set and accountAdapter stays
        // null.
        if (loggedUsers == null) {
            return;
        }

        if (loggedUsers.isEmpty()) {
            return;
        }

        if (fromHqDetail) {
            accountAdapter = new PbAlreadyLoginAccountAdapter(loggedUsers, this, messageHandler, fromHqDetail);
        } else {
            accountAdapter = new PbAlreadyLoginAccountAdapter(loggedUsers, this, messageHandler);
        }

        // -1 is passed through to setSelection when there is no current user or the current cid is
        // not in the list.
        int index = findCurrentIndex();
        accountAdapter.setSelection(index);
        accountListView.setAdapter(accountAdapter);

        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                accountAdapter.setSelection(position);
                accountAdapter.notifyDataSetChanged();

                PbUser user = accountAdapter.getItem(position);
                // A tap makes that row's account current by account, account type and login type,
                // then closes the page.
                PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(), user.getAccountType(), user.getLoginType());

                finish();
            }

        });
    }

    private int findCurrentIndex() {
        PbUser selectedUser = PbJYDataManager.getInstance().getCurrentUser();
        // -1 signals that there is nothing to highlight.
        if (selectedUser == null) {
            return -1;
        }
        Integer selUserCid = selectedUser.getCid();

        // Users are matched by cid with equals, so the index follows the current user even after
        // rows shift.
        for (int i = 0; i < loggedUsers.size(); i++) {
            Integer userId = loggedUsers.get(i).getCid();
            if (selUserCid.equals(userId)) {
                return i;
            }
        }

        return -1;
    }

    private void reloadUsers() {
        if (loggedUsers == null) {
            loggedUsers = new ArrayList<PbUser>();
        }
        // After this, loggedUsers is never null and mirrors getAlreadyLoginUserArray in order.
        loggedUsers.clear();

        loggedUsers.addAll(PbJYDataManager.getInstance().getAlreadyLoginUserArray());
    }

    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }

            switch (msg.what) {
                case 100030:
                    // arg1 carries the row position; the logout runs only when the positive button
                    // is pressed, and the negative button just closes the dialog.
                    int position = msg.arg1;

                    PbAlertDialog mQuitLoginDialog = new PbAlertDialog(PbTradeAccountSwitchActivity.this);
                    mQuitLoginDialog
                            .builder()
                            .setTitle("提示")
                            .setMsg("确认退出该账号吗？")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    logoutAccount(position);
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();

                    break;
                case 100031:
                    int clickedPosition = msg.arg1;
                    // Same switch as a row tap, but instead of closing it asks the main activity
                    // to show the trade guide fragment and then runs UI command 902000 with an
                    // empty intent; the cast requires the main activity to be a
                    // PbFirstMainActivity.
                    PbUser user = accountAdapter.getItem(clickedPosition);
                    PbJYDataManager.getInstance().resetCurrentCid(user.getAccount(), user.getAccountType(), user.getLoginType());

                    ((PbFirstMainActivity) PbActivityStack.getInstance().getMainActivity()).gotoTradeGuideFragment("");

                    Intent intent = new Intent();
                    PbUICommand task = new PbUICommand(902000, PbTradeAccountSwitchActivity.this, intent, true);
                    PbUIManager.getInstance().execUICommand(task);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 点击处理
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == backImage.getId()) {
            finish();
        } else if (id == loginOtherButton.getId()) {
            // The refresh flag is cleared before the login-other page opens, and this page closes
            // so it is not left underneath.
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            startActivity(new Intent(this, PbTradeLoginOtherActivity.class));

            finish();
        }
    }

    protected void logoutAccount(int position) {
        // A null list or a position at or past the end is ignored.
        if (loggedUsers == null || position >= loggedUsers.size()) {
            return;
        }

        // The cid is read before logging out, because the position refers to the list as it was
        // before the reload.
        Integer cid = loggedUsers.get(position).getCid();
        PbJYDataManager.getInstance().logoutAccount(cid);
        refreshAfterLogout();
    }

    private void refreshAfterLogout() {
        reloadUsers();

        // If users remain and a current user still exists, only the highlight is recomputed by
        // cid; for example, with the current user at position 2 of 3, logging out position 0 moves
        // the highlight to index 1.
        if (!loggedUsers.isEmpty() && PbJYDataManager.getInstance().getCurrentUser() != null) {
            int index = findCurrentIndex();
            accountAdapter.setSelection(index);
            accountAdapter.notifyDataSetChanged();
            return;
        }

        // When no users or no current user remain, the current cid, the ProfitCheckManager
        // contract map and the refresh flag are all reset before the page command runs.
        PbJYDataManager.getInstance().clearCurrentCid();
        ProfitCheckManager.getInstance().clearContractMap();

        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;

        Intent intent = new Intent();

        // The intent carries the same page number as the command, under the pageId extra.
        intent.putExtra("pageId", 802002);
        PbUICommand task = new PbUICommand(802002, this, intent, true);
        PbUIManager.getInstance().execUICommand(task);
    }
}
