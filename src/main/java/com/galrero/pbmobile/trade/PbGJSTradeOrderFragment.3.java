package com.galrero.pbmobile.trade;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener,
        View.OnTouchListener,
        AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {
    ViewFlipper viewFlipper;
    LinearLayout contentLayout;

    private int[] requestIds;
    private int[] columnWidths;
    private ArrayList<PbTrendRecord> trendRecords;
    private ArrayList<PbDealRecord> dealRecords;
    private ArrayList<PbCJListData> cjListData;
    private JSONObject jsonRequest;
    private JSONObject accountJson;
    private JSONObject accountJson2;
    private JSONArray jsonArray;
    private int accountType;
    private int accountIndex;
    private PbModuleObject hqModule;
    private PbModuleObject moduleTrade;

    private PbQqSJPopWindow popPriceType;

    private PbQQCodePriceKeyBoard codePriceKeyBoard;
    private PbQHOrderCountKeyBoard countKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;

    public  PbTradeLocalRecord  mTradeRecordQBPC=null;

    public  ArrayList<String> mTradeWTBHArray;

    public PbTradeLocalRecord  mTradeRecordKJFS=null;

    public PbTradeLocalRecord  mTradeRecordZDWTPC=null;

    public PbTradeLocalRecord  mTradeRecordZDWTPJ=null;

    public PbTradeLocalRecord  mTradeRecordZDWT=null;

    public  ArrayList<Integer> mWTRequestCodeArray;

    public boolean mbFok = false;
    public boolean mbFak = false;

    private View addPriceView;
    private View subPriceView;
    private TextView labelTextView;
    private EditText priceEdit;
    private EditText amountEdit;

    private int defaultBuyOpenCode = 201;

    private int amountStep = 1;
    private TextView chooseOptionText;
    private int lastPriceIndex = -1;
    private boolean chaoYiMode = false;

    // Handles the price and count keyboards
    private View.OnClickListener priceKeyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_price_1 || id == R.id.btn_price_2 || id == R.id.btn_price_3
                    || id == R.id.btn_price_4 || id == R.id.btn_price_5 || id == R.id.btn_price_6
                    || id == R.id.btn_price_7 || id == R.id.btn_price_8 || id == R.id.btn_price_9
                    || id == R.id.btn_price_0) {
                String str = ((Button) v).getText().toString();

                // Replace rather than append when the field is empty, a preset price index is
                // active, or chaoYiMode is on, so a digit typed after a preset price starts a
                // fresh manual price instead of extending the preset text.
                if((priceEdit.getText().length() == 0 || lastPriceIndex != -1 || chaoYiMode))
                {
                    priceEdit.setText(str);
                }
                else if(str != null) {
                    str = priceEdit.getText().toString() + str;
                    priceEdit.setText(str);
                }

                // Any manually typed digit leaves preset pricing: the order mode and
                // lastPriceIndex are reset to -1, the label switches to the limit-price text and
                // the price-type popup goes back to its first entry, so stale preset state never
                // drives the order.
                setOrderMode(-1);
                lastPriceIndex = -1;
                labelTextView.setText(mActivity.getResources().getString(R.string.IDS_QHXianJiaWeitTuo));
                if (popPriceType != null) {
                    popPriceType.setCurrentSelected(0);
                    if (popPriceType.isShowing()) {
                        popPriceType.dismiss();
                    }
                }
                // Stepping up or down is re-enabled here because a manual limit price is now in
                // the field.
                addPriceView.setEnabled(true);
                subPriceView.setEnabled(true);
                updateOrderPriceBtn();
                updateOrderInfo();
                // Each price edit ends by refreshing the price buttons and order info and then
                // restarting the timer with a 100 argument; the other price keys below keep the
                // same order of steps.
                startKmslTimer(100);
            } else if (id == R.id.btn_count_1 || id == R.id.btn_count_2 || id == R.id.btn_count_3
                    || id == R.id.btn_count_4 || id == R.id.btn_count_5 || id == R.id.btn_count_6
                    || id == R.id.btn_count_7 || id == R.id.btn_count_8 || id == R.id.btn_count_9
                    || id == R.id.btn_count_0 || id == R.id.btn_count_00) {
                String str = ((Button) v).getText().toString();
                if (str == null) {
                    return;
                }
                // Count digits always append, including "00", with no limit on length and no
                // leading-zero check; the count is never replaced the way the price is.
                str = amountEdit.getText().toString() + str;
                amountEdit.setText(str);
            } else if (id == R.id.btn_price_point) {
                String str = ((Button) v).getText().toString();
                // The decimal point follows the same replace-or-append rule as the digits; no
                // check stops a second point from being appended.
                if((priceEdit.getText().length() == 0 || lastPriceIndex != -1 || chaoYiMode))
                {
                    priceEdit.setText(str);
                }
                else if(str != null) {
                    str = priceEdit.getText().toString() + str;
                    priceEdit.setText(str);
                }

                setOrderMode(-1);
                lastPriceIndex = -1;
                updateOrderPriceBtn();
                updateOrderInfo();
                startKmslTimer(100);
            } else if (id == R.id.btn_price_clear) {
                priceEdit.setText("");
                lastPriceIndex = -1;
                setOrderMode(-1);
                updateOrderPriceBtn();
                updateOrderInfo();
                startKmslTimer(100);
            } else if (id == R.id.btn_count_clear) {
                amountEdit.setText("");
            } else if (id == R.id.btn_price_del) {
                // Only a manually entered price is trimmed one character at a time; a preset or
                // chaoYiMode price is not numeric text the user typed, so delete clears it
                // completely.
                if((lastPriceIndex == -1 && !chaoYiMode) )
                {
                    if(priceEdit.getText().length() > 0)
                    {
                        String str = priceEdit.getText().toString();
                        str = str.substring(0, str.length()-1);
                        priceEdit.setText(str);
                    }
                }
                else
                {
                    priceEdit.setText("");
                }
                setOrderMode(-1);
                lastPriceIndex = -1;
                updateOrderPriceBtn();
                updateOrderInfo();
                startKmslTimer(100);
            } else if (id == R.id.btn_count_del) {
                // On an empty count field, delete returns at once, so substring never sees a
                // length of zero.
                if(amountEdit.getText().length() <= 0)
                {
                    return;
                }
                String str = amountEdit.getText().toString();
                str = str.substring(0, str.length()-1);
                amountEdit.setText(str);
            } else if (id == R.id.btn_price_wc) {
                codePriceKeyBoard.dismiss();
            } else if (id == R.id.btn_count_wc) {
                countKeyBoard.dismiss();
            } else if (id == R.id.btn_count_first) {
                // The four quick-count keys read user-set amounts from preferences, with defaults
                // 5, 10, 15 and 20 when nothing is stored; String.valueOf on an int never yields
                // null, so the null checks after them never return.
                int first = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count1_gjs", 5);
                String str = String.valueOf(first);
                if (str == null) {
                    return;
                }
                amountEdit.setText(str);
            } else if (id == R.id.btn_count_second) {
                int second = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count2_gjs", 10);
                String str = String.valueOf(second);
                if (str == null) {
                    return;
                }
                amountEdit.setText(str);
            } else if (id == R.id.btn_count_third) {
                int third = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count3_gjs", 15);
                String str = String.valueOf(third);
                if (str == null) {
                    return;
                }
                amountEdit.setText(str);
            } else if (id == R.id.btn_count_fourth) {
                int fourth = PbPreferenceEngine.getInstance().getInt("com.rizhaodazong.preference.application", "set_count4_gjs", 20);
                String str = String.valueOf(fourth);
                if (str == null) {
                    return;
                }
                amountEdit.setText(str);
            } else if (id == R.id.btn_price_duishoujia) {
                // The three quick-price keys choose entries 0, 1 and 2 of the shared sKjbjTypesSH
                // table, so their meaning follows that table's order.
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[0]);
                updateOrderPriceBtn();
                updateOrderInfo();
                startKmslTimer(100);
            } else if (id == R.id.btn_price_zuixinjia) {
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[1]);
                updateOrderPriceBtn();
                updateOrderInfo();
                startKmslTimer(100);
            } else if (id == R.id.btn_price_guadanjia) {
                setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[2]);
                updateOrderPriceBtn();
                updateOrderInfo();
                startKmslTimer(100);
            } else if (id == R.id.btn_price_chaojia) {
                // The chaojia key is accepted but has no effect here.
                return;
            } else if (id == R.id.pb_key_fok) {
                // FOK and FAK are mutually exclusive: turning one on clears the other and updates
                // its checkbox, while turning it off leaves the other as it was. Both may be off.
                if (mbFok) {
                    mbFok = false;
                } else {
                    mbFok = true;
                    mbFak = false;
                    setFakChecked(mbFak);
                }

                setFokChecked(mbFok);
            } else if (id == R.id.pb_key_fak) {
                if (mbFak) {
                    mbFak = false;
                } else {
                    mbFak = true;
                    mbFok = false;
                    setFokChecked(mbFok);
                }

                setFakChecked(mbFak);
            }
        }
    };

    // Handles the digit and letter keyboards for the contract code input
    private View.OnClickListener digitKeyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String str;
            int id = v.getId();
            if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2
                    || id == R.id.btn_digit_3 || id == R.id.btn_digit_4 || id == R.id.btn_digit_5
                    || id == R.id.btn_digit_6 || id == R.id.btn_digit_7 || id == R.id.btn_digit_8
                    || id == R.id.btn_digit_9) {
                str = ((TextView) v).getText().toString();
                if(chooseOptionText.getText().length() == 0)
                {
                    chooseOptionText.setText(str);
                }
                else if(str != null) {
                    str = chooseOptionText.getText().toString() + str;
                    chooseOptionText.setText(str);
                } else {
                    return;
                }
            } else if (id == R.id.btn_digit_600 || id == R.id.btn_digit_601 || id == R.id.btn_digit_000
                    || id == R.id.btn_digit_002 || id == R.id.btn_digit_300) {
                str = ((Button) v).getText().toString();
                if(chooseOptionText.getText().length() == 0)
                {
                    chooseOptionText.setText(str);
                }
                else if(str != null) {
                    str = chooseOptionText.getText().toString() + str;
                    chooseOptionText.setText(str);
                } else {
                    return;
                }
            } else if (id == R.id.btn_digit_confirm) {
                digitKeyBoard.dismiss();
            } else if (id == R.id.btn_digit_back) {
                // The digit back key is accepted but has no effect here.
                return;
            } else if (id == R.id.btn_digit_ABC) {
                digitKeyBoard.dismiss();
            } else if (id == R.id.btn_digit_clear) {
                // Clear does nothing on empty text; otherwise it empties the code completely.
                if(chooseOptionText.getText().length() <= 0)
                {
                    return;
                }
                str = "";
                chooseOptionText.setText(str);
            } else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d || id == R.id.btn_zm_e || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g || id == R.id.btn_zm_h || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p || id == R.id.btn_zm_q || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s || id == R.id.btn_zm_t || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y || id == R.id.btn_zm_z) {
                str = ((Button) v).getText().toString();
                if(chooseOptionText.getText().length() == 0)
                {
                    chooseOptionText.setText(str);
                }
                else if(str != null) {
                    str = chooseOptionText.getText().toString() + str;
                    chooseOptionText.setText(str);
                } else {
                    return;
                }
            } else if (id == R.id.btn_zm_space) {
                str = ((Button) v).getText().toString();
                if(chooseOptionText.getText().length() == 0)
                {
                    chooseOptionText.setText(str);
                }
                else if(str != null) {
                    str = chooseOptionText.getText().toString() + str;
                    chooseOptionText.setText(str);
                } else {
                    return;
                }
            } else if (id == R.id.btn_zm_123) {
                zmKeyBoard.dismiss();
            } else if (id == R.id.btn_zm_confirm) {
                zmKeyBoard.dismiss();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initData() {
        Bundle b = getArguments();
        if (b != null) {
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.MarketID = b.getShort("STOCK_MARKET");
            codeInfo.ContractID = b.getString("STOCK_CODE");
            // A market ID of 0 or a missing code means no contract was passed; the current option
            // and the default buy-open code then stay as they were.
            if(codeInfo.MarketID != 0
                    && codeInfo.ContractID != null) {
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
                // The "mmlb" flag defaults to true, which selects 201 below. The default code
                // changes only for instruments that isStockSHGoldXH matches; for all others it
                // stays 201.
                boolean sell = b.getBoolean("mmlb", true);

                PbNameTable mNameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
                if (mNameTable != null) {
                    PbNameTableItem item = new PbNameTableItem();
                    // The item is filled by lookup. Its MarketID and GroupFlag, not the requested
                    // ones, decide the isStockSHGoldXH test.
                    mNameTable.getItemData(item, codeInfo.MarketID, codeInfo.ContractID);
                    if (PbDataTools.isStockSHGoldXH(item.MarketID, item.GroupFlag)) {
                        defaultBuyOpenCode = sell ? 201 : 202;
                    }
                }
            }
        }

        // requestIds has a fixed size of 20; whatever indexes it must stay within that range.
        requestIds = new int[20];
        mWTRequestCodeArray = new ArrayList<>();
        columnWidths = new int[4];
        accountJson = new JSONObject();
        jsonRequest = new JSONObject();
        accountJson2 = new JSONObject();
        jsonArray = new JSONArray();
        accountType = 802201;
        accountIndex = 802201;
        hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        moduleTrade = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleTrade);
        trendRecords = PbGlobalData.getInstance().getTrendDataArray();
        dealRecords = PbGlobalData.getInstance().getDealDataArray();

        mPagerId = 802201;
        // Each local trade record is created only when it is null, so records already present
        // survive a repeat of initData. mTradeWTBHArray and the other lists below, however, are
        // replaced on every call.
        if(mTradeRecordQBPC == null){
            mTradeRecordQBPC = new PbTradeLocalRecord();
        }
        if(mTradeRecordKJFS == null){
            mTradeRecordKJFS = new PbTradeLocalRecord();
        }
        if(mTradeRecordZDWTPC == null){
            mTradeRecordZDWTPC = new PbTradeLocalRecord();
        }
        if(mTradeRecordZDWTPJ == null){
            mTradeRecordZDWTPJ = new PbTradeLocalRecord();
        }
        if(mTradeRecordZDWT == null){
            mTradeRecordZDWT = new PbTradeLocalRecord();
        }
        mTradeWTBHArray = new ArrayList<String>();

        cjListData = new ArrayList<>();

        // The amount step is read from a separate preference file, not the one used for the quick
        // counts, and defaults to 1.
        amountStep = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_GJS", 1);

        // Records are loaded and the monitor page refreshed before super.initData(), so they use
        // the fields set up above.
        loadZjRecords();
        refreshMonitorPage();
        super.initData();
    }

}
