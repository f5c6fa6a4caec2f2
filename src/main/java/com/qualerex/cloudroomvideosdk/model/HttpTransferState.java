/*
 * File transfer states whose value is their ordinal.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum HttpTransferState {
    HTTPFS_NULL,//未明确状态
    HTTPFS_QUEUE,//文件排队状态
    HTTPFS_TRANSFERING,//文件传输中
    HTTPFS_FINISHED;//文件传输完成(成功 or 失败)
    public int value(){
        return this.ordinal();
    }
    /**
     * Get(2) is HTTPFS_TRANSFERING; out-of-range input such as -1 or 4 gives HTTPFS_NULL.
     */
    private static HttpTransferState Get(int i){
        HttpTransferState[] pageTs = HttpTransferState.values();
        if(i >= pageTs.length || i<0) {
            return HTTPFS_NULL;
        }else{
            return pageTs[i];
        }

    }

}
