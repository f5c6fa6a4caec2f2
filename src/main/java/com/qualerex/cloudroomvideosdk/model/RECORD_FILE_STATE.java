/*
 * Upload states of a recorded file, valued by ordinal.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum RECORD_FILE_STATE {
    RFS_NoUpload,//未上传
    RFS_Uploading,//正在上传
    RFS_Uploaded,//已上传
    RFS_UploadFail;//上传失败
    public int value(){
        return this.ordinal();
    }
    /**
     * Get(2) is RFS_Uploaded; any index outside 0–3 gives RFS_NoUpload.
     */
    private static RECORD_FILE_STATE Get(int i){
        RECORD_FILE_STATE[] pageTs = RECORD_FILE_STATE.values();
        if(i >= pageTs.length || i<0) {
            return RFS_NoUpload;
        }else{
            return pageTs[i];
        }

    }
}
