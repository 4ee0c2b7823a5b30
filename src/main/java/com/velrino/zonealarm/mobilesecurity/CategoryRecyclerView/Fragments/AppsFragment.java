/*
 * Builds the apps category screen as a list of Category rows. The rows cover flagged installed
 * apps, ransomware gathered into one group row, and either flagged APK files or a
 * storage-permission row, plus summary rows when nothing is flagged; the list goes to the base
 * class through showItems. Row buttons open the system uninstall screen, the app-details screen or
 * a remove-APK dialog. The outcome comes back through onActivityResult or the dialog's callback,
 * and both rebuild the rows and tell the callback that threats changed. A package or APK passed to
 * newInstance is acted on once, right after the first build in onCreateView.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrino.zonealarm.mobilesecurity.Activities.AlertActivity;
import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Apps.AppThreatManager;
import com.velrino.zonealarm.mobilesecurity.Apps.PackageHelper;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.AppRow;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.Category;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.IconRow;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.RowBuilder;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.TextSubRow;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorUtils;
import com.velrino.zonealarm.mobilesecurity.Notifications.ApkThreatNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.PermissionRequests;
import com.velrino.zonealarm.mobilesecurity.util.UiUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.megafon.antivzlom.R;

public class AppsFragment extends CategoryBaseFragment {
    private static final String TAG = AppsFragment.class.getSimpleName();
    /**
     * Used for the app-details screen that opens for system packages; onActivityResult then checks
     * whether the package became disabled.
     */
    private int uninstallRequestCode = 1000;
    /**
     * Used for the ACTION_DELETE screen that opens for other packages; onActivityResult then
     * checks whether the package is gone.
     */
    private int removeRequestCode = 1001;
    private PackageHelper appStatusManager;
    /**
     * Set just before either screen starts, so onActivityResult knows which package to check.
     */
    private String pendingUninstallPackage = null;
    private static String packageExtraKey = "PACKAGE_TO_UNINSTALL";
    private static String apkExtraKey = "APK_TO_REMOVE";
    /**
     * Read from the arguments in onCreate and cleared by applyPendingAction once it has been
     * handled.
     */
    private String pendingPackage;
    private String pendingApk;

    @BindView(R.id.noThreatsFirstTitle)
    TextView noThreatsFirstTitle;
    @BindView(R.id.noThreatsSecondTitle)
    TextView noThreatsSecondTitle;


    /**
     * Either value may be null. If both are set, only the package is handled.
     */
    public static AppsFragment newInstance(String pendingPackage, String pendingApk) {
        AppsFragment fragment = new AppsFragment();

        Bundle args = new Bundle();
        args.putString(packageExtraKey, pendingPackage);
        args.putString(apkExtraKey, pendingApk);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            pendingPackage = getArguments().getString(packageExtraKey);
            pendingApk = getArguments().getString(apkExtraKey);
        }

        // The same screen id 8 is passed to trackScreen and trackEvent in this class.
        categoryId = 8;
        TextSubRow.loadDimensions(activity);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        appStatusManager = PackageHelper.getInstance();
        displayMode = 0;
        final View view = inflater.inflate(R.layout.my_apps_fragment, container, false);
        ButterKnife.bind(this, view);

        SlidingUpPanelLayout slidingPanel = activity.getSlidingPanel();
        if (slidingPanel != null) {
            slidingPanel.setDragView(dragView);
        }

        // Rows animate only when AlertActivity.hasPendingType() is false. The build must finish
        // before applyPendingAction so the list already exists under the uninstall screen or
        // dialog.
        refresh(!AlertActivity.hasPendingType());
        applyPendingAction();

        AnalyticsRegistry.getInstance().trackScreen(8, activity.getAnalyticsSource());

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        categoryHeaderTextView.setText(activity.getResources().getString(R.string.my_apps_inner));
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.info(TAG + " - onResume");
    }

    // type 2: summary of apk files, type 1: summary of installed apps
    private Category createSummaryRow(int type, int safeItemsCount) {
        // Type 1 summarises installed apps and type 2 summarises APK files; any other type returns
        // null. For example, with 40 installed apps and safeItemsCount 2, the safe_apps_title
        // string is formatted with 40 and 42.
        String summaryTitle = "";
        String safeAnalysis = "";
        if (type == 2) {
            int totalApk = AppThreatManager.getInstance().getScanCount();
            if (safeItemsCount > 0) {
                safeAnalysis = String.format(activity.getResources().getString(R.string.safe_apps_analysis), safeItemsCount);
                summaryTitle = String.format(activity.getResources().getString(R.string.safe_apk_files_title), totalApk, (totalApk + safeItemsCount));
            } else {
                // With no count passed in, the text depends on the APK scan count alone: 0 gives
                // the none-found texts, 1 gives the single-file texts, and larger counts format
                // all_apk_files_safe_title with that count.
                if (totalApk == 0) {
                    summaryTitle = activity.getResources().getString(R.string.no_apk_found_title);
                    safeAnalysis = activity.getResources().getString(R.string.no_apk_found_analysis);
                } else if (totalApk == 1) {
                    summaryTitle = activity.getResources().getString(R.string.single_apk_file_safe_title);
                    safeAnalysis = activity.getResources().getString(R.string.single_safe_apk_file_analysis);
                } else {
                    summaryTitle = String.format(activity.getResources().getString(R.string.all_apk_files_safe_title), totalApk);
                    safeAnalysis = activity.getResources().getString(R.string.all_safe_apk_files_analysis);
                }
            }
        } else if (type == 1) {
            int totalApp = AppThreatManager.getInstance().getInstalledAppsCount();
            if (safeItemsCount > 0) {
                safeAnalysis = String.format(activity.getResources().getString(R.string.safe_apps_analysis), safeItemsCount);
                summaryTitle = String.format(activity.getResources().getString(R.string.safe_apps_title), totalApp, (totalApp + safeItemsCount));
            } else {
                safeAnalysis = activity.getResources().getString(R.string.all_safe_apps_analysis);
                summaryTitle = String.format(activity.getResources().getString(R.string.all_apps_safe_title), totalApp);
            }
        } else {
            return null;
        }

        AppRow summaryRow = AppRow.createTitle(summaryTitle, activity.getApplicationContext());
        summaryRow.addRow(RowBuilder.create(summaryRow, safeAnalysis));
        return summaryRow;
    }

    private Category createRansomwareRow() {
        AppRow ransomwareSubRow = AppRow.createTitle(getString(R.string.ransomeware_safe_title), activity);
        ransomwareSubRow.addRow(RowBuilder.create(ransomwareSubRow, getString(R.string.ransomeware_analyze_description)));
        return ransomwareSubRow;
    }

    /**
     * The result is ordered top to bottom as follows: the privacy row, then the files summary,
     * then the apps summary, then the ransomware-safe row, then the ransomware group row, then app
     * rows sorted by name, then file rows sorted by name. Each one appears only when its condition
     * holds.
     */
    protected ArrayList<Category> buildRows() {
        List<AppScanResult> myAppsThreats = ThreatFactorUtils.getThreatApplicationsFromTFDetails();
        Map<AppScanResult, SecurityStatusManager.SecurityStatus> appStatusMap = securityModel.getAppStatusMap(myAppsThreats, true);

        List<IconRow> ransomwareSubRows = new ArrayList<>();
        boolean hasNonSystemRansom = false;
        // This preferences file records, for each scan result path, whether a system-app malware
        // report has already been sent, so each is sent at most once.
        final SharedPreferences preferences = activity.getSharedPreferences("com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.Fragments.sp_name_tracked_system_app_malwares", Context.MODE_PRIVATE);

        // set once any row is not in the safe state, which hides the summary rows
        boolean hasAppSecurity = false;
        List<AppRow> appCategoryRows = new ArrayList<>();
        // When the map is empty these visibilities are left unchanged.
        if (appStatusMap != null && appStatusMap.size() > 0) {

            recyclerView.setVisibility(View.VISIBLE);
            noThreatsFirstTitle.setVisibility(View.GONE);
            noThreatsSecondTitle.setVisibility(View.GONE);

            for (Map.Entry<AppScanResult, SecurityStatusManager.SecurityStatus> entry : appStatusMap.entrySet()) {

                final AppScanResult appResult = entry.getKey();
                SecurityStatusManager.SecurityStatus status = entry.getValue();
                final String packageName = appResult.getAppId();
                boolean isApkSystem = appStatusManager.isSystemApp(packageName);
                final String appName = appStatusManager.getAppLabel(packageName, packageName);
                Drawable appIcon = loadAppIcon(activity.getApplicationContext(), packageName);
                // Shared by the ransomware icon row and the full app row's button. It captures
                // this entry's package name.
                View.OnClickListener onUninstallButtonClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLogger.verbose("Md5: " + appResult.getPath() + ", pkgname: " + appResult.getAppId());
                        AnalyticsRegistry.getInstance().trackEvent(8, "app-" + appResult.getAppId(), "uninstall");
                        uninstallPackage(packageName);
                    }
                };

                // Ransomware entries get no row of their own. They are collected into one group
                // row after the loop and do not set hasAppSecurity here; the group row's status
                // decides that.
                if (appResult.isRansomware()) {
                    ransomwareSubRows.add(new IconRow(appName, appIcon, isApkSystem, onUninstallButtonClick));
                    if (isApkSystem) {
                        recordMalwareSystemApp(preferences, appResult);
                    } else {
                        // If any ransomware package is not a system app, the group row recommends
                        // the ransomware steps; otherwise it recommends the system-app steps.
                        hasNonSystemRansom = true;

                    }
                    continue;
                }

                String subText = getAnalysisText(appResult, isApkSystem);

                String recomText = null;
                String uninstallText = null;
                boolean renable = false;

                // System apps get no uninstall text, so uninstallText stays null, and their
                // re-enable flag is true when the package is disabled. Other apps get uninstall
                // texts.
                if (isApkSystem) {
                    recordMalwareSystemApp(preferences, appResult);
                    recomText = activity.getString(R.string.recommended_steps_system_app);
                    renable = appStatusManager.isDisabled(packageName);

                } else {
                    uninstallText = activity.getString(R.string.uninstall_button);
                    recomText = activity.getString(R.string.uninstall_application);
                }
                AppRow appRow = AppRow.createApp(appName, status.getLevel(), status.getState(), packageName, renable, appIcon);
                RowBuilder builder = RowBuilder.createFull(appRow, subText, recomText, uninstallText, onUninstallButtonClick, null, null);
                applyStatus(builder, status);
                appRow.addRow(builder);
                appCategoryRows.add(appRow);
                // Any app row whose state is not 3 sets hasAppSecurity, which suppresses the
                // summary rows below.
                boolean proAppSecurity = status.getState() == 3;
                if (!hasAppSecurity && !proAppSecurity)
                    hasAppSecurity = true;
            }
        }

        AppRow ransomwareRow = null;
        if (!ransomwareSubRows.isEmpty()) {
            SecurityStatusManager.SecurityStatus status = securityModel.getLockStatus();
            String recomText = activity.getString(hasNonSystemRansom ? R.string.ransomeware_recommended_steps : R.string.recommended_steps_system_app);
            ransomwareRow = AppRow.createTitled(getString(R.string.ransomeware_title), activity, status.getLevel(), status.getState());
            RowBuilder builder = RowBuilder.createSubRows(ransomwareRow, ransomwareSubRows, recomText, null, null);
            applyStatus(builder, status);
            ransomwareRow.addRow(builder);
            // For the ransomware group only state 4 sets the flag, unlike app and file rows, which
            // set it for every state other than 3.
            if (status.getState() == 4) {
                hasAppSecurity = true;
            }
        }

        ArrayList<AppRow> fileCategoryRows = new ArrayList<>();

        Map<AppScanResult, SecurityStatusManager.SecurityStatus> malwareStatusMap = null;
        AppRow privacyRow = null;
        SecurityStatusManager.SecurityStatus privacyStatus = SecurityStatusManager.getInstance().getPrivacyStatus();
        // When the privacy level is non-zero, the storage-permission row replaces the APK file
        // scan. malwareStatusMap then stays null, so there are no file rows and no files summary.
        if (privacyStatus.getLevel() != 0) {
            privacyRow = AppRow.createTitled(getString(R.string.storage_permission_off), activity, privacyStatus.getLevel(), privacyStatus.getState());
            RowBuilder builder = RowBuilder.createFull(privacyRow, getString(R.string.storage_permission_analysis), getString(R.string.storage_permission_recomended), getString(R.string.storage_permission_button), new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The listener given here opens the app's settings screen. The third argument
                    // is null.
                    PermissionRequests.promptStoragePermission(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UiUtils.openAppSettings(getActivity());
                        }
                    }, null);
                }
            }, null, null);

            applyStatus(builder, privacyStatus);
            privacyRow.addRow(builder);
        } else {
            malwareStatusMap = securityModel.getAllAppStatusMap(true);
            if (malwareStatusMap != null && malwareStatusMap.size() > 0) {
                for (Map.Entry<AppScanResult, SecurityStatusManager.SecurityStatus> malwareStatusEntry : malwareStatusMap.entrySet()) {
                    final AppScanResult entryKey = malwareStatusEntry.getKey();
                    SecurityStatusManager.SecurityStatus value = malwareStatusEntry.getValue();

                    // For file entries getAppId holds the file path. Its last segment is used as
                    // the row title, the sort key and the analytics label.
                    final String path = entryKey.getAppId();
                    String analyse = activity.getString(R.string.high_risk_analysis_apk);
                    String recomendation = activity.getString(R.string.remove_apk_file);
                    String btnText = activity.getString(R.string.remove_button);
                    final String fileName = new File(path).getName();

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsRegistry.getInstance().trackEvent(8, "file-" + fileName, "remove");
                            removeApkFile(path);
                        }
                    };

                    AppRow appRow = AppRow.createFile(fileName, value.getLevel(), value.getState(), path, activity.getApplicationContext());
                    RowBuilder builder = RowBuilder.createFull(appRow, analyse, recomendation, btnText, listener, null, null);

                    applyStatus(builder, value);
                    appRow.addRow(builder);

                    boolean proMalwareStature = value.getState() == 3;
                    if (!hasAppSecurity && !proMalwareStature) {
                        hasAppSecurity = true;
                    }

                    fileCategoryRows.add(appRow);
                    AppLogger.verbose(path + " file was added to My App screen");
                }
            }
        }

        // Sorting happens before the ransomware row is inserted at index 0, so that row leads the
        // app rows whatever its name.
        Collections.sort(appCategoryRows, new Category.NameComparator());
        Collections.sort(fileCategoryRows, new Category.NameComparator());

        ArrayList<Category> rows = new ArrayList<>();

        if (ransomwareRow != null) {
            appCategoryRows.add(0, ransomwareRow);
        }

        rows.addAll(appCategoryRows);
        rows.addAll(fileCategoryRows);

        // Each insert goes to index 0, so the row added last ends up first. For example, with no
        // flagged apps and no privacy row, the order is files summary, apps summary, then the
        // ransomware-safe row.
        if (!hasAppSecurity) {

            if (ransomwareSubRows.isEmpty()) {
                rows.add(0, createRansomwareRow());
            }

            //add all apps summary row and files summary row

            rows.add(0, createSummaryRow(1, appStatusMap.size()));

            // The files summary needs the file scan to have run, which happens only when no
            // privacy row exists.
            if (privacyRow == null && malwareStatusMap != null) {
                rows.add(0, createSummaryRow(2, malwareStatusMap.size()));
            }
        }

        // Inserted last, so the privacy row always heads the list when it exists.
        if (privacyRow != null) {
            rows.add(0, privacyRow);
        }

        return rows;
    }

    /**
     * Runs only when crash reporting is enabled. It sends a non-fatal report once per path and
     * stores the flag with commit(), which writes synchronously, so later builds see it.
     */
    private void recordMalwareSystemApp(SharedPreferences preferences, AppScanResult appResult) {
        if (AppUtils.isCrashlyticsEnabled()) {
            String appId = appResult.getPath();
            if (!preferences.getBoolean(appId, false)) {
                //record is system app
                Exception ex = new Exception("Malware System App: " + appResult.getAppId());
                com.crashlytics.android.Crashlytics.logException(ex);
                preferences.edit().putBoolean(appId, true).commit();
            }
        }
    }

    /**
     * The argument is looked up as a package name. A package the PackageManager does not know gets
     * the bundled apkIcon drawable instead.
     */
    private Drawable loadAppIcon(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(appName, 0);
            return appInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getResources().getDrawable(R.drawable.apkIcon);
        }
    }

    @Override
    protected void refresh(boolean animate) {
        ArrayList<Category> rows = buildRows();
        showItems(rows, animate);
    }

    private String getAnalysisText(AppScanResult appResult, boolean isApkSystem) {

        // The text depends only on whether the package is a system app.
        StringBuilder subText = new StringBuilder(isApkSystem ? activity.getString(R.string.high_risk_system_app) : activity.getString(R.string.high_risk_analysis_app));
        return subText.toString();
    }

    /**
     * Handles at most one action per call and clears the field afterwards, so a recreated view
     * does not repeat it.
     */
    private void applyPendingAction() {
        if (pendingPackage != null) {
            uninstallPackage(pendingPackage);
            pendingPackage = null;
        } else if (pendingApk != null) {
            removeApkFile(pendingApk);
            pendingApk = null;
        }
    }

    /**
     * System packages open their app-details settings screen, where the result is judged by the
     * disabled state; other packages open the delete screen. Exceptions, such as having no
     * activity for the intent, are printed and then ignored.
     */
    private void uninstallPackage(String packageName) {

        try {
            if (appStatusManager.isSystemApp(packageName)) {
                try {
                    Intent uninstallIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    uninstallIntent.setData(Uri.parse("package:" + packageName));
                    pendingUninstallPackage = packageName;
                    startActivityForResult(uninstallIntent, uninstallRequestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + packageName));
                    pendingUninstallPackage = packageName;
                    startActivityForResult(intent, removeRequestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not used; the package's real state is checked instead. After the delete
        // screen the rows are rebuilt only if the package is no longer installed, and after the
        // details screen only if it is now disabled.
        if (requestCode == removeRequestCode) {

            if (pendingUninstallPackage != null && !appStatusManager.isInstalled(pendingUninstallPackage)) {
                refresh(false);
                callback.onThreatsChanged();
            }

        } else if (requestCode == uninstallRequestCode) {
            if (pendingUninstallPackage != null && appStatusManager.isDisabled(pendingUninstallPackage)) {
                refresh(false);
                callback.onThreatsChanged();
            }
        }
    }

    @OnClick(R.id.closeCategoryFragment)
    public void closeFragment() {
        // Without a callback the tap does nothing, not even the analytics event.
        if (callback != null) {
            AnalyticsRegistry.getInstance().trackClose();
            callback.closeCategoryScreen();
        }
    }

    private void removeApkFile(String appPath) {
        AppLogger.info("removeApk: " + appPath);
        // The runnable is the dialog's completion action, and the last argument is null.
        UiUtils.showRemoveApkDialog(getActivity(), appPath, new Runnable() {
            @Override
            public void run() {
                // The rebuild touches views and the adapter, so it is posted to the UI thread,
                // while handleAction runs directly in the runnable.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh(false);
                        callback.onThreatsChanged();
                    }
                });
                ZaNotificationManager.getInstance().handleAction(new ApkThreatNotification());
            }
        }, null);
    }
}
