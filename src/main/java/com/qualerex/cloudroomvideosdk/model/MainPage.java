/*
 * The same three main pages as MAIN_PAGE_TYPE, with explicit values equal to their positions.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum MainPage {
    MAINPAGE_VIDEOWALL(0),
    MAINPAGE_SHARE(1),
    MAINPAGE_WHITEBOARD(2);
    private int value;
    MainPage(int value) {
        this.value=value;
    }
    public int value(){
        return this.value;
    }
    /**
     * Indexing values() by i works because each value equals its position; Get(2) is
     * MAINPAGE_WHITEBOARD and Get(3) is MAINPAGE_VIDEOWALL.
     */
    private static MainPage Get(int i){
        MainPage[] pageTs = MainPage.values();
        if(i >= pageTs.length || i<0) {
            return MAINPAGE_VIDEOWALL;
        }else{
            return pageTs[i];
        }

    }
}
