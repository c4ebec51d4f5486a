/*
 * Collects registration input through setters on one shared instance and checks it before
 * submission. validExcludeIcon tests the fields in a fixed order. At the first failure it posts
 * EVENT_REGISTET_CLIENT_INVALID with an Invalid reason and returns false; when everything passes
 * it returns true without posting anything. The sex, icon and birthday values are stored but never
 * checked or read here.
 */
package com.welvavan.sdk.login.utils;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsString;

public class RegHelper {

    private static final String TAG = "RegHelper";

    public static RegHelper getInstance() {
        return Singleton.SINGLETON;
    }

    private static class Singleton {
        public static RegHelper SINGLETON = new RegHelper();
    }

    /**
     * These are the reasons sent with the invalid-input event; the checks in this class never post
     * NO_ICON.
     */
    public enum Invalid {
        NO_QQ_VALID,
        NO_ACCOUNT,
        ACCOUNT_INVALID,
        NO_PWD,
        PWD_NOT_CONFIRMED,
        PWD_INVALID,
        PWD_SIMPLE,
        NO_NICK,
        NO_ICON,
    }

    private String openid;
    private String token;

    private String account;
    private String pwd;
    private String confirmPwd;

    private boolean male;
    private String icon;
    private long birthday;
    private String nick;

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setConfirmPwd(String confirmPwd) {
        this.confirmPwd = confirmPwd;
    }

    public void setSex(boolean man) {
        this.male = man;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public boolean validExcludeIcon() {
        // Both the open id and the token must be non-empty, and a missing value in either one
        // reports NO_QQ_VALID.
        if (UtilsFunction.empty(openid) || UtilsFunction.empty(token)) {
            EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_REGISTET_CLIENT_INVALID,
                Invalid.NO_QQ_VALID);
            return false;
        }

        if (UtilsFunction.empty(account)) {
            EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_REGISTET_CLIENT_INVALID,
                Invalid.NO_ACCOUNT);
            return false;
        }

        // Both email checks report ACCOUNT_INVALID, so a listener cannot tell which one failed;
        // the account must pass UtilsString.validEmail and then validQQEmail.
        if (!UtilsString.validEmail(account)) {
            EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_REGISTET_CLIENT_INVALID,
                Invalid.ACCOUNT_INVALID);
            return false;
        }

        if (!UtilsString.validQQEmail(account)) {
            EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_REGISTET_CLIENT_INVALID,
                Invalid.ACCOUNT_INVALID);
            return false;
        }

        if (UtilsFunction.empty(pwd) || UtilsFunction.empty(confirmPwd)) {
            EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_REGISTET_CLIENT_INVALID, Invalid.NO_PWD);
            return false;
        }

        // The length check runs before the match check. For example, pwd abc1 with confirmPwd
        // abcdef12 reports PWD_INVALID, not PWD_NOT_CONFIRMED.
        if (pwd.length() < 6 || confirmPwd.length() < 6) {
            EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_REGISTET_CLIENT_INVALID,
                Invalid.PWD_INVALID);
            return false;
        }

        // PWD_SIMPLE is posted whenever UtilsString.validNumber accepts the password, and this
        // happens before the two entries are compared.
        if (UtilsString.validNumber(pwd)) {
            EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_REGISTET_CLIENT_INVALID, Invalid.PWD_SIMPLE);
            return false;
        }

        if (!pwd.equals(confirmPwd)) {
            EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_REGISTET_CLIENT_INVALID,
                Invalid.PWD_NOT_CONFIRMED);
            return false;
        }

        // An empty nickname and an unacceptable one share the NO_NICK reason.
        if (UtilsFunction.empty(nick) || !isNickAvailable(nick)) {
            EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_REGISTET_CLIENT_INVALID, Invalid.NO_NICK);
            return false;
        }

        return true;
    }

    /**
     * The length limits use the trimmed nick, 2 to 8 chars inclusive, but the pattern is matched
     * against the untrimmed string. The first char must be a digit, a Latin letter or a char from
     * U+4E00 to U+9FA5, followed by at least one char that is not a line break. For example, a
     * nick with a space before ab has a trimmed length of 2 but fails because it starts with a
     * space, and a single a fails the length test.
     */
    private boolean isNickAvailable(String nick) {
        if (nick.trim().length() < 2) {
            return false;
        } else if (nick.trim().length() > 8) {
            return false;
        } else if (!nick.matches("[0-9a-zA-Z\u4e00-\u9fa5].+")) {
            return false;
        }
        return true;
    }

}
