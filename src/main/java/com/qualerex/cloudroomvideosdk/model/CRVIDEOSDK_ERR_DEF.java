/*
 * Result codes shared with native code. Each constant carries an explicit int that native results
 * are compared against: QualerexVideoSDK.init maps its native return through value(), and the
 * manager callbacks report these constants.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum CRVIDEOSDK_ERR_DEF {
    CRVIDEOSDK_NOERR(0),                /**< 成功，没有错误*/
    CRVIDEOSDK_UNKNOWERR(1),  		  /**< 未知错误，未列在错误码列表里的，请列入错误码列表中*/
    CRVIDEOSDK_OUTOF_MEM(2),          /**< 内存不足      */
    CRVIDEOSDK_INNER_ERR(3),          /**< 内部错误 */
    CRVIDEOSDK_MISMATCHCLIENTVER(4),                /**< 客户端版本不匹配，需要升级*/
    CRVIDEOSDK_MEETPARAM_ERR(5),                         /**< 入会信息错误，如会议不存在，会议密码错误*/
    CRVIDEOSDK_ERR_DATA(6),              /**< 会议参数错误，请根据错误描述，一般为startmeetinginfo参数错误*/
    CRVIDEOSDK_ANCTPSWD_ERR(7), 	      /**< 匿名用户密码错误 */
    CRVIDEOSDK_SERVER_EXCEPTION(8),                /**< 服务器出现异常*/
    CRVIDEOSDK_LOGINSTATE_ERROR(9),                    /**< 在非注销状态下发起异步登录  或在注销状态下发起异步注销*/
    CRVIDEOSDK_USER_BEEN_KICKOUT(10),             /**< 用户被踢(即手机端与PC端登陆一个用户)*/
    CRVIDEOSDK_NOT_INIT(11),
    /**
     * Codes fall into numeric bands: 0–11 general, 200s network, 400s queuing, 600s calls, 800s
     * meeting entry, 1000s sending and 1100s data transfer.
     */
    CRVIDEOSDK_NETWORK_INITFAILED(200),                /**< 网络连接初始化失败*/
    CRVIDEOSDK_NO_SERVERINFO(201), 	                   /**< 没有可以连接的服务器情况*/
    CRVIDEOSDK_NOSERVER_RSP(202),                  /**< 服务器无响应 */
    CRVIDEOSDK_CREATE_CONN_FAILED (203),                /**< 创建Socket连接失败 */
    CRVIDEOSDK_SOCKETEXCEPTION(204),                    /**< 异常请根据异常提示语，联系技术人员分析原因，例如网络断开*/
    CRVIDEOSDK_SOCKETTIMEOUT(205),                     /**< 网络连接超时，请检查网络*/
    CRVIDEOSDK_FORCEDCLOSECONNECTION(206),             /**< 强制关闭链接*/
    CRVIDEOSDK_CONNECTIONLOST(207),          /**< 因为网络原因与当前服务器断开*/
    CRVIDEOSDK_QUE_ID_INVALID(400),	                   /**< 用户提供的ID非法*/
    CRVIDEOSDK_QUE_NOUSER(401),                        /**< 用户不存在*/
    CRVIDEOSDK_QUE_USER_CANCELLED (402),                /**< 用户取消排队*/
    CRVIDEOSDK_QUE_SERVICE_NOT_START(403),            /**< 坐席服务尚未开始*/
    CRVIDEOSDK_ALREADY_OTHERQUE(404),                  /**< 已处于其他排队队列中*/
    CRVIDEOSDK_INVALID_CALLID (600),	                  /**< 无效的CallID或者转移交易号 */
    CRVIDEOSDK_ERR_CALL_EXIST(601),                    /**< 该CallID已经被使用*/
    CRVIDEOSDK_ERR_BUSY(602),		                       /**< 忙，通话状态时呼叫*/
    CRVIDEOSDK_ERR_OFFLINE(603),		    		       /**< 用户/终端离线*/
    CRVIDEOSDK_ERR_NOANSWER(604),		                   /**< 无人应答*/
    CRVIDEOSDK_ERR_USER_NOT_FOUND(605),	               /**< 用户不存在*/
    CRVIDEOSDK_ERR_REFUSE(606),			       /**< 拒绝*/

    CRVIDEOSDK_MEETNOTEXIST(800),           /**< 您要加入的会议不存在*/
    CRVIDEOSDK_AUTHERROR(801),              /**< 认证失败*/
    CRVIDEOSDK_MEMBEROVERFLOWERROR(802),			   /**< 房间人数达到最大数*/
    CRVIDEOSDK_RESOURCEALLOCATEERROR(803),	   /**< 资源不足*/
    CRVIDEOSDK_MEETROOMLOCKED(803),			   ///< 房间已上锁

    CRVIDEOSDK_SENDFAIL(1000),		   /*!< 发送失败*/
    CRVIDEOSDK_CONTAIN_SENSITIVEWORDS(1001),       /*!< 包含敏感词*/

    CRMEETINGSDK_SENDCMD_LARGE(1100), /*!< 发送的命令数据体过大 */
    CRMEETINGSDK_SENDBUFFER_LARGE(1101),		/*!< 发送的buffer过大 */
    CRMEETINGSDK_SENDDATA_TARGETINVALID(1102),		/*!< 要发送的目标无效(未在会议中) */
    CRMEETINGSDK_SENDFILE_FILEINERROR(1103),  		/*!< 发送的文件不合法，文件不存在或者文件大小原因*/
    CRMEETINGSDK_TRANSID_INVALID(1104);                   /*!< 提供的transID无效*/
    private int value;

    CRVIDEOSDK_ERR_DEF(int value) {
        this.value=value;
    }

    /**
     * The number exchanged with native code. It is not the ordinal; for example,
     * CRVIDEOSDK_NETWORK_INITFAILED is 200 while its ordinal is 12.
     */
    public  int value(){
        return value;
    }
    /**
     * The values are sparse, so this searches linearly instead of indexing. The first constant in
     * declaration order with a matching value wins, so Get(602) is CRVIDEOSDK_ERR_BUSY. Any number
     * with no match, such as 12, gives CRVIDEOSDK_UNKNOWERR.
     */
    private static CRVIDEOSDK_ERR_DEF Get(int i){
        CRVIDEOSDK_ERR_DEF[] pageTs = CRVIDEOSDK_ERR_DEF.values();
        for (CRVIDEOSDK_ERR_DEF pageT : pageTs) {
            if (pageT.value() == i) {
                return pageT;
            }
        }
        return CRVIDEOSDK_UNKNOWERR;
    }
}
