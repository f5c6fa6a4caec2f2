/*
 * Maps each request URL to a cache file and reads or writes the whole response as UTF-8 text.
 * getCacheFile creates the directory on demand and gives null when the context or URL is null or
 * the directory can't be made; both public methods then do nothing, and the read returns null. I/O
 * errors are printed and swallowed, so callers see only null or a write that didn't happen.
 */
package com.galrero.informationutils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 资讯本地缓存：按请求地址(取MD5作文件名)保存在应用 cache 目录的 pbnews 下
 */
public class PbLocalCacheUtils {

    private static final String DIR_NAME = "pbnews";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Context context;

    public PbLocalCacheUtils(Context context) {
        this.context = context;
    }

    private File getCacheFile(String url) {
        if (context == null || url == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, md5(url));
    }

    /**
     * @return 缓存内容，没有时返回null
     */
    public String getNewsFromLocal(String url) {
        File file = getCacheFile(url);
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // With a non-empty buffer, read returns -1 only at end of file and otherwise at least
            // one byte, so the loop stops exactly at the end.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public void putNewsToLocal(String url, String news) {
        File file = getCacheFile(url);
        if (file == null || news == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so each write replaces the earlier
            // cached text entirely.
            out = new FileOutputStream(file);
            out.write(news.getBytes(UTF8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so each byte prints as exactly two
                // hex digits, e.g. byte -1 prints as "ff", giving a 32-character name.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 is unavailable, the name is the string's hashCode in hex, e.g. "a" has
            // hashCode 97 and gives "61".
            return Integer.toHexString(s.hashCode());
        }
    }

    /**
     * Closes quietly: null is ignored and a close failure is only printed, so the finally blocks
     * that call it never throw from here.
     */
    private static void close(java.io.Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
