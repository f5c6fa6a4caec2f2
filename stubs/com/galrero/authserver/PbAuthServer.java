/*
 * Stand-in for the Priderex identity service that cn.priderex.authsdk (RequestManager) and
 * PrideRexManager talk to: ID-card and bank-card recognition, the ID/name check, face
 * verification, the liveness video upload, bank-card information and the three-element bank-card
 * check, and the transaction register/query used by the H5 flow.
 *
 * The vendor's service (its OCR, face engine, citizen and bank registers) can't be had. This one
 * reads what it is sent:
 * - images are base64 JPEG/PNG and must decode (javax.imageio), else status 10002;
 * - a card's printed text is read from the QR code on the card image (ZXing) as lines
 *   "LABEL VALUE": front 姓名 / 性别 / 民族 / 出生 / 住址 / 公民身份号码, back 签发机关 /
 *   有效期限 (FROM-TO); a bank card's QR holds its number;
 * - the ID-card photo is the portrait area of the front image (right part, as on the card:
 *   x 62%-94%, y 10%-80%); a recognised card is registered, with its photo, in the session, and
 *   the ID check, the face verification and the bank-card check are made against it;
 * - face verification compares the sent face with that photo (32x32 grey, correlation >= 0.8).
 * A session is the transaction token the client sends as x-auth-token (from /api/txn/register);
 * requests without one share one session. A request must carry the app's id as x-app-id and be
 * signed with the app key as x-hmac-auth-signature (HMAC-SHA256 of
 * "data=BODY&x-hmac-auth-date=DATE", Base64), else HTTP 401. Replies are {"status":0,"message":"","data":...}; the txn calls answer
 * {"status":-100,"aesData":AES({"status":0,"message":"","data":...})} with the client's AES
 * scheme (AES/CBC/PKCS5Padding, Base64(IV + cipher text)).
 *
 * Start it with new PbAuthServer(appId, appKey, aesKey).start(18086) (port 0: any free port);
 * it listens on 127.0.0.1 only.
 */
package com.galrero.authserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Each POST is checked first against the HMAC signature over its body and date header, then
 * against the app id; failing either gives an empty 401, and the body must then parse as a JSON
 * object. Under a lock on the server, the two txn paths decrypt their payload and create or look
 * up a token-keyed Session, while every other path goes through serve with the Session named by
 * its x-auth-token header. The ID-card read fills the Session that the ID check, face verification
 * and bank-card check then read, so a card must be recognised first in the same session, and a txn
 * query succeeds only after the face (and, for NAME_ID_BANKCARD, the bank card) was verified. A
 * Refused becomes a 200 reply carrying its status, an unknown path a 404 and any RuntimeException
 * a 500.
 */
public class PbAuthServer {

    public static final int ERR_MISSING_FIELD = 10001;
    public static final int ERR_BAD_IMAGE = 10002;
    public static final int ERR_NOT_RECOGNIZED = 10003;
    public static final int ERR_BAD_IDCARD = 10004;
    public static final int ERR_NAME_MISMATCH = 10005;
    public static final int ERR_FACE_MISMATCH = 10006;
    public static final int ERR_NOT_REGISTERED = 10007;
    public static final int ERR_BAD_CARDNO = 10008;
    public static final int ERR_UNKNOWN_BANK = 10009;
    public static final int ERR_BAD_VIDEO = 10010;
    public static final int ERR_NO_TXN = 10011;
    public static final int ERR_BAD_REQUEST = 10012;

    /** The txn calls' outer status for a request that was taken. */
    private static final int TXN_TAKEN = -100;
    /** The txn type that also asks for the bank-card check after the face. */
    private static final String TXN_WITH_BANKCARD = "NAME_ID_BANKCARD";
    private static final double FACE_THRESHOLD = 0.8;

