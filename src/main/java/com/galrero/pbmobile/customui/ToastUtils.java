/*
 * Shows short toasts through one shared Toast. It is created from the application context on the
 * first call and afterwards reused by swapping its text, so a new message replaces the one on
 * screen.
 */
package com.galrero.pbmobile.customui;

import android.app.Application;
import android.widget.Toast;

import com.galrero.pbmobile.PbMobileApplication;

public class ToastUtils {

	private static Toast toast;
	private static String lastMessage;
	// 最新一次请求的时间
	private static long currentTime;
	// 上一次请求的时间
	private static long lastTime;

	public static void showToast(String message) {
		Application context = PbMobileApplication.getInstance();
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			toast.show();
			lastTime = System.currentTimeMillis();
		} else {
			currentTime = System.currentTimeMillis();
			// 如果消息内容相同，两次吐司的间隔大于0
			if (message.equals(lastMessage)) {
				if (currentTime - lastTime > 0) {
					toast.show();
				}
			} else {
				// A different message is remembered and written into the existing toast rather
				// than creating a new one.
				lastMessage = message;
				toast.setText(message);
				toast.show();
			}
		}
		lastTime = currentTime;
	}

}
