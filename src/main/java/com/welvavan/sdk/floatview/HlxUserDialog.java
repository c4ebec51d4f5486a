/*
 * A user-center dialog opened from the float manager. It registers its event callback in the
 * constructor. onCreate builds the views, wires the clicks, sets the two red dots and then
 * requests profile info under a tag unique to this dialog. Each reply handler drops events
 * carrying another tag; on success it fills the views or opens a follow-up dialog and closes this
 * one, and on failure it shows a toast. Closing must go through the overridden dismiss, which
 * unregisters the callback. The hide-logo entry either hides the float ball straight away or asks
 * first, depending on a stored "don't ask again" flag.
 */
package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.widget.dialog.standard.TypeDialogSecondary;
import com.welvavan.sdk.framework.base.widget.image.RoundImageView;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginHelper;
import com.welvavan.sdk.login.data.DiscountCouponResp;
import com.welvavan.sdk.login.data.PrivilegeResp;
import com.welvavan.sdk.login.data.ProfileInfo;
import com.welvavan.sdk.login.ui.floatview.HlxFloatManager;
import com.welvavan.sdk.login.utils.SessionStorage;

public class HlxUserDialog extends Dialog {
	/**
	 * Creation time in milliseconds, sent with every request and compared in every handler, so
	 * this dialog reacts only to replies to its own requests.
	 */
	private final String mUniqueTag = String.valueOf(System.currentTimeMillis());

	private Context mContext;
	private HlxFloatManager mHlxFloatManager;
	private TextView mTvNick;
	private TextView mTvGrowthValue;
	private TextView mTvVipLevel;
	private TextView mTvPrivilege;
	private TextView mTvDiscountCoupon;
	private RoundImageView mIvAvatar;
	private ImageView ivDot;
	private TextView tvBind;
	private TextView tvIdentify;
	private TextView mTvHlxHideLogo;
	private ImageView mIvHideLogoDot;

	/**
	 * Null until a successful profile reply arrives; while null, the find-password button only
	 * shows a toast.
	 */
	private ProfileInfo mProfileInfo;

