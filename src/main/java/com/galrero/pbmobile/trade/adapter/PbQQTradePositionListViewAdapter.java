/*
 * Binds PbOption positions to a list in which tapping a row toggles a per-row action menu and
 * reports taps to the caller through a Handler. checkedIndex holds the one expanded row, or -1 for
 * none. CCOnClickListener updates it, calls notifyDataSetChanged so getView redraws every row with
 * only that row's menuLayout visible, and then posts message 100000. BtnZhanKaiListener posts
 * 100001 for closeAllText and 100002 for reverseText. Every message carries the row position in
 * arg1. The menu stays hidden while supportQPFS is false, and reverseText is disabled for entries
 * whose getBDBZ() is true.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

public class PbQQTradePositionListViewAdapter extends BaseAdapter {
	public Context mContext;
	
    public ArrayList<PbOption> mDatas;
    private Handler handler;// 为了便于事务处理的回调接口
    private int checkedIndex = -1;// 记录收缩展开的位置
    private boolean supportQPFS = true;//支持全平反手
    
    public List<PbOption> getDatas(){
    	return mDatas;
    }
    public void setDatas(ArrayList<PbOption> datas){
    	mDatas = datas;
    }
    
    /**
     * Without the isupport argument, supportQPFS keeps its default of true.
     */
    public PbQQTradePositionListViewAdapter(Context context, ArrayList<PbOption> datas,Handler callback){	
    	mContext = context;
    	mDatas = datas;
    	handler = callback;
    }
    
    public PbQQTradePositionListViewAdapter(Context context, ArrayList<PbOption> datas,Handler callback,boolean isupport){	
    	mContext = context;
    	mDatas = datas;
    	handler = callback;
    	supportQPFS = isupport;
    }
    
	@Override
	public int getCount() {
		return mDatas.size();
	}
	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}
	
	class CCOnClickListener implements View.OnClickListener{

		private int position;

		public CCOnClickListener(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			// Tapping a row other than the expanded one moves the expansion there, and tapping the
			// expanded row collapses it, so at most one menu is open. For example, with
			// checkedIndex 2, a tap on row 5 sets it to 5, and a second tap on row 5 sets it to
			// -1.
			if(checkedIndex == -1 || checkedIndex != position){
				setCheckedIndex(position);
			}else{
				checkedIndex = -1;
			}
			notifyDataSetChanged();
			// arg1 carries only the tapped position, so the receiver can tell an opened row from a
			// closed one only through getCheckedIndex. With a null handler, only the redraw
			// happens.
			if(handler!=null){
				Message msg = handler.obtainMessage();
				msg.what = 100000;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		}
	}
	
	class BtnZhanKaiListener implements View.OnClickListener{

		private int position;
		private ViewHolder holder;

		public BtnZhanKaiListener(int position,ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Both action views share this listener class, and the clicked view picks the message
			// code. Nothing is sent when there is no handler.
			if(v==holder.closeAllText){
				if(handler == null){
					return;
				}
				Message msg = handler.obtainMessage();
				msg.what = 100001;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}else if(v==holder.reverseText){
				if(handler == null){
					return;
				}
				Message msg = handler.obtainMessage();
				msg.what = 100002;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		}
	}
	
	public static class ViewHolder {
        TextView namePart1Text;
        TextView positionText;
        TextView canUseText;
        TextView averagePriceText;
        TextView latestPriceText;
        TextView floatingProfitText;
        ImageView qiImage;
        TextView dueDateText;
        TextView lastDaysText;
        ImageView depositImage;
        TextView depositText;
        View positionLayout;
        ImageView iconView;
        RelativeLayout menuLayout;
        TextView closeAllText;
        TextView reverseText;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			synchronized (this) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.pb_trade_position_listview_item, null);
				holder.namePart1Text = (TextView)convertView.findViewById(R.id.tv_position_name_part1);
				holder.positionText = (TextView)convertView.findViewById(R.id.tv_position);
				holder.canUseText = (TextView)convertView.findViewById(R.id.tv_canuse);
				holder.averagePriceText = (TextView)convertView.findViewById(R.id.tv_average);
				holder.latestPriceText = (TextView)convertView.findViewById(R.id.tv_nowprice);
				holder.floatingProfitText = (TextView)convertView.findViewById(R.id.tv_fudongyingkui_up);
				holder.qiImage = (ImageView)convertView.findViewById(R.id.image_position_qi);
				holder.dueDateText = (TextView)convertView.findViewById(R.id.tv_position_date);
				holder.lastDaysText = (TextView)convertView.findViewById(R.id.tv_position_lastdays);
				holder.depositImage = (ImageView)convertView.findViewById(R.id.image_position_bao);
				holder.depositText = (TextView)convertView.findViewById(R.id.tv_position_bao);
				holder.menuLayout = (RelativeLayout)convertView.findViewById(R.id.rlayout_chicang_list_menu);
				holder.closeAllText = (TextView)convertView.findViewById(R.id.tv_cc_quanping);
				holder.reverseText = (TextView)convertView.findViewById(R.id.tv_cc_fanshou);
				holder.positionLayout = convertView.findViewById(R.id.qq_trade_cc_layout);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PbOption entry = mDatas.get(position);

		holder.namePart1Text.setText(entry.getMname());
		// getImage_one() is used as a drawable resource id. setBounds is needed because
		// setCompoundDrawables does not size the drawable itself.
		Drawable drawableIf = mContext.getResources().getDrawable(entry.getImage_one());
		drawableIf.setBounds(0, 0, drawableIf.getMinimumWidth(), drawableIf.getMinimumHeight());
		holder.namePart1Text.setCompoundDrawables(drawableIf, null, null, null); 
		
		holder.positionText.setText(entry.getMchicang());
		holder.canUseText.setText(entry.getMcangcha());
		holder.averagePriceText.setText(entry.getAverateprice());
		holder.latestPriceText.setText(entry.getMlatestprice());
		
		holder.floatingProfitText.setText(entry.getFudongyk());
		// The same getFudongyk() text is parsed to a number by PbSTD.StringToValue, and
		// PbViewTools.getColor picks the text color from that number.
		int plColor = PbViewTools.getColor(PbSTD.StringToValue(entry.getFudongyk().toString()));
		holder.floatingProfitText.setTextColor(plColor);
		
		holder.qiImage.setBackgroundResource(entry.getImage_two());
		
		holder.dueDateText.setText(entry.getmDueTime());
		// Seven days or fewer gives lastDaysText 0xFFD42626, and eight or more gives 0xFF0D7AFF.
		// Both branches set the color because rows are reused.
		if(entry.getDays()<=7){
			holder.lastDaysText.setTextColor(0xFFD42626);
		}else{
			holder.lastDaysText.setTextColor(0xFF0D7AFF);
		}
		holder.lastDaysText.setText(entry.getMoldtime());
		
		// The deposit image and text are hidden when either getMMBZ() or getBDBZ() is true. Only
		// otherwise are they shown and filled from getImage_three() and getBaoZJ().
		if(entry.getMMBZ()||entry.getBDBZ()){
			holder.depositImage.setVisibility(View.GONE);
			holder.depositText.setVisibility(View.GONE);
		}else{
			holder.depositImage.setVisibility(View.VISIBLE);
			holder.depositText.setVisibility(View.VISIBLE);
			holder.depositImage.setBackgroundResource(entry.getImage_three());
			holder.depositText.setText(entry.getBaoZJ());
		}
		
		// The listener is replaced on each bind so the position it captures follows row reuse.
		holder.positionLayout.setOnClickListener(new CCOnClickListener(position));
		// A collapsed row keeps any listeners set earlier on its action views, but the menu
		// holding them is GONE and cannot be tapped.
		if (checkedIndex != position || !supportQPFS) {
			holder.menuLayout.setVisibility(View.GONE);
		} else {
			holder.menuLayout.setVisibility(View.VISIBLE);
			holder.closeAllText.setOnClickListener(new BtnZhanKaiListener(position,holder));
			holder.reverseText.setOnClickListener(new BtnZhanKaiListener(position, holder));
		}
		
		
		// reverseText is enabled or disabled on every row, expanded or not, so a reused row never
		// keeps the state of an earlier entry.
		if (entry.getBDBZ()) {
			holder.reverseText.setEnabled(false);
		} else {
			holder.reverseText.setEnabled(true);
		}
		
		return convertView;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
    /**
     * Changes the expanded row without redrawing; callers must call notifyDataSetChanged for the
     * list to show the change.
     */
    public void setCheckedIndex(int position) {
        this.checkedIndex = position;
    }
    
    
    public int getCheckedIndex() {
    	return checkedIndex;
    }
    
    
	public boolean isSupportQPFS() {
		return supportQPFS;
	}
	public void setSupportQPFS(boolean isupport) {
		this.supportQPFS = isupport;
	}

	
}
