/*
 * Runs a stock order screen: the user picks a contract through a search box with custom keyboards
 * and a saved history, sets price and amount with custom keyboards and step buttons, and confirms
 * an order that goes through PbJYDataManager. Picking a code writes it to PbGlobalData as the
 * current option, reloads the quote into currentRecord, resubscribes quotes and schedules a count
 * request; the lower flipper shows one page (quote levels, holdings, orders, trend, self list, or
 * one of two credit lists). All replies and pushes come back to the single handler, which tells
 * requests apart by the numbers kept in requestCodes. currentCode, currentRecord, orderMode and
 * chaoYiMode are shared by nearly every method. initView must run before initData touches the
 * credit radios, and initData must run before any request because it allocates requestCodes.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbByteBuffer;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.PbViewFlipper;
import com.galrero.pbmobile.customui.PbZqCCView;
import com.galrero.pbmobile.customui.PbZqFZView;
import com.galrero.pbmobile.customui.PbZqGdPopWindow;
import com.galrero.pbmobile.customui.PbZqKCView;
import com.galrero.pbmobile.customui.PbZqKYView;
import com.galrero.pbmobile.customui.PbZqSelfView;
import com.galrero.pbmobile.customui.PbZqTrendFiveView;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbZqOrderCountKeyBoard;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.adapter.PbZQTradeSearchAdapter;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.apache.http.util.EncodingUtils;

/**
 * 证券交易下单
 */
