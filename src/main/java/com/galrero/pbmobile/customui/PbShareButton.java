/*
 * Shows a share button on the market detail screen that opens a share panel with WeChat and QQ
 * entries. The constructor reads the global WeChat and QQ app IDs once. From them it decides
 * whether the button is visible and which channel data beans exist, hands those beans to the
 * PbShareManager instance, and registers itself as its own click listener. On a click it fills in
 * the title from the activity's current record and asks the manager to show the panel over the
 * activity's decor view.
 */
package com.galrero.pbmobile.customui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareManager;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * 分享按钮（在详情页使用）
 */
@SuppressLint("AppCompatCustomView")
public class PbShareButton extends Button implements View.OnClickListener{
    private PbMarketDetailActivity detailActivity;
    private PbShareManager shareManager;

    /**
     * Null unless WeChat sharing is enabled and the button sits in a PbMarketDetailActivity;
     * wxMomentsData follows the same rule.
     */
    private PbShareDataInterface.WxDataBean wxFriendData;
    private PbShareDataInterface.WxDataBean wxMomentsData;
    private boolean wxEnabled;
    /**
     * Null unless QQ sharing is enabled and the button sits in a PbMarketDetailActivity.
     */
    private PbShareDataInterface.QQDataBean qqData;
    private boolean qqEnabled;

    public PbShareButton(Context context) {
        this(context,null);
    }

    public PbShareButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PbShareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        String wxAppID = PbGlobalData.getInstance().getWXAppID();
        wxEnabled = !TextUtils.isEmpty(wxAppID);
        String qqAppID = PbGlobalData.getInstance().getQQAppID();
        qqEnabled = !TextUtils.isEmpty(qqAppID);

        // With neither app ID set, the button stays hidden and no click listener is attached, so
        // onClick never runs.
        if(!wxEnabled && !qqEnabled) {
            //未配置任何分享参数，不需要显示分享按钮
            setVisibility(GONE);
            return;
        }

        // Any other host context leaves detailActivity null, so the button stays visible but
        // clicks do nothing.
        if(context instanceof PbMarketDetailActivity) {
            detailActivity = (PbMarketDetailActivity) context;

            if(wxEnabled){
                wxFriendData = new PbShareDataInterface.WxDataBean();
                wxFriendData.desType = "0";
                wxFriendData.contentType = "1";
                wxFriendData.appid = wxAppID;
                wxFriendData.typeName = "微信";
                wxFriendData.iconRes = R.drawable.pb_share_icon_wx_tofriend;
                wxFriendData.activity = detailActivity;

                wxMomentsData = new PbShareDataInterface.WxDataBean();
                wxMomentsData.desType = "1";
                wxMomentsData.contentType = "1";
                wxMomentsData.appid = wxAppID;
                wxMomentsData.typeName = "朋友圈";
                wxMomentsData.iconRes = R.drawable.pb_share_icon_wx_friends;
                wxMomentsData.activity = detailActivity;
            }

            if(qqEnabled){
                qqData = new PbShareDataInterface.QQDataBean();
                qqData.activity = detailActivity;
                qqData.appid = qqAppID;
                qqData.typeName = "QQ";
                qqData.typeIconRes = R.drawable.pb_share_icon_qq;
                qqData.contentType = "1";
            }

            // Beans for a disabled channel are passed as null, and the manager obtained here is
            // the one shown on click.
            shareManager = PbShareManager.getInstance()
                    .setDatas(wxFriendData,wxMomentsData,qqData);

            setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if(detailActivity != null) {
            if(wxEnabled) {
                // Titles are filled at click time rather than in the constructor, so they name the
                // record shown now, not the one shown when the view was built.
                wxFriendData.title = detailActivity.getCurrentRecordName();
                wxMomentsData.title = detailActivity.getCurrentRecordName();
            }else if(qqEnabled) {
                qqData.title = detailActivity.getCurrentRecordName();
            }else if(!qqEnabled) {
                return;
            }
            shareManager.show(detailActivity.getWindow().getDecorView(),detailActivity);
        }
    }
}
