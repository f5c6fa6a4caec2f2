/*
 * A settings screen whose controls write directly to PbPreferenceEngine under the
 * "MySettingConfig" group, using keys that end in _GJS. initView inflates the layout, and
 * initViews finds each widget and attaches its listeners. initData then reads every stored value
 * back into those widgets and builds the list adapters that the pop windows show, so it relies on
 * the views found by initViews. Clicks on labels open pop windows, and their callbacks store the
 * chosen item. Price modes use a four-entry index that is stored as an int plus a separate
 * boolean, and auto-cancel times are stored in seconds, where 0 displays as "无".
 */
package com.galrero.pbmobile.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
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
 * The fragment is its own click and checked-change listener, so onClick tells the labels apart by
 * view id and onCheckedChanged handles the single confirm toggle.
 */
public class PbGJSTradeSettingFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Seconds returned by both auto-cancel time getters when no value is stored; 10 is also an
     * entry in both time lists.
     */
    public final static int DEFAULT_AUTO_CD_TIME = 10;
    private View rootView;
    private ToggleButton confirmToggle;
    private EditText orderCountEdit;
    private EditText addNumEdit;
    private TextView quanpingPriceText;
    private TextView kjfsPriceText;
    private TextView kmkmPriceText;

    /**
     * Pop windows are rebuilt on every click, and each new instance replaces the previous
     * reference held here.
     */
    private PbCDTimePopWindow kjfsCdTimePopWindow;
    private PbCDTimePopWindow kmkmCdTimePopWindow;
    private PbKLinePopWindowAdapter kjfsCdTimeAdapter;
    private PbKLinePopWindowAdapter kmkmCdTimeAdapter;
    private PbMoreKLinePopWindow popWindow;
    private TextView orderPriceText;
    private PbKLinePopWindowAdapter orderPriceAdapter;
    /**
     * Each price index is a position in OrderPriceModeNames (0 to 3); they start at 0 and are
     * overwritten in initData with the stored mode.
     */
    private int orderPriceIndex = ORDER_PRICE_MODE_DSJ_INDEX;
    private int quanpingIndex = ORDER_PRICE_MODE_DSJ_INDEX;
    private int kjfsIndex = ORDER_PRICE_MODE_DSJ_INDEX;
    private int kmkmIndex = ORDER_PRICE_MODE_DSJ_INDEX;

    private EditText kmkmCountEdit;
    private TextView kjfsCdTimeText;
    private TextView kmkmCdTimeText;

    /**
     * These values double as row positions in orderPriceAdapter, because the callbacks use the
     * clicked position directly as the mode index; they must stay in the same order as
     * OrderPriceModeNames.
     */
    public final static int ORDER_PRICE_MODE_DSJ_INDEX = 0;
    public final static int ORDER_PRICE_MODE_ZXJ_INDEX = 1;
    public final static int ORDER_PRICE_MODE_GDJ_INDEX = 2;
    public final static int ORDER_PRICE_MODE_DSJCY_INDEX = 3;/////对手价超一

    /**
     * The entry order must match the four index constants above, because this array is both the
     * label lookup and the content of the price pop list.
     */
    public static String[] OrderPriceModeNames = new String[]{"对手价", "最新价", "挂单价", "对手价超一"};
    private EditText chaidanNumEdit;
    private TextView kjfsSecondText;
    private TextView kmkmSecondText;

    /**
     * The four chaoyi flags mirror the boolean preference saved next to each price mode; the
     * matching get and save methods overwrite them.
     */
    private boolean chaoyiOrderMode = false;
    private boolean chaoyiQuanpingMode = false;
    private boolean chaoyiKjfsMode = false;
    private boolean chaoyiKmkmMode = false;

    /**
     * Starts true to match the default used when the preference has never been written.
     */
    private boolean gjsTradeConfirm = true;

    @Override
    public View initView() {

        // Inflated without a parent; the fragment base class receives this view as the returned
        // root.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_trade_gjs_setting_fragment, null);
        initViews();
        return rootView;
    }

    /**
     * Finds the widgets and attaches listeners; the three count fields validate and save on every
     * edit rather than on leaving the field.
     */
    private void initViews() {
        confirmToggle = (ToggleButton) rootView.findViewById(R.id.tb_xd_cd_fs_confirm_set_gjs);
        confirmToggle.setOnCheckedChangeListener(this);

        orderCountEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_set);
        // Every edit saves the default order count straight to preferences.
        orderCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text returns early, so clearing the field keeps the last stored count.
                // Because saving happens per keystroke, typing "25" stores 2 and then 25.
                if (s.toString().isEmpty())
                    return;

                int num = PbSTD.StringToInt(s.toString().trim());
                // A negative parse result matches neither branch, so it is neither saved nor
                // reported.
                if (num > 0)
                    saveDefaultOrderCount(num);

                if (num == 0) {
                    // Zero opens a dialog that cannot be dismissed by tapping outside, and both of
                    // its buttons reset the count to 1.
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("警告")
                            .setMsg("输入数值不符合规则,请重新输入")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveDefaultOrderCount(1);
                                    // setText re-enters this watcher with "1", which saves 1 a
                                    // second time; the explicit save above still writes before the
                                    // text changes.
                                    orderCountEdit.setText("1");
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveDefaultOrderCount(1);
                            orderCountEdit.setText("1");
                        }
                    }).show();
                }
            }
        });

        addNumEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_add_num);
        // Same rules as the order count field, written to the DefaultOrderCount_AddNum_GJS key:
        // empty is ignored, positive values are saved, and zero is forced back to 1.
        addNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty())
                    return;

                int num = PbSTD.StringToInt(s.toString().trim());
                if (num > 0)
                    saveDefaultOrderCountAddNum(num);

                if (num == 0) {
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("警告")
                            .setMsg("输入数值不符合规则,请重新输入")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveDefaultOrderCountAddNum(1);
                                    addNumEdit.setText("1");
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveDefaultOrderCountAddNum(1);
                            addNumEdit.setText("1");
                        }
                    }).show();
                }
            }
        });


        orderPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_order_price_set);
        quanpingPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_quanping_price);
        kjfsPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_kjfs_price);
        kmkmPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_kmkm_price);

        // All four price labels share this fragment's onClick, which picks the matching callback
        // so one price list can serve four settings.
        orderPriceText.setOnClickListener(this);
        quanpingPriceText.setOnClickListener(this);
        kjfsPriceText.setOnClickListener(this);
        kmkmPriceText.setOnClickListener(this);


        kmkmCountEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_kmkm_count);
        // Same validation pattern as the other count fields, stored under Default_KMKM_NUM_GJS.
        kmkmCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().isEmpty())
                    return;

                int num = PbSTD.StringToInt(s.toString().trim());
                if (num > 0)
                    saveDefaultKmkmNum(num);

                if (num == 0) {
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("警告")
                            .setMsg("输入数值不符合规则,请重新输入")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveDefaultKmkmNum(1);
                                    kmkmCountEdit.setText("1");
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveDefaultKmkmNum(1);
                            kmkmCountEdit.setText("1");
                        }
                    }).show();
                }
            }
        });


        // Tapping either time label opens its own list, because the two time lists have different
        // entries.
        kjfsCdTimeText = (TextView) rootView.findViewById(R.id.tv_my_kjfs_zdcd_time);
        kjfsCdTimeText.setOnClickListener(this);
        kmkmCdTimeText = (TextView) rootView.findViewById(R.id.tv_my_kmkm_zdcd_time);
        kmkmCdTimeText.setOnClickListener(this);

        // These unit labels are hidden by the update methods whenever the stored time is 0 or
        // less.
        kjfsSecondText = (TextView)rootView.findViewById(R.id.text_second_kjfs);
        kmkmSecondText = (TextView)rootView.findViewById(R.id.text_second_kmkm);

        chaidanNumEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_chaidan_num);
        // Unlike the other count fields, zero is a valid value here and empty text is not filtered
        // out.
        chaidanNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whatever StringToInt returns, including for empty text, is clamped so that
                // negatives become 0, and the result is always saved; typing "-3" therefore stores
                // 0.
                int num = PbSTD.StringToInt(s.toString().trim());
                if (num < 0)
                    num = 0;

                saveChaidanNum(num);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        // The default is true, so confirmation stays on unless the user has turned it off.
        gjsTradeConfirm = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", true);
        // CompoundButton calls onCheckedChanged only on an actual state change, so if the layout
        // starts checked and the stored value is false, the warning dialog below opens during
        // initData.
        confirmToggle.setChecked(gjsTradeConfirm);

        ////数量设置
        int defaultOrderCount = getDefaultOrderCount();
        // setText fires the count watcher, which saves the same value again; setSelection then
        // moves the cursor to the end of the text.
        orderCountEdit.setText(String.valueOf(defaultOrderCount));
        orderCountEdit.setSelection(orderCountEdit.getText().toString().length());

        int addNum = getDefaultOrderCountAddNum();
        addNumEdit.setText(String.valueOf(addNum));
        addNumEdit.setSelection(addNumEdit.getText().toString().length());
        ////下单价格模式设置//////////
        orderPriceIndex = getOrderPriceMode();
        // The get methods can only return one of the four index constants, falling back to 0 for
        // an unknown stored int, so this array lookup stays in bounds.
        orderPriceText.setText(OrderPriceModeNames[orderPriceIndex]);
        ///////////////全平默认//////////
        quanpingIndex = getQuanpingPriceMode();
        quanpingPriceText.setText(OrderPriceModeNames[quanpingIndex]);
        kjfsIndex = getKjfsPriceMode();
        kjfsPriceText.setText(OrderPriceModeNames[kjfsIndex]);
        ////快马快码下单价//////////
        kmkmIndex = getKmkmPriceMode();
        kmkmPriceText.setText(OrderPriceModeNames[kmkmIndex]);

        //////快马快码下单默认数量/////////
        int kmkmNum = getDefaultKmkmNum();
        kmkmCountEdit.setText(String.valueOf(kmkmNum));
        kmkmCountEdit.setSelection(kmkmCountEdit.getText().toString().length());

        ////自动撤单  延时/////////////
        updateKjfsCdTimeText();
        updateKmkmCdTimeText();

        //////拆单数量//////////////
        int chaidanNum = getChaidanNum();
        chaidanNumEdit.setText(String.valueOf(chaidanNum));
        chaidanNumEdit.setSelection(chaidanNumEdit.getText().toString().length());

        // The adapters are built only here, so the pop windows opened from onClick depend on
        // initData having run. The price adapter is shared by all four price lists.
        orderPriceAdapter = new PbKLinePopWindowAdapter(mActivity, OrderPriceModeNames);
        kjfsCdTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKJFS);
        kmkmCdTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKMKM);

    }

    ////下单确认///////
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the toggle on saves immediately to both PbPreferenceEngine and
        // PbLocalDataAccess. Turning it off saves nothing until the warning dialog is confirmed.
        int id = buttonView.getId();
        if (id == R.id.tb_xd_cd_fs_confirm_set_gjs) {
            if (isChecked) {
                gjsTradeConfirm = isChecked;
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", isChecked);
                PbLocalDataAccess.getInstance().setGJSTradeConfirm(isChecked);
            } else {
                ///确认
                new PbAlertDialog(mActivity).builder()
                        .setTitle("警告")
                        .setMsg("关闭此功能后，下单、撤单、全平、反手将没有确认提示，请谨慎使用")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // isChecked is false on this path, so confirming stores false in
                                // both places and updates the cached field.
                                gjsTradeConfirm = isChecked;
                                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is_XDCDFS_Set_GJS", isChecked);
                                PbLocalDataAccess.getInstance().setGJSTradeConfirm(isChecked);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling re-checks the toggle, which re-enters this method with true
                        // and rewrites true to both stores.
                        confirmToggle.setChecked(true);
                    }
                }).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the pop window for the tapped label; ids not listed here are
        // ignored.
        int id = v.getId();

        if (id == R.id.tv_my_default_order_price_set) {
            showPricePopWindow(orderPriceText, orderPriceCallBack);
        } else if (id == R.id.tv_my_default_quanping_price) {
            showPricePopWindow(quanpingPriceText, quanpingPriceCallBack);
        } else if (id == R.id.tv_my_default_kjfs_price) {
            showPricePopWindow(kjfsPriceText, kjfsPriceCallBack);
        } else if (id == R.id.tv_my_default_kmkm_price) {
            showPricePopWindow(kmkmPriceText, kmkmPriceCallBack);
        } else if (id == R.id.tv_my_kjfs_zdcd_time) {
            showKjfsCdTimePopWindow(kjfsCdTimeText, kjfsCdTimeCallBack);
        } else if (id == R.id.tv_my_kmkm_zdcd_time) {
            showKmkmCdTimePopWindow(kmkmCdTimeText, kmkmCdTimeCallBack);
        }
    }

    /**
     * Anchors a new pop window on the tapped label using the shared price adapter; the callback
     * passed in decides which preference keys the choice is written to.
     */
    private void showPricePopWindow(View view, PbMoreKLinePopWindow.PopWindowCallBack popWindowCallBack) {
        popWindow = new PbMoreKLinePopWindow(mActivity, view, false);
        popWindow.setContent(orderPriceAdapter);
        popWindow.setPopWindowCallback(popWindowCallBack);
    }

    /**
     * A new window is built and shown on every tap, showing the kjfs list, which has no zero
     * entry.
     */
    private void showKjfsCdTimePopWindow(View view, PbMoreKLinePopWindow.PopWindowCallBack popWindowCallBack) {
        kjfsCdTimePopWindow = new PbCDTimePopWindow(mActivity, view, false);
        kjfsCdTimePopWindow.setContent(kjfsCdTimeAdapter);
        kjfsCdTimePopWindow.setPopWindowCallback(popWindowCallBack);
        kjfsCdTimePopWindow.showPop(true);
    }

    /**
     * Same as the kjfs window, but with the kmkm list, which includes the "无" entry.
     */
    private void showKmkmCdTimePopWindow(View view, PbMoreKLinePopWindow.PopWindowCallBack popWindowCallBack) {
        kmkmCdTimePopWindow = new PbCDTimePopWindow(mActivity, view, false);
        kmkmCdTimePopWindow.setContent(kmkmCdTimeAdapter);
        kmkmCdTimePopWindow.setPopWindowCallback(popWindowCallBack);
        kmkmCdTimePopWindow.showPop(true);
    }

    /**
     * position is the row in orderPriceAdapter, which was built from OrderPriceModeNames, so it is
     * also the mode index. The label, the field and the preference are all updated from that
     * single value.
     */
    PbMoreKLinePopWindow.PopWindowCallBack orderPriceCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            orderPriceText.setText(OrderPriceModeNames[position]);
            orderPriceIndex = position;
            saveOrderPriceMode(orderPriceIndex);
        }
    };

    /**
     * Same flow as the order price callback, written through saveQuanpingPriceMode.
     */
    PbMoreKLinePopWindow.PopWindowCallBack quanpingPriceCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            quanpingPriceText.setText(OrderPriceModeNames[position]);
            quanpingIndex = position;
            saveQuanpingPriceMode(quanpingIndex);
        }
    };

    /**
     * Same flow, written through saveKjfsPriceMode.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsPriceCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            kjfsPriceText.setText(OrderPriceModeNames[position]);
            kjfsIndex = position;
            saveKjfsPriceMode(kjfsIndex);
        }
    };

    /**
     * Same flow, written through saveKmkmPriceMode.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmPriceCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            kmkmPriceText.setText(OrderPriceModeNames[position]);
            kmkmIndex = position;
            saveKmkmPriceMode(kmkmIndex);
        }
    };

    /**
     * Parallel arrays: the name at index i is shown and the seconds at index i are stored, so each
     * names array must stay the same length as its times array.
     */
    public static String[] CDTimeNamesKJFS = new String[]{"3秒", "5秒", "10秒", "15秒"};
    public static int[] CDTimesKJFS = new int[]{3, 5, 10, 15};
    public static String[] CDTimeNamesKMKM = new String[]{"3秒", "5秒", "10秒", "15秒", "无"};
    /**
     * The fifth kmkm entry maps to 0 seconds. Picking position 4 saves 0, and updateKmkmCdTimeText
     * then shows "无" and hides the unit label.
     */
    public static int[] CDTimesKMKM = new int[]{3, 5, 10, 15, 0};

    PbMoreKLinePopWindow.PopWindowCallBack kjfsCdTimeCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {
            // Stores seconds rather than the row position, so position 2 saves 10. The label is
            // then refreshed by reading the stored value back.
            saveKjfsZdcdTime(CDTimesKJFS[position]);
            updateKjfsCdTimeText();
        }
    };


    PbMoreKLinePopWindow.PopWindowCallBack kmkmCdTimeCallBack = new PbMoreKLinePopWindow.PopWindowCallBack() {
        @Override
        public void popwindowdo(int position) {

            // Goes through saveKmkmZdcdTime, which also triggers the PbQuickTradeDialog reload.
            saveKmkmZdcdTime(CDTimesKMKM[position]);
            updateKmkmCdTimeText();
        }
    };

    //////////////////////////////////数量设置////////////////////////////////////////////
    private void saveDefaultOrderCount(int defaultOrderCount) {
        // The count settings share one pattern: a fixed key under "MySettingConfig" holds a single
        // int.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_GJS", defaultOrderCount);
    }

    private int getDefaultOrderCount() {
        // Returns 1 when nothing is stored, matching the value the zero-warning dialog resets to.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_GJS", 1);
    }


    private void saveDefaultOrderCountAddNum(int defaultOrderCountAdd) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", defaultOrderCountAdd);
    }

    private int getDefaultOrderCountAddNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1);
    }

    private void saveDefaultKmkmNum(int defaultKMKMNum) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_GJS", defaultKMKMNum);
    }

    private int getDefaultKmkmNum() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_GJS", 1);
    }


    //////////////////////////////////延时撤单设置////////////////////////////////////////////

    private void saveKjfsZdcdTime(int time) {
        // Stores plain seconds, so 0 or less is shown as "无" by updateKjfsCdTimeText.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KJFS_ZDCD_TIME_GJS", time);
    }

    private int getKjfsZdcdTime() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_GJS", DEFAULT_AUTO_CD_TIME);
    }

    private void saveKmkmZdcdTime(int time) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KMKM_ZDCD_TIME_GJS", time);
        // PbQuickTradeDialog.initZDCDTimeConfig runs right after the write, so it sees the newly
        // stored value; the kjfs saver makes no such call.
        PbQuickTradeDialog.initZDCDTimeConfig();
    }

    private int getKmkmZdcdTime() {
        // Returns DEFAULT_AUTO_CD_TIME (10) when nothing is stored, so a fresh install displays 10
        // with the unit label visible.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_GJS", DEFAULT_AUTO_CD_TIME);
    }

    //////////////////////////////////设置拆单数量////////////////////////////////////////////

    private void saveChaidanNum(int num) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", num);
    }

    private int getChaidanNum() {
        // The default is 0, the same value the watcher clamps negatives to.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
    }
    //////////////////////////////////下单模式设置////////////////////////////////////////////
    ////存储的价格模式: 0 对手价, 1 最新价, 2 挂单价; 超一另存为布尔值

    private void saveOrderPriceMode(int mode) {
        // Folds the four screen indexes into two stored values. For example, index 3 stores int 0
        // with the flag true, and index 1 stores int 1 with the flag false. An index outside 0 to
        // 3 would store 0 and leave the flag at its previous value.
        int intMode = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                intMode = 0;
                chaoyiOrderMode = false;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                intMode = 1;
                chaoyiOrderMode = false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                intMode = 2;
                chaoyiOrderMode = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                intMode = 0;
                chaoyiOrderMode = true;
                break;
        }

        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderMode_GJS", intMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", chaoyiOrderMode);
    }

    private int getOrderPriceMode() {
        // Reverses the save. Stored (0, true) gives index 3 and (0, false) gives 0. The flag is
        // only consulted for 0, so (2, true) still gives 2, and an unknown int falls back to index
        // 0. Reading also overwrites the chaoyiOrderMode field.
        int orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_GJS", 0);
        chaoyiOrderMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_GJS", false);
        int index = ORDER_PRICE_MODE_DSJ_INDEX;
        switch (orderMode) {
            case 0:
                index = ORDER_PRICE_MODE_DSJ_INDEX;
                if (chaoyiOrderMode){
                    index = ORDER_PRICE_MODE_DSJCY_INDEX;
                }
                break;
            case 1:
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
        }
        return index;
    }

    /**
     * Same folding as saveOrderPriceMode, written to the DefaultQuanPingMode_GJS keys.
     */
    private void saveQuanpingPriceMode(int mode) {
        int intMode = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                intMode = 0;
                chaoyiQuanpingMode = false;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                intMode = 1;
                chaoyiQuanpingMode = false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                intMode = 2;
                chaoyiQuanpingMode = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                intMode = 0;
                chaoyiQuanpingMode = true;
                break;
        }

        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultQuanPingMode_GJS", intMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_GJS", chaoyiQuanpingMode);
    }

    private int getQuanpingPriceMode() {
        // Same decoding as getOrderPriceMode, reading the DefaultQuanPingMode_GJS keys.
        int quanpingMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_GJS", 0);
        chaoyiQuanpingMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_GJS", false);
        int index = ORDER_PRICE_MODE_DSJ_INDEX;
        switch (quanpingMode) {
            case 0:
                index = ORDER_PRICE_MODE_DSJ_INDEX;
                if (chaoyiQuanpingMode){
                    index = ORDER_PRICE_MODE_DSJCY_INDEX;
                }
                break;
            case 1:
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
        }
        return index;
    }

    /**
     * Same folding, written to the DefaultKJFSMode_GJS keys; index 3 again becomes int 0 plus a
     * true flag.
     */
    private void saveKjfsPriceMode(int mode) {
        int intMode = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                intMode = 0;
                chaoyiKjfsMode = false;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                intMode = 1;
                chaoyiKjfsMode = false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                intMode = 2;
                chaoyiKjfsMode = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                intMode = 0;
                chaoyiKjfsMode = true;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKJFSMode_GJS", intMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_GJS", chaoyiKjfsMode);
    }

    private int getKjfsPriceMode() {
        // Same decoding, reading the DefaultKJFSMode_GJS keys; the flag matters only when the
        // stored int is 0.
        int kjfsMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_GJS", 0);
        chaoyiKjfsMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_GJS", false);

        int index = ORDER_PRICE_MODE_DSJ_INDEX;
        switch (kjfsMode) {
            case 0:
                index = ORDER_PRICE_MODE_DSJ_INDEX;
                if (chaoyiKjfsMode){
                    index = ORDER_PRICE_MODE_DSJCY_INDEX;
                }
                break;
            case 1:
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
        }
        return index;
    }

    /**
     * Same folding, written to the DefaultKMKMMode_GJS keys.
     */
    private void saveKmkmPriceMode(int mode) {
        int intMode = 0;
        switch (mode) {
            case ORDER_PRICE_MODE_DSJ_INDEX:
                intMode = 0;
                chaoyiKmkmMode = false;
                break;
            case ORDER_PRICE_MODE_ZXJ_INDEX:
                intMode = 1;
                chaoyiKmkmMode = false;
                break;
            case ORDER_PRICE_MODE_GDJ_INDEX:
                intMode = 2;
                chaoyiKmkmMode = false;
                break;
            case ORDER_PRICE_MODE_DSJCY_INDEX:
                intMode = 0;
                chaoyiKmkmMode = true;
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKMKMMode_GJS", intMode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_GJS", chaoyiKmkmMode);
    }

    private int getKmkmPriceMode() {
        // Same decoding, reading the DefaultKMKMMode_GJS keys; both keys default to off, so the
        // first load shows index 0.
        int kmkmMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_GJS", 0);
        chaoyiKmkmMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_GJS", false);

        int index = ORDER_PRICE_MODE_DSJ_INDEX;
        switch (kmkmMode) {
            case 0:
                index = ORDER_PRICE_MODE_DSJ_INDEX;
                if (chaoyiKmkmMode){
                    index = ORDER_PRICE_MODE_DSJCY_INDEX;
                }
                break;
            case 1:
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            case 2:
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
        }
        return index;
    }


    /**
     * Reads the stored seconds. Zero or less shows "无" and hides the unit label; INVISIBLE keeps
     * its layout space, so the row does not shift. A positive value such as 15 shows "15" with the
     * unit label visible.
     */
    private void updateKjfsCdTimeText() {
        int second = getKjfsZdcdTime();
        if (second <= 0) {
            kjfsCdTimeText.setText("无");
            kjfsSecondText.setVisibility(View.INVISIBLE);
        } else {
            kjfsCdTimeText.setText(String.valueOf(second));
            kjfsSecondText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same display rule for kmkm, where 0 is reachable through the list's "无" entry as well as
     * through a stored value.
     */
    private void updateKmkmCdTimeText() {
        int second = getKmkmZdcdTime();
        if (second <= 0) {
            kmkmCdTimeText.setText("无");
            kmkmSecondText.setVisibility(View.INVISIBLE);
        } else {
            kmkmCdTimeText.setText(String.valueOf(second));
            kmkmSecondText.setVisibility(View.VISIBLE);
        }
    }
}
