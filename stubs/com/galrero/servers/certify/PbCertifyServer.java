package com.galrero.servers.certify;

import com.galrero.servers.PbStubHttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the cloud certify (register / login) server and the channel manager that the app
 * reaches through PbCommConfig.ini [verify] cloudVer_url (PbRegisterManager, PbHandler, the SDK's
 * PbLogin) and [verify] qdh_url (PbBaseFragment / PbWebViewBaseActivity procOpenAccount).
 * <p>
 * Accounts start from PbCertifyData.json next to this file; registrations, passwords, devices and
 * tokens are then kept in memory. Requests are forms (POST key=value&amp;...) under /certify/:
 * <ul>
 * <li>login (loginName, pwd, loginType, deviceId, orgNumber, poboNumber, OS, version): a known
 * account with that password and login type gets a new token, and the device is recorded:
 * {"loginUser":{"returnFlag":0,"userId","token","tokenBeginTime" (yyyyMMddHHmmssSSS),
 * "tokenActiveTime" (minutes),"loginName","loginType"}}; else {"loginUser":{"returnFlag":-1,
 * "loginName":the reason}} (the app shows loginName on failure).</li>
 * <li>getCode?Time=yyyyMMddHHmm (GET): a new graphic code, {"returnFlag":0,"codeId","image"
 * (a PNG data URL showing the four digits)}.</li>
 * <li>registerByCode (loginName, code, codeId): for a mobile number not yet registered, with the
 * graphic code shown, sends a six-digit SMS code to that number.</li>
 * <li>checkRegister (loginName, pwd, OTP, deviceId, orgNumber, poboNumber, loginType): with the
 * SMS code sent to that number registers the account and its device: {"returnFlag":0,"msg",
 * "userId"}.</li>
 * <li>getOtpByCode (loginName, code, codeId, deviceId): for a registered number, sends an SMS
 * code for a password reset.</li>
 * <li>changePwd (loginName, pwd, OTP, uid, deviceId): with that SMS code sets the new password;
 * earlier tokens stop being valid.</li>
 * </ul>
 * Other answers are {"returnFlag":0|&lt;0,"msg"}. A graphic code and an SMS code are used once and
 * last five minutes. A password is 6 to 20 characters; a login name is an 11-digit mobile number.
 * The SMS that a phone would receive is readable with {@link #getLastSms}; what a code image shows
 * (what a user reads off it) with {@link #getGraphicCode}.
 * <p>
 * POST /channel with {"func":"5","data":{"phone"}} answers the channel and institution the phone
 * registered through: {"func":"5","data":{"result":[{"CHANNEL_ID","ORG_ID"}]}} (result empty for
 * an unknown phone); another func is HTTP 400.
 * <p>
 * {@link #isTokenValid} lets the cloud-trade stand-in check the token a client sends.
 * <p>
 * Start: {@code new PbCertifyServer().start(18082)} (port 0: any free port).
 */
public class PbCertifyServer extends PbStubHttpServer {

    public static final String DATA_FILE = "stubs/com/galrero/servers/certify/PbCertifyData.json";

    private static final long CODE_LIFE_MS = 5 * 60 * 1000L;
    private static final String MOBILE_LOGIN_TYPE = "4";

    private final File dataFile;
    private final SecureRandom random = new SecureRandom();
    private int tokenActiveMinutes;
    private long nextUserId;
    /** accounts by login name */
    private final Map<String, User> users = new LinkedHashMap<>();
    /** graphic codes by codeId */
    private final Map<String, Code> graphicCodes = new HashMap<>();
    /** SMS codes by mobile number */
    private final Map<String, Code> smsCodes = new HashMap<>();
    /** the last SMS sent to each number */
    private final Map<String, String> smsOutbox = new HashMap<>();

    private static class User {
        long userId;
        String loginName;
        String pwd;
        String loginType;
        String orgNumber;
        String poboNumber;
        final Set<String> devices = new LinkedHashSet<>();
        String token;
        long tokenBeginMs;
    }

    private static class Code {
        final String value;
        final long expiresMs;
        /** what the code is for: "register" or "reset" (SMS codes) */
        final String purpose;

        Code(String value, long expiresMs, String purpose) {
            this.value = value;
            this.expiresMs = expiresMs;
            this.purpose = purpose;
        }
    }

    public PbCertifyServer() {
        this(projectFile(DATA_FILE));
    }

    public PbCertifyServer(File dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    protected void onStart() throws IOException {
        JSONObject data = readJsonFile(dataFile);
        Number minutes = data.getAsNumber("tokenActiveMinutes");
        tokenActiveMinutes = minutes == null ? 120 : minutes.intValue();
        users.clear();
        nextUserId = 100001;
        for (Object o : (JSONArray) data.get("users")) {
            JSONObject u = (JSONObject) o;
            User user = new User();
            user.userId = u.getAsNumber("userId").longValue();
            user.loginName = u.getAsString("loginName");
            user.pwd = u.getAsString("pwd");
            user.loginType = u.getAsString("loginType");
            user.orgNumber = u.getAsString("orgNumber");
            user.poboNumber = u.getAsString("poboNumber");
            for (Object d : (JSONArray) u.get("devices")) {
                user.devices.add(String.valueOf(d));
            }
            users.put(user.loginName, user);
            nextUserId = Math.max(nextUserId, user.userId + 1);
        }
    }

    // ---------------------------------------------------------------- for the other stand-ins

    /** True when token is the current, unexpired token of the cloud user userId. */
    public synchronized boolean isTokenValid(String userId, String token) {
        if (isEmpty(userId) || isEmpty(token)) {
            return false;
        }
        for (User u : users.values()) {
            if (String.valueOf(u.userId).equals(userId.trim())) {
                return token.equals(u.token)
                        && System.currentTimeMillis() < u.tokenBeginMs + tokenActiveMinutes * 60_000L;
            }
        }
        return false;
    }

    /** The last SMS sent to a mobile number (what the phone shows), or null. */
    public synchronized String getLastSms(String phone) {
        return smsOutbox.get(phone);
    }

    /** The digits a graphic code's image shows, or null for an unknown or used codeId. */
    public synchronized String getGraphicCode(String codeId) {
        Code c = graphicCodes.get(codeId);
        return c == null ? null : c.value;
    }

    // ---------------------------------------------------------------- requests

    @Override
    protected Response serve(Request req) throws IOException {
        if ("/channel".equals(req.path) && "POST".equals(req.method)) {
            return channel(req.json());
        }
        if (!req.path.startsWith("/certify/")) {
            return null;
        }
        String name = req.path.substring("/certify/".length());
        if ("getCode".equals(name) && "GET".equals(req.method)) {
            return Response.json(graphicCode());
        }
        if (!"POST".equals(req.method)) {
            return Response.status(405);
        }
        Map<String, String> f = req.form();
        switch (name) {
            case "login":
                return Response.json(login(f));
            case "registerByCode":
                return Response.json(sendSmsCode(f, "register"));
            case "getOtpByCode":
                return Response.json(sendSmsCode(f, "reset"));
            case "checkRegister":
                return Response.json(register(f));
            case "changePwd":
                return Response.json(changePwd(f));
            default:
                return null;
        }
    }

    private JSONObject login(Map<String, String> f) {
        String loginName = f.get("loginName");
        String pwd = f.get("pwd");
        JSONObject loginUser = new JSONObject();
        JSONObject answer = new JSONObject();
        answer.put("loginUser", loginUser);
        if (isEmpty(loginName) || isEmpty(pwd)) {
            loginUser.put("returnFlag", -2);
            loginUser.put("loginName", "请输入用户名和密码");
            return answer;
        }
        User u = users.get(loginName.trim());
        if (u == null || !u.pwd.equals(pwd)) {
            loginUser.put("returnFlag", -1);
            loginUser.put("loginName", "用户名或密码错误");
            return answer;
        }
        String loginType = f.get("loginType");
        if (!isEmpty(loginType) && !loginType.trim().equals(u.loginType)) {
            loginUser.put("returnFlag", -3);
            loginUser.put("loginName", "登录类型错误");
            return answer;
        }
        if (!isEmpty(f.get("deviceId"))) {
            u.devices.add(f.get("deviceId").trim());
        }
        u.token = newToken();
        u.tokenBeginMs = System.currentTimeMillis();
        loginUser.put("returnFlag", 0);
        loginUser.put("userId", u.userId);
        loginUser.put("token", u.token);
        loginUser.put("tokenBeginTime",
                Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(u.tokenBeginMs))));
        loginUser.put("tokenActiveTime", tokenActiveMinutes);
        loginUser.put("loginName", u.loginName);
        loginUser.put("loginType", u.loginType);
        return answer;
    }

    private JSONObject graphicCode() throws IOException {
        String codeId = newToken().substring(0, 16);
        String code = digits(4);
        graphicCodes.put(codeId, new Code(code, System.currentTimeMillis() + CODE_LIFE_MS, "graphic"));
        JSONObject answer = result(0, "");
        answer.put("codeId", codeId);
        answer.put("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(drawDigits(code)));
        return answer;
    }

    private JSONObject sendSmsCode(Map<String, String> f, String purpose) {
        String phone = f.get("loginName");
        if (!isMobile(phone)) {
            return result(-2, "请输入正确的手机号码");
        }
        if (!takeGraphicCode(f.get("codeId"), f.get("code"))) {
            return result(-4, "图形验证码错误或已过期");
        }
        boolean registered = users.containsKey(phone);
        if ("register".equals(purpose) && registered) {
            return result(-5, "该手机号码已注册");
        }
        if ("reset".equals(purpose) && !registered) {
            return result(-6, "该手机号码未注册");
        }
        String otp = digits(6);
        smsCodes.put(phone, new Code(otp, System.currentTimeMillis() + CODE_LIFE_MS, purpose));
        smsOutbox.put(phone, "您的验证码是" + otp + "，5分钟内有效。");
        return result(0, "验证码已发送");
    }

    private JSONObject register(Map<String, String> f) {
        String phone = f.get("loginName");
        String pwd = f.get("pwd");
        if (!isMobile(phone)) {
            return result(-2, "请输入正确的手机号码");
        }
        if (users.containsKey(phone)) {
            return result(-5, "该手机号码已注册");
        }
        if (!isGoodPassword(pwd)) {
            return result(-7, "密码应为6至20位");
        }
        if (!takeSmsCode(phone, f.get("OTP"), "register")) {
            return result(-8, "短信验证码错误或已过期");
        }
        String loginType = f.get("loginType");
        if (!isEmpty(loginType) && !MOBILE_LOGIN_TYPE.equals(loginType.trim())) {
            return result(-3, "登录类型错误");
        }
        User u = new User();
        u.userId = nextUserId++;
        u.loginName = phone;
        u.pwd = pwd;
        u.loginType = MOBILE_LOGIN_TYPE;
        u.orgNumber = f.getOrDefault("orgNumber", "");
        u.poboNumber = f.getOrDefault("poboNumber", "");
        if (!isEmpty(f.get("deviceId"))) {
            u.devices.add(f.get("deviceId").trim());
        }
        users.put(phone, u);
        JSONObject answer = result(0, "注册成功");
        answer.put("userId", u.userId);
        return answer;
    }

    private JSONObject changePwd(Map<String, String> f) {
        String phone = f.get("loginName");
        String pwd = f.get("pwd");
        User u = phone == null ? null : users.get(phone);
        if (u == null) {
            return result(-6, "该手机号码未注册");
        }
        String uid = f.get("uid");
        if (!isEmpty(uid) && !uid.trim().equals(String.valueOf(u.userId))) {
            return result(-9, "用户信息不符");
        }
        if (!isGoodPassword(pwd)) {
            return result(-7, "密码应为6至20位");
        }
        if (!takeSmsCode(phone, f.get("OTP"), "reset")) {
            return result(-8, "短信验证码错误或已过期");
        }
        u.pwd = pwd;
        u.token = null;
        if (!isEmpty(f.get("deviceId"))) {
            u.devices.add(f.get("deviceId").trim());
        }
        return result(0, "密码修改成功");
    }

    private Response channel(JSONObject body) {
        if (body == null || !"5".equals(body.getAsString("func")) || !(body.get("data") instanceof JSONObject)) {
            return Response.status(400);
        }
        String phone = ((JSONObject) body.get("data")).getAsString("phone");
        JSONArray result = new JSONArray();
        User u = phone == null ? null : users.get(phone.trim());
        if (u != null) {
            JSONObject row = new JSONObject();
            row.put("CHANNEL_ID", u.poboNumber);
            row.put("ORG_ID", u.orgNumber);
            result.add(row);
        }
        JSONObject data = new JSONObject();
        data.put("result", result);
        JSONObject answer = new JSONObject();
        answer.put("func", "5");
        answer.put("data", data);
        return Response.json(answer);
    }

    // ---------------------------------------------------------------- helpers

    private boolean takeGraphicCode(String codeId, String code) {
        Code c = codeId == null ? null : graphicCodes.remove(codeId);
        return c != null && System.currentTimeMillis() < c.expiresMs && c.value.equalsIgnoreCase(code == null ? "" : code.trim());
    }

    private boolean takeSmsCode(String phone, String otp, String purpose) {
        Code c = smsCodes.get(phone);
        if (c == null || !c.purpose.equals(purpose) || System.currentTimeMillis() >= c.expiresMs
                || otp == null || !c.value.equals(otp.trim())) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static boolean isGoodPassword(String s) {
        return s != null && s.length() >= 6 && s.length() <= 20 && s.trim().equals(s);
    }

    private static JSONObject result(int flag, String msg) {
        JSONObject o = new JSONObject();
        o.put("returnFlag", flag);
        o.put("msg", msg);
        return o;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** Segments a..g of each digit, as in a seven-segment display. */
    private static final String[] SEGMENTS = {
            "abcdef", "bc", "abged", "abgcd", "fgbc", "afgcd", "afgedc", "abc", "abcdefg", "abcdfg"};

    /** The digits drawn as seven-segment figures (no fonts needed), as PNG. */
    private static byte[] drawDigits(String code) throws IOException {
        int w = 24, h = 40, t = 4;
        BufferedImage img = new BufferedImage(code.length() * (w + 8) + 8, h + 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0x1F4E9A));
        for (int i = 0; i < code.length(); i++) {
            int x = 8 + i * (w + 8);
            int y = 8;
            String seg = SEGMENTS[code.charAt(i) - '0'];
            if (seg.indexOf('a') >= 0) g.fillRect(x, y, w, t);
            if (seg.indexOf('b') >= 0) g.fillRect(x + w - t, y, t, h / 2);
            if (seg.indexOf('c') >= 0) g.fillRect(x + w - t, y + h / 2, t, h / 2);
            if (seg.indexOf('d') >= 0) g.fillRect(x, y + h - t, w, t);
            if (seg.indexOf('e') >= 0) g.fillRect(x, y + h / 2, t, h / 2);
            if (seg.indexOf('f') >= 0) g.fillRect(x, y, t, h / 2);
            if (seg.indexOf('g') >= 0) g.fillRect(x, y + h / 2 - t / 2, w, t);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
