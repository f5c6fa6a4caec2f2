/*
 * Plain public-field beans carry everything one share destination needs: app id, display name and
 * icon for the grid, a destination code, the content to send and the screen or context to launch
 * from. PbShareManager.setDatas picks the matching share class from each bean's runtime type and
 * drops beans whose getAppId() is empty, except SystemDataBean. The grid popup reads getTypeName
 * and getTypeIconResId for each cell and hands getDesType to the click callback. Callers fill the
 * fields directly before passing beans in, and nothing reads the content fields until doShare
 * runs.
 */
package com.galrero.pbmobile.sharemanager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public interface PbShareDataInterface {

    String WX_FRIEND = "朋友圈";
    String WX = "微信";
    String QQ = "QQ";

    /**
     * PbTencentWXShare maps these three codes to its web page, screenshot and text branches, and
     * any other non-null value falls into its screenshot branch; PbTencentQQShare only tests for
     * TYPE_CONTENT_URL.
     */
    String TYPE_CONTENT_URL = "0";
    String TYPE_CONTENT_SCREENSHOT = "1";
    String TYPE_CONTENT_WORD = "3";

    /**
     * PbTencentWXShare sends to a chat for TYPE_DES_WX_TOFRIEND and to scene 1 for
     * TYPE_DES_WX_CONNECTION and reads no other code; the popup passes the code unchanged to its
     * click callback.
     */
    String TYPE_DES_WX_TOFRIEND = "0";
    String TYPE_DES_WX_CONNECTION = "1";
    String TYPE_DES_QQ_TOFRIEND = "2";
    String TYPE_DES_WEIBO = "3";

    String getTypeName();

    int getTypeIconResId();

    String getAppId();

    String getDesType();


    class WxDataBean implements PbShareDataInterface {

        public String appid;
        public String typeName;  // 类型的显示名称
        public int iconRes;      // 类型的显示图标
        public String desType;      // 分享到微信的哪个位置

        /**
         * PbTencentWXShare switches on this string, so it must be non-null when doShare runs.
         */
        public String contentType;      // 内容的类型，分链接,图片,文字
        public String title;        // 分享的标题
        public String content;      // 分享的描述
        public String webShareUrl;     // 网页链接
        public ArrayList<String> imageLocalPath;
        /**
         * Used as the context for the WeChat API, for toasts and for resources, so it must be set
         * before doShare.
         */
        public Activity activity;   // 调起微信的页面activity





        @Override
        public String getTypeName() { return typeName; }

        @Override
        public int getTypeIconResId() { return iconRes;}

        @Override
        public String getAppId() { return appid; }

        @Override
        public String getDesType() { return desType; }

    }

    class QQDataBean implements PbShareDataInterface {
        public String appid;
        public String desType;

        /**
         * Only TYPE_CONTENT_URL together with a non-empty shareUrl gives a link share; any other
         * combination shares a fresh screenshot.
         */
        public String contentType;      // 内容的类型，分链接,图片,文字
        public String title;        // 分享的标题
        public String content;      // 分享的描述
        public String shareUrl;     // 网页链接
        /**
         * Only the QZone request reads this list; the QQ request takes the screenshot path
         * instead.
         */
        public ArrayList<String> imageLocalPath;  // 本地分享时，需要的图片路径
        public Activity activity;

        public String typeName;  // 类型的显示名称
        public int typeIconRes;      // 类型的显示图标

        @Override
        public String getTypeName() { return typeName; }

        @Override
        public int getTypeIconResId() { return typeIconRes;}

        @Override
        public String getAppId() { return appid; }

        @Override
        public String getDesType() { return desType; }
    }

    class WeiboDataBean implements PbShareDataInterface{
        public String appid;
        /**
         * Weibo picks its content by this int rather than a contentType string: 0 with a non-empty
         * shareUrl gives a web page, 1 gives text, anything else a screenshot.
         */
        public int type;     // 调起微博的类型  0是网页, 1是文字分享  2截屏
        public String desType;


        public String title;
        public String content;
        public String shareUrl;
        /**
         * For a web page share the first entry is decoded as the thumbnail source, so it needs at
         * least one entry in that case.
         */
        public ArrayList<String> imageLocalPath;
        public Context context;

        public String typeName;  // 类型的显示名称
        public int typeIconRes;      // 类型的显示图标

        @Override
        public String getTypeName() { return typeName; }

        @Override
        public int getTypeIconResId() { return typeIconRes;}

        @Override
        public String getAppId() { return appid; }

        @Override
        public String getDesType() { return desType; }
    }


    /**
     * SystemDataBean has no app id of its own. Its getAppId() returns "", and setDatas keeps it
     * all the same.
     */
    class SystemDataBean implements PbShareDataInterface{

        public int type;
        public String typeName;
        public int typeIconRes;
        public String desType;

        @Override
        public String getTypeName() { return typeName; }

        @Override
        public int getTypeIconResId() { return typeIconRes;}

        @Override
        public String getAppId() { return ""; }

        @Override
        public String getDesType() { return desType; }
    }



}
