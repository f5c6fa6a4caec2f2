/*
 * Exposes the native SDK's login, do-not-disturb, file/command/buffer sending, meeting and call
 * requests through one lazily created instance. Each request is a native method. The Java
 * overloads only fill omitted trailing arguments, such as ownTransID, from and remark, with empty
 * strings before calling the full native signature. Void requests return nothing directly; their
 * outcomes are reported on the QualerexVideoMgrCallback handed to setMgrCallBack, as success/fail
 * pairs plus notices for events such as going offline or a call arriving, being accepted, rejected
 * or hung up.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

import java.util.ArrayList;

public class QualerexVideoMgr{
    private static String TAG="QualerexMgr";
    /**
     * Stays null until getInstance first runs; because the constructor is private, code outside
     * this class can only get an instance through getInstance.
     */
    private static QualerexVideoMgr mInstance=null;
    private QualerexVideoMgr(){
    }
    /**
     * The null check and the construction both happen inside a lock on TAG, so two threads making
     * the first call at the same time still create only one object.
     */
    public static QualerexVideoMgr getInstance() {
        synchronized (TAG){
            if(mInstance==null)
                mInstance=new QualerexVideoMgr();
        }

        return mInstance;
    }
    /**
     * Receiver type for setMgrCallBack. Every method is abstract, so an implementation must supply
     * all of them, even if it only cares about a few.
     */
    public interface QualerexVideoMgrCallback{
        void loginSuccess(String serverUrl,String viewerID);
        void loginFail(CRVIDEOSDK_ERR_DEF err, String info);
        void setDNDStatusSuccess(String viewerID);
        void setDNDStatusFail(CRVIDEOSDK_ERR_DEF err, String info);
        void sendFileRlst(String toViewerID,String filePath,CRVIDEOSDK_ERR_DEF err,String info);
        void cancelSendRlst(String ownTransID,CRVIDEOSDK_ERR_DEF err,String info);
        void notifyCancelSend(String ownTransID);
        /**
         * Progress of the transfer keyed by ownTransID, given as dealedFileLen out of
         * totalFileLen; 512 of 2048 means a quarter has been handled.
         */
        void sendProgress(String toViewerID,int dealedFileLen,int totalFileLen,String ownTransID);
        void sendCmdRlst(String toViewerID, CRVIDEOSDK_ERR_DEF err, String info);
        void sendBufferRlst(String toViewerID,CRVIDEOSDK_ERR_DEF err,String info);
        void notifyFileData(String fromViewerID,String fileName,String filePath);
        void notifyCmdData(String viewerID, byte[] cmdData);
        void notifyBufferData(String viewerID, byte[] buffData);
        void createMeetingSuccess(MeetInfo meetInfo,String info);
        void createMeetingFail(CRVIDEOSDK_ERR_DEF err, String info);
        void callSuccess(String userViewerID,int calltype,String info,String callId);
        void callFail(String userViewerID,CRVIDEOSDK_ERR_DEF err, String callId);
        void acceptCallSuccess(String userViewerID,String callId);
        void acceptCallFail(String userViewerID, CRVIDEOSDK_ERR_DEF err, String callId);
        void rejectCallSuccess(String userViewerID,String callId);
        void rejectCallFail(String userViewerID, CRVIDEOSDK_ERR_DEF err, String callId);
        void hangupCallSuccess(String userViewerID,String callId);
        void hangupCallFail(String userViewerID, CRVIDEOSDK_ERR_DEF err, String callId);
        void stopMeetingRslt(CRVIDEOSDK_ERR_DEF err, String info);
        void getMeetingSuccess(ArrayList<MeetInfo> meetInfos, String info);
        void getMeetingFailed(CRVIDEOSDK_ERR_DEF err, String info);
        //notices
        void lineOff(CRVIDEOSDK_ERR_DEF exitReason);
        void notifyCallIn(String callSN,MeetInfo meetInfo,String info,String callerName);
        void notifyCallAccepted(String callSN, MeetInfo meetInfo, String remark);
        void notifyCallRejected(String callSN, CRVIDEOSDK_ERR_DEF err, String remark);
        void notifyCallHungup(String callId,String info);
    }

    public native void setMgrCallBack(QualerexVideoMgrCallback callback);

    /*
    登录视频sdk
    登录结果通过回调 loginSuccess / loginFail 通知
    */
    public void login(LoginDat ld){
        login(ld,"");
    }
    public native void login(LoginDat ld, String ownTransID);


    /*
    退出登录
    */
    public native void logout();
    /*
    设置免打扰状态
    结果通过回调 setDNDStatusSuccess / setDNDStatusFail 通知
    */
    public void setDNDStatus(int snspend){
        setDNDStatus(snspend,"");
    }
    public native void setDNDStatus(int snspend,String ownTransID);


    //发送文件
    public native String sendFile(String toViewerID,String filePath);
    /**
     * Its ownTransID matches the parameter of the same name in cancelSendRlst, notifyCancelSend
     * and sendProgress.
     */
    public native void cancelSend(String ownTransID);

    /**
     * Byte-array sends. The callback has matching result methods sendCmdRlst and sendBufferRlst,
     * and incoming data arrives through notifyCmdData and notifyBufferData, each keyed by viewer
     * ID.
     */
    public native String sendCmd(String toViewerID, byte[] cmdData);
    public native String sendBuffer(String toViewerID, byte[] buffData);
    /*
    创建会议
    创建成功 将会回调 createMeetingSuccess
    创建失败 将会回调 createMeetingFail
    */
    public void createMeeting(String meetingName,boolean isPublicMeet){createMeeting(meetingName,isPublicMeet,"");}
    public native void createMeeting(String meetingName,boolean isPublicMeet,String ownTransID);

    /*获取会议列表*/
    public native void getMeetings(String ownTransID);
    /*
    结束会议
    结果通过回调 stopMeetingRslt 通知
    * */
    public void stopMeeting(int meetingID){this.stopMeeting(meetingID,"");}
    public native void stopMeeting(int meetingID,String ownTransID);


    /*
    接听呼叫
    结果通过回调 acceptCallSuccess / acceptCallFail 通知
    */
    public void acceptCall(String callId,MeetInfo meetInfo){ acceptCall(callId,meetInfo,"","");}
    /**
     * The overloads fill from, then remark, with empty strings, so acceptCall(id, info) sends the
     * same request as acceptCall(id, info, "", "").
     */
    public void acceptCall(String callId,MeetInfo meetInfo,String from){ acceptCall(callId,meetInfo,from,"");}
    public native void acceptCall(String callId, MeetInfo meetInfo,String from,String remark);

    /*
    拒绝呼叫
    结果通过回调 rejectCallSuccess / rejectCallFail 通知
    */
    public void rejectCall(String callId){ rejectCall(callId,"","");}
    public void rejectCall(String callId,String from){ rejectCall(callId,from,"");}
    public native void rejectCall(String callId,String from,String remark);

    /*
    挂断呼叫
    结果通过回调 hangupCallSuccess / hangupCallFail 通知
    */
    public void hangupCall(String callId){ hangupCall(callId,"","");}
    public void hangupCall(String callId,String from){ hangupCall(callId,from,"");}
    public native void hangupCall(String callId,String from,String remark);


    /*
    发起呼叫
    结果通过回调 callSuccess / callFail 通知
    */
    public String call(String from, MeetInfo meetInfo,String remark){return this.call(from, meetInfo,remark,"");}
    /**
     * Unlike the other call-control methods, call returns a String from native code; callSuccess
     * and callFail each carry a callId for the outgoing call.
     */
    public native String call(String from, MeetInfo meetInfo,String remark,String ownTransID);
}
