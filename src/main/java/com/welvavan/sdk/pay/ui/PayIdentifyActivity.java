/*
 * Collects a name and ID card number before a pay order goes ahead, sends them through
 * AccountMgr.identify and waits for the SdkEvent.EVENT_Identify reply delivered to mLoginCallbak,
 * which is registered in onCreate and removed in onDestroy. The order and channel info arrive as
 * intent extras; on a successful reply with both present it starts the pay activity, and on any
 * successful reply it finishes. While a request is pending, showLoading disables the submit button
 * and shows a progress dialog until the reply arrives. If the activity is destroyed without
 * success while an order is held, onDestroy posts an EVENT_PAY result with ERR_NEED_IDENTIFY for
 * that order number.
 */
package com.welvavan.sdk.pay.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.sdk.Code;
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
import com.welvavan.sdk.pay.ChannelInfos;
import com.welvavan.sdk.pay.OrderInfo;
import com.welvavan.sdk.pay.PayCode;
import com.welvavan.sdk.pay.PayMgr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayIdentifyActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Intent extra key; a non-empty value replaces the title text, while null or empty keeps the
	 * layout's own title.
	 */
	public static final String EXTRA_TIP = "EXTRA_TIP";

	private EditText mName;
	private EditText mNum;
	private TextView mTitle;
	private TextView mSubmit;
	private TextView mTvMsgTip;
	private Activity mSelf;

	/**
	 * View ids are resolved by name through HResources at runtime and kept so onClick can compare
	 * against them.
	 */
	private int id_back;
	private int id_title;
	private int id_tv_name;
	private int id_tv_num;
	private int id_tv_submit;

	/**
	 * Set to null in onPause and recreated in onResume, so every use checks for null first.
	 */
	DialogManager mDialog;

	private String tip = null;

	private OrderInfo orderInfo = null;
	private ChannelInfos channelInfos = null;

	/**
	 * Set only on a successful identify reply; onDestroy reads it to decide whether to report a
	 * failure for the order.
	 */
	private boolean isIdentifySucc = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelf = this;
		mDialog = new DialogManager(mSelf);

		// The handler must be registered before a reply can arrive, and it is removed in
		// onDestroy.
		EventNotifyCenter.add(SdkEvent.class, mLoginCallbak);

		// Touches outside the window pass to windows behind it and are also reported here;
		// together with setFinishOnTouchOutside(false) below, an outside tap does not close the
		// screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		setContentView(HResources.layout("hlx_activity_identify"));
		tip = getIntent().getStringExtra(EXTRA_TIP);
		// Either extra may be missing; the identify callback handles each combination of null
		// order and channel info.
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("order_info");
		channelInfos = getIntent().getParcelableExtra("payment_channel_infos");

		id_back = HResources.id("back");
		id_title = HResources.id("tv_title");
		id_tv_name = HResources.id("tv_name");
		id_tv_num = HResources.id("tv_num");
		id_tv_submit = HResources.id("tv_submit");

		int id_msg_tip = HResources.id("message_tips");
		findViewById(id_back).setOnClickListener(this);
		mTitle = (TextView) findViewById(id_title);
		if (tip != null && tip.length() > 0)
			mTitle.setText(tip);

		mName = (EditText) findViewById(id_tv_name);
		mNum = (EditText) findViewById(id_tv_num);
		mSubmit = (TextView) findViewById(id_tv_submit);
		mSubmit.setOnClickListener(this);

		mTvMsgTip = (TextView) findViewById(id_msg_tip);
		// Must run after mTvMsgTip is assigned, since it writes into that view.
		displayIdcardVerificationTip();

		mName.requestFocus();
		UIHelper.showInputMethod(mName, 500);

		mNum.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN submits, so one Enter press sends one request, and none while the
				// button is disabled. Returning false still lets the key get its default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN && mSubmit.isEnabled()) {
					submit();
				}
				return false;
			}
		});

		// setFinishOnTouchOutside exists only from Honeycomb onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setFinishOnTouchOutside(false);
		}

	}

	/**
	 * Builds the notice text and makes the bracketed regulation title inside it a link that opens
	 * LoginUri.ADOLESCENT_PROTECT_PROTOCOL.
	 */
	private void displayIdcardVerificationTip() {

		final String msg = "根据国家规定，玩家需实名认证，否则后续将无法体验游戏，根据《关于防止未成年人沉迷网络游戏的通知》游戏用户应使用有效证件进行实名认证，我们承诺将依法保护您的个人信息安全";
		Spannable styleMsg = SpannableString.valueOf(msg);
		String keyword = "《关于防止未成年人沉迷网络游戏的通知》";
		// Pattern.quote makes the title match literally; if it is not found, the text is shown
		// with no link.
		Pattern pr = Pattern.compile(Pattern.quote(keyword));
		Matcher matcher = pr.matcher(msg);
		if (matcher.find()) {
			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void onClick(@NonNull View widget) {
					UIHelper.openUrl(mSelf, LoginUri.ADOLESCENT_PROTECT_PROTOCOL);
				}

				@Override
				public void updateDrawState(@NonNull TextPaint ds) {
					// Keeps the theme's link colour but drops the underline.
					ds.setColor(ds.linkColor);
					ds.setUnderlineText(false);
				}
			};
			styleMsg.setSpan(clickSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Without LinkMovementMethod the ClickableSpan would never receive taps.
		mTvMsgTip.setMovementMethod(LinkMovementMethod.getInstance());
		mTvMsgTip.setText(styleMsg);
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (mDialog == null)
			mDialog = new DialogManager(mSelf);

		// Below Oreo only, the orientation follows SdkConfig: landscape when configured landscape,
		// otherwise portrait.
		if (!UtilsVersion.hasOreo()) {
			if (SdkConfig.Oriention.ORIENTATION_LANDSCAPE == SdkConfig.getInstance().getOriention()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume makes a new mDialog.
		if (mDialog != null) {
			mDialog.dismissDialog();
			mDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A close without success, whether by back, finish or teardown, still gives the order's
		// pay flow a result: ERR_NEED_IDENTIFY with an empty message and the order number.
		if (!isIdentifySucc && orderInfo != null) {
			EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PAY,
			        PayCode.createCode(Code.ERR_NEED_IDENTIFY.Value(), ""), orderInfo.orderNo);
		}

		EventNotifyCenter.remove(mLoginCallbak);
	}

	/**
	 * Checks run in order on trimmed input: empty name, then empty number, then length 15 or 18;
	 * for example a 17-character number only shows a toast. Only input passing all three shows
	 * loading and sends the request, whose result arrives on mLoginCallbak.
	 */
	private void submit() {
		String name = mName.getText().toString().trim();
		String num = mNum.getText().toString().trim();
		if (UtilsFunction.empty(name)) {
			UIHelper.toast(mSelf, "姓名不能为空");
			return;
		}
		if (UtilsFunction.empty(num)) {
			UIHelper.toast(mSelf, "身份证号码不能为空");
			return;
		}
		if (num.length() != 15 && num.length() != 18) {
			UIHelper.toast(mSelf, "身份证号码长度必须是15或者18位");
			return;
		}
		showLoading(true);
		AccountMgr.getInstance().identify(name, num);
	}

	/**
	 * Showing disables submit, which also blocks the Enter-key path because onKey checks
	 * isEnabled; hiding re-enables it.
	 */
	private void showLoading(boolean show) {
		if (show) {
			if (mSubmit != null) {
				mSubmit.setEnabled(false);
			}
			if (mDialog != null) {
				mDialog.showProgressDialog(mSelf, "正在处理...", false);
			}
		} else {
			if (mSubmit != null) {
				mSubmit.setEnabled(true);
			}

			if (mDialog != null) {
				mDialog.hideProgressDialog();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The ids differ, so at most one of the two branches runs.
		if (id == id_back) {
			mSelf.finish();
		}
		if (id == id_tv_submit) {
			submit();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Dispatched by the MessageHandler annotation for EVENT_Identify with the result flag and a
	 * message.
	 */
	private CallbackHandler mLoginCallbak = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_Identify)
		public void onIdentify(boolean ret, String err) {
			HLog.info("PayIdentifyActivity", "onIdentify result %s, %s", "" + ret, err);
			// Loading ends on every reply, so a failed attempt can be retried; the message is
			// shown whether it succeeded or not.
			showLoading(false);
			UIHelper.toast(mSelf, err);
			if (ret) {
				// Set before finishing so onDestroy does not also report the order as
				// unidentified.
				isIdentifySucc = true;
				if (orderInfo != null && channelInfos != null) {
					PayMgr.startPayActivity(mSelf, orderInfo, channelInfos);
				} else if (orderInfo != null) {
					EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PAY,
					        PayCode.createCode(Code.ERR_NEED_IDENTIFY.Value(), ""), orderInfo.orderNo);
				}
				// Only a successful reply closes the screen; after a failure the user stays to
				// correct the input.
				mSelf.finish();
			}

		};
	};

}
