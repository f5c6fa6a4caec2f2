/*
 * Shows a settings screen with a horizontal strip of market tabs, where each tab swaps in its own
 * lazily created settings fragment in one content container. onPreCreated builds the type list and
 * the tab labels from the market checks in PbGlobalData. A tab click goes through selectTabAt,
 * which checks the position is in range, then dispatchTabAt, which maps the tab's label text to a
 * TYPE_ constant, then showFragment, which saves the outgoing fragment and switches to the new
 * one. The back button saves the visible fragment's edits before finishing, and a message handler
 * forwards one reply to processPopWindow.
 */
package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.hq.adapter.PbHQHLVAdapter;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;

public class PbTitleSettingActivity extends PbBaseActivity implements
		View.OnClickListener {

	private LinearLayout typeTitleLayout;
	private ImageView backButton;
	private TextView titleView;
	private ArrayList<String> tabNames;
	private PbHQHLVAdapter adapter;
	private PbHorizontalListView listView;
	/**
	 * Tab labels, read by index in initTabs; dispatchTabAt compares against these same literals,
	 * so renaming a label here without changing it there leaves that tab doing nothing when
	 * tapped.
	 */
	private String[] typeNames = { "期货", "期货期权", "股票", "股票期权", "贵金属", "现货", "外盘", "自选" };
	/**
	 * Starts at 0 so the first selectTabAt shows the first tab, but showFragment then overwrites
	 * it with a fixed number per type, so it need not equal the tapped position: opening the
	 * screen shows the 自选 tab and leaves this at 7.
	 */
	public int mCurrentPosition = 0;
	private List<Integer> tabTypes;
	/**
	 * The TYPE_ values are the case keys of showFragment only; they are not tab positions or
	 * indexes into typeNames.
	 */
	private static final int TYPE_QH = 0;
	private static final int TYPE_QHQQ = 1;
	private static final int TYPE_GP = 2;
	private static final int TYPE_QQ = 3;
	private static final int TYPE_GOLD = 4;
	private static final int TYPE_XH = 5;
	private static final int TYPE_WP = 6;
	private static final int TYPE_SELF = 7;
	/**
	 * The fragment now in the container, or null before the first switch; saveCurrentEdit compares
	 * each cached fragment against it by reference.
	 */
	private Fragment currentFragment = null;
	private PbQHTitleSettingFragment qhFragment = null;
	private PbQQTitleSettingFragment qqFragment = null;
	private PbWPTitleSettingFragment wpFragment = null;
	private PbXHTitleSettingFragment xhFragment = null;
	private PbGPTitleSettingFragment gpFragment = null;
	private PbGoldTitleSettingFragment goldFragment = null;
	private PbQHQQTitleSettingFragment qhqqFragment = null;
	private PbSELFTitleSettingFragment selfFragment = null;

	@Override
	public void onPreCreated() {
		// setContentView must run before initViews, whose findViewById calls need the inflated
		// layout, and updatePageMonitor must run before initViews because initTabs reads
		// tabTypes.size() and would fail on a null list.
		super.onPreCreated();
		setContentView(R.layout.pb_my_title_setting_activity);
		PbSystemBarEngine engine = new PbSystemBarEngine(this);
		engine.setBlueStatusBarTint();
		updatePageMonitor();
		initViews();
	}

	/**
	 * Fills tabTypes from the market checks, with TYPE_SELF always first, so the list never has
	 * fewer than one entry; only its size is read elsewhere, to decide whether the tab strip is
	 * shown.
	 */
	private void updatePageMonitor() {
		tabTypes = new ArrayList<Integer>();
		tabTypes.add(TYPE_SELF);
		// 期货行情
		if (PbGlobalData.getInstance().isHQSupport("8")) {
			tabTypes.add(TYPE_QH);
		}
		// 主推行情中的期货期权
		if (PbGlobalData.getInstance().isHQSupport("8")) {
			// This tab needs both market "8" support and a non-empty option market list from the
			// main config.
			if (PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg().size() > 0) {
				tabTypes.add(TYPE_WP);
			}
		}
		if (PbGlobalData.getInstance().isHQSupport("0")) {
			tabTypes.add(TYPE_GOLD);
		}

		if (PbGlobalData.getInstance().isHQSupport("6")) {
			tabTypes.add(TYPE_GP);
		}
		if (PbGlobalData.getInstance().isHQSupport("7")) {
			tabTypes.add(TYPE_XH);
		}
		if (PbGlobalData.getInstance().isHQSupport("10")) {
			tabTypes.add(TYPE_QQ);
		}
		if (PbGlobalData.getInstance().isHQSupport("9")) {
			tabTypes.add(TYPE_QHQQ);
		}

	}

	/**
	 * Sets up the header's back button and title, then the tab strip; listView must be assigned
	 * before initTabs, which sets its visibility and adapter.
	 */
	private void initViews() {
		// 返回
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleView.setText(R.string.IDS_Title_Setting);
		titleView.setVisibility(View.VISIBLE);
		// 顶部标签项允许水平滚动
		listView = (PbHorizontalListView) findViewById(R.id.hlv_listview);
		initTabs();
	}

	private void initTabs() { // 顶部标签
		typeTitleLayout = (LinearLayout) findViewById(R.id.ll_title_setting_type_title);
		// With only the always-present first type, the strip is hidden and the single fragment is
		// shown without tabs.
		if (tabTypes.size() > 1) {
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
		}
		// Appends to an existing list instead of replacing it, so calling initTabs twice would
		// duplicate every label.
		if (tabNames == null) {
			tabNames = new ArrayList<String>();
		}
		// The label order here decides the tab positions: 自选 is always at position 0, and each
		// supported market adds its label in the order of these checks, e.g. with only "8" and "6"
		// supported the tabs are 自选, 期货, 股票期权.
		tabNames.add(typeNames[7]);
		if (PbGlobalData.getInstance().isHQSupport("8")) {
			tabNames.add(typeNames[0]);
		}
		// 主推行情中的期货期权
		if (PbGlobalData.getInstance().isHQSupport("8")) {
			if (PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg().size() > 0) {
				tabNames.add(typeNames[1]);
			}
		}
		if (PbGlobalData.getInstance().isHQSupport("0")) {
			tabNames.add(typeNames[2]);
		}
		if (PbGlobalData.getInstance().isHQSupport("6")) {
			tabNames.add(typeNames[3]);
		}
		if (PbGlobalData.getInstance().isHQSupport("7")) {
			tabNames.add(typeNames[4]);
		}
		if (PbGlobalData.getInstance().isHQSupport("10")) {
			tabNames.add(typeNames[5]);
		}
		if (PbGlobalData.getInstance().isHQSupport("9")) {
			tabNames.add(typeNames[6]);
		}
		// The adapter is built once, with the label list and its last index; later calls reuse it.
		if (adapter == null) {
			adapter = new PbHQHLVAdapter(this, tabNames, listView,
					tabNames.size() - 1);
		}
		listView.setAdapter(adapter);
		// Shows the fragment for the starting position before any tap, so the container is never
		// empty once tabs exist.
		selectTabAt(mCurrentPosition);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {// position从0开始
				// Moves the adapter's highlight and redraws the strip before switching fragments,
				// so the strip and the content change together.
				adapter.setSeclection(position);
				adapter.notifyDataSetChanged();
				mCurrentPosition = position;
				selectTabAt(mCurrentPosition);
			}
		});
	}

	/**
	 * Saves at most one fragment, the one that is currentFragment, and only if its isSaved flag is
	 * false; each cached field holds a different fragment class, so no two branches can match.
	 * With currentFragment still null nothing is saved.
	 */
	private void saveCurrentEdit() {// 保存编辑
		if (qhFragment != null && currentFragment == qhFragment
				&& !qhFragment.isSaved) {
			qhFragment.saveQHEdit();
		}
		if (selfFragment != null && currentFragment == selfFragment
				&& !selfFragment.isSaved) {
			selfFragment.saveSELFEdit();
		}
		if (wpFragment != null && currentFragment == wpFragment
				&& !wpFragment.isSaved) {
			wpFragment.saveWPEdit();
		}
		if (qqFragment != null && currentFragment == qqFragment
				&& !qqFragment.isSaved) {
			qqFragment.saveQQEdit();
		}
		if (xhFragment != null && currentFragment == xhFragment
				&& !xhFragment.isSaved) {
			xhFragment.saveXHEdit();
		}
		if (gpFragment != null && currentFragment == gpFragment
				&& !gpFragment.isSaved) {
			gpFragment.saveGPEdit();
		}
		if (goldFragment != null && currentFragment == goldFragment
				&& !goldFragment.isSaved) {
			goldFragment.saveGJSEdit();
		}
		if (qhqqFragment != null && currentFragment == qhqqFragment
				&& !qhqqFragment.isSaved) {
			qhqqFragment.saveQQEdit();
		}

	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		// Unsaved edits are written before finish(), so leaving by this button keeps them.
		if (viewID == R.id.img_public_head_left_back) {
			saveCurrentEdit();
			finish();
		}
	}

	/**
	 * Acts as a bounds check: a position is passed on only when tabNames has an entry there, e.g.
	 * position 3 with three labels returns silently. Positions below 0 or above 7 fall to default
	 * and do nothing.
	 */
	private void selectTabAt(int position) {
		switch (position) {
		case 0:
			if (tabNames.size() <= 0) {
				return;
			}
			dispatchTabAt(0);
			break;
		case 1:
			if (tabNames.size() <= 1) {
				return;
			}
			dispatchTabAt(1);
			break;
		case 2:
			if (tabNames.size() <= 2) {
				return;
			}
			dispatchTabAt(2);
			break;
		case 3:
			if (tabNames.size() <= 3) {
				return;
			}
			dispatchTabAt(3);
			break;
		case 4:
			if (tabNames.size() <= 4) {
				return;
			}
			dispatchTabAt(4);
			break;
		case 5:
			if (tabNames.size() <= 5) {
				return;
			}
			dispatchTabAt(5);
			break;
		case 6:
			if (tabNames.size() <= 6) {
				return;
			}
			dispatchTabAt(6);
			break;
		case 7:
			if (tabNames.size() <= 7) {
				return;
			}
			dispatchTabAt(7);
			break;
		default:
			break;
		}
	}

	/**
	 * Every case follows the same order: set mCurrentPosition, save the outgoing fragment, create
	 * the target on first use, switch the container to it, and only then record it as
	 * currentFragment. Saving must come before that last assignment, since saveCurrentEdit looks
	 * for the fragment that is still showing.
	 */
	private void showFragment(int index) {
		PbBaseFragment targetFragment = null;
		switch (index) {
		case TYPE_QH:// 期货
			mCurrentPosition = 0;
			saveCurrentEdit();
			if (qhFragment == null) {
				qhFragment = new PbQHTitleSettingFragment();
			}
			// The outgoing fragment (null on the first call) and the target are handed to
			// turnToFragment for the flayout_content_main container; the cached instance is reused
			// on later visits.
			turnToFragment(currentFragment, qhFragment,
					R.id.flayout_content_main, null);
			targetFragment = qhFragment;
			break;
		case TYPE_QHQQ:
			mCurrentPosition = 6;
			saveCurrentEdit();
			if (qhqqFragment == null) {
				qhqqFragment = new PbQHQQTitleSettingFragment();
			}
			turnToFragment(currentFragment, qhqqFragment,
					R.id.flayout_content_main, null);
			targetFragment = qhqqFragment;
			break;
		case TYPE_GP:
			mCurrentPosition = 4;
			saveCurrentEdit();
			if (gpFragment == null) {
				gpFragment = new PbGPTitleSettingFragment();
			}
			turnToFragment(currentFragment, gpFragment,
					R.id.flayout_content_main, null);
			targetFragment = gpFragment;
			break;
		case TYPE_QQ:
			mCurrentPosition = 2;
			saveCurrentEdit();
			if (qqFragment == null) {
				qqFragment = new PbQQTitleSettingFragment();
			}
			turnToFragment(currentFragment, qqFragment,
					R.id.flayout_content_main, null);
			targetFragment = qqFragment;
			break;
		case TYPE_GOLD:
			mCurrentPosition = 5;
			saveCurrentEdit();
			if (goldFragment == null) {
				goldFragment = new PbGoldTitleSettingFragment();
			}
			turnToFragment(currentFragment, goldFragment,
					R.id.flayout_content_main, null);
			targetFragment = goldFragment;
			break;
		case TYPE_XH:
			mCurrentPosition = 3;
			saveCurrentEdit();
			if (xhFragment == null) {
				xhFragment = new PbXHTitleSettingFragment();
			}
			turnToFragment(currentFragment, xhFragment,
					R.id.flayout_content_main, null);
			targetFragment = xhFragment;
			break;
		case TYPE_WP:
			mCurrentPosition = 1;
			saveCurrentEdit();
			if (wpFragment == null) {
				wpFragment = new PbWPTitleSettingFragment();
			}
			turnToFragment(currentFragment, wpFragment,
					R.id.flayout_content_main, null);
			targetFragment = wpFragment;
			break;
		case TYPE_SELF:
			mCurrentPosition = 7;
			saveCurrentEdit();
			if (selfFragment == null) {
				selfFragment = new PbSELFTitleSettingFragment();
			}
			turnToFragment(currentFragment, selfFragment,
					R.id.flayout_content_main, null);
			targetFragment = selfFragment;
			break;
		default:
			// An unknown type returns before the assignment below, so currentFragment keeps
			// pointing at the fragment still showing.
			return;
		}
		// Set after the switch so the next saveCurrentEdit call targets the fragment the user is
		// now editing.
		currentFragment = targetFragment;
	}

	/**
	 * Reads the label at the given tab position and picks the fragment by matching its text
	 * against the typeNames literals, so the fragment shown depends on the label, not on the
	 * position; e.g. position 0 always holds 自选 and opens the self-select fragment. A label
	 * matching none of the literals does nothing. Callers must check the index is within tabNames,
	 * as selectTabAt does.
	 */
	private void dispatchTabAt(int index) {
		switch (index) {
		case 0:// 0
			if (tabNames.get(0).toString().equals("期货")) {//期货
				showFragment(TYPE_QH);
			} else if (tabNames.get(0).toString().equals("期货期权")) {
				showFragment(TYPE_QHQQ);
			} else if (tabNames.get(0).toString().equals("股票")) {
				showFragment(TYPE_GP);
			} else if (tabNames.get(0).toString().equals("股票期权")) {
				showFragment(TYPE_QQ);
			} else if (tabNames.get(0).toString().equals("贵金属")) {
				showFragment(TYPE_GOLD);
			} else if (tabNames.get(0).toString().equals("现货")) {
				showFragment(TYPE_XH);
			} else if (tabNames.get(0).toString().equals("外盘")) {
				showFragment(TYPE_WP);
			} else if(tabNames.get(0).toString().equals("自选")){
				showFragment(TYPE_SELF);
			}
			break;
		case 1:// 1
			if (tabNames.get(1).toString().equals("期货")) {//期货
				showFragment(TYPE_QH);
			} else if (tabNames.get(1).toString().equals("期货期权")) {
				showFragment(TYPE_QHQQ);
			} else if (tabNames.get(1).toString().equals("股票")) {
				showFragment(TYPE_GP);
			} else if (tabNames.get(1).toString().equals("股票期权")) {
				showFragment(TYPE_QQ);
			} else if (tabNames.get(1).toString().equals("贵金属")) {
				showFragment(TYPE_GOLD);
			} else if (tabNames.get(1).toString().equals("现货")) {
				showFragment(TYPE_XH);
			} else if (tabNames.get(1).toString().equals("外盘")) {
				showFragment(TYPE_WP);
			} else if(tabNames.get(1).toString().equals("自选")){
				showFragment(TYPE_SELF);
			}
			break;
		case 2:// 2
			if (tabNames.get(2).toString().equals("期货")) {//期货
				showFragment(TYPE_QH);
			} else if (tabNames.get(2).toString().equals("期货期权")) {
				showFragment(TYPE_QHQQ);
			} else if (tabNames.get(2).toString().equals("股票")) {
				showFragment(TYPE_GP);
			} else if (tabNames.get(2).toString().equals("股票期权")) {
				showFragment(TYPE_QQ);
			} else if (tabNames.get(2).toString().equals("贵金属")) {
				showFragment(TYPE_GOLD);
			} else if (tabNames.get(2).toString().equals("现货")) {
				showFragment(TYPE_XH);
			} else if (tabNames.get(2).toString().equals("外盘")) {
				showFragment(TYPE_WP);
			} else if(tabNames.get(2).toString().equals("自选")){
				showFragment(TYPE_SELF);
			}
			break;
		case 3:// 3
			if (tabNames.get(3).toString().equals("期货")) {//期货
				showFragment(TYPE_QH);
			} else if (tabNames.get(3).toString().equals("期货期权")) {
				showFragment(TYPE_QHQQ);
			} else if (tabNames.get(3).toString().equals("股票")) {
				showFragment(TYPE_GP);
			} else if (tabNames.get(3).toString().equals("股票期权")) {
				showFragment(TYPE_QQ);
			} else if (tabNames.get(3).toString().equals("贵金属")) {
				showFragment(TYPE_GOLD);
			} else if (tabNames.get(3).toString().equals("现货")) {
				showFragment(TYPE_XH);
			} else if (tabNames.get(3).toString().equals("外盘")) {
				showFragment(TYPE_WP);
			} else if(tabNames.get(3).toString().equals("自选")){
				showFragment(TYPE_SELF);
			}
			break;
		case 4:// 4
			if (tabNames.get(4).toString().equals("期货")) {//期货
				showFragment(TYPE_QH);
			} else if (tabNames.get(4).toString().equals("期货期权")) {
				showFragment(TYPE_QHQQ);
			} else if (tabNames.get(4).toString().equals("股票")) {
				showFragment(TYPE_GP);
			} else if (tabNames.get(4).toString().equals("股票期权")) {
				showFragment(TYPE_QQ);
			} else if (tabNames.get(4).toString().equals("贵金属")) {
				showFragment(TYPE_GOLD);
			} else if (tabNames.get(4).toString().equals("现货")) {
				showFragment(TYPE_XH);
			} else if (tabNames.get(4).toString().equals("外盘")) {
				showFragment(TYPE_WP);
			} else if(tabNames.get(4).toString().equals("自选")){
				showFragment(TYPE_SELF);
			}
			break;
		case 5:// 5
			if (tabNames.get(5).toString().equals("期货")) {//期货
				showFragment(TYPE_QH);
			} else if (tabNames.get(5).toString().equals("期货期权")) {
				showFragment(TYPE_QHQQ);
			} else if (tabNames.get(5).toString().equals("股票")) {
				showFragment(TYPE_GP);
			} else if (tabNames.get(5).toString().equals("股票期权")) {
				showFragment(TYPE_QQ);
			} else if (tabNames.get(5).toString().equals("贵金属")) {
				showFragment(TYPE_GOLD);
			} else if (tabNames.get(5).toString().equals("现货")) {
				showFragment(TYPE_XH);
			} else if (tabNames.get(5).toString().equals("外盘")) {
				showFragment(TYPE_WP);
			}  else if(tabNames.get(5).toString().equals("自选")){
				showFragment(TYPE_SELF);
			}
			break;
		case 6:// 6
			if (tabNames.get(6).toString().equals("期货")) {//期货
				showFragment(TYPE_QH);
			} else if (tabNames.get(6).toString().equals("期货期权")) {
				showFragment(TYPE_QHQQ);
			} else if (tabNames.get(6).toString().equals("股票")) {
				showFragment(TYPE_GP);
			} else if (tabNames.get(6).toString().equals("股票期权")) {
				showFragment(TYPE_QQ);
			} else if (tabNames.get(6).toString().equals("贵金属")) {
				showFragment(TYPE_GOLD);
			} else if (tabNames.get(6).toString().equals("现货")) {
				showFragment(TYPE_XH);
			} else if (tabNames.get(6).toString().equals("外盘")) {
				showFragment(TYPE_WP);
			} else if(tabNames.get(6).toString().equals("自选")){
				showFragment(TYPE_SELF);
			}
			break;
		case 7:// 7
			if (tabNames.get(7).toString().equals("期货")) {//期货
				showFragment(TYPE_QH);
			} else if (tabNames.get(7).toString().equals("期货期权")) {
				showFragment(TYPE_QHQQ);
			} else if (tabNames.get(7).toString().equals("股票")) {
				showFragment(TYPE_GP);
			} else if (tabNames.get(7).toString().equals("股票期权")) {
				showFragment(TYPE_QQ);
			} else if (tabNames.get(7).toString().equals("贵金属")) {
				showFragment(TYPE_GOLD);
			} else if (tabNames.get(7).toString().equals("现货")) {
				showFragment(TYPE_XH);
			} else if (tabNames.get(7).toString().equals("外盘")) {
				showFragment(TYPE_WP);
			} else if(tabNames.get(7).toString().equals("自选")){
				showFragment(TYPE_SELF);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles messages delivered to this activity; a message with no data bundle, or one that
	 * preHandleMessage rejects, is dropped before any field is read.
	 */
	PbHandler handler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle == null)
				return;

			boolean bResult = preHandleMessage(msg);
			if (bResult == false) {
				return;
			}

			int nReservID = bundle.getInt("reservId");
			int nFunctionNo = bundle.getInt("functionNO");
			// A bundle without "jData" yields null here, and the cast lets that null through to
			// processPopWindow.
			JSONObject jData = (JSONObject) bundle.getSerializable("jData");

			switch (msg.what) {
				// These message types are accepted but need no action on this screen.
				case 1000:
				case 1001:
				case 1003:
				case 1004:
				case 5000:
				{
					break;
				}
				case 1002:
				{
					// Only function 56005 within message 1002 opens the popup, with the returned
					// data and the reserve id taken from the same bundle.
					if (nFunctionNo == 56005) {
						processPopWindow(jData, nReservID);
					}
					break;
				}
				default:
					break;
			}
		}
	};
}
