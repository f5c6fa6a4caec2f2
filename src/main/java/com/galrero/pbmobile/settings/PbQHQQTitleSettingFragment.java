/*
 * Lets the user choose and order the title columns of one settings list, by dragging rows or by
 * tapping add and delete icons. initData reads the saved selection and the full list from
 * PbGlobalData and builds a single list: the selected entries, then a placeholder row, then the
 * unselected entries. DragAdapter holds that list together with mSepIndex, the placeholder's
 * position, and both the drop listener and the icon click listener read and update it. initView
 * must run before initData, because initData finds the list view inside rootView. On pause, the
 * checked entries are written back on a background thread unless isSaved is already set.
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

public class PbQHQQTitleSettingFragment extends PbBaseFragment{
	private View rootView;
	private DragAdapter adapter;
	private PbDragSortListView dragListView;
	private ListView listView;
	/**
	 * The placeholder row is recognised by this name in the drop listener, and by its empty id in
	 * getView and when saving.
	 */
	private static String addPlaceholderLabel="可添加抬头";
	private ArrayList<PbMyTitleSetting> allSettings, dzSettings;
	private ArrayList<PbMyTitleSetting> checkedSettings,dragSettings, spareSettings;
	/**
	 * Static, so one flag is shared by every instance of this fragment; it keeps onPause from
	 * starting a second save after one has begun.
	 */
	public static boolean isSaved=false;
	
	 /**
	  * Returns early when the bundle is missing or preHandleMessage rejects the message; only what
	  * 1002 with function number 56005 leads to any action, and the other listed codes are
	  * ignored.
	  */
	 PbHandler handler = new PbHandler() {

         @Override
         public void handleMessage(Message msg) {

	     	 Bundle data = msg.getData();
			if (null == data) {
				return;
			}
			if(false == preHandleMessage(msg)){
				return;
			}

	     	int reservID = data.getInt("reservId");
			int nNumNO = data.getInt("functionNO");	
			JSONObject xPackage = (JSONObject)data.getSerializable("jData");	
			
			 switch (msg.what) {			
			 case 1000:
			 case 1001:
			 case 1003:
			 case 1004:
			 case 5000:
				 break;
			 case 1002:
				 if (nNumNO == 56005) {
					 ((PbBaseActivity) mActivity).processPopWindow(xPackage, reservID);
				 }			    	
				 break;
			 }
         }
     };
     
     /**
      * Reorders on drop and flips an entry's checked state when it crosses the placeholder, moving
      * mSepIndex by one so it keeps pointing at the placeholder; the placeholder row itself cannot
      * be moved.
      */
     private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {
 		
 		@Override
 		public void drop(int from, int to) {
 			if (from != to) {
 				PbMyTitleSetting item = (PbMyTitleSetting) adapter.getItem(from);
 				if(item.name.equals(addPlaceholderLabel)){
 					return;
 				}
 				// 拖过分隔项时切换选中状态
 				if(to>=adapter.mSepIndex && item.isChecked){
 					// mSepIndex equals the number of checked entries, so with four or fewer
 					// checked the move is refused and at least four stay selected.
 					if(adapter.mSepIndex-1<=3){
 						Toast.makeText(mActivity, "请至少保留四个抬头！", Toast.LENGTH_LONG).show();
 						return;
 					}
 					item.isChecked = false;
 					adapter.mSepIndex--;
 				}else if(to>adapter.mSepIndex || item.isChecked){
 					if(from == adapter.mSepIndex){// 不可以拖动分隔栏
 						return;
 					}
 				}else{
 					// An unchecked entry dropped at or above the placeholder becomes checked, e.g.
 					// in A,B,C,D,E,P,F,G dropping F from 6 to 5 sets mSepIndex to 6 and yields
 					// A,B,C,D,E,F,P,G.
 					item.isChecked = true;
 					adapter.mSepIndex++;
 				}
 				// Removing first and then inserting at the target gives the final position, e.g.
 				// checked A dragged from 0 to 6 in A,B,C,D,E,P,F,G ends as B,C,D,E,P,F,A,G with A
 				// unchecked and mSepIndex 4.
 				adapter.remove(from);
 		        adapter.insert(item, to);
 			}
 		}
 	};

 	private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
 		@Override
         public void remove(int which) {
             adapter.remove(which);
         }
     };

	@Override
	public View initView() {
		rootView = LayoutInflater.from(mActivity).inflate(
				R.layout.pb_my_title_setting_qh, null);
		
		return rootView;
	}

	@Override
	public void initData() {
		// Reset so that the next pause saves the reloaded list.
		isSaved=false;
		dzSettings = PbGlobalData.getInstance().getQHQQTitleSettingArray_DZ();//获取代指,(已选，顺序)
		allSettings =PbGlobalData.getInstance().getQHQQTitleSettingArray_DZ_ALL();//获取全部的代指列表
		checkedSettings = new ArrayList<PbMyTitleSetting>();
		dragSettings = new ArrayList<PbMyTitleSetting>();
		// Fixed entries of the saved selection are left out of the editable list; the rest are
		// marked checked and keep their saved order.
		for(int i=0;i<dzSettings.size();i++){
			PbMyTitleSetting item = dzSettings.get(i);
			if(!item.isFixed){
				item.isChecked = true;
				checkedSettings.add(item);
				dragSettings.add(item);
			}
		}
		// The placeholder goes right after the checked entries, so its index equals
		// checkedSettings.size().
		PbMyTitleSetting item=new PbMyTitleSetting();
		item.name=addPlaceholderLabel;
		item.id="";
		dragSettings.add(item);
		// Each entry of the full list is matched by id against every saved entry, fixed or not,
		// and only unmatched ones are appended, unchecked, below the placeholder.
		for(int i=0;i<allSettings.size();i++){
			PbMyTitleSetting titleItem = allSettings.get(i);
			boolean noAdd = true;
			for(int j=0;j<dzSettings.size();j++){
				if(dzSettings.get(j).id.equals(titleItem.id)){
					noAdd = false;
					break;
				}
			}
			if(noAdd){
				titleItem.isChecked = false;
				dragSettings.add(titleItem);
			}
		}
		// Needs rootView from initView, and builds a new adapter on each call.
		openAccountActivity();
	}
	
	private void openAccountActivity() {
		dragListView = (PbDragSortListView) rootView.findViewById(R.id.dslvList);// 获取ListView
		dragListView.setDropListener(dropListener);
		dragListView.setRemoveListener(removeListener);
		
		// The separator index starts at the checked count, which is the placeholder's position.
		adapter = new DragAdapter(mActivity, dragSettings,checkedSettings.size());// 创建Adapter对象
		dragListView.setAdapter(adapter);
		dragListView.setDragEnabled(true);
		dragListView.setClickable(false);
	}
	/**
	 * 保存当前编辑内容
	 */
	public void saveQQEdit() {
		// Runs at most once until onResume or initData clears isSaved.
		if(!isSaved){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ArrayList<PbMyTitleSetting> temp = new ArrayList<PbMyTitleSetting>();
					for (int i = 0; i < adapter.getCount(); i++) {
						PbMyTitleSetting item = (PbMyTitleSetting) adapter.getItem(i);
						// Keeps checked entries in their on-screen order; the empty-id test leaves
						// out the placeholder.
						if (item.isChecked && !item.id.isEmpty()) {
							temp.add(item);
						}
					}
					PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbQHQiQuanTitleSetting.xml", temp);
				}
			}).start();
			// Set on the calling thread right after start, before the background write has
			// finished.
			isSaved=true;
		}
		
	}

	public class DragAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Index of the placeholder row, which separates the checked entries above it from the
		 * unchecked ones below.
		 */
		public int mSepIndex;
		ArrayList<PbMyTitleSetting> items;

		public DragAdapter(Context context, ArrayList<PbMyTitleSetting> list,int sepIndex) {
			this.context = context;
			items = list;
			mSepIndex=sepIndex;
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
		 * An exception from add, such as one for an out-of-range index, is swallowed, so the list
		 * is neither changed nor refreshed.
		 */
		public void insert(PbMyTitleSetting value, int which) {
			try{
				items.add(which, value);
				notifyDataSetChanged();
			}catch(Exception e){
				
			}
			
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.pb_my_title_setting_qh_item_drag, null);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.headEditActivity_text);
				holder.deleteIcon = (ImageView) convertView
						.findViewById(R.id.click_delete);
				holder.dragIcon = (ImageView) convertView
						.findViewById(R.id.drag_handle);
				holder.addIcon = (ImageView) convertView
						.findViewById(R.id.click_add);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleText.setText(item.name);
			// An empty id marks the placeholder, which is shown with no icons; unchecked rows
			// offer add and drag, and checked rows offer delete and drag.
			if(item.id.isEmpty()){
				holder.deleteIcon.setVisibility(View.GONE);
				holder.dragIcon.setVisibility(View.GONE);
				holder.addIcon.setVisibility(View.GONE);
			}else if(item.isChecked == false){
				holder.deleteIcon.setVisibility(View.GONE);
				holder.dragIcon.setVisibility(View.VISIBLE);
				holder.addIcon.setVisibility(View.VISIBLE);
				
			}else{
				holder.deleteIcon.setVisibility(View.VISIBLE);
				holder.dragIcon.setVisibility(View.VISIBLE);
				holder.addIcon.setVisibility(View.GONE);
			}
			
			// One listener type serves both icons and tells them apart by comparing the clicked
			// view; it captures this row's position, and each list change calls
			// notifyDataSetChanged so rows are bound again with fresh positions.
			holder.addIcon.setOnClickListener(new AddClickListener(position,holder));
			holder.deleteIcon.setOnClickListener(new AddClickListener(position,holder));
			
			return convertView;
		}
		
		class AddClickListener implements View.OnClickListener
		{
			private int position;
			private ViewHolder holder;
			
			public AddClickListener(int position,ViewHolder holder)
			{
				this.position = position;
				this.holder = holder;
			}
			
			@Override
			public void onClick(View v) {
				if(v == holder.addIcon){
        			if(items!=null)
        			{   
            			// Skips a position that lies past the current end of the list.
            			int count = getCount();
            			if (position < count)
            			{
		        			PbMyTitleSetting curItem = (PbMyTitleSetting) getItem(position);
		        			curItem.isChecked = true;
		        			
		        			adapter.remove(position);
		        			// The entry moves to the end of the checked block, e.g. adding G at 7
		        			// in A,B,C,D,E,P,F,G gives A,B,C,D,E,G,P,F with mSepIndex 6.
		        			adapter.insert(curItem,mSepIndex);  
		        			mSepIndex++;
            			}
        			}
        		}else if(v==holder.deleteIcon){
        			// Same minimum as the drop listener: with four or fewer checked entries the
        			// delete is refused.
        			if(mSepIndex-1<4){
        				Toast.makeText(mActivity, "请至少保留四个抬头！", Toast.LENGTH_LONG).show();
        				return;
        			}
        			if(items!=null)
        			{   
            			int count = getCount();
            			if (position < count)
            			{
		        			PbMyTitleSetting curItem = (PbMyTitleSetting) getItem(position);
		        			curItem.isChecked = false;
		        			adapter.remove(position);
		        			mSepIndex--;
		        			// After the decrement the placeholder sits at mSepIndex, so the entry
		        			// lands just below it, e.g. deleting A at 0 in A,B,C,D,E,P,F,G gives
		        			// B,C,D,E,P,A,F,G with mSepIndex 4.
		        			adapter.insert(curItem,mSepIndex+1);
            			}
        			}
        		}
			}
        }

		class ViewHolder {
			TextView titleText;
			ImageView deleteIcon;
			ImageView dragIcon;
			ImageView addIcon;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reloads both lists and rebuilds the adapter each time the fragment is shown again.
		if (!hidden) {
			initData();

		}
		super.onHiddenChanged(hidden);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pausing writes the edit unless a save has already run since the last resume or reload.
		if(!isSaved){
			saveQQEdit();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Allows the next pause to save again.
		isSaved=false;
	}
}
