/*
 * Keeps the trading accounts known to the app and routes trade requests and replies for them
 * through one process-wide instance. Each account is a PbUser in mUserArray paired by cid with a
 * PbTradeData in mTradeDataMap. Methods add, remove and clear both together, and most lookups
 * assume each listed user has its data entry. Request_* methods build JSON payloads keyed by
 * numeric field strings and pass them to the PbTradeRequestService found at construction, mostly
 * falling back to currentCid when given a negative cid. Replies and push notices come back through
 * parseJYData and parseJYPushData, which store results into the account's PbTradeData. A
 * Handler-based online timer logs all accounts out when the session window ends, and several order
 * and cancel requests restart it.
 */
package com.galrero.uimanager.data;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;

import java.util.ArrayList;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Singleton whose fields are shared by every caller of getInstance; apart from getInstance itself
 * there is no locking, so callers share the lists and the current cid directly.
 */
public class PbJYDataManager {

    private static PbJYDataManager instance;
    /**
     * cid that requests given a negative cid fall back to; 0 means none is chosen, the value set
     * by clearCurrentCid and clearTradeConnectData.
     */
    private int currentCid;
    /**
     * Raised when the online timer fires or when procReconnect finds the deadline passed; callers
     * read it through IsNeedClearConnData and lower it with resetNeedClearConnData.
     */
    private boolean mNeedClearConnData = false;
    /**
     * Login type wanted for the next login screen; "-2" is the value resetGotoLoginType restores.
     */
    private String mGotoLoginType = "-2";
    /**
     * End of the online window on the SystemClock.elapsedRealtime scale, so changing the wall
     * clock does not move it; procReconnect compares against it.
     */
    private long onlineDeadlineMillis;
    /**
     * Built in the constructor from the same module object but never put into mTradeDataMap, so
     * cid lookups do not return it.
     */
    public PbTradeData mOptionTradeData;
    /**
     * Created without a Looper argument, so it is bound to the thread that first calls
     * getInstance; that thread must have a Looper, and the timeout runnable runs on it.
     */
    private Handler timerHandler;
    /**
     * Session length in minutes from the last startTradeOnlineTimer call, reused by
     * resetOnlineTime.
     */
    private int tradeOnlineMinutes;
    /**
     * Optional UI target; when set, the timeout runnable sends it a message with what 504.
     */
    private Handler uiHandler;
    /**
     * Filled by queryModule in the constructor; every request method casts its mModuleObj to
     * PbTradeRequestService.
     */
    private PbModuleObject mModuleObject;
    /**
     * Accounts in insertion order; it may hold several users of one login type until
     * checkLoginTypeAccounts prunes them.
     */
    public ArrayList<PbUser> mUserArray;
    /**
     * Per-account trade data keyed by cid, kept in step with mUserArray by the add, remove and
     * clear methods.
     */
    public HashMap<Integer, PbTradeData> mTradeDataMap;
    /**
     * Set true for request_id 1 and false for request_id 0 and 6018 in parseJYData.
     */
    private boolean mIsDataLoading;//是否数据正在接收
    public boolean mIsNeedLoginRefresh = false;


    /**
     * Lazily creates the single instance; synchronized so two threads cannot each build a manager,
     * each of which would query the trade module and create its own Handler.
     */
    public static final synchronized PbJYDataManager getInstance() {
        if (instance == null) {
            instance = new PbJYDataManager();
        }
        return instance;
    }

    /**
     * One runnable reused for every timer start, so removeCallbacks in stopTradeOnlineTimer
     * cancels whichever post is pending.
     */
    TradeOnlineRunnable onlineRunnable = new TradeOnlineRunnable();

    private PbJYDataManager() {
        mModuleObject = new PbModuleObject();
        // queryModule fills mModuleObject; request methods that check mModuleObj return -1 while
        // it is null.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, mModuleObject);
        mUserArray = new ArrayList<>();
        mOptionTradeData = new PbTradeData(mModuleObject);
        mTradeDataMap = new HashMap<>();
        timerHandler = new Handler();
    }

    /**
     * Replacing the target with null leaves the timeout to log out and raise the flag without
     * telling the UI.
     */
    public void setHandler(Handler handler) {
        uiHandler = handler;
    }

    /**
     * Ignores the call when either object is null or cid is not positive, so cid 0 stays free as
     * the "no account" value. Adding an existing cid again replaces its map entry but appends a
     * second PbUser to the list.
     */
    public void addUserAndTradeData(PbUser user, PbTradeData data, Integer cid) {
        if (user == null || data == null || cid <= 0) {
            return;
        }
        mUserArray.add(user);
        mTradeDataMap.put(cid, data);
    }

    /**
     * Collects cids whose login type equals type, ignoring case, and for type "0" also those of
     * type "5". Example: users (3, "0"), (4, "5"), (7, "8") give [3, 4] for "0" and [7] for "8"; a
     * null type matches nothing.
     */
    public ArrayList<Integer> getCidArrayFromLoginType(String type) {
        ArrayList<Integer> cidArray = new ArrayList<>();
        for (int i = 0; i < mUserArray.size(); i++) {
            PbUser u = mUserArray.get(i);
            if (u.loginType.equalsIgnoreCase(type)) {
                cidArray.add(u.cid);
            } else if (type != null && type.equals("0")) {
                if (u.loginType.equalsIgnoreCase("5")) {
                    cidArray.add(u.cid);
                }
            }
        }
        return cidArray;
    }

    /**
     * Same selection as getCidArrayFromLoginType, kept only where the account's PbTradeData has
     * mTradeLoginFlag set; each matching user's map entry is dereferenced, so every listed user
     * needs one.
     */
    public ArrayList<Integer> getOnlineCidArrayFromLoginType(String type) {
        ArrayList<Integer> onlineCidArray = new ArrayList<>();
        Integer cid;
        for (int i = 0; i < mUserArray.size(); i++) {
            PbUser u = mUserArray.get(i);
            if (u.loginType.equalsIgnoreCase(type) && mTradeDataMap.get(u.cid).mTradeLoginFlag) {
                cid = u.cid;
                onlineCidArray.add(cid);
            } else if (type != null && type.equals("0") && u.loginType.equalsIgnoreCase("5")) {
                if (mTradeDataMap.get(u.cid).mTradeLoginFlag) {
                    cid = u.cid;
                    onlineCidArray.add(cid);
                }
            }
        }
        return onlineCidArray;
    }

    /**
     * Logged-in users whose login type equals type, ignoring case; unlike the cid lookups there is
     * no "0" to "5" alias here.
     */
    public ArrayList<PbUser> getAlreadyLoginUserArrayFromLoginType(String type) {
        ArrayList<PbUser> onlineUserArray = new ArrayList<>();
        for (int i = 0; i < mUserArray.size(); i++) {
            PbUser u = mUserArray.get(i);
            PbTradeData data = mTradeDataMap.get(u.getCid());
            if (u.loginType.equalsIgnoreCase(type)) {
                if (data.mTradeLoginFlag) {
                    onlineUserArray.add(u);
                }
            }
        }

        return onlineUserArray;
    }

    /**
     * Every user whose trade data has the login flag set, in list order; each user's map entry is
     * read.
     */
    public ArrayList<PbUser> getAlreadyLoginUserArray() {
        ArrayList<PbUser> onlineUserArray = new ArrayList<>();
        for (int i = 0; i < mUserArray.size(); i++) {
            PbUser u = mUserArray.get(i);
            PbTradeData data = mTradeDataMap.get(u.getCid());
            if (data.mTradeLoginFlag) {
                onlineUserArray.add(u);
            }
        }

        return onlineUserArray;
    }

