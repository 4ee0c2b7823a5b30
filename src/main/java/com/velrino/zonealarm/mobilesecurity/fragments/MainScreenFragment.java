/*
 * Runs the main status screen: a status circle that starts an animated, staged scan, three
 * category circles with threat badges, and a sliding panel that hosts the device, apps or network
 * detail fragment. A touch on the circle calls startScan, which starts a chain of progress-bar
 * stages and, on a worker thread, a captive-portal check followed by the scan manager's scan. The
 * chain jumps to 100 once both onResult and the foreground broadcast have arrived, and the scan
 * ends in endScan. Cancel, back, pause, a captive portal or a disconnect end it early.
 * updateStatus rebuilds the badges and the safe, low-risk or high-risk look from
 * SecurityStatusManager and the last saved CheckResult. Receivers and outside callbacks raise
 * rescan or refresh dialogs, and the lifecycle methods route deep links, intent extras and pending
 * alerts to a category screen.
 */
package com.velrino.zonealarm.mobilesecurity.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.AnimationState;
import at.grabner.circleprogress.AnimationStateChangedListener;
import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrino.zonealarm.mobilesecurity.Activities.AlertActivity;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.Fragments.AppsFragment;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.Fragments.CategoryBaseFragment;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.Fragments.DeviceFragment;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.Fragments.NetworkFragment;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.CheckResult;
import com.velrino.zonealarm.mobilesecurity.Model.ScanManager;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorConverter;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorDetails;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorUtils;
import com.velrino.zonealarm.mobilesecurity.Notifications.ApkThreatNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.DeviceNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;
import com.velrino.zonealarm.mobilesecurity.callbacks.AnalyticsTracker;
import com.velrino.zonealarm.mobilesecurity.callbacks.ConfigManager;
import com.velrino.zonealarm.mobilesecurity.callbacks.FragmentCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.NetworkCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.ScanHelper;
import com.velrino.zonealarm.mobilesecurity.fragments.Abstract.MainActivityFragment;
import com.velrino.zonealarm.mobilesecurity.lacoon.captive.CaptiveNetworkChecker;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.receivers.ConnectivityChangedReceiver;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.util.TimingConfig;
import com.velrino.zonealarm.mobilesecurity.util.UiUtils;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;
import com.velrino.zonealarm.mobilesecurity.widgets.ViewAnimator;
import com.crashlytics.android.Crashlytics;
import com.skyfishjy.library.RippleBackground;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import ru.megafon.antivzlom.R;

