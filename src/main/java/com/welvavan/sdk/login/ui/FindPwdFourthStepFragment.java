/*
 * Checks the new password, entered twice, and sends its MD5 hex digest to FindPwdHelper.reset,
 * which uses the session set up on the first page. The reply comes back as an EVENT_FIND_PWD
 * event. mCallback handles only the reset URL: it finishes the activity on success and returns to
 * page 0 when the session has expired.
 */
package com.welvavan.sdk.login.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.login.FindPwdInfo;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.utils.FindPwdHelper;

/**
 * Last page of the password-recovery pager: the new password, checked as ChangePwdActivity checks
 * it, then reset on the server.
 */
public class FindPwdFourthStepFragment extends PagerFragment
{
	private FindPwdActivity mActivity;
	private EditText mNewPwd;
	private EditText mConfirmPwd;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventNotifyCenter.add(SdkEvent.class, mCallback);
		mActivity = (FindPwdActivity) getActivity();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(HResources.layout("hlx_fragment_password_step_4"), container, false);
		mNewPwd = (EditText) view.findViewById(HResources.id("tv_new"));
		mConfirmPwd = (EditText) view.findViewById(HResources.id("tv_confirm"));
		view.findViewById(HResources.id("tv_submit")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submit();
			}
		});
		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventNotifyCenter.remove(mCallback);
	}

	private void submit()
	{
		String newPwd = mNewPwd.getText().toString().trim();
		String confirmPwd = mConfirmPwd.getText().toString().trim();
		// Checks run in this order and only the first failure is shown: empty, shorter than 6
		// after trimming, the two entries differ, digits only. "123456" passes the first three and
		// is refused as digits only, while "abc123" is sent.
		if (UtilsFunction.empty(newPwd))
		{
			UIHelper.toast(mActivity, "请输入新密码");
		}
		else if (newPwd.length() < 6)
		{
			UIHelper.toast(mActivity, "密码必须大于等于六位");
		}
		else if (!newPwd.equals(confirmPwd))
		{
			UIHelper.toast(mActivity, "新密码两次输入不一致");
		}
		else if (UtilsString.validNumber(newPwd))
		{
			UIHelper.toast(mActivity, "密码太简单，再想想吧");
		}
		else
		{
			// Only the 32-digit MD5 hex of the password goes to the helper, never the plain text.
			FindPwdHelper.getInstance().reset(UtilsMD5.getMD5String(newPwd));
		}
	}

	private CallbackHandler mCallback = new CallbackHandler()
	{
		@EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_FIND_PWD)
		public void onRet(boolean success, String url, FindPwdInfo data)
		{
			// Replies meant for other pages also arrive here and are ignored.
			if (!LoginUri.FORPWD_RESET.equals(url))
			{
				return;
			}
			if (success)
			{
				UIHelper.toast(mActivity, "密码重置成功");
				mActivity.finish();
			}
			else if (data != null && data.code == 1200)
			{
				FindPwdHelper.getInstance().setProcid(null);
				UIHelper.toast(mActivity, "会话失效请重试");
				mActivity.showChild(0);
			}
			else
			{
				UIHelper.toast(mActivity, data != null ? data.msg : "请求失败请重试");
			}
		}
	};
}
