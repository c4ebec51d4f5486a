/*
 * Holds the SDK's endpoint addresses as mutable static strings, most built by joining one base
 * host to a fixed path. The initializers compute them once from the default host when the class
 * loads. setTestUrl swaps the host, and resetUrl then recomputes every host-based field, so a
 * reader sees the new endpoints only if it reads a field after the switch. Two addresses do not
 * depend on the host: the user-info address and the license page.
 */
package com.welvavan.sdk.login;

import java.util.Locale;

public class LoginUri {

    /**
     * Base for every formatted address below. Static fields initialize in source order, so HOST
     * has to stay declared before the initializers that format with it.
     */
    private static String HOST = "https://api.user.gamesdk.example";
    /**
     * Locale.getDefault() has no effect on %s with a String argument, so each result is simply the
     * host followed by the path. For example, this field is the host followed by
     * /account/login/2.4.
     */
    public static String LOGIN_URL = String.format(Locale.getDefault(), "%s/account/login/2.4", HOST);
    public static String AUTOLOGIN_URL = String.format(Locale.getDefault(), "%s/account/auto/login/2.4", HOST);
    public static String VERIFY_URL = String.format(Locale.getDefault(), "%s/account/token/verify/2.0", HOST);
    public static String LOGOUT_URL = String.format(Locale.getDefault(), "%s/account/logout/2.4", HOST);
    public static String PATCH_LOGIN_URL = String.format(Locale.getDefault(), "%s/account/login/patcha/2.0", HOST);
    public static String CHANGE_PASSWORD = String.format(Locale.getDefault(), "%s/account/password/change/2.0", HOST);
    public static String USER_HEART_STATISTICS = String.format(Locale.getDefault(), "%s/online/check/2.4", HOST);

    public static String ADOLESCENT_PROTECT_PROTOCOL = String.format(Locale.getDefault(), "%s/online/notice", HOST);

    //for find password
    public static String FORPWD_RESET = String.format(Locale.getDefault(), "%s/account/forgotpassword/reset/2.0", HOST);
    public static String FORPWD_PATCHA = String.format(Locale.getDefault(), "%s/account/forgotpassword/patcha/2.0", HOST);
    public static String FORPWD_URL = String.format(Locale.getDefault(), "%s/account/forgotpassword/2.0", HOST);
    public static String FORPWD_SEND_PHONE = String.format(Locale.getDefault(), "%s/account/forgotpassword/send/phone/2.0", HOST);
    public static String FORPWD_VERIFY_PHONE = String.format(Locale.getDefault(), "%s/account/forgotpassword/verify/phone/2.0", HOST);

    //获取用户信息
    public static String PROFILE_URL = String.format(Locale.getDefault(), "%s/account/profile/2.3", HOST);
    //优惠券
    public static String MY_DISCOUNT_COUPON_URL = String.format(Locale.getDefault(), "%s/user/coupon/2.3", HOST);

    public static String USER_PRIVILEGE_URL = String.format(Locale.getDefault(), "%s/user/privilege/2.3", HOST);

    //账户在线时长统计
    public static String STAT_ONLINE = String.format(Locale.getDefault(), "%s/stat/online/time/2.0", HOST);

    /**
     * Absolute address on a different host. It is not built from HOST and resetUrl does not touch
     * it, so setTestUrl leaves it unchanged.
     */
    public static String URI_USER_INFO = "https://floor.gamesdk.example/user/info/ANDROID/2.0";

    //返利平台
    public static String URI_REBATE_SWITCH = String.format(Locale.getDefault(), "%s/rebates/status/2.0", HOST);
    public static String REBATE_URL = String.format(Locale.getDefault(), "%s/rebates/index/2.0", HOST);

    //礼包
    public static String GIFT_URL = String.format(Locale.getDefault(), "%s/gift/list/2.0", HOST);
    public static String GIFT_CODE_URL = String.format(Locale.getDefault(), "%s/gift/code/list/2.0", HOST);
    public static String GIFT_GET_URL = String.format(Locale.getDefault(), "%s/gift/code/get/2.0", HOST);

