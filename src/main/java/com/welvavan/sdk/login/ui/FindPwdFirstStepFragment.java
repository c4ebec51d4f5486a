/*
 * Drives the first recovery step through FindPwdHelper, a shared singleton that holds the session
 * id, account and phone across the pages. When the page is shown it clears the session id and asks
 * for a captcha. The reply arrives as an EVENT_FIND_PWD event on mCallback, which stores the
 * returned proc_id and loads the captcha image. Submitting sends the account and the captcha text,
 * and a successful reply stores the phone and moves the host to page 1. mCallback is registered
 * from onCreate to onDestroy, so it hears every EVENT_FIND_PWD reply and picks out its own by URL.
 */
package com.welvavan.sdk.login.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.http.toolbox.ImageLoader;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.login.FindPwdInfo;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.utils.FindPwdHelper;

/**
 * First page of the password-recovery pager: the account and the image captcha. The server's
 * reply gives the phone the next pages use.
 */
public class FindPwdFirstStepFragment extends PagerFragment
{
	private FindPwdActivity mActivity;
	private EditText mAccount;
	private EditText mCaptcha;
	private ImageView mCaptchaImage;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventNotifyCenter.add(SdkEvent.class, mCallback);
		// The cast requires the host to be FindPwdActivity, whose showChild is called later.
		mActivity = (FindPwdActivity) getActivity();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(HResources.layout("hlx_fragment_password_step_1"), container, false);
		mAccount = (EditText) view.findViewById(HResources.id("edt_account_number"));
		mCaptcha = (EditText) view.findViewById(HResources.id("edt_captcha"));
		mCaptchaImage = (ImageView) view.findViewById(HResources.id("iv_captcha"));
		mCaptchaImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the image asks for a new captcha with the flag true and leaves the
				// session id as it is.
				FindPwdHelper.getInstance().findPwdPatcha(true);
			}
		});
		view.findViewById(HResources.id("tv_next")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submit();
			}
		});
		return view;
	}

	/**
	 * Each time the page shows, a new recovery session (and captcha) is asked for.
	 */
	@Override
	public void onSelected(int fromItem)
	{
		super.onSelected(fromItem);
		// The session id is reset to null before the captcha request, and the proc_id in the reply
		// then replaces it.
		FindPwdHelper.getInstance().setProcid(null);
		FindPwdHelper.getInstance().findPwdPatcha(false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventNotifyCenter.remove(mCallback);
	}

	private void submit()
	{
		String account = mAccount.getText().toString().trim();
		String captcha = mCaptcha.getText().toString().trim();
		// Both fields are trimmed first, so input made only of spaces counts as empty and nothing
		// is sent.
		if (UtilsFunction.empty(account) || UtilsFunction.empty(captcha))
		{
			UIHelper.toast(mActivity, "请输入账号和验证码");
			return;
		}
		// The account goes into the shared helper before the request is made.
		FindPwdHelper.getInstance().setAccount(account);
		FindPwdHelper.getInstance().findPwd(account, captcha);
	}

	private CallbackHandler mCallback = new CallbackHandler()
	{
		@EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_FIND_PWD)
		public void onRet(boolean success, String url, FindPwdInfo data)
		{
			// Captcha replies and submit replies share one event, and the URL tells them apart.
			if (LoginUri.FORPWD_PATCHA.equals(url))
			{
				if (success)
				{
					FindPwdHelper.getInstance().setProcid(data.proc_id);
					SdkHttp.getInstance().getImageLoader().get(data.url, new ImageLoader.ImageListener()
					{
						@Override
						public void onImage(String u, Bitmap bitmap)
						{
							mCaptchaImage.setImageBitmap(bitmap);
						}
					});
				}
				else
				{
					UIHelper.toast(mActivity, data != null ? data.msg : "请求失败请重试");
				}
			}
			else if (LoginUri.FORPWD_URL.equals(url))
			{
				if (success)
				{
					FindPwdHelper.getInstance().setPhone(data.phone);
					mActivity.showChild(1);
				}
				else
				{
					UIHelper.toast(mActivity, data != null ? data.msg : "请求失败请重试");
					// After a rejected submit a new captcha is requested, so the user retries with
					// a new image.
					FindPwdHelper.getInstance().findPwdPatcha(true);
				}
			}
		}
	};
}
