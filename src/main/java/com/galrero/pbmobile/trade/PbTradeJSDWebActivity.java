/*
 * Shows a trade statement page in a WebView. It first asks the trade module for the statement's
 * login form data, then posts that form to the statement URL. onPreCreated sets up the views,
 * shows a progress dialog, starts a 30-second timer and sends the query. handleMessage matches the
 * reply to the query by its request number, turns the first record into a URL-encoded form body in
 * postData, and calls loadJsdPage to post it. A failure at any step, including the timer firing,
 * ends in showErrorDialog, whose only button closes the activity.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * 交易 -- 启动交易结算单 -- web画面
 */

public class PbTradeJSDWebActivity extends PbHybridBaseActivity implements View.OnClickListener
{
    // 默认的结算单url链接
    private static final String DEFAULT_JSD_URL = "https://investorservice.cfmmc.com/loginByKey.do";

    /**
     * Message code the timeout timer posts to mHandler. It is negative so it stays apart from the
     * positive reply codes that handleMessage switches on.
     */
    private static final int MSG_LOAD_FAILED = -1;

    // 头部title
    private TextView titleView;
    // 下载结算单的按钮
    private Button jsdButton;

    // 查询结算单数据成功后，保存的结算单提交表单数据
    private byte[] postData;

    /**
     * Filled by queryModule in requestJsdData. Its mModuleObj is cast to PbTradeRequestService to
     * send the query.
     */
    private PbModuleObject moduleObject;
    /**
     * Serial number returned by WTRequest. handleMessage ignores any reply whose requestNO
     * differs, so replies to other requests on the same handler are skipped.
     */
    private int requestNo;

    /**
     * Set back to null by closeProgress whenever it was showing, so showProgress then builds a new
     * dialog.
     */
    private Dialog progressDialog;

    /**
     * A single dialog that showErrorDialog reuses, so a second error replaces the first rather
     * than stacking on top of it.
     */
    PbAlertDialog alertDialog;

    /**
     * Holds the pending 30-second load timeout. It is null when none is pending.
     */
    private Timer timeoutTimer;

