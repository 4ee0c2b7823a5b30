/*
 * Gathers app-wide helpers behind a singleton that init must create before getInstance returns
 * anything but null; the instance holds the application context, the private preferences file and
 * a WifiManager, while the static helpers need no instance. Wi-Fi work flows from currentBssid
 * through formatBssid into a RankCache lookup, and sendWdus uses a stored timestamp, the record
 * count and two fixed intervals to decide whether to push the Wi-Fi database to the server.
 * Version checks compare the installed package against values kept in preferences, and installApk,
 * openPlayStore and startDirectoryMonitor launch system activities or a service. Errors go to
 * AppLogger and, when isCrashlyticsReady succeeds, to Crashlytics; the other methods cover
 * hashing, Base64 object serialization, cursor reads, dialogs, snackbars and network state.
 */
package com.velrino.zonealarm.mobilesecurity.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velrino.zonealarm.mobilesecurity.InstanceProvider;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.callbacks.CaptiveCheckCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.NetworkCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.ScanCallback;
import com.velrino.zonealarm.mobilesecurity.lacoon.captive.CaptiveNetworkChecker;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.receivers.RankCache;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;
import com.velrino.zonealarm.mobilesecurity.services.filemonitoring.DirectoryObserverStickyService;
import com.velrino.zonealarm.mobilesecurity.wifidb.WifiInfoDatabase;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Map;

import me.philio.pinentry.PinEntryView;

import org.json.JSONObject;

import ru.megafon.antivzlom.R;

public class AppUtils {

    /**
     * Public, static and not final, so any caller can read or reassign this action string.
     */
    public static String appsAction = "apps_action";

    /**
     * Static reference to the instance of this class
     */
    private static AppUtils instance;

    /**
     * Application context
     */
    private Context context;

    private SharedPreferences prefs;
    private WifiManager wifiManager;
    /**
     * Lazily filled by isFlagSet; nothing else in this class assigns it.
     */
    private Boolean cachedFlag = null;
    /**
     * One hour in milliseconds (3,600,000); sendWdus uses it as the minimum gap when enough
     * records have piled up.
     */
    private long shortIntervalMs = 1 * 60 * 60 * 1000;
    /**
     * Six hours in milliseconds (21,600,000); once this much time has passed, sendWdus sends
     * regardless of record count.
     */
    private long longIntervalMs = 6 * 60 * 60 * 1000;
    /**
     * Minimum number of stored Wi-Fi records that, together with the short interval, allows a
     * send.
     */
    private int sendThreshold = 20;

    /**
     * Each call replaces the singleton, so a new call also resets cachedFlag to null.
     */
    public static void init(Context context) {
        instance = new AppUtils(context);
    }

