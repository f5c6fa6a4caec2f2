/*
 * Lets the user reorder, pin, check and delete entries of the self-selected stock list, then
 * writes the result back when the screen finishes. Entries are loaded from PbSelfStockManager and
 * resolved through PbHQDataManager name tables into one list that the activity and DragAdapter
 * share. A parallel list of checked flags sits beside it, and every move, pin and delete must
 * shift it in step. Removals go through the adapter, which records each removed item in
 * deletedItems, while insert takes an item back off that list. A drag or pin is therefore a remove
 * plus an insert that leaves nothing marked deleted. finish() hands the final order and the
 * deleted items to updateSelfStock.
 */
package com.galrero.pbmobile.selfstock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbSelfStockEditActivity extends PbBaseActivity implements View.OnClickListener {

    private static final String TAG2 = "PbSelfStockEditActivity";
    private TextView titleText;
    private TextView doneText;
    private Button deleteButton;
    private TextView selectAllText;
    private CheckBox selectAllCheckBox;
    private PbDragSortListView listView;
    private DragAdapter adapter;
    /**
     * One flag per row, at the same index as the row in items; any code that reorders or removes
     * rows must change this list at the same index, or rows show the wrong checkbox state.
     */
    private ArrayList<Boolean> checkedStates;
    /**
     * Number of true entries in checkedStates, kept up to date by hand at each change and shown in
     * the delete button label.
     */
    private int checkedCount;
    /**
     * The same ArrayList instance the adapter holds, so adapter removals and inserts show up here
     * too.
     */
    private ArrayList<PbNameTableItem> items;

    /**
     * Messages must pass preHandleMessage first and carry their payload in the bundle under
     * reservId, functionNO and jData.
     */
    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if(bundle==null) return;
            if (!preHandleMessage(msg))
                return;

            int reservId = bundle.getInt("reservId");
            int functionNO = bundle.getInt("functionNO");
            JSONObject jsonObject = (JSONObject)bundle.getSerializable("jData");
            switch (msg.what) {
                case 1000:
                    break;
                // Only this message code, with function number 56005, leads to any action; the
                // other codes are accepted and ignored.
                case 1002:
                    if (functionNO == 56005) {
                        processPopWindow(jsonObject, reservId);
                    }
                    break;
                case 1001:
                    break;
                case 1003:
                    break;
                case 1004:
                    break;
            }
        }
    };
    /**
     * Items taken out of the list; null until the first removal and passed to updateSelfStock on
     * finish.
     */
    private ArrayList<PbNameTableItem> deletedItems;

    // Moves the item and shifts the checked states along with it
    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {
        public void drop(int from, int to) {
            // Flags are shifted before the adapter moves the row. Example from=1, to=3: flags 1
            // and 2 take the values of 2 and 3 and the saved flag goes to 3, which matches the
            // list after removing index 1 and inserting at 3.
            if (from != to) {
                PbNameTableItem item = adapter.getItem(from);
                Boolean check = checkedStates.get(from);
                if (from>to) {
                    for(int i=from;i>to;i--) {
                        checkedStates.set(i,checkedStates.get(i-1));
                    }
                }else {
                    for(int i=from;i<to;i++) {
                        checkedStates.set(i,checkedStates.get(i+1));
                    }
                }
                checkedStates.set(to,check);
                // adapter.remove adds the item to deletedItems and insert takes it off again, so a
                // drag is not saved as a deletion.
                adapter.remove(from);
                adapter.insert(item, to);
            }
        }
    };

    private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
        public void remove(int which) {
            // ArrayList.remove(int) returns the removed Boolean, so the count drops only when the
            // removed row was checked.
            if (checkedStates.remove(which)) {
                checkedCount--;
            }
            adapter.remove(which);
            deleteButton.setText(String.format("%s(%d)", getResources().getString(R.string.IDS_Delete),checkedCount));
        }
    };

    @Override
    public void onPreCreated() {
        // Order matters: updatePageMonitor builds items and checkedStates before initViews hands
        // them to the adapter.
        super.onPreCreated();

        setContentView(R.layout.pb_mystock_edit_activity);
        new PbSystemBarEngine(this).setBlueStatusBarTint();

        updatePageMonitor();

        initViews();
    }

    @Override
    public void finish() {
        // Saving here means any exit through finish(), including the done text, commits the edited
        // list.
        saveSelfStock();
        super.finish();
    }

    private void updatePageMonitor() {
        // Entries whose code or market name table can't be found are skipped, and a flag is added
        // only together with an item, so both lists keep equal length.
        items = new ArrayList<>();
        checkedStates = new ArrayList<>();
        int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
        for (int i =0;i<selfStockNum;i++) {
            PbCodeInfo selfStock = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
            if (selfStock!=null) {
                PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(selfStock.MarketID);
                if (nameTable != null) {
                    PbNameTableItem pbNameTableItem = new PbNameTableItem();
                    nameTable.getItemData(pbNameTableItem, selfStock.MarketID, selfStock.ContractID);
                    items.add(pbNameTableItem);
                    checkedStates.add(false);
                }
            }
        }
        // Sets the page id and handler in inherited fields.
        mPagerId = 803001;
        mBaseHandler = handler;
    }

    @SuppressLint("UseSparseArrays")
    private void initViews() {
        titleText = (TextView)findViewById(R.id.tv_public_head_middle_name);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.IDS_ZiXuanBianJi);
        doneText = (TextView)findViewById(R.id.tv_public_head_right);
        doneText.setText(R.string.IDS_KWanCheng);
        doneText.setVisibility(View.VISIBLE);
        doneText.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.btn_pb_mystock_edit_delete);
        // checkedCount still has its default 0 here, so the label starts as the delete text
        // followed by (0).
        String text = String.format("%s(%d)", getResources().getString(R.string.IDS_Delete),checkedCount);
        deleteButton.setText(text);
        deleteButton.setOnClickListener(this);
        selectAllText = (TextView) findViewById(R.id.tv_pb_mystock_edit_checkbox_all);
        selectAllCheckBox = (CheckBox)findViewById(R.id.check_pb_mystock_edit_checkbox_all);

        listView = (PbDragSortListView) findViewById(R.id.pb_self_edit_dslvlist);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        // Passing items itself, not a copy, ties the adapter's rows to the activity's list.
        adapter = new DragAdapter(this,items);
        listView.setAdapter(adapter);
        listView.setDragEnabled(true);
        listView.setClickable(false);

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // Checking sets every flag and makes the count the list size; clearing does the
                // reverse. notifyDataSetChanged then redraws each row checkbox from its flag.
                if (cb.isChecked()) {
                    checkedCount = items.size();
                    for(int i=0;i<items.size();i++) {
                        checkedStates.set(i,true);
                    }
                    selectAllText.setText(R.string.IDS_QuanBuXuan);
                    String text = String.format("%s(%d)", getResources().getString(R.string.IDS_Delete),checkedCount);
                    deleteButton.setText(text);
                } else {
                    checkedCount = 0;
                    for(int i=0;i<items.size();i++) {
                        checkedStates.set(i,false);
                    }
                    selectAllText.setText(R.string.IDS_QuanXuan);
                    String text = String.format("%s(%d)", getResources().getString(R.string.IDS_Delete),checkedCount);
                    deleteButton.setText(text);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_public_head_left) {
        } else if (id == R.id.btn_pb_mystock_edit_delete) {
            // The list is kept across delete passes. The adapter removals below add to it.
            if (deletedItems == null) {
                deletedItems = new ArrayList<>();
            }
            // j advances only past unchecked rows, because removing index j shifts the next row
            // into j. Example flags true,true,false: j stays 0 for two removals, then the
            // remaining false moves j to 1 and the loop ends with one row and the count lowered by
            // 2.
            for(int j=0;j<checkedStates.size();) {
                Boolean aBoolean = checkedStates.get(j);
                if (aBoolean) {
                    checkedStates.remove(j);
                    adapter.remove(j);
                    checkedCount--;
                }else {
                    j++;
                }
            }
            // With every row gone, the select-all box is cleared so it does not stay checked over
            // an empty list.
            if (checkedStates.isEmpty()) {
                selectAllCheckBox.setChecked(false);
                selectAllText.setText(R.string.IDS_QuanXuan);
            }
            String text = String.format("%s(%d)", getResources().getString(R.string.IDS_Delete),checkedCount);
            deleteButton.setText(text);
            adapter.notifyDataSetChanged();
        } else if (id == R.id.tv_public_head_right) {
            finish();
        }
    }

    private void saveSelfStock() {
        // Copies the rows in their current on-screen order, so drags and pins decide the saved
        // order.
        ArrayList<PbNameTableItem> nameTableItemList = new ArrayList<>();
        int count = adapter.getCount();
        for (int i=0;i<count;i++) {
            PbNameTableItem item = adapter.getItem(i);
            nameTableItemList.add(item);
        }
        // deletedItems is still null if no row was ever removed.
        PbSelfStockManager.getInstance().updateSelfStock(mOwner,mReceiver,"3",nameTableItemList,deletedItems);
    }

    /**
     * Adapter over the shared item list; it also keeps deletedItems up to date as rows leave and
     * come back.
     */
    public class DragAdapter extends BaseAdapter {
        private Context context;
        ArrayList<PbNameTableItem> items;

        public DragAdapter(Context ctx,ArrayList<PbNameTableItem> list) {
            context = ctx;
            items = list;
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PbNameTableItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever rows move.
            return position;
        }
         
        public void remove(int position) {
            // Records the item once in deletedItems before removing it and refreshing; the
            // contains check keeps duplicates out.
            PbNameTableItem item = getItem(position);
            if (item!=null) {
                if (deletedItems==null) {
                    deletedItems = new ArrayList<>();
                }
                if (!deletedItems.contains(item)) {
                    deletedItems.add(item);
                }
            }
            items.remove(position);
            notifyDataSetChanged();
        }

        /**
         * Same as remove but without notifyDataSetChanged, so the caller must refresh the list.
         */
        public void removeWithoutNotify(int position) {
            PbNameTableItem item = getItem(position);
            if (item!=null) {
                if (deletedItems==null) {
                    deletedItems = new ArrayList<>();
                }
                if (!deletedItems.contains(item)) {
                    deletedItems.add(item);
                }
            }
            items.remove(position);
        }

        public void insert(PbNameTableItem item, int to) {
            // Taking the item off deletedItems undoes the record made by remove during a move or
            // pin.
            if (deletedItems!=null) {
                if (deletedItems.contains(item)) {
                    deletedItems.remove(item);
                }
            }
            items.add(to, item);
            notifyDataSetChanged();
        }

        /**
         * Holds a row's child views in the row's tag so recycled rows skip the findViewById calls.
         */
        class ViewHolder {
            CheckBox checkBox;
            PbAutoScaleTextView titleView;
            PbAutoScaleTextView codeView;
            ImageView pinView;
            ImageView dragHandle;
        }
         
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_mystock_edit_listview_item_drag, null);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.check_pb_mystock_edit_checkbox);
                holder.titleView = (PbAutoScaleTextView)convertView.findViewById(R.id.headEditActivity_text);
                holder.codeView = (PbAutoScaleTextView)convertView.findViewById(R.id.pb_mystock_edit_code);
                holder.pinView = (ImageView)convertView.findViewById(R.id.pb_mystock_edit_zhiding);
                holder.dragHandle = (ImageView)convertView.findViewById(R.id.drag_handle);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            PbNameTableItem nameTableItem = items.get(position);

            PbStockRecord nameTable = new PbStockRecord();

            // Name, market and code come from a fresh name table lookup; if the market's table is
            // missing, the describer stays an empty string.
            PbNameTable contractNameTable = PbHQDataManager.getInstance().getNameTable(nameTableItem.MarketID);
            String strDescriber = "";
            PbNameTableItem nameInfo = new PbNameTableItem();
            if(contractNameTable!=null){
                contractNameTable.getItemData(nameInfo,nameTableItem.MarketID,nameTableItem.ContractID);
                nameTable.ContractName = nameInfo.ContractName;
                nameTable.MarketID = nameInfo.MarketID;
                nameTable.ContractID = nameInfo.ContractID;
                nameTable.ExchContractID = nameInfo.ExchContractID;
                nameTable.GroupFlag = nameInfo.GroupFlag;
                strDescriber = PbViewTools.getStringByFieldID(nameTable,10);
            }

            String name = nameTableItem.ContractName;

            // For the two market kinds tested here, a name that separateStringByGouGuorCP splits
            // shows part one as the title and part two in the code line. A name that does not
            // split shows in full with the describer, as rows of all other markets do.
            if (PbDataTools.isStockQiQuan(nameTableItem.MarketID)) {
                PbHQDataManager.getInstance().getHQData_QQ().getData(nameTable, nameTableItem.MarketID, nameTableItem.ContractID, false);

                ArrayList<String> nameParts = new ArrayList<>();
                boolean separate = PbDataTools.separateStringByGouGuorCP(name, nameParts);
                if (!separate) {
                    holder.titleView.setText(name);
                    holder.codeView.setText(strDescriber);
                } else {
                    holder.titleView.setText(nameParts.get(0));
                    holder.codeView.setText(nameParts.get(1));
                }
            } else if (PbDataTools.isStockQHQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag)) {
                PbHQDataManager.getInstance().getHQData_QHQQ().getData(nameTable, nameTableItem.MarketID, nameTableItem.ContractID, false);

                StringBuilder sb = new StringBuilder();
                ArrayList<String> nameParts = new ArrayList<>();
                boolean separate = PbDataTools.separateStringByGouGuorCP(name, nameParts);
                if (!separate) {
                    holder.titleView.setText(name);
                    holder.codeView.setText(strDescriber);
                }else {
                    holder.titleView.setText(nameParts.get(0));
                    holder.codeView.setText(nameParts.get(1));
                }
            }else {
                PbHQDataManager.getInstance().getHQData_Other().getData(nameTable, nameTableItem.MarketID, nameTableItem.ContractID, false);
                holder.titleView.setText(name);
                holder.codeView.setText(strDescriber);
            }
            // The checkbox is set both ways because a recycled row keeps the state of the row it
            // last showed.
            if (checkedStates.get(position)) {
                holder.checkBox.setChecked(true);
            }else {
                holder.checkBox.setChecked(false);
            }

            // New listeners are attached on every bind, so the captured position matches the row
            // currently shown.
            holder.checkBox.setOnClickListener(new ClickListener(position,holder));
            holder.pinView.setOnClickListener(new ClickListener(position,holder));

            return convertView;
        }

        class AddCheckedListener implements CompoundButton.OnCheckedChangeListener {
            private int position;
            private ViewHolder holder;
            public AddCheckedListener(int position,ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox checkBox = holder.checkBox;
            }
        }

        /**
         * Handles pin and checkbox clicks for one bound row, using the position captured when it
         * was bound.
         */
        class ClickListener implements View.OnClickListener {
            private int position;
            private ViewHolder holder;
            public ClickListener (int position,ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                if (v==holder.pinView) {
                    // Pin the item to the top of the list
                    if (items!=null) {
                        int count = getCount();
                        if (position<count) {
                            // Position 0 is already at the top. Example position 3: flags 3, 2 and
                            // 1 take the values of 2, 1 and 0, and the saved flag goes to 0, which
                            // matches removing at 3 and inserting at 0.
                            if (position==0) {
                                return;
                            }

                            PbNameTableItem model = DragAdapter.this.getItem(position);
                            Boolean check = checkedStates.get(position);
                            for(int i=position;i>0;i--) {
                                checkedStates.set(i, checkedStates.get(i - 1));
                            }
                            checkedStates.set(0,check);
                            adapter.remove(position);
                            adapter.insert(model, 0);
                        }
                    }
                }else if (v==holder.checkBox) {
                    if (items!=null) {
                        // A position past the current list end changes no flag, but the select-all
                        // state and the label still refresh.
                        if (position<items.size()) {
                            if (((CheckBox)v).isChecked()) {
                                checkedCount++;
                                checkedStates.set(position,true);
                            }else {
                                checkedCount--;
                                checkedStates.set(position,false);
                            }
                        }

                        // The select-all box and its text mirror whether every row is checked.
                        if (checkedCount == items.size()) {
                            selectAllCheckBox.setChecked(true);
                            selectAllText.setText(R.string.IDS_QuanBuXuan);
                        }else{
                            selectAllCheckBox.setChecked(false);
                            selectAllText.setText(R.string.IDS_QuanXuan);
                        }

                        String text = String.format("%s(%d)", getResources().getString(R.string.IDS_Delete),checkedCount);
                        deleteButton.setText(text);
                    }
                }

            }
        }
    }

}
