/*
 * Hosts the SDK login screen as a non-modal window. It loads a layout, puts the fragment from
 * LoginNewFragment.getInstance into it, and turns a back press or an outside touch into a
 * cancelled-login event. An intent extra decides whether outside touches close the window; when
 * the extra is false, back presses are swallowed while the fragment reports no keyboard. A
 * matching bind request and result code becomes a login success event. Creation and destruction
 * both ask AccountMgr to refresh the rebate switch, and before Oreo each resume pins the
 * orientation to the SDK config.
 */
package com.welvavan.sdk.login.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsVersion;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginCode;
import com.welvavan.sdk.login.LoginHelper;

/**
 * login activity
 */
public class LoginNewActivity extends FragmentActivity
{
    private static final String TAG = "LoginActivity";

    public static final String PARA_FINISHONTOUCHOUTSIDE = "FINISHONTOUCHOUTSIDE";

    private LoginNewActivity mSelf;
        
    private boolean mFinishOnTouchOutside = false;
    
    private LoginNewFragment mLoginFragment;
    
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );

        mSelf = this;
        
        // Not-touch-modal lets touches outside the window reach the windows behind it. With the
        // watch-outside flag below, the activity still gets the ACTION_OUTSIDE event that
        // onTouchEvent acts on.
        getWindow().setFlags ( WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL );
        
        getWindow ().setFlags ( WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH );
        
        int resId = HResources.layout ( "hlx_activity_no_title_bar" );
        int contentId = HResources.id ( "content" );
        
        // The extra defaults to false, so without it an outside touch never closes the screen, and
        // back presses depend on the keyboard state.
        mFinishOnTouchOutside = getIntent ().getBooleanExtra ( PARA_FINISHONTOUCHOUTSIDE, false );
        
        setContentView ( resId );
        
        mLoginFragment = LoginNewFragment.getInstance ();
        // commitAllowingStateLoss does not throw if state was already saved, but the change can
        // then be lost on restore. After recreation this line runs again and replaces the restored
        // fragment with a fresh instance.
        getSupportFragmentManager ().beginTransaction ().replace ( contentId, mLoginFragment ).commitAllowingStateLoss ();
        
        // setFinishOnTouchOutside exists only from Honeycomb on, hence the version check. It is
        // switched off only when the extra asks to keep the window open.
        if ( false == mFinishOnTouchOutside && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
        {
            setFinishOnTouchOutside ( false );
        }
        
        AccountMgr.getInstance ().requestRebateSwitch (); // 每次进行登陆或注册操作时,都刷新一下折扣状态
    }
    
    @Override
    protected void onResume ()
    {
        super.onResume ();
        
        // 处理横竖屏
        if ( false == UtilsVersion.hasOreo () ) 
        {
            SdkConfig config = SdkConfig.getInstance ();
            if ( SdkConfig.Oriention.ORIENTATION_LANDSCAPE == config.getOriention () )
            {
                setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
            }
            else 
            {
                setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            }
        } 
    }
    
    @Override
    protected void onDestroy ()
    {
        super.onDestroy ();
               
        AccountMgr.getInstance ().requestRebateSwitch (); // 每次进行登陆或注册操作时,都刷新一下折扣状态
    }
    
    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult ( requestCode, resultCode, data );

        // Only this request and result code pair counts as a finished login. Any other result is
        // ignored and the screen stays open.
        if ( requestCode == LoginHelper.ActivityCode.BIND_REQ_CODE2 && resultCode == LoginHelper.ActivityCode.BIND_RES_CODE )
        {
            UIHelper.toast ( mSelf, "登录成功" );
            
            LoginCode code = LoginCode.createSuccCode ();
            EventNotifyCenter.notifyEventUiThread ( SdkEvent.class, SdkEvent.EVENT_LOGIN,
                    code, true );
            
            mSelf.finish ();
        }
    }

    @Override
    public boolean onKeyUp ( int keyCode, KeyEvent event )
    {
        /** 返回按钮 */
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            // 键盘未弹出时拦截返回键
            if ( !mFinishOnTouchOutside && null != mLoginFragment && ! mLoginFragment.isKeyboardShown () )
            {
                return true;
            }

            notifyCancel();
        }

        return super.onKeyUp ( keyCode, event );
    }
    
    @Override
    public boolean onTouchEvent ( MotionEvent event )
    {
        // Only an ACTION_OUTSIDE touch with the extra set sends a cancel and finishes.
        // ACTION_OUTSIDE is delivered because of FLAG_WATCH_OUTSIDE_TOUCH set in onCreate.
        if ( !mFinishOnTouchOutside || MotionEvent.ACTION_OUTSIDE != event.getAction () )
        {
            return super.onTouchEvent ( event );
        }

        notifyCancel ();

        finish ();

        return true;
    }

    /**
     * Posts the login event with the user-cancel code on the UI thread. Callers decide whether to
     * finish afterwards.
     */
    private void notifyCancel()
    {
        LoginCode code = LoginCode.createCode ( Code.ERR_USER_CANCLE.Value (), "用户取消登录" );
        EventNotifyCenter.notifyEventUiThread ( SdkEvent.class, SdkEvent.EVENT_LOGIN,
                code, true );
    }
}
