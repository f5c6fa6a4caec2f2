package com.galrero.pbmobile.sharemanager;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.galrero.pbmobile.sharemanager.sharedestination.PbSystemShare;
import com.galrero.pbmobile.sharemanager.sharedestination.PbTencentQQShare;
import com.galrero.pbmobile.sharemanager.sharedestination.PbTencentWXShare;
import com.galrero.pbmobile.sharemanager.sharedestination.PbWeiBoShare;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton. The share list survives across calls and screens, the popup across
 * calls from one screen.
 */
public class PbShareManager  {

    public List<PbShareInterface> mShareModules = new ArrayList<>();
    private static final PbShareManager INSTANCE = new PbShareManager();
    private PbShareGridViewPopupWindow popupWindow;
    private PbShareGridViewPopupWindow.onItemClick mCallback;

    private PbShareManager() {
    }

    public static PbShareManager getInstance() {
        return INSTANCE;
    }


    @SuppressWarnings("unchecked")
    public PbShareManager setDatas(PbShareDataInterface... beans) {

        // The list object is reused rather than replaced, because an existing popup's adapter
        // refers to it.
        mShareModules.clear();

        for (PbShareDataInterface dataBean : beans) {

            // Null beans and beans with an empty app id are left out. SystemDataBean needs no
            // app id and is kept.
            if (dataBean == null || (!(dataBean instanceof PbShareDataInterface.SystemDataBean)
                    && TextUtils.isEmpty(dataBean.getAppId()))) {
                continue;
            }

            PbShareInterface item = null;

            if (dataBean instanceof PbShareDataInterface.SystemDataBean) {
                item = new PbSystemShare((PbShareDataInterface.SystemDataBean) dataBean);
            } else if (dataBean instanceof PbShareDataInterface.WxDataBean) {
                item = new PbTencentWXShare((PbShareDataInterface.WxDataBean) dataBean);
            } else if (dataBean instanceof PbShareDataInterface.WeiboDataBean) {
                item = new PbWeiBoShare((PbShareDataInterface.WeiboDataBean) dataBean);
            } else if (dataBean instanceof PbShareDataInterface.QQDataBean) {
                item = new PbTencentQQShare((PbShareDataInterface.QQDataBean) dataBean);
            }

            // An unknown bean subtype would add null here.
            mShareModules.add(item);
        }
        return this;
    }





    public void show(View parentView, Context context) {

        if (mShareModules.size() == 0) {
            return;
        }

        // 展示Pop
        if (this.popupWindow == null || this.popupWindow.getContentView().getContext() != context) {
            // The popup is built with the context passed in, again when another screen shows it.
            // Later calls from the same screen reuse it and only refresh the grid.
            this.popupWindow = new PbShareGridViewPopupWindow(mShareModules, context);
            if (mCallback != null) {
                this.popupWindow.setOnShareCallBack(mCallback);
            }
        } else {
            this.popupWindow.notifyDatasetChanged();
        }


        this.popupWindow.showAtLocation(parentView, Gravity.CENTER,0,0);


    }



    /**
     * The callback is kept and applied to the popup when it is created, or right away if it
     * already exists.
     */
    public PbShareManager setCallback(PbShareGridViewPopupWindow.onItemClick callback) {
        this.mCallback = callback;
        if (this.popupWindow != null) {
            this.popupWindow.setOnShareCallBack(callback);
        }
        return this;
    }




}
