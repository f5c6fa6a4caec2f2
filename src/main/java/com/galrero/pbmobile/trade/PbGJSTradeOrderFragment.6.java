package com.galrero.pbmobile.trade;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbGJSTrendFiveView;
import com.galrero.pbmobile.customui.PbGjsKCView;
import com.galrero.pbmobile.customui.PbGjsSelfView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener{
    public View mView;
    LinearLayout contentLayout;
    ViewFlipper viewFlipper;
    private int viewSwitcherStep = 1;
    private PbQhCCView holdView;
    private PbGjsKCView kcView;
    private PbGJSTrendFiveView trendFiveView;
    private PbTrendLineView trendLineView;
    private PbGjsSelfView selfView;

    private JSONObject jsonRequest;
    private JSONObject accountJson;
    private JSONObject accountJson2;
    private PbQqSJPopWindow popPriceType;

    private char firstSeparatorChar;


    private PbCodeInfo codeInfo = null;
    private PbStockRecord stockRecord = null;

    private int[] columnWidths;
    private View buyRowView;
    private View addPriceView;

    private TextView availableTextView;
    private EditText priceEdit;
    private TextView maxTextView;

    private PbQQCodePriceKeyBoard codePriceKeyBoard;
    private TextView labelFive;
    private TextView labelSix;

    private TextView limitDownTextView;
    private TextView maxSellingText;

    public boolean mbFok = false;
    public boolean mbFak = false;
    private ArrayList<PbCodeInfo> codeInfoList;
    private int codeListIndex;

    private int selectedTabIndex = 0;
    private int currentIndex = -1;
    private int pendingCount = 2;
    public int mViewSwitcherIndex = 1;
    private boolean isRefreshing = false;
    private int positionTab = 0;

    int adjustedOffset = baseOffset - 5;
    private TextView labelTextView;

	private int lastPriceIndex = -1;
	private boolean chaoYiMode = false;
	private static final String chaoYiLabel = "超一";

    public void updateOptionDataForResume() {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            codeInfo = PbGlobalData.getInstance().getCurrentOption();
        }
        if (codeInfo != null) {
            PbStockRecord record = new PbStockRecord();
            boolean success = PbHQDataManager.getInstance().getHQData_Other().getData(record, codeInfo.MarketID, codeInfo.ContractID, false);
            if (success) {
                stockRecord = record;
                subscribeHQ(codeInfo, null);

                loadPriceStep();
                clearCountViews();
            } else {
                loadRecordFromNameTable(codeInfo);

                loadPriceStep();
                clearCountViews();
            }
        }

        // The timer is started after the record and subscription are set up, so the first tick
        // sees the current contract.
        startKmslTimer(100);
    }

    public void updateOptionData(boolean separating) {
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            codeInfo = PbGlobalData.getInstance().getCurrentOption();
        }
        if (!separating) {
            // The saved default order mode is read on every non-separating update, so a manual
            // price-type choice is overwritten whenever this runs with separating false.
            lastPriceIndex = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                    "DefaultOrderMode_GJS", 0);
            chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                    "DefaultOrderMode_CHAOYI_GJS", false);
            // The saved index is applied to the SH table before stockRecord is refreshed below, so
            // setPriceEditContent picks its table from the record of the previous contract, or
            // from the default pendingCount of 2.
            setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[lastPriceIndex]);

        }
        if (codeInfo != null) {
            PbStockRecord record = new PbStockRecord();
            boolean success = PbHQDataManager.getInstance().getHQData_Other().getData(record, codeInfo.MarketID, codeInfo.ContractID, false);
            if (success) {
                stockRecord = record;
                subscribeHQ(codeInfo, null);

                loadPriceStep();
                clearCountViews();
            } else {
                loadRecordFromNameTable(codeInfo);

                loadPriceStep();
                clearCountViews();
            }
        }

        // A separating update neither resets the saved price mode nor restarts the timer.
        if (!separating) {
            startKmslTimer(100);
        }
    }

    private void clearCountViews() {
        // Only the first four column widths are reset. The array is assumed to hold at least four
        // entries.
        if (columnWidths != null) {
            columnWidths[0] = 0;
            columnWidths[1] = 0;
            columnWidths[2] = 0;
            columnWidths[3] = 0;
        }
        labelFive.setText(getResources().getString(R.string.IDS_QH_NULL));
        labelSix.setText(getResources().getString(R.string.IDS_QH_NULL));

        limitDownTextView.setText(getResources().getString(R.string.IDS_QH_NULL));
        maxSellingText.setText(getResources().getString(R.string.IDS_QH_NULL));
    }

    // Builds the stock record from the name table when no quote data is cached yet
    private void loadRecordFromNameTable(PbCodeInfo code) {
        if (code == null)
            return;

        PbStockRecord record = new PbStockRecord();
        // If quote data already exists, it is left as is and nothing is rebuilt from the name
        // table.
        boolean success = PbHQDataManager.getInstance().getHQData_Other().getData(record, code.MarketID, code.ContractID, false);
        if (success)
            return;

        PbNameTable ntbl = PbHQDataManager.getInstance().getNameTable(code.MarketID);
        if (ntbl != null) {
            int num = ntbl.getNum(code.MarketID);
            for (int i = 0; i < num; i++) {
                PbNameTableItem item = ntbl.getItemData(i);
                if (item == null)
                    continue;

                // The match uses the market ID and a case-insensitive contract ID. The first match
                // wins and fills the record's static fields only.
                if (item.MarketID == code.MarketID
                        && code.ContractID.equalsIgnoreCase(item.ContractID)) {
                    stockRecord = record;
                    stockRecord.PriceDecimal = item.PriceDecimal;
                    stockRecord.PriceRate = item.PriceRate;
                    stockRecord.VolUnit = item.VolUnit;
                    stockRecord.ContractName = item.ContractName;
                    stockRecord.ContractID = item.ContractID;
                    stockRecord.MarketID = item.MarketID;
                    stockRecord.GroupCode = item.GroupCode;
                    stockRecord.GroupOffset = item.GroupOffset;
                    stockRecord.ExchContractID = item.ExchContractID;
                    stockRecord.GroupOffset = item.GroupOffset;
                    stockRecord.GroupFlag = item.GroupFlag;
                    break;
                }
            }
        }

        // If no name-table item matched, stockRecord may still be null, or may still hold the
        // previous contract. In the second case, that record's market info is refreshed and it is
        // added again.
        if (stockRecord == null)
            return;

        PbMarketBasicInfo.PbMarketGroupInfo groupInfo = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
        PbMarketBasicInfo marketBasicInfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
        if (marketBasicInfo != null) {
            stockRecord.MarketCode = marketBasicInfo.Code;
        }
        if (groupInfo != null) {
            stockRecord.TradeFields = groupInfo.TradeFields;
            // The start and end values are 4-element arrays copied from the market group, and the
            // group flag overwrites the one from the name table.
            PbSTD.memcpy(stockRecord.Start, groupInfo.Start, 4);
            PbSTD.memcpy(stockRecord.End, groupInfo.End, 4);
            stockRecord.GroupFlag = groupInfo.Flag;
        } else {
            PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId=" + (int) stockRecord.HQRecord.MarketID
                    + ",code=" + stockRecord.HQRecord.ContractID);
        }

        // The rebuilt record is added to the quote cache, so the next getData call for this
        // contract succeeds and skips this path.
        PbHQDataManager.getInstance().getHQData_Other().addRecord(stockRecord, false);
    }

    public void updateAllData() {
        updateOptionDataForResume();
        updateZJData();

        if (viewSwitcherStep == 1) {
            updateChiCang(true);
        }
        if (viewSwitcherStep == 3 && trendLineView != null) {
            trendLineView.updateData(stockRecord, null);
            trendLineView.updateAllView();
            requestTrend();
        }
    }


    public void updateZJData() {
        if (accountJson2 == null) {
            accountJson2 = new JSONObject();
        }
        // The empty object made above is always replaced by the money data, which may be null.
        accountJson2 = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
    }

    public void updateChiCang(boolean showCross) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        accountJson = tradeData.GetHoldStock();
        if (accountJson == null) {
            return;
        }
        // A clone is kept so that pruning it for display leaves the account holdings returned by
        // the trade data unchanged.
        jsonRequest = (JSONObject) accountJson.clone();
        if (showCross) {
            detailHoldListJustMSSL();
        }

        if (holdView != null) {
            if (showCross) {
                holdView.updateData(jsonRequest, true, false);
                subscribeHQ((PbCodeInfo) null, (ArrayList<PbCodeInfo>) null);
            } else {
                holdView.updateData(jsonRequest, false, false);
            }
        }
    }

    private void switchBottomView(int viewSwitcherIndex, boolean updateView) {
        switch (viewSwitcherIndex) {
            case 0: {
                // Each case runs only when the tab actually changes, so selecting the current tab
                // again neither reloads nor requests data.
                if (mViewSwitcherIndex != viewSwitcherIndex) {
                    mViewSwitcherIndex = viewSwitcherIndex;
                    if (trendFiveView == null)
                        trendFiveView = new PbGJSTrendFiveView(mActivity, messageHandler);
                    int viewHeight = 0;
                    View fragment_up = mView.findViewById(R.id.fragment_up);
                    fragment_up.getLayoutParams();
                    viewHeight = fragment_up.getHeight();
                    // The trend view is capped at 200 dp, but only when the upper area is at least
                    // 200 dp tall. On shorter screens it keeps its own height.
                    if (PbViewTools.px2dip(mActivity, viewHeight) >= 200) {
                        int hs = PbViewTools.dip2px(mActivity, 200);
                        viewFlipper.setMeasureAllChildren(true);
                        trendFiveView.getLayoutParams().height = hs;
                    }
                    updateTrendView();
                    if (updateView)
                        showFlipperView(viewSwitcherIndex, trendFiveView);
                }
                break;
            }
            case 1: {
                if (mViewSwitcherIndex != viewSwitcherIndex) {
                    mViewSwitcherIndex = viewSwitcherIndex;
                    if (holdView == null) {
                        holdView = new PbQhCCView(mActivity, messageHandler);
                    }
                    requestHoldStock(null, null);
                    if (updateView)
                        showFlipperView(viewSwitcherIndex, holdView);
                }
                break;
            }
            case 2: {
                if (mViewSwitcherIndex != viewSwitcherIndex) {
                    mViewSwitcherIndex = viewSwitcherIndex;
                    if (kcView == null)
                        kcView = new PbGjsKCView(mActivity, messageHandler);
                    kcView.updateData();
                    if (updateView)
                        showFlipperView(viewSwitcherIndex, kcView);
                }
                break;
            }
            case 3: {
                if (mViewSwitcherIndex != viewSwitcherIndex) {
                    mViewSwitcherIndex = viewSwitcherIndex;
                    if (trendLineView == null)
                        trendLineView = new PbTrendLineView(mActivity, false, false, true, false);
                    trendLineView.layoutTrendText.setVisibility(View.GONE);
                    trendLineView.updateData(stockRecord, null);
                    if (updateView)
                        showFlipperView(viewSwitcherIndex, trendLineView);
                    // The trend request is sent after the view has been shown, so the returned
                    // data lands in the view now on screen.
                    requestTrend();
                }
                break;
            }
            case 4: {
                if (mViewSwitcherIndex != viewSwitcherIndex) {
                    mViewSwitcherIndex = viewSwitcherIndex;
                    if (selfView == null)
                        selfView = new PbGjsSelfView(mActivity, messageHandler);
                    selfView.updateData();
                    if (updateView)
                        showFlipperView(viewSwitcherIndex, selfView);
                }
                break;
            }
        }
    }

    private void showFlipperView(int newSwitcherStep, View newContent) {
        // The flipper holds one child at a time. The new view is added, shown, and the old first
        // child removed, so exactly one view remains.
        if (newSwitcherStep == viewSwitcherStep) {
            return;
        }
        viewFlipper.addView(newContent);
        viewSwitcherStep = newSwitcherStep;
        viewFlipper.showNext();
        viewFlipper.removeViewAt(0);
    }


    public void setPriceEditContent(String t) {
        if (null != stockRecord) {
            // pendingCount picks which price-type table the text is looked up in (3 SZ, 2 SH, 4
            // SHQH, 5 DLQH, 6 ZZQH, 7 ZJQH). A market ID not listed here keeps the previous
            // pendingCount, so the previous table is reused.
            if (stockRecord.MarketID == 1021 || stockRecord.MarketID == 1091) {
                pendingCount = 3;
            } else if (stockRecord.MarketID == 1020 || stockRecord.MarketID == 1090) {
                pendingCount = 2;
            } else if (stockRecord.MarketID == 2000 || stockRecord.MarketID == 2001 || stockRecord.MarketID == 2090
                    || stockRecord.MarketID == 21001 || stockRecord.MarketID == 21005 || stockRecord.MarketID == 22001) {
                pendingCount = 4;
            } else if (stockRecord.MarketID == 2100 || stockRecord.MarketID == 2101 || stockRecord.MarketID == 2102
                    || stockRecord.MarketID == 2190 || stockRecord.MarketID == 21002 || stockRecord.MarketID == 21006) {
                pendingCount = 5;
            } else if (stockRecord.MarketID == 21003 || stockRecord.MarketID == 2200 || stockRecord.MarketID == 21007
                    || stockRecord.MarketID == 2201 || stockRecord.MarketID == 2290 || stockRecord.MarketID == 2202) {
                pendingCount = 6;
            } else if (stockRecord.MarketID == 21004 || stockRecord.MarketID == 2300 || stockRecord.MarketID == 2390) {
                pendingCount = 7;
            }
        }

        if (3 == pendingCount) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZ, t);
            // When the text is empty or not in the table, lastPriceIndex becomes -1, which the
            // code below treats as a limit price. A match stores the mode value from the parallel
            // mode array, not the position in the list.
            if (t.isEmpty() || index < 0) {
                lastPriceIndex = -1;
            } else {
                lastPriceIndex = PbQqSJPopWindow.sKjbjModeSZ[index];
            }
        } else if (2 == pendingCount) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, t);
            if (t.isEmpty() || index < 0) {
                lastPriceIndex = -1;
            } else {
                lastPriceIndex = PbQqSJPopWindow.sKjbjModeSH[index];
            }
        } else if (4 == pendingCount) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSHQH, t);
            if (t.isEmpty() || index < 0) {
                lastPriceIndex = -1;
            } else {
                lastPriceIndex = PbQqSJPopWindow.sKjbjModeSHQH[index];
            }
        } else if (5 == pendingCount) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesDLQH, t);
            if (t.isEmpty() || index < 0) {
                lastPriceIndex = -1;
            } else {
                lastPriceIndex = PbQqSJPopWindow.sKjbjModeDLQH[index];
            }
        } else if (6 == pendingCount) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZZQH, t);
            if (t.isEmpty() || index < 0) {
                lastPriceIndex = -1;
            } else {
                lastPriceIndex = PbQqSJPopWindow.sKjbjModeZZQH[index];
            }
        } else if (7 == pendingCount) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZJQH, t);
            if (t.isEmpty() || index < 0) {
                lastPriceIndex = -1;
            } else {
                lastPriceIndex = PbQqSJPopWindow.sKjbjModeZJQH[index];
            }
        }

		if (chaoYiMode) {
			// Chao-yi mode ignores the typed text and rebuilds the label from the SH price-type
			// table, replacing its last character with the chao-yi suffix. This needs
			// lastPriceIndex to be a valid index into sKjbjTypesSH; a value of -1 from the lookup
			// above would throw here.
			t = PbQqSJPopWindow.sKjbjTypesSH[lastPriceIndex];
			t = t.substring(0, t.length() - 1) + chaoYiLabel;
		}
        priceEdit.setText(t);
		// Indexes -1, 0, 1 and 2, and chao-yi mode, count as limit-price entry, which keeps the
		// FOK/FAK keys and the price rows enabled. Every other index is a market-price mode, so
		// FOK/FAK are cleared and unchecked and the price rows are locked.
		if ( lastPriceIndex == -1 || lastPriceIndex == 0 || lastPriceIndex == 1 || lastPriceIndex == 2 || chaoYiMode  ) {
            labelTextView.setText(mActivity.getResources().getString(
                    R.string.IDS_QHXianJiaWeitTuo));
            if (codePriceKeyBoard != null) {
                codePriceKeyBoard.setFoKEnabled(true);
                codePriceKeyBoard.setFaKEnabled(true);
            }

            if (popPriceType != null) {
                popPriceType.setCurrentSelected(0);
                if (popPriceType.isShowing()) {
                    popPriceType.dismiss();
                }
            }
            buyRowView.setEnabled(true);
            addPriceView.setEnabled(true);
        } else {
            labelTextView.setText(mActivity.getResources().getString(
                    R.string.IDS_QHShiJiaWeitTuo));

            mbFok = false;
            mbFak = false;
            setFokChecked(mbFok);
            setFakChecked(mbFak);
            if (codePriceKeyBoard != null) {
                codePriceKeyBoard.setFoKEnabled(false);
                codePriceKeyBoard.setFaKEnabled(false);
            }
            buyRowView.setEnabled(false);
            addPriceView.setEnabled(false);
        }
    }

    public void updateOrderPriceBtn() {
        if (stockRecord == null) {
            availableTextView.setText("----");
            maxTextView.setText("----");
            return;
        }

        // positionTab: 1 = only zero-price holdings, 2 = only priced holdings, 3 = both
        positionTab = 0;
        // jsonRequest is set only by updateChiCang. Calling this before holdings have loaded
        // throws on the null.
        JSONArray array = (JSONArray) jsonRequest.get("data");

        // isClose: 0 / 1 from the holdings' close-today flag, 2 when they are mixed
        int isClose = -1;
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject aItem = (JSONObject) array.get(i);
                String contractID = aItem.b("63");
                String tradeStock = aItem.b("54");
                StringBuffer contractCode = new StringBuffer();
                int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
                        tradeStock, contractID, contractCode, null);
                if (marketID == stockRecord.MarketID
                        && contractCode.toString().equalsIgnoreCase(
                        stockRecord.ContractID)) {
                    String sPrice = aItem.b("112");
                    float price = PbSTD.StringToValue(sPrice);
                    boolean isPingKouCC = false;
                    char cPingJin = '2';
                    if (PbTradeData.IsTradeMarketSupportPingJin(tradeStock)) {

                        String pingJin = aItem.b("503");
                        if (pingJin != null) {
                            cPingJin = pingJin.charAt(0);
                        }
                    }
                    if (price == 0) {
                        isPingKouCC = true;
                    } else {
                        isPingKouCC = false;
                    }
                    if (positionTab == 0) {
                        // The first matching holding sets the base state: 1 when its price is
                        // zero, 2 when it has a price. isClose takes 1 when the close-today flag
                        // is '1' and 0 otherwise, including the default '2' for markets without
                        // the flag.
                        positionTab = isPingKouCC ? ++positionTab : (positionTab += 2);
                        isClose = cPingJin == '1' ? 1 : 0;
                        continue;
                    }

                    if (positionTab == 2) {
                        if (isPingKouCC == false) {
                            // Only holdings of the same price kind are compared. A flag different
                            // from the first one makes isClose 2 (mixed). Once isClose is 2, later
                            // holdings leave it unchanged.
                            if (isClose == 0) {
                                if (cPingJin == '2') {
                                    isClose = 0;
                                } else if (cPingJin == '1') {
                                    isClose = 2;
                                }
                            } else if (isClose == 1) {
                                if (cPingJin == '2') {
                                    isClose = 2;
                                } else if (cPingJin == '1') {
                                    isClose = 1;
                                }
                            }
                        } else {
                            // A zero-price holding on top of priced ones raises 2 to 3 (both
                            // kinds), and the loop stops below.
                            positionTab = ++positionTab;
                        }
                    } else if (positionTab == 1) {
                        if (isPingKouCC) {
                            if (isClose == 0) {

                                if (cPingJin == '2') {
                                    isClose = 0;
                                } else if (cPingJin == '1') {
                                    isClose = 2;
                                }
                            } else if (isClose == 1) {
                                if (cPingJin == '2') {
                                    isClose = 2;
                                } else if (cPingJin == '1') {
                                    isClose = 1;
                                }
                            }
                        } else {
                            positionTab = positionTab += 2;
                        }
                    }

                    if (positionTab == 3) {
                        break;
                    }
                }
            }
        }

        // When the flags are mixed and only one price kind is held, 12 is added (giving 13 or 14).
        // No switch case matches those values, so selectedTabIndex keeps its previous value.
        if (isClose == 2 && (positionTab == 1 || positionTab == 2)) {
            positionTab += 12;
        }

        switch (positionTab) {
            case 0:
                // This maps holding kinds to tab indexes: none to 0, zero-price only (1) to 2,
                // priced only (2) to 1, both to 3.
                selectedTabIndex = 0;
                break;
            case 1:
                selectedTabIndex = 2;
                break;
            case 2:
                selectedTabIndex = 1;
                break;
            case 3:
                selectedTabIndex = 3;
                break;
        }

        // A selected holding row replaces the summary above. Its own price kind picks tab 1 or 2,
        // and its close-today flag '1' sets isRefreshing. If the index falls outside the current
        // array, the row is ignored.
        if (currentIndex >= 0) {
            if (array != null && currentIndex < array.size()) {
                if (positionTab != 0) {
                    JSONObject aItem = (JSONObject) array.get(currentIndex);
                    String sPrice = aItem.b("112");
                    float price = PbSTD.StringToValue(sPrice);
                    boolean isPingKouCC = false;
                    if (price == 0) {
                        isPingKouCC = true;
                    } else {
                        isPingKouCC = false;
                    }
                    char cPingJin = '2';
                    if (PbTradeData.IsTradeMarketSupportPingJin(aItem.b("54"))) {
                        String pingJin = aItem.b("503");
                        if (pingJin != null) {
                            cPingJin = pingJin.charAt(0);
                        }
                    }
                    if (cPingJin == '2') {
                        isRefreshing = false;
                    } else if (cPingJin == '1') {
                        isRefreshing = true;
                    }
                    else {
                        isRefreshing = false;
                    }
                    if (!isPingKouCC) {
                        selectedTabIndex = 1;
                    } else {
                        selectedTabIndex = 2;
                    }
                }
            }
        }
        // With no matching holdings, nothing is being closed, so the flag is cleared even if a
        // stale currentIndex set it above.
        if (positionTab == 0)
            isRefreshing = false;

        String seperator = getDefaultPriceText(firstSeparatorChar);
        String t1 = "0";
        String t2 = "";
        // Price modes 0, 1 and 2 show record fields 73/72, 5/5 and 72/73 in the two labels. Other
        // modes show the default price text, or "--" when that text is empty.
        if (lastPriceIndex == 0 && !chaoYiMode ) {
            t1 = PbViewTools.getStringByFieldID(stockRecord, 73);
            t2 = PbViewTools.getStringByFieldID(stockRecord, 72);
            availableTextView.setText(t1);
            maxTextView.setText(t2);
        } else if (lastPriceIndex == 1 && !chaoYiMode) {
            t1 = PbViewTools.getStringByFieldID(stockRecord, 5);
            t2 = PbViewTools.getStringByFieldID(stockRecord, 5);
            availableTextView.setText(t1);
            maxTextView.setText(t2);
        } else if (lastPriceIndex == 2 && !chaoYiMode) {
            t1 = PbViewTools.getStringByFieldID(stockRecord, 72);
            t2 = PbViewTools.getStringByFieldID(stockRecord, 73);
            availableTextView.setText(t1);
            maxTextView.setText(t2);
        } else if (!chaoYiMode) {
            t1 = seperator.isEmpty() ? "--" : seperator;
            availableTextView.setText(t1);
            maxTextView.setText(t1);
        } else {
            t1 = "";
            t2 = "";
            if (lastPriceIndex == 0) {
                t1 = PbViewTools.getStringByFieldID(stockRecord, 73);
                t2 = PbViewTools.getStringByFieldID(stockRecord, 72);
            }
            else if (lastPriceIndex == 1) {
                t1 = PbViewTools.getStringByFieldID(stockRecord, 5);
                t2 = PbViewTools.getStringByFieldID(stockRecord, 5);
            }
            else if (lastPriceIndex == 2) {
                t1 = PbViewTools.getStringByFieldID(stockRecord, 72);
                t2 = PbViewTools.getStringByFieldID(stockRecord, 73);
            }

			t1 = t1.isEmpty() ? "--" : t1;
			t2 = t2.isEmpty() ? "--" : t2;
			availableTextView.setText(t1);
			maxTextView.setText(t2);
		}
        updateHoldCountView();
    }

    private void locateCodeIndex(PbCodeInfo code) {
        int size = codeInfoList.size();
        for (int i = 0; i < size; i++) {
            PbCodeInfo item = codeInfoList.get(i);
            // If the code is not found, codeListIndex keeps its previous value.
            if (item.MarketID == code.MarketID && item.ContractID.equalsIgnoreCase(code.ContractID)) {
                codeListIndex = i;
                return;
            }
        }
    }

    // '1' for price mode 9, '0' otherwise
    private char getMarketOrderFlag() {
        if (lastPriceIndex == 9) {
            return '1';
        }
        return '0';
    }

}
