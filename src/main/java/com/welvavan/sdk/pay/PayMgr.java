/*
 * Runs the in-app payment flow. goToPayActivity clears the cached channel list, fetches a fresh
 * one and opens either the pay screen or the identity screen. pay and freePay post the order
 * fields built by getPayParamMap to a sign endpoint chosen by orderInfo.channel. The weixin_h5
 * channel hands a signed URL to WapPayActivity, while the other channels return a sign string that
 * aliPay passes to the Alipay PayTask on a worker thread. Results come back through mHandler and
 * are broadcast as SdkEvent.EVENT_PAY_INNER or EVENT_PAY; an outcome that is not a confirmed
 * success, with a coupon, sends an order cancel request. requestOriginWeChatPayCallback and
 * handleWechatPayCallback together poll the order query endpoint every 1500 ms until an answer
 * arrives or the attempt count reaches 4.
 */
package com.welvavan.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.UtilsAndroid;
import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.DES;
import com.welvavan.sdk.framework.base.utils.UtilsContext;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsString;
import com.welvavan.sdk.framework.base.utils.UtilsText;
import com.welvavan.sdk.jni.UtilsEncrypt;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.pay.ui.PayActivity;
import com.welvavan.sdk.pay.ui.PayIdentifyActivity;
import com.welvavan.sdk.pay.ui.WapPayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付开放接口
 */
public class PayMgr {

    private static final String TAG = "PayMgr";

    /**
     * Values for Message.what posted to mHandler: aliPay sends SDK_ALI_PAY_FLAG and
     * requestOriginWeChatPayCallback sends SDK_WECHAT_PAY_CALLBACK.
     */
    private static final int SDK_ALI_PAY_FLAG = 1;
    private static final int SDK_ALI_CHECK_FLAG = 2;
    private static final int SDK_WX_PAY_FLAG = 3;
    private static final int SDK_WX_CHECK_FLAG = 4;
    private static final int SDK_BANK_PAY_FLAG = 5;
    private static final int SDK_BANK_CHECK_FLAG = 6;

    private static final int SDK_WECHAT_PAY_CALLBACK = 7;

    /**
     * Values of orderInfo.channel tested in pay. SDK_PAYMENT_ORI_WEIXIN opens the WAP page and
     * SDK_PAYMENT_ALIPAY_NEW posts to ALIPAY_NEW_URL. Any other string, SDK_PAYMENT_ORI_ALIPAY
     * among them, posts to PAY_URL.
     */
    public static final String SDK_PAYMENT_ALIPAY_NEW = "alipay_new";
    public static final String SDK_PAYMENT_ORI_ALIPAY = "jackyMa";

    public static final String SDK_PAYMENT_ORI_WEIXIN = "weixin_h5";

    /**
     * Channel list from the last successful CHANNEL_URL reply, or the debug list from
     * setDebugChannels. A failed fetch leaves the earlier value in place, and onChannelInfos then
     * uses that value.
     */
    private ChannelInfos channelInfos;

    /**
     * The holder class Singleton is initialised on its first use, so the instance, and with it
     * mHandler, is created by the first caller of this method.
     */
    public static PayMgr getInstance() {
        return Singleton.SINGLETON;
    }

