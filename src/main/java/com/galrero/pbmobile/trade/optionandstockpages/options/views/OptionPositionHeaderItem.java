/*
 * A header row for the position list made of two text views, a title and a numbers line, inflated
 * from its own layout. setTag fills the title and setContent fills the numbers line, and both need
 * assignViews to have run first, because that is the only place the fields are set.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

public class OptionPositionHeaderItem extends BaseViewHolder<Context> {
	private TextView titleView;
	private TextView numbersView;

	public OptionPositionHeaderItem(Context activity) {
		super(activity);
	}

	@Override
	protected void assignViews(View rootView) {
		titleView = (TextView)findViewById(R.id.tv_pos_title);
		numbersView = (TextView)findViewById(R.id.tv_pos_numbers);
	}

	@Override
	protected int getViewResId() {
		return R.layout.pb_option_stock_position_header_item;
	}

	public void setTag(String tag){
		titleView.setText(tag);
	}

	public void setContent(CharSequence content){
		numbersView.setText(content);
	}
}
