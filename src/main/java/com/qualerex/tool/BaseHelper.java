/*
 * Base for SDK helpers: init stores the application context and key once and builds the
 * MeetingTool, which is handed this helper.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

@SuppressLint("HandlerLeak") 
class BaseHelper  {
	private static final String TAG = "BaseHelper";
	private MeetingTool mMeetingTool = null;

	//全局变量
	private Context mContext = null;
	private String mOemKey = null;

	boolean mBInit = false;
	
	//不要对BaseHelper的子类使用Synchronized Lock初始化，使用属性变量字符串常量Lock
	protected boolean init(Context context, String oemKey) {
		if (context == null) {
			Log.e(TAG, "init fail(context is null)");
			return false; 
		} 
		Log.d(TAG, "init oemKey:"+oemKey);
		// Only the first successful call stores state; later calls return true and keep the
		// earlier key, even if a different one is passed.
		if (mContext != null) {
			Log.d(TAG, "initSdk has init!");
			return true;
		}

		mContext = context.getApplicationContext();
		mOemKey = oemKey;

		mMeetingTool = new MeetingTool(this); 
		return true;
	}

	public MeetingTool GetMeetingTool() {
		return mMeetingTool;
	}

	public  Context GetAppContext() {
		return mContext;
	}

	public String GetOemKey() {
		return mOemKey;
	}
}
