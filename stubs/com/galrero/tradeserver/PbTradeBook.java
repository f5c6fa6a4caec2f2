package com.galrero.tradeserver;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the trade server's books (part of PbTradeServer, the stand-in for the broker's
 * trade server): the accounts with their funds, holder accounts, positions, today's orders, deals,
 * exercise orders, covered locks, new-share subscriptions and confirmed risk notices, kept in
 * memory from the data file PbTradeServerData.json. Every answer is worked out from this state;
 * each record is a JSONObject keyed by the field numbers that the app reads (63 code, 64 name,
 * 54 market, 52 holder account, 112 buy/sell, 117 open/close, 129 price, 130 quantity, ...).
 * <p>
 * Orders are checked against funds (buy, open) and positions (sell, close); a limit order that
 * crosses the last price, or a market order, fills at once at the last price in full, the others
 * stay working until the price crosses them (see matchWorking) or they are cancelled. Stocks are
 * T+1 (shares bought today can't be sold today); futures, options, gold and spot are T+0 with
 * margin. A reverse repo is a sell of a repo code that lends 100 of cash a unit. A margin account
 * (loginType 5) trades stocks as collateral buys and sells, or buys financed by its credit line,
 * which it then owes (see side), or buys that return the shares bought against its short sales.
 * <p>
 * Not thread-safe: PbTradeServer calls it under one lock.
 */
class PbTradeBook {
    /** Kinds of contract. */
    static final String STOCK = "stock";
    static final String FUTURE = "future";
    static final String OPTION = "option";
    static final String GOLD = "gold";
    static final String SPOT = "spot";

    /** Order status codes (field 156) and names (157). */
    static final char ST_WORKING = '1';
    static final char ST_FILLED = '3';
    static final char ST_CANCELLED = '4';

    /** Face value of one reverse repo unit (张). */
    private static final double REPO_FACE = 100;

    /**
     * The trade markets whose futures (and futures options) keep 平今, as the app reads them
     * (PbTradeData.IsTradeMarketSupportPingJin; the spot markets it also names mark today's lots
     * otherwise, field 742): there today's lots close only with 平今 (117 '2'), the earlier ones
     * only with 平仓.
     */
    private static final Set<String> PING_JIN_MARKETS = new HashSet<>(Arrays.asList("SHFE", "INE"));

    /** Failed logins in a row that lock an account. */
    private static final int MAX_WRONG_PASSWORDS = 5;

    /** An answer to one request: code (field "1", negative for an error), message ("2"), rows. */
    static class Result {
        final int code;
        final String message;
        final JSONArray rows;
        /** Fields of the answer beside "1", "2" and "data" (6104 names its kind there). */
        final JSONObject head = new JSONObject();

        Result(int code, String message, JSONArray rows) {
            this.code = code;
            this.message = message;
            this.rows = rows == null ? new JSONArray() : rows;
        }

        static Result ok(String message, JSONArray rows) {
            return new Result(0, message, rows);
        }

        static Result error(int code, String message) {
            return new Result(code, message, null);
        }

        JSONObject toJSON() {
            JSONObject json = new JSONObject(head);
            json.put("1", String.valueOf(code));
            json.put("2", message);
            json.put("data", rows);
            return json;
        }
    }

    static class Contract {
        String kind;
        /** The kind of account that trades it (its own kind unless the data says: a futures option's is future). */
        String accountKind;
        String market;
        /** Quote market id of the contract (as in the quote stand-in's market file), 0 if none. */
        int hqMarket;
        String code;
        String name;
        double ownPrice;
        double multiplier;
        double tick;
        double marginRate;
        double unitMargin;
        /** Fee a unit traded (9012 checks a sell to close against it). */
        double fee;
        String underlyingCode;
        String underlyingName;
        /** A reverse repo code: lent (sold) for its face value, not held; days is its term. */
        boolean repo;
        int days;
        /** Spot gold (group XH): a sell sells what is held, as a stock's does, and never opens a short. */
        boolean spot;
    }

    static class Holder {
        String market;
        String account;
        String seat;
        boolean main;
    }

    static class Position {
        Contract contract;
        Holder holder;
        /** 0 long, 1 short. */
        int direction;
        long qty;
        long todayQty;
        /**
         * On a market that keeps 平今 (PING_JIN_MARKETS): the lots opened in this run, held apart
         * from those of the data (earlier ones) as a position and a row (503 '1') of their own.
         */
        boolean today;
        /** Held back by working sell/close orders and exercise orders. */
        long frozen;
        double avgPrice;
        /** Margin this position holds (futures, gold, spot, short options). */
        double margin;
    }

    static class Order {
        String no;
        String date;
        String time;
        Contract contract;
        Holder holder;
        char bs;
        char oc;
        double price;
        boolean marketPrice;
        long qty;
        long filled;
        double fillPrice;
        char status;
        /** Funds held back while the order works (buy, open). */
        double frozenFunds;
        /** Position quantity held back while the order works (sell, close). */
        Position frozenPosition;
        String flag125;
        String note = "";
        /** A margin buy financed by the credit line, and the credit it holds back while it works. */
        boolean financed;
        /** A margin buy that returns the shares bought against the short sales still owed (买券还券). */
        boolean repays;
        double frozenCredit;
        /** A margin account's short sale (融券卖出), and the shares to borrow it holds back while it works. */
        boolean shortSale;
        long frozenLend;
    }

    static class Deal {
        String no;
        Order order;
        String time;
        double price;
        long qty;
    }

    static class Exercise {
        String no;
        String time;
        Position position;
        long qty;
        char status;
        /** 261: '1' an exercise, '2' an abandon (放弃行权). */
        char type;
    }

    /** Underlying shares held for covered options, part of them locked. */
    static class Underlying {
        String market;
        String code;
        String name;
        long qty;
        long locked;
    }

    /** A covered lock (261 '3') or unlock ('4') of underlying shares; it takes effect at once. */
    static class Lock {
        String no;
        String time;
        Underlying underlying;
        char type;
        long qty;
    }

    /** A margin account's short sale (融券) still owed: the shares it sold short and must return. */
    static class ShortDebt {
        /** The debt's contract number (383). */
        String no;
        Contract contract;
        Holder holder;
        /** Shares sold short, at price, and those still owed. */
        long qty;
        double price;
        long owed;
        String expiry;
    }

    static class Subscription {
        String no;
        String time;
        JSONObject issue;
        Holder holder;
        long qty;
        long firstNumber;
        long numbers;
    }

    static class Account {
        String loginType;
        String id;
        String password;
        String fundPassword;
        String name;
        boolean locked;
        int wrongPasswords;
        double cash;
        /** Cash at the start of the day (the settlement statement's opening balance). */
        double startCash;
        /** Cash lent out by today's reverse repos, back at their maturity. */
        double lent;
        double frozen;
        double usedMargin;
        /** A margin account's credit line, what it owes for financed buys, and what working ones hold. */
        double creditLine;
        double financed;
        double creditFrozen;
        String confirmedStatementDate = "";
        /** Holder's personal info by 6032 field (address, post code, phones, e-mail, id card). */
        final JSONObject info = new JSONObject();
        /** Last risk test: rating, test date and expiry (20001), or null when never tested. */
        JSONObject risk;
        final Map<String, Long> newShareQuota = new HashMap<>();
        final List<Holder> holders = new ArrayList<>();
        final List<Position> positions = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final List<Deal> deals = new ArrayList<>();
        final List<Exercise> exercises = new ArrayList<>();
        final List<Underlying> underlyings = new ArrayList<>();
        final List<Lock> locks = new ArrayList<>();
        /** Codes (232) of the risk notices the customer confirmed. */
        final Set<String> confirmedNotices = new HashSet<>();
        final List<Subscription> subscriptions = new ArrayList<>();
        /** A margin account's short sales still owed (7006), repaid with shares held (7104). */
        final List<ShortDebt> shortDebts = new ArrayList<>();
        /** Shares a margin account may still borrow to sell short (7106), by contract. */
        final Map<Contract, Long> lendable = new LinkedHashMap<>();
        /**
         * What the checks after a login (20010, 20007, 9134, 6406) find for the holder: the entry's
         * "checks" (inadequacy, agreements, notices, idExpiry), and what the customer answered.
         */
        JSONObject checks = new JSONObject();
        final Set<String> answeredChecks = new HashSet<>();
        /** Auto exercise strategies (6109/6110) by protocol number (231), each a 6109 row. */
        final Map<String, JSONObject> strategies = new LinkedHashMap<>();
    }

    /** Last prices of the contracts. */
    interface PriceSource {
        /** @return the last price of contract, or NaN when none is known */
        double lastPrice(Contract contract);

        /** @return the name the quotes give contract, or null when they don't list it */
        default String name(Contract contract) {
            return null;
        }

        /** @return the codes the quotes list in quote market hqMarket (a chain), none when unknown */
        default List<String> codes(int hqMarket) {
            return new ArrayList<>();
        }
    }

    private final Map<String, Contract> mContracts = new LinkedHashMap<>();
    private final List<Account> mAccounts = new ArrayList<>();
    private final JSONArray mNewShares;
    private final JSONArray mRiskNotices;
    private final PriceSource mPrices;
    private final String mTradeDate;
    private int mNextOrderNo = 1;
    private int mNextDealNo = 1;
    private long mNextAllotmentNo = 10000001L;

    PbTradeBook(JSONObject data, PriceSource prices) {
        mPrices = prices;
        String date = data.getAsString("tradeDate");
        mTradeDate = date == null || date.isEmpty() ? new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) : date;
        for (Object o : array(data.get("contracts"))) {
            JSONObject j = (JSONObject) o;
            // a chain (no code) is every contract that the quotes list in its quote market (whose
            // code matches its pattern codes, when it has one: an exchange's stocks)
            List<String> codes = new ArrayList<>();
            if (j.containsKey("code") || mPrices == null) {
                codes.add(j.getAsString("code"));
            } else {
                codes.addAll(mPrices.codes((int) num(j, "hqMarket", 0)));
                codes.removeIf(code -> j.containsKey("codes") && !code.matches(j.getAsString("codes")));
            }
            for (String code : codes) {
                Contract c = new Contract();
                c.kind = j.getAsString("kind");
                c.accountKind = j.containsKey("accountKind") ? j.getAsString("accountKind") : c.kind;
                c.market = j.getAsString("market");
                c.hqMarket = (int) num(j, "hqMarket", 0);
                c.code = code;
                c.name = j.containsKey("name") || mPrices == null ? j.getAsString("name") : mPrices.name(c);
                c.ownPrice = num(j, "price", Double.NaN);
                c.multiplier = num(j, "multiplier", 1);
                c.tick = num(j, "tick", 0.01);
                c.marginRate = num(j, "marginRate", 0);
                c.unitMargin = num(j, "unitMargin", 0);
                c.fee = num(j, "fee", 0);
                c.underlyingCode = j.getAsString("underlyingCode");
                c.underlyingName = j.getAsString("underlyingName");
                c.repo = Boolean.TRUE.equals(j.get("repo"));
                c.days = (int) num(j, "days", 0);
                c.spot = Boolean.TRUE.equals(j.get("spot"));
                mContracts.put(key(c.market, c.code), c);
            }
        }
        mNewShares = array(data.get("newShares"));
        mRiskNotices = array(data.get("riskNotices"));
        for (Object o : array(data.get("accounts"))) {
            JSONObject j = (JSONObject) o;
            Account a = new Account();
            a.loginType = j.getAsString("loginType");
            a.id = j.getAsString("account");
            a.password = j.getAsString("password");
            a.fundPassword = j.getAsString("fundPassword");
            a.name = j.getAsString("name");
            a.locked = Boolean.TRUE.equals(j.get("locked"));
            a.cash = num(j, "cash", 0);
            a.creditLine = num(j, "creditLine", 0);
            a.startCash = a.cash;
            JSONObject info = j.get("info") instanceof JSONObject ? (JSONObject) j.get("info") : new JSONObject();
            for (String[] f : INFO_FIELDS) {
                a.info.put(f[1], info.getAsString(f[0]) == null ? "" : info.getAsString(f[0]));
            }
            a.risk = j.get("risk") instanceof JSONObject ? (JSONObject) j.get("risk") : null;
            a.checks = j.get("checks") instanceof JSONObject ? (JSONObject) j.get("checks") : new JSONObject();
            Object quota = j.get("newShareQuota");
            if (quota instanceof JSONObject) {
                for (Map.Entry<String, Object> e : ((JSONObject) quota).entrySet()) {
                    a.newShareQuota.put(e.getKey(), ((Number) e.getValue()).longValue());
                }
            }
            for (Object h : array(j.get("holders"))) {
                JSONObject hj = (JSONObject) h;
                Holder holder = new Holder();
                holder.market = hj.getAsString("market");
                holder.account = hj.getAsString("account");
                holder.seat = hj.getAsString("seat");
                holder.main = Boolean.TRUE.equals(hj.get("main"));
                a.holders.add(holder);
            }
            for (Object u : array(j.get("underlyings"))) {
                JSONObject uj = (JSONObject) u;
                Underlying und = new Underlying();
                und.market = uj.getAsString("market");
                und.code = uj.getAsString("code");
                und.name = uj.getAsString("name");
                und.qty = (long) num(uj, "qty", 0);
                und.locked = (long) num(uj, "locked", 0);
                a.underlyings.add(und);
            }
            for (Object p : array(j.get("positions"))) {
                JSONObject pj = (JSONObject) p;
                Contract c = mContracts.get(key(pj.getAsString("market"), pj.getAsString("code")));
                if (c == null) {
                    throw new IllegalArgumentException("position in an unknown contract: " + pj);
                }
                Position pos = new Position();
                pos.contract = c;
                pos.holder = holderFor(a, c.market, null);
                pos.direction = (int) num(pj, "direction", 0);
                pos.qty = (long) num(pj, "qty", 0);
                pos.todayQty = (long) num(pj, "todayQty", 0);
                pos.avgPrice = num(pj, "avgPrice", 0);
                if (usesMargin(c, pos.direction)) {
                    pos.margin = openMargin(c, pos.avgPrice, pos.qty);
                    a.usedMargin += pos.margin;
                }
                a.positions.add(pos);
            }
            for (Object d : array(j.get("shortDebts"))) {
                JSONObject dj = (JSONObject) d;
                ShortDebt debt = new ShortDebt();
                debt.contract = mContracts.get(key(dj.getAsString("market"), dj.getAsString("code")));
                if (debt.contract == null) {
                    throw new IllegalArgumentException("short debt in an unknown contract: " + dj);
                }
                debt.no = dj.getAsString("no");
                debt.holder = holderFor(a, debt.contract.market, null);
                debt.qty = (long) num(dj, "qty", 0);
                debt.owed = (long) num(dj, "owed", debt.qty);
                debt.price = num(dj, "price", 0);
                debt.expiry = dj.getAsString("expiry");
                a.shortDebts.add(debt);
            }
            for (Object l : array(j.get("lendable"))) {
                JSONObject lj = (JSONObject) l;
                Contract c = mContracts.get(key(lj.getAsString("market"), lj.getAsString("code")));
                if (c == null) {
                    throw new IllegalArgumentException("lendable shares of an unknown contract: " + lj);
                }
                a.lendable.put(c, (long) num(lj, "qty", 0));
            }
            for (Object st : array(j.get("strategies"))) {
                JSONObject sj = (JSONObject) st;
                JSONObject req = new JSONObject();
                req.put("54", sj.getAsString("market"));
                req.put("63", sj.getAsString("code"));
                req.put("273", sj.getAsString("strategy"));
                req.put("274", sj.getAsString("value"));
                req.put("230", sj.getAsString("qty"));
                req.put("288", sj.getAsString("scope"));
                req.put("275", "1");
                Result r = saveStrategy(a, req);
                if (r.code < 0) {
                    throw new IllegalArgumentException(r.message + ": " + sj);
                }
            }
            mAccounts.add(a);
        }
    }

    // ---------------------------------------------------------------- login and passwords

    /**
     * Checks a login: the account of loginType, found by its number, must exist, be unlocked and
     * have this password. Five wrong passwords in a row lock it.
     */
    Result login(String loginType, String accountNo, String password, Account[] out) {
        Account a = findAccount(loginType, accountNo);
        if (a == null) {
            return Result.error(-4, "账号不存在");
        }
        if (a.locked) {
            return Result.error(-3, "账户已锁定，请联系营业部");
        }
        if (!a.password.equals(password)) {
            a.wrongPasswords++;
            if (a.wrongPasswords >= MAX_WRONG_PASSWORDS) {
                a.locked = true;
                return Result.error(-3, "密码错误次数过多，账户已锁定");
            }
            return Result.error(-2, "密码错误，还可尝试" + (MAX_WRONG_PASSWORDS - a.wrongPasswords) + "次");
        }
        a.wrongPasswords = 0;
        out[0] = a;
        JSONObject row = new JSONObject();
        row.put("51", a.id);
        row.put("74", a.name);
        row.put("75", mTradeDate);
        row.put("76", mTradeDate);
        row.put("688", "2");
        return Result.ok("登录成功", rows(row));
    }

    /** Session id of a login (field 4). */
    String newSession(Account a, int connection) {
        return a.id + "-" + connection;
    }

    /** 6023: changes the trade password (type 2) or the fund password (type 1). */
    Result changePassword(Account a, JSONObject req) {
        String oldPwd = str(req, "253");
        String newPwd = str(req, "166");
        boolean fund = "1".equals(str(req, "167"));
        String current = fund ? a.fundPassword : a.password;
        if (!current.equals(oldPwd)) {
            return Result.error(-2, "原密码错误");
        }
        if (newPwd.isEmpty()) {
            return Result.error(-1, "新密码不能为空");
        }
        if (fund) {
            a.fundPassword = newPwd;
        } else {
            a.password = newPwd;
        }
        return Result.ok("密码修改成功", null);
    }

    /** 6071: the customer confirms the settlement statement ("248:yyyyMMdd"). */
    Result confirmStatement(Account a, String data) {
        int colon = data == null ? -1 : data.indexOf(':');
        a.confirmedStatementDate = colon < 0 ? mTradeDate : data.substring(colon + 1).trim();
        return Result.ok("结算单已确认", null);
    }

    /**
     * 6072: the settlement statement of the trade date asked for (171 to 172) as lines of text
     * (360 each): the day's deals, the positions and the funds from the opening balance on. Only
     * today's is kept.
     */
    Result statement(Account a, JSONObject req) {
        String from = str(req, "171");
        String to = str(req, "172");
        if ((!from.isEmpty() && from.compareTo(mTradeDate) > 0) || (!to.isEmpty() && to.compareTo(mTradeDate) < 0)) {
            return Result.error(-1, "没有" + (to.isEmpty() ? from : to) + "的结算单");
        }
        JSONArray lines = new JSONArray();
        line(lines, "交易结算单 " + mTradeDate);
        line(lines, "客户号：" + a.id + " 客户名称：" + a.name);
        line(lines, "成交明细：" + (a.deals.isEmpty() ? "无" : ""));
        for (Deal d : a.deals) {
            Contract c = d.order.contract;
            String side = (d.order.bs == '0' ? "买" : "卖") + (STOCK.equals(c.kind) || c.spot ? "" : (d.order.oc == '0' ? "开" : "平"));
            line(lines, d.time + " " + c.code + " " + c.name + " " + side + " " + d.qty + "@" + price(c, d.price)
                    + " 成交额" + money2(d.price * d.qty * c.multiplier));
        }
        line(lines, "持仓明细：" + (a.positions.isEmpty() ? "无" : ""));
        for (Position p : a.positions) {
            Contract c = p.contract;
            line(lines, c.code + " " + c.name + " " + (p.direction == 0 ? "多" : "空") + " " + p.qty + " 均价"
                    + price(c, p.avgPrice) + " 保证金" + money2(p.margin));
        }
        JSONObject funds = (JSONObject) money(a).rows.get(0);
        line(lines, "上日结存：" + money2(a.startCash));
        line(lines, "当日结存：" + money2(a.cash));
        line(lines, "浮动盈亏：" + funds.getAsString("101"));
        line(lines, "客户权益：" + funds.getAsString("97"));
        line(lines, "保证金占用：" + funds.getAsString("152"));
        line(lines, "可用资金：" + funds.getAsString("93"));
        return Result.ok("", lines);
    }

    private static void line(JSONArray lines, String text) {
        JSONObject row = new JSONObject();
        row.put("360", text + "\n");
        lines.add(row);
    }

    // ---------------------------------------------------------------- queries

    /** 6012: funds. */
    Result money(Account a) {
        JSONObject row = new JSONObject();
        double available = a.cash - a.frozen - a.usedMargin;
        double floatPL = 0;
        double marketValue = 0;
        double optionValue = 0;
        for (Position p : a.positions) {
            double last = lastPrice(p.contract);
            floatPL += floatingPL(p, last);
            marketValue += last * p.qty * p.contract.multiplier;
            if (OPTION.equals(p.contract.kind)) {
                optionValue += (p.direction == 0 ? 1 : -1) * last * p.qty * p.contract.multiplier;
            }
        }
        double equity;
        if (STOCK.equals(kindOf(a))) {
            double owedValue = 0;
            for (ShortDebt d : a.shortDebts) {
                owedValue += lastPrice(d.contract) * d.owed;
            }
            equity = a.cash + a.lent + marketValue - a.financed - owedValue;
            row.put("96", money2(marketValue));
            row.put("457", money2(floatPL));
        } else if (OPTION.equals(kindOf(a))) {
            equity = a.cash + optionValue;
        } else {
            equity = a.cash + floatPL;
        }
        row.put("56", "0");
        row.put("93", money2(available));
        row.put("94", money2(a.frozen));
        row.put("97", money2(equity));
        row.put("101", money2(floatPL));
        row.put("102", money2(a.frozen));
        row.put("111", money2(available));
        row.put("152", money2(a.usedMargin));
        // the risk (margin used of the equity) as a percent, which the app shows as it is
        row.put("345", (equity > 0 ? money2(a.usedMargin / equity * 100) : "0.00") + "%");
        return Result.ok("", rows(row));
    }

    /** 6014: positions, optionally of one contract (54 and 63). */
    Result positions(Account a, JSONObject req) {
        String market = str(req, "54");
        String code = str(req, "63");
        JSONArray list = new JSONArray();
        for (Position p : a.positions) {
            if (!market.isEmpty() && !code.isEmpty()
                    && !(p.contract.market.equals(market) && p.contract.code.equals(code))) {
                continue;
            }
            list.add(positionRow(p));
        }
        return Result.ok("", list);
    }

    /** 6019: today's orders. */
    Result orders(Account a) {
        JSONArray list = new JSONArray();
        for (Order o : a.orders) {
            list.add(orderRow(o));
        }
        return Result.ok("", list);
    }

    /** 6013: today's deals. */
    Result deals(Account a) {
        JSONArray list = new JSONArray();
        for (Deal d : a.deals) {
            list.add(dealRow(d));
        }
        return Result.ok("", list);
    }

    /**
     * 6052/6053: orders or deals between the dates 171 and 172 (yyyyMMdd); the server keeps only
     * today's, so only those within the range are listed.
     */
    Result history(Account a, JSONObject req, boolean dealsWanted) {
        String from = str(req, "171");
        String to = str(req, "172");
        boolean inRange = (from.isEmpty() || from.compareTo(mTradeDate) <= 0) && (to.isEmpty() || to.compareTo(mTradeDate) >= 0);
        if (!inRange) {
            return Result.ok("", null);
        }
        return dealsWanted ? deals(a) : orders(a);
    }

    /** 6040: holder accounts. */
    Result holders(Account a) {
        JSONArray list = new JSONArray();
        for (Holder h : a.holders) {
            JSONObject row = new JSONObject();
            row.put("52", h.account);
            row.put("54", h.market);
            row.put("55", marketName(h.market));
            row.put("161", h.seat);
            row.put("168", h.main ? "1" : "0");
            list.add(row);
        }
        return Result.ok("", list);
    }

    /** 6018: the contracts this account can trade. */
    Result contracts(Account a) {
        String kind = kindOf(a);
        JSONArray list = new JSONArray();
        for (Contract c : mContracts.values()) {
            if (!c.accountKind.equals(kind)) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("63", c.code);
            row.put("64", c.name);
            row.put("54", c.market);
            row.put("244", fmt(c.multiplier, 0));
            row.put("245", price(c, c.tick));
            row.put("280", money2(unitMargin(c, lastPrice(c))));
            if (c.underlyingCode != null) {
                row.put("121", c.underlyingCode);
                row.put("122", c.underlyingName);
            }
            list.add(row);
        }
        return Result.ok("", list);
    }

    /** The personal info items of the data file and their 6032 fields; the first five can be changed. */
    private static final String[][] INFO_FIELDS = {{"address", "929"}, {"postCode", "930"}, {"tel", "414"},
            {"mobile", "281"}, {"email", "920"}, {"idType", "407"}, {"idNumber", "310"}};

    /** 6032: the holder's personal info. */
    Result personalInfo(Account a) {
        JSONObject row = new JSONObject();
        row.put("51", a.id);
        row.put("74", a.name);
        row.putAll(a.info);
        return Result.ok("", rows(row));
    }

    /** 20009: changes the personal info; the id card (407, 310) must be the holder's. */
    Result changePersonalInfo(Account a, JSONObject req) {
        if (!str(req, "407").equals(a.info.getAsString("407")) || !str(req, "310").equals(a.info.getAsString("310"))) {
            return Result.error(-1, "证件信息不符");
        }
        for (int i = 0; i < 5; i++) {
            a.info.put(INFO_FIELDS[i][1], str(req, INFO_FIELDS[i][1]));
        }
        return Result.ok("修改成功", null);
    }

    /** 20001: the last risk test, 572 level, 574 rating, 575 test date, 610 expiry; none when never tested. */
    Result riskTest(Account a) {
        if (a.risk == null) {
            return Result.ok("", null);
        }
        JSONObject row = new JSONObject();
        row.put("572", a.risk.getAsString("level"));
        row.put("574", a.risk.getAsString("rating"));
        row.put("575", a.risk.getAsString("testDate"));
        row.put("610", a.risk.getAsString("expiry"));
        // 976 "1": an agreement waits to be signed (20007)
        row.put("976", agreementsToSign(a, "").isEmpty() ? "0" : "1");
        return Result.ok("", rows(row));
    }

    /** 20005: the risk notices of the data file, 241 "1" for those the customer confirmed. */
    Result riskNotices(Account a) {
        JSONArray list = new JSONArray();
        for (Object o : mRiskNotices) {
            JSONObject n = (JSONObject) o;
            JSONObject row = new JSONObject();
            row.put("232", n.getAsString("code"));
            row.put("233", n.getAsString("version"));
            row.put("905", n.getAsString("business"));
            row.put("234", n.getAsString("title"));
            row.put("243", n.getAsString("content"));
            row.put("241", a.confirmedNotices.contains(n.getAsString("code")) ? "1" : "0");
            list.add(row);
        }
        return Result.ok("", list);
    }

    /** 20006: the customer confirms the risk notice 232. */
    Result confirmRiskNotice(Account a, JSONObject req) {
        String code = str(req, "232");
        for (Object o : mRiskNotices) {
            if (code.equals(((JSONObject) o).getAsString("code"))) {
                a.confirmedNotices.add(code);
                return Result.ok("已确认", null);
            }
        }
        return Result.error(-1, "风险通知" + code + "不存在");
    }

    /** 6091: notices for the customer; this server has none. */
    Result notices(Account a) {
        return Result.ok("", null);
    }

    /**
     * 6044: how many can be bought/opened (with the funds) or sold/closed (from the positions) at
     * price 129 (the last price when none is given).
     */
    Result available(Account a, JSONObject req) {
        Contract c = mContracts.get(key(str(req, "54"), str(req, "63")));
        if (c == null) {
            return Result.error(-1, "合约不存在");
        }
        boolean[] financed = new boolean[1];
        char bs = side(a, req, '0', financed);
        char oc = chr(req, "117", '0');
        double price = dbl(req, "129");
        if (!(price > 0)) {
            price = lastPrice(c);
        }
        long n;
        if (bs != '0' && bs != '1') {
            return Result.error(-1, "不支持的委托类别");
        }
        if (isShortSale(a, req)) {
            n = lendable(a, c) / 100 * 100;
        } else if (isClosing(c, bs, oc)) {
            Position p = findPosition(a, c, closedDirection(c, bs), closesToday(c, oc));
            n = p == null ? 0 : closable(p, c);
        } else {
            double each = fundsPerUnit(c, bs, price);
            double free = financed[0] ? a.creditLine - a.financed - a.creditFrozen : a.cash - a.frozen - a.usedMargin;
            n = each > 0 && free > 0 ? (long) Math.floor(free / each + 1e-9) : 0;
            if (STOCK.equals(c.kind) && !c.repo) {
                n = n / 100 * 100;
            }
        }
        JSONObject row = new JSONObject();
        row.put("54", c.market);
        row.put("63", c.code);
        row.put("250", String.valueOf(n));
        return Result.ok("", rows(row));
    }

    // ---------------------------------------------------------------- orders

    /**
     * 6021: places an order. Returns the answer; the new order (when accepted) is in out[0], and
     * out[1] is set to it again when it filled at once.
     */
    Result placeOrder(Account a, JSONObject req, Order[] out) {
        Contract c = mContracts.get(key(str(req, "54"), str(req, "63")));
        if (c == null) {
            return Result.error(-1, "合约不存在：" + str(req, "63"));
        }
        if (!c.accountKind.equals(kindOf(a))) {
            return Result.error(-1, "该账户不能交易此合约");
        }
        boolean[] financed = new boolean[1];
        char bs = side(a, req, ' ', financed);
        if (bs != '0' && bs != '1') {
            return Result.error(-1, "不支持的委托类别");
        }
        char oc = chr(req, "117", '0');
        long qty = (long) dbl(req, "130");
        if (qty <= 0 || qty != dbl(req, "130")) {
            return Result.error(-1, "委托数量无效");
        }
        Holder holder = holderFor(a, c.market, str(req, "52"));
        if (holder == null) {
            return Result.error(-1, "没有" + marketName(c.market) + "的股东账号");
        }
        double last = lastPrice(c);
        boolean marketPrice = isMarketPrice(req);
        double price = marketPrice ? last : dbl(req, "129");
        if (!(price > 0)) {
            return marketPrice ? Result.error(-1, "没有最新价，不能按市价委托") : Result.error(-1, "委托价格无效");
        }

        Order o = new Order();
        o.contract = c;
        o.holder = holder;
        o.bs = bs;
        o.oc = STOCK.equals(c.kind) ? (bs == '0' ? '0' : '1') : oc;
        o.price = price;
        o.marketPrice = marketPrice;
        o.qty = qty;
        o.flag125 = str(req, "125").isEmpty() ? "0" : str(req, "125");
        o.repays = "5".equals(a.loginType) && chr(req, "112", ' ') == 'c';
        if (o.repays && qty > owed(a, c)) {
            return Result.error(-1, "买券还券数量超过应还数量" + owed(a, c));
        }
        o.shortSale = isShortSale(a, req);
        if (o.shortSale) {
            if (qty % 100 != 0) {
                return Result.error(-1, "融券卖出数量必须为100股的整数倍");
            }
            if (qty > lendable(a, c)) {
                return Result.error(-1, "可融券数量不足，可融" + lendable(a, c));
            }
            o.frozenLend = qty;
            a.lendable.put(c, lendable(a, c) - qty);
        } else if (isClosing(c, bs, o.oc)) {
            Position p = findPosition(a, c, closedDirection(c, bs), closesToday(c, o.oc));
            long can = p == null ? 0 : closable(p, c);
            if (qty > can) {
                return Result.error(-1, (STOCK.equals(c.kind) || c.spot ? "可卖数量不足，可卖" : "可平仓数量不足，可平") + can);
            }
            if (OPTION.equals(c.kind) && bs == '0') {
                double premium = price * qty * c.multiplier;
                if (premium > a.cash - a.frozen - a.usedMargin + 1e-6) {
                    return Result.error(-1, "可用资金不足");
                }
                o.frozenFunds = premium;
            }
            p.frozen += qty;
            o.frozenPosition = p;
        } else {
            if (STOCK.equals(c.kind) && !c.repo && qty % 100 != 0) {
                return Result.error(-1, "买入数量必须为100股的整数倍");
            }
            double need = fundsPerUnit(c, bs, price) * qty;
            if (financed[0]) {
                if (need > a.creditLine - a.financed - a.creditFrozen + 1e-6) {
                    return Result.error(-1, "可用融资额度不足");
                }
                o.financed = true;
                o.frozenCredit = need;
                a.creditFrozen += need;
            } else if (need > a.cash - a.frozen - a.usedMargin + 1e-6) {
                return Result.error(-1, "可用资金不足");
            } else {
                o.frozenFunds = need;
            }
        }
        a.frozen += o.frozenFunds;
        o.no = String.valueOf(mNextOrderNo++);
        o.date = mTradeDate;
        o.time = now();
        o.status = ST_WORKING;
        a.orders.add(o);
        out[0] = o;
        if (crosses(o, last)) {
            fill(a, o, last);
            out[1] = o;
        }
        JSONObject row = new JSONObject();
        row.put("65", o.no);
        return Result.ok(o.status == ST_FILLED ? "委托已成交" : "委托已提交", rows(row));
    }

    /**
     * 9124: a reverse repo, that is a sell (112 'D', as the order page's sell tab sends it) of 130
     * units of the repo code 63 at the rate 129; each unit lends 100 of cash once it fills. Answered
     * as 6021.
     */
    Result lend(Account a, JSONObject req, Order[] out) {
        Contract c = mContracts.get(key(str(req, "54"), str(req, "63")));
        if (c == null || !c.repo) {
            return Result.error(-1, "不是逆回购代码：" + str(req, "63"));
        }
        // 'C' (the buy tab's flag) would borrow, which the reverse repo is not
        if (!"D".equals(str(req, "112"))) {
            return Result.error(-1, "逆回购只能融券（卖出）：" + str(req, "112"));
        }
        JSONObject sell = new JSONObject(req);
        sell.put("112", "1");
        return placeOrder(a, sell, out);
    }

    /** 9133: the days the cash of a reverse repo of 63 stays lent. */
    Result repoDays(Account a, JSONObject req) {
        Contract c = mContracts.get(key(str(req, "54"), str(req, "63")));
        if (c == null || !c.repo) {
            return Result.error(-1, "不是逆回购代码：" + str(req, "63"));
        }
        JSONObject row = new JSONObject();
        row.put("915", String.valueOf(c.days));
        return Result.ok("", rows(row));
    }

    /** 6022: cancels a working order (65). The cancelled order is put in out[0]. */
    Result cancelOrder(Account a, JSONObject req, Order[] out) {
        String no = str(req, "65");
        for (Order o : a.orders) {
            if (!o.no.equals(no)) {
                continue;
            }
            if (o.status != ST_WORKING) {
                return Result.error(-1, "委托" + no + statusName(o.status) + "，不能撤单");
            }
            release(a, o);
            o.status = ST_CANCELLED;
            o.note = "用户撤单";
            out[0] = o;
            JSONObject row = new JSONObject();
            row.put("65", o.no);
            return Result.ok("撤单成功", rows(row));
        }
        return Result.error(-1, "委托" + no + "不存在");
    }

    /**
     * Fills the working orders of a that the last price now crosses.
     *
     * @return the orders that filled
     */
    List<Order> matchWorking(Account a) {
        List<Order> filled = new ArrayList<>();
        for (Order o : a.orders) {
            if (o.status != ST_WORKING) {
                continue;
            }
            double last = lastPrice(o.contract);
            if (crosses(o, last)) {
                fill(a, o, last);
                filled.add(o);
            }
        }
        return filled;
    }

    private boolean crosses(Order o, double last) {
        if (Double.isNaN(last) || !(last > 0)) {
            return false;
        }
        return o.marketPrice || (o.bs == '0' ? o.price >= last - 1e-9 : o.price <= last + 1e-9);
    }

    private void fill(Account a, Order o, double price) {
        Contract c = o.contract;
        release(a, o);
        double mult = c.multiplier;
        if (c.repo) {
            // the cash is out on loan until the repo matures
            a.cash -= REPO_FACE * o.qty;
            a.lent += REPO_FACE * o.qty;
        } else if (o.shortSale) {
            // the borrowed shares are sold: the proceeds come in and the shares are owed
            a.lendable.put(c, lendable(a, c) - o.qty);
            a.cash += price * o.qty;
            ShortDebt debt = new ShortDebt();
            debt.no = String.format(Locale.US, "RQ%04d", a.shortDebts.size() + 1);
            debt.contract = c;
            debt.holder = o.holder;
            debt.qty = o.qty;
            debt.owed = o.qty;
            debt.price = price;
            debt.expiry = shortDebtExpiry();
            a.shortDebts.add(debt);
        } else if (o.repays) {
            // the shares bought go back against the short sales, oldest first
            a.cash -= price * o.qty;
            long left = o.qty;
            for (ShortDebt d : a.shortDebts) {
                long n = d.contract == c ? Math.min(left, d.owed) : 0;
                d.owed -= n;
                left -= n;
            }
        } else if (isClosing(c, o.bs, o.oc)) {
            Position p = findPosition(a, c, closedDirection(c, o.bs), closesToday(c, o.oc));
            double sign = p.direction == 0 ? 1 : -1;
            if (STOCK.equals(c.kind)) {
                a.cash += price * o.qty;
            } else if (OPTION.equals(c.kind)) {
                a.cash += (p.direction == 0 ? 1 : -1) * price * o.qty * mult;
            } else {
                a.cash += (price - p.avgPrice) * o.qty * mult * sign;
            }
            if (p.margin > 0) {
                double m = p.margin * o.qty / p.qty;
                p.margin -= m;
                a.usedMargin -= m;
            }
            p.qty -= o.qty;
            p.todayQty = Math.min(p.todayQty, p.qty);
            if (p.qty == 0) {
                a.positions.remove(p);
            }
        } else {
            int direction = STOCK.equals(c.kind) ? 0 : (o.bs == '0' ? 0 : 1);
            boolean today = PING_JIN_MARKETS.contains(c.market);
            Position p = findPosition(a, c, direction, today);
            if (p == null) {
                p = new Position();
                p.contract = c;
                p.holder = o.holder;
                p.direction = direction;
                p.today = today;
                a.positions.add(p);
            }
            if (o.financed) {
                a.financed += price * o.qty;
            } else if (STOCK.equals(c.kind)) {
                a.cash -= price * o.qty;
            } else if (OPTION.equals(c.kind)) {
                a.cash += (direction == 0 ? -1 : 1) * price * o.qty * mult;
            }
            if (usesMargin(c, direction)) {
                double m = openMargin(c, price, o.qty);
                p.margin += m;
                a.usedMargin += m;
            }
            p.avgPrice = (p.avgPrice * p.qty + price * o.qty) / (p.qty + o.qty);
            p.qty += o.qty;
            p.todayQty += o.qty;
        }
        o.filled = o.qty;
        o.fillPrice = price;
        o.status = ST_FILLED;
        Deal d = new Deal();
        d.no = String.valueOf(mNextDealNo++);
        d.order = o;
        d.time = now();
        d.price = price;
        d.qty = o.qty;
        a.deals.add(d);
    }

    /** Gives back what a working order held (funds, position quantity). */
    private void release(Account a, Order o) {
        a.frozen -= o.frozenFunds;
        a.creditFrozen -= o.frozenCredit;
        o.frozenCredit = 0;
        o.frozenFunds = 0;
        if (o.frozenLend > 0) {
            a.lendable.put(o.contract, lendable(a, o.contract) + o.frozenLend);
            o.frozenLend = 0;
        }
        if (o.frozenPosition != null) {
            o.frozenPosition.frozen -= o.qty;
            o.frozenPosition = null;
        }
    }

    // ---------------------------------------------------------------- options exercise

    /** 6102: how many of a long option position can be exercised. */
    Result exercisable(Account a, JSONObject req) {
        Contract c = mContracts.get(key(str(req, "54"), str(req, "63")));
        if (c == null || !OPTION.equals(c.kind)) {
            return Result.error(-1, "合约不存在");
        }
        Position p = findPosition(a, c, 0);
        long n = p == null ? 0 : closable(p, c);
        JSONObject row = new JSONObject();
        row.put("54", c.market);
        row.put("63", c.code);
        row.put("64", c.name);
        row.put("262", String.valueOf(n));
        row.put("130", String.valueOf(n));
        return Result.ok("", rows(row));
    }

    /**
     * 6100: an exercise (261 '1') or abandon ('2') order for 230 contracts of a long position; it
     * waits for expiry.
     */
    Result exercise(Account a, JSONObject req) {
        Contract c = mContracts.get(key(str(req, "54"), str(req, "63")));
        if (c == null || !OPTION.equals(c.kind)) {
            return Result.error(-1, "合约不存在");
        }
        char type = chr(req, "261", '1');
        if (type != '1' && type != '2') {
            return Result.error(-1, "不支持的行权类别" + type);
        }
        String what = type == '1' ? "行权" : "放弃行权";
        long qty = (long) dbl(req, "230");
        Position p = findPosition(a, c, 0);
        long can = p == null ? 0 : closable(p, c);
        if (qty <= 0) {
            return Result.error(-1, what + "数量无效");
        }
        if (qty > can) {
            return Result.error(-1, "可" + what + "数量不足，可" + what + can);
        }
        Exercise e = new Exercise();
        e.no = String.valueOf(mNextOrderNo++);
        e.time = now();
        e.position = p;
        e.qty = qty;
        e.status = ST_WORKING;
        e.type = type;
        p.frozen += qty;
        a.exercises.add(e);
        JSONObject row = new JSONObject();
        row.put("65", e.no);
        return Result.ok(what + "委托已提交", rows(row));
    }

    /** 6101: cancels an exercise order (65). */
    Result cancelExercise(Account a, JSONObject req) {
        String no = str(req, "65");
        for (Exercise e : a.exercises) {
            if (e.no.equals(no)) {
                if (e.status != ST_WORKING) {
                    return Result.error(-1, "行权委托" + no + "不能撤销");
                }
                e.status = ST_CANCELLED;
                e.position.frozen -= e.qty;
                return Result.ok("行权撤单成功", null);
            }
        }
        return Result.error(-1, "行权委托" + no + "不存在");
    }

    /** 6103: the non-trade orders: exercises (261 '1') and abandons ('2'), then covered locks ('3') and unlocks ('4'). */
    Result exercises(Account a) {
        JSONArray list = new JSONArray();
        for (Exercise e : a.exercises) {
            Contract c = e.position.contract;
            JSONObject row = new JSONObject();
            row.put("65", e.no);
            row.put("63", c.code);
            row.put("64", c.name);
            row.put("54", c.market);
            row.put("52", e.position.holder == null ? "" : e.position.holder.account);
            row.put("162", e.position.holder == null ? "" : e.position.holder.seat);
            row.put("130", String.valueOf(e.qty));
            row.put("117", "1");
            row.put("261", String.valueOf(e.type));
            row.put("163", "");
            row.put("156", String.valueOf(e.status));
            row.put("157", statusName(e.status));
            row.put("159", e.time);
            list.add(row);
        }
        for (Lock l : a.locks) {
            Underlying u = l.underlying;
            Holder h = holderFor(a, u.market, null);
            JSONObject row = new JSONObject();
            row.put("65", l.no);
            row.put("63", u.code);
            row.put("64", u.name);
            row.put("54", u.market);
            row.put("52", h == null ? "" : h.account);
            row.put("130", String.valueOf(l.qty));
            row.put("261", String.valueOf(l.type));
            row.put("156", String.valueOf(ST_FILLED));
            row.put("157", statusName(ST_FILLED));
            row.put("159", l.time);
            list.add(row);
        }
        return Result.ok("", list);
    }

    // ---------------------------------------------------------------- covered locks

    /** 6106: the underlying shares for covered options, 267 free and 268 locked. */
    Result underlyings(Account a) {
        JSONArray list = new JSONArray();
        for (Underlying u : a.underlyings) {
            Holder h = holderFor(a, u.market, null);
            JSONObject row = new JSONObject();
            row.put("63", u.code);
            row.put("64", u.name);
            row.put("54", u.market);
            row.put("52", h == null ? "" : h.account);
            row.put("135", String.valueOf(u.qty));
            row.put("267", String.valueOf(u.qty - u.locked));
            row.put("268", String.valueOf(u.locked));
            list.add(row);
        }
        return Result.ok("", list);
    }

    /**
     * 6104: how many underlying shares (54, 63) can be locked (252 '3') or unlocked ('4'), in 265;
     * the answer names the kind in its own 252.
     */
    Result lockable(Account a, JSONObject req) {
        Underlying u = findUnderlying(a, str(req, "54"), str(req, "63"));
        if (u == null) {
            return Result.error(-1, "没有该标的证券持仓");
        }
        char type = chr(req, "252", '3');
        JSONObject row = new JSONObject();
        row.put("54", u.market);
        row.put("63", u.code);
        row.put("265", String.valueOf(type == '4' ? u.locked : u.qty - u.locked));
        Result r = Result.ok("", rows(row));
        r.head.put("252", String.valueOf(type));
        return r;
    }

    /** 6105: locks (252 '3') or unlocks ('4') 265 underlying shares (54, 63). */
    Result lock(Account a, JSONObject req) {
        Underlying u = findUnderlying(a, str(req, "54"), str(req, "63"));
        if (u == null) {
            return Result.error(-1, "没有该标的证券持仓");
        }
        char type = chr(req, "252", ' ');
        if (type != '3' && type != '4') {
            return Result.error(-1, "不支持的锁定类别");
        }
        String what = type == '3' ? "锁定" : "解锁";
        long qty = (long) dbl(req, "265");
        long can = type == '3' ? u.qty - u.locked : u.locked;
        if (qty <= 0) {
            return Result.error(-1, what + "数量无效");
        }
        if (qty > can) {
            return Result.error(-1, "可" + what + "数量不足，可" + what + can);
        }
        u.locked += type == '3' ? qty : -qty;
        Lock l = new Lock();
        l.no = String.valueOf(mNextOrderNo++);
        l.time = now();
        l.underlying = u;
        l.type = type;
        l.qty = qty;
        a.locks.add(l);
        JSONObject row = new JSONObject();
        row.put("65", l.no);
        return Result.ok(what + "委托已提交", rows(row));
    }

    private static Underlying findUnderlying(Account a, String market, String code) {
        for (Underlying u : a.underlyings) {
            if (u.market.equals(market) && u.code.equals(code)) {
                return u;
            }
        }
        return null;
    }

    /** 6107/6108: assignments; none happen before expiry. */
    Result assignments(Account a) {
        return Result.ok("", null);
    }

    /**
     * 9012: the cost check before a sell to close of 130 at 129 (at market, 127 other than '0', at
     * 482): 480 is 1 when what the sale brings doesn't cover its fee (the contract's fee a unit).
     */
    Result costCheck(Account a, JSONObject req) {
        Contract c = mContracts.get(key(str(req, "54"), str(req, "63")));
        if (c == null) {
            return Result.error(-1, "合约不存在：" + str(req, "63"));
        }
        double qty = dbl(req, "130");
        double proceeds = dbl(req, isMarketPrice(req) ? "482" : "129") * qty * c.multiplier;
        JSONObject row = new JSONObject();
        row.put("480", proceeds < c.fee * qty - 1e-6 ? "1" : "0");
        return Result.ok("", rows(row));
    }

    // ---------------------------------------------------------------- short sales (margin)

    /** 7006: the short sales still owed, each with what it sold (591 at 129) and owes (602). */
    Result shortDebts(Account a) {
        JSONArray list = new JSONArray();
        for (ShortDebt d : a.shortDebts) {
            if (d.owed <= 0) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("383", d.no);
            row.put("54", d.contract.market);
            row.put("52", d.holder == null ? "" : d.holder.account);
            row.put("512", d.contract.code);
            row.put("513", d.contract.name);
            row.put("591", String.valueOf(d.qty));
            row.put("129", price(d.contract, d.price));
            row.put("602", String.valueOf(d.owed));
            row.put("610", d.expiry);
            list.add(row);
        }
        return Result.ok("", list);
    }

    /** Shares of c that a's short sales still owe. */
    private static long owed(Account a, Contract c) {
        long n = 0;
        for (ShortDebt d : a.shortDebts) {
            n += d.contract == c ? d.owed : 0;
        }
        return n;
    }

    /** A margin account's order or quantity query of kind 'b': a short sale of borrowed shares. */
    private static boolean isShortSale(Account a, JSONObject req) {
        return "5".equals(a.loginType) && chr(req, "112", ' ') == 'b';
    }

    /** Shares of c that a may still borrow to sell short. */
    private static long lendable(Account a, Contract c) {
        Long n = a.lendable.get(c);
        return n == null ? 0 : n;
    }

    /** A short sale made today is owed within six months. */
    private String shortDebtExpiry() {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime(f.parse(mTradeDate));
            cal.add(java.util.Calendar.MONTH, 6);
            return f.format(cal.getTime());
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    /** 7106: the shares that can be borrowed to sell short (融券标的), 137 how many still can. */
    Result lendableShares(Account a) {
        JSONArray list = new JSONArray();
        for (Map.Entry<Contract, Long> e : a.lendable.entrySet()) {
            Contract c = e.getKey();
            JSONObject row = new JSONObject();
            row.put("54", c.market);
            row.put("55", marketName(c.market));
            row.put("512", c.code);
            row.put("513", c.name);
            row.put("137", String.valueOf(e.getValue()));
            list.add(row);
        }
        return Result.ok("", list);
    }

    /**
     * 7104: returns 607 shares held of 512 against the short sale 383 (现券还券): no more than it
     * still owes nor than can be sold of the shares held.
     */
    Result returnShares(Account a, JSONObject req) {
        ShortDebt debt = null;
        for (ShortDebt d : a.shortDebts) {
            if (d.no.equals(str(req, "383")) && d.contract.code.equals(str(req, "512")) && d.owed > 0) {
                debt = d;
            }
        }
        if (debt == null) {
            return Result.error(-1, "融券合约不存在：" + str(req, "383"));
        }
        long qty = (long) dbl(req, "607");
        if (qty <= 0 || qty != dbl(req, "607")) {
            return Result.error(-1, "还券数量无效");
        }
        if (qty > debt.owed) {
            return Result.error(-1, "还券数量超过应还数量" + debt.owed);
        }
        Position p = findPosition(a, debt.contract, 0);
        long can = p == null ? 0 : closable(p, debt.contract);
        if (qty > can) {
            return Result.error(-1, "可还券数量不足，可还" + can);
        }
        p.qty -= qty;
        if (p.qty == 0) {
            a.positions.remove(p);
        }
        debt.owed -= qty;
        Result r = Result.ok("还券成功", null);
        r.head.put("65", String.valueOf(mNextOrderNo++));
        return r;
    }

    // ---------------------------------------------------------------- new shares

    /** 9112: today's new-share issues. */
    Result newShares() {
        JSONArray list = new JSONArray();
        for (Object o : mNewShares) {
            JSONObject issue = (JSONObject) o;
            JSONObject row = new JSONObject();
            row.put("54", issue.getAsString("market"));
            row.put("512", issue.getAsString("code"));
            row.put("513", issue.getAsString("name"));
            row.put("562", issue.getAsString("price"));
            row.put("563", issue.getAsString("maxQty"));
            list.add(row);
        }
        return Result.ok("", list);
    }

    /** 9118: the account's subscription quota per market. */
    Result newShareQuota(Account a) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Long> e : a.newShareQuota.entrySet()) {
            JSONObject row = new JSONObject();
            row.put("54", e.getKey());
            row.put("559", String.valueOf(e.getValue()));
            list.add(row);
        }
        return Result.ok("", list);
    }

    /** 9117: subscribes 130 shares of issue 63 in market 54 (one subscription per issue). */
    Result subscribe(Account a, JSONObject req) {
        String market = str(req, "54");
        String code = str(req, "63");
        JSONObject issue = null;
        for (Object o : mNewShares) {
            JSONObject j = (JSONObject) o;
            if (market.equals(j.getAsString("market")) && code.equals(j.getAsString("code"))) {
                issue = j;
            }
        }
        if (issue == null) {
            return Result.error(-1, "今日没有该新股发行：" + code);
        }
        for (Subscription s : a.subscriptions) {
            if (s.issue == issue) {
                return Result.error(-1, "该新股已申购，不能重复申购");
            }
        }
        Holder holder = holderFor(a, market, str(req, "52"));
        if (holder == null) {
            return Result.error(-1, "没有" + marketName(market) + "的股东账号");
        }
        long qty = (long) dbl(req, "130");
        long unit = (long) num(issue, "unit", 500);
        long max = Math.min((long) num(issue, "maxQty", 0), a.newShareQuota.containsKey(market) ? a.newShareQuota.get(market) : 0);
        if (qty <= 0 || qty % unit != 0) {
            return Result.error(-1, "申购数量必须为" + unit + "的整数倍");
        }
        if (qty > max) {
            return Result.error(-1, "申购数量超过上限" + max);
        }
        Subscription s = new Subscription();
        s.no = String.valueOf(mNextOrderNo++);
        s.time = now();
        s.issue = issue;
        s.holder = holder;
        s.qty = qty;
        s.firstNumber = mNextAllotmentNo;
        s.numbers = qty / unit;
        mNextAllotmentNo += s.numbers;
        a.subscriptions.add(s);
        JSONObject row = new JSONObject();
        row.put("65", s.no);
        return Result.ok("申购委托已提交", rows(row));
    }

    /** 9113: the allotment numbers of the subscriptions. */
    Result allotments(Account a) {
        JSONArray list = new JSONArray();
        for (Subscription s : a.subscriptions) {
            JSONObject row = new JSONObject();
            row.put("512", s.issue.getAsString("code"));
            row.put("513", s.issue.getAsString("name"));
            row.put("54", s.issue.getAsString("market"));
            row.put("52", s.holder.account);
            row.put("560", String.valueOf(s.firstNumber));
            row.put("561", String.valueOf(s.numbers));
            row.put("159", s.time);
            list.add(row);
        }
        return Result.ok("", list);
    }

    /** 9114: winning subscriptions; the draw has not taken place, so none. */
    Result winnings(Account a) {
        return Result.ok("", null);
    }

    // ---------------------------------------------------------------- rows

    JSONObject positionRow(Position p) {
        Contract c = p.contract;
        double last = lastPrice(c);
        JSONObject row = new JSONObject();
        row.put("63", c.code);
        row.put("64", c.name);
        row.put("54", c.market);
        row.put("52", p.holder == null ? "" : p.holder.account);
        row.put("112", String.valueOf(p.direction));
        row.put("135", String.valueOf(p.qty));
        row.put("137", String.valueOf(closable(p, c)));
        row.put("136", price(c, p.avgPrice));
        row.put("139", price(c, p.avgPrice));
        row.put("138", Double.isNaN(last) ? "" : price(c, last));
        row.put("141", money2(floatingPL(p, last)));
        row.put("142", Double.isNaN(last) ? "" : money2(last * p.qty * c.multiplier));
        row.put("152", money2(p.margin));
        row.put("244", fmt(c.multiplier, 0));
        row.put("503", p.today ? "1" : "2");
        row.put("1101", String.valueOf(p.todayQty));
        row.put("1104", String.valueOf(p.frozen));
        row.put("125", "0");
        if (c.underlyingCode != null) {
            row.put("121", c.underlyingCode);
            row.put("122", c.underlyingName);
        }
        return row;
    }

    JSONObject orderRow(Order o) {
        Contract c = o.contract;
        JSONObject row = new JSONObject();
        row.put("65", o.no);
        row.put("160", o.no);
        row.put("63", c.code);
        row.put("64", c.name);
        row.put("54", c.market);
        row.put("52", o.holder.account);
        row.put("161", o.holder.seat);
        row.put("162", o.holder.seat);
        row.put("112", String.valueOf(o.bs));
        if (!STOCK.equals(c.kind)) {
            // open/close is a futures, options, gold and spot field; a stock order has none
            row.put("117", String.valueOf(o.oc));
        }
        row.put("125", o.flag125);
        row.put("127", o.marketPrice ? "1" : "0");
        row.put("129", price(c, o.price));
        row.put("130", String.valueOf(o.qty));
        row.put("113", String.valueOf(o.filled));
        row.put("114", o.filled > 0 ? price(c, o.fillPrice) : "0");
        row.put("156", String.valueOf(o.status));
        row.put("157", statusName(o.status));
        row.put("159", o.time);
        row.put("163", o.note);
        if (c.underlyingCode != null) {
            row.put("121", c.underlyingCode);
            row.put("122", c.underlyingName);
        }
        return row;
    }

    JSONObject dealRow(Deal d) {
        Order o = d.order;
        Contract c = o.contract;
        JSONObject row = new JSONObject();
        row.put("66", d.no);
        row.put("65", o.no);
        row.put("63", c.code);
        row.put("64", c.name);
        row.put("54", c.market);
        row.put("52", o.holder.account);
        row.put("112", String.valueOf(o.bs));
        if (!STOCK.equals(c.kind)) {
            row.put("117", String.valueOf(o.oc));
        }
        row.put("114", price(c, d.price));
        row.put("113", String.valueOf(d.qty));
        row.put("133", money2(c.repo ? REPO_FACE * d.qty : d.price * d.qty * c.multiplier));
        row.put("116", d.time);
        row.put("126", "0");
        return row;
    }

    // ---------------------------------------------------------------- helpers

    Account findAccount(String loginType, String accountNo) {
        for (Account a : mAccounts) {
            if (a.loginType.equals(loginType) && a.id.equals(accountNo)) {
                return a;
            }
        }
        return null;
    }

    Iterable<Account> accounts() {
        return mAccounts;
    }

    private double lastPrice(Contract c) {
        double p = mPrices == null ? Double.NaN : mPrices.lastPrice(c);
        return Double.isNaN(p) || p <= 0 ? c.ownPrice : p;
    }

    private static String kindOf(Account a) {
        switch (a.loginType) {
            case "8":
                return FUTURE;
            case "6":
                return OPTION;
            case "7":
                return GOLD;
            case "10":
                return SPOT;
            default:
                return STOCK;
        }
    }

    /**
     * The side of an order or a quantity query: 112 itself ('0' buy, '1' sell), except that a
     * margin account names the kind of order there, 'g' a buy and 'h' a sell of its own
     * (collateral), 'a' a buy financed by its credit line (financed[0] set), 'c' a buy that
     * returns shares owed and 'b' a sell of borrowed shares (融券卖出).
     */
    private static char side(Account a, JSONObject req, char def, boolean[] financed) {
        char kind = chr(req, "112", def);
        if (!"5".equals(a.loginType)) {
            return kind;
        }
        financed[0] = kind == 'a';
        return kind == 'g' || kind == 'a' || kind == 'c' ? '0' : kind == 'h' || kind == 'b' ? '1' : kind;
    }

    private static boolean isMarketPrice(JSONObject req) {
        String type40 = str(req, "40");
        if (!type40.isEmpty()) {
            return !"2".equals(type40);
        }
        String type127 = str(req, "127");
        return !type127.isEmpty() && !"0".equals(type127);
    }

    /** Reverse repos: nothing closes; stocks and spot gold: a sell closes; others: 117 other than '0' closes. */
    private static boolean isClosing(Contract c, char bs, char oc) {
        if (c.repo) {
            // a reverse repo's sell lends cash, it closes nothing
            return false;
        }
        if (STOCK.equals(c.kind) || c.spot) {
            return bs == '1';
        }
        return oc != '0';
    }

    /** Whether a closing order (117 oc) closes today's lots: a 平今 ('2') on a market that keeps it. */
    private static boolean closesToday(Contract c, char oc) {
        return oc == '2' && PING_JIN_MARKETS.contains(c.market);
    }

    /** Direction of the position a closing order closes: a sell closes a long, a buy a short. */
    private static int closedDirection(Contract c, char bs) {
        return STOCK.equals(c.kind) || c.spot || bs == '1' ? 0 : 1;
    }

    /** Quantity that can be sold/closed now (stocks: not today's buys). */
    private static long closable(Position p, Contract c) {
        long n = p.qty - p.frozen - (STOCK.equals(c.kind) ? p.todayQty : 0);
        return Math.max(0, n);
    }

    private static boolean usesMargin(Contract c, int direction) {
        if (STOCK.equals(c.kind)) {
            return false;
        }
        return !OPTION.equals(c.kind) || direction == 1;
    }

    private static double unitMargin(Contract c, double price) {
        if (OPTION.equals(c.kind)) {
            return c.unitMargin;
        }
        return price * c.multiplier * c.marginRate;
    }

    private static double openMargin(Contract c, double price, long qty) {
        return unitMargin(c, price) * qty;
    }

    /** Funds one unit of a buy/open needs. */
    private static double fundsPerUnit(Contract c, char bs, double price) {
        if (STOCK.equals(c.kind)) {
            return c.repo ? REPO_FACE : price;
        }
        if (OPTION.equals(c.kind)) {
            return bs == '0' ? price * c.multiplier : c.unitMargin;
        }
        return unitMargin(c, price);
    }

    private static double floatingPL(Position p, double last) {
        if (Double.isNaN(last)) {
            return 0;
        }
        double sign = p.direction == 0 ? 1 : -1;
        return (last - p.avgPrice) * p.qty * p.contract.multiplier * sign;
    }

    private Position findPosition(Account a, Contract c, int direction) {
        for (Position p : a.positions) {
            if (p.contract == c && p.direction == direction) {
                return p;
            }
        }
        return null;
    }

    /** The position of c in direction that holds today's lots (today) or the others. */
    private Position findPosition(Account a, Contract c, int direction, boolean today) {
        for (Position p : a.positions) {
            if (p.contract == c && p.direction == direction && p.today == today) {
                return p;
            }
        }
        return null;
    }

    /** The holder account given (52) when it belongs to the market, else the market's main one. */
    private static Holder holderFor(Account a, String market, String wanted) {
        Holder first = null;
        for (Holder h : a.holders) {
            if (!h.market.equals(market)) {
                continue;
            }
            if (wanted != null && !wanted.isEmpty()) {
                if (h.account.equals(wanted)) {
                    return h;
                }
                continue;
            }
            if (h.main) {
                return h;
            }
            if (first == null) {
                first = h;
            }
        }
        return first;
    }

    static String statusName(char status) {
        switch (status) {
            case ST_WORKING:
                return "已报";
            case ST_FILLED:
                return "已成";
            case ST_CANCELLED:
                return "已撤";
            default:
                return "";
        }
    }

    private static String marketName(String market) {
        switch (market) {
            case "SHSE-A":
                return "上海A股";
            case "SZSE-A":
                return "深圳A股";
            case "SHQQ-A":
                return "上海期权";
            case "SZQQ-A":
                return "深圳期权";
            case "SHFE":
                return "上海期货";
            case "DCE":
                return "大连期货";
            case "CZCE":
                return "郑州期货";
            case "CFFEX":
                return "中金所";
            case "INE":
                return "上海能源";
            case "G":
                return "上海黄金";
            default:
                return market;
        }
    }

    private static String key(String market, String code) {
        return market + "|" + code;
    }

    // ---------------------------------------------------------------- checks after a login

    /** Days before the id card's expiry (checks.idExpiry) from which 6406 warns. */
    private static final int ID_EXPIRY_WARN_DAYS = 30;

    private JSONObject check(Account a, String name) {
        return a.checks.get(name) instanceof JSONObject ? (JSONObject) a.checks.get(name) : null;
    }

    /**
     * 20010: the account's inadequacy notice (233 code, 234 kind, 243 text), until the customer
     * has confirmed it (20011).
     */
    Result inadequacy(Account a) {
        JSONObject n = check(a, "inadequacy");
        if (n == null || a.answeredChecks.contains("inadequacy")) {
            return Result.ok("", null);
        }
        JSONObject row = new JSONObject();
        row.put("233", n.getAsString("code"));
        row.put("234", n.getAsString("kind"));
        row.put("243", n.getAsString("text"));
        return Result.ok("", rows(row));
    }

    /** 20011: the customer's answer (362, "1" confirmed) to the inadequacy notice 233. */
    Result answerInadequacy(Account a, JSONObject req) {
        JSONObject n = check(a, "inadequacy");
        if (n == null || !str(req, "233").equals(n.getAsString("code"))) {
            return Result.error(-1, "适当性提示" + str(req, "233") + "不存在");
        }
        if ("1".equals(str(req, "362"))) {
            a.answeredChecks.add("inadequacy");
        }
        return Result.ok("已确认", null);
    }

    /** The agreements of kind (all when empty) that the customer has not signed. */
    private List<JSONObject> agreementsToSign(Account a, String kind) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : array(a.checks.get("agreements"))) {
            JSONObject g = (JSONObject) o;
            if ((kind.isEmpty() || kind.equals(g.getAsString("kind"))) && !a.answeredChecks.contains("agreement:" + g.getAsString("kind"))) {
                list.add(g);
            }
        }
        return list;
    }

    /** 20007: the agreements of kind 973 (all when empty) to sign: 972 text, 973 kind, 974 "2". */
    Result agreements(Account a, JSONObject req) {
        JSONArray list = new JSONArray();
        for (JSONObject g : agreementsToSign(a, str(req, "973"))) {
            JSONObject row = new JSONObject();
            row.put("972", g.getAsString("text"));
            row.put("973", g.getAsString("kind"));
            row.put("974", "2");
            list.add(row);
        }
        return Result.ok("", list);
    }

    /** 20008: the customer signs the agreements of kind 973 (all when empty). */
    Result signAgreement(Account a, JSONObject req) {
        List<JSONObject> list = agreementsToSign(a, str(req, "973"));
        if (list.isEmpty()) {
            return Result.error(-1, "没有待签署的协议");
        }
        for (JSONObject g : list) {
            a.answeredChecks.add("agreement:" + g.getAsString("kind"));
        }
        return Result.ok("协议已签署", null);
    }

    /** 9134: the notices (190) the customer has not confirmed yet, each with 919 "1". */
    Result pendingNotices(Account a) {
        JSONArray list = new JSONArray();
        JSONArray notices = array(a.checks.get("notices"));
        for (int i = 0; i < notices.size(); i++) {
            if (a.answeredChecks.contains("notice:" + i)) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("919", "1");
            row.put("190", String.valueOf(notices.get(i)));
            list.add(row);
        }
        return Result.ok("", list);
    }

    /** 9135: the customer's answer (362) to the notices shown; confirmed ones ("1") are not shown again. */
    Result answerNotices(Account a, JSONObject req) {
        if ("1".equals(str(req, "362"))) {
            for (int i = 0; i < array(a.checks.get("notices")).size(); i++) {
                a.answeredChecks.add("notice:" + i);
            }
        }
        return Result.ok("", null);
    }

    /**
     * 6406: whether the id card (checks.idExpiry, yyyyMMdd) has expired or expires within 30 days
     * of the trade date: 814 "1" with the prompt 481, else 814 "0".
     */
    Result idCardExpiry(Account a) {
        String expiry = a.checks.getAsString("idExpiry");
        JSONObject row = new JSONObject();
        row.put("814", "0");
        if (expiry != null && !expiry.isEmpty()) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
                long days = (f.parse(expiry).getTime() - f.parse(mTradeDate).getTime()) / (24L * 3600 * 1000);
                String date = expiry.substring(0, 4) + "年" + expiry.substring(4, 6) + "月" + expiry.substring(6) + "日";
                if (days < 0) {
                    row.put("814", "1");
                    row.put("481", "您的身份证已于" + date + "过期，请尽快到营业部更新身份证信息");
                } else if (days <= ID_EXPIRY_WARN_DAYS) {
                    row.put("814", "1");
                    row.put("481", "您的身份证将于" + date + "到期，请及时到营业部更新身份证信息");
                }
            } catch (java.text.ParseException e) {
                return Result.error(-1, "身份证有效期有误：" + expiry);
            }
        }
        return Result.ok("", rows(row));
    }

    // ---------------------------------------------------------------- SMS verification

    /** Minutes an SMS code stays good. */
    private static final int SMS_CODE_MINUTES = 5;
    /** Code and the time it was sent (ms), by phone number; a code is used up when checked right. */
    private final Map<String, Object[]> mSmsCodes = new HashMap<>();
    private final java.security.SecureRandom mSmsRandom = new java.security.SecureRandom();

    /**
     * 6403: makes a 6-digit code for the phone number 281 and sends it there: to the console, and
     * to smsCodeSentTo.
     */
    Result sendSmsCode(JSONObject req) {
        String phone = str(req, "281");
        if (!phone.matches("1\\d{10}")) {
            return Result.error(-1, "手机号码格式不正确");
        }
        String code = String.format(Locale.US, "%06d", mSmsRandom.nextInt(1000000));
        mSmsCodes.put(phone, new Object[]{code, System.currentTimeMillis()});
        // there is no phone: the message goes to the console of whoever runs the stand-in
        System.out.println("SMS to " + phone + ": 您的交易验证码是" + code + "，" + SMS_CODE_MINUTES + "分钟内有效");
        return Result.ok("验证码已发送", null);
    }

    /** 6404: checks the code 357 sent to the phone number 281. */
    Result checkSmsCode(JSONObject req) {
        Object[] sent = mSmsCodes.get(str(req, "281"));
        if (sent == null) {
            return Result.error(-1, "请先获取验证码");
        }
        if (System.currentTimeMillis() - (Long) sent[1] > SMS_CODE_MINUTES * 60 * 1000L) {
            mSmsCodes.remove(str(req, "281"));
            return Result.error(-2, "验证码已过期，请重新获取");
        }
        if (!sent[0].equals(str(req, "357"))) {
            return Result.error(-3, "验证码错误");
        }
        mSmsCodes.remove(str(req, "281"));
        return Result.ok("验证成功", null);
    }

    /** The code last sent to phone and not yet used, as the phone shows it; null when none. */
    String smsCodeSentTo(String phone) {
        Object[] sent = mSmsCodes.get(phone);
        return sent == null ? null : (String) sent[0];
    }

    // ---------------------------------------------------------------- auto exercise

    private int mNextStrategyNo = 1;

    /** 6109: the account's auto exercise strategies, of contract 54/63 when given. */
    Result strategies(Account a, JSONObject req) {
        String market = str(req, "54");
        String code = str(req, "63");
        JSONArray list = new JSONArray();
        for (JSONObject row : a.strategies.values()) {
            if ((market.isEmpty() || market.equals(row.getAsString("54"))) && (code.isEmpty() || code.equals(row.getAsString("63")))) {
                list.add(row);
            }
        }
        return Result.ok("", list);
    }

    /**
     * 6110: sets (275 "1"), changes ("2", protocol number 231) or cancels ("0") an auto exercise
     * strategy: type 273 (100 to 107) and value 274 on an option contract 54/63 held long (230 at
     * most its quantity), or, without a contract, on every contract of the options market 54.
     */
    Result saveStrategy(Account a, JSONObject req) {
        String op = str(req, "275");
        String no = str(req, "231");
        JSONObject old = a.strategies.get(no);
        if ("0".equals(op)) {
            if (old == null) {
                return Result.error(-1, "自动行权设置" + no + "不存在");
            }
            a.strategies.remove(no);
            return Result.ok("自动行权已撤销", null);
        }
        if (!"1".equals(op) && !"2".equals(op)) {
            return Result.error(-1, "不支持的操作类型" + op);
        }
        if ("2".equals(op) && old == null) {
            return Result.error(-1, "自动行权设置" + no + "不存在");
        }
        int type = (int) dbl(req, "273");
        if (type < 100 || type > 107) {
            return Result.error(-1, "不支持的行权策略" + str(req, "273"));
        }
        if (!(dbl(req, "274") > 0)) {
            return Result.error(-1, "策略值须大于0");
        }
        String market = str(req, "54");
        String code = str(req, "63");
        if (!"SHQQ-A".equals(market) && !"SZQQ-A".equals(market)) {
            return Result.error(-1, "不支持的市场" + market);
        }
        Contract c = code.isEmpty() ? null : mContracts.get(key(market, code));
        if (!code.isEmpty() && (c == null || !OPTION.equals(c.kind))) {
            return Result.error(-1, "合约不存在");
        }
        double wanted = dbl(req, "230");
        long qty = wanted > 0 ? (long) wanted : 0;
        if (c != null) {
            Position p = findPosition(a, c, 0);
            long held = p == null ? 0 : p.qty;
            if (qty <= 0 || qty > held) {
                return Result.error(-1, "行权数量须在1到持仓数量" + held + "之间");
            }
        }
        for (JSONObject row : a.strategies.values()) {
            if (row != old && market.equals(row.getAsString("54")) && code.equals(row.getAsString("63"))) {
                return Result.error(-1, (c == null ? "该市场" : "该合约") + "已设置自动行权，请修改原设置");
            }
        }
        JSONObject row = new JSONObject();
        if (old == null) {
            no = String.valueOf(mNextStrategyNo++);
        }
        row.put("231", no);
        row.put("54", market);
        row.put("55", "SHQQ-A".equals(market) ? "上海股票期权" : "深圳股票期权");
        row.put("63", code);
        row.put("64", c == null ? "" : c.name);
        row.put("273", String.valueOf(type));
        row.put("274", str(req, "274"));
        row.put("275", "1");
        row.put("230", String.valueOf(qty));
        row.put("288", c == null ? "6" : "4");
        row.put("300", c == null ? "按市场" : "按合约");
        row.put("121", c == null ? "" : c.underlyingCode);
        row.put("122", c == null ? "" : c.underlyingName);
        row.put("289", c == null ? "" : "A");
        row.put("131", c == null ? "" : c.name.contains("沽") ? "P" : "C");
        row.put("163", "");
        a.strategies.put(no, row);
        return Result.ok(old == null ? "自动行权设置成功" : "自动行权设置已修改", rows(row));
    }

    private static String now() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /** A price with as many decimals as the contract's tick. */
    private static String price(Contract c, double value) {
        int decimals = 0;
        double t = c.tick;
        while (decimals < 6 && Math.abs(t - Math.rint(t)) > 1e-9) {
            t *= 10;
            decimals++;
        }
        return fmt(value, decimals);
    }

    private static String money2(double value) {
        return fmt(value, 2);
    }

    private static String fmt(double value, int decimals) {
        if (Math.abs(value) < 0.5 * Math.pow(10, -decimals)) {
            value = 0;
        }
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    private static JSONArray rows(JSONObject row) {
        JSONArray list = new JSONArray();
        list.add(row);
        return list;
    }

    private static JSONArray array(Object o) {
        return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
    }

    private static double num(JSONObject j, String key, double def) {
        Object v = j.get(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof String) {
            try {
                return Double.parseDouble((String) v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    static String str(JSONObject req, String key) {
        Object v = req == null ? null : req.get(key);
        return v == null ? "" : String.valueOf(v).trim();
    }

    private static char chr(JSONObject req, String key, char def) {
        String s = str(req, key);
        return s.isEmpty() ? def : s.charAt(0);
    }

    private static double dbl(JSONObject req, String key) {
        try {
            return Double.parseDouble(str(req, key));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
