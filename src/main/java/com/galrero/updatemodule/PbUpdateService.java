/*
 * Runs an upgrade as a chain of steps whose progress is kept on disk. Each Request method needs a
 * session stored by BeginUpdate, takes a request number and queues its network or file work on one
 * background thread. When that work succeeds it updates the shared state object, writes the next
 * UpdateStep to state.json and answers through the callback. The single worker thread runs queued
 * steps one at a time, in the order they were requested. The step each request writes tells the
 * caller what to send next: check leads to download or done, download to update, update to
 * feedback, and feedback to done.
 */
package com.galrero.updatemodule;

import android.content.Context;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 升级模块("PbModuleUpgrade"，模块号90006)：检查程序和资源包的新版本，下载资源包并解压到
 * pbres 目录，最后向升级服务器反馈。
 * <p>
 * 一次升级分步进行，每步是一个异步请求，结果经 PbModuleCallbackInterface.DataAllReturn 返回，
 * 功能号 1 版本检查、2 下载资源、3 更新资源、4 升级反馈。当前步骤保存在升级状态文件中，
 * 中断后 BeginUpdate(1, ..) 可从该步继续：
 * 0 待检查，1 待下载，3 待更新资源，5 待反馈，6 已完成。
 * <p>
 * 升级服务器地址取自测试配置 RootPath/{机构号}/conf/UpdServerTest.cfg(机构号1000为public，
 * 关于页面的调试工具写入，有则优先)或模块conf目录的 UpdServer.cfg，
 * 格式同交易服务器列表：{"LoginType_0":{"Node1":{"Address1":"127.0.0.1","Port1":"18084"}}}。
 * 服务器接口：
 * GET /upgrade/check?AppID&amp;PlatID&amp;AppVersion&amp;ResVersion&amp;CompanyID&amp;ChannelID&amp;ResOwner&amp;PriCompanyID
 * 返回 {"ResOwner","PriCompanyID","VerList":[{"Type","Method","RemoteVer","VerDate","VersionNote","Info"}]}
 * (Type 0 程序，Info 为下载页地址；Type 1 资源包，Info 为zip下载地址)；
 * POST /upgrade/feedback 提交 {"AppID","CompanyID","User","LocalVer"}。
 */
public class PbUpdateService {

    private static final String TAG = "PbUpdateService";

    /**
     * Sent as the module number in every callback reply.
     */
    public static final int MODULE_ID = 90006;

    /**
     * Function numbers passed to DataAllReturn, so the receiver can tell which request a reply
     * answers.
     */
    private static final int FUNC_VERSION_CHECK = 1;
    private static final int FUNC_DOWNLOAD_RESOURCE = 2;
    private static final int FUNC_UPDATE_RESOURCE = 3;
    private static final int FUNC_UPDATE_FEEDBACK = 4;

    /**
     * Values stored under UpdateStep and returned by BeginUpdate in mode 1; setStep writes each
     * one only after the step before it has succeeded.
     */
    private static final int STEP_CHECK = 0;
    private static final int STEP_DOWNLOAD = 1;
    private static final int STEP_UPDATE = 3;
    private static final int STEP_FEEDBACK = 5;
    private static final int STEP_DONE = 6;

    /** 请求无法完成(连接失败、服务器返回错误、文件读写失败) */
    private static final long ERR_REQUEST = -1;

    /**
     * Used for both the connect and the read timeout of every HTTP call, so a stalled server fails
     * the step after about ten seconds in either phase.
     */
    private static final int TIMEOUT_MS = 10000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * May be null, in which case reply drops every result.
     */
    private final PbModuleCallbackInterface callback;
    /**
     * Directory holding UpdServer.cfg, the server config used when no test config gives an
     * address.
     */
    private final File confDir;
    /**
     * Persisted copy of state, rewritten in full by every saveState call.
     */
    private final File stateFile;
    /**
     * Downloaded zip kept between the download and update steps, and deleted after a successful
     * unzip.
     */
    private final File packageFile;
    /**
     * One worker thread, so queued steps and the state writes they make run in queue order and
     * never overlap each other.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Request numbers start at 1 and grow by one across all four request kinds; -1 is returned
     * instead when a request is refused.
     */
    private final AtomicInteger nextRequestNO = new AtomicInteger(1);

