/*
 * Builds and keeps the list of installed Android apps. scanInstalledApps reads the installed
 * packages from PackageManager and compares each one with the last scanned list, matching on a
 * package_version_label key. Only new or re-requested packages go through processApp and
 * createAppInfoWithSha, which collect the label, version, installer, apk hash, signing certificate
 * fingerprints and install time into an AppRecord. The results are written as JSON through
 * DeviceSettings, and reads and writes of the apk, first, last-scanned and scan-result files are
 * serialized on the lock object. The class also keeps apk copies in a temp directory listed in
 * temp_apk_list.json, decides from a hash and the time since the last scan whether the list should
 * be sent, and starts or stops the periodic job and the receivers.
 */
package com.gallarix.core.app_manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.ApiProxy;
import com.gallarix.core.common.utils.ClientVersionUtil;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.clearjob.AppManagerComponent;
import com.gallarix.core.dao.AppChangeDao;
import com.gallarix.core.shared.model.AppBasicInfo;
import com.gallarix.core.shared.model.CertDetails;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Class to generate the list of applications in the system
 */
@SuppressLint("DefaultLocale")
public class AppListManager implements AppManagerComponent {

    /**
     * Passed as the first argument to storage.setAppAnalyzeTypeForIds when a scan finishes.
     */
    public static final String TAG = "e";

    /**
     * Monitor for JSON file reads and writes; it is separate from the instance monitor taken by
     * the synchronized methods, so scanInstalledApps holds both while it saves its results.
     */
    final private Object lock = new Object();
    private final DeviceSettings storage;
    private PackageManager packageManager;
    private final Utils utils;
    /**
     * One Gson with default settings, shared by every save and parse of AppRecord lists and scan
     * results.
     */
    Gson gson;
    private final Context context;
    private AppChangeDao appChangeTable;
    private AppListProcessorManager alarmScheduler;

    public AppListManager(DeviceSettings storage, PackageManager packageManager, Utils utils, Context context, AppChangeDao appChangeTable, AppListProcessorManager alarmScheduler) {
        this.storage = storage;
        this.packageManager = packageManager;
        this.utils = utils;
        this.context = context;
        this.appChangeTable = appChangeTable;
        this.alarmScheduler = alarmScheduler;

        this.gson = new GsonBuilder().create();
    }

    /**
     * Keys each record by getAppID; when two records share an ID, the later one in iteration order
     * wins, and a null or empty collection yields an empty map.
     */
    public static Map<String, AppRecord> mapByAppId(Collection<AppRecord> apps) {
        Map<String, AppRecord> map = new HashMap<>();
        if (CollectionUtils.isNotEmpty(apps)) {
            for (AppRecord app : apps) {
                map.put(app.getAppID(), app);
            }
        }
        return map;
    }

