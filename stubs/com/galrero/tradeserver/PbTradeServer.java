package com.galrero.tradeserver;

import com.galrero.hqunit.jni.PbHQServer;

import net.minidev.json.JSONArray;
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the broker's trade server that the trade module
 * (com.galrero.tradeModule.PbTradeRequestService) talks to. It listens on 127.0.0.1 only, takes
 * one JSON request per line ({"req","func","data"}, data being the request's JSON text) and sends
 * one JSON line back for each ({"req","func","err","last","data"}, data being the answer's JSON
 * text {"1":code,"2":message,"data":[rows]}); pushes go out with req 0.
 * <p>
 * The accounts, funds, positions and contracts come from PbTradeServerData.json (next to this
 * file) and are then kept in memory by PbTradeBook, which computes every answer. Last prices come
 * from the price that the quote stand-in shows now when it has the contract (PbTradePrices), else
 * from the data file; while the server runs, the quote stand-in's clock stands still
 * (PbHQServer.holdClock). Working orders are checked against the last price once a second; a fill is pushed
 * as the new orders, deals, positions and funds lists (6019, 6013, 6014, 6012) followed by a deal
 * report (56006); accepted and cancelled orders are pushed as the new orders list and an order
 * report (6019, 56005); an exercise or abandon order and its cancel are pushed as the new positions and
 * non-trade orders lists and an exercise report (6014, 6103, 56103). A login is followed by the holder accounts (6040) and, with the first
 * positions query after it, the contract list (6018). The checks after a login (20010, 20007,
 * 9134, 6406, with the customer's answers 20011, 20008, 9135) and the auto exercise settings
 * (6109/6110) and a margin account's short sales still owed (7006), which it returns with shares
 * held (7104) or bought (6021 of kind c), and the shares it may borrow to sell short (7106; a short sale,
 * 6021 of kind b, adds to what it owes), come from each account's data; SMS verification (6403 sends a code, 6404 checks
 * it) works before any login, and smsCodeSentTo tells what the phone received.
 * <p>
 * Start: {@code new PbTradeServer().start(9902)} (port 0 picks a free port, returned by start);
 * the app finds it through PbTradeModule.ini ([Server] Address=127.0.0.1:9902).
 */
public class PbTradeServer {
    /** The data file, relative to the project folder. */
    public static final String DATA_FILE = "stubs/com/galrero/tradeserver/PbTradeServerData.json";

    private static final int PUSH_ORDER = 56005;
    private static final int PUSH_DEAL = 56006;
    private static final int PUSH_EXERCISE = 56103;

    private final File mDataFile;
    private PbTradeBook mBook;
    private ServerSocket mServerSocket;
    private Thread mMatchThread;
    private final List<Session> mSessions = new CopyOnWriteArrayList<>();
    private final AtomicInteger mNextSession = new AtomicInteger(1);

    /** A server on the data file under the project folder (the working folder). */
    public PbTradeServer() {
        this(new File(System.getProperty("user.dir"), DATA_FILE));
    }

    public PbTradeServer(File dataFile) {
        mDataFile = dataFile;
    }

    /**
     * Loads the data file afresh and listens on 127.0.0.1:port (0 for any free port).
     *
     * @return the port listened on
     */
    public synchronized int start(int port) throws IOException {
        if (mServerSocket != null) {
            return mServerSocket.getLocalPort();
        }
        mBook = new PbTradeBook(readData(), new PbTradePrices());
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        mServerSocket = server;
        // the quotes stand still while the server runs, so an order at the price a page shows
        // meets that price
        PbHQServer.getInstance().holdClock(true);
        Thread acceptThread = new Thread(() -> acceptLoop(server), "PbTradeServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        mMatchThread = new Thread(this::matchLoop, "PbTradeServer-match");
        mMatchThread.setDaemon(true);
        mMatchThread.start();
        return server.getLocalPort();
    }

    /** Stops listening and closes every connection. */
    public synchronized void stop() {
        if (mServerSocket == null) {
            return;
        }
        try {
            mServerSocket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        mServerSocket = null;
        PbHQServer.getInstance().holdClock(false);
        mMatchThread.interrupt();
        mMatchThread = null;
        for (Session s : mSessions) {
            s.close();
        }
        mSessions.clear();
    }

    private JSONObject readData() throws IOException {
        try (InputStream in = new FileInputStream(mDataFile)) {
            Object data = JSONValue.parseWithException(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (!(data instanceof JSONObject)) {
                throw new IOException("not a JSON object: " + mDataFile);
            }
            return (JSONObject) data;
        } catch (net.minidev.json.parser.ParseException e) {
            throw new IOException("bad data file " + mDataFile + ": " + e.getMessage(), e);
        }
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Session session = new Session(mNextSession.getAndIncrement(), socket);
                mSessions.add(session);
                Thread t = new Thread(session::readLoop, "PbTradeServer-" + session.id);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Fills the working orders that the prices now cross, once a second. */
    private void matchLoop() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (mBook) {
                for (PbTradeBook.Account a : mBook.accounts()) {
                    List<PbTradeBook.Order> filled = mBook.matchWorking(a);
                    if (!filled.isEmpty()) {
                        pushFills(a, filled);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- requests

    /** Answers one request of session; called under the book's lock. */
    private void handle(Session session, int req, int func, String dataText) {
        JSONObject data = parseObject(dataText);
        PbTradeBook book = mBook;
        PbTradeBook.Account a = session.account;
        if (func == 6011) {
            PbTradeBook.Account[] out = new PbTradeBook.Account[1];
            PbTradeBook.Result r = book.login(PbTradeBook.str(data, "loginType"), PbTradeBook.str(data, "account"),
                    PbTradeBook.str(data, "password"), out);
            if (out[0] != null) {
                session.account = out[0];
                ((JSONObject) r.rows.get(0)).put("4", book.newSession(out[0], session.id));
            }
            session.answer(req, func, r);
            if (out[0] != null) {
                // the holder accounts and the contract list follow every login as pushes, which
                // the login screen waits for; the contract list comes once the app has taken the
                // login in, that is with its first positions query
                session.answer(0, 6040, book.holders(out[0]));
                session.contractsDue = true;
            }
            return;
        }
        if (func == 6403 || func == 6404) {
            // SMS verification comes before any login
            session.answer(req, func, func == 6403 ? book.sendSmsCode(data) : book.checkSmsCode(data));
            return;
        }
        if (a == null) {
            session.answer(req, func, PbTradeBook.Result.error(-10, "未登录或连接已断开，请重新登录"));
            return;
        }
        // a request may see prices that moved since the last check
        List<PbTradeBook.Order> moved = book.matchWorking(a);
        if (!moved.isEmpty()) {
            pushFills(a, moved);
        }
        PbTradeBook.Order[] orders = new PbTradeBook.Order[2];
        PbTradeBook.Result r;
        switch (func) {
            case 6012:
                r = book.money(a);
                break;
            case 6013:
                r = book.deals(a);
                break;
            case 6014:
                r = book.positions(a, data);
                break;
            case 6018:
                r = book.contracts(a);
                break;
            case 6019:
                r = book.orders(a);
                break;
            case 6021:
                r = book.placeOrder(a, data, orders);
                break;
            case 6022:
                r = book.cancelOrder(a, data, orders);
                break;
            case 6023:
                r = book.changePassword(a, data);
                break;
            case 6040:
                r = book.holders(a);
                break;
            case 6044:
                r = book.available(a, data);
                break;
            case 6052:
                r = book.history(a, data, false);
                break;
            case 6053:
                r = book.history(a, data, true);
                break;
            case 6071:
                r = book.confirmStatement(a, dataText);
                break;
            case 6072:
                r = book.statement(a, data);
                break;
            case 6032:
                r = book.personalInfo(a);
                break;
            case 20009:
                r = book.changePersonalInfo(a, data);
                break;
            case 20001:
                r = book.riskTest(a);
                break;
            case 20005:
                r = book.riskNotices(a);
                break;
            case 20006:
                r = book.confirmRiskNotice(a, data);
                break;
            case 20010:
                r = book.inadequacy(a);
                break;
            case 20011:
                r = book.answerInadequacy(a, data);
                break;
            case 20007:
                r = book.agreements(a, data);
                break;
            case 20008:
                r = book.signAgreement(a, data);
                break;
            case 9134:
                r = book.pendingNotices(a);
                break;
            case 9135:
                r = book.answerNotices(a, data);
                break;
            case 6406:
                r = book.idCardExpiry(a);
                break;
            case 6109:
                r = book.strategies(a, data);
                break;
            case 6110:
                r = book.saveStrategy(a, data);
                break;
            case 6091:
                r = book.notices(a);
                break;
            case 6099:
                session.account = null;
                r = PbTradeBook.Result.ok("已退出登录", null);
                break;
            case 6100:
                r = book.exercise(a, data);
                break;
            case 6101:
                r = book.cancelExercise(a, data);
                break;
            case 6102:
                r = book.exercisable(a, data);
                break;
            case 6103:
                r = book.exercises(a);
                break;
            case 6104:
                r = book.lockable(a, data);
                break;
            case 6105:
                r = book.lock(a, data);
                break;
            case 6106:
                r = book.underlyings(a);
                break;
            case 6107:
            case 6108:
                r = book.assignments(a);
                break;
            case 7006:
                r = book.shortDebts(a);
                break;
            case 7104:
                r = book.returnShares(a, data);
                break;
            case 7106:
                r = book.lendableShares(a);
                break;
            case 9112:
                r = book.newShares();
                break;
            case 9113:
                r = book.allotments(a);
                break;
            case 9114:
                r = book.winnings(a);
                break;
            case 9117:
                r = book.subscribe(a, data);
                break;
            case 9118:
                r = book.newShareQuota(a);
                break;
            case 9124:
                r = book.lend(a, data, orders);
                break;
            case 9133:
                r = book.repoDays(a, data);
                break;
            case 9012:
                r = book.costCheck(a, data);
                break;
            default:
                r = PbTradeBook.Result.error(-1, "交易服务器不支持该功能（功能号" + func + "）");
                break;
        }
        session.answer(req, func, r);
        if (func == 6014 && session.contractsDue) {
            session.contractsDue = false;
            session.answer(0, 6018, book.contracts(a));
        }
        if ((func == 6021 || func == 9124) && orders[0] != null) {
            pushOrder(a, orders[0]);
            if (orders[1] != null) {
                List<PbTradeBook.Order> filled = new ArrayList<>();
                filled.add(orders[1]);
                pushFills(a, filled);
            }
        } else if (func == 6022 && orders[0] != null) {
            pushOrder(a, orders[0]);
        } else if ((func == 6100 || func == 6101) && r.code >= 0) {
            pushExercise(a, func == 6100 ? ((JSONObject) r.rows.get(0)).getAsString("65") : PbTradeBook.str(data, "65"), r.message);
        }
    }

    /** The SMS code last sent to phone (6403) and not yet used, as the phone shows it; null when none. */
    public String smsCodeSentTo(String phone) {
        synchronized (mBook) {
            return mBook.smsCodeSentTo(phone);
        }
    }

    /** Order report (56005) of o to every session of a. */
    private void pushOrder(PbTradeBook.Account a, PbTradeBook.Order o) {
        JSONArray rows = new JSONArray();
        rows.add(mBook.orderRow(o));
        PbTradeBook.Result report = PbTradeBook.Result.ok("委托" + o.no + PbTradeBook.statusName(o.status), rows);
        for (Session s : mSessions) {
            if (s.account == a) {
                // the new orders list first, as with a fill: the report tells the app to read it
                s.answer(0, 6019, mBook.orders(a));
                s.answer(0, PUSH_ORDER, report);
            }
        }
    }

    /**
     * The new positions and non-trade orders lists, then an exercise report (56103) of the exercise
     * order no, to every session of a.
     */
    private void pushExercise(PbTradeBook.Account a, String no, String message) {
        PbTradeBook.Result list = mBook.exercises(a);
        JSONArray rows = new JSONArray();
        for (Object row : list.rows) {
            if (no.equals(((JSONObject) row).getAsString("65"))) {
                rows.add(row);
            }
        }
        for (Session s : mSessions) {
            if (s.account == a) {
                s.answer(0, 6014, mBook.positions(a, null));
                s.answer(0, 6103, list);
                s.answer(0, PUSH_EXERCISE, PbTradeBook.Result.ok(message, rows));
            }
        }
    }

    /** New lists and a deal report (56006) for each filled order, to every session of a. */
    private void pushFills(PbTradeBook.Account a, List<PbTradeBook.Order> filled) {
        for (Session s : mSessions) {
            if (s.account != a) {
                continue;
            }
            s.answer(0, 6019, mBook.orders(a));
            s.answer(0, 6013, mBook.deals(a));
            s.answer(0, 6014, mBook.positions(a, null));
            s.answer(0, 6012, mBook.money(a));
            for (PbTradeBook.Order o : filled) {
                JSONArray rows = new JSONArray();
                rows.add(mBook.orderRow(o));
                s.answer(0, PUSH_DEAL, PbTradeBook.Result.ok("委托" + o.no + "已成交", rows));
            }
        }
    }

    private static JSONObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JSONObject();
        }
        Object o = JSONValue.parse(text);
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    private static int intOf(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One client connection, logged in to at most one account. */
    private class Session {
        final int id;
        final Socket socket;
        private Writer writer;
        volatile PbTradeBook.Account account;
        /** The contract list push is still owed for the last login. */
        boolean contractsDue;

        Session(int id, Socket socket) {
            this.id = id;
            this.socket = socket;
        }

        void readLoop() {
            try {
                writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    Object parsed = JSONValue.parse(line);
                    if (!(parsed instanceof JSONObject)) {
                        continue;
                    }
                    JSONObject request = (JSONObject) parsed;
                    synchronized (mBook) {
                        handle(this, intOf(request.get("req")), intOf(request.get("func")), request.getAsString("data"));
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                mSessions.remove(this);
                close();
            }
        }

        synchronized void answer(int req, int func, PbTradeBook.Result result) {
            if (writer == null) {
                return;
            }
            JSONObject line = new JSONObject();
            line.put("req", req);
            line.put("func", func);
            line.put("err", result.code);
            line.put("last", 1);
            line.put("data", result.toJSON().toJSONString());
            try {
                writer.write(line.toJSONString());
                writer.write('\n');
                writer.flush();
            } catch (IOException e) {
                close();
            }
        }

        synchronized void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            writer = null;
        }
    }
}
