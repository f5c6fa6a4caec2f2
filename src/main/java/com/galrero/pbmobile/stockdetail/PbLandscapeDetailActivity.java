/*
 * Full-screen landscape detail screen for one contract, identified by the market id, code and
 * group flag in the launching intent. On creation it builds a stock record, taken from the quote
 * cache if present and otherwise assembled from the name table and market info, then added to the
 * cache. Classifying the market while building the record sets mCurrentPage. That page then picks
 * one of two fragments: the option fragment, or one fragment shared by the VIEW_QIHUO,
 * VIEW_GUPIAO, VIEW_GUIJINSHU and VIEW_XIANHUO pages. The record and viewType are handed to that
 * fragment before it is shown.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

public class PbLandscapeDetailActivity extends PbBaseActivity {
    private static final String TAG = "PbLandscapeDetailActivity";
    //期货明细
    private PbQiHuoDetailLandscapeFragment qiHuoFragment;
    //期权明细
    private PbQiQuanDetaiLandscapelFragment qiQuanFragment;

    //产品代码信息
    private String contractCode;
    private short marketId;
    private short groupFlag;
    private ArrayList<PbDealRecord> dealRecords;
    private PbStockRecord stockRecord;

    //market id
    public static final String INTENT_KEY_MARKET = "market";

    //Contract code;
    public static final String INTENT_KEY_CODE = "code";

    //GroupFlag
    public static final String INTENT_KEY_GROUPFLAG = "groupflag";

    //VIEW TYPE
    public static final String INTENT_KEY_VIEW_TYPE = "viewtype";

    private int viewType;
    /**
     * Page codes compared against mCurrentPage; fetchStockRecord assigns one of them.
     */
    public int VIEW_QIHUO = 0;
    public int VIEW_QIQUAN = 1;
    public int VIEW_GUPIAO = 2;
    public int VIEW_GUIJINSHU = 3;
    public int VIEW_XIANHUO = 4;
    /**
     * Stays VIEW_QIHUO until fetchStockRecord classifies the market.
     */
    public int mCurrentPage = VIEW_QIHUO;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Comes after the window feature and fullscreen calls above; Android rejects
        // requestWindowFeature once content has been set.
        setContentView(R.layout.pb_hq_detail_market_landscape_activity);

        //获取Intent信息
        Intent intent = getIntent();
        contractCode = intent.getStringExtra(INTENT_KEY_CODE);
        // Missing extras fall back to 0, so an intent without them gives market 0, group flag 0
        // and view type 0.
        marketId = intent.getShortExtra(INTENT_KEY_MARKET, (short) 0);
        groupFlag = intent.getShortExtra(INTENT_KEY_GROUPFLAG, (short) 0);
        viewType = intent.getIntExtra(INTENT_KEY_VIEW_TYPE, 0);

        // Must run before showCurrentFragment, since it sets stockRecord and mCurrentPage;
        // reversed, the fragment would get a null record and the default page.
        updatePageMonitor();
        showCurrentFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 更新页面监测
     */
    private void updatePageMonitor() {
        fetchStockRecord();
    }

    /**
     * 展示当前Fragment(根据产品类型)
     */
    private void showCurrentFragment() {
        Fragment targetFragment = null;
        // Fragments are created once and then reused; later calls only push the new record and
        // viewType.
        if (mCurrentPage == VIEW_QIQUAN) {
            if (qiQuanFragment == null) {
                qiQuanFragment = new PbQiQuanDetaiLandscapelFragment();
            }
            qiQuanFragment.updateStockData(this.stockRecord, this.viewType);
            targetFragment = qiQuanFragment;

        } else if (mCurrentPage == VIEW_QIHUO || mCurrentPage == VIEW_GUPIAO || mCurrentPage == VIEW_GUIJINSHU
                || mCurrentPage == VIEW_XIANHUO) {
            if (qiHuoFragment == null) {
                qiHuoFragment = new PbQiHuoDetailLandscapeFragment();
                // The stock flag is fixed at creation from the page current at that moment: false
                // only for VIEW_QIHUO.
                qiHuoFragment.setIsStock(mCurrentPage != VIEW_QIHUO);
            }
            qiHuoFragment.updateStockData(this.stockRecord, this.viewType);
            targetFragment = qiHuoFragment;
        } else {
            // Any page value outside the five codes leaves the current fragment in place.
            return;
        }
        // Switches the detail frame from mCurrentFragment to the chosen fragment.
        turnToFragment(mCurrentFragment, targetFragment, R.id.framelayout_detail_landscape_activity, null);
    }

    /**
     * 从UIdata获取数据
     */
    private void fetchStockRecord() {
        // A fresh record on each call, seeded with the intent's identity fields; the lookups below
        // fill in the rest.
        stockRecord = new PbStockRecord();
        stockRecord.ContractID = contractCode;
        stockRecord.MarketID = marketId;
        stockRecord.GroupFlag = groupFlag;

        // Option markets of both kinds are checked first and go to VIEW_QIQUAN, each kind reading
        // from its own quote store.
        if (PbDataTools.isStockQiQuan(marketId) || PbDataTools.isStockQHQiQuan(marketId, groupFlag)) {
            mCurrentPage = VIEW_QIQUAN;
            boolean ret = false;

            if (PbDataTools.isStockQiQuan(marketId)) {
                ret = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, marketId, contractCode, false);
            } else {
                ret = PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, marketId, contractCode, false);
            }
            // A false result means the cache has no entry, so the record is assembled from the
            // name table and market info, then added so later lookups find it.
            if (!ret) {
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                if (nameTable != null) {
                    PbNameTableItem nameTableItem = new PbNameTableItem();
                    nameTable.getItemData(nameTableItem, marketId, contractCode);
                    if (nameTableItem != null) {
                        stockRecord.PriceDecimal = nameTableItem.PriceDecimal;
                        stockRecord.PriceRate = nameTableItem.PriceRate;
                        stockRecord.VolUnit = nameTableItem.VolUnit;
                        stockRecord.ContractName = nameTableItem.ContractName;
                        stockRecord.GroupCode = nameTableItem.GroupCode;
                        stockRecord.GroupFlag = nameTableItem.GroupFlag;
                        stockRecord.GroupOffset = nameTableItem.GroupOffset;
                        stockRecord.ExchContractID = nameTableItem.ExchContractID;
                        stockRecord.Multiplier = nameTableItem.Multiplier;
                    }
                }

                // The group is searched by the GroupOffset just copied from the name table;
                // without a name table, GroupOffset keeps whatever value the new record started
                // with.
                PbMarketBasicInfo.PbMarketGroupInfo GroupInfo =
                        PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(
                                stockRecord.MarketID, null, stockRecord.GroupOffset);

                PbMarketBasicInfo marketBasicInfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                if (null != marketBasicInfo) {
                    stockRecord.MarketCode = marketBasicInfo.Code;
                }

                if (null != GroupInfo) {
                    stockRecord.TradeFields = GroupInfo.TradeFields;
                    // Copies four entries each of the group's Start and End into the record.
                    PbSTD.memcpy(stockRecord.Start, GroupInfo.Start, 4);
                    PbSTD.memcpy(stockRecord.End, GroupInfo.End, 4);
                    // GroupFlag can be written three times (intent, name table, group info), and
                    // the last write wins. For example, intent 0, name table 3 and group 5 leave
                    // 5.
                    stockRecord.GroupFlag = GroupInfo.Flag;
                } else {
                    // A failed group search is only logged; the record is still added without the
                    // group's trade fields, Start, End or Flag.
                    PbLog.e(TAG, "ERROR: MarketInfo.search failed,marketId="
                            + stockRecord.MarketID + ",code=" + stockRecord.ContractID);

                }

                if (PbDataTools.isStockQiQuan(marketId)) {
                    PbHQDataManager.getInstance().getHQData_QQ().addRecord(stockRecord, false);
                } else {
                    PbHQDataManager.getInstance().getHQData_QHQQ().addRecord(stockRecord, false);
                }
            }
        } else {
            // The first matching check wins, so a market that matches both a gold check and
            // isStockXH becomes VIEW_GUIJINSHU; anything unmatched falls back to VIEW_QIHUO.
            if (PbDataTools.isStockZQ(marketId, groupFlag))
                mCurrentPage = VIEW_GUPIAO;
            else if (PbDataTools.isStockGJSXH(marketId, groupFlag))
                mCurrentPage = VIEW_GUIJINSHU;
            else if (PbDataTools.isStockSHGoldXH(marketId, groupFlag))
                mCurrentPage = VIEW_GUIJINSHU;
            else if (PbDataTools.isStockSHGoldTD(marketId, groupFlag))
                mCurrentPage = VIEW_GUIJINSHU;
            else if (PbDataTools.isStockXH(marketId, groupFlag))
                mCurrentPage = VIEW_XIANHUO;
            else {
                mCurrentPage = VIEW_QIHUO;
            }
            // Every non-option page reads from, and adds to, this one shared store.
            boolean ret = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, marketId, contractCode, false);
            if (!ret) {
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketId);
                if (nameTable != null) {
                    PbNameTableItem nameTableItem = new PbNameTableItem();
                    nameTable.getItemData(nameTableItem, marketId, contractCode);
                    if (nameTableItem != null) {
                        stockRecord.PriceDecimal = nameTableItem.PriceDecimal;
                        stockRecord.PriceRate = nameTableItem.PriceRate;
                        stockRecord.VolUnit = nameTableItem.VolUnit;
                        stockRecord.ContractName = nameTableItem.ContractName;
                        stockRecord.GroupCode = nameTableItem.GroupCode;
                        stockRecord.GroupFlag = nameTableItem.GroupFlag;
                        stockRecord.GroupOffset = nameTableItem.GroupOffset;
                        stockRecord.ExchContractID = nameTableItem.ExchContractID;
                        stockRecord.Multiplier = nameTableItem.Multiplier;
                    }
                }

                // Same fill-in steps as the option branch; the only difference is which store
                // receives the record.
                PbMarketBasicInfo.PbMarketGroupInfo GroupInfo =
                        PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(
                                stockRecord.MarketID, null, stockRecord.GroupOffset);

                PbMarketBasicInfo marketBasicInfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                if (null != marketBasicInfo) {
                    stockRecord.MarketCode = marketBasicInfo.Code;
                }

                if (null != GroupInfo) {
                    stockRecord.TradeFields = GroupInfo.TradeFields;
                    PbSTD.memcpy(stockRecord.Start, GroupInfo.Start, 4);
                    PbSTD.memcpy(stockRecord.End, GroupInfo.End, 4);
                    stockRecord.GroupFlag = GroupInfo.Flag;
                } else {
                    PbLog.e(TAG, "ERROR: MarketInfo.search failed,marketId="
                            + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                }

                PbHQDataManager.getInstance().getHQData_Other().addRecord(stockRecord, false);
            }
        }
    }
}