    //客服
    public static String CUSTOMER_SERVICE_URL = String.format(Locale.getDefault(), "%s/customer/service/2.4", HOST);
    //联系方式
    public static String CONTACTS_BRIEF_URL = String.format(Locale.getDefault(), "%s/contacts/brief/2.0", HOST);
    //公告
    public static String NOTICE_URL = String.format(Locale.getDefault(), "%s/notice/list/2.0", HOST);
    public static String SYSMSG_URL = String.format(Locale.getDefault(), "%s/msg/sys/list/2.0", HOST);
    public static String MSGCOUNT_URL = String.format(Locale.getDefault(), "%s/msg/count/2.0", HOST);
    public static String BULLETIN_URL = String.format(Locale.getDefault(), "%s/alert/2.0", HOST);
    //弹幕
    public static String MARQUEE_URL = String.format(Locale.getDefault(), "%s/marquee/list/2.0", HOST);
    //角色数据
    public static String ROLEDATA_URL = String.format(Locale.getDefault(),"%s/user/data/role/2.0",HOST);
    //设置快速登录密码
    public static String SETTING_LOGIN_PASSWORD_URL = String.format(Locale.getDefault(),"%s/account/setPassword/2.3",HOST);
    //获取短信验证码
    public static String URI_VCODE_SEND = String.format(Locale.getDefault(),"%s/vcode/send/2.3",HOST);
    //验证短信验证码
    public static String URI_VCODE_VERIFY = String.format(Locale.getDefault(),"%s/vcode/verify/2.3",HOST);
    //绑定手机
    public static String URI_BIND_PHONE = String.format(Locale.getDefault(),"%s/account/phone/bind/2.3",HOST);
    //注册协议
    public static String PROTOCOL_LICENSE_URL = "http://www.gamesdk.example/protocol/protocol_license.html";

    //实名认证
    public static String Identify_URL = String.format(Locale.getDefault(),"%s/account/realname/auth/2.3",HOST);
    //实名认证查询
    public static String URI_USER_VERIFICATION = String.format(Locale.getDefault(), "%s/account/realname/query/2.3", HOST);

    /**
     * Offers the selectable base hosts, the first of which equals HOST's initial value. A new
     * array is built on each call, so a caller that edits the array changes nothing shared.
     */
    public static String[] getTestUrlList() {
        String[] testUrlList = new String[] {
                "https://api.user.gamesdk.example",
                "http://test.api.user.gamesdk.example",
                "http://gray.api.user.gamesdk.example"
        };
        return testUrlList;
    }

    /**
     * Replaces the base host and rebuilds the derived addresses. The url is used verbatim as a
     * prefix, so it needs a scheme and no trailing slash; a value ending in / would put a double
     * slash before account. Strings copied from these fields before this call keep the old host.
     */
    public static void setTestUrl(String url) {
        HOST = url;
        resetUrl();
    }

