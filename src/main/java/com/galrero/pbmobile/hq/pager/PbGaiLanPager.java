/*
 * Builds a pager with four index tiles, two groups of three block tiles that each show a leading
 * stock, and an expandable ranking list below them. initData inflates the layout and gathers each
 * tile's TextViews into parallel lists indexed by tile position. loadIndexData then fills the
 * index names, draws the quote values, builds the adapter and attaches the list listeners.
 * updateView is the refresh entry point: it redraws the index tiles, notifies the adapter and
 * redraws the block tiles from records looked up in PbHQDataManager. Tile clicks and child-row
 * clicks build an Intent and hand it to PbUIManager as a PbUICommand.
 */
package com.galrero.pbmobile.hq.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBasePager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbMyListener;
import com.galrero.pbmobile.customui.PbPullToRefreshLayout;
import com.galrero.pbmobile.hq.PbGuPiaoFragment;
import com.galrero.pbmobile.hq.adapter.PbExpandableListAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbIndexRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for the ten tiles registered in initData; child and group clicks in
 * the ranking list are handled by anonymous listeners set in setListeners.
 */
public class PbGaiLanPager extends PbBasePager implements View.OnClickListener {
	private final static String TAG = "PbGaiLanPager";
	/**
	 * 上证指数等主要的指数个数
	 */
	private static final int INDEX_COUNT = 4;
	/**
	 * Stays null until initData runs, so updateView, setList and updateExpandableLV must not be
	 * called before initData.
	 */
	private ExpandableListView mExpandableListView;
	
	private View mContentView;
	/**
	 * The four index lists are filled in tile order incl_shangz, incl_shengz, incl_changye,
	 * incl_husheng, so position i matches mIndexArray.get(i) and the index used by the matching
	 * onClick branch.
	 */
	private ArrayList<TextView> mIndexNameViews;
	private ArrayList<TextView> mIndexNowPriceViews;
	private ArrayList<TextView> mIndexPriceViews;
	private ArrayList<TextView> mIndexZdViews;
	
	/**
	 * The six block lists hold rows 0 to 2 from incl_lzhybk1..3, which are fed by mLZBKArray, and
	 * rows 3 to 5 from incl_lzglbk1..3, which are fed by mLZGLArray.
	 */
	private ArrayList<TextView> mBlockNameViews;
	private ArrayList<TextView> mBlockZdfViews;
	private ArrayList<TextView> mLeadStockNameViews;
	private ArrayList<TextView> mLeadStockPriceViews;
	private ArrayList<TextView> mLeadStockZdfViews;
	/**
	 * Read only once, in initData, to set the visibility of llayout_lzbk. It must therefore be set
	 * before initData; later changes do not reach the view.
	 */
	public boolean mIsLZBKShow;
	private PbExpandableListAdapter mAdapter;
	/**
	 * Filled lazily from PbGlobalData in loadIndexData when it is still null. refreshIndexViews
	 * reads it without a null check.
	 */
	private ArrayList<PbCodeInfo> mIndexArray;
	/**
	 * Holds the ranking groups, shared with the adapter. The isExpand flag on each item is what
	 * adjustListHeight uses to decide which children to measure.
	 */
	private  ArrayList<PbTopRankData> mTopRankList;
	/**
	 * Maps a group id to that group's child list. setExpandableListViewData overwrites every entry
	 * with an empty list.
	 */
	private  HashMap<Short, ArrayList<PbTopRankData>> mTopRankMap;
	private PbGuPiaoFragment mParentFragment;
	
	private PbHandler mHandler;
	/**
	 * Both block lists are taken from the parent fragment in the constructor and point to the
	 * fragment's list objects. If the fragment later assigns new lists to its fields, this pager
	 * keeps the old ones.
	 */
	public ArrayList<PbNameTableItem> mLZBKArray;
	public ArrayList<PbNameTableItem> mLZGLArray;
	
	/**
	 * 当前列表的合约数据，点击子项时传给详情页以便左右切换
	 */
	private ArrayList<PbNameTableItem> mHQList;
	
