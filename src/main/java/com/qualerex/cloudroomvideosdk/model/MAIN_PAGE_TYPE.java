/*
 * The three main page kinds, valued by ordinal.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum MAIN_PAGE_TYPE {
    MAINPAGE_VIDEOWALL,
    MAINPAGE_SHARE,
    MAINPAGE_WHITEBOARD;
    public int value(){
        return this.ordinal();
    }
    /**
     * Searches by value, which equals the ordinal, so Get(1) is MAINPAGE_SHARE and any unmatched
     * number gives MAINPAGE_VIDEOWALL.
     */
    private static MAIN_PAGE_TYPE Get(int i){
        MAIN_PAGE_TYPE[] pageTs = MAIN_PAGE_TYPE.values();
        for (MAIN_PAGE_TYPE pageT : pageTs) {
            if (pageT.value() == i) {
                return pageT;
            }
        }
        return MAINPAGE_VIDEOWALL;
    }
}
