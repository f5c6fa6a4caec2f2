package com.galrero.pbmobile.trade.tradedetailpages;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.CancellableListAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnBottomViewChangedListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * Futures order page (the first tab of PbTradeDetailActivity for futures accounts): the order
 * view of PbTradeOrderViewHolder driven by a TradeOrderManager. In the 三键 style buy and sell
 * open a position and close closes one; in 传统 buy and sell open or close as its 开平 selector
 * says (with 自动开平: close what is held, open the rest). The order goes out with the price and
 * amount in the view (with 下单确认 on, once its 委托确认 is confirmed), and the manager handles the
 * answers. The contract is the one the page was opened for (arguments STOCK_MARKET, STOCK_CODE) or
 * the position tapped in the list. Under the order view the bottom tabs show the positions (a row's
 * menu: 行情, 全平, 反手), the working orders (cancelled from their row), the day's orders and deals.
 */
public class PbNewTradeOrderFragment extends PbTradeBaseFragment<PbTradeOrderViewHolder>
        implements View.OnClickListener, OnBottomViewChangedListener {

    private static final char MMLB_BUY = '0';
    private static final char MMLB_SELL = '1';
    /**
     * buySellKPBZ adds the selector's offset to KPBZ_OPEN, so open, close and close-today have to
     * stay the consecutive '0', '1', '2'.
     */
    private static final char KPBZ_OPEN = '0';
    private static final char KPBZ_CLOSE = '1';
    private static final char KPBZ_CLOSE_TODAY = '2';

    /** Messages of the position list (row tapped) and the working orders list (cancel tapped). */
    private static final int MSG_POSITION_SELECTED = 100000;
    /**
     * Same value as OptionCancelTransactionListener.MSG_CANCEL_TRANSACTION; arg1 is the row
     * position.
     */
    private static final int MSG_CANCEL_ORDER = 100011;
    /** Messages of the position row's menu: 全平, 反手, 行情. */
    private static final int MSG_CLOSE_ALL = 100001;
    private static final int MSG_REVERSE = 100002;
    private static final int MSG_QUOTE = 100005;

    private TradeOrderManager tradeOrderManager;
    private ProgressDialog progressDialog;
    /** Whether the lots were asked before the contract had a price; its next quote asks again. */
    private boolean lotsWithoutPrice;

    /** The bottom tab shown: 0 positions, 1 working orders, 2 orders, 3 deals. */
    private int bottomIndex = -1;
    private PbQhCCView positionView;
    private ListView cancellableView;
    private CancellableListAdapter cancellableAdapter;
    private PbQHTradeEntrustFragment entrustFragment;
    private PbQHTradeDealingsFragment dealingsFragment;
    private Fragment bottomFragment;
    private PbAlertDialog cancelDialog;
    /** The keyboards of the contract field: letters, and digits behind their 123 key. */
    private PbNewQHStockZMKeyBoard letterKeyBoard;
    private PbStockDigitKeyBoard digitKeyBoard;

    @Override
    protected PbTradeOrderViewHolder getViewHolder() {
        // The view holder is built on this manager, so the manager has to exist first; its handler
        // is only set in initData.
        tradeOrderManager = new TradeOrderManager(getOwner(), getReceiver(), getWorkerThread());
        return new PbTradeOrderViewHolder((PbBaseActivity) getActivity(), tradeOrderManager);
    }

    @Override
    public void initData() {
        super.initData();
        // The manager gets the handler and its messages only from a TradeDetailHandler; with any
        // other handler it gets neither.
        if (mBaseHandler instanceof TradeDetailHandler) {
            TradeDetailHandler handler = (TradeDetailHandler) mBaseHandler;
            tradeOrderManager.setHandler(handler);
            handler.addOnMsgListeners(tradeOrderManager);
        }
        viewHolder.delayedInit();
        viewHolder.initZJConfigData();
        viewHolder.setOnBottomViewChangedListener(this);
        viewHolder.getBuyBtn().setOnClickListener(this);
        viewHolder.getSellBtn().setOnClickListener(this);
        viewHolder.getCloseBtn().setOnClickListener(this);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            viewHolder.setCurrentUser(tradeData.zjzh);
        }
        initContractChoice();
        initPriceEntry();
        Bundle args = getArguments();
        // A code passed in opens the page on that contract; without STOCK_CODE the view waits for
        // one to be picked.
        if (args != null && args.getString("STOCK_CODE") != null) {
            selectContract(new PbCodeInfo(args.getShort("STOCK_MARKET"), args.getString("STOCK_CODE")));
        }
        // the page it was opened as (PageId from PbTradeDetailActivity): 902302 the orders, 902303 the deals
        int pageId = args == null ? 0 : args.getInt("PageId");
        viewHolder.setBottomViewChecked(pageId == 902302 ? R.id.rb_newtrade_entrust
                : pageId == 902303 ? R.id.rb_newtrade_deal : R.id.rb_newtrade_position);
        selfUpdate();
    }

    /**
     * The contract field: a tap opens its letter keyboard, the account's tradable contracts that
     * match the typed text drop down under it, and a tapped match or a typed code becomes the
     * order contract.
     */
    private void initContractChoice() {
        tradeOrderManager.initSearchStockList();
        viewHolder.setupContractNameHeight();
        // The adapter gets the manager's own result and stock lists, the same objects the manager
        // fills as the text changes.
        viewHolder.getContractName().setAdapter(new PbFastSearchAdapter(getActivity(),
                tradeOrderManager.mSearchResultList, tradeOrderManager.mSearchStockList, mBaseHandler));
        viewHolder.getContractName().setOnItemClickListener((parent, view, position, id) ->
                chooseContract(tradeOrderManager.getSearchResult(position)));
        letterKeyBoard = new PbNewQHStockZMKeyBoard(getActivity(), this, viewHolder.getContractName());
        digitKeyBoard = new PbStockDigitKeyBoard(getActivity(), this, viewHolder.getContractName());
        // Not focusable, so the contract field keeps its focus while the digit keyboard is up.
        digitKeyBoard.setFocusable(false);
        viewHolder.setContractNameOnTouchListener(letterKeyBoard, getActivity());
        viewHolder.addOnOptionChooseTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // the name updateHQView shows for the chosen contract (a CFFEX contract's name is
                // its code) is no new choice
                if (tradeOrderManager.mOptionData != null && s.toString().equals(tradeOrderManager.mOptionData.ContractName)) {
                    return;
                }
                for (PbStockSearchDataItem item : tradeOrderManager.mSearchStockList) {
                    // Case-insensitive, so a code typed in lower case still picks its contract;
                    // the first match wins.
                    if (item.code.equalsIgnoreCase(s.toString())) {
                        chooseContract(new PbCodeInfo(item.market, item.code));
                        return;
                    }
                }
            }
        });
    }

    /**
     * The price field: a digit or point typed over a quick price (对手价 …) starts a limit price of
     * what was typed, which the order then takes; the buttons show the typed price.
     */
    private void initPriceEntry() {
        viewHolder.getTradePrice().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mode -1 is a typed limit price. Any other mode shows a quick price as text, and
                // the first digit or point replaces it: for example "对手价5" becomes "5".
                if (tradeOrderManager.mSellWTPriceMode != -1 && s.toString().matches(".*[0-9.].*")) {
                    String typed = s.toString().replaceAll("[^0-9.]", "");
                    tradeOrderManager.mSellWTPriceMode = -1;
                    tradeOrderManager.mbIsChaoYiUse = false;
                    viewHolder.setPriceAddAndMinusBtnEnable(true);
                    // setText runs this watcher again; the mode is now -1, so that run only
                    // updates the buttons and does not loop.
                    viewHolder.getTradePrice().setText(typed);
                    viewHolder.getTradePrice().setSelection(typed.length());
                } else if (tradeOrderManager.mSellWTPriceMode == -1) {
                    viewHolder.updateOrderPriceBtn(true);
                }
            }
        });
    }

    private void chooseContract(PbCodeInfo codeInfo) {
        // A contract chosen by name or code is no position row, so the close button stops
        // following one.
        tradeOrderManager.mCCSelectedIndex = -1;
        letterKeyBoard.dismiss();
        digitKeyBoard.dismiss();
        selectContract(codeInfo);
    }

    /**
     * Makes codeInfo the contract of the order view and subscribes to its quotes.
     */
    private void selectContract(PbCodeInfo codeInfo) {
        // the account's current contract, which the page shows again on resume
        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        tradeOrderManager.setStockData(codeInfo);
        // setStockData left no record for the code, so the view keeps what it showed.
        if (tradeOrderManager.mOptionData == null) {
            return;
        }
        // the lots shown were the last contract's
        viewHolder.initKMSLAmount();
        viewHolder.updateHQView(true, "", false, null);
        viewHolder.setOrderBtnEnable(true);
        tradeOrderManager.requestHQPushData(codeInfo, null);
        requestKMSL();
    }

    /**
     * Asks how many lots the funds open at the order prices (6044, answered in onDataAllReturn).
     */
    private void requestKMSL() {
        if (tradeOrderManager.mOptionData != null) {
            // A price of 0 or ---- means there is no quote yet: the lots asked now are kept, and
            // the contract's next quote asks again in onDataPush.
            lotsWithoutPrice = viewHolder.getPriceEditContent(MMLB_BUY).matches("0|----");
            // Both sides go out in one call; their 6044 answers are told apart by requestNO in
            // onDataAllReturn.
            tradeOrderManager.requestKMSL(viewHolder.getPriceEditContent(MMLB_BUY), viewHolder.getPriceEditContent(MMLB_SELL),
                    tradeOrderManager.mOptionData, tradeOrderManager.getSJType());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == viewHolder.getBuyBtn()) {
            placeOrder(MMLB_BUY, buySellKPBZ());
        } else if (v == viewHolder.getSellBtn()) {
            placeOrder(MMLB_SELL, buySellKPBZ());
        } else if (v == viewHolder.getCloseBtn()) {
            // the tapped row's side or the side held in the contract (mStatusPC 1: a short, closed by a buy; 2:
            // a long), with 平今 when that is today's lots (mIsJC); a side held in both kinds of lots (mStatusInCC
            // 13 a long, 14 a short) closes its earlier lots
            boolean oneSide = tradeOrderManager.mStatusPC == 1 || tradeOrderManager.mStatusPC == 2;
            char side = (oneSide ? tradeOrderManager.mStatusPC == 1 : tradeOrderManager.mStatusInCC == 14) ? MMLB_BUY : MMLB_SELL;
            // Example: mStatusPC 0 and mStatusInCC 14 make a buy with 平仓, never 平今, since oneSide
            // is false.
            placeOrder(side, oneSide && tradeOrderManager.mIsJC ? KPBZ_CLOSE_TODAY : KPBZ_CLOSE);
        } else if (v.getId() == R.id.btn_zm_del || v.getId() == R.id.btn_digit_clear) {
            Editable code = viewHolder.getContractName().getText();
            if (code.length() > 0) {
                // Drops the last character; an empty field is left alone.
                code.delete(code.length() - 1, code.length());
            }
        } else if (v.getId() == R.id.btn_zm_123) {
            letterKeyBoard.dismiss();
            digitKeyBoard.showAtLocation(viewHolder.getContractName(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (v.getId() == R.id.btn_digit_ABC) {
            digitKeyBoard.dismiss();
            letterKeyBoard.showAtLocation(viewHolder.getContractName(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (v.getId() == R.id.btn_zm_confirm || v.getId() == R.id.btn_digit_confirm || v.getId() == R.id.btn_digit_back) {
            letterKeyBoard.dismiss();
            digitKeyBoard.dismiss();
        } else if (v instanceof Button) {
            // a letter or digit key types its label
            viewHolder.getContractName().append(((Button) v).getText());
        }
    }

    /**
     * 开平 of a buy or sell: in the 传统 style the selector's (201 开仓, 202 平仓, 203 平今: '0', '1',
     * '2'), or with 自动开平 an open that the manager sends after closing what is held; in 三键 an open.
     */
    private char buySellKPBZ() {
        // Example: 203 (平今) gives '0' + 203 - 201 = '2', which is KPBZ_CLOSE_TODAY.
        return tradeOrderManager.mKeysMode == 0 && !tradeOrderManager.mbTradeModeAuto
                ? (char) (KPBZ_OPEN + tradeOrderManager.getOrderMode() - 201) : KPBZ_OPEN;
    }

    private void placeOrder(char mmlb, char kpbz) {
        if (tradeOrderManager.mOptionData == null) {
            // Nothing is sent without a contract or an amount; the price is not checked here.
            Toast.makeText(getActivity(), "请先选择合约", Toast.LENGTH_SHORT).show();
            return;
        }
        if (viewHolder.getTradeAmount().getText().length() == 0) {
            Toast.makeText(getActivity(), "请输入委托数量", Toast.LENGTH_SHORT).show();
            return;
        }
        // The manager's side, 开平 and price are set before requestWT on both paths, with or without
        // the dialog.
        tradeOrderManager.mMMLB = mmlb;
        tradeOrderManager.mKPBZ = kpbz;
        tradeOrderManager.mWTPrice = viewHolder.getPriceEditContent(mmlb);
        if (!confirming()) {
            tradeOrderManager.requestWT(true, viewHolder, this);
            return;
        }
        // what requestWT sends: the order, or with 自动开平 the closes of what is held and the open
        // that zdWTParts splits it into
        PbStockRecord contract = tradeOrderManager.mOptionData;
        // This record only fills the dialog; the ok button calls requestWT without it.
        PbTradeLocalRecord order = new PbTradeLocalRecord();
        order.mMarketCode = PbTradeData.GetTradeMarketFromHQMarket(contract.MarketID, contract.GroupOffset);
        order.mStockCode = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetTradeCodeFromHQCode(contract.ContractID, contract.ExchContractID, contract.MarketID);
        order.mMMLB = mmlb;
        order.mKPBZ = kpbz;
        order.mWTPrice = tradeOrderManager.mWTPrice;
        order.mWTSL = viewHolder.getTradeAmount().getText().toString();
        boolean auto = tradeOrderManager.mbTradeModeAuto && tradeOrderManager.mKeysMode == 0;
        ArrayList<PbTradeLocalRecord> legs = auto ? tradeOrderManager.zdWTParts(order) : new ArrayList<>();
        // An empty list means a single order, so the plain order is shown alone; this also covers
        // the case where zdWTParts returns no parts.
        if (legs.isEmpty()) {
            legs.add(order);
        }
        // Only the 自动开平 case gets its own ok text; otherwise it names the order's type, such as
        // 确认买入开仓.
        confirmOrders(contract.ContractName, order.mStockCode, auto ? "确认自动开平" : "确认" + tradeType(order),
                v -> tradeOrderManager.requestWT(true, viewHolder, this), legs.toArray(new PbTradeLocalRecord[0]));
    }

    /** Whether 下单确认 (交易设置, on by default) asks before an order or a cancel goes out. */
    private static boolean confirming() {
        // Read for each order, so a change in the settings takes effect at once; true when the key
        // was never stored.
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
    }

    /**
     * The 委托确认 dialog of the orders that go out together (a 反手's close and open, 自动开平's
     * 平今, 平仓 and 开仓: up to three), each with its price, lots and 交易类型; ok sends them.
     */
    private void confirmOrders(String name, String code, String okText, View.OnClickListener ok, PbTradeLocalRecord... legs) {
        PbAlertDialog confirm = new PbAlertDialog(getActivity()).builder().setTitle("委托确认")
                .setOptionInfo(name, code, legs[0].mWTPrice, legs[0].mWTSL, tradeType(legs[0]));
        // legs must hold at least one order; a second and a third fill the dialog's extra rows,
        // and any further ones are not shown.
        if (legs.length > 1) {
            confirm.setKJFS().setOptionInfo_fs(name, code, legs[1].mWTPrice, legs[1].mWTSL).setOptionJYLX_fs(tradeType(legs[1]));
        }
        if (legs.length > 2) {
            confirm.setKJZD().setOptionInfo_zd(name, code, legs[2].mWTPrice, legs[2].mWTSL).setOptionJYLX_zd(tradeType(legs[2]));
        }
        // Neither back nor an outside tap closes it: only the two buttons do.
        confirm.setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(okText, ok)
                .setNegativeButton("取消", v -> {
                }).show();
    }

    /** An order's 交易类型 as it is sent: 买入 or 卖出, then 开仓, 平仓 or 平今. */
    private static String tradeType(PbTradeLocalRecord order) {
        // Any 开平 other than '0' and '1' reads as 平今.
        return (order.mMMLB == MMLB_BUY ? "买入" : "卖出")
                + (order.mKPBZ == KPBZ_OPEN ? "开仓" : order.mKPBZ == KPBZ_CLOSE ? "平仓" : "平今");
    }

    // ---------------------------------------------------------------- bottom tabs

    @Override
    public void onRadioChecked(int index) {
        bottomIndex = index;
        switch (index) {
            case 0:
                // Each tab's view or fragment is made on its first visit and kept for later
                // visits.
                if (positionView == null) {
                    positionView = new PbQhCCView(getActivity(), mBaseHandler);
                }
                showBottomView(positionView);
                updatePositions();
                break;
            case 1:
                if (cancellableView == null) {
                    cancellableView = new ListView(getActivity());
                    cancellableAdapter = new CancellableListAdapter(getActivity(), (TradeDetailHandler) mBaseHandler);
                    cancellableView.setAdapter(cancellableAdapter);
                }
                showBottomView(cancellableView);
                // Filled at once from the stored orders; later changes come through
                // updateBottomLists on the 6014, 6019 and 6013 answers and on trade pushes.
                updateCancellable();
                break;
            case 2:
                if (entrustFragment == null) {
                    entrustFragment = new PbQHTradeEntrustFragment();
                }
                showBottomFragment(entrustFragment);
                break;
            case 3:
                if (dealingsFragment == null) {
                    dealingsFragment = new PbQHTradeDealingsFragment();
                }
                showBottomFragment(dealingsFragment);
                break;
            default:
                break;
        }
    }

    private void showBottomView(View view) {
        if (bottomFragment != null) {
            // Committed now, so the fragment is gone before the view is switched in.
            getChildFragmentManager().beginTransaction().remove(bottomFragment).commitNowAllowingStateLoss();
            bottomFragment = null;
            // the list pages took the answers while shown; they come to this page again
            registerAsTop();
        }
        viewHolder.switchBottomView(view);
    }

    private void showBottomFragment(Fragment fragment) {
        viewHolder.getFragContainer().removeAllViews();
        getChildFragmentManager().beginTransaction()
                .replace(viewHolder.getFragmentContainer(), fragment).commitNowAllowingStateLoss();
        // Recorded so that showBottomView can remove it and take the answers back for this page.
        bottomFragment = fragment;
    }

    private void registerAsTop() {
        // Makes this page the top one again and points its listener back at this page's handler.
        PbUIManager.getInstance().registerTop(mPagerId);
        PbUIListener listener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (listener != null) {
            listener.regHandler(mBaseHandler);
        }
    }

    private void updatePositions() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (positionView != null && tradeData != null) {
            positionView.updateData(tradeData.GetHoldStock(), true, false);
        }
    }

    private void updateCancellable() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONArray orders = tradeData == null ? null : tradeData.GetDRWT_CD();
        if (cancellableAdapter != null) {
            // The adapter gets a copy of the rows; with no account or no orders, its list is
            // emptied.
            cancellableAdapter.setResultData(orders == null ? new ArrayList<Object>() : new ArrayList<Object>(orders));
        }
    }

    private void updateBottomLists() {
        // the order view's close button and amounts read the positions from the manager
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            // Both fields hold the same positions object.
            tradeOrderManager.mListData_CC = tradeOrderManager.mHoldList = tradeData.GetHoldStock();
            viewHolder.updateOrderPriceBtn(false);
        }
        // a 反手's close has filled: open as many the other way
        if (tradeOrderManager.refreshPCRecordStatus()) {
            // A true result means the watched close has filled: the open is sent once and the 反手
            // is marked over.
            tradeOrderManager.requestWTWithFlag(tradeOrderManager.mTradeRecordKJFS, true, false, this);
            tradeOrderManager.setKJFSRuning(false);
        }
        // Only the tab on show is refreshed; the others are filled when they are chosen, in
        // onRadioChecked.
        if (bottomIndex == 0) {
            updatePositions();
        } else if (bottomIndex == 1) {
            updateCancellable();
        }
    }

    // ---------------------------------------------------------------- answers

    @Override
    public void onDataAllReturn(JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode) {
        if (moduleId != 90002) {
            return;
        }
        if (functionNO == 6021 || functionNO == 6022) {
            closeProgress();
            // Field 2 holds the answer's message; a nonempty one is shown even when errorCode is
            // not negative.
            String msg = json == null ? null : json.getAsString("2");
            if (errorCode < 0 || (msg != null && !msg.isEmpty())) {
                Toast.makeText(getActivity(), msg == null || msg.isEmpty() ? "委托失败" : msg, Toast.LENGTH_SHORT).show();
            }
            // a 反手's close: watched until it fills (updateBottomLists), or cancelled after
            // KJFS_ZDCD_TIME_QH; refused, the 反手 ends
            if (requestNO == tradeOrderManager.mRequestCode[11] || tradeOrderManager.mKJFSRequestCodeArray.contains(requestNO)) {
                if (errorCode < 0) {
                    tradeOrderManager.setKJFSRuning(false);
                } else {
                    // Field 65 of the first record, the same field that cancelOrder passes to
                    // requestWTCD, is kept for the 反手 watch.
                    tradeOrderManager.mTradeWTBHArray.add(((JSONObject) ((JSONArray) json.get("data")).get(0)).getAsString("65"));
                    tradeOrderManager.startKJFS();
                }
            }
            // Orders and deals are queried again after every order answer, whether refused or not.
            tradeOrderManager.requestWTSynFlash();
        } else if (functionNO == 6014 || functionNO == 6019 || functionNO == 6013) {
            updateBottomLists();
        } else if (functionNO == 6012) {
            updateFunds();
        } else if (functionNO == 6044) {
            JSONArray rows = json == null ? null : (JSONArray) json.get("data");
            if (rows == null || rows.isEmpty()) {
                return;
            }
            // field 250: the lots the funds open; a buy fills slot 0, a sell slot 2
            int lots = (int) PbSTD.StringToValue(((JSONObject) rows.get(0)).getAsString("250"));
            if (requestNO == tradeOrderManager.mRequestCode[6]) {
                tradeOrderManager.mKMSL[0] = lots;
            } else if (requestNO == tradeOrderManager.mRequestCode[8]) {
                tradeOrderManager.mKMSL[2] = lots;
            }
            // Runs for any 6044 answer; a requestNO that matches neither slot leaves mKMSL as it
            // was.
            viewHolder.updateKMSLView(tradeOrderManager.mKMSL);
        }
    }

    /**
     * Shows the account's funds (equity, available, risk) and asks the lots they open again.
     */
    private void updateFunds() {
        tradeOrderManager.updateZJData();
        viewHolder.updateZJView();
        requestKMSL();
    }

    @Override
    public void onDataPush(JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode) {
        if (moduleId == 90000) {
            // a quote of the order contract
            if (tradeOrderManager.mOptionData != null && tradeOrderManager.getQHStockHQData(tradeOrderManager.mOptionData,
                    tradeOrderManager.mOptionData.MarketID, tradeOrderManager.mOptionData.ContractID, true)) {
                // Only when getQHStockHQData found the order contract's quote in this push.
                viewHolder.updateHQView(true, "", true, null);
                if (lotsWithoutPrice) {
                    // There is a price now, so the lots are asked again; requestKMSL then clears
                    // the flag once the price field is set.
                    requestKMSL();
                }
            }
            if (bottomIndex == 0) {
                // Positions are redrawn on every quote while their tab shows; the current trade
                // data has to exist here.
                positionView.updateData(PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock(), false, false);
            }
        } else if (moduleId == 90002) {
            updateBottomLists();
            // A funds push also refreshes the funds, after the lists.
            if (functionNO == 6012) {
                updateFunds();
            }
        }
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject json, int moduleId, int reservId, int functionNO, int size, int requestNO, int errorCode) {
        if (msg.what == MSG_POSITION_SELECTED) {
            selectPosition(msg.arg1);
        } else if (msg.what == MSG_CANCEL_ORDER) {
            cancelOrder(msg.arg1);
        } else if (msg.what == MSG_CLOSE_ALL || msg.what == MSG_REVERSE) {
            closeAll(msg.arg1, msg.what == MSG_REVERSE);
        } else if (msg.what == MSG_QUOTE && positionAt(msg.arg1) != null) {
            PbYTZUtils.turnToDetailPage(getActivity(), quoteOf(positionAt(msg.arg1)));
        }
    }

    /**
     * A tapped position becomes the order contract, and the order view's close button, its price
     * and 可平 follow it (mCCSelectedIndex).
     */
    private void selectPosition(int position) {
        JSONObject row = positionAt(position);
        if (row == null) {
            return;
        }
        StringBuffer hqCode = new StringBuffer();
        // A position row carries the trade market (54) and code (63); a result of 0 or less means
        // there is no quote market, and nothing changes.
        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(row.getAsString("54"), row.getAsString("63"), hqCode, null);
        if (hqMarket <= 0) {
            return;
        }
        // Set before selectContract, so the view it updates follows this row.
        tradeOrderManager.mCCSelectedIndex = position;
        selectContract(new PbCodeInfo((short) hqMarket, hqCode.toString()));
    }

    /** The row at position of the positions list; null when there is none. */
    private JSONObject positionAt(int position) {
        JSONObject holdStock = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
        JSONArray rows = holdStock == null ? null : (JSONArray) holdStock.get("data");
        // Gives null for no data or an out-of-range position; every caller returns on null.
        return rows == null || position < 0 || position >= rows.size() ? null : (JSONObject) rows.get(position);
    }

    /** The quote of a position's contract. */
    private PbStockRecord quoteOf(JSONObject row) {
        StringBuffer hqCode = new StringBuffer();
        int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(row.getAsString("54"), row.getAsString("63"), hqCode, null);
        // A fresh record, so the order view's contract record is not touched.
        PbStockRecord quote = new PbStockRecord();
        tradeOrderManager.getQHStockHQData(quote, (short) hqMarket, hqCode.toString(), false);
        return quote;
    }

    /**
     * 全平 closes the available lots of the position at position (平今 for a row of today's lots
     * where the market keeps them) at the price of the 全平 setting (交易设置); 反手 (reverse)
     * closes them at the 反手 setting's price and, once that has filled, opens as many the other
     * way. Both are confirmed first when 下单确认 is on.
     */
    private void closeAll(int position, final boolean reverse) {
        JSONObject row = positionAt(position);
        if (row == null) {
            return;
        }
        final PbTradeLocalRecord close = new PbTradeLocalRecord();
        final PbTradeLocalRecord open = new PbTradeLocalRecord();
        // Close and open share market, code, lots and side; only their 开平 differs, so the open
        // trades in the same direction as the close.
        close.mMarketCode = open.mMarketCode = row.getAsString("54");
        close.mStockCode = open.mStockCode = row.getAsString("63");
        close.mWTSL = open.mWTSL = row.getAsString("137");
        // field 112: 0 a long position, closed by a sell, which then opens a short
        close.mMMLB = open.mMMLB = "0".equals(row.getAsString("112")) ? MMLB_SELL : MMLB_BUY;
        close.mKPBZ = PbTradeData.IsTradeMarketSupportPingJin(close.mMarketCode) && "1".equals(row.getAsString("503"))
                ? KPBZ_CLOSE_TODAY : KPBZ_CLOSE;
        open.mKPBZ = KPBZ_OPEN;
        close.mGDZH = open.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(close.mMarketCode);
        close.mXWH = open.mXWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(close.mMarketCode);
        // Both legs take '0', not the order view's getSJType().
        close.mSJType = open.mSJType = '0';
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                reverse ? "DefaultKJFSMode_QH" : "DefaultQuanPingMode_QH", 0);
        // Both legs take the price worked out for the close's side.
        close.mWTPrice = open.mWTPrice = tradeOrderManager.getPriceBySettings(mode, quoteOf(row), close.mMMLB, !reverse);
        if (!confirming()) {
            sendCloseAll(reverse, close, open);
            return;
        }
        confirmOrders(row.getAsString("64"), close.mStockCode, reverse ? "确认快捷反手" : "确认全部平仓",
                v -> sendCloseAll(reverse, close, open), reverse ? new PbTradeLocalRecord[]{close, open} : new PbTradeLocalRecord[]{close});
    }

    /**
     * Sends a 全平, or a 反手's close (refused while an earlier 反手 runs) with open as the order
     * that follows its fill.
     */
    private void sendCloseAll(boolean reverse, PbTradeLocalRecord close, PbTradeLocalRecord open) {
        // The stored legs and the watched order numbers are replaced only when no 反手 is running.
        if (reverse && !tradeOrderManager.mbKJFSRuning) {
            tradeOrderManager.mTradeRecordQBPC = close;
            tradeOrderManager.mTradeRecordKJFS = open;
            tradeOrderManager.mTradeWTBHArray.clear();
        }
        tradeOrderManager.requestWTWithFlag(close, !reverse, false, this);
        if (reverse) {
            // Marked after the send; a refused close clears it in onDataAllReturn.
            tradeOrderManager.setKJFSRuning(true);
        }
    }

    /**
     * Cancels the working order at position, asked to confirm first when 下单确认 is on.
     */
    private void cancelOrder(int position) {
        JSONArray orders = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        // The list is read again at the tap, so a row that has gone since is ignored.
        if (orders == null || position < 0 || position >= orders.size()) {
            return;
        }
        final JSONObject order = (JSONObject) orders.get(position);
        final PbTradeLocalRecord record = new PbTradeLocalRecord();
        record.mMarketCode = order.getAsString("54");
        // Only market (54) and 52 go on the record; the row's field 65 goes along to requestWTCD.
        record.mGDZH = order.getAsString("52");
        if (!confirming()) {
            tradeOrderManager.requestWTCD(record, order.getAsString("65"));
            return;
        }
        if (cancelDialog == null) {
            // One dialog is kept and cleared for each cancel; the button listeners capture this
            // call's record and order.
            cancelDialog = new PbAlertDialog(getActivity()).builder();
        }
        cancelDialog.clear();
        cancelDialog.setTitle("撤单确认")
                .setMsg(String.format("%s %s手 价格%s", order.getAsString("64"), order.getAsString("130"), order.getAsString("129")))
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tradeOrderManager.requestWTCD(record, order.getAsString("65"));
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    // ---------------------------------------------------------------- progress and refresh

    /**
     * Shows the waiting dialog while an order is on its way.
     */
    public void showProgress() {
        // Once the fragment is detached, there is no activity to build the dialog on.
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("委托提交中...");
            // Back only dismisses the dialog: no cancel listener is set.
            progressDialog.setCancelable(true);
        }
        // Shown once; calls made while it is showing do nothing.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Clears the FOK/FAK choice after an order that used it.
     */
    public void invalidateFAKFOK() {
        tradeOrderManager.resetFOKFAKStatus();
    }

    /**
     * Queries the account's funds, positions, orders and deals and the selected contract's
     * quotes again.
     */
    public void selfUpdate() {
        tradeOrderManager.requestZJ();
        tradeOrderManager.requestWTSynFlash();
        tradeOrderManager.requestDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also on resume, since the contract may have been changed elsewhere meanwhile.
        showCurrentContract();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being shown again inside the activity does not resume the fragment, so the contract is
        // refreshed here too.
        if (!hidden) {
            showCurrentContract();
        }
    }

    /**
     * Shows the account's current contract, which the contract picker (802311) and the quotes
     * tab (PbQHTradeStockFragment) set before this page shows again.
     */
    private void showCurrentContract() {
        // the contract may be one picked there, no tapped row's
        tradeOrderManager.mCCSelectedIndex = -1;
        // the order style and 自动开平 as stored now (the menu or the trade settings change them)
        tradeOrderManager.getTradeSettings();
        viewHolder.invalidateByCurrentKeysMode();
        tradeOrderManager.updateOptionDataForResume(viewHolder);
        if (tradeOrderManager.mOptionData != null) {
            viewHolder.updateHQView(true, "", false, null);
            viewHolder.setOrderBtnEnable(true);
            requestKMSL();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before the fragment goes, so the dialog does not outlive it.
        closeProgress();
        super.onDestroy();
    }

    @Override
    protected int getOwner() {
        // This page uses 802301 alike as owner, receiver and pager id.
        return 802301;
    }

    @Override
    protected int getReceiver() {
        return 802301;
    }

    @Override
    protected int getPagerId() {
        return 802301;
    }
}
