package com.welvavan.sdk.framework.base.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base of the database classes. Commands run one at a time on a single background thread shared
 * by all databases; their callbacks run on that thread too.
 */
public abstract class AbstractBaseDb {

    private static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "hlx-db");
            t.setDaemon(true);
            return t;
        }
    });

    protected DbContext dbContext;

    public void setDbContext(DbContext dbContext) {
        this.dbContext = dbContext;
    }

    protected void sendCommand(final DbCommand command) {
        DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    command.execute();
                } catch (Exception e) {
                    command.onFail(new DbError(e));
                    return;
                }
                command.onSucceed(command.result.resultObject);
            }
        });
    }

    /**
     * Builds a new DAO for config, bypassing DaoManager's cache.
     */
    protected <T, ID> Dao<T, ID> getDaoNoCacheWithConfig(DatabaseTableConfig<T> config) throws SQLException {
        return new BaseDaoImpl<T, ID>(dbContext.connectionSource, config) {
        };
    }

    protected <T, ID> Dao<T, ID> getDao(Class<T> clazz) throws SQLException {
        return DaoManager.createDao(dbContext.connectionSource, clazz);
    }
}
