/*
 * Keeps the page registry and the top page id, opens pages from PbUICommand, and receives module
 * callbacks. Replies and status notices are wrapped in a PbDataCommand and queued on the trade
 * queue for module 90002, or on the quote queue otherwise. Pushes go to the push queue. startLoop
 * hands the four queues and mUIHandler to a PbDataLoopThread. mUIHandler forwards each message on
 * the main thread to whichever page is on top when the message arrives. The two registry maps are
 * guarded by the instance lock; the top page id is volatile.
 */
package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;

import java.util.HashMap;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * UI管理器（单例）：页面注册和跳转，记录栈顶页面，并把模块发来的数据经处理线程转给栈顶页面的Handler。
 */
public class PbUIManager implements PbModuleCallbackInterface {
    private static final String TAG = "PbUIManager";

    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static PbUIManager instance = null;

    // 页面ID -> 页面监听 / 打开该页面的类
    private final HashMap<Integer, PbUIListener> mListeners = new HashMap<Integer, PbUIListener>();
    private final HashMap<Integer, Class<?>> mPageClasses = new HashMap<Integer, Class<?>>();

    // 当前显示的页面ID，页面在onResume时登记
    private volatile int mTopPageId = 0;

    // 行情、交易、推送和认证过期状态队列；创建后一直存在，处理线程未启动时命令先排队
    private final PbDataLoopQueue mHQQueue = new PbDataLoopQueue();
    private final PbDataLoopQueue mJYQueue = new PbDataLoopQueue();
    private final PbDataLoopQueue mPushQueue = new PbDataLoopQueue();
    private final PbDataLoopQueue mStatusQueue = new PbDataLoopQueue();

    private PbDataLoopThread mLoopThread = null;

    /**
     * Receives the loop threads' messages on the main thread and passes a copy to the handler
     * that the top page registered; with no handler registered the message is dropped.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The top page is read at delivery time, so a page that became top after the command
            // was queued still receives it.
            PbUIListener listener = getUIListener(mTopPageId);
            Handler pageHandler = listener == null ? null : listener.getHandler();
            if (pageHandler != null) {
                // The Looper recycles msg once handleMessage returns, so a copy is sent instead of
                // the original.
                pageHandler.sendMessage(Message.obtain(msg));
            }
        }
    };

    private PbUIManager() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized PbUIManager getInstance() {
        if (instance == null) {
            instance = new PbUIManager();
        }
        return instance;
    }

    /**
     * 注册页面：pageId由cls打开，listener接收该页面的数据。同一页面ID再注册时替换原来的。
     */
    public synchronized void regUIListener(int pageId, Class<?> cls, PbUIListener listener) {
        // Both maps are updated under the same lock, so readers see the class and listener for a
        // page id replaced together.
        mPageClasses.put(pageId, cls);
        mListeners.put(pageId, listener);
    }

    public synchronized PbUIListener getUIListener(int pageId) {
        return mListeners.get(pageId);
    }

    public void registerTop(int pageId) {
        // Plain overwrite, so the last caller wins. The id is not checked against the registry,
        // and an unregistered id makes mUIHandler drop messages.
        mTopPageId = pageId;
    }

    public int getTopPageId() {
        return mTopPageId;
    }

    /**
     * 打开命令指定的页面：发起页面用命令的Intent启动该页面注册的Activity，需要时随后关闭自己。
     * A page id that is not registered, or is registered to a class that is not an Activity, opens
     * nothing.
     */
    public void execUICommand(PbUICommand command) {
        // Returns silently, without logging.
        if (command == null || command.mActivity == null) {
            return;
        }
        Class<?> cls;
        synchronized (this) {
            // Read under the lock because regUIListener may be replacing entries on another
            // thread.
            cls = mPageClasses.get(command.mPageId);
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            PbLog.e(TAG, "execUICommand: no activity registered for page " + command.mPageId);
            return;
        }
        Activity from = command.mActivity;
        // setClass modifies the caller's Intent when one is given.
        Intent intent = command.mIntent != null ? command.mIntent : new Intent();
        intent.setClass(from, cls);
        from.startActivity(intent);
        if (command.mFinishCurrent) {
            // finish() comes after startActivity so the new page is already launched before the
            // calling page closes.
            from.finish();
        }
    }

    /**
     * 启动数据处理线程；已在运行时不做任何事。
     */
    public synchronized void startLoop() {
        if (mLoopThread != null) {
            return;
        }
        mLoopThread = new PbDataLoopThread(mHQQueue, mJYQueue, mPushQueue, mStatusQueue, mUIHandler);
        mLoopThread.start();
    }

    public synchronized void stopLoop() {
        if (mLoopThread == null) {
            return;
        }
        mLoopThread.stop();
        // Clearing the field lets a later startLoop build a new thread over the same queues.
        mLoopThread = null;
    }

    /**
     * 模块状态通知（连接断开、重连等），按状态命令交给处理线程，界面收到what为1004的消息。
     */
    public void notifyModulCurStatus(int moduleId, int reservId, int status, int size, JSONObject jData) {
        PbDataCommand command = new PbDataCommand(4);
        command.mModuleID = moduleId;
        command.mReservid = reservId;
        command.mStatus = status;
        command.mJsonDataSize = size;
        command.mJsonData = jData;
        // Status notices share the reply queues, chosen by module id.
        queueFor(moduleId).enqueue(command);
    }

    /**
     * 模块的应答数据：JSON文本解析后按应答命令交给处理线程，界面收到what为1000的消息。
     */
    @Override
    public void DataAllReturn(int moduleId, int reservId, int owner, int recver, int requestNO, int functionNO,
                              long errorCode, int isLastPack, int size, String data) {
        PbDataCommand command = new PbDataCommand(0);
        command.mModuleID = moduleId;
        command.mReservid = reservId;
        command.mhOwner = owner;
        command.mhRecv = recver;
        command.mReqNo = requestNO;
        command.mFunctionNo = functionNO;
        command.mErrorcode = errorCode;
        command.mIsLastPack = isLastPack;
        command.mJsonDataSize = size;
        command.mJsonData = parseObject(data);
        queueFor(moduleId).enqueue(command);
    }

    /**
     * 模块推送的数据：按推送命令交给处理线程，界面收到what为1002的消息。
     */
    @Override
    public void DataPush(int moduleId, int reservId, int functionNO, long errorCode, int size, String data) {
        PbDataCommand command = new PbDataCommand(2);
        command.mModuleID = moduleId;
        command.mReservid = reservId;
        command.mFunctionNo = functionNO;
        command.mErrorcode = errorCode;
        command.mJsonDataSize = size;
        command.mJsonData = parseObject(data);
        // Pushes use the push queue whatever the module id.
        mPushQueue.enqueue(command);
    }

    // Text that is not a JSON object gives null.
    private static JSONObject parseObject(String data) {
        // Null or empty text returns before parsing.
        if (data == null || data.isEmpty()) {
            return null;
        }
        Object json = JSONValue.parse(data);
        return json instanceof JSONObject ? (JSONObject) json : null;
    }

    // 交易模块的命令走交易队列，其余走行情队列
    private PbDataLoopQueue queueFor(int moduleId) {
        // 90002 is the trade module according to PbDataCommand.
        return moduleId == 90002 ? mJYQueue : mHQQueue;
    }
}
