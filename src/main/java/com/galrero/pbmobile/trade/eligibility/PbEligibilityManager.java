/*
 * Runs a post-login suitability check chain for one trading account. startProcessEligibility
 * starts it, and each server reply that arrives through processMsg picks the next request or
 * dialog. The chain runs from the inadequacy notice (20010) to the risk status query (20001), then
 * the level, confirmation and agreement checks, then the finish step (9134) and its optional
 * notice. Most paths end with the identity-expiry check (6406), which clears the running flag.
 * Dialog buttons send result requests and continue the chain, and the bundled risk-test page
 * reports back through onActivityResult. State is kept in the singleton's fields: account id, page
 * ids, running flag, prompt texts and a 15-second timeout timer that stops the chain when a reply
 * is late.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.trade.ProfitCheckManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import io.reactivex.annotations.NonNull;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * There is a single shared instance, and its fields describe the one check in progress, so
 * starting a check for another account overwrites the previous one's state.
 */
public class PbEligibilityManager {
    private static final String TAG = "PbEligibilityManager";
    private static final int TIMEOUT_SECONDS = 15;
    private static PbEligibilityManager instance;
    /**
     * Gate for processMsg, which ignores replies unless this is true. It is set by
     * startProcessEligibility and cleared by the timeout, by failed or empty 20001 and 6406
     * replies, by a forced logout, and at the end of the identity-expiry step.
     */
    private boolean running;
    /**
     * Account id under check; a value of zero or less makes startProcessEligibility return before
     * anything is sent.
     */
    private int cid;
    /**
     * False while a timeout timer is armed, true once it is cancelled or has fired.
     */
    private boolean idle = true;
    private int pageId;
    private int subPageId;
    /**
     * Ids returned by WTRequest. Slot 0 holds the status query, 1 the confirmation result, 2 the
     * identity check and 3 the agreement query. Only slot 3 is read, where a negative id means the
     * request was not sent.
     */
    private int[] requestIds;
    private PbTradeRequestService tradeService;
    /**
     * Taken from field 957 of the status reply and later handed to Utils.forceQuit to decide
     * whether declining the risk test logs the account out.
     */
    private String promptCode;
    /**
     * Field 976 of the status reply; Utils.requireBypassInvestAgreement uses it to decide whether
     * the 20007 agreement query is sent.
     */
    private String agreementInfo;
    /**
     * Field 574 of the status reply, used to fill %s in the no-level and confirmation prompts.
     */
    private String riskValue;
    // config
    private int lowestStockLevel;
    /**
     * Together with lowestStockLevel, these are the minimum levels per login type (0 stock, 5
     * margin, 6 options). Each defaults to 2 when the ini lacks the key, and a server level at or
     * below the matching value triggers the low-risk dialog.
     */
    private int lowestRzrqLevel;
    private int lowestOptionLevel;
    private String noLevelPrompt = "";
    private String lowRiskPrompt = "";
    private String willPastPrompt = "";
    private String needConfirmPrompt = "";
    /**
     * 1 starts with the inadequacy query and 0 goes straight to the identity check; with any other
     * value the delayed start sends nothing.
     */
    private int riskSupport = 1;
    // 在后台线程发送请求
    private ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    private Timer timeoutTimer;

