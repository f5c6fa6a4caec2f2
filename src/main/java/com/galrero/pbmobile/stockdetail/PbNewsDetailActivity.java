/*
 * Shows one news item or research report in a WebView. onPreCreated reads the news id, code,
 * market and type from the launching Intent. updatePageMonitor then builds the detail URL from the
 * newsDetailUrl entry of the resource config file, loads it, and sets the header title from the
 * type. The header back arrow finishes the activity, while the hardware back key first steps back
 * through the WebView's history. A handler routes one kind of reply, message 1002 carrying
 * function 56005, to processPopWindow.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 资讯详情界面
 */
public class PbNewsDetailActivity extends PbBaseActivity{

    // 资讯详情页地址：资讯服务配置文件 infoservie.json 的 newsDetailUrl
    private static final String NEWS_SERVICE_CONF = "infoservie.json";

    private PbSystemBarEngine systemBarEngine;
    private String newsId = "";
    private String newsCode = "";
    private short newsMarket = 0;
    private int typeId = 0;// 1 新闻公告 2 研究报告
  
    TextView titleView;
    View backView;
    WebView webView;
    
    @Override
    public void onPreCreated() {
    	super.onPreCreated();
        setContentView(R.layout.pb_hq_detail_news_webview);
        
        //使用蓝色的纯色状态栏
        systemBarEngine = new PbSystemBarEngine(this);
        systemBarEngine.setBlueStatusBarTint(); 
        
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, which String.format later turns into
        // the text newsid=null.
        newsId = intent.getStringExtra("news_id");
        newsCode = intent.getStringExtra("news_code");
        newsMarket = intent.getShortExtra("news_market", (short)0);
        // A typeid of 2 shows the research report title; 1, a missing extra (0) or any other value
        // shows the news title.
        typeId = intent.getIntExtra("typeid", 0);

        // Must run after setContentView, because it looks up views in the inflated layout, and
        // after the extras are read, because the URL uses newsId.
        updatePageMonitor();
    }
    
    
    private void updatePageMonitor(){
        //顶部导航条左右边按钮
        titleView = (TextView)findViewById(R.id.tv_public_head_middle_name);
        backView = findViewById(R.id.img_public_head_left_back);
        titleView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        
        
        webView = (WebView) this.findViewById(R.id.pb_detail_news_webView);
        
        // The parameter is appended as-is, so the configured newsDetailUrl must end where a query
        // parameter can follow; with newsId 12345 the loaded address is newsDetailUrl followed
        // directly by newsid=12345.
        final String vParameters = String.format("newsid=%s", newsId);
        JSONObject conf = (JSONObject) JSONValue.parse(PbLocalDataAccess.getInstance().readConfig(
                PbGlobalData.getInstance().getPbresConfPathWithFileName(NEWS_SERVICE_CONF)));
        webView.loadUrl(conf.getAsString("newsDetailUrl") + vParameters);
        
        WebViewClient client= new MyWebViewClient();
        // With this client, a tapped link is loaded inside this WebView rather than being handed
        // to another app.
        webView.setWebViewClient(client);
        // Removes the searchBoxJavaBridge_ object that the platform WebView can register by
        // default, so pages shown here do not see it.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        
        //顶部导航条title
        if (typeId == 1) {
            //资讯
            titleView.setText("新闻公告");
        } else if (typeId == 2) {
            //研报
            titleView.setText("研究报告");
        } else {
            //默认资讯
            titleView.setText("新闻公告");
        }
        
        //顶部导航条返回按钮
        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PbNewsDetailActivity.this.finish();
            }
        });
    }
    
    PbHandler handler = new PbHandler(){
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null){
                return;
            }
            
            // A false result from preHandleMessage drops the message before any field is read.
            if (!preHandleMessage(msg)){
                return;
            }
            
            int reservId = bundle.getInt("reservId");
            int nFuncNo = bundle.getInt("functionNO");
            JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
            
            switch (msg.what) {
            case 1000:
                break;
            case 1001:
                break;
            case 1003:
                break;
            case 1004:
                break;
            case 1002:
                // Only a 1002 message for function 56005 is acted on: its jData and reservId go to
                // processPopWindow, and every other what value falls through unchanged.
                if(nFuncNo == 56005){
                    PbNewsDetailActivity.this.processPopWindow(jsonData, reservId);
                }
                break;
            case 5000:
                break;

            default:
                break;
            }
        }
        
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key walks through page history first and only reaches the default handling,
            // which closes the activity, once there is no earlier page.
            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the requested URL in this WebView and returns false, so navigation stays
            // within this screen.
            webView.loadUrl(url);
            return false;
        }
    }
    
}
