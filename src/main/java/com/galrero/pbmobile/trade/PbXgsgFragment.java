/*
 * Lists rows from a query, lets the user tick them, and sends one Request_XGSG order per ticked
 * row, with each quantity capped by a per-market limit. onResume fires two list queries (function
 * numbers 9112 and 9118). Their replies reach messageHandler, which loads the rows into dataArray
 * and reads the SHSE-A and non-SHSE-A caps into shMaxVolume and szMaxVolume. Tick state lives in
 * each row as an "SGCHECK" string, and the select-all label text serves as the toggle's state. The
 * confirm button opens a dialog, and only that dialog's confirm action runs requestXGSG over the
 * ticked rows.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.adapter.PbXgsgListViewAdapter;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXgsgFragment extends PbBaseFragment implements View.OnClickListener {

    public static final String TAG = "PbXgsgFragment";

    /**
     * Both range codes are set to 802150 in initData and passed unchanged to every
     * Request_ListQuery and Request_XGSG call.
     */
    private int startCode;
    private int endCode;
    private View rootView;

    private TextView selectAllText;
    private TextView shTotalText;
    private TextView szTotalText;
    private TextView manualTradeText;
    private Button confirmButton;

    private ListView listView;
    private PbXgsgListViewAdapter adapter;
    private JSONArray dataArray;
    /**
     * Five slots are allocated, but both queries write slot 0, so it holds the ID of whichever
     * query was issued last.
     */
    private int[] requestIds;

    /**
     * Per-market caps read from field "559" of the 9118 reply; they stay 0 until that reply
     * arrives, and requestXGSG never sends a quantity above them.
     */
    private int shMaxVolume = 0;
    private int szMaxVolume = 0;
    protected ArrayList<PbGdzhData> mGdList;
    /**
     * First account listed for each market, or null when there is no current trade data or it
     * lists none; requestXGSG picks one by the row's market.
     */
    private String shAccount;
    private String szAccount;
    /**
     * Holds the request IDs of the latest batch only, because requestXGSG clears it before
     * sending.
     */
    public ArrayList<Integer> mWTRequestCodeArray;

    /**
     * Both dialogs are built on first use and then reused; errorDialog keeps the button it was
     * first built with and only has its message replaced.
     */
    private PbAlertDialog confirmDialog;
    private PbAlertDialog errorDialog;

    @Override
    public View initView() {
        // refreshMonitorPage must run first: it creates the views, dataArray and adapter that
        // onResume and messageHandler later dereference.
        rootView = View.inflate(mActivity, R.layout.pb_gg_xgsg_sg, null);
        refreshMonitorPage();
        initData();
        openAccountActivity();

        // Stores the handler in the base class field mBaseHandler; the adapter was already given
        // this same instance.
        mBaseHandler = messageHandler;
        return rootView;
    }

    private void refreshMonitorPage() {
        shTotalText = (TextView) rootView.findViewById(R.id.xgsg_shed);
        szTotalText = (TextView) rootView.findViewById(R.id.xgsg_szed);
        selectAllText = (TextView) rootView.findViewById(R.id.sg_quanxuan);
        selectAllText.setOnClickListener(this);
        manualTradeText = (TextView) rootView.findViewById(R.id.xgsg_shougong);
        manualTradeText.setOnClickListener(this);
        confirmButton = (Button) rootView.findViewById(R.id.xgsg_yijian);
        // The confirm button starts disabled; only message 100020 with arg1 > 0 enables it.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview);
        // The adapter keeps this array instance, so the handler refills it in place with clear and
        // addAll instead of assigning a new array.
        dataArray = new JSONArray();
        adapter = new PbXgsgListViewAdapter(getActivity(),dataArray,messageHandler);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries run on every resume while the fragment is visible, so returning to the page
        // reloads both the rows and the caps; a hidden fragment skips them.
        if (!isHidden()) {
            queryXG();
            queryXGED();
        }
    }

    @Override
    public void initData() {
        startCode = 802150;
        endCode = 802150;
        mPagerId = 802150;
        requestIds = new int[5];
    }

    private void openAccountActivity() {
        mGdList = new ArrayList();
        // Without current trade data both accounts stay null and mGdList stays empty.
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        if (data == null)
            return;
        ArrayList<String> shGdzh =  data.GetStockGDZHFromMarket("SHSE-A");
        ArrayList<String> szGdzh =  data.GetStockGDZHFromMarket("SZSE-A");
        // Only the first account of each market is used; an empty list leaves the field unchanged.
        if (shGdzh.size() > 0)
            shAccount = shGdzh.get(0);

        if (szGdzh.size() > 0)
            szAccount = szGdzh.get(0);
    }


    public void queryXG() {
        // Asynchronous: the rows arrive later in messageHandler as message 1000 with functionNO
        // 9112, and the call passes no extra parameters (null).
        requestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(9112, startCode, endCode, -1, null);
    }

    public void queryXGED() {
        // Its reply returns as functionNO 9118, with rows keyed by market in field "54".
        requestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(9118, startCode, endCode, -1, null);
    }


    PbHandler messageHandler = new PbHandler() {
        public void handleMessage(Message msg) {
            // Stops when the base class's preHandleMessage returns false; otherwise the Bundle's
            // functionNO tells which query a 1000 reply answers.
            if (!preHandleMessage(msg)) {
                return;
            }
            Bundle data = msg.getData();
            if (data == null)
                return;

            int requester = data.getInt("functionNO");
            switch (msg.what) {
                case 1000: {
                    JSONObject jData = (JSONObject) data.getSerializable("jData");
                    if (jData == null)
                        return;

                    // A negative value in field "1" marks a failed reply: field "2" holds the text
                    // shown, and the rows and caps are left as they were.
                    if (PbSTD.StringToInt(jData.getAsString("1")) < 0) {
                        String errMsg = jData.getAsString("2");
                        // Built once with a button that does nothing extra; later errors reuse it
                        // and only swap the message, showing it again if it had been closed.
                        if (errorDialog == null) {
                            errorDialog = new PbAlertDialog(mActivity).builder()
                                    .setMsg(errMsg)
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                        }
                        if (errorDialog.isShowing()) {
                            errorDialog.setMsg(errMsg);
                        } else {
                            errorDialog.setMsg(errMsg);
                            errorDialog.show();
                        }
                        return;
                    }
                    switch (requester) {
                        case 9112: {
                            // Rows come from the object PbTradeData.deepCopy returns and replace
                            // dataArray's contents in place, so the adapter sees them. Fresh rows
                            // carry no "SGCHECK" key, which the 100020 handling and requestXGSG
                            // both treat as unticked.
                            JSONArray jArrayOrder = (JSONArray) PbTradeData.deepCopy(jData).get("data");
                            dataArray.clear();
                            dataArray.addAll(jArrayOrder);
                            adapter.notifyDataSetChanged();
                        }
                        break;

                        case 9118: {
                            String totalShed = "";
                            String totalSzed = "";

                            JSONArray jArrayOrder = (JSONArray)jData.get("data");
                            // A row whose field "54" is SHSE-A sets the SHSE-A cap; every other
                            // row, including one with a null market, sets the other cap, so when
                            // two rows hit the same cap the later one wins. Example: rows (SHSE-A,
                            // "5000") and (SZSE-A, "3000") give shMaxVolume 5000 and szMaxVolume
                            // 3000.
                            for (int i = 0; i < jArrayOrder.size(); i++) {
                                JSONObject orderJSObj = (JSONObject) jArrayOrder.get(i);
                                String mark = orderJSObj.getAsString("54");
                                if (mark != null && mark.equals("SHSE-A")) {
                                    totalShed = orderJSObj.getAsString("559");
                                    shMaxVolume = (int)PbSTD.StringToValue(totalShed);
                                } else {
                                    totalSzed = orderJSObj.getAsString("559");
                                    szMaxVolume = (int)PbSTD.StringToValue(totalSzed);
                                }
                            }
                            // A market missing from the reply shows as empty text, yet its cap
                            // keeps the value from an earlier reply.
                            shTotalText.setText(totalShed);
                            szTotalText.setText(totalSzed);
                            // setEd takes the non-SHSE-A cap first, then the SHSE-A cap.
                            adapter.setEd(szMaxVolume,shMaxVolume);
                            adapter.notifyDataSetChanged();
                        }
                        break;

                        default:
                            return;
                    }
                }
                break;

                case 100020:
                    // arg1 alone decides the confirm button: any positive value enables it, while
                    // zero or a negative value disables it.
                    int sort = msg.arg1;
                    if(sort > 0)
                    {
                        confirmButton.setEnabled(true);
                    }
                    else
                    {
                        confirmButton.setEnabled(false);
                    }
                    // The label is recomputed from the rows. Any row whose "SGCHECK" is null or
                    // "0" makes it IDS_GP_QX. Otherwise, including an empty list, it shows
                    // IDS_GP_QXQX, which toggleSelectAll then reads as all selected.
                    boolean checkAll = true;
                    for (int i=0; i<dataArray.size(); i++)
                    {
                        JSONObject dataJSObj = (JSONObject) dataArray.get(i);
                        String sgCheck = dataJSObj.getAsString("SGCHECK");
                        if(sgCheck == null || sgCheck.equals("0"))
                        {
                            checkAll = false;
                            break;
                        }
                    }
                    if(checkAll)
                        selectAllText.setText(getActivity().getResources().getString(R.string.IDS_GP_QXQX));
                    else
                        selectAllText.setText(getActivity().getResources().getString(R.string.IDS_GP_QX));
                    break;

                default:
                    break;
            }
        }

    };


    /**
     * Sends one Request_XGSG per row whose "SGCHECK" is exactly "1", in list order. The quantity
     * is the row's field "563" capped by its market's limit. Example: "563" = 5000 on an SHSE-A
     * row with shMaxVolume 3000 sends "3000", while "563" = 2000 sends "2000". The price comes
     * from field "562"; the account and strXwh come from the row's market.
     */
    public void requestXGSG() {
        if(mWTRequestCodeArray == null)
            mWTRequestCodeArray = new ArrayList<Integer>();
        mWTRequestCodeArray.clear();
        for(int i=0; i<dataArray.size();i++)
        {
            JSONObject orderJSObj = (JSONObject) dataArray.get(i);
            String checkStatus = orderJSObj.getAsString("SGCHECK");
            // Any other value, including a missing key, skips the row, so a list with no ticks
            // sends nothing and leaves the ID list empty.
            if(checkStatus == null || !checkStatus.equals("1"))
                continue;
            String mark = orderJSObj.getAsString("54");
            String code = orderJSObj.getAsString("512");
            int maxValume = (int) PbSTD.StringToValue(orderJSObj.getAsString("563"));
            if (mark != null && mark.equals("SHSE-A")) {
                if (maxValume >= shMaxVolume)
                    maxValume = shMaxVolume;
            } else {
                if (maxValume >= szMaxVolume)
                    maxValume = szMaxVolume;
            }
            String strNumber = String.valueOf(maxValume);
            String strPrice  = orderJSObj.getAsString("562");
            String Zhm;
            // Non-SHSE-A rows use szAccount, which stays null if openAccountActivity found no
            // account.
            if (mark != null && mark.equals("SHSE-A"))
                Zhm = shAccount;
            else
                Zhm = szAccount;
            String strXwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(mark);
            int requestID = PbJYDataManager.getInstance().Request_XGSG(-1,
                                                                    startCode,
                                                                    endCode,
                                                                    mark,
                                                                    code,
                                                                    '0',
                                                                    '0',
                                                                    strNumber,
                                                                    strPrice,
                                                                    Zhm,
                                                                    strXwh,
                                                                    0,
                                                                    '0');
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // IDs are kept in send order, one per ticked row.
            mWTRequestCodeArray.add(requestID);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.sg_quanxuan:
                toggleSelectAll();
                break;

            case R.id.xgsg_shougong:
            {
                Intent intentMsg = new Intent();
                // Runs UI command 802151 through PbUIManager with an empty Intent.
                PbUICommand pUIMgr = new PbUICommand(802151, getActivity(), intentMsg, false);
                PbUIManager.getInstance().execUICommand(pUIMgr);
            }
                break;

            case R.id.xgsg_yijian:
                // Orders are sent only from the dialog's confirm button, never directly from this
                // click.
                showConfirmDialog();
                break;

            default:
                break;
        }
    }

    private void toggleSelectAll() {
        // The label text is the toggle's state. When it reads IDS_GP_QX, every row is set to "1"
        // and the label flips to IDS_GP_QXQX. Any other text sets every row to "0" and restores
        // IDS_GP_QX.
        boolean bSelectAll = selectAllText.getText().toString().equals(getActivity().getResources().getString(R.string.IDS_GP_QX));
        if (bSelectAll) {
            for (int i = 0; i < dataArray.size(); i++) {
                JSONObject jsonObject = (JSONObject) dataArray.get(i);
                jsonObject.put("SGCHECK","1");
            }
            selectAllText.setText(getActivity().getResources().getString(R.string.IDS_GP_QXQX));
        } else {
            for (int i = 0; i < dataArray.size(); i++) {
                JSONObject jsonObject = (JSONObject) dataArray.get(i);
                jsonObject.put("SGCHECK","0");
            }
            selectAllText.setText(getActivity().getResources().getString(R.string.IDS_GP_QX));
        }
        // Redraws the rows so the adapter re-reads the flags just written.
        adapter.notifyDataSetChanged();
    }

    private void showConfirmDialog() {
        // Reuses one dialog: an existing one is dismissed and cleared before its title and buttons
        // are set again, so repeated presses do not stack dialogs.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        } else {
            confirmDialog = new PbAlertDialog(getActivity()).builder();
        }
        confirmDialog.clear();
        confirmDialog.setTitle("申购确认").setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends orders for the rows ticked when the user confirms, not when the
                        // dialog opened.
                        requestXGSG();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    @Override
    public void onDestroyView() {
        // Detaches rootView from its parent before the base class teardown.
        if(rootView!=null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

}
