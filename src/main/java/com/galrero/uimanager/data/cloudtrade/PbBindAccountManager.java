/*
 * Links the current trading account to a cloud trade service over HTTP, and also queries that
 * service for pending conditional orders. A single shared instance keeps one set of BasicUserInfo
 * records per login type, and each record carries a BindStatus code. startBindingAccount refreshes
 * the current user's record, then on a worker thread registers with the server, has the trade
 * module produce an encrypted password from the server's public key, and reads the existing
 * bindings to pick one of three operations. On the main thread that choice either calls the
 * completion listener or opens the popup activity. The popup's answer comes back through
 * onUserConfirmBind or onUserCancel, which delete an old binding where needed and post a new one.
 */
package com.galrero.uimanager.data.cloudtrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.httputils.BaseHttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.CloudTradeInterface;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.register.PbRegisterDataManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Shared through getInstance; the private constructor looks up the trade module once, and every
 * binding call reads and writes the one bindedUsersMap.
 */
public class PbBindAccountManager {
    /**
     * Used as the JSON field name in server replies, as a key in the emitted operation map, and as
     * the intent extra that carries an existing binding id to the popup.
     */
    public static final String BINDID = "bindID";

    /**
     * Keys of the map that the binding worker emits: this one holds the BasicUserInfo record and
     * OPERATION_KEY holds one of the operation strings handled in the subscriber.
     */
    static final String USER_INFO_KEY = "userInfo";

    static final String OPERATION_KEY = "operation";

    /**
     * Three-thread pools: bindExecutor runs the binding check and onSuccessfulUnbound, while
     * unbindExecutor runs both the delete and the post of a binding.
     */
    private ExecutorService bindExecutor;
    private ExecutorService unbindExecutor;

    /**
     * One-shot listener: it is cleared right after onBindingComplete is called, so it must be set
     * again before each binding flow that should report completion.
     */
    private OnBindingAccount bindingListener;

    private PbTradeRequestService tradeService;

    private String placeholderText;

    private PbBindAccountManager() {
        bindExecutor = Executors.newFixedThreadPool(3);
        unbindExecutor = Executors.newFixedThreadPool(3);
        PbModuleObject obj = new PbModuleObject();
        // The trade module object is cast below, so it must be a PbTradeRequestService; setBindId
        // later uses it to install the public key and read back the encrypted password.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, obj);
        tradeService = (PbTradeRequestService)obj.mModuleObj;
        placeholderText = "";
    }

    public void setPopupActivity(Class<? extends Activity> c) {
        popupActivity = c;
    }

    public void setProgressActivity(Class<? extends Activity> c) {
        progressActivity = c;
    }

    /**
     * Only read by showProgress and dismissProgress; when false, no progress activity is ever
     * started.
     */
    public synchronized void setBlockingProgressEnable(boolean enabled) {
        blockingProgressEnabled = enabled;
    }

    public void setOnBindSuccessfulListener(OnBindingAccount listener) {
        bindingListener = listener;
    }

    public interface OnQueryInterface {
        void onQueryOver(List<Object> list);

        void onQueryError(Throwable throwable);
    }

    public interface OnQueryBoundAccountError {
        void onQueryError(boolean setPositive);
    }

    /**
     * Codes kept in BasicUserInfo.status and returned by getBindStatus: negative values are
     * failures or missing preconditions, 0 means bound and 1 means a binding is running.
     */
    public interface BindStatus {
        int VISITOR_NO_TOKEN = -1;
        int NO_TRADER_LOGIN = -2;
        int BIND_EEROR = -3;
        int USER_USERID_ZERO = -4;
        int USER_CANCEL = -5;
        int USER_MAP_EMPTY = -6;
        int USER_NOT_IN_MAP = -7;
        int PUBKEY_EMPTY = -8;
        int USER_PWD_EMPTY = -9;
        int CONN_EMPTY = -10;
        int CONN_INTERRUPT = -11;
        int RESPONSE_EMPTY = -12;
        int RETURN_CODE_NOT_OK = -13;
        int GET_EMPTY_BINDID = -14;
        int CURRENT_TRADE_ACCOUNT_NOT_BIND_ACCOUNT = -15;

        int BINDED_STATUS = 0;
        int BIND_IN_PROCESS = 1;

    }

    /**
     * Parcelable so the record can ride in the popup intent as "current_user_info"; the popup gets
     * a copy, so changes reach the stored record only through findUser lookups, as updateStatus
     * and onUserCancel do.
     */
    public static class BasicUserInfo implements Parcelable{
        public boolean isBoundSuccessful = false;

        /**
         * A new record starts at -5, the USER_CANCEL value, until a binding run changes it.
         */
        private int status = -5;

        public String pwd;

        public String seatNumber;

        public String bindId;

        public int tradeCid;

        public String token;

        public String orgCode;

        public String id;

        public String marketAccount;

        public String os;

        public String loginType;

        public String tradeAccount;

        public String type;

        public boolean isUserCanceled;

