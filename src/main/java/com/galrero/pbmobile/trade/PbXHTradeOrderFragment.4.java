package com.galrero.pbmobile.trade;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbGoldMxView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.PbXhCCView;
import com.galrero.pbmobile.customui.PbXhFiveView;
import com.galrero.pbmobile.customui.PbXhKCView;
import com.galrero.pbmobile.customui.PbXhSelfView;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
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

public class PbXHTradeOrderFragment extends PbBaseFragment implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	ArrayList<PbStockSearchDataItem> searchDataList;
	ArrayList<PbStockSearchDataItem> searchResultList;

	private TextView labelPrice;
	private TextView labelVolume;
	private TextView labelAmount;

	private EditText priceEdit;
	private EditText amountEdit;

	private PbXhCCView ccView;
	private PbXhKCView kcView;
	private PbGoldMxView goldMxView;
	private PbTrendLineView trendLineView;
	private PbXhSelfView selfView;
	private PbXhFiveView fiveView;

	private RadioGroup radioGroupMode;
	private PbAutoCompleteTextView codeInput;
	private PbQHOrderCountKeyBoard orderCountKeyBoard;

	private TextView zjText1;
	private TextView[] priceLabels;
	private TextView[] volumeLabels;

	private View buyButton;

	private View panelSecond;
	
	private int currentTab;
	ViewFlipper viewFlipper;

	private ArrayList<Integer> integerList;
	private String[] tabTitles;
	private ArrayList<RadioButton> radioButtonList;
	private RadioGroup orderTypeGroup;
	private RadioGroup futuresModeRadioGroup;
	private RadioGroup futuresChooseRadioGroup;

	public View mView;

	public int mViewSwitcherIndex;
	PbHandler handler;

	private int MODE_FILTER = 1000;
	private int MODE_GEGU = 1001;
	private int currentMode = MODE_FILTER;

	private int buyDirectionCode = 200;
	private int checkCodeCurrent = 204;

	private PbCodeInfo currentCodeInfo;
	private PbStockRecord currentStockRecord;
	private float priceStep;
	private int orderMode;
	private boolean chaoyiOrderMode;
	private boolean directReadProfitLoss;

	private void resetOrderKeyboard() {
		if (this.orderCountKeyBoard != null) {
			this.orderCountKeyBoard.ResetKeyboard(this.amountEdit);
		}
	}

	public void selfUpdate() {
		requestHoldStock();
		requestTick();
		requestTrend();
		requestDRWT();
		showProgress();
	}

	@Override
	public void onResume() {
		// Only a visible fragment refreshes its data. Stock markets show the buy/sell mode group;
		// other markets show the futures group, re-enable ordering and reset to buy (204).
		if (!this.isHidden()) {
			hideSoftInputMethod(codeInput);
			if (this.currentStockRecord != null) {
				if (PbDataTools.isStockCash_GuPiao(this.currentStockRecord.MarketID)) {
					radioGroupMode.setVisibility(View.VISIBLE);
					futuresModeRadioGroup.setVisibility(View.GONE);
					openAccountActivity();
				} else {
					radioGroupMode.setVisibility(View.GONE);
					futuresModeRadioGroup.setVisibility(View.VISIBLE);
					buyButton.setEnabled(true);
					panelSecond.setEnabled(true);
					checkCodeCurrent = 204;
					// For these configurations the futures group keeps its space but is hidden.
					if(PbGlobalData.getInstance().isWxbxg()||PbGlobalData.getInstance().isHxc()||PbGlobalData.getInstance().isMgl()){
						futuresModeRadioGroup.setVisibility(View.INVISIBLE);
					}
				}
				refreshDealedPrice();
				loadPreferences();
				updateOrderPriceBtn();
				
				refreshMonitorPage();
			}
			this.resetOrderKeyboard();
			requestMoney();
			requestDRWT();
			requestHoldStock();
		}
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if (!hidden) {
			if (currentTab == 1) {
				if (kcView != null){
					kcView.updateData();
				}
			}else if (currentTab == 0) {
				requestHoldStock();
				// A code passed in the arguments is applied once and then cleared, so returning to
				// the tab does not reselect it.
				if (mActivity instanceof PbTradeDetailActivity) {
					final Bundle bundle = getArguments();
					PbCodeInfo selectCodeInfo = (PbCodeInfo) bundle.getSerializable("BUNDLE_XHCC_H5_COPTION");
					if (selectCodeInfo != null) {
						onCurrentOptionChanged(null, false, selectCodeInfo);
						bundle.putSerializable("BUNDLE_XHCC_H5_COPTION", null);
					}
				}
			}

			subscribeQuotes(currentCodeInfo, (JSONArray) null);
			// The trade data manager is pointed back at this fragment's handler whenever the
			// fragment becomes visible.
			PbJYDataManager.getInstance().setHandler(this.handler);
		}
		
	}

	/**
	 * Extra titles beyond the child count are ignored, and children beyond the title count keep
	 * their layout text.
	 */
	private void initSegmentTitles() {
		String names = PbGlobalData.getInstance().getXHOrderKPSegmentTitiles();
		String[] strs = names.split("\\,");
		int radNum = futuresChooseRadioGroup.getChildCount();
		for (int i = 0; i < futuresChooseRadioGroup.getChildCount(); i++) {
			if (i < strs.length) {
				RadioButton rb = (RadioButton) futuresChooseRadioGroup.getChildAt(i);
				rb.setText(strs[i]);
			}
		}
	}

	/**
	 * Button ids equal the page type numbers 0 to 5, which onCheckedChanged relies on to tell page
	 * buttons from the direction radio ids. The title is looked up by page type, not by position.
	 * Index 0 is checked and gets the left shape, indexes 1 to 3 the middle shape, and 4 or later
	 * the right shape.
	 */
	private void initTabButtons(Context context) {

		if (radioButtonList == null) {
			radioButtonList = new ArrayList<RadioButton>();
		}
		radioButtonList.clear();

		RadioGroup.LayoutParams rparams = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT);
		rparams.weight = 1.0f;

		for (int i = 0; i < integerList.size(); i++) {
			int integer = integerList.get(i);
			RadioButton radioButton = new RadioButton(context);
			if (i == 0) {
				radioButton.setChecked(true);
				radioButton.setBackgroundResource(R.drawable.pb_jy_qh_xd_left_selector);
			} else {
				if (i < 4)
					radioButton.setBackgroundResource(R.drawable.pb_jy_qh_xd_middle_selector);
				else
					radioButton.setBackgroundResource(R.drawable.pb_jy_qh_xd_right_selector);
			}
			radioButton.setButtonDrawable(new ColorDrawable(0));
			radioButton.setTextColor(mActivity.getResources().getColorStateList(R.drawable.pb_jy_qh_xd_text_selector));
			radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.pb_font_25));
			radioButton.setId(integerList.get(i));
			radioButton.setText(tabTitles[integer]);
			radioButton.setGravity(Gravity.CENTER);
			orderTypeGroup.addView(radioButton, rparams);
			radioButtonList.add(radioButton);

		}

		orderTypeGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Creates a view for each page type in integerList, but only the page at index 0 is added to
	 * the flipper; others are attached later by showView. The first page type also becomes the
	 * current tab and switcher index.
	 */
	private void initViewSwitcher(Context context) {
		// 按页面类型创建视图，只有第一个页面加入 viewFlipper
		for (int i = 0; i < integerList.size(); i++) {
			int integer = integerList.get(i);
			switch (integer) {
			case 0:
				ccView = new PbXhCCView(this.mActivity, this.handler, directReadProfitLoss);
				if (i == 0){
					if (ccView == null)
						ccView = new PbXhCCView(this.mActivity, this.handler, directReadProfitLoss);
					viewFlipper.addView(ccView);
				}
				break;
			case 1:
				kcView = new PbXhKCView(mActivity, this.handler);
				if (i == 0){
					if (kcView == null)
						kcView = new PbXhKCView(mActivity, this.handler);
					viewFlipper.addView(kcView);
				}
				break;
			case 2:
				goldMxView = new PbGoldMxView(this.mActivity, true, true, false);
				if (i == 0){
					if (goldMxView == null)
						goldMxView = new PbGoldMxView(this.mActivity, true, true, false);
					if (currentMode == MODE_FILTER) {
						goldMxView.linearMx(true);
						goldMxView.linearXhzc(true);
					} else if (currentMode == MODE_GEGU) {
						goldMxView.linearMx(false);
					}
					viewFlipper.addView(goldMxView);
				}
				break;
			case 3:
				trendLineView = new PbTrendLineView(mActivity, false, false, true, false);
				if (i == 0){
					if (trendLineView == null) {
						trendLineView = new PbTrendLineView(mActivity, false, false, true, false);
					}
					trendLineView.layoutTrendText.setVisibility(View.GONE);
					viewFlipper.addView(trendLineView);
				}
				break;
			case 4:
				initSelfView(i);
				break;
			case 5:
				fiveView = new PbXhFiveView(mActivity, this.handler);
				if (i == 0){
					if (fiveView == null)
						fiveView = new PbXhFiveView(mActivity, this.handler);
					viewFlipper.addView(fiveView);
				}
				break;
			}
		}
		
		if (integerList.size() > 0) {
			mViewSwitcherIndex = integerList.get(0);
			this.currentTab = mViewSwitcherIndex;
		}
		
	}

	/**
	 * The self view is created once and reused; selecting an item in it forwards the option to
	 * selectOption.
	 */
	private void initSelfView(int i) {
		if (selfView == null) {
			selfView = new PbXhSelfView(mActivity);
			selfView.setOnItemClickListener(new PbXhSelfView.onSelfItemClickListenner() {
				@Override
				public void onItemClickListener(PbNameTableItem option, int listType) {
					selectOption(option);
				}
			});
		}
		if (i == 0)
			viewFlipper.addView(selfView);
	}

	private void initZjViews() {
		this.zjText1 = (TextView) mView.findViewById(R.id.pb_jy_zj_text1);
		this.labelPrice = (TextView) mView.findViewById(R.id.pb_jy_zj_text2);
		this.labelVolume = (TextView) mView.findViewById(R.id.pb_jy_zj_amount1);
		this.labelAmount = (TextView) mView.findViewById(R.id.pb_jy_zj_amount2);

		this.priceLabels = new TextView[] { zjText1, labelPrice };
		this.volumeLabels = new TextView[] { labelVolume, labelAmount };
	}

	// --------------------可用资金等字段的处理--------------------
	private ArrayList<PbTradeZJRecord> zjRecords;
	private JSONObject moneyData;

	/**
	 * Rebuilds zjRecords each call. If the trade data already holds fund-field entries they are
	 * copied; otherwise entries are read from the "cash_money_wt" section of an ini file and also
	 * added to data.m_ZJDataList, so later calls take the first branch.
	 */
	private void loadZjRecords() {
		zjRecords = new ArrayList<PbTradeZJRecord>();

		PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
		if (data == null) {
			return;
		}

		if (data.m_ZJDataList != null && data.m_ZJDataList.size() > 0) {
			zjRecords.addAll(data.m_ZJDataList);
		} else {
			boolean isExistFile = false;
			String qsid = "";
			// qsid is empty here, so the per-broker file name is built from it as it stands.
			String iniFileName = String.format("qsconfig_%s.ini", qsid);
			PbFileService fileService = new PbFileService(mActivity.getApplicationContext());
			int qsConfigFileSize = fileService.getFileSize(iniFileName);
			// A negative size means the file was not found, and the default PbCashTradeConfig.ini
			// is read instead.
			if (qsConfigFileSize < 0)
				isExistFile = false;
			else
				isExistFile = true;

			String mFilePathAndName;
			if (isExistFile) {
				mFilePathAndName = PbGlobalData.getInstance().getPbresConfPathWithFileName(iniFileName);
			} else {
				mFilePathAndName = PbGlobalData.getInstance().getPbresConfPathWithFileName("PbCashTradeConfig.ini");
			}

			PbIniFile mIniFile = new PbIniFile();
			if (isExistFile) {
				mIniFile.setFilePathAndName(mActivity, mFilePathAndName);
			} else {
				mIniFile.setFilePathAndName(mActivity, mFilePathAndName);
			}

			// Each itemN value is comma-separated: field 1 is the title, field 2 the main field
			// id, field 3 the backup id. An entry with a title but missing ids is still added.
			int ncash_sell_count = mIniFile.ReadInt("cash_money_wt", "icount", 0);
			for (int i = 0; i < ncash_sell_count; i++) {
				String iniName = String.format("item%d", i + 1);
				String iniValue = "";
				iniValue = mIniFile.ReadString("cash_money_wt", iniName, "");
				if (!iniValue.isEmpty()) {
					String configText = PbSTD.GetValue(iniValue, 1, ',');// INI---相应栏目
					if (!configText.isEmpty()) {
						PbTradeZJRecord zjItem = new PbTradeZJRecord();
						zjItem.mTitle = configText;

						configText = PbSTD.GetValue(iniValue, 2, ',');// 对应的JY中的字段ID

						if (!configText.isEmpty()) {
							zjItem.mStepVaules[0] = PbSTD.StringToInt(configText);

							configText = PbSTD.GetValue(iniValue, 3, ',');

							if (!configText.isEmpty()) {
								zjItem.mStepVaules[1] = PbSTD.StringToInt(configText);
								data.m_ZJDataList.add(zjItem);
							} else {
								data.m_ZJDataList.add(zjItem);
							}
						} else {
							data.m_ZJDataList.add(zjItem);
						}
					}
				}
			}

			// When the ini gives no usable entries, two defaults are used, and -1 marks that the
			// first has no backup field.
			if (data.m_ZJDataList.size() <= 0) {
				String[] titleArray = { "可用资金", "风险度" };
				int[] fieldId1Array = { 93, 345 };
				int[] fieldId2Array = { -1, 107 };
				for (int i = 0; i < fieldId1Array.length; i++) {
					PbTradeZJRecord zjItem = new PbTradeZJRecord();
					zjItem.mTitle = titleArray[i];
					zjItem.mStepVaules[0] = fieldId1Array[i];
					zjItem.mStepVaules[1] = fieldId2Array[i];
					data.m_ZJDataList.add(zjItem);
				}
			}

			zjRecords.addAll(data.m_ZJDataList);
		}
	}

	private void loadMoneyData() {
		fetchMoneyData();
		updateZjTexts();
	}

	private void fetchMoneyData() {
		if (moneyData == null) {
			moneyData = new JSONObject();
		}
		// The empty object made above is always replaced by GetMoney's result, which may be null;
		// updateZjTexts then returns early.
		moneyData = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
	}

	/**
	 * Writes one title and value per record into the two label slots, so more than two zjRecords
	 * would overflow priceLabels. An empty or null value shows "--". Each element of the data
	 * array overwrites the previous one's text, so the last element wins.
	 */
	private void updateZjTexts() {
		if (moneyData == null) {
			return;
		}

		JSONArray DataArray = (JSONArray) moneyData.get("data");
		if (DataArray != null) {
			int arraySize = DataArray.size();
			for (int i = 0; i < arraySize; i++) {
				JSONObject specMoneyData = (JSONObject) DataArray.get(i);
				for (int j = 0; j < zjRecords.size(); j++) {
					PbTradeZJRecord zjItem = zjRecords.get(j);
					priceLabels[j].setText(zjItem.mTitle + ":");
					String v1 = PbTradeData.GetFieldValueStringWithBackup(zjItem.mStepVaules[0], zjItem.mStepVaules[1], specMoneyData);
					if (v1 != null && !v1.isEmpty()) {
						volumeLabels[j].setText(v1);
					} else {
						volumeLabels[j].setText("--");
					}
				}
			}
		} else {
			labelVolume.setText("--");
			labelAmount.setText("--");
		}
	}

	/**
	 * Flag '1' only for orderMode 9; every other mode, including -1, gives '0'.
	 */
	private char getPriceFlag() {
		char chPriceFlag = '0';
        if(orderMode ==9){

			chPriceFlag = '1';
		}else{
			chPriceFlag = '0';
		}
		return chPriceFlag;
	}
	
	/**
	 * Returns the order price as text. With a mode other than -1 and chaoyiOrderMode off, the
	 * price is read straight from a record field. Mode values outside 0..4 give the market-order
	 * label string. With chaoyiOrderMode on, the field price is moved one priceStep through
	 * getPriceByStep. Otherwise the typed price is used.
	 */
	private String getOrderPrice(char chPriceFlag) {
		String strPrice = "";
		
		// Without a loaded record there is no price to read, so the result is an empty string.
		if(currentStockRecord ==null)
			return "";
		
		if (orderMode!=-1&&!chaoyiOrderMode) {
			switch (orderMode) {
			case 0:
				if(chPriceFlag =='1')
					strPrice = PbViewTools.getStringByFieldID(currentStockRecord,72);
				else
					strPrice = PbViewTools.getStringByFieldID(currentStockRecord,73);
				break;
			case 1:
				strPrice = PbViewTools.getStringByFieldID(currentStockRecord,5);
				break;
			case 2:
				if(chPriceFlag =='1')
					strPrice = PbViewTools.getStringByFieldID(currentStockRecord,73);
				else
					strPrice = PbViewTools.getStringByFieldID(currentStockRecord,72);
				break;
			case 3:
				strPrice = PbViewTools.getStringByFieldID(currentStockRecord,70);
				break;
			case 4:
				strPrice = PbViewTools.getStringByFieldID(currentStockRecord,71);
				break;
			default:
				strPrice = getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
				break;
			}
			
		} else {

			// In this mode an empty, null or "----" field becomes "0" rather than being stepped.
			// Only modes 0 to 2 are handled, so any other mode keeps the empty string.
			if (chaoyiOrderMode) {
				if (orderMode == 0) {
					if (chPriceFlag == '1') {
						strPrice = PbViewTools.getStringByFieldID(currentStockRecord,72);
						if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
							strPrice = "0";
						} else {
							strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, currentStockRecord.PriceDecimal);
						}
					} else {
						strPrice = PbViewTools.getStringByFieldID(currentStockRecord,73);
						if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
							// The last argument of getPriceByStep follows chPriceFlag: false for
							// flag '1', true for flag '0'.
							strPrice = "0";
						} else {
							strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, currentStockRecord.PriceDecimal);
						}
					}
				} else if (orderMode == 1) {
					if (chPriceFlag == '1') {
						strPrice = PbViewTools.getStringByFieldID(currentStockRecord,5);
						if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
							strPrice = "0";
						} else {
							strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, currentStockRecord.PriceDecimal);
						}
					} else {
						strPrice = PbViewTools.getStringByFieldID(currentStockRecord,5);
						if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
							strPrice = "0";
						} else {
							strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, currentStockRecord.PriceDecimal);
						}
					}
				} else if (orderMode == 2) {
					if (chPriceFlag == '1') {
						strPrice = PbViewTools.getStringByFieldID(currentStockRecord,73);
						if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
							strPrice = "0";
						} else {
							strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, false, currentStockRecord.PriceDecimal);
						}
					} else {
						strPrice = PbViewTools.getStringByFieldID(currentStockRecord,72);
						if (strPrice == null || strPrice.isEmpty() || strPrice.equalsIgnoreCase("----")) {
							strPrice = "0";
						} else {
							strPrice = PbViewTools.getPriceByStep(strPrice, priceStep, true, currentStockRecord.PriceDecimal);
						}
					}
				}
			} else {
				strPrice = priceEdit.getText().toString();
			}
		}
		return strPrice;
	}
	/**
	 * Page ids 0 to 5 switch views. The futures radios set buyDirectionCode from 200 to 203, and
	 * the stock buy and sell radios set checkCodeCurrent to 204 or 205. Each change refreshes the
	 * monitor page.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 0~5 为动态生成的分页按钮id
		if (checkedId == 0) {
			switchView(0, true);
		} else if (checkedId == 1) {
			switchView(1, true);
		} else if (checkedId == 2) {
			switchView(2, true);
		} else if (checkedId == 3) {
			switchView(3, true);
		} else if (checkedId == 4) {
			switchView(4, true);
		} else if (checkedId == 5) {
			switchView(5, true);
		} else if (checkedId == R.id.pb_xh_qhzd_radio) {
			this.buyDirectionCode = 200;
			refreshMonitorPage();
		} else if (checkedId == R.id.pb_xh_qhkc_radio) {
			this.buyDirectionCode = 201;
			refreshMonitorPage();
		} else if (checkedId == R.id.pb_xh_qhpc_radio) {
			this.buyDirectionCode = 202;
			refreshMonitorPage();
		} else if (checkedId == R.id.pb_xh_qhpj_radio) {
			this.buyDirectionCode = 203;
			refreshMonitorPage();
		} else if (checkedId == R.id.pb_xh_gpmr_radio) {
			this.checkCodeCurrent = 204;
			refreshMonitorPage();
		} else if (checkedId == R.id.pb_xh_gpmc_radio) {
			this.checkCodeCurrent = 205;
			refreshMonitorPage();
		}

	}

	/**
	 * Each case runs only when the position differs from mViewSwitcherIndex, so reselecting the
	 * shown page does nothing and no data request is sent. Positions outside 0..4 are ignored,
	 * including 5.
	 */
	private void switchView(int position, boolean animate) {
		switch (position) {
		case 0:
			if (this.mViewSwitcherIndex != position) {
				this.mViewSwitcherIndex = position;
				if (this.ccView == null)
					ccView = new PbXhCCView(this.mActivity, this.handler, directReadProfitLoss);
				if (animate) {
					showView(position, ccView);
				}
				requestHoldStock();
			}
			break;
		case 1:
			if (this.mViewSwitcherIndex != position) {
				this.mViewSwitcherIndex = position;
				if (this.kcView == null)
					kcView = new PbXhKCView(this.mActivity, this.handler);
				kcView.updateData();
				if (animate) {
					showView(position, kcView);
				}
			}
			break;
		case 2:
			if (this.mViewSwitcherIndex != position) {
				this.mViewSwitcherIndex = position;
				if (this.goldMxView == null)
					goldMxView = new PbGoldMxView(this.mActivity, true, true, false);
				if (currentMode == MODE_FILTER) {
					goldMxView.linearMx(true);
					goldMxView.linearXhzc(true);
				} else if (currentMode == MODE_GEGU) {
					goldMxView.linearMx(false);
				}
				if (animate) {
					showView(position, goldMxView);
				}
				requestTick();
				// Cases 2 and 3 return right after requesting data; the break below is reached
				// only when the position was already current.
				return;
			}
			break;
		case 3:
			if (this.mViewSwitcherIndex != position) {
				this.mViewSwitcherIndex = position;
				if (this.trendLineView == null)
					trendLineView = new PbTrendLineView(this.mActivity, false, false, true, false);
				if (animate) {
					showView(position, trendLineView);
				}
				requestTrend();
				return;
			}
			break;
		case 4:
			if (this.mViewSwitcherIndex != position) {
				this.mViewSwitcherIndex = position;
				// selfView is not created here, so this relies on initViewSwitcher having built it
				// whenever page 4 is in integerList.
				selfView.updateData();
				if (animate) {
					showView(position, selfView);
				}
				// The self-selected page subscribes with no single code, unlike the other pages.
				subscribeQuotes((PbCodeInfo) null,(JSONArray)null);
			}
			break;
		}
	}

	/**
	 * Keeps the flipper holding exactly one child: the new view is appended, shown, then the old
	 * first child is removed. Returns early when the id is already the current tab, so the same
	 * view is never added twice.
	 */
	private void showView(int id, View view) {
		if (id == this.currentTab) {
			return;
		}
		viewFlipper.addView(view);
		currentTab = id;
		viewFlipper.showNext();
		viewFlipper.removeViewAt(0);
	}
}
