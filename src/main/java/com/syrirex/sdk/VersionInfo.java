/*
 * Plain holder for a version's name, numeric code and detail text, filled through setters and
 * printed on one line by toString.
 */
package com.syrirex.sdk;

/**
 * 版本信息类
 */
public class VersionInfo {
    private String versionName;
    private int versionCode;
    private String versionDetail;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionDetail() {
        return versionDetail;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionDetail(String versionDetail) {
        this.versionDetail = versionDetail;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }


    @Override
    public String toString() {
        return "VersionInfo" +
                " versionName=" + versionName +
                ", versionCode=" + versionCode +
                ", versionDetail=" + versionDetail;
    }

}
