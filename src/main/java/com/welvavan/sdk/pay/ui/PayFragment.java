/*
 * Shows a payment sheet and starts the payment. onCreateView copies the order fields and
 * ChannelInfos from the arguments, then fills the subject, the amount, up to two channel rows, the
 * discount rows, the coupon row and the final amount. The pay button leads to startPayNow, after a
 * confirmation dialog when alertMsg is set. startPayNow chooses PayMgr.freePay or PayMgr.pay from
 * the coupon and mPayAmount. A coupon picked later arrives as EVENT_CHOICE_COUPON through
 * mPayCallback, which is registered in onCreate and removed in onDestroy. The handler writes
 * channelInfos.defaultCouponId, recomputes mPayAmount, and startPayNow later reads both.
 */
package com.welvavan.sdk.pay.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.widget.dialog.AdolescentErrTipDialog;
import com.welvavan.sdk.framework.base.widget.dialog.DialogManager;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.login.data.CouponInfo;
import com.welvavan.sdk.login.utils.SessionStorage;
import com.welvavan.sdk.pay.ChannelInfos;
import com.welvavan.sdk.pay.OrderInfo;
import com.welvavan.sdk.pay.PayCode;
import com.welvavan.sdk.pay.PayMgr;

import java.math.BigDecimal;

/**
 * Needs arguments holding "payment_channel_infos" and "order_info", and a PayActivity as its host,
 * because the close button casts the activity to that type.
 */
