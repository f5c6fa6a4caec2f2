/*
 * A recorded file as listed for display, with its upload state and progress.
 */
package com.qualerex.cloudroomvideosdk.model;

import java.util.Comparator;

public class RecordFileShow {
    public String fileName;//文件名，不带路径
    public RECORD_FILE_STATE state=RECORD_FILE_STATE.RFS_NoUpload;
    public long startTime;//文件开始时间
    public int uploadPercent=0;//上传进度
    public int fileSize=0;
    /**
     * Orders by startTime, oldest first. It compares instead of subtracting, so a long difference
     * is never truncated to an int.
     */
    public static Comparator<RecordFileShow> OPERATER = new Comparator<RecordFileShow>() {
        @Override
        public int compare(RecordFileShow lsvi1, RecordFileShow lsvi2) {
            int nRslt=0;
            if(lsvi1.startTime > lsvi2.startTime){
                nRslt=1;
            }else if(lsvi1.startTime < lsvi2.startTime){
                nRslt=-1;
            }
            return nRslt;
        }
    };

}
