/*
 * Bundles the eight modules a PbWebView page calls from JavaScript, each built with a reference
 * back to this engine, and keeps the handler, activity, owner and receiver ids and current page
 * URL they share. initModules fixes the module order, and injectJsInterface registers each module
 * under the JavaScript name at the same index. The typed accessors give native code the same
 * module objects through their interfaces. A process-wide instance comes from getInstance, while
 * the public constructor creates separate engines with their own modules.
 */
package com.galrero.h5browser.engine.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.h5browser.engine.interfaces.hq.HQInterface;
import com.galrero.h5browser.engine.interfaces.info.INFOInterface;
import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.h5browser.engine.interfaces.ws.WSInterface;
import com.galrero.h5browser.engine.interfaces.wt.WTInterface;
import com.galrero.h5browser.engine.interfaces.ytz.YTZInterface;
import com.galrero.h5browser.engine.interfaces.zx.ZXInterface;
import com.galrero.h5browser.view.PbWebView;

/**
 * 描述 : 引擎
 */
public class PbEngine {

    public  Handler mHandler;
    public  Activity activity;
    public  int mOwner;
    public  int mReceiver;
    public  boolean mbPagerShow = true;

    /**
     * Field initializers run before the constructor body, so each module receives this engine
     * while mHandler, activity, mOwner and mReceiver are still unset.
     */
    private final PbHQImpl hqModule = new PbHQImpl(this);
    private final PbINFOImpl infoModule = new PbINFOImpl(this);
    private final PbSYSImpl sysModule = new PbSYSImpl(this);
    private final PbWSImpl wsModule = new PbWSImpl(this);
    private final PbWTImpl wtModule = new PbWTImpl(this);
    private final PbZXImpl zxModule = new PbZXImpl(this);
    private final PbYTZImpl ytzModule = new PbYTZImpl(this);
    private final PbGPImpl gpModule = new PbGPImpl(this);

    private PbBaseModule[] modules;

    /**
     * Index i here must match index i of the modules array; moving an entry in only one of them
     * would expose the wrong module under a name.
     */
    private final String[] jsInterfaceNames = new String[]{
            "pbEHQ", "pbEINFO", "pbESYS", "pbEWS",
            "pbEWT", "pbEZX", "pbEMSG", "pbEGP"};

    /**
     * Used only by getInstance, so the singleton's handler and activity stay null and its owner
     * and receiver stay 0 until they are assigned.
     */
    private PbEngine() {
        initModules();
    }

    /**
     *
     * @param owner 当前owner
     * @param receiver 转发
     * @param handler 消息处理
     * @param activity 所属Activity
     */
    public PbEngine(int owner,int receiver,Handler handler,Activity activity) {

        mHandler = handler;
        this.activity = activity;
        setOwnerAndReceiver(owner, receiver);
        initModules();
    }

    private void initModules() {
        modules = new PbBaseModule[]{
                hqModule,//行情
                infoModule,//资讯
                sysModule,//系统
                wsModule,//socket
                wtModule,//交易
                zxModule,//咨讯
                ytzModule,//消息
                gpModule
        };
    }

    private static volatile PbEngine instance;

    public static PbEngine getInstance() {
        PbEngine e = instance;
        if (null == e) {
            // Double-checked locking: the volatile field makes a fully built engine visible to
            // other threads, and the second read stops two threads from each creating one.
            synchronized (PbEngine.class) {
                e = instance;
                if (null == e) {
                    e = new PbEngine();
                    instance = e;
                }
            }
        }
        return e;
    }

    @SuppressLint("JavascriptInterface")
    public void injectJsInterface(PbWebView webView) {
        if (webView == null) {
            return;
        }

        for (int i = 0; i < jsInterfaceNames.length; i++) {
            webView.addJavascriptInterface(modules[i], jsInterfaceNames[i]);
        }
    }

    /**
     * A null handler is ignored, so the previous one stays in use.
     */
    public void setHandler(Handler h) {
        if (h == null) {
            return;
        }
        mHandler = h;
    }

    private String currentUrl;

    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    /**
     * Sets the flag on the quote module, not this engine's own mbPagerShow field.
     */
    public void setPagerShow(boolean show){
        hqModule.mbPagerShow = show;
    }

    /*
     * 行情API
     */
    public HQInterface HQ() {
        return hqModule;
    }

    /*
     * Info API
     */
    public INFOInterface INFO() {
        return infoModule;
    }

    /*
     * 系统 API
     */
    public SYSInterface SYS() {
        return sysModule;
    }

    /*
     * Websocket API
     */
    public WSInterface WS() {
        return wsModule;
    }

    /*
     * 交易 API
     */
    @Nullable
    public WTInterface WT() {
        return wtModule;
    }

    /*
     * 咨询 API
     */
    @Nullable
    public ZXInterface ZX() {
        return zxModule;
    }

    /*
     * 消息接口API
     */
    public YTZInterface MSG() {
        return ytzModule;
    }

    /**
     * 记录并解析地址
     */
    public String parseUrl(String url) {
        // Keeps the raw address as given; only the returned value is resolved through
        // PbConfManager.
        currentUrl = url;
        return PbConfManager.getInstance().getValidUrl(url);
    }

    public String getCurrentUrl() {
        // Null and empty both come back as an empty string.
        if (TextUtils.isEmpty(currentUrl)) {
            return "";
        }
        return currentUrl;
    }

    public void setOwnerAndReceiver(int owner,int receiver){
        mOwner = owner;
        mReceiver = receiver;
    }

}
