/*
 * Drives an order-entry screen. It binds views lazily, keeps the open/close radios, the bottom tab
 * radios and a popup tab menu in step, and writes the user's choices into a shared
 * TradeOrderManager. Quotes enter through updateHQView, which resets price and volume through
 * setInitPriceAndVolume and calls updateOrderPriceBtn. That method classifies the loaded contract
 * from the position list, labels the buy, sell and close buttons, and ends in updateKMSLView,
 * which sums holdings into the available-quantity labels. Account figures need initZJConfigData to
 * run before updateZJView, and most methods need delayedInit to have run and a non-null manager.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.Pb_trade_drawer_menu;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnBottomViewChangedListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Beyond the display rules below, the holder keeps almost no state of its own: order state lives
 * in tradeOrderManager. Views are found on first use, either through getters or through null
 * checks. delayedInit must run before setTradeKeysMode and the dropdown click handling, because
 * those read fields it fills without going through a getter.
 */
public class PbTradeOrderViewHolder extends BaseViewHolder<PbBaseActivity> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Shared order state: the key mode, the open/close module (201, 202 or 203), the price mode,
     * the loaded contract in mOptionData, the position lists, and the derived mStatusInCC,
     * mStatusPC and mIsJC. It is null when the one-argument constructor is used, and any method
     * that reads it then throws NullPointerException.
     */
    TradeOrderManager tradeOrderManager;

    public RadioGroup rgExtraOptions;
    public RadioGroup rgTransType;// 开平选择

    public RadioButton rbCloseToday;
    public EditText etTradeAmount;
    public ImageView ivReduceAmount;
    public ImageView ivAddAmount;
    public EditText etTradePrice;
    public ImageView ivReducePrice;
    public ImageView ivAddPrice;

    public RelativeLayout rlPriceAndQuantityWrapper;// 买卖价格和可开手数的容器
    public RelativeLayout rlAvailableQuantityWrapper;// 剩余可开手数的容器
    public RelativeLayout rlAvailableTradeQuantity2KeysWrapper;// 剩余可开手数的容器 - 普通下单
    public RelativeLayout rlAvailableTradeQuantity3KeysWrapper;// 剩余可开手数的容器 - 极速下单

    public TextView tvBuyPrice;// 买价
    public TextView tvBuyQuantity;// 买量
    public TextView tvSellPrice;// 卖价
    public TextView tvSellQuantity;// 卖量
    public TextView tvNewPrice;
    public TextView tvNewPriceFloating;

    public RelativeLayout rlBtnBuy;
    public RelativeLayout rlBtnSell;
    public RelativeLayout rlBtnClose;
    public ImageView ivFokFak;
    private FrameLayout flFragmentContainer;
    public ImageView ivClearContract;
    public View bottomDivider;
    public View rightDivider;

    private DrawerLayout drawerLayout;
    private Pb_trade_drawer_menu tradeDrawerMenu;

    /**
     * Id of the last checked radio, -1 until one is chosen. onCheckedChanged stores ids from both
     * groups it listens to, including the open/close group. checkExtraRadio uses the value to
     * re-check the matching popup radio when the menu opens again.
     */
    @IdRes
    private int selectedBottomRadioId = -1;

    public RelativeLayout rlSelfDropDownMenu;// 自选、明细、走势的下拉菜单入口
    public TextView tvAccountName;// 上面资金账号的名称
    public LinearLayout llAccountStatus;
    public LinearLayout llAccountContainer;
    public ImageView ivBack;
    public ImageView ivMenu;
    public ImageView ivRefresh;
    public ImageView ivSwitchAccountDropdown;
    public RelativeLayout rlTransactionDirection;// 开平选择的外层布局
    public RadioGroup rgBottomViewRadios; // 持仓 撤单 委托 成交 自选...的容器 - 点击后下边显示持仓的视图
    public TextView tvExtraRadiosTag;//自选
    public ImageView ivExtraRadiosBar;
    public ImageView ivMenuOpenIndicator;
    private View transTypeDivider1;// 开平选择的分割线
    private View transTypeDivider2;// 开平选择的分割线
    public PbAutoCompleteTextView tvContractName;// 合约名称
    /**
     * Created on the first dropdown click and kept for reuse. While it is null, choosing a bottom
     * tab skips clearing the popup's radios.
     */
    public PopupWindow extraRadiosPopWindow;// 自选、明细、走势的下拉菜单

    private RadioButton[] rbRadioList;// - 持仓 撤单 委托 成交 自选...的列表
    private ViewGroup parentViewGroup;

    /**
     * 账户信息，资金
     */
    private TextView tvEquityTag;// - 权益
    private TextView tvEquity;
    private TextView tvAvailableFundTag;
    private TextView tvAvailableFund;
    private TextView tvRiskRateTag;// - 风险率
    private TextView tvRiskRate;
    /**
     * Parallel arrays filled by initZJConfigData: slot i shows the title and value of m_ZJDataList
     * item i. updateZJView reads tvZJTags.length, so initZJConfigData must have run first.
     */
    private TextView[] tvZJTags;
    private TextView[] tvZJValues;

    public TextView tv2KeysBuyOrOffsetAmountTag;
    public TextView tv2KeysBuyOrOffsetAmount;
    public TextView tv2KeysSellOrOffsetAmountTag;// - 可卖开
    public TextView tv2KeysSellOrOffsetAmount;// - 可卖开数值

    public TextView tv3keysBuyAmount;// - 可买开
    public TextView tv3keysSellAmount;// - 可卖开
    public TextView tv3keysOffsetAmount;// - 可平

    private LinearLayout llContractNameWrapper;

    public TextView tvBuyPriceOnTheBtn;
    public TextView tvSellPriceOnTheBtn;
    public TextView tvClosePriceOnTheBtn;
    /**
     * Loaded once in delayedInit. setTradeKeysMode puts it behind the contract name only in key
     * mode 1 and removes it otherwise.
     */
    public Drawable tvTextViewBorder;

    public TextView tvTradeMethodBuyBtn;
    public TextView tvTradeMethodSellBtn;
    public TextView tvTradeMethodCloseBtn;

    /**
     * Leaves tradeOrderManager null, so methods that read the manager cannot be used on an
     * instance built this way.
     */
    public PbTradeOrderViewHolder(PbBaseActivity activity) {
        super(activity);
    }

    public PbTradeOrderViewHolder(PbBaseActivity activity, TradeOrderManager tradeOrderManager) {
        super(activity);
        this.tradeOrderManager = tradeOrderManager;
    }

    /**
     * Receives the tab chosen: 0 to 3 from the bottom radio group and 4 to 6 from the popup menu.
     * Every call site checks it for null, so it may stay unset.
     */
    public OnBottomViewChangedListener onBottomViewChangedListener;

    public void setOnBottomViewChangedListener(OnBottomViewChangedListener onBottomViewChangedListener) {
        this.onBottomViewChangedListener = onBottomViewChangedListener;
    }

    /**
     * Looked up once and cached. The menu's style callback feeds setTradeKeysMode, which rebuilds
     * the layout for the chosen key mode.
     */
    private Pb_trade_drawer_menu getTradeDrawerMenu() {
        if (tradeDrawerMenu == null) {
            tradeDrawerMenu = (Pb_trade_drawer_menu) this.findViewById(R.id.pb_newtrade_menu_view);
        }
        return tradeDrawerMenu;
    }

    @Override
    protected void assignViews(View view) {
        // Only the drawer menu is wired here. The remaining view binding and listener registration
        // happen in delayedInit, which callers must invoke separately.
        getTradeDrawerMenu().setTradeMenuListener(new Pb_trade_drawer_menu.TradeMenuInterface() {
            @Override
            public void onTradeStyelSelected(int style) {
                setTradeKeysMode(style);
            }
        });
    }

    /**
     * Fills the fields that setTradeKeysMode and onClick read directly, and registers this object
     * as listener on the bottom radios, the open/close group, the dropdown entry and the clear
     * button. tvContractName is assigned here by a plain lookup. If this runs before
     * getContractName, the anchor, offset and width setup in that getter never runs.
     */
    public void delayedInit() {
        if (rlTransactionDirection == null) {
            rlTransactionDirection = (RelativeLayout) findViewById(R.id.rl_transaction_type);
        }
        if (rightDivider == null) {
            rightDivider = findViewById(R.id.v_contranct_name_right_divider);
        }
        if (bottomDivider == null) {
            bottomDivider = findViewById(R.id.v_contract_name_bottom_divider);
        }
        if (tvContractName == null) {
            tvContractName = (PbAutoCompleteTextView) findViewById(R.id.tv_contract_name);
        }
        if (tvTextViewBorder == null) {
            tvTextViewBorder = mActivity.getResources().getDrawable(R.drawable.pb_newtrade_textview_border);
        }
        if (rlPriceAndQuantityWrapper == null) {
            rlPriceAndQuantityWrapper = (RelativeLayout) findViewById(R.id.rl_2key_price_quantity_wrapper);
        }
        if (rlAvailableQuantityWrapper == null) {
            rlAvailableQuantityWrapper = (RelativeLayout) findViewById(R.id.rl_avaliable_quantities);
        }
        if (rlAvailableTradeQuantity2KeysWrapper == null) {
            rlAvailableTradeQuantity2KeysWrapper = (RelativeLayout) findViewById(R.id.rl_avaliable_quantities_2keys_wrapper);
        }
        if (rlAvailableTradeQuantity3KeysWrapper == null) {
            rlAvailableTradeQuantity3KeysWrapper = (RelativeLayout) findViewById(R.id.rl_avaliable_quantities_3keys_wrapper);
        }
        if (rgTransType == null) {
            rgTransType = (RadioGroup) findViewById(R.id.rg_transaction_type);
        }
        if (rgBottomViewRadios == null) {
            rgBottomViewRadios = (RadioGroup) findViewById(R.id.rg_bottom_view);
            rgBottomViewRadios.setOnCheckedChangeListener(this);
        }
        if (rlSelfDropDownMenu == null) {
            rlSelfDropDownMenu = (RelativeLayout) findViewById(R.id.pb_newtrade_self_drop_menu);
            rlSelfDropDownMenu.setOnClickListener(this);
        }
        // These two registrations and the drawer listener below run on every call, not just the
        // first. addDrawerListener adds to a list, so calling delayedInit twice leaves two drawer
        // listeners doing the same reset.
        getRgTransType().setOnCheckedChangeListener(this);
        getClearTextBtn().setOnClickListener(this);
        // 抽屉滑出时取消买卖平按钮的按下状态
        getDrawer().addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // An offset of zero means the drawer is fully closed. Any positive offset, whether
                // the drawer is opening or closing, clears the pressed state of the buy, sell and
                // close buttons. onDrawerOpened repeats the reset once the drawer is fully open.
                if (slideOffset <= 0) {
                    return;
                }
                getBuyBtn().setPressed(false);
                getSellBtn().setPressed(false);
                getCloseBtn().setPressed(false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getBuyBtn().setPressed(false);
                getSellBtn().setPressed(false);
                getCloseBtn().setPressed(false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
    }

    private ImageView getExtraRadiosBar() {
        if (ivExtraRadiosBar == null) {
            ivExtraRadiosBar = (ImageView) findViewById(R.id.iv_newtrade_extra_radios_checkedbar);
        }
        return ivExtraRadiosBar;
    }

    /***
     * 弹出自选/明细/走势的下拉菜单
     * 清除合约名称中的文字
     * @param v
     */
    @Override
    public void onClick(View v) {
        // For the dropdown entry, the popup is built on first use. The indicator switches to the
        // drawback image until the dismiss listener swaps it back, and the previously chosen popup
        // radio is re-checked after showing. ivMenuOpenIndicator is bound before
        // initExtraRadiosPopWindow runs, because the dismiss listener installed there uses the
        // field.
        if (v == rlSelfDropDownMenu) {
            if (ivMenuOpenIndicator == null) {
                ivMenuOpenIndicator = (ImageView) findViewById(R.id.iv_extra_radios);
            }

            rgBottomViewRadios = getBottomViewRadios();
            if (extraRadiosPopWindow == null) {
                initExtraRadiosPopWindow();
            }
            ivMenuOpenIndicator.setImageResource(R.drawable.pb_newtrade_self_drawback);
            // The inflated layout's root must be a RadioGroup, both for this cast and for the one
            // in initExtraRadiosPopWindow.
            RadioGroup radioGroup = (RadioGroup) extraRadiosPopWindow.getContentView();
            extraRadiosPopWindow.showAsDropDown(rlSelfDropDownMenu);
            extraRadiosPopWindow.update();
            // checkExtraRadio checks the stored radio programmatically. The popup listener ignores
            // that check because the button is not pressed, so reopening the menu does not fire
            // onRadioChecked again.
            checkExtraRadio(radioGroup);
        } else if (v == getClearTextBtn()) {
            // 清除合约代码
            getContractName().setText("");
            // Dropping mOptionData makes updateOrderPriceBtn show "----" placeholders. Until a new
            // contract is loaded, updateKMSLView returns early and both getPriceEditContent
            // overloads return an empty string.
            tradeOrderManager.mOptionData = null;

            // 恢复开平选择按钮，恢复买卖平按钮
            setTransTypeChecked(201);
            // In auto trade mode the setTransTypeChecked(201) call above changes nothing, so the
            // open/close radios are reset only outside that mode. The button disabling here
            // applies in both modes.
            setOrderBtnEnable(false);
            setPriceAddAndMinusBtnEnable(false);
            setAmountAddAndMinusBtnEnable(false);
        }
    }

    /**
     * 获取底部视图的单选组
     *
     * @return
     */
    private RadioGroup getBottomViewRadios() {
        // Binds the bottom radio group without registering a listener. Only delayedInit attaches
        // this object as the group's listener.
        if (rgBottomViewRadios == null) {
            rgBottomViewRadios = (RadioGroup) findViewById(R.id.rg_bottom_view);
        }
        return rgBottomViewRadios;
    }

    /**
     * 初始化下拉菜单， popwindow， 自选，明细，走势
     */
    private void initExtraRadiosPopWindow() {
        // WRAP_CONTENT sizes the popup to its radio content. Once shown, a tap on a popup radio
        // both switches the bottom view and dismisses the popup.
        extraRadiosPopWindow = new PopupWindow(mActivity);
        extraRadiosPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        extraRadiosPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentview = View.inflate(mActivity, R.layout.pb_newtrade_extra_radio_group_popdown_menu, null);
        extraRadiosPopWindow.setContentView(contentview);

        RadioGroup rg = (RadioGroup) extraRadiosPopWindow.getContentView();
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // 不做初始化
                if (-1 == checkedId) {
                    return;
                }
                // The isPressed test separates user taps from programmatic checks made by
                // checkExtraRadio and clearRadioGroupChecks. Only a real tap switches the bottom
                // view and dismisses the popup.
                if (!group.findViewById(checkedId).isPressed()) {
                    return;
                }
                // 清空其它位置的选中情况
                rgBottomViewRadios.clearCheck();
                // The clearCheck call just before this reaches this holder's onCheckedChanged with
                // -1, which returns without acting. The drawables are then refreshed so the bottom
                // radios' checked look disappears.
                for (int i = 0; i < rgBottomViewRadios.getChildCount(); i++) {
                    View childAt = rgBottomViewRadios.getChildAt(i);
                    if (childAt instanceof RadioButton) {
                        childAt.refreshDrawableState();
                    }
                }
                // 修改外观
                getExtraRadiosBar().setVisibility(View.VISIBLE);
                getExtraRadiosTag().setTextColor(getResources().getColor(R.color.pb_color18));
                // 给选中的项分配id，以备恢复状态
                selectedBottomRadioId = checkedId;
                // Starts from the current tag text, so an id other than the three known radios
                // keeps the tag unchanged while still dismissing the popup. The three known ids
                // set the tag and report tabs 4, 5 and 6.
                String text = getExtraRadiosTag().getText().toString();
                //根据checkId跳转到对应views
                if (checkedId == R.id.rb_newtrade_self) {
                    text = "自选";
                    if (onBottomViewChangedListener != null) {
                        onBottomViewChangedListener.onRadioChecked(4);
                    }
                } else if (checkedId == R.id.rb_newtrade_detail) {
                    text = "明细";
                    if (onBottomViewChangedListener != null) {
                        onBottomViewChangedListener.onRadioChecked(5);
                    }
                } else if (checkedId == R.id.rb_newtrade_trend) {
                    text = "走势";
                    if (onBottomViewChangedListener != null) {
                        onBottomViewChangedListener.onRadioChecked(6);

                    }
                }

                getExtraRadiosTag().setText(text);
                extraRadiosPopWindow.dismiss();
            }
        });
        // An empty background, together with setOutsideTouchable, setFocusable and the touch
        // interceptor, lets a tap outside the popup dismiss it. The dismiss listener restores the
        // dropdown arrow image on every dismissal.
        extraRadiosPopWindow.setBackgroundDrawable(new BitmapDrawable());
        extraRadiosPopWindow.setOutsideTouchable(true);
        extraRadiosPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivMenuOpenIndicator.setImageResource(R.drawable.pb_newtrade_self_dropdown);
            }
        });
        extraRadiosPopWindow.setFocusable(true);
        extraRadiosPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches are consumed after dismissing. Every other event returns false
                // so the popup's normal handling continues.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    extraRadiosPopWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /***
     * 恢复下拉菜单中已选中的按钮
     *
     * @param rg
     */
    private void checkExtraRadio(RadioGroup rg) {
        // Returns unchanged when nothing has been chosen yet. Otherwise each popup radio is
        // checked only if its id equals selectedBottomRadioId, so a stored bottom-tab or
        // open/close id matches none and leaves them all unchecked.
        if (rg == null) {
            return;
        }
        if (selectedBottomRadioId == -1) {
            return;
        }
        // 对指定按钮进行选中，从而处理圆点。
        for (int i = 0; i < rg.getChildCount(); i++) {
            View childAt = rg.getChildAt(i);
            if (childAt instanceof RadioButton) {
                RadioButton childRadio = (RadioButton) childAt;
                int childId = childAt.getId();
                childRadio.setChecked(childId == selectedBottomRadioId);
            }
        }
    }

    /***
     * 清空指定RG组的选中情况
     *
     * @param rg
     */
    private void clearRadioGroupChecks(RadioGroup rg) {
        // Clearing a group calls its OnCheckedChangeListener with -1. Each listener in this class
        // returns early on -1, so this only resets visuals.
        if (rg == null) {
            return;
        }
        rg.clearCheck();
        refreshRadioDrawables(rg);
    }

    /***
     * 刷新指定RG组的按钮的drawable，让圆点的隐藏生效。
     *
     * @param rg
     */
    private void refreshRadioDrawables(RadioGroup rg) {
        // refreshDrawableState is called on each RadioButton child so its checked-state drawable
        // matches the group. Children that are not RadioButtons are skipped.
        if (rg == null) {
            return;
        }

        if (rg.getChildCount() < 0) {
            return;
        }

        for (int i = 0; i < rg.getChildCount(); i++) {
            View childAt = rg.getChildAt(i);
            if (childAt instanceof RadioButton) {
                childAt.refreshDrawableState();
            }
        }
    }

    /***
     * 下拉列表中获取标题的view
     *
     * @return
     */
    private TextView getExtraRadiosTag() {
        if (tvExtraRadiosTag == null) {
            tvExtraRadiosTag = (TextView) findViewById(R.id.tv_extra_radios);
        }
        return tvExtraRadiosTag;
    }

    /***
     * 获取fragment的容器id
     * @return
     */
    public @IdRes
    int getFragmentContainer() {
        // Returns only the id constant. getFragContainer returns the FrameLayout itself.
        return R.id.fl_fragment_container;
    }

    /**
     * 切换底部视图
     *
     * @param view
     */
    public void switchBottomView(View view) {
        // Replaces whatever the container holds with the given view. The view must not already
        // belong to another parent, because ViewGroup.addView throws IllegalStateException for a
        // child that has one.
        if (getFragContainer().getChildCount() > 0) {
            getFragContainer().removeAllViews();
        }
        getFragContainer().addView(view);
    }

    public FrameLayout getFragContainer() {
        if (flFragmentContainer == null) {
            flFragmentContainer = (FrameLayout) findViewById(R.id.fl_fragment_container);
        }
        return flFragmentContainer;
    }

    /***
     * 底部视图单选组与开平选择单选组的监听
     *
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // 不做初始化
        if (-1 != checkedId) {
            // Stored for both groups this method listens to, so an open/close selection also
            // replaces the remembered popup id.
            selectedBottomRadioId = checkedId;
        }

        // Each of the four bottom ids resets the popup tag colour, hides its bar and reports tabs
        // 0 to 3. Once the popup exists, it also clears the popup's radios so the popup shows no
        // choice. Other ids from this group change nothing.
        if (group == rgBottomViewRadios) {
            if (checkedId == -1) {
                return;
            }
            // 底部四个按钮，持仓、撤单、委托、成交
            if (checkedId == R.id.rb_newtrade_position) {
                // 更新外观
                getExtraRadiosTag().setTextColor(getResources().getColor(R.color.pb_color17));
                getExtraRadiosBar().setVisibility(View.GONE);
                if (onBottomViewChangedListener != null) {
                    onBottomViewChangedListener.onRadioChecked(0);
                }
                if (extraRadiosPopWindow == null) {
                    return;
                }
                RadioGroup contentview = (RadioGroup) extraRadiosPopWindow.getContentView();
                // 清除下拉菜单中按钮的状态
                clearRadioGroupChecks(contentview);
            }
            // 撤单
            else if (checkedId == R.id.rb_newtrade_cancellable) {
                // 更新外观
                getExtraRadiosTag().setTextColor(getResources().getColor(R.color.pb_color17));
                getExtraRadiosBar().setVisibility(View.GONE);

                if (onBottomViewChangedListener != null) {
                    onBottomViewChangedListener.onRadioChecked(1);
                }
                if (extraRadiosPopWindow == null) {
                    return;
                }

                RadioGroup contentview = (RadioGroup) extraRadiosPopWindow.getContentView();
                // 清除下拉菜单中按钮的状态
                clearRadioGroupChecks(contentview);
            }
            // 委托
            else if (checkedId == R.id.rb_newtrade_entrust) {
                // 更新外观
                getExtraRadiosTag().setTextColor(getResources().getColor(R.color.pb_color17));
                getExtraRadiosBar().setVisibility(View.GONE);
                if (onBottomViewChangedListener != null) {
                    onBottomViewChangedListener.onRadioChecked(2);
                }

                if (extraRadiosPopWindow == null) {
                    return;
                }
                RadioGroup contentview = (RadioGroup) extraRadiosPopWindow.getContentView();
                // 清除下拉菜单中按钮的状态
                clearRadioGroupChecks(contentview);
            }
            // 成交
            else if (checkedId == R.id.rb_newtrade_deal) {
                // 更新外观
                getExtraRadiosBar().setVisibility(View.GONE);
                getExtraRadiosTag().setTextColor(getResources().getColor(R.color.pb_color17));
                if (onBottomViewChangedListener != null) {
                    onBottomViewChangedListener.onRadioChecked(3);
                }
                if (extraRadiosPopWindow == null) {
                    return;
                }
                RadioGroup contentview = (RadioGroup) extraRadiosPopWindow.getContentView();
                // 清除下拉菜单中按钮的状态
                clearRadioGroupChecks(contentview);
            }
        } else if (group == rgTransType) {
            // Each open/close choice shows a different divider pair and records 201, 202 or 203 in
            // m2Key3CheckModule. Unknown ids, including the -1 from clearCheck, return before
            // updateKMSLView, which otherwise redraws the quantities for the new module.
            if (checkedId == R.id.rb_open_pos) {
                getTransTypeDivider1().setVisibility(View.GONE);
                getTransTypeDivider2().setVisibility(View.VISIBLE);
                tradeOrderManager.m2Key3CheckModule = 201;
            } else if (checkedId == R.id.rb_close_pos) {
                getTransTypeDivider1().setVisibility(View.GONE);
                getTransTypeDivider2().setVisibility(View.GONE);
                tradeOrderManager.m2Key3CheckModule = 202;
            } else if (checkedId == R.id.rb_close_pos_today) {
                getTransTypeDivider1().setVisibility(View.VISIBLE);
                getTransTypeDivider2().setVisibility(View.GONE);
                tradeOrderManager.m2Key3CheckModule = 203;
            } else {
                return;
            }
            updateKMSLView(tradeOrderManager.mKMSL);
        }
    }

    /**
     * 是否显示开平选择的全部分割线
     *
     * @param b true 显示
     */
    public void setAllTransTypeDividerShown(boolean b) {
        // Auto mode calls this with true, so both dividers show while no open/close radio is
        // checked.
        int visibility = b ? View.VISIBLE : View.GONE;
        getTransTypeDivider1().setVisibility(visibility);
        getTransTypeDivider2().setVisibility(visibility);
    }

    public void setEquity(String equity) {
        if (tvEquity == null) {
            tvEquity = (TextView) findViewById(R.id.tv_equity);
        }
        tvEquity.setText(equity);
    }

    public void setAvailableFund(String avaliableFund) {
        if (tvAvailableFund == null) {
            tvAvailableFund = (TextView) findViewById(R.id.tv_avaliable);
        }
        tvAvailableFund.setText(avaliableFund);
    }

    public void setRiskRate(String riskRate) {
        if (tvRiskRate == null) {
            tvRiskRate = (TextView) findViewById(R.id.tv_risk_rate);
        }
        tvRiskRate.setText(riskRate);

    }

    /**
     * Writes to tvContractName directly, so delayedInit or getContractName must have bound it
     * first.
     */
    public void setContractName(String contractName) {
        if (tvAccountName == null) {
            tvAccountName = (TextView) findViewById(R.id.tv_pb_trade_account_name);
        }
        tvContractName.setText(contractName);
    }

    public void setNewPrice(String newPrice) {
        if (tvNewPrice == null) {
            tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        }
        tvNewPrice.setText(newPrice);
    }

    public void setNewPriceFloating(String newPriceFloating) {
        if (tvNewPriceFloating == null) {
            tvNewPriceFloating = (TextView) findViewById(R.id.tv_new_floating);
        }
        tvNewPriceFloating.setText(newPriceFloating);
    }

    public void setSellPrice(String sellPrice) {
        if (tvSellPrice == null) {
            tvSellPrice = (TextView) findViewById(R.id.tv_sell_price);
        }
        tvSellPrice.setText(sellPrice);
    }

    public void setSellQuantity(String sellQuantity) {
        if (tvSellQuantity == null) {
            tvSellQuantity = (TextView) findViewById(R.id.tv_sell_quantity);
        }
        tvSellQuantity.setText(sellQuantity);
    }

    public void setBuyQuantity(String buyQuantity) {
        if (tvBuyQuantity == null) {
            tvBuyQuantity = (TextView) findViewById(R.id.tv_buy_quantity);
        }
        tvBuyQuantity.setText(buyQuantity);
    }

    /***
     * 两建 三键下单的界面转换
     *
     * @param keysMode
     */
    public void setTradeKeysMode(int keysMode) {
        // Stored first because the later updateOrderPriceBtn call reads mKeysMode to pick the
        // button labels. Mode 1 hides the open/close row and shows the close button with the
        // three-label quantity row. Any other value restores the open/close row and the two-label
        // row.
        tradeOrderManager.mKeysMode = keysMode;

        // Both casts assume the parents are LinearLayouts. The divider, wrapper and rlBtnClose
        // fields are used without getters, so delayedInit must have run. An earlier getCloseBtn,
        // setOrderBtnEnable or updateOrderPriceBtn call must also have bound rlBtnClose.
        LinearLayout.LayoutParams pLl = (LinearLayout.LayoutParams) rlPriceAndQuantityWrapper.getLayoutParams();
        LinearLayout.LayoutParams aLl = (LinearLayout.LayoutParams) rlAvailableQuantityWrapper.getLayoutParams();

        if (keysMode == 1) {
            getContractNameWrapper().setBackground(tvTextViewBorder);
            rightDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            rlTransactionDirection.setVisibility(View.GONE);
            rlBtnClose.setVisibility(View.VISIBLE);
            rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.GONE);
            rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.VISIBLE);
            // Both branches set the same weights. For two weighted children in one LinearLayout,
            // 825 and 255 split the spare space 825/1080: about 76% goes to prices and 24% to
            // quantities.
            pLl.weight = 825;
            aLl.weight = 255;
            rlPriceAndQuantityWrapper.setLayoutParams(pLl);
            rlAvailableQuantityWrapper.setLayoutParams(aLl);
        } else {
            getContractNameWrapper().setBackground(null);
            rightDivider.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            rlBtnClose.setVisibility(View.GONE);
            rlTransactionDirection.setVisibility(View.VISIBLE);
            rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.VISIBLE);
            rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.GONE);
            pLl.weight = 825;
            aLl.weight = 255;
            rlPriceAndQuantityWrapper.setLayoutParams(pLl);
            rlAvailableQuantityWrapper.setLayoutParams(aLl);
        }
        // Re-applies the open/close radios for the stored module, then refreshes the button labels
        // and quantities with a full update rather than a price-only one.
        setTradeManagementMode(tradeOrderManager.m2Key3CheckModule);
        updateOrderPriceBtn(false);
    }

    /***
     * 恢复所有状态
     */
    public void invalidateByCurrentKeysMode() {
        // Replays the stored key mode so every view that depends on it is rebuilt, then asks the
        // drawer menu to refresh its own display.
        setTradeKeysMode(tradeOrderManager.mKeysMode);

        getTradeDrawerMenu().refreshView();
    }

    /**
     * 设置合约名称的下拉框为目标宽度
     *
     * @param width
     */
    public void setContractNameDropdownMenuWidth(int width) {
        // Uses tvContractName directly, so the field must already be bound.
        tvContractName.setDropDownWidth(width);
    }

    /**
     * 获取工具栏的宽度
     *
     * @return
     */
    public int getTopViewHireachyWidth() {
        // View.getWidth returns 0 until layout has run, so callers get a real width only after the
        // toolbar has been laid out.
        if (llAccountStatus == null) {
            llAccountStatus = (LinearLayout) findViewById(R.id.rl_account_status);
        }
        return llAccountStatus.getWidth();
    }

    /**
     * 是否处于手工、授权通道，若是的话直接灰掉。
     *
     * @param checkModule
     */
    public void setTradeManagementMode(int checkModule) {
        if (rlTransactionDirection == null) {
            rlTransactionDirection = (RelativeLayout) findViewById(R.id.rl_transaction_type);
        }

        // Auto trade mode clears and disables the open/close radios without touching
        // m2Key3CheckModule. Manual mode checks the radio for checkModule, which reaches
        // onCheckedChanged and then updateKMSLView when the checked id changes.
        if (tradeOrderManager.mbTradeModeAuto) {
            clearRadioGroupChecks(rgTransType);
            rlTransactionDirection.setEnabled(false);
            rlTransactionDirection.setClickable(false);
            setAllTransTypeDividerShown(true);
            setTransTypeEnabled(false);
        } else {
            if (checkModule == 201) {
                rgTransType.check(R.id.rb_open_pos);
                rlTransactionDirection.setEnabled(true);
                rlTransactionDirection.setClickable(true);
                setTransTypeEnabled(true);
            } else if (checkModule == 202) {
                rgTransType.check(R.id.rb_close_pos);
                rlTransactionDirection.setEnabled(true);
                rlTransactionDirection.setClickable(true);
                setTransTypeEnabled(true);
            } else if (checkModule == 203) {
                rgTransType.check(R.id.rb_close_pos_today);
                rlTransactionDirection.setEnabled(true);
                rlTransactionDirection.setClickable(true);
                setTransTypeEnabled(true);
            } else {
                rgTransType.check(R.id.rb_open_pos);
                rlTransactionDirection.setEnabled(true);
                rlTransactionDirection.setClickable(true);
                setTransTypeEnabled(true);
            }
            // Stores checkModule exactly as passed, after any write by the listener. A value
            // outside 201 to 203 checks the open radio yet keeps that value. For example, 0 leaves
            // the module at 0, which none of updateKMSLView's manual branches matches.
            tradeOrderManager.m2Key3CheckModule = checkModule;
        }
    }

    /***
     * 设置开平选择按钮的启用情况
     */
    private void setTransTypeEnabled(boolean isEnable) {
        // The getter call binds rgTransType before the loop reads the field. Every child view of
        // the group is toggled, not only the radio buttons.
        getRgTransType();
        for (int i = 0; i < rgTransType.getChildCount(); i++) {
            View childAt = rgTransType.getChildAt(i);
            childAt.setEnabled(isEnable);
        }
    }

    public void setTransTypeChecked(int newCheck) {
        // In auto trade mode this changes nothing, so clearing the contract leaves the radios
        // cleared there. Otherwise it both checks the radio and writes the module itself, so the
        // module is set even if the group's listener is not called. Unknown values fall back to
        // 201.
        if (tradeOrderManager.mbTradeModeAuto) {
            return;
        }
        if (newCheck == 201) {
            rgTransType.check(R.id.rb_open_pos);
            tradeOrderManager.m2Key3CheckModule = 201;
        } else if (newCheck == 202) {
            rgTransType.check(R.id.rb_close_pos);
            tradeOrderManager.m2Key3CheckModule = 202;
        } else if (newCheck == 203) {
            rgTransType.check(R.id.rb_close_pos_today);
            tradeOrderManager.m2Key3CheckModule = 203;
        } else {
            rgTransType.check(R.id.rb_open_pos);
            tradeOrderManager.m2Key3CheckModule = 201;
        }
    }

    /**
     * Sets enabled and clickable together on all three order buttons. A full updateOrderPriceBtn
     * later re-enables the close button only when mStatusInCC is not 0.
     */
    public void setOrderBtnEnable(boolean enable) {
        getBuyBtn().setEnabled(enable);
        getBuyBtn().setClickable(enable);
        getSellBtn().setEnabled(enable);
        getSellBtn().setClickable(enable);
        getCloseBtn().setEnabled(enable);
        getCloseBtn().setClickable(enable);
    }

    /**
     * 获取视图的ID
     *
     * @return
     */
    @Override
    protected int getViewResId() {
        return R.layout.pb_newtrade_drawerlayout;
    }

    public void setBottomViewChecked(int index) {
        // RadioGroup.check takes a view id such as R.id.rb_newtrade_position, so the argument must
        // be an id rather than a tab position. rgBottomViewRadios must already be bound.
        rgBottomViewRadios.check(index);
    }

    public LinearLayout getContractNameWrapper() {
        if (llContractNameWrapper == null) {
            llContractNameWrapper = (LinearLayout) findViewById(R.id.ll_contract_name_wrapper);
        }
        return llContractNameWrapper;
    }

    public void setBuyPrice(String buyPrice) {
        if (tvBuyPrice == null) {
            tvBuyPrice = (TextView) findViewById(R.id.tv_buy_price);
        }
        tvBuyPrice.setText(buyPrice);
    }

    public PbAutoCompleteTextView getContractName() {
        // Only a first lookup through this getter sets the dropdown anchor, zero offset and width.
        // If delayedInit bound the field earlier, that setup never runs.
        if (tvContractName == null) {
            tvContractName = (PbAutoCompleteTextView) findViewById(R.id.tv_contract_name);
            tvContractName.setDropDownAnchor(R.id.rl_contract_name_container);
            tvContractName.setPopOffsetTo0();
            tvContractName.setDropDownWidth((int) getResources().getDimension(R.dimen.pb_trade_search_result_total_width));
        }
        return tvContractName;
    }

    public void addOnOptionChooseTextChangeListener(TextWatcher watcher) {
        // addTextChangedListener adds rather than replaces, so each call stacks another
        // TextWatcher on the contract name.
        tvContractName.addTextChangedListener(watcher);
    }

    public ImageView getClearTextBtn() {
        if (ivClearContract == null) {
            ivClearContract = (ImageView) findViewById(R.id.iv_newtrade_clear_contract_name);
        }
        return ivClearContract;
    }

    public void setContractNameOnTouchListener(final PbNewQHStockZMKeyBoard newQHStockZMKeyBoard, final Activity activity) {
        tvContractName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP acts. It shows the suggestion list when there is text and the
                // view's complete flag is set, and lowers the threshold to one character so typing
                // filters again. It blocks the system keyboard with TYPE_NULL and the hide call,
                // then shows the custom keyboard at the bottom of the parent layout.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (tvContractName.getText().length() != 0 && tvContractName.getCompleteBooleanFlag()) {
                        tvContractName.showDropDown();
                    }
                    tvContractName.setThreshold(1);
                    tvContractName.setInputType(InputType.TYPE_NULL);

                    PbTradeDetailUtils.hideSoftInputMethod(tvContractName, activity);
                    newQHStockZMKeyBoard.ResetKeyboard(tvContractName);

                    tradeOrderManager.mSelfSearch = false;
                    newQHStockZMKeyBoard.setOutsideTouchable(true);
                    newQHStockZMKeyBoard.setFocusable(false);
                    newQHStockZMKeyBoard.showAtLocation(findViewById(R.id.rl_newtrade_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Returning false leaves the event unconsumed, so the text view's own touch
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * 清空合约相关的列表数据
     *
     * @param mCCView
     * @param mTradeOrderKeyBoard
     * @param mDealView
     * @param mTrendView
     */
    public void clearOptionViews(PbQhCCView mCCView, PbTradeOrderCodePriceKeyBoard mTradeOrderKeyBoard,
                                 PbQhMxView mDealView, PbTrendLineView mTrendView) {
        //实时、浮动
        final String textContent = getResources().getString(R.string.IDS_QH_NULL);
        // Every quote label gets IDS_QH_NULL and its colour is reset. setNewPrice does not touch
        // colour, so without the reset the placeholder would keep the last quote's colour.
        setNewPrice(textContent);
        tvNewPrice.setTextColor(mActivity.getBaseContext().getResources().getColor(R.color.pb_color17));
        setNewPriceFloating(textContent);
        tvNewPriceFloating.setTextColor(mActivity.getBaseContext().getResources().getColor(R.color.pb_color17));

        //买卖价、量
        setBuyPrice(textContent);
        setBuyQuantity(textContent);
        setSellPrice(textContent);
        setSellQuantity(textContent);

        //初始化成开仓
        setTransTypeChecked(201);
        // The steps below run in this order: quantities are zeroed and redrawn, then the price
        // step and decimals are reset. Only after that does setInitPriceAndVolume run, whose
        // updateOrderPriceBtn call rounds prices with the reset step and decimals.
        setOrderBtnEnable(false);
        setPriceAddAndMinusBtnEnable(false);//价格加减
        setAmountAddAndMinusBtnEnable(false);//手数加减

        // 初始化可开手数
        initKMSLAmount();
        // updateKMSLView returns at once when mOptionData is null, so this redraw happens only
        // while a contract is still loaded. initKMSLAmount has already reset the labels either
        // way.
        updateKMSLView(tradeOrderManager.mKMSL);//可开手数

        // Default tick of 0.01 with 2 decimals. updateHQView later overwrites mPriceDotLen from
        // the quote's PriceDecimal, while nothing in this class sets mMinPriceStep again.
        tradeOrderManager.mMinPriceStep = 0.01f;
        tradeOrderManager.mPriceDotLen = 2;

        // 更新价格和数量
        setInitPriceAndVolume(mTradeOrderKeyBoard);

        // 复位委托面更新数据的索引
        tradeOrderManager.mCCSelectedIndex = -1;
        // -1 marks no selected position row, which makes updateOrderPriceBtn skip its selected-row
        // override.
        if (mCCView != null) {
            mCCView.resetCurrentIndex();
        }

        clearDealData(mDealView);
        clearTrendData(mTrendView);
    }

    private void clearDealData(PbQhMxView dealView) {
        // Both deal lists are emptied, and the view is redrawn from the now empty mCJDataArray. A
        // null view only skips the redraw.
        tradeOrderManager.mDealDataArray.clear();
        tradeOrderManager.mCJDataArray.clear();
        if (dealView != null) {
            dealView.updateData(tradeOrderManager.mCJDataArray);
        }
    }

    private void clearTrendData(PbTrendLineView trendView) {
        // Empties the trend data shared with the trend view, then redraws the view when one is
        // given.
        tradeOrderManager.mTrendDataArray.clear();
        if (trendView != null) {
            trendView.updateAllView();
        }
    }

    /**
     * With bOnlyReturnPrice true, only the price texts are refreshed. The previous position
     * classification, enabled states, default close text and quantity labels stay. A price is
     * still copied onto the close button when mStatusPC is 1 or 2.
     */
    public void updateOrderPriceBtn(boolean bOnlyReturnPrice) {
        if (tvBuyPriceOnTheBtn == null) {
            tvBuyPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_buy_price);
        }
        if (tvSellPriceOnTheBtn == null) {
            tvSellPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_sell_price);
        }
        if (tvClosePriceOnTheBtn == null) {
            tvClosePriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_close);
        }

        if (tvTradeMethodBuyBtn == null) {
            tvTradeMethodBuyBtn = (TextView) findViewById(R.id.tv_trade_method_buy);
        }
        if (tvTradeMethodSellBtn == null) {
            tvTradeMethodSellBtn = (TextView) findViewById(R.id.tv_trade_method_sell);
        }
        if (tvTradeMethodCloseBtn == null) {
            tvTradeMethodCloseBtn = (TextView) findViewById(R.id.tv_trade_method_close);
        }

        // With no contract, the three buttons show "----" and default labels. The method returns
        // before any enabled state changes, so callers disable the buttons themselves, as onClick
        // and clearOptionViews do.
        if (tradeOrderManager.mOptionData == null) {
            tvBuyPriceOnTheBtn.setText("----");
            tvSellPriceOnTheBtn.setText("----");
            tvClosePriceOnTheBtn.setText("----");
            tvTradeMethodBuyBtn.setText("买");
            tvTradeMethodSellBtn.setText("卖");
            tvTradeMethodCloseBtn.setText("平");
            return;
        }

        // In a full update, the three order buttons and both stepper pairs are enabled, then the
        // position list is scanned afresh. mStatusInCC is reset to 0 before the scan so the
        // previous contract's result does not carry over.
        if (bOnlyReturnPrice == false) {
            setOrderBtnEnable(true);
            setPriceAddAndMinusBtnEnable(true);
            setAmountAddAndMinusBtnEnable(true);

            // 持仓状态：0 无持仓，1 平仓方向，2 开仓方向，3 双向
            tradeOrderManager.mStatusInCC = 0;
            // 通道类型：0 普通，1 平今，2 普通与平今混合
            int channelType = -1;
            // Walks the position list once to classify the current contract into mStatusInCC (0
            // none, 1 close-side, 2 open-side, 3 both) and channelType (0 normal, 1 close-today, 2 mixed);
            // rows for other markets or contract codes are skipped.
            JSONArray data = (JSONArray) tradeOrderManager.mListData_CC.get("data");
            // mListData_CC itself must be non-null. A missing "data" array is tolerated and leaves
            // mStatusInCC at 0 and channelType at -1.
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    JSONObject cc_item = (JSONObject) data.get(i);
                    String szCode = cc_item.getAsString("63");
                    String szTradeMarket = cc_item.getAsString("54");

                    StringBuffer szQuoteCode = new StringBuffer();
                    int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szTradeMarket, szCode, szQuoteCode, null);
                    // Position rows carry a trade market and code, which are converted to a quote
                    // market and code. The row is kept only when both match the loaded contract,
                    // the code compared case-insensitively.
                    if (hqMarket != tradeOrderManager.mOptionData.MarketID) {
                        continue;
                    }
                    if (!szQuoteCode.toString().equalsIgnoreCase(tradeOrderManager.mOptionData.ContractID)) {
                        continue;
                    }

                    float fPrice = PbSTD.StringToValue(cc_item.getAsString("112"));
                    char chPingJin;
                    String strPingJin;
                    // A row's channel comes from the first character of field "503" only when its
                    // trade market supports it and the field exists. Otherwise the row counts as
                    // channel '2'.
                    if (PbTradeData.IsTradeMarketSupportPingJin(szTradeMarket)
                            && (strPingJin = cc_item.getAsString("503")) != null) {
                        chPingJin = strPingJin.charAt(0);
                    } else {
                        chPingJin = '2';
                    }
                    boolean b_PingCang;
                    // A row whose field "112" parses to zero counts as b_PingCang, and any other
                    // value counts as the opposite direction. updateKMSLView uses the same test to
                    // choose its buckets.
                    if (fPrice == 0) {
                        b_PingCang = true;
                    } else {
                        b_PingCang = false;
                    }

                    // The first matching row fixes the direction as 1 or 2 and seeds channelType from its
                    // channel: '1' gives 1, anything else gives 0.
                    if (tradeOrderManager.mStatusInCC == 0) {
                        if (b_PingCang == true) {
                            tradeOrderManager.mStatusInCC += 1;
                        } else {
                            tradeOrderManager.mStatusInCC += 2;
                        }
                        if (chPingJin != '2') {
                            if (chPingJin == '1') {
                                channelType = 1;
                                continue;
                            }
                        }
                        channelType = 0;
                        continue;
                    }
                    // Later rows of the same direction can move channelType to 2 (mixed) when the channels
                    // differ; a row of the other direction adds the missing 1 or 2, reaching 3.
                    if (tradeOrderManager.mStatusInCC == 2) {
                        // In this state only further rows of the same kind can change channelType.
                        // Once channelType is 2, no later row changes it, because neither inner
                        // branch handles 2.
                        if (b_PingCang == false) {
                            if (channelType == 0) {
                                if (chPingJin == '2') {
                                    channelType = 0;
                                } else if (chPingJin == '1') {
                                    channelType = 2;
                                }
                            } else if (channelType == 1) {
                                if (chPingJin == '2') {
                                    channelType = 2;
                                } else if (chPingJin == '1') {
                                    channelType = 1;
                                }
                            }
                        } else {
                            tradeOrderManager.mStatusInCC += 1;
                        }
                        if (tradeOrderManager.mStatusInCC == 3) {
                            break;
                        }
                        continue;
                    }
                    // Mirrors the previous block for rows whose "112" is zero. A row of the other
                    // kind raises the status to 3, and the scan stops.
                    if (tradeOrderManager.mStatusInCC == 1) {
                        if (b_PingCang == true) {
                            if (channelType == 0) {
                                if (chPingJin == '2') {
                                    channelType = 0;
                                } else if (chPingJin == '1') {
                                    channelType = 2;
                                }
                            } else if (channelType == 1) {
                                if (chPingJin == '2') {
                                    channelType = 2;
                                } else if (chPingJin == '1') {
                                    channelType = 1;
                                }
                            }
                        } else {
                            tradeOrderManager.mStatusInCC += 2;
                        }
                        if (tradeOrderManager.mStatusInCC == 3) {
                            break;
                        }
                    }
                }
            }


            // Mixed channels within one direction move the status from 1 or 2 to 13 or 14. For
            // example, a row with nonzero "112" on channel '2' sets status 2 and channelType 0. A
            // second such row on channel '1' then sets channelType 2, so the status becomes 14 and
            // mIsJC keeps its old value. With both directions present, the status stays 3 whatever
            // the channels.
            if (channelType == 2 &&
                    (tradeOrderManager.mStatusInCC == 1 ||
                            tradeOrderManager.mStatusInCC == 2)) {
                tradeOrderManager.mStatusInCC += 12;
            }

            // channelType == 2 leaves mIsJC unchanged from its previous value, and channelType == -1 (no match)
            // also leaves it, though it is reset at the end when there is no position.
            if (channelType == 1) {
                tradeOrderManager.mIsJC = true;
            } else if (channelType == 0) {
                tradeOrderManager.mIsJC = false;
            }

            // The status picks mStatusPC and, in any key mode but 0, the buy and sell labels. For
            // example, status 1 gives mStatusPC 2 with labels 加多 and 锁仓, while 13 and 14 give
            // mStatusPC 3 with the same labels as 1 and 2. Any other status leaves mStatusPC and
            // the labels unchanged.
            switch (tradeOrderManager.mStatusInCC) {
                case 0:
                    tradeOrderManager.mStatusPC = 0;
                    tvTradeMethodBuyBtn.setText("买");
                    tvTradeMethodSellBtn.setText("卖");
                    tvTradeMethodCloseBtn.setText("平");
                    break;
                case 1://平仓
                    tradeOrderManager.mStatusPC = 2;
                    if (tradeOrderManager.mKeysMode == 0) {
                        tvTradeMethodBuyBtn.setText("买");
                        tvTradeMethodSellBtn.setText("卖");
                    } else {
                        tvTradeMethodBuyBtn.setText("加多");
                        tvTradeMethodSellBtn.setText("锁仓");
                    }
                    tvTradeMethodCloseBtn.setText("平");
                    break;
                case 2://开仓
                    tradeOrderManager.mStatusPC = 1;
                    if (tradeOrderManager.mKeysMode == 0) {
                        tvTradeMethodBuyBtn.setText("买");
                        tvTradeMethodSellBtn.setText("卖");
                    } else {
                        tvTradeMethodBuyBtn.setText("锁仓");
                        tvTradeMethodSellBtn.setText("加空");
                    }
                    tvTradeMethodCloseBtn.setText("平");
                    break;
                case 3://双向持仓
                    tradeOrderManager.mStatusPC = 3;
                    if (tradeOrderManager.mKeysMode == 0) {
                        tvTradeMethodBuyBtn.setText("买");
                        tvTradeMethodSellBtn.setText("卖");
                    } else {
                        tvTradeMethodBuyBtn.setText("加多");
                        tvTradeMethodSellBtn.setText("加空");
                    }
                    tvTradeMethodCloseBtn.setText("平");
                    break;
                case 13://启用平今平仓
                {
                    tradeOrderManager.mStatusPC = 3;
                    if (tradeOrderManager.mKeysMode == 0) {
                        tvTradeMethodBuyBtn.setText("买");
                        tvTradeMethodSellBtn.setText("卖");
                    } else {
                        tvTradeMethodBuyBtn.setText("加多");
                        tvTradeMethodSellBtn.setText("锁仓");
                    }
                    tvTradeMethodCloseBtn.setText("平");
                }
                break;
                case 14://启用平今开仓
                {
                    tradeOrderManager.mStatusPC = 3;
                    if (tradeOrderManager.mKeysMode == 0) {
                        tvTradeMethodBuyBtn.setText("买");
                        tvTradeMethodSellBtn.setText("卖");
                    } else {
                        tvTradeMethodBuyBtn.setText("锁仓");
                        tvTradeMethodSellBtn.setText("加空");
                    }
                    tvTradeMethodCloseBtn.setText("平");
                }
                break;
                default:
                    break;
            }

            // The do/while(false) lets the guard checks leave with break. When a row is selected
            // and a position exists, that row overrides mIsJC and mStatusPC: zero in "112" gives
            // mStatusPC 2, and anything else gives 1. The row is taken by index from the same
            // array.
            do {
                if (tradeOrderManager.mCCSelectedIndex < 0 || data == null || tradeOrderManager.mCCSelectedIndex >= data.size()) {
                    break;
                }

                if (tradeOrderManager.mStatusInCC == 0) {
                    break;
                }
                JSONObject cc_item = (JSONObject) data.get(tradeOrderManager.mCCSelectedIndex);
                boolean b_PingCang;
                float fPrice = PbSTD.StringToValue(cc_item.getAsString("112"));
                if (fPrice == 0) {
                    b_PingCang = true;
                } else {
                    b_PingCang = false;
                }

                char chPingJin;
                String strPingJin;
                String szTradeMarket = cc_item.getAsString("54");
                if (PbTradeData.IsTradeMarketSupportPingJin(szTradeMarket)
                        && (strPingJin = cc_item.getAsString("503")) != null) {
                    chPingJin = strPingJin.charAt(0);
                } else {
                    chPingJin = '2';
                }

                // True only for channel '1'.
                tradeOrderManager.mIsJC = chPingJin != '2' && chPingJin == '1';

                if (b_PingCang == true) {
                    tradeOrderManager.mStatusPC = 2;
                } else {
                    tradeOrderManager.mStatusPC = 1;
                }
            }
            while (false);
            // Without any matching position the close-today flag is cleared, including the case
            // where no row matched and channelType stayed -1.
            if (tradeOrderManager.mStatusInCC == 0) {
                tradeOrderManager.mIsJC = false;
            }
        }

        String btnBuyPriceText;
        String btnSellPriceText;

        // Price modes 0 and 2 put fields 73 and 72 on the buy and sell buttons in opposite orders,
        // and mode 1 puts field 5 on both. updateHQView shows field 72 on the buy-price label and
        // 73 on the sell-price label. A button text is set only when it differs, ignoring case,
        // from what is shown.
        if (tradeOrderManager.mSellWTPriceMode == 0 && tradeOrderManager.mbIsChaoYiUse == false) {
            btnBuyPriceText = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
            btnSellPriceText = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
            String shownBuyPrice = tvBuyPriceOnTheBtn.getText().toString();
            String shownSellPrice = tvSellPriceOnTheBtn.getText().toString();

            if (shownBuyPrice.equalsIgnoreCase(btnBuyPriceText) == false) tvBuyPriceOnTheBtn.setText(btnBuyPriceText);
            if (shownSellPrice.equalsIgnoreCase(btnSellPriceText) == false) tvSellPriceOnTheBtn.setText(btnSellPriceText);
            // A full update first sets the close text to 锁仓 or 无仓位 according to mStatusPC. The
            // checks after it, which also run in price-only updates, replace that text with the
            // buy-button price for mStatusPC 1 or the sell-button price for 2.
            if (bOnlyReturnPrice == false) {
                if (tradeOrderManager.mStatusPC == 3) {
                    tvClosePriceOnTheBtn.setText("锁仓");
                } else {
                    tvClosePriceOnTheBtn.setText("无仓位");
                }
            }

            if (tradeOrderManager.mStatusPC == 1) {
                tvClosePriceOnTheBtn.setText(btnBuyPriceText);
            } else if (tradeOrderManager.mStatusPC == 2) {
                tvClosePriceOnTheBtn.setText(btnSellPriceText);
            }
        } else if (tradeOrderManager.mSellWTPriceMode == 1 && tradeOrderManager.mbIsChaoYiUse == false) {
            btnBuyPriceText = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
            btnSellPriceText = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
            String shownBuyPrice = tvBuyPriceOnTheBtn.getText().toString();
            String shownSellPrice = tvSellPriceOnTheBtn.getText().toString();

            if (shownBuyPrice.equalsIgnoreCase(btnBuyPriceText) == false) tvBuyPriceOnTheBtn.setText(btnBuyPriceText);
            if (shownSellPrice.equalsIgnoreCase(btnSellPriceText) == false) tvSellPriceOnTheBtn.setText(btnSellPriceText);
            if (bOnlyReturnPrice == false) {
                if (tradeOrderManager.mStatusPC == 3) {
                    tvClosePriceOnTheBtn.setText("锁仓");
                } else {
                    tvClosePriceOnTheBtn.setText("无仓位");
                }
            }

            if (tradeOrderManager.mStatusPC == 1) {
                tvClosePriceOnTheBtn.setText(btnBuyPriceText);
            } else if (tradeOrderManager.mStatusPC == 2) {
                tvClosePriceOnTheBtn.setText(btnSellPriceText);
            }
        } else if (tradeOrderManager.mSellWTPriceMode == 2 && tradeOrderManager.mbIsChaoYiUse == false) {
            btnBuyPriceText = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
            btnSellPriceText = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
            String shownBuyPrice = tvBuyPriceOnTheBtn.getText().toString();
            String shownSellPrice = tvSellPriceOnTheBtn.getText().toString();

            if (shownBuyPrice.equalsIgnoreCase(btnBuyPriceText) == false) tvBuyPriceOnTheBtn.setText(btnBuyPriceText);
            if (shownSellPrice.equalsIgnoreCase(btnSellPriceText) == false) tvSellPriceOnTheBtn.setText(btnSellPriceText);
            if (bOnlyReturnPrice == false) {
                if (tradeOrderManager.mStatusPC == 3) {
                    tvClosePriceOnTheBtn.setText("锁仓");
                } else {
                    tvClosePriceOnTheBtn.setText("无仓位");
                }
            }

            if (tradeOrderManager.mStatusPC == 1) {
                tvClosePriceOnTheBtn.setText(btnBuyPriceText);
            } else if (tradeOrderManager.mStatusPC == 2) {
                tvClosePriceOnTheBtn.setText(btnSellPriceText);
            }
        } else if (tradeOrderManager.mbIsChaoYiUse) {
            btnBuyPriceText = btnSellPriceText = "";
            if (tradeOrderManager.mSellWTPriceMode == 0) {
                btnBuyPriceText = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                btnSellPriceText = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
            } else if (tradeOrderManager.mSellWTPriceMode == 1) {
                btnBuyPriceText = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                btnSellPriceText = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
            } else if (tradeOrderManager.mSellWTPriceMode == 2) {
                btnBuyPriceText = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                btnSellPriceText = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
            }

            if (btnBuyPriceText.isEmpty()) {
                btnBuyPriceText = "--";
            } else if (btnBuyPriceText.equalsIgnoreCase("----") == false) {
                btnBuyPriceText = PbViewTools.getPriceByStep(btnBuyPriceText, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen);
            }

            if (btnSellPriceText.isEmpty()) {
                btnSellPriceText = "--";
            } else if (btnSellPriceText.equalsIgnoreCase("----") == false) {
                btnSellPriceText = PbViewTools.getPriceByStep(btnSellPriceText, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen);
            }

            String shownBuyPrice = tvBuyPriceOnTheBtn.getText().toString();
            String shownSellPrice = tvSellPriceOnTheBtn.getText().toString();

            if (shownBuyPrice.equalsIgnoreCase(btnBuyPriceText) == false) tvBuyPriceOnTheBtn.setText(btnBuyPriceText);
            if (shownSellPrice.equalsIgnoreCase(btnSellPriceText) == false) tvSellPriceOnTheBtn.setText(btnSellPriceText);
            if (bOnlyReturnPrice == false) {
                if (tradeOrderManager.mStatusPC == 3) {
                    tvClosePriceOnTheBtn.setText("锁仓");
                } else {
                    tvClosePriceOnTheBtn.setText("无仓位");
                }
            }

            if (tradeOrderManager.mStatusPC == 1) {
                tvClosePriceOnTheBtn.setText(btnBuyPriceText);
            } else if (tradeOrderManager.mStatusPC == 2) {
                tvClosePriceOnTheBtn.setText(btnSellPriceText);
            }
        } else {
            // Reached when ChaoYi is off and the price mode is none of 0 to 2, for example 3, 4 or
            // -1. Both buttons show getPriceEditContent(mMMLB), which is the price box text when
            // the mode is -1. The close button copies it for mStatusPC 1 or 2.
            btnBuyPriceText = getPriceEditContent(tradeOrderManager.mMMLB);
            if (btnBuyPriceText.isEmpty()) {
                btnBuyPriceText = "--";
            }
            tvBuyPriceOnTheBtn.setText(btnBuyPriceText);
            tvSellPriceOnTheBtn.setText(btnBuyPriceText);
            if (bOnlyReturnPrice == false) {
                if (tradeOrderManager.mStatusPC == 3) {
                    tvClosePriceOnTheBtn.setText("锁仓");
                } else {
                    tvClosePriceOnTheBtn.setText("无仓位");
                }
            }

            if (tradeOrderManager.mStatusPC == 1 || tradeOrderManager.mStatusPC == 2) {
                tvClosePriceOnTheBtn.setText(btnBuyPriceText);
            }
        }

        // rlBtnClose may not be bound yet here, so it is looked up. In a full update it is enabled
        // only when mStatusInCC is not 0.
        if (rlBtnClose == null) {
            rlBtnClose = (RelativeLayout) findViewById(R.id.rl_btn_close);
        }
        if (bOnlyReturnPrice == false) {
            rlBtnClose.setEnabled(tradeOrderManager.mStatusInCC == 0 ? false : true);
            rlBtnClose.setClickable(tradeOrderManager.mStatusInCC == 0 ? false : true);
        }

        if (bOnlyReturnPrice == false) {
            // A full update ends by redrawing the quantities from mKMSL, using the mStatusInCC,
            // mStatusPC and mIsJC set above.
            updateKMSLView(tradeOrderManager.mKMSL);
        }
    }

    /**
     * For price modes 0 and 2, bCloseToday makes field 73 the first choice, otherwise field 72,
     * each falling back to the other when empty. Mode 1 uses field 5 with field 73 as fallback,
     * and modes 3 and 4 use fields 70 and 71. Other modes return an empty string. With ChaoYi on,
     * the price is rounded by getPriceByStep with bCloseToday as its flag. Mode -1 without ChaoYi
     * returns the price box text.
     */
    public String getPriceEditContent(char type, boolean bCloseToday) {
        String jiaGe = "";
        if (tradeOrderManager.mOptionData == null) {
            return "";
        }
        if (tradeOrderManager.mSellWTPriceMode != -1 && tradeOrderManager.mbIsChaoYiUse == false) {
            switch (tradeOrderManager.mSellWTPriceMode) {
                case 0:
                case 2:
                    etTradePrice.getText().toString();
                    if (bCloseToday) {
                        jiaGe = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                        if (jiaGe.isEmpty()) {
                            return PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                        }
                        return jiaGe;
                    }
                    jiaGe = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                    if (jiaGe.isEmpty()) {
                        return PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                    }
                    return jiaGe;
                case 1:
                    jiaGe = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                    if (jiaGe.isEmpty()) {
                        return PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                    }
                    return jiaGe;
                case 3:
                    return PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 70);
                case 4:
                    return PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 71);
                case 5:
                case 6:
                case 7:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                    return jiaGe;
                default:
                    return "";
            }
        }
        if (tradeOrderManager.mbIsChaoYiUse) {
            String price;
            if (tradeOrderManager.mSellWTPriceMode == 0 || tradeOrderManager.mSellWTPriceMode == 2) {
                if (bCloseToday) {
                    price = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                    if (price.isEmpty()) {
                        price = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                    }
                    return PbViewTools.getPriceByStep(price, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen);
                }
                price = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                if (price.isEmpty()) {
                    price = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                }
                return PbViewTools.getPriceByStep(price, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen);
            } else if (tradeOrderManager.mSellWTPriceMode == 1) {
                price = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                if (price.isEmpty()) {
                    price = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                }
                if (bCloseToday) {
                    return PbViewTools.getPriceByStep(price, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen);
                }
                return PbViewTools.getPriceByStep(price, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen);
            }
            return jiaGe;
        }

        return etTradePrice.getText().toString();
    }

    // type 为 '1' 时取字段72的价格，否则取字段73的价格
    public String getPriceEditContent(char type) {
        // In mode 2 the field choice for type '1' reverses to field 73, while mode 1 uses field 5
        // for any type. Modes 3 and 4 use fields 70 and 71, and any other mode except -1 returns
        // the IDS_QHShiJiaWeitTuo text. With ChaoYi on, a null, empty or "----" field gives "0".
        // Otherwise the price is rounded by getPriceByStep, with false for type '1' and true for
        // other types.
        if (tradeOrderManager.mOptionData == null) {
            return "";
        }

        if (tradeOrderManager.mSellWTPriceMode != -1 && tradeOrderManager.mbIsChaoYiUse == false) {
            switch (tradeOrderManager.mSellWTPriceMode) {
                case 0:
                    etTradePrice.getText().toString();
                    if (type == '1') {
                        return PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                    }
                    return PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                case 1:
                    return PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                case 2:
                    if (type == '1') {
                        return PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                    }
                    return PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                case 3:
                    return PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 70);
                case 4:
                    return PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 71);
                default:
                    return getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
            }
        }

        if (tradeOrderManager.mbIsChaoYiUse) {
            String jiaGe;
            if (tradeOrderManager.mSellWTPriceMode == 0) {
                if (type == '1') {
                    jiaGe = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                    if (jiaGe == null || jiaGe.isEmpty() || jiaGe.equalsIgnoreCase("----")) {
                        return "0";
                    }
                    return PbViewTools.getPriceByStep(jiaGe, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen);
                }
                jiaGe = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                if (jiaGe == null || jiaGe.isEmpty() || jiaGe.equalsIgnoreCase("----")) {
                    return "0";
                }
                return PbViewTools.getPriceByStep(jiaGe, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen);
            } else if (tradeOrderManager.mSellWTPriceMode == 1) {
                if (type == '1') {
                    jiaGe = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                    if (jiaGe == null || jiaGe.isEmpty() || jiaGe.equalsIgnoreCase("----")) {
                        return "0";
                    }
                    return PbViewTools.getPriceByStep(jiaGe, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen);
                }
                jiaGe = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 5);
                if (jiaGe == null || jiaGe.isEmpty() || jiaGe.equalsIgnoreCase("----")) {
                    return "0";
                }
                return PbViewTools.getPriceByStep(jiaGe, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen);
            } else if (tradeOrderManager.mSellWTPriceMode == 2) {
                if (type == '1') {
                    jiaGe = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 73);
                    if (jiaGe == null || jiaGe.isEmpty() || jiaGe.equalsIgnoreCase("----")) {
                        return "0";
                    }
                    return PbViewTools.getPriceByStep(jiaGe, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen);
                }
                jiaGe = PbViewTools.getStringByFieldID(tradeOrderManager.mOptionData, 72);
                if (jiaGe == null || jiaGe.isEmpty() || jiaGe.equalsIgnoreCase("----")) {
                    return "0";
                }
                return PbViewTools.getPriceByStep(jiaGe, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen);
            }
            return "";
        }

        // Reached only with ChaoYi off and price mode -1. The user's own entry in the price box is
        // returned unchanged, and it may be empty.
        return etTradePrice.getText().toString();
    }

    public void setPriceAddAndMinusBtnEnable(boolean enable) {
        getReducePriceBtn().setEnabled(enable);
        getAddPriceBtn().setEnabled(enable);
    }

    public void setAmountAddAndMinusBtnEnable(boolean enable) {
        getReduceAmountBtn().setEnabled(enable);
        getAddAmountBtn().setEnabled(enable);
    }

    public TextView getTv2KeysBuyOrOffsetAmountTag(){
        if(tv2KeysBuyOrOffsetAmountTag == null){
            tv2KeysBuyOrOffsetAmountTag = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy_tag);
        }
        return tv2KeysBuyOrOffsetAmountTag;
    }

    public TextView getTv2KeysBuyOrOffsetAmount(){
        if(tv2KeysBuyOrOffsetAmount == null){
            tv2KeysBuyOrOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy);
        }
        return tv2KeysBuyOrOffsetAmount;
    }

    private TextView getTv3KeysBuyAmount() {
        if(tv3keysBuyAmount == null){
            tv3keysBuyAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy_3keys);
        }
        return tv3keysBuyAmount;
    }

    private TextView getTv3KeysSellAmount() {
        if(tv3keysSellAmount == null){
            tv3keysSellAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell_3keys);
        }
        return tv3keysSellAmount;
    }

    private TextView getTv3KeysOffsetAmount() {
        if(tv3keysOffsetAmount == null){
            tv3keysOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_offset_3keys);
        }
        return tv3keysOffsetAmount;
    }

    private TextView getTv2KeysSellOrOffsetAmountTag(){
        if(tv2KeysSellOrOffsetAmountTag == null){
            tv2KeysSellOrOffsetAmountTag = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell_tag);
        }
        return tv2KeysSellOrOffsetAmountTag;
    }

    private TextView getTv2KeysSellOrOffsetAmount(){
        if(tv2KeysSellOrOffsetAmount == null){
            tv2KeysSellOrOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell);
        }
        return tv2KeysSellOrOffsetAmount;
    }

    /**
     * 更新可开手数的视图
     *
     * @param KMSL
     */
    public void updateKMSLView(int[] KMSL) {
        // Nothing is drawn without a contract. initKMSLAmount is what puts placeholders into the
        // labels.
        if (tradeOrderManager.mOptionData == null) {
            return;
        }

        // 更新可开手数字段
        JSONArray hold_data = (JSONArray) tradeOrderManager.mHoldList.get("data");
        // These are four sums of usable volume from mHoldList for the loaded contract, split by
        // whether field "112" is zero and by channel 1 or 2. Example: one row with nonzero "112",
        // channel 1 and "137" of 3, plus one on channel 2 with "137" of 5, give nKMSL_KC_T 3 and
        // nKMSL_KC_DT 5. Module 202 then shows 可买平 5, module 203 shows 可买平今 3, and auto mode with
        // status 2 shows 可买平 8.
        int nKMSL_KC_DT = 0;//买开(DT)
        int nKMSL_KC_T = 0;//买开(T)
        int nKMSL_PC_DT = 0;//卖开(DT)
        int nKMSL_PC_T = 0;//卖开(T)
        if (hold_data != null) {
            // ArrayList.clone copies the row list before the loop, so the loop walks the rows
            // present at this moment.
            hold_data = (JSONArray) hold_data.clone();
            for (int j = 0; j < hold_data.size(); j++) {
                JSONObject goods = (JSONObject) hold_data.get(j);

                String szCode = goods.getAsString("63");//合约代码
                String szTradeMarket = goods.getAsString("54");//市场类型
                String pos_jingshibs = goods.getAsString("112");

                StringBuffer QuoteMarket = new StringBuffer();
                int nHQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(szTradeMarket, szCode, QuoteMarket, null);
                if (tradeOrderManager.mOptionData.ContractID.equalsIgnoreCase(QuoteMarket.toString()) == false
                        || tradeOrderManager.mOptionData.MarketID != nHQMarket) {
                    continue;
                }

                boolean bIsPingCang;
                float pos_jingshibs_f = PbSTD.StringToValue(pos_jingshibs);
                if (pos_jingshibs_f == 0) {
                    bIsPingCang = true;
                } else {
                    bIsPingCang = false;
                }

                int nPingJin;
                // Field "503" is parsed as a number here, unlike the first-character test in
                // updateOrderPriceBtn. 1 means channel 1. Anything else means channel 2, as do a
                // missing field and an unsupported market.
                if (PbTradeData.IsTradeMarketSupportPingJin(szTradeMarket)) {
                    String szPingJinType = goods.getAsString("503");
                    if (szPingJinType != null) {
                        nPingJin = (int) PbSTD.StringToValue(szPingJinType);
                    } else {
                        nPingJin = 2;
                    }
                    if (nPingJin != 2) {//平今
                        if (nPingJin == 1) {
                            nPingJin = 1;
                        } else {
                            nPingJin = 2;
                        }
                    } else {//按正常平仓
                        nPingJin = 2;
                    }
                } else {//无平今
                    nPingJin = 2;
                }


                // When field "137" is exactly the string -99999999, the usable volume is rebuilt
                // from field "135". The code subtracts GetDJSL for channel 2 or GetJCDJSL for
                // channel 1, and clamps the result at zero. For example, 10 in "135" with 4 from
                // the lookup gives 6, and with 12 gives 0.
                String pos_usably = goods.getAsString("137");
                if (pos_usably != null && pos_usably.equalsIgnoreCase("-99999999")) {
                    String pos_num = goods.getAsString("135");
                    float pos_select = PbSTD.StringToValue(pos_num);
                    int nCHCVol = 0;

                    if (nPingJin == 2) {
                        nCHCVol = (int) pos_select - PbJYDataManager.getInstance().getCurrentTradeData().GetDJSL(szCode, szTradeMarket, bIsPingCang, 0);
                        if (nCHCVol < 0) nCHCVol = 0;
                    } else {
                        nCHCVol = (int) pos_select - PbJYDataManager.getInstance().getCurrentTradeData().GetJCDJSL(szCode, szTradeMarket, bIsPingCang, 0);
                        if (nCHCVol < 0) nCHCVol = 0;
                    }
                    pos_usably = PbSTD.IntToString(nCHCVol);
                }


                if (bIsPingCang == false) {
                    if (nPingJin == 2) {
                        nKMSL_KC_DT += (int) PbSTD.StringToValue(pos_usably);
                    } else {
                        nKMSL_KC_T += (int) PbSTD.StringToValue(pos_usably);
                    }
                } else {
                    if (nPingJin == 2) {
                        nKMSL_PC_DT += (int) PbSTD.StringToValue(pos_usably);
                    } else {
                        nKMSL_PC_T += (int) PbSTD.StringToValue(pos_usably);
                    }
                }
            }
        }

        // Key mode 1 uses the three-label row: KMSL[0] feeds 可买开 and KMSL[2] feeds 可卖开, and a
        // negative entry leaves that label's previous text. The offset label is rewritten only
        // when mStatusInCC is not 0. mStatusPC 1 shows a buy-close total and 2 a sell-close total,
        // channel 1 or 2 chosen by mIsJC; other values show 可平 ----.
        if (tradeOrderManager.getKeyMode() == 1) {
            rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.VISIBLE);
            rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.GONE);

            getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.GONE);
            getTv2KeysBuyOrOffsetAmount().setVisibility(View.GONE);
            getTv2KeysSellOrOffsetAmountTag().setVisibility(View.GONE);
            getTv2KeysSellOrOffsetAmount().setVisibility(View.GONE);
            getTv3KeysBuyAmount().setVisibility(View.VISIBLE);
            getTv3KeysSellAmount().setVisibility(View.VISIBLE);
            getTv3KeysOffsetAmount().setVisibility(View.VISIBLE);
            if (tradeOrderManager.mStatusInCC == 0) {
                TextView tv_usable_kc_dt = null;//可开
                int usable_kc_vol_dt = 0;
                if (KMSL[0] >= 0) {
                    getTv3KeysBuyAmount().setVisibility(View.VISIBLE);
                    tv_usable_kc_dt = getTv3KeysBuyAmount();
                    usable_kc_vol_dt = KMSL[0];

                    String buyVolume = PbSTD.IntToString(usable_kc_vol_dt);

                    getTv3KeysBuyAmount().setText("可买开<=" + buyVolume);
                }

                TextView tv_usable_pc_dt = null;//可平
                int usable_pc_vol_dt = 0;
                if (KMSL[2] >= 0) {
                    getTv3KeysSellAmount().setVisibility(View.VISIBLE);
                    usable_pc_vol_dt = KMSL[2];
                    tv_usable_pc_dt = getTv3KeysSellAmount();

                    String sellVolume = PbSTD.IntToString(usable_pc_vol_dt);
                    tv_usable_pc_dt.setText("可卖开<=" + sellVolume);
                }
            } else {
                TextView tv_usable_kc_dt = null;//可开
                int usable_kc_vol_dt = 0;
                if (KMSL[0] >= 0) {
                    getTv3KeysBuyAmount().setVisibility(View.VISIBLE);

                    tv_usable_kc_dt = getTv3KeysBuyAmount();
                    usable_kc_vol_dt = KMSL[0];

                    String buyVolume = PbSTD.IntToString(usable_kc_vol_dt);

                    tv_usable_kc_dt.setText("可买开<=" + buyVolume);
                }

                TextView tv_usable_pc_dt = null;//可平
                int usable_pc_vol_dt = 0;
                if (KMSL[2] >= 0) {
                    getTv3KeysSellAmount().setVisibility(View.VISIBLE);
                    usable_pc_vol_dt = KMSL[2];
                    tv_usable_pc_dt = getTv3KeysSellAmount();

                    String sellVolume = PbSTD.IntToString(usable_pc_vol_dt);
                    tv_usable_pc_dt.setText("可卖开<=" + sellVolume);
                }

                if (tradeOrderManager.mStatusPC == 3
                        || tradeOrderManager.mStatusPC == 0) {
                    getTv3KeysOffsetAmount().setText("可平 ----");
                } else if (tradeOrderManager.mStatusPC == 1) {
                    String closeAmountText = "";
                    if (tradeOrderManager.mIsJC == true) {
                        closeAmountText = "可买平今 " + PbSTD.IntToString(nKMSL_KC_T);
                    } else {
                        closeAmountText = "可买平 " + PbSTD.IntToString(nKMSL_KC_DT);
                    }
                    getTv3KeysOffsetAmount().setText(closeAmountText);
                } else if (tradeOrderManager.mStatusPC == 2) {
                    String closeAmountText = "";
                    if (tradeOrderManager.mIsJC == true) {
                        closeAmountText = "可卖平今 " + PbSTD.IntToString(nKMSL_PC_T);
                    } else {
                        closeAmountText = "可卖平 " + PbSTD.IntToString(nKMSL_PC_DT);
                    }
                    getTv3KeysOffsetAmount().setText(closeAmountText);
                } else {
                    getTv3KeysOffsetAmount().setText("可平 ----");
                }
            }
        } else {
            rlAvailableTradeQuantity3KeysWrapper.setVisibility(View.GONE);
            rlAvailableTradeQuantity2KeysWrapper.setVisibility(View.VISIBLE);

            getTv3KeysBuyAmount().setVisibility(View.GONE);
            getTv3KeysSellAmount().setVisibility(View.GONE);
            getTv3KeysOffsetAmount().setVisibility(View.GONE);

            getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
            getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
            getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
            getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);

            // Auto mode chooses by mStatusInCC. Status 0 shows the open limits from KMSL and 3
            // shows both close totals. Statuses 1 and 13 show only the sell-close total, and 2 and
            // 14 only the buy-close total, each adding channels 1 and 2. Manual mode chooses by
            // m2Key3CheckModule: 201 shows the open limits, 202 the channel-2 close totals and 203
            // the channel-1 totals. Other values leave the labels as they were.
            if (tradeOrderManager.mbTradeModeAuto) {
                if (tradeOrderManager.mStatusInCC == 0) {
                    int nKMSL_DJ_KC = 0;//可开
                    int nKMSL_DJ_PC = 0;//可平
                    if (KMSL[0] >= 0) {
                        getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                        nKMSL_DJ_KC = KMSL[0];

                        String buyVolume = PbSTD.IntToString(nKMSL_DJ_KC);
                        getTv2KeysBuyOrOffsetAmountTag().setText("可买开<=");
                        getTv2KeysBuyOrOffsetAmount().setText(buyVolume);
                    }

                    // A negative sell-open limit ends the method here and leaves the sell label as
                    // it was.
                    if (KMSL[2] < 0) {
                        return;
                    }

                    getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                    getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);
                    nKMSL_DJ_PC = KMSL[2];

                    String sellVolume = PbSTD.IntToString(nKMSL_DJ_PC);
                    getTv2KeysSellOrOffsetAmountTag().setText("可卖开<=");
                    getTv2KeysSellOrOffsetAmount().setText(sellVolume);
                } else if (tradeOrderManager.mStatusInCC == 3) {
                    getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                    getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                    getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                    getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);

                    getTv2KeysBuyOrOffsetAmountTag().setText("可买平");
                    getTv2KeysBuyOrOffsetAmount().setText(PbSTD.IntToString(nKMSL_KC_DT + nKMSL_KC_T));

                    getTv2KeysSellOrOffsetAmountTag().setText("可卖平");
                    getTv2KeysSellOrOffsetAmount().setText(PbSTD.IntToString(nKMSL_PC_DT + nKMSL_PC_T));
                } else if (tradeOrderManager.mStatusInCC == 1
                        || tradeOrderManager.mStatusInCC == 13) {
                    getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.GONE);
                    getTv2KeysBuyOrOffsetAmount().setVisibility(View.GONE);
                    getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                    getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);

                    getTv2KeysSellOrOffsetAmountTag().setText("可卖平");
                    getTv2KeysSellOrOffsetAmount().setText(PbSTD.IntToString(nKMSL_PC_DT + nKMSL_PC_T));
                } else if (tradeOrderManager.mStatusInCC == 2
                        || tradeOrderManager.mStatusInCC == 14) {
                    getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                    getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                    getTv2KeysSellOrOffsetAmountTag().setVisibility(View.GONE);
                    getTv2KeysSellOrOffsetAmount().setVisibility(View.GONE);

                    getTv2KeysBuyOrOffsetAmountTag().setText("可买平");
                    getTv2KeysBuyOrOffsetAmount().setText(PbSTD.IntToString(nKMSL_KC_DT + nKMSL_KC_T));

                }
            } else {
                if (tradeOrderManager.m2Key3CheckModule == 201) {
                    TextView tv_usable_kc_dt = null;//可开
                    int usable_kc_vol_dt = 0;
                    if (KMSL[0] >= 0) {
                        getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                        getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);

                        tv_usable_kc_dt = getTv2KeysBuyOrOffsetAmount();
                        usable_kc_vol_dt = KMSL[0];

                        String buyVolume = PbSTD.IntToString(usable_kc_vol_dt);
                        getTv2KeysBuyOrOffsetAmountTag().setText("可买开<=");
                        tv_usable_kc_dt.setText(buyVolume);
                    }

                    TextView tv_usable_pc_dt = null;//可平
                    int usable_pc_vol_dt = 0;
                    if (KMSL[2] < 0) {
                        return;
                    }
                    getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                    getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);

                    tv_usable_pc_dt = getTv2KeysSellOrOffsetAmount();
                    usable_pc_vol_dt = KMSL[2];

                    String sellVolume = PbSTD.IntToString(usable_pc_vol_dt);
                    getTv2KeysSellOrOffsetAmountTag().setText("可卖开<=");
                    tv_usable_pc_dt.setText(sellVolume);
                } else if (tradeOrderManager.m2Key3CheckModule == 202) {
                    getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                    getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                    getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                    getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);

                    getTv2KeysBuyOrOffsetAmountTag().setText("可买平");
                    getTv2KeysBuyOrOffsetAmount().setText(PbSTD.IntToString(nKMSL_KC_DT));

                    getTv2KeysSellOrOffsetAmountTag().setText("可卖平");
                    getTv2KeysSellOrOffsetAmount().setText(PbSTD.IntToString(nKMSL_PC_DT));
                } else if (tradeOrderManager.m2Key3CheckModule == 203) {
                    getTv2KeysBuyOrOffsetAmountTag().setVisibility(View.VISIBLE);
                    getTv2KeysBuyOrOffsetAmount().setVisibility(View.VISIBLE);
                    getTv2KeysSellOrOffsetAmountTag().setVisibility(View.VISIBLE);
                    getTv2KeysSellOrOffsetAmount().setVisibility(View.VISIBLE);

                    getTv2KeysBuyOrOffsetAmountTag().setText("可买平今");
                    getTv2KeysBuyOrOffsetAmount().setText(PbSTD.IntToString(nKMSL_KC_T));

                    getTv2KeysSellOrOffsetAmountTag().setText("可卖平今");
                    getTv2KeysSellOrOffsetAmount().setText(PbSTD.IntToString(nKMSL_PC_T));
                }
            }
        }
    }

    /**
     * Zeroes the first four mKMSL entries, so the array must hold at least four. It then binds all
     * seven quantity labels and resets them to the open-limit tags with the IDS_QH_NULL
     * placeholder, whatever the key mode.
     */
    public void initKMSLAmount() {
        if (tradeOrderManager.mKMSL != null) {
            tradeOrderManager.mKMSL[0] = 0;
            tradeOrderManager.mKMSL[1] = 0;
            tradeOrderManager.mKMSL[2] = 0;
            tradeOrderManager.mKMSL[3] = 0;
        }
        if (tv2KeysBuyOrOffsetAmountTag == null) {
            tv2KeysBuyOrOffsetAmountTag = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy_tag);
        }
        if (tv2KeysBuyOrOffsetAmount == null) {
            tv2KeysBuyOrOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy);
        }
        if (tv2KeysSellOrOffsetAmountTag == null) {
            tv2KeysSellOrOffsetAmountTag = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell_tag);
        }
        if (tv2KeysSellOrOffsetAmount == null) {
            tv2KeysSellOrOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell);
        }

        if (tv3keysBuyAmount == null) {
            tv3keysBuyAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_buy_3keys);
        }
        if (tv3keysSellAmount == null) {
            tv3keysSellAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_sell_3keys);
        }
        if (tv3keysOffsetAmount == null) {
            tv3keysOffsetAmount = (TextView) findViewById(R.id.tv_avaliable_amount_to_offset_3keys);
        }
        String textContent = getResources().getString(R.string.IDS_QH_NULL);
        tv2KeysBuyOrOffsetAmountTag.setText("可买开<=");
        tv2KeysSellOrOffsetAmountTag.setText("可卖开<=");
        tv2KeysBuyOrOffsetAmount.setText(textContent);
        tv2KeysSellOrOffsetAmount.setText(textContent);

        tv3keysSellAmount.setText("可卖开<=" + textContent);
        tv3keysBuyAmount.setText("可买开<=" + textContent);
        tv3keysOffsetAmount.setText("可平  " + textContent);
    }


    /**
     * 更新行情相关的视图
     *
     * @param bValid
     */
    public void updateHQView(boolean bValid, String mMaxKHS, boolean bOnlyReturnPrice,
                             PbTradeOrderCodePriceKeyBoard mTradeOrderKeyBoard) {
        // A false bValid skips everything, so the previous quote stays on screen.
        if (bValid == false) {
            return;
        }

        PbStockRecord hqData = tradeOrderManager.mOptionData;
        if (hqData != null) {
            if (bOnlyReturnPrice == false) {
                //合约名称
                getContractName().setThreshold(100);
                getContractName().setText( hqData.ContractName);

                // Close-today stays enabled only when the contract's trade market supports it and
                // auto mode is off. If it is disabled while module 203 is selected, the choice
                // falls back to 202, but setTransTypeChecked ignores that in auto mode.
                if(PbTradeData.IsTradeMarketSupportPingJin(
                        PbTradeData.GetTradeMarketFromHQMarket( hqData.MarketID, hqData.GroupFlag)) == false
                        || tradeOrderManager.mbTradeModeAuto == true ) {
                    getCloseToday().setEnabled(false);
                    if (tradeOrderManager.m2Key3CheckModule ==  203) {
                        setTransTypeChecked(202);
                    }
                }else {
                    getCloseToday().setEnabled(true);
                }
            }
        } else {
            if (bOnlyReturnPrice == false) {
                getContractName().setThreshold(100);
                getContractName().setText("");
            }
        }

        if (hqData != null) {
        	if(bOnlyReturnPrice == false) {
	            // 更新报价面板价格和量
	            setInitPriceAndVolume(mTradeOrderKeyBoard);
	            // setInitPriceAndVolume has already set the default count. A non-empty mMaxKHS
	            // overrides it, and an empty one writes the same default again. mMaxKHS must not
	            // be null on this path. FOK is then reset to off, which hides the shared FAK/FOK
	            // icon and clears the keyboard's FOK selection.
	            if (mMaxKHS.isEmpty() == false) {
	                getTradeAmount().setText(mMaxKHS);
	            } else {
	                int defaultCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QH", 1);
	                getTradeAmount().setText(String.valueOf(defaultCount));
	            }
	
	
	            tradeOrderManager.mbFok = false;
	            // 设置fok
	            showFOK(tradeOrderManager.mbFok, mTradeOrderKeyBoard);
        	}else {
        		updateOrderPriceBtn(bOnlyReturnPrice);
        	}
        } else {
        	// With no contract, updateOrderPriceBtn shows the "----" placeholders whatever
        	// bOnlyReturnPrice is.
        	updateOrderPriceBtn(bOnlyReturnPrice);
        }

        if (hqData != null) {
            // The decimal count is taken from the quote only after the button prices above were
            // built. Any ChaoYi rounding in those calls used the previous mPriceDotLen, and the
            // next update uses the new one.
            tradeOrderManager.mPriceDotLen = hqData.PriceDecimal;
            String showText_latest;
            String showText_latestFloating;

            showText_latest = PbViewTools.getStringByFieldID(hqData, 5);
            showText_latestFloating = PbViewTools.getStringByFieldID(hqData, 32);
            // The latest price and its change are rewritten and recoloured only when their text
            // changes, and both take their colour from field 5. The four order-book labels below
            // are set on every call.
            if (getLatestPrice().getText().toString().equalsIgnoreCase(showText_latest) == false) {
                getLatestPrice().setText(showText_latest);
                int text_color = PbViewTools.getColorByFieldID(hqData, 5);
                getLatestPrice().setTextColor(text_color);
            }

            if (getLatestPriceFloating().getText().toString().equalsIgnoreCase(showText_latestFloating) == false) {
                getLatestPriceFloating().setText(showText_latestFloating);
                int text_color = PbViewTools.getColorByFieldID(hqData, 5);
                getLatestPriceFloating().setTextColor(text_color);
            }

            String mBuyPrice = PbViewTools.getStringByFieldID(hqData, 72);
            getBuyPrice().setText(mBuyPrice);
            String mBuyVolume = PbViewTools.getStringByFieldID(hqData, 60);
            getBuyQuantity().setText(mBuyVolume);
            String mSellPrice = PbViewTools.getStringByFieldID(hqData, 73);
            getSellPrice().setText(mSellPrice);
            String mSellVolume = PbViewTools.getStringByFieldID(hqData, 61);
            getSellQuantity().setText(mSellVolume);
        }
    }

    public TextView getBuyPrice() {
        if (tvBuyPrice == null) {
            tvBuyPrice = (TextView) findViewById(R.id.tv_buy_price);
        }
        return tvBuyPrice;
    }

    public TextView getSellPrice() {
        if (tvSellPrice == null) {
            tvSellPrice = (TextView) findViewById(R.id.tv_sell_price);
        }
        return tvSellPrice;
    }

    public TextView getBuyQuantity() {
        if (tvBuyQuantity == null) {
            tvBuyQuantity = (TextView) findViewById(R.id.tv_buy_quantity);
        }
        return tvBuyQuantity;
    }

    public TextView getSellQuantity() {
        if (tvSellQuantity == null) {
            tvSellQuantity = (TextView) findViewById(R.id.tv_sell_quantity);
        }
        return tvSellQuantity;
    }

    public TextView getLatestPrice() {
        if (tvNewPrice == null) {
            tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        }
        return tvNewPrice;
    }

    public TextView getLatestPriceFloating() {
        if (tvNewPriceFloating == null) {
            tvNewPriceFloating = (TextView) findViewById(R.id.tv_new_floating);
        }
        return tvNewPriceFloating;
    }

    /**
     * Resources come from the owning activity.
     */
    public Resources getResources() {
        return mActivity.getResources();
    }

    public RadioGroup getRgTransType() {
        if (rgTransType == null) {
            rgTransType = (RadioGroup) findViewById(R.id.rg_transaction_type);
        }
        return rgTransType;
    }

    public RadioButton getCloseToday() {
        if (rbCloseToday == null) {
            rbCloseToday = (RadioButton) findViewById(R.id.rb_close_pos_today);
        }
        return rbCloseToday;
    }

    public ImageView getAddPriceBtn() {
        if (ivAddPrice == null) {
            ivAddPrice = (ImageView) findViewById(R.id.iv_add_price);
        }
        return ivAddPrice;
    }

    public ImageView getReducePriceBtn() {
        if (ivReducePrice == null) {
            ivReducePrice = (ImageView) findViewById(R.id.iv_reduce_price);
        }
        return ivReducePrice;
    }

    public EditText getTradePrice() {
        if (etTradePrice == null) {
            etTradePrice = (EditText) findViewById(R.id.edit_price);
        }
        return etTradePrice;
    }

    public ImageView getAddAmountBtn() {
        if (ivAddAmount == null) {
            ivAddAmount = (ImageView) findViewById(R.id.iv_add_quantity);
        }
        return ivAddAmount;
    }

    public ImageView getReduceAmountBtn() {
        if (ivReduceAmount == null) {
            ivReduceAmount = (ImageView) findViewById(R.id.iv_reduce_quantity);
        }
        return ivReduceAmount;
    }

    public EditText getTradeAmount() {
        if (etTradeAmount == null) {
            etTradeAmount = (EditText) findViewById(R.id.edit_quantity);
        }
        return etTradeAmount;
    }

    public RelativeLayout getBuyBtn() {
        if (rlBtnBuy == null) {
            rlBtnBuy = (RelativeLayout) findViewById(R.id.rl_btn_buy);
        }
        return rlBtnBuy;
    }

    public RelativeLayout getSellBtn() {
        if (rlBtnSell == null) {
            rlBtnSell = (RelativeLayout) findViewById(R.id.rl_btn_sell);
        }
        return rlBtnSell;
    }

    public RelativeLayout getCloseBtn() {
        if (rlBtnClose == null) {
            rlBtnClose = (RelativeLayout) findViewById(R.id.rl_btn_close);
        }
        return rlBtnClose;
    }

    /**
     * One image view is shared by the FAK and FOK markers, so showFAK, showFOK and showFOKFAK all
     * act on it.
     */
    public ImageView getFakFokWrapper() {
        if (ivFokFak == null) {
            ivFokFak = (ImageView) findViewById(R.id.iv_fok_fak_container);
        }
        return ivFokFak;
    }

    /**
     * FAK and FOK share one image view. Showing either one swaps the image, and hiding either one
     * hides the view, so the last call wins. The keyboard, when given, gets the matching selected
     * flag.
     */
    public void showFAK(boolean show, PbTradeOrderCodePriceKeyBoard mTradeOrderKeyBoard) {
        ImageView fakFokWrapper;
        if (show) {
            getFakFokWrapper().setImageResource(R.drawable.pb_order_fak);
            fakFokWrapper = getFakFokWrapper();
            fakFokWrapper.setVisibility(View.VISIBLE);
        } else {
            fakFokWrapper = getFakFokWrapper();
            fakFokWrapper.setVisibility(View.GONE);
        }

        if (mTradeOrderKeyBoard != null) {
            mTradeOrderKeyBoard.setFakSelected(show);
        }
    }

    public void showFOK(boolean fok, PbTradeOrderCodePriceKeyBoard mTradeOrderKeyBoard) {
        ImageView fakFokWrapper;
        if (fok) {
            getFakFokWrapper().setImageResource(R.drawable.pb_order_fok);
            fakFokWrapper = getFakFokWrapper();
            fakFokWrapper.setVisibility(View.VISIBLE);
        } else {
            fakFokWrapper = getFakFokWrapper();
            fakFokWrapper.setVisibility(View.GONE);
        }

        if (mTradeOrderKeyBoard != null) {
            mTradeOrderKeyBoard.setFokSelected(fok);
        }
    }

    /**
     * Unlike showFAK and showFOK, this only toggles visibility and keeps whichever image was last
     * set.
     */
    public void showFOKFAK(boolean disable) {
        if (disable) {
            getFakFokWrapper().setVisibility(View.GONE);
        } else {
            getFakFokWrapper().setVisibility(View.VISIBLE);
        }
    }

    public TextView getEquityTag() {
        if (tvEquityTag == null) {
            tvEquityTag = (TextView) findViewById(R.id.tv_equity_tag);
        }
        return tvEquityTag;
    }

    public TextView getEquity() {
        if (tvEquity == null) {
            tvEquity = (TextView) findViewById(R.id.tv_equity);
        }
        return tvEquity;
    }

    public TextView getRiskRateTag() {
        if (tvRiskRateTag == null) {
            tvRiskRateTag = (TextView) findViewById(R.id.tv_risk_rate_tag);
        }
        return tvRiskRateTag;
    }

    public TextView getRiskRate() {
        if (tvRiskRate == null) {
            tvRiskRate = (TextView) findViewById(R.id.tv_risk_rate);
        }
        return tvRiskRate;
    }

    public TextView getTvAvailableFundTag() {
        if (tvAvailableFundTag == null) {
            tvAvailableFundTag = (TextView) findViewById(R.id.tv_avaliable_tag);
        }
        return tvAvailableFundTag;
    }

    private TextView getTvAvailableFund() {
        if (tvAvailableFund == null) {
            tvAvailableFund = (TextView) findViewById(R.id.tv_avaliable);
        }
        return tvAvailableFund;
    }

    /**
     * 设置资金界面
     */
    public void initZJConfigData() {
        // The arrays are rebuilt on each call in the order of getEquityTag, getTvAvailableFundTag
        // and getRiskRateTag. updateZJView treats the last slot specially.
        tvZJTags = new TextView[]{getEquityTag(), getTvAvailableFundTag(), getRiskRateTag()};
        tvZJValues = new TextView[]{getEquity(), getTvAvailableFund(), getRiskRate()};
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Without trade data the arrays are still built, but m_ZJDataList is left as it was.
        if (tradeData == null) {
            return;
        }
        // Every call appends to tradeOrderManager.m_ZJDataList with addAll, so repeated calls
        // duplicate its items. A non-empty list already held by the trade data is reused.
        // Otherwise the list is built from the ini file and stored on the trade data, so later
        // calls take the first path.
        if (tradeData.m_ZJDataList != null && tradeData.m_ZJDataList.size() > 0) {
            tradeOrderManager.m_ZJDataList.addAll(tradeData.m_ZJDataList);
        } else {
            PbGlobalData g_pbGlobalData = PbGlobalData.getInstance();
            PbIniFile iniFile = g_pbGlobalData.getTradeCfgIni();
            int total_item_count = iniFile.ReadInt("qh_money_wt", "icount", 0);
            // Reads keys item1 to itemN of section qh_money_wt, where N is icount; for example,
            // icount 2 reads item1 and item2. GetValue index 1 gives the title, and indices 2 and
            // 3 give the two field ids. An empty title skips the item, while an empty id stops
            // parsing and adds the record with only the ids read so far.
            for (int i = 0; i < total_item_count; i++) {
                String nodeItem = String.format("item%d", i + 1);
                String strTemp = iniFile.ReadString("qh_money_wt", nodeItem, "");
                if (strTemp.isEmpty()) continue;

                String sTitle = PbSTD.GetValue(strTemp, 1, ',');
                if (sTitle.isEmpty()) continue;

                PbTradeZJRecord item = new PbTradeZJRecord();
                item.mTitle = sTitle;
                String temp = PbSTD.GetValue(strTemp, 2, ',');
                if (temp.isEmpty()) {
                    tradeData.m_ZJDataList.add(item);
                    continue;
                }
                item.mStepVaules[0] = PbSTD.StringToInt(temp);
                temp = PbSTD.GetValue(strTemp, 3, ',');
                if (temp.isEmpty()) {
                    tradeData.m_ZJDataList.add(item);
                    continue;
                }
                item.mStepVaules[1] = PbSTD.StringToInt(temp);
                tradeData.m_ZJDataList.add(item);
            }

            // If the ini supplies no usable item, two built-in titles with fixed field ids are
            // used, so only the first two display slots get rows.
            if (tradeData.m_ZJDataList.size() <= 0) {
                String szZJTieles[] = {"可用保证金", "风险度"};
                int nZJMainID[] = {111, 345};
                int nZJSubID[] = {0, 0};

                int length = szZJTieles.length;
                for (int i = 0; i < length; i++) {
                    PbTradeZJRecord item = new PbTradeZJRecord();
                    item.mTitle = szZJTieles[i];
                    item.mStepVaules[0] = nZJMainID[i];
                    item.mStepVaules[1] = nZJSubID[i];
                    tradeData.m_ZJDataList.add(item);
                }
            }
            tradeOrderManager.m_ZJDataList.addAll(tradeData.m_ZJDataList);
        }
    }

    /**
     * 更新资金界面
     */
    public void updateZJView() {
        // Needs initZJConfigData to have filled tvZJTags. Only the first row of mMoney's "data" is
        // used. An empty array changes nothing, and a missing array sets all three values to "--".
        if (tradeOrderManager.mMoney == null) {
            return;
        }
        JSONObject jsonGoods = null;
        JSONArray zj_data = (JSONArray) tradeOrderManager.mMoney.get("data");
        if (zj_data != null) {
            //有数据
            if (zj_data.size() > 0) {
                jsonGoods = (JSONObject) zj_data.get(0);
            }
            if (jsonGoods == null) {
                //无数据
            } else {
                // Rows beyond m_ZJDataList (the two built-in items fill only the first two) are
                // left as they are.
                for (int i = 0; i < tvZJTags.length && i < tradeOrderManager.m_ZJDataList.size(); ++i) {
                    PbTradeZJRecord item = tradeOrderManager.m_ZJDataList.get(i);
                    tvZJTags[i].setText(item.mTitle + ":");
                    String strValue = PbTradeData.GetFieldValueStringWithBackup(item.mStepVaules[0], item.mStepVaules[1], jsonGoods);
                    // An empty value shows "--". A null value view ends the whole update at once
                    // and leaves later rows unchanged.
                    if (TextUtils.isEmpty(strValue) || tvZJValues[i] == null) {
                        if (tvZJValues[i] == null) {
                            return;
                        }
                        tvZJValues[i].setText("--");
                    } else {
                        // The last slot, index 2, is shown as received, while earlier slots go
                        // through PbTradeDetailUtils.roundDecimal.
                        if (i == tvZJValues.length - 1) {
                            tvZJValues[i].setText(strValue);
                        } else {
                            tvZJValues[i].setText(PbTradeDetailUtils.roundDecimal(strValue));
                        }
                    }
                }
            }
        } else {
            //无数据
            getEquity().setText("--");
            getTvAvailableFund().setText("--");
            getRiskRate().setText("--");
        }
    }

    /***
     * 设置初始的价格和数量(产生行情)
     *
     * @param mTradeOrderKeyBoard
     */
    public void setInitPriceAndVolume(PbTradeOrderCodePriceKeyBoard mTradeOrderKeyBoard) {
        // Clears the price box, then loads the price mode and ChaoYi flag from preferences. The
        // mode indexes PbQqSJPopWindow.sKjbjTypesSH, so a stored mode outside that array's range,
        // -1 included, throws. Both values must be loaded before updateOrderPriceBtn, which
        // branches on them.
        getTradePrice().setText("");
        tradeOrderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        tradeOrderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
        tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode],
                getTradePrice(), mTradeOrderKeyBoard, this);
        updateOrderPriceBtn(false);

        // Without a contract the volume is cleared. Otherwise it is set to the
        // DefaultOrderCount_QH setting, read with 1 as the fallback argument.
        if (tradeOrderManager.mOptionData == null) {
            getTradeAmount().setText("");
            getTradePrice().setText("");
        } else {
            String strVolume;

            int dj_khsl = PbPreferenceEngine.getInstance().
                    getInt("MySettingConfig", "DefaultOrderCount_QH", 1);

            strVolume = String.valueOf(dj_khsl);

            getTradeAmount().setText(strVolume);
        }
    }

    /***
     * 清空价格显示
     */
    public void clearPrices() {
        // Resets the quote labels to IDS_QH_NULL in the neutral colour and the three button prices
        // to "----", without touching enabled states or quantity labels.
        getLatestPrice().setText(getResources().getString(R.string.IDS_QH_NULL));
        getLatestPrice().setTextColor(mActivity.getBaseContext().getResources().getColor(R.color.pb_color17));
        getLatestPriceFloating().setText(getResources().getString(R.string.IDS_QH_NULL));
        getLatestPriceFloating().setTextColor(mActivity.getBaseContext().getResources().getColor(R.color.pb_color17));

        getBuyPrice().setText(getResources().getString(R.string.IDS_QH_NULL));
        getBuyQuantity().setText(getResources().getString(R.string.IDS_QH_NULL));
        getSellPrice().setText(getResources().getString(R.string.IDS_QH_NULL));
        getSellQuantity().setText(getResources().getString(R.string.IDS_QH_NULL));
        getTvBuyPriceOnTheBtn().setText("----");
        getTvSellPriceOnTheBtn().setText("----");
        getTvClosePriceOnTheBtn().setText("----");
    }

    private TextView getTvBuyPriceOnTheBtn(){
        if(tvBuyPriceOnTheBtn == null){
            tvBuyPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_buy_price);
        }
        return tvBuyPriceOnTheBtn;
    }

    private TextView getTvSellPriceOnTheBtn(){
        if(tvSellPriceOnTheBtn == null){
            tvSellPriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_sell_price);
        }
        return tvSellPriceOnTheBtn;
    }

    private TextView getTvClosePriceOnTheBtn(){
        if(tvClosePriceOnTheBtn == null){
            tvClosePriceOnTheBtn = (TextView) findViewById(R.id.tv_btn_close);
        }
        return tvClosePriceOnTheBtn;
    }

    public ViewGroup getAccountNameContainer() {
        if (llAccountContainer == null) {
            llAccountContainer = (LinearLayout) findViewById(R.id.ll_account_name_container);
        }
        return llAccountContainer;
    }

    public View getIvBack() {
        if (ivBack == null) {
            ivBack = (ImageView) findViewById(R.id.iv_back);
        }
        return ivBack;
    }

    public View getIvMenu() {
        if (ivMenu == null) {
            ivMenu = (ImageView) findViewById(R.id.iv_menu);
        }
        return ivMenu;
    }

    public View getIvRefresh() {
        if (ivRefresh == null) {
            ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        }
        return ivRefresh;
    }

    public void setCurrentUser(String accountName) {
        getTvAccountName().setText(accountName);
    }

    private TextView getTvAccountName() {
        if (tvAccountName == null) {
            tvAccountName = (TextView) findViewById(R.id.tv_pb_trade_account_name);
        }
        return tvAccountName;
    }

    public DrawerLayout getDrawer() {
        if (drawerLayout == null) {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        }
        return drawerLayout;
    }

    public View getTransTypeDivider1() {
        if (transTypeDivider1 == null) {
            transTypeDivider1 = findViewById(R.id.transtype_div_1);
        }
        return transTypeDivider1;
    }

    public View getTransTypeDivider2() {
        if (transTypeDivider2 == null) {
            transTypeDivider2 = findViewById(R.id.transtype_div_2);
        }
        return transTypeDivider2;
    }

    /**
     * 设置合约名称下拉列表的条目高度和最大显示条数
     */
    public void setupContractNameHeight(){
        // The suggestion list shows at most five rows, each with the item height taken from
        // resources.
        final int contractNameItemHeight = getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);
        getContractName().setMaxShowCount(5);
        getContractName().setItemHeight(contractNameItemHeight);
    }

    /**
     * True when the price box holds any text at all, including text that is not a number.
     */
    public boolean hasTradePrice(){
        return getTradePrice().getText().length() > 0;
    }
}
