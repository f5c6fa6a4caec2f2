/*
 * Hosts an H5 page in the inherited PbWebView and connects it to native features. A PbEngine
 * bridge is exposed to script as "pbE", a chrome client handles dialogs, geolocation and file
 * picking, and a message handler turns engine, network and page requests into script callbacks or
 * native actions. Setup runs from onPreCreated: views first, then web view wiring, then the intent
 * extras fill mTitleStr and mUrl, and the page load is queued. Messages on mHandler carry a Bundle
 * whose keys choose the action, such as account opening, login, sharing or a loading dialog. The
 * back key is either reported to the page as a single or double press, or used for web history and
 * finishing.
 */
package com.galrero.pbmobile.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cfmmc.app.sjkh.MainActivity;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.h5browser.engine.pbnetworkbroadcastreceiver.PbNetworkBroadcastReceiver;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareGridViewPopupWindow;
import com.galrero.pbmobile.sharemanager.PbShareInterface;
import com.galrero.pbmobile.sharemanager.PbShareManager;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexOcr;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexRemote;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.entity.StringEntity;

public abstract class PbWebViewBaseActivity extends PbHybridBaseActivity {

	/**
	 * Request code shared by both chooser paths, so onActivityResult can hand the picked or
	 * captured image to whichever upload callback is pending.
	 */
	private static final int FILE_CHOOSER_REQUEST_CODE = 1003;
	/**
	 * Sent by the back-key timer after 350 ms without a second press; handleMessage answers it by
	 * reporting "1" to the page.
	 */
	private static final int MSG_BACK_CALLBACK = 1;
	protected Button btn_jyjsd;
	protected String mTitleStr;
	protected ImageView mIvBack;
	protected ImageView mIvClose;
	protected TextView mTvTitle;
	protected TextView mTvBackToHome;
	protected String mUrl;
	/**
	 * Time in milliseconds of the back press that last started the timer; onKeyDown compares the
	 * next press against it to detect a double press.
	 */
	protected long mkeyTime;
	/**
	 * When true the back key is reported to the page instead of navigating; readIntentExtras sets
	 * it only when the "backInfo" extra is "1".
	 */
	protected boolean mbBackInfo = false;
	/**
	 * Single-Uri callback from the older openFileChooser path; kept until onActivityResult answers
	 * it, then cleared.
	 */
	private ValueCallback<Uri> uploadCallback;
	/**
	 * Array callback from onShowFileChooser; answered and cleared the same way as uploadCallback.
	 */
	private ValueCallback<Uri[]> uploadsCallback;
	/**
	 * File the camera intent was told to write; used only when the chooser result carries no data
	 * Uri.
	 */
	private String cameraImagePath;
	private Dialog progressDialog;
	private Timer backTimer = null;
	private PbNetworkBroadcastReceiver networkReceiver;
	/**
	 * Becomes 1 only when the "orientation" extra is "1"; onResume then passes it to
	 * PbQualerexManager.
	 */
	private int orientation = 0;

