/*
 * String constants, gathered in one class that cannot be instantiated and read statically as
 * PbCloud.NAME. The class does nothing else.
 */
package com.galrero.uimanager.data.cloudtrade;

public final class PbCloud {

    /**
     * Private so that no instance of this constants holder can be made.
     */
    private PbCloud(){
    }

    public static final String TYPE = "type";

    public static final String LOGINTYPE = "loginType";

    public static final String ORGCODE = "orgCode";

    public static final String SEAT_NUMBER = "seatNumber";

    public static final String ACCOUNT_TYPE = "accountType";

    public static final String MARKET_ACCOUNT = "marketAccount";

    /**
     * The value is "account", not the constant's name, so code looking this key up must use this
     * constant rather than a spelled-out name.
     */
    public static final String TRADE_ACCOUNT = "account";

    public static final String STATUS = "status";

    public static final String TOKEN = "token";

    public static final String PWD = "pwd";

    public static final String USER_ID = "userID";

    public static final String OS = "os";

    public static final String ID = "id";

    public static final String MSG = "msg";

    public static final String ERROR_MSG = "errMsg";

    public static final String FUNC = "func";

    public static final String DISMISS_PROGRESS = "dismissProgress";

    /**
     * ICONTENT and IPOSBTN hold snake_case values, unlike the camelCase values above.
     */
    public static final String ICONTENT = "dialog_content";

    public static final String IPOSBTN = "positive_btn_content";

    public static final String USER_INFO = "current_user_info";

}
