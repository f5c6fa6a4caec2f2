/*
 * Recording settings with defaults: 12 fps, 600000 maximum bit rate, QP 28 and a 1280x720 output.
 */
package com.qualerex.cloudroomvideosdk.model;

public class RecordCfg {
    /**
     * The non-zero flags are separate bits, meant to be ORed together into recDataType.
     */
    public static final int REC_AV_DEFAULT = 0;//默认
    public static final int REC_AUDIO_LOC = 1;	//录制本地音频
    public static final int REC_AUDIO_OTHER = 2;//录制其他音频
    public static final int REC_VIDEO = 4;//录制视频

    public int fps=12;
    public String filePathName;
    public int maxBPS=600*1000;//最大比特律默认600K
    public int defaultQP=28;
    public Size dstResolution=new Size(1280,720);//视频目标输出分辨率
    /**
     * 0|1|2|4 is 7, so by default both audio sources and video are recorded.
     */
    public int recDataType=REC_AV_DEFAULT|REC_AUDIO_LOC|REC_AUDIO_OTHER|REC_VIDEO;//录制内容
    public boolean isUploadOnRecording=false;//是否录制过程中上传
    private int RecordCfg_getFps(){
        return this.fps;
    }
    private void RecordCfg_setFps(int fps){
        this.fps=fps;
    }
    private String RecordCfg_getFilePathName(){
        return filePathName;
    }
    private void RecordCfg_setFilePathName(String recordName){
        filePathName=recordName;
    }

}
