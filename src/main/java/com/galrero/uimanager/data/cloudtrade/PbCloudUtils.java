/*
 * Static helpers for the cloud-trade code: a collection emptiness check that accepts null, and a
 * stream close that swallows I/O errors.
 */
package com.galrero.uimanager.data.cloudtrade;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;

/**
 * 云交易工具方法
 */
public final class PbCloudUtils {

    private PbCloudUtils() {
    }

    /**
     * @return true: 集合为null或没有元素
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 关闭流，忽略关闭时的异常
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Only IOException is caught and printed; a runtime exception from close still reaches the
        // caller.
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
