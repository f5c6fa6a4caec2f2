/*
 * Shows spot/view/spot-po.html in a web view under id 902704. It uses the same engine setup,
 * show/hide reload rule and PbJYDataManager handler registration as the other trade web fragments.
 * handleMessage sends what-1000 replies to the page's "callback" as a fixed set of fields and
 * passes selected 1002 messages to the page. On 504 it shows a session-timeout dialog, and on 5000
 * it reads a market and code sent from the page and hands them to the hosting
 * PbTradeDetailActivity. The firstShow flag is shared by onHiddenChanged and onResume.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 持仓
 */
public class PbXHTradeChiCangFragment extends PbBaseWebViewFragment {

    private PbModuleObject tradeModuleObject;

    /**
     * Cleared on the first display; after that every display reloads the page.
     */
    private boolean firstShow = true;

    @Override
    public View initView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
        mPbWebView = view.findViewById(R.id.pbwv);
        mPagerId = 902704;
        mBaseHandler = mHandler;
        return view;
    }

    @Override
    public void initData() {
        mOwner = 902704;
        mReceiver = 902704;

        tradeModuleObject = new PbModuleObject();
        //查询交易模块
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModuleObject);
        //配置WEBENGINE
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));
        String url = mPbEngine.parseUrl("spot/view/spot-po.html");
        mPbWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPbWebView.loadUrl(url);
            }
        }, 75);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mPbWebView.onPageHide();
        } else {
            mPbWebView.onPageShow();
            if (firstShow) {
                firstShow = false;
            } else {
                mPbWebView.reload();
            }
            PbJYDataManager.getInstance().setHandler(mHandler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the engine ids each time the fragment resumes, before the visibility check.
        mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
        if (!isHidden()) {
            mPbWebView.onPageShow();
            if (firstShow) {
                firstShow = false;
            } else {
                mPbWebView.reload();
            }
            PbJYDataManager.getInstance().setHandler(mHandler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPbWebView.onPageHide();
    }

    public void selfUpdate() {
        if (mPbWebView != null) {
            mPbWebView.doRefresh();
        }
    }


    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        int moduleID = bundle.getInt("moduleId");
        int requestID = bundle.getInt("reservId");
        int functionNo = bundle.getInt("functionNO");
        int netmsgLen = bundle.getInt("size");
        JSONObject recvJson = (JSONObject) bundle.getSerializable("jData");

        switch (msg.what) {
            // Unlike the sibling fragments, which copy every bundle key, this builds the JSON from
            // exactly eight named fields, so other bundle keys never reach the page. An absent int
            // or long key becomes 0 through Bundle's default, and an absent jData is put as null.
            case 1000:
                int requestNO = bundle.getInt("requestNO");
                // Read as a long, so the bundle must store errorCode as a long for the value to
                // come through.
                long errorNO = bundle.getLong("errorCode");
                int lastPack = bundle.getInt("isLastPack");

                JSONObject json = new JSONObject();
                json.put("moduleId", moduleID);
                json.put("reservId", requestID);
                json.put("requestNO", requestNO);
                json.put("functionNO", functionNo);
                json.put("errorCode", errorNO);
                json.put("isLastPack", lastPack);
                json.put("size", netmsgLen);
                json.put("jData", recvJson);
                String jsonStr = json.toJSONString();
                PbJSUtils.callJsOnUiThread(mPbWebView, "callback", jsonStr);
                break;
            case 1001:
                break;
            case 1003:
                break;
            case 1004:
                break;
            case 1002:
                // From module 90000 only function 10 is forwarded; every message from module 90002
                // is forwarded; all other modules are dropped.
                if (moduleID == 90000) {
                    if (functionNo == 10) {
                        PbJSUtils.setCallbackDataToJs(bundle, mPbWebView);
                    }
                } else if (moduleID == 90002) {
                    PbJSUtils.setCallbackDataToJs(bundle, mPbWebView);
                }
                break;
            case 504: {
                // Neither the back key nor an outside touch closes the dialog. Only the button
                // closes it, and it runs UI command 802002 with an empty Intent.
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent();
                                PbUICommand cmd = new PbUICommand(802002, mActivity, it, true);
                                PbUIManager.getInstance().execUICommand(cmd);
                            }
                        }).show();
                break;
            }
            case 5000: {
                // The payload is JSON text under "Pbkey_H5_Position_XD_Data" with "market" and
                // "code" fields. The market text is converted by PbSTD.StringToValue and cast to
                // short, which keeps only its low 16 bits.
                JSONObject data = (JSONObject) JSONValue.parse(bundle.getString("Pbkey_H5_Position_XD_Data"));
                short marketID = (short) PbSTD.StringToValue(data.getAsString("market"));
                String code = data.getAsString("code");
                // Nothing happens unless the market is nonzero, the code is non-empty and the host
                // activity is a PbTradeDetailActivity.
                if (marketID != 0 && code != null && !code.isEmpty()) {
                    if (mActivity instanceof PbTradeDetailActivity) {
                        PbCodeInfo newCode = new PbCodeInfo();
                        newCode.MarketID = marketID;
                        newCode.ContractID = code;
                        // The same PbCodeInfo object is stored as the global current option and
                        // then passed to the activity with index 0.
                        PbGlobalData.getInstance().setCurrentOption(newCode);
                        ((PbTradeDetailActivity) mActivity).setOrderPageChecked(0, newCode);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against a destroy before initView assigned the web view.
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }
}
