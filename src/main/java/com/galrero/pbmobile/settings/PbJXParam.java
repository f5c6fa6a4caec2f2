/*
 * Holds one moving-average line's settings, all kept as strings; PbJXParamAdapter shows them and
 * writes the typed period back through setJXEditDay, so jxEditDay holds raw input that may be
 * empty or not a number.
 */
package com.galrero.pbmobile.settings;

/**
 * 一条均线的设置：名称、周期(天数)和周期的说明文字
 */
public class PbJXParam {

    private String jxName;
    private String jxEditDay;
    private String jxR;

    public PbJXParam() {
    }

    public PbJXParam(String jxName, String jxEditDay, String jxR) {
        this.jxName = jxName;
        this.jxEditDay = jxEditDay;
        this.jxR = jxR;
    }

    public String getJXName() {
        return jxName;
    }

    public void setJXName(String jxName) {
        this.jxName = jxName;
    }

    public String getJXEditDay() {
        return jxEditDay;
    }

    public void setJXEditDay(String jxEditDay) {
        this.jxEditDay = jxEditDay;
    }

    public String getJXR() {
        return jxR;
    }

    public void setJXR(String jxR) {
        this.jxR = jxR;
    }
}
