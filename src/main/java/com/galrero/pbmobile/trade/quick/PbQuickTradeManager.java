/*
 * Carries a quick order, a quote request or a page jump from a chosen quote through trade login.
 * quickTrade, quickJumpTrade and quickXunJia store the stock, page ids and login type in fields
 * and look up the cids for that login type. If the chosen account is logged in they show the order
 * dialog, jump to the given page or open the quote dialog; otherwise they open
 * PbTradeLoginActivity. When that login finishes, loginSuccess reads the same fields to resume, so
 * they must not change between the two calls. The singleton also holds the request list and the
 * auto-cancel list read by PbAutoCancelTransactionManager.
 */
package com.galrero.pbmobile.trade.quick;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PbQuickTradeManager {

    private static PbQuickTradeManager instance;
    // 输单弹出框
    private PbQuickTradeDialog quickTradeDialog;
    // 选中行的行情数据结构
    private PbStockRecord stockRecord;
    // 买卖类别
    private boolean mmlbFlag = true;
    // 交易登录类型
    private String loginType = "";
    // 跳转页面
    private int jumpPageId;
    public static final int PAGE_TYPE_AFTERLOGIN_CONDITION = 1;
    public static final int PAGE_TYPE_AFTERLOGIN_ZSZY = 2;
    public int pageTypeAfterLogin;
    //接收到的页面ID
    private int recePageId;
    /**
     * Chosen account's trade data; the three entry methods reset it to null first, while
     * loginSuccess replaces it only when an online cid exists.
     */
    private PbTradeData tradeData = null;
    // 是否处于询价状态
    private boolean xunJiaPending = false;

    private PbQuickTradeManager() {
    }

    // 上次请求号
    private int lastReqNo = -1;
    // 交易ID表
    private ArrayList<Integer> cidList = new ArrayList<>();

    // 交易请求表
    private ArrayList<PbRequestItem> reqItems = new ArrayList<>();

    // 终端撤单数组
    public List<PbEntrustNum> mZDCDArrays = new CopyOnWriteArrayList<>();

    // 单例
    public static final synchronized PbQuickTradeManager getInstance() {
        // The method is synchronized, so concurrent first calls create only one instance; no other
        // member here takes a lock.
        if (instance == null) {
            instance = new PbQuickTradeManager();
        }

        return instance;
    }

    /**
     * Linear scan of reqItems by mReqNo.
     */
    public boolean containsReq(int nReqNo) {
        for (int i = 0; i < reqItems.size(); i++) {
            if (nReqNo == reqItems.get(i).mReqNo) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes only the first item with a matching mReqNo and returns it, or null when none
     * matches. Example: with items numbered 3, 7, 7, removeReq(7) takes the one at index 1 and
     * leaves the other.
     */
    public PbRequestItem removeReq(int nReqNo) {
        int nPos = -1;

        for (int i = 0; i < reqItems.size(); i++) {
            if (nReqNo == reqItems.get(i).mReqNo) {
                nPos = i;
                break;
            }
        }

        PbRequestItem reqItem = null;
        if (nPos >= 0) {
            reqItem = reqItems.get(nPos);
            reqItems.remove(nPos);
        }

        return reqItem;
    }

    public void addReqItem(PbRequestItem item) {
        // No duplicate check, so the same request number can be added more than once.
        reqItems.add(item);
    }

    /**
     * 此接口的主要目的是用于停止快速交易发送登录请求
     */
    public void setDialogOnDismissListener(DialogInterface.OnDismissListener onDismiss) {
        // Only dialogs created after this call receive the listener; a dialog already built keeps
        // the one it was given.
        dismissListener = onDismiss;
    }

    private DialogInterface.OnDismissListener dismissListener;

    public void quickXunJia() {
        // 直接弹出询价界面，不需要登录
        Activity activity = PbActivityStack.getInstance().currentActivity();

        // This dialog serves here only for its handler; the field is replaced when
        // showXunJiaDialog builds the quote dialog.
        quickTradeDialog = new PbQuickTradeDialog(activity);
        quickTradeDialog.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Retries the stored quote request one second later if it is still pending.
                if (xunJiaPending && stockRecord != null) {
                    quickXunJia(stockRecord, recePageId);
                }
            }
        }, 1000);
    }

    public void quickXunJia(PbStockRecord stockRecord, int pageId) {
        recePageId = pageId;
        this.stockRecord = stockRecord;
        xunJiaPending = true;

        // With a null record the loginType from the previous call is kept.
        if (this.stockRecord != null) {
            // 从行情数据中获取登录类型
            loginType = PbDataTools.getTradeLoginType(this.stockRecord.MarketID, this.stockRecord.GroupFlag);
        }

        // Uses all cids of the login type, not only the online ones, and checks the first.
        ArrayList<Integer> cids = PbJYDataManager.getInstance().getCidArrayFromLoginType(loginType);
        cidList.clear();
        cidList.addAll(cids);

        tradeData = null;
        if (cidList != null && cidList.size() > 0) {
            tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cidList.get(0));
        }

        // When login is needed the pending flag stays set, and loginSuccess then skips
        // resumeAfterLogin.
        if (tradeData != null && tradeData.mTradeLoginFlag) {
            // 直接询价
            showXunJiaDialog();
        } else {
            // 打开登录界面
            openLoginPage();
        }
	}

    /**
     * 检查交易登录条件，满足则跳转到条件单页面，否则弹出提示
     */
    public void checkLoginAndTurnToConditionPage(Context context, PbStockRecord record, boolean isPtyCountHkt, int jumpType, String operationType, String stockPrice, int pageId) {
        String tradeLoginType = PbDataTools.getTradeLoginType(record.MarketID, record.GroupFlag);
        // An empty login type falls back to "8"; checkCondition returns 0 when the conditions
        // hold, otherwise a code passed to popCheckWindow.
        tradeLoginType = TextUtils.isEmpty(tradeLoginType) ? "8" : tradeLoginType;
        int index = PbYTZUtils.checkCondition(tradeLoginType);
        if (index == 0) {
            PbYTZUtils.startConditionalTransactionActivity(context, isPtyCountHkt, jumpType, operationType, stockPrice, pageId);
            return;
        }
        PbYTZUtils.popCheckWindow(index);
    }

    public void checkLoginAndTurnToZSZYPage(Context context, PbStockRecord record, String targetPage) {
        // Same login check as the condition page, then opens the list page named by targetPage.
        String tradeLoginType = PbDataTools.getTradeLoginType(record.MarketID, record.GroupFlag);
        tradeLoginType = TextUtils.isEmpty(tradeLoginType) ? "8" : tradeLoginType;
        int index = PbYTZUtils.checkCondition(tradeLoginType);
        if (index == 0) {
            PbYTZUtils.startZSZYListPage(context, targetPage);
            return;
        }
        PbYTZUtils.popCheckWindow(index);
    }

    public void quickTrade(boolean type, PbStockRecord record, int pageId) {
        if (record == null) {
            return;
        }

        mmlbFlag = type;
        stockRecord = record;
        recePageId = pageId;
        // Clearing jumpPageId makes resumeAfterLogin show the order dialog instead of a page after
        // login.
        jumpPageId = 0;
        xunJiaPending = false;
        loginType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);

        // Only online cids are used here, and the last one is chosen. Example: online cids [2, 5]
        // select cid 5, which also becomes the current cid.
        ArrayList<Integer> cids = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(loginType);
        cidList.clear();
        cidList.addAll(cids);

        tradeData = null;
        if (cidList != null && cidList.size() > 0) {
            tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cidList.get(cidList.size() - 1));
        }
        if (tradeData != null && tradeData.mTradeLoginFlag) {
            // 登录已经完成，
            PbJYDataManager.getInstance().resetOnlineTime();
            PbJYDataManager.getInstance().setCurrentCid(tradeData.cid);
            showTradeDialog();
        } else {
            // 打开登录界面
            openLoginPage();
        }
    }

    public void quickJumpTrade(boolean type, PbStockRecord record, int pageId) {
        if (record == null) {
            return;
        }

        mmlbFlag = type;
        stockRecord = record;
        // A positive pageId routes a later loginSuccess to jumpToPage; recePageId keeps its
        // earlier value.
        jumpPageId = pageId;
        xunJiaPending = false;

        loginType = PbDataTools.getTradeLoginType(stockRecord.MarketID, stockRecord.GroupFlag);

        ArrayList<Integer> cids = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(loginType);
        cidList.clear();
        cidList.addAll(cids);

        tradeData = null;
        if (cidList != null && cidList.size() > 0) {
            // 只有普通登录情况下才需要特殊处理，其他情况返回最后一个CID
            if (loginType.equals("0")) {
                PbUser user = PbJYDataManager.getInstance().getCurrentUser();
                if (user != null) {
                    // For a user whose login type is "0" or "5" the manager's current trade data
                    // is used instead of the last online cid.
                    if (user.getLoginType().equals("0") || user.getLoginType().equals("5")) {
                        tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    } else {
                        tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cidList.get(cidList.size() - 1));
                    }
                } else {
                    // 空指针时给一个默认值
                    tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cidList.get(cidList.size() - 1));
                }
            } else {
                tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cidList.get(cidList.size() - 1));
            }
        }

        if (tradeData != null && tradeData.mTradeLoginFlag) {
            // 登录已经完成，
            PbJYDataManager.getInstance().resetOnlineTime();
            PbJYDataManager.getInstance().setCurrentCid(tradeData.cid);
            jumpToPage();
        } else {
            // 打开登录界面
            openLoginPage();
        }
    }

    /**
     * Called by PbTradeLoginActivity when login completes; relies on loginType, jumpPageId,
     * xunJiaPending and stockRecord left by the call that opened the login page.
     */
    public void loginSuccess() {
        // 根据登录交易类型获取对应的界面
        ArrayList<Integer> cids = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(loginType);
        cidList.clear();
        cidList.addAll(cids);

        if (cidList != null && cidList.size() > 0) {
            // With no online cid, tradeData keeps its earlier value and that value's login flag
            // decides the branch.
            tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cidList.get(cidList.size() - 1));
        }
        if (tradeData != null && tradeData.mTradeLoginFlag) {
            // 登录已经完成，
            PbJYDataManager.getInstance().resetOnlineTime();
            PbJYDataManager.getInstance().setCurrentCid(tradeData.cid);

            // A pending quote request does not resume here.
            if (!xunJiaPending) {
                resumeAfterLogin(loginType);
            }
        } else {
            // 打开登录界面
            openLoginPage();
        }
    }

    /**
     * 打开登录界面
     */
    private void openLoginPage() {
        // Does nothing when there is no current activity. The extras are read by
        // PbTradeLoginActivity to set the login type.
        Intent intent = new Intent();
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity != null) {
            intent.putExtra("USE_LOGINTYPE", true);
            intent.putExtra("LOGINTYPE", loginType);
            intent.setClass(activity, PbTradeLoginActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 根据页面标识ID,恢复登录前的界面
     */
    private void resumeAfterLogin(String loginType) {
        // jumpPageId is set by quickJumpTrade and cleared by quickTrade and jumpToPage.
        if (jumpPageId > 0) {
            jumpToPage();
        } else {
            showTradeDialog();
        }
    }

    /**
     * 显示输单和撤单页面
     */
    private void showTradeDialog() {
        Activity activity = PbActivityStack.getInstance().currentActivity();

        quickTradeDialog = new PbQuickTradeDialog(activity);
        quickTradeDialog.setOnDismissListener(dismissListener);
        // The setters chain on the dialog, so the requests below run once it has its stock,
        // account, side and page.
        quickTradeDialog.setViewDisplay(false).setStockData(stockRecord).setTradeData(tradeData).setLoginType(loginType).setMMLB(mmlbFlag).setRecePageId(recePageId);
        // 请求委托和持仓信息
        if (PbDataTools.isStockQiQuan(stockRecord.MarketID)) {
            quickTradeDialog.requestWTDirecty();
        } else if (PbDataTools.isStockQH(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockSHGoldTD(stockRecord.MarketID, stockRecord.GroupFlag)
                || PbDataTools.isStockQHQiQuan(stockRecord.MarketID, stockRecord.GroupFlag)) {
            quickTradeDialog.requestZDWTDirecty();
        } else if (PbDataTools.isStockXH(stockRecord.MarketID, stockRecord.GroupFlag)
                && PbDataTools.isStockCash_QH(stockRecord.MarketID, stockRecord.GroupFlag)) {
            // 现货产品
            quickTradeDialog.requestSpotZDWTDirecty();
        }
    }

    private void queryHoldStock() {
        // 查询持仓信息，查询成功后界面通过消息刷新列表
        PbJYDataManager.getInstance().getHoldStock();
    }

    /**
     * 显示现货终端撤单弹框
     */
    public void showSpotZDWTDialog() {
        // Rebuilds the hold list from the day's trades first, then re-requests spot orders only
        // when a dialog exists.
        PbJYDataManager.getInstance().detailHoldListWithDRCJ();
        if (quickTradeDialog != null) {
            quickTradeDialog.requestSpotZDWTDirecty();
        }
    }

    /**
     * 跳转到传入的页面ID指定的页面
     */
    private void jumpToPage() {
        Activity activity = PbActivityStack.getInstance().currentActivity();
        Intent intent = new Intent();
        intent.putExtra("IsFromHQDetail", true);
        intent.putExtra("mmlb", mmlbFlag);
        intent.putExtra("pageId", jumpPageId);
        // Reads HQRecord from stockRecord, so the stock needs its quote record.
        intent.putExtra("MarketID", stockRecord.HQRecord.MarketID);
        intent.putExtra("ContractID", stockRecord.HQRecord.ContractID);

        // PbUIManager opens the page given by jumpPageId; the intent carries side, page id, market
        // and contract.
        PbUICommand cmd = new PbUICommand(jumpPageId, activity, intent, false);
        PbUIManager.getInstance().execUICommand(cmd);

        // Reset so a later login resumes with the order dialog rather than this jump.
        jumpPageId = 0;
    }

    /**
     * 询价dialog
     */
    private void showXunJiaDialog() {
        Activity activity = PbActivityStack.getInstance().currentActivity();

        quickTradeDialog = new PbQuickTradeDialog(activity);
        quickTradeDialog.setOnDismissListener(dismissListener);
        quickTradeDialog.setViewDisplay(false).setStockData(stockRecord).setTradeData(tradeData).setLoginType(loginType).setRecePageId(recePageId);
        quickTradeDialog.requestXunJia();
        // Cleared after the request so the one-second retry in quickXunJia() and the check in
        // loginSuccess see no pending quote.
        xunJiaPending = false;
    }

    public void setZDCDState(boolean state) {
        // These three methods delegate to the latest dialog and return false when none has been
        // built.
        if (quickTradeDialog != null) {
            quickTradeDialog.setZDCDState(state);
        }
    }

    public boolean getZDCDState() {
        if (quickTradeDialog != null) {
            return quickTradeDialog.getZDCDState();
        }
        return false;
    }

    public boolean refreshPCRecordStatus(){
        if (quickTradeDialog!=null){
            return quickTradeDialog.refreshPCRecordStatus();
        }
        return false;
    }


}
