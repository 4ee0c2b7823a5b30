/*
 * Packs the SDK log directory, an optional extra file and a metadata.json entry into a zip, posts
 * it as multipart/form-data to a log portal, and reports a SendResult to an optional callback.
 * send wraps the work in a Runnable that runs on a shared cached thread pool. That Runnable checks
 * connectivity, builds LogUploadInfo, collects files with collectLogFileNames, writes the archive
 * through zip and writeNextEntry, and uploads it with uploadFileToPortal. The zip is written under
 * the app files directory, or under public Downloads when there is no context, and is deleted
 * afterwards whatever the outcome.
 */
package com.velrino.urlrsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.urlrsdk.model.UrlrStatistics;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

@Keep
public class ServerLogger {
    /**
     * A callback receives one of these per send call, either from the worker's finally block or,
     * if the task cannot be started, from send itself.
     */
    public enum SendResult {
        SUCCESS,
        NO_LOGFILES,
        ZIP_FAILED,
        NO_CONNECTION,
        UPLOAD_FAILED,
        EXCEPTION;
    }

    private static final String TAG = "ServerLogger";
    /**
     * Used for both the connect timeout and the read timeout of the upload.
     */
    private static final int SECONDS_IN_MILLI_15 = 1000 * 15;
    private static final String PORTAL_HOST = "portal.example";
    private static final String PORTAL_UPLOAD_URL = "https://portal.example/api/upload_logs";
    /**
     * System property that points the upload at another log portal.
     */
    public static final String PORTAL_URL_SETTING = "velrino.urlr.logPortalUrl";
    /**
     * Cached pool: each send reuses an idle thread or starts a new one, so overlapping sends run
     * in parallel.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Returns "package versionName(versionCode)". Any failure, including a null context, yields an
     * empty string, which toJson then leaves out.
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return context.getPackageName() + " " + packageInfo.versionName + "(" + packageInfo.versionCode + ")";
        } catch (Throwable e) {
            UrlReputationSdk.LogE(TAG, "getVersion " + e.toString());
            return "";
        }
    }

    /**
     * Accepts null and swallows anything close throws, so finally blocks can pass streams that
     * were never opened.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ioe) {
            // ignore
        }
    }

    /**
     * Neither stream is closed here. The full data is written even when the count exceeds
     * Integer.MAX_VALUE; only the return value becomes -1.
     */
    public static int copy(final InputStream input, final OutputStream output) throws IOException {
        final long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    private static long copyLarge(InputStream inputStream, OutputStream outputStream) throws IOException {
        return copyLarge(inputStream, outputStream, new byte[4096]);
    }

    private static long copyLarge(InputStream inputStream, OutputStream outputStream, byte[] buffer) throws IOException {
        long count = 0;
        int n = 0;
        // Copies 4096 bytes at most per read until read reports end of stream with -1.
        while (-1 != (n = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Encodes with the platform default charset; only the metadata JSON goes through this path.
     */
    private static InputStream toInputStream(String input) {
        return toInputStream(input, Charset.defaultCharset());
    }

    private static InputStream toInputStream(String input, Charset encoding) {
        return new ByteArrayInputStream(input.getBytes(encoding));
    }

    private static final String TWO_HYPHENS = "--";
    private static final String CRLF = "\r\n";
    /**
     * Used in the Content-Type header and in both the opening and closing delimiters, so all three
     * must match for the server to find the part.
     */
    private static final String BOUNDARY = "---------------------------14737809831466499882746641449";
    private static final String CONTENT_DISPOSITION_PATTERN = "Content-Disposition: form-data; name=";
    private static final String CONTENT_TYPE_PATTERN = "Content-Type:";
    /**
     * %s receives the zip file name; the single form field is named zipFile.
     */
    private static final String FILE_CONTENT_DISPOSITION = "Content-Disposition: form-data; name=\"zipFile\"; filename=\"%s\"\r\n";
    private static final String BINARY_CONTENT_TYPE = "Content-Type: application/gzip\r\n\r\n";

    /**
     * Body is one part: the delimiter line, disposition and type headers, the raw zip bytes, then
     * CRLF and the closing delimiter ending in two hyphens. Returns true only for response code
     * 200; other codes and anything thrown give false.
     */
    @SuppressWarnings({"ThrowableResultOfMethodCallIgnored", "MagicNumber"})
    private static boolean uploadFileToPortal(String zipFilePath, String zipFileName) {
        boolean success = false;
        HttpURLConnection conn = null;
        DataOutputStream os = null;
        FileInputStream inputStream = null;
        final Charset utf8Charset = Charset.defaultCharset();
        try {
            // Setting the system property named by PORTAL_URL_SETTING replaces the default upload
            // URL.
            URL url = new URL(System.getProperty(PORTAL_URL_SETTING, PORTAL_UPLOAD_URL));
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(SECONDS_IN_MILLI_15);
            conn.setConnectTimeout(SECONDS_IN_MILLI_15);
            conn.setDoOutput(true);
            // The port is added to Host only when the URL states one explicitly.
            conn.setRequestProperty("Host", (url.getPort() == -1) ? url.getHost() : url.getHost() + ":" + url.getPort());
            conn.setRequestProperty("Content-Type", String.format("multipart/form-data; boundary=%s", BOUNDARY));
            os = new DataOutputStream(conn.getOutputStream());
            os.write((TWO_HYPHENS + BOUNDARY + CRLF + String.format(FILE_CONTENT_DISPOSITION, zipFileName) + BINARY_CONTENT_TYPE).getBytes(utf8Charset));
            inputStream = new FileInputStream(zipFilePath);
            copy(inputStream, os);
            final String lineEnd = "\r\n";
            os.write((lineEnd + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + lineEnd).getBytes(utf8Charset));
            os.flush();
            // The body is closed before the response code is read, so the request is complete when
            // the server answers; the second close in finally goes through closeQuietly.
            os.close();
            success = (conn.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Throwable e) {
            UrlReputationSdk.LogE(TAG, "uploadFileToPortal: " + e.toString());
        } finally {
            closeQuietly(os);
            closeQuietly(inputStream);
            if (null != conn)
                conn.disconnect();
        }
        return success;
    }

    /**
     * Writes metadata.json first, then each non-empty file that can be opened, under its paired
     * entry name. Returns true if the metadata or at least one file entry was written, and false
     * if none was or if opening or closing the archive throws.
     */
    private static boolean zip(List<Pair<String, String>> namesToZipPerPath, LogUploadInfo info, File outputZipFile) {
        boolean ret = false;
        ZipOutputStream out = null;
        Pair<String, String> namesToZip = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputZipFile)));
            String metadataJson = info.toJson();
            if (null != metadataJson) {
                ret = writeNextEntry("metadata.json", toInputStream(metadataJson), out);
            } else {
                UrlReputationSdk.LogW(TAG, "zip: serialization failed, skipping");
            }
            // File logging is off while the log files are read and is switched back on in finally,
            // even when zipping throws.
            UrlReputationSdk.setFileLoggerEnable(false);
            for (Pair<String, String> nameToZip : namesToZipPerPath) {
                namesToZip = nameToZip;
                InputStream stream = null;
                String logfileNameFullPath = namesToZip.first; // Full path
                File logfile = new File(logfileNameFullPath);
                final long length = logfile.length();
                // File.length is also 0 for a file that does not exist, so missing files are
                // usually skipped here before any open.
                if (0 == length) {
                    continue;
                }
                String entryName = namesToZip.second; // Name
                try {
                    stream = new FileInputStream(logfileNameFullPath);
                } catch (FileNotFoundException e) {
                    UrlReputationSdk.LogW(TAG, "zip: not found " + logfileNameFullPath + ", skipping");
                    continue;
                } catch (SecurityException e) {
                    UrlReputationSdk.LogW(TAG, "zip: security error for " + logfileNameFullPath + ", skipping");
                    continue;
                }
                // writeNextEntry closes the stream itself; a failed entry is logged and the loop
                // moves on to the next file.
                if (writeNextEntry(entryName, stream, out)) {
                    ret = true;
                }
            }
        } catch (Throwable e) {
            UrlReputationSdk.LogE(TAG, "zip: failed with " + e.toString());
            ret = false;
        } finally {
            closeQuietly(out);
            UrlReputationSdk.setFileLoggerEnable(true);
        }
        return ret;
    }

    /**
     * Closes inputStream on success and on failure. Returns false when adding, copying or closing
     * the entry throws.
     */
    private static boolean writeNextEntry(String entryName, InputStream inputStream, ZipOutputStream out) {
        ZipEntry entry = new ZipEntry(entryName);
        try {
            out.putNextEntry(entry);
            copy(inputStream, out);
            out.closeEntry();
        } catch (Throwable ex) {
            UrlReputationSdk.LogW(TAG, "zip: copy failed " + ex.toString());
            return false;
        } finally {
            closeQuietly(inputStream);
        }
        return true;
    }

    /**
     * Returns (absolute path, name) pairs for the directory's direct children without filtering by
     * type. When listFiles returns null, as for a missing directory, the list is empty; the result
     * is null only when something throws.
     */
    public static List<Pair<String, String>> collectLogFileNames(File logDir) {
        List<Pair<String, String>> ret = null;
        try {
            ret = new ArrayList<>();
            File[] files = logDir.listFiles();
            if (null != files) {
                for (File file : files) {
                    ret.add(new Pair<>(file.getAbsolutePath(), file.getName()));
                }
            }
        } catch (Throwable e) {
            UrlReputationSdk.LogE(TAG, "collectLogFileNames: " + e.toString());
            ret = null;
        }
        return ret;
    }

    public interface SendCallback {
        void onResult(SendResult ret);
    }

    /**
     * Uploads the logs to the log portal.
     *
     * @param context          application context. if null, UrlReputationSdk.getContext() will be used.
     *                         Files will be written to user accessible folder instead of the internal application logs data folder.
     * @param tag              tag of the upload, also used in the zip file name
     * @param developerMessage Developer message
     * @param callback         invocation status upon completion (success/failure)
     *                         It may be null.
     */
    @Keep
    public static void send(final Context context, final String tag, final String developerMessage, final SendCallback callback) {
        // Delegates with no label, actionId -1 so that no action statistics are added, and no
        // extra file.
        send(context, tag, null, -1, developerMessage, null, callback);
    }

    /**
     * Uploads the logs to the log portal.
     *
     * @param context          application context. if null, UrlReputationSdk.getContext() will be used.
     *                         Files will be written to user accessible folder instead of the internal application logs data folder.
     * @param tag              tag of the upload, also used in the zip file name
     * @param label            optional, for example "FalsePositive"
     * @param actionId         uid for this action
     * @param developerMessage Developer message
     * @param extraFilePath    optional additional file to include in the upload
     * @param callback         invocation status upon completion (success/failure)
     *                         It may be null.
     */
    @Keep
    public static void send(final Context context, final String tag, final String label, final long actionId, final String developerMessage, final String extraFilePath, final SendCallback callback) {
        // Resolved on the calling thread and may still be null when the SDK has no context.
        final Context appContext = ((null == context) ? UrlReputationSdk.getContext() : context);
        Runnable r = new Runnable() {
            // Starts as SUCCESS, and each failing step overwrites it. The early return for
            // NO_CONNECTION still passes through finally, so the callback always fires.
            SendResult result = SendResult.SUCCESS;

            @Override
            public void run() {
                File zipFile = null;
                try {
                    // Connectivity is checked only when a context exists; without one the upload
                    // is attempted anyway.
                    if (null != appContext) {
                        if (!NetworkUtils.isNetworkConnected(appContext)) {
                            result = SendResult.NO_CONNECTION;
                            UrlReputationSdk.LogE(TAG, "send: no internet connection");
                            return;
                        }
                    }
                    // The result of mkdirs is ignored; if the directory cannot be created,
                    // creating the zip fails and the outcome is ZIP_FAILED.
                    File parent = (null == appContext)
                            ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            : appContext.getFilesDir();
                    parent.mkdirs();
                    LogUploadInfo info = new LogUploadInfo(appContext, tag, label, actionId, developerMessage);
                    zipFile = new File(parent, info.fileName);

                    // Any existing file of the same name is removed before writing. The name holds
                    // the time to the second, so a clash needs a leftover from a send in that same
                    // second.
                    if (zipFile.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        zipFile.delete();
                    }
                    File logDir = new File(UrlReputationSdk.getLogDir(appContext));
                    List<Pair<String, String>> namesToZip = collectLogFileNames(logDir);
                    // Only a null list counts as NO_LOGFILES. An empty directory still produces a
                    // zip that holds just metadata.json, which zip reports as success.
                    if (null == namesToZip) {
                        UrlReputationSdk.LogE(TAG, "send: no log files");
                        result = SendResult.NO_LOGFILES;
                    } else {
                        // The extra file is appended after the logs; if it is missing or empty,
                        // zip skips it like any other file.
                        if (null != extraFilePath) {
                            File extraFile = new File(extraFilePath);
                            namesToZip.add(new Pair<>(extraFile.getAbsolutePath(), extraFile.getName()));
                        }
                        if (!zip(namesToZip, info, zipFile)) {
                            UrlReputationSdk.LogE(TAG, "send: zip failed");
                            result = SendResult.ZIP_FAILED;
                        } else {
                            // The multipart filename is the same info.fileName used for the local
                            // zip.
                            if (!uploadFileToPortal(zipFile.getAbsolutePath(), info.fileName)) {
                                UrlReputationSdk.LogE(TAG, "send: upload failed");
                                result = SendResult.UPLOAD_FAILED;
                            }
                        }
                    }

                } catch (Throwable t) {
                    UrlReputationSdk.LogE(TAG, "send: " + t.toString());
                    result = SendResult.EXCEPTION;
                } finally {
                    try {
                        // The zip is deleted after every outcome, including upload failure, so no
                        // upload is retried from disk.
                        if ((null != zipFile) && zipFile.exists()) {
                            zipFile.delete();
                        }
                    } catch (Throwable e) {
                        // do nothing
                    }
                    // The callback runs on the pool thread, not on the thread that called send.
                    if (null != callback) {
                        callback.onResult(result);
                    }
                }
            }
        };
        // If the executor refuses the task, the callback still gets EXCEPTION, this time on the
        // calling thread.
        try {
            executor.execute(r);
        } catch (Throwable t) {
            UrlReputationSdk.LogE(TAG, "send: " + t.toString());
            if (null != callback) {
                callback.onResult(SendResult.EXCEPTION);
            }
        }
    }

    /**
     * Snapshot of device, app, network and build details taken at construction; it supplies both
     * the zip name and the metadata.json content. With a null context, appVersion is empty and
     * wifiName and carrierName are null, so toJson leaves all three out.
     */
    static class LogUploadInfo {
        final String appVersion;
        final String deviceType;
        final String libVersion;
        final long actionId;
        final String carrierName;
        final String component;
        final String date;
        final String developerMessage;
        final String label;
        final String fileName;
        final String osVersion;
        final String platform;
        final String projectCode;
        final String tag;
        final String wifiName;

        LogUploadInfo(Context context, String tag, String label, long actionId, String developerMessage) {
            this.deviceType = Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL;
            this.appVersion = getVersion(context);
            this.libVersion = "3.5.10.0-SNAPSHOT";
            this.osVersion = Build.VERSION.RELEASE;
            this.platform = "android";
            this.projectCode = "urlr";
            this.tag = tag;
            // Local time joined with dashes only, which keeps colons out of the file name.
            this.date = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH).format(new Date());
            // buildFileName reads libVersion, so libVersion must be assigned before this call.
            this.fileName = buildFileName(tag, this.date);
            this.wifiName = (context == null) ? null : getWifiName(context);
            this.carrierName = (context == null) ? null : getCarrierName(context);
            this.developerMessage = developerMessage;
            this.component = "Android - URLR and Corporate Block";
            // A null or empty label becomes "Error".
            this.label = (TextUtils.isEmpty(label) ? "Error" : label);
            this.actionId = actionId;
        }

        private String getWifiName(Context context) {
            String ssid = null;
            // Any failure, such as a null service or a missing permission, leaves ssid null
            // instead of throwing.
            try {

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                        // The SSID is read only while connected or obtaining an address; in any
                        // other state the result stays null.
                        if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                            ssid = wifiInfo.getSSID();
                            // getSSID wraps a UTF-8 name in double quotes; the regex strips one
                            // leading and one trailing quote.
                            ssid = ssid.replaceAll("^\"|\"$", "");
                        }
                    }
                }
            } catch (Throwable th) {
                // do not allow app crash
            }
            return ssid;
        }

        private String getCarrierName(Context context) {
            String networkOperatorName = null;
            try {
                TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                networkOperatorName = telMgr.getNetworkOperatorName();
                // Strips surrounding quotes as for the SSID; on failure the method returns
                // whatever was read before, possibly null.
                networkOperatorName = networkOperatorName.replaceAll("^\"|\"$", "");
            } catch (Throwable th) {
                // do not allow app crash
            }
            return networkOperatorName;
        }

        private String buildFileName(String tag, String date) {
            // Colons, underscores and spaces become hyphens, so underscores in the result only
            // separate fields, for example "my tag:1" becomes "my-tag-1". A null tag throws here,
            // and send reports that as EXCEPTION.
            String name = tag.replaceAll(":|_| ", "-");
            StringBuilder result = new StringBuilder();
            result.append("Android");
            result.append("_");
            result.append(name);
            result.append("_");
            result.append(libVersion.replaceAll("@", "-"));
            result.append("_");
            result.append(date);
            result.append("_");
            // The result has the form Android_<tag>_<libVersion>_<date>_<customer id>_<OS
            // release>.zip.
            result.append(UrlReputationSdk.getCustomerID());
            result.append("_");
            result.append(Build.VERSION.RELEASE);
            result.append(".zip");

            String res = result.toString();
            Log.d(TAG, "getFileName: " + res);
            return res;
        }

        @SuppressWarnings("MagicNumber")
        String toJson() {
            String resul = null;
            try {
                JSONObject jObj = new JSONObject();
                jObj.put("projectCode", projectCode);
                jObj.put("deviceType", deviceType);
                jObj.put("date", date);
                if (!TextUtils.isEmpty(appVersion)) {
                    jObj.put("appVersion", appVersion);
                }
                jObj.put("libVersion", libVersion);
                jObj.put("jenkinsBuildID", 783L);
                jObj.put("osVersion", osVersion);
                jObj.put("filename", fileName);
                jObj.put("tag", tag);
                jObj.put("platform", platform);
                jObj.put("component", component);
                jObj.put("label", label);
                if (!TextUtils.isEmpty(carrierName)) {
                    jObj.put("carrierName", carrierName);
                }
                if (!TextUtils.isEmpty(wifiName)) {
                    jObj.put("wifiName", wifiName);
                }
                if (!TextUtils.isEmpty(developerMessage)) {
                    jObj.put("developerMessage", developerMessage);
                }
                // -1 means no action. Otherwise, if statistics for the action are found,
                // UrlrStatistics.toJson merges them into this same object.
                if (-1 != actionId) {
                    UrlrStatistics stats = UrlReputationSdk.getActionHistoryByID(actionId);
                    if (null != stats) {
                        stats.toJson(false, jObj);
                    }
                }
                // Indented one space per level. Any failure returns null, and zip then skips the
                // metadata entry.
                resul = jObj.toString(1);
            } catch (Throwable th) {
                UrlReputationSdk.LogE(TAG, "toJSON: " + th.toString());
                resul = null;
            }
            return resul;
        }
    }

    /**
     * Uploads the logs labelled as "FalsePositive" for the given action.
     *
     * @param customer tag of the upload
     * @param actionId uid for this action
     */
    public static void sendFalsePositive(final String customer, final long actionId) {
        // Sends without a callback, so the outcome is visible only in the SDK log.
        send(UrlReputationSdk.getContext(), customer, "FalsePositive", actionId, null, null, null);
    }
}
