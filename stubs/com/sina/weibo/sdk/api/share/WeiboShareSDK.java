/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK (the Weibo SDK is
 * not served from a Maven repository). Only createWeiboAPI.
 *
 * The real SDK hands the share to the Weibo app through its own protocol, which this stand-in
 * can't speak. When Weibo is missing it tells the user so (offering the download, as the real SDK
 * does) and sendRequest returns false; when Weibo is there, it opens Weibo's own send screen with
 * the text, link or image. It never reports a share as done.
 */
package com.sina.weibo.sdk.api.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;

/**
 * createWeiboAPI returns a private implementation that keeps the context, the app key and one
 * download listener. Each of checkEnvironment, registerApp and sendRequest checks for the Weibo
 * app with a package lookup, and registerApp also needs a non-empty key. The dialog's cancel
 * button reports to the registered listener. sendRequest turns an image share into a media-store
 * picture, and a web page share into its title and link as plain text.
 */
public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPI(context, appKey);
    }

    private static class WeiboShareAPI implements IWeiboShareAPI {

        private static final String WEIBO_PACKAGE = "com.sina.weibo";

        private final Context context;
        private final String appKey;
        private IWeiboDownloadListener downloadListener;

        WeiboShareAPI(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean checkEnvironment(boolean showDownloadDialog) {
            if (isWeiboAppInstalled()) {
                return true;
            }
            if (showDownloadDialog) {
                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("未安装微博客户端，请先下载微博")
                        .setPositiveButton("下载", (d, w) -> {
                            Intent market = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + WEIBO_PACKAGE));
                            if (market.resolveActivity(context.getPackageManager()) != null) {
                                market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(market);
                            }
                        })
                        .setNegativeButton("取消", (d, w) -> {
                            if (downloadListener != null) {
                                downloadListener.onCancel();
                            }
                        })
                        .show();
            }
            return false;
        }

        @Override
        public boolean registerApp() {
            return !TextUtils.isEmpty(appKey) && isWeiboAppInstalled();
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
            this.downloadListener = listener;
        }

        @Override
        public boolean sendRequest(SendMessageToWeiboRequest request) {
            if (!isWeiboAppInstalled() || request == null || request.message == null
                    || request.message.mediaObject == null) {
                return false;
            }
            BaseMediaObject media = request.message.mediaObject;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WEIBO_PACKAGE);
            if (media instanceof ImageObject) {
                Bitmap image = ((ImageObject) media).getImage();
                if (image == null) {
                    return false;
                }
                String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), image, "weibo", null);
                if (uri == null) {
                    return false;
                }
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            } else if (media instanceof TextObject) {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, ((TextObject) media).text);
            } else if (media instanceof WebpageObject) {
                WebpageObject page = (WebpageObject) media;
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, page.title + "\n" + page.actionUrl);
            } else {
                return false;
            }
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
    }
}
