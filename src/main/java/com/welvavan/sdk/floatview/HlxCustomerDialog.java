/*
 * Dialog hosting a WebView for a customer-service page. onCreate inflates the layout by resource
 * name, wires the close icon and configures the WebView before setting the content. loadUrl then
 * loads a page into it, so it only works after onCreate. Links that use either of two app schemes
 * are handed to another app through an ACTION_VIEW intent instead of being loaded in the page.
 */
package com.welvavan.sdk.floatview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welvavan.sdk.framework.base.HResources;

public class HlxCustomerDialog extends Dialog {
    private WebView mWebView;
    /**
     * Held as an Activity, so the intent below can be started without FLAG_ACTIVITY_NEW_TASK.
     */
    private Activity mContext;
    /**
     * Scheme prefixes matched by shouldOverrideUrlLoading; any URL starting with either of them
     * leaves the WebView.
     */
    private String MQQWPA = "mqqwpa://";
    private String MQQAPI = "mqqapi://";

    public HlxCustomerDialog(@NonNull Activity context) {
        super(context);
        mContext = context;
    }

    public HlxCustomerDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected HlxCustomerDialog(@NonNull Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int resId_layout = HResources.layout("hlx_layout_customer");
        final int resId_iv_close = HResources.id("iv_close");
        final int resId_webview = HResources.id("wv_customer");
        View view = LayoutInflater.from(mContext).inflate(resId_layout, null, false);
        mWebView = view.findViewById(resId_webview);
        view.findViewById(resId_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        initWebView();

        setContentView(view);
    }

    private void initWebView(){
        // 在 Android O 及以上关闭 Safe Browsing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mWebView.getSettings().setSafeBrowsingEnabled(false);
        }
        // Scripts may run and open windows without a user gesture; SINGLE_COLUMN fits the page
        // content into a column as wide as the view.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // QQ 客服链接交给外部应用处理
                if (url != null && (url.startsWith(MQQWPA)||url.startsWith(MQQAPI))) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // When no installed app handles the scheme, a short toast tells the user
                        // instead.
                        Toast.makeText(mContext,"手机未安装应用程序，无法唤起该功能",Toast.LENGTH_SHORT).show();
                    } catch (Exception e){

                    }
                    // Returning true, even after an ignored failure, stops the WebView from trying
                    // to load the custom scheme itself.
                    return true;
                }
                // Other URLs go to the default client, which lets the WebView load them in place.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * mWebView is null until onCreate runs.
     */
    public void loadUrl(@NonNull String url){
        mWebView.loadUrl(url);
    }
}
