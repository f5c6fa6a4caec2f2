/*
 * Shows a trade web page inside a fragment, connected to a PbEngine JS bridge registered as "pbE"
 * that is built with this fragment's mHandler. initView creates mPbWebView and initData then wires
 * the bridge and queues the page load, so initView has to run first. Each time the page becomes
 * visible again after the first showing it is reloaded, and mHandler is registered again with
 * PbJYDataManager. Of the handler messages, only type 1000 is acted on: its data is passed to the
 * page's JS callback.
 */
package com.galrero.pbmobile.trade;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

public class PbGJSTradeCJFragment extends PbBaseWebViewFragment {

	private PbModuleObject moduleObject;
	/**
	 * Stays true until the page is first shown, so that first showing skips the reload because
	 * initData has already queued a load.
	 */
	private boolean firstShow = true;

	@Override
	public View initView() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
		mPbWebView = (PbWebView) view.findViewById(R.id.pbwv);
		// The same id is set as mOwner and mReceiver in initData, so change the three values
		// together.
		mPagerId = 902603;
		mBaseHandler = mHandler;
		return view;
	}

	@Override
	public void initData() {
		mOwner = 902603;
		mReceiver = 902603;
		moduleObject = new PbModuleObject();
		// queryModule fills moduleObject, and selfUpdate uses mModuleObj as a
		// PbTradeRequestService only when it is non-null.
		PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
		mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
		mPbWebView.addJsBridge(mPbEngine, "pbE");
		mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));
		final String url = mPbEngine.parseUrl("gold/view/gold-dl.html");
		// The load runs 75 ms later through the view's queue, using the URL resolved by the engine
		// above.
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
			// The other trade fragments register their handlers here as well, so whichever
			// fragment was shown most recently holds the registration.
			PbJYDataManager.getInstance().setHandler(mHandler);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Owner and receiver are applied to the engine again on every resume before the page is
		// shown.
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

	/**
	 * Asks the trade service to sync the current trade data's cid and then refreshes the page,
	 * with a separate null check guarding each step.
	 */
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
		switch (msg.what) {
		case 1000:
			PbJSUtils.setCallbackDataToJs(msg.getData(), mPbWebView);
			break;

		case 1001:
			break;
		case 1002:
			break;
		case 1003:
			break;
		case 1004:
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy so the WebView releases them first.
		if (mPbWebView != null) {
			mPbWebView.removeAllViews();
			mPbWebView.destroy();
		}
	}
}
