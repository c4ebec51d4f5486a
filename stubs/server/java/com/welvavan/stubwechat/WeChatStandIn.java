package com.welvavan.stubwechat;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welvavan.douyupenghu.Phone;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the WeChat app under Robolectric. {@link #install()} puts the package com.tencent.mm on the
 * phone, signed with the certificate the WeChat client library checks and naming its pay entry, and takes the
 * activity intents the library starts there (auth, share, pay). It answers each as WeChat does: it starts
 * &lt;package&gt;.wxapi.WXEntryActivity (pay: WXPayEntryActivity) with the response and the extras the
 * library's handleIntent checks. Without install() the phone has no WeChat.
 */
public class WeChatStandIn {
    public static final String PKG = "com.tencent.mm";
    static final int VERSION = 0x26000000;
    /** The error code of the next answers (BaseResp.ErrCode): ERR_OK, ERR_USER_CANCEL, ERR_AUTH_DENIED, ERR_COMM... */
    public static int errCode = BaseResp.ErrCode.ERR_OK;
    private static int codes;

    public static void install() throws Exception {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = PKG;
        p.signatures = new Signature[]{new Signature((String) cert.get(null))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = PKG;
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PKG + ".plugin.base.stub.WXPayEntryActivity");
        shadowOf(Phone.app().getPackageManager()).installPackage(p);
        errCode = BaseResp.ErrCode.ERR_OK;
        Phone.APPS.put(PKG, WeChatStandIn::answer);
    }

    static void answer(Intent req) {
        Bundle in = req.getExtras();
        int type = in.getInt("_wxapi_command_type");
        String pkg = in.getString("_mmessage_appPackage");
        BaseResp resp;
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp r = new SendAuth.Resp();
            r.state = in.getString("_wxapi_sendauth_req_state");
            r.code = errCode == BaseResp.ErrCode.ERR_OK ? "wxcode" + (++codes) : null;
            resp = r;
        } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            resp = new SendMessageToWX.Resp();
        } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp r = new PayResp();
            r.prepayId = in.getString("_wxapi_payreq_prepayid");
            r.extData = in.getString("_wxapi_payreq_extdata");
            resp = r;
        } else {
            System.out.println("WeChat stand-in: request type " + type + " from " + pkg + " not handled");
            return;
        }
        resp.errCode = errCode;
        resp.transaction = in.getString("_wxapi_basereq_transaction");
        System.out.println("WeChat stand-in: request type " + type + " from " + pkg + ", answers errCode " + errCode);
        Bundle out = new Bundle();
        resp.toBundle(out);
        String content = "weixin://sendresp";
        Intent a = new Intent().setClassName(pkg, pkg + ".wxapi." + (type == ConstantsAPI.COMMAND_PAY_BY_WX ? "WXPayEntryActivity" : "WXEntryActivity"))
                .putExtras(out).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", VERSION)
                .putExtra("_mmessage_appPackage", PKG).putExtra("_mmessage_checksum", checksum(content + VERSION + PKG))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Phone.app().startActivity(a);
    }

    /** WeChat's message checksum: MD5 (hex) of characters 1..8 of content + version + sender package + salt. */
    static byte[] checksum(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((s + "mMcShCsTr").substring(1, 9).getBytes());
            return String.format("%032x", new BigInteger(1, d)).getBytes();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
