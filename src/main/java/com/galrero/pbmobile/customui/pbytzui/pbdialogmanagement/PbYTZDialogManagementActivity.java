/*
 * Hosts cloud-reminder popups. Each intent is turned into a notification map, messages already
 * triggered are dropped, and the rest appear in one PbNotificationDialog tied to this activity's
 * own queue. A map with several entries gets a single dismiss button. A single entry gets buttons
 * chosen by its message type and is marked read; for types other than 4, 5 and 6 a detail request
 * is also sent. DialogUpdateHandler, installed as mBaseHandler, receives that detail response and
 * writes its content into the visible dialog whose keyTag matches. The activity finishes itself
 * when nothing is left to show, and the queue finishes it when its last dialog is removed.
 */
package com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.customui.pbytzui.PbDialogViewHolder;
import com.galrero.pbmobile.customui.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minidev.json.JSONObject;

public class PbYTZDialogManagementActivity extends PbBaseActivity {

	private PbYunTZRequestService requestService;
	private PbYTZDialogQueue dialogQueue;

	@Override
	public void onPreCreated() {
		super.onPreCreated();
		DialogUpdateHandler updateHandler = new DialogUpdateHandler(this);
		requestService = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
		mBaseHandler = updateHandler;
		// The same 808000 value is passed to ytzGetMsgInfo below when requesting message details.
		mPagerId = 808000;
		// Passing false gives this activity a fresh queue rather than the shared singleton, so its
		// dialogs are tracked apart from dialogs shown elsewhere.
		dialogQueue = PbYTZDialogQueue.getInstance(false);
		// Processes the launching intent immediately; later intents come through onNewIntent.
		updatePageMonitor();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is required because updatePageMonitor reads getIntent(); without it the first
		// intent would be processed again.
		setIntent(intent);
		//处理新的通知
		updatePageMonitor();
	}


	private void updatePageMonitor() {
		Intent intent = getIntent();
		LinkedHashMap<Long, PbNotificationBean> notificationList = PbYTZUtils.getNotificationMapFromIntent(intent);
		if (notificationList == null || notificationList.size() < 1) {
			this.finish();
			return;
		}
		//去除已经触发过的消息
		final Iterator<Map.Entry<Long, PbNotificationBean>> iterator = notificationList.entrySet().iterator();
		// Removing through the iterator lets entries be dropped during the loop without a
		// ConcurrentModificationException.
		while (iterator.hasNext()) {
			Map.Entry<Long, PbNotificationBean> current = iterator.next();
			if (PbYTZUtils.isMessageTrigged(String.valueOf(current.getKey()))) {
				iterator.remove();
			}
		}
		//列表中数据被筛空了，返回
		if (notificationList == null || notificationList.size() < 1) {
			// If every message was already triggered, the activity closes without showing
			// anything.
			this.finish();
			return;
		}

		PbNotificationDialog dialog = new PbNotificationDialog(PbYTZDialogManagementActivity.this, notificationList);
		dialog.setDialogQueue(dialogQueue);
		// Every id shown is marked as triggered, so a later intent carrying the same ids is
		// filtered out above.
		for (Map.Entry<Long, PbNotificationBean> entry : notificationList.entrySet()) {
			PbYTZUtils.addMessageToTriggedMap(String.valueOf(entry.getKey()));
		}

		// For example, with two entries only the right button is shown and both callbacks just
		// dismiss; no read mark or detail request is made.
		if (notificationList.size() > 1) {
			//多条模式仅展示右按钮
			dialog.setButtonsShown(false, true).setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
				@Override
				public void onLeftClicked(View child, PbNotificationDialog parent) {
					parent.dismiss();
				}

				@Override
				public void onRightClicked(View child, PbNotificationDialog parent) {
					parent.dismiss();
				}
			});
			dialog.show();

