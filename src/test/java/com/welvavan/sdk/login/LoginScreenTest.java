/*
 * Drives the SDK login screens the way the sample GameActivity opens them, clicking and typing
 * through the phone helper by view-id name or visible text, then waiting on the game's HEARD list
 * or the SMS codes the server records. Each test starts from a cleared session, an unticked
 * protocol box and a freshly launched game, whose launch puts LoginNewActivity on top. The tests
 * cover the dialog form, password and SMS login, the welcome page for a stored session, choosing
 * and deleting remembered accounts, the protocol link, the first-login password step, the
 * phone-binding and real-name prompts, the refusal of a minor, cancelling and the empty-field
 * toasts. Results are read back from AccountMgr, Session, SessionStorage, AccountStorage, the
 * activity stack and the latest toast.
 */
package com.welvavan.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.douyupenghu.GameActivity;
import com.welvavan.douyupenghu.Phone;
import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkTestBase;
import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.login.ui.BindActivity;
import com.welvavan.sdk.login.ui.FindPwdActivity;
import com.welvavan.sdk.login.ui.IdentifyActivity;
import com.welvavan.sdk.login.ui.LoginNewActivity;
import com.welvavan.sdk.login.utils.SessionStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen as the example game opens it, against the stand-in server (issue 5). */
public class LoginScreenTest extends SdkTestBase {
    /**
     * Prefix of the line GameActivity adds to HEARD after a successful login; the trailing space
     * keeps it from matching longer words.
     */
    private static final String OK = "login OK ";
    /**
     * Launched anew before every test.
     */
    private GameActivity game;

    @Before
    public void openTheGame() {
        // the session and the protocol choice outlive a test (SdkPref and AccountStorage are static)
        Session.sharedSession().clear();
        // Unticking the stored protocol choice makes every test tick it itself; a choice left over
        // from another test would hide the refusal toast that U9 expects.
        SessionStorage.shareInstance().setUserLoginProtocolCheck(false);
        game = phone.launch(GameActivity.class);
    }

    /**
     * Scans for up to 5000 ms for any heard line starting with the prefix.
     */
    private boolean heard(final String prefix) {
        return phone.waitFor(() -> {
            // Iterating over a copy keeps a line added during the scan from breaking the loop.
            for (String s : new ArrayList<>(GameActivity.HEARD)) if (s.startsWith(prefix)) return true;
            return false;
        }, 5000);
    }

    /**
     * The protocol box is ticked first, then the password tab is chosen so the account and
     * password fields exist before typing into them.
     */
    private void acceptAndLogin(String account, String pwd) {
        phone.click("rly_login_protocol");
        phone.click("tv_password_login");
        phone.type("edt_account_number", account);
        phone.type("edt_password", pwd);
        phone.click("tv_login");
    }

    /**
     * The server records the code it would text to the number; the test waits for it and types
     * that code instead of reading a real SMS.
     */
    private String smsCode(String number) {
        phone.type("edt_phone_number", number);
        phone.click("btn_vcode");
        assertTrue(phone.waitFor(() -> server.smsCode(number) != null, 5000));
        return server.smsCode(number);
    }

    /**
     * The SMS tab must be chosen before smsCode types the number and before the code field can be
     * filled.
     */
    private void smsLogin(String number) {
        phone.click("tv_vcode_login");
        phone.type("edt_vcode", smsCode(number));
        phone.click("tv_login");
    }

