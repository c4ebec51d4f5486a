/*
 * The game's one screen as a plain Android activity. It registers an anonymous CallbackHandler
 * with EventNotifyCenter, builds its whole layout in code, and lays out one button per SDK entry
 * point, then opens the SDK login screen. Each handler method formats what its event carries into
 * one line and passes it to heard. heard appends that line to the static HEARD list, standard
 * output and the on-screen log, and GameStart reads HEARD by index to print only new lines.
 * onDestroy removes the float window, if one was made, and unregisters the handler.
 */
package com.welvavan.douyupenghu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.douyupenghu.wxapi.WxSDKUtil;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.HttpMgr;
import com.welvavan.sdk.login.LoginCode;
import com.welvavan.sdk.login.user.UserDetailInfo;
import com.welvavan.sdk.login.user.UserVerification;
import com.welvavan.sdk.login.ui.floatview.HlxFloatManager;
import com.welvavan.sdk.pay.OrderInfo;
import com.welvavan.sdk.pay.PayCode;
import com.welvavan.sdk.pay.PayMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game's one screen: it calls the SDK as a game does and prints every result it hears.
 */
public class GameActivity extends Activity {
    /** What the game heard, in order. */
    public static final List<String> HEARD = new ArrayList<>();
    /**
     * Serves as both the title and the running log: heard appends each new line to it.
     */
    private TextView mLog;
    private EditText mAmount;
    /**
     * Stays null until the float button is first tapped, and onDestroy checks for that null.
     */
    private HlxFloatManager mFloat;

    /**
     * Each method's annotation names the SdkEvent it answers. The handler hears events only
     * between its registration in onCreate and its removal in onDestroy.
     */
    private final CallbackHandler mHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_LOGIN)
        public void onLogin(LoginCode code, boolean isThird) {
            // Logs the code's number and message and whether the login came through a third party.
            heard("login " + code.getCode() + " " + code.getMessage() + " third=" + isThird);
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_LOGOUT)
        public void onLogout() {
            heard("logout");
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_PAY)
        public void onPay(PayCode code, String orderNo) {
            // orderNo is the number the pay event reports; this code does not compare it with the
            // trade number built when paying.
            heard("pay " + code.getCode() + " " + code.getMessage() + " order=" + orderNo);
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_VERIFY)
        public void onVerify(boolean ok, String msg) {
            heard("verify " + ok + " " + msg);
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_Identify)
        public void onIdentify(boolean ok, String msg) {
            heard("identify " + ok + " " + msg);
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_USER_VERIFICATION)
        public void onVerification(UserVerification info) {
            // The line is made from the UserVerification object's own string form.
            heard("realname " + info);
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_USER_DETAIL)
        public void onUserDetail(boolean ok, long uid, UserDetailInfo info) {
            // Only the flag and the uid are logged; the detail object is not printed.
            heard("user " + ok + " uid=" + uid);
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_MY_USER_DETAIL)
        public void onMyUserDetail(boolean ok, UserDetailInfo info) {
            heard("my user " + ok);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the login call at the end of onCreate, so the events that
        // login raises already have a listener.
        EventNotifyCenter.add(SdkEvent.class, mHandler);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mLog = new TextView(this);
        mLog.setText("示例游戏");
        root.addView(mLog);
        mAmount = new EditText(this);
        // The amount stays text: it is read at tap time and handed to OrderInfo as typed, with no
        // parsing here.
        mAmount.setText("30.00");
        root.addView(mAmount);
        // reopens the login screen (switch account); here the player may back out of it
        button(root, "登录", new View.OnClickListener() {
            public void onClick(View v) {
                AccountMgr.getInstance().goToLoginActivity(GameActivity.this, true);
            }
        });
        button(root, "支付", new View.OnClickListener() {
            public void onClick(View v) {
                // The trade number is G followed by the current time in milliseconds. The other
                // order fields are fixed example values.
                PayMgr.getInstance().goToPayActivity(GameActivity.this, new OrderInfo("金币", "金币", mAmount.getText().toString(),
                        "G" + System.currentTimeMillis(), "1001", "0", null, null));
            }
        });
        button(root, "悬浮窗", new View.OnClickListener() {
            public void onClick(View v) {
                // Repeated taps keep the first manager, so at most one float window exists per
                // activity.
                if (mFloat == null) {
                    mFloat = new HlxFloatManager(GameActivity.this);
                    mFloat.create();
                }
            }
        });
        button(root, "注销", new View.OnClickListener() {
            public void onClick(View v) {
                AccountMgr.getInstance().logout();
            }
        });
        button(root, "校验", new View.OnClickListener() {
            public void onClick(View v) {
                AccountMgr.getInstance().verify();
            }
        });
        button(root, "微信登录", new View.OnClickListener() {
            public void onClick(View v) {
                WxSDKUtil.sendAuth();
            }
        });
        button(root, "微信分享", new View.OnClickListener() {
            public void onClick(View v) {
                WxSDKUtil.shareMessage(0, "来玩示例游戏");
            }
        });
        button(root, "角色数据", new View.OnClickListener() {
            public void onClick(View v) {
                // Fixed role, level and zone values, sent as they are on every tap.
                HttpMgr.getInstance().submitRoleData("r1", "勇士", "10", "z1", "一区");
            }
        });
        setContentView(root);
        // Runs after setContentView, so the login screen opens over an already-built game screen.
        // It passes false here, while the login button passes true.
        AccountMgr.getInstance().goToLoginActivity(this, false);
    }

    /**
     * Buttons appear in the order this is called, each one appended below the last.
     */
    private void button(LinearLayout root, String text, View.OnClickListener l) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(l);
        root.addView(b);
    }

    /**
     * HEARD is static, so it keeps every line across activity instances for as long as the process
     * lives.
     */
    private void heard(String s) {
        HEARD.add(s);
        System.out.println("game heard: " + s);
        mLog.append("\n" + s);
    }

    @Override
    protected void onDestroy() {
        // Only a manager made by the float button is torn down.
        if (mFloat != null) {
            mFloat.destory();
        }
        // The handler is removed before super.onDestroy, so later SDK events no longer reach this
        // activity's views.
        EventNotifyCenter.remove(mHandler);
        super.onDestroy();
    }
}
