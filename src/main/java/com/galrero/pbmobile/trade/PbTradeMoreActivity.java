/*
 * Web screen with a native title whose page number is taken from the intent's "pageId" after the
 * parent has set itself up; without that extra the parent's mPagerId stays.
 */
package com.galrero.pbmobile.trade;

import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;

/**
 * 交易的"更多"功能页（资金明细、银证/银期转账查询等，页面号 9021xx/9022xx/9023xx/9025xx/9026xx/9027xx），
 * 内容是 H5 页面("url")，带原生标题栏。
 * 页面号取自打开时的 "pageId"，交易模块的应答和在线超时按这个号找到本页。
 */
public class PbTradeMoreActivity extends PbWebViewWithNativeTitleActivity {

    @Override
    public void initViewCtrl() {
        super.initViewCtrl();
        mPagerId = getIntent().getIntExtra("pageId", mPagerId);
    }
}
