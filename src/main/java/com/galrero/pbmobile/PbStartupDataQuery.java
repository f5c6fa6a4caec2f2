/*
 * Runs the startup market-data query for one module and holds the user on a progress dialog until
 * every reply is in. startDataQuery hands the module to PbHQStartQueryManager and starts a
 * 30-second timer. checkHQQuerying opens the waiting phase, shows the dialog and schedules a
 * 10-second check. checkHQDataReturn ends the phase once all replies are ready. One shared
 * instance keeps this state in isQuerying, and one handler carries both the timer message and the
 * delayed check.
 */
package com.galrero.pbmobile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQStartQueryManager;

import java.util.Timer;
import java.util.TimerTask;

public class PbStartupDataQuery {

	private static final String CLASS_NAME = "com.galrero.pbmobile.PbStartupDataQuery";
	private final static int QUERY_TIMEOUT_MS = 30 * 1000;
	private final static int RETRY_DELAY_MS = 10 * 1000;
	private final static int MSG_QUERY_TIMEOUT = 12;
	private PbAlertDialog timeoutDialog;
	private int queryModuleType;
	private PbModuleObject moduleObject;

	private Dialog progressDialog;
	private static PbStartupDataQuery instance = null;
	private Timer timeoutTimer = null;
	/**
	 * 判断是否行情启动查询阶段
	 */
	boolean isQuerying = false;

	private PbStartupDataQuery() {

	}

	public static final synchronized PbStartupDataQuery getInstance() {
		if (instance == null) {
			instance = new PbStartupDataQuery();
		}
		return instance;
	}

	/**
	 * 发送启动查询数据
	 */
	public boolean startDataQuery(int module_type) {
		queryModuleType = module_type;
		// The HQ module object is created once and looked up by name only while its inner object
		// is still null. Later calls reuse it.
		if (moduleObject == null) {
			moduleObject = new PbModuleObject();
		}
		if (moduleObject.mModuleObj == null) {
			PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
		}
		// When a query is already running, this returns true without registering the module again
		// or restarting the timer.
		if (PbHQStartQueryManager.getInstance().isQuering()) {
			return true;
		}
		PbHQStartQueryManager.getInstance().setModule(PbMobileApplication.getInstance(), moduleObject, queryModuleType);
		boolean isReceiveHQ = PbHQStartQueryManager.getInstance().startQuery();
		// The timer starts only when startQuery reports success; on false nothing is set to time
		// out.
		if (isReceiveHQ) {
			startTimeoutTimer();
		}
		return isReceiveHQ;
	}

