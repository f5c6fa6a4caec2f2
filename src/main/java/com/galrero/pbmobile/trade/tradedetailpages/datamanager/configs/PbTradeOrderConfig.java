/*
 * Keeps one lazily created instance and stores the listener passed to setConfigChangeListener.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager.configs;

import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnConfigChangedListener;

public class PbTradeOrderConfig {



    private static volatile PbTradeOrderConfig instance = null;



    OnConfigChangedListener changeListener;


    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * the check inside the lock stops two racing threads from both constructing it, and volatile
     * lets a thread that skips the lock see a fully built object.
     */
    public static PbTradeOrderConfig getInstance() {
        if(instance==null){
            synchronized (PbTradeOrderConfig.class){
                if(instance==null){
                    instance = new PbTradeOrderConfig();
                }
            }
        }
        return instance;
    }

    private PbTradeOrderConfig(){

    }

    public void setConfigChangeListener(OnConfigChangedListener listener){
        this.changeListener = listener;
    }
}
