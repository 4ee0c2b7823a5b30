/*
 * Gathers device, network, package, hashing, file and JSON persistence helpers behind one instance
 * built from injected Android services and collaborators. The constructor only stores references:
 * a context, connectivity, Wi-Fi and telephony managers, a package manager, a DeviceSettings
 * store, a VPN settings provider, and the CommonUtils and NetworkUtils helpers. Most methods query
 * live system state on each call instead of caching it. Captive-portal, gateway and SSID lookups
 * are delegated to NetworkUtils, while JSON and sample persistence serialize text here and hand it
 * to DeviceSettings, which owns the file locations. Failures are mostly caught and logged through
 * LogFacade, then turned into null, -1, 0, false, an empty string or an empty map, so callers must
 * check those values.
 */
package com.gallarix.core.common.utils;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import com.gallarix.core.app_manager.AnalysisLevel;
import com.gallarix.core.app_manager.AnalyzedPackageSource;
import com.gallarix.core.app_manager.AppRecord;
import com.gallarix.core.common.consts.PropertiesConsts;
import com.gallarix.core.common.files.LogZipFileFilter;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.wifi.WifiNetworkInfo;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.model.gp.GooglePlayServicesStatus;
import com.gallarix.core.policy.enums.RiskLevel;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.ConnectivitySampleParser;
import com.gallarix.core.shared.model.MalwareInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements IUtils. The injected references are set in the constructor and never reassigned in
 * this class, so every method sees the same collaborators for the lifetime of the instance.
 */
@SuppressWarnings("deprecation")
public class Utils implements IUtils {

    /**
     * Name of the query parameter that getAPINameFromURL prefers over the last path segment.
     */
    public static final String API_CLASS = "apiClass";
    /**
     * Installer package name that isInstalledFromPlayStore compares against the installer stored
     * in an AppRecord.
     */
    public static final String COM_ANDROID_VENDING = "com.android.vending";
    /**
     * Installer package getInstallerPackageAndClass returns below API 23, and also on newer
     * versions when the other installer package is not installed.
     */
    public static final String INSTALLER_PACKAGE_NAME_OLD = "com.android.packageinstaller";
    // @formatter:off
    public static final String INSTALLER_PACKAGE_NAME_NEW = "com.google.android.packageinstaller";
    /**
     * Activity class name paired with either installer package in every branch of
     * getInstallerPackageAndClass.
     */
    public static final String PACKAGE_INSTALLER_ACTIVITY =
            "com.android.packageinstaller.PackageInstallerActivity";
    public static final String PACKAGE_INSTALLER_INSTALL_START =
            "com.android.packageinstaller.InstallStart";
    /**
     * Scheme that getURLPrefix prepends to addresses given without http or https.
     */
    static final String HTTPS = "https";
    public static final String CUSTOMER_LOGO_FILE_NAME = "customerLogo.png";
    /**
     * One of the three package names isMTPPackage matches exactly.
     */
    public static final String BETA_PACKAGE_NAME = "com.lacoon.security.echo";
    public static final String PRODUCTION_PACKAGE_NAME = "com.lacoon.security.fox";
    public static final String GOOD_PACKAGE_NAME = "com.lacoon.security.good";
    private static final String DEF_SERIAL_NUMBER = "00000000000";
    /**
     * Thresholds for formatLargeNumber, keyed by the power of 1000 each suffix marks. A TreeMap is
     * used so that floorEntry can return the largest threshold not above a value.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    /**
     * Filled once at class load, before any instance can call formatLargeNumber. The largest key,
     * 10^18, still fits in a long, whose maximum is about 9.22 x 10^18.
     */
    static
    {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }
    /**
     * Tag for the android.util.Log call in the static hasPermissions.
     */
    private static final String TAG = Utils.class.getSimpleName();
    protected Context mContext;
    protected DeviceSettings mPersistenceManager;
    protected PackageManager mPackageManager;
    protected CommonUtils _commonUtils;
    protected WifiManager _wifiManager;
    protected TelephonyManager _telephonyManager;
    private ConnectivityManager _connectivityManager;
    private VPNSettingsProvider _provider;
    NetworkUtils _networkUtils;

    /**
     * Only stores the references and makes no system calls, so nothing is queried until a method
     * runs.
     */
    public Utils(Context context, ConnectivityManager connectivityManager, WifiManager wifiManager,
            DeviceSettings persistenceManager, TelephonyManager telephonyManager,
            VPNSettingsProvider vpnSettingsProvider, PackageManager packageManager,
            CommonUtils commonUtils, NetworkUtils networkUtils) {
        mContext = context;
        _connectivityManager = connectivityManager;
        _wifiManager = wifiManager;
        _networkUtils = networkUtils;
        mPersistenceManager = persistenceManager;
        _telephonyManager = telephonyManager;
        _provider = vpnSettingsProvider;
        mPackageManager = packageManager;
        _commonUtils = commonUtils;
    }

    /**
     * Only delegates to NetworkUtils. This class keeps no captive-portal state of its own.
     */
    public void resetCaptiveConnectionCache() {
        _networkUtils.resetCurrentBssidTime();
    }

    @Override
    public boolean isConnected() {
        // The default also runs the captive-portal probe, so a connected network behind a walled
        // garden reports false.
        return isConnected(true);
    }

