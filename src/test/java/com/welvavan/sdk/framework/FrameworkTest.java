/*
 * Checks the event, networking, parsing, logging, timer, device-id and toast helpers the SDK is
 * built on, each reached through a public SDK call. Most tests register anonymous CallbackHandler
 * objects with EventNotifyCenter, start an AccountMgr or HttpMgr request against the test server,
 * then poll through the phone helper until the handlers have recorded the expected replies. Static
 * LoginUri URLs that a test changes, and handlers it registers, are restored or removed in finally
 * blocks, because those statics and the notify center outlive a single test. The remaining tests
 * drive Robolectric shadows for Parcel, Log, the main Looper, the Wi-Fi and telephony services and
 * Toast.
 */
package com.welvavan.sdk.framework;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

import com.welvavan.douyupenghu.GameActivity;
import com.welvavan.douyupenghu.Phone;
import com.welvavan.sdk.SdkConstant;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkTestBase;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.floatview.GiftCodeList;
import com.welvavan.sdk.floatview.NoticeList;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.framework.base.widget.HlxCountTimer;
import com.welvavan.sdk.framework.base.widget.UtilsAndroid;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.HttpMgr;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.SessionInfo;
import com.welvavan.sdk.login.user.UserVerification;
import com.welvavan.sdk.login.user.VCodeResult;
import com.welvavan.sdk.pay.ChannelInfos;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The framework's rules, through the SDK calls that rely on them, against the stand-in server. */
public class FrameworkTest extends SdkTestBase {

    /** A local port nothing listens on. */
    private static String closedUrl() throws Exception {
        // Port 0 lets the system pick a free loopback port, and a backlog of 1 is the smallest
        // queue.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String url = "http://" + s.getInetAddress().getHostAddress() + ":" + s.getLocalPort() + "/closed";
        // Closing the socket before returning leaves the port unbound, so a request to this URL is
        // refused at once instead of waiting for a timeout.
        s.close();
        return url;
    }

