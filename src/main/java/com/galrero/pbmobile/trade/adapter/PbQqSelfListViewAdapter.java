/*
 * Lists a user's own contracts as rows showing name, price and change, and tracks one checked row.
 * Each row is filled at bind time from the quote data manager. getView reads a fresh PbStockRecord
 * from either the option store or the general store, chosen by the item's market. It splits the
 * contract name onto two lines when it can, and colors the change by comparing the last price with
 * the base price. Tapping a row toggles checkedIndex, refreshes the list and, when a Handler was
 * given, posts message 100020 with the row position in arg1.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQqSelfListViewAdapter extends BaseAdapter
{
	/**
	 * Held by reference from the caller, and getCount and getView read it directly, so changes the
	 * caller makes appear after the next notifyDataSetChanged.
	 */
	private ArrayList<PbNameTableItem> items;
	public Context mContext;
	/**
	 * -1 means no row is checked; otherwise it holds a row position set by setCheckedIndex or by a
	 * row tap.
	 */
	private int checkedIndex = -1;
	/**
	 * May be null, in which case a tap only changes the checked row and sends no message.
	 */
	private Handler handler;
	 
	public PbQqSelfListViewAdapter(Context context, ArrayList<PbNameTableItem> items, Handler handler)
	{
        this.items = items;
        this.mContext = context;
        this.handler = handler;
         
    }
     
       class ViewHolder
       {
            TextView nameText;
            TextView priceText;
            TextView changeText;
            /**
             * Not filled at inflation; getView looks it up again on every bind before attaching
             * the click listener.
             */
            View layout;
    }
    
    //数据集大小
    public int getCount()
    {
    	return items.size();
    }
    
    //获取数据集当前项
    public Object getItem(int position)
    {
    	return items.get(position);
    }
    
    //设置选中行
    public void setCheckedIndex(int index)
    {
    	checkedIndex = index;
    }
    
    public int getCheckedIndex(){
    	return checkedIndex;
    }
    
    
    //项目的ID
    public long getItemId(int position)
    {
    	return position;
    }
    
    //核心代码，构建各个item的外观
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	ViewHolder holder = null;
        if (convertView == null)
        {
        	//对项目的外观进行布局
        	convertView=View.inflate(mContext, R.layout.pb_qq_xd_self_listview_item, null);
        	holder = new ViewHolder();

        	holder.nameText = (TextView) convertView.findViewById(R.id.pb_tv_qh_selfname);
        	holder.priceText = (TextView) convertView.findViewById(R.id.pb_tv_qh_selfxj);
        	holder.changeText = (TextView) convertView.findViewById(R.id.pb_tv_qh_selfzdf);
        	convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }

        PbNameTableItem item = items.get(position);
        // A new record is made on every bind and filled by getData, so nothing is cached between
        // binds. Option markets read from the option store and all other markets from the general
        // store.
        PbStockRecord record = new PbStockRecord();
        if (PbDataTools.isStockQiQuan(item.MarketID))
        {
        	PbHQDataManager.getInstance().getHQData_QQ().getData(record, item.MarketID, item.ContractID, false);        		
        }
        else
        {
    		PbHQDataManager.getInstance().getHQData_Other().getData(record, item.MarketID, item.ContractID, false);        		
        }
  	  
		String strContractName = item.ContractName;
        //合约名能拆分时分两行显示
        StringBuilder stringBuilder = new StringBuilder();  
        ArrayList<String> result = new ArrayList<String>();   
         // When the name can be split, result receives the parts and the first two are joined with
         // a newline, so parts A and B show as A above B; otherwise the name is shown unchanged.
         boolean hasBlank = PbDataTools.separateStringByGouGuorCP(strContractName,result);           	          	  
	     if(hasBlank)
		 {  
              strContractName = stringBuilder.append(result.get(0)).append("\n").append(result.get(1)).toString();
	                            
		  }              
			                                                                           
       holder.nameText.setText(strContractName);  
         
       holder.priceText.setText(PbViewTools.getStringByFieldID(record, 5));
       holder.priceText.setTextColor(PbViewTools.getColorByFieldID(record, 5));
       holder.changeText.setText(PbViewTools.getStringByFieldID(record, 17));
        
		//修改change字体颜色=》涨跌
		int nLastprice = PbDataTools.getLastBasePrice(record);
		// A zero last price is replaced with the base price, so the difference is 0 and the change
		// takes the equal color. For example, last 1050 against base 1000 gives 50 and the red
		// constant, and 950 gives -50 and the green one.
		if (record.HQRecord.nLastPrice == 0) //报价异常
			record.HQRecord.nLastPrice = nLastprice;
		int ret = record.HQRecord.nLastPrice - nLastprice;
		if (ret > 0) { //red
			holder.changeText.setTextColor(PbColorConstants.PB_COLOR1_RED);
		}else if (ret < 0) {//green
			holder.changeText.setTextColor(PbColorConstants.PB_COLOR1_GREEN);
		}else if (ret == 0) {
			holder.changeText.setTextColor(PbColorConstants.PB_COLOR1_EQUAL);
		}
        
		holder.layout = convertView.findViewById(R.id.qq_trade_self_layout);
		// A new listener holding this position is attached on every bind because recycled views
		// are rebound to other positions; an old listener would report the wrong row.
		holder.layout.setOnClickListener(new CCOnClickListener(position));
        
        return convertView;
        
        

    }
    
    class CCOnClickListener implements View.OnClickListener
	{
		private int position;
		public CCOnClickListener(int position)
		{	
			this.position = position;
		}
		//点击行的响应事件，如果当前行没选中则选中，否则就取消选中
		@Override
		public void onClick(View v)
		{
	    
			// Tapping the checked row clears the check to -1, and tapping any other row checks it.
			// The message is sent in both cases, so the receiver gets the position but must call
			// getCheckedIndex to learn whether the row was checked or cleared.
			if (checkedIndex == -1 || checkedIndex != position) {
				setCheckedIndex(position);
			}else{
				checkedIndex = -1;//取消选中
			}
			notifyDataSetChanged();
	         
			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = 100020;
				message.arg1 = position;
				handler.sendMessage(message);
			}
 
		}

	}
    
}