    /** 保存的升级状态：AppVersion、ResVersion、VersionDate、ResOwner、PriCompanyID、UpdateStep、VerList */
    private JSONObject state;
    /** 本次升级的配置(BeginUpdate传入)，未开始时为null */
    private JSONObject session;

    /**
     * @param context  应用
     * @param confPath 模块conf目录
     * @param callback 请求结果的去处
     */
    public PbUpdateService(Context context, String confPath, PbModuleCallbackInterface callback) {
        this.callback = callback;
        this.confDir = new File(confPath);
        // Both files live in a pbupdate folder under the app's private files directory, created on
        // first use.
        File dir = new File(context.getFilesDir(), "pbupdate");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        stateFile = new File(dir, "state.json");
        packageFile = new File(dir, "pbres_update.zip");
        // A missing file, a read error or content that is not a JSON object leaves state empty,
        // which reads as step 0 with blank versions.
        state = readJsonFile(stateFile);
        if (state == null) {
            state = new JSONObject();
        }
    }

    // ------------------------------------------------------------------ state

    /**
     * 取升级模块记录的版本信息
     *
     * @param buffer 接收json
     * @param len    buffer长度
     * @param req    {"ResOwner","PriCompanyID"}，非空时更新记录
     * @return 写入的长度；buffer不够时返回-1
     */
    public synchronized int GetUpdateAppInfo(byte[] buffer, int len, String req) {
        // A null, blank or non-object req parses to null and leaves ResOwner and PriCompanyID
        // untouched; an empty value inside req is not copied either.
        JSONObject reqObj = parseObject(req);
        if (reqObj != null) {
            putIfPresent(reqObj, "ResOwner");
            putIfPresent(reqObj, "PriCompanyID");
        }
        // Missing keys come out as empty strings, so the reply always carries these fields;
        // UpdateStep is sent as a string.
        JSONObject info = new JSONObject();
        info.put("AppVersion", stringOf(state, "AppVersion"));
        info.put("ResOwner", stringOf(state, "ResOwner"));
        info.put("PriCompanyID", stringOf(state, "PriCompanyID"));
        info.put("ResVersion", stringOf(state, "ResVersion"));
        info.put("VersionDate", stringOf(state, "VersionDate"));
        info.put("UpdateStep", String.valueOf(getStep()));
        // VerList is the array saved by the last version check, added only when one is stored.
        Object verList = state.get("VerList");
        if (verList instanceof JSONArray) {
            info.put("VerList", verList);
        }
        byte[] data = info.toJSONString().getBytes(UTF8);
        // The JSON must fit in the smaller of len and the array's real size; for example, 120
        // bytes of JSON with len 100 returns -1 and writes nothing.
        if (buffer == null || data.length > Math.min(len, buffer.length)) {
            return -1;
        }
        System.arraycopy(data, 0, buffer, 0, data.length);
        // The unused tail up to that limit is filled with spaces; with len 200 and 120 bytes of
        // JSON, bytes 120 to 199 become ' '.
        for (int i = data.length; i < Math.min(len, buffer.length); i++) {
            buffer[i] = ' ';
        }
        return data.length;
    }

    /**
     * Copies a key into state only when its value is a non-empty string; every caller holds the
     * monitor while this writes state.
     */
    private void putIfPresent(JSONObject from, String key) {
        String value = from.getAsString(key);
        if (value != null && !value.isEmpty()) {
            state.put(key, value);
        }
    }

