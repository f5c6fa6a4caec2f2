/*
 * Queue status: position, waiting time and queue ID, all defaulting to 0.
 */
package com.qualerex.cloudroomvideosdk.model;

public class QueuingInfo {
    public int position;
    public int queuingTime;
    public int queID;
    private void QueuingInfo_setQueID(int id){
        this.queID=id;
    }
    private int QueuingInfo_getQueID(){
        return this.queID;
    }
}
