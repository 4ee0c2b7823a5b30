/*
 * Decides which detected threat app, if any, should raise the alert screen, and remembers which
 * apps were already alerted in a private SharedPreferences file keyed by a hash of each app's id
 * and path. showMaliciousAppPopup and checkNewMaliciousApp both go through findAlertableModel,
 * which loads the models for the given type and hands them to pickModelToAlert. That call records
 * every model not seen before, so it changes stored state even when no popup follows.
 * forgetUninstalledApps removes entries from the same file so that a reinstalled app can alert
 * again, and both methods that touch the file need a non-null Context.
 */
package com.velrino.zonealarm.mobilesecurity.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.Activities.AlertActivity;
import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.Model.appsinstalledchange.AppCollectionChangeData;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorUtils;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MaliciousAppPopup {

    /**
     * Keys each result by its path, so if two results share a path the later one in the list wins.
     * fromIterable without a scheduler emits on the calling thread during subscribe, so the map is
     * complete before dispose and return.
     */
    public static HashMap<String, AppScanResult> buildAppMap(List<AppScanResult> appList) {

        HashMap<String, AppScanResult> map = new HashMap<String, AppScanResult>();

        io.reactivex.Observable.fromIterable(appList).subscribe(model -> putModel(map, model)).dispose();

        return map;
    }

    private static void putModel(HashMap<String, AppScanResult> map, AppScanResult model) {
        AppScanResult replaced = map.put(model.getPath(), model);
    }

    /**
     * The context comes from the AppUtils singleton; if the singleton or its context is missing,
     * the call logs the caller tag and shows nothing.
     */
    public static void showMaliciousAppPopup(int type, String callerLog) {
        AppUtils appUtils = AppUtils.getInstance();
        Context context = null;

        if (appUtils != null && appUtils.getContext() != null) {
            context = appUtils.getContext();
        } else {
            AppLogger.warn("Can't display 'malicious app popup' - context is null (" + callerLog + ")");
            return;
        }

        AppScanResult maliciousModelToAlert = findAlertableModel(type, context);

        if (maliciousModelToAlert != null) {
            showAlertActivity(maliciousModelToAlert, context);
        }
    }

    /**
     * Runs the same lookup as showMaliciousAppPopup but only logs. Because pickModelToAlert stores
     * every new model it sees, a call here marks those models as alerted, and they will not raise
     * a popup on a later call.
     */
    public static void checkNewMaliciousApp(int type, String callerLog) {

        AppUtils appUtils = AppUtils.getInstance();
        Context context = null;

        if (appUtils != null) {
            context = appUtils.getContext();
        }

        if (context == null) {
            AppLogger.warn("Can't search in alerted list (context is null!) (2)");
        }
        else {
            AppScanResult maliciousModelAlreadyReturned = findAlertableModel(type, context);

            if (maliciousModelAlreadyReturned != null) {
                AppLogger.info("New malicious app found. Update db (" + callerLog + ")");
            }
        }
    }

    private static AppScanResult findAlertableModel(int type, Context context) {
        AppScanResult maliciousModelToAlert = null;

        if (context == null) {
            AppLogger.warn("Can't search in alerted list (context is null!) (1)");
            return maliciousModelToAlert;
        }

        List<AppScanResult> maliciousModelList = loadMaliciousModels(type);
        AppLogger.info("Amount of malicious models to be saved in popuped-apps = " + maliciousModelList.size());

        if (!maliciousModelList.isEmpty()) {
            maliciousModelToAlert = pickModelToAlert(maliciousModelList, context);
        }

        return maliciousModelToAlert;
    }

    /**
     * Type 1 takes the threat list from ThreatFactorUtils, and the fresh ArrayList is then
     * discarded; any other value uses the keys of the SecurityStatusManager status map.
     */
    public static List<AppScanResult> loadMaliciousModels(int type) {

        List<AppScanResult> mModelsList = new ArrayList<>();

        if (type == 1) {
            mModelsList = ThreatFactorUtils.getThreatApplicationsFromTFDetails();
        } else {
            mModelsList.addAll(SecurityStatusManager.getInstance().getAllAppStatusMap(false).keySet());
        }

        return mModelsList;
    }

    public static void showAlertActivity(AppScanResult malicious, Context context) {
        // Only one alert may be pending at a time. The pending type is set to 2 before the
        // activity starts, so a second call made before AlertActivity clears it is dropped.
        if (!AlertActivity.hasPendingType()) {
            Intent intent = new Intent(context, AlertActivity.class);
            intent.putExtra("threat_app_model", malicious);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may be an application context
            // rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AlertActivity.setPendingType(2);
            context.startActivity(intent);
        }
    }

    /**
     * Skips models whose key is already stored and picks the first new one; a later model with
     * status 1 replaces a pick with status 2. Example: new models A (status 2), B (status 1) and C
     * (status 2) yield B, and keys for all three are written.
     */
    public static AppScanResult pickModelToAlert(List<AppScanResult> maliciousModelList, Context context) {

        final String SP_NAME = "com.velrino.zonealarm.mobilesecurity.lacoon.mitm.malicious_model_popuped_sdk";

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Set<String> alreadyAlertedApps = sp.getAll().keySet();
        AppLogger.info("Amount of malicious models already saved in popuped-apps = " + alreadyAlertedApps.size());

        AppScanResult maliciousModelToAlert = null;

        for (AppScanResult lac : maliciousModelList) {
            String key = null;
            try {
                // A model whose key can't be computed is logged and skipped, so it is neither
                // picked nor stored.
                key = computeModelId(lac);

                if (alreadyAlertedApps.contains(key)) {
                    continue;
                }

                if (maliciousModelToAlert == null) {
                    maliciousModelToAlert = lac;
                }
                // a model with status 1 replaces an earlier pick with status 2
                else if (maliciousModelToAlert.getStatus() == 2 && lac.getStatus() == 1) {
                    maliciousModelToAlert = lac;
                }

                editor.putBoolean(key, true);

            } catch (Exception e) {
                AppLogger.error("Can't calculate app-model-identifier (1)", e);
                if (AppUtils.isCrashlyticsEnabled()) {
                    Crashlytics.log("Model = " + lac.getAppId());
                    Crashlytics.logException(e);
                }
            }
        }

        //add all apps to the alerted list
        if (maliciousModelToAlert != null) {
            // The commit happens only when something new was picked, which is exactly when at
            // least one key was put.
            editor.commit();
            AppLogger.info("Amount of malicious models after combine 'already known apps' and 'new ones' = " + sp.getAll().size());
        } else {
            AppLogger.info("No new malicious models to store");
        }

        //make sure we finished the first app scan cycle.
        GallarixSdkManager sdkManager = GallarixSdkManager.getInstance();
        // Keys are already committed at this point. Models seen before the first scan finishes are
        // therefore stored as alerted but return null, and they never pop up later.
        if (!sdkManager.isFirstScanCompleted()) {
            maliciousModelToAlert = null;
        }

        return maliciousModelToAlert;
    }

    /**
     * Only change entries of type "app" are considered, and keys that aren't stored are left
     * alone. The editor is committed even when nothing was removed.
     */
    public static void forgetUninstalledApps(List<AppCollectionChangeData> uninstalledApps, Context context) {

        final String SP_NAME = "com.velrino.zonealarm.mobilesecurity.lacoon.mitm.malicious_model_popuped_sdk";

        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        for (AppCollectionChangeData changeData : uninstalledApps) {
            if ("app".equals(changeData.getType())) {
                String packageName = changeData.getPackageName();
                try {
                    String key = computeIdentifier(packageName, changeData.getAppId());
                    if (sp.contains(key)) {
                        AppLogger.info("Remove " + packageName + " application from Alerted List (will rise popup next time the app will be installed)");
                        editor.remove(key);
                    }
                } catch (Exception e) {
                    AppLogger.error("Can't calculate app-model-identifier (2)", e);
                    if (AppUtils.isCrashlyticsEnabled()) {
                        Crashlytics.log("Model = " + packageName);
                        Crashlytics.logException(e);
                    }
                }
            }
        }

        editor.commit();
        AppLogger.info("Amount of malicious models after app's uninstall = " + sp.getAll().size());
    }

    private static String computeModelId(AppScanResult lac) throws UnsupportedEncodingException, NoSuchAlgorithmException {
            return computeIdentifier(lac.getAppId(), lac.getPath());
    }

    /**
     * The two strings are joined with no separator before hashing, so the key depends only on the
     * combined string. computeModelId passes the app id first, then the path.
     */
    private static String computeIdentifier(String packageName, String appId) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return AppUtils.sha1Hex(packageName + appId);
    }

}
