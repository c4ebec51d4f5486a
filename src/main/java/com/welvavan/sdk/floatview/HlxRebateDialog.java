/*
 * Dialog hosting a WebView for a rebate page, opened with the current session token and app id
 * appended to the address. onCreate inflates the layout by resource name, wires the close icon,
 * configures the WebView and sets mIsInit. loadUrl dereferences the WebView, so callers check
 * isInit first. Every link the page opens is loaded in the same WebView.
 */
package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.Session;

import java.util.Locale;

public class HlxRebateDialog extends Dialog {
    private WebView mWebView;
    private Context mContext;
    private boolean mIsInit = false;

    public HlxRebateDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public HlxRebateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected HlxRebateDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int resId_layout = HResources.layout("hlx_layout_rebate");
        final int resId_iv_close = HResources.id("iv_close");
        final int resId_webview_rebate_list = HResources.id("wv_rebate_list");
        View view = LayoutInflater.from(mContext).inflate(resId_layout, null);
        mWebView = view.findViewById(resId_webview_rebate_list);
        view.findViewById(resId_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        initWebView();
        setContentView(view);
        mIsInit = true;
    }

    public void loadUrl(@NonNull String url){
        // The token and apk id are read at call time, so a load after a new login carries the new
        // token.
        String token = Session.sharedSession().getToken();
        String apk_id = SdkConfig.getInstance().getApkId();
        // The separator depends on whether a query already exists: "page?a=1" becomes
        // "page?a=1&token=T&apk_id=A", and "page" becomes "page?token=T&apk_id=A".
        if(url.contains("?")){
            url = String.format(Locale.getDefault(), "%s&token=%s&apk_id=%s", url, token, apk_id);
        }else{
            url = String.format(Locale.getDefault(), "%s?token=%s&apk_id=%s", url, token, apk_id);
        }
        mWebView.loadUrl(url);
    }

    private void initWebView(){
        // 在 Android O 及以上关闭 Safe Browsing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mWebView.getSettings().setSafeBrowsingEnabled(false);
        }
        // Uses the same settings as the customer dialog: scripts run and may open windows, images
        // load, and the page is fit into one column.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every URL itself, including custom
                // schemes, instead of handing any of them to another app.
                return false;
            }
        });
    }

    /**
     * True once onCreate has finished, which loadUrl requires.
     */
    public boolean isInit() {
        return mIsInit;
    }
}
