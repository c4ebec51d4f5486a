/*
 * Drives the pay flow in Robolectric, from the game's buy call to the result the game hears. Each
 * test logs in through the login screen, starts an order with buy, taps through the sheet, then
 * reads GameActivity.HEARD for a line ending in "order=" plus the order number. buy sets orderNo,
 * which heard, heardPay and queries all compare against, so buy must run before them. upAWhile and
 * clockUntil move the main looper's clock forward to get past time rules and result polling. The
 * server's records (orderQueries, lockedCoupons, setPaid) show what the client asked for and what
 * it left locked.
 */
package com.welvavan.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welvavan.douyupenghu.GameActivity;
import com.welvavan.sdk.SdkTestBase;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.login.utils.SessionStorage;
import com.welvavan.sdk.pay.ui.PayActivity;
import com.welvavan.sdk.pay.ui.PayIdentifyActivity;
import com.welvavan.sdk.pay.ui.WapPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay (issue 7): from PayMgr.goToPayActivity, as the example game calls it, to the 1033 the game hears. */
public class PayFlowTest extends SdkTestBase {
    /**
     * Static, so it outlives each test instance and keeps growing: each upAWhile adds one minute
     * to the uptime it aims for.
     */
    private static long upTime;
    private GameActivity game;
    private String orderNo;

    @Before
    public void openTheGame() {
        // Cleared before launch so messages and a session left by the previous test cannot satisfy
        // this test's checks.
        GameActivity.HEARD.clear();
        Session.sharedSession().clear();
        // The flag is reset to false first, so the click on rly_login_protocol below starts from
        // the same state in every test.
        SessionStorage.shareInstance().setUserLoginProtocolCheck(false);
        game = phone.launch(GameActivity.class);
        phone.click("rly_login_protocol");
    }

    @After
    public void logOut() {
        Session.sharedSession().clear();
        SessionStorage.shareInstance().setUserLoginProtocolCheck(false);
    }

    private void login(String account, String pwd) {
        // Cleared so the "login OK" checked below comes from this login and not from an earlier
        // one in the same test, as in U40 after a logout.
        GameActivity.HEARD.clear();
        phone.click("tv_password_login");
        phone.type("edt_account_number", account);
        phone.type("edt_password", pwd);
        phone.click("tv_login");
        assertTrue(heard("login OK"));
    }

    private boolean heard(final String prefix) {
        return phone.waitFor(() -> {
            // Iterates a copy, so an entry the game adds during the loop cannot break the
            // iteration; the match is on a prefix, so text after it is allowed.
            for (String s : new ArrayList<>(GameActivity.HEARD)) if (s.startsWith(prefix)) return true;
            return false;
        }, 5000);
    }

    private boolean heardPay() {
        // Checks once without waiting; tests use it to show that no result for the current order
        // has arrived yet.
        return GameActivity.HEARD.toString().contains("order=" + orderNo);
    }

    /** The game's buy call; waits for the screen it opens. */
    private void buy(String amount, final Class<?> screen) {
        // Each buy gets its own order number, so a repeat buy in the same test can be told apart
        // from the one before it.
        orderNo = PayMgr.getOutTradeNo();
        PayMgr.getInstance().goToPayActivity(game, new OrderInfo("金币", amount + "元金币", amount, orderNo, "1001", "0", null, null));
        // The screen class tells which branch the SDK took: PayIdentifyActivity when real-name
        // checking comes first, PayActivity for the sheet.
        assertTrue(phone.waitFor(() -> screen.isInstance(phone.top()), 5000));
    }

