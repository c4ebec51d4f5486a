package com.welvavan.sdk.framework.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welvavan.sdk.framework.AppConfig;

public class UtilsContext {

    /**
     * Value of the application's manifest meta-data key as a String (numbers included), or null
     * when absent.
     */
    public static String getMetaData(String key) {
        Context context = AppConfig.getInstance().getAppContext();
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
