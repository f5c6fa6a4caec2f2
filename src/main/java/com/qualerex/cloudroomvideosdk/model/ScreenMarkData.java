/*
 * A screen mark from one user window: user, window number, mouse position bytes and a color. The
 * private helpers convert the color between an Android color int and a packed int whose low byte
 * maps to red and high byte to blue.
 */
package com.qualerex.cloudroomvideosdk.model;

import android.graphics.Color;

public class ScreenMarkData {
    public String userID;
    public short useridSN;//屏幕标记，同一个用户多窗口用到
    public byte[] mousePosSeq;
    public int color;
    /**
     * The low byte becomes red and bits 16–23 become blue, and Color.rgb makes the result opaque;
     * for example, 0x0000FF becomes opaque red.
     */
    private void setBGRColor(int gbBGR)
    {
        int b = gbBGR&0xFF;
        int g = (gbBGR>>8)&0xFF;
        int r = (gbBGR>>16)&0xFF;
        color = Color.rgb(b,g,r);
    }
    /**
     * Moves red back to the low byte and blue to bits 16–23, and sets the alpha byte, so opaque
     * red returns 0xFF0000FF.
     */
    private int getBGRColor(){
        int b, g, r;
        b=(color&0x000000ff)<<16;
        g=(color>>8&0x000000ff)<<8;
        r=(color>>16&0x000000ff);

        return r | 0xff000000 | g | b;
    }
    private String ScreenMarkData_getUserID(){
        return this.userID;
    }
    private void ScreenMarkData_setUserID(String userID){
        this.userID=userID;
    }
    private short ScreenMarkData_getUseridSN(){
        return this.useridSN;
    }
    private void ScreenMarkData_setUseridSN(short useridSN){
        this.useridSN=useridSN;
    }
    /**
     * Always allocates a new array of posDotCnt bytes, replacing any previous sequence.
     */
    private byte[] getMousePosSeq(int posDotCnt){
        mousePosSeq=new byte[posDotCnt];
        return this.mousePosSeq;
    }
}
