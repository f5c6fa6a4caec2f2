/*
 * Stores one row of a futures or option position list as plain private fields behind getters and
 * setters. Nothing is computed or checked here: prices, quantities and profit arrive as ready-made
 * text, while day counts and image ids arrive as ints set by whoever fills the row. Text fields
 * start as empty strings, so a row that was never filled still returns non-null text.
 */
package com.galrero.uimanager.data;

/**
 * 期货（期权）持仓列表中的一行：合约、数量、均价、现价、浮动盈亏、到期信息和显示用的图标。
 * 文本字段默认为空串。
 */
public class PbFutureOption {
    //交易代码
    private String tradeCode = "";
    //交易市场代码
    private String tradeMarket = "";
    //行情市场
    private short hqMarket;
    //行情代码
    private String hqCode = "";
    //品种族标志
    private short groupFlag;
    //合约名称
    private String hyName = "";
    //是否期货期权
    private boolean QHQQ;
    //true 多头（权利方）
    private boolean MMBZ;
    //投保标志
    private String TBBZ = "";
    //每手数量
    private int MSSL;
    //持仓数量
    private String ccNum = "";
    //可平数量
    private String kyNum = "";
    //持仓均价（已格式化）
    private String averagePrice = "";
    //持仓均价（原始值）
    private String originalAveragePrice = "";
    //最新价
    private String nowPrice = "";
    //浮动盈亏
    private String FDYK = "";
    //到期日
    private String dueDate = "";
    //剩余天数
    private int days;
    //剩余天数说明
    private String dueDays = "";
    //保证金
    private String baoZJ = "";
    //图标
    private int image_one;
    /**
     * The three image fields are just int values stored for display, with no link to any other
     * field here.
     */
    private int image_two;
    private int image_three;

    /**
     * Accessors only read or write the field; no value is formatted, checked or derived on the
     * way.
     */
    public String getTradeCode() {
        return tradeCode;
    }

    /**
     * Setters store whatever they get, so passing null replaces the empty-string default and the
     * matching getter then returns null.
     */
    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    public void setTradeMarket(String tradeMarket) {
        this.tradeMarket = tradeMarket;
    }

    public short getHqMarket() {
        return hqMarket;
    }

    public void setHqMarket(short hqMarket) {
        this.hqMarket = hqMarket;
    }

    public String getHqCode() {
        return hqCode;
    }

    public void setHqCode(String hqCode) {
        this.hqCode = hqCode;
    }

    public short getGroupFlag() {
        return groupFlag;
    }

    public void setGroupFlag(short groupFlag) {
        this.groupFlag = groupFlag;
    }

    public String getHyName() {
        return hyName;
    }

    public void setHyName(String hyName) {
        this.hyName = hyName;
    }

    public boolean isQHQQ() {
        return QHQQ;
    }

    public void setQHQQ(boolean QHQQ) {
        this.QHQQ = QHQQ;
    }

    /**
     * Returns the raw flag; true is the long side as described on the field.
     */
    public boolean getMMBZ() {
        return MMBZ;
    }

    public void setMMBZ(boolean MMBZ) {
        this.MMBZ = MMBZ;
    }

    public String getTBBZ() {
        return TBBZ;
    }

    public void setTBBZ(String TBBZ) {
        this.TBBZ = TBBZ;
    }

    public void setMSSL(int MSSL) {
        this.MSSL = MSSL;
    }

    public String getCcNum() {
        return ccNum;
    }

    public void setCcNum(String ccNum) {
        this.ccNum = ccNum;
    }

    public String getKyNum() {
        return kyNum;
    }

    public void setKyNum(String kyNum) {
        this.kyNum = kyNum;
    }

    public String getAveragePrice() {
        return averagePrice;
    }

    /**
     * The formatted and the original average price are set independently, and nothing keeps the
     * two in step.
     */
    public void setAveragePrice(String averagePrice) {
        this.averagePrice = averagePrice;
    }

    public String getOriginalAveragePrice() {
        return originalAveragePrice;
    }

    public void setOriginalAveragePrice(String originalAveragePrice) {
        this.originalAveragePrice = originalAveragePrice;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public void setNowPrice(String nowPrice) {
        this.nowPrice = nowPrice;
    }

    public String getFDYK() {
        return FDYK;
    }

    public void setFDYK(String FDYK) {
        this.FDYK = FDYK;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public int getDays() {
        return days;
    }

    /**
     * The numeric day count and the dueDays text are separate fields, so whoever sets one must
     * also set the other.
     */
    public void setDays(int days) {
        this.days = days;
    }

    public String getDueDays() {
        return dueDays;
    }

    public void setDueDays(String dueDays) {
        this.dueDays = dueDays;
    }

    public String getBaoZJ() {
        return baoZJ;
    }

    public void setBaoZJ(String baoZJ) {
        this.baoZJ = baoZJ;
    }

    public int getImage_one() {
        return image_one;
    }

    public void setImage_one(int image_one) {
        this.image_one = image_one;
    }

    public int getImage_two() {
        return image_two;
    }

    public void setImage_two(int image_two) {
        this.image_two = image_two;
    }

    public int getImage_three() {
        return image_three;
    }

    public void setImage_three(int image_three) {
        this.image_three = image_three;
    }
}
