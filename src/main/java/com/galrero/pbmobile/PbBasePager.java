/*
 * Base for pager pages. The constructor inflates a shared layout, and subclasses fill its
 * fl_content frame and supply initData and updateView.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PbBasePager {

    public Activity mActivity;
    public View mRootView;
    public FrameLayout mflContent;

    public PbBasePager(Activity context) {
        mActivity = context;
        // This runs inside the constructor, so an override of initView sees subclass fields that
        // are not yet assigned.
        initView();
    }

    public void initView() {
        mRootView = View.inflate(mActivity, R.layout.pb_hq_base_pager, null);
        mflContent = (FrameLayout) mRootView.findViewById(R.id.fl_content);
    }

    public abstract void initData();

    public View getView() {
        return mRootView;
    }

    /**
     * 更新视图
     */
    public abstract void updateView();
}
