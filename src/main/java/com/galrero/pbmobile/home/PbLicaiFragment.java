/*
 * Shows the licai page by swapping the URL and page id its parent class loads.
 */
package com.galrero.pbmobile.home;

/**
 * 理财页(页面号906000)：主界面底部菜单中的H5页面，显示方式同发现页
 */
public class PbLicaiFragment extends PbFaxianFragment {

    public PbLicaiFragment() {
        mPageUrl = "licai/index.html";
        mPageId = 906000;
    }
}
