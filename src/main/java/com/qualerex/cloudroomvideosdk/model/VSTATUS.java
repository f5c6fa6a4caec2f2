package com.qualerex.cloudroomvideosdk.model;

//视频状态
//UNKNOWN-视频回调时固定状态
/*
 *变动情况
 *		|UNKNOWN	|NULL		|CLOSE		|OPEN		|OPENED
 *UNKNOWN-视频回调时固定状态
 *NULL_	|			|			|视频关闭					|视频打开	
 *CLOSE  |			|			|						|视频打开
 *OPEN  	|			|视频删除		|						|视频打开中
 *OPENED 	|			|视频删除		|视频关闭					|
 *	
 */
public enum VSTATUS{
    /**
     * The code values equal the ordinals, 0 through 4, so Get's position lookup matches value().
     */
    VUNKNOWN(0),/**< 未知状态, 数值 = 0 */	//回调时固定值，非真实视频状态
    VNULL(1),/**< 视频未创建*/		//未添加新视频, 数值 = 1
    VCLOSE(2),	/**< 视频当前关闭*/	//视频被设置为关闭, 数值 = 2
    VOPEN(3),/**< 视频当前打开中*/   //操作打开了视频, 但视频还没有启动成功, 数值 = 3
    VOPENING(4); /**< 视频已打开*/		//视频正常启动, 数值 = 4
    
    private int value;
    private VSTATUS(int value){
		this.value = value;
	}
    
    public int value(){
		return this.value;
	}
    /**
     * Input of 5 or more gives VUNKNOWN. There is no lower bound check, so a negative input throws
     * ArrayIndexOutOfBoundsException.
     */
    private static VSTATUS Get(int value){
		VSTATUS[] _array = VSTATUS.values();
		if (value >= _array.length){
			return VUNKNOWN;
		}
		return _array[value];
    }
}
