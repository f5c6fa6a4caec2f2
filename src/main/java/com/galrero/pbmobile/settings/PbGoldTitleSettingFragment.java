/*
 * Lets the user choose and order the non-fixed title settings kept by PbGlobalData's GJS arrays in
 * a drag-sort list, then writes the chosen ones back. initData builds one list in three parts:
 * selected non-fixed entries, a placeholder row with an empty id, and the entries of the full set
 * not yet selected. DragAdapter keeps mSepIndex at the placeholder, so rows above it are checked
 * and rows below are not. Drops and add/delete taps move rows across that split and update
 * isChecked and mSepIndex together. On pause, saveGJSEdit stores the checked rows on a background
 * thread, guarded by isSaved.
 */
package com.galrero.pbmobile.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbGoldTitleSettingFragment extends PbBaseFragment {

    private View rootView;
    private ListView listView;
    /**
     * Currently selected title settings. Their ids decide which entries of allSettings appear as
     * unselected rows.
     */
    private ArrayList<PbMyTitleSetting> dzSettings;
    private ArrayList<PbMyTitleSetting> settingsBackup;
    /**
     * Selected entries that are not fixed. Its size seeds the adapter's split index.
     */
    private ArrayList<PbMyTitleSetting> movableSettings;
    /**
     * Backing list of the adapter, changed in place by drags, taps and removals. It holds checked
     * rows, then the placeholder, then unchecked rows.
     */
    private ArrayList<PbMyTitleSetting> displaySettings;
    private ArrayList<PbMyTitleSetting> allSettings;
    private PbDragSortListView dragListView;
    private DragAdapter dragAdapter;
    /**
     * True once a save has started, so onPause does not start another. onResume and initData reset
     * it to false.
     */
    public boolean isSaved = false;
    /**
     * Row text of the placeholder. drop identifies the placeholder by this text, while getView and
     * the save identify it by its empty id.
     */
    private static String placeholderName = "可添加抬头";

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_title_setting_qh, null);
        return rootView;
    }

    @Override
    public void initData() {
        isSaved = false;
        dzSettings = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ();
        allSettings = PbGlobalData.getInstance().getGJSTitleSettingArray_DZ_ALL();
        movableSettings = new ArrayList<PbMyTitleSetting>();
        displaySettings = new ArrayList<PbMyTitleSetting>();

        //先把需要移动的放到两个数组中
        for (int i = 0; i < dzSettings.size(); i++) {
            PbMyTitleSetting setting = dzSettings.get(i);
            // Fixed entries are kept out of both lists, so they cannot be moved here and never
            // reach the saved list.
            if (setting.isFixed == false) {
                setting.isChecked = true;
                movableSettings.add(setting);
                displaySettings.add(setting);
            }
        }

        //占位符放入displaySettings数组
        PbMyTitleSetting phSetting = new PbMyTitleSetting();
        // The placeholder follows the checked rows, at index movableSettings.size(), which becomes
        // mSepIndex.
        phSetting.name = placeholderName;
        phSetting.id = "";
        displaySettings.add(phSetting);
        //所有移动项
        for (int i = 0; i < allSettings.size(); i++) {
            PbMyTitleSetting curSetting = allSettings.get(i);
            boolean findTag = true;
            for (int j=0; j < dzSettings.size(); j++) {
                // A full-set entry is skipped when its id equals that of any selected entry, fixed
                // or not. For example, selected ids A and B with a full set of A, B, C yield one
                // unchecked row C.
                if (dzSettings.get(j).id.equals(curSetting.id)) {
                    findTag = false;
                    break;
                }
            }
            if (findTag == true) {
                curSetting.isChecked = false;
                displaySettings.add(curSetting);
            }
        }

        // Runs on every initData, so each showing of the fragment builds a new adapter from
        // PbGlobalData's current arrays.
        openAccountActivity();
    }

    private void openAccountActivity() {
        dragListView = (PbDragSortListView) rootView.findViewById(R.id.dslvList);
        dragListView.setDropListener(dropListener);
        dragListView.setRemoveListener(removeListener);

        // The split begins at the placeholder. For example, four selected movable entries put the
        // placeholder, and mSepIndex, at 4.
        dragAdapter = new DragAdapter(mActivity, displaySettings, movableSettings.size());
        dragListView.setAdapter(dragAdapter);
        dragListView.setDragEnabled(true);
        dragListView.setClickable(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Rebuilds the list whenever the fragment is shown again after being hidden.
        if (hidden == false) {
            initData();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the first pause after onResume or initData writes. Later pauses see isSaved already
        // true.
        if (isSaved == false) {
            saveGJSEdit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms saving so that the next pause writes the current order.
        isSaved = false;
    }

    public void saveGJSEdit() {
        // The flag is set right after the worker starts, not after the write completes.
        if (isSaved == false) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker reads the adapter in display order, so the stored order matches
                    // the screen.
                    ArrayList<PbMyTitleSetting> saveArray = new ArrayList<PbMyTitleSetting>();
                    for (int i = 0; i < dragAdapter.getCount(); ++i) {
                        PbMyTitleSetting curSetting = (PbMyTitleSetting)dragAdapter.getItem(i);
                        // Skips unchecked rows and the placeholder with its empty id, which keeps
                        // exactly the rows above the split.
                        if (curSetting.isChecked && !curSetting.id.isEmpty()) {
                            saveArray.add(curSetting);
                        }
                    }
                    PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbGoldTitleSetting.xml",saveArray);
                }
            }).start();
            isSaved = true;
        }
    }
    
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            // Stops here when the base handler's preHandleMessage returns false.
            if (!super.preHandleMessage(msg)) {
                return;
            }

            int reservId = bundle.getInt("reservId");
            int functionID = bundle.getInt("functionNO");
            JSONObject obj = (JSONObject) bundle.getSerializable("jData");
            // Only message 1002 with function number 56005 acts: its jData object and reservId are
            // passed to the host activity's processPopWindow. Every other code is ignored.
            switch (msg.what) {
                case 1000:
                case 1001:
                case 1003:
                case 1004:
                case 5000:
                    break;
                case 1002:
                    if (functionID == 56005) {
                        PbBaseActivity pbBaseActivity = (PbBaseActivity) mActivity;
                        pbBaseActivity.processPopWindow(obj, reservId);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //元素位置交换的回调
    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(from);//得到移动的item
                // The placeholder cannot be dragged; it must remain at mSepIndex for the split to
                // hold.
                if (item.name.equals(placeholderName)) {
                    return ;
                }
                // A checked row dropped at or past the split becomes unchecked. Example: with
                // mSepIndex 6, moving row 0 to 7 sets mSepIndex to 5. After row 0 is removed the
                // placeholder is at 5, and the row lands at 7, below it.
                if (to >= dragAdapter.mSepIndex && item.isChecked == true) {
                    // Refused while mSepIndex is 3 or less, which keeps at least three rows
                    // checked; the delete button uses the same limit.
                    if (dragAdapter.mSepIndex - 1 <= 2) {
                        Toast.makeText(mActivity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    item.isChecked = false;
                    dragAdapter.mSepIndex --;
                }
                else if (to <= dragAdapter.mSepIndex && item.isChecked == false) {
                    // An unchecked row dropped at or above the split becomes checked. Example:
                    // with mSepIndex 3, moving row 5 to 3 places it just above the placeholder,
                    // which shifts to 4 along with mSepIndex.
                    item.isChecked = true;
                    dragAdapter.mSepIndex ++;
                }
                else if (from == dragAdapter.mSepIndex) {
                    // Reached for moves within one side of the split; a drag that starts at the
                    // split index is ignored.
                    return;
                }
                // Removal first shifts the later rows up by one, and to is then used unchanged for
                // the insert.
                dragAdapter.remove(from);//删除原位置item
                dragAdapter.insert(item, to);//在新位置插入item
            }
        }
    };

    //将item拖动到ListView外部的回调
    private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // Deletes the row from the shared list without updating isChecked or mSepIndex.
            dragAdapter.remove(which);
        }
    };

    public class DragAdapter extends BaseAdapter {

        private Context context;
        ArrayList<PbMyTitleSetting> items;
        /**
         * Index of the placeholder row, with checked rows before it and unchecked rows after it.
         * Each move across the split changes it by one.
         */
        public int mSepIndex;

        public DragAdapter(Context context, ArrayList<PbMyTitleSetting> items, int sepIndex) {
            this.context = context;
            this.items = items;
            this.mSepIndex = sepIndex;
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

        public void remove(int which) {
            items.remove(which);
            notifyDataSetChanged();
        }

        /**
         * Any exception from add is caught and ignored, and notifyDataSetChanged is then skipped.
         */
        public void insert(PbMyTitleSetting item, int which) {
            try{
                items.add(which, item);
                notifyDataSetChanged();
            } catch (Exception e){	
            }
        }

        class ViewHolder {
            TextView titleView;
            ImageView deleteView;
            ImageView dragView;
            ImageView addView;
        }

        /**
         * One class serves both the add and the delete icon. position is the row index recorded
         * when getView bound the row.
         */
        class AddClickListener implements View.OnClickListener {

            //基本对象
            private ViewHolder holder;
            private int position;

            //构造器
            public AddClickListener(int position, ViewHolder holder){
                this.position=position;
                this.holder=holder;
            }

            //重写事件方法
            @Override
            public void onClick(View v) {
                if (v == holder.addView) {
                    if (items != null) {
                        int dataSize = getCount();
                        // Returns when a position from an earlier binding now lies past the end of
                        // the list.
                        if (position >= dataSize) {
                            return;
                        }
                        PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
                        item.isChecked = true;
                        // Moves an unchecked row to just above the placeholder. Since the row is
                        // after the split, removing it leaves mSepIndex on the placeholder. The
                        // row is inserted there, and mSepIndex then grows by one to stay on the
                        // placeholder.
                        dragAdapter.remove(position);
                        dragAdapter.insert(item, mSepIndex);
                        mSepIndex ++;
                    }
                }
                else if (v == holder.deleteView) {
                    // Uses the same three-row minimum as drop: deleting is refused while mSepIndex
                    // is below 4.
                    if (mSepIndex - 1 < 3) {
                        Toast.makeText(mActivity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (items != null) {
                        int dataSize = getCount();
                        if (position >= dataSize) {
                            return;
                        }
                        PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
                        item.isChecked = false;
                        // Moves a checked row to the head of the unchecked part. After removal the
                        // placeholder is at the old mSepIndex minus one, so mSepIndex is
                        // decremented and the row is inserted at mSepIndex + 1. Example: with
                        // mSepIndex 4, deleting row 0 leaves the placeholder at 3 and puts the row
                        // at 4.
                        dragAdapter.remove(position);
                        mSepIndex --;
                        dragAdapter.insert(item, mSepIndex + 1);
                    }
                }
            }
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
            ViewHolder holder = null;
            // Recycled row views are reused through the ViewHolder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_title_setting_qh_item_drag, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.headEditActivity_text);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.click_delete);
                holder.dragView = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.addView = (ImageView) convertView.findViewById(R.id.click_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(item.name);
            // The placeholder shows only its text. Unchecked rows show the add and drag icons, and
            // checked rows show the delete and drag icons.
            if (item.id.isEmpty()) {
                holder.deleteView.setVisibility(View.GONE);
                holder.dragView.setVisibility(View.GONE);
                holder.addView.setVisibility(View.GONE);
            }
            else if (item.isChecked == false) {
                holder.deleteView.setVisibility(View.GONE);
                holder.dragView.setVisibility(View.VISIBLE);
                holder.addView.setVisibility(View.VISIBLE);
            }
            else {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.dragView.setVisibility(View.VISIBLE);
                holder.addView.setVisibility(View.GONE);
            }
            // Listeners are replaced on every bind, because a recycled view may now show another
            // position.
            holder.addView.setOnClickListener(new AddClickListener(position, holder));
            holder.deleteView.setOnClickListener(new AddClickListener(position, holder));

            return convertView;
        }
    }

}
