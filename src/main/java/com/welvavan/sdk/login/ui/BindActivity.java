/*
 * Runs a screen that binds a phone number to the current account through a verification-code round
 * trip. Clicks, and the Enter key on the code field, call getVcode or submitPassword. Each
 * validates its input and sends a request through AccountMgr. Results arrive later as events on
 * mLoginCallbak, which is registered in onCreate and removed in onDestroy. Each request carries
 * mUniqueTag, and each tagged handler drops events with a different tag. A successful verify goes
 * straight into the bind request, and a successful bind returns BIND_RES_CODE and closes the
 * screen.
 */
package com.welvavan.sdk.login.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.floatview.ContactBean;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.framework.base.utils.UtilsVersion;
import com.welvavan.sdk.framework.base.widget.HlxCountTimer;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.HttpMgr;
import com.welvavan.sdk.login.LoginHelper;
import com.welvavan.sdk.login.user.VCodeResult;
import com.welvavan.sdk.module.SimpleBaseInfo;

public class BindActivity extends FragmentActivity implements View.OnClickListener {

    private int id_back;
    private int id_tv_tip_qq;
    private int id_tv_phone;
    private int id_tv_vcode;
    private int id_str_vcode;
    private int id_tv_getvcode;
    private int id_tv_submit;
    private Activity mSelf;
    private TextView mSubmit;
    DialogManager mDialog;

    private TextView mTvTipQQ;   // 提示QQ号
    private EditText mPhone;    // 手机输入框
    private EditText mVcode;    // 验证码输入框
    private TextView mGetVcode;   // 获取验证码
    /**
     * Built on the first successful code send and reused afterwards, so only the first response's
     * countTime sets its length. It is cancelled in onDestroy.
     */
    private HlxCountTimer mTimeCount;
    /**
     * Timestamp taken when the instance is created. It is passed with every request and compared
     * in every tagged handler, so this screen can tell its own results from other screens'
     * results.
     */
    private String mUniqueTag = String.valueOf(System.currentTimeMillis());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelf = this;
        mDialog = new DialogManager(mSelf);
        EventNotifyCenter.add(SdkEvent.class, mLoginCallbak);
        // Touches outside the window pass on to the windows behind it, and this window is still
        // told about them as outside touches.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(HResources.layout("hlx_activity_bind_phone"));

        id_back = HResources.id("back");

        id_tv_tip_qq = HResources.id("tv_tip_qq");
        id_tv_phone = HResources.id("tv_phone");

        id_tv_vcode = HResources.id("tv_vcode");
        id_str_vcode = HResources.string("hlx_vcode");
        id_tv_getvcode = HResources.id("tv_getvcode");

        id_tv_submit = HResources.id("tv_submit");

        findViewById(id_back).setOnClickListener(this);

        mTvTipQQ = (TextView) findViewById(id_tv_tip_qq);
        mPhone = (EditText) findViewById(id_tv_phone);

        mVcode = (EditText) findViewById(id_tv_vcode);
        mGetVcode = (TextView) findViewById(id_tv_getvcode);
        mGetVcode.setOnClickListener(this);

        mSubmit = (TextView) findViewById(id_tv_submit);
        mSubmit.setOnClickListener(this);