        /**
         * Leaves bindId, status and both flags at their defaults; registerCurrentUser fills in
         * everything else.
         */
        BasicUserInfo(String token, String orgCode, String id, String marketAccount, String os, String loginType, String tradeAccount, String type, int tradeCid, String pwd, String seatNumber) {
            this.token = token;
            this.orgCode = orgCode;
            this.id = id;
            this.marketAccount = marketAccount;
            this.os = os;
            this.loginType = loginType;
            this.tradeAccount = tradeAccount;
            this.type = type;
            this.tradeCid = tradeCid;
            this.pwd = pwd;
            this.seatNumber = seatNumber;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor field for field;
            // adding a field means adding it at the same place in both.
            dest.writeByte((byte)(isBoundSuccessful ? 1 : 0));
            dest.writeInt(status);
            dest.writeString(pwd);
            dest.writeString(seatNumber);
            dest.writeString(bindId);
            dest.writeInt(tradeCid);
            dest.writeString(token);
            dest.writeString(orgCode);
            dest.writeString(id);
            dest.writeString(marketAccount);
            dest.writeString(os);
            dest.writeString(loginType);
            dest.writeString(tradeAccount);
            dest.writeString(type);
            dest.writeByte((byte)(isUserCanceled ? 1 : 0));
        }

        protected BasicUserInfo(Parcel in) {
            this.isBoundSuccessful = in.readByte() != 0;
            this.status = in.readInt();
            this.pwd = in.readString();
            this.seatNumber = in.readString();
            this.bindId = in.readString();
            this.tradeCid = in.readInt();
            this.token = in.readString();
            this.orgCode = in.readString();
            this.id = in.readString();
            this.marketAccount = in.readString();
            this.os = in.readString();
            this.loginType = in.readString();
            this.tradeAccount = in.readString();
            this.type = in.readString();
            this.isUserCanceled = in.readByte() != 0;
        }

        public static final Creator<BasicUserInfo> CREATOR = new Creator<BasicUserInfo>() {
            @Override
            public BasicUserInfo createFromParcel(Parcel source) {
                return new BasicUserInfo(source);
            }

            @Override
            public BasicUserInfo[] newArray(int size) {
                return new BasicUserInfo[size];
            }
        };

        /**
         * Identity is the triple loginType, tradeAccount and type, compared case-sensitively here,
         * while findUser compares ignoring case; registerCurrentUser relies on this equality to
         * replace a record.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            BasicUserInfo that = (BasicUserInfo) o;

            if (!loginType.equals(that.loginType)) {
                return false;
            }
            if (!tradeAccount.equals(that.tradeAccount)) {
                return false;
            }
            return type.equals(that.type);
        }

        @Override
        public int hashCode() {
            // Uses the same three fields as equals so that equal records land in the same
            // LinkedHashSet bucket.
            int result = loginType.hashCode();
            result = 31 * result + tradeAccount.hashCode();
            result = 31 * result + type.hashCode();
            return result;
        }


        @Override
        public String toString() {
            return "BasicUserInfo{" +
                    "pwd='" + pwd + '\'' +
                    ", seatNumber='" + seatNumber + '\'' +
                    ", bindId='" + bindId + '\'' +
                    ", tradeCid=" + tradeCid +
                    ", token='" + token + '\'' +
                    ", orgCode='" + orgCode + '\'' +
                    ", id='" + id + '\'' +
                    ", marketAccount='" + marketAccount + '\'' +
                    ", os='" + os + '\'' +
                    ", loginType='" + loginType + '\'' +
                    ", tradeAccount='" + tradeAccount + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }

    }


    /**
     * When true, checkPublicKey writes each received public key to a file through writeDebugFile.
     */
    private boolean debugLogEnabled = true;

    /**
     * Set false when no cloud trade URL is configured and true once a URL is present and the user
     * is logged in; a call made while not logged in leaves it unchanged.
     */
    private boolean cloudActivated = false;

    private boolean blockingProgressEnabled = false;

    private String cloudTradeUrl;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PbBindAccountManager instance;

    /**
     * Keyed by login type exactly as given; each set holds at most one record per account triple
     * under BasicUserInfo.equals.
     */
    private Map<String, LinkedHashSet<BasicUserInfo>> bindedUsersMap = new ConcurrentHashMap<>();

    private Class<? extends Activity> popupActivity;

    private Class<? extends Activity> progressActivity;

    public void clearBindedUserInfo() {
        bindedUsersMap.clear();
    }

    public static PbBindAccountManager getInstance() {
        if (instance == null) {
            synchronized (PbBindAccountManager.class) {
                if (instance == null) {
                    instance = new PbBindAccountManager();
                    return instance;
                }
            }
        }
        return instance;
    }
    /**
     * Through the two-argument overload this runs with errorFlag false, no error listener and
     * isCheckUserCanceled true.
     */
    public void startBindingAccount() {
        startBindingAccount(false, null);
    }

    /**
     * Needs a current trade user, since its account fields are read before any work starts.
     * errorFlag is only passed back to listener on error, and isCheckUserCanceled decides whether
     * a record the user declined earlier stops the flow.
     */
    public void startBindingAccount(boolean errorFlag, OnQueryBoundAccountError listener, boolean isCheckUserCanceled) {
        if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
            cloudActivated = false;
            return;
        }