    @Test
    public void loginReplyReachesEveryHandlerWithBoxedAndNullArguments() throws Exception {
        // Every handler appends one line per call, so the list records both which handlers ran and
        // in what order.
        final List<String> heard = new ArrayList<>();
        // Registered only from inside once's handler during the first dispatch, so it can hear the
        // second login but not the first.
        final CallbackHandler late = new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_USER_LOGIN)
            public void onLogin(String messenger, String account, String pwd, int type, boolean ok, SessionInfo info) {
                heard.add("late " + ok + " " + info.code);
            }
        };
        // Removes itself and adds late from inside its own dispatch, which checks that the notify
        // center tolerates changes to its registry while a message is being delivered.
        CallbackHandler once = new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_USER_LOGIN)
            public void onLogin(String messenger, String account, String pwd, int type, boolean ok, SessionInfo info) {
                heard.add("once " + ok + " " + type + " " + info.user.uid);
                EventNotifyCenter.remove(this);
                EventNotifyCenter.add(SdkEvent.class, late);
            }
        };
        // Stays registered for all three requests; its second method receives the verification
        // message, whose single argument may be null.
        CallbackHandler always = new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_USER_LOGIN)
            public void onLogin(String messenger, String account, String pwd, int type, boolean ok, SessionInfo info) {
                heard.add("always " + ok + " " + (info.token != null) + " " + info.code);
            }

            @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_USER_VERIFICATION)
            public void onVerification(UserVerification v) {
                heard.add("verification " + v);
            }
        };
        // Saved so the finally block can restore the static URL for later tests.
        String verifyUrl = LoginUri.URI_USER_VERIFICATION;
        EventNotifyCenter.add(SdkEvent.class, once);
        EventNotifyCenter.add(SdkEvent.class, always);
        try {
            // SessionInfo has no no-arg constructor; Integer and Boolean fill int and boolean parameters
            AccountMgr.getInstance().requestAccountLogin("fw", "adult01", UtilsMD5.getMD5String("Adult0001"));
            assertTrue(phone.waitFor(() -> heard.size() == 2, 5000));
            // once is expected before always, the order they were added; on success the uid is
            // 10001 and the code 0.
            assertEquals(Arrays.asList("once true " + SdkConstant.LoginType.ACCOUNT + " 10001", "always true true 0"), heard);
            // the handler removed itself and added another during that dispatch
            heard.clear();
            // The hash of a wrong password makes the login fail, with code 101 and no token.
            AccountMgr.getInstance().requestAccountLogin("fw", "adult01", UtilsMD5.getMD5String("wrong"));
            assertTrue(phone.waitFor(() -> heard.size() == 2, 5000));
            // once no longer hears anything, and late now follows always because it was added
            // after it.
            assertEquals(Arrays.asList("always false false 101", "late false 101"), heard);
            // a failed query is posted with a null argument array
            heard.clear();
            // Pointing the verification URL at the closed port forces the failure path.
            LoginUri.URI_USER_VERIFICATION = closedUrl();
            AccountMgr.getInstance().requestUserVerifyInfo();
            assertTrue(phone.waitFor(() -> heard.size() == 1, 5000));
            // The concatenation prints "null", showing that the handler was still called with a
            // null UserVerification.
            assertEquals("verification null", heard.get(0));
        } finally {
            LoginUri.URI_USER_VERIFICATION = verifyUrl;
            EventNotifyCenter.remove(once);
            EventNotifyCenter.remove(always);
            EventNotifyCenter.remove(late);
        }
    }

    @Test
    public void replyReachesListenerOnMainThreadAndFailuresTheErrorListener() throws Exception {
        // Each entry holds whether the handler ran on the main looper, the parsed list or null,
        // and the echoed type.
        final List<Object[]> got = new ArrayList<>();
        CallbackHandler h = new CallbackHandler() {
            // HttpMgr posts 1281 synchronously from its Listener, so this runs on the Listener's thread
            @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_GIFT_CODE)
            public void onGiftCode(boolean ok, GiftCodeList list, int type) {
                got.add(new Object[]{Looper.myLooper() == Looper.getMainLooper(), list, type});
            }
        };
        String url = LoginUri.GIFT_CODE_URL;
        EventNotifyCenter.add(SdkEvent.class, h);
        try {
            // The three URLs give, in order, a normal reply, a refused connection and an HTTP 404
            // from a path the server does not serve.
            String[] urls = {url, closedUrl(), server.baseUrl() + "/no/such/path"};
            for (int i = 0; i < urls.length; i++) {
                LoginUri.GIFT_CODE_URL = urls[i];
                // The loop index goes in as the third argument and comes back as the handler's
                // type, which pairs each reply with its request.
                HttpMgr.getInstance().getGiftCode(0, 20, i);
                // Copied into a final local so the lambda can capture it.
                final int n = i + 1;
                assertTrue(phone.waitFor(() -> got.size() == n, 5000));
                assertEquals(true, got.get(i)[0]);
                assertEquals(i, got.get(i)[2]);
                // a reply is parsed; a refused connection and a 404 reach the ErrorListener
                assertEquals(i == 0, got.get(i)[1] != null);
            }
            // After a further 200 ms exactly three replies must remain, so no path posts the
            // result twice.
            phone.settle(200);
            assertEquals(3, got.size());
        } finally {
            LoginUri.GIFT_CODE_URL = url;
            EventNotifyCenter.remove(h);
        }
    }

    @Test
    public void replyBindsPrivateAndInheritedFields() {
        final List<Object> got = new ArrayList<>();
        CallbackHandler h = new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_VCODE_SEND)
            public void onSend(String messenger, boolean sent, VCodeResult r) {
                got.add(sent + " " + r.countTime);
            }

            @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_NOTICE_LIST)
            public void onNotices(boolean ok, NoticeList l) {
                got.add(ok + " " + l.start + " " + l.more + " " + l.list.size());
            }
        };
        EventNotifyCenter.add(SdkEvent.class, h);
        try {
            // sent needs the private isSend and the inherited status
            AccountMgr.getInstance().requestSendVcode("fw", "139" + (10000000 + (System.nanoTime() & 0x3ffffff)), 1);
            assertTrue(phone.waitFor(() -> got.size() == 1, 5000));
            // start and more belong to BaseMoreInfo
            HttpMgr.getInstance().getNoticeList(0, 2);
            assertTrue(phone.waitFor(() -> got.size() == 2, 5000));
            // "true 2 1 2" means ok, start 2 after asking from 0 for 2 items, more 1, and two
            // notices in the list.
            assertEquals(Arrays.<Object>asList("true 60000", "true 2 1 2"), got);
        } finally {
            EventNotifyCenter.remove(h);
        }
    }

    @Test
    public void channelInfosSurviveAParcel() {
        ChannelInfos in = Json.parseJsonObject("{\"status\":1,\"code\":7,\"msg\":\"好\",\"realnameRequired\":1,"
            + "\"canPay\":1,\"hasDiscount\":1,\"discountTitle\":\"VIP\",\"discountDecrease\":1.5,\"totalAmount\":6,"
            + "\"defaultCouponId\":501,\"couponList\":[{\"couponId\":501,\"title\":\"券\",\"decrease\":2,"
            + "\"status\":1,\"disableXYDiscount\":1}],\"hasAppDiscount\":1,\"appDiscountTitle\":\"果冻\","
            + "\"list\":[{\"code\":\"alipay_new\",\"title\":\"支付宝\",\"status\":1}]}", ChannelInfos.class);
        assertFalse(in.canPay());
        // Written, rewound and read back, the way an Intent would carry the object between
        // activities.
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        p.setDataPosition(0);
        ChannelInfos out = ChannelInfos.CREATOR.createFromParcel(p);
        // The reader must stop exactly where the writer ended; a difference in field count or
        // order between writeToParcel and CREATOR fails here.
        assertEquals(p.dataSize(), p.dataPosition());
        p.recycle();
        // Comparing the two JSON forms checks every serialized field, nested coupons and channels
        // included, in one assertion.
        assertEquals(Json.toJson(in), Json.toJson(out));
        assertTrue(out.isSucc() && out.isVipDiscount() && out.isAppDiscount());
    }

    @Test
    public void hlogNeverThrows() {
        // Earlier tests' log lines are cleared so only the calls below are inspected.
        ShadowLog.clear();
        // The pattern has %d for a boolean and a literal $s; the assertion expects the pattern
        // logged unchanged with the arguments appended in brackets, rather than an exception.
        HLog.info(this, "onIdentify result %d, $s", true, "ok");
        // A lone percent sign with no arguments must also be logged as written.
        HLog.error("fw", "100% raw body");
        HLog.error("fw", "error", new Exception("boom"));
        // Null tag, message and argument array must not throw.
        HLog.warn(null, null, (Object[]) null);
        String all = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            all += item.type + " " + item.tag + ": " + item.msg + "\n";
        }
        // Passing this as the first argument of info makes the log tag the test's simple class
        // name.
        assertTrue(all, all.contains(Log.INFO + " FrameworkTest: onIdentify result %d, $s [true, ok]"));
        assertTrue(all, all.contains("100% raw body") && all.contains("boom"));
    }

    @Test
    public void countTimerTakesOpaqueColours() {
        // The timer is given 3000 as its length, the button, a string resource, then the colour
        // for the idle button and the colour for the countdown.
        TextView btn = new TextView(Phone.app());
        new HlxCountTimer(3000, btn, android.R.string.ok, Color.BLUE, Color.RED).start();
        // Running the main looper applies the start, which shows the countdown colour.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, btn.getCurrentTextColor());
        // Advancing the looper clock by the whole 3000 ms lets the timer finish, which re-enables
        // the button and restores the first colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(btn.isEnabled());
        assertEquals(Color.BLUE, btn.getCurrentTextColor());
    }

    @Test
    public void deviceIdPassesOverThePlaceholderWifiMac() {
        // Android 6 and later give every app the same Wi-Fi MAC
        Application app = Phone.app();
        // The Wi-Fi service reports the fixed placeholder MAC, so it cannot tell devices apart.
        assertEquals("02:00:00:00:00:00", ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
        // Without this permission the telephony device id cannot be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // The expected id is the MD5 of "imei" followed by the IMEI, so fetchDeviceId moved on
        // from the placeholder MAC to the phone's device id.
        assertEquals(UtilsMD5.MD5Code("imei860000000000001"), UtilsAndroid.fetchDeviceId());
    }

    @Test
    public void sharedToastKeepsNoActivity() {
        // Clearing the cached static toast makes UIHelper build a new one in this test.
        ReflectionHelpers.setStaticField(UIHelper.class, "mToast", null);
        Activity game = phone.launch(GameActivity.class);
        UIHelper.toast(game, "请先登录");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Toast's private mContext is read by reflection; it must not be the Activity, or the
        // static toast would keep the finished activity alive.
        assertFalse(ReflectionHelpers.getField(ShadowToast.getLatestToast(), "mContext") instanceof Activity);
    }
}
