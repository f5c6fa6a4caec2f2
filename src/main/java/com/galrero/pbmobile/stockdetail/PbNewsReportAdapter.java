/*
 * List adapter that shows each PbNews in its backing list as a row with a title and a publish
 * time. getView reuses recycled rows through a ViewHolder kept in each row's tag, and trims a
 * leading bracketed tag from the title before showing it. setData swaps the list, and count and
 * items always read whichever list is current.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.List;

public class PbNewsReportAdapter extends BaseAdapter{
	 public List<PbNews> getData() {
 		return datas;
 	}

 	public void setData(List<PbNews> datas) {
 		this.datas = datas;
 	}
  public List<PbNews> datas;
  private Context context;
  public PbNewsReportAdapter(Context m_context, List<PbNews> newsList) {
	this.datas = newsList;
    this.context = m_context;
  }
  public int getCount() {
    return datas.size();
  }
  public Object getItem(int i) {
    return datas.get(i);
  }
  public long getItemId(int i) {
    // The position doubles as the id, so an id names a different item after setData replaces the
    // list.
    return i;
  }
  public View getView(int pos, View v, ViewGroup p) {
    //pos表示数据的位置
    ViewHolder holder = null;
    if(v == null){
      //当适配器首次加载的时候，v一定是空
      //如果v为空，那么需要执行创建对象操作
      holder = new ViewHolder();
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated with a null parent, so the layout_ attributes on the item's root view are not
      // applied.
      View view = inflater.inflate(R.layout.pb_hq_detail_news_report_item, null);
      holder.titleView = (TextView) view.findViewById(R.id.news_report_head);
      holder.dateView = (TextView) view.findViewById(R.id.news_report_date);
      view.setTag(holder);
      v = view;
    } else {
      //如果v非空，那么就不需要再执行创建对象了，直接从v中获取对象改值
      holder = (ViewHolder) v.getTag();
    }
    PbNews m_news = datas.get(pos);
    String tmpStr = m_news.Title;
    int strLen = tmpStr.length();
    // Drops everything up to and including the first 〗, or the first 】 when there is no 〗. For
    // 【公告】业绩预告, indexOf gives 3, strCicle becomes 4 and the row shows 业绩预告. Only one bracket kind
    // is trimmed per title, with 〗 checked first.
    if(tmpStr.contains("〗")){
    	 int strCicle = tmpStr.indexOf("〗") + 1;
    	 if(strCicle<=strLen){
    		 tmpStr = tmpStr.substring(strCicle, strLen);
    	 }
    }else if(tmpStr.contains("】")){
    	 int strCicle = tmpStr.indexOf("】") + 1;
    	 if(strCicle<=strLen){
    		 tmpStr = tmpStr.substring(strCicle, strLen);
    	 }
    }
    holder.titleView.setText(tmpStr);
    holder.dateView.setText(m_news.getPubTime());
    
    return v;
  }
  public static class ViewHolder {
	TextView titleView;
	TextView dateView;
  }
}
