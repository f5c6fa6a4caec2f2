/*
 * Hex MD5 helper. Every Java platform must provide MD5, so the checked exception is only rethrown
 * as an unchecked one.
 */
package com.galrero.uimanager.data.qualerex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class PbMD5Util {

    /**
     * 32 位小写十六进制 MD5；null 按空串计算
     */
    public static String MD5(String text) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5")
                    .digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest) {
            // The mask keeps negative bytes positive, so byte -1 prints as "ff" rather than a
            // sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
