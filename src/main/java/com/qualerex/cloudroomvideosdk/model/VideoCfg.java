/*
 * Video quality settings: quality range, aspect ratio, resolution, frame rate and bitrate, with
 * defaults set by the constructor.
 */
package com.qualerex.cloudroomvideosdk.model;

/** 视频质量配置信息*/
public class VideoCfg {
	public static final int WHRATE_16_9 = 0; /**< 16:9 */
	public static final int WHRATE_4_3  = 1; /**< 4:3 */ 
	public static final int WHRATE_1_1  = 2; /**< 1:1 */ 
	
	/** 最低质量等级*/
	public int minQuality; 
	/** 最高质量等级*/
	public int maxQuality;
	/** 视频长宽比 (0:16:9), (1:4:3), (2:1:1)*/
	public int whRate;
	/** 视频大小*/
	public VIDEO_SIZE_TYPE sizeType;
	/** 帧数*/ 
	public int fps; 
	/** bps*/
    public int maxbps; 
	  	    
	/**
	 * Quality bounds, fps and maxbps start at -1; aspect ratio starts at 16:9 and size at 360P.
	 */
	public VideoCfg(){ 
		minQuality = -1;  
		maxQuality = -1;  
		whRate = WHRATE_16_9; 
		sizeType = VIDEO_SIZE_TYPE.VSIZE_SZ_360; 
		fps = -1;
		maxbps = -1;
	}
	 
	private  int VideoCfg_getFps(){
		return this.fps;
	}
	private void VideoCfg_setFps(int value){
		this.fps = value;
		
	}
};
