/*
 * Supplies the title cells of a horizontal strip, sizing each cell to a share of the full screen
 * width and highlighting the selected title. Cells are inflated once and reused through a
 * ViewHolder tag. Each bind sets the width, centers the text and sets the title. It then applies
 * either an underline drawable with the highlight color or the plain color. setTitles ignores null
 * or empty input, and setSeclection only records the index, so the list must be redrawn
 * afterwards.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHorizontalListView;

import java.util.List;

public class PbHQHLVAdapter extends BaseAdapter {
	private List<String> titles;
	private Context context;
	private LayoutInflater inflater;
	private int columnCount;
	private DisplayMetrics displayMetrics;
	private int selectedIndex = 0;

	private static class ViewHolder {
		private PbAutoScaleTextView titleView;
	}

	public PbHQHLVAdapter(Context context, List<String> titles,
                          PbHorizontalListView hlv, int count) {
		this.titles = titles;
		this.context = context;
		displayMetrics = getScreenSize(context);
		// A count below 1 is stored as 1, so getView never divides by zero.
		columnCount = Math.max(count, 1);
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Reads the display metrics through the application context, so widths are based on the whole
	 * screen width.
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
		// On a 1080-pixel screen, count 3 gives 360 pixels per cell and count 6 is capped at 1080
		// / 4 = 270; the branch below replaces the value set on this line.
		params.width = (displayMetrics.widthPixels * 1) / columnCount;
		// at most four columns share the screen width
		if (columnCount>=4){
			params.width = (displayMetrics.widthPixels * 1) / 4;
			holder.titleView.setGravity(Gravity.CENTER);
		}else{
			params.width = (displayMetrics.widthPixels * 1) / columnCount;
			holder.titleView.setGravity(Gravity.CENTER);
		}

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
