/*
 * Reasons media playback stopped, valued by ordinal.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum MEDIA_STOP_REASON {
    MEDIA_CLOSE,//媒体被关闭
    MEDIA_FINI,     //视频播放完成
    MEDIA_FILEOPEN_ERR,//文件打开错误
    MEDIA_FORMAT_ERR,//文件格式不支持
    MEDIA_UNSUPPORT,//媒体文件格式不支持
    MEDIA_EXCEPTION;//异常错误
    public int value(){
        return this.ordinal();
    }
    /**
     * Get(2) is MEDIA_FILEOPEN_ERR; any index outside 0–5 gives MEDIA_CLOSE.
     */
    private static MEDIA_STOP_REASON Get(int i){
        MEDIA_STOP_REASON[] pageTs = MEDIA_STOP_REASON.values();
        if(i >= pageTs.length || i<0) {
            return MEDIA_CLOSE;
        }else{
            return pageTs[i];
        }

    }
}
