/*
 * A horizontal scroll view that can be linked to sibling scroll views and takes over drags that
 * move more sideways than up or down. It reports scroll state to a listener. When a touch ends, it
 * polls its own scroll offset every scrollCheckDelay ms with a self-reposting task. The task moves
 * the state among TOUCH_SCROLL, FLING and IDLE and fires stop and edge callbacks, and polling ends
 * once the offset holds still. The reset methods post a delayed jump either to the start or to an
 * offset derived from screenItemNum and viewWidth.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;

public class PbTHScrollView extends PbHScrollView {

	private PbTHScrollView relatedScrollView = null;
	private PbTHScrollView relatedHeadScrollView = null;
	private PbTHScrollView relatedHeadView = null;
	private PbTHScrollView spareRelatedView = null;
	private int previousScrollX;
	/**
	 * Set when this view is touched and cleared on relatedScrollView at the same time, so of a
	 * linked pair only the last touched view has it set.
	 */
	public boolean sleftouched = false;
	private int screenItemNum = 2;
	private int viewWidth;
	boolean leftToRight = true;
	private Handler handler;
	/**
	 * Starts far from any real offset, so the first poll tick after creation sees a changed
	 * position.
	 */
	private int settledScrollX = -9999999;
	private ScrollViewListener scrollListener;
	private ScrollType scrollState = ScrollType.IDLE;
	
	public LinearLayout mListHead;
	public LinearLayout mRelatedListHead;
	
	private int scrollCheckDelay = 50;

	/**
	 * Sum of child widths, computed on the first finger-up and then reused; it is recomputed while
	 * it is still 0, for example before children are laid out.
	 */
	private int contentWidth = 0;
	
	private GestureDetector gestureDetector;
	private final int defaultEdgeSize = 25;
	
	
	public PbTHScrollView(Context context) {
		super(context);
		// Each constructor builds the detector used by onInterceptTouchEvent and turns off the
		// fading edge.
		gestureDetector = new GestureDetector(new YScrollDetector());
		setFadingEdgeLength(0);
	}

	public PbTHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(new YScrollDetector());
		setFadingEdgeLength(0);
	}

	public PbTHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(new YScrollDetector());
		setFadingEdgeLength(0);
	}

	public void setRelatedScrollView(PbTHScrollView view) {
		relatedScrollView = view;
	}

	public void setRelatedHeadView(PbTHScrollView view) {
		relatedHeadView = view;
	}

	public void setRelatedHeadScrollView(PbTHScrollView view) {
		relatedHeadScrollView = view;
	}

	public PbTHScrollView getRelatedScrollView() {
		return relatedScrollView;
	}

	public PbTHScrollView getRelatedHeadScrollView() {
		return relatedHeadScrollView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		sleftouched = true;
		
		if(relatedScrollView != null)
			relatedScrollView.sleftouched = false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Lifting the finger starts polling, which follows any fling until the offset stops
			// changing.
			startScrollerTask();
			break;
			
		case MotionEvent.ACTION_MOVE:
			scrollState = ScrollType.TOUCH_SCROLL;
			break;
		}
		
		return super.onTouchEvent(event);
	}

	@Override
	public void addOnScrollChangedListener(OnScrollChangedListener listener) {
		// Listeners are registered on scrollObserver, which this class inherits from
		// PbHScrollView.
		scrollObserver.addOnScrollChangedListener(listener);
	}

	public void setWidth(int width) {
		viewWidth = width;
	}

	public void setScreenItemNum(int num) {
		screenItemNum = num;
	}

	public void setLeftToRight(boolean l_to_r) {
		leftToRight = l_to_r;
	}

	public void resetToDefaultPos() {
		postDelayed(leftToRight ? new Runnable() {
			@Override
			public void run() {
				scrollTo(0, 0);
			}
		}
				: new Runnable() {
			@Override
			public void run() {
				// Example: screenItemNum 2 and viewWidth 340 give (34 - 2) * 340 / 34 = 320;
				// multiplying before the integer division keeps the rounding loss small.
				scrollTo((34 -screenItemNum) * viewWidth / 34, 0);
			}
		}, 300);
	}

	/**
	 * Same jump as resetToDefaultPos, but after a delay in milliseconds chosen by the caller
	 * instead of a fixed 300.
	 */
	public void resetToDefaultPosWithDelay(int delay) {
		postDelayed(
				leftToRight ? new Runnable() {
					@Override
					public void run() {
						scrollTo(0, 0);
					}
				}
						: new Runnable() {
					@Override
					public void run() {
						scrollTo((34 -screenItemNum) * viewWidth / 34, 0);
					}
				}, delay);
	}

	public void setHandler(Handler handle) {
		handler = handle;
	}

	public void setOnScrollStopListner(ScrollViewListener listener) {
		scrollListener = listener;
	}

	public interface ScrollViewListener {
		void onScrollStoped();

		void onScrollChanged(ScrollType type);

		void onScrollToLeftEdge();

		void onScrollToRightEdge();

		void onScrollToMiddle();
	}

	public enum ScrollType {
		// 完全结束
		IDLE,
		// scroll;手指触摸触发的滚动
		TOUCH_SCROLL,
		// fling:手指抬起，滑动的过程
		FLING
	}

	public void startScrollerTask() {
		previousScrollX = getScrollX();
		postDelayed(scrollCheckTask, scrollCheckDelay);

		computeContentWidth();
	}

	private void computeContentWidth() {
		// 减少重复计算
		if (contentWidth > 0)
			return;
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getWidth();
		}
	}

	private Runnable scrollCheckTask = new Runnable() {
		public void run() {
			int newPosition = getScrollX();

			// With a listener set, a tick that finds the offset equal to the last settled one
			// reports IDLE and stops polling here; without a listener, it falls through and stops
			// at the check below.
			if (getScrollX() == settledScrollX) {
				scrollState = ScrollType.IDLE;
				
				if (scrollListener != null) {
					scrollListener.onScrollChanged(scrollState);
					return;
				}
			} else {
				scrollState = ScrollType.FLING;
				
				if (scrollListener != null) {
					scrollListener.onScrollChanged(scrollState);
				}
			}

			settledScrollX = getScrollX();

			// Trace: finger up at x = 100 and first tick at 100 reports FLING, then onScrollStoped
			// and one edge callback, and the next tick at 100 ends as IDLE. If the first tick
			// finds 150 instead, previousScrollX becomes 150 and the next tick at 150 ends as IDLE
			// without the stop callbacks.
			if(previousScrollX - newPosition == 0){
				if (scrollListener == null)
					return;

				scrollListener.onScrollStoped();
				Rect bounds = new Rect();
				getDrawingRect(bounds);

				if (getScrollX() == 0) {
					scrollListener.onScrollToLeftEdge();
				} else if (contentWidth + getPaddingLeft() + getPaddingRight() == bounds.right) {
					scrollListener.onScrollToRightEdge();
				} else {
					scrollListener.onScrollToMiddle();
				}
			}else{
				previousScrollX = getScrollX();
			}

			// Every tick that does not return early reposts the task, so polling continues until a
			// tick finds the offset unchanged.
			postDelayed(scrollCheckTask, scrollCheckDelay);
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the detector sees a mostly horizontal drag, the view stops its parents from
		// intercepting and takes the rest of the gesture itself.
		if (gestureDetector.onTouchEvent(ev))
		{
			requestDisallowInterceptTouchEvent(true);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Lets other code feed a touch event into this view through the superclass dispatch, as if the
	 * view had been touched directly.
	 */
	public void onTouch(MotionEvent event) {
		//转发
        super.dispatchTouchEvent(event);
	}
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{ //distanceX:x轴的偏移量，正值表示向左偏移，负值表示向右偏移。 distanceY: Y轴的偏移量，正值表示向上偏移，负值表示向下偏移
			boolean mScrollVertical = false;
			// Example: distanceX 12 and distanceY 4 give true; a tie or a larger vertical distance
			// gives false, which leaves interception to the superclass.
			if (Math.abs(distanceY) < Math.abs(distanceX))
			{
				mScrollVertical = true;
				PbLog.e("TAG", "----------------------------------th"+mScrollVertical);
			}
			return mScrollVertical;
		}
	}
}
