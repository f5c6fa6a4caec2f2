/*
 * Lists positions from a JSON array as rows of contract name, code, latest price and an amount
 * read from each row object. For each row, getView converts the trade market and code stored in
 * the object into a quote market and contract code. It then reads a fresh quote record from the
 * option or general quote store and looks up the name and code in that market's name table. The
 * checked index is only stored and returned here, and updateData redraws the list after the caller
 * changes the array.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbRzrqXQHQListViewAdapter extends BaseAdapter
{
	/**
	 * Held by reference; getView casts each element to JSONObject, so the array must hold only
	 * objects.
	 */
	private JSONArray data;
	/**
	 * -1 means no row is checked.
	 */
	private int checkedIndex = -1;
	public	Context	mContext;
	
	public PbRzrqXQHQListViewAdapter(Context context, JSONArray data)
	{
        this.data = data;
        this.mContext = context;         
    }
     
    class ViewHolder
    {
        TextView nameText;
        TextView codeText;
        TextView priceText;
        TextView amountText;
        View    layout;
	}
    
    /*获取数据集大小
	 */
    @Override
    public int getCount() 
    {
    	return data.size();
    }
    
    
	/*获取数据集当前项
	 */
    @Override
    public Object getItem(int position)
    {
    	return data.get(position);
    }
    
    /*设置选中行
	 */
    public void setCheckedIndex(int index){
    	checkedIndex = index;
    }
    
    /*获取选中行
	 */
    public int getCheckedIndex(){
    	return checkedIndex;
    }
    
    
    
	/*获取当前项的ID
	*/
    @Override
    public long getItemId(int position)
    {
    	return position;
    }
    
	/**
	 * The array is shared with the caller, so this only asks the list to rebind after the caller
	 * has changed it in place.
	 */
	public void updateData()
	{
		this.notifyDataSetChanged();
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	ViewHolder holder = null;
        if (convertView == null)
        {
        	convertView=View.inflate(mContext, R.layout.pb_zq_rzrq_xqhq_listview_item, null);
        	holder = new ViewHolder();

        	holder.nameText = (TextView) convertView.findViewById(R.id.tv_zq_name);
        	holder.codeText = (TextView) convertView.findViewById(R.id.tv_zq_code);
        	holder.priceText = (TextView) convertView.findViewById(R.id.tv_zxj);
        	holder.amountText = (TextView) convertView.findViewById(R.id.tv_yh_amount);
        	
        	convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }  
        
        JSONObject objData = (JSONObject) data.get(position);
        String basicMarket = objData.getAsString("54");		
		String code = objData.getAsString("512");		
		StringBuffer marketCode = (new StringBuffer());
		StringBuffer name = (new StringBuffer());
		// The conversion fills marketCode with the quote-side contract code and returns the quote
		// market, which is narrowed to short for PbCodeInfo.
		int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(basicMarket, code, marketCode, name);
		PbCodeInfo codeInfo = new PbCodeInfo((short) hqMarket, marketCode.toString());
		
        PbStockRecord record = new PbStockRecord();	
        // Option markets read quotes from the option store and all other markets from the general
        // store; a fresh record is filled on every bind.
        if (PbDataTools.isStockQiQuan(codeInfo.MarketID))
        {
        	PbHQDataManager.getInstance().getHQData_QQ().getData(record, codeInfo.MarketID, codeInfo.ContractID, false);
        }
        else
        {
    		PbHQDataManager.getInstance().getHQData_Other().getData(record, codeInfo.MarketID, codeInfo.ContractID, false);
        }
        
        // When the market has no name table, name and code are cleared for this row.
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(codeInfo.MarketID);
		if (nameTable != null) {
			PbNameTableItem item = new PbNameTableItem();
			// A fresh item is filled from the name table, so the row shows the table's name and
			// contract code rather than values from the JSON object.
			nameTable.getItemData(item, codeInfo.MarketID, codeInfo.ContractID);
			
			holder.nameText.setText(item.ContractName);
			holder.codeText.setText(item.ContractID);
		} else {
			holder.nameText.setText("");
			holder.codeText.setText("");
		}
		
        holder.priceText.setText(PbViewTools.getStringByFieldID(record, 5));
        holder.priceText.setTextColor(PbViewTools.getColorByFieldID(record, 5));
        // The amount is shown as the raw string from the row object, without number formatting.
        holder.amountText.setText(objData.getAsString("602"));
         
        return convertView;
    }
    
}
