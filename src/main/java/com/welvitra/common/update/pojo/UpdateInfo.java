/*
 * Plain holder for one parsed update descriptor: UpdateHelper.parse sets each String field, and
 * the fields are read back to compare versions and to build the dialog and the APK file name.
 */
package com.welvitra.common.update.pojo;

/**
 * The update descriptor: {"appName", "versionCode", "versionName", "apkUrl", "changeLog", "updateTips"}.
 */
public class UpdateInfo {
    private String appName;
    /**
     * Kept as text; UpdateHelper parses it to an int before comparing it with the installed
     * versionCode.
     */
    private String versionCode;
    private String versionName;
    private String apkUrl;
    private String changeLog;
    /**
     * "" rather than null when the descriptor has no updateTips, because parse uses optString.
     */
    private String updateTips;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getUpdateTips() {
        return updateTips;
    }

    public void setUpdateTips(String updateTips) {
        this.updateTips = updateTips;
    }
}