			return;
		}

		// Used below as the id for the detail request; the bean taken next supplies the type,
		// platform and read-mark id.
		String messageId = PbYTZUtils.getKeyFromSingleMap(notificationList);
		//若弹窗单条，从notificationList中提取一条作为基本数据，先弹对话框，再根据消息类型获取消息详情
		final PbNotificationBean notificationBean = PbYTZUtils.getNotificationBeanFromPosition(notificationList, 0);
		final int msgType = notificationBean.msgTypeInt;
		final int platform = notificationBean.platform;
		//根据消息类型初始化按钮
		switch (msgType) {
			// Types 2 and 3 get the same single "确定" button that only dismisses.
			case 2: {
				dialog.setButtonsShown(false, true)
						.setButtonsAppearance(false, "", true, "确定")
						.setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
							@Override
							public void onLeftClicked(View child, PbNotificationDialog parent) {
								parent.dismiss();
							}

							@Override
							public void onRightClicked(View child, PbNotificationDialog parent) {
								parent.dismiss();
							}
						});
				break;
			}
			case 3: {
				dialog.setButtonsShown(false, true)
						.setButtonsAppearance(false, "", true, "确定")
						.setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
							@Override
							public void onLeftClicked(View child, PbNotificationDialog parent) {
								parent.dismiss();
							}

							@Override
							public void onRightClicked(View child, PbNotificationDialog parent) {
								parent.dismiss();
							}
						});
				break;
			}
			case 4:
			case 6: {
				// Statuses 27, 28 and 29 get "取消" and "去处理" buttons; any other status of type 4 or
				// 6 skips this block and gets a single "确认" button.
				if ("27".equals(notificationBean.msgStatus) || "28".equals(notificationBean.msgStatus) || "29".equals(notificationBean.msgStatus)) {
					if (dialog.isShowing()) {
						dialog.updateDialogContent();
						return;
					} else {
						dialog.setButtonsShown(true, true)
								.setButtonsAppearance(true, "取消", true, "去处理")
								.setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
									@Override
									public void onLeftClicked(View child, PbNotificationDialog parent) {
										parent.dismiss();
									}

									@Override
									public void onRightClicked(View child, PbNotificationDialog parent) {
										// Type 4 opens the condition list page and type 6 the
										// stop-profit list. Platform 1 picks the mobile list path
										// and any other value the PC path, and the dialog is
										// dismissed afterwards.
										if (msgType == 4) {
											String urlPath = "";
											if (platform == 1) {
												//手机推送
												urlPath = "condition/index.html#/mobileList/1";
											} else urlPath = "condition/index.html#/pcList/2";// PC推送
											PbYTZUtils.checkAndStartConditionListPage(PbYTZDialogManagementActivity.this, urlPath, "8");

										} else {
											String urlPath = "";
											if (platform == 1)
												urlPath = "stopProfit/index.html#/mobileList/1"; //手机推送
											else
												urlPath = "stopProfit/index.html#/pcList/2";// PC推送

											PbYTZUtils.checkAndStartZSZYListPage(PbYTZDialogManagementActivity.this, urlPath, "8");
										}
										parent.dismiss();
									}
								});
					}
					break;
				}
				dialog.setButtonsShown(false, true)
						.setButtonsAppearance(false, "", true, "确认")
						.setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
							@Override
							public void onLeftClicked(View child, PbNotificationDialog parent) {
								parent.dismiss();
							}

							@Override
							public void onRightClicked(View child, PbNotificationDialog parent) {
								parent.dismiss();
							}
						});
				break;
			}
			case 5: {
				dialog.setButtonsShown(true, true)
						.setButtonsAppearance(true, "查看", true, "下单")
						.setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
							@Override
							public void onLeftClicked(View child, PbNotificationDialog parent) {
								//查看行情详情页
								PbStockRecord stockRecord = PbYTZUtils.generateStockRecordObject(notificationBean);
								PbYTZUtils.turnToDetailPage(PbYTZDialogManagementActivity.this, stockRecord);
								parent.dismiss();
							}

							@Override
							public void onRightClicked(View child, PbNotificationDialog parent) {
								PbStockRecord stockRecord = PbYTZUtils.generateStockRecordObject(notificationBean);
								// The right button jumps to quick trade with a record built from
								// the same notification.
								PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802301);
								parent.dismiss();
							}
						});
				break;
			}
			default: {
				//其余情况都是普通弹窗
				dialog.setButtonsShown(false, true)
						.setButtonsAppearance(false, "", true, "确定")
						.setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
							@Override
							public void onLeftClicked(View child, PbNotificationDialog parent) {
								parent.dismiss();
							}

							@Override
							public void onRightClicked(View child, PbNotificationDialog parent) {
								parent.dismiss();
							}
						});
			}
		}
		//显示弹窗并标记消息已读
		dialog.show();
		// Marking read happens for every single-entry dialog, whatever its type.
		PbYTZUtils.setMsgRead(requestService, PbYTZDialogManagementActivity.this, PbSTD.LongtoString(notificationBean.msgId), true);
		// Types 4, 5 and 6 send no detail request. For other types a negative return shows a
		// toast, and a successful reply arrives later at DialogUpdateHandler.
		if (msgType != 6 && msgType != 4 && msgType != 5
				&& PbYTZUtils.ytzGetMsgInfo(808000, 808000, messageId, requestService) < 0) {
			Toast.makeText(this, "查询消息详情失败", Toast.LENGTH_SHORT).show();
		}
	}

	//静态内部类，处理消息详情的网络返回并更新对应弹窗
	private static class DialogUpdateHandler extends Handler {
		/**
		 * Kept so the handler can reach the activity's dialogQueue when a response arrives.
		 */
		private final PbYTZDialogManagementActivity activity;

		DialogUpdateHandler(PbYTZDialogManagementActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle bundleData = msg.getData();
			// Messages without a jData object are dropped.
			JSONObject jData = (JSONObject) bundleData.getSerializable("jData");
			if (null == jData) return;
			//数据非空
			int responseNo = bundleData.getInt("functionNO");
			switch (msg.what) {
				case 1000: {
					Number dataCode = jData.getAsNumber("0");
					// The reply is used only when field 0 equals the bundle's functionNO; a
					// missing field 0 is compared as -1.
					if (responseNo != (dataCode != null ? dataCode.intValue() : -1)) return;//判断消息是否属于本次请求

					// Field 2 holds the message id used to find the dialog, and field 5 holds the
					// detail text written into it.
					String msgId = jData.getAsString("2");
					String content = jData.getAsString("5");

					// Holds the same lock the queue uses in add and remove, so the list is not
					// changed while this loop walks it.
					synchronized (PbYTZUtils.dialogManagementLock) {
						final PbYTZDialogQueue myQueue = activity.dialogQueue == null ? PbYTZDialogQueue.getInstance(true) : activity.dialogQueue;
						for (PbNotificationDialog dialog : myQueue.getDialogQueue()) {
							if (dialog == null) continue;
							// Only single-entry dialogs have a keyTag; the id match ignores case,
							// and hidden dialogs are skipped.
							if (TextUtils.isEmpty(dialog.keyTag)
                                    || !dialog.keyTag.equalsIgnoreCase(msgId)
                                    || !dialog.isShowing()) continue;

							// The map is keyed by Long, so the string id is converted before
							// lookup; a missing entry leaves the dialog untouched.
							PbNotificationBean bean = dialog.getNotificationList().get(PbSTD.StringToLong(msgId));
							if (null == bean) continue;
							bean.content = content;
							//更新视图
							dialog.updateDialogContent();
						}
					}
					break;
				}
			}
		}
	}
}
