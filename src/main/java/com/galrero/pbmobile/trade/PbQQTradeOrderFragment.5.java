package com.galrero.pbmobile.trade;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbQqCCView;
import com.galrero.pbmobile.customui.PbQqKCView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbQqSelfView;
import com.galrero.pbmobile.customui.PbQqTrendFiveView;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeOrderFragment
        extends PbBaseFragment
        implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, ProfitCheckManager.AfterCheck {
    private static final int PAGE_ONE = 1;
    private static final int DEFAULT_MODE = 2;

    View fragmentRoot;
    private ImageView leftBackImage;
    private View leftBackLayout;
    private ImageView mNextArrow;
    private View mNextOptionBtn;
    private TextView latestPriceText2;
    private TextView buyPriceText1;
    private TextView buyPriceText2;
    private TextView orderTextView3;
    private TextView orderTextView4;
    private TextView buyOpenTextView;
    private CheckBox bdCheckBox;
    private EditText priceEdit;
    private EditText amountEdit;
    private View addPriceView;
    private View limitPriceView;
    private View orderButton1,orderButton2,orderButton3,orderButton4,buyOpenButton;
    private View mBDExtraView;
    View bottomView;

    ViewFlipper contentFlipper;
    private TextView priceTypeLabel;

    private PbQqSJPopWindow mPricePopWindow;
    private View priceTypeAnchor;
    private ArrayList<PbCodeInfo> codeInfoList;

    public View mView;

    private PbTrendLineView trendLineView;
    private PbQqTrendFiveView trendFiveView;
    private PbQqCCView ccView;
    private PbQqKCView kcView;
    private PbQqSelfView selfView;
    private int currentViewMode = 0;
    private PbCodeInfo currentCodeInfo = null;
    private PbStockRecord currentOptionRecord = null;
    private PbStockRecord currentRecordRef = null;
    private JSONObject holdStockData;

    public boolean mbFok = false;
    private boolean bdFlag = false;
    private float mPriceStep = 0.0001f;
    private int mPriceDecimal = 4;
    private int amountStep = 1;
    private int keyboardType = DEFAULT_MODE;

    public int mViewSwitcherIndex = 0;
    private int optionIndex = 0;

    private PbQQCodePriceKeyBoard priceKeyBoard;

    private int mOrderState = 106;

    private boolean ccFlag = true;
    private int alertType = -1;
    private boolean beyondLimitFlag = false;

    private char directionChar;
    private char kpbzFlag;
    private String directionText;
    private int[] orderAmounts = {100,101,102,103};
    private int[] activeButtonIds = null;
    private int[] orderValues = new int[4];
    int baseOrderType = 100;
    int checkStage = 0;
    /**
     * Only one child is kept in contentFlipper, so each case either builds the target view or
     * reuses a cached one; selecting the index already shown returns without touching the flipper.
     */
    private void switchView(int targetIndex, boolean animation) {
        View targetView = null;
        switch (targetIndex) {
            case 0: {
                // mViewSwitcherIndex is updated before the view is shown, so a repeat call with
                // the same index is a no-op even if animation was false the first time.
                if (mViewSwitcherIndex != targetIndex) {
                    mViewSwitcherIndex = targetIndex;
                    if (null == ccView) {
                        ccView = new PbQqCCView(mActivity, handler, ccFlag);
                    }

                    targetView = ccView;
                } else {
                    return;
                }
            }
            break;
            case 1: {
                if (mViewSwitcherIndex != targetIndex) {
                    mViewSwitcherIndex = targetIndex;
                    if (null == kcView) {
                        kcView = new PbQqKCView(mActivity, handler);
                    }

                    // This case and case 3 show their view and return here instead of falling
                    // through to the shared showFlipperView call at the end.
                    if (animation) {
                        showFlipperView(targetIndex, kcView);
                    }

                    refreshKcView();
                } else {
                    return;
                }
                return;
            }

            case 2: {
                if (mViewSwitcherIndex != targetIndex) {
                    mViewSwitcherIndex = targetIndex;
                    if (null == trendFiveView) {
                        trendFiveView = new PbQqTrendFiveView(mActivity, handler);
                    }
                    View viewUp = mView.findViewById(R.id.fragment_up);
                    ViewGroup.LayoutParams layoutParams = viewUp.getLayoutParams();
                    // The available height is converted to dp so it can be compared with the 200dp
                    // cap. For example, at density 3.0, 900px becomes 300dp, which is over the
                    // cap, so the five-level view height is set to dip2px(200) = 600px.
                    int usableHeight = viewUp.getHeight();
                    usableHeight = px2dip(mActivity, usableHeight);
                    if (usableHeight >= 200) {
                        usableHeight = dip2px(mActivity, 200);

                        // Measuring all children lets the flipper size itself to the capped child
                        // height instead of only the visible child.
                        contentFlipper.setMeasureAllChildren(true);
                        ViewGroup.LayoutParams layoutParams1 = trendFiveView.getLayoutParams();
                        layoutParams1.height = usableHeight;
                    }

                    refreshTrendFiveView();
                    targetView = trendFiveView;
                } else {
                    return;
                }
            }
            break;
            case 3: {
                if (mViewSwitcherIndex != targetIndex) {
                    mViewSwitcherIndex = targetIndex;
                    // The trend line view is created once and then refreshed with both the option
                    // record and its underlying record on every switch to this page.
                    if (null == trendLineView) {
                        trendLineView = new PbTrendLineView(mActivity, false, false, true, false);
                    }

                    trendLineView.updateData(currentOptionRecord, currentRecordRef);
                    if (animation) {
                        showFlipperView(targetIndex, trendLineView);
                    }

                    // Unlike the other cases, this one always returns after this block, including
                    // when the index is unchanged.
                    requestTrendQuery();
                }
            }
            return;
            case 4: {
                if (mViewSwitcherIndex != targetIndex) {
                    mViewSwitcherIndex = targetIndex;
                    // A new self view is built on every switch to this page, so it always starts
                    // from freshly loaded data rather than cached state.
                    PbQqSelfView oldSelfView = selfView;
                    selfView = new PbQqSelfView(mActivity, handler);
                    selfView.updateData();

                    targetView = selfView;
                } else {
                    return;
                }
            }
            break;
            default:
                return;
        }

        // Only reached by cases 0, 2 and 4; with animation false the index is recorded but the
        // flipper keeps its current child.
        if (animation) {
            showFlipperView(targetIndex, targetView);
        }
    }

    /**
     * Rounds to the nearest pixel for positive values. For example, 100dp at density 1.5 gives 150
     * + 0.5, which truncates to 150.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * This is the inverse of dip2px with the same half-up rounding. For example, 301px at density
     * 2.0 gives 150.5 + 0.5, which truncates to 151.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    private void showFlipperView(int targetIndex, View targetView) {
        // currentViewMode is only updated here, so it tracks what the flipper actually shows,
        // while mViewSwitcherIndex tracks the requested page.
        if (targetIndex == currentViewMode) {
            return;
        }

        // The new child is appended and shown first, then the old child at index 0 is removed, so
        // the flipper never holds more than one view between switches.
        contentFlipper.addView(targetView);
        currentViewMode = targetIndex;
        contentFlipper.showNext();
        contentFlipper.removeViewAt(0);
    }

    //更新合约数据
    public void updateOptionData(boolean marketHourSwitch) {
        // If no option is selected globally, the previously selected contract stays in effect.
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentCodeInfo = PbGlobalData.getInstance().getCurrentOption();
        }

        if (currentCodeInfo != null) {
            PbStockRecord option = new PbStockRecord();
            // Records are only replaced when the quote lookup succeeds; on failure the previous
            // option and underlying records stay in place.
            if (PbHQDataManager.getInstance().getHQData_QQ().getData(option, currentCodeInfo.MarketID, currentCodeInfo.ContractID, false)) {
                currentOptionRecord = option;
                PbStockRecord stock = new PbStockRecord();
                if (currentOptionRecord.OptionRecord != null && PbHQDataManager.getInstance().getHQData_Other().getData(stock, currentOptionRecord.OptionRecord.StockMarket, currentOptionRecord.OptionRecord.StockCode, true)) {
                    currentRecordRef = stock;
                }
            }
        }

        // A full refresh, rather than a market-hour switch, also clears the covered-order flag and
        // returns the order state to its idle value 106.
        if (!marketHourSwitch) {
            openAccountActivity();
            refreshMonitorPage();
            scheduleKMSLRequest(100L);

            bdFlag = false;
            bdCheckBox.setChecked(false);
            mOrderState = 106;
        }
    }

    //刷新合约与持仓数据
    public void updateAllData(){
        updateOptionData(false);
        loadMoneyData();
        updateChiCang(false);
    }

    //刷新持仓数据
    public void updateChiCang(boolean marketHourSwitch){
        if (ccView != null){
            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData!=null){
                holdStockData = currentTradeData.GetHoldStock();
                ccView.updateData(holdStockData);
            }
        }
    }


    //五档视图刷新数据
    private void refreshTrendFiveView() {
        if (trendFiveView != null) {
            trendFiveView.updateData(currentOptionRecord);
        }
    }

    //KC视图刷新数据
    private void refreshKcView() {
        if (kcView != null) {
            kcView.updateData();
        }
    }

    public void setPriceEditContent(String SJname) {
        if (null != currentOptionRecord) {
            // Markets 1021 and 1091 use the SZ price-type tables; every other market uses the SH
            // tables. If no record is loaded, the previous keyboard type is kept.
            if (currentOptionRecord.MarketID == 1021 || currentOptionRecord.MarketID == 1091) {
                keyboardType = 3;
            }else {
                keyboardType = DEFAULT_MODE;
            }

        }

        if (keyboardType == 3) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZ, SJname);
            // An empty or unknown name means a plain limit price, signalled by alertType -1.
            if (SJname.isEmpty() || index < 0) {
                alertType = -1;
            } else {
                alertType = PbQqSJPopWindow.sKjbjModeSZ[index];
            }
        } else {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, SJname);
            if (SJname.isEmpty() || index < 0) {
                alertType = -1;
            } else {
                alertType = PbQqSJPopWindow.sKjbjModeSH[index];
            }
        }

        if(beyondLimitFlag){
            String sj = PbQqSJPopWindow.sKjbjTypesSH[alertType];
            SJname = sj.substring(0,sj.length()-1)+getResources().getString(R.string.IDS_ChaoYi);
        }

        priceEdit.setText(SJname);

        // Limit-style types (-1, 0, 1, 2) and beyond-limit prices keep the price step buttons and
        // FOK available. Every other type is a market order, so FOK is cleared and price stepping
        // is disabled.
        if (alertType == -1 || alertType == 0 || alertType == 1 || alertType == 2 || beyondLimitFlag){
            priceTypeLabel.setText(mActivity.getResources().getString(R.string.IDS_QQ_XianzJia));
            if (mPricePopWindow != null) {
                mPricePopWindow.setCurrentSelected(0);
                if (mPricePopWindow.isShowing()) {
                    mPricePopWindow.dismiss();
                }
            }
            if (priceKeyBoard != null) {
                priceKeyBoard.setFoKEnabled(true);
            }
            limitPriceView.setEnabled(true);
            addPriceView.setEnabled(true);
        }else {
            priceTypeLabel.setText(mActivity.getResources().getString(R.string.IDS_QQ_ShiJia));
            mbFok = false;
            setFokVisible(mbFok);
            if (priceKeyBoard != null) {
                priceKeyBoard.setFoKEnabled(false);
            }
            limitPriceView.setEnabled(false);
            addPriceView.setEnabled(false);
        }

    }
    public void updateOrderPriceBtn(){
        if (this.currentOptionRecord==null){
            buyPriceText2.setText("--");
            buyPriceText1.setText("--");
            orderTextView3.setText("--");
            orderTextView4.setText("--");
            buyOpenTextView.setText("--");
            latestPriceText2.setText("--");
        }else{
            // The default price for the last order direction is used unless one of the
            // quote-driven types below overrides it.
            String s = this.getDefaultOrderPrice(directionChar);
            if (alertType == 0 && !beyondLimitFlag){
                s = PbViewTools.getStringByFieldID(this.currentOptionRecord, 72);
                String s1= PbViewTools.getStringByFieldID(this.currentOptionRecord, 73);
                buyPriceText1.setText(s1);
                buyPriceText2.setText(s);

                orderTextView3.setText(s);
                orderTextView4.setText(s1);
                buyOpenTextView.setText(s1);
            }else if (alertType == 1 && !beyondLimitFlag){
                String s2 = PbViewTools.getStringByFieldID(this.currentOptionRecord, 5);
                String s1= PbViewTools.getStringByFieldID(this.currentOptionRecord, 5);

                buyPriceText1.setText(s2);
                buyPriceText2.setText(s1);
                orderTextView3.setText(s1);
                orderTextView4.setText(s2);
                buyOpenTextView.setText(s2);
                s=s1;
            }else if (alertType == 2 && !beyondLimitFlag){
                String s2= PbViewTools.getStringByFieldID(this.currentOptionRecord, 72);
                String s1= PbViewTools.getStringByFieldID(this.currentOptionRecord, 73);
                buyPriceText1.setText(s2);
                buyPriceText2.setText(s1);
                orderTextView3.setText(s1);
                orderTextView4.setText(s2);
                buyOpenTextView.setText(s2);
                s=s1;
            }else {
                // For beyond-limit pricing, each side is moved one price step past its quote: s2
                // is rounded up and s1 is rounded down, both to mPriceDecimal places.
                if (beyondLimitFlag){
                    String s2 = "";
                    String s1 = "";
                    if (alertType == 0){
                        s2 = PbViewTools.getStringByFieldID(this.currentOptionRecord, 73);
                        s1 = PbViewTools.getStringByFieldID(this.currentOptionRecord, 72);
                    }else if (alertType == 1){
                        s2 = PbViewTools.getStringByFieldID(this.currentOptionRecord, 5);
                        s1 = PbViewTools.getStringByFieldID(this.currentOptionRecord, 5);
                    }else if (alertType == 2){
                        s2= PbViewTools.getStringByFieldID(this.currentOptionRecord, 72);
                        s1= PbViewTools.getStringByFieldID(this.currentOptionRecord, 73);
                    }
                    // An empty quote is shown as "--", and a "----" placeholder is passed through
                    // unchanged, so the step rounding only ever sees numeric text.
                    if (s2.isEmpty()){
                        s2 = "--";
                    }else if (!s2.equalsIgnoreCase("----")) {
                        s2 = PbViewTools.getPriceByStep(s2, mPriceStep, true, mPriceDecimal);
                    }

                    if (s1.isEmpty()){
                        s1 = "--";
                    }else if (!s1.equalsIgnoreCase("----")) {
                        s1 = PbViewTools.getPriceByStep(s1, mPriceStep, false, mPriceDecimal);
                    }
                    buyPriceText1.setText(s2);
                    buyPriceText2.setText(s1);
                    orderTextView3.setText(s1);
                    orderTextView4.setText(s2);
                    buyOpenTextView.setText(s2);
                    s=s1;
                }else{
                    if (s.isEmpty()){
                        s = "--";
                    }
                    buyPriceText1.setText(s);
                    buyPriceText2.setText(s);
                    orderTextView3.setText(s);
                    orderTextView4.setText(s);
                    buyOpenTextView.setText(s);
                }
            }
            latestPriceText2.setText(s);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.left_back_relativelayout) {
            // The back and next controls are both re-enabled before switching, so reaching one end
            // of the list never leaves the other direction disabled.
            if (optionIndex > 0) {
                leftBackLayout.setEnabled(true);
                leftBackLayout.setClickable(true);
                mNextOptionBtn.setEnabled(true);
                mNextOptionBtn.setClickable(true);
                leftBackImage.setEnabled(true);
                mNextArrow.setEnabled(true);
                switchOption(true);
                return;
            }
            leftBackLayout.setEnabled(false);
            leftBackLayout.setClickable(false);
            leftBackImage.setEnabled(false);
        } else if (viewId == R.id.right_next_relativelayout) {
            // optionIndex must stay within codeInfoList; at the last item the next control is
            // disabled instead of switching.
            if (optionIndex < codeInfoList.size() - 1) {
                leftBackLayout.setEnabled(true);
                leftBackLayout.setClickable(true);
                mNextOptionBtn.setEnabled(true);
                mNextOptionBtn.setClickable(true);
                leftBackImage.setEnabled(true);
                mNextArrow.setEnabled(true);
                switchOption(false);
                return;
            }
            mNextOptionBtn.setEnabled(false);
            mNextOptionBtn.setClickable(false);
            mNextArrow.setEnabled(false);
        } else if (viewId == R.id.qq_jy_option_choose) {
            Intent intent = new Intent();
            PbUICommand command = new PbUICommand(802207, this.mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(command);
        } else if (viewId == R.id.pb_jy_qq_price_type) {
            if (mPricePopWindow == null) {
                // Market 1020 is only the fallback used when the pop window is first built without
                // a loaded option.
                short marketId = currentOptionRecord != null ? currentOptionRecord.MarketID : (short) 1020;
                mPricePopWindow = new PbQqSJPopWindow(this.mActivity, this, marketId, this.handler);
            }
            mPricePopWindow.setOutsideTouchable(true);
            mPricePopWindow.setFocusable(false);
            priceEdit.getText().toString();
            if (currentOptionRecord != null) {
                mPricePopWindow.resetMarket(currentOptionRecord.MarketID);
            } else {
                mPricePopWindow.resetMarket((short) 0);
            }
            mPricePopWindow.showAsDropDown(priceTypeAnchor, 0, 0);
        } else if (viewId == R.id.qq_reduceprice) {
            if (currentOptionRecord == null) {
                return;
            }
            String price;
            // With a plain limit price, the step is taken from the typed price. Otherwise it
            // starts from the quote, and any stepped price turns the order back into a limit price
            // (-1).
            if (alertType == -1 && !beyondLimitFlag) {
                price = priceEdit.getText().toString();
                priceEdit.setText(PbViewTools.getPriceByStep(price, mPriceStep, false, mPriceDecimal));
                alertType = -1;
                updatePriceType(-1);
                return;
            }
            // A blank quote means no usable price, so the user is warned and the price field is
            // left unchanged.
            price = getQuotePrice('0', false);
            if (!price.isEmpty()) {
                priceEdit.setText(PbViewTools.getPriceByStep(price, mPriceStep, false, mPriceDecimal));
                alertType = -1;
                updatePriceType(-1);
                return;
            }
            Toast.makeText(this.mActivity, "\u65e0\u6cd5\u83b7\u53d6\u6b63\u786e\u7684\u4ef7\u683c", Toast.LENGTH_SHORT).show();
        } else if (viewId == R.id.qq_addprice) {
            if (currentOptionRecord == null) {
                return;
            }
            String price;
            if (alertType == -1 && !beyondLimitFlag) {
                price = priceEdit.getText().toString();
                priceEdit.setText(PbViewTools.getPriceByStep(price, mPriceStep, true, mPriceDecimal));
                alertType = -1;
                updatePriceType(-1);
                return;
            }
            price = getQuotePrice('1', true);
            if (!price.isEmpty()) {
                priceEdit.setText(PbViewTools.getPriceByStep(price, mPriceStep, true, mPriceDecimal));
                alertType = -1;
                updatePriceType(-1);
                return;
            }
            Toast.makeText(this.mActivity, "\u65e0\u6cd5\u83b7\u53d6\u6b63\u786e\u7684\u4ef7\u683c", Toast.LENGTH_SHORT).show();
        } else if (viewId == R.id.qq_reduceamount) {
            if (currentOptionRecord == null) {
                return;
            }
            String amountText = amountEdit.getText().toString();
            if (amountText.length() <= 0) {
                return;
            }
            int amount;
            // Decimal input such as "3.0" falls back to a double parse and is truncated toward
            // zero.
            try {
                amount = Integer.parseInt(amountText);
            } catch (Exception ex) {
                amount = (int) Double.parseDouble(amountText);
            }
            // The amount never goes below 0. A negative entry is reset to 0, and a step past zero
            // is clamped.
            if (amount < 0) {
                amountEdit.setText("0");
            } else {
                int newAmount = amount - amountStep;
                if (newAmount < 0) {
                    newAmount = 0;
                }
                amountEdit.setText(String.valueOf(newAmount));
            }
        } else if (viewId == R.id.qq_addamount) {
            if (currentOptionRecord == null) {
                return;
            }
            String amountText = amountEdit.getText().toString();
            if (amountText.length() <= 0) {
                return;
            }
            int amount;
            try {
                amount = Integer.parseInt(amountText);
            } catch (Exception ex) {
                amount = (int) Double.parseDouble(amountText);
            }
            amountEdit.setText(String.valueOf(amountStep + amount));
        } else {
            int orderType;
            // activeButtonIds holds 1-based slots into orderAmounts, so a value of 1 picks order
            // type 100.
            if (viewId == R.id.qq_order_1) {
                orderType = orderAmounts[activeButtonIds[0] - 1];
            } else if (viewId == R.id.qq_order_2) {
                orderType = orderAmounts[activeButtonIds[1] - 1];
            } else if (viewId == R.id.qq_order_3) {
                orderType = orderAmounts[activeButtonIds[2] - 1];
            } else if (viewId == R.id.qq_order_4) {
                orderType = orderAmounts[activeButtonIds[3] - 1];
            } else if (viewId == R.id.order_buy_2open) {
                orderType = 104;
            } else if (viewId == R.id.order_sell_2ping) {
                orderType = 105;
            } else {
                return;
            }
            placeOrder(orderType);
        }
    }

    //设置选中合约数据并刷新行情。此方法向外部提供
    public void updateTradeOrderOptionData(String contractID){
        this.updateOptionData(false);
        this.updateHQView(contractID,true);
    }


    private void placeOrder( int index) {
        if (this.currentOptionRecord == null) return;
        // Unless a covered order is already in state 102, the order state and buttons are reset to
        // idle before the new check starts.
        if (!this.bdFlag||this.mOrderState != 102) {
            this.mOrderState = 106;
            this.orderButton1.setEnabled(true);
            this.orderButton4.setEnabled(true);
            this.orderButton3.setEnabled(true);
            this.orderButton2.setEnabled(true);
            this.buyOpenButton.setEnabled(true);
            this.mBDExtraView.setEnabled(true);
            updateHoldSummary();
        }
        this.priceEdit.getText().toString().isEmpty();
        String amountText = this.amountEdit.getText().toString();
        // 买卖方向与开平标志
        if (index == 100 || index == 104) {
            directionChar = '0';
            kpbzFlag = '0';
        } else if (index == 101 || index == 105) {
            directionChar = '1';
            kpbzFlag = '1';
        } else if (index == 102) {
            directionChar = '1';
            kpbzFlag = '0';
        } else if (index == 103) {
            directionChar = '0';
            kpbzFlag = '1';
        }
        // The default price is read after the direction is set, because it depends on the
        // direction.
        directionText = this.getDefaultOrderPrice(directionChar);
        baseOrderType = index;

        ProfitCheckManager.PbTradeInfo tradeInfo = ProfitCheckManager.getInstance().createTradeInfo();
        tradeInfo.wtVolume = amountText;
        tradeInfo.averagePrice = getAveragePrice();
        tradeInfo.wtPrice=directionText;
        tradeInfo.BDFlag = bdFlag ? 1 : 0;
        tradeInfo.KPBZ = kpbzFlag;
        tradeInfo.MMLB = directionChar;
        tradeInfo.sjType = getSjTypeCode();
        // Stage 0 makes onCheckFinished open the first order confirmation once the price check
        // completes.
        checkStage = 0;
        startOrderCheck(tradeInfo);
    }

    private void startOrderCheck(ProfitCheckManager.PbTradeInfo tradeInfo){
        ProfitCheckManager.getInstance().startPriceCheck(this.mPagerId, this, this.currentOptionRecord, this.currentRecordRef, tradeInfo);
    }

    private String getAveragePrice() {
        String AveragePrice = "";
        // holdStockData is only refreshed while the position view exists, so this may read the
        // last loaded positions.
        if (this.holdStockData != null && this.currentOptionRecord != null) {
            JSONArray jsonArray =(JSONArray) this.holdStockData.get("data");
            if (jsonArray == null) {
                return AveragePrice;
            } else {
                for(int i = 0; i < jsonArray.size(); ++i) {
                    JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                    String tradeMarketNo = jsonObject.getAsString("54");
                    String tradeContractNo = jsonObject.getAsString("63");
                    StringBuffer HQcode = new StringBuffer();
                    short HQMarket = (short)PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarketNo, tradeContractNo, HQcode, (StringBuffer)null);
                    String code = HQcode.toString();
                    // Only a position whose trade market and code map to the current option's
                    // quote market and code is considered. The first match with field "112" equal
                    // to zero supplies the price.
                    if (this.currentOptionRecord.HQRecord != null && this.currentOptionRecord.HQRecord.MarketID == HQMarket && this.currentOptionRecord.HQRecord.ContractID.equalsIgnoreCase(code)) {
                        float dPosition = PbSTD.StringToValue(jsonObject.getAsString("112"));
                        float HQExchRation = PbSTD.StringToValue(jsonObject.getAsString("125"));
                        int holdFlag = HQExchRation > 1.0F ? 1 : HQExchRation == 1.0F ? 0 : -1;
                        boolean bEqualZero = dPosition == 0.0F;
                        if (bEqualZero) {
                            PbStockRecord contractRecordQQ = new PbStockRecord();
                            HQMarket = (short)PbTradeData.GetHQMarketFromTradeMarket(tradeMarketNo, tradeContractNo);
                            PbHQDataManager.getInstance().getHQData_QQ().getData(contractRecordQQ, HQMarket, tradeContractNo, false);
                            AveragePrice = jsonObject.getAsString("136");
                            // The price is shown with one more decimal than the contract's
                            // precision. For example, PriceDecimal 4 builds the format "%.5f".
                            // When PriceDecimal is 0, the raw text is kept.
                            if (contractRecordQQ.PriceDecimal != 0) {
                                String format = String.format("%%.%df", contractRecordQQ.PriceDecimal + 1);
                                AveragePrice = String.format(format, PbSTD.StringToValue(AveragePrice));
                            }
                            break;
                        }
                    }
                }

                return AveragePrice;
            }
        } else {
            return "";
        }
    }

    private int getOrderValue(int index) {
        return this.orderValues[index];
    }

    @Override
    public void onCheckFinished() {
        // checkStage tells which step the finished price check belongs to: 0 is the first order
        // confirmation, 1 continues the order, and 2 shows the entrust confirmation. Any other
        // value only dismisses the progress dialog.
        this.dissmissProgress();
        if (checkStage == 0){
            showOrderConfirmDialog(baseOrderType);
        }else if (checkStage == 1){
            continueAfterCheck();
        }else if (checkStage == 2){
            showEntrustConfirmDialog();
        }
    }

    @Override
    public void onProfitChecking() {
        this.showProfitCheckProgress();
    }
    private char getSjTypeCode()
    {
        char sjType = '0';
        if(this.alertType == 5)
            sjType = 'o';
        else if(this.alertType == 6)
            sjType = 'p';
        else if(this.alertType == 7)
            sjType = 'r';
        else if(this.alertType == 15)
            sjType = 's';
        else if(this.alertType == 16)
            sjType = 't';
        else if(this.alertType == 17)
            sjType = 'u';
        else if(this.alertType == 18)
            sjType = 'v';
        else if(this.alertType == 19)
            sjType = 'w';
        else if(this.mbFok)
            sjType = 'q';
        else
            sjType = '0';
        return sjType;
    }



}
