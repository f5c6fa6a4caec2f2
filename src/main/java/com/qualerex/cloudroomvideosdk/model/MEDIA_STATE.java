/*
 * Media playback states, valued by ordinal.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum  MEDIA_STATE {
    MEDIA_START,//媒体播放开始
    MEDIA_PAUSE,       //媒体播放暂停
    MEDIA_STOP;       //媒体播放停止
    public int value(){
        return this.ordinal();
    }
    /**
     * Get(1) is MEDIA_PAUSE; any index outside 0–2 gives MEDIA_STOP.
     */
    private static MEDIA_STATE Get(int i){
        MEDIA_STATE[] pageTs = MEDIA_STATE.values();
        if(i >= pageTs.length || i<0) {
            return MEDIA_STOP;
        }else{
            return pageTs[i];
        }

    }
}
