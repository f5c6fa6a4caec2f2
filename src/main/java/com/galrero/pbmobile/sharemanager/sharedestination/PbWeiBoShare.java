/*
 * Shares to Weibo through its SDK. doShare creates the API from the bean's context and app id,
 * registers the app when the environment check passes, registers a download listener when Weibo is
 * missing, then builds one message chosen by the bean's int type: a web page with a thumbnail from
 * the first image path, plain text, or a fresh screenshot. The request is sent whether or not the
 * app is installed.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.galrero.pbmobile.sharemanager.PbScreenUtils;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;

public class PbWeiBoShare implements PbShareInterface<PbShareDataInterface.WeiboDataBean>{

    PbShareDataInterface.WeiboDataBean dataBean;
    Context context;
    /**
     * The context is copied once here, so later changes to dataBean.context are not seen.
     */
    public PbWeiBoShare(PbShareDataInterface.WeiboDataBean dataBean) { this.dataBean = dataBean; this.context = dataBean.context; }

    IWeiboShareAPI weiboApi;
    @Override
    public void doShare() {

        // A new API object is created on every share, unlike the static one in the WeChat share.
        weiboApi = WeiboShareSDK.createWeiboAPI(context,this.dataBean.appid);

        // Registration happens only when the environment check passes; the send below runs either
        // way.
        if (weiboApi.checkEnvironment(true)) {
            weiboApi.registerApp();
        }
        if (!weiboApi.isWeiboAppInstalled())
        {
            // The listener only shows a toast when the user cancels the download offer.
            weiboApi.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel()
                {
                    Toast.makeText(context,"download WeiBo Please!",Toast.LENGTH_SHORT).show();
                }

            });
        }
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();

        // A millisecond timestamp serves as the transaction id, as in the WeChat share.
        request.transaction = String.valueOf(System.currentTimeMillis());

        WeiboMessage msg = new WeiboMessage();
        // Example: type 0 with shareUrl set makes a web page; type 0 with no link falls to the
        // else branch and shares a screenshot, not text; type 1 always shares text.
        if(this.dataBean.shareUrl != null && !this.dataBean.shareUrl.isEmpty() && dataBean.type == 0)
        {
            WebpageObject mediaObject = new WebpageObject();
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = dataBean.title;
            mediaObject.description = dataBean.content;
            Bitmap b = BitmapFactory.decodeFile(dataBean.imageLocalPath.get(0));
            // The thumbnail is 150x150. The source bitmap is recycled once it has been scaled, unless it is the thumbnail itself.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(b, THUMB_SIZE, THUMB_SIZE, true);
            if (thumbBmp != b) {
                b.recycle();
            }
            mediaObject.setThumbImage(thumbBmp);
            mediaObject.actionUrl = dataBean.shareUrl;
            // The title doubles as the default text.
            mediaObject.defaultText = dataBean.title;
            msg.mediaObject = mediaObject;
        }else if (dataBean.type == 1){
            TextObject textObject = new TextObject();
            textObject.text = dataBean.content;
            msg.mediaObject = textObject;

        }else {
            ImageObject imageObject= new ImageObject();
            // The screenshot is taken at share time; decodeFile returns null for an unreadable
            // file, and that value goes into the image object.
            Bitmap  scr = BitmapFactory.decodeFile(PbScreenUtils.screenshot());
            imageObject.setImageObject(scr);
            msg.mediaObject = imageObject;
        }
        request.message  = msg;
        weiboApi.sendRequest(request);
    }

    private static final int THUMB_SIZE = 150;
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored by the encoder.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public PbShareDataInterface.WeiboDataBean getDataBean() { return dataBean; }


}
