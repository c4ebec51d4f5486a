/*
 * Keeps the current login session by delegating to two stores. SessionStorage holds the latest
 * account, per-account tokens, user records and real-name flags; AccountStorage keeps session data
 * and its own saved account list. After a login, the caller hands the SessionInfo to
 * setSessionInfo, or to setSessionInfoWhenAutoLogin when no account name is supplied. Later reads
 * such as getToken and getLoginUserInfo key off the latest account, and clear drops that account's
 * token.
 */
package com.welvavan.sdk.login;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.SdkConstant;
import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.login.utils.SessionStorage;

import java.util.List;

public class Session {

    /**
     * Created lazily by the first sharedSession call and reused afterwards. The retry counter
     * lives only in this in-memory instance.
     */
    private static Session uniqueInstance = null;
    private static String TAG = "Session";
    private int loginRetryTimes = 0;

    public static Session sharedSession() {
        if (uniqueInstance == null) {
            uniqueInstance = new Session();
        }
        return uniqueInstance;
    }

    /**
     * Handles a session that comes without an account name by reusing the latest stored account. A
     * null sessionInfo or null token returns before anything is written.
     */
    public void setSessionInfoWhenAutoLogin(SessionInfo sessionInfo) {
        HLog.info(TAG, "[setSessionInfo(Session, boolean)] sessionInfo : " + sessionInfo);
        if (sessionInfo == null || sessionInfo.token == null) {
            return;
        }

        String account = SessionStorage.shareInstance().getLatestAccount();
        SessionStorage.shareInstance().putToken(account, sessionInfo.token);
        SessionStorage.shareInstance().saveAccount(account, sessionInfo.user);
        AccountStorage.shareInstance().saveSessionData(account, sessionInfo.token);

        // Copy the account into AccountStorage if only SessionStorage knows it
        List<AccountStorage.AccountItem> accounts = AccountStorage.shareInstance().loadAccount();
        // Stops if AccountStorage already lists the account. Otherwise it looks for the account
        // among SessionStorage's saved items and, if found, saves that item's account, password
        // and game to AccountStorage. If neither store has it, nothing more is written.
        boolean exist = false;
        for (AccountStorage.AccountItem item : accounts) {
            if (item.account.equals(account)) {
                exist = true;
                break;
            }
        }
        if (exist) {
            return;
        }
        AccountStorage.AccountItem accountItem = null;
        for (AccountStorage.AccountItem item : SessionStorage.shareInstance().loadAccount()) {
            if (item.account.equals(account)) {
                accountItem = item;
                break;
            }
        }
        if (accountItem == null) {
            return;
        }
        accounts.add(accountItem);
        AccountStorage.shareInstance().saveAccount(accountItem.account, accountItem.pwd, accountItem.game);
    }

    public void setSessionInfo(String account, String pwd, SessionInfo sessionInfo, int loginType) {
        HLog.info(TAG, "[setSessionInfo(String, String, sessionInfo)] account : " + account + "; sessionInfo :" + sessionInfo);
        if (sessionInfo == null || account == null || sessionInfo.token == null) {
            return;
        }

        // The latest account is recorded first, so the token and user saved next are the ones
        // getToken and getLoginUserInfo will find.
        setLatestAccount(account);
        SessionStorage.shareInstance().putToken(account, sessionInfo.token);
        HLog.info(TAG, "[setSessionInfo(String, String, sessionInfo)] account : " + account + "; sessionInfo.user :" + sessionInfo.user);
        SessionStorage.shareInstance().saveAccount(account, sessionInfo.user);
        AccountStorage.shareInstance().saveSessionData(account, sessionInfo.token);
        // A password is stored only for account logins with a non-null pwd, in both stores under
        // the app name. A verify-code login instead records the account as the latest phone
        // number, and other login types store nothing extra.
        if (pwd != null
                && loginType == SdkConstant.LoginType.ACCOUNT) {
            SessionStorage.shareInstance().saveAccount(account, pwd, AppConfig.getInstance().getAppName());
            AccountStorage.shareInstance().saveAccount(account, pwd, AppConfig.getInstance().getAppName());
        } else if (loginType == SdkConstant.LoginType.VERIFY_CODE) {
            SessionStorage.shareInstance().setLatestLoginPhoneNumber(account);
        }
    }

    public LoginUserInfo getLoginUserInfo() {
        String latestAccount = SessionStorage.shareInstance().getLatestAccount();
        HLog.info(TAG, "[getLoginUserInfo] latestAccount is " + latestAccount);
        return SessionStorage.shareInstance().restoreAccount(latestAccount);
    }

    public boolean isRealNameAuthed() {
        // Returns false when no user record can be restored for the latest account.
        LoginUserInfo userInfo = sharedSession().getLoginUserInfo();
        if (userInfo == null) {
            return false;
        }
        return isRealNameAuthed(userInfo.uid);
    }

    public boolean isRealNameAuthed(long uid) {
        return SessionStorage.shareInstance().isRealNameAuthed(uid);
    }

    public void setRealNameAuthed(long uid, boolean isRealNameAuthed) {
        SessionStorage.shareInstance().setRealNameAuthed(uid, isRealNameAuthed);
    }

    public String getToken() {
        String account = SessionStorage.shareInstance().getLatestAccount();
        return SessionStorage.shareInstance().getToken(account);
    }

    public void setLatestAccount(String account) {
        if (UtilsFunction.empty(account)) {
            return;
        }
        SessionStorage.shareInstance().setLatestAccount(account);
    }

    public String getLatestAccount() {
        return SessionStorage.shareInstance().getLatestAccount();
    }

    /**
     * Does nothing when no latest account is set. Otherwise it clears that account's token and
     * AccountStorage's session data, but keeps the latest-account entry and both saved account
     * lists.
     */
    public void clear() {
        String account = SessionStorage.shareInstance().getLatestAccount();
        if (UtilsFunction.empty(account)) {
            return;
        }
        SessionStorage.shareInstance().clearToken(account);
        AccountStorage.shareInstance().removeSessionData();
    }

    /**
     * Only stored here; nothing in this class changes it except the setter.
     */
    public int getLoginRetryTimes() {
        return loginRetryTimes;
    }

    public void setLoginRetryTimes(int loginRetryTimes) {
        this.loginRetryTimes = loginRetryTimes;
    }
}
