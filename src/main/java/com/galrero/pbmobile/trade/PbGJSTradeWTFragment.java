/*
 * Shows an entrust page in a bridged web view, with the same load, show/hide,
 * reload-after-first-show and handler registration cycle as the sibling trade fragments. Message
 * 1000 passes reply data to the page. Message 5001 opens a modal loading dialog tied to a cid, and
 * an empty or unparsable 5001 closes it. showCircleProgress starts a 10-second Timer whose task
 * posts back to mHandler. If the wait is still unfinished when it fires, the dialog is closed and
 * dispatchNetMsg sends a 2001 message with err -1 to mHandler. circleTimer, circleFinished and
 * circleDialog are shared by these methods, and each new wait replaces the previous timer.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbGJSTradeWTFragment extends PbBaseWebViewFragment {
	private PbModuleObject moduleObject;
	/**
	 * Holds the timer for the newest wait; a task whose timer differs from this field treats
	 * itself as stale and stops.
	 */
	Timer circleTimer;
	private Dialog circleDialog;
	/**
	 * Set to false when a wait starts and true when it ends early; the timer task reads it to
	 * decide whether to send the timeout message.
	 */
	boolean circleFinished;
	private boolean firstShow = true;

	@Override
	public View initView() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.pb_public_webview_activity, null);
		mPbWebView = (PbWebView) view.findViewById(R.id.pbwv);
		mPagerId = 902602;
		mBaseHandler = mHandler;
		return view;
	}

	@Override
	public void initData() {
		mOwner = 902602;
		mReceiver = 902602;
		moduleObject = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, moduleObject);
		mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, getActivity());
		// The engine is constructed with the same owner and receiver and they are applied once
		// more here; onResume in this class does not reapply them.
		mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
		mPbWebView.addJsBridge(mPbEngine, "pbE");
		mPbWebView.setWebChromeClient(new PbWebChromeClient(mActivity));
		final String url = mPbEngine.parseUrl("gold/view/gold-en.html");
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
			PbJYDataManager.getInstance().setHandler(mHandler);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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

		Bundle bundle = msg.getData();
		int moduleId = bundle.getInt("moduleId"); // 模块id
		int reservId = bundle.getInt("reservId");
		int functionNo = bundle.getInt("functionNO");// functionNO
		int size = bundle.getInt("size"); // 数据包的长度
		JSONObject jData = (JSONObject) bundle.getSerializable("jData"); // data数据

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
		case 5001:
			// A non-empty value is expected to be a JSON object whose "Pbkey_Circle_CID" becomes
			// the reservId of the wait.
			String circleInfo = bundle.getString("Pbkey_Trade_WT_Circle");
			if (!TextUtils.isEmpty(circleInfo)) {
				try {
					JSONObject object = (JSONObject) JSONValue.parse(circleInfo);
					int cid = PbSTD.StringToInt(object.getAsString("Pbkey_Circle_CID"));
					circleFinished = false;
					showCircleProgress(mOwner, mReceiver, cid);
				} catch (Exception e) {
					circleFinished = true;
					if (circleTimer != null) {
						circleTimer.cancel();
					}
					closeCircleProgress();
				}
			} else {
				// An empty value counts as completion: the dialog closes and the pending timeout
				// is cancelled.
				circleFinished = true;
				closeCircleProgress();
				if (circleTimer != null) {
					circleTimer.cancel();
				}
			}
			break;
		default:
			break;
		}
	}

	public void showCircleProgress(final int owner, final int recver, final int reservId) {
		// closeCircleProgress sets circleDialog to null when it was showing, so a new dialog is
		// then built on the current activity; a dialog that exists but isn't showing is reused.
		closeCircleProgress();
		if (circleDialog == null) {
			circleDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
			circleDialog.setContentView(R.layout.pb_send_loading);
			circleDialog.setCancelable(false);
		}
		circleDialog.show();

		if (circleTimer != null) {
			circleTimer.cancel();
		}
		// The local reference lets the posted runnable compare itself with circleTimer later.
		final Timer timer = new Timer();
		circleTimer = timer;
		circleTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so the dialog work and the check are
				// posted to mHandler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// If another showCircleProgress ran after this one, circleTimer now points
						// to a newer timer and this run exits without touching the dialog.
						if (timer != circleTimer) {
							timer.cancel();
							return;
						}
						if (!circleFinished) {
							closeCircleProgress();
							// For example, a wait for cid 7 that times out sends err -1, owner
							// 902602, recver 902602 and reservId 7.
							dispatchNetMsg(-1, owner, recver, reservId);
						} else {
							closeCircleProgress();
						}
						timer.cancel();
					}
				});
			}
		}, 10000);
	}

	/**
	 * 响应网络包
	 *
	 * @param err
	 * @param owner
	 * @param recver
	 * @param reservId
	 */
	public void dispatchNetMsg(int err, int owner, int recver, int reservId) {
		// Builds message 2001 with an empty "data" string and the given err, owner, recver and
		// reservId, and sends it to this fragment's own handler.
		Message msg = mHandler.obtainMessage();
		msg.what = 2001;
		Bundle bundle = new Bundle();
		String errStr = "";
		bundle.putString("data", errStr);
		bundle.putInt("err", err);
		bundle.putInt("owner", owner);
		bundle.putInt("recver", recver);
		bundle.putInt("reservId", reservId);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public void closeCircleProgress() {
		if (circleDialog != null && circleDialog.isShowing()) {
			// The field is cleared after cancel and dismiss, so the next showCircleProgress builds
			// a fresh dialog.
			circleDialog.cancel();
			circleDialog.dismiss();
			circleDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPbWebView != null) {
			mPbWebView.removeAllViews();
			mPbWebView.destroy();
		}
	}
}
