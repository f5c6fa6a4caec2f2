/*
 * Builds a trading-settings screen whose values all live in PbPreferenceEngine under the
 * "MySettingConfig" group. initView inflates the layout, and refreshMonitorPage looks up the
 * widgets and attaches listeners. initData then loads each stored value into its widget, so it
 * needs initView to have run first. After that, every widget writes straight back to preferences:
 * text watchers handle counts, toggle and radio listeners handle switches, and pop-up callbacks
 * handle price modes and auto-cancel times. The four price-mode rows share one menu adapter and
 * one encoding of a menu index into an int type plus a chaoyi flag.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;

/**
 * One instance handles clicks on menu rows, toggle changes and the order-style radio group. The
 * two onCheckedChanged overloads are told apart only by their first parameter type.
 */
public class PbQQTradeSettingFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * Inflated once in initView. Every widget lookup in refreshMonitorPage, including the divider
     * lookups, goes through this view, so it must be set before refreshMonitorPage runs.
     */
    private View rootView;

    private RadioGroup orderStyleGroup;
    private RadioButton normalStyleButton;
    private RadioButton advancedStyleButton;
    private ToggleButton confirmToggle;
    private ToggleButton fdtsToggle;
    private ToggleButton sellCostToggle;
    private EditText defaultOrderCountEdit;
    private EditText addNumEdit;
    private TextView orderPriceText;
    private TextView quanpingPriceText;
    private TextView kjfsPriceText;
    private TextView kmkmPriceText;
    private TextView kjfsTimeText;
    private TextView kjfsSecondText;
    private TextView kmkmTimeText;
    private TextView kmkmSecondText;
    private EditText kmkmCountEdit;
    private EditText chaidanNumEdit;
    private RelativeLayout advancedModeLayout;
    private TextView advancedIndexText;
    private RelativeLayout costCheckLayout;
    private RelativeLayout outOfNoticeLayout;

    /**
     * REQUEST_ADVANCED_SETTING is paired with RESULT_ADVANCED_SETTING in onActivityResult to
     * accept the mode returned by the advanced settings activity.
     */
    public static final int REQUEST_ADVANCED_SETTING = 0;
    public static final int RESULT_ADVANCED_SETTING = 1;
    public static final int REQUEST_OUT_OF_NOTICE = 3;
    public static final int RESULT_OUT_OF_NOTICE = 4;

    /**
     * Each menu opening builds a new pop-up and stores it here, replacing the previous one. The
     * adapters below are built once in initData and reused by every opening.
     */
    private PbMoreKLinePopWindow popWindow;
    private PbCDTimePopWindow kjfsTimePopWindow;
    private PbKLinePopWindowAdapter priceMenuAdapter;
    private PbKLinePopWindowAdapter kjfsTimeAdapter;
    private PbCDTimePopWindow kmkmTimePopWindow;
    private PbKLinePopWindowAdapter kmkmTimeAdapter;

    /**
     * Names and seconds are parallel arrays: a menu position picks the name for display and the
     * value at the same position for storage. For example, position 2 shows the third name and
     * stores 10. Only the KMKM pair has a fifth entry; it stores 0, which the refresh methods show
     * with the seconds label hidden.
     */
    public static String[] CDTimeNamesKJFS = {"3秒","5秒","10秒","15秒"};
    public static int[] CDTimesKJFS = {3,5,10,15};
    public static String[] CDTimeNamesKMKM = {"3秒","5秒","10秒","15秒","无"};
    public static int[] CDTimesKMKM = {3,5,10,15,0};
    /**
     * Menu order of the four price modes. The ORDER_PRICE_MODE_*_INDEX constants below are
     * positions in this array. The last entry shares stored type 0 with the first and is told
     * apart only by a chaoyi flag.
     */
    public static String[] OrderPriceModeNames = {"对手价","最新价","挂单价","对手价超一"};
    /**
     * Labels for the two advanced-button layouts; advancedUiModeText picks position 0 or 1.
     */
    public static String[] AdvancedButtonUiModeStrs = {"买开，卖平，卖开，买平","买开，卖开，卖平，买平"};
    public static final int ORDER_PRICE_MODE_DSJ_INDEX = 0;
    public static final int ORDER_PRICE_MODE_ZXJ_INDEX = 1;
    public static final int ORDER_PRICE_MODE_GDJ_INDEX = 2;
    public static final int ORDER_PRICE_MODE_DSJCY_INDEX = 3;
    /**
     * Seconds returned by loadKjfsTime and loadKmkmTime when no time has been stored yet.
     */
    public static final int DEFAULT_AUTO_CD_TIME = 10;
    /**
     * Current menu position (0 to 3) of each price-mode row. Each is kept in step with the row's
     * text by the load calls in initData and by the menu callbacks.
     */
    private int orderPriceModeIndex = 0;
    private int quanpingModeIndex = 0;
    private int kjfsModeIndex = 0;
    private int kmkmModeIndex = 0;
    /**
     * Written by each price mode's save and load methods. A flag is true only when that mode's
     * stored type is 0 and the row means the last OrderPriceModeNames entry.
     */
    private boolean chaoyiOrderMode = false;
    private boolean chaoyiQuanpingMode = false;
    private boolean chaoyiKjfsMode = false;
    private boolean chaoyiKmkmMode = false;
    /**
     * Last mode read from preferences or returned by the advanced settings activity;
     * advancedUiModeText maps it to its label.
     */
    private int advancedUiMode = 0;
    /**
     * These mirror the two warning-guarded toggles. They change only when a new state is actually
     * stored, so a cancelled switch-off leaves them true.
     */
    private boolean xdCdConfirmEnabled = true;
    private boolean fdtsEnabled = true;

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_trade_qq_setting_fragment, null);
        // Widgets are looked up here, before initData fills them; initData dereferences them
        // without null checks.
        refreshMonitorPage();
        return rootView;
    }

    /**
     * Looks up each widget, registers listeners and hides optional rows. The sell-cost toggle is
     * the only stored value set here; initData leaves it alone.
     */
    private void refreshMonitorPage() {

        // 下单界面风格
        orderStyleGroup = rootView.findViewById(R.id.rgroup_my_trade_qq_order_ui_style);
        orderStyleGroup.setOnCheckedChangeListener(this);
        // 普通风格
        normalStyleButton = rootView.findViewById(R.id.rb_order_style_normal);
        advancedStyleButton = rootView.findViewById(R.id.rb_order_style_advanced);
        // 下单撤单确认
        confirmToggle = rootView.findViewById(R.id.tb_xd_cd_fs_confirm_set_qq);
        // 交易回报浮动提示
        fdtsToggle = rootView.findViewById(R.id.tb_jyhbfdts_set_qq);

        // The listeners are attached before initData applies the stored states. A later setChecked
        // that changes a toggle's state therefore passes through onCheckedChanged.
        confirmToggle.setOnCheckedChangeListener(this);
        fdtsToggle.setOnCheckedChangeListener(this);

        sellCostToggle = rootView.findViewById(R.id.tb_sell_cost_notice);
        sellCostToggle.setOnCheckedChangeListener(this);
        // Defaults to true when unset. The listener is already attached, so setChecked here can
        // fire onCheckedChanged, which only stores the same value again.
        boolean sellCoverCost = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "SellCoverCost", true);
        sellCostToggle.setChecked(sellCoverCost);
        costCheckLayout = rootView.findViewById(R.id.rrlayout_cost_check);

        // 默认下单手数
        defaultOrderCountEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_set);
        // Saves on every edit. A positive number is stored as typed and 0 is stored as 1. A
        // negative result stores nothing, so the previous value stays.
        defaultOrderCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int value = PbSTD.StringToInt(editable.toString().trim());
                if (value > 0) {
                    saveDefaultOrderCount(value);
                } else if (value == 0) {// 默认值
                    saveDefaultOrderCount(1);
                }
            }
        });

        // 下单手数增加数
        addNumEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_add_num);
        // Same rule as the default count: typing 5 stores 5, and typing 0 stores 1.
        addNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int value = PbSTD.StringToInt(editable.toString().trim());
                if (value > 0) {
                    saveAddNum(value);
                } else if (value == 0) {// 默认值
                    saveAddNum(1);
                }
            }
        });


        // 默认下单价格模式
        orderPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_order_price_set);
        // 默认全平价格模式
        quanpingPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_quanping_price);
        // 默认开仓反手价格模式
        kjfsPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_kjfs_price);
        // 默认快买快卖价格模式
        kmkmPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_kmkm_price);
        // All four price rows share this fragment's onClick, which chooses the matching callback
        // by view id.
        orderPriceText.setOnClickListener(this);
        quanpingPriceText.setOnClickListener(this);
        kjfsPriceText.setOnClickListener(this);
        kmkmPriceText.setOnClickListener(this);
        // 快买快卖手数
        kmkmCountEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_kmkm_count);
        // Same positive-or-1 rule as the other counts, applied to the KMKM count key.
        kmkmCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int value = PbSTD.StringToInt(editable.toString().trim());
                if (value > 0) {
                    saveKmkmNum(value);
                } else if (value == 0) {
                    saveKmkmNum(1);
                }
            }
        });
        // 开仓反手自动撤单
        kjfsTimeText = (TextView) rootView.findViewById(R.id.tv_my_kjfs_zdcd_time);
        // Both time rows open their own pop-up through onClick. Each menu has its own adapter
        // because the KMKM list has the extra zero entry.
        kjfsTimeText.setOnClickListener(this);
        // 快买快卖自动撤单
        kmkmTimeText = (TextView) rootView.findViewById(R.id.tv_my_kmkm_zdcd_time);
        kmkmTimeText.setOnClickListener(this);
        // 秒
        kjfsSecondText = (TextView) rootView.findViewById(R.id.text_second_kjfs);
        kmkmSecondText = (TextView) rootView.findViewById(R.id.text_second_kmkm);
        // 默认拆单手数
        chaidanNumEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_chaidan_num);
        // Unlike the other counts, 0 is kept as 0, which is also the default in loadChaidanNum. A
        // negative result is raised to 0, so -3 stores 0.
        chaidanNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int value = PbSTD.StringToInt(editable.toString().trim());
                if (value < 0) {
                    value = 0;
                }
                saveChaidanNum(value);
            }
        });
        // 高级
        advancedModeLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_advanced_mode);
        // Tapping the row opens PbQQAdvancedButtonSettingActivity for a result, which
        // onActivityResult handles.
        advancedModeLayout.setOnClickListener(this);
        advancedIndexText = (TextView) rootView.findViewById(R.id.tv_gaoji_index);

        outOfNoticeLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_out_of_notice);
        outOfNoticeLayout.setOnClickListener(this);

        // When the global flag is off, the row and both of its dividers are set to GONE. GONE
        // views take no space, so the layout closes up around them.
        if (!PbGlobalData.getInstance().getWTPriceOutCheck()) {
            outOfNoticeLayout.setVisibility(View.GONE);

            rootView.findViewById(R.id.out_of_price_divider1).setVisibility(View.GONE);
            rootView.findViewById(R.id.out_of_price_divider2).setVisibility(View.GONE);
        }

        // Same hiding pattern for the cost-check row and its two dividers, driven by a separate
        // global flag.
        if (!PbGlobalData.getInstance().getWTTransactionFeeCheck()) {
            costCheckLayout.setVisibility(View.GONE);

            rootView.findViewById(R.id.cost_check_divider1).setVisibility(View.GONE);
            rootView.findViewById(R.id.cost_check_divider2).setVisibility(View.GONE);
        }
    }

    /**
     * Fills every widget from preferences. Each setText on an EditText fires that field's
     * TextWatcher, so each loaded count is saved back through the watcher's rule.
     */
    @Override
    public void initData() {
        super.initData();

        // Runs before the toggles are set; it only touches the radio group and its two buttons.
        applyOrderUiStyle();
        // 下单撤单确认
        xdCdConfirmEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true);
        // If this changes the toggle's state, the shared CompoundButton listener runs.
        confirmToggle.setChecked(xdCdConfirmEnabled);
        // 交易浮动回报
        fdtsEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QQ", true);
        fdtsToggle.setChecked(fdtsEnabled);
        // 默认下单手数
        defaultOrderCountEdit.setText(String.valueOf(loadDefaultOrderCount()));
        // Puts the cursor after the loaded number so that typing appends to it.
        defaultOrderCountEdit.setSelection(defaultOrderCountEdit.getText().toString().length());
        // 下单手数增加数
        addNumEdit.setText(String.valueOf(loadAddNum()));
        addNumEdit.setSelection(addNumEdit.getText().toString().length());
        // 默认下单价格模式
        orderPriceModeIndex = loadOrderPriceMode();
        orderPriceText.setText(OrderPriceModeNames[orderPriceModeIndex]);
        // 默认全平价格模式
        quanpingModeIndex = loadQuanpingMode();
        quanpingPriceText.setText(OrderPriceModeNames[quanpingModeIndex]);
        // 默认开仓反手价格模式
        kjfsModeIndex = loadKjfsMode();
        kjfsPriceText.setText(OrderPriceModeNames[kjfsModeIndex]);
        // 默认快买快卖价格模式
        kmkmModeIndex = loadKmkmMode();
        kmkmPriceText.setText(OrderPriceModeNames[kmkmModeIndex]);
        // 快买快卖手数
        kmkmCountEdit.setText(String.valueOf(loadKmkmNum()));
        kmkmCountEdit.setSelection(kmkmCountEdit.getText().toString().length());
        // 开仓反手自动撤单
        openAccountActivity();
        // 快买快卖自动撤单
        refreshKmkmTimeText();
        // 默认拆单手数
        chaidanNumEdit.setText(String.valueOf(loadChaidanNum()));
        chaidanNumEdit.setSelection(chaidanNumEdit.getText().toString().length());
        // 高级
        advancedUiMode = loadAdvancedUiMode();
        // advancedUiMode must be assigned before advancedUiModeText reads it.
        advancedIndexText.setText(advancedUiModeText());

        // The price adapter is shared by all four price rows, so a selected position always means
        // an OrderPriceModeNames index.
        priceMenuAdapter = new PbKLinePopWindowAdapter(mActivity, OrderPriceModeNames);
        kjfsTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKJFS);
        kmkmTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKMKM);
    }

    /**
     * Stores 2 for the normal style and 3 for the advanced style, the same codes applyOrderUiStyle
     * reads. It also swaps the label colours so the checked button uses pb_color15.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.rb_order_style_normal) {
            normalStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
            advancedStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
            saveOrderUiStyle(2);

        } else if (i == R.id.rb_order_style_advanced) {
            advancedStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
            normalStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
            saveOrderUiStyle(3);
        }
    }


    /**
     * Switching a warning-guarded toggle on stores true at once. Switching it off stores false
     * only after the user confirms the dialog; until then, the stored value and the mirror field
     * stay true.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int id = compoundButton.getId();
        if (id == R.id.tb_xd_cd_fs_confirm_set_qq) {
            if (checked) {
                xdCdConfirmEnabled = true;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", true);
                // The confirm setting is also passed to PbLocalDataAccess besides preferences; the
                // fdts toggle below has no such second store.
                PbLocalDataAccess.getInstance().setQQTradeConfirm(true);
            } else {
                // Back-key and outside-tap cancelling are turned off, so the outcome comes from
                // one of the two buttons.
                new PbAlertDialog(mActivity)
                        .builder()
                        .setTitle("警告")
                        .setMsg("关闭此功能后，下单、撤单、全平、反手将没有确认提示，请谨慎使用")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                xdCdConfirmEnabled = false;
                                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QQ", false);
                                PbLocalDataAccess.getInstance().setQQTradeConfirm(false);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Re-checking fires this listener again with checked true. That
                                // path re-stores true, which was never changed by the attempted
                                // switch-off.
                                confirmToggle.setChecked(true);
                            }
                        })
                        .show();
            }
        } else if (id == R.id.tb_jyhbfdts_set_qq) {
            if (checked) {
                fdtsEnabled = true;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QQ", true);
            } else {
                // Same confirm-or-revert flow as the confirm toggle, but it writes only the fdts
                // preference key.
                new PbAlertDialog(mActivity)
                        .builder()
                        .setTitle("警告")
                        .setMsg("交易回报将没有浮动提示，请谨慎使用")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fdtsEnabled = false;
                                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QQ", false);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Restores the checked state. The resulting callback takes the
                                // checked branch and stores true again.
                                fdtsToggle.setChecked(true);
                            }
                        })
                        .show();
            }
        } else if (id == R.id.tb_sell_cost_notice) {
            // Stored directly in both directions, with no warning dialog.
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "SellCoverCost", checked);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class still receives every result before this fragment checks for its own
        // request.
        super.onActivityResult(requestCode, resultCode, data);

        // Only the advanced-settings request with its matching result code is acted on. The mode
        // arrives as the GaoJiButtonUiMode extra, which defaults to 0 when missing, and is then
        // saved and shown.
        if (requestCode == REQUEST_ADVANCED_SETTING) {
            if (resultCode == RESULT_ADVANCED_SETTING) {
                Bundle bundle = data.getExtras();
                // With no extras there is nothing to apply, so the stored mode and its label stay
                // unchanged.
                if (bundle == null) return;
                advancedUiMode = bundle.getInt("GaoJiButtonUiMode", 0);

                saveAdvancedUiMode(advancedUiMode);
                advancedIndexText.setText(advancedUiModeText());
            }
        }
    }

    /**
     * Dispatches by view id. The two layout rows start activities for a result; the text rows open
     * a menu bound to that row's view and callback.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_my_default_order_price_set) {
            showPriceMenu(orderPriceText, priceModeCallBack);
        } else if (id == R.id.tv_my_default_quanping_price) {
            showPriceMenu(quanpingPriceText, quanpingModeCallBack);
        } else if (id == R.id.tv_my_default_kjfs_price) {
            showPriceMenu(kjfsPriceText, kjfsModeCallBack);
        } else if (id == R.id.tv_my_default_kmkm_price) {
            showPriceMenu(kmkmPriceText, kmkmModeCallBack);
        } else if (id == R.id.rlayout_advanced_mode) {
            // The result of this activity comes back through onActivityResult with
            // REQUEST_ADVANCED_SETTING.
            Intent intent = new Intent(mActivity, PbQQAdvancedButtonSettingActivity.class);
            startActivityForResult(intent, REQUEST_ADVANCED_SETTING);
        } else if (id == R.id.tv_my_kjfs_zdcd_time) {
            showKjfsTimeMenu(kjfsTimeText, kjfsTimeCallBack);
        } else if (id == R.id.tv_my_kmkm_zdcd_time) {
            showKmkmTimeMenu(kmkmTimeText, kmkmTimeCallBack);
        } else if (id == R.id.rlayout_out_of_notice) {
            Intent intent = new Intent(mActivity, PbQQSettingOutOfPriceNoticeActivity.class);
            startActivityForResult(intent, REQUEST_OUT_OF_NOTICE);
        }
    }

    /**
     * Builds a fresh pop-up anchored on the clicked row, filled from the shared price adapter. The
     * chosen position reaches the given callback as an OrderPriceModeNames index.
     */
    private void showPriceMenu(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        popWindow = new PbMoreKLinePopWindow(mActivity, view, false);
        popWindow.setContent(priceMenuAdapter);
        popWindow.setPopWindowCallback(callBack);
    }

    /**
     * Anchors a new pop-up on the kjfs time text. Its callback receives a position into
     * CDTimeNamesKJFS and CDTimesKJFS.
     */
    private void showKjfsTimeMenu(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        kjfsTimePopWindow = new PbCDTimePopWindow(mActivity, view, false);
        kjfsTimePopWindow.setContent(kjfsTimeAdapter);
        kjfsTimePopWindow.setPopWindowCallback(callBack);
        kjfsTimePopWindow.showPop(true);
    }
    /**
     * Same as the kjfs menu but with the five-entry KMKM adapter, so positions 0 to 4 can reach
     * the callback.
     */
    private void showKmkmTimeMenu(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        kmkmTimePopWindow = new PbCDTimePopWindow(mActivity, view, false);
        kmkmTimePopWindow.setContent(kmkmTimeAdapter);
        kmkmTimePopWindow.setPopWindowCallback(callBack);
        kmkmTimePopWindow.showPop(true);
    }

    /**
     * Updates the text, the index and preferences, in that order. value must be 0 to 3 because it
     * indexes OrderPriceModeNames directly.
     */
    PbMoreKLinePopWindow.PopWindowCallBack priceModeCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int value) {
            orderPriceText.setText(OrderPriceModeNames[value]);
            orderPriceModeIndex = value;
            saveOrderPriceMode(orderPriceModeIndex);
        }
    };

    /**
     * Same flow as priceModeCallBack, writing the full-close keys through saveQuanpingMode.
     */
    PbMoreKLinePopWindow.PopWindowCallBack quanpingModeCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {

        @Override
        public void popwindowdo(int value) {
            quanpingPriceText.setText(OrderPriceModeNames[value]);
            quanpingModeIndex = value;
            saveQuanpingMode(quanpingModeIndex);
        }
    };

    /**
     * Same flow as priceModeCallBack, writing the kjfs keys through saveKjfsMode.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsModeCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {

        @Override
        public void popwindowdo(int value) {
            kjfsPriceText.setText(OrderPriceModeNames[value]);
            kjfsModeIndex = value;
            saveKjfsMode(kjfsModeIndex);
        }
    };

    /**
     * Same flow as priceModeCallBack, writing the KMKM keys through saveKmkmMode.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmModeCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {

        @Override
        public void popwindowdo(int value) {
            kmkmPriceText.setText(OrderPriceModeNames[value]);
            kmkmModeIndex = value;
            saveKmkmMode(kmkmModeIndex);
        }
    };

    /**
     * Converts the menu position to seconds before storing; position 1 stores 5. It then re-reads
     * the stored value to refresh the text, instead of using the position directly.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsTimeCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {

        @Override
        public void popwindowdo(int value) {
            saveKjfsTime(CDTimesKJFS[value]);
            openAccountActivity();
        }
    };

    /**
     * Position 4 stores 0, which refreshKmkmTimeText shows with the seconds label hidden.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmTimeCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {

        @Override
        public void popwindowdo(int value) {
            saveKmkmTime(CDTimesKMKM[value]);
            refreshKmkmTimeText();
        }
    };

    /**
     * Reads the stored kjfs time, which is 10 if unset. A value of 0 or less is shown as "无" and
     * the seconds label is made INVISIBLE; INVISIBLE keeps the label's space, so the row does not
     * shift.
     */
    private void openAccountActivity() {
        int cdTime = loadKjfsTime();
        if (cdTime <= 0) {
            kjfsTimeText.setText("无");
            kjfsSecondText.setVisibility(View.INVISIBLE);
        } else {
            kjfsTimeText.setText(String.valueOf(cdTime));
            kjfsSecondText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * KMKM menu choices store 0, 3, 5, 10 or 15 seconds; of those, only 0 reaches the first
     * branch.
     */
    private void refreshKmkmTimeText() {
        int cdTime = loadKmkmTime();
        if (cdTime <= 0) {
            kmkmTimeText.setText("无");
            kmkmSecondText.setVisibility(View.INVISIBLE);
        } else {
            kmkmTimeText.setText(String.valueOf(cdTime));
            kmkmSecondText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Style codes are 2 for normal and 3 for advanced, matching onCheckedChanged(RadioGroup) and
     * applyOrderUiStyle.
     */
    private void saveOrderUiStyle(int value) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "QQOrderUiStyle", value);
    }

    private int loadOrderUiStyle() {
        // An unset style reads as 3, so a first visit shows the advanced style checked.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QQOrderUiStyle", 3);
    }

    /**
     * Checks the button for the stored code and colours both labels. Any code other than 2 or 3
     * leaves the group and its colours as laid out. Checking a button can fire the RadioGroup
     * listener, which stores the same code again.
     */
    private void applyOrderUiStyle() {
        int value = loadOrderUiStyle();
        switch (value) {
            case 2:
                normalStyleButton.setChecked(true);
                normalStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
                advancedStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
            case 3:
                advancedStyleButton.setChecked(true);
                advancedStyleButton.setTextColor(getResources().getColor(R.color.pb_color15));
                normalStyleButton.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
            default:
                break;
        }

    }

    /**
     * Each count has its own key. These loads default to 1, so an unset count shows 1, the same
     * value the watchers store for 0.
     */
    private void saveDefaultOrderCount(int count) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_QQ", count);
    }

    private int loadDefaultOrderCount() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QQ", 1);
    }

    private void saveAddNum(int num) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", num);
    }

    private int loadAddNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1);
    }

    private void saveKmkmNum(int count) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_QQ", count);
    }

    private int loadKmkmNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QQ", 1);
    }

    /**
     * Stores seconds, not a menu position; a stored 0 shows as no auto-cancel time.
     */
    private void saveKjfsTime(int time) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", time);
    }

    private int loadKjfsTime() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QQ", DEFAULT_AUTO_CD_TIME);
    }

    private void saveKmkmTime(int time) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KMKM_ZDCD_TIME_QQ", time);
        // Called after every KMKM time save; saveKjfsTime makes no such call.
        PbQuickTradeDialog.initZDCDTimeConfig();
    }

    private int loadKmkmTime() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QQ", DEFAULT_AUTO_CD_TIME);
    }

    private void saveChaidanNum(int count) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", count);
    }

    private int loadChaidanNum() {
        // Defaults to 0, the only count whose watcher keeps 0 as typed.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QQ", 0);
    }

    /**
     * Encodes a menu position as an int type plus a chaoyi flag. Positions 0, 1 and 2 store types
     * 0, 1 and 2 with the flag false; position 3 stores type 0 with the flag true. A position
     * outside 0 to 3 matches no case, so it stores type 0 and keeps whatever the flag already
     * held.
     */
    private void saveOrderPriceMode(int mode) {
        int type = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                type = 0;
                chaoyiOrderMode = false;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                type = 1;
                chaoyiOrderMode = false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                type = 2;
                chaoyiOrderMode = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                type = 0;
                chaoyiOrderMode = true;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderMode_QQ", type);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", chaoyiOrderMode);
    }

    /**
     * Reverses saveOrderPriceMode. Type 0 yields position 3 when the flag is true and 0 otherwise;
     * types 1 and 2 yield 1 and 2 and ignore the flag. Any other stored type falls back to 0; for
     * example, type 7 gives 0. The chaoyi field is refreshed as a side effect.
     */
    private int loadOrderPriceMode() {
        int type = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QQ", 0);
        chaoyiOrderMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QQ", false);
        int mode = ORDER_PRICE_MODE_DSJ_INDEX;
        switch (type) {
            case 0:
                mode = chaoyiOrderMode ? ORDER_PRICE_MODE_DSJCY_INDEX : ORDER_PRICE_MODE_DSJ_INDEX;
                break;
            case 1:
                mode = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                mode = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
        }
        return mode;
    }

    /**
     * Same encoding as saveOrderPriceMode, stored under the DefaultQuanPingMode_QQ keys.
     */
    private void saveQuanpingMode(int mode) {
        int type = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                type = 0;
                chaoyiQuanpingMode = false;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                type = 1;
                chaoyiQuanpingMode =  false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                type = 2;
                chaoyiQuanpingMode = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                type = 0;
                chaoyiQuanpingMode = true;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultQuanPingMode_QQ", type);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QQ", chaoyiQuanpingMode);
    }

    /**
     * Same decoding as loadOrderPriceMode for the full-close keys; it also refreshes
     * chaoyiQuanpingMode.
     */
    private int loadQuanpingMode() {
        int type = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_QQ", 0);
        chaoyiQuanpingMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QQ", false);
        int mode = ORDER_PRICE_MODE_DSJ_INDEX;
        switch (type) {
            case 0:
                mode = chaoyiQuanpingMode ? ORDER_PRICE_MODE_DSJCY_INDEX : ORDER_PRICE_MODE_DSJ_INDEX;
                break;
            case 1:
                mode = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                mode = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
        }
        return mode;
    }

    /**
     * Same encoding as saveOrderPriceMode, stored under the DefaultKJFSMode_QQ keys.
     */
    private void saveKjfsMode(int mode) {
        int type = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                type = 0;
                chaoyiKjfsMode =  false;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                type = 1;
                chaoyiKjfsMode =  false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                type = 2;
                chaoyiKjfsMode = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                type = 0;
                chaoyiKjfsMode = true;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKJFSMode_QQ", type);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QQ", chaoyiKjfsMode);
    }

    /**
     * Same decoding as loadOrderPriceMode for the kjfs keys; it also refreshes chaoyiKjfsMode.
     */
    private int loadKjfsMode() {
        int type = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QQ", 0);
        chaoyiKjfsMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QQ", false);
        int mode = ORDER_PRICE_MODE_DSJ_INDEX;
        switch (type) {
            case 0:
                mode = chaoyiKjfsMode ? ORDER_PRICE_MODE_DSJCY_INDEX : ORDER_PRICE_MODE_DSJ_INDEX;
                break;
            case 1:
                mode = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                mode = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
        }
        return mode;
    }

    /**
     * Same encoding as saveOrderPriceMode, except that the flag is set before the type within each
     * case; stored under the DefaultKMKMMode_QQ keys.
     */
    private void saveKmkmMode(int mode) {
        int type = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                chaoyiKmkmMode = false;
                type = 0;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                chaoyiKmkmMode = false;
                type = 1;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                chaoyiKmkmMode = false;
                type = 2;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                chaoyiKmkmMode = true;
                type = 0;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKMKMMode_QQ", type);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QQ", chaoyiKmkmMode);
    }

    /**
     * Same decoding as loadOrderPriceMode for the KMKM keys; it also refreshes chaoyiKmkmMode.
     */
    private int loadKmkmMode() {
        int type = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QQ", 0);
        chaoyiKmkmMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QQ", false);
        int mode = ORDER_PRICE_MODE_DSJ_INDEX;
        switch (type) {
            case 0:
                mode = chaoyiKmkmMode ? ORDER_PRICE_MODE_DSJCY_INDEX : ORDER_PRICE_MODE_DSJ_INDEX;
                break;
            case 1:
                mode = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                mode = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
        }
        return mode;
    }

    /**
     * Stores the raw mode from the advanced settings activity with no range check.
     * advancedUiModeText maps any value to a valid label.
     */
    private void saveAdvancedUiMode(int mode) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "GaoJiButtonUiMode", mode);
    }

    private int loadAdvancedUiMode() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "GaoJiButtonUiMode", 0);
    }

    /**
     * Only mode 1 selects the second label. Mode 0 and every other value select the first, so the
     * two-entry array is never indexed out of range.
     */
    private String advancedUiModeText() {
        int index = 0;
        switch (advancedUiMode) {
            case 1:
                index = 1;
                break;
            default:
                index = 0;
                break;
        }
        return AdvancedButtonUiModeStrs[index];
    }
}
