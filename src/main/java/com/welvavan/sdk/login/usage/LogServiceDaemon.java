/*
 * Ties LogService's binding and current uid to one activity and to the login state. Activity
 * lifecycle callbacks registered in the constructor bind the service, creating it if needed, when
 * an activity whose local class name contains the given name resumes. They unbind it when such an
 * activity stops. Login and logout events update mUid and push it into the service if it is
 * connected; otherwise onServiceConnected hands it over, so the uid arrives whichever happens
 * first. onTerminate removes the event handler.
 */
package com.welvavan.sdk.login.usage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginCode;

/*
 * 管理进程日志服务
 */
public class LogServiceDaemon {

	private static final String TAG = "LogServiceDaemon";
	
	/**
	 * Last known uid, kept so it can be applied when the service connects after the login event
	 * has already passed.
	 */
	private long mUid = 0;
	private LogService mLogService = null;
	private Application mApplication = null;
	
	private String mActivityName;
	/**
	 * Guards unbindService, which throws if the connection is not currently bound.
	 */
	private boolean mIsBound = false;

	public LogServiceDaemon(Application application, String activityName) {
		mApplication = application;
		mActivityName = activityName;

		// mLoginCallbak and mLogServiceConnection are field initializers, so they are already set
		// when this body runs even though they are declared further down.
		EventNotifyCenter.add(SdkEvent.class, mLoginCallbak);
		registerLocalService();
	}

	public void onTerminate() {
		if (mLoginCallbak != null) {
			EventNotifyCenter.remove(mLoginCallbak);
		}
	}

	private CallbackHandler mLoginCallbak = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_LOGIN)
		public void onLogin(LoginCode code, boolean isThird) {
			// Only a successful login with a non-null token changes the uid; otherwise mUid and
			// the service keep their previous value.
			if (code.isSucc()) {
				AccountMgr.HlxToken token = AccountMgr.getInstance().getToken();
				if (token != null) {
					mUid = token.uid;
				}
				if (mLogService != null && token != null) {
					mLogService.setUid(token.uid);
				}
			}
		}

		@EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_LOGOUT)
		public void onLogout() {
			// Resetting to 0 stops the service from writing heartbeat rows for the previous user.
			mUid = 0;
			if (mLogService != null) {
				mLogService.setUid(mUid);
			}
		}
	};
	
	private void switchLogService(boolean on) {
		if (mApplication == null)
			return;

		if (on) {
			// BIND_AUTO_CREATE creates the service if it is not running, and each resume of the
			// matching activity issues another bind.
			mApplication.bindService(new Intent(mApplication, LogService.class), mLogServiceConnection,
					Context.BIND_AUTO_CREATE);
			mIsBound = true;
		} else {
			if (mIsBound) {
				mApplication.unbindService(mLogServiceConnection);
				mIsBound = false;
			}
		}
	}
	
	/*
	 * 封装service连接
	 */
	private ServiceConnection mLogServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast only works because the service runs in this process and returns its
			// LocalBinder from onBind; the uid known so far is applied at once.
			mLogService = ((LogService.LocalBinder) service).getService();
			if (mLogService != null) {
				mLogService.setUid(mUid);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Called when the service's connection is lost unexpectedly, not on unbind; from then
			// on uid changes are only stored in mUid.
			mLogService = null;
		}
	};
	
	/**
	 * 注册进出程序回调
	 */
	@SuppressLint("NewApi")
	private void registerLocalService() {
		if (mApplication == null || mActivityName == null)
			return;
		// Below API 14 no callbacks are registered, so the service is never bound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityStopped(Activity activity) {
					// Matching is by substring of the local class name; once the last binding is
					// released, a service that was only bound can be destroyed by the system.
					if (activity != null && activity.getLocalClassName() != null
							&& activity.getLocalClassName().contains(mActivityName)) {
						switchLogService(false);
					}
				}

				@Override
				public void onActivityStarted(Activity activity) {

				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

				}

				@Override
				public void onActivityResumed(Activity activity) {
					HLog.info(TAG, "activity name %s",activity.getLocalClassName());
					if (activity != null && activity.getLocalClassName() != null
							&& activity.getLocalClassName().contains(mActivityName)) {
						switchLogService(true);
					}
				}

				@Override
				public void onActivityPaused(Activity activity) {

				}

				@Override
				public void onActivityDestroyed(Activity activity) {
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}
			});
		}
	}
}