    /** Issuer prefixes (BIN) of a few cards: bank name and card type. */
    private static final String[][] BINS = {
            {"622202", "中国工商银行", "借记卡"},
            {"622848", "中国农业银行", "借记卡"},
            {"621700", "中国建设银行", "借记卡"},
            {"622700", "中国建设银行", "借记卡"},
            {"436742", "中国建设银行", "信用卡"},
            {"621661", "中国银行", "借记卡"},
            {"622588", "招商银行", "借记卡"},
            {"622260", "交通银行", "借记卡"},
    };

    private final String appId;
    private final String appKey;
    private final String aesKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private HttpServer http;

    /** What one transaction (or the token-less session) has shown so far. */
    private static class Session {
        String txnType = "";
        /** the recognised ID card's fields; null before one was read */
        JSONObject idCard;
        BufferedImage portrait;
        boolean faceVerified;
        String bankCardNo;
        boolean bankCardVerified;
        long videoBytes;
    }

    /** A refusal: the status and message answered. */
    private static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** @param appKey signing key; aesKey the txn calls' AES key (16, 24 or 32 bytes) */
    public PbAuthServer(String appId, String appKey, String aesKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.aesKey = aesKey;
    }

    /** Listens on 127.0.0.1:port (0 for any free port) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "");
                return;
            }
            String body = readAll(ex.getRequestBody());
            String signature = ex.getRequestHeaders().getFirst("x-hmac-auth-signature");
            if (signature == null || !signature.equals(sign(body, ex.getRequestHeaders().getFirst("x-hmac-auth-date")))) {
                send(ex, 401, "");
                return;
            }
            String sentAppId = ex.getRequestHeaders().getFirst("x-app-id");
            if (!appId.equals(sentAppId)) {
                send(ex, 401, "");
                return;
            }
            String path = ex.getRequestURI().getPath();
            Object parsed = JSONValue.parse(body);
            if (!(parsed instanceof JSONObject)) {
                send(ex, 200, reply(ERR_BAD_REQUEST, "请求格式错误", null));
                return;
            }
            JSONObject req = (JSONObject) parsed;
            String answer;
            synchronized (this) {
                if ("/api/txn/register".equals(path)) {
                    answer = txnRegister(req);
                } else if ("/api/txn/query".equals(path)) {
                    answer = txnQuery(req);
                } else {
                    Session session = session(ex.getRequestHeaders().getFirst("x-auth-token"));
                    Object data;
                    try {
                        data = serve(path, req, session);
                    } catch (Refused r) {
                        send(ex, 200, reply(r.status, r.getMessage(), null));
                        return;
                    }
                    if (data == NOT_FOUND) {
                        send(ex, 404, "");
                        return;
                    }
                    answer = reply(0, "", data);
                }
            }
            send(ex, 200, answer);
        } catch (RuntimeException e) {
            send(ex, 500, "");
        } finally {
            ex.close();
        }
    }

    private static final Object NOT_FOUND = new Object();

    private Object serve(String path, JSONObject req, Session session) throws Refused {
        switch (path) {
            case "/api/ocr/idcard":
                return ocrIdCard(req, session);
            case "/api/idcard/check":
                checkIdCard(required(req, "idcard"), required(req, "name"), session);
                return null;
            case "/api/face/verify":
                return verifyFace(req, session);
            case "/api/video/upload":
                return uploadVideo(req, session);
            case "/api/ocr/bankcard":
                return ocrBankCard(req, session);
            case "/api/bankcard/info":
                return bankCardInfo(cardNo(required(req, "cardNo")));
            case "/api/bankcard/auth":
                return authBankCard(req, session);
            default:
                return NOT_FOUND;
        }
    }

    // ---- ID card -----------------------------------------------------------------------------

    private JSONObject ocrIdCard(JSONObject req, Session session) throws Refused {
        BufferedImage front = image(required(req, "frontImage"));
        BufferedImage back = image(required(req, "backImage"));
        Map<String, String> f = cardText(front, "未识别到身份证人像面");
        Map<String, String> b = cardText(back, "未识别到身份证国徽面");
        if (!f.containsKey("公民身份号码") || !f.containsKey("姓名")) {
            throw new Refused(ERR_NOT_RECOGNIZED, "未识别到身份证人像面");
        }
        if (!b.containsKey("签发机关") || !b.containsKey("有效期限")) {
            throw new Refused(ERR_NOT_RECOGNIZED, "未识别到身份证国徽面");
        }
        String[] validity = b.get("有效期限").split("-", 2);
        JSONObject data = new JSONObject();
        data.put("name", f.get("姓名"));
        data.put("idcard", f.get("公民身份号码"));
        data.put("sex", f.get("性别"));
        data.put("folk", f.get("民族"));
        data.put("birthday", f.get("出生"));
        data.put("address", f.get("住址"));
        data.put("authority", b.get("签发机关"));
        data.put("validateFrom", validity[0].trim());
        data.put("validateTo", validity.length > 1 ? validity[1].trim() : "");
        session.idCard = data;
        session.portrait = front.getSubimage((int) (front.getWidth() * 0.62), (int) (front.getHeight() * 0.10),
                (int) (front.getWidth() * 0.32), (int) (front.getHeight() * 0.70));
        session.faceVerified = false;
        return data;
    }

    /** The number must be valid, and name and number those of the card read in the session. */
    private void checkIdCard(String idcard, String name, Session session) throws Refused {
        if (!validIdCard(idcard)) {
            throw new Refused(ERR_BAD_IDCARD, "身份证号码无效");
        }
        if (session.idCard == null || !idcard.equalsIgnoreCase(session.idCard.getAsString("idcard"))) {
            throw new Refused(ERR_NOT_REGISTERED, "未找到该身份证的登记信息");
        }
        if (!name.equals(session.idCard.getAsString("name"))) {
            throw new Refused(ERR_NAME_MISMATCH, "姓名与身份证号不一致");
        }
    }