	@Override
	public void handleMessage(Message msg) {
		// Every field is read before the switch, so a case whose message lacks a key sees the
		// Bundle default: 0 for numbers and null for jData.
		Bundle bundle = msg.getData();
		int size = bundle.getInt("size");
		long errorCode = bundle.getLong("errorCode");
		int isLastPack = bundle.getInt("isLastPack");
		int moduleId = bundle.getInt("moduleId");
		int functionNO = bundle.getInt("functionNO");
		int reservId = bundle.getInt("reservId");
		int requestNO = bundle.getInt("requestNO");
		JSONObject jData = (JSONObject) bundle.getSerializable("jData");

		switch (msg.what) {
		case MSG_BACK_CALLBACK: { // 返回键单击超时，通知 JS
			mPbWebView.backCallback("1");
		}
			break;
		case 1000: { // JS的回调函数
			PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);
		}
			break;
		// These reply codes are accepted and ignored.
		case 1001:
		case 1003:
		case 1004:
			break;
		case 1002: {
			// This module and function pair is handed only to processPopWindow. Other replies
			// reach the page only when the module is 90000 and jData has entries, wrapped with
			// their routing fields so script can match them to its request.
			if (moduleId == 90002 && functionNO == 56005) {
				processPopWindow(jData, reservId);
				break;
			}

			if (jData != null && !jData.isEmpty() && moduleId == 90000) {
				// js回调更新底部的资产信息
				JSONObject jcallData = new JSONObject();

				jcallData.put("moduleId", moduleId);
				jcallData.put("reservId", reservId);
				jcallData.put("functionNO", functionNO);
				jcallData.put("size", size);
				jcallData.put("jData", jData);

				String data = jcallData.toJSONString();

				PbJSUtils.callJsOnUiThread(mPbWebView, "callback",
						data);
			}
		}
		break;
		case 3001: // WS请求的应答(msg.obj)
		case 3002: { // WS请求失败
			// Success and failure share one shape: functionNO is 3001 or 3002, and data is msg.obj
			// as text, or "" when it is absent.
			JSONObject jcallData = new JSONObject();
			jcallData.put("functionNO", msg.what);
			jcallData.put("data", msg.obj == null ? "" : msg.obj.toString());
			PbJSUtils.callJsOnUiThread(mPbWebView, "callback", jcallData.toJSONString());
		}
		break;
		case 5000: { // H5回调
			String strOpenAccountParam = bundle.getString("Pbkey_H5_Open_Account");
			// A non-empty account-opening key picks one of four flows; unknown values do nothing.
			// Without that key the bundle is checked for login data.
			if (strOpenAccountParam != null && !strOpenAccountParam.isEmpty()) {
				if (strOpenAccountParam.equalsIgnoreCase("PbValue_H5_Home_QH_Open_Account")) {
					procOpenAccount();
				} else if (strOpenAccountParam.equalsIgnoreCase("PbValue_H5_Home_ZQ_Open_Account")) {
					procZqOpenAccount();
				} else if (strOpenAccountParam.equalsIgnoreCase("PbValue_H5_Home_Third_APP_1")) {
					// Each third-party key passes a package name, a prompt asking whether to
					// download, and a download address to doWithThirdApp.
					String packageName = "dongzheng.szkingdom.android.phone";
					String tip = "掌证宝APP未安装，是否前往下载！";
					String downUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=dongzheng.szkingdom.android.phone";

					doWithThirdApp(packageName, tip, downUrl);

				} else if (strOpenAccountParam.equalsIgnoreCase("PbValue_H5_Home_Third_APP_2")) {
					String packageName = "com.cairh.khapp.dbzq";
					String tip = "APP未安装，是否前往下载！";
					String downUrl = "https://203.0.113.10:8086/mobile-account.apk";

					doWithThirdApp(packageName, tip, downUrl);
				}
			}else {
				// 登录授权
				String data = bundle.getString("PbKey_H5_Home_Auth_Data");

				if((!TextUtils.isEmpty(data))) {

					// The login JSON must parse to an object. Its token info and credentials are
					// stored in PbGlobalData before the register manager is told of success, so
					// those values exist when the activity finishes.
					JSONObject object = (JSONObject) JSONValue.parse(data);

					if (object != null) {
						String mobile = object.getAsString("loginName");
						String pwd = object.getAsString("pwd");

						// loginType arrives as text and is converted with PbSTD.StringToInt.
						int userType = PbSTD.StringToInt(object.getAsString("loginType"));

						PbGlobalData.getInstance().setCloudCertifyTokenInfo(object);

						PbGlobalData.getInstance().setHQUserInfo(mobile, pwd, userType);

						PbRegisterManager.getInstance().doSuccessRegister();

						finish();//登录成功，销毁该Acitvity
					}
				}
			}

			// The title, customer-service, share and adequacy keys are checked after the account
			// branch, so one 5000 message can carry several of them.
			String tabbarTitle = bundle.getString("Pbkey_H5_Tabbar_Title");
			if (tabbarTitle != null && !tabbarTitle.isEmpty()) {
				mTitleStr = tabbarTitle;
				if (mTvTitle != null) {
					mTvTitle.setText(mTitleStr);
				}
			}

			String customerService = bundle.getString("Pbkey_H5_Customer_Service");
			if (!TextUtils.isEmpty(customerService)){
				PbH5Utils.dailQQorPhone(customerService,this);
			}

            showShareDialog(bundle);

			String strAuthParam = bundle.getString("PbKey_H5_Stock_Adequancy");
			// RESULT_OK is set only when the value equals its own key name; otherwise the
			// RESULT_CANCELED from onPreCreated stays.
			if ("PbKey_H5_Stock_Adequancy".equals(strAuthParam)){
				this.setResult(RESULT_OK);
			}
		}
		break;
		case 5001: {
			// A non-empty Pbkey_Circle_MSG shows the loading dialog, an empty one closes it, and
			// any exception while reading the parameter also closes it, so a bad message cannot
			// leave the dialog open.
			String strCircleParam = bundle.getString("Pbkey_Default_Circle");
			try {
				JSONObject jsonData = (JSONObject) JSONValue.parse(strCircleParam);
				String circleMsg = jsonData.getAsString("Pbkey_Circle_MSG");
				if (!TextUtils.isEmpty(circleMsg)) {
					showProgress();
				} else {
					closeProgress();
				}
			} catch (Exception e) {
				e.printStackTrace();
				closeProgress();
			}
		}
			break;
		default: {
		}
			break;

		}
	}

	@Override
	public void onPreCreated() {
		// Views come first so mTvTitle exists when initWebView sets the title. The result starts
		// as canceled, and only an adequacy message in handleMessage changes it.
		initViewCtrl();
		initWebView();
		setResult(RESULT_CANCELED);
	}

	private void initWebView() {
		// Downloads are not handled in the web view: the URL goes to an ACTION_VIEW intent for
		// another app to open.
		mPbWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// The engine must exist before readIntentExtras runs, because a local page path in the
		// extras is resolved through mPbEngine.parseUrl; each page start is also passed to it.
		mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this);
		mPbWebView.addJsBridge(mPbEngine, "pbE");
		mPbWebView.setWebChromeClient(new PbWebViewBaseChromeClient(this));
		mPbWebView.setOnPageStartListener(new PbWebView.PbOnPageStarted() {
			@Override
			public void onPageStarted(String url) {
				mPbEngine.parseUrl(url);
			}
		});
		// The analytics script interface is bound only when an app key is configured.
		if (!TextUtils.isEmpty(PbGlobalData.getInstance().getBaiduSdkAppKey())){
			// 百度统计绑定
			StatService.bindJSInterface(this, mPbWebView, mPbWebView.getPbWebViewClient());
		}

		readIntentExtras();

		if (mTitleStr != null && !mTitleStr.isEmpty()) {
			if (mTvTitle != null) {
				mTvTitle.setText(mTitleStr);
			}
		}
		// 注册页面禁止截屏
		if (mUrl != null && (mUrl.contains("reg-one.html") || mUrl.contains("reg/index.html"))) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		loadPendingUrl();
	}

	private void readIntentExtras() {
		// Without extras nothing is read, and mTitleStr and mUrl stay null, so no page loads.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		String strGoBack = getIntent().getStringExtra("goback");
		// PbWebView.mShouldFinish is static and rewritten here only while it is false; it becomes
		// true only for "goback=0", and once true this method leaves it true.
		if (!PbWebView.mShouldFinish) {
			if (!(TextUtils.isEmpty(strGoBack)) && "goback=0".equals(strGoBack))
				PbWebView.mShouldFinish = true;
			else
				PbWebView.mShouldFinish = false;
		}
		String backInfoS = getIntent().getStringExtra("backInfo");
		if (backInfoS != null
				&& backInfoS.equalsIgnoreCase("1")) {
			mbBackInfo = true;
		} else {
			mbBackInfo = false;
		}
		String strTitle = bundle.getString("title");
		if (strTitle != null && !strTitle.isEmpty()) {
			// The title is URL-decoded as UTF-8; if decoding fails the raw text is kept.
			try {
				strTitle = URLDecoder.decode(strTitle, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String strUrl = bundle.getString("url");
		// Returning here also skips storing the title, so a missing url leaves mTitleStr and mUrl
		// as they were.
		if (strUrl == null || strUrl.isEmpty()) {
			return;
		}
		//"http"或者"https",走http协议，其他，则从本地读取文件
		if (!strUrl.startsWith("http") && !strUrl.startsWith("https")) {
			if (strUrl.contains("html")) {
				strUrl = mPbEngine.parseUrl(strUrl);// 本地文件路径
			} else {
				strUrl = "";
			}
		}
		String strOrientation = bundle.getString("orientation");
		if (strOrientation != null && strOrientation.equalsIgnoreCase("1")) {
			orientation = PbSTD.StringToInt(strOrientation);
		}

		mTitleStr = strTitle;
		mUrl = strUrl;
	}

	private void loadPendingUrl() {
		if(!TextUtils.isEmpty(mUrl)) {
			// The load is posted 15 ms later on the web view's queue, so it runs after the
			// remaining setup in the current pass.
			mPbWebView.postDelayed(()->{mPbWebView.loadUrl(mUrl);},15);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Owner and receiver are reset to mPagerId on each resume.
		mPbEngine.setOwnerAndReceiver(mPagerId, mPagerId);

		if (orientation == 1) {
			PbQualerexManager.getInstance().setOrientation(1);
		}

		// A new connectivity receiver is registered on each resume and unregistered in onPause, so
		// at most one is registered at a time.
		IntentFilter filter= new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = new PbNetworkBroadcastReceiver(mPbWebView);
		registerReceiver(networkReceiver, filter);

		if (null != mPbWebView) {
			// The current page is reloaded on each resume, and the page is told it is shown;
			// onPause tells it it is hidden.
			mPbWebView.reload();
			mPbWebView.onPageShow();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != networkReceiver) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}

		if (null != mPbWebView) {
			mPbWebView.onPageHide();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy. The receiver check stays null-guarded because
		// onPause normally unregistered it already.
		if (mPbWebView != null) {
			mPbWebView.removeAllViews();
			mPbWebView.destroy();
		}

		if (null != networkReceiver) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
	}

	public boolean canGoBack() {
        return mPbWebView != null && mPbWebView.canGoBack();
    }

	public void goBack() {
		if (null != mPbWebView) {
			mPbWebView.goBack();
		}
	}

	/**
	 * Only tells the page it is hidden; the activity is neither finished nor the web view
	 * destroyed.
	 */
	public void closeH5Page() {
		if (mPbWebView != null) {
			mPbWebView.onPageHide();
		}
	}

	private void startBackTimer() {
		// Any earlier timer is canceled first, so only one is pending. After 350 ms the timer
		// thread cancels itself and posts MSG_BACK_CALLBACK to mHandler, so the page is notified
		// from handleMessage.
		cancelBackTimer();
		backTimer = new Timer();
		backTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				backTimer.cancel();
				Message msg = new Message();
				msg.what = MSG_BACK_CALLBACK;
				mHandler.sendMessage(msg);
			}
		}, 350);
	}

	private void cancelBackTimer() {
		if (backTimer != null) {
			backTimer.cancel();
		}
		backTimer = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With mbBackInfo, the first press records the time and starts the timer, and a press
		// within 350 ms cancels it and reports "2". Presses at 1000 and 1200 ms give one "2"; at
		// 1000 and 1500 ms, "1" is sent near 1350 and the second press starts a new timer. The key
		// is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mbBackInfo) {
				if (System.currentTimeMillis() - mkeyTime > 350) {
					mkeyTime = System.currentTimeMillis();
					startBackTimer();
				} else {
					cancelBackTimer();
					mPbWebView.backCallback("2");
				}
				return true;
			}

			// 覆写 webview 默认返回键事件
			if (canGoBack()) {
				goBack();
				return true;
			} else {
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	private Intent createFileChooserIntent() {
		// The chooser offers camera capture as an extra option beside the openable image picker.
		// Building the camera intent assigns cameraImagePath, so each chooser launch has a new
		// target file.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		Intent chooser = createChooserIntent(createCameraIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		chooser.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
		return chooser;
	}

	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Photos go to DCIM/browser-photos and are named by the current milliseconds with a ".jpg"
		// suffix.
		File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
		cameraDataDir.mkdirs();
		cameraImagePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
		return cameraIntent;
	}

	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		return chooser;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Every result goes to the three PrideRex handlers first, whatever the request code; only
		// the chooser code is handled below.
		PrideRexManager.onActivityResult(requestCode, resultCode, intent, mHandler, this);
		PrideRexRemote.onActivityResult(requestCode, resultCode, intent, mHandler, this);
		PrideRexOcr.onActivityResult(requestCode, resultCode, intent, mHandler, this);

		if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// With no pending upload callback there is nothing to answer, and a captured photo
				// is not scanned.
				if (null == uploadCallback && null == uploadsCallback) {
					return;
				}
				Uri result = intent == null ? null : intent.getData();
				// No data Uri means the camera was used. If its file exists, it becomes the result
				// and is broadcast to the media scanner so it shows in the gallery.
				if (result == null) {
					File imageFile = new File(cameraImagePath);
					if (imageFile.exists()) {
						result = Uri.fromFile(imageFile);
						//扫描拍照后的图片到相册
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
						sendBroadcast(mediaScanIntent);
					}
				}

				try {
					if (null != uploadCallback) {
						uploadCallback.onReceiveValue(result);
					    uploadCallback = null;
					}
					if (null != uploadsCallback) {
						// The array form gets a one-element array, or null when nothing was
						// picked. Each callback is cleared after use so a later result cannot
						// answer it twice.
						uploadsCallback.onReceiveValue(result == null ? null : new Uri[]{result});
						uploadsCallback = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// On cancel both callbacks receive null, so the page's pending request is still
				// answered.
				if (null != uploadCallback) {
					uploadCallback.onReceiveValue(null);
					uploadCallback = null;
				}
				if (null != uploadsCallback) {
					uploadsCallback.onReceiveValue(null);
					uploadsCallback = null;
				}
			}
		}
	}

	protected void showProgress() {

		// An open dialog is closed and nulled first, so a fresh one is built; a dialog that exists
		// but is not showing is reused. The user can cancel it.
		closeProgress();

		if (progressDialog == null) {
			progressDialog = new Dialog(PbWebViewBaseActivity.this,
					R.style.ProgressDialogStyle);
			progressDialog.setContentView(R.layout.pb_list_loading);
			progressDialog.setCancelable(true);
		}

		progressDialog.show();
	}

	protected void closeProgress() {
		// Acts only on a showing dialog and then drops the reference.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void procOpenAccount() {

		// Without a channel manager URL or a stored phone number, this falls back to
		// openMainWithChannel and makes no request.
		String strMobileUrl = PbGlobalData.getInstance()
				.getPoboChannelMgrURL();

		if (strMobileUrl == null || strMobileUrl.isEmpty()) {
			openMainWithChannel();
			return;
		}

		PbAsyncHttpClient localAsyncHttpClient = new PbAsyncHttpClient();
		final String[] allowedTypes = new String[]{"application/json;charset=UTF-8"};
		StringEntity entity = null;
		String mobileNum = PbGlobalData.getInstance().getPhoneNum();
		try {
			if (mobileNum != null && !mobileNum.isEmpty()) {
				PbJSONObject dataJson = new PbJSONObject();
				PbJSONObject dataContentJson = new PbJSONObject();
				dataContentJson.put("phone", "" + mobileNum, false);

				// The request body is {"func":"5","data":"..."}, where data is the phone object
				// encoded as a nested JSON string.
				dataJson.put("func", "5", true);
				dataJson.put("data", dataContentJson.toJSONString(), true);

				String data = dataJson.toJSONString();
				entity = new StringEntity(data, "utf-8");
				entity.setContentEncoding("UTF-8");
				entity.setContentType("application/json");

			} else {
				openMainWithChannel();
				return;
			}

		} catch (UnsupportedCharsetException e) {
            e.printStackTrace();
            openMainWithChannel();
            return;
        }

		localAsyncHttpClient.post(this, strMobileUrl, entity, "application/json",
				new PbBinaryHttpResponseHandler(allowedTypes) {

					@Override
					protected void handleMessage(Message msg) {
						try {
							// Exceptions while dispatching the response also fall back, so a
							// failed request still opens account opening.
							super.handleMessage(msg);
						} catch (Exception e) {
							openMainWithChannel();
						}
					}

					@Override
					public void onSuccess(int statusCode, byte[] binaryData) {
						super.onSuccess(statusCode, binaryData);
						String result = new String(binaryData);
						if (result == null || result.isEmpty()) {
							openMainWithChannel();
							return;
						}
						JSONObject jsonData = (JSONObject) JSONValue.parse(result);

						if (jsonData == null) {
							openMainWithChannel();
							return;
						}

						// Only a reply whose func is 5 is used; anything else falls back.
						if (jsonData != null && PbSTD.StringToInt(jsonData.getAsString("func")) == 5) {
							JSONObject dataObj = (JSONObject) jsonData.get("data");
							JSONArray dataResult = null;
							JSONObject obj = null;
							String code = null;
							String orgId = null;

							if (dataObj != null) {
								dataResult = (JSONArray) dataObj.get("result");
								// The first result entry supplies CHANNEL_ID and ORG_ID. A reply
								// without entries still opens MainActivity, just without a channel
								// extra.
								if (dataResult != null && dataResult.size() > 0) {
									obj = (JSONObject) dataResult.get(0);
									code = (String) obj.get("CHANNEL_ID");
									orgId = (String) obj.get("ORG_ID");
								}
							}

							//获取默认开户券商id
							String mKaiHuBrokerId = PbGlobalData.getInstance().getKaiHuBrokerId();

							Intent intent = new Intent(PbWebViewBaseActivity.this,
									MainActivity.class);
							intent.putExtra("brokerId", mKaiHuBrokerId);
							putPhoneNumber(intent);

							if (code == null || code.isEmpty()) {
								code = "";
							}
							if (orgId == null || orgId.isEmpty()) {
								orgId = "";
							}
							// Missing values become "", so ORG_ID "12" with CHANNEL_ID "7" gives
							// "@12$7", ORG_ID alone gives "@12$", and both empty add no channel.
							if (!code.isEmpty() || !orgId.isEmpty()) {
								String channel = "@" + orgId + "$" + code;
								intent.putExtra("channel", channel);
							}


							intent.putExtra("packName",
									"com.galrero.pbmobile");
							startActivity(intent);

						} else {

							openMainWithChannel();

						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);

						openMainWithChannel();
					}

				});
	}

	private void openMainWithChannel() {
		Intent intent = new Intent(PbWebViewBaseActivity.this,
				MainActivity.class);

		//获取默认开户券商id
		String mKaiHuBrokerId = PbGlobalData.getInstance().getKaiHuBrokerId();
		intent.putExtra("brokerId", mKaiHuBrokerId);
		putPhoneNumber(intent);

		String mChannel = PbGlobalData.getInstance().getKaiHuQudao();
		String mOrgId = PbGlobalData.getInstance().getKaiHuYYB();

		if (mChannel != null && !mChannel.isEmpty() && mOrgId != null
				&& !mOrgId.isEmpty()) {

			String channel = "@" + mOrgId + "$" + mChannel;
			intent.putExtra("channel", channel);

		} else if (mOrgId != null && !mOrgId.isEmpty()) {

			String channel = "@" + mOrgId + "$" + "";
			intent.putExtra("channel", channel);

		} else if (mChannel != null && !mChannel.isEmpty()) {
			String channel = "@" + "" + "$" + mChannel;
			intent.putExtra("channel", channel);
		}

		intent.putExtra("packName", "com.galrero.pbmobile");
		startActivity(intent);
	}

	/**
	 * The mobile extra is added only when a phone number is stored.
	 */
	private void putPhoneNumber(Intent intent) {
		String mobile = PbGlobalData.getInstance().getPhoneNum();
		if (!TextUtils.isEmpty(mobile)){
			intent.putExtra("mobile", mobile);
		}
	}

    private void showShareDialog(Bundle bundle) {

        String jDataStr = bundle.getString("Pbkey_H5_SHARE");
        // Runs only when the share key is present. The same type, url, title and description feed
        // three share targets that differ in desType "0", "1" and "2", app id, label and icon.
        if (jDataStr == null) {
            return;
        }

        try {
            JSONObject jData = (JSONObject) JSONValue.parse(jDataStr);
            String contentType = jData.getAsString("type");
            String skipUrl = jData.getAsString("url");
            String title = jData.getAsString("title");
            String des = jData.getAsString("des");

            PbShareDataInterface.WxDataBean wxFriendData = new PbShareDataInterface.WxDataBean();
            wxFriendData.contentType = contentType;
            wxFriendData.webShareUrl = skipUrl;
            wxFriendData.title = title;
            wxFriendData.content = des;
            wxFriendData.desType = "0";
            wxFriendData.appid = PbGlobalData.getInstance().getWXAppID();
            wxFriendData.typeName = "微信";
            wxFriendData.iconRes = R.drawable.pb_share_icon_wx_tofriend;
            wxFriendData.activity = this;

            PbShareDataInterface.WxDataBean wxMomentsData = new PbShareDataInterface.WxDataBean();
            wxMomentsData.contentType = contentType;
            wxMomentsData.webShareUrl = skipUrl;
            wxMomentsData.title = title;
            wxMomentsData.content = des;
            wxMomentsData.desType = "1";
            wxMomentsData.appid = PbGlobalData.getInstance().getWXAppID();
            wxMomentsData.typeName = "朋友圈";
            wxMomentsData.iconRes = R.drawable.pb_share_icon_wx_friends;
            wxMomentsData.activity = this;

            PbShareDataInterface.QQDataBean qqData = new PbShareDataInterface.QQDataBean();
            qqData.contentType = contentType;
            qqData.shareUrl = skipUrl;
            qqData.title = title;
            qqData.content = des;
            qqData.desType = "2";
            qqData.appid = PbGlobalData.getInstance().getQQAppID();
            qqData.typeName = "QQ";
            qqData.activity = this;
            qqData.typeIconRes = R.drawable.pb_share_icon_qq;

            // The chosen target is reported to the page as functionNO 102001 with shareTap set to
            // the callback id.
            PbShareGridViewPopupWindow.onItemClick onItemClick = new PbShareGridViewPopupWindow.onItemClick() {
                @Override
                public void onItemClick(final PbShareInterface shareInterface, final String cbId) {
                    final JSONObject jRet = new JSONObject();
                    jRet.put("functionNO", "102001");
                    jRet.put("shareTap", cbId);

                    mPbWebView.dataReturn(jRet.toString());
                }
            };

            PbShareManager.getInstance().setDatas(wxFriendData, wxMomentsData, qqData)
                    .setCallback(onItemClick).show(getWindow().getDecorView(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Empty hook, called first in onPreCreated. Subclasses override it to bind the title and back
	 * views; if they don't, mTvTitle stays null and title updates are skipped.
	 */
	public void initViewCtrl() {
	}

	/**
	 * Chrome client that shows page dialogs natively and routes file requests back to the
	 * activity's upload fields.
	 */
	class PbWebViewBaseChromeClient extends WebChromeClient {
		private Context context;

		public PbWebViewBaseChromeClient(Context context) {
			this.context = context;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// A new PbWebChromeClient is built on each prompt just to handle geolocation
			// permission.
			new PbWebChromeClient(context).onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Returning true makes the web view wait for this dialog. Cancel is disabled, so the
			// page stays blocked until a button resolves result.
			new PbAlertDialog(context).builder().setTitle("提示")
					.setMsg(message)
					.setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							result.confirm();
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					result.cancel();
				}
			}).show();
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Same as confirm, but with a single button, so result is only ever confirmed.
			new PbAlertDialog(context).builder().setTitle("提示")
					.setMsg(message)
					.setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							result.confirm();
						}
					}).show();
			return true;
		}

		/**
		 * All three overloads lead to the two-argument form, which stores the single-Uri callback
		 * and ignores the accept type and capture hint.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);

		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String type) {
			uploadCallback = uploadMsg;
			Intent i = createFileChooserIntent();
			PbWebViewBaseActivity.this.startActivityForResult(i, FILE_CHOOSER_REQUEST_CODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsgs, FileChooserParams fileChooserParams) {
			// fileChooserParams is ignored and the same image chooser is used. Returning true
			// means the callback will be answered in onActivityResult.
			uploadsCallback = uploadMsgs;
			Intent i = createFileChooserIntent();
			PbWebViewBaseActivity.this.startActivityForResult(i, FILE_CHOOSER_REQUEST_CODE);
			return true;
		}


	}
}
