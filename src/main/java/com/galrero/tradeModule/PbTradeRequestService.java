package com.galrero.tradeModule;

import android.util.Base64;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

/**
 * The trade module ("PbModuleTrade"). Each login (or connection opened for a single function)
 * gets a connection id (cid) and its own TCP connection to the trade server; requests go out as
 * one JSON line each ({"req":requestNO,"func":functionNO,"data":"..."}), and every line the
 * server sends back ({"req","func","err","last","data"}; req 0 for pushes) is handed to the
 * platform through PbModuleCallbackInterface.DataAllReturn with module id 90002 and the cid as
 * reservId, addressed to the page that sent the request.
 * <p>
 * The module keeps the last answer of each function for each cid, so that the data managers can
 * read the lists (funds, positions, orders, deals, sellable amounts, holder accounts) with the
 * WTQu...Re / WTRequestRe calls: these copy the answer into the caller's buffer and return 0, or
 * return the length needed when the buffer is too small, or -1 when there is no such answer.
 * <p>
 * The server address comes from PbTradeModule.ini in the module conf folder
 * ([Server] Address=host:port).
 */
public class PbTradeRequestService {
    private static final String TAG = "PbTradeRequestService";

    /** Module id that the trade answers carry (the pages compare moduleId with 90002). */
    public static final int MODULE_ID = 90002;

    /**
     * Function numbers sent as "func" and returned in answers; kept answers are keyed by them.
     */
    private static final int FUNC_LOGIN = 6011;
    private static final int FUNC_MONEY = 6012;
    private static final int FUNC_DRCJ = 6013;
    private static final int FUNC_HOLDSTOCK = 6014;
    private static final int FUNC_HYLB = 6018;
    private static final int FUNC_DRWT = 6019;
    private static final int FUNC_WT = 6021;
    private static final int FUNC_WTCD = 6022;
    private static final int FUNC_GDZH = 6040;
    private static final int FUNC_KMSL = 6044;
    private static final int FUNC_LOGOUT = 6099;
    /** Error code of a request that could not be sent (the connection is down). */
    private static final long ERR_NOT_CONNECTED = -1;

    private final PbModuleCallbackInterface mCallback;
    private final String mServerHost;
    private final int mServerPort;
    private final AtomicInteger mNextCid = new AtomicInteger(1);  // 0 means "no account" to PbJYDataManager
    /**
     * Shared by all connections and starting at 1, because req 0 marks a push.
     */
    private final AtomicInteger mNextRequestNO = new AtomicInteger(1);
    /**
     * A cid stays here after its socket drops; only WTLoginOut removes it.
     */
    private final Map<Integer, Connection> mConnections = new ConcurrentHashMap<>();

