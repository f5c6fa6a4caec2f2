package com.qualerex.tool;

/**
 * 广告位与专家入口：由视频引擎向服务器拉取，随 ADTool.ACTION_* 广播触发。
 */
public class ADTool {

    /** 拉取广告策略 */
    public static native void getAdvPolicy();

    /** 推专家入口 */
    public static native void callExpert();
}
