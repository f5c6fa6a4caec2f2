/*
 * Shows a position page in a bridged web view, with the same load, show/hide,
 * reload-after-first-show and handler registration cycle as the other trade fragments.
 * handleMessage takes reply fields out of the message Bundle and repackages them as JSON for the
 * page's "callback" JS function. The page can also send an order request carrying a market and a
 * code; when this fragment is hosted in PbTradeDetailActivity, that contract becomes the current
 * option and the activity switches to its order page. Message 504 shows a blocking alert whose
 * confirm button runs a UI command.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbGJSTradeChiCangFragment extends PbBaseWebViewFragment {
	private PbModuleObject moduleObject;
	/**
	 * Stays true until the page is first shown, so only later showings reload a page that initData
	 * already loaded.
	 */
	private boolean firstShow = true;

	@Override
	public View initView() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
		mPbWebView = (PbWebView) view.findViewById(R.id.pbwv);
		mPagerId = 902604;
		mBaseHandler = mHandler;
		return view;
	}

	@Override
	public void initData() {
		mOwner = 902604;
		mReceiver = 902604;
		moduleObject = new PbModuleObject();
		// Fills moduleObject, and selfUpdate checks it before casting it to PbTradeRequestService.
		PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
		mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
		mPbWebView.addJsBridge(mPbEngine, "pbE");
		mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));
		final String url = mPbEngine.parseUrl("gold/view/gold-po.html");
		// Loads the URL 75 ms later through the view's queue rather than during initData itself.
		mPbWebView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPbWebView.loadUrl(url);
			}
		}, 75);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			mPbWebView.onPageHide();
		} else {
			mPbWebView.onPageShow();
			if (firstShow) {
				firstShow = false;
			} else {
				mPbWebView.reload();
			}
			// mHandler is registered again on each showing because the sibling trade fragments
			// register theirs with the same manager.
			PbJYDataManager.getInstance().setHandler(mHandler);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
		if (!this.isHidden()) {
			mPbWebView.onPageShow();
			if (firstShow) {
				firstShow = false;
			} else {
				mPbWebView.reload();
			}
			PbJYDataManager.getInstance().setHandler(mHandler);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mPbWebView.onPageHide();
	}

	public void selfUpdate() {
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			PbTradeRequestService authRequestService = (PbTradeRequestService) moduleObject.mModuleObj;
			authRequestService.WTSynFlash(PbJYDataManager.getInstance().getCurrentTradeData().cid, 0, "");
		}
		if (mPbWebView != null) {
			mPbWebView.doRefresh();
		}

	}

	@Override
	public void handleMessage(Message msg) {
		// The fields are read for every message type; Bundle.getInt returns 0 and getSerializable
		// returns null for keys that are absent.
		Bundle bundle = msg.getData();
		int moduleId = bundle.getInt("moduleId");
		int reservId = bundle.getInt("reservId");
		int functionNo = bundle.getInt("functionNO");
		int size = bundle.getInt("size");
		JSONObject jData = (JSONObject) bundle.getSerializable("jData");
		switch (msg.what) {
		case 1000:
			int requestNO = bundle.getInt("requestNO");
			long errorCode = bundle.getLong("errorCode");
			int isLastPack = bundle.getInt("isLastPack");
			// Builds an object such as
			// {"moduleId":m,"reservId":r,"requestNO":q,"functionNO":f,"errorCode":e,"isLastPack":p,"size":s,"jData":{...}}
			// and passes it as a string to the page.
			JSONObject jObject = new JSONObject();
			jObject.put("moduleId", moduleId);
			jObject.put("reservId", reservId);
			jObject.put("requestNO", requestNO);
			jObject.put("functionNO", functionNo);
			jObject.put("errorCode", errorCode);
			jObject.put("isLastPack", isLastPack);
			jObject.put("size", size);
			jObject.put("jData", jData);
			String jstring = jObject.toJSONString();
			PbJSUtils.callJsOnUiThread(mPbWebView, "callback", jstring);
			break;

		case 1001:
			break;
		case 1003:
			break;
		case 1004:
			break;
		case 1002:
			// Only moduleId 90000 together with functionNo 10 is forwarded, and this payload has
			// no requestNO, errorCode or isLastPack.
			if (moduleId == 90000 && functionNo == 10) {
				JSONObject jStrings = new JSONObject();
				jStrings.put("moduleId", moduleId);
				jStrings.put("reservId", reservId);
				jStrings.put("functionNO", functionNo);
				jStrings.put("size", size);
				jStrings.put("jData", jData);
				String jstrings = jStrings.toJSONString();
				PbJSUtils.callJsOnUiThread(mPbWebView, "callback", jstrings);
			}

			break;
		case 5000:
			String orderData = bundle.getString("Pbkey_H5_Position_XD_Data");
			// The string must parse as a JSON object, because the result is cast directly to
			// JSONObject.
			net.minidev.json.JSONObject order = (net.minidev.json.JSONObject) JSONValue.parse(orderData);
			// The converted value is cast to int and then to short, which keeps only its low 16
			// bits.
			short marketID = (short) (int) PbSTD.StringToValue(order.getAsString("market"));
			String contractCode = order.getAsString("code");
			// A market of 0, or a missing or empty code, makes this message do nothing.
			if (marketID != 0 && contractCode != null && !contractCode.isEmpty()) {
				if (mActivity instanceof PbTradeDetailActivity) {
					PbCodeInfo infoElement = new PbCodeInfo();
					infoElement.MarketID = marketID;
					infoElement.ContractID = contractCode;
					// The contract is stored globally before the page switch so the order page at
					// index 0 can find it.
					PbGlobalData.getInstance().setCurrentOption(infoElement);
					((PbTradeDetailActivity) mActivity).setOrderPageChecked(0);
				}
			}
			break;
		case 504:
			// The alert can't be dismissed by back or by an outside touch; confirm runs UI command
			// 802002 with an empty Intent.
			new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent sintent = new Intent();
							PbUICommand uisub = new PbUICommand(802002, mActivity, sintent, true);
							PbUIManager.getInstance().execUICommand(uisub);

						}
					}).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is cleared and destroyed only if it was created, because initView may not
		// have run.
		if (mPbWebView != null) {
			mPbWebView.removeAllViews();
			mPbWebView.destroy();
		}
	}
}