    /**
     * 开始一次升级
     *
     * @param mode   0 重新开始；1 从保存的步骤继续
     * @param config {"AppVersion","AppID","PlatID","ChannelID","CompanyID","RootPath","User","MacAddress","ResOwner","PriCompanyID"}
     * @return mode 0 成功返回0；mode 1 返回要继续的步骤；配置无效返回-1
     */
    public synchronized int BeginUpdate(int mode, String config) {
        // A config without RootPath is rejected, because the test-config lookup and the unzip step
        // both rely on it; a rejected call keeps any earlier session.
        JSONObject cfg = parseObject(config);
        if (cfg == null || isEmpty(cfg.getAsString("RootPath"))) {
            return -1;
        }
        session = cfg;
        String appVersion = cfg.getAsString("AppVersion");
        // A blank AppVersion skips this comparison, so the saved version and step stay as they
        // were.
        if (!isEmpty(appVersion) && !appVersion.equals(stringOf(state, "AppVersion"))) {
            // 程序换了版本，之前未完成的升级作废
            state.put("AppVersion", appVersion);
            state.put("UpdateStep", STEP_CHECK);
        }
        // Mode 0 always restarts at the check step; any other mode keeps the saved step, for
        // example 3 after a finished download, so the caller resumes with RequestUpdateResource.
        if (mode == 0) {
            state.put("UpdateStep", STEP_CHECK);
        }
        saveState();
        return mode == 0 ? 0 : getStep();
    }

    /**
     * 结束本次升级
     *
     * @return 0 成功；没有进行中的升级返回-1
     */
    public synchronized int EndUpdate(String param) {
        // Clearing session makes every Request method return -1 until the next BeginUpdate, while
        // the saved step stays on disk for a later resume.
        if (session == null) {
            return -1;
        }
        // Work already queued keeps the config it captured and still runs to its end.
        session = null;
        saveState();
        return 0;
    }

    /**
     * 清除保存的步骤，下次从版本检查开始
     */
    public synchronized int ResetUpdateStep(String param) {
        // Dropping VerList also means download and update find no resource entry until a new check
        // stores one; the result is -1 when the state file cannot be written.
        state.put("UpdateStep", STEP_CHECK);
        state.remove("VerList");
        return saveState() ? 0 : -1;
    }

    /**
     * A missing UpdateStep counts as the check step.
     */
    private int getStep() {
        Number n = state.getAsNumber("UpdateStep");
        return n == null ? STEP_CHECK : n.intValue();
    }

    /**
     * Synchronized, so a worker's step change and save cannot interleave with the synchronized
     * public methods.
     */
    private synchronized void setStep(int step) {
        state.put("UpdateStep", step);
        saveState();
    }

    /**
     * Returns false when the write fails; only ResetUpdateStep passes that result on, and the
     * other callers ignore it.
     */
    private boolean saveState() {
        return writeFile(stateFile, state.toJSONString().getBytes(UTF8));
    }

    // ------------------------------------------------------------------ requests