	/**
	 * Only stores references. No view exists until initData runs.
	 */
	public PbGaiLanPager(Activity context, ArrayList<PbTopRankData> listInfo,
			HashMap<Short, ArrayList<PbTopRankData>> map, PbHandler revHandler,
			PbGuPiaoFragment parent, ArrayList<PbNameTableItem> mHQList) {
		super(context);
		mTopRankList = listInfo;
		mTopRankMap = map;
		mParentFragment = parent;
		mHandler = revHandler;
		this.mHQList = mHQList;

		// 获取领涨板块两个数组
		mLZBKArray = mParentFragment.mLZBKArray;
		mLZGLArray = mParentFragment.mLZGLArray;
	}

	/**
	 * Inflates the page and records it as the fragment's current pager. It wires the tile clicks,
	 * collects the TextViews, then calls loadIndexData before adding the content to mflContent.
	 */
	@Override
	public void initData() {
		mContentView = View
				.inflate(mActivity, R.layout.pb_hq_gupiao_husheng_pager, null);
		// 记录当前页面
		mParentFragment.mCurrentPager = mParentFragment.GP_GAILAN_PAGE;
		
		// Every tile includes the same child IDs, so each lookup below is scoped to its own tile
		// view rather than to mContentView.
		View shangzView = mContentView.findViewById(R.id.incl_shangz);
		View shengzView = mContentView.findViewById(R.id.incl_shengz);
		View changyeView = mContentView.findViewById(R.id.incl_changye);
		View hushengView = mContentView.findViewById(R.id.incl_husheng);
		View lzhybkView1 = mContentView.findViewById(R.id.incl_lzhybk1);
		View lzhybkView2 = mContentView.findViewById(R.id.incl_lzhybk2);
		View lzhybkView3 = mContentView.findViewById(R.id.incl_lzhybk3);
		View lzglbkView1 = mContentView.findViewById(R.id.incl_lzglbk1);
		View lzglbkView2 = mContentView.findViewById(R.id.incl_lzglbk2);
		View lzglbkView3 = mContentView.findViewById(R.id.incl_lzglbk3);
		shangzView.setOnClickListener(this);
		shengzView.setOnClickListener(this);
		changyeView.setOnClickListener(this);
		hushengView.setOnClickListener(this);
		lzhybkView1.setOnClickListener(this);
		lzglbkView1.setOnClickListener(this);
		
		lzhybkView2.setOnClickListener(this);
		lzglbkView2.setOnClickListener(this);
		
		lzhybkView3.setOnClickListener(this);
		lzglbkView3.setOnClickListener(this);
		
		mIndexNameViews = new ArrayList<TextView>();
		mIndexNowPriceViews = new ArrayList<TextView>();
		mIndexPriceViews = new ArrayList<TextView>();
		mIndexZdViews = new ArrayList<TextView>();
		mBlockNameViews = new ArrayList<TextView>();
		mBlockZdfViews = new ArrayList<TextView>();
		mLeadStockNameViews = new ArrayList<TextView>();
		mLeadStockPriceViews = new ArrayList<TextView>();
		mLeadStockZdfViews = new ArrayList<TextView>();
		// The order of these add calls sets the index mapping used by refreshIndexViews and
		// onClick. Reordering them would mismatch the tiles and the data.
		mIndexNameViews.add((TextView) shangzView
				.findViewById(R.id.tv_name));
		mIndexNameViews.add((TextView) shengzView
				.findViewById(R.id.tv_name));
		mIndexNameViews.add((TextView) changyeView
				.findViewById(R.id.tv_name));
		mIndexNameViews.add((TextView) hushengView
				.findViewById(R.id.tv_name));
		mIndexNowPriceViews.add((TextView) shangzView
				.findViewById(R.id.tv_detail_now_price));
		mIndexNowPriceViews.add((TextView) shengzView
				.findViewById(R.id.tv_detail_now_price));
		mIndexNowPriceViews.add((TextView) changyeView
				.findViewById(R.id.tv_detail_now_price));
		mIndexNowPriceViews.add((TextView) hushengView
				.findViewById(R.id.tv_detail_now_price));
		mIndexPriceViews.add((TextView) shangzView
				.findViewById(R.id.tv_detail_price));
		mIndexPriceViews.add((TextView) shengzView
				.findViewById(R.id.tv_detail_price));
		mIndexPriceViews.add((TextView) changyeView
				.findViewById(R.id.tv_detail_price));
		mIndexPriceViews.add((TextView) hushengView
				.findViewById(R.id.tv_detail_price));
		mIndexZdViews.add((TextView) shangzView
				.findViewById(R.id.tv_detail_zd));
		mIndexZdViews.add((TextView) shengzView
				.findViewById(R.id.tv_detail_zd));
		mIndexZdViews.add((TextView) changyeView
				.findViewById(R.id.tv_detail_zd));
		mIndexZdViews.add((TextView) hushengView
				.findViewById(R.id.tv_detail_zd));
		
		// Rows are added in the order hybk1..3 then glbk1..3, so refreshBlockViews can address the
		// second group with an offset of 3.
		mBlockNameViews.add((TextView) lzhybkView1
				.findViewById(R.id.tv_bankuai_name));
		mBlockNameViews.add((TextView) lzhybkView2
				.findViewById(R.id.tv_bankuai_name));
		mBlockNameViews.add((TextView) lzhybkView3
				.findViewById(R.id.tv_bankuai_name));
		mBlockNameViews.add((TextView) lzglbkView1
				.findViewById(R.id.tv_bankuai_name));
		mBlockNameViews.add((TextView) lzglbkView2
				.findViewById(R.id.tv_bankuai_name));
		mBlockNameViews.add((TextView) lzglbkView3
				.findViewById(R.id.tv_bankuai_name));
		
		mBlockZdfViews.add((TextView) lzhybkView1
				.findViewById(R.id.tv_bankuai_zdf));
		mBlockZdfViews.add((TextView) lzhybkView2
				.findViewById(R.id.tv_bankuai_zdf));
		mBlockZdfViews.add((TextView) lzhybkView3
				.findViewById(R.id.tv_bankuai_zdf));
		mBlockZdfViews.add((TextView) lzglbkView1
				.findViewById(R.id.tv_bankuai_zdf));
		mBlockZdfViews.add((TextView) lzglbkView2
				.findViewById(R.id.tv_bankuai_zdf));
		mBlockZdfViews.add((TextView) lzglbkView3
				.findViewById(R.id.tv_bankuai_zdf));
		
		mLeadStockNameViews.add((TextView) lzhybkView1
				.findViewById(R.id.tv_detail_stock_name));
		mLeadStockNameViews.add((TextView) lzhybkView2
				.findViewById(R.id.tv_detail_stock_name));
		mLeadStockNameViews.add((TextView) lzhybkView3
				.findViewById(R.id.tv_detail_stock_name));
		mLeadStockNameViews.add((TextView) lzglbkView1
				.findViewById(R.id.tv_detail_stock_name));
		mLeadStockNameViews.add((TextView) lzglbkView2
				.findViewById(R.id.tv_detail_stock_name));
		mLeadStockNameViews.add((TextView) lzglbkView3
				.findViewById(R.id.tv_detail_stock_name));
		
		mLeadStockPriceViews.add((TextView) lzhybkView1
				.findViewById(R.id.tv_detail_stock_price));
		mLeadStockPriceViews.add((TextView) lzhybkView2
				.findViewById(R.id.tv_detail_stock_price));
		mLeadStockPriceViews.add((TextView) lzhybkView3
				.findViewById(R.id.tv_detail_stock_price));
		mLeadStockPriceViews.add((TextView) lzglbkView1
				.findViewById(R.id.tv_detail_stock_price));
		mLeadStockPriceViews.add((TextView) lzglbkView2
				.findViewById(R.id.tv_detail_stock_price));
		mLeadStockPriceViews.add((TextView) lzglbkView3
				.findViewById(R.id.tv_detail_stock_price));
		
		mLeadStockZdfViews.add((TextView) lzhybkView1
				.findViewById(R.id.tv_detail_stock_zdf));
		mLeadStockZdfViews.add((TextView) lzhybkView2
				.findViewById(R.id.tv_detail_stock_zdf));
		mLeadStockZdfViews.add((TextView) lzhybkView3
				.findViewById(R.id.tv_detail_stock_zdf));
		mLeadStockZdfViews.add((TextView) lzglbkView1
				.findViewById(R.id.tv_detail_stock_zdf));
		mLeadStockZdfViews.add((TextView) lzglbkView2
				.findViewById(R.id.tv_detail_stock_zdf));
		mLeadStockZdfViews.add((TextView) lzglbkView3
				.findViewById(R.id.tv_detail_stock_zdf));
		
		mExpandableListView = (ExpandableListView) mContentView.findViewById(R.id.expandableListView);
		PbPullToRefreshLayout mLayout = (PbPullToRefreshLayout) mContentView.findViewById(R.id.refresh_view);
		mLayout.setOnRefreshListener(new PbMyListener());
		
		LinearLayout lzbkView = (LinearLayout) mContentView.findViewById(R.id.llayout_lzbk);
		// Visibility is fixed here and is not re-evaluated when updateView runs.
		lzbkView.setVisibility(mIsLZBKShow?View.VISIBLE:View.GONE);
		
		// Must come after the lists and mExpandableListView are assigned, because loadIndexData
		// writes into them and sets the adapter.
		loadIndexData();
		
		mflContent.addView(mContentView);
	}
	
