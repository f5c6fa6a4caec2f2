/*
 * Shares to the QQ app through the Tencent SDK. doShare creates a Tencent instance from the bean's
 * app id and activity, checks that the QQ package is installed, then shareToQQ builds a parameter
 * bundle: a link share when contentType is the URL code and shareUrl is set, otherwise a
 * screenshot share. The SDK instance is rebuilt on each doShare, while the listener is created
 * once per share object and reused.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.sharemanager.PbScreenUtils;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

public class PbTencentQQShare implements PbShareInterface<PbShareDataInterface.QQDataBean>{

    private Tencent tencent;
    private IUiListener uiListener;
    private PbShareDataInterface.QQDataBean dataBean;

    @Override
    public PbShareDataInterface.QQDataBean getDataBean() { return dataBean; }

    public PbTencentQQShare(PbShareDataInterface.QQDataBean dataBean){ this.dataBean = dataBean; }

    @Override
    public void doShare() {

        // shareToQQ and shareToQZone both read this field, so doShare must set it before either
        // runs.
        tencent = Tencent.createInstance(dataBean.appid, dataBean.activity);

        if(!isQQClientAvailable(dataBean.activity))
        {
            Toast.makeText(dataBean.activity, "请先安装QQ软件!", Toast.LENGTH_SHORT).show();
            return;
        }
        shareToQQ();
    }




    private void shareToQQ() {
        Bundle params = new Bundle();
        // Example: contentType "0" with shareUrl set sends title, summary, link and app name;
        // contentType "1", or "0" with an empty shareUrl, sends a new screenshot path as
        // imageLocalUrl while still passing title, summary and the possibly empty link.
        if (!TextUtils.isEmpty(dataBean.shareUrl) && PbShareDataInterface.TYPE_CONTENT_URL.equals(dataBean.contentType)) {
            params.putInt("req_type", 1);
            params.putString("title", dataBean.title);
            params.putString("summary", dataBean.content);
            params.putString("targetUrl", dataBean.shareUrl);
            // The app name comes from the app's own string resources.
            params.putString("appName", dataBean.activity.getResources().getString(R.string.IDS_APP_NAME));
            tencent.shareToQQ(dataBean.activity, params, getUiListener());

        } else {
            params.putInt("req_type", 5);
            params.putString("title", dataBean.title);
            // The screenshot is taken at share time, after the grid popup has been dismissed.
            params.putString("imageLocalUrl", PbScreenUtils.screenshot());
            params.putString("targetUrl", dataBean.shareUrl);
            params.putString("summary", dataBean.content);
            tencent.shareToQQ(dataBean.activity, params, getUiListener());
        }
    }


    @SuppressWarnings("unused")
    private void shareToQZone() {


        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", dataBean.title);
        params.putString("summary", dataBean.content);
        params.putString("targetUrl", dataBean.shareUrl);
        // QZone takes the bean's list of local image paths rather than a screenshot.
        params.putStringArrayList("imageUrl", dataBean.imageLocalPath);

        tencent.shareToQzone(dataBean.activity, params, getUiListener());

    }



    /**
     * 检测QQ是否安装
     */
    public static boolean isQQClientAvailable(Context mContext) {
        final PackageManager packageManager = mContext.getPackageManager();
        // Scans every installed package for the QQ package name; flag 0 asks for no extra package
        // details. Returns false when the list is null or has no match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }




    private IUiListener getUiListener() {

        // Built once per share object and returned on later calls; its three callbacks have empty
        // bodies, so no outcome reaches the caller.
        if (uiListener == null) {
            uiListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                }

                @Override
                public void onError(UiError uiError) {
                }

                @Override
                public void onCancel() {
                }
            };
        }
        return uiListener;
    }


    /**
     * Reports every result as handled, whatever the codes.
     */
    public boolean doShareCallback(int requestCode, int resultCode, Intent data) {
        return true;
    }
}