    /** GB 11643: 17 digits with a valid birth date, then the ISO 7064 MOD 11-2 check character. */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        try {
            LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // ---- face and video ----------------------------------------------------------------------

    private String verifyFace(JSONObject req, Session session) throws Refused {
        String name = required(req, "name");
        String idcard = required(req, "idcard");
        BufferedImage face = image(required(req, "faceImage"));
        checkIdCard(idcard, name, session);
        double similarity = similarity(face, session.portrait);
        if (similarity < FACE_THRESHOLD) {
            throw new Refused(ERR_FACE_MISMATCH, "人脸比对不通过");
        }
        session.faceVerified = true;
        return TXN_WITH_BANKCARD.equals(session.txnType) ? "bankcardverify" : "";
    }

    /** Correlation of the two images as 32x32 grey; 0 when either is flat (nothing to compare). */
    static double similarity(BufferedImage a, BufferedImage b) {
        double[] x = grey32(a);
        double[] y = grey32(b);
        double mx = 0, my = 0;
        for (int i = 0; i < x.length; i++) {
            mx += x[i];
            my += y[i];
        }
        mx /= x.length;
        my /= y.length;
        double sxy = 0, sxx = 0, syy = 0;
        for (int i = 0; i < x.length; i++) {
            sxy += (x[i] - mx) * (y[i] - my);
            sxx += (x[i] - mx) * (x[i] - mx);
            syy += (y[i] - my) * (y[i] - my);
        }
        if (sxx < 1e-6 || syy < 1e-6) {
            return 0;
        }
        return sxy / Math.sqrt(sxx * syy);
    }

    private static double[] grey32(BufferedImage img) {
        BufferedImage small = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, 32, 32, null);
        g.dispose();
        double[] v = new double[32 * 32];
        for (int i = 0; i < v.length; i++) {
            int rgb = small.getRGB(i % 32, i / 32);
            v[i] = 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
        }
        return v;
    }

