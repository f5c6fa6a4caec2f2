/*
 * Shows a list of plain strings with a check icon on the row whose position equals selectIndex.
 * The caller assigns the public selectIndex field directly and refreshes the list; getView
 * inflates or reuses a row and sets the icon to match.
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

public class PbQqShijiaAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
    private ArrayList<String> items;
    /**
     * Public with no setter. It starts at 0, so the first row shows as checked until the caller
     * assigns another position; a value outside 0 to getCount()-1 checks no row.
     */
    public int selectIndex;  

    private Context context;
	 
	 
	public PbQqShijiaAdapter(Context context, ArrayList<String> items)
	{
		inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;

    }
     
    class ViewHolder
    {
    	TextView label;
    	ImageView checkIcon; 
    }
    
    //数据集大小
    @Override
    public int getCount()
    {
    	return items.size();
    }
    
    //获取数据集当前项
    @Override
    public Object getItem(int position)
    {
    	return items.get(position);
    }
    
    //项目的ID
    @Override
    public long getItemId(int position)
    {
    	return position;
    }

    //核心代码，构建各个item的外观
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
    	String sItem = null;
    	
        	// Every bind sets the icon to VISIBLE or INVISIBLE explicitly, so a recycled row never
        	// keeps a stale check; INVISIBLE rather than GONE keeps the label in the same place.
        	if (convertView == null)
        	{
    	synchronized(this)
    	{
                viewHolder = new ViewHolder();        		
             	//对项目的外观进行布局
             	convertView = inflater.inflate(R.layout.pb_qq_sj_list_item, null);
             	
             	//字段
             	viewHolder.label = (TextView)convertView.findViewById(R.id.zq_sj);
             	//选择图标
             	viewHolder.checkIcon = (ImageView)convertView.findViewById(R.id.sj_list_view);
             	
             	convertView.setTag(viewHolder);
    	}
        	}
        	else
        	{
                // A reused row carries the holder stored in its tag at inflation, so its views are
                // not looked up again.
                viewHolder = (ViewHolder)convertView.getTag();
        	}
        	
        	//连接数据集
        	sItem = items.get(position);
        	
            //设置是否选中
        	if (selectIndex == position)
        	{ 
        		//选中
        		viewHolder.checkIcon.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		//未选中
        		viewHolder.checkIcon.setVisibility(View.INVISIBLE);
        	}
        	 
			//设置内容		
			viewHolder.label.setText(sItem);
         
        return convertView;
         
    }
    
}
