/*
 * Keeps the SDK's login and session state in the SdkPref key-value store through one shared
 * instance. Most values sit under a fixed key, or under a key made by appending a suffix to an
 * account or email string with getKey. The saved-account list is a single JSON AccountInfo
 * document: each account method reads it, parses it, edits it and writes the whole list back, so
 * each call sees the previous call's result. Marquee data is also one JSON MarqueeList, and
 * network data is merged into it by id. Notice and gift ids, flags, the phone number and the last
 * pay channel are plain single values.
 */
package com.welvavan.sdk.login.utils;

import android.content.Context;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.SdkPref;
import com.welvavan.sdk.floatview.MarqueeBean;
import com.welvavan.sdk.floatview.MarqueeList;
import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.login.AccountInfo;
import com.welvavan.sdk.login.LoginUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SessionStorage {

    private static String TAG = SessionStorage.class.getSimpleName();

    private static final int RECORD_LIMIT = 100;
    /**
     * Appended to the decimal user id to form a per-user key, e.g. userID 42 gives the key
     * "42_REALNAME_AUTHED".
     */
    private static final String REALNAME_AUTHED = "_REALNAME_AUTHED";
    /**
     * Suffix for the per-email key that holds a serialized LoginUserInfo; getKey joins it, so
     * "user1" maps to "user1-account".
     */
    private static final String ACCOUNT_SUFFIX = "-account";

    /**
     * Created eagerly when the class loads, so the context field reads AppConfig's app context at
     * that moment.
     */
    private static SessionStorage instance = new SessionStorage();
    private Context context = AppConfig.getInstance().getAppContext();

    /**
     * Private, so shareInstance is the only way to reach the stored state.
     */
    private SessionStorage() {
        super();
    }

    public static SessionStorage shareInstance() {
        return instance;
    }

    private static final String LATEST_ACCOUNT = "latest_account";
    /**
     * Input that UtilsFunction.empty treats as empty is ignored, so the previously stored latest
     * account is kept rather than erased.
     */
    public void setLatestAccount(String latestAccount) {
        if (UtilsFunction.empty(latestAccount)) {
            return;
        }
        SdkPref.getInstance().putString(LATEST_ACCOUNT, latestAccount);
    }

    public String getLatestAccount() {
        return SdkPref.getInstance().getString(LATEST_ACCOUNT);
    }

    public void setRealNameAuthed(long userID, boolean authed) {
        SdkPref.getInstance().putBoolean(String.valueOf(userID) + REALNAME_AUTHED, authed);
    }

    /**
     * Defaults to false for a user id that was never recorded.
     */
    public boolean isRealNameAuthed(long userID) {
        return SdkPref.getInstance().getBoolean(String.valueOf(userID) + REALNAME_AUTHED, false);
    }

    /**
     * @see AccountInfo
     */
    private static final String SAVED_ACOUNTS = "saved_acounts";

    /**
     * Puts the account first in the saved list, so the list runs most recently saved first. An
     * older entry with the same account name is dropped, and entries lacking an account, password
     * or game are purged along the way. An empty account or password makes the call do nothing. An
     * empty game is still stored, but the next save purges that entry and loadAccount skips it.
     */
    public void saveAccount(String userAccount, String userPwd, String game) {
        if (UtilsFunction.empty(userAccount) || UtilsFunction.empty(userPwd)) {
            return;
        }

        String sJson = SdkPref.getInstance().getString(SAVED_ACOUNTS);
        // Nothing is stored yet, so a fresh one-entry list is written.
        if (UtilsFunction.empty(sJson)) {
            // 第一次保存账号
            AccountInfo info = new AccountInfo();
            info.accounts.add(new AccountInfo.Account(userAccount, userPwd, game));
            SdkPref.getInstance().putString(SAVED_ACOUNTS, Json.toJson(info));
            return;
        }

        AccountInfo info = null;
        // A parse failure is only logged; info stays null and the next branch overwrites the
        // stored list with just this account.
        try {
            info = Json.parseJsonObject(sJson, AccountInfo.class);
        } catch (Exception ignored) {
            HLog.error(TAG, "[saveAccount]restore accounts error");
        }
        if (info == null || UtilsFunction.empty(info.accounts)) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.accounts.add(new AccountInfo.Account(userAccount, userPwd, game));
            SdkPref.getInstance().putString(SAVED_ACOUNTS, Json.toJson(accountInfo));
            return;
        }

        // Removing through the iterator avoids ConcurrentModificationException while pruning
        // invalid entries and every earlier copy of this account.
        Iterator<AccountInfo.Account> iterator = info.accounts.iterator();
        while (iterator.hasNext()) {
            AccountInfo.Account msg = iterator.next();
            if (msg == null
                    || UtilsFunction.empty(msg.account)
                    || UtilsFunction.empty(msg.pwd)
                    || UtilsFunction.empty(msg.game)) {
                iterator.remove();
                continue;
            }
            if (msg.account.equals(userAccount)) {
                iterator.remove();
            }
        }
        // Rebuilds the list with the new entry at index 0 followed by the survivors; e.g. stored
        // [B, A, C] and saving A gives [A, B, C].
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.accounts.add(new AccountInfo.Account(userAccount, userPwd, game));
        if (!UtilsFunction.empty(info.accounts)) {
            accountInfo.accounts.addAll(info.accounts);
        }
        SdkPref.getInstance().putString(SAVED_ACOUNTS, Json.toJson(accountInfo));
    }

    /**
     * Returns the saved accounts in stored order as AccountStorage items; entries lacking an
     * account, password or game are skipped but stay in storage. Missing or unparsable data yields
     * an empty list, never null.
     */
    public List<AccountStorage.AccountItem> loadAccount() {
        List<AccountStorage.AccountItem> ret = new ArrayList<>();
        String sJson = SdkPref.getInstance().getString(SAVED_ACOUNTS);
        if (UtilsFunction.empty(sJson)) {
            // 无账号
            return ret;
        }
        AccountInfo info = null;
        try {
            info = Json.parseJsonObject(sJson, AccountInfo.class);
        } catch (Exception ignored) {
            HLog.error(TAG, "[loadAccount]restore accounts error");
        }
        if (info == null || UtilsFunction.empty(info.accounts)) {
            return ret;
        }

        for (int i = 0; i < info.accounts.size(); i++) {
            AccountInfo.Account accountMsg = info.accounts.get(i);
            if (accountMsg == null
                    || UtilsFunction.empty(accountMsg.account)
                    || UtilsFunction.empty(accountMsg.pwd)
                    || UtilsFunction.empty(accountMsg.game)) {
                continue;
            }
            ret.add(new AccountStorage.AccountItem(accountMsg.account, accountMsg.pwd, accountMsg.game));
        }
        return ret;
    }

    /**
     * Renames an account in the saved list, keeping its password and game, and moves the renamed
     * entry to the front. Nothing happens when newAccount is null, when it equals oldAccount, or
     * when no list is stored.
     */
    public void replaceAccount(String oldAccount, String newAccount) {
        if (newAccount != null && !newAccount.equals(oldAccount)) {
            String sJson = SdkPref.getInstance().getString(SAVED_ACOUNTS);
            if (UtilsFunction.empty(sJson)) {
                return;
            }
            AccountInfo info = null;
            try {
                info = Json.parseJsonObject(sJson, AccountInfo.class);
            } catch (Exception ignored) {
                HLog.error(TAG, "[saveAccount]restore accounts error");
            }
            if (info != null && !UtilsFunction.empty(info.accounts)) {
                AccountInfo.Account newMsg = null;
                // If oldAccount appears more than once, the last match supplies the password and
                // game.
                for (int i = 0; i < info.accounts.size(); i++) {
                    AccountInfo.Account msg = info.accounts.get(i);
                    if (oldAccount.equals(msg.account)) {
                        newMsg = new AccountInfo.Account(newAccount, msg.pwd, msg.game);
                    }
                }
                // Example: stored [B, A, C], renaming A to D, gives [D, B, C]; if oldAccount is
                // absent, the list is written back in its old order.
                AccountInfo saveInfo = new AccountInfo();
                if (newMsg != null) {
                    saveInfo.accounts.add(newMsg);
                }
                if (!UtilsFunction.empty(info.accounts)) {
                    for (int i = 0; i < info.accounts.size(); i++) {
                        AccountInfo.Account msg = info.accounts.get(i);
                        // Matches of oldAccount are skipped only when a renamed copy was built, so
                        // an entry is never dropped without a replacement.
                        if (newMsg != null && oldAccount.equals(msg.account)) {
                            continue;
                        }
                        saveInfo.accounts.add(msg);
                    }
                }
                SdkPref.getInstance().putString(SAVED_ACOUNTS, Json.toJson(saveInfo));
            }
        }
    }

    /**
     * Sets the new password on every saved entry whose account equals userAccount and keeps the
     * list order; if no entry matches, the list is rewritten with the same content.
     */
    public void replacePwd(String userAccount, String userPwd) {
        if (UtilsFunction.empty(userAccount) || UtilsFunction.empty(userPwd)) {
            return;
        }

        String sJson = SdkPref.getInstance().getString(SAVED_ACOUNTS);
        if (UtilsFunction.empty(sJson)) {
            return;
        }

        AccountInfo info = null;
        try {
            info = Json.parseJsonObject(sJson, AccountInfo.class);
        } catch (Exception ignored) {
            HLog.error(TAG, "[replacePwd]restore accounts error");
        }
        if (info == null || UtilsFunction.empty(info.accounts)) {
            return;
        }

        for (int i = 0; i < info.accounts.size(); i++) {
            AccountInfo.Account msg = info.accounts.get(i);
            if (userAccount.equals(msg.account)) {
                msg.pwd = userPwd;
            }
        }
        AccountInfo accountInfo = new AccountInfo();
        if (!UtilsFunction.empty(info.accounts)) {
            accountInfo.accounts.addAll(info.accounts);
        }
        SdkPref.getInstance().putString(SAVED_ACOUNTS, Json.toJson(accountInfo));
    }

    /**
     * The break removes only the first entry matching userAccount; the other entries keep their
     * order.
     */
    public void removeAccount(String userAccount) {
        if (userAccount == null) {
            return;
        }
        String sJson = SdkPref.getInstance().getString(SAVED_ACOUNTS);
        if (UtilsFunction.empty(sJson)) {
            return;
        }
        AccountInfo info = null;
        try {
            info = Json.parseJsonObject(sJson, AccountInfo.class);
        } catch (Exception ignored) {
            HLog.error(TAG, "[removeeAccount]restore accounts error");
        }
        if (info == null || UtilsFunction.empty(info.accounts)) {
            return;
        }

        Iterator<AccountInfo.Account> iterator = info.accounts.iterator();
        while (iterator.hasNext()) {
            AccountInfo.Account msg = iterator.next();
            if (userAccount.equals(msg.account)) {
                iterator.remove();
                break;
            }
        }
        AccountInfo accountInfo = new AccountInfo();
        if (!UtilsFunction.empty(info.accounts)) {
            accountInfo.accounts.addAll(info.accounts);
        }
        SdkPref.getInstance().putString(SAVED_ACOUNTS, Json.toJson(accountInfo));
    }

    /**
     * Stores the full LoginUserInfo as JSON under email plus ACCOUNT_SUFFIX, apart from the
     * saved-account list.
     */
    public void saveAccount(String email, LoginUserInfo loginUserInfo) {
        HLog.info(TAG,"[saveAccount] email : "+email+"; loginUserInfo : "+loginUserInfo);
        if (UtilsFunction.empty(email) || null == loginUserInfo) {
            return;
        }
        SdkPref.getInstance().putString(getKey(email, ACCOUNT_SUFFIX), Json.toJson(loginUserInfo));
    }

    /**
     * Returns null for an empty email, for absent data or when parsing fails, so callers must
     * check for null.
     */
    public LoginUserInfo restoreAccount(String email) {
        if (UtilsFunction.empty(email)) {
            HLog.info(TAG,"[restoreAccount] empty email : "+email);
            return null;
        }

        String sJson = SdkPref.getInstance().getString(getKey(email, ACCOUNT_SUFFIX));
        if (UtilsFunction.empty(sJson)) {
            HLog.info(TAG,"[restoreAccount] "+email +" got empty session : "+sJson);
            return null;
        }
        LoginUserInfo result = null;
        try {
            result = Json.parseJsonObject(sJson, LoginUserInfo.class);
        } catch (Exception ignored) {
            HLog.error(TAG, "restore session error, email %s", email);
        }
        return result;
    }

    public void clearAccount(String email) {
        if (UtilsFunction.empty(email)) {
            return;
        }
        SdkPref.getInstance().remove(getKey(email, ACCOUNT_SUFFIX));
    }

    private static final String QQ_OPENID = "-open-id";

    /**
     * Each per-account value has its own suffix key; the getters return "" for an empty account,
     * and otherwise whatever SdkPref returns for the key.
     */
    public String getOpenid(String account) {
        if (UtilsFunction.empty(account)) {
            return "";
        }
        return SdkPref.getInstance().getString(getKey(account, QQ_OPENID));
    }

    /**
     * An empty account or openid is ignored rather than stored, so a previously stored openid
     * stays.
     */
    public void putOpenid(String account, String openid) {
        if (UtilsFunction.empty(account) || UtilsFunction.empty(openid)) {
            return;
        }
        SdkPref.getInstance().putString(getKey(account, QQ_OPENID), openid);
    }

    private static final String QQ_TOKEN = "-qq-token";

    public String getQqToken(String account) {
        if (UtilsFunction.empty(account)) {
            return "";
        }
        return SdkPref.getInstance().getString(getKey(account, QQ_TOKEN));
    }

    public void putQqToken(String account, String qqToken) {
        if (UtilsFunction.empty(account) || UtilsFunction.empty(qqToken)) {
            return;
        }
        SdkPref.getInstance().putString(getKey(account, QQ_TOKEN), qqToken);
    }

    private static final String ORITOKEN_SUFFIX = "-oritoken";

    public String getOriToken(String account) {
        if (UtilsFunction.empty(account)) {
            return "";
        }
        return SdkPref.getInstance().getString(getKey(account, ORITOKEN_SUFFIX));
    }

    public void putOriToken(String account, String oriToken) {
        if (UtilsFunction.empty(account) || UtilsFunction.empty(oriToken)) {
            return;
        }
        SdkPref.getInstance().putString(getKey(account, ORITOKEN_SUFFIX), oriToken);
    }

    private static final String TOKEN_SUFFIX = "-token";
    private static final String TOKEN_SUFFIX_LEN = "-token-len";

    public String getToken(String account) {
        if (UtilsFunction.empty(account)) {
            return "";
        }
        return SdkPref.getInstance().getString(getKey(account, TOKEN_SUFFIX));
    }

    /**
     * An empty token is not written, so clearToken is needed to remove a stored token.
     */
    public void putToken(String account, String token) {
        if (UtilsFunction.empty(account) || UtilsFunction.empty(token)) {
            return;
        }
        SdkPref.getInstance().putString(getKey(account, TOKEN_SUFFIX), token);
    }

    public void clearToken(String account) {
        if (UtilsFunction.empty(account)) {
            return;
        }
        SdkPref.getInstance().remove(getKey(account, TOKEN_SUFFIX));
    }

    private static final String ACCOUNT_TYPE_SUFFIX = "-account-type";

    /**
     * Plain concatenation with no separator, e.g. getKey("user1", "-token") returns "user1-token"
     * and getKey("user1", "-oritoken") returns "user1-oritoken".
     */
    private static String getKey(String email, String suffix) {
        StringBuilder builder = new StringBuilder();
        builder.append(email);
        builder.append(suffix);
        return builder.toString();
    }

    private static final String MARQUEE = "marquee";

    /**
     * Returns null, not an empty list, when nothing is stored, when parsing fails or when the
     * parsed list is empty.
     */
    public MarqueeList loadMarquee() {
        String str = SdkPref.getInstance().getString(MARQUEE);
        if (UtilsFunction.empty(str)) {
            return null;
        }
        MarqueeList marquees = null;
        try {
            marquees = Json.parseJsonObject(str, MarqueeList.class);
        } catch (Exception ignored) {
            HLog.error(TAG, "[loadMarquee]error, marquees %s", str);
        }
        if (marquees == null || UtilsFunction.empty(marquees.list)) {
            return null;
        }
        return marquees;
    }

    /**
     * Overwrites the stored marquees with exactly what is passed, with no merge and no empty
     * check.
     */
    public void updateMarqueeFromLocal(MarqueeList marquees) {
        SdkPref.getInstance().putString(MARQUEE, Json.toJson(marquees));
    }

    /**
     * Merges network marquees into the stored ones by id. Stored items whose id is missing from
     * the network list are dropped; stored items whose id is still there keep their local form;
     * ids found only in the network list are added. The interval is always taken from the network
     * list, and an empty network list changes nothing.
     */
    public void updateMarqueeFromNet(MarqueeList info) {
        HLog.info(TAG, "[saveMarquee] info : " + info);
        if (info == null || UtilsFunction.empty(info.list)) {
            return;
        }
        String str = SdkPref.getInstance().getString(MARQUEE);
        // With no usable local copy, the network list is stored as is, with no merge.
        if (UtilsFunction.empty(str)) {
            SdkPref.getInstance().putString(MARQUEE, Json.toJson(info));
            return;
        }
        MarqueeList info_local = null;
        try {
            info_local = Json.parseJsonObject(str, MarqueeList.class);
        } catch (Exception ignored) {
            HLog.error(TAG, "[saveMarquee]parse info_local %s", info_local);
        }
        if (info_local == null || UtilsFunction.empty(info_local.list)) {
            SdkPref.getInstance().putString(MARQUEE, Json.toJson(info));
            return;
        }

        // 按id合并本地与线上数据
        Map<String, MarqueeBean> map_online = new HashMap<>();
        for (MarqueeBean item : info.list) {
            map_online.put(String.valueOf(item.id), item);
        }
        Map<String, MarqueeBean> map_local = new HashMap<>();
        for (MarqueeBean item : info_local.list) {
            map_local.put(String.valueOf(item.id), item);
        }

        // 本地数据以线上为主，线上无则删除
        Iterator<Map.Entry<String, MarqueeBean>> iterator = map_local.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MarqueeBean> entry = iterator.next();
            if (entry.getValue() == null) {
                iterator.remove();
            } else {
                if (!map_online.containsKey(entry.getKey())) {
                    iterator.remove();
                }
            }
        }

        // 线上新增的直接添加
        for (Map.Entry<String, MarqueeBean> entry : map_online.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (!map_local.containsKey(entry.getKey())) {
                map_local.put(entry.getKey(), entry.getValue());
            }
        }

        // Output order follows HashMap iteration, not the order of either input list.
        Iterator<Map.Entry<String, MarqueeBean>> iterator_info = map_local.entrySet().iterator();
        MarqueeList marquee = new MarqueeList();
        while (iterator_info.hasNext()) {
            Map.Entry<String, MarqueeBean> entry = iterator_info.next();
            marquee.list.add(entry.getValue());
        }
        marquee.interval = info.interval;
        SdkPref.getInstance().putString(MARQUEE, Json.toJson(marquee));
    }

    public void clearMarquee() {
        SdkPref.getInstance().remove(MARQUEE);
    }

    private static final String READ_GLOBAL_NOTICE_ID = "READ_GLOBAL_NOTICE_ID";
    public void setReadGlobalNotice(long maxGlobalNoticeId) {
        SdkPref.getInstance().putLong(READ_GLOBAL_NOTICE_ID, maxGlobalNoticeId);
    }

    /**
     * A negative stored value is returned as 0, so callers always get a non-negative id.
     */
    public long getReadGlobalNotice() {
        long maxGlobalNoticeId = SdkPref.getInstance().getLong(READ_GLOBAL_NOTICE_ID);
        if (maxGlobalNoticeId < 0) {
            return 0;
        }
        return maxGlobalNoticeId;
    }

    private static final String READ_AGENT_NOTICE_ID = "READ_AGENT_NOTICE_ID";
    public void setReadAgentNotice(long maxAgentNoticeId) {
        SdkPref.getInstance().putLong(READ_AGENT_NOTICE_ID, maxAgentNoticeId);
    }

    public long getReadAgentNotice() {
        long maxAgentNoticeId = SdkPref.getInstance().getLong(READ_AGENT_NOTICE_ID);
        if (maxAgentNoticeId < 0) {
            return 0;
        }
        return maxAgentNoticeId;
    }

    private static final String READ_GAME_NOTICE_ID = "READ_GAME_NOTICE_ID";
    public void setReadGameNotice(long maxGameNoticeId) {
        SdkPref.getInstance().putLong(READ_GAME_NOTICE_ID, maxGameNoticeId);
    }

    public long getReadGameNotice() {
        long maxGameNoticeId = SdkPref.getInstance().getLong(READ_GAME_NOTICE_ID);
        if (maxGameNoticeId < 0) {
            return 0;
        }
        return maxGameNoticeId;
    }

    private static final String READ_GIFT_MAX_ID = "READ_GIFT_MAX_ID";
    public void setReadGiftMaxId(long gitfMaxId) {
        SdkPref.getInstance().putLong(READ_GIFT_MAX_ID, gitfMaxId);
    }

    /**
     * Unlike the notice getters, this one does not clamp: a stored negative id is returned as is,
     * and 0 is the default when nothing is stored.
     */
    public long getReadGiftMaxId() {
        return SdkPref.getInstance().getLong(READ_GIFT_MAX_ID, 0);
    }

    private static final String PAY_CHANNEL_RECORD = "PAY_CHANNEL_RECORD";
    public void setPayChannelRecord(String channel) {
        SdkPref.getInstance().putString(PAY_CHANNEL_RECORD, channel);
    }

    public String getPayChannelRecord() {
        return SdkPref.getInstance().getString(PAY_CHANNEL_RECORD);
    }

    /**
     * CHECK_USER_LOGIN_PROTOCOL is declared below, but as a compile-time constant it is already
     * set when this runs; defaults to false.
     */
    public boolean getUserLoginProtocolCheck() {
        return SdkPref.getInstance().getBoolean(CHECK_USER_LOGIN_PROTOCOL, false);
    }

    private static final String CHECK_USER_LOGIN_PROTOCOL = "CHECK_USER_LOGIN_PROTOCOL";
    public void setUserLoginProtocolCheck(boolean check) {
        SdkPref.getInstance().putBoolean(CHECK_USER_LOGIN_PROTOCOL, check);
    }

    private static final String LOGIN_OPTION = "LOGIN_OPTION";
    public void setLoginOptionIsPhoneVcode(boolean isPhoneVcode) {
        SdkPref.getInstance().putBoolean(LOGIN_OPTION, isPhoneVcode);
    }

    /**
     * Defaults to true, so phone verification-code login is the assumed option until false is
     * stored.
     */
    public boolean getLoginOptionIsPhoneVcode() {
        return SdkPref.getInstance().getBoolean(LOGIN_OPTION, true);
    }

    private static final String LOGIN_PHONE_NUMBER = "LOGIN_PHONE_NUMBER";
    public void setLatestLoginPhoneNumber(String phoneNumber) {
        SdkPref.getInstance().putString(LOGIN_PHONE_NUMBER, phoneNumber);
    }

    public String getLatestLoginPhoneNumber() {
        return SdkPref.getInstance().getString(LOGIN_PHONE_NUMBER);
    }

    private static final String TEST_MODE = "TEST_MODE";

    private static final String KEY_HIDE_LOGO_NOTIP = "KEY_HIDE_LOGO_NOTIP";
    /**
     * Stored under a fixed key, so the choice is device-wide, not per account.
     */
    public void setHideLogoNotip(boolean hideLogoNotip) {
        SdkPref.getInstance().putBoolean(KEY_HIDE_LOGO_NOTIP, hideLogoNotip);
    }

    public boolean isHideLogoNotip() {
        return SdkPref.getInstance().getBoolean(KEY_HIDE_LOGO_NOTIP, false);
    }

    private static final String KEY_KNOW_HIDE_LOGO_CHOICE = "KEY_KNOW_HIDE_LOGO_CHOICE";
    public void setKnowHideLogoChoice(boolean knowHideLogoChoice) {
        SdkPref.getInstance().putBoolean(KEY_KNOW_HIDE_LOGO_CHOICE, knowHideLogoChoice);
    }

    public boolean isKnowHideLogoChoice() {
        return SdkPref.getInstance().getBoolean(KEY_KNOW_HIDE_LOGO_CHOICE, false);
    }
}
