/*
 * Static device and app information helpers, all reading through the context in AppConfig, so
 * AppConfig must be initialized first. They give a device id cached in memory and stored in
 * SdkPref, and the version name and label from PackageManager. They also give the OS release and
 * model, and copy text to the clipboard, with a branch for systems older than Honeycomb.
 */
package com.welvavan.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welvavan.sdk.framework.AppConfig;

public class UtilsAndroid {

    // 全局唯一的设备ID，存储后即不变。
    private static String deviceId = null;

    /**
     * Lazy: the first call reads or creates the stored id, and later calls return the cached
     * field.
     */
    public static String getDeviceId() {
        if (deviceId == null) {
            deviceId = getComDeviceUUID();
        }
        return deviceId;
    }

    private static String versionName = null;

    public static String getVersionName() {
        if (versionName == null) {
            versionName = fetchVersionName();
        }
        return versionName;
    }

    @SuppressLint("NewApi")
    public static void copyToClipboard(String value) {
        Context ctx = AppConfig.getInstance().getAppContext();
        // API 11 and later use the content ClipboardManager with a plain-text ClipData. Older
        // versions use setText on the text ClipboardManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager cm = (android.content.ClipboardManager)
                    ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("label", value);
            cm.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clip = (android.text.ClipboardManager)
                    ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(value);
        }
    }


    // 返回用户的系统版本
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    // 返回用户的机型
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String fetchVersionName() {
        PackageManager packageManager = AppConfig.getInstance().getAppContext().getPackageManager();
        // Returned when the package lookup throws NameNotFoundException.
        String versionNameString = "0.0.0";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    AppConfig.getInstance().getAppContext().getPackageName(), 0);
            versionNameString = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionNameString;
    }

    // 返回manifest文件里application中android:label所指定的名称
    public static String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = AppConfig.getInstance().getAppContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    AppConfig.getInstance().getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * The first call ever stores "[d]" followed by a random UUID under ComDeviceUUID. Later calls,
     * even after a restart, read that value back, so the id lasts as long as the stored preference
     * does.
     */
    private static String getComDeviceUUID() {
        String uuid = SdkPref.getInstance().getString("ComDeviceUUID");
        if (uuid == null) {
            // The "[d]" prefix is part of the stored value, so it is also part of every
            // device_code that SdkHttp fills in.
            uuid = "[d]" + java.util.UUID.randomUUID().toString();
            SdkPref.getInstance().putString("ComDeviceUUID", uuid);
        }
        return uuid;
    }
}
