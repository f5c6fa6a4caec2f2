/*
 * Lists PbNameTableItem contracts by ContractName. When showAddDelete is set, each row also gets
 * an add or delete icon tied to the self-stock list of the PbSelfStockManager singleton. getView
 * asks the manager whether the row's ContractID and MarketID already exist and shows the matching
 * icon. AddOrDeleteListener then calls addSelfStock or delSelfStock and swaps the icons itself
 * when the call returns zero or more. With showAddDelete off, both icons are GONE, so they take no
 * space in the row.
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

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;

import java.util.ArrayList;

public class PbQHTradeSearchOptionListAdapter extends BaseAdapter {
	private ArrayList<PbNameTableItem> items;
	private LayoutInflater inflater;
	private Context context;
	private boolean showAddDelete = false;
	private boolean supportsSelect = false;
	public PbQHTradeSearchOptionListAdapter(Context context,
			ArrayList<PbNameTableItem> items,boolean showAddDelete,boolean supportsSelect) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.showAddDelete = showAddDelete;
		this.supportsSelect = supportsSelect;
	}

	public ArrayList<PbNameTableItem> getDatas() {
		return this.items;
	}

	public void setDatas(ArrayList<PbNameTableItem> items) {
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
		// Inflation and view lookup happen only for a new row; a recycled row brings its
		// ViewHolder in its tag.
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
		PbNameTableItem nameTableItem = items.get(position);
		// Icon visibility is worked out again on every bind, because a recycled row may still show
		// the state of another contract.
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
			// New listeners are attached on every bind so the position they capture matches the
			// row now shown. A listener tells the two icons apart by comparing the clicked view
			// with the holder's views.
			holder.addButton.setOnClickListener(new AddOrDeleteListener(position, holder));
			holder.deleteButton.setOnClickListener(new AddOrDeleteListener(position, holder));
		} else {
			holder.addButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);	
		}
		holder.nameText.setText(nameTableItem.ContractName);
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
			// The row's fields are read again from items at click time through the stored
			// position. A single PbCodeInfo is passed in a one-element list.
			if (v == holder.addButton) {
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
				// Searches the manager by index for the first entry whose ContractID matches
				// ignoring case and whose MarketID is equal; index stays -1 when no entry matches.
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
				// The icons swap back only on a non-negative return; otherwise the row keeps its
				// delete icon and no toast appears.
				if (ret >= 0) {
					holder.addButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.INVISIBLE);
					Toast.makeText(context, "该自选已删除！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
