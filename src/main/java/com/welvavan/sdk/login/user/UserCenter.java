/*
 * Keeps user detail records keyed by user id and fetches missing or reloaded ones from the
 * user-info endpoint. Lookups return at once, either with a cached record or with null while a
 * request starts. The fetched record arrives later through an SdkEvent: one event for the
 * logged-in account's own record and another for any other user. One shared instance is reached
 * through get(), and its map is the only state kept between calls.
 */
package com.welvavan.sdk.login.user;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.LoginUserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserCenter {

    private static final String TAG = "UserCenter";

    /**
     * Only successful parses in requestUserInfo write to this map, and nothing here removes
     * entries, so a record stays until a later fetch replaces it.
     */
    private Map<Long, UserDetailInfo> mUserCache = new HashMap<>();

    /**
     * The holder class builds the instance once, when it is first loaded, so every call returns
     * the same object.
     */
    public synchronized static UserCenter get() {
        return Singleton.singleton;
    }

    private UserCenter() {

    }

    private static class Singleton {
        public static UserCenter singleton = new UserCenter();
    }

    /**
     * Sends user_id as a string parameter and returns nothing to the caller. Success, a parse
     * failure and a network error each post a detail event carrying a success flag.
     */
    private void requestUserInfo(final long userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));

        SdkHttp.getInstance().performStringRequest(LoginUri.URI_USER_INFO, params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The logged-in account is read when the response arrives, not when the
                        // request was sent, so the own-user check compares against whoever is
                        // logged in at that moment.
                        final LoginUserInfo loginUserInfo =
                            AccountMgr.getInstance().getLoginUserInfo();
                        try {
                            UserDetailInfo userInfo = Json.parseJsonObject(response, UserDetailInfo.class);
                            // Only a parsed record reaches the cache; if parsing throws, any
                            // earlier entry for this id is kept unchanged.
                            mUserCache.put(userId, userInfo);

                            // Own-user listeners get (true, info), while other listeners get
                            // (true, userId, info) so they can tell which user the record belongs
                            // to.
                            if (loginUserInfo != null && loginUserInfo.uid == userId) {
                                EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_MY_USER_DETAIL,
                                                              true, userInfo);
                            } else {
                                EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_USER_DETAIL,
                                                              true, userId, userInfo);
                            }
                        } catch (Exception e) {
                            // A response that cannot be parsed is logged with its raw text, then
                            // reported like a network error: the flag is false and the record is
                            // null.
                            HLog.error(this, "requestUserInfo e = " + e + ", response = " + response);
                            if (loginUserInfo != null && loginUserInfo.uid == userId) {
                                EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_MY_USER_DETAIL,
                                                              false, null);
                            } else {
                                EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_USER_DETAIL,
                                                              false, userId, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HLog.error(this, "requestUserInfo onErrorResponse e = " + error);

                        final LoginUserInfo loginUserInfo =
                            AccountMgr.getInstance().getLoginUserInfo();
                        if (loginUserInfo != null && loginUserInfo.uid == userId) {
                            EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_MY_USER_DETAIL,
                                                          false, null);
                        } else {
                            EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_USER_DETAIL,
                                                          false, userId, null);
                        }
                    }
                }, true);
    }

    /**
     * Returns the cached record, or null on a miss after starting a fetch. For example, the first
     * call for uid 42 returns null, and a call made after the detail event returns the cached
     * object.
     */
    public UserDetailInfo getUserInfo(long uid) {
        UserDetailInfo userInfo = mUserCache.get(uid);
        if (userInfo == null) {
            requestUserInfo(uid);
        }

        return userInfo;
    }

    /**
     * With reload set, the cache is bypassed and null is returned even when a record exists; the
     * parsed response later replaces the cached entry.
     */
    public UserDetailInfo getUserInfo(long uid, boolean reload) {
        if (reload) {
            requestUserInfo(uid);
            return null;
        }

        return getUserInfo(uid);
    }

    /**
     * Takes the current account's uid from AccountMgr and delegates to the lookup. With nobody
     * logged in, it logs and returns null without sending any request.
     */
    public UserDetailInfo getMyUserInfo(boolean reload) {
        final LoginUserInfo userInfo = AccountMgr.getInstance().getLoginUserInfo();
        if (userInfo != null) {
            return getUserInfo(userInfo.uid, reload);
        }

        HLog.info(TAG, "get my userinfo but not login");
        return null;
    }
}
