/*
 * Pixel formats with numeric codes; Get picks by declaration position, so any argument outside 0
 * or 1 yields VFMT_YUV420P.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum VIDEO_FORMAT {
	VFMT_YUV420P(0),
	VFMT_ARGB32(30);

	private int value;
	private VIDEO_FORMAT(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}

	private static VIDEO_FORMAT Get(int value) {
		VIDEO_FORMAT[] _array = VIDEO_FORMAT.values();
		if (value >= _array.length || value < 0)
			return VFMT_YUV420P;
		else
			return _array[value];
	}
};
