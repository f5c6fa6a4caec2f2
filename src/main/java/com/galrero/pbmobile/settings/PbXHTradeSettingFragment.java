/*
 * Shows and stores the spot trading preferences: the confirmation switch, default order, add and
 * split quantities, four default price modes, two automatic cancel times, and an automatic setting
 * held either locally or on the trade server. initView inflates the layout and wires the
 * listeners, and may ask the server for the automatic setting; initData then reads each stored
 * value and fills the widgets. Text watchers, the toggle listener and pop-window callbacks write
 * changes straight back to the "MySettingConfig" preference group. Server replies come back
 * through the handler, which reads the 9403 reply into the automatic setting text and reports the
 * result of a 9404 upload in a dialog.
 */
package com.galrero.pbmobile.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbWordsMapper;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as click listener for the clickable text rows and as checked-change listener for the
 * confirm toggle, so onClick and onCheckedChanged dispatch on the view id.
 */
public class PbXHTradeSettingFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Inflated once in initView; every widget lookup in initViews goes through it, so initViews
     * must run after inflation.
     */
    private View rootView;//布局

    //开关按钮
    private ToggleButton confirmToggle;
    //默认委托价格
    private TextView orderPriceText;
    //默认委托数量
    private EditText defaultOrderCountEdit;


    //默认全平
    private TextView quanPingPriceText;
    private TextView kjfsPriceText;
    private TextView kmkmPriceText;

    //KJFS自动撤单时间
    private TextView kjfsCancelTimeText;
    private TextView kjfsSecondText;
    //自动设置
    private TextView autoSettingText;

    //KMKM自动撤单时间
    private TextView kmkmCancelTimeText;
    private TextView kmkmSecondText;

    //是否使用确认功能
    private boolean isConfirmEnabled = true;

    //默认委托增加数量
    private EditText defaultOrderAddNumEdit;

    //KMKM默认数量
    private EditText defaultKmkmCountEdit;

    //默认拆单数量
    private EditText defaultChaidanNumEdit;

    /**
     * Fallback in seconds for both cancel-time getters when nothing has been stored yet.
     */
    public static final int DEFAULT_AUTO_CD_TIME = 10;
    //弹出选项
    private PbMoreKLinePopWindow pricePopWindow;
    private PbKLinePopWindowAdapter priceAdapter;
    private PbCDTimePopWindow kjfsTimePopWindow;
    private PbCDTimePopWindow kmkmTimePopWindow;
    private PbCDTimePopWindow autoSettingPopWindow;

    private PbKLinePopWindowAdapter kjfsTimeAdapter;
    private PbKLinePopWindowAdapter kmkmTimeAdapter;
    private PbKLinePopWindowAdapter autoSettingAdapter;



    /**
     * Each of these four indexes points into OrderPriceModeNames using the
     * ORDER_PRICE_MODE_*_INDEX values 0 to 3, not the stored mode number.
     */
    private int orderPriceIndex = 0;//默认委托价格
    private int quanPingPriceIndex = 0;//默认全平
    private int kjfsPriceIndex = 0;
    private int kmkmPriceIndex = 0;

    /**
     * The four index constants match the positions in OrderPriceModeNames; DSJCY is saved as mode
     * 0 plus a ChaoYi flag, not as a mode of its own.
     */
    public static final int ORDER_PRICE_MODE_DSJ_INDEX = 0;   //对手价
    public static final int ORDER_PRICE_MODE_ZXJ_INDEX = 1;   //最新价
    public static final int ORDER_PRICE_MODE_GDJ_INDEX = 2;   //挂单
    public static final int ORDER_PRICE_MODE_DSJCY_INDEX = 3;  //对手价超一
    public static final int ORDER_ZDSZ_MODE_DSJ_INDEX = -1;

    //自动设置
    private int autoSettingIndex = -1;

    /**
     * Each ChaoYi flag is set by its save method and reloaded by its get method, and it tells
     * index 0 apart from index 3 when the stored mode is 0.
     */
    private boolean orderPriceChaoYi = false;//默认委托价格 超一
    private boolean quanPingChaoYi = false;//默认全平 超一
    private boolean kjfsChaoYi = false;
    private boolean kmkmChaoYi = false;

    /**
     * Shown by the shared priceAdapter in all four price pop windows; the selected position is the
     * index handed to the price callbacks.
     */
    public static String OrderPriceModeNames[] = {"对手价", "最新价", "挂单价", "对手价超一"};
    /**
     * Names and seconds are parallel arrays: the callback turns a picked position into seconds by
     * indexing CDTimesKJFS, so both arrays must stay the same length and order.
     */
    public static String CDTimeNamesKJFS[] = { "3秒", "5秒", "10秒", "15秒"};
    public static int CDTimesKJFS[] = {3, 5 , 10, 15};
    /**
     * The extra last entry maps to 0 seconds, which updateKmkmCancelTimeView shows as the same
     * text as the last name instead of a number.
     */
    public static String CDTimeNamesKMKM[] = { "3秒", "5秒", "10秒", "15秒", "无"};
    public static int CDTimesKMKM[] = {3, 5 , 10, 15, 0};
    /**
     * Built once when the class loads; position 0 corresponds to the stored value "1" and position
     * 1 to "0" in parseAutoSetting and in autoSettingCallback.
     */
    public static String ZidongTitles[] = { PbWordsMapper.share().ss_cash_trade("快捷导入"), PbWordsMapper.share().ss_cash_trade("手动导入") };

    //等待提示框
    public Dialog mProgress;

    /**
     * Receives trade replies routed to this page through mBaseHandler; only what 1000 is handled,
     * and only for function numbers 9403 and 9404.
     */
    PbHandler handler = new PbHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages with no Bundle carry none of the fields read below, so they are dropped
            // first.
            Bundle data = msg.getData();
            if(data == null)
            {
                return;
            }
            // The base class may veto a message; when preHandleMessage returns false nothing here
            // runs.
            if(!preHandleMessage(msg))
            {
                return;
            }

            // Fields absent from the Bundle read as 0, so a missing functionNO falls through both
            // branches below.
            int moduleID = data.getInt("moduleId");
            int reservID = data.getInt("reservId");
            int requestNo = data.getInt("requestNO");
            int functionNo = data.getInt("functionNO");
            JSONObject jData = (JSONObject) data.getSerializable("jData");

            // For module 90002, a reply whose reservId differs from the current connection id
            // belongs to another account and is ignored.
            if (moduleID == 90002)
            {
                if (reservID != PbJYDataManager.getInstance().getCurrentCid())
                {
                    return;
                }
            }

            switch (msg.what)
            {
                case 1000:
                {
                    if (functionNo == 9403)
                    {
                        // The progress dialog opened by requestAutoSetting is closed before any
                        // result or error dialog so the two do not stack.
                        closeProgress();

                        if (jData == null)
                        {
                            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("数据异常").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {

                                }
                            }).show();
                            return;
                        }

                        int errid;
                        String errstr;

                        // Field "1" is an error code, where a negative value means failure, and
                        // field "2" holds the text shown to the user.
                        errid = PbSTD.StringToInt(jData.getAsString("1"));
                        errstr = jData.getAsString("2");

                        if (errid < 0)
                        {
                            PbLog.e(errstr);
                            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(errstr).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {

                                }
                            }).show();

                            return;
                        }

                        JSONObject dataJO = null;
                        String str;
                        Boolean result = false;
                        // Only the first element of the "data" array is read; an absent or empty
                        // array leaves result false and leads to the generic error dialog.
                        JSONArray array = (JSONArray) jData.get("data");
                        if (array != null && array.size() > 0)
                        {
                            dataJO = (JSONObject) array.get(0);
                            if (dataJO != null)
                            {
                                Integer setting;
                                //自动设置
                                str = dataJO.getAsString("7100");
                                // Key "7100" holds the automatic setting; an empty value skips the
                                // update and ends in the error dialog.
                                if (str.length() > 0)
                                {
                                    autoSettingValue = str;
                                    // For example "1" parses to 0, so the text becomes
                                    // ZidongTitles[0] and autoSettingIndex becomes 0; an unknown
                                    // value parses to -1 and leaves both unchanged.
                                    setting = parseAutoSetting(autoSettingValue);
                                    if (setting.intValue() >= 0)
                                    {
                                        str = ZidongTitles[setting.intValue()];
                                        autoSettingText.setText(str);
                                        autoSettingIndex = setting;
                                        result = true;
                                    }
                                }
                            }
                        }

                        // Any path that did not apply a valid setting ends here, so the user
                        // always sees a dialog after a 9403 reply with jData present.
                        if (!result)
                        {
                            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("数据异常").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {

                                }
                            }).show();
                        }

                    } else if (functionNo == 9404)
                    {
                        closeProgress();

                        if (jData == null)
                        {
                            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("数据异常").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                }
                            }).show();
                            return;
                        }

                        int errid;
                        String errstr;

                        // The 9404 reply uses the same "1"/"2" error convention as 9403 but
                        // carries no data to apply.
                        errid = PbSTD.StringToInt(jData.getAsString("1"));
                        errstr = jData.getAsString("2");

                        if (errid < 0)
                        {
                            PbLog.e(errstr);
                            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(errstr).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                }
                            }).show();

                            return;
                        }

                        // Reached only when the error code is zero or above; the on-screen text
                        // was already chosen before upload and is not touched here.
                        new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("恭喜，提交成功了！").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                            }
                        }).show();
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Maps the stored string to a ZidongTitles position: "1" gives 0, "0" gives 1, and empty or
     * any other text gives -1. The argument must be non-null because isEmpty is called on it.
     */
    Integer parseAutoSetting(String setting)
    {
        Integer type = -1;

        if (setting.isEmpty() || setting.length() == 0)
        {
            return type;
        }

        if (setting.equals("1"))
        {
            type = 0;
        }
        else if (setting.equals("0"))
        {
            type = 1;
        }
        else
        {
            // Unknown values are only logged; callers treat the returned -1 as "leave the view
            // alone".
            PbLog.e("出错了!");
        }

        return type;
    }

    /**
     * Last server value read from field "7100"; it is assigned in the 9403 branch and only passed
     * to parseAutoSetting there.
     */
    private String autoSettingValue;

    @Override
    public View initView()
    {
        // Inflated with a null parent; the returned view is handed back to the base class as the
        // page content.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_trade_xh_setting_fragment, null);

        initViews();

        // mPagerId must be set before requestAutoSetting, which passes it as both request ids, and
        // mBaseHandler links the base class to this page's handler.
        mPagerId = 805006;
        mBaseHandler = handler;

        // When isMgl is true the setting lives in PbGlobalData and initViews shows it, so no
        // server request is made.
        if (!PbGlobalData.getInstance().isMgl())
        {
            requestAutoSetting();
        }

        return rootView;
    }

    /**
     * Finds each widget, attaches listeners and fills the automatic setting text; stored values
     * are loaded later in initData.
     */
    private void initViews()
    {
        confirmToggle = (ToggleButton) rootView.findViewById(R.id.tb_xd_cd_fs_confirm_set_xh);
        confirmToggle.setOnCheckedChangeListener(this);

        defaultOrderCountEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_set);
        // Saves only positive counts; an empty field is ignored and a negative entry is neither
        // saved nor reported.
        defaultOrderCountEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.toString().isEmpty())
                {
                    return;
                }
                // Leading and trailing spaces are trimmed before conversion; for example " 5 "
                // saves 5.
                int orderCount = PbSTD.StringToInt(s.toString().trim());
                if(orderCount > 0)
                {
                    saveDefaultOrderCount(orderCount);
                }
                // A zero opens a warning whose two buttons both reset the value to 1. setText then
                // fires this watcher again with "1", which saves 1 a second time.
                if (orderCount == 0)
                {
                    new PbAlertDialog(mActivity).builder().setTitle("警告").setMsg("输入数值不符合规则,请重新输入").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            saveDefaultOrderCount(1);
                            defaultOrderCountEdit.setText("1");
                        }
                    }).setNegativeButton("取消", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            saveDefaultOrderCount(1);
                            defaultOrderCountEdit.setText("1");
                        }
                    }).show();

                }
            }
        });

        defaultOrderAddNumEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_order_count_add_num);
        // Same rules as the order count field but written to "DefaultOrderCount_AddNum_XH".
        defaultOrderAddNumEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.toString().isEmpty())
                {
                    return;
                }
                int orderCount = PbSTD.StringToInt(s.toString().trim());
                if(orderCount > 0)
                {
                    saveDefaultOrderAddNum(orderCount);
                }
                if (orderCount == 0)
                {
                    new PbAlertDialog(mActivity).builder().setTitle("警告").setMsg("输入数值不符合规则,请重新输入").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            saveDefaultOrderAddNum(1);
                            defaultOrderAddNumEdit.setText("1");
                        }
                    }).setNegativeButton("取消", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            saveDefaultOrderAddNum(1);
                            defaultOrderAddNumEdit.setText("1");
                        }
                    }).show();

                }
            }
        });

        orderPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_order_price_set);
        quanPingPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_quanping_price);
        kjfsPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_kjfs_price);
        kmkmPriceText = (TextView) rootView.findViewById(R.id.tv_my_default_kmkm_price);


        orderPriceText.setOnClickListener(this);
        quanPingPriceText.setOnClickListener(this);
        kjfsPriceText.setOnClickListener(this);
        kmkmPriceText.setOnClickListener(this);

        // The automatic setting row stays clickable even when the user is not logged in; onClick
        // then shows the login dialog instead of the menu.
        autoSettingText = (TextView) rootView.findViewById(R.id.tv_my_zidongshezhi);
        autoSettingText.setOnClickListener(this);
        // In isMgl mode the value comes from PbGlobalData and is shown at once; otherwise the row
        // shows a login hint or waits for the 9403 reply.
        if (PbGlobalData.getInstance().isMgl())
        {
            updateAutoSettingView(PbGlobalData.getInstance().cashAutoSetting());
        }
        else
        {
            if (!isUserLoggedIn())
            {
                autoSettingText.setText("请先登录");
            }
        }

        defaultKmkmCountEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_kmkm_count);
        // Same rules as the order count field but written to "Default_KMKM_NUM_XH".
        defaultKmkmCountEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.toString().isEmpty())
                {
                    return;
                }
                int orderCount = PbSTD.StringToInt(s.toString().trim());
                if(orderCount > 0)
                {
                    saveDefaultKmkmCount(orderCount);
                }
                if (orderCount == 0)
                {
                    new PbAlertDialog(mActivity).builder().setTitle("警告").setMsg("输入数值不符合规则,请重新输入").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            saveDefaultKmkmCount(1);
                            defaultKmkmCountEdit.setText("1");
                        }
                    }).setNegativeButton("取消", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            saveDefaultKmkmCount(1);
                            defaultKmkmCountEdit.setText("1");
                        }
                    }).show();

                }
            }
        });

        // The seconds labels sit next to the time values and are hidden when the stored time is 0
        // or less.
        kjfsCancelTimeText = (TextView) rootView.findViewById(R.id.tv_my_kjfs_zdcd_time);
        kjfsCancelTimeText.setOnClickListener(this);
        kjfsSecondText = (TextView) rootView.findViewById(R.id.text_second_kjfs);

        kmkmCancelTimeText = (TextView) rootView.findViewById(R.id.tv_my_kmkm_zdcd_time);
        kmkmCancelTimeText.setOnClickListener(this);
        kmkmSecondText = (TextView) rootView.findViewById(R.id.text_second_kmkm);

        defaultChaidanNumEdit = (EditText) rootView.findViewById(R.id.et_my_defalut_chaidan_num);
        // Unlike the other fields, an empty text is not skipped and zero is accepted; any negative
        // result is stored as 0.
        defaultChaidanNumEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Zero is a valid split count here, and it is also the default that getChaidanNum
                // returns.
                int orderCount = PbSTD.StringToInt(s.toString().trim());
                if(orderCount >= 0)
                {
                    saveChaidanNum(orderCount);
                }
                else
                {
                    orderCount = 0;
                    saveChaidanNum(orderCount);
                }
            }
        });
    }

    /**
     * Requires initView to have run, since every widget it fills is created in initViews.
     */
    @Override
    public void initData()
    {
        super.initData();


        //是否使用确认交易设置
        isConfirmEnabled = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_XH", true);

        // The listener is already attached, so a change of state here reaches onCheckedChanged;
        // turning the toggle off this way opens the warning dialog.
        confirmToggle.setChecked(isConfirmEnabled);

        //获取默认委托数量
        int orderCount = getDefaultOrderCount();
        // Setting the text fires the watcher from initViews, which writes the same stored value
        // back; a stored 0 here would also open the warning dialog.
        defaultOrderCountEdit.setText(String.valueOf(orderCount));
        // Puts the cursor after the last digit so that editing continues at the end.
        defaultOrderCountEdit.setSelection(defaultOrderCountEdit.getText().toString().length());

        orderCount = getDefaultOrderAddNum();
        defaultOrderAddNumEdit.setText(String.valueOf(orderCount));
        defaultOrderAddNumEdit.setSelection(defaultOrderAddNumEdit.getText().toString().length());

        //默认委托价格
        orderPriceIndex = getOrderPriceMode();
        // The getters return only 0 to 3, so indexing the four names cannot go out of range.
        orderPriceText.setText(OrderPriceModeNames[orderPriceIndex]);
        //默认全平
        quanPingPriceIndex = getQuanPingPriceMode();
        quanPingPriceText.setText(OrderPriceModeNames[quanPingPriceIndex]);
        kjfsPriceIndex = getKjfsPriceMode();
        kjfsPriceText.setText(OrderPriceModeNames[kjfsPriceIndex]);
        kmkmPriceIndex = getKmkmPriceMode();
        kmkmPriceText.setText(OrderPriceModeNames[kmkmPriceIndex]);

        orderCount = getDefaultKmkmCount();
        defaultKmkmCountEdit.setText(String.valueOf(orderCount));
        defaultKmkmCountEdit.setSelection(defaultKmkmCountEdit.getText().toString().length());

        // Both cancel-time rows are drawn from preferences, not from the adapters, so they are
        // correct before any menu opens.
        updateKjfsCancelTimeView();

        updateKmkmCancelTimeView();

        orderCount = getChaidanNum();
        defaultChaidanNumEdit.setText(String.valueOf(orderCount));
        // The adapters are built here after the values are loaded; the click handlers that use
        // them assume initData has run.
        defaultChaidanNumEdit.setSelection(defaultChaidanNumEdit.getText().toString().length());

        /*价格选项菜单  */
        priceAdapter = new PbKLinePopWindowAdapter(mActivity, OrderPriceModeNames);

        /*KJFS撤单时间选项菜单  */
        kjfsTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKJFS);

        /*KMKM撤单时间选项菜单  */
        kmkmTimeAdapter = new PbKLinePopWindowAdapter(mActivity, CDTimeNamesKMKM);

        /*自动设置菜单  */
        autoSettingAdapter = new PbKLinePopWindowAdapter(mActivity, ZidongTitles);
    }

    /**
     * Turning on takes effect at once, while turning off must be confirmed; cancelling re-checks
     * the toggle, which calls this method again with true and saves true.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (buttonView.getId() == R.id.tb_xd_cd_fs_confirm_set_xh)
        {
            if (isChecked)
            {
                isConfirmEnabled = true;
                //是否使用确认交易设置
                PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is XDCDFS_Set_XH", isConfirmEnabled);
                // Besides the preference, the flag is pushed into PbLocalDataAccess so the trade
                // screens read the new value without reloading preferences.
                PbLocalDataAccess.getInstance().setXHTradeConfirm(isConfirmEnabled);
            }
            else
            {
                // The preference is not written until the positive button is pressed, so
                // dismissing via the negative button leaves the stored value true.
                new PbAlertDialog(mActivity).builder().setTitle("警告").setMsg("关闭此功能后，下单、撤单、全平、反手将没有确认提示，请谨慎使用").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        isConfirmEnabled = false;
                        //是否使用确认交易设置
                        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "Is XDCDFS_Set_XH", isConfirmEnabled);
                        PbLocalDataAccess.getInstance().setXHTradeConfirm(isConfirmEnabled);
                    }
                }).setNegativeButton("取消", new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        confirmToggle.setChecked(true);
                    }
                }).show();
            }
        }
    }

    /**
     * Each clickable row opens its own option list with a callback that saves the chosen item; the
     * three time and setting lists are opened through separate helpers.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.tv_my_default_order_price_set)//默认委托价格
        {
            showPricePopWindow(orderPriceText, orderPriceCallback);
        }
        else if (id == R.id.tv_my_default_quanping_price)//默认全平
        {
            showPricePopWindow(quanPingPriceText, quanPingPriceCallback);
        }
        else if (id == R.id.tv_my_default_kjfs_price)
        {
            showPricePopWindow(kjfsPriceText, kjfsPriceCallback);
        }
        else if (id == R.id.tv_my_default_kmkm_price)
        {
            showPricePopWindow(kmkmPriceText, kmkmPriceCallback);
        }
        else if (id == R.id.tv_my_kjfs_zdcd_time)
        {
            showKjfsTimePopWindow(kjfsCancelTimeText, kjfsTimeCallback);
        }
        else if (id == R.id.tv_my_kmkm_zdcd_time)
        {
            showKmkmTimePopWindow(kmkmCancelTimeText, kmkmTimeCallback);
        }
        else if (id == R.id.tv_my_zidongshezhi)
        {
            // The login check is skipped in isMgl mode because the setting is then stored locally.
            if (!PbGlobalData.getInstance().isMgl())
            {
                if (!isUserLoggedIn())
                {
                    showLoginRequiredDialog();
                    return;
                }
            }

            showAutoSettingPopWindow(autoSettingText, autoSettingCallback);
        }
    }

    /**
     * The four price callbacks differ only in which text view, index field and save method they
     * use; each shows the name first and then persists the index.
     */
    PbMoreKLinePopWindow.PopWindowCallBack orderPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack()
    {
        @Override
        public void popwindowdo(int index)
        {
            orderPriceText.setText(OrderPriceModeNames[index]);
            orderPriceIndex = index;
            saveOrderPriceMode(orderPriceIndex);
        }
    };

    PbMoreKLinePopWindow.PopWindowCallBack quanPingPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack()
    {

        @Override
        public void popwindowdo(int index)
        {
            quanPingPriceText.setText(OrderPriceModeNames[index]);
            quanPingPriceIndex = index;
            saveQuanPingPriceMode(quanPingPriceIndex);

        }
    };

    PbMoreKLinePopWindow.PopWindowCallBack kjfsPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack()
    {

        @Override
        public void popwindowdo(int index)
        {
            kjfsPriceText.setText(OrderPriceModeNames[index]);
            kjfsPriceIndex = index;
            saveKjfsPriceMode(kjfsPriceIndex);
        }
    };

    PbMoreKLinePopWindow.PopWindowCallBack kmkmPriceCallback = new PbMoreKLinePopWindow.PopWindowCallBack()
    {

        @Override
        public void popwindowdo(int index)
        {
            kmkmPriceText.setText(OrderPriceModeNames[index]);
            kmkmPriceIndex = index;
            saveKmkmPriceMode(kmkmPriceIndex);
        }
    };

    /**
     * The window is created anew on each click with the shared priceAdapter, and the given
     * callback receives the picked position.
     */
    private void showPricePopWindow(View v, PbMoreKLinePopWindow.PopWindowCallBack cb)
    {
        pricePopWindow = new PbMoreKLinePopWindow(mActivity, v, false);
        pricePopWindow.setContent(priceAdapter);
        pricePopWindow.setPopWindowCallback(cb);

    }
    /**
     * Unlike showPricePopWindow this helper also calls showPop(true) itself.
     */
    private void showAutoSettingPopWindow(View v, PbMoreKLinePopWindow.PopWindowCallBack cb)
    {
        autoSettingPopWindow = new PbCDTimePopWindow(mActivity, v, false);
        autoSettingPopWindow.setContent(autoSettingAdapter);
        autoSettingPopWindow.setPopWindowCallback(cb);
        autoSettingPopWindow.showPop(true);
    }
    void showLoginRequiredDialog()
    {
        new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("您需要先登录!").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        }).show();
    }
    /**
     * Does nothing when the user picks the option already in effect; otherwise it checks the login
     * again and asks for confirmation before changing anything.
     */
    PbMoreKLinePopWindow.PopWindowCallBack autoSettingCallback = new PbMoreKLinePopWindow.PopWindowCallBack()
    {
        @Override
        public void popwindowdo(final int selected)
        {
            if (autoSettingIndex != selected)
            {
                if (!PbGlobalData.getInstance().isMgl())
                {
                    if (!isUserLoggedIn())
                    {
                        showLoginRequiredDialog();
                        return;
                    }
                }
                // The final parameter selected is captured by the dialog's click listener, which
                // runs later when the user confirms.
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("是否要修改\"现货设置\"？").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Position 0 becomes "1" and position 1 becomes "0", the inverse of
                        // parseAutoSetting.
                        String autoSetting = "1";
                        if (selected == 0)
                        {
                            autoSetting = "1";
                        }
                        else
                        {
                            autoSetting = "0";
                        }
                        // In isMgl mode the change is applied locally and shown at once; otherwise
                        // it is sent to the server and the handler's 9404 branch reports the
                        // outcome.
                        if (PbGlobalData.getInstance().isMgl())
                        {
                            PbGlobalData.getInstance().setCashAutoSetting(autoSetting);
                            updateAutoSettingView(autoSetting);
                        }
                        else
                        {
                            uploadAutoSetting(autoSetting);
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                    }
                }).show();
            }
        }
    };

    /**
     * The picked position is turned into seconds through CDTimesKJFS before saving, then the row
     * is redrawn from the stored value.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kjfsTimeCallback = new PbMoreKLinePopWindow.PopWindowCallBack()
    {

        @Override
        public void popwindowdo(int index)
        {
            saveKjfsCancelTime(CDTimesKJFS[index]);
            updateKjfsCancelTimeView();
        }
    };

    /**
     * Picking the last KMKM entry stores 0 seconds, which the redraw shows as the "no time" text
     * with the seconds label hidden.
     */
    PbMoreKLinePopWindow.PopWindowCallBack kmkmTimeCallback = new PbMoreKLinePopWindow.PopWindowCallBack()
    {

        @Override
        public void popwindowdo(int index)
        {
            saveKmkmCancelTime(CDTimesKMKM[index]);
            updateKmkmCancelTimeView();
        }
    };
    /**
     * Both time helpers build a fresh window per click with their own adapter, so the two lists
     * can differ in length.
     */
    private void showKjfsTimePopWindow(View v, PbMoreKLinePopWindow.PopWindowCallBack cb)
    {
        kjfsTimePopWindow = new PbCDTimePopWindow(mActivity, v, false);
        kjfsTimePopWindow.setContent(kjfsTimeAdapter);
        kjfsTimePopWindow.setPopWindowCallback(cb);
        kjfsTimePopWindow.showPop(true);
    }

    private void showKmkmTimePopWindow(View v, PbMoreKLinePopWindow.PopWindowCallBack cb)
    {
        kmkmTimePopWindow = new PbCDTimePopWindow(mActivity, v, false);
        kmkmTimePopWindow.setContent(kmkmTimeAdapter);
        kmkmTimePopWindow.setPopWindowCallback(cb);
        kmkmTimePopWindow.showPop(true);
    }

    /**
     * Reads the stored seconds again instead of using the picked position, so what is shown always
     * matches what was saved; for example 10 shows "10" with the seconds label visible.
     */
    private void updateKjfsCancelTimeView()
    {
        int rStockAutoCancelTime = getKjfsCancelTime();
        if(rStockAutoCancelTime <= 0 )
        {
            kjfsCancelTimeText.setText("无");
            kjfsSecondText.setVisibility(View.INVISIBLE);
        }
        else
        {
            kjfsCancelTimeText.setText(String.valueOf(rStockAutoCancelTime));
            kjfsSecondText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same display rule as the KJFS row, applied to the KMKM preference key.
     */
    private void updateKmkmCancelTimeView()
    {
        int rStockAutoCancelTime = getKmkmCancelTime();
        if(rStockAutoCancelTime <= 0 )
        {
            kmkmCancelTimeText.setText("无");
            kmkmSecondText.setVisibility(View.INVISIBLE);
        }
        else
        {
            kmkmCancelTimeText.setText(String.valueOf(rStockAutoCancelTime));
            kmkmSecondText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存客户端默认委托数量
     */
    private void saveDefaultOrderCount(int orderCount)
    {
        // All quantity settings share the "MySettingConfig" group; only the key tells them apart.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_XH", orderCount);
    }

    /**
     * 获取客户端默认委托数量
     */
    private int getDefaultOrderCount()
    {
        // Returns 1 when nothing has been saved.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_XH", 1);
    }

    /**
     * 保存客户端现货默认委托增加数量
     */
    private void saveDefaultOrderAddNum(int orderCount)
    {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderCount_AddNum_XH", orderCount);
    }

    /**
     * 获取客户端现货默认委托增加数量
     */
    private int getDefaultOrderAddNum()
    {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_XH", 1);
    }

    /**
     * 保存客户端现货KMKM默认数量
     */
    private void saveDefaultKmkmCount(int orderCount)
    {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "Default_KMKM_NUM_XH", orderCount);
    }

    /**
     * 获取客户端现货KMKM默认数量
     */
    private int getDefaultKmkmCount()
    {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "Default_KMKM_NUM_XH", 1);
    }

    /**
     * 设置现货KJFS自动撤单时间
     *
     */
    private void saveKjfsCancelTime(int second)
    {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KJFS_ZDCD_TIME_XH", second);
    }

    /**
     * 获取现货KJFS自动撤单时间
     *
     */
    private int getKjfsCancelTime()
    {
        // Returns DEFAULT_AUTO_CD_TIME, 10 seconds, until a time is saved.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_XH", DEFAULT_AUTO_CD_TIME);
    }

    /**
     * 设置现货KMKM自动撤单时间
     *
     */
    private void saveKmkmCancelTime(int second)
    {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "KMKM_ZDCD_TIME_XH", second);

        // The KMKM time is saved first so that PbQuickTradeDialog reloads the new value; the KJFS
        // save has no such reload step.
        PbQuickTradeDialog.initZDCDTimeConfig();
    }

    /**
     * 获取现货KMKM自动撤单时间
     *
     */
    private int getKmkmCancelTime()
    {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KMKM_ZDCD_TIME_XH", DEFAULT_AUTO_CD_TIME);
    }

    /**
     * 保存现货默认拆单数量
     */
    private void saveChaidanNum(int orderCount)
    {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", orderCount);
    }

    /**
     * 获取现货默认拆单数量
     */
    private int getChaidanNum()
    {
        // Returns 0 when nothing has been saved, which the split field shows as "0".
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_XH", 0);
    }

    /**
     * 保存客户端现货默认委托价格
     */
    private void saveOrderPriceMode(int orderPriceMode)
    {
        // The stored mode only has values 0 to 2, so index 3 is kept as mode 0 plus a true ChaoYi
        // flag; for example index 3 saves mode 0 and true, and index 2 saves mode 2 and false.
        int mode = 0;
        switch (orderPriceMode)
        {
            case ORDER_PRICE_MODE_DSJ_INDEX:
            {
                orderPriceChaoYi = false; //只有特定选项时，才保留超一状态
                mode = 0;
                break;
            }
            case ORDER_PRICE_MODE_ZXJ_INDEX:
            {
                orderPriceChaoYi = false;
                mode = 1;
                break;
            }
            case ORDER_PRICE_MODE_GDJ_INDEX:
            {
                orderPriceChaoYi = false;
                mode = 2;
                break;
            }
            // Shares mode 0 with index 0; only the flag saved below tells the two apart when read
            // back.
            case ORDER_PRICE_MODE_DSJCY_INDEX:
            {
                orderPriceChaoYi = true;
                mode = 0;
                break;
            }
            // An index outside 0 to 3 saves mode 0 with the flag left as it was.
            default:
                break;
        }
        // The mode and the flag are two separate keys and must be written together to keep index 3
        // readable.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultOrderMode_XH", mode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_XH", orderPriceChaoYi);
    }

    /**
     * 获取客户端现货默认委托价格
     */
    private int getOrderPriceMode()
    {
        // Inverts saveOrderPriceMode: mode 0 with the flag gives 3, mode 0 without it gives 0, and
        // modes 1 and 2 give themselves.
        int index = ORDER_PRICE_MODE_DSJ_INDEX;
        int orderPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_XH", 0);
        // Also refreshes the field so it matches storage, since saves only set the flag when a
        // known index arrives.
        orderPriceChaoYi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_XH", false);
        switch (orderPriceMode)
        {
            case 0:
            {
                if (orderPriceChaoYi)
                {
                    index = ORDER_PRICE_MODE_DSJCY_INDEX;
                }
                else
                {
                    index = ORDER_PRICE_MODE_DSJ_INDEX;
                }
                break;
            }
            case 1:
            {
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            }
            case 2:
            {
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            }
            // An unknown stored mode falls back to index 0.
            default:
                break;
        }

        return index;
    }

    /**
     * Same mode and ChaoYi mapping as saveOrderPriceMode, written under the "DefaultQuanPingMode"
     * keys.
     */
    private void saveQuanPingPriceMode(int quanPingPrice)
    {
        int mode = 0;
        switch (quanPingPrice)
        {
            case ORDER_PRICE_MODE_DSJ_INDEX:
            {
                quanPingChaoYi = false; //只有特定选项时，才保留超一状态
                mode = 0;
                break;
            }
            case ORDER_PRICE_MODE_ZXJ_INDEX:
            {
                quanPingChaoYi = false;
                mode = 1;
                break;
            }
            case ORDER_PRICE_MODE_GDJ_INDEX:
            {
                quanPingChaoYi = false;
                mode = 2;
                break;
            }
            case ORDER_PRICE_MODE_DSJCY_INDEX:
            {
                quanPingChaoYi = true;
                mode = 0;
                break;
            }
            default:
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultQuanPingMode_XH", mode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_XH", quanPingChaoYi);
    }

    /**
     * Same decoding as getOrderPriceMode for the "DefaultQuanPingMode" keys; unknown modes give
     * index 0.
     */
    private int getQuanPingPriceMode()
    {
        int index = ORDER_PRICE_MODE_DSJ_INDEX;
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_XH", 0);
        quanPingChaoYi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_XH", false);
        switch (mode)
        {
            case 0:
            {
                if (quanPingChaoYi)
                {
                    index = ORDER_PRICE_MODE_DSJCY_INDEX;
                }
                else
                {
                    index = ORDER_PRICE_MODE_DSJ_INDEX;
                }
                break;
            }
            case 1:
            {
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            }
            case 2:
            {
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            }
            default:
                break;
        }
        return  index;
    }

    /**
     * Same mapping as saveOrderPriceMode, written under the "DefaultKJFSMode" keys.
     */
    private void saveKjfsPriceMode(int kjfs)
    {
        int mode = 0;
        switch (kjfs)
        {
            case ORDER_PRICE_MODE_DSJ_INDEX:
            {
                kjfsChaoYi = false; //只有特定选项时，才保留超一状态
                mode = 0;
                break;
            }
            case ORDER_PRICE_MODE_ZXJ_INDEX:
            {
                kjfsChaoYi = false;
                mode = 1;
                break;
            }
            case ORDER_PRICE_MODE_GDJ_INDEX:
            {
                kjfsChaoYi = false;
                mode = 2;
                break;
            }
            case ORDER_PRICE_MODE_DSJCY_INDEX:
            {
                kjfsChaoYi = true;
                mode = 0;
                break;
            }
            default:
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKJFSMode_XH", mode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_XH", kjfsChaoYi);
    }

    /**
     * Same decoding as getOrderPriceMode for the "DefaultKJFSMode" keys.
     */
    private int getKjfsPriceMode()
    {
        int index = ORDER_PRICE_MODE_DSJ_INDEX;
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_XH", 0);
        kjfsChaoYi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_XH", false);
        switch (mode)
        {
            case 0:
            {
                if (kjfsChaoYi)
                {
                    index = ORDER_PRICE_MODE_DSJCY_INDEX;
                }
                else
                {
                    index = ORDER_PRICE_MODE_DSJ_INDEX;
                }
                break;
            }
            case 1:
            {
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            }
            case 2:
            {
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            }
            default:
                break;
        }
        return  index;
    }

    /**
     * Same mapping as saveOrderPriceMode, written under the "DefaultKMKMMode" keys.
     */
    private void saveKmkmPriceMode(int kmkm)
    {
        int mode = 0;
        switch (kmkm)
        {
            case ORDER_PRICE_MODE_DSJ_INDEX:
            {
                kmkmChaoYi = false; //只有特定选项时，才保留超一状态
                mode = 0;
                break;
            }
            case ORDER_PRICE_MODE_ZXJ_INDEX:
            {
                kmkmChaoYi = false;
                mode = 1;
                break;
            }
            case ORDER_PRICE_MODE_GDJ_INDEX:
            {
                kmkmChaoYi = false;
                mode = 2;
                break;
            }
            case ORDER_PRICE_MODE_DSJCY_INDEX:
            {
                kmkmChaoYi = true;
                mode = 0;
                break;
            }
            default:
                break;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "DefaultKMKMMode_XH", mode);
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_XH", kmkmChaoYi);
    }

    /**
     * Same decoding as getOrderPriceMode for the "DefaultKMKMMode" keys.
     */
    private int getKmkmPriceMode()
    {
        int index = ORDER_PRICE_MODE_DSJ_INDEX;
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_XH", 0);
        kmkmChaoYi = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_XH", false);
        switch (mode)
        {
            case 0:
            {
                if (kmkmChaoYi)
                {
                    index = ORDER_PRICE_MODE_DSJCY_INDEX;
                }
                else
                {
                    index = ORDER_PRICE_MODE_DSJ_INDEX;
                }
                break;
            }
            case 1:
            {
                index = ORDER_PRICE_MODE_ZXJ_INDEX;
                break;
            }
            case 2:
            {
                index = ORDER_PRICE_MODE_GDJ_INDEX;
                break;
            }
            default:
                break;
        }
        return  index;
    }

    /**
     * Counts as logged in only when the current connection id is above zero and
     * checkCurrentUserValid returns true.
     */
    boolean isUserLoggedIn()
    {
        Integer cid = PbJYDataManager.getInstance().getCurrentCid();
        Boolean bTradeConnected = PbJYDataManager.getInstance().isTradeConnected(cid.intValue());
        Boolean bValid = PbJYDataManager.getInstance().checkCurrentUserValid();

        // The comparison unboxes cid and bValid, so both getters are expected to return non-null
        // values.
        if ((cid > 0) && bValid)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Does nothing when the user is not logged in, which leaves the "please log in" text from
     * initViews on screen.
     */
    private void requestAutoSetting()
    {
        if (isUserLoggedIn())
        {
            Integer cid = PbJYDataManager.getInstance().getCurrentCid();
            int nRet = PbJYDataManager.getInstance().Request_Zidongshezhi(cid, mPagerId, mPagerId, null);
            // A negative return means the request was not sent, so no progress dialog is opened
            // that no reply would close.
            if (nRet >= 0)
            {
                showProgress();
            }
        }
    }

    /**
     * Sends "1" or "0" as chosen in autoSettingCallback; when the user is no longer logged in the
     * selection is silently dropped.
     */
    private void uploadAutoSetting(String value)
    {
        if (isUserLoggedIn())
        {
            Integer cid = PbJYDataManager.getInstance().getCurrentCid();
            int nRet = PbJYDataManager.getInstance().Request_Zidongshezhi_upload(cid, mPagerId, mPagerId, value);
            if (nRet >= 0)
            {
                showProgress();
            }
        }
    }

    /**
     * Any dialog already showing is closed and set to null first, so a new one is built; a stored
     * dialog that is not showing is reused.
     */
    protected void showProgress()
    {
        closeProgress();
        if (mProgress == null)
        {
            mProgress = new Dialog(mActivity, R.style.ProgressDialogStyle);
            mProgress.setContentView(R.layout.pb_list_loading);
            // Back can dismiss the dialog, after which a later reply's closeProgress finds it not
            // showing and does nothing.
            mProgress.setCancelable(true);
        }
        mProgress.show();
    }

    protected void closeProgress()
    {
        // A dialog that exists but is not showing is kept, which is what lets showProgress reuse
        // it.
        if (mProgress != null && mProgress.isShowing())
        {
            mProgress.cancel();
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Used for the local isMgl value; values that parse to -1 leave both the text and
     * autoSettingIndex unchanged.
     */
    private void updateAutoSettingView(String value)
    {
        Integer type = parseAutoSetting(value);
        // The upper bound keeps the index inside ZidongTitles, which has two entries, so only 0
        // and 1 pass.
        if (type.intValue() >= 0 && type < ZidongTitles.length)
        {
            autoSettingText.setText(ZidongTitles[type]);
            this.autoSettingIndex = type;
        }
    }
}
