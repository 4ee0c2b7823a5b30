/*
 * Runs a project folder named nodejs-project through native start and stop calls, first extracting
 * the folder from the APK assets when needed. startNodejs compares the package's lastUpdateTime
 * with the value saved in shared preferences. On a mismatch it deletes the old folder, copies
 * every asset under nodejs-project into the files directory while gunzipping each file, and saves
 * the new time only after a full copy. The native start then receives the extracted path.
 */
package com.velrino.urlrsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class ZeroPhishingManager {
    public static boolean startNodejs() {
        Context ctx = UrlReputationSdk.getContext();
        String nodejsProjectPath = ctx.getFilesDir().getAbsolutePath() + "/" + "nodejs-project";

        // Only unzip if the application was reinstalled or updated
        if (hasAppUpdated(ctx) == true) {
            // Old files are removed first so files dropped from the new APK do not remain beside
            // the fresh copy.
            if ((new File(nodejsProjectPath)).exists())
                deleteRecursively(new File(nodejsProjectPath));

            // A failed copy returns before the time is saved, so the next call sees the mismatch
            // again, deletes the partial copy and retries.
            if (false == copyAssetDir(ctx.getAssets(), "nodejs-project", nodejsProjectPath) )
                return false;
            saveLastUpdateTime(ctx);
        }
        start(nodejsProjectPath);
        return true;
    }

    public static void stopNodejs() {
        stop();
    }

    // Native JNI methods
    public static native void start(String projectPath);
    public static native void stop();

    // Get last update time from shared prefs
    private static long getLastUpdateTime(Context ctx) {
        // Default 0 means nothing has been extracted yet, so a first run counts as an update
        // unless lastUpdateTime itself is 0.
        SharedPreferences sharedPrefs = ctx.getSharedPreferences("NODEJS_MOBILE_PREFS", Context.MODE_PRIVATE);
        return sharedPrefs.getLong("NODEJS_MOBILE_APK_LastUpdateTime", 0);
    }

    private static boolean hasAppUpdated(Context ctx) {
        long lastUpdateTime = getLastUpdateTime(ctx);
        // If the package lookup fails the value stays 1, which differs from the default 0, so
        // extraction still happens.
        long currentUpdateTime = 1;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getApplicationContext().getPackageName(), 0);
            currentUpdateTime = packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (currentUpdateTime != lastUpdateTime);
    }

    private static void saveLastUpdateTime(Context ctx) {
        long lastUpdateTime = 1;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getApplicationContext().getPackageName(), 0);
            lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPrefs = ctx.getSharedPreferences("NODEJS_MOBILE_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong("NODEJS_MOBILE_APK_LastUpdateTime", lastUpdateTime);
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so a
        // later check in the same process sees the new time.
        editor.apply();
    }

    private static boolean deleteRecursively(File fileOrDirectory) {
        try {
            boolean b = true;
            // Children are deleted before the folder because a non-empty directory cannot be
            // deleted; the non-short-circuit & keeps deleting after a failure and returns false if
            // any delete failed.
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File child : children)
                    b &= deleteRecursively(child);
            return b & fileOrDirectory.delete();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean copyAssetDir(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            boolean b = true;
            String[] files = assetManager.list(fromAssetPath);

            // AssetManager.list gives an empty array for a file path, so an entry with no children
            // is copied as a file; an empty asset folder is treated the same way.
            if (null == files || files.length == 0) {
                return copyAssetFile(assetManager, fromAssetPath, toPath);
            } else {
                new File(toPath).mkdirs();
                for (String file : files) {
                    String fromFile = fromAssetPath + "/" + file;
                    String toFile = toPath + "/" + file;
                    // Recurses depth-first, mirroring the asset tree under toPath; one failed
                    // entry makes the result false, but the remaining entries are still copied.
                    b &= copyAssetDir(assetManager, fromFile, toFile);
                }
            }
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copyAssetFile(AssetManager assetManager, String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        GZIPInputStream gis = null;

        try {
            File f = new File(toPath);
            f.createNewFile();

            in = assetManager.open(fromAssetPath);
            out = new FileOutputStream(toPath);
            // Every asset is read as gzip data; a non-gzip asset makes the constructor or a read
            // throw, which is logged and returns false.
            gis = new GZIPInputStream(in, 1024);
            copyStream(gis, out);
            out.flush();
        } catch (Throwable e) {
            Log.e("ZeroPhishingManager", "copyAsset: " + e.toString());
            return false;
        } finally {
            // closeQuietly swallows the NullPointerException for a stream that was never opened,
            // and closing in as well as gis is harmless.
            closeQuietly(out);
            closeQuietly(in);
            closeQuietly(gis);
        }
        return true;
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[1024];
        int read;
        // Copies in 1 KB chunks until read returns -1 at end of stream.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try
        {
            closeable.close();
        }
        catch (Throwable badLuck)
        {
        }
    }
}
