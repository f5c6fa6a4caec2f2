package com.galrero.pbmobile.sharemanager;

/**
 * One share target shown in the share popup. T is the data bean the target was built from.
 */
public interface PbShareInterface<T extends PbShareDataInterface> {

    /**
     * The bean this target was built from; the popup reads its name, icon and destination code.
     */
    T getDataBean();

    /**
     * Starts the share. A target whose app is missing tells the user and returns.
     */
    void doShare();
}
