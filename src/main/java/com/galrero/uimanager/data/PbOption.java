/*
 * Holds one option position row for display. Contract and underlying identifiers sit in public
 * fields, while names, counts, prices, profit, leverage, expiry, margin, flags and three icon ids
 * sit behind getters and setters. Text fields start as empty strings, ints at 0 and booleans at
 * false. The accessors only read and write: they do no validation, formatting or conversion.
 */
package com.galrero.uimanager.data;

/**
 * 期权持仓（行权、自动行权列表中的一行）：名称、持仓与可用数量、价格、盈亏、到期信息和显示用的图标。
 * 文本字段默认为空串。
 */
public class PbOption {
    //交易市场代码
    public String tradeMarket = "";
    //交易代码
    public String treadeCode = "";
    //行情市场
    public short hqMarket;
    //行情代码
    public String hqCode = "";
    //标的行情市场
    public short targetHqMarket;
    //标的行情代码
    public String targetHqCode = "";

    //合约名称
    private String mname = "";
    //持仓数量
    private String mchicang = "";
    //可用数量
    private String mcangcha = "";
    //委托数量
    private String WTSL = "";
    //持仓均价
    private String averateprice = "";
    //最新价
    private String mlatestprice = "";
    //浮动盈亏
    private String fudongyk = "";
    //杠杆率
    private String mgangganlv = "";
    //真实杠杆率
    private String mtruegangganlv = "";
    //到期日
    private String mDueTime = "";
    //剩余天数说明
    private String moldtime = "";
    //保证金
    private String baoZJ = "";
    //剩余天数
    private int days;
    //每手数量
    private int MSSL;
    //true 权利方（多）
    private boolean MMBZ;
    //true 备兑
    private boolean BDBZ;
    //图标：权利/义务/备兑、期、保/备
    private int image_one;
    /**
     * image_two and image_three hold the second and third icon kinds in the order given in the
     * comment above; like image_one they default to 0.
     */
    private int image_two;
    private int image_three;

    /**
     * Returns "" until a name has been set.
     */
    public String getMname() {
        return mname;
    }

    /**
     * Setters store the value as given, null included, so after setting null the getter returns
     * null despite the empty-string default.
     */
    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMchicang() {
        return mchicang;
    }

    public void setMchicang(String mchicang) {
        this.mchicang = mchicang;
    }

    public String getMcangcha() {
        return mcangcha;
    }

    public void setMcangcha(String mcangcha) {
        this.mcangcha = mcangcha;
    }

    /**
     * Returns the quantity exactly as stored, with no parsing into a number.
     */
    public String getWTSL() {
        return WTSL;
    }

    public String getAverateprice() {
        return averateprice;
    }

    public void setAverateprice(String averateprice) {
        this.averateprice = averateprice;
    }

    public String getMlatestprice() {
        return mlatestprice;
    }

    public void setMlatestprice(String mlatestprice) {
        this.mlatestprice = mlatestprice;
    }

    public String getFudongyk() {
        return fudongyk;
    }

    public void setFudongyk(String fudongyk) {
        this.fudongyk = fudongyk;
    }

    public void setMgangganlv(String mgangganlv) {
        this.mgangganlv = mgangganlv;
    }

    public void setMtruegangganlv(String mtruegangganlv) {
        this.mtruegangganlv = mtruegangganlv;
    }

    public String getmDueTime() {
        return mDueTime;
    }

    public void setmDueTime(String mDueTime) {
        this.mDueTime = mDueTime;
    }

    public String getMoldtime() {
        return moldtime;
    }

    public void setMoldtime(String moldtime) {
        this.moldtime = moldtime;
    }

    public String getBaoZJ() {
        return baoZJ;
    }

    public void setBaoZJ(String baoZJ) {
        this.baoZJ = baoZJ;
    }

    /**
     * Kept as an int separately from the moldtime text; nothing here keeps the two in step.
     */
    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    /**
     * Lots are held as an int and default to 0, so code that divides by this value has to handle a
     * record where it was never set.
     */
    public int getMSSL() {
        return MSSL;
    }

    public void setMSSL(int MSSL) {
        this.MSSL = MSSL;
    }

    /**
     * false, the default, is the opposite of a rights (long) position.
     */
    public boolean getMMBZ() {
        return MMBZ;
    }

    public void setMMBZ(boolean MMBZ) {
        this.MMBZ = MMBZ;
    }

    /**
     * false, the default, means the position is not covered.
     */
    public boolean getBDBZ() {
        return BDBZ;
    }

    public void setBDBZ(boolean BDBZ) {
        this.BDBZ = BDBZ;
    }

    /**
     * Holds the first icon kind; 0 until set.
     */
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
