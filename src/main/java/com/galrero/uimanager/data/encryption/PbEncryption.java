/*
 * Encrypts and decrypts stored login strings with one 16-byte AES key kept in preferences. The
 * constructor loads or creates the key once. encrypt draws a fresh 12-byte IV on every call and
 * puts it in front, and decrypted splits it off again, so equal plaintexts give different
 * ciphertexts. Any failure on either side comes back as "" rather than as an exception.
 */
package com.galrero.uimanager.data.encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存的登录信息的加解密(AES/GCM)。
 * 密钥在首次使用时随机生成，保存在应用私有的 SharedPreferences 中；
 * 密文为 Base64(iv + 密文)，不含逗号，可以按逗号拼接保存。
 */
public class PbEncryption {

    private static final String PREF_NAME = "com.galrero.preference.encryption";
    private static final String PREF_KEY = "PbKey_Local_Secret";
    private static final int KEY_LEN = 16;
    private static final int IV_LEN = 12;
    private static final int TAG_BITS = 128;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final byte[] key;

    public PbEncryption(Context context) {
        key = loadKey(context);
    }

    /**
     * Static and synchronized, so two instances created at once can't both write different keys;
     * commit writes synchronously, so the next caller already reads the stored key. A stored key
     * of any length other than 16 bytes is replaced, which leaves earlier ciphertexts
     * undecryptable.
     */
    private static synchronized byte[] loadKey(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String stored = sp.getString(PREF_KEY, null);
        if (!TextUtils.isEmpty(stored)) {
            byte[] k = Base64.decode(stored, Base64.NO_WRAP);
            if (k.length == KEY_LEN) {
                return k;
            }
        }
        byte[] k = new byte[KEY_LEN];
        new SecureRandom().nextBytes(k);
        sp.edit().putString(PREF_KEY, Base64.encodeToString(k, Base64.NO_WRAP)).commit();
        return k;
    }

    /**
     * @param plain 明文，null 视为 ""
     * @return 密文，失败时返回 ""
     */
    public String encrypt(String plain) {
        if (plain == null) {
            plain = "";
        }
        try {
            byte[] iv = new byte[IV_LEN];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            byte[] enc = cipher.doFinal(plain.getBytes(UTF8));
            // The layout is the IV, then the ciphertext with its 16-byte GCM tag: "abc" gives 12 +
            // 3 + 16 = 31 bytes, which Base64 turns into 44 characters.
            byte[] out = new byte[IV_LEN + enc.length];
            System.arraycopy(iv, 0, out, 0, IV_LEN);
            System.arraycopy(enc, 0, out, IV_LEN, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @param secret encrypt 得到的密文
     * @return 明文，密文为空或无法解密时返回 ""
     */
    public String decrypted(String secret) {
        if (TextUtils.isEmpty(secret)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(secret, Base64.NO_WRAP);
            // Input of twelve bytes or fewer holds nothing but an IV. Longer input that was
            // altered or made under another key fails the tag check in doFinal and lands in the
            // catch.
            if (in.length <= IV_LEN) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, in, 0, IV_LEN));
            byte[] plain = cipher.doFinal(in, IV_LEN, in.length - IV_LEN);
            return new String(plain, UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
