/*
 * Identifies a sub page by user ID, null by default, and page number, 0 by default.
 */
package com.qualerex.cloudroomvideosdk.model;

//复合Page=userid+pageid，需要进行唯一标记
public class SubPage {
    public String userID=null;
    public short pageID=0;
    private void SubPage_setUserID(String userID){
        this.userID=userID;
    }
    private String SubPage_getUserID(){
        return this.userID;
    }
};