	/**
	 * Added to EventNotifyCenter in the constructor and removed in dismiss, so events are only
	 * delivered while the dialog is open.
	 */
	private CallbackHandler mLoginCallback = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_PROFILE_INFO)
		public void onRecvProfileInfo(String tag, boolean result, ProfileInfo info) {
			if (!mUniqueTag.equals(tag)) {
				return;
			}
			if (result) {
				mProfileInfo = info;
				displayProfileInfo(info);
			} else {
				// Generic text, replaced by the server's msg when the reply carries a non-empty
				// one; a null info keeps the generic text.
				String msg = "获取信息失败，请重试";
				if (info != null && !UtilsFunction.empty(info.msg)) {
					msg = info.msg;
				}
				UIHelper.toast(mContext, msg);
			}
		}

		@EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_MY_DISCOUNT_COUPON)
		public void onRecvMyDiscountCouponList(String tag, int page, boolean result, DiscountCouponResp resp) {
			if (!mUniqueTag.equals(tag)) {
				return;
			}
			if (result) {
				// The coupon dialog is shown before this one closes; dismissing this dialog also
				// unregisters the callback.
				new DiscountCouponDialog(mContext, resp).show();
				HlxUserDialog.this.dismiss();
			} else {
				String msg = "网络请求失败，请重试";
				if (resp != null && !UtilsFunction.empty(resp.msg)) {
					msg = resp.msg;
				}
				UIHelper.toast(mContext, msg);
			}
		}

		@EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_USER_PRIVILEGE)
		public void onRecvUserPrivilegeResult(String tag, boolean result, PrivilegeResp resp) {
			if (!mUniqueTag.equals(tag)) {
				return;
			}
			if (result) {
				new PersonPrivilegeDialog(mContext, resp).show();
				HlxUserDialog.this.dismiss();
			} else {
				String msg = "网络请求失败，请重试";
				if (resp != null && !UtilsFunction.empty(resp.msg)) {
					msg = resp.msg;
				}
				UIHelper.toast(mContext, msg);
			}
		}
	};

	public HlxUserDialog(Context context, HlxFloatManager hlxFloatManager) {
		// The style is looked up by name through HResources rather than through a generated R
		// constant.
		super(context, HResources.style("HLX_Dialog"));
		mContext = context;
		mHlxFloatManager = hlxFloatManager;
		// Registered before onCreate sends its first request, so the profile reply cannot arrive
		// before the handler is listening.
		EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = HResources.layout("hlx_layout_user");
		// Inflated without a parent; setContentView attaches it afterwards.
		View view = LayoutInflater.from(mContext).inflate(layoutId, null, false);
		// Order matters: initListener, tipNewSysMsg and tipHideLogo all use the fields that
		// initViews fills.
		initViews(view);
		initListener(view);
		tipNewSysMsg();
		tipHideLogo();
		setContentView(view);

		// Sent only after the content view is set, because onRecvProfileInfo writes into these
		// views.
		AccountMgr.getInstance().requestProfileInfo(mUniqueTag);
	}

	private void initViews(View view) {
		int idDot = HResources.id("iv_dot");
		int idBind = HResources.id("tv_bind");
		int idIdentify = HResources.id("tv_identify");
		int idAvatar = HResources.id("iv_avatar");
		int idPrivilege = HResources.id("tv_privilege");
		int idDiscountCoupon = HResources.id("tv_discount_coupon");
		int idNick = HResources.id("tv_nick");
		int idGrowthValue = HResources.id("tv_growth_value");
		int idVipLevel = HResources.id("tv_vip_level");
		int idHlxHideLogo = HResources.id("tv_hlx_hide_logo");
		int idHideLogoDot = HResources.id("iv_hide_logo_dot");
		mTvNick = (TextView) view.findViewById(idNick);
		mTvGrowthValue = (TextView) view.findViewById(idGrowthValue);
		mTvVipLevel = (TextView) view.findViewById(idVipLevel);
		mTvPrivilege = (TextView) view.findViewById(idPrivilege);
		mTvDiscountCoupon = (TextView) view.findViewById(idDiscountCoupon);
		mIvAvatar = (RoundImageView) view.findViewById(idAvatar);
		ivDot = (ImageView) view.findViewById(idDot);
		tvBind = (TextView) view.findViewById(idBind);
		tvIdentify = (TextView) view.findViewById(idIdentify);
		mTvHlxHideLogo = (TextView) view.findViewById(idHlxHideLogo);
		mIvHideLogoDot = (ImageView) view.findViewById(idHideLogoDot);
	}

	private void initListener(View view) {
		int idSysMsg = HResources.id("rl_sysmsg");
		int idClose = HResources.id("iv_close");
		int idChangePassword = HResources.id("tv_change_password");
		int idFindPassword = HResources.id("tv_find_password");

		view.findViewById(idClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(idSysMsg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_SHOW_SYSMSG);
			}
		});
		view.findViewById(idChangePassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHelper.startChangePwd(mContext);
				dismiss();
			}
		});
		view.findViewById(idFindPassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Password recovery needs a bound phone, which is known only after the profile has
				// loaded.
				if (mProfileInfo != null && !UtilsFunction.empty(mProfileInfo.phone)) {
					LoginHelper.startForget(mContext);
					dismiss();
				} else {
					UIHelper.toast(mContext, "绑定手机后才能找回密码");
				}
			}
		});
		tvBind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHelper.startBind(mContext);
				dismiss();
			}
		});
		tvIdentify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHelper.startIdentify(mContext);
				dismiss();
			}
		});
		mTvPrivilege.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountMgr.getInstance().requestUserPrivilege(mUniqueTag);
			}
		});
		mTvDiscountCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Always asks for the first page (0), with 20 items per page.
				int page = 0;
				AccountMgr.getInstance().requestMyDiscountCouponList(mUniqueTag, page, 20);
			}
		});
		mTvHlxHideLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marking the option as seen, then calling tipHideLogo, hides this dialog's dot;
				// refreshDotStatus updates the float manager's own dot.
				SessionStorage.shareInstance().setKnowHideLogoChoice(true);
				tipHideLogo();
				mHlxFloatManager.refreshDotStatus();
				showHlxHideLogoDialog();
			}
		});
	}

	private void showHlxHideLogoDialog() {
		// Once the user has ticked "不再提示", the ball is hidden without the confirmation dialog.
		if (SessionStorage.shareInstance().isHideLogoNotip()) {
			dismiss();
			hideHlxLogo();
		} else {
			final TypeDialogSecondary dialog = new TypeDialogSecondary(mContext);
			dialog.removeEnterAnimation();
			dialog.setMessage("手机摇一摇重新显示悬浮球");
			dialog.showAdditionalContainer(true);
			dialog.setAdditionalTip("不再提示");
			dialog.setLeftChoiceText("继续隐藏");
			dialog.setRightChoiceText("暂不隐藏");
			dialog.addOnClickCallback(new TypeDialogSecondary.IDialogCallback() {
				@Override
				public void onLeftChoice() {
					// The checkbox state is saved on either choice, so ticking it and choosing
					// "暂不隐藏" also suppresses the next prompt.
					SessionStorage.shareInstance().setHideLogoNotip(dialog.getAdditionalCbCheckStatus());
					dialog.dismiss();
					HlxUserDialog.this.dismiss();
					UIHelper.toast(mContext, "浮球隐藏成功！");
					hideHlxLogo();
				}

				@Override
				public void onRightChoice() {
					SessionStorage.shareInstance().setHideLogoNotip(dialog.getAdditionalCbCheckStatus());
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private void hideHlxLogo() {
		// The sensor listener that lets the float manager reopen the float view is registered
		// before the view is hidden.
		mHlxFloatManager.registerSensorOpenFloatView();
		mHlxFloatManager.hide();
	}

	@Override
	public void dismiss() {
		EventNotifyCenter.remove(mLoginCallback);
		super.dismiss();
	}

	private void displayProfileInfo(final ProfileInfo info) {
		// The level is shown with an "LV" prefix, so a level of 3 becomes "LV3".
		mTvNick.setText(info.nickName);
		mTvGrowthValue.setText(String.valueOf(info.growth));
		mTvVipLevel.setText("LV" + info.level);
		mIvAvatar.setImageUrl(info.avatar, SdkHttp.getInstance().getImageLoader());
		// When a phone is present, the bind button is disabled and labelled as already bound;
		// otherwise it stays clickable.
		if (!UtilsFunction.empty(mProfileInfo.phone)) {
			tvBind.setText("已绑定");
			tvBind.setEnabled(false);
		} else {
			tvBind.setText("绑定手机");
			tvBind.setEnabled(true);
		}
		if (info.hasRealName) {
			tvIdentify.setText("已提交实名认证");
			tvIdentify.setEnabled(false);
		} else {
			tvIdentify.setText("实名认证");
			tvIdentify.setEnabled(true);
		}
	}

	// 提示是否有新消息
	public void tipNewSysMsg() {
		// INVISIBLE keeps the dot's layout space, so the row does not shift when the dot toggles.
		boolean hasNewSysMsg = AccountMgr.getInstance().hasNewSysMsg();
		if (hasNewSysMsg) {
			ivDot.setVisibility(View.VISIBLE);
		} else {
			ivDot.setVisibility(View.INVISIBLE);
		}
	}

	private void tipHideLogo() {
		boolean isKnowHideLogo = SessionStorage.shareInstance().isKnowHideLogoChoice();
		// GONE removes the dot entirely once the user has seen the hide-logo option.
		mIvHideLogoDot.setVisibility(isKnowHideLogo ? View.GONE : View.VISIBLE);
	}
}
