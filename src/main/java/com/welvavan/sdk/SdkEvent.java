/*
 * Integer identifiers for SDK events, one per operation: login, registration, payment, gifts,
 * notices, verification, the floating window and more. Every value in the class is distinct, so a
 * receiver can switch on them without clashes. The numbers are not declared in order, so check the
 * whole list before adding one.
 */
package com.welvavan.sdk;

public class SdkEvent {

    /**
     * Account events use 1024 to 1033. EVENT_REGISTET has the lowest value, 1024, though it is
     * declared sixth.
     */
    public static final int EVENT_LOGIN = 1025;
    public static final int EVENT_PRE_LOGIN = 1026;
    public static final int EVENT_LOGOUT = 1027;
    public static final int EVENT_LOGIN_PROXY = 1028;
    public static final int EVENT_BIND = 1029;
    public static final int EVENT_REGISTET = 1024;
    public static final int EVENT_REGISTET_CLIENT_INVALID = 1030;
    public static final int EVENT_USER_DETAIL = 1031;
    public static final int EVENT_MY_USER_DETAIL = 1032;
    public static final int EVENT_PAY = 1033;

    /**
     * Content and payment events start at 1280. The values 1283 and 1288 are not used here.
     */
    public static final int EVENT_GIFT_LIST = 1280;
    public static final int EVENT_GIFT_CODE = 1281;
    public static final int EVENT_GIFT_GET = 1282;
    public static final int EVENT_NOTICE_LIST = 1284;
    public static final int EVENT_CONTACTS_BRIEF = 1285;
    public static final int EVENT_MARQUEE_LIST = 1286;
    public static final int EVENT_BULLETIN = 1287;
    public static final int EVENT_PAY_INNER = 1289;

    /**
     * Account upkeep uses 1040 to 1046. Later account events between 1297 and 1306 are out of
     * order; for example, EVENT_PHONE_BIND is 1304 but comes before EVENT_USER_LOGIN at 1299.
     */
    public static final int EVENT_VERIFY = 1040;
    public static final int EVENT_PATCHA = 1041;
    public static final int EVENT_PROFILE = 1042;
    public static final int EVENT_VCODE = 1043;
    public static final int EVENT_FIND_PWD = 1044;
    public static final int EVENT_CHANGE_PWD = 1045;
    public static final int EVENT_RESTORE_ACCOUNT = 1046;
    public static final int EVENT_VCODE_SEND = 1297;
    public static final int EVENT_VCODE_VERIFY = 1298;
    public static final int EVENT_PHONE_BIND = 1304;
    public static final int EVENT_USER_LOGIN = 1299;

    public static final int EVENT_SETTING_LOGIN_PASSWORD = 1300;
    public static final int EVENT_PROFILE_INFO = 1301;
    public static final int EVENT_MY_DISCOUNT_COUPON = 1302;
    public static final int EVENT_CHOICE_COUPON = 1305;
    public static final int EVENT_USER_PRIVILEGE = 1303;
    public static final int EVENT_USER_VERIFICATION = 1306;

    // 悬浮窗消息
    public static final int EVENT_REFRESH_FLOAT = 1294;
    public static final int EVENT_SYSMSG_LIST = 1295;
    public static final int EVENT_SHOW_SYSMSG = 1296;

    public static final int EVENT_Reauth = 1293;
    // 实名认证事件
    public static final int EVENT_Identify = 1290;

}
