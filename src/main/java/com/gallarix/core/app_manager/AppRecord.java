package com.gallarix.core.app_manager;

import com.gallarix.core.shared.model.AppBasicInfo;
import com.gallarix.core.shared.model.CertDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One installed app as scanned: its basic info, the SHA-256 of its package file (the app's id),
 * whether it is a system app or was there at the first scan, the size of the package file, its
 * signing certificates and uid, and when a backup copy of it was made.
 */
public class AppRecord extends AppBasicInfo {

    private String appID;
    private boolean systemOrFirstInstall;
    private long size;
    private List<CertDetails> fingerprints;
    private int uid;
    private long tempCopyTime;

    public AppRecord(String name, String version, String sha256, String packageName, File apk,
                     String installer, boolean systemOrFirstInstall, long firstInstallTime, long size,
                     List<CertDetails> fingerprints, int uid) {
        super(name, version, packageName, apk == null ? null : apk.getPath(), installer, firstInstallTime);
        this.appID = sha256;
        this.systemOrFirstInstall = systemOrFirstInstall;
        this.size = size;
        this.fingerprints = fingerprints == null ? new ArrayList<CertDetails>() : fingerprints;
        this.uid = uid;
    }

    public String getAppID() {
        return appID;
    }

    public long getSize() {
        return size;
    }

    public List<CertDetails> getFingerprints() {
        return fingerprints;
    }

    /** When the backup copy was made (0 for none). */
    public long getTimestamp() {
        return tempCopyTime;
    }

    public void setTempCopyTime(long tempCopyTime) {
        this.tempCopyTime = tempCopyTime;
    }

    public void setApkLocation(String apkLocation) {
        this.apkLocation = apkLocation;
    }

    /** The record as basic info; it stays the record, so its id (hash) is still there. */
    public AppBasicInfo toAppBasicInfo() {
        return this;
    }

    /** Records are equal when they describe the same package file of the same app version. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppRecord)) {
            return false;
        }
        AppRecord other = (AppRecord) o;
        return String.valueOf(appID).equals(String.valueOf(other.appID))
                && String.valueOf(packageName).equals(String.valueOf(other.packageName))
                && String.valueOf(version).equals(String.valueOf(other.version))
                && String.valueOf(name).equals(String.valueOf(other.name));
    }

    @Override
    public int hashCode() {
        return (String.valueOf(appID) + packageName + version + name).hashCode();
    }

    @Override
    public String toString() {
        return "AppRecord{name='" + name + "', packageName='" + packageName + "', version='" + version
                + "', appID='" + appID + "'}";
    }
}
