package com.galrero.pbmobile.trade;
import android.content.Context;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbGoldHYPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQQCodePriceKeyBoard;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGJSTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
		 AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{

	LinearLayout contentLayout;
	ViewFlipper viewFlipper;

	private PbQQCodePriceKeyBoard codePriceKeyBoard;
	private boolean isFirstLoad = false;

	// 股票代码选择面板
	private PbGoldHYPopWindow goldHyPopWindow;
	// 持仓
	private PbQhCCView holdView;
	private int viewSwitcherStep = 1;
	private ImageView fokIcon;
	private JSONObject accountJson2;
	private ArrayList<PbTradeZJRecord> zjRecordList;

	private ArrayList<PbCodeInfo> codeInfoList;

	private int codeListIndex;

	ArrayList<PbStockSearchDataItem> searchItems;
	private int[] columnWidths;
	ArrayList<PbStockSearchDataItem> filteredSearchItemList;
	View contentView;
	private TextView chooseOptionText;
	private PbAutoScaleTextView autoScaleTextView;
	private ImageView clearButton;
	private TextView labelTextView;
	public View mView;

	private TextView addNumViewA;
	private TextView addNumViewB;

	private PbQHOrderCountKeyBoard countKeyBoard;

	private View priceRowView;

	private TextView fundTextView;// 总资产
	private TextView marginTextView;
	private TextView availableLabel;
	private TextView availableText;

	private TextView[] labelViews;
	private TextView[] buyTextViews;
	/*****
	 * 商品黄金相关的
	 ******/
	private RadioGroup orderModeGroup;
	private RadioButton entrustRadio;
	private RadioButton holdRadio;
	private View buyRowView;
	private View addPriceView;
	private View addAmountView;
	private View openRowView;
	private View conditionRowView;
	private EditText priceEdit;
	private EditText amountEdit;
	private EditText stopPriceEditText;
	private EditText stopLossEdit;

	private View buyOpenView;
	private View quantitySectionView;
	private TextView availableTextView;
	private TextView maxTextView;
	private RadioGroup directionRadioGroup;
	private RadioGroup deferModeGroup;
	private RadioButton dayValidRadioButton;
	private RadioButton fokRadioButton;
	private RadioButton deferDirectRadio;
	private ImageView arrowImageView;
	private static final String chaoYiLabel = "超一";
	private TextView bidPriceTextView;
	private TextView askPriceTextView;
	private TextView buyText;
	private TextView labelTwo;
	private TextView buyPriceText;
	private TextView closePriceTextView;

	private TextView labelFive;
	private TextView labelSix;
	private TextView limitDownTextView;
	private TextView maxSellingText;

	private PbCodeInfo codeInfo = null;
	private PbStockRecord stockRecord = null;
	private int defaultBuyOpenCode = 201;
	private int defaultSellOpenCode = 203;
	int countLimit = 25;
	int countLimitLow = countLimit - 5;
	private int lastPriceIndex = -1;
	private boolean chaoYiMode = false;

	@Override
	public View initView()
	{
		mView = mActivity.getLayoutInflater().inflate(R.layout.pb_jy_gjs_order_frag, null);
		chooseOptionText = (TextView) mView.findViewById(R.id.gjs_jy_option_choose);
		chooseOptionText.setOnClickListener(this);
		autoScaleTextView = (PbAutoScaleTextView) mView.findViewById(R.id.gjs_jy_tv_stock_name);
		orderModeGroup = (RadioGroup) mView.findViewById(R.id.pb_gjs_xd_viewchoose);
		orderModeGroup.setOnCheckedChangeListener(this);
		arrowImageView = (ImageView) mView.findViewById(R.id.zq_jy_iv_hq_detail);
		arrowImageView.setOnClickListener(this);
		contentLayout = (LinearLayout) mView.findViewById(R.id.qq_jy_up);

		searchItems = new ArrayList<PbStockSearchDataItem>();
		filteredSearchItemList = new ArrayList<PbStockSearchDataItem>();
		ArrayList<PbStockSearchDataItem> tmpSearchItems = PbGlobalData.getInstance()
				.getSearchCodeArrayByLoginType("8");
		JSONObject searchAllJson = PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList();
		JSONArray searchJson = (JSONArray) searchAllJson.get("data");

		// Only search items whose trade code and trade market match an entry in the step-option
		// list (keys "63" and "54") are kept in filteredSearchItemList. Each item stops at its
		// first match, so it is added at most once. With no list, nothing is kept.
		if (null != searchJson && !searchJson.isEmpty())
		{
			for (int ix = 0; ix < tmpSearchItems.size(); ix++)
			{
				PbStockSearchDataItem searchDataItem = tmpSearchItems.get(ix);
				String tradeCode = PbJYDataManager.getInstance().getCurrentTradeData()
						.GetTradeCodeFromHQCode(searchDataItem.code, searchDataItem.extcode, searchDataItem.market);
				String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(searchDataItem.market, 0);

				for (int j = 0; j < searchJson.size(); j++)
				{
					Object searchObj = searchJson.get(j);

					JSONObject searchJItem = (JSONObject) searchObj;
					String itemMarket = searchJItem.getAsString("54");
					if (tradeCode.equalsIgnoreCase(searchJItem.getAsString("63")) && tradeMarket.equalsIgnoreCase(itemMarket))
					{
						filteredSearchItemList.add(searchDataItem);
						break;
					}
				}

			}
		}
		new PbFastSearchAdapter(mActivity, searchItems, filteredSearchItemList, messageHandler);

		getResources().getDimensionPixelSize(R.dimen.pb_trade_search_result_item_height);

		clearButton = (ImageView) mView.findViewById(R.id.gjs_option_clear);
		clearButton.setOnClickListener(this);

		buyRowView = mView.findViewById(R.id.qq_reduceprice);
		buyRowView.setOnClickListener(this);
		addPriceView = mView.findViewById(R.id.qq_addprice);
		addPriceView.setOnClickListener(this);
		addAmountView = mView.findViewById(R.id.qq_addamount);
		addAmountView.setOnClickListener(this);
		openRowView = mView.findViewById(R.id.qq_reduceamount);
		openRowView.setOnClickListener(this);
		bidPriceTextView = (TextView) mView.findViewById(R.id.zqdownmin);
		askPriceTextView = (TextView) mView.findViewById(R.id.zqupmin);
		labelTextView = (TextView) mView.findViewById(R.id.tv_pb_jy_type_choose);

		priceEdit = (EditText) mView.findViewById(R.id.pb_qq_price);
		amountEdit = (EditText) mView.findViewById(R.id.pb_qq_amount);
		buyText = (TextView) mView.findViewById(R.id.pb_kbuy_tv);
		labelTwo = (TextView) mView.findViewById(R.id.pb_ksell_tv);
		buyPriceText = (TextView) mView.findViewById(R.id.pb_kbuyp_tv);
		closePriceTextView = (TextView) mView.findViewById(R.id.pb_ksellp_tv);
		labelFive = (TextView) mView.findViewById(R.id.qh_jy_max_buy_amount);
		labelSix = (TextView) mView.findViewById(R.id.qh_jy_max_sell_amount);
		limitDownTextView = (TextView) mView.findViewById(R.id.qh_jy_max_buyping_amount);
		maxSellingText = (TextView) mView.findViewById(R.id.qh_jy_max_sellping_amount);

		stopPriceEditText = (EditText) mView.findViewById(R.id.pb_zy);
		stopLossEdit = (EditText) mView.findViewById(R.id.pb_zs);

		buyOpenView = mView.findViewById(R.id.order_buy_in_open);
		buyOpenView.setOnClickListener(this);
		quantitySectionView = mView.findViewById(R.id.order_sell_in_open);
		quantitySectionView.setOnClickListener(this);
		availableTextView = (TextView) mView.findViewById(R.id.tv_order_buy_open);
		maxTextView = (TextView) mView.findViewById(R.id.tv_order_sell_open);
		addNumViewA = (TextView) mView.findViewById(R.id.zqupmin2);
		addNumViewB = (TextView) mView.findViewById(R.id.zqdownmin2);



		contentView = mView.findViewById(R.id.jy_laybtn2);


		directionRadioGroup = (RadioGroup) mView.findViewById(R.id.pb_gjs_xd_xh_viewchoose);
		directionRadioGroup.setOnCheckedChangeListener(this);
		dayValidRadioButton = (RadioButton) mView.findViewById(R.id.pb_gjs_xhmr_radio);
		fokRadioButton = (RadioButton) mView.findViewById(R.id.pb_gjs_xhmc_radio);

		deferModeGroup = (RadioGroup) mView.findViewById(R.id.pb_gjs_xd_yq_viewchoose);
		deferModeGroup.setOnCheckedChangeListener(this);
		deferDirectRadio = (RadioButton) mView.findViewById(R.id.pb_gjs_yqzd_radio);


		entrustRadio= (RadioButton) mView.findViewById(R.id.pb_gjs_wd_radio);
		holdRadio=(RadioButton) mView.findViewById(R.id.pb_gjs_cc_radio);


		conditionRowView = mView.findViewById(R.id.pb_jy_qq_price_type);
		conditionRowView.setOnClickListener(this);
		fokIcon = (ImageView) mView.findViewById(R.id.pb_order_fok);

		priceRowView = mView.findViewById(R.id.pb_jy_qq_price_type);

		mView.findViewById(R.id.img_choose_option).setVisibility(View.GONE);

		viewFlipper = (ViewFlipper) mView.findViewById(R.id.pb_qq_xd_flipper);
		viewFlipper.setOnTouchListener(this);
		viewFlipper.setLongClickable(true);

		if (holdView == null)
		{
			holdView = new PbQhCCView(mActivity, messageHandler);
		}

		// The holding view is created only once, but it is added to the flipper on every initView
		// call.
		viewFlipper.addView(holdView);

		fundTextView = (TextView) mView.findViewById(R.id.pb_jy_zq_zzc);
		marginTextView = (TextView) mView.findViewById(R.id.pb_jy_zq_zzc_amount);
		availableLabel = (TextView) mView.findViewById(R.id.pb_jy_zq_ky);
		availableText = (TextView) mView.findViewById(R.id.pb_jy_zq_ky_amount);
		labelViews = new TextView[]
		{ fundTextView, availableLabel };
		buyTextViews = new TextView[]
		{ marginTextView, availableText };
		// These calls run only after every view above is found, because they attach listeners to
		// priceEdit and amountEdit and fill the text views.
		mBaseHandler = messageHandler;

		releaseResources();

		openAccountActivity();

		loadOrderData();

		updateHoldCountView();

		setInitPriceAndVolume();



		// Set last so that updateKMSLView and updateZjValues skip work during the setup calls
		// above.
		isFirstLoad = true;
		return mView;
	}
	private void refreshMonitorPage()
	{
		codeInfoList = new ArrayList<PbCodeInfo>();
		codeInfoList.addAll(PbGlobalData.getInstance().getGoldHY());
	}



	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputMethod(EditText editText)
	{
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive())
		{
			imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void showChooseOptionPopupWindow()
	{
		// The popup is built on first use and reused after that; each time it is shown, the
		// selection is set to codeListIndex.
		if (goldHyPopWindow == null)
		{
			goldHyPopWindow = new PbGoldHYPopWindow(mActivity,this,messageHandler);
		}

		goldHyPopWindow.setSelection(codeListIndex);
		goldHyPopWindow.changeBackground(true).showAsDropDown(chooseOptionText, 0, 0);
	}

	// 软键盘的显示
	public void showSoftInputMethod(EditText Ed)
	{
		// The cursor is moved to the end before the field becomes a text field and takes focus.
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
		Ed.setSelection(Ed.getText().length());
		Ed.setInputType(InputType.TYPE_CLASS_TEXT);
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		Ed.requestFocus();
		ResultReceiver resultReceiver = new ResultReceiver(messageHandler);
		imm.showSoftInput(Ed, InputMethodManager.SHOW_FORCED, resultReceiver);
	}
	private void openAccountActivity()
	{
		priceEdit.addTextChangedListener(new TradeTextWatcher(priceEdit,null));
		priceEdit.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// TYPE_NULL, together with hiding the system keyboard, leaves input to the
					// custom keyboard shown below. Returning false lets the EditText still handle
					// the touch normally.
					priceEdit.setInputType(InputType.TYPE_NULL);
					priceEdit.setHorizontallyScrolling(false);
					priceEdit.setMaxLines(5);
					hideSoftInputMethod(priceEdit);
					if (codePriceKeyBoard == null)
					{
						codePriceKeyBoard = new PbQQCodePriceKeyBoard(mActivity, true, priceKeyClickListener,
								priceEdit);
						codePriceKeyBoard.hideToolBar();
					}
					else
					{
						codePriceKeyBoard.ResetKeyboard(priceEdit);
					}

					//恢复价格键盘到上次的模式
					if (lastPriceIndex >= 0 && lastPriceIndex <= 2)
					{
						boolean bChaoyi = chaoYiMode;
						setOrderMode(lastPriceIndex);
						chaoYiMode = bChaoyi;
					}
					codePriceKeyBoard.setOutsideTouchable(true);
					codePriceKeyBoard.setFocusable(false);
					codePriceKeyBoard.showAtLocation(mView.findViewById(R.id.qq_jy_frame),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				}
				return false;
			}
		});
		amountEdit.addTextChangedListener(new TradeTextWatcher(amountEdit,null));
		amountEdit.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// The same pattern is used for the amount field, with the count keyboard in
					// place of the system keyboard.
					amountEdit.setInputType(InputType.TYPE_NULL);
					hideSoftInputMethod(amountEdit);
					if (countKeyBoard == null)
					{
						countKeyBoard = new PbQHOrderCountKeyBoard("7",
								mActivity, priceKeyClickListener, amountEdit);
					}
					else
					{
						countKeyBoard.ResetKeyboard(amountEdit);
					}
					countKeyBoard.setOutsideTouchable(true);
					countKeyBoard.setFocusable(false);
					countKeyBoard.showAtLocation(mView.findViewById(R.id.qq_jy_frame),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				}
				return false;
			}
		});
	}

	private void refreshCountKeyboard()
	{
		if (countKeyBoard != null)
		{
			countKeyBoard.ResetKeyboard(amountEdit);
		}
	}

	private void updateStockFields()
	{
		if (stockRecord != null)
		{
			PbViewTools.getStringByFieldID(stockRecord, 5);
			PbViewTools.getStringByFieldID(stockRecord, 32);
		}
	}

	/**
	 * 根据合约类型切换下单视图
	 */
	private void showModeByStock(PbStockRecord stockRecord)
	{
		if (stockRecord != null)
		{
			// Spot gold shows the buy/sell radio group. Every other contract shows the deferred
			// group, enables both order buttons and resets the sell-open code to 203.
			if (PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag))
			{
				directionRadioGroup.setVisibility(View.VISIBLE);
				deferModeGroup.setVisibility(View.GONE);
				updateDirectionView();
			}
			else
			{
				directionRadioGroup.setVisibility(View.GONE);
				deferModeGroup.setVisibility(View.VISIBLE);
				buyOpenView.setEnabled(true);
				quantitySectionView.setEnabled(true);
				buyText.setText(getActivity().getResources().getString(R.string.IDS_GJS_BuyOpen));
				labelTwo.setText(getActivity().getResources().getString(R.string.IDS_GJS_SellOpen));

				defaultSellOpenCode=203;
				deferDirectRadio.setChecked(true);
			}

		}
	}

	private void updateDirectionView()
	{
		// Only the codes 201 and 202 change the radio button and the enabled buttons; any other
		// code only updates the labels.
		if(defaultBuyOpenCode==201)
		{
			dayValidRadioButton.setChecked(true);
			buyOpenView.setEnabled(true);
			quantitySectionView.setEnabled(false);
		}
		else if(defaultBuyOpenCode==202)
		{
			fokRadioButton.setChecked(true);
			buyOpenView.setEnabled(false);
			quantitySectionView.setEnabled(true);
		}

		buyText.setText(getActivity().getResources().getString(R.string.IDS_GJS_Buy));
		labelTwo.setText(getActivity().getResources().getString(R.string.IDS_GJS_Sell));


	}
	private void setFokChecked(boolean checked)
	{

		// fokIcon is checked for null here, while setFakChecked uses it directly and needs
		// initView to have run first.
		if (fokIcon != null)
		{
			if(checked)
			{
				fokIcon.setImageResource(R.drawable.pb_order_fok);
				fokIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				fokIcon.setVisibility(View.GONE);
			}

		}
		if (codePriceKeyBoard != null)
		{
			codePriceKeyBoard.setFokSelected(checked);
		}
	}



	private void setFakChecked(boolean checked)
	{

		if(checked)
		{
			fokIcon.setImageResource(R.drawable.pb_order_fak);
			fokIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			fokIcon.setVisibility(View.GONE);
		}
		if (codePriceKeyBoard != null)
		{
			codePriceKeyBoard.setFakSelected(checked);
		}
	}
	private void loadZjRecords()
	{
		zjRecordList = new ArrayList<PbTradeZJRecord>();

		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData == null)
		{
			return;
		}

		// The fund rows come from the cached trade data when it has any; otherwise they are built
		// once from the ini file below and stored back into tradeData.m_ZJDataList, so later calls
		// reuse them.
		if (tradeData.m_ZJDataList == null || tradeData.m_ZJDataList.size() <= 0)
		{
			PbFileService fileService = new PbFileService(mActivity.getApplicationContext());
			String strUserCfgName = String.format("qsconfig_%s.ini", "");
			long lSize = fileService.getFileSize(strUserCfgName);
			boolean bFindConfigFile = true;

			// A negative size is taken to mean the per-user config file is absent, and reading
			// falls back to PbTradeConfig.ini.
			if (lSize < 0)
			{
				bFindConfigFile = false;
			}
			PbIniFile iniFile = new PbIniFile();
			String strFilePath;
			if (bFindConfigFile)
			{
				strFilePath = PbGlobalData.getInstance().getPbresConfPathWithFileName(strUserCfgName);
			}
			else
			{
				strFilePath = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeConfig.ini");
			}
			iniFile.setFilePathAndName(mActivity, strFilePath);

			String sSecName = "gold_money_wt";
			// The "gold_money_wt" section holds icount entries named item1..itemN. Each is a comma
			// list of title, first field id and an optional second field id. Entries that are
			// empty or have an empty title are skipped.
			int iHQCount = iniFile.ReadInt(sSecName, "icount", 0);
			for (int i = 0; i < iHQCount; i++)
			{
				String keyName = String.format("item%d", i + 1);
				String valueString = iniFile.ReadString(sSecName, keyName, "");
				if (valueString.isEmpty())
				{
					continue;
				}

				String title = PbSTD.GetValue(valueString, 1, ',');
				if (title.isEmpty())
				{
					continue;
				}
				PbTradeZJRecord tradeZJRecord = new PbTradeZJRecord();
				tradeZJRecord.mTitle = title;

				// A record with a title but no field ids is still added, and the step values it
				// was created with are kept.
				String strField = PbSTD.GetValue(valueString, 2, ',');
				if (strField.isEmpty())
				{
					tradeData.m_ZJDataList.add(tradeZJRecord);
					continue;
				}
				tradeZJRecord.mStepVaules[0] = PbSTD.StringToInt(strField);

				strField = PbSTD.GetValue(valueString, 3, ',');
				if (strField.isEmpty())
				{
					tradeData.m_ZJDataList.add(tradeZJRecord);
					continue;
				}
				tradeZJRecord.mStepVaules[1] = PbSTD.StringToInt(strField);

				tradeData.m_ZJDataList.add(tradeZJRecord);
			}

			// When the ini gives no usable entries, two default rows are used, each with a single
			// field id and -1 in the second slot.
			if (tradeData.m_ZJDataList.size() <= 0)
			{
				String[] titles = new String[]
				{ "总资产", "可用资金" };
				int[] field1 = new int[]
				{ 97, 93 };
				int[] field2 = new int[]
				{ -1, -1 };
				for (int ix = 0; ix < titles.length; ix++)
				{
					PbTradeZJRecord tradeZJRecord = new PbTradeZJRecord();
					tradeZJRecord.mTitle = titles[ix];
					tradeZJRecord.mStepVaules[0] = field1[ix];
					tradeZJRecord.mStepVaules[1] = field2[ix];
					tradeData.m_ZJDataList.add(tradeZJRecord);
				}
			}
		}
		// The list is copied on every call. updateZjValues indexes labelViews and buyTextViews by
		// this list's position, and those arrays have only two slots, so more than two records
		// would go past their end.
		zjRecordList.addAll(tradeData.m_ZJDataList);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		// When the fragment is shown again, data is refreshed and re-requested, quotes are
		// re-subscribed, and this fragment's handler becomes the trade data handler.
		if (!hidden)
		{
			updateAllData();
			loadPriceStep();

			updateAllView();
			// The extra refresh runs only when the flipper is on its second page.
			if(viewSwitcherStep==2)
			{
				updateKCView();
			}
			requestHoldStock(null, null);
			requestMoney();
			subscribeHQ(codeInfo, null);
			PbJYDataManager.getInstance().setHandler(messageHandler);
		}
	}

	@Override
	public void onResume()
	{
		if (!isHidden())
		{
			updateAllData();
			loadPriceStep();

			updateAllView();
			showModeByStock(stockRecord);
			requestHoldStock(null, null);
			requestMoney();
			subscribeHQ(codeInfo, null);
			refreshCountKeyboard();


		}

		// The handler is registered even while hidden, so trade messages keep reaching this
		// fragment.
		PbJYDataManager.getInstance().setHandler(messageHandler);
		hideSoftInputMethod(priceEdit);
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		dissmissProgress();
		super.onDestroy();

	}


	public void updateAllView()
	{

		updateHQView("", false, false);

		updateKMSLView(columnWidths);

		updateZjValues();


	}



	/**
	 * Despite its parameter name, this shows four available quantities in this order: buy-open,
	 * sell-close, sell-open and buy-close. Only values above zero update their views, so zero or
	 * negative keeps the old text. The argument is indexed without a null check and needs at least
	 * four elements.
	 */
	public void updateKMSLView(int[] columnWidths)
	{
		if (!isFirstLoad)
		{
			return;
		}

		String text = "";

		if (columnWidths[0] > 0)
		{
			text += String.format("买开：%d", columnWidths[0]);
			String sMRKY = String.valueOf(columnWidths[0]);
			labelFive.setText(sMRKY);
		}
		if (columnWidths[1] > 0)
		{
			text += String.format(" 卖平：%d", columnWidths[1]);
			String sMCKY = String.valueOf(columnWidths[1]);
			limitDownTextView.setText(sMCKY);
		}
		if (columnWidths[2] > 0)
		{
			text += String.format(" 卖开：%d", columnWidths[2]);
			String sKCMCKY = String.valueOf(columnWidths[2]);
			labelSix.setText(sKCMCKY);
		}
		if (columnWidths[3] > 0)
		{
			String sRGKY = String.valueOf(columnWidths[3]);
			text += String.format(" 买平：%d", columnWidths[3]);
			maxSellingText.setText(sRGKY);
		}
	}

	private void updateZjValues()
	{
		if (accountJson2 != null)
		{
			// Nothing is written before initView has finished, because isFirstLoad is only set at
			// its end.
			if (!isFirstLoad)
			{
				return;
			}
			JSONArray jsonArray = (JSONArray) accountJson2.get("data");
			if (jsonArray != null)
			{
				// Every element of "data" rewrites the same views, so the last element wins. Each
				// row shows its title and the value from the first field id, with the second id
				// passed as the backup; an empty result shows "--".
				for (int i = 0, ii = jsonArray.size(); i < ii; i++)
				{
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					for (int j = 0; j < zjRecordList.size(); j++)
					{
						PbTradeZJRecord tradeZJRecord = zjRecordList.get(j);
						labelViews[j].setText(tradeZJRecord.mTitle + ":");
						String str = PbTradeData.GetFieldValueStringWithBackup(tradeZJRecord.mStepVaules[0],
								tradeZJRecord.mStepVaules[1], jsonObject);
						if (str != null && !str.isEmpty())
						{
							buyTextViews[j].setText(str);
						}
						else
						{
							buyTextViews[j].setText("--");
						}
					}
				}
			}
			else
			{
				availableText.setText("--");
				marginTextView.setText("--");
			}
		}
	}
	/**
	 * Cuts a decimal string to at most two digits after the first '.', truncating without
	 * rounding: "12.3456" gives "12.34", "12.3" and "12" come back unchanged. Null and empty input
	 * are returned as they are.
	 */
	private String trimToTwoDecimals(String originalString)
	{
		if (originalString == null)
		{
			return originalString;
		}

		if (originalString.isEmpty())
		{
			return originalString;
		}

		int originalStringLength = originalString.length();
		int dotIndex = originalString.indexOf(".");
		if (dotIndex == -1)
		{
			return originalString;
		}
		// length - dotIndex is the dot plus the digits after it, so a value of 2 or less means one
		// fractional digit or none and there is nothing to cut.
		if (originalStringLength - dotIndex <= 2) // at most one digit after the point
		{
			return originalString;
		}
		// dotIndex + 3 keeps the dot and exactly two digits; the check above makes sure that end
		// index is within the string.
		return originalString.substring(0, dotIndex + 3);
	}



	class TradeTextWatcher implements TextWatcher
	{

		private EditText edView;
		private TextView numView;

		public TradeTextWatcher(EditText edView, TextView numView)
		{
			this.edView = edView;
			this.numView = numView;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		/**
		 * Each edit moves the cursor to the end of the text. numView is stored but not used here.
		 */
		@Override
		public void afterTextChanged(Editable s)
		{
			int cp = edView.getText().length();
			edView.setSelection(cp);

		}
	}
}