        mPhone.requestFocus();
        UIHelper.showInputMethod(mPhone, 500L);
        mVcode.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitPassword();
                }
                // Returning false leaves the key event unconsumed, so the field still gets its
                // default Enter handling after the submit is triggered.
                return false;
            }
        });
        // The answer comes back as EVENT_CONTACTS_BRIEF. On success it fills the QQ tip and makes
        // it visible; on failure the tip stays as the layout set it.
        HttpMgr.getInstance().getContact();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause dismissed and dropped the dialog manager
        if (mDialog == null) {
            mDialog = new DialogManager(mSelf);
        }
        // Below Oreo, the orientation follows the SDK config: landscape only when the config says
        // landscape, and portrait for every other value. On Oreo and later, the requested
        // orientation is left unchanged.
        if (!UtilsVersion.hasOreo()) {
            SdkConfig sdkConfig = SdkConfig.getInstance();
            if (sdkConfig.getOriention() == SdkConfig.Oriention.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDialog != null) {
            mDialog.dismissDialog();
            // Set to null so that showLoading skips its dialog calls until onResume builds a new
            // manager.
            mDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mLoginCallbak);
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

    private CallbackHandler mLoginCallbak = new CallbackHandler() {

        // Carries no tag check, so any contacts result updates this screen.
        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_CONTACTS_BRIEF)
        public void onContactsBrief(boolean success, ContactBean data) {
            if (success) {
                mTvTipQQ.setText(data.text);
                mTvTipQQ.setVisibility(View.VISIBLE);
            }
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_VCODE_SEND)
        public void recvSendVcodeResult(String tag, boolean success, VCodeResult info) {
            if (!mUniqueTag.equals(tag)) {
                return;
            }
            showLoading(false);
            if (success) {
                if (mTimeCount == null) {
                    int color = mSelf.getResources().getColor(HResources.color("hlx_green_normal"));
                    // A countTime of 0 from the response falls back to HlxCountTimer.TIME_COUNT.
                    // For example, 60 gives a countdown of 60, while 0 gives TIME_COUNT.
                    int countTime = info.countTime == 0 ? HlxCountTimer.TIME_COUNT : info.countTime;
                    mTimeCount = new HlxCountTimer(countTime, mGetVcode, HResources.string("hlx_vcode"), color, color);
                }
                mTimeCount.start();
            } else {
                // Uses the server message when it is present and non-empty, and otherwise a fixed
                // retry text. The verify and bind handlers repeat this pattern.
                String msg = (info != null && !UtilsFunction.empty(info.msg)) ? info.msg : "获取验证码失败，请重试!";
                UIHelper.toast(mSelf, msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_VCODE_VERIFY)
        public void recvVcodeVerifyResult(String tag, String phone, boolean success, SimpleBaseInfo info) {
            if (!mUniqueTag.equals(tag)) {
                return;
            }
            // Loading stays shown on success because the bind request follows at once. Only the
            // bind result hides it.
            if (success) {
                AccountMgr.getInstance().requestPhoneBind(mUniqueTag, phone);
            } else {
                showLoading(false);
                String msg = (info != null && !UtilsFunction.empty(info.msg)) ? info.msg : "验证码验证失败，请重试!";
                UIHelper.toast(mSelf, msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_PHONE_BIND)
        public void recvPhoneBindResult(String tag, String phone, boolean success, SimpleBaseInfo info) {
            if (!mUniqueTag.equals(tag)) {
                return;
            }
            showLoading(false);
            if (success) {
                UIHelper.toast(mSelf, "关联成功，您以后可以用" + phone + "登录");
                // Callers can check this result code to learn that the bind succeeded. No data
                // intent is attached.
                mSelf.setResult(LoginHelper.ActivityCode.BIND_RES_CODE, null);
                mSelf.finish();
            } else {
                String msg = (info != null && !UtilsFunction.empty(info.msg)) ? info.msg : "绑定失败，请重试!";
                UIHelper.toast(mSelf, msg);
            }
        }

    };

    private void submitPassword() {
        String phone = mPhone.getText().toString().trim();
        String vcode = mVcode.getText().toString().trim();

        // checkPhoneValid has already shown the reason, so this branch only moves focus back to
        // the phone field.
        if (!checkPhoneValid(phone)) {
            mPhone.requestFocus();
            return;
        } else if (UtilsFunction.empty(vcode)) {
            UIHelper.toast(mSelf, "验证码不能为空");
            return;
        }
        showLoading(true);
        // The final argument 3 matches the one getVcode passes to requestSendVcode.
        AccountMgr.getInstance().requestVcodeVerify(mUniqueTag, phone, vcode, 3);
    }

    private void getVcode() {
        String phone = mPhone.getText().toString();
        if (!checkPhoneValid(phone)) {
            mPhone.requestFocus();
            return;
        }
        showLoading(true);
        AccountMgr.getInstance().requestSendVcode(mUniqueTag, phone, 3);
    }

    /**
     * Checks for an empty value before the format, so an empty field gets its own message. Each
     * false return comes after exactly one toast.
     */
    private boolean checkPhoneValid(String phone) {
        if (UtilsFunction.empty(phone)) {
            UIHelper.toast(mSelf, "手机号不能为空");
            return false;
        } else if (!UtilsString.validPhoneNum(phone)) {
            UIHelper.toast(mSelf, "请输入合法的手机号");
            return false;
        }
        return true;
    }

    /**
     * Disabling submit blocks a second submission while a request is pending. While paused, the
     * dialog step is skipped because mDialog is null, but the button is still toggled.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (mSubmit != null) {
                mSubmit.setEnabled(false);
            }
            if (mDialog != null) {
                mDialog.showProgressDialog(mSelf, "正在处理...", false);
            }
        } else {
            if (mSubmit != null) {
                mSubmit.setEnabled(true);
            }
            if (mDialog != null) {
                mDialog.hideProgressDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == id_back) {
            mSelf.finish();
        }
        if (id == id_tv_getvcode) {
            getVcode();
        }
        if (id == id_tv_submit) {
            submitPassword();
        }
    }

}
