/*
 * Connects a separate meeting app to native callbacks and plays ring-stream sounds. A single
 * lazily created instance loads a native library. init then stores the meeting package name,
 * prepares cloud-box devices (cycles eth0, enables Bluetooth, sets ring volume) and loads three
 * sounds. Broadcast receivers forward meeting status actions to the native methods and relaunch
 * the meeting app after its package is added or replaced. startMeetingActivity launches the
 * meeting activity and records the launch intent in mLastMeetingIntent; a package restart replays
 * that intent once, and a meeting-end broadcast clears it. init must come first, because the play
 * methods and receivers read mSoundPool and mMeetingPackageName, which only init sets.
 */
package com.qualerex.tool;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MeetingMgrHelper extends BaseHelper
{
	private static final String TAG = "MeetingMgrHelper";
	public static final String ACTION_RESTART_MEETINGMGR = "MeetingMgrHelper.ACTION_RESTART_MEETINGMGR";
	private static MeetingMgrHelper mInstance = null;
	private String mMeetingPackageName = null;
	private SoundPool mSoundPool = null;
	private int mSoundId = 0;
	/**
	 * A play id of 0 means no stream is playing; the stop methods use 0 to skip stopping and reset
	 * the id to 0 after stopping.
	 */
	private int mSoundPlayId = 0;
	private int mHeadsetConnectedId = 0;
	private int mHeadsetDisconnectedId = 0;
	private int mHeadsetConnectedPlayId = 0;
	private int mHeadsetDisconnectedPlayId = 0;

	/**
	 * Holds the intent of the last meeting launch that carried a non-empty crmt. onMeetingStart
	 * sets it, a meeting-end broadcast clears it, and restartMeetingApp consumes it.
	 */
	private Intent mLastMeetingIntent = null;			

	public static MeetingMgrHelper getInstance()
	{
		// Locks on the TAG constant, so at most one instance is created even if threads race on
		// the first call.
		synchronized (TAG)
		{
			if (mInstance == null)
				mInstance = new MeetingMgrHelper();
		}
		return mInstance;
	}
	
	private MeetingMgrHelper()
	{
		try
		{
			System.loadLibrary("gnustl_shared");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The one-time setup is guarded by mBInit, but resetAudioOutput and the log run on every call,
	 * and the method always returns true. An IOException while opening assets is swallowed and
	 * mBInit is still set, so the sounds are not retried; ids not yet loaded stay 0.
	 */
	public boolean init(Context context, String appKey,String meetingPackageName)
	{
		Log.d(TAG,"init");
		if (!mBInit)
		{			
			super.init(context,appKey);
			mMeetingPackageName = meetingPackageName;
			
			if(GetMeetingTool().bCloudBox()){
				AndroidTool.runCommand("ifconfig eth0 down");
				AndroidTool.runCommand("ifconfig eth0 up");
				//打开蓝牙
				try{
					BluetoothAdapter.getDefaultAdapter().enable();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// init bk music
			try
			{
				//云盒 初始化时 设置下系统音量
				if(GetMeetingTool().bCloudBox()){
					AudioManager audioMgr = (AudioManager)this.GetAppContext().getSystemService(Context.AUDIO_SERVICE);
					// Integer division sets the ring volume to half of its maximum, rounded down;
					// a maximum of 7 gives 3.
					audioMgr.setStreamVolume(AudioManager.STREAM_RING, audioMgr.getStreamMaxVolume(AudioManager.STREAM_RING) / 2, 0);
				}
				// Allows up to 5 simultaneous streams on the ring stream, which is the same stream
				// whose volume was set above.
				mSoundPool = new SoundPool(5, AudioManager.STREAM_RING, 0);
				AssetFileDescriptor SoundAsset = this.GetAppContext().getAssets().openFd("Ringtone.ogg");
				AssetFileDescriptor HeadsetConnectedAsset = this.GetAppContext().getAssets().openFd("HeadsetConnected.ogg");
				AssetFileDescriptor HeadsetDisconnectedAsset = this.GetAppContext().getAssets().openFd("HeadsetDisconnected.ogg");
				mSoundId = mSoundPool.load(SoundAsset, 1);
				mHeadsetConnectedId = mSoundPool.load(HeadsetConnectedAsset, 1);
				mHeadsetDisconnectedId = mSoundPool.load(HeadsetDisconnectedAsset, 1);
			}
			catch (IOException e)
			{
			}
			mBInit = true;
		}
		GetMeetingTool().resetAudioOutput();
		Log.d(TAG,"init meetingPackageName:"+mMeetingPackageName);
		return true;
	}

	private String getMeetingPackagename()
	{
		return mMeetingPackageName;
	}
	
	/**
	 * Registers only once; a non-null receiver field returns early, so repeated calls don't add
	 * duplicate registrations.
	 */
	private void watchPackage()
	{
		Log.d(TAG,"watchPackage PackageReceiver ");
		if (null != mPackageReceiver)
			return;
		try
		{
			mPackageReceiver = new PackageReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			intentFilter.addAction(GetMeetingTool().ACTION_RESTART_MEETING);
			// Because of the "package" data scheme, only intents carrying a package: URI match
			// this filter, including the ACTION_RESTART_MEETING ones.
			intentFilter.addDataScheme("package");
			GetAppContext().registerReceiver(mPackageReceiver, intentFilter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void diswatchPackage()
	{
		if (null == mPackageReceiver)
			return;
		try
		{
			// Failures such as unregistering a receiver that is not registered are caught and
			// printed.
			GetAppContext().unregisterReceiver(mPackageReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void watchWDT(){
		Log.d(TAG,"watchWDT ADReceiver ");
		if (null != mADReceiver)
			return;
		try
		{
			mADReceiver = new ADReceiver();
			IntentFilter enterFilter = new IntentFilter();
			// This filter has no data scheme, so broadcasts of these actions without data match
			// it.
			enterFilter.addAction("ADTool.ACTION_CALL_EXPERT");
			enterFilter.addAction("ADTool.ACTION_GET_ADPOLICY");
			GetAppContext().registerReceiver(mADReceiver, enterFilter);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void diswatchWDT(){
		if (null == mADReceiver)
			return;
		try
		{
			GetAppContext().unregisterReceiver(mADReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void watchMonitor(){
		Log.d(TAG,"watchMonitor MonitorReceiver ");
		if (null != mMonitorReceiver)
			return;
		mMonitorReceiver = new MonitorReceiver();
		IntentFilter enterFilter = new IntentFilter();
		// Every status action routed to MonitorReceiver, which forwards each one to a native
		// method or to startMeetingActivity.
		enterFilter.addAction(GetMeetingTool().ACTION_MONITOR_RSP);
		enterFilter.addAction(GetMeetingTool().ACTION_MEETING_END);
		enterFilter.addAction(GetMeetingTool().ACTION_MEETING_RUNNING);
		enterFilter.addAction(GetMeetingTool().ACTION_MEETING_LOGGING);
		enterFilter.addAction(GetMeetingTool().ACTION_MEETING_RSP);
		enterFilter.addAction("MeetingTool.ACTION_SUBMEETINGMODE_CHANFED");
		GetAppContext().registerReceiver(mMonitorReceiver, enterFilter);
	}
	private void diswatchMonitor(){
		if (null == mMonitorReceiver)
			return;
		try
		{
			GetAppContext().unregisterReceiver(mMonitorReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private class ADReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("ADTool.ACTION_GET_ADPOLICY".equals(action))
			{
				ADTool.getAdvPolicy();//拉取广告策略
			} else if ("ADTool.ACTION_CALL_EXPERT".equals(action)){
				ADTool.callExpert();//推专家入口
			}
		}
	}
		
	/**
	 * Native entry points. MonitorReceiver passes each one the intent's CRUISE extra.
	 */
	private native void onMonitorRsp(int cruise);		
	private native void onMeetingRunning(int cruise);
	private native void onMeetingLogging(int cruise);
	private native void onSubMeetingMode(int cruise);
	private native void onMeetingEnd();

	private class MonitorReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (GetMeetingTool().ACTION_MONITOR_RSP.equals(action))
			{
				// Serializes onMonitorRsp with any other code that locks the same
				// ACTION_MONITOR_RSP string object.
				synchronized (GetMeetingTool().ACTION_MONITOR_RSP)
				{
					// A missing CRUISE gives -1 here and for sub-meeting mode, but 0 for the
					// logging and running actions.
					int cruise= intent.getIntExtra("CRUISE", -1);  
					onMonitorRsp(cruise); //接收到mointor状态的反馈
				}
			}
			else if (GetMeetingTool().ACTION_MEETING_END.equals(action)){
				Log.d(TAG,"MonitorReceiver action:"+action);
				// Cleared first so that a later package replacement does not relaunch a meeting
				// that has already ended.
				mLastMeetingIntent = null;
				onMeetingEnd(); //接收到会议结束
			}
			else if (GetMeetingTool().ACTION_MEETING_LOGGING.equals(action)){
				Log.d(TAG,"MonitorReceiver action:"+action);
				int cruise= intent.getIntExtra("CRUISE", 0);			
				onMeetingLogging(cruise); 
			}
			else if (GetMeetingTool().ACTION_MEETING_RUNNING.equals(action)){//会议进行中
				Log.d(TAG,"MonitorReceiver action:"+action);
				int cruise= intent.getIntExtra("CRUISE", 0);
				onMeetingRunning(cruise);
			}
			else if("MeetingTool.ACTION_SUBMEETINGMODE_CHANFED".equals(action)){
				Log.d(TAG,"mMonitorReceiver  "+action);
				int subMeeting= intent.getIntExtra("CRUISE", -1);
				onSubMeetingMode(subMeeting);
			}
			else if(GetMeetingTool().ACTION_MEETING_RSP.equals(action)){
				GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.DEBUG,  "MeetingReceiver  action:"+action);
				// OLDCRUISE lets startMeetingActivity keep an ongoing meeting instead of killing
				// the app and starting over with the new CRUISE.
				int oldCruise= intent.getIntExtra("OLDCRUISE", -1);  
				String crmtStr = intent.getStringExtra("crmt");
				int newCruise= intent.getIntExtra("CRUISE", 0);          
				startMeetingActivity(crmtStr,newCruise,oldCruise);
			}
		}
	}

	private class PackageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Log.d(TAG,"PackageReceiver  action:"+action);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action) || GetMeetingTool().ACTION_RESTART_MEETING.equals(action))
			{
				try
				{
					// An intent without data throws a NullPointerException here, which the catch
					// below absorbs.
					String packageName = intent.getData().getSchemeSpecificPart();
					Log.d(TAG,"PackageReceiver  packageName:"+packageName+"  MeetingPackageName"+mMeetingPackageName);
					if (packageName != null && packageName.equals(mMeetingPackageName))
					{
						// Debounces restarts: ADDED and REPLACED broadcasts arriving within 500 ms
						// of each other produce a single restartMeetingApp call.
						if(mHandler.hasMessages(MSG_RESTARTMEETINGAPP)){
							return;
						}
						mHandler.sendEmptyMessageDelayed(MSG_RESTARTMEETINGAPP, 500);													
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Records the intent only when crmt is non-empty. When startMeetingActivity resumes an
	 * existing meeting it nulls crmt, so mLastMeetingIntent keeps its previous value.
	 */
	private void onMeetingStart(Intent intent)
	{
		String crmtStr = intent.getStringExtra("crmt");
		if (TextUtils.isEmpty(crmtStr))
			return;
		int cruise = intent.getIntExtra("CRUISE", 0);

		GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.DEBUG, "onMeetingStarted cruise:"+cruise);
		mLastMeetingIntent = intent;
	}
	
	private static final int MSG_RESTARTMEETINGAPP = 3;
	/**
	 * A Handler built without a Looper binds to the Looper of the thread that creates the
	 * instance, so the first getInstance call must run on a thread that has one.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_RESTARTMEETINGAPP:
					restartMeetingApp();
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void restartMeetingApp()
	{
		if (null != mLastMeetingIntent)
		{
			Log.d(TAG,"restartMeetingApp");
			String crmtStr = mLastMeetingIntent.getStringExtra("crmt");
			int cruise = mLastMeetingIntent.getIntExtra("CRUISE", 0);
			// Cleared before relaunching, so a second restart finds null. onMeetingStart then
			// stores the new launch intent if its crmt is non-empty.
			mLastMeetingIntent = null;//防止多次restart
			if(TextUtils.isEmpty(crmtStr)){
				GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.WARN, "restartMeetingApp crmt is null");
				return;
			}
			// Passing -1 as oldcruise leaves the choice between resuming and killing the app to
			// GetMeetingTool().isMeeting(-1).
			startMeetingActivity(crmtStr,cruise,-1);		
		}		
	}

	private PackageReceiver mPackageReceiver = null;
	private ADReceiver mADReceiver = null;
	private MonitorReceiver mMonitorReceiver = null;

	private void playBackgroundMusic()
	{
		try
		{

			GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.DEBUG, "playBackgroundMusic");
			// Stopping the previous stream first keeps at most one ringtone stream playing.
			stopBackgroundMusic();			
			// A loop count of -1 repeats the ringtone until stopBackgroundMusic is called. An
			// exception, including a null pool before init, is silently ignored.
			mSoundPlayId = mSoundPool.play(mSoundId, 1, 1, 1, -1, 1);

		}
		catch (Exception e)
		{
		}
	}

	private void stopBackgroundMusic()
	{
		if (0 == mSoundPlayId)
		{
			return;
		}
		try
		{
			GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.DEBUG, "stopBackgroundMusic");
			mSoundPool.stop(mSoundPlayId);
			mSoundPlayId = 0;
		}
		catch (Exception e)
		{

		}

	}

	private void playConnectedMusic()
	{
		try
		{

			GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.DEBUG, "playConnectedMusic");
			stopConnectedMusic();
			
			{
				// A loop count of 0 plays the headset sound once.
				mHeadsetConnectedPlayId = mSoundPool.play(mHeadsetConnectedId, 1, 1, 1, 0, 1);
			}
		}
		catch (Exception e)
		{
		}
	}

	private void stopConnectedMusic()
	{
		if (0 == mHeadsetConnectedPlayId)
		{
			return;
		}
		try
		{
			GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.DEBUG, "stopConnectedMusic");
			mSoundPool.stop(mHeadsetConnectedPlayId);
			mHeadsetConnectedPlayId = 0;
		}
		catch (Exception e)
		{

		}

	}

	private void playDisconnectedMusic()
	{
		try
		{

			GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.DEBUG, "playDisconnectedMusic");
			stopDisconnectedMusic();
			{
				mHeadsetDisconnectedPlayId = mSoundPool.play(mHeadsetDisconnectedId, (float) 1, (float) 1, 1, 0, 1);
			}
		}
		catch (Exception e)
		{
		}
	}

	private void stopDisconnectedMusic()
	{
		if (0 == mHeadsetDisconnectedPlayId)
		{
			return;
		}
		try
		{
			GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.DEBUG, "stopDisconnectedMusic");
			mSoundPool.stop(mHeadsetDisconnectedPlayId);
			mHeadsetDisconnectedPlayId = 0;
		}
		catch (Exception e)
		{

		}
	}

	public boolean startMeeting(String crmtStr)
	{
		return startMeetingActivity(crmtStr,0,-1);
	}
	
	/**
	 * Targets the meeting package and launches only if checkApkExist accepts the intent. If
	 * oldcruise is still a meeting, the existing session is reused: for OLDCRUISE 5 and CRUISE 7,
	 * the launch carries CRUISE 5 and a null crmt. Otherwise the running meeting process is killed
	 * and the new values are sent. Returns true only after startActivity succeeds.
	 */
	private boolean startMeetingActivity(String needcall_crtm,int cruise,int oldcruise )
	{
		try
		{
			
			Context context = GetAppContext();
			Intent intent = new Intent(GetMeetingTool().ACTION_START_MEETING);
			intent.setPackage(mMeetingPackageName);
			intent.putExtra("crmt", needcall_crtm);
			intent.putExtra("CRUISE", cruise);
			if (AndroidTool.checkApkExist(GetAppContext(), intent))   
			{			
				if (GetMeetingTool().isMeeting(oldcruise))
				{
					cruise = oldcruise;
					needcall_crtm = null;
					intent.putExtra("crmt", needcall_crtm);
					intent.putExtra("CRUISE", cruise);
				}
				else // 重新拉起会议
				{
					killMeetingProcess();			
				}
				GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.DEBUG, "startMeeting startActivity cruise: " + cruise+" oldCruise: "+ oldcruise+" crmtStr:"+needcall_crtm);
				// NEW_TASK is needed because the activity is started from the application context
				// rather than from an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				onMeetingStart(intent);  				
				return true;
			}
			else
			{
				GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.WARN, "startMeeting apk not exist!");
			}
		}
		catch (Exception e)
		{
			GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.WARN, "startMeeting fail");
			e.printStackTrace();
		}
		return false;
	}
	
	private void killMeetingProcess(){
		Context context  = GetAppContext();
		// If the meeting package is this app itself, returns early so the app does not kill its
		// own process.
		if(context.getPackageName().equals(mMeetingPackageName)){
			return;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
		// Only a process whose name equals the package name matches, and only the first match is
		// killed.
		for (ActivityManager.RunningAppProcessInfo info : lists) {
			if(mMeetingPackageName.equals(info.processName)){
				GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.INFO, "startMeetingActivity  killProcess" +
						" PID: " + info.pid + "  processName=" + info.processName);
				android.os.Process.killProcess(info.pid);
				return;
			}
		}
	}

	private boolean stopMeeting()
	{
		try
		{
			Context context = GetAppContext();
			Intent intent = new Intent(GetMeetingTool().ACTION_STOP_MEETING);
			intent.setPackage(mMeetingPackageName);
			// The existence check uses the package-name overload here, unlike
			// startMeetingActivity, which checks the intent.
			if (AndroidTool.checkApkExist(GetAppContext(), mMeetingPackageName))
			{
				context.sendBroadcast(intent);
				GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.DEBUG, "stopMeeting");
				return true;
			}
			else
			{
				GetMeetingTool().javaLog(MeetingTool.LOG_LEVEL.WARN, "stopMeeting apk not exist!");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends the restart action with this app's own package: URI, so package-scheme filters like
	 * the one in watchPackage can match it.
	 */
	private void restartMeetingMgr()
	{
		Intent intent = new Intent(ACTION_RESTART_MEETINGMGR);
		intent.setData(Uri.parse("package:" + GetAppContext().getPackageName()));
		GetAppContext().sendBroadcast(intent);
	}

	/**
	 * Returns the meeting app's versionName, or null when the package is not installed.
	 */
	private String getMeetAppVer()
	{
		try
		{
			PackageInfo pkgInfo = GetAppContext().getPackageManager().getPackageInfo(mMeetingPackageName, 0);
			if (pkgInfo != null)
			{
				return pkgInfo.versionName;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return null;
	}
}
