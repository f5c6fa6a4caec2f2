/*
 * Declares the message calls a page can make: module identity and service status, a local message
 * store read and changed by message id or string key, and cloud requests. Counts and status come
 * back as int, every load call returns String data, and all cloud calls except
 * ytzCloudRequestBindingEquipment return int.
 */
package com.galrero.h5browser.engine.interfaces.ytz;

/**
 * H5消息(云通知)接口声明，由 PbYTZImpl 实现
 */
public interface YTZInterface {

    String ytzGetModulName();

    int ytzGetVersion();

    int getYTZRunStatus();

    int ytzIsServiceReady();

    int ytzModifyParam(String params);

    int ytzUpdateLatestMsg(String msgId, int type);

    String ytzGetLatestMsg(int type);

    int ytzAddProfileMsg(String msgObject);

    int ytzGetUnReadMsgCount();

    int ytzGetUnReadMsgCountByType(int type);

    String ytzLoadProFileMsg(int pageSize, String key);

    String ytzLoadHDMsgTypes(int type);

    String ytzGetReceivedMsgIds(int type, String key);

    String ytzGetProFileMsg(String key);

    /**
     * Pages with an explicit start index, unlike ytzLoadProFileMsg, which takes only a page size
     * and key.
     */
    String ytzLoadProfileTypeMsg(int startIndex, int pageSize, String key);

    String ytzLoadProfileTypesMsg(String key);

    void ytzUpdateProfileMsg(String msgId, String msgObject);

    void ytzUpdateReaded(String msgId);

    String ytzGetMsgType(int msgType);

    int ytzCheckTodayMsgTypes();

    String ytzLoadHDMsgDivdTypes();

    int ytzHandleMsgHistoryQuery(int maxNumMsg, String startMsgId);

    int ytzGetMsgInfo(String msgId);

    int ytzCloudRequestBindingEquipmentMsgQuery();

    void ytzCloudRequestBindingEquipment(int status);

    int ytzCloudRequestOffLineMsg(int maxNumMsg, boolean online);

    int ytzCloudRequestInquire();

    int ytzCloudRequestMsgTypeQuery();

    int ytzCloudRequestBindOtherAccount(String accName, int accType, String accPwd, int bindStatus, String recommCode);

    int ytzCloudRequestOtherAccountBindRelateQuery(String userId, String ptid);

    int ytzCloudReportOnMsgReadedStatus(String fromUserId, String msgId);

    int ytzDeleteProfileMsg(String msgId);

    String ytzLoadOffLineMsg();
}
