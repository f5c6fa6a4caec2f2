package com.galrero.servers.ytz;

import com.galrero.servers.PbStubHttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the cloud notification server that the cloud notification module
 * (com.galrero.yuntzmodule.PbYunTZRequestService, pbres/native/PbYunTZModule.ini) talks to.
 * <p>
 * Requests are POST /ytz/{name} with {"param": the module's parameters, "req": the request}. The
 * user is param "103"[0] ("3" login name, "4" institution id), the device param "101"[0] "1"
 * (PbYTZSystemParamManager.modifyYuntzParams); a request without a user is refused. Messages are
 * kept per user, with the user's read state; the device's bound user and the messages already
 * delivered to it are kept per device. Answers are {"code":0,"msg":"",...}; refusals
 * {"code":&lt;0,"msg":reason}. A message: id, type, title, content, p, l, time, readed.
 * <ul>
 * <li>bind {status}: 1 binds the device to the user, 2 unbinds it.</li>
 * <li>history {max 1-100, start}: the user's messages older than message start (newest when
 * empty), newest first, at most max, as "list".</li>
 * <li>offline {max, online}: for a bound device, the user's messages not yet delivered to it,
 * oldest first, at most max, as "list" (online or not: those not delivered).</li>
 * <li>push: for a bound device, every message not yet delivered to it, as "list".</li>
 * <li>info {id}: "2" the id, "5" the content (what the module and the dialogs read), "1" type,
 * "3" title.</li>
 * <li>readed {id, fromUserId}: marks the user's message read.</li>
 * <li>inquire: "bound" (0/1), "total" and "unread" of the user.</li>
 * <li>msgtype: the message types, "list" [{type, name}].</li>
 * <li>bindother {accName, accType, accPwd, bindStatus 1 bind / 2 unbind, recommCode}: binds a trade
 * account of the trade stand-in (loginType accType, its password) to the user.</li>
 * <li>relate {userId, ptid}: the trade accounts bound to user userId (the sender when empty) as
 * "list" [{accName, accType}].</li>
 * </ul>
 * Messages come from PbYunTZData.json next to this file and from {@link #postMessage} (what the
 * back office sends). The trade accounts come from stubs/com/galrero/tradeserver/PbTradeServerData.json.
 * <p>
 * Start: {@code new PbYunTZServer().start(18083)} (port 0: any free port).
 */
public class PbYunTZServer extends PbStubHttpServer {

    public static final String DATA_FILE = "stubs/com/galrero/servers/ytz/PbYunTZData.json";
    public static final String TRADE_DATA_FILE = "stubs/com/galrero/tradeserver/PbTradeServerData.json";

    private static final int MAX_PAGE = 100;

    private final File dataFile;
    private final File tradeDataFile;
    private JSONArray msgTypes;
    private long nextMsgId;
    /** trade accounts by loginType + "/" + account: their login password */
    private final Map<String, String> tradePasswords = new HashMap<>();
    /** messages by user key (org/user), oldest first */
    private final Map<String, List<JSONObject>> messages = new LinkedHashMap<>();
    /** read message ids by user key */
    private final Map<String, Set<String>> readIds = new HashMap<>();
    /** the user key each device is bound to */
    private final Map<String, String> deviceUser = new HashMap<>();
    /** ids delivered to each device */
    private final Map<String, Set<String>> delivered = new HashMap<>();
    /** trade accounts bound to each user key: accType/accName */
    private final Map<String, Set<String>> otherAccounts = new HashMap<>();

    public PbYunTZServer() {
        this(projectFile(DATA_FILE), projectFile(TRADE_DATA_FILE));
    }

    public PbYunTZServer(File dataFile, File tradeDataFile) {
        this.dataFile = dataFile;
        this.tradeDataFile = tradeDataFile;
    }

    @Override
    protected void onStart() throws IOException {
        JSONObject data = readJsonFile(dataFile);
        msgTypes = (JSONArray) data.get("msgTypes");
        messages.clear();
        nextMsgId = 1001;
        for (Object o : (JSONArray) data.get("messages")) {
            JSONObject m = (JSONObject) o;
            add(m.getAsString("org"), m.getAsString("user"), m.getAsNumber("type").intValue(), m.getAsString("title"),
                    m.getAsString("content"), m.getAsString("p"), m.getAsNumber("l").intValue(), m.getAsString("time"));
        }
        tradePasswords.clear();
        for (Object o : (JSONArray) readJsonFile(tradeDataFile).get("accounts")) {
            JSONObject a = (JSONObject) o;
            tradePasswords.put(a.getAsString("loginType") + "/" + a.getAsString("account"), a.getAsString("password"));
        }
    }

