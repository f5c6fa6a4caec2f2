package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * 下单页底部的切换容器（五档、持仓、撤单、走势、自选）。
 * 触摸事件全部先交给自身：页面在 OnTouchListener 里用手势识别左右滑动切页，
 * 再把事件转给当前显示的子视图，所以子视图里的列表照常可点可滚。
 */
public class PbViewFlipper extends ViewFlipper
{
	public PbViewFlipper(Context context)
	{
		super(context);
	}

	public PbViewFlipper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Always intercepts, so the page's OnTouchListener sees every event of a gesture; the listener
	 * forwards each event to the child at index 0 itself.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Returning false would let a scrolling child list take the gesture, and the page's swipe
		// detector would never see the moves it needs to switch pages.
		return true;
	}
}
