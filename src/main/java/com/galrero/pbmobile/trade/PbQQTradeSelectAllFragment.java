/*
 * A fragment lets the user pick one option from a list narrowed by three filters: target contract,
 * expiry date and call/put direction. initView inflates the layout, wires the radio group and the
 * two selector rows, and creates a list adapter over displayList. onResume and every filter change
 * end in loadOptions, which asks the QQ quote data for options matching contractId/marketId,
 * expiryDate and optionType and refills displayList in place before the adapter is notified.
 * Tapping a row stores that PbCodeInfo with PbGlobalData as the current option and finishes the
 * host activity.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.trade.adapter.PbQQTradeSearchOptionListAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;

import java.util.ArrayList;

/**
 * Filter state lives in four fields; each filter change overwrites only its own field, so the
 * filters combine with each other.
 */
public class PbQQTradeSelectAllFragment extends PbBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View rootView;
    private Context context;
    private TextView targetNameView;
    private TextView dateView;
    private RadioGroup categoryRadioGroup;
    private LinearLayout targetLayout;
    private LinearLayout dateLayout;
    /**
     * One list instance reused for every target dialog; it is cleared and refilled from
     * getTargetList on each opening, so its indices match that list's indices.
     */
    private ArrayList<String> targetNames;
    private PbBottomTargetListDialog targetDialog;
    private PbSheetDialogSelectAdapter sheetAdapter;

    private ListView listView;
    /**
     * Holds the last raw result of getOptionList; loadOptions replaces the reference each time,
     * and it is only copied from, never shown directly.
     */
    private ArrayList<PbCodeInfo> optionList;       // 期权
    /**
     * The adapter was built over this exact instance, so it must be changed in place
     * (clear/addAll) and never reassigned, or the list on screen would stop updating.
     */
    private ArrayList<PbCodeInfo> displayList;
    private PbQQTradeSearchOptionListAdapter optionAdapter;

    /**
     * Starts as null, meaning no target filter; a dialog choice sets it to that entry's
     * ContractID, which is null again for the synthetic all-targets entry at index 0.
     */
    private String contractId = null;               // 指定标的Key
    private short marketId = 0;
    /**
     * Zero means no date filter; dateCallback sets it back to 0 when the all-dates label is
     * chosen.
     */
    private int expiryDate = 0;                     // 指定日期Key
    private byte optionType = 0;                    // 看购方向: 0: 购  1: 沽

    protected final static int UPDATE_UI = 1;

    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_qq_select_all_fragment, null);

        context = mActivity;

        // Order matters: refreshMonitorPage creates targetNames and optionList, and
        // openAccountActivity creates displayList and optionAdapter, which loadOptions and every
        // listener use.
        refreshMonitorPage();
        initTargetViews();
        initDateViews();
        openAccountActivity();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // UPDATE_UI is posted so displayList, the adapter's backing list, is refilled and the
        // adapter refreshed on the main thread.
        new Thread() {
            public void run() {
                mHandler.sendEmptyMessage(UPDATE_UI);
            }
        }.start();
    }

    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages rejected by preHandleMessage are dropped before any UI work.
            if (!preHandleMessage(msg)) {
                return;
            }

            switch (msg.what) {
                case UPDATE_UI:
                    loadOptions();
                    optionAdapter.notifyDataSetChanged();

                    break;
            }
        }
    };

    private void refreshMonitorPage() {
        targetNames = new ArrayList<String>();
        optionList = new ArrayList<PbCodeInfo>();
        categoryRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_gougu);
        categoryRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListeners());
    }

    private void openAccountActivity() {
        // A second initView call keeps the existing ListView, list and adapter instead of building
        // another adapter.
        if (listView == null) {
            listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setOnItemClickListener(this);

            displayList = new ArrayList<PbCodeInfo>();

            optionAdapter = new PbQQTradeSearchOptionListAdapter(context, displayList, false, true);
            listView.setAdapter(optionAdapter);
        }
    }

    private void initTargetViews() {
        targetNameView = (TextView) rootView.findViewById(R.id.tv_biaodiname);
        targetLayout = (LinearLayout) rootView.findViewById(R.id.llayout_biaodi);
        targetLayout.setOnClickListener(this);
    }

    private void initDateViews() {
        dateView = (TextView) rootView.findViewById(R.id.tv_date);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.llayout_date);
        dateLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llayout_biaodi) {

            // A fresh dialog is built on each tap; the target names come from a newly queried
            // list, so they reflect the current quote data.
            targetDialog = new PbBottomTargetListDialog(context);
            ArrayList<PbCodeInfo> list = getTargetList();
            if (list != null) {
                targetNames.clear();
                for (int i = 0; i < list.size(); i++) {
                    targetNames.add(list.get(i).ContractName);
                }
            }
            // The adapter gets the name list plus the label currently shown, so the dialog opens
            // with the current text.
            sheetAdapter = new PbSheetDialogSelectAdapter(context, targetNames, targetNameView.getText());
            targetDialog.setContent(sheetAdapter);
            targetDialog.setDialogCallback(targetCallback);
            targetDialog.show();

        } else if (id == R.id.llayout_date) {

            targetDialog = new PbBottomTargetListDialog(context);
            // The date list is built with an empty contract id and market 0, the same arguments
            // dateCallback uses, so the positions it reports line up.
            sheetAdapter = new PbSheetDialogSelectAdapter(context, getDateList("", (short) 0), dateView.getText());
            targetDialog.setContent(sheetAdapter);
            targetDialog.setDialogCallback(dateCallback);
            targetDialog.show();

        }
    }

    public class OnCheckedChangeListeners implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // rb_rengou sets optionType 0 and rb_rengu sets 1; any other checked id leaves the
            // filter and the list unchanged.
            if (checkedId == R.id.rb_rengou) {
                optionType = 0;
                loadOptions();
                optionAdapter.notifyDataSetChanged();
            } else if (checkedId == R.id.rb_rengu) {
                optionType = 1;
                loadOptions();
                optionAdapter.notifyDataSetChanged();
            }
        }
    }

    // 获取标的列表(期权标的)
    private ArrayList<PbCodeInfo> getTargetList() {
        // Index 0 is always a synthetic all-targets entry (null ContractID, MarketID 0), followed
        // by getBiaoDiListWithDeal in its order; with three targets the list has four entries and
        // dialog position 1 is the first real target.
        ArrayList<PbCodeInfo> tempTargetList = new ArrayList<PbCodeInfo>();

        ArrayList<PbCodeInfo> biaoDiArray = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiListWithDeal();

        PbCodeInfo allTarget = new PbCodeInfo();
        allTarget.ContractName = context.getResources().getString(R.string.IDS_QuanBuBiaoDi);
        allTarget.ContractID = null;
        allTarget.GroupOffset = 0;
        allTarget.MarketID = 0;

        tempTargetList.add(allTarget);

        for (int i = 0; i < biaoDiArray.size(); i++) {
            tempTargetList.add(biaoDiArray.get(i));
        }

        return tempTargetList;
    }

    /**
     * Prepends the all-dates label at index 0 and copies the dates returned for the given contract
     * and market after it.
     */
    private ArrayList<String> getDateList(String contractId, short marketId) {

        ArrayList<String> dateArray = PbHQDataManager.getInstance().getHQData_QQ().getDateArray(contractId, marketId);

        ArrayList<String> tempDateList = new ArrayList<String>();
        tempDateList.add(context.getResources().getString(R.string.IDS_QuanBuRiQi));
        for (int i = 0; i < dateArray.size(); i++) {
            tempDateList.add(dateArray.get(i));
        }
        return tempDateList;
    }

    /**
     * `which` is a dialog position; a fresh getTargetList is built and indexed with it, which
     * relies on that list matching the one shown in the dialog.
     */
    PbBottomTargetListDialog.DialogcallbackTarget targetCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int which) {
            ArrayList<PbCodeInfo> list = getTargetList();
            PbCodeInfo info = null;
            if (list != null) {
                info = list.get(which);
            }
            if (info != null) {
                targetNameView.setText(info.ContractName);
                contractId = info.ContractID;
                marketId = info.MarketID;
            } else {
                targetNameView.setText(context.getResources().getString(R.string.IDS_QuanBuBiaoDi));
                contractId = "";
                marketId = 0;
            }

            loadOptions();
            optionAdapter.notifyDataSetChanged();
        }
    };

    PbBottomTargetListDialog.DialogcallbackTarget dateCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int which) {
            // The label shown is the date string at that position, or the all-dates label for
            // position 0.
            dateView.setText(getDateList("", (short) 0).get(which));

            // The all-dates label maps to expiryDate 0; any other entry is parsed by
            // PbSTD.StringToInt into the integer date key passed to getOptionList.
            if (getDateList("", (short) 0).get(which).equals(context.getResources().getString(R.string.IDS_QuanBuRiQi))) {
                expiryDate = 0;
            } else {
                expiryDate = PbSTD.StringToInt(getDateList("", (short) 0).get(which));
            }

            loadOptions();
            optionAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes displayList, the same list the adapter shows.
        PbCodeInfo codeInfo = displayList.get(position);
        PbGlobalData.getInstance().setCurrentOption(codeInfo);

        mActivity.finish();
    }

    private void loadOptions() {
        // All four filter fields are passed together, so the result reflects the latest target,
        // date and direction at once.
        optionList = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(contractId, marketId, expiryDate, optionType);

        // A null result leaves displayList untouched, so the list keeps showing the previous
        // options.
        if (optionList != null) {
            displayList.clear();
            displayList.addAll(optionList);
        }
    }
}
