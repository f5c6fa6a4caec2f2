/*
 * Shows ranking categories as expandable groups, each listing ranked instruments with name, code,
 * price and a change value. Groups come from rankDatas by position, and a group's children are the
 * list stored in childrenMap under that group's id. The count and lookup methods all go through
 * getGroup, so out-of-range positions yield null or 0 instead of throwing. Binding a child
 * resolves its market and code through that market's name table, then reads a quote into a new
 * PbStockRecord. Tapping a group's more icon opens page 801107 with that group's id, name and sort
 * field.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 行情-排行榜二级页-Layout
 */
public class PbExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Every getGroupView call overwrites this field and the next one, so they only refer to the
     * last group view built.
     */
    private ImageView groupMoreView;
    private TextView groupTitleView;
    private Context context;
    private PbHandler handler;
    private ArrayList<PbTopRankData> rankDatas;
    /**
     * Children are keyed by group id, not position; a group whose id has no entry shows no
     * children.
     */
    private HashMap<Short, ArrayList<PbTopRankData>> childrenMap;
    private PbStockRecord stockRecord;
    private PbNameTableItem nameTableItem;

    public PbExpandableListAdapter(Context context, ArrayList<PbTopRankData> rankDatas, HashMap<Short, ArrayList<PbTopRankData>> childrenMap, PbHandler handler) {
        this.context = context;
        this.rankDatas = rankDatas;
        this.childrenMap = childrenMap;
        this.handler = handler;
    }

    @Override
    public int getGroupCount() {
        if (rankDatas == null) {
            return 0;
        }
        return rankDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each guard returns 0: a null list, an empty list, an out-of-range position, or an id
        // missing from childrenMap. For example, a group with id 3 mapped to 10 items gives 10.
        if (this.rankDatas == null) return 0;
        if (getGroupCount() <= 0) return 0;
        if (getGroup(groupPosition) == null) return 0;
        short id = getGroup(groupPosition).id;
        if (childrenMap.get(id) == null) return 0;
        return childrenMap.get(id).size();
    }

    @Override
    public PbTopRankData getGroup(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            return null;
        }
        return this.rankDatas.get(groupPosition);
    }

    @Override
    public PbTopRankData getChild(int groupPosition, int childPosition) {
        if (getGroup(groupPosition) == null) return null;
        short id = getGroup(groupPosition).id;
        // childPosition is checked against the same count the list view uses, so position 10 of a
        // 10-item group returns null.
        if (childrenMap.get(id) == null || childPosition < 0
                || childPosition >= getChildrenCount(groupPosition)) return null;
        return childrenMap.get(id).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // convertView is not reused: each call inflates a new group view and attaches a new
        // listener bound to this position.
        View view = View.inflate(context, R.layout.pb_hq_expand_group_item, null);
        groupMoreView = (ImageView) view.findViewById(R.id.group_more);
        groupMoreView.setOnClickListener(new MoreClickListener(groupPosition));

        groupTitleView = (TextView) view.findViewById(R.id.group_title);
        // Expanded groups show the pb_hq_delete icon to the left of the title, collapsed ones
        // pb_hq_add.
        if (isExpanded) {
            groupTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pb_hq_delete, 0, 0, 0);
        } else {
            groupTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pb_hq_add, 0, 0, 0);
        }

        if (getGroup(groupPosition) == null) {
            groupTitleView.setText("--");
        } else {
            String title = getGroup(groupPosition).name;
            groupTitleView.setText(title);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.pb_hq_expand_child_item, null);
            holder.nameView = (PbAutoScaleTextView) convertView.findViewById(R.id.tv_child_name);
            holder.codeView = (TextView) convertView.findViewById(R.id.tv_child_code);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_child_price);
            holder.zdfView = (TextView) convertView.findViewById(R.id.tv_child_zdf);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PbTopRankData childData = getChild(groupPosition, childPosition);

        // A missing child shows "--" in all four cells.
        if (childData == null) {
            holder.nameView.setText("--");
            holder.codeView.setText("--");
            holder.priceView.setText("--");
            holder.zdfView.setText("--");
        } else {
            //name
            short marketID = childData.market;
            String code = childData.code;
            // The rank entry's market and code are first resolved into a name-table item. The
            // quote is then read into a record created for this call, using that item's MarketID
            // and ContractID, and the name and code cells show the record's ContractName and
            // ContractID.
            stockRecord = new PbStockRecord();
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketID);
            nameTableItem = new PbNameTableItem();
            nameTable.getItemData(nameTableItem, marketID, code);
            PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, nameTableItem.MarketID, nameTableItem.ContractID, false);
            String name = stockRecord.ContractName;
            String price = PbViewTools.getStringByFieldID(stockRecord, 5);
            holder.nameView.setText(name);
            holder.codeView.setText(stockRecord.ContractID);
            holder.priceView.setText(price);
            holder.priceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
            //zdf
            String zhangdiefu = PbViewTools.getStringByFieldID(stockRecord, 24);
            holder.zdfView.setText(zhangdiefu);
            // Group id 6 gets the fixed pb_color47 for its change cell; other groups color it by
            // field 23, while the text comes from field 24.
            if (getGroup(groupPosition).id == 6) {
                holder.zdfView.setTextColor(context.getResources().getColor(R.color.pb_color47));
            } else {
                holder.zdfView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 23));
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class MoreClickListener implements View.OnClickListener {
        private int position;

        public MoreClickListener(int groupPosition) {
            position = groupPosition;
        }

        @Override
        public void onClick(View v) {
            // The bundle under STOCKBUNDLE carries KEY 8 plus this group's id, name and sort field
            // for page 801107.
            PbTopRankData rankData = getGroup(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("KEY", 8);
            bundle.putShort("TOP_FIELD_ID", rankData.id);
            bundle.putString("TOP_FIELD_NAME", rankData.name);
            bundle.putShort("TOP_FIELD_SORTFIELED", rankData.sortField);
            intent.putExtra("STOCKBUNDLE", bundle);
            PbUICommand uiCommand = new PbUICommand(801107, (Activity) context, intent, false);
            PbUIManager.getInstance().execUICommand(uiCommand);
        }
    }

    class ViewHolder {
        TextView nameView;
        TextView codeView;
        TextView priceView;
        TextView zdfView;
    }
}
