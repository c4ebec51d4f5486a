/*
 * Returns the package name of the application that owns the given context.
 */
package com.welvavan.sdk.framework.base.utils;

import android.content.Context;

public class UtilsApkPackage {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
