package com.welvavan.sdk.framework.base.db;

import com.j256.ormlite.support.ConnectionSource;

/**
 * Handle on one database: its ORMLite connection source.
 */
public class DbContext {

    final ConnectionSource connectionSource;

    public DbContext(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }
}
