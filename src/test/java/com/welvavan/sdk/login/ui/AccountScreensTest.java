/*
 * Drives the SDK's account screens and the game's account calls through the test phone and server,
 * checking screen state, toasts, server records and broadcast events. One CallbackHandler is
 * registered before each test and removed after it; it copies event results (login session,
 * password set, find-password proc id, contact reply, reauth result) into fields that tests poll
 * with phone.waitFor. The login helper resets its flag, fires an AccountMgr request and stores the
 * result in Session as the login screen does, so later calls run as that user. newAccount builds a
 * fresh phone number, waits until the server holds its SMS code and logs in with it, so each test
 * gets an unused account.
 */
package com.welvavan.sdk.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvavan.douyupenghu.GameActivity;
import com.welvavan.sdk.SdkConstant;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkTestBase;
import com.welvavan.sdk.floatview.ContactBean;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.FindPwdInfo;
import com.welvavan.sdk.login.LoginHelper;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.login.SessionInfo;
import com.welvavan.sdk.login.user.UserCenter;
import com.welvavan.sdk.login.utils.FindPwdHelper;
import com.welvavan.sdk.login.utils.MyCountTimer;
import com.welvavan.sdk.module.SimpleBaseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6: the account screens (find and change password, bind phone, real name, web pages) and
 * the game's account calls, against the stand-in server.
 */
public class AccountScreensTest extends SdkTestBase {
    /**
     * Sent as the login tag; onLogin drops login events with any other tag, so logins started by
     * the screens themselves never overwrite the fields below.
     */
    private static final String TAG = "h6-test";
    /**
     * Static counter mixed into generated phone numbers so two numbers built in the same
     * millisecond still differ.
     */
    private static int seq;
    /**
     * Written only by the listener and read by tests after a waitFor; loginInfo is null after a
     * refused login.
     */
    private SessionInfo loginInfo;
    private boolean loginDone, pwdSet;
    private String procId, identifyToken;
    /**
     * Boxed so null means no reply yet; tests reset these to null and then wait for a non-null
     * value.
     */
    private Boolean contactOk, reauthOk;