        if (!isLoggedIn()) {
            return;
        }

        cloudTradeUrl = PbGlobalData.getInstance().getCloudTradeUrl();
        cloudActivated = true;

        // The account triple is read now, so the worker looks up the record of the user current at
        // call time even if the user changes before it runs.
        final String account = PbJYDataManager.getInstance().getCurrentUser().getAccount();
        final String loginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
        final String accountType = PbJYDataManager.getInstance().getCurrentUser().getAccountType();
        // Replaces the stored record with a fresh one: status goes back to -5, bindId to null and
        // pwd to "", and only isUserCanceled carries over.
        registerCurrentUser();

        // Emits at most one map, or an error. Almost every error path first writes a matching
        // BindStatus to the stored record, so getBindStatus shows why the run stopped.
        Observable.create((ObservableOnSubscribe<Map<String, Object>>) e -> {
            Map<String, Object> map = new HashMap<>();
            if (!isLoggedIn()) {
                updateStatus(account, loginType, accountType, BindStatus.VISITOR_NO_TOKEN);
                e.onError((new Throwable("认证未登陆")));
                return;
            }
            BasicUserInfo u = findUser(account, loginType, accountType);
            if (u == null) {
                e.onError(new Throwable("binding error:用户不一致"));
                return;
            }
            // A certification user id of "0" stops the run with USER_USERID_ZERO before any
            // request is sent.
            if ("0".equals(u.id)) {
                updateStatus(u, BindStatus.USER_USERID_ZERO);
                e.onError(new Throwable("binding error: user id zero"));
                return;
            }
            map.put(USER_INFO_KEY, u);
            if (u.isUserCanceled && isCheckUserCanceled) {
                updateStatus(u, BindStatus.USER_CANCEL);
                e.onError(new Throwable("用户已取消绑定"));
                return;
            }
            if (u.status == BindStatus.BINDED_STATUS) {
                updateStatus(u, BindStatus.BINDED_STATUS);
                e.onError(new Throwable("用户已绑定成功"));
                return;
            }
            if (u.status == BindStatus.BIND_IN_PROCESS) {
                e.onError(new Throwable("正在绑定过程中"));
                return;
            }
            // Marked in progress before any network call, so a second run that reaches the
            // BIND_IN_PROCESS check on the same record returns instead of starting another
            // registration.
            updateStatus(u, BindStatus.BIND_IN_PROCESS);
            try {
                String registrationParam = CloudTradeInterface.getRegistrationParam();
                // sendRequest has already called e.onError and set the status when it returns
                // null, so the worker only returns here.
                JSONObject registrationResult = sendRequest(CloudTradeInterface.postRegistration(), registrationParam, "post", e, u);
                if (registrationResult == null) {
                    return;
                }
                // Must run before checkPublicKey, which tests u.pwd, still "" from
                // registerCurrentUser until this fills it. A missing key makes getBytes throw,
                // which the catch below records as BIND_EEROR.
                setBindId(u, registrationResult);

                if(!checkPublicKey(registrationResult, e, u)) {
                    return;
                }

                JSONObject bindingQuery = sendRequest(CloudTradeInterface.getBindingQuery(u), null, "get", e, u);
                if (bindingQuery == null) {
                    return;
                }
                // The server's existing bindings for this cloud user; an empty array means nothing
                // is bound yet, so the current account is offered for binding.
                JSONArray result = (JSONArray) bindingQuery.get("result");
                if (result.size() < 1) {
                    map.put(OPERATION_KEY, "bindCurrentAccount");
                    e.onNext(map);
                    e.onComplete();
                    return;
                }
                // The first entry with the same login type decides. Example: local ("A", "123",
                // "0") against server entries [("A", "456", "0"), ("A", "123", "0")] gives
                // replaceCurrentBound with the first entry's bindID. Entries of other login types
                // are skipped, and if none match, the current account is offered for binding.
                for (int i = 0; i < result.size(); i++) {
                    JSONObject boundedAccount = (JSONObject) result.get(i);
                    String bindId = boundedAccount.getAsString(BINDID);
                    String pattern = boundedAccount.getAsString("loginType");
                    String tradeAccount = boundedAccount.getAsString("account");
                    String type = boundedAccount.getAsString("type");
                    if (u.loginType.equalsIgnoreCase(pattern) && u.tradeAccount.equalsIgnoreCase(tradeAccount) && u.type.equalsIgnoreCase(type)) {
                        u.bindId = bindId;
                        updateStatus(u, BindStatus.BINDED_STATUS);
                        String bindingModificationParam = CloudTradeInterface.getBindingModificationParam(u);
                        // The put's result is not checked; if it fails, sendRequest has already
                        // ended the stream with onError, so the onNext below is dropped, while the
                        // next line still sets the status back to bound.
                        sendRequest(CloudTradeInterface.putBindingModification(u.bindId), bindingModificationParam, "put", e, u);
                        updateStatus(u, BindStatus.BINDED_STATUS);
                        map.put(OPERATION_KEY, "explicitJumpingToCloudTradePage");
                        e.onNext(map);
                        e.onComplete();
                        return;
                    }
                    if (u.loginType.equalsIgnoreCase(pattern) && (!u.type.equalsIgnoreCase(type) || !u.tradeAccount.equalsIgnoreCase(tradeAccount))) {
                        map.put(OPERATION_KEY, "replaceCurrentBound");
                        map.put(BINDID, bindId);
                        e.onNext(map);
                        e.onComplete();
                        return;
                    }
                }
                map.put(OPERATION_KEY, "bindCurrentAccount");
                e.onNext(map);
                e.onComplete();
                return;

            } catch (Exception ex) {
                ex.printStackTrace();
                updateStatus(u, BindStatus.BIND_EEROR);
                e.onError(new Throwable("binding error: get exception:" + (ex.getMessage() == null ? "null" : ex.getMessage())));
            }
        }).subscribeOn(Schedulers.from(bindExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100)
                .doOnSubscribe(disposable -> {
            // Runs on the thread that calls startBindingAccount, before the worker starts.
            showProgress();
        }).subscribe(next -> {
            // The login state is checked again because it may have changed while the requests ran.
            if (!isLoggedIn()) {
                return;
            }
            BasicUserInfo u = (BasicUserInfo) next.get(USER_INFO_KEY);
            if (u != null && (!u.tradeAccount.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getAccount()) && !u.loginType.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getLoginType()) && !u.type.equalsIgnoreCase(PbJYDataManager.getInstance().getCurrentUser().getAccountType()))) {
                updateStatus(u, BindStatus.CURRENT_TRADE_ACCOUNT_NOT_BIND_ACCOUNT);
                return;
            }
            String operation = (String) next.get(OPERATION_KEY);
            String msg;
            String positiveBtnMsg;
            String bindId = null;
            boolean isReplace;
            // Only the already-bound case finishes here; the other two operations go to the popup,
            // which answers through onUserConfirmBind or onUserCancel.
            if ("explicitJumpingToCloudTradePage".equalsIgnoreCase(operation)) {
                dismissProgress();
                if (bindingListener == null) {
                    return;
                }
                bindingListener.onBindingComplete();
                bindingListener = null;
                return;
            } else if ("bindCurrentAccount".equalsIgnoreCase(operation)) {
                msg = "是否绑定当前交易账号";
                positiveBtnMsg = "绑定";
                isReplace = false;
            } else if ("replaceCurrentBound".equalsIgnoreCase(operation)) {
                bindId = (String) next.get(BINDID);
                msg = "是否替换当前绑定交易账号,替换后将清空全部条件单数据";
                positiveBtnMsg = "替换";
                isReplace = true;
            } else {
                return;
            }
            showBindDialog(isReplace, bindId, msg, positiveBtnMsg, u);
        }, error -> {
            // Every error this flow raises carries a message, so in practice the message opens the
            // popup activity and is also shown as a toast before the listener is told.
            dismissProgress();
            if (!TextUtils.isEmpty(error.getMessage())) {
                startErrorActivity(error.getMessage());
                Toast.makeText(PbGlobalData.getInstance().getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
            PbLog.e(error.getMessage());
            if (listener != null) {
                listener.onQueryError(errorFlag);
            }
        }, () -> {
            dismissProgress();
        });
    }

