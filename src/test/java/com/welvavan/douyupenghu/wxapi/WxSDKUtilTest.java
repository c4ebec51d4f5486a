/*
 * Each test calls a static WxSDKUtil entry point with WeChatStandIn installed, sets
 * WeChatStandIn.errCode to choose the answer the WeChat side gives, and checks the UnityPlayer
 * messages that result. setUp clears UnityPlayer.SENT so each test sees only its own messages.
 */
package com.welvavan.douyupenghu.wxapi;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unity3d.player.UnityPlayer;
import com.welvavan.douyupenghu.Phone;
import com.welvavan.sdk.SdkTestBase;
import com.welvavan.stubwechat.WeChatStandIn;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's WeChat calls (WxSDKUtil) through the WeChat stand-in to the messages Unity gets. */
public class WxSDKUtilTest extends SdkTestBase {

    @Before
    public void setUp() throws Exception {
        WeChatStandIn.install();
        UnityPlayer.SENT.clear();
    }

    /** The Unity messages sent so far other than OnPrintLog, as "method text". */
    private List<String> unity() {
        // Running queued work first lets replies posted back to the main thread reach SENT before
        // it is read.
        phone.idle();
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.SENT) {
            // Every message must target the "[Login]" object. Log lines are dropped so the tests
            // compare only result callbacks.
            assertEquals("[Login]", m[0]);
            if (!m[1].equals("OnPrintLog")) {
                out.add(m[1] + " " + m[2]);
            }
        }
        return out;
    }

    private String png(String name) throws Exception {
        File f = new File(Phone.app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real 200x200 PNG is written so that image-based shares find an existing file.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    @Test
    public void authSucceededSendsTheCode() {
        assertTrue(WxSDKUtil.isWXAppInstalled());
        WxSDKUtil.sendAuth();
        List<String> got = unity();
        assertEquals(1, got.size());
        // The code is "wxcode" followed by digits and is sent as the message text.
        assertTrue(got.get(0), got.get(0).matches("OnWxAuthSucceed wxcode\\d+"));
    }

    @Test
    public void authDeniedSendsTheErrorCode() {
        WeChatStandIn.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        WxSDKUtil.sendAuth();
        // ERR_AUTH_DENIED is -4, which the failure message carries as its text.
        assertEquals("[OnWxAuthFail -4]", unity().toString());
    }

    @Test
    public void withoutWeChatNothingIsSent() throws Exception {
        // Removing the WeChat package from the shadow package manager makes the install check
        // fail.
        shadowOf(Phone.app().getPackageManager()).deletePackage(WeChatStandIn.PKG);
        assertFalse(WxSDKUtil.isWXAppInstalled());
        WxSDKUtil.sendAuth();
        WxSDKUtil.shareMessage(0, "hi");
        // SENT is checked directly, so not even a log line may be sent when WeChat is absent.
        assertEquals(0, UnityPlayer.SENT.size());
    }

    @Test
    public void shareMessageSucceeds() {
        WxSDKUtil.shareMessage(0, "来玩示例游戏");
        assertEquals("[OnWxShareSucceed 分享成功]", unity().toString());
    }

    @Test
    public void shareImageCancelledOrMissing() throws Exception {
        WeChatStandIn.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WxSDKUtil.shareImage(1, png("shot.png"));
        assertEquals("[OnWxShareCancel 分享取消]", unity().toString());
        UnityPlayer.SENT.clear();
        // A path with no file behind it produces its own failure message rather than a cancel.
        WxSDKUtil.shareImage(1, new File(Phone.app().getFilesDir(), "none.png").getPath());
        assertEquals("[OnShareMessageFailed 分享失败,找不到该图]", unity().toString());
    }

    @Test
    public void shareMusicDenied() throws Exception {
        WeChatStandIn.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        WxSDKUtil.shareMusic(0, "http://music.example/a.mp3", "歌", "描述", png("m.png"));
        assertEquals("[OnWxShareFail 分享失败]", unity().toString());
    }

    @Test
    public void shareVideoWithAnotherErrorFails() {
        WeChatStandIn.errCode = BaseResp.ErrCode.ERR_COMM;
        WxSDKUtil.shareVideo(0, "http://video.example/v.mp4", "视频", "描述", "/no/thumb.png");
        assertEquals("[OnWxShareFail 分享失败]", unity().toString());
        // With ERR_COMM the first message sent is a log line, ahead of the failure callback.
        assertEquals("OnPrintLog", UnityPlayer.SENT.get(0)[1]);
    }

    @Test
    public void shareWebpageSucceeds() throws Exception {
        WxSDKUtil.shareWebpage(1, "http://game.example/", "标题", "内容", png("w.png"));
        assertEquals("[OnWxShareSucceed 分享成功]", unity().toString());
    }

    @Test
    public void payReachesWXPayEntryActivity() {
        WeChatStandIn.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WxSDKUtil.pay("1900000109", "wx2017033010242291fcfe0db70013231072", "Sign=WXPay", "n1", "1490840662", "s1");
        // ERR_USER_CANCEL is -2 and comes back in the pay result text.
        assertEquals("[OnWxPay onPayFinish,errCode=-2]", unity().toString());
        // The first message is a log of the received pay request.
        assertTrue(UnityPlayer.SENT.get(0)[2].startsWith("接收到微信支付请求 appId:"));
    }
}
