package com.galrero.pbmobile.trade;
import android.content.Context;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbQqCCView;
import com.galrero.pbmobile.customui.PbQqTrendFiveView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

// 期权交易下单页面
public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ProfitCheckManager.AfterCheck {

    private static final int DEFAULT_MODE = 2;

    View fragmentRoot;
    View bottomView;
    private PbAutoScaleTextView autoScaleText;
    private ImageView fokImageView;//fok标记图片

    private TextView xjAmountText;//现价
    private TextView zdfAmountText;//涨跌幅
    private TextView ztAmountText;//涨停
    private TextView dtAmountText;//跌停

    private ImageView leftBackImage;
    private ImageView mNextArrow;
    //左右切换的期权
    public TextView mLeftOptionName;
    public TextView mLeftOptionPrice;
    public TextView mRightOptionName;
    public TextView mRightOptionPrice;
    private PbAutoScaleTextView mRateView;
    private PbAutoScaleTextView buyPriceText;
    private TextView mRateLabelView;
    private TextView buyPriceLabel;

    private View limitPriceView;
    private View addPriceView;
    private View addAmountView;
    private View reduceAmountView;
    private View leftBackLayout;
    private View mNextOptionBtn;
    private TextView buyOpenTextView;
    private TextView latestPriceText2;

    private TextView mAddNumLeftView;
    private TextView mAddNumRightView;
    private TextView mTvBuyPrice;
    private TextView mTvSellPrice;

    private View priceTypeAnchor;//指定下单类型的锚点View
    private TextView priceTypeLabel;
    private EditText priceEdit;//下单价
    private EditText amountEdit;//下单数量
    private CheckBox bdCheckBox;
    private CheckBox zyzxCheckBox;
    private TextView firstValueText;
    private TextView mSellHoldCountView;
    private TextView mTotalBuyView;
    private TextView fourthValueText;
    private EditText stopProfitEdit;//止盈
    private EditText stopLossEdit;//止损
    private RadioGroup viewChooseGroup;
    private RadioButton ccRadioButton;
    private RadioButton wdRadioButton;
    private RelativeLayout maxBuyOpeningLayout;
    private RelativeLayout maxSellOpenLayout;

    private View orderButton1;
    private View orderButton2;
    private View orderButton3;
    private View orderButton4;
    private View buyOpenButton;
    private View latestPriceText;

    private TextView buyPriceText1;
    private TextView buyPriceText2;
    private TextView orderTextView3;
    private TextView orderTextView4;

    // 各下单按钮的文字
    private TextView orderTxView1;
    private TextView orderTxView2;
    private TextView orderTxView3;
    private TextView orderTxView4;

    public View mView;

    private PbQqTrendFiveView trendFiveView;//委单页面
    private PbQqCCView ccView;//持仓页面
    ViewFlipper contentFlipper;

    private JSONObject holdStockData;

    private PbQQCodePriceKeyBoard priceKeyBoard;//输入价格键盘
    private PbQHOrderCountKeyBoard countKeyBoard;//输入数量键盘
    private int mSelectedIndex = -1;
    private int currentViewMode = 0;// 0持仓，2委单
    private boolean initialized = false;
    private PbCodeInfo currentCodeInfo = null;
    private PbStockRecord currentOptionRecord = null;
    private PbStockRecord currentRecordRef = null;

    private boolean bdFlag = false;

    ArrayList<Integer> cdRequestNos = new ArrayList<>();

    public int mViewSwitcherIndex = 0;// 2为委单，其余为持仓

    private PbStockRecord leftOptionRecord = null;// 左侧期权
    private PbStockRecord mNextOptionRecord = null;// 右侧期权

    /**
     * Valid states are 100 to 103 and 106; see onHiddenChanged for which buttons each state
     * enables.
     */
    private int mOrderState = 106;// 当前下单状态，106为默认

    private boolean uiStyleFlag = true;// QQOrderUiStyle为3时为true

    private boolean ccFlag = true;// 传给持仓视图的样式标志

    /**
     * Only values 0 to 2 trigger the over-limit refresh when the price field is tapped; -1 means
     * none.
     */
    private int alertType = -1;// 超限提醒类型，0~2有效
    private boolean beyondLimitFlag = false;// 提醒超限标志位 true需要提醒

    /**
     * Each array position is a layout slot from 1 to 4, and each value is the button type placed
     * in that slot.
     */
    private int [] buttonIdsModeOne = {1, 2, 3, 4};
    private int [] buttonIdsModeTwo = {1, 3, 2, 4};
    private int [] activeButtonIds =  null;

    int baseOrderType = 100;

    @Override
    public View initView() {
        mView = mActivity.getLayoutInflater().inflate(R.layout.pb_jy_qq_order_frag, null);

        autoScaleText = (PbAutoScaleTextView) mView.findViewById(R.id.qq_jy_option_choose);
        autoScaleText.setOnClickListener(this);

        leftBackLayout = (View) mView.findViewById(R.id.left_back_relativelayout);
        leftBackLayout.setOnClickListener(this);
        mNextOptionBtn = (View) mView.findViewById(R.id.right_next_relativelayout);
        mNextOptionBtn.setOnClickListener(this);

        mLeftOptionName = (TextView) mView.findViewById(R.id.front_option_name);
        mLeftOptionPrice = (TextView) mView.findViewById(R.id.front_option_price);
        mRightOptionName = (TextView) mView.findViewById(R.id.behind_option_name);
        mRightOptionPrice = (TextView) mView.findViewById(R.id.behind_option_price);

        bottomView = mView.findViewById(R.id.jy_lay4);
        fragmentRoot = mView.findViewById(R.id.jy_lay5);

        leftBackImage = (ImageView) mView.findViewById(R.id.left_back_front);
        mNextArrow = (ImageView) mView.findViewById(R.id.right_go_next);

        mRateLabelView = (TextView) mView.findViewById(R.id.qq_jy_tv_sellpricetext);
        buyPriceLabel = (TextView) mView.findViewById(R.id.qq_jy_tv_buypricetext);
        mRateView = (PbAutoScaleTextView) mView.findViewById(R.id.qq_jy_tv_sellprice);
        buyPriceText = (PbAutoScaleTextView) mView.findViewById(R.id.qq_jy_tv_buyprice);
        xjAmountText = (TextView) mView.findViewById(R.id.pb_jy_qq_xj_amount);
        zdfAmountText = (TextView) mView.findViewById(R.id.pb_jy_qq_zdf_amount);
        ztAmountText = (TextView) mView.findViewById(R.id.pb_jy_qq_zt_amount);
        dtAmountText = (TextView) mView.findViewById(R.id.pb_jy_qq_dt_amount);

        limitPriceView = (View) mView.findViewById(R.id.qq_reduceprice);
        limitPriceView.setOnClickListener(this);
        addPriceView = (View) mView.findViewById(R.id.qq_addprice);
        addPriceView.setOnClickListener(this);
        addAmountView = (View) mView.findViewById(R.id.qq_addamount);
        addAmountView.setOnClickListener(this);
        reduceAmountView = (View) mView.findViewById(R.id.qq_reduceamount);
        reduceAmountView.setOnClickListener(this);

        mAddNumLeftView = (TextView) mView.findViewById(R.id.zqupmin2);
        mAddNumRightView = (TextView) mView.findViewById(R.id.zqdownmin2);
        mTvBuyPrice = (TextView) mView.findViewById(R.id.zqdownmin);
        mTvSellPrice = (TextView) mView.findViewById(R.id.zqupmin);

        priceTypeLabel = (TextView) mView.findViewById(R.id.tv_pb_jy_type_choose);
        priceEdit = (EditText) mView.findViewById(R.id.pb_qq_price);
        amountEdit = (EditText) mView.findViewById(R.id.pb_qq_amount);

        firstValueText = (TextView) mView.findViewById(R.id.jy_max_buy_amount);
        mSellHoldCountView = (TextView) mView.findViewById(R.id.jy_max_sell_amount);

        mTotalBuyView = (TextView) mView.findViewById(R.id.jy_max_buyping_amount);
        fourthValueText = (TextView) mView.findViewById(R.id.jy_max_sellping_amount);

        maxBuyOpeningLayout = (RelativeLayout) mView.findViewById(R.id.jy_rlayout_max_buyping);
        maxSellOpenLayout = (RelativeLayout) mView.findViewById(R.id.jy_rlayout_max_sell_open);

        stopProfitEdit = (EditText) mView.findViewById(R.id.pb_zy);
        stopLossEdit = (EditText) mView.findViewById(R.id.pb_zs);

        int uiStyle = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "GaoJiButtonUiMode", 0);
        //在没有设置时，取默认设置
        if (uiStyle == 0){
            // A stored value of 0 selects mode one, order {1, 2, 3, 4}. Any other value selects
            // mode two, {1, 3, 2, 4}, which swaps the views used for types 2 and 3.
            activeButtonIds = getButtonIdsForMode(1);
        }else{
            activeButtonIds = getButtonIdsForMode(2);
        }

        // The view is looked up by a resource name built at runtime, so the layout must define
        // qq_order_1 to qq_order_4. A missing id makes getIdentifier return 0, and setBackground
        // then fails on null.
        orderButton1 = mView.findViewById(mActivity.getResources().getIdentifier(getQqOrderId(activeButtonIds, 1), "id", mActivity.getPackageName()));
        orderButton1.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_red_btn_press_selector));
        orderButton1.setOnClickListener(this);

        orderButton2 = mView.findViewById(mActivity.getResources().getIdentifier(getQqOrderId(activeButtonIds, 2), "id", mActivity.getPackageName()));
        orderButton2.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_blue_btn_press_selector));
        orderButton2.setOnClickListener(this);

        orderButton3 = mView.findViewById(mActivity.getResources().getIdentifier(getQqOrderId(activeButtonIds, 3), "id", mActivity.getPackageName()));
        orderButton3.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_red_btn_press_selector));
        orderButton3.setOnClickListener(this);

        orderButton4 = mView.findViewById(mActivity.getResources().getIdentifier(getQqOrderId(activeButtonIds, 4), "id", mActivity.getPackageName()));
        orderButton4.setBackground(getResources().getDrawable(R.drawable.pb_jy_qq_all_blue_btn_press_selector));
        orderButton4.setOnClickListener(this);

        buyOpenButton = mView.findViewById(R.id.order_buy_2open);
        buyOpenButton.setOnClickListener(this);
        latestPriceText = mView.findViewById(R.id.order_sell_2ping);
        latestPriceText.setOnClickListener(this);

        // These lookups read activeButtonIds and must run after it is assigned above.
        buyPriceText1 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTextIdName(1), "id", mActivity.getPackageName()));
        buyPriceText2 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTextIdName(2), "id", mActivity.getPackageName()));
        orderTextView3 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTextIdName(3), "id", mActivity.getPackageName()));
        orderTextView4 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTextIdName(4), "id", mActivity.getPackageName()));
        orderTxView1 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTxIdName(1), "id", mActivity.getPackageName()));
        orderTxView2 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTxIdName(2), "id", mActivity.getPackageName()));
        orderTxView3 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTxIdName(3), "id", mActivity.getPackageName()));
        orderTxView4 = (TextView) mView.findViewById(mActivity.getResources().getIdentifier(getOrderTxIdName(4), "id", mActivity.getPackageName()));

        orderTxView1.setText(R.string.IDS_QQ_BuyOpen );
        orderTxView2.setText(R.string.IDS_QQ_SellPing );
        orderTxView3.setText(R.string.IDS_QQ_SellOpen );
        orderTxView4.setText(R.string.IDS_QQ_BuyPing );

        buyOpenTextView = (TextView) mView.findViewById(R.id.tv_order_buy_2open);
        latestPriceText2 = (TextView) mView.findViewById(R.id.tv_order_sell_2ping);
        viewChooseGroup = (RadioGroup) mView.findViewById(R.id.pb_qq_xd_viewchoose);
        viewChooseGroup.setOnCheckedChangeListener(this);
        ccRadioButton = (RadioButton) mView.findViewById(R.id.pb_qq_cc_radio);
        wdRadioButton = (RadioButton) mView.findViewById(R.id.pb_qq_wd_radio);
        bdCheckBox = (CheckBox) mView.findViewById(R.id.qq_bd_check);
        bdCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        zyzxCheckBox = (CheckBox) mView.findViewById(R.id.qq_zyzx_check);

        fokImageView = (ImageView) mView.findViewById(R.id.pb_order_fok);
        priceTypeAnchor = mView.findViewById(R.id.pb_jy_qq_price_type);
        priceTypeAnchor.setOnClickListener(this);

        int uiStyleQQ = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QQOrderUiStyle", 3);
        // A missing preference defaults to 3, so the bottom-bar layout is the default. Other
        // values show fragmentRoot and hide both maximum-open rows.
        if(uiStyleQQ == 3){
            uiStyleFlag = true;
        }else{
            uiStyleFlag = false;
        }

        if(uiStyleFlag){
            ccFlag = true;
            fragmentRoot.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
        }else{
            ccFlag = false;
            fragmentRoot.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
            maxBuyOpeningLayout.setVisibility(View.GONE);
            maxSellOpenLayout.setVisibility(View.GONE);
        }

        contentFlipper = (ViewFlipper) mView.findViewById(R.id.pb_qq_xd_flipper);
        contentFlipper.setOnTouchListener(this);
        contentFlipper.setLongClickable(true);

        initFundViews();

        // The handler is assigned before initData and the views below, since those receive
        // mHandler.
        mBaseHandler = mHandler;

        initData();
        initInputListeners();
        // 设置初始值
        setInitPriceAndVolume();

        // 设置持仓或委单页面
        View chooseView = null;
        // Only value 2 chooses the order view; every other value, including the default 0, shows
        // the holdings view. currentViewMode follows the same 0/2 coding.
        if(mViewSwitcherIndex == 2){
            wdRadioButton.setChecked(true); // 选中委单
            if(trendFiveView == null) {
                trendFiveView = new PbQqTrendFiveView(mActivity, mHandler);
            }
            chooseView = trendFiveView;
            currentViewMode = 2;
        } else{
            ccRadioButton.setChecked(true);//选中持仓
            if(ccView == null) {
                ccView = new PbQqCCView(mActivity, mHandler, ccFlag);
            }
            chooseView = ccView;
            currentViewMode = 0;
        }
        // Exactly one child is added here. initialized is set only after the views and listeners
        // exist.
        contentFlipper.addView(chooseView);
        initialized = true;

        return mView;
    }

    //根据按钮类型获取对应下单按钮的资源id名，找不到时取第一个
    private String getQqOrderId(int[] orderBtnIds, int id){
        int position = 0;
        for (int i = 0; i < orderBtnIds.length; i++) {
            if (orderBtnIds[i] == id){
                position = i;
                break;
            }
        }
        // The result is the layout slot, not the button type: the 1-based index where id sits in
        // orderBtnIds. With {1, 3, 2, 4}, id 2 gives "qq_order_3". If id is absent, position stays
        // 0 and slot 1 is used.
        return String.format("qq_order_%d", position+1);
    }

    //根据按钮类型获取对应按钮上TextView的资源id名
    private String getOrderTextIdName(int id){
        int position = 0;
        for (int i = 0; i < activeButtonIds.length; i++) {
            if (activeButtonIds[i] == id){
                position = i;
                break;
            }
        }
        // Same slot lookup as getQqOrderId but over activeButtonIds, so the button and its text
        // always resolve to the same slot. With mode two, id 3 gives "tv_order_2".
        return String.format("tv_order_%d", position+1);
    }

    //根据按钮类型获取对应按钮文字TextView的资源id名
    private String getOrderTxIdName(int id){
        int position = 0;
        for (int i = 0; i < activeButtonIds.length; i++) {
            if (activeButtonIds[i] == id){
                position = i;
                break;
            }
        }
        // Same slot lookup over activeButtonIds. This name feeds the TextView that receives the
        // buy-open, sell-close, sell-open or buy-close label.
        return String.format("tv_order_tx_%d", position+1);
    }

    // 获得对应的模式的需要使用的交易下单id数组
    private int[] getButtonIdsForMode(int mode) {
        // Any mode other than 1 or 2 returns null, and the id lookups would then fail on
        // activeButtonIds.length.
        int[] ids = null;
        switch (mode) {
            case 1:
                ids = buttonIdsModeOne;
                break;
            case 2:
                ids = buttonIdsModeTwo;
                break;
            default:
                break;
        }
        return ids;
    }

    /**
     * 隐藏输入法
     */
    public void hideSoftInputMethod(EditText ed) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(ed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * 显示输入法
     */
    public void showSoftInputMethod(EditText ed) {
        // The cursor goes to the end before the input type is restored to text and focus is
        // requested.
        ed.setSelection(ed.getText().length());
        ed.setInputType(InputType.TYPE_CLASS_TEXT);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        ed.requestFocus();
        imm.showSoftInput(ed, InputMethodManager.SHOW_FORCED, new ResultReceiver(mHandler));
    }

    // 初始化输入事件键盘
    private void initInputListeners() {
        priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));
        if (priceKeyBoard == null)
            priceKeyBoard = new PbQQCodePriceKeyBoard(mActivity, false, keypadClickListener, priceEdit);
        priceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // TYPE_NULL stops the system keyboard from opening for this field, so only the
                    // custom price keyboard takes input; showSoftInputMethod sets TYPE_CLASS_TEXT
                    // to undo this.
                    priceEdit.setInputType(InputType.TYPE_NULL);
                    hideSoftInputMethod(priceEdit);
                    priceKeyBoard.ResetKeyboard(priceEdit);
                    // 刷新超限状态，但保留原来的提醒标志
                    if (alertType >= 0 && alertType <= 2) {
                        // Re-running updateChaoYiState refreshes the over-limit display, but it
                        // may change beyondLimitFlag; the saved value is put back so opening the
                        // price keyboard never sets or clears the pending over-limit reminder. The
                        // refresh runs only for alertType 0 to 2; at -1 nothing is refreshed.
                        boolean tempBeyondLimitFlag = beyondLimitFlag;
                        updateChaoYiState(alertType);
                        beyondLimitFlag = tempBeyondLimitFlag;
                    }
                    priceKeyBoard.setOutsideTouchable(true);
                    priceKeyBoard.setFocusable(false);
                    priceKeyBoard.showAtLocation(mView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Returning false lets the EditText still handle the touch, so it keeps focus and
                // cursor placement.
                return false;
            }
        });
        amountEdit.addTextChangedListener(new TradeTextWatcher(amountEdit, null));
        amountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Same as the price field: TYPE_NULL plus hiding the IME leaves the custom
                    // count keyboard as the only input.
                    amountEdit.setInputType(InputType.TYPE_NULL);
                    hideSoftInputMethod(amountEdit);
                    // The count keyboard is built lazily on the first tap and only reset after
                    // that, so resetCountKeyboard does nothing until the field has been tapped
                    // once.
                    if(countKeyBoard == null) {
                        countKeyBoard = new PbQHOrderCountKeyBoard("6", mActivity, keypadClickListener, amountEdit);
                    } else{
                        countKeyBoard.ResetKeyboard(amountEdit);
                    }
                    countKeyBoard.setOutsideTouchable(true);
                    countKeyBoard.setFocusable(false);
                    countKeyBoard.showAtLocation(mView.findViewById(R.id.qq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return  false;
            }
        });
    }

    class TradeTextWatcher implements TextWatcher {

        private EditText et;
        private TextView resetTxt;

        public TradeTextWatcher(EditText et, TextView resetTxt){
            this.et= et;
            this.resetTxt = resetTxt;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // 光标始终在最后
            int len = et.getText().length();
            et.setSelection(len);

            if(len==0){

                // resetTxt is null for both current watchers, so for now an empty field only has
                // its cursor moved.
                if(resetTxt!=null) {
                    resetTxt.setText("");
                }
            }
        }
    }

    private void resetCountKeyboard() {
        if (countKeyBoard != null) {
            countKeyBoard.ResetKeyboard(amountEdit);
        }
    }

    // 刷新现价、涨跌幅、涨停、跌停及左右期权的价格
    private void updateQuoteViews() {
        if (currentOptionRecord != null) {
            String latestPrice = PbViewTools.getStringByFieldID(currentOptionRecord, 5);
            String changeRate = PbViewTools.getStringByFieldID(currentOptionRecord, 24);
            xjAmountText.setText(latestPrice);
            zdfAmountText.setText(changeRate);
            // The change-rate colour is taken from field 5, the latest price, not field 24.
            zdfAmountText.setTextColor(PbViewTools.getColorByFieldID(currentOptionRecord, 5));
            // Limit-up (70) and limit-down (71) are formatted against currentRecordRef, but their
            // colours come from the option record alone.
            ztAmountText.setText(PbViewTools.getStringByFieldID(currentOptionRecord, 70, currentRecordRef));
            ztAmountText.setTextColor(PbViewTools.getColorByFieldID(currentOptionRecord, 70));
            dtAmountText.setText(PbViewTools.getStringByFieldID(currentOptionRecord, 71, currentRecordRef));
            dtAmountText.setTextColor(PbViewTools.getColorByFieldID(currentOptionRecord, 71));
        }
        if (mLeftOptionPrice != null && leftOptionRecord != null) {
            // The left and right records are refreshed from the quote store before their latest
            // price, field 5, is shown.
            PbHQDataManager.getInstance().getHQData_QQ().getData(leftOptionRecord, leftOptionRecord.MarketID, leftOptionRecord.ContractID, false);
            mLeftOptionPrice.setText(PbViewTools.getStringByFieldID(leftOptionRecord, 5));
        }
        if (mRightOptionPrice != null && mNextOptionRecord != null) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(mNextOptionRecord, mNextOptionRecord.MarketID, mNextOptionRecord.ContractID, false);
            mRightOptionPrice.setText(PbViewTools.getStringByFieldID(mNextOptionRecord, 5));
        }
    }

    private void setFokVisible(boolean visible) {
        if (fokImageView != null) {
            fokImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (priceKeyBoard != null) {
            priceKeyBoard.setFokSelected(visible);
        }
    }

    @Override
    public void onStart() {
        // currentCodeInfo keeps its old value when there is no current option.
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentCodeInfo = PbGlobalData.getInstance().getCurrentOption();// 获取界面上的期权
        }

        // 选中期权本身发生了变化，重置价格与手数
        if (currentOptionRecord != null) {
            // currentCodeInfo must not be null here, or reading MarketID fails. Price and volume
            // are reset only when the market or contract has changed; letter case is ignored.
            if (currentOptionRecord.MarketID != currentCodeInfo.MarketID
                    || (!currentOptionRecord.ContractID.equalsIgnoreCase(currentCodeInfo.ContractID))) {
                setInitPriceAndVolume();
            }
        }

        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PbCodeInfo codeInfo = PbGlobalData.getInstance().getCurrentOption();// 获取界面上的期权
            if (codeInfo != null && currentCodeInfo != null) { // 判断期权是否变化
                // && binds tighter than ||, so a MarketID mismatch alone also clears the
                // selection, even when ContractID is null.
                if (codeInfo.ContractID != null && !codeInfo.ContractID.equalsIgnoreCase(currentCodeInfo.ContractID)
                        || codeInfo.MarketID != currentCodeInfo.MarketID) {
                    mSelectedIndex = -1;
                }
            }
            // 各按钮是否可用设置
            if (mOrderState == 106) {
                orderButton1.setEnabled(true);
                orderButton4.setEnabled(true);
                orderButton3.setEnabled(true);
                orderButton2.setEnabled(true);
                buyOpenButton.setEnabled(true);
                latestPriceText.setEnabled(true);
            } else if (mOrderState == 100) {
                orderButton1.setEnabled(true);
                orderButton4.setEnabled(false);
                orderButton3.setEnabled(false);
                orderButton2.setEnabled(false);
                buyOpenButton.setEnabled(true);
                latestPriceText.setEnabled(false);
                bdFlag = false;
            } else if (mOrderState == 102) {
                orderButton1.setEnabled(false);
                orderButton4.setEnabled(false);
                orderButton3.setEnabled(true);
                orderButton2.setEnabled(false);
                buyOpenButton.setEnabled(false);
                latestPriceText.setEnabled(false);
            } else if (mOrderState == 103) {
                orderButton1.setEnabled(false);
                orderButton4.setEnabled(true);
                orderButton3.setEnabled(false);
                orderButton2.setEnabled(false);
                buyOpenButton.setEnabled(false);
                latestPriceText.setEnabled(false);
                bdFlag = false;
            } else if (mOrderState == 101) {
                orderButton1.setEnabled(false);
                orderButton4.setEnabled(false);
                orderButton3.setEnabled(false);
                orderButton2.setEnabled(true);
                buyOpenButton.setEnabled(false);
                latestPriceText.setEnabled(true);
                bdFlag = false;
            } else {
                orderButton1.setEnabled(true);
                orderButton4.setEnabled(true);
                orderButton3.setEnabled(true);
                orderButton2.setEnabled(true);
                buyOpenButton.setEnabled(true);
                latestPriceText.setEnabled(true);
                bdFlag = false;
            }

            requestListQuery();
            this.updateAllData();
            PbCodeInfo code = PbGlobalData.getInstance().getCurrentOption();// 获取界面上的期权
            // holdStockData must already be set, or get fails on null. With no "data" array, the
            // refreshes, quote subscription and handler registration below are all skipped.
            JSONArray array = (JSONArray) holdStockData.get("data");
            if (array == null) {
                return;
            }
            String position = findOptionVolume(array, code);
            // A position of "0" is shown as blank.
            this.updateHQView(position.equalsIgnoreCase("0") ? "" : position, true);
            this.loadStepPriceInfo();
            this.updateAllView();
            this.requestMoneyData();
            this.requestHoldStock(null, null);
            this.subscribeQuotes();
            resetCountKeyboard();
            // The handler is registered again on every show, so data replies are routed to this
            // fragment.
            PbJYDataManager.getInstance().setHandler(mHandler);
        } else {
            // When hidden without bdFlag set, the state returns to 106 and all buttons are enabled
            // on the next show. With bdFlag set, the restricted state is kept.
            if (!bdFlag) {
                mOrderState = 106;
            }
        }
    }

}
