/*
 * Reads the trade server list file from the module conf directory as raw bytes and hands it to
 * callers through one call that copies into their buffer and also reports the full size. The file
 * is read fresh on every call, with no caching or parsing, so edits show up on the next read.
 * Separately, it records the chosen node for each login type in a map that is locked on itself.
 */
package com.galrero.tradespeedunit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 交易测速模块("PbModuleTradeSpeed")：提供交易服务器列表。
 * 列表保存在模块conf目录的 PbTradeServer.json 中，格式为
 * {"LoginType":["8",...], "LoginType_8":{"NodeCount":1, "Node1":{"NodeName":"..",
 * "AddressCount":1, "Address1":"127.0.0.1", "Port1":9902}}}。
 */
public class PbTradeSpeedService {

    /**
     * Resolved against the confPath given to the constructor, so the full path is fixed once the
     * object is built.
     */
    public static final String SERVER_FILE = "PbTradeServer.json";

    private final File serverFile;
    // 各登录类型当前选中的站点(从1开始)
    private final Map<String, Integer> currentNodes = new HashMap<String, Integer>();

    /**
     * @param confPath 模块conf目录
     */
    public PbTradeSpeedService(String confPath) {
        serverFile = new File(confPath, SERVER_FILE);
    }

    /**
     * 读取服务器列表文件的内容
     *
     * @param maxLength buffer可用长度
     * @param buffer    接收内容，最多写入 maxLength 字节
     * @return 文件内容的长度(可能大于 maxLength，此时调用方按该长度重新读取)；文件不存在或读取失败返回-1
     */
    public int TSP_GetServerFromFile(int maxLength, byte[] buffer) {
        // A missing file and a read error both come back as null, so callers get -1 for either
        // case and cannot tell them apart.
        byte[] content = readFile();
        if (content == null) {
            return -1;
        }
        if (buffer != null) {
            // Copies no more than the smallest of maxLength, the buffer size and the file size;
            // for example, a 6000-byte file with maxLength 4096 copies 4096 bytes and returns
            // 6000, telling the caller to retry with a larger buffer. maxLength must not be
            // negative when a buffer is passed, or System.arraycopy throws.
            int len = Math.min(Math.min(maxLength, buffer.length), content.length);
            System.arraycopy(content, 0, buffer, 0, len);
        }
        // Passing a null buffer turns the call into a size query.
        return content.length;
    }

    /**
     * 设置登录类型当前使用的站点
     *
     * @param loginType 登录类型
     * @param nodeNo    站点序号，从1开始
     */
    public void TSP_SetCurrentNode(String loginType, int nodeNo) {
        // The map is a plain HashMap, so every access locks it; a second call for the same login
        // type replaces the earlier node number.
        synchronized (currentNodes) {
            currentNodes.put(loginType, nodeNo);
        }
    }

    /**
     * 同上；showAll 为 true 时站点序号按全部站点的列表计
     */
    public void TSP_SetCurrentNode(String loginType, int nodeNo, boolean showAll) {
        TSP_SetCurrentNode(loginType, nodeNo);
    }

    private byte[] readFile() {
        if (!serverFile.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(serverFile);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop; each chunk is appended so
            // files longer than 4096 bytes are read whole.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed whether reading worked or failed; a failure while closing is
            // only printed and does not change the returned content.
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
