/*
 * Hosts a hybrid web page whose URL comes from the launching intent's url extra, after the
 * engine's parseUrl rewrites it. onPreCreated sets the layout, page id 905002 and the base
 * handler. initEngine then creates a PbEngine keyed to that id, exposes it to page scripts as pbE
 * and installs a chrome client before loading the page. Engine messages reach handleMessage:
 * message 1002 with function 56005 opens a popup, and message 5000 carrying a restart value logs
 * out and closes the page. The chrome client turns script alerts and confirms into app dialogs and
 * routes file pickers through a camera-or-gallery chooser, whose result comes back in
 * onActivityResult.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;

import java.io.File;

import net.minidev.json.JSONObject;

public class PbUserCenterActivity extends PbHybridBaseActivity {

    private String url;

    /**
     * Message.getData never returns null, so these reads are safe for any message. Absent keys
     * read as 0 or null.
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        int reservid = bundle.getInt("reservId");
        int functionno = bundle.getInt("functionNO");
        JSONObject jsonData = (JSONObject) bundle.getSerializable("jData");
        switch (msg.what) {
            // These codes are accepted and deliberately ignored.
            case 1000:
            case 1001:
            case 1003:
            case 1004:
                break;
            case 1002: {
                if (functionno == 56005) {
                    processPopWindow(jsonData, reservid);
                }
            }
            break;
            case 5000:
            {
                //判断重登结果
                String strResult = bundle.getString("PbKey_H5_APP_RESTART");
                // An empty or absent restart value leaves the page open.
                if(TextUtils.isEmpty(strResult))
                    return;

                // The order is: show the exit toast, log out through the register manager, then
                // close this activity.
                Toast.makeText(this, R.string.PB_EXIT_LOGIN, Toast.LENGTH_SHORT).show();
                PbRegisterManager.getInstance().logoutRegister();

                this.finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_public_webview_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.setBlueStatusBarTint();
        // The page id must be set before initEngine, which copies mPagerId into both mOwner and
        // mReceiver.
        mPagerId = 905002;
        mBaseHandler = mHandler;
        updatePageMonitor();
        initEngine();


    }

    private void updatePageMonitor() {
        mPbWebView = (PbWebView) findViewById(R.id.pbwv);
    }

    private void initEngine() {
        mOwner = mPagerId;
        mReceiver = mPagerId;
        // Owner and receiver are both the page id, and the engine is given mHandler to post its
        // messages to.
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this);
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        //设置支持地理位置使用
        mPbWebView.setWebChromeClient(new PbWebViewBaseChromeClient(this));
        loadPage();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if(mPbWebView != null){
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    private void loadPage() {
        Intent i = getIntent();
        url = i.getStringExtra("url");
        // The secure flag blocks screenshots while the raw URL contains reg-one.html. Every other
        // URL, including a missing extra, clears the flag, so the flag always matches the current
        // page.
        if(url != null && url.contains("reg-one.html")){    //注册1阶段（手机号）禁止截屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Rewriting happens after the flag decision, so the check above sees the raw extra rather
        // than the rewritten URL.
        url = mPbEngine.parseUrl(url);
        mPbWebView.loadUrl(url);
    }

    /**
     * One request code serves both picker paths. openFileChooser fills filePathCallback, while
     * onShowFileChooser fills filePathsCallback.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 1003;
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;
    /**
     * The path the camera was told to write to. onActivityResult uses it when the returned intent
     * carries no data uri.
     */
    private String cameraImagePath;

    /**
     * The chooser's main entry is an openable image picker and its extra entry is the camera. Each
     * call also picks a fresh camera output path.
     */
    private Intent createFileChooserIntent() {
        Intent getFile = new Intent(Intent.ACTION_GET_CONTENT);
        getFile.addCategory(Intent.CATEGORY_OPENABLE);
        getFile.setType("image/*");
        Intent i = createChooserIntent(createCameraIntent() );
        i.putExtra(Intent.EXTRA_INTENT, getFile);
        i.putExtra(Intent.EXTRA_TITLE,"请选择要上传的文件");
        return i;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Camera photos go to DCIM/browser-photos under public external storage. The result of
        // mkdirs is ignored, since it is also false when the folder already exists.
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() +  File.separator + "browser-photos");
        cameraDataDir.mkdirs();

        // The time-based name gives each chooser launch its own target file.
        cameraImagePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        return  cameraIntent;
    }

    private Intent createChooserIntent(Intent ...intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // Intents passed here are shown as extra choices next to the one in EXTRA_INTENT.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_CODE_FILE_CHOOSER:{
                if (resultCode == Activity.RESULT_OK) {
                    // A result that arrives with no pending callback is dropped.
                    if(filePathCallback == null && filePathsCallback == null){
                        return ;
                    }
                    // A gallery pick returns its uri in the intent data. A camera capture given
                    // EXTRA_OUTPUT may return no data, so the code falls back to the file at
                    // cameraImagePath and asks the media scanner to index it.
                    Uri result = (null == intent) ? null : intent.getData();

                    if (result == null) {
                        File f = new File(cameraImagePath);
                        if (f.exists()) {
                            result = Uri.fromFile(f);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                        }
                    }
                    try{
                        // Each callback is answered once and then cleared, so a later result
                        // cannot reach a stale request. The array form receives either a
                        // one-element array or null.
                        if( filePathCallback != null ){
                            filePathCallback.onReceiveValue( result );
                            filePathCallback = null;
                        }
                        if( filePathsCallback != null ){
                            filePathsCallback.onReceiveValue( result == null ? null : new Uri[]{ result } );
                            filePathsCallback = null;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                } else {
                    // A cancelled or failed pick still answers null. A callback left unanswered
                    // would leave the web view waiting for a file.
                    if(filePathCallback != null ){
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    if(filePathsCallback != null ){
                        filePathsCallback.onReceiveValue(null);
                        filePathsCallback = null;
                    }
                }
            }
            break;
        }
    }

    /**
     * Geolocation prompts are delegated to PbWebChromeClient, and script dialogs are shown with
     * PbAlertDialog.
     */
    class PbWebViewBaseChromeClient extends WebChromeClient{

        private Context context;
        public PbWebViewBaseChromeClient(Context context){
            this.context = context;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            new PbWebChromeClient(context).onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Returning true tells the WebView this client owns the dialog. The result is then
            // settled only by one of the two buttons, because the dialog cannot be cancelled or
            // dismissed by touching outside it.
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            result.confirm();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    result.cancel();
                }
            })
                    .show();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final  JsResult result) {
            // The single button confirms the result, which lets the page script continue after the
            // alert.
            new PbAlertDialog(context).builder()
                    .setTitle("提示")
                    .setMsg(message)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            result.confirm();
                        }
                    }).show();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            filePathCallback = valueCallback;
            Intent i = createFileChooserIntent();
            startActivityForResult(i, REQUEST_CODE_FILE_CHOOSER);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            openFileChooser(valueCallback, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            filePathsCallback = valueCallback;
            Intent i = createFileChooserIntent();
            startActivityForResult(i, REQUEST_CODE_FILE_CHOOSER);
            return true;
        }
    }
}
