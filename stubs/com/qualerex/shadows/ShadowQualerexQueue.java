/*
 * Stand-in for the native methods of com.qualerex.cloudroomvideosdk.QualerexQueue (the SDK's
 * native library can't be had): a Robolectric shadow that hands the queue requests to
 * PbVideoEngine, which answers through QualerexQueueCallback.
 */
package com.qualerex.shadows;

import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(className = "com.qualerex.cloudroomvideosdk.QualerexQueue", isInAndroidSdk = false)
public class ShadowQualerexQueue {

    @Implementation
    protected void setQueueCallback(QualerexQueue.QualerexQueueCallback callback) {
        PbVideoEngine.get().setQueueCallback(callback);
    }

    @Implementation
    protected void initQueue(String cookie) {
        PbVideoEngine.get().initQueue(cookie);
    }

    @Implementation
    protected ArrayList<QueueInfo> getAllQueueInfo() {
        return PbVideoEngine.get().getAllQueueInfo();
    }

    @Implementation
    protected VideoSessionInfo getSessionInfo() {
        return PbVideoEngine.get().getSessionInfo();
    }

    @Implementation
    protected QueuingInfo getQueuingInfo() {
        return PbVideoEngine.get().getQueuingInfo();
    }

    @Implementation
    protected void startQueuing(int queID, String cookie) {
        PbVideoEngine.get().startQueuing(queID, cookie);
    }

    @Implementation
    protected void stopQueuing(String cookie) {
        PbVideoEngine.get().stopQueuing(cookie);
    }
}
