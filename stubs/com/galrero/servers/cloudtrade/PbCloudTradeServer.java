package com.galrero.servers.cloudtrade;

import com.galrero.servers.PbStubHttpServer;
import com.galrero.servers.certify.PbCertifyServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in for the cloud-trade server that PbBindAccountManager reaches through
 * CloudTradeInterface (PbCommConfig.ini [yuntrade] yuntrade_url, here http://127.0.0.1:18085/yuntrade).
 * <p>
 * Every request carries the cloud certify token (header "token") of a cloud user; it must be that
 * user's current token at the certify stand-in (PbCertifyServer), else {"code":"-1"}. Answers are
 * {"code":"0","msg":""...} on success, {"code":"&lt;0","msg":reason} when refused.
 * <ul>
 * <li>POST /yuntrade/user/register {userID, token, orgCode, marketAccount, os}: records the user and
 * answers "publicKey" (Base64 X.509 RSA key); the client encrypts trade passwords with it
 * (RSA/ECB/PKCS1Padding, Base64).</li>
 * <li>GET /yuntrade/binding?userID&amp;loginType: the user's bindings of that login type, "result":
 * [{bindID, loginType, account, type, seatNumber, orgCode}].</li>
 * <li>POST /yuntrade/binding {userID, orgCode, loginType, account, type, pwd, seatNumber,
 * marketAccount, os}: binds the trade account when it is an account of the trade stand-in
 * (stubs/com/galrero/tradeserver/PbTradeServerData.json) of that login type and the decrypted
 * password is its login password; one binding per login type and user; answers "bindID".</li>
 * <li>PUT /yuntrade/binding/{bindID} (same body): checks the account and password again and keeps
 * the new password.</li>
 * <li>DELETE /yuntrade/binding/{bindID}: removes the binding and its conditions.</li>
 * <li>POST /yuntrade/condition {userID, type, conditionValue}: keeps a condition of the user (what
 * the condition / stop-profit pages send); GET /yuntrade/condition/list?userID&amp;type: the
 * user's conditions of that type, "result":{"list":[{id, type, conditionValue}]}.</li>
 * </ul>
 * Start: {@code new PbCloudTradeServer(certifyServer).start(18085)} (port 0: any free port).
 */
public class PbCloudTradeServer extends PbStubHttpServer {

    public static final String TRADE_DATA_FILE = "stubs/com/galrero/tradeserver/PbTradeServerData.json";
    private static final String ROOT = "/yuntrade";

    private final PbCertifyServer certify;
    private final File tradeDataFile;
    private KeyPair keyPair;
    /** trade accounts by loginType + "/" + account: their login password */
    private final Map<String, String> tradePasswords = new LinkedHashMap<>();
    /** registered cloud users by userID */
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** bindings by bindID */
    private final Map<String, JSONObject> bindings = new LinkedHashMap<>();
    private final List<JSONObject> conditions = new ArrayList<>();
    private int nextBindId = 1;
    private int nextConditionId = 1;

    public PbCloudTradeServer(PbCertifyServer certify) {
        this(certify, projectFile(TRADE_DATA_FILE));
    }

    public PbCloudTradeServer(PbCertifyServer certify, File tradeDataFile) {
        this.certify = certify;
        this.tradeDataFile = tradeDataFile;
    }

    @Override
    protected void onStart() throws IOException {
        tradePasswords.clear();
        for (Object o : (JSONArray) readJsonFile(tradeDataFile).get("accounts")) {
            JSONObject a = (JSONObject) o;
            tradePasswords.put(a.getAsString("loginType") + "/" + a.getAsString("account"), a.getAsString("password"));
        }
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            keyPair = gen.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** The bindings now kept (bindID, userID, loginType, account, type, seatNumber, orgCode). */
    public synchronized List<JSONObject> getBindings() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : bindings.values()) {
            list.add(publicView(b));
        }
        return list;
    }

    @Override
    protected Response serve(Request req) {
        if (!req.path.startsWith(ROOT + "/")) {
            return null;
        }
        String path = req.path.substring(ROOT.length());
        String token = req.header("token");
        JSONObject body = req.json();

        if ("/user/register".equals(path) && "POST".equals(req.method)) {
            if (body == null) {
                return answer(-2, "请求格式错误");
            }
            String userId = body.getAsString("userID");
            if (!certify.isTokenValid(userId, token)) {
                return answer(-1, "认证已失效，请重新登录");
            }
            users.put(userId, body);
            JSONObject a = ok();
            a.put("publicKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
            return Response.json(a);
        }
        if ("/binding".equals(path) && "GET".equals(req.method)) {
            String userId = req.query.get("userID");
            Response refused = checkUser(userId, token);
            if (refused != null) {
                return refused;
            }
            String loginType = req.query.get("loginType");
            JSONArray result = new JSONArray();
            for (JSONObject b : bindings.values()) {
                if (b.getAsString("userID").equals(userId)
                        && (isEmpty(loginType) || b.getAsString("loginType").equals(loginType))) {
                    result.add(publicView(b));
                }
            }
            JSONObject a = ok();
            a.put("result", result);
            return Response.json(a);
        }
        if ("/binding".equals(path) && "POST".equals(req.method)) {
            if (body == null) {
                return answer(-2, "请求格式错误");
            }
            String userId = body.getAsString("userID");
            Response refused = checkUser(userId, token);
            if (refused == null) {
                refused = checkTradeAccount(body);
            }
            if (refused != null) {
                return refused;
            }
            for (JSONObject b : bindings.values()) {
                if (b.getAsString("userID").equals(userId) && b.getAsString("loginType").equals(body.getAsString("loginType"))) {
                    return answer(-5, "该类型已绑定交易账号 " + b.getAsString("account") + "，请先解除绑定");
                }
            }
            String bindId = String.valueOf(nextBindId++);
            JSONObject b = new JSONObject(body);
            b.put("bindID", bindId);
            bindings.put(bindId, b);
            JSONObject a = ok();
            a.put("bindID", bindId);
            return Response.json(a);
        }
        if (path.startsWith("/binding/") && ("PUT".equals(req.method) || "DELETE".equals(req.method))) {
            JSONObject b = bindings.get(path.substring("/binding/".length()));
            if (b == null) {
                return answer(-6, "绑定不存在");
            }
            Response refused = checkUser(b.getAsString("userID"), token);
            if (refused != null) {
                return refused;
            }
            if ("DELETE".equals(req.method)) {
                bindings.remove(b.getAsString("bindID"));
                conditions.removeIf(c -> c.getAsString("userID").equals(b.getAsString("userID")));
                return Response.json(ok());
            }
            if (body == null || !b.getAsString("account").equals(body.getAsString("account"))
                    || !b.getAsString("loginType").equals(body.getAsString("loginType"))) {
                return answer(-2, "请求与绑定不符");
            }
            refused = checkTradeAccount(body);
            if (refused != null) {
                return refused;
            }
            b.put("pwd", body.getAsString("pwd"));
            b.put("seatNumber", body.getAsString("seatNumber"));
            return Response.json(ok());
        }
        if ("/condition".equals(path) && "POST".equals(req.method)) {
            if (body == null || isEmpty(body.getAsString("type")) || isEmpty(body.getAsString("conditionValue"))) {
                return answer(-2, "请求格式错误");
            }
            String userId = body.getAsString("userID");
            Response refused = checkUser(userId, token);
            if (refused != null) {
                return refused;
            }
            if (!hasBinding(userId)) {
                return answer(-7, "未绑定交易账号");
            }
            JSONObject c = new JSONObject();
            c.put("id", String.valueOf(nextConditionId++));
            c.put("userID", userId);
            c.put("type", body.getAsString("type"));
            c.put("conditionValue", body.getAsString("conditionValue"));
            conditions.add(c);
            JSONObject a = ok();
            a.put("id", c.getAsString("id"));
            return Response.json(a);
        }
        if ("/condition/list".equals(path) && "GET".equals(req.method)) {
            String userId = req.query.get("userID");
            Response refused = checkUser(userId, token);
            if (refused != null) {
                return refused;
            }
            String type = req.query.get("type");
            JSONArray list = new JSONArray();
            for (JSONObject c : conditions) {
                if (c.getAsString("userID").equals(userId) && (isEmpty(type) || c.getAsString("type").equals(type))) {
                    JSONObject row = new JSONObject(c);
                    row.remove("userID");
                    list.add(row);
                }
            }
            JSONObject result = new JSONObject();
            result.put("list", list);
            JSONObject a = ok();
            a.put("result", result);
            return Response.json(a);
        }
        return null;
    }

    private Response checkUser(String userId, String token) {
        if (isEmpty(userId) || "0".equals(userId)) {
            return answer(-2, "缺少用户");
        }
        if (!certify.isTokenValid(userId, token)) {
            return answer(-1, "认证已失效，请重新登录");
        }
        if (!users.containsKey(userId)) {
            return answer(-3, "用户未注册");
        }
        return null;
    }

    /** The trade account of body must be a trade stand-in account of its login type, with that password. */
    private Response checkTradeAccount(JSONObject body) {
        String loginType = body.getAsString("loginType");
        String account = body.getAsString("account");
        if (isEmpty(loginType) || isEmpty(account)) {
            return answer(-2, "缺少交易账号");
        }
        String expected = tradePasswords.get(loginType + "/" + account);
        String pwd = decrypt(body.getAsString("pwd"));
        if (expected == null || pwd == null || !expected.equals(pwd)) {
            return answer(-4, "交易账号或密码错误");
        }
        return null;
    }

    private boolean hasBinding(String userId) {
        for (JSONObject b : bindings.values()) {
            if (b.getAsString("userID").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** An RSA/ECB/PKCS1Padding Base64 text encrypted with the public key, or null. */
    private String decrypt(String base64) {
        if (isEmpty(base64)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject publicView(JSONObject b) {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"bindID", "userID", "loginType", "account", "type", "seatNumber", "orgCode"}) {
            row.put(key, b.getAsString(key));
        }
        return row;
    }

    private static JSONObject ok() {
        JSONObject o = new JSONObject();
        o.put("code", "0");
        o.put("msg", "");
        return o;
    }

    private static Response answer(int code, String msg) {
        JSONObject o = new JSONObject();
        o.put("code", String.valueOf(code));
        o.put("msg", msg);
        return Response.json(o);
    }
}
