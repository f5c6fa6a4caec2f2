/*
 * Builds a whole quote feed in memory from hqmarket.json, which is loaded once when the lazily
 * created singleton is first requested. Each asynchronous call takes a fresh request number and
 * returns it at once, or -17 while disconnected. The JSON answer is computed later on one daemon
 * thread, so answers and status notices reach the UI manager in call order. Each contract's
 * history and days are cached on first use and shared by quotes, trends, ticks and bars. Queries
 * and subscriptions need connect first, while the direct reads work at any time; a 3-second timer
 * re-pushes subscribed contracts whose price or volume text changed.
 */
package com.galrero.hqunit.jni;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * STAND-IN for the quote server and the native quote engine (libPbHQ behind NativeHQService),
 * neither of which can be had. It holds a small market read from hqmarket.json (next to this
 * class on the class path) and computes every answer from the request and that data: market info
 * and name tables, quotations with five levels, the session's minute trend, ticks, K-line history
 * (day, week, month, 1/5/60 minutes), rankings and sorts, stock and option base data, and pushes
 * for subscribed contracts. Prices follow a deterministic path per contract and day (seeded by
 * code and date) that ends each day at the close the data gives, so repeated runs see the same
 * market. Answers go to the module callback that PbPlatMainController hands the modules
 * (PbUIManager): DataAllReturn for answers, notifyModulCurStatus for module status, and a push
 * entry for pushes.
 */
public class PbHQServer {
    static final int MODULE_ID = 90000;

    // function numbers of the answers
    static final int FN_BASE_STOCK = 2;
    static final int FN_BASE_OPTION = 5;
    static final int FN_QUOTATION = 10;
    static final int FN_TREND = 11;
    static final int FN_TICK = 12;
    static final int FN_HISTORY = 13;
    static final int FN_RANK = 14;
    static final int FN_MARKET_STATUS = 17;
    static final int FN_SORT = 30;
    static final int FN_GLOBAL_PARAM = 999;

    // K-line periods of HQQueryHistory
    static final int PERIOD_DAY = 0, PERIOD_MIN1 = 1, PERIOD_MIN5 = 2, PERIOD_MIN60 = 3, PERIOD_WEEK = 5, PERIOD_MONTH = 6;

    // trading days of history kept per contract
    static final int HISTORY_DAYS = 520;

    private static final TimeZone MARKET_TZ = TimeZone.getTimeZone("Asia/Shanghai");

    private static PbHQServer instance;

    public static synchronized PbHQServer getInstance() {
        if (instance == null) {
            instance = new PbHQServer();
        }
        return instance;
    }

    // ---------------------------------------------------------------- market data

    static class Group {
        String code, name;
        int flag, offset;
        int[] start, end;       // HHMM per session
        int minutes;            // trading minutes of the day
    }

    static class Market {
        int id, timeZone;
        String code, name;
        ArrayList<Group> groups = new ArrayList<>();
        ArrayList<Contract> contracts = new ArrayList<>();
        HashMap<String, Contract> byCode = new HashMap<>();

        Group group(String code) {
            for (Group g : groups) {
                if (g.code.equals(code)) return g;
            }
            return null;
        }
    }

    static class Contract {
        Market market;
        Group group;
        String code, name;
        int decimal, priceRate, volUnit, multiplier, limitPct;
        double preClose, preSettle, preOI, change, openGap, vol, dailyVolume;
        JSONObject base;
        ArrayList<Object[]> members = new ArrayList<>();   // {marketId, code}
        // options
        Contract underlying;
        int cp = -1, expiry;
        double strike, sigma;
        // cached history: trading dates newest first and their closes
        int[] dates;
        double[] closes;
        HashMap<Integer, Day> days = new HashMap<>();

        int tick() {
            int t = priceRate;
            for (int i = 0; i < decimal && t >= 10; i++) t /= 10;
            return Math.max(1, t);
        }

        boolean isIndex() {
            return group.flag == 10 || group.flag == 40;
        }

        boolean isFutureLike() {
            return preOI > 0;
        }
    }

    /** One trading day of a contract: point 0 is the open, point k the end of minute k. */
    static class Day {
        int date;
        double pre;
        int[] price, high, low;
        long[] vol;             // per point
        double[] amount;        // per point
        double[] oi;
    }

    private final LinkedHashMap<Integer, Market> markets = new LinkedHashMap<>();
    private final HashMap<String, ArrayList<Object[]>> rankRanges = new HashMap<>();
    private JSONObject serverInfo = new JSONObject();
    private String riskFreeRate = "0";

