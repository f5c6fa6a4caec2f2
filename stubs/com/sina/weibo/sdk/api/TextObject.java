/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.TextObject: a text share.
 * Only the members that the app uses.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