	/**
	 * 如果有订阅数据更新，需要立即刷新Item Data
	 */
	@Override
	public void updateView() {		
		//刷新页面上的指数信息
		refreshIndexViews();
		// Requires the adapter installed by setExpandableListViewData.
		updateExpandableLV();
		//刷新两个领涨板块相关信息
		refreshBlockViews();
	}
	
	/**
	 * 刷新两个领涨板块相关信息
	 */
	private void refreshBlockViews() {

		// Each entry i of mLZBKArray drives block row i. Rows 0 to 2 belong to this list, so it
		// must hold at most three entries.
		if (null != mLZBKArray) {
			int nSize = mLZBKArray.size();
			for (int i = 0; i < nSize; i++) {
				PbNameTableItem item = mLZBKArray.get(i);
				PbStockRecord stkRecord = new PbStockRecord();
				// If the block is not found in the other-market quote data, the else branch shows
				// "--" in all five views of that row.
				boolean ret = PbHQDataManager.getInstance().getHQData_Other()
						.search(stkRecord, item.MarketID, item.ContractID);
				if (ret) {
					String contractName = stkRecord.ContractName;
					// The change text uses field ID 24 and its colour uses field ID 23, the same
					// pairing used for the index change column.
					String zdf = PbViewTools.getStringByFieldID(stkRecord,
							24);
					int zdfColor = PbViewTools.getColorByFieldID(stkRecord,
							23);
					PbIndexRecord re = stkRecord.IndexRecord;
					String leaderStockPrice = "";// 领涨股价格
					String leadStock = re.LeadStock;// 领涨股
					// LeadStock is expected in the form code.suffix. Splitting on a literal dot
					// turns "X.SHSE" into ["X", "SHSE"].
					String[] array = leadStock.split("\\.");
					if (array.length < 2) {
						// When there is no suffix, the row is skipped and keeps whatever text it
						// showed last.
						continue;
					}

					leadStock = array[0]; // 领涨股代码

					short nLeaderMarket = 0;
					// Only a suffix containing "SHSE" selects market 1000. Every other suffix,
					// including an unknown one, falls to 1001.
					if (array[1].contains("SHSE")) {
						nLeaderMarket = 1000;// 领涨股市场ID

					} else {
						nLeaderMarket = 1001;
					}

					PbNameTable nameTable = PbHQDataManager.getInstance()
							.getNameTable(nLeaderMarket);
					PbNameTableItem nameTableItem = new PbNameTableItem();
					// If no name table exists for that market, nameTableItem stays freshly
					// constructed. The price is then scaled with its default PriceDecimal and
					// PriceRate, and the name shows its default ContractName.
					if (null != nameTable) {
						nameTable.getItemData(nameTableItem, nLeaderMarket,
								leadStock);
					}

					// The integer LeadStockPrice is turned into display text using the leading
					// stock's own decimal count and rate, not the block's.
					leaderStockPrice = PbViewTools.getStringByInt(
							re.LeadStockPrice, nameTableItem.PriceDecimal,
							nameTableItem.PriceRate, false);

					mBlockNameViews.get(i).setText(contractName);
					mBlockZdfViews.get(i).setText(zdf);
					mBlockZdfViews.get(i).setTextColor(zdfColor);
					mLeadStockNameViews.get(i)
							.setText(nameTableItem.ContractName);
					mLeadStockPriceViews.get(i).setText(leaderStockPrice);
					// For example, a LeadStockUpRate of 3.456 is shown as "3.46%".
					mLeadStockZdfViews.get(i).setText(
							String.format("%.2f", re.LeadStockUpRate) + "%");

				} else {
					mBlockNameViews.get(i).setText("--");
					mBlockZdfViews.get(i).setText("--");
					mLeadStockNameViews.get(i).setText("--");
					mLeadStockPriceViews.get(i).setText("--");
					mLeadStockZdfViews.get(i).setText("--");
				}
			}

		}

		// Same lookup as the loop above, but entry i writes to row i + 3. For example, the second
		// entry (i = 1) fills row 4, which is incl_lzglbk2.
		if (null != mLZGLArray) {
			int nSize = mLZGLArray.size();
			for (int i = 0; i < nSize; i++) {
				PbNameTableItem item = mLZGLArray.get(i);
				PbStockRecord stkRecord = new PbStockRecord();
				boolean ret = PbHQDataManager.getInstance().getHQData_Other()
						.search(stkRecord, item.MarketID, item.ContractID);
				if (ret) {
					String contractName = stkRecord.ContractName;
					String zdf = PbViewTools.getStringByFieldID(stkRecord,
							24);
					int zdfColor = PbViewTools.getColorByFieldID(stkRecord,
							23);
					PbIndexRecord re = stkRecord.IndexRecord;
					String leaderStockPrice = "";// 领涨股价格
					String leadStock = re.LeadStock;// 领涨股
					String[] array = leadStock.split("\\.");
					if (array.length < 2) {
						continue;
					}

					leadStock = array[0]; // 领涨股代码

					short nLeaderMarket = 0;
					if (array[1].contains("SHSE")) {
						nLeaderMarket = 1000;// 领涨股市场ID

					} else {
						nLeaderMarket = 1001;
					}

					PbNameTable nameTable = PbHQDataManager.getInstance()
							.getNameTable(nLeaderMarket);
					PbNameTableItem nameTableItem = new PbNameTableItem();
					if (null != nameTable) {
						nameTable.getItemData(nameTableItem, nLeaderMarket,
								leadStock);
					}

					leaderStockPrice = PbViewTools.getStringByInt(
							re.LeadStockPrice, nameTableItem.PriceDecimal,
							nameTableItem.PriceRate, false);

					mBlockNameViews.get(i + 3).setText(contractName);
					mBlockZdfViews.get(i + 3).setText(zdf);
					mBlockZdfViews.get(i + 3).setTextColor(zdfColor);
					mLeadStockNameViews.get(i + 3).setText(
							nameTableItem.ContractName);
					mLeadStockPriceViews.get(i + 3).setText(
							leaderStockPrice);
					mLeadStockZdfViews.get(i + 3).setText(
							String.format("%.2f", re.LeadStockUpRate) + "%");

				} else {
					mBlockNameViews.get(i + 3).setText("--");
					mBlockZdfViews.get(i + 3).setText("--");
					mLeadStockNameViews.get(i + 3).setText("--");
					mLeadStockPriceViews.get(i + 3).setText("--");
					mLeadStockZdfViews.get(i + 3).setText("--");
				}
			}

		}
	}

