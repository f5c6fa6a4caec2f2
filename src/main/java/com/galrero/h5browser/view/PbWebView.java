/*
 * A WebView for in-app HTML pages that sets itself up from any of its constructors and routes
 * every navigation through its own client. PbWebViewClient decides per URL whether to hand it to
 * PbWebViewTool, go back, close the activity, block screenshots or load it. The isEnable flag
 * picks between full routing and a restricted path. The page is driven through javascript: URLs
 * (doShow, reload, backCallback, callback, refresh). addJsBridge supplies the PbEngine that those
 * paths and the tool use.
 */
package com.galrero.h5browser.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.uimanager.data.PbGlobalData;

import org.json.JSONObject;

/**
* @file
* @brief H5控件类
* <p>Description: 加载html页面，可直接添加在各种布局中使用</p>
*/
@SuppressLint("SetJavaScriptEnabled")
public class PbWebView extends WebView {
	/**
	 * When false, shouldOverrideUrlLoading skips normal routing and only allows URLs containing
	 * PbSTD.IntToString(800001); others produce a message through the engine.
	 */
	public boolean isEnable = true;

	private PbEngine engine;
	private Activity activity;
	private PbOnPageStarted pageStartedListener;
	private PbWebViewTool webViewTool;
	/**
	 * Static, so it is shared by every instance; each navigation sets it to whether the URL
	 * contains "goback=0".
	 */
	public static boolean mShouldFinish = false;

	public interface PbOnPageStarted {
		void onPageStarted(String url);
	}

	public void setOnPageStartListener(PbOnPageStarted listener) {
		pageStartedListener = listener;
	}

	public PbWebView(Context context) {
		super(context);
		init(context);
	}

