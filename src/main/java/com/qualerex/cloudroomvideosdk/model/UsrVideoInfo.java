/*
 * Adds the capture device's name and path to a user-video identity.
 */
package com.qualerex.cloudroomvideosdk.model;

/** 用户视频播放相关信息*/
public class UsrVideoInfo extends UsrVideoId{
	public String videoName;     /**< 视频设备名称*/
	public String videoDevPath;  /**< 视频设备路径*/
}
