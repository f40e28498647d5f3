/*
 * Plain holder for one release: numeric version code, display version name, APK file name and
 * new-feature text. Each is a private field with a matching getter and setter, and no value is
 * checked.
 */
package com.dravonex.plugin.queryconfigview;

/**
 * 版本信息实体类
 */
public class UpdateInfo {
    private int verCode;
    private String verName;
    private String apkName;
    private String newFeatures;

    public int getVerCode() {
        return verCode;
    }
    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public String getNewFeatures() {
        return newFeatures;
    }
    public void setNewFeatures(String newFeatures) {
        this.newFeatures = newFeatures;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

}
