/*
 * Third page of the find-password pager. It asks for a verification code for the stored phone
 * number through the shared FindPwdHelper, then submits the code the user types. Replies come back
 * later as SdkEvent.EVENT_FIND_PWD messages to mLoginCallbak, which is registered in onCreate and
 * removed in onDestroy. Each request opens the loading dialog and each reply closes it. The
 * reply's url separates the send-code result, which starts the countdown, from the verify result,
 * which moves the pager to child 3. A failure whose data code is 1200 clears the process id and
 * sends the user back to child 0.
 */
package com.welvavan.sdk.login.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.login.FindPwdInfo;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.utils.FindPwdHelper;
import com.welvavan.sdk.login.utils.MyCountTimer;

public class FindPwdThirdStepFragment extends PagerFragment
{

	private static final String TAG = "FindPwdThirdStepFragment";

	private FindPwdActivity mActivity;
	private FindPwdThirdStepFragment mSelf;
	/**
	 * Works as a once-only flag: 0 until the first selection requests a code automatically, then
	 * 1. Later codes are only requested through the get-code button.
	 */
	private int onSelectPhone = 0;
	
	private TextView mTip;
	private EditText mVcode;
	private TextView mGetVcode;
	/**
	 * Drives the get-code text view. It starts only when a send-code reply reports success and is
	 * cancelled in onDestroyView.
	 */
	private MyCountTimer mTimeCount;
	private View mTvSubmit;
	
	DialogManager mDialog;

	public static FindPwdThirdStepFragment getInstance()
	{
		return new FindPwdThirdStepFragment();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		
		// Registered in onCreate and removed in onDestroy, so replies arrive for the whole life of
		// the fragment, not just while its view exists.
		EventNotifyCenter.add(SdkEvent.class, mLoginCallbak);
		mSelf = this;
		mActivity = (FindPwdActivity) getActivity();
	}
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mDialog = new DialogManager(getActivity());
		int  r_layout_fragment_pwd_3 = HResources.layout("hlx_fragment_password_step_3");
		int  r_id_tv_tip = HResources.id("tv_tip");
		int  r_id_et_vcode = HResources.id("tv_vcode");
		int  r_id_tv_getvcode = HResources.id("tv_getvcode");
		int  r_id_tv_submit = HResources.id("tv_submit");
		int  r_str_vcode = HResources.string("hlx_vcode");
		
		View view = inflater.inflate(r_layout_fragment_pwd_3, container, false);
		mTip = (TextView) view.findViewById(r_id_tv_tip);
		mVcode = (EditText) view.findViewById(r_id_et_vcode);
		mGetVcode = (TextView) view.findViewById(r_id_tv_getvcode);
		int r_id_color_green_nor = HResources.color("hlx_green_normal");
		int color = mActivity.getResources()
				.getColor(r_id_color_green_nor);
		// The same green color is passed for both color arguments of the timer.
		mTimeCount = new MyCountTimer(mGetVcode, r_str_vcode, color,
				color);
		mGetVcode.setOnClickListener(new View.OnClickListener()
		{
		
			@Override
			public void onClick(View view)
			{
				getVcode();
			}
		});
		mTvSubmit = view.findViewById(r_id_tv_submit);
		
		mTvSubmit.setOnClickListener(new View.OnClickListener()
		{
		
			@Override
			public void onClick(View view)
			{
				submit();
			}
		});
		
		
		getArguments();
		mVcode.setOnKeyListener(new View.OnKeyListener()
		{
			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event)
			{
			// Only ACTION_DOWN of Enter submits, so one key press sends one request; returning
			// false still lets the EditText handle the key.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					submit();
				}
				return false;
			}
		});
		return view;
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Stops the countdown before its text view is discarded along with the rest of the view.
		mTimeCount.cancel();
		if (mDialog != null)
		{
			mDialog.dismissDialog();
			mDialog = null;
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	
	@Override
	public void onSelected(int fromItem)
	{
		super.onSelected(fromItem);
		// 提示已向该手机号发送验证码，号码部分高亮
		String phone = FindPwdHelper.getInstance().getPhone();
		// Example: for phone "12345" the tip is the 5-character prefix, the number, then the
		// suffix; start is 5 and end is 10, so only the number is colored.
		String prefix = "已经给号码";
		String suffix = "发送了一条验证信息";
		String tip = prefix + phone + suffix;
		int start = prefix.length();
		int end = start + UtilsFunction.length(phone);
		SpannableString sp = new SpannableString(tip);

		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#19D469")),
				start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTip.setText(sp);
		
		// 首次进入时自动请求验证码
		if(onSelectPhone == 0){
			getVcode();
			onSelectPhone++;
		}
		
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		EventNotifyCenter.remove(mLoginCallbak);
		
	}

	public void showLoading(boolean show)
	{
		if(show){
			if(mDialog!=null){
				mDialog.showProgressDialog(getActivity(), "正在处理...", false);
			}
		}else{
			if(mDialog!=null){
				mDialog.dismissDialog();
			}		
		}
	}

	/**
	 * Opens the loading dialog before sending; mLoginCallbak closes it when the reply arrives.
	 */
	private void getVcode(){
		showLoading(true);
		FindPwdHelper.getInstance().getVcode();
	}
	
	/**
	 * Only an empty code is rejected here; any other text is passed to verify exactly as typed,
	 * without trimming.
	 */
	private void submit(){
		String vcode = mVcode.getText().toString();
		if(UtilsFunction.empty(vcode)){
			UIHelper.toast(mSelf.getActivity(), "验证码有误");
			return;
		}
		
		showLoading(true);
		FindPwdHelper.getInstance().verify(vcode);
	}
	
	
	private CallbackHandler mLoginCallbak = new CallbackHandler()
	{
		// Receives both send-code and verify replies; success is the outcome, url names the
		// request, and data may be null.
		@EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_FIND_PWD)
		public void onRet(boolean success,String url,FindPwdInfo data)
		{
			// Closes the loading dialog first, so it is dismissed even when the url is null and
			// nothing else happens.
			showLoading(false);
			if(url==null)
				return;
			
			if(url.equals(LoginUri.FORPWD_SEND_PHONE)){
				if(success){
					mTimeCount.start();
				}else {
					// A 1200 code clears the stored process id and returns to child 0 so the flow
					// starts over; any other failure with data shows data.msg, and a failure
					// without data shows a generic retry message.
					if(data!=null && data.code == 1200){
						FindPwdHelper.getInstance().setProcid(null);
						UIHelper.toast(mActivity, "会话失效请重试");
						mActivity.showChild(0);
					} else if(data!=null){
						UIHelper.toast(mSelf.getActivity(), data.msg);
					} else {
						UIHelper.toast(mActivity, "请求失败请重试");
					}
				}
			} else if(url.equals(LoginUri.FORPWD_VERIFY_PHONE)){
				// A successful verification moves the pager to child 3; failures are handled the
				// same way as for sending the code.
				if(success){
					mActivity.showChild(3);
				}else {
					if(data!=null && data.code == 1200){
						FindPwdHelper.getInstance().setProcid(null);
						UIHelper.toast(mActivity, "会话失效请重试");
						mActivity.showChild(0);
					} else if(data!=null){
						UIHelper.toast(mSelf.getActivity(), data.msg);
					} else {
						UIHelper.toast(mSelf.getActivity(), "请求失败请重试");						
					}
				}
			}				
			
		}
							
	};
	
	
}
