package com.qualerex.cloudroomvideosdk.model;

/** 登录信息 */
public class LoginDat {
    /** 昵称 */
    public String nickName;
    /** 私有账号（用户标识） */
    public String privAcnt;
    /** 鉴权账号 */
    public String authAcnt;
    /** 鉴权密码（MD5） */
    public String authPswd;
}
