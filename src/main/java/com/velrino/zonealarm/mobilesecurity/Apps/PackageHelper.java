/*
 * Wraps PackageManager queries for installed packages behind a lazily set singleton, plus reading
 * an APK's jar manifest. initialize must run before getInstance returns anything but null. Lookups
 * that throw NameNotFoundException turn into fixed answers instead of exceptions. filterLaunchable
 * keeps only apps that the launcher can open.
 */
package com.velrino.zonealarm.mobilesecurity.Apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.zeroturnaround.zip.ZipUtil;

public class PackageHelper {
    private static PackageHelper instance;
    private PackageManager packageManager;

    public static void initialize(Context context) {
        if (instance == null) {
            // Keeps the application context so the singleton does not hold an Activity; later
            // calls are ignored, even with a different context.
            instance = new PackageHelper(context.getApplicationContext());
        }
    }

    private PackageHelper(Context context) {
        packageManager = context.getPackageManager();
    }

    public static PackageHelper getInstance() {
        return instance;
    }

    public boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // Compares the masked flags with FLAG_SYSTEM itself, so only that bit decides; a
            // package that is not found counts as not a system app.
            return ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isInstalled(String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A package that is not found is reported as not disabled, so false here does not mean the
     * package is installed.
     */
    public boolean isDisabled(String pkg) {
        ApplicationInfo info;
        try {
            info = packageManager.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // package is not installed
            return false;
        }
        return !info.enabled;
    }

    /**
     * The path argument is used as a package name. When that package is not found, defaultLabel is
     * returned, and a null default gives null.
     */
    public String getAppLabel(String path, String defaultLabel) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(path, 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }

        CharSequence label = (applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : defaultLabel;
        return label != null ? label.toString() : null;
    }

    public String readManifest(File file) {
        // Reads the jar manifest entry from the APK as a zip; a missing entry yields null.
        byte[] bytes = ZipUtil.unpackEntry(file, "META-INF/MANIFEST.MF");

        if (bytes != null) {
            // Decodes with the platform default charset.
            return new String(bytes);
        }

        return null;
    }

    public List<ApplicationInfo> filterLaunchable(List<ApplicationInfo> packages) {
        List<ApplicationInfo> query = new ArrayList<>();

        for (ApplicationInfo app : packages) {
            try {
                // Apps without a launch intent are left out; an exception for one app prints a
                // stack trace and skips that app, so the rest are still checked.
                if (packageManager.getLaunchIntentForPackage(app.packageName) != null) {
                    query.add(app);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return query;
    }
}
