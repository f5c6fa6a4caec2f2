/*
 * Names one video stream by user ID plus video number, with value equality.
 */
package com.qualerex.cloudroomvideosdk.model;

/** 用户ID和视频ID*/
public class UsrVideoId {
	public String userId; /**< 用户ID*/
	public short videoID;  /**< 视频ID*/
	
	public String toString(){
		return userId+" "+videoID;
	}
	
	private void UsrVideoId_setUserId(String userId) {
		this.userId = userId;
	}
	private String UsrVideoId_getUserId() {
		return this.userId;
	}
	
	@Override
	public boolean equals(Object obj){
		if(obj != null && obj instanceof UsrVideoId){
			UsrVideoId o = (UsrVideoId)obj;
			// Equal only when both the video number and the user ID string match.
			if(videoID == o.videoID && userId.equals(o.userId))
				return true;
			else
				return false;
		}
		return false;
	}
}
