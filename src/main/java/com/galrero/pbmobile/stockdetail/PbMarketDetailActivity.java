/*
 * Shows the quote detail screen for one contract and lets the user step to the previous or next
 * entry of the contract list held in PbGlobalData. onPreCreated reads the market, code, group flag
 * and list index from the Intent, and loadStockRecord builds a PbStockRecord from the quote cache,
 * falling back to the name table and market info, and also picks a view type. showFragment then
 * places the matching detail fragment, and each arrow tap reloads the record and calls refreshAll.
 * The fragments call back through the listener methods to update the header, status bar and price
 * sub-title, and every record load also updates the recent-browse history.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbMarketBasicInfo;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Acts as its own click listener for the back, search and arrow buttons, and as the
 * PbOnStockDetailFragmentListener that the detail fragments notify.
 */
public class PbMarketDetailActivity extends PbBaseActivity implements View.OnClickListener, PbOnStockDetailFragmentListener {

    /**
     * Intent extra keys read in onPreCreated; the code is required, while market and group flag
     * default to 0 and the list index defaults to 0 when absent.
     */
    public static final String INTENT_KEY_MARKET = "market";
    public static final String INTENT_KEY_CODE = "code";
    public static final String INTENT_KEY_GROUPFLAG = "groupflag";
    public static final String INTENT_KEY_STOCKINDEX = "stockindex";

    private static final String LOG_TAG = "PbMarketDetailActivity";

    private LinearLayout middleLayout;

    private ImageView backImage;
    private ImageView searchImage;

    //标题栏头部，背景色随行情变化
    private View detailHeadView;
    //二级标题中的价格、涨跌、涨跌幅
    private TextView priceText, upDownText, upDownRateText;
    private PbSystemBarEngine systemBarEngine;

    /**
     * 切换上一个/下一个合约的左右两个箭头
     */
    private ImageView imgMiddleUpLeft, imgMiddleUpRight;

    /**
     * 最大浏览数，超出替换
     * */
    private static final int MAX_BROWSE_COUNT = 3;

    private TextView tvMiddleUp, tvMiddleDown;

    /**
     * Chosen by loadStockRecord and read by showFragment and refreshFragment to decide which
     * detail fragment to use; it starts as VIEW_QIHUO.
     */
    private int currentViewType = VIEW_QIHUO;
    /**
     * View type codes. VIEW_QHQIQUAN is 10 rather than 6, but the code only compares these values
     * for equality, so the gap has no effect here.
     */
    public static final int VIEW_QIHUO = 0;
    public static final int VIEW_QIQUAN = 1;
    public static final int VIEW_GEGU = 2;
    public static final int VIEW_ZHISHU = 3;
    public static final int VIEW_GUIJINSHU = 4;
    public static final int VIEW_XIANHUO = 5;
    public static final int VIEW_QHQIQUAN = 10;

    /**
     * Identity of the contract on screen; the arrow handlers overwrite these three fields before
     * loadStockRecord rebuilds stockRecord from them.
     */
    private String stockCode;
    private short marketId;
    private short groupFlag;
    private PbStockRecord stockRecord;

    /**
     * Each fragment is created lazily on first use and then reused, so switching back to a type
     * keeps the same instance.
     */
    private PbQiQuanDetailFragment qiQuanFragment;
    private PbQHQiQuanDetailFragment qhQiQuanFragment;
    private PbQiHuoDetailFragment qiHuoFragment;
    private PbGeGuDetailFragment geGuFragment;
    private PbZhiShuDetailFragment zhiShuFragment;
    private PbGuiJinShuDetailFragment guiJinShuFragment;
    private PbXianHuoDetailFragment xianHuoFragment;
    /**
     * stockIndex is the position of the current contract in stockList, and stockList is this
     * activity's copy of the global contract list; homeScanArray holds the recent-browse history.
     */
    private int stockIndex;
    private ArrayList<PbNameTableItem> stockList;
    private JSONArray homeScanArray;
    private LinearLayout subTitleLayout;

