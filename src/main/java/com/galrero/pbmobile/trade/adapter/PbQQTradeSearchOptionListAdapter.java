/*
 * Lists PbCodeInfo contracts with the same optional add and delete icons, backed by the self-stock
 * list of PbSelfStockManager. The name shown comes from quote data, not from the row itself.
 * getView fills a fresh PbStockRecord from the PbHQDataManager singleton, choosing getHQData_QQ or
 * getHQData_QHQQ by useQQHQData, and shows that record's ContractName. AddOrDeleteListener reads
 * items again at click time through the stored position, so the list is expected still to hold
 * that position when a click arrives.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

public class PbQQTradeSearchOptionListAdapter extends BaseAdapter {
	private ArrayList<PbCodeInfo> items;
	private LayoutInflater inflater;
	private Context context;
	private boolean showAddDelete = false;
    private boolean useQQHQData = false;

	public PbQQTradeSearchOptionListAdapter(Context context,
			ArrayList<PbCodeInfo> items,boolean showAddDelete,boolean useQQHQData) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.showAddDelete = showAddDelete;
		this.useQQHQData = useQQHQData;
	}

	public ArrayList<PbCodeInfo> getDatas() {
		return this.items;
	}

	public void setDatas(ArrayList<PbCodeInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated; a recycled row brings its ViewHolder in its tag.
		if (convertView == null) {
			synchronized (this) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.pb_trade_qq_select_option_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.item1);
				holder.addButton = (ImageView) convertView.findViewById(R.id.img_btn_qq_self_add);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.img_btn_qq_self_del);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PbCodeInfo nameTableItem = items.get(position);
		// Icon visibility is worked out again on every bind, because a recycled row may still show
		// another contract's state.
		if (showAddDelete) {
			boolean exsit = PbSelfStockManager.getInstance().isStockExist(
					nameTableItem.ContractID, nameTableItem.MarketID);
			if (!exsit){
				holder.addButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.INVISIBLE);
			}else{
				holder.addButton.setVisibility(View.INVISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
			}
			// Listeners are replaced on each bind so the position they capture follows the row now
			// shown.
			holder.addButton.setOnClickListener(new AddOrDeleteListener(position, holder));
			holder.deleteButton.setOnClickListener(new AddOrDeleteListener(position, holder));
		} else {
			holder.addButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);	
		}
		// A new record is filled on each bind, keyed by MarketID and ContractID. The displayed
		// name is the record's, not nameTableItem.ContractName.
		PbStockRecord stockRecord = new PbStockRecord();
		if (useQQHQData) {
			PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord,
					nameTableItem.MarketID, nameTableItem.ContractID, false);	
		} else {
			PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord,
					nameTableItem.MarketID, nameTableItem.ContractID, false);
		}

		holder.nameText.setText(stockRecord.ContractName);
		return convertView;
	}

	class ViewHolder {
		TextView nameText;
		ImageView addButton;
		ImageView deleteButton;
	}
	
	class AddOrDeleteListener implements View.OnClickListener {
		private int position;
		private ViewHolder holder;

		public AddOrDeleteListener(int position,ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if (v == holder.addButton) {
				// The self-stock entry is built from the row's own PbCodeInfo fields and passed in
				// a one-element list.
				PbCodeInfo codeInfo = new PbCodeInfo(items.get(position).MarketID, items.get(position).ContractID,
						items.get(position).GroupOffset, items.get(position).ContractName, items.get(position).GroupFlag);
				ArrayList<PbCodeInfo> codeInfos = new ArrayList<PbCodeInfo>(1);
				codeInfos.add(codeInfo);
				int ret = PbSelfStockManager.getInstance().addSelfStock(-1, -1,
								"3", codeInfos);
				// Zero or more swaps the icons. -1 and -2 each show their own toast and leave the
				// icons as they were, and any other negative value shows nothing.
				if (ret >= 0) {
					holder.addButton.setVisibility(View.INVISIBLE);
					holder.deleteButton.setVisibility(View.VISIBLE);
					Toast.makeText(context, "添加到自选", Toast.LENGTH_SHORT).show();
				} else if (ret == -1) {
					Toast.makeText(context, "自选已存在！", Toast.LENGTH_SHORT).show();
				} else if (ret == -2) {
					Toast.makeText(context, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
				}
			} else if (v == holder.deleteButton) {
				// Searches for the first self-stock entry whose ContractID matches ignoring case
				// and whose MarketID is equal; index stays -1 when none matches.
				int index = -1;
				int count = PbSelfStockManager.getInstance().getSelfStockNum();
				for (int i = 0; i < count; i++) {
					PbCodeInfo codeInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
					if (codeInfo != null) {
						if (items.get(position).ContractID.equalsIgnoreCase(codeInfo.ContractID)) {
							if (items.get(position).MarketID == codeInfo.MarketID) {
								index = i;
								break;
							}
						}
					}
				}
				PbCodeInfo resultCode = PbSelfStockManager.getInstance().getSelfStockByIndex(index);
				int ret = PbSelfStockManager.getInstance().delSelfStock(-1, -1,
								"3", resultCode);
				// The icons swap back only on a non-negative return from delSelfStock.
				if (ret >= 0) {
					holder.addButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.INVISIBLE);
					Toast.makeText(context, "该自选已删除！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
