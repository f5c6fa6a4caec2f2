/*
 * Lists option positions on an exercise screen, one row per PbOption. Each row shows name,
 * holdings, prices, floating profit, expiry and remaining days, an optional bond field and a
 * market-dependent action icon. getView fills the row entirely from the option object and colors
 * the profit through PbViewTools from its numeric value. It wires the action icon to the listener
 * registered with setOnFangQiXQClickListener and passes the row position. setDatas swaps the list,
 * and the change appears only after notifyDataSetChanged; the checked index is only stored and
 * returned.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

public class PbTradeFQXQListViewAdapter extends BaseAdapter
{
	/**
	 * Public and replaceable through setDatas; getCount and getView always read whichever list is
	 * current.
	 */
	public ArrayList<PbOption> mDatas;
	public Context	mContext;
	private int checkedIndex = -1;
	/**
	 * Null until a listener is registered; the action icon's tap handler calls it with the row
	 * position.
	 */
	private onFangQiXQClickListener clickListener;
	
	public PbTradeFQXQListViewAdapter(Context context, ArrayList<PbOption> options)
	{
    	mContext = context;  
    	mDatas = options;      	
    }
    
    public List<PbOption> getDatas(){
		return mDatas;
	}
	
	public void setDatas(ArrayList<PbOption> datas){
		mDatas = datas;
	}
	
	@Override
	public int getCount()
	{
		return mDatas.size();
	}

      //获取数据集当前项
	@Override
	public Object getItem(int position)
	{
		return mDatas.get(position);
	}
    
    
	 //设置选中行
	 public void setCheckedIndex(int index){
		checkedIndex = index;
	 }
	   
     // 获取选中行
	 public int getCheckedIndex(){
	    return checkedIndex;
	 }
	  
    
     // 获取当前项的ID
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
    	
        	if (convertView == null)
        	{
    	synchronized(this)
    	{
        		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	convertView = inflater.inflate(R.layout.pb_trade_qhqq_xingquan_listview_item, null);
            	viewHolder = new ViewHolder();
            	viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_position_name_part1);                
            	viewHolder.positionText = (TextView) convertView.findViewById(R.id.tv_position);
            	viewHolder.canUseText = (TextView) convertView.findViewById(R.id.tv_canuse);
            	viewHolder.averageText = (TextView) convertView.findViewById(R.id.tv_average);
            	viewHolder.nowPriceText = (TextView) convertView.findViewById(R.id.tv_nowprice);
            	viewHolder.floatProfitUpText = (TextView) convertView.findViewById(R.id.tv_fudongyingkui_up);
            	viewHolder.floatProfitDownText = (TextView) convertView.findViewById(R.id.tv_fudongyingkui_down);            	
            	viewHolder.positionTypeIcon = (ImageView) convertView.findViewById(R.id.image_position_qi);
            	viewHolder.dueDateText = (TextView) convertView.findViewById(R.id.tv_position_date);
            	viewHolder.lastDaysText = (TextView) convertView.findViewById(R.id.tv_position_lastdays);
            	viewHolder.bondIcon = (ImageView) convertView.findViewById(R.id.image_position_bao);
            	viewHolder.bondText = (TextView) convertView.findViewById(R.id.tv_position_bao);
            	viewHolder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_xingquan_zhuangtai);
            	viewHolder.rightsIcon = (ImageView) convertView.findViewById(R.id.iv_xingquan_quanli);
            	
            	convertView.setTag(viewHolder);
    	}
            }
    		else
    		{
    			viewHolder = (ViewHolder) convertView.getTag();
    		}
    		
    	PbOption data = mDatas.get(position); 
    	String mStrContractName = data.getMname().toString();
    	ArrayList<String> result = new ArrayList<String>();
    	// The split fills result, and the first two parts are joined with a newline to show the
    	// name on two lines; the boolean the split returns is not checked here.
    	PbDataTools.separateStringByGouGuorCP(mStrContractName,result);
    	String strContractName = result.get(0).concat("\n").concat(result.get(1));
    	
    	viewHolder.nameText.setText(strContractName);
    	viewHolder.positionText.setText(data.getMchicang());
    	viewHolder.canUseText.setText(data.getMcangcha());
    	viewHolder.averageText.setText(data.getAverateprice());
    	viewHolder.nowPriceText.setText(data.getMlatestprice());
    	viewHolder.floatProfitUpText.setText(data.getFudongyk());
    	// The profit string is converted to a number, and PbViewTools picks the text color from
    	// that value.
    	int color = PbViewTools.getColor(PbSTD.StringToValue(data.getFudongyk().toString()));
    	viewHolder.floatProfitUpText.setTextColor(color);
    	viewHolder.floatProfitDownText.setText("");
    	viewHolder.positionTypeIcon.setBackgroundResource(data.getImage_two());
    	viewHolder.dueDateText.setText(data.getmDueTime());
    	// Remaining days use one color at 7 or fewer and another above that; for example, 7 takes
    	// 0xffd42626 and 8 takes 0xff0da7ff.
    	if(data.getDays() <= 7)
    	{
    		viewHolder.lastDaysText.setTextColor(0xffd42626);    		
    	}
    	else
    	{
    		viewHolder.lastDaysText.setTextColor(0xff0da7ff);    		
    	}
    	viewHolder.lastDaysText.setText(data.getMoldtime());    	
    	// The bond icon and text are hidden when either getMMBZ or getBDBZ is true. They are shown
    	// with the option's image and amount only when both are false.
    	if(data.getMMBZ() || data.getBDBZ())
    	{
    		viewHolder.bondIcon.setVisibility(View.GONE);    		
        	viewHolder.bondText.setVisibility(View.GONE);    		
    	}
    	else
    	{
    		viewHolder.bondIcon.setVisibility(View.VISIBLE);    		
        	viewHolder.bondText.setVisibility(View.VISIBLE);    		
    		viewHolder.bondIcon.setBackgroundResource(data.getImage_three());    		
        	viewHolder.bondText.setText(data.getBaoZJ());    		
    	}
    	String tradeMarket = data.tradeMarket;
    	// CZCE switches to the other drawable, while DCE and any other market keep the default
    	// one. Calling equalsIgnoreCase on the literal means a null tradeMarket simply falls
    	// through to the default.
    	int resId = R.drawable.pb_xingquan_quxiaozidongxingquan;
    	if("DCE".equalsIgnoreCase(tradeMarket))
    		resId =  R.drawable.pb_xingquan_quxiaozidongxingquan;
    	else if("CZCE".equalsIgnoreCase(tradeMarket))
    		resId =  R.drawable.pb_xingquan_fangqixingquan;
    	// A new listener per bind captures the current position, so a recycled row reports the row
    	// it now shows.
    	viewHolder.stateIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onClickFangQiXQ(position);
			}
    	});
        viewHolder.stateIcon.setImageResource(resId);
    	
		return convertView;
	}

	/*
	* 设置放弃行权点击监听
	 */
	public void setOnFangQiXQClickListener(onFangQiXQClickListener listener) {
		// A null listener is ignored, so any listener already registered stays in place.
		if (listener != null) {
			clickListener = listener;
		}

	}
	/*
	* 放弃行权点击监听
    */
	public interface onFangQiXQClickListener {
		void onClickFangQiXQ(int position);
	}

	/**
	 * Holds a row's views, found once at inflation and reused through the view's tag.
	 */
	public static class ViewHolder
	{
		ImageView icon;
		TextView nameText;
		TextView positionText;
		TextView canUseText;
		TextView averageText;
		TextView nowPriceText;
		TextView floatProfitUpText;
		TextView floatProfitDownText;
		ImageView positionTypeIcon;		
		TextView dueDateText;
		TextView lastDaysText;
		ImageView bondIcon;
		TextView bondText;
		ImageView stateIcon;
		ImageView rightsIcon;
	}
}
