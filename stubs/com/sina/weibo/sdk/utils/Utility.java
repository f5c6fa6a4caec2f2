/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.utils.Utility. Only generateGUID.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
