/*
 * Eagerly created singleton that starts the SDK once per app. init first checks that it is running
 * in the main process. It then reads the apk id and activity name from SdkConfig, sets up
 * AppConfig, names the app and opens the database. Last, it starts a LogServiceDaemon, and
 * onTerminate hands shutdown to that daemon. SdkConfig must be filled in before init, since its
 * values are read here.
 */
package com.welvavan.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.login.usage.DbManager;
import com.welvavan.sdk.login.usage.LogServiceDaemon;

import java.util.List;

/**
 * Hlx 的管理类 负责 SDK 模块的初始化、DB 初始化等工作
 */
public class HLXManager {

    private static final String TAG = "HLXManager";
    private static final HLXManager ourInstance = new HLXManager();
    private LogServiceDaemon logServiceDaemon;

    public static HLXManager getInstance() {
        return ourInstance;
    }

    private HLXManager() {
    }

    /**
     * 初始化，仅在主进程中执行
     *
     * @param application Application 实例
     */
    @SuppressWarnings("unused")
    public void init(Application application) {
        // Returning early in other processes leaves logServiceDaemon null, which onTerminate
        // checks for.
        if (!isMainProcess(application)) {
            return;
        }

        String apkId = SdkConfig.getInstance().getApkId();
        String activityName = SdkConfig.getInstance().getActivityName();
        // Example: apk id 12 gives Hlx_12.db. An unset id gives Hlx_-1.db, because SdkConfig
        // defaults to -1.
        String dbName = "Hlx_" + apkId + ".db";

        // 初始化SDK框架
        AppConfig.getInstance().initApp(application, apkId);
        // This must come after initApp, because UtilsAndroid reads its context from AppConfig.
        String appName = UtilsAndroid.getApplicationName();
        AppConfig.getInstance().setAppName(appName);
        // 初始化 DB
        DbManager.init(dbName);
        logServiceDaemon = new LogServiceDaemon(application, activityName);
    }

    /**
     * Returns true only if some running process has this pid and its name equals the package name
     * exactly. A secondary process such as package:remote fails the name check.
     */
    private boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfo) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unused")
    public void onTerminate() {
        // Null when init never ran or returned early outside the main process.
        if (logServiceDaemon != null) {
            logServiceDaemon.onTerminate();
        }
    }
}
