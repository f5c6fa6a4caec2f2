/*
 * Holds one encoded media frame: data buffer, size, key-frame and parameter-set flags, and
 * timestamp; toString omits the buffer and timestamp.
 */
package com.qualerex.tool;

public class MedaiEncodeRslt {

	byte rsltData[] = null;
	int rsltDataSize = 0; 
	boolean isKeyFrame = false;
	boolean hasPPSSPS = false; 
	long presentationTimeUs = 0;

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("rsltDataSize:").append(rsltDataSize).append(" isKeyFrame:").append(isKeyFrame).append(" hasPPSSPS:").append(hasPPSSPS);

		return sb.toString();
	}

}
