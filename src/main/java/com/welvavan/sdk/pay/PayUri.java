/*
 * Holds the payment endpoint URLs, each built from PAY_HOST plus a fixed path. setTestUrl replaces
 * the host and rebuilds every URL through resetUrl.
 */
package com.welvavan.sdk.pay;

import java.util.Locale;

public class PayUri {

	// http 标准接口，根据不同的环境来动态生成接口地址
	private static String PAY_HOST = "https://api.pay.vendor.example";

	/**
	 * These fields are formatted once at class load and change only through setTestUrl. A URL
	 * string read earlier keeps the old host.
	 */
	public static String PAY_URL = String.format(Locale.getDefault(), "%s/alipay/sign/3.0", PAY_HOST);
	public static String FREE_PAY_URL = String.format(Locale.getDefault(), "%s/free/sign/3.1", PAY_HOST);
	public static String ALIPAY_NEW_URL = String.format(Locale.getDefault(), "%s/alipay/sign/3.1", PAY_HOST);
	public static String CHANNEL_URL = String.format(Locale.getDefault(), "%s/payment/channels/3.1", PAY_HOST);
	public static String WEIXIN_URL = String.format(Locale.getDefault(), "%s/wxpay/sign/3.0", PAY_HOST);

	public static String ORDER_SEARCH_RESULT_URL = String.format(Locale.getDefault(), "%s/order/query/2.1", PAY_HOST);
	public static String ORDER_CANCEL_URL = String.format(Locale.getDefault(), "%s/order/cancel/3.0", PAY_HOST);

	/**
	 * Host choices for setTestUrl; the first one equals the default PAY_HOST.
	 */
	public static String[] getUrlTestList() {
		return new String[]{"https://api.pay.vendor.example", "https://gray.api.pay.vendor.example", "https://test.api.pay.vendor.example"};
	}

	public static void setTestUrl(String url) {
		PAY_HOST = url;
		resetUrl();
	}

	/**
	 * The paths here must match the initialisers above, or switching the host would change a
	 * field's path as well as its host.
	 */
	private static void resetUrl() {
		PAY_URL = String.format(Locale.getDefault(), "%s/alipay/sign/3.0", PAY_HOST);
		FREE_PAY_URL = String.format(Locale.getDefault(), "%s/free/sign/3.1", PAY_HOST);
		ALIPAY_NEW_URL = String.format(Locale.getDefault(), "%s/alipay/sign/3.1", PAY_HOST);
		CHANNEL_URL = String.format(Locale.getDefault(), "%s/payment/channels/3.1", PAY_HOST);
		WEIXIN_URL = String.format(Locale.getDefault(), "%s/wxpay/sign/3.0", PAY_HOST);
		ORDER_SEARCH_RESULT_URL = String.format(Locale.getDefault(), "%s/order/query/2.1", PAY_HOST);
		ORDER_CANCEL_URL = String.format(Locale.getDefault(), "%s/order/cancel/3.0", PAY_HOST);
	}

}
