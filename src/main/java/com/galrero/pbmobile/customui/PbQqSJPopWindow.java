/*
 * Shows a popup list of order-price choices for the given market and reports the user's pick
 * through a handler. The list always starts with the limit-order entry, followed by market-order
 * variants taken from one label array chosen by market id. Only the entries from index 5 onward
 * are shown, because entries 0 to 4 are shared by every market. A tap maps the list position back
 * into the current kind's label and mode arrays, stores the result in public fields, posts a
 * message and closes the popup.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbQQTradeOrderFragment;
import com.galrero.pbmobile.trade.adapter.PbQqShijiaAdapter;

import java.util.ArrayList;

public class PbQqSJPopWindow extends PopupWindow {

	private Context mContext;

	private View mContentView;

	/**
	 * Stays SH until fillItems matches a market id. An id with no case keeps whatever kind was set
	 * before.
	 */
	private int mMarketKind = KJBJ_TYPES_SH;
	private ListView mListView;
	/**
	 * The adapter holds this same list, so fillItems edits it in place rather than replacing it.
	 */
	private ArrayList<String> mDisplayItems;
	private int mMarketId;
	private PbQqShijiaAdapter mAdapter;

	private Handler mHandler;

	/**
	 * A value of -1 together with an empty label means limit order. Otherwise both hold the mode
	 * code and label of the chosen market-order entry.
	 */
	public int mSellWTPriceMode = -1;
	public String mCurrentKJBJContent = "";

	/**
	 * Each kind code selects which pair of label and mode arrays fillItems and the click handler
	 * use.
	 */
	public static final int KJBJ_TYPES_SH = 2;
	public static final int KJBJ_TYPES_SZ = 3;
	public static final int KJBJ_TYPES_SHQH = 4;
	public static final int KJBJ_TYPES_DLQH = 5;
	public static final int KJBJ_TYPES_ZZQH = 6;
	public static final int KJBJ_TYPES_ZJQH = 7;
	public static final int KJBJ_TYPES_SHZQ = 8;
	public static final int KJBJ_TYPES_SZZQ = 9;
	public static final int KJBJ_TYPES_NYZX = 10;

	/**
	 * 即刻报价中市价委托的说明（上海）
	 */
	public static final String[] sKjbjTypesSH = { "对手价", "最新价", "挂单价", "涨停价",
			"跌停价", "市价剩余转限价", "市价剩余撤销", "全额成交或撤销" };
	/**
	 * Parallel to the labels, so the same index gives an entry's mode code. Indexes 0 to 4 are
	 * never offered by this popup.
	 */
	public static final int[] sKjbjModeSH = { 0, 1, 2, 3, 4, 5, 6, 7 };

	/**
	 * 即刻报价中市价委托的说明（深圳）
	 */
	public static final String[] sKjbjTypesSZ = { "对手价", "最新价", "挂单价", "涨停价",
			"跌停价", "对手方最优", "本方最优", "即时成交剩余撤销", "最优五档即时成交", "全额成交或撤销" };
	/**
	 * For example, list position 2 maps to index 6, which gives mode 16 and label 本方最优.
	 */
	public static final int[] sKjbjModeSZ = { 0, 1, 2, 3, 4, 15, 16, 17, 18, 19 };

	/**
	 * 即刻报价中市价委托的说明（上海期货）
	 */
	public static final String[] sKjbjTypesSHQH = { "对手价", "最新价", "挂单价", "涨停价",
			"跌停价" };
	/**
	 * These arrays have only five entries, so this kind contributes no market-order items and the
	 * popup shows the limit entry alone.
	 */
	public static final int[] sKjbjModeSHQH = { 0, 1, 2, 3, 4 };
	/**
	 * 即刻报价中市价委托的说明(大连期货)
	 */
	public static final String[] sKjbjTypesDLQH = { "对手价", "最新价", "挂单价", "涨停价",
			"跌停价", "普通市价" };
	public static final int[] sKjbjModeDLQH = { 0, 1, 2, 3, 4, 9 };

	/**
	 * 即刻报价中市价委托的说明(郑州期货)
	 */
	public static final String[] sKjbjTypesZZQH = { "对手价", "最新价", "挂单价", "涨停价",
			"跌停价", "普通市价" };
	public static final int[] sKjbjModeZZQH = { 0, 1, 2, 3, 4, 9 };

	/**
	 * 即刻报价中市价委托的说明(中金期货)
	 */
	public static final String[] sKjbjTypesZJQH = { "对手价", "最新价", "挂单价", "涨停价",
			"跌停价", "最优一档剩撤","最优一档剩转限","最优五档剩撤","最优五档剩转限"};
	/**
	 * The codes are not in ascending order, so any reordering must be mirrored in the label array
	 * above.
	 */
	public static final int[] sKjbjModeZJQH = { 0, 1, 2, 3, 4, 28, 29, 20, 21 };
	
	/**
	 * 即刻报价中市价委托的说明(上海的债券)
	 */
	public static final String[] sKjbjTypesSHZQ = { "对手价", "最新价", "挂单价", "涨停价",
			"跌停价", "五档即成剩撤", "五档即成转限" };
	public static final int[] sKjbjModeSHZQ = { 0, 1, 2, 3, 4, 20, 21 };

	/**
	 * 即刻报价中市价委托的说明(深圳的债券)
	 */
	public static final String[] sKjbjTypesSZZQ = { "对手价", "最新价", "挂单价", "涨停价",
			"跌停价", "五档即成剩撤", "即时成交剩撤", "全额成交或撤", "本方最优", "对手方最优" };
	public static final int[] sKjbjModeSZZQ = { 0, 1, 2, 3, 4, 18, 17, 19, 16, 15 };

	/**
	 * 即刻报价中的价格类型(SHNYZX)
	 */
	public static final String[] sKjbjTypesSHNYZX = { "对手价", "最新价", "挂单价", "涨停价",
			"跌停价" };
	public static final int[] sKjbjModeSHNYZX = { 0, 1, 2, 3, 4 };


	private PbQQTradeOrderFragment orderFragment;

	/**
	 * The handler must be non-null, because every item tap obtains a message from it.
	 */
	public PbQqSJPopWindow(Context context,
			View.OnClickListener itemsOnClick, int marketId, Handler handler) {
		super(context);

		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = inflater.inflate(R.layout.pb_jy_qq_shijia, null);

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// 设置弹出窗体的View
		setContentView(mContentView);
		// 设置弹出窗体的宽
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		mListView = (ListView) mContentView.findViewById(R.id.zq_shijailist);

		mHandler = handler;
		mDisplayItems = new ArrayList<String>();
		mAdapter = new PbQqShijiaAdapter(context, mDisplayItems);

		mMarketId = marketId;
		// The list is filled before the adapter is attached, so the first display already has the
		// entries.
		fillItems(marketId);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Message msg = mHandler.obtainMessage();
				msg.what = 100010;
				Bundle param = new Bundle();
				// Position 0 is the limit entry. Position p maps to array index 5 + p - 1,
				// skipping the five shared entries.
				if (position == 0) {
					// 限价委托
					mSellWTPriceMode = -1;
					mCurrentKJBJContent = "";
				} else if (mMarketKind == KJBJ_TYPES_SZ) {
					// For example, tapping position 1 on a SZ market reads index 5, which gives
					// mode 15 and label 对手方最优.
					mSellWTPriceMode = sKjbjModeSZ[5 + position - 1];
					mCurrentKJBJContent = sKjbjTypesSZ[5 + position - 1];
				} else if (mMarketKind == KJBJ_TYPES_SH) {
					mSellWTPriceMode = sKjbjModeSH[5 + position - 1];
					mCurrentKJBJContent = sKjbjTypesSH[5 + position - 1];
				} else if (mMarketKind == KJBJ_TYPES_SHQH) {
					mSellWTPriceMode = sKjbjModeSHQH[5 + position - 1];
					mCurrentKJBJContent = sKjbjTypesSHQH[5 + position - 1];
				} else if (mMarketKind == KJBJ_TYPES_DLQH) {
					mSellWTPriceMode = sKjbjModeDLQH[5 + position - 1];
					mCurrentKJBJContent = sKjbjTypesDLQH[5 + position - 1];
				}else if (mMarketKind == KJBJ_TYPES_ZZQH) {
					mSellWTPriceMode = sKjbjModeZZQH[5 + position - 1];
					mCurrentKJBJContent = sKjbjTypesZZQH[5 + position - 1];
				}else if (mMarketKind == KJBJ_TYPES_ZJQH) {
					mSellWTPriceMode = sKjbjModeZJQH[5 + position - 1];
					mCurrentKJBJContent = sKjbjTypesZJQH[5 + position - 1];
				}else if (mMarketKind == KJBJ_TYPES_SHZQ) {
					mSellWTPriceMode = sKjbjModeSHZQ[5 + position - 1];
					mCurrentKJBJContent = sKjbjTypesSHZQ[5 + position - 1];
				}else if (mMarketKind == KJBJ_TYPES_SZZQ) {
					mSellWTPriceMode = sKjbjModeSZZQ[5 + position - 1];
					mCurrentKJBJContent = sKjbjTypesSZZQ[5 + position - 1];
				}
				msg.setData(param);
				param.putString("sjlx", mCurrentKJBJContent);
				param.putInt("pos", position);
				// The receiver gets what 100010, with the label under "sjlx" (empty for limit) and
				// the list position under "pos".
				mHandler.sendMessage(msg);
				// Records the list position as the highlighted row, so the next time the popup
				// opens it marks the last choice.
				mAdapter.selectIndex = position;
				mAdapter.notifyDataSetChanged();
				PbQqSJPopWindow.this.dismiss();
			}
		});

		// 点击内容区域时关闭弹窗
		mContentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowing()) {
					dismiss();
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs after the dismiss.
				return false;
			}
		});

	}

	/**
	 * Rebuilds the entries and the market kind for a new market id.
	 */
	public void resetMarket(int marketId) {
		fillItems(marketId);
	}
	
	/**
	 * Index 0 is the limit-order row.
	 */
	public void initSelected()
	{
		if (mAdapter != null) {
			mAdapter.selectIndex = 0;
		}
	}
	/**
	 * The argument is a list position, where 0 is limit order and later rows follow the current
	 * kind's entries.
	 */
	public void setCurrentSelected(int selectIndex)
	{
		if (mAdapter != null) {
			mAdapter.selectIndex = selectIndex;
		}
	}

	// 按市场代码填充可选的委托方式，首项为限价委托，其余为市价委托
	private void fillItems(int marketId) {
		// Clearing first keeps repeated calls from stacking duplicate entries.
		mDisplayItems.clear();
		mDisplayItems.add(mContext.getResources().getString(
				R.string.IDS_XianJiaWeitTuo));

		// A market id with no matching case leaves only the limit entry and does not change
		// mMarketKind.
		switch (marketId) {
		case 1020:
		case 1090: {
			mMarketKind = KJBJ_TYPES_SH;
			for (int i = 0; i < sKjbjTypesSH.length; i++) {
				// Indexes 0 to 4 are skipped, so each shown row lines up with the 5 + position - 1
				// lookup in the click handler.
				if (i > 4) {
					String content = mContext.getResources().getString(
							R.string.IDS_ShiJiaWeitTuo)
							+ "(" + sKjbjTypesSH[i] + ")";
					mDisplayItems.add(content);
				}
			}
		}
			break;
		case 2000:
		case 2001:
		case 2090:
		case 21001:
		case 21005:
		case 22001: {
			mMarketKind = KJBJ_TYPES_SHQH;
			for (int i = 0; i < sKjbjTypesSHQH.length; i++) {
				if (i > 4) {
					String content = mContext.getResources().getString(
							R.string.IDS_ShiJiaWeitTuo)
							+ "("
							+ sKjbjTypesSHQH[i] + ")";
					mDisplayItems.add(content);
				}
			}
		}
			break;
		case 1000: {
			mMarketKind = KJBJ_TYPES_SHZQ;
			// This loop is bounded by the mode array, which has the same length as the label array
			// it indexes.
			for (int i = 0; i < sKjbjModeSHZQ.length; i++) {
				if (i > 4) {
					String content = mContext.getResources().getString(
							R.string.IDS_ShiJiaWeitTuo)
							+ "("
							+ sKjbjTypesSHZQ[i] + ")";
					mDisplayItems.add(content);
				}
			}
		}
			break;
		case 1001: {
			mMarketKind = KJBJ_TYPES_SZZQ;
			for (int i = 0; i < sKjbjModeSZZQ.length; i++) {
				if (i > 4) {
					String content = mContext.getResources().getString(
							R.string.IDS_ShiJiaWeitTuo)
							+ "("
							+ sKjbjTypesSZZQ[i] + ")";
					mDisplayItems.add(content);
				}
			}
		}
			break;
		case 1021:
		case 1091: {
			mMarketKind = KJBJ_TYPES_SZ;
			for (int i = 0; i < sKjbjTypesSZ.length; i++) {
				if (i > 4) {
					String content = mContext.getResources().getString(
							R.string.IDS_ShiJiaWeitTuo)
							+ "("
							+ sKjbjTypesSZ[i] + ")";
					mDisplayItems.add(content);
				}
			}
		}
			break;
		case 2100:
		case 2101:
		case 2102:
		case 2190:
		case 21002:
		case 21006: {
			mMarketKind = KJBJ_TYPES_DLQH;
			for (int i = 0; i < sKjbjModeDLQH.length; i++) {
				if (i > 4) {
					String content = mContext.getResources().getString(
							R.string.IDS_ShiJiaWeitTuo)
							+ "("
							+ sKjbjTypesDLQH[i] + ")";
					mDisplayItems.add(content);
				}
			}
		}
			break;
		case 21003:
		case 2200:
		case 21007:
		case 2201:
		case 2290:
		case 2202: {
			mMarketKind = KJBJ_TYPES_ZZQH;
			for (int i = 0; i < sKjbjModeZZQH.length; i++) {
				if (i > 4) {
					String content = mContext.getResources().getString(
							R.string.IDS_ShiJiaWeitTuo)
							+ "("
							+ sKjbjTypesZZQH[i] + ")";
					mDisplayItems.add(content);
				}
			}
		}
			break;
		case 21004:
		case 2300:
		case 2390: {
			mMarketKind = KJBJ_TYPES_ZJQH;
			for (int i = 0; i < sKjbjModeZJQH.length; i++) {
				if (i > 4) {
					String content = mContext.getResources().getString(
							R.string.IDS_ShiJiaWeitTuo)
							+ "("
							+ sKjbjTypesZJQH[i] + ")";
					mDisplayItems.add(content);
				}
			}
		}
			break;
		}

		
	}


}
