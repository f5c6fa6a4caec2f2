/*
 * Shows a list of type names with a check icon on the row at the selected position. setSelection
 * stores the position and getView compares each row with it, so the caller refreshes the list
 * after changing it.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

public class PbTradeLeiXingAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private ArrayList<String> items;
    private Context context;
    /**
     * Starts at 0, so the first row shows as checked until setSelection is called; a value outside
     * the list checks no row.
     */
    private int selection;

    class ViewHolder
    {
        TextView label;
        ImageView checkIcon;
    }

    public PbTradeLeiXingAdapter(Context context, ArrayList<String> items)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }
    
    public int getSelection() 
    {
		return selection;
	}
    
    public void setSelection(int position) 
    {
		selection = position;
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

    //项目的ID
    public long getItemId(int position)
    {
    	return position;
    }

    //核心代码，构建各个item的外观
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	ViewHolder holder = null;
    	String sItem = null;
    		if (convertView == null ) 
    		{    			 
    	synchronized(this)
    	{
    			holder = new ViewHolder();
    			//对项目的外观进行布局
    			convertView = inflater.inflate(R.layout.pb_trade_login_jy_type_listview_item, null);
             	 
    			holder.label = (TextView) convertView.findViewById(R.id.tv_trade_type_name);
    			holder.checkIcon= (ImageView) convertView.findViewById(R.id.iv_trade_select_gou);
             	 
    			convertView.setTag(holder);
		}
    		}
    		else 
    		{
    			holder = (ViewHolder) convertView.getTag();
    		}
        	 
    		//连接数据集
        	sItem = items.get(position);
        	// A null or empty entry becomes an empty string before setText, so the label is always
        	// given a non-null value.
        	if (sItem == null || sItem.length() == 0) {
        		sItem="";
        	}
        	holder.label.setText(sItem);
        	
        	// The icon is set VISIBLE or INVISIBLE on every bind, which keeps its space in the
        	// layout and clears any check left on a recycled row.
        	if (selection == position)
        	{
        		//选中
        		holder.checkIcon.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		//未选中
        		holder.checkIcon.setVisibility(View.INVISIBLE);
        	}
    	
        return convertView;
    }
    
}