    /**
     * Sends a message to a user (org: institution id, user: login name), as the back office does.
     *
     * @return the message id
     */
    public synchronized String postMessage(String org, String user, int type, String title, String content,
                                           String p, int platform) {
        return add(org, user, type, title, content, p, platform,
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
    }

    private String add(String org, String user, int type, String title, String content, String p, int platform,
                       String time) {
        JSONObject m = new JSONObject();
        String id = String.valueOf(nextMsgId++);
        m.put("id", id);
        m.put("type", type);
        m.put("title", title);
        m.put("content", content);
        m.put("p", p == null ? "" : p);
        m.put("l", platform);
        m.put("time", time);
        messages.computeIfAbsent(org + "/" + user, k -> new ArrayList<>()).add(m);
        return id;
    }

    @Override
    protected Response serve(Request req) {
        if (!req.path.startsWith("/ytz/")) {
            return null;
        }
        if (!"POST".equals(req.method)) {
            return Response.status(405);
        }
        JSONObject body = req.json();
        if (body == null) {
            return Response.json(result(-2, "请求格式错误"));
        }
        JSONObject param = body.get("param") instanceof JSONObject ? (JSONObject) body.get("param") : new JSONObject();
        JSONObject r = body.get("req") instanceof JSONObject ? (JSONObject) body.get("req") : new JSONObject();
        JSONObject uid = first(param.get("103"));
        String user = uid == null ? null : uid.getAsString("3");
        if (isEmpty(user)) {
            return Response.json(result(-1, "缺少用户参数"));
        }
        String org = uid.getAsString("4") == null ? "" : uid.getAsString("4");
        String userKey = org + "/" + user;
        JSONObject client = first(param.get("101"));
        String device = client == null ? null : client.getAsString("1");
        List<JSONObject> mine = messages.getOrDefault(userKey, new ArrayList<>());

        switch (req.path.substring("/ytz/".length())) {
            case "bind": {
                if (isEmpty(device)) {
                    return Response.json(result(-3, "缺少设备参数"));
                }
                int status = toInt(r.get("status"));
                if (status == 1) {
                    deviceUser.put(device, userKey);
                } else if (status == 2) {
                    if (!userKey.equals(deviceUser.get(device))) {
                        return Response.json(result(-4, "设备未绑定该用户"));
                    }
                    deviceUser.remove(device);
                } else {
                    return Response.json(result(-2, "绑定状态错误"));
                }
                JSONObject a = result(0, "");
                a.put("status", status);
                return Response.json(a);
            }
            case "history": {
                int max = toInt(r.get("max"));
                if (max < 1 || max > MAX_PAGE) {
                    return Response.json(result(-2, "条数错误"));
                }
                String start = r.getAsString("start");
                int from = mine.size() - 1;
                if (!isEmpty(start)) {
                    from = indexOf(mine, start) - 1;
                    if (from < -1) {
                        return Response.json(result(-5, "消息不存在: " + start));
                    }
                }
                JSONArray list = new JSONArray();
                for (int i = from; i >= 0 && list.size() < max; i--) {
                    list.add(view(userKey, mine.get(i)));
                    markDelivered(device, mine.get(i));
                }
                return Response.json(withList(list));
            }
            case "offline":
            case "push": {
                if (isEmpty(device) || !userKey.equals(deviceUser.get(device))) {
                    return Response.json(result(-4, "设备未绑定该用户"));
                }
                int max = r.containsKey("max") ? toInt(r.get("max")) : Integer.MAX_VALUE;
                if (max < 1) {
                    return Response.json(result(-2, "条数错误"));
                }
                Set<String> done = delivered.computeIfAbsent(device, k -> new HashSet<>());
                JSONArray list = new JSONArray();
                for (JSONObject m : mine) {
                    if (list.size() < max && !done.contains(m.getAsString("id"))) {
                        list.add(view(userKey, m));
                        done.add(m.getAsString("id"));
                    }
                }
                return Response.json(withList(list));
            }
            case "info": {
                JSONObject m = find(mine, r.getAsString("id"));
                if (m == null) {
                    return Response.json(result(-5, "消息不存在"));
                }
                JSONObject a = result(0, "");
                a.put("1", m.get("type"));
                a.put("2", m.getAsString("id"));
                a.put("3", m.getAsString("title"));
                a.put("5", m.getAsString("content"));
                return Response.json(a);
            }
            case "readed": {
                JSONObject m = find(mine, r.getAsString("id"));
                if (m == null) {
                    return Response.json(result(-5, "消息不存在"));
                }
                readIds.computeIfAbsent(userKey, k -> new HashSet<>()).add(m.getAsString("id"));
                return Response.json(result(0, ""));
            }
            case "inquire": {
                int unread = 0;
                for (JSONObject m : mine) {
                    if (!isRead(userKey, m)) {
                        unread++;
                    }
                }
                JSONObject a = result(0, "");
                a.put("bound", device != null && userKey.equals(deviceUser.get(device)) ? 1 : 0);
                a.put("total", mine.size());
                a.put("unread", unread);
                return Response.json(a);
            }
            case "msgtype":
                return Response.json(withList(msgTypes));
            case "bindother": {
                String accName = r.getAsString("accName");
                String accType = r.getAsString("accType");
                if (isEmpty(accName) || isEmpty(accType)) {
                    return Response.json(result(-2, "缺少账号"));
                }
                String key = accType + "/" + accName;
                Set<String> bound = otherAccounts.computeIfAbsent(userKey, k -> new HashSet<>());
                int status = toInt(r.get("bindStatus"));
                if (status == 2) {
                    if (!bound.remove(key)) {
                        return Response.json(result(-4, "账号未绑定"));
                    }
                    return Response.json(result(0, ""));
                }
                if (status != 1) {
                    return Response.json(result(-2, "绑定状态错误"));
                }
                String pwd = tradePasswords.get(key);
                if (pwd == null || !pwd.equals(r.getAsString("accPwd"))) {
                    return Response.json(result(-6, "账号或密码错误"));
                }
                bound.add(key);
                return Response.json(result(0, ""));
            }
            case "relate": {
                String other = r.getAsString("userId");
                String key = isEmpty(other) ? userKey : org + "/" + other;
                JSONArray list = new JSONArray();
                for (String acc : otherAccounts.getOrDefault(key, new HashSet<>())) {
                    JSONObject row = new JSONObject();
                    row.put("accType", acc.substring(0, acc.indexOf('/')));
                    row.put("accName", acc.substring(acc.indexOf('/') + 1));
                    list.add(row);
                }
                return Response.json(withList(list));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The first object of a parameter array (an array, or its JSON text). */
    private static JSONObject first(Object value) {
        if (value instanceof String) {
            value = JSONValue.parse((String) value);
        }
        if (value instanceof JSONArray && !((JSONArray) value).isEmpty() && ((JSONArray) value).get(0) instanceof JSONObject) {
            return (JSONObject) ((JSONArray) value).get(0);
        }
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    private JSONObject view(String userKey, JSONObject m) {
        JSONObject v = new JSONObject(m);
        v.put("readed", isRead(userKey, m) ? 1 : 0);
        return v;
    }

    private boolean isRead(String userKey, JSONObject m) {
        return readIds.getOrDefault(userKey, new HashSet<>()).contains(m.getAsString("id"));
    }

    private void markDelivered(String device, JSONObject m) {
        if (!isEmpty(device)) {
            delivered.computeIfAbsent(device, k -> new HashSet<>()).add(m.getAsString("id"));
        }
    }

    private static int indexOf(List<JSONObject> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsString("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject find(List<JSONObject> list, String id) {
        int i = id == null ? -1 : indexOf(list, id);
        return i < 0 ? null : list.get(i);
    }

    private static JSONObject withList(JSONArray list) {
        JSONObject a = result(0, "");
        a.put("list", list);
        return a;
    }

    private static JSONObject result(int code, String msg) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    private static int toInt(Object o) {
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }
}
