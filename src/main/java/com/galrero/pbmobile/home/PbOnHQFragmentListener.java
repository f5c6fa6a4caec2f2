package com.galrero.pbmobile.home;

import android.widget.ListView;

import com.galrero.pbmobile.customui.PbCHScrollView;

/**
 * 行情页面(PbHQBaseFragment)与所在主界面的交互：切换行情类型，同步各行的横向滚动
 */
public interface PbOnHQFragmentListener {

    /**
     * 切换到指定类型的行情页面
     *
     * @param pageId 行情类型(10 股票, 11 期货, 12 期权, 13 现货, 14 贵金属, 15 我的行情, 18 外盘, 20 期货期权)
     */
    void switchHQFragment(int pageId);

    /**
     * @return 当前行情类型
     */
    int getHQPage();

    /**
     * 列表某一行横向滚动，其他行跟随
     */
    void onScrollChanged(int x, int y, int oldX, int oldY);

    /**
     * 所有行滚回起始位置
     */
    void resetToPos();

    /**
     * Empties the set of rows that onScrollChanged keeps in step.
     */
    void clearHScrollView();

    /**
     * Adds a row to that set without aligning it first. addHViews is the call that aligns the row.
     */
    void addHScrollView(PbCHScrollView scrollView);

    /**
     * 新绑定的行对齐到当前滚动位置后加入同步
     */
    void addHViews(PbCHScrollView hscrollView, ListView listView);
}
