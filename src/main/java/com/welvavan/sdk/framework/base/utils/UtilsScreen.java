/*
 * Reads pixel sizes from the context's display metrics and converts scaled points to pixels.
 */
package com.welvavan.sdk.framework.base.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes in pixels of the current display.
 */
public class UtilsScreen {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int sp2px(Context context, float sp) {
        // Scales sp by the display's scaled density and rounds, so 14 sp at density 2.0 gives 28
        // px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }
}