    /**
     * Returns true only when an active network exists and is connected and, if checkCaptive is
     * set, NetworkUtils does not report it as captive. The captive probe runs before the
     * connection test, so it is paid even when there is no active network.
     */
    public boolean isConnected(boolean checkCaptive) {
        boolean ret;
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
        boolean isWalledGarden = false;

        if (checkCaptive) {
            NetworkUtils.CaptiveResult res =
                    _networkUtils.isCaptiveNetwork();
            LogFacade.logInfo(
                    String.format("Is walled garden - %s", res.isCaptive()));
            isWalledGarden = res.isCaptive();
        }

        // The active network can be null when no default network exists, and that case counts as
        // disconnected.
        ret =
                activeNetworkInfo != null && activeNetworkInfo.isConnected();

        LogFacade.logVerbose("isConnected", ret);
        return ret && !isWalledGarden;
    }

    /**
     * Checks only the active default network. A Wi-Fi link that is up but not the default network
     * gives false.
     */
    public boolean isWifiConnected() {
        NetworkInfo activeNetInfo = getActiveNetworkInfo();

        return activeNetInfo != null
                && activeNetInfo.isConnected()
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Roaming means the SIM's country code differs from the serving network's code, compared
     * exactly and case-sensitively. If either code is null the result is false. An empty code from
     * a missing SIM or network compares like any other string.
     */
    public boolean isRoaming() {
        return _telephonyManager.getSimCountryIso() != null && _telephonyManager.getNetworkCountryIso() != null
                && !_telephonyManager.getSimCountryIso().equals(_telephonyManager.getNetworkCountryIso());
    }

    /**
     * Can return null when there is no default network, and each caller in this class checks for
     * that.
     */
    public NetworkInfo getActiveNetworkInfo() {
        return _connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Joins the lines with no separators, because readLine strips line terminators.
     */
    public String fromIoStream(InputStream stream) {
        return fromIoStream(stream, false);
    }

    /**
     * Decodes the stream as UTF-8 line by line. With includeNewLine, the platform separator is
     * appended after every line, including the last one. A null stream returns null, and an empty
     * stream returns an empty string. Closing the reader in finally also closes the caller's
     * stream. An IOException is rethrown unchecked through sneakyThrow, so callers see the
     * original IOException without declaring it.
     */
    public String fromIoStream(InputStream stream, boolean includeNewLine) {
        try {
            StringBuilder sb = new StringBuilder();
            String result = null;

            if (stream != null) {
                InputStreamReader inputStreamReader = null;
                BufferedReader reader = null;
                try {
                    inputStreamReader = new InputStreamReader(stream, "UTF-8");
                    reader = new BufferedReader(inputStreamReader);
                    String line = reader.readLine();
                    while (line != null) {
                        sb.append(line);
                        if (includeNewLine) {
                            sb.append(System.getProperty("line.separator"));
                        }
                        line = reader.readLine();
                    }
                    result = sb.toString();
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                }
            }

            return result;
        } catch (IOException e) {
            // sneakyThrow never returns. The throw keyword here just ends this branch without a
            // return value.
            throw sneakyThrow(e);
        }
    }

    /**
     * Nonzero only when the running app's manifest marks it debuggable.
     */
    public boolean checkDebugFlag() {
        return (0 != (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Produces the lower-case hex MD5 of the string's UTF-8 bytes. Each byte gives two digits,
     * high nibble first, so the result is always 32 characters. For example, byte 0x0A becomes
     * "0a". Both checked exceptions are left to the caller.
     */
    public String md5(final String str) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {

        MessageDigest md = MessageDigest.getInstance("MD5");
        md.reset();
        md.update(str.getBytes("UTF-8"));
        byte[] mdbytes = md.digest();

        final int length = mdbytes.length;
        // Capacity of two characters per digest byte, which is 32 for MD5.
        StringBuilder sb = new StringBuilder(length << 1);
        for (int i = 0; i < length; i++) {
            sb.append(Character.forDigit((mdbytes[i] & 0xf0) >> 4, 16));
            sb.append(Character.forDigit(mdbytes[i] & 0x0f, 16));
        }

        return sb.toString();
    }

    /**
     * Hashes the file's path joined with Date.toString of its last-modified time, so the
     * identifier changes when the file is moved or rewritten. Date.toString has one-second
     * resolution and uses the default time zone. File.lastModified gives 0 for a missing file, so
     * such a file still gets an identifier based on the epoch date. Returns null only when hashing
     * throws.
     */
    public String getIdentifierFromFile(File file) {
        String hash = null;
        try {
            Date date = new Date(file.lastModified());
            String filePath = file.getPath();
            hash = calculateSHA1(filePath + date.toString());
        } catch (Exception e) {
            LogFacade.logError("Failed to calculate sha1 from file", e);
        }
        return hash;
    }

    /**
     * SHA-1 over the ISO-8859-1 bytes of the text, rendered as lower-case hex by convertToHex.
     */
    private String calculateSHA1(String text)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // ISO-8859-1 encodes each char as exactly one byte, so text.length() equals the byte
        // count. Characters outside that charset are encoded as '?'.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Writes each byte as two lower-case hex digits. The do-while runs exactly twice per byte,
     * with twoHalves going 0 then 1: high nibble first, then low nibble. For example, 0xF3 gives
     * 15 -> 'f', then 3 -> '3'.
     */
    private String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The byte is sign-extended to int before the shift, and masking with 0x0F keeps only
            // the nibble. A negative byte such as 0x9C therefore still yields 9.
            int halfByte = (aData >>> 4) & 0x0F;
            int twoHalves = 0;
            do {
                if ((0 <= halfByte) && (halfByte <= 9))
                    buf.append((char) ('0' + halfByte));
                else
                    buf.append((char) ('a' + (halfByte - 10)));
                halfByte = aData & 0x0F;
            }
            while (twoHalves++ < 1);

        }
        return buf.toString();
    }

    /**
     * Streams the file through SHA-256 in 1 KB chunks and returns lower-case hex. Returns null if
     * the algorithm is unavailable or the file cannot be opened. A read error partway through
     * returns an empty string, because digits are only appended after the loop ends.
     */
    public String calculateSHA256(File file) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            LogFacade.logDebug(e.getMessage());
            return null;
        }
        InputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (Exception e) {
            LogFacade.logDebug(e.getMessage());
            return null;
        }

        byte[] byteArray = new byte[1024];
        int bytesCount = 0;

        StringBuffer sb = new StringBuffer();
        try {
            while ((bytesCount = fis.read(byteArray)) != -1) {
                digest.update(byteArray, 0, bytesCount);
            }

            byte[] bytes = digest.digest();

            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1,
                // which keeps zero padding. For example, 0x05 becomes 0x105, then "105", then
                // "05".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
        } catch (IOException e) {
            LogFacade.logDebug(e.getMessage());
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                LogFacade.logDebug(e.getMessage());
            }
        }
        return sb.toString();
    }

