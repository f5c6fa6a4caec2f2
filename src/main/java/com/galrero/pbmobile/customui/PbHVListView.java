/*
 * List view whose rows share one horizontal offset, mOffsetX, with the header view mListHead. The
 * caller sets the header, the content width (setWidth), the id of the movable part of each row
 * (setItemId) and the number of columns per screen. A drag counts as horizontal once it moves past
 * the touch slop and its sideways distance exceeds its vertical distance. While such a drag lasts
 * it changes the offset, and applyOffset writes that offset with scrollTo to the header and every
 * visible row. layoutChildren reapplies it to rows that are created or recycled. On release,
 * snapToColumn rounds the offset to a whole column.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可横向滚动的列表：行比屏幕宽时，横向拖动把表头 mListHead 和每行里 id 为 itemId 的内容一起平移，
 * 松手后对齐到整列。竖向拖动仍是普通的列表滚动。
 */
public class PbHVListView extends ListView
{
	/** 与行内容一起横向平移的表头 */
	public View mListHead;

	// 行内容的总宽度（像素）
	private int mWidth;
	// 每行里横向平移的那部分的 id
	private int mItemId;
	// 一屏显示的列数，用来算列宽
	private int mScreenItemNum = 1;
	// 当前横向偏移
	private int mOffsetX = 0;

	private float mDownX;
	private float mDownY;
	private int mStartOffsetX;
	private boolean mHorizontalDrag = false;
	private final int mTouchSlop;

	public PbHVListView(Context context)
	{
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public PbHVListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setWidth(int width)
	{
		mWidth = width;
	}

	public void setItemId(int itemId)
	{
		mItemId = itemId;
	}

	public void setScreenItemNum(int num)
	{
		mScreenItemNum = num;
	}

	/**
	 * 回到最左边（切换查询或重新显示时调用）。
	 */
	public void resetToDefaultPos()
	{
		mOffsetX = 0;
		applyOffset();
	}

	private int getMaxOffset()
	{
		// For example, content 1500 px wide in a 1080 px view gives a maximum of 420; content
		// narrower than the view gives 0, so the rows cannot move.
		int max = mWidth - getWidth();
		return max > 0 ? max : 0;
	}

	private void applyOffset()
	{
		if (mListHead != null)
		{
			mListHead.scrollTo(mOffsetX, 0);
		}
		for (int i = 0; i < getChildCount(); i++)
		{
			scrollRow(getChildAt(i));
		}
	}

	private void scrollRow(View row)
	{
		View item = row.findViewById(mItemId);
		if (item != null)
		{
			item.scrollTo(mOffsetX, 0);
		}
	}

	@Override
	protected void layoutChildren()
	{
		super.layoutChildren();
		// 新建或复用的行也要停在当前偏移上
		for (int i = 0; i < getChildCount(); i++)
		{
			scrollRow(getChildAt(i));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// The drag is measured from the offset at touch-down, so each drag continues from
			// wherever the last one stopped.
			mStartOffsetX = mOffsetX;
			mHorizontalDrag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// Returning true takes the gesture away from the rows; later events reach onTouchEvent
			// with mHorizontalDrag already set, so moving begins at once.
			if (dx > mTouchSlop && dx > dy)
			{
				mHorizontalDrag = true;
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		// Reached when no row consumed the down event, so the start point must be recorded here
		// too.
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartOffsetX = mOffsetX;
			mHorizontalDrag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mHorizontalDrag)
			{
				float dx = Math.abs(ev.getX() - mDownX);
				float dy = Math.abs(ev.getY() - mDownY);
				mHorizontalDrag = dx > mTouchSlop && dx > dy;
				if (mHorizontalDrag)
				{
					// 横向拖动开始：列表自己的按下/长按状态作废
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (mHorizontalDrag)
			{
				// Dragging left raises the offset. For example, down at x 500, now at x 300 and a
				// start offset of 0 give 200, which is then clamped to the range from 0 to
				// getMaxOffset.
				mOffsetX = clamp(mStartOffsetX + (int) (mDownX - ev.getX()));
				applyOffset();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The flag is reset before snapping, so the next gesture starts as undecided.
			if (mHorizontalDrag)
			{
				mHorizontalDrag = false;
				snapToColumn();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private int clamp(int offset)
	{
		if (offset < 0)
		{
			return 0;
		}
		return Math.min(offset, getMaxOffset());
	}

	// 对齐到最近的整列
	private void snapToColumn()
	{
		// For example, a 1080 px width with 4 columns gives 270 px per column. An offset of 400 is
		// 1.48 columns, which rounds to 1, so the offset becomes 270. An offset of 420 is 1.56
		// columns, which rounds to 540, and clamping brings that down to a maximum of 420.
		int columnWidth = getWidth() / (mScreenItemNum > 0 ? mScreenItemNum : 1);
		if (columnWidth > 0)
		{
			mOffsetX = clamp(Math.round((float) mOffsetX / columnWidth) * columnWidth);
		}
		applyOffset();
	}
}