public class MainScreenFragment extends MainActivityFragment implements View.OnTouchListener, FragmentCallback, NetworkCallback, ConfigManager, AnalyticsTracker, ScanHelper, SlidingUpPanelLayout.PanelSlideListener {
    public static final String TAG = "MainScreenFragment";
    @BindView(R.id.sliding_layout)
    SlidingUpPanelLayout mSlider;
    @BindView(R.id.safeRipple)
    RippleBackground safeRipple;
    @BindView(R.id.highRiskRipple)
    RippleBackground highRiskRipple;
    @BindView(R.id.lowRiskRipple)
    RippleBackground lowRiskRipple;
    @BindView(R.id.scanRipple)
    RippleBackground scanRipple;
    @BindView(R.id.statusCircle)
    ImageView statusCircle;
    @BindView(R.id.statusCircleText)
    TextView statusCircleText;
    @BindView(R.id.statusView)
    RelativeLayout statusView;
    @BindView(R.id.statusViewParentLayout)
    RelativeLayout statusViewParentLayout;
    @BindView(R.id.deviceCircle)
    View deviceCategory;
    @BindView(R.id.appsCircle)
    View appsCategory;
    /**
     * Found inside appsCategory's view by setupCategoryViews, and updateStatus fills it from the
     * app threat counters, so the number shown on the apps circle comes from app statuses.
     */
    TextView deviceBadge;
    @BindView(R.id.networkCircle)
    View networkCategory;
    /**
     * Badge inside networkCategory's view; updateStatus fills it from the network counters built
     * from the last CheckResult and the web protection status.
     */
    TextView networkBadge;
    /**
     * Found inside deviceCategory's view by setupCategoryViews; updateStatus fills it from the
     * device counters (MITM, device, usage access, overlay and service status).
     */
    TextView appsBadge;
    @BindView(R.id.progressbar)
    CircleProgressView progressBar;
    @BindView(R.id.progressbarView)
    FrameLayout progressbarView;
    @BindView(R.id.message)
    TextView message;
    @BindView(R.id.lastTime)
    TextView lastTime;
    @BindView(R.id.cancelScan)
    Button cancelScanTV;
    @BindView(R.id.bottomLinearLayout)
    LinearLayout bottomLinearLayout;
    /**
     * Assigned in onCreateView; the receivers, scan methods and lifecycle callbacks that read it
     * all run after that point.
     */
    private SharedPreferences preferences;
    /**
     * Created at the end of onCreateView; updateStatus, endScan and the open*Screen methods query
     * it for finished, alert and progress state.
     */
    private ScanManager scanManager;
    /**
     * True from showScanningUi until showScanFinishedUi; while it is set, onTouch ignores the
     * status circle so a second scan cannot start from a tap.
     */
    private boolean scanInProgress = false;
    /**
     * Set by showScanFinishedUi and cleared by showScanningUi; the idle handler checks it so that
     * no stage of the progress chain advances after the scan has ended.
     */
    private boolean scanCompleted = false;
    /**
     * One of the two conditions markResultsReceived waits on: set in startScan, cleared when
     * foregroundScanReceiver fires or when endScan resets state.
     */
    private boolean waitingForForegroundResult = false;
    /**
     * The other condition markResultsReceived waits on: set in startScan and cleared by onResult,
     * which also uses it to decide whether to record backgroundScanPending.
     */
    private boolean manualScanActive = false;
    /**
     * Network result taken from the foreground broadcast; endScan saves it when non-null and then
     * clears it, and updateStatus reads the saved copy through CheckResult.getLast rather than
     * this field.
     */
    private CheckResult checkResult = null;
    /**
     * Recorded by onResult during a manual scan; when true, endScan skips the toast about the
     * background app scan still running.
     */
    private boolean backgroundScanPending = false;
    /**
     * Held while markResultsReceived sets allResultsReceived and while the idle handler calls
     * animateProgressBar, so the results flag is not set in the middle of a stage decision.
     */
    private Object resultLock = new Object();
    private int statusTranslationFactor = 0;
    /**
     * Target scale of the status circle while scanning, read from a float dimension resource in
     * onCreateView; -1 until then.
     */
    private float scanningScale = -1;
    /**
     * Set on ANIMATING and consumed on the next IDLE, so an IDLE with no animation before it does
     * not advance the stage chain.
     */
    boolean progressAnimating = false;
    /**
     * Drives the scan progress: each time a stage animation finishes, the next stage is started,
     * and when animateProgressBar reports the chain is done the scan ends as completed (not
     * canceled) with a vibration.
     */
    private AnimationStateChangedListener animationStateListener = new AnimationStateChangedListener() {
        @Override
        public void onAnimationStateChanged(AnimationState state) {

            AppLogger.verbose("State - " + state);
            if (state.equals(AnimationState.ANIMATING)) {
                progressAnimating = true;
            } else if (state.equals(AnimationState.IDLE)) {
                if (progressAnimating && !scanCompleted) {
                    progressAnimating = false;
                    synchronized (resultLock) {
                        if (animateProgressBar()) {
                            endScan(false, true);
                        }
                    }
                }
            }
        }
    };
    /**
     * Last value reported by the progress bar; it is the start point of the final jump to 100 once
     * all results are in, and -1 when no scan is running.
     */
    private float currentProgressValue = -1.0f;
    private CircleProgressView.OnProgressChangedListener progressListener = new CircleProgressView.OnProgressChangedListener() {
        @Override
        public void onProgressChanged(float value) {
            currentProgressValue = value;
        }
    };
    /**
     * True from a startScan that found a network until endScan; the lifecycle and dialog code
     * check it to avoid interrupting or refreshing during a scan.
     */
    private boolean scanActive = false;
    /**
     * Stage of the progress chain: -1 idle, 0 just started, 1 to 3 for the middle segments, 4 once
     * the bar is heading to 100; the next idle at stage 4 ends the scan.
     */
    private int scanStage = -1;
    /**
     * Static, so the value loaded by one instance in onCreateView is shared by every instance;
     * used by updateMessageScale.
     */
    private static float titleTranslationY;
    /**
     * Which category fragment is in the panel: -1 none, 0 device, 1 apps, 2 network; restoreScreen
     * reopens it and a collapsed panel resets it to -1.
     */
    public int selectedScreen = -1;
    /**
     * The single network-changed dialog; showNetworkChangedDialog only builds a new one when this
     * is null or no longer showing, so repeated events never stack dialogs.
     */
    private AlertDialog alertDialog = null;
    /**
     * State codes passed to animateScanState for the scanning and results transitions; 0 is the
     * press state and 3 the release when no network is found.
     */
    private int scanningState = 1;
    private int resultsState = 2;
    /**
     * When the network check reports an invalid state, asks for a rescan (dialog type 1) unless
     * the first scan is running; the preference defaults to true, so nothing is shown until
     * endScan has written false. A valid state instead closes any open dialog.
     */
    private BroadcastReceiver backgroundMitmReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!CaptiveNetworkChecker.isNetworkStateValid(activity, true)) {
                if (!preferences.getBoolean("sp_first_scan_running", true)) {
                    onNetworkChanged(1);
                }
            } else {
                dismissDialog(alertDialog);
            }
        }
    };
    /**
     * One-shot: it unregisters itself first, having been registered by startForegroundScan just
     * before the scan started. The payload is kept only if a manual scan still waits for it; the
     * waiting flag is cleared whether or not a result was read, so markResultsReceived can
     * complete.
     */
    private BroadcastReceiver foregroundScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.info("foregroundScanReceiver.onReceive");

            activity.unregisterReceiver(foregroundScanReceiver);
            if (waitingForForegroundResult) {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        try {
                            checkResult = (CheckResult) extras.getSerializable("CHECK_RESULT");
                            AppLogger.info("MainScreenFragment, got valid network checkResult");
                        } catch (Exception e) {
                            AppLogger.error("Can't get checkResult", e);
                        }
                    }
                }
            }
            waitingForForegroundResult = false;
            markResultsReceived();
        }
    };
    /**
     * Set by markResultsReceived once both onResult and the foreground broadcast have arrived;
     * animateProgressBar consumes it to jump the bar to 100.
     */
    boolean allResultsReceived = false;
    /**
     * An SDK status change shows the refresh-status dialog (type 3) except during a UI scan, where
     * it is only logged.
     */
    private BroadcastReceiver sdkStatusReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("Range")
        public void onReceive(Context context, Intent intent) {
            AppLogger.info("sdkStatusChangeReceiver.onReceive");
            if (!isScanActive()) {
                onNetworkChanged(3);
            } else {
                AppLogger.info("UI scan is running - don't intervene (sdkStatusChangeReceiver)");
            }
        }
    };

    public MainScreenFragment() {
        scanActive = false;
    }

    /**
     * Attaches an empty arguments bundle so handleDeepLink always finds a bundle to read and
     * reset.
     */
    public static MainScreenFragment newInstance() {
        MainScreenFragment fragment = new MainScreenFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment with the URL filtering singleton, so its alert requests come
        // back as a type 2 network-changed dialog.
        UrlFilteringManager.getInstance().setShowAlertCallback(this::onShowAlertRequested);
    }

    /**
     * Type 2 selects the refresh dialog with the URL filtering title and text.
     */
    private void onShowAlertRequested() {
        // This is a request to show an alert
        onNetworkChanged(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: preferences and scales are loaded before views are bound,
        // ButterKnife.bind must run before any bound view is touched, and the progress listeners
        // are set before any scan can start.
        super.onCreateView(inflater, container, savedInstanceState);
        AppLogger.info("onCreateView");
        preferences = activity.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        scanningScale = loadScanningScale();
        statusTranslationFactor = ScanHelper.getTranslationFactor();
        View view = inflater.inflate(R.layout.main_screen_fragment, container, false);
        ButterKnife.bind(this, view);
        lowRiskRipple.startRippleAnimation();
        highRiskRipple.startRippleAnimation();
        safeRipple.startRippleAnimation();
        scanRipple.startRippleAnimation();

        statusView.setOnTouchListener(this);
        progressBar.setOnAnimationStateChangedListener(animationStateListener);
        progressBar.setOnProgressChangedListener(progressListener);
        collapsePanel();
        mSlider.addPanelSlideListener(this);
        ConnectivityChangedReceiver.setListener(this);
        setupCategoryViews();
        loadTitleTranslationY();
        adjustTrialBannerMargin();

        if (!activity.getSupportActionBar().isShowing()) {
            activity.getSupportActionBar().show();
        }

        scanManager = new ScanManager(activity);
        return view;
    }

    /**
     * Only when the build has a trial and it has not expired: a one-time layout listener raises
     * the status area's bottom margin, and it removes itself in finally so it runs once even if
     * the change throws.
     */
    private void adjustTrialBannerMargin() {

        if (activity.getResources().getBoolean(R.bool.hasTrial) && !LicenseManager.getInstance().isTrialExpired()) {
            statusViewParentLayout.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) statusViewParentLayout.getLayoutParams();
                                mlp.bottomMargin = (int)activity.getResources()
                                        .getDimension(R.dimen.main_fragment_status_view_margin_bottom_while_trial_banner_displayed);
                                statusViewParentLayout.setLayoutParams(mlp);
                            } catch (Exception e) {
                                AppLogger.error("Can't change layout margin dynamically", e);
                                if (AppUtils.isCrashlyticsEnabled()) {
                                    Crashlytics.log("Can't change layout margin dynamically");
                                    Crashlytics.logException(e);
                                }
                            } finally {
                                statusViewParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });

        }
    }

    private void loadTitleTranslationY() {
        titleTranslationY = UiUtils.getFloatResource(activity, R.dimen.main_screen_title_translation_y);
    }

    /**
     * Resolves the dimension into a TypedValue and reads it as a float, so the resource must be
     * declared as a float value, not a dimension with units.
     */
    private float loadScanningScale() {
        TypedValue scale = new TypedValue();
        getResources().getValue(R.dimen.scanning_scale_size, scale, true);
        return scale.getFloat();
    }

    /**
     * Each returned badge is stored in the field named by the assignment, so the apps circle's
     * badge lands in deviceBadge and the device circle's badge in appsBadge; updateStatus feeds
     * them to match.
     */
    private void setupCategoryViews() {
        deviceBadge = setupCategoryView(appsCategory, activity.getString(R.string.my_apps), R.drawable.apps, "myApps", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsRegistry.getInstance().onMyAppsClicked();
                openAppsScreen();
            }
        });
        networkBadge = setupCategoryView(networkCategory, activity.getString(R.string.my_network), R.drawable.network, "myNetwork", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsRegistry.getInstance().onMyNetworkClicked();
                openNetworkScreen();
            }
        });

        appsBadge = setupCategoryView(deviceCategory, activity.getString(R.string.my_device), R.drawable.device, "myDevice", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsRegistry.getInstance().onMyDeviceClicked();
                openDeviceScreen();
            }
        });
    }

    /**
     * A resource flag decides whether the whole circle or only its image takes the click and the
     * content description; either way the circle's badge TextView is returned.
     */
    private TextView setupCategoryView(View view, String title, int drawable, String contentDescription, View.OnClickListener onClickListener) {
        TextView myAppsTitle = view.findViewById(R.id.circleText);
        myAppsTitle.setText(title);
        ImageView imageView = view.findViewById(R.id.categoryImage);
        imageView.setImageResource(drawable);
        if (activity.getResources().getBoolean(R.bool.wholeCategoryShouldBeClickable)) {
            view.setOnClickListener(onClickListener);
            view.setContentDescription(contentDescription);
        } else {
            imageView.setOnClickListener(onClickListener);
            imageView.setContentDescription(contentDescription);
        }

        return (TextView) view.findViewById(R.id.circleBadge);
    }

    private void collapsePanel() {
        mSlider.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Clears the connectivity listener and unregisters the foreground receiver; the
     * IllegalArgumentException thrown when that receiver is not registered is swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.info("onDestroy");
        try {
            ConnectivityChangedReceiver.clearListener();
            activity.unregisterReceiver(foregroundScanReceiver);
        } catch (IllegalArgumentException ignore) {
        }
    }

    /**
     * Statuses in state 3 are skipped; level 2 adds a yellow threat and level 1 a red one, while
     * any other level adds nothing.
     */
    private void countThreat(BadgeCounts counters, SecurityStatusManager.SecurityStatus status) {
        if (status.getState() == 3)
            return;
        switch (status.getLevel()) {
            case 2:
                counters.yellowCount++;
                break;
            case 1:
                counters.redCount++;
                break;
        }
    }

    /**
     * Always shows a yellow badge with the given number; used only for the finished-scan case in
     * updateStatus.
     */
    private void setBadge(TextView badge, int count) {
        badge.setVisibility(View.VISIBLE);
        badge.setText(String.valueOf(count));
        badge.setBackgroundResource(R.drawable.yellow_badge_circle);
    }

    /**
     * Recounts threats, sets the three badges and the status look, and returns the analytics code:
     * 0 safe, 2 low risk, 1 high risk.
     */
    private int updateStatus() {
        SecurityStatusManager statusManager = SecurityStatusManager.getInstance();
        int networkStatus = 0;
        int appsStatus = 0;
        int deviceStatus = 0;
        BadgeCounts networkBadgeCounters = new BadgeCounts();
        BadgeCounts deviceBadgeCounters = new BadgeCounts();
        BadgeCounts appsBadgeCounters = new BadgeCounts();
        CheckResult checkResult = CheckResult.getLast(activity);
        int totalThreats = 0;
        int totalRed = 0;
        int status = 0;
        // When the scan manager reports finished, every badge shows a yellow 1 and the screen goes
        // to low risk with totalRed 3, so the plural title is used.
        if (scanManager.isScanFinished()) {
            setBadge(networkBadge, 1);
            setBadge(appsBadge, 1);
            setBadge(deviceBadge, 1);
            status = 1;
            totalRed = 3;
        } else {
            List<ThreatFactorDetails> details = ThreatFactorConverter.toThreatFactorDetails(GallarixSdkManager.getClient().getDetails());

            SecurityStatusManager.SecurityStatus forensicStatus = statusManager.getPrivacyStatus();

            // If the privacy status is level 0 every app status is counted; otherwise a threat
            // notification is raised and only the privacy status is counted, then threat-factor
            // apps are added on top in both cases.
            if (forensicStatus.getLevel() == 0) {
                SecurityStatusManager.SecurityStatus[] appsStatusMap = statusManager.getAllAppStatusMap(false).values().toArray(new SecurityStatusManager.SecurityStatus[0]);
                for (SecurityStatusManager.SecurityStatus appStatus : appsStatusMap) {
                    countThreat(appsBadgeCounters, appStatus);
                }
            } else {
                ZaNotificationManager.getInstance().handleAction(new ApkThreatNotification());
                countThreat(appsBadgeCounters, forensicStatus);
            }
            for (SecurityStatusManager.SecurityStatus appsThreat : statusManager.getAppStatusMap(ThreatFactorUtils.getThreatApplicationsFromTFDetails(details), false).values()) {
                countThreat(appsBadgeCounters, appsThreat);
            }

            // Device counters come from five separate statuses, so the device badge can show at
            // most 5.
            countThreat(deviceBadgeCounters, statusManager.getMitmStatus());
            countThreat(deviceBadgeCounters, statusManager.getDeviceStatus());
            countThreat(deviceBadgeCounters, statusManager.getUsageAccessStatus());
            countThreat(deviceBadgeCounters, statusManager.getOverlayStatus());
            countThreat(deviceBadgeCounters, statusManager.getServiceStatus());
            // Malware and adware always count when a result exists; suspicious and safe browsing
            // only for Wi-Fi results. Web protection counts even without a result.
            if (checkResult != null) {
                countThreat(networkBadgeCounters, statusManager.getMalwareStatus(checkResult));
                countThreat(networkBadgeCounters, statusManager.getAdwareStatus(checkResult));
                if (checkResult.isWifi()) {
                    countThreat(networkBadgeCounters, statusManager.getSuspiciousStatus(checkResult));
                    countThreat(networkBadgeCounters, statusManager.getSafeBrowsingStatus(checkResult));
                }
                String lastScanAge = checkResult.getAgeText(activity.getApplicationContext());
                if (lastScanAge != null) {
                    lastTime.setText(String.format(activity.getResources().getString(R.string.last_scan_time), lastScanAge));
                    AppLogger.info("User notify that last scan was \"" + lastScanAge + "\"");
                }
            }
            countThreat(networkBadgeCounters, statusManager.getWebProtectionStatus());
            // A badge turns red when its group has any red threat and yellow when it has only
            // yellow ones; the number is red plus yellow, and the group's status becomes 2 or 1
            // for red or yellow.
            if (networkBadgeCounters.redCount > 0) {
                networkBadge.setVisibility(View.VISIBLE);
                networkBadge.setText(String.valueOf(networkBadgeCounters.redCount + networkBadgeCounters.yellowCount));
                networkBadge.setBackgroundResource(R.drawable.red_badge_circle);
                networkStatus = 2;
            } else if (networkBadgeCounters.yellowCount > 0) {
                networkBadge.setVisibility(View.VISIBLE);
                networkBadge.setText(String.valueOf(networkBadgeCounters.redCount + networkBadgeCounters.yellowCount));
                networkBadge.setBackgroundResource(R.drawable.yellow_badge_circle);
                networkStatus = 1;
            } else {
                networkBadge.setVisibility(View.INVISIBLE);
            }

            if (deviceBadgeCounters.redCount > 0) {

                appsBadge.setVisibility(View.VISIBLE);
                appsBadge.setText(String.valueOf(deviceBadgeCounters.redCount + deviceBadgeCounters.yellowCount));
                appsBadge.setBackgroundResource(R.drawable.red_badge_circle);
                appsStatus = 2;
            } else if (deviceBadgeCounters.yellowCount > 0) {
                appsBadge.setVisibility(View.VISIBLE);
                appsBadge.setBackgroundResource(R.drawable.yellow_badge_circle);
                appsBadge.setText(String.valueOf(deviceBadgeCounters.redCount + deviceBadgeCounters.yellowCount));
                appsStatus = 1;
            } else {
                appsBadge.setVisibility(View.INVISIBLE);
            }

            if (appsBadgeCounters.redCount > 0) {
                deviceBadge.setVisibility(View.VISIBLE);
                deviceBadge.setText(String.valueOf(appsBadgeCounters.redCount + appsBadgeCounters.yellowCount));
                deviceBadge.setBackgroundResource(R.drawable.red_badge_circle);
                deviceStatus = 2;
            } else if (appsBadgeCounters.yellowCount > 0) {
                deviceBadge.setVisibility(View.VISIBLE);
                deviceBadge.setBackgroundResource(R.drawable.yellow_badge_circle);
                deviceBadge.setText(String.valueOf(appsBadgeCounters.redCount + appsBadgeCounters.yellowCount));
                deviceStatus = 1;
            } else {
                deviceBadge.setVisibility(View.INVISIBLE);
            }


            // The worst group status wins. Example: apps red 1, device yellow 2, network red 1
            // gives statuses 2, 1, 2, so status is 2 (high risk).
            if (deviceStatus == 2 || appsStatus == 2 || networkStatus == 2) {
                status = 2;
            } else if (deviceStatus == 1 || appsStatus == 1 || networkStatus == 1) {
                status = 1;
            }
            // totalRed ends up as the sum of every red and yellow count across all three groups.
            // In the example above totalThreats is 1+2 = 3 and totalRed is 3+1 = 4, so the plural
            // high-risk title is shown.
            totalThreats = appsBadgeCounters.redCount + appsBadgeCounters.yellowCount + deviceBadgeCounters.yellowCount + deviceBadgeCounters.redCount + networkBadgeCounters.yellowCount;
            totalRed = totalThreats + networkBadgeCounters.redCount;
        }

        // With no saved network result, a still-safe status is lowered to low risk, and the
        // last-time line shows the first-scan-failed text in place of a scan age.
        if (scanManager.isScanFinished() || checkResult == null) {
            lastTime.setText(getResources().getString(R.string.first_time_scan_failed));
            AppLogger.info("Notify user that the first time scan has failed");

            if (checkResult == null && status == 0) {
                status = 1;
            }
        }

        showStatus(status, totalRed);
        // Maps the display status to the same code showStatus reports to analytics, so
        // reportScanResult sends a matching value.
        if (status == 2) {
            return 1;
        }
        if (status == 1) {
            return 2;
        }
        return 0;
    }

    /**
     * Display status 1 is low risk and 2 is high risk, but the analytics codes are swapped: low
     * risk reports 2 and high risk reports 1.
     */
    private void showStatus(int status, int totalRed) {
        switch (status) {
            case 0: {
                AnalyticsRegistry.getInstance().reportStatus(0);
                showSafeStatus();
                break;
            }
            case 1: {
                AnalyticsRegistry.getInstance().reportStatus(2);
                showLowRiskStatus(totalRed);
                break;
            }
            case 2: {
                AnalyticsRegistry.getInstance().reportStatus(1);
                showHighRiskStatus(totalRed);
                break;
            }
        }
    }

    /**
     * Disables navigation first; with a network it resets every scan flag, starts the progress
     * chain at stage 0 and the scan thread, and without one it re-enables categories and
     * navigation and releases the press scale.
     */
    private void startScan() {

        AnalyticsTracker.sendHit(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Start Scan")
                .setAction("Button Clicked")
                .build());
        activity.setNavigationEnabled(false);
        // A scan can only start with a network; the else branch undoes what onTouch's ACTION_DOWN
        // did.
        if (ScanHelper.isNetworkAvailable()) {
            scanActive = true;
            TimingConfig.randomizeTimings();
            showScanningUi();
            waitingForForegroundResult = true;
            manualScanActive = true;
            backgroundScanPending = false;
            allResultsReceived = false;
            checkResult = null;
            // Stage 0 and the cleared results flag make the direct animateProgressBar call below
            // start the first segment rather than the final jump.
            scanStage = 0;
            currentProgressValue = -1;
            animateProgressBar();
            AnalyticsRegistry.getInstance().reportScanStarted(preferences.getBoolean("com.velrino.zonealarm.mobilesecurity.fragments.MainScreenFragment.sp_first_manual_scan", true));
            startForegroundScan();
        } else {
            setCategoriesEnabled(true);
            activity.setNavigationEnabled(true);
            // State 3 scales the circle back from the pressed 0.9 to 1.
            animateScanState(3, null);
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet_toast), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each call either starts the next segment and returns false, or at stage 4 returns true so
     * the caller ends the scan. Trace: startScan runs 0 to fifth; each idle advances through the
     * sixth, seventh and 100 targets, and the idle after that ends the scan.
     */
    private synchronized boolean animateProgressBar() {
        AppLogger.debug("animateProgressBar, gotAllResults: " + allResultsReceived + ",currentState: " + scanStage);
        // Once results are in, the remaining segments are skipped: the bar animates from its
        // current value to 100 over 1000 ms and the stage becomes 4, so the next idle ends the
        // scan.
        if (allResultsReceived) {
            allResultsReceived = false;
            scanStage = 4;
            AppLogger.debug("currentProgressValue: " + currentProgressValue);
            progressBar.setValueAnimated(currentProgressValue, 100, 1000);
            return false;
        } else {
            switch (scanStage) {
                case 0:
                    scanStage = 1;
                    progressBar.setValueAnimated(0, TimingConfig.fifthIntervalMs, TimingConfig.firstIntervalMs);
                    break;
                case 1:
                    scanStage = 2;
                    progressBar.setValueAnimated(TimingConfig.fifthIntervalMs, TimingConfig.sixthIntervalMs, TimingConfig.secondIntervalMs);
                    break;
                case 2:
                    scanStage = 3;
                    progressBar.setValueAnimated(TimingConfig.sixthIntervalMs, TimingConfig.seventhIntervalMs, TimingConfig.thirdIntervalMs);
                    break;
                case 3:
                    scanStage = 4;
                    progressBar.setValueAnimated(TimingConfig.seventhIntervalMs, 100, TimingConfig.fourthIntervalMs);
                    break;
                // Resets to -1 and returns true; stage -1 matches no case, so a later call does
                // nothing until startScan sets stage 0.
                case 4:
                    scanStage = -1;
                    return true;
            }
        }
        return false;
    }

    /**
     * Opens the device fragment only when the manager reports an active alert and an unfinished
     * scan; otherwise shows the no-info toast.
     */
    private void openDeviceScreen() {
        if (!scanManager.isScanFinished() && scanManager.isAlertActive()) {
            selectedScreen = 0;
            replaceSecondFragment(DeviceFragment.newInstance(), 0);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_info_toast), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same gate as the device screen; the screen still opens when the first background app scan is
     * not complete, with a toast saying so.
     */
    private void openAppsScreen() {

        if (!scanManager.isScanFinished() && scanManager.isAlertActive()) {
            if (!GallarixSdkManager.getInstance().isFirstScanCompleted()) {
                // App scan in background is not completed.
                Toast.makeText(activity, activity.getResources().getString(R.string.app_scan_background_toast), Toast.LENGTH_LONG).show();
            }
            openAppsScreenForApp(null, null);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_info_toast), Toast.LENGTH_LONG).show();
        }
    }

    private void openNetworkScreen() {
        showNetworkScreen(false);
    }

    /**
     * Needs a saved network result: without one the toast depends on whether Wi-Fi was dropped,
     * and when the scan manager reports finished only the no-info toast is shown.
     */
    private void showNetworkScreen(boolean fromPermissionNotificationTap) {
        if (!scanManager.isScanFinished()) {
            CheckResult networkCheckResult = CheckResult.getLast(activity);
            if (networkCheckResult != null) {
                selectedScreen = 2;
                replaceSecondFragment(NetworkFragment.newInstance(networkCheckResult, fromPermissionNotificationTap), 2);
            } else {
                String warning;
                if (NetworkFragment.wasWifiDisconnected()) {
                    warning = activity.getResources().getString(R.string.disconnect_from_malicious_network_toast);
                } else {
                    warning = activity.getResources().getString(R.string.no_info_toast);
                }
                Toast.makeText(activity, warning, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_info_toast), Toast.LENGTH_LONG).show();
        }
    }

    private void openNetworkScreenForVpn() {
        showNetworkScreen(true);
    }

    /**
     * Analytics get the first-manual-scan flag before it is cleared, so a cancel counts as the end
     * of the first manual scan, and endScan then runs as canceled with a vibration.
     */
    @OnClick(R.id.cancelScan)
    public void onCancelClicked() {
        boolean firstScanInProgress = preferences.getBoolean("com.velrino.zonealarm.mobilesecurity.fragments.MainScreenFragment.sp_first_manual_scan", true);
        AnalyticsRegistry.getInstance().reportScanCanceled(firstScanInProgress);

        if (firstScanInProgress) {
            preferences.edit().putBoolean("com.velrino.zonealarm.mobilesecurity.fragments.MainScreenFragment.sp_first_manual_scan", false).commit();
        }
        AnalyticsTracker.sendHit(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("Cancel Scan")
                .setAction("Button Clicked")
                .build());
        endScan(true, true);
        AppLogger.info("Cancel has clicked");
    }

    /**
     * Restores the idle UI, then reports failures only for completed scans, resets all scan flags,
     * recomputes status and vibrates when asked. Called as canceled by cancel, back, pause,
     * captive portal and disconnect; only the idle handler passes false.
     */
    private void endScan(boolean canceled, boolean showVibrator) {

        setCategoriesEnabled(true);
        scanActive = false;
        activity.setNavigationEnabled(true);
        progressbarView.setVisibility(View.GONE);
        statusCircleText.setVisibility(View.VISIBLE);
        statusCircle.setVisibility(View.VISIBLE);
        cancelScanTV.setVisibility(View.INVISIBLE);

        scanRipple.setVisibility(View.GONE);
        ViewAnimator.animateVisibility(bottomLinearLayout, false, 0, 400, 350, 0L, null, null);
        lastTime.setVisibility(View.VISIBLE);
        showScanFinishedUi();

        // Manager state 3 gives the scan-failed toast; otherwise a missing network result gives
        // its own toast, and a present one is saved and a reset event is logged.
        if (!canceled) {
            if (scanManager.getState() == 3) {
                Toast.makeText(activity, activity.getResources().getString(R.string.scan_failed), Toast.LENGTH_LONG).show();
            } else {
                if (checkResult == null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.network_scan_failed_toast), Toast.LENGTH_LONG).show();
                } else {
                    checkResult.save(activity);
                    AppLogger.info("Scan End");
                    EventsDbHelper.getInstance().addResetEvent();
                }
                // Warns about the background app scan only when onResult did not already report
                // one pending and the manager's progress entry 2 is in state 1.
                if (!backgroundScanPending) {
                    if (1 == scanManager.getProgress(2).getState()) {
                        // App scan in background is not completed.
                        Toast.makeText(activity, activity.getResources().getString(R.string.app_scan_background_toast), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        // The result was saved above, so clearing the flags here lets updateStatus read it from
        // storage without a running scan affecting the result.
        waitingForForegroundResult = false;
        manualScanActive = false;
        checkResult = null;
        backgroundScanPending = false;
        currentProgressValue = -1;
        allResultsReceived = false;
        // The status code is always computed so the screen updates, but is only reported as a scan
        // result when the scan was not canceled.
        int currentStatus = updateStatus();
        if (!canceled) {
            reportScanResult(currentStatus);
        }

        if (showVibrator) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(400);
        }
        // Marks the first scan as no longer running, which allows backgroundMitmReceiver to show
        // rescan dialogs.
        preferences.edit().putBoolean("sp_first_scan_running", false).commit();
    }

    /**
     * Reports the finished scan with the first-manual-scan flag, then clears the flag so later
     * scans report false.
     */
    private void reportScanResult(int status) {
        boolean firstManualScan = preferences.getBoolean("com.velrino.zonealarm.mobilesecurity.fragments.MainScreenFragment.sp_first_manual_scan", true);
        AnalyticsRegistry.getInstance().reportScanFinished(firstManualScan, status);
        if (firstManualScan) {
            preferences.edit().putBoolean("com.velrino.zonealarm.mobilesecurity.fragments.MainScreenFragment.sp_first_manual_scan", false).commit();
        }
    }

    @Override
    public void closeCategoryScreen() {
        selectedScreen = -1;
        mSlider.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Returns true when it consumed back by closing an open category screen; otherwise any running
     * scan is canceled without vibration and false lets the activity handle back.
     */
    public boolean handleBackPressed() {
        if (mSlider.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED) || selectedScreen != -1) {
            closeCategoryScreen();
            return true;
        }
        if (scanActive)
            endScan(true, false);
        return false;
    }

    /**
     * Registers receivers and the mute listener, refreshes status when idle, then tries in turn a
     * deep link, the after-tutorial scan with intent extras, and finally restoring the selected
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.info(TAG + " - onResume");

        DeviceNotification.MuteReceiver.addListener(this);

        registerReceivers();

        if (selectedScreen == -1) {
            AnalyticsRegistry.getInstance().reportScreenView(9, activity.getAnalyticsSource());
        }

        if (mSlider != null && mSlider.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            updateMessageScale(1);
        } else {
            updateMessageScale(0);
        }

        // Skipped during a scan so the scanning look is not overwritten by results.
        if (!scanActive) {
            updateStatus();
        }

        boolean handled = handleDeepLink();

        if (!handled) {
            // The after-tutorial scan runs once: the flag is cleared, the first scan is marked
            // running, and startScan is posted 250 ms later on the main looper.
            if (preferences.getBoolean(PreferenceKeys.startScanAfterTutorialKey, false) && !preferences.getBoolean(PreferenceKeys.shouldShowTutorialKey, true) &&
                    LicenseManager.getInstance().isActive()) {
                preferences.edit().putBoolean(PreferenceKeys.startScanAfterTutorialKey, false).commit();
                preferences.edit().putBoolean("sp_first_scan_running", true).commit();
                new Handler(Looper.getMainLooper()).postDelayed(this::startScanAfterTutorial, 250);
            }
            Intent intent = activity.getIntent();
            // Extras are not replayed when the activity was relaunched from recent tasks.
            if (intent != null && !AppUtils.isLaunchedFromHistory(intent)) {
                handled = handleIntentExtras(intent);
            }
            // Only when neither the deep link nor the intent opened a screen is the previously
            // selected one reopened.
            if (!handled) {
                if (selectedScreen != -1) {
                    updateMessageScale(1);
                }
                restoreScreen(selectedScreen);
            }
        }
        activity.invalidateOptionsMenu();
    }

    private void startScanAfterTutorial() {
        startScan();
    }

    /**
     * Reads the target from either extra, removes both so a later onResume does not reopen it, and
     * returns true when a category screen was opened; any exception is logged and treated as not
     * handled.
     */
    private boolean handleIntentExtras(Intent intent) {
        try {
            int openFragment = intent.getIntExtra("open_fragment", -1);
            if (openFragment == -1) {
                openFragment = intent.getIntExtra("open_fragment_from_notification", -10);
            }
            intent.removeExtra("open_fragment");
            intent.removeExtra("open_fragment_from_notification");
            // 1 or 10 open network, 2 or 20 apps, 3 or 30 device; any other value, including the
            // -10 default, falls through to false.
            switch (openFragment) {
                case 1:
                case 10: {
                    activity.prepareCategoryScreen();
                    updateMessageScale(1);
                    if (intent.getBooleanExtra("vpn_grant_permission_action", false)) {
                        openNetworkScreenForVpn();
                        // Make sure we only handle this once
                        intent.removeExtra("vpn_grant_permission_action");
                    } else {
                        openNetworkScreen();
                    }
                    return true;
                }
                case 2:
                case 20: {
                    activity.prepareCategoryScreen();
                    updateMessageScale(1);
                    String action = intent.getAction();
                    if (AppUtils.appsAction.equals(action)) {
                        handleMaliciousNotification(intent);
                        // Make sure we only handle this once
                        intent.setAction("");
                    } else {
                        openAppsScreen();
                    }
                    return true;
                }
                case 30:
                case 3: {
                    activity.prepareCategoryScreen();
                    updateMessageScale(1);
                    openDeviceScreen();
                    return true;
                }
            }
        } catch (Exception e) {
            AppLogger.error("Intent is null!", e);
        }
        return false;
    }

    /**
     * Reads the deep link code from the fragment arguments: 2 main, 3 device, 4 apps, 5 network;
     * any other code, including the default 0, is not handled.
     */
    private boolean handleDeepLink() {
        Bundle mainFragmentArgs = this.getArguments();
        if (mainFragmentArgs == null) {
            AppLogger.info("Main fragment is null. It should not be - please check code.");
            return false;
        }
        int deepLink = mainFragmentArgs.getInt("deep_link_args_field", 0);
        boolean deepLinkHandled = true;
        switch (deepLink) {
            case 2: {
                AppLogger.info("open MAIN_SCREEN with deep link");
                selectedScreen = -1;
                updateMessageScale(0);
                break;
            }
            case 4: {
                AppLogger.info("open MY_APPS with deep link");
                openAppsScreen();
                break;
            }
            case 5: {
                AppLogger.info("open MY_NETWORK with deep link");
                openNetworkScreen();
                break;
            }
            case 3: {
                AppLogger.info("open MY_DEVICE with deep link");
                openDeviceScreen();
                break;
            }
            default: {
                deepLinkHandled = false;
                break;
            }
        }
        // A handled link expands the panel when a category was chosen and resets the code to 0, so
        // the next onResume does not repeat it.
        if (deepLinkHandled) {
            if (selectedScreen != -1) {
                mSlider.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                updateMessageScale(1);
            }
            mainFragmentArgs.putInt("deep_link_args_field", 0);
        }
        return deepLinkHandled;
    }

    /**
     * A pending alert type opens its screen on start: 1 network, 2 apps, 3 device, after
     * refreshing status and shrinking the message.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (activity != null && AlertActivity.hasPendingType()) {
            updateStatus();
            updateMessageScale(1);
            switch (AlertActivity.getPendingType()) {
                case 1: {
                    openNetworkScreen();
                    break;
                }
                case 2: {
                    openAppsScreen();
                    break;
                }
                case 3: {
                    openDeviceScreen();
                    break;
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissDialog(alertDialog);
    }

    /**
     * Reopens the category only while the panel is not collapsed: 0 device, 1 apps, 2 network; the
     * apps screen opens directly, with no alert gate.
     */
    private void restoreScreen(int selectedScreen) {
        if (mSlider.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            switch (selectedScreen) {
                case 0:
                    openDeviceScreen();
                    break;
                case 1:
                    openAppsScreenForApp(null, null);
                    break;
                case 2:
                    openNetworkScreen();
                    break;
            }
        }
    }

    public void collapseAndStartScan() {
        mSlider.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        startScan();
    }

    /**
     * Returning true on ACTION_DOWN lets the view receive ACTION_UP, where the scan starts; during
     * a scan every event is left unhandled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!scanInProgress) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    animateScanState(0, null);
                    setCategoriesEnabled(false);
                    return true;
                case MotionEvent.ACTION_UP:
                    AnalyticsRegistry.getInstance().onScanButtonClicked();

                    startScan();
                    return true;
            }
        }
        return false;
    }

    private void setCategoriesEnabled(boolean enabled) {
        deviceCategory.setEnabled(enabled);
        appsCategory.setEnabled(enabled);
        networkCategory.setEnabled(enabled);
    }

    public void onNetworkChanged(int type) {
        showNetworkChangedDialog(type);
    }

    // Dialog for notify user network state has changed
    private void showNetworkChangedDialog(int type) {
        // Types 2 and 3 build a refresh dialog that refreshes on button or cancel; any other type
        // builds a scan dialog whose button collapses the panel and starts a scan.
        if (!isScanActive() && (alertDialog == null || !alertDialog.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final View layout = activity.getLayoutInflater().inflate(R.layout.network_changed_alert, null);
            Button scanButton = layout.findViewById(R.id.scanBtn);
            if (type == 2 || type == 3) {
                scanButton.setText(R.string.refresh);
                scanButton.setOnClickListener(this::onRefreshButtonClicked);
                builder.setView(layout);
                builder.setCancelable(true);
                builder.setOnCancelListener(this::onRefreshCancelled);
                alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                if (type == 2) {
                    ((TextView) layout.findViewById(R.id.dialogTitle)).setText(R.string.device_status_change_url_filtering_title);
                    ((TextView) layout.findViewById(R.id.dialogMessage)).setText(R.string.device_status_change_url_filtering_text);
                    AppLogger.info("Show refresh VPN permission dialog");
                } else {
                    ((TextView) layout.findViewById(R.id.dialogTitle)).setText(R.string.device_status_changed);
                    ((TextView) layout.findViewById(R.id.dialogMessage)).setText(R.string.device_status_change_refresh_status_text);
                    AppLogger.info("Show refresh status dialog");
                }
            } else {
                scanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dismissDialog(alertDialog);
                        collapseAndStartScan();
                    }
                });
                builder.setView(layout);
                alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                // Consumes every back key event, so the scan dialog can only be closed through its
                // button or code.
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        return KeyEvent.KEYCODE_BACK == event.getKeyCode();
                    }
                });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        AppLogger.info("Dismiss result-not-updated dialog");
                    }
                });
                AppLogger.info("Show scan-to-update dialog");
            }
            alertDialog.show();
        }
    }

    private void onRefreshButtonClicked(View view) {
        refreshScreen();
    }

    private void onRefreshCancelled(DialogInterface dialogInterface) {
        refreshScreen();
    }

    /**
     * Recomputes the status, reopens any selected category so it shows fresh data, then closes the
     * dialog.
     */
    public void refreshScreen() {
        updateStatus();
        if (selectedScreen != -1) {
            restoreScreen(selectedScreen);
        }
        dismissDialog(alertDialog);
    }


    private void dismissDialog(AlertDialog dialog) {
        ScanHelper.dismissSafely(dialog);
    }

    // Returns true for a captive portal, null if the check failed, false otherwise
    private Boolean checkCaptivePortal(Context context) {
        CaptiveNetworkChecker.CaptiveResult captiveResult = CaptiveNetworkChecker.getInstance(context).checkCaptive();
        Boolean status = false;
        if (captiveResult.getCaptive()) {
            AppLogger.info("WalledGarden detected, not a valid attack");
            status = true;
        } else if (captiveResult.getNetworkError()) {
            AppLogger.warn("Failed to perform captive check, reporting as error");
            status = null;
        }
        return status;
    }

    /**
     * The captive check runs on a new thread. A captive portal cancels the scan on the UI thread
     * and shows the failure dialog, and a failed check still lets the scan start.
     */
    public void startForegroundScan() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Boolean ping = checkCaptivePortal(activity.getApplicationContext());
                if (ping != null && ping) {
                    AppLogger.info("Captive Portal network");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            endScan(true, true);
                        }
                    });
                    showScanFailedDialog();
                } else {
                    if (ping == null) {
                        AppLogger.warn("No network");
                    } else {
                        AppLogger.info("No captive");
                    }
                    if (activity != null) {
                        AppLogger.info("Start UI scan");
                        // The receiver is registered before the scan starts so the foreground
                        // result broadcast cannot arrive unheard.
                        registerAppReceiver(foregroundScanReceiver, new IntentFilter("mitmActionForeground"));
                        scanManager.startScan(activity, MainScreenFragment.this);
                    }
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Posts a plain failure dialog to the UI thread, so it may be called from the scan thread.
     */
    public void showScanFailedDialog() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle(activity.getResources().getString(R.string.scan_failed));
                    dialogBuilder.setMessage(activity.getResources().getString(R.string.scan_failed_dialog_message));
                    dialogBuilder.setNeutralButton("OK", null);
                    dialogBuilder.show();
                }
            });
        }
    }

    /**
     * Switches the circle to the scanning look: blocks new taps, shows the progress bar and cancel
     * button, hides the last-time line, and scales the circle from the pressed 0.9 to the scanning
     * scale.
     */
    private void showScanningUi() {
        statusCircleText.setVisibility(View.INVISIBLE);
        scanCompleted = false;

        scanInProgress = true;
        AppLogger.debug("scanInProgress = " + scanInProgress);

        if (activity != null) {
            message.setText(activity.getResources().getString(R.string.analyzing_title));
            message.setTextColor(activity.getResources().getColor(R.color.analyzing_title_color));
        }
        lastTime.setVisibility(View.GONE);
        animateScanState(scanningState, null);
        statusCircleText.setVisibility(View.INVISIBLE);
        showRipple(scanRipple);
        statusCircle.setImageResource(R.drawable.circleBackgroundWhileScanning);
        progressbarView.setVisibility(View.VISIBLE);
        cancelScanTV.setVisibility(View.VISIBLE);

        ViewAnimator.animateAlpha(cancelScanTV, 0.0F, 1.0F, 300, 50);

        ViewAnimator.animateVisibility(bottomLinearLayout, true, 0, 450, 390, 0L, null, null);
    }

    /**
     * Scales the circle and all four ripples together over 400 ms with overshoot: state 0 1 to
     * 0.9, scanning 0.9 to the scanning scale, results the scanning scale to 1, and 3 0.9 to 1;
     * other states do nothing. Only the circle's animation gets the end runnable.
     */
    private void animateScanState(int state, Runnable r) {
        OvershootInterpolator interpolator = new OvershootInterpolator();
        boolean animate = false;
        float startScale = -1, endScale = -1;
        if (state == 0) {
            startScale = 1;
            endScale = 0.9f;
            animate = true;
        } else if (state == scanningState) {
            startScale = 0.9f;
            endScale = scanningScale;
            animate = true;
        } else if (state == resultsState) {
            startScale = scanningScale;
            endScale = 1;
            animate = true;
        } else if (state == 3) {
            startScale = 0.9f;
            endScale = 1;
            animate = true;
        }
        if (animate) {
            ViewAnimator.animateScale(statusView, startScale, endScale, 400, 0, 0L, interpolator, r);
            ViewAnimator.animateScale(highRiskRipple, startScale, endScale, 400, 0, 0L, interpolator, null);
            ViewAnimator.animateScale(lowRiskRipple, startScale, endScale, 400, 0, 0L, interpolator, null);
            ViewAnimator.animateScale(safeRipple, startScale, endScale, 400, 0, 0L, interpolator, null);
            ViewAnimator.animateScale(scanRipple, startScale, endScale, 400, 0, 0L, interpolator, null);
        }
    }

    private void showSafeStatus() {
        if (activity != null) {
            message.setText(activity.getResources().getString(R.string.safe_title));
            message.setTextColor(activity.getResources().getColor(R.color.safe_title_color));
            statusCircleText.setTextColor(activity.getResources().getColor(R.color.safe_title_color));
        }
        showRipple(safeRipple);
        statusCircle.setImageResource(R.drawable.circle_background_with_green_edge);
    }

    /**
     * totalRed over 1 picks the plural title; a single threat, or 0, uses the singular one.
     */
    private void showHighRiskStatus(int totalRed) {
        if (activity != null) {
            if (totalRed > 1) {
                message.setText(activity.getResources().getString(R.string.high_risk_title_many));
            } else {
                message.setText(activity.getResources().getString(R.string.high_risk_title_one));
            }
            message.setTextColor(activity.getResources().getColor(R.color.threat_title_color));
            statusCircleText.setTextColor(activity.getResources().getColor(R.color.threat_title_color));
        }
        showRipple(highRiskRipple);
        statusCircle.setImageResource(R.drawable.circle_background_with_red_edge);
    }

    private void showLowRiskStatus(int totalRed) {
        if (activity != null) {
            if (totalRed > 1) {
                message.setText(activity.getResources().getString(R.string.low_risk_title_many));
            } else {
                message.setText(activity.getResources().getString(R.string.low_risk_title_one));
            }
            message.setTextColor(activity.getResources().getColor(R.color.risk_title_color));
            statusCircleText.setTextColor(activity.getResources().getColor(R.color.risk_title_color));
        }
        showRipple(lowRiskRipple);
        statusCircle.setImageResource(R.drawable.circle_background_with_yellow_edge);
    }

    /**
     * Hides all four ripples before showing one, so exactly one ripple is visible afterwards.
     */
    private void showRipple(RippleBackground rippleBackground) {
        highRiskRipple.setVisibility(View.GONE);
        safeRipple.setVisibility(View.GONE);
        scanRipple.setVisibility(View.GONE);
        lowRiskRipple.setVisibility(View.GONE);
        rippleBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Sets scanCompleted before resetting the bar to 0, so the idle handler does not react to the
     * reset.
     */
    private void showScanFinishedUi() {
        animateScanState(resultsState, null);
        scanInProgress = false;
        AppLogger.debug("scanInProgress = " + scanInProgress);
        scanCompleted = true;
        progressBar.setValue(0);
    }

    /**
     * Keeps the background flag only for the first result during a manual scan, then marks the
     * manual part done and checks whether all results are in.
     */
    @Override
    public void onResult(boolean backgroundScanPending) {
        if (manualScanActive) {
            this.backgroundScanPending = backgroundScanPending;
        }
        manualScanActive = false;
        markResultsReceived();
    }

    /**
     * Sets the flag only when both the manual scan and the foreground broadcast are done, in
     * either order; the idle handler then reads it.
     */
    private void markResultsReceived() {
        synchronized (resultLock) {
            if (!manualScanActive && !waitingForForegroundResult) {
                allResultsReceived = true;
            }
        }
    }

    /**
     * Resets the app notification id, opens the apps screen focused on the named app and APK, then
     * removes both extras so they are used once.
     */
    private void handleMaliciousNotification(Intent intent) {
        ZaNotificationManager.NotificationDeletedReceiver.resetAppNotificationId(activity);

        String maliciousApplication = intent.getStringExtra("malicious_application_name");
        String maliciousSHA1 = intent.getStringExtra("malicious_apk_name");
        openAppsScreenForApp(maliciousApplication, maliciousSHA1);

        intent.removeExtra("malicious_application_name");
        intent.removeExtra("malicious_apk_name");
    }

    private void openAppsScreenForApp(String maliciousApp, String maliciousSHA1) {
        selectedScreen = 1;
        replaceSecondFragment(AppsFragment.newInstance(maliciousApp, maliciousSHA1), 1);
    }

    /**
     * Replaces the panel's fragment and, unless the panel is expanded, moves it to collapsed and
     * then anchored so it opens at the anchor; failures are logged with a screen name only when
     * crash reporting is ready.
     */
    private void replaceSecondFragment(CategoryBaseFragment fragment, int selectedScreen) {
        String screen = "none";
        switch (selectedScreen) {
            case 0:
                screen = "Device screen";
                break;
            case 1:
                screen = "Apps screen";
                break;
            case 2:
                screen = "Network screen";
                break;
        }
        try {
            FragmentManager fm = getChildFragmentManager();
            if (fm != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                if (transaction != null) {
                    transaction.replace(R.id.secondFragment, fragment);
                    transaction.commit();
                    if (mSlider.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                        mSlider.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        mSlider.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                    }
                } else {
                    if (AppUtils.getInstance().isCrashlyticsReady()) {
                        Crashlytics.logException(new Exception("Fragment transaction is null, screen: " + screen));
                        AppLogger.warn("Fragment transaction is null, screen: " + screen);
                    }
                }
            } else {
                if (AppUtils.getInstance().isCrashlyticsReady()) {
                    Crashlytics.logException(new Exception("Fragment manager is null, screen: " + screen));
                    AppLogger.warn("Fragment manager is null, screen: " + screen);
                }
            }
        } catch (Exception e) {
            if (AppUtils.getInstance().isCrashlyticsReady()) {
                Crashlytics.logException(new Exception("Can't change to screen: " + screen, e));
                AppLogger.error("Can't change to screen: " + screen, e);
            }
        }
    }


    /**
     * Called with no thread guarantee, so the status update is posted to the UI thread.
     */
    @Override
    public void onThreatsChanged() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateStatus();
            }
        });
    }

    /**
     * Red and yellow threat counts for one category, filled by countThreat.
     */
    private class BadgeCounts {
        public int yellowCount = 0;
        public int redCount = 0;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        AppLogger.verbose("SlideOffset: " + slideOffset);
        updateMessageScale(slideOffset);
    }

    /**
     * Above an offset of 0.25 the message shrinks and moves up linearly: at 0.5 the scale is 1 -
     * 0.35 * 0.25 = 0.9125, at 1 it is 0.7375 with translation -0.75 times titleTranslationY times
     * the factor. At 0.25 or below nothing is set, so earlier values stay.
     */
    private void updateMessageScale(final float offset) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (offset > 0.25) {
                    float title = 1;
                    MainScreenFragment.this.message.setScaleX(title + -0.35F * (offset - 0.25F));
                    MainScreenFragment.this.message.setScaleY(title + -0.35F * (offset - 0.25F));
                    MainScreenFragment.this.message.setTranslationY(-titleTranslationY * statusTranslationFactor * (offset - 0.25f));
                }
            }
        });
    }

    /**
     * A collapsed panel clears the selected category and reports a main-screen view to both
     * analytics paths.
     */
    @Override
    public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            selectedScreen = -1;
            AnalyticsRegistry.getInstance().reportScreenView(9, activity.getAnalyticsSource());
            AnalyticsTracker.setScreenName("Main Screen");
            AnalyticsTracker.sendHit(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
    }

    public SlidingUpPanelLayout getSlider() {
        return mSlider;
    }

    /**
     * Unregisters what onResume registered and cancels a running scan without vibration, since the
     * scan cannot continue while paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        DeviceNotification.MuteReceiver.removeListener(this);

        unregisterReceivers();
        AppLogger.info("cancel scan - fragment pause");
        if (scanActive) {
            endScan(true, false);
        }
    }

    /**
     * Muting may change threat levels, so status and the open category are refreshed on the UI
     * thread, but only while no scan runs.
     */
    @Override
    public void onMuted(Context context) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!scanActive) {
                    updateStatus();
                    restoreScreen(selectedScreen);
                }
            }
        });
    }

    // Called when network disconnects
    @Override
    public void onNetworkDisconnected() {
        // A disconnect cancels a running scan with a vibration; when idle it does nothing.
        AppLogger.info("cancel scan - network disconnected");
        if (scanActive) {
            endScan(true, true);
        }
    }

    public boolean isScanActive() {
        return scanActive;
    }

    /**
     * Paired with unregisterReceivers in onPause; the foreground scan receiver is registered
     * separately for each scan.
     */
    private void registerReceivers() {
        AppLogger.info("register receivers (Main fragment)");
        registerAppReceiver(sdkStatusReceiver, new IntentFilter("com.gallarix.sdk.ACTION_STATUS_CHANGED"));

        registerAppReceiver(backgroundMitmReceiver, new IntentFilter("mitmActionBackground"));
    }

    /**
     * From Android 13, registering requires an export flag. NOT_EXPORTED limits delivery to
     * broadcasts sent by this app; below it, the app's own signature permission does.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter, activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void unregisterReceivers() {
        AppLogger.info("unregister receivers (Main fragment)");
        activity.unregisterReceiver(sdkStatusReceiver);
        activity.unregisterReceiver(backgroundMitmReceiver);
    }

    @Override
    protected String getScreenName() {
        return "Main Screen";
    }
}
