package com.qualerex.cloudroomvideosdk.model;

/**
 * 队列状态（坐席数、排队人数等），随 queueStatusChanged 通知给出；本应用不读取其内容。
 */
public class QueueStatus {
}
