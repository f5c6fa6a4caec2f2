/*
 * A base list row whose text cells are generated from a JSON column config supplied by the
 * subclass. After assignViews finds the cell container, the extras grid, the cancel button and the
 * extra-info container, onFinishInstantiate reads the config. It picks the extra-info entry, adds
 * one weighted cell per displayable column and sets the extras grid's column count. Cells are then
 * reached by index or by their space-stripped subscriptionInfo key.
 */
package com.galrero.pbmobile.trade.optionandstockpages.publicviews;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public abstract class BaseListItemViewHolder<T extends Context> extends BaseViewHolder<T> {
    /**
     * Keyed by subscriptionInfo with spaces removed; filled in addCells.
     */
    protected Map<String,TextView> textViews;
    private GridView gvExtras;
    private View cancelBtn;
    private ViewGroup extraInfoContainer;
    protected LinearLayout llPublicContainer;
    protected JSONArray configMgr;
    private JSONArray extraInfoArray;

    protected BaseListItemViewHolder(T activity) {
        super(activity);
    }

    protected abstract JSONArray getConfigArray();

    public View getCancelBtn() {
        return cancelBtn;
    }

    public LinearLayout getPublicContainer() {
        return llPublicContainer;
    }

    public void setExtraInfoShown(boolean isShown) {
        if (extraInfoContainer == null) return;
        extraInfoContainer.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    public void setCancelBtnShown(boolean shown) {
        if (cancelBtn == null) return;
        cancelBtn.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public GridView getGvExtras() {
        return gvExtras;
    }

    public void setCancelTransListener(View.OnClickListener onClickListener) {
        setViewOnClickListener(cancelBtn, onClickListener);
    }

    public Map<String,TextView> getTextCells(){
        return textViews;
    }

    @Override
    protected void onFinishInstantiate() {
        configMgr = getConfigArray();

        // The config must be non-empty. The last entry is checked first; otherwise every entry is
        // scanned, and the last one flagged isExtra wins.
        JSONObject lastJosnObj = (JSONObject) configMgr.get(configMgr.size() - 1);
        if ("true".equalsIgnoreCase(lastJosnObj.getAsString("isExtra"))) {
            extraInfoArray = (JSONArray) lastJosnObj.get("extraInfo");
        } else {
            for (JSONObject jsonobj : (Iterable<JSONObject>) (Iterable) configMgr) {
                if ("true".equalsIgnoreCase(jsonobj.getAsString("isExtra"))) {
                    extraInfoArray = (JSONArray) jsonobj.get("extraInfo");
                }
            }
        }

        textViews = new HashMap<>();
        for (JSONObject jsonObj : (Iterable<JSONObject>) (Iterable) getConfigArray()) {
            // Entries flagged isMoneyInfo or isExtra get no cell, the same rule
            // BaseOptionStockViewHolder uses for titles, so header and row columns match in count
            // and order when both use one config.
            boolean isNeedShown = !"true".equalsIgnoreCase(jsonObj.getAsString("isMoneyInfo")) && !"true".equalsIgnoreCase(jsonObj.getAsString("isExtra"));
            if (isNeedShown) {
                addCells(llPublicContainer, jsonObj);
            }
        }
        llPublicContainer.requestLayout();

        if (getGvExtras() != null) {
            // A transparent selector removes the pressed highlight on grid items.
            getGvExtras().setSelector(new ColorDrawable(0));

            // The column count looks only at the last entry: no extraInfo, or fewer than three
            // items, gives one column, and three or more give two; for example, four items give
            // two columns.
            if (OptionStockUtils.isEmpty(lastJosnObj) ||
                    OptionStockUtils.isEmpty((JSONArray) lastJosnObj.get("extraInfo"))
                    || ((JSONArray) lastJosnObj.get("extraInfo")).size() < 3) {
                getGvExtras().setNumColumns(1);
            } else {
                getGvExtras().setNumColumns(2);
            }
        }
    }

    //add items cell
    protected void addCells(LinearLayout parent, JSONObject json) {
        // cellWidth becomes the layout weight, so weights 1 and 2 give a third and two thirds of
        // the row.
        float isChecked = PbSTD.StringToValue(json.getAsString("cellWidth"));
        String cellName = json.getAsString("subscriptionInfo");

        // The cell type is chosen from the raw name, but the map key has spaces stripped; a
        // repeated key replaces the earlier map entry while both views stay in the row.
        TextView textView = filterTextViewCell(mActivity, cellName);
        cellName = cellName.replace(" ", "");
        textViews.put(cellName,textView);
        textView.setGravity(OptionStockUtils.getGravity(json.getAsString("pos")) | Gravity.CENTER_VERTICAL);
        parent.addView(textView);
        textView.setTextColor(mActivity.getResources().getColor(R.color.pb_color18));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.pb_xxh_font11));
        //set weight
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.width = 0;
        layoutParams.weight = isChecked;
        layoutParams.gravity = OptionStockUtils.getGravity(json.getAsString("position"));
        textView.setLayoutParams(layoutParams);
    }

    protected TextView filterTextViewCell(T mActivity, String cellName) {
        TextView view = null;
        // The "64" cell is a plain TextView, which setOptionType decorates with a drawable; all
        // other cells auto-scale. Every cell starts with four dashes.
        if ("64".equalsIgnoreCase(cellName)) {
            view = new TextView(mActivity);

        } else {
            view = new PbAutoScaleTextView(mActivity);
        }
        view.setText("----");
        return view;
    }

    @Nullable
    public PbAutoScaleTextView getTextCell(int index) {
        // Indexes follow cell creation order; an index out of range gives null, and the index must
        // not point at the plain "64" TextView.
        return (PbAutoScaleTextView) llPublicContainer.getChildAt(index);
    }

    @Nullable
    public TextView getTextCell(String key) {
        if (textViews.size() < 1) return  null;
        if (TextUtils.isEmpty(key))
            return null;
        // Spaces are removed so the lookup matches the keys stored by addCells.
        key = key.replace(" " ,"");

        return textViews.get(key);
    }

    @Override
    protected void assignViews(View rootView) {
        llPublicContainer = (LinearLayout) findViewById(R.id.ll_public_container);
        gvExtras = (GridView) findViewById(R.id.gv_extrainfos);
        cancelBtn = findViewById(R.id.tv_public_cancel_trans);
        extraInfoContainer = (ViewGroup) findViewById(R.id.rl_extrainfo_container);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_option_stock_public_listitem_layout;
    }

    public void changeDropMenuState(int checkState, int targetState) {
        // Example: states 2 and 2 show the extra info, while 2 and 3 hide it.
        boolean isShown = (checkState == targetState);
        setExtraInfoShown(isShown);
    }

}