    // ---------------------------------------------------------------- connection state

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "PbHQServer");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger requestNo = new AtomicInteger(0);
    private volatile boolean connected = false;
    private String connectInfo = null;
    // owner page -> subscribed contracts, with the request number of the subscription
    private final HashMap<Integer, LinkedHashSet<Contract>> subscriptions = new HashMap<>();
    private final HashMap<Integer, Integer> subscriptionReq = new HashMap<>();
    private final HashMap<Contract, String> lastPushed = new HashMap<>();
    private boolean pushTimerStarted = false;

    private PbHQServer() {
        load();
    }

    private void load() {
        InputStream in = PbHQServer.class.getResourceAsStream("hqmarket.json");
        if (in == null) {
            throw new IllegalStateException("hqmarket.json not found next to " + PbHQServer.class.getName());
        }
        JSONObject root;
        try {
            root = (JSONObject) JSONValue.parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            in.close();
        } catch (Exception e) {
            throw new IllegalStateException("hqmarket.json unreadable", e);
        }
        if (root.get("server") != null) serverInfo = (JSONObject) root.get("server");
        if (root.get("riskFreeRate") != null) riskFreeRate = root.getAsString("riskFreeRate");

        JSONArray jMarkets = (JSONArray) root.get("markets");
        ArrayList<Object[]> pendingMembers = new ArrayList<>();
        for (Object om : jMarkets) {
            JSONObject jm = (JSONObject) om;
            Market m = new Market();
            m.id = num(jm, "id").intValue();
            m.code = jm.getAsString("code");
            m.name = jm.getAsString("name");
            m.timeZone = num(jm, "timeZone").intValue();
            for (Object og : (JSONArray) jm.get("groups")) {
                JSONObject jg = (JSONObject) og;
                Group g = new Group();
                g.code = jg.getAsString("code");
                g.name = jg.getAsString("name");
                g.flag = num(jg, "flag").intValue();
                g.offset = m.groups.size();
                JSONArray ss = (JSONArray) jg.get("sessions");
                g.start = new int[ss.size()];
                g.end = new int[ss.size()];
                for (int i = 0; i < ss.size(); i++) {
                    String[] se = ss.get(i).toString().split("-");
                    g.start[i] = Integer.parseInt(se[0]);
                    g.end[i] = Integer.parseInt(se[1]);
                    g.minutes += minutesBetween(g.start[i], g.end[i]);
                }
                m.groups.add(g);
            }
            markets.put(m.id, m);
            JSONArray jcs = (JSONArray) jm.get("contracts");
            if (jcs != null) {
                for (Object oc : jcs) {
                    JSONObject jc = (JSONObject) oc;
                    Contract c = new Contract();
                    c.market = m;
                    c.group = m.group(jc.getAsString("group"));
                    c.code = jc.getAsString("code");
                    c.name = jc.getAsString("name");
                    c.decimal = num(jc, "decimal").intValue();
                    c.priceRate = num(jc, "priceRate").intValue();
                    c.volUnit = num(jc, "volUnit").intValue();
                    c.multiplier = jc.get("multiplier") != null ? num(jc, "multiplier").intValue() : 1;
                    c.limitPct = jc.get("limit") != null ? num(jc, "limit").intValue() : 0;
                    c.preClose = num(jc, "preClose").doubleValue();
                    c.preSettle = jc.get("preSettle") != null ? num(jc, "preSettle").doubleValue() : 0;
                    c.preOI = jc.get("preOI") != null ? num(jc, "preOI").doubleValue() : 0;
                    c.change = num(jc, "change").doubleValue();
                    c.openGap = jc.get("openGap") != null ? num(jc, "openGap").doubleValue() : 0;
                    c.vol = num(jc, "vol").doubleValue();
                    c.dailyVolume = num(jc, "dailyVolume").doubleValue();
                    c.base = (JSONObject) jc.get("base");
                    if (jc.get("members") != null) {
                        pendingMembers.add(new Object[]{c, jc.get("members")});
                    }
                    addContract(m, c);
                }
            }
            JSONObject jo = (JSONObject) jm.get("options");
            if (jo != null) {
                pendingMembers.add(new Object[]{m, jo});
            }
        }
        // members and option series refer to contracts of other markets, so they come last
        for (Object[] p : pendingMembers) {
            if (p[0] instanceof Contract) {
                for (Object om : (JSONArray) p[1]) {
                    JSONArray pair = (JSONArray) om;
                    Contract member = find(((Number) pair.get(0)).intValue(), pair.get(1).toString());
                    if (member != null) ((Contract) p[0]).members.add(new Object[]{member});
                }
            } else {
                buildOptions((Market) p[0], (JSONObject) p[1]);
            }
        }
        JSONObject jr = (JSONObject) root.get("rankRanges");
        if (jr != null) {
            for (Map.Entry<String, Object> e : jr.entrySet()) {
                ArrayList<Object[]> list = new ArrayList<>();
                for (Object o : (JSONArray) e.getValue()) {
                    JSONArray pair = (JSONArray) o;
                    list.add(new Object[]{((Number) pair.get(0)).intValue(), pair.get(1).toString()});
                }
                rankRanges.put(e.getKey(), list);
            }
        }
    }

    private static Number num(JSONObject o, String key) {
        Object v = o.get(key);
        if (v instanceof Number) return (Number) v;
        return Double.valueOf(v.toString());
    }

    private void addContract(Market m, Contract c) {
        m.contracts.add(c);
        m.byCode.put(c.code, c);
    }

    /** Calls and puts at each strike for the next expiry months (fourth Wednesday). */
    private void buildOptions(Market m, JSONObject jo) {
        JSONArray u = (JSONArray) jo.get("underlying");
        Contract under = find(((Number) u.get(0)).intValue(), u.get(1).toString());
        if (under == null) return;
        Group g = m.group(jo.getAsString("group"));
        int code = num(jo, "firstCode").intValue();
        int months = num(jo, "expiryMonths").intValue();
        JSONArray strikes = (JSONArray) jo.get("strikes");
        // the strike as the names show it: in thousandths (2.5 -> 2500) unless the data says otherwise
        double strikeInName = jo.get("strikeInName") != null ? num(jo, "strikeInName").doubleValue() : 1000;
        int today = sessionState(g).date;
        int y = today / 10000, mo = today / 100 % 100;
        for (int i = 0; i < months; ) {
            int expiry = fourthWednesday(y, mo);
            mo++;
            if (mo > 12) { mo = 1; y++; }
            if (expiry < today) continue;
            for (int cp = 0; cp < 2; cp++) {
                for (Object os : strikes) {
                    double strike = ((Number) os).doubleValue();
                    Contract c = new Contract();
                    c.market = m;
                    c.group = g;
                    c.code = String.valueOf(code++);
                    c.name = jo.getAsString("namePrefix") + (cp == 0 ? "购" : "沽") + (expiry / 100 % 100) + "月"
                            + Math.round(strike * strikeInName);
                    c.decimal = num(jo, "decimal").intValue();
                    c.priceRate = num(jo, "priceRate").intValue();
                    c.volUnit = num(jo, "volUnit").intValue();
                    c.multiplier = num(jo, "multiplier").intValue();
                    c.dailyVolume = num(jo, "dailyVolume").doubleValue() / (1 + 20 * Math.abs(strike / under.preClose - 1));
                    c.underlying = under;
                    c.cp = cp;
                    c.strike = strike;
                    c.expiry = expiry;
                    c.sigma = num(jo, "volatility").doubleValue();
                    c.limitPct = under.limitPct;
                    addContract(m, c);
                }
            }
            i++;
        }
        for (Contract c : m.contracts) {
            if (c.underlying != null) {
                c.preClose = optionPrice(c, under.preClose * under.priceRate, prevTradingDay(today)) / c.priceRate;
            }
        }
    }

    private static int fourthWednesday(int y, int m) {
        Calendar cal = Calendar.getInstance(MARKET_TZ);
        cal.clear();
        cal.set(y, m - 1, 1);
        int count = 0;
        while (true) {
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && ++count == 4) break;
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return y * 10000 + m * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }

    Contract find(int marketId, String code) {
        Market m = markets.get(marketId);
        if (m == null || code == null) return null;
        return m.byCode.get(code);
    }

    /** The last price a contract's quotation shows now (the trade server stand-in fills at it); NaN when unknown. */
    public double lastPrice(int marketId, String code) {
        Contract c = find(marketId, code);
        return c == null ? Double.NaN : (double) snapshot(c).price / c.priceRate;
    }

    /** The name a contract's quotation shows (an option's holds its expiry month); null when unknown. */
    public String contractName(int marketId, String code) {
        Contract c = find(marketId, code);
        return c == null ? null : c.name;
    }

    /** The codes a market lists, in order (an option market's whole chain); empty when unknown. */
    public ArrayList<String> contractCodes(int marketId) {
        ArrayList<String> codes = new ArrayList<>();
        Market m = markets.get(marketId);
        if (m != null) {
            for (Contract c : m.contracts) codes.add(c.code);
        }
        return codes;
    }

    // ---------------------------------------------------------------- clock and sessions

    static int minutesBetween(int start, int end) {
        int s = start / 100 * 60 + start % 100, e = end / 100 * 60 + end % 100;
        return e >= s ? e - s : e + 1440 - s;
    }

    static int addMinutes(int hhmm, int minutes) {
        int t = (hhmm / 100 * 60 + hhmm % 100 + minutes) % 1440;
        return t / 60 * 100 + t % 60;
    }

    /** Trade date, elapsed minutes of its sessions and the time now, for a group. */
    static class SessionState {
        int date;
        double elapsed;     // minutes since the open along the sessions, capped at the day's length
        int nowTime;        // HHMMSSmmm of the last update
        boolean trading;
    }

    /** The time the clock stands at while it is held (holdClock), else 0. */
    private volatile long heldTime;

    long now() {
        long held = heldTime;
        // the wall clock, as the app reads it: Robolectric instruments this package, and there it
        // turns System.currentTimeMillis() into the test's paused clock (1970-01-01)
        return held != 0 ? held : java.time.Instant.now().toEpochMilli();
    }

    /**
     * Holds the clock at the time now (hold) or lets it run again. In a session the prices move
     * on between the pushes (every 3 s), so an order at the price a page was last sent can miss
     * the market by a tick when it arrives; held, the quotes and the trade stand-in's last prices
     * stay as the pages show them.
     */
    public synchronized void holdClock(boolean hold) {
        if (!hold) {
            heldTime = 0;
        } else if (heldTime == 0) {
            heldTime = now();
        }
    }

    SessionState sessionState(Group g) {
        Calendar cal = Calendar.getInstance(MARKET_TZ);
        cal.setTimeInMillis(now());
        SessionState st = new SessionState();
        int date = dateOf(cal);
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        double minuteOfDay = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) + cal.get(Calendar.SECOND) / 60.0;
        int open = g.start[0] / 100 * 60 + g.start[0] % 100;
        boolean weekday = dow != Calendar.SATURDAY && dow != Calendar.SUNDAY;
        if (!weekday || minuteOfDay < open) {
            // before today's open: the last trading day, complete
            st.date = weekday ? prevTradingDay(date) : lastTradingDayOnOrBefore(date);
            st.elapsed = g.minutes;
        } else {
            st.date = date;
            double e = 0;
            for (int i = 0; i < g.start.length; i++) {
                int s = g.start[i] / 100 * 60 + g.start[i] % 100;
                int len = minutesBetween(g.start[i], g.end[i]);
                if (minuteOfDay <= s) break;
                if (minuteOfDay >= s + len) {
                    e += len;
                } else {
                    e += minuteOfDay - s;
                    st.trading = true;
                    break;
                }
            }
            st.elapsed = Math.min(e, g.minutes);
        }
        if (st.trading) {
            st.nowTime = cal.get(Calendar.HOUR_OF_DAY) * 10000000 + cal.get(Calendar.MINUTE) * 100000
                    + cal.get(Calendar.SECOND) * 1000 + cal.get(Calendar.MILLISECOND);
        } else {
            // out of session the last trade is the one in the last minute traded (14:59:59 after the close)
            st.nowTime = addMinutes(timeOfPoint(g, (int) Math.ceil(st.elapsed)), -1) * 100000 + 59000;
        }
        return st;
    }

    static int dateOf(Calendar cal) {
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }

    static Calendar calOf(int date) {
        Calendar cal = Calendar.getInstance(MARKET_TZ);
        cal.clear();
        cal.set(date / 10000, date / 100 % 100 - 1, date % 100);
        return cal;
    }

    static int prevTradingDay(int date) {
        Calendar cal = calOf(date);
        do {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        } while (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        return dateOf(cal);
    }

    static int lastTradingDayOnOrBefore(int date) {
        Calendar cal = calOf(date);
        while (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        return dateOf(cal);
    }

    /** HHMM of point k of a group's day: point 0 is the open, point k the end of the k-th minute. */
    static int timeOfPoint(Group g, int k) {
        if (k <= 0) return g.start[0];
        for (int i = 0; i < g.start.length; i++) {
            int len = minutesBetween(g.start[i], g.end[i]);
            if (k <= len) return addMinutes(g.start[i], k);
            k -= len;
        }
        return g.end[g.end.length - 1];
    }

    // ---------------------------------------------------------------- price paths

    /** Deterministic value in [0,1) for a contract, a date and a salt. */
    static double noise(Contract c, int date, int salt) {
        long h = 1125899906842597L;
        String key = c.market.id + ":" + c.code;
        for (int i = 0; i < key.length(); i++) h = 31 * h + key.charAt(i);
        h = h * 6364136223846793005L + date * 1442695040888963407L + salt * 0x9E3779B97F4A7C15L;
        h ^= (h >>> 33);
        h *= 0xff51afd7ed558ccdL;
        h ^= (h >>> 33);
        return (h >>> 11) / (double) (1L << 53);
    }

    /** Trading dates newest first (index 0 is the current trade date) and each day's close. */
    private synchronized void ensureHistory(Contract c) {
        if (c.dates != null) return;
        int today = sessionState(c.group).date;
        c.dates = new int[HISTORY_DAYS];
        c.closes = new double[HISTORY_DAYS];
        c.dates[0] = today;
        if (c.underlying != null) {
            ensureHistory(c.underlying);
            for (int i = 0; i < HISTORY_DAYS; i++) {
                c.dates[i] = c.underlying.dates[i];
                c.closes[i] = optionPrice(c, c.underlying.closes[i] * c.underlying.priceRate, c.dates[i]) / c.priceRate;
            }
            return;
        }
        c.closes[0] = c.preClose * (1 + c.change / 100);
        for (int i = 1; i < HISTORY_DAYS; i++) {
            c.dates[i] = prevTradingDay(c.dates[i - 1]);
            if (i == 1) {
                c.closes[i] = c.preClose;
            } else {
                double r = (noise(c, c.dates[i - 1], 1) + noise(c, c.dates[i - 1], 2) + noise(c, c.dates[i - 1], 3) - 1.5) * 2 * c.vol;
                c.closes[i] = c.closes[i - 1] / (1 + r);
            }
        }
    }

    /** The day at index i of the history (0 = current trade date). */
    synchronized Day day(Contract c, int i) {
        ensureHistory(c);
        int date = c.dates[i];
        Day d = c.days.get(date);
        if (d != null) return d;
        Group g = c.group;
        int n = g.minutes;
        d = new Day();
        d.date = date;
        d.price = new int[n + 1];
        d.high = new int[n + 1];
        d.low = new int[n + 1];
        d.vol = new long[n + 1];
        d.amount = new double[n + 1];
        d.oi = new double[n + 1];
        int tick = c.tick();
        double dayVol = c.dailyVolume * (i == 0 ? 1 : 0.7 + 0.6 * noise(c, date, 4));
        if (c.underlying != null) {
            Day u = day(c.underlying, i);
            d.pre = i + 1 < HISTORY_DAYS ? c.closes[i + 1] * c.priceRate : optionPrice(c, u.pre, date);
            for (int k = 0; k <= n; k++) {
                d.price[k] = roundTick(optionPrice(c, u.price[k], date), tick);
                int hi = roundTick(optionPrice(c, u.high[k], date), tick), lo = roundTick(optionPrice(c, u.low[k], date), tick);
                d.high[k] = Math.max(d.price[k], Math.max(hi, lo));
                d.low[k] = Math.min(d.price[k], Math.min(hi, lo));
            }
        } else {
            double pre = i + 1 < HISTORY_DAYS ? c.closes[i + 1] : c.closes[i];
            d.pre = pre * c.priceRate;
            double close = c.closes[i];
            double gap = i == 0 ? c.openGap / 100 : (noise(c, date, 5) - 0.5) * 0.6 * c.vol;
            double open = pre * (1 + gap);
            double f1 = 1 + 3 * noise(c, date, 6), f2 = 4 + 5 * noise(c, date, 7);
            double p1 = noise(c, date, 8) * 2 * Math.PI, p2 = noise(c, date, 9) * 2 * Math.PI;
            double amp = pre * c.vol * 0.8;
            for (int k = 0; k <= n; k++) {
                double x = (double) k / n;
                double p = open + (close - open) * x
                        + amp * Math.sin(Math.PI * x) * (0.6 * Math.sin(2 * Math.PI * f1 * x + p1) + 0.4 * Math.sin(2 * Math.PI * f2 * x + p2));
                d.price[k] = roundTick(p * c.priceRate, tick);
            }
            d.price[n] = roundTick(close * c.priceRate, tick);
            for (int k = 0; k <= n; k++) {
                int prev = k == 0 ? d.price[0] : d.price[k - 1];
                int ext = tick * (int) (noise(c, date, 1000 + k) * 3);
                d.high[k] = Math.max(prev, d.price[k]) + (k == 0 ? 0 : ext);
                d.low[k] = Math.max(tick, Math.min(prev, d.price[k]) - (k == 0 ? 0 : tick * (int) (noise(c, date, 3000 + k) * 3)));
            }
        }
        // volume: opening auction, then more at both ends of the day than in the middle
        double[] w = new double[n + 1];
        double sum = 0;
        for (int k = 0; k <= n; k++) {
            double x = (double) k / n;
            w[k] = k == 0 ? n * 0.015 : (1 + 6 * (x - 0.5) * (x - 0.5)) * (0.6 + 0.8 * noise(c, date, 5000 + k));
            sum += w[k];
        }
        int unit = Math.max(1, c.volUnit);
        for (int k = 0; k <= n; k++) {
            long v = Math.round(dayVol * w[k] / sum / unit) * unit;
            d.vol[k] = v;
            double avg = (d.high[k] + d.low[k] + 2.0 * d.price[k]) / 4 / c.priceRate;
            // an index trades its members' shares, so its amount is its volume at their average price
            d.amount[k] = c.isIndex() ? v * memberPrice(c) : v * avg * (c.isFutureLike() || c.underlying != null ? c.multiplier : 1);
        }
        if (c.isFutureLike()) {
            double preOI = c.preOI * (1 + (i == 0 ? 0 : (noise(c, date, 10) - 0.5) * 0.1));
            double drift = (noise(c, date, 11) - 0.4) * 0.06;
            for (int k = 0; k <= n; k++) {
                d.oi[k] = Math.round(preOI * (1 + drift * k / n));
            }
        }
        c.days.put(date, d);
        return d;
    }

    /** Average previous close of an index's members (10 when it lists none). */
    static double memberPrice(Contract c) {
        if (c.members.isEmpty()) return 10;
        double sum = 0;
        for (Object[] m : c.members) sum += ((Contract) m[0]).preClose;
        return sum / c.members.size();
    }

    static int roundTick(double v, int tick) {
        long r = Math.round(v / tick) * tick;
        return (int) Math.max(tick, r);
    }

    /** Black-Scholes price of an option (scaled by its priceRate) for an underlying price (scaled by the underlying's rate). */
    double optionPrice(Contract c, double underScaled, int date) {
        double s = underScaled / c.underlying.priceRate;
        double t = Math.max(1, daysBetween(date, c.expiry)) / 365.0;
        double r = Double.parseDouble(riskFreeRate) / 100;
        double sq = c.sigma * Math.sqrt(t);
        double d1 = (Math.log(s / c.strike) + (r + c.sigma * c.sigma / 2) * t) / sq, d2 = d1 - sq;
        double price = c.cp == 0 ? s * cdf(d1) - c.strike * Math.exp(-r * t) * cdf(d2)
                : c.strike * Math.exp(-r * t) * cdf(-d2) - s * cdf(-d1);
        return Math.max(price, 0.0001) * c.priceRate;
    }

    static int daysBetween(int from, int to) {
        return (int) ((calOf(to).getTimeInMillis() - calOf(from).getTimeInMillis()) / 86400000L);
    }

    static double cdf(double x) {
        // Abramowitz-Stegun approximation of the normal distribution
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double d = 0.3989423 * Math.exp(-x * x / 2);
        double p = d * t * (0.3193815 + t * (-0.3565638 + t * (1.781478 + t * (-1.821256 + t * 1.330274))));
        return x >= 0 ? 1 - p : p;
    }

    // ---------------------------------------------------------------- snapshot of now

    /** A contract's day up to now: points 0..last complete, the last one possibly in progress. */
    static class Snapshot {
        Contract c;
        Day day;
        SessionState st;
        int last;           // index of the last point shown
        boolean partial;    // the last point is the minute in progress
        int price, open, high, low, avg;
        long volume;
        double amount, oi;
        int points;         // number of trend points
        int tickCount;
    }

    Snapshot snapshot(Contract c) {
        Snapshot s = new Snapshot();
        s.c = c;
        s.st = sessionState(c.group);
        s.day = day(c, 0);
        int n = c.group.minutes;
        double e = s.st.elapsed;
        int k = (int) Math.floor(e);
        double frac = e - k;
        Day d = s.day;
        s.open = d.price[0];
        s.high = d.price[0];
        s.low = d.price[0];
        for (int i = 0; i <= Math.min(k, n); i++) {
            s.high = Math.max(s.high, d.high[i]);
            s.low = Math.min(s.low, d.low[i]);
            s.volume += d.vol[i];
            s.amount += d.amount[i];
        }
        s.last = Math.min(k, n);
        s.price = d.price[s.last];
        s.oi = d.oi[s.last];
        if (frac > 0 && k < n) {
            // the minute in progress
            int tick = c.tick();
            s.last = k + 1;
            s.partial = true;
            s.price = roundTick(d.price[k] + (d.price[k + 1] - d.price[k]) * frac, tick);
            s.high = Math.max(s.high, s.price);
            s.low = Math.min(s.low, s.price);
            long v = Math.round(d.vol[k + 1] * frac / Math.max(1, c.volUnit)) * Math.max(1, c.volUnit);
            s.volume += v;
            s.amount += d.amount[k + 1] * frac;
            s.oi = d.oi[k] + (d.oi[k + 1] - d.oi[k]) * frac;
        }
        s.points = s.last + 1;
        double mult = c.isFutureLike() || c.underlying != null ? c.multiplier : 1;
        s.avg = s.volume > 0 ? (int) Math.round(s.amount / s.volume / mult * c.priceRate) : s.open;
        return s;
    }

    int limitPrice(Contract c, int sign) {
        double base = c.preSettle > 0 ? c.preSettle : c.preClose;
        Contract u = c.underlying;
        if (u != null) {
            // an option may move as far as its underlying may: the underlying's base × its limit
            double move = (u.preSettle > 0 ? u.preSettle : u.preClose) * u.limitPct / 100.0;
            return roundTick((base + sign * move) * c.priceRate, c.tick());
        }
        return roundTick(base * (1 + sign * c.limitPct / 100.0) * c.priceRate, c.tick());
    }

    JSONObject quoteJson(Contract c) {
        Snapshot s = snapshot(c);
        JSONObject q = new JSONObject();
        q.put("10", c.code);
        q.put("11", str(c.market.id));
        q.put("20", str(s.st.date));
        q.put("21", str(s.st.date));
        q.put("22", str(s.st.nowTime));
        int preClose = (int) Math.round(s.day.pre);
        q.put("23", str(preClose));
        if (c.preSettle > 0) q.put("24", str(roundTick(c.preSettle * c.priceRate, c.tick())));
        // open interest, from the data file's preOI (0 for a contract without one, as stocks)
        q.put("25", str((long) day(c, 0).oi[0]));
        q.put("39", str((long) s.oi));
        q.put("26", str(s.open));
        q.put("27", str(s.high));
        q.put("28", str(s.low));
        q.put("29", str(s.price));
        if (c.limitPct > 0) {
            q.put("30", str(limitPrice(c, 1)));
            q.put("31", str(limitPrice(c, -1)));
        }
        q.put("32", str(s.avg));
        boolean closed = !s.st.trading && s.last >= c.group.minutes;
        if (closed) {
            q.put("34", str(s.price));
            if (c.isFutureLike()) q.put("33", str(roundTick(s.avg, c.tick())));
        }
        q.put("35", str(s.volume));
        q.put("36", String.format("%.2f", s.amount));
        if (c.isIndex()) {
            q.put("TID", "16");
            putIndexStats(q, c);
            return q;
        }
        long lastVol = s.last < s.day.vol.length ? s.day.vol[s.last] : 0;
        int prevPrice = s.last > 0 ? s.day.price[s.last - 1] : preClose;
        q.put("44", str(s.last * 7 + 3));
        q.put("45", s.price >= prevPrice ? "1" : "2");
        q.put("47", str(Math.max(c.volUnit, lastVol / 20 / Math.max(1, c.volUnit) * Math.max(1, c.volUnit))));
        q.put("7", "0");
        q.put("1003", String.format("%.0f", avg5Volume(c)));
        int five = Math.max(1, c.group.minutes / 48);
        if (s.last >= five) {
            int p5 = s.day.price[s.last - five];
            q.put("64", String.format("%.4f", (s.price - p5) * 100.0 / p5));
        }
        // five levels around the last price
        JSONArray bids = new JSONArray(), asks = new JSONArray();
        int tick = c.tick();
        for (int i = 0; i < 5; i++) {
            long bv = levelVolume(c, s, i, 0), av = levelVolume(c, s, i, 1);
            JSONObject b = new JSONObject();
            b.put("40", str(Math.max(tick, s.price - i * tick)));
            b.put("41", str(bv));
            bids.add(b);
            JSONObject a = new JSONObject();
            a.put("42", str(s.price + (i + 1) * tick));
            a.put("43", str(av));
            asks.add(a);
        }
        q.put("BidSize", bids);
        q.put("AskSize", asks);
        q.put("37", str(outerVolume(s)));
        return q;
    }

    /**
     * 外盘: the session's volume traded at the ask, that is of the ticks that tickAnswer marks as
     * buys (price at or above the one before); the rest of field 35 is 内盘.
     */
    long outerVolume(Snapshot s) {
        long outer = 0, before = 0;
        for (int k = 0; k <= s.last; k++) {
            long v = k == s.last ? s.volume - before : s.day.vol[k];
            int price = k == s.last ? s.price : s.day.price[k];
            int prev = k == 0 ? (int) Math.round(s.day.pre) : s.day.price[k - 1];
            if (price >= prev) outer += v;
            before += v;
        }
        return outer;
    }

    long levelVolume(Contract c, Snapshot s, int level, int side) {
        int unit = Math.max(1, c.volUnit);
        double avgMinute = c.dailyVolume / Math.max(1, c.group.minutes);
        double v = avgMinute * (0.2 + noise(c, s.st.date, 7000 + s.last * 10 + level * 2 + side)) * (1 + level * 0.3);
        return Math.max(unit, Math.round(v / unit) * unit);
    }

    double avg5Volume(Contract c) {
        double sum = 0;
        for (int i = 1; i <= 5; i++) {
            Day d = day(c, i);
            for (long v : d.vol) sum += v;
        }
        return sum / 5;
    }

    double changeRate(Contract c) {
        Snapshot s = snapshot(c);
        return s.day.pre > 0 ? (s.price - s.day.pre) * 100.0 / s.day.pre : 0;
    }

    /** Rise/fall counts and the leader among an index's members. */
    void putIndexStats(JSONObject q, Contract c) {
        if (c.members.isEmpty()) return;
        int up = 0, down = 0;
        Contract lead = null;
        double leadRate = 0;
        for (Object[] m : c.members) {
            Contract mc = (Contract) m[0];
            double r = changeRate(mc);
            if (r > 0) up++;
            if (r < 0) down++;
            if (lead == null || r > leadRate) {
                lead = mc;
                leadRate = r;
            }
        }
        q.put("6001", str(up));
        q.put("6002", str(down));
        q.put("6003", str(c.members.size()));
        q.put("6004", lead.code + (lead.market.id == 1000 ? ".SHSE" : ".SZSE"));  // code.market
        q.put("6006", str(snapshot(lead).price));
        q.put("6007", String.format("%.4f", leadRate));
        q.put("6005", String.format("%.4f", changeRate(c)));
    }

    static String str(long v) {
        return String.valueOf(v);
    }

    // ---------------------------------------------------------------- tables

    JSONObject marketInfoJson(Market m) {
        JSONObject o = new JSONObject();
        o.put("ID", str(m.id));
        o.put("Attr", "0");
        o.put("Name", m.name);
        o.put("Code", m.code);
        o.put("TimeZone", str(m.timeZone));
        o.put("MaxNumber", str(Math.max(100, m.contracts.size())));
        Group first = m.groups.get(0);
        o.put("Start", str(first.start[0]));
        o.put("End", str(first.end[first.end.length - 1]));
        JSONArray groups = new JSONArray();
        for (Group g : m.groups) {
            JSONObject jg = new JSONObject();
            jg.put("Code", g.code);
            jg.put("Name", g.name);
            jg.put("Flag", str(g.flag));
            jg.put("FlagAskBid", "5");
            JSONArray times = new JSONArray();
            for (int i = 0; i < g.start.length; i++) {
                JSONObject t = new JSONObject();
                t.put("Start", str(g.start[i]));
                t.put("End", str(g.end[i]));
                times.add(t);
            }
            jg.put("TradeTime", times);
            groups.add(jg);
        }
        o.put("Group", groups);
        return o;
    }

    static short contractCrc(Contract c) {
        int h = 0;
        String key = c.code + c.name;
        for (int i = 0; i < key.length(); i++) h = 31 * h + key.charAt(i);
        return (short) (h & 0x7fff);
    }

    int nameTableCrc(Market m) {
        int sum = 0;
        for (Contract c : m.contracts) sum += contractCrc(c);
        return sum % 65536;
    }

    JSONObject nameTableJson(Market m) {
        SessionState st = sessionState(m.groups.get(0));
        JSONObject o = new JSONObject();
        o.put("11", str(m.id));
        o.put("21", str(st.date));
        o.put("22", "0");
        o.put("100", str(nameTableCrc(m)));
        o.put("101", "0");
        JSONArray items = new JSONArray();
        for (Contract c : m.contracts) {
            JSONObject it = new JSONObject();
            it.put("10", c.code);
            it.put("2", c.code);
            it.put("3", c.name);
            it.put("17", str(c.group.offset));
            it.put("14", str(c.decimal));
            it.put("15", str(c.volUnit));
            it.put("16", str(c.priceRate));
            it.put("18", str(contractCrc(c)));
            it.put("102", "0");
            it.put("19", str(c.multiplier));
            items.add(it);
        }
        o.put("TableSize", items);
        return o;
    }

    int fillNameTable(PbNameTable table, int marketId) {
        Market m = markets.get(marketId);
        if (m == null) return 0;
        SessionState st = sessionState(m.groups.get(0));
        table.MarketID = (short) m.id;
        table.UpdateDate = st.date;
        table.UpdateTime = 0;
        table.NameTableCRC = nameTableCrc(m);
        table.NameTableUpdate = 0;
        // filled directly, as the native side does; the app sets MaxNumber afterwards
        for (Contract c : m.contracts) {
            PbNameTableItem item = new PbNameTableItem();
            item.MarketID = (short) m.id;
            item.ContractID = c.code;
            item.ExchContractID = c.code;
            item.ContractName = c.name;
            item.GroupOffset = (short) c.group.offset;
            item.GroupCode = c.group.code;
            item.GroupFlag = (short) c.group.flag;
            item.PriceDecimal = (short) c.decimal;
            item.VolUnit = (short) c.volUnit;
            item.PriceRate = c.priceRate;
            item.Multiplier = c.multiplier;
            item.ContractCRC = contractCrc(c);
            item.ContractUpdate = 0;
            table.mCodeTableList.add(item);
        }
        return m.contracts.size();
    }

    JSONObject marketStatusJson(Market m) {
        SessionState st = sessionState(m.groups.get(0));
        JSONObject o = new JSONObject();
        o.put("11", str(m.id));
        o.put("20", str(st.date));
        // 2 trading, 5 closed for the day, 1 before the open
        o.put("80", st.trading ? "2" : (st.elapsed >= m.groups.get(0).minutes ? "5" : "1"));
        return o;
    }

    // ---------------------------------------------------------------- request parsing

    static JSONObject parse(String s) {
        if (s == null || s.isEmpty()) return new JSONObject();
        try {
            Object o = JSONValue.parse(s);
            return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    static JSONArray array(JSONObject o, String key) {
        Object v = o.get(key);
        if (v instanceof JSONArray) return (JSONArray) v;
        if (v instanceof String) {
            Object p = JSONValue.parse((String) v);
            if (p instanceof JSONArray) return (JSONArray) p;
        }
        return new JSONArray();
    }

    static int intOf(JSONObject o, String key, int def) {
        Object v = o.get(key);
        if (v == null) return def;
        try {
            return (int) Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Contracts named in a list of {marketKey: market, codeKey: code}; no code means the whole market. */
    List<Contract> contractsOf(JSONArray list, String marketKey, String codeKey) {
        ArrayList<Contract> out = new ArrayList<>();
        for (Object o : list) {
            if (!(o instanceof JSONObject)) continue;
            JSONObject it = (JSONObject) o;
            int mid = intOf(it, marketKey, -1);
            String code = it.getAsString(codeKey);
            Market m = markets.get(mid);
            if (m == null) continue;
            if (code == null || code.isEmpty()) {
                out.addAll(m.contracts);
            } else {
                Contract c = m.byCode.get(code);
                if (c != null) out.add(c);
            }
        }
        return out;
    }

    static JSONObject data(JSONArray items) {
        JSONObject o = new JSONObject();
        o.put("Data", items);
        return o;
    }

    // ---------------------------------------------------------------- answers

    JSONObject quotationAnswer(List<Contract> list) {
        JSONArray items = new JSONArray();
        for (Contract c : list) items.add(quoteJson(c));
        return data(items);
    }

    JSONObject stockBaseAnswer(List<Contract> list) {
        JSONArray items = new JSONArray();
        for (Contract c : list) {
            if (c.base == null) continue;
            JSONObject it = new JSONObject();
            it.put("10", c.code);
            it.put("11", str(c.market.id));
            it.put("1002", "0");
            it.put("1003", String.format("%.0f", avg5Volume(c)));
            for (Map.Entry<String, Object> e : c.base.entrySet()) it.put(e.getKey(), e.getValue().toString());
            items.add(it);
        }
        return data(items);
    }

    JSONObject optionBaseAnswer(List<Contract> list) {
        JSONArray items = new JSONArray();
        double r = Double.parseDouble(riskFreeRate) / 100;
        for (Contract c : list) {
            if (c.underlying == null) continue;
            SessionState st = sessionState(c.group);
            double s = snapshot(c.underlying).price / (double) c.underlying.priceRate;
            int days = Math.max(1, daysBetween(st.date, c.expiry));
            double t = days / 365.0, sq = c.sigma * Math.sqrt(t);
            double d1 = (Math.log(s / c.strike) + (r + c.sigma * c.sigma / 2) * t) / sq, d2 = d1 - sq;
            double pdf = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
            double delta = c.cp == 0 ? cdf(d1) : cdf(d1) - 1;
            double gamma = pdf / (s * sq);
            double vega = s * pdf * Math.sqrt(t) / 100;
            double disc = c.strike * Math.exp(-r * t);
            double theta = (-s * pdf * c.sigma / (2 * Math.sqrt(t)) - (c.cp == 0 ? r * disc * cdf(d2) : -r * disc * cdf(-d2))) / 365;
            double rho = (c.cp == 0 ? disc * t * cdf(d2) : -disc * t * cdf(-d2)) / 100;
            JSONObject it = new JSONObject();
            it.put("10", c.code);
            it.put("11", str(c.market.id));
            it.put("3001", c.underlying.code + "." + c.underlying.market.code);
            it.put("3002", "0");
            it.put("3003", "0");
            it.put("3004", String.format("%.3f", c.strike));
            it.put("3005", str(c.expiry));
            it.put("3006", str(c.multiplier));
            it.put("3007", str(c.cp));
            it.put("3014", "0");
            it.put("3015", str(days));
            it.put("3016", "0");
            it.put("6", String.format("%.4f", c.underlying.vol * Math.sqrt(250)));
            it.put("3008", String.format("%.4f", c.sigma));
            it.put("3009", String.format("%.4f", delta));
            it.put("3010", String.format("%.4f", gamma));
            it.put("3011", String.format("%.4f", rho));
            it.put("3012", String.format("%.4f", theta));
            it.put("3013", String.format("%.4f", vega));
            it.put("3017", "0");
            it.put("3018", "0");
            items.add(it);
        }
        return data(items);
    }

    /** Today's trend ("4" 0), or with "5" 1 the day "8" trading days before date "4". */
    JSONObject trendAnswer(Contract c, JSONObject req) {
        JSONArray items = new JSONArray();
        if (c == null) return data(items);
        JSONObject head = new JSONObject();
        head.put("10", c.code);
        head.put("11", str(c.market.id));
        int index = 0, points;
        Snapshot s = snapshot(c);
        points = s.points;
        if (intOf(req, "5", 0) == 1) {
            int back = Math.max(1, intOf(req, "8", 1));
            int from = intOf(req, "4", 0);
            ensureHistory(c);
            index = back;
            for (int i = 0; i < c.dates.length; i++) {
                if (c.dates[i] <= from || from == 0) {
                    index = i + back;
                    break;
                }
            }
            if (index >= HISTORY_DAYS) return data(items);
            points = c.group.minutes + 1;
        }
        Day d = day(c, index);
        head.put("20", str(d.date));
        head.put("23", str(Math.round(d.pre)));
        if (c.preSettle > 0) head.put("24", str(Math.round(d.pre)));
        JSONArray trend = new JSONArray();
        long cumVol = 0;
        double cumAmt = 0;
        double mult = c.isFutureLike() || c.underlying != null ? c.multiplier : 1;
        for (int k = 0; k < points; k++) {
            boolean partial = index == 0 && s.partial && k == s.last;
            long v = d.vol[k];
            double a = d.amount[k];
            int price = d.price[k], hi = d.high[k], lo = d.low[k];
            if (partial) {
                long prevVol = cumVol;
                cumVol = s.volume;
                cumAmt = s.amount;
                v = cumVol - prevVol;
                price = s.price;
                hi = Math.max(Math.min(hi, s.high), price);
                lo = Math.min(Math.max(lo, s.low), price);
            } else {
                cumVol += v;
                cumAmt += a;
            }
            JSONObject p = new JSONObject();
            p.put("21", str(d.date));
            p.put("22", str(timeOfPoint(c.group, k)));
            p.put("26", str(k == 0 ? d.price[0] : d.price[k - 1]));
            p.put("27", str(hi));
            p.put("28", str(lo));
            p.put("29", str(price));
            p.put("35", str(cumVol));
            p.put("36", String.format("%.2f", cumAmt));
            p.put("32", str(cumVol > 0 ? Math.round(cumAmt / cumVol / mult * c.priceRate) : price));
            if (c.isFutureLike()) p.put("39", str((long) d.oi[k]));
            trend.add(p);
        }
        head.put("TrendSize", trend);
        items.add(head);
        return data(items);
    }

    /** The last "5" ticks of the session so far: one trade a minute plus the one in progress. */
    JSONObject tickAnswer(Contract c, JSONObject req) {
        JSONArray items = new JSONArray();
        if (c == null) return data(items);
        Snapshot s = snapshot(c);
        int count = intOf(req, "5", 50);
        JSONArray ticks = new JSONArray();
        long cum = 0;
        ArrayList<JSONObject> all = new ArrayList<>();
        for (int k = 0; k <= s.last; k++) {
            int price;
            int time;
            if (k == s.last) {
                cum = s.volume;
                price = s.price;
                time = s.st.nowTime / 1000;
            } else {
                cum += s.day.vol[k];
                price = s.day.price[k];
                int sec = k == 0 ? 0 : (int) (noise(c, s.day.date, 9000 + k) * 59);
                time = (k == 0 ? timeOfPoint(c.group, 0) : addMinutes(timeOfPoint(c.group, k), -1)) * 100 + sec;
            }
            int prev = k == 0 ? (int) Math.round(s.day.pre) : s.day.price[k - 1];
            JSONObject t = new JSONObject();
            t.put("21", str(s.day.date));
            t.put("22", str(time));
            t.put("29", str(price));
            t.put("35", str(cum));
            if (c.isFutureLike()) t.put("39", str((long) (k == s.last ? s.oi : s.day.oi[k])));
            t.put("45", price >= prev ? "1" : "2");
            all.add(t);
        }
        for (int i = Math.max(0, all.size() - count); i < all.size(); i++) ticks.add(all.get(i));
        JSONObject head = new JSONObject();
        head.put("10", c.code);
        head.put("11", str(c.market.id));
        head.put("TickSize", ticks);
        items.add(head);
        return data(items);
    }

    static class Bar {
        int date, time, open, high, low, close, clear;
        long volume;
        double amount, oi;
    }

    /** Bars of a period, oldest first, up to now. */
    ArrayList<Bar> bars(Contract c, int period) {
        ensureHistory(c);
        Snapshot s = snapshot(c);
        ArrayList<Bar> out = new ArrayList<>();
        int minutes = period == PERIOD_MIN1 ? 1 : period == PERIOD_MIN5 ? 5 : period == PERIOD_MIN60 ? 60 : 0;
        // minute bars reach back fewer days than day bars
        int daysBack = minutes == 0 ? HISTORY_DAYS - 1 : minutes == 1 ? 3 : minutes == 5 ? 12 : 60;
        for (int i = daysBack; i >= 0; i--) {
            Day d = day(c, i);
            int lastPoint = i == 0 ? s.last : c.group.minutes;
            if (minutes == 0) {
                Bar b = new Bar();
                b.date = d.date;
                b.open = d.price[0];
                b.high = d.price[0];
                b.low = d.price[0];
                for (int k = 0; k <= lastPoint; k++) {
                    b.high = Math.max(b.high, d.high[k]);
                    b.low = Math.min(b.low, d.low[k]);
                    b.volume += d.vol[k];
                    b.amount += d.amount[k];
                }
                b.close = i == 0 ? s.price : d.price[lastPoint];
                if (i == 0) {
                    b.high = s.high;
                    b.low = s.low;
                    b.volume = s.volume;
                    b.amount = s.amount;
                }
                b.oi = i == 0 ? s.oi : d.oi[lastPoint];
                b.clear = c.isFutureLike() && (i > 0 || lastPoint >= c.group.minutes) ? b.close : 0;
                out.add(b);
                continue;
            }
            // minute bars: the opening point joins the first bar
            Bar b = null;
            for (int k = 0; k <= lastPoint; k++) {
                int slot = k == 0 ? 0 : (k - 1) / minutes;
                if (b == null || (k > 0 && (k - 1) % minutes == 0 && k != 1)) {
                    b = new Bar();
                    b.date = d.date;
                    b.open = k == 0 ? d.price[0] : d.price[k - 1];
                    b.high = b.open;
                    b.low = b.open;
                    out.add(b);
                }
                b.time = timeOfPoint(c.group, Math.min((slot + 1) * minutes, c.group.minutes)) * 100;
                boolean now = i == 0 && k == s.last;
                b.high = Math.max(b.high, now ? s.price : d.high[k]);
                b.low = Math.min(b.low, now ? s.price : d.low[k]);
                b.close = now ? s.price : d.price[k];
                b.volume += d.vol[k];
                b.amount += d.amount[k];
                b.oi = d.oi[k];
            }
        }
        if (period == PERIOD_WEEK || period == PERIOD_MONTH) {
            ArrayList<Bar> grouped = new ArrayList<>();
            Bar g = null;
            int key = -1;
            for (Bar b : out) {
                Calendar cal = calOf(b.date);
                int k = period == PERIOD_MONTH ? b.date / 100 : weekKey(cal);
                if (g == null || k != key) {
                    g = new Bar();
                    g.open = b.open;
                    g.high = b.high;
                    g.low = b.low;
                    grouped.add(g);
                    key = k;
                }
                g.date = b.date;
                g.high = Math.max(g.high, b.high);
                g.low = Math.min(g.low, b.low);
                g.close = b.close;
                g.clear = b.clear;
                g.volume += b.volume;
                g.amount += b.amount;
                g.oi = b.oi;
            }
            return grouped;
        }
        return out;
    }

    static int weekKey(Calendar cal) {
        // the Monday of the date's week
        Calendar m = (Calendar) cal.clone();
        int dow = m.get(Calendar.DAY_OF_WEEK);
        m.add(Calendar.DAY_OF_MONTH, -((dow + 5) % 7));
        return dateOf(m);
    }

    /** "9" bars before the anchor date "7" (and time "8"), or the newest when "7" is 0. */
    JSONObject historyAnswer(Contract c, int period, JSONObject req) {
        JSONArray items = new JSONArray();
        if (c == null || (period != PERIOD_DAY && period != PERIOD_MIN1 && period != PERIOD_MIN5 && period != PERIOD_MIN60
                && period != PERIOD_WEEK && period != PERIOD_MONTH)) {
            return data(items);
        }
        ArrayList<Bar> all = bars(c, period);
        int count = intOf(req, "9", 200);
        int anchorDate = intOf(req, "7", 0), anchorTime = intOf(req, "8", 0);
        boolean minuteBars = period == PERIOD_MIN1 || period == PERIOD_MIN5 || period == PERIOD_MIN60;
        int end = all.size();
        if (anchorDate > 0) {
            end = 0;
            for (int i = 0; i < all.size(); i++) {
                Bar b = all.get(i);
                boolean before = minuteBars && anchorTime > 0
                        ? (b.date < anchorDate || (b.date == anchorDate && b.time < anchorTime))
                        : b.date < anchorDate;
                if (before) end = i + 1;
            }
        }
        JSONArray list = new JSONArray();
        for (int i = Math.max(0, end - count); i < end; i++) {
            Bar b = all.get(i);
            JSONObject o = new JSONObject();
            o.put("21", str(b.date));
            o.put("22", str(b.time));
            o.put("26", str(b.open));
            o.put("27", str(b.high));
            o.put("28", str(b.low));
            o.put("34", str(b.close));
            o.put("35", str(b.volume));
            o.put("36", String.format("%.0f", b.amount));
            if (c.isFutureLike()) {
                o.put("39", str((long) b.oi));
                o.put("33", str(b.clear));
            }
            list.add(o);
        }
        JSONObject head = new JSONObject();
        head.put("10", c.code);
        head.put("11", str(c.market.id));
        head.put("KLineSize", list);
        items.add(head);
        return data(items);
    }

    /**
     * Value of a sort field: a quote field number, 62 for the change rate, 65 for the amplitude
     * (high minus low over the previous close, in %), or 1021 for the turnover (volume over the
     * flow capital, base field 1011 in 万股). Null when unknown.
     */
    Double sortValue(Contract c, int field) {
        if (field == 62) return changeRate(c);
        if (field == 65) {
            Snapshot s = snapshot(c);
            return s.day.pre > 0 ? (s.high - s.low) * 100.0 / s.day.pre : 0;
        }
        if (field == 1021) return c.base == null ? null : snapshot(c).volume / (Double.parseDouble(c.base.get("1011").toString()) * 10000);
        Object v = quoteJson(c).get(String.valueOf(field));
        if (v == null) return null;
        try {
            return Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Sort ("2" 0 ascending, 1 descending, "3" field) over the contracts in "4", given by market
     * "5" with code "6" or group offset "7". An unknown field leaves the list in request order.
     */
    JSONObject sortAnswer(JSONObject req) {
        int order = intOf(req, "2", 1), field = intOf(req, "3", 62);
        LinkedHashSet<Contract> set = new LinkedHashSet<>();
        for (Object o : array(req, "4")) {
            if (!(o instanceof JSONObject)) continue;
            JSONObject it = (JSONObject) o;
            Market m = markets.get(intOf(it, "5", -1));
            if (m == null) continue;
            String code = it.getAsString("6");
            if (code != null && !code.isEmpty()) {
                Contract c = m.byCode.get(code);
                if (c != null) set.add(c);
            } else {
                int offset = intOf(it, "7", -1);
                for (Contract c : m.contracts) {
                    if (c.group.offset == offset) set.add(c);
                }
            }
        }
        ArrayList<Contract> list = new ArrayList<>(set);
        final HashMap<Contract, Double> values = new HashMap<>();
        for (Contract c : list) values.put(c, sortValue(c, field));
        boolean known = !values.containsValue(null);
        if (known) sortBy(list, values, order == 1);
        JSONArray rank = new JSONArray();
        for (Contract c : list) {
            JSONObject it = new JSONObject();
            it.put("10", c.code);
            it.put("11", str(c.market.id));
            if (values.get(c) != null) it.put("802", String.format("%.4f", values.get(c)));
            rank.add(it);
        }
        JSONObject group = new JSONObject();
        group.put("Rank", rank);
        JSONArray items = new JSONArray();
        items.add(group);
        return data(items);
    }

    static void sortBy(List<Contract> list, final Map<Contract, Double> values, final boolean desc) {
        Collections.sort(list, new Comparator<Contract>() {
            @Override
            public int compare(Contract a, Contract b) {
                int r = Double.compare(values.get(a), values.get(b));
                return desc ? -r : r;
            }
        });
    }

    /**
     * Ranking of the universe "range" (rankRanges of the data) by flag: flag % 100 picks the field
     * as the rank page (801107) sorts it (0 and 1 change rate 62, 3 amplitude 65, 6 turnover
     * 1021), flag / 100 == 1 ranks from the bottom. Answers the first "5" contracts.
     */
    JSONObject rankAnswer(int range, int flag, JSONObject req) {
        JSONArray items = new JSONArray();
        ArrayList<Object[]> universe = rankRanges.get(String.valueOf(range));
        int kind = flag % 100;
        int field = kind == 0 || kind == 1 ? 62 : kind == 3 ? 65 : kind == 6 ? 1021 : -1;
        if (universe == null || field < 0) return data(items);
        LinkedHashSet<Contract> set = new LinkedHashSet<>();
        for (Object[] u : universe) {
            Market m = markets.get((Integer) u[0]);
            if (m == null) continue;
            for (Contract c : m.contracts) {
                if (c.group.code.equals(u[1])) set.add(c);
            }
        }
        ArrayList<Contract> list = new ArrayList<>(set);
        HashMap<Contract, Double> values = new HashMap<>();
        for (Contract c : list) {
            Double v = sortValue(c, field);
            values.put(c, v == null ? 0 : v);
        }
        sortBy(list, values, flag / 100 != 1);
        int count = intOf(req, "5", list.size());
        JSONArray rank = new JSONArray();
        for (int i = 0; i < list.size() && i < count; i++) {
            Contract c = list.get(i);
            Snapshot s = snapshot(c);
            JSONObject it = new JSONObject();
            it.put("10", c.code);
            it.put("11", str(c.market.id));
            it.put("802", String.format("%.4f", values.get(c)));
            it.put("23", str(Math.round(s.day.pre)));
            it.put("24", str(Math.round(s.day.pre)));
            it.put("29", str(s.price));
            rank.add(it);
        }
        JSONObject group = new JSONObject();
        group.put("801", str(flag));
        group.put("800", str(range));
        group.put("RankSize", rank);
        items.add(group);
        return data(items);
    }

    JSONObject globalParamAnswer() {
        JSONArray items = new JSONArray();
        JSONObject it = new JSONObject();
        it.put("1", riskFreeRate);
        items.add(it);
        return data(items);
    }

    JSONObject connectionInfo() {
        JSONObject server = new JSONObject();
        server.put("IP", serverInfo.getAsString("ip"));
        server.put("Port1", serverInfo.getAsString("port"));
        server.put("PushPort1", serverInfo.getAsString("pushPort"));
        JSONArray servers = new JSONArray();
        servers.add(server);
        JSONObject entry = new JSONObject();
        entry.put("Name", serverInfo.getAsString("name"));
        entry.put("Servers", servers);
        // Index of the connected server within "Servers" (-1: none), as the server-address page reads it.
        entry.put("Connected", connected ? "0" : "-1");
        JSONArray list = new JSONArray();
        list.add(entry);
        JSONObject o = new JSONObject();
        o.put("List", list);
        return o;
    }

    // ---------------------------------------------------------------- delivery

    PbModuleCallbackInterface callback() {
        return PbUIManager.getInstance();
    }

    int nextRequest() {
        return requestNo.incrementAndGet();
    }

    /** Answers a request on the server thread, after the caller has its request number. */
    int answer(final int owner, final int recv, final int functionNo, final Answer answer) {
        final int req = nextRequest();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String text;
                long err = 0;
                try {
                    JSONObject o = answer.compute();
                    text = o.toJSONString();
                } catch (RuntimeException e) {
                    err = -1;
                    JSONObject o = new JSONObject();
                    o.put("Error", String.valueOf(e));
                    text = o.toJSONString();
                }
                callback().DataAllReturn(MODULE_ID, 0, owner, recv, req, functionNo, err, 1, text.length(), text);
            }
        });
        return req;
    }

    interface Answer {
        JSONObject compute();
    }

    private Method pushEntry;
    private boolean pushEntryLooked = false;

    /**
     * A push goes to the callback's push entry DataPush(moduleId, reservId, functionNO, errorCode,
     * size, data) when it has one (PbModuleCallbackInterface has none yet); otherwise it arrives
     * as an answer carrying the subscription's request number.
     */
    void push(int owner, int recv, int reqNo, int functionNo, JSONObject o) {
        String text = o.toJSONString();
        Object cb = callback();
        if (!pushEntryLooked) {
            pushEntryLooked = true;
            try {
                pushEntry = cb.getClass().getMethod("DataPush", int.class, int.class, int.class, long.class, int.class, String.class);
            } catch (NoSuchMethodException e) {
                pushEntry = null;
            }
        }
        if (pushEntry != null) {
            try {
                pushEntry.invoke(cb, MODULE_ID, reqNo, functionNo, 0L, text.length(), text);
                return;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        callback().DataAllReturn(MODULE_ID, reqNo, owner, recv, reqNo, functionNo, 0, 1, text.length(), text);
    }

    void status(int status, JSONObject o) {
        String text = o == null ? "" : o.toJSONString();
        PbUIManager.getInstance().notifyModulCurStatus(MODULE_ID, 0, status, text.length(), o);
    }

    // ---------------------------------------------------------------- the service calls

    /** Connects with the login info {"info": ..., "market": [...]}: statuses 2, 3, 4, 5, then 20. */
    int connect(String info) {
        connectInfo = info;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                status(2, null);
                connected = true;
                status(3, null);
                JSONArray ids = new JSONArray();
                JSONArray wanted = array(parse(connectInfo), "market");
                for (Market m : markets.values()) {
                    boolean asked = wanted.isEmpty();
                    for (Object w : wanted) {
                        if (String.valueOf(m.id).equals(w.toString())) asked = true;
                    }
                    if (asked) ids.add(String.valueOf(m.id));
                }
                JSONObject jm = new JSONObject();
                jm.put("Markets", ids);
                status(4, jm);
                status(5, jm);
                status(20, null);
                JSONArray st = new JSONArray();
                for (Object id : ids) st.add(marketStatusJson(markets.get(Integer.parseInt(id.toString()))));
                push(0, 0, 0, FN_MARKET_STATUS, data(st));
            }
        });
        startPushTimer();
        return 0;
    }

    int reconnect() {
        if (connectInfo == null) return -1;
        return connect(connectInfo);
    }

    int disconnect() {
        if (!connected) return 0;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                connected = false;
                synchronized (subscriptions) {
                    subscriptions.clear();
                    subscriptionReq.clear();
                }
                JSONObject o = new JSONObject();
                o.put("ErrID", "-17");
                o.put("Error", "连接已断开");
                status(1, o);
            }
        });
        return 0;
    }

    boolean isConnected() {
        return connected;
    }

    int query(int owner, int recv, int fn, final String json, final Answer answer) {
        if (!connected) return -17;
        return answer(owner, recv, fn, answer);
    }

    int queryQuotation(int owner, int recv, final String json) {
        return query(owner, recv, FN_QUOTATION, json, () -> quotationAnswer(contractsOf(array(parse(json), "2"), "3", "4")));
    }

    int queryBaseData(int owner, int recv, final int fn, final String json) {
        if (fn != FN_BASE_STOCK && fn != FN_BASE_OPTION) {
            return query(owner, recv, fn, json, () -> data(new JSONArray()));
        }
        return query(owner, recv, fn, json, () -> {
            List<Contract> list = contractsOf(array(parse(json), "2"), "3", "4");
            return fn == FN_BASE_STOCK ? stockBaseAnswer(list) : optionBaseAnswer(list);
        });
    }

    int queryGeneralData(int owner, int recv, final int fn, final String json) {
        if (fn == FN_GLOBAL_PARAM) return query(owner, recv, fn, json, this::globalParamAnswer);
        if (fn == FN_SORT) return query(owner, recv, fn, json, () -> sortAnswer(parse(json)));
        return query(owner, recv, fn, json, () -> data(new JSONArray()));
    }

    int queryTrend(int owner, int recv, final int market, final String code, final String json) {
        return query(owner, recv, FN_TREND, json, () -> trendAnswer(find(market, code), parse(json)));
    }

    int queryTick(int owner, int recv, final int market, final String code, final String json) {
        return query(owner, recv, FN_TICK, json, () -> tickAnswer(find(market, code), parse(json)));
    }

    int queryHistory(int owner, int recv, final int market, final String code, final int period, final String json) {
        return query(owner, recv, FN_HISTORY, json, () -> historyAnswer(find(market, code), period, parse(json)));
    }

    int queryRank(int owner, int recv, final int range, final int flag, final String json) {
        return query(owner, recv, FN_RANK, json, () -> rankAnswer(range, flag, parse(json)));
    }

    /**
     * Downloads block files into the local folder as the engine does: "..\block\*.ini" gives
     * every sector (groups of flag 40) its "<code>.ini" of members, one "n=market,code" line each;
     * "..\block\<code>.ini" gives that one. The answer carries the files' stamp (FileSize,
     * FileDate, FileTime), which the app sends back with its next request. A file that names no
     * sector (1000.ini: the data have no main contracts) answers that it does not exist.
     */
    int queryConfigFile(final int owner, final int recv, String file, final String folder) {
        if (!connected) return -17;
        final int req = nextRequest();
        final String name = file.substring(file.lastIndexOf('\\') + 1);
        worker.execute(() -> {
            JSONObject o = new JSONObject();
            long err = 0, size = 0;
            try {
                for (Market m : markets.values()) {
                    for (Contract c : m.contracts) {
                        if (c.group.flag != 40 || !(name.equals("*.ini") || name.equals(c.code + ".ini"))) continue;
                        StringBuilder ini = new StringBuilder();
                        for (int i = 0; i < c.members.size(); i++) {
                            Contract member = (Contract) c.members.get(i)[0];
                            ini.append(i + 1).append('=').append(member.market.id).append(',').append(member.code).append('\n');
                        }
                        byte[] bytes = ini.toString().getBytes(StandardCharsets.UTF_8);
                        try (FileOutputStream out = new FileOutputStream(new File(folder, c.code + ".ini"))) {
                            out.write(bytes);
                        }
                        size += bytes.length;
                    }
                }
            } catch (IOException e) {
                size = -1;
                o.put("Error", String.valueOf(e));
            }
            if (size > 0) {
                Calendar cal = Calendar.getInstance(MARKET_TZ);
                cal.setTimeInMillis(now());
                o.put("FileSize", str(size));
                o.put("FileDate", str(dateOf(cal)));
                o.put("FileTime", str(cal.get(Calendar.HOUR_OF_DAY) * 10000 + cal.get(Calendar.MINUTE) * 100 + cal.get(Calendar.SECOND)));
            } else {
                err = -1;
                if (size == 0) o.put("Error", "文件不存在");
            }
            String text = o.toJSONString();
            callback().DataAllReturn(MODULE_ID, 0, owner, recv, req, 0x00B60000, err, 1, text.length(), text);
        });
        return req;
    }

    /**
     * Subscribes the contracts in {"1":[{"2":market,"3":code}]}: each is pushed at once, and with
     * action 0 the owner's set is replaced by them and kept for the pushes that follow; other
     * actions push the snapshot only.
     */
    int subscribe(final int owner, final int recv, final int action, final String json) {
        if (!connected) return -17;
        final int req = nextRequest();
        worker.execute(() -> {
            List<Contract> list = contractsOf(array(parse(json), "1"), "2", "3");
            if (action == 0) {
                synchronized (subscriptions) {
                    subscriptions.put(owner, new LinkedHashSet<>(list));
                    subscriptionReq.put(owner, req);
                }
            }
            for (Contract c : list) {
                JSONObject q = quoteJson(c);
                synchronized (lastPushed) {
                    lastPushed.put(c, pushKey(q));
                }
                push(owner, recv, req, FN_QUOTATION, q);
            }
        });
        return req;
    }

    int unsubscribe(final int owner, final String json) {
        worker.execute(() -> {
            List<Contract> list = contractsOf(array(parse(json), "1"), "2", "3");
            synchronized (subscriptions) {
                LinkedHashSet<Contract> set = subscriptions.get(owner);
                if (set == null) return;
                if (list.isEmpty()) {
                    subscriptions.remove(owner);
                } else {
                    set.removeAll(list);
                }
            }
        });
        return 0;
    }

    static String pushKey(JSONObject q) {
        return q.getAsString("29") + "/" + q.getAsString("35");
    }

    /** Every 3 s each subscribed contract whose price or volume moved is pushed again. */
    private synchronized void startPushTimer() {
        if (pushTimerStarted) return;
        pushTimerStarted = true;
        worker.scheduleWithFixedDelay(() -> {
            if (!connected) return;
            LinkedHashMap<Contract, int[]> due = new LinkedHashMap<>();
            synchronized (subscriptions) {
                for (Map.Entry<Integer, LinkedHashSet<Contract>> e : subscriptions.entrySet()) {
                    for (Contract c : e.getValue()) {
                        if (!due.containsKey(c)) due.put(c, new int[]{e.getKey(), subscriptionReq.get(e.getKey())});
                    }
                }
            }
            for (Map.Entry<Contract, int[]> e : due.entrySet()) {
                JSONObject q = quoteJson(e.getKey());
                String key = pushKey(q);
                synchronized (lastPushed) {
                    if (key.equals(lastPushed.get(e.getKey()))) continue;
                    lastPushed.put(e.getKey(), key);
                }
                push(e.getValue()[0], e.getValue()[0], e.getValue()[1], FN_QUOTATION, q);
            }
        }, 3, 3, TimeUnit.SECONDS);
    }

    // ---------------------------------------------------------------- direct reads (HQGet...)

    /** Writes text into buf as the native side does: as much as fits, NUL-terminated when room; returns its full length. */
    static int write(byte[] buf, int n, JSONObject o) {
        if (o == null) return 0;
        byte[] b = o.toJSONString().getBytes(StandardCharsets.UTF_8);
        if (buf != null) {
            int len = Math.min(b.length, Math.min(n, buf.length));
            System.arraycopy(b, 0, buf, 0, len);
            if (len < Math.min(n, buf.length)) buf[len] = 0;
        }
        return b.length;
    }

    JSONObject marketInfo(int market) {
        Market m = markets.get(market);
        return m == null ? null : marketInfoJson(m);
    }

    JSONObject nameTable(int market) {
        Market m = markets.get(market);
        return m == null ? null : nameTableJson(m);
    }

    JSONObject marketStatus(int market) {
        Market m = markets.get(market);
        return m == null ? null : data(asArray(marketStatusJson(m)));
    }

    static JSONArray asArray(JSONObject o) {
        JSONArray a = new JSONArray();
        a.add(o);
        return a;
    }

    JSONObject quotation(int market, String code) {
        Contract c = find(market, code);
        return c == null ? null : quotationAnswer(java.util.Collections.singletonList(c));
    }

    JSONObject trend(int market, String code, String json) {
        Contract c = find(market, code);
        return c == null ? null : trendAnswer(c, parse(json));
    }

    JSONObject tick(int market, String code, String json) {
        Contract c = find(market, code);
        return c == null ? null : tickAnswer(c, parse(json));
    }

    JSONObject history(int market, String code, int period, String json) {
        Contract c = find(market, code);
        return c == null ? null : historyAnswer(c, period, parse(json));
    }

    JSONObject baseData(int market, String codes, int fn) {
        Market m = markets.get(market);
        if (m == null) return null;
        ArrayList<Contract> list = new ArrayList<>();
        if (codes == null || codes.isEmpty()) {
            list.addAll(m.contracts);
        } else {
            for (String code : codes.split("[,|]")) {
                Contract c = m.byCode.get(code.trim());
                if (c != null) list.add(c);
            }
        }
        return fn == FN_BASE_OPTION ? optionBaseAnswer(list) : stockBaseAnswer(list);
    }

    JSONObject generalData(int fn, String json) {
        if (fn == FN_GLOBAL_PARAM) return globalParamAnswer();
        if (fn == FN_SORT) return sortAnswer(parse(json));
        return null;
    }

    JSONObject rank(int range, int flag, String json) {
        return rankAnswer(range, flag, parse(json));
    }

}