    private AppUtils(Context context) {
        // The singleton lives as long as the process, so it keeps the application context rather
        // than whatever Activity or Service was passed in.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns null until init has run; every instance helper and isCrashlyticsEnabled depend on
     * that order.
     */
    public static AppUtils getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Writes the object with Java serialization and Base64-encodes the bytes; returns null if
     * writing throws an IOException, for example when a field is not serializable.
     */
    public String serialize(Serializable o) {

        String serializedObject = null;

        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bo);
            os.writeObject(o);
            os.close();
            // Base64.DEFAULT inserts line breaks into long output; deserialize decodes with the
            // same flag, so the round trip matches.
            serializedObject = new String(Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return serializedObject;
    }

    /**
     * Reverses serialize: Base64-decodes the string and reads one object; an IOException, an
     * unknown class or a result that is not Serializable each yield null.
     */
    public Serializable deserialize(String o) {
        ObjectInputStream objectInputStream;
        byte[] data = Base64.decode(o, Base64.DEFAULT);
        Serializable readObject = null;
        try {
            objectInputStream = new ObjectInputStream(new ByteArrayInputStream(data));
            readObject = (Serializable) objectInputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return readObject;
    }

    /**
     * Emits two lowercase hex characters per byte, high nibble first, so an input of n bytes gives
     * 2n characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask keeps only the high nibble even for negative bytes; for byte -1 the
            // promoted int shifted right is masked to 15, giving 'f'.
            int halfb = (b >>> 4) & 0x0F;
            int twoHalves = 0;
            // Runs exactly twice per byte: first with the high nibble, then with the low nibble
            // assigned at the end of the first pass.
            do {
                // Maps 0 to 9 onto '0' to '9' and 10 to 15 onto 'a' to 'f'; byte 0x3F yields "3f".
                sb.append((char) (((0 <= halfb) && (halfb <= 9)) ? ('0' + halfb) : ('a' + (halfb - 10))));
                halfb = b & 0x0F;
            } while (twoHalves++ < 1);
        }
        return sb.toString();
    }

    /**
     * Hashes the text with SHA-1 and returns 40 lowercase hex characters from toHex; both checked
     * exceptions go to the caller.
     */
    public static String sha1Hex(String text)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // ISO-8859-1 encodes one byte per character, so text.length() equals the number of bytes
        // handed to the digest.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();
        return toHex(sha1hash);
    }

    /**
     * Returns null when Wi-Fi is not connected, the BSSID can't be read, RankCache returns no map,
     * or the map has no entry for this BSSID.
     */
    public Integer getWifiRank() {
        Integer wifiRank = null;
        String wifiBssid = currentBssid();
        if (wifiBssid != null) {
            // The key is the "0x..." form from formatBssid, so it matches only entries RankCache
            // stores under that same string.
            Map<String, Integer> wifiRanks = getWifiRanks(new String[]{wifiBssid});
            if (wifiRanks != null) {
                wifiRank = wifiRanks.get(wifiBssid);
            } else {
                AppLogger.info("runNetworkChecks - wifi rank is null...");
            }
        }

        return wifiRank;
    }

    /**
     * Returns null unless CaptiveNetworkChecker reports Wi-Fi connected; any failure while
     * collecting the info or reading its BSSID field is logged and also gives null.
     */
    private String currentBssid() {
        String result = null;

        if (CaptiveNetworkChecker.isWifiConnected(context)) {
            try {
                JsonObject wifiInfoObj = CaptiveNetworkChecker.collectWifiInfo((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
                result = formatBssid(wifiInfoObj.get("BSSID").getAsString());
            } catch (Exception e) {
                AppLogger.error("Exception in getServerFormatBssid: " + e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Drops every colon and every leading '0' before the first other hex digit, then prefixes
     * "0x"; "00:1a:2b" becomes "0x1a2b", "00:0a:00" becomes "0xa00" and "00:00" becomes "0x".
     */
    public String formatBssid(String s) {
        String result = "0x";
        boolean notZero = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Colons are tested only after this check, so a colon among the leading zeros is
            // skipped without setting notZero.
            if (c != '0' || notZero) {
                if (c == ':') {
                    continue;
                }
                result += c;
                notZero = true;
            }
        }
        return result;
    }

    private Map<String, Integer> getWifiRanks(String[] bssids) {
        // Builds a new RankCache on each call; nothing is cached in this class.
        return (new RankCache(context)).getRanks(bssids);
    }

    /**
     * The activity argument is not read; any exception from show(), such as a window-token failure
     * after the activity is gone, is swallowed.
     */
    public void showDialog(Activity activity, Dialog dialog) {
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Null-safe and idempotent: a dialog that is not showing is left alone, and exceptions from
     * dismiss() are swallowed.
     */
    public void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the latest known version and build from preferences; the defaults of 0 mean that, with
     * nothing stored, the installed app counts as latest.
     */
    public boolean checkAppLatestVersion() {
        int latestBuildVer = this.prefs.getInt(PreferenceKeys.versionCodeKey, 0);
        float latestVersion = this.prefs.getFloat(PreferenceKeys.versionNameKey, 0.0F);

        return isAppLatestVersion(latestVersion, latestBuildVer);
    }

    /**
     * Returns false only when the given version is numerically higher, or equal with a higher
     * build; stored 2.5/120 against installed 2.5/118 gives false.
     */
    public boolean isAppLatestVersion(float latestVersion, int latestBuildVer) {
        float version = 0;
        PackageInfo pInfo = null;

        try {
            // If the package can't be looked up, pInfo stays null and the method falls through to
            // true.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pInfo != null) {
            String packageVersion = pInfo.versionName;
            version = parseVersion(packageVersion);
            AppLogger.info("isAppLatestVersion: version = " + version);
            int buildV = pInfo.versionCode;
            //if numeric version is smaller or versions are numerically equals but build is smaller
            if (latestVersion > version || (latestVersion == version && latestBuildVer > buildV)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps the first two dot-separated parts and cuts any suffix after '-' in the second, so
     * "2.4-rc.1" gives 2.4f; a versionName without a dot makes split[1] throw to the caller.
     */
    private float parseVersion(String text) {
        String[] split = text.split("\\.");
        String strToParse = split[0] + "." + split[1].split("-")[0];

        return Float.valueOf(strToParse);
    }

    /**
     * False when there is no active network or it is not connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Wraps the JSON text as UTF-8 bytes in an entity whose Content-Type header is
     * application/json.
     */
    public cz.msebera.android.httpclient.entity.ByteArrayEntity createJsonEntity(JSONObject json) throws UnsupportedEncodingException {
        final cz.msebera.android.httpclient.entity.ByteArrayEntity httpEntity = new cz.msebera.android.httpclient.entity.ByteArrayEntity(json.toString().getBytes("UTF-8"));
        cz.msebera.android.httpclient.message.BasicHeader httpHeader = new cz.msebera.android.httpclient.message.BasicHeader("Content-Type", "application/json");
        httpEntity.setContentType(httpHeader);

        return httpEntity;
    }

    /**
     * Builds a plain-text block of device id, app version and OS version lines, followed by a
     * blank line and the localized notes string.
     */
    public String getIssueReportText() {
        String result = "";

        String deviceId = DeviceIdProvider.getDeviceId(context);
        if (deviceId != null) {
            result += "Device Id: " + deviceId + "\n";
        }

        String appVersion = "NoVersion";
        try {
            int buildVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName
                    + "." + buildVersion;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (appVersion != null) {
            result += "App Version: " + appVersion + "\n";
        }

        String osVersion = getOsVersion();
        if (osVersion != null) {
            result += "OS Version: " + osVersion + "\n";
        }

        result += "\n" + context.getResources().getString(R.string.email_issue_notes) + "\n";

        return result;
    }

    /**
     * Produces "Android " followed by the release string, such as "Android 8.1.0".
     */
    private String getOsVersion() {
        return String.format("%s %s", "Android", Build.VERSION.RELEASE);
    }

    /**
     * Formats versionName followed by versionCode in parentheses, for example "2.5.1(118)"; a
     * failed package lookup throws to the caller.
     */
    public String getAppVersionWithCode() throws PackageManager.NameNotFoundException {
        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        String version = pInfo.versionName;
        version += "(" + String.valueOf(pInfo.versionCode + ")");
        return version;
    }

    public String getVersionName() throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * On Android O and later the answer depends entirely on ServiceState.isForegroundRequired().
     */
    public static boolean isInstallAllowed() {
        // Always allowed before Android O
        return getSdkVersion() < Build.VERSION_CODES.O || ServiceState.isForegroundRequired();
    }

    /**
     * Scales by the screen's horizontal physical dpi over 160, not by the density bucket; with
     * xdpi 320, 16 dp becomes 32 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float densityDpi = displayMetrics.xdpi / 160;
        int px = Math.round(dp * densityDpi);
        return px;
    }

    /**
     * The first call caches false, and nothing else in this class assigns the field, so each call
     * returns false.
     */
    public boolean isFlagSet() {
        if (cachedFlag == null) {
            cachedFlag = false;
        }

        return cachedFlag;
    }

    /**
     * Tries the market: scheme first and, if no app handles it, opens the web store page; an
     * ActivityNotFoundException from the fallback reaches the caller.
     */
    public void openPlayStore(Activity activity) {
        final String appPackageName = activity.getPackageName(); // getPackageName() from Context or Activity object
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * No handler for the URL throws ActivityNotFoundException to the caller.
     */
    public void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Builds and shows the dialog at once from the given activity; the neutral button has no
     * listener and only closes it.
     */
    public void showCantOpenDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(context.getResources().getString(R.string.cant_open_website));
        builder.setMessage(context.getResources().getString(R.string.cant_find_app));

        builder.setNeutralButton("OK", null);
        builder.show();
    }

    /**
     * API 24 and later need the flags argument; older releases only have the single-argument form.
     */
    public static Spanned htmlToSpanned(String source) {
        Spanned htmlResult;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlResult = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            htmlResult = Html.fromHtml(source);
        }

        return htmlResult;
    }

    /**
     * Absent key counts as enabled.
     */
    public boolean isPrefEnabled() {
        return prefs.getBoolean(PreferenceKeys.notificationsEnabledKey, true);
    }

    /**
     * Returns null when the cursor is null, the column is missing or the read throws; each case is
     * logged.
     */
    public String getCursorString(Cursor cursor, String columnName) {
        int columnIndex = getColumnIndex(cursor, columnName);
        if (columnIndex != -1) {
            try {
                return cursor.getString(columnIndex);
            } catch (Exception e) {
                AppLogger.error("***  getCursorString, value in column: '" + columnName + "' isn't string");
            }
        }

        return null;
    }

    /**
     * Same null rules as getCursorString; a present value is boxed from Cursor.getInt.
     */
    public Integer getCursorInteger(Cursor cursor, String columnName) {
        int columnIndex = getColumnIndex(cursor, columnName);
        if (columnIndex != -1) {
            try {
                return cursor.getInt(columnIndex);
            } catch (Exception e) {
                AppLogger.error("***  getCursorInteger, value in column: '" + columnName + "' isn't int");
            }
        }

        return null;
    }

    /**
     * Returns -1 both for a null cursor and for an unknown column name, which the two readers
     * treat alike.
     */
    private int getColumnIndex(Cursor cursor, String columnName) {
        int result = -1;
        if (cursor == null) {
            AppLogger.error("***  Utils.getColumnIndex, cursor is null");
        } else {
            result = cursor.getColumnIndex(columnName);
            if (result == -1) {
                AppLogger.error("***  Utils.getColumnIndex, the column: '" + columnName + "' doesn't exist");
            }
        }

        return result;
    }

    /**
     * Seconds since the epoch, truncated to int.
     */
    public int getCurrentUnixTime() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Hashes the text's bytes in the platform default charset and returns 32 lowercase hex
     * characters, or null if MD5 is unavailable.
     */
    public static String md5Hex(String text) {
        String result = null;

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());

            byte byteData[] = md.digest();

            //convert the byte to hex format
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < byteData.length; i++) {
                String hex = Integer.toHexString(0xff & byteData[i]);
                // toHexString drops the leading zero, so 0x0A becomes "a" and is padded to "0a" to
                // keep two characters per byte.
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }

            result = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Does nothing when the database is empty; otherwise sends the whole database as JSON once
     * enough time and records have built up. It only reads the last-sent timestamp and never
     * writes it.
     */
    public void sendWdus() {
        WifiInfoDatabase wifiInfoDatabase = WifiInfoDatabase.getInstance(context);
        int size = wifiInfoDatabase.getAll().size();

        if (size > 0) {
            long now = System.currentTimeMillis();
            long lastTimeSent = prefs.getLong(PreferenceKeys.lastTimeWdusSentKey, -1);
            boolean isTimePassed = false;
            boolean isExtremeTimePassed = false;
            boolean isCountExceeded = false;

            // A missing timestamp (-1) counts as past the short interval.
            if (lastTimeSent == -1 || lastTimeSent + shortIntervalMs < now) {
                isTimePassed = true;
            }

            // With a timestamp of -1 this sum is far below any current time, so a first send
            // happens as soon as any record exists.
            if (lastTimeSent + longIntervalMs < now) {
                isExtremeTimePassed = true;
            }

            if (size >= sendThreshold) {
                isCountExceeded = true;
            }

            // Sends when at least an hour has passed and 20 or more records exist, or when six
            // hours have passed; sent two hours ago with 15 records waits, with 25 records sends.
            if ((isTimePassed && isCountExceeded) || isExtremeTimePassed) {

                JsonObject jsonObject = wifiInfoDatabase.toJson();
                ServerApi.getInstance().sendWdus(jsonObject);

            } else {
                AppLogger.info("Not sending WDUs - lastTimeSent: " + lastTimeSent +
                        ", isTimePassed: " + isTimePassed + ", isExtremeTimePassed: " + isExtremeTimePassed +
                        ", isCountExceeded: " + isCountExceeded);
            }
        } else {
            AppLogger.info("Not sending WDUs - size is 0");
        }
    }

    /**
     * True only when the stored minimum supported versionCode exceeds the installed one; the
     * default equals the installed code, so an absent key never disables. A failed lookup is
     * logged and gives false.
     */
    public boolean isClientDisabled() {
        boolean result = false;

        try {
            int currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            int latestSupportedVersionCode = prefs.getInt(PreferenceKeys.latestClientVersionKey, currentVersionCode);
            if (latestSupportedVersionCode > currentVersionCode) {
                AppLogger.warn("This client is disabled, currentVersionCode: " + currentVersionCode + ", latestSupportedVersionCode: " + latestSupportedVersionCode);
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error("Error in isClientShouldBeDisabled, can't find package: " + e.toString());
        }

        return result;
    }

    /**
     * Splits on '&' and then '=', returning the value of the first pair whose name matches;
     * "a=1&b=2" with "b" gives "2", and a missing name gives null.
     */
    public String getQueryParam(String query, String parameterName) {
        String result = null;
        String[] split = query.split("&");
        if (split != null) {
            for (int i = 0; i < split.length; i++) {
                String temp = split[i];
                String[] parts = temp.split("=");
                // Pairs that don't split into exactly two parts are skipped: "c=x=y" has three,
                // and "d=" has one because split drops the trailing empty string.
                if (parts != null && parts.length == 2) {
                    String s0 = parts[0];
                    if (s0 != null) {
                        if (s0.equals(parameterName)) {
                            result = parts[1];
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Always returns null; the Void return type lets it be passed where a function returning a
     * value is expected.
     */
    public Void startDirectoryMonitor(String path) {

        Intent intent = new Intent(context, DirectoryObserverStickyService.class);

        if (path != null) {
            // The service receives the path as a one-element array under "directories_path"; a
            // null path starts it with no extra.
            String[] extra = {path};
            intent.putExtra("directories_path", extra);
        }

        // When isInstallAllowed() is false the service is not started; the refusal is logged and,
        // if enabled, reported to Crashlytics.
        if (isInstallAllowed()) {
            context.startService(intent);
        } else {
            if (AppUtils.isCrashlyticsEnabled()) {
                Crashlytics.logException(new Exception("Can't start Directory Monitor's service - not safe"));
            }
            AppLogger.info("Can't start Directory Monitor's service - not safe");
        }

        return null;
    }

    /**
     * Height in pixels from Display.getSize, which reports the usable app area rather than the
     * full physical screen.
     */
    public int getScreenHeight() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        return height;
    }

    /**
     * @return 0 - mobile, 1- wifi, -1 - none
     */
    public int getNetworkType() {
        // Only TYPE_MOBILE and TYPE_WIFI are mapped; any other active type, such as Ethernet,
        // stays -1.
        int result = -1;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            int networkType = activeNetwork.getType();
            switch (networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                    result = 0;
                    break;

                case ConnectivityManager.TYPE_WIFI:
                    result = 1;
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    // A Wi-Fi connection whose WifiManager returns no connection info is reported
                    // as no network.
                    if (connectionInfo == null) {
                        result = -1;
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * On Android O and later, failures are shown as a toast and tracked but not thrown; before O,
     * it tries two installer packages in turn and rethrows only when both are missing.
     */
    public void installApk(String filePath, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Intent intent = buildInstallIntent(filePath, "com.google.android.packageinstaller",
                        "com.android.packageinstaller.InstallStart");
                context.startActivity(intent);
                AppLogger.debug("Application (" + filePath + ") has install successfully");
            } catch (Exception e) {
                // The toast is posted to the main looper so it can be shown even when installApk
                // runs on a background thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Failed to launch installer", Toast.LENGTH_LONG).show();
                    }
                });
                AppLogger.error("Failed to install application. Android version: " + Build.VERSION.SDK_INT, e);
                Tracker tracker = ZaApplication.getTracker();
                if (tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Package Installer")
                            .setAction("Install app on Andorid O failed - " + Build.VERSION.SDK_INT)
                            .build());
                }
            }
        } else {
            try {
                Intent intent = buildInstallIntent(filePath, "com.android.packageinstaller",
                        "com.android.packageinstaller.PackageInstallerActivity");
                context.startActivity(intent);
                AppLogger.debug("Application (" + filePath + ") has install successfully");
            } catch (ActivityNotFoundException e) {
                try {
                    Intent intent = buildInstallIntent(filePath, "com.google.android.packageinstaller",
                            "com.android.packageinstaller.PackageInstallerActivity");
                    context.startActivity(intent);
                    AppLogger.debug("Application (" + filePath + ") has install successfully");
                } catch (ActivityNotFoundException e1) {
                    Tracker tracker = ZaApplication.getTracker();
                    if (tracker != null) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Package Installer")
                                .setAction("Both tests failed - " + Build.VERSION.SDK_INT)
                                .build());
                    }

                    AppLogger.error("Failed to install application. Android version: " + Build.VERSION.SDK_INT, e1);
                    // Only the second ActivityNotFoundException reaches the caller, after logging
                    // and the analytics event.
                    throw e1;
                }
            }
        }
    }

    /**
     * Targets one installer activity explicitly by package and class name, with the APK given as a
     * file URI.
     */
    private Intent buildInstallIntent(String filePath, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.fromFile(new File(filePath)));
        // Needed because installApk starts the intent from the application context, which has no
        // task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(packageName, className);

        return intent;
    }

    /**
     * Returns TelephonyManager's SIM operator code, logging it with the operator name; any
     * exception is logged and yields null.
     */
    public String getSimOperator() {
        String simOperator = null;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


            simOperator = tm.getSimOperator();
            String simOperatorName = tm.getSimOperatorName();
            AppLogger.info("simOperator: " + simOperator + ", simOperatorName: " + simOperatorName);
        } catch (Exception e) {
            AppLogger.error("Got exception in getSimOperatorNumber, returning null.", e);
            simOperator = null;
        }

        return simOperator;
    }

    /**
     * Only SIM_STATE_UNKNOWN yields false; every other reported state yields true.
     */
    public boolean hasSim() {
        boolean result = false;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        AppLogger.info("Sim state: " + tm.getSimState());
        if (tm.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Static and asynchronous: returns at once, and the callback later receives true on success or
     * false on failure. A socket factory that can't be applied is logged and the request proceeds
     * without it.
     */
    public static void runCustomGetRequest(String url, cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory socketFactory, final NetworkCallback callback) {
        AppLogger.info("Run runCustomGetRequest, url = " + url);

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        if (socketFactory != null) {
            try {
                client.setSSLSocketFactory(socketFactory);
            } catch (Exception e) {
                AppLogger.error("failed to set ssl socket for url request", e);
            }
        }
        com.loopj.android.http.AsyncHttpResponseHandler asyncHttpResponseHandler = new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes) {
                AppLogger.info("runCustomGetRequest - success");
                callback.onResult(true);
            }

            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable error) {
                AppLogger.info("runCustomGetRequest - failed");
                callback.onResult(false);
            }
        };
        // Runs the handler callbacks on the client's pool thread instead of a Looper, so the
        // callback must not touch views directly.
        asyncHttpResponseHandler.setUsePoolThread(true);
        client.get(url, asyncHttpResponseHandler);
    }

    /**
     * A null intent gives false; otherwise the flags are masked with
     * FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and the result is compared with the literal.
     */
    public static boolean isLaunchedFromHistory(Intent intent) {
        return (intent != null && ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 1048576));
    }

    // Parameters for a password-protected archive
    public net.lingala.zip4j.model.ZipParameters createEncryptionParams(char[] password) {
        net.lingala.zip4j.model.ZipParameters params = new net.lingala.zip4j.model.ZipParameters();
        params.setCompressionMethod(8);
        params.setCompressionLevel(7);
        params.setEncryptFiles(true);
        params.setEncryptionMethod(99);
        params.setAesKeyStrength(3);
        params.setPassword(password);
        return params;
    }

    /**
     * True when the current SIM operator code exactly matches an entry of the exception_networks
     * string array; an empty array gives false without reading the SIM.
     */
    public boolean isExceptionNetwork() {
        boolean isException = false;

        String[] array = context.getResources().getStringArray(R.array.exception_networks);
        if (array != null && array.length > 0) {
            String simOperator = getSimOperator();
            for (String item : array) {
                if (simOperator.equals(item)) {
                    isException = true;
                    break;
                }
            }
        }

        return isException;
    }

    /**
     * Delegates to InstanceProvider so the promo screen can vary by build.
     */
    public void showPromo(Activity activity) {
        InstanceProvider.getInstance().showPromo(activity);
    }

    /**
     * Returns true when any non-loopback address on any interface is IPv4 (no ':' in its text).
     * Returns true when no such address exists or enumeration throws.
     */
    public boolean hasIpv4Address() {
        // Returns false only when at least one non-loopback address was seen and none of them was
        // IPv4; with only an IPv6 link-local address the result is false.
        boolean result;
        boolean foundAddress = false;

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipAddress = inetAddress.getHostAddress();
                        AppLogger.info("ipAddress: " + ipAddress);
                        // IPv6 text always contains ':', so a colon-free address is taken as IPv4
                        // and ends the search at once.
                        result = ipAddress.indexOf(':') < 0;
                        if (result) {
                            return result;
                        }
                        foundAddress = true;
                    }
                }
            }
            if (foundAddress) {
                return false;
            }
        } catch (Exception ex) {
            AppLogger.error("Exception in isIpv4", ex);
        }

        AppLogger.info("isIpv4 - Can't determine ipv4, returning true");
        return true;
    }

    /**
     * Whitespace-only input counts as text; only null or empty content gives false.
     */
    public boolean hasText(EditText editText) {
        boolean result;
        result = editText.getText() != null && !editText.getText().toString().isEmpty();
        return result;
    }

    public boolean hasText(PinEntryView editText) {
        boolean result;
        result = editText.getText() != null && !editText.getText().toString().isEmpty();
        return result;
    }

    /**
     * Delegates to Android's built-in e-mail address pattern and requires the whole sequence to
     * match.
     */
    public boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Runs the captive check on a new thread and calls back on that same thread; the callback may
     * be null.
     */
    public void checkCaptivePortal(final Context context, final CaptiveCheckCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Boolean captivePortal = false;
                final CaptiveNetworkChecker.CaptiveResult captiveResult = CaptiveNetworkChecker.getInstance(context).checkCaptive();
                if (captiveResult.getCaptive()) {
                    AppLogger.info("WalledGarden detected, not a valid attack");
                    captivePortal = true;
                } else if (captiveResult.getNetworkError()) {
                    AppLogger.warn("Failed to perform captive check, reporting as error");
                    captivePortal = false;
                }

                if (callback != null) {
                    callback.onResult(captivePortal);
                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Styles the snackbar with a black_transparent background and bold 17sp white text, found
     * through the support library's snackbar_text id; dismissOnClick lets a tap anywhere on it
     * close it.
     */
    public static Snackbar createSnackbar(Context context, View view, int stringId, int duration, boolean dismissOnClick) {
        Snackbar snackbar = Snackbar.make(view, stringId, duration);
        View snackbarView = snackbar.getView();
        int colorId = R.color.black_transparent;
        int color = context.getResources().getColor(colorId);
        snackbarView.setBackgroundColor(color);
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        float textSize = 17;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        if (dismissOnClick) {
            snackbarView.setOnClickListener(view1 -> {
                dismissSnackbar(snackbar, view1);
            });
        }

        return snackbar;
    }

    private static void dismissSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    /**
     * Null-safe, and an already disposed object is left alone, so calling it twice is harmless.
     */
    public static void disposeQuietly(io.reactivex.disposables.Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static void logError(String msg, Exception exception) {
        logErrorWithCallback(msg, exception, null);
    }

    /**
     * Always logs locally, adds the message and exception to Crashlytics only when it is ready,
     * and then reports 1 to the callback if one was given.
     */
    public static void logErrorWithCallback(String msg, Exception exception, ScanCallback callback) {
        AppLogger.error(msg, exception);

        if (AppUtils.isCrashlyticsEnabled()) {
            Crashlytics.log(msg);
            Crashlytics.logException(exception);
        }

        if (callback != null) {
            callback.onScanFinished(1);
        }
    }

    /**
     * Returns false without touching Crashlytics when ZaApplication.hasFlag(2) is true; otherwise
     * true if Crashlytics.getInstance() does not throw.
     */
    public boolean isCrashlyticsReady() {
        try {
            if (ZaApplication.hasFlag(2)) {
                return false;
            }
            Crashlytics.getInstance();
            return true;
        } catch (Exception ex) {
            // isFlagSet() returns false here, so each failed check logs the error.
            if (!isFlagSet()) {
                AppLogger.error("Crashlytics hasn't been initialized yet");
            }
        }

        return false;
    }

    /**
     * Static entry for callers without an instance; false before init has created the singleton.
     */
    public static boolean isCrashlyticsEnabled() {
        AppUtils appUtils = AppUtils.getInstance();
        return appUtils != null && appUtils.isCrashlyticsReady();
    }
}
