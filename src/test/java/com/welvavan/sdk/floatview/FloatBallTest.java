/*
 * Runs the example game against the StubServer, opens its floating ball with the game's button,
 * and drives the ball and its menu pages as a player would, checking windows, preferences, server
 * records and SDK state. Time moves in two ways: later advances the main looper's clock for
 * animations and timers, while openMenu lets real time pass because the ball spaces taps by the
 * wall clock. start logs a player in before the ball appears, and counter records the message-list
 * replies so that paging can be checked.
 */
package com.welvavan.sdk.floatview;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.douyupenghu.GameActivity;
import com.welvavan.douyupenghu.Phone;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkTestBase;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.login.ui.floatview.HlxFloatView;
import com.welvavan.sdk.login.utils.SessionStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating ball and its menu, created as the example game creates it, on the stand-in server. */
public class FloatBallTest extends SdkTestBase {
    /**
     * One entry per list reply heard by counter: "sys <start>" for each system-message page and
     * "notice" for each notice list.
     */
    private final List<String> replies = new ArrayList<>();
    private long lastTap;
    private final CallbackHandler counter = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_SYSMSG_LIST)
        public void onSysMsgList(boolean ok, NoticeList list, int start) {
            replies.add("sys " + start);
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_NOTICE_LIST)
        public void onNoticeList(boolean ok, NoticeList list) {
            replies.add("notice");
        }
    };

    @Before
    public void listen() {
        // Registered for each test and removed in closeTheGame, which JUnit runs before the base
        // class's closeGame.
        EventNotifyCenter.add(SdkEvent.class, counter);
    }

    @After
    public void closeTheGame() {
        EventNotifyCenter.remove(counter);
    }

    private void launchGame() {
        phone.launch(GameActivity.class);
    }

    // ---- the ball (U21-U23, U31, U34-U36) ----

    @Test
    public void creatingShowsBallBulletinAndMarqueeWhichHidesAfterItsTime() {
        launchGame();
        phone.click("悬浮窗");
        assertNotNull(ball());
        until("停服维护公告");
        until("HlxFloatMarqueeView");
        TextView marquee = (TextView) phone.need("HlxFloatMarqueeView");
        assertTrue(marquee.getText().toString().contains("1.新版本上线，登录即送金币x500！"));
        later(23000);
        assertNull(phone.find("HlxFloatMarqueeView"));
    }

    @Test
    public void dragSnapsToTheNearerEdgeIsSavedAndIdleDimsThenHalfHides() {
        start(null);
        HlxFloatView b = ball();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) b.getLayoutParams();
        int w = Phone.app().getResources().getDisplayMetrics().widthPixels;
        SharedPreferences pref = Phone.app().getSharedPreferences("hlx_prefer_floating", 0);
        // A drop at a quarter of the width is nearer the left edge, so after the snap x is 0 and
        // the side is saved as not right.
        drag(b, w / 4, 300);
        later(1000);
        assertEquals(0, lp.x);
        assertFalse(pref.getBoolean("hlx_is_right", true));
        drag(b, w * 3 / 4, 200);
        later(1000);
        // At three quarters the ball ends against the right edge, with x at least the screen width
        // minus its own width.
        assertTrue(lp.x >= w - b.getWidth());
        assertTrue(pref.getBoolean("hlx_is_right", false));
        assertTrue(icon(b, "hlx_float_normal_dot"));
        // Left idle, the icon changes from normal to dimmed after a second, and to the half-hidden
        // icon 600 ms later.
        later(1000);
        assertTrue(icon(b, "hlx_float_hide_dot"));
        later(600);
        assertTrue(icon(b, "hlx_float_left_dot"));
        assertTrue(b.isHide());
        // the next ball starts where this one was left
        launchGame();
        phone.click("悬浮窗");
        WindowManager.LayoutParams lp2 = (WindowManager.LayoutParams) ball().getLayoutParams();
        assertEquals((int) pref.getFloat("hlx_float_x", 0), lp2.x);
        assertEquals((int) pref.getFloat("hlx_float_y", 0), lp2.y);
    }

    @Test
    public void menuOpensOnTapAndClosesAfterItsAnimation() {
        start(null);
        openMenu();
        assertNotNull(phone.find("iv_gift"));
        assertNotNull(phone.find("iv_rebate"));
        phone.click("second_logo");
        // The menu goes only after its closing animation, so the looper is advanced a second
        // before checking.
        later(1000);
        assertNull(phone.find("iv_gift"));
    }

    @Test
    public void noticesShowTheirDetailAndTheRedDotClearsOnceAllAreRead() {
        start(null);
        // The unread flag is set asynchronously after the ball starts, so it is polled for up to
        // five seconds.
        assertTrue(phone.waitFor(() -> AccountMgr.getInstance().hasNewNotice(), 5000));
        openMenu();
        assertTrue(icon((ImageView) phone.need("iv_notice"), "hlx_image_notice_dot"));
        phone.click("iv_notice");
        until("新版本更新说明");
        for (String title : new String[]{"平台用户协议更新", "渠道充值活动", "停服维护公告"}) {
            // Each of these three titles starts unread, and opening its detail and going back must
            // hide its dot.
            assertEquals(View.VISIBLE, dotOf(title));
            phone.click(title);
            assertEquals(title, phone.text("tv_notice_title"));
            phone.click("back");
            assertEquals(View.INVISIBLE, dotOf(title));
        }
        // Once these three are read, no dot remains and the account-level flag is cleared as well.
        assertEquals(View.INVISIBLE, dotOf("新版本更新说明"));
        assertFalse(AccountMgr.getInstance().hasNewNotice());
        phone.click("iv_close");
        phone.click("second_logo");
        later(1000);
        openMenu();
        // Reopening the menu shows the plain notice icon instead of the one with a dot.
        assertTrue(icon((ImageView) phone.need("iv_notice"), "hlx_image_notice"));
    }

    @Test
    public void hiddenBallComesBackOnShake() {
        start("adult01");
        openMenu();
        phone.click("iv_profile");
        until("tv_hlx_hide_logo");
        ShadowSensorManager sensors = shadowOf((SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // An accelerometer is added to the shadow sensor manager before the ball is hidden.
        sensors.addSensor(accelerometer);
        phone.click("tv_hlx_hide_logo");
        phone.click("继续隐藏");
        HlxFloatView b = ball();
        assertEquals(1, b.getLayoutParams().width);
        // About 20 m/s² on x with gravity on z counts as a shake and restores the width to
        // WRAP_CONTENT; the ball must also stop listening to the sensor.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20, 0, 9.8f}).build());
        phone.idle();
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, b.getLayoutParams().width);
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void heartbeatAndMessageCountRunEveryTwoMinutes() {
        String uid = start(freshAccount());
        phone.waitFor(() -> heartbeats(uid) == 1, 5000);
        assertEquals(1, heartbeats(uid));
        // The local count is set to 0 and one message is added on the server; after two minutes of
        // looper time, both a second heartbeat and the new-message flag are expected.
        AccountMgr.getInstance().setSysCount(0);
        server.addSysMsg(Long.parseLong(uid), "新消息");
        later(2 * 60 * 1000);
        assertTrue(phone.waitFor(() -> heartbeats(uid) == 2 && AccountMgr.getInstance().hasNewSysMsg(), 5000));
    }

    // ---- the menu's pages (U24-U30, U32, U33) ----

    @Test
    public void rebatePageLoadsWithTheToken() {
        start("adult01");
        openMenu();
        phone.click("iv_rebate");
        String url = shadowOf((WebView) phone.need("wv_rebate_list")).getLastLoadedUrl();
        // The page's last loaded URL must start with the rebate path on the server and carry the
        // session token.
        assertTrue(url, url.startsWith(server.baseUrl() + "/rebates/index/2.0") && url.contains(Session.sharedSession().getToken()));
    }

    @Test
    public void customerServicePageLoads() {
        start(null);
        openMenu();
        phone.click("iv_customer_service");
        // The query string is cut off at '?', so only the host and path are compared.
        assertEquals(server.baseUrl() + "/customer/service/2.4",
                shadowOf((WebView) phone.need("wv_customer")).getLastLoadedUrl().split("\\?")[0]);
    }

    @Test
    public void giftIsClaimedAndItsCodeCopied() {
        start(freshAccount());
        assertTrue(phone.waitFor(() -> AccountMgr.getInstance().hasNewGiftMsg(), 5000));
        openMenu();
        // A fresh account has an unclaimed gift, shown by the dotted selector icon, which turns
        // plain once the gift list opens.
        assertTrue(icon((ImageView) phone.need("iv_gift"), "hlx_image_gift_dot_selector"));
        phone.click("iv_gift");
        until("新手礼包");
        assertTrue(icon((ImageView) phone.need("iv_gift"), "hlx_image_gift"));
        View row = rowOf("新手礼包");
        // Claiming is done with the row's own receive button, found by walking up from the title.
        row.findViewById(HResources.id("tv_receive")).performClick();
        until("操作成功，礼包码可在“我的礼包码”中查看和复制");
        assertEquals("已领取", ((TextView) rowOf("新手礼包").findViewById(HResources.id("tv_receive"))).getText().toString());
        phone.click("rb_gift_code");
        // The '*' makes until match a screen row by regex, because the code is not known in
        // advance.
        until("礼包号: XS.*");
        TextView code = (TextView) rowOf("新手礼包").findViewById(HResources.id("tv_remain"));
        rowOf("新手礼包").findViewById(HResources.id("tv_receive")).performClick();
        ClipboardManager clip = (ClipboardManager) Phone.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the code without its five-character label, so "礼包号: XS12" is copied
        // as "XS12".
        assertEquals(code.getText().toString().substring(5), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void giftCodesOfAnExpiredSessionAreReportedAsAFailure() throws Exception {
        start(freshAccount());
        openMenu();
        phone.click("iv_gift");
        until("新手礼包");
        // Logging out directly on the server ends the token while the app still holds it, so the
        // next code request is refused.
        post("/account/logout/2.4", "token=" + Session.sharedSession().getToken());
        phone.click("rb_gift_code");
        phone.waitFor(() -> "登录已失效，请重新登录".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())), 5000);
        assertEquals("登录已失效，请重新登录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(phone.find("亲，您还没有领取过礼包"));
    }

    @Test
    public void userCenterShowsProfileAndAvatar() {
        start("adult01");
        openMenu();
        phone.click("iv_profile");
        until("tv_nick");
        assertTrue(phone.waitFor(() -> ((ImageView) phone.need("iv_avatar")).getDrawable() != null, 5000));
        assertNotNull(phone.find("tv_change_password"));
        assertNotNull(phone.find("tv_bind"));
        assertNotNull(phone.find("tv_identify"));
    }

    @Test
    public void systemMessagesPageUntilNothingMoreComesAndLeaveNoticeMarksAlone() {
        String account = freshAccount();
        // Twenty-four messages are added on the server after login and before the message page
        // opens.
        String uid = start(account);
        for (int i = 1; i <= 24; i++) {
            server.addSysMsg(Long.parseLong(uid), "消息" + i);
        }
        openMenu();
        phone.click("iv_profile");
        until("rl_sysmsg");
        phone.click("rl_sysmsg");
        until("消息1");
        long globalRead = SessionStorage.shareInstance().getReadGlobalNotice();
        ListView list = (ListView) phone.need("list_view");
        // The first request fills 20 rows, and a shown message's dot is already hidden.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, dotOf("消息1"));
        // Replies are cleared so that only requests caused by scrolling are counted.
        replies.clear();
        // Scrolling to the last row loads the next page, which brings the total to 25.
        list.setSelection(19);
        phone.waitFor(() -> list.getAdapter().getCount() == 25, 5000);
        assertEquals(25, list.getAdapter().getCount());
        list.setSelection(24);
        phone.settle(300);
        // Exactly one more page was requested, starting at row 20; reaching the end of the full
        // list requests nothing more.
        assertEquals("[sys 20]", replies.toString());
        // reading a message leaves the notices' read marks as they were
        phone.click("消息24");
        assertEquals("消息24", phone.text("tv_notice_title"));
        // Opening a message must leave the global notice read mark where it was before.
        assertEquals(globalRead, SessionStorage.shareInstance().getReadGlobalNotice());
        assertFalse(AccountMgr.getInstance().hasNewSysMsg());
    }

    @Test
    public void privilegeShowsTheLevelAndEveryLevelsPrivileges() {
        start("adult01");
        openMenu();
        phone.click("iv_profile");
        until("tv_privilege");
        phone.click("tv_privilege");
        until("专属客服");
        assertEquals("VIP3", phone.text("tv_vip_level"));
        assertNotNull(phone.find("VIP5"));
        assertNotNull(phone.find("一对一客服"));
    }

    @Test
    public void myDiscountCouponsAreListed() {
        start("adult01");
        openMenu();
        phone.click("iv_profile");
        until("tv_discount_coupon");
        phone.click("tv_discount_coupon");
        until("lv_coupon_list");
        assertTrue(phone.waitFor(() -> ((ListView) phone.need("lv_coupon_list")).getAdapter().getCount() == 3, 5000));
    }

    // ---- helpers ----

    /** The game starts, the player logs in (a null account stays anonymous), the game opens the floating window; returns the uid. */
    private String start(String account) {
        launchGame();
        if (account != null) {
            // The token before login is kept as a string ("null" when there is none), so the wait
            // below needs a new token and not a stale session.
            String before = String.valueOf(Session.sharedSession().getToken());
            phone.click("rly_login_protocol");
            // Accounts starting with 1 are phone numbers and log in with an SMS code taken from
            // the server's record; the others log in with a password.
            if (account.startsWith("1")) {
                phone.click("tv_vcode_login");
                phone.type("edt_phone_number", account);
                phone.click("btn_vcode");
                phone.waitFor(() -> server.smsCode(account) != null, 5000);
                phone.type("edt_vcode", server.smsCode(account));
            } else {
                phone.click("tv_password_login");
                phone.type("edt_account_number", account);
                phone.type("edt_password", account.equals("adult01") ? "Adult0001" : "Adult0002");
            }
            phone.click("tv_login");
            assertTrue(phone.screen(), phone.waitFor(() -> AccountMgr.getInstance().isLogin() && !before.equals(Session.sharedSession().getToken()), 8000));
        }
        phone.click("悬浮窗");
        until("停服维护公告");
        phone.click("iv_close");
        return account == null ? null : String.valueOf(AccountMgr.getInstance().getToken().uid);
    }

    private static String freshAccount() {
        // Gives "139" plus eight digits: the remainder runs from 0 to 89999999, so the sum stays
        // between 10000000 and 99999999. A remainder of 5 gives 13910000005, an 11-digit number
        // starting with 1, which start logs in by SMS.
        return "139" + (10000000 + (System.nanoTime() / 1000) % 90000000);
    }

    private static HlxFloatView ball() {
        HlxFloatView found = null;
        // If several windows hold a ball, the last one listed is returned; the result is null when
        // there is none.
        for (View v : Phone.windows()) {
            if (v instanceof HlxFloatView) {
                found = (HlxFloatView) v;
            }
        }
        return found;
    }

    private void openMenu() {
        // the ball takes no second tap within a second of wall-clock time
        long wait = lastTap + 1100 - Calendar.getInstance().getTimeInMillis();
        if (wait > 0) {
            phone.settle(wait);
        }
        lastTap = Calendar.getInstance().getTimeInMillis();
        phone.click("HlxFloatView");
        later(200);
    }

    private void drag(View v, int toX, int toY) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private void later(long ms) {
        // Moves the main looper's clock forward so that delayed posts run, then idles the phone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        phone.idle();
    }

    private void until(String name) {
        // Waits up to eight seconds. Names containing '*' are treated as a regex over screen rows
        // and other names as a view to find; the failure message includes the screen.
        assertTrue(name + " not shown:\n" + phone.screen(), phone.waitFor(() -> name.contains("*") ? rowMatching(name) : phone.find(name) != null, 8000));
    }

    private boolean rowMatching(String regex) {
        // (?s) lets .* span lines, and the match needs a row of the form ": text" that ends in a
        // newline.
        return phone.screen().matches("(?s).*: " + regex + "\n.*");
    }

    private static boolean icon(ImageView v, String drawable) {
        // Reads the ImageView's private mResource field, the id last set by setImageResource, and
        // compares it with the named drawable's id.
        return (int) ReflectionHelpers.getField(v, "mResource") == HResources.drawable(drawable);
    }

    private View rowOf(String title) {
        View v = phone.need(title);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private int dotOf(String title) {
        return rowOf(title).findViewById(HResources.id("iv_dot")).getVisibility();
    }

    private int heartbeats(String uid) {
        int n = 0;
        // Counting runs over a copy of the server's list, and each matching record starts with the
        // uid followed by '@'.
        for (String h : new ArrayList<>(server.heartbeats)) {
            if (h.startsWith(uid + "@")) {
                n++;
            }
        }
        return n;
    }

    private void post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Reading the response code makes the request complete before the connection is dropped.
        c.getResponseCode();
        c.disconnect();
    }
}
