/*
 * Shows rows of JSON objects in one of two column layouts, chosen at construction. Compact rows
 * show name, code and two whole-number quantities, with the fifth column hidden. Full rows show
 * five columns, including a status label that falls back to a fixed text chosen by status code.
 * getView inflates or reuses a row, then reads the fields for the chosen mode from the row's
 * object by key.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbTradeBDListViewAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<JSONObject> items;
    /**
     * Set only in the constructor, so every row of one adapter takes the same branch in getView.
     */
    private boolean compact;
   
    public static class ViewHolder 
    {
        TextView firstLabel;
        TextView secondLabel;
        TextView thirdText;
        TextView fourthText;
        TextView fifthText;
    }

	public PbTradeBDListViewAdapter(Context context, ArrayList<JSONObject> items, boolean compact)
	{
		this.context = context;
        this.items = items;
        this.compact = compact;
    }
     
    @Override
    public int getCount()
    {
    	 return items.size();
    }

    @Override
    public JSONObject getItem(int position)
    {
    	return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
    	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	ViewHolder viewHolder;
			if (convertView == null) 
			{
		synchronized (this) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	convertView = inflater.inflate(R.layout.pb_lv_bdsd_item_data, null);
            	viewHolder.firstLabel = (TextView) convertView.findViewById(R.id.tv_bd_item1);
            	viewHolder.secondLabel = (TextView) convertView.findViewById(R.id.tv_bd_item2);
            	viewHolder.thirdText = (TextView) convertView.findViewById(R.id.tv_bd_item3);
            	viewHolder.fourthText = (TextView) convertView.findViewById(R.id.tv_bd_item4);
            	viewHolder.fifthText = (TextView) convertView.findViewById(R.id.tv_bd_item5);

            	convertView.setTag(viewHolder);
		}
            } 
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		// A position at or past the end skips filling and leaves the row's previous contents in
		// place instead of throwing.
		if(position < getCount())
		{
			JSONObject bdItem = items.get(position);
			String contractName = bdItem.getAsString("63");
			if (compact)
			{
				viewHolder.fifthText.setVisibility(View.GONE);
				String bdAmount = bdItem.getAsString("268");
				String bdBondQty = bdItem.getAsString("267");
				String contractCode = bdItem.getAsString("64");
				viewHolder.firstLabel.setText(contractName);
				viewHolder.secondLabel.setText(contractCode);
				// Quantities are parsed as double and cast to int, which drops the fraction toward
				// zero; for example, 12.9 shows as 12 and -3.7 as -3.
				viewHolder.thirdText.setText(String.valueOf((int)PbSTD.StringToDouble(bdBondQty)));
				viewHolder.fourthText.setText(String.valueOf((int)PbSTD.StringToDouble(bdAmount)));
			}
			else
			{
				String resultName = bdItem.getAsString("159");
				String bdStatus = bdItem.getAsString("261");
				String bdStatusName = bdItem.getAsString("264");
				String bdAmount = bdItem.getAsString("130");
				String bondMoney = bdItem.getAsString("157");
				viewHolder.firstLabel.setText(resultName);
				viewHolder.secondLabel.setText(contractName);
				//状态名称为空时按状态码显示
				if(bdStatusName==null||bdStatusName.isEmpty())
				{
					// String.format with %c yields the one-character strings 3 and 4. With no
					// status name given, code 3 shows the locked label, code 4 the unlocked label,
					// and any other code an empty cell.
					if(bdStatus.equals(String.format("%c", '3')))
						bdStatusName = "锁定";
					else if(bdStatus.equals(String.format("%c", '4')))
						bdStatusName = "解锁";
					else
						bdStatusName = "";
				}
				viewHolder.thirdText.setText(bdStatusName);
				viewHolder.fourthText.setText(String.valueOf((int)PbSTD.StringToDouble(bdAmount)));
				viewHolder.fifthText.setText(bondMoney);
				// Set back to VISIBLE on every full-mode bind, so the column shows whatever state
				// the reused view had before.
				viewHolder.fifthText.setVisibility(View.VISIBLE);
			}
            
		}
         
        return convertView;
    }
}