    private static String freshPhone() {
        // The remainder of the clock value, zero-padded to eight digits, gives a number the server
        // has not seen, for example 13901234567 from a remainder of 1234567.
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    private boolean onTop(Class<? extends Activity> c) {
        return c.isInstance(phone.top());
    }

    private boolean inStack(Class<? extends Activity> c) {
        for (Activity a : phone.stack) if (c.isInstance(a)) return true;
        return false;
    }

    /**
     * With finishOnTouch true the form can be dismissed by back or an outside touch, which U14
     * relies on.
     */
    private void reopen(boolean finishOnTouch) {
        LoginHelper.startLogin(game, finishOnTouch);
        // Idling lets the started activity come to the top before it is checked.
        phone.idle();
        assertTrue(onTop(LoginNewActivity.class));
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void C2_theGameOpensTheLoginFormAsADialog() {
        assertTrue(onTop(LoginNewActivity.class));
        // A floating window means the form is themed as a dialog over the game.
        assertTrue(phone.top().getWindow().isFloating());
        assertNotNull(phone.find("tv_login"));
        assertNotNull(phone.find("rly_login_protocol"));
    }

    @Test
    public void C3_theGameHearsLoginThenLogout() {
        acceptAndLogin("adult01", "Adult0001");
        assertTrue(heard(OK));
        // Clicks the game's button with that visible text, which logs the user out through the
        // SDK.
        phone.click("注销");
        assertTrue(heard("logout"));
        assertFalse(AccountMgr.getInstance().isLogin());
    }

    @Test
    public void C4_theGameReadsStateTokenAndUser() {
        assertFalse(AccountMgr.getInstance().isLogin());
        acceptAndLogin("adult01", "Adult0001");
        assertTrue(heard(OK));
        assertTrue(AccountMgr.getInstance().isLogin());
        assertEquals(10001, AccountMgr.getInstance().getToken().uid);
        // The token key handed to the game must equal the key the session stores.
        assertEquals(Session.sharedSession().getToken(), AccountMgr.getInstance().getToken().key);
        assertEquals(10001, AccountMgr.getInstance().getLoginUserInfo().uid);
    }

    @Test
    public void C7_headlessAutoLoginAnswersWithTheSession() {
        final List<Object[]> got = new ArrayList<>();
        CallbackHandler h = new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_PRE_LOGIN)
            public void onAuto(String tag, SessionInfo info) {
                got.add(new Object[]{tag, info});
            }
        };
        EventNotifyCenter.add(SdkEvent.class, h);
        AccountMgr.getInstance().autoLogin("game");
        assertTrue(phone.waitFor(() -> got.size() == 1, 5000));
        assertNull(got.get(0)[1]);
        acceptAndLogin("adult01", "Adult0001");
        assertTrue(heard(OK));
        AccountMgr.getInstance().autoLogin("game");
        assertTrue(phone.waitFor(() -> got.size() == 2, 5000));
        EventNotifyCenter.remove(h);
        SessionInfo info = (SessionInfo) got.get(1)[1];
        assertEquals("game", got.get(1)[0]);
        assertTrue(info.isSucc());
        assertEquals(10001, info.user.uid);
    }

    @Test
    public void U1_welcomePageLogsInWithTheStoredSession() {
        acceptAndLogin("adult01", "Adult0001");
        assertTrue(heard(OK));
        GameActivity.HEARD.clear();
        // only the session file is left
        SessionStorage.shareInstance().clearToken("adult01");
        reopen(false);
        // The welcome page shows the account of the stored session.
        assertEquals("adult01", phone.text("tv_account"));
        phone.click("tv_auto_login");
        assertTrue(heard(OK));
        // After the welcome page logs in, no login activity is left in the stack.
        assertFalse(inStack(LoginNewActivity.class));
        assertTrue(AccountMgr.getInstance().isLogin());
    }

    @Test
    public void U2_anotherAccountLeavesTheWelcomePage() {
        acceptAndLogin("adult01", "Adult0001");
        assertTrue(heard(OK));
        reopen(false);
        phone.click("tv_other_account_login");
        // Leaving the welcome page removes its auto-login button and shows the normal form.
        assertNull(phone.find("tv_auto_login"));
        assertNotNull(phone.find("tv_login"));
    }

    @Test
    public void U3_theModeTabsSwitchForms() {
        phone.click("tv_password_login");
        assertNotNull(phone.find("edt_account_number"));
        assertNotNull(phone.find("tv_forget_password"));
        assertEquals("登录", phone.text("tv_login"));
        phone.click("tv_vcode_login");
        assertNotNull(phone.find("edt_phone_number"));
        assertNull(phone.find("tv_forget_password"));
        assertEquals("验证登录", phone.text("tv_login"));
    }

    @Test
    public void U4_getCodeSendsAnSmsAndCountsDown() {
        phone.click("tv_vcode_login");
        smsCode(freshPhone());
        // Once the code is sent the button label changes to a countdown ending in "s".
        assertTrue(phone.waitFor(() -> phone.text("btn_vcode").endsWith("s"), 3000));
        // A five-digit number fails validation, so a toast is shown and no code is sent.
        phone.type("edt_phone_number", "12345");
        phone.click("btn_vcode");
        assertEquals("请输入合法的手机号", toast());
    }

