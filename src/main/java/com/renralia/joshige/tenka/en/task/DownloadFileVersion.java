/*
 * Holds three version strings, for downloads, settings and local push messages. Each starts empty
 * and changes only through its setter, which stores whatever it is given, null included, without a
 * check.
 */
package com.renralia.joshige.tenka.en.task;

public class DownloadFileVersion {
    private String downloadVersion = "";
    private String settingVersion = "";
    private String localPushMessageVersion = "";

    public String getDownloadVersion() {
        return this.downloadVersion;
    }

    public void setDownloadVersion(String ver) {
        this.downloadVersion = ver;
    }

    public String getSettingVersion() {
        return this.settingVersion;
    }

    public void setSettingVersion(String ver) {
        this.settingVersion = ver;
    }

    public String getLocalPushMessageVersion() { return this.localPushMessageVersion; }

    public void setLocalPushMessageVersion(String ver) { this.localPushMessageVersion = ver; }
}
