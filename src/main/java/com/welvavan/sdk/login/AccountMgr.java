package com.welvavan.sdk.login;

import android.content.Context;
import android.net.Uri;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.NoticeType;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkConstant;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.UtilsAndroid;
import com.welvavan.sdk.framework.base.http.io.Response.ErrorListener;
import com.welvavan.sdk.framework.base.http.io.Response.Listener;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.login.data.DiscountCouponResp;
import com.welvavan.sdk.login.data.PrivilegeResp;
import com.welvavan.sdk.login.data.ProfileInfo;
import com.welvavan.sdk.login.usage.UsageBean;
import com.welvavan.sdk.login.usage.UsageDb;
import com.welvavan.sdk.login.user.UserCenter;
import com.welvavan.sdk.login.user.UserVerification;
import com.welvavan.sdk.login.user.VCodeResult;
import com.welvavan.sdk.login.utils.FindPwdHelper;
import com.welvavan.sdk.login.utils.SessionStorage;
import com.welvavan.sdk.module.SimpleBaseInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only the cached HlxToken and the in-memory message markers; the token, user info and read
 * markers it works with live in Session, SessionStorage and AccountStorage.
 */
public class AccountMgr {

    /**
     * Snapshot of the current login built by getToken; getToken fills len, key, apk_id, uid and
     * device_code and leaves assist_01 and assist_02 null.
     */
    public static class HlxToken {

        /**
         * Length of key at the time the snapshot was built, for example 3 for a token "abc".
         */
        public int len;
        public String key;
        public String apk_id;
        public long uid;
        public String assist_01;
        public String assist_02;
        public String device_code;
    }

    private final static String DEFAULT_OPENID = "95279527";

    public static final String TAG = "AccountMgr";

    /**
     * Holder class: the JVM runs its static initializer once, on first access from getInstance,
     * even when several threads call getInstance at the same moment.
     */
    private static class Singleton {

        public static AccountMgr SINGLETON = new AccountMgr();
    }

    /**
     * Private so that getInstance is the only way to obtain the manager; the UserCenter.get() call
     * runs once, when the holder class creates the single instance.
     */
    private AccountMgr() {

        // make sure user center is initialized
        UserCenter.get();
    }

    public static AccountMgr getInstance() {

        return Singleton.SINGLETON;
    }

    /**
     * Looks only at the stored token text: null or empty means logged out. It does not ask the
     * server whether the token is still valid and does not require login user info to be present.
     */
    public boolean isLogin() {

        return (Session.sharedSession().getToken() != null && Session.sharedSession().getToken().length() > 0);
    }

    /**
     * May return null; doReauth and getToken treat a null user info as no valid session.
     */
    public LoginUserInfo getLoginUserInfo() {

        return Session.sharedSession().getLoginUserInfo();
    }

    /**
     * Outcome arrives as EVENT_PRE_LOGIN carrying the same messenger, so a subscriber can match it
     * to this call.
     */
    public void autoLogin(final String messenger) {

        doAutoLogin(messenger);
    }

    /**
     * Uses the token stored in the session; with no session the request is not sent and
     * EVENT_Identify reports failure at once.
     */
    public void identify(String fullName, String idCardNo) {

        doIdentify(Session.sharedSession().getToken(), fullName, idCardNo);
    }

    /**
     * Same flow as the other overload, but with a token supplied by the caller; the real-name flag
     * set on success still goes to the user currently held by the session.
     */
    public void identify(String hlxToken, String fullName, String idCardNo) {

        doIdentify(hlxToken, fullName, idCardNo);
    }

    /**
     * Posts to the same endpoint as identify but requires both a token and login user info before
     * sending, and reports through EVENT_Reauth instead of EVENT_Identify.
     */
    public void reauth(final String fullName, final String idCardNo) {

        doReauth(fullName, idCardNo);
    }

    /**
     * Outcome arrives as EVENT_VERIFY with a boolean and a message text.
     */
    public void verify() {

        doVerify();
    }

    /**
     * Clears the local session in every case; see doLogout for when the server is told.
     */
    public void logout() {

        doLogout();
    }

    /**
     * Outcome arrives as EVENT_CHANGE_PWD; on success the saved password for the latest account is
     * replaced too.
     */
    public void changePwd(final String curpwd, final String newpwd) {

        doChangePwd(curpwd, newpwd);
    }

    /**
     * The find-password steps (findPwd, findPwdPatcha, findPwdSendPhone, findPwdVerifyPhone,
     * findPwdReset) share the procid the caller passes and all report through EVENT_FIND_PWD, told
     * apart by the step's LoginUri constant in the event.
     */
    public void findPwd(final String procid, final String account, final String patcha) {

        doFindPwd(procid, account, patcha);
    }

    public void findPwdPatcha(final String procid, boolean refresh) {

        doFindPwdPatcha(procid, refresh);
    }

    public void findPwdSendPhone(final String procid) {

        doFindPwdSendPhone(procid);
    }

    public void findPwdVerifyPhone(final String procid, final String vcode) {

        doFindPwdVerifyPhone(procid, vcode);
    }

    public void findPwdReset(final String procid, final String newpwd) {

        doFindPwdReset(procid, newpwd);
    }

