/*
 * Process-wide singleton that, on first init, sets up the base helper, resets audio output and
 * listens for a restart broadcast naming the manager package. When that broadcast's package
 * matches, the receiver posts a message that the handler acts on 500 ms later by launching the
 * manager app. restartMeeting sends the counterpart broadcast carrying this app's own package.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

@SuppressLint("HandlerLeak") 
public class MeetingHelper extends BaseHelper{
	private static final String TAG = "MeetingHelper";
	private static MeetingHelper mInstance = null;

	public static MeetingHelper getInstance() {
		// Locks on the TAG string constant so concurrent first calls create only one instance.
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new MeetingHelper();
			}
			return mInstance;
		}

	}

	private MeetingHelper(){
		//jni swig打包不支持copy 系统自带库，在jni调用其他so时，找不到libgnustl_shared.so，这里显式代码加在该库
		try
		{
			System.loadLibrary("gnustl_shared");
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static final int MSG_RESTARTMEETINGMGRAPP = 3; 
	/**
	 * 初始化
	 * @param context
	 * @return true-成功，false-失败
	 */
	public boolean init(Context context,String oemKey,String MgrPackageName) {
		Log.d(TAG, "init");
		// Only the first call does setup; later calls return true without changing the manager
		// package or key.
		if (!mBInit) {
			mMgrPackageName = MgrPackageName;
			super.init(context, oemKey);
			
			GetMeetingTool().resetAudioOutput();
			
			IntentFilter intentFilterPostAddReplace = new IntentFilter();
			intentFilterPostAddReplace.addAction("MeetingMgrHelper.ACTION_RESTART_MEETINGMGR");
			intentFilterPostAddReplace.addDataScheme("package");
			GetAppContext().registerReceiver(mMeetingMgrReceiver, intentFilterPostAddReplace);
			
			mBInit = true;
		}
		return true;
	}
	 
	private BroadcastReceiver mMeetingMgrReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
					String action = intent.getAction();  
					{
						Log.d(TAG, "MeetingMgrReceiver"+"  action:"+action);
						if ("MeetingMgrHelper.ACTION_RESTART_MEETINGMGR".equals(action)){
							// The package name comes from the intent's data URI, e.g. package:abc
							// gives abc; a missing URI throws, and the outer catch swallows it.
							String packageName = intent.getData().getSchemeSpecificPart();
							Log.d(TAG, "MeetingMgrReceiver"+"  packageName:"+packageName+"  MgrPackageName:"+mMgrPackageName);
							if(packageName != null && packageName.equals(mMgrPackageName))
							{ 
								mHandler.sendEmptyMessageDelayed(MSG_RESTARTMEETINGMGRAPP, 500);
							}
						} 
					}
					
				} catch (Exception e){
					
				} 
	 
 
		}
	}; 
	/**
	 * Created when the singleton is built, so it binds to that thread's Looper; getInstance must
	 * first run on a thread that has one.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RESTARTMEETINGMGRAPP){ 
				AndroidTool.StartApplicationWithPackageName(GetAppContext(),mMgrPackageName);
			} 
			super.handleMessage(msg);
		}
	};
	private String mMgrPackageName = null;
	private void restartMeeting(){
		Log.d(TAG, "restartMeeting");
		Intent intent = new Intent(MeetingHelper.getInstance().GetMeetingTool().ACTION_RESTART_MEETING); 
		intent.setData(Uri.parse("package:" + GetAppContext().getPackageName()));
		GetAppContext().sendBroadcast(intent);
	}
	 
	private float screenScale(){
		if(GetAppContext() == null){
			Log.w(TAG, "screenScale context is null");
		}
		
		return AndroidTool.screenScale(GetAppContext());
	}
}
