/*
 * Shows a configurable row of market tabs and hosts one child market fragment for the selected
 * tab, swapping children inside the fl_childfragment container. Each time the fragment starts, the
 * tab list is rebuilt from the user's saved settings, with a footer entry appended that opens the
 * settings activity. A tab click runs processTitleClick, which sends the model's hqType to one
 * proc* method. That method creates or reuses the matching cached child and shows it through
 * switchFragment. A child that has been replaced by one of another type is then removed and its
 * cache field cleared. The selected model is saved when the page pauses, hides or opens settings,
 * and restoreSelection compares it on return.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.hq.myhq.PbMyHqHeadSettingActivity;
import com.galrero.pbmobile.hq.myhq.adapter.PbMineHQMenuListAdapter;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PbWoDeHangQingFragment extends PbHQBaseFragment implements View.OnClickListener{
	private View rootView;
	private PbHorizontalListView listView;
	private PbMineHQMenuListAdapter adapter;
	private List<PbMineHQModel> items;
	private int childIndex = 0; //初始第0个child
	private int selectedIndex2=0;// 全部 默认选中第一个栏目

	/**
	 * Starts at -1 so the very first selection never counts as a type change and nothing is
	 * released.
	 */
	private int currentHqType = -1;
	private ImageView addButton;//默认显示按钮
	private LinearLayout headLayout;//设置后 显示headlayout
	private FrameLayout childContainer;//子fragment容器
	private PbMineHQModel savedModel=null;//从设置页跳转返回时 用于判断上个页面选中的是第几个栏目

	/**
	 * One cached child per hqType; a field is set to null when its child is released, so the next
	 * selection of that type builds a new instance.
	 */
	public PbQiQuanFragment mQQFrag;
	public PbQiHuoQiQuanFragment mQHQQFrag;
	private PbQiHuoFragment qiHuoFragment;
	private PbWaiPanFragment waiPanFragment;
	private PbGuiJinShuFragment guiJinShuFragment;
	private PbXianHuoFragment xianHuoFragment;
	private PbGuPiaoFragment guPiaoFragment;
	/**
	 * The child currently in the container; switchFragment and addChildFragment are the only
	 * places that set it.
	 */
	public Fragment mCurrentChildFragment;
	FragmentManager childFragmentManager;

	@Override
	public void addChildView() {
		rootView = View.inflate(mActivity, R.layout.pb_hq_wodehangqing_fragment, null);
		updateMonitorPage();
		mflContent.addView(rootView);
	}
	public PbMineHQModel getCurrentItem() {
		// selectedIndex2 may point at the footer entry, which getCurrentItem then returns as it
		// is.
		return items != null && !items.isEmpty() ? items.get(selectedIndex2) : null;
	}

	@Override
	public void initData() {
		super.initData();
		mPagerId = 801600;
		items = new ArrayList<>();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		//跳设置
		if (id == R.id.iv_wdhq_add || id == R.id.img_public_head_right_myhq_setting) {
			openSettings();
		}
	}

	private void updateMonitorPage() {
		listView = (PbHorizontalListView) rootView.findViewById(R.id.hlv_listview);
		addButton = (ImageView) rootView.findViewById(R.id.iv_wdhq_add);
		headLayout = (LinearLayout) rootView.findViewById(R.id.llayout_myhq_head);
		childContainer = (FrameLayout) rootView.findViewById(R.id.fl_childfragment);
		addButton.setOnClickListener(this);
	}

	private void initViews() {
		if (adapter == null) {
			adapter = new PbMineHQMenuListAdapter(mActivity, items);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
		}
		adapter.notifyDataSetChanged();
		updateHeadVisibility();
	}

	private void updateHeadVisibility() {
		// The add button shows when there are no tabs; in every other case the tab header and
		// child container show instead.
		if (items == null || items.isEmpty() || items.get(0).footer) {
			addButton.setVisibility(View.VISIBLE);
			headLayout.setVisibility(View.GONE);
			childContainer.setVisibility(View.GONE);
		} else {
			addButton.setVisibility(View.GONE);
			headLayout.setVisibility(View.VISIBLE);
			childContainer.setVisibility(View.VISIBLE);
		}
	}

	public void setWDHQHead(boolean show) {
		// Passing true hides the header and passing false shows it.
		headLayout.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the last position can be the footer, because loadUserSettings appends it at the
			// end; tapping it opens settings and leaves the current selection unchanged.
			if (adapter.getCount() - 1 == position && adapter.getItem(position).footer) {
				// 跳转到设置页面
				openSettings();
				return;
			}
			adapter.setSeclection(position);
			adapter.notifyDataSetChanged();
			processTitleClick(position);
		}
	};

	private void openSettings(){
		if (adapter != null) {
			// The model is stored before the activity starts, so that on return restoreSelection
			// can keep the same tab if its id is still at that index.
			savedModel = adapter.getItem(selectedIndex2);// 锁定选中项
		}
		startActivity(new Intent(getActivity(), PbMyHqHeadSettingActivity.class));
	}

	/** 记录要被释放的页面 Fragment */
	Fragment fragmentToRemove = null;

	/**
	 * hideChildFragment removes (not just hides) the fragment stored under its class-name tag; the
	 * cache field for pageType is then nulled so the removed instance is never shown again.
	 */
	private void releaseChildFragment(int pageType) {
		if (null == fragmentToRemove) {
			return;
		}
		hideChildFragment(fragmentToRemove);
		fragmentToRemove = null;
		switch (pageType) {
			case 0: // 股票
				guPiaoFragment = null;
				break;
			case 1: // 期货
				qiHuoFragment = null;
				break;
			case 4: // 现货
				xianHuoFragment = null;
				break;
			case 5: // 贵金属
				guiJinShuFragment = null;
				break;
			case 3: // 外盘
				waiPanFragment = null;
				break;
			case 2: // 期权
				mQQFrag = null;
				break;
			case 7: // 期货期权
				mQHQQFrag = null;
				break;
			default:
				break;
		}
	}

	public void processTitleClick(int position) {
		// The left header label stays hidden until a child reports its menu name through
		// setMineHQMenuName.
		tv_public_head_left.setVisibility(View.INVISIBLE);
		selectedIndex2 = position;
		PbMineHQModel model = adapter.getItem(position);
		if (model == null) {
			return;
		}
		if (model.footer) {
			return;
		}
		int selectedType = model.hqType;
		boolean needRemoveFragment = false;
		int pageType = -1;
		// The old child and its type are recorded before dispatch, because the proc* call below
		// replaces mCurrentChildFragment.
		if (selectedType != currentHqType && mCurrentChildFragment != null) {
			pageType = currentHqType;
			fragmentToRemove = mCurrentChildFragment;
			needRemoveFragment = true;
		}
		currentHqType = selectedType;
		switch (selectedType) {
			case 1: // 期货
				procQH(model);
				break;
			case 2: //期权
				procQQ();
				break;
			case 0:   //股票
				procGP(model);
				break;
			case 3:
				procWP(model);
				break;
			case 4:
				procXH(model);
				break;
			case 5:
				procGJS(model);
				break;
			case 7:
				procQHQQ();
				break;
			default:
				break;
		}
		// A release happens only if the dispatch actually swapped children. Example: type 1 is
		// showing and a type-0 tab is tapped, so procGP shows the type-0 child, and the type-1
		// child is removed and qiHuoFragment nulled. If procGP returned early on an empty list,
		// the current child is unchanged and nothing is removed.
		if (needRemoveFragment && mCurrentChildFragment != fragmentToRemove) {
			releaseChildFragment(pageType);
		}
	}

	public void procQH(PbMineHQModel model) {
		// The model's position in this default list becomes the child's page index, found by id;
		// it falls back to 0 when the id is absent. Example: ids [10, 20, 30] with model.id 20
		// gives childIndex 1.
		ArrayList<PbMineHQModel> list = PbMineHQDataManager.getInstance().getDefaultMarketQH();
		if (list == null || list.isEmpty()) {
			return;
		}
		int index = 0;
		for (int i = 0; i < list.size(); i++) {
			if (model.id == (list.get(i).id)) {
				index = i;
				break;
			}
		}
		childIndex = index;
		// A new child receives its index before being added. A hidden child (hidden earlier by
		// switchFragment) gets the index and is shown again. A visible child only gets the click
		// forwarded, since switchFragment would ignore a same-class switch.
		if (this.qiHuoFragment == null) {
			this.qiHuoFragment = new PbQiHuoFragment();
			this.qiHuoFragment.setFromMyHQ(true, this);
			this.qiHuoFragment.setMineHQCurrentIndex(childIndex);
			showChildFragment(qiHuoFragment);
		} else {
			if (this.qiHuoFragment.isHidden()) {
				this.qiHuoFragment.showMineHQPageByIndex(childIndex);
				showChildFragment(qiHuoFragment);
				return;
			}
			this.qiHuoFragment.onMineHQTitleItemClick(childIndex);
		}
	}

	public void procWP(PbMineHQModel model) {
		// Same lookup-and-show steps as procQH, using the default list for hqType 3.
		ArrayList<PbMineHQModel> list = PbMineHQDataManager.getInstance().getDefaultMarketWP();
		if (list == null || list.isEmpty()) {
			return;
		}
		int index = 0;
		for (int i = 0; i < list.size(); i++) {
			if (model.id == list.get(i).id) {
				index = i;
				break;
			}
		}
		childIndex = index;
		if (this.waiPanFragment == null) {
			this.waiPanFragment = new PbWaiPanFragment();
			this.waiPanFragment.setFromMyHQ(true, this);
			this.waiPanFragment.setMineHQCurrentIndex(childIndex);
			showChildFragment(waiPanFragment);
		} else {
			if (this.waiPanFragment.isHidden()) {
				this.waiPanFragment.showMineHQPageByIndex(childIndex);
				showChildFragment(waiPanFragment);
				return;
			}
			this.waiPanFragment.onMineHQTitleItemClick(childIndex);
		}
	}

	public void procGJS(PbMineHQModel model) {
		// Same steps as procQH; setFromMyHQ is called without a back reference to this fragment.
		ArrayList<PbMineHQModel> list = PbMineHQDataManager.getInstance().getDefaultMarketGJS();
		if (list == null || list.isEmpty()) {
			return;
		}
		int index = 0;
		for (int i = 0; i < list.size(); i++) {
			if (model.id == list.get(i).id) {
				index = i;
				break;
			}
		}
		childIndex = index;
		if (this.guiJinShuFragment == null) {
			this.guiJinShuFragment = new PbGuiJinShuFragment();
			this.guiJinShuFragment.setFromMyHQ(true);
			this.guiJinShuFragment.setMineHQCurrentIndex(childIndex);
			showChildFragment(guiJinShuFragment);
		} else {
			if (this.guiJinShuFragment.isHidden()) {
				this.guiJinShuFragment.showMineHQPageByIndex(childIndex);
				showChildFragment(guiJinShuFragment);
				return;
			}
			this.guiJinShuFragment.onMineHQTitleItemClick(childIndex);
		}
	}

	public void procXH(PbMineHQModel model) {
		// Same steps as procGJS, using the default list for hqType 4.
		ArrayList<PbMineHQModel> list = PbMineHQDataManager.getInstance().getDefaultMarketXH();
		if (list == null || list.isEmpty()) {
			return;
		}
		int index = 0;
		for (int i = 0; i < list.size(); i++) {
			if (model.id == list.get(i).id) {
				index = i;
				break;
			}
		}
		childIndex = index;
		if (this.xianHuoFragment == null) {
			this.xianHuoFragment = new PbXianHuoFragment();
			this.xianHuoFragment.setFromMyHQ(true);
			this.xianHuoFragment.setMineHQCurrentIndex(childIndex);
			showChildFragment(xianHuoFragment);
		} else {
			if (this.xianHuoFragment.isHidden()) {
				this.xianHuoFragment.showMineHQPageByIndex(childIndex);
				showChildFragment(xianHuoFragment);
				return;
			}
			this.xianHuoFragment.onMineHQTitleItemClick(childIndex);
		}
	}

	public void procGP(PbMineHQModel model) {
		// Same steps as procQH, using the default list for hqType 0.
		ArrayList<PbMineHQModel> list = PbMineHQDataManager.getInstance().getDefaultMarketGP();
		if (list == null || list.isEmpty()) {
			return;
		}
		int index = 0;
		for (int i = 0; i < list.size(); i++) {
			if (model.id == list.get(i).id) {
				index = i;
				break;
			}
		}
		childIndex = index;
		if (this.guPiaoFragment == null) {
			this.guPiaoFragment = new PbGuPiaoFragment();
			this.guPiaoFragment.setFromMyHQ(true, this);
			this.guPiaoFragment.setMineHQCurrentIndex(childIndex);
			showChildFragment(guPiaoFragment);
		} else {
			if (this.guPiaoFragment.isHidden()) {
				this.guPiaoFragment.showMineHQPageByIndex(childIndex);
				showChildFragment(guPiaoFragment);
				return;
			}
			this.guPiaoFragment.onMineHQTitleItemClick(childIndex);
		}
	}

	public void procQQ() {
		// There is no list lookup for this type; the child is shown at index 0, created once and
		// then reused.
		childIndex = 0;
		if (mQQFrag == null) {
			mQQFrag = new PbQiQuanFragment();
			mQQFrag.setFromMyHQ(true);
		}
		showChildFragment(mQQFrag);
	}

	public void procQHQQ() {
		childIndex = 0;
		if (mQHQQFrag == null) {
			mQHQQFrag = new PbQiHuoQiQuanFragment();
			mQHQQFrag.setFromMyHQ(true);
		}
		showChildFragment(mQHQQFrag);
	}

	@Override
	public HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
		HashMap<String, ArrayList<PbNameTableItem>> tableMap = new HashMap<String, ArrayList<PbNameTableItem>>();
		if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbQiHuoFragment) {
			tableMap = ((PbQiHuoFragment) mCurrentChildFragment).getHQTableItemMap();
		} else if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbWaiPanFragment) {
			tableMap = ((PbWaiPanFragment) mCurrentChildFragment).getHQTableItemMap();
		} else if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbGuPiaoFragment) {
			tableMap = ((PbGuPiaoFragment) mCurrentChildFragment).getHQTableItemMap();
		}
		return tableMap;
	}


	@Override
	public void slidingMenuItemChange(String text) {
		super.slidingMenuItemChange(text);
		if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbQiHuoFragment) {
			((PbQiHuoFragment) mCurrentChildFragment).slidingMenuItemChange(text);
		} else if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbWaiPanFragment) {
			((PbWaiPanFragment) mCurrentChildFragment).slidingMenuItemChange(text);
		} else if (mCurrentChildFragment != null && mCurrentChildFragment instanceof PbGuPiaoFragment) {
			((PbGuPiaoFragment) mCurrentChildFragment).slidingMenuItemChange(text);
		}
	}

	@Override
	protected void setMineHQMenuName(String name) {
		if (name == null || name.isEmpty()) {
			return;
		}
		// The drawer and left label are enabled only when the child offers more than one table
		// entry; an empty map from getHQTableItemMap locks the drawer closed.
		if (items != null && !items.isEmpty() && getHQTableItemMap() != null && getHQTableItemMap().size() > 1) {
			tv_public_head_left.setVisibility(View.VISIBLE);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			tv_public_head_left.setVisibility(View.INVISIBLE);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		tv_public_head_left.setText(name);
		this.mCurrentItem = name;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Tabs are reloaded from settings on every start, before restoreSelection binds them into
		// the adapter.
		loadUserSettings();
		if (!isHidden()) {
			if (mMineHQSettingBtn != null) {
				mMineHQSettingBtn.setVisibility(View.VISIBLE);
				mMineHQSettingBtn.setOnClickListener(this);
			}
			restoreSelection();
		}
	}
	private void loadUserSettings() {
		// The footer is appended only when at least one setting exists, so an empty list stays
		// empty and updateHeadVisibility shows the add button.
		items.clear();
		ArrayList<PbMineHQModel> settingList = PbMineHQDataManager.getInstance().getMineHQUserSettingInfos();
		items.addAll(settingList);
		if (!items.isEmpty()) {
			PbMineHQModel model = new PbMineHQModel();
			model.footer = true;
			items.add(model);
		}
	}

	private void restoreSelection() {
		initViews();
		// The last index belongs to the footer, so any index at or past it resets to 0. Example: 3
		// tabs plus footer gives size 4, and selectedIndex2 3 becomes 0.
		if (items == null || items.isEmpty() || selectedIndex2 >= (items.size() - 1)) {
			selectedIndex2 = 0; // 初始第一个为选中项
		}
		// If the saved tab's id still sits at the selected index, the method returns early and the
		// child already shown is left as it is. Otherwise the selection falls back to the first
		// tab and is highlighted again.
		if (savedModel != null) {
			if(!items.isEmpty()) {
				PbMineHQModel model = items.get(selectedIndex2);// 获得选中位置
				if (model != null) {
					if (savedModel.id == model.id) {
						savedModel = null;
						return;
					} else {
						selectedIndex2 = 0; // 恢复默认
						if (adapter != null) {
							adapter.setSeclection(selectedIndex2);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
		savedModel = null;
		// The selected tab is re-dispatched so the matching child is created or shown.
		if (items != null && !items.isEmpty()) {
			processTitleClick(selectedIndex2);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (mCurrentChildFragment != null) {
			mCurrentChildFragment.onHiddenChanged(hidden);
		}
		if (hidden) {
			if (adapter != null) {
				savedModel = adapter.getItem(selectedIndex2);
			}
			closeDrawer();
		} else {
			restoreSelection();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adapter != null) {
			savedModel = adapter.getItem(selectedIndex2);// 锁定选中项
		}
		closeDrawer();
	}

	private void closeDrawer() {
		// closeDrawer is called from onPause and on hide, so the drawer is never left open behind
		// another page.
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
	}

	private void showChildFragment(Fragment frag) {
		switchFragment(mCurrentChildFragment, frag, R.id.fl_childfragment, null);
	}

	// 切换fragment
	private void switchFragment(Fragment from, Fragment to, int res, Bundle data) {
		// With no current child there is nothing to hide, so the target is added or shown
		// directly.
		if (from == null) { // 首次add
			addChildFragment(res, to);
			mCurrentChildFragment = to;
			return;
		}
		if (childFragmentManager == null) {
			childFragmentManager = getChildFragmentManager();
		}
		String fromName = from.getClass().getName();
		String toName = to.getClass().getName();
		// Switching to a child of the same class does nothing here; the proc* methods handle that
		// case by forwarding the click instead.
		if (fromName.equalsIgnoreCase(toName)) {
			return;
		}

		if (data != null && !data.isEmpty()) {
			// Only applies when a non-empty bundle is passed; showChildFragment always passes
			// null.
			to.getArguments().putAll(data);
		}
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		// Pending commits are run first so that isAdded below reflects earlier transactions.
		childFragmentManager.executePendingTransactions(); // 立马执行事物
		if (!to.isAdded()) {
			// The tag is the class name, which hideChildFragment later uses to find the fragment
			// again.
			transaction.hide(from).add(res, to, toName);
		} else {
			transaction.hide(from).show(to);
		}
		mCurrentChildFragment = to;
		transaction.commitAllowingStateLoss();
	}

	private void addChildFragment(int container, Fragment to) {
		if (childFragmentManager == null) {
			childFragmentManager = getChildFragmentManager();
		}
		String toName = to.getClass().getName();
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		// A fragment that is already attached is shown again instead of being added a second time.
		if (to.isAdded()) {
			transaction.show(to);
		} else {
			transaction.add(container, to, toName);
		}
		mCurrentChildFragment = to;
		transaction.commitAllowingStateLoss();
	}

	private void hideChildFragment(Fragment from) {
		if (from == null) {
			return;
		}
		if (childFragmentManager == null) {
			childFragmentManager = getChildFragmentManager();
		}
		String fromName = from.getClass().getName();
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		// The lookup goes through the class-name tag given at add time rather than the passed
		// instance.
		Fragment frag = childFragmentManager.findFragmentByTag(fromName);
		if (frag != null) {
			transaction.remove(frag);
		}
		transaction.commitAllowingStateLoss();
	}


}