	public PbWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PbWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean enable) {
		isEnable = enable;
	}

	public PbWebViewClient pbWebViewClient;

	public PbWebViewClient getPbWebViewClient() {
		return pbWebViewClient;
	}

	private void init(Context context) {
		// The context must be an Activity, or this cast throws; the activity is later used for
		// window flags, finish() and dialogs.
		activity = (Activity) context;
		// This is a static WebView setting, so it applies to every WebView in the process.
		setDebuggingEnabled(PbGlobalData.getInstance().getPoboWebviewDebugEnable());
		setWebChromeClient(new PbWebChromeClient());
		pbWebViewClient = new PbWebViewClient();
		setWebViewClient(pbWebViewClient);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(true);
		//获取焦点
		requestFocusFromTouch();

		final WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		//支持viewport宽度设置
		webSettings.setUseWideViewPort(true);
		//缩放至屏幕的大小
		webSettings.setLoadWithOverviewMode(true);
		//获取焦点
		webSettings.setNeedInitialFocus(true);
		//支持通过JS打开新窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		//支持自动加载图片
		webSettings.setLoadsImagesAutomatically(true);
		//设置字体默认缩放大小
		webSettings.setTextZoom(100);
		//设置可以访问文件
		webSettings.setAllowFileAccess(true);
		//不允许JS通过file协议访问本地其他文件
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
		}
		//不允许file协议页面跨域访问
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}

		// The cache is never read, so each load comes from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 开启DOM storage API 功能
		webSettings.setDomStorageEnabled(true);
		// 开启database storage API功能
		webSettings.setDatabaseEnabled(true);
		String databaseDir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		/* 开启Geolocation功能*/
		webSettings.setGeolocationEnabled(true);
		/* 设置定位的数据库路径*/
		webSettings.setGeolocationDatabasePath(databaseDir);


		// Returning false leaves the long press unconsumed, so the WebView's default long-press
		// handling still runs.
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

	}

	private void setDebuggingEnabled(boolean enable) {
		// 调试WebView
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(enable);
		}
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
	}

	/**
	 * The engine's shown state is updated before the page is told via doShow(0); the JS call runs
	 * even without an engine.
	 */
	public void onPageHide() {
		if (engine!=null){
			engine.mbPagerShow=false;
			engine.setPagerShow(false);
		}
		loadUrl("javascript:doShow(0)");
	}

	public void onPageShow() {
		if (engine!=null){
			engine.mbPagerShow=true;
			engine.setPagerShow(true);

		}
		loadUrl("javascript:doShow(1)");
	}

	/**
	 * This does not re-navigate; it only calls the page's own reload() function.
	 */
	@Override
	public void reload() {
		loadUrl("javascript:reload()");
	}

	/**
	 * 用于调用h5方法，传递Title栏的返回按钮事件
	 *
	 * @param params H5方法返回参数
	 */
	public void backCallback(String params) {
		loadUrl("javascript:backCallback('" + params + "')");
	}

	public void dataReturn(final String data) {
		if (data == null || data.isEmpty()) {
			return;
		}
		// The script runs later on the view's UI thread. For example, data a"b% is quoted to
		// "a\"b%" and then becomes "a\"b\x25".
		post(new Runnable() {
			@Override
			public void run() {
				// The data goes in as a JS string literal; % is escaped too, as loadUrl reads the
				// script as a URL.
				loadUrl("javascript:callback(" + JSONObject.quote(data).replace("%", "\\x25") + ")");
			}
		});
	}

	public void doRefresh() {
		loadUrl("javascript:refresh()");

	}

	public class PbWebViewClient extends WebViewClient {

		private PbWebViewClient() {
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, so the page is not shown.
			handler.cancel();
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every branch of this method returns true, so the WebView never navigates by itself;
			// only URLs passed to loadUrl below get loaded.
			if ((url == null) || (url.length() == 0)) {
				return true;
			}

			if (url.contains("goback=0")) {
				mShouldFinish = true;
			}
			else {
				mShouldFinish = false;
			}

			// This check runs before isEnable is tested, so the secure flag is set or cleared in
			// both modes.
			if (url.contains("option-bk.html") || url.contains("future-bank-balance.html")
					|| url.contains("gold-bk.html")  || url.contains("spot-bk.html")
					|| url.contains("reg-one.html") || url.contains("reg/index.html")
					|| url.contains("stock-bk.html")) {
				//防止截屏，设置此标记
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
			else {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}

			if (isEnable) {
				if (url.startsWith("pobo")) {
					if (webViewTool == null) {
						webViewTool = new PbWebViewTool(activity, engine);
					}
					webViewTool.jumpToNative(url);
					return true;
				}

				if (url.endsWith("goBack")) {
					if (view.canGoBack()) {
						view.goBack();
					} else {
						activity.finish();
					}
					return true;
				}

				if (url.endsWith("close")) {
					activity.finish();
					return true;
				}


				if (url.startsWith("http") || url.contains("html")) {
					loadUrl(url);
				}
				return true;
			} else {
				// A tool built here with a null engine is kept; addJsBridge later reuses it and
				// does not rebuild it.
				if (webViewTool == null) {
					webViewTool = new PbWebViewTool(activity, engine);
				}
                if (url.contains(PbSTD.IntToString(800001))) {
					webViewTool.jumpToAuthH5(800001, url);
                    return true;
                }else{
                    if (engine != null) {
						engine.SYS().sendMessageToNative("PbKey_Home_isVisitor", "当前账号无此权限");
                    }
                }

				return true;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (pageStartedListener != null) {
				pageStartedListener.onPageStarted(url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (view == null) {
				return;
			}

			// Clearing and then requesting focus moves focus back onto the WebView once each page
			// finishes.
			view.clearFocus();
			view.requestFocus();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class PbWebChromeClient extends WebChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// If the activity is finishing, the request is denied without showing a dialog.
			if (activity.isFinishing()) {
				callback.invoke(origin, false, false);
				return;
			}
			// The dialog cannot be cancelled, so the callback is always answered through one of
			// the two buttons, and the choice is not retained.
			new android.app.AlertDialog.Builder(activity)
					.setMessage(origin + "\n请求获取您的位置信息")
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}


	/**
	 * Both the engine and a non-empty pageId are required; otherwise nothing is bound. pageId is
	 * used only for this check.
	 */
	public void addJsBridge(PbEngine engine, String pageId) {
		if (engine == null) {
			return;
		}
		if (TextUtils.isEmpty(pageId)) {
			return;
		}
		this.engine = engine;
		engine.injectJsInterface(this);
		if (webViewTool == null) {
			webViewTool = new PbWebViewTool(activity, engine);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false leaves Back unhandled here, so it goes to the activity instead of
			// the WebView's own history navigation.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