    @Test
    public void U5_smsLoginWithAKnownPhone() {
        phone.click("rly_login_protocol");
        // 13800000001 belongs to uid 10001 on the server; the phone is then remembered as the
        // latest number and SMS as the login option.
        smsLogin("13800000001");
        assertTrue(heard(OK));
        assertEquals("13800000001", SessionStorage.shareInstance().getLatestLoginPhoneNumber());
        assertTrue(SessionStorage.shareInstance().getLoginOptionIsPhoneVcode());
        assertEquals(10001, AccountMgr.getInstance().getLoginUserInfo().uid);
    }

    @Test
    public void U6_passwordLoginIsRemembered() {
        acceptAndLogin("adult01", "Adult0001");
        assertTrue(heard(OK));
        assertFalse(inStack(LoginNewActivity.class));
        assertFalse(inStack(IdentifyActivity.class));
        String md5 = UtilsMD5.getMD5String("Adult0001");
        // Both stores keep the account with the MD5 of its password, never the typed text.
        assertTrue(has(SessionStorage.shareInstance().loadAccount(), "adult01", md5));
        assertTrue(has(AccountStorage.shareInstance().loadAccount(), "adult01", md5));
        assertFalse(SessionStorage.shareInstance().getLoginOptionIsPhoneVcode());
        // the remembered accounts and the session stay in the app's private storage, the token out of the log
        assertTrue(AppConfig.getInstance().getGameDir().startsWith(Phone.app().getDataDir().getPath()));
        String token = Session.sharedSession().getToken();
        // No log line may contain the session token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(token));
    }

    @Test
    public void aRenamedAccountIsRememberedOnceUnderTheNewName() {
        // The same 32-character hash goes into both stores under the old name.
        AccountStorage.shareInstance().saveAccount("old01", "0123456789abcdef0123456789abcdef", "HLX SDK");
        SessionStorage.shareInstance().saveAccount("old01", "0123456789abcdef0123456789abcdef", "HLX SDK");
        // The two replaceAccount methods take the new and old names in opposite orders; both calls
        // rename old01 to new01, as the loop below checks.
        AccountStorage.shareInstance().replaceAccount("new01", "old01");
        SessionStorage.shareInstance().replaceAccount("old01", "new01");
        for (List<AccountStorage.AccountItem> list : Arrays.asList(AccountStorage.shareInstance().loadAccount(),
                SessionStorage.shareInstance().loadAccount())) {
            assertTrue(has(list, "new01", "0123456789abcdef0123456789abcdef"));
            // A null password matches the account under any password, so old01 must be gone
            // entirely.
            assertFalse(has(list, "old01", null));
        }
    }

    /**
     * Matches on account name, and on password too unless pwd is null.
     */
    private static boolean has(List<AccountStorage.AccountItem> list, String account, String pwd) {
        for (AccountStorage.AccountItem i : list) if (i.account.equals(account) && (pwd == null || pwd.equals(i.pwd))) return true;
        return false;
    }

    @Test
    public void U7_chooseARememberedAccount() {
        // One account goes only into SessionStorage and the other only into AccountStorage; the
        // drop-down must list both.
        SessionStorage.shareInstance().saveAccount("adult02", UtilsMD5.getMD5String("Adult0002"), "HLX SDK");
        AccountStorage.shareInstance().saveAccount("adult01", UtilsMD5.getMD5String("Adult0001"), "HLX SDK");
        reopen(false);
        phone.click("rly_login_protocol");
        phone.click("tv_password_login");
        phone.click("ic_arrow");
        assertNotNull(phone.find("adult02"));
        phone.click("adult01");
        assertEquals("adult01", phone.text("edt_account_number"));
        // The password field shows a fixed mask rather than the stored hash, and the login below
        // still succeeds without the real password being typed.
        assertEquals("12345678", phone.text("edt_password"));
        phone.click("tv_login");
        assertTrue(heard(OK));
        assertEquals("adult01", Session.sharedSession().getLatestAccount());
    }

