package com.qualerex.cloudroomvideosdk.model;

/** 视频质量分辨率类型 */
public enum VIDEO_SIZE_TYPE {
	/** 128P */
	VSIZE_SZ_128(2),
	/** 160P */
	VSIZE_SZ_160(3),
	/** 192P */
	VSIZE_SZ_192(4),
	/** 256P */
	VSIZE_SZ_256(5),
	/** 288P CIF*/
	VSIZE_SZ_288(6),
	/** 320P VGA*/
	VSIZE_SZ_320(7),
	/** 360P */
	VSIZE_SZ_360(8),
	/** 400P */
	VSIZE_SZ_400(9),
	/** 480P */
	VSIZE_SZ_480(10),
	/** 576P */
	VSIZE_SZ_576(11),
	/** 720P 高清*/
	VSIZE_SZ_720(12),
	/** 1080P 全高清*/
	VSIZE_SZ_1080(13);
	
	/**
	 * Numeric code for the size; codes start at 2, so they differ from the ordinal.
	 */
	private int value;
	private VIDEO_SIZE_TYPE(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}

	/**
	 * Indexes by declaration position, not by value(): 0 gives VSIZE_SZ_128 and 2 gives
	 * VSIZE_SZ_192. Negative input or input of 12 and above falls back to VSIZE_SZ_128.
	 */
	private static VIDEO_SIZE_TYPE Get(int value) {
		VIDEO_SIZE_TYPE[] _array = VIDEO_SIZE_TYPE.values();
		if (value >= _array.length || value < 0)
			return VSIZE_SZ_128;
		else
			return _array[value];
	}
};
