/*
 * Lets the user choose and order which non-fixed titles are shown, using one list: checked titles
 * first, then a placeholder row, then unchecked titles. initData builds that list from the shown
 * and complete title arrays in PbGlobalData. DragAdapter keeps mSepIndex equal to the number of
 * checked rows, which is also the placeholder's index. Drops, add clicks and delete clicks move
 * rows across that boundary, flip isChecked and adjust mSepIndex, and refuse to go below three
 * checked titles. On pause, saveWPEdit writes the checked titles in list order on a background
 * thread, and isSaved limits this to once per resume.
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

public class PbWPTitleSettingFragment extends PbBaseFragment
{
	private View m_views;
	private ArrayList<PbMyTitleSetting> m_titleSettings;
	private ArrayList<PbMyTitleSetting> m_unusedSettings;
	private ArrayList<PbMyTitleSetting> m_fixedSettings;
	private ArrayList<PbMyTitleSetting> m_usableSettings;
	private ListView m_ListView;
	private ArrayList<PbMyTitleSetting> m_allSettings;
	private PbDragSortListView m_dragListView;
	private DragAdapter m_dragAdapter;
	/**
	 * Static, so one flag is shared by every instance of this fragment; initData and onResume
	 * clear it and saveWPEdit sets it.
	 */
	public static boolean isSaved = false;// 是否保存设置
	
	/**
	 * The drop listener recognises the placeholder row by this name, while getView and the save
	 * loop recognise it by its empty id.
	 */
	private static String addPlaceholderName = "可添加抬头";
	
	@Override
	public View initView()
	{
		m_views = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_title_setting_qh, null);
		return m_views;
	}

	@Override
	public void initData()
	{
		isSaved = false;
		
		m_titleSettings = PbGlobalData.getInstance().getWPTitleSettingArray_DZ();

		m_allSettings = PbGlobalData.getInstance().getWPTitleSettingArray_DZ_ALL();
		
		// A missing full list is treated as empty, so only the currently shown titles and the
		// placeholder appear.
		if (m_allSettings == null)
		{
			m_allSettings = new ArrayList<PbMyTitleSetting>();
		}
		
		// 当前显示的非固定栏目，其数量作为显示区与隐藏区的分隔位置
		m_fixedSettings = new ArrayList<PbMyTitleSetting>();
		// 当前可用栏目
		m_usableSettings = new ArrayList<PbMyTitleSetting>();
		
		int ii = 0;
		for (ii = 0; ii < m_titleSettings.size(); ii++)
		{
			PbMyTitleSetting setting = m_titleSettings.get(ii);
			// Fixed titles are left out of the editable list; every other shown title starts
			// checked, in stored order, and isChecked is set on the objects the getter returned.
			if (!setting.isFixed)
			{
				setting.isChecked = true;
				m_fixedSettings.add(setting);
				m_usableSettings.add(setting);
			}
		}
		// 在显示列表中添加可添加的占位项
		PbMyTitleSetting placeholderSetting = new PbMyTitleSetting();
		placeholderSetting.name = addPlaceholderName;
		placeholderSetting.id = "";
		// The placeholder follows the checked titles, so its index equals m_fixedSettings.size(),
		// the separator given to the adapter.
		m_usableSettings.add(placeholderSetting);
		
		// 依次添加未显示的栏目作为未选中的栏目排序在占位项之后
		for (ii = 0; ii < m_allSettings.size(); ii++)
		{
			PbMyTitleSetting setting = m_allSettings.get(ii);

			boolean isMySetting = true;
			// An id match against any shown title, fixed ones included, excludes the item, so only
			// titles not currently shown are appended, unchecked. Example: shown {a, b(fixed), c}
			// and all {a, b, c, d} give a, c, placeholder, d.
			for (int jj = 0; jj < m_titleSettings.size(); jj++)
			{
				PbMyTitleSetting myTitleSetting = m_titleSettings.get(jj);
				if (myTitleSetting.id.equals(setting.id))
				{
					isMySetting = false;
					break;
				}
			}
			
			if (isMySetting)
			{
				setting.isChecked = false;
				m_usableSettings.add(setting);
			}
		}

		// Must run after the list is filled, because the adapter reads its separator from
		// m_fixedSettings.size() when it is built.
		openAccountActivity();
	}

	private void openAccountActivity()
	{
		m_dragListView = (PbDragSortListView) m_views.findViewById(R.id.dslvList);
		m_dragListView.setDropListener(dropListener);
		m_dragListView.setRemoveListener(removeListener);
		m_dragAdapter = new DragAdapter(mActivity, m_usableSettings,
				m_fixedSettings.size());
		m_dragListView.setAdapter(m_dragAdapter);
		m_dragListView.setDragEnabled(true);
		m_dragListView.setClickable(false);
	}

	private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener()
	{

		@Override
		public void drop(int from, int to)
		{
			// A drop on the same index changes nothing. Otherwise isChecked and mSepIndex are
			// updated when the drop crosses the separator, and the row is then moved with remove
			// followed by insert.
			if (from != to)
			{
				PbMyTitleSetting item = (PbMyTitleSetting) m_dragAdapter.getItem(from);
				//占位项不可拖动
				if (item.name.equals(addPlaceholderName))
				{
					return;
				}
				// 如果原栏目是显示，拖动到隐藏区域
				if (to >= m_dragAdapter.mSepIndex && item.isChecked)
				{
					//最低保留3个抬头
					if (m_dragAdapter.mSepIndex - 1 <= 2)
					{
						// Same limit as the delete button: with mSepIndex at 3 or less, hiding
						// another row is refused, so at least three rows stay checked.
						Toast.makeText(mActivity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
						return;
					}
					// Example: rows A,B,C,D,placeholder,E with mSepIndex 4; dragging B from 1 to 4
					// unchecks it and sets mSepIndex to 3, and the move below gives
					// A,C,D,placeholder,B,E with the placeholder at index 3.
					item.isChecked = false;
					m_dragAdapter.mSepIndex--;
				}
				else if (to <= m_dragAdapter.mSepIndex && !item.isChecked)
				{
					// Example: in A,B,C,D,placeholder,E with mSepIndex 4, dragging E from 5 to 2
					// checks it and sets mSepIndex to 5, giving A,B,E,C,D,placeholder.
					item.isChecked = true;
					m_dragAdapter.mSepIndex++;
				}
				else if (from == m_dragAdapter.mSepIndex)
				{
					// A row dragged from the separator index without crossing it is left in place.
					return;
				}
				// Removing first shifts later rows down by one, so insert places the item at the
				// target index of the shortened list.
				m_dragAdapter.remove(from);
				m_dragAdapter.insert(item, to);
			}
		}
	};

	private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener()
	{
		@Override
		public void remove(int which)
		{
			// Only drops the row from the list and refreshes; mSepIndex is not changed here.
			m_dragAdapter.remove(which);
		}
	};

	/**
	 * Wraps m_usableSettings itself, so remove and insert change the fragment's list. mSepIndex is
	 * public so that the drop listener can move the separator.
	 */
	public class DragAdapter extends BaseAdapter
	{
		private Context context;
		ArrayList<PbMyTitleSetting> settings;
		/**
		 * Count of checked rows at the top of the list, which is also the placeholder's index.
		 */
		public int mSepIndex;

		public DragAdapter(Context context, ArrayList<PbMyTitleSetting> settings, int sep)
		{
			this.context = context;
			this.settings = settings;
			mSepIndex = sep;
		}

		@Override
		public int getCount()
		{
			return settings.size();
		}

		@Override
		public Object getItem(int position)
		{
			return settings.get(position);
		}

		public void remove(int which)
		{
			settings.remove(which);
			notifyDataSetChanged();
		}

		public void insert(PbMyTitleSetting item, int to)
		{
			try
			{
				// An index past the end makes add throw; the exception is caught and no refresh
				// follows.
				settings.add(to, item);
				notifyDataSetChanged();
			}
			catch (Exception e)
			{

			}
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);

			ViewHolder holder = null;
			View view = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.pb_my_title_setting_qh_item_drag, null);
				holder.titleView = (TextView) view.findViewById(R.id.headEditActivity_text);
				holder.deleteButton = (ImageView) view.findViewById(R.id.click_delete);
				holder.dragHandle = (ImageView) view.findViewById(R.id.drag_handle);
				holder.addButton = (ImageView) view.findViewById(R.id.click_add);

				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}

			holder.titleView.setText(item.name);
			
			// An empty id marks the placeholder, which shows only its text. A checked row shows
			// delete and the drag handle, and an unchecked row shows add and the drag handle.
			if (!item.id.isEmpty())
			{
				if (!item.isChecked)
				{
					holder.deleteButton.setVisibility(View.GONE);
					holder.dragHandle.setVisibility(View.VISIBLE);
					holder.addButton.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.dragHandle.setVisibility(View.VISIBLE);
					holder.addButton.setVisibility(View.GONE);
				}
			}
			else
			{
				//占位符，显示内容：可添加抬头，除了文本其他不可见
				holder.deleteButton.setVisibility(View.GONE);
				holder.dragHandle.setVisibility(View.GONE);
				holder.addButton.setVisibility(View.GONE);
			}
			


			// Listeners are rebuilt on each bind so a recycled row acts on its current position;
			// both buttons share one class, which tells them apart by the clicked view.
			holder.addButton.setOnClickListener(new AddClickListener(position, holder));
			
			holder.deleteButton.setOnClickListener(new AddClickListener(position, holder));

			return view;
		}
		
		class AddClickListener implements View.OnClickListener
		{
			private int position;

			private ViewHolder holder;

			public AddClickListener(int position, ViewHolder holder)
			{
				super();
				this.position = position;
				this.holder = holder;
			}

			@Override
			public void onClick(View v)
			{
				// Add moves the row to index mSepIndex, just above the placeholder, then grows
				// mSepIndex: E at 5 in A,B,C,D,placeholder,E with mSepIndex 4 gives
				// A,B,C,D,E,placeholder and mSepIndex 5.
				if (v == holder.addButton)
				{
					if (settings != null)
					{
						int count = getCount();
						if (position < count)
						{
							PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
							item.isChecked = true;
							m_dragAdapter.remove(position);
							m_dragAdapter.insert(item, mSepIndex);
							mSepIndex++;
						}
					}
				}
				else if (v == holder.deleteButton)
				{
					//最低保留3个抬头！
					if (mSepIndex - 1 < 3)
					{
						// Delete needs mSepIndex of at least 4, so three checked rows remain
						// afterwards.
						Toast.makeText(mActivity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
						return;
					}
					if (settings != null)
					{
						int count = getCount();
						if (position < count)
						{
							PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
							item.isChecked = false;
							m_dragAdapter.remove(position);
							// Decrementing before inserting at mSepIndex+1 puts the row just after
							// the placeholder: deleting B at 1 from A,B,C,D,placeholder,E with
							// mSepIndex 4 gives A,C,D,placeholder,B,E and mSepIndex 3.
							mSepIndex--;
							m_dragAdapter.insert(item, mSepIndex+1);
						}
					}
				}
			}

		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		class ViewHolder
		{
			TextView titleView;

			ImageView deleteButton;

			ImageView dragHandle;

			ImageView addButton;
		}
		
	}
	
	/**
	 * Does nothing while isSaved is set. A new thread collects the checked rows in list order,
	 * skipping the placeholder by its empty id, and passes them to PbGlobalData under the WP file
	 * name. isSaved is set on the calling thread without waiting for that thread.
	 */
	public void saveWPEdit()
	{
		if (!isSaved)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					int count = m_dragAdapter.getCount();
					ArrayList<PbMyTitleSetting> newSettings = new ArrayList<PbMyTitleSetting>();
					for (int ii = 0; ii < count; ii++)
					{
						PbMyTitleSetting item = (PbMyTitleSetting) m_dragAdapter.getItem(ii);
						if (item.isChecked && !item.id.isEmpty())
						{
							newSettings.add(item);
						}
					}
					
					PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbWaiPanTitleSetting.xml", newSettings);
				}
			}).start();
			
			isSaved = true;
		}
	}
	
	/**
	 * Each time the fragment is shown again, initData rebuilds the lists and a new adapter from
	 * what PbGlobalData returns.
	 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		if(!hidden)
		{
			initData();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Saves on pause unless a save was already made since the last resume, which covers
		// switching pages and leaving the app.
		if (!isSaved)
		{
			saveWPEdit();// 切页及按home键保存
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		// Allows the next pause to save again.
		isSaved = false;// 标记没有保存设置
		
	};

	/**
	 * Messages must first pass preHandleMessage. Only what 1002 with functionNO 0x0000DAC5 has an
	 * effect, which is passing jData and reservId to the activity's processPopWindow; the other
	 * codes are accepted and ignored.
	 */
	PbHandler handler = new PbHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle bundle = msg.getData();
			if (bundle == null)
			{
				return;
			}
			if (!preHandleMessage(msg))
			{
				return;
			}
			
			int reservId = bundle.getInt("reservId");
			int functionNo = bundle.getInt("functionNO");
			JSONObject jData = (JSONObject) bundle.getSerializable("jData");
			switch (msg.what)
			{
				case 1002:
					if (functionNo == 0x0000DAC5)
					{
						((PbBaseActivity) mActivity).processPopWindow(jData, reservId);
					}
					break;
				case 1000:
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
}
