/*
 * Log levels; value() is the ordinal that QualerexVideoSDK.writeLog passes to native code.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum SDK_LOG_LEVEL_DEF {
    SDKLEVEL_DEBUG,
    SDKLEVEL_INFO,
    SDKLEVEL_WARN,
    SDKLEVEL_ERR,
    SDKLEVEL_CRIT;
    public int value(){
        return this.ordinal();
    }
    /**
     * Get(3) is SDKLEVEL_ERR; any index outside 0–4 gives SDKLEVEL_DEBUG.
     */
    private static SDK_LOG_LEVEL_DEF Get(int i){
        SDK_LOG_LEVEL_DEF[] typeTs = SDK_LOG_LEVEL_DEF.values();
        if(i >= typeTs.length || i<0) {
            return SDKLEVEL_DEBUG;
        }else{
            return typeTs[i];
        }

    }
}
