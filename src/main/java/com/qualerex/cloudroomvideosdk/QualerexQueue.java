/*
 * Gives one shared object whose native methods drive the customer side of a queue. The caller sets
 * a callback, calls initQueue, reads queue, session and queuing data, and then starts or stops
 * queuing. Each asynchronous result and queue change arrives through the callback, matched to its
 * call by the cookie where one is given.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;

import java.util.ArrayList;

/**
 * 排队（客户侧）：初始化队列数据、开始/停止排队，结果与通知经 QualerexQueueCallback 返回。
 */
public class QualerexQueue {
    /**
     * Also the lock object for getInstance, so every caller synchronizes on this same string.
     */
    private static String TAG = "QualerexQueue";
    private static QualerexQueue mInstance = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private QualerexQueue() {
    }

    /**
     * The null check runs under the lock, so threads calling at the same time share one instance,
     * and later calls return the stored one.
     */
    public static QualerexQueue getInstance() {
        synchronized (TAG) {
            if (mInstance == null)
                mInstance = new QualerexQueue();
        }
        return mInstance;
    }

    /**
     * Results of the asynchronous calls below, and queue notices, arrive through these methods.
     */
    public interface QualerexQueueCallback {
        /** 系统自动分配了用户（坐席侧） */
        void autoAssignUser(UserInfo userInfo);
        void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF errCode, UserInfo userInfo, String cookie);
        void cancelAssignUser(int nCancelReason, String cookie);
        void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF errCode, String cookie);
        /** initQueue 的结果；成功后可读 getAllQueueInfo / getSessionInfo / getQueuingInfo */
        void initQueueDatRslt(CRVIDEOSDK_ERR_DEF errCode, String cookie);
        void queueStatusChanged(QueueStatus queueStatus);
        /** 排队位置、排队时长变化 */
        void queuingInfoChanged(QueuingInfo queuingInfo);
        void startQueuingRslt(CRVIDEOSDK_ERR_DEF errCode, String cookie);
        void stopQueuingRslt(CRVIDEOSDK_ERR_DEF errCode, String cookie);
        /**
         * Start and stop results carry the queue id together with the error code and the caller's
         * cookie.
         */
        void startServiceRslt(int nQueID, CRVIDEOSDK_ERR_DEF errCode, String cookie);
        void stopServiceRslt(int nQueID, CRVIDEOSDK_ERR_DEF errCode, String cookie);
    }

    /** null 表示不再接收回调 */
    public native void setQueueCallback(QualerexQueueCallback callback);

    /** 初始化队列数据，结果通过 initQueueDatRslt 通知 */
    public native void initQueue(String cookie);

    /** 所有队列；initQueueDatRslt 之前为空列表 */
    public native ArrayList<QueueInfo> getAllQueueInfo();

    /** 当前视频会话；没有时 meetingID 为 0 */
    public native VideoSessionInfo getSessionInfo();

    /** 当前排队信息；未排队时 queID 为 0 */
    public native QueuingInfo getQueuingInfo();

    /** 开始排队，结果通过 startQueuingRslt 通知 */
    public native void startQueuing(int queID, String cookie);

    /** 停止排队，结果通过 stopQueuingRslt 通知 */
    public native void stopQueuing(String cookie);
}
