/*
 * Wraps the map returned by the Alipay SDK's payV2, keeping resultStatus, result and memo together
 * with the order number and coupon id that PayMgr's handler needs.
 */
package com.welvavan.sdk.pay;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	private String orderNo;

	public long couponId;
	
	/**
	 * A null map returns early, leaving orderNo null and couponId 0, so no coupon release follows.
	 */
	public PayResult(Map<String, String> rawResult, String orderNo, long couponId) {
		if (rawResult == null) {
			return;
		}
		
		for (String key : rawResult.keySet()) {
			if (TextUtils.equals(key, "resultStatus")) {
				resultStatus = rawResult.get(key);
			} else if (TextUtils.equals(key, "result")) {
				result = rawResult.get(key);
			} else if (TextUtils.equals(key, "memo")) {
				memo = rawResult.get(key);
			}
		}

		this.orderNo = orderNo;
		this.couponId = couponId;
	}
	
	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
	
	public String getResultStatus() {
		return resultStatus;
	}
	
	public String getMemo() {
		return memo;
	}
	
	public String getResult() {
		return result;
	}

	public String getOrderNo() {
		return orderNo;
	}
}