    /**
     * Returns every record built in this pass, in PackageManager order. Unchanged apps reuse the
     * stored record, so their hash is not recomputed, the listener is not called and no version is
     * recorded for them. The comparison reads last_scanned_app_list.json, which this method never
     * writes, so the caller must call saveLastScannedList for the next scan to see this result. A
     * non-null installedPackage forces that package to be processed again.
     */
    public synchronized AndroidAppsWrapper scanInstalledApps(AppProcessListener listener, String installedPackage) throws IOException {
        List<AppRecord> appList = new LinkedList<>();

        List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        LogFacade.logInfo("Loaded installed applications from disk " + installedApps.size());

        // get the last list of analyzed apps, empty on the first scan
        List<AppRecord> lastScannedList = getLastScannedList();
        LogFacade.logInfo("Loaded last scanned applications from disk " + lastScannedList.size());

        // isFirstInstall is forwarded to createAppInfo, where it is ORed into the system-app
        // argument of every new AppRecord, so a first scan marks all apps that way.
        boolean isFirstInstall = false;
        boolean isLastScannedListPresent = true;
        if (lastScannedList.size() == 0) {
            // no previous scan, treat this as the first install
            isLastScannedListPresent = false;
            isFirstInstall = true;
        }

        Map<String, AppRecord> mapOfApps = new HashMap<>();
        // iterate over the old installed applications and create a map of package_version_name
        // so we can compare with the new application scan
        for (AppRecord app : lastScannedList) {
            // Example: package com.example.app with label Example gives the key
            // "com.example.app_<version>_Example". A change in the package, the version or the
            // label therefore makes the app look new.
            mapOfApps.put(app.getPackageName() + "_" + app.getVersion() + "_" + app.getName(), app);
        }

        List<AppRecord> playStoreAppsList = new ArrayList<>();
        List<AppRecord> systemAppList = new ArrayList<>();
        List<AppRecord> otherAppsList = new ArrayList<>();
        List<String> appIds = new ArrayList<>();
        List<AppRecord> removedAppsList = new ArrayList<>();
        List<AppRecord> updatedAppsList = new ArrayList<>();
        List<AppRecord> addedAppsList = new ArrayList<>();

        Map<String, AppRecord> mapOfAddedApps = new HashMap<>();
        int playStoreApps = 0;
        int systemApps = 0;
        // iterate over the new installed apps from the package manager
        for (ApplicationInfo appInfo : installedApps) {
            // first check if the current app is in the list of previously installed apps
            String fullAppId = appInfo.packageName + "_" + getAppVersion(appInfo) + "_" + getAppLabel(appInfo);
            try {
                AppRecord appRecord = null;
                boolean appIsNew = false;
                appRecord = mapOfApps.get(fullAppId);
                if (appRecord == null) {
                    appIsNew = true;
                }

                // Removing the match means that, after the loop, mapOfApps holds only old entries
                // with no current counterpart, and these become the updates or removals.
                mapOfApps.remove(fullAppId);

                // an app whose package matches installedPackage is processed again even if it is unchanged
                boolean shouldReScan = installedPackage != null && installedPackage.equals(appInfo.packageName);

                if (appIsNew || shouldReScan) {
                    // a null record means the app could not be processed
                    appRecord = processApp(appInfo, listener, isFirstInstall);
                    if (appRecord != null) {
                        if (shouldReScan) {
                            LogFacade.logInfo("Found installed app with the same package name -" + installedPackage);
                        }
                        // On a first scan nothing goes into mapOfAddedApps, so no installation
                        // data is stored below.
                        if (isLastScannedListPresent) {
                            mapOfAddedApps.put(appInfo.packageName, appRecord);
                        }
                    }
                }

                if (appRecord != null) {
                    appList.add(appRecord);
                    appIds.add(appRecord.getAppID());
                    // Each record lands in exactly one of three lists: system apps, then Play
                    // Store installs, then the rest. Only the first two have counters; the total
                    // comes from appList.
                    if (utils.isSystemApp(appInfo)) {
                        systemApps++;
                        systemAppList.add(appRecord);
                    } else {
                        if (utils.isInstalledFromPlayStore(appRecord)) {
                            playStoreApps++;
                            playStoreAppsList.add(appRecord);
                        } else {
                            otherAppsList.add(appRecord);
                        }
                    }
                } else {
                    LogFacade.logWarning("Excluding " + appInfo.packageName + " from applist");
                }
            } catch (Exception e) {
                // A failure on one app is logged and that app is left out; the loop goes on with
                // the remaining packages.
                LogFacade.logWarningWithThrowable("Failed to process app: " + fullAppId, e);
            }
        }

        if (isLastScannedListPresent) {
            // Example: the old list holds A v1 and B v1, and the device now has A v2 and C. After
            // the loop mapOfApps holds A v1 and B v1, and mapOfAddedApps holds A and C. A v1
            // shares its package with an added entry, so it is an update (the old record is
            // stored) and A leaves the added map; B is a removal; C is an addition.
            if (!mapOfApps.isEmpty() || !mapOfAddedApps.isEmpty()) {
                // some apps were removed, added or updated; store the changes
                for (Map.Entry<String, AppRecord> entry : mapOfApps.entrySet()) {
                    // an old entry whose package was processed again is an update, not a removal
                    AppRecord oldRec = entry.getValue();
                    if (mapOfAddedApps.containsKey(oldRec.getPackageName())) {
                        // The updated list holds the old record, not the newly built one.
                        updatedAppsList.add(oldRec);
                        // make sure the updated app isn't considered as new app
                        mapOfAddedApps.remove(oldRec.getPackageName());
                    } else {
                        removedAppsList.add(oldRec);
                    }
                }

                // the applications that remained in the map were newly added
                for (Map.Entry<String, AppRecord> entry : mapOfAddedApps.entrySet()) {
                    // A re-requested package whose key did not change also ends up here, because
                    // its old entry was already taken out of mapOfApps in the loop.
                    addedAppsList.add(entry.getValue());
                }

                // The first constructor argument is null; the installation data carries only the
                // three change lists.
                AndroidAppsWrapper installationData = new AndroidAppsWrapper(null, addedAppsList, updatedAppsList, removedAppsList);
                storage.setAppInstallationData(installationData);
            }
        }

        // save scan results
        AnalyzedPackageSource packageSource = new AnalyzedPackageSource();
        packageSource.setTotalCount(appList.size());
        packageSource.setPlayStoreCount(playStoreApps);
        packageSource.setSystemCount(systemApps);
        packageSource.setAppIds(appIds);
        // The sort works on a copy, so the returned appList keeps PackageManager order.
        List<AppRecord> tempAppListCopy = new ArrayList<>(appList);
        Collections.sort(tempAppListCopy, new Comparator<AppRecord>() {
            @Override
            public int compare(AppRecord lhs, AppRecord rhs) {
                return compareByInstallTime(lhs, rhs);
            }

            public int compareByInstallTime(AppRecord lhs, AppRecord rhs) {
                // rhs is compared with lhs, so the order is descending: install times 100 and 200
                // sort as 200, then 100.
                return ((Long) rhs.getInstallTime()).compareTo(lhs.getInstallTime());
            }
        });
        // collect the 6 most recently installed apps, skipping MTP packages
        List<AppRecord> mostRecents = new ArrayList<>();
        // The loop stops once six non-MTP apps are collected, and returns fewer when the list runs
        // out first.
        for (int i = 0; i < tempAppListCopy.size(); i++) {
            AppRecord app = tempAppListCopy.get(i);
            if (!utils.isMTPPackage(app.getPackageName())) {
                mostRecents.add(app);
            }
            if (mostRecents.size() == 6) {
                break;
            }
        }
        packageSource.setRecentApps(mostRecents);

        saveScanResult(packageSource);

        // save the full scan results
        AppLists appLists = new AppLists();
        appLists.setPlayStoreApps(playStoreAppsList);
        appLists.setSystemApps(systemAppList);
        appLists.setOtherApps(otherAppsList);
        saveFullScanResult(appLists);

        // Every app ID from this scan is marked PROCESSED, the unchanged ones included.
        storage.setAppAnalyzeTypeForIds(TAG, new HashSet<>(appIds), AnalysisLevel.PROCESSED);

        return new AndroidAppsWrapper(appList);
    }

