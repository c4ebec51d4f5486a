/*
 * Holds one order-query poll: order, coupon and attempt number set before the request, and status,
 * code and msg copied from the reply for handleWechatPayCallback.
 */
package com.welvavan.sdk.pay;

public class PayWeChatPayCallbackInfo {
    public String orderNo;
	public long couponId;

	public int currentRequestCount;

    public int status;
    public int code;
	public String msg;
	
	/**
	 * True from attempt number 4 onward.
	 */
	public boolean isAccessMaxRequestCount() {
		return currentRequestCount >= 4;
	}
	
	public boolean isSucc() {
		return 1 == status;
	}
	
	public boolean isPaySuccess() {
		return 1 == code;
	}
	
	public boolean isPayCancel() {
		return 2 == code;
	}
	
	public boolean isPayUnconfirm() {
		return 3 == code;
	}
}