    /**
     * 向升级服务器检查新版本，结果为功能号1
     *
     * @return 请求号；没有开始升级或没有服务器地址时返回-1
     */
    public int RequestVersionCheck(int owner, int receiver, String param) {
        // Session and server are read on the caller's thread, so a later EndUpdate or config edit
        // does not change a request that is already queued.
        final JSONObject cfg = currentSession();
        final String server = getServerUrl();
        if (cfg == null || server == null) {
            return -1;
        }
        // The number is returned at once and repeated in the reply, which arrives later from the
        // worker thread.
        final int requestNO = nextRequestNO.getAndIncrement();
        executor.execute(() -> {
            try {
                // Each value is URL-encoded and null becomes empty; for example, AppID 12 and
                // PlatID null give /upgrade/check?AppID=12&PlatID=&...
                StringBuilder url = new StringBuilder(server).append("/upgrade/check?");
                appendParam(url, "AppID", cfg.getAsString("AppID"));
                appendParam(url, "PlatID", cfg.getAsString("PlatID"));
                appendParam(url, "AppVersion", cfg.getAsString("AppVersion"));
                appendParam(url, "ResVersion", stringOf(state, "ResVersion"));
                appendParam(url, "CompanyID", cfg.getAsString("CompanyID"));
                appendParam(url, "ChannelID", cfg.getAsString("ChannelID"));
                appendParam(url, "ResOwner", cfg.getAsString("ResOwner"));
                appendParam(url, "PriCompanyID", cfg.getAsString("PriCompanyID"));
                // A status other than 200, a network error or an answer that is not a JSON object
                // all end in the catch below.
                JSONObject answer = parseObject(new String(httpGet(url.toString()), UTF8));
                if (answer == null) {
                    throw new IOException("bad version check answer");
                }
                boolean hasResource = false;
                // A VerList that is not an array makes this cast throw, which also ends as an
                // error reply.
                JSONArray verList = (JSONArray) answer.get("VerList");
                // The list is stored whole so that the download and update steps can find the
                // resource entry in it later.
                synchronized (PbUpdateService.this) {
                    putIfPresent(answer, "ResOwner");
                    putIfPresent(answer, "PriCompanyID");
                    if (verList != null) {
                        state.put("VerList", verList);
                        // Any entry with Type "1" means a resource package is on offer; a list
                        // holding only Type 0 entries, or no list at all, moves straight to the
                        // done step.
                        for (Object o : verList) {
                            if (o instanceof JSONObject && "1".equals(((JSONObject) o).getAsString("Type"))) {
                                hasResource = true;
                            }
                        }
                    } else {
                        state.remove("VerList");
                    }
                }
                setStep(hasResource ? STEP_DOWNLOAD : STEP_DONE);
                // LocalVer tells the caller which resource version is in use now, before any
                // download.
                answer.put("LocalVer", stringOf(state, "ResVersion"));
                reply(owner, receiver, requestNO, FUNC_VERSION_CHECK, 0, answer);
            } catch (Exception e) {
                PbLog.e(TAG, "version check failed: " + e.getMessage());
                reply(owner, receiver, requestNO, FUNC_VERSION_CHECK, ERR_REQUEST, null);
            }
        });
        return requestNO;
    }

    /**
     * 下载版本检查得到的资源包，结果为功能号2
     */
    public int RequestDownloadResource(int owner, int receiver, String param) {
        // No server lookup is needed here, because the package address is the Info field of the
        // saved resource entry.
        if (currentSession() == null) {
            return -1;
        }
        // The entry is looked up when the request is made; if none exists, the failure shows up
        // later as an error reply, not as a -1 return.
        final JSONObject resource = findResourceEntry();
        final int requestNO = nextRequestNO.getAndIncrement();
        executor.execute(() -> {
            try {
                if (resource == null || isEmpty(resource.getAsString("Info"))) {
                    throw new IOException("no resource package to download");
                }
                // The whole package is held in memory before being written to the zip file.
                byte[] data = httpGet(resource.getAsString("Info"));
                if (!writeFile(packageFile, data)) {
                    throw new IOException("cannot save resource package");
                }
                // The step advances only after the zip is on disk, so a resume after an
                // interrupted download starts the download again.
                setStep(STEP_UPDATE);
                JSONObject answer = new JSONObject();
                answer.put("RemoteVer", resource.getAsString("RemoteVer"));
                // Size is the package length in bytes.
                answer.put("Size", data.length);
                reply(owner, receiver, requestNO, FUNC_DOWNLOAD_RESOURCE, 0, answer);
            } catch (Exception e) {
                PbLog.e(TAG, "download failed: " + e.getMessage());
                reply(owner, receiver, requestNO, FUNC_DOWNLOAD_RESOURCE, ERR_REQUEST, null);
            }
        });
        return requestNO;
    }

