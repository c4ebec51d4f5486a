/*
 * Reads device and app facts through the application context held by AppConfig: a hashed device
 * identifier and the app's version code. fetchDeviceId tries hardware and telephony sources in
 * turn. When none is usable, it uses a random UUID. That UUID is stored in the private
 * "utils-android-pref" preferences file, which is reached through the lazily created
 * UtilsAndroidPref singleton. The fallback ID therefore stays the same across calls until the
 * app's data is cleared.
 */
package com.welvavan.sdk.framework.base.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.utils.SharedPref;
import com.welvavan.sdk.framework.base.utils.UtilsFunction;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;

import java.util.UUID;

/**
 * android平台的各种工具
 */
public class UtilsAndroid {
    /**
     * Hashes the first usable source in order: Wi-Fi MAC, IMEI, SIM serial, then a stored
     * random UUID. Each source gets its own prefix, so equal raw values from different sources
     * give different hashes.
     */
    public static String fetchDeviceId() {
        Context context = AppConfig.getInstance().getAppContext();
        StringBuilder sb = new StringBuilder();
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String wifiAdd = wifiMan.getConnectionInfo().getMacAddress();
            // A null or blank value, or the fixed 02:00:00:00:00:00 of Android 6 and later, falls
            // through to the next source.
            if (wifiAdd != null && wifiAdd.trim().length() > 0 && !"02:00:00:00:00:00".equals(wifiAdd.trim())) {
                sb.append("wifi");
                sb.append(wifiAdd.trim());
                Log.d("[DeviceID Wifi]", sb.toString());
                return UtilsMD5.MD5Code(sb.toString());
            }

            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId and getSimSerialNumber throw a SecurityException when the phone-state
            // permission is not granted; the catch block below then falls back to the stored UUID.
            String imei = telManager.getDeviceId();
            if (null != imei && imei.trim().length() > 0) {
                sb.append("imei");
                sb.append(imei.trim());
                Log.d("[DeviceID IMEI]", sb.toString());
                return UtilsMD5.MD5Code(sb.toString());
            }

            String simSerialNumber = telManager.getSimSerialNumber();
            if (simSerialNumber != null && simSerialNumber.trim().length() > 0) {
                sb.append("sn");
                sb.append(simSerialNumber.trim());
                Log.d("[DeviceID SN]", sb.toString());
                return UtilsMD5.MD5Code(sb.toString());
            }

            String uuid = UtilsAndroidPref.getInstance().getString("device-uuid");
            // A missing or empty stored value creates and saves a fresh UUID, so later calls hash
            // the same one.
            if (UtilsFunction.empty(uuid)) {
                uuid = UUID.randomUUID().toString();
                UtilsAndroidPref.getInstance().putString("device-uuid", uuid);
            }
            sb.append("duuid");
            sb.append(uuid);
            Log.d("[DeviceID UUID]", sb.toString());
            return UtilsMD5.MD5Code(sb.toString());
        } catch (Exception e) {
            // Any exception from the sources above, such as a missing permission or service, ends
            // here and takes the same stored-UUID path as the last branch.
            Log.e("[Error Get DeviceID]", e.getMessage());
            String uuid = UtilsAndroidPref.getInstance().getString("device-uuid");
            if (UtilsFunction.empty(uuid)) {
                uuid = UUID.randomUUID().toString();
                UtilsAndroidPref.getInstance().putString("device-uuid", uuid);
            }
            sb.append("duuid");
            sb.append(uuid);
            Log.d("[Using DeviceID UUID]", sb.toString());
            return UtilsMD5.MD5Code(sb.toString());
        }
    }

    /**
     * @return 0 返回异常 其他 正常
     */
    public static int fetchVersionCode() {
        Context context = AppConfig.getInstance().getAppContext();
        int versionCode = 0;
        try {

            // Looks up this app's own package with no extra flags; versionCode is the integer
            // build number from its manifest.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static class UtilsAndroidPref extends SharedPref {
        /**
         * Holder class: instance is created on the first getInstance call, so AppConfig must
         * already hold the app context by then.
         */
        private static class Singleton {
            public static UtilsAndroidPref instance = new UtilsAndroidPref(AppConfig.getInstance().getAppContext()
                    .getSharedPreferences("utils-android-pref", Context.MODE_PRIVATE));
        }

        /**
         * 获取单实例
         */
        public static SharedPref getInstance() {
            return Singleton.instance;
        }

        private UtilsAndroidPref(SharedPreferences preferences) {
            super(preferences);
        }
    }
}