    /**
     * True when cid belongs to a logged-in user; it builds the full logged-in list first, then
     * scans it for the cid.
     */
    public boolean isTradeConnected(int cid) {
        boolean ret = false;
        ArrayList<PbUser> onlineUserArray = getAlreadyLoginUserArray();
        for (int i = 0; i < onlineUserArray.size(); i++) {
            PbUser user = onlineUserArray.get(i);
            if (user.cid == cid) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public boolean IsNeedClearConnData() {
        return mNeedClearConnData;
    }

    public void resetNeedClearConnData() {
        mNeedClearConnData = false;
    }

    public String getGotoLoginType() {
        return mGotoLoginType;
    }

    public void setGotoLoginType(String type) {
        mGotoLoginType = type;
    }

    public void resetGotoLoginType() {
        setGotoLoginType("-2");
    }

    /**
     * Null when cid has no entry, including cid 0 after clearCurrentCid or clearTradeConnectData.
     */
    public PbTradeData getCurrentTradeData(int cid) {
        return this.mTradeDataMap.get(cid);
    }

    public PbTradeData getCurrentTradeData() {
        return getCurrentTradeData(currentCid);
    }

    /**
     * Makes current the first user whose firm, link type and login type all equal the arguments
     * (case-sensitive) and returns its cid. Returns 0 and leaves currentCid unchanged when none
     * match.
     */
    public int resetCurrentCid(String firm, String linkType, String loginType) {
        PbUser user;
        for (int i = 0; i < mUserArray.size(); i++) {
            user = mUserArray.get(i);
            if (user.firm.equals(firm) && user.linkType.equals(linkType) && user.loginType.equals(loginType)) {
                setCurrentCid(user.cid);
                return currentCid;
            }
        }
        return 0;
    }

    /**
     * Scans the whole list without stopping, so with duplicate cids the last match wins; null
     * entries are skipped, and null is returned when no user has currentCid.
     */
    @Nullable
    public PbUser getCurrentUser() {
        PbUser ret = null;
        for (PbUser u : mUserArray) {
            if (u == null) {
                continue;
            }

            if (u.cid == currentCid) {
                ret = u;
            }
        }
        return ret;
    }

    /**
     * Same scan as getCurrentUser for an explicit cid; the last matching user is returned, or
     * null.
     */
    public PbUser getUserByCid(int cid) {
        PbUser ret = null;
        for (PbUser u : mUserArray) {
            if (u == null) {
                continue;
            }

            if (u.cid == cid) {
                ret = u;
            }
        }
        return ret;
    }

    public void setCurrentCid(int cid) {
        currentCid = cid;
    }

    public int getCurrentCid() {
        return currentCid;
    }

    public void clearCurrentCid() {
        setCurrentCid(0);
    }

    /**
     * Records the deadline, cancels any pending timeout, stores the logout arguments, then posts
     * the runnable. Example: 30 minutes gives 60 * 30 * 1000 = 1,800,000 ms of delay and a
     * deadline 1,800,000 ms past the current elapsedRealtime.
     */
    public void startTradeOnlineTimer(int requestFlag, int requestParam, int onlineMinutes) {
        setOnlineTimeout(onlineMinutes);
        // Cancelling before posting keeps at most one timeout pending, since the runnable instance
        // is shared.
        stopTradeOnlineTimer();
        onlineRunnable.setLogoutArgs(requestFlag, requestParam);
        onlineRunnable.setTimeoutMillis(60 * tradeOnlineMinutes * 1000);
        timerHandler.postDelayed(onlineRunnable, (60 * tradeOnlineMinutes * 1000));
    }

    public void stopTradeOnlineTimer() {
        timerHandler.removeCallbacks(onlineRunnable);
    }

    /**
     * The remembered minutes and the deadline are set together from one reading of the clock.
     */
    private void setOnlineTimeout(int minutes) {
        tradeOnlineMinutes = minutes;
        long now = SystemClock.elapsedRealtime();
        onlineDeadlineMillis = now + 60 * minutes * 1000;
    }

    /**
     * Restarts the window with the remembered minutes and logout arguments 0, 0, replacing those
     * given to startTradeOnlineTimer. startTradeOnlineTimer has to run first: with minutes still 0
     * the runnable is posted with no delay and logs every account out.
     */
    public void resetOnlineTime() {
        stopTradeOnlineTimer();
        startTradeOnlineTimer(0, 0, tradeOnlineMinutes);
    }

    /**
     * Sends a logout for every listed account and clears each local login flag, but keeps users
     * and data so the lists survive; nothing happens when the trade module is missing.
     */
    public void logoutAllAccount(int flag, int param) {
        Integer cid;
        PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
        if (mTradeServiceModule != null) {
            for (PbUser u : mUserArray) {
                cid = u.cid;
                mTradeServiceModule.WTLoginOut(flag, param, cid);
                PbTradeData data = getCurrentTradeData(cid);
                // Clearing the flag here makes getAlreadyLoginUserArray and checkCurrentUserValid
                // stop counting the account at once, without waiting for any reply.
                data.mTradeLoginFlag = false;
            }
        }
    }

    /**
     * Forgets every account and the current cid locally; no logout is sent to the module.
     */
    public void clearTradeConnectData() {
        mUserArray.clear();
        mTradeDataMap.clear();
        currentCid = 0;
    }

    /**
     * Logs out and drops each account whose login flag is false, keeping logged-in ones. i-- after
     * a removal revisits the index the next user slid into: with [A offline, B online], A is
     * removed at i = 0, i goes to -1 then 0, and B is checked.
     */
    public void clearHistoryConnData(int flag, int param) {
        if (mUserArray.size() <= 0) {
            return;
        }
        PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
        for (int i = 0; i < mUserArray.size(); i++) {
            PbUser user = mUserArray.get(i);
            if (!mTradeDataMap.get(user.cid).mTradeLoginFlag) {
                mTradeServiceModule.WTLoginOut(flag, param, user.cid);
                // Map entry and list entry are removed together to keep the cid pairing intact.
                mTradeDataMap.remove(user.cid);
                mUserArray.remove(i);
                i--;
            }
        }
    }

    /**
     * Among users of login type typeStr, keeps only account Cid and logs out and removes the rest;
     * users of other types are untouched. With one user or none there is nothing to prune, so it
     * returns at once.
     */
    public void checkLoginTypeAccounts(int flag, int param, String typeStr, int Cid) {
        if (mUserArray.size() <= 1) {
            return;
        }
        PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
        for (int i = 0; i < mUserArray.size(); i++) {
            PbUser user = mUserArray.get(i);
            if (user.loginType.equalsIgnoreCase(typeStr) && user.cid != Cid) {
                mTradeServiceModule.WTLoginOut(flag, param, user.cid);
                mTradeDataMap.remove(user.cid);
                mUserArray.remove(i);
                i--;
            }
        }
    }

    /**
     * True only when a current user exists, has a trade data entry, and that entry's login flag is
     * set; false in every other case, including no current user.
     */
    public boolean checkCurrentUserValid() {
        boolean ret = false;
        if (this.getCurrentUser() != null) {
            if (this.getCurrentTradeData() == null) {
                return false;
            }
            PbTradeData data = this.getCurrentTradeData();
            if (data.mTradeLoginFlag) {
                ret = true;
            } else {
                return false;
            }
        }
        return ret;
    }

    /**
     * Sends a logout with flags 0, 0 for the first listed user with this cid and clears its login
     * flag; the user stays in both lists. An unknown cid or a missing module sends nothing.
     */
    public void logoutAccount(Integer cid) {
        PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;

        if (mTradeServiceModule != null) {
            for (int i = 0; i < mUserArray.size(); i++) {
                PbUser user = mUserArray.get(i);
                if (user.cid == cid) {
                    mTradeServiceModule.WTLoginOut(0, 0, cid);
                    PbTradeData data = getCurrentTradeData(cid);
                    data.mTradeLoginFlag = false;
                    break;
                }
            }
        }
    }

    /**
     * Chooses by the online deadline: before it every listed account is reconnected; at or after
     * it all are logged out and mNeedClearConnData is raised so the caller can clear the lists.
     */
    public void procReconnect(int requestFlag, int requestParam) {
        long nowMillis = SystemClock.elapsedRealtime();
        if (nowMillis < onlineDeadlineMillis) {
            reconnectAllUsers(requestFlag, requestParam);
        } else {
            logoutAllAccount(requestFlag, requestParam);
            // Raised after the logouts, so a reader of the flag finds every account already marked
            // offline.
            mNeedClearConnData = true;
        }
    }

    /**
     * Runs on timerHandler's thread when the window ends, using the flag and param stored by
     * setLogoutArgs.
     */
    class TradeOnlineRunnable implements Runnable {
        int requestFlag = 0;
        int requestParam = 0;
        long timeoutMillis = 0;

        public void setLogoutArgs(int flag, int param) {
            requestFlag = flag;
            requestParam = param;
        }

        public void setTimeoutMillis(long millis) {
            timeoutMillis = millis;
        }

        @Override
        public void run() {
            // Logging out comes before the message, so the UI sees accounts already flagged
            // offline when it handles 504.
            logoutAllAccount(requestFlag, requestParam);
            mNeedClearConnData = true;
            if (null != uiHandler) {
                Message msg = uiHandler.obtainMessage();
                msg.what = 504;//在线超时
                msg.sendToTarget();
            }

        }
    }

    /**
     * Asks the module to reconnect each listed account with the given sequence and priority; the
     * module's return values are not checked.
     */
    private void reconnectAllUsers(int sequence, int rPriority) {
        PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
        Integer cid;
        for (PbUser u : mUserArray) {
            cid = u.cid;
            mTradeServiceModule.WTReconnect(sequence, rPriority, cid, null);
        }
    }

    /**
     * Reconnects one account and returns the module's result unchanged.
     */
    public int reconnectConnect(int sequence, int rPriority, int cid) {
        PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
        int ret = mTradeServiceModule.WTReconnect(sequence, rPriority, cid, null);

        return ret;
    }

    /**
     * Sends list query requestID for cid and returns the module's request id; pushType is passed
     * through as the payload.
     */
    public int Request_ListQuery(int requestID, int sequence, int
            rPriority, int cid, String pushType) {
        int ret_requestID = 0;
        PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
        if (cid < 0) {
            // A negative cid is replaced by the cid stored in the current account's trade data, so
            // currentCid must have an entry.
            cid = this.getCurrentTradeData(currentCid).cid;
        }
        ret_requestID = mTradeServiceModule.WTRequest(sequence, rPriority, cid, requestID, pushType);
        return ret_requestID;
    }

    /**
     * User, password, key and funds account are converted to bytes with the platform default
     * charset before reaching the module; the module's request id is returned.
     */
    public int Request_Login(int sequence, int rPriority, String User, String Password, String key, String funds_account, String exchangetype, String branch_no, String department, int loginType, String OTP) {
        PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
        int ret_requestID = mTradeServiceModule.WTLogin(sequence, rPriority, User.getBytes(), Password.getBytes(), key.getBytes(), funds_account.getBytes(), loginType, OTP);
        return ret_requestID;
    }

    /**
     * Returns 1 whatever the module does with the request.
     */
    public int Request_LoginOverBat(int sequence, int rPriority, String organid) {
        PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
        mTradeServiceModule.WTLoginOverBat(sequence, rPriority, organid);
        return 1;
    }

    /**
     * Reacts to a push notice for cid by making that account's PbTradeData reload or store data.
     * The reloads depend on dataType, on field "223" for 56004, and on the account's login type:
     * only type "8", plus "10" for hold stock under 56004 type 5, triggers them. 6018 and 6012
     * instead pull a JSON payload from the module and store it. Each branch returns first when cid
     * has no trade data, and dataType values not listed are ignored.
     */
    public void parseJYPushData(JSONObject jsparam, int dataType, long code, int cid) {
        if (dataType == 56004) {
            if (getCurrentTradeData(cid) == null) {
                return;
            }
            if (jsparam == null) {
                return;
            }
            // Field "223" decides the reload: 5 reloads hold stock, 1 reloads DRWT, 3 reloads DRWT
            // then DRCJ; any other value does nothing.
            String typeString = jsparam.getAsString("223");
            int type = PbSTD.StringToInt(typeString);
            if (type == 5) {
                // The account must also be in mUserArray, because getUserByCid's result is
                // dereferenced directly.
                if (getUserByCid(cid).loginType.equals("8") || getUserByCid(cid).loginType.equals("10")) {
                    PbTradeData data = getCurrentTradeData(cid);
                    data.SetHoldStockWithModuleRe();
                } else {
                    return;
                }
            } else if (type == 1) {
                if (getUserByCid(cid).loginType.equals("8")) {
                    PbTradeData data = getCurrentTradeData(cid);
                    data.SetDRWTWithModuleRe();
                } else {
                    return;
                }
            } else if (type == 3) {
                if (getUserByCid(cid).loginType.equals("8")) {
                    PbTradeData data = getCurrentTradeData(cid);
                    data.SetDRWTWithModuleRe();
                    data = getCurrentTradeData(cid);
                    data.SetDRCJWithModuleRe();
                } else {
                    return;
                }
            }
        } else if (dataType == 56014) {
            // 56014 and 56103 both reload only hold stock, and only for login type "8".
            if (getCurrentTradeData(cid) == null) {
                return;
            }
            if (getUserByCid(cid).loginType.equals("8")) {
                PbTradeData data = getCurrentTradeData(cid);
                data.SetHoldStockWithModuleRe();
            } else {
                return;
            }
        } else if (dataType == 56103) {
            if (getCurrentTradeData(cid) == null) {
                return;
            }
            if (getUserByCid(cid).loginType.equals("8")) {
                PbTradeData data = getCurrentTradeData(cid);
                data.SetHoldStockWithModuleRe();
            } else {
                return;
            }
        } else if (dataType == 56005) {
            // 56005 reloads hold stock and DRWT, and 56006 below adds DRCJ, again only for login
            // type "8".
            if (getCurrentTradeData(cid) == null) {
                return;
            }
            if (getUserByCid(cid).loginType.equals("8")) {
                PbTradeData data = getCurrentTradeData(cid);
                data.SetHoldStockWithModuleRe();
                data = getCurrentTradeData(cid);
                data.SetDRWTWithModuleRe();
            } else {
                return;
            }
        } else if (dataType == 56006) {
            if (getCurrentTradeData(cid) == null) {
                return;
            }
            if (getUserByCid(cid).loginType.equals("8")) {
                PbTradeData data = getCurrentTradeData(cid);
                data.SetHoldStockWithModuleRe();
                data = getCurrentTradeData(cid);
                data.SetDRWTWithModuleRe();

                data = getCurrentTradeData(cid);
                data.SetDRCJWithModuleRe();
            } else {
                return;
            }
        } else if (dataType == 6018) {
            if (getCurrentTradeData(cid) == null) {
                return;
            }
            // Pulls the option list for this notice into a buffer that starts at 500,000 bytes.
            PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
            JSONObject recvData = null;
            byte[] rcv_msg = new byte[500000];
            // 缓冲区不足时按返回长度的两倍重新分配后再取
            for (int buflen = rcv_msg.length; buflen != 0; ) {
                // Example: a return of 700,000 replaces the buffer with one of 1,400,000 bytes and
                // repeats the call; a negative return leaves the stored option list untouched.
                int tmplen = mTradeServiceModule.WTRequestRe(cid, dataType, buflen, rcv_msg);
                if (tmplen == 0) {
                    break;
                } else if (tmplen < 0) {
                    return;
                } else {
                    buflen = tmplen * 2;
                    rcv_msg = new byte[buflen];
                }
            }

            try {
                // A parse failure is only printed, so SetOptionList then receives null.
                recvData = (JSONObject) JSONValue.parse(rcv_msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            PbTradeData data = getCurrentTradeData(cid);
            data.SetOptionList(recvData);
        } else if (dataType == 6040) {
            return;
        } else if (dataType == 6012) {
            if (getCurrentTradeData(cid) == null) {
                return;
            }
            // Same retrieval as 6018 but through WTQuMoneytRe, which takes no dataType, with the
            // result going to SetMoney.
            PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
            JSONObject recvData = null;
            byte[] rcv_msg = new byte[500000];
            for (int buflen = rcv_msg.length; buflen != 0; ) {
                int tmplen = mTradeServiceModule.WTQuMoneytRe(cid, buflen, rcv_msg);
                if (tmplen == 0) {
                    break;
                } else if (tmplen < 0) {
                    return;
                } else {
                    buflen = tmplen * 2;
                    rcv_msg = new byte[buflen];
                }
            }

            try {
                recvData = (JSONObject) JSONValue.parse(rcv_msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PbTradeData data = getCurrentTradeData(cid);
            data.SetMoney(recvData);
        }
    }

    /**
     * Stores the reply to request request_id for account cid into its PbTradeData. Field "1" is
     * read as a numeric code; most branches store only when it is at least 0, while 6018 stores
     * regardless. request_id 0 and 1 only toggle mIsDataLoading. Branches with empty bodies and
     * ids not listed leave the reply unused; requestFlag and requestParam matter only for the
     * follow-up sent in the 6011 branch.
     */
    public void parseJYData(JSONObject data, int request_id, long errorcode, int requestFlag, int requestParam, int cid) {
        if (data == null) {
            return;
        }

        // A reply without field "1" is ignored entirely, even for request_id 0 and 1.
        String strValue = data.getAsString("1");
        if (strValue == null) {
            return;
        }
        long code = (long) PbSTD.StringToValue(strValue);
        if (request_id == 0) {//连接结果通知
            mIsDataLoading = false;
        } else if (request_id == 1) {//请求开始
            mIsDataLoading = true;
        } else if (request_id == 6011) {
            if (code >= 0) {
                // The login type comes from the module's login list, not mUserArray; for type "6"
                // a successful reply triggers the 6040 query through Request_GDZH for the same
                // cid.
                String type = getLoginTypeByCid(cid);
                if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("6")) {
                    Request_GDZH(requestFlag, requestParam, cid);
                }
            }
        } else if (request_id == 6012) {//资金查询
            if (code >= 0) {
                // These stores require cid to have a trade data entry; only the 6040 branch below
                // tolerates a missing one.
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetMoney(data);
            }
        } else if (request_id == 6013) {//当日成交
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetDRCJ(data);
            }
        } else if (request_id == 6014) {//持股查询
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetHoldStock(data);
            }
        } else if (request_id == 6019) {//当日委托
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetDRWT(data);
            }
        } else if (request_id == 6052) {//历史委托
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetLSWT(data);
            }
        } else if (request_id == 6053) {//历史成交
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetLSCJ(data);
            }
        } else if (request_id == 56013) {
        } else if (request_id == 56014) {
        } else if (request_id == 56019) {
        } else if (request_id == 56006) {
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetCJHB(data);
            }
        } else if (request_id == 6018) {
            // The option list is stored even when the code is negative, and loading is marked
            // finished here too.
            PbTradeData tradeData = getCurrentTradeData(cid);
            tradeData.SetOptionList(data);

            mIsDataLoading = false;
        } else if (request_id == 6200 || request_id == 6201 || request_id == 6202
                || request_id == 6203 || request_id == 6205) {
            // All five ids share one store, SetYZZZ.
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetYZZZ(data);
            }
        } else if (request_id == 6021) {
            // 6021 and 6105 replies both go through SetWT.
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetWT(data);
            }
        } else if (request_id == 6022) {
        } else if (request_id == 6023) {
        } else if (request_id == 6040) {
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                if (tradeData != null) {
                    tradeData.SetGDZH(data);
                }
            }
        } else if (request_id == 6044) {
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetKMSL(data);
            }
        } else if (request_id == 6100) {
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetXQWT(data);
            }
        }
        //可行权数量
        else if (request_id == 6102) {
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetKXQSL(data);
            }
        } else if (request_id == 6101) {
        } else if (request_id == 6103) {
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetFJYWT(data);
            }
        } else if (request_id == 6107) {
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetXQZP(data);
            }
        } else if (request_id == 6108) {
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetXQLSZP(data);
            }
        } else if (request_id == 6106) {
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetBDCC(data);
            }
        } else if (request_id == 6104) {
            if (code >= 0) {
                // Field "252" picks the store: "3" and any value other than "4" go to SetBDKDJSL,
                // "4" goes to SetBDKJDSL; a reply without the field is dropped.
                String xpsl = data.getAsString("252");
                if (xpsl == null) {
                    return;
                }
                // String.format("%c", '3') produces the one-character string "3".
                if (xpsl.equals(String.format("%c", '3'))) {
                    PbTradeData tradeData = getCurrentTradeData(cid);
                    tradeData.SetBDKDJSL(data);

                } else if (xpsl.equals(String.format("%c", '4'))) {
                    PbTradeData tradeData = getCurrentTradeData(cid);
                    tradeData.SetBDKJDSL(data);

                } else {
                    PbTradeData tradeData = getCurrentTradeData(cid);
                    tradeData.SetBDKDJSL(data);
                }
            }
        } else if (request_id == 6105) {
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetWT(data);
            }
        } else if (request_id == 6403) {
        } else if (request_id == 6404) {
        } else if (request_id == 56002) {
        } else if (request_id == 6093) {
            if (code >= 0) {
                PbTradeData tradeData = getCurrentTradeData(cid);
                tradeData.SetLSZJLS(data);
            }
        }
    }

    /*
    *
    *委托下单函数
    *
     */
    public int Request_WT(int cid, int requestFlag, int requestParam, String ExchangeType, String StockCode, char flag, char temp, String Price, String Qty, String funds_account, String department, int branch_no, char business_scope) {
        // Passes char 0 for the credit, position, unclosing and fixed-position flags and null for
        // the contract, which makes the full overload send field "127" and leave out "40", "41",
        // "42" and "495".
        return Request_WT(cid, requestFlag, requestParam, ExchangeType, StockCode, flag, temp, Price, Qty, funds_account, department, branch_no, business_scope, (char) 0, (char) 0, (char) 0, (char) 0, null);
    }

    //国债委托
    public int Request_GZWT(int cid, int requestFlag, int requestParam, String Code, String StockCode, char bsFlag, String Price, String Qty, String funds_account, String department, char price_change_way) {
        // Restarts the online window, then sends eight fields as function 9124 through WTRequest;
        // a negative cid falls back to the current account. Returns the module's request id, or -1
        // without a module.
        resetOnlineTime();
        JSONObject js = new JSONObject();
        js.put("52", funds_account);
        js.put("161", department);
        js.put("54", Code);
        js.put("63", StockCode);
        js.put("112", String.valueOf(bsFlag));
        js.put("129", Qty);
        js.put("130", Price);
        js.put("127", String.valueOf(price_change_way));

        String reqData = js.toJSONString();
        PbLog.d("requestWT", reqData);
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule;
            if (cid >= 0) {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
            } else {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                cid = this.getCurrentTradeData(currentCid).cid;
            }
            int ret_requestID = mTradeServiceModule.WTRequest(requestFlag, requestParam, cid, 9124, reqData);
            return ret_requestID;
        } else {
            return -1;
        }

    }


    /**
     * Restarts the online window, builds the order payload and sends it with WTEntrust for cid, or
     * for the current account when cid is negative. The four char flags are compared with char 0,
     * not '0': each nonzero flag adds its own field, and "127" is sent only when all four are 0.
     * Returns the module's request id, or -1 without a module.
     */
    public int Request_WT(int cid, int requestFlag, int requestParam, String ExchangeType, String StockCode, char flag, char temp, String Price, String Qty, String funds_account, String department, int branch_no, char business_scope ,char credit_use ,char pos_exclusive ,char unclosing_constracts ,char fixed_position ,String frt_constract) {
        resetOnlineTime();
        JSONObject js = new JSONObject();
        js.put("52", funds_account);
        js.put("161", department);
        js.put("54", ExchangeType);
        js.put("63", StockCode);
        js.put("112", String.valueOf(flag));
        js.put("117", String.valueOf(temp));
        js.put("130", Price);
        js.put("125", String.valueOf(branch_no));

        // Field "7100" is added only when the global data reports isMgl, with the value from
        // cashAutoSetting.
        if (PbGlobalData.getInstance().isMgl()) {
            js.put("7100", PbGlobalData.getInstance().cashAutoSetting());
        }


        if (credit_use != 0) {
            js.put("40", String.valueOf(credit_use));
        }
        if (pos_exclusive != 0) {
            js.put("41", String.valueOf(pos_exclusive));
        }
        if (unclosing_constracts != 0) {
            js.put("42", String.valueOf(unclosing_constracts));
        }
        if (fixed_position != 0) {
            js.put("495", String.valueOf(fixed_position));
        }


        if (credit_use == 0 &&  pos_exclusive == 0 && unclosing_constracts == 0 && fixed_position == 0) {
            js.put("127", String.valueOf(business_scope));
        }

        // Qty is kept when business_scope is '0' and credit_use is char 0 or '2', or when Qty
        // parses to a number above zero; otherwise "" is sent. Example: Qty "0" with scope '0' and
        // credit 0 is kept; Qty "0" with scope '1' becomes ""; Qty "abc" or null with scope '1'
        // throws inside the try and becomes "".
        boolean quantitySuccess = false;
        try {
            if (business_scope == '0' && (credit_use == 0 || credit_use == '2')) {
                quantitySuccess = true;
            }  else if (Double.valueOf(Qty) > 0) {
                quantitySuccess = true;
            }
        } catch (Exception e) {
            quantitySuccess = false;
        }
        js.put("129", !quantitySuccess ? "" : Qty);


        js.put("119" ,String.valueOf('1') );
        String reqData = js.toJSONString();
        PbLog.d("requestWT", reqData);
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule;
            if (cid >= 0) {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                int ret_requestID = mTradeServiceModule.WTEntrust(requestFlag, requestParam, cid, reqData);
                return ret_requestID;
            } else {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                cid = this.getCurrentTradeData(currentCid).cid;
                int ret_requestID = mTradeServiceModule.WTEntrust(requestFlag, requestParam, cid, reqData);
                return ret_requestID;
            }
        } else {
            return -1;
        }
    }


    /**
     * Does not restart the online window and always targets the current account, sending function
     * 9012; "482" carries markeyPrice only when priceModeType is not '0'.
     */
    public int Request_JYCC(int requestFlag, int requestParam, String fundID , String market, String Account, String Code, char bsFlag, char ktPflag, String Price, String Qty, int cjType, char priceModeType, String markeyPrice) {
        JSONObject js = new JSONObject();
        js.put("52", fundID);//资金帐号
        js.put("161", market);//市场代码
        js.put("54", Account);//交易帐号
        js.put("63", Code);//证券代码
        js.put("112", String.valueOf(bsFlag));//买卖标志
        js.put("117", String.valueOf(ktPflag));//开平标志
        js.put("130", Price);//委托价格
        js.put("129", Qty);//委托数量
        js.put("125", String.valueOf(cjType));//成交类型
        js.put("127", String.valueOf(priceModeType));

        if (priceModeType != '0') {
            js.put("482", markeyPrice);
        }

        String reqData = js.toJSONString();
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule;
            mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
            int ret_requestID = mTradeServiceModule.WTRequest(requestFlag, requestParam, this.getCurrentTradeData(currentCid).cid, 9012, reqData);
            return ret_requestID;
        } else {
            return -1;
        }
    }

    /*
     *
     *新股申购函数
     *
      */
    public int Request_XGSG(int cid, int requestFlag, int requestParam, String ExchangeType, String StockCode, char flag, char temp, String Price, String Qty, String funds_account, String department, int branch_no, char business_scope) {
        // Restarts the online window and sends a payload shaped like the short Request_WT, with
        // Qty and business_scope always included, as function 9117 through WTRequest; a negative
        // cid falls back to the current account.
        resetOnlineTime();
        JSONObject js = new JSONObject();
        js.put("52", funds_account);
        js.put("161", department);
        js.put("54", ExchangeType);
        js.put("63", StockCode);
        js.put("112", String.valueOf(flag));
        js.put("117", String.valueOf(temp));
        js.put("130", Price);
        js.put("129", Qty);
        js.put("125", String.valueOf(branch_no));
        js.put("127", String.valueOf(business_scope));

        String reqData = js.toJSONString();
        PbLog.d("request_XGSG", reqData);
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule;
            if (cid >= 0) {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
            } else {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                cid = this.getCurrentTradeData(currentCid).cid;
            }
            int ret_requestID = mTradeServiceModule.WTRequest(requestFlag, requestParam, cid, 9117, reqData);
            return ret_requestID;
        } else {
            return -1;
        }

    }


    /**
     * Narrows the query to one security only when both Code and StockCode are non-null; otherwise
     * an empty JSON object is sent, as requestHoldForDivdStock does. Goes through WTQuStock, with
     * the current account used for a negative conid.
     */
    public int Request_HoldStock(int conid, int requestFlag, int requestParam, String Code, String StockCode) {
        JSONObject js = new JSONObject();
        if ((Code != null) & (StockCode != null)) {
            js.put("54", Code);
            js.put("63", StockCode);
        }
        String reqData = js.toJSONString();
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule;
            if (conid >= 0) {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                int ret_requestID = mTradeServiceModule.WTQuStock(requestFlag, requestParam, conid, reqData);
                return ret_requestID;
            } else {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                int ret_requestID = mTradeServiceModule.WTQuStock(requestFlag, requestParam, this.getCurrentTradeData(currentCid).cid, reqData);
                return ret_requestID;
            }
        } else {
            return -1;
        }
    }

    /**
     * Sends function 6091 with no payload; unlike most requests here, a negative cid returns -1
     * instead of falling back to the current account.
     */
    public int Request_FXTZ(int cid, int requestFlag, int requestParam) {

        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule;
            if (cid >= 0) {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                int ret_requestID = mTradeServiceModule.WTRequest(requestFlag, requestParam, cid, 6091, null);
                return ret_requestID;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }


    /**
     * Restarts the online window and sends four fields as function 6075, falling back to the
     * current account for a negative cid.
     */
    public int Request_XunJia(int cid, int requestFlag, int requestParam, String market, String code, String funds_account, String department) {
        resetOnlineTime();

        JSONObject js = new JSONObject();
        js.put("52", funds_account);//资金帐号
        js.put("161", department);//市场代码
        js.put("54", market);//交易帐号
        js.put("63", code);
        String reqData = js.toJSONString();
        PbLog.d("requestWT", reqData);
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule;
            if (cid >= 0) {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
            } else {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                cid = this.getCurrentTradeData(currentCid).cid;
            }
            int ret_requestID = mTradeServiceModule.WTRequest(requestFlag, requestParam, cid, 6075, reqData);
            return ret_requestID;
        } else {
            return -1;
        }
    }


    /**
     * Sends field "56" as "0" through WTQuMoney, with the current account used for a negative
     * conid.
     */
    public int Request_Money(int conid, int requestFlag, int requestParam) {
        JSONObject js = new JSONObject();
        js.put("56", "0");
        String reqData = js.toJSONString();
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule;
            if (conid >= 0) {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                int ret_requestID = mTradeServiceModule.WTQuMoney(requestFlag, requestParam, conid, reqData);
                return ret_requestID;
            } else {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                int ret_requestID = mTradeServiceModule.WTQuMoney(requestFlag, requestParam, this.getCurrentTradeData(currentCid).cid, reqData);
                return ret_requestID;
            }
        } else {
            return -1;
        }

    }

    /**
     * @param Cid         用户ID
     * @param wtbh        委托编号
     * @param wtph        委托批号
     * @param align       开平仓标志
     * @return 请求序号
     */
    public int Request_WTCD(int Cid, int requestFlag, int requestParam, String wtbh, String wtph, String gdzh, String market,
                            String code, String xwh, String xdxw, String align) {
        // Restarts the online window, then sends the cancel through WTCancel; "160" and "44" are
        // added only when wtph and align are non-null. A negative Cid falls back to the current
        // account.
        resetOnlineTime();

        JSONObject js = new JSONObject();
        js.put("65", wtbh);
        if (wtph != null) {
            js.put("160", wtph);
        }
        js.put("52", gdzh);
        js.put("54", market);
        js.put("161", xwh);
        js.put("162", xdxw);
        js.put("63", code);
        if (align != null) {
            js.put("44", align);
        }
        String reqData = js.toJSONString();
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule;
            if (Cid >= 0) {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                int ret_requestID = mTradeServiceModule.WTCancel(requestFlag, requestParam, Cid, reqData);
                return ret_requestID;
            } else {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                int ret_requestID = mTradeServiceModule.WTCancel(requestFlag, requestParam, this.getCurrentTradeData(currentCid).cid, reqData);
                return ret_requestID;
            }
        } else {
            return -1;
        }
    }

    /**
     * @param cid            用户ID
     * @param ExchangeType   交易市场
     * @param StockCode      证券代码
     * @param flag           买卖标志
     * @param temp           业务类别
     * @param funds_account  交易账号
     * @param business_scope 报价方式
     * @param credit_use     信用标志
     * @param pos_exclusive  头寸标志
     */
    public int Request_KMSL(int cid, int requestFlag, int requestParam, String ExchangeType, String StockCode, char flag, char temp, String Qty, String funds_account, String department, int branch_no, char business_scope, char credit_use, char pos_exclusive, char unclosing_constracts, String strUnClosingContract) {
        // Sends its payload through WTQuStockBuy. Each flag compared with '\0' (the same as char
        // 0) adds its field when nonzero, and "43" is added for a non-null strUnClosingContract;
        // unlike Request_WT, no "127" field is sent.
        JSONObject js = new JSONObject();
        js.put("52", funds_account);
        js.put("161", department);
        js.put("54", ExchangeType);
        js.put("63", StockCode);
        js.put("112", String.valueOf(flag));
        js.put("117", String.valueOf(temp));
        js.put("129", Qty);
        js.put("125", String.valueOf(branch_no));


        if (credit_use != '\0') {
            js.put("40", String.valueOf(credit_use));
        }
        if (pos_exclusive != '\0') {
            js.put("41", String.valueOf(pos_exclusive));
        }
        if (unclosing_constracts != '\0') {
            js.put("42", String.valueOf(unclosing_constracts));
        }
        if (strUnClosingContract != null) {
            js.put("43", strUnClosingContract);
        }
        js.put("119" ,String.valueOf('1') );
        String reqData = js.toJSONString();
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule;
            if (cid >= 0) {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                int ret_requestID = mTradeServiceModule.WTQuStockBuy(requestFlag, requestParam, cid, reqData);
                return ret_requestID;
            } else {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                int ret_requestID = mTradeServiceModule.WTQuStockBuy(requestFlag, requestParam, this.getCurrentTradeData(currentCid).cid, reqData);
                return ret_requestID;
            }
        } else {
            return -1;
        }
    }


    /**
     * Sends the payload as function option, chosen by the caller; a negative cid returns -1 with
     * no current-account fallback. bdlx goes into field "252", the field parseJYData reads back
     * from 6104 replies.
     */
    public int Request_BDSL(int cid, int requestFlag, int requestParam, String Code, String StockCode, String Qty, char bdlx, String funds_account, String department, int option) {
        JSONObject js = new JSONObject();
        js.put("52", funds_account);
        js.put("161", department);
        js.put("54", Code);
        js.put("63", StockCode);
        js.put("265", Qty);
        js.put("252", String.valueOf(bdlx));
        String reqData = js.toJSONString();
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule;
            if (cid >= 0) {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                int ret_requestID = mTradeServiceModule.WTRequest(requestFlag, requestParam, cid, option, reqData);
                return ret_requestID;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Variant without the credit flags: "127" is sent only when business_scope is not '0', and no
     * "119" field is added.
     */
    public int Request_KMSL(int cid, int requestFlag, int requestParam, String ExchangeType, String StockCode, char flag, char temp, String Qty, String funds_account, String department, int branch_no, char business_scope) {
        JSONObject js = new JSONObject();
        js.put("52", funds_account);
        js.put("161", department);
        js.put("54", ExchangeType);
        js.put("63", StockCode);
        js.put("112", String.valueOf(flag));
        js.put("117", String.valueOf(temp));
        js.put("129", Qty);
        js.put("125", String.valueOf(branch_no));
        if (business_scope != '0') {
            js.put("127", String.valueOf(business_scope));
        }

        String reqData = js.toJSONString();
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule;
            if (cid >= 0) {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                int ret_requestID = mTradeServiceModule.WTQuStockBuy(requestFlag, requestParam, cid, reqData);
                return ret_requestID;
            } else {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                int ret_requestID = mTradeServiceModule.WTQuStockBuy(requestFlag, requestParam, this.getCurrentTradeData(currentCid).cid, reqData);
                return ret_requestID;
            }
        } else {
            return -1;
        }
    }


    /**
     * Sends function 9133, falling back to the current account for a negative cid; the online
     * window is not restarted.
     */
    public int Request_SJZYTS(int cid, int requestFlag, int requestParam, String Code, String StockCode, String funds_account, String department, char business_scope) {
        JSONObject js = new JSONObject();
        js.put("52", funds_account);
        js.put("161", department);
        js.put("54", Code);
        js.put("63", StockCode);
        js.put("127", String.valueOf(business_scope));

        String reqData = js.toJSONString();
        PbLog.d("requestWT", reqData);
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule;
            if (cid >= 0) {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
            } else {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                cid = this.getCurrentTradeData(currentCid).cid;
            }
            int ret_requestID = mTradeServiceModule.WTRequest(requestFlag, requestParam, cid, 9133, reqData);
            return ret_requestID;
        } else {
            return -1;
        }

    }

    /**
     * Returns 0 without sending anything when either the current user or the user for cid has
     * login type "8"; for that type parseJYPushData reloads DRWT from push notices instead.
     * Otherwise it returns -1 without a module and falls back to the current account for a
     * negative cid.
     */
    public int Request_DRWT(int cid, int requestFlag, int requestParam) {
        JSONObject js = new JSONObject();
        PbUser currentUser = getUserByCid(this.currentCid);
        PbUser user = getUserByCid(cid);
        if (currentUser != null && currentUser.getLoginType().equalsIgnoreCase("8")) {
            return 0;
        } else if (user != null && user.getLoginType().equalsIgnoreCase("8")) {
            return 0;
        } else {
            String reqData = js.toJSONString();
            if (mModuleObject.mModuleObj != null) {
                PbTradeRequestService mTradeServiceModule;
                if (cid >= 0) {
                    mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                    int ret_requestID = mTradeServiceModule.WTQuEntrust(requestFlag, requestParam, cid, reqData);
                    return ret_requestID;
                } else {
                    mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                    int ret_requestID = mTradeServiceModule.WTQuEntrust(requestFlag, requestParam, this.getCurrentTradeData(currentCid).cid, reqData);
                    return ret_requestID;
                }
            } else {
                return -1;
            }
        }

    }

    /**
     * Queries through WTQuBargain with an empty JSON object and no login-type check.
     */
    public int Request_DRCJ(int cid, int requestFlag, int requestParam) {
        JSONObject js = new JSONObject();
        String reqData = js.toJSONString();
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule;
            int ret_requestID;
            if (cid >= 0) {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                ret_requestID = mTradeServiceModule.WTQuBargain(requestFlag, requestParam, cid, reqData);
                return ret_requestID;
            } else {
                mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
                ret_requestID = mTradeServiceModule.WTQuBargain(requestFlag, requestParam, this.getCurrentTradeData(currentCid).cid, reqData);
                return ret_requestID;
            }
        } else {
            return -1;
        }
    }

    /**
     * Maps its arguments onto Request_ListQuery with request id 6040 and an empty pushType; the
     * returned request id is dropped.
     */
    public void Request_GDZH(int requestFlag, int requestParam, int cid) {
        PbJYDataManager.getInstance().Request_ListQuery(6040, requestFlag, requestParam, cid, "");
    }

    /*
     * 获取短信验证码
     *
     * 用户登录期货账号，提供期货账号UserName，根据业务规则发送验证码
     */
    public int Request_GetSMSVerifyCode(int requestFlag, int requestParam, String PhoneNo, String UserName) {
        // Connects by the bytes of UserName through WTConnectWithFunction with function 6403, so
        // no cid is needed.
        JSONObject js = new JSONObject();
        js.put("281", PhoneNo);
        js.put("67", UserName);
        String reqData = js.toJSONString();
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
            int ret_requestID = mTradeServiceModule.WTConnectWithFunction(requestFlag, requestParam, UserName.getBytes(), reqData, 6403);
            return ret_requestID;
        } else {
            return -1;
        }
    }

    /*
     * 验证短信验证码
     * PhoneNo为上一个接口提供的PhoneNo
     */
    public int Request_CheckSMSVerifyCode(int cid, int requestFlag, int requestParam, String PhoneNo, String SMS_Code, int requestID) {
        // Requires a non-negative cid; requestID is passed through to WTConnectedRequest together
        // with function 6404.
        JSONObject js = new JSONObject();
        js.put("281", PhoneNo);
        js.put("357", SMS_Code);
        String reqData = js.toJSONString();
        if (mModuleObject.mModuleObj != null && cid >= 0) {
            PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
            int ret_requestID = mTradeServiceModule.WTConnectedRequest(requestFlag, requestParam, cid, 6404, reqData, requestID);
            return ret_requestID;
        } else {
            return -1;
        }
    }

    /*
     * 输入带全风险揭示书已阅读情况后发送此命令进行存储
     */
    public int Request_ComfirmRiskBookReadStatus(int cid, int requestFlag, int requestParam, String status) {
        // Field "186" is fixed at "0" and "187" carries status; sent as function 6081 and only for
        // a non-negative cid.
        JSONObject js = new JSONObject();
        js.put("186", "0");
        js.put("187", status);
        String reqData = js.toJSONString();
        if (mModuleObject.mModuleObj != null && cid >= 0) {
            PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
            int ret_requestID = mTradeServiceModule.WTRequest(requestFlag, requestParam, cid, 6081, reqData);
            return ret_requestID;
        } else {
            return -1;
        }
    }

    /**
     * Same payload and cid rule as Request_ComfirmRiskBookReadStatus, sent as function 6080.
     */
    public int Request_ComfirmRiskBookContent(int cid, int requestFlag, int requestParam, String status) {
        JSONObject js = new JSONObject();
        js.put("186", "0");
        js.put("187", status);
        String reqData = js.toJSONString();
        if (mModuleObject.mModuleObj != null && cid >= 0) {
            PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
            int ret_requestID = mTradeServiceModule.WTRequest(requestFlag, requestParam, cid, 6080, reqData);
            return ret_requestID;
        } else {
            return -1;
        }
    }


    /**
     * Sends function 9403 with a null payload when a module exists and cid is not negative.
     */
    public int Request_Zidongshezhi(int cid, int requestFlag, int requestParam, String s) {
        JSONObject js = new JSONObject();
        js.toJSONString();
        if (mModuleObject.mModuleObj != null && cid >= 0) {
            PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
            int ret_requestID = mTradeServiceModule.WTRequest(requestFlag, requestParam, cid, 9403, null);
            return ret_requestID;
        } else {
            return -1;
        }
    }

    /**
     * Puts s in field "7100", the field Request_WT fills from cashAutoSetting, and sends it as
     * function 9404.
     */
    public int Request_Zidongshezhi_upload(int cid, int requestFlag, int requestParam, String s) {
        JSONObject js = new JSONObject();
        js.put("7100", s);
        String reqData = js.toJSONString();
        if (mModuleObject.mModuleObj != null && cid >= 0) {
            PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
            int ret_requestID = mTradeServiceModule.WTRequest(requestFlag, requestParam, cid, 9404, reqData);
            return ret_requestID;
        } else {
            return -1;
        }
    }

    /**
     * Connects by the bytes of PhoneNo with function 6405, sending the code in "357" and PhoneNo
     * in "67".
     */
    public int Request_CheckSMSVerifyCodeUp(int requestFlag, int requestParam, String SMS_Code, String PhoneNo) {
        JSONObject js = new JSONObject();
        js.put("281", "");
        js.put("357", SMS_Code);
        js.put("67", PhoneNo);
        String reqData = js.toJSONString();
        if (mModuleObject.mModuleObj != null) {
            PbTradeRequestService mTradeServiceModule = (PbTradeRequestService) mModuleObject.mModuleObj;
            int ret_requestID = mTradeServiceModule.WTConnectWithFunction(requestFlag, requestParam, PhoneNo.getBytes(), reqData, 6405);
            return ret_requestID;
        } else {
            return -1;
        }
    }

    /**
     * Reads the module's login list, a JSON object whose "Accinfo" array holds entries with "CID"
     * and "LoginType", and returns the LoginType of the first entry whose CID equals cid. Returns
     * null when the text is empty, parses to null, has no entries or has no match.
     */
    public String getLoginTypeByCid(int cid) {
        String json = getLoginList();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        String type = null;
        JSONObject obj = (JSONObject) JSONValue.parse(json);
        if (obj == null) {
            return null;
        }
        JSONArray array = (JSONArray) obj.get("Accinfo");
        if (array == null || array.isEmpty()) {
            return null;
        }

        for (int i = 0; i < array.size(); i++) {
            JSONObject object = (JSONObject) array.get(i);
            // Every entry scanned before a match must be a JSON object with a numeric "CID".
            int cidStr = object.getAsNumber("CID").intValue();
            if (cidStr == cid) {
                type = object.getAsString("LoginType");
                return type;
            }
        }
        return type;
    }


    /**
     * Reads the login list into a buffer that starts at 1024 bytes. A positive return is taken as
     * the needed length; the buffer grows to that length plus one and the call repeats, while zero
     * or less ends the loop. Example: a first return of 3000 gives a 3001-byte buffer for the next
     * call.
     */
    public String getLoginList() {
        byte[] bytes = new byte[1024];
        int buflen = bytes.length;
        // 返回值大于0表示缓冲区不足，按返回长度重新分配
        while (true) {
            PbModuleObject module = mModuleObject;
            PbTradeRequestService service = (PbTradeRequestService) module.mModuleObj;
            int ret = service.WTGetLoginList(buflen, bytes);
            if (ret > 0) {
                buflen = ret + 1;
                bytes = new byte[buflen];
            } else {
                break;
            }
        }

        if (bytes == null || bytes.length == 0) {
            return "";
        }

        // Trailing zero bytes are dropped before decoding with the default charset; if 120 bytes
        // were written, realLen is 120, and an all-zero buffer yields "".
        int realLen = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            if (bytes[i] != 0) {
                realLen = i + 1;
                break;
            }
        }
        String strMessage = new String(bytes, 0, realLen);
        return strMessage;
    }

    /**
     * Stored hold stock of the current account, or null when the current account has no trade
     * data.
     */
    public JSONObject getHoldStock() {
        PbTradeData data = getCurrentTradeData();
        if (data == null) {
            return null;
        }
        return data.GetHoldStock();
    }

    /**
     * Returns the split hold list already stored, then sends DRWT, DRCJ and hold queries for the
     * current account, so the returned object reflects earlier replies, not these requests.
     */
    public JSONObject getHoldStockForDivd(int requestFlag, int requestParam) {
        PbTradeData data = getCurrentTradeData();
        if (data == null) {
            return null;
        }
        JSONObject root = data.GetHoldStockForDivd();
        requestDRWT(requestFlag, requestParam);
        requestDRCJ(requestFlag, requestParam);
        requestHoldForDivdStock(requestFlag, requestParam);
        return root;
    }

    public void requestDRWT(int requestFlag, int requestParam) {
        // -1 makes Request_DRWT use the current account, subject to its login-type "8" skip.
        PbJYDataManager.getInstance().Request_DRWT(-1, requestFlag, requestParam);
    }

    public void requestDRCJ(int requestFlag, int requestParam) {
        PbJYDataManager.getInstance().Request_DRCJ(-1, requestFlag, requestParam);
    }

    public void requestHoldForDivdStock(int requestFlag, int requestParam) {
        // -1 selects the current account and the null code and market send an unfiltered query.
        PbJYDataManager.getInstance().Request_HoldStock(-1, requestFlag, requestParam, null, null);
    }

    //结合实时成交，分出可卖数量和可卖冻结数量
    public void detailHoldListWithDRCJ(){
        // Builds a per-batch view of the current account's hold list and stores it with
        // setHoldStockForDivd. It edits a deep copy, fills "244" from the step-option dealed list,
        // and on markets where isXHMarketSuppportJZ is true splits each holding into an older
        // batch and a batch from today's DRCJ trades. It returns without storing when DRCJ, DRWT,
        // the step-option "data" list or the hold "data" list is missing, or when the hold list is
        // empty.
        JSONObject holdStockDirectory = getInstance().getCurrentTradeData().GetHoldStock();
        PbTradeData tradeData = getInstance().getCurrentTradeData();
        JSONObject holdStockCopy = PbTradeData.deepCopy(holdStockDirectory);
        JSONObject drcjedHoldStockDirectory = getInstance().getCurrentTradeData().GetDRCJ();
        JSONObject drwtedHoldStockDirectory = getInstance().getCurrentTradeData().GetDRWT();
        if (drcjedHoldStockDirectory == null) {
            return;
        }
        if (drwtedHoldStockDirectory == null) {
            return;
        }
        // Results go into stockDataList, the copy's rows, while stockList below is only read; both
        // start aligned index for index.
        JSONArray stockDataList = (JSONArray) holdStockCopy.get("data");

        JSONArray dealedList = new JSONArray();
        JSONObject stockStepOptionDirectory = getInstance().getCurrentTradeData().GetStepOptionDealedList();
        // The step-option object itself must be present; a missing "data" list inside it stops the
        // method before anything is stored.
        JSONArray stepOptionArray = (JSONArray) stockStepOptionDirectory.get("data");
        if (stepOptionArray == null) {
            return;
        }
        if (stepOptionArray.size() > 0) {
            dealedList.addAll(stepOptionArray);
        }

        JSONArray stockList = (JSONArray) holdStockDirectory.get("data");
        if (stockList == null) {
            return;
        }
        if (stockList.size() <= 0) {
            return;
        }
        int stockLength = stockList.size();
        JSONArray drcjedStockDataList = (JSONArray) drcjedHoldStockDirectory.get("data");
        JSONObject stock = null;
        if (drcjedStockDataList != null && drcjedStockDataList.size() > 0) {
            //stockList为原持股表，结果写入副本stockDataList，插入新批次后副本下标多前进一位
            int copyIndex = 0;
            // availabelNum and dryfjlPrice are reset for each stock, so a stock with no match in
            // dealedList gets 0 for both.
            int availabelNum = 0;
            float dryfjlPrice = 0;
            // drcjedSocketNum walks the original rows and copyIndex walks the copy, which runs one
            // ahead for every batch row inserted.
            for (int drcjedSocketNum = 0; drcjedSocketNum < stockLength && copyIndex < stockDataList.size();
                 drcjedSocketNum++, copyIndex++) {
                stock = (JSONObject) stockList.get(drcjedSocketNum);
                availabelNum = 0;
                dryfjlPrice = 0;
                String code = stock.getAsString("63");
                String ExchangeType = stock.getAsString("54");
                String jZstatus = stock.getAsString("64");
                String tradeTypeStr = stock.getAsString("112");
                int tradeType;
                if (tradeTypeStr != null) {
                    tradeType = Integer.valueOf(tradeTypeStr);
                } else {
                    tradeType = 0;
                }
                // A tradeType of 0 is the buy side for the frozen-quantity lookups below; a
                // missing "112" counts as 0.
                boolean isBuyWt = tradeType == 0 ? true : false;
                int localCodeWT = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(ExchangeType, code, new StringBuffer(), new StringBuffer());
                boolean isXHMarket = PbGlobalData.getInstance().isXHMarketSuppportJZ(localCodeWT);
                int dealedListSize = dealedList.size();
                // "244" and "245" come from the first dealed row whose "63" and "54" equal this
                // row's code and market, ignoring case.
                if (dealedListSize > 0) {
                    int dealedIndex = 0;
                    for(;dealedIndex < dealedListSize; dealedIndex++){
                        JSONObject dealed = (JSONObject)dealedList.get(dealedIndex);
                        String dealCode = dealed.getAsString("54");
                        if (dealed.getAsString("63").equalsIgnoreCase(code) && dealCode.equalsIgnoreCase(ExchangeType)) {
                            //可卖数量
                            availabelNum = PbSTD.StringToInt(dealed.getAsString("244"));
                            dryfjlPrice = PbSTD.StringToValue(dealed.getAsString("245"));
                            break;
                        }
                    }
                }

                int totalDrcjedJz;
                float failedDrcjedCostPrice;
                // Only supported markets look at today's trades; other markets keep totals of 0
                // and reach the unsplit branch.
                if (isXHMarket) {
                    totalDrcjedJz = 0;
                    failedDrcjedCostPrice = 0;
                    int totalDrcjedJzSell = 0;
                    float failedDrcjedCostSell = 0;

                    // Sums trades matched on code only: with the same trade type and "117" '0',
                    // quantity "113" and amount "114" × "113" go to the buy totals; with another
                    // trade type and "117" '2', to the sell totals. A missing or empty "117"
                    // becomes ' ', which matches neither.
                    for (int drcjedNum = 0; drcjedNum < drcjedStockDataList.size(); drcjedNum++) {
                        JSONObject drcjedStock = (JSONObject) drcjedStockDataList.get(drcjedNum);
                        String drcjedStockCode = drcjedStock.getAsString("63");
                        String drcjedCodeMarket = drcjedStock.getAsString("54");
                        String drcjedActionType = drcjedStock.getAsString("117");
                        char drcjedActionTypeChar = ' ';
                        if (drcjedActionType != null && !drcjedActionType.isEmpty()) {
                            drcjedActionTypeChar = drcjedActionType.charAt(0);
                        }
                        String drcjedTradeType = drcjedStock.getAsString("112");
                        int drcjedTradeTypeNum = 0;
                        if (drcjedTradeType != null) {
                            char drcjedTradeTypeChar = drcjedTradeType.charAt(0);
                            drcjedTradeTypeNum = Integer.valueOf(String.valueOf(drcjedTradeTypeChar));
                        }
                        // Every trade row needs a numeric "113", since it is parsed before the
                        // code check.
                        int DRCJ_WTSL = Integer.valueOf(drcjedStock.getAsString("113"));
                        if (drcjedStockCode.equalsIgnoreCase(code)) {
                            float DRCJ_WTJG = PbSTD.StringToValue(drcjedStock.getAsString("114"));
                            float tmpDrcjedPrice = DRCJ_WTJG * DRCJ_WTSL;
                            if (tradeType == drcjedTradeTypeNum) {//成交委托类型相同
                                if (drcjedActionTypeChar == '0') {
                                    failedDrcjedCostPrice += tmpDrcjedPrice;
                                    totalDrcjedJz += DRCJ_WTSL;
                                }
                            } else if (drcjedActionTypeChar == '2') {
                                totalDrcjedJzSell += DRCJ_WTSL;
                                failedDrcjedCostSell += tmpDrcjedPrice;
                            }
                        }
                    }
                    // Sells are netted only when they do not exceed buys. Example: buys 500
                    // costing 6000 and sells 200 costing 2500 leave 300 and 3500; with sells of
                    // 600 the buy totals stay 500 and 6000.
                    if (totalDrcjedJz >= totalDrcjedJzSell) {
                        failedDrcjedCostPrice -= failedDrcjedCostSell;
                        totalDrcjedJz -= totalDrcjedJzSell;
                    }
                } else {
                    totalDrcjedJz = 0;
                    failedDrcjedCostPrice = 0;
                }

                // Three outcomes follow: today's quantity covers the whole holding, covers part of
                // it, or there is none.
                if (totalDrcjedJz > 0 && isXHMarket) {
                    int holdningCode = Integer.valueOf(stock.getAsString("135"));
                    // When today's quantity covers all of "135", the row is marked "1" and keeps
                    // its other fields.
                    if (holdningCode <= totalDrcjedJz) {
                        JSONObject newStock = (JSONObject) stockDataList.get(copyIndex);
                        newStock.put("1007", "1");
                        newStock.put("244", String.valueOf(availabelNum));
                    } else {
                        // Example: holding 1000 at "136" 10.0, with 300 bought today for 3600,
                        // leaves 700 older shares costing 10000 − 3600 = 6400, an older price of
                        // 6400 / 700 ≈ 9.142857 and a new batch price of 3600 / 300 = 12.0.
                        int drwtCost_bat_real = holdningCode - totalDrcjedJz; //原批次剩余数量
                        float drwtCost_sum = holdningCode * PbSTD.StringToValue(stock.getAsString("136")) - failedDrcjedCostPrice; //原批次剩余成本
                        float realStockCost = failedDrcjedCostPrice / totalDrcjedJz; //新批次成本价
                        float drwtCost_price_real = drwtCost_sum / drwtCost_bat_real; //原批次成本价
                        // Each batch's "137" gets its quantity minus the frozen amount, from
                        // GetDJSL for the older batch and GetJCDJSL for today's, never below 0.
                        int failedTradeNum = drwtCost_bat_real - tradeData.GetDJSL(code, ExchangeType, isBuyWt, 0);
                        if(failedTradeNum < 0){
                            failedTradeNum = 0;
                        }
                        int failedJcTradeNum = totalDrcjedJz - tradeData.GetJCDJSL(code, ExchangeType, isBuyWt, 0);
                        if(failedJcTradeNum < 0){
                            failedJcTradeNum = 0;
                        }
                        //小数位数取自成交价格
                        String costPriceStr = String.valueOf(dryfjlPrice);
                        int pointIndex = costPriceStr.indexOf(".");
                        int decimalWidth;
                        // Example: dryfjlPrice 12.5 prints as "12.5", giving width 1, so 9.142857
                        // shows as "9.1"; with no dealed match, 0 prints as "0.0", which also
                        // gives width 1.
                        if (pointIndex > 0 && pointIndex < costPriceStr.length() - 1) {
                            decimalWidth = costPriceStr.substring(pointIndex + 1).length();
                        } else {
                            decimalWidth = 0;
                        }
                        // %% yields a literal %, so width 1 builds the format string "%.1f".
                        String priceFormat = String.format("%%.%df", decimalWidth);
                        String drwtCost_price_real_formated = String.format(priceFormat, drwtCost_price_real);
                        // The existing copy row becomes the older batch and is marked "2".
                        JSONObject newStock = (JSONObject) stockDataList.get(copyIndex);
                        newStock.put("135", String.valueOf(drwtCost_bat_real));
                        newStock.put("137", String.valueOf(failedTradeNum));
                        newStock.put("136", drwtCost_price_real_formated);
                        newStock.put("1007", "2");
                        newStock.put("244", String.valueOf(availabelNum));

                        // Today's batch is a new row inserted right after the older one and marked
                        // "1", with "141" set to "0".
                        JSONObject realStock = new JSONObject();
                        // Example: with rows A, B and A split, A's new batch sits at copy index 1,
                        // and after the loop increment B is edited at copy index 2.
                        copyIndex = copyIndex + 1;
                        stockDataList.add(copyIndex, realStock);
                        realStock.put("63",code);
                        realStock.put("64", jZstatus);
                        realStock.put("54", ExchangeType);
                        realStock.put("141", "0");
                        realStock.put("136", String.format(priceFormat, realStockCost));
                        realStock.put("137", String.valueOf(failedJcTradeNum));
                        realStock.put("112", String.valueOf(tradeType));
                        realStock.put("135", String.valueOf(totalDrcjedJz));
                        realStock.put("244", String.valueOf(availabelNum));
                        realStock.put("1007", "1");
                    }
                } else {
                    // Rows with nothing from today get the dealed "244" and the mark "0".
                    JSONObject newStock = (JSONObject) stockDataList.get(copyIndex);
                    newStock.getAsString("137");
                    newStock.put("244", String.valueOf(availabelNum));
                    newStock.put("1007", "0");
                }

            }

            //处理之后的结果再次更新可用数量
            updateHoldStockAvailable(holdStockCopy);
        } else {
            // Without today's trades no row is split: supported markets get mark "2" and others
            // "0", and "244" is rewritten only when the dealed list has rows.
            int availabelNum = 0;
            for (int i = 0; i < stockDataList.size(); i++) {
                JSONObject holdStock = (JSONObject) stockDataList.get(i);
                String code = holdStock.getAsString("63");
                String ExchangeType = holdStock.getAsString("54");
                int localCodeWT = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(ExchangeType, code, new StringBuffer(),
                        new StringBuffer());
                holdStock.put("1007", PbGlobalData.getInstance().isXHMarketSuppportJZ(localCodeWT) ? "2" : "0");
                int dealedListSize = dealedList.size();
                if (dealedListSize > 0) {
                    // Reset per row, so a row with no dealed match gets "0".
                    availabelNum = 0;
                    for (int dealedIndex = 0; dealedIndex < dealedListSize; dealedIndex++) {
                        JSONObject dealed = (JSONObject) dealedList.get(dealedIndex);
                        String dealCode = dealed.getAsString("54");
                        if (dealed.getAsString("63").equalsIgnoreCase(code) && dealCode.equalsIgnoreCase(ExchangeType)) {
                            availabelNum = PbSTD.StringToInt(dealed.getAsString("244"));
                            PbSTD.StringToValue(dealed.getAsString("245"));
                            break;
                        }
                    }
                    holdStock.put("244", String.valueOf(availabelNum));
                }
            }
            updateHoldStockAvailable(holdStockCopy);
        }
        // The stored result is the copy built above, in both branches.
        tradeData.setHoldStockForDivd(holdStockCopy);
    }

    /**
     * For each row whose "137" holds the marker "-99999999", replaces it with holding "135" minus
     * the current account's frozen quantity, never below 0. GetDJSL is used when, on a supported
     * market, the row's type ("742" if present, else "1007") is 1; GetJCDJSL is used otherwise.
     * Example: holding 1000 with 200 frozen gives "800"; with 1200 frozen it gives "0".
     */
    private void updateHoldStockAvailable(JSONObject tradeData){
        JSONArray stockList = (JSONArray)tradeData.get("data");
        int stockIndex = 0;
        for(;stockIndex < stockList.size(); stockIndex ++){
            JSONObject stock = (JSONObject)stockList.get(stockIndex);
            String code = stock.getAsString("63");
            String stockPlate = stock.getAsString("54");
            String wtsl = stock.getAsString("137");
            // A "112" value of 0 counts as the buy side for the frozen lookups.
            float buyWT = PbSTD.StringToValue(stock.getAsString("112"));
            boolean isBuyWt = buyWT == 0? true : false;
            int localCodeWT = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(stockPlate, code, new StringBuffer(),
                    new StringBuffer());
            boolean needJzDeat = false; //是否需要进行禁止处理
            Integer jz_type = null;
            boolean isSuportJZ = PbGlobalData.getInstance().isXHMarketSuppportJZ(localCodeWT); //是否支持禁止
            // Type 1 picks the GetDJSL path; type 2 or a missing value keeps the GetJCDJSL path;
            // any other number turns support off for this row, which also leads to GetJCDJSL.
            if (isSuportJZ) {
                if (stock.getAsString("742") != null) {
                    String jz_type_s = stock.getAsString("742"); //后台返回的处理数据
                    if(jz_type_s == null){
                        jz_type = 2;
                    } else {
                        jz_type = Integer.valueOf(jz_type_s); //后台返回的处理数据
                    }
                } else {
                    String jz_type_s = stock.getAsString("1007");
                    if(jz_type_s == null){
                        jz_type = 2;
                    } else {
                        jz_type = Integer.valueOf(jz_type_s);
                    }
                }
                if (jz_type != null && jz_type == 1) {
                    needJzDeat = true;
                } else if (jz_type == 2) {
                    needJzDeat = false;
                } else {
                    isSuportJZ = false;
                    needJzDeat = false;
                }
            }
            if (wtsl != null && wtsl.equalsIgnoreCase("-99999999")) {
                // Rows reaching this branch must carry a numeric "135".
                int total = Integer.valueOf(stock.getAsString("135"));
                int avlum;
                if (needJzDeat) { //采用冻结数量条件
                    avlum = total - getInstance().getCurrentTradeData().GetDJSL(code, stockPlate, isBuyWt, 0);
                    if(avlum < 0){
                        avlum = 0;
                    }
                } else { //撤单的冻结数量
                    avlum = total - getInstance().getCurrentTradeData().GetJCDJSL(code, stockPlate, isBuyWt, 0);
                    if(avlum < 0){
                        avlum = 0;
                    }
                }
                String availStockStr = PbSTD.IntToString(avlum);
                stock.put("137", availStockStr);
            }
        }
    }

}