	/**
	 * 启动查询超时
	 */
	private void startTimeoutTimer() {
		// Cancelling first keeps at most one timer alive, so a resend restarts the 30-second
		// window instead of adding a second one.
		cancelTimeoutTimer();
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				timeoutTimer.cancel();
				Message msg = new Message();
				msg.what = MSG_QUERY_TIMEOUT;
				// The task runs on the Timer's own thread. Sending the message moves timeout
				// handling onto the handler's thread.
				handler.sendMessage(msg);
			}
		}, QUERY_TIMEOUT_MS);
	}

	/**
	 * 取消查询超时
	 */
	private void cancelTimeoutTimer() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		timeoutTimer = null;
	}

	/**
	 * 查询超时
	 */
	private void handleQueryTimeout() {
		// 超时后只设置超时状态
		PbHQStartQueryManager.getInstance().setStatusWhenTimeout();
	}


	private void resendTimeoutQueries() {
		if (PbHQStartQueryManager.getInstance().getTimeoutQueries().isEmpty()) {
			return;
		}
		PbHQStartQueryManager.getInstance().sendTimeoutQueries();
		startTimeoutTimer();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_QUERY_TIMEOUT:
					handleQueryTimeout();
			}
		}
	};

	protected void showProgress(boolean isMainModule) {
		Activity curActivity = PbActivityStack.getInstance().currentActivity();
		if (curActivity == null) {
			return;
		}
		// A progress dialog that is showing is dismissed and nulled, so a new one is built on the
		// current activity. One that exists but is not showing is reused with its earlier layout.
		this.closeProgress();
		
		if (progressDialog == null) {
			progressDialog = new Dialog(curActivity, R.style.ProgressDialogStyle);
			if (isMainModule) {
				progressDialog.setContentView(R.layout.pb_qiquan_loading);
			} else {
				progressDialog.setContentView(R.layout.pb_qhqq_loading);
			}
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	protected void closeProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (timeoutDialog != null && timeoutDialog.isShowing()) {
			timeoutDialog.dismiss();
			timeoutDialog = null;
		}
	}

	/**
	 * 发送HQ数据查询前检查是否需要查询HQ数据
	 */
	public boolean checkHQQuerying(boolean isMainModule) {
		// With no network this returns false and leaves isQuerying and any pending check
		// unchanged.
		if (!PbGlobalData.getInstance().getNetWorkStatus()) {
			return false;
		}

		if (!PbHQStartQueryManager.getInstance().isAllStartQueryReady()) {
			// 正在查询启动数据
			isQuerying = true;
			showProgress(isMainModule);
			scheduleTimeoutCheck(isMainModule);
		} else {
			isQuerying = false;
		}
		return  isQuerying;
	}

	private void scheduleTimeoutCheck(final boolean isMainModule) {
		// Passing null removes every pending callback and message. That includes an undelivered
		// MSG_QUERY_TIMEOUT, not only an earlier check.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkQueryTimeout(isMainModule);
			}
		}, RETRY_DELAY_MS);
	}

	private void checkQueryTimeout(boolean isMainModule) {
		// Ten seconds later, if the phase is still open, it closes the progress dialog. If data is
		// still missing, it shows the timeout dialog and resends the unanswered queries, which
		// restarts the 30-second timer.
		if (isQuerying) { //10秒钟超时
			isQuerying = false;
			closeProgress();
			if (!PbHQStartQueryManager.getInstance().isAllStartQueryReady()) {
				showTimeoutDialog(isMainModule);
				resendTimeoutQueries();
			}
		}
	}

	private void showTimeoutDialog(boolean isMainModule) {
		Activity curActivity = PbActivityStack.getInstance().currentActivity();
		if (curActivity == null) {
			return;
		}
		// Only one timeout dialog is kept; a showing one is replaced by a new one.
		if (timeoutDialog != null && timeoutDialog.isShowing()) {
			timeoutDialog.dismiss();
			timeoutDialog = null;
		}
		timeoutDialog = new PbAlertDialog(curActivity).builder()
				.setTitle(isMainModule?curActivity.getResources().getString(R.string.start_up_query_timeout):curActivity.getResources().getString(R.string.start_qhqq_up_query_timeout))
				.setCancelable(false).setCanceledOnTouchOutside(false)
				.setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		timeoutDialog.show();
	}

	/**
	 * 排队查询过程中获取到数据后调用该方法
	 * @param ahqqri
	 */
	public void checkHQDataReturn(AllHQQueryReturnInterface ahqqri) {

		// The callback fires only while the phase is open, so replies that arrive after
		// checkQueryTimeout cleared isQuerying do not trigger it.
		if (PbHQStartQueryManager.getInstance().isAllStartQueryReady() && isQuerying) {
			// 收到了最后一笔查询的回包
			isQuerying = false;
			closeProgress();
			if (ahqqri != null) {
				ahqqri.onAllDataReturned();
			}
			// Removing the pending 10-second check stops a timeout dialog from appearing after all
			// data has arrived.
			handler.removeCallbacksAndMessages(null);
			return ;
		}
	}

	/**
	 * Callers pass this to checkHQDataReturn to be told when the last startup reply ends the
	 * waiting phase.
	 */
	public interface AllHQQueryReturnInterface {
		/**
		 * 所有启动查询数据都已返回
		 */
		public void onAllDataReturned();
	}
}
