package com.welvavan.douyupenghu;

import android.app.Application;

import com.welvavan.douyupenghu.wxapi.WxSDKUtil;
import com.welvavan.sdk.HLXManager;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.pay.PayUri;

/**
 * The example game's Application: what a game does to bring the SDK up.
 */
public class GameApplication extends Application {
    /** Setting: base URL of the account and pay server (the stand-in's, e.g. http://127.0.0.1:PORT). */
    public static final String SERVER_PROPERTY = "hlx.server";

    @Override
    public void onCreate() {
        super.onCreate();
        SdkConfig.getInstance().setApkId(1001).setActivityName(GameActivity.class.getSimpleName());
        SdkConfig.getInstance().setOriention(SdkConfig.Oriention.ORIENTATION_PORTRAIT);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            LoginUri.setTestUrl(server);
            PayUri.setTestUrl(server);
            LoginUri.URI_USER_INFO = server + "/user/info/ANDROID/2.0";
        }
        HLXManager.getInstance().init(this);
        WxSDKUtil.init(this);
    }

    @Override
    public void onTerminate() {
        HLXManager.getInstance().onTerminate();
        super.onTerminate();
    }
}
