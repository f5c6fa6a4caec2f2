/*
 * Shows a list of strings in which one row, chosen by setSelectPosition, gets a different
 * background color. getView inflates or reuses a row, then sets the row layout's background and
 * the label text. The caller refreshes the list after changing the selection.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

public class PbTradeKeyboardShijiaAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private ArrayList<String> items;

    private Context context;
    /**
     * -1 highlights no row, since positions start at 0.
     */
    private int selectPosition = -1;
     
    
    class ViewHolder
    {
    	TextView label;
    	LinearLayout rowLayout;
    }
    
    public PbTradeKeyboardShijiaAdapter(Context context, ArrayList<String> items)
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;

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

    /**
     * Only stores the position; the highlight moves after the caller calls notifyDataSetChanged.
     */
    public void setSelectPosition(int position){
    	selectPosition = position;
    }

    //核心代码，构建各个item的外观
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
    	String sItem = null;
    	
        	if (convertView == null)
        	{
    	synchronized(this)
    	{
                viewHolder = new ViewHolder();        		
             	//对项目的外观进行布局
             	convertView = inflater.inflate(R.layout.pb_trade_sj_list_item, null);
             	
             	//字段
             	viewHolder.label = (TextView)convertView.findViewById(R.id.zq_sj);
             	viewHolder.rowLayout = (LinearLayout)convertView.findViewById(R.id.tv_qq_sj);
             	
             	convertView.setTag(viewHolder);
    	}
        	}
        	else
        	{
                viewHolder = (ViewHolder)convertView.getTag();
        	}
        	
        	//设置是否选中
        	int r = 247;
        	int g = 247;
        	int b = 250;
        	// Rows get rgb(247,247,250) by default and rgb(230,230,236) when selected. The
        	// background is set on every bind, so a recycled row never keeps an old highlight.
        	if (selectPosition == position)
        	{ 
        		//选中
        		r=230;
        		g=230;
        		b=236;
        	}
        	viewHolder.rowLayout.setBackgroundColor(Color.rgb(r, g, b));
        	
        	//连接数据集
        	sItem = items.get(position);
        	
			//设置内容		
			viewHolder.label.setText(sItem);
    	
        return convertView;
    }
    
}
