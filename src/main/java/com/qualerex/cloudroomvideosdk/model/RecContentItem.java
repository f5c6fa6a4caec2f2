/*
 * One placed item in a recording layout: a content type and a target rectangle.
 */
package com.qualerex.cloudroomvideosdk.model;

import android.graphics.Rect;

import java.util.HashMap;

public class RecContentItem {
    public Rect itemRt;//目标位置
    /**
     * Empty per item, and visible only to this package and subclasses.
     */
    protected HashMap<String, String> itemDat = new HashMap<>();
    public REC_VCONTENT_TYPE itemType;
    public RecContentItem(REC_VCONTENT_TYPE itemType,Rect itemRt){
        this.itemType=itemType;
        this.itemRt=itemRt;
    }
}
