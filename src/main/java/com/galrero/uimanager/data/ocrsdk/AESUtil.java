/*
 * Encrypts and decrypts auth-service payloads with the key text in Const.AESKEY, which is read at
 * each call. Encryption puts a random 16-byte IV in front of the ciphertext, and decryption reads
 * it back from there. A failure gives "" when encrypting but null when decrypting, so callers must
 * check for the two differently.
 */
package com.galrero.uimanager.data.ocrsdk;

import android.text.TextUtils;
import android.util.Base64;

import com.galrero.uimanager.data.ocrsdk.priderex.Const;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 认证服务报文加解密：AES/CBC/PKCS5Padding，密钥为 Const.AESKEY（16/24/32 字节），
 * 密文为 Base64(IV + 密文)。
 */
public class AESUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * @return Base64 text, or "" when there is no usable key or encryption fails
     */
    public static String getEncryptString(String plain) {
        if (plain == null || TextUtils.isEmpty(Const.AESKEY)) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key is the UTF-8 bytes of the key text, so it must come to 16, 24 or 32 bytes;
            // any other length throws at init, and the method returns "".
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Example: "hello" pads to one 16-byte block, so the result is 16 + 16 = 32 bytes, or
            // 44 Base64 characters.
            byte[] out = new byte[IV_LENGTH + enc.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return the plain text, or null when the text can't be decrypted with the key
     */
    public static String getDecryptString(String encoded) {
        if (TextUtils.isEmpty(encoded) || TextUtils.isEmpty(Const.AESKEY)) {
            return null;
        }
        try {
            // DEFAULT decoding also accepts text with line breaks, which the NO_WRAP encoder never
            // writes.
            byte[] all = Base64.decode(encoded, Base64.DEFAULT);
            if (all.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec key() {
        return new SecretKeySpec(Const.AESKEY.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
