/*
 * Lazily builds one SdkPref over the private "account-pref" SharedPreferences file, using the
 * context from AppConfig. getInstance is synchronized, so concurrent first calls share one
 * instance. AppConfig must be initialized before the first call, because its context opens the
 * file.
 */
package com.welvavan.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.utils.SharedPref;

/**
 * 账号登录框架使用的shard preference
 */
public class SdkPref extends SharedPref {

    private final static String DOWNLOAD_PREF = "account-pref";

    private static SdkPref instance;

    private SdkPref(SharedPreferences preferences) {
        super(preferences);
    }

    synchronized public static SdkPref getInstance() {
        if (instance == null) {
            Context context = AppConfig.getInstance().getAppContext();
            SharedPreferences preferences = context.getSharedPreferences(DOWNLOAD_PREF, Context.MODE_PRIVATE);
            instance = new SdkPref(preferences);
        }
        return instance;
    }
}
