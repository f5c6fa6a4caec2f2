/*
 * Holds one raw video frame: format, time, camera number, size and bytes.
 */
package com.qualerex.cloudroomvideosdk.model;

public class RawFrame {
    public VIDEO_FORMAT fmt;
    public int frmTime;
    public int camShowNo;
    public int frameHeight;
    public int frameWidth;
    public byte[] dat;
    /**
     * Returns dat unchanged when its length already equals datLen, so reused bytes are not
     * cleared; otherwise it allocates a new array of datLen bytes.
     */
    private byte[] getDat(int datLen){
        if(dat==null||dat.length!=datLen)
            dat=new byte[datLen];
        return dat;
    }
}
