/*
 * Shares a screenshot of the current screen. doShare takes the top activity, asks PbScreenUtils
 * for a PNG, registers it in the media store to get a content uri, and opens the system chooser
 * with a send intent. A failed step shows a toast and stops; no activity means a silent return.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.sharemanager.PbScreenUtils;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;

/**
 * 系统分享：截取当前页面，交给 Android 的分享选择器
 */
public class PbSystemShare implements PbShareInterface<PbShareDataInterface.SystemDataBean> {

    private static final String TAG = "PbSystemShare";
    private PbShareDataInterface.SystemDataBean dataBean;

    public PbSystemShare(PbShareDataInterface.SystemDataBean dataBean) { this.dataBean = dataBean; }

    @Override
    public PbShareDataInterface.SystemDataBean getDataBean() { return dataBean; }

    @Override
    public void doShare() {
        Activity activity;
        try {
            activity = PbActivityStack.getInstance().currentActivity();
        } catch (Exception e) {
            activity = null;
        }
        if (activity == null) {
            return;
        }

        String path = PbScreenUtils.screenshot();
        if (path == null) {
            Toast.makeText(activity, "截屏失败，无法分享", Toast.LENGTH_SHORT).show();
            return;
        }

        // The image goes through the media store, so the receiving app gets a content:// uri.
        String uriString;
        try {
            // insertImage adds the file to the device's image collection with dataBean.typeName as
            // its title, so each share creates a new gallery entry; it returns null on failure,
            // which is handled below.
            uriString = MediaStore.Images.Media.insertImage(activity.getContentResolver(), path,
                    dataBean.typeName, null);
        } catch (Exception e) {
            PbLog.e(TAG, "insertImage failed: " + e.getMessage());
            uriString = null;
        }
        if (uriString == null) {
            Toast.makeText(activity, "截屏失败，无法分享", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriString));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Null when no installed app accepts an image/png send, so the user is told with a toast
        // instead.
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "没有可用于分享的应用", Toast.LENGTH_SHORT).show();
            return;
        }
        // typeName doubles as the chooser's title.
        activity.startActivity(Intent.createChooser(send, dataBean.typeName));
    }
}
