/*
 * Binds a JSONArray of subscription records to checkbox rows showing name, code, price, maximum
 * and a suggested volume capped by a per-market limit from setEd. The checked state lives in each
 * record under "SGCHECK", so it survives row recycling. Each change rewrites that key and sends
 * Handler message 100020, whose arg1 is 1 if any record is checked and 0 otherwise.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXgsgListViewAdapter extends BaseAdapter{
private Context context;
private JSONArray data;
private Handler eventHandler;
/**
 * Both caps are 0 until setEd is called, so any non-negative maximum then displays as 0.
 */
private int maxVolume = 0;
private int szseMaxVolume = 0;
	public PbXgsgListViewAdapter(Context context,JSONArray data,Handler handler){
		this.context = context;
		this.data = data;
		this.eventHandler = handler;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * szse caps records whose key "54" is "SZSE-A" and def caps all others; no redraw is
	 * triggered.
	 */
	public void setEd(int szse,int def){
		this.szseMaxVolume = szse;
		this.maxVolume = def;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.pb_gg_xgsg_sg_listview, null);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.tv_xg_check);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_xg_name);
			holder.codeText = (TextView)convertView.findViewById(R.id.tv_xg_code);
			holder.priceText = (TextView)convertView.findViewById(R.id.tv_xg_price);
			holder.maxText = (TextView)convertView.findViewById(R.id.tv_xg_maxsl);
			holder.volumeText = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_xg_sgsl);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		JSONObject jsonObj =  (JSONObject)data.get(position);
		// The listener is replaced before setChecked, so a recycled row whose box changes state
		// fires onCheckedChanged for the new position. That call writes the matching "0" or "1"
		// and sends another 100020 message.
		holder.checkBox.setOnCheckedChangeListener(new SgCheckChangeListener(position, holder));
		String szSGCheck = jsonObj.getAsString("SGCHECK");
		// Only null or "0" count as unchecked; any other value checks the box.
		if((szSGCheck== null) || szSGCheck.equals("0")){
			holder.checkBox.setChecked(false);
		}else{
			holder.checkBox.setChecked(true);
		}
		String szZQName = jsonObj.getAsString("513");
		holder.nameText.setText(szZQName);
		String szCode = jsonObj.getAsString("512");
		holder.codeText.setText(szCode);
		String szPrice = jsonObj.getAsString("562");
		holder.priceText.setText(szPrice+context.getResources().getString(R.string.IDS_GP_Yuan));
		String sz = jsonObj.getAsString("563");
		holder.maxText.setText(sz+context.getResources().getString(R.string.IDS_GP_Gu));
		String marketId = jsonObj.getAsString("54");
		// For example an SZSE-A record with "563" = 5000 and a cap of 3000 shows 3000; with 2000
		// it shows 2000.
		int szSGMax = PbSTD.StringToInt(jsonObj.getAsString("563"));
		if((marketId!= null) && marketId.equals("SZSE-A")){
			if(szSGMax>= szseMaxVolume){
				szSGMax = szseMaxVolume; 
			}
		}else{
			if(szSGMax>= maxVolume){
				szSGMax = maxVolume;
			}
		}
		holder.volumeText.setText(String.valueOf(szSGMax));
		return convertView;
	}
	class ViewHolder{
		CheckBox checkBox;
		TextView nameText;
		TextView codeText;
		TextView priceText;
		TextView maxText;
		PbAutoScaleTextView volumeText;
		View rowView;
	}
	class SgCheckChangeListener implements CompoundButton.OnCheckedChangeListener{
		private ViewHolder holder;
		private int position;
		public SgCheckChangeListener(int position,ViewHolder holder){
			this.holder = holder;
			this.position = position;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Always matches for listeners set in getView, since each is attached to its own
			// holder's checkbox.
			if(buttonView == holder.checkBox){
				JSONObject jsonObj = (JSONObject)data.get(position);
				if(isChecked == true){
					jsonObj.put("SGCHECK", "1");
				}else{
					jsonObj.put("SGCHECK", "0");
				}
			}
			Message msg = eventHandler.obtainMessage();
			msg.what = 100020;
			msg.arg1 = 0;
			// Scans every record and stops at the first "1", so arg1 reflects the whole list, not
			// only this row.
			for(int i= 0;i<data.size();i++){
				JSONObject obj = (JSONObject)data.get(i);
				String szCheckValue = obj.getAsString("SGCHECK");
				if((szCheckValue!= null) && szCheckValue.equals("1")){
					msg.arg1 = 1;
					break;
				}
			}
			eventHandler.sendMessage(msg);
		}
		
	}

}