    @Test
    public void U8_deleteARememberedAccountAfterConfirming() {
        // The nanoTime suffix gives a name that no earlier test or run has saved.
        String gone = "gone" + System.nanoTime();
        SessionStorage.shareInstance().saveAccount(gone, "0123456789abcdef0123456789abcdef", "HLX SDK");
        AccountStorage.shareInstance().saveAccount(gone, "0123456789abcdef0123456789abcdef", "HLX SDK");
        reopen(false);
        phone.click("tv_password_login");
        phone.click("ic_arrow");
        // The account's text view sits two levels below its row, so climbing two parents reaches
        // the row holding its delete icon.
        View del = ((View) phone.need(gone).getParent().getParent()).findViewById(idOf("ic_del"));
        del.performClick();
        phone.idle();
        // The confirmation dialog names the account; cancelling must leave it stored.
        assertTrue(phone.text("message").contains(gone));
        phone.click("取消");
        assertTrue(has(AccountStorage.shareInstance().loadAccount(), gone, null));
        del.performClick();
        phone.idle();
        phone.click("确定");
        ListView list = (ListView) phone.need("menulist");
        // After confirming, neither the drop-down list nor either store may still hold the
        // account.
        for (int i = 0; i < list.getCount(); i++) assertNotEquals(gone, ((AccountStorage.AccountItem) list.getItemAtPosition(i)).account);
        assertFalse(has(SessionStorage.shareInstance().loadAccount(), gone, null));
        assertFalse(has(AccountStorage.shareInstance().loadAccount(), gone, null));
    }

    private static int idOf(String name) {
        // Turns a view-id name into the resource id used by findViewById.
        return Phone.app().getResources().getIdentifier(name, "id", Phone.app().getPackageName());
    }

