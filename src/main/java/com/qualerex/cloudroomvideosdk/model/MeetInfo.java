package com.qualerex.cloudroomvideosdk.model;

/** 会议信息 */
public class MeetInfo {
    /** 会议ID */
    public int ID;
    /** 会议密码 */
    public String pswd;
}