    /**
     * 把下载的资源包解压到 RootPath(pbres)，结果为功能号3
     */
    public int RequestUpdateResource(int owner, int receiver, String param) {
        final JSONObject cfg = currentSession();
        if (cfg == null) {
            return -1;
        }
        final JSONObject resource = findResourceEntry();
        final int requestNO = nextRequestNO.getAndIncrement();
        executor.execute(() -> {
            try {
                // Entries are written under RootPath and replace existing files of the same name.
                File root = new File(cfg.getAsString("RootPath"));
                // If no package was downloaded, opening it throws and the step stays at update.
                unzip(packageFile, root);
                // The zip is deleted only after every entry has been extracted.
                packageFile.delete();
                // Without a resource entry the versions stay as they were, yet the step still
                // moves to feedback.
                synchronized (PbUpdateService.this) {
                    if (resource != null) {
                        state.put("ResVersion", resource.getAsString("RemoteVer"));
                        state.put("VersionDate", resource.getAsString("VerDate"));
                    }
                }
                setStep(STEP_FEEDBACK);
                JSONObject answer = new JSONObject();
                answer.put("LocalVer", stringOf(state, "ResVersion"));
                reply(owner, receiver, requestNO, FUNC_UPDATE_RESOURCE, 0, answer);
            } catch (Exception e) {
                PbLog.e(TAG, "update resource failed: " + e.getMessage());
                reply(owner, receiver, requestNO, FUNC_UPDATE_RESOURCE, ERR_REQUEST, null);
            }
        });
        return requestNO;
    }