    private boolean toast(final String text) {
        // Only the latest toast is compared, so an earlier identical toast would also pass; tests
        // call ShadowToast.reset before a second check of the same text.
        return phone.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 30000);
    }

    private String drawable(String id) {
        // Maps the ImageView's drawable back to the name of the resource it was created from, so
        // tests compare names such as "hlx_ic_pay_checked".
        return phone.top().getResources().getResourceEntryName(shadowOf(((ImageView) phone.need(id)).getDrawable()).getCreatedFromResId());
    }

    private boolean shown(String id) {
        return phone.find(id) != null;
    }

    /** Lets the phone's clock run in 100 ms steps until cond holds; returns the time it took on that clock. */
    private long clockUntil(final Callable<Boolean> cond) {
        long start = SystemClock.uptimeMillis();
        assertTrue(phone.waitFor(() -> {
            if (cond.call()) return true;
            // Each failed poll moves the looper clock 100 ms, so the returned time counts in 100
            // ms steps; for example, 1500 means at least 15 failed polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return false;
        }, 10000));
        return SystemClock.uptimeMillis() - start;
    }

    private int queries() {
        // Counts a copy of the server's list, because queries can arrive while it is being
        // counted.
        return Collections.frequency(new ArrayList<>(server.orderQueries), orderNo);
    }

    /** The H5 page loads as a phone's WebView would load it (Robolectric's WebView fetches nothing). */
    private String loadWapPage() throws Exception {
        String url = shadowOf((WebView) phone.need("syf_web")).getLastLoadedUrl();
        // The URL must be the WeChat H5 address with a query string; its text is then fetched
        // directly from that address.
        assertTrue(url, url.startsWith(PayUri.WEIXIN_URL + "?"));
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes the whole stream one token, so next() returns the full
            // page.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * PayTask answers 5000 (重复请求) to a call within 3 s of its last one by SystemClock.elapsedRealtime, and
     * Robolectric's clock starts near 0 in every test: the phone has been up a while, longer each time.
     */
    private void upAWhile() {
        upTime += 60000;
        // Example: on the first call upTime is 60000, and with elapsedRealtime at 200 the looper
        // idles 59800 ms; Math.max keeps the step at least 5000 ms, past the 3 s window, even when
        // upTime is behind the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(5000, upTime - SystemClock.elapsedRealtime())));
    }

    @Test
    public void C12_theGamesPayButtonOpensTheSheet_butNotWhenTheChannelRequestFails() {
        login("adult01", "Adult0001");
        phone.click("支付");
        assertTrue(phone.waitFor(() -> phone.top() instanceof PayActivity, 5000));
        // The amount comes from the game's own pay button, not from buy.
        assertEquals("¥30.00", phone.text("tv_amount"));
        phone.click("iv_close");
        // logged out, the request fails: a toast, and no sheet built from the last order's reply
        phone.click("注销");
        phone.click("支付");
        assertTrue(toast("网络出错了，请重试"));
        assertFalse(phone.top() instanceof PayActivity);
    }

    @Test
    public void U37_realNameFirstThenThePaySheet_andAPaidOrder() throws Exception {
        // "139" plus eight digits from nanoTime gives a number that earlier runs are unlikely to
        // have used, so this login goes through the set-password prompt handled below.
        String number = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        phone.click("tv_vcode_login");
        phone.type("edt_phone_number", number);
        phone.click("btn_vcode");
        assertTrue(phone.waitFor(() -> server.smsCode(number) != null, 5000));
        phone.type("edt_vcode", server.smsCode(number));
        phone.click("tv_login");
        assertTrue(phone.waitFor(() -> shown("tv_setting_password_ignore"), 5000));
        phone.click("tv_setting_password_ignore");
        phone.click("tv_ignore_setting_password_confirm");
        assertTrue(heard("login OK"));

        // This user has no real name yet, so buy must open the identify screen; backing out
        // reports ERR_NEED_IDENTIFY for that order.
        buy("12.00", PayIdentifyActivity.class);
        phone.click("back");
        assertTrue(heard("pay ERR_NEED_IDENTIFY 必须实名认证后才能支付 order=" + orderNo));

        buy("12.00", PayIdentifyActivity.class);
        phone.type("tv_name", "周新");
        phone.type("tv_num", "110101199205061234");
        phone.click("tv_submit");
        assertTrue(phone.waitFor(() -> phone.top() instanceof PayActivity, 5000));
        // The total is shown with one decimal ("¥12.0"), unlike the two decimals of tv_amount.
        assertEquals("¥12.0", phone.text("tv_total_amount"));

        // the paid branch: the stand-in answers paid only when a test says so
        phone.click("微信支付");
        phone.click("tv_pay");
        assertTrue(phone.waitFor(() -> phone.top() instanceof WapPayActivity, 5000));
        // The page holds the order number, so the order reached the server before the result was
        // queried.
        assertTrue(loadWapPage().contains(orderNo));
        server.setPaid(true);
        try {
            phone.click("syf_back");
            assertTrue(heard("pay OK 支付成功 order=" + orderNo));
        } finally {
            // Reset in finally, so a failed assertion cannot leave orders answering paid for later
            // tests.
            server.setPaid(false);
        }
        // The first query already answered paid, so polling stops after one.
        assertEquals(1, queries());
    }

    @Test
    public void U38_theSheetShowsChannelsDiscountsAndTheTotal() {
        login("adult01", "Adult0001");
        buy("30.00", PayActivity.class);
        assertEquals("金币", phone.text("tv_subject"));
        assertEquals("¥30.00", phone.text("tv_amount"));
        assertEquals("支付宝", phone.text("tv_pay_channel_first"));
        assertEquals("微信支付", phone.text("tv_pay_channel_second"));
        assertEquals("-¥1.0", phone.text("tv_app_discount_amount"));
        // the best coupon (502, 6 yuan) is pre-selected, and it bans the VIP discount: 30 - 1 - 6
        assertEquals("-¥6", phone.text("tv_coupon_amount"));
        assertFalse(shown("tv_vip_discount_amount"));
        assertEquals("¥23.0", phone.text("tv_total_amount"));
        // the tapped channel is remembered and pre-selected next time
        phone.click("微信支付");
        assertEquals("weixin_h5", SessionStorage.shareInstance().getPayChannelRecord());
        phone.click("iv_close");
        buy("30.00", PayActivity.class);
        // weixin_h5 was recorded above, so the second row is pre-selected and the first is not.
        assertEquals("hlx_ic_pay_uncheck", drawable("iv_pay_channel_first"));
        assertEquals("hlx_ic_pay_checked", drawable("iv_pay_channel_second"));
    }

    @Test
    public void U39_aChosenCouponChangesTheDiscountsAndTheTotal() {
        login("adult01", "Adult0001");
        buy("30.00", PayActivity.class);
        phone.click("rly_coupon_container");
        assertTrue(shown("满30减5"));
        phone.click("cb_choice_coupon"); // the first usable one: 501, 5 yuan, VIP discount allowed
        assertFalse(shown("lv_coupon_list"));
        assertEquals("-¥5", phone.text("tv_coupon_amount"));
        assertEquals("VIP3专享折扣", phone.text("tv_vip_subject"));
        assertEquals("-¥0.9", phone.text("tv_vip_discount_amount"));
        assertEquals("¥23.1", phone.text("tv_total_amount")); // 30 - 0.9 VIP - 1 app - 5 coupon
    }

    @Test
    public void U40_restrictedPayment_isRefusedOrConfirmed() {
        // minor14 may not pay at all: the sheet shows the rule text and has no pay button, and
        // closing it cancels the order.
        login("minor14", "Minor0014");
        buy("12.00", PayActivity.class);
        assertEquals("根据国家防沉迷规定，未满16周岁的用户不能在游戏内充值。", phone.text("tv_msg"));
        assertFalse(shown("tv_pay"));
        phone.click("iv_close");
        assertTrue(heard("pay ERR_USER_CANCLE 用户取消支付 order=" + orderNo));
        assertFalse(phone.top() instanceof PayActivity);

        phone.click("注销");
        // After the logout the login screen is opened again by hand and the looper idled, so its
        // views exist before login types into them.
        AccountMgr.getInstance().goToLoginActivity(game, false);
        phone.idle();
        login("minor17", "Minor0017");
        buy("12.00", PayActivity.class);
        phone.click("tv_pay");
        // minor17 may pay only after confirming: 取消支付 cancels the order, 继续支付 goes on to the
        // WeChat page.
        assertTrue(phone.text("message").startsWith("您是未成年用户"));
        phone.click("取消支付");
        assertTrue(heard("pay ERR_USER_CANCLE 用户取消支付 order=" + orderNo));
        assertFalse(phone.top() instanceof PayActivity);

        buy("12.00", PayActivity.class);
        phone.click("微信支付");
        phone.click("tv_pay");
        phone.click("继续支付");
        assertTrue(phone.waitFor(() -> phone.top() instanceof WapPayActivity, 5000));
    }

    @Test
    public void U41_alipay_theLibraryAnswersAsWithoutTheAlipayApp_andTheCouponIsUnlocked() {
        login("adult01", "Adult0001");
        buy("30.00", PayActivity.class);
        phone.click("支付宝");
        // Moves the clock past the 3 s repeat window before each tap on tv_pay.
        upAWhile();
        phone.click("tv_pay"); // alipay_new, with coupon 502
        assertTrue(toast("用户取消或者系统错误。"));
        // A failed Alipay attempt must release coupon 502, which the order had locked.
        assertTrue(phone.waitFor(() -> server.lockedCoupons().isEmpty(), 5000));
        assertTrue(shown("tv_pay"));
        assertFalse(heardPay());
        phone.click("iv_close");

        // over 3000 yuan WeChat is not offered: the plain Alipay channel is second
        buy("5000.00", PayActivity.class);
        // Clears the first attempt's toast, which has the same text, so the check below needs a
        // new one.
        ShadowToast.reset();
        phone.click("支付宝（网页）");
        upAWhile();
        phone.click("tv_pay"); // jackyMa, with coupon 503
        assertTrue(toast("用户取消或者系统错误。"));
        assertTrue(phone.waitFor(() -> server.lockedCoupons().isEmpty(), 5000));
        assertFalse(heardPay());
    }

    @Test
    public void U42_wechatH5_fourUnpaidQueriesThenUnpaid_andTheCouponIsUnlocked() throws Exception {
        login("adult01", "Adult0001");
        buy("30.00", PayActivity.class);
        phone.click("微信支付");
        phone.click("tv_pay");
        assertTrue(phone.waitFor(() -> phone.top() instanceof WapPayActivity, 5000));
        // 23.0 = 30 - 1 app discount - 6 coupon; coupon 502 bans the VIP discount.
        assertTrue(loadWapPage().contains("应付金额：23.0"));
        assertEquals(orderNo, server.lockedCoupons().get(502L));

        phone.click("syf_back");
        assertTrue(phone.waitFor(() -> queries() == 1, 5000));
        for (int n = 2; n <= 4; n++) {
            final int k = n;
            assertFalse(heardPay());
            // Each of queries 2 to 4 must come at least 1500 ms of looper time after the one
            // before it, and no result may be heard in between.
            assertTrue(clockUntil(() -> queries() == k) >= 1500);
        }
        clockUntil(this::heardPay);
        assertTrue(heard("pay ERR_PAY_FAIL 未支付 order=" + orderNo));
        assertTrue(phone.waitFor(() -> server.lockedCoupons().isEmpty(), 5000));
        // Ten more looper seconds with no fifth query show that polling stopped after four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        phone.settle(100);
        assertEquals(4, queries());
    }

    @Test
    public void U43_freePay_whenTheCouponCoversAllOrMore_isAnsweredUnpaid() {
        login("adult01", "Adult0001");
        buy("6.00", PayActivity.class);
        // Coupon 502 covers all of 6 yuan, so the total is 0 and tv_pay takes the free-pay path.
        assertEquals("¥0.0", phone.text("tv_total_amount"));
        phone.click("tv_pay");
        assertTrue(toast("支付失败"));
        assertTrue(shown("tv_pay"));
        assertFalse(heardPay());
        // A failed free pay leaves no coupon locked.
        assertTrue(server.lockedCoupons().isEmpty());
        phone.click("iv_close");

        // coupon 701 (30 yuan), app 1 and VIP 0.31 cover more than 31: nothing to pay, not below zero
        phone.click("注销");
        AccountMgr.getInstance().goToLoginActivity(game, false);
        phone.idle();
        login("minor17", "Minor0017");
        buy("31.00", PayActivity.class);
        // 31 - 30 - 1 - 0.31 = -0.31, shown as ¥0.0 rather than a negative total.
        assertEquals("¥0.0", phone.text("tv_total_amount"));
        ShadowToast.reset();
        phone.click("tv_pay");
        phone.click("继续支付");
        assertTrue(toast("支付失败"));
        assertFalse(heardPay());
    }

    @Test
    public void U44_aCardResultTellsTheGameItsOrder_andOneWithoutACodeIsIgnored() {
        login("adult01", "Adult0001");
        buy("30.00", PayActivity.class);
        ShadowActivity sheet = shadowOf(phone.top());
        // Neither of the first two results carries respCode, and the sheet stays open after both.
        sheet.callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        sheet.callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("errorCode", "1"));
        assertTrue(phone.top() instanceof PayActivity);
        // respCode "00" is taken as paid and reported with this order's number.
        sheet.callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("respCode", "00"));
        assertTrue(heard("pay OK 支付成功 order=" + orderNo));
    }

    @Test
    public void U44_closeBackOrOutsideCancels() {
        login("adult01", "Adult0001");
        buy("30.00", PayActivity.class);
        phone.click("iv_close");
        assertTrue(heard("pay ERR_USER_CANCLE 用户取消支付 order=" + orderNo));

        buy("30.00", PayActivity.class);
        phone.back();
        assertTrue(heard("pay ERR_USER_CANCLE 用户取消支付 order=" + orderNo));

        buy("30.00", PayActivity.class);
        // A touch outside the window at (-10, -10); idle lets the cancel it causes run before
        // heard polls.
        phone.top().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        phone.idle();
        assertTrue(heard("pay ERR_USER_CANCLE 用户取消支付 order=" + orderNo));
        assertFalse(phone.top() instanceof PayActivity);
    }
}
