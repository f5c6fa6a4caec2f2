/*
 * Shares to WeChat through its open SDK. doShare sets up one process-wide API object, checks that
 * WeChat is installed and maps the bean's destination code to a scene; shareMessage then builds a
 * web page, text or image message from contentType and sends it. Web page messages carry a
 * thumbnail made from the app icon, image messages one made from a fresh screenshot, both scaled
 * to 150 by 150 and JPEG encoded by bmpToByteArray. A missing link and a failed send show short
 * toasts on the bean's activity.
 */
package com.galrero.pbmobile.sharemanager.sharedestination;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.sharemanager.PbScreenUtils;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class PbTencentWXShare implements PbShareInterface<PbShareDataInterface.WxDataBean>{


    /**
     * Static, so it is created and registered with the first bean's app id and activity and reused
     * by every later instance, even one whose bean has a different app id.
     */
    private static IWXAPI api;
    private PbShareDataInterface.WxDataBean dataBean;
    /**
     * A desType that matches neither code leaves the current value, so it stays 0 unless an
     * earlier doShare on this instance set 1.
     */
    private int scene = 0;      // 0 好友会话, 1 朋友圈

    public PbTencentWXShare(PbShareDataInterface.WxDataBean dataBean){ this.dataBean = dataBean; }

    @Override
    public PbShareDataInterface.WxDataBean getDataBean() { return dataBean; }

    @Override
    public void doShare() {
        initApi(this.dataBean.activity);

        if(!api.isWXAppInstalled())
        {
            Toast.makeText(dataBean.activity, "请先安装微信!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Example: desType "1" gives scene 1 and "0" gives scene 0; a null desType throws in this
        // string switch.
        switch (dataBean.desType) {
            case PbShareDataInterface.TYPE_DES_WX_TOFRIEND:
                scene = 0;
                break;
            case PbShareDataInterface.TYPE_DES_WX_CONNECTION:
                scene = 1;
                break;
        }

        shareMessage();
    }

    private void initApi(Activity context) {
        if (api == null) {
            // Registration runs once, together with creation; later calls skip both.
            api = WXAPIFactory.createWXAPI(context, dataBean.appid, true);
            api.registerApp(this.dataBean.appid);

        }
    }


    private void shareMessage() {


        WXMediaMessage msg = new WXMediaMessage();

        int type = -1;

        // Codes "0", "1" and "3" map to branches 0, 2 and 1; type stays -1 for any other value and
        // lands in the default screenshot branch.
        switch (this.dataBean.contentType)
        {
            case PbShareDataInterface.TYPE_CONTENT_URL:     // 网页
                type = 0;
                break;
            case PbShareDataInterface.TYPE_CONTENT_SCREENSHOT:    // 截屏
                type = 2;
                break;
            case PbShareDataInterface.TYPE_CONTENT_WORD:
                type = 1;
                break;
        }

        switch (type) {
            case 0:
                // An empty link stops the share with a toast and sends nothing.
                if (TextUtils.isEmpty(this.dataBean.webShareUrl)) {
                    Toast.makeText(this.dataBean.activity, "网页连接不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = this.dataBean.webShareUrl;

                msg.mediaObject = webpage;
                // A missing title falls back to the link itself and a missing description to a
                // fixed prompt.
                msg.title = (TextUtils.isEmpty(this.dataBean.title)) ? this.dataBean.webShareUrl : this.dataBean.title;
                msg.description = (TextUtils.isEmpty(this.dataBean.content)) ? "点击查看": this.dataBean.content;

                // 生成缩略图设置到微信分享的消息中
                Bitmap bmp = BitmapFactory.decodeResource(this.dataBean.activity.getResources(), R.drawable.pb_icon);
                // The app icon is scaled to THUMB_SIZE on each side, so a non-square icon is
                // stretched.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
                msg.thumbData = bmpToByteArray(thumbBmp, true);

                break;
            case 1:
                WXTextObject textObj = new WXTextObject();
                textObj.text = this.dataBean.content;


                msg.mediaObject = textObj;
                // Text messages carry the content both as the text object and as the description.
                msg.description =this.dataBean.content;
                break;
            case 2:
            default:
                Bitmap imageBitmap = BitmapFactory.decodeFile(PbScreenUtils.screenshot());
                // A screenshot that cannot be decoded ends the share with no toast.
                if (imageBitmap == null) {
                    return;
                }


                msg.mediaObject = new WXImageObject(imageBitmap);

                // 生成缩略图设置到微信分享的消息中
                Bitmap thumb = Bitmap.createScaledBitmap(imageBitmap, THUMB_SIZE, THUMB_SIZE, true);
                // The full-size bitmap is recycled only after the image object and the thumbnail
                // have both been built from it.
                imageBitmap.recycle();
                msg.thumbData = bmpToByteArray(thumb, true);

                int length = msg.thumbData.length;

                break;
        }




        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        // sendReq returning false means WeChat did not take the request; that case gets a retry
        // toast.
        boolean sendReq = api.sendReq(req);

        if (!sendReq) {
            Toast.makeText(this.dataBean.activity, "分享失败，请稍后再试!", Toast.LENGTH_SHORT).show();
        }
    }


    // 缩略图边长
    private static final int THUMB_SIZE = 150;

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 50 keeps the thumbnail bytes small.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
        // With needRecycle true the input bitmap is unusable after this call; both callers here
        // pass true.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        // close has no effect on a ByteArrayOutputStream, so the catch only logs.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



}
