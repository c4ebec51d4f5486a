/*
 * Shows a payment page URL in a WebView, hands wallet-app URL schemes to an external app, and
 * reports back through PayMgr.requestOriginWeChatPayCallback with the order number and coupon id
 * when the user leaves. The URL, order number and coupon id come from the intent on first launch
 * and from the saved bundle on recreation, and onSaveInstanceState writes them back under the same
 * keys. Launching an external app sets the content container INVISIBLE, and onResume treats that
 * state as the return from the app: it requests the callback and finishes. The back icon and the
 * system back key, once web history is used up, take the same callback path, and onDestroy tears
 * down the WebView.
 */
package com.welvavan.sdk.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.pay.PayMgr;

import java.util.Map;

/**
 * 
 * @Description 手机支付页面
 */
public class WapPayActivity extends FragmentActivity {
	/**
	 * Any URL starting with one of these prefixes is opened by an external app instead of the
	 * WebView.
	 */
	private final String WEIXIN = "weixin://";
	private final String ZHIFUBAO = "alipay://";
	private final String ZHIFUBAO_S = "alipays://";

	/**
	 * These keys are shared by the intent extras and the saved-state bundle.
	 */
	public static final String PARA_ORDER_URL = "PARA_ORDER_URL";
	public static final String PARA_ORDER_NO = "PARA_ORDER_NO";
	public static final String PARA_COUPON_ID = "PARA_COUPON_ID";
	private WebView mWebView;
	private WebSettings mWebSettings;
	private String mPayUrl;
	private Activity mContext;
	private ImageView mBackIv;
	private RelativeLayout mRlyContentContainer;
	private String mOrderNo;
	/**
	 * Defaults to 0 when neither the intent nor the saved bundle holds a value.
	 */
	private long mCouponId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		mContext = this;
		Intent intent = getIntent();
		if (null == savedInstanceState) { //首次启动则从intent获取
			mPayUrl = intent.getStringExtra(PARA_ORDER_URL);
			mOrderNo = intent.getStringExtra(PARA_ORDER_NO);
			mCouponId = intent.getLongExtra(PARA_COUPON_ID, 0l);
		} else { //页面重建则从saveinstance中获取
			Bundle bundle = savedInstanceState;
			mPayUrl = bundle.getString(PARA_ORDER_URL);
			mOrderNo = bundle.getString(PARA_ORDER_NO);
			mCouponId = bundle.getLong(PARA_COUPON_ID, 0l);
		}
		// initView must run first, because it creates mWebView and mBackIv, which the next two
		// calls use.
		initView();
		initData();
		initClickListener();
	}

	protected int getLayoutId() {
		return HResources.layout("hlx_activity_wappay");
	}

	protected void initView() {
		mRlyContentContainer = (RelativeLayout) findViewById(HResources.id("rly_content_container"));
		mBackIv = (ImageView) findViewById(HResources.id("syf_back"));
		mWebView = (WebView) findViewById(HResources.id("syf_web"));
		mWebView.setWebViewClient(new CustomViewClient());
		mWebView.setWebChromeClient(new CustomChromeClient());
		mWebSettings = mWebView.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mWebSettings.setSafeBrowsingEnabled(false);
		}
		mWebSettings.setJavaScriptEnabled(true);
		// Lets page scripts open windows without a user gesture.
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setBlockNetworkImage(false);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	protected void initData() {
		loadUrl(mWebView, mPayUrl, null);
	}

	/**
	 * 用于系统页面点击返回时的逻辑处理
	 */
	protected void initClickListener() {
		mBackIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPayCallbackAndFinishActivity();
			}
		});
	}

	/**
	 * A null header map falls back to the plain loadUrl; initData always passes null.
	 */
	public void loadUrl(WebView webView, String payUrl, Map<String, String> headers) {
		webView.setVisibility(View.VISIBLE);
		if (headers != null) {
			webView.loadUrl(payUrl, headers);
		} else {
			webView.loadUrl(payUrl);
		}
	}

	public class CustomViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// Forces a relayout as each resource loads so the single-column layout keeps fitting
			// the container.
			view.requestLayout();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("url======>" + url);
			// 支付钱，跳转到微信或者支付宝，支付完毕再回到页面上
			if ((url != null) && (url.startsWith(WEIXIN) || url.startsWith(ZHIFUBAO) || url.startsWith(ZHIFUBAO_S))) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					mContext.startActivity(intent);
					// Marks that an external app was launched; onResume relies on this state to
					// finish.
					mRlyContentContainer.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					// A failed launch, such as no app for the scheme, leaves the container
					// visible, so onResume will not close the page.
					UIHelper.toast(mContext, "手机未安装应用程序，无法唤起该功能");
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	public class CustomChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	/**
	 * 用于手机物理返回调用的支付回调和关闭页面设置
	 */
	@Override
	public void onBackPressed() {
		// Steps back through page history first and reports the payment only once there is nowhere
		// left to go back to.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			requestPayCallbackAndFinishActivity();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PARA_ORDER_URL, mPayUrl);
		outState.putString(PARA_ORDER_NO, mOrderNo);
		outState.putLong(PARA_COUPON_ID, mCouponId);
	}

	/**
	 * 微信支付回来，如果是INVISIBLE则关闭页面，待用户提示支付回来的回调
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Only a launch from shouldOverrideUrlLoading sets INVISIBLE, so ordinary resumes do
		// nothing.
		if ((mRlyContentContainer.getVisibility() == View.INVISIBLE)) {
			requestPayCallbackAndFinishActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroy();
	};

	public void destroy() {
		if (mWebView != null) {
			// The view is detached from its parent and stopped before destroy, whose exceptions
			// are swallowed.
			ViewParent parent = mWebView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(mWebView);
			}
			mWebView.stopLoading();
			mWebView.getSettings().setJavaScriptEnabled(false);
			mWebView.clearHistory();
			mWebView.clearView();
			mWebView.removeAllViews();
			try {
				mWebView.destroy();
			} catch (Throwable ex) {
			}
		}
	}

	/**
	 * requestOriginWeChatPayCallback 手机支付回来调用的界面
	 */
	private void requestPayCallbackAndFinishActivity() {
		// Shared by the back icon, the back key and the return from an external app: reports with
		// a request count of 1, the order number and the coupon id, then closes.
		int requestCount = 1;
		PayMgr.getInstance().requestOriginWeChatPayCallback(requestCount, mOrderNo, mCouponId);
		finish();
	}
}
