/*
 * Holds page-supplied string pairs in one process-wide map behind a lazily built singleton; each
 * accessor locks the instance, so calls from different threads see one map.
 */
package com.galrero.h5browser.data;

import java.util.HashMap;
import java.util.Map;

/**
 * H5私有数据，仅在进程内保存(页面通过 storePrivateData/getPrivateData 存取)
 */
public class PbEWebStoreData {

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile PbEWebStoreData instance;

    private final Map<String, String> dataMap = new HashMap<String, String>();

    private PbEWebStoreData() {
    }

    public static PbEWebStoreData getInstance() {
        if (instance == null) {
            synchronized (PbEWebStoreData.class) {
                if (instance == null) {
                    instance = new PbEWebStoreData();
                }
            }
        }
        return instance;
    }

    public synchronized boolean put(String key, String value) {
        // A null key is refused with false; a null value is stored, and get then returns "" for
        // it, just as it does for a missing key.
        if (key == null) {
            return false;
        }
        dataMap.put(key, value);
        return true;
    }

    /**
     * 没有该项时返回""
     */
    public synchronized String get(String key) {
        String value = dataMap.get(key);
        return value == null ? "" : value;
    }

    public synchronized void clearWithKey(String key) {
        dataMap.remove(key);
    }

    public synchronized void clear() {
        dataMap.clear();
    }
}