    /**
     * The order matters. The layout must be set before updatePageMonitor calls findViewById, and
     * updatePageMonitor assigns mPbWebView, which initWebEngine then uses.
     */
    @Override
    public void onPreCreated()
    {
        super.onPreCreated();

        setContentView(R.layout.pb_trade_jsdweb_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();
        updatePageMonitor();
        // The progress dialog is shown before the query is sent, so it covers both the query and
        // the later page load.
        showProgress();
        // 启动一定时间，如果加载未完成，提示加载失败
        initWebEngine();
    }

    private void updatePageMonitor()
    {
        titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(getApplicationContext().getString(
                R.string.IDS_JiaoYiJieSuanDan));
        titleView.setVisibility(View.VISIBLE);

        // web显示view
        mPbWebView = (PbWebView) findViewById(R.id.pbwv_trade_jsd);

        jsdButton = (Button)findViewById(R.id.btn_trade_jyjsd);
        jsdButton.setOnClickListener(this);
        // The button stays disabled until a query reply arrives or the page finishes loading.
        jsdButton.setEnabled(false);
    }

    private void initWebEngine()
    {
        // Page id passed twice to WTRequest in requestJsdData.
        mPagerId = 802309;
        mBaseHandler = mHandler;
        mPbEngine = new PbEngine(mOwner,mReceiver,mHandler,this);
        // Exposes mPbEngine to the page's script under the name "pbE".
        mPbWebView.addJsBridge(mPbEngine, "pbE");

        mPbWebView.setWebChromeClient(new MyWebChromeClient(this));

        // The timer starts before the query, so a query that never gets an answer still ends in
        // the error dialog after 30 s.
        startTimeout();

        // 请求下载结算单的表单数据
        requestJsdData();

    }

    // 启动超时：30s加载未完成，提示加载失败
    private void startTimeout()
    {
        // Cancels any earlier timer first, so a repeat call leaves only one timeout pending.
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                //取消定时器
                timeoutTimer.cancel();

                Message msg = new Message();
                msg.what = MSG_LOAD_FAILED;
                mHandler.sendMessage(msg);
            }
        }, 30 * 1000);
    }

    /**
     * If no timer exists, this only clears the field.
     */
    private void cancelTimeout()
    {
        if(timeoutTimer != null)
        {
            timeoutTimer.cancel();
        }

        timeoutTimer = null;
    }

    @Override
    protected void onDestroy()
    {
        // The timer is cancelled first, so it cannot post MSG_LOAD_FAILED after the activity is
        // torn down.
        cancelTimeout();
        super.onDestroy();

        if(mPbWebView != null)
        {
            // Child views are removed before destroy is called on the WebView.
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void handleMessage(Message msg)
    {
        // All bundle fields are read before the switch. For the timeout message the bundle has no
        // entries, so they come back as zero or null, and the MSG_LOAD_FAILED branch uses none of
        // them.
        Bundle b = msg.getData();

        int size = b.getInt("size");
        long errorCode = b.getLong("errorCode");
        int isLastPack = b.getInt("isLastPack");
        int moduleID = b.getInt("moduleId");
        int functionNo = b.getInt("functionNO");
        int reservID = b.getInt("reservId");
        int serialno = b.getInt("requestNO");
        JSONObject jData = (JSONObject)b.getSerializable("jData");
        switch (msg.what)
        {
            case 1000:
                // Only the reply to this page's own query is handled. Any other request number or
                // function number is dropped.
                if(requestNo != serialno || functionNo != 6026)
                {
                    return;
                }
                // Once a reply arrives, the timeout is stopped and the button is enabled, even
                // when the reply is an error, so the user can leave the page.
                cancelTimeout();
                closeProgress();
                jsdButton.setEnabled(true);

                String retno = (String) jData.get("1");
                // A negative value in field "1" marks a server error. For example, "-1" shows the
                // text in field "2", or the generic message if that field is null or empty.
                if (retno != null && PbSTD.StringToInt(retno) < 0)
                {
                    String retmsg = (String) jData.get("2");
                    if(retmsg == null || retmsg.isEmpty())
                    {
                        showErrorDialog("加载失败，请稍后查询！");
                    }
                    else
                    {
                        showErrorDialog(retmsg);
                    }

                    return;
                }

                // Only the first record of "data" is used. A missing or empty array shows the
                // generic error.
                JSONArray listData = (JSONArray) jData.get("data");
                if(listData != null && listData.size() > 0)
                {
                    JSONObject Qry = (JSONObject) listData.get(0);
                    if(Qry != null)
                    {
                        // 服务器返回数据字段按照顺序，444,490,491,492
                        String companyID = (String) Qry.get("444");
                        String userID = (String) Qry.get("490");
                        String key = (String) Qry.get("491");
                        String passwd = (String) Qry.get("492");

                        try
                        {
                            // Values are URL-encoded so a '&' or '=' inside one stays in its
                            // field. A null field is sent empty.
                            String params = "companyID=" + formValue(companyID) + "&userid=" + formValue(userID)+ "&keyid=" + formValue(key)+
                                    "&passwd=" + formValue(passwd)+ "&pcompinfo=" + "PB" + "&productinfo=" + "SDS" + "&productversion=" + "V1.1.1";
                            StringEntity entity = new StringEntity(params);
                            postData = null;
                            try
                            {
                                // Every value is percent-encoded and the fixed parts are ASCII, so
                                // the body is plain ASCII whatever charset the entity uses.
                                postData = EntityUtils.toByteArray(entity);
                            }
                            catch (IOException e)
                            {
                                closeProgress();
                                showErrorDialog("加载失败，请稍后查询！");
                                return;
                            }

                            // Reached only when postData holds the full body.
                            loadJsdPage();
                        }   catch (UnsupportedEncodingException e)
                        {
                            closeProgress();
                            showErrorDialog("加载失败，请稍后查询！");
                        }
                    }
                    else
                    {
                        closeProgress();
                        showErrorDialog("加载失败，请稍后查询！");
                    }
                }
                else
                {
                    closeProgress();
                    showErrorDialog("加载失败，请稍后查询！");
                }
                break;
            case 1001:
                break;
            case 1002:
                break;
            case 1003:
                break;
            case 1004:
                break;
            case 0x1388:
                break;
            // The timer fired before a reply or a finished page cancelled it.
            case MSG_LOAD_FAILED:
                closeProgress();
                showErrorDialog("加载失败，请稍后查询！");
                break;
            default:
                break;
        }

    }

    /**
     * Replaces the WebView's script alert and confirm boxes with PbAlertDialog. Returning true
     * means the app owns the dialog and must complete the JsResult. The dialogs cannot be
     * cancelled or dismissed by an outside touch, so each one ends through a button that calls
     * confirm or cancel.
     */
    class MyWebChromeClient extends WebChromeClient
    {
        private Context context;

        public MyWebChromeClient(Context context){
            this.context = context;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result)
        {
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    })
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result)
        {
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            result.confirm();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    result.cancel();
                }
            }).show();

            return true;
        }
    }

    // 显示错误提示对话框
    public void showErrorDialog(String message)
    {
        // The dialog is built on the first error only. Later calls dismiss it and clear it before
        // setting the new text.
        if(alertDialog != null)
        {
            alertDialog.dismiss();
        }
        else
        {
            alertDialog = new PbAlertDialog(this).builder();
        }

        alertDialog.clear();

        alertDialog.setTitle("提示")
                .setMsg(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Confirming any error closes the whole page.
                        finish();
                    }
                }).show();
    }

    private static String formValue(String value) throws UnsupportedEncodingException
    {
        // A null value becomes an empty field. Other values are UTF-8 percent-encoded, for example
        // "a b&c" becomes "a+b%26c".
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    // 查询结算单列表
    private void requestJsdData()
    {
        // With no current user, no query is sent and requestNo keeps its previous value. The
        // 30-second timeout then shows the error.
        if (PbJYDataManager.getInstance().getCurrentUser() != null)
        {
            int cid = PbJYDataManager.getInstance().getCurrentUser().getCid();
            moduleObject = new PbModuleObject();
            PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
            // The returned serial is kept in requestNo for matching the reply in handleMessage.
            requestNo = ((PbTradeRequestService) moduleObject.mModuleObj).WTRequest(mPagerId,
                    mPagerId, cid, 6026,"");
        }
    }

    // 下载结算单，显示下载页面
    private void loadJsdPage()
    {
        // A second progress dialog covers the page load, because handleMessage closed the first
        // one when the reply arrived.
        showProgress();
        // The client is set here and not in initWebEngine, so page callbacks only act on the
        // statement page load.
        mPbWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                closeProgress();
                // Enabled again after a load finishes. handleMessage has already enabled it on the
                // reply.
                jsdButton.setEnabled(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                closeProgress();
                // Any load error goes through showErrorDialog, so confirming it closes the page.
                showErrorDialog("加载失败，请稍后查询！");
            }
        });

        String jsdUrl = PbGlobalData.getInstance().getTradeJSDURL();
        // A null or empty configured URL falls back to DEFAULT_JSD_URL.
        if(jsdUrl == null || jsdUrl.isEmpty())
        {
            jsdUrl = DEFAULT_JSD_URL;
        }

        // Sends postData as the body of a POST request to the chosen URL.
        mPbWebView.postUrl(jsdUrl, postData);
        WebSettings settings = mPbWebView.getSettings();
        settings.setSupportZoom(true);          //支持缩放
        settings.setBuiltInZoomControls(true);   //启用内置缩放装置
    }

    /**
     * Returns false when the WebView is not set.
     */
    public boolean canGoBack()
    {
        if (mPbWebView != null && mPbWebView.canGoBack())
        {
            return true;
        }

        return false;
    }

    public void goBack()
    {
        if (mPbWebView != null)
        {
            mPbWebView.goBack();
        }
    }

    /**
     * Back first steps through the WebView history. With no history left, it finishes the activity
     * and still passes the key to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(canGoBack())
            {
                goBack();
                return true;
            }
            else
            {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v)
    {
        // The button closes the page. It is enabled only after the query reply or a finished page
        // load.
        if(v.getId() == R.id.btn_trade_jyjsd)
        {
            finish();
        }
    }

    /**
     * Closes any dialog that is showing first, so only one progress dialog is ever on screen. It
     * can be cancelled by the user.
     */
    protected void showProgress()
    {
        closeProgress();
        if (progressDialog == null)
        {
            progressDialog = new Dialog(this,
                    R.style.ProgressDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    protected void closeProgress()
    {
        // A dialog the user already cancelled is no longer showing, so it is kept here and reused
        // by showProgress.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
