package com.galrero.uimanager.uicontroll;

import net.minidev.json.JSONObject;

/**
 * 模块发来的一条命令：应答、多帧进度、推送、超时或状态通知，由PbDataLoopThread按类型处理后发给界面。
 */
public class PbDataCommand {
    // 命令类型：0 应答数据，1 多帧进度，2 推送，3 超时，4 状态通知
    public int mCommandType;

    public int mModuleID;       // 模块ID（90000 行情，90002 交易 ...）
    public int mReservid;       // 保留ID（交易为连接ID）
    public int mhOwner;         // 请求页面ID
    public int mhRecv;          // 页面内接收者ID
    public int mReqNo;          // 请求号
    public int mFunctionNo;     // 功能号
    public long mErrorcode;     // 错误码，0 为成功
    public int mIsLastPack;     // 是否最后一包
    public int mAllFrame;       // 总帧数
    public int mCurFrame;       // 当前帧
    public int mStatus;         // 模块状态
    public int mJsonDataSize;   // 数据长度
    public JSONObject mJsonData;

    public PbDataCommand(int commandType) {
        mCommandType = commandType;
    }
}