    /**
     * Each handler receives the arguments of the event named in its annotation, so the parameter
     * lists must match what the SDK posts.
     */
    private final CallbackHandler listener = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_USER_LOGIN)
        public void onLogin(String tag, String account, String pwd, int type, boolean ok, SessionInfo info) {
            if (TAG.equals(tag)) {
                loginInfo = ok ? info : null;
                // A refused login with code 108 still carries an identify token;
                // identifyWithTheTokenOfARefusedLogin passes it on to the identify screen.
                if (!ok && info != null && info.code == 108) {
                    identifyToken = info.identifyToken;
                }
                // Set after loginInfo and identifyToken, so a caller that sees it true reads their
                // final values.
                loginDone = true;
            }
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_SETTING_LOGIN_PASSWORD)
        public void onSetPassword(String tag, boolean ok, SimpleBaseInfo info) {
            // No tag check here, so any password-setting result in the process updates the flag.
            pwdSet = ok;
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_FIND_PWD)
        public void onFindPwd(boolean ok, String url, FindPwdInfo info) {
            // Only the captcha request's reply is kept, because its proc id is what server.captcha
            // needs to hand back the captcha answer.
            if (ok && LoginUri.FORPWD_PATCHA.equals(url)) {
                procId = info.proc_id;
            }
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_CONTACTS_BRIEF)
        public void onContact(boolean ok, ContactBean data) {
            contactOk = ok;
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_Reauth)
        public void onReauth(boolean ok, String msg) {
            reauthOk = ok;
        }
    };

    @Before
    public void listen() {
        // Registered per test and removed in stopListening, so one test's handler never keeps
        // receiving events in the next.
        EventNotifyCenter.add(SdkEvent.class, listener);
    }

    @After
    public void stopListening() {
        EventNotifyCenter.remove(listener);
    }

    /** Logs in through AccountMgr and keeps the session as the login screen does; null when refused. */
    private SessionInfo login(String account, String pwdMd5, String vcode) {
        // Cleared first, otherwise waitFor would return at once on the previous login's flag.
        loginDone = false;
        // A null vcode means a password login; otherwise it is an SMS-code login and pwdMd5 is
        // passed as given, empty from newAccount.
        if (vcode == null) {
            AccountMgr.getInstance().requestAccountLogin(TAG, account, pwdMd5);
        } else {
            AccountMgr.getInstance().requestVcodeLogin(TAG, account, vcode);
        }
        assertTrue(phone.waitFor(() -> loginDone, 5000));
        // Called even for a refused login, with the null loginInfo, so the session always reflects
        // the last attempt.
        Session.sharedSession().setSessionInfo(account, pwdMd5, loginInfo,
                vcode == null ? SdkConstant.LoginType.ACCOUNT : SdkConstant.LoginType.VERIFY_CODE);
        return loginInfo;
    }

    private void loginAdult01() {
        assertTrue(login("adult01", UtilsMD5.getMD5String("Adult0001"), null) != null);
    }

    /** A new account, made by an SMS login with a phone number nobody has used, and logged in. */
    private String newAccount() {
        // Example: millis 1700000000123 times 10 plus seq 0 is 17000000001230; modulo 10000000
        // gives 1230, padded to "0001230", so the number is "17690001230", always 11 digits.
        String number = String.format("1769%07d", (System.currentTimeMillis() * 10 + seq++) % 10000000);
        AccountMgr.getInstance().requestSendVcode(TAG, number, 1);
        // The server records the code once it has sent it, so a non-null code means the request
        // reached the server.
        assertTrue(phone.waitFor(() -> server.smsCode(number) != null, 5000));
        assertTrue(login(number, "", server.smsCode(number)) != null);
        return number;
    }

    private GameActivity game() {
        return phone.launch(GameActivity.class);
    }

    private boolean gone(Class<? extends Activity> c) {
        // True once the top activity is no longer of class c, i.e. the screen closed itself; false
        // after the wait runs out.
        return phone.waitFor(() -> !c.isInstance(phone.top()), 5000);
    }

    private boolean heard(String s) {
        // GameActivity.HEARD collects the lines the game receives from the SDK; this waits for one
        // exact line.
        return phone.waitFor(() -> GameActivity.HEARD.contains(s), 5000);
    }

    private static String toast() {
        // Returns the newest toast of the test, which may come from an earlier step if the
        // expected one never appears.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Login screen, forgot password, then step 1 (account, captcha) and step 2 (phone) to step 3. */
    private void findPwdToStep3(String account) {
        phone.click("tv_password_login");
        phone.click("tv_forget_password");
        // The click path opens FindPwdActivity synchronously; its captcha request then fills
        // procId through onFindPwd.
        assertTrue(phone.top() instanceof FindPwdActivity);
        assertTrue(phone.waitFor(() -> procId != null, 5000));
        phone.type("edt_account_number", account);
        // The captcha answer comes from the server by proc id, so step 1 passes without reading
        // the image.
        phone.type("edt_captcha", server.captcha(procId));
        phone.click("tv_next");
        assertTrue(phone.waitFor(() -> phone.find("rly_phone") != null, 5000));
        // The phone is shown masked: "17690001230" becomes "176" + "****" + "1230", digits 4 to 7
        // hidden.
        assertEquals(account.substring(0, 3) + "****" + account.substring(7), phone.text("tv_phone"));
        // The second tv_next asks the server to send an SMS code to the account's phone, which is
        // the account name itself.
        phone.click("tv_next");
        assertTrue(phone.waitFor(() -> server.smsCode(account) != null, 5000));
        phone.type("tv_vcode", server.smsCode(account));
    }

    @Test
    public void findPassword() {
        game();
        String account = newAccount();
        findPwdToStep3(account);
        // The first submit checks the code; the new-password fields appear only after the server
        // accepts it.
        phone.click("tv_submit");
        assertTrue(phone.waitFor(() -> phone.find("tv_new") != null, 5000));
        phone.type("tv_new", "Found123");
        phone.type("tv_confirm", "Found123");
        phone.click("tv_submit");
        assertTrue(gone(FindPwdActivity.class));
        assertEquals("密码重置成功", toast());
        // Logging in with the new password's hash proves the server stored the reset.
        assertTrue(login(account, UtilsMD5.getMD5String("Found123"), null) != null);
    }

    @Test
    public void expiredFindPasswordSessionStartsOver() {
        game();
        String account = newAccount();
        findPwdToStep3(account);
        // Replaces the proc id the submit will carry with one the server never issued, so the
        // server answers with a session failure.
        FindPwdHelper.getInstance().setProcid("expired");
        // Kept so the wait below can tell a newly fetched captcha's proc id from the old one.
        String before = procId;
        phone.click("tv_submit");
        // Both conditions are needed: the screen must be back at step 1 and must have requested a
        // fresh captcha.
        assertTrue(phone.waitFor(() -> phone.find("edt_captcha") != null && !before.equals(procId), 5000));
        assertEquals("会话失效请重试", toast());
        assertTrue(phone.top() instanceof FindPwdActivity);
        assertTrue(server.captcha(procId) != null);
    }

    @Test
    public void changePassword() {
        GameActivity game = game();
        String account = newAccount();
        // An SMS-made account has no password yet, so one is set first for the change screen's
        // current-password field to match.
        AccountMgr.getInstance().requestSettingLoginPassword(TAG, UtilsMD5.getMD5String("Old12345"));
        assertTrue(phone.waitFor(() -> pwdSet, 5000));
        LoginHelper.startChangePwd(game);
        // Lets the started ChangePwdActivity come up before fields are typed into it.
        phone.idle();
        phone.type("tv_cur", "Old12345");
        phone.type("tv_new", "New12345");
        phone.type("tv_confirm", "New12345");
        phone.click("tv_submit");
        assertTrue(gone(ChangePwdActivity.class));
        assertEquals("密码修改成功", toast());
        assertTrue(login(account, UtilsMD5.getMD5String("New12345"), null) != null);
    }

    @Test
    public void mismatchedNewPasswordIsRefused() {
        LoginHelper.startChangePwd(game());
        phone.idle();
        phone.type("tv_cur", "Old12345");
        phone.type("tv_new", "New12345");
        // Differs from the new password only in its last character; the check runs on the device
        // before any request.
        phone.type("tv_confirm", "New12346");
        phone.click("tv_submit");
        assertEquals("新密码两次输入不一致", toast());
        assertTrue(phone.top() instanceof ChangePwdActivity);
        // Submit stays enabled after a local refusal, so the user can correct the fields and try
        // again.
        assertTrue(phone.need("tv_submit").isEnabled());
    }

    @Test
    public void bindPhone() {
        GameActivity game = game();
        newAccount();
        LoginHelper.startBind(game);
        // The screen loads the contact tip when it opens; the field appears once that reply is
        // shown.
        assertTrue(phone.waitFor(() -> phone.find("tv_tip_qq") != null, 5000));
        assertTrue(phone.text("tv_tip_qq").contains("800012345"));
        // Prefix 1768 instead of newAccount's 1769, so the bound number can never equal an account
        // already made.
        String number = String.format("1768%07d", (System.currentTimeMillis() * 10 + seq++) % 10000000);
        phone.type("tv_phone", number);
        phone.click("tv_getvcode");
        assertTrue(phone.waitFor(() -> server.smsCode(number) != null, 5000));
        phone.type("tv_vcode", server.smsCode(number));
        phone.click("tv_submit");
        assertTrue(gone(BindActivity.class));
        assertEquals("关联成功，您以后可以用" + number + "登录", toast());
    }

    @Test
    public void failedContactReplyIsAFailure() {
        // LoginUri.CONTACTS_BRIEF_URL is static and shared by all tests, so the original is
        // restored in finally even when an assertion fails.
        String url = LoginUri.CONTACTS_BRIEF_URL;
        try {
            // One path the server does not serve and one it serves with a reply that is not
            // contact data; both must count as failure.
            for (String path : new String[]{"/no/such/path", "/online/notice"}) {
                contactOk = null;
                LoginUri.CONTACTS_BRIEF_URL = server.baseUrl() + path;
                BindActivity bind = phone.launch(BindActivity.class);
                assertTrue(phone.waitFor(() -> contactOk != null, 5000));
                assertFalse(contactOk);
                // On a failed contact reply the tip stays hidden rather than showing empty or
                // partial text.
                assertEquals(View.GONE, bind.findViewById(HResources.id("tv_tip_qq")).getVisibility());
                // Finished and idled so the next iteration's launch starts a new screen with a new
                // request.
                bind.finish();
                phone.idle();
            }
        } finally {
            LoginUri.CONTACTS_BRIEF_URL = url;
        }
    }

    @Test
    public void failedCodeCheckClosesTheProgressDialog() {
        LoginHelper.startBind(game());
        phone.idle();
        // startBind leaves BindActivity on top after idle; the cast reaches its mDialog field.
        BindActivity bind = (BindActivity) phone.top();
        phone.type("tv_phone", "17600000000");
        // A code the server never issued for this number, so the check fails on the server.
        phone.type("tv_vcode", "000000");
        phone.click("tv_submit");
        assertTrue(phone.waitFor(() -> "验证码错误或已过期".equals(toast()), 5000));
        // The progress dialog opened for the check must be closed when the check fails.
        assertFalse(bind.mDialog.isDialogShowing());
        assertTrue(phone.need("tv_submit").isEnabled());
    }

    @Test
    public void identify() {
        GameActivity game = game();
        newAccount();
        LoginHelper.startIdentify(game);
        phone.idle();
        phone.type("tv_name", "测试");
        // An 18-digit ID number, a length the client accepts.
        phone.type("tv_num", "110101199001011234");
        phone.click("tv_submit");
        assertTrue(gone(IdentifyActivity.class));
        assertTrue(GameActivity.HEARD.contains("identify true 认证成功"));
        assertTrue(Session.sharedSession().isRealNameAuthed());
    }

    @Test
    public void identifyWithTheTokenOfARefusedLogin() {
        GameActivity game = game();
        assertNull(login("minor10", UtilsMD5.getMD5String("Minor0010"), null));
        // Starts identification with the refused login's token instead of a session, since no
        // login succeeded.
        LoginHelper.startIdentify(game, identifyToken);
        phone.idle();
        // minor10's own real-name record, so the server's data stays as it was
        phone.type("tv_name", "李小树");
        phone.type("tv_num", "110101201501011235");
        phone.click("tv_submit");
        assertTrue(gone(IdentifyActivity.class));
        assertTrue(GameActivity.HEARD.contains("identify true 认证成功"));
    }

    @Test
    public void idNumberOfTheWrongLengthIsRefused() {
        LoginHelper.startIdentify(game());
        phone.idle();
        phone.type("tv_name", "测试");
        // 17 digits, so the client's length check refuses it before any request is sent.
        phone.type("tv_num", "11010119900101123");
        phone.click("tv_submit");
        assertEquals("身份证号码长度必须是15或者18位", toast());
        // Gives any wrongly started request time to finish, so the two checks below would catch
        // it.
        phone.settle(300);
        assertTrue(phone.top() instanceof IdentifyActivity);
        assertTrue(GameActivity.HEARD.isEmpty());
    }

    @Test
    public void webPages() {
        game();
        String url = server.baseUrl() + "/online/notice";
        LoginHelper.startWebActivity(url, "公告");
        phone.idle();
        assertTrue(phone.top() instanceof WebActivity);
        // The web view of the fragment on top must have loaded exactly the URL passed in.
        assertEquals(url, shadowOf(webView()).getLastLoadedUrl());
        phone.click("iv_close");
        // Called on the new top activity once the web page closed; the VIP page opens in
        // RootActivity.
        LoginHelper.startVip(phone.top());
        phone.idle();
        assertTrue(phone.top() instanceof RootActivity);
        // RootActivity's web view has loaded nothing yet, so its last loaded URL is null.
        assertNull(shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void webPagesGetTheIntentAndKeepTheirFragmentWhenRecreated() {
        game();
        String url = server.baseUrl() + "/online/notice";
        for (Class<? extends FragmentActivity> c : Arrays.asList(WebActivity.class, RootActivity.class)) {
            // The page classes read the fragment class name and its URL from these two intent
            // extras.
            Intent intent = new Intent(phone.top(), c).putExtra("fragment", WebFragment.class.getName()).putExtra("KEY_URL", url);
            ActivityController<? extends FragmentActivity> page = Robolectric.buildActivity(c, intent).setup();
            Fragment f = page.get().getSupportFragmentManager().findFragmentById(HResources.id("container"));
            assertEquals(url, f.getArguments().getString("KEY_URL"));
            // Marks the arguments bundle; if it survives recreate, the fragment was restored
            // rather than built again from the intent.
            f.getArguments().putString("mark", "restored");
            page.recreate();
            f = page.get().getSupportFragmentManager().findFragmentById(HResources.id("container"));
            assertEquals("restored", f.getArguments().getString("mark"));
            // Tears the page down so it does not stay alive for the next class or test.
            page.pause().stop().destroy();
        }
    }

    @Test
    public void codeCountdownShowsOpaqueColours() {
        TextView button = new TextView(game());
        MyCountTimer timer = new MyCountTimer(button, HResources.string("hlx_vcode"), Color.RED, Color.BLUE);
        // A tick with 30000 left switches the button to the counting colour, the fourth
        // constructor argument.
        timer.onTick(30000);
        assertEquals(Color.BLUE, button.getCurrentTextColor());
        // onFinish restores the idle colour, the third constructor argument.
        timer.onFinish();
        assertEquals(Color.RED, button.getCurrentTextColor());
    }

    private WebView webView() {
        // Reads the container fragment of whatever activity is on top, so the top must be a
        // FragmentActivity showing a WebFragment.
        WebFragment f = (WebFragment) ((FragmentActivity) phone.top()).getSupportFragmentManager()
                .findFragmentById(HResources.id("container"));
        // The WebView is taken as the first child of the fragment's mWebHeader.
        return (WebView) f.mWebHeader.getChildAt(0);
    }

    @Test
    public void gameLogsOut() {
        game();
        loginAdult01();
        // Game buttons are found by their label text, not by view id.
        phone.click("注销");
        assertTrue(heard("logout"));
        // After the logout event the SDK reports no logged-in user.
        assertFalse(AccountMgr.getInstance().isLogin());
    }

    @Test
    public void gameVerifiesTheSession() {
        game();
        loginAdult01();
        phone.click("校验");
        assertTrue(heard("verify true adult01 检验成功"));
    }

    @Test
    public void gameIdentifiesAndReauthenticates() {
        game();
        newAccount();
        AccountMgr.getInstance().reauth("测试", "110101199001011234");
        assertTrue(phone.waitFor(() -> reauthOk != null, 5000));
        assertTrue(reauthOk);
        AccountMgr.getInstance().identify("测试", "110101199001011234");
        assertTrue(heard("identify true 认证成功"));
        assertTrue(Session.sharedSession().isRealNameAuthed());
    }

    @Test
    public void gameAsksForTheRealNameStatus() {
        game();
        loginAdult01();
        AccountMgr.getInstance().requestUserVerifyInfo();
        // The game prints the real-name result as the object's toString; these values are the
        // server's record for adult01.
        assertTrue(heard("realname UserVerification{age=35, verifyStatus=1, idType=1}"));
    }

    @Test
    public void gameAsksForUserDetails() {
        game();
        loginAdult01();
        UserCenter.get().getMyUserInfo(true);
        assertTrue(heard("my user true"));
        // Asks for another user's details by uid; the game echoes the uid it received.
        UserCenter.get().getUserInfo(10002L, true);
        assertTrue(heard("user true uid=10002"));
    }

    @Test
    public void gameSubmitsRoleData() {
        game();
        loginAdult01();
        // Counted first, because rows from earlier tests stay in the shared server list.
        int before = server.roles.size();
        phone.click("角色数据");
        assertTrue(phone.waitFor(() -> server.roles.size() > before, 5000));
        // The newest submitted role is checked, since earlier tests may have added others.
        Map<String, String> role = server.roles.get(server.roles.size() - 1);
        assertEquals("10001", role.get("uid"));
        assertEquals("勇士", role.get("role_name"));
        assertEquals("一区", role.get("zone_name"));
    }
}
