/*
 * Package-private counterpart of PbMiniHqInterface.OnDataReceived.
 */
package com.galrero.uimanager.sdk.minihq;

/**
 * 迷你行情交易入口内部的数据回调：行情推送和历史数据到达时调用
 */
interface OnDataRespond {

    void onHQDataPush(String hqData);

    void onHistoryDataPush(String historyData);
}
