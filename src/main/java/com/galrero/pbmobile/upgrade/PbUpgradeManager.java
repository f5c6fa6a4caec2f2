/*
 * Runs an app and resource upgrade session through the update service module that
 * PbPlatMainController.queryModule places in moduleObject. loadAppUpdateInfo reads the service's
 * update info, and beginUpdate opens a session and resumes at the stored step. After that,
 * requestByUpdateStep and processModuleData chain four asynchronous requests: version check,
 * resource download, resource update and feedback. Each reply starts the next request. Every
 * result becomes a numeric updateState that notifyStatus turns into a 103 progress message or a
 * 102 finish message on uiHandler. A timer restarted on each request and reply posts -9 through
 * mHandler if no reply arrives within 5 seconds.
 */
package com.galrero.pbmobile.upgrade;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.updatemodule.PbUpdateService;

import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbUpgradeManager {

	/**
	 * Holds the update service once the lookup succeeds; while mModuleObj is null, every service
	 * call below is skipped and the matching failure state is reported instead.
	 */
	private PbModuleObject moduleObject = null;
	
	private Context context;
	private static PbUpgradeManager instance = null;
	/**
	 * Receives the 102 and 103 messages built in notifyStatus; when it is null, states still
	 * change but nothing is reported.
	 */
	private Handler uiHandler;
	
	private PbUpdateInfo appUpdateInfo;
	private PbUpdateInfo resUpdateInfo;
	private String currentVersion;
	private String beforeVersion;
	private String resOwner;
	private String priCompanyId;
	private String resVersion;
	private String versionDate;
	private String currentResVer;
	/**
	 * Signed session state: negatives are failures (-1 info load, -2 reset, -3 begin, -4 to -7 the
	 * four requests, -8 end, -9 timeout), 0 is a successful end, and 1 to 8 are progress points.
	 */
	private int updateState;
	
	/**
	 * Set when beginUpdate resumed a half-finished session; the next successful end then starts a
	 * fresh session from step 0 instead of reporting completion.
	 */
	private boolean restartUpdate;
	/**
	 * Step reported by the service, mapped to a request in requestByUpdateStep: 0 and 6 version
	 * check, 1 and 2 download, 3 and 4 resource update, 5 feedback.
	 */
	private int updateStep;
	private String rootPath;
	private String companyId;
	private String userName;
	
	/**
	 * Request numbers returned by the four request calls, slots 0 to 3 in the order version check,
	 * download, resource update, feedback; processModuleData matches replies against them.
	 */
	private int[] requestIds;
	private Timer timeoutTimer;
	private PbAlertDialog alertDialog;
	/**
	 * Set only by the update button of the optional dialog, and read by checkWhetherClickUpdate.
	 */
	private boolean clickedUpdate;

	final private static int UPDATE_TIMEOUT_MS = 5000;
	final private static String APP_ID = "10001";
	final private static String PLAT_ID = "2";
	
	private PbUpgradeManager()
	{
		moduleObject = new PbModuleObject();
		// queryModule fills mModuleObj when the upgrade module exists; if it stays null,
		// loadAppUpdateInfo queries again before its first use.
		if (moduleObject != null && moduleObject.mModuleObj == null) {
			PbPlatMainController.getInstance().queryModule("PbModuleUpgrade", 0, moduleObject);
		}
		
		beforeVersion = "";
		resVersion = "";
		versionDate = "";
		currentVersion = "";
		currentResVer = "";
		
		requestIds = new int[4];
		restartUpdate = false;
		
		timeoutTimer = null;
		
		clickedUpdate = false;
		
		appUpdateInfo = new PbUpdateInfo();
		resUpdateInfo = new PbUpdateInfo();
	}
	
	public static synchronized PbUpgradeManager getInstance() {
		if (instance == null) {
			instance = new PbUpgradeManager();
        }
		return instance;
	}
	
	public synchronized void setUIHandler(Handler handler){
		uiHandler = handler;
	}
	
	public void initialize(Context aContext)
	{
		context = aContext;
		
		resOwner = "0";
		priCompanyId = "";
		// Passed to the service as RootPath in beginUpdate's configuration.
		rootPath = context.getFilesDir().getAbsolutePath() + "/pbres";
		companyId = PbGlobalData.getInstance().getJGID();
		updateState = -1;
		updateStep = 0;
		String loginName = PbGlobalData.getInstance().getLoginName();
		// With a login name, the user key is that name followed by the company id, e.g. "user" and
		// "1000" give "user1000"; otherwise the account from PbGlobalData is used.
		if (loginName != null && !loginName.isEmpty()) {
			userName = loginName + companyId;
		}
		else {
			userName = PbGlobalData.getInstance().getJGAccount();
		}
		
		String curVersion = "";		
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			curVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		currentVersion = curVersion;
	}
	
	/**
	 * After the user has pressed the optional update button, this closes the dialog, resets the
	 * stored step and ends the session with notification, so the end reaches the UI as state 0 or
	 * -8.
	 */
	public void checkWhetherClickUpdate() {
		if (clickedUpdate) {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			
			resetUpdateStep(true);
			endUpdate(true);
		}
	}
	
	/**
	 * Starts an update attempt: reports 1 (10 percent) when the service's update info was read, or
	 * -1, whose failure branch in notifyStatus ends the session. Only on success are the timeout
	 * timer and beginUpdate started.
	 */
	public void loadAppUpdateInfo()
	{
		clickedUpdate = false;
		
		if (moduleObject == null) {
			moduleObject = new PbModuleObject();
		}
		if (moduleObject != null && moduleObject.mModuleObj == null) {
			PbPlatMainController.getInstance().queryModule("PbModuleUpgrade", 0, moduleObject);
		}
		
		int ret = fetchAppUpdateInfo();
		if( ret < 0 )
		{
			updateState = -1;
		}
		else
		{
			updateState = 1;
		}
		notifyStatus(updateState);
		
		if (updateState >= 0) {
			startTimeoutTimer();
			beginUpdate();
		}
	}
	
	/**
	 * Sends ResOwner and PriCompanyID as JSON and parses the reply the service writes into a
	 * 1024-byte buffer. Returns 0 only when the call does not fail and parseUpdateInfo receives a
	 * JSON object; a parse error is printed and leaves -1.
	 */
	private int fetchAppUpdateInfo()
	{
		int ret = -1;
		if (moduleObject != null && moduleObject.mModuleObj != null) {

			JSONObject queryObj = new JSONObject();
			if (resOwner == null) {
				resOwner = "";
			}
			queryObj.put("ResOwner", resOwner);
			if (priCompanyId == null) {
				priCompanyId = "";
			}
			queryObj.put("PriCompanyID", priCompanyId);
			String szReq = queryObj.toJSONString();
			
			byte[] recvBuffer = new byte[1024];
			
			if (((PbUpdateService)moduleObject.mModuleObj).GetUpdateAppInfo(recvBuffer, 1024, szReq) >= 0) {
				try {
					JSONObject jData = (JSONObject) JSONValue.parse(recvBuffer);
					if (parseUpdateInfo(jData)) {
						ret = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Rewrites the stored version file whenever the running version differs from the
			// AppVersion last read, whether or not the fetch above succeeded.
			if (currentVersion.compareToIgnoreCase(beforeVersion) != 0) {
				writeVersionConfig();
			}
		}
		
		return ret;
	}
	
	/**
	 * Copies the service's cached state into the fields, turning missing strings into empty ones;
	 * returns false only for a null object.
	 */
	private boolean parseUpdateInfo(JSONObject result)
	{
		boolean bValid = true;
		if (result != null) {
			
			beforeVersion = result.getAsString("AppVersion");
			if (beforeVersion == null) {
				beforeVersion = "";
			}
			resOwner = result.getAsString("ResOwner");
			if (resOwner == null) {
				resOwner = "";
			}
			priCompanyId = result.getAsString("PriCompanyID");
			if (priCompanyId == null) {
				priCompanyId = "";
			}
			resVersion = result.getAsString("ResVersion");
			if (resVersion == null) {
				resVersion = "";
			}
			versionDate = result.getAsString("VersionDate");
			if (versionDate == null) {
				versionDate = "";
			}
			// A non-zero step read here makes beginUpdate resume a session rather than start
			// fresh.
			updateStep = PbSTD.StringToInt(result.getAsString("UpdateStep"));
			
			JSONArray verList = (net.minidev.json.JSONArray)result.get("VerList");
			if (verList != null) {
				// Both infos are cleared only when VerList is present, so an update flag from an
				// earlier call survives a reply without the list.
				appUpdateInfo.clear();
				resUpdateInfo.clear();
				// Entries with Type 0 fill appUpdateInfo and Type 1 fill resUpdateInfo; a later
				// entry of the same type overwrites an earlier one, and other types are ignored.
				for (int i = 0; i < verList.size(); ++i) {
					JSONObject tempObj = (JSONObject)verList.get(i);
					if (tempObj != null) {
						int type = PbSTD.StringToInt(tempObj.getAsString("Type"));
						// type 0: application update
						if (type == 0) {
							appUpdateInfo.bNeedUpdate = true;
							appUpdateInfo.Type = type;
							appUpdateInfo.LocalVer = currentResVer;
							appUpdateInfo.Method = tempObj.getAsString("Method");
							appUpdateInfo.RemoteVer = tempObj.getAsString("RemoteVer");
							
							String remoteAppVer = "";
							if (appUpdateInfo.RemoteVer != null && !appUpdateInfo.RemoteVer.isEmpty()) {
								String [] array = appUpdateInfo.RemoteVer.split("\\.");
								if (array != null && array.length > 4) {									
									remoteAppVer = array[0] + "." + array[1] + "." + array[2] + "." + array[3];
								}
							}
							if (remoteAppVer == null || remoteAppVer.isEmpty()) {
								remoteAppVer = appUpdateInfo.RemoteVer;
							}
							appUpdateInfo.RemoteAppVer = remoteAppVer;

							appUpdateInfo.VerDate = tempObj.getAsString("VerDate");
							appUpdateInfo.VersionNote = tempObj.getAsString("VersionNote");
							appUpdateInfo.Info = tempObj.getAsString("Info");
						}
						// type 1: resource update
						if (type == 1) {
							resUpdateInfo.bNeedUpdate = true;
							resUpdateInfo.Type = type;
							resUpdateInfo.LocalVer = currentResVer;
							resUpdateInfo.Method = tempObj.getAsString("Method");
							resUpdateInfo.RemoteVer = tempObj.getAsString("RemoteVer");
							
							String remoteAppVer = "";
							if (resUpdateInfo.RemoteVer != null && !resUpdateInfo.RemoteVer.isEmpty()) {
								String [] array = resUpdateInfo.RemoteVer.split("\\.");
								if (array != null && array.length > 4) {									
									remoteAppVer = array[0] + "." + array[1] + "." + array[2] + "." + array[3];
								}
							}
							if (remoteAppVer == null || remoteAppVer.isEmpty()) {
								remoteAppVer = resUpdateInfo.RemoteVer;
							}
							resUpdateInfo.RemoteAppVer = remoteAppVer;

							resUpdateInfo.VerDate = tempObj.getAsString("VerDate");
							resUpdateInfo.VersionNote = tempObj.getAsString("VersionNote");
							resUpdateInfo.Info = tempObj.getAsString("Info");
						}
					}
				}
			}
		}
		else {
			bValid = false;
		}
		return bValid;
	}
	
	/**
	 * Reads the stored AppVersion, ResVersion and VersionDate for the current company id, using
	 * the "public" folder for id 1000. Keys absent from the file set the fields to null. Any
	 * exception is swallowed, and the fields keep their earlier values.
	 */
	public void readVersionConfig() {
		String szJGID = PbGlobalData.getInstance().getJGID();
		int tmpJGID = PbSTD.StringToInt(szJGID);
		if (tmpJGID == 1000) {
			szJGID = "public";
		}		
		
		String filePath = "pbres/" + szJGID + "/conf/VersionConfig.cfg";
		PbFileService fileService = new PbFileService(context);
		String jsonString = fileService.readFileWithPath(filePath);
		try {
			if (jsonString != null && !jsonString.isEmpty()) {
				JSONObject jObj = (JSONObject)JSONValue.parse(jsonString);
				if (jObj != null) {
					
					beforeVersion = jObj.getAsString("AppVersion");
					resVersion = jObj.getAsString("ResVersion");
					versionDate = jObj.getAsString("VersionDate");
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Writes AppVersion, ResOwner and PriCompanyID only, to the same path readVersionConfig reads.
	 */
	public void writeVersionConfig() {
		String szJGID = PbGlobalData.getInstance().getJGID();
		int tmpJGID = PbSTD.StringToInt(szJGID);
		if(tmpJGID == 1000)
		{
			szJGID = "public";
		}		
		
		String filePath = "pbres/" + szJGID + "/conf/VersionConfig.cfg";
		
		JSONObject jObj = new JSONObject();
		if (currentVersion == null) {
			currentVersion = "";
		}
		jObj.put("AppVersion", currentVersion);
		jObj.put("ResOwner", resOwner);
		jObj.put("PriCompanyID", priCompanyId);
		
		String strJson = jObj.toJSONString();
		if (strJson != null && !strJson.isEmpty()) {
			PbFileService fileService = new PbFileService(context);
			fileService.saveFileWithPath(filePath, strJson);
		}		
	}
	
	public PbUpdateInfo getAppUpdateInfo() {
		return appUpdateInfo;
	}

	public String getCurrentResVer() {
		return currentResVer;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}
	
	public String getBeforeVersion() {
		return beforeVersion;
	}
	
	/**
	 * Shows the app update dialog unless the user chose to skip this remote version; a Method of 1
	 * forces the dialog even then. bNext true continues with the resource download or ends the
	 * session. False resumes at the stored updateStep.
	 */
	public void updateAppByURL(final boolean bNext)
	{
		cancelTimeoutTimer();
		
		boolean validAvoidVer = false;
		int updateMethod = 0;
		String avoidAppVer = PbPreferenceEngine.getInstance().getString("com.rizhaodazong.preference.application", "UpdateAvoidVersion", "");
		if (appUpdateInfo != null) {
			if (avoidAppVer != null && !avoidAppVer.isEmpty() && appUpdateInfo.RemoteAppVer != null && avoidAppVer.compareToIgnoreCase(appUpdateInfo.RemoteAppVer) == 0) {
				validAvoidVer = true;
			}
			updateMethod = PbSTD.StringToInt(appUpdateInfo.Method);
		}
		
		// Method 1 forces the update: no skip button, no checkbox
		if (!validAvoidVer || updateMethod == 1) {
			// The forced dialog has only the update button and no skip checkbox; the optional one
			// adds the checkbox that decides whether a skip is remembered.
			if (updateMethod == 1) {
				alertDialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
			    .setTitle("发现新版本")
			    .setCancelable(false)
			    .setCanceledOnTouchOutside(false)
			    .setNegBtnKeepDialog(true);
			}
			else {
				alertDialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
			    .setTitle("发现新版本")
			    .setCancelable(false)
			    .setCheckBox(false, "不再提示本次更新")
			    .setCanceledOnTouchOutside(false)
			    .setNegBtnKeepDialog(true);
			}
			
		    if (alertDialog.isShowing()) {
				alertDialog.dismiss();
		    }
		    
		    if (appUpdateInfo != null) {
		    	if (appUpdateInfo.VersionNote != null && !appUpdateInfo.VersionNote.isEmpty()) {
		    		alertDialog.setMsg(appUpdateInfo.VersionNote);
		    	}
		    }
		    
		    if (updateMethod == 1) {
		    	alertDialog.setNegativeButton("更新", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (appUpdateInfo != null) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							// Info from the service entry is opened as a URL; if no activity
							// handles it, the exception is printed and the dialog stays.
							intent.setData(Uri.parse(appUpdateInfo.Info));
							try {
								PbActivityStack.getInstance().currentActivity().startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				}).setButtonColor(0xFF006FFF);
		    	// In the forced case the stored step is reset without a notification, and no
		    	// further request is started from here.
		    	resetUpdateStep(false);
		    }
		    else {
			    alertDialog.setPositiveButton("跳过", new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						// With the checkbox ticked, the skipped RemoteAppVer is saved so the next
						// check with that version takes the no-dialog branch.
						if (alertDialog.getCheckBoxChecked()) {
							String avoidVer = "";
							if (appUpdateInfo != null) {
								avoidVer = appUpdateInfo.RemoteAppVer;
								PbPreferenceEngine.getInstance().saveString("com.rizhaodazong.preference.application", "UpdateAvoidVersion", avoidVer);
							}
							else {
								PbPreferenceEngine.getInstance().saveString("com.rizhaodazong.preference.application", "UpdateAvoidVersion", "");
							}
						}
						
						if (bNext) {
							if (resUpdateInfo.bNeedUpdate) {
								requestDownloadResource();
							}
							else {
								resetUpdateStep(true);
								endUpdate(true);
							}
						}
						else {
							// Resumes at the step held in the field; as in the else branch below.
							requestByUpdateStep(updateStep);
						}
						
						alertDialog.dismiss();
					}
				}).setNegativeButton("更新", new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						if (appUpdateInfo != null) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setData(Uri.parse(appUpdateInfo.Info));
							try {
								PbActivityStack.getInstance().currentActivity().startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
							
							// Set after the launch attempt, even when no activity was found.
							clickedUpdate = true;
						}
					}
				}).setButtonColor(0xFF006FFF);
		    }
			
			alertDialog.show();
		}
		else {			
			// Without a dialog, the flow continues at once exactly as the skip button would, minus
			// saving the skipped version.
			if (bNext) {
				if (resUpdateInfo.bNeedUpdate) {
					requestDownloadResource();
				}
				else {
					resetUpdateStep(true);
					endUpdate(true);
				}
			}
			else {
				requestByUpdateStep(updateStep);
			}
		}
	}
	
	/**
	 * Opens a service session with the device and account configuration. Step 0 starts fresh (mode
	 * 0) and goes to the version check. Otherwise mode 1 returns the step to resume, and the
	 * matching request is sent. Success reports 3 (25 percent), failure -3.
	 */
	public void beginUpdate()
	{
		// A pending restart forces a fresh session, so a resumed session is followed by one full
		// pass.
		if (restartUpdate) {
			updateStep = 0;
			restartUpdate = false;
		}
		
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			JSONObject configObj = new JSONObject();
			configObj.put("AppVersion", currentVersion);
			configObj.put("AppID", APP_ID);
			configObj.put("PlatID", PLAT_ID);
			String channelID = PbGlobalData.getInstance().getUpgradeChannel();
			if (channelID == null) {
				channelID = "";
			}
			configObj.put("ChannelID", channelID);
			configObj.put("CompanyID", companyId);
			configObj.put("RootPath", rootPath);
			configObj.put("User", userName);
			configObj.put("MacAddress", PbGlobalData.getInstance().getLocalMacAddress());
			configObj.put("ResOwner", resOwner);
			configObj.put("PriCompanyID", priCompanyId);
			String configValue = configObj.toJSONString();
			
			if (updateStep == 0) {
				int ret = ((PbUpdateService)moduleObject.mModuleObj).BeginUpdate(0, configValue);
				updateStep = 0;	

				if (ret >= 0) {
					updateState = 3;
					notifyStatus(updateState);
					requestByUpdateStep(updateStep);
				}
				else {				
					updateState = -3;
					notifyStatus(updateState);
				}
			}
			else {
				updateStep = ((PbUpdateService)moduleObject.mModuleObj).BeginUpdate(1, configValue);

				if (updateStep >= 0) {
					updateState = 3;
					notifyStatus(updateState);
					
					// an interrupted update is resumed, then started over once finished
					if (updateStep > 0 && updateStep < 6) {
						
						restartUpdate = true;
						
						int ret = fetchAppUpdateInfo();
						if (ret < 0) {
							requestByUpdateStep(updateStep);
						}
						else {
							if (resUpdateInfo != null && resUpdateInfo.bNeedUpdate) {
								requestByUpdateStep(updateStep);
							}
							else {
								resetUpdateStep(true);
								endUpdate(true);
							}
						}
					}
					else {
						requestByUpdateStep(updateStep);
					}	
				}
				else {
					updateStep = 0;	
					
					updateState = -3;
					notifyStatus(updateState);
				}
			}
		}
		else {
			updateState = -3;
			notifyStatus(updateState);
		}
	}
	
	/**
	 * Cancels the timeout and closes the service session, returning the service's code. With
	 * bNotify false it only returns that code, which is how notifyStatus and processModuleData end
	 * quietly before a restart. With true it reports 0 or -8.
	 */
	public int endUpdate(boolean bNotify)
	{
		cancelTimeoutTimer();
		
		int ret = -1;
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			ret = ((PbUpdateService)moduleObject.mModuleObj).EndUpdate("");
			
			if (!bNotify) {
				return ret;
			}
			
			if (ret == 0) {
				notifyStatus(0);
			}
			else {
				notifyStatus(-8);
			}
		}
		else {
			updateState = -8;
			notifyStatus(updateState);
		}	
		return ret;
	}
	
	/**
	 * Each of the four request methods restarts the timeout, sends its request and stores the
	 * returned number in its slot. A negative number, or a missing service, reports that request's
	 * failure state.
	 */
	public void requestVersionCheck()
	{
		startTimeoutTimer();
		
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			int ret = ((PbUpdateService)moduleObject.mModuleObj).RequestVersionCheck(0, 0, "");
			requestIds[0] = ret;
			boolean bCallBackFail = false;
			if (ret < 0) {
				bCallBackFail = true;
			}
			if (bCallBackFail) {
				updateState = -4;
				notifyStatus(updateState);
			}
		}
		else {
			updateState = -4;
			notifyStatus(updateState);
		}
	}
	
	public void requestDownloadResource()
	{
		startTimeoutTimer();
		
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			int ret = ((PbUpdateService)moduleObject.mModuleObj).RequestDownloadResource(0, 0, "");
			requestIds[1] = ret;
			boolean bCallBackFail = false;
			if (ret < 0) {
				bCallBackFail = true;
			}
			if (bCallBackFail) {
				updateState = -5;
				notifyStatus(updateState);
			}
		}
		else {
			updateState = -5;
			notifyStatus(updateState);
		}
	}
	
	public void requestUpdateResource()
	{
		startTimeoutTimer();
		
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			int ret = ((PbUpdateService)moduleObject.mModuleObj).RequestUpdateResource(0, 0, "");
			requestIds[2] = ret;
			boolean bCallBackFail = false;
			if (ret < 0) {
				bCallBackFail = true;
			}
			if (bCallBackFail) {
				updateState = -6;
				notifyStatus(updateState);
			}
		}
		else {
			updateState = -6;
			notifyStatus(updateState);
		}
	}
	
	public void requestUpdateFeedback()
	{
		startTimeoutTimer();
		
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			int ret = ((PbUpdateService)moduleObject.mModuleObj).RequestUpdateFeedback(0, 0, "");
			requestIds[3] = ret;
			boolean bCallBackFail = false;
			if (ret < 0) {
				bCallBackFail = true;
			}
			if (bCallBackFail) {
				updateState = -7;
				notifyStatus(updateState);
			}
		}
		else {
			updateState = -7;
			notifyStatus(updateState);
		}
	}
	
	/**
	 * Reports 2 (15 percent) when the service resets its stored step, otherwise -2. With bNotify
	 * false the state changes but nothing is reported. A missing service still reports -2.
	 */
	public void resetUpdateStep(boolean bNotify)
	{
		if (moduleObject != null && moduleObject.mModuleObj != null) {
			int ret = ((PbUpdateService)moduleObject.mModuleObj).ResetUpdateStep("");
			if (ret == 0) {
				updateState = 2;
			}
			else {
				updateState = -2;
			}
			
			if (!bNotify) {
				return;
			}
			
			notifyStatus(updateState);
		}
		else {
			updateState = -2;
			notifyStatus(updateState);
		}
	}
	
	/**
	 * Handles the version check reply. Both infos are cleared first, the reply's LocalVer is saved
	 * as the current resource version, and VerList is parsed as in parseUpdateInfo. An app update
	 * shows the dialog, a resource update starts the download, and with neither the session is
	 * reset and ended.
	 */
	private void applyServerConfig(JSONObject recvData) {
		appUpdateInfo.clear();
		resUpdateInfo.clear();
		if(recvData != null)
		{
			resOwner = recvData.getAsString("ResOwner");
			priCompanyId = recvData.getAsString("PriCompanyID");
			currentResVer = recvData.getAsString("LocalVer");
			PbPreferenceEngine.getInstance().saveString("com.rizhaodazong.preference.application", "appresver", currentResVer);
			
			JSONArray verList = (net.minidev.json.JSONArray)recvData.get("VerList");
			if (verList != null) {
				for (int i = 0; i < verList.size(); ++i) {
					JSONObject tempObj = (JSONObject)verList.get(i);
					if (tempObj != null) {
						int type = PbSTD.StringToInt(tempObj.getAsString("Type"));
						if (type == 0) {
							appUpdateInfo.bNeedUpdate = true;
							appUpdateInfo.Type = type;
							appUpdateInfo.LocalVer = currentResVer;
							appUpdateInfo.Method = tempObj.getAsString("Method");
							appUpdateInfo.RemoteVer = tempObj.getAsString("RemoteVer");
							
							String remoteAppVer = "";
							if (appUpdateInfo.RemoteVer != null && !appUpdateInfo.RemoteVer.isEmpty()) {
								String [] array = appUpdateInfo.RemoteVer.split("\\.");
								if (array != null && array.length > 4) {									
									remoteAppVer = array[0] + "." + array[1] + "." + array[2] + "." + array[3];
								}
							}
							if (remoteAppVer == null || remoteAppVer.isEmpty()) {
								remoteAppVer = appUpdateInfo.RemoteVer;
							}
							appUpdateInfo.RemoteAppVer = remoteAppVer;
							
							appUpdateInfo.VerDate = tempObj.getAsString("VerDate");
							appUpdateInfo.VersionNote = tempObj.getAsString("VersionNote");
							appUpdateInfo.Info = tempObj.getAsString("Info");
						}
						if (type == 1) {
							resUpdateInfo.bNeedUpdate = true;
							resUpdateInfo.Type = type;
							resUpdateInfo.LocalVer = currentResVer;
							resUpdateInfo.Method = tempObj.getAsString("Method");
							resUpdateInfo.RemoteVer = tempObj.getAsString("RemoteVer");
							
							String remoteAppVer = "";
							if (resUpdateInfo.RemoteVer != null && !resUpdateInfo.RemoteVer.isEmpty()) {
								String [] array = resUpdateInfo.RemoteVer.split("\\.");
								if (array != null && array.length > 4) {									
									remoteAppVer = array[0] + "." + array[1] + "." + array[2] + "." + array[3];
								}
							}
							if (remoteAppVer == null || remoteAppVer.isEmpty()) {
								remoteAppVer = resUpdateInfo.RemoteVer;
							}
							resUpdateInfo.RemoteAppVer = remoteAppVer;
							
							resUpdateInfo.VerDate = tempObj.getAsString("VerDate");
							resUpdateInfo.VersionNote = tempObj.getAsString("VersionNote");
							resUpdateInfo.Info = tempObj.getAsString("Info");
						}
					}
				}
			}
		}
		
		if (appUpdateInfo.bNeedUpdate) {
			updateAppByURL(true);
		}
		else {
			if (resUpdateInfo.bNeedUpdate) {
				requestDownloadResource();
			}
			else {
				resetUpdateStep(true);
				endUpdate(true);
			}
		}
	}
	
	/**
	 * Handles the feedback reply: the resource version the service now reports is stored both in
	 * the field and in the preferences.
	 */
	private void applyLocalVersion(JSONObject recvData)
	{
		if(recvData != null)
		{
			currentResVer = recvData.getAsString("LocalVer");
			PbPreferenceEngine.getInstance().saveString("com.rizhaodazong.preference.application", "appresver", currentResVer);
		}
	}
	
	/**
	 * Only restarts the timeout countdown, so the timeout restarts on each such call.
	 */
	public void processModuleRepData(Bundle data) {
		startTimeoutTimer();
	}
	
	/**
	 * Handles an asynchronous reply. A negative errorCode reports the failure state for functionNO
	 * 1 to 4 (-4 to -7, with -4 for any other). Otherwise requestNO picks the request it answers,
	 * whose handler reports progress and starts the next request.
	 */
	public void processModuleData(Bundle data) {
		
		startTimeoutTimer();
		
		int requestNO = data.getInt("requestNO");
		int functionNO = data.getInt("functionNO");
		long error = data.getLong("errorCode");
		JSONObject recvData = (JSONObject)data.getSerializable("jData");
		
		if(error < 0)
		{
			switch(functionNO)
			{
			case 1:
				updateState = -4;
				break;
			case 2:
				updateState = -5;
				break;
			case 3:
				updateState = -6;
				break;
			case 4:
				updateState = -7;
				break;
			default:
				updateState = -4;
			}
			notifyStatus(updateState);
			return;
		}
		
		// The slots are cleared to -1 only after each handler has run; a reply whose number
		// matches no slot is ignored.
		if(requestNO == requestIds[0])
		{
			updateState = 4;
			notifyStatus(updateState);
			applyServerConfig(recvData);
			
			requestIds[0] = -1;
		}
		else if(requestNO == requestIds[1])
		{
			// Download reply: 5 (45 percent), then the resource update request.
			updateState = 5;
			handleResourceData(recvData);
			notifyStatus(updateState);
			requestUpdateResource();
			
			requestIds[1] = -1;
		}
		else if(requestNO == requestIds[2])
		{
			// Resource update reply: 6 (55 percent), then the feedback request.
			updateState = 6;
			handleFeedbackData(recvData);
			notifyStatus(updateState);
			requestUpdateFeedback();
			
			requestIds[2] = -1;
		}
		else if(requestNO == requestIds[3])
		{
			updateState = 7;
			applyLocalVersion(recvData);
			
			notifyStatus(updateState);
			// A resumed session is closed quietly and begun again; beginUpdate sees restartUpdate
			// and starts at step 0.
			if (restartUpdate) {
				endUpdate(false);
				beginUpdate();
			}
			else {
				endUpdate(true);
			}
			
			requestIds[3] = -1;
		}
	}
	
	private void requestByUpdateStep(int updateStep)
	{
		// Steps above 6 or below 0 send nothing, so the session then waits until the timeout
		// reports -9.
		switch(updateStep)
		{
		case 0:
		case 6:
			requestVersionCheck();
			break;
		case 1:
		case 2:
			requestDownloadResource();
			break;
		case 3:
		case 4:
			requestUpdateResource();
			break;
		case 5:
			requestUpdateFeedback();
			break;
		default:
			break;
		}
	}
	
	// message 102 reports the end of the update, 103 its progress in arg1
	private void notifyStatus(int state) {
		
		// Failure states end the session quietly; if that succeeds and a restart is pending, a new
		// session begins instead of reporting. Progress states send 103 with a percentage in arg1,
		// e.g. state 5 sends 45.
		switch(state)
		{
		case -9:
		case -7:
		case -6:
		case -5:
		case -4:
		case -1:
			if (endUpdate(false) == 0) {
				if (restartUpdate) {
					beginUpdate();
					return;
				}
			}
			if (uiHandler != null) {
				Message msg = uiHandler.obtainMessage();
				msg.what = 102;
				uiHandler.sendMessage(msg);
			}
			break;
		case -8:
			// After a failed end, the pending restart is dropped so the finish message is always
			// reported.
			restartUpdate = false;
			if (uiHandler != null) {
				cancelTimeoutTimer();
				Message msg = uiHandler.obtainMessage();
				msg.what = 102;
				uiHandler.sendMessage(msg);
			}
			break;
		case -3:
			if (restartUpdate) {
				beginUpdate();
				return;
			}
			if (uiHandler != null && !restartUpdate) {
				cancelTimeoutTimer();
				Message msg = uiHandler.obtainMessage();
				msg.what = 102;
				uiHandler.sendMessage(msg);
			}
			break;
		case -2:
			if (restartUpdate) {
				beginUpdate();
				return;
			}
			if (uiHandler != null) {
				cancelTimeoutTimer();
				Message msg = uiHandler.obtainMessage();
				msg.what = 102;
				uiHandler.sendMessage(msg);
			}
			break;
		case 0:
			if (restartUpdate) {
				beginUpdate();
				return;
			}
			if (uiHandler != null) {
				Message msg = uiHandler.obtainMessage();
				msg.what = 102;
				uiHandler.sendMessage(msg);
			}
			break;
		case 1:
			if (uiHandler != null) {
		        Message msg = uiHandler.obtainMessage();
		        msg.what = 103;
		        msg.arg1 = 10;
		        msg.obj = "";
		        uiHandler.sendMessage(msg);
			}
			break;
		case 2:
			if (uiHandler != null) {
		        Message msg = uiHandler.obtainMessage();
		        msg.what = 103;
		        msg.arg1 = 15;
		        msg.obj = "";
		        uiHandler.sendMessage(msg);
			}
			break;
		case 3:
			if (uiHandler != null) {
		        Message msg = uiHandler.obtainMessage();
		        msg.what = 103;
		        msg.arg1 = 25;
		        msg.obj = "";
		        uiHandler.sendMessage(msg);
			}
			break;
		case 4:
			if (uiHandler != null) {
		        Message msg = uiHandler.obtainMessage();
		        msg.what = 103;
		        msg.arg1 = 35;
		        msg.obj = "";
		        uiHandler.sendMessage(msg);
			}
			break;			
		case 5:
			if (uiHandler != null) {
		        Message msg = uiHandler.obtainMessage();
		        msg.what = 103;
		        msg.arg1 = 45;
		        msg.obj = "";
		        uiHandler.sendMessage(msg);
			}
			break;
		case 6:
			if (uiHandler != null) {
		        Message msg = uiHandler.obtainMessage();
		        msg.what = 103;
		        msg.arg1 = 55;
		        msg.obj = "";
		        uiHandler.sendMessage(msg);
			}
			break;
		case 7:
			if (uiHandler != null) {
		        Message msg = uiHandler.obtainMessage();
		        msg.what = 103;
		        msg.arg1 = 65;
		        msg.obj = "";
		        uiHandler.sendMessage(msg);
			}
			break;
		case 8:
			if (uiHandler != null) {
		        Message msg = uiHandler.obtainMessage();
		        msg.what = 103;
		        msg.arg1 = 70;
		        msg.obj = "";
		        uiHandler.sendMessage(msg);
			}
			break;	
		default:
			break;
		}
	}
	
	/**
	 * Runs on the main looper, so the timer's timeout report and any posted steps are handled on
	 * the UI thread. Messages 100 and 104 pass arg1 to notifyStatus as a state, and 101 passes it
	 * to requestByUpdateStep as a step.
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int arg1 = msg.arg1;
	
			switch (msg.what) {
				case 100:
					notifyStatus(arg1);
					break;
				case 101:
					requestByUpdateStep(arg1);
					break;
				case 104:
					notifyStatus(arg1);
					break;
			}
	
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Replaces any running timer. The task cancels its own timer on its first run, so despite the
	 * 5000 ms period it posts the -9 timeout once. Example: a request at 0 ms with no reply by
	 * 5000 ms sends 104 with -9, which ends the session.
	 */
	private void startTimeoutTimer() {
		cancelTimeoutTimer();
		
		timeoutTimer = new Timer();
		
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
				}
				
				Message msg = new Message();
	            msg.what = 104;
	            msg.arg1 = -9;
	            mHandler.sendMessage(msg);
			}
		}, UPDATE_TIMEOUT_MS, UPDATE_TIMEOUT_MS);
	}
	
	/**
	 * Safe to call repeatedly; clearing the field also keeps an already-running task from
	 * cancelling a newer timer through it.
	 */
	private void cancelTimeoutTimer() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		timeoutTimer = null;
	}
	
	private void handleResourceData(JSONObject recvData){

	}
	
	private void handleFeedbackData(JSONObject recvData){

	}
	
	/**
	 * One entry of the service's version list. Type 0 is the app and 1 is the resources.
	 * bNeedUpdate turns true once an entry of that type was parsed, and RemoteAppVer is RemoteVer
	 * cut to four dotted parts when it has more.
	 */
	public class PbUpdateInfo
	{
		public String LocalVer;
		public String RemoteVer;
		public String RemoteAppVer;
		public String VerDate;
		public int Type;
		public String Method;
		public String Info;
		public String VersionNote;
		public boolean bNeedUpdate;
		
		private PbUpdateInfo()
		{
			LocalVer = "";
			RemoteVer = "";
			RemoteAppVer = "";
			VerDate = "";
			Type = 0;
			Method = "";
			Info = "";
			VersionNote = "";
			bNeedUpdate = false;
		}
		
		/**
		 * Restores the constructor's defaults, so a list without an entry of this type leaves
		 * bNeedUpdate false.
		 */
		public void clear() {
			LocalVer = "";
			RemoteVer = "";
			RemoteAppVer = "";
			VerDate = "";
			Type = 0;
			Method = "";
			Info = "";
			VersionNote = "";
			bNeedUpdate = false;
		}
	};
}
