package cn.priderex.authsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.util.Base64;

import cn.priderex.authsdk.Contants;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK 工具：应用签名、图片编码、接口签名
 */
public class SDKUtil {

    /**
     * SHA-1 of the app's signing certificate, as upper-case hex; "" when the package has none.
     */
    @SuppressWarnings("deprecation")
    public static String getApplicationSignature(Context context)
            throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNATURES);
        Signature[] signatures = info.signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * JPEG bytes of the bitmap at {@link Contants#JPG_QUALITY}; null for a null bitmap.
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, Contants.JPG_QUALITY, out);
        return out.toByteArray();
    }

    /**
     * 接口签名：参数按键名排序拼成 k1=v1&k2=v2，用 appKey 做 HMAC-SHA256，Base64 输出。
     * Returns "" when there is no key to sign with.
     */
    public static String getAuthSignature(Map<String, String> params, String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sign = mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sign, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