    /**
     * Keeps isCheckUserCanceled true, so a record the user declined earlier stops the flow with
     * USER_CANCEL.
     */
    public void startBindingAccount(boolean errorFlag, OnQueryBoundAccountError listener) {
        startBindingAccount(errorFlag, listener, true);
    }

    /**
     * The boolean here becomes isCheckUserCanceled, not errorFlag; passing false lets a declined
     * record be offered again.
     */
    public void startBindingAccount(boolean errorFlag) {
        startBindingAccount(false, null, errorFlag);
    }

    /**
     * The progress screen is driven only by intents: a plain intent shows it, and one with the
     * extra "dismissProgress" set asks it to close. Any open one is dismissed before a new one
     * starts.
     */
    private void showProgress() {

        if (progressActivity == null) {
            return;
        }

        if (!blockingProgressEnabled) {
            return;
        }

        dismissProgress();
        Intent intent = new Intent(PbGlobalData.getInstance().getContext(), progressActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PbGlobalData.getInstance().getContext().startActivity(intent);

    }

    private void dismissProgress() {
        if (progressActivity == null) {
            return;
        }

        if (!blockingProgressEnabled) {
            return;
        }

        Intent intent = new Intent(PbGlobalData.getInstance().getContext(), progressActivity);
        intent.putExtra("dismissProgress", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PbGlobalData.getInstance().getContext().startActivity(intent);
    }


    /**
     * Returns false after it has already signalled e.onError, so the caller only has to stop.
     */
    private boolean checkPublicKey(JSONObject registrationResult, ObservableEmitter<?> e, BasicUserInfo u) {
        String publicKey = registrationResult.getAsString("publicKey");
        if (TextUtils.isEmpty(publicKey)) {
            updateStatus(u, BindStatus.PUBKEY_EMPTY);
            e.onError(new Throwable("从服务器获取公钥失败"));
            return false;
        }
        if (TextUtils.isEmpty(u.pwd.trim())) {
            updateStatus(u, BindStatus.USER_PWD_EMPTY);
            e.onError(new Throwable("密码为空"));
            return false;
        }
        if (debugLogEnabled) {
            // The name is the current time in whole seconds since the epoch.
            String filename = System.currentTimeMillis() / 1000 + ".txt";
            final String debug = "pubkey=" + publicKey + "\r\n";
            writeDebugFile(filename, debug);
        }
        return true;
    }

    /**
     * Returns the parsed reply only when its "code" is "0". In every other case it calls
     * e.onError, sets a status on u when u is not null, and returns null. A method other than
     * "get", "put" or "delete" is sent as a post.
     */
    private JSONObject sendRequest(BaseHttpBuilder requestBuilder, String param, String method, ObservableEmitter<?> e, BasicUserInfo u) {
        if (requestBuilder == null) {
            if (u != null) {
                updateStatus(u, BindStatus.CONN_EMPTY);
            }
            e.onError(new Throwable("http connection is null"));
        } else {
            String connResult;
            if (method.equals("get")) {
                try {
                    // GET takes no body, so param is ignored here; only this call reports
                    // interruption, which maps to CONN_INTERRUPT.
                    connResult = requestBuilder.get(null);
                } catch (InterruptedException ex) {
                    if (u != null) {
                        updateStatus(u, BindStatus.CONN_INTERRUPT);
                    }
                    e.onError(new Throwable("interrupted exception in http get request. " + requestBuilder.getUrl()));
                    return null;
                }
            } else if (method.equals("put")) {
                connResult = requestBuilder.put(param, null);
            } else if (method.equals("delete")) {
                connResult = requestBuilder.delete(param, null);
            } else {
                connResult = requestBuilder.post(param, null);
            }
            if (TextUtils.isEmpty(connResult)) {
                if (u != null) {
                    updateStatus(u, BindStatus.RESPONSE_EMPTY);
                }
                e.onError(new Throwable("response is empty. " + requestBuilder.getUrl()));
            } else {
                // A reply that is not a JSON object makes the cast or the field read throw.
                // Callers without their own try still reach onError, because Observable.create
                // passes thrown exceptions to it.
                JSONObject result = (JSONObject) JSONValue.parse(connResult);
                String returnCode = result.getAsString("code");
                if (TextUtils.isEmpty(returnCode) || !returnCode.equals("0")) {
                    if (u != null) {
                        updateStatus(u, BindStatus.RETURN_CODE_NOT_OK);
                    }
                    e.onError(new Throwable("response error, error message:" + result.getAsString("msg") + " url:" + requestBuilder.getUrl()));
                } else {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing unless a popup activity class was set; the message travels as the "errMsg"
     * extra.
     */
    private void startErrorActivity(String msg) {
        if (popupActivity == null) {
            return;
        }
        Context context = PbGlobalData.getInstance().getContext();
        Intent intent = new Intent(context, popupActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("errMsg", msg);
        context.startActivity(intent);
    }

    /**
     * Registers with the server, then reads the pending list of type "3" and turns each entry into
     * a PbCodeInfo. No record is passed, so failures change no status. A reply without "result" or
     * "list" completes without calling onQueryOver or onQueryError.
     */
    public void queryUnTriggerAlert(OnQueryInterface oqi) {
        Observable.create((ObservableOnSubscribe<List<Object>>) e -> {
            List<Object> allUnTriggerAlert = new LinkedList<>();
            try {
                String registrationParam = CloudTradeInterface.getRegistrationParam();
                JSONObject registrationResult = sendRequest(CloudTradeInterface.postRegistration(), registrationParam, "post", e, null);
                if (registrationResult == null) {
                    return;
                }
                JSONObject allUnTriggerResult = sendRequest(CloudTradeInterface.getAllUnDoneList("3"), null, "get", e, null);
                if (allUnTriggerResult == null) {
                    return;
                }
                JSONObject subAllUnTriggerResult = (JSONObject) allUnTriggerResult.get("result");
                if (subAllUnTriggerResult == null) {
                    e.onComplete();
                    return;
                }
                JSONArray listAllUnTriggerAlert = (JSONArray) subAllUnTriggerResult.get("list");
                if (listAllUnTriggerAlert == null) {
                    e.onComplete();
                    return;
                }
                if (listAllUnTriggerAlert.size() < 1) {
                    e.onNext(allUnTriggerAlert);
                    e.onComplete();
                    return;
                }
                // Each entry nests JSON as text: its "conditionValue" is JSON whose "Stock" field
                // is JSON text again, holding "MarketID" and "PBCode"; an entry missing any level
                // is skipped.
                for (int i = 0; i < listAllUnTriggerAlert.size(); i++) {
                    JSONObject data = (JSONObject) listAllUnTriggerAlert.get(i);
                    if(data == null) {
                        continue;
                    }
                    String conditionValue = (String) data.get("conditionValue");
                    if(conditionValue == null) {
                        continue;
                    }
                    JSONObject conditionValueResult = (JSONObject) JSONValue.parse(conditionValue);
                    if(conditionValueResult == null) {
                        continue;
                    }
                    String stockResult = conditionValueResult.getAsString("Stock");
                    if(stockResult == null) {
                        continue;
                    }
                    JSONObject result = (JSONObject) JSONValue.parse(stockResult);
                    if(result == null) {
                        continue;
                    }
                    String marketId = result.getAsString("MarketID");
                    String code = result.getAsString("PBCode");
                    if(marketId == null || code == null) {
                        continue;
                    }
                    allUnTriggerAlert.add(new PbCodeInfo((short) PbSTD.StringToInt(marketId), code));
                }
                e.onNext(allUnTriggerAlert);

                e.onComplete();

            } catch (Exception ex) {
                // The original exception is dropped; callers only get this generic message.
                e.onError(new Throwable("error occurred"));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(next -> {
                    if (oqi != null) {
                        oqi.onQueryOver(next);
                    }
                }, e -> {
                    if (oqi != null) {
                        oqi.onQueryError(e);
                    }
                });
    }

    /**
     * Returns silently, without calling oqi, unless the current user has a stored record with a
     * non-empty bindId. Unlike queryUnTriggerAlert it sends no registration first, and it hands
     * back the raw JSONArray of list entries.
     */
    public void queryUnDoneZSZY(OnQueryInterface oqi, String queryOfType) {
        final BasicUserInfo u = getUser();
        if(u == null) {
            return;
        }
        if(TextUtils.isEmpty(u.bindId)) {
            return;
        }
        Observable.create(e -> {
                    final String ofType = queryOfType;
                    try {
                        JSONObject allUnDoneResult = sendRequest(CloudTradeInterface.getAllUnDoneList(ofType), null, "get", e, u);
                        // If sendRequest failed, it has already sent onError, so this onComplete
                        // is ignored by the emitter.
                        if (allUnDoneResult == null) {
                            e.onComplete();
                            return;
                        }
                        JSONObject subAllUnDoneResult = (JSONObject) allUnDoneResult.get("result");
                        if (subAllUnDoneResult == null) {
                            e.onComplete();
                            return;
                        }
                        JSONArray listAllUnDoneAlert = (JSONArray) subAllUnDoneResult.get("list");
                        if (listAllUnDoneAlert == null) {
                            e.onComplete();
                            return;
                        }
                        if (listAllUnDoneAlert.size() < 1) {
                            e.onNext(listAllUnDoneAlert);
                            e.onComplete();
                            return;
                        }
                        e.onNext(listAllUnDoneAlert);

                        e.onComplete();

                    } catch (Exception ex) {
                        e.onError(new Throwable("error occurred"));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(next -> {
                    if (oqi != null) {
                        oqi.onQueryOver((JSONArray) next);
                    }
                }, e -> {
                    if (oqi != null) {
                        oqi.onQueryError(e);
                    }
                });

    }

    /**
     * Writes the status to the stored record found by the account triple, so callers holding a
     * parcelled copy still update the real entry; it shares the manager's lock with getBindStatus.
     */
    private synchronized void updateStatus(String account, String loginType, String accountType, int status) {
        BasicUserInfo u = findUser(account, loginType, accountType);
        if (u == null) {
            return;
        }
        u.status = status;
    }

    // Hands the server's public key to the trade module and stores the password it encrypts with it.
    private void setBindId(BasicUserInfo u, JSONObject registrationResult) {
        // The key is read without a null check; checkPublicKey, which tests it, runs only after
        // this method.
        String publicKey = registrationResult.getAsString("publicKey");
        byte[] key = publicKey.getBytes();
        tradeService.WTSetPubKey(u.tradeCid, key, key.length);
        byte[] pwd = new byte[255];
        int len = tradeService.WTGetEncryptPwd(u.tradeCid, pwd, pwd.length);
        if (len > 0) {
            pwd = new byte[len + 1];
            tradeService.WTGetEncryptPwd(u.tradeCid, pwd, pwd.length);
        }
        u.pwd = new String(pwd);

    }

    /**
     * The set is picked by an exact map lookup on loginType, and inside it all three fields are
     * compared ignoring case; the first match in insertion order wins.
     */
    private BasicUserInfo findUser(String tradeAccount, String loginType, String accountType) {
        LinkedHashSet<BasicUserInfo> myInfo = bindedUsersMap.get(loginType);
        if (PbCloudUtils.isEmpty(myInfo)) {
            return null;
        }
        for (BasicUserInfo u : myInfo) {

            if (u.tradeAccount.equalsIgnoreCase(tradeAccount) && u.loginType.equalsIgnoreCase(loginType) && u.type.equalsIgnoreCase(accountType)) {
                return u;
            }
        }
        return null;
    }

    private BasicUserInfo findUser(BasicUserInfo key) {
        if(key == null) {
            return null;
        }
        return findUser(key.tradeAccount, key.loginType, key.type);
    }

    /**
     * Opens the popup only when its class was set. It passes the question, the button text,
     * whether this is a replace, the old binding id if any, and the record so the answer can be
     * routed back.
     */
    private void showBindDialog(boolean isReplace, String bindId, String msg, @Nullable String showMsgOnPositiveBtn, BasicUserInfo u) {
        if (popupActivity == null) {
            return;
        }
        Intent intent = new Intent();
        Context context = PbGlobalData.getInstance().getContext();
        intent.setClass(context, popupActivity);
        if (!TextUtils.isEmpty(msg)) {
            intent.putExtra("dialog_content", msg);
        }
        if (!TextUtils.isEmpty(showMsgOnPositiveBtn)) {
            intent.putExtra("positive_btn_content", showMsgOnPositiveBtn);
        }
        intent.putExtra("isReplace", isReplace);
        if (bindId != null) {
            intent.putExtra(BINDID, bindId);
        }
        // The action is set to the popup class name, on top of the explicit class, so the popup
        // can tell this request apart from error popups.
        intent.setAction(popupActivity.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        intent.putExtra("current_user_info", u);
        context.startActivity(intent);
    }


    /**
     * For a replace the old binding is deleted first and bindAccount runs only after that delete
     * succeeds.
     */
    public void onUserConfirmBind(boolean isReplace, BasicUserInfo value, String bindId) {
        if (isReplace) {
            unboundAccount(value, bindId);
        } else {
            bindAccount(value);
        }
    }

    /**
     * On a successful delete, onNext starts bindAccount before onComplete shows the success toast.
     * A failed delete never starts a new binding.
     */
    public void unboundAccount(BasicUserInfo value, String bindId) {
        if (value == null) {
            return;
        }
        Observable.create((ObservableOnSubscribe<BasicUserInfo>) e -> {

            // Passing value lets a failed delete write its status to the stored record for that
            // account.
            JSONObject unbindingResult = sendRequest(CloudTradeInterface.deleteBinding(bindId), null, "delete", e, value);
            if (unbindingResult == null) {
                return;
            }

            e.onNext(value);
            e.onComplete();

        }).subscribeOn(Schedulers.from(unbindExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(next -> {
                    bindAccount(next);
                }, e -> {
                    dismissProgress();
                    startErrorActivity(!TextUtils.isEmpty(e.getMessage()) ? "解除绑定失败!" + e.getMessage() : "解除绑定失败!");
                }, () -> {
                    Toast.makeText(PbGlobalData.getInstance().getContext(), "解绑成功", Toast.LENGTH_SHORT).show();
                });

    }

    /**
     * Posts the new binding and stores the returned id on the stored record. The stream sends no
     * items, so success is handled only in the completion callback, which also fires the one-shot
     * listener.
     */
    private void bindAccount(BasicUserInfo value) {

        Observable.create((ObservableOnSubscribe<String>) e -> {
            String bindId;
            updateStatus(value, BindStatus.BIND_IN_PROCESS);

            JSONObject bindingResult = sendRequest(CloudTradeInterface.postBinding(), CloudTradeInterface.getBindingParam(value), "post", e, value);
            if (bindingResult == null) {
                return;
            }
            bindId = bindingResult.getAsString(BINDID);
            // A reply with code "0" but no bindID still counts as a failure and is recorded as
            // GET_EMPTY_BINDID.
            if (TextUtils.isEmpty(bindId)) {
                updateStatus(value, BindStatus.GET_EMPTY_BINDID);
                e.onError(new Throwable("binding error:bindID is empty"));
                return;
            }
            updateStatus(value, BindStatus.BINDED_STATUS);
            setBindId(value, bindId);
            e.onComplete();
        }).subscribeOn(Schedulers.from(unbindExecutor)).observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(bindId -> {
                }, e -> {
                    dismissProgress();
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        startErrorActivity(e.getMessage());
                    }
                }, () -> {
                    Toast.makeText(PbGlobalData.getInstance().getContext(), "绑定成功", Toast.LENGTH_SHORT).show();
                    dismissProgress();
                    if (bindingListener == null) {
                        return;
                    }
                    bindingListener.onBindingComplete();
                    bindingListener = null;
                });
    }

    /**
     * Unlike the JSONObject overload, this one really sets bindId, on the stored record found
     * through lookup rather than on the possibly parcelled argument.
     */
    private void setBindId(BasicUserInfo value, String bindId) {
        BasicUserInfo u = findUser(value);
        if (u == null) {
            return;
        }
        u.bindId = bindId;
    }


    /**
     * Runs on bindExecutor, off the caller's thread; afterwards getUserId returns "" for that
     * account and getBindStatus reports USER_CANCEL.
     */
    public void onSuccessfulUnbound(String loginType, String accountType, String account) {
        bindExecutor.execute(() -> {
            BasicUserInfo u = findUser(account, loginType, accountType);
            if (u == null) {
                return;
            }
            u.bindId = "";
            u.status = BindStatus.USER_CANCEL;
        });
    }

    /**
     * Null when there is no current trade user or no stored record for it.
     */
    public BasicUserInfo getUser() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return null;
        }
        return findUser(currentUser.getAccount(), currentUser.getLoginType(), currentUser.getAccountType());
    }

    /**
     * Sets isUserCanceled on the given object, which may be a parcelled copy from the dialog, and
     * on the stored record found through lookup. The status also goes to the stored record.
     */
    public void onUserCancel(BasicUserInfo userInfo) {
        dismissProgress();
        if(userInfo == null) {
            return;
        }
        userInfo.isUserCanceled = true;
        BasicUserInfo stored = findUser(userInfo);
        if (stored != null) {
            stored.isUserCanceled = true;
        }
        updateStatus(userInfo, BindStatus.USER_CANCEL);
    }


    /**
     * A visitor without a token counts as not logged in; any other registration state counts as
     * logged in.
     */
    private boolean isLoggedIn() {
        return !PbRegisterDataManager.getInstance().isVisitorWithoutToken();
    }

    public boolean isCloudActivated() {
        return cloudActivated;
    }

    /**
     * Returns the cloud binding id, not the certification user id. It needs a current user, gives
     * "" when there is no stored record and null when the record has no binding yet.
     */
    public String getUserId() {
        return getUserId(PbJYDataManager.getInstance().getCurrentUser().getAccount(),
                PbJYDataManager.getInstance().getCurrentUser().getLoginType(),
                PbJYDataManager.getInstance().getCurrentUser().getAccountType());
    }

    public String getUserId(String tradeAccount, String loginType, String accountType) {
        BasicUserInfo u = findUser(tradeAccount, loginType, accountType);
        if(u == null) {
            return "";
        }
        return u.bindId;
    }

    public synchronized int getBindStatus() {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        String currentLoginType = currentUser == null ? null : currentUser.getLoginType();
        return getBindStatus(currentLoginType);
    }

    /**
     * Checks in order: login, current user, a non-empty set for the given login type, then a
     * record matching the current user. Example: logged in, user present, set found but no match
     * gives -7 (USER_NOT_IN_MAP).
     */
    public synchronized int getBindStatus(String currentLoginType) {
        if (!isLoggedIn()) {
            return BindStatus.VISITOR_NO_TOKEN;
        }
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user == null) {
            return BindStatus.NO_TRADER_LOGIN;
        }

        // The set is picked by the argument, but records must still match the current user's own
        // loginType, so a different argument gives USER_NOT_IN_MAP.
        LinkedHashSet<BasicUserInfo> userSet = getUsersOfLoginType(currentLoginType);
        if (PbCloudUtils.isEmpty(userSet)) {
            return BindStatus.USER_MAP_EMPTY;
        }
        for (BasicUserInfo u : userSet) {
            if (u == null) {
                continue;
            }
            if (user.getAccountType().equalsIgnoreCase(u.type) && user.getAccount().equalsIgnoreCase(u.tradeAccount) && user.getLoginType().equalsIgnoreCase(u.loginType)) {
                return u.status;
            }
        }
        return BindStatus.USER_NOT_IN_MAP;
    }

    public LinkedHashSet<BasicUserInfo> getUsersOfLoginType(String loginType) {
        return bindedUsersMap.get(loginType);
    }

    private synchronized void updateStatus(BasicUserInfo u, int status) {
        if (u == null) {
            return;
        }
        updateStatus(u.tradeAccount, u.loginType, u.type, status);
    }

    /**
     * Builds a new record for the current user from global certification data and the current
     * trade session.
     */
    private void registerCurrentUser() {
        String userId = PbSTD.LongtoString(PbGlobalData.getInstance().getCloudCertifyUserId());
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        String orgCode = PbGlobalData.getInstance().getJGID();
        String marketAccount = PbGlobalData.getInstance().getLoginName();
        String os = PbGlobalData.getInstance().getAndroidInfo();
        String loginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
        PbUser pbUser = PbJYDataManager.getInstance().getCurrentUser();
        String tradeAccount = pbUser == null ? "" : pbUser.getAccount();
        String type = pbUser == null ? "" : pbUser.getAccountType();
        int tradeCid = PbJYDataManager.getInstance().getCurrentCid();
        String seatNumber = pbUser == null ? "" : pbUser.getXwlb();
        BasicUserInfo u = new BasicUserInfo(token, orgCode, userId, marketAccount, os, loginType, tradeAccount, type, tradeCid, "", seatNumber);
        BasicUserInfo old = findUser(u);
        if (old != null) {
            u.isUserCanceled = old.isUserCanceled;
        }

        LinkedHashSet<BasicUserInfo> hashSet = bindedUsersMap.containsKey(loginType) ? bindedUsersMap.get(loginType) : new LinkedHashSet<>();
        bindedUsersMap.put(loginType, hashSet);
        // The equal old record is removed before adding, because LinkedHashSet.add keeps an
        // existing equal element and would leave the stale record in place.
        if (hashSet != null && hashSet.contains(u)) {
            hashSet.remove(u);
        }
        if (hashSet != null) {
            hashSet.add(u);
        }
    }

    /**
     * Writes the text into a debug folder on external storage, creating it if needed. Write errors
     * are only printed, and the writer is closed in every case.
     */
    private void writeDebugFile(String filename, final String debug) {
        String directory = PbFileService.getSDCardDirectory() + "/PbMobile/CloudTradeDebug/";
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, filename + ".txt");
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file));
            for (char ch : debug.toCharArray()) {
                bw.append(ch);
            }
            bw.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PbCloudUtils.close(bw);
        }

    }

}
