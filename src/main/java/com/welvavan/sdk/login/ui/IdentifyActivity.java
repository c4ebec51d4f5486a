/*
 * Real-name verification screen. It collects a full name and an ID card number, checks them
 * locally and passes them to AccountMgr.identify, with the optional token from the launching
 * Intent when one was given. The result arrives later as an SdkEvent.EVENT_Identify message to
 * mLoginCallbak, which is registered in onCreate and removed in onDestroy. Success closes the
 * activity, while failure only shows the message so the user can try again. While a request is in
 * flight the submit button is disabled and a progress dialog may be shown.
 */
package com.welvavan.sdk.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsVersion;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 实名认证（姓名 + 身份证号码）
 */
public class IdentifyActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Intent extra key for the optional token that submit forwards to the three-argument identify.
	 */
	public static final String PARAM_IDENTIFY_TOKEN = "PARAM_IDENTIFY_TOKEN";
    private int id_tv_name;
    private int id_tv_num;
    private int id_tv_submit;
    private int id_back;

    private Activity mSelf;
    private EditText mName;
    private EditText mNum;
    private TextView mSubmit;
    private TextView mTvMsgTip;

    /**
     * Null or empty when the Intent carried no token; submit then calls the two-argument identify.
     */
    @Nullable
    private String mIdentifyToken;
    DialogManager mDialog;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);

	Intent intent = getIntent();
	mIdentifyToken = intent.getStringExtra(PARAM_IDENTIFY_TOKEN);

	mSelf = this;
	mDialog = new DialogManager(mSelf);
	EventNotifyCenter.add(SdkEvent.class, mLoginCallbak);
    
    // FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind it, and
    // FLAG_WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE events.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	setContentView(HResources.layout("hlx_activity_identify"));

	id_back = HResources.id("back");
	id_tv_name = HResources.id("tv_name");
	id_tv_num = HResources.id("tv_num");
	id_tv_submit = HResources.id("tv_submit");
	int messageTipsId = HResources.id("message_tips");
	
	findViewById(id_back).setOnClickListener(this);
	mName = (EditText) findViewById(id_tv_name);
	mNum = (EditText) findViewById(id_tv_num);
	mSubmit = (TextView) findViewById(id_tv_submit);
	mSubmit.setOnClickListener(this);
	mTvMsgTip = (TextView) findViewById(messageTipsId);
	// Must run after mTvMsgTip is looked up, since it sets that view's text.
	displayIdcardVerificationTip();

	mName.requestFocus();
	UIHelper.showInputMethod(mName, 500L);
	
	mNum.setOnKeyListener(new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				submit();
			}
			return false;
		}
	});
	
	// setFinishOnTouchOutside exists only from Honeycomb on; with false, touching outside the
	// window does not close it.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	{
		this.setFinishOnTouchOutside(false);
	}
    }

    private void displayIdcardVerificationTip()
    {
		String desc = "根据国家规定，玩家需实名认证，否则后续将无法体验游戏，根据《关于防止未成年人沉迷网络游戏的通知》游戏用户应使用有效证件进行实名认证，我们承诺将依法保护您的个人信息安全";
		Spannable spannable = SpannableString.valueOf(desc);
		String matchedStr = "《关于防止未成年人沉迷网络游戏的通知》";
		// Pattern.quote makes the title's characters match literally. If the title is not found,
		// no link is added but the plain text is still shown.
		Matcher matcher = Pattern.compile(Pattern.quote(matchedStr)).matcher(desc);
		if (matcher.find())
		{
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(@NonNull TextPaint ds) {
					// Shows the link in the paint's link color without the default underline.
					ds.setColor(ds.linkColor);
					ds.setUnderlineText(false); // 去掉下划线
				}

				@Override
				public void onClick(@NonNull View widget) {
					UIHelper.openUrl(mSelf, LoginUri.ADOLESCENT_PROTECT_PROTOCOL);
				}
			}, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Without LinkMovementMethod the ClickableSpan would never receive taps.
		mTvMsgTip.setMovementMethod(LinkMovementMethod.getInstance());
		mTvMsgTip.setText(spannable);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Orientation is only requested below Oreo; there, landscape in SdkConfig gives landscape
        // and any other value gives portrait.
        if(!UtilsVersion.hasOreo()){
	        SdkConfig.Oriention orientation = SdkConfig.getInstance().getOriention();
	        if(orientation == SdkConfig.Oriention.ORIENTATION_LANDSCAPE)
	            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        else 
	            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

	
	
    }

	@Override
	public void onPause()
	{
		super.onPause();

		// The dialog is released here and not recreated in onResume, so after the first pause
		// showLoading only toggles the submit button.
		if (mDialog != null)
		{
			mDialog.dismissDialog();
			mDialog = null;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventNotifyCenter.remove(mLoginCallbak);
	}

	/**
	 * Both fields are trimmed before checking, in this order: name empty, ID empty, then ID
	 * length. Only the length is checked, so 17 characters are rejected while 15 or 18 characters
	 * of any kind pass.
	 */
	private void submit()
	{
		String fullName = mName.getText()
				.toString()
				.trim();
		String idCardNo = mNum.getText()
				.toString()
				.trim();
		if (UtilsFunction.empty(fullName))
		{
			UIHelper.toast(mSelf, "姓名不能为空");
			return;
		}
		
		if (UtilsFunction.empty(idCardNo)) 
		{
			UIHelper.toast(mSelf, "身份证号码不能为空");
			return;
		}
		
		int length = idCardNo.length();
		if ((length != 15) && (length != 18))
		{
			UIHelper.toast(mSelf, "身份证号码长度必须是15或者18位");
			return;
		}
		
		showLoading(true);

		// An empty token selects the two-argument identify, and a present one is sent along with
		// the name and ID.
		if (UtilsFunction.empty(mIdentifyToken))
		{
			AccountMgr.getInstance().identify(fullName, idCardNo);
		}else
		{
			AccountMgr.getInstance().identify(mIdentifyToken, fullName, idCardNo);
		}
	}

	/**
	 * Disabling the submit button stops repeated taps from sending another request until the reply
	 * re-enables it.
	 */
	private void showLoading(boolean show)
	{
		if(show){
			if(mSubmit!=null){
				mSubmit.setEnabled(false);
			}
			if(mDialog!=null){
				mDialog.showProgressDialog(mSelf, "正在处理...", false);
			}
		}else{
			if(mSubmit!=null){
				mSubmit.setEnabled(true);
			}
			if(mDialog!=null){
				mDialog.hideProgressDialog();
			}		
		}
	}

	private CallbackHandler mLoginCallbak = new CallbackHandler()
	{
		@EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_Identify)
		public void onIdentify(boolean success,String info)
		{
			HLog.info(this, "onIdentify result %d, $s", success, info);
			
			// The reply re-enables submit before any toast, so the user can retry after a failure.
			showLoading(false);
			
			// Both outcomes show the returned info text; only success also closes the screen.
			if(success)
			{
				UIHelper.toast(mSelf, info);
				mSelf.finish();
			}else
			{
				UIHelper.toast(mSelf, info);
			}
		}
		
		
	};

    @Override
    public void onClick(View view)
    {
	// The two ids are checked separately, so a view matching neither does nothing.
	int id = view.getId();
	if (id == id_back)
	{
	    mSelf.finish();
	}
	if (id == id_tv_submit)
	{
	    submit();
	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
