/*
 * Exposes system services to page scripts through the JavaScript bridge: key-value storage in two
 * scopes, config reads, per-module local files, H5 logs, audio recording, trade-confirmation
 * flags, Qualerex login and PrideRex identity checks. Most methods first call isModuleCallable
 * from the base module. When that fails they return a fixed fallback (false, "", -1 or -4, or
 * nothing) and hand no work to a singleton such as PbLocalDataAccess, PbEWebStoreData or
 * PbAudioRecorder. Messages for native UI go through PbH5Utils.sendH5Msg with the engine's
 * handler. The recording methods share the recorder singleton, and file access on recordings is
 * limited to the folder of the last recording.
 */
package com.galrero.h5browser.engine.impl;

import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.data.PbEWebStoreData;
import com.galrero.h5browser.engine.impl.audiorecordermanager.PbAudioRecorder;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.h5browser.engine.impl.confmanager.h5Log.PbH5LogManager;
import com.galrero.h5browser.engine.interfaces.sys.SYSInterface;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.qualerex.PbQualerexManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexOcr;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexRemote;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/** 用于实现SYS模块,供JS调用功能的具体实现类
 */
public class PbSYSImpl extends PbBaseModule implements SYSInterface {

    protected PbSYSImpl(PbEngine engine) {
        super(engine);
    }

    // 存储私有数据
    @Override
    @JavascriptInterface
    public boolean storePrivateData(String key, String e_keyData) {

        if (!isModuleCallable()) {
            return false;
        }

        // Private data lives in the PbEWebStoreData singleton, apart from the public store in
        // PbLocalDataAccess, and privateClear empties only this store.
        PbEWebStoreData ewsd = PbEWebStoreData.getInstance();
        return ewsd.put(key, e_keyData);
    }

    // 获得私有数据
    @Override
    @JavascriptInterface
    public String getPrivateData(String key) {

        if (!isModuleCallable()) {
            return "";
        }

        PbEWebStoreData ewsd = PbEWebStoreData.getInstance();
        return ewsd.get(key);
    }

    //清除私有数据
    @Override
    @JavascriptInterface
    public void privateClear() {

        if (!isModuleCallable()) {
            return;
        }

        PbEWebStoreData.getInstance().clear();
    }

    // 存储公有数据
    @Override
    @JavascriptInterface
    public boolean storePublicData(String key, String data) {

        if (!isModuleCallable()) return false;

        // Public values must be non-empty and at most 1024 characters. A 1025-character value
        // returns false before the store is touched.
        if (TextUtils.isEmpty(data) || data.length() > 1024) {
            return false;
        }

        PbLocalDataAccess lda = PbLocalDataAccess.getInstance();
        return lda.put(key, data);
    }

    // 获得公有数据
    @Override
    @JavascriptInterface
    public String getPublicData(String key) {

        if (!isModuleCallable()) {
            return "";
        }

        PbLocalDataAccess lda = PbLocalDataAccess.getInstance();
        return lda.get(key);
    }

    //清除公有数据
    @Override
    @JavascriptInterface
    public void publicClear() {

        if (!isModuleCallable()) {
            return;
        }

        PbLocalDataAccess.getInstance().clear();
    }

    /**
     * 读取本地配置，路径按以下三类转换：
     * 1.以“conf”开头的字符串，将“conf”替换为配置目录，例如：“conf/infoservice.json”；
     * 2.包含“native”、“web0”或“web1”的字符串，加上“pbres/”前缀；
     * 3.其他字符串，拼接(jgid)后经PbConfManager.redirectToUrl转化，并将“1000/”替换为“public/”，再加上“pbres/”前缀
     */
    @Override
    @JavascriptInterface
    public String readConfig(String path) {
        if (!isModuleCallable()) return "";

        // Any path holding ".." is refused with an empty string, so no rewritten path below
        // contains a parent-directory step.
        if (path.contains("..")) {
            return "";
        }

        String newPath = path;
        // String.replace swaps every "conf" in the path for PbGlobalData.CONF_PATH, not only the
        // leading one.
        if (newPath.startsWith("conf")) {
            newPath = newPath.replace("conf", PbGlobalData.CONF_PATH); //例如"conf/infoservie.json"
        } else if (newPath.contains("web0") || newPath.contains("web1") || newPath.contains("native")) {
            // Paths naming web0, web1 or native anywhere, such as "web0/a.json", only get the
            // "pbres/" prefix.
            newPath = "pbres" + "/" + newPath;
        } else {
            // For "x/a.json" with JGID "1000" the path becomes "/1000/x/a.json". If redirectToUrl
            // leaves it as is, the replace gives "/public/x/a.json", the prefix gives
            // "pbres//public/x/a.json", and the slash collapse gives "pbres/public/x/a.json".
            newPath = "/" + PbConfManager.getInstance().getJGID() + "/" + newPath;
            newPath = PbConfManager.getInstance().redirectToUrl(newPath);
            newPath = newPath.replace("1000/", "public/");
            newPath = "pbres" + "/" + newPath;
            newPath = newPath.replaceAll("/{1,}", "/");
        }
        PbLocalDataAccess lda = PbLocalDataAccess.getInstance();
        // PbLocalDataAccess.readConfig does the actual read of the rewritten path, and its result
        // is returned unchanged.
        String data = lda.readConfig(newPath);

        return data;
    }

