/*
 * Whiteboard description: its page, title, width and height, all set together by the constructor.
 */
package com.qualerex.cloudroomvideosdk.model;

/** 白板信息*/
public class WBoard {
	/** 白板的页面*/
	public SubPage page;
	/** 白板的名称*/
	public String title;
	/** 白板的宽度*/
	public int width;
	/** 白板的高度*/
	public int height;
	
	public WBoard(SubPage page, String title, int width, int height) {
		this.page = page;
		this.title = title;
		this.width = width;
		this.height = height;
	}
}