    /**
     * Builds a record for a single installed package without comparing it with any stored list; a
     * missing package throws NameNotFoundException to the caller.
     */
    public synchronized AppRecord processInstalledApp(AppProcessListener listener, String packageName)
            throws PackageManager.NameNotFoundException {
        return processApp(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA), listener, false);
    }

    /**
     * Returns true only when PackageManager resolves the package; NameNotFoundException maps to
     * false.
     */
    public boolean isAppInstalled(String packageName) {
        boolean installed = false;
        try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return installed;
    }

    /**
     * The listener is notified and the package version is recorded in appChangeTable only when a
     * record was built; otherwise null is returned and the caller skips the app.
     */
    private AppRecord processApp(ApplicationInfo app, AppProcessListener listener, boolean isFirstInstall) {
        AppRecord record = createAppInfo(app, isFirstInstall);
        if (record != null) {
            if (null != listener) {
                listener.onAppProcessed(record);
            }

            LogFacade.logInfo("Processed - " + record.toString());
            // record the processed package version
            appChangeTable.recordVersion(record.getPackageName(), record.getVersion());
        } else {
            LogFacade.logWarning("Has no device Id - " + app.packageName);
        }

        return record;
    }

    /**
     * Entry point for an installed app: no apk file, no hash computation from an archive and no
     * precomputed hash.
     */
    public AppRecord createAppInfo(ApplicationInfo app, boolean isFirstInstall) {
        return createAppInfoFromFile(app, isFirstInstall, null, false);
    }

    /**
     * Passes a null sha, so createAppInfoWithSha always hashes the apk itself.
     */
    public AppRecord createAppInfoFromFile(ApplicationInfo app, boolean isFirstInstall, File apkFile, boolean calcSha) {
        return createAppInfoWithSha(app, isFirstInstall, apkFile, calcSha, null);
    }

    /**
     * With calcSha true, apkFile must not be null: its path overwrites app.sourceDir and
     * app.publicSourceDir on the caller's object, the label and version come from the archive, and
     * the installer stays null. The method returns null when no hash can be obtained or when the
     * AppRecord constructor throws.
     */
    public AppRecord createAppInfoWithSha(ApplicationInfo app, boolean isFirstInstall, File apkFile, boolean calcSha, String sha) {
        String name;
        String installerPackage = null;
        String version;

        if (calcSha) {
            String publicDir = apkFile.getAbsolutePath();
            app.sourceDir = publicDir;
            app.publicSourceDir = publicDir;
            name = getArchiveLabel(publicDir);
            version = getArchiveVersion(publicDir, name);
        } else {
            name = getAppLabel(app);
            installerPackage = getInstallerPackage(app);
            version = getAppVersion(app);
        }

        LogFacade.logInfo("Processing - " + name + "," + app.packageName);
        AppRecord record;

        String publicDir = app.publicSourceDir;
        // a precomputed sha may be passed in, otherwise it is calculated from the apk
        if (StringUtils.isEmpty(sha)) {
            // The hash is taken from the resolved path, which may have its -1/-2 suffix swapped;
            // the File and the length stored below still use publicDir as given.
            sha = calculateSha(resolveApkPath(publicDir));
        }
        // No record without a hash: an invalid path, or a hash utility that returns nothing,
        // leaves the app out.
        if (StringUtils.isEmpty(sha)) {
            LogFacade.logWarning("Cannot calculate sha for: " + app.packageName);
            return null;
        }

        List<CertDetails> certificates = getCertificates(app, calcSha);
        long firstInstallTime = getFirstInstallTime(app.packageName);
        File file;

        // With an invalid path the record gets File(""), whose length() is 0.
        if (utils.isFilePathValid(publicDir)) {
            file = new File(publicDir);
        } else {
            file = new File("");
            LogFacade.logWarning("Illegal apk file path: " + publicDir);
        }

        try {
            record = new AppRecord(
                    name,
                    version,
                    sha,
                    app.packageName,
                    file,
                    installerPackage,
                    utils.isSystemApp(app.packageName) || isFirstInstall,
                    firstInstallTime,
                    file.length(),
                    certificates,
                    app.uid);
        } catch (Exception e) {
            LogFacade.logWarningWithThrowable("Error getting app", e);
            return null;
        }

        return record;
    }

    /**
     * Returns null when PackageManager has no installer for the package or the lookup throws.
     */
    private String getInstallerPackage(ApplicationInfo appInfo) {

        String packageName = null;
        try {
            packageName = packageManager.getInstallerPackageName(appInfo.packageName);
        } catch (Exception ex) {
            LogFacade.logWarningWithThrowable("Failed to get installer", ex);
        }
        return packageName;
    }

    /**
     * JSON is built outside the lock, so only the file write is serialized with the other readers
     * and writers.
     */
    public void saveFullScanResult(AppLists appLists) throws IOException {
        String json = gson.toJson(appLists);

        synchronized (lock) {
            storage.writeFileContent("app_full_scan_result.json", json);
        }
    }

    /**
     * Holds the totals, counts, IDs and up to six recent apps that scanInstalledApps gathers.
     */
    public void saveScanResult(AnalyzedPackageSource source) throws IOException {
        String json = gson.toJson(source);

        synchronized (lock) {
            storage.writeFileContent("app_scan_result.json", json);
        }
    }

    /**
     * When createFirst is true, the same JSON also goes to first_app_list.json, which
     * getFirstAppList reads back.
     */
    public void saveApkList(List<AppRecord> list, boolean createFirst) throws IOException {
        String json = gson.toJson(list);

        synchronized (lock) {
            storage.writeFileContent("apk_list.json", json);
            if (createFirst) {
                // also keep a copy as the first app list
                LogFacade.logInfo("saving first applist");
                storage.writeFileContent("first_app_list.json", json);
            }
        }
    }

    public void saveLastScannedList(List<AppRecord> list) throws IOException {
        String json = gson.toJson(list);

        synchronized (lock) {
            storage.writeFileContent("last_scanned_app_list.json", json);
        }
    }

    /**
     * List.hashCode depends on element order and on each element's hashCode, so reordering the
     * list also counts as a change. A new hash is stored right away, so a second call with the
     * same list returns false unless more than a day has passed. The scan timestamp is only read
     * here, never updated. Example: with no stored scan time (0), deltaMillis is the whole current
     * epoch time, which is far over one day, so the result is true.
     */
    public boolean shouldSendAppList(List<AppRecord> scannedList) {
        boolean shouldSend = false;

        long currentTime = System.currentTimeMillis();
        long lastScanTime = storage.getAppListScanTimestamp();
        long deltaMillis = currentTime - lastScanTime;
        LogFacade.logInfo("Time from last App Scan in millis: " + deltaMillis);
        if (lastScanTime > 0) {
            LogFacade.logInfo("Last App Scan date: " + utils.formatDate(lastScanTime));
        }

        int hashcode = scannedList.hashCode();
        int lastAppListHash = storage.getLastScannedAppListHash();
        LogFacade.logInfo(String.format("applist old hash: [%s] new hash: [%s]", lastAppListHash, hashcode));

        // first check if the apps installed in the system changed
        if (hashcode != lastAppListHash) {
            // store the latest hash code for applications list
            storage.setLastScannedAppListHash(hashcode);

            LogFacade.logInfo("Should sent applist: true - different hash");
            shouldSend = true;
        } else if (deltaMillis > TimeUnit.DAYS.toMillis(1)) {
            LogFacade.logInfo("Should sent applist: true - time passed");
            shouldSend = true;
        } else {
            LogFacade.logInfo("Should sent applist: false");
        }

        return shouldSend;
    }

    /**
     * Any read or parse failure, including a missing file, gives an empty list instead of an
     * exception.
     */
    public List<AppRecord> getApkList() {
        synchronized (lock) {
            return readAppList("apk_list.json");
        }
    }

    public List<AppRecord> getFirstAppList() {
        synchronized (lock) {
            return readAppList("first_app_list.json");
        }
    }

    public List<AppRecord> getLastScannedList() {
        synchronized (lock) {
            return readAppList("last_scanned_app_list.json");
        }
    }

    /**
     * Linear search of apk_list.json for the first record with the given app ID; returns null when
     * none matches or the file gives an empty list.
     */
    synchronized public AppRecord findApkByAppId(String appid) {
        List<AppRecord> apkList = readAppList("apk_list.json");

        for (AppRecord appRecord : apkList) {
            if (appRecord.getAppID().equals(appid)) {
                return appRecord;
            }
        }

        return null;
    }

    public void stopAlarmScheduling() {
        alarmScheduler.cancelPeriodicJobs();
    }

    /**
     * Only logs and then hands off to alarmScheduler. The logged interval is the constant 86400000
     * ms, one day, and the "next full scan" time is simply now. If date formatting fails, both
     * strings stay null and are logged as such.
     */
    public void startAlarmScheduling() {
        LogFacade.logInfo("Starting alarm manager for apk scanning");

        long lastFullScanTime = storage.getAppListFullScanTime();
        long currentTime = System.currentTimeMillis();

        String currentTimeStr = null;
        String lastFullScanTimeStr = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            currentTimeStr = sdf.format(new Date(currentTime));
            lastFullScanTimeStr = sdf.format(new Date(lastFullScanTime));
        } catch (Exception e) {
            LogFacade.logError("Failed to format dates", e);
        }
        LogFacade.logInfo(String.format("Start scheduling applist service interval: %s, next full scan at: %s", 86400000L, currentTimeStr));

        if (lastFullScanTime > 0) {
            LogFacade.logInfo(String.format("Previous full scan was at %s", lastFullScanTimeStr));
        }

        alarmScheduler.schedulePeriodicJob();
    }

    public void unregisterReceivers() {
        ApiProxy.unRegisterApkUpdateReceiver(context, utils);
        LogFacade.logInfo("Unregistered app receivers");
    }

    public void registerReceivers() {
        ApiProxy.registerApkUpdateReceiver(context, utils);
        LogFacade.logInfo("Registered app receiver");
    }

    /**
     * Every exception, whether from storage, Gson or validation, collapses to a fresh empty
     * LinkedList, so callers never see a failed read.
     */
    private List<AppRecord> readAppList(String fileName) {
        List<AppRecord> list;

        try {
            String fileContent = readFile(fileName);
            list = parseAppList(fileContent);
        } catch (Exception ignored) {
            LogFacade.logInfo("Assuming " + fileName + " is empty, starting all over again");
            list = new LinkedList<>();
        }

        return list;
    }

    public String readFile(String fileName) throws IOException {
        return storage.readFileContent(fileName);
    }

    /**
     * Null content gives an empty list; otherwise the JSON is parsed as a list of AppRecord and
     * checked by validateAppList.
     */
    private List<AppRecord> parseAppList(String fileContent) {
        List<AppRecord> appListRecord = new LinkedList<>();

        if (null != fileContent) {
            Type listType = new TypeToken<List<AppRecord>>() {
            }.getType();
            appListRecord = gson.fromJson(fileContent, listType);
            appListRecord = validateAppList(appListRecord);
        }

        return appListRecord;
    }

    /**
     * Returns "NA" when the package info cannot be read; the value feeds both the comparison key
     * and the record.
     */
    private String getAppVersion(ApplicationInfo app) {
        String appVersion = "NA";

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(app.packageName, 0);
            appVersion = ClientVersionUtil.formatClientVersion(packageInfo.versionName, packageInfo.versionCode);
        } catch (Exception e) {
            LogFacade.logWarning("Unable to read package name for " + app.name);
        }

        return appVersion;
    }

    /**
     * Same format as getAppVersion, but read from an apk file on disk instead of an installed
     * package.
     */
    private String getArchiveVersion(String publicDir, String name) {
        String appVersion;

        try {
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(publicDir, 0);
            appVersion = ClientVersionUtil.formatClientVersion(packageInfo.versionName, packageInfo.versionCode);
        } catch (Exception e) {
            LogFacade.logWarning("Unable to read package name for " + name);
            appVersion = "NA";
        }

        return appVersion;
    }

    /**
     * Returns "unknown" when PackageManager gives no label.
     */
    private String getAppLabel(ApplicationInfo app) {
        CharSequence cs = packageManager.getApplicationLabel(app);
        return null == cs ? "unknown" : cs.toString();
    }

    /**
     * The archive's ApplicationInfo gets its source paths set so that loadLabel can load resources
     * from that file. A null result from getPackageArchiveInfo is not handled here and throws to
     * the caller.
     */
    private String getArchiveLabel(String fileName) {
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(fileName, 0);
        packageInfo.applicationInfo.sourceDir = fileName;
        packageInfo.applicationInfo.publicSourceDir = fileName;
        String s = (String) packageInfo.applicationInfo.loadLabel(packageManager);
        return null == s ? "unknown" : s;
    }

    /**
     * Returns null when the package is not installed or its label cannot be read.
     */
    public String getAppName(String packageName) {
        String appName = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
            LogFacade.logWarning("Cannot find app name for " + packageName);
        }
        return appName;
    }

    @SuppressLint("DefaultLocale")
    private List<CertDetails> getCertificates(ApplicationInfo app, boolean calcSha) {
        List<CertDetails> result = new ArrayList<>();

        try {
            PackageInfo packageInfo;
            if (calcSha) {
                packageInfo = packageManager.getPackageArchiveInfo(app.publicSourceDir, PackageManager.GET_SIGNATURES);
            } else {
                packageInfo = packageManager.getPackageInfo(app.packageName, PackageManager.GET_SIGNATURES);
            }

            Signature[] signatures = packageInfo.signatures;

            if (signatures != null) {
                for (Signature signature : signatures) {
                    //read the certificate.
                    byte[] certAsBytes = signature.toByteArray();

                    ByteArrayInputStream in = new ByteArrayInputStream(certAsBytes);

                    CertificateFactory cf = null;
                    try {
                        cf = CertificateFactory.getInstance("X509");
                    } catch (CertificateException e) {
                        LogFacade.logError("could not obtain certificate fingerprint for app: " + app.packageName, e);
                    }

                    if (null != cf) {
                        try {
                            for (Certificate cert : cf.generateCertificates(in)) {
                                //get the certificate fingerprint.
                                try {
                                    byte[] publicKey = MessageDigest.getInstance("SHA1").digest(cert.getEncoded());
                                    StringBuilder hexString = new StringBuilder();
                                    for (byte aPublicKey : publicKey) {
                                        // Adding 0x100 gives a value from 0x100 to 0x1FF, so the
                                        // hex string always has three digits and substring(1)
                                        // keeps two: byte 0x0A gives 266, then "10a", then "0a".
                                        String appendString = Integer.toString((aPublicKey & 0xff) + 0x100, 16).substring(1);
                                        if (appendString.length() == 1) {
                                            hexString.append("0");
                                        }
                                        hexString.append(appendString);
                                    }

                                    // Certificates that are not X509Certificate instances are
                                    // hashed but not added.
                                    if (cert instanceof X509Certificate) {
                                        X509Certificate x509Cert = (X509Certificate) cert;
                                        result.add(new CertDetails(hexString.toString().toUpperCase(),
                                                x509Cert.getIssuerDN().toString(),
                                                x509Cert.getSubjectDN().toString(),
                                                x509Cert.getNotBefore(),
                                                x509Cert.getNotAfter(),
                                                x509Cert.getSerialNumber().toString(),
                                                x509Cert.getVersion()));
                                    }
                                } catch (NoSuchAlgorithmException e) {
                                    LogFacade.logError("could not obtain certificate fingerprint for app: " + app.packageName, e);
                                } catch (CertificateEncodingException e) {
                                    LogFacade.logError("could not obtain certificate fingerprint for app: " + app.packageName, e);
                                }
                            }
                        } catch (CertificateException e) {
                            LogFacade.logError("could not obtain certificate fingerpring for app: " + app.packageName, e);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogFacade.logError("could not obtain certificate fingerpring for app: " + app.packageName, e);
        }

        return result;
    }

    /**
     * Returns null when the path fails utils.isFilePathValid; the hash itself comes from
     * utils.calculateSHA256.
     */
    private String calculateSha(String fullPath) {
        String sha = null;

        // check the file name is safe
        if (utils.isFilePathValid(fullPath)) {
            File file = new File(fullPath);
            sha = utils.calculateSHA256(file);
        }

        return sha;
    }

    /**
     * When a valid path names a missing file, one swap is made between the "-1.apk" and "-2.apk"
     * suffixes, for example base-1.apk becomes base-2.apk. The swapped path is returned without
     * checking that it exists, and all other paths come back unchanged.
     */
    public String resolveApkPath(String fullPath) {

        if (utils.isFilePathValid(fullPath)) {
            File file = new File(fullPath);
            if (!file.exists()) {
                // let's try to remedy
                if (fullPath.contains("-1.apk")) {
                    fullPath = fullPath.replace("-1.apk", "-2.apk");
                } else if (fullPath.contains("-2.apk")) {
                    fullPath = fullPath.replace("-2.apk", "-1.apk");
                }
            }
        }

        return fullPath;
    }

    /**
     * Returns 0 when the package is not installed, for example for an archive that was never
     * installed.
     */
    private long getFirstInstallTime(String packageName) {
        long firstInstallTime = 0;

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            LogFacade.logInfo("Package not found, setting default install time");
        }

        return firstInstallTime;
    }

    /**
     * Same lookup as getFirstInstallTime, but it returns lastUpdateTime, and 0 when the package is
     * missing.
     */
    public long getLastUpdateTime(String packageName) {
        long lastUpdateTime = 0;

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            LogFacade.logWarning("Package not found, setting default update time");
        }

        return lastUpdateTime;
    }

    /**
     * Only the first element is checked: a null name there throws away the whole list, while later
     * elements are never checked.
     */
    private List<AppRecord> validateAppList(List<AppRecord> appListRecord) {
        if (appListRecord.size() > 0) {
            if (appListRecord.get(0).getName() == null) {
                LogFacade.logWarning("Json is malformed");
                appListRecord = new LinkedList<>();
            }
        }

        return appListRecord;
    }

    /**
     * Each given app is matched against the temp list by name, version and package; the matched
     * copy is deleted when its path is valid and its entry is dropped. The list is saved once
     * after the loop, and a save failure is only logged.
     */
    public void removeApps(Collection<AppRecord> appNames) {
        try {
            List<AppRecord> tempFilesWrapper = getTempApkList();
            for (final AppRecord appInfo : appNames) {
                AppRecord relevantTempFile = (AppRecord) CollectionUtils.find(tempFilesWrapper, new NameVersionMatcher(appInfo));
                if (relevantTempFile != null) {
                    // Remove rec from wrapper list.
                    String apkLocation = relevantTempFile.getApkLocation();
                    String path = apkLocation;
                    if (utils.isFilePathValid(path)) {
                        File file = new File(path);
                        LogFacade.logInfo("Deleting " + file.getPath());
                        file.delete();
                    }
                    tempFilesWrapper.remove(relevantTempFile);
                }
            }

            saveTempApkList(tempFilesWrapper);
        } catch (IOException e) {
            LogFacade.logError("removeTempIfExist", e);
        }
    }

    /**
     * Requires the record's name, version and package name to be non-null, since equals is called
     * on them.
     */
    private final class NameVersionMatcher implements Predicate {
        private final AppBasicInfo info;

        private NameVersionMatcher(AppBasicInfo info) {
            this.info = info;
        }

        @Override
        public boolean evaluate(Object that) {
            AppRecord rec = (AppRecord) that;
            return rec.getName().equals(info.getName()) &&
                    rec.getVersion().equals(info.getVersion()) &&
                    rec.getPackageName().equals(info.getPackageName());
        }
    }

    /**
     * Matches on app ID only; used by addApp to avoid duplicate temp entries.
     */
    private final class AppIdMatcher implements Predicate {
        private final String appId;

        private AppIdMatcher(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean evaluate(Object that) {
            AppRecord rec = (AppRecord) that;
            return rec.getAppID().equals(appId);
        }
    }

    /**
     * If the copy fails nothing changes. Otherwise the caller's record is pointed at the copy and
     * timestamped, and it is appended only when no entry with the same app ID exists, in which
     * case the stored list keeps the older entry.
     */
    public void addApp(AppRecord appRecord) {
        File tempFile = copyApkToTemp(appRecord);
        if (tempFile != null) {
            appRecord.setApkLocation(tempFile.getPath());
            appRecord.setTempCopyTime(System.currentTimeMillis());
            String appId = appRecord.getAppID();
            List<AppRecord> tempList = getTempApkList();

            // Check that the app was not already added, if not add it to the temp list
            AppRecord fromTempList = (AppRecord) CollectionUtils.find(tempList, new AppIdMatcher(appId));

            if (fromTempList == null) {
                tempList.add(appRecord);
            }

            try {
                saveTempApkList(tempList);
            } catch (IOException e) {
                LogFacade.logError("Error updating apk list", e);
            }
        }
    }

    /**
     * Returns null when the path is invalid, the file can neither be read nor found, or the copy
     * throws. An existing copy with the same app ID is overwritten.
     */
    private File copyApkToTemp(AppRecord appInfo) {
        LogFacade.logInfo("AppList#copyApkToTemp appInfo: " + appInfo.toString());
        File dest = null;

        String apkLocation = appInfo.getApkLocation();
        if (utils.isFilePathValid(apkLocation)) {
            File file = new File(apkLocation);

            if (file.canRead() || file.exists()) {
                try {
                    // The app ID (the apk's sha256) names the copy, so different apks never share a
                    // destination, and clear() finds the copy under its app ID.
                    dest = new File(getTempDirPath() + appInfo.getAppID() + ".apk");
                    FileUtils.copyFile(file, dest);
                } catch (IOException e) {
                    LogFacade.logError("AppList#copyApkToTemp", e);
                    dest = null;
                }
            }
        }

        return dest;
    }

    /**
     * Ends with a separator so that callers can append a file name directly.
     */
    public String getTempDirPath() {
        return storage.getFilesDirectory() + File.separator + "temp_dir" + File.separator;
    }

    /**
     * The read is guarded by the instance monitor; saveTempApkList takes no lock at all.
     */
    public synchronized List<AppRecord> getTempApkList() {
        return readAppList("temp_apk_list.json");
    }

    public void saveTempApkList(List<AppRecord> list) throws IOException {
        LogFacade.logInfo("AppList#storeTemporaryApkList size: " + list.size());
        String json = gson.toJson(list);
        storage.writeFileContent("temp_apk_list.json", json);
    }

    @Override
    public void clear() {
        LogFacade.logInfo("clearData - app_change table rows older than 24 hours");
        try {
            appChangeTable.deleteAll();
        } catch (Exception e) {
            LogFacade.logError("Got the following error when trying to delete old records from app_change table", e);
        }
    }

    /**
     * Called once for each record that processApp builds successfully, with that record.
     */
    public interface AppProcessListener {
        void onAppProcessed(AppBasicInfo targetInstalledApp);
    }

}