    /**
     * Looks up the trade module through the platform controller and casts it to the request
     * service that sends every later request. Config is read only here, so ini changes take effect
     * only in a new instance.
     */
    private PbEligibilityManager() {
        PbModuleObject moduleObj = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObj);
        tradeService = (PbTradeRequestService) moduleObj.mModuleObj;
        requestIds = new int[4];
        loadConfig();
    }

    /**
     * Creates the instance lazily on first call; later calls return the same object.
     */
    public static PbEligibilityManager getInstance() {
        if (instance == null) {
            instance = new PbEligibilityManager();
        }
        return instance;
    }

    private void loadConfig() {
        PbIniFile file = PbGlobalData.getInstance().getTradeCfgIni();
        lowestStockLevel = file.ReadInt("Appropriate", "LowestPJDJStock", 2);//最低适当性等级：股票
        lowestRzrqLevel = file.ReadInt("Appropriate", "LowestPJDJRZRQ", 2);//最低适当性等级：融资融券
        lowestOptionLevel = file.ReadInt("Appropriate", "LowestPJDJOption", 2);//最低适当性等级：期权
        // 配置中的"\n"转换为换行
        noLevelPrompt = file.ReadString("Appropriate", "RiskNoLevelOrPast", "");
        // A backslash followed by n, typed literally in the ini, becomes a real line break; for
        // example one\ntwo is shown on two lines.
        if (noLevelPrompt.contains("\\n")) {
            noLevelPrompt = noLevelPrompt.replace("\\n", "\n");
        }
        lowRiskPrompt = file.ReadString("Appropriate", "RiskLowLevel", "");
        if (lowRiskPrompt.contains("\\n")) {
            lowRiskPrompt = lowRiskPrompt.replace("\\n", "\n");
        }
        willPastPrompt = file.ReadString("Appropriate", "RiskLevelWillPast", "");
        if (willPastPrompt.contains("\\n")) {
            willPastPrompt = willPastPrompt.replace("\\n", "\n");
        }
        needConfirmPrompt = file.ReadString("Appropriate", "RiskNeedConfirm", "");
        if (needConfirmPrompt.contains("\\n")) {
            needConfirmPrompt = needConfirmPrompt.replace("\\n", "\n");
        }
        //1-先查询适当性信息  0-直接进行身份证到期检查
        riskSupport = file.ReadInt("Appropriate", "RiskSupport", 1);
    }

    /**
     * Only msg.what 1000 from module 90002 moves the chain, and only while running, with the
     * account logged in and of login type 0, 5 or 6. Each known function number cancels the
     * timeout first, so a timer armed for that request cannot stop a chain that has already moved
     * on.
     */
    public void processMsg(Message msg) {
        if (!running) {
            return;
        }
        Bundle data = msg.getData();
        if (data == null) {
            return;
        }
        int moduleId = data.getInt("moduleId");
        int functionNo = data.getInt("functionNO");
        data.getInt("requestNO");
        int currentCid = data.getInt("reservId");

        // Login state is checked for the account in the cid field, while the user record and the
        // id passed onward come from the reply's reservId.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData == null) {
            return;
        }
        if (!tradeData.mTradeLoginFlag) {
            return;
        }
        PbUser tmpPbUser = PbJYDataManager.getInstance().getUserByCid(currentCid);

        switch (msg.what) {
            case 1000: // 请求成功
                if (moduleId != 90002) { // 交易模块
                    return;
                }
                if (tmpPbUser == null) {
                    return;
                }
                String strLoginType = tmpPbUser.getLoginType();
                if (!"0".equalsIgnoreCase(strLoginType) && !"5".equalsIgnoreCase(strLoginType) && !"6".equalsIgnoreCase(strLoginType))//判断登录科目，为0、5、6，则继续
                {
                    return;
                }
                JSONObject jData = (JSONObject) data.getSerializable("jData");
                if (jData == null) {
                    return;
                }
                // Field 1 holds the return code; a negative value means the request failed.
                int retCode = PbSTD.StringToInt(jData.getAsString("1"));
                // Inadequacy reply: no records or a failure skip the dialog and go to the status
                // query; otherwise only the first record is shown.
                if (functionNo == 20010) {
                    JSONObject tmpRecord = null;
                    cancelTimeoutTimer();
                    JSONArray array = (JSONArray) jData.get("data");
                    if (array == null || array.isEmpty()) {
                        requestCheckStatus();
                        return;
                    }
                    if (retCode < 0) {
                        this.requestCheckStatus();
                    } else {
                        tmpRecord = (JSONObject) array.get(0);
                        this.showInadequacyDialog(tmpRecord, currentCid);
                    }
                    return;
                } else if (functionNo == 20001) {
                    cancelTimeoutTimer();
                    if (retCode < 0) {
                        setRunning(false);
                        return;
                    }
                    JSONArray array = (JSONArray) jData.get("data");
                    if (array == null || array.isEmpty()) {
                        setRunning(false);
                        return;
                    }
                    JSONObject record = (JSONObject) array.get(0);
                    this.handleRiskRequired(record, currentCid);
                } else if (functionNo == 6406) {//6406 身份证到期检查
                    cancelTimeoutTimer();
                    if (retCode < 0) {
                        setRunning(false);
                        return;
                    }
                    JSONArray array = (JSONArray) jData.get("data");
                    if (array == null || array.isEmpty()) {
                        setRunning(false);
                        return;
                    }
                    JSONObject record = (JSONObject) array.get(0);
                    this.handleIdentityExpire(record, currentCid);
                } else if (functionNo == 20007) {
                    cancelTimeoutTimer();
                    JSONArray array = (JSONArray) jData.get("data");
                    if (Utils.isEmpty(array) || retCode < 0) {
                        requestFinish();
                        return;
                    }
                    handleStateResult(array, currentCid);
                } else if (functionNo == 20008) {
                    cancelTimeoutTimer();
                    requestFinish();
                } else if (functionNo == 9134) {
                    cancelTimeoutTimer();
                    JSONArray array = (JSONArray) jData.get("data");
                    if (Utils.isEmpty(array) || retCode < 0) {
                        requestIdentityCheck();
                        return;
                    }
                    handleTzxxCheck(array, currentCid);
                }
                break;
        }
    }

    /**
     * Field 974 of the first record decides the step. Empty, 1 or 0 means no extra confirmation,
     * so the chain goes to the finish step. Any other value, for example 2, shows the risk
     * confirmation built from all records.
     */
    private void handleStateResult(@NonNull JSONArray array, int currentCid) {
        JSONObject objRecord = (JSONObject) array.get(0);
        String riskExist = objRecord.getAsString("974");
        if (TextUtils.isEmpty(riskExist) || "1".equals(riskExist) || "0".equals(riskExist)) {
            requestFinish();
        } else {
            showRiskPrompt(array);
        }
    }

    /**
     * Joins every non-empty 972 text in record order with no separator, and takes the risk type
     * (973) from the first record only. Without a foreground activity it returns and sends nothing
     * further.
     */
    private void showRiskPrompt(@NonNull JSONArray array) {
        StringBuilder riskText = new StringBuilder();
        for (Object o : array) {
            if (o == null) {
                continue;
            }
            JSONObject item = (JSONObject) o;
            String msg = item.getAsString("972");
            if (TextUtils.isEmpty(msg)) {
                continue;
            }
            riskText.append(msg);
        }
        String riskType = ((JSONObject) array.get(0)).getAsString("973");
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return;
        }
        RiskPromptDialog riskPromptDialog = new RiskPromptDialog(activity);
        riskPromptDialog.dialogContent.set(toDisplayContent(riskText));
        riskPromptDialog.dialogTitle.set("越级交易风险确认书");
        // Declining goes to the finish step directly. Accepting sends 20008, and the reply to that
        // request then calls the finish step.
        riskPromptDialog.setOnNegativeBtnClicked(v -> requestFinish()).setOnPositiveBtnClicked(v -> {
            submitRiskConfirm(riskType, riskText.toString());
        }).show();
    }

    /**
     * Echoes the shown text and its type as fields 972 and 973. No timeout is armed here, so the
     * chain waits on the 20008 reply.
     */
    private void submitRiskConfirm(String riskType, String riskText) {
        JSONObject jo = new JSONObject();
        jo.put("972", riskText);
        jo.put("973", riskType);
        tradeService.WTRequest(pageId, subPageId, cid, 20008, jo.toJSONString());
    }

    /**
     * Resets all per-check state before storing the new id. The first request is sent one second
     * later from a Timer thread, and the page ids are read at that moment, so they reflect the
     * page on top after the delay.
     */
    public void startProcessEligibility(int cid) {
        this.resetState();
        this.cid = cid;
        if (this.cid  <= 0) {
            return;
        }
        setRunning(true);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                refreshPageIds();
                if (riskSupport == 1) {
                    requestRiskInfo();
                } else if (riskSupport == 0) {
                    requestIdentityCheck();
                }
            }
        }, 1000);
    }

    /**
     * Sends 20010 with an empty body. Unlike the later steps, this first request arms no timeout.
     */
    private void requestRiskInfo() {
        tradeService.WTRequest(pageId, subPageId, cid, 20010, "");
    }

    /**
     * Needs fields 233, 234 and 243 all non-empty plus a foreground activity; if any is missing,
     * the notice is skipped and the status query is sent. Field 243 is rendered as HTML, and 234
     * is only checked for presence.
     */
    private void showInadequacyDialog(JSONObject record, int currentCid) {
        final String bpzlxdm;
        final String pzlx;
        final String bwmsm;
        bpzlxdm = record.getAsString("233");
        pzlx = record.getAsString("234");
        bwmsm = record.getAsString("243");
        if (TextUtils.isEmpty(bpzlxdm) || TextUtils.isEmpty(pzlx) || TextUtils.isEmpty(bwmsm)) {
            this.requestCheckStatus();
            return;
        }
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null) {
            this.requestCheckStatus();
            return;
        }
        PbInadequecyDialog dlg = new PbInadequecyDialog(activity);
        dlg.dialogContent.set(Html.fromHtml(bwmsm));
        dlg.dialogTitle.set("温馨提示");
        // The dialog has only a positive button and cannot be cancelled, so the user must
        // acknowledge it. The acknowledgement (362 = 1) and then the status query go out on the
        // worker thread.
        dlg.setOnPositiveBtnClicked(v -> singleExecutor.execute(() -> {
            JSONObject object = new JSONObject();
            object.put("233", bpzlxdm);
            object.put("243", bwmsm);
            object.put("362", "1");
            tradeService.WTRequest(pageId, subPageId, cid, 20011, object.toJSONString());
            this.requestCheckStatus();
        })).setCancelable(false).setCanceledOnTouchOutside(false).show();
    }

    /**
     * Clears the id, the stored request ids and the running flag. It does not cancel an armed
     * timeout timer or reload config.
     */
    private void resetState() {
        cid = 0;
        requestIds[0] = 0;
        requestIds[1] = 0;
        requestIds[2] = 0;
        requestIds[3] = 0;
        running = false;
        idle = true;
    }

    private void setRunning(boolean flag) {
        running = flag;
    }

    /**
     * Both ids come from the same top-page lookup. When not running, the previous values are kept.
     */
    private void refreshPageIds() {
        if (!running) {
            return;
        }
        pageId = PbUIManager.getInstance().getTopPageId();
        subPageId = PbUIManager.getInstance().getTopPageId();
    }

    /**
     * Stores the 20001 id in slot 0 and arms the 15-second timeout.
     */
    private void requestCheckStatus() {
        requestIds[0] = tradeService.WTRequest(pageId, subPageId, cid, 20001, "");
        startTimeoutTimer();
    }

    /**
     * 将包含HTML标签字符串转换成HTML格式
     *
     * @param buffer String情况下的文本
     * @return 用于显示的内容
     */
    private CharSequence toDisplayContent(StringBuilder buffer) {
        String content = buffer.toString().trim();
        // The whole trimmed string must match, and the dot does not cross line breaks by default.
        // So <p>ok</p> becomes HTML, while plain text, text that begins before the first tag, or
        // markup split over several lines is shown as typed.
        if (Pattern.matches("<.*>.*</.*>", content)) {
            return Html.fromHtml(content);
        } else {
            return content;
        }
    }

    /**
     * 发送客户对风险提示的确认结果
     *
     * @param str937Code 937字段
     * @param str938Code 938字段
     * @param understand 是否确认：true 确认；false 拒绝
     * @param promptInfo 提示信息
     */
    private void sendConfirmResult(final String str937Code, final String str938Code,
                                   final boolean understand, final String promptInfo) {
        JSONObject object = new JSONObject();
        object.put("937", str937Code);
        object.put("938", str938Code);
        // Field 362 carries the choice as 1 or 0 and 190 carries the exact prompt shown.
        // processMsg does not handle the 20004 reply, so callers continue the chain themselves.
        object.put("362", understand ? "1" : "0");
        object.put("190", promptInfo);
        String request = object.toJSONString();
        requestIds[1] = tradeService.WTRequest(pageId, subPageId, cid, 20004, request);
    }

    /**
     * Sends 9134 and arms the timeout. Several branches end here, making it the common exit of the
     * risk part before the identity check.
     */
    private void requestFinish() {
        tradeService.WTRequest(pageId, subPageId, cid, 9134, "");
        startTimeoutTimer();
    }

    /**
     * 9135 carries only the choice. Its reply is not handled, and callers send the identity check
     * right after it.
     */
    private void sendTzxxResult(boolean understand) {
        JSONObject jo = new JSONObject();
        jo.put("362", understand ? "1" : "0");
        String request = jo.toJSONString();
        tradeService.WTRequest(pageId, subPageId, cid, 9135, request);
    }

    /**
     * Stores the 6406 id in slot 2 and arms the timeout; the reply is handled by
     * handleIdentityExpire.
     */
    private void requestIdentityCheck() {
        requestIds[2] = tradeService.WTRequest(pageId, subPageId, cid, 6406, "");
        startTimeoutTimer();
    }

    /**
     * Cancels any earlier timer first, so at most one is armed. After TIMEOUT_SECONDS * 1000 =
     * 15000 ms without a cancelling reply, the timer thread clears running and processMsg drops
     * all later replies; dialogs already on screen stay open.
     */
    private void startTimeoutTimer() {
        cancelTimeoutTimer();
        idle = false;
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelTimeoutTimer();
                setRunning(false);
            }
        }, TIMEOUT_SECONDS * 1000);
    }

    /**
     * Marks idle and drops the timer. It can be called when nothing is armed, and the timer thread
     * itself calls it when it fires.
     */
    private void cancelTimeoutTimer() {
        idle = true;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    /**
     * 处理风险承受能力评估，请求执行后有数据返回的条件
     *
     * @param record 结果记录集
     */
    private void handleRiskRequired(JSONObject record, int currentCid) {
        String str672Status = null;
        String str572Level = null;
        String str935Force = null;

        str572Level = record.getAsString("572");
        str672Status = record.getAsString("672");
        // These three values are kept in fields because later dialogs and onActivityResult read
        // them after this method returns.
        promptCode = record.getAsString("957");
        str935Force = record.getAsString("935");
        agreementInfo = record.getAsString("976");
        this.riskValue = record.getAsString("574");

        // Field 935 equal to 1 skips every level and agreement dialog and goes straight to the
        // identity check.
        if (!TextUtils.isEmpty(str935Force) && str935Force.equals("1")) {
            this.requestIdentityCheck();
            return;
        }
        // Status 1 or 3 asks for a new risk test; the test page result comes back with request
        // code 1001.
        if (!TextUtils.isEmpty(str672Status) && (str672Status.equals("1") || str672Status.equals("3"))) {
            this.showPromptDialog(currentCid, promptCode, this.riskValue, 1001);
            return;
        }
        // Levels 3 to 5 and all other values reach the same level check.
        if (!TextUtils.isEmpty(str572Level)) {
            if ("3".equals(str572Level) || "4".equals(str572Level) || "5".equals(str572Level)) {
                handleLevelCheck(record, currentCid);
                return;
            }
        }
        handleLevelCheck(record, currentCid);
    }

    /**
     * Uses the configured no-level text, or a built-in one when that text is empty. A %s in the
     * text is filled with riskValue; for example, a template Level %s expired with 574 = C3 gives
     * Level C3 expired.
     */
    private void showPromptDialog(int currentCid, String promptCode, String riskValue, int req) {
        String content;
        if (TextUtils.isEmpty(noLevelPrompt)) {
            content = "您需要进行最新的\r\n适当性风险等级测评";
        } else {
            content = noLevelPrompt;
        }
        if (content.contains("%s")) {
            content = String.format(noLevelPrompt, riskValue);
        }
        Activity activity = PbActivityStack.getInstance().currentActivity();
        new NormalPromptDialog(activity).setContent(content)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setOnNegativeBtnClicked(view -> {
                    // On declining: when Utils.forceQuit(promptCode) is true, the check stops and
                    // the account is logged out; otherwise the identity check still runs.
                    if (Utils.forceQuit(promptCode)) {
                        setRunning(false);
                        logoutCid(currentCid);
                    } else {
                        requestIdentityCheck();
                    }
                })
                .setOnPositiveBtnClicked(view -> goToRiskTest(req))
                .show();
    }

    /**
     * Cancels the timeout, since the user may stay on the test page for any length of time. With
     * no configured URL, it opens the bundled evaluation page for a result that returns to
     * onActivityResult with req. With a URL, it opens an external viewer and goes on to the
     * identity check at once, without waiting for the test.
     */
    private void goToRiskTest(int req) {
        cancelTimeoutTimer();
        Activity activity = PbActivityStack.getInstance().currentActivity();
        String url = PbGlobalData.getInstance().getRiskTestUrl();
        if ("".equals(url)) {
            Intent intent;
            intent = new Intent(activity, PbWebViewNoNativeTitleActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url",
                    "web0/PbRiskEvaluatingPage/page.html");
            intent.putExtras(bundle);
            intent.putExtra("goback",
                    "goback=0");
            activity.startActivityForResult(intent, req); // 进行风险测评页面
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            requestIdentityCheck();
        }
    }

    /**
     * Full clean-up happens only when the id is the current account and a trade page is on top. In
     * that case it logs out, clears the current id, contract map and global id, then leaves the
     * trade screen by finishing the trade detail activity or by navigating to page 802002.
     * Otherwise it logs the account out and removes its id without changing navigation.
     */
    private void logoutCid(int currentCid) {
        //为当前CID且在交易页面时：退出账号并离开交易页面
        if (PbJYDataManager.getInstance().getCurrentCid() == currentCid &&
                PbHandler.isJYPage(PbUIManager.getInstance().getTopPageId())) {
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            int currentCid2 = PbJYDataManager.getInstance().getCurrentCid();
            PbJYDataManager.getInstance().logoutAccount(currentCid2);
            PbJYDataManager.getInstance().clearCurrentCid();
            ProfitCheckManager.getInstance().clearContractMap();
            PbGlobalData.getInstance().removeCid(currentCid2);
            if (PbActivityStack
                    .getInstance().currentActivity() instanceof PbTradeDetailActivity)//如果是交易主页面，关闭
            {
                PbActivityStack
                        .getInstance().currentActivity().finish();
            } else {
                Intent hqIntent = new Intent();
                hqIntent.putExtra("pageId", 802002);
                PbUICommand command = new PbUICommand(
                        802002,
                        PbActivityStack
                                .getInstance().currentActivity(), hqIntent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
        } else {
            PbJYDataManager.getInstance().logoutAccount(currentCid);
            PbGlobalData.getInstance().removeCid(currentCid);
        }
    }

    /**
     * The minimum level nPass comes from config by login type and stays 2 for other types or a
     * missing user. The server level (572) defaults to 2 when absent. Example: login type 6,
     * LowestPJDJOption 2 and 572 = 1 give 1 <= 2, so the low-risk dialog appears, while 572 = 4
     * passes without it.
     */
    private void handleLevelCheck(JSONObject record, int currentCid) {
        String str574RiskValue;
        String str637Level = null;
        String str937Code = null;
        String str938Code = null;

        int bValid = -1;
        int bOver = -1;

        int nLevel = 0;
        int nPass = 2;
        //0 股票交易   5 融资融券   6  期权交易
        PbUser tmpPbUser = PbJYDataManager.getInstance().getUserByCid(currentCid);
        if (tmpPbUser != null) {
            String strLoginType = tmpPbUser.getLoginType();
            if ("0".equalsIgnoreCase(strLoginType)) //交易科目标准股票交易
            {
                nPass = lowestStockLevel;
            } else if ("5".equalsIgnoreCase(strLoginType)) //交易科目融资融券交易
            {
                nPass = lowestRzrqLevel;
            } else if ("6".equalsIgnoreCase(strLoginType)) //交易科目期权
            {
                nPass = lowestOptionLevel;
            }
        }

        str637Level = record.getAsString("572");

        nLevel = 2;
        if (!TextUtils.isEmpty(str637Level)) {
            nLevel = PbSTD.StringToInt(str637Level);
        }
        record.getAsString("672");
        str937Code = record.getAsString("937");
        str938Code = record.getAsString("938");
        record.getAsString("957");
        str574RiskValue = record.getAsString("574");

        if (nLevel <= nPass) {
            bOver = 1;
        }

        // Field 937, converted to a number equal to 1, means the server asks for explicit
        // confirmation. That dialog takes precedence over the low-risk one when both apply.
        if (!TextUtils.isEmpty(str937Code) && 1 == (int) PbSTD.StringToValue(str937Code)) {
            bValid = 1;
        }

        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (bValid == 1) {// 需要确认信息
            String strMsg = needConfirmPrompt;
            // A %s in the confirmation text is filled with the risk value from 574.
            if (strMsg.contains("%s")) {
                strMsg = String.format(needConfirmPrompt, str574RiskValue);
            }
            final String fdn = str937Code;
            final String fdm = str938Code;
            final String fpo = strMsg;
            final JSONObject record2 = record;
            PbAlertDialog dialog = new PbAlertDialog(activity).builder().setMsg(strMsg)
                    .setCancelable(false).setCanceledOnTouchOutside(false);
            // Both answers are reported with 20004 and then continue to the agreement check, so
            // rejecting does not stop the chain.
            dialog.setPositiveButton("确认", v -> {
                sendConfirmResult(fdn, fdm, true, fpo);
                handleAgreementCheck(record2, currentCid);
            }).setNegativeButton("拒绝", v -> {
                sendConfirmResult(fdn, fdm, false, fpo);
                handleAgreementCheck(record2, currentCid);
            }).show();
            return;
        } else if (bOver == 1) {// 风险等级过低的提示
            // The low-risk text is shown without formatting and sent back unchanged as field 190.
            String strMsg = lowRiskPrompt;
            final String fdn = str937Code;
            final String fdm = str938Code;
            final String fpo = strMsg;
            final JSONObject record2 = record;
            new PbAlertDialog(activity).builder().setMsg(strMsg).setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v -> {
                        sendConfirmResult(fdn, fdm, true, fpo);
                        handleAgreementCheck(record2, currentCid);
                    }).setNegativeButton("拒绝", v -> {
                sendConfirmResult(fdn, fdm, false, fpo);
                handleAgreementCheck(record2, currentCid);
            }).show();
            return;
        }

        // When neither condition holds, the chain goes straight to the agreement check.
        handleAgreementCheck(record, currentCid);
    }

    /**
     * Handles results of the risk-test page opened with code 1001 (status 1 or 3) or 1002 (the
     * will-expire notice). RESULT_OK continues with the identity check. Any other result logs out
     * the account currently selected in the data manager if Utils.forceQuit(promptCode) holds, and
     * otherwise continues. Code 12345 ignores the result code and applies the forceQuit rule
     * directly.
     */
    public void onActivityResult(int req, int res, Intent data) {
        switch (req) {
            case 12345:
                if (Utils.forceQuit(promptCode)) {
                    logoutCid(PbJYDataManager.getInstance().getCurrentCid());
                } else {
                    requestIdentityCheck();
                }
                break;
            case 1001:
                if (res == Activity.RESULT_OK) {
                    requestIdentityCheck();
                } else {
                    if (Utils.forceQuit(promptCode)) {
                        logoutCid(PbJYDataManager.getInstance().getCurrentCid());
                    } else {
                        requestIdentityCheck();
                    }
                }
                break;
            case 1002:
                if (res == Activity.RESULT_OK) {
                    requestIdentityCheck();
                } else {
                    if (Utils.forceQuit(promptCode)) {
                        logoutCid(PbJYDataManager.getInstance().getCurrentCid());
                    } else {
                        requestIdentityCheck();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void handleAgreementCheck(JSONObject record, int cid) {
        String riskType = record.getAsString("973");
        String str672Status = record.getAsString("672");
        // Status 2 shows the will-expire notice, whose only button opens the risk-test prompt with
        // code 1002. On that path every outcome leads to the identity check, so 20007 and 9134 are
        // not sent.
        if (!TextUtils.isEmpty(str672Status) && str672Status.equals("2")) {
            String strMsg = willPastPrompt;
            Activity activity = PbActivityStack.getInstance().currentActivity();
            new PbAlertDialog(activity).builder().setMsg(strMsg)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v -> showPromptDialog(cid, promptCode, riskValue, 1002))
                    .show();
        } else if (Utils.requireBypassInvestAgreement(agreementInfo)) {
            JSONObject jo = new JSONObject();
            jo.put("973", riskType);
            String jsonData = jo.toJSONString();
            // this.cid is used because the parameter named cid carries the reply's account id. A
            // negative request id means nothing was sent, so the finish step is called directly.
            requestIds[3] = tradeService.WTRequest(pageId, subPageId, this.cid, 20007, jsonData);
            if (requestIds[3] < 0) {
                requestFinish();
            }
        } else {
            requestFinish();
        }
    }

    /**
     * Field 919 of the first record decides the step. Empty or 0 means nothing to show; any other
     * value shows every non-empty 190 text joined without separator. Both answers send 9135 and
     * then the identity check. Without a foreground activity, it returns with no further request.
     */
    private void handleTzxxCheck(@NonNull JSONArray array, int cid) {
        String result = ((JSONObject) array.get(0)).getAsString("919");
        if (TextUtils.isEmpty(result) || "0".equals(result)) {
            requestIdentityCheck();
        } else {
            StringBuilder msg = new StringBuilder();
            for (Object o : array) {
                if (o == null) {
                    continue;
                }
                String item = ((JSONObject) o).getAsString("190");
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                msg.append(item);
            }
            Activity activity = PbActivityStack.getInstance().currentActivity();
            if (activity == null) {
                return;
            }
            new PbAlertDialog(activity).builder().setCanceledOnTouchOutside(false)
                    .setCancelable(false).setTzxxMsg(msg.toString()).setPositiveButton("确认", v -> {
                sendTzxxResult(true);
                requestIdentityCheck();
            }).setNegativeButton("拒绝", v -> {
                sendTzxxResult(false);
                requestIdentityCheck();
            }).show();
        }
    }

    /**
     * 814 equal to 1 shows the 481 text, or a default when 481 is empty, and ends the check when
     * acknowledged; any other value ends it at once. Nothing is sent after this step.
     */
    private void handleIdentityExpire(JSONObject record, int cid) {
        String str814Expire = record.getAsString("814");
        String str481Prompt = record.getAsString("481");
        if (TextUtils.isEmpty(str481Prompt)) {
            str481Prompt = "身份证快到期";
        }
        if (!TextUtils.isEmpty(str814Expire) && "1".equals(str814Expire)) {
            Activity activity = PbActivityStack.getInstance().currentActivity();
            new PbAlertDialog(activity).builder().setMsg(str481Prompt)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", v -> setRunning(false)).show();
        } else {
            setRunning(false);
        }
    }
}