    /**
     * Streams the file through MD5 in 8 KB chunks. Returns null if the algorithm is unavailable,
     * the file cannot be opened, or a read fails.
     */
    public String calculateFileMD5(File file) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogFacade.logDebug(e.getMessage());
            return null;
        }
        InputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            LogFacade.logDebug(e.getMessage());
            return null;
        }

        byte[] buffer = new byte[8192];
        int numRead;

        String md5 = null;

        try {
            while ((numRead = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, numRead);
            }

            byte[] md5Bytes = digest.digest();
            // Signum 1 makes the digest read as a positive number. toString(16) drops leading
            // zeros, so "%32s" pads on the left with spaces and replace turns them into zeros. A
            // digest starting 00 1f would first print 30 digits and then be padded back to 32.
            BigInteger bigInt = new BigInteger(1, md5Bytes);
            md5 = bigInt.toString(16);
            md5 = String.format("%32s", md5).replace(' ', '0');
        } catch (IOException e) {
            LogFacade.logDebug(e.getMessage());
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                LogFacade.logDebug(e.getMessage());
            }
        }

        return md5;
    }

    @Override
    public String getHashedDeviceId() {
        // Read from the VPN settings provider on every call, with nothing cached here.
        return _provider.getSettings().getHashedDeviceId();
    }

    /**
     * Asks the package manager for this app's declared services (GET_SERVICES) and stops each one
     * by its class name. A lookup failure skips everything, and a class that cannot be loaded is
     * logged and skipped.
     */
    public void stopAllServices() {

        // Find all services and stop them
        PackageInfo pi = null;
        try {
            pi = mPackageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e1) {
            LogFacade.logWarning("Unable to find package details to stop all services.");
        }

        if (pi != null) {
            ServiceInfo[] services = pi.services;
            for (ServiceInfo service : services) {
                try {
                    mContext.stopService(new Intent(mContext, Class.forName(service.name)));
                } catch (ClassNotFoundException e) {
                    LogFacade.logWarning("Unable to kill " + service.name
                            + " due to " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the SHA-256 of ANDROID_ID, computed by CommonUtils. Returns null when the ID is null
     * or hashing throws; the hashing exceptions are dropped without logging.
     */
    public String getDeviceTrackingId() {
        String seed = null;

        // compute a unique device identifier for tracking
        String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            try {
                seed = _commonUtils.sha256(androidId);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored) {
            }
        }
        return seed;
    }

    /**
     * Unlike isConnected, looks up ConnectivityManager from the context on each call and does no
     * captive-portal probe.
     */
    public boolean checkInternetConnectivity() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork =
                connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Compares against the running platform's API level, so passing Build.VERSION_CODES values
     * reads naturally.
     */
    public boolean isAndroidVersionGreaterOrEqualTo(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public boolean isAndroidVersionLowerThan(int version) {
        return Build.VERSION.SDK_INT < version;
    }

    /**
     * Uses reflection to reach methods that are not part of the public API: getTetheredIfaces on
     * the connectivity manager and isWifiApEnabled on the Wi-Fi manager. A non-empty list of
     * tethered interfaces stops the first scan with true, and otherwise an enabled access point
     * returns true. getDeclaredMethods sees only methods declared on the runtime class itself. An
     * exception from one invocation is logged and the scan continues.
     */
    public boolean isTethering() {
        boolean ret = false;

        // USB
        Method[] methods = _connectivityManager.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().equals("getTetheredIfaces")) {
                try {
                    String[] ifaces = (String[]) method.invoke(_connectivityManager);
                    if (ifaces.length > 0) {
                        ret = true;
                        break;
                    }
                } catch (Exception e) {
                    LogFacade.logError("Unable to check USB tethering", e);
                }
            }
        }

        // WIFI
        methods = _wifiManager.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    if ((Boolean) method.invoke(_wifiManager)) {
                        return true;
                    }
                } catch (Exception e) {
                    LogFacade.logError("Unable to check WIFI tethering", e);
                }
            }
        }

        return ret;
    }

    public void setComponent(ComponentName cmp, boolean enabled) {
        // DONT_KILL_APP keeps this app's process running while its own component state changes.
        mContext.getPackageManager().setComponentEnabledSetting(
                cmp,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    /**
     * Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED broadcast without
     * registering anything. USB and AC power count everywhere, but wireless charging is only
     * checked above JELLY_BEAN, because that constant exists from API 17 onward. A missing extra
     * defaults to -1 and gives false.
     */
    public boolean isBatteryConnected() {

        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        Intent intent = mContext.registerReceiver(null, batteryFilter);
        // Are we charging / charged?
        if (intent != null) {
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            boolean isCharging = (plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                    plugged == BatteryManager.BATTERY_PLUGGED_AC);

            return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ? isCharging || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS : isCharging;
        } else {
            return false;
        }
    }

    /**
     * Returns true when level/scale is above 0.5. For example, 51/100 gives true and 50/100 gives
     * false. A level of 0, a missing extra or a missing broadcast gives false.
     */
    public boolean isBatteryHigh() {
        int level = 0, scale = 0;
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = mContext.registerReceiver(null, ifilter);
        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        }
        LogFacade.logInfo("Battery level is: " + level + ", scale is: " + scale);
        if (level == 0) {
            return false;
        } else {
            return ((float) level / (float) scale > 0.5);
        }
    }

    /**
     * Reads the kernel's per-UID traffic table and keeps rows whose UID's first package is this
     * app. Each row is keyed by interface plus "_" plus the counter-set name, mapping to received
     * and sent bytes. Rows that differ only in the skipped tag column share a key, so the last
     * such row read wins. If the file cannot be opened, the map is returned empty.
     */
    public Map<String, Pair<Long, Long>> logAppTraffic() {
        Map<String, Pair<Long, Long>> appTraffic = new HashMap<>();
        BufferedReader reader = null;

        try {
            // Each xt_qtaguid row is read as idx, iface, tag, uid, counter set, rx_bytes,
            // rx_packets, tx_bytes, then 13 further columns. A row with fewer tokens throws inside
            // the per-line try, is logged and skipped, and parsing continues with the next line.
            FileInputStream fileInputStream = new FileInputStream("/proc/net/xt_qtaguid/stats");
            reader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));

            String line = reader.readLine();
            LogFacade
                    .logInfo("Network utilization stats:");
            while (line != null) {
                try {
                    Scanner scanner = new Scanner(line);
                    final String idx = scanner.next().trim();
                    // The header row begins with the literal "idx" and is skipped.
                    if (idx.equals("idx")) {
                        line = reader.readLine();
                        continue;
                    }
                    final String ifname = scanner.next();
                    // The tag column, which is not used in the key.
                    scanner.next();
                    final int uid = scanner.nextInt();
                    final int set = scanner.nextInt();
                    final long rxBytes = scanner.nextLong();
                    // The received-packets column, which sits between received and sent bytes.
                    scanner.next();
                    final long txBytes = scanner.nextLong();
                    // skip the remaining columns of the line
                    scanner.next();
                    scanner.next();
                    scanner.next();
                    scanner.next();
                    scanner.next();
                    scanner.next();
                    scanner.next();
                    scanner.next();
                    scanner.next();
                    scanner.next();
                    scanner.next();
                    scanner.next();
                    scanner.next();

                    // Counter set 0 is background and 1 is foreground. Anything else is labelled
                    // with the literal string as spelled here, which becomes part of the map key.
                    String setString = set == 0 ? "background" : set == 1 ? "foreground" : "uknown";
                    // A shared UID can map to several packages, and only the first one is compared
                    // with this app's package name.
                    String[] packages = mPackageManager.getPackagesForUid(uid);
                    if (packages != null && packages.length != 0) {
                        if (mContext.getPackageName().equals(packages[0])) {
                            LogFacade.logInfo(
                                    String.format(Locale.US,
                                            "For package %s ,interface %s (%s) : bytes received: %d, bytes sent: %d ", packages[0], ifname, setString, rxBytes, txBytes));
                            appTraffic.put(ifname + "_" + setString, Pair.create(rxBytes, txBytes));
                        }
                    }


                } catch (Exception ex) {
                    LogFacade.logError("error collecting traffic used by our app", ex);
                }
                line = reader.readLine();
            }
        } catch (Exception ex) {
            LogFacade.logError("error collecting traffic used by our app", ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    LogFacade.logError("Could not close buffer reader in logs uploader", ex);
                }
            }
        }

        return appTraffic;
    }
    /*
     * (non-Javadoc)
     *
     * gets api name from url
     */

    public String getAPINameFromURL(String url) {
        String apiName = null;
        try {
            Uri uri = Uri.parse(url);
            // first try to get apiName by apiClass in URL, and if failed, get it from the request URL
            String apiClass = uri.getQueryParameter(API_CLASS);
            apiName = !TextUtils.isEmpty(apiClass) ? apiClass : apiName;
            if (apiName == null) {
                apiName = url.replaceFirst(".*/([^/?]+).*", "$1");
            }
        } catch (Exception e) {
            LogFacade.logDebug("failed to parse url to get api name");
        }
        LogFacade.logInfo(String.format("api name is: %s", apiName));
        return apiName;
    }

    /**
     * Parses every line as a long and keeps the last successful value. For example, "10\n20" gives
     * 20, while "10\nx" gives 10 because the parse error ends the loop. A missing or empty file
     * gives -1.
     */
    public long readLongFromFile(String fileName) {
        long result = -1;

        InputStream input = null;
        BufferedReader reader = null;
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                return -1;
            }
            input = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(input, "UTF-8");
            reader = new BufferedReader(inputStreamReader);

            String line = reader.readLine();

            while (line != null) {
                result = Long.parseLong(line);
                line = reader.readLine();
            }
        } catch (Exception ex) {
            LogFacade.logError(String.format("failed reading data from file: %s", fileName), ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    LogFacade.logError("error closing file", ex);
                }
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                LogFacade.logError("error closing file", ex);
            }
        }

        return result;
    }

    /**
     * DeviceSettings supplies the file text, and loadByTypeFromData does the parsing. Any failure,
     * including a missing file, logs at info level and returns null.
     */
    public <T> T loadByTypeFromDisk(TypeToken<T> typeToken, String fileName) {
        T obj = null;
        try {
            String json = mPersistenceManager.readFileContent(fileName);
            obj = loadByTypeFromData(typeToken, json);
        } catch (Exception ex) {
            LogFacade.logInfo(String.format("Could not load data from file: %s", fileName));
        }
        return obj;
    }

    @Override
    public <T> T loadByTypeFromData(TypeToken<T> typeToken, String jsonInput) {
        T obj = null;
        try {
            Type collectionType = typeToken.getType();
            Gson gson = new Gson();
            obj = gson.fromJson(jsonInput, collectionType);
        } catch (Exception ex) {
            LogFacade.logInfo("Could not load json from data:" + ex.getMessage());
        }
        return obj;
    }

    /**
     * Only IOException from writing is caught. A runtime exception thrown during serialization
     * reaches the caller.
     */
    public void saveToDisk(Object data, String fileName) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(data);
            mPersistenceManager.writeFileContent(fileName, json);
        } catch (IOException ex) {
            LogFacade.logError(String.format("Could not save data to file %s", fileName), ex);
        }
    }

    public boolean isSystemApp(MalwareInfo malwareInfo) {
        // Reads only the package name, so the result follows the String overload below.
        return isSystemApp(malwareInfo.getPackageName());
    }

    /**
     * A package that is not installed counts as not a system app.
     */
    public boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo applicationInfo =
                    mContext.getPackageManager().getApplicationInfo(packageName, 0);
            if (isSystemApp(applicationInfo)) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return false;
    }

    public boolean isSystemApp(ApplicationInfo applicationInfo) {
        // FLAG_SYSTEM marks apps that are part of the system image.
        return (applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public boolean isInstalledFromPlayStore(AppRecord record) {
        // True only for the exact store installer name. A null, empty or different installer gives
        // false.
        String installerPackage = record.getInstaller();
        return StringUtils.isNotEmpty(installerPackage)
                && COM_ANDROID_VENDING.equals(installerPackage);
    }

    /**
     * Presence check only: any successful lookup means installed, and the activity details fetched
     * are discarded.
     */
    public boolean isPackageInstalled(String packageName) {
        try {
            mPackageManager
                    .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getDefaultGatewayIP() {
        return _networkUtils.getDefaultGatewayIP();
    }

    /**
     * Returns 0 when this app's own package info cannot be read.
     */
    public int getAppVersionCode() {
        int versionCode;
        try {
            PackageInfo pInfo = mPackageManager.getPackageInfo(
                    mContext.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            LogFacade.logError("cant get version code", e);
            versionCode = 0;
        }

        return versionCode;
    }

    /**
     * Depth-first: children go before their directory, because File.delete removes only empty
     * directories. Each result is logged but not returned, so a failed deletion is visible only in
     * the log.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        boolean deleted = fileOrDirectory.delete();

        LogFacade.logInfo(fileOrDirectory.toString() + " deleted " + deleted);
    }

    /**
     * Both streams open before the try, and dst is created or truncated. The whole source is
     * copied with one channel-to-channel transfer starting at offset 0.
     */
    public void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    public String getURLPrefix(String address) {
        LogFacade.logInfo("add device activation address fetched: " + address);
        if (address == null) {
            return null;
        } else if (!(URLUtil.isHttpUrl(address) || URLUtil.isHttpsUrl(address))) {
            address = HTTPS + "://" + address;
        }
        LogFacade.logInfo("parsed url " + address);
        return address;
    }

    public boolean isFilePathValid(String filePath) {
        // Only null and empty fail, so a path of spaces counts as valid.
        return !StringUtils.isEmpty(filePath);
    }

    /**
     * Returns null when the record's package is not installed.
     */
    public Drawable getAppIcon(AppRecord record) {
        ApplicationInfo ai = null;
        Drawable appIcon = null;

        try {
            LogFacade.logVerbose("get package info");
            ai = mPackageManager.getApplicationInfo(record.getPackageName(), 0);

            appIcon = getApplicationIcon(ai);
        } catch (PackageManager.NameNotFoundException e) {
            LogFacade.logWarning("Package not found: " + record.getPackageName());
        }
        return appIcon;
    }

    /**
     * Icons with an intrinsic width or height over 2000 px are replaced with the platform default
     * icon. An OutOfMemoryError while loading also falls back to it. When the default itself
     * cannot be loaded, the icon passed in is kept, which may be null.
     */
    public Drawable getApplicationIcon(ApplicationInfo ai) {
        Drawable appIcon = null;
        try {
            appIcon = mPackageManager.getApplicationIcon(ai);

            int drawableWidth, drawableHeight;
            if (appIcon != null) {
                drawableWidth = appIcon.getIntrinsicWidth();
                drawableHeight = appIcon.getIntrinsicHeight();
                LogFacade.logVerbose("Drawable dimension :", drawableWidth, "-", drawableHeight);
                if (drawableWidth > 2000 || drawableHeight > 2000) {
                    LogFacade.logVerbose("Drawable dimension is too big, we will get the default icon instead:",
                            drawableWidth, "-", drawableHeight);
                    appIcon = getDefaultApplicationIcon(appIcon);
                }

            }
        } catch (OutOfMemoryError err) {
            LogFacade.logWarningWithThrowable("Failed to get application icon", err);
            appIcon = getDefaultApplicationIcon(appIcon);
        }

        return appIcon;
    }

    /**
     * Any failure loading the platform icon is ignored, and the argument is returned unchanged.
     */
    private Drawable getDefaultApplicationIcon(Drawable appIcon) {
        try {
            appIcon = android.support.v4.content.ContextCompat.getDrawable(mContext, android.R.drawable.sym_def_app_icon);
        } catch (Exception ignored) {
        }
        return appIcon;
    }

    public String formatDate(long dateTime) {
        return _commonUtils.formatDate(dateTime);
    }

    public boolean isMITMProperty(String propertyKey) {
        // Matches one of six special-property names exactly, the same set that getMiTMKeys lists
        // and the static isMitmMProperty checks.
        return PropertiesConsts.SpecialProperties.ArpPoisoning.name().equals(propertyKey) ||
                PropertiesConsts.SpecialProperties.CertificatePinning.name().equals(propertyKey) ||
                PropertiesConsts.SpecialProperties.SSLStripping.name().equals(propertyKey) ||
                PropertiesConsts.SpecialProperties.RogueAttack.name().equals(propertyKey) ||
                PropertiesConsts.SpecialProperties.InvalidCertificate.name().equals(propertyKey) ||
                PropertiesConsts.SpecialProperties.MitmTLSDowngrade.name().equals(propertyKey);
    }

    public boolean isMitmOrVpnMitigationProperty(String propertyKey) {
        // Adds the VPN-mitigation property to the MITM set.
        return isMITMProperty(propertyKey) ||
                PropertiesConsts.SpecialProperties.MitmMitigationVpn.name().equals(propertyKey);
    }

    public boolean isRoot(String rootKey) {
        return isRoot(rootKey, false);
    }

    /**
     * Counts the literal "ROOTED" and the RootedNonCommunity state as rooted, and with
     * considerDmVerity also the DMVerityDisabled property. A null key throws, because equals is
     * called on it.
     */
    public boolean isRoot(String rootKey, boolean considerDmVerity) {
        boolean ret = (rootKey.equals("ROOTED") || rootKey.equals(RootDetectionState.RootedNonCommunity.name()));

        if (considerDmVerity) {
            ret = ret || rootKey.equals(PropertiesConsts.RootDetectionProperties.DMVerityDisabled.name());
        }
        return ret;
    }

    public static boolean isRootProperty(String rootKey) {
        // The same test as isRoot without the dm-verity option, usable without an instance.
        return rootKey.equals("ROOTED") || rootKey.equals(RootDetectionState.RootedNonCommunity.name());
    }

    public static boolean isMitmMProperty(String propertyKey) {
        return PropertiesConsts.SpecialProperties.ArpPoisoning.name().equals(propertyKey) ||
                PropertiesConsts.SpecialProperties.CertificatePinning.name().equals(propertyKey) ||
                PropertiesConsts.SpecialProperties.SSLStripping.name().equals(propertyKey) ||
                PropertiesConsts.SpecialProperties.RogueAttack.name().equals(propertyKey) ||
                PropertiesConsts.SpecialProperties.InvalidCertificate.name().equals(propertyKey) ||
                PropertiesConsts.SpecialProperties.MitmTLSDowngrade.name().equals(propertyKey);
    }

    /**
     * True for any PropertiesConsts.Properties name, or for either of the two settings keys
     * spelled with a trailing colon. Matching is exact and case-sensitive.
     */
    public boolean isUnsecuredSettings(String key) {
        for (PropertiesConsts.Properties props : PropertiesConsts.Properties.values()) {
            if (props.name().equals(key)) {
                return true;
            }
        }
        return key.equals("Settings.System.INSTALL_NON_MARKET_APPS:") || key.equals("Settings.System.ADB_ENABLED:");
    }

    /**
     * Skips the update when BSSID or SSID is empty. For a network not yet in the stored set, the
     * scanned count grows by one. An equal entry is removed and then re-added, because Set.add
     * keeps an existing equal element and would otherwise drop the fresh timestamp. The whole set
     * is written back each time.
     */
    public void saveLastConnectedWifiNetworks(WifiInfo wifiInfo) {
        long timestamp = System.currentTimeMillis();

        String bssid = wifiInfo.getBSSID();
        String ssid = _networkUtils.getConnectedWifiSsid(wifiInfo);
        if (StringUtils.isNotEmpty(bssid) && StringUtils.isNotEmpty(ssid)) {
            WifiNetworkInfo currentNetwork = new WifiNetworkInfo(timestamp, bssid, ssid);

            Set<WifiNetworkInfo> networks = mPersistenceManager.getLastConnectedWifiNetworks();
            if (!networks.contains(currentNetwork)) {
                int scannedCount = mPersistenceManager.getWifiNetworkScannedCount();
                mPersistenceManager.setWifiNetworkScannedCount(++scannedCount);
            } else {
                networks.remove(currentNetwork);
            }
            networks.add(currentNetwork);

            mPersistenceManager.setLastConnectedWifiNetworks(networks);
        } else {
            LogFacade.logInfo("wifi network bssid ans ssid are empty. Not saving it to history: " + wifiInfo);
        }
    }

    /**
     * Returns null when the Wi-Fi manager gives no connection info. A non-null info may still
     * carry a null BSSID.
     */
    public String getConnectedWifiBssid() {
        String bssid = null;

        WifiInfo wifiInfo = _wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            bssid = wifiInfo.getBSSID();
        }
        return bssid;
    }

    public String getConnectedWifiSsid() {
        return _networkUtils.getConnectedWifiSsid(_wifiManager.getConnectionInfo());
    }

    public boolean isMTPPackage(String packageName) {
        // Exact match against the three package constants above.
        return BETA_PACKAGE_NAME.equals(packageName) ||
                PRODUCTION_PACKAGE_NAME.equals(packageName) ||
                GOOD_PACKAGE_NAME.equals(packageName);
    }

    /**
     * Picks the largest suffix threshold not above the value, keeps one decimal, and drops ".0".
     * For example, 1234 uses 1000 "k": truncated = 1234/100 = 12, and 1.2 differs from 1, giving
     * "1.2k". For 1000, truncated is 10 and 1.0 equals 1, giving "1k". For 25,600,000, truncated
     * is 256, which is not below 100, giving "25M". Values 1 to 999 have no floor entry and print
     * as digits, as do zero and negatives.
     */
    public String formatLargeNumber(long value) {
        String result = String.valueOf(value);
        if (value > 0) {
            try {
                Map.Entry<Long, String> e = suffixes.floorEntry(value);
                if (e == null) {
                    return result;
                }
                Long divideBy = e.getKey();
                String suffix = e.getValue();

                long truncated = value / (divideBy / 10);
                boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
                return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
            } catch (Exception e) {
                LogFacade.logDebug("Failed to convert number to formatter text");
            }
        } else {
            return result;
        }
        return result;
    }

    /**
     * Uses commons-lang3's root-cause message, which is the class name followed by the message.
     * Messages longer than 51 characters are cut to their first 50, while one of exactly 51 is
     * kept whole. A null throwable gives null.
     */
    public String getShortRootCauseMessage(Throwable e) {
        String errorMessage = null;
        if (e != null) {
            errorMessage = org.apache.commons.lang3.exception.ExceptionUtils.getRootCauseMessage(e);
            if (StringUtils.isNotEmpty(errorMessage) && errorMessage.length() > 51) {
                errorMessage = errorMessage.substring(0, 50);
            }
        }
        return errorMessage;
    }

    @Override
    public boolean hasGooglePlayServices() {
        // The answer comes from a freshly built status object, as getGooglePlayServicesStatus
        // returns.
        return getGooglePlayServicesStatus().hasGooglePlayServices();
    }

    @Override
    public GooglePlayServicesStatus getGooglePlayServicesStatus() {
        // A new default-constructed status on every call, so nothing is cached between calls.
        return new GooglePlayServicesStatus();
    }


    @Override
    public boolean areNotificationsEnabled() {
        // Defaults to true, so a failing check is treated as notifications enabled.
        boolean res = true;
        try {
            res = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
        } catch (Exception e) {
            LogFacade.logDebug("Failed to check areNotificationsEnabled ");
        }
        return res;
    }

    @Override
    public boolean isLocationPermissionNotGranted() {
        // Each of these checks negates hasPermissions, so "not granted" means at least one listed
        // permission is missing.
        return !hasPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public boolean isSMSPermissionNotGranted() {
        // Both SMS permissions must be granted for this check to return false.
        return !hasPermissions(mContext, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
    }

    @Override
    public boolean isExternalStoragePermissionNotGranted() {
        return !hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isPhonePermissionNotGranted() {
        return !hasPermissions(mContext, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Below API 23 permissions are granted at install time, so this returns true even for a null
     * context. From API 23 a null context throws. Any denied permission gives false, and an empty
     * list gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w(TAG, "hasPermissions: API version < M, returning true by default");
            return true;
        }

        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }

        for (String permission : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public int getTargetSdkVersion() {
        int targetSdkVersion;
        try {
            targetSdkVersion =
                    mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            LogFacade.logError("Failed to get targetSdkVersion", e);
            // 22 is below API 23, so callers take the install-time-permission path when the lookup
            // fails.
            targetSdkVersion = 22; // an error occurred, return under 23
        }
        return targetSdkVersion;
    }

    public String getLibraryVersionHeader() {
        // Header text built from the fixed library version below.
        return "client-version:" + getLibraryVersion();
    }

    /**
     * Deletes every file that LogZipFileFilter accepts in the log directory. Individual delete
     * results are ignored, and any exception is logged.
     */
    public void removeLogsZipFile() {
        try {
            File dir = LogFacade.getLogDirectory(mContext);
            if (dir.exists()) {
                final File[] files = dir.listFiles(new LogZipFileFilter());
                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            LogFacade.logError("Failed to delete log zip file", ex);
        }
    }

    public String getUserAgent() {
        // Appends an SDK identifier containing the host package, ApplicationInfo.name (the
        // Application class name) and the version from CommonUtils to the system "http.agent"
        // value. If that property is unset, the result begins with "null ".
        String userAgent = System.getProperty("http.agent");
        String sdkUserAgent =
                "sbm-sdk/3.4.0.3398" +
                        " (host_package:" + mContext.getPackageName() + ";" +
                        " host_name:" + mContext.getApplicationInfo().name + ";" +
                        " host_version:" + _commonUtils.getApplicationVersion() + ";" +
                        " version_code:3398;)";
        return userAgent + " " + sdkUserAgent;
    }

    public String getAppName(ApplicationInfo applicationInfo) {
        // The user-visible label from the package manager, or null when none is returned.
        CharSequence name = mPackageManager.getApplicationLabel(applicationInfo);
        return name != null ? name.toString() : null;
    }

    public List<String> getMiTMKeys() {
        // The same six names that isMITMProperty tests, in a new list each call, so callers can
        // modify it freely.
        List<String> keys = new ArrayList<>();
        keys.add(PropertiesConsts.SpecialProperties.ArpPoisoning.name());
        keys.add(PropertiesConsts.SpecialProperties.CertificatePinning.name());
        keys.add(PropertiesConsts.SpecialProperties.SSLStripping.name());
        keys.add(PropertiesConsts.SpecialProperties.RogueAttack.name());
        keys.add(PropertiesConsts.SpecialProperties.InvalidCertificate.name());
        keys.add(PropertiesConsts.SpecialProperties.MitmTLSDowngrade.name());

        return keys;
    }

    public List<String> getRootKeys() {
        // The two values that isRoot treats as rooted when dm-verity is not considered.
        List<String> keys = new ArrayList<>();
        keys.add("ROOTED");
        keys.add(RootDetectionState.RootedNonCommunity.name());

        return keys;
    }

    public RiskLevel getRiskLevel(BasicThreatModel threat) {
        // MD is the fallback when the threat's risk level name does not convert.
        RiskLevel riskLevel = RiskLevel.MD;
        try {
            riskLevel = RiskLevel.fromName(threat.getRiskLevel());
        } catch (Exception e) {
            LogFacade.logError("Failed to convert risk level", e);
        }
        return riskLevel;
    }

    /**
     * Counts installed packages from the source that appear in the stored analysis map for
     * userSettingsKey. With countAllApps any entry counts, and otherwise only FULL or POLICY
     * levels do. A null source or an empty installed list gives 0.
     */
    public int getAnalyzedAppsCount(String userSettingsKey, AnalyzedPackageSource packageSource, boolean countAllApps) {
        int count = 0;
        if (packageSource != null) {
            Map<String, AnalysisLevel> packageMap =
                    mPersistenceManager.getAppAnalyzeTypeMap(userSettingsKey);
            List<String> installedPackages = packageSource.getInstalledPackages();
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(installedPackages)) {
                for (String packageName : installedPackages) {
                    if (packageMap.containsKey(packageName)) {
                        if (countAllApps) {
                            count++;
                        } else {
                            AnalysisLevel analysisLevel = packageMap.get(packageName);
                            if (AnalysisLevel.FULL.equals(analysisLevel) ||
                                    AnalysisLevel.POLICY.equals(analysisLevel)) {
                                count++;
                            }
                        }

                    }
                }
            }
        }

        return count;
    }

    public void saveConnectivitySample(String event) {
        // Records a sample only when the device is not on external power. The timestamp is UTC
        // milliseconds, and the line goes to the connectivity sample file through
        // appendSampleFile.
        if (!isBatteryConnected()) {
            long timestamp = new DateTime(DateTimeZone.UTC).getMillis();
            StringBuilder appender = new StringBuilder(new ConnectivitySampleParser.ConnectivitySampleBuilder()
                    .connectivityChangeEventType(event)
                    .timestamp(timestamp)
                    .build()
                    .toString());

            appendSampleFile(appender, SampleType.connectivity);
        }
    }

    public void appendSampleFile(StringBuilder appender, SampleType type) {
        // Empty text is skipped. The file is named after the sample type plus ".txt" under the
        // "samples" folder, whose location DeviceSettings resolves.
        if (appender.length() > 0) {
            try {
                mPersistenceManager.appendToFile("samples", type.name() + ".txt", appender.toString());
            } catch (IOException e) {
                LogFacade.logWarningWithThrowable("Could not append traffic line to file", e);
            }
        }
    }

    public Pair<String, String> getInstallerPackageAndClass() {

        String installerPackageName;

        // Below API 23 the older installer package is returned. From 23 on, the newer package is
        // preferred when installed. The class is PackageInstallerActivity in every branch.
        if (isAndroidVersionLowerThan(android.os.Build.VERSION_CODES.M)) {
            installerPackageName = INSTALLER_PACKAGE_NAME_OLD;
            LogFacade.logInfo(String.format("Android(<6) install. [package name = %s], [class name = %s]",
                    INSTALLER_PACKAGE_NAME_OLD, PACKAGE_INSTALLER_ACTIVITY));
            return new Pair<>(installerPackageName, PACKAGE_INSTALLER_ACTIVITY);
        }
        if (isPackageInstalled(INSTALLER_PACKAGE_NAME_NEW)) {
            installerPackageName = INSTALLER_PACKAGE_NAME_NEW;
        } else {
            // if "com.google.android.packageinstaller" package is not installed, use the default one
            installerPackageName = INSTALLER_PACKAGE_NAME_OLD;
        }

        LogFacade.logInfo(String.format("Android(6 =< sdk < 8) install. [package name = %s], [class name = %s]",
                installerPackageName, PACKAGE_INSTALLER_ACTIVITY));

        return new Pair<>(installerPackageName, PACKAGE_INSTALLER_ACTIVITY);
    }

    public static boolean isSDKLibrary() {
        // Fixed to true in this class.
        return true;
    }

    public String getLibraryVersion() {
        return "3.4.0.3398";
    }

    /**
     * Fixed to false in this class, with no system query.
     */
    @Override
    public boolean isAccessibilityServiceEnabled() {
        return false;
    }

    /*
    maps a connectivity network type to a display name
     */
    public String networkTypeToString(int type) {
        // Every mobile subtype maps to "3G". Any unlisted type, including newer ones, falls to
        // "Other".
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return "3G";
            case ConnectivityManager.TYPE_WIFI:
                return "Wifi";
            case ConnectivityManager.TYPE_WIMAX:
                return "WinMax";
            case ConnectivityManager.TYPE_DUMMY:
                return "Dummy";
            default:
                return "Other";
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no check runs and the original exception
        // propagates as is. The RuntimeException return type lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
