/*
 * A single shared instance runs one cloud notification check per process after launch.
 * queryMsgOnAppStart sends the history and offline-message requests and counts how many actually
 * went out. Each reply calls onMsgQueryFinished, which waits for the count to reach zero. It then
 * reads the offline messages and, for each unseen one, either pops a dialog at once or asks for
 * its details and parks it in waitingContent by id. onMsgContentQueryFinished takes a parked
 * message back out when its details come in. All three public methods lock the instance, so the
 * count and the parked map change under one lock.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.content.Context;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 启动后首页显示时查询一次云通知消息：先查最新的消息历史(requestId1)和离线消息(requestId2)，
 * 两个应答(功能号111)都到后取出未读的离线消息弹窗显示。带附加参数的消息(类型4、5、6)直接
 * 显示，其他类型先查询消息详情(功能号112)，详情到达后再显示。
 */
public class PbYTZQueryMsgOnAppLaunchManager {

    private static final int MAX_MSG_COUNT = 20;
    private static final int READ_BUFFER_SIZE = 3000;

    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile PbYTZQueryMsgOnAppLaunchManager instance;

    /** 消息历史查询的请求号 */
    public int requestId1 = -1;
    /** 离线消息查询的请求号 */
    public int requestId2 = -1;

    /**
     * Set only once the service is found ready, so a call made while the module is missing or not
     * ready can be retried by a later call; once set it is never cleared.
     */
    private boolean queried = false;
    /**
     * Requests sent and still awaiting a reply; a request whose id came back negative is not
     * counted, so its reply is not waited for.
     */
    private int pendingQueries = 0;
    private int owner;
    private int receiver;
    /** 等待详情的消息，按id */
    private final JSONObject waitingContent = new JSONObject();

    private PbYTZQueryMsgOnAppLaunchManager() {
    }

    public static PbYTZQueryMsgOnAppLaunchManager getInstance() {
        if (instance == null) {
            synchronized (PbYTZQueryMsgOnAppLaunchManager.class) {
                if (instance == null) {
                    instance = new PbYTZQueryMsgOnAppLaunchManager();
                }
            }
        }
        return instance;
    }

    private PbYunTZRequestService getService() {
        PbModuleObject moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleYunTZ", 0, moduleObject);
        return (PbYunTZRequestService) moduleObject.mModuleObj;
    }

    /**
     * 程序启动后只查询一次；没有云通知模块或请求发不出时不查询
     */
    public synchronized void queryMsgOnAppStart(int owner, int receiver) {
        if (queried) {
            return;
        }
        PbYunTZRequestService service = getService();
        if (service == null || service.IsServiceReady() != 1) {
            return;
        }
        queried = true;
        this.owner = owner;
        this.receiver = receiver;
        // The count is rebuilt from zero, then raised by one for each request id that is 0 or
        // more.
        pendingQueries = 0;
        requestId1 = service.HandleMsgHistoryQuery(owner, receiver, MAX_MSG_COUNT, "");
        if (requestId1 >= 0) {
            pendingQueries++;
        }
        requestId2 = service.CloudRequestOffLineMsg(owner, receiver, MAX_MSG_COUNT, false);
        if (requestId2 >= 0) {
            pendingQueries++;
        }
    }

    /**
     * 一个消息查询的应答到达；两个都到后显示未读的离线消息
     */
    public synchronized void onMsgQueryFinished(Context context) {
        // With two requests pending, the first reply takes the count to 1 and returns; the second
        // takes it to 0 and goes on. A call made when the count is already 0 also goes on and
        // reads the offline messages again.
        if (pendingQueries > 0) {
            pendingQueries--;
        }
        if (pendingQueries > 0) {
            return;
        }
        PbYunTZRequestService service = getService();
        if (service == null) {
            return;
        }
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        // The return value is the size of the data. If it is larger than the buffer, the data is
        // read again into a buffer of that size plus one; for example, 4500 gives a 4501-byte
        // buffer.
        int len = service.LoadOffLineMsg(buffer, buffer.length);
        if (len <= 0) {
            return;
        }
        if (len > buffer.length) {
            buffer = new byte[len + 1];
            service.LoadOffLineMsg(buffer, buffer.length);
        }
        Object parsed = JSONValue.parse(PbH5Utils.getValidStr(buffer));
        // Anything that does not parse as a JSON array ends the check without a popup.
        if (!(parsed instanceof JSONArray)) {
            return;
        }
        for (Object o : (JSONArray) parsed) {
            if (!(o instanceof JSONObject)) {
                continue;
            }
            JSONObject msg = (JSONObject) o;
            String id = msg.getAsString("id");
            // Skips messages without an id and ones PbYTZUtils already reports as triggered, so a
            // message shown before is not shown again.
            if (id == null || PbYTZUtils.isMessageTrigged(id)) {
                continue;
            }
            // A non-null bean means the message carries enough to show now. Otherwise its details
            // are requested, and it is parked only when that request id is 0 or more, since no
            // reply can match a failed request.
            PbNotificationBean bean = PbYTZUtils.pareseOnlinePush(msg);
            if (bean != null) {
                if (bean.needPopup) {
                    new PbNotificationWrapper(context, bean).showDialog();
                }
            } else if (service.GetMsgInfoById(owner, receiver, id) >= 0) {
                waitingContent.put(id, msg);
            }
        }
    }

    /**
     * 消息详情到达：2 消息id，5 消息内容
     */
    public synchronized void onMsgContentQueryFinished(JSONObject jData) {
        if (jData == null) {
            return;
        }
        String id = jData.getAsString("2");
        // Removing the entry means each id is handled once; a second detail reply for the same id
        // finds nothing and returns.
        Object waiting = id == null ? null : waitingContent.remove(id);
        if (!(waiting instanceof JSONObject) || PbYTZUtils.isMessageTrigged(id)) {
            return;
        }
        JSONObject msg = (JSONObject) waiting;
        String content = jData.getAsString("5");
        // A level of 0 becomes 1 when the bean is built below.
        int level = PbSTD.StringToInt(msg.getAsString("l"));
        // The body comes from detail field "5" when present and otherwise falls back to the parked
        // message's own "content".
        PbNotificationBean bean = new PbNotificationBean(id, msg.getAsString("p"),
                PbSTD.StringToInt(msg.getAsString("type")), msg.getAsString("title"),
                content != null ? content : msg.getAsString("content"), level == 0 ? 1 : level);
        if (bean.needPopup) {
            // No Context reaches this callback, so the dialog uses the one held by PbGlobalData.
            new PbNotificationWrapper(com.galrero.uimanager.data.PbGlobalData.getInstance().getContext(), bean).showDialog();
        }
    }
}
