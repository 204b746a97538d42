package com.fendabex.adiscope.core.model;

/** The device and app facts sent, as JSON, in the user-agent header. */
public class UserAgent {
    private String os;
    private String osVersion;
    private String sdkVersion;
    private String model;
    private String locale;
    private String location;
    private String installerName;
    private String packageName;
    private String versionCode;
    private String versionName;
    private String minSdkVersion;
    private String targetSdkVersion;
    private String unityVersion;
    private String unityRuntimeVersion;
    private String widevineId;

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setInstallerName(String installerName) {
        this.installerName = installerName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setMinSdkVersion(String minSdkVersion) {
        this.minSdkVersion = minSdkVersion;
    }

    public void setTargetSdkVersion(String targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }

    public void setUnityVersion(String unityVersion) {
        this.unityVersion = unityVersion;
    }

    public void setUnityRuntimeVersion(String unityRuntimeVersion) {
        this.unityRuntimeVersion = unityRuntimeVersion;
    }

    public void setWidevineId(String widevineId) {
        this.widevineId = widevineId;
    }

    public String getModel() {
        return model;
    }

    public String getInstallerName() {
        return installerName;
    }
}
