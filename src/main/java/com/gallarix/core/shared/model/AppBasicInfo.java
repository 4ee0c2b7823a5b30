package com.gallarix.core.shared.model;

/**
 * The basic facts about one app that the threat checks and the indicators read: its label, version,
 * package, the path of its package file, the store that installed it and its first install time.
 */
public class AppBasicInfo {

    protected String name;
    protected String version;
    protected String packageName;
    protected String apkLocation;
    protected String installer;
    protected long installTime;

    public AppBasicInfo() {
    }

    public AppBasicInfo(String name, String version, String packageName, String apkLocation,
                        String installer, long installTime) {
        this.name = name;
        this.version = version;
        this.packageName = packageName;
        this.apkLocation = apkLocation;
        this.installer = installer;
        this.installTime = installTime;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApkLocation() {
        return apkLocation;
    }

    public String getInstaller() {
        return installer;
    }

    public long getInstallTime() {
        return installTime;
    }
}
