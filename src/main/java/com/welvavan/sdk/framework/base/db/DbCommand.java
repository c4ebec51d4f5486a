package com.welvavan.sdk.framework.base.db;

/**
 * A unit of database work run by AbstractBaseDb.sendCommand on the DB thread. execute() may store
 * its outcome in result.resultObject, which is then passed to onSucceed.
 */
public abstract class DbCommand {

    public static class Result {
        public Object resultObject;
    }

    protected final Result result = new Result();

    public abstract void execute() throws Exception;

    public abstract void onSucceed(Object result);

    public abstract void onFail(DbError error);
}
