/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.IWeiboShareAPI.
 * Only the members that the app calls.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

    /** True when the Weibo app is there; otherwise, if asked to, tells the user to install it. */
    boolean checkEnvironment(boolean showDownloadDialog);

    boolean registerApp();

    boolean isWeiboAppInstalled();

    void registerWeiboDownloadListener(IWeiboDownloadListener listener);

    /** False when the request could not be handed to the Weibo app. */
    boolean sendRequest(SendMessageToWeiboRequest request);
}
