/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.BaseMediaObject (the Weibo SDK is not
 * served from a Maven repository): the common type of what a WeiboMessage carries.
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
