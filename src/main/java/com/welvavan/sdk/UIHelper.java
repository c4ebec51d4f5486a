/*
 * Static UI helpers. They provide a reused centered toast, showing and hiding the soft keyboard,
 * dip and pixel conversion, and opening a URL with ACTION_VIEW. Each works through the Context or
 * View passed in. The delayed showInputMethod creates a Handler on the calling thread, so that
 * thread needs a Looper.
 */
package com.welvavan.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * 界面相关方法
 */
public class UIHelper {

    // fragment class name
    public static final String FRAGMENT_CLASS = "fragment";

    /**
     * Shared across calls. Reusing one Toast replaces its text rather than making a new toast for
     * each message.
     */
    private static Toast mToast;

    public static void toast(Context context, String msg) {
        if (context == null) {
            return;
        }

        // Built with the application context, which the static field may keep. Later calls only
        // swap the text and show it again.
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }

        mToast.setText(msg);
        // Gravity is set again on every call, so every message shows in the center of the screen.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void hideInputMethod(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showInputMethod(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showInputMethod(final View v, long delay) {
        // The Handler is tied to the calling thread's looper, so the keyboard request runs on that
        // thread after delay milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showInputMethod(v);
            }
        }, delay);
    }

    /**
     * dip 转为 pix
     *
     * @param context Context
     * @param dip     dip 值
     * @return pix int
     */
    public static int dipToPx(Context context, int dip) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest whole number for positive values.
        // For example, 10 dip at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dip * metrics.density + 0.5f);
    }

    /**
     * pix 转为 dip
     *
     * @param context Context
     * @param pxValue pix 值
     * @return dip int
     */
    public static int pxToDip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding the other way: 28 px at density 2.75 is 10.18, plus 0.5 is 10.68, which
        // casts to 10 dip.
        return (int) (pxValue / scale + 0.5f);
    }

    public static void openUrl(Context context, String url) {
        // A null context or URL does nothing.
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no app can handle the URL, the exception is printed and the call returns normally.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


}
