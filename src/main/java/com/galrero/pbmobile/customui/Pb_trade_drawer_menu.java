/*
 * Builds a trading drawer menu by inflating its layout into itself and wiring each item to an
 * action. Most items send a PbUICommand with a page id and optional URL to PbUIManager, and every
 * navigation closes the enclosing DrawerLayout. The trade-style radio group reports back to this
 * class, which saves the chosen style as a preference and passes it to an optional
 * TradeMenuInterface listener. The stop-loss and condition items are shown or hidden by
 * cloud-trade support and enabled by the current user's login type. Exiting the account first asks
 * for confirmation in a PbAlertDialog, then logs the current user out and opens page 802002 with
 * the stack cleared.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

public class Pb_trade_drawer_menu extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    public final static String TAG = "Pb_trade_drawer_menu";

    Pb_trade_drawer_menu_tradestyle tradeStyleView;

    Pb_trade_drawer_menu_item stopLossItem;

    Pb_trade_drawer_menu_item conditionItem;

    View fundDetailView;

    View bankTransferView;

    View passwordView;

    View exerciseView;

    View settlementView;

    View tradeSettingView;

    View homePageView;

    View exitAccountView;

    /**
     * Optional; every call to it is guarded by a null check.
     */
    TradeMenuInterface menuListener;

    public interface TradeMenuInterface {
        void onTradeStyelSelected(int tradeStyle);
    }

    public void setTradeMenuListener(TradeMenuInterface listener) {
        this.menuListener = listener;
    }

    public Pb_trade_drawer_menu(Context context) {
        super(context);
        initView();
    }

    public Pb_trade_drawer_menu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Uses tradeStyleView, which both constructors set through initView.
     */
    public void refreshView() {
        tradeStyleView.refreshView();
    }

    public void initView() {
        PbLog.i(TAG, "initView");
        // Passing this as the root attaches the inflated children directly to this layout, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.pb_trade_drawer_menu, this);

        tradeStyleView = (Pb_trade_drawer_menu_tradestyle) findViewById(R.id.trademenu_tradestyle);

        stopLossItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_stoploss);
        conditionItem = (Pb_trade_drawer_menu_item) findViewById(R.id.trademenu_conditionsheet);

        fundDetailView = findViewById(R.id.trademenu_funddetail);

        settlementView = findViewById(R.id.trademenu_settlement);

        passwordView = findViewById(R.id.trademenu_password);

        exerciseView = findViewById(R.id.trademenu_exercise);

        bankTransferView = findViewById(R.id.trademenu_banktransfer);

        tradeSettingView = findViewById(R.id.trademenu_tradesetting);

        homePageView = findViewById(R.id.trademenu_homepage);

        exitAccountView = findViewById(R.id.trademenu_exitaccount);

        // This class receives the style group's check changes in onCheckedChanged.
        tradeStyleView.setRadioChangeListener(this);

        stopLossItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens from the activity on top of PbActivityStack rather than from this view's
                // context.
                PbYTZUtils.startZSZYListPage(PbActivityStack.getInstance().currentActivity(),"stopProfit/index.html#/mobileList/1");
                closeDrawer();
            }
        });

        conditionItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PbYTZUtils.startConditionListPage(PbActivityStack.getInstance().currentActivity(),"condition/index.html#/mobileList/1");
                closeDrawer();
            }
        });

        // The stop-loss and condition items' visibility and enabled state are set here, once, when
        // the view is built.
        updateItemVisibility();

        fundDetailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTradePage(902307, "future/view/future-st.html");
            }
        });

        settlementView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTradePage(802309, null);
            }
        });

        passwordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTradePage(802004, null);
            }
        });

        exerciseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTradePage(802310, null);
            }
        });

        bankTransferView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTradePage(902308, "future/view/future-transfer-query.html");
            }
        });

        tradeSettingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTradePage(805006, null);
            }
        });

        homePageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home page is opened with clearStack true, unlike the other items, which go
                // through openTradePage with false.
                openTradePageCommand(902000, null, true);
            }
        });

        exitAccountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog cannot be cancelled or dismissed by an outside touch, so the user
                // must pick a button; the negative handler has no action of its own.
                final PbAlertDialog dialog = new PbAlertDialog(getContext());
                dialog.builder().setTitle("提示").setMsg("确认退出该账号吗？").setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logoutAccount();
                                closeDrawer();
                            }
                        }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        });
    }

    private void updateItemVisibility() {
        // The arguments -1, -1 are passed as given. When support is reported, both items are
        // shown, but they are enabled only if a current user exists and its login type passes
        // isConditonEanble, so with no user they stay visible but disabled.
        if (PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1)) {
            stopLossItem.setVisibility(VISIBLE);
            conditionItem.setVisibility(VISIBLE);
            PbUser user = PbJYDataManager.getInstance().getCurrentUser();
            boolean isEnable = false;
            if (null != user) {
                isEnable = PbYTZUtils.isConditonEanble(user.getLoginType());
            }
            // Enabled state and style come from the same flag, so the two always agree.
            stopLossItem.setEnabled(isEnable);
            conditionItem.setEnabled(isEnable);
            stopLossItem.setEnableStyle(isEnable);
            conditionItem.setEnableStyle(isEnable);
        } else {
            stopLossItem.setVisibility(GONE);
            conditionItem.setVisibility(GONE);
        }
    }

    protected void logoutAccount() {
        PbUser pbUser = PbJYDataManager.getInstance().getCurrentUser();
        // With no current user the method returns without logging out or navigating.
        if (pbUser == null) {
            return;
        }
        // The account is logged out by its cid before the contract map and current cid are
        // cleared, since clearing first would lose the cid the logout needs.
        Integer cid = pbUser.getCid();
        PbJYDataManager.getInstance().logoutAccount(cid);
        ProfitCheckManager.getInstance().clearContractMap();
        // 过程改变的数据初始化
        PbJYDataManager.getInstance().clearCurrentCid();
        PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;

        Intent intent = new Intent();
        intent.putExtra("pageId", 802002);
        // The cast needs this view's context to be an Activity; otherwise a ClassCastException is
        // thrown.
        PbUICommand cmd = new PbUICommand(802002, (Activity) getContext(), intent, true);
        PbUIManager.getInstance().execUICommand(cmd);
    }

    private void openTradePage(int pageId, String url) {
        openTradePageCommand(pageId, url, false);
    }

    /**
     * The page id always goes in the extras, and the URL only when it is neither null nor empty.
     * For example, openTradePage(802309, null) sends an intent whose bundle holds only pageId.
     */
    private void openTradePageCommand(int pageId, String url, boolean clearStack) {
        Bundle bundle = new Bundle();
        bundle.putInt("pageId", pageId);
        if (!TextUtils.isEmpty(url)) {
            bundle.putString("url", url);
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        PbUICommand cmd = new PbUICommand(pageId, (Activity) getContext(), intent, clearStack);
        PbUIManager.getInstance().execUICommand(cmd);
        // Runs after the command is sent, so the drawer closes whatever page was opened.
        closeDrawer();
    }

    private void closeDrawer() {
        // Does nothing unless the direct parent is a DrawerLayout.
        if (getParent() instanceof DrawerLayout) {
            ((DrawerLayout) getParent()).closeDrawer(this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Traditional style maps to 0 and three-key style to 1. Any other id saves nothing and
        // notifies no one, but the drawer still closes.
        int tradeStyle = 0;
        if (checkedId == R.id.traditional_style) {
            tradeStyle = 0;
            saveTradeStyle(tradeStyle);
            if (menuListener != null) {
                menuListener.onTradeStyelSelected(tradeStyle);
            }
        } else if (checkedId == R.id.three_key_style) {
            tradeStyle = 1;
            saveTradeStyle(tradeStyle);
            if (menuListener != null) {
                menuListener.onTradeStyelSelected(tradeStyle);
            }
        }
        closeDrawer();
    }

    private void saveTradeStyle(int tradeStyle) {
        // Stores the style as an int under key QHOrderUiStyle in the MySettingConfig preference
        // group.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig",
                "QHOrderUiStyle", tradeStyle);
    }
}