	/**
	 * 设置当前列表的合约数据
	 * 
	 * @param mHQList
	 *            需要设置的多个市场代码
	 */
	public void setList(ArrayList<PbNameTableItem> mHQList) {
		// Replaces the list that a child click copies into the global current-stock array, then
		// re-measures the list height.
		this.mHQList = mHQList;
		adjustListHeight(mExpandableListView);
	}

	/**
	 * 当推送数据回来时，刷新页面
	 */
	public void updateExpandableLV() {
		// Redraws the visible ranking rows from the adapter's current data.
		BaseExpandableListAdapter adapter = ((BaseExpandableListAdapter) mExpandableListView
				.getExpandableListAdapter());
		adapter.notifyDataSetChanged();
	}

	

	/**
	 * 刷新页面上的指数信息
	 */
	private void refreshIndexViews() {
		// mIndexArray must already be set by loadIndexData. Only the first min(4, size) tiles are
		// touched.
		int nSize = mIndexArray.size();
		for (int i = 0; i < INDEX_COUNT
				&& i < nSize; i++) {
			this.mIndexNameViews.get(i).setText(
					this.mIndexArray.get(i).ContractName);
			// 初始化指数实时数据
			PbStockRecord stkRecord = new PbStockRecord();
			// Values are read from the other-market quote data by each index's market and contract
			// ID.
			boolean ret = PbHQDataManager.getInstance().getHQData_Other()
					.getData(stkRecord, this.mIndexArray.get(i).MarketID,
							this.mIndexArray.get(i).ContractID, false);
			if (ret) {
				// Field 5 goes to mIndexPriceViews and field 17 to mIndexNowPriceViews, each
				// coloured by its own field ID. The change view uses text from field 24 and colour
				// from field 23.
				String now = PbViewTools.getStringByFieldID(stkRecord,
						5);
				String pre = PbViewTools.getStringByFieldID(stkRecord,
						17);
				String zd = PbViewTools.getStringByFieldID(stkRecord,
						24);

				this.mIndexPriceViews.get(i).setText(now);
				this.mIndexPriceViews.get(i).setTextColor(
						PbViewTools.getColorByFieldID(stkRecord,
								5));
				this.mIndexNowPriceViews.get(i).setText(pre);
				this.mIndexNowPriceViews.get(i).setTextColor(
						PbViewTools.getColorByFieldID(stkRecord,
								17));
				this.mIndexZdViews.get(i).setText(zd);
				this.mIndexZdViews.get(i).setTextColor(
						PbViewTools.getColorByFieldID(stkRecord,
								23));
			} else {
				// On a failed lookup the value views show "--", but the name set above is kept.
				this.mIndexNowPriceViews.get(i).setText("--");
				this.mIndexPriceViews.get(i).setText("--");
				this.mIndexZdViews.get(i).setText("--");
			}
		}
	}

