package com.welvavan.sdk.framework;

/**
 * Framework-wide constants.
 */
public class AppConstant {
    /** SDK identifier, used as a directory name for the HTTP cache. */
    public static final String APP_NAME = "hlxsdk";
}