    /**
     * The order matters: updatePageMonitor must run before initViews, because
     * updateArrowVisibility inside initViews reads stockList and stockIndex.
     */
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_detail_market_activity);

        // Created before the Intent checks so the field is never null, even when the method
        // returns early.
        homeScanArray = new JSONArray();

        //检查 Intent 数据异常
        Intent intent = getIntent();
        // With no Intent or no code, the method returns before any view is bound or any fragment
        // is shown; systemBarEngine and stockList stay null, so updateStatusBar and the list
        // cleanup in onDestroy do nothing.
        if (intent == null) {
            return;
        }
        stockCode = intent.getStringExtra(INTENT_KEY_CODE);
        if (stockCode == null) {
            return;
        }

        marketId = intent.getShortExtra(INTENT_KEY_MARKET, (short) 0);
        groupFlag = intent.getShortExtra(INTENT_KEY_GROUPFLAG, (short) 0);
        stockIndex = intent.getIntExtra(INTENT_KEY_STOCKINDEX, 0);

        // Sets up the status-bar engine, copies the contract list and loads the record, which
        // showFragment later needs.
        updatePageMonitor();
        initViews();
        showFragment();
    }

    /**
     * Copies mCurrentStockArray into a local list so that arrow navigation keeps working from its
     * own snapshot. onDestroy clears both lists when this activity ends.
     */
    private void updatePageMonitor() {
        systemBarEngine = new PbSystemBarEngine(this);
        stockList = new ArrayList<>(PbGlobalData.getInstance().mCurrentStockArray.size());
        stockList.addAll(PbGlobalData.getInstance().mCurrentStockArray);
        loadStockRecord();
    }

    /**
     * Binds the header views and wires up the clicks. The back and search icons and the middle
     * title block are forced visible because the shared header layout may hide them.
     */
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        searchImage = (ImageView) findViewById(R.id.img_public_head_right_search);
        middleLayout = (LinearLayout) findViewById(R.id.llayout_middle_layout);

        backImage.setVisibility(View.VISIBLE);
        searchImage.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.VISIBLE);

        backImage.setOnClickListener(this);
        searchImage.setOnClickListener(this);

        detailHeadView = findViewById(R.id.ind_detail_head);

        imgMiddleUpLeft = (ImageView) findViewById(R.id.img_llayout_middle_up_left);
        imgMiddleUpRight = (ImageView) findViewById(R.id.img_llayout_middle_up_right);
        imgMiddleUpLeft.setOnClickListener(this);
        imgMiddleUpRight.setOnClickListener(this);


        // Needs imgMiddleUpLeft and imgMiddleUpRight bound above; it only touches those two views,
        // so it can run before the title TextViews are found.
        updateArrowVisibility();

        tvMiddleUp = (TextView) findViewById(R.id.tv_llayout_middle_up);
        tvMiddleDown = (TextView) findViewById(R.id.tv_llayout_middle_down);
        subTitleLayout = (LinearLayout) findViewById(R.id.ll_title_subtitle);

        priceText = (TextView) findViewById(R.id.tv_title_price);
        upDownText = (TextView) findViewById(R.id.tv_title_updown);
        upDownRateText = (TextView) findViewById(R.id.tv_title_updown_rate);
    }

    /**
     * Shows an arrow only when there is a neighbour in that direction. For example, with 3 items,
     * index 0 shows only the right arrow, index 2 shows only the left, and index 1 shows both. An
     * index outside the list, or a list of at most one item, hides both.
     */
    private void updateArrowVisibility() {
        if (stockList == null) {
            imgMiddleUpLeft.setVisibility(View.INVISIBLE);
            imgMiddleUpRight.setVisibility(View.INVISIBLE);
        } else if(stockList.size() > 1 && stockIndex >= 0 && stockIndex < stockList.size()) {
            if(stockIndex == 0){
                imgMiddleUpLeft.setVisibility(View.INVISIBLE);
                imgMiddleUpRight.setVisibility(View.VISIBLE);
            } else if(stockIndex == (stockList.size() -1)){
                imgMiddleUpLeft.setVisibility(View.VISIBLE);
                imgMiddleUpRight.setVisibility(View.INVISIBLE);
            } else {
                imgMiddleUpLeft.setVisibility(View.VISIBLE);
                imgMiddleUpRight.setVisibility(View.VISIBLE);
            }
        } else {
            imgMiddleUpLeft.setVisibility(View.INVISIBLE);
            imgMiddleUpRight.setVisibility(View.INVISIBLE);
        }

        // The "hideflag" extra can override the result above. It is parsed with PbSTD.StringToInt
        // only when it is non-empty; a value of 1 hides both arrows, and any other value leaves
        // them as computed. The override runs again after every arrow tap.
        Intent intent = getIntent();
        String flag = intent.getStringExtra("hideflag");
        int iFlag=0;
		if (flag!= null && !flag.isEmpty()) {
			iFlag = PbSTD.StringToInt(flag);
		}
		switch (iFlag) {
			case 1:
				imgMiddleUpLeft.setVisibility(View.INVISIBLE);
				imgMiddleUpRight.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
		}
    }

    /**
     * 当前展示合约的类型标志
     */
    private boolean isQH = false;
    private boolean isQHQiQuan = false;
    private boolean isQiQuan = false;
    private boolean isZQ = false;
    private boolean isIndex = false;
    private boolean isGlobalIndex = false;
    private boolean isGJSXH = false;
    private boolean isSHGoldXH = false;
    private boolean isSHGoldTD = false;
    private boolean isXH = false;
    private boolean isCashQH = false;
    private boolean isCashGuPiao = false;

    /**
     * Rebuilds stockRecord from stockCode, marketId and groupFlag, sets every type flag, and
     * derives currentViewType from them. It then loads quote data, filling gaps from the name
     * table and market info when the cache has no entry, and finally records the contract in the
     * recent-browse history.
     */
    private void loadStockRecord() {
        stockRecord = new PbStockRecord();
        stockRecord.ContractID = stockCode;
        stockRecord.MarketID = marketId;
        stockRecord.GroupFlag = groupFlag;

        // Every flag is recomputed on each call, so nothing from the previously shown contract
        // leaks into the header logic of updateHeadText.
        isQH = PbDataTools.isStockQH(marketId, groupFlag);
        isQiQuan = PbDataTools.isStockQiQuan(marketId);
        isQHQiQuan = PbDataTools.isStockQHQiQuan(marketId, groupFlag);
        isZQ = PbDataTools.isStockZQ(marketId, groupFlag);
        isIndex = PbDataTools.isStockIndex(marketId, groupFlag);
        isGlobalIndex = PbDataTools.isGlobalIndex(marketId);
        isGJSXH = PbDataTools.isStockGJSXH(marketId, groupFlag);
        isSHGoldXH = PbDataTools.isStockSHGoldXH(marketId, groupFlag);
        isSHGoldTD = PbDataTools.isStockSHGoldTD(marketId, groupFlag);

        isCashQH = PbDataTools.isStockCash_QH(marketId, groupFlag);
        isCashGuPiao = PbDataTools.isStockCash_GuPiao(marketId);
        isXH = PbDataTools.isStockXH(marketId, groupFlag);
        // The first matching test wins, so a contract that is both an option and something else is
        // shown as an option. A global index uses the futures view. If isXH is set but neither
        // cash check matches, currentViewType keeps its earlier value: VIEW_QIHUO at first, or the
        // previous contract's type after an arrow tap.
        if (isQiQuan) {
            currentViewType = VIEW_QIQUAN;
        }
        else if (isQHQiQuan) {
            currentViewType = VIEW_QHQIQUAN;
        }
        else if (isGlobalIndex) {
            currentViewType = VIEW_QIHUO;
        }
        else if (isZQ) {
            currentViewType = VIEW_GEGU;
        }
        else if (isIndex) {
            currentViewType = VIEW_ZHISHU;
        }
        else if (isGJSXH && !isSHGoldXH) {
            currentViewType = VIEW_GUIJINSHU;
        }
        else if (isSHGoldXH) {
            currentViewType = VIEW_GUIJINSHU;
        }
        else if (isSHGoldTD) {
            currentViewType = VIEW_GUIJINSHU;
        }
        else if (!isXH) {
            currentViewType = VIEW_QIHUO;
        }
        else {
            if (isCashQH)
                currentViewType = VIEW_XIANHUO;
            else if (isCashGuPiao)
                currentViewType = VIEW_XIANHUO;
        }

        /*行情缓存中没有该合约时，从名称表和市场信息中补全*/
        boolean isloaded = false;
        // Options and futures options use their own quote caches and every other contract uses the
        // shared "Other" cache. getData reports whether the cache already had this contract.
        if (isQiQuan || isQHQiQuan) {
            if (isQiQuan) {
                isloaded = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, marketId, stockCode, false);
            } else {
                isloaded = PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, marketId, stockCode, false);
            }
            // On a cache miss, static fields such as price decimals, volume unit, name and group
            // data are copied from the name table entry when the market has a name table.
            if (isloaded == false) {
                PbNameTable nametable = (PbNameTable) PbHQDataManager.getInstance().getNameTable(marketId);
                PbNameTableItem zqitem = null;
                if (nametable != null) {
                    zqitem = new PbNameTableItem();
                    nametable.getItemData(zqitem, marketId, stockCode);
                    if (zqitem != null) {
                        stockRecord.PriceDecimal = zqitem.PriceDecimal;
                        stockRecord.PriceRate = zqitem.PriceRate;
                        stockRecord.VolUnit = zqitem.VolUnit;
                        stockRecord.ContractName = zqitem.ContractName;
                        stockRecord.GroupCode = zqitem.GroupCode;
                        stockRecord.GroupFlag = zqitem.GroupFlag;
                        stockRecord.GroupOffset = zqitem.GroupOffset;
                        stockRecord.ExchContractID = zqitem.ExchContractID;
                        stockRecord.Multiplier = zqitem.Multiplier;
                    }
                }

                // The group lookup uses the GroupOffset just copied from the name table. When it
                // succeeds, the trading fields, the 4-element Start and End arrays and the group
                // flag come from the market group; this replaces the GroupFlag set earlier. When
                // it fails, the error is only logged and the record keeps its partial data.
                PbMarketBasicInfo.PbMarketGroupInfo marketgroupinfo = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
                PbMarketBasicInfo marketinfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                if (marketinfo != null)
                    stockRecord.MarketCode = marketinfo.Code;
                if (marketgroupinfo != null) {
                    stockRecord.TradeFields = marketgroupinfo.TradeFields;
                    PbSTD.memcpy(stockRecord.Start, marketgroupinfo.Start, 4);
                    PbSTD.memcpy(stockRecord.End, marketgroupinfo.End, 4);
                    stockRecord.GroupFlag = marketgroupinfo.Flag;
                } else {
                    PbLog.e(LOG_TAG, "ERROR: MarketInfo.search failed,marketId=" + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                }

                // Adds the completed record to the cache, so a later getData for this contract
                // finds it.
                if (isQiQuan) {
                    PbHQDataManager.getInstance().getHQData_QQ().addRecord(stockRecord, false);
                } else {
                    PbHQDataManager.getInstance().getHQData_QHQQ().addRecord(stockRecord, false);
                }
            }
        }
        else {
            // Same cache-miss fallback as the option branch above, applied to the shared cache.
            isloaded = PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, marketId, stockCode, false);

            if (isloaded == false) {
                PbNameTable nametable = (PbNameTable) PbHQDataManager.getInstance().getNameTable(marketId);
                PbNameTableItem zqitem = null;
                if (nametable != null) {
                    zqitem = new PbNameTableItem();
                    nametable.getItemData(zqitem, marketId, stockCode);
                    if (zqitem != null) {
                        stockRecord.PriceDecimal = zqitem.PriceDecimal;
                        stockRecord.PriceRate = zqitem.PriceRate;
                        stockRecord.VolUnit = zqitem.VolUnit;
                        stockRecord.ContractName = zqitem.ContractName;
                        stockRecord.GroupCode = zqitem.GroupCode;
                        stockRecord.GroupFlag = zqitem.GroupFlag;
                        stockRecord.GroupOffset = zqitem.GroupOffset;
                        stockRecord.ExchContractID = zqitem.ExchContractID;
                        stockRecord.Multiplier = zqitem.Multiplier;
                    }
                }

                PbMarketBasicInfo.PbMarketGroupInfo marketgroupinfo = PbHQDataManager.getInstance().getMarketInfo().searchMarketGroupInfo(stockRecord.MarketID, null, stockRecord.GroupOffset);
                PbMarketBasicInfo marketinfo = PbHQDataManager.getInstance().getMarketInfo().getItemByMarket(stockRecord.MarketID);
                if (marketinfo != null)
                    stockRecord.MarketCode = marketinfo.Code;
                if (marketgroupinfo != null) {
                    stockRecord.TradeFields = marketgroupinfo.TradeFields;
                    PbSTD.memcpy(stockRecord.Start, marketgroupinfo.Start, 4);
                    PbSTD.memcpy(stockRecord.End, marketgroupinfo.End, 4);
                    stockRecord.GroupFlag = marketgroupinfo.Flag;
                } else {
                    PbLog.e(LOG_TAG, "ERROR: MarketInfo.search failed,marketId=" + stockRecord.MarketID + ",code=" + stockRecord.ContractID);
                }

                PbHQDataManager.getInstance().getHQData_Other().addRecord(stockRecord, false);
            }
        }


        /*维护浏览过的数组*/
        //获得最近浏览最多三组数据
        int lastlyCount = PbGlobalData.getInstance().Read_Home_Browse_The_Lastly();
        // A negative count from Read_Home_Browse_The_Lastly starts an empty history; otherwise the
        // stored history is loaded, replacing the array created in onPreCreated.
        if (lastlyCount < 0) {
            homeScanArray.clear();
        } else {
            homeScanArray = PbGlobalData.getInstance().getHOMEScanArray();
        }
        // An entry holds the code, the market as a string and the name. Because json-smart's
        // JSONObject is a HashMap, contains below matches entries with equal key/value content.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", this.stockRecord.ContractID);
        jsonObject.put("market", PbSTD.IntToString(this.stockRecord.MarketID));
        jsonObject.put("name", this.stockRecord.ContractName);

        // The history works as a queue of at most MAX_BROWSE_COUNT entries. Below the cap a new
        // entry is appended; at the cap the oldest, at index 0, is dropped first. For example,
        // [A,B,C] plus D gives [B,C,D]. A duplicate returns early without saving, so its position
        // does not change. A history already over the cap is saved unchanged.
        if (homeScanArray.size() < MAX_BROWSE_COUNT) {
            if (!homeScanArray.contains(jsonObject)) {
                homeScanArray.add(jsonObject);
            } else {
                return;
            }
        } else if (homeScanArray.size() == MAX_BROWSE_COUNT) {
            if (!homeScanArray.contains(jsonObject)) {
                // Removing first keeps the size at MAX_BROWSE_COUNT after the add.
                homeScanArray.remove(0);
                homeScanArray.add(jsonObject);
            } else {
                return;
            }
        }
        //保存前三组最近浏览的证券代码
        PbGlobalData.getInstance().Save_Home_Browse_The_Lastly(homeScanArray);
    }

    /**
     * Runs after an arrow tap has reloaded the record. The header and colours update first, then
     * the fragment is reused or swapped.
     */
    private void refreshAll() {
        if (stockRecord == null) {
            return;
        }
        updateStatusBar();
        refreshFragment();
    }

    /**
     * Passes the current trading status character, formatted with %c, to getTradeStatus with true,
     * or an empty string when there is no quote record yet. It then redraws the status bar and
     * header.
     */
    protected void onResume() {
        super.onResume();
        if(stockRecord != null && stockRecord.HQRecord != null)
        {
            PbGlobalData.getInstance().getTradeStatus(String.format("%c", stockRecord.HQRecord.TradingStatus), true);
        }
        else{
            PbGlobalData.getInstance().getTradeStatus("", true);
        }
        updateStatusBar();
    }

    /**
     * Clears the local snapshot and the global mCurrentStockArray, so a later detail screen starts
     * without this list. When stockList is null because onPreCreated returned early, the global
     * list is left as it is.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (stockList != null){
            stockList.clear();
            PbGlobalData.getInstance().mCurrentStockArray.clear();
        }
    }

    /**
     * Skips everything when onPreCreated never created the engine. Otherwise it tints the system
     * bar from the record and then rewrites the header text and background.
     */
    private void updateStatusBar() {
        if (systemBarEngine == null) {
            return;
        }
        // The constant 5 is also passed to getColorByFieldBcgMiddle in updateHeadText; both calls
        // colour from the same stockRecord.
        systemBarEngine.setDetailStatusBarTint(stockRecord, 5);
        updateHeadText();
    }

    /**
     * Creates the fragment for currentViewType if needed, gives it the current record, and places
     * it in the detail frame. Any type outside the seven handled codes shows nothing.
     */
    private void showFragment() {
        PbBaseFragment fragment = null;

        if (currentViewType == VIEW_QIQUAN) {
            if (qiQuanFragment == null) qiQuanFragment = new PbQiQuanDetailFragment();
            qiQuanFragment.updateStockData(stockRecord);
            fragment = qiQuanFragment;
        } else if (currentViewType == VIEW_QHQIQUAN) {
            if (qhQiQuanFragment == null) qhQiQuanFragment = new PbQHQiQuanDetailFragment();
            qhQiQuanFragment.updateStockData(stockRecord);
            fragment = qhQiQuanFragment;
        } else if (currentViewType == VIEW_QIHUO) {
            if (qiHuoFragment == null) qiHuoFragment = new PbQiHuoDetailFragment();
            qiHuoFragment.updateStockData(stockRecord);
            fragment = qiHuoFragment;
        } else if (currentViewType == VIEW_GEGU) {
            if (geGuFragment == null) geGuFragment = new PbGeGuDetailFragment();
            geGuFragment.updateStockData(stockRecord);
            fragment = geGuFragment;
        } else if (currentViewType == VIEW_ZHISHU) {
            if (zhiShuFragment == null) zhiShuFragment = new PbZhiShuDetailFragment();
            zhiShuFragment.updateStockData(stockRecord);
            fragment = zhiShuFragment;
        } else if (currentViewType == VIEW_GUIJINSHU) {
            if (guiJinShuFragment == null) guiJinShuFragment = new PbGuiJinShuDetailFragment();
            guiJinShuFragment.updateStockData(stockRecord);
            fragment = guiJinShuFragment;
        } else if (currentViewType == VIEW_XIANHUO) {
            if (xianHuoFragment == null) xianHuoFragment = new PbXianHuoDetailFragment();
            xianHuoFragment.updateStockData(stockRecord);
            fragment = xianHuoFragment;
        } else
            return;

        turnToFragment(mCurrentFragment, fragment, R.id.framelayout_detail_activity, null);
    }

    /**
     * Used after the contract changes. If the fragment for the new type is already on screen, it
     * is cleared and redrawn in place, with no fragment transaction. Otherwise the method falls
     * through to turnToFragment, as in showFragment.
     */
    private void refreshFragment() {
        PbBaseFragment fragment = null;

        if (currentViewType == VIEW_QIQUAN) {
            if (qiQuanFragment == null) qiQuanFragment = new PbQiQuanDetailFragment();
            qiQuanFragment.updateStockData(stockRecord);
            // The types differ in how they reset: the option view only clears and redraws, the
            // futures-option and futures views pass a flag to clearDetailScreen, and the remaining
            // views also call resetBottomViewsData.
            if (mCurrentFragment == qiQuanFragment) {
                qiQuanFragment.clearDetailScreen();
                qiQuanFragment.updateView();
                return;
            } else
                fragment = qiQuanFragment;
        } else if (currentViewType == VIEW_QHQIQUAN) {
            if (qhQiQuanFragment == null) qhQiQuanFragment = new PbQHQiQuanDetailFragment();
            qhQiQuanFragment.updateStockData(stockRecord);
            if (mCurrentFragment == qhQiQuanFragment) {
                qhQiQuanFragment.clearDetailScreen(false);
                qhQiQuanFragment.updateView();
                return;
            } else
                fragment = qhQiQuanFragment;
        } else if (currentViewType == VIEW_QIHUO) {
            if (qiHuoFragment == null) qiHuoFragment = new PbQiHuoDetailFragment();
            qiHuoFragment.updateStockData(stockRecord);
            if (mCurrentFragment == qiHuoFragment) {
                qiHuoFragment.clearDetailScreen(true);
                qiHuoFragment.resetBottomViewsData();
                qiHuoFragment.updateView();
                return;
            } else
                fragment = qiHuoFragment;
        } else if (currentViewType == VIEW_GEGU) {
            if (geGuFragment == null) geGuFragment = new PbGeGuDetailFragment();
            geGuFragment.updateStockData(stockRecord);
            if (mCurrentFragment == geGuFragment) {
                geGuFragment.clearDetailScreen();
                geGuFragment.resetBottomViewsData();
                geGuFragment.updateView();
                return;
            } else
                fragment = geGuFragment;
        } else if (currentViewType == VIEW_ZHISHU) {
            if (zhiShuFragment == null) zhiShuFragment = new PbZhiShuDetailFragment();
            zhiShuFragment.updateStockData(stockRecord);
            if (mCurrentFragment == zhiShuFragment) {
                zhiShuFragment.clearDetailScreen();
                zhiShuFragment.resetBottomViewsData();
                zhiShuFragment.updateView();
                return;
            } else
                fragment = zhiShuFragment;
        } else if (currentViewType == VIEW_GUIJINSHU) {
            if (guiJinShuFragment == null) guiJinShuFragment = new PbGuiJinShuDetailFragment();
            guiJinShuFragment.updateStockData(stockRecord);
            if (mCurrentFragment == guiJinShuFragment) {
                guiJinShuFragment.clearDetailScreen();
                guiJinShuFragment.resetBottomViewsData();
                guiJinShuFragment.updateView();
                return;
            } else
                fragment = guiJinShuFragment;
        } else if (currentViewType == VIEW_XIANHUO) {
            if (xianHuoFragment == null) xianHuoFragment = new PbXianHuoDetailFragment();
            xianHuoFragment.updateStockData(stockRecord);
            if (mCurrentFragment == xianHuoFragment) {
                xianHuoFragment.clearDetailScreen();
                xianHuoFragment.resetBottomViewsData();
                xianHuoFragment.updateView();
                return;
            } else
                fragment = xianHuoFragment;
        } else
            return;

        // Runs only when the target fragment is not the current one, for example when moving from
        // a stock to an index.
        turnToFragment(mCurrentFragment, fragment, R.id.framelayout_detail_activity, null);
    }

    /**
     * Picks the header style from the type flags in the same priority order as the view-type
     * choice. Types that show the update time call updateTitleText(true); futures options and spot
     * call it with false. All other contracts, such as futures, get "name(exchange code)" above
     * and only the trading status below, with the lower line hidden when the status is empty.
     */
    private void updateHeadText() {
        if (isQiQuan) {
            updateTitleText(true);
        }else if (isQHQiQuan) {
            updateTitleText(false);
        } else if (isZQ) {
            updateTitleText(true);
        } else if (isIndex) {
            updateTitleText(true);
        } else if (isGJSXH && !isSHGoldXH) {
            updateTitleText(true);
        } else if (isSHGoldXH) {
            updateTitleText(true);
        } else if (isSHGoldTD) {
            updateTitleText(true);
        } else if (isXH) {
            updateTitleText(false);
        } else {
            // The 22 passed to getStringByFieldID is the same value updateTitleText uses for the
            // title.
            tvMiddleUp.setText(PbViewTools.getStringByFieldID(stockRecord, 22) + "(" + stockRecord.ExchContractID + ")");

            // A null status is treated as empty, so the lower line is hidden instead of showing
            // blank space.
            String status = PbGlobalData.getInstance().getTradeStatus(String.format("%c", stockRecord.HQRecord.TradingStatus), false);
            if (status == null || status.isEmpty()) {
                status = "";
            }
            if (status.isEmpty()) {
                tvMiddleDown.setVisibility(View.GONE);
            } else {
                tvMiddleDown.setVisibility(View.VISIBLE);
            }
            tvMiddleDown.setText(status);
        }
        // The header background is recoloured each time, so it follows the same record used for
        // the status-bar tint.
        detailHeadView.setBackgroundColor(systemBarEngine.getColorByFieldBcgMiddle(stockRecord, 5));
    }

    /**
     * Dispatches by view id: back finishes the activity, search opens PbStockSearchActivity, and
     * the two arrows move through stockList.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == backImage.getId()) {
            finish();
        } else if (v.getId() == searchImage.getId()) {
            Intent intent = new Intent();
            intent.setClass(PbMarketDetailActivity.this, PbStockSearchActivity.class);
            startActivity(intent);
        } else if (v.getId() == imgMiddleUpLeft.getId()) {
            // 上一个
            int nCount = 0;
            // Guards against a null list; with nCount 0 the index test below fails and nothing
            // moves.
            if(stockList != null)
            {
                nCount = stockList.size();
            }

            // Moves back only when stockIndex is inside the list and above 0; for example, index 2
            // of 3 becomes 1. The new item's code, market and group flag replace the current
            // identity before the reload.
            if(stockIndex > 0 && stockIndex < nCount)
            {
                stockIndex--;
                PbNameTableItem item = stockList.get(stockIndex);
                stockCode = item.ContractID;
                marketId = item.MarketID;
                groupFlag = item.GroupFlag;

                loadStockRecord();

                refreshAll();
            }
            // Runs even when no move happened, so the arrows always match the final index and the
            // hideflag override.
            updateArrowVisibility();
        } else if (v.getId() == imgMiddleUpRight.getId()) {
            // 下一个
            int nCount = 0;
            if(stockList != null)
            {
                nCount = stockList.size();
            }
            // Moves forward only when a next item exists; for example, index 1 of 3 becomes 2, and
            // index 2 of 3 stays.
            if(stockIndex >= 0 && stockIndex < (nCount-1))
            {
                stockIndex++;
                PbNameTableItem item = stockList.get(stockIndex);
                stockCode = item.ContractID;
                marketId = item.MarketID;
                groupFlag = item.GroupFlag;

                loadStockRecord();

                refreshAll();
            }
            updateArrowVisibility();
        }
    }

    ///////////////////PbOnStockDetailFragmentListener接口功能////////////////////////

    /**
     * 通知活动最新的数据已更新，
     * 更新标题栏文本
     */
    public void updateStockData(PbStockRecord record) {
        // Copies the fragment's data into the existing stockRecord instead of replacing the
        // object, then redraws the status bar and header. A null record still triggers the redraw.
        if (record != null) {
            stockRecord.copyData(record);
        }
        updateStatusBar();
    }

    /**
     * 是否显示二级价格
     * @param need
     */
    public void changeSubTitle(boolean need, PbStockRecord stockRecord) {
        // Delegates with -1.0 as lastClose.
        changeSubTitle(need, stockRecord, -1.0);
    }

    /**
     * 是否显示二级价格
     * @param need
     */
    public void changeSubTitle(boolean need, PbStockRecord stockRecord, double lastClose) {
        // Acts only when visibility actually changes, so repeated calls do nothing. The price
        // sub-title and tvMiddleDown are shown alternately: showing the sub-title hides the status
        // line and fills in the prices, and hiding it restores the status line.
        if (need && subTitleLayout.getVisibility() == View.GONE) {
            subTitleLayout.setVisibility(View.VISIBLE);
            if (tvMiddleDown.getVisibility() == View.VISIBLE) {
                tvMiddleDown.setVisibility(View.GONE);
            }
            updateSubTile(stockRecord);
        } else if(!need && subTitleLayout.getVisibility() == View.VISIBLE){
            // The parent is asked to re-lay out so the title block resizes once tvMiddleDown comes
            // back.
            subTitleLayout.setVisibility(View.GONE);
            if (tvMiddleDown.getVisibility() == View.GONE) {
                tvMiddleDown.setVisibility(View.VISIBLE);
                tvMiddleUp.getParent().requestLayout();
            }
        }
    }

    /**
     * 根据传入的stockRecord更新二级标题
     * @param stockRecord
     */
    public void updateSubTile(PbStockRecord stockRecord) {
        // Does nothing while the sub-title is hidden, so fragments can call it on every data
        // update without checking visibility first.
        if(subTitleLayout.getVisibility() == View.GONE){
            return;
        }
        // Fills price, change and change rate from the field ids 5, 32 and 24 of the given record,
        // which may differ from this activity's stockRecord.
        priceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
        upDownText.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
        upDownRateText.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
    }
    ///////////////////PbOnStockDetailFragmentListener接口功能结束////////////////////

    /**
     * 更新{@linkplain PbMarketDetailActivity #tvMiddleUp}的合约名称和{@linkplain PbMarketDetailActivity #tvMiddleDown}的交易状态与更新时间
     * @param showTime
     * 是否需要显示交易状态和更新时间
     */
    private void updateTitleText(boolean showTime) {
        // With showTime set, the title is "name(exchange code)", except for options and spot,
        // which show only the name. The lower line then shows the status followed by the month-day
        // and the time; without showTime, the lower line is emptied and hidden.
        if (showTime) {
            tvMiddleUp.setText(PbViewTools.getStringByFieldID(stockRecord, 22) + "(" + stockRecord.ExchContractID + ")");
		    if(this.isQiQuan || this.isXH) {
                tvMiddleUp.setText(PbViewTools.getStringByFieldID(stockRecord, 22));
            }
        } else {
            tvMiddleUp.setText(PbViewTools.getStringByFieldID(stockRecord, 22));
        }

        // The update date and time come from the quote record, so HQRecord must be present when
        // this runs.
        int updateDate = stockRecord.HQRecord.nUpdateDate;
        int updateTime = stockRecord.HQRecord.nUpdateTime;
        int year = (updateDate) % 1000;
        int month = (updateDate / 100) % 100;
        int day = (year) % 100;

        String monthString = month >= 10 ? ("" + month) : ("0" + month);
        String dayString = day >= 10 ? ("" + day) : ("0" + day);

        // updateTime is split by decimal position: hour = updateTime / 10000000, minute =
        // (updateTime / 100000) % 100, sec = (updateTime / 1000) % 100. For example, 93005123
        // gives 9, 30 and 5, which are shown as "09:30:05" after zero padding.
        int hour = updateTime / 10000000;
        int minute = (updateTime / 100000) % 100;
        int sec = (updateTime / 1000) % 100;

        String hourString = hour >= 10 ? ("" + hour) : ("0" + hour);
        String minString = minute >= 10 ? ("" + minute) : ("0" + minute);
        String secString = sec >= 10 ? ("" + sec) : ("0" + sec);

        // The status string is placed directly in front of the date with no separator; a null
        // status becomes empty.
        String status = PbGlobalData.getInstance().getTradeStatus(String.format("%c", stockRecord.HQRecord.TradingStatus), false);
        if (status == null || status.isEmpty()) {
            status = "";
        }

        if (!showTime) {
            tvMiddleDown.setVisibility(View.GONE);
            tvMiddleDown.setText("");
        } else {
            tvMiddleDown.setVisibility(View.VISIBLE);
            tvMiddleDown.setText(status + monthString + "-" + dayString + "  " + hourString + ":" + minString + ":" + secString);
        }
    }

    /**
     * 返回标题上的合约名称
     * @return
     */
    public String getCurrentRecordName() {
        // Returns the title exactly as updateTitleText or updateHeadText last set it, which may
        // include the exchange code in parentheses.
        return (String) tvMiddleUp.getText();
    }
}
