/*
 * A base page with a title row above a content list, both looked up in assignViews.
 * onFinishInstantiate takes the subclass config and adds one weighted title per displayable
 * column. filterCellName lets a subclass restyle each title before it is added, and setAdapter
 * attaches row data to the list.
 */
package com.galrero.pbmobile.trade.optionandstockpages.publicviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.BaseTradeAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class BaseOptionStockViewHolder<T extends Context> extends BaseViewHolder<T> {
    protected ListView lvContent;
    private LinearLayout llHeaderContainer;
    JSONArray configArray;

    protected BaseOptionStockViewHolder(T activity) {
        super(activity);

    }

    @Override
    protected void assignViews(View rootView) {
        lvContent = (ListView) findViewById(R.id.lv_content);
        llHeaderContainer = (LinearLayout) findViewById(R.id.ll_header_container);
    }

    protected ListView getContentList() {
        return lvContent;
    }

    protected abstract JSONArray getConfig();

    @Override
    protected void onFinishInstantiate() {
        // Needs assignViews to have run, since addtoTitle adds views to the title container.
        configArray = getConfig();
        addTitles();
    }

    private void addTitles() {
        //add title
        for (int i = 0; i < configArray.size(); i++) {
            JSONObject jsonObject = (JSONObject) configArray.get(i);
            // Entries flagged isExtra or isMoneyInfo get no title, the same rule list rows use for
            // their cells.
            if ("true".equalsIgnoreCase(jsonObject.getAsString("isExtra")) || "true".equalsIgnoreCase(jsonObject.getAsString("isMoneyInfo")))
                continue;
            CharSequence cellName = filterCellName(jsonObject.getAsString("cellName"));

            String weightState = jsonObject.getAsString("cellWidth");
            // A missing cellWidth defaults to weight 1; for example, widths "2", empty and "1"
            // split the row 2:1:1.
            if (TextUtils.isEmpty(weightState))
                weightState = 1 + "";
            float weight = PbSTD.StringToValue(weightState);
            addtoTitle(cellName, OptionStockUtils.getGravity(jsonObject.getAsString("pos")), weight);
        }
    }

    public void setAdapter(BaseTradeAdapter adapterExt) {
        lvContent.setAdapter(adapterExt);
    }

    protected CharSequence filterCellName(String originName) {
        return TextUtils.isEmpty(originName) ? "" : originName;
    }

    protected void addtoTitle(CharSequence title, int gravity, float cellWeight) {
        TextView textView = new TextView(mActivity);
        // The view is added before its params are read, so they exist and are LinearLayout params.
        // A width of 0 lets the weight alone decide the column's share of the row.
        llHeaderContainer.addView(textView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        textView.setTextColor(mActivity.getResources().getColor(R.color.pb_color17));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.pb_xxh_font33));
        layoutParams.width = 0;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.weight = cellWeight;

        textView.setGravity(gravity);
        textView.setText(title);
        textView.setLayoutParams(layoutParams);
    }


    @Override
    protected int getViewResId() {
        return R.layout.pb_option_stock_pulic_layout;
    }

}
