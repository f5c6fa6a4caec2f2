/*
 * A position list row whose text cells are built by the base class from the position column
 * config, with due-date, days-left, guarantee and icon views taken from its own layout. Callers
 * fill it through the setters after construction, and setOptionType needs a cell keyed "64" in
 * that config.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.publicviews.BaseListItemViewHolder;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;

public class OptionPositionListItem extends BaseListItemViewHolder<Context> {
    private TextView dueDateView;
    private TextView daysLeftView;
    private TextView guaranteeView;
    private ImageView bdbzView;

    public OptionPositionListItem(Context activity) {
        super(activity);
    }

    @Override
    protected void onFinishInstantiate() {
        super.onFinishInstantiate();
    }

    @Override
    protected JSONArray getConfigArray() {
        return OptionListConfigs.getInstance().getPositionJson();
    }

    public void setDueDate(String dueDateText) {
        dueDateView.setText(dueDateText);
    }

    /**
     * Example: 7 days left picks pb_color1, while 6 or fewer, including zero or negative values,
     * picks pb_color2.
     */
    public void setDaysLeft(int daysLeft, CharSequence daaysLeftText) {
        int textColorResId = (daysLeft > 6 ? R.color.pb_color1 : R.color.pb_color2);
        daysLeftView.setTextColor(mActivity.getResources().getColor(textColorResId));
        daysLeftView.setText(daaysLeftText);
    }

    public void setGuarantee(String guarantee, String bdbzState, String isMarginUser, @DrawableRes int resId) {
        // Both views are hidden when bdbzState is "0" or isMarginUser is "1"; any other value,
        // null included, shows them.
        if ("0".equals(bdbzState) || "1".equals(isMarginUser)) {
            bdbzView.setVisibility(View.GONE);
            guaranteeView.setVisibility(View.GONE);
            return;
        }
        {
            bdbzView.setVisibility(View.VISIBLE);
            guaranteeView.setVisibility(View.VISIBLE);
            // resId becomes the background, while setBDBZ sets the image drawn on top of it.
            bdbzView.setBackgroundResource(resId);
            guaranteeView.setText(guarantee);
        }
    }

    public void setOptionType(int resId) {
        TextView tv = textViews.get("64");
        Resources resources = mActivity.getResources();
        Drawable emotionDrawable = resources.getDrawable(resId);

        int padding = PbViewTools.dip2px(mActivity, 5);
        // setCompoundDrawables does not size the drawable, so its bounds are set to its intrinsic
        // size before it is placed left of the text with a 5 dp gap.
        emotionDrawable.setBounds(0, 0, emotionDrawable.getIntrinsicWidth(), emotionDrawable.getIntrinsicHeight());
        tv.setCompoundDrawables(emotionDrawable, null, null, null);
        tv.setCompoundDrawablePadding(padding);
    }

    /**
     * Replaces the base lookup without calling it, so the extras grid, cancel button and
     * extra-info container stay null, and the base null checks make setCancelBtnShown and
     * setExtraInfoShown do nothing here. llPublicContainer must still be found, because
     * onFinishInstantiate adds the cells to it.
     */
    @Override
    protected void assignViews(View rootView) {
        llPublicContainer = (LinearLayout) findViewById(R.id.ll_public_container);
        dueDateView = (TextView) findViewById(R.id.tv_due_date);
        daysLeftView = (TextView) findViewById(R.id.tv_due_days_left);
        guaranteeView = (TextView) findViewById(R.id.tv_guarantee);
        bdbzView = (ImageView) findViewById(R.id.iv_bdbz);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_option_stock_position_list_item;
    }

    public void setBDBZ(int res){
        bdbzView.setImageResource(res);
    }
}
