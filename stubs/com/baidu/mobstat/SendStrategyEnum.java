/*
 * Stand-in for Baidu mobile statistics' com.baidu.mobstat.SendStrategyEnum (the Baidu SDK is not
 * served from a Maven repository): when collected logs are sent.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START,
    ONCE_A_DAY,
    SET_TIME_INTERVAL
}
