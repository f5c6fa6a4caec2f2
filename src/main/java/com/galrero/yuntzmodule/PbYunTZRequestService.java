/*
 * Runs a cloud-notification module made of two parts that share the instance lock. The first is a
 * JSON message store kept in memory and rewritten in full to a file after each change. The second
 * is asynchronous HTTP requests whose answers are merged into that store before being passed back.
 * Requests run one at a time on a single-thread executor and return a request number at once,
 * while a separate scheduler polls for pushed messages and gives each new one to the platform
 * callback. Construction reads the server address and loads the store; IsServiceReady reports 1
 * only after ModifyParam has set non-empty params, and startPush/stopPush control polling.
 */
package com.galrero.yuntzmodule;

import android.content.Context;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.updatemodule.PbUpdateService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 云通知模块("PbModuleYunTZ"，模块号90007)。
 * <p>
 * 本地部分：消息库(收到的云通知消息，保存在应用 files/pbytz/msgs.json)，提供查询、分页、
 * 未读数、已读、删除，以及按类型记录的最新消息。消息为json对象，字段：
 * id、type(消息类型)、title、content、p(附加参数)、l(平台)、time(yyyyMMddHHmmss)、
 * readed(0/1)、offline(离线拉取的为1)。
 * <p>
 * 服务器部分：Cloud* 等请求异步发往云通知服务器(conf目录 PbYunTZModule.ini 的 Address)，
 * POST {Address}/ytz/{请求名}(history、info、bind、offline、inquire、msgtype、bindother、
 * relate、readed)，请求体 {"param": ModifyParam设置的参数, "req": 请求内容}；
 * 应答为json对象，原样(补上"0":功能号)经 DataAllReturn 交给请求的页面。应答中的 "list"
 * 为消息列表时，消息同时存入消息库。请求返回请求号，失败返回-1。
 * <p>
 * 推送：startPush 后按 {@link #PUSH_INTERVAL_S} 秒向服务器拉取新消息
 * (POST {Address}/ytz/push)，新消息存入消息库，并以请求号0、功能号 {@link #FUNC_PUSH}
 * 交给平台。
 * <p>
 * 读取类接口(buffer, len, ...)：把结果json(UTF-8)写入buffer，最多 len 字节，返回结果的
 * 完整长度(可能大于 len，调用方按该长度重新读取)；没有结果时返回0。
 */
public class PbYunTZRequestService {

    private static final String TAG = "PbYunTZRequestService";

    public static final int MODULE_ID = 90007;
    public static final String MODULE_NAME = "PbModuleYunTZ";
    private static final int VERSION = 1;

    /** 消息历史查询(含启动时的离线消息查询) */
    public static final int FUNC_MSG_HISTORY = 111;
    /** 消息详情 */
    public static final int FUNC_MSG_INFO = 112;
    /** 绑定/解绑设备 */
    public static final int FUNC_BIND_EQUIPMENT = 113;
    /** 离线消息(应答同消息历史) */
    public static final int FUNC_OFFLINE_MSG = FUNC_MSG_HISTORY;
    /** 通知服务查询 */
    public static final int FUNC_INQUIRE = 115;
    /** 消息类型查询 */
    public static final int FUNC_MSG_TYPE = 116;
    /** 绑定其他账号 */
    public static final int FUNC_BIND_OTHER_ACCOUNT = 117;
    /** 其他账号绑定关系查询 */
    public static final int FUNC_OTHER_ACCOUNT_RELATE = 118;
    /** 消息已读回报 */
    public static final int FUNC_REPORT_READED = 119;
    /** 推送的新消息 */
    public static final int FUNC_PUSH = 120;

    /**
     * Used as a fixed delay: the next poll starts this many seconds after the previous one
     * finishes, not on a fixed rate.
     */
    public static final int PUSH_INTERVAL_S = 30;

    /** 运行状态：0 正常；-1 没有配置服务器地址 */
    private static final int STATUS_OK = 0;
    /**
     * Reported by GetRunStatus when readServerUrl found no usable Address.
     */
    private static final int STATUS_NO_SERVER = -1;

    /**
     * Error code in failed request replies; the success path passes 0.
     */
    private static final long ERR_REQUEST = -1;
    /**
     * Used for the HTTP body and answer, the store file and every buffer filled by copyOut.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * May be null, in which case reply drops every answer and push.
     */
    private final PbModuleCallbackInterface callback;
    /**
     * Null disables every server request and push polling, which return -1 or do nothing.
     */
    private final String serverUrl;
    private final File storeFile;
    /**
     * One worker thread, so answers are stored and replied in the order the requests were made.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Kept apart from the request executor so that polling never waits in the request queue.
     */
    private final ScheduledExecutorService pushExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Starts at 1, so request numbers are positive and 0 stays free to mark push replies in reply.
     */
    private final AtomicInteger nextRequestNO = new AtomicInteger(1);

    /** 消息库，按 id，保持收到的顺序 */
    private final LinkedHashMap<String, JSONObject> messages = new LinkedHashMap<String, JSONObject>();
    /** 各类型最新消息的id */
    private final Map<Integer, String> latestMsgIds = new HashMap<Integer, String>();
    /** 服务器返回的消息类型(功能号116的"list")，按类型号 */
    private final Map<Integer, JSONObject> msgTypes = new HashMap<Integer, JSONObject>();
    /** ModifyParam 设置的参数 */
    private JSONObject params = new JSONObject();
    /**
     * Non-null while polling is scheduled; read and written only inside the synchronized startPush
     * and stopPush.
     */
    private ScheduledFuture<?> pushTask;

    /**
     * @param context  应用
     * @param confPath 模块conf目录，读取其中的 PbYunTZModule.ini([Server] Address=http://host:port)
     * @param callback 应答的去处
     */
    public PbYunTZRequestService(Context context, String confPath, PbModuleCallbackInterface callback) {
        this.callback = callback;
        // A missing file or one without Address gives a null serverUrl and a module that only
        // works locally.
        this.serverUrl = readServerUrl(new File(confPath, "PbYunTZModule.ini"));
        File dir = new File(context.getFilesDir(), "pbytz");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        storeFile = new File(dir, "msgs.json");
        // Runs in the constructor before the object is shared, which is why loadStore takes no
        // lock.
        loadStore();
    }

    /**
     * Reads the file in Properties format, so the section header line becomes an unused key and
     * only the Address entry matters.
     */
    private static String readServerUrl(File ini) {
        Properties conf = new Properties();
        if (ini.exists()) {
            try {
                InputStream in = new FileInputStream(ini);
                try {
                    conf.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                PbLog.e(TAG, "read " + ini.getName() + " failed");
            }
        }
        // A missing file or a read failure leaves the Properties empty, which ends here as a null
        // address.
        String address = conf.getProperty("Address", "").trim();
        if (address.isEmpty()) {
            return null;
        }
        if (!address.startsWith("http://") && !address.startsWith("https://")) {
            address = "http://" + address;
        }
        return address.endsWith("/") ? address.substring(0, address.length() - 1) : address;
    }

    // ================================================================== module

    public String GetModulName() {
        return MODULE_NAME;
    }

    public int GetVersion() {
        return VERSION;
    }

    public int GetRunStatus() {
        return serverUrl == null ? STATUS_NO_SERVER : STATUS_OK;
    }

    /**
     * @return 1 可以向服务器发请求(有服务器地址且已设置参数)；0 不能
     */
    public synchronized int IsServiceReady() {
        // params starts as an empty object, and ModifyParam("{}") keeps it empty, so the service
        // stays not ready until a non-empty object is set.
        return serverUrl != null && !params.isEmpty() ? 1 : 0;
    }

    /**
     * 设置发给服务器的参数(接口、终端、渠道、用户)
     *
     * @return 0 成功；-1 参数不是json对象
     */
    public synchronized int ModifyParam(String param) {
        JSONObject obj = PbUpdateService.parseObject(param);
        if (obj == null) {
            // On failure the earlier params stay in place.
            return -1;
        }
        // Requests already queued keep the params they were built with, because request builds the
        // body before queueing it.
        params = obj;
        return 0;
    }

    // ================================================================== local message store

    /**
     * 保存一条消息(id相同则替换)
     *
     * @return 0 成功；-1 不是带 id 的json对象
     */
    public int AddProfileMsg(String msgObject) {
        // Parsed outside the lock; only the store update and the file write need it.
        JSONObject msg = PbUpdateService.parseObject(msgObject);
        if (msg == null || isEmpty(msg.getAsString("id"))) {
            return -1;
        }
        synchronized (this) {
            // For an id that is already stored, the value is replaced but keeps its original
            // position in the store order.
            putMessage(msg);
            saveStore();
        }
        return 0;
    }

    /**
     * 用 msgObject 中的字段更新一条消息
     */
    public synchronized void UpdateProfileMsg(String msgId, String msgObject) {
        JSONObject msg = messages.get(msgId);
        JSONObject update = PbUpdateService.parseObject(msgObject);
        if (msg == null || update == null) {
            return;
        }
        for (Map.Entry<String, Object> e : update.entrySet()) {
            // The id is never overwritten, so the map key and the stored id stay the same.
            if (!"id".equals(e.getKey())) {
                msg.put(e.getKey(), e.getValue());
            }
        }
        saveStore();
    }

    public synchronized void UpdateReaded(String msgId) {
        JSONObject msg = messages.get(msgId);
        if (msg == null) {
            return;
        }
        // Changes only the local flag; telling the server is a separate call,
        // CloudReportOnMsgReadedStatus.
        msg.put("readed", 1);
        saveStore();
    }

    /**
     * @return 0 已删除；-1 没有该消息
     */
    public synchronized int DeleteProfileMsg(String msgId) {
        // latestMsgIds may still hold the deleted id, and GetLatestMsg then returns 0.
        if (messages.remove(msgId) == null) {
            return -1;
        }
        saveStore();
        return 0;
    }

    public synchronized int GetUnReadMsgCount() {
        int count = 0;
        for (JSONObject msg : messages.values()) {
            // A message without a numeric readed field counts as unread.
            if (!isReaded(msg)) {
                count++;
            }
        }
        return count;
    }

    public synchronized int GetUnReadMsgCountByType(int type) {
        int count = 0;
        for (JSONObject msg : messages.values()) {
            if (typeOf(msg) == type && !isReaded(msg)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 取一条消息
     */
    public synchronized int GetProFileMsg(byte[] buffer, int len, String key) {
        JSONObject msg = messages.get(key);
        // 0 only when the id is unknown, since any message serializes to at least some bytes.
        return msg == null ? 0 : copyOut(msg.toJSONString(), buffer, len);
    }

    /**
     * 从新到旧取一页消息
     *
     * @param key 从这条消息之后(更旧的)开始，空时从最新的开始
     */
    public synchronized int LoadProFileMsg(byte[] buffer, int len, int pageSize, String key) {
        // Example: store order a, b, c gives the list c, b, a; with key b the start is 2, so the
        // page is [a]. An unknown key leaves the start at 0, the newest page.
        List<JSONObject> all = newestFirst(null);
        int start = 0;
        if (!isEmpty(key)) {
            for (int i = 0; i < all.size(); i++) {
                if (key.equals(all.get(i).getAsString("id"))) {
                    start = i + 1;
                    break;
                }
            }
        }
        // An empty page still serializes as [], so this returns 2 rather than 0.
        return copyOut(page(all, start, pageSize).toJSONString(), buffer, len);
    }

    /**
     * 从新到旧取某类型的一页消息
     *
     * @param key 消息类型
     */
    public synchronized int LoadProfileTypeMsg(byte[] buffer, int len, int startIndex, int pageSize, String key) {
        // The key is parsed as a comma list, so a single type or several both work. A key that is
        // null or holds no number matches nothing and gives [].
        List<JSONObject> all = newestFirst(parseTypes(key));
        return copyOut(page(all, startIndex, pageSize).toJSONString(), buffer, len);
    }

    /**
     * 取几种类型的全部消息(从新到旧)
     *
     * @param key 逗号分隔的消息类型
     */
    public synchronized int LoadProfileTypesMsg(byte[] buffer, int len, String key) {
        List<JSONObject> all = newestFirst(parseTypes(key));
        // A page size equal to the list length returns every matching message.
        return copyOut(page(all, 0, all.size()).toJSONString(), buffer, len);
    }

    /**
     * 某类型消息的id(从新到旧)
     *
     * @param key 只取这条消息之后收到的，空时取全部
     */
    public synchronized int GetReceivedMsgIdsByType(byte[] buffer, int len, int type, String key) {
        JSONArray ids = new JSONArray();
        // With no key every message of the type is collected; otherwise collection starts after
        // the key message, and an unknown key collects nothing.
        boolean after = isEmpty(key);
        for (JSONObject msg : messages.values()) {
            String id = msg.getAsString("id");
            if (after && typeOf(msg) == type) {
                ids.add(id);
            }
            // The key message itself is never included, because after turns true only once its own
            // check has passed. Example: a(type 1), b(2), c(1) with key a gives [c].
            if (!after && key.equals(id)) {
                after = true;
            }
        }
        JSONArray newestFirst = new JSONArray();
        // The store runs from old to new, so reversing gives newest first, as the other readers
        // return.
        for (int i = ids.size() - 1; i >= 0; i--) {
            newestFirst.add(ids.get(i));
        }
        return copyOut(newestFirst.toJSONString(), buffer, len);
    }

    /**
     * 各消息类型的统计：类型、消息数、未读数、最新一条
     *
     * @param type 只统计该类型；小于0统计全部
     */
    public synchronized int LoadHDMsgTypes(byte[] buffer, int len, int type) {
        JSONArray result = new JSONArray();
        for (Map.Entry<Integer, List<JSONObject>> e : groupByType().entrySet()) {
            // Types are visited in order of their first message in the store. With type below 0
            // the group -1, holding messages whose type can't be parsed, is included.
            if (type >= 0 && e.getKey() != type) {
                continue;
            }
            result.add(typeSummary(e.getKey(), e.getValue()));
        }
        return copyOut(result.toJSONString(), buffer, len);
    }

    /**
     * 按类型分组的统计(全部类型)，每组带最新一条消息
     */
    public synchronized int LoadHDMsgDivdTypes(byte[] buffer, int len) {
        JSONObject result = new JSONObject();
        for (Map.Entry<Integer, List<JSONObject>> e : groupByType().entrySet()) {
            // Keys are the type numbers written as strings, such as "3".
            result.put(String.valueOf(e.getKey()), typeSummary(e.getKey(), e.getValue()));
        }
        return copyOut(result.toJSONString(), buffer, len);
    }

    /**
     * @return 今天收到过消息的类型数
     */
    public synchronized int CheckTodayMsgTypes() {
        // Uses the device's local date and a prefix match, so only time values in the yyyyMMdd...
        // form can match.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        Map<Integer, Boolean> types = new HashMap<Integer, Boolean>();
        for (JSONObject msg : messages.values()) {
            String time = msg.getAsString("time");
            if (time != null && time.startsWith(today)) {
                // The map is used as a set, so each type counts once however many messages it had
                // today.
                types.put(typeOf(msg), Boolean.TRUE);
            }
        }
        return types.size();
    }

    /**
     * 消息类型的说明(来自服务器的消息类型查询)
     */
    public synchronized int GetMsgTypeById(byte[] buffer, int len, int msgType) {
        // Filled only from answers to CloudRequestMsgTypeQuery and held in memory, so this returns
        // 0 until such an answer arrives in this process.
        JSONObject type = msgTypes.get(msgType);
        return type == null ? 0 : copyOut(type.toJSONString(), buffer, len);
    }

    /**
     * 记录某类型已看到的最新消息
     *
     * @return 0 成功；-1 没有该消息
     */
    public synchronized int UpdateLatestMsg(String msgId, int type) {
        // The type is stored as given, without comparing it to the message's own type; the record
        // lives only in memory.
        if (!messages.containsKey(msgId)) {
            return -1;
        }
        latestMsgIds.put(type, msgId);
        return 0;
    }

    /**
     * 取 UpdateLatestMsg 记录的某类型最新消息
     */
    public synchronized int GetLatestMsg(byte[] buffer, int len, int type) {
        String id = latestMsgIds.get(type);
        // Returns 0 if the recorded message was deleted after UpdateLatestMsg.
        JSONObject msg = id == null ? null : messages.get(id);
        return msg == null ? 0 : copyOut(msg.toJSONString(), buffer, len);
    }

    /**
     * 离线拉取到的、还未读的消息(从新到旧)
     */
    public synchronized int LoadOffLineMsg(byte[] buffer, int len) {
        JSONArray result = new JSONArray();
        for (JSONObject msg : newestFirst(null)) {
            Number offline = msg.getAsNumber("offline");
            // The offline flag is set only when storeAnswerMessages stores a new message from an
            // offline answer.
            if (offline != null && offline.intValue() == 1 && !isReaded(msg)) {
                result.add(msg);
            }
        }
        return copyOut(result.toJSONString(), buffer, len);
    }

    // ================================================================== server requests

    public int HandleMsgHistoryQuery(int owner, int receiver, int maxNumMsg, String startMsgId) {
        JSONObject req = new JSONObject();
        req.put("max", maxNumMsg);
        // A null start is sent as an empty string.
        req.put("start", startMsgId == null ? "" : startMsgId);
        return request(owner, receiver, FUNC_MSG_HISTORY, "history", req, false);
    }

    public int GetMsgInfoById(int owner, int receiver, String msgId) {
        // Rejected before queueing, with the same -1 as having no server.
        if (isEmpty(msgId)) {
            return -1;
        }
        JSONObject req = new JSONObject();
        req.put("id", msgId);
        return request(owner, receiver, FUNC_MSG_INFO, "info", req, false);
    }

    /**
     * @param status 1 绑定；2 解绑
     */
    public void CloudRequestBindingEquipment(int owner, int receiver, int status) {
        JSONObject req = new JSONObject();
        req.put("status", status);
        // The request number is dropped; the answer still reaches the page through DataAllReturn.
        request(owner, receiver, FUNC_BIND_EQUIPMENT, "bind", req, false);
    }

    /**
     * @param online true 只取在线期间未送达的消息
     */
    public int CloudRequestOffLineMsg(int owner, int receiver, int maxNumMsg, boolean online) {
        JSONObject req = new JSONObject();
        req.put("max", maxNumMsg);
        req.put("online", online ? 1 : 0);
        // Passing true marks messages from this answer that were not stored yet as offline.
        return request(owner, receiver, FUNC_OFFLINE_MSG, "offline", req, true);
    }

    public int CloudRequestInquire(int owner, int receiver) {
        return request(owner, receiver, FUNC_INQUIRE, "inquire", new JSONObject(), false);
    }

    public int CloudRequestMsgTypeQuery(int owner, int receiver) {
        return request(owner, receiver, FUNC_MSG_TYPE, "msgtype", new JSONObject(), false);
    }

    public int CloudRequestBindOtherAccount(int owner, int receiver, String accName, int accType, String accPwd,
                                            int bindStatus, String recommCode) {
        JSONObject req = new JSONObject();
        req.put("accName", accName);
        req.put("accType", accType);
        req.put("accPwd", accPwd);
        req.put("bindStatus", bindStatus);
        req.put("recommCode", recommCode);
        return request(owner, receiver, FUNC_BIND_OTHER_ACCOUNT, "bindother", req, false);
    }

    public int CloudRequestOtherAccountBindRelateQuery(int owner, int receiver, String userId, String ptid) {
        JSONObject req = new JSONObject();
        req.put("userId", userId);
        req.put("ptid", ptid);
        return request(owner, receiver, FUNC_OTHER_ACCOUNT_RELATE, "relate", req, false);
    }

    public int CloudReportOnMsgReadedStatus(int owner, int receiver, String fromUserId, String msgId) {
        JSONObject req = new JSONObject();
        req.put("fromUserId", fromUserId);
        req.put("id", msgId);
        return request(owner, receiver, FUNC_REPORT_READED, "readed", req, false);
    }

    /**
     * 异步发送请求；应答中的消息列表存入消息库
     *
     * @param path    请求名
     * @param offline 应答中的消息标为离线消息
     * @return 请求号；没有服务器地址时返回-1
     */
    private int request(final int owner, final int receiver, final int functionNO, final String path,
                        final JSONObject req, final boolean offline) {
        // Nothing is queued and no reply follows.
        if (serverUrl == null) {
            return -1;
        }
        final int requestNO = nextRequestNO.getAndIncrement();
        // Built on the caller's thread under the lock, so the body holds the params as they were
        // at call time.
        final String body = buildBody(req);
        executor.execute(() -> {
            try {
                // An answer that does not parse to a JSON object goes to the error path like a
                // network failure.
                JSONObject answer = PbUpdateService.parseObject(new String(PbUpdateService.httpPost(serverUrl + "/ytz/" + path, body), UTF8));
                if (answer == null) {
                    throw new IOException("bad answer");
                }
                // Stores first, and the list items are the very objects placed in the store. The
                // page therefore sees the readed, time and offline fields added there.
                storeAnswerMessages(answer, functionNO, offline);
                // The function number is written under key "0" and replaces any value the server
                // sent there.
                answer.put("0", functionNO);
                reply(owner, receiver, requestNO, functionNO, 0, answer);
            } catch (Exception e) {
                PbLog.e(TAG, "request " + functionNO + " failed: " + e.getMessage());
                // A failed request replies with an object holding only the function number, plus
                // ERR_REQUEST.
                JSONObject error = new JSONObject();
                error.put("0", functionNO);
                reply(owner, receiver, requestNO, functionNO, ERR_REQUEST, error);
            }
        });
        // Returned at once, before the request runs, so the caller must match the later reply by
        // this number.
        return requestNO;
    }

    /**
     * Synchronized so that params is read under the same lock ModifyParam writes it with.
     */
    private synchronized String buildBody(JSONObject req) {
        JSONObject body = new JSONObject();
        body.put("param", params);
        body.put("req", req);
        return body.toJSONString();
    }

    private void storeAnswerMessages(JSONObject answer, int functionNO, boolean offline) {
        Object list = answer.get("list");
        synchronized (this) {
            // A type answer only refreshes msgTypes, keyed by each entry's type, where an
            // unparsable type becomes -1. Types are not saved, so the file is not written.
            if (functionNO == FUNC_MSG_TYPE && list instanceof JSONArray) {
                for (Object o : (JSONArray) list) {
                    if (o instanceof JSONObject) {
                        msgTypes.put(typeOf((JSONObject) o), (JSONObject) o);
                    }
                }
                return;
            }
            if (functionNO == FUNC_MSG_INFO) {
                // 详情应答：2 消息id，5 消息内容
                JSONObject msg = messages.get(answer.getAsString("2"));
                // Only messages already stored are updated; details for unknown ids are dropped.
                if (msg != null && answer.getAsString("5") != null) {
                    msg.put("content", answer.getAsString("5"));
                    saveStore();
                }
                return;
            }
            // Answers of other functions without an array list change nothing and skip the save.
            if (!(list instanceof JSONArray)) {
                return;
            }
            JSONArray items = (JSONArray) list;
            for (int i = 0; i < items.size(); i++) {
                // a history answer lists newest first, an offline one oldest first; the store runs old to new
                Object o = items.get(functionNO == FUNC_MSG_HISTORY && !offline ? items.size() - 1 - i : i);
                if (o instanceof JSONObject && !isEmpty(((JSONObject) o).getAsString("id"))) {
                    JSONObject msg = (JSONObject) o;
                    JSONObject old = messages.get(msg.getAsString("id"));
                    boolean known = old != null;
                    if (known) {
                        // Keeps local progress: a message already read stays read even if the
                        // server copy says unread, and an existing offline flag survives when the
                        // new copy lacks one.
                        if (isReaded(old)) {
                            msg.put("readed", 1);
                        }
                        if (msg.get("offline") == null && old.get("offline") != null) {
                            msg.put("offline", old.get("offline"));
                        }
                    }
                    // For a known id the new object replaces the old one in place, so only new ids
                    // are affected by the reversed iteration order.
                    putMessage(msg);
                    // Only new ids are marked offline; known ones keep the flag copied above.
                    if (offline && !known) {
                        msg.put("offline", 1);
                    }
                }
            }
            // Runs once for every list answer, even when no item qualified.
            saveStore();
        }
    }

    private void reply(int owner, int receiver, int requestNO, int functionNO, long error, JSONObject data) {
        // A null data object is sent as an empty string.
        String text = data == null ? "" : data.toJSONString();
        // Request number 0 comes only from pollPush, since request numbers start at 1.
        if (callback != null && requestNO == 0) {
            callback.DataPush(MODULE_ID, 0, functionNO, error, text.length(), text);
        } else if (callback != null) {
            callback.DataAllReturn(MODULE_ID, 0, owner, receiver, requestNO, functionNO, error, 1, text.length(), text);
        }
    }

    // ================================================================== push

    /**
     * 开始定时拉取新消息
     */
    public synchronized void startPush() {
        // Does nothing without a server address or while polling is already scheduled, so repeated
        // calls never start a second poller.
        if (serverUrl == null || pushTask != null) {
            return;
        }
        // An initial delay of 0 makes the first poll run at once.
        pushTask = pushExecutor.scheduleWithFixedDelay(this::pollPush, 0, PUSH_INTERVAL_S, TimeUnit.SECONDS);
    }

    public synchronized void stopPush() {
        if (pushTask != null) {
            // cancel(false) lets a poll that is running finish. Clearing the field lets startPush
            // schedule polling again.
            pushTask.cancel(false);
            pushTask = null;
        }
    }

    private void pollPush() {
        // Catching everything keeps polling alive, because an exception escaping a fixed-delay
        // task would stop all later runs.
        try {
            JSONObject answer = PbUpdateService.parseObject(new String(PbUpdateService.httpPost(serverUrl + "/ytz/push", buildBody(new JSONObject())), UTF8));
            Object list = answer == null ? null : answer.get("list");
            if (!(list instanceof JSONArray)) {
                return;
            }
            List<JSONObject> fresh = new ArrayList<JSONObject>();
            synchronized (this) {
                for (Object o : (JSONArray) list) {
                    if (o instanceof JSONObject) {
                        JSONObject msg = (JSONObject) o;
                        String id = msg.getAsString("id");
                        // Known ids are skipped entirely, so a pushed copy never changes a stored
                        // message or its read state.
                        if (!isEmpty(id) && !messages.containsKey(id)) {
                            putMessage(msg);
                            fresh.add(msg);
                        }
                    }
                }
                // The file is written only when something new arrived.
                if (!fresh.isEmpty()) {
                    saveStore();
                }
            }
            // Replies are sent after the lock is released, so callback work does not block other
            // store calls.
            for (JSONObject msg : fresh) {
                reply(0, 0, 0, FUNC_PUSH, 0, msg);
            }
        } catch (Exception e) {
            PbLog.e(TAG, "push poll failed: " + e.getMessage());
        }
    }

    // ================================================================== store helpers

    private void putMessage(JSONObject msg) {
        // Defaults: unread, and the current local time in the store's yyyyMMddHHmmss form.
        if (msg.get("readed") == null) {
            msg.put("readed", 0);
        }
        if (isEmpty(msg.getAsString("time"))) {
            msg.put("time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        }
        // A LinkedHashMap keeps the first insertion position on replacement, so the store order is
        // the order each id was first received.
        messages.put(msg.getAsString("id"), msg);
    }

    private static boolean isReaded(JSONObject msg) {
        Number n = msg.getAsNumber("readed");
        return n != null && n.intValue() != 0;
    }

    private static int typeOf(JSONObject msg) {
        try {
            // A missing type becomes the text "null" and fails, like 7.0, giving -1; 7, "7" and "
            // 7 " all give 7.
            return Integer.parseInt(String.valueOf(msg.get("type")).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static List<Integer> parseTypes(String key) {
        List<Integer> types = new ArrayList<Integer>();
        if (key == null) {
            return types;
        }
        // Example: "3, x,5" gives [3, 5]; parts that are not numbers are dropped.
        for (String s : key.split(",")) {
            try {
                types.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                // 不是类型号的部分忽略
            }
        }
        return types;
    }

    /**
     * @param types 只取这些类型，null取全部
     */
    private List<JSONObject> newestFirst(List<Integer> types) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject msg : messages.values()) {
            if (types == null || types.contains(typeOf(msg))) {
                // Inserting at the front turns the old-to-new store order into newest first.
                list.add(0, msg);
            }
        }
        return list;
    }

    private static JSONArray page(List<JSONObject> list, int start, int size) {
        JSONArray result = new JSONArray();
        // A negative start counts from 0; a size of 0 or less, or a start past the end, gives an
        // empty array.
        for (int i = Math.max(0, start); i < list.size() && result.size() < size; i++) {
            result.add(list.get(i));
        }
        return result;
    }

    private LinkedHashMap<Integer, List<JSONObject>> groupByType() {
        LinkedHashMap<Integer, List<JSONObject>> groups = new LinkedHashMap<Integer, List<JSONObject>>();
        for (JSONObject msg : messages.values()) {
            List<JSONObject> list = groups.get(typeOf(msg));
            if (list == null) {
                list = new ArrayList<JSONObject>();
                // Groups appear in order of each type's first message, and each list keeps store
                // order, oldest first.
                groups.put(typeOf(msg), list);
            }
            list.add(msg);
        }
        return groups;
    }

    private JSONObject typeSummary(int type, List<JSONObject> list) {
        int unread = 0;
        for (JSONObject msg : list) {
            if (!isReaded(msg)) {
                unread++;
            }
        }
        JSONObject summary = new JSONObject();
        summary.put("type", type);
        summary.put("count", list.size());
        summary.put("unread", unread);
        // Never empty, because a group exists only once it holds a message; the last entry is the
        // newest in store order.
        summary.put("latest", list.get(list.size() - 1));
        JSONObject typeInfo = msgTypes.get(type);
        // The name appears only after a type query answer has filled msgTypes.
        if (typeInfo != null && typeInfo.get("name") != null) {
            summary.put("name", typeInfo.get("name"));
        }
        return summary;
    }

    private void loadStore() {
        if (!storeFile.exists()) {
            return;
        }
        try {
            // Loaded messages skip putMessage, so no defaults are added. Content that is not a
            // JSON array leaves the store empty.
            Object o = JSONValue.parse(new String(PbUpdateService.readAll(new FileInputStream(storeFile)), UTF8));
            if (o instanceof JSONArray) {
                for (Object m : (JSONArray) o) {
                    if (m instanceof JSONObject && !isEmpty(((JSONObject) m).getAsString("id"))) {
                        // If the file repeats an id, the later object wins but keeps the first
                        // one's position.
                        messages.put(((JSONObject) m).getAsString("id"), (JSONObject) m);
                    }
                }
            }
        } catch (IOException e) {
            PbLog.e(TAG, "read message store failed");
        }
    }

    private void saveStore() {
        JSONArray all = new JSONArray();
        // Written in store order, so reloading restores the same order. latestMsgIds and msgTypes
        // are not saved.
        all.addAll(messages.values());
        OutputStream out = null;
        try {
            // Overwrites the whole file each time; callers hold the lock, so writes never overlap.
            out = new FileOutputStream(storeFile);
            out.write(all.toJSONString().getBytes(UTF8));
        } catch (IOException e) {
            PbLog.e(TAG, "save message store failed");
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

    // ================================================================== io helpers

    private static int copyOut(String text, byte[] buffer, int len) {
        // Example: a 300-byte result with len 256 copies 256 bytes and returns 300, so the caller
        // retries with a buffer of at least 300 bytes.
        byte[] data = text.getBytes(UTF8);
        if (buffer != null) {
            // With a null buffer nothing is copied and only the needed length is returned.
            int n = Math.min(data.length, Math.min(len, buffer.length));
            System.arraycopy(data, 0, buffer, 0, n);
        }
        return data.length;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