    //code: 文件代号，范围1~5；1~2的内容长度上限较大
    @Override
    @JavascriptInterface
    public int writeLocalFile(String module, int code, String string) {

        // Return codes: -4 when the module is not callable, the URL yields no module or the text
        // is empty; -2 for a code outside 1 to 5; -3 for text over the limit; -1 when the module
        // does not match the page; 0 after saving. Checks run in that order, so an empty string
        // with a bad code gives -4.
        if (!isModuleCallable()) {
            return -4;
        }

        // The module is taken from the page's current URL. The module argument only has to match
        // it, ignoring case.
        String moduleName = PbH5Utils.getModuleFromUri(getCurrentUrl());

        if (moduleName == null) {
            return -4;
        }

        if (TextUtils.isEmpty(string)) {
            PbLog.e("write local file failed: string is empty");
            return -4;
        }

        int maxLength;
        // Codes 1 and 2 allow 3,145,728 characters (3 x 1024 x 1024), and codes 3 to 5 allow
        // 307,200 (300 x 1024).
        if (code >= 1 && code <= 2) {
            maxLength = 1024 * 1024 * 3;
        } else if (code >= 3 && code <= 5) {
            maxLength = 1024 * 300;
        } else {
            PbLog.e("code is invalid, range: 1~5");
            return -2;
        }

        if (string.length() > maxLength) {
            PbLog.e("write local file failed: string length is out of range");
            return -3;
        }

        if (!module.equalsIgnoreCase(moduleName)) {
            return -1;
        }

        String jgid = PbGlobalData.getInstance().getJGID();
        // The name joins PbGlobalData's JGID, the module name read from the URL and the code with
        // dashes, e.g. "1000-trade-3".
        String filename = jgid + "-" + moduleName + "-" + code;
        PbFileService fService = new PbFileService(PbGlobalData.getInstance().getContext());
        fService.saveFileWithPath(filename, string);
        return 0;
    }

    /**
     * 读取本地文件
     */
    @Override
    @JavascriptInterface
    public String readLocalFile(String module, int code) {
        String string;
        if (!isModuleCallable()) return "";
        String moduleName = PbH5Utils.getModuleFromUri(getCurrentUrl());
        // Reads happen only for the module of the current page. A null URL module or a mismatch
        // gives an empty string without touching files.
        if (moduleName == null || !module.equalsIgnoreCase(moduleName)) {
            return "";
        }
        String jgid = PbConfManager.getInstance().getJGID();
        // The name joins PbConfManager's JGID, the module argument and the code with dashes, e.g.
        // "1000-trade-1".
        String filename = jgid + "-" + module + "-" + code;
        PbFileService fService = new PbFileService(PbGlobalData.getInstance().getContext());
        string = fService.readFileWithPath(filename);
        return string;
    }


    /**
     * 判断是否有本地文件
     * @return true：有本地存储文件 false:没有本地存储文件
     */
    @Override
    @JavascriptInterface
    public boolean isHasLocalFile(String module, int code) {


        boolean isHasLocalFile = false;

        if (!isModuleCallable())
            return false;

        //拼接存储文件的id
        String jgid = PbConfManager.getInstance().getJGID();
        // The name is built from the module argument as given, e.g. module "trade" and code 2
        // under JGID "1000" give "1000-trade-2".
        String filename = jgid + "-" + module + "-" + code;

        //1.对code范围做校验
        if (code < 1 || code > 5){
            return false;
        }

        //2.判断本地是否有存储文件
        PbLocalDataAccess lda = PbLocalDataAccess.getInstance();
        isHasLocalFile = lda.isHasLocalFile(filename);

        return isHasLocalFile;

    }

    @Override
    @JavascriptInterface
    public void sendMessageToNative(String msgType, String msgContent) {

        if (!isModuleCallable()) return;

        // Hands the type and content to PbH5Utils.sendH5Msg with message code 5000 and the engine
        // handler.
        PbH5Utils.sendH5Msg(msgType, msgContent, 5000, getHandler());
    }