    /** The liveness video: an MP4/3GP file (an "ftyp" box first). */
    private Object uploadVideo(JSONObject req, Session session) throws Refused {
        byte[] video = base64(required(req, "video"), ERR_BAD_VIDEO, "视频为空或无法读取");
        if (video.length < 12 || video[4] != 'f' || video[5] != 't' || video[6] != 'y' || video[7] != 'p') {
            throw new Refused(ERR_BAD_VIDEO, "视频格式无效");
        }
        session.videoBytes = video.length;
        return null;
    }

    // ---- bank card ---------------------------------------------------------------------------

    private JSONObject ocrBankCard(JSONObject req, Session session) throws Refused {
        BufferedImage card = image(required(req, "image"));
        String text = qrText(card, "未识别到银行卡号");
        String no = text.replaceAll("\\s", "");
        if (!no.matches("\\d{13,19}") || !luhn(no)) {
            throw new Refused(ERR_NOT_RECOGNIZED, "未识别到银行卡号");
        }
        session.bankCardNo = no;
        JSONObject data = new JSONObject();
        data.put("cardNo", no);
        String[] bin = bin(no);
        data.put("bankName", bin == null ? "" : bin[1]);
        data.put("cardType", bin == null ? "" : bin[2]);
        return data;
    }

    private JSONObject bankCardInfo(String no) throws Refused {
        String[] bin = bin(no);
        if (bin == null) {
            throw new Refused(ERR_UNKNOWN_BANK, "不支持该银行卡");
        }
        JSONObject data = new JSONObject();
        data.put("cardNo", no);
        data.put("bankName", bin[1]);
        data.put("cardType", bin[2]);
        return data;
    }

    /** The card must be a known bank's, and its holder the person whose ID card was read. */
    private Object authBankCard(JSONObject req, Session session) throws Refused {
        String idcard = required(req, "idcard");
        String name = required(req, "name");
        String no = cardNo(required(req, "cardNo"));
        bankCardInfo(no);
        checkIdCard(idcard, name, session);
        session.bankCardNo = no;
        session.bankCardVerified = true;
        return null;
    }

    /** Spaces removed; 13 to 19 digits passing the Luhn check. */
    private static String cardNo(String text) throws Refused {
        String no = text.replaceAll("\\s", "");
        if (!no.matches("\\d{13,19}") || !luhn(no)) {
            throw new Refused(ERR_BAD_CARDNO, "银行卡号无效");
        }
        return no;
    }

