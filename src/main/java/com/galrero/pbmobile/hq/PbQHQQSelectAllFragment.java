/*
 * Shows a selectable list of option contracts taken from the getHQData_QHQQ store, narrowed by an
 * underlying and an expiry label that the user picks in bottom dialogs and by a two-button radio
 * group that sets optionType. initView must run first: it creates selectedContracts, fills it
 * through filterContracts, and creates the adapter, which is bound to the shared displayList. Each
 * selection changes selectedContracts, dateText or the selectedContractId/selectedMarketId pair,
 * then calls refreshOptions to rebuild displayList in place and notifies the adapter. Tapping a
 * row adds a matching entry to the search history when hosted by PbStockSearchActivity. It then
 * either opens the quote page through a UI command or, when setTrade(true) was called, stores the
 * option as current and closes the activity.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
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
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.trade.adapter.PbQQTradeSearchOptionListAdapter;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PbQHQQSelectAllFragment extends PbBaseFragment implements View.OnClickListener, ListView.OnItemClickListener {

    /**
     * Wraps displayList, so refreshOptions must change displayList in place (clear/addAll) and
     * never replace it, or the adapter would keep showing the old list.
     */
    private PbQQTradeSearchOptionListAdapter adapter;
    /**
     * Deduplicated base names shown in the target dialog; rebuilt each time that dialog opens, and
     * targetCallback indexes it by the clicked position.
     */
    private ArrayList<String> targetNames;

    protected static final int UPDATE_UI = 1;

    /**
     * Contracts matching the chosen underlying; filled by filterContracts and read by the date
     * dialog, dateCallback and the all-dates branch of refreshOptions.
     */
    private ArrayList<PbCodeInfo> selectedContracts;
    /**
     * Holds only the last result of the date-specific lookup in refreshOptions.
     */
    private ArrayList<PbCodeInfo> optionList;
    /**
     * Rows currently on screen; onItemClick reads the tapped option from it by position.
     */
    private ArrayList<PbCodeInfo> displayList;

    private RadioGroup radioGroup;
    private ListView listView;
    private LinearLayout targetLayout;
    private LinearLayout dateLayout;
    private TextView targetText;
    private TextView dateText;

    private PbSheetDialogSelectAdapter sheetAdapter;
    private PbBottomTargetListDialog targetDialog;

    private Context context;
    private View rootView;

    /**
     * Passed as the last argument of every getOptionList call; set to 0 or 1 by the radio group.
     */
    private byte optionType = 0;
    private boolean tradeMode = false;
    /**
     * Used only when a specific date is chosen; until dateCallback picks one they stay null and 0.
     */
    private String selectedContractId = null;
    private short selectedMarketId = 0;

    /**
     * UPDATE_UI rebuilds displayList with the current filters and redraws the list; other message
     * codes are ignored.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that preHandleMessage rejects are dropped without touching the list.
            if (!preHandleMessage(msg)) {
                return;
            }
            switch (msg.what) {
                case UPDATE_UI:
                    refreshOptions();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View initView() {
        // The view is inflated with no parent, and context is set right after, before any init
        // method that reads resources.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_qq_select_all_fragment, null);
        context = mActivity;
        // Created only if missing, so a re-created view keeps the earlier target selection; it
        // must exist before initTargetView calls filterContracts.
        if (selectedContracts == null) {
            selectedContracts = new ArrayList<PbCodeInfo>();
        }
        initRadioGroup();
        initTargetView();
        initDateView();
        initListView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh is posted through mHandler so the list is rebuilt and notifyDataSetChanged
        // runs on the thread that owns the list.
        new Thread() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(UPDATE_UI);
            }
        }.start();
    }

    /**
     * Decides the onItemClick branch: false opens the quote page, true returns the option to the
     * caller.
     */
    public void setTrade(boolean tradeMode) {
        this.tradeMode = tradeMode;
    }

    private void initRadioGroup() {
        targetNames = new ArrayList<>();
        optionList = new ArrayList<>();
        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_gougu);
        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListeners());
    }

    private void initListView() {
        // Guarded so the adapter is created only once, even if initView runs again. Each new view
        // gets its list bound to that adapter and listener.
        listView = (ListView) rootView.findViewById(R.id.listView);
        if (adapter == null) {
            try {
                // If the wait is interrupted, the trace is only printed and the adapter is still
                // created.
                PbSearchManager.getInstance().initSearchListAsync();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            displayList = new ArrayList<>();
            adapter = new PbQQTradeSearchOptionListAdapter(context, displayList, true, false);
        }
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    private void initTargetView() {
        targetText = (TextView) rootView.findViewById(R.id.tv_biaodiname);
        // Passing the all-targets literal makes filterContracts put every valid contract into
        // selectedContracts, so the first refresh shows options for all underlyings.
        filterContracts("全部标的");
        targetLayout = (LinearLayout) rootView.findViewById(R.id.llayout_biaodi);
        targetLayout.setOnClickListener(this);
    }

    private void initDateView() {
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.llayout_date);
        dateLayout.setOnClickListener(this);
    }

    /**
     * Returns a placeholder "all targets" entry with null ContractID and MarketID 0, followed by
     * the store's underlyings that have trades; callers tell the placeholder apart by its name or
     * by MarketID 0.
     */
    private ArrayList<PbCodeInfo> buildTargetList() {
        ArrayList<PbCodeInfo> list = new ArrayList<>();
        ArrayList<PbCodeInfo> codes = PbHQDataManager.getInstance().getHQData_QHQQ().getBiaoDiListWithDeal();
        PbCodeInfo info = new PbCodeInfo();
        info.ContractName = context.getResources().getString(R.string.IDS_QuanBuBiaoDi);
        info.ContractID = null;
        info.GroupOffset = 0;
        info.MarketID = 0;
        list.add(info);
        for (int i = 0; i < codes.size(); i++) {
            list.add(codes.get(i));
        }
        return list;
    }

    // 去掉名称末尾的连续数字部分（到期月份），得到标的名称
    private String getBaseName(String name) {
        char[] charArray = name.toCharArray();
        if (name == null) {
            return name;
        }
        // Tracks the start of the latest run of digits; any non-digit resets it, so start ends up
        // marking only a digit run at the very end of the name.
        int start = -1;
        for (int i = 0; i < charArray.length; i++) {
            char c = charArray[i];
            if (Character.isDigit(c) && start == -1) {
                start = i;
            } else if (!Character.isDigit(c)) {
                start = -1;
            }
        }
        String result = "";
        // For "ab12" start is 2 and the result is "ab"; a name with no trailing digits (start -1)
        // or made only of digits (start 0) comes back whole.
        if (start > 0) {
            char[] temp = new char[start];
            for (int i = 0; i < temp.length; i++) {
                temp[i] = charArray[i];
            }
            result = String.valueOf(temp);
        } else {
            result = String.valueOf(charArray);
        }
        return result;
    }


    /**
     * Prepends the all-dates label to the store's date array for one underlying.
     */
    private ArrayList<String> getDateList(String targetID, short targetMarketID) {
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> dates = PbHQDataManager.getInstance().getHQData_QHQQ().getDateArray(targetID, targetMarketID);
        list.add(context.getResources().getString(R.string.IDS_QuanBuRiQi));
        for (int i = 0; i < dates.size(); i++) {
            list.add(dates.get(i));
        }
        return list;
    }

    /**
     * Builds the date dialog entries: the all-dates label first, then one expiry suffix per
     * contract in the same order as contracts.
     */
    private ArrayList<String> getDateLabels(ArrayList<PbCodeInfo> contracts) {
        ArrayList<String> labels = new ArrayList<>();
        labels.add(context.getResources().getString(R.string.IDS_QuanBuRiQi));
        for (int j = 0; j < contracts.size(); j++) {
            PbCodeInfo contract = contracts.get(j);
            String name = contract.ContractName;
            String baseName = getBaseName(contract.ContractName);
            // The suffix is what getBaseName cut off, so "ab12" gives "12"; a name with no
            // trailing digits gives an empty suffix, which is skipped.
            String date = name.substring(baseName != null ? baseName.length() : 0, name.length());
            if (!TextUtils.isEmpty(date)) {
                labels.add(date);
            }
        }
        return labels;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llayout_biaodi:
                targetDialog = new PbBottomTargetListDialog(context);
                String allStr = context.getResources().getString(R.string.IDS_QuanBuBiaoDi);
                ArrayList<PbCodeInfo> optionList0 = buildTargetList();
                for (int i = 0; i < optionList0.size(); i++) {
                    PbCodeInfo item = optionList0.get(i);
                    // The placeholder is kept by name even though its MarketID is 0, so it stays
                    // first and yields the first entry of targetNames.
                    if (item.ContractName.equals(allStr)) {
                        //忽略
                    } else if (item.MarketID == 0 || TextUtils.isEmpty(item.ContractID) || TextUtils.isEmpty(item.ContractName)) {
                        // Stepping i back after the removal makes the loop check the element that
                        // moved into slot i.
                        optionList0.remove(i);
                        i--;
                    }
                }

                int size = optionList0.size();
                targetNames = new ArrayList<>(size);
                Set<String> allNamesWithoutDate = new HashSet<>();
                for (int i = 0; i < size; i++) {
                    // Set.add returns false for a base name already seen, so each underlying
                    // appears once, in first-seen order, even when it has several expiry
                    // contracts.
                    if(allNamesWithoutDate.add(getBaseName(optionList0.get(i).ContractName))){
                        targetNames.add(getBaseName(optionList0.get(i).ContractName));
                    }
                }
                sheetAdapter = new PbSheetDialogSelectAdapter(context, targetNames, targetText.getText());
                targetDialog.setContent(sheetAdapter);
                targetDialog.setDialogCallback(targetCallback);
                targetDialog.setTitle("期权标的:");
                targetDialog.show();
                break;
            case R.id.llayout_date:
                targetDialog = new PbBottomTargetListDialog(context);
                // Labels come from selectedContracts as it is now, so the dialog lists only
                // expiries of the chosen underlying (or of all underlyings).
                ArrayList<String> dates = getDateLabels(selectedContracts);
                sheetAdapter = new PbSheetDialogSelectAdapter(context, dates, dateText.getText());
                targetDialog.setContent(sheetAdapter);
                targetDialog.setDialogCallback(dateCallback);
                targetDialog.setTitle("到期月份:");
                targetDialog.show();
                break;
        }
    }

    /**
     * Clears and refills selectedContracts; entries with MarketID 0 or an empty ID or name are
     * dropped first, which also removes the placeholder.
     */
    private void filterContracts(String baseName) {
        selectedContracts.clear();
        Resources resources = context.getResources();
        String allStr = resources.getString(R.string.IDS_QuanBuBiaoDi);
        ArrayList<PbCodeInfo> optionList0 = buildTargetList();
        for (int i = 0; i < optionList0.size(); i++) {
            PbCodeInfo item = optionList0.get(i);
            if (item.MarketID == 0 || TextUtils.isEmpty(item.ContractID) || TextUtils.isEmpty(item.ContractName)) {
                optionList0.remove(i);
                i--;
            }
        }
        // A contract is kept when its base name equals baseName, or every contract is kept when
        // baseName is the all-targets literal.
        for (int i = 0; i < optionList0.size(); i++) {
            PbCodeInfo contract = optionList0.get(i);
            if (baseName.equals(getBaseName(contract.ContractName))
                    || "全部标的".equals(baseName)) {
                selectedContracts.add(contract);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes displayList directly, which is the list the adapter shows.
        PbCodeInfo option = displayList.get(position);
        ArrayList<PbStockSearchDataItem> localarray = null;
        try {
            localarray = PbGlobalData.getInstance().getSearchCodeArray();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Adds the first search item whose code equals ContractID, or whose extcode equals it on
        // the same market; when the search array is unavailable (null) no history is written.
        for (int i = 0; localarray != null && i < localarray.size(); i++) {
            PbStockSearchDataItem dataItem = localarray.get(i);
            if ((dataItem.code.equals(option.ContractID) ||(dataItem.extcode.equals(option.ContractID)&&dataItem.market==option.MarketID))
                    && mActivity instanceof PbStockSearchActivity) {
                PbStockSearchActivity searchActivity = (PbStockSearchActivity) mActivity;
                searchActivity.addToHistory(dataItem);
                break;
            }
        }

        // Visitors without a token who need a registration check get the register page and go no
        // further.
        if (!tradeMode) {
            //行情需要跳转
            //判断是否游客，游客登录要处理
            if (PbRegisterManager.getInstance().isVisitorWithoutToken()
                    && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false)) {
                PbRegisterManager.getInstance().showRegisterPage(false);
                return;
            }
            // The current stock array is cleared before the quote command is sent with market,
            // code and group flag extras.
            PbGlobalData.getInstance().mCurrentStockArray.clear();
            Intent intent = new Intent();
            intent.putExtra("market", option.MarketID);
            intent.putExtra("code", option.ContractID);
            intent.putExtra("groupflag", option.GroupFlag);
            PbUICommand sCmd = new PbUICommand(801313, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(sCmd);
        } else {
            // In trade mode the chosen option is stored globally and the activity is closed
            // instead of navigating.
            PbGlobalData.getInstance().setCurrentOption(option);
            mActivity.finish();
        }
    }

    /**
     * All-dates view: collects the options of every selected contract, one getOptionList call
     * each, for the current optionType.
     */
    private void loadOptionsFromSelected() {
        displayList.clear();
        for (int i = 0; i < selectedContracts.size(); i++) {
            PbCodeInfo contract = selectedContracts.get(i);
            ArrayList<PbCodeInfo> options = PbHQDataManager.getInstance().getHQData_QHQQ().getOptionList(contract.ContractID, contract.MarketID, (short)0, optionType);
            displayList.addAll(options);
        }
    }

    /**
     * Handles a pick in the target dialog: refilters the contracts, resets the date to all dates
     * and rebuilds the list.
     */
    PbBottomTargetListDialog.DialogcallbackTarget targetCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int position) {
            Resources resources = context.getResources();
            String name = targetNames.get(position);
            filterContracts(name);
            // If no contract matched the picked name, the label falls back to the all-targets
            // text.
            PbCodeInfo contract = selectedContracts != null && selectedContracts.size() > 0 ? selectedContracts.get(0) : null;
            if (contract != null) {
                targetText.setText(name);
            } else {
                targetText.setText(resources.getString(R.string.IDS_QuanBuBiaoDi));
            }
            // Resetting the date label routes the next refreshOptions through the all-dates branch
            // whenever contracts were found.
            dateText.setText(resources.getString(R.string.IDS_QuanBuRiQi));
            refreshOptions();
            adapter.notifyDataSetChanged();
        }

    };

    /**
     * Chooses the source of displayList from the date label: all dates with at least one selected
     * contract unions their options; otherwise it loads the single contract chosen in
     * dateCallback.
     */
    private void refreshOptions() {
        if (String.valueOf(dateText.getText()).equals(context.getResources().getString(R.string.IDS_QuanBuRiQi)) && selectedContracts.size() > 0) {
            loadOptionsFromSelected();
        } else {
            optionList = PbHQDataManager.getInstance().getHQData_QHQQ().getOptionList(selectedContractId, selectedMarketId, (short)0, optionType);
            // A null lookup leaves displayList unchanged, so the earlier rows stay on screen.
            if (optionList != null) {
                displayList.clear();
                displayList.addAll(optionList);
            }
        }
    }

    PbBottomTargetListDialog.DialogcallbackTarget dateCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int position) {
            // Index 0 is the "all dates" entry, so position maps to selectedContracts.get(position - 1).
            // This holds only while every selected contract added exactly one label in
            // getDateLabels.
            if (position == 0) {
                dateText.setText(context.getResources().getString(R.string.IDS_QuanBuRiQi));
            } else {
                ArrayList<String> dates = getDateLabels(selectedContracts);
                dateText.setText(dates.get(position));
                PbCodeInfo contract = selectedContracts.get(position - 1);
                if (contract != null) {
                    selectedContractId = contract.ContractID;
                    selectedMarketId = contract.MarketID;
                } else {
                    selectedContractId = "";
                    selectedMarketId = 0;
                }
            }
            refreshOptions();
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroy() {
        PbSearchManager.getInstance().exitSearching();//释放搜索资源
        super.onDestroy();
    }

    /**
     * Maps the two radio buttons to optionType 0 and 1 and rebuilds the list with the current
     * target and date filters; other ids change nothing.
     */
    public class OnCheckedChangeListeners implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

            switch (checkedId) {
                case R.id.rb_rengou:
                    optionType = 0;
                    refreshOptions();
                    adapter.notifyDataSetChanged();
                    break;

                case R.id.rb_rengu:
                    optionType = 1;
                    refreshOptions();
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    }


}
