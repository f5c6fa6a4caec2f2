package com.galrero.pbmobile.trade.personalinfo.data;

import android.text.TextUtils;

/**
 * Text helpers of the personal info layout.
 */
public class StringUtils {

    /**
     * Masks the middle of a customer id, keeping its first and last 3 characters; ids of 6
     * characters or fewer are shown unmasked. Example: 880012345678 gives 880******678.
     */
    public static String hideCustomerId(String customerId) {
        // Null and empty are returned as they are; with 6 characters or fewer nothing lies between
        // the kept ends to mask.
        if (TextUtils.isEmpty(customerId) || customerId.length() <= 6) {
            return customerId;
        }
        StringBuilder sb = new StringBuilder(customerId.substring(0, 3));
        // One star per hidden character: a 12-character id gets 6.
        for (int i = 3; i < customerId.length() - 3; i++) {
            sb.append('*');
        }
        sb.append(customerId.substring(customerId.length() - 3));
        return sb.toString();
    }
}
