/*
 * Reads a whole asset file into a string. It copies the file through a 4 KB buffer into memory,
 * then decodes the collected bytes as UTF-8 in one step.
 */
package com.galrero.pbmobile.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读取工具
 */
public class PbFileUtils {

    private PbFileUtils() {
    }

    /**
     * 读取assets下的文本文件(UTF-8)
     *
     * @param name 文件名，不带扩展名时读取 name + ".txt"
     * @return 文件内容，文件不存在或读取失败时返回""
     */
    public static String readAssetsTxt(Context context, String name) {
        // Any dot counts as an extension. "a.b" is opened as is, while "terms" becomes
        // "terms.txt".
        String fileName = name.contains(".") ? name : name + ".txt";
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // Decoding happens only after all bytes are collected, so a multi-byte character split
            // across two reads stays intact.
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
