package com.qualerex.cloudroomvideosdk.model;

/** 音频配置信息 */
public class AudioCfg {
    /** 自动增益 */
    public boolean _privAgc;
    /** 回音消除 */
    public boolean _privEC;
}
