/*
 * Audio status codes whose int values equal their positions.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum ASTATUS {
    AUNKNOWN(0),
    ANULL(1),
    ACLOSE(2),
    AOPEN(3),
    AOPENING(4);
    private int value;
    ASTATUS(int value) {
        this.value=value;
    }
    public int value(){
        return this.value;
    }
    /**
     * Indexes values() directly, so Get(3) is AOPEN, while Get(-1) or Get(5) gives AUNKNOWN.
     */
    private static ASTATUS Get(int i){
        ASTATUS[] pageTs = ASTATUS.values();
        if(i >= pageTs.length || i<0) {
            return AUNKNOWN;
        }else{
            return pageTs[i];
        }

    }
}