    /**
     * @param confPath the module conf folder, holding PbTradeModule.ini
     * @param callback where the answers go
     */
    public PbTradeRequestService(String confPath, PbModuleCallbackInterface callback) {
        mCallback = callback;
        Properties conf = readConf(new File(confPath, "PbTradeModule.ini"));
        String address = conf.getProperty("Address", "127.0.0.1:9902").trim();
        // Only the text after the last colon is the port, e.g. "h:7000" gives host "h" and port
        // 7000.
        int colon = address.lastIndexOf(':');
        // Without a colon, or with one at position 0, the whole text is the host and the port
        // stays 9902.
        mServerHost = colon > 0 ? address.substring(0, colon) : address;
        int port = 9902;
        if (colon > 0) {
            try {
                port = Integer.parseInt(address.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                // A bad port is only logged and 9902 is used.
                PbLog.e(TAG, "bad trade server port in " + address);
            }
        }
        mServerPort = port;
    }

    // ---------------------------------------------------------------- connections and login

    /**
     * Opens a connection and logs in on it; the answer arrives as function 6011.
     *
     * @return the connection id, or -1 when the server cannot be reached
     */
    public int WTLogin(int owner, int receiver, byte[] loginType, byte[] accountType, byte[] account,
                       byte[] password, int flag, String deviceInfo) {
        JSONObject login = new JSONObject();
        // The whole arrays become the values, so trailing 0 bytes end up in the text.
        login.put("loginType", new String(loginType, StandardCharsets.UTF_8));
        login.put("accountType", new String(accountType, StandardCharsets.UTF_8));
        login.put("account", new String(account, StandardCharsets.UTF_8));
        login.put("password", new String(password, StandardCharsets.UTF_8));
        login.put("flag", flag);
        login.put("deviceInfo", deviceInfo == null ? "" : deviceInfo);
        Connection conn = openConnection();
        if (conn == null) {
            return -1;
        }
        // Kept for WTReconnect, WTGetLoginList and WTGetEncryptPwd.
        conn.login = login;
        conn.send(owner, receiver, FUNC_LOGIN, login.toJSONString());
        return conn.cid;
    }

    /**
     * Opens a connection without logging in and sends one function on it (used for SMS codes
     * before the login).
     *
     * @return the connection id, or -1 when the server cannot be reached
     */
    public int WTConnectWithFunction(int owner, int receiver, byte[] user, String data, int functionNO) {
        Connection conn = openConnection();
        if (conn == null) {
            return -1;
        }
        // No login is stored, so WTGetLoginList leaves this connection out and a drop is not
        // reported unless a 6011 answer without error arrives.
        conn.send(owner, receiver, functionNO, data);
        return conn.cid;
    }

    /**
     * Sends a function on a connection that WTConnectWithFunction opened.
     *
     * @return the request number, or -1
     */
    public int WTConnectedRequest(int owner, int receiver, int cid, int functionNO, String data, int requestID) {
        return WTRequest(owner, receiver, cid, functionNO, data);
    }

    /**
     * Opens the connection of cid again and repeats its login.
     *
     * @return 0 when the connection is up again, -1 otherwise
     */
    public int WTReconnect(int owner, int receiver, int cid, String data) {
        Connection conn = mConnections.get(cid);
        if (conn == null) {
            return -1;
        }
        // Closing first makes the old reader's socket differ from the current one, so its late
        // lines and its end are ignored.
        conn.close();
        // The cid, kept answers, key and pending requesters stay the same across the reconnect.
        if (!conn.connect()) {
            return -1;
        }
        // Only a connection opened by WTLogin has a login to repeat.
        if (conn.login != null) {
            conn.send(owner, receiver, FUNC_LOGIN, conn.login.toJSONString());
        }
        return 0;
    }

    /**
     * Logs out and closes the connection of cid.
     */
    public int WTLoginOut(int owner, int receiver, int cid) {
        // Removed first so later calls no longer find the cid; the logout is still written on the
        // open socket.
        Connection conn = mConnections.remove(cid);
        if (conn == null) {
            return -1;
        }
        conn.send(owner, receiver, FUNC_LOGOUT, "");
        // Closing right away makes the reader drop any answer to the logout.
        conn.close();
        return 0;
    }

    /**
     * Ends a login: queries funds, positions, orders, deals and contracts of cid, whose answers
     * the module keeps for the WTQu...Re reads.
     */
    public int WTLoginOverBat(int cid, int flag, String organId) {
        return queryAll(cid);
    }

    /**
     * Refreshes the funds, positions, orders, deals and contracts that the module keeps for cid.
     */
    public int WTSynFlash(int cid, int flag, String data) {
        return queryAll(cid);
    }

    private int queryAll(int cid) {
        Connection conn = mConnections.get(cid);
        if (conn == null) {
            return -1;
        }
        // Sent with owner and receiver 0, so the answers reach no page but fill the kept answers
        // read by WTQu...Re.
        int[] functions = {FUNC_MONEY, FUNC_HOLDSTOCK, FUNC_DRWT, FUNC_DRCJ, FUNC_HYLB};
        for (int function : functions) {
            // A send that fails is answered with error -1 through the callback; queryAll still
            // returns 0.
            conn.send(0, 0, function, "");
        }
        return 0;
    }

    // ---------------------------------------------------------------- requests

    /**
     * Sends function functionNO with its JSON data on the connection of cid; the answer goes to
     * owner/receiver.
     *
     * @return the request number, or -1 when cid has no connection
     */
    public int WTRequest(int owner, int receiver, int cid, int functionNO, String data) {
        Connection conn = mConnections.get(cid);
        if (conn == null) {
            return -1;
        }
        // The request number comes back even when the send failed; the failure arrives as an
        // answer with error -1.
        return conn.send(owner, receiver, functionNO, data);
    }

    /** Funds query (6012). */
    public int WTQuMoney(int owner, int receiver, int cid, String data) {
        return WTRequest(owner, receiver, cid, FUNC_MONEY, data);
    }

    /** Positions query (6014). */
    public int WTQuStock(int owner, int receiver, int cid, String data) {
        return WTRequest(owner, receiver, cid, FUNC_HOLDSTOCK, data);
    }

    /** Today's orders (6019). */
    public int WTQuEntrust(int owner, int receiver, int cid, String data) {
        return WTRequest(owner, receiver, cid, FUNC_DRWT, data);
    }

    /** Today's deals (6013). */
    public int WTQuBargain(int owner, int receiver, int cid, String data) {
        return WTRequest(owner, receiver, cid, FUNC_DRCJ, data);
    }

    /** Amount that can be bought or sold (6044). */
    public int WTQuStockBuy(int owner, int receiver, int cid, String data) {
        return WTRequest(owner, receiver, cid, FUNC_KMSL, data);
    }

    /** Places an order (6021). */
    public int WTEntrust(int owner, int receiver, int cid, String data) {
        return WTRequest(owner, receiver, cid, FUNC_WT, data);
    }

    /** Cancels an order (6022). */
    public int WTCancel(int owner, int receiver, int cid, String data) {
        return WTRequest(owner, receiver, cid, FUNC_WTCD, data);
    }

    /**
     * Lists the logged-in connections as {"Count":n,"Accinfo":[{"CID","LoginType","Account",
     * "ServiceIP","Port"}...]}.
     *
     * @return 0 when it fits in buf, else the length needed
     */
    public int WTGetLoginList(int bufLen, byte[] buf) {
        net.minidev.json.JSONArray accinfo = new net.minidev.json.JSONArray();
        // Connections without a login are left out; a dropped connection that was never logged out
        // is still listed.
        for (Connection conn : mConnections.values()) {
            if (conn.login == null) {
                continue;
            }
            JSONObject info = new JSONObject();
            info.put("CID", conn.cid);
            info.put("LoginType", conn.login.getAsString("loginType"));
            info.put("Account", conn.login.getAsString("account"));
            info.put("ServiceIP", mServerHost);
            // Port goes out as text, while CID and Count are numbers.
            info.put("Port", String.valueOf(mServerPort));
            accinfo.add(info);
        }
        JSONObject list = new JSONObject();
        list.put("Count", accinfo.size());
        list.put("Accinfo", accinfo);
        return copyOut(list.toJSONString().getBytes(StandardCharsets.UTF_8), bufLen, buf);
    }

    // ---------------------------------------------------------------- kept answers

    /** Last answer of function dataType for cid. */
    public int WTRequestRe(int cid, int dataType, int bufLen, byte[] buf) {
        return copyAnswer(cid, dataType, bufLen, buf);
    }

    /** Last funds answer (6012). */
    public int WTQuMoneytRe(int cid, int bufLen, byte[] buf) {
        return copyAnswer(cid, FUNC_MONEY, bufLen, buf);
    }

    /** Last positions answer (6014). */
    public int WTQuStockRe(int cid, int bufLen, byte[] buf) {
        return copyAnswer(cid, FUNC_HOLDSTOCK, bufLen, buf);
    }

    /** Last orders answer (6019). */
    public int WTQuEntrustRe(int cid, int bufLen, byte[] buf) {
        return copyAnswer(cid, FUNC_DRWT, bufLen, buf);
    }

    /** Last deals answer (6013). */
    public int WTQuBargainRe(int cid, int bufLen, byte[] buf) {
        return copyAnswer(cid, FUNC_DRCJ, bufLen, buf);
    }

    /** Last sellable/buyable amount answer (6044). */
    public int WTQuStockBuyRe(int cid, int bufLen, byte[] buf) {
        return copyAnswer(cid, FUNC_KMSL, bufLen, buf);
    }

    /** Last holder accounts answer (6040). */
    public int WTQuStockAccRe(int cid, int bufLen, byte[] buf) {
        return copyAnswer(cid, FUNC_GDZH, bufLen, buf);
    }

    private int copyAnswer(int cid, int functionNO, int bufLen, byte[] buf) {
        Connection conn = mConnections.get(cid);
        // An unknown cid and a function never answered without error both give -1.
        String answer = conn == null ? null : conn.answers.get(functionNO);
        if (answer == null) {
            return -1;
        }
        return copyOut(answer.getBytes(StandardCharsets.UTF_8), bufLen, buf);
    }

    /**
     * Copies data with a terminating 0 into buf when bufLen (and buf) hold it, returning 0;
     * otherwise returns the length of data.
     */
    private static int copyOut(byte[] data, int bufLen, byte[] buf) {
        // A null buf means no room, so the call only reports the length.
        int room = buf == null ? 0 : Math.min(bufLen, buf.length);
        // Needs one byte more than the data for the terminating 0, e.g. 10 data bytes need room
        // 11, and with room 10 the call returns 10; a caller must give more than the returned
        // length.
        if (room < data.length + 1) {
            return data.length;
        }
        System.arraycopy(data, 0, buf, 0, data.length);
        // The whole rest of the room is zero-filled, not just one byte.
        for (int i = data.length; i < room; i++) {
            buf[i] = 0;
        }
        return 0;
    }

    // ---------------------------------------------------------------- passwords

    /**
     * Sets the server's RSA public key (X.509, Base64 or DER bytes) for cid; passwords of cid are
     * then encrypted with it.
     */
    public int WTSetPubKey(int cid, byte[] key, int keyLen) {
        Connection conn = mConnections.get(cid);
        if (conn == null) {
            return -1;
        }
        // Only the first keyLen bytes count, never more than the array holds.
        byte[] raw = new byte[Math.min(keyLen, key.length)];
        System.arraycopy(key, 0, raw, 0, raw.length);
        try {
            byte[] der;
            try {
                // The bytes are tried as Base64 text first; if that decode throws, they are used
                // as DER.
                der = Base64.decode(new String(raw, StandardCharsets.US_ASCII).trim(), Base64.DEFAULT);
            } catch (IllegalArgumentException notBase64) {
                der = raw;
            }
            // Any failure leaves the earlier key of cid in place.
            conn.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            return 0;
        } catch (Exception e) {
            PbLog.e(TAG, "bad public key: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Puts the login password of cid, encrypted with the key from WTSetPubKey (Base64 text), into
     * out.
     *
     * @return 0 when it fits, the length needed when out is too small, -1 without login or key
     */
    public int WTGetEncryptPwd(int cid, byte[] out, int outLen) {
        Connection conn = mConnections.get(cid);
        if (conn == null || conn.login == null || conn.publicKey == null) {
            return -1;
        }
        // The password kept from WTLogin, as UTF-8.
        String encrypted = encrypt(conn.publicKey, conn.login.getAsString("password").getBytes(StandardCharsets.UTF_8));
        if (encrypted == null) {
            return -1;
        }
        return copyOut(encrypted.getBytes(StandardCharsets.US_ASCII), outLen, out);
    }

    /**
     * Encrypts a password for a request of cid into out: with the key from WTSetPubKey (Base64
     * text) when the server gave one, else the password goes as typed.
     *
     * @return 0 when it fits, the length needed when out is too small, -1 on failure
     */
    public int WTEncrypt(int cid, byte[] in, int inLen, byte[] out, int outLen) {
        byte[] plain = new byte[Math.min(inLen, in.length)];
        System.arraycopy(in, 0, plain, 0, plain.length);
        Connection conn = mConnections.get(cid);
        // Without a connection or key the input is copied out unchanged.
        if (conn == null || conn.publicKey == null) {
            return copyOut(plain, outLen, out);
        }
        String encrypted = encrypt(conn.publicKey, plain);
        if (encrypted == null) {
            return -1;
        }
        return copyOut(encrypted.getBytes(StandardCharsets.US_ASCII), outLen, out);
    }

    private static String encrypt(PublicKey key, byte[] plain) {
        try {
            // PKCS#1 v1.5 padding limits input to the key length in bytes minus 11, e.g. 245 bytes
            // for a 2048-bit key; longer input fails and gives null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the text on one line.
            return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
        } catch (Exception e) {
            PbLog.e(TAG, "encrypt failed: " + e.getMessage());
            return null;
        }
    }

    // ---------------------------------------------------------------- transport

    private Connection openConnection() {
        // The cid is taken before connecting, so a failed connect uses up a number; cids are never
        // reused.
        Connection conn = new Connection(mNextCid.getAndIncrement());
        if (!conn.connect()) {
            return null;
        }
        // Stored only after the connect succeeded.
        mConnections.put(conn.cid, conn);
        return conn;
    }

    private static Properties readConf(File file) {
        Properties props = new Properties();
        if (!file.exists()) {
            return props;
        }
        try (InputStream in = new FileInputStream(file)) {
            // key=value lines; "[Section]" and ";" comment lines are skipped
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                // Lines without a key before "=" are skipped; with section headers ignored, a
                // repeated key keeps the last value read.
                if (line.startsWith("[") || line.startsWith(";") || eq <= 0) {
                    continue;
                }
                props.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            PbLog.e(TAG, "cannot read " + file + ": " + e.getMessage());
        }
        return props;
    }

    /** Where an answer goes. */
    private static class Requester {
        final int owner;
        final int receiver;

        Requester(int owner, int receiver) {
            this.owner = owner;
            this.receiver = receiver;
        }
    }

    /**
     * One TCP connection to the trade server, with a reader thread that hands each answer to the
     * callback.
     */
    private class Connection {
        final int cid;
        /**
         * Last answer without error per function; an error answer keeps the earlier data.
         */
        final Map<Integer, String> answers = new ConcurrentHashMap<>();
        /**
         * Pending requests by request number, dropped at the last pack of their answer.
         */
        final Map<Integer, Requester> requesters = new ConcurrentHashMap<>();
        JSONObject login;
        /** The server took the last login (6011) of this connection. */
        boolean loggedIn;
        PublicKey publicKey;
        private Socket socket;
        private Writer writer;

        Connection(int cid) {
            this.cid = cid;
        }

        synchronized boolean connect() {
            try {
                Socket s = new Socket();
                // 5000 ms connect timeout; no read timeout is set, so the reader waits until data
                // or close.
                s.connect(new InetSocketAddress(mServerHost, mServerPort), 5000);
                // Set under the lock; readLoop and onAnswer compare their own socket with it to
                // tell the current connection from a replaced one.
                socket = s;
                writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
                final BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                // One reader thread per connect, a daemon so it does not keep the process alive;
                // an old thread ends when its socket is closed.
                Thread readerThread = new Thread(() -> readLoop(s, reader), "PbTrade-" + cid);
                readerThread.setDaemon(true);
                readerThread.start();
                return true;
            } catch (IOException e) {
                PbLog.e(TAG, "cannot reach trade server " + mServerHost + ":" + mServerPort + ": " + e.getMessage());
                return false;
            }
        }

        synchronized void close() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
                socket = null;
                writer = null;
            }
        }

        /**
         * Sends one request; a request that cannot be sent is answered at once with error -1.
         *
         * @return the request number
         */
        int send(int owner, int receiver, int functionNO, String data) {
            // The requester is registered before writing so an answer that comes back at once
            // finds it.
            int requestNO = mNextRequestNO.getAndIncrement();
            requesters.put(requestNO, new Requester(owner, receiver));
            JSONObject request = new JSONObject();
            request.put("req", requestNO);
            request.put("func", functionNO);
            request.put("data", data == null ? "" : data);
            boolean sent = false;
            // The lock keeps lines from different threads from interleaving.
            synchronized (this) {
                if (writer != null) {
                    try {
                        writer.write(request.toJSONString());
                        writer.write('\n');
                        writer.flush();
                        sent = true;
                    } catch (IOException e) {
                        PbLog.e(TAG, "send failed on cid " + cid + ": " + e.getMessage());
                    }
                }
            }
            if (!sent) {
                requesters.remove(requestNO);
                // Called after the lock is released, as a single last pack, so the page treats it
                // as the final answer.
                mCallback.DataAllReturn(MODULE_ID, cid, owner, receiver, requestNO, functionNO, ERR_NOT_CONNECTED, 1, 0, "");
            }
            return requestNO;
        }

        /**
         * Hands on the answers read from s until it ends. When the server ends it (not a logout or
         * reconnect, which close it first), the connection is down: for a logged-in connection the
         * app is told with module status -1 (message 1004), on which it reconnects or shows the
         * connection error.
         */
        private void readLoop(Socket s, BufferedReader reader) {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    onAnswer(s, line);
                }
            } catch (IOException e) {
                PbLog.e(TAG, "connection " + cid + " closed: " + e.getMessage());
            }
            synchronized (this) {
                // The socket differs after a logout or reconnect closed it; then nothing is
                // reported.
                if (socket != s) {
                    return;
                }
                close();
                if (!loggedIn) {
                    return;
                }
            }
            // Called outside the lock, and only for a connection whose last login succeeded.
            PbUIManager.getInstance().notifyModulCurStatus(MODULE_ID, cid, -1, 0, null);
        }

        /** Hands on one answer read from s, unless s was closed since (logout or reconnect). */
        private synchronized void onAnswer(Socket s, String line) {
            if (socket != s) {
                return;
            }
            // Lines that are not JSON objects are skipped.
            Object parsed = JSONValue.parse(line);
            if (!(parsed instanceof JSONObject)) {
                return;
            }
            JSONObject answer = (JSONObject) parsed;
            int requestNO = intOf(answer.get("req"));
            int functionNO = intOf(answer.get("func"));
            // A missing or non-numeric err reads as 0, which counts as success.
            long errorCode = intOf(answer.get("err"));
            // Without "last" the answer is a single pack.
            int isLastPack = answer.containsKey("last") ? intOf(answer.get("last")) : 1;
            String data = answer.getAsString("data");
            if (data == null) {
                data = "";
            }
            // Each pack replaces the kept data, so after a multi-pack answer only the last pack is
            // kept.
            if (errorCode >= 0) {
                answers.put(functionNO, data);
            }
            if (functionNO == FUNC_LOGIN) {
                // An error answer to a login clears loggedIn, so a later drop is not reported.
                loggedIn = errorCode >= 0;
            }
            Requester requester = requestNO == 0 ? null : requesters.get(requestNO);
            // Kept until the last pack so every pack goes to the same page.
            if (requester != null && isLastPack == 1) {
                requesters.remove(requestNO);
            }
            if (requestNO == 0) {
                // Pushes go through DataPush, not to a page.
                mCallback.DataPush(MODULE_ID, cid, functionNO, errorCode, data.length(), data);
                return;
            }
            // An answer whose request is unknown, or that came after its last pack, goes out with
            // owner and receiver 0.
            int owner = requester == null ? 0 : requester.owner;
            int receiver = requester == null ? 0 : requester.receiver;
            mCallback.DataAllReturn(MODULE_ID, cid, owner, receiver, requestNO, functionNO, errorCode, isLastPack,
                    data.length(), data);
        }
    }

    private static int intOf(Object value) {
        // Numbers are cut to int; text must be a decimal integer; anything else gives 0.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
