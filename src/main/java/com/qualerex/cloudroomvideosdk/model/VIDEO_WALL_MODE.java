/*
 * Video wall layouts, whose numeric code is their declaration position.
 */
package com.qualerex.cloudroomvideosdk.model;

/** 视频轮播模式类型*/
public enum VIDEO_WALL_MODE {
	/** 横向PageView分屏，一个分屏只有一个视频窗口*/
	VLO_1v1_M,
	/** 横向PageView分屏，一个分屏可以有多个视频窗口*/
	VLO_WALL1_M,
	/** 二等分显示  */
	VLO_WALL2,
	/** 四等分显示  */
	VLO_WALL4,
	/** 五等分显示 */
	VLO_WALL5_M,
	/** 六等分显示 */
	VLO_WALL6_M,
	/** 九等分显示 */
	VLO_WALL9,
	/** 十三等分显示 */
	VLO_WALL13_M,
	/** 16等分显示 */
	VLO_WALL16,
	/** 25等分显示 */
	VLO_WALL25;

	private int value() {
		return this.ordinal();
	}

	private static VIDEO_WALL_MODE Get(int value) {
		VIDEO_WALL_MODE[] _array = VIDEO_WALL_MODE.values();
		// Codes past the last layout, or negative ones, fall back to the two-way split; e.g.
		// Get(3) gives VLO_WALL4 and Get(10) gives VLO_WALL2.
		if (value >= _array.length || value < 0)
			return VLO_WALL2;
		else
			return _array[value];
	}
};
