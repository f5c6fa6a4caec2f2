/*
 * Supplies the title cells of a horizontal strip, each a fixed share of the full screen width. The
 * selected title is underlined by a drawable as wide as its text and drawn in a highlight color.
 * The width divisor is fixed in the constructor from the requested count. Cells are inflated once
 * and reused through a ViewHolder tag. setTitles ignores null or empty lists, and setSeclection
 * only records the index, so the list must be redrawn for a change to show.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHorizontalListView;

import java.util.List;

public class PbHLVAdapter extends BaseAdapter {
	private List<String> titles;
	private Context context;
	private LayoutInflater inflater;
	private int visibleCount;
	private DisplayMetrics displayMetrics;
	/**
	 * Index drawn with the underline and highlight color; it starts at the first title.
	 */
	private int selectedIndex = 0;

	private static class ViewHolder {
		private PbAutoScaleTextView titleView;
	}

	public PbHLVAdapter(Context context, List<String> titles,
                        PbHorizontalListView hlv, int count) {
		this.titles = titles;
		this.context = context;
		displayMetrics = getScreenSize(context);
		// Visible count is clamped to the title count and then to at most 5; for 8 titles and
		// count 6 it becomes 5. An empty list gives 0, and getView then uses the current title
		// count, up to 5, instead.
		visibleCount = count > titles.size() ? titles.size() : count;
		visibleCount = visibleCount < 5 ? visibleCount : 5;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Reads the display metrics through the application context, so widths are based on the whole
	 * screen width, not the parent's.
	 */
	public static DisplayMetrics getScreenSize(Context ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = ctx.getApplicationContext().getResources().getDisplayMetrics();
		return dm;

	}

	/**
	 * A null or empty list leaves the current titles in place.
	 */
	public void setTitles(List<String> titles) {
		if (titles == null)
			return;
		if (titles.isEmpty())
			return;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		if (titles == null) {
			return 0;
		} else {
			return titles.size();
		}

	}

	@Override
	public Object getItem(int position) {
		if (titles != null) {
			// Positions past the end return null instead of throwing.
			if (position >= getCount()) {
				return null;
			} else {
				return titles.get(position);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pb_hq_t_view_hlv_item,
					null);
			holder.titleView = (PbAutoScaleTextView) convertView
					.findViewById(R.id.hlv_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ViewGroup.LayoutParams params = holder.titleView.getLayoutParams();
		// For example, a 1080-pixel-wide screen with 4 visible titles gives 1080 / 4 = 270 pixels
		// per cell; the max with 1 keeps an empty list from causing a division by zero.
		int shown = visibleCount > 0 ? visibleCount : Math.min(getCount(), 5);
		params.width = (displayMetrics.widthPixels * 1) / Math.max(shown, 1);

		// The text is measured at the view's own text size, so the underline matches the title's
		// drawn width.
		Paint paint = new Paint();
		float textsize = holder.titleView.getTextSize();
		paint.setTextSize(textsize);
		int textlth = (int) paint.measureText(titles.get(position));

		holder.titleView.setText(titles.get(position));

		if (position == selectedIndex) {
			int drawableId = R.drawable.pb_hq_blue_gdt_long;
			final Drawable drawable = context.getResources().getDrawable(
					drawableId);
			// The underline is bounded to the text width and the drawable's minimum height, and is
			// placed below the text.
			drawable.setBounds(0, 0, textlth, drawable.getMinimumHeight());
			holder.titleView.setCompoundDrawables(null, null, null, drawable);
			holder.titleView.setTextColor(context.getResources()
					.getColorStateList(R.color.pb_color1));
		} else {
			// Clearing the drawable matters because a recycled cell may previously have been the
			// selected one.
			holder.titleView.setCompoundDrawables(null, null, null, null);
			holder.titleView.setTextColor(context.getResources()
					.getColorStateList(R.color.pb_color18));
		}
		return convertView;
	}

	/**
	 * Only stores the index; the list must be redrawn for the highlight to move.
	 */
	public void setSeclection(int position) {
		selectedIndex = position;
	}
}
