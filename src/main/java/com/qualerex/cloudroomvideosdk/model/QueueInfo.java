package com.qualerex.cloudroomvideosdk.model;

/** 队列信息 */
public class QueueInfo {
    /** 队列ID */
    public int queID;
    /** 队列名称 */
    public String name;
}
