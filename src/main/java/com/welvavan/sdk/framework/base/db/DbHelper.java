package com.welvavan.sdk.framework.base.db;

import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DbHelper {

    /**
     * Creates the table described by config unless it already exists.
     */
    public static <T> void createDbTableWithConfig(DatabaseTableConfig<T> config, DbContext context) throws SQLException {
        TableUtils.createTableIfNotExists(context.connectionSource, config);
    }
}
