/*
 * Process-wide holder of SDK settings, created lazily through a nested holder class.
 * HLXManager.init reads the apk id and activity name, so the chained setters for these must run
 * before it. The other fields keep their defaults until set: landscape orientation, development
 * mode off and rebate closed.
 */
package com.welvavan.sdk;

public class SdkConfig {

    /**
     * -1 means unset. getApkId turns it into the string "-1", which then appears in the database
     * name.
     */
    private int apk_id = -1;

    private String activity_name;

    private String notify_url;

    public enum Oriention {
        ORIENTATION_LANDSCAPE, ORIENTATION_PORTRAIT,
    }

    private Oriention oriention = Oriention.ORIENTATION_LANDSCAPE;

    private boolean isDevelopeMod = false;

    private int rebateStatus = 0; //0未开启，1开启

    /**
     * The JVM builds SINGLETON on the first getInstance call. Class initialization is lazy and
     * thread-safe, so no locking is needed.
     */
    private static class Singleton {
        public static SdkConfig SINGLETON = new SdkConfig();
    }

    public static SdkConfig getInstance() {
        return Singleton.SINGLETON;
    }

    public SdkConfig setApkId(int apkId) {
        apk_id = apkId;
        return this;
    }

    public SdkConfig setActivityName(String activityName) {
        activity_name = activityName;
        return this;
    }

    public SdkConfig setNotifyUrl(String nofity) {
        notify_url = nofity;
        return this;
    }

    public String getApkId() {
        return String.valueOf(apk_id);
    }

    public String getActivityName() {
        return activity_name;
    }

    public String getNotifyUrl() {
        return notify_url;
    }


    public void setOriention(Oriention orientation) {
        this.oriention = orientation;
    }

    public Oriention getOriention() {
        return this.oriention;
    }

    public boolean isDevelopeMod() {
        return isDevelopeMod;
    }

    public void setDevelopeMod(boolean developeMod) {
        isDevelopeMod = developeMod;
    }

    public void setRebateStatus(int rebateStatus) {
        this.rebateStatus = rebateStatus;
    }

    /**
     * Only 1 counts as open. 0 or any other stored value reads as closed.
     */
    public boolean isOpenRebate() {
        return rebateStatus == 1;
    }
}
