/*
 * A fragment lists the user's self-selected codes that are in QiQuan markets and have quote data,
 * so one can be picked as the current option. On each resume, refreshMonitorPage rebuilds
 * selfStocks from PbSelfStockManager and subscribes to those codes through the HQ module.
 * openAccountActivity then scans selfStocks on a worker thread, keeps the codes for which quote
 * data can be read, and posts them as UPDATE_UI. The handler copies that result into validStocks
 * and creates the adapter on the first message. Tapping a row stores the code with PbGlobalData
 * and finishes the activity.
 */
package com.galrero.pbmobile.trade;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.adapter.PbQQTradeSearchOptionListAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

public class PbQQTradeSelectSelfStockFragment extends PbBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Rebuilt in place on each resume and then read by the scanning thread started right after.
     */
    private ArrayList<PbCodeInfo> selfStocks;
    /**
     * Backing list of the adapter; created in initView and changed only on the handler.
     */
    private ArrayList<PbCodeInfo> validStocks;
    private ListView listView;
    private PbQQTradeSearchOptionListAdapter optionAdapter;
    private PbModuleObject hqModule;

    protected final static int UPDATE_UI = 0;

    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }

            switch (msg.what) {
                case UPDATE_UI:
                    // A null obj leaves the list as it was; openAccountActivity always sends a
                    // list, which may be empty and then clears the display.
                    if (msg.obj != null) {
                        validStocks.clear();
                        validStocks.addAll((ArrayList<PbCodeInfo>) msg.obj);
                    }
                    // The adapter is created lazily on the first UPDATE_UI, so the ListView has no
                    // adapter until the first scan has finished.
                    if (optionAdapter == null) {
                        optionAdapter = new PbQQTradeSearchOptionListAdapter(
                                mActivity.getApplicationContext(),
                                validStocks, false, true);
                        listView.setAdapter(optionAdapter);
                    } else {
                        optionAdapter.notifyDataSetChanged();
                    }

                    break;
            }
        }
    };

    @Override
    public View initView() {
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_qq_select_selfstock_fragment, null);

        validStocks = new ArrayList<PbCodeInfo>();

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // refreshMonitorPage must fill selfStocks before the scan thread in openAccountActivity
        // reads it.
        refreshMonitorPage();
        openAccountActivity();
    }

    private void refreshMonitorPage() {
        if (selfStocks == null) {
            selfStocks = new ArrayList<PbCodeInfo>();
        }
        selfStocks.clear();

        int selfCodeNum = PbSelfStockManager.getInstance().getSelfStockNum();
        // With no self-selected codes, no subscription is sent; openAccountActivity still runs and
        // posts an empty list, so the display is cleared.
        if (selfCodeNum <= 0) {
            return;
        }

        ArrayList<PbCodeInfo> selfCodes = PbSelfStockManager.getInstance().getSelfStockList();
        // The loop is bounded by getSelfStockNum, not by the list's size, so the returned list
        // must hold at least that many entries.
        for (int i = 0; i < selfCodeNum; i++) {
            PbCodeInfo codeInfo = selfCodes.get(i);
            if (PbDataTools.isQiQuanMarket(codeInfo.MarketID)) {
                selfStocks.add(codeInfo);
            }
        }

        // Each kept code becomes one JSON object with its market id as a string under "2" and its
        // contract id under "3"; the array is then placed under "1" in the request.
        PbJSONArray SubjectsArray = new PbJSONArray();
        for (int i = 0; i < selfStocks.size(); i++) {
            PbCodeInfo codeInfo = selfStocks.get(i);

            PbJSONObject info = new PbJSONObject();
            info.put("2", PbSTD.IntToString(codeInfo.MarketID), false);
            info.put("3", codeInfo.ContractID, false);
            SubjectsArray.add(info.getString());
        }

        PbJSONObject params = new PbJSONObject();
        params.put("1", SubjectsArray.getString(), true);
        String content = params.toJSONString();

		/* 发数据 */
        hqModule = new PbModuleObject();
        // queryModule fills hqModule.mModuleObj; if it stays null, no subscription is sent but the
        // list is still loaded.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0,
                hqModule);
        if (null != hqModule.mModuleObj) {
            PbHQService hqService = (PbHQService) hqModule.mModuleObj;
            hqService.HQSubscribe(0,
                    0,
                    0,
                    content);
        }
    }

    private void openAccountActivity() {
        new Thread() {
            public void run() {
                // validStocks is the adapter's list, so the result is built here and copied into
                // it on the UI thread.
                ArrayList<PbCodeInfo> found = new ArrayList<PbCodeInfo>();

                for (int i = 0; i < selfStocks.size(); i++) {
                    PbCodeInfo codeInfo = selfStocks.get(i);
                    PbStockRecord stockRecord = new PbStockRecord();
                    // The PbStockRecord is throwaway; only the boolean is used, and codes for
                    // which getData returns false are left out of the list.
                    boolean ret = PbHQDataManager.getInstance().getHQData_QQ().getData(
                            stockRecord, codeInfo.MarketID, codeInfo.ContractID,
                            false);
                    if (ret) {
                        found.add(codeInfo);
                    }
                }
                mHandler.obtainMessage(UPDATE_UI, found).sendToTarget();
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes validStocks, the adapter's list.
        PbCodeInfo codeInfo = validStocks.get(position);
        PbGlobalData.getInstance().setCurrentOption(codeInfo);

        mActivity.finish();
    }
}
