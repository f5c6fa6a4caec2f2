/*
 * A position page in which the base class fills a title row and a content list from the position
 * config, and this class adds a header grid. Two setAdapter overloads route the header adapter to
 * the grid and the row adapter to the content list. Item clicks are reported from the content
 * list, and titles containing a slash get their first part coloured.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPositionAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.OptionPostionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseOptionStockViewHolder;

import net.minidev.json.JSONArray;

public class OptionPositionViewHolder<C extends Context> extends BaseOptionStockViewHolder<C> {
    private GridView headerGridView;

    public OptionPositionViewHolder(C activity) {
        super(activity);
    }

    public GridView getHeaderGridView() {
        return headerGridView;
    }

    @Override
    protected JSONArray getConfig() {
        return OptionListConfigs.getInstance().getPositionJson();
    }

    public void setAdapter(OptionPostionHeaderAdapter headerAdapter) {
        headerGridView.setAdapter(headerAdapter);
    }

    public void setAdapter(OptionPositionAdapter adapter) {
        getContentList().setAdapter(adapter);
    }

    @Override
    protected void assignViews(View rootView) {
        super.assignViews(rootView);
        // Calls the base first so lvContent and the title container are set as well.
        headerGridView = (GridView) findViewById(R.id.gv_position_header);
    }

    @Override
    protected CharSequence filterCellName(String originName) {
        // Null or empty names go to the base, which turns them into an empty string.
        if (TextUtils.isEmpty(originName))
            return super.filterCellName(originName);

        // The text before "/" is coloured pb_color1 and the text after it follows plainly.
        // Example: "A/B" gives coloured "A" then "/B"; "/B" gives just "/B"; "A/" gives "A" alone,
        // since split drops the trailing empty piece; "A/B/C" keeps only "A/B".
        if (originName.contains("/")) {
            String[] totalNumDetail = originName.split("/");
            SpannableStringBuilder mStyledText = new SpannableStringBuilder();

            // the part before "/" is highlighted
            String first = totalNumDetail[0];
            if (!TextUtils.isEmpty(first)) {
                SpannableString sp = new SpannableString(first);
                ForegroundColorSpan span = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.pb_color1));
                sp.setSpan(span, 0, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mStyledText.append(sp);
            }

            String second = totalNumDetail.length > 1 ? totalNumDetail[1] : "";
            if (!TextUtils.isEmpty(second)) {
                mStyledText.append("/");
                mStyledText.append(second);
            }
            return mStyledText;
        }
        return super.filterCellName(originName);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_option_stock_position;
    }

    public void setOnItemClickedListener(AdapterView.OnItemClickListener listener) {
        // Clicks come from the content list, not the header grid.
        lvContent.setOnItemClickListener(listener);
    }
}