    /**
     * An empty token short-circuits to EVENT_PRE_LOGIN with a null session, so subscribers see the
     * same shape for "nothing stored", network error and unreadable reply. A parsed reply is
     * forwarded without an isSucc check, so the subscriber decides whether the server accepted the
     * token.
     */
    private void doAutoLogin(final String messenger) {

        HLog.info(TAG, "doAutoLogin enter");

        final String token = Session.sharedSession().getToken();
        // No stored token means there is nothing to refresh; no request is sent.
        if (UtilsFunction.empty(token)) {
            EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PRE_LOGIN, messenger, null);
            return;
        }

        // The stored token plus the apk id form the whole body; toVersion adds the version,
        // platform and device code to the URL.
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("token", token);
        mapParams.put("apk_id", SdkConfig.getInstance().getApkId());

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.AUTOLOGIN_URL), null, mapParams,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        // A null parse result is forwarded as null, the same as the failure paths
                        // below.
                        SessionInfo sessionInfo = Json.parseJsonObject(response, SessionInfo.class);
                        // the parsed session, whose toString hides the token
                        HLog.info(TAG, "doAutoLogin response %s", sessionInfo);
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PRE_LOGIN,
                            messenger, sessionInfo);
                    } catch (Exception e) {
                        // Any exception while parsing or logging lands here and is reported like a
                        // network failure, with a null session.
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PRE_LOGIN,
                            messenger, null);

                        HLog.error(TAG, "doAutoLogin failed %s", e);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // HTTP or transport failures carry no detail to subscribers; the error only
                    // reaches the log.
                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PRE_LOGIN,
                        messenger, null);

                    HLog.error(TAG, "doAutoLogin response error failed %s", error);
                }
            }, false, false);
    }

    /**
     * Rejects an empty token before any network work. On success it marks the session's current
     * user as real-name authenticated, but only when login user info exists; EVENT_Identify still
     * reports success when it does not. Every failure path sends a human-readable message, either
     * from the server or a fixed retry text.
     */
    private void doIdentify(final String token, final String fullName, final String idCardNo) {

        if (UtilsFunction.empty(token)) {
            // The message tells the user the session is invalid and asks them to log in again.
            notifyIdentifyResult(false, "会话失效,请重新登录");
            return;
        }

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("token", token);
        mapParams.put("apk_id", SdkConfig.getInstance().getApkId());

        // full_name and id_card_no are sent as given; nothing here checks their format or
        // emptiness.
        mapParams.put("full_name", fullName);
        mapParams.put("id_card_no", idCardNo);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.Identify_URL), null, mapParams,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "doIdentify response %s", response);

                        BindInfo bindInfo = Json.parseJsonObject(response, BindInfo.class);
                        // A null parse result gets its own "could not parse result" message,
                        // distinct from a server-side rejection.
                        if (bindInfo == null) {
                            notifyIdentifyResult(false, "返回结果解析失败");
                        } else {
                            if (bindInfo.isSucc()) {
                                // The user info is read when the reply arrives, so the uid marked
                                // is whoever is logged in at that moment.
                                LoginUserInfo loginUserInfo = Session.sharedSession().getLoginUserInfo();
                                if (loginUserInfo != null) {
                                    Session.sharedSession().setRealNameAuthed(loginUserInfo.uid, true);
                                }
                                notifyIdentifyResult(true, "认证成功");
                            } else {
                                // The server's msg is shown when present; an empty or null msg
                                // falls back to the generic retry text.
                                notifyIdentifyResult(false,
                                    UtilsFunction.empty(bindInfo.msg) ? "认证失败请重试" : bindInfo.msg);
                            }
                        }
                    } catch (Exception e) {
                        HLog.error(TAG, "doIdentify failed %s", e);

                        // Parse exceptions and network errors both end with the same generic retry
                        // message.
                        notifyIdentifyResult(false, "认证失败请重试");
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    HLog.error(TAG, "doIdentify response error failed %s", error);

                    notifyIdentifyResult(false, "认证失败请重试");
                }
            }, false, false);
    }

    /**
     * Unlike doIdentify, this captures the login user info before sending, so the uid marked on
     * success is the one logged in when the request left, even if the session changes before the
     * reply. Both a missing token and missing user info fail at once with the session-invalid
     * message.
     */
    private void doReauth(final String fullName, final String idCardNo) {

        final String token = Session.sharedSession().getToken();
        final LoginUserInfo userInfo = Session.sharedSession().getLoginUserInfo();
        if (UtilsFunction.empty(token) || userInfo == null) {
            notifyReauthResult(false, "会话失效,请重新登录");
            return;
        }

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("token", token);
        mapParams.put("apk_id", SdkConfig.getInstance().getApkId());

        mapParams.put("full_name", fullName);
        mapParams.put("id_card_no", idCardNo);

        // Uses the same endpoint and the same parameters as doIdentify; only the event,
        // EVENT_Reauth, and the uid source differ.
        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.Identify_URL), null, mapParams,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        // Log lines in this method reuse the doIdentify labels, so a log search
                        // for that name matches both flows.
                        HLog.info(TAG, "doIdentify response %s", response);

                        BindInfo bindInfo = Json.parseJsonObject(response, BindInfo.class);
                        if (bindInfo == null) {
                            notifyReauthResult(false, "返回结果解析失败");
                        } else {
                            if (bindInfo.isSucc()) {
                                // userInfo is the value captured before the request, never re-read
                                // here.
                                Session.sharedSession().setRealNameAuthed(userInfo.uid, true);
                                notifyReauthResult(true, "认证成功");
                            } else {
                                notifyReauthResult(false, UtilsFunction.empty(bindInfo.msg) ? "认证失败请重试"
                                    : bindInfo.msg);
                            }
                        }
                    } catch (Exception e) {
                        HLog.error(TAG, "doIdentify failed %s", e);

                        notifyReauthResult(false, "认证失败请重试");
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    HLog.error(TAG, "doIdentify response error failed %s", error);

                    notifyReauthResult(false, "认证失败请重试");
                }
            }, false, false);
    }

    /**
     * Cache for getToken, replaced whenever the session token text changes; it is public, so other
     * code can read or overwrite it directly.
     */
    public HlxToken mHlxToken;

    /**
     * Returns null when the session has no token or no login user info. Otherwise it reuses
     * mHlxToken if its key equals the current token, and builds and caches a new one if not. The
     * cache is keyed on token text alone, so a changed uid with the same token returns the old
     * snapshot. Only null is rejected: an empty token string yields a token with len 0.
     */
    public HlxToken getToken() {

        final String token = Session.sharedSession().getToken();
        if (token == null) {
            HLog.info(TAG, "[getToken] token is " + token);
            return null;
        }

        final LoginUserInfo loginUserInfo = Session.sharedSession().getLoginUserInfo();
        if (loginUserInfo == null) {
            HLog.info(TAG, "[getToken] userInfo is " + loginUserInfo);
            return null;
        }

        // mHlxToken.key is never null when the cache was filled here, because the token was
        // checked for null before building.
        if (mHlxToken != null && mHlxToken.key.equals(token)) {
            return mHlxToken;
        }

        // Example: session token "abc" for uid 42 gives len 3, key "abc", uid 42, plus the current
        // apk id and device id.
        HlxToken hlxToken = new HlxToken();
        hlxToken.len = token.length();
        hlxToken.key = token;
        hlxToken.apk_id = SdkConfig.getInstance().getApkId();
        hlxToken.uid = loginUserInfo.uid;
        hlxToken.device_code = UtilsAndroid.getDeviceId();

        mHlxToken = hlxToken;

        return mHlxToken;
    }

    /**
     * Needs a full HlxToken, so either a missing token or missing user info fails at once. The
     * success and null-reply messages name the latest saved account; a server rejection shows the
     * server's msg, and any exception or network error is reported with the "request timed out"
     * text whatever the real cause.
     */
    private void doVerify() {

        if (AccountMgr.getInstance().getToken() == null) {
            EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_VERIFY, false, "会话失效,请重新登录");
            return;
        }

        // Read before sending, so the message names the account that was latest when the request
        // left.
        final String email = Session.sharedSession().getLatestAccount();

        Map<String, String> mapParams = new HashMap<>();
        // Calling getToken again returns the cached instance as long as the session token has not
        // changed since the check above.
        mapParams.put("token", AccountMgr.getInstance().getToken().key);
        mapParams.put("apk_id", SdkConfig.getInstance().getApkId());
        mapParams.put("uid", String.valueOf(AccountMgr.getInstance().getToken().uid));

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.VERIFY_URL), null, mapParams,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "bind response %s", response);

                        SimpleBaseInfo simpleInfo = Json.parseJsonObject(response, SimpleBaseInfo.class);
                        if (simpleInfo == null || !simpleInfo.isSucc()) {
                            // A null reply produces "<account> failed verification"; a parsed
                            // rejection passes the server msg unchanged, which may itself be null.
                            String msg = simpleInfo == null ? email + " 检验失败" : simpleInfo.msg;
                            EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_VERIFY, false,
                                msg);
                        } else {
                            EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_VERIFY, true,
                                email + " 检验成功");
                        }
                    } catch (Exception e) {
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_VERIFY, false,
                            "请求超时");
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_VERIFY, false, "请求超时");
                }
            }, false, false);
    }

    /**
     * Without a token it only clears the local session and raises no event. With a token it sends
     * the logout request, then at once raises EVENT_LOGOUT and clears the session; the server's
     * reply is only logged and never changes the local outcome.
     */
    private void doLogout() {

        final String token = Session.sharedSession().getToken();
        // Unlike doAutoLogin, this tests null and length directly; both treat null and "" as no
        // session.
        if (token == null || token.length() == 0) {
            Session.sharedSession().clear();
            return;
        }

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("token", token);
        mapParams.put("apk_id", SdkConfig.getInstance().getApkId());

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.LOGOUT_URL), null, mapParams,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "logout response %s", response);

                        SimpleBaseInfo simpleInfo = Json.parseJsonObject(response, SimpleBaseInfo.class);

                        if (simpleInfo == null || !simpleInfo.isSucc()) {
                            // With no parsed reply the log shows an empty msg and code 0.
                            String msg = (simpleInfo == null) ? "" : simpleInfo.msg;
                            int code = (simpleInfo == null) ? 0 : simpleInfo.code;
                            HLog.error(TAG, "logout response error failed code %d, msg %s ", code, msg);
                        }
                    } catch (Exception e) {
                        HLog.error(TAG, "logout failed %s", e);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    HLog.error(TAG, "logout response error failed %s", error);
                }
            }, false, false);

        // The event is raised before clear is called, and neither waits for the server's reply.
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_LOGOUT);

        Session.sharedSession().clear();
    }

    /**
     * On success, the new password replaces the stored one for the latest account in both
     * SessionStorage and AccountStorage, keeping saved credentials in step with the server.
     * Failures never touch storage.
     */
    private void doChangePwd(final String curpwd, final String newpwd) {

        final String token = Session.sharedSession().getToken();
        if (token == null || token.length() == 0) {
            notifyChangePwdResult(false, "会话失效,请重新登录");
            return;
        }

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("token", token);
        mapParams.put("apk_id", SdkConfig.getInstance().getApkId());
        // Both passwords go to the server as given; no local check compares them.
        mapParams.put("cur_passwd", curpwd);
        mapParams.put("new_passwd", newpwd);

        // Captured before sending so the storage update on success uses the account that was
        // latest at request time.
        final String latestAccount = Session.sharedSession().getLatestAccount();
        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.CHANGE_PASSWORD), null, mapParams,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "doChangePwd response %s", response);

                        SimpleBaseInfo simpleInfo = Json.parseJsonObject(response, SimpleBaseInfo.class);
                        if (simpleInfo == null || !simpleInfo.isSucc()) {
                            // A null reply gets a generic "request failed, please retry" message;
                            // a rejection passes the server msg through.
                            String msg = simpleInfo == null ? "请求失败请重试" : simpleInfo.msg;
                            notifyChangePwdResult(false, msg);
                        } else {
                            // Both stores are updated together; changing only one would leave the
                            // two saved copies of the password disagreeing.
                            SessionStorage.shareInstance().replacePwd(latestAccount, newpwd);
                            AccountStorage.shareInstance().replacePwd(latestAccount, newpwd);

                            notifyChangePwdResult(true, "密码修改成功");
                        }
                    } catch (Exception e) {
                        HLog.error(TAG, "doChangePwd failed %s", e);

                        notifyChangePwdResult(false, "请求超时");
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    HLog.error(TAG, "doChangePwd response error failed %s", error);

                    notifyChangePwdResult(false, "请求超时");
                }
            }, false, false);
    }

    /**
     * First find-password step; unlike the other steps it is public itself and sends no token or
     * apk id, only proc_id, account and patcha. The parsed FindPwdInfo is passed on even when
     * isSucc is false, and is null only when the reply could not be parsed or the request failed.
     */
    public void doFindPwd(final String procid, final String account, final String patcha) {

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("proc_id", procid);
        mapParams.put("account", account);
        mapParams.put("patcha", patcha);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.FORPWD_URL), null, mapParams,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "doFindpwd response %s", response);

                        FindPwdInfo findPwdInfo = Json.parseJsonObject(response, FindPwdInfo.class);
                        if (findPwdInfo != null) {
                            notifyFindPwdResult(findPwdInfo.isSucc(), LoginUri.FORPWD_URL, findPwdInfo);
                        } else {
                            notifyFindPwdResult(false, LoginUri.FORPWD_URL, null);
                        }
                    } catch (Exception e) {
                        HLog.error(TAG, "doFindpwd failed %s", e);

                        notifyFindPwdResult(false, LoginUri.FORPWD_URL, null);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    HLog.error(TAG, "doFindpwd response error failed %s", error);

                    notifyFindPwdResult(false, LoginUri.FORPWD_URL, null);
                }
            }, false, false);
    }

    /**
     * Sends the caller's token, not the session's, and ignores both outcomes: nothing is logged
     * and no event is raised.
     */
    public void uploadUserHeartStatistics(String token) {

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("token", token);
        mapParams.put("apk_id", SdkConfig.getInstance().getApkId());

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.USER_HEART_STATISTICS), null, mapParams,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // do nothing
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // do nothing
                }
            }, false, false);
    }

    /**
     * refresh adds refresh=1; when false the key is left out entirely rather than sent as 0.
     */
    private void doFindPwdPatcha(final String procid, boolean refresh) {

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("proc_id", procid);
        if (refresh) {
            mapParams.put("refresh", "1");
        }

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.FORPWD_PATCHA), null, mapParams,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "doFindPwdPatcha response %s", response);

                        FindPwdInfo findPwdInfo = Json.parseJsonObject(response, FindPwdInfo.class);
                        if (findPwdInfo != null) {
                            notifyFindPwdResult(findPwdInfo.isSucc(), LoginUri.FORPWD_PATCHA, findPwdInfo);
                        } else {
                            notifyFindPwdResult(false, LoginUri.FORPWD_PATCHA, null);
                        }
                    } catch (Exception e) {
                        HLog.error(TAG, "doFindPwdPatcha failed %s", e);

                        notifyFindPwdResult(false, LoginUri.FORPWD_PATCHA, null);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    HLog.error(TAG, "doFindPwdPatcha response error failed %s", error);

                    notifyFindPwdResult(false, LoginUri.FORPWD_PATCHA, null);
                }
            }, false, false);
    }

    /**
     * Sends only proc_id; the server works from the state tied to that id.
     */
    private void doFindPwdSendPhone(final String procid) {

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("proc_id", procid);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.FORPWD_SEND_PHONE), null, mapParams,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "doFindPwdSendPhone response %s", response);

                        FindPwdInfo findPwdInfo = Json.parseJsonObject(response, FindPwdInfo.class);
                        if (findPwdInfo != null) {
                            notifyFindPwdResult(findPwdInfo.isSucc(), LoginUri.FORPWD_SEND_PHONE, findPwdInfo);
                        } else {
                            notifyFindPwdResult(false, LoginUri.FORPWD_SEND_PHONE, null);
                        }
                    } catch (Exception e) {
                        HLog.error(TAG, "doFindPwdSendPhone failed %s", e);

                        notifyFindPwdResult(false, LoginUri.FORPWD_SEND_PHONE, null);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    HLog.error(TAG, "doFindPwdSendPhone response error failed %s", error);

                    notifyFindPwdResult(false, LoginUri.FORPWD_SEND_PHONE, null);
                }
            }, false, false);
    }

    /**
     * Sends the vcode typed by the user together with the shared proc_id.
     */
    private void doFindPwdVerifyPhone(final String procid, final String vcode) {

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("proc_id", procid);
        mapParams.put("vcode", vcode);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.FORPWD_VERIFY_PHONE), null, mapParams,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "doFindPwdVerifyPhone response %s", response);

                        FindPwdInfo findPwdInfo = Json.parseJsonObject(response, FindPwdInfo.class);
                        if (findPwdInfo != null) {
                            notifyFindPwdResult(findPwdInfo.isSucc(), LoginUri.FORPWD_VERIFY_PHONE, findPwdInfo);
                        } else {
                            notifyFindPwdResult(false, LoginUri.FORPWD_VERIFY_PHONE, null);
                        }
                    } catch (Exception e) {
                        HLog.error(TAG, "doFindPwdVerifyPhone failed %s", e);

                        notifyFindPwdResult(false, LoginUri.FORPWD_VERIFY_PHONE, null);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    HLog.error(TAG, "doFindPwdVerifyPhone response error failed %s", error);

                    notifyFindPwdResult(false, LoginUri.FORPWD_VERIFY_PHONE, null);
                }
            }, false, false);
    }

    /**
     * On success the new password replaces the saved one for the account held by FindPwdHelper in
     * both SessionStorage and AccountStorage; storage is skipped when that account is null.
     * EVENT_FIND_PWD is raised in either case.
     */
    private void doFindPwdReset(final String procid, final String newpwd) {

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("proc_id", procid);
        mapParams.put("new_passwd", newpwd);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.FORPWD_RESET), null, mapParams,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "doFindPwdReset response %s", response);

                        FindPwdInfo findPwdInfo = Json.parseJsonObject(response, FindPwdInfo.class);
                        if (findPwdInfo != null) {
                            if (findPwdInfo.isSucc()) {
                                // The account comes from FindPwdHelper, not from the session,
                                // since this flow can run without a login.
                                final String account = FindPwdHelper.getInstance().getAccount();
                                if (account != null) {
                                    SessionStorage.shareInstance().replacePwd(account, newpwd);
                                    AccountStorage.shareInstance().replacePwd(account, newpwd);
                                }
                            }
                            notifyFindPwdResult(findPwdInfo.isSucc(), LoginUri.FORPWD_RESET, findPwdInfo);
                        } else {
                            notifyFindPwdResult(false, LoginUri.FORPWD_RESET, null);
                        }
                    } catch (Exception e) {
                        HLog.error(TAG, "doFindPwdReset failed %s", e);

                        notifyFindPwdResult(false, LoginUri.FORPWD_RESET, null);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    HLog.error(TAG, "doFindPwdReset response error failed %s", error);

                    notifyFindPwdResult(false, LoginUri.FORPWD_RESET, null);
                }
            }, false, false);
    }

    /**
     * Uploads usage records and, only on a successful reply, deletes them from UsageDb by the
     * given indexes. An empty list returns without a request. A failed, unparsable or unsuccessful
     * reply leaves the rows in UsageDb. indexes is passed to deleteInfo as given and is not
     * checked against list here.
     */
    public void statOnline(List<UsageBean> list, final List<Integer> indexes) {

        if (list.isEmpty()) {
            return;
        }

        // The device model is passed through getLimitString with a limit of 100 before sending.
        final String deviceMode = UtilsString.getLimitString(UtilsAndroid.getModel(), 100);

        StringBuilder sb = new StringBuilder();
        // Records are comma-separated uid,starttime,endtime joined by "$"; for two records (7,
        // 100, 160) and (7, 200, 260) the string is "7,100,160$7,200,260".
        for (int i = 0; i < list.size(); ++i) {
            // The first record gets no leading "$", so separators only sit between records.
            if (i == 0) {
                sb.append(list.get(i).uid).append(",").append(list.get(i).starttime).append(",")
                    .append(list.get(i).endtime);
            } else {
                sb.append("$").append(list.get(i).uid).append(",").append(list.get(i).starttime).append(",")
                    .append(list.get(i).endtime);
            }
        }

        // Only the length is logged, not the data.
        HLog.info(TAG, "data length %d", sb.toString().length());

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("apk_id", SdkConfig.getInstance().getApkId());
        mapParams.put("data", sb.toString());
        mapParams.put("device_model", deviceMode);

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.STAT_ONLINE), null, mapParams,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "statOnline response %s", response);

                        SimpleBaseInfo simpleInfo = Json.parseJsonObject(response, SimpleBaseInfo.class);
                        if (simpleInfo != null && simpleInfo.isSucc()) {
                            // Deletion waits for a successful reply; a missing reply or a
                            // rejection leaves the rows in place.
                            UsageDb.getInstance().deleteInfo(indexes, null);
                        }
                    } catch (Exception e) {
                        HLog.error(TAG, "statOnline failed %s", e);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    HLog.error(TAG, "statOnline response error failed %s", error);
                }
            }, false, false);
    }

    /**
     * Reads the reply as raw JSON. Only status 1 updates the stored rebate setting; any other
     * status, including a missing one, which optInt returns as 0, leaves it unchanged. With status
     * 1 a missing "enabled" key also reads as 0 and is stored as 0.
     */
    public void requestRebateSwitch() {

        Map<String, String> map = new HashMap<>();
        map.put("apk_id", SdkConfig.getInstance().getApkId());

        SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.URI_REBATE_SWITCH), null, map,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "requestRebateSwitch response %s", response);

                        JSONObject rootObject = new JSONObject(response);
                        int statusCode = rootObject.optInt("status");
                        if (statusCode == 1) {
                            int result = rootObject.optInt("enabled");
                            SdkConfig.getInstance().setRebateStatus(result);
                        }
                    } catch (Exception e) {
                        HLog.error(TAG, "requestRebateSwitch failed %s", e);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    HLog.error(TAG, "requestRebateSwitch response error failed %s", error);
                }
            }, false, false);
    }

    /**
     * Does not use toVersion: getCommonBuilder puts app_version, platform and device_code in the
     * body instead. send_type is always "0". Success needs a parsed reply, isSucc and sendSucceed
     * all true; the parsed result is still passed on when any of these fails.
     */
    public void requestSendVcode(final String messenger, String phone, int type) {

        Map<String, String> map = getCommonBuilder();
        map.put("phone", phone);
        map.put("bussiness_type", String.valueOf(type));
        map.put("send_type", "0");

        SdkHttp.getInstance().performPostStringRequest(LoginUri.URI_VCODE_SEND, null, map,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    HLog.info(TAG, "requestSendVcode response %s", response);

                    try {
                        VCodeResult vCodeResult = Json.parseJsonObject(response, VCodeResult.class);
                        // isSucc is the server's status; sendSucceed is a separate flag in the
                        // same reply, and both must hold.
                        boolean sendSucceed = (vCodeResult != null && vCodeResult.isSucc()
                            && vCodeResult.sendSucceed());
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_VCODE_SEND, messenger, sendSucceed, vCodeResult);
                    } catch (Exception e) {
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_VCODE_SEND, messenger, false, null);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                        SdkEvent.EVENT_VCODE_SEND, messenger, false, null);
                }
            }, false, false);
    }

    /**
     * The event echoes the phone number so a subscriber can tell which number the result belongs
     * to.
     */
    public void requestVcodeVerify(final String messenger, final String phone, String vcode, int type) {

        Map<String, String> map = getCommonBuilder();
        map.put("phone", phone);
        map.put("bussiness_type", String.valueOf(type));
        map.put("vcode", vcode);

        SdkHttp.getInstance().performPostStringRequest(LoginUri.URI_VCODE_VERIFY, null, map,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    HLog.info(TAG, "requestVcodeVerify response %s", response);

                    try {
                        final SimpleBaseInfo simpleBaseInfo = Json.parseJsonObject(response, SimpleBaseInfo.class);
                        boolean succeed = (simpleBaseInfo != null && simpleBaseInfo.isSucc());
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_VCODE_VERIFY, messenger, phone, succeed, simpleBaseInfo);
                    } catch (Exception e) {
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_VCODE_VERIFY, messenger, phone, false, null);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                        SdkEvent.EVENT_VCODE_VERIFY, messenger, phone, false, null);
                }
            }, false, false);

    }

    /**
     * The session token is put in the map without a check, so it is null when logged out. apk_id
     * is added here because getCommonBuilder does not include it.
     */
    public void requestPhoneBind(final String messenger, final String phone) {

        Map<String, String> map = getCommonBuilder();
        map.put("phone", phone);
        map.put("apk_id", SdkConfig.getInstance().getApkId());
        map.put("token", Session.sharedSession().getToken());

        SdkHttp.getInstance().performPostStringRequest(LoginUri.URI_BIND_PHONE, null, map,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    HLog.info(TAG, "requestPhoneBind response %s", response);

                    try {
                        final SimpleBaseInfo simpleBaseInfo = Json.parseJsonObject(response, SimpleBaseInfo.class);
                        boolean succeed = (simpleBaseInfo != null && simpleBaseInfo.isSucc());
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_PHONE_BIND, messenger, phone, succeed, simpleBaseInfo);
                    } catch (Exception e) {
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_PHONE_BIND, messenger, phone, false, null);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                        SdkEvent.EVENT_PHONE_BIND, messenger, phone, false, null);
                }
            }, false, false);
    }

    /**
     * Passes an empty password; requestLogin sends only the vcode for this login type.
     */
    public void requestVcodeLogin(final String messenger, final String phone, String vcode) {

        requestLogin(messenger, phone, "", vcode, SdkConstant.LoginType.VERIFY_CODE);
    }

    /**
     * Passes an empty vcode; requestLogin sends only the password for this login type.
     */
    public void requestAccountLogin(final String messenger, final String account, String pwd) {

        requestLogin(messenger, account, pwd, "", SdkConstant.LoginType.ACCOUNT);
    }

    /**
     * Adds either vcode or password depending on type; any other type value sends neither, only
     * account and login_type. The event carries account, pwd and type alongside the result, on
     * both success and failure paths.
     */
    private void requestLogin(final String messenger, final String account, final String pwd,
        String vcode, final int type) {

        Map<String, String> map = getCommonBuilder();
        map.put("apk_id", SdkConfig.getInstance().getApkId());
        map.put("account", account);
        map.put("login_type", String.valueOf(type));
        if (type == SdkConstant.LoginType.VERIFY_CODE) {
            map.put("vcode", vcode);
        } else if (type == SdkConstant.LoginType.ACCOUNT) {
            map.put("password", pwd);
        }

        SdkHttp.getInstance().performPostStringRequest(LoginUri.LOGIN_URL, map, null,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        SessionInfo loginInfo = Json.parseJsonObject(response, SessionInfo.class);
                        // the parsed session, whose toString hides the token
                        HLog.info(TAG, "requestLogin response %s", loginInfo);

                        // Success needs a parsed reply whose isSucc is true; the parsed info is
                        // forwarded either way.
                        boolean succeed = (loginInfo != null && loginInfo.isSucc());
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_USER_LOGIN, messenger, account, pwd, type, succeed, loginInfo);
                    } catch (Exception e) {
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_USER_LOGIN, messenger, account, pwd, type, false, null);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                        SdkEvent.EVENT_USER_LOGIN, messenger, account, pwd, type, false, null);
                }
            }, false, false);
    }

    /**
     * Sets a password through the session token; unlike doChangePwd it does not update any locally
     * saved password, so the success event is the only effect here.
     */
    public void requestSettingLoginPassword(final String messenger, String password) {

        Map<String, String> map = getCommonBuilder();
        map.put("new_passwd", password);
        map.put("apk_id", SdkConfig.getInstance().getApkId());
        map.put("token", Session.sharedSession().getToken());

        SdkHttp.getInstance().performPostStringRequest(LoginUri.SETTING_LOGIN_PASSWORD_URL, null, map,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "requestSettingLoginPassword response %s", response);

                        final SimpleBaseInfo simpleBaseInfo = Json.parseJsonObject(response, SimpleBaseInfo.class);
                        boolean succeed = (simpleBaseInfo != null && simpleBaseInfo.isSucc());
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_SETTING_LOGIN_PASSWORD, messenger, succeed, simpleBaseInfo);
                    } catch (Exception e) {
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_SETTING_LOGIN_PASSWORD, messenger, false, null);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                        SdkEvent.EVENT_SETTING_LOGIN_PASSWORD, messenger, false, null);
                }
            }, false, false);
    }

    /**
     * Result travels as EVENT_PROFILE_INFO with the parsed ProfileInfo, which is null only on
     * parse or network failure.
     */
    public void requestProfileInfo(final String messenger) {

        Map<String, String> map = getCommonBuilder();
        map.put("apk_id", SdkConfig.getInstance().getApkId());
        map.put("token", Session.sharedSession().getToken());

        SdkHttp.getInstance().performPostStringRequest(LoginUri.PROFILE_URL, null, map,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "requestProfileInfo response %s", response);

                        final ProfileInfo profileInfo = Json.parseJsonObject(response, ProfileInfo.class);
                        boolean succeed = (profileInfo != null && profileInfo.isSucc());
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_PROFILE_INFO, messenger, succeed, profileInfo);
                    } catch (Exception e) {
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_PROFILE_INFO, messenger, false, null);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                        SdkEvent.EVENT_PROFILE_INFO, messenger, false, null);
                }
            }, false, false);
    }

    /**
     * Takes no messenger, and the event carries only the parsed UserVerification, with no isSucc
     * check; null means the reply could not be parsed or the request failed.
     */
    public void requestUserVerifyInfo() {

        Map<String, String> map = getCommonBuilder();
        map.put("apk_id", SdkConfig.getInstance().getApkId());
        map.put("token", Session.sharedSession().getToken());

        SdkHttp.getInstance().performPostStringRequest(LoginUri.URI_USER_VERIFICATION, null, map,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "requestUserVerifyInfo response %s", response);

                        final UserVerification userVerification = Json.parseJsonObject(response,
                            UserVerification.class);
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_USER_VERIFICATION, userVerification);
                    } catch (Exception e) {
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_USER_VERIFICATION, null);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                        SdkEvent.EVENT_USER_VERIFICATION, null);
                }
            }, false, false);
    }

    /**
     * Same pattern as requestProfileInfo, reporting through EVENT_USER_PRIVILEGE with the parsed
     * PrivilegeResp.
     */
    public void requestUserPrivilege(final String messenger) {

        Map<String, String> map = getCommonBuilder();
        map.put("apk_id", SdkConfig.getInstance().getApkId());
        map.put("token", Session.sharedSession().getToken());

        SdkHttp.getInstance().performPostStringRequest(LoginUri.USER_PRIVILEGE_URL, null, map,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        HLog.info(TAG, "requestUserPrivilege response %s", response);

                        final PrivilegeResp privilegeResp = Json.parseJsonObject(response, PrivilegeResp.class);
                        boolean succeed = (privilegeResp != null && privilegeResp.isSucc());
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_USER_PRIVILEGE, messenger, succeed, privilegeResp);
                    } catch (Exception e) {
                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                            SdkEvent.EVENT_USER_PRIVILEGE, messenger, false, null);
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                        SdkEvent.EVENT_USER_PRIVILEGE, messenger, false, null);
                }
            }, false, false);
    }

    /**
     * start and count page through the list; start is echoed in every event, including failures,
     * which lets a subscriber match a reply to the page it asked for.
     */
    public void requestMyDiscountCouponList(final String messenger, final int start, final int count) {
        Map<String, String> map = getCommonBuilder();
        map.put("apk_id", SdkConfig.getInstance().getApkId());
        map.put("token", Session.sharedSession().getToken());
        map.put("start", String.valueOf(start));
        map.put("count", String.valueOf(count));

        SdkHttp.getInstance().performPostStringRequest(LoginUri.MY_DISCOUNT_COUPON_URL, null, map,
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            HLog.info(TAG, "requestMyDiscountCouponList response %s", response);

                            final DiscountCouponResp discountCouponResp = Json.parseJsonObject(response,
                                    DiscountCouponResp.class);
                            boolean succeed = (discountCouponResp != null && discountCouponResp.isSucc());
                            EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                                    SdkEvent.EVENT_MY_DISCOUNT_COUPON, messenger, start, succeed,
                                    discountCouponResp);
                        } catch (Exception e) {
                            EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                                    SdkEvent.EVENT_MY_DISCOUNT_COUPON, messenger, start, false, null);
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        EventNotifyCenter.notifyEventUiThread(SdkEvent.class,
                                SdkEvent.EVENT_MY_DISCOUNT_COUPON, messenger, start, false, null);
                    }
                }, false, false);
    }

    /**
     * Boxed Boolean is passed straight to the event as the result flag.
     */
    private void notifyIdentifyResult(Boolean result, String msg) {

        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_Identify, result, msg);
    }

    private void notifyReauthResult(Boolean result, String msg) {

        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_Reauth, result, msg);
    }

    /**
     * tab is the LoginUri constant of the step that produced the result, used by subscribers to
     * tell the find-password steps apart.
     */
    private void notifyFindPwdResult(boolean result, String tab, FindPwdInfo info) {

        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_FIND_PWD, result, tab,
            info);
    }

    private void notifyChangePwdResult(boolean result, String msg) {

        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_CHANGE_PWD, result, msg);
    }

    /**
     * Keeps any existing query of uri and appends three parameters; a URI ending in "?a=1" becomes
     * one ending in "?a=1&app_version=3.36&platform=2&device_code=" followed by the encoded device
     * id.
     */
    private String toVersion(String uri) {

        Uri.Builder builder = Uri.parse(uri).buildUpon();

        builder.appendQueryParameter("app_version", "3.36");
        builder.appendQueryParameter("platform", String.valueOf(2));
        builder.appendQueryParameter("device_code", UtilsAndroid.getDeviceId());

        return builder.toString();
    }

    /**
     * Returns a new map on each call so callers can add their own keys; it carries the same three
     * values toVersion puts in the URL, but as body fields.
     */
    private HashMap<String, String> getCommonBuilder() {

        HashMap<String, String> builder = new HashMap<>();
        builder.put("app_version", "3.36");
        builder.put("platform", String.valueOf(2));
        builder.put("device_code", UtilsAndroid.getDeviceId());
        return builder;
    }

    /**
     * Delegates to LoginHelper.startLogin with the same arguments.
     */
    public void goToLoginActivity(Context context, boolean finishOnTouch) {

        LoginHelper.startLogin(context, finishOnTouch);
    }

    /**
     * Highest notice ids known so far for each notice type; they are held only in memory, start at
     * 0 and are compared with the read ids stored in SessionStorage.
     */
    private long globalMaxNoticeId = 0;
    private long agentMaxNoticeId = 0;
    private long gameMaxNoticeId = 0;

    /**
     * NoticeType values other than the three handled here are ignored.
     */
    public void setMaxNoticeId(NoticeType type, long id) {

        if (type == NoticeType.NOTICE_GLOBAL) {
            globalMaxNoticeId = id;
        } else if (type == NoticeType.NOTICE_AGENT) {
            agentMaxNoticeId = id;
        } else if (type == NoticeType.NOTICE_GAME) {
            gameMaxNoticeId = id;
        }
    }

    /**
     * True when any type has a known id above its read id; with global max 12 and global read 10
     * the result is true, whatever the other two types hold.
     */
    public boolean hasNewNotice() {

        final long globalReadMaxId = SessionStorage.shareInstance().getReadGlobalNotice();
        final long agentReadMaxId = SessionStorage.shareInstance().getReadAgentNotice();
        final long gameReadMaxId = SessionStorage.shareInstance().getReadGameNotice();
        return (globalMaxNoticeId > globalReadMaxId || agentMaxNoticeId > agentReadMaxId || gameMaxNoticeId > gameReadMaxId);
    }

    /**
     * Count of system messages last reported by setSysCount; any value above 0 counts as new.
     */
    private long sysCount = 0;

    public void setSysCount(long count) {

        sysCount = count;
    }

    public boolean hasNewSysMsg() {

        return sysCount > 0;
    }

    /**
     * Highest gift id known in memory; 0 until setGiftMaxId is called.
     */
    private long giftMaxId = 0;

    public void setGiftMaxId(long id) {
        giftMaxId = id;
    }

    public boolean hasNewGiftMsg() {

        final long giftReadMaxId = SessionStorage.shareInstance().getReadGiftMaxId();
        return giftMaxId > giftReadMaxId;
    }

    /**
     * Does nothing unless there is something unread. Otherwise it stores giftMaxId as the read
     * maximum and resets the in-memory value to 0; with giftMaxId 30 and read 25, read becomes 30
     * and hasNewGiftMsg then compares 0 with 30 and returns false until a higher id is set.
     */
    public void clearGiftMsg() {
        if (hasNewGiftMsg()) {
            SessionStorage.shareInstance().setReadGiftMaxId(giftMaxId);
            giftMaxId = 0;
        }
    }

    /**
     * Combines all unread sources: the user tip, notices and gifts.
     */
    public boolean hasNewMsg() {

        return hasUserTip() || hasNewNotice() || hasNewGiftMsg();
    }

    public boolean hasUserTip() {

        // Also true while SessionStorage reports isKnowHideLogoChoice as false, even when sysCount
        // is 0.
        return hasNewSysMsg() || !SessionStorage.shareInstance().isKnowHideLogoChoice();
    }
}