    //获取设备信息
    @Override
    @JavascriptInterface
    public String getDeviceJsonInfo() {

        if (!isModuleCallable()) return "";

        PbLocalDataAccess lda = PbLocalDataAccess.getInstance();
        return lda.getDeviceJsonInfo();
    }

    //是否使用交易确认
    @Override
    @JavascriptInterface
    public boolean showFutureTradeConfirm() {
        if (!isModuleCallable()) return false;

        return PbLocalDataAccess.getInstance().showFutureTradeConfirm();
    }

    //显示头像浮层
    @Override
    @JavascriptInterface
    public void showCircleView(String msgType,String msgContent) {

        if (!isModuleCallable()) return;

        // Showing and hiding both use message code 5001. Hiding differs only in sending empty
        // content.
        PbH5Utils.sendH5Msg(msgType, msgContent, 5001, getHandler());
    }

    //隐藏头像浮层
    @Override
    @JavascriptInterface
    public void hideCircleView(String msgType) {

        if (!isModuleCallable()) return;

        PbH5Utils.sendH5Msg(msgType,"", 5001, getHandler());
    }

    //获取认证信息
    @Override
    @JavascriptInterface
    public String getAppCertifyInfo(String filterRule) {

        if (!isModuleCallable()) return "";

        return PbLocalDataAccess.getInstance().getAppCertifyInfo(filterRule);
    }

    /**
     * H5埋点日志
     * @param logStr 日志
     */
    @Override
    @JavascriptInterface
    public void writeH5Log(String logStr) {

        if (!isModuleCallable()) return;

        PbH5LogManager.getInstance().writeLog(logStr);
    }

    /**
     * H5读取日志
     * @return 返回日志
     */
    @Override
    @JavascriptInterface
    public String readH5Log(String filterRule) {

        if (!isModuleCallable()) return "";

        return PbH5LogManager.getInstance().readLog();
    }

    /**
     * 清除记住密码信息
     */
    @Override
    @JavascriptInterface
    public void clearAuthData() {

        if (!isModuleCallable()) return;

        PbLocalDataAccess.getInstance().clearAuthData();
    }

    /**
     * 开始录音
     * @return int
     */
    @Override
    @JavascriptInterface
    public int startRecord(){
        if (!isModuleCallable())
        {
            return -1;
        }
        // Create is called with 44100 before every start, so each recording is set up anew. The
        // start result is passed back as is.
        PbAudioRecorder.getInstance().Create(44100);
        return PbAudioRecorder.getInstance().start();
    }

    /**
     * 停止录音
     * @return int
     */
    @Override
    @JavascriptInterface
    public int stopRecord(){
        if (!isModuleCallable())
        {
            return -1;
        }
        return PbAudioRecorder.getInstance().close();
    }

    /**
     * 取消录音
     * @return int
     */
    @Override
    @JavascriptInterface
    public int cancelRecord(){
        if (!isModuleCallable())
        {
            return -1;
        }
        return PbAudioRecorder.getInstance().cancelRecord();
    }

    /**
     * 获取最近的录音
     * @return path
     */
    @Override
    @JavascriptInterface
    public String getTheLastRecordPath() {
        if (isModuleCallable()){
            return PbAudioRecorder.getInstance().getLastRecordPath();
        }
        else
        {
            return "";
        }
    }

    /**
     * 删除录音
     * @param path 录音文件路径
     */
    @Override
    @JavascriptInterface
    public void removeRecord(String path) {
        // Only files in the same folder as the last recording may be removed. Other paths, and any
        // path before a recording exists, are ignored.
        if (!isModuleCallable() || !isRecordFile(new File(path)))
        {
            return;
        }
        PbAudioRecorder.getInstance().removeRecord(path);
    }

