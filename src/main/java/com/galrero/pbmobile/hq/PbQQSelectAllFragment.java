/*
 * Shows a list of contracts from the quotes data manager, narrowed by a chosen underlying, an
 * expiry month and a call/put radio choice. The two bottom-sheet dialogs and the radio group each
 * set filter fields and then call refreshOptionList. That method asks getOptionList for new
 * entries and copies them into displayList, the list the adapter draws from, before the adapter is
 * notified. Tapping a row may record a history item and then opens page 801001 with the row's
 * market, code and group flag. initView must run first, because every callback uses the context,
 * views and adapter it sets up.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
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

public class PbQQSelectAllFragment extends PbBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener
{
	private View rootView;
	private TextView targetNameView;
	private TextView dateView;
	private LinearLayout targetLayout;
	private LinearLayout dateLayout;
	private Context context;
	private RadioGroup typeRadioGroup;

	/* 当前合约 */
	private String contractId = null;
	/**
	 * Paired with contractId. It stays 0 while no underlying is chosen, and it is 0 again when the
	 * placeholder entry of getTargetList is picked.
	 */
	private short marketId = 0;
	/* 月份 */
	private int monthFilter = 0;
	/**
	 * 0 when rb_rengou is checked and 1 when rb_rengu is checked. It starts at 0 and is passed
	 * straight to getOptionList.
	 */
	private byte typeFilter = 0;
	/**
	 * Copy of the chosen underlying, used only to build the month list. Only targetCallback
	 * updates it, so the month dialog lists the months of the current underlying.
	 */
	private String dateContractId = "";
	private short dateMarketId = 0;
	private ListView listView;
	/* 期权内容list */
	private ArrayList<PbCodeInfo> optionList;
	/* 显示期权内容list */
	private ArrayList<PbCodeInfo> displayList;
	private PbQQTradeSearchOptionListAdapter optionAdapter;
	protected static final int UPDATE_UI = 1;

	public PbHandler mHandler = new PbHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Messages that preHandleMessage rejects are dropped without touching the list.
			if(!preHandleMessage(msg))
			{
				return;
			}

			switch (msg.what)
			{
				case UPDATE_UI:
					refreshOptionList();
					optionAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	/** 底部弹出的目标 */
	private PbBottomTargetListDialog targetDialog;
	/** 适配器 */
	private PbSheetDialogSelectAdapter dialogAdapter;
	private ArrayList<String> targetNames;
	/**
	 * item is a position in a fresh getTargetList. It lines up with the dialog rows because
	 * onClick built targetNames from that same list in the same order. Position 0 is the
	 * placeholder, so contractId becomes null and marketId 0.
	 */
	PbBottomTargetListDialog.DialogcallbackTarget targetCallback = new PbBottomTargetListDialog.DialogcallbackTarget()
	{
		@Override
		public void dialogdo(int item)
		{
			PbCodeInfo codeInfo = null;
			ArrayList<PbCodeInfo> list = getTargetList();
			if (list != null)
			{
				codeInfo = list.get(item);
			}
			if (codeInfo != null)
			{
				targetNameView.setText(codeInfo.ContractName);
				contractId = codeInfo.ContractID;
				marketId = codeInfo.MarketID;
			}
			else
			{
				targetNameView.setText(context.getResources().getString(R.string.IDS_QuanBuBiaoDi));
				contractId = "";
				marketId = 0;
			}
			// Keeps the month dialog in step with the underlying just chosen.
			dateContractId = contractId;
			dateMarketId = marketId;
			refreshOptionList();
			optionAdapter.notifyDataSetChanged();
		}
	};
	/** 月份回调 */
	PbBottomTargetListDialog.DialogcallbackTarget dateCallback = new PbBottomTargetListDialog.DialogcallbackTarget()
	{

		@Override
		public void dialogdo(int item)
		{
			dateView.setText(getDateList(dateContractId, dateMarketId).get(item));
			// The "all dates" row maps to monthFilter 0. Any other row's text goes through
			// PbSTD.StringToInt, and the result is handed to getOptionList as the month.
			if(getDateList(dateContractId, dateMarketId).get(item).equals(context.getResources().getString(R.string.IDS_QuanBuRiQi)))
			{
				monthFilter = 0;
			}
			else
			{
				monthFilter = PbSTD.StringToInt(getDateList(dateContractId, dateMarketId).get(item));
			}
			refreshOptionList();
			optionAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public View initView()
	{
		// Order matters here. refreshMonitorPage creates targetNames and optionList before the
		// click handlers can use them, and initListView creates displayList and optionAdapter,
		// which every refresh needs.
		rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_qq_select_all_fragment, null);
		context = mActivity;
		refreshMonitorPage();
		initTargetViews();
		initDateViews();
		initListView();
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// UPDATE_UI is posted so the option list is rebuilt and the adapter notified on the
		// handler's thread.
		new Thread()
		{
			@Override
			public void run()
			{
				mHandler.sendEmptyMessage(UPDATE_UI);
			}
		}.start();
	}

	/**
	 * 认购/认沽选项初始化
	 */
	private void refreshMonitorPage()
	{
		targetNames = new ArrayList<>();
		optionList = new ArrayList<>();
		typeRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_gougu);
		typeRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListeners());
	}

	/**
	 * 期权列表初始化
	 */
	private void initListView()
	{
		if (listView == null)
		{
			listView = (ListView) rootView.findViewById(R.id.listView);
			try
			{
				// Starts loading the search list. onDestroy stops it with exitSearching.
				PbSearchManager.getInstance().initSearchListAsync();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			listView.setOnItemClickListener(this);
			displayList = new ArrayList<PbCodeInfo>();
			// The adapter keeps this list instance. For that reason refreshOptionList clears and
			// refills it in place rather than assigning a new list.
			optionAdapter = new PbQQTradeSearchOptionListAdapter(context, displayList, true, true);
			listView.setAdapter(optionAdapter);
		}
	}

	/**
	 * 标的初始化
	 */
	private void initTargetViews()
	{
		targetNameView = (TextView) rootView.findViewById(R.id.tv_biaodiname);
		targetLayout = (LinearLayout) rootView.findViewById(R.id.llayout_biaodi);
		targetLayout.setOnClickListener(this);
	}

	/**
	 * 日期初始化
	 */
	private void initDateViews()
	{
		dateView = (TextView) rootView.findViewById(R.id.tv_date);
		dateLayout = (LinearLayout) rootView.findViewById(R.id.llayout_date);
		dateLayout.setOnClickListener(this);
	}
	/**
	 * 获取标的list
	 */
	private ArrayList<PbCodeInfo> getTargetList()
	{
		// Builds a placeholder entry followed by the underlyings that getBiaoDiListWithDeal
		// returns. For example, three underlyings give four rows, and row 0 means all underlyings.
		ArrayList<PbCodeInfo> targetList = new ArrayList<>();
		ArrayList<PbCodeInfo> biaodi = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiListWithDeal();

		PbCodeInfo code = new PbCodeInfo();
		code.ContractName = context.getResources().getString(R.string.IDS_QuanBuBiaoDi);
		code.ContractID = null;
		code.GroupOffset = 0;
		code.MarketID = 0;
		targetList.add(code);

		for(int i = 0; i < biaodi.size(); i++)
		{
			targetList.add(biaodi.get(i));
		}

		return targetList;
	}

	/** 获取月份list */
	private ArrayList<String> getDateList(String contractID, short marketID)
	{
		ArrayList<String> dateList = new ArrayList<>();
		// Row 0 is the "all dates" label, followed by the months from getDateArray in the order it
		// returns them.
		ArrayList<String> month = PbHQDataManager.getInstance().getHQData_QQ().getDateArray(contractID, marketID);

		dateList.add(context.getResources().getString(R.string.IDS_QuanBuRiQi));
		for(int i = 0; i < month.size(); i++)
		{
			dateList.add(month.get(i));
		}
		return dateList;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.llayout_biaodi)
		{
			// A new dialog and adapter are made on every tap. targetNames is reused, so it is
			// cleared before it is refilled.
			targetDialog = new PbBottomTargetListDialog(context);
			ArrayList<PbCodeInfo> list = getTargetList();
			if (list != null)
			{
				targetNames.clear();
				for (int i = 0; i < list.size(); i++)
				{
					targetNames.add(list.get(i).ContractName);
				}
			}
			// The current label text is handed to the adapter together with the row names.
			dialogAdapter = new PbSheetDialogSelectAdapter(context, targetNames, targetNameView.getText());
			targetDialog.setContent(dialogAdapter);
			targetDialog.setTitle("期权标的:");
			targetDialog.setDialogCallback(targetCallback);
			targetDialog.show();
		}
		else if (id == R.id.llayout_date)
		{
			targetDialog = new PbBottomTargetListDialog(context);
			// The month list is rebuilt for dateContractId and dateMarketId on each open, so it
			// reflects the latest underlying choice.
			dialogAdapter = new PbSheetDialogSelectAdapter(context, getDateList(dateContractId, dateMarketId), dateView.getText());
			targetDialog.setContent(dialogAdapter);
			targetDialog.setDialogCallback(dateCallback);
			targetDialog.setTitle("到期月份:");
			targetDialog.show();
		}
	}

	/** Radio Button单选按钮选项监听函数 */
	public class OnCheckedChangeListeners implements RadioGroup.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Checked ids other than these two leave typeFilter and the list unchanged.
			if (checkedId == R.id.rb_rengou)
			{
				typeFilter = 0;
				refreshOptionList();
				optionAdapter.notifyDataSetChanged();
			}
			else if (checkedId == R.id.rb_rengu)
			{
				typeFilter = 1;
				refreshOptionList();
				optionAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A visitor without a token who still needs a registration check for page 801001 is sent
		// to the register page, and no detail page opens.
		if (PbRegisterManager.getInstance().isVisitorWithoutToken())
		{
			if (PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false))
			{
				PbRegisterManager.getInstance().showRegisterPage(false);
				return ;
			}
		}

		// position indexes displayList, the adapter's data, so it matches the row that was tapped.
		PbCodeInfo codeInfo = displayList.get(position);
		ArrayList<PbStockSearchDataItem> searchList = null;
		try
		{
			searchList = PbGlobalData.getInstance().getSearchCodeArray();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		if (searchList != null)
		{
			for (int j = 0; j < searchList.size(); j++)
			{
				PbStockSearchDataItem item = searchList.get(j);
				// An item matches either on code alone, or on extcode together with market.
				// History is recorded only when the host activity is PbStockSearchActivity, and
				// only the first match is added.
				if ((item.code.equals(codeInfo.ContractID) || (item.extcode.equals(codeInfo.ContractID) && item.market == codeInfo.MarketID))
						&& mActivity instanceof PbStockSearchActivity)
				{
					PbStockSearchActivity searchActivity = (PbStockSearchActivity) mActivity;
					searchActivity.addToHistory(item);
					break;
				}
			}
		}

		// Empties the shared current-stock array before the detail page is opened.
		PbGlobalData.getInstance().mCurrentStockArray.clear();

		Intent intent = new Intent();
		intent.putExtra("market", codeInfo.MarketID);
		intent.putExtra("code", codeInfo.ContractID);
		intent.putExtra("groupflag", codeInfo.GroupFlag);

		// Opens page 801001, the same page id used in the visitor check above. The intent extras
		// tell it which contract to show.
		PbUICommand uiCommand = new PbUICommand(801001, mActivity, intent, false);
		PbUIManager.getInstance().execUICommand(uiCommand);
	}
	/** 刷新显示期权内容list */
	private void refreshOptionList()
	{
		// contractId may be null or empty when no underlying is chosen, and monthFilter 0 means no
		// month limit. If getOptionList returns null, displayList keeps its previous rows.
		optionList = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(contractId, marketId, monthFilter, typeFilter);
		if (optionList != null)
		{
			displayList.clear();
			displayList.addAll(optionList);
		}
	}

	@Override
	public void onDestroy()
	{
		// Stops the search started in initListView before the fragment is torn down.
		PbSearchManager.getInstance().exitSearching();
		super.onDestroy();
	}
}
