/*
 * Pairs a request number with the login type it was sent under, so a later reply can be matched to
 * it.
 */
package com.galrero.uimanager.data;

/**
 * 一笔已发出的快捷交易请求：请求号和所用的交易登录类型，用于应答到达时找回登录类型。
 */
public class PbRequestItem {
    //请求号
    public int mReqNo;
    //交易登录类型
    public String mLoginType;

    public PbRequestItem(int reqNo, String loginType) {
        mReqNo = reqNo;
        mLoginType = loginType;
    }
}