public class PayFragment
    extends Fragment
{
    private static final String TAG = "PayFragment";

    /**
     * Set to this in onCreate so the anonymous listeners and the callback can reach the activity
     * through it.
     */
    private PayFragment mSelf;
    private View mContainerView;

    private TextView mSubject;
    private TextView mAmount;
    private TextView mTvChannelFirstName;
    private ImageView mIvChannelFirstCheck;
    private TextView mTvChannelSecondName;
    private ImageView mIvChannelSecondCheck;
    private View mImClose;
    private View mPay;
    private View mChannelFirstContainer;
    private View mChannelSecondContainer;
    private View mVipDiscountContainer;
    private TextView mTvVipTitle;
    private TextView mTvVipDiscountAmount;
    private View mAppDiscountContainer;
    private TextView mTvAppTitle;
    private TextView mTvAppDiscountAmount;
    private View mCouponContainer;
    private TextView mTvCouponAmount;
    private TextView mTvTotalAmount;

    private Drawable mPaySelectedDrawable;
    private Drawable mPayUnSelectDrawable;

    /**
     * These order fields start as null and stay null when the arguments have no OrderInfo;
     * startPayNow passes them back into a new OrderInfo.
     */
    private String subject = null;
    private String body = null;
    private String amount = null;
    /**
     * Holds the code of the selected channel row; the row click listeners set it, and initChannel
     * does too.
     */
    private String channel = null;
    private String nofityUrl = null;
    private String orderNo = null;
    private String extraParam = null;

    /**
     * Replaced by a default ChannelInfos when the list is missing or empty; recvChoiceCoupon later
     * changes its defaultCouponId.
     */
    private ChannelInfos channelInfos;
    // 最终需支付的价格
    private double mPayAmount;

    
    /**
     * Returns a new instance on each call; the caller must set the arguments, because onCreateView
     * reads getArguments() without a null check.
     */
    public static PayFragment getInstance() {
        return new PayFragment();
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelf = this;
        // Dismissed and set to null in onDestroyView; showLoading checks for null, so it does
        // nothing after the view is gone.
        mDialog = new DialogManager(getActivity());
        // Registered per fragment instance, not per view, to match the removal in onDestroy.
        EventNotifyCenter.add(SdkEvent.class, mPayCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        channelInfos = bundle.getParcelable("payment_channel_infos");

        OrderInfo orderInfo = (OrderInfo) bundle.getSerializable("order_info");

        // With no OrderInfo, only channelInfos comes from the arguments; the text fields keep
        // null.
        if (orderInfo != null) {
            subject = orderInfo.subject;
            body = orderInfo.body;
            amount = orderInfo.amount;
            nofityUrl = orderInfo.notifyUrl;
            orderNo = orderInfo.orderNo;
            extraParam = orderInfo.extraParam;
        }

        View view = inflater.inflate(HResources.layout("hlx_fragment_pay"), container, false);
        // The order matters. initViews must find the views first, and initDatas must load the
        // check drawables. initListener must attach the row listeners before initLocalOperation,
        // because initChannel calls performClick, which runs those listeners.
        initViews(view);
        initDatas();
        initListener();
        initLocalOperation();

        return view;
    }

    private void initDatas() {
        // Loads the checked and unchecked icons once; the two channel row listeners swap them on
        // each click.
        mPaySelectedDrawable = mSelf.getActivity().getResources().getDrawable(HResources.drawable("hlx_ic_pay_checked"));

        mPayUnSelectDrawable = mSelf.getActivity().getResources().getDrawable(HResources.drawable("hlx_ic_pay_uncheck"));
    }

    private void initViews(View view) {

        // IDs are resolved by name at run time through HResources rather than through R constants.
        int hlx_id_tv_subject = HResources.id("tv_subject");
        int hlx_id_tv_amount = HResources.id("tv_amount");
        int hlx_id_tv_pay = HResources.id("tv_pay");

        int hlx_id_rly_pay_channel_first = HResources.id("rly_pay_channel_first");
        int hlx_id_tv_pay_channel_first = HResources.id("tv_pay_channel_first");
        int hlx_id_iv_pay_channel_first = HResources.id("iv_pay_channel_first");
        int hlx_id_rly_pay_channel_second = HResources.id("rly_pay_channel_second");
        int hlx_id_tv_pay_channel_second = HResources.id("tv_pay_channel_second");
        int hlx_id_iv_pay_channel_second = HResources.id("iv_pay_channel_second");
        int hlx_id_iv_close = HResources.id("iv_close");

        // 会员折扣栏控件
        int hlx_id_rly_vip_discount = HResources.id("rly_vip_discount");
        int hlx_id_tv_vip_subject = HResources.id("tv_vip_subject");
        int hlx_id_tv_vip_discount_amount = HResources.id("tv_vip_discount_amount");

        // App折扣栏控件
        int hlx_id_rly_app_discount = HResources.id("rly_app_discount");
        int hlx_id_tv_app_subject = HResources.id("tv_app_subject");
        int hlx_id_tv_app_discount_amount = HResources.id("tv_app_discount_amount");

        // 优惠券栏控件
        int hlx_id_rly_coupon_container = HResources.id("rly_coupon_container");
        int hlx_id_tv_coupon_amount = HResources.id("tv_coupon_amount");
        int hlx_id_tv_total_amount = HResources.id("tv_total_amount");

        mContainerView = view;
        mSubject = (TextView) view.findViewById(hlx_id_tv_subject);
        mAmount = (TextView) view.findViewById(hlx_id_tv_amount);

        mChannelFirstContainer = view.findViewById(hlx_id_rly_pay_channel_first);
        mTvChannelFirstName = (TextView) view.findViewById(hlx_id_tv_pay_channel_first);
        mIvChannelFirstCheck = (ImageView) view.findViewById(hlx_id_iv_pay_channel_first);

        mChannelSecondContainer = view.findViewById(hlx_id_rly_pay_channel_second);
        mTvChannelSecondName = (TextView) view.findViewById(hlx_id_tv_pay_channel_second);
        mIvChannelSecondCheck = (ImageView) view.findViewById(hlx_id_iv_pay_channel_second);

        mImClose = view.findViewById(hlx_id_iv_close);
        mPay = view.findViewById(hlx_id_tv_pay);

        mVipDiscountContainer = view.findViewById(hlx_id_rly_vip_discount);
        mTvVipTitle = (TextView) view.findViewById(hlx_id_tv_vip_subject);
        mTvVipDiscountAmount = (TextView) view.findViewById(hlx_id_tv_vip_discount_amount);

        mAppDiscountContainer = view.findViewById(hlx_id_rly_app_discount);
        mTvAppTitle = (TextView) view.findViewById(hlx_id_tv_app_subject);
        mTvAppDiscountAmount = (TextView) view.findViewById(hlx_id_tv_app_discount_amount);

        mCouponContainer = view.findViewById(hlx_id_rly_coupon_container);
        mTvCouponAmount = (TextView) view.findViewById(hlx_id_tv_coupon_amount);
        mTvTotalAmount = (TextView) view.findViewById(hlx_id_tv_total_amount);
    }

    private void initListener() {
        // Marks row one as checked, takes its channel code from list entry 0, and saves that code
        // so the next opening of the sheet selects the same row.
        mChannelFirstContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvChannelFirstCheck.setImageDrawable(mPaySelectedDrawable);
                mIvChannelSecondCheck.setImageDrawable(mPayUnSelectDrawable);
                channel = channelInfos.list.get(0).code;
                SessionStorage.shareInstance().setPayChannelRecord(channel);
            }
        });

        // Reads list entry 1, so it only works while the list has at least two entries;
        // initChannel hides this row when there is only one.
        mChannelSecondContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvChannelFirstCheck.setImageDrawable(mPayUnSelectDrawable);
                mIvChannelSecondCheck.setImageDrawable(mPaySelectedDrawable);
                channel = channelInfos.list.get(1).code;
                SessionStorage.shareInstance().setPayChannelRecord(channel);
            }
        });

        // Calls notifyCancle on the host before finish, so the host can report the cancel.
        mImClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PayActivity)mSelf.getActivity()).notifyCancle();
                mSelf.getActivity().finish();
            }
        });

        // Paying always goes through the alert check first; it goes straight to startPayNow only
        // when there is no alertMsg.
        mPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImmatureAlertWhenPay();
            }
        });

        // displayCoupon disables this row when defaultCouponId is 0. A new selection reaches the
        // fragment through the EVENT_CHOICE_COUPON handler, not as a return value from the dialog.
        mCouponContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponChoiceDialog dialog = new CouponChoiceDialog(mSelf.getActivity(),
                    channelInfos.couponList,
                    channelInfos.defaultCouponId);
                dialog.show();
            }
        });
    }

    private void initLocalOperation() {
        // Falls back to the built-in default channel, so initChannel and the click listeners
        // always have at least one list entry.
        if (channelInfos == null || UtilsFunction.empty(channelInfos.list)) {
            channelInfos = new ChannelInfos();
            channelInfos.addDefaultChannel();
        }

        // Selects a channel before the amounts are shown, so channel is set even if the user taps
        // pay at once.
        initChannel();

        mSubject.setText(subject);
        mAmount.setText("¥" + amount);

        // app折扣栏控制
        if (channelInfos.isAppDiscount()) {
            mAppDiscountContainer.setVisibility(View.VISIBLE);
            mTvAppTitle.setText(channelInfos.appDiscountTitle);
            mTvAppDiscountAmount.setText("-¥" + channelInfos.appDiscountDecrease);
        } else {
            mAppDiscountContainer.setVisibility(View.GONE);
        }

        // 优惠券栏控制
        displayCoupon();

        // 显示总金额
        displayTotalAmount(getCouponInfo(channelInfos.defaultCouponId));

        // 受限用户的支付提示
        showImmatureAlertWhenInit();

    }

    /**
     * A defaultCouponId of 0 means no coupon: the row shows grey text and is disabled. Any other
     * id is looked up in couponList. If no coupon has that id, the row shows -¥0 and stays
     * enabled.
     */
    private void displayCoupon() {
        if (channelInfos.defaultCouponId == 0) {
            mTvCouponAmount.setText("无可用优惠券");
            mTvCouponAmount.setTextColor(mSelf.getActivity().getResources().getColor(HResources.color("hlx_text_sixth")));
            mTvCouponAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            mCouponContainer.setEnabled(false);
        } else {
            CouponInfo couponInfo = getCouponInfo(channelInfos.defaultCouponId);
            // Stays 0 when the id is missing from couponList, so the row never shows a decrease
            // for an unknown coupon.
            int decrease = 0;
            if (couponInfo != null) {
                decrease = couponInfo.decrease;
            }

            mTvCouponAmount.setText("-¥" + decrease);
            mTvCouponAmount.setTextColor(mSelf.getActivity().getResources().getColor(HResources.color("hlx_text_fifth")));
            mTvCouponAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
            mCouponContainer.setEnabled(true);
        }
    }

    /**
     * Computes mPayAmount as total minus VIP discount, app discount and coupon decrease. It also
     * shows or hides the VIP row, so it must run again whenever the coupon changes.
     */
    private void displayTotalAmount(@Nullable CouponInfo couponInfo) {
        // 金额计算时避免丢失精度
        BigDecimal bdTotal = new BigDecimal(Double.toString(channelInfos.totalAmount));
        // Going through Double.toString keeps the printed decimal. For example, 0.1 becomes
        // exactly 0.1, not its long binary expansion, so the subtractions below stay exact.
        BigDecimal bdAppDiscount = new BigDecimal(Double.toString(channelInfos.appDiscountDecrease));

        // vip会员折扣计算（如果优惠券禁止星月折扣，则不享受会员折扣）
        BigDecimal bdVipDiscount;
        // The VIP discount is dropped in two cases: the chosen coupon reports
        // bannedXingyueDecrease(), or isVipDiscount() is false. In both cases the VIP row is
        // hidden and 0 is subtracted.
        if ((couponInfo != null && couponInfo.bannedXingyueDecrease()) || !channelInfos.isVipDiscount()) {
            mVipDiscountContainer.setVisibility(View.GONE);
            bdVipDiscount = new BigDecimal(0);
        } else {
            // 显示会员折扣信息
            mVipDiscountContainer.setVisibility(View.VISIBLE);
            mTvVipTitle.setText(channelInfos.discountTitle);
            mTvVipDiscountAmount.setText("-¥" + channelInfos.discountDecrease);
            bdVipDiscount = new BigDecimal(Double.toString(channelInfos.discountDecrease));
        }

        BigDecimal bdCouponDecrease = new BigDecimal(0);
        if (couponInfo != null) {
            // decrease is an integer, so this BigDecimal is exact.
            bdCouponDecrease = new BigDecimal(couponInfo.decrease);
        }

        // Worked example: total 30, VIP 3, app 2 and coupon 10 give 30 − 3 − 2 − 10 = 15, shown as
        // "¥15.0". With a coupon of 30 the result is −5, and the branch below sets it to 0.
        mPayAmount = bdTotal.subtract(bdVipDiscount).subtract(bdAppDiscount).subtract(bdCouponDecrease).doubleValue();

        // When a coupon, with the VIP and app discounts, covers the total, the payment is forced to 0
        // instead of going below zero. startPayNow uses the same test to choose freePay.
        if (bdCouponDecrease.signum() > 0 && mPayAmount <= 0) {
            // 优惠券抵消全部金额  需要重置mPayAmount
            mPayAmount = 0.0;
            // Written as a fixed string that matches the format of the non-coupon branch.
            mTvTotalAmount.setText("¥0.0");
        } else {
            // Concatenating the double uses Double.toString, so whole amounts show one decimal
            // place, for example 15.0.
            mTvTotalAmount.setText("¥" + (mPayAmount));
        }
    }

    /**
     * Linear search that returns the first coupon with a matching id, or null when none matches.
     * The id 0 used for "no coupon" therefore gives null unless a listed coupon has id 0.
     */
    private CouponInfo getCouponInfo(long couponId) {
        // 根据id查找优惠券信息
        for (int i = 0; i < UtilsFunction.size(channelInfos.couponList); i++) {
            CouponInfo couponInfo = channelInfos.couponList.get(i);
            if (couponInfo.couponId == couponId) {
                return couponInfo;
            }
        }
        return null;
    }

    /**
     * Returns null for a code that is neither Alipay nor WeChat;
     * setCompoundDrawablesWithIntrinsicBounds then shows no icon on that row.
     */
    private Drawable getChannelIcon(String strChannel) {
        Drawable drawable = null;
        if (ChannelInfos.isAlipayChannel(strChannel)) {
            drawable = mSelf.getActivity().getResources().getDrawable(HResources.drawable("hlx_ic_pay_alipay"));
        } else if (ChannelInfos.isWeChatChannel(strChannel)) {
            drawable = mSelf.getActivity().getResources().getDrawable(HResources.drawable("hlx_ic_pay_wechat"));
        }
        return drawable;
    }

    /**
     * Package-private, and shared by showLoading and onDestroyView.
     */
    DialogManager mDialog;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mDialog != null) {
            mDialog.dismissDialog();
            mDialog = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removed here to pair with the add in onCreate, so a destroyed fragment no longer gets
        // coupon events.
        EventNotifyCenter.remove(mPayCallback);
    }

    /**
     * Shows a progress dialog that the user cannot cancel; startPayNow opens it, and this class
     * itself never closes it outside onDestroyView.
     */
    public void showLoading(boolean show) {
        if (show) {
            if (mDialog != null)
                mDialog.showProgressDialog(getActivity(), "正在处理...", false);
        } else {
            if (mDialog != null)
                mDialog.dismissDialog();
        }
    }

    public void startPayNow() {
        String token = Session.sharedSession().getToken();
        // Without a token it shows a toast and returns before the loading dialog opens, so nothing
        // is left on screen.
        if (null == token) {
            UIHelper.toast(mSelf.getActivity(), "请先登录");
            return;
        }

        int tokenLength = token.length();

        // Builds a new OrderInfo with the apk id from SdkConfig and the selected channel code
        // converted by ChannelInfos.convertChannel.
        OrderInfo orderInfo = new OrderInfo(subject, body, amount, orderNo,
            SdkConfig.getInstance().getApkId(),
            ChannelInfos.convertChannel(channel),
            nofityUrl, extraParam);

        showLoading(true);

        // Looks the coupon up again from defaultCouponId, because recvChoiceCoupon may have
        // changed it since the sheet opened.
        CouponInfo couponInfo = getCouponInfo(channelInfos.defaultCouponId);
        double couponTotalDecrease = 0;
        if (couponInfo != null) {
            couponTotalDecrease = couponInfo.decrease;
        }

        if (couponTotalDecrease > 0 && mPayAmount <= 0) {  // 优惠券抵消了全部金额
            // mPayAmount is still sent on the free path; it is 0 here because displayTotalAmount
            // applied the same test.
            PayMgr.getInstance().freePay(orderInfo, token, tokenLength, channelInfos.defaultCouponId, mPayAmount);
        }else {
            // Only the paid path receives the activity; both paths get the same token, token
            // length, coupon id and mPayAmount.
            PayMgr.getInstance().pay(mSelf.getActivity(), orderInfo, token, tokenLength, channelInfos.defaultCouponId, mPayAmount);
        }
    }

    /**
     * Only the first two list entries are shown; any further entries are ignored.
     */
    private void initChannel() {
        if (UtilsFunction.empty(channelInfos.list)) {
            return;
        }

        // With one channel, the second row is hidden, and performClick runs the first row's
        // listener, which sets the check icon, channel and the saved record.
        if (UtilsFunction.size(channelInfos.list) == 1) {
            // 只支持一种支付方式，无需选择
            ChannelInfos.ChannelInfo info = channelInfos.list.get(0);
            channel = info.code;
            mTvChannelFirstName.setText(info.title);
            mTvChannelFirstName.setCompoundDrawablesWithIntrinsicBounds(getChannelIcon(channel), null, null, null);

            mChannelFirstContainer.performClick();
            mChannelSecondContainer.setVisibility(View.GONE);

            // 记录支付渠道到缓存
            SessionStorage.shareInstance().setPayChannelRecord(channel);
        } else {
            // 多种支付支持  设置默认选择使用上次支付渠道
            ChannelInfos.ChannelInfo info1 = channelInfos.list.get(0);
            mTvChannelFirstName.setText(info1.title);
            mTvChannelFirstName.setCompoundDrawablesWithIntrinsicBounds(getChannelIcon(info1.code), null, null, null);
            // Set to VISIBLE explicitly because the one-channel branch is the only other place
            // that changes this row's visibility.
            mChannelSecondContainer.setVisibility(View.VISIBLE);

            ChannelInfos.ChannelInfo info2 = channelInfos.list.get(1);
            mTvChannelSecondName.setText(info2.title);
            mTvChannelSecondName.setCompoundDrawablesWithIntrinsicBounds(getChannelIcon(info2.code), null, null, null);

            // Selects row two only when the saved code equals entry 1's code; any other value,
            // null included, selects row one.
            String recordChannel = SessionStorage.shareInstance().getPayChannelRecord();
            if ((recordChannel != null) && recordChannel.equals(info2.code)) {
                // 上次支付渠道和第二支付渠道一样
                mChannelSecondContainer.performClick();
            } else {
                mChannelFirstContainer.performClick();
            }
        }
    }

    // 打开页面时判断用户是否被限制支付，受限则只显示提示弹窗
    private void showImmatureAlertWhenInit() {
        // Guards against a null channelInfos; initLocalOperation has already replaced a null value
        // by this point.
        if (channelInfos == null) {
            return;
        }
        if (channelInfos.canPay()) {
            return;
        }

        // INVISIBLE hides the whole sheet while keeping its layout, so only the dialog is seen and
        // the sheet's views take no clicks.
        mContainerView.setVisibility(View.INVISIBLE);

        AdolescentErrTipDialog dialog = new AdolescentErrTipDialog(mSelf.getActivity());
        dialog.removeEnterAnimation();
        dialog.setMessage(channelInfos.alertMsg);
        // Closing the dialog posts a pay event with ERR_USER_CANCLE and orderNo on the UI thread,
        // then finishes the activity.
        dialog.addOnClickCloseCallback(new AdolescentErrTipDialog.IDialogCallback() {
            @Override
            public void onDialogClose() {
                // 抛出用户取消支付事件
                EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PAY,
                    PayCode.createCode(Code.ERR_USER_CANCLE.Value(), "用户取消支付"), orderNo);

                mSelf.getActivity().finish();
            }
        });
        dialog.show();
    }

    // 有提示信息时支付前二次确认
    private void showImmatureAlertWhenPay() {
        // With no alertMsg it pays at once; otherwise the user must confirm the message first.
        if (channelInfos == null || UtilsFunction.empty(channelInfos.alertMsg)) {
            startPayNow();
            return;
        }

        String tipMsg = channelInfos.alertMsg;

        // Uses its own DialogManager, separate from mDialog, for the confirmation dialog.
        DialogManager dialogManagerPay = new DialogManager(mSelf.getActivity());
        // onOk goes on to startPayNow; onCancel posts the same user-cancel pay event as the
        // init-time dialog and finishes the activity.
        dialogManagerPay.showOkCancellabelColorDialog("温馨提示", tipMsg, "", "继续支付", 0, "取消支付", 0, false,
            new DialogManager.OkCancelDialogListener() {
                @Override
                public void onCancel() {
                    // 抛出用户取消支付事件
                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PAY,
                        PayCode.createCode(Code.ERR_USER_CANCLE.Value(), "用户取消支付"), orderNo);

                    mSelf.getActivity().finish();
                }

                @Override
                public void onOk() {
                    startPayNow();
                }
            });
    }

    /**
     * Created as a field initializer, so it is not null when onCreate registers it. The annotation
     * routes EVENT_CHOICE_COUPON here with the chosen coupon id.
     */
    private CallbackHandler mPayCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = SdkEvent.EVENT_CHOICE_COUPON)
        public void recvChoiceCoupon(long selectCouponId) {
            // Stored in channelInfos so that startPayNow and later refreshes use the new coupon.
            // The coupon row is refreshed before the totals.
            channelInfos.defaultCouponId = selectCouponId;
            displayCoupon();
            displayTotalAmount(getCouponInfo(selectCouponId));
        }
    };
}
