/*
 * Lets the user choose and order custom titles in a drag-sort list, then stores the chosen order.
 * initData builds one adapter list from the global saved and full title arrays: non-fixed saved
 * titles first, marked checked, then a placeholder row with an empty id, then each title from the
 * full array not already saved, unchecked. The adapter's mSepIndex holds the placeholder's index,
 * which equals the checked count. Drops and the add/delete icons move rows across it and refuse to
 * uncheck when three or fewer checked rows remain. saveSELFEdit writes the checked rows in list
 * order on a worker thread, and onPause calls it when nothing has been saved since the last
 * resume.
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

public class PbSELFTitleSettingFragment extends PbBaseFragment {
    private PbDragSortListView dragListView;
    private ArrayList<PbMyTitleSetting> spareTitles;
    private ArrayList<PbMyTitleSetting> allTitles;
    private ArrayList<PbMyTitleSetting> savedTitles; // 当前用户自定义的
    /**
     * Backing list handed to DragAdapter by reference, so the adapter's remove and insert edit
     * this same list.
     */
    private ArrayList<PbMyTitleSetting> adapterItems;
    private ArrayList<PbMyTitleSetting> checkableTitles;

    private DragAdapter dragAdapter;
    /**
     * Name of the separator row; drop compares item names against it to keep the placeholder in
     * place.
     */
    private static String addPlaceholderName = "可添加抬头";
    /**
     * True once the current edits have been handed to the save thread; onResume clears it and
     * onPause saves only while it is false.
     */
    public boolean isSaved = false;

    private ListView listView;
    private View rootView;

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_title_setting_qh, null);
        return rootView;
    }

    @Override
    public void initData() {
        // Reset so that edits made after this reload can be saved again.
        isSaved = false;

        savedTitles = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ();
        allTitles = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ_ALL();

        spareTitles = new ArrayList<PbMyTitleSetting>();
        adapterItems = new ArrayList<PbMyTitleSetting>();

        // Fixed saved titles are skipped here, and they are not re-added by the loop below because
        // they match themselves in the saved list, so they never appear in the editor.
        for (int i = 0; i < savedTitles.size(); i++) {
            PbMyTitleSetting selfTitle = savedTitles.get(i);
            if (!selfTitle.isFixed) {
                selfTitle.isChecked = true;
                spareTitles.add(selfTitle);
                adapterItems.add(selfTitle);
            }
        }

        // Placeholder row marks the boundary between checked and unchecked rows; its empty id
        // hides every icon in getView and keeps it out of the saved result.
        PbMyTitleSetting titleTip = new PbMyTitleSetting();
        titleTip.name = addPlaceholderName;
        titleTip.id = "";
        adapterItems.add(titleTip);

        for (int i = 0; i < allTitles.size(); i++) {
            PbMyTitleSetting sampleTitle = allTitles.get(i);

            // A title is offered as addable only when no saved title has the same id and subID;
            // e.g. saved {A/1} with full {A/1, A/2} appends only A/2.
            boolean junk = true;
            for (int j = 0; j < savedTitles.size(); j++) {
                if (savedTitles.get(j).id.equals(sampleTitle.id) && savedTitles.get(j).subID.equals(sampleTitle.subID)) {
                    junk = false;
                    break;
                }
            }

            if (junk) {
                sampleTitle.isChecked = false;
                adapterItems.add(sampleTitle);
            }
        }
        setupDragList();
    }

    /**
     * 设置手动排序拖拽列表的回调
     */
    private void setupDragList() {
        dragListView = (PbDragSortListView) rootView.findViewById(R.id.dslvList);
        dragListView.setDropListener(dropListener);
        dragListView.setRemoveListener(removeListener);
        // spareTitles.size() is the checked row count, which is also the placeholder's index, so
        // it seeds mSepIndex.
        dragAdapter = new DragAdapter(mActivity, adapterItems, spareTitles.size());
        dragListView.setAdapter(dragAdapter);
        // 设置可拖动
        dragListView.setDragEnabled(true);
        dragListView.setClickable(false);
    }

    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            // preHandleMessage can stop handling before the bundle's fields are read.
            if (!preHandleMessage(msg)) {
                return;
            }

            int reservId = data.getInt("reservId");
            int functionNo = data.getInt("functionNO");
            JSONObject jData = (JSONObject) data.getSerializable("jData");

            // Only msg.what 1002 with functionNO 56005 acts, passing jData and reservId to the
            // host activity's processPopWindow; other codes are ignored.
            switch (msg.what) {
                case 1000:
                    break;
                case 1002:
                    if (functionNo == 56005) {
                        ((PbBaseActivity) PbSELFTitleSettingFragment.this.mActivity).processPopWindow(jData, reservId);
                    }
                    break;
                case 1001:
                    break;
                case 1003:
                    break;
                case 1004:
                    break;
                case 5000:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 手动排序保存
     */
    public void saveSELFEdit() {
        if (isSaved)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Walks the rows in their current display order, so the saved list keeps the
                // user's ordering; the placeholder and unchecked rows are filtered out.
                ArrayList<PbMyTitleSetting> mmap = new ArrayList<PbMyTitleSetting>();
                for (int i = 0; i < dragAdapter.getCount(); i++) {
                    PbMyTitleSetting theRef = (PbMyTitleSetting) dragAdapter.getItem(i);
                    if (theRef.isChecked && !theRef.id.isEmpty()) {
                        mmap.add(theRef);
                    }
                }
                // Hands the ordered checked titles to the global store together with the file name
                // used for this title set.
                PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbSelfTitleSetting.xml", mmap);
            }
        }).start();
        // Set as soon as the thread starts, so a later pause before the next resume does not start
        // a second save.
        isSaved = true;
    }

    // 保存拖拽后的修改
    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {
        @Override
        public void drop(int origPos, int targPos) {
            if (origPos == targPos) {
                return;
            }
            PbMyTitleSetting mmap = (PbMyTitleSetting) dragAdapter.getItem(origPos);
            // The placeholder is never moved.
            if (mmap.name.equals(addPlaceholderName)) {
                return;
            }

            // A checked row dropped at or below the separator becomes unchecked; refused when
            // mSepIndex - 1 <= 2, i.e. with three checked rows mSepIndex is 3 and the drop is
            // rejected.
            if (targPos >= dragAdapter.mSepIndex && mmap.isChecked) {
                if (dragAdapter.mSepIndex - 1 <= 2) {
                    Toast.makeText(mActivity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    mmap.isChecked = false;
                    dragAdapter.mSepIndex--;
                }
            } else if (targPos > dragAdapter.mSepIndex || mmap.isChecked) {
                if (origPos == dragAdapter.mSepIndex) {
                    return;
                }
            } else {
                mmap.isChecked = true;
                dragAdapter.mSepIndex++;
            }
            // Removing first shifts the placeholder up by one when the row came from above it, so
            // inserting at targPos leaves the placeholder at the updated mSepIndex; e.g. sep 4,
            // row 1 dropped at 4: removal puts the placeholder at 3, the row lands at 4, sep is 3.
            dragAdapter.remove(origPos);
            dragAdapter.insert(mmap, targPos);
        }
    };

    private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // Removes the row outright without adjusting mSepIndex.
            dragAdapter.remove(which);
        }
    };

    /**
     * Adapter over the shared list: rows before mSepIndex are checked, the row at mSepIndex is the
     * placeholder, rows after it are unchecked.
     */
    public class DragAdapter extends BaseAdapter {
        private Context context;// 上下文
        public int mSepIndex;
        ArrayList<PbMyTitleSetting> items;

        public DragAdapter(Context context, ArrayList<PbMyTitleSetting> list, int sepIndex) {
            this.context = context;
            this.items = list;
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

        public void remove(int origPos) {
            items.remove(origPos);
            this.notifyDataSetChanged();
        }

        public void insert(PbMyTitleSetting item, int targPos) {
            try {
                // If add throws, for example for an index past the end, the exception is dropped
                // and notifyDataSetChanged is not called.
                items.add(targPos, item);
                this.notifyDataSetChanged();
            } catch (Exception e) {

            }
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PbMyTitleSetting toDragItem = (PbMyTitleSetting) getItem(position);

            // Recycled rows reuse the ViewHolder kept in the tag, so every icon's visibility is
            // set again on each call.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_title_setting_qh_item_drag, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.headEditActivity_text);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.click_delete);
                holder.dragIcon = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.addIcon = (ImageView) convertView.findViewById(R.id.click_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameText.setText(toDragItem.name);

            // Empty id identifies the placeholder, which shows only its name.
            if (toDragItem.id.isEmpty()) {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.dragIcon.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.GONE);
            } else {
                if (!toDragItem.isChecked) {
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.dragIcon.setVisibility(View.VISIBLE);
                    holder.addIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                    holder.dragIcon.setVisibility(View.VISIBLE);
                    holder.addIcon.setVisibility(View.GONE);
                }
            }

            // Fresh listeners carry this row's position on each bind; one listener class serves
            // both icons and tells them apart by the clicked view.
            holder.addIcon.setOnClickListener(new AddClickListener(position, holder));
            holder.deleteIcon.setOnClickListener(new AddClickListener(position, holder));

            return convertView;
        }

        class AddClickListener implements View.OnClickListener {

            private int position;
            private ViewHolder holder;

            public AddClickListener(int pos, ViewHolder hd) {
                this.position = pos;
                this.holder = hd;
            }

            @Override
            public void onClick(View v) {
                // Moves the row to the end of the checked zone: e.g. mSepIndex 4, row 6 removed
                // leaves the placeholder at 4, inserting at 4 pushes it to 5, and mSepIndex
                // becomes 5.
                if (v == holder.addIcon) {
                    if (items != null) {
                        int count = getCount();
                        if (position < count) {
                            PbMyTitleSetting toAdd = (PbMyTitleSetting) getItem(position);
                            toAdd.isChecked = true;
                            dragAdapter.remove(position);
                            dragAdapter.insert(toAdd, mSepIndex);
                            mSepIndex++;
                        }
                    }
                } else if (v == holder.deleteIcon) {
                    // mSepIndex is the checked count, so deleting is refused while three or fewer
                    // rows are checked.
                    if (mSepIndex - 1 < 3) {
                        Toast.makeText(mActivity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (items != null) {
                        int count = getCount();
                        if (position < count) {
                            PbMyTitleSetting toDel = (PbMyTitleSetting) getItem(position);
                            toDel.isChecked = false;
                            // After removing a checked row the placeholder sits at the old
                            // mSepIndex - 1, so after decrementing, mSepIndex + 1 is the first
                            // slot below it; e.g. sep 5, delete row 1: placeholder at 4, sep 4,
                            // row inserted at 5.
                            dragAdapter.remove(position);
                            mSepIndex--;
                            dragAdapter.insert(toDel, mSepIndex + 1);
                        }
                    }
                }
            }
        }

        class ViewHolder {
            TextView nameText;
            ImageView deleteIcon;
            ImageView dragIcon;
            ImageView addIcon;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Rebuilds the list from the global store each time the fragment becomes visible,
        // discarding any unsaved list state.
        if (!hidden) {
            initData();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isSaved) {
            saveSELFEdit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isSaved = false;
    }
}
