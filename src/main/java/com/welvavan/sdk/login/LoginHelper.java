/*
 * Starts the login module's screens from static methods: each builds an explicit Intent for one
 * activity, adds any extras that screen reads, and launches it from the caller's context. One bind
 * variant instead returns a result to the calling Activity, and the request and result codes for
 * such round trips are kept in the nested constants class.
 */
package com.welvavan.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.login.ui.BindActivity;
import com.welvavan.sdk.login.ui.ChangePwdActivity;
import com.welvavan.sdk.login.ui.FindPwdActivity;
import com.welvavan.sdk.login.ui.IdentifyActivity;
import com.welvavan.sdk.login.ui.LoginNewActivity;
import com.welvavan.sdk.login.ui.RootActivity;
import com.welvavan.sdk.login.ui.WebActivity;
import com.welvavan.sdk.login.ui.WebFragment;

public class LoginHelper {

    /**
     * Request and result codes for startActivityForResult round trips. IDENTIFY_REQ_CODE is
     * defined as BIND_RES_CODE, so both equal 0x0F0B and a check against one also matches the
     * other.
     */
    public static class ActivityCode {
        public static final int LOGIN_RES_CODE = 0x0F03;
        public static final int REG_REQ_CODE = 0x0F00;
        public static final int REG_RES_CODE = 0x0F01;
        public static final int QREG_REQ_CODE = 0x0F07;
        public static final int QREG_RES_CODE = 0x0F08;
        public static final int BIND_REQ_CODE1 = 0x0F09;
        public static final int BIND_REQ_CODE2 = 0x0F0A;

        public static final int BIND_RES_CODE = 0x0F0B;
        public static final int IDENTIFY_RES_CODE = 0X0F0C;
        public static final int IDENTIFY_REQ_CODE = BIND_RES_CODE;
    }

    /**
     * finishOnTouch is passed under the extra key FINISHONTOUCHOUTSIDE. Like the other Context
     * starters here, this sets no FLAG_ACTIVITY_NEW_TASK, so the context is expected to be an
     * Activity.
     */
    public static void startLogin(Context context, boolean finishOnTouch){
        Intent intent = new Intent(context, LoginNewActivity.class);
        intent.putExtra("FINISHONTOUCHOUTSIDE", finishOnTouch);
        context.startActivity(intent);
    }

    public static void startForget(Context context) {
        Intent intent = new Intent(context, FindPwdActivity.class);
        context.startActivity(intent);
    }

    public static void startChangePwd(Context context) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        context.startActivity(intent);
    }

    /**
     * Uses startActivityForResult, so the outcome comes back to from's onActivityResult tagged
     * with code, such as one of the BIND_REQ codes. The Context overload below returns no result.
     */
    public static void startBind(Activity from, int code) {
        Intent intent = new Intent(from, BindActivity.class);
        from.startActivityForResult(intent, code);
    }

    public static void startBind(Context context){
        Intent intent = new Intent(context,BindActivity.class);
        context.startActivity(intent);
    }

    public static void startVip(Context context) {
        Intent intent = new Intent(context, RootActivity.class);
        // Names the fragment to show by its class name, under the same key that startWebActivity
        // uses.
        intent.putExtra("fragment", WebFragment.class.getName());
        context.startActivity(intent);
    }

    public static void startIdentify(Context context) {
        Intent intent = new Intent(context, IdentifyActivity.class);
        context.startActivity(intent);
    }

    public static void startIdentify(Context context, String identifyToken) {
        Intent intent = new Intent(context, IdentifyActivity.class);
        intent.putExtra("PARAM_IDENTIFY_TOKEN", identifyToken);
        context.startActivity(intent);
    }

    public static void startWebActivity(String url, String title) {
        // Uses the application context from AppConfig, which must already be set. Because that
        // context is not an Activity, Android requires FLAG_ACTIVITY_NEW_TASK, which is added
        // below.
        Context context = context();

        Intent intent = new Intent(context, WebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragment", WebFragment.class.getName());
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_TITLE", title);
        context.startActivity(intent);
    }

    private static Context context() {
        return AppConfig.getInstance().getAppContext();
    }
}
