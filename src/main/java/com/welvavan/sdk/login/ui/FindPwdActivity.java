package com.welvavan.sdk.login.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.welvavan.sdk.framework.base.widget.pager.PagerFragment;

/**
 * Password recovery: four pages (account and captcha, phone, SMS code, new password), one shown at
 * a time. showChild moves between them.
 */
public class FindPwdActivity extends FragmentActivity
{
	private final PagerFragment[] mPages = {new FindPwdFirstStepFragment(), FindPwdSecondStepFragment.getInstance(),
			FindPwdThirdStepFragment.getInstance(), new FindPwdFourthStepFragment()};
	private int mCurrent = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(View.generateViewId());
		setContentView(container);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (PagerFragment page : mPages)
		{
			ft.add(container.getId(), page);
			ft.hide(page);
		}
		ft.commitNow();
		showChild(0);
	}

	/**
	 * Shows page index and tells it which page was shown before.
	 */
	public void showChild(int index)
	{
		int from = mCurrent;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (from >= 0)
		{
			ft.hide(mPages[from]);
		}
		ft.show(mPages[index]).commitNow();
		mCurrent = index;
		mPages[index].onSelected(from);
	}
}
