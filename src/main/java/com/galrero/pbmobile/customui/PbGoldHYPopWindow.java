/*
 * Popup for picking one of the tradable gold contracts. The constructor copies getGoldHY into
 * mCodes once, so the popup shows the contracts known when it was built; a later change to the
 * global list appears only in a newly built popup. Tapping a row ticks it through setSelection,
 * posts the row position to the handler and dismisses the popup. The dismiss listener undoes the
 * dimming that a caller applies with changeBackground(true) before showing. The undo runs on every
 * dismissal, whether it comes from a row tap or an outside touch.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbGJSTradeOrderFragment;
import com.galrero.pbmobile.trade.adapter.PbGoldListAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

/**
 * 贵金属下单页的合约选择弹窗：列出可交易的贵金属合约（getGoldHY），当前合约打勾。
 * 选中一行后发给页面 what=100032，Bundle 的 "pos" 为行号（与页面的合约列表同序）。
 */
public class PbGoldHYPopWindow extends PopupWindow
{
	// 弹出时页面变暗的透明度
	private static final float DIM_ALPHA = 0.7f;

	private Context mContext;
	private PbGJSTradeOrderFragment mFragment;
	private Handler mHandler;
	private View mContentView;
	private ListView mListView;
	private PbGoldListAdapter mAdapter;
	private ArrayList<PbCodeInfo> mCodes;

	public PbGoldHYPopWindow(Context context, PbGJSTradeOrderFragment fragment, Handler handler)
	{
		super(context);
		mContext = context;
		mFragment = fragment;
		mHandler = handler;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = inflater.inflate(R.layout.pb_gold_hy_popwindow, null);
		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable means a touch outside the popup dismisses it, which in
		// turn runs the dismiss listener that restores the page.
		setFocusable(true);
		setOutsideTouchable(true);
		// The fully transparent background lets the layout's own look show through while the
		// window still has a background drawable.
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		// A list of its own, so the adapter keeps working even when getGoldHY returns null.
		mCodes = new ArrayList<PbCodeInfo>();
		ArrayList<PbCodeInfo> goldCodes = PbGlobalData.getInstance().getGoldHY();
		if (goldCodes != null)
		{
			mCodes.addAll(goldCodes);
		}
		mAdapter = new PbGoldListAdapter(context, mCodes);
		mListView = (ListView) mContentView.findViewById(R.id.lv_gold_hy);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tick is set before dismissing, so if the same popup is shown again the
				// chosen row is still checked.
				setSelection(position);
				// Without a handler, the tap still ticks the row and closes the popup but reports
				// nothing.
				if (mHandler != null)
				{
					Message msg = mHandler.obtainMessage();
					msg.what = 100032;
					Bundle data = new Bundle();
					data.putInt("pos", position);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
				// Dismissing here also fires the dismiss listener, so the page brightness is
				// restored after every selection.
				dismiss();
			}
		});

		setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				changeBackground(false);
			}
		});
	}

	/**
	 * 打勾的行。
	 */
	public void setSelection(int position)
	{
		mAdapter.setSelection(position);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 弹出时把页面调暗（true），收起时复原（false）。
	 *
	 * @return 本弹窗，便于接着 showAsDropDown
	 */
	public PbGoldHYPopWindow changeBackground(boolean dim)
	{
		// If the fragment is no longer attached there is no window to change, and the popup is
		// returned untouched.
		Activity activity = mFragment.getActivity();
		if (activity != null)
		{
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			// Dimming sets 0.7 and restoring sets 1.0, the fully opaque value, so the two calls
			// always undo each other.
			params.alpha = dim ? DIM_ALPHA : 1.0f;
			activity.getWindow().setAttributes(params);
		}
		return this;
	}
}
