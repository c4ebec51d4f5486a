/*
 * Runs the SDK's login screen inside the host activity, with a quick-login page for the last saved
 * account and a form that offers phone verification-code login or account-and-password login.
 * Clicks validate input, show a progress dialog and hand the request to AccountMgr, tagged with
 * this instance's mUniqueTag. Results come back as SdkEvent messages to mLoginCallback, which
 * ignores other tags, stores the session and then closes the activity or moves to the set-password
 * or bind-phone panels. Saved accounts are loaded by two background tasks and merged into
 * accountMap and accountList, which feed the account drop-down and pre-fill the password form.
 * mPwdMd5 holds a saved password hash only while the password box still shows DEFAULT_PWD
 * unedited.
 */
package com.welvavan.sdk.login.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.SdkConstant;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.framework.base.widget.HlxCountTimer;
import com.welvavan.sdk.framework.base.widget.dialog.AdolescentErrTipDialog;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginCode;
import com.welvavan.sdk.login.LoginHelper;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.login.SessionInfo;
import com.welvavan.sdk.login.user.VCodeResult;
import com.welvavan.sdk.login.utils.SessionStorage;
import com.welvavan.sdk.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginNewFragment extends Fragment {

    private static final String TAG = "LoginNewFragment";

    /**
     * Fixed text put in the password box whenever a saved account's hash is loaded into mPwdMd5,
     * so the box is not empty and the empty-password check in startPasswordLogin passes.
     */
    private static final String DEFAULT_PWD = "12345678";

    /**
     * A failed login, or a failed auto-login, whose SessionInfo code equals this value opens
     * AdolescentErrTipDialog instead of a toast.
     */
    private static final int REFUSE_LOGIN_CODE = 108;// 防沉迷错误码

    private Activity mContext;

    private View mRootView;

    /**
     * Child 0 is the quick-login page that shows mTvAccount with the auto-login button; child 1 is
     * the full login form.
     */
    private ViewSwitcher mVsLogin;

    private TextView mTvAccount;

    private TextView mTvAutoLogin;

    private TextView mTvOtherLogin;

    private View mViewSettingDebug;

    private View mLoginContainer;

    private TextView mTvVcodeLoginTip;

    private TextView mTvPasswordLoginTip;

    private View mVcodeLoginBottomIndicator;

    private View mPasswordLoginBottomIndicator;

    private int mLoginTipSelectedTextColor;

    private int mLoginTipUnselectedTextColor;

    /**
     * Child 0 holds the phone and verification-code inputs and child 1 the account and password
     * inputs; startLogin and maybeShowSoftInput branch on this index.
     */
    private ViewSwitcher mVsAccount;

    private EditText mEdtPhone;

    private EditText mEdtVcode;

    private Button mBtnVcode;

    private RelativeLayout mRlyPasswordLogin;

    private EditText mEdtAccount;

    private EditText mEdtPassword;

    private ImageView mIvChoiceAccount;

    private TextView mTvForgetPassword;

    private TextView mTvLogin;

    private RelativeLayout mRlyLoginProtocol;

    private ImageView mIvLoginProtocol;

    private TextView mTvLoginProtocol;

    private View mSettingPasswordContainer;

    private EditText mEdtSettingPassword;

    private TextView mTvSettingPasswordConfirm;

    private TextView mTvSettingPasswordIgnore;

    private View mIgnoreSettingPasswordTipContainer;

    private TextView mTvIgnoreSettingPasswordTip;

    private TextView mTvIgnoreSettingPasswrodConfirm;

    private View mBindPhoneContainer;

    private TextView mTvBindPhoneAccount;

    private TextView mTvBindPhoneIgnore;

    private TextView mTvBindPhoneConfirm;


    /**
     * Ordered view of accountMap that backs the drop-down; onGetAccountList rebuilds it on each
     * load with the first item of the loaded list at the front.
     */
    public List<AccountStorage.AccountItem> accountList = new ArrayList<AccountStorage.AccountItem>();

    /**
     * Saved accounts keyed by account name, so the two storage sources merge without duplicates.
     */
    public Map<String, AccountStorage.AccountItem> accountMap = new HashMap<String, AccountStorage.AccountItem>();


    private PopupWindow popLeft;

    private View layoutLeft;

    private ListView menulistLeft;

    private PopItemAdapter menuAdapter;

    /**
     * MD5 of a saved account's password, or null once the user edits or deletes in the password
     * box; when set, startPasswordLogin sends it instead of hashing the typed text.
     */
    private String mPwdMd5 = null;

    /**
     * Resource ids resolved by name in initView, because this code looks up every layout, id and
     * drawable through HResources at runtime.
     */
    private int id_layout_menulist = 0;

    private int id_menulist = 0;

    private int id_drawable_arrow_up = 0;

    private int id_drawable_arrow_down = 0;

    /**
     * Created lazily on the first successful code send and then reused, so later sends restart the
     * same countdown on mBtnVcode.
     */
    HlxCountTimer mTimeCount;

    DialogManager mLoadingDialog;

    /**
     * Any change to the password text discards a loaded hash. Because setText also fires this
     * watcher, callers must set DEFAULT_PWD first and assign mPwdMd5 after it, or the hash would
     * be cleared at once.
     */
    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean isEmpty = UtilsFunction.empty(mPwdMd5);
            if (!isEmpty) {
                mPwdMd5 = null;
            }
        }
    };

    /**
     * Tag sent with every AccountMgr request from this fragment; each handler in mLoginCallback
     * returns early unless the event carries the same tag, so replies meant for other instances
     * are ignored.
     */
    private final String mUniqueTag = String.valueOf(System.currentTimeMillis());


    public static LoginNewFragment getInstance() {
        return new LoginNewFragment();
    }

    private PopItemAdapter.PopItemCallback popItemCallback = new PopItemAdapter.PopItemCallback() {

        // Called from a drop-down row's delete action; the account is removed only after the user
        // confirms in the OK/Cancel dialog.
        @Override
        public void OnClick(final String delAccount) {
            String msg = "您确定要删除该账号记录吗？\n" + delAccount;
            DialogManager dialogManager = new DialogManager(mContext);
            dialogManager.showOkCancelDialog(msg, true, new DialogManager.OkCancelDialogListener() {
                @Override
                public void onOk() {
                    removeAccount(delAccount);

                }

                @Override
                public void onCancel() {
                }
            });
        }
    };


    /**
     * 订阅登录的一些事件
     */

    private CallbackHandler mLoginCallback = new CallbackHandler() {
        // Reply to requestSettingLoginPassword. Success closes the login activity; failure keeps
        // the set-password panel open and toasts the server message, or a default one when info or
        // its msg is empty.
        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_SETTING_LOGIN_PASSWORD)
        public void recvSettingPasswordResult(String uniqueTag, boolean isSucc, SimpleBaseInfo info) {
            if (!mUniqueTag.equals(uniqueTag)) {
                return;
            }
            showLoading(false);
            if (isSucc) {
                finish();
            } else {
                String msg = "设置失败，请重试";
                if ((info != null) && (!UtilsFunction.empty(info.msg))) {
                    msg = info.msg;
                }
                UIHelper.toast(mContext, msg);
            }

        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_USER_LOGIN)
        public void recvLoginResult(String uniqueTag, String account, String pwdMd5, int type, boolean isSucc, SessionInfo info) {
            if (!mUniqueTag.equals(uniqueTag)) {
                return;
            }
            showLoading(false);
            // Stores the session and the login type, opens real-name identification when
            // realnameAuthed is not 1, and remembers whether the code login was used so the next
            // screen opens on the same tab. It then picks the next step: the set-password panel
            // first, the bind-phone suggestion second, otherwise it finishes.
            if (isSucc) {
                Session.sharedSession().setSessionInfo(account, pwdMd5, info, type);
                boolean isAuthen = (info.realnameAuthed == 1);
                if (!isAuthen) {
                    LoginHelper.startIdentify(mContext);
                }
                Session.sharedSession().setRealNameAuthed(info.user.uid, isAuthen);
                boolean isPhoneVcode = (type == SdkConstant.LoginType.VERIFY_CODE);
                SessionStorage.shareInstance().setLoginOptionIsPhoneVcode(isPhoneVcode);

                if (info.user.isNeedSetPassword()) {
                    switchSettingPassword();
                } else if (info.isBindPhoneSuggest()) {
                    switchBindPhone(String.valueOf(info.user.number));
                } else {
                    finish();
                }
            } else {
                // Every failure, including the refused-login case with its dialog, also posts an
                // EVENT_LOGIN client error so listeners learn the attempt failed.
                if (info != null && REFUSE_LOGIN_CODE == info.code) {
                    AdolescentErrTipDialog errDialog = new AdolescentErrTipDialog(mContext);
                    errDialog.removeEnterAnimation();
                    errDialog.setIdentifyToken(info.identifyToken);
                    errDialog.setMessage(info.msg);
                    errDialog.show();
                } else {
                    String msg = mContext.getString(HResources.string("hlx_network_error"));
                    if ((info != null) && (!UtilsFunction.empty(info.msg))) {
                        msg = info.msg;
                    }
                    UIHelper.toast(mContext, msg);
                }
                notifyLoginResult(LoginCode.createClientError("请求超时"));
            }
        }

        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_VCODE_SEND)
        public void recvSendVcodeResult(String uniqueTag, boolean isSucc, VCodeResult result) {
            if (!mUniqueTag.equals(uniqueTag)) {
                return;
            }
            showLoading(false);
            if (isSucc) {
                // A countTime of 0 in the reply falls back to HlxCountTimer.TIME_COUNT; for
                // example a reply of 60 builds the timer with 60, a reply of 0 uses the default.
                if (mTimeCount == null) {
                    int defaultColor = mContext.getResources().getColor(HResources.color("hlx_green_normal"));
                    int countTime = result.countTime == 0 ? HlxCountTimer.TIME_COUNT : result.countTime;
                    mTimeCount = new HlxCountTimer(countTime,
                            mBtnVcode, HResources.string("hlx_vcode"), defaultColor, defaultColor);

                }
                mTimeCount.start();
            } else {
                String msg = "获取验证码失败，请重试!";
                if ((result != null) && !UtilsFunction.empty(result.msg)) {
                    msg = result.msg;
                }
                UIHelper.toast(mContext, msg);
            }
        }

        // Reply to the quick-login button. A null reply counts as a network error and a failed
        // reply clears the stored session; both move to the login form so the user can sign in by
        // hand. The refused-login code instead shows the dialog and stays on the current page.
        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_PRE_LOGIN)
        public void onAutoLogin(String uniqueTag, SessionInfo sessionInfo) {
            if (!mUniqueTag.equals(uniqueTag)) {
                return;
            }
            showLoading(false);
            final String netErrMsg = "网络异常,请检查网络";
            if (sessionInfo != null) {
                if (sessionInfo.isSucc()) {
                    Session.sharedSession().setSessionInfoWhenAutoLogin(sessionInfo);
                    boolean isAuthen = (sessionInfo.realnameAuthed == 1);
                    Session.sharedSession().setRealNameAuthed(sessionInfo.user.uid, isAuthen);
                    if (!isAuthen) {
                        LoginHelper.startIdentify(mContext);
                    }
                    // Unlike a normal login, auto-login skips the set-password check and only
                    // offers phone binding.
                    if (sessionInfo.isBindPhoneSuggest()) {
                        switchBindPhone(String.valueOf(sessionInfo.user.number));
                    } else {
                        finish();
                    }
                } else {
                    if (REFUSE_LOGIN_CODE == sessionInfo.code) {
                        AdolescentErrTipDialog errDialog = new AdolescentErrTipDialog(mContext);
                        errDialog.removeEnterAnimation();
                        errDialog.setIdentifyToken(sessionInfo.identifyToken);
                        errDialog.setMessage(sessionInfo.msg);
                        errDialog.show();
                    } else {
                        Session.sharedSession().clear();
                        switchOtherLogin();
                        String showMsg = netErrMsg;
                        if (!UtilsFunction.empty(sessionInfo.msg)) {
                            showMsg = sessionInfo.msg;
                        }
                        UIHelper.toast(mContext, showMsg);
                    }
                }
            } else {
                switchOtherLogin();
                UIHelper.toast(mContext, netErrMsg);
            }
        }
    };

    // 获取账号缓存
    private class GetSPFileAccountTask extends AsyncTask<String, Integer, List<AccountStorage.AccountItem>> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Reads accounts from SessionStorage off the main thread; onPostExecute merges them with
         * updateToLocal false, so these entries never replace an account already in accountMap.
         */
        @Override
        protected List<AccountStorage.AccountItem> doInBackground(String... strings) {
            return SessionStorage.shareInstance().loadAccount();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(List<AccountStorage.AccountItem> result) {
            onGetAccountList(result, false);
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Reads accounts from AccountStorage; its results merge with updateToLocal true, so its
     * entries overwrite any same-named ones already in accountMap.
     */
    private class GetSDFileAccountTask extends AsyncTask<String, Integer, List<AccountStorage.AccountItem>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<AccountStorage.AccountItem> doInBackground(String... strings) {
            return AccountStorage.shareInstance().loadAccount();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(List<AccountStorage.AccountItem> result) {
            onGetAccountList(result, true);
        }

        @Override
        protected void onCancelled() {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so login replies can still arrive while the
        // view is being rebuilt; each handler touches views created in onCreateView.
        EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
        mContext = getActivity();
        mLoadingDialog = new DialogManager(mContext);
        mLoginTipSelectedTextColor = mContext.getResources().getColor(HResources.
                color("hlx_green_normal"));
        mLoginTipUnselectedTextColor = mContext.getResources().getColor(HResources.
                color("hlx_text_third"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before listeners are set and before initLocalOperation, which sets the
        // saved tab and phone number on them.
        View rootView = inflater.inflate(HResources.layout("hlx_fragment_login_new"), container, false);
        initView(rootView);
        initListener();
        initLocalOperation();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the async account loads, then picks the page synchronously; the prefill below
        // reads accountList as it is now, and onGetAccountList fills the account box again later
        // if it is still empty.
        restoreAccountList();
        showWelcome();
        // On the form page the keyboard opens for an empty input; on the quick-login page the
        // password form is pre-filled with the first saved account instead.
        if (mVsLogin.getDisplayedChild() != 0) {
            maybeShowSoftInput();
        } else {
            if (accountList.size() > 0) {
                AccountStorage.AccountItem item = accountList.get(0);
                if (item != null && !UtilsFunction.empty(item.account)) {
                    mEdtAccount.setText(item.account.trim());
                    mEdtAccount.setSelection(item.account.trim().length());
                    mEdtAccount.requestFocus();
                    // Text must be set before mPwdMd5, because the text watcher clears the hash on
                    // every change.
                    mEdtPassword.setText(DEFAULT_PWD);
                    mPwdMd5 = item.pwd;
                }
            }
        }
    }


    /**
     * 查找组件，初始化组件数据
     *
     * @param rootView 根View
     */

    private void initView(View rootView) {
        // Looks up each resource id by name through HResources and caches the views in fields; the
        // drop-down layout and arrow drawable ids are kept for displayAccountChoiceList.
        id_layout_menulist = HResources.layout("hlx_pop_menulist");
        id_menulist = HResources.id("menulist");
        id_drawable_arrow_up = HResources.drawable("hlx_ic_arrow_up");
        id_drawable_arrow_down = HResources.drawable("hlx_ic_arrow_down");
        int id_vs_login = HResources.id("vs_login");
        int id_tv_account = HResources.id("tv_account");
        int id_tv_auto_login = HResources.id("tv_auto_login");
        int id_tv_other_login = HResources.id("tv_other_account_login");
        int id_tv_vcode_login = HResources.id("tv_vcode_login");
        int id_tv_password_login = HResources.id("tv_password_login");
        int split_vcode_login = HResources.id("split_vcode_login");
        int split_password_login = HResources.id("split_password_login");
        int id_vs_account = HResources.id("vs_account");
        int id_edt_phone_number = HResources.id("edt_phone_number");
        int id_edt_vcode = HResources.id("edt_vcode");
        int id_btn_vcode = HResources.id("btn_vcode");
        int id_rly_password_login = HResources.id("rly_password_login");
        int id_edt_account_number = HResources.id("edt_account_number");
        int id_edt_password = HResources.id("edt_password");
        int id_ic_arrow = HResources.id("ic_arrow");
        int id_tv_login = HResources.id("tv_login");
        int id_tv_forget_password = HResources.id("tv_forget_password");
        int id_rly_login_protocol = HResources.id("rly_login_protocol");
        int id_iv_login_protocol = HResources.id("iv_login_protocol");
        int id_tv_login_protocol = HResources.id("tv_login_protocol");
        int id_ll_login_container = HResources.id("ll_login_container");
        int id_ll_setting_password_container = HResources.id("ll_setting_password_container");
        int id_edt_setting_password = HResources.id("edt_setting_password");
        int id_tv_setting_password_confirm = HResources.id("tv_setting_password_confirm");
        int id_tv_setting_password_ignore = HResources.id("tv_setting_password_ignore");
        int id_ll_ignore_setting_password_tip_container = HResources.id("ll_ignore_setting_password_tip_container");
        int id_tv_ignore_setting_password_tip = HResources.id("tv_ignore_setting_password_tip");
        int id_tv_ignore_setting_password_confirm = HResources.id("tv_ignore_setting_password_confirm");
        int id_ll_bind_phone_container = HResources.id("ll_bind_phone_container");
        int id_tv_bind_phone_account = HResources.id("tv_bind_phone_account");
        int id_tv_bind_phone_ignore = HResources.id("tv_bind_phone_ignore");
        int id_tv_bind_phone_confirm = HResources.id("tv_bind_phone_confirm");
        int id_rly_setting_debug = HResources.id("rly_setting_debug");

        // Kept for isKeyboardShown, which compares this view's bottom edge with the visible window
        // frame.
        mRootView = rootView.getRootView();
        mVsLogin = (ViewSwitcher) rootView.findViewById(id_vs_login);
        mTvAccount = (TextView) rootView.findViewById(id_tv_account);
        mTvAutoLogin = (TextView) rootView.findViewById(id_tv_auto_login);
        mTvOtherLogin = (TextView) rootView.findViewById(id_tv_other_login);
        mViewSettingDebug = rootView.findViewById(id_rly_setting_debug);
        mLoginContainer = rootView.findViewById(id_ll_login_container);
        mTvVcodeLoginTip = (TextView) rootView.findViewById(id_tv_vcode_login);
        mTvPasswordLoginTip = (TextView) rootView.findViewById(id_tv_password_login);
        mVcodeLoginBottomIndicator = rootView.findViewById(split_vcode_login);
        mPasswordLoginBottomIndicator = rootView.findViewById(split_password_login);
        mVsAccount = (ViewSwitcher) rootView.findViewById(id_vs_account);
        mEdtPhone = (EditText) rootView.findViewById(id_edt_phone_number);
        mEdtVcode = (EditText) rootView.findViewById(id_edt_vcode);
        mBtnVcode = (Button) rootView.findViewById(id_btn_vcode);
        mRlyPasswordLogin = (RelativeLayout) rootView.findViewById(id_rly_password_login);
        mEdtAccount = (EditText) rootView.findViewById(id_edt_account_number);
        mEdtPassword = (EditText) rootView.findViewById(id_edt_password);
        mIvChoiceAccount = (ImageView) rootView.findViewById(id_ic_arrow);
        mTvLogin = (TextView) rootView.findViewById(id_tv_login);
        mTvForgetPassword = (TextView) rootView.findViewById(id_tv_forget_password);
        mRlyLoginProtocol = (RelativeLayout) rootView.findViewById(id_rly_login_protocol);
        mIvLoginProtocol = (ImageView) rootView.findViewById(id_iv_login_protocol);
        mTvLoginProtocol = (TextView) rootView.findViewById(id_tv_login_protocol);
        mSettingPasswordContainer = rootView.findViewById(id_ll_setting_password_container);
        mEdtSettingPassword = (EditText) rootView.findViewById(id_edt_setting_password);
        mTvSettingPasswordConfirm = (TextView) rootView.findViewById(id_tv_setting_password_confirm);
        mTvSettingPasswordIgnore = (TextView) rootView.findViewById(id_tv_setting_password_ignore);
        mIgnoreSettingPasswordTipContainer = rootView.findViewById(id_ll_ignore_setting_password_tip_container);
        mTvIgnoreSettingPasswordTip = (TextView) rootView.findViewById(id_tv_ignore_setting_password_tip);
        mTvIgnoreSettingPasswrodConfirm = (TextView) rootView.findViewById(id_tv_ignore_setting_password_confirm);
        mBindPhoneContainer = rootView.findViewById(id_ll_bind_phone_container);
        mTvBindPhoneAccount = (TextView) rootView.findViewById(id_tv_bind_phone_account);
        mTvBindPhoneIgnore = (TextView) rootView.findViewById(id_tv_bind_phone_ignore);
        mTvBindPhoneConfirm = (TextView) rootView.findViewById(id_tv_bind_phone_confirm);
    }


    /**
     * 设置监听事件
     */
    private void initListener() {

        mTvAutoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(true);
                AccountMgr.getInstance().autoLogin(mUniqueTag);
            }
        });

        mTvOtherLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchOtherLogin();
            }
        });

        mTvVcodeLoginTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLoginOption(true);
            }
        });

        mTvPasswordLoginTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLoginOption(false);
            }
        });

        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });

        mBtnVcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVcode();
            }
        });

        // Delete while a saved hash is loaded wipes the whole box and the hash instead of removing
        // one character, so a partly edited DEFAULT_PWD is never sent. Returning false lets the
        // key event continue to the EditText.
        mEdtPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    boolean isEmpty = UtilsFunction.empty(mPwdMd5);
                    if (!isEmpty) {
                        mEdtPassword.setText("");
                        mPwdMd5 = null;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter sends both a down and an up event; acting only on ACTION_DOWN starts
                    // one login per key press.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        startLogin();
                    }
                }
                return false;
            }
        });

        mEdtPassword.addTextChangedListener(mTextWatcher);

        mTvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.startForget(mContext);
            }
        });

        mIvChoiceAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAccountChoiceList();
            }
        });

        mTvSettingPasswordConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoginPassoword();
            }
        });

        mTvSettingPasswordIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchIgnoreSettingPasswordTip();
            }
        });


        mTvIgnoreSettingPasswrodConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvBindPhoneIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTvBindPhoneConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens phone binding with BIND_REQ_CODE2 as the request code, so the activity
                // result comes back to the hosting activity.
                LoginHelper.startBind(mContext, LoginHelper.ActivityCode.BIND_REQ_CODE2);
            }
        });
    }

    /**
     * 初始化本地的一些操作
     */

    private void initLocalOperation() {
        // Restores the last used tab and the last phone number used to log in, placing the cursor
        // after the phone text.
        initLoginProtocol();
        boolean selected = SessionStorage.shareInstance().getLoginOptionIsPhoneVcode();
        switchLoginOption(selected);
        String phone = SessionStorage.shareInstance().getLatestLoginPhoneNumber();
        if (!UtilsFunction.empty(phone)) {
            mEdtPhone.setText(phone);
            mEdtPhone.setSelection(UtilsFunction.length(phone));
        }
    }

    // 展示账号列表
    private void displayAccountChoiceList() {
        // Toggles the drop-down: a showing popup is dismissed, otherwise a new popup and adapter
        // are built from the current accountList, with the account box text passed to the adapter.
        if (popLeft != null && popLeft.isShowing()) {
            popLeft.dismiss();
        } else {
            layoutLeft = mContext.getLayoutInflater().inflate(id_layout_menulist, null);
            menulistLeft = (ListView) layoutLeft.findViewById(id_menulist);
            menuAdapter = new PopItemAdapter(mContext, accountList, mEdtAccount.getText().toString(), popItemCallback);
            menulistLeft.setAdapter(menuAdapter);
            mIvChoiceAccount.setImageResource(id_drawable_arrow_up);

            menulistLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AccountStorage.AccountItem account = (AccountStorage.AccountItem) menulistLeft.getItemAtPosition(position);
                    if (account != null && !UtilsFunction.empty(account.account)) {
                        mEdtAccount.setText(account.account.trim());
                        mEdtAccount.setSelection(account.account.trim().length());
                        mEdtAccount.requestFocus();
                        mEdtPassword.setText(DEFAULT_PWD);
                        // Set after DEFAULT_PWD because the text watcher would otherwise clear the
                        // hash straight away.
                        mPwdMd5 = account.pwd;
                    }
                    if (popLeft != null && popLeft.isShowing()) {
                        popLeft.dismiss();
                    }
                }
            });
            // Two rows of 76dp each; on a density of 2.0 that gives 152 × 2 = 304 pixels. The
            // width follows the password login row.
            int height = UIHelper.dipToPx(mContext, 76) * 2;
            popLeft = new PopupWindow(layoutLeft, mRlyPasswordLogin.getWidth(), height);
            popLeft.update();
            popLeft.setTouchable(true);
            popLeft.setOutsideTouchable(true);
            // A background drawable together with outside touch and focus lets a tap outside the
            // popup dismiss it, which then fires the dismiss listener that restores the down
            // arrow.
            popLeft.setBackgroundDrawable(new BitmapDrawable());
            popLeft.setFocusable(true);
            popLeft.showAsDropDown(mEdtAccount, 0, 0);
            popLeft.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIvChoiceAccount.setImageResource(id_drawable_arrow_down);
                }
            });
        }
    }

    /**
     * Removes the account from the in-memory list, the open adapter and both storages. accountMap
     * is not touched here, so the entry comes back the next time onGetAccountList rebuilds the
     * list.
     */
    private void removeAccount(String delAccount) {
        if (accountList != null) {
            for (int i = 0; i < accountList.size(); i++) {
                AccountStorage.AccountItem item = accountList.get(i);
                if (item != null && item.account != null && item.account.equals(delAccount)) {
                    accountList.remove(i);
                    menuAdapter.removeItem(item);
                }
            }
        }
        SessionStorage.shareInstance().removeAccount(delAccount);
        AccountStorage.shareInstance().removeAccount(delAccount);
    }

    // 开始登录
    private void startLogin() {
        // Refuses any login until the agreement box has been ticked, then chooses the flow from
        // the visible mVsAccount child, which switchLoginOption keeps in step with the selected
        // tab.
        boolean check = SessionStorage.shareInstance().getUserLoginProtocolCheck();
        if (!check) {
            UIHelper.toast(mContext, "你必须同意弈聚坊游戏许可及服务协议才能登陆");
            return;
        }
        int childIndex = mVsAccount.getDisplayedChild();
        if (childIndex == 0) {
            startVcodeLogin();
        } else {
            startPasswordLogin();
        }
    }


    /**
     * The phone must pass checkPhoneValid, which shows its own toast, and the code must be
     * non-empty after trimming before the progress dialog opens and the request is sent.
     */
    private void startVcodeLogin() {
        String phone = mEdtPhone.getText().toString().trim();
        String vcode = mEdtVcode.getText().toString().trim();
        if (!checkPhoneValid(phone)) {
            mEdtPhone.requestFocus();
            return;
        }
        if (UtilsFunction.empty(vcode)) {
            UIHelper.toast(mContext, "验证码不能为空");
            return;
        }
        showLoading(true);
        AccountMgr.getInstance().requestVcodeLogin(mUniqueTag, phone, vcode);
    }

    /**
     * Both fields are trimmed before checking. With a saved hash loaded the stored MD5 is sent as
     * it is; otherwise the typed password is hashed with MD5 here, so the plain text is never
     * passed to AccountMgr.
     */
    private void startPasswordLogin() {
        String account = mEdtAccount.getText().toString().trim();
        String pwd = mEdtPassword.getText().toString().trim();
        if (UtilsFunction.empty(account)) {
            UIHelper.toast(mContext, "账号不能为空");
            return;
        }
        if (UtilsFunction.empty(pwd)) {
            UIHelper.toast(mContext, "密码不能为空");
            return;
        }
        showLoading(true);
        if (!UtilsFunction.empty(mPwdMd5)) {
            AccountMgr.getInstance().requestAccountLogin(mUniqueTag, account, mPwdMd5);
        } else {
            AccountMgr.getInstance().requestAccountLogin(mUniqueTag, account, UtilsMD5.getMD5String(pwd));
        }
    }

    /**
     * switch the user login option
     *
     * @param isPhoneVcode true on vcode login, false on password login
     */

    private void switchLoginOption(boolean isPhoneVcode) {
        // Colours the chosen tab, shows only its underline, flips mVsAccount to child 0 for code
        // login or child 1 for password login, shows the forgot-password link only for password
        // login and sets the button label.
        if (isPhoneVcode) {
            mTvVcodeLoginTip.setTextColor(mLoginTipSelectedTextColor);
            mVcodeLoginBottomIndicator.setVisibility(View.VISIBLE);
            mTvPasswordLoginTip.setTextColor(mLoginTipUnselectedTextColor);
            mPasswordLoginBottomIndicator.setVisibility(View.GONE);
            mVsAccount.setDisplayedChild(0);
            mTvForgetPassword.setVisibility(View.GONE);
            mTvLogin.setText("验证登录");
        } else {
            mTvVcodeLoginTip.setTextColor(mLoginTipUnselectedTextColor);
            mVcodeLoginBottomIndicator.setVisibility(View.GONE);
            mTvPasswordLoginTip.setTextColor(mLoginTipSelectedTextColor);
            mPasswordLoginBottomIndicator.setVisibility(View.VISIBLE);
            mVsAccount.setDisplayedChild(1);
            mTvForgetPassword.setVisibility(View.VISIBLE);
            mTvLogin.setText("登录");
        }
    }

    /**
     * The clickable span covers indexes 10 to 22 of the sentence, end exclusive, and opens the
     * license page; LinkMovementMethod is what makes the span respond to taps. The tick box image
     * follows the stored flag and each tap flips that flag in SessionStorage.
     */
    private void initLoginProtocol() {
        String loginProtocol = "我已经详细阅读并同意弈聚坊游戏许可及服务协议";
        SpannableString spannableString = new SpannableString(loginProtocol);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                UIHelper.openUrl(mContext, LoginUri.PROTOCOL_LICENSE_URL);
            }
        }, 10, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvLoginProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        mTvLoginProtocol.setText(spannableString);

        boolean hasChecked = SessionStorage.shareInstance().getUserLoginProtocolCheck();
        if (hasChecked) {
            mIvLoginProtocol.setImageResource(HResources.drawable("hlx_checkbox_p"));
        } else {
            mIvLoginProtocol.setImageResource(HResources.drawable("hlx_checkbox_n"));
        }

        mRlyLoginProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SessionStorage.shareInstance().getUserLoginProtocolCheck()) {
                    mIvLoginProtocol.setImageResource(HResources.drawable("hlx_checkbox_n"));
                    SessionStorage.shareInstance().setUserLoginProtocolCheck(false);
                } else {
                    mIvLoginProtocol.setImageResource(HResources.drawable("hlx_checkbox_p"));
                    SessionStorage.shareInstance().setUserLoginProtocolCheck(true);
                }
            }
        });
    }

    /**
     * Treats the keyboard as shown when the visible frame ends more than 100dp above the root
     * view's bottom; for example at density 3 the limit is 300px, so a bottom of 2000 with a
     * visible bottom of 1200 gives 800 and returns true.
     */
    public boolean isKeyboardShown() {
        final Rect rect = new Rect();
        mRootView.getWindowVisibleDisplayFrame(rect);
        final DisplayMetrics dm = mRootView.getResources().getDisplayMetrics();
        final int height = mRootView.getBottom();
        final float density = dm.density;
        final float diff = 100.0f * density;
        return ((height - rect.bottom) > diff);
    }

    /**
     * The phone is validated first; the countdown starts only in recvSendVcodeResult after the
     * server confirms the send.
     */
    private void getVcode() {
        String phone = mEdtPhone.getText().toString().trim();
        if (!checkPhoneValid(phone)) {
            mEdtPhone.requestFocus();
            return;
        }
        showLoading(true);
        AccountMgr.getInstance().requestSendVcode(mUniqueTag, phone, 1);
    }

    /**
     * A password needs more than six characters; "abcdef" has six and is rejected, "abcdefg"
     * passes. Only its MD5 is sent, and the reply arrives in recvSettingPasswordResult.
     */
    private void setLoginPassoword() {
        String pwd = mEdtSettingPassword.getText().toString().trim();
        if (UtilsFunction.empty(pwd)) {
            UIHelper.toast(mContext, "密码不能为空");
            return;
        }
        if (UtilsFunction.size(pwd) <= 6) {
            UIHelper.toast(mContext, "密码太过简单");
            return;
        }
        showLoading(true);
        AccountMgr.getInstance().requestSettingLoginPassword(mUniqueTag, UtilsMD5.getMD5String(pwd));
    }


    /**
     * Shows a toast for an empty or malformed number and returns false, so callers only need to
     * move focus and stop.
     */
    private boolean checkPhoneValid(String phone) {
        if (UtilsFunction.empty(phone)) {
            UIHelper.toast(mContext, "手机号不能为空");
            return false;
        }
        if (!UtilsString.validPhoneNum(phone)) {
            UIHelper.toast(mContext, "请输入合法的手机号");
            return false;
        }
        return true;
    }

    /**
     * Recreates the manager on demand, so showing or hiding after onDestroyView has nulled it
     * still works.
     */
    private void showLoading(boolean show) {
        // onDestroyView drops a showing dialog's manager
        if (mLoadingDialog == null) {
            mLoadingDialog = new DialogManager(mContext);
        }
        if (show) {
            mLoadingDialog.showProgressDialog(getActivity(), "正在处理...", false);
        } else {
            mLoadingDialog.dismissDialog();
        }
    }

    /**
     * Focuses the input of the visible tab and opens the keyboard after a 500 ms delay, but only
     * when that input is empty, so pre-filled fields are left alone.
     */
    private void maybeShowSoftInput() {
        int childIndex = mVsAccount.getDisplayedChild();
        if (childIndex == 0) {
            if (UtilsFunction.empty(mEdtPhone.getText())) {
                mEdtPhone.requestFocus();
                UIHelper.showInputMethod(mEdtPhone, 500);
            }
        } else if (childIndex == 1) {
            if (UtilsFunction.empty(mEdtAccount.getText())) {
                mEdtAccount.requestFocus();
                UIHelper.showInputMethod(mEdtAccount, 500);
            }
        }
    }

    // 获取保存的账号列表
    public void restoreAccountList() {
        // Both loads run in the background and each merges its result through onGetAccountList
        // when it ends, so the list can be rebuilt twice.
        new GetSDFileAccountTask().execute("");
        new GetSPFileAccountTask().execute("");
    }

    /**
     * Chooses between the quick-login page and the form. When not logged in, the saved session
     * data supplies the latest account and its token; without that data, without a latest account
     * or without the agreement ticked, the form is shown. Otherwise the account is shown on the
     * quick-login page.
     */
    private void showWelcome() {
        if (!AccountMgr.getInstance().isLogin()) {
            AccountStorage.SessionData data = AccountStorage.shareInstance().loadSessionData();
            if (data == null) {
                HLog.info(TAG, "showWelcome fail because token null and sessionData null");
                mVsLogin.setDisplayedChild(1);
                return;
            }
            Session.sharedSession().setLatestAccount(data.account);
            SessionStorage.shareInstance().putToken(data.account, data.token);
        }
        final String account = Session.sharedSession().getLatestAccount();
        if (UtilsFunction.empty(account)) {
            HLog.info(TAG, "showWelcome fail because account empty");
            mVsLogin.setDisplayedChild(1);
            return;
        }
        boolean hadChecked = SessionStorage.shareInstance().getUserLoginProtocolCheck();
        if (!hadChecked) {
            mVsLogin.setDisplayedChild(1);
            return;
        }
        mTvAccount.setText(account);
        mVsLogin.setDisplayedChild(0);
    }

    // 获取列表数据
    private void onGetAccountList(List<AccountStorage.AccountItem> result, boolean updateToLocal) {
        // An empty or null result leaves accountMap and accountList unchanged.
        if (UtilsFunction.empty(result)) {
            return;
        }
        for (AccountStorage.AccountItem item : result) {
            if (accountMap.containsKey(item.account)) {
                if (updateToLocal) {
                    accountMap.put(item.account, item);
                }
                continue;
            }
            accountMap.put(item.account, item);
        }
        accountList.clear();
        // The first entry of this result leads the list, taking the merged object from accountMap;
        // the other entries follow in HashMap order, which is not the saved order.
        AccountStorage.AccountItem firstAccountItem = result.get(0);
        if (accountMap.containsKey(firstAccountItem.account)) {
            accountList.add(accountMap.get(firstAccountItem.account));
        } else {
            accountList.add(result.get(0));
        }

        for (Map.Entry<String, AccountStorage.AccountItem> item : accountMap.entrySet()) {
            if (item.getKey().equals(result.get(0).account)) {
                continue;
            }
            accountList.add(item.getValue());
        }

        // Fills the password form only when the account box is still empty, so text the user
        // typed, or an earlier prefill, is kept.
        if (mEdtAccount.getText().length() == 0 && accountList.size() > 0) {
            AccountStorage.AccountItem item = accountList.get(0);
            if (item != null && !UtilsFunction.empty(item.account)) {
                mEdtAccount.setText(item.account.trim());
                mEdtAccount.setSelection(item.account.trim().length());
                mEdtPassword.setText(DEFAULT_PWD);
                mPwdMd5 = item.pwd;
            }
        }
    }


    /**
     * The dialog is closed here because it belongs to the window the view is leaving; showLoading
     * recreates the manager if needed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLoadingDialog != null && mLoadingDialog.isDialogShowing()) {
            mLoadingDialog.dismissDialog();
            mLoadingDialog = null;
        }
    }

    /**
     * Unsubscribing here stops login replies from reaching a fragment that is being destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(mLoginCallback);
    }

    /**
     * Used by every success path: reports success on EVENT_LOGIN, sets LOGIN_RES_CODE as the
     * activity result and closes the hosting activity.
     */
    private void finish() {
        UIHelper.toast(mContext, "登录成功");
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_LOGIN,
                LoginCode.createSuccCode(), true);
        getActivity().setResult(LoginHelper.ActivityCode.LOGIN_RES_CODE);
        getActivity().finish();
    }

    /**
     * Posts the given status on EVENT_LOGIN through the UI thread; login failures use it to report
     * a client error.
     */
    private void notifyLoginResult(LoginCode status) {
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_LOGIN,
                status, true);
    }

    /**
     * Shows the full form and opens the keyboard on its empty input.
     */
    private void switchOtherLogin() {

        mVsLogin.setDisplayedChild(1);
        maybeShowSoftInput();
    }

    /**
     * Forces the form page so the panel is on screen even after auto-login from the quick-login
     * page. INVISIBLE keeps the login inputs' space, so the layout does not shift while the bind
     * panel shows the account number.
     */
    private void switchBindPhone(String phone) {
        if (mVsLogin.getDisplayedChild() == 0) {
            mVsLogin.setDisplayedChild(1);
        }
        mLoginContainer.setVisibility(View.INVISIBLE);
        mBindPhoneContainer.setVisibility(View.VISIBLE);
        mTvBindPhoneAccount.setText(phone);
    }

    /**
     * GONE frees the login inputs' space for the set-password panel; the keyboard opens after 500
     * ms on the new password box.
     */
    private void switchSettingPassword() {
        mLoginContainer.setVisibility(View.GONE);
        mSettingPasswordContainer.setVisibility(View.VISIBLE);
        mEdtSettingPassword.requestFocus();
        UIHelper.showInputMethod(mEdtSettingPassword, 500);
    }

    /**
     * Replaces the set-password panel with a tip whose characters 16 to 22, end exclusive, are
     * drawn in green; its confirm button calls finish.
     */
    private void switchIgnoreSettingPasswordTip() {
        mSettingPasswordContainer.setVisibility(View.GONE);
        mIgnoreSettingPasswordTipContainer.setVisibility(View.VISIBLE);
        String tip = "您可以在弈聚坊APP的个人中心-账号安全界面再次设置密码哦。";
        SpannableString spannableString = new SpannableString(tip);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#19D469")), 16, 22,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvIgnoreSettingPasswordTip.setText(spannableString);
    }


}
