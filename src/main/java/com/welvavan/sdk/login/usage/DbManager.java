/*
 * Registers the usage database at the given path with the framework, passing schema version 1 and
 * a set of callbacks in which only creation does work: it creates the UsageDbInfo table if it does
 * not exist.
 */
package com.welvavan.sdk.login.usage;

import android.database.sqlite.SQLiteDatabase;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.BaseDbManager;
import com.welvavan.sdk.framework.base.log.HLog;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/*
 * 进程日志服务DB接口管理类
 */
public class DbManager {

	private static final String TAG = "DbManager";
	private static final int DB_VERSION = 1;
	
	
	public static void init(String dbPath) {
		AppConfig.getInstance().initDbManager(dbPath, new BaseDbManager.DataConnectionHelper() {
			@Override
			public void onOpen(SQLiteDatabase sqlitedatabase) {

			}

			@Override
			public void onDbUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion)
					throws SQLException {

			}

			@Override
			public void onDbCreate(SQLiteDatabase database, ConnectionSource source) throws SQLException {
				HLog.info(TAG, "DbManager create table " + UsageDbInfo.class.getName());
				try {
					// Any exception here is logged and not rethrown, so creating the database
					// still completes even when the table could not be made.
					TableUtils.createTableIfNotExists(source, UsageDbInfo.class);
				} catch (Exception e) {
					HLog.error(TAG, "DbManager create table " + UsageDbInfo.class.getName() + " error = " + e.getMessage());
				}
			}
		}, DB_VERSION);
	}

}
