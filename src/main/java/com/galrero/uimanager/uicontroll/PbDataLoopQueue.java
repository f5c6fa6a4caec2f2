/*
 * Wraps an unbounded LinkedBlockingQueue of PbDataCommand so that producer threads can hand
 * commands to consumer threads. enqueue never waits for space, and getCommand blocks until a
 * command arrives and returns null if the wait is interrupted.
 */
package com.galrero.uimanager.uicontroll;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 交易和行情线程发来命令对应的队列
 *
 */

public class PbDataLoopQueue {
    // 数据队列
    private LinkedBlockingQueue<PbDataCommand> commandQueue = new LinkedBlockingQueue<PbDataCommand>();

    // 请求库数据命令
    public void enqueue(PbDataCommand data) {
        try {
            commandQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 获取
    public PbDataCommand getCommand() {
        try {
            return commandQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 队列大小
    public int getQueueSize() {
        return commandQueue.size();
    }
}
