/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.ImageObject: an image share.
 * Only the members that the app uses.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

    private Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        this.image = bitmap;
    }

    public Bitmap getImage() {
        return image;
    }
}
