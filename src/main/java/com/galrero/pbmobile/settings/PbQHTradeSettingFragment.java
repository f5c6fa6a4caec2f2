/*
 * Builds a settings screen for order options and keeps each option in PbPreferenceEngine under the
 * "MySettingConfig" group, loading values into the views in initData and writing every change back
 * at once from listeners. The numeric fields save from TextWatchers on each edit. The price labels
 * and time labels open pop windows whose callbacks update the label and the stored value.
 * Switching a confirmation or prompt toggle off needs confirmation in a dialog. initView must run
 * before initData, because initData writes into views that are bound in initChildViews and builds
 * the adapters that onClick later passes to the pop windows.
 */
package com.galrero.pbmobile.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.galrero.uimanager.data.PbLocalDataAccess;

/**
 * The fragment is its own listener for the label clicks, the three toggles and the style radio
 * group. The two onCheckedChanged overloads are told apart only by their parameter types.
 */
public class PbQHTradeSettingFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Root view inflated in initView; every findViewById in initChildViews goes through it, so it
     * must be assigned first.
     */
    private View fragmentView;
    /**
     * Numeric inputs whose watchers persist the number on every text change, not when the field
     * loses focus.
     */
    private EditText defaultOrderCountEdit, addNumEdit, kmkmCountEdit, chaidanNumEdit;
    /**
     * The first two need a dialog to switch off; the third needs a dialog to switch on and ignores
     * changes that are not user presses.
     */
    private ToggleButton xdCdConfirmToggle, jyhbFdtsToggle, autoStorageToggle;
    /**
     * Group listener maps the two radios to stored style 0 and 1.
     */
    private RadioGroup orderStyleGroup;
    private RadioButton traditionalStyleRadio, threeButtonStyleRadio;
    /**
     * Each label shows one entry of OrderPriceModeNames; all four open the same list through
     * orderPriceAdapter and differ only in the callback that receives the pick.
     */
    private TextView orderPriceModeText, quanPingPriceText, kjfsPriceText, kmkmPriceText;
    /**
     * kmkmZdcdUnitText is hidden whenever the KMKM time is zero or less, so "无" is shown without a
     * unit; the KJFS time has no unit label handled here.
     */
    private TextView kjfsZdcdTimeText, kmkmZdcdTimeText, kmkmZdcdUnitText;
    /**
     * Positions 0..3 in OrderPriceModeNames, filled from the stored mode pairs in initData and
     * from the pop window callbacks.
     */
    private int orderPriceModeIndex = 0;
    private int quanPingModeIndex = 0;
    private int kjfsModeIndex = 0;
    private int kmkmModeIndex = 0;
    /**
     * Flags paired with each stored int mode; position 3 is stored as mode 0 plus flag true, so
     * these hold the flag last read or written for each setting.
     */
    private boolean orderModeChaoyi = false;
    private boolean quanPingModeChaoyi = false;
    private boolean kjfsModeChaoyi = false;
    private boolean kmkmModeChaoyi = false;
    /**
     * Positions in OrderPriceModeNames; the stored mode number equals the position for the first
     * three, while position 3 reuses stored mode 0 and is told apart by the flag.
     */
    public static final int ORDER_PRICE_MODE_DSJ_INDEX = 0;
    public static final int ORDER_PRICE_MODE_ZXJ_INDEX = 1;
    public static final int ORDER_PRICE_MODE_GDJ_INDEX = 2;
    public static final int ORDER_PRICE_MODE_DSJCY_INDEX = 3;
    /**
     * In-memory copies of two stored toggles, changed when switching on or when a switch-off
     * dialog is confirmed, not when it is cancelled.
     */
    private boolean xdCdConfirmEnabled = true;
    private boolean jyhbFdtsEnabled = true;
    /**
     * Array order is the contract: the position passed to the price callbacks indexes this array
     * and is mapped by the save and get mode methods.
     */
    public static String[] OrderPriceModeNames = {"对手价", "最新价", "挂单价", "对手价超一"};
    /**
     * Names and values are matched by position; the KJFS list holds only positive times.
     */
    public static String[] CDTimeNamesKJFS = {"3秒", "5秒", "10秒", "15秒"};
    public static int[] CDTimesKJFS = {3, 5, 10, 15};
    /**
     * The last KMKM entry pairs "无" with 0; the callback and initData treat any time of zero or
     * less this way and hide the unit label.
     */
    public static String[] CDTimeNamesKMKM = {"3秒", "5秒", "10秒", "15秒", "无"};
    public static int[] CDTimesKMKM = {3, 5, 10, 15, 0};
    /**
     * Time returned for KJFS and KMKM when nothing has been stored yet.
     */
    public static final int DEFAULT_AUTO_CD_TIME = 10;
    /**
     * Pop windows are created anew on each click; these fields only keep the latest one.
     */
    private PbMoreKLinePopWindow orderPricePopWindow;
    /**
     * Adapters are built once in initData and reused by every window opened afterwards.
     */
    private PbKLinePopWindowAdapter orderPriceAdapter;
    private PbCDTimePopWindow kjfsTimePopWindow;
    private PbCDTimePopWindow kmkmTimePopWindow;
    private PbKLinePopWindowAdapter kjfsTimeAdapter;
    private PbKLinePopWindowAdapter kmkmTimeAdapter;

    @Override
    public View initView() {
        // Inflated without a parent; the fragment base class receives the returned view.
        fragmentView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_trade_qh_setting_fragment, null);
        initChildViews();
        return fragmentView;
    }

    /**
     * Looks up each child view and attaches its listener; the listeners are in place before
     * initData sets values, so those programmatic changes reach them too.
     */
    private void initChildViews() {
        orderStyleGroup = fragmentView.findViewById(R.id.rgroup_my_trade_qh_order_ui_style);
        // Set before initData checks a radio, so restoring the style also runs this listener,
        // which recolours and re-saves the same style.
        orderStyleGroup.setOnCheckedChangeListener(this);
        traditionalStyleRadio = fragmentView.findViewById(R.id.rb_order_style_traditional);
        threeButtonStyleRadio = fragmentView.findViewById(R.id.rb_order_style_three_button);
        xdCdConfirmToggle = fragmentView.findViewById(R.id.tb_xd_cd_fs_confirm_set_qh);
        jyhbFdtsToggle = fragmentView.findViewById(R.id.tb_jyhbfdts_set_qh);
        autoStorageToggle = fragmentView.findViewById(R.id.tb_auto_storage_tb);
        xdCdConfirmToggle.setOnCheckedChangeListener(this);
        jyhbFdtsToggle.setOnCheckedChangeListener(this);
        autoStorageToggle.setOnCheckedChangeListener(this);
        defaultOrderCountEdit = fragmentView.findViewById(R.id.et_my_defalut_order_count_set);
        // Default order count: empty text is skipped, a positive value is saved, zero warns and
        // resets to 1.
        defaultOrderCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field to type a new number returns here, so nothing is saved and
                // the previously stored count stays.
                if (s.toString().isEmpty()) {
                    return;
                }
                String text = s.toString().trim();
                // For example "12" parses to 12 and is saved; "0" goes to the warning below.
                int value = PbSTD.StringToInt(text);
                // A negative result matches neither branch, so it is neither saved nor warned
                // about.
                if (value > 0) {
                    saveDefaultOrderCount(value);
                }
                // The dialog cannot be dismissed by back or an outside touch, so one of the two
                // buttons always runs, and both reset the value to 1.
                if (value == 0) {
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("警告").setMsg("输入数值不符合规则,请重新输入")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveDefaultOrderCount(1);
                                    // setText re-enters this watcher with "1", which saves 1 a
                                    // second time without another dialog.
                                    defaultOrderCountEdit.setText("1");
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveDefaultOrderCount(1);
                                    defaultOrderCountEdit.setText("1");
                                }
                            }).show();
                }
            }
        });
        addNumEdit = fragmentView.findViewById(R.id.et_my_defalut_order_count_add_num);
        // Step added to the order count, with the same rules: empty skipped, positive saved, zero
        // warns and resets to 1.
        addNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    return;
                }
                String text = s.toString().trim();
                int value = PbSTD.StringToInt(text);
                if (value > 0) {
                    saveOrderCountAddNum(value);
                }
                if (value == 0) {
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("警告").setMsg("输入数值不符合规则,请重新输入")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveOrderCountAddNum(1);
                                    // Same re-entry as the default count: the watcher sees "1" and
                                    // saves it again.
                                    addNumEdit.setText("1");
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveOrderCountAddNum(1);
                                    addNumEdit.setText("1");
                                }
                            }).show();
                }
            }
        });
        // Clicks on these four labels are routed by view id in onClick.
        orderPriceModeText = fragmentView.findViewById(R.id.tv_my_default_order_price_set);
        quanPingPriceText = fragmentView.findViewById(R.id.tv_my_default_quanping_price);
        kjfsPriceText = fragmentView.findViewById(R.id.tv_my_default_kjfs_price);
        kmkmPriceText = fragmentView.findViewById(R.id.tv_my_default_kmkm_price);
        orderPriceModeText.setOnClickListener(this);
        quanPingPriceText.setOnClickListener(this);
        kjfsPriceText.setOnClickListener(this);
        kmkmPriceText.setOnClickListener(this);

        kmkmCountEdit = fragmentView.findViewById(R.id.et_my_defalut_kmkm_count);
        // KMKM count follows the same empty, positive and zero rules as the two fields above.
        kmkmCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    return;
                }
                String text = s.toString().trim();
                int value = PbSTD.StringToInt(text);
                if (value > 0) {
                    saveKmkmCount(value);
                }
                if (value == 0) {
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("警告").setMsg("输入数值不符合规则,请重新输入")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveKmkmCount(1);
                                    // Resetting the text makes the watcher save 1 again.
                                    kmkmCountEdit.setText("1");
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveKmkmCount(1);
                                    kmkmCountEdit.setText("1");
                                }
                            }).show();
                }
            }
        });

        // Both time labels open a pop window on click; only the KMKM row also has a unit label to
        // toggle.
        kjfsZdcdTimeText = fragmentView.findViewById(R.id.tv_my_kjfs_zdcd_time);
        kjfsZdcdTimeText.setOnClickListener(this);
        kmkmZdcdTimeText = fragmentView.findViewById(R.id.tv_my_kmkm_zdcd_time);
        kmkmZdcdTimeText.setOnClickListener(this);
        kmkmZdcdUnitText = fragmentView.findViewById(R.id.tv_kmkm_zdcd_unit);

        chaidanNumEdit = fragmentView.findViewById(R.id.et_my_defalut_chaidan_num);
        // Split count: there is no empty check and no dialog, zero is a valid value, and any
        // negative parse result is stored as 0.
        chaidanNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                int value = PbSTD.StringToInt(text);
                // For example "5" stores 5 and "0" stores 0, while a negative result falls to the
                // else branch below.
                if (value >= 0) {
                    saveChaidanNum(value);
                } else {
                    saveChaidanNum(0);
                }
            }
        });
    }

    /**
     * Reads each preference and writes it into its view; setting the views here fires the
     * listeners bound in initChildViews.
     */
    @Override
    public void initData() {
        super.initData();
        //初始化样式
        initOrderUiStyle();
        // Defaults are true, true and false when nothing is stored.
        xdCdConfirmEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
        // setChecked may call onCheckedChanged; for these two toggles a change to true simply
        // stores true again.
        xdCdConfirmToggle.setChecked(xdCdConfirmEnabled);
        jyhbFdtsEnabled = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);
        jyhbFdtsToggle.setChecked(jyhbFdtsEnabled);
        boolean isAutoStorage = PbPreferenceEngine.getInstance()
                .getBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", false);
        // The isPressed guard in onCheckedChanged stops this programmatic change from opening the
        // auto-storage dialog or saving.
        autoStorageToggle.setChecked(isAutoStorage);
        //初始化页面控件默认数量等信息
        defaultOrderCountEdit.setText(String.valueOf(getDefaultOrderCount()));
        defaultOrderCountEdit.setSelection(defaultOrderCountEdit.getText().toString().length());
        addNumEdit.setText(String.valueOf(getOrderCountAddNum()));
        addNumEdit.setSelection(addNumEdit.getText().toString().length());
        // Each index getter returns only 0..3, so the OrderPriceModeNames lookups stay within the
        // array.
        orderPriceModeIndex = getOrderPriceModeIndex();
        orderPriceModeText.setText(OrderPriceModeNames[orderPriceModeIndex]);
        quanPingModeIndex = getQuanPingModeIndex();
        quanPingPriceText.setText(OrderPriceModeNames[quanPingModeIndex]);
        kjfsModeIndex = getKjfsModeIndex();
        kjfsPriceText.setText(OrderPriceModeNames[kjfsModeIndex]);
        kmkmModeIndex = getKmkmModeIndex();
        kmkmPriceText.setText(OrderPriceModeNames[kmkmModeIndex]);
        kmkmCountEdit.setText(String.valueOf(getKmkmCount()));
        kmkmCountEdit.setSelection(kmkmCountEdit.getText().toString().length());
        // A stored time of zero or less is shown as "无", any other stored value as its number,
        // whether or not it is in CDTimesKJFS.
        int time = getKjfsZdcdTime();
        if (time <= 0) {
            kjfsZdcdTimeText.setText("无");
        } else {
            kjfsZdcdTimeText.setText(String.valueOf(time));
        }
        time = getKmkmZdcdTime();
        // Mirrors kmkmTimeCallback: "无" hides the unit, a positive time shows it.
        if (time <= 0) {
            kmkmZdcdTimeText.setText("无");
            kmkmZdcdUnitText.setVisibility(View.INVISIBLE);
        } else {
            kmkmZdcdTimeText.setText(String.valueOf(time));
            kmkmZdcdUnitText.setVisibility(View.VISIBLE);
        }

        // The time variable is reused to hold the split count, default 0.
        time = getChaidanNum();
        chaidanNumEdit.setText(String.valueOf(time));
        chaidanNumEdit.setSelection(chaidanNumEdit.getText().toString().length());
        // Adapters are made after the labels are filled and then shared by every pop window opened
        // from onClick.
        orderPriceAdapter = new PbKLinePopWindowAdapter(mActivity, OrderPriceModeNames);
        kjfsTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKJFS);
        kmkmTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKMKM);
    }

    /**
     * Maps the checked radio id to style 0 or 1, swaps the two text colours and saves; any other
     * id, such as -1 when the group is cleared, returns without saving.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int style = 0;
        if (checkedId == R.id.rb_order_style_traditional) {
            traditionalStyleRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            threeButtonStyleRadio.setTextColor(getResources().getColor(R.color.pb_color17));
            style = 0;
        } else if (checkedId == R.id.rb_order_style_three_button) {
            threeButtonStyleRadio.setTextColor(getResources().getColor(R.color.pb_color15));
            traditionalStyleRadio.setTextColor(getResources().getColor(R.color.pb_color17));
            style = 1;
        } else {
            return;
        }
        saveOrderUiStyle(style);
    }

    /**
     * Handles all three toggles, told apart by view id.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isOpened) {
        int id = buttonView.getId();
        if (id == R.id.tb_xd_cd_fs_confirm_set_qh) {
            // Switching on stores true and passes it to PbLocalDataAccess at once; switching off
            // waits for the dialog.
            if (isOpened) {
                xdCdConfirmEnabled = true;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
                PbLocalDataAccess.getInstance().setQHTradeConfirm(true);
            } else {
                new PbAlertDialog(mActivity).builder()
                        .setTitle("警告").setMsg("关闭此功能后，下单、撤单、全平、反手将没有确认提示，请谨慎使用")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the confirm button stores false; while the dialog is open
                                // the toggle already shows off but the stored value is still true.
                                xdCdConfirmEnabled = false;
                                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", false);
                                PbLocalDataAccess.getInstance().setQHTradeConfirm(false);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Re-checking calls this method again with isOpened true, which
                                // stores true and updates PbLocalDataAccess, so cancelling leaves
                                // the setting on.
                                xdCdConfirmToggle.setChecked(true);
                            }
                        }).show();
            }
        } else if (id == R.id.tb_jyhbfdts_set_qh) {
            // Same flow as the confirmation toggle, but nothing is passed to PbLocalDataAccess.
            if (isOpened) {
                jyhbFdtsEnabled = true;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);
            } else {
                new PbAlertDialog(mActivity).builder()
                        .setTitle("警告").setMsg("交易回报将没有浮动提示，请谨慎使用")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                jyhbFdtsEnabled = false;
                                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", false);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Re-entry with isOpened true stores true again, undoing the
                                // pending switch-off.
                                jyhbFdtsToggle.setChecked(true);
                            }
                        }).show();
            }
        } else if (id == R.id.tb_auto_storage_tb) {
            // isPressed is false for changes made in code, such as initData's setChecked, so those
            // return here with no dialog and no save.
            if (!buttonView.isPressed()) {
                // 非点击事件
                return;
            }
            // Turning on stores true only from the single confirm button; the dialog offers no
            // other way to close, so the toggle stays on.
            if (isOpened) {
                new PbAlertDialog(mActivity).builder()
                        .setTitle(getString(R.string.IDS_AutoStorage))
                        .setMsg(getString(R.string.IDS_AutoStorage_tips))
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton(getString(R.string.IDS_AutoStorage_Confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", true);
                            }
                        }).show();
            } else {
                // Turning off needs no confirmation and is stored at once.
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_AUTO_STORAGE_SET_QH", false);
                // 关闭自动开平
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes by view id: four price labels share one pop window builder and differ by anchor
        // and callback, and the two time labels each have their own builder.
        int id = v.getId();
        if (id == R.id.tv_my_default_order_price_set) {
            showOrderPricePopWindow(orderPriceModeText, orderPriceCallback);
        } else if (id == R.id.tv_my_default_quanping_price) {
            showOrderPricePopWindow(quanPingPriceText, quanPingPriceCallback);
        } else if (id == R.id.tv_my_default_kjfs_price) {
            showOrderPricePopWindow(kjfsPriceText, kjfsPriceCallback);
        } else if (id == R.id.tv_my_default_kmkm_price) {
            showOrderPricePopWindow(kmkmPriceText, kmkmPriceCallback);
        } else if (id == R.id.tv_my_kjfs_zdcd_time) {
            showKjfsTimePopWindow(kjfsZdcdTimeText, kjfsTimeCallback);
        } else if (id == R.id.tv_my_kmkm_zdcd_time) {
            showKmkmTimePopWindow(kmkmZdcdTimeText, kmkmTimeCallback);
        }

    }

    /**
     * The picked position is used without a bounds check, so it must be a valid position in
     * OrderPriceModeNames, which the shared adapter lists.
     */
    PbMoreKLinePopWindow.PopWindowCallBack orderPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int i) {
            orderPriceModeText.setText(OrderPriceModeNames[i]);
            orderPriceModeIndex = i;
            // For example picking position 3 shows the fourth name and stores mode 0 with the flag
            // true.
            saveOrderPriceMode(orderPriceModeIndex);
        }
    };
    /**
     * Same flow for the full-close price, stored under its own keys.
     */
    PbMoreKLinePopWindow.PopWindowCallBack quanPingPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int i) {
            quanPingPriceText.setText(OrderPriceModeNames[i]);
            quanPingModeIndex = i;
            saveQuanPingMode(quanPingModeIndex);
        }
    };
    /**
     * Same flow for the KJFS price setting.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int i) {
            kjfsPriceText.setText(OrderPriceModeNames[i]);
            kjfsModeIndex = i;
            saveKjfsMode(kjfsModeIndex);
        }
    };
    /**
     * Same flow for the KMKM price setting.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int i) {
            kmkmPriceText.setText(OrderPriceModeNames[i]);
            kmkmModeIndex = i;
            saveKmkmMode(kmkmModeIndex);
        }
    };
    /**
     * Positions outside CDTimesKJFS are ignored; for example position 2 shows "10" and stores 10.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsTimeCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int i) {
            if (i >= 0 && i < CDTimesKJFS.length) {
                String text = PbSTD.IntToString(CDTimesKJFS[i]);
                if (CDTimesKJFS[i] <= 0) {
                    text = "无";
                }
                kjfsZdcdTimeText.setText(text);
                saveKjfsZdcdTime(CDTimesKJFS[i]);
            }
        }
    };
    /**
     * For example position 4 maps to 0, shows "无", hides the unit and stores 0; every other
     * position shows the unit label.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmTimeCallback = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int i) {
            if (i >= 0 && i < CDTimesKMKM.length) {
                String text = PbSTD.IntToString(CDTimesKMKM[i]);
                if (CDTimesKMKM[i] <= 0) {
                    text = "无";
                    kmkmZdcdUnitText.setVisibility(View.INVISIBLE);
                } else {
                    kmkmZdcdUnitText.setVisibility(View.VISIBLE);
                }
                kmkmZdcdTimeText.setText(text);
                // Saving also calls PbQuickTradeDialog.initZDCDTimeConfig, which the KJFS callback
                // does not.
                saveKmkmZdcdTime(CDTimesKMKM[i]);
            }
        }
    };

    /**
     * Builds a new window anchored to the clicked label, fills it with the shared price list and
     * attaches the callback for that label.
     */
    private void showOrderPricePopWindow(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        orderPricePopWindow = new PbMoreKLinePopWindow(mActivity,
                view, false);
        orderPricePopWindow.setContent(orderPriceAdapter);
        orderPricePopWindow.setPopWindowCallback(callBack);
    }

    /**
     * Content and callback are set before showPop, so the list and the pick handler are in place
     * when the window opens.
     */
    private void showKjfsTimePopWindow(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        kjfsTimePopWindow = new PbCDTimePopWindow(mActivity, view, false);
        kjfsTimePopWindow.setContent(kjfsTimeAdapter);
        kjfsTimePopWindow.setPopWindowCallback(callBack);
        kjfsTimePopWindow.showPop(true);
    }

    /**
     * Same as the KJFS builder but with the KMKM list, whose last entry is the zero time.
     */
    private void showKmkmTimePopWindow(View view, PbMoreKLinePopWindow.PopWindowCallBack callBack) {
        kmkmTimePopWindow = new PbCDTimePopWindow(mActivity, view, false);
        kmkmTimePopWindow.setContent(kmkmTimeAdapter);
        kmkmTimePopWindow.setPopWindowCallback(callBack);
        kmkmTimePopWindow.showPop(true);
    }

    // 设置默认样式
    private void saveOrderUiStyle(int style) {
        // Stores 0 for the traditional layout and 1 for the three-button layout, as chosen in the
        // group listener.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "QHOrderUiStyle", style);
    }

    // 获取默认样式
    private int getOrderUiStyle() {
        // Nothing stored reads as 0, the traditional layout.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QHOrderUiStyle", 0);
    }

    // 初始化样式
    private void initOrderUiStyle() {
        // Checking a radio here fires the group listener; a stored value other than 0 or 1 checks
        // neither radio and sets no colours.
        int type = getOrderUiStyle();
        switch (type) {
            case 0:
                traditionalStyleRadio.setChecked(true);
                traditionalStyleRadio.setTextColor(getResources().getColor(R.color.pb_color15));
                threeButtonStyleRadio.setTextColor(getResources().getColor(R.color.pb_color17));
                break;
            case 1:
                threeButtonStyleRadio.setChecked(true);
                threeButtonStyleRadio.setTextColor(getResources().getColor(R.color.pb_color15));
                traditionalStyleRadio.setTextColor(getResources().getColor(R.color.pb_color17));
            default:
                break;
        }
    }

    // 设置默认下单数量
    private void saveDefaultOrderCount(int num) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_QH", num);
    }

    // 获取默认下单数量
    private int getDefaultOrderCount() {
        // Defaults to 1, the same value the zero warning resets to.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_QH", 1);
    }

    // 设置下单数量增量
    private void saveOrderCountAddNum(int num) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_AddNum_QH", num);
    }

    // 获取下单数量增量
    private int getOrderCountAddNum() {
        // Defaults to 1 when nothing has been stored.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QH", 1);
    }

    // 设置KMKM默认数量
    private void saveKmkmCount(int num) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_QH", num);
    }

    // 获取KMKM默认数量
    private int getKmkmCount() {
        // Defaults to 1 when nothing has been stored.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_QH", 1);
    }

    // 设置KJFS自动撤单时间
    private void saveKjfsZdcdTime(int time) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", time);
    }

    // 获取KJFS自动撤单时间
    private int getKjfsZdcdTime() {
        // Falls back to DEFAULT_AUTO_CD_TIME, which initData shows as "10".
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", DEFAULT_AUTO_CD_TIME);
    }

    // 设置KMKM自动撤单时间
    private void saveKmkmZdcdTime(int time) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KMKM_ZDCD_TIME_QH", time);
        // Runs only after the new time has been written.
        PbQuickTradeDialog.initZDCDTimeConfig();
    }

    // 获取KMKM自动撤单时间
    private int getKmkmZdcdTime() {
        // Falls back to DEFAULT_AUTO_CD_TIME, so the unit label starts visible.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_QH", DEFAULT_AUTO_CD_TIME);
    }

    // 设置默认拆单数量
    private void saveChaidanNum(int num) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", num);
    }

    // 获取默认拆单数量
    private int getChaidanNum() {
        // Defaults to 0, which the split-count watcher also accepts as a valid value.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_QH", 0);
    }

    // 设置默认报价方式
    private void saveOrderPriceMode(int mode) {
        // Turns a list position into the stored pair (mode, flag): positions 0, 1 and 2 store mode
        // 0, 1 and 2 with flag false, and position 3 stores mode 0 with flag true.
        int orderMode = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                orderMode = 0;
                orderModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                orderMode = 1;
                orderModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                orderMode = 2;
                orderModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                orderMode = 0;
                orderModeChaoyi = true;
                break;
            // An unknown position stores mode 0 and leaves the flag at its previous value.
            default:
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderMode_QH", orderMode);
        // The flag is written together with the mode so the pair always reflects the last pick.
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", orderModeChaoyi);
    }

    // 获取默认报价方式
    private int getOrderPriceModeIndex() {
        // Reverses the save mapping and also sets orderModeChaoyi. For example (0, true) gives
        // position 3 and (2, true) gives 2, because the flag only counts for mode 0.
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        orderModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
        int index = 0;
        switch (mode) {
            case 0:
                if (orderModeChaoyi) {
                    index = ORDER_PRICE_MODE_DSJCY_INDEX;
                } else {
                    index = ORDER_PRICE_MODE_DSJ_INDEX;
                }
                break;
            case 1:
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            // A stored mode outside 0..2 falls back to position 0.
            default:
                break;
        }
        return index;
    }

    // 设置默认全平报价方式
    private void saveQuanPingMode(int mode) {
        // Same mapping as saveOrderPriceMode, written to the full-close keys and to
        // quanPingModeChaoyi.
        int orderMode = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                orderMode = 0;
                quanPingModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                orderMode = 1;
                quanPingModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                orderMode = 2;
                quanPingModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                orderMode = 0;
                quanPingModeChaoyi = true;
                break;
            default:
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultQuanPingMode_QH", orderMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QH", quanPingModeChaoyi);
    }

    // 获取默认全平报价方式
    private int getQuanPingModeIndex() {
        // Reads the full-close pair; as with the order price, an unknown mode gives position 0 and
        // the flag counts only with mode 0.
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_QH", 0);
        quanPingModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QH", false);
        int index = 0;
        switch (mode) {
            case 0:
                if (quanPingModeChaoyi) {
                    index = ORDER_PRICE_MODE_DSJCY_INDEX;
                } else {
                    index = ORDER_PRICE_MODE_DSJ_INDEX;
                }
                break;
            case 1:
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            default:
                break;
        }
        return index;

    }

    // 设置KJFS默认报价方式
    private void saveKjfsMode(int mode) {
        // Same position-to-pair mapping for the KJFS keys; position 3 again stores mode 0 with the
        // flag true.
        int orderMode = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                orderMode = 0;
                kjfsModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                orderMode = 1;
                kjfsModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                orderMode = 2;
                kjfsModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                orderMode = 0;
                kjfsModeChaoyi = true;
                break;
            default:
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKJFSMode_QH", orderMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QH", kjfsModeChaoyi);
    }

    // 获取KJFS默认报价方式
    private int getKjfsModeIndex() {
        // Reverse mapping for the KJFS pair, also refreshing kjfsModeChaoyi.
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QH", 0);
        kjfsModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QH", false);
        int index = 0;
        switch (mode) {
            case 0:
                if (kjfsModeChaoyi) {
                    index = ORDER_PRICE_MODE_DSJCY_INDEX;
                } else {
                    index = ORDER_PRICE_MODE_DSJ_INDEX;
                }
                break;
            case 1:
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            default:
                break;
        }
        return index;
    }

    // 设置KMKM默认报价方式
    private void saveKmkmMode(int mode) {
        // Same position-to-pair mapping for the KMKM keys; an unknown position keeps the previous
        // flag.
        int orderMode = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                orderMode = 0;
                kmkmModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                orderMode = 1;
                kmkmModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                orderMode = 2;
                kmkmModeChaoyi = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                orderMode = 0;
                kmkmModeChaoyi = true;
                break;
            default:
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKMKMMode_QH", orderMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", kmkmModeChaoyi);
    }

    // 获取KMKM默认报价方式
    private int getKmkmModeIndex() {
        // Reverse mapping for the KMKM pair; for example (1, true) gives position 1 because the
        // flag is ignored unless the mode is 0.
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QH", 0);
        kmkmModeChaoyi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", false);
        int index = 0;
        switch (mode) {
            case 0:
                if (kmkmModeChaoyi) {
                    index = ORDER_PRICE_MODE_DSJCY_INDEX;
                } else {
                    index = ORDER_PRICE_MODE_DSJ_INDEX;
                }
                break;
            case 1:
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            default:
                break;
        }
        return index;
    }

}
