package com.welvavan.sdk.framework;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.welvavan.sdk.framework.base.db.DbContext;

import java.sql.SQLException;

/**
 * Holds the DbContext of the database opened by AppConfig.initDbManager.
 */
public class BaseDbManager {

    /**
     * Receives the open-helper callbacks of the database.
     */
    public interface DataConnectionHelper {
        void onOpen(SQLiteDatabase db);

        void onDbUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) throws SQLException;

        void onDbCreate(SQLiteDatabase db, ConnectionSource source) throws SQLException;
    }

    static volatile DbContext dataContext;

    /**
     * Null until AppConfig.initDbManager has run.
     */
    public static DbContext getDataContext() {
        return dataContext;
    }
}
