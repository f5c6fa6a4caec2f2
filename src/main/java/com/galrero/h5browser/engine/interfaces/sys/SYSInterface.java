/*
 * Declares the calls that a native implementation must provide to the H5 layer: login and logout,
 * config and local file access, H5 log read and write, private and public key-value storage,
 * recording, loading and circle views, trade confirmations, device and certificate info, status
 * bar height and orientation. It holds no state or method bodies, so return meanings and any call
 * order are set by the implementing class.
 */
package com.galrero.h5browser.engine.interfaces.sys;

/**
* @file
* @brief H5通用交互API声明
* <p>Description: H5交互层，负责相互调用管理</p>
*/
public interface SYSInterface {

    /*
	H5登录，原生返回登录结果
	*/
    int QualerexLogin(String inParams);
    void QualerexLogout();

    void QualerexStopQueuing(String userId);

    String readConfig(String param);

    /**
     * Title:读本地文件
     *
     * @param path String
     *             文件全路径
     * @return Sring
     * 文件内容
     */
    String readLocalFile(String path, int len);

    String readH5Log(String path);

    void writeH5Log(String content);

    /**
     * Title:写本地文件
     *
     * @param path    String
     *                文件全路径
     * @param content String
     *                file content
     */
    int writeLocalFile(String path, int isAppend, String content);

    /**
     * Title:检查本地文件是否存在
     *
     * @param path String
     *             文件全路径
     * @return true
     * 文件存在
     */
    boolean isHasLocalFile(String path, int type);

    void startIdAuth();

    void startIdAuthAndLiveCheck();

    void startLiveCheck(String token);

    String getPrivateData(String key);

    String getPublicData(String key);

    /**
     * Both store methods report through a boolean whether the value was kept.
     */
    boolean storePrivateData(String key, String value);

    boolean storePublicData(String key, String value);

    void publicClear();

    void privateClear();

    //开始录音
    int startRecord();

    //结束录音
    int stopRecord();

    //取消录音
    int cancelRecord();

    //获取最近的录音文件路径
    String getTheLastRecordPath();

    //获取录音文件并转成base64字符串
    String getRecordBase64String(String path);

    //移除录音文件
    void removeRecord(String path);



    void startLoading();

    void stopLoading();


    /**
     * The four confirm checks return a boolean answer with no arguments.
     */
    boolean showFutureTradeConfirm();

    boolean showSpotTradeConfrim();

    boolean showOptionTradeConfrim();

    boolean showMetalTradeConfrim();

    /*调用接收app数据函数*/
    void sendMessageToNative(String key, String value);

    void showCircleView(String key, String value);

    void hideCircleView(String key);

    String getAppCertifyInfo(String type);

    String getDeviceJsonInfo();

    void clearAuthData();

    int getStatusBarHeight();

    void setOrientation(int direction);
}
