package com.welvavan.sdk.framework;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.welvavan.sdk.framework.base.db.DbContext;

import java.io.File;
import java.sql.SQLException;

/**
 * Application-wide configuration. initApp must run before anything reads the context or the game
 * directory.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private Context appContext;
    private String appName;
    private String gameDir;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Null before initApp.
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * Keeps the application context and creates the game directory in the app's private storage,
     * which no other app can read (it holds the remembered accounts and the session).
     */
    public void initApp(Application application, String apkId) {
        appContext = application.getApplicationContext();
        File dir = appContext.getFilesDir();
        dir.mkdirs();
        gameDir = dir.getAbsolutePath();
    }

    public void setAppName(String name) {
        appName = name;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Existing directory path without a trailing separator; null before initApp.
     */
    public String getGameDir() {
        return gameDir;
    }

    /**
     * Opens (or creates) the SQLite database through ORMLite, which runs the helper's
     * onDbCreate/onDbUpgrade/onOpen.
     */
    public void initDbManager(String dbName, final BaseDbManager.DataConnectionHelper helper, int version) {
        OrmLiteSqliteOpenHelper openHelper = new OrmLiteSqliteOpenHelper(appContext, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db, ConnectionSource source) {
                try {
                    helper.onDbCreate(db, source);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) {
                try {
                    helper.onDbUpgrade(db, source, oldVersion, newVersion);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                super.onOpen(db);
                helper.onOpen(db);
            }
        };
        openHelper.getWritableDatabase();
        BaseDbManager.dataContext = new DbContext(openHelper.getConnectionSource());
    }
}
