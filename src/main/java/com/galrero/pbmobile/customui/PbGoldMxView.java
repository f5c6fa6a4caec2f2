/*
 * Shows a scrolling list of PbCJListData rows under a header row, inflating one of two layouts
 * chosen by isGoldLayout. The constructor runs initScreenSize, initView and then updateTopTitle,
 * which reads from rootView and so only works after initView has inflated it. Callers push rows
 * through updateData, which refills the one list shared with the adapter and asks for a redraw. On
 * the gold layout, linearMx and linearXhzc switch which header columns show.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.PbGgMxListViewAdapter;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbWordsMapper;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbGoldMxView extends LinearLayout{
	protected Context mContext;
	private PbStockRecord stockRecord;
	private View rootView;
	private LayoutInflater inflater;
	private ListView listView;
	private ArrayList<PbCJListData> dataList;
	public PbGgMxListViewAdapter mListAdapter;
	private DisplayMetrics screenMetrics;
	private Handler handler;	

	private TextView xsText,zcText,kpText,ssText,mmText;
	/**
	 * 是否使用贵金属明细布局
	 */
	private boolean isGoldLayout = false;
	private boolean adapterFlag = false;
	/**
	 * Picks which of the two ListView ids in the inflated layout becomes listView.
	 */
	private boolean useCjListView = false;
	
	public PbGoldMxView(Context context,boolean isGoldLayout,boolean adapterFlag,boolean useCjListView) {
		super(context);
		mContext = context;
		this.isGoldLayout = isGoldLayout;
		this.adapterFlag = adapterFlag;
		this.useCjListView = useCjListView;
		initScreenSize();
		initView(context);
		updateTopTitle();
	}

	private void initScreenSize(){
		screenMetrics = PbViewTools.getScreenSize(mContext);
	}
	
	public void initView(Context context){
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(isGoldLayout){
			rootView = inflater.inflate(R.layout.pb_jy_gold_mx_view, null);
		}else{
			rootView = inflater.inflate(R.layout.pb_jy_qh_xd_mx_view, null);
		}
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		rootView.setLayoutParams(param);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// The list and its adapter are created only while listView is still null, that is on the
		// first call, and dataList is the list object the adapter is built with.
		if(listView == null){
			if(useCjListView){
				listView = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview);
				listView.setVisibility(View.VISIBLE);
			}else{
				listView = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview_xh);
				listView.setVisibility(View.VISIBLE);
			}
			
			dataList = new ArrayList<PbCJListData>();
			mListAdapter = new PbGgMxListViewAdapter(mContext,dataList,adapterFlag);
		    listView.setAdapter(mListAdapter);
		}
	    this.addView(rootView);
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		// The five header TextViews are bound only here, so xsText through mmText stay null on the
		// other layout.
		if(isGoldLayout){
			initGoldViews();
		}
	}

	private void applyData(ArrayList<PbCJListData> data){
		replaceData(data);
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Refills dataList in place rather than assigning a new list, keeping the same object that was
	 * handed to the adapter in initView; empty input leaves no rows, and null input throws
	 * NullPointerException from addAll.
	 */
	private void replaceData(ArrayList<PbCJListData> data)
	{
		dataList.clear();
		dataList.addAll(data);
	}
	
	/**
	 *更新数据
	 * @param data
	 */	
	public void updateData(ArrayList<PbCJListData> data){
		applyData(data);
	}
	
	/**
	 * Needs the gold layout, since the header views are null otherwise. True shows the xs, zc and
	 * kp headers and hides ss and mm; false does the reverse.
	 */
	public void linearMx(boolean isMarginTrading){
		if(isMarginTrading){
			ssText.setVisibility(View.GONE);
			mmText.setVisibility(View.GONE);
			xsText.setVisibility(View.VISIBLE);
			zcText.setVisibility(View.VISIBLE);
			kpText.setVisibility(View.VISIBLE);
		}else{
			ssText.setVisibility(View.VISIBLE);
			mmText.setVisibility(View.VISIBLE);
			xsText.setVisibility(View.GONE);
			zcText.setVisibility(View.GONE);
			kpText.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Acts only on true: it hides zc, relabels xs with the mapped text for the given key and tells
	 * the adapter through linearXhqh; false changes nothing.
	 */
	public void linearXhzc(boolean isXhzc){
		if(isXhzc){
			zcText.setVisibility(View.GONE);
			String value = PbWordsMapper.share().ss_cash_showshu("手数");
			xsText.setText(value);
			if (mListAdapter!=null) {
				mListAdapter.linearXhqh();
			}
		}
	}
	
	private void initGoldViews(){
		xsText = (TextView) rootView.findViewById(R.id.gold_xs);
		zcText = (TextView) rootView.findViewById(R.id.gold_zc);
		kpText = (TextView) rootView.findViewById(R.id.gold_kp);
		ssText = (TextView) rootView.findViewById(R.id.gold_ss);
		mmText = (TextView) rootView.findViewById(R.id.gold_mm);
		// Starts with all five header views visible, until linearMx or linearXhzc hides some.
		xsText.setVisibility(View.VISIBLE);
		zcText.setVisibility(View.VISIBLE);
		kpText.setVisibility(View.VISIBLE);
		ssText.setVisibility(View.VISIBLE);
		mmText.setVisibility(View.VISIBLE);
	}	
	
	public void updateTopTitle(){
		TextView kpView = (TextView) rootView.findViewById(R.id.gold_kp);
		String value = PbWordsMapper.share().ss_cash_trade("开平");
		kpView.setText(value);
	}		
}
