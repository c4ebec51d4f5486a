/*
 * Second page of the find-password pager. It shows the phone number held by the shared
 * FindPwdHelper singleton and lets the user move on to the next page. The view is built in
 * onCreateView and refilled each time the pager selects this page through onSelected. The next
 * button only advances while the phone row is visible, so with no phone number the user stays
 * here. The host must be a FindPwdActivity, because onCreate casts getActivity() to it and
 * submitPhone calls its showChild.
 */
package com.welvavan.sdk.login.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;
import com.welvavan.sdk.login.utils.FindPwdHelper;

public class FindPwdSecondStepFragment extends PagerFragment
{

	private static final String TAG = "FindPwdSecondStepFragment";

	/**
	 * Set in onCreate by casting the host activity, so it stays null until then and a host of any
	 * other type throws ClassCastException.
	 */
	private FindPwdActivity mActivity;
	private FindPwdSecondStepFragment mSelf;
	private TextView mPhone;
	private View mRlyPhone;
	/**
	 * Created anew with each view and released in onDestroyView; showLoading checks it for null,
	 * so calls after the view is gone do nothing.
	 */
	DialogManager mDialog;

	public static FindPwdSecondStepFragment getInstance()
	{
		return new FindPwdSecondStepFragment();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mSelf = this;
		mActivity = (FindPwdActivity) getActivity();
	}
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mDialog = new DialogManager(getActivity());
		// HResources looks ids up by name at runtime, so the inflated layout must contain views
		// named rly_phone, tv_phone and tv_next or the findViewById results below are null.
		int  r_layout_fragment_pwd_2 = HResources.layout("hlx_fragment_password_step_2");
		int  r_id_rly_phone = HResources.id("rly_phone");
		int  r_id_tv_phone = HResources.id("tv_phone");
		int  r_id_tv_next = HResources.id("tv_next");
		
		View view = inflater.inflate(r_layout_fragment_pwd_2, container, false);
		mPhone = (TextView) view.findViewById(r_id_tv_phone);
		mRlyPhone = view.findViewById(r_id_rly_phone);
		
		view.findViewById(r_id_tv_next)
				.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View view)
					{
						// The visibility of the phone row is the only gate: onSelected hides it
						// when there is no phone, and then tapping next has no effect.
						if (mRlyPhone.getVisibility() == View.VISIBLE)
						{
							submitPhone();
						}
					}
				});
		
		
		
		getArguments();
		return view;
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// mDialog is cleared after dismissing, so a repeated call skips this block.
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
	
	/**
	 * The phone is read again on every selection, so a number stored by an earlier page shows up
	 * here; this uses mRlyPhone and mPhone, so the view must exist before the pager selects the
	 * page.
	 */
	@Override
	public void onSelected(int fromItem)
	{
		super.onSelected(fromItem);
		// 判断有没有手机号，有的话显示出来
		if (UtilsFunction.empty(FindPwdHelper.getInstance().getPhone()))
		{
			mRlyPhone.setVisibility(View.GONE);
			// 没有手机 暂时什么都不做
		}else{

			mPhone.setText(FindPwdHelper.getInstance().getPhone());
			mRlyPhone.setVisibility(View.VISIBLE);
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
	}

	/**
	 * With show true it opens the progress dialog, otherwise it dismisses it; either way nothing
	 * happens once mDialog has been released.
	 */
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
	 * Moves the host activity's pager to child 2.
	 */
	private void submitPhone(){
		mActivity.showChild(2);
	}
	
	
	
}