    static boolean luhn(String no) {
        int sum = 0;
        for (int i = 0; i < no.length(); i++) {
            int d = no.charAt(no.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String[] bin(String no) {
        for (String[] bin : BINS) {
            if (no.startsWith(bin[0])) {
                return bin;
            }
        }
        return null;
    }

    // ---- transactions (AES-wrapped) ------------------------------------------------------------

    private String txnRegister(JSONObject req) {
        JSONObject inner = decrypt(req);
        if (inner == null) {
            return reply(ERR_BAD_REQUEST, "报文无法解密", null);
        }
        String txnType = inner.getAsString("txntype");
        if (txnType == null || txnType.isEmpty()) {
            return txnReply(ERR_MISSING_FIELD, "缺少字段 txntype", null);
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x & 0xff));
        }
        Session session = new Session();
        session.txnType = txnType;
        sessions.put(token.toString(), session);
        JSONObject data = new JSONObject();
        data.put("token", token.toString());
        return txnReply(0, "", data.toJSONString());
    }

    /** The transaction's result once the face was verified (and the bank card, when asked). */
    private String txnQuery(JSONObject req) {
        JSONObject inner = decrypt(req);
        if (inner == null) {
            return reply(ERR_BAD_REQUEST, "报文无法解密", null);
        }
        String token = inner.getAsString("token");
        Session session = token == null || token.isEmpty() ? null : sessions.get(token);
        if (session == null) {
            return txnReply(ERR_NO_TXN, "交易不存在", null);
        }
        if (!session.faceVerified || (TXN_WITH_BANKCARD.equals(session.txnType) && !session.bankCardVerified)) {
            return txnReply(ERR_FACE_MISMATCH, "认证未完成", null);
        }
        JSONObject data = new JSONObject(session.idCard);
        data.put("token", token);
        data.put("txntype", session.txnType);
        data.put("faceVerified", true);
        if (session.bankCardVerified) {
            data.put("cardNo", session.bankCardNo);
        }
        return txnReply(0, "", data);
    }

    private String txnReply(int status, String message, Object data) {
        JSONObject inner = new JSONObject();
        inner.put("status", status);
        inner.put("message", message);
        inner.put("data", data);
        JSONObject outer = new JSONObject();
        outer.put("status", TXN_TAKEN);
        outer.put("message", "");
        outer.put("aesData", encrypt(inner.toJSONString()));
        return outer.toJSONString();
    }

    private JSONObject decrypt(JSONObject req) {
        String text = req.getAsString("data");
        if (text == null || aesKey == null || aesKey.isEmpty()) {
            return null;
        }
        try {
            byte[] all = Base64.getMimeDecoder().decode(text);
            if (all.length <= 16) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(all, 0, 16));
            Object inner = JSONValue.parse(new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8));
            return inner instanceof JSONObject ? (JSONObject) inner : null;
        } catch (Exception e) {
            return null;
        }
    }

    private String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + enc.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(enc, 0, out, 16, enc.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- reading what was sent -----------------------------------------------------------------

    private Session session(String token) {
        String key = token == null || "null".equals(token) ? "" : token;
        Session session = sessions.get(key);
        if (session == null) {
            session = new Session();
            sessions.put(key, session);
        }
        return session;
    }

    private static String required(JSONObject req, String key) throws Refused {
        String value = req.getAsString(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Refused(ERR_MISSING_FIELD, "缺少字段 " + key);
        }
        return value;
    }

    private static byte[] base64(String text, int status, String message) throws Refused {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(text);
            if (bytes.length == 0) {
                throw new Refused(status, message);
            }
            return bytes;
        } catch (IllegalArgumentException e) {
            throw new Refused(status, message);
        }
    }

    /** A base64 JPEG/PNG that decodes. */
    private static BufferedImage image(String text) throws Refused {
        byte[] bytes = base64(text, ERR_BAD_IMAGE, "图片为空或无法读取");
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img == null || img.getWidth() < 1 || img.getHeight() < 1) {
                throw new Refused(ERR_BAD_IMAGE, "图片为空或无法读取");
            }
            return img;
        } catch (IOException e) {
            throw new Refused(ERR_BAD_IMAGE, "图片为空或无法读取");
        }
    }

    /** The text of the QR code on the image. */
    private static String qrText(BufferedImage img, String notFound) throws Refused {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = img.getRGB(0, 0, w, h, null, 0, w);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (ReaderException e) {
            throw new Refused(ERR_NOT_RECOGNIZED, notFound);
        }
    }

    /** The card's "LABEL VALUE" (or "LABEL：VALUE") lines by label. */
    private static Map<String, String> cardText(BufferedImage img, String notFound) throws Refused {
        Map<String, String> fields = new HashMap<>();
        for (String line : qrText(img, notFound).split("\\r?\\n")) {
            String[] kv = line.trim().split("[\\s:：]+", 2);
            if (kv.length == 2 && !kv[1].trim().isEmpty()) {
                fields.put(kv[0], kv[1].trim());
            }
        }
        return fields;
    }

    private String sign(String body, String date) {
        if (appKey == null || appKey.isEmpty()) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String text = "data=" + body + "&x-hmac-auth-date=" + (date == null ? "" : date);
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String reply(int status, String message, Object data) {
        JSONObject r = new JSONObject();
        r.put("status", status);
        r.put("message", message);
        r.put("data", data);
        return r.toJSONString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