    /**
     * Recomputes each host-based field with the same format and path as its initializer. Any new
     * endpoint built from HOST has to be added both above and here, otherwise it keeps the
     * original host after a switch.
     */
    private static void resetUrl() {
        // The order of these assignments does not matter, because each depends only on HOST.
        LOGIN_URL = String.format(Locale.getDefault(), "%s/account/login/2.4", HOST);
        AUTOLOGIN_URL = String.format(Locale.getDefault(), "%s/account/auto/login/2.4", HOST);
        VERIFY_URL = String.format(Locale.getDefault(), "%s/account/token/verify/2.0", HOST);
        LOGOUT_URL = String.format(Locale.getDefault(), "%s/account/logout/2.4", HOST);
        PATCH_LOGIN_URL = String.format(Locale.getDefault(), "%s/account/login/patcha/2.0", HOST);
        CHANGE_PASSWORD = String.format(Locale.getDefault(), "%s/account/password/change/2.0", HOST);
        USER_HEART_STATISTICS = String.format(Locale.getDefault(), "%s/online/check/2.4", HOST);

        ADOLESCENT_PROTECT_PROTOCOL = String.format(Locale.getDefault(), "%s/online/notice", HOST);

        //for find password
        FORPWD_RESET = String.format(Locale.getDefault(), "%s/account/forgotpassword/reset/2.0", HOST);
        FORPWD_PATCHA = String.format(Locale.getDefault(), "%s/account/forgotpassword/patcha/2.0", HOST);
        FORPWD_URL = String.format(Locale.getDefault(), "%s/account/forgotpassword/2.0", HOST);
        FORPWD_SEND_PHONE = String.format(Locale.getDefault(), "%s/account/forgotpassword/send/phone/2.0", HOST);
        FORPWD_VERIFY_PHONE = String.format(Locale.getDefault(), "%s/account/forgotpassword/verify/phone/2.0", HOST);

        //获取用户信息
        PROFILE_URL = String.format(Locale.getDefault(), "%s/account/profile/2.3", HOST);
        //优惠券
        MY_DISCOUNT_COUPON_URL = String.format(Locale.getDefault(), "%s/user/coupon/2.3", HOST);

        USER_PRIVILEGE_URL = String.format(Locale.getDefault(), "%s/user/privilege/2.3", HOST);

        //账户在线时长统计
        STAT_ONLINE = String.format(Locale.getDefault(), "%s/stat/online/time/2.0", HOST);

        //返利平台
        URI_REBATE_SWITCH = String.format(Locale.getDefault(), "%s/rebates/status/2.0", HOST);
        REBATE_URL = String.format(Locale.getDefault(), "%s/rebates/index/2.0", HOST);

        //礼包
        GIFT_URL = String.format(Locale.getDefault(), "%s/gift/list/2.0", HOST);
        GIFT_CODE_URL = String.format(Locale.getDefault(), "%s/gift/code/list/2.0", HOST);
        GIFT_GET_URL = String.format(Locale.getDefault(), "%s/gift/code/get/2.0", HOST);

        //客服
        CUSTOMER_SERVICE_URL = String.format(Locale.getDefault(), "%s/customer/service/2.4", HOST);
        //联系方式
        CONTACTS_BRIEF_URL = String.format(Locale.getDefault(), "%s/contacts/brief/2.0", HOST);
        //公告
        NOTICE_URL = String.format(Locale.getDefault(), "%s/notice/list/2.0", HOST);
        SYSMSG_URL = String.format(Locale.getDefault(), "%s/msg/sys/list/2.0", HOST);
        MSGCOUNT_URL = String.format(Locale.getDefault(), "%s/msg/count/2.0", HOST);
        BULLETIN_URL = String.format(Locale.getDefault(), "%s/alert/2.0", HOST);
        //弹幕
        MARQUEE_URL = String.format(Locale.getDefault(), "%s/marquee/list/2.0", HOST);
        //角色数据
        ROLEDATA_URL = String.format(Locale.getDefault(),"%s/user/data/role/2.0",HOST);
        //设置快速登录密码
        SETTING_LOGIN_PASSWORD_URL = String.format(Locale.getDefault(),"%s/account/setPassword/2.3",HOST);
        //获取短信验证码
        URI_VCODE_SEND = String.format(Locale.getDefault(),"%s/vcode/send/2.3",HOST);
        //验证短信验证码
        URI_VCODE_VERIFY = String.format(Locale.getDefault(),"%s/vcode/verify/2.3",HOST);
        //绑定手机
        URI_BIND_PHONE = String.format(Locale.getDefault(),"%s/account/phone/bind/2.3",HOST);
        //注册协议
        PROTOCOL_LICENSE_URL = "http://www.gamesdk.example/protocol/protocol_license.html";

        //实名认证
        Identify_URL = String.format(Locale.getDefault(),"%s/account/realname/auth/2.3",HOST);
        //实名认证查询
        URI_USER_VERIFICATION = String.format(Locale.getDefault(), "%s/account/realname/query/2.3", HOST);
    }
}
