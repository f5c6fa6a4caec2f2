/*
 * Wraps an Android Dialog that shows one or more cloud-reminder notifications through a
 * PbDialogViewHolder. The dialog is sized as a fraction of the screen and cannot be cancelled by
 * default. The constructor builds the view and hands it the notification map. When the map holds
 * exactly one entry, it stores that entry's msgId in keyTag so a later detail response can find
 * this dialog. Callers set up buttons with the chainable setters, then call setOnClickListener,
 * which routes both buttons' clicks through onClick to the given listener. show and dismiss add
 * and remove the dialog from a PbYTZDialogQueue, using the shared singleton when no queue was set.
 */
package com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.pbytzui.PbDialogViewHolder;
import com.galrero.pbmobile.customui.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.utils.PbActivityUtils;

import java.util.LinkedHashMap;

/**
 * 云提醒业务相关Dialog抽象实现
 */
public class PbNotificationDialog implements View.OnClickListener {
	/**
	 * Stays null until setOnClickListener is called; while it is null, onClick ignores every
	 * click.
	 */
	private PbDialogViewHolder.OnButtonClickedListener buttonClickedListener;
	/**
	 * 单条模式
	 */
	public static final int DIALOG_TYPE_SIMPLE = 1;
	/**
	 * 多条模式
	 */
	public static final int DIALOG_TYPE_MULTI = 2;
	private Context context;
	/**
	 * 弹窗宽高比
	 */
	private static final float widthRatio = 0.85f;
	/**
	 * Default height fraction; the window is resized to 0.70 instead when the view holder reports
	 * a pager indicator.
	 */
	private static final float heightRatio = 0.65f;
	/**
	 * 推送列表，根据推送列表长度设定是单条模式还是多条模式
	 */
	private LinkedHashMap<Long, PbNotificationBean> notificationList;
	private final Dialog dialog;
	private PbDialogViewHolder viewHolder;
	/**
	 * 单条模式下为消息ID，用于收到消息详情时匹配并更新对应弹窗；多条模式下为null
	 */
	public String keyTag;

	/**
	 * 所属Dialog队列实例
	 */
	private PbYTZDialogQueue dialogQueue;

	public void setDialogQueue(PbYTZDialogQueue dialogQueue) {
		this.dialogQueue = dialogQueue;
	}

	public LinkedHashMap<Long, PbNotificationBean> getNotificationList() {
		return notificationList;
	}

	/**
	 * Only the view holder gets the new map; notificationList and keyTag keep the values they had
	 * at construction.
	 */
	public void setNotificationMap(LinkedHashMap<Long, PbNotificationBean> tempMap) {
		viewHolder.setNotificationMap(tempMap);
	}

	/**
	 * 构造函数
	 * @param context 所在Activity上下文
	 * @param notificationList 待显示消息列表
	 */
	public PbNotificationDialog(Context context, LinkedHashMap<Long, PbNotificationBean> notificationList) {
		this.notificationList = notificationList;
		this.dialog = new Dialog(context, R.style.AlertDialogStyle);
		setupDialog(context);
	}

	/**
	 * 根据列表长度生成对应的Dialog类定制化视图
	 *
	 * @param context Activity上下文
	 */
	private void setupDialog(Context context) {
		this.context = context;
		// Tell the Dialog Frame that you don't want a Title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		viewHolder = new PbDialogViewHolder(context);
		dialog.setContentView(viewHolder.mRootView);
		//设置数据内容并更新视图
		viewHolder.setNotificationMap(notificationList);
		//单条情况下设置keyTag
		if (notificationList != null && notificationList.size() == DIALOG_TYPE_SIMPLE) {
			// The size was compared with DIALOG_TYPE_SIMPLE (1), so only a one-entry map sets
			// keyTag; with two or more entries keyTag stays null and detail responses never match
			// this dialog.
			PbNotificationBean notificationBean = PbYTZUtils.getNotificationBeanFromPosition(notificationList, 0);
			if (null != notificationBean) {
				keyTag = String.valueOf(notificationBean.msgId);
			}
		}
		//不允许返回键取消弹窗
		dialog.setCancelable(false);
		//不允许窗口外点击去除弹窗
		dialog.setCanceledOnTouchOutside(false);
		//弹窗高度重新设定
		viewHolder.setAdjustWindowHeightAfterViewPagerIndicatorListener(new PbDialogViewHolder.AdjustWindowHeightAfterViewPagerIndicatorIsSet() {
			// The holder calls this once it knows whether a pager indicator is present, which
			// raises the height from 0.65 to 0.70 of the screen while keeping the 0.85 width.
			@Override
			public void adjustWindowHeight(boolean isViewPagerIndicatorExist) {
				if (isViewPagerIndicatorExist)
					PbActivityUtils.setupWindowSize(PbNotificationDialog.this.context, PbNotificationDialog.this.dialog.getWindow(), widthRatio, 0.70f);
				else
					PbActivityUtils.setupWindowSize(PbNotificationDialog.this.context, PbNotificationDialog.this.dialog.getWindow(), widthRatio, heightRatio);
			}
		});
		// Sets the initial size; the listener above may resize the window once the holder reports
		// on the indicator.
		PbActivityUtils.setupWindowSize(context, dialog.getWindow(), widthRatio, heightRatio);
	}

	/**
	 * 设置弹窗是否可取消
	 */
	public PbNotificationDialog setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	/**
	 * 设置点击窗口外部是否取消弹窗
	 */
	public PbNotificationDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return this;
	}

	/**
	 * 向视图传递参数控制业务按钮出现与否
	 */
	public PbNotificationDialog setButtonsShown(boolean showLeft, boolean showRight) {
		viewHolder.setButtonsShown(showLeft, showRight);
		return this;
	}

	/**
	 * 向视图传递参数控制业务按钮出现与否及按钮文字
	 */
	public PbNotificationDialog setButtonsAppearance(boolean showLeft, String leftButtonText, boolean showRight, String rightButtonText) {
		viewHolder.setButtonsAppearance(showLeft, leftButtonText, showRight, rightButtonText);
		return this;
	}

	public void show() {
		// The dialog is queued before it is shown; at capacity the queue's add dismisses the
		// oldest dialog first.
		PbYTZDialogQueue dialogQueue = this.dialogQueue == null ? PbYTZDialogQueue.getInstance(true) : this.dialogQueue;
		dialogQueue.add(this);
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
		// Removal comes after dismiss; if this empties the queue, remove finishes the management
		// activity when it is on top.
		PbYTZDialogQueue dialogQueue = this.dialogQueue == null ? PbYTZDialogQueue.getInstance(true) : this.dialogQueue;
		dialogQueue.remove(this);
	}

	/**
	 * 外部jData更新时调用viewHolder方法更新视图
	 */
	public void updateDialogContent() {
		viewHolder.updateDialogContent();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}


	@Override
	public void onClick(View v) {
		// Clicks on any view other than the two buttons fall through both checks and are ignored.
		if(buttonClickedListener == null) return;

		if(v == viewHolder.btnLeft) {
			buttonClickedListener.onLeftClicked(v, PbNotificationDialog.this);
		} else if(v == viewHolder.btnRight) {
			buttonClickedListener.onRightClicked(v, PbNotificationDialog.this);
		}
	}

	/**
	 * Replaces any earlier listener; both buttons route through onClick, so the listener gets this
	 * dialog as its parent argument.
	 */
	public void setOnClickListener(PbDialogViewHolder.OnButtonClickedListener l) {
		buttonClickedListener = l;
		viewHolder.btnLeft.setOnClickListener(this);
		viewHolder.btnRight.setOnClickListener(this);
	}
}
