/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest.
 * Only the members that the app uses.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest {
    public String transaction;
    public WeiboMessage message;
}
