package com.galrero.pbmobile.trade;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        ProfitCheckManager.AfterCheck
{
    View fragmentRoot;
    View bottomView;

    private TextView firstValueText;
    private TextView mSellHoldCountView;
    private TextView mTotalBuyView;
    private TextView fourthValueText;

    private JSONObject holdStockData;
    private JSONObject mMoneyData;

    private JSONArray optionJsonArray;

    private PbCodeInfo currentCodeInfo = null;   //当前期权
    private PbStockRecord currentOptionRecord = null;    //当前期权的所有数据
    private PbQQCodePriceKeyBoard priceKeyBoard;

    private PbQHOrderCountKeyBoard countKeyBoard;
    public boolean mbFok = false;
    private boolean bdFlag = false;


    private PbQqSJPopWindow mPricePopWindow;


    public ArrayList<Integer> mWTRequestCodeArray;
    public ArrayList<Integer> mKJFSRequestCodeArray;

    private int[] mKMSLData;
    private PbModuleObject hqModule;
    private PbModuleObject tradeModule;
    private int cdAccountIndex;
    private int cdSeatIndex;
    private PbAlertDialog alertDialog;

    // 委托价格与数量
    private EditText priceEdit;   //限价
    private TextView priceTypeLabel;
    private EditText amountEdit;  //数量
    private View limitPriceView;
    private View addPriceView;
    private View mBDExtraView;

    private int amountStep = 1;

    private int[] mKMSLValues;

    public PbTradeLocalRecord mTradeRecordQBPC;
    public PbTradeLocalRecord mTradeRecordKJFS;
    public int mViewSwitcherIndex = 0;

    private int optionIndex = 0;

    private View orderButton1;
    private View orderButton2;
    private View orderButton3;
    private View orderButton4;
    private View buyOpenButton;

    private PbStockRecord leftOptionRecord = null;
    private PbStockRecord mNextOptionRecord = null;
    ViewFlipper contentFlipper;

    // 当前的委托类型
    private int mOrderState = 106;

    // 当前选中的快捷价格类型，-1 表示手动输入价格
    private int quickPriceType = -1;

    private boolean beyondLimitFlag = false;
    int checkStage = 0;

    private ArrayList<PbTrendRecord> trendRecordList;
    private ArrayList<PbTrendRecord> trendStockRecordList;



    private ArrayList<PbCodeInfo> codeInfoList;
    public ArrayList<String> mTradeWTBHArray;

    protected ExecutorService workerThread = Executors.newSingleThreadExecutor();

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // Checking switches to state 102: only orderButton3 stays enabled, and orderButton4
            // only when hasBDPosition() finds a position; the other order buttons and mBDExtraView
            // are turned off.
            if (isChecked) {
                bdFlag = true;
                mOrderState = 102;
                if (hasBDPosition()) {
                    orderButton4.setEnabled(true);
                } else {
                    orderButton4.setEnabled(false);
                }
                orderButton3.setEnabled(true);
                orderButton1.setEnabled(false);
                orderButton2.setEnabled(false);
                buyOpenButton.setEnabled(false);
                mBDExtraView.setEnabled(false);
            } else {
                bdFlag = false;
                // Unchecking restores state 106 and re-enables every order button only if the
                // state is still 106 or 102; any other state is left as it is, with its buttons
                // untouched.
                if (mOrderState == 106 || mOrderState == 102) {
                    mOrderState = 106;
                    orderButton1.setEnabled(true);
                    orderButton4.setEnabled(true);
                    orderButton3.setEnabled(true);
                    orderButton2.setEnabled(true);
                    buyOpenButton.setEnabled(true);
                    mBDExtraView.setEnabled(true);
                }
            }
            // Any toggle clears the four monitor values, then asks again for KMSL data after 100
            // ms and redraws the hold summary.
            refreshMonitorPage();
            scheduleKMSLRequest(100L);
            updateHoldSummary();
        }
    };

    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_price_0 || id == R.id.btn_price_1 || id == R.id.btn_price_2 || id == R.id.btn_price_3
                    || id == R.id.btn_price_4 || id == R.id.btn_price_5 || id == R.id.btn_price_6
                    || id == R.id.btn_price_7 || id == R.id.btn_price_8 || id == R.id.btn_price_9) {
                String digit = ((Button) view).getText().toString();
                // Digits append only while the price is hand-typed and not empty; if a quick price
                // type is active, the first digit replaces the shown quick price instead of
                // extending it.
                if (priceEdit.getText().length() != 0 && quickPriceType == -1) {
                    priceEdit.setText(priceEdit.getText().toString() + digit);
                } else {
                    priceEdit.setText(digit);
                }
                // Typing a digit always leaves quick price mode, so the label goes back to the
                // limit price text and the pop window selection goes back to its first entry.
                selectQuickPriceType(-1);
                quickPriceType = -1;
                priceTypeLabel.setText(mActivity.getResources().getString(R.string.IDS_QQ_XianzJia));
                if (mPricePopWindow != null) {
                    mPricePopWindow.setCurrentSelected(0);
                    if (mPricePopWindow.isShowing()) {
                        mPricePopWindow.dismiss();
                    }
                }
                limitPriceView.setEnabled(true);
                addPriceView.setEnabled(true);
                updateOrderPriceBtn();
                // Each price change schedules a KMSL request 100 ms later, so the values follow
                // the price as typed.
                scheduleKMSLRequest(100L);
            } else if (id == R.id.btn_count_1 || id == R.id.btn_count_2 || id == R.id.btn_count_3
                    || id == R.id.btn_count_4 || id == R.id.btn_count_5 || id == R.id.btn_count_6
                    || id == R.id.btn_count_7 || id == R.id.btn_count_8 || id == R.id.btn_count_9
                    || id == R.id.btn_count_0 || id == R.id.btn_count_00) {
                String digit = ((Button) view).getText().toString();
                // Count keys always append, so "00" adds two zeros, for example 3 then 00 gives
                // 300.
                amountEdit.setText(amountEdit.getText().toString() + digit);
            } else if (id == R.id.btn_price_point) {
                String point = ((Button) view).getText().toString();
                // The point follows the same rule as digits: it appends to a hand-typed price and
                // otherwise starts a new one.
                if (priceEdit.getText().length() != 0 && quickPriceType == -1) {
                    priceEdit.setText(priceEdit.getText().toString() + point);
                } else {
                    priceEdit.setText(point);
                }
                selectQuickPriceType(-1);
                quickPriceType = -1;
                updateOrderPriceBtn();
                scheduleKMSLRequest(100L);
            } else if (id == R.id.btn_price_clear) {
                priceEdit.setText("");
                selectQuickPriceType(-1);
                quickPriceType = -1;
                updateOrderPriceBtn();
                scheduleKMSLRequest(100L);
            } else if (id == R.id.btn_count_clear) {
                amountEdit.setText("");
            } else if (id == R.id.btn_price_del) {
                // A quick price is cleared whole on delete, since removing one character from it
                // would leave a price the user never typed.
                if (quickPriceType != -1) {
                    priceEdit.setText("");
                } else if (priceEdit.getText().length() > 0) {
                    String price = priceEdit.getText().toString();
                    priceEdit.setText(price.substring(0, price.length() - 1));
                }
                selectQuickPriceType(-1);
                quickPriceType = -1;
                updateOrderPriceBtn();
                scheduleKMSLRequest(100L);
            } else if (id == R.id.btn_count_del) {
                // Nothing to delete on an empty amount; returning here also skips substring on an
                // empty string.
                if (amountEdit.getText().length() <= 0) {
                    return;
                }
                String amount = amountEdit.getText().toString();
                amountEdit.setText(amount.substring(0, amount.length() - 1));
            } else if (id == R.id.btn_price_wc) {
                priceKeyBoard.dismiss();
            } else if (id == R.id.btn_count_wc) {
                countKeyBoard.dismiss();
            } else if (id == R.id.btn_count_first) {
                // The four quick amount buttons replace the amount with a stored preference; the
                // defaults are 5, 10, 15 and 20.
                amountEdit.setText(String.valueOf(PbPreferenceEngine.getInstance()
                        .getInt("com.rizhaodazong.preference.application", "set_count1_qq", 5)));
            } else if (id == R.id.btn_count_second) {
                amountEdit.setText(String.valueOf(PbPreferenceEngine.getInstance()
                        .getInt("com.rizhaodazong.preference.application", "set_count2_qq", 10)));
            } else if (id == R.id.btn_count_third) {
                amountEdit.setText(String.valueOf(PbPreferenceEngine.getInstance()
                        .getInt("com.rizhaodazong.preference.application", "set_count3_qq", 15)));
            } else if (id == R.id.btn_count_fourth) {
                amountEdit.setText(String.valueOf(PbPreferenceEngine.getInstance()
                        .getInt("com.rizhaodazong.preference.application", "set_count4_qq", 20)));
            } else if (id == R.id.btn_price_duishoujia) {
                selectQuickPriceType(0);
            } else if (id == R.id.btn_price_zuixinjia) {
                selectQuickPriceType(1);
            } else if (id == R.id.btn_price_guadanjia) {
                selectQuickPriceType(2);
            } else if (id == R.id.btn_price_chaojia) {
                // The button does nothing while the price keyboard reports it as not enabled.
                if (!priceKeyBoard.getChaoYiEnable()) {
                    return;
                }
                if (!beyondLimitFlag) {
                    beyondLimitFlag = true;
                }
                // The quick price type picks the entry of PbQqSJPopWindow.sKjbjTypesSH, so this
                // button works from the quick price chosen before it.
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[quickPriceType]);
                updateOrderPriceBtn();
                scheduleKMSLRequest(100L);
            } else if (id == R.id.pb_key_fok) {
                // Each press flips the FOK flag, and the keyboard is redrawn to match it.
                mbFok = !mbFok;
                updateFokState(mbFok);
            }
        }
    };


    /**
     * A single dialog is built once and kept; while it is showing, a new message only swaps its
     * text, so messages never stack up.
     */
    private void showMessageDialog(final String msg) {
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }

        if (alertDialog.isShowing()) {
            alertDialog.setMsg(msg);
        } else {
            alertDialog.setTitle("委托").setMsg(msg)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The confirm button only closes the progress display; the dialog
                            // itself cannot be closed by touch outside or by cancel.
                            dissmissProgress();
                        }
                    })
                    .show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PbCodeInfo globalCodeInfo = PbGlobalData.getInstance().getCurrentOption();

        if (globalCodeInfo != null && globalCodeInfo.ContractID != null && !globalCodeInfo.ContractID.isEmpty()) {
            mViewSwitcherIndex = 0;
        } else {
            mViewSwitcherIndex = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initData() {
        Bundle args = this.getArguments();

        // A code is taken from the arguments only when it is not null and the market ID is above
        // zero; otherwise an empty PbCodeInfo still becomes the current option.
        if (args != null) {
            PbCodeInfo codeInfo = new PbCodeInfo();
            String code = args.getString("STOCK_CODE");
            short marketID = args.getShort("STOCK_MARKET");
            if (code != null && marketID > 0) {
                codeInfo.MarketID = args.getShort("STOCK_MARKET");
                codeInfo.ContractID = args.getString("STOCK_CODE");
            }
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
        }
        // The buffers are made fresh on every initData, so data from a previous use of the
        // fragment is dropped.
        mKMSLValues = new int[20];

        mWTRequestCodeArray = new ArrayList<>();
        mKJFSRequestCodeArray = new ArrayList<>();

        mKMSLData = new int[4];
        holdStockData = new JSONObject();
        mMoneyData = new JSONObject();
        optionJsonArray = new JSONArray();
        cdAccountIndex = 802201;
        cdSeatIndex = 802201;
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
        trendRecordList = PbGlobalData.getInstance().getTrendDataArray();
        trendStockRecordList = PbGlobalData.getInstance().getTrendStockDataArray();

        mPagerId = 802201;
        // The local trade records are kept if they already exist, so calling initData again keeps
        // what they hold.
        if (mTradeRecordQBPC == null) {
            mTradeRecordQBPC = new PbTradeLocalRecord();
        }

        if (mTradeRecordKJFS == null) {
            mTradeRecordKJFS = new PbTradeLocalRecord();
        }
        mTradeWTBHArray = new ArrayList<String>();
        codeInfoList = new ArrayList<>();
        // The step used for amount changes comes from the settings, with 1 when it is not set.
        int temp = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QQ", 1);
        amountStep = temp;
        // Fields are filled before super.initData(), so the base class sees them ready.
        super.initData();
    }



    private void refreshMonitorPage() {
        // The four KMSL values go to zero and each text shows the null string until new data comes
        // in.
        if (mKMSLData != null) {
            mKMSLData[0] = 0;
            mKMSLData[1] = 0;
            mKMSLData[2] = 0;
            mKMSLData[3] = 0;
        }
        firstValueText.setText(getResources().getString(R.string.IDS_QH_NULL));
        mSellHoldCountView.setText(getResources().getString(R.string.IDS_QH_NULL));
        mTotalBuyView.setText(getResources().getString(R.string.IDS_QH_NULL));
        fourthValueText.setText(getResources().getString(R.string.IDS_QH_NULL));
    }

    public void clearOptionViews() {
        refreshMonitorPage();
    }

    private void refreshOptionList() {
        codeInfoList.clear();
        // Without a current option and its option record the list stays empty and the index goes
        // back to 0.
        if (currentCodeInfo == null || currentOptionRecord == null || currentOptionRecord.OptionRecord == null) {
            optionIndex = 0;
        } else {
            // The list holds options with the same underlying code, market, strike month and
            // call/put side as the current one.
            codeInfoList = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(currentOptionRecord.OptionRecord.StockCode,
                    currentOptionRecord.OptionRecord.StockMarket,
                    currentOptionRecord.OptionRecord.StrikeDateNoDay,
                    currentOptionRecord.OptionRecord.OptionCP);
            // Code match ignores case but the market must match exactly; if several entries match,
            // the last one wins.
            for (int i = 0; i < codeInfoList.size(); i++) {
                if (currentCodeInfo.ContractID.equalsIgnoreCase(codeInfoList.get(i).ContractID) &&
                        currentCodeInfo.MarketID == codeInfoList.get(i).MarketID) {
                    optionIndex = i;
                }
            }

        }

        loadAdjacentStocks();
    }

    /**
     * Fills the records just before and just after the current option in the list, for paging to
     * neighbours.
     */
    private void loadAdjacentStocks() {
        int size = codeInfoList.size();
        // An empty list clears both neighbour records.
        if (size <= 0) {
            leftOptionRecord = null;
            mNextOptionRecord = null;
            return;
        }
        // An index out of range leaves both neighbour records as they are.
        if (optionIndex >= size || optionIndex < 0) {
            return;
        }
        // The first option has no left neighbour and the last has no right one; in those cases the
        // old record is not cleared.
        if (optionIndex > 0) {
            if (leftOptionRecord == null) {
                leftOptionRecord = new PbStockRecord();
            }
            // A record that cannot be read from the quote data is set to null rather than left
            // holding old values.
            if (!PbHQDataManager.getInstance().getHQData_QQ().getData(leftOptionRecord,
                    codeInfoList.get(optionIndex - 1).MarketID, codeInfoList.get(optionIndex - 1).ContractID, false)) {
                leftOptionRecord = null;
            }
        }
        if (optionIndex < size - 1) {
            if (mNextOptionRecord == null) {
                mNextOptionRecord = new PbStockRecord();
            }
            if (!PbHQDataManager.getInstance().getHQData_QQ().getData(mNextOptionRecord,
                    codeInfoList.get(optionIndex + 1).MarketID, codeInfoList.get(optionIndex + 1).ContractID, false)) {
                mNextOptionRecord = null;
            }
        }
    }


}
