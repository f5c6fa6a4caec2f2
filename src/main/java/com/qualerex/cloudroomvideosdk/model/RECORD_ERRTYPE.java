/*
 * Recording error kinds, valued by ordinal.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum RECORD_ERRTYPE {
    ERR_NULL,
    CATCH_SCREEN_ERR,//抓屏失败
    RECORD_MAX,//已经超出录机可生成视频的最大数
    NO_DISK,//磁盘没有空间了，错误可以是cache不足或者保存不足
    OTHRE_ERR;
    public int value(){
        return this.ordinal();
    }
    /**
     * Get(3) is NO_DISK; any index outside 0–4 gives OTHRE_ERR.
     */
    private static RECORD_ERRTYPE Get(int i) {
        RECORD_ERRTYPE[] pageTs = RECORD_ERRTYPE.values();
        if(i >= pageTs.length || i<0) {
            return OTHRE_ERR;
        }else{
            return pageTs[i];
        }

    }

}
