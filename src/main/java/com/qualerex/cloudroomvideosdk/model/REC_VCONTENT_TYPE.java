/*
 * Content kinds a recording item can show, valued by ordinal.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum REC_VCONTENT_TYPE {
    RECVTP_VIDEO,//摄像头
    RECVTP_PIC,
    RECVTP_SCREEN, //屏幕共享
    RECVTP_MEDIA,//媒体
    RECVTP_TIMESTAMP;//时间戳
    public int value(){
        return this.ordinal();
    }
    /**
     * Get(4) is RECVTP_TIMESTAMP; any index outside 0–4 gives RECVTP_VIDEO.
     */
    private static REC_VCONTENT_TYPE Get(int i){
        REC_VCONTENT_TYPE[] pageTs = REC_VCONTENT_TYPE.values();
        if(i >= pageTs.length || i<0) {
            return RECVTP_VIDEO;
        }else{
            return pageTs[i];
        }

    }
}
