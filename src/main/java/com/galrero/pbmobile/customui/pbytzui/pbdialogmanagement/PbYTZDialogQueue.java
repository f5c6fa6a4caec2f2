/*
 * Keeps an ordered list of shown notification dialogs, capped at
 * PbH5Const.PB_MAX_NOTIFICATION_POPUP_WINDOW. Callers can use the shared singleton or an
 * independent instance. add and remove run under PbYTZUtils.dialogManagementLock, the same lock
 * the detail-response handler holds while iterating the list.
 */
package com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement;

import android.app.Activity;

import com.galrero.h5browser.engine.impl.confmanager.PbH5Const;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 弹窗队列管理
 */
public class PbYTZDialogQueue {
	private static volatile PbYTZDialogQueue instance = null;//队列单例实例
	private final LinkedList<PbNotificationDialog> dialogs;

	//单例模板
	private PbYTZDialogQueue() {
		dialogs = new LinkedList<>();
	}

	/**
	 * 获取对象实例
	 * @param bIsWorker 是否为单例，否则返回新实例
	 */
	public static PbYTZDialogQueue getInstance(boolean bIsWorker) {
		// false returns a new queue on every call; true uses double-checked locking on the
		// volatile field, so only one singleton is created.
		if(!bIsWorker)return new PbYTZDialogQueue();
		if(instance == null) {
			synchronized (PbYTZDialogQueue.class) {
				if(instance == null) {
					instance = new PbYTZDialogQueue();
				}
			}
		}
		return instance;
	}

	/**
	 * 添加成员，同时根据需求踢出最早进入的成员
	 */
	public void add(PbNotificationDialog dialog) {
		synchronized (PbYTZUtils.dialogManagementLock) {
			// At capacity the oldest dialog is dismissed first; its dismiss calls remove on its
			// own queue, and the intrinsic lock is reentrant, so the same thread can take it
			// again.
			if (dialogs.size() >= PbH5Const.PB_MAX_NOTIFICATION_POPUP_WINDOW) {
				PbNotificationDialog first = dialogs.getFirst();
				if (first == null) return;
				first.dismiss();
			}
			dialogs.add(dialog);
		}
	}

	/**
	 * 删除成员，队列为空时关闭弹窗管理页面
	 */
	public void remove(PbNotificationDialog dialog) {
		synchronized (PbYTZUtils.dialogManagementLock) {
			dialogs.remove(dialog);
			// Once the list is empty, the current top activity is finished, but only if it is the
			// management activity.
			if (dialogs.size() == 0) {
				//已经无直属弹窗，窗口可以关闭
				Activity curActivity = PbActivityStack.getInstance().currentActivity();
				if (curActivity != null && curActivity instanceof PbYTZDialogManagementActivity) {
					curActivity.finish();
				}
			}
		}
	}

	/**
	 * Returns the live list rather than a copy, so it is iterated under dialogManagementLock, as
	 * the handler does.
	 */
	public List<PbNotificationDialog> getDialogQueue() {
		return dialogs;
	}
}