    /**
     * 向升级服务器反馈升级结果，结果为功能号4，带上当前资源版本(LocalVer)
     */
    public int RequestUpdateFeedback(int owner, int receiver, String param) {
        final JSONObject cfg = currentSession();
        final String server = getServerUrl();
        if (cfg == null || server == null) {
            return -1;
        }
        final int requestNO = nextRequestNO.getAndIncrement();
        executor.execute(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("AppID", cfg.getAsString("AppID"));
                body.put("CompanyID", cfg.getAsString("CompanyID"));
                body.put("User", cfg.getAsString("User"));
                body.put("LocalVer", stringOf(state, "ResVersion"));
                // The answer body is not used; only a 200 status counts as success.
                httpPost(server + "/upgrade/feedback", body.toJSONString());
                // Done is saved only after the server accepts the feedback, so a failed post can
                // be retried from step 5.
                setStep(STEP_DONE);
                JSONObject answer = new JSONObject();
                answer.put("LocalVer", stringOf(state, "ResVersion"));
                reply(owner, receiver, requestNO, FUNC_UPDATE_FEEDBACK, 0, answer);
            } catch (Exception e) {
                PbLog.e(TAG, "feedback failed: " + e.getMessage());
                reply(owner, receiver, requestNO, FUNC_UPDATE_FEEDBACK, ERR_REQUEST, null);
            }
        });
        return requestNO;
    }

    /**
     * Synchronized, so request methods that are not themselves synchronized still see the session
     * last set by BeginUpdate or EndUpdate.
     */
    private synchronized JSONObject currentSession() {
        return session;
    }

    /**
     * Returns the first Type "1" entry in the saved list; any later Type 1 entries are ignored.
     */
    private synchronized JSONObject findResourceEntry() {
        Object verList = state.get("VerList");
        if (!(verList instanceof JSONArray)) {
            return null;
        }
        for (Object o : (JSONArray) verList) {
            if (o instanceof JSONObject && "1".equals(((JSONObject) o).getAsString("Type"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * An error reply sends an empty string; the length passed is the string's char count.
     */
    private void reply(int owner, int receiver, int requestNO, int functionNO, long error, JSONObject data) {
        String text = data == null ? "" : data.toJSONString();
        if (callback != null) {
            callback.DataAllReturn(MODULE_ID, 0, owner, receiver, requestNO, functionNO, error, 1, text.length(), text);
        }
    }

    // ------------------------------------------------------------------ server address

    /**
     * @return 升级服务器地址(http://host:port)，没有配置时返回null
     */
    private String getServerUrl() {
        // The test config wins whenever it yields an address; otherwise UpdServer.cfg in the conf
        // directory is used, and null means neither gave one.
        String url = null;
        JSONObject cfg = currentSession();
        if (cfg != null && !isEmpty(cfg.getAsString("RootPath"))) {
            String companyId = cfg.getAsString("CompanyID");
            // Company 1000 or a blank company id maps to the public folder, giving
            // RootPath/public/conf/UpdServerTest.cfg; company 2001 gives
            // RootPath/2001/conf/UpdServerTest.cfg.
            String dir = "1000".equals(companyId) || isEmpty(companyId) ? "public" : companyId;
            File testCfg = new File(cfg.getAsString("RootPath"), dir + "/conf/UpdServerTest.cfg");
            url = serverFromConfig(readJsonFile(testCfg));
        }
        if (url == null) {
            url = serverFromConfig(readJsonFile(new File(confDir, "UpdServer.cfg")));
        }
        return url;
    }

    /**
     * Only LoginType_0, then Node1, then Address1 and Port1 are read; any other node in the file
     * is ignored.
     */
    private static String serverFromConfig(JSONObject cfg) {
        if (cfg == null || !(cfg.get("LoginType_0") instanceof JSONObject)) {
            return null;
        }
        Object node = ((JSONObject) cfg.get("LoginType_0")).get("Node1");
        if (!(node instanceof JSONObject)) {
            return null;
        }
        String address = ((JSONObject) node).getAsString("Address1");
        String port = ((JSONObject) node).getAsString("Port1");
        if (isEmpty(address)) {
            return null;
        }
        if (!address.startsWith("http://") && !address.startsWith("https://")) {
            address = "http://" + address;
        }
        return isEmpty(port) ? address : address + ":" + port;
    }

    // ------------------------------------------------------------------ helpers

    private static void appendParam(StringBuilder url, String key, String value) throws IOException {
        // The '&' is skipped right after '?', so the first parameter follows the question mark
        // directly.
        if (url.charAt(url.length() - 1) != '?') {
            url.append('&');
        }
        url.append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    private static byte[] httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status but 200, including other 2xx codes, throws with the code and URL in the
            // message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + conn.getResponseCode() + " " + url);
            }
            return readAll(conn.getInputStream());
        } finally {
            // Runs on every path, after the body has been read in full or the error thrown.
            conn.disconnect();
        }
    }

    /**
     * POST 一段 JSON，返回应答体；非 200 时抛 IOException。云通知模块也用它。
     */
    public static byte[] httpPost(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The body is written as UTF-8 and the stream closed before the status is read.
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.getBytes(UTF8));
            } finally {
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + conn.getResponseCode() + " " + url);
            }
            return readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 读完并关闭输入流。
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports no more bytes.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading throws, so a caller passing a stream here
            // gives up ownership of it.
            in.close();
        }
    }

    /**
     * 解压zip，条目不能跳出目标目录
     */
    private static void unzip(File zipFile, File destDir) throws IOException {
        // The trailing separator makes the prefix test accept only paths inside destDir; with
        // destination /a/pbres, the path /a/pbres2/x is not accepted.
        String destPath = destDir.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                // getCanonicalPath folds in ".." and links; an entry resolving outside the
                // destination stops extraction with an IOException, and files already written stay
                // in place.
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are created for entries whose directory entry is missing or
                    // comes later in the zip.
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        // zip.read returns only the current entry's bytes and stops at that
                        // entry's end.
                        while ((n = zip.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Returns null for a missing file, a read error or text that is not a JSON object; callers
     * treat null as no config or no saved state.
     */
    private static JSONObject readJsonFile(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            return parseObject(new String(readAll(new FileInputStream(file)), UTF8));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Replaces the file's contents; returns false only when opening or writing throws, after
     * logging the file name, while an error on close is printed and the result stays true.
     */
    private static boolean writeFile(File file, byte[] data) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            PbLog.e(TAG, "write " + file.getName() + " failed: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析 JSON 对象；空串、解析失败或不是对象时为 null。
     */
    public static JSONObject parseObject(String text) {
        // Blank text returns null without calling the parser.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            Object o = JSONValue.parseWithException(text);
            return o instanceof JSONObject ? (JSONObject) o : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Never returns null, so a missing key reads as an empty string in replies, URLs and request
     * bodies.
     */
    private static String stringOf(JSONObject obj, String key) {
        String value = obj.getAsString(key);
        return value == null ? "" : value;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
