/*
 * Lets the user choose and order titles in a drag-sort list that is split by a placeholder row.
 * initData builds one list: the current non-fixed titles marked checked, then the placeholder with
 * an empty id, then each title from the full set whose id is not among the current ones, marked
 * unchecked. DragAdapter keeps mSepIndex at the placeholder's position, which is the number of
 * checked rows. Dragging and the add and delete buttons move rows across it and adjust the count,
 * and removal is refused once four checked titles remain. onPause calls saveQQEdit, which writes
 * the checked rows on a background thread.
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

public class PbQQTitleSettingFragment extends PbBaseFragment {
	public boolean isSaved = false;
	private View rootView;
	private PbDragSortListView dragListView;
	private ListView listView;
	private ArrayList<PbMyTitleSetting> dzTitleSettings;
	private ArrayList<PbMyTitleSetting> spareTitleSettings;
	private ArrayList<PbMyTitleSetting> allTitleSettings;
	private ArrayList<PbMyTitleSetting> checkedTitleSettings;
	private ArrayList<PbMyTitleSetting> displayedTitleSettings;
	private DragAdapter dragAdapter;
	/**
	 * The drop listener recognises the placeholder by this name, while getView and saving
	 * recognise it by its empty id.
	 */
	private static String addPlaceholderName = "可添加抬头";
	/*-----------------------------------
	 * 处理从外部发送过来的消息
	 *-----------------------------------*/
	PbHandler messageHandler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle == null)
				return;
			if (!preHandleMessage(msg))
				return;
			int reservId = bundle.getInt("reservId");
			int functionNO = bundle.getInt("functionNO");
			JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
			switch (msg.what) {
			case 1000:

				break;

			case 1002:
				// Only 1002 with function 56005 is acted on, by handing the data to the host
				// activity's processPopWindow.
				if (functionNO == 56005)
					((PbBaseActivity)mActivity).processPopWindow(jsonData, reservId);
				break;
			case 1001:

				break;
			case 1003:

				break;
			case 1004:

				break;
			case 5000:

				break;
			}
		}
	};

	@Override
	public View initView() {
		rootView = LayoutInflater.from(mActivity).inflate(
				R.layout.pb_my_title_setting_qh, null);
		return rootView;
	}
	private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Example with five checked rows (0 to 4) and the placeholder at 5: dragging row 2 to
			// 5 unchecks it and sets mSepIndex to 4. Removing the row shifts the placeholder to 4,
			// and inserting at 5 puts the row just after it.
			if (from != to) {
				PbMyTitleSetting fromName = (PbMyTitleSetting) dragAdapter.getItem(from);
				
				if(fromName.name.equals(addPlaceholderName)) {
					return;
				}
				// A checked row dropped at or past the separator becomes unchecked. This is
				// refused while mSepIndex is 4 or less, so the last four checked titles stay.
				if(to >= dragAdapter.mSepIndex && fromName.isChecked){
					//至少保留4个抬头
					if(dragAdapter.mSepIndex-1 <= 3 ) {
						Toast.makeText(mActivity, "请至少保留四个抬头！", Toast.LENGTH_LONG).show();
						return;
					}
					fromName.isChecked = false;
					dragAdapter.mSepIndex--;
				}else if(to <= dragAdapter.mSepIndex && fromName.isChecked == false){
					fromName.isChecked = true;
					dragAdapter.mSepIndex++;
				}else if(from == dragAdapter.mSepIndex ){
					return;
				}
			

				
					// Rows that stay on their own side of the separator fall through to here and
					// are only reordered.
					dragAdapter.remove(from);

					dragAdapter.insert(fromName, to);

				
			}
		}
	};

	private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			dragAdapter.remove(which);
		}
	};

	@Override
	public void initData() {
		isSaved = false;
		dzTitleSettings = PbGlobalData.getInstance()
				.getQQTitleSettingArray_DZ();
		allTitleSettings = PbGlobalData.getInstance()
				.getQQTitleSettingArray_DZ_ALL();
		checkedTitleSettings = new ArrayList<PbMyTitleSetting>();
		displayedTitleSettings = new ArrayList<PbMyTitleSetting>();
		
		// Fixed titles are left out of the editable list, so they are neither shown nor included
		// in the saved list.
		for(int i=0;i<dzTitleSettings.size();i++){
			PbMyTitleSetting settingTitle = dzTitleSettings.get(i);
			if(settingTitle.isFixed){
				continue;
			}
			settingTitle.isChecked = true;
			checkedTitleSettings.add(settingTitle);
			displayedTitleSettings.add(settingTitle);
		}
		PbMyTitleSetting stsdd = new PbMyTitleSetting();
		stsdd.name = addPlaceholderName;
		stsdd.id = "";
		displayedTitleSettings.add(stsdd);
		// Each title of the full set whose id matches no current title is appended after the
		// placeholder as unchecked.
		for(int i=0;i<allTitleSettings.size();i++)
		{
			PbMyTitleSetting settingTitle = allTitleSettings.get(i);
			boolean addNeed = true;
			for(int j=0;j<dzTitleSettings.size();j++)
			{
				String titleID = dzTitleSettings.get(j).id;
				if(titleID.equals(settingTitle.id))
				{
					addNeed = false;
					break;
				}
			}
			if(addNeed)
			{
				settingTitle.isChecked = false;
				displayedTitleSettings.add(settingTitle);
			}
			
		}
		openAccountActivity();
		
	}

	private void openAccountActivity() {
		
		dragListView = (PbDragSortListView) rootView
				.findViewById(R.id.dslvList);
		
		dragListView.setDropListener(dropListener);
		dragListView.setRemoveListener(removeListener);
		

		// The adapter works on displayedTitleSettings itself. The checked count becomes mSepIndex,
		// which is the placeholder's index.
		dragAdapter = new DragAdapter(mActivity, displayedTitleSettings,checkedTitleSettings.size());
		dragListView.setAdapter(dragAdapter);
	
		// Open the floating View controls
		dragListView.setDragEnabled(true);
		dragListView.setClickable(false);
		
		
	}

	public void saveQQEdit() {
		if (!isSaved) {
			// The thread reads the adapter rows when it runs and passes the checked ones with a
			// non-empty id, in display order, to updateAllDZMyTitleSettings.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<PbMyTitleSetting> checkedTitleSettings = new ArrayList<PbMyTitleSetting>();
					for(int i=0;i<dragAdapter.getCount();i++){
						PbMyTitleSetting settingTitle = (PbMyTitleSetting)dragAdapter.getItem(i);
						if(settingTitle.isChecked && !settingTitle.id.isEmpty())
						{
							checkedTitleSettings.add(settingTitle);
						}
					}
					PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbQQTitleSetting.xml", checkedTitleSettings);
				}
			}).start();

			// Set right after the thread starts, so further calls do nothing until onResume or
			// initData clears the flag.
			isSaved= true;
		}
	}

	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// Showing the fragment again rebuilds the list and the adapter from PbGlobalData and
			// clears isSaved.
			initData();
		}
		super.onHiddenChanged(hidden);
	}
	@Override
	public void onPause() {
		super.onPause();
		if(isSaved == false){
			saveQQEdit();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isSaved = false;
	}
	public class DragAdapter extends BaseAdapter {
		
		
		ArrayList<PbMyTitleSetting> titleItems;
		/**
		 * Index of the placeholder row, which equals the number of checked rows before it.
		 */
		public int mSepIndex;
	
		public DragAdapter(Context context,
				ArrayList<PbMyTitleSetting> titleItems,int mSepIndex) {
			this.context = context;
			this.titleItems = titleItems;
			
			this.mSepIndex = mSepIndex;

		}

		@Override
		public int getCount() {
			return this.titleItems.size();
		}

		@Override
		public Object getItem(int position) {
			return this.titleItems.get(position);
		}
		
	

		

		public void remove(int which) {
			titleItems.remove(which);
			notifyDataSetChanged();
		}

		public void insert(PbMyTitleSetting value, int which) {

			// If add throws, for example for an index beyond the list size, the exception is
			// swallowed and the value is not in the list.
			try {
				titleItems.add(which, value);
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PbMyTitleSetting stsdd = (PbMyTitleSetting) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pb_my_title_setting_qh_item_drag, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.headEditActivity_text);
				holder.deleteButton = (ImageView)convertView.findViewById(R.id.click_delete);
				holder.dragHandle = (ImageView)convertView.findViewById(R.id.drag_handle);
				holder.addButton = (ImageView)convertView.findViewById(R.id.click_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}
			holder.titleText.setText(stsdd.name);
			
			
			// Row states: the placeholder (empty id) shows no controls, unchecked rows show drag
			// and add, and checked rows show drag and delete.
			if(stsdd.id.isEmpty()){
				holder.deleteButton.setVisibility(View.GONE);
				holder.dragHandle.setVisibility(View.GONE);
				holder.addButton.setVisibility(View.GONE);
			}else if(!stsdd.isChecked){
				holder.deleteButton.setVisibility(View.GONE);
				holder.dragHandle.setVisibility(View.VISIBLE);
				holder.addButton.setVisibility(View.VISIBLE);
			}else{
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.dragHandle.setVisibility(View.VISIBLE);
				holder.addButton.setVisibility(View.GONE);
			}
			
			



			// A new listener is created on each bind and captures this row's current position. The
			// same class serves both buttons and tells them apart by the clicked view.
			holder.addButton.setOnClickListener(new AddClickListener(position,holder));
			holder.deleteButton.setOnClickListener(new AddClickListener(position,holder));

			return convertView;
		}

		class ViewHolder {
			
			TextView titleText;
			ImageView deleteButton;
			ImageView dragHandle;
			ImageView addButton;
		}

		class AddClickListener implements android.view.View.OnClickListener {
			private int position;
			private ViewHolder holder;
			public AddClickListener(int position,ViewHolder holde) {
				this.position = position;
				this.holder = holde;
			}

			@Override
			public void onClick(View v) {
				// Moves the row to mSepIndex, just ahead of the placeholder, and grows the count.
				// For example, with mSepIndex 5, adding row 8 puts it at 5 and the placeholder
				// moves to 6.
				if (v == holder.addButton) {
				
					if(titleItems != null && getCount()>position) {
						PbMyTitleSetting fromName = (PbMyTitleSetting) getItem(position);
						fromName.isChecked = true;
						dragAdapter.remove(position);
						dragAdapter.insert(fromName, mSepIndex);
						mSepIndex++;
					}
					

				} else if (v == holder.deleteButton) {

					// Refused while mSepIndex is below 5, the same limit the drop listener uses.
					if(mSepIndex-1 < 4){
						Toast.makeText(mActivity, "请至少保留四个抬头！",Toast.LENGTH_LONG).show();
						return;
					}
					if(titleItems !=null && getCount()>position){
						PbMyTitleSetting fromName = (PbMyTitleSetting) getItem(position);
						fromName.isChecked =false;
						dragAdapter.remove(position);
						mSepIndex--;
						// After the removal and the decrement, the placeholder sits at mSepIndex,
						// so the row becomes the first unchecked entry. For example, with
						// mSepIndex 6, deleting row 2 leaves the placeholder at 5, and the row
						// lands at 6.
						dragAdapter.insert(fromName, mSepIndex+1);
					}
				
				}
			}
		}

	

		private Context context;
	
		
		@Override
		public long getItemId(int position) {
			return position;
		}

	}
}
