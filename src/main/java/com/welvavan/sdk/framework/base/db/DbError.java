/*
 * Wraps the exception a DbCommand threw, for onFail and for printing.
 */
package com.welvavan.sdk.framework.base.db;

/**
 * Failure of a DbCommand.
 */
public class DbError {

    public final Exception exception;

    public DbError(Exception exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "DbError: " + exception;
    }
}
