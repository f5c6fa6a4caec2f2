package com.galrero.pbmobile.trade.quick;

import com.galrero.pbmobile.stockdetail.PbEntrustNum;

/**
 * Scheduled task of the auto-cancel: when an order's wait is over, hands its cancel to
 * PbAutoCancelTransactionManager, followed by the pause between cancels of the account.
 */
public class QueueCancelTransRunnable implements Runnable {

    private final PbEntrustNum entrustNum;
    private final int intervalMS;

    public QueueCancelTransRunnable(PbEntrustNum entrustNum, int intervalMS) {
        this.entrustNum = entrustNum;
        this.intervalMS = intervalMS;
    }

    @Override
    public void run() {
        // Only hands the cancel over: the manager applies the intervalMS pause, not this task.
        PbAutoCancelTransactionManager.getInstance().submitCancel(entrustNum, intervalMS);
    }
}