    /**
     * Builds the order fields once and routes them by channel. For weixin_h5 nothing is requested
     * here: the fields become the query string of WEIXIN_URL, and the calling activity is replaced
     * by WapPayActivity, which also gets the order number and coupon id. The other two branches
     * post the fields and pass the reply to onAliPay; a transport error is reported as a client
     * error on EVENT_PAY_INNER.
     */
    public void pay(final Activity context, final OrderInfo orderInfo, String token, int payToken, final long couponId, double payAmount) {
        Map<String, String> params = getPayParamMap(orderInfo, token, payToken, couponId, payAmount);
        if (SDK_PAYMENT_ORI_WEIXIN.equals(orderInfo.channel)) {
            String url = UtilsText.getUrlWithParam(PayUri.WEIXIN_URL, params);
            // toVersion appends app_version, platform and device_code after the order fields
            // already in the query.
            url = toVersion(url);
            Intent pay = new Intent(context, WapPayActivity.class);
            pay.putExtra("PARA_ORDER_URL", url);
            pay.putExtra("PARA_ORDER_NO", orderInfo.orderNo);
            pay.putExtra("PARA_COUPON_ID", couponId);
            context.startActivity(pay);
            // Finishing the caller means leaving the WAP page does not go back to the screen that
            // started the payment.
            context.finish();
        } else if (SDK_PAYMENT_ALIPAY_NEW.equals(orderInfo.channel)) {
            SdkHttp.getInstance().performPostStringRequest(toVersion(PayUri.ALIPAY_NEW_URL),
                    null, params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            onAliPay(response, context, orderInfo.orderNo, couponId);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError err) {
                            HLog.error(TAG, "pay response error failed %s", err, new Object[0]);
                            notifyPayResult(PayCode.createClientError("请求生成订单失败"), orderInfo.orderNo);
                        }
                    }, false, false);
        } else {
            // Every channel not matched above ends here. The reply goes through the same onAliPay
            // as ALIPAY_NEW_URL, so both endpoints must return the status and sign layout that
            // PayInfo reads.
            SdkHttp.getInstance().performPostStringRequest(toVersion(PayUri.PAY_URL),
                    null, params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            onAliPay(response, context, orderInfo.orderNo, couponId);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError err) {
                            HLog.error(TAG, "pay response error failed %s", err, new Object[0]);
                            notifyPayResult(PayCode.createClientError("请求生成订单失败"), orderInfo.orderNo);
                        }
                    }, false, false);
        }
    }

    /**
     * Shared by pay and freePay, so both endpoints receive the same field names.
     */
    @NonNull
    private Map<String, String> getPayParamMap(OrderInfo orderInfo, String token, int payToken, long couponId, double payAmount) {
        Map<String, String> payParam = new HashMap<>();
        payParam.put("subject", orderInfo.subject);
        payParam.put("body", orderInfo.body);
        payParam.put("total_amount", orderInfo.amount);
        payParam.put("out_order_no", orderInfo.orderNo);
        payParam.put("apk_id", orderInfo.apkid);
        payParam.put("payment_channel", orderInfo.channel);
        payParam.put("notify_url", orderInfo.notifyUrl);
        // A couponId of 0 is sent as "0"; payCancelToUnlockCouponId treats 0 as no coupon.
        payParam.put("couponId", String.valueOf(couponId));
        payParam.put("pay_amount", String.valueOf(payAmount));

        // The subchannel comes from manifest meta-data and is left out when it is empty.
        String sub = UtilsContext.getMetaData("JH_SUBCHANNNEL");
        if (!UtilsString.empty(sub)) {
            payParam.put("subchannel", sub);
        }

        // extra_param is sent only when the order carries one.
        if (!UtilsFunction.empty(orderInfo.extraParam)) {
            payParam.put("extra_param", orderInfo.extraParam);
        }
        payParam.put("token", token);
        // payToken is not sent as is. assist_01 holds payToken XOR a random int, and assist_02
        // holds that int plus 65. For example, payToken 10 and random 3 give assist_01 = 9 and
        // assist_02 = 68. The token comes back as 9 XOR (68 − 65) = 10.
        int radom = UtilsEncrypt.radomInt();
        payParam.put("assist_01", String.valueOf(payToken ^ radom));
        payParam.put("assist_02", String.valueOf(radom + 65));
        return payParam;
    }

    /**
     * When status is 1, builds a PayInfo and starts the SDK payment. Any other status is reported
     * with the server's code (default 0) and msg (default empty). Malformed JSON, or an exception
     * from PayInfo or from aliPay before its thread starts, is reported as a client error.
     */
    private void onAliPay(String response, Activity context, String orderNo, long couponId) {
        try {
            HLog.info(TAG, "getOrderInfo response %s", response);
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optInt("status") == 1) {
                PayInfo payInfo = new PayInfo(jsonObject);
                aliPay(context, payInfo, orderNo, couponId);
            } else {
                int code = jsonObject.optInt("code", 0);
                String msg = jsonObject.optString("msg", "");
                HLog.error(TAG, "pay response error failed code %d, msg %s ", code, msg);
                notifyPayResult(PayCode.createCode(code, msg), orderNo);
            }
        } catch (Exception e) {
            HLog.error(TAG, "pay failed %s", e, new Object[0]);
            notifyPayResult(PayCode.createClientError("生成订单失败"), orderNo);
        }
    }

    /**
     * Adds the fixed app_version 3.36, platform 2 and the device id to the URL's query.
     * appendQueryParameter appends, so a URL that already has one of these keys ends up with two
     * copies.
     */
    private String toVersion(String url) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("app_version", "3.36");
        builder.appendQueryParameter("platform", String.valueOf(2));
        builder.appendQueryParameter("device_code", UtilsAndroid.getDeviceId());
        return builder.toString();
    }

	/**
	 * The same three fields as toVersion, but as a new mutable map on each call, for requests that
	 * send their fields in the second argument of performPostStringRequest.
	 */
	private HashMap<String, String> getCommonBuilder() {
		HashMap<String, String> params = new HashMap<>();
        params.put("app_version", "3.36");
        params.put("platform", String.valueOf(2));
        params.put("device_code", UtilsAndroid.getDeviceId());
		return params;
	}

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that built PayMgr. The
     * Alipay worker thread and the HTTP callbacks post here, so result handling and retry
     * scheduling happen on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_ALI_PAY_FLAG: {
                    PayResult payResult = (PayResult) msg.obj;
                    // 支付宝返回此次支付结果
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        notifyPayResult(PayCode.createSuccCode(), payResult.getOrderNo());
                    } else {
                        // 8000 is reported as unconfirmed. Every other status, including null when
                        // the SDK returned no map, is reported as a failure, and both cases
                        // release the coupon.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            notifyPayResult(PayCode.createError(Code.ERR_PAY_UNCONFIRM, "等待支付结果确认中。"), payResult.getOrderNo());

                        } else {
                            notifyPayResult(PayCode.createError(Code.ERR_PAY_FAIL, "用户取消或者系统错误。"), payResult.getOrderNo());
                        }

                        // 支付未成功，解锁优惠券
                        payCancelToUnlockCouponId(payResult.getOrderNo(), payResult.couponId);
                    }
                }
                break;
                case SDK_ALI_CHECK_FLAG:
                    break;
                // info has already been filled with status, code and msg by
                // requestOriginWeChatPayCallback before it is sent here.
                case SDK_WECHAT_PAY_CALLBACK: {
                    PayWeChatPayCallbackInfo info = (PayWeChatPayCallbackInfo) msg.obj;
                    handleWechatPayCallback(info);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Goes out on EVENT_PAY_INNER with the order number; the polling path in
     * handleWechatPayCallback reports on EVENT_PAY instead.
     */
    private void notifyPayResult(PayCode code, String orderNo) {
        EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PAY_INNER, code, orderNo);
    }

    /**
     * Decides from one poll result whether to report or poll again. With status 1 and code 1,
     * success is reported at any attempt count. Any other result below attempt 4 schedules the
     * next poll 1500 ms later with the count plus one. For example, starting at 1, polls run at 1,
     * 2, 3 and 4, and an unresolved fourth result ends the loop.
     */
    private void handleWechatPayCallback(final PayWeChatPayCallbackInfo info) {
        if (info.isSucc()) {
            if (info.isPaySuccess()) {//支付成功
                EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PAY, PayCode.createSuccCode(), info.orderNo);

            } else if (info.isAccessMaxRequestCount()) {//请求次数已经超过最大次数
                // At the limit, code 2 is reported as unpaid; any other code, such as 3, is
                // reported as waiting for confirmation.
                if (info.isPayCancel()) {//未支付
                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PAY, PayCode.createError(Code.ERR_PAY_FAIL, "未支付"), info.orderNo);
                } else {//等待支付结果确认
                    EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PAY, PayCode.createError(Code.ERR_PAY_UNCONFIRM, "等待支付结果确认中"), info.orderNo);
                }
                // 未确认支付成功，解锁优惠券
                payCancelToUnlockCouponId(info.orderNo, info.couponId);

            } else {//继续再次请求
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestOriginWeChatPayCallback(info.currentRequestCount + 1, info.orderNo, info.couponId);
                    }
                }, 1500);
            }
        } else {//失败
            // Status other than 1 covers a server refusal as well as bad JSON or a transport
            // error, which leave status at 0. At the limit these are reported as unconfirmed, not
            // failed.
            if (info.isAccessMaxRequestCount()) {//请求次数已经超过最大次数
                EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_PAY, PayCode.createError(Code.ERR_PAY_UNCONFIRM, "等待支付结果确认中"), info.orderNo);
                // 未确认支付成功，解锁优惠券
                payCancelToUnlockCouponId(info.orderNo, info.couponId);

            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestOriginWeChatPayCallback(info.currentRequestCount + 1, info.orderNo, info.couponId);
                    }
                }, 1500);
            }
        }
    }

    /**
     * Returns without sending any event when payInfo or its sign is missing, so no pay result
     * follows in that case. payV2 blocks until the Alipay flow ends, which is why it runs on its
     * own thread. Its raw map is wrapped with the order number and coupon id so the handler can
     * report the result and release the coupon.
     */
    private void aliPay(final Activity activity, final PayInfo payInfo, final String orderNo, final long couponId) {
        if (payInfo == null || UtilsFunction.empty(payInfo.sign)) {
            HLog.error(TAG, "para error");
            return;
        }

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(payInfo.sign, true);

                PayResult payResult = new PayResult(result, orderNo, couponId);
                Message msg = new Message();
                msg.what = SDK_ALI_PAY_FLAG;
                msg.obj = payResult;
                mHandler.sendMessage(msg);

            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static class Singleton {
        public static PayMgr SINGLETON = new PayMgr();
    }

    /**
     * Joins the MMddHHmmss time (10 digits) with a random int and keeps the first 15 characters.
     * For example, 03-14 09:26:53 with nextInt() = -123456789 gives "0314092653-123456789", cut to
     * "0314092653-1234"; a negative int puts '-' at the eleventh character.
     */
    public static String getOutTradeNo() {
        SimpleDateFormat df = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        Random r = new Random();
        String key = df.format(date) + r.nextInt();
        return key.substring(0, 15);
    }

    /**
     * goToPayActivity calls this before each fetch so that a list from an earlier order is not
     * shown.
     */
    public void resetChanelInfos() {
        channelInfos = null;
    }

    /**
     * Posts the common fields, apk id, session token and total amount to CHANNEL_URL. These fields
     * go in the second argument, so toVersion is not applied here. Both outcomes end in
     * onChannelInfos; a transport error passes state false and a null response.
     */
    public void getChannelInfos(final Context context, final OrderInfo orderInfo) {

		HashMap<String, String> params = getCommonBuilder();
		params.put("apk_id", SdkConfig.getInstance().getApkId());
		params.put("token", Session.sharedSession().getToken());
		params.put("total_amount", orderInfo.amount);

        SdkHttp.getInstance().performPostStringRequest(PayUri.CHANNEL_URL, params, null,
                new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						onChannelInfos(true, response, context, orderInfo);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError err) {
						HLog.error(TAG, "pay response error failed %s", err, new Object[0]);
						onChannelInfos(false, null, context, orderInfo);
					}
				}, false, false);
	}

    /**
     * A reply is stored only if it parses and isSucc holds. Otherwise the earlier channelInfos is
     * used, and the screen opens only if that value reports success. When realnameRequired is 1
     * and the session is not real-name authenticated, PayIdentifyActivity opens instead of
     * PayActivity.
     */
    private void onChannelInfos(boolean state, String response, Context context, OrderInfo orderInfo) {
        if (state) {
            try {
                HLog.info(TAG, "onChannelInfos response %s", response);
                ChannelInfos info = Json.parseJsonObject(response, ChannelInfos.class);
                if (info != null && info.isSucc()) {
                    channelInfos = info;
                }
            } catch (Exception e) {
                HLog.error(TAG, "onChannelInfos failed %s", e, new Object[0]);
            }
        }
        if (channelInfos != null && channelInfos.isSucc()) {
            if (channelInfos.realnameRequired == 1 && !Session.sharedSession().isRealNameAuthed()) {
                startPayIdentifyActivity(context, orderInfo, channelInfos);
                return;
            }
            startPayActivity(context, orderInfo, channelInfos);
        } else {
            // Shows the server's msg when one was kept, and otherwise a generic network error
            // text.
            UIHelper.toast(context, (channelInfos == null || UtilsFunction.empty((channelInfos.msg))) ? "网络出错了，请重试" : channelInfos.msg);
        }
    }

	/**
	 * The pay screen opens later, from onChannelInfos, not before this method returns. In develop
	 * mode the debug list is seeded first, so it is used if the fetch fails.
	 */
	public void goToPayActivity(Context context, OrderInfo orderInfo) {
        resetChanelInfos();
        if (SdkConfig.getInstance().isDevelopeMod()) {
            PayMgr.getInstance().setDebugChannels();
        }
        getChannelInfos(context, orderInfo);
    }

    /**
     * Both screens read the order from "order_info" and the list from "payment_channel_infos".
     */
    public static void startPayActivity(Context context, @NonNull OrderInfo orderInfo, ChannelInfos channelInfos) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("order_info", orderInfo);
        intent.putExtra("payment_channel_infos", channelInfos);
        context.startActivity(intent);
    }

    private void startPayIdentifyActivity(Context context, @NonNull OrderInfo orderInfo, ChannelInfos channelInfos) {
        Intent intent = new Intent(context, PayIdentifyActivity.class);
        intent.putExtra("order_info", orderInfo);
        intent.putExtra("payment_channel_infos", channelInfos);
        context.startActivity(intent);
    }

    /**
     * Creates an empty ChannelInfos when none is cached, then lets it add its debug channel.
     */
    private void setDebugChannels() {
        if (channelInfos == null) {
            channelInfos = new ChannelInfos();
        }
        if (SdkConfig.getInstance().isDevelopeMod()) {
            channelInfos.setDebugChannel();
        }
    }

    /**
     * One poll of ORDER_SEARCH_RESULT_URL for orderNo. The Message and info are built before the
     * request, so every outcome sends exactly one SDK_WECHAT_PAY_CALLBACK carrying the attempt
     * count. That count is what lets handleWechatPayCallback stop at 4.
     */
    public void requestOriginWeChatPayCallback(final int currentRequestCount, String orderNo, long couponId) {

        Map<String, String> params = new HashMap<>();
        params.put("out_order_no", orderNo);
        params.put("apk_id", SdkConfig.getInstance().getApkId());

        final Message msg = new Message();
        msg.what = SDK_WECHAT_PAY_CALLBACK;
        final PayWeChatPayCallbackInfo info = new PayWeChatPayCallbackInfo();
		info.orderNo = orderNo;
        info.couponId = couponId;
        info.currentRequestCount = currentRequestCount;
        msg.obj = info;
        SdkHttp.getInstance().performPostStringRequest(toVersion(PayUri.ORDER_SEARCH_RESULT_URL), null, params,
                new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
                        HLog.info(TAG, "requestOriginWeChatPayCallback response %s", response);
                        try {

                            // optInt yields 0 for a missing status, so such a reply counts as a
                            // failed poll, the same as bad JSON.
                            JSONObject jsonObj = new JSONObject(response);
                            info.status = jsonObj.optInt("status");
                            info.code = jsonObj.optInt("code");
                            info.msg = jsonObj.optString("msg");

                            mHandler.sendMessage(msg);

                        } catch (JSONException e) {
                            mHandler.sendMessage(msg);
                        }
                    }
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError err) {
                        HLog.info(TAG, "requestOriginWeChatPayCallback response err %s", err);
                        mHandler.sendMessage(msg);
                    }
				}, false, false);
	}

    /**
     * A couponId of 0 means no coupon, so nothing is sent. Otherwise the order number is
     * concatenated with a random nonce, DES-encrypted and hex-encoded; for example, order "A1"
     * with nonce 42 encrypts the bytes of "A142". The plain nonce is sent alongside it. The reply
     * is only logged, so a failed release is neither retried nor reported.
     */
    private void payCancelToUnlockCouponId(String orderNo, long couponId) {
        if (couponId == 0) {
            return;
        }

        int nonce = UtilsEncrypt.radomInt();
        Map<String, String> params = getCommonBuilder();
        params.put("apk_id", SdkConfig.getInstance().getApkId());
        params.put("token", Session.sharedSession().getToken());
        params.put("nonce", String.valueOf(nonce));
        params.put("orderNo", DES.byteArr2HexStr(DES.encrypt((orderNo + nonce).getBytes(), "DES_KEY_PLACEHOLDER")));
        SdkHttp.getInstance().performPostStringRequest(PayUri.ORDER_CANCEL_URL, params, null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        HLog.info(TAG, "payCancelToUnlockCouponId response %s", response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        HLog.info(TAG, "payCancelToUnlockCouponId response err %s", err);
                    }
                }, false, false);
    }

    /**
     * Takes the same fields as pay and posts them to FREE_PAY_URL, with no SDK or page launched.
     * status 1 is reported as success straight away. Other statuses carry the server's code and
     * msg, while bad JSON and transport errors become client errors, all on EVENT_PAY_INNER.
     */
    public void freePay(final OrderInfo orderInfo, String token, int payToken, long couponId, double payAmount) {
        Map<String, String> params = getPayParamMap(orderInfo, token, payToken, couponId, payAmount);
        SdkHttp.getInstance().performPostStringRequest(toVersion(PayUri.FREE_PAY_URL),
                null, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("status") == 1) {
                                notifyPayResult(PayCode.createSuccCode(), orderInfo.orderNo);
                            } else {
                                int code = jsonObject.optInt("code", 0);
                                String msg = jsonObject.optString("msg", "");
                                HLog.debug("PayMgr", "freePay response error failed code %d, msg %s ", code, msg);
                                notifyPayResult(PayCode.createCode(code, msg), orderInfo.orderNo);
                            }
                        } catch (Exception e) {
                            notifyPayResult(PayCode.createClientError("生成订单失败"), orderInfo.orderNo);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        HLog.debug(TAG, "freePay response err %s", err);
                        notifyPayResult(PayCode.createClientError("请求生成订单失败"), orderInfo.orderNo);
                    }
                }, false, false);
    }
}
