/*
 * Keeps responses keyed by URL in an LruCache whose size is counted in characters, so up to
 * 1,048,576 characters are held before the least recently used entries are dropped; null keys and
 * values are ignored.
 */
package com.galrero.informationutils;

import android.util.LruCache;

/**
 * 资讯内存缓存，按请求地址保存最近的应答
 */
public class PbMemoryCacheUtils {

    private static final int MAX_CHARS = 1024 * 1024;

    private final LruCache<String, String> cache = new LruCache<String, String>(MAX_CHARS) {
        @Override
        protected int sizeOf(String key, String value) {
            return value.length();
        }
    };

    /**
     * @return 缓存内容，没有时返回null
     */
    public String getNewsFromMem(String url) {
        if (url == null) {
            return null;
        }
        return cache.get(url);
    }

    public void putNewsToMem(String url, String news) {
        if (url == null || news == null) {
            return;
        }
        cache.put(url, news);
    }
}
