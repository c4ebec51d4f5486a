/*
 * HTTP manager for the SDK, built on BaseHttpMgr. It gives a relative path for the request cache
 * and returns null for the image, voice and download cache paths. fillCommonParam adds default
 * app_version, platform, device_code and package_name entries to a parameter map. The lazy
 * singleton needs AppConfig to be initialized first.
 */
package com.welvavan.sdk;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.AppConstant;
import com.welvavan.sdk.framework.BaseHttpMgr;
import com.welvavan.sdk.framework.base.utils.UtilsApkPackage;

import java.io.File;
import java.util.Map;

public class SdkHttp extends BaseHttpMgr {
    private static SdkHttp mMgr = null;

    public static String marketId = null;

    /**
     * If AppConfig.initApp has not run, getInstance throws IllegalStateException and mMgr stays
     * null, so a later call tries again.
     */
    private SdkHttp() {
        if (AppConfig.getInstance().getAppContext() == null) {
            throw new IllegalStateException("app config has not been initialized");
        }
    }

    @Override
    protected String getStringReqCachePath() {
        // Relative path, e.g. welvavan/<APP_NAME>/http-cache, built from AppConstant.APP_NAME.
        return "welvavan" + File.separator + AppConstant.APP_NAME + File.separator + "http-cache";
    }

    @Override
    protected String getImageCachePath() {
        return null;
    }

    @Override
    protected String getVoiceCachePath() {
        return null;
    }

    @Override
    protected String getDownloadCachePath() {
        return null;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static SdkHttp getInstance() {
        if (mMgr == null) {
            mMgr = new SdkHttp();
        }
        return mMgr;
    }

    @Override
    protected void fillCommonParam(Map<String, String> params) {
        // Each default is added only when its key is absent, so a caller's own value wins. For
        // example, app_version "4.0" stays, while a missing one becomes "3.36".
        if (!params.containsKey("app_version")) {
            params.put("app_version", "3.36");
        }
        if (!params.containsKey("platform")) {
            params.put("platform", "2");
        }
        if (!params.containsKey("device_code")) {
            // UtilsAndroid caches the device id after reading or creating it in SdkPref.
            params.put("device_code", UtilsAndroid.getDeviceId());
        }
        if (!params.containsKey("package_name")) {
            params.put("package_name", UtilsApkPackage.getAppPackageName(AppConfig.getInstance().getAppContext()));
        }
    }

    public static void setMarketId(String _marketId) {
        marketId = _marketId;
    }
}
