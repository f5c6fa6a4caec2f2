/*
 * Shows a trading account's option holdings, lets the user set automatic-exercise strategies, and
 * lists the strategies already set, one of three views at a time chosen by a radio group. initData
 * sends the first queries. Replies come back to messageHandler as msg.what 1000, keyed by
 * functionNO, and they chain the next request or rebuild a list; quote pushes (1002) refresh
 * holding prices in place. The settings view turns the selector indexes and the two edit fields
 * into a PbOptionAutoStrategy, checks it against what jygtType and the chosen scope require, and
 * submits it as function 6110 after a confirm dialog. The fields hold shared state: selection
 * indexes, per-jygtType scope and strategy tables, the strategy being edited, and the current
 * option kept in PbGlobalData. initView must run before initData, because the table loaders read
 * jygtType.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.PbOptionAutoExerciseHoldingAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.adapters.PbOptionStrategyListAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.utils.PbOptionAutoExerciseUtils;
import com.galrero.pbmobile.trade.optionandstockpages.utils.PbOptionAutoStrategy;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Button taps reach onClick, which only handles the exercise button. Tab changes reach
 * onCheckedChanged, which maps the three radio ids to the view-mode constants.
 */
public class PbOptionAutoExerciseFragment extends PbBaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    private View rootView;

    private PbTradeRequestService tradeRequestService;

    private PbHQService hqService;

    private RadioGroup radioGroupZdxq;
    private RadioButton settingRadioButton;

    public static final int VIEW_ZDXQSZ = 0;        /* 自动行权设置 */
    public static final int VIEW_XQCC = 1;          /* 行权持仓 */
    public static final int VIEW_YSZLB = 2;         /* 已设置列表 */
    /**
     * Starts at -1, which matches no view, so the first switchViewMode call always builds a view
     * even when its doubleClick flag is true.
     */
    private int viewMode = -1;                      /* 当前视图 */

    // ---行权持仓 start---//
    private View xqccHeaderView;
    private ListView xqccListView;
    private List<PbOption> optionHoldings;
    private PbOptionAutoExerciseHoldingAdapter holdingAdapter;
    // ---行权持仓 end----//

    // ---自动行权设置 start---//
    private View xingquanSettingView;

    private View xqfwView;
    private View marketView;
    private View hylxView;
    private View hydmView;
    private View bddmView;
    private View marketBddmView;
    private View clView;
    private View numView;

    private TextView xqfwInputText;
    private TextView marketInputText;
    private TextView hylxInputText;
    private TextView hydmInputText;
    private TextView bddmInputText;
    private TextView marketBddmInputText;
    private TextView clInputText;
    private TextView clPrefixText;
    private TextView clInfoText;
    private EditText clValueEdit;
    private EditText numInputEdit;

    private Button exerciseButton;

    /**
     * Set once in initJygtType. Values 1 to 4 choose the scope table, the strategy table, the
     * builder in submitExercise and the rows shown in updateSettingVisibility. Any other value
     * leaves both tables null, so submitExercise returns before building anything.
     */
    private int jygtType;
    private boolean isHengShengJygt;
    // ---自动行权设置 end----//

    // ---已设置列表 start---//
    private List<PbOptionAutoStrategy> allStrategies;
    /**
     * displayStrategies is the list object handed to the list adapter and holds only the visible
     * entries. allStrategies also keeps hidden entries and is what isDuplicateStrategy searches.
     */
    private List<PbOptionAutoStrategy> displayStrategies;
    private PbOptionStrategyListAdapter strategyListAdapter;
    private View yszlbHeaderView;
    private ListView yszlbListView;
    // ---已设置列表 end----//

    // 消息ID
    private static final int MESSAGE_CLICK_HOLDING = 100100;    /* 持仓列表点击 */
    private static final int MESSAGE_CLICK_STRATEGY = 100101;    /* 设置列表展开详情 */
    private static final int MESSAGE_CANCEL_STRATEGY = 100102;   /* 取消设置 */

    /**
     * One dialog, created in initScopeSelector, is reused by every selector. The market,
     * option-type, target and strategy selectors therefore rely on initScopeSelector having run
     * first.
     */
    PbBottomTargetListDialog bottomDialog;    // 底部弹窗

    // 策略列表
    ArrayList<String> strategyNames;
    /**
     * Indexes strategyTypes and strategyNames, which are parallel arrays; resetSelectionIndexes
     * puts it back to 0.
     */
    int strategyIndex;
    PbSheetDialogSelectAdapter strategySelectAdapter;

    // 行权范围列表
    ArrayList<String> scopeNames;
    /**
     * Indexes strategyScopes and scopeNames in parallel. Unlike the other indexes,
     * resetSelectionIndexes leaves it unchanged.
     */
    int scopeIndex;
    PbSheetDialogSelectAdapter scopeAdapter;

    // 市场
    int marketIndex;
    /**
     * Indexes PbOptionAutoExerciseUtils.sMarketCodes and the market names returned by
     * getMarketName.
     */
    PbSheetDialogSelectAdapter marketAdapter;

    // 期权类型
    int optionTypeIndex;
    /**
     * Indexes sOptionTypes and sOptionTypeNames in PbOptionAutoExerciseUtils, which are read as
     * parallel arrays.
     */
    PbSheetDialogSelectAdapter optionTypeAdapter;

    // 标的List
    ArrayList<String> targetNames;
    ArrayList<PbCodeInfo> targetCodes;
    /**
     * Indexes targetCodes and targetNames, which loadTargetList fills in the same order.
     */
    int targetIndex;
    PbSheetDialogSelectAdapter targetAdapter;

    /**
     * Set only by tapping a row in the set list. While it is non-null, the settings view is
     * prefilled from it and new strategies inherit its protocolNumber. It is cleared on switching
     * to the holdings or list view, on tapping a holding, on tapping the contract selector, and
     * when a submit is confirmed.
     */
    PbOptionAutoStrategy selectedStrategy = null;

    /**
     * Copied from PbGlobalData's current option in initOptionCodeSelector, and read by
     * fillOptionStrategy when a contract-scope strategy is built.
     */
    PbCodeInfo currentOption = null;

    /**
     * Handles both request replies and quote pushes for this page, plus the row-click messages
     * posted with MESSAGE_* ids.
     */
    private PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // The base fragment's preHandleMessage can reject a message, and a rejected message is
            // dropped here.
            if (!preHandleMessage(msg)) {
                return;
            }
            Bundle data = msg.getData();
            int moduleId = data.getInt("moduleId");
            int reservedId = data.getInt("reservId");
            int functionNo = data.getInt("functionNO");
            JSONObject jsonObject = (JSONObject) data.getSerializable("jData");

            // Replies from module 90002 are kept only when reservId matches the current account
            // cid. Messages from other modules skip this filter.
            if (moduleId == 90002) {
                // 只处理当前用户的数据
                if (reservedId != PbJYDataManager.getInstance().getCurrentCid()) {
                    return;
                }
            }

            switch (msg.what) {
                // A reply to a request. functionNO decides whether to show an error or which
                // follow-up to run.
                case 1000:
                    if (jsonObject == null) {
                        return;
                    }

                    boolean isErrorLogin = false;
                    // Only these four function numbers show an error dialog on failure. A failed
                    // 6109 reply has isErrorLogin false, so it still goes to parseStrategyList.
                    if (functionNo == 6103 || functionNo == 6019 || functionNo == 6014 || functionNo == 6110) {
                        isErrorLogin = true;
                    }
                    // 不成功
                    int ret = PbSTD.StringToInt(jsonObject.getAsString("1"));
                    if (ret < 0 && isErrorLogin) {
                        String errorStr = (String) jsonObject.get("2");
                        if (errorStr == null || errorStr.isEmpty()) {
                            errorStr = "服务器异常";
                        }
                        showErrorDialog(errorStr);
                    } else {
                        // Chains follow-ups: a 6103 reply leads to requestDrwtQuery and a 6019
                        // reply to queryAccountStocks. A 6110 reply, which answers
                        // requestSubmitStrategy, re-queries the strategy list so it shows the
                        // submitted or cancelled record.
                        if (functionNo == 6103) {
                            requestDrwtQuery();
                        } else if (functionNo == 6019) {
                            queryAccountStocks();
                        } else if (functionNo == 6014) {
                            // refreshHoldings returns early unless the holdings view is showing,
                            // but subscribeHoldingQuotes runs anyway on whatever optionHoldings
                            // currently holds.
                            refreshHoldings(true);
                            // 订阅行情
                            subscribeHoldingQuotes();
                        } else if (functionNo == 6109) {
                            // 查询自动策略列表
                            parseStrategyList(jsonObject);
                            // parseStrategyList always refills allStrategies, so duplicate checks
                            // stay current. refreshStrategyList only redraws when the list view is
                            // showing.
                            refreshStrategyList();
                        } else if (functionNo == 6110) {
                            requestStrategyQuery();
                        }
                    }
                    return;
                // A pushed message. Module 90000 pushes update holding prices in place, but only
                // while VIEW_XQCC (value 1) is showing. Functions 56005 and 56103 go to the
                // activity's processPopWindow.
                case 1002:
                    PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    if (currentTradeData == null) {
                        return;
                    }
                    if (moduleId == 90000) {
                        if (1 == viewMode) {
                            refreshHoldings(false);
                        }
                    }
                    switch (functionNo) {
                        case 56005:
                        case 56103:
                            ((PbBaseActivity) mActivity).processPopWindow(jsonObject, reservedId);
                            break;
                        default:
                            break;
                    }
                    break;
                case MESSAGE_CANCEL_STRATEGY:
                    // The adapter row index of the strategy whose cancel was requested.
                    int cancelIndex = msg.arg1;
                    confirmCancelStrategy(cancelIndex);
                    break;
                case MESSAGE_CLICK_STRATEGY:
                    int listIndex = msg.arg1;
                    selectStrategyFromList(listIndex);
                    break;
                case MESSAGE_CLICK_HOLDING:
                    int optionIndex = msg.arg1;
                    selectHoldingOption(optionIndex);
                    break;
            }
        }
    };

    @Override
    public View initView() {
        // Order matters here: initJygtType must set jygtType before anything reads it, and
        // refreshMonitorPage installs the handler and services before the views are wired.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_jy_qq_zdxq_frag, null);
        initJygtType();
        refreshMonitorPage();
        initRadioViews();
        initHoldingViews();
        initSettingViews();
        initStrategyListViews();
        return rootView;
    }

    /**
     * Uses page id 802209 as owner and receiver for every request this fragment sends, and makes
     * messageHandler the base handler. It also clears any current option left over in PbGlobalData
     * and looks up the trade and quote services by module name.
     */
    private void refreshMonitorPage() {
        mPagerId = 802209;
        mOwner = mPagerId;
        mReceiver = mPagerId;
        mBaseHandler = messageHandler;
        clearCurrentOption();

        PbModuleObject tModule = new PbModuleObject();
        // queryModule fills tModule.mModuleObj, and that object is cast to the trade request
        // service used by the WT* calls.
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tModule);
        tradeRequestService = (PbTradeRequestService) tModule.mModuleObj;

        PbModuleObject hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        hqService = (PbHQService) hqModule.mModuleObj;
    }

    /**
     * PbGlobalData's current option is shared across pages. It is written by selectHoldingOption
     * and initOptionCodeSelector and read back in initOptionCodeSelector.
     */
    private void clearCurrentOption(){
        PbGlobalData.getInstance().setCurrentOption(null);
    }

    private void clearSelectedStrategy() {
        selectedStrategy = null;
    }

    /**
     * Sets every selector index except scopeIndex back to its first entry, so a scope chosen just
     * before, as in selectHoldingOption, survives.
     */
    private void resetSelectionIndexes() {
        marketIndex = 0;
        optionTypeIndex = 0;
        strategyIndex = 0;
        targetIndex = 0;
    }

    private void initRadioViews() {
        radioGroupZdxq = (RadioGroup) rootView.findViewById(R.id.rg_zdxq);
        radioGroupZdxq.setOnCheckedChangeListener(this);
        settingRadioButton = (RadioButton) rootView.findViewById(R.id.rb_xq_setting);
    }

    private void initHoldingViews() {
        // 持仓
        xqccHeaderView = rootView.findViewById(R.id.ll_xqcc_header);
        // The same list object stays with the adapter. loadHoldingsFromTrade clears and refills it
        // in place rather than replacing it.
        optionHoldings = new ArrayList<>();
        holdingAdapter = new PbOptionAutoExerciseHoldingAdapter(mActivity, optionHoldings, messageHandler);
        xqccListView = (ListView) rootView.findViewById(R.id.lv_xqcc);
        xqccListView.setAdapter(holdingAdapter);
    }

    private void initSettingViews() {
        // 自动行权设置
        xingquanSettingView = rootView.findViewById(R.id.ll_xingquan_setting);

        // 行权范围
        xqfwView = rootView.findViewById(R.id.ll_zdxq_xqfw);
        marketView = rootView.findViewById(R.id.ll_zdxq_market);
        hylxView = rootView.findViewById(R.id.ll_zdxq_hylx);
        hydmView = rootView.findViewById(R.id.ll_zdxq_hydm);
        bddmView = rootView.findViewById(R.id.ll_zdxq_bddm);
        marketBddmView = rootView.findViewById(R.id.ll_zdxq_market_bddm);
        clView = rootView.findViewById(R.id.ll_zdxq_cl);
        numView = rootView.findViewById(R.id.ll_zdxq_num);

        xqfwInputText = (TextView) rootView.findViewById(R.id.tv_xqfw_input);
        marketInputText = (TextView) rootView.findViewById(R.id.tv_market_input);
        hylxInputText = (TextView) rootView.findViewById(R.id.tv_hylx_input);
        hydmInputText = (TextView) rootView.findViewById(R.id.tv_hydm_input);
        bddmInputText = (TextView) rootView.findViewById(R.id.tv_bddm_input);
        marketBddmInputText = (TextView) rootView.findViewById(R.id.tv_market_input_bddm);
        clInputText = (TextView) rootView.findViewById(R.id.tv_cl_input);
        clPrefixText = (TextView) rootView.findViewById(R.id.tv_cl_prefix);
        clInfoText = (TextView) rootView.findViewById(R.id.tv_cl_info);
        clValueEdit = (EditText) rootView.findViewById(R.id.edit_cl_value);
        numInputEdit = (EditText) rootView.findViewById(R.id.edit_zdxq_num_input);

        exerciseButton = (Button) rootView.findViewById(R.id.btn_xingquan_exercise);
        exerciseButton.setOnClickListener(this);
    }

    private void initStrategyListViews() {
        // 设置列表
        yszlbHeaderView = rootView.findViewById(R.id.ll_yszlb_header);
        allStrategies = new ArrayList<>();
        displayStrategies = new ArrayList<>();
        // The adapter receives messageHandler, which handles the strategy click and cancel
        // messages using a row index in arg1.
        strategyListAdapter = new PbOptionStrategyListAdapter(mActivity, displayStrategies, messageHandler);
        yszlbListView = (ListView) rootView.findViewById(R.id.lv_yszlb);
        yszlbListView.setAdapter(strategyListAdapter);
    }

    /**
     * Assumes the current trade data is non-null here. isHengShengJygt is true only for type 1 and
     * changes only the scope labels in loadScopeNames.
     */
    private void initJygtType() {
        jygtType = PbOptionAutoExerciseUtils.getJygtByPPFType(
                PbJYDataManager.getInstance().getCurrentTradeData().mJYGT);
        isHengShengJygt = (jygtType == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_xingquan_exercise:
                submitExercise();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a strategy for the chosen scope with the builder that matches jygtType. It then asks
     * for confirmation, worded as create or modify depending on isDuplicateStrategy, and submits.
     */
    private void submitExercise() {
        // 局部变量声明
        PbOptionAutoStrategy strategy = null;

        // Scopes are null when jygtType matched no table, and then nothing can be built.
        if (strategyScopes == null) {
            return;
        }
        if (scopeIndex < 0 || scopeIndex >= strategyScopes.length) {
            return;
        }

        // The builders set paramValid only when they recognise the scope, so it has to start
        // false. For example, jygtType 3 with scope 4 hits the default branch, and the user sees
        // the input-error dialog. An unknown jygtType leaves the strategy null and paramValid
        // false, with the same result.
        paramValid = false;
        int scopeType = strategyScopes[scopeIndex];
        switch (jygtType) {
            case 1:
                strategy = buildHengShengStrategy(scopeType);
                break;
            case 2:
                strategy = buildDingDianStrategy(scopeType);
                break;
            case 3:
                strategy = buildJinShiDaStrategy(scopeType);
                break;
            case 4:
                strategy = buildJinZhengStrategy(scopeType);
                break;
            default:
                break;
        }

        if (!paramValid) {
            showErrorDialog("输入参数有误，请重新输入！");
            return;
        }

        // For scopes 4 and 6, a match also copies the existing record's protocolNumber onto the
        // new strategy, so the request points at that record.
        boolean isDuplicate = isDuplicateStrategy(strategy);
        if (strategy != null) {
            // txlx goes out as field "275": 1 creates a record, 2 modifies one, and
            // confirmCancelStrategy sends 0 to cancel.
            int txlx = 1;
            if (isDuplicate) {
                txlx = 2;
            }

            String confirmMsg = strategy.getConfirmString();
            String showMsg;
            String confirmText;
            if (isDuplicate) {
                showMsg = confirmMsg + "\n(自动行权记录已存在，是否修改记录)";
                confirmText = "确认修改";
            } else {
                showMsg = confirmMsg + "\n(是否开启自动行权)";
                confirmText = "确认开启";
            }

            // 报单
            final int txlxFinal = txlx;
            final PbOptionAutoStrategy strategyFinal = strategy;
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示").setMsg(showMsg).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton(confirmText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The edit state is cleared before submitting. The 6110 reply then
                            // triggers requestStrategyQuery to reload the records.
                            showRequestToast();
                            clearSelectedStrategy();
                            requestSubmitStrategy(strategyFinal, txlxFinal);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    /**
     * Written by the builder that runs and read straight afterwards by submitExercise. It is a
     * field because the build* methods return the strategy, not a flag.
     */
    boolean paramValid;
    /**
     * jygtType 1 supports scope 4 (one contract) and scope 6 (one whole market). Any other scope
     * returns an empty strategy and leaves paramValid false.
     */
    private PbOptionAutoStrategy buildHengShengStrategy(int scopeType) {
        PbOptionAutoStrategy strategy = new PbOptionAutoStrategy();
        switch (scopeType) {
            case 4:
                // 按合约行权
                paramValid = fillOptionStrategy(strategy);
                break;
            case 6:
                // 按市场行权
                paramValid = fillMarketStrategy(strategy);
                break;
            default:
                break;
        }
        return strategy;
    }

    /**
     * jygtType 2 supports scope 4 (contract), scope 3 (underlying) and scope 5 (account). Each
     * builder returns a non-null strategy whether or not it is filled.
     */
    private PbOptionAutoStrategy buildDingDianStrategy(int scopeType) {
        PbOptionAutoStrategy strategy = new PbOptionAutoStrategy();
        switch (scopeType) {
            case 4:
                // 合约类型，按合约行权
                paramValid = fillOptionStrategy(strategy);
                break;
            case 3:
                // 标的类型，按标的行权
                paramValid = fillTargetStrategy(strategy);
                break;
            case 5:
                // 按账户行权
                paramValid = fillAccountStrategy(strategy);
                break;
            default:
                break;
        }

        return strategy;
    }

    /**
     * jygtType 3 only supports scope 5, the account-wide strategy.
     */
    private PbOptionAutoStrategy buildJinShiDaStrategy(int scopeType) {
        PbOptionAutoStrategy strategy = new PbOptionAutoStrategy();

        switch (scopeType) {
            case 5:
                paramValid = fillAccountStrategy(strategy);
                break;
            default:
                break;
        }

        return strategy;
    }

    /**
     * jygtType 4 supports scope 1 (market plus option type) and scope 4 (contract).
     */
    private PbOptionAutoStrategy buildJinZhengStrategy(int scopeType) {
        PbOptionAutoStrategy strategy = new PbOptionAutoStrategy();

        switch (scopeType) {
            case 1:
                // 市场和期权类型
                paramValid = fillOptionTypeStrategy(strategy);
                break;
            case 4:
                // 期权合约
                paramValid = fillOptionStrategy(strategy);
                break;
            default:
                break;
        }

        return strategy;
    }

    /**
     * Fills a contract-scope strategy from currentOption. It fails without trade data, without a
     * chosen option, or when the quote store has no option record for it. The HQ market and code
     * are converted to trade market and code, and the HQ pair is kept as well.
     */
    private boolean fillOptionStrategy(PbOptionAutoStrategy strategy) {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null) {
            return false;
        }

        if (currentOption == null) {
            return false;
        }

        PbStockRecord stockRecord = new PbStockRecord();
        boolean have = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord,
                currentOption.MarketID, currentOption.ContractID, false);
        if (!have || stockRecord.OptionRecord == null) {
            return false;
        }

        // isOption true makes isDuplicateStrategy compare both market and code for this strategy.
        strategy.isOption = true;
        strategy.tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(
                currentOption.MarketID, currentOption.GroupFlag);
        strategy.tradeCode = currentTradeData.GetTradeCodeFromHQCode(
                currentOption.ContractID, currentOption.MarketID);
        strategy.hqMarket = currentOption.MarketID;
        strategy.hqCode = currentOption.ContractID;
        strategy.strategyType = String.valueOf(strategyTypes[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);
        String strategyValue = clValueEdit.getText().toString();
        // The value must be non-empty and must not parse to 0 through PbSTD.StringToValue, so "0"
        // and "" are both rejected.
        if (TextUtils.isEmpty(strategyValue)
                || PbSTD.StringToValue(strategyValue) == 0.0f) {
            return false;
        } else {
            strategy.strategyValue = strategyValue;
        }

        String numInputValue = numInputEdit.getText().toString();
        // The quantity may be empty or zero only for jygtType 2, where updateSettingVisibility
        // hides the quantity row for this scope. requestSubmitStrategy then sends "0" for an empty
        // amount.
        if (TextUtils.isEmpty(numInputValue)
                || PbSTD.StringToValue(numInputValue) == 0.0f) {
            if (jygtType != 2) {
                return false;
            }
        }

        strategy.optionExerciseAmount = numInputValue;
        // Field 308 of the quote record is what this file uses as the expiry date, as in the
        // holdings list.
        strategy.optionExerciseDate = PbViewTools.getStringByFieldID(stockRecord, 308);
        // When editing, the strategy reuses the edited record's protocol number.
        if (selectedStrategy != null) {
            strategy.protocolNumber = selectedStrategy.protocolNumber;
        }
        strategy.strategyPriority = String.valueOf(4);

        PbNameTableItem targetItem = PbHQDataManager.getInstance().getNameTableItem(
                stockRecord.OptionRecord.StockMarket, stockRecord.OptionRecord.StockCode);
        if (targetItem != null) {
            strategy.targetCode = targetItem.ContractID;
            strategy.targetName = targetItem.ContractName;
            // The target type is "D" when the underlying's GroupFlag is 30 and "A" otherwise.
            strategy.targetType = (targetItem.GroupFlag == 30 ? "D" : "A");
        }

        // OptionCP 0 gives "C". Every other value, not only 1, gives "P".
        strategy.optionType = (stockRecord.OptionRecord.OptionCP == 0
                ? "C" : "P");

        strategy.optionName = stockRecord.ContractName;
        return true;
    }

    /**
     * Fills a market-wide strategy from marketIndex. Only the strategy value is checked, because
     * the quantity row is hidden for this scope. isOption stays false, so isDuplicateStrategy
     * compares this strategy by market alone.
     */
    private boolean fillMarketStrategy(PbOptionAutoStrategy strategy) {
        strategy.tradeMarket = PbOptionAutoExerciseUtils.getMarketCode(marketIndex);
        strategy.strategyType = String.valueOf(strategyTypes[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);

        String strategyValue = clValueEdit.getText().toString();
        if (TextUtils.isEmpty(strategyValue)
                || PbSTD.StringToValue(strategyValue) == 0.0f) {
            return false;
        }

        strategy.strategyValue = strategyValue;
        if (selectedStrategy != null) {
            strategy.protocolNumber = selectedStrategy.protocolNumber;
        }
        strategy.strategyPriority = String.valueOf(4);
        return true;
    }

    /**
     * Fills a market-plus-option-type strategy with priority 1. Both the value and the quantity
     * are required, and both rows are visible for this scope.
     */
    private boolean fillOptionTypeStrategy(PbOptionAutoStrategy strategy) {
        strategy.strategyPriority = String.valueOf(1);
        strategy.tradeMarket = PbOptionAutoExerciseUtils.getMarketCode(marketIndex);
        strategy.optionType = PbOptionAutoExerciseUtils.sOptionTypes[optionTypeIndex];
        strategy.strategyType = String.valueOf(strategyTypes[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);

        String strategyValue = clValueEdit.getText().toString();
        if (TextUtils.isEmpty(strategyValue)
                || PbSTD.StringToValue(strategyValue) == 0.0f) {
            return false;
        } else {
            strategy.strategyValue = strategyValue;
        }

        String numInputValue = numInputEdit.getText().toString();
        if (TextUtils.isEmpty(numInputValue)
                || PbSTD.StringToValue(numInputValue) == 0.0f) {
            return false;
        }

        strategy.optionExerciseAmount = numInputValue;
        return true;
    }

    /**
     * Fills an underlying-scope strategy with priority 3 from the selected target. It fails when
     * the target list is null or targetIndex is past its end, so an empty list also fails.
     */
    private boolean fillTargetStrategy(PbOptionAutoStrategy strategy) {
        strategy.strategyPriority = String.valueOf(3);
        if (targetCodes == null || targetIndex >= targetCodes.size()) {
            return false;
        }
        PbCodeInfo targetCodeInfo = targetCodes.get(targetIndex);

        PbNameTableItem targetItem = PbHQDataManager.getInstance().getNameTableItem(
                targetCodeInfo.MarketID, targetCodeInfo.ContractID);
        if (targetItem != null) {
            strategy.targetCode = targetItem.ContractID;
            strategy.targetName = targetItem.ContractName;
            strategy.targetType = (targetItem.GroupFlag == 30 ? "D" : "A");
        }

        // Target market 1000 maps to "SHQQ-A", and any other market maps to "SZQQ-A".
        // fillStrategyDisplayName maps back the other way, "SHQQ-A" to 1000 and anything else to
        // 1001.
        strategy.tradeMarket = (targetCodeInfo.MarketID == 1000 ? "SHQQ-A" : "SZQQ-A");
        strategy.strategyType = String.valueOf(strategyTypes[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);
        String strategyValue = clValueEdit.getText().toString();
        if (TextUtils.isEmpty(strategyValue)
                || PbSTD.StringToValue(strategyValue) == 0.0f) {
            return false;
        } else {
            strategy.strategyValue = strategyValue;
        }

        String numInputValue = numInputEdit.getText().toString();
        // As in fillOptionStrategy, only jygtType 2 accepts a missing quantity; that is also the
        // only type with this scope, and it hides the quantity row.
        if (TextUtils.isEmpty(numInputValue)
                || PbSTD.StringToValue(numInputValue) == 0.0f) {
            if (jygtType != 2) {
                return false;
            }
        }

        strategy.optionExerciseAmount = numInputValue;
        return true;
    }

    /**
     * Fills an account-wide strategy with priority 5. Only the value is required, and no market,
     * code or quantity is set.
     */
    private boolean fillAccountStrategy(PbOptionAutoStrategy strategy) {
        strategy.strategyPriority = String.valueOf(5);
        strategy.strategyType = String.valueOf(strategyTypes[strategyIndex]);
        strategy.strategyName = strategyNames.get(strategyIndex);

        String strategyValue = clValueEdit.getText().toString();
        if (TextUtils.isEmpty(strategyValue)
                || PbSTD.StringToValue(strategyValue) == 0.0f) {
            return false;
        } else {
            strategy.strategyValue = strategyValue;
        }

        return true;
    }

    /**
     * Searches allStrategies, hidden entries included, for a record in the same scope as the one
     * being submitted. Each scope matches on its own key: for example, with scope 3 and an
     * existing record with target code "X", a new strategy whose targetCode equals "X", ignoring
     * case, is a duplicate. Only the scope 4 and 6 branches copy the existing protocolNumber onto
     * testStrategy.
     */
    private boolean isDuplicateStrategy(PbOptionAutoStrategy testStrategy) {
        if (allStrategies == null || allStrategies.isEmpty()) {
            return false;
        }

        boolean duplicated = false;
        // Compares against the scope chosen in the selector, not against
        // testStrategy.strategyPriority.
        int strategyPriority = strategyScopes[scopeIndex];
        for (int i = 0; i < allStrategies.size(); i++) {
            PbOptionAutoStrategy strategy = allStrategies.get(i);
            // Stored priorities are strings. For jygtType 1 they were rewritten to 4 or 6 in
            // fillStrategyDisplayName, so they line up with that type's scopes.
            int priority = (int) PbSTD.StringToDouble(strategy.strategyPriority);

            if (priority != strategyPriority) {
                continue;
            }

            // Market-wide strategies, where isOption is false, match on trade market alone.
            // Contract strategies must also match the trade code.
            if (4 == strategyPriority || 6 == strategyPriority) {
                if (!testStrategy.isOption) {
                    duplicated = strategy.tradeMarket.equalsIgnoreCase(testStrategy.tradeMarket);
                    if (duplicated) {
                        testStrategy.protocolNumber = strategy.protocolNumber;
                        break;
                    }
                } else {
                    duplicated = strategy.tradeMarket.equalsIgnoreCase(testStrategy.tradeMarket)
                            && strategy.tradeCode.equalsIgnoreCase(testStrategy.tradeCode);
                    if (duplicated) {
                        testStrategy.protocolNumber = strategy.protocolNumber;
                        break;
                    }
                }
            } else if (1 == strategyPriority) {
                duplicated = strategy.tradeMarket.equalsIgnoreCase(testStrategy.tradeMarket)
                        && strategy.optionType.equalsIgnoreCase(testStrategy.optionType);
                if (duplicated) {
                    break;
                }
            } else if (3 == strategyPriority) {
                duplicated = strategy.targetCode.equalsIgnoreCase(testStrategy.targetCode);
                if (duplicated) {
                    break;
                }
            } else if (5 == strategyPriority) {
                // For the account scope, any existing record with priority 5 counts as a
                // duplicate.
                duplicated = true;
                break;
            }
        }

        return duplicated;
    }

    /**
     * Order: account stocks first, then the holdings view, which sends the 6103 holdings query
     * because viewMode is still -1. The scope and strategy tables load next, then the strategy
     * list is requested so allStrategies is ready for duplicate checks before the list view is
     * ever opened.
     */
    @Override
    public void initData() {
        // 查询股份
        queryAccountStocks();
        // 切换到持仓界面
        switchViewMode(VIEW_XQCC, true);

        loadScopeNames();
        loadStrategyList();
        requestStrategyQuery();
    }

    /**
     * Passing false forces the current view to rebuild. For the settings view, this picks up
     * whatever current option PbGlobalData holds after returning from the page opened by UI
     * command 802207. The list view is not rebuilt here. The handler is registered again with
     * PbJYDataManager on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            if (viewMode == VIEW_XQCC) {
                switchViewMode(VIEW_XQCC, false);
            } else if (viewMode == VIEW_ZDXQSZ) {
                switchViewMode(VIEW_ZDXQSZ, false);
            }
        }

        PbJYDataManager.getInstance().setHandler(messageHandler);
    }

    /**
     * An unknown id gives -1, which matches no case in switchViewMode, so nothing changes.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        int view = -1;
        if (R.id.rb_xq_setting == checkedId) {
            view = VIEW_ZDXQSZ;
        } else if (R.id.rb_xqcc == checkedId) {
            view = VIEW_XQCC;
        } else if (R.id.rb_set_list == checkedId) {
            view = VIEW_YSZLB;
        }
        switchViewMode(view, true);
    }

    // 切换显示视图
    private void switchViewMode(int view, boolean doubleClick) {
        // doubleClick true skips a rebuild when the view is already showing; callers pass false to
        // force one.
        if (viewMode == view && doubleClick) {
            return;
        }
        switch (view) {
            case VIEW_ZDXQSZ:
                viewMode = VIEW_ZDXQSZ;
                // initScopeSelector runs before initStrategySelector. It creates bottomDialog, and
                // its updateSettingVisibility clears the inputs, which updateStrategyInputs
                // afterwards refills from selectedStrategy.
                updateViewVisibility();
                initScopeSelector();
                initStrategySelector();
                break;
            case VIEW_XQCC:
                viewMode = VIEW_XQCC;
                updateViewVisibility();
                // Leaving the settings view ends any edit, so the next visit starts blank unless a
                // list row is tapped again.
                clearSelectedStrategy();
                requestHoldingQuery();
                break;
            case VIEW_YSZLB:
                viewMode = VIEW_YSZLB;
                updateViewVisibility();
                clearSelectedStrategy();
                requestStrategyQuery();
                break;
        }
    }

    /**
     * Exactly one of the three groups (holdings, settings, set list) is visible after each case.
     */
    private void updateViewVisibility() {
        switch (viewMode) {
            case VIEW_XQCC:
                xqccHeaderView.setVisibility(View.VISIBLE);
                xqccListView.setVisibility(View.VISIBLE);
                xingquanSettingView.setVisibility(View.GONE);
                yszlbHeaderView.setVisibility(View.GONE);
                yszlbListView.setVisibility(View.GONE);
                break;
            case VIEW_ZDXQSZ:
                xqccHeaderView.setVisibility(View.GONE);
                xqccListView.setVisibility(View.GONE);
                xingquanSettingView.setVisibility(View.VISIBLE);
                yszlbHeaderView.setVisibility(View.GONE);
                yszlbListView.setVisibility(View.GONE);
                break;
            case VIEW_YSZLB:
                xqccHeaderView.setVisibility(View.GONE);
                xqccListView.setVisibility(View.GONE);
                xingquanSettingView.setVisibility(View.GONE);
                yszlbHeaderView.setVisibility(View.VISIBLE);
                yszlbListView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Loaded once. When labels and scopes already exist, the cached pair is kept. Each scope gets
     * the "按" prefix before its name, except scope 6 under jygtType 1. For example, scope 3
     * becomes "按" plus getStrategyScopeName(3).
     */
    private void loadScopeNames() {
        if (scopeNames != null && !scopeNames.isEmpty()) {
            if (strategyScopes != null) {
                return;
            }
        }
        switch (jygtType) {
            case 1:
                strategyScopes = PbOptionAutoExerciseUtils.sStrategyScopes_HengSheng;
                break;
            case 2:
                strategyScopes = PbOptionAutoExerciseUtils.sStrategyScopes_DingDian;
                break;
            case 4:
                strategyScopes = PbOptionAutoExerciseUtils.sStrategyScopes_JinZheng;
                break;
            case 3:
                strategyScopes = PbOptionAutoExerciseUtils.sStrategyScopes_JinShiDa;
                break;
        }
        scopeNames = new ArrayList<>();
        // With no table for this jygtType, scopeNames stays empty and strategyScopes null, and
        // submitExercise then stops at its null check.
        if (strategyScopes == null || strategyScopes.length == 0) {
            return;
        }
        for (int i = 0; i < strategyScopes.length; i++) {
            if (isHengShengJygt && 6 == strategyScopes[i]) {
                scopeNames.add(PbOptionAutoExerciseUtils.getStrategyScopeName(strategyScopes[i]));
            } else {
                scopeNames.add("按" + PbOptionAutoExerciseUtils.getStrategyScopeName(strategyScopes[i]));
            }
        }
    }

    /**
     * When editing, the scope index is chosen from the strategy's priority. jygtType 1 decides it
     * from isOption instead: 4 for a contract, 6 for a market. If selectScopeIndex finds no match,
     * scopeIndex stays as it was. The touch listener opens the sheet on ACTION_UP and returns
     * true, so it consumes every touch on the row.
     */
    private void initScopeSelector() {
        if (selectedStrategy != null) {
            int strategyScope = (int) PbSTD.StringToDouble(selectedStrategy.strategyPriority);

            // 恒生按是否为期权区分合约和市场范围
            if (jygtType == 1) {
                strategyScope = selectedStrategy.isOption ? 4 : 6;
            }
            selectScopeIndex(strategyScope);
        }
        xqfwInputText.setText(scopeNames.get(scopeIndex));
        bottomDialog = new PbBottomTargetListDialog(mActivity);
        xqfwView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A new adapter is built on each tap, with the label's current text passed in
                    // alongside the names.
                    scopeAdapter = new PbSheetDialogSelectAdapter(mActivity,
                            scopeNames,
                            xqfwInputText.getText());
                    bottomDialog.setContent(scopeAdapter);
                    bottomDialog.setDialogCallback(scopeCallback);
                    bottomDialog.setTitle(mActivity.getResources().getString(R.string.IDS_Select_Strategy_Scope));
                    bottomDialog.show();
                }
                return true;
            }
        });
        updateSettingVisibility();
    }

    /**
     * Hides all optional rows and shows the quantity row, then shows what the jygtType and scope
     * need. In each case here, the quantity row is hidden exactly when the matching fill method
     * does not require a quantity. The strategy row (clView) is never hidden.
     */
    private void updateSettingVisibility() {
        // This wipes the value and quantity, so any prefill has to happen after this method;
        // updateStrategyInputs does that when called later.
        clearInputs();
        marketView.setVisibility(View.GONE);
        hylxView.setVisibility(View.GONE);
        hydmView.setVisibility(View.GONE);
        bddmView.setVisibility(View.GONE);
        marketBddmView.setVisibility(View.GONE);
        numView.setVisibility(View.VISIBLE);

        int settingMode = strategyScopes[scopeIndex];
        switch (jygtType) {
            case 2:
                // 定点特有
                if (4 == settingMode) {
                    hydmView.setVisibility(View.VISIBLE);
                    numView.setVisibility(View.GONE);
                    initOptionCodeSelector();
                } else if (3 == settingMode) {
                    bddmView.setVisibility(View.VISIBLE);
                    marketBddmView.setVisibility(View.VISIBLE);
                    numView.setVisibility(View.GONE);
                    initTargetSelector();
                } else if (5 == settingMode) {
                    numView.setVisibility(View.GONE);
                }
                break;
            case 1:
                // 恒生特有
                if (4 == settingMode) {
                    hydmView.setVisibility(View.VISIBLE);
                    initOptionCodeSelector();
                } else if (6 == settingMode) {
                    marketView.setVisibility(View.VISIBLE);
                    numView.setVisibility(View.GONE);
                    initMarketSelector();
                }
                break;
            case 3:
                // 金世达特有
                if (5 == settingMode) {
                    numView.setVisibility(View.GONE);
                }
                break;
            case 4:
                if (1 == settingMode) {
                    marketView.setVisibility(View.VISIBLE);
                    hylxView.setVisibility(View.VISIBLE);
                    initMarketSelector();
                    initOptionTypeSelector();
                } else if (4 == settingMode) {
                    hydmView.setVisibility(View.VISIBLE);
                    initOptionCodeSelector();
                }
                break;
        }
    }

    private void clearInputs() {
        clValueEdit.setText("");
        numInputEdit.setText("");
    }

    private void initMarketSelector() {
        if (selectedStrategy != null) {
            // If selectMarketIndex finds no matching code, marketIndex keeps its previous value.
            selectMarketIndex(selectedStrategy.tradeMarket);
        }
        marketInputText.setText(PbOptionAutoExerciseUtils.getMarketName(marketIndex));
        marketView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    marketAdapter = new PbSheetDialogSelectAdapter(mActivity,
                            PbOptionAutoExerciseUtils.getMarketNames(),
                            marketInputText.getText());
                    bottomDialog.setContent(marketAdapter);
                    bottomDialog.setDialogCallback(marketCallback);
                    bottomDialog.setTitle(mActivity.getResources().getString(R.string.IDS_Select_Strategy_Market));
                    bottomDialog.show();
                }
                return true;
            }
        });
    }

    private void initOptionTypeSelector() {
        if (selectedStrategy != null) {
            // If selectOptionTypeIndex finds no matching option type, optionTypeIndex keeps its
            // previous value.
            selectOptionTypeIndex(selectedStrategy.optionType);
        }
        hylxInputText.setText(PbOptionAutoExerciseUtils.sOptionTypeNames[optionTypeIndex]);
        hylxView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    optionTypeAdapter = new PbSheetDialogSelectAdapter(mActivity,
                            PbOptionAutoExerciseUtils.getOptionTypeNames(),
                            hylxInputText.getText());
                    bottomDialog.setContent(optionTypeAdapter);
                    bottomDialog.setDialogCallback(optionTypeCallback);
                    bottomDialog.setTitle(mActivity.getResources().getString(R.string.IDS_Select_Option_Type));
                    bottomDialog.show();
                }
                return true;
            }
        });
    }

    /**
     * When editing, writes the strategy's HQ market and code into PbGlobalData and labels the row
     * "name(code)" with newlines removed. The global option is then read back into currentOption,
     * so a holding tapped earlier in selectHoldingOption shows up the same way.
     */
    private void initOptionCodeSelector() {
        if (selectedStrategy != null) {
            PbGlobalData.getInstance().setCurrentOption(new PbCodeInfo(
                    selectedStrategy.hqMarket,
                    selectedStrategy.hqCode
            ));

            StringBuilder builder = new StringBuilder();
            builder.append(stripNewlines(selectedStrategy.optionName));
            if (!TextUtils.isEmpty(selectedStrategy.hqCode)) {
                builder.append("(");
                builder.append(selectedStrategy.hqCode);
                builder.append(")");
            }
            String code = builder.toString();
            hydmInputText.setText(code);
        } else {
            hydmInputText.setText(mActivity.getResources().getString(R.string.IDS_Select_Option_Code));
        }
        // 显示选中的那个期权
        // 1.选中期权
        currentOption = null;
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            currentOption = PbGlobalData.getInstance().getCurrentOption();
        }
        // 2.显示选中期权
        if (currentOption != null) {
            PbNameTableItem nameItem = PbHQDataManager.getInstance().getNameTableItem(currentOption.MarketID, currentOption.ContractID);
            if (nameItem != null) {
                // The name table supplies the GroupFlag that fillOptionStrategy passes to
                // GetTradeMarketFromHQMarket. When the name table has no entry, the earlier label
                // stays.
                currentOption.ContractName = nameItem.ContractName;
                currentOption.GroupFlag = nameItem.GroupFlag;
                String code = currentOption.ContractName + "(" + currentOption.ContractID + ")";
                hydmInputText.setText(code);
            }
        }
        hydmView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Clears the chosen option and ends edit mode before opening the page for UI
                    // command 802207. From then on, a new submit gets a protocol number only
                    // through isDuplicateStrategy.
                    clearCurrentOption();
                    clearSelectedStrategy();
                    Intent intent = new Intent();
                    PbUICommand tCmd = new PbUICommand(802207, mActivity, intent, false);
                    PbUIManager.getInstance().execUICommand(tCmd);
                }
                return true;
            }
        });
    }

    /**
     * If the target list is empty, the method returns before labelling or wiring the row.
     * fillTargetStrategy then fails, because targetIndex 0 is not below size 0.
     */
    private void initTargetSelector() {
        loadTargetList();
        if (selectedStrategy != null) {
            selectTargetIndex(selectedStrategy.targetCode);
        }

        if (targetNames == null || targetNames.isEmpty() || targetCodes == null || targetCodes.isEmpty()) {
            return;
        }
        bddmInputText.setText(targetNames.get(targetIndex));
        String market = PbOptionAutoExerciseUtils.getTargetMarketName(
                targetCodes.get(targetIndex).MarketID);
        marketBddmInputText.setText(market);

        bddmView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    targetAdapter = new PbSheetDialogSelectAdapter(mActivity,
                            targetNames,
                            bddmInputText.getText());
                    bottomDialog.setContent(targetAdapter);
                    bottomDialog.setDialogCallback(targetCodeCallback);
                    bottomDialog.setTitle(mActivity.getResources().getString(R.string.IDS_Select_Target_Code));
                    bottomDialog.show();
                }
                return true;
            }
        });
    }

    private void loadTargetList() {
        // Targets are loaded once a non-empty list is found. Later calls reuse that list even if
        // the quote data has changed.
        if (targetNames != null && !targetNames.isEmpty() && targetCodes != null) {
            return;
        }

        // When getBiaoDiListWithDeal returns null, targetNames is left as it was, possibly null,
        // and the next call retries.
        targetCodes = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiListWithDeal();
        if (targetCodes != null) {
            targetNames = new ArrayList<>();
            targetNames.clear();
            for (int i = 0; i < targetCodes.size(); i++) {
                targetNames.add(targetCodes.get(i).ContractName);
            }
        }
    }

    /**
     * Loads the strategy table for jygtType once, in the same way as loadScopeNames. strategyNames
     * holds getStrategyName for each type, in table order.
     */
    private void loadStrategyList() {
        if (strategyNames != null && !strategyNames.isEmpty()) {
            if (strategyTypes != null) {
                return;
            }
        }
        switch (jygtType) {
            case 1:
                strategyTypes = PbOptionAutoExerciseUtils.sStrategys_HengSheng;
                break;
            case 2:
                strategyTypes = PbOptionAutoExerciseUtils.sStrategys_DingDian;
                break;
            case 4:
                strategyTypes = PbOptionAutoExerciseUtils.sStrategys_JinZheng;
                break;
            case 3:
                strategyTypes = PbOptionAutoExerciseUtils.sStrategys_JinShiDa;
                break;
        }
        strategyNames = new ArrayList<>();
        if (strategyTypes == null || strategyTypes.length == 0) {
            return;
        }
        for (int i = 0; i < strategyTypes.length; i++) {
            strategyNames.add(PbOptionAutoExerciseUtils.getStrategyName(strategyTypes[i]));
        }
    }

    private void initStrategySelector() {
        if (selectedStrategy != null) {
            // Stored strategy types are strings, and they are parsed to match entries in
            // strategyTypes. If nothing matches, strategyIndex stays unchanged.
            selectStrategyIndex((int) PbSTD.StringToDouble(selectedStrategy.strategyType));
        }
        clInputText.setText(strategyNames.get(strategyIndex));

        clView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    strategySelectAdapter = new PbSheetDialogSelectAdapter(mActivity,
                            strategyNames, clInputText.getText());
                    bottomDialog.setContent(strategySelectAdapter);
                    bottomDialog.setDialogCallback(strategyCallback);
                    bottomDialog.setTitle(mActivity.getResources().getString(R.string.IDS_Select_Strategy));
                    bottomDialog.show();
                }
                return true;
            }
        });

        updateStrategyInputs();
    }

    /**
     * Clears both inputs, then sets the prefix and the percent-or-amount hint for the selected
     * strategy type. When editing, it refills the stored value with the cursor at the end, and the
     * stored quantity. Because the scope and strategy callbacks also call it, picking a different
     * strategy while editing puts the old values back.
     */
    private void updateStrategyInputs() {
        clearInputs();
        int strategyType = strategyTypes[strategyIndex];

        String title = PbOptionAutoExerciseUtils.getPrefixByStrategy(strategyType);
        clPrefixText.setText(title);

        if (PbOptionAutoExerciseUtils.isStrategyPercent(strategyType)) {
            clInfoText.setText(mActivity.getResources().getString(R.string.IDS_Percent_Exercise));
        } else {
            clInfoText.setText(mActivity.getResources().getString(R.string.IDS_Yuan_Exercise));
        }

        if (selectedStrategy != null) {
            clValueEdit.setText(selectedStrategy.strategyValue);
            clValueEdit.setSelection(clValueEdit.getText().length());
            numInputEdit.setText(selectedStrategy.optionExerciseAmount);
        }
    }

    // 重置选择的下标
    private void resetScopeIndex() {
        scopeIndex = 0;
    }

    // 行权范围列表
    int[] strategyScopes = null;

    // 选择自动行权范围
    private void selectScopeIndex(int strategyScope) {
        for (int i = 0; i < strategyScopes.length; i++) {
            if (strategyScope == strategyScopes[i]) {
                scopeIndex = i;
                return;
            }
        }
        return;
    }

    private void selectMarketIndex(String market) {
        for (int i = 0; i < PbOptionAutoExerciseUtils.sMarketCodes.length; i++) {
            // Comparison ignores case. A null market matches nothing, because
            // equalsIgnoreCase(null) is false.
            if (PbOptionAutoExerciseUtils.sMarketCodes[i].equalsIgnoreCase(market)) {
                marketIndex = i;
                return;
            }
        }
    }

    private void selectOptionTypeIndex(String optionType) {
        for (int i = 0; i < PbOptionAutoExerciseUtils.sOptionTypes.length; i++) {
            if (PbOptionAutoExerciseUtils.sOptionTypes[i].equalsIgnoreCase(optionType)) {
                optionTypeIndex = i;
                return;
            }
        }
    }

    private void selectTargetIndex(String targetCode) {
        if (targetCodes == null) {
            return;
        }

        for (int i = 0; i < targetCodes.size(); i++) {
            // Called only after loadTargetList, and it ignores case when matching the stored
            // target code against each ContractID.
            if (targetCode.equalsIgnoreCase(targetCodes.get(i).ContractID)) {
                targetIndex = i;
                return;
            }
        }
    }

    // 选中自动行权策略
    private void selectStrategyIndex(int strategyType) {
        if (strategyTypes == null) {
            return;
        }

        for (int i = 0; i < strategyTypes.length; i++) {
            if (strategyTypes[i] == strategyType) {
                strategyIndex = i;
                return;
            }
        }
    }

    /**
     * When this changes the checked button, onCheckedChanged switches to VIEW_ZDXQSZ. That
     * rebuilds the settings view from the selection state the caller set just before.
     */
    private void checkSettingRadio() {
        settingRadioButton.setChecked(true);
    }

    /**
     * Runs only while the holdings view is showing. true rebuilds the whole list from the trade
     * data's holdings, and false only updates prices of the rows already listed.
     */
    private void refreshHoldings(boolean isHoldParam) {
        if (viewMode != VIEW_XQCC) {
            return;
        }
        if (isHoldParam) {
            loadHoldingsFromTrade();
            if (optionHoldings == null) {
                optionHoldings = new ArrayList<PbOption>();
            }
            holdingAdapter.setDatas(optionHoldings);
            holdingAdapter.notifyDataSetChanged();
        } else {
            refreshXQListView();
        }
    }

    /**
     * Turns each "data" entry of GetHoldStock into a row. It skips entries whose field 112 does
     * not parse to 0, entries with no option quote, and entries whose quantity is not positive.
     * Returns the number of rows added.
     */
    private int loadHoldingsFromTrade() {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        if (currentTradeData == null) {
            return 0;
        }
        JSONObject holdJo = currentTradeData.GetHoldStock();
        if (holdJo == null) {
            return 0;
        }
        // Clearing in place keeps the list object the adapter already holds.
        if (optionHoldings != null) {
            optionHoldings.clear();
        }
        int count = 0;
        JSONArray usStockDatas = (JSONArray) holdJo.get("data");
        if (usStockDatas != null) {
            int len = usStockDatas.size();
            for (int i = 0; i < len; i++) {
                PbOption holdStock = new PbOption();
                JSONObject jo = (JSONObject) (usStockDatas.get(i));

                // 期权标志
                boolean isOption = false;
                String Utype = jo.getAsString("112");
                if (PbSTD.StringToValue(Utype) == 0) {
                    isOption = true;
                }

                if (!isOption) {
                    continue;
                }
                holdStock.setMMBZ(isOption);

                // 持仓数量
                String mchicang = jo.getAsString("135");
                float fmchicang = PbSTD.StringToValue(mchicang);
                holdStock.setMchicang(PbSTD.IntToString((int) PbSTD.StringToValue(mchicang)));

                // 获取期权信息
                PbStockRecord stockOption = new PbStockRecord();

                // 合约名称
                String stockName = jo.getAsString("64");
                String stockCode = jo.getAsString("63");
                String market = jo.getAsString("54");
                if (stockName == null || stockName.isEmpty()) {
                    stockName = stockCode;
                }

                /*合约名称按购沽分两行显示*/
                StringBuilder builder = new StringBuilder();
                ArrayList<String> strNameList = new ArrayList<String>();
                // When the name splits around the call or put marker, it is shown on two lines;
                // stripNewlines later joins such names again.
                if (PbDataTools.separateStringByGouGuorCP(stockName, strNameList)) {
                    stockName = builder.append(strNameList.get(0)).append("\n").append(strNameList.get(1)).toString();
                }
                holdStock.setMname(stockName);

                // 查询期权信息
                StringBuffer hqCodeBuffer = new StringBuffer();
                // Converts the trade market and code into the HQ pair used for quote lookups and
                // subscriptions.
                int intMarketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, stockCode,
                        hqCodeBuffer, new StringBuffer());
                String hqCode = hqCodeBuffer.toString();
                holdStock.hqMarket = (short) intMarketId;
                holdStock.hqCode = hqCode;
                boolean have = PbHQDataManager.getInstance().getHQData_QQ().getData(stockOption, holdStock.hqMarket, hqCode, false);
                if (!have || stockOption.OptionRecord == null) {
                    continue;
                }

                // 期权持仓成本价
                String price = jo.getAsString("136");
                int specialCodeDecimal = stockOption.PriceDecimal;
                // Shows one more decimal than the contract's price precision. For example,
                // PriceDecimal 3 builds the format "%.4f", so 0.12345 prints as "0.1235". With
                // PriceDecimal 0 the raw string is kept.
                if (specialCodeDecimal != 0) {
                    price = String.format(String.format("%%.%df", (specialCodeDecimal + 1)), PbSTD.StringToValue(price));
                }
                holdStock.setAverateprice(price);

                PbViewTools.getPriceByFieldNo(5, stockOption);
                holdStock.setMlatestprice(PbViewTools.getStringByFieldID(stockOption, 5));

                //查询标的
                PbStockRecord biaodiRecord = new PbStockRecord();
                boolean isBiaodiHave = PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaodiRecord,
                        stockOption.OptionRecord.StockMarket, stockOption.OptionRecord.StockCode);
                if (isBiaodiHave) {
                    holdStock.targetHqMarket = biaodiRecord.MarketID;
                    holdStock.targetHqCode = biaodiRecord.ContractID;
                }

                // 浮动盈亏
                float biaoDiNew = PbViewTools.getPriceByFieldNo(5, biaodiRecord);
                double returnPercent = biaoDiNew - stockOption.OptionRecord.StrikePrice;
                if (stockOption.OptionRecord.OptionCP == 0) {
                    // 购，正
                } else if (stockOption.OptionRecord.OptionCP == 1) {
                    // 沽，负
                    returnPercent = stockOption.OptionRecord.StrikePrice - biaoDiNew;
                } else {
                    //非沽非购
                    returnPercent = 0;
                }
                returnPercent = returnPercent * stockOption.OptionRecord.StrikeUnit * PbSTD.StringToValue(mchicang);
                holdStock.setFudongyk(String.format("%.2f", returnPercent));

                // 到期时间
                String protocolDate = "";
                if (stockOption.OptionRecord != null) {
                    protocolDate = PbViewTools.getStringByFieldID(stockOption, 308);
                }
                holdStock.setmDueTime(protocolDate);

                // 仓差
                String cangcha = jo.getAsString("137");
                // "-99999999" marks a missing value. It is then rebuilt as the quantity held minus
                // the close-frozen and exercise-frozen amounts, floored at 0: 10 held with 3 and 2
                // frozen gives 5, while 10 held with 8 and 5 frozen gives 0.
                if (cangcha.equalsIgnoreCase("-99999999")) {
                    int dqd_djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetPingDJSL(stockCode, market, isOption);
                    int qqxq_djsl = PbJYDataManager.getInstance().getCurrentTradeData().GetXQ_DJSL(stockCode, market);

                    // 持仓数量减去平仓冻结和行权冻结数量
                    int cangcha2 = (int) PbSTD.StringToValue(jo.getAsString("135")) - dqd_djsl - qqxq_djsl;
                    if (cangcha2 < 0)
                        cangcha2 = 0;
                    cangcha = PbSTD.IntToString(cangcha2);
                }
                holdStock.setMcangcha(PbSTD.IntToString((int) PbSTD.StringToValue(cangcha)));

                // 剩余天数
                int days = 0;
                if (stockOption.OptionRecord != null) {
                    days = PbViewTools.getDaysDruationFromToday(stockOption.OptionRecord.StrikeDate);
                }
                holdStock.setDays(days);

                // 可否行权
                String canRight = "";
                // Positive days give "剩余N天" and zero days give "剩余0天"; a negative count leaves the
                // label empty.
                if (days > 0) {
                    canRight = String.format("剩余%d天", days);
                } else if (days == 0 && isOption) {
                    canRight = "剩余0天";
                } else if (days == 0 && !isOption) {
                    canRight = "等待权利方行权";
                }
                holdStock.setMoldtime(canRight);
                // count rises only when a row is added, so the return value equals the rows
                // appended.
                if (isOption && fmchicang > 0) {
                    count++;
                    optionHoldings.add(holdStock);
                }
            }
        }
        return count;
    }

    /**
     * Updates rows in place from the quote store. Underlying records are cached for this call, so
     * holdings that share an underlying fetch it once. A row is skipped unless its option or its
     * underlying has a fresh update flag. Changed rows are redrawn by passing the matching
     * on-screen child to the adapter, with no notifyDataSetChanged.
     */
    public void refreshXQListView() {
        ArrayList<PbStockRecord> biaoDiReocrds = new ArrayList<>();
        if (optionHoldings == null || optionHoldings.isEmpty()) {
            return;
        }
        int size = optionHoldings.size();
        for (int i = 0; i < size; i++) {
            PbOption holding = optionHoldings.get(i);
            if (holding == null) {
                continue;
            }
            PbStockRecord stockRecord = new PbStockRecord();
            PbStockRecord biaodiRecord = new PbStockRecord();
            boolean haveOption = PbHQDataManager.getInstance().getHQData_QQ()
                    .getData(stockRecord, holding.hqMarket, holding.hqCode, true);
            if (!haveOption) {
                continue;
            }

            // The option's update flag is read through HQRecord, so this relies on getData having
            // filled the record.
            boolean havePut = stockRecord.HQRecord.isbNewUpdated();
            // 缓存标的
            boolean haveBiaoDi = false;
            for (int j = 0, l = biaoDiReocrds.size(); j < l; j++) {
                PbStockRecord tempRecord = biaoDiReocrds.get(j);
                if (tempRecord.MarketID == holding.targetHqMarket && tempRecord.ContractID.equalsIgnoreCase(holding.targetHqCode)) {
                    biaodiRecord = tempRecord;
                    haveBiaoDi = true;
                    break;
                }
            }
            // On a cache hit the cached record's flag is used; otherwise the underlying is fetched
            // and cached.
            if (haveBiaoDi && biaodiRecord != null) {
                haveBiaoDi = biaodiRecord.HQRecord.isbNewUpdated();
            } else {
                if (!PbHQDataManager.getInstance().getHQData_QQ()
                        .getBiaoDiData(biaodiRecord, holding.targetHqMarket, holding.targetHqCode, true)) {
                    // If the underlying cannot be fetched, the whole row is skipped, even when the
                    // option itself has updated.
                    continue;
                }
                if (biaodiRecord.HQRecord != null) {
                    haveBiaoDi = biaodiRecord.HQRecord.isbNewUpdated();
                    biaoDiReocrds.add(biaodiRecord);
                } else {
                    haveBiaoDi = false;
                }
            }

            // 只对有更新的合约进行更新
            if (!havePut && !haveBiaoDi) {
                continue;
            }

            // 期权最新价格
            holding.setMlatestprice(PbViewTools.getStringByFieldID(stockRecord, 5));

            // 浮动盈亏
            float biaoDiNew = PbViewTools.getPriceByFieldNo(5, biaodiRecord);
            double returnPercent = biaoDiNew - stockRecord.OptionRecord.StrikePrice;
            if (stockRecord.OptionRecord.OptionCP == 0) {
                // 购，正
            } else if (stockRecord.OptionRecord.OptionCP == 1) {
                // 沽，负
                returnPercent = stockRecord.OptionRecord.StrikePrice - biaoDiNew;
            } else {
                //非沽非购
                returnPercent = 0;
            }
            returnPercent = returnPercent * stockRecord.OptionRecord.StrikeUnit * PbSTD.StringToValue(holding.getMchicang().toString());
            holding.setFudongyk(String.format("%.2f", returnPercent));

            // 刷新视图
            View view = xqccListView.getChildAt(i - xqccListView.getFirstVisiblePosition());
            holdingAdapter.getView(i, view, xqccListView);
        }
    }

    /**
     * 请求持仓查询
     */
    private void requestHoldingQuery() {
        // Function 6103 list query for the current account. Its reply leads to requestDrwtQuery in
        // messageHandler.
        PbJYDataManager.getInstance().Request_ListQuery(6103,
                mOwner, mReceiver,
                -1, null);
    }

    private void requestDrwtQuery() {
        PbJYDataManager.getInstance().Request_DRWT(-1, mOwner, mReceiver);
    }

    /**
     * 查询所有的账户股份
     */
    private void queryAccountStocks() {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Sent only while the account is logged in; otherwise nothing is requested.
        if (currentTradeData != null && currentTradeData.mTradeLoginFlag) {
            tradeRequestService.WTQuStock(mOwner, mReceiver, currentTradeData.cid, null);
        }
    }

    /**
     * Builds one list of option and underlying codes with no duplicate market and code pair, so
     * two holdings on the same underlying give three entries. Each entry goes out as {"2": market,
     * "3": code}, and the array sits under key "1". An empty holdings list still sends a
     * subscription with an empty array.
     */
    private void subscribeHoldingQuotes() {
        // 期权和标的列表
        ArrayList<PbCodeInfo> contractList = new ArrayList<PbCodeInfo>();
        // 所有持仓
        if (optionHoldings != null && !optionHoldings.isEmpty()) {
            int size = optionHoldings.size();
            for (int i = 0; i < size; i++) {
                PbOption holdStock = optionHoldings.get(i);

                // 去重
                short hqMarket = holdStock.hqMarket;
                String hqCode = holdStock.hqCode;
                boolean add = true;
                for (int k = 0; k < contractList.size(); k++) {
                    if (hqMarket == contractList.get(k).MarketID && hqCode.equalsIgnoreCase(contractList.get(k).ContractID)) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    contractList.add(new PbCodeInfo(hqMarket, hqCode));
                }

                //期权
                PbStockRecord optionRecord = new PbStockRecord();
                boolean have = PbHQDataManager.getInstance().getHQData_QQ().getData(optionRecord, hqMarket, hqCode, false);
                //标的
                PbStockRecord biaodiRecord = new PbStockRecord();
                // The && guard means the underlying is looked up only when the option's quote data
                // was found.
                boolean isBiaodiHave = have && PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaodiRecord,
                        optionRecord.OptionRecord.StockMarket, optionRecord.OptionRecord.StockCode);
                if (isBiaodiHave) {
                    add = true;
                    for (int k = 0; k < contractList.size(); k++) {
                        if (biaodiRecord.MarketID == contractList.get(k).MarketID && biaodiRecord.ContractID.equalsIgnoreCase(contractList.get(k).ContractID)) {
                            add = false;
                            break;
                        }
                    }
                    if (add) {
                        contractList.add(new PbCodeInfo(biaodiRecord.MarketID, biaodiRecord.ContractID));
                    }
                }
            }
        }
        // 构建 JSON 包
        PbJSONArray PbCodeInfoJArray = new PbJSONArray();
        for (int i = 0; i < contractList.size(); ++i) {
            PbCodeInfo code = contractList.get(i);
            PbJSONObject o = new PbJSONObject();
            o.put("2", PbSTD.IntToString(code.MarketID), false);
            o.put("3", code.ContractID, false);
            PbCodeInfoJArray.add(o.getString());
        }

        PbJSONObject fieldsJQuotes = new PbJSONObject();
        fieldsJQuotes.put("1", PbCodeInfoJArray.getString(), true);

        String params = fieldsJQuotes.toJSONString();
        if (hqService != null) {
            hqService.HQSubscribe(mOwner, mReceiver, 0, params);
        }
    }

    /**
     * Function 6109 with empty market ("54") and code ("63") fields. Its reply goes to
     * parseStrategyList.
     */
    private void requestStrategyQuery() {
        JSONObject json = new JSONObject();
        json.put("54", "");
        json.put("63", "");
        String paramContent = json.toJSONString();
        PbJYDataManager.getInstance().Request_ListQuery(
                6109,
                mOwner,
                mReceiver,
                -1,
                paramContent
        );
    }

    /**
     * Redraws only while the list view is showing; the data lists themselves were already refilled
     * by parseStrategyList.
     */
    private void refreshStrategyList() {
        if (VIEW_YSZLB == viewMode) {
            if (displayStrategies == null) {
                displayStrategies = new ArrayList<PbOptionAutoStrategy>();
            }
            strategyListAdapter.resetIndex();
            strategyListAdapter.setDatas(displayStrategies);
            strategyListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears both lists, then builds one strategy per "data" entry. Every entry goes into
     * allStrategies. Under jygtType 4, entries whose toggle is "0" are kept out of
     * displayStrategies. Returns the number of entries parsed, hidden ones included.
     */
    private int parseStrategyList(JSONObject jsonObject) {
        if (allStrategies != null)
            allStrategies.clear();
        if (displayStrategies != null)
            displayStrategies.clear();
        int count = 0;
        JSONArray strategyJsonArray = (JSONArray) jsonObject.get("data");
        if (strategyJsonArray != null) {
            int len = strategyJsonArray.size();
            for (int i = 0; i < len; i++) {
                PbOptionAutoStrategy strategyObj = new PbOptionAutoStrategy();
                JSONObject jo = (JSONObject) (strategyJsonArray.get(i));

                String JYMarket = jo.getAsString("54");
                String Code = jo.getAsString("63");
                String stockName = jo.getAsString("64");
                String strategyType = jo.getAsString("273");
                String strategyValue = jo.getAsString("274");
                String strategyToggle = jo.getAsString("275");
                String optionExerciseAmount = jo.getAsString("230");
                jo.getAsString("276");
                String noteInfo = jo.getAsString("163");
                String protocolNumber = jo.getAsString("231");
                String strategyPriority = jo.getAsString("288");
                String targetCode = jo.getAsString("121");
                String targetType = jo.getAsString("289");
                String optionType = jo.getAsString("131");
                String strategyPriorityDescription = jo.getAsString("300");
                String targetName = jo.getAsString("122");
                String marketName = jo.getAsString("55");

                if (JYMarket != null) {
                    strategyObj.tradeMarket = JYMarket;
                }
                if (Code != null) {
                    strategyObj.tradeCode = Code;
                }
                StringBuffer hqCodeBuffer = new StringBuffer();
                int intMarketId = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
                        JYMarket,
                        Code,
                        hqCodeBuffer,
                        new StringBuffer());
                String hqCode = hqCodeBuffer.toString();
                strategyObj.hqMarket = (short) intMarketId;
                strategyObj.hqCode = hqCode;

                PbStockRecord stockRecord = new PbStockRecord();
                // A record counts as an option when the quote store knows the code, or when its
                // name contains 购 or 沽.
                boolean isOption = PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, strategyObj.hqMarket,
                        hqCode, false);
                if (isOption) {
                    strategyObj.isOption = true;
                } else {
                    strategyObj.isOption = (stockName.contains("购") || stockName.contains("沽")) ? true : false;
                }

                if (isOption) {
                    stockName = stockRecord.ContractName;
                }

                /*合约名称按购沽分两行显示*/
                StringBuilder builder = new StringBuilder();
                ArrayList<String> strNameList = new ArrayList<String>();
                if (PbDataTools.separateStringByGouGuorCP(stockName, strNameList)) {
                    stockName = builder.append(strNameList.get(0)).append("\n").append(strNameList.get(1)).toString();
                }
                strategyObj.optionName = stockName;

                if (strategyType != null) {
                    strategyObj.strategyType = strategyType;
                }
                strategyObj.strategyName = PbOptionAutoExerciseUtils.getStrategyName(strategyType);
                if (strategyValue != null) {
                    strategyObj.strategyValue = PbSTD.subZeroAndDot(strategyValue);
                }
                if (strategyToggle != null) {
                    strategyObj.strategyToggle = strategyToggle;
                }

                // 显示或隐藏
                boolean show = true;
                // Under jygtType 4, field "275" equal to "0" hides the entry from display while
                // keeping it for duplicate checks.
                if (jygtType == 4
                        && strategyObj.strategyToggle.equalsIgnoreCase(String.valueOf(0))) {
                    show = false;
                }

                if (optionExerciseAmount != null) {
                    // The amount is truncated to an integer string, so "3.0" becomes "3".
                    strategyObj.optionExerciseAmount = String.valueOf((int) PbSTD.StringToDouble(optionExerciseAmount));
                }

                // 到期时间
                String protocolDate = "0000-00-00";
                if (isOption) {
                    protocolDate = "";
                    if (stockRecord.OptionRecord != null) {
                        protocolDate = PbViewTools.getStringByFieldID(stockRecord, 308);
                    }
                }
                strategyObj.optionExerciseDate = protocolDate;
                if (isOption) {
                    int days = 0;
                    if (stockRecord.OptionRecord != null) {
                        days = PbViewTools.getDaysDruationFromToday(stockRecord.OptionRecord.StrikeDate);
                    }
                    strategyObj.dueDays = days;
                    String canRight = "";
                    if (days > 0) {
                        canRight = String.format("剩余%d天", days);
                    } else if (days == 0) {
                        canRight = "剩余0天";
                    }
                    strategyObj.optionDueDays = canRight;
                } else {
                    strategyObj.dueDays = 0;
                    strategyObj.optionDueDays = "剩余0天";
                }

                if (noteInfo != null) {
                    strategyObj.noteInfo = noteInfo;
                }
                if (protocolNumber != null) {
                    strategyObj.protocolNumber = protocolNumber;
                }
                if (strategyPriority != null) {
                    strategyObj.strategyPriority = strategyPriority;
                }
                if (targetCode != null) {
                    strategyObj.targetCode = targetCode;
                }
                if (targetType != null) {
                    strategyObj.targetType = targetType;
                }

                // When the server sends no option type, it is taken from the name: 购 gives "C" and
                // 沽 gives "P". Otherwise optionType is left as it was.
                if (optionType == null) {
                    if (strategyObj.optionName.contains("购")) {
                        strategyObj.optionType = "C";
                    } else if (strategyObj.optionName.contains("沽")) {
                        strategyObj.optionType = "P";
                    }
                } else {
                    strategyObj.optionType = optionType;
                }

                if (strategyPriorityDescription != null) {
                    strategyObj.strategyPriorityDescription = strategyPriorityDescription;
                }

                if (targetName != null) {
                    strategyObj.targetName = targetName;
                }

                if (marketName != null) {
                    strategyObj.marketName = marketName;
                }

                // This may replace optionName with a scope label and rewrite the priority, so it
                // must run before the entry is stored.
                fillStrategyDisplayName(strategyObj);
                count++;
                if (show) {
                    displayStrategies.add(strategyObj);
                }
                allStrategies.add(strategyObj);
            }
        }
        return count;
    }

    /**
     * Sets the list label in optionName according to the priority. Scope 6 shows the market name
     * plus "全部合约", scope 3 the underlying's name and code, scope 5 "按账户", and scope 1 the market
     * and option-type names. Scope 4 keeps the contract name, and any other value uses the
     * server's description.
     */
    private void fillStrategyDisplayName(PbOptionAutoStrategy strategyObj) {
        int priority = (int) PbSTD.StringToDouble(strategyObj.strategyPriority);
        // jygtType 1 decides the priority from isOption, 4 or 6, and stores it back, so duplicate
        // checks and scope selection agree.
        if (jygtType == 1) {
            // 恒生按是否为期权重新确定优先级
            priority = strategyObj.isOption
                    ? 4 : 6;
            strategyObj.strategyPriority = String.valueOf(priority);
        }
        StringBuilder builder = new StringBuilder();
        switch (priority) {
            case 4:
                break;
            case 6: {
                // 市场全部合约
                for (int i = 0; i < PbOptionAutoExerciseUtils.sMarketCodes.length; i++) {
                    if (PbOptionAutoExerciseUtils.sMarketCodes[i].equalsIgnoreCase(strategyObj.tradeMarket)) {
                        strategyObj.optionName = builder.append(PbOptionAutoExerciseUtils.getMarketName(i))
                                .append("\n").append("全部合约").toString();
                        break;
                    }
                }
            }
            break;
            case 3: {
                // 标的
                int targetMarket = "SHQQ-A".equalsIgnoreCase(strategyObj.tradeMarket) ? 1000 : 1001;
                String targetCode = strategyObj.targetCode;
                PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(
                        (short) targetMarket, targetCode);
                if (nameTableItem != null) {
                    strategyObj.targetName = nameTableItem.ContractName;
                    strategyObj.optionName = builder.append(nameTableItem.ContractName).append("\n").append
                            (nameTableItem.ContractID).toString();
                } else {
                    strategyObj.optionName = builder.append(strategyObj.targetName).append("\n").append
                            (strategyObj.targetCode).toString();
                }
            }
            break;
            case 5: {
                // 账户
                strategyObj.optionName = "按账户";
            }
            break;
            case 1:
                // 市场和期权类型
                // 市场
                String market = "";
                for (int i = 0; i < PbOptionAutoExerciseUtils.sMarketCodes.length; i++) {
                    if (PbOptionAutoExerciseUtils.sMarketCodes[i].equalsIgnoreCase(strategyObj.tradeMarket)) {
                        market = PbOptionAutoExerciseUtils.getMarketName(i);
                        break;
                    }
                }

                // 期权类型
                String marginType = "";
                for (int i = 0; i < PbOptionAutoExerciseUtils.sOptionTypes.length; i++) {
                    if (PbOptionAutoExerciseUtils.sOptionTypes[i].equalsIgnoreCase(strategyObj.optionType)) {
                        marginType = PbOptionAutoExerciseUtils.sOptionTypeNames[i];
                        break;
                    }
                }
                // A market or option type missing from the tables shows up as an empty string in
                // the label.
                strategyObj.optionName = builder.append(market)
                        .append("\n")
                        .append(marginType).toString();
                break;
            default:
                strategyObj.optionName = strategyObj.strategyPriorityDescription;
                // An unknown priority whose description reads "按账户" is stored as 5, so it is
                // treated as the account scope from then on.
                if ("按账户".equalsIgnoreCase(strategyObj.strategyPriorityDescription)) {
                    strategyObj.strategyPriority = String.valueOf(5);
                }
                break;
        }
    }

    // 持仓列表点击
    private void selectHoldingOption(int position) {
        if (optionHoldings == null || optionHoldings.isEmpty()) {
            return;
        }

        if (position < 0 || position >= optionHoldings.size()) {
            return;
        }

        PbOption holding = optionHoldings.get(position);
        PbGlobalData.getInstance().setCurrentOption(new PbCodeInfo(
                holding.hqMarket,
                holding.hqCode
        ));
        clearSelectedStrategy();
        resetSelectionIndexes();
        selectScopeIndex(4);
        checkSettingRadio();
    }

    // 策略列表点击
    private void selectStrategyFromList(int position) {
        if (displayStrategies == null || displayStrategies.isEmpty()) {
            return;
        }

        if (position < 0 || position >= displayStrategies.size()) {
            return;
        }

        selectedStrategy = displayStrategies.get(position);
        checkSettingRadio();
    }

    // 取消策略
    private void confirmCancelStrategy(int position) {
        if (displayStrategies == null || displayStrategies.isEmpty()) {
            return;
        }
        int size = displayStrategies.size();
        if (position < 0 || position >= size) {
            return;
        }

        final PbOptionAutoStrategy strategy = displayStrategies.get(position);
        String confirmMessage = strategy.getConfirmString();

        new PbAlertDialog(mActivity).builder()
                .setTitle("提示").setMsg(confirmMessage).setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认撤销", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRequestToast();
                        requestSubmitStrategy(strategy, 0);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    private void showRequestToast() {
        Toast.makeText(mActivity, "请求已发送", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the 6110 request from the strategy's fields, adding the account and seat codes that
     * trade data looks up by market. An empty amount is sent as "0". Returns WTRequest's id, or -1
     * when the strategy is null or the account is not logged in.
     */
    private int requestSubmitStrategy(PbOptionAutoStrategy strategy, int txlx) {
        if (strategy == null) {
            return -1;
        }
        int requestId = -1;
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData != null && currentTradeData.mTradeLoginFlag) {
            JSONObject item = new JSONObject();
            String market = strategy.tradeMarket;
            item.put("54", market);
            item.put("63", strategy.tradeCode);
            String gddm = currentTradeData.GetGDZHFromMarket(market);
            item.put("52", gddm);
            String jys = currentTradeData.GetXWHFromMarket(market);
            item.put("161", jys);
            item.put("273", strategy.strategyType);
            item.put("274", strategy.strategyValue);

            String optionExerciseAmount = "0";
            if (!TextUtils.isEmpty(strategy.optionExerciseAmount)) {
                optionExerciseAmount = strategy.optionExerciseAmount;
            }
            // Field "275" holds the action code here, while parseStrategyList reads the same field
            // back as strategyToggle.
            item.put("275", String.valueOf(txlx));
            item.put("230", optionExerciseAmount);

            item.put("276", strategy.optionExerciseDate);
            item.put("231", strategy.protocolNumber);
            item.put("288", strategy.strategyPriority);
            item.put("121", strategy.targetCode);
            // Names may carry the newline added for two-line display, and it is removed before
            // sending.
            item.put("122", stripNewlines(strategy.targetName));
            item.put("289", strategy.targetType);
            item.put("131", strategy.optionType);
            item.put("64", stripNewlines(strategy.optionName));

            String params = item.toJSONString();
            requestId = tradeRequestService.WTRequest(mOwner, mReceiver,
                    currentTradeData.cid, 6110, params);
        }
        return requestId;
    }

    /**
     * Trims the ends and removes every newline, so "A\nB " becomes "AB". s must be non-null.
     */
    private String stripNewlines(String s) {
        return s.trim().replace("\n", "");
    }

    /**
     * 底部弹窗相关CallBack
     * 行权范围点击回调
     */
    PbBottomTargetListDialog.DialogcallbackTarget scopeCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int pos) {
            if (scopeIndex == pos) {
                return;
            }
            scopeIndex = pos;
            String selectedScopeName = null;
            if (scopeNames != null && !scopeNames.isEmpty()) {
                selectedScopeName = scopeNames.get(pos);
            }
            if (selectedScopeName != null) {
                xqfwInputText.setText(selectedScopeName);
            } else {
                xqfwInputText.setText(mActivity.getResources().getString(R.string.IDS_Select_Strategy_Scope));
            }
            clearCurrentOption();
            resetSelectionIndexes();
            clInputText.setText(strategyNames.get(strategyIndex));
            updateStrategyInputs();
            updateSettingVisibility();
        }
    };

    // 金正 - 市场选择回调
    PbBottomTargetListDialog.DialogcallbackTarget marketCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int pos) {
            String market = null;
            market = PbOptionAutoExerciseUtils.getMarketName(pos);
            if (market != null) {
                marketInputText.setText(market);
            } else {
                marketInputText.setText(mActivity.getResources().getString(R.string.IDS_Select_Strategy_Market));
            }
            marketIndex = pos;
        }
    };

    // 金正 - 期权类型回调
    PbBottomTargetListDialog.DialogcallbackTarget optionTypeCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int pos) {
            String content = PbOptionAutoExerciseUtils.sOptionTypeNames[pos];
            if (content != null) {
                hylxInputText.setText(content);
            } else {
                hylxInputText.setText(mActivity.getResources().getString(R.string.IDS_Select_Option_Type));
            }
            optionTypeIndex = pos;
        }
    };

    // 定点 - 标的合约回调
    PbBottomTargetListDialog.DialogcallbackTarget targetCodeCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int pos) {
            String code = null;
            code = targetNames.get(pos);
            if (code != null) {
                bddmInputText.setText(code);
                String market = PbOptionAutoExerciseUtils.getTargetMarketName(targetCodes.get(pos).MarketID);
                marketBddmInputText.setText(market);
            } else {
                bddmInputText.setText(mActivity.getResources().getString(R.string.IDS_Select_Target_Code));
                marketBddmInputText.setText(mActivity.getResources().getString(R.string.IDS_Select_Target_Code));
            }
            targetIndex = pos;
        }
    };

    // 策略选择回调
    int[] strategyTypes = null;
    /**
     * loadStrategyList does nothing here once the tables are loaded. updateStrategyInputs then
     * clears the inputs and updates the prefix and hint for the new strategy type.
     */
    PbBottomTargetListDialog.DialogcallbackTarget strategyCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
        @Override
        public void dialogdo(int pos) {
            loadStrategyList();
            String title = null;
            if (strategyNames != null && !strategyNames.isEmpty()) {
                title = strategyNames.get(pos);
            }
            if (title != null) {
                clInputText.setText(title);
            } else {
                clInputText.setText(mActivity.getResources().getString(R.string.IDS_Select_Strategy));
            }
            strategyIndex = pos;
            updateStrategyInputs();
        }
    };

    /**
     * Shows a non-cancelable dialog with a single 确认 button whose handler is empty.
     */
    private void showErrorDialog(String errMessage) {
        new PbAlertDialog(mActivity).builder()
                .setTitle("提示").setMsg(errMessage).setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

}
