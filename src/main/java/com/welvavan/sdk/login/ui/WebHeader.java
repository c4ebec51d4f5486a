/*
 * Hosts a full-size WebView with JavaScript on, passes load, resume and pause calls to it, and
 * tears it down in recycle. After recycle the field is null, so each later call does nothing
 * because of the null checks.
 */
package com.welvavan.sdk.login.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A view holding a WebView that keeps every link inside itself.
 */
public class WebHeader extends FrameLayout {

    private WebView mWebView;

    public WebHeader(Context context) {
        super(context);
        mWebView = new WebView(context);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load each URL it navigates to itself, instead
                // of handing it to another app.
                return false;
            }
        });
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void loadUrl(String url) {
        if (url != null && mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    public void resume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void pause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * Detaches and destroys the WebView; the header is unusable afterwards.
     */
    public void recycle() {
        if (mWebView == null) {
            return;
        }
        // The WebView is removed from this layout first; then loading is stopped, JavaScript is
        // turned off and history is cleared before destroy.
        removeView(mWebView);
        mWebView.stopLoading();
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.clearHistory();
        mWebView.removeAllViews();
        // Errors thrown by destroy are swallowed so teardown continues.
        try {
            mWebView.destroy();
        } catch (Throwable ignored) {
        }
        // Nulling the field makes a second recycle return at once.
        mWebView = null;
    }
}