    /**
     * 获取录音文件的base64编码字符串
     * @param path 录音文件路径
     * @return base64 data
     */
    @Override
    @JavascriptInterface
    public String getRecordBase64String(String path) {
        if (!isModuleCallable())
        {
            return "";
        }
        // Result: "" when the module is not callable; null when the file is missing, outside the
        // recording folder, empty or unreadable; otherwise the Base64 text.
        File file = new File(path);
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream byteOut = null;

        if (!file.exists() || !isRecordFile(file))
            return null;

        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            byteOut = new ByteArrayOutputStream();
            int ch;
            // Copies the file one byte at a time through the buffered stream into memory, so the
            // whole recording is held as bytes and then again as text.
            while ((ch = inputStream.read()) != -1) {
                byteOut.write(ch);
            }
            byte[] audioData = byteOut.toByteArray();

            if (audioData.length == 0) {
                String sRet = null;
                return sRet;
            }

            // Base64.DEFAULT breaks the output into lines with newline characters, and every 3
            // bytes of audio become 4 characters.
            String encode = Base64.encodeToString(audioData, Base64.DEFAULT);
            return encode;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here on every path out of the try, including the null return
            // for an empty file. Either may still be null if opening failed.
            PbH5Utils.closeStream(new Closeable[]{inputStream, byteOut});
        }
        return null;
    }

    // A recording is a file right in the folder the recorder writes its recordings to, the folder
    // of the last one.
    private static boolean isRecordFile(File file) {
        // Both paths are made canonical so that "." steps and links do not change the folder
        // compared, e.g. last "/r/a.wav" and given "/r/./b.wav" share folder "/r". An empty last
        // path, or an IOException while resolving, counts as not a recording.
        String lastRecord = PbAudioRecorder.getInstance().getLastRecordPath();
        try {
            return !TextUtils.isEmpty(lastRecord)
                    && new File(lastRecord).getCanonicalFile().getParentFile().equals(file.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    //显示期权交易确认
    @Override
    @JavascriptInterface
    public boolean showOptionTradeConfrim() {
        if (!isModuleCallable()) return false;

        return PbLocalDataAccess.getInstance().showOptionTradeConfrim();
    }

    //显示贵金属交易确认
    @Override
    @JavascriptInterface
    public boolean showMetalTradeConfrim() {
        if (!isModuleCallable()) return false;

        return PbLocalDataAccess.getInstance().showMetalTradeConfrim();
    }

    //显示现货交易确认
    @Override
    @JavascriptInterface
    public boolean showSpotTradeConfrim() {
        if (!isModuleCallable()) return false;

        return PbLocalDataAccess.getInstance().showSpotTradeConfrim();
    }

    @Override
    @JavascriptInterface
    public int QualerexLogin(String info) {
        Log.d("QualeRex", "QualerexLogin called?: ");

        // Passes info straight to PbQualerexManager and returns its code unchanged.
        return PbQualerexManager.getInstance().QualerexLogin(info);
    }

    @Override
    @JavascriptInterface
    public void QualerexLogout() {
        PbQualerexManager.getInstance().logout();
    }

    @Override
    @JavascriptInterface
    public void QualerexStopQueuing(String userId) {
        PbQualerexManager.getInstance().stopQueuing(userId);
    }

    @Override
    @JavascriptInterface
    public void  setOrientation(int orientation) {
        PbQualerexManager.getInstance().setOrientation(orientation);
    }

    /**
     * Cached status bar height in dp, shared by all instances because it is static. The value -1
     * means not yet read.
     */
    private static float statusBarHeight = -1;

    @Override
    public int getStatusBarHeight() {
        // After the first successful read the cached value is returned. The cast to int drops the
        // fraction, e.g. 24.7 gives 24.
        if (statusBarHeight != -1) {
            return (int)statusBarHeight;
        }
        else {

            if (engine.activity == null) {
                // Without an activity 22 is returned and nothing is cached, so a later call tries
                // again.
                return 22;
            }

            try {
                // Reads the status_bar_height id from the platform's internal dimen class by
                // reflection, then asks the activity's resources for its size in pixels.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                @SuppressWarnings("deprecation")
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int distance = Integer.parseInt(field.get(o).toString());
                statusBarHeight = engine.activity.getResources().getDimensionPixelSize(distance);
                DisplayMetrics dm = new DisplayMetrics();
                engine.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                // Divides pixels by density to get dp, e.g. 72 px at density 3.0 gives 24. On an
                // exception before the pixel read the field stays -1, so -1 is returned and the
                // next call retries.
                statusBarHeight = statusBarHeight / dm.density;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return (int)statusBarHeight;
        }
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        // Reports SYS as this module's name to the base class.
        return PbMODULE_NAME.SYS;
    }

    @Override
    @JavascriptInterface
    public void startIdAuth() {
        // Each call builds a new helper on the engine's handler and activity. These methods return
        // nothing, so the page gets no result from the call itself.
        PrideRexOcr ocr = new PrideRexOcr(engine.mHandler, engine.activity);
        ocr.startOcr();
    }

    @Override
    @JavascriptInterface
    public void startLiveCheck(String token) {
        new PrideRexRemote(engine.mHandler, engine.activity).startLivenessTest(token);
    }

    @Override
    @JavascriptInterface
    public void startIdAuthAndLiveCheck() {
        PrideRexManager manager = new PrideRexManager(engine.mHandler, engine.activity);
        // Unlike startIdAuth, this goes through PrideRexManager, with startAuth called with true.
        manager.startAuth(true);
    }

	@Override
    @JavascriptInterface
    public void startLoading() {
		return;
    }

	@Override
    @JavascriptInterface
    public void stopLoading() {
		return;
    }

}
