/*
 * Hosts the payment screen as a floating window that wraps a PayFragment and turns payment
 * outcomes into SdkEvent.EVENT_PAY notifications. onCreate registers mPayCallback with
 * EventNotifyCenter, reads the order and channel info from the launching Intent and passes them to
 * the fragment as arguments; onDestroy unregisters the callback. Results arrive in two ways:
 * through EVENT_PAY_INNER events and through onActivityResult. Each reported success posts
 * EVENT_PAY and finishes the activity. The back key and taps outside the window post a user-cancel
 * EVENT_PAY carrying the stored order number.
 */
package com.welvavan.sdk.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsVersion;
import com.welvavan.sdk.pay.ChannelInfos;
import com.welvavan.sdk.pay.OrderInfo;
import com.welvavan.sdk.pay.PayCode;

public class PayActivity extends FragmentActivity {

	private Activity mSelf;
	private PayFragment mPayFragment;
	/**
	 * Order number taken from the Intent's OrderInfo; it is sent with each cancel and with a
	 * success reported by onActivityResult.
	 */
	private String mOrderNo;

	private CallbackHandler mPayCallback = new CallbackHandler() {

		// Hides the fragment's loading state and shows any non-empty message as a toast; only a
		// Code.OK result is forwarded as EVENT_PAY and closes the activity, while any other result
		// leaves it open.
		@EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_PAY_INNER)
		public void onPay(PayCode ret, String orderNo) {
			if (mPayFragment != null)
				mPayFragment.showLoading(false);

			HLog.info(this, "payInner result %d, orderNo(%s)", ret.getCode().Value(), orderNo);

			if (ret.getMessage() != null && ret.getMessage().length() > 0) {

				UIHelper.toast(mSelf, ret.getMessage());
			}

			if (ret.getCode() == Code.OK) {
				EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PAY, ret, orderNo);
				mSelf.finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelf = this;
		
		// Registered here and removed in onDestroy, so EVENT_PAY_INNER is handled only while this
		// activity exists.
		EventNotifyCenter.add(SdkEvent.class, mPayCallback);

		// 设置窗口属性
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL); // 窗口外的触摸事件传给后面的窗口

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH); // 接收窗口外的触摸事件

		Intent intent = getIntent();

		// orderInfo is used below with no null check, so the launching Intent must carry an
		// "order_info" extra.
		OrderInfo orderInfo = (OrderInfo) intent.getSerializableExtra("order_info");
		ChannelInfos info = intent.getParcelableExtra("payment_channel_infos");
		
		mOrderNo = orderInfo.orderNo;
		
		int layoutId = HResources.layout("hlx_activity_no_title_bar");
		int contentId = HResources.id("content");

		setContentView(layoutId);

		Bundle arguments = new Bundle();
		arguments.putSerializable("order_info", orderInfo);
		arguments.putParcelable("payment_channel_infos", info);
		mPayFragment = PayFragment.getInstance();
		mPayFragment.setArguments(arguments);

		// commitAllowingStateLoss lets the replace go ahead even after state has been saved; the
		// fragment change is then not kept in the saved state.
		getSupportFragmentManager().beginTransaction().replace(contentId, mPayFragment).commitAllowingStateLoss();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Orientation is forced only below Android O: landscape when SdkConfig asks for it,
		// portrait otherwise.
		if (!UtilsVersion.hasOreo()) {
			SdkConfig cfg = SdkConfig.getInstance();
			if (cfg.getOriention() == SdkConfig.Oriention.ORIENTATION_LANDSCAPE) {
				// 横屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				// 竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventNotifyCenter.remove(mPayCallback);
	}

	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without a respCode extra are ignored, and the loading state is left as it is.
		if (data == null || data.getStringExtra("respCode") == null)
			return;

		if (mPayFragment != null) {
			mPayFragment.showLoading(false);
		}

		String respCode = data.getExtras().getString("respCode");
		String errorCode = data.getExtras().getString("errorCode");
		String respMsg = data.getExtras().getString("respMsg");

			HLog.info("PayActivity", "payInner result respCode(%s) errorCode(%s) respMsg(%s)", respCode, errorCode, respMsg);
			StringBuilder sb = new StringBuilder();
		
		// Builds the toast text from respCode: 00 is success and 02 is cancelled, while 01
		// (failure) and 03 (unknown) also add errorCode and respMsg; any other code leaves the
		// text empty.
		if (respCode.equals("00")) {
			sb.append("交易状态:成功");
		}
		if (respCode.equals("02")) {
			sb.append("交易状态:取消");
		}
		if (respCode.equals("01")) {
			sb.append("交易状态:失败");
			sb.append("\n");
			sb.append("错误码:" + errorCode);
			sb.append("原因:" + respMsg);
		}
		if (respCode.equals("03")) {
			sb.append("交易状态:未知");
			sb.append("\n");
			sb.append("错误码:" + errorCode);
			sb.append("原因:" + respMsg);
		}
		
		UIHelper.toast(mSelf, sb.toString());
		
		// Only 00 reports success and finishes; for every other code the activity stays open after
		// the toast.
		if (respCode.equals("00")) {
			EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PAY, PayCode.createSuccCode(), mOrderNo);
		}
		
		if (respCode.equals("00"))
			mSelf.finish();

	}

	/**
	 * Releasing the back key posts a user cancel, then the default handling runs.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			notifyCancle();
		}

		return super.onKeyUp(keyCode, event);
	};

	public boolean onTouchEvent(MotionEvent event) {

		// ACTION_OUTSIDE arrives because onCreate sets FLAG_WATCH_OUTSIDE_TOUCH; a tap outside the
		// window closes it and reports a cancel.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			notifyCancle();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Posts EVENT_PAY with code ERR_USER_CANCLE and the message 用户取消支付 ("user cancelled payment")
	 * for mOrderNo.
	 */
	public void notifyCancle() {
		EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PAY, PayCode.createCode(Code.ERR_USER_CANCLE.Value(), "用户取消支付"),
				mOrderNo);
	}
}