    @Test
    public void U9_theProtocolMustBeAcceptedAndItsLinkOpens() {
        phone.click("tv_password_login");
        phone.type("edt_account_number", "adult01");
        phone.type("edt_password", "Adult0001");
        phone.click("tv_login");
        // With the protocol box unticked, pressing login only shows this toast.
        assertEquals("你必须同意弈聚坊游戏许可及服务协议才能登陆", toast());
        TextView tv = (TextView) phone.need("tv_login_protocol");
        ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class)[0].onClick(tv);
        Intent web = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(LoginUri.PROTOCOL_LICENSE_URL, web.getDataString());
        phone.click("rly_login_protocol");
        // Ticking the box is saved in SessionStorage, so the second press of login goes through.
        assertTrue(SessionStorage.shareInstance().getUserLoginProtocolCheck());
        phone.click("tv_login");
        assertTrue(heard(OK));
    }

    @Test
    public void U10_setAPasswordOrSkipItAfterTheFirstSmsLogin() {
        String first = freshPhone();
        phone.click("rly_login_protocol");
        smsLogin(first);
        // A number the server has not seen leads to the page for setting a first password.
        assertTrue(phone.waitFor(() -> phone.find("edt_setting_password") != null, 5000));
        phone.type("edt_setting_password", "Secret123");
        phone.click("tv_setting_password_confirm");
        assertTrue(heard(OK));
        GameActivity.HEARD.clear();
        reopen(false);
        phone.click("tv_other_account_login");
        phone.click("tv_password_login");
        // The password just set then works for password login with the phone number as the
        // account.
        phone.type("edt_account_number", first);
        phone.type("edt_password", "Secret123");
        phone.click("tv_login");
        assertTrue(heard(OK));
        GameActivity.HEARD.clear();
        reopen(false);
        phone.click("tv_other_account_login");
        smsLogin(freshPhone());
        // A second new number takes the skip path, which shows a tip page that must be confirmed
        // before the login completes.
        assertTrue(phone.waitFor(() -> phone.find("tv_setting_password_ignore") != null, 5000));
        phone.click("tv_setting_password_ignore");
        assertTrue(phone.text("tv_ignore_setting_password_tip").startsWith("您可以在弈聚坊APP"));
        phone.click("tv_ignore_setting_password_confirm");
        assertTrue(heard(OK));
    }

    @Test
    public void U11_bindPhoneSuggestionOpensBindingAndItsResultLogsIn() {
        acceptAndLogin("adult02", "Adult0002");
        assertTrue(phone.waitFor(() -> phone.find("tv_bind_phone_confirm") != null, 5000));
        // adult02 is offered phone binding, and the page shows its account number; the game hears
        // nothing until the prompt is answered.
        assertEquals("8810002", phone.text("tv_bind_phone_account"));
        assertTrue(GameActivity.HEARD.isEmpty());
        phone.click("tv_bind_phone_confirm");
        assertTrue(onTop(BindActivity.class));
        // Finishing BindActivity with BIND_RES_CODE stands for a successful binding, which
        // completes the login and closes the form.
        phone.top().setResult(LoginHelper.ActivityCode.BIND_RES_CODE);
        phone.top().finish();
        phone.idle();
        assertTrue(heard(OK));
        assertFalse(inStack(LoginNewActivity.class));
    }

    @Test
    public void U13_realNamePromptAfterLoginWithoutRealName() {
        acceptAndLogin("adult02", "Adult0002");
        // adult02 has no real name on record, so IdentifyActivity is opened after login.
        assertTrue(phone.waitFor(() -> inStack(IdentifyActivity.class), 5000));
        assertFalse(Session.sharedSession().isRealNameAuthed());
        phone.click("tv_bind_phone_ignore");
        assertTrue(heard(OK));
        // Skipping the binding finishes the login, but the real-name screen stays in the stack.
        assertTrue(inStack(IdentifyActivity.class));
    }

    @Test
    public void U12_refusedMinorSeesTheTipWithTheIdentifyRow() {
        acceptAndLogin("minor10", "Minor0010");
        // The server refuses this minor, so the game hears ERR_CLIENT and a tip is shown without
        // logging in.
        assertTrue(heard("login ERR_CLIENT"));
        assertTrue(phone.text("tv_msg").startsWith("根据国家防沉迷规定，未满12周岁"));
        assertFalse(AccountMgr.getInstance().isLogin());
        phone.click("ll_identify_idcard");
        assertTrue(onTop(IdentifyActivity.class));
        // The identify row hands IdentifyActivity a non-empty token extra.
        assertFalse(phone.top().getIntent().getStringExtra("PARAM_IDENTIFY_TOKEN").isEmpty());
    }

    @Test
    public void U14_backKeyOrOutsideTouchCancels() {
        // The form as the game first opens it ignores back and reports nothing to the game.
        phone.back();
        assertTrue(onTop(LoginNewActivity.class));
        assertTrue(GameActivity.HEARD.isEmpty());
        reopen(true);
        Activity login = phone.top();
        phone.back();
        assertTrue(heard("login ERR_USER_CANCLE"));
        assertTrue(login.isFinishing());
        GameActivity.HEARD.clear();
        reopen(true);
        login = phone.top();
        // An ACTION_OUTSIDE touch stands for a tap outside the dialog.
        login.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(heard("login ERR_USER_CANCLE"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void U15_forgotPasswordOpensFindPassword() {
        phone.click("tv_password_login");
        phone.click("tv_forget_password");
        assertTrue(onTop(FindPwdActivity.class));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        acceptAndLogin("adult01", "nope1234");
        assertTrue(heard("login ERR_CLIENT"));
        // The server's own message is toasted and the form stays open for another try.
        assertEquals("账号或密码错误", toast());
        assertTrue(onTop(LoginNewActivity.class));
        assertFalse(AccountMgr.getInstance().isLogin());
    }

    @Test
    public void emptyFieldsAreToastedAndNothingIsSent() {
        phone.click("rly_login_protocol");
        phone.click("tv_vcode_login");
        phone.type("edt_phone_number", "");
        phone.click("tv_login");
        assertEquals("手机号不能为空", toast());
        phone.type("edt_phone_number", "13800000001");
        phone.type("edt_vcode", "");
        phone.click("tv_login");
        assertEquals("验证码不能为空", toast());
        phone.click("tv_password_login");
        phone.type("edt_account_number", "");
        phone.click("tv_login");
        assertEquals("账号不能为空", toast());
        phone.type("edt_account_number", "adult01");
        phone.type("edt_password", "");
        phone.click("tv_login");
        assertEquals("密码不能为空", toast());
        // Waiting 300 ms gives any request that was wrongly sent time to answer before HEARD is
        // checked.
        phone.settle(300);
        assertTrue(GameActivity.HEARD.isEmpty());
    }
}
