/*
 * Base for screens that show a header row of titles above a ListView. Subclasses supply the
 * titles, the header container, the list and the layout, and this class builds one TextView per
 * title. On construction it looks up an optional horizontal scroll view and tells it how many
 * title cells to expect. When instantiation finishes it calls initListTitles, which passes each
 * title in order to addTitleCell. Cell widths come from LinearLayout weights over a container
 * stretched to the display width.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.app.Activity;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.customviews.PbTradeHorizontalScrollView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import java.util.List;

/**
 * 委托和成交 View holder
 */
public abstract class EntrustAndDealingBaseViewHolder<C extends Activity> extends BaseViewHolder<C> {
    private PbTradeHorizontalScrollView horizontalScrollView;


    /**
     * @param mActivity the fragment context or Activity
     */
    protected EntrustAndDealingBaseViewHolder(C mActivity) {
        super(mActivity);
        // Layouts without this view skip the cell count. getTitleCellCounts runs inside this
        // constructor, so overrides must not rely on subclass fields, which are not yet
        // initialized.
        horizontalScrollView = (PbTradeHorizontalScrollView) findViewById(R.id.pbhsv_parent);
        if (horizontalScrollView == null) return;
        horizontalScrollView.setChildTitleCounts(getTitleCellCounts());
    }

    protected int getTitleCellCounts() {
        return getTitles().size();
    }

    private TextView createTitleView(String text, int gravity) {
        TextView textView = new TextView(mActivity);
        // Width 0 lets the weight set in addTitleCell decide the cell width. These LinearLayout
        // params are also what the cast in addTitleCell depends on.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        textView.setGravity(gravity);
        textView.setText(text);
        textView.setTextColor(mActivity.getResources().getColor(R.color.pb_color17));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.pb_xxh_font33));
        return textView;
    }

    @Override
    protected void onFinishInstantiate() {
        initListTitles();
    }

    public void initListTitles() {
        // In the default layout the first column gets weight 1.1 and every other column 1, so with
        // four titles the first takes 1.1/4.1 of the width. Cells are appended without clearing
        // the container, so each call adds a full new set.
        if (PbTradeDetailUtils.isListEmpty(getTitles())) return;

        for (int i = 0; i < getTitles().size(); i++) {
            float weight = 1f;
            int gravity = Gravity.RIGHT;

            if (i == 0) {
                weight = 1.1f;
                gravity = Gravity.LEFT;
            }

            addTitleCell(getTitleContainer(), getTitles().get(i), weight, gravity);
        }

    }

    /**
     * 添加标题
     *
     * @param container 列表头布局容器
     * @param text      标题文字
     * @param weight    标题所占权重
     * @param gravity   文本对齐方式
     */
    protected void addTitleCell(LinearLayout container, String text, float weight, int gravity) {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        Point point = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(point);
        // The container is reset to the display width on every call, so the weighted cells divide
        // the full display width between them.
        params.width = point.x;
        container.setLayoutParams(params);
        TextView textView = createTitleView(text, gravity);
        container.addView(textView);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
        lp.weight = weight;
        lp.width = 0;
        textView.setLayoutParams(lp);
    }

    protected abstract List<String> getTitles();

    /**
     * 获取 List
     */
    public abstract ListView getListView();

    /**
     * 获取列表头布局容器
     */
    protected abstract LinearLayout getTitleContainer();
}
