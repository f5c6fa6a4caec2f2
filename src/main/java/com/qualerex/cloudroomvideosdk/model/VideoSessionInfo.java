package com.qualerex.cloudroomvideosdk.model;

/** 当前视频会话信息；没有会话时 meetingID 为 0 */
public class VideoSessionInfo {
    /** 呼叫ID */
    public String callID;
    /** 对方用户ID */
    public String peerID;
    /** 会议ID */
    public int meetingID;
}
