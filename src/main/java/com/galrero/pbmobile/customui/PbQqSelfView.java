/*
 * Displays a list of the user's self-selected contracts, keeping only those that
 * PbDataTools.isStockQiQuan accepts. The constructor only inflates the layout and wires an adapter
 * to a shared item list. Content appears only after updateData is called, which rebuilds that list
 * from PbSelfStockManager and the per-market name tables of PbHQDataManager, then notifies the
 * adapter.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbQqSelfListViewAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQqSelfView extends LinearLayout implements AdapterView.OnItemClickListener {
	protected Context mContext;

	private ListView mListView;

	private PbQqSelfListViewAdapter mAdapter;

	private View mContentView;

	private DisplayMetrics mScreenMetrics;

	private ArrayList<PbNameTableItem> mNameItems;

	private Handler mHandler;

	private ArrayList<PbCodeInfo> mSelfCodes;

	/**
	 * Counts every watchlist code copied in, before the filter, not the number of rows shown.
	 */
	private int mSelfCount = 0;

	public PbQqSelfView(Context context, Handler handler) {
		super(context);
		mContext = context;
		mHandler = handler;

		initScreenSize();
		initView(context);
	}

	private void initScreenSize() {
		// 获取屏幕宽度和高度
		mScreenMetrics = PbViewTools.getScreenSize(mContext);
	}

	private void initView(Context context) {
		LayoutInflater inFlater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 获取视图
		mContentView = inFlater.inflate(R.layout.pb_jy_qq_self_view, null);
		// Width and height of -1 are MATCH_PARENT.
		LinearLayout.LayoutParams contentparams = new LinearLayout.LayoutParams(
				-1, -1);
		mContentView.setLayoutParams(contentparams);

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		if (mListView == null) {
			mListView = (ListView) mContentView
					.findViewById(R.id.pb_qq_trade_cc_listview);
			mListView.setOnItemClickListener(this);
			mNameItems = new ArrayList<PbNameTableItem>();
			// The adapter shares mNameItems, so loadSelfStocks changes it in place and
			// notifyDataSetChanged then shows the new rows.
			mAdapter = new PbQqSelfListViewAdapter(mContext, mNameItems,
					mHandler);
			mListView.setAdapter(mAdapter);
		}

		addView(mContentView);

		LinearLayout.LayoutParams selfparams = new LinearLayout.LayoutParams(
				-1, -1);
		this.setLayoutParams(selfparams);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	// 刷新
	private void reloadData() {
		loadSelfStocks();
		// 刷新表
		mAdapter.notifyDataSetChanged();
	}

	
	private void loadSelfStocks() {
		mNameItems.clear();
		if (mSelfCodes == null) {
			mSelfCodes = new ArrayList<PbCodeInfo>();
		}
		mSelfCodes.clear();
		ArrayList<PbCodeInfo> selfCodes = PbSelfStockManager.getInstance()
				.getSelfStockList();
		// A null or empty watchlist leaves mSelfCount at 0 and the list empty.
		if (selfCodes != null && selfCodes.size() > 0) {
			mSelfCodes.addAll(selfCodes);
		}
		mSelfCount = mSelfCodes.size();

		for (int i = 0; i < mSelfCount; i++) {
			PbCodeInfo info = mSelfCodes.get(i);
			PbNameTable table = PbHQDataManager.getInstance().getNameTable(
					info.MarketID);
			// A contract whose market has no name table is skipped.
			if (table != null) {
				PbNameTableItem item = new PbNameTableItem();
				table.getItemData(item, info.MarketID, info.ContractID);

				// item.MarketID is read after getItemData fills the item, so the filter uses the
				// name table's data.
				if (PbDataTools.isStockQiQuan(item.MarketID)) {
					mNameItems.add(item);
				}
			}
		}
	}

	// 供外部接口刷新
	public void updateData() {
		// Nothing is loaded at construction, so the list stays empty until this is called.
		reloadData();
	}
}