	/**
	 * 加载指数信息数据,初始化页面数据
	 */
	private void loadIndexData() {
		// 指数信息为空时从全局数据获取
		if (null == mIndexArray) {
			// After this assignment mIndexArray is assumed to be non-null, because size() is
			// called on it directly.
			mIndexArray = PbGlobalData.getInstance().getHSZhiShuArray();
		}
		int nSize = mIndexArray.size();
		// Writes the names early so the tiles are labelled even if the first quote lookup fails.
		for (int i = 0; i < INDEX_COUNT
				&& i < nSize; i++) {
			this.mIndexNameViews.get(i).setText(
					this.mIndexArray.get(i).ContractName);
		}

		PbLog.i(TAG, "马上刷新沪深页面数据");
		// setExpandableListViewData must run before setListeners, because the child-click handler
		// reads mAdapter, which is created there.
		refreshIndexViews();
		setExpandableListViewData();// 初始化expandableListView的数据
		setListeners();// 设置监听
	}

	/**
	 * 设置单击事件
	 */
	private void setListeners() {
		// Both branches return false, so ExpandableListView still performs its own expand or
		// collapse after the flag is updated. On collapse the height is recomputed at once with
		// isExpand cleared. On expand the parent fragment is asked for that group's data and the
		// height is not recomputed here.
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean groupExpanded = parent.isGroupExpanded(groupPosition);
				if (groupExpanded) {
					mTopRankList.get(groupPosition).isExpand = false;
					adjustListHeight(mExpandableListView);
					return false;
				} else {
					mTopRankList.get(groupPosition).isExpand = true;
					mParentFragment.requestPaiMing(groupPosition);
					return false;
				}
			}
		});

		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				//检查是否需要登录注册
				if(PbRegisterManager.getInstance().isVisitorWithoutToken()){
					// A visitor without a token who needs the register/login check is shown the
					// register page, and the detail page is not opened.
					if(PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001),false))
					{
					    PbRegisterManager.getInstance().showRegisterPage(false);						
						return false;
					}
				}
				// The shared global array is cleared and then refilled from mHQList. This lets the
				// detail page step left and right through the current list, and mHQList must be
				// non-null for addAll.
				PbGlobalData.getInstance().mCurrentStockArray.clear();
				PbTopRankData item = mAdapter.getChild(groupPosition,
						childPosition);
				//将当前列表的信息传给点击页面，方便左右切换
				PbGlobalData.getInstance().mCurrentStockArray.addAll(mHQList);
				Intent intent = new Intent();
				intent.putExtra("market", item.market);
				intent.putExtra("code", item.code);
				// childPosition is passed as the starting position within that list, and the group
				// flag is fixed at 20 for ranking rows.
				intent.putExtra("stockindex", childPosition);
				intent.putExtra("groupflag", (short) 20);
				
				PbUICommand cmd = new PbUICommand(801001,mActivity, intent, false);
				PbUIManager.getInstance().execUICommand(cmd);
				return false;
			}
		});
	}

	/**
	 * 初始化expandableListView的数据
	 */
	public void setExpandableListViewData() {
		// 从配置文件中读取排名的显示字段
		mParentFragment.readTopRankFieldFromConfig();
		
		// Each group id gets a new, empty child list. Any children already in the shared map are
		// discarded, and when two groups share an id the later one wins.
		for (int i = 0; i < mTopRankList.size(); i++) {
			ArrayList<PbTopRankData> firstlist = new ArrayList<PbTopRankData>(); // 二级列表的数据
			mTopRankMap.put(mTopRankList.get(i).id, firstlist);
		}

		// The adapter receives the same list, map and handler objects, so later changes to
		// mTopRankMap show up after notifyDataSetChanged.
		mAdapter = new PbExpandableListAdapter(
				mActivity, mTopRankList, mTopRankMap, mHandler);
		mExpandableListView.setAdapter(mAdapter);
		adjustListHeight(mExpandableListView);
	}

	/**
	 * 根据分组及已展开的子项计算列表高度
	 */
	private void adjustListHeight(ExpandableListView listView) {
		// Sums the measured heights of all group views, plus every child view of groups flagged
		// isExpand, then adds one divider per gap between groups. For example, 3 groups of 40px,
		// one of them expanded with 2 children of 30px, and a 1px divider give 120 + 60 + 2 = 182.
		int height = 0;
		BaseExpandableListAdapter listAdapter = (BaseExpandableListAdapter) listView
				.getExpandableListAdapter();

		// The adapter is null until setExpandableListViewData runs, so an earlier setList call
		// only stores the list.
		if (listAdapter == null) {
			return;
		}

		int groupSize = listAdapter.getGroupCount();
		for (int index = 0; index < groupSize; index++) {

			View groupView = listAdapter.getGroupView(index, true, null,
					listView);
			// measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0, so each view reports its
			// natural height.
			groupView.measure(0, 0);
			height += groupView.getMeasuredHeight();
			System.out.println("height : group" + index + "次" + height);
			// The expand state comes from mTopRankList, not from the list view. Index i in that
			// list must therefore be adapter group i.
			boolean isExpand = mTopRankList.get(index).isExpand;
			if (isExpand) {
				for (int index2 = 0; index2 < listAdapter
						.getChildrenCount(index); index2++) {
					View childView = listAdapter.getChildView(index, index2,
							false, null, listView);
					childView.measure(0, 0);
					height += childView.getMeasuredHeight();
				}
			}
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int dividerHeight = listView.getDividerHeight();
		params.height = height
				+ (listAdapter.getGroupCount() - 1) * dividerHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * Each tile maps to a fixed array index. A list that is too short makes the click do nothing.
	 */
	@Override
	public void onClick(View v) {
		// 判断数组是否有数据
		if (null == mIndexArray && null == mLZBKArray) {
			return;
		}
		short marketid;
		String code;
		int viewId = v.getId();
		// incl_shangz, incl_shengz, incl_changye and incl_husheng map to indices 0, 1, 2 and 3 of
		// mIndexArray.
		if (viewId == R.id.incl_shangz) {
			if (mIndexArray.size() <= 0) {
				return;
			}
			marketid = mIndexArray.get(0).MarketID;
			code = mIndexArray.get(0).ContractID;
			openStockDetail(marketid, code);
		} else if (viewId == R.id.incl_shengz) {
			if (mIndexArray.size() <= 1) {
				return;
			}
			marketid = mIndexArray.get(1).MarketID;
			code = mIndexArray.get(1).ContractID;
			openStockDetail(marketid, code);
		} else if (viewId == R.id.incl_changye) {
			if (mIndexArray.size() <= 2) {
				return;
			}
			marketid = mIndexArray.get(2).MarketID;
			code = mIndexArray.get(2).ContractID;
			openStockDetail(marketid, code);
		} else if (viewId == R.id.incl_husheng) {
			if (mIndexArray.size() <= 3) {
				return;
			}
			marketid = mIndexArray.get(3).MarketID;
			code = mIndexArray.get(3).ContractID;
			openStockDetail(marketid, code);
		} else if (viewId == R.id.incl_lzhybk1) {
			// Block tiles check their own list for null, since either list can be missing
			// independently.
			if (null == mLZBKArray || mLZBKArray.size() <= 0) {
				return;
			}
			openBlockDetail(mLZBKArray.get(0));
		} else if (viewId == R.id.incl_lzhybk2) {
			if (null == mLZBKArray || mLZBKArray.size() <= 1) {
				return;
			}
			openBlockDetail(mLZBKArray.get(1));
		} else if (viewId == R.id.incl_lzhybk3) {
			if (null == mLZBKArray || mLZBKArray.size() <= 2) {
				return;
			}
			openBlockDetail(mLZBKArray.get(2));
		} else if (viewId == R.id.incl_lzglbk1) {
			if (null == mLZGLArray || mLZGLArray.size() <= 0) {
				return;
			}
			openBlockDetail(mLZGLArray.get(0));
		} else if (viewId == R.id.incl_lzglbk2) {
			if (null == mLZGLArray || mLZGLArray.size() <= 1) {
				return;
			}
			openBlockDetail(mLZGLArray.get(1));
		} else if (viewId == R.id.incl_lzglbk3) {
			if (null == mLZGLArray || mLZGLArray.size() <= 2) {
				return;
			}
			openBlockDetail(mLZGLArray.get(2));
		}
	}

	/**
	 * 打开板块详情
	 * @param item
	 */
	private void openBlockDetail(PbNameTableItem item) {

		// Sends the block's code and name in a Bundle stored under "STOCKBUNDLE" with KEY 5, and
		// runs command 801107.
		Intent intent = new Intent();
		
		Bundle bundle = new Bundle();
		bundle.putInt("KEY",5);
		bundle.putString("BKCODE", item.ContractID);
		bundle.putString("BKNAME", item.ContractName);
		intent.putExtra("STOCKBUNDLE", bundle);
		
		PbUICommand cmd = new PbUICommand(801107,mActivity, intent, false);
		PbUIManager.getInstance().execUICommand(cmd);
		
	}

	/**
	 * 打开股票详情
	 * @param marketid
	 * @param code
	 */
	private void openStockDetail(short marketid, String code) {
		// The stock is resolved through its market's name table. If there is no table, the click
		// has no effect.
		PbNameTable nameTable = PbHQDataManager.getInstance()
				.getNameTable(marketid);
		if (null == nameTable) {
			return;
		}
		PbNameTableItem stockItem = new PbNameTableItem();
		// The intent is built from the looked-up item, so the group flag comes from the name
		// table. Ranking rows instead send a fixed 20.
		nameTable.getItemData(stockItem, marketid,code);
		if (null != stockItem) {
			//检查是否需要登录注册
			if(PbRegisterManager.getInstance().isVisitorWithoutToken()){
				// Applies the same register/login check as a ranking-row click, but only after the
				// name-table lookup has succeeded.
				if(PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001),false))
				{
				    PbRegisterManager.getInstance().showRegisterPage(false);						
					return;
				}
			}
			Intent intent = new Intent();
			intent.putExtra("market", stockItem.MarketID);
			intent.putExtra("code", stockItem.ContractID);
			intent.putExtra("groupflag", stockItem.GroupFlag);
			PbUICommand cmd = new PbUICommand(801001,mActivity, intent, false);
			PbUIManager.getInstance().execUICommand(cmd);
		}
	}

}
