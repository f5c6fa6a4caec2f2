/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.WeiboMessage: the one item a share
 * request carries.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