public class PbZQTradeBuyFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
		RadioGroup.OnCheckedChangeListener
{
	public static final String TAG = "PbGPTradeBuyFragment";

	// 委托买入按钮标识
	public static final int Btn_WT_Buy = 0;
	// 委托卖出按钮标识
	public static final int Btn_WT_Sell = 1;

	// 信用账号特有委托界面的委托方式
	public static final int Btn_WT_BuyOpen = 100;
	public static final int Btn_WT_SellClose = 101;
	public static final int Btn_WT_SellOpen = 102;
	public static final int Btn_WT_BuyClose = 103;
	public static final int Btn_WT_Buy2Open = 104;
	public static final int Btn_WT_Sell2Ping = 105;
	public static final int Btn_WT_All = 104;

	/**
	 * Page indexes held in currentPage and mViewSwitcherIndex and compared by selectView, showView
	 * and the fling handler; VIEW_FZ and VIEW_KR have no radio of their own and are reached
	 * through the holdings radio when the credit trade type asks for them.
	 */
	public static final int VIEW_WD = 0;
	public static final int VIEW_CC = 1;
	public static final int VIEW_KC = 2;
	public static final int VIEW_ZS = 3;
	public static final int VIEW_ZX = 4;
	public static final int VIEW_FZ = 5;
	public static final int VIEW_KR = 6;

	/**
	 * Same values that the price keyboard's three quick keys pass to setOrderMode (0, 1, 2); the
	 * code compares orderMode against the raw numbers.
	 */
	public static final int PRICE_MODE_DSJ = 0;
	public static final int PRICE_MODE_ZXJ = 1;
	public static final int PRICE_MODE_GDJ = 2;

	/**
	 * searchByKey stops scanning once this many matches are collected, so later matches in
	 * allSearchItems are not listed.
	 */
	public static final int MAX_COUNT_SEARCH_RESULT = 100;
	/**
	 * Binary file read by loadHistory and written by saveHistory through PbFileService; both walk
	 * the same record layout, so a change to one must be made in the other.
	 */
	public static final String FILENAME_ZQ_SEARCH_HISTORY = "pb_zq_searchhistory.dat";
	/**
	 * Seconds the estimate popup stays up; showEstimateMoney multiplies it by 1000 for
	 * postDelayed.
	 */
	public static final int ESTIMATE_MONEY_POP_SHOW_TIME = 3;

	protected View mView;
	/**
	 * Set as the last step of initView; updateKMSLView and updateMoneyView return early until then
	 * because the TextViews they write are still null.
	 */
	private boolean viewReady = false;

	protected Button mBtnBuySell;
	/**
	 * true means the buy side: the count request, resetDefaultAmount and the select methods use
	 * the default amount when true and the held amount when false; initBuySellBtnView sets it to
	 * true.
	 */
	protected boolean mIsBuyOrSellView = true;
	/**
	 * Order type char chosen in requestWTClick; getOrderPriceText reads its direction through
	 * isSellDirection and submitOrder sends it unchanged.
	 */
	protected char mMMLB;
	/**
	 * Page id passed as owner and receiver with every request; initPageInfo sets both to 802101,
	 * and the timeout path dispatches its message with them.
	 */
	protected int mOwner;
	protected int mReceiver;
	protected RadioGroup mRzRqBuyChoose;
	protected RadioGroup mRzRqSellChoose;
	public ArrayList<String> mTradeWTBHArray;
	/**
	 * Request numbers of orders still waiting for a reply; the 6021 branch of the handler removes
	 * each reply's number and marks loading idle once the list is empty.
	 */
	public ArrayList<Integer> mWTRequestCodeArray;
	/**
	 * Index of the page last chosen by selectView, starting at VIEW_WD; currentPage changes only
	 * when showView actually swaps the flipper child.
	 */
	public int mViewSwitcherIndex = 0;

	private int currentPage = 0;

	/**
	 * currentCode is the contract being traded and currentRecord its latest quote copy; most price
	 * and order actions return early while currentRecord is null, and quote pushes replace it.
	 */
	private PbCodeInfo currentCode = null;
	private PbStockRecord currentRecord = null;
	/**
	 * Price step derived from the contract's decimal count in updatePriceUnit: priceDecimal 3
	 * gives unitValue 0.001; resetAll restores 2 and 0.01.
	 */
	private int priceDecimal = 2;
	private float unitValue = 0.01F;
	/**
	 * What the plus and minus amount buttons add or remove; updateAmountUnit refreshes it from
	 * getAmountStep.
	 */
	private int amountStep = 100;
	/**
	 * Row of holdStockCopy's data array that matches currentCode, cached by getHoldAmount; -1
	 * means search again, so every code change resets it.
	 */
	private int selectedIndex = -1;
	private JSONArray drwtArray;
	/**
	 * Deep copies of the last 7006 and 7106 replies; selectFZCode and selectKYCode index their
	 * data arrays by the row position sent from fzView and kyView.
	 */
	private JSONObject fzJson;
	private JSONObject kyJson;

	/**
	 * Picks the SZ or SH price-type table in applyPriceMode: 9 when currentRecord's market is
	 * 1001, otherwise 8; with no record loaded it keeps its last value, starting at 2, which takes
	 * the SH table.
	 */
	private int marketType = 2;

	// views
	private RelativeLayout zhChooseLayout;
	private TextView gudongText;
	private PbZqGdPopWindow gdPopWindow;
	/**
	 * Index into gdzhList of the account shown in gudongText; submitOrder sends that entry's
	 * mGdzh.
	 */
	private int gdIndex;
	private LinearLayout stockInfoLayout;

	private LinearLayout searchDownLayout;
	private RelativeLayout orderLayout;
	private PbAutoCompleteTextView optionInput;

	private Button searchCancelButton;
	private Button resetButton;

	private ImageView clearImage;
	private TextView stockNameText;
	private ImageView hqDetailImage;

	private TextView nowZdText;

	private PbAutoScaleTextView nowPriceView;

	private TextView sellPriceLabel;
	private PbAutoScaleTextView sellPriceView;

	private TextView buyPriceLabel;
	private PbAutoScaleTextView buyPriceView;

	private TextView ztPriceLabel;
	private PbAutoScaleTextView ztPriceView;

	private TextView dtPriceLabel;
	private PbAutoScaleTextView dtPriceView;
	private View priceTypeView;
	private TextView priceTypeText;
	private View reducePriceView;
	private View addPriceView;

	private TextView downMinText;
	private TextView upMinText;

	private View reduceAmountView;
	private View addAmountView;

	private TextView downMin2Text;
	private TextView upMin2Text;

	private EditText priceEdit;
	private EditText amountEdit;

	/**
	 * Estimate popup pieces, built once in showEstimatePopup and closed by dismissRunnable or
	 * dismissAllPopups.
	 */
	private LinearLayout popLayout;
	private TextView popText;
	private PopupWindow popWindow;

	private TextView maxBuyText;
	private TextView maxSellText;

	private TextView zzcLabel;
	private TextView zzcAmountText;
	private TextView kyLabel;
	private TextView kyAmountText;

	/**
	 * Label and value slots filled by updateMoneyView; zjRecords entries are written into them by
	 * the same index.
	 */
	private TextView[] zjLabels;
	private TextView[] zjValues;

	private RadioGroup viewChooseGroup;
	private RadioButton wdRadio;
	private RadioButton ccRadio;
	private RadioButton kcRadio;
	private RadioButton zsRadio;
	private RadioButton zxRadio;

	private RadioButton rzrqPtmrRadio;
	private RadioButton rzrqRzmrRadio;
	private RadioButton rzrqMqhqRadio;
	private RadioButton rzrqPtmcRadio;
	private RadioButton rzrqRqmcRadio;
	private RadioButton rzrqMqhkRadio;

	private GestureDetector gestureDetector;

	PbViewFlipper viewFlipper;
	private PbZqTrendFiveView trendFiveView;
	private PbZqCCView ccView;
	private PbZqFZView fzView;
	private PbZqKCView kcView;
	private PbZqSelfView selfView;
	private PbZqKYView kyView;

	/**
	 * holdStockCopy is a deep copy of the trade data's holdings; positions sent by the holdings
	 * page index into its data array, so it is replaced whenever that page is refreshed.
	 */
	private JSONObject holdStockJson;
	private JSONObject holdStockCopy;
	private JSONObject moneyJson;

	private ArrayList<PbGdzhData> gdzhList;
	private ArrayList<PbCodeInfo> selfCodeList;

	private float lastValue;
	private double lastPrice;

	/**
	 * -1 means a typed limit price; 0, 1 and 2 come from the keyboard's duishoujia, zuixinjia and
	 * guadanjia keys; higher values come from the price-type tables and are turned into a
	 * condition char by getPriceFlagChar.
	 */
	private int orderMode = -1;
	/**
	 * Applies only with orderMode 0 to 2: getOrderPriceText then moves the quoted price one
	 * unitValue step, up for buys and down for sells, and applyPriceMode shows the mode text with
	 * IDS_ChaoYi in place of its last character; setOrderMode always clears it.
	 */
	private boolean chaoYiMode = false;

	/**
	 * allSearchItems is the full code table for searching, searchResults the current matches, the
	 * same list object that searchAdapter displays.
	 */
	private ArrayList<PbStockSearchDataItem> allSearchItems;
	private ArrayList<PbStockSearchDataItem> searchResults;
	private PbZQTradeSearchAdapter searchAdapter;

	private PbStockDigitKeyBoard digitKeyBoard;
	private PbStockZMKeyBoard zmKeyBoard;

	private ListView fastSearchList;

	/**
	 * Ends with one null (or, after clearing, one blank item) that the history list shows as its
	 * clear-history row.
	 */
	private ArrayList<PbStockSearchDataItem> historyItems;
	private PbZQTradeSearchAdapter historyAdapter;

	private ListView historyList;
	private TextView historyTitle;

	private PbQqSJPopWindow priceTypePopWindow;
	private PbQQCodePriceKeyBoard priceKeyBoard;
	private PbZqOrderCountKeyBoard countKeyBoard;

	private PbTrendLineView trendLineView;

	private PbModuleObject hqModule;
	private PbModuleObject tradeModule;

	/**
	 * Request numbers kept to match replies: 0 requestTrend, 1 subscribeQuotes, 2
	 * requestHoldStock, 5 submitOrder, 6 and 7 requestKMSL, 12 the cancel dialog, 13
	 * requestHoldFZ, 14 requestHoldKR, 18 requestSjzyts; initData allocates 20 slots.
	 */
	private int[] requestCodes;
	/**
	 * klTimer delays the count request, pushTimer polls today's orders at pushInterval
	 * milliseconds.
	 */
	private Timer klTimer = null;
	private Timer pushTimer = null;
	private long pushInterval = 0L;

	private ArrayList<PbTradeZJRecord> zjRecords;

	/**
	 * [0] is shown in maxBuyText and [1] in maxSellText; the 6044 replies fill them and clearKmsl
	 * zeroes them.
	 */
	private int[] kmslValues;

	/**
	 * One dialog shared by cancel confirmation and order confirmation; each use dismisses it and
	 * calls clear before rebuilding its content.
	 */
	private PbAlertDialog cancelDialog;

	private ArrayList<PbTrendRecord> trendRecords;

	TextView bondsExpendableFund;
	TextView bondsOccupancyDays;
	/**
	 * Set by refreshStockName when the name item passes isBondsBackReverse; it swaps the lower
	 * layout, sizes amounts from VolUnit and sends orders through Request_GZWT.
	 */
	boolean bondsMode;
	/**
	 * Price text and direction captured by requestWTClick and sent by submitOrder after
	 * confirmation, so the order carries the price that was shown in the dialog.
	 */
	private String orderPriceText;
	private char buySellFlag;
	/**
	 * Sent by submitOrder as the disable argument, 1 when set and 0 otherwise.
	 */
	private boolean flagSet = false;
	private Dialog loadingDialog;
	/**
	 * false while an order or cancel reply is awaited; the timeout path reports -2000 only if it
	 * is still false when its delayed check runs.
	 */
	private boolean loadingIdle = true;
	private Timer timeoutTimer = null;

	/**
	 * Credit trade types: 0 to 2 live in mCurrentRZRQBuyType and 3 to 5 in mCurrentRZRQSellType;
	 * they pick the type char in requestKMSL and requestWTClick and which list the holdings radio
	 * shows.
	 */
	protected int ZQRQ_PTMR = 0;
	protected int ZQRQ_RZMR = 1;
	protected int ZQRQ_MQHQ = 2;
	protected int ZQRQ_PTMC = 3;
	protected int ZQRQ_RQMC = 4;
	protected int ZQRQ_MQHK = 5;
	protected int mCurrentRZRQBuyType = ZQRQ_PTMR;
	protected int mCurrentRZRQSellType = ZQRQ_PTMC;

	/**
	 * Posted by showEstimateMoney and removed by cancelEstimateDismiss; the activity checks come
	 * first because the post can run after the screen has gone.
	 */
	private final Runnable dismissRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (getActivity() == null || getActivity().isFinishing())
			{
				return;
			}
			if (getActivity().isDestroyed())
			{
				return;
			}
			if (popWindow != null && popWindow.isShowing())
			{
				popWindow.dismiss();
			}
		}
	};

	/**
	 * Shows a modal dialog that cannot be cancelled and arms the reply timeout; dissmissProgress
	 * runs first and nulls a showing dialog, so a fresh Dialog is built on the current top
	 * activity each time.
	 */
	protected void showProgress()
	{
		dissmissProgress();
		// Marked busy before showing so a timeout can be reported; reply branches set it back to
		// true before dismissing.
		loadingIdle = false;

		if (loadingDialog == null)
		{
			loadingDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
			loadingDialog.setContentView(R.layout.pb_send_loading);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();

		startTimeoutTimer();
	}

	/**
	 * Cancels the timeout and closes a showing dialog but leaves loadingIdle alone, so callers
	 * that received a reply set it to true first.
	 */
	protected void dissmissProgress()
	{
		if (timeoutTimer != null)
		{
			timeoutTimer.cancel();
		}

		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * 委托超时后若仍未收到应答，发出超时消息
	 */
	private void startTimeoutTimer()
	{
		if (timeoutTimer != null)
		{
			timeoutTimer.cancel();
		}
		timeoutTimer = null;

		timeoutTimer = new Timer();
		// Fires once after getWtTimeout() seconds, e.g. 10 gives 10000 ms; a new call cancels the
		// earlier timer first.
		timeoutTimer.schedule(
				new TimerTask()
				{
					@Override
					public void run()
					{
						// The TimerTask runs on the timer thread, so the UI work is posted to
						// handler and checked again after 500 ms on the main thread.
						if (handler != null)
						{
							handler.postDelayed(
									new Runnable()
									{
										@Override
										public void run()
										{
											if (getActivity() == null || getActivity().isFinishing())
											{
												return;
											}
											if (getActivity().isDestroyed())
											{
												return;
											}
											dissmissProgress();
											// A reply arriving during the delay has already set
											// loadingIdle true, so no timeout is reported for it.
											if (!loadingIdle)
											{
												// The timeout is fed back through the handler as net
												// message -2000 with the current trade connection's
												// cid.
												handler.dispatchNetMsg(-2000, mOwner, mReceiver,
														PbJYDataManager.getInstance().getCurrentTradeData().cid);
											}
										}
									},
									500L
							);
						}
					}
				},
				PbGlobalData.getInstance().getWtTimeout() * 1000
		);
	}

	/**
	 * Single entry for quote pushes, network replies and taps forwarded by the flipper pages;
	 * msg.what picks the kind, then functionNO and the requestNO stored in requestCodes pick the
	 * branch.
	 */
	PbHandler handler = new PbHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Messages the base class rejects are dropped here.
			if (!preHandleMessage(msg))
			{
				return;
			}

			Bundle bundle = msg.getData();

			if (bundle == null)
			{
				return;
			}

			int moduleId = bundle.getInt("moduleId");
			int reservId = bundle.getInt("reservId");
			int requestNo = bundle.getInt("requestNO");
			int fieldId = bundle.getInt("functionNO");

			// 交易模块的消息只处理当前连接
			if (moduleId == 90002 && reservId != PbJYDataManager.getInstance().getCurrentCid())
			{
				return;
			}

			switch (msg.what)
			{
			// A price string from a page arrives in msg.obj and becomes a typed limit price;
			// counts are cleared and requested again 100 ms later for the new price.
			case 1:
			{
				String messageObj = (String) msg.obj;
				if (currentRecord == null || TextUtils.isEmpty(messageObj))
				{
					return;
				}
				priceEdit.setText(messageObj);
				orderMode = -1;
				// setOrderMode also clears chaoYiMode and turns off the keyboard's chaoyi key.
				setOrderMode(-1);
				clearKmsl();
				scheduleKmslRequest(100);
			}
				break;
			// The dialog has only one button, which switches to page 802002 through PbUIManager.
			case 504:
				new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("在线时间超时，请重新登录")
						.setCancelable(false).setCanceledOnTouchOutside(false)
						.setPositiveButton("确认", new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent switchIntent = new Intent();
								switchIntent.putExtra("pageId", 802002);
								PbUICommand command = new PbUICommand(802002, mActivity, switchIntent, true);
								PbUIManager.getInstance().execUICommand(command);
							}
						}).show();
				break;
			// Network replies; every branch returns, so a function number is handled by the first
			// branch whose test it passes.
			case 1000:
			{
				JSONObject obj = (JSONObject) bundle.getSerializable("jData");
				if (obj == null)
				{
					return;
				}
				// Field "1" is the result code; every branch treats a negative value as failure
				// and shows field "2" as the message.
				int result = PbSTD.StringToInt(obj.getAsString("1"));

				// Only the reply to the latest requestTrend is used; trendRecords comes from
				// PbGlobalData.getTrendDataArray, so it is refilled in place rather than replaced.
				if (requestCodes[0] == requestNo && fieldId == 11)
				{
					ArrayList<PbTrendRecord> trendDataArray = PbHQDataManager.getInstance()
							.parseHQTrendData(obj, currentRecord);
					if (trendDataArray != null)
					{
						trendRecords.clear();
						trendRecords.addAll(trendDataArray);
					}
					if (currentPage == VIEW_ZS)
					{
						trendLineView.updateAllView();
					}
					return;
				}
				// Reply to the latest requestHoldStock: updateChiCang(true) takes a new copy,
				// hands it to ccView and resubscribes quotes for the held codes.
				if (requestCodes[2] == requestNo && fieldId == 6014)
				{
					updateChiCang(true);
					return;
				}
				if (fieldId == 6012)
				{
					refreshMoneyData();
					updateMoneyView();
					return;
				}
				// Count replies: the one matching requestCodes[6] sets kmslValues[0] from field
				// 250 and, outside VIEW_KR, [1] from the held amount; the one matching
				// requestCodes[7] sets [1] alone.
				if (fieldId == 6044)
				{
					if (result >= 0)
					{
						JSONArray propArr = (JSONArray) obj.get("data");
						if (propArr != null && propArr.size() > 0)
						{
							JSONObject gIndexObj = (JSONObject) propArr.get(0);
							if (requestCodes[6] == requestNo)
							{
								float kcount = PbSTD.StringToValue(gIndexObj.getAsString("250"));
								// The cast truncates, so 1234.9 becomes 1234.
								kmslValues[0] = (int) kcount;
								if (mViewSwitcherIndex != VIEW_KR)
								{
									kmslValues[1] = getHoldAmount();
								}
							}
							else if (requestCodes[7] == requestNo)
							{
								float kcount = PbSTD.StringToValue(gIndexObj.getAsString("250") == null ? "0" : gIndexObj.getAsString("250"));
								kmslValues[1] = (int) kcount;
							}
							updateKMSLView(kmslValues);
						}
					}
					return;
				}

				// 委托应答
				if (fieldId == 6021 || (fieldId == 9124 && (requestNo == requestCodes[5]
						|| requestNo == requestCodes[10] || requestNo == requestCodes[11])))
				{
					// Marking idle before dismissing stops a timeout already posted to handler
					// from reporting -2000 for this order.
					loadingIdle = true;
					dissmissProgress();

					if (result >= 0)
					{
						// Today's orders are requested again so the orders page picks up the new
						// one.
						requestDRWT();

						JSONArray propArr = (JSONArray) obj.get("data");
						String orderID = "";
						if (propArr != null && propArr.size() > 0)
						{
							JSONObject gIndexObj = (JSONObject) propArr.get(0);
							if (gIndexObj != null)
							{
								orderID = gIndexObj.getAsString("65");
							}
						}
						// The order number comes from field 65 of the first data row; with no data
						// the toast shows an empty number.
						String tips = String.format("委托编号：%s", orderID);
						Toast.makeText(mActivity, tips, Toast.LENGTH_SHORT).show();
						return;
					}
					String flagMsg = obj.getAsString("2");
					showMessageDialog(flagMsg);
					return;
				}
				// On success the list from requestHoldKR is asked for again.
				if (fieldId == 6021 && requestNo == requestCodes[14])
				{
					loadingIdle = true;
					dissmissProgress();
					if (result >= 0)
					{
						requestHoldKR();
						return;
					}
					String flagMsg = obj.getAsString("2");
					showMessageDialog(flagMsg);
					return;
				}
				if (fieldId == 6021)
				{
					if (mWTRequestCodeArray.size() > 0 && mWTRequestCodeArray.contains(requestNo))
					{
						// Each reply rearms the timeout for the orders still pending and removes
						// its own number; loadingIdle turns true only when none remain.
						startTimeoutTimer();

						mWTRequestCodeArray.remove(Integer.valueOf(requestNo));
						if (mWTRequestCodeArray.size() == 0)
						{
							loadingIdle = true;
						}
						dissmissProgress();
					}
					if (result >= 0)
					{
						requestDRWT();

						JSONArray propArr = (JSONArray) obj.get("data");
						String orderID = "";
						if (propArr != null && propArr.size() > 0)
						{
							JSONObject gIndexObj = (JSONObject) propArr.get(0);
							if (gIndexObj != null)
							{
								orderID = gIndexObj.getAsString("65");
							}
						}
						String tips = String.format("委托编号：%s", orderID);
						Toast.makeText(mActivity, tips, Toast.LENGTH_SHORT).show();
						return;
					}
					loadingIdle = true;
					dissmissProgress();

					String flagMsg = obj.getAsString("2");
					showMessageDialog(flagMsg);
					return;
				}
				// Reply to requestDRWT: the cached order list is reloaded from GetDRWT_CD and
				// drawn only if the orders page is up, then money and holdings are requested
				// again.
				if (fieldId == 6019)
				{
					loadingIdle = true;
					dissmissProgress();

					if (PbJYDataManager.getInstance().getCurrentTradeData() == null)
					{
						return;
					}
					drwtArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
					if (currentPage == VIEW_KC)
					{
						updateKCView();
					}
					requestMoney();
					requestHoldStock(null, null);
					// 买券还券 and 融券卖出: their lists (the short sales owed, the shares left to
					// borrow), which an order and a deal change too
					if (mViewSwitcherIndex == VIEW_FZ)
					{
						requestHoldFZ();
					}
					else if (mViewSwitcherIndex == VIEW_KR)
					{
						requestHoldKR();
					}
					return;
				}
				// Cancel reply; whatever the result, requestDRWT runs 1500 ms later to reload the
				// orders.
				if (fieldId == 6022)
				{
					loadingIdle = true;
					dissmissProgress();

					String flagMsg = obj.getAsString("2");
					if (result < 0)
						Toast.makeText(mActivity, flagMsg, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();

					postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							requestDRWT();
						}
					}, 1500L);
					return;
				}
				// List for the FZ page; fzJson keeps the deep copy that selectFZCode later
				// indexes, so it must be updated together with the rows given to fzView.
				if (fieldId == 7006)
				{
					String flagMsg = obj.getAsString("2");
					if (result < 0)
					{
						Toast.makeText(mActivity, flagMsg, Toast.LENGTH_SHORT).show();
						return;
					}
					if (fzView != null)
					{
						JSONArray array = (JSONArray) obj.get("data");
						fzJson = PbTradeData.deepCopy(obj);
						fzView.updateData(array);
					}
					return;
				}
				// Same as the 7006 branch for the KR page; kyJson is what selectKYCode indexes.
				if (fieldId == 7106)
				{
					String flagMsg = obj.getAsString("2");
					if (result < 0)
					{
						Toast.makeText(mActivity, flagMsg, Toast.LENGTH_SHORT).show();
						return;
					}
					if (kyView != null)
					{
						JSONArray array = (JSONArray) obj.get("data");
						kyJson = PbTradeData.deepCopy(obj);
						kyView.updateData(array);
					}
					return;
				}
				// Only the reply to requestSjzyts is used; field 915 of its first row is shown as
				// the occupancy days.
				if (fieldId == 9133)
				{
					JSONArray propArr = (JSONArray) obj.get("data");
					if (propArr != null && propArr.size() > 0)
					{
						JSONObject gIndexObj = (JSONObject) propArr.get(0);
						if (requestCodes[18] == requestNo)
						{
							int sjzyts = PbSTD.StringToInt(gIndexObj.getAsString("915"));
							setOccupancyDays(sjzyts);
						}
					}
					return;
				}
				// Bonds order reply: success only reloads the order list, failure shows field "2".
				if (fieldId == 9124 && requestNo == requestCodes[5])
				{
					loadingIdle = true;
					dissmissProgress();
					if (result >= 0)
					{
						requestDRWT();
						return;
					}
					String flagMsg = obj.getAsString("2");
					showMessageDialog(flagMsg);
				}
				return;
			}
			// Accepted and ignored.
			case 1001:
			case 1003:
			case 1004:
				return;
			// Quote pushes from module 90000: the visible page is refreshed, currentRecord is
			// reloaded from the quote cache, and today's orders are checked to decide whether to
			// start polling them.
			case 1002:
			{
				if (PbJYDataManager.getInstance().getCurrentTradeData() == null)
				{
					return;
				}
				if (moduleId == 90000)
				{
					if (currentPage == VIEW_ZX && selfView != null)
					{
						selfView.updateData();
					}
					if (currentPage == VIEW_CC)
					{
						updateChiCang(false);
					}
					// Read into a fresh record so a failed lookup leaves the previous
					// currentRecord in place.
					PbStockRecord copyItem = new PbStockRecord();
					if (currentCode != null && PbHQDataManager.getInstance().getHQData_Other()
							.getData(copyItem, currentCode.MarketID, currentCode.ContractID, false))
					{
						currentRecord = copyItem;
						if (currentPage == VIEW_ZS && trendLineView != null)
						{
							trendLineView.updateData(currentRecord, null);
							trendLineView.updateAllView();
						}
						// onlyPriceUpdate true keeps the code field and stock name as they are
						// while the prices change.
						updateHQView("", false, true);
						updateTrendFiveView();
					}
					PbStockRecord rDrwtItem = new PbStockRecord();
					JSONArray drwtArr = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
					if (drwtArr == null)
					{
						return;
					}
					for (int i = 0; i < drwtArr.size(); i++)
					{
						JSONObject drwtJson = (JSONObject) drwtArr.get(i);
						String tradeMarket = drwtJson.getAsString("54");
						String tradeCode = drwtJson.getAsString("63");
						StringBuffer hqCodeBuf = new StringBuffer();
						// Each order's trade market and code are turned into the quote market id
						// and code so the quote cache can be searched.
						int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode,
								hqCodeBuf, new StringBuffer());

						if (PbHQDataManager.getInstance().getHQData_Other()
								.getData(rDrwtItem, (short) hqMarket, hqCodeBuf.toString(), true)
								&& rDrwtItem.HQRecord.bNewUpdated)
						{
							long newPushInterval = getPushInterval(drwtJson, rDrwtItem);
							if (newPushInterval > 0L)
							{
								pushInterval = newPushInterval;
								startPushTimer();
								// Returns at the first order that needs polling; one timer serves
								// all of them.
								return;
							}
						}
					}
				}
				return;
			}
			// A holdings row was tapped; arg1 is its index into holdStockCopy's data array.
			case 100000:
			{
				int index = msg.arg1;
				selectHoldCode(index);
				return;
			}
			case 100003:
			{
				int index = msg.arg1;
				selectFZCode(index);
				return;
			}
			case 100004:
			{
				int index = msg.arg1;
				selectKYCode(index);
				return;
			}
			// A price type was chosen in the popup; an empty sjlx means the default, so the saved
			// default mode and chaoyi flag are reloaded.
			case 100010:
			{
				setOrderMode(-1);
				String sjlx = msg.getData().getString("sjlx");
				if (sjlx.isEmpty())
				{
					orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_ZQ", 0);
					chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_ZQ", false);
					// orderMode indexes sKjbjTypesSH directly, so the saved setting must be a
					// valid index into that table.
					applyPriceMode(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
				}
				else
				{
					applyPriceMode(sjlx);
				}
				clearKmsl();
				scheduleKmslRequest(100);
			}
				break;
			// An order row was tapped; arg1 indexes the trade data's GetDRWT_CD list.
			case 100011:
			{
				int index = msg.arg1;
				showCancelOrderDialog(index);
				return;
			}
			case 100020:
			{
				int index = msg.arg1;
				selectSelfCode(index);
				return;
			}
			default:
				return;
			}
		}
	};

	/**
	 * Shared by the digit and letter search keyboards; each character key appends its label to
	 * optionInput, which fires OptionTextWatcher and so runs searchByKey.
	 */
	private View.OnClickListener keyboardClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int childId = view.getId();
			String inputString = null;

			if (childId == R.id.btn_digit_0 || childId == R.id.btn_digit_1 || childId == R.id.btn_digit_2
					|| childId == R.id.btn_digit_3 || childId == R.id.btn_digit_4 || childId == R.id.btn_digit_5
					|| childId == R.id.btn_digit_6 || childId == R.id.btn_digit_7 || childId == R.id.btn_digit_8
					|| childId == R.id.btn_digit_9)
			{
				// The key's own label is the text added, so relabelling a key changes what it
				// types.
				inputString = ((TextView) view).getText().toString();

				if (optionInput.getText().length() == 0)
				{
					optionInput.setText(inputString);
				}
				else
				{
					if (inputString == null)
					{
						return;
					}
					inputString = optionInput.getText().toString() + inputString;
					optionInput.setText(inputString);
				}
			}
			else if (childId == R.id.btn_digit_600 || childId == R.id.btn_digit_601
					|| childId == R.id.btn_digit_000 || childId == R.id.btn_digit_002
					|| childId == R.id.btn_digit_300)
			{
				inputString = ((Button) view).getText().toString();

				if (optionInput.getText().length() == 0)
				{
					optionInput.setText(inputString);
				}
				else
				{
					if (inputString == null)
					{
						return;
					}
					inputString = optionInput.getText().toString() + inputString;
					optionInput.setText(inputString);
				}
			}
			else if (childId == R.id.btn_digit_confirm)
			{
				// Confirm closes the keyboard and leaves search mode without picking a code.
				digitKeyBoard.dismiss();
				setSearchMode(false);
			}
			else if (childId == R.id.btn_digit_back)
			{

			}
			else if (childId == R.id.btn_digit_ABC)
			{
				// Letter keyboard is created on first use and later only rebound to optionInput
				// with ResetKeyboard, then shown at the same anchor as the digit keyboard.
				digitKeyBoard.dismiss();
				if (zmKeyBoard == null)
				{
					zmKeyBoard = new PbStockZMKeyBoard(mActivity, keyboardClickListener, optionInput, false);
					zmKeyBoard.setOutsideTouchable(false);
					zmKeyBoard.setFocusable(false);
					zmKeyBoard.showAtLocation((View) mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down),
							Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
				}
				else
				{
					zmKeyBoard.ResetKeyboard(optionInput);
					zmKeyBoard.setOutsideTouchable(false);
					zmKeyBoard.setFocusable(false);
					zmKeyBoard.showAtLocation((View) mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down),
							Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
				}
			}
			else if (childId == R.id.btn_digit_clear)
			{
				if (optionInput.getText().length() <= 0)
				{
					return;
				}
				// Clearing the text also brings back the history list through searchByKey.
				optionInput.setText("");
			}
			else if (childId == R.id.btn_zm_a || childId == R.id.btn_zm_b || childId == R.id.btn_zm_c
					|| childId == R.id.btn_zm_d || childId == R.id.btn_zm_e || childId == R.id.btn_zm_f
					|| childId == R.id.btn_zm_g || childId == R.id.btn_zm_h || childId == R.id.btn_zm_i
					|| childId == R.id.btn_zm_j || childId == R.id.btn_zm_k || childId == R.id.btn_zm_l
					|| childId == R.id.btn_zm_m || childId == R.id.btn_zm_n || childId == R.id.btn_zm_o
					|| childId == R.id.btn_zm_p || childId == R.id.btn_zm_q || childId == R.id.btn_zm_r
					|| childId == R.id.btn_zm_s || childId == R.id.btn_zm_t || childId == R.id.btn_zm_u
					|| childId == R.id.btn_zm_v || childId == R.id.btn_zm_w || childId == R.id.btn_zm_x
					|| childId == R.id.btn_zm_y || childId == R.id.btn_zm_z)
			{
				inputString = ((Button) view).getText().toString();

				if (optionInput.getText().length() == 0)
				{
					optionInput.setText(inputString);
				}
				else
				{
					if (inputString == null)
					{
						return;
					}
					inputString = optionInput.getText().toString() + inputString;
					optionInput.setText(inputString);
				}
			}
			else if (childId == R.id.btn_zm_space)
			{
				inputString = ((Button) view).getText().toString();

				if (optionInput.getText().length() == 0)
				{
					optionInput.setText(inputString);
				}
				else
				{
					if (inputString == null)
					{
						return;
					}
					inputString = optionInput.getText().toString() + inputString;
					optionInput.setText(inputString);
				}
			}
			else if (childId == R.id.btn_zm_123)
			{
				// Mirror of the ABC key: back to the digit keyboard, created once and then reused.
				zmKeyBoard.dismiss();

				if (digitKeyBoard == null)
				{
					digitKeyBoard = new PbStockDigitKeyBoard(mActivity, keyboardClickListener, optionInput);
					digitKeyBoard.setOutsideTouchable(false);
					digitKeyBoard.setFocusable(false);
					digitKeyBoard.showAtLocation((View) mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down),
							Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
				}
				else
				{
					digitKeyBoard.ResetKeyboard(optionInput);
					digitKeyBoard.setOutsideTouchable(false);
					digitKeyBoard.setFocusable(false);
					digitKeyBoard.showAtLocation((View) mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down),
							Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
				}
			}
			else if (childId == R.id.btn_zm_confirm)
			{
				zmKeyBoard.dismiss();
				setSearchMode(false);
			}
		}
	};

	/**
	 * Handles both the price and the count keyboard. Count keys edit amountEdit and return early;
	 * price keys switch to a typed price and fall through to the end, where the count request is
	 * rescheduled 100 ms later for the new price.
	 */
	public View.OnClickListener itemsOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int childId = v.getId();
			String inputString = null;
			if (childId == R.id.btn_price_0 || childId == R.id.btn_price_1 || childId == R.id.btn_price_2
					|| childId == R.id.btn_price_3 || childId == R.id.btn_price_4 || childId == R.id.btn_price_5
					|| childId == R.id.btn_price_6 || childId == R.id.btn_price_7 || childId == R.id.btn_price_8
					|| childId == R.id.btn_price_9)
			{
				inputString = ((Button) v).getText().toString();
				// Digits append only to a typed price; while a quick mode is active priceEdit
				// holds mode text, so the first digit replaces it, e.g. mode 1 then key 5 gives
				// "5".
				if (priceEdit.getText().length() != 0 && orderMode == -1)
				{
					if (inputString != null)
					{
						inputString = priceEdit.getText().toString() + inputString;
						priceEdit.setText(inputString);
					}
				}
				else
				{
					priceEdit.setText(inputString);
				}
				setOrderMode(-1);
				orderMode = -1;
				// Typing a digit always returns the label and popup to the limit price entry and
				// re-enables the price step buttons.
				priceTypeText.setText(mActivity.getResources().getString(R.string.IDS_QQ_XianzJia));
				if (priceTypePopWindow != null)
				{
					priceTypePopWindow.setCurrentSelected(0);
					if (priceTypePopWindow.isShowing())
					{
						priceTypePopWindow.dismiss();
					}
				}
				addPriceView.setEnabled(true);
				reducePriceView.setEnabled(true);
			}
			else if (childId == R.id.btn_count_1 || childId == R.id.btn_count_2 || childId == R.id.btn_count_3
					|| childId == R.id.btn_count_4 || childId == R.id.btn_count_5 || childId == R.id.btn_count_6
					|| childId == R.id.btn_count_7 || childId == R.id.btn_count_8 || childId == R.id.btn_count_9
					|| childId == R.id.btn_count_0 || childId == R.id.btn_count_00)
			{
				// Count keys always append, including the two-character "00" key.
				inputString = ((Button) v).getText().toString();
				if (inputString == null)
				{
					return;
				}
				inputString = amountEdit.getText().toString() + inputString;
				amountEdit.setText(inputString);
				return;
			}
			else if (childId == R.id.btn_price_point)
			{
				inputString = ((Button) v).getText().toString();
				if (priceEdit.getText().length() != 0 && orderMode == -1)
				{
					if (inputString != null)
					{
						inputString = priceEdit.getText().toString() + inputString;
						priceEdit.setText(inputString);
					}
				}
				else
				{
					priceEdit.setText(inputString);
				}
				setOrderMode(-1);
				orderMode = -1;
			}
			else if (childId == R.id.btn_price_clear)
			{
				priceEdit.setText("");
				setOrderMode(-1);
				orderMode = -1;
			}
			else if (childId == R.id.btn_count_clear)
			{
				amountEdit.setText("");
				return;
			}
			else if (childId == R.id.btn_price_del)
			{
				// With a quick mode active priceEdit holds mode text, so delete clears it instead
				// of trimming one character.
				if (orderMode != -1)
				{
					priceEdit.setText("");
				}
				else if (priceEdit.getText().length() > 0)
				{
					inputString = priceEdit.getText().toString();
					inputString = inputString.substring(0, inputString.length() - 1);
					priceEdit.setText(inputString);
				}
				setOrderMode(-1);
				orderMode = -1;
			}
			else if (childId == R.id.btn_count_del)
			{
				if (amountEdit.getText().length() <= 0)
				{
					return;
				}
				inputString = amountEdit.getText().toString();
				inputString = inputString.substring(0, inputString.length() - 1);
				amountEdit.setText(inputString);
				return;
			}
			else if (childId == R.id.btn_price_wc)
			{
				// Done closes the keyboard and shows the estimate for the amount currently
				// entered.
				priceKeyBoard.dismiss();

				int count = PbSTD.StringToInt(amountEdit.getText().toString());
				showEstimateMoney(count);
				return;
			}
			else if (childId == R.id.btn_count_wc)
			{
				countKeyBoard.dismiss();

				int count = PbSTD.StringToInt(amountEdit.getText().toString());
				showEstimateMoney(count);
				return;
			}
			else if (childId == R.id.btn_count_first)
			{
				// The four preset keys go through setFixAmountContent, which decides by the
				// keyboard's input type how to fill the amount.
				setFixAmountContent(0);
				return;
			}
			else if (childId == R.id.btn_count_second)
			{
				setFixAmountContent(1);
				return;
			}
			else if (childId == R.id.btn_count_third)
			{
				setFixAmountContent(2);
				return;
			}
			else if (childId == R.id.btn_count_fourth)
			{
				setFixAmountContent(3);
				return;
			}
			else if (childId == R.id.btn_price_duishoujia)
			{
				// Quick price keys only set orderMode and return before the reschedule at the end.
				setOrderMode(0);
				return;
			}
			else if (childId == R.id.btn_price_zuixinjia)
			{
				setOrderMode(1);
				return;
			}
			else if (childId == R.id.btn_price_guadanjia)
			{
				setOrderMode(2);
				return;
			}
			else if (childId == R.id.btn_price_chaojia && priceKeyBoard.getChaoYiEnable())
			{
				if (!chaoYiMode)
				{
					chaoYiMode = true;
				}
				String modeText = PbQqSJPopWindow.sKjbjTypesSH[orderMode];
				applyPriceMode(modeText);
			}
			else
			{
				return;
			}
			scheduleKmslRequest(100);
		}
	};

	/**
	 * 显示委托提示框
	 */
	private PbAlertDialog alertDialog;

	/**
	 * One dialog is reused; if it is already showing only its message is replaced, so a second
	 * failure overwrites the first.
	 */
	private void showMessageDialog(String str)
	{
		if (alertDialog == null)
			alertDialog = new PbAlertDialog(mActivity).builder();
		if (alertDialog.isShowing())
		{
			alertDialog.setMsg(str);
		}
		else
		{
			alertDialog.setTitle("委托").setMsg(str).setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{

						}
					}).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates the layout, finds every view and wires listeners, then puts one first page in the
	 * flipper chosen by mViewSwitcherIndex: 0 gives the quote levels, anything else holdings.
	 */
	@Override
	public View initView()
	{
		mView = mActivity.getLayoutInflater().inflate(R.layout.pb_jy_zq_buy_frag, null);

		gudongText = (TextView) mView.findViewById(R.id.tv_zq_chose_gudong);
		zhChooseLayout = (RelativeLayout) mView.findViewById(R.id.zq_zh_choose_lay);
		// A new account popup is built on every tap from the current gdzhList, so accounts loaded
		// later appear.
		zhChooseLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gdPopWindow = new PbZqGdPopWindow(mActivity, gdzhList, gudongText,
						new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
								selectGdzh(position);
								if (gdPopWindow != null)
								{
									gdPopWindow.dismiss();
								}
							}
						});
				gdPopWindow.showAsDropDown(gudongText, 0, 0);
			}
		});
		stockInfoLayout = (LinearLayout) mView.findViewById(R.id.llayout_zq_jy_stock_info);
		searchDownLayout = (LinearLayout) mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down);
		orderLayout = (RelativeLayout) mView.findViewById(R.id.llayout_zq_jy_order_view);
		searchCancelButton = (Button) mView.findViewById(R.id.zq_search_cancel);
		searchCancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setSearchMode(false);
				if (digitKeyBoard != null)
				{
					digitKeyBoard.dismiss();
				}
			}
		});
		setSearchMode(false);
		initSearch();

		stockNameText = (TextView) mView.findViewById(R.id.zq_jy_tv_stock_name);

		hqDetailImage = (ImageView) mView.findViewById(R.id.zq_jy_iv_hq_detail);
		hqDetailImage.setOnClickListener(this);
		refreshStockName();
		nowPriceView = (PbAutoScaleTextView) mView.findViewById(R.id.zq_jy_tv_nowprice);
		nowZdText = (TextView) mView.findViewById(R.id.zq_jy_tv_nowzd);

		sellPriceLabel = (TextView) mView.findViewById(R.id.zq_jy_tv_sellpricetext);
		sellPriceView = (PbAutoScaleTextView) mView.findViewById(R.id.zq_jy_tv_sellprice);

		buyPriceLabel = (TextView) mView.findViewById(R.id.zq_jy_tv_buypricetext);
		buyPriceView = (PbAutoScaleTextView) mView.findViewById(R.id.zq_jy_tv_buyprice);

		ztPriceLabel = (TextView) mView.findViewById(R.id.zq_jy_tv_ztpricetext);
		ztPriceView = (PbAutoScaleTextView) mView.findViewById(R.id.zq_jy_tv_ztprice);

		dtPriceLabel = (TextView) mView.findViewById(R.id.zq_jy_tv_dtpricetext);
		dtPriceView = (PbAutoScaleTextView) mView.findViewById(R.id.zq_jy_tv_dtprice);

		priceTypeView = mView.findViewById(R.id.pb_jy_zq_price_type);
		priceTypeView.setOnClickListener(this);
		priceTypeText = (TextView) mView.findViewById(R.id.tv_pb_jy_type_choose);
		reducePriceView = mView.findViewById(R.id.zq_reduceprice);
		reducePriceView.setOnClickListener(this);
		addPriceView = mView.findViewById(R.id.zq_addprice);
		addPriceView.setOnClickListener(this);

		reduceAmountView = mView.findViewById(R.id.zq_reduceamount);
		reduceAmountView.setOnClickListener(this);
		addAmountView = mView.findViewById(R.id.zq_addamount);
		addAmountView.setOnClickListener(this);

		downMinText = (TextView) mView.findViewById(R.id.zqdownmin);
		upMinText = (TextView) mView.findViewById(R.id.zqupmin);
		downMin2Text = (TextView) mView.findViewById(R.id.zqdownmin2);
		upMin2Text = (TextView) mView.findViewById(R.id.zqupmin2);

		priceEdit = (EditText) mView.findViewById(R.id.pb_zq_price);
		amountEdit = (EditText) mView.findViewById(R.id.pb_zq_amount);
		// The price watcher also gets amountEdit so a price change can re-estimate using the
		// entered amount; initPriceAmountInput adds a second watcher to both fields.
		priceEdit.addTextChangedListener(new ZQPriceTextWatcher(priceEdit, amountEdit));
		amountEdit.addTextChangedListener(new ZQAmountTextWatcher(amountEdit));

		maxBuyText = (TextView) mView.findViewById(R.id.jy_max_buy_amount);
		maxSellText = (TextView) mView.findViewById(R.id.jy_max_sell_amount);

		mBtnBuySell = (Button) mView.findViewById(R.id.btn_jy_zq_buy_sell);
		mBtnBuySell.setOnClickListener(this);

		rzrqPtmrRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_ptmr_radio);
		rzrqRzmrRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_rzmr_radio);
		rzrqMqhqRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_mqhq_radio);
		rzrqPtmcRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_ptmc_radio);
		rzrqRqmcRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_rqmc_radio);
		rzrqMqhkRadio = (RadioButton) mView.findViewById(R.id.pb_zq_rzrq_mqhk_radio);
		initBuySellBtnView();

		resetButton = (Button) mView.findViewById(R.id.btn_jy_zq_reset);
		resetButton.setOnClickListener(this);

		viewChooseGroup = (RadioGroup) mView.findViewById(R.id.pb_zq_xd_viewchoose);
		viewChooseGroup.setOnCheckedChangeListener(this);

		wdRadio = (RadioButton) mView.findViewById(R.id.pb_zq_wd_radio);
		ccRadio = (RadioButton) mView.findViewById(R.id.pb_zq_cc_radio);
		kcRadio = (RadioButton) mView.findViewById(R.id.pb_zq_kc_radio);
		zsRadio = (RadioButton) mView.findViewById(R.id.pb_zq_zs_radio);
		zxRadio = (RadioButton) mView.findViewById(R.id.pb_zq_zx_radio);

		viewFlipper = (PbViewFlipper) mView.findViewById(R.id.pb_zq_xd_flipper);

		viewFlipper.setOnTouchListener(this);
		viewFlipper.setLongClickable(true);
		zzcLabel = (TextView) mView.findViewById(R.id.pb_jy_zq_zzc);
		zzcAmountText = (TextView) mView.findViewById(R.id.pb_jy_zq_zzc_amount);
		kyLabel = (TextView) mView.findViewById(R.id.pb_jy_zq_ky);
		kyAmountText = (TextView) mView.findViewById(R.id.pb_jy_zq_ky_amount);
		zjLabels = new TextView[]{zzcLabel, kyLabel};
		zjValues = new TextView[]{zzcAmountText, kyAmountText};

		// Gives the base class the same handler that the pages and requests use.
		mBaseHandler = handler;

		if (mViewSwitcherIndex == 0)
		{
			wdRadio.setChecked(true);
			if (trendFiveView == null)
			{
				trendFiveView = new PbZqTrendFiveView(mActivity, handler);
			}
			currentPage = VIEW_WD;
			viewFlipper.addView(trendFiveView);
		}
		else
		{
			ccRadio.setChecked(true);
			if (ccView == null)
			{
				ccView = new PbZqCCView(mActivity, handler);
			}
			currentPage = VIEW_CC;
			viewFlipper.addView(ccView);
		}
		// Default price mode is applied after the price views exist because applyPriceMode writes
		// priceEdit and priceTypeText.
		initPriceAmountInput();
		loadDefaultOrderMode();
		gestureDetector = new GestureDetector(mActivity, new PbZqGestureListener());
		// Last step, so updates arriving earlier are ignored by the views that check it.
		viewReady = true;
		return mView;
	}

	/**
	 * The two states are exact opposites: search shows the result lists and cancel button and
	 * hides the account chooser, stock info and order form.
	 */
	private void setSearchMode(boolean searching)
	{
		if (searching)
		{
			zhChooseLayout.setVisibility(View.GONE);
			stockInfoLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.GONE);
			searchDownLayout.setVisibility(View.VISIBLE);
			searchCancelButton.setVisibility(View.VISIBLE);
		}
		else
		{
			zhChooseLayout.setVisibility(View.VISIBLE);
			stockInfoLayout.setVisibility(View.VISIBLE);
			orderLayout.setVisibility(View.VISIBLE);
			searchDownLayout.setVisibility(View.GONE);
			searchCancelButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the contract name and copies GroupFlag and GroupOffset from the name table into
	 * currentCode, which the later market conversions read; shows "----" when there is no usable
	 * code.
	 */
	private void refreshStockName()
	{
		// Cleared first and set again only when the name item passes isBondsBackReverse, so
		// switching to a stock leaves bonds mode.
		bondsMode = false;
		if (currentCode == null || currentCode.ContractID == null || currentCode.ContractID.isEmpty() || currentCode.MarketID == 0)
		{
			stockNameText.setText("----");
		}
		else
		{
			short market = currentCode.MarketID;
			String stockCode = currentCode.ContractID;
			PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(market);
			if (nameTable != null)
			{
				PbNameTableItem nameItem = new PbNameTableItem();
				nameTable.getItemData(nameItem, market, stockCode);
				stockNameText.setText(nameItem.ContractName);
				currentCode.GroupFlag = nameItem.GroupFlag;
				currentCode.GroupOffset = nameItem.GroupOffset;
				if (PbDataTools.isBondsBackReverse(nameItem))
				{
					bondsMode = true;
					onBondsModeChanged(bondsMode);
				}
				updateBondsReverseRepoView();
			}
		}
	}

	private void initSearch()
	{
		initSearchData();
		initSearchInput();
	}

	/**
	 * The list from getSearchCodeArrayByLoginType("0") replaces the empty one created first.
	 */
	private void initSearchData()
	{
		allSearchItems = new ArrayList<PbStockSearchDataItem>();
		allSearchItems = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("0");
		searchResults = new ArrayList<PbStockSearchDataItem>();

		loadHistory();
	}

	/**
	 * A tap on the code field clears it, blocks the system keyboard, shows the digit keyboard and
	 * enters search mode.
	 */
	private void initSearchInput()
	{
		optionInput = (PbAutoCompleteTextView) mView.findViewById(R.id.zq_jy_option_choose);
		optionInput.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_UP)
				{
					// Every tap starts from an empty field, which through OptionTextWatcher shows
					// the history list.
					optionInput.setText("");
					optionInput.setInputType(EditorInfo.TYPE_NULL);
					hideSoftInput(optionInput);

					if (digitKeyBoard == null)
					{
						digitKeyBoard = new PbStockDigitKeyBoard(mActivity, keyboardClickListener, optionInput);
					}
					else
					{
						digitKeyBoard.ResetKeyboard(optionInput);
					}
					digitKeyBoard.setOutsideTouchable(false);
					digitKeyBoard.setFocusable(false);
					digitKeyBoard.showAtLocation((View) mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down),
							Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);

					setSearchMode(true);
					if (optionInput.getText().length() > 0)
					{
						if (searchAdapter != null)
						{
							searchAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						if (historyAdapter != null)
						{
							historyAdapter.notifyDataSetChanged();
						}
					}
				}
				// Returns false so the EditText still takes focus and places its cursor.
				return false;
			}
		});
		optionInput.addTextChangedListener(new OptionTextWatcher(optionInput, optionInput));

		clearImage = (ImageView) mView.findViewById(R.id.zq_option_clear);
		clearImage.setOnClickListener(this);
		initSearchList();
	}

	/** 初始化搜索列表的控件 */
	private void initSearchList()
	{
		// Guarded so repeated calls reuse the lists; both adapters hold the same ArrayList objects
		// that searchByKey and loadHistory change in place, so notifyDataSetChanged is enough.
		if (fastSearchList == null)
		{
			fastSearchList = (ListView) mView.findViewById(R.id.fast_search_lv);
			searchAdapter = new PbZQTradeSearchAdapter(mActivity.getApplicationContext(), searchResults, false);
			fastSearchList.setAdapter(searchAdapter);
			fastSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					PbStockSearchDataItem dataItem = searchResults.get(position);
					// Only picks from the search results are added to history; picks from the
					// history list are not re-saved.
					addToHistory(dataItem);

					setSearchMode(false);

					PbCodeInfo resultCode = new PbCodeInfo(dataItem.market, dataItem.code);

					selectCode(resultCode);
					dismissSearchKeyboards();

					// 3 is VIEW_ZS; the trend page needs a new trend request for the new code.
					if (3 == mViewSwitcherIndex)
					{
						requestTrend();
					}
				}
			});

			// Any touch on the list closes the search keyboards; returning false lets scrolling
			// and item clicks go on.
			fastSearchList.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					dismissSearchKeyboards();
					return false;
				}
			});
		}
		if (historyList == null)
		{
			historyList = (ListView) mView.findViewById(R.id.lv_fast_search_history);
			historyAdapter = new PbZQTradeSearchAdapter(mActivity.getApplicationContext(), historyItems, true);
			historyList.setAdapter(historyAdapter);
			historyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					PbStockSearchDataItem dataItem;
					// 最后一项为清除历史记录
					if (position == historyItems.size() - 1)
					{
						// The last row is the null placeholder (or the blank item left after
						// clearing), shown as the clear-history entry.
						showClearHistoryDialog();
					}
					else
					{
						dataItem = historyItems.get(position);
						if (dataItem != null)
						{
							setSearchMode(false);

							PbCodeInfo resultCode = new PbCodeInfo(dataItem.market, dataItem.code);
							selectCode(resultCode);
						}
					}
					dismissSearchKeyboards();
					if (3 == mViewSwitcherIndex)
					{
						requestTrend();
					}
				}
			});
			historyList.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					dismissSearchKeyboards();
					return false;
				}
			});
		}
		historyTitle = (TextView) mView.findViewById(R.id.tv_history);
		historyTitle.setVisibility(View.VISIBLE);
	}

	private void dismissSearchKeyboards()
	{
		if (digitKeyBoard != null)
		{
			digitKeyBoard.dismiss();
		}
		if (zmKeyBoard != null)
		{
			zmKeyBoard.dismiss();
		}
	}

	/**
	 * 从保存历史搜索结果的文件中读取数据
	 */
	private int loadHistory()
	{
		if (historyItems == null)
		{
			historyItems = new ArrayList<PbStockSearchDataItem>();
		}
		// Cleared in place so historyAdapter keeps showing the same list object.
		historyItems.clear();

		PbFileService fileService = new PbFileService(mActivity.getApplicationContext());
		int fileSize = fileService.getFileSize(FILENAME_ZQ_SEARCH_HISTORY);
		// Sized from the file; a missing file is handled by the read result below.
		byte[] readBuf = new byte[fileSize + 1];

		int ret = fileService.readFile(FILENAME_ZQ_SEARCH_HISTORY, readBuf);
		if (ret == -1)
		{
			// The placeholder is added even when the read fails, so the list always ends with the
			// clear-history row.
			historyItems.add(null);
			return -1;
		}

		int offset = 0;
		short itemSize;
		// Layout: short count, then per record a short market, three length-prefixed UTF-8 strings
		// (code, extcode, name) and a short groupflag, matching the order saveHistory writes.
		itemSize = PbByteBuffer.getShort(readBuf, offset);
		offset += 2;

		String code;
		String name;
		String extcode;
		short market;
		int size;
		short groupflag;
		for (int i = 0; i < itemSize; i++)
		{
			// 市场代码
			market = PbByteBuffer.getShort(readBuf, offset);
			offset += 2;

			// 代码
			size = PbByteBuffer.getShort(readBuf, offset);
			offset += 2;
			byte[] codeBytes = new byte[size];
			PbByteBuffer.getBytes(readBuf, offset, codeBytes, 0, size);
			code = EncodingUtils.getString(codeBytes, "UTF-8");
			offset += size;
			// 扩展代码
			size = PbByteBuffer.getShort(readBuf, offset);
			offset += 2;
			byte[] extCodeBytes = new byte[size];
			PbByteBuffer.getBytes(readBuf, offset, extCodeBytes, 0, size);
			extcode = EncodingUtils.getString(extCodeBytes, "UTF-8");
			offset += size;
			// 名称
			size = PbByteBuffer.getShort(readBuf, offset);
			offset += 2;
			byte[] nameBytes = new byte[size];
			PbByteBuffer.getBytes(readBuf, offset, nameBytes, 0, size);
			name = EncodingUtils.getString(nameBytes, "UTF-8");
			offset += size;

			groupflag = PbByteBuffer.getShort(readBuf, offset);
			offset += 2;

			PbStockSearchDataItem tempItem = new PbStockSearchDataItem();
			tempItem.market = market;
			tempItem.code = code;
			tempItem.extcode = extcode;
			tempItem.name = name;
			tempItem.groupFlag = groupflag;

			// Records failing isStockZQ are skipped after being read, so the offset stays aligned
			// with the next record.
			if (PbDataTools.isStockZQ(tempItem.market, tempItem.groupFlag))
				historyItems.add(tempItem);
		}
		historyItems.add(null);

		return 0;
	}

	/**
	 * 加入历史记录并保存
	 */
	public void addToHistory(PbStockSearchDataItem dataItem)
	{
		if (historyItems == null)
		{
			historyItems = new ArrayList<PbStockSearchDataItem>();
		}
		boolean needAdd = true;
		for (int j = 0; j < historyItems.size() - 1; j++)
		{
			if (dataItem.code.equalsIgnoreCase(historyItems.get(j).code) && dataItem.market == historyItems.get(j).market)
			{
				needAdd = false;
				break;
			}
		}
		if (needAdd)
		{
			int size = historyItems.size();
			if (size > 0)
			{
				historyItems.add(size - 1, dataItem);
			}
			else
			{
				// An empty list gets the item and then the placeholder, keeping the
				// ends-with-placeholder rule.
				historyItems.add(dataItem);
				historyItems.add(null);
			}
		}
		saveHistory();
	}

	/**
	 * 删除历史记录文件
	 */
	private void deleteHistoryFile()
	{
		PbFileService fileService = new PbFileService(mActivity.getApplicationContext());
		int fileSize = fileService.getFileSize(FILENAME_ZQ_SEARCH_HISTORY);
		// A negative size is what getFileSize returns for a missing file, so there is nothing to
		// delete.
		if (fileSize < 0)
		{
			return;
		}
		fileService.deleteFile(FILENAME_ZQ_SEARCH_HISTORY);
	}

	/**
	 * 将历史搜索结果逐条写入文件
	 */
	private void saveHistory()
	{
		int offset = 0;
		PbStockSearchDataItem item;
		// The trailing placeholder is not written; 100 bytes are reserved per item plus 2 for the
		// count, and only offset bytes reach the file.
		int totalSize = historyItems.size() - 1;
		byte[] writeBuf = new byte[totalSize * 100 + 2];

		PbByteBuffer.putShort(writeBuf, offset, (short) totalSize);
		offset += 2;
		for (int i = 0; i < totalSize; i++)
		{
			item = historyItems.get(i);
			if (item != null)
			{
				// 市场代码
				PbByteBuffer.putShort(writeBuf, offset, item.market);
				offset += 2;

				// 代码
				byte[] codeBytes = item.code.getBytes();
				int len = codeBytes.length;
				PbByteBuffer.putShort(writeBuf, offset, (short) len);
				offset += 2;
				PbByteBuffer.putBytes(writeBuf, offset, codeBytes, 0, len);
				offset += len;

				// 扩展代码
				byte[] extCodeBytes = item.extcode.getBytes();
				len = extCodeBytes.length;
				PbByteBuffer.putShort(writeBuf, offset, (short) len);
				offset += 2;
				PbByteBuffer.putBytes(writeBuf, offset, extCodeBytes, 0, len);
				offset += len;

				// 名称
				byte[] nameBytes = item.name.getBytes();
				len = nameBytes.length;
				PbByteBuffer.putShort(writeBuf, offset, (short) len);
				offset += 2;
				PbByteBuffer.putBytes(writeBuf, offset, nameBytes, 0, len);
				offset += len;

				PbByteBuffer.putShort(writeBuf, offset, item.groupFlag);
				offset += 2;
			}
		}
		PbFileService fileService = new PbFileService(mActivity.getApplicationContext());
		try
		{
			fileService.saveToFile(FILENAME_ZQ_SEARCH_HISTORY, writeBuf, offset);
			PbLog.i("SearchActivity", "saveHistorySearchResultToFile Success!");
		}
		catch (Exception e)
		{
			// A failed save is only logged; the in-memory list keeps the new item.
			PbLog.e("SearchActivity", "saveHistorySearchResultToFile Error!");
		}
	}

	/**
	 * 根据关键字从搜索表中依次查找并将结果加入到结果列表中
	 *
	 * @param key
	 */
	private void searchByKey(String key)
	{
		PbStockSearchDataItem dataItem;
		searchResults.clear();

		if (key.length() != 0)
		{
			historyList.setVisibility(View.GONE);
			historyTitle.setVisibility(View.GONE);

			if (allSearchItems == null)
			{
				return;
			}

			for (int i = 0; i < allSearchItems.size(); i++)
			{
				dataItem = allSearchItems.get(i);
				// The key's first character picks the rule: a letter matches code or extcode by
				// prefix or suffix, or jianpin by containment, ignoring case; a digit matches code
				// by prefix or suffix; anything else matches the name. Key "600" matches "600519"
				// by prefix and "100600" by suffix.
				char c = key.charAt(0);
				if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
				{
					String code = dataItem.code;
					if (code.toUpperCase().startsWith(key.toUpperCase()) || code.toUpperCase().endsWith(key.toUpperCase()))
					{
						searchResults.add(dataItem);
						continue;
					}
					code = dataItem.extcode;
					if (code.toUpperCase().startsWith(key.toUpperCase()) || code.toUpperCase().endsWith(key.toUpperCase()))
					{
						searchResults.add(dataItem);
						continue;
					}
					if (dataItem.jianpin.toUpperCase().contains(key.toUpperCase()))
					{
						searchResults.add(dataItem);
					}
				}
				else if (c >= '0' && c <= '9')
				{
					String code = dataItem.code;
					if (code.startsWith(key) || code.endsWith(key))
					{
						searchResults.add(dataItem);
					}
				}
				else
				{
					if (dataItem.name.contains(key))
					{
						searchResults.add(dataItem);
					}
				}
				if (searchResults.size() >= MAX_COUNT_SEARCH_RESULT)
				{
					break;
				}
			}

			searchAdapter.notifyDataSetChanged();
		}
		else
		{
			// An empty key brings back the history list; the result adapter is refreshed so its
			// emptied list is drawn.
			if (historyItems.size() > 0)
			{
				historyList.setVisibility(View.VISIBLE);
				historyTitle.setVisibility(View.VISIBLE);
				searchAdapter.notifyDataSetChanged();
			}
			searchAdapter.notifyDataSetChanged();
		}
	}

	private void showClearHistoryDialog()
	{
		new PbAlertDialog(mActivity).builder()
				.setMsg(mActivity.getResources().getString(R.string.IDS_QingChuSouSuoJiLu)).setCancelable(true)
				.setCanceledOnTouchOutside(false)
				.setPositiveButton(mActivity.getResources().getString(R.string.IDS_QueRenQingChu),
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (historyItems == null)
								{
									return;
								}
								historyItems.clear();
								// A blank item takes the placeholder's place so the list still has
								// its clear row, and the file is deleted so the next loadHistory
								// finds nothing.
								PbStockSearchDataItem item = new PbStockSearchDataItem();
								item.market = 0;
								item.code = "";
								item.name = "";
								historyItems.add(item);
								historyAdapter.notifyDataSetChanged();
								deleteHistoryFile();
							}
						})
				.setNegativeButton(mActivity.getResources().getString(R.string.IDS_QuXiao), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

					}
				}).show();
	}

	/**
	 * Entering bonds mode swaps the layout, changes the amount step to the VolUnit-based value and
	 * resets the amount to match.
	 */
	private void onBondsModeChanged(boolean bondsMode)
	{
		updateBondsReverseRepoView();

		updateAmountUnit();
		resetAmount();
	}

	/**
	 * In bonds mode the normal count block jy_lay1 is replaced by the bonds layout; the fund value
	 * is copied from kyAmountText and the days show IDS_Null until the requestSjzyts reply
	 * arrives.
	 */
	public void updateBondsReverseRepoView()
	{
		if (bondsMode)
		{
			mView.findViewById(R.id.jy_lay1).setVisibility(View.GONE);
			mView.findViewById(R.id.bonds_reverse_repo_layout).setVisibility(View.VISIBLE);
			if (bondsExpendableFund == null)
			{
				bondsExpendableFund = (TextView) mView.findViewById(R.id.bonds_expendable_fund_value);
			}
			updateBondsFund();
			if (bondsOccupancyDays == null)
			{
				bondsOccupancyDays = (TextView) mView.findViewById(R.id.bonds_occupancy_days_value);
			}
			bondsOccupancyDays.setText(getResources().getString(R.string.IDS_Null));
			requestSjzyts(currentCode, getPriceFlagChar());
		}
		else
		{
			mView.findViewById(R.id.jy_lay1).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.bonds_reverse_repo_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Written only while the days view is visible, so a late reply after leaving bonds mode
	 * changes nothing.
	 */
	private void setOccupancyDays(int days)
	{
		if (bondsOccupancyDays != null && bondsOccupancyDays.getVisibility() == View.VISIBLE)
		{
			bondsOccupancyDays.setText(String.valueOf(days));
		}
	}

	private void hideSoftInput(EditText editText)
	{
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive())
		{
			imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Enables the chaoyi key only for modes 0 to 2 and always clears chaoYiMode, so a caller that
	 * wants to keep the flag saves and restores it, as the price field's touch listener does.
	 */
	private void setOrderMode(int modeVaule)
	{
		orderMode = modeVaule;
		if (priceKeyBoard != null)
		{
			if (modeVaule >= 0 && modeVaule <= 2)
			{
				priceKeyBoard.setChaoYiEnable(true);
			}
			else
			{
				priceKeyBoard.setChaoYiEnable(false);
			}
		}
		chaoYiMode = false;
	}

	/**
	 * Reads and applies the saved default mode and chaoyi flag, then refreshes the amount step and
	 * resets the amount, so any typed amount is replaced.
	 */
	private void loadDefaultOrderMode()
	{
		chaoYiMode = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_ZQ", false);
		orderMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_ZQ", 0);
		applyPriceMode(PbQqSJPopWindow.sKjbjTypesSH[orderMode]);
		updateAmountUnit();
		resetAmount();
	}

	/**
	 * Maps the mode text to orderMode through the SZ or SH table chosen by marketType; text
	 * missing from the table, or empty, gives -1. The text itself goes into priceEdit, and modes
	 * -1 to 4 keep the limit label and price step buttons while any other mode shows the market
	 * label and disables them.
	 */
	private void applyPriceMode(String modeText)
	{
		if (currentRecord != null)
		{
			if (currentRecord.MarketID == 1001)
			{
				marketType = 9;
			}
			else
			{
				marketType = 8;
			}
		}

		if (marketType == 9)
		{
			int position = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZZQ, modeText);
			if (modeText.isEmpty() || position < 0)
			{
				orderMode = -1;
			}
			else
			{
				orderMode = PbQqSJPopWindow.sKjbjModeSZZQ[position];
			}
		}
		else
		{
			int position = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSHZQ, modeText);
			if (modeText.isEmpty() || position < 0)
			{
				orderMode = -1;
			}
			else
			{
				orderMode = PbQqSJPopWindow.sKjbjModeSHZQ[position];
			}
		}
		if (chaoYiMode)
		{
			// orderMode indexes sKjbjTypesSH here, and the last character of that text is swapped
			// for IDS_ChaoYi.
			modeText = PbQqSJPopWindow.sKjbjTypesSH[orderMode];
			modeText = modeText.substring(0, modeText.length() - 1) + getResources().getString(R.string.IDS_ChaoYi);
		}
		priceEdit.setText(modeText);

		if (orderMode == -1 || orderMode == 0 || orderMode == 1 || orderMode == 2 || orderMode == 3 || orderMode == 4)
		{
			priceTypeText.setText(mActivity.getResources().getString(R.string.IDS_ZQ_XianJia));
			if (priceTypePopWindow != null)
			{
				priceTypePopWindow.setCurrentSelected(0);
				if (priceTypePopWindow.isShowing())
				{
					priceTypePopWindow.dismiss();
				}
			}
			addPriceView.setEnabled(true);
			reducePriceView.setEnabled(true);
		}
		else
		{
			priceTypeText.setText(mActivity.getResources().getString(R.string.IDS_ZQ_ShiJia));
			addPriceView.setEnabled(false);
			reducePriceView.setEnabled(false);
		}
	}

	/**
	 * Takes the contract from the arguments into the global current option, picks the credit trade
	 * type from PageId, finds the quote and trade modules, and allocates the arrays and JSON
	 * holders that the handler and requests rely on.
	 */
	@Override
	public void initData()
	{
		Bundle bundle = getArguments();
		int targetPageId = -1;
		if (bundle != null)
		{
			PbCodeInfo stockcode = new PbCodeInfo();
			stockcode.MarketID = bundle.getShort("STOCK_MARKET");
			stockcode.ContractID = bundle.getString("STOCK_CODE");
			if (stockcode.MarketID != 0 && stockcode.ContractID != null && !stockcode.ContractID.isEmpty())
			{
				PbGlobalData.getInstance().setCurrentOption(stockcode);
			}
			// Stays -1 without arguments, which matches no case in selectRZRQType and keeps the
			// default types.
			targetPageId = bundle.getInt("PageId");
		}
		if (isRZRQAccount())
		{
			// Touches radios found in initView, so initView has to run first.
			selectRZRQType(targetPageId);
		}
		initPageInfo();

		hqModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);

		tradeModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);

		requestCodes = new int[20];
		mWTRequestCodeArray = new ArrayList<Integer>();
		mTradeWTBHArray = new ArrayList<String>();

		kmslValues = new int[2];

		holdStockJson = new JSONObject();
		holdStockCopy = new JSONObject();
		moneyJson = new JSONObject();
		drwtArray = new JSONArray();

		trendRecords = PbGlobalData.getInstance().getTrendDataArray();

		loadSelfCodes();
		loadGdzhList();
		loadZJRecords();

		super.initData();
	}

	/**
	 * PageId picks the type; other ids leave it unchanged. Checking a radio in the buy group also
	 * fires onCheckedChanged, because initBuySellBtnView registered this fragment as that group's
	 * listener.
	 */
	private void selectRZRQType(int targetPageId)
	{
		if (mIsBuyOrSellView)
		{
			switch (targetPageId)
			{
			case 802501:
				mCurrentRZRQBuyType = ZQRQ_PTMR;
				rzrqPtmrRadio.setChecked(true);
				rzrqRzmrRadio.setChecked(false);
				rzrqMqhqRadio.setChecked(false);
				rzrqPtmcRadio.setChecked(false);
				rzrqRqmcRadio.setChecked(false);
				rzrqMqhkRadio.setChecked(false);
				break;
			case 802503:
				mCurrentRZRQBuyType = ZQRQ_RZMR;
				rzrqPtmrRadio.setChecked(false);
				rzrqRzmrRadio.setChecked(true);
				rzrqMqhqRadio.setChecked(false);
				rzrqPtmcRadio.setChecked(false);
				rzrqRqmcRadio.setChecked(false);
				rzrqMqhkRadio.setChecked(false);
				break;
			case 802504:
				mCurrentRZRQBuyType = ZQRQ_MQHQ;
				rzrqPtmrRadio.setChecked(false);
				rzrqRzmrRadio.setChecked(false);
				rzrqMqhqRadio.setChecked(true);
				rzrqPtmcRadio.setChecked(false);
				rzrqRqmcRadio.setChecked(false);
				rzrqMqhkRadio.setChecked(false);
				break;
			}
		}
		else
		{
			switch (targetPageId)
			{
			case 802502:
				mCurrentRZRQSellType = ZQRQ_PTMC;
				rzrqPtmrRadio.setChecked(false);
				rzrqRzmrRadio.setChecked(false);
				rzrqMqhqRadio.setChecked(false);
				rzrqPtmcRadio.setChecked(true);
				rzrqRqmcRadio.setChecked(false);
				rzrqMqhkRadio.setChecked(false);
				break;
			case 802505:
				mCurrentRZRQSellType = ZQRQ_RQMC;
				rzrqPtmrRadio.setChecked(false);
				rzrqRzmrRadio.setChecked(false);
				rzrqMqhqRadio.setChecked(false);
				rzrqPtmcRadio.setChecked(false);
				rzrqRqmcRadio.setChecked(true);
				rzrqMqhkRadio.setChecked(false);
				break;
			case 802506:
				mCurrentRZRQSellType = ZQRQ_MQHK;
				rzrqPtmrRadio.setChecked(false);
				rzrqRzmrRadio.setChecked(false);
				rzrqMqhqRadio.setChecked(false);
				rzrqPtmcRadio.setChecked(false);
				rzrqRqmcRadio.setChecked(false);
				rzrqMqhkRadio.setChecked(true);
				break;
			}
		}
	}

	/**
	 * 802101 also makes submitOrder send 'C' for bonds orders; any other mPagerId sends 'D'.
	 */
	protected void initPageInfo()
	{
		mOwner = 802101;
		mReceiver = 802101;
		mPagerId = 802101;
	}

	/**
	 * Keeps only self codes whose name item passes isStockZQ; codes whose market has no name table
	 * are logged and skipped.
	 */
	private void loadSelfCodes()
	{
		if (selfCodeList == null)
		{
			selfCodeList = new ArrayList<PbCodeInfo>();
		}
		selfCodeList.clear();
		ArrayList<PbCodeInfo> selfStockList = PbSelfStockManager.getInstance().getSelfStockList();
		if (selfStockList != null && selfStockList.size() > 0)
		{
			PbNameTableItem nameItem;
			PbCodeInfo code;
			PbNameTable nameTable;
			for (int i = 0; i < selfStockList.size(); i++)
			{
				code = selfStockList.get(i);
				nameTable = PbHQDataManager.getInstance().getNameTable(code.MarketID);
				if (nameTable == null)
				{
					PbLog.e("index " + i + ":" + (int) code.MarketID + ":" + code.ContractID);
					continue;
				}
				nameItem = new PbNameTableItem();

				nameTable.getItemData(nameItem, code.MarketID, code.ContractID);
				if (nameItem == null || !(PbDataTools.isStockZQ(nameItem.MarketID, nameItem.GroupFlag)))
				{
					continue;
				}
				selfCodeList.add(code);
			}
		}
	}

	/**
	 * Rebuilt on every call: SHSE-A accounts first, then SZSE-A, so gdIndex positions follow that
	 * order.
	 */
	private void loadGdzhList()
	{
		gdzhList = new ArrayList<PbGdzhData>();
		PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (pbTradeData == null)
		{
			return;
		}
		ArrayList<String> shaGdArray = pbTradeData.GetStockGDZHFromMarket("SHSE-A");
		ArrayList<String> szaGdArray = pbTradeData.GetStockGDZHFromMarket("SZSE-A");
		if (gdzhList.size() <= 0)
		{
			if (shaGdArray.size() > 0)
			{
				for (int i = 0; i < shaGdArray.size(); i++)
				{
					gdzhList.add(new PbGdzhData("SHSE-A", shaGdArray.get(i)));
				}
			}
			if (szaGdArray.size() > 0)
			{
				for (int i = 0; i < szaGdArray.size(); i++)
				{
					gdzhList.add(new PbGdzhData("SZSE-A", szaGdArray.get(i)));
				}
			}
		}
	}

	/**
	 * Fills the trade data's shared m_ZJDataList once from the stock_money_wt section of an ini
	 * file (the qsconfig file when present, else PbTradeConfig.ini); later calls only copy the
	 * cached list. Each itemN gives a title and up to two field numbers separated by commas.
	 */
	private void loadZJRecords()
	{
		zjRecords = new ArrayList<PbTradeZJRecord>();
		PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (pbTradeData == null)
		{
			return;
		}
		if (pbTradeData.m_ZJDataList == null || pbTradeData.m_ZJDataList.size() <= 0)
		{
			if (pbTradeData.m_ZJDataList == null)
			{
				pbTradeData.m_ZJDataList = new ArrayList<PbTradeZJRecord>();
			}
			// 优先读取券商定制的配置文件
			String strConfigFile = String.format("qsconfig_%s.ini", "");
			PbFileService fileService = new PbFileService(mActivity.getApplicationContext());
			boolean isCustomizedFileExist = fileService.getFileSize(strConfigFile) >= 0;

			PbIniFile pFile = new PbIniFile();
			if (isCustomizedFileExist)
			{
				pFile.setFilePathAndName(mActivity,
						PbGlobalData.getInstance().getPbresConfPathWithFileName(strConfigFile));
			}
			else
			{
				pFile.setFilePathAndName(mActivity,
						PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeConfig.ini"));
			}
			int itemsize = pFile.ReadInt("stock_money_wt", "icount", 0);
			PbTradeZJRecord allItem;
			for (int i = 0; i < itemsize; i++)
			{
				String item = pFile.ReadString("stock_money_wt", String.format("item%d", i + 1), "");
				if (item.isEmpty())
				{
					continue;
				}

				String money = PbSTD.GetValue(item, 1, ',');
				if (money.isEmpty())
				{
					continue;
				}
				allItem = new PbTradeZJRecord();
				allItem.mTitle = money;
				String step1 = PbSTD.GetValue(item, 2, ',');
				if (!step1.isEmpty())
				{
					allItem.mStepVaules[0] = PbSTD.StringToInt(step1);
					String step2 = PbSTD.GetValue(item, 3, ',');
					if (!step2.isEmpty())
					{
						allItem.mStepVaules[1] = PbSTD.StringToInt(step2);
					}
				}

				pbTradeData.m_ZJDataList.add(allItem);
			}
			// When the file lists nothing, two fixed records are used, each with -1 as its second
			// field number.
			if (pbTradeData.m_ZJDataList.size() <= 0)
			{
				String[] names = new String[]{"总资产", "可用资金"};
				int[] nums1 = new int[]{97, 93};
				int[] nums2 = new int[]{-1, -1};
				for (int i = 0; i < 2; i++)
				{
					allItem = new PbTradeZJRecord();
					allItem.mTitle = names[i];
					allItem.mStepVaules[0] = nums1[i];
					allItem.mStepVaules[1] = nums2[i];

					pbTradeData.m_ZJDataList.add(allItem);
				}
			}
		}
		zjRecords.addAll(pbTradeData.m_ZJDataList);
	}

	/**
	 * When shown again, a change of the global current option drops the cached holdings row;
	 * everything is then reloaded, requested and resubscribed, and the trade data manager is
	 * pointed at this handler. When hidden, popups, keyboards and timers are stopped.
	 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			PbCodeInfo code = PbGlobalData.getInstance().getCurrentOption();
			if (code != null && currentCode != null
					&& (!code.ContractID.equalsIgnoreCase(currentCode.ContractID) || code.MarketID != currentCode.MarketID))
			{
				selectedIndex = -1;
			}
			loadGdzhList();
			updateAllData();
			updateAllView();
			requestMoney();
			requestHoldStock(null, null);
			requestDRWT();
			subscribeQuotes(currentCode, null);
			PbJYDataManager.getInstance().setHandler(handler);

			resetDefaultAmount();
		}
		else
		{
			dismissAllPopups();
		}
	}

	/**
	 * Also stops the count and order-polling timers, so a hidden page sends no more requests from
	 * them.
	 */
	private void dismissAllPopups()
	{
		setSearchMode(false);
		cancelEstimateDismiss();
		stopPushTimer();
		stopKmslTimer();
		if (digitKeyBoard != null)
		{
			digitKeyBoard.dismiss();
		}
		if (zmKeyBoard != null)
		{
			zmKeyBoard.dismiss();
		}
		if (priceKeyBoard != null)
		{
			priceKeyBoard.dismiss();
		}
		if (countKeyBoard != null)
		{
			countKeyBoard.dismiss();
		}
		if (popWindow != null)
		{
			popWindow.dismiss();
		}
	}

	/**
	 * Same refresh as onHiddenChanged, plus rebinding the count keyboard and a trend request when
	 * the trend page is up.
	 */
	@Override
	public void onResume()
	{
		if (!isHidden())
		{
			PbCodeInfo code = PbGlobalData.getInstance().getCurrentOption();
			if (code != null && currentCode != null
					&& (!code.ContractID.equalsIgnoreCase(currentCode.ContractID) || code.MarketID != currentCode.MarketID))
			{
				selectedIndex = -1;
			}
			loadGdzhList();
			updateAllData();
			updateAllView();
			requestMoney();
			requestHoldStock(null, null);
			requestDRWT();
			subscribeQuotes(currentCode, null);

			resetCountKeyboard();
			PbJYDataManager.getInstance().setHandler(handler);

			resetDefaultAmount();
			if (3 == mViewSwitcherIndex)
			{
				requestTrend();
			}
		}
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		dismissAllPopups();
	}

	/**
	 * Sell side fills the held amount instead of the default; in bonds mode the amount is left as
	 * it is.
	 */
	private void resetDefaultAmount()
	{
		int count;
		if (PbGlobalData.getInstance().getCurrentOption() != null)
		{
			if (!isBondsReverseRepo())
			{
				count = getDefaultAmount();

				if (!mIsBuyOrSellView)
				{
					count = getHoldAmount();
				}

				amountEdit.setText(String.valueOf(count));
			}
		}
	}

	/**
	 * Selects the first account whose market matches the current option; with no current option
	 * the whole form is reset.
	 */
	private void selectGdzhForCurrent()
	{
		PbCodeInfo code = PbGlobalData.getInstance().getCurrentOption();
		if (code != null)
		{
			for (int i = 0; i < gdzhList.size(); i++)
			{
				if (gdzhList.get(i).mTradeMarket.equalsIgnoreCase(
						PbTradeData.GetTradeMarketFromHQMarket(code.MarketID, code.GroupFlag)))
				{
					selectGdzh(i);
					return;
				}
			}
		}
		else
		{
			resetAll();
		}
	}

	/**
	 * Shows the account with a market prefix and stores its index for submitOrder.
	 */
	private void selectGdzh(int position)
	{
		PbGdzhData data = gdzhList.get(position);
		StringBuilder sb = new StringBuilder();
		if (data.mTradeMarket == "SHSE-A")
		{
			sb.append("沪A-");
			sb.append(data.mGdzh);
		}
		else if (data.mTradeMarket == "SZSE-A")
		{
			sb.append("深A-");
			sb.append(data.mGdzh);
		}
		gudongText.setText(sb.toString());
		gdIndex = position;
	}

	/**
	 * updateOptionData runs first so currentCode and the price step are current before holdings
	 * and account are matched.
	 */
	public void updateAllData()
	{
		updateOptionData(false);
		refreshMoneyData();
		updateChiCang(false);
		selectGdzhForCurrent();
	}

	/**
	 * Pulls the current option from PbGlobalData; if the quote cache has no record yet, the
	 * previous currentRecord stays. isFromResult true skips the count request.
	 */
	public void updateOptionData(boolean isFromResult)
	{
		if (PbGlobalData.getInstance().getCurrentOption() != null)
		{
			currentCode = PbGlobalData.getInstance().getCurrentOption();
		}

		PbStockRecord recordCopy;
		if (currentCode != null)
		{
			recordCopy = new PbStockRecord();
			if (PbHQDataManager.getInstance().getHQData_Other().getData(recordCopy, currentCode.MarketID,
					currentCode.ContractID, false))
			{
				currentRecord = recordCopy;
			}

			updatePriceUnit();
		}

		if (!isFromResult)
		{
			scheduleKmslRequest(100);
		}
	}

	/**
	 * unitValue is 1 divided by 10^priceDecimal, rounded half-up at priceDecimal places: 2 gives
	 * 0.01, 3 gives 0.001. If the name table lacks the code, the previous step is kept.
	 */
	private void updatePriceUnit()
	{
		if (currentCode != null)
		{
			PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(currentCode.MarketID);

			if (nameTable == null)
			{
				return;
			}

			PbNameTableItem nameItem = new PbNameTableItem();
			if (!nameTable.getItemData(nameItem, currentCode.MarketID, currentCode.ContractID))
			{
				return;
			}

			priceDecimal = nameItem.PriceDecimal;
			// "%%.%df" with priceDecimal 2 builds the pattern "%.2f".
			String priceFormat = String.format("%%.%df", priceDecimal);
			double priceSzdw = Math.pow(10.0, priceDecimal);
			BigDecimal one = new BigDecimal("1");
			BigDecimal shiyiwei = new BigDecimal(priceSzdw);
			// 最小价格变动单位由小数位数决定
			unitValue = one.divide(shiyiwei, priceDecimal, BigDecimal.ROUND_HALF_UP).floatValue();
			downMinText.setText(String.format(priceFormat, unitValue));
			upMinText.setText(String.format(priceFormat, unitValue));
		}
	}

	private void updateAmountUnit()
	{
		amountStep = getAmountStep();
		String unitText = getAmountUnitText();
		upMin2Text.setText(unitText);
		downMin2Text.setText(unitText);
	}

	private void resetAmount()
	{
		int count = getDefaultAmount();
		amountEdit.setText(PbSTD.IntToString(count));
	}

	/**
	 * 获取数量步长字符串
	 */
	private String getAmountUnitText()
	{
		return PbSTD.IntToString(getAmountStep());
	}

	/**
	 * For the two repo kinds the step is a fixed total divided by VolUnit: VolUnit 100 gives 1000
	 * on the SH branch and 10 on the SZ branch. A zero VolUnit or any other contract falls back to
	 * the saved setting, default 100.
	 */
	private int getAmountStep()
	{
		if (currentCode != null && currentCode.ContractID != null)
		{
			if (PbDataTools.isSHBondsReverseRepo(currentCode.MarketID, currentCode.GroupFlag, currentCode.ContractID))
			{
				PbNameTableItem vol = getNameTableItem();
				if (vol.VolUnit != 0)
				{
					return (100000 / vol.VolUnit);
				}
			}
			else if (PbDataTools.isSZBondsReverseRepo(currentCode.MarketID, currentCode.GroupFlag))
			{
				PbNameTableItem vol = getNameTableItem();
				if (vol.VolUnit != 0)
				{
					return (1000 / vol.VolUnit);
				}
			}
		}
		return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_ZQ", 100);
	}

	/**
	 * Returns a blank item when the market has no name table; callers check VolUnit before
	 * dividing by it.
	 */
	private PbNameTableItem getNameTableItem()
	{
		PbNameTableItem vol = new PbNameTableItem();
		short market = currentCode.MarketID;
		String code = currentCode.ContractID;

		PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(market);
		if (nameTable != null)
		{
			nameTable.getItemData(vol, market, code);
		}
		return vol;
	}

	/**
	 * Same repo rule as getAmountStep but falls back to the DefaultOrderCount_ZQ setting.
	 */
	private int getDefaultAmount()
	{
		if (currentCode != null && currentCode.ContractID != null)
		{
			if (PbDataTools.isSHBondsReverseRepo(currentCode.MarketID, currentCode.GroupFlag, currentCode.ContractID))
			{
				PbNameTableItem vol = getNameTableItem();
				if (vol.VolUnit != 0)
				{
					return (100000 / vol.VolUnit);
				}
			}
			else if (PbDataTools.isSZBondsReverseRepo(currentCode.MarketID, currentCode.GroupFlag))
			{
				PbNameTableItem vol = getNameTableItem();
				if (vol.VolUnit != 0)
				{
					return (1000 / vol.VolUnit);
				}
			}
		}
		return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_ZQ", 100);
	}

	/**
	 * 延时请求可买可卖数量
	 */
	private void scheduleKmslRequest(long delay)
	{
		// Any pending request is cancelled first, so quick successive changes send only the last;
		// nothing is sent without price text or a loaded record.
		stopKmslTimer();
		if (priceEdit.getText().length() <= 0 || currentRecord == null
				|| currentRecord.ContractID.isEmpty())
		{
			return;
		}

		klTimer = new Timer();

		klTimer.schedule(
				new TimerTask()
				{
					@Override
					public void run()
					{
						// Runs on the timer thread; the price condition char from getPriceFlagChar
						// is what requestKMSL gets as its last argument.
						char flag = getPriceFlagChar();
						requestKMSL(currentRecord, flag);
					}
				},
				delay
		);
	}

	/**
	 * Returns the price string to send: the typed text for -1; for 0 and 2 one side of the quote
	 * picked by direction (mode 0 takes field 72 when selling and 73 when buying, mode 2 the
	 * reverse); field 5 for mode 1; the market-price label for every other mode. Empty when no
	 * record is loaded.
	 */
	private String getOrderPriceText(char mmlbPrc)
	{
		String orderPrice = "";
		if (currentRecord == null)
			return orderPrice;

		if (orderMode == -1 || chaoYiMode)
		{
			// With chaoyi the quoted price moves one unitValue step toward filling, so a buy in
			// mode 0 with field 73 at 10.50 and step 0.01 gives 10.51; empty or "----" quotes
			// become "0".
			if (chaoYiMode)
			{
				if (orderMode == 0)
				{
					if (isSellDirection(mmlbPrc))
					{
						orderPrice = PbViewTools.getStringByFieldID(currentRecord, 72);
						if (orderPrice == null || orderPrice.isEmpty() || orderPrice.equalsIgnoreCase("----"))
							orderPrice = "0";
						else
							orderPrice = PbViewTools.getPriceByStep(orderPrice, unitValue, false, priceDecimal);
					}
					else
					{
						orderPrice = PbViewTools.getStringByFieldID(currentRecord, 73);
						if (orderPrice == null || orderPrice.isEmpty() || orderPrice.equalsIgnoreCase("----"))
							orderPrice = "0";
						else
							orderPrice = PbViewTools.getPriceByStep(orderPrice, unitValue, true, priceDecimal);
					}
				}
				else if (orderMode == 1)
				{
					orderPrice = String.valueOf(PbViewTools.getPriceByFieldNo(5, currentRecord));
					if (orderPrice == null || orderPrice.isEmpty() || orderPrice.equalsIgnoreCase("----"))
						orderPrice = "0";
					else if (isSellDirection(mmlbPrc))
						orderPrice = PbViewTools.getPriceByStep(orderPrice, unitValue, false, priceDecimal);
					else
						orderPrice = PbViewTools.getPriceByStep(orderPrice, unitValue, true, priceDecimal);
				}
				else if (orderMode == 2)
				{
					if (isSellDirection(mmlbPrc))
					{
						orderPrice = PbViewTools.getStringByFieldID(currentRecord, 73);
						if (orderPrice == null || orderPrice.isEmpty() || orderPrice.equalsIgnoreCase("----"))
							orderPrice = "0";
						else
							orderPrice = PbViewTools.getPriceByStep(orderPrice, unitValue, false, priceDecimal);
					}
					else
					{
						orderPrice = PbViewTools.getStringByFieldID(currentRecord, 72);
						if (orderPrice == null || orderPrice.isEmpty() || orderPrice.equalsIgnoreCase("----"))
							orderPrice = "0";
						else
							orderPrice = PbViewTools.getPriceByStep(orderPrice, unitValue, true, priceDecimal);
					}
				}
			}
			else
			{
				orderPrice = priceEdit.getText().toString();
			}
		}
		else if (orderMode == 0)
		{
			if (isSellDirection(mmlbPrc))
			{
				orderPrice = PbViewTools.getStringByFieldID(currentRecord, 72);
			}
			else
			{
				orderPrice = PbViewTools.getStringByFieldID(currentRecord, 73);
			}
		}
		else if (orderMode == 1)
		{
			orderPrice = String.valueOf(PbViewTools.getPriceByFieldNo(5, currentRecord));
		}
		else if (orderMode == 2)
		{
			if (isSellDirection(mmlbPrc))
			{
				orderPrice = PbViewTools.getStringByFieldID(currentRecord, 73);
			}
			else
			{
				orderPrice = PbViewTools.getStringByFieldID(currentRecord, 72);
			}
		}
		else
		{
			orderPrice = getResources().getString(R.string.IDS_QQ_ShiJia);
		}
		return orderPrice;
	}

	/**
	 * Maps the special price modes 15 to 21 to the condition char sent with orders and count
	 * requests; every other mode, the typed price included, gives '0'. Modes 18 and 20 both give
	 * 'a'.
	 */
	private char getPriceFlagChar()
	{
		char orderPriceCondition = '0';
		if (orderMode == 20)
		{
			orderPriceCondition = 'a';
		}
		else if (orderMode == 21)
		{
			orderPriceCondition = 'b';
		}
		else if (orderMode == 15)
		{
			orderPriceCondition = 'e';
		}
		else if (orderMode == 16)
		{
			orderPriceCondition = 'f';
		}
		else if (orderMode == 17)
		{
			orderPriceCondition = 'c';
		}
		else if (orderMode == 18)
		{
			orderPriceCondition = 'a';
		}
		else if (orderMode == 19)
		{
			orderPriceCondition = 'd';
		}
		return orderPriceCondition;
	}

	/**
	 * Sends the count request for the current side and credit type, matched later through
	 * requestCodes[6]. Returns silently with no trade data or no trade login. The price is always
	 * resolved with getOrderPriceText('0'), the buy direction.
	 */
	public void requestKMSL(PbStockRecord item, char mmlb)
	{
		if (item == null)
		{
			return;
		}
		PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (pbTradeData == null)
		{
			return;
		}
		if (!pbTradeData.mTradeLoginFlag)
		{
			return;
		}
		String marketCode = PbTradeData.GetTradeMarketFromHQMarket(item.MarketID, item.GroupFlag);
		String gdzh = pbTradeData.GetGDZHFromMarket(marketCode);
		String xwh = pbTradeData.GetXWHFromMarket(marketCode);
		String orderPrice = getOrderPriceText('0');

		if (mIsBuyOrSellView && mCurrentRZRQBuyType == ZQRQ_RZMR)
		{
			requestCodes[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, marketCode, item.ContractID,
					'a', '0', orderPrice, gdzh, xwh, 0, mmlb);
		}
		else if (mIsBuyOrSellView && mCurrentRZRQBuyType == ZQRQ_MQHQ)
		{
			requestCodes[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, marketCode, item.ContractID,
					'c', '0', orderPrice, gdzh, xwh, 0, mmlb);
		}
		else if (mIsBuyOrSellView && mCurrentRZRQBuyType == ZQRQ_PTMR)
		{
			// Credit accounts send 'g' for plain buys and sells, other accounts '0'.
			char weiTuoType = isRZRQAccount() ? 'g' : '0';
			requestCodes[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, marketCode, item.ContractID,
					weiTuoType, '0', orderPrice, gdzh, xwh, 0, mmlb);
		}
		else if ((!mIsBuyOrSellView)
				&& (mCurrentRZRQSellType == ZQRQ_RQMC || mCurrentRZRQSellType == ZQRQ_MQHK))
		{
			requestCodes[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, marketCode, item.ContractID,
					'g', '0', orderPrice, gdzh, xwh, 0, mmlb);
		}
		else if ((!mIsBuyOrSellView) && (mCurrentRZRQSellType == ZQRQ_PTMC))
		{
			char weiTuoType = isRZRQAccount() ? 'g' : '0';
			requestCodes[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, marketCode, item.ContractID,
					weiTuoType, '0', orderPrice, gdzh, xwh, 0, mmlb);
		}
		else
		{
			char weiTuoType = isRZRQAccount() ? 'g' : '0';
			requestCodes[6] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, marketCode, item.ContractID,
					weiTuoType, '0', orderPrice, gdzh, xwh, 0, mmlb);
		}

		// Only the ZQRQ_RQMC sell type sends a second request, type 'b', whose reply fills
		// kmslValues[1] through requestCodes[7].
		if (!mIsBuyOrSellView && mCurrentRZRQSellType == ZQRQ_RQMC)
		{
			requestCodes[7] = PbJYDataManager.getInstance().Request_KMSL(-1, mOwner, mReceiver, marketCode, item.ContractID,
					'b', '0', orderPrice, gdzh, xwh, 0, mmlb);
		}
	}

	/**
	 * Reply is matched through requestCodes[18] and shown by setOccupancyDays.
	 */
	private void requestSjzyts(PbCodeInfo code, char mmlb)
	{
		if (code == null)
		{
			return;
		}
		PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (pbTradeData == null)
		{
			return;
		}
		if (!pbTradeData.mTradeLoginFlag)
		{
			return;
		}
		String marketCode = PbTradeData.GetTradeMarketFromHQMarket(code.MarketID, code.GroupFlag);
		String gdzh = pbTradeData.GetGDZHFromMarket(marketCode);
		String xwh = pbTradeData.GetXWHFromMarket(marketCode);
		requestCodes[18] = PbJYDataManager.getInstance().Request_SJZYTS(-1, mOwner, mReceiver, marketCode, code.ContractID, gdzh, xwh, mmlb);
	}

	private void stopKmslTimer()
	{
		if (klTimer != null)
		{
			klTimer.cancel();
		}
		klTimer = null;
	}

	private void refreshMoneyData()
	{
		if (moneyJson == null)
		{
			moneyJson = new JSONObject();
		}
		moneyJson = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
	}

	/**
	 * requestData true reloads and deep-copies the holdings, gives the copy to ccView and
	 * resubscribes with the current code; false only redraws ccView with the data it has.
	 */
	public void updateChiCang(boolean requestData)
	{
		if (requestData)
		{
			if (PbJYDataManager.getInstance().getCurrentTradeData() == null)
			{
				return;
			}
			holdStockJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
			holdStockCopy = PbTradeData.deepCopy(holdStockJson);
		}
		if (ccView != null)
		{
			if (requestData)
			{
				ccView.updateData(holdStockCopy);
				subscribeQuotes((PbCodeInfo) null, (ArrayList<PbCodeInfo>) null);
			}
			else
			{
				ccView.notifyDataSet();
			}
		}
	}

	/**
	 * 订阅当前合约、持仓和自选的行情
	 */
	private void subscribeQuotes(PbCodeInfo currentCode, ArrayList<PbCodeInfo> subCodesArray)
	{
		// Builds one subscription list: the given or current code first, then every held code not
		// already there, then every self code not already there, matching market and code ignoring
		// case. A non-null currentCode argument also becomes this.currentCode.
		int reservcount;
		boolean needAdd;
		PbCodeInfo temPbCodeInfo;
		PbJSONObject codeSingle;

		if (subCodesArray == null)
		{
			subCodesArray = new ArrayList<PbCodeInfo>();
		}

		if (currentCode != null)
		{
			this.currentCode = currentCode;
		}
		if (this.currentCode != null)
		{
			if (!subCodesArray.contains(this.currentCode))
			{
				subCodesArray.add(this.currentCode);
			}
		}

		// reservcount tracks the list size so the duplicate checks cover entries added in this
		// call.
		reservcount = subCodesArray.size();

		String marketCode;
		String cmd;
		// Also refreshes holdStockCopy, so a call here replaces the copy that holdings rows index.
		holdStockJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
		holdStockCopy = PbTradeData.deepCopy(holdStockJson);
		if (holdStockCopy != null)
		{
			JSONArray propArr = (JSONArray) holdStockCopy.get("data");
			if (propArr != null)
			{
				for (int i = 0; i < propArr.size(); i++)
				{
					JSONObject gIndexObj = (JSONObject) propArr.get(i);
					marketCode = gIndexObj.getAsString("54");
					String code = gIndexObj.getAsString("63");

					StringBuffer hqCodeBuf = new StringBuffer();
					int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, code, hqCodeBuf,
							new StringBuffer());
					needAdd = true;
					for (int j = 0; j < reservcount; j++)
					{
						temPbCodeInfo = subCodesArray.get(j);
						if (hqMarket == temPbCodeInfo.MarketID && hqCodeBuf.toString().equalsIgnoreCase(temPbCodeInfo.ContractID))
						{
							needAdd = false;
							break;
						}
					}
					if (needAdd)
					{
						temPbCodeInfo = new PbCodeInfo((short) hqMarket, hqCodeBuf.toString());
						subCodesArray.add(temPbCodeInfo);
						reservcount++;
					}
				}
			}
		}

		if (selfCodeList != null && selfCodeList.size() > 0)
		{
			for (int i = 0; i < selfCodeList.size(); i++)
			{
				temPbCodeInfo = selfCodeList.get(i);

				needAdd = true;
				for (int j = 0; j < reservcount; j++)
				{
					PbCodeInfo tempcode = subCodesArray.get(j);
					if (temPbCodeInfo.MarketID == tempcode.MarketID
							&& temPbCodeInfo.ContractID.equalsIgnoreCase(tempcode.ContractID))
					{
						needAdd = false;
						break;
					}
				}

				if (needAdd)
				{
					subCodesArray.add(temPbCodeInfo);
					reservcount++;
				}
			}
		}

		PbJSONArray reqStocks = new PbJSONArray();
		for (int i = 0; i < subCodesArray.size(); i++)
		{
			temPbCodeInfo = subCodesArray.get(i);
			codeSingle = new PbJSONObject();
			// Each entry carries the market under key "2" and the code under "3"; the whole array
			// goes under key "1".
			codeSingle.put("2", PbSTD.IntToString(temPbCodeInfo.MarketID), false);
			codeSingle.put("3", temPbCodeInfo.ContractID, false);

			reqStocks.add(codeSingle.getString());
		}
		PbJSONObject reqObject = new PbJSONObject();
		reqObject.put("1", reqStocks.getString(), true);
		cmd = reqObject.toJSONString();
		if (hqModule.mModuleObj != null)
		{
			requestCodes[1] = ((PbHQService) hqModule.mModuleObj).HQSubscribe(mOwner, mReceiver, 0, cmd);
		}
	}

	public void updateAllView()
	{
		updateHQView("", false, false);
		updateMoneyView();
	}

	/**
	 * reset true is the path after a code is picked: the matching account is selected, the default
	 * price mode is reloaded (which resets the amount), and then amount is written, using the
	 * default when it is empty or in bonds mode.
	 */
	public void updateHQView(String amount, boolean reset, boolean onlyPriceUpdate)
	{
		if (currentCode != null && !onlyPriceUpdate)
		{
			optionInput.setText(currentCode.ContractID);
			refreshStockName();
		}
		if (currentCode != null && reset)
		{
			if (priceTypePopWindow != null)
			{
				priceTypePopWindow.initSelected();
			}
			for (int i = 0; i < gdzhList.size(); i++)
			{
				if (gdzhList.get(i).mTradeMarket.equalsIgnoreCase(
						PbTradeData.GetTradeMarketFromHQMarket(currentCode.MarketID, currentCode.GroupFlag)))
				{
					selectGdzh(i);
					break;
				}
			}
			loadDefaultOrderMode();
			EditText input = amountEdit;
			if (amount.isEmpty() || isBondsMode())
			{
				int count = getDefaultAmount();
				amount = String.valueOf(count);
			}
			// Written after loadDefaultOrderMode so the caller's amount wins over the reset done
			// inside it.
			input.setText(amount);
		}
		if (currentRecord != null)
		{
			updatePriceViews();
		}
	}

	private void updatePriceViews()
	{
		if (currentRecord != null)
		{
			nowPriceView.setText(PbViewTools.getStringByFieldID(currentRecord, 5));
			nowPriceView.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 5));
			nowZdText.setText(PbViewTools.getStringByFieldID(currentRecord, 24));
			nowZdText.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 24));

			sellPriceLabel.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 73));
			sellPriceView.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 73));
			sellPriceView.setText(PbViewTools.getStringByFieldID(currentRecord, 73));

			buyPriceLabel.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 72));
			buyPriceView.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 72));
			buyPriceView.setText(PbViewTools.getStringByFieldID(currentRecord, 72));

			ztPriceView.setText(PbViewTools.getStringByFieldID(currentRecord, 70));
			dtPriceView.setText(PbViewTools.getStringByFieldID(currentRecord, 71));
		}
	}

	private void updateTrendFiveView()
	{
		if (trendFiveView != null)
		{
			trendFiveView.updateData(currentRecord);
		}
	}

	/**
	 * [0] goes to the max-buy view and [1] to the max-sell view; called only after viewReady.
	 */
	public void updateKMSLView(int[] values)
	{
		if (!viewReady)
		{
			return;
		}
		String pricSting = String.valueOf(values[0]);
		maxBuyText.setText(pricSting);

		pricSting = String.valueOf(values[1]);
		maxSellText.setText(pricSting);
	}

	/**
	 * 当前合约的持仓数量
	 */
	private int getHoldAmount()
	{
		// Reloads the copy when it is empty, finds and caches the row for currentCode when
		// selectedIndex is -1, then reads field 137 truncated to int. Returns 0 with no data, no
		// match, or a cached row past the end.
		if (holdStockCopy != null && holdStockCopy.size() == 0)
		{
			holdStockJson = PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock();
			holdStockCopy = PbTradeData.deepCopy(holdStockJson);
		}
		int amount = 0;
		if (holdStockCopy != null)
		{
			JSONArray propArr = (JSONArray) holdStockCopy.get("data");
			if (propArr == null)
			{
				return 0;
			}
			if (selectedIndex == -1 && currentCode != null && propArr.size() > 0)
			{
				JSONObject temJson;
				for (int i = 0; i < propArr.size(); i++)
				{
					temJson = (JSONObject) propArr.get(i);
					String code = temJson.getAsString("63");
					String marketCode = temJson.getAsString("54");
					StringBuffer hqCodeBuf = new StringBuffer();
					int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, code, hqCodeBuf,
							new StringBuffer());
					if (currentCode.MarketID == hqMarket
							&& currentCode.ContractID.equalsIgnoreCase(hqCodeBuf.toString()))
					{
						selectedIndex = i;
						break;
					}
				}
			}

			if (selectedIndex != -1)
			{
				if (selectedIndex > propArr.size() - 1)
				{
					return 0;
				}
				JSONObject json = (JSONObject) propArr.get(selectedIndex);
				amount = (int) PbSTD.StringToDouble(json.getAsString("137"));
			}
		}
		return amount;
	}

	/**
	 * For each data row, writes every zjRecords title and its value looked up by both field
	 * numbers, "--" when none; with several rows the last one's values stay on screen.
	 */
	private void updateMoneyView()
	{
		if (moneyJson != null)
		{
			if (!viewReady)
			{
				return;
			}
			JSONArray propArr = (JSONArray) moneyJson.get("data");
			if (propArr != null)
			{
				int length = propArr.size();
				for (int i = 0; i < length; i++)
				{
					JSONObject gIndexObj = (JSONObject) propArr.get(i);
					for (int j = 0; j < zjRecords.size(); j++)
					{
						PbTradeZJRecord record = zjRecords.get(j);
						zjLabels[j].setText(record.mTitle + ":");
						String fieldValue = PbTradeData.GetFieldValueStringWithBackup(record.mStepVaules[0],
								record.mStepVaules[1], gIndexObj);
						if (fieldValue != null)
						{
							zjValues[j].setText(fieldValue);
						}
						else
						{
							zjValues[j].setText("--");
						}
						updateBondsFund();
					}
				}
			}
			else
			{
				kyAmountText.setText("--");
				zzcAmountText.setTag("--");
			}
		}
	}

	/**
	 * Copies the shown available amount into the bonds layout while it is visible.
	 */
	private void updateBondsFund()
	{
		if (bondsExpendableFund != null && bondsExpendableFund.getVisibility() == View.VISIBLE)
		{
			bondsExpendableFund.setText(kyAmountText.getText());
		}
	}

	/**
	 * Keeps at most two characters after the point without rounding: "12.3456" gives "12.34",
	 * "12.3" stays.
	 */
	private String truncateDecimals(String oriStr)
	{
		if (oriStr == null || oriStr.isEmpty())
			return oriStr;
		int len = oriStr.length();
		int index = oriStr.indexOf(".");
		if (index != -1)
		{
			if (len - index <= 2)
			{
				return oriStr;
			}
			return oriStr.substring(0, index + 3);
		}
		return oriStr;
	}

	private void requestMoney()
	{
		PbJYDataManager.getInstance().Request_Money(-1, mOwner, mReceiver);
	}

	public void requestHoldStock(String code, String pageNo)
	{
		requestCodes[2] = PbJYDataManager.getInstance()
				.Request_HoldStock(-1, mOwner, mReceiver, null, null);
	}

	/**
	 * List query 7006; its reply fills the FZ page through the 7006 branch of the handler.
	 */
	public void requestHoldFZ()
	{
		requestCodes[13] = PbJYDataManager.getInstance()
				.Request_ListQuery(7006, mOwner, mReceiver, -1, null);
	}

	/**
	 * List query 7106, handled by the 7106 branch and by the order-reply branch that matches
	 * requestCodes[14].
	 */
	public void requestHoldKR()
	{
		requestCodes[14] = PbJYDataManager.getInstance()
				.Request_ListQuery(7106, mOwner, mReceiver, -1, null);
	}

	private void updateKCView()
	{
		if (kcView != null)
		{
			kcView.updateData();
		}
	}

	public void requestDRWT()
	{
		PbJYDataManager.getInstance().Request_DRWT(-1, mOwner, mReceiver);
	}

	/**
	 * Shows the progress dialog, which the 6019 reply closes when the order list arrives.
	 */
	public void selfUpdate()
	{
		requestDRWT();
		showProgress();
	}

	private void resetCountKeyboard()
	{
		if (countKeyBoard != null)
		{
			countKeyBoard.ResetKeyboard(amountEdit);
		}
	}

	/**
	 * postion indexes fzJson's data, so it must be a row of the list last given to fzView; the
	 * code comes from field 512 there, while holdings use 63. The amount is set to the default.
	 */
	private void selectFZCode(int postion)
	{
		clearKmsl();
		JSONArray propArr = (JSONArray) fzJson.get("data");
		JSONObject gIndexObj = (JSONObject) propArr.get(postion);
		String code = gIndexObj.getAsString("512");
		String marketCode = gIndexObj.getAsString("54");
		StringBuffer hqCodeBuf = new StringBuffer();
		int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, code,
				hqCodeBuf, new StringBuffer());

		PbCodeInfo temPbCodeInfo = new PbCodeInfo();
		temPbCodeInfo.MarketID = (short) hqMarket;
		temPbCodeInfo.ContractID = hqCodeBuf.toString();
		PbGlobalData.getInstance().setCurrentOption(temPbCodeInfo);
		updateTradeOrderOptionData(PbSTD.IntToString(getDefaultAmount()));

		subscribeQuotes(temPbCodeInfo, null);
	}

	/**
	 * Same as selectFZCode for the KR list, but passes an empty amount, which updateHQView turns
	 * into the default.
	 */
	private void selectKYCode(int postion)
	{
		clearKmsl();
		JSONArray propArr = (JSONArray) kyJson.get("data");
		JSONObject gIndexObj = (JSONObject) propArr.get(postion);
		String code = gIndexObj.getAsString("512");
		String marketCode = gIndexObj.getAsString("54");
		StringBuffer hqCodeBuf = new StringBuffer();
		int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, code,
				hqCodeBuf, new StringBuffer());

		PbCodeInfo temPbCodeInfo = new PbCodeInfo();
		temPbCodeInfo.MarketID = (short) hqMarket;
		temPbCodeInfo.ContractID = hqCodeBuf.toString();
		PbGlobalData.getInstance().setCurrentOption(temPbCodeInfo);
		updateTradeOrderOptionData("");

		subscribeQuotes(temPbCodeInfo, null);
	}

	/**
	 * Clears current code, quote, counts and charts, then makes the held row the current option;
	 * selectedIndex is set straight to the row so getHoldAmount need not search. The sell side
	 * fills the held amount.
	 */
	private void selectHoldCode(int selectedOptionIdx)
	{
		currentCode = null;
		currentRecord = null;
		clearKmsl();
		selectedIndex = -1;
		clearTrendFiveView();
		clearTrendLine();
		int count;
		PbCodeInfo temPbCodeInfo;
		JSONArray propArr = (JSONArray) holdStockCopy.get("data");
		if (propArr == null)
		{
			return;
		}
		if (selectedOptionIdx > propArr.size() - 1)
		{
			return;
		}
		if (selectedIndex != selectedOptionIdx)
		{
			selectedIndex = selectedOptionIdx;
		}
		JSONObject gIndexObj = (JSONObject) propArr.get(selectedOptionIdx);
		String code = gIndexObj.getAsString("63");
		String marketCode = gIndexObj.getAsString("54");
		StringBuffer hqCodeBuf = new StringBuffer();
		int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, code,
				hqCodeBuf, new StringBuffer());

		temPbCodeInfo = new PbCodeInfo();
		temPbCodeInfo.MarketID = (short) hqMarket;
		temPbCodeInfo.ContractID = hqCodeBuf.toString();
		PbGlobalData.getInstance().setCurrentOption(temPbCodeInfo);
		count = getDefaultAmount();
		if (!mIsBuyOrSellView)
		{
			count = getHoldAmount();
		}
		updateTradeOrderOptionData(PbSTD.IntToString(count));

		subscribeQuotes(temPbCodeInfo, null);
	}

	/**
	 * The self code list is the one filtered by loadSelfCodes, matching the rows selfView was
	 * built from.
	 */
	private void selectSelfCode(int selectedOptionIdx)
	{
		currentCode = null;
		currentRecord = null;
		clearKmsl();
		selectedIndex = -1;
		clearTrendFiveView();
		clearTrendLine();
		if (selfCodeList == null)
		{
			return;
		}
		if (selfCodeList.size() <= 0)
		{
			return;
		}
		if (selectedOptionIdx > selfCodeList.size() - 1)
		{
			return;
		}
		int count;
		PbCodeInfo temPbCodeInfo;
		temPbCodeInfo = selfCodeList.get(selectedOptionIdx);
		PbGlobalData.getInstance().setCurrentOption(temPbCodeInfo);
		currentCode = PbGlobalData.getInstance().getCurrentOption();
		count = getDefaultAmount();
		if (!mIsBuyOrSellView)
		{
			count = getHoldAmount();
		}
		updateTradeOrderOptionData(PbSTD.IntToString(count));
		subscribeQuotes(temPbCodeInfo, null);
	}

	/**
	 * Common path for search and history picks; the amount is the default on the buy side and the
	 * held amount on the sell side.
	 */
	private void selectCode(PbCodeInfo code)
	{
		int count;
		currentCode = null;
		currentRecord = null;
		clearKmsl();
		selectedIndex = -1;
		clearTrendFiveView();
		clearTrendLine();
		PbGlobalData.getInstance().setCurrentOption(code);
		currentCode = PbGlobalData.getInstance().getCurrentOption();
		count = getDefaultAmount();
		if (!mIsBuyOrSellView)
		{
			count = getHoldAmount();
		}
		updateTradeOrderOptionData(PbSTD.IntToString(count));
		subscribeQuotes(code, null);
	}

	/**
	 * postion indexes GetDRWT_CD directly. The quantity shown is ordered minus filled (fields 130
	 * and 113, empty text counting as 0): 1000 ordered and 300 filled shows 700.
	 */
	private void showCancelOrderDialog(int postion)
	{
		final PbTradeLocalRecord curDrwtRecord = new PbTradeLocalRecord();
		JSONObject json = (JSONObject) PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD().get(postion);
		if (json == null)
		{
			return;
		}
		String stockNameStr = json.getAsString("64");
		curDrwtRecord.mStockCode = json.getAsString("63");
		curDrwtRecord.mWTBH = json.getAsString("65");
		curDrwtRecord.mWTSHJ = json.getAsString("160");
		curDrwtRecord.mGDZH = json.getAsString("52");
		curDrwtRecord.mMarketCode = json.getAsString("54");
		curDrwtRecord.mXWH = json.getAsString("161");
		curDrwtRecord.mXDXW = json.getAsString("162");

		curDrwtRecord.mWTZT = json.getAsString("156");
		curDrwtRecord.mWTZTMC = json.getAsString("157");
		curDrwtRecord.mBiaodiCode = json.getAsString("121");
		curDrwtRecord.mBiaodiMC = json.getAsString("122");
		curDrwtRecord.mWTPrice = json.getAsString("129");

		int wtsl = 0;
		int cjsl = 0;
		String wtslStr = json.getAsString("130");
		if (wtslStr != null)
		{
			if (wtslStr.length() == 0)
				wtslStr = "0";
			wtsl = (int) PbSTD.StringToValue(wtslStr);
		}

		String cjslStr = json.getAsString("113");
		if (cjslStr != null)
		{
			if (cjslStr.length() == 0)
				cjslStr = "0";
			cjsl = (int) PbSTD.StringToValue(cjslStr);
		}
		int ksly = wtsl - cjsl;
		curDrwtRecord.mWTSL = String.valueOf(ksly);

		if (cancelDialog != null)
		{
			cancelDialog.dismiss();
		}
		else
		{
			cancelDialog = new PbAlertDialog(getActivity()).builder();
		}
		cancelDialog.clear();

		ArrayList<String> infoArrayList = new ArrayList<String>();
		infoArrayList.add("委托编号:");
		infoArrayList.add(curDrwtRecord.mWTBH);
		infoArrayList.add("委托时间:");
		infoArrayList.add(curDrwtRecord.mWTSHJ);
		infoArrayList.add("委托状态:");
		infoArrayList.add(curDrwtRecord.mWTZTMC);
		infoArrayList.add("股票名称:");
		infoArrayList.add(stockNameStr);
		infoArrayList.add("委托价格:");
		infoArrayList.add(curDrwtRecord.mWTPrice);
		infoArrayList.add("撤单数量:");
		infoArrayList.add(curDrwtRecord.mWTSL);
		cancelDialog.setTitle("撤单确认").setSelfDefinedTenTxt(infoArrayList)
				.setCancelable(false).setCanceledOnTouchOutside(false)
				.setPositiveButton("确认", new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Cancel request; its number goes in requestCodes[12] and the 6022 reply
						// closes the progress dialog.
						requestCodes[12] = PbJYDataManager.getInstance()
								.Request_WTCD(-1, mOwner,
										mReceiver, curDrwtRecord.mWTBH,
										curDrwtRecord.mWTSHJ,
										curDrwtRecord.mGDZH,
										curDrwtRecord.mMarketCode,
										curDrwtRecord.mStockCode,
										curDrwtRecord.mXWH, curDrwtRecord.mXDXW,
										null);
						cancelDialog.reSetSelfDefinedTenTxt();
						showProgress();
					}
				}).setNegativeButton("取消", new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

					}
				}).show();
	}

	private void clearKmsl()
	{
		if (kmslValues != null)
		{
			kmslValues[0] = 0;
			kmslValues[1] = 0;
		}
		maxBuyText.setText(getResources().getString(R.string.IDS_Null));
		maxSellText.setText(getResources().getString(R.string.IDS_Null));
	}

	private void clearTrendFiveView()
	{
		if (trendFiveView != null)
		{
			trendFiveView.clearView();
		}
	}

	private void clearTrendLine()
	{
		trendRecords.clear();
		if (trendLineView != null)
		{
			trendLineView.updateAllView();
		}
	}

	public void updateTradeOrderOptionData(String amount)
	{
		updateOptionData(false);
		updateHQView(amount, true, false);
	}

	@Override
	public void onClick(View v)
	{
		int childId = v.getId();

		if (childId == R.id.zq_option_clear)
		{
			optionInput.setText("");
		}
		else if (childId == R.id.zq_jy_iv_hq_detail)
		{
			// Visitors without a token are sent to registration instead of the quote detail page
			// 801001.
			if (PbRegisterManager.getInstance().isVisitorWithoutToken()
					&& PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false))
			{
				PbRegisterManager.getInstance().showRegisterPage(false);
				return;
			}
			if (currentCode == null || currentCode.ContractID.isEmpty() || currentCode.MarketID == 0)
			{
				return;
			}
			PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(currentCode.MarketID);
			if (nameTable == null)
			{
				return;
			}
			PbNameTableItem tableItem = new PbNameTableItem();
			nameTable.getItemData(tableItem, currentCode.MarketID, currentCode.ContractID);
			Intent intent = new Intent();
			intent.putExtra("market", tableItem.MarketID);
			intent.putExtra("code", tableItem.ContractID);
			intent.putExtra("groupflag", tableItem.GroupFlag);
			intent.putExtra("hideflag", "1");
			intent.putExtra("langflag", "1");

			PbUICommand command = new PbUICommand(801001, mActivity, intent, false);
			PbUIManager.getInstance().execUICommand(command);
		}
		else if (childId == R.id.pb_jy_zq_price_type)
		{
			// Created once with the current market, or 1020 when no record is loaded; resetMarket
			// then updates it on every opening.
			if (priceTypePopWindow == null)
			{
				short market = currentRecord != null ? currentRecord.MarketID : (short) 1020;
				priceTypePopWindow = new PbQqSJPopWindow(mActivity, this, market, handler);
			}
			priceTypePopWindow.setOutsideTouchable(true);
			priceTypePopWindow.setFocusable(false);
			priceEdit.getText().toString();
			if (currentRecord != null)
			{
				priceTypePopWindow.resetMarket(currentRecord.MarketID);
			}
			else
			{
				priceTypePopWindow.resetMarket(0);
			}
			priceTypePopWindow.showAsDropDown(priceTypeView, 0, 0);
		}
		else if (childId == R.id.zq_reduceprice)
		{
			if (currentRecord == null)
			{
				return;
			}
			String tempPrice;
			// A typed price steps its own text; in a quick mode the price is resolved first and
			// then stepped, which switches to a typed price. "10.00" with step 0.01 gives "9.99".
			if (orderMode == -1 && !chaoYiMode)
			{
				tempPrice = priceEdit.getText().toString();
				orderMode = -1;
				tempPrice = PbViewTools.getPriceByStep(tempPrice, unitValue, false, priceDecimal);
				priceEdit.setText(tempPrice);
				setOrderMode(-1);
			}
			else
			{
				tempPrice = getOrderPriceText(mMMLB);
				if (!tempPrice.isEmpty())
				{
					orderMode = -1;
					tempPrice = PbViewTools.getPriceByStep(tempPrice, unitValue, false, priceDecimal);
					priceEdit.setText(tempPrice);
					setOrderMode(-1);
				}
				else
				{
					Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (childId == R.id.zq_addprice)
		{
			if (currentRecord == null)
			{
				return;
			}
			String tempPrice;
			if (orderMode == -1 && !chaoYiMode)
			{
				tempPrice = priceEdit.getText().toString();
				orderMode = -1;
				tempPrice = PbViewTools.getPriceByStep(tempPrice, unitValue, true, priceDecimal);
				priceEdit.setText(tempPrice);
				setOrderMode(-1);
			}
			else
			{
				tempPrice = getOrderPriceText(mMMLB);
				if (!tempPrice.isEmpty())
				{
					orderMode = -1;
					tempPrice = PbViewTools.getPriceByStep(tempPrice, unitValue, true, priceDecimal);
					priceEdit.setText(tempPrice);
					setOrderMode(-1);
				}
				else
				{
					Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (childId == R.id.zq_reduceamount)
		{
			if (currentRecord == null)
			{
				return;
			}
			// Parsed as int with a double fallback for text like "100.0"; the result never goes
			// below 0, so 150 with step 100 gives 50 and then 0.
			String countStr = amountEdit.getText().toString();
			int amount;
			if (countStr.length() <= 0)
			{
				return;
			}
			try
			{
				amount = Integer.parseInt(countStr);
			}
			catch (Exception e)
			{
				amount = (int) Double.parseDouble(countStr);
			}

			if (amount < 0)
			{
				amountEdit.setText("0");
			}
			else
			{
				amount = amount - amountStep;
				if (amount < 0)
				{
					amount = 0;
				}
				amountEdit.setText(String.valueOf(amount));
			}
		}
		else if (childId == R.id.zq_addamount)
		{
			if (currentRecord == null)
			{
				return;
			}
			String countStr = amountEdit.getText().toString();
			int amount;
			if (countStr.length() <= 0)
			{
				return;
			}
			try
			{
				amount = Integer.parseInt(countStr);
			}
			catch (Exception e)
			{
				amount = (int) Double.parseDouble(countStr);
			}
			amount = amountStep + amount;
			amountEdit.setText(String.valueOf(amount));
		}
		else if (childId == R.id.btn_jy_zq_buy_sell)
		{
			// The single button sends a buy or a sell depending on mIsBuyOrSellView.
			if (mIsBuyOrSellView)
			{
				requestWTClick(Btn_WT_Buy);
			}
			else
			{
				requestWTClick(Btn_WT_Sell);
			}
		}
		else if (childId == R.id.btn_jy_zq_reset)
		{
			resetAll();
		}
	}

	/**
	 * Clears the code globally and on screen, restores the 0.01 step, drops the price-type popup
	 * so it is rebuilt for the next market, reloads the default mode and clears counts and charts,
	 * then clicks the quote radio.
	 */
	private void resetAll()
	{
		currentCode = null;
		currentRecord = null;
		bondsMode = false;
		updateBondsReverseRepoView();
		PbGlobalData.getInstance().setCurrentOption(currentCode);
		gudongText.setText("");
		optionInput.setText("");
		stockNameText.setText("----");
		unitValue = 0.01F;
		priceDecimal = 2;
		downMinText.setText("0.01");
		upMinText.setText("0.01");
		priceTypePopWindow = null;
		loadDefaultOrderMode();
		stopKmslTimer();
		clearKmsl();
		clearTrendFiveView();
		clearTrendLine();

		wdRadio.performClick();
	}

	/**
	 * Checks price and amount text, picks the confirm label, mMMLB and buySellFlag from account
	 * kind, button and credit type, resolves the price text and opens the confirm dialog; nothing
	 * is sent before confirmation. A credit combination not listed keeps the previous mMMLB and an
	 * empty label.
	 */
	protected void requestWTClick(int wtTjLb)
	{
		if (currentRecord == null)
		{
			return;
		}
		if (priceEdit.getText().toString().isEmpty())
		{
			Toast.makeText(mActivity, "请输入委托价格", Toast.LENGTH_SHORT).show();
			return;
		}
		String amountString = amountEdit.getText().toString();
		if (amountString.isEmpty())
		{
			Toast.makeText(mActivity, "请输入委托数量", Toast.LENGTH_SHORT).show();
			return;
		}
		String confirmString = "";
		if (isRZRQAccount())
		{
			if (wtTjLb == Btn_WT_Buy && mCurrentRZRQBuyType == ZQRQ_PTMR)
			{
				confirmString = "确认买入";
				mMMLB = 'g';
				buySellFlag = '0';
			}
			else if (wtTjLb == Btn_WT_Sell && mCurrentRZRQSellType == ZQRQ_PTMC)
			{
				confirmString = "确认卖出";
				mMMLB = 'h';
				buySellFlag = '1';
			}
			else if (wtTjLb == Btn_WT_Buy && mCurrentRZRQBuyType == ZQRQ_RZMR)
			{
				confirmString = "确认融资买入";
				mMMLB = 'a';
				buySellFlag = '0';
			}
			else if (wtTjLb == Btn_WT_Buy && mCurrentRZRQBuyType == ZQRQ_MQHQ)
			{
				confirmString = "确认买券还券";
				mMMLB = 'c';
				buySellFlag = '0';
			}
			else if (wtTjLb == Btn_WT_Sell && mCurrentRZRQSellType == ZQRQ_RQMC)
			{
				confirmString = "确认融券卖出";
				mMMLB = 'b';
				buySellFlag = '1';
			}
			else if (wtTjLb == Btn_WT_Sell && mCurrentRZRQSellType == ZQRQ_MQHK)
			{
				confirmString = "确认卖券还款";
				mMMLB = 'd';
				buySellFlag = '1';
			}
		}
		else if (wtTjLb == Btn_WT_Buy)
		{
			confirmString = "确认买入";
			mMMLB = '0';
			buySellFlag = '0';
		}
		else if (wtTjLb == Btn_WT_Sell)
		{
			confirmString = "确认卖出";
			mMMLB = '1';
			buySellFlag = '1';
		}

		// Special price modes replace the price with their name, both in the dialog and in what
		// submitOrder sends.
		String orderPrice = getOrderPriceText(mMMLB);
		orderPriceText = orderPrice;

		if (orderMode == 20)
		{
			orderPrice = "五档即成剩撤";
			orderPriceText = "五档即成剩撤";
		}
		else if (orderMode == 21)
		{
			orderPrice = "五档即成转限";
			orderPriceText = "五档即成转限";
		}
		else if (orderMode == 15)
		{
			orderPrice = "对手方最优";
			orderPriceText = "对手方最优";
		}
		else if (orderMode == 16)
		{
			orderPrice = "本方最优";
			orderPriceText = "本方最优";
		}
		else if (orderMode == 17)
		{
			orderPrice = "即时成交剩撤";
			orderPriceText = "即时成交剩撤";
		}
		else if (orderMode == 18)
		{
			orderPrice = "五档即成剩撤";
			orderPriceText = "五档即成剩撤";
		}
		else if (orderMode == 19)
		{
			orderPrice = "全额成交或撤";
			orderPriceText = "全额成交或撤";
		}

		if (wtTjLb == Btn_WT_SellOpen && !flagSet)
		{
			String.format("%.2f", lastValue * PbSTD.StringToValue(amountString));
		}

		String addString = wtTjLb == Btn_WT_Buy ? "买入" : wtTjLb == Btn_WT_Sell ? "卖出" : "";

		if (cancelDialog != null)
		{
			cancelDialog.dismiss();
		}
		else
		{
			cancelDialog = new PbAlertDialog(getActivity()).builder();
		}
		cancelDialog.clear();
		cancelDialog.setTitle("委托确认")
				.setOptionInfo(currentRecord.ContractName, currentRecord.ContractID, orderPrice, amountString, addString)
				.setCancelable(false).setCanceledOnTouchOutside(false)
				.setPositiveButton(confirmString, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						submitOrder();
					}
				}).setNegativeButton("取消", new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
					}
				}).show();
	}

	/**
	 * Uses the account at gdIndex, or an empty account when the index is out of range. Bonds
	 * orders go through Request_GZWT with the amount normalised through StringToInt; others
	 * through Request_WT with the type chars and price condition. The reply is matched by
	 * requestCodes[5].
	 */
	private void submitOrder()
	{
		String marketCode = PbTradeData.GetTradeMarketFromHQMarket(currentRecord.MarketID, currentRecord.GroupFlag);
		String gdzh = gdzhList != null && gdIndex < gdzhList.size() ? gdzhList.get(gdIndex).mGdzh : "";
		String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(marketCode);
		int disable = flagSet ? 1 : 0;

		if (bondsMode)
		{
			char gtmm = mPagerId == 802101 ? 'C' : 'D';
			requestCodes[5] = PbJYDataManager.getInstance().Request_GZWT(-1, mOwner, mReceiver, marketCode,
					currentRecord.ContractID, gtmm,
					getAmountText(), orderPriceText, gdzh, xwh, '0');
		}
		else
		{
			requestCodes[5] = PbJYDataManager.getInstance().Request_WT(-1, mOwner,
					mReceiver, marketCode, currentRecord.ContractID,
					mMMLB, buySellFlag, amountEdit.getText().toString(), orderPriceText, gdzh, xwh, disable, getPriceFlagChar());
		}
		showProgress();
	}

	@NonNull
	private String getAmountText()
	{
		return String.valueOf(PbSTD.StringToInt(amountEdit.getText().toString()));
	}

	/**
	 * Handles both the page radios and the credit-type radios. The holdings radio shows FZ when
	 * the buy type is ZQRQ_MQHQ, KR when the sell type is ZQRQ_RQMC, else holdings; a credit-type
	 * radio switches between those pages only when the other one is up, relabels the holdings
	 * radio and requests counts again.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		int targetId = checkedId;
		if (targetId == R.id.pb_zq_cc_radio)
		{
			if (mCurrentRZRQBuyType == ZQRQ_MQHQ || mCurrentRZRQSellType == ZQRQ_RQMC)
			{
				if (mCurrentRZRQBuyType == ZQRQ_MQHQ)
				{
					selectView(VIEW_FZ, true);
					requestHoldFZ();
				}
				else
				{
					selectView(VIEW_KR, true);
					requestHoldKR();
				}
			}
			else
			{
				selectView(VIEW_CC, true);
				requestHoldStock(null, null);
			}
		}
		else if (targetId == R.id.pb_zq_kc_radio)
		{
			selectView(VIEW_KC, true);
			requestDRWT();
		}
		else if (targetId == R.id.pb_zq_wd_radio)
		{
			selectView(VIEW_WD, true);
		}
		else if (targetId == R.id.pb_zq_zs_radio)
		{
			selectView(VIEW_ZS, true);
		}
		else if (targetId == R.id.pb_zq_zx_radio)
		{
			selectView(VIEW_ZX, true);
		}
		else if (targetId == R.id.pb_zq_rzrq_ptmr_radio)
		{
			mCurrentRZRQBuyType = ZQRQ_PTMR;
			ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_CC));

			if (mViewSwitcherIndex == VIEW_FZ)
			{
				selectView(VIEW_CC, true);
				requestHoldStock(null, null);
			}

			scheduleKmslRequest(100);
		}
		else if (targetId == R.id.pb_zq_rzrq_rzmr_radio)
		{
			mCurrentRZRQBuyType = ZQRQ_RZMR;
			ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_CC));
			if (mViewSwitcherIndex == VIEW_FZ)
			{
				selectView(VIEW_CC, true);
				requestHoldStock(null, null);
			}

			scheduleKmslRequest(100);
		}
		else if (targetId == R.id.pb_zq_rzrq_mqhq_radio)
		{
			mCurrentRZRQBuyType = ZQRQ_MQHQ;
			ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_FZ));

			if (mViewSwitcherIndex == VIEW_CC)
			{
				selectView(VIEW_FZ, true);
				requestHoldFZ();
			}
			scheduleKmslRequest(100);
		}
		else if (targetId == R.id.pb_zq_rzrq_ptmc_radio)
		{
			mCurrentRZRQSellType = ZQRQ_PTMC;
			ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_CC));

			if (mViewSwitcherIndex == VIEW_KR)
			{
				selectView(VIEW_CC, true);
				requestHoldStock(null, null);
			}
			scheduleKmslRequest(100);
		}
		else if (targetId == R.id.pb_zq_rzrq_rqmc_radio)
		{
			mCurrentRZRQSellType = ZQRQ_RQMC;
			ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_KR));

			if (mViewSwitcherIndex == VIEW_CC)
			{
				selectView(VIEW_KR, true);
				requestHoldKR();
			}
			scheduleKmslRequest(100);
		}
		else if (targetId == R.id.pb_zq_rzrq_mqhk_radio)
		{
			mCurrentRZRQSellType = ZQRQ_MQHK;
			ccRadio.setText(mActivity.getResources().getString(R.string.IDS_GP_CC));
			if (mViewSwitcherIndex == VIEW_KR)
			{
				selectView(VIEW_CC, true);
				requestHoldStock(null, null);
			}
			scheduleKmslRequest(100);
		}
	}

	/**
	 * Does nothing when index is already the current one; otherwise creates the page on first use,
	 * refreshes it and swaps it in through showView.
	 */
	private void selectView(int index, boolean useBull)
	{
		switch (index)
		{
		case VIEW_KC:
		{
			if (mViewSwitcherIndex != index)
			{
				mViewSwitcherIndex = index;
				if (kcView == null)
				{
					kcView = new PbZqKCView(mActivity, handler);
				}
				if (useBull)
				{
					showView(index, kcView);
				}
			}
		}
		break;
		case VIEW_CC:
		{
			if (mViewSwitcherIndex != index)
			{
				mViewSwitcherIndex = index;
				if (ccView == null)
				{
					ccView = new PbZqCCView(mActivity, handler);
				}
				if (useBull)
				{
					showView(index, ccView);
				}
			}
		}
		break;
		case VIEW_FZ:
		{
			if (mViewSwitcherIndex != index)
			{
				mViewSwitcherIndex = index;
				if (fzView == null)
				{
					fzView = new PbZqFZView(mActivity, handler);
				}
				fzView.updateData();
				if (useBull)
				{
					showView(index, fzView);
				}
			}
		}
		break;
		case VIEW_KR:
		{
			if (mViewSwitcherIndex != index)
			{
				mViewSwitcherIndex = index;
				if (kyView == null)
				{
					kyView = new PbZqKYView(mActivity, handler);
				}
				kyView.updateData();
				if (useBull)
				{
					showView(index, kyView);
				}
			}
		}
		break;
		case VIEW_WD:
		{
			if (mViewSwitcherIndex != index)
			{
				mViewSwitcherIndex = index;
				if (trendFiveView == null)
				{
					trendFiveView = new PbZqTrendFiveView(mActivity, handler);
				}
				// The quote page is fixed at 200 dp when the upper area measures at least that;
				// before layout the height is 0 and no limit is set.
				int height = mView.findViewById(R.id.fragment_up).getHeight();
				if (PbViewTools.px2dip(mActivity, height) >= 200)
				{
					int subheight = PbViewTools.dip2px(mActivity, 200.0F);
					viewFlipper.setMeasureAllChildren(true);
					ViewGroup.LayoutParams params = trendFiveView.getLayoutParams();
					params.height = subheight;
				}
				updateTrendFiveView();
				if (useBull)
				{
					showView(index, trendFiveView);
				}
			}
		}
		break;
		case VIEW_ZS:
		{
			if (mViewSwitcherIndex != index)
			{
				mViewSwitcherIndex = index;
				if (trendLineView == null)
				{
					trendLineView = new PbTrendLineView(mActivity, false, false, true, false);
				}

				trendLineView.setShowCJE(true);
				trendLineView.updateData(currentRecord, null);
				trendLineView.layoutTrendText.setVisibility(View.GONE);
				if (useBull)
				{
					showView(index, trendLineView);
				}
				// Requested after the swap so the reply finds trendLineView already showing.
				requestTrend();
			}
		}
		break;
		case VIEW_ZX:
		{
			if (mViewSwitcherIndex != index)
			{
				mViewSwitcherIndex = index;
				if (selfView == null)
				{
					selfView = new PbZqSelfView(mActivity, handler);
				}
				selfView.updateData();
				if (useBull)
				{
					showView(index, selfView);
				}
			}
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Adds the new page, flips to it and removes child 0; this keeps one page in the flipper
	 * because only one child exists before the add.
	 */
	private void showView(int viewIdx, View view)
	{
		if (viewIdx == this.currentPage)
		{
			return;
		}

		viewFlipper.addView(view);
		this.currentPage = viewIdx;
		viewFlipper.showNext();
		viewFlipper.removeViewAt(0);
	}

	private void requestTrend()
	{
		JSONObject jsonObject = new JSONObject();
		// Parameters "4" to "7" are all sent as 0; the reply is matched through requestCodes[0].
		jsonObject.put("4", 0);
		jsonObject.put("5", 0);
		jsonObject.put("6", 0);
		jsonObject.put("7", 0);

		String jsonStr = jsonObject.toJSONString();
		if (hqModule.mModuleObj != null && currentCode != null)
		{
			requestCodes[0] = ((PbHQService) hqModule.mModuleObj).HQQueryTrend(mOwner, mReceiver, currentCode.MarketID, currentCode.ContractID, jsonStr);
		}
	}

	/**
	 * 根据委托状态和行情判断是否需要定时刷新当日委托，返回刷新间隔，0 表示不需要
	 */
	private long getPushInterval(JSONObject drwtJson, PbStockRecord drwtRecord)
	{
		String wtztLX = drwtJson.getAsString("127");
		char wtzt;
		if (wtztLX != null && wtztLX.length() > 0)
		{
			wtzt = wtztLX.charAt(0);
		}
		else
		{
			wtzt = '0';
		}
		// Any status character other than '0' or NUL polls every 2000 ms.
		if ('0' != wtzt && '\0' != wtzt)
		{
			return 2000L;
		}

		// Field 117 equal to 0 is taken as a buy.
		boolean isBuy = PbSTD.StringToValue(drwtJson.getAsString("117")) == 0.0F;
		float wtjg = PbSTD.StringToValue(drwtJson.getAsString("129"));
		float curPrice = PbViewTools.getPriceByFieldNo(5, drwtRecord);
		float cjjg = (float) drwtRecord.HQRecord.currentCJAveragePrice;
		if (isBuy)
		{
			// A buy polls every 1000 ms when sellPrice[0] is at least 1 and the order price is
			// above the latest or average deal price, or equal within 9e-05 while currentCJ is
			// positive; order 10.02 against latest 10.00 gives add1 0.02 and so 1000. Sells mirror
			// this against buyPrice[0].
			if (drwtRecord.HQRecord.sellPrice[0] >= 1)
			{
				float add1 = wtjg - curPrice;
				float add2 = wtjg - cjjg;
				if (add1 > 9e-05F)
				{
					return 1000L;
				}
				if (add2 > 9e-05F && cjjg != 0.0F)
				{
					return 1000L;
				}
				if ((add1 <= 9e-05F && add1 > -9e-05F || add2 <= 9e-05F && add2 > -9e-05F && cjjg != 0.0F)
						&& drwtRecord.HQRecord.currentCJ > 0.0)
				{
					return 1000L;
				}
			}
		}
		else if (drwtRecord.HQRecord.buyPrice[0] >= 1)
		{
			float add1 = curPrice - wtjg;
			float add2 = cjjg - wtjg;
			if (add1 > 9e-05F)
			{
				return 1000L;
			}
			if (add2 > 9e-05F && cjjg != 0.0F)
			{
				return 1000L;
			}
			if ((add1 <= 9e-05F && add1 > -9e-05F || add2 <= 9e-05F && add2 > -9e-05F && cjjg != 0.0F)
					&& drwtRecord.HQRecord.currentCJ > 0.0)
			{
				return 1000L;
			}
		}
		return 0L;
	}

	/**
	 * Each run stops the timer before requesting, so it fires once; the next quote push can start
	 * it again.
	 */
	private void startPushTimer()
	{
		if (pushInterval <= 0L)
		{
			return;
		}
		stopPushTimer();
		pushTimer = new Timer();
		pushTimer.schedule(
				new TimerTask()
				{
					@Override
					public void run()
					{
						stopPushTimer();
						requestDRWT();
					}
				},
				pushInterval,
				pushInterval
		);
	}

	private void stopPushTimer()
	{
		if (pushTimer != null)
		{
			pushTimer.cancel();
		}
		pushTimer = null;
	}

	/**
	 * The gesture detector sees every event, and the page shown gets it too so its own lists still
	 * scroll; returns false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		gestureDetector.onTouchEvent(event);
		View view = viewFlipper.getChildAt(0);
		if (view != null)
		{
			view.dispatchTouchEvent(event);
		}
		return false;
	}

	/**
	 * Input type 0 fills by fraction of the count or holding, 1 by a preset money amount, 2 by a
	 * preset share count.
	 */
	protected void setFixAmountContent(int i)
	{
		if (countKeyBoard == null)
		{
			return;
		}

		switch (countKeyBoard.getCurrentInputType())
		{
		case 0:
			procTypeInput(i);
			break;
		case 1:
			fillAmountByMoney(i);
			break;
		case 2:
			fillAmountByCount(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Buy side divides kmslValues[0] by 4, 3, 2 or 1 and rounds down to a multiple of 100: 1050 /
	 * 4 = 262 gives 200. Sell side uses the held amount: 1000 held gives 200, 300, 500, and the
	 * last key the full 1000 unrounded.
	 */
	protected void procTypeInput(int index)
	{
		int volume = 0;
		if (mIsBuyOrSellView)
		{
			int maxBuy = kmslValues[0];
			if (maxBuy != 0)
			{
				int divisor = 2;
				switch (index)
				{
				case 0:
					divisor = 4;
					break;
				case 1:
					divisor = 3;
					break;
				case 2:
					break;
				default:
					divisor = 1;
					break;
				}
				volume = maxBuy / divisor / 100 * 100;
				amountEdit.setText(PbSTD.IntToString(volume));
			}
			else
			{
				amountEdit.setText("0");
			}
		}
		else
		{
			int holdAmount = getHoldAmount();
			if (holdAmount != 0)
			{
				switch (index)
				{
				case 0:
					volume = holdAmount / 400 * 100;
					break;
				case 1:
					volume = holdAmount / 300 * 100;
					break;
				case 2:
					volume = holdAmount / 200 * 100;
					break;
				case 3:
					volume = holdAmount;
					break;
				default:
					break;
				}
				amountEdit.setText(PbSTD.IntToString(volume));
			}
			else
			{
				amountEdit.setText("0");
			}
		}
	}

	/**
	 * Turns a preset money amount into shares at the order price (the latest price when it reads
	 * 市价), rounded down to 100: 1 with unit 万元 at 3.3 gives 10000 / 3.3 = 3030, so 3000.
	 */
	private void fillAmountByMoney(int i)
	{
		String lastPrice = getOrderPriceText(mMMLB);
		float currentPrice;
		if ("市价".equalsIgnoreCase(lastPrice))
		{
			currentPrice = PbViewTools.getFloatPriceByFieldID(currentRecord, 5);
		}
		else
		{
			currentPrice = PbSTD.StringToValue(lastPrice);
		}
		String moneyUnit = countKeyBoard.getFixMoneyUnit();
		int[] moneys = countKeyBoard.getFixMoneyList();
		float unitinfo = 1.0F;
		if ("万元".equalsIgnoreCase(moneyUnit))
		{
			unitinfo = 10000.0F;
		}
		int shares = 0;
		switch (i)
		{
		case 0:
			shares = (int) (moneys[0] * unitinfo / currentPrice) / 100 * 100;
			break;
		case 1:
			shares = (int) (moneys[1] * unitinfo / currentPrice) / 100 * 100;
			break;
		case 2:
			shares = (int) (moneys[2] * unitinfo / currentPrice) / 100 * 100;
			break;
		case 3:
			shares = (int) (moneys[3] * unitinfo / currentPrice) / 100 * 100;
			break;
		default:
			break;
		}
		amountEdit.setText(PbSTD.IntToString(shares));
	}

	/**
	 * Preset counts times 1, or times 10000 when the unit is 万股.
	 */
	private void fillAmountByCount(int i)
	{
		int unitinfo = 1;
		if (countKeyBoard.getFixCountUnit().equalsIgnoreCase("万股"))
		{
			unitinfo = 10000;
		}
		int[] counts = countKeyBoard.getFixCountList();
		int shares = 0;

		switch (i)
		{
		case 0:
			shares = counts[0] * unitinfo;
			break;
		case 1:
			shares = counts[1] * unitinfo;
			break;
		case 2:
			shares = counts[2] * unitinfo;
			break;
		case 3:
			shares = counts[3] * unitinfo;
			break;
		default:
			break;
		}
		amountEdit.setText(PbSTD.IntToString(shares));
	}

	/**
	 * 预估金额弹出框
	 */
	private void showEstimateMoney(int value)
	{
		if (currentCode == null)
		{
			return;
		}
		// Any pending auto-close is removed so the new popup gets the full three seconds.
		cancelEstimateDismiss();
		String lastPrice = getOrderPriceText(mMMLB);
		// No estimate for a market price, which has no number to multiply.
		if ("市价".equalsIgnoreCase(lastPrice))
		{
			return;
		}
		showEstimatePopup(value, PbSTD.StringToValue(lastPrice));
		handler.postDelayed(dismissRunnable, ESTIMATE_MONEY_POP_SHOW_TIME * 1000L);
	}

	private void cancelEstimateDismiss()
	{
		handler.removeCallbacks(dismissRunnable);
	}

	private void showEstimatePopup(int buykslValue, float uprice)
	{
		// Needs window focus; the view is built once and shown below amountEdit.
		if (getActivity() == null || !getActivity().hasWindowFocus())
		{
			return;
		}
		if (popWindow != null && popWindow.isShowing())
		{
			popWindow.dismiss();
		}

		if (popLayout == null || popText == null)
		{
			popLayout = new LinearLayout(mActivity);
			popLayout.setBackground(getResources().getDrawable(R.drawable.pb_jy_zq_order_price_pop));
			popLayout.setGravity(Gravity.CENTER);

			popText = new TextView(mActivity);
			popText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			popText.setTextColor(Color.WHITE);
			popText.setGravity(Gravity.CENTER);

			popLayout.addView(popText);
		}

		String estimateMoney = formatEstimateMoney(buykslValue, uprice);
		popText.setText(estimateMoney);

		if (popWindow == null)
		{
			popWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popWindow.setFocusable(false);
			popWindow.setOutsideTouchable(true);
			BitmapDrawable dw = new BitmapDrawable();
			popWindow.setBackgroundDrawable(dw);
			popWindow.showAsDropDown(amountEdit);
		}
		else if (!popWindow.isShowing())
		{
			popWindow.showAsDropDown(amountEdit);
		}
	}

	/**
	 * isBondsMode, isBondsRepo and isBondsReverseRepo all return bondsMode.
	 */
	private boolean isBondsMode()
	{
		return bondsMode;
	}

	private boolean isBondsRepo()
	{
		return bondsMode;
	}

	private boolean isBondsReverseRepo()
	{
		return bondsMode;
	}

	/**
	 * Bonds mode multiplies the amount by VolUnit instead of the price: 10 with VolUnit 100 gives
	 * 1,000.00; 300 at 12.5 gives 3,750.00. The pattern prints nothing before the point below 1,
	 * so "0" is prepended: 0.5 gives 0.50.
	 */
	private String formatEstimateMoney(int kslValue, float uprice)
	{
		double price = kslValue * (isBondsMode() ? 1.0F * getNameTableItem().VolUnit : uprice);
		String dsj = "0.00";
		if (price != 0.0)
		{
			DecimalFormat df = new DecimalFormat("#,###.00");
			dsj = df.format(price);
			if (price < 1.0)
			{
				dsj = "0" + dsj;
			}
		}
		return "预估：" + dsj + "元";
	}

	/**
	 * Sell direction for '1', 'h', 'b', 'd' and 'D'; all other chars count as buys.
	 */
	private boolean isSellDirection(char mmlb)
	{
		return mmlb == '1' || mmlb == 'h' || mmlb == 'b' || mmlb == 'd' || mmlb == 'D';
	}

	/**
	 * Credit account when the current user's login type is "5".
	 */
	protected boolean isRZRQAccount()
	{
		PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
		return currentUser.getLoginType() != null && currentUser.getLoginType().equalsIgnoreCase("5");
	}

	/**
	 * Credit accounts show only the buy-type group, and only it gets this fragment as listener;
	 * other accounts see neither group.
	 */
	protected void initBuySellBtnView()
	{
		mMMLB = isRZRQAccount() ? 'g' : '0';
		mIsBuyOrSellView = true;

		mRzRqBuyChoose = (RadioGroup) mView.findViewById(R.id.pb_zq_xd_rzrq_buy_viewchoose);
		mRzRqSellChoose = (RadioGroup) mView.findViewById(R.id.pb_zq_xd_rzrq_sell_viewchoose);

		if (isRZRQAccount())
		{
			mRzRqBuyChoose.setVisibility(View.VISIBLE);
			mRzRqSellChoose.setVisibility(View.GONE);
			mRzRqBuyChoose.setOnCheckedChangeListener(this);
		}
		else
		{
			mRzRqBuyChoose.setVisibility(View.GONE);
			mRzRqSellChoose.setVisibility(View.GONE);
		}
	}

	/**
	 * Both fields use the custom keyboards; TYPE_NULL plus hideSoftInput keep the system keyboard
	 * from appearing.
	 */
	private void initPriceAmountInput()
	{
		priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit, null));
		priceEdit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_UP)
				{
					priceEdit.setInputType(EditorInfo.TYPE_NULL);
					hideSoftInput(priceEdit);

					if (priceKeyBoard == null)
					{
						priceKeyBoard = new PbQQCodePriceKeyBoard(mActivity, false, itemsOnClick, priceEdit);
						priceKeyBoard.hideToolBar();
					}
					else
					{
						priceKeyBoard.ResetKeyboard(priceEdit);
					}
					// 刷新超一按钮状态，保留当前超一设置
					if (orderMode >= 0 && orderMode <= 2)
					{
						boolean saveCAO = chaoYiMode;
						setOrderMode(orderMode);
						chaoYiMode = saveCAO;
					}
					priceKeyBoard.setOutsideTouchable(true);
					priceKeyBoard.setFocusable(false);
					priceKeyBoard.showAtLocation((View) mView.findViewById(R.id.zq_jy_frame),
							Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
				}
				return false;
			}
		});

		amountEdit.addTextChangedListener(new TradeTextWatcher(amountEdit, null));
		amountEdit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if (motionEvent.getAction() == MotionEvent.ACTION_UP)
				{
					amountEdit.setInputType(EditorInfo.TYPE_NULL);
					hideSoftInput(amountEdit);

					if (countKeyBoard == null)
					{
						countKeyBoard = new PbZqOrderCountKeyBoard(mActivity, itemsOnClick, amountEdit);
					}
					else
					{
						countKeyBoard.ResetKeyboard(amountEdit);
					}
					countKeyBoard.setOutsideTouchable(true);
					countKeyBoard.setFocusable(false);
					countKeyBoard.showAtLocation((View) mView.findViewById(R.id.zq_jy_frame),
							Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
				}
				return false;
			}
		});
	}

	/**
	 * Horizontal flings longer than 100 dp cycle the five radio pages: leftward WD, ZX, ZS, KC, CC
	 * and back to WD, rightward the reverse; FZ and KR count as CC. onCheckedChanged is then
	 * called directly with the target radio.
	 */
	class PbZqGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			float startX = e1.getX();
			float endX = e2.getX();
			float startY = e1.getY();
			float endY = e2.getY();
			int distanceDp = PbViewTools.px2dip(mActivity, Math.abs(startX - endX));
			if ((Math.abs(startY - endY) < Math.abs(startX - endX)) && distanceDp > 100)
			{
				PbLog.d("FILL:", velocityY + ":" + velocityX);

				int targetId;
				if (startX - endX > 0)
				{
					if (currentPage == VIEW_WD)
					{
						wdRadio.setChecked(false);
						zxRadio.setChecked(true);
						targetId = R.id.pb_zq_zx_radio;
					}
					else if (currentPage == VIEW_CC || currentPage == VIEW_FZ || currentPage == VIEW_KR)
					{
						ccRadio.setChecked(false);
						wdRadio.setChecked(true);
						targetId = R.id.pb_zq_wd_radio;
					}
					else if (currentPage == VIEW_KC)
					{
						kcRadio.setChecked(false);
						ccRadio.setChecked(true);
						targetId = R.id.pb_zq_cc_radio;
					}
					else if (currentPage == VIEW_ZS)
					{
						zsRadio.setChecked(false);
						kcRadio.setChecked(true);
						targetId = R.id.pb_zq_kc_radio;
					}
					else if (currentPage == VIEW_ZX)
					{
						zxRadio.setChecked(false);
						zsRadio.setChecked(true);
						targetId = R.id.pb_zq_zs_radio;
					}
					else
					{
						return true;
					}
				}
				else
				{
					if (currentPage == VIEW_WD)
					{
						wdRadio.setChecked(false);
						ccRadio.setChecked(true);
						targetId = R.id.pb_zq_cc_radio;
					}
					else if (currentPage == VIEW_CC || currentPage == VIEW_FZ || currentPage == VIEW_KR)
					{
						ccRadio.setChecked(false);
						kcRadio.setChecked(true);
						targetId = R.id.pb_zq_kc_radio;
					}
					else if (currentPage == VIEW_KC)
					{
						kcRadio.setChecked(false);
						zsRadio.setChecked(true);
						targetId = R.id.pb_zq_zs_radio;
					}
					else if (currentPage == VIEW_ZS)
					{
						zsRadio.setChecked(false);
						zxRadio.setChecked(true);
						targetId = R.id.pb_zq_zx_radio;
					}
					else if (currentPage == VIEW_ZX)
					{
						zxRadio.setChecked(false);
						wdRadio.setChecked(true);
						targetId = R.id.pb_zq_wd_radio;
					}
					else
					{
						return true;
					}
				}

				onCheckedChanged(null, targetId);
				return true;
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// Scrolls are consumed so they do not reach the flipper's own handling.
			return true;
		}
	}

	/**
	 * Re-estimates only when the price text really changed, comparing the trimmed new text with
	 * the text before the edit.
	 */
	class ZQPriceTextWatcher implements TextWatcher
	{
		private String tempString;
		private EditText editText;
		private EditText countEditText;

		public ZQPriceTextWatcher(EditText editText, EditText label)
		{
			this.editText = editText;
			this.countEditText = label;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			int len = editText.getText().length();
			// Keeps the cursor at the end after programmatic setText.
			editText.setSelection(len);

			if (len > 0 && currentRecord != null && !editText.getText().toString().trim().equalsIgnoreCase(tempString))
			{
				int amount = PbSTD.StringToInt(countEditText.getText().toString().trim());
				showEstimateMoney(amount);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			tempString = String.valueOf(s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}

	/**
	 * Re-estimates with the new amount whenever it is non-empty and a record is loaded.
	 */
	class ZQAmountTextWatcher implements TextWatcher
	{
		private String tempString;
		private EditText editText;

		public ZQAmountTextWatcher(EditText editText)
		{
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			int len = editText.getText().length();
			editText.setSelection(len);

			if (len > 0 && currentRecord != null)
			{
				int amount = PbSTD.StringToInt(editText.getText().toString().trim());
				showEstimateMoney(amount);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			tempString = String.valueOf(s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}

	/**
	 * Runs searchByKey on every change and toggles the clear icon; if the text before an edit
	 * equalled the current contract's name and its length changed, the current code and quote are
	 * dropped globally.
	 */
	class OptionTextWatcher implements TextWatcher
	{
		private String tempString;
		private EditText editText;
		private TextView textView;

		public OptionTextWatcher(EditText editText, TextView label)
		{
			this.editText = editText;
			this.textView = label;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			int len = editText.getText().length();
			editText.setSelection(len);

			// 合约名称被修改时清除当前合约
			if (tempString != null && !tempString.isEmpty() && tempString.length() != editText.length()
					&& currentCode != null && currentRecord != null && currentRecord.ContractName.equals(tempString))
			{
				currentCode = null;
				currentRecord = null;
				PbGlobalData.getInstance().setCurrentOption(currentCode);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			tempString = String.valueOf(s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (s.length() > 0)
			{
				clearImage.setVisibility(View.VISIBLE);
			}
			else
			{
				clearImage.setVisibility(View.GONE);
			}

			searchByKey(editText.getText().toString());
		}
	}

	/**
	 * Both uses pass a null label, so it only keeps the cursor at the end.
	 */
	class TradeTextWatcher implements TextWatcher
	{
		private EditText editText;
		private TextView textView;

		public TradeTextWatcher(EditText editText, TextView label)
		{
			this.editText = editText;
			this.textView = label;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			int len = editText.getText().length();
			editText.setSelection(len);
			if (len == 0 && textView != null)
			{
				textView.setText("");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}
}
