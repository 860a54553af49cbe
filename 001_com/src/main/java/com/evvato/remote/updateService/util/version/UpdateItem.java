/*
 * Plain holder for one update entry read from the update XML: its download URL, version number and
 * MD5. All three are kept as the raw strings parsed, with no checks.
 */
package com.evvato.remote.updateService.util.version;

public class UpdateItem {
    private String versionUrl;
    private String versionNumber;
    private String versionMd5;

    public String getVersionMd5() {
        return versionMd5;
    }

    public void setVersionMd5(String versionMd5) {
        this.versionMd5 = versionMd5;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }
}
