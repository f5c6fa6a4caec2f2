/*
 * Drives a four-tab Android screen that lists option holdings eligible for XQ, the XQ entrust
 * orders that may be cancelled, and current and historical XQZP records for the logged-in trade
 * account. Requests go out through PbTradeRequestService and PbJYDataManager, tagged with the page
 * id. Each answer comes back as a Message to messageHandler, which shows a dialog when the result
 * code is negative and otherwise rebuilds the list of the tab in currentTab from data cached in
 * the current PbTradeData. Clicking a hold row stores selectedHold and selectedStock, queries the
 * exercisable quantity and opens a confirm dialog, which is drawn again once that quantity
 * arrives. The handler is registered with PbJYDataManager in onResume and removed in onPause.
 */
package com.galrero.pbmobile.trade;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHVListView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.adapter.PbTradeXQCDListViewAdapter;
import com.galrero.pbmobile.trade.adapter.PbTradeXQListViewAdapter;
import com.galrero.pbmobile.trade.adapter.PbTradeXQZPListViewAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeXingQuanFragment extends PbBaseFragment implements OnClickListener, OnCheckedChangeListener
{

    // Tab
    private RadioGroup tabGroup;

    // ListHead
    private LinearLayout holdHeader, entrustHeader, zpHeader;

    /**
     * Holds the history date fields; it is visible only while the history tab is current.
     */
    private LinearLayout queryLayout;
    private PbHVListView zpListView;
    private PbTradeXQZPListViewAdapter zpAdapter;
    /**
     * Backs zpAdapter for both the XQZP tab and the history tab, so whichever of the two was drawn
     * last owns its contents; the update methods replace it with fresh data from PbTradeData.
     */
    private JSONArray zpList;
    // 当前tab编号
    private int currentTab = 0;

    // tab编号
    public static final int VIEW_XQ = 0;
    public static final int VIEW_XQCD = 1;
    public static final int VIEW_XQZP = 2;
    public static final int VIEW_XQLSZP = 3;
    // 历史查询开始日期
    private String startDate;
    // 历史查询结束日期
    private String endDate;
    // ListView
    private ListView holdListView, entrustListView;
    // 行权持仓adapter
    private PbTradeXQListViewAdapter holdAdapter;
    // 行权撤单adapter
    private PbTradeXQCDListViewAdapter cdAdapter;
    // 行权委托数据
    private JSONArray entrustList;
    // 行权持仓数据
    private ArrayList<PbOption> optionList;
    /**
     * Quote record of the option chosen in the hold list. confirmToXQ may replace it with the
     * record of the contract named in the quantity reply, and calcXQJZ reads its option fields.
     */
    private PbStockRecord selectedStock;
    /**
     * Raw hold JSON of the clicked row. requestKXQSL and requestXQ take the contract and market
     * from it, and they send nothing while it is null.
     */
    private JSONObject selectedHold;
    private PbTradeRequestService tradeService;
    private PbHQService hqService;
    private View rootView;
    private PbAlertDialog confirmDialog;
    private PbAlertDialog cancelDialog;
    /**
     * Tells the shared dateSetListener which field the picker is editing; onClick sets it just
     * before showing the picker.
     */
    private boolean startDateSelecting = true;
    // 历史查询的日期选择对话框
    private DatePickerDialog datePickerDialog;
    private EditText startDateEdit = null;
    private EditText endDateEdit = null;
    private Button queryButton = null;
    /**
     * The six date parts start at year 2000, month 1, day 1 and are replaced with a one-month
     * range ending today when the history tab opens. Months are one-based here and are shifted
     * down by one when passed to DatePickerDialog.
     */
    private int startYear = 2000;
    private int startMonth = 1;
    private int startDay = 1;
    private int endYear = 2000;
    private int endMonth = 1;
    private int endDay = 1;
    private Dialog progressDialog;
    /**
     * Kept index-aligned with optionList by getHoldStock_XQ, which adds to both in the same step,
     * so a click on row i of the hold list maps to holdObjects.get(i).
     */
    private ArrayList<JSONObject> holdObjects;
    private JSONObject holdResult;
    private JSONArray holdData;

    @Override
    public View initView()
    {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_jy_qq_xingquan_frag, null);
        // The page id doubles as the owner and receiver tag: initData copies it into mOwner and
        // mReceiver, which every request and quote subscription passes on.
        mPagerId = 802204;
        // The same handler is also registered with PbJYDataManager in onResume, so base-class and
        // trade replies reach one place.
        mBaseHandler = messageHandler;
        // Both dialogs are built once here; later callers clear and refill them, and they create
        // new ones only when the field is null.
        confirmDialog = new PbAlertDialog(mActivity).builder();
        cancelDialog = new PbAlertDialog(mActivity).builder();
        // The null checks keep lists that already exist when initView runs again, so held rows are
        // not dropped.
        if (optionList == null)
        {
            optionList = new ArrayList<PbOption>();
        }
        if (holdObjects == null)
        {
            holdObjects = new ArrayList<JSONObject>();
        }
        if (holdData == null)
        {
            holdData = new JSONArray();
        }

        // Wires the tab group and builds all list areas, leaving only the hold list visible to
        // match currentTab starting at VIEW_XQ.
        openAccountActivity();
        return rootView;
    }

    @Override
    public void initData()
    {
        // mOwner and mReceiver must be set before the requests sent by refreshMonitorPage below,
        // since each request passes them.
        mOwner = mPagerId;
        mReceiver = mPagerId;
        // 获取Trade Service
        PbModuleObject uiManager = new PbModuleObject();
        // Modules are looked up by name through the platform controller, which fills mModuleObj of
        // the holder object that is then cast to the service type.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, uiManager);
        tradeService = (PbTradeRequestService) uiManager.mModuleObj;

        // 获取HQ Service
        PbModuleObject hqManager = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqManager);
        hqService = (PbHQService) hqManager.mModuleObj;
        // Sends the first three queries; their replies drive the list refreshes in messageHandler.
        refreshMonitorPage();
    }

    /**
     * Queries XQ entrusts, the day's entrusts and holdings together. It runs on start, after a
     * successful XQ request and when the user returns to the hold tab.
     */
    private void refreshMonitorPage()
    {
        requestXQWT();
        requestDRWT();
        requestHoldStock();
    }

    /**
     * Receives every trade and quote message for this page; the Bundle carries moduleId, reservId,
     * functionNO and a JSON payload under jData.
     */
    private PbHandler messageHandler = new PbHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            // preHandleMessage from the base class may consume the message, and when it returns
            // false nothing else runs.
            if (preHandleMessage(msg) == false)
            {
                return;
            }
            int moduleID = bundle.getInt("moduleId");
            int reservedID = bundle.getInt("reservId");
            int functionNo = bundle.getInt("functionNO");
            JSONObject iJsonData = (JSONObject) bundle.getSerializable("jData");
            // For module 90002, replies tagged with a reservId other than the current trade data's
            // cid are dropped, so only replies for the active cid reach the lists.
            if (moduleID == 90002)
            {
                if (reservedID != PbJYDataManager.getInstance().getCurrentCid())
                {
                    return;
                }
            }
            int uiMsgType = msg.what;
            switch (uiMsgType)
            {
            // Message type 1002 is handled without needing a payload, as long as current trade
            // data exists.
            case 1002:
            {
                PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if (currentTradeData == null)
                    return;

                // Module 90000 messages only update prices and values of hold rows already shown
                // (non-forced refresh), and only while the hold tab is active.
                if (moduleID == 90000)
                {
                    if (currentTab == VIEW_XQ)
                    {
                        updateXQList(false);
                    }
                }
                switch (functionNo)
                {
                // Functions 56005 and 56103 hand their JSON, together with the reservId, to the
                // activity's processPopWindow.
                case 56005:
                case 56103:
                {
                    ((PbBaseActivity) mActivity).processPopWindow(iJsonData, reservedID);
                }
                    break;
                default:
                    break;
                }

            }
                break;
            // Type 1000 carries a request result: the value under key "1" is parsed as an int, and
            // a negative code means failure, with the message text under key "2".
            case 1000:
            {
                if (iJsonData == null)
                {
                    return;
                }
                int resultCode = PbSTD.StringToInt(iJsonData.getAsString("1"));

                switch (functionNo)
                {
                // On success the hold list is rebuilt from scratch, and subscribeHq then asks for
                // quotes of every listed option and its underlying.
                case 6014:
                {
                    closeProgress();
                    if (resultCode < 0)
                    {
                        String str = (String) iJsonData.get("2");
                        PbAlertDialog alertDialog = new PbAlertDialog(mActivity);
                        // The error dialog cannot be closed by back or outside touch, and its
                        // button listener does nothing further.
                        alertDialog.builder().setTitle("提示").setMsg(str).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {

                            }
                        }).show();
                    }
                    else
                    {
                        updateXQList(true);
                        subscribeHq();
                    }
                }
                    break;
                // A failed quantity query only closes the progress dialog and leaves the confirm
                // dialog as it was. Success rebuilds the confirm dialog so that it shows the
                // quantity now cached in trade data.
                case 6102:// 可行权数量返回后重新弹出确认框
                {
                    closeProgress();
                    if (resultCode < 0)
                    {
                        return;
                    }
                    else
                    {
                        retryConfirm();
                    }
                }
                    break;
                // After a successful XQ request all three monitor queries are sent again, so
                // holdings and entrusts reflect the new order.
                case 6100:// 行权
                {
                    closeProgress();
                    if (resultCode < 0)
                    {
                        String str = (String) iJsonData.get("2");
                        PbAlertDialog alertDialog = new PbAlertDialog(mActivity);
                        alertDialog.builder().setTitle("提示").setMsg(str).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {

                            }
                        }).show();
                    }
                    else
                    {
                        refreshMonitorPage();
                    }
                }
                    break;
                // Success redraws the entrust list only if the entrust tab is showing, because
                // updateXQCDList checks currentTab.
                case 6103:// 行权委托查询
                {
                    closeProgress();
                    if (resultCode < 0)
                    {
                        String str = (String) iJsonData.get("2");
                        PbAlertDialog alertDialog = new PbAlertDialog(mActivity);
                        alertDialog.builder().setTitle("提示").setMsg(str).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {

                            }
                        }).show();
                    }
                    else
                    {
                        updateXQCDList();
                    }
                }
                    break;
                case 6101:// 撤单成功后延时刷新委托列表
                {
                    closeProgress();
                    if (resultCode < 0)
                    {
                        String str = (String) iJsonData.get("2");
                        PbAlertDialog alertDialog = new PbAlertDialog(mActivity);
                        alertDialog.builder().setTitle("提示").setMsg(str).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {

                            }
                        }).show();
                    }
                    else
                    {
                        // Waits one second, then sends a new entrust query from the timer thread
                        // and posts updateXQCDList to messageHandler. That posted update shows
                        // cached data; the reply to the new query redraws the list again through
                        // the 6103 branch.
                        new Timer().schedule(new TimerTask()
                        {
                            public void run()
                            {
                                cancel();
                                requestXQWT();
                                messageHandler.post(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        updateXQCDList();
                                    }
                                });
                            }

                        }, 1000);
                    }
                }
                    break;
                // On success function 6107 fills the XQZP tab, and again only while that tab is
                // active.
                case 6107:
                {
                    closeProgress();
                    if (resultCode < 0)
                    {
                        String str = (String) iJsonData.get("2");
                        PbAlertDialog alertDialog = new PbAlertDialog(mActivity);
                        alertDialog.builder().setTitle("提示").setMsg(str).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {

                            }
                        }).show();
                    }
                    else
                    {
                        updateXQZPList();
                    }
                }
                    break;
                // History results go into the shared zpList, but they are applied only while the
                // history tab is current.
                case 6108:// 历史查询
                {
                    closeProgress();
                    if (resultCode < 0)
                    {
                        String str = (String) iJsonData.get("2");
                        PbAlertDialog alertDialog = new PbAlertDialog(mActivity);
                        alertDialog.builder().setTitle("提示").setMsg(str).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {

                            }
                        }).show();
                    }
                    else
                    {
                        updateXQLSZPList();
                    }
                }
                    break;
                default:
                    break;
                }
            }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Wires the tab listener and prepares the hold, entrust and XQZP lists and the history query
     * controls. It must run after rootView is inflated, because every view lookup goes through it.
     */
    private void openAccountActivity()
    {
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_xq);
        tabGroup.setOnCheckedChangeListener(this);
        initHoldList();
        initEntrustList();
        initZpList();
        initQueryViews();

    }

    private void initHoldList()
    {
        holdHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqcc_header);
        holdHeader.setVisibility(View.VISIBLE);
        // The click listener and adapter are attached only once; a later call only resets the
        // header visibility.
        if (holdListView == null)
        {
            holdListView = (ListView) rootView.findViewById(R.id.lv_xqcc);
            holdListView.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int relRow, long id)
                {
                    // Clicks past the end of holdObjects are ignored; holdObjects matches the
                    // adapter's optionList row for row.
                    if (holdObjects == null || relRow >= holdObjects.size())
                        return;
                    JSONObject holdJson = holdObjects.get(relRow);
                    String contractID = holdJson.getAsString("63");
                    // The trade market and contract code from the hold JSON are mapped to a quote
                    // market, and the option's quote record is read through PbHQDataManager.
                    int marketID = PbTradeData.GetHQMarketFromTradeMarket(holdJson.getAsString("54"), contractID);
                    PbStockRecord stockRecord = new PbStockRecord();
                    PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, (short) marketID, contractID, false);
                    selectedStock = stockRecord;
                    selectedHold = holdJson;
                    // Clearing the cached quantity first means that confirmToXQ, called right
                    // after, finds no data row and shows "--". When the 6102 reply arrives, the
                    // handler calls retryConfirm to redraw the dialog with the quantity.
                    PbJYDataManager.getInstance().getCurrentTradeData().SetKXQSL(new JSONObject());
                    requestKXQSL();
                    confirmToXQ();
                }
            });
            // The adapter is given the same optionList instance that getHoldStock_XQ clears and
            // refills.
            holdAdapter = new PbTradeXQListViewAdapter(mActivity, optionList);
            holdListView.setAdapter(holdAdapter);
            holdListView.setVisibility(View.VISIBLE);
        }
    }

    private void initEntrustList()
    {
        entrustHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqwt_header);
        entrustHeader.setVisibility(View.GONE);
        if (entrustListView == null)
        {
            entrustListView = (ListView) rootView.findViewById(R.id.lv_xqwt);
            entrustListView.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int relRow, long id)
                {
                    // Clicks past the end of the current entrustList are ignored; getXQWT replaces
                    // that array, and updateXQCDList hands the new one to the adapter.
                    if (entrustList == null || relRow >= entrustList.size())
                        return;

                    final JSONObject wtjson = (JSONObject) entrustList.get(relRow);
                    // The status under key "156" decides, through PbDataTools.isCDStatusEnabled,
                    // whether this entrust may be cancelled; otherwise an information dialog is
                    // shown instead.
                    if (PbDataTools.isCDStatusEnabled(wtjson.getAsString("156")))
                    {
                        // Any dialog still showing is dismissed and its contents cleared, so the
                        // shared cancelDialog can be reused for the new question.
                        if (cancelDialog != null)
                        {
                            cancelDialog.dismiss();
                        }
                        else
                        {
                            cancelDialog = new PbAlertDialog(mActivity).builder();
                        }
                        cancelDialog.clear();
                        cancelDialog.setMsg("是否确定要进行撤单？").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                // wtjson is captured as final, so the row that was clicked is the
                                // one cancelled even if entrustList is replaced before the button
                                // is pressed.
                                requestXQCD(wtjson);
                            }
                        }).setNegativeButton("取消", new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {

                            }
                        }).show();
                    }
                    else
                    {
                        if (cancelDialog != null)
                        {
                            cancelDialog.dismiss();
                        }
                        else
                        {
                            cancelDialog = new PbAlertDialog(mActivity).builder();
                        }
                        cancelDialog.clear();
                        cancelDialog.setMsg("此委托无法进行撤单").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {

                            }
                        }).show();
                    }

                }
            });
            // Starts as an empty array so the adapter has a list before the first reply.
            entrustList = new JSONArray();
            cdAdapter = new PbTradeXQCDListViewAdapter(mActivity, entrustList);
            entrustListView.setAdapter(cdAdapter);
            entrustListView.setVisibility(View.GONE);
        }
    }

    private void initZpList()
    {
        zpHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqzp_header);
        zpHeader.setVisibility(View.GONE);
        // The header and list are made wider than the screen. Integer division comes first: a
        // 1080-pixel screen gives 1080 / 4 = 270, times 11 = 2970 pixels, and a 1082-pixel screen
        // gives the same 2970.
        int screenWidth = PbViewTools.getScreenSize(mActivity).widthPixels;
        ViewGroup.LayoutParams params = zpHeader.getLayoutParams();
        params.width = screenWidth / 4 * 11;
        zpHeader.setLayoutParams(params);
        if (zpListView == null)
        {
            zpListView = (PbHVListView) rootView.findViewById(R.id.lv_xqzp);
            // The list view is given the header, the same width, the item id and four items per
            // screen.
            zpListView.mListHead = zpHeader;
            zpListView.setWidth(params.width);
            zpListView.setItemId(R.id.hv_xqzp_item);
            zpListView.setScreenItemNum(4);
            zpList = new JSONArray();
            zpAdapter = new PbTradeXQZPListViewAdapter(mActivity, zpList);
            zpListView.setAdapter(zpAdapter);
            zpListView.setVisibility(View.GONE);
        }
    }

    /**
     * The date fields open pickers and the button sends the history query; all three are routed to
     * this fragment's onClick and stay hidden until the history tab is chosen.
     */
    private void initQueryViews()
    {
        queryLayout = (LinearLayout) rootView.findViewById(R.id.llayout_xingquan_chaxun);
        queryLayout.setVisibility(View.GONE);
        startDateEdit = (EditText) rootView.findViewById(R.id.edit_qsrq);
        endDateEdit = (EditText) rootView.findViewById(R.id.edit_zzrq);
        startDateEdit.setOnClickListener(this);
        endDateEdit.setOnClickListener(this);
        queryButton = (Button) rootView.findViewById(R.id.btn_xingquan_chaxun);
        queryButton.setOnClickListener(this);
        queryButton.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // When shown again, the current tab is redrawn from cached trade data, with a full rebuild
        // for the hold tab. When hidden, any open dialog is dismissed. The progress dialog is
        // closed in both cases.
        if (!hidden)
        {
            if (currentTab == VIEW_XQ)
            {
                updateXQList(true);
            }
            else if (currentTab == VIEW_XQCD)
            {
                updateXQCDList();
            }
            else if (currentTab == VIEW_XQZP)
            {
                updateXQZPList();
            }
            else if (currentTab == VIEW_XQLSZP)
            {
                updateXQLSZPList();
            }
        }
        else
        {
            if (cancelDialog != null)
            {
                cancelDialog.dismiss();
            }
            if (confirmDialog != null)
            {
                confirmDialog.dismiss();
            }
            if (datePickerDialog != null)
            {
                datePickerDialog.dismiss();
            }
        }
        closeProgress();
        super.onHiddenChanged(hidden);
    }

    public void onResume()
    {
        // Uses the same per-tab redraw as onHiddenChanged, then registers messageHandler with
        // PbJYDataManager so replies reach this page.
        if (!isHidden())
        {
            if (currentTab == VIEW_XQ)
            {
                updateXQList(true);
            }
            else if (currentTab == VIEW_XQCD)
            {
                updateXQCDList();
            }
            else if (currentTab == VIEW_XQZP)
            {
                updateXQZPList();
            }
            else if (currentTab == VIEW_XQLSZP)
            {
                updateXQLSZPList();
            }
        }
        closeProgress();
        PbJYDataManager.getInstance().setHandler(messageHandler);
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        // Dismisses every dialog the page still holds, so none of them outlives the fragment.
        closeProgress();
        if (cancelDialog != null)
        {
            cancelDialog.dismiss();
        }
        if (confirmDialog != null)
        {
            confirmDialog.dismiss();
        }
        if (datePickerDialog != null)
        {
            datePickerDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        closeProgress();
        // Replies that arrive while paused are not handled here; onResume redraws the current tab
        // from cached data instead.
        PbJYDataManager.getInstance().setHandler(null);
        super.onPause();
    }

    /**
     * Builds a list of distinct quote codes for every option in optionList plus its underlying,
     * and sends it as one subscription for this page.
     */
    private void subscribeHq()
    {
        ArrayList<PbCodeInfo> codeList = new ArrayList<PbCodeInfo>();
        int resultCount = 0;
        if (optionList != null)
        {
            resultCount = optionList.size();
        }
        for (int i = 0; i < resultCount; i++)
        {
            PbOption result = optionList.get(i);
            short marketID = result.hqMarket;
            String contractID = result.hqCode;
            boolean bAdd = true;
            // Codes are compared by market and by case-insensitive contract code. For two holdings
            // A and B on the same underlying U, the list becomes A, U, B.
            for (int m = 0; m < codeList.size(); m++)
            {
                if ((marketID == codeList.get(m).MarketID) && contractID.equalsIgnoreCase(codeList.get(m).ContractID))
                {
                    bAdd = false;
                    break;
                }
            }

            if (bAdd)
            {
                PbCodeInfo optionCode = new PbCodeInfo(marketID, contractID);
                codeList.add(optionCode);
            }
            PbStockRecord stockRecord = new PbStockRecord();
            boolean bOK = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, marketID, contractID, false);
            PbStockRecord biaodiRecord = new PbStockRecord();
            // The underlying is located from the option record's stock market and code; if the
            // option record or the underlying is not found, only the option is subscribed.
            if (bOK && PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaodiRecord, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode))
            {
                bAdd = true;
                for (int m = 0; m < codeList.size(); m++)
                {
                    if ((biaodiRecord.MarketID == codeList.get(m).MarketID) && biaodiRecord.ContractID.equalsIgnoreCase(codeList.get(m).ContractID))
                    {
                        bAdd = false;
                        break;
                    }
                }
                if (bAdd)
                {
                    PbCodeInfo optionCode = new PbCodeInfo(biaodiRecord.MarketID, biaodiRecord.ContractID);
                    codeList.add(optionCode);
                }
            }

        }
        PbJSONArray codeArray = new PbJSONArray();
        for (int i = 0; i < codeList.size(); i++)
        {
            PbCodeInfo optionCode = codeList.get(i);
            PbJSONObject codeObject = new PbJSONObject();
            // Each entry is an object with key "2" for the market and "3" for the code, and the
            // array is wrapped under key "1".
            codeObject.put("2", PbSTD.IntToString(optionCode.MarketID), false);
            codeObject.put("3", optionCode.ContractID, false);
            codeArray.add(codeObject.getString());
        }

        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("1", codeArray.getString(), true);

        String subscribeInfo = jsonObject.toJSONString();
        if (hqService != null)
        {
            hqService.HQSubscribe(mOwner, mReceiver, 0, subscribeInfo);
        }
    }

    /**
     * 持仓
     */
    public void requestHoldStock()
    {
        // Does nothing until the trade account is logged in, like most requests here.
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null || !currentTradeData.mTradeLoginFlag)
        {
            return;
        }
        tradeService.WTQuStock(mOwner, mReceiver, currentTradeData.cid, null);
    }


    /**
     * 可行权数量查询
     */
    public void requestKXQSL()
    {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null || !currentTradeData.mTradeLoginFlag || selectedHold == null)
        {
            return;
        }
        // Contract and market come from the clicked hold, and the account fields are looked up per
        // market from trade data. The reply arrives as function 6102.
        String contractID = selectedHold.getAsString("63");
        String marketID = selectedHold.getAsString("54");
        String gdzh = currentTradeData.GetGDZHFromMarket(marketID);
        String xwh = currentTradeData.GetXWHFromMarket(marketID);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("63", contractID);
        jsonObject.put("54", marketID);
        jsonObject.put("52", gdzh);
        jsonObject.put("161", xwh);
        String jo = jsonObject.toJSONString();
        tradeService.WTRequest(mOwner, mReceiver, currentTradeData.cid, 6102, (jo));
    }
    
    /**
     * 行权
     */
    public void requestXQ(String amount)
    {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null || !currentTradeData.mTradeLoginFlag || selectedHold == null)
        {
            return;
        }
        // amount is the string typed in the confirm dialog and is sent unchanged; three further
        // keys are always sent as "1". The reply arrives as function 6100.
        String contractID = selectedHold.getAsString("63");
        String marketID = selectedHold.getAsString("54");
        String gdzh = currentTradeData.GetGDZHFromMarket(marketID);
        String xwh = currentTradeData.GetXWHFromMarket(marketID);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("54", marketID);
        jsonObject.put("63", contractID);
        jsonObject.put("230", amount);
        jsonObject.put("52", gdzh);
        jsonObject.put("161", xwh);
        jsonObject.put("261", "1");
        jsonObject.put("117", "1");
        jsonObject.put("119", "1");

        String jo = jsonObject.toJSONString();
        tradeService.WTRequest(mOwner, mReceiver, currentTradeData.cid, 6100, (jo));
    }

    /**
     * 当日委托查询
     */
    public void requestDRWT()
    {
        // Unlike the other queries, no login check is made here before Request_DRWT.
        PbJYDataManager.getInstance().Request_DRWT(-1, mOwner, mReceiver);
    }

    /**
     * 行权委托查询
     */
    public void requestXQWT()
    {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null || !currentTradeData.mTradeLoginFlag)
        {
            return;
        }
        // The reply arrives as function 6103 and fills the entrust tab.
        PbJYDataManager.getInstance().Request_ListQuery(6103, mOwner, mReceiver, currentTradeData.cid, null);
    }

    /**
     * 行权撤单
     */
    public void requestXQCD(JSONObject json)
    {
        // The market, entrust number and sequence values of the selected row are copied as they
        // are. Only missing trade data stops this request; the login flag is not checked. The
        // reply arrives as function 6101.
        String marketID = json.getAsString("54");
        String wth = json.getAsString("65");
        String xh = json.getAsString("162");
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null)
        {
            return;
        }
        String gdzh = currentTradeData.GetGDZHFromMarket(marketID);
        String xwh = currentTradeData.GetXWHFromMarket(marketID);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("54", marketID);
        jsonObject.put("65", wth);
        jsonObject.put("162", xh);
        jsonObject.put("52", gdzh);
        jsonObject.put("161", xwh);

        String jo = jsonObject.toJSONString();
        tradeService.WTRequest(mOwner, mReceiver, currentTradeData.cid, 6101, (jo));

    }

    public void requestXQZP()
    {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null || !currentTradeData.mTradeLoginFlag)
        {
            return;
        }
        // The reply arrives as function 6107.
        PbJYDataManager.getInstance().Request_ListQuery(6107, mOwner, mReceiver, currentTradeData.cid, null);
    }

    /**
     * 历史查询
     * 
     * @param startDate
     *            起始日期
     * @param endDate
     *            终止日期
     */
    public void requestXQLSZP(String startDate, String endDate)
    {

        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null || !currentTradeData.mTradeLoginFlag)
        {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // Both dates are yyyyMMdd strings built by switchTab or dateSetListener; the reply arrives
        // as function 6108.
        jsonObject.put("171", startDate);
        jsonObject.put("172", endDate);

        PbJYDataManager.getInstance().Request_ListQuery(6108, mOwner, mReceiver, currentTradeData.cid, jsonObject.toJSONString());

    }

    public void updateXQList(boolean bForce)
    {
        // Off the hold tab this does nothing. With bForce the rows are rebuilt from the trade
        // data's holdings; otherwise only prices and values of the existing rows are refreshed
        // from quotes.
        if (currentTab == VIEW_XQ)
        {
            if (bForce)
            {
                getHoldStock_XQ();
                if (optionList == null)
                {
                    optionList = new ArrayList<PbOption>();
                }
                holdAdapter.setDatas(optionList);
                holdAdapter.notifyDataSetChanged();
            }
            else
            {
                refreshXQListView();
            }
        }

    }

    /*
     * 刷新持仓列表行情
     */
    public void refreshXQListView()
    {
        // stockRecords caches each underlying record found in this pass, so options that share one
        // underlying look it up once.
        ArrayList<PbStockRecord> stockRecords = new ArrayList<PbStockRecord>();
        int resultCount = 0;
        if (optionList != null && !optionList.isEmpty())
        {
            resultCount = optionList.size();
        }
        else
        {
            return;
        }

        for (int i = 0; i < resultCount; i++)
        {
            PbOption result = optionList.get(i);
            if (result != null)
            {
                PbStockRecord stockRecord = new PbStockRecord();
                PbStockRecord hqStockRecord = new PbStockRecord();
                // Rows whose option quote cannot be read are left unchanged.
                if (PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, result.hqMarket, result.hqCode, true))
                {
                    // 是否更新的标志，如果其中一个更新则更新列表
                    boolean optionUpdated = false;
                    boolean underlyingUpdated = false;
                    boolean bFind = false;
                    PbStockRecord underlyingRecord = null;
                    optionUpdated = stockRecord.HQRecord.isbNewUpdated();
                    // 判断该合约是否已经存在
                    for (int m = 0; m < stockRecords.size(); m++)
                    {
                        underlyingRecord = stockRecords.get(m);
                        if ((underlyingRecord.MarketID == result.targetHqMarket) && underlyingRecord.ContractID.equalsIgnoreCase(result.targetHqCode))
                        {
                            bFind = true;
                            break;
                        }
                    }
                    if (bFind)
                    {
                        if (underlyingRecord != null)
                            underlyingUpdated = underlyingRecord.HQRecord.isbNewUpdated();
                    }
                    else
                    {
                        // When the underlying cannot be found, the row is skipped without changes.
                        bFind = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(hqStockRecord, result.targetHqMarket, result.targetHqCode, true);
                        if (bFind)
                        {
                            underlyingRecord = hqStockRecord;
                            PbHQRecord hqRecord = underlyingRecord.HQRecord;
                            if (hqRecord != null)
                            {
                                underlyingUpdated = hqRecord.isbNewUpdated();
                                stockRecords.add(underlyingRecord);
                            }
                        }
                        else
                        {
                            continue;
                        }
                    }
                    {
                        // Values are recomputed only when the option or its underlying has a new
                        // quote, so unchanged rows are not redrawn.
                        if (optionUpdated || underlyingUpdated)
                        {

                            // Field 5 of the option record becomes the latest price, and field 5
                            // of the underlying is the price used for the intrinsic value.
                            result.setMlatestprice(PbViewTools.getStringByFieldID(stockRecord, 5));
                            float mBiaoDiPrice = PbViewTools.getPriceByFieldNo(5, underlyingRecord);
                            float mStrikePrice = stockRecord.OptionRecord.StrikePrice;
                            byte optionCP = stockRecord.OptionRecord.OptionCP;
                            double mInnerValue = 0.0;
                            if (optionCP == 0)
                            {
                                // The intrinsic value per unit is underlying minus strike when
                                // OptionCP is 0, strike minus underlying when it is 1, and 0
                                // otherwise.
                                mInnerValue = mBiaoDiPrice - mStrikePrice;

                            }
                            else if (stockRecord.OptionRecord.OptionCP == 1)
                            {
                                mInnerValue = mStrikePrice - mBiaoDiPrice;
                            }

                            // Floating value = intrinsic × StrikeUnit × holding. For example,
                            // underlying 2.50, strike 2.40, OptionCP 0, unit 100 and holding 3
                            // give 0.10 × 100 × 3, shown as "30.00" after rounding to two places.
                            result.setFudongyk(String.format("%.2f", mInnerValue * stockRecord.OptionRecord.StrikeUnit
                                    * PbSTD.StringToValue(result.getMchicang().toString())));
                            // Only the row's current child view is rebound; getChildAt returns
                            // null when the row is outside the visible range.
                            View view = holdListView.getChildAt(i - holdListView.getFirstVisiblePosition());
                            holdAdapter.getView(i, view, holdListView);
                        }
                    }
                }

            }
        }
    }

    /**
     * 行权委托数据刷新
     */
    public void updateXQCDList()
    {
        // Off the entrust tab this does nothing. A null or empty result is replaced with a fresh
        // empty array, so the adapter always receives a list.
        if (currentTab == VIEW_XQCD)
        {
            // getXQWT swaps in a new array from trade data, so the click listener and the adapter
            // both use it after setDatas.
            getXQWT();
            if (entrustList != null && !entrustList.isEmpty())
            {
                cdAdapter.setDatas(entrustList);
                cdAdapter.notifyDataSetChanged();
            }
            else
            {
                entrustList = new JSONArray();
                cdAdapter.setDatas(entrustList);
                cdAdapter.notifyDataSetChanged();
            }
        }
    }

    public void updateXQZPList()
    {
        // Follows the same pattern for the XQZP tab and writes into the shared zpList.
        if (currentTab == VIEW_XQZP)
        {
            getXQZP();
            if (zpList != null && !zpList.isEmpty())
            {
                zpAdapter.setDatas(zpList);
                zpAdapter.notifyDataSetChanged();
            }
            else
            {
                zpList = new JSONArray();
                zpAdapter.setDatas(zpList);
                zpAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 历史查询数据刷新
     */
    public void updateXQLSZPList()
    {
        if (currentTab == VIEW_XQLSZP)
        {
            // Closes the progress dialog opened by the query button before the list is redrawn.
            closeProgress();
            getXQLSZP();
            if (zpList != null && !zpList.isEmpty())
            {
                zpAdapter.setDatas(zpList);
                zpAdapter.notifyDataSetChanged();
            }
            else
            {
                zpList = new JSONArray();
                zpAdapter.setDatas(zpList);
                zpAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 查询可行权持仓
     * 
     * @return 可行权持仓条数
     */
    public int getHoldStock_XQ()
    {
        // Rebuilds optionList and holdObjects together from the holdings in current trade data and
        // returns how many rows passed the filter; without trade data both lists are left empty.
        int nCount = 0;
        optionList.clear();
        holdObjects.clear();
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null)
            return nCount;
        holdResult = currentTradeData.GetHoldStock();
        if (holdData == null)
        {
            holdData = new JSONArray();
        }
        // The "data" array of the hold result replaces holdData; when the result has no such
        // array, no rows are built.
        holdData = (JSONArray) holdResult.get("data");
        if (holdData != null)
        {
            for (int i = 0; i < holdData.size(); i++)
            {
                PbOption result = new PbOption();
                JSONObject holdJson = (JSONObject) holdData.get(i);
                // A value of 1 under key "125" sets BDBZ and selects the bei drawables; any other
                // value selects the bao drawable.
                boolean bBei = (PbSTD.StringToValue(holdJson.getAsString("125")) == 1.0f) ? true : false;
                // 是否备兑状态
                result.setImage_three(bBei ? R.drawable.pb_position_bei : R.drawable.pb_position_bao);
                result.setBDBZ(bBei);

                // A value of 0 under key "112" sets bQuanLi, and only such rows are kept at the
                // end.
                boolean bQuanLi = (PbSTD.StringToValue(holdJson.getAsString("112")) == 0.0f) ? true : false;
                // 是否权利状态
                result.setImage_one(bBei ? R.drawable.pb_position_beidui : (bQuanLi ? R.drawable.pb_position_quanli : R.drawable.pb_position_yiwu));
                result.setMMBZ(bQuanLi);

                String chicangStr = holdJson.getAsString("135");
                // The holding is shown as a whole number, so "12.0" becomes "12".
                result.setMchicang(PbSTD.IntToString((int) PbSTD.StringToValue(chicangStr)));
                float chicang = PbSTD.StringToValue(chicangStr);

                PbStockRecord stockRecord = new PbStockRecord();
                String contractName = holdJson.getAsString("64");
                String contractID = holdJson.getAsString("63");
                String marketID = holdJson.getAsString("54");
                // An empty name falls back to the contract code, and a name that
                // separateStringByGouGuorCP can split is shown on two lines.
                if (contractName == null || contractName.isEmpty())
                {
                    contractName = contractID;
                }
                StringBuilder stringBuilder = new StringBuilder();
                ArrayList<String> tmpStrings = new ArrayList<String>();
                if (PbDataTools.separateStringByGouGuorCP(contractName, tmpStrings))
                {
                    contractName = stringBuilder.append(tmpStrings.get(0)).append("\n").append(tmpStrings.get(1)).toString();
                }
                result.setMname(contractName);

                StringBuffer hqCode = new StringBuffer();
                StringBuffer hqMarket = new StringBuffer();
                // The trade market and code are converted to a quote market and code; rows whose
                // option quote record is missing are skipped entirely.
                int marketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketID, contractID, hqCode, hqMarket);
                result.hqMarket = (short) marketId;
                result.hqCode = hqCode.toString();
                boolean bValid = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, result.hqMarket, result.hqCode, false);
                if (bValid && stockRecord.OptionRecord != null)
                {
                    String avgPrice = holdJson.getAsString("136");
                    // The average price gets one more decimal than the quote: PriceDecimal 3
                    // builds the format "%.4f", while with PriceDecimal 0 the raw string is kept.
                    int iDecimal = stockRecord.PriceDecimal + 1;
                    if (stockRecord.PriceDecimal != 0)
                    {
                        String fmt = String.format("%%.%df", iDecimal);
                        avgPrice = String.format(fmt, PbSTD.StringToValue(avgPrice));
                    }
                    result.setAverateprice(avgPrice);
                    PbViewTools.getPriceByFieldNo(5, stockRecord);
                    // The latest price string is also written back into the hold JSON under key
                    // "138", the same object later kept in holdObjects.
                    holdJson.put("138", PbViewTools.getStringByFieldID(stockRecord, 5));
                    result.setMlatestprice(PbViewTools.getStringByFieldID(stockRecord, 5));

                    PbStockRecord stockRecord_biaodi = new PbStockRecord();
                    // The target market and code are set only when the underlying is found.
                    if (PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(stockRecord_biaodi, stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode))
                    {
                        result.targetHqMarket = stockRecord_biaodi.MarketID;
                        result.targetHqCode = stockRecord_biaodi.ContractID;
                    }

                    float mBiaoDiPrice = PbViewTools.getPriceByFieldNo(5, stockRecord_biaodi);
                    float mStrikePrice = stockRecord.OptionRecord.StrikePrice;
                    byte optionCP = stockRecord.OptionRecord.OptionCP;
                    double mInnerValue = 0.0;
                    if (optionCP == 0)
                    {
                        mInnerValue = mBiaoDiPrice - mStrikePrice;
                    }
                    else if (stockRecord.OptionRecord.OptionCP == 1)
                    {
                        mInnerValue = mStrikePrice - mBiaoDiPrice;
                    }

                    // Uses the same floating-value formula as refreshXQListView, with the holding
                    // taken straight from the hold string.
                    result.setFudongyk(String.format("%.2f", mInnerValue * stockRecord.OptionRecord.StrikeUnit * PbSTD.StringToValue(chicangStr)));
                    result.setMtruegangganlv("");
                    result.setMgangganlv("");
                    result.setImage_two(R.drawable.pb_position_qi);
                    String duetime = "";
                    if (stockRecord.OptionRecord != null)
                    {
                        duetime = PbViewTools.getStringByFieldID(stockRecord, 308);
                    }
                    result.setmDueTime(duetime);
                    String mCangCha = holdJson.getAsString("137");
                    // The value "-99999999" means the figure must be computed: holding minus
                    // pingDJSL minus xqDJSL, floored at 0. So 10 - 3 - 2 gives 5, and 2 - 3 - 1
                    // gives 0.
                    if (mCangCha.equalsIgnoreCase("-99999999"))
                    {
                        int pingDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetPingDJSL(contractID, marketID, bQuanLi);
                        int xqDJSL = PbJYDataManager.getInstance().getCurrentTradeData().GetXQ_DJSL(contractID, marketID);
                        int cangCha = (int) PbSTD.StringToValue(holdJson.getAsString("135")) - pingDJSL - xqDJSL;
                        if (cangCha < 0)
                            cangCha = 0;
                        mCangCha = PbSTD.IntToString(cangCha);
                    }
                    result.setMcangcha(PbSTD.IntToString((int) PbSTD.StringToValue(mCangCha)));
                    String baoZJ = null;
                    Integer remainDays = 0;
                    baoZJ = holdJson.getAsString("152");
                    if (stockRecord.OptionRecord != null)
                    {
                        remainDays = PbViewTools.getDaysDruationFromToday(stockRecord.OptionRecord.StrikeDate);
                    }
                    else
                    {
                        remainDays = 0;
                    }

                    result.setDays(remainDays);

                    // A positive day count shows "剩余N天"; zero shows "剩余0天" for bQuanLi rows and
                    // "等待权利方行权" otherwise; a negative count shows nothing.
                    result.setMoldtime(remainDays > 0 ? String.format("剩余%d天", remainDays) : (remainDays == 0 ? (bQuanLi ? "剩余0天" : "等待权利方行权") : ""));

                    // The baoZJ value from key "152" is shown only for rows not marked bBei.
                    if (!bBei)
                    {
                        result.setBaoZJ(baoZJ);
                    }
                    else
                    {
                        result.setBaoZJ("");
                    }

                    boolean isStrikeDateInMonth = PbViewTools.isStrikeDateInMonth(stockRecord.OptionRecord.StrikeDate);
                    // A row is kept only when bQuanLi holds, PbViewTools.isStrikeDateInMonth
                    // accepts its strike date and the holding is above 0. Adding to both lists
                    // here keeps them aligned.
                    if (bQuanLi && isStrikeDateInMonth && chicang > 0)
                    {
                        nCount++;
                        optionList.add(result);
                        holdObjects.add(holdJson);
                    }

                }
            }
        }
        return nCount;
    }

    /*
     * 行权委托
     */
    public void getXQWT()
    {
        // Leaves entrustList unchanged when there is no trade data; otherwise GetFJYWT(false)
        // supplies the new array.
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null)
        {
            entrustList = currentTradeData.GetFJYWT(false);
        }
    }

    public void getXQZP()
    {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null)
        {
            // zpList becomes the "data" array of the stored result, which may be null;
            // updateXQZPList then swaps in an empty array.
            JSONObject resultObject = currentTradeData.GetXQZP();
            zpList = (JSONArray) resultObject.get("data");
        }
    }

    /**
     * 历史查询数据
     */
    public void getXQLSZP()
    {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null)
        {
            // Follows the same pattern as getXQZP for the stored history result, and its caller
            // handles a null array the same way.
            JSONObject resultObject = currentTradeData.GetXQLSZP();
            zpList = (JSONArray) resultObject.get("data");
        }
    }

    public void confirmToXQ()
    {
        // 弹出框中的可行权数量从可行权数量查询结果中获取
        JSONObject jsonObject = PbJYDataManager.getInstance().getCurrentTradeData().GetKXQSL();
        // The first element of the cached quantity result's "data" array, if there is one,
        // supplies both the quantity and the contract.
        JSONArray dataArray = null;
        if (jsonObject != null)
        {
            dataArray = (JSONArray) jsonObject.get("data");
        }

        JSONObject tempJSONObject = null;
        if (dataArray != null && dataArray.size() > 0)
        {
            tempJSONObject = (JSONObject) dataArray.get(0);
        }
        String xqsl = "";
        String contractID = selectedStock.HQRecord.ContractID;
        short marketID = selectedStock.HQRecord.MarketID;
        String title = selectedStock.ContractName;
        if (null != tempJSONObject)
        {
            // The quantity comes from key "262", or from "130" when that value is missing or
            // empty.
            xqsl = tempJSONObject.getAsString("262");
            if (null == xqsl || xqsl.isEmpty())
            {
                xqsl = tempJSONObject.getAsString("130");
            }
            // The reply's contract replaces selectedStock when its quote record is found, so the
            // title and calcXQJZ both use that contract.
            contractID = tempJSONObject.getAsString("63");
            marketID = (short) PbTradeData.GetHQMarketFromTradeMarket(tempJSONObject.getAsString("54"), contractID);
            PbStockRecord stockRecord = new PbStockRecord();
            boolean bValid = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, marketID, contractID, false);
            if (bValid)
            {
                selectedStock = stockRecord;
                title = selectedStock.ContractName;
            }
        }
        String sqslText = null;
        // Without a quantity, the message shows "--" and the edit box starts empty; otherwise the
        // edit box is prefilled with the quantity.
        if (xqsl != null && !xqsl.isEmpty())
        {
            sqslText = xqsl;
        }
        else
        {
            xqsl = "--";
            sqslText = "";
        }
        String msg = String.format("%s\n可行权数量：%s", title, xqsl);
        if (confirmDialog == null)
        {
            confirmDialog = new PbAlertDialog(mActivity).builder();
        }
        // confirmDialog is shared between calls, so it is cleared before its message, edit text
        // and buttons are set again.
        confirmDialog.clear();
        confirmDialog.setMsg(msg);
        confirmDialog.setEdit(sqslText);
        confirmDialog.setCanceledOnTouchOutside(false).setPositiveButton("确认行权", new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The entered text is read when the button is pressed. StringToInt turns it into
                // the count for calcXQJZ, while requestXQ receives the original string.
                final String sqsl = confirmDialog.getEditText();
                double xqjz = calcXQJZ(PbSTD.StringToInt(sqsl));
                // A negative value asks for a second confirmation in the reused cancelDialog; zero
                // or more sends the request at once.
                if (xqjz < 0)
                {
                    // 弹出二级弹窗
                    String editTextString = String.format("当前合约价值为%.2f小于0，若您行权会给您带来损失，是否继续行权？", xqjz);
                    if (cancelDialog != null)
                    {
                        cancelDialog.dismiss();
                    }
                    else
                    {
                        cancelDialog = new PbAlertDialog(mActivity).builder();
                    }
                    cancelDialog.clear();
                    cancelDialog.setTitle("提示").setMsg(editTextString).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("继续行权", new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            requestXQ(sqsl);
                        }
                    }).setNegativeButton("取消", new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                        }
                    }).show();
                }
                else
                {
                    requestXQ(sqsl);
                }
            }
        }).setNegativeButton("取消", new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

            }
        }).show();
    }

    /**
     * Called by the handler after a successful 6102 reply, so the confirm dialog is redrawn with
     * the quantity now cached.
     */
    private void retryConfirm()
    {
        confirmToXQ();
    }

    public double calcXQJZ(int xqsl)
    {
        // Value = quantity × intrinsic value × StrikeUnit, using the current underlying price and
        // selectedStock's option fields. For example, quantity 2, strike 3.00, underlying 2.80 and
        // OptionCP 0 give -0.20 per unit, and with unit 100 the result is 2 × -0.20 × 100 = -40,
        // which triggers the warning in confirmToXQ.
        PbStockRecord stockRecord_biaodi = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(stockRecord_biaodi, selectedStock.OptionRecord.StockMarket, selectedStock.OptionRecord.StockCode);
        float mBiaoDiPrice = PbViewTools.getPriceByFieldNo(5, stockRecord_biaodi);
        float mStrikePrice = selectedStock.OptionRecord.StrikePrice;
        byte optionCP = selectedStock.OptionRecord.OptionCP;
        double mInnerValue = 0.0;
        if (optionCP == 0)
        {
            mInnerValue = mBiaoDiPrice - mStrikePrice;
        }
        else if (selectedStock.OptionRecord.OptionCP == 1)
        {
            mInnerValue = mStrikePrice - mBiaoDiPrice;
        }
        double xqjz = xqsl * (mInnerValue * selectedStock.OptionRecord.StrikeUnit);
        return xqjz;
    }



    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Radio ids map to tab numbers; any other id leaves the tab as it is.
        int viewid = -1;
        if (checkedId == R.id.rb_xqcc)
        {
            viewid = VIEW_XQ;
        }
        else if (checkedId == R.id.rb_xqwt)
        {
            viewid = VIEW_XQCD;
        }
        else if (checkedId == R.id.rb_xqzp)
        {
            viewid = VIEW_XQZP;
        }
        else if (checkedId == R.id.rb_lsxqzp)
        {
            viewid = VIEW_XQLSZP;
        }
        if (viewid != -1)
        {
            switchTab(viewid);
        }
    }

    /**
     * @param viewid tab编号
     */
    private void switchTab(int viewid)
    {
        // Each case acts only when the tab actually changes, so tapping the current tab sends no
        // query. currentTab is set before each update call, because the update methods do nothing
        // unless currentTab matches.
        switch (viewid)
        {
        case VIEW_XQ:
        {
            if (currentTab != viewid)
            {
                // The hold tab sends queries and leaves the rebuild to the reply in
                // messageHandler; until then the rows from the last build stay visible.
                refreshMonitorPage();
                currentTab = viewid;
                holdHeader.setVisibility(View.VISIBLE);
                entrustHeader.setVisibility(View.GONE);
                zpHeader.setVisibility(View.GONE);
                queryLayout.setVisibility(View.GONE);
                queryButton.setVisibility(View.GONE);
                holdListView.setVisibility(View.VISIBLE);
                entrustListView.setVisibility(View.GONE);
                zpListView.setVisibility(View.GONE);
            }
        }
            break;
        case VIEW_XQCD:
        {
            if (currentTab != viewid)
            {
                // The list is drawn first from cached entrusts and again when the 6103 reply
                // arrives.
                requestXQWT();
                currentTab = viewid;
                holdHeader.setVisibility(View.GONE);
                entrustHeader.setVisibility(View.VISIBLE);
                zpHeader.setVisibility(View.GONE);
                queryLayout.setVisibility(View.GONE);
                queryButton.setVisibility(View.GONE);
                holdListView.setVisibility(View.GONE);
                entrustListView.setVisibility(View.VISIBLE);
                zpListView.setVisibility(View.GONE);
                updateXQCDList();
            }
        }
            break;
        case VIEW_XQZP:
        {
            if (currentTab != viewid)
            {
                requestXQZP();
                currentTab = viewid;
                holdHeader.setVisibility(View.GONE);
                entrustHeader.setVisibility(View.GONE);
                zpHeader.setVisibility(View.VISIBLE);
                queryLayout.setVisibility(View.GONE);
                queryButton.setVisibility(View.GONE);
                holdListView.setVisibility(View.GONE);
                entrustListView.setVisibility(View.GONE);
                zpListView.setVisibility(View.VISIBLE);
                // The list position is reset before the new data is shown.
                if (zpListView != null)
                {
                    zpListView.resetToDefaultPos();
                }
                updateXQZPList();
            }

        }
            break;
        case VIEW_XQLSZP:
        {
            if (currentTab != viewid)
            {
                // 默认选择一个月的数据查询
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, hence the + 1. Dates are built as yyyyMMdd with
                // month and day padded to two digits, so month 3 becomes "03".
                endYear = calendar.get(Calendar.YEAR);
                endMonth = calendar.get(Calendar.MONTH) + 1;
                endDay = calendar.get(Calendar.DATE);
                String monthStr = endMonth < 10 ? "0" + endMonth : "" + endMonth;
                String dayStr = endDay < 10 ? "0" + endDay : "" + endDay;
                endDate = String.format("%d%s%s", endYear, monthStr, dayStr);
                // Subtracting one month keeps the day where it can; Calendar clamps it when the
                // earlier month is shorter, so day 31 becomes 30 in that case.
                calendar.add(Calendar.MONTH, -1);
                startYear = calendar.get(Calendar.YEAR);
                startMonth = calendar.get(Calendar.MONTH) + 1;
                startDay = calendar.get(Calendar.DATE);
                monthStr = startMonth < 10 ? "0" + startMonth : "" + startMonth;
                dayStr = startDay < 10 ? "0" + startDay : "" + startDay;
                startDate = String.format("%d%s%s", startYear, monthStr, dayStr);
                startDateEdit.setText(PbViewTools.formatDate(startDate));
                endDateEdit.setText(PbViewTools.formatDate(endDate));
                currentTab = viewid;
                holdHeader.setVisibility(View.GONE);
                entrustHeader.setVisibility(View.GONE);
                // History shares the XQZP header and list and adds the query controls; only cached
                // history is shown until the query button is pressed.
                zpHeader.setVisibility(View.VISIBLE);
                queryLayout.setVisibility(View.VISIBLE);
                queryButton.setVisibility(View.VISIBLE);
                holdListView.setVisibility(View.GONE);
                entrustListView.setVisibility(View.GONE);
                zpListView.setVisibility(View.VISIBLE);
                if (zpListView != null)
                {
                    zpListView.resetToDefaultPos();
                }
                updateXQLSZPList();
            }
        }
            break;
        default:
            break;
        }
    }

    // 展示查询对话框
    protected void showProgress()
    {
        // closeProgress drops a dialog that is showing, so a fresh one is built; a dialog that
        // exists but is not showing is reused. setCancelable(true) lets back close it.
        closeProgress();
        if (progressDialog == null)
        {
            progressDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_hq_progress_list_loading);
            ((TextView) progressDialog.findViewById(R.id.loading_text)).setText("请求中，请稍候......");
            progressDialog.setCancelable(true);
        }
        progressDialog.show();

    }

    // 取消查询对话框
    protected void closeProgress()
    {
        // The field is set to null only after a showing dialog has been cancelled and dismissed; a
        // dialog that is not showing is left in place.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showOnlineTimeout()
    {
        // Closes the progress dialog and asks the user to log in again; its button runs UI command
        // 802002 through PbUIManager with an empty Intent.
        closeProgress();
        PbAlertDialog alertDialog = new PbAlertDialog(mActivity);
        alertDialog.builder().setTitle("提示").setMsg("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                PbUICommand command = new PbUICommand(802002, mActivity, intent, false);
                PbUIManager.getInstance().execUICommand(command);
            }
        }).show();

    }

    /**
     * 历史查询的时间选择对话框
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        /**
         * year 选中的年份 monthOfYear 选中的月份 dayOfMonth 选中的日期
         */
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // The picker's zero-based month is stored one-based; the chosen date is formatted as
            // yyyyMMdd for the request and displayed through PbViewTools.formatDate.
            if (startDateSelecting)
            {
                startYear = year;
                startMonth = monthOfYear + 1;
                startDay = dayOfMonth;
                String monthStr = startMonth < 10 ? "0" + startMonth : "" + startMonth;
                String dayStr = startDay < 10 ? "0" + startDay : "" + startDay;
                startDate = String.format("%d%s%s", startYear, monthStr, dayStr);
                startDateEdit.setText(PbViewTools.formatDate(startDate));
            }
            else
            {
                endYear = year;
                endMonth = monthOfYear + 1;
                endDay = dayOfMonth;
                String monthStr = endMonth < 10 ? "0" + endMonth : "" + endMonth;
                String dayStr = endDay < 10 ? "0" + endDay : "" + endDay;
                endDate = String.format("%d%s%s", endYear, monthStr, dayStr);
                endDateEdit.setText(PbViewTools.formatDate(endDate));
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        // 起始日期
        if (v.getId() == R.id.edit_qsrq)
        {
            // Each tap builds a new picker that starts at the stored date, with the month
            // converted back to zero-based. datePickerDialog keeps the last picker so that hiding
            // or destroying the page can dismiss it.
            startDateSelecting = true;
            datePickerDialog = new DatePickerDialog(mActivity, dateSetListener, startYear, startMonth - 1, startDay);
            datePickerDialog.show();
        }
        else if (v.getId() == R.id.edit_zzrq)
        {
            startDateSelecting = false;
            datePickerDialog = new DatePickerDialog(mActivity, dateSetListener, endYear, endMonth - 1, endDay);
            datePickerDialog.show();
        }
        else if (v.getId() == R.id.btn_xingquan_chaxun)
        {
            // 给出提示信息，起始日期要比截止日期早
            boolean bValidDate = (startYear > endYear || (startYear == endYear && (startMonth > endMonth || (startMonth == endMonth && startDay > endDay)))) ? false : true;
            if (!bValidDate)
            {
                Toast.makeText(mActivity, "起始日期应比截止日期早！", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The progress dialog stays until the 6108 reply, a tab redraw or a lifecycle call
                // closes it.
                showProgress();
                requestXQLSZP(startDate, endDate);
            }

        }
    }
}
