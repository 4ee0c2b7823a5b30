/*
 * Runs the settings screen: it shows the license state, switches notifications and background
 * scans on or off, sends the user to system settings for runtime permissions, and drives three
 * ways to get a license: buying a subscription, restoring purchases and entering an activation
 * code. onCreate binds to the in-app billing service. When an opening subscribe request is
 * pending, onServiceConnected opens the plan dialog. A finished purchase comes back through
 * onActivityResult with request code 1001, is handed to ActivationManager, and then
 * refreshSubscriptionState redraws the screen and resets canPurchase. The waitDialog,
 * billingService and canPurchase fields are shared by all of these flows, and dialogBuilder must
 * be created in onCreateView before any flow shows waitDialog.
 */
package com.velrino.zonealarm.mobilesecurity.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.vending.billing.IInAppBillingService;
import com.velrino.zonealarm.mobilesecurity.Activities.ActivityTutorial;
import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.Apps.AppThreatManager;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Logger.SendLogActivity;
import com.velrino.zonealarm.mobilesecurity.Model.CheckResult;
import com.velrino.zonealarm.mobilesecurity.Model.PurchaseRecord;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.Notifications.ApkThreatNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.DeviceNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.MalwareAppsNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.NetworkNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.VendorTokenRegistrar;
import com.velrino.zonealarm.mobilesecurity.callbacks.ScanCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ActivationCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ActivationCallback2;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ErrorCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.MessageCallback;
import com.velrino.zonealarm.mobilesecurity.fragments.Abstract.MainActivityFragment;
import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;
import com.velrino.zonealarm.mobilesecurity.lacoon.mitm.MitmIntentService;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;
import com.velrino.zonealarm.mobilesecurity.activation.ActivationManager;
import com.velrino.zonealarm.mobilesecurity.services.BackgroundScanAlarmManager;
import com.velrino.zonealarm.mobilesecurity.sms.SmsPermissionHelper;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.BillingTasks;
import com.velrino.zonealarm.mobilesecurity.util.DeviceIdProvider;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.util.PermissionLogger;
import com.velrino.zonealarm.mobilesecurity.util.PermissionRequests;
import com.velrino.zonealarm.mobilesecurity.util.UiUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ru.megafon.antivzlom.R;

/**
 * Uses the inherited activity, utils and tracker fields throughout and assumes they are set before
 * any lifecycle method or click handler here runs; several callbacks check activity for null
 * because they can arrive after the fragment has been detached.
 */
public class SettingsFragment extends MainActivityFragment {
    /**
     * Public and mutable; used only as the prefix of the onResume log line.
     */
    public static String TAG = "SettingsFragment";
    /**
     * Argument key read once in onCreate and then removed from the arguments bundle, so a later
     * onCreate on the same arguments does not open the subscribe dialog a second time.
     */
    private static String openSubscribeKey = "OPEN_SUBSCRIBE";
    /**
     * Single "please wait" dialog shared by the subscribe, restore, activation-code and
     * purchase-result flows; each flow replaces it with a fresh dialogBuilder.show() and closes it
     * through utils.dismissDialog.
     */
    private Dialog waitDialog;
    /**
     * Created in onCreateView; every later show() call builds a new dialog with the same title and
     * "please wait" message.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or onDestroy;
     * subscribeWithSku and restorePurchaseOnClick skip the billing task while it is null.
     */
    private IInAppBillingService billingService;
    @BindView(R.id.subscribeTextView)
    TextView subscribeTextView;
    @BindView(R.id.restorePurchaseTextView)
    TextView restorePurchaseTextView;
    @BindView(R.id.enterActivationCode)
    TextView enterActivationCode;
    @BindView(R.id.trialTextView)
    TextView trialTextView;
    @BindView(R.id.subscriptionLinearLayout)
    LinearLayout subscriptionLayout;
    @BindView(R.id.securitySettingsLayout)
    LinearLayout securitySettingsLayout;
    @BindView(R.id.locationLayout)
    RelativeLayout locationLayout;
    /**
     * Works as a read-only indicator of the granted permission: onStart and the
     * on...PermissionChanged callbacks set its state, and taps go to the surrounding row's click
     * handler.
     */
    @BindView(R.id.locationIndicatorIcon)
    Switch locationPermissionIcon;
    @BindView(R.id.storageLayout)
    RelativeLayout storageLayout;
    @BindView(R.id.storageIndicatorIcon)
    Switch storagePermissionIcon;
    @BindView(R.id.smsLayout)
    RelativeLayout smsLayout;
    @BindView(R.id.smsIndicatorIcon)
    Switch smsPermissionIcon;
    @BindView(R.id.endOfSecuritySettingsLiner)
    View endOfSecuritySettingsLiner;
    /**
     * Mirrors the notifications-enabled preference; the row click handler forwards to it, and its
     * listener saves the new value.
     */
    @BindView(R.id.enable_notifications)
    Switch enable_notifications;
    @BindView(R.id.contactSupportTextView)
    TextView contactSupportTextView;
    @BindView(R.id.reportABugTextView)
    TextView reportABug;
    @BindView(R.id.enable_background_scans)
    Switch enable_background_scans;
    @BindView(R.id.demoModeButton)
    Button demoModeBtn;
    /**
     * Gate for subscribe, restore and activation-code entry; refreshSubscriptionState sets it
     * false for paid states and true otherwise. It starts true, so these flows are open before the
     * first refresh.
     */
    private boolean canPurchase = true;
    /**
     * Tracks the billing connection: disconnect clears billingService, and connect wraps the
     * binder and then serves any pending subscribe request.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface turns the raw binder into the billing AIDL proxy that the billing tasks
            // call.
            billingService = IInAppBillingService.Stub.asInterface(service);
            // A pending request comes from the newInstance argument or setSubscribeOnConnect. The
            // flag is cleared before the flow starts so that it runs only once, and the wait
            // dialog that onResume showed while the service was still connecting is closed here.
            if (subscribeOnConnect) {
                utils.dismissDialog(waitDialog);
                subscribeOnConnect = false;
                subscribeAfterConnect();
            }
        }
    };
    /**
     * Set from arguments in onCreate or from setSubscribeOnConnect; onResume reads it to show the
     * wait dialog, and onServiceConnected reads it to start the delayed subscribe flow.
     */
    private boolean subscribeOnConnect = false;
    /**
     * Built on first use in startSubscribeFlow and reused afterwards, so its two plan buttons are
     * wired only once.
     */
    private Dialog subscribeDialog = null;
    /**
     * Handle for the delayed dialog show; it is disposed in onPause so the dialog does not appear
     * after the screen has left the foreground, and disposed again once the dialog has been shown.
     */
    private Disposable subscription = null;
    /**
     * The most recent "notifications disabled" snackbar, kept so that turning notifications back
     * on or stopping the fragment can dismiss it.
     */
    private Snackbar snackbar;

    /**
     * Puts the flag in the arguments bundle rather than in a field, so the value reaches onCreate
     * through the platform's fragment arguments.
     */
    public static SettingsFragment newInstance(boolean openSubscribeViewOnStart) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean(openSubscribeKey, openSubscribeViewOnStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.info("onCreate");

        // The flag is copied into subscribeOnConnect and removed, so it takes effect only on the
        // first onCreate that sees it.
        if (getArguments() != null && getArguments().containsKey(openSubscribeKey)) {
            subscribeOnConnect = getArguments().getBoolean(openSubscribeKey);
            getArguments().remove(openSubscribeKey);
        }

        // setPackage makes the bind intent explicit, which bindService requires on newer platform
        // versions; BIND_AUTO_CREATE starts the billing service if it is not already running.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Bound against the activity, not the fragment; onDestroy unbinds this same
        // serviceConnection, and the two calls must stay paired.
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        AppLogger.info("onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Fills every @BindView field and wires every @OnClick method; all later view access in
        // this class depends on this call having happened.
        ButterKnife.bind(this, rootView);

        // Each of the following hide steps only ever sets rows to GONE, so a row stays hidden if
        // any one of them hides it.
        hidePermissionRowsBelowM();

        // set up toggle switches
        setupToggles();

        // create the dialog builder
        createDialogBuilder();

        // Needs rootView because it looks up the demo-mode layout, the support liner and the
        // support title directly in the inflated view.
        setupDemoMode(rootView);

        hideUnsupportedOptions();
        showDeviceName(rootView);

        return rootView;
    }

    /**
     * Wraps the device info in <b> tags before formatting it into the resource string, then turns
     * the HTML into a Spanned so that only the name is shown in bold.
     */
    private void showDeviceName(View rootView) {
        String deviceNameMsg = activity.getResources().getString(R.string.device_name_text, "<b>" + LicenseManager.getInstance().getDeviceInfo() + "</b>");
        TextView deviceNameTv = rootView.findViewById(R.id.changeDeviceNameTextView);
        deviceNameTv.setText(AppUtils.htmlToSpanned(deviceNameMsg));
    }

    /**
     * Runtime permission prompts exist only from API 23 (M); on older versions the location,
     * storage and SMS rows are hidden.
     */
    private void hidePermissionRowsBelowM() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            locationLayout.setVisibility(View.GONE);
            storageLayout.setVisibility(View.GONE);
            smsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each switch gets its starting value before its listener is attached, so setting the initial
     * state does not trigger a save, an analytics event or alarm changes.
     */
    private void setupToggles() {
        // set initial value
        enable_notifications.setChecked(utils.isPrefEnabled());

        // handle selection
        enable_notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyNotificationSetting();
            }
        });

        // set initial value
        enable_background_scans.setChecked(BackgroundScanAlarmManager.isAlarmEnabled(activity));

        // handle selection
        enable_background_scans.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the switch's current state rather than the isChecked argument; inside this
                // listener the two are the same.
                setBackgroundScans(enable_background_scans.isChecked());
            }
        });
    }

    /**
     * Hides rows according to resource flags and to SMS support; nothing here makes a row visible
     * again.
     */
    public void hideUnsupportedOptions() {
        if (!getResources().getBoolean(R.bool.subscriptionSupported)) {
            subscriptionLayout.setVisibility(View.GONE);
        }

        if (!getResources().getBoolean(R.bool.locationPermissionSupported)) {
            locationLayout.setVisibility(View.GONE);
        }

        if (!activity.getResources().getBoolean(R.bool.report_a_bug_enabled_on_setting_screen)) {
            reportABug.setVisibility(View.GONE);
        }

        if (!activity.getResources().getBoolean(R.bool.contact_support_supported)) {
            contactSupportTextView.setVisibility(View.GONE);
        }

        if (!SmsPermissionHelper.isSmsSupported(activity)) {
            smsLayout.setVisibility(View.GONE);
        }

        if (!SmsPermissionHelper.isSmsSupported(activity)) {
            smsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * performClick flips the switch and fires its checked-change listener, so tapping anywhere on
     * the row has the same effect as tapping the switch.
     */
    @OnClick(R.id.notificationSettingsLayout)
    public void notificationSettingsOnClick() {
        enable_notifications.performClick();
    }

    /**
     * Forwards the row tap to the background-scan switch, so setBackgroundScans runs through the
     * switch's listener.
     */
    @OnClick(R.id.backgroundScanSettingsLayout)
    public void backgroundScanSettingsOnClick() {
        enable_background_scans.performClick();
    }

    /**
     * Sends the tracker event before SendLogActivity opens the bug-report screen.
     */
    @OnClick(R.id.reportABugTextView)
    public void reportABugClicked() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("Report A Bug").setAction("Menu Clicked").build());
        SendLogActivity.openReportBug(activity);
    }

    /**
     * The support address comes from the contact_support_link string resource and is opened
     * through utils.openUrl.
     */
    @OnClick(R.id.contactSupportTextView)
    public void contactSupportOncCick() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("Contact Support").setAction("Menu Clicked").build());
        utils.openUrl(activity, activity.getResources().getString(R.string.contact_support_link));
    }

    /**
     * Logs the tutorial opening twice, once through the tracker event and once through
     * AnalyticsRegistry, and then starts the tutorial with FROM_SETTINGS set to true.
     */
    @OnClick(R.id.tutorialLayout)
    public void tutorialClicked() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("Tutorial").setAction("Menu Clicked").build());

        AnalyticsRegistry.getInstance().logTutorialOpened();
        Intent intent = new Intent(activity, ActivityTutorial.class);
        intent.putExtra("FROM_SETTINGS", true);
        startActivity(intent);
    }

    /**
     * If location is granted, the user is offered a disable prompt; if not, a grant prompt. Either
     * positive button logs setting code 3 (granted false or true) and opens the system app
     * settings. The third argument is true in these dialog handlers and false in
     * onLocationPermissionChanged.
     */
    @OnClick(R.id.locationLayout)
    public void locationLayoutOnClick() {
        if (PermissionRequests.hasLocationPermission(activity)) {
            PermissionRequests.promptDisableLocation(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsRegistry.getInstance().logSettingChanged(3, false, true);
                    UiUtils.openAppSettings(getActivity());
                }
            }, null);
        } else {
            PermissionRequests.promptLocationPermission(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsRegistry.getInstance().logSettingChanged(3, true, true);
                    UiUtils.openAppSettings(getActivity());
                }
            }, null);
        }
    }

    /**
     * Follows the same pattern as the location row but logs setting code 4; the null last argument
     * passes no second listener to the prompt.
     */
    @OnClick(R.id.storageLayout)
    public void storageLayoutOnClick() {
        if (PermissionRequests.hasStoragePermission(activity)) {
            PermissionRequests.promptDisableStorage(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsRegistry.getInstance().logSettingChanged(4, false, true);
                    UiUtils.openAppSettings(getActivity());
                }
            }, null);
        } else {
            PermissionRequests.promptStoragePermission(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsRegistry.getInstance().logSettingChanged(4, true, true);
                    UiUtils.openAppSettings(getActivity());
                }
            }, null);
        }
    }

    /**
     * Follows the same pattern with setting code 5, but tests the receive-SMS permission through
     * SmsPermissionHelper and passes activity instead of getActivity() to openAppSettings.
     */
    @OnClick(R.id.smsLayout)
    public void smsLayoutOnClick() {
        if (SmsPermissionHelper.hasReceiveSmsPermission(activity)) {
            PermissionRequests.promptDisableSms(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsRegistry.getInstance().logSettingChanged(5, false, true);
                    UiUtils.openAppSettings(activity);
                }
            }, null);
        } else {
            PermissionRequests.promptSmsPermission(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsRegistry.getInstance().logSettingChanged(5, true, true);
                    UiUtils.openAppSettings(activity);
                }
            }, null);
        }
    }

    /**
     * Saves the new value, logs it as setting code 1, and then branches: switching off shows a
     * long snackbar and clears every app notification, while switching on only dismisses any
     * snackbar that is still showing.
     */
    @SuppressLint("Range")
    private void applyNotificationSetting() {
        saveNotificationPref(enable_notifications.isChecked());

        // log the app setting for sending notifications
        AnalyticsRegistry.getInstance().logSettingChanged(1, enable_notifications.isChecked(), false);

        if (!enable_notifications.isChecked()) {
            snackbar = AppUtils.createSnackbar(activity, enable_notifications, R.string.disable_notifications_snackbar_message, Snackbar.LENGTH_LONG, false);
            snackbar.show();
            ZaNotificationManager.getInstance().removeAllAppNotifications();
            AppLogger.info("Only high-risk notifications are allowed");
        } else {
            // Passes the field, so turning notifications back on removes the snackbar left from
            // the last time they were turned off.
            dismissSnackbar(snackbar);
            AppLogger.info("Send notifications are allowed");
        }
    }

    /**
     * Accepts null and snackbars that are not on screen, so callers can pass the field whether or
     * not a snackbar has ever been shown.
     */
    private void dismissSnackbar(Snackbar snackbar) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    //additional lifecycle function that we use to clean up
    @Override
    public void onDestroy() {
        // Mirrors the bindService in onCreate; billingService is cleared because
        // onServiceDisconnected is not guaranteed to run after an explicit unbind.
        super.onDestroy();

        activity.unbindService(serviceConnection);
        billingService = null;
    }

    /**
     * Creates the builder once per view; the flows that show the wait dialog depend on it, so they
     * must not run before onCreateView.
     */
    private void createDialogBuilder() {
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(activity.getString(R.string.short_app_name));
        dialogBuilder.setMessage(R.string.please_wait);
    }

    /**
     * Maps the LicenseManager status code onto canPurchase and the subscription rows: 0 and 4 mean
     * paid, 1 a running trial, 2 an ended trial, and 3 (and 5, which falls through to it) an
     * expired subscription. Any other code leaves the UI and canPurchase unchanged. canPurchase is
     * set at once on the calling thread, while view changes are posted through runOnUiThread
     * because billing and server callbacks also call this method.
     */
    private void refreshSubscriptionState() {
        int licenseState = LicenseManager.getInstance().getLicenseStatus();

        switch (licenseState) {
            case 0:
            case 4:
                canPurchase = false;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        trialTextView.setVisibility(View.GONE);
                        // Tells the host activity that the license is paid, before the partner
                        // label is chosen.
                        activity.onLicensePaid();
                        SharedPreferences prefs = activity.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
                        String partnerId = prefs.getString(PreferenceKeys.partnerIdKey, null);
                        // With a saved partner id the label names the partner; one specific id is
                        // shown under a fixed display name instead of the raw id. Without a
                        // partner id the plain "subscribed" text is used.
                        if (partnerId != null) {
                            if (partnerId.equals("SINGP3")) {
                                subscribeTextView.setText(String.format(activity.getResources().getString(R.string.partner_subscription), "Example Telecom"));
                            } else {
                                subscribeTextView.setText(String.format(activity.getResources().getString(R.string.partner_subscription), partnerId));
                            }
                        } else {
                            subscribeTextView.setText(activity.getResources().getString(R.string.subscribed));
                        }
                        subscribeTextView.setTextColor(activity.getResources().getColor(R.color.grey));
                        restorePurchaseTextView.setVisibility(View.GONE);
                        enterActivationCode.setVisibility(View.GONE);
                        // In the paid and trial cases the security settings stay visible; in the
                        // ended and expired cases they are hidden.
                        setSecurityLayoutVisibility(View.VISIBLE);
                    }
                });
                break;
            case 1:
                canPurchase = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String trialEndDate = LicenseManager.getInstance().getTrialEndDate();
                        // Trial state with no known end date hides the trial line instead of
                        // formatting a null date into the message.
                        if (trialEndDate != null) {
                            trialTextView.setVisibility(View.VISIBLE);
                            trialTextView.setText(String.format(activity.getResources().getString(R.string.trial_expires_on), trialEndDate));
                        } else {
                            trialTextView.setVisibility(View.GONE);
                        }
                        subscribeTextView.setText(activity.getResources().getString(R.string.subscribe));
                        subscribeTextView.setTextColor(activity.getResources().getColor(android.R.color.black));
                        restorePurchaseTextView.setVisibility(View.VISIBLE);
                        enterActivationCode.setVisibility(View.VISIBLE);
                        setSecurityLayoutVisibility(View.VISIBLE);
                    }
                });
                break;
            case 2:
                canPurchase = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        trialTextView.setVisibility(View.VISIBLE);
                        trialTextView.setText(activity.getResources().getString(R.string.trial_has_ended));
                        subscribeTextView.setText(activity.getResources().getString(R.string.subscribe));
                        subscribeTextView.setTextColor(activity.getResources().getColor(android.R.color.black));
                        restorePurchaseTextView.setVisibility(View.VISIBLE);
                        enterActivationCode.setVisibility(View.VISIBLE);
                        setSecurityLayoutVisibility(View.GONE);
                    }
                });
                break;
            // There is no break here: after the warning, status 5 shows the same
            // expired-subscription UI as status 3.
            case 5:
                AppLogger.warn("Settings fragment - licenseState is NOT_REGISTERED_YET");
            case 3:
                canPurchase = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        trialTextView.setVisibility(View.VISIBLE);
                        trialTextView.setText(activity.getResources().getString(R.string.subscription_has_expired));
                        subscribeTextView.setText(activity.getResources().getString(R.string.subscribe));
                        subscribeTextView.setTextColor(activity.getResources().getColor(android.R.color.black));
                        restorePurchaseTextView.setVisibility(View.VISIBLE);
                        enterActivationCode.setVisibility(View.VISIBLE);
                        setSecurityLayoutVisibility(View.GONE);
                    }
                });
                break;
        }
    }

    private void setSecurityLayoutVisibility(int visibility) {
        securitySettingsLayout.setVisibility(visibility);
    }

    /**
     * Returns early when the fragment has no activity; otherwise it sets the switch to match
     * whether location permission is currently granted.
     */
    private void refreshLocationIcon() {
        if (activity == null) return;
        if (PermissionRequests.hasLocationPermission(activity)) {
            locationPermissionIcon.setChecked(true);
        } else {
            locationPermissionIcon.setChecked(false);
        }
    }

    private void refreshStorageIcon() {
        if (activity == null) return;
        if (PermissionRequests.hasStoragePermission(activity)) {
            storagePermissionIcon.setChecked(true);
        } else {
            storagePermissionIcon.setChecked(false);
        }
    }

    private void refreshSmsIcon() {
        if (activity == null) return;
        if (SmsPermissionHelper.hasReceiveSmsPermission(activity)) {
            smsPermissionIcon.setChecked(true);
        } else {
            smsPermissionIcon.setChecked(false);
        }
    }

    /**
     * Public entry point for outside code to report a location permission change. After the icon
     * is refreshed, a granted permission logs setting code 3. If the last network check result
     * took its SSID from the fallback, MitmIntentService is started with argument 2 so that the
     * check runs again.
     */
    public void onLocationPermissionChanged() {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLocationIcon();

                if (locationPermissionIcon.isChecked()) {
                    CheckResult checkResult = CheckResult.getLast(activity);

                    if ((checkResult != null) && checkResult.isSsidFromFallback()) {
                        AppLogger.info("Location permission is ON - refresh checkResult (was under Android O constrains)");
                        MitmIntentService.startMitmService(activity, 2);
                    }
                    AnalyticsRegistry.getInstance().logSettingChanged(3, true, false);
                }
            }
        });
    }


    /**
     * Refreshes the storage icon on the UI thread and logs setting code 4 only when the permission
     * is now granted; a revoked permission is not logged here.
     */
    public void onStoragePermissionChanged() {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshStorageIcon();

                if (storagePermissionIcon.isChecked()) {
                    AnalyticsRegistry.getInstance().logSettingChanged(4, true, false);
                }
            }
        });
    }

    /**
     * Same as the storage callback, using the receive-SMS permission and setting code 5.
     */
    public void onSmsPermissionChanged() {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshSmsIcon();

                if (smsPermissionIcon.isChecked()) {
                    AnalyticsRegistry.getInstance().logSettingChanged(5, true, false);
                }
            }
        });
    }

    /**
     * Despite its name, containsValue is simply the new enabled state; commit() writes it
     * synchronously, so the preference is on disk before applyNotificationSetting continues.
     */
    private void saveNotificationPref(boolean containsValue) {
        SharedPreferences prefs = activity.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(PreferenceKeys.notificationsEnabledKey, containsValue);
        edit.commit();
    }

    /**
     * True starts the background scan alarms and false stops them, and both cases log setting code
     * 2 with the new value.
     */
    private void setBackgroundScans(boolean containsValue) {

        if (!containsValue) {
            BackgroundScanAlarmManager.getInstance().stopAlarms();
            AnalyticsRegistry.getInstance().logSettingChanged(2, false, false);
        } else {
            BackgroundScanAlarmManager.getInstance().startAlarms();
            AnalyticsRegistry.getInstance().logSettingChanged(2, true, false);
        }
    }

    // refresh the permission switches each time the screen starts
    @Override
    public void onStart() {
        // The storage icon is always refreshed; the location and SMS icons are refreshed only when
        // their resource flags are set, which keeps switches in hidden rows from being touched.
        super.onStart();
        refreshStorageIcon();
        if (getResources().getBoolean(R.bool.locationPermissionSupported)) {
            refreshLocationIcon();
        }
        if (getResources().getBoolean(R.bool.smsPermissionSupported)) {
            refreshSmsIcon();
        }
    }

    @Override
    public void onResume() {
        // Refreshes the license state on every resume so that changes made elsewhere appear here.
        // A pending subscribe request shows the wait dialog, which onServiceConnected dismisses
        // once billing is bound.
        super.onResume();

        AppLogger.info(TAG + " - onResume");
        AnalyticsRegistry.getInstance().logScreenViewed(3);
        refreshSubscriptionState();

        if (subscribeOnConnect) {
            waitDialog = dialogBuilder.show();
        }
    }

    @Override
    public void onPause() {
        // Disposes the delayed subscribe-dialog show; disposeQuietly tolerates the field still
        // being null.
        super.onPause();
        AppUtils.disposeQuietly(subscription);
    }

    /**
     * Opens the plan dialog right away, without the delay used after service connection.
     */
    @OnClick(R.id.subscribeOnClickLayout)
    public void subscribeOnClick() {
        startSubscribeFlow(false);
    }

    /**
     * Public path used once billing is connected; it shows the plan dialog after a short delay.
     */
    public void subscribeAfterConnect() {
        startSubscribeFlow(true);
    }

    /**
     * Does nothing while canPurchase is false. The first call builds the plan dialog with a
     * transparent background and wires its monthly and yearly buttons. With waitBefore set, the
     * dialog appears on the main thread about 325 ms later through an Rx Completable whose handle
     * is kept in subscription; otherwise it is shown immediately.
     */
    private void startSubscribeFlow(boolean waitBefore) {
        if (canPurchase) {
            AppLogger.info("Subscribe tapped");

            if (subscribeDialog == null) {
                subscribeDialog = new Dialog(activity);
                subscribeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                subscribeDialog.setContentView(R.layout.subscription_dialog_layout);
                subscribeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                subscribeDialog.findViewById(R.id.subscriptionDialogMonthlyButton).setOnClickListener(this::onMonthlyClicked);
                subscribeDialog.findViewById(R.id.subscriptionDialogYearlyButton).setOnClickListener(this::onYearlyClicked);
            }

            if (waitBefore) {
                // show the dialog on the main thread after a short delay
                subscription = Completable.complete()
                        .subscribeOn(Schedulers.io())
                        .delay(325L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(() -> showSubscribeDialog())
                        .subscribe();
            } else {
                subscribeDialog.show();
            }
        }
    }

    /**
     * Starts the purchase with the monthly SKU; the last string is written to the log only if the
     * purchase task reports an error.
     */
    private void onMonthlyClicked(View view) {
        subscribeWithSku("mobilesecurity_renew_1m_1907", "Subscription-monthly",
                "Pop alert for failed subscription and dismiss subscription dialog (1)");
    }

    /**
     * Same as the monthly handler but uses the yearly SKU; the error log text ends in (2) instead
     * of (1), so the two cases can be told apart.
     */
    private void onYearlyClicked(View view) {
        subscribeWithSku("mobilesecurity_renew_1y_1907", "Subscription-yearly",
                "Pop alert for failed subscription and dismiss subscription dialog (2)");
    }

    /**
     * Shows the prepared dialog and then releases the finished delay handle.
     */
    private void showSubscribeDialog() {
        subscribeDialog.show();
        AppUtils.disposeQuietly(subscription);
    }

    /**
     * Logs the start of purchase flow 1 and a tracker event named after the plan, then runs
     * BuySubscriptionTask on the SKU if billing is bound. The error callback closes the plan
     * dialog, shows the message in an alert when the activity is still attached, and logs flow 1
     * as failed. The success of flow 1 is logged later in onActivityResult.
     */
    private void subscribeWithSku(String sku, String analyticsAction, final String errorMsgToLog) {
        AnalyticsRegistry.getInstance().logPurchaseFlowStarted(1);
        tracker.send(new HitBuilders.EventBuilder().setCategory(analyticsAction).setAction("Subscribe Tapped").build());
        if (billingService != null) {
            BillingTasks.BuySubscriptionTask task = new BillingTasks.BuySubscriptionTask(activity, billingService, new ErrorCallback() {
                @Override
                public void onError(String Message) {
                    AppLogger.info(errorMsgToLog);
                    utils.dismissDialog(subscribeDialog);
                    // The callback can arrive after the fragment has been detached, so the alert
                    // is built only while activity is non-null.
                    if (activity != null) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle(activity.getResources().getString(R.string.subscribe));
                        dialog.setMessage(Message);
                        dialog.setNeutralButton(R.string.ok, null);
                        dialog.show();
                    }
                    AnalyticsRegistry.getInstance().logPurchaseFlowResult(1, false);
                }
            });
            task.execute(sku);
        }
    }

    @Override
    public void onStop() {
        // Prevents a "notifications disabled" snackbar from staying on screen after the fragment
        // stops.
        super.onStop();
        dismissSnackbar(snackbar);
    }

    @OnClick(R.id.restorePurchaseLayout)
    public void restorePurchaseOnClick() {
        if (canPurchase) {
            AppLogger.info("Restore purchase tapped");
            AnalyticsRegistry.getInstance().logPurchaseFlowStarted(2);
            tracker.send(new HitBuilders.EventBuilder().setCategory("Subscription").setAction("Restore Purchase Tapped").build());

            waitDialog = dialogBuilder.show();
            if (billingService != null) {
                BillingTasks.RestorePurchasesTask task = new BillingTasks.RestorePurchasesTask(activity, billingService, tracker, new MessageCallback() {
                    @Override
                    public void onComplete() {
                        utils.dismissDialog(waitDialog);
                        if (activity != null) {
                            refreshSubscriptionState();

                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setTitle(activity.getResources().getString(R.string.restore_purchases));
                            dialog.setMessage(activity.getResources().getString(R.string.subscription_restored));
                            dialog.setNeutralButton(R.string.ok, null);
                            dialog.show();

                            VendorTokenRegistrar.startProtection(activity);

                            ZaNotificationManager.NotificationScheduler.cancel(activity, 1073741822);

                            onPurchaseCompleted();
                        }
                        AnalyticsRegistry.getInstance().logActivationResult(true);
                    }

                    @Override
                    public void showMessage(String Message, boolean isErrorFromServer) {
                        utils.dismissDialog(waitDialog);
                        if (activity != null && Message != null) {
                            refreshSubscriptionState();

                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setTitle(activity.getResources().getString(R.string.restore_purchases));
                            dialog.setMessage(Message);
                            dialog.setNeutralButton(R.string.ok, null);
                            dialog.show();
                        }
                        if (isErrorFromServer) {
                            AnalyticsRegistry.getInstance().logActivationResult(false);
                        } else {
                            AnalyticsRegistry.getInstance().logPurchaseFlowResult(2, false);
                        }
                    }
                });
                task.execute();
            }
        }
    }

    @OnClick(R.id.enterActivationCode)
    public void enterActivationCode() {
        if (canPurchase) {
            AnalyticsRegistry.getInstance().logPurchaseFlowStarted(3);
            tracker.send(new HitBuilders.EventBuilder().setCategory("Subscription").setAction("Enter Activation Tapped").build());
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.enter_activation_code);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AnalyticsRegistry.getInstance().logPurchaseFlowResult(3, false);
                }
            });


            final EditText text = (EditText) dialog.findViewById(R.id.activationCodeEditText);
            final Button submitButton = (Button) dialog.findViewById(R.id.submitActionCodeButton);
            // The submit button keeps the default button look while the field is empty and
            // switches to the scan colour once at least one character has been typed.
            submitButton.setBackgroundResource(android.R.drawable.btn_default);
            text.setHint(activity.getResources().getString(R.string.activation_code));
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        submitButton.setBackgroundColor(activity.getResources().getColor(R.color.scan));
                    } else {
                        submitButton.setBackgroundResource(android.R.drawable.btn_default);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsRegistry.getInstance().logActivationCodeSubmitted();

                    // Offline submission shows a disconnected message and returns before any
                    // validation; the code-entry dialog stays open, so the user can try again.
                    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    boolean isConnected = (networkInfo != null && networkInfo.isConnected()) ? true : false;
                    if (!isConnected) {
                        AppLogger.info("Submit license key, while internet is off");
                        showSubscriptionMessage(activity.getResources().getString(R.string.submit_license_key_while_disconnected));
                        return;
                    }

                    // Only a non-empty code passes. An empty or null text shows the "insert
                    // activation code" alert, logs flow 3 as failed and leaves the entry dialog
                    // open.
                    boolean passedValidation = false;
                    if (text.getText() != null) {
                        String licenseKey = text.getText().toString();
                        if (!licenseKey.isEmpty()) {
                            passedValidation = true;
                            // The entry dialog is closed and the wait dialog shown before the
                            // network call, so both result callbacks must dismiss waitDialog.
                            utils.dismissDialog(dialog);
                            waitDialog = dialogBuilder.show();

                            // codes with this prefix are checked as license keys without the prefix
                            if (licenseKey.startsWith("$$$$$")) {
                                // substring(5) drops exactly the five-character prefix, so
                                // "$$$$$ABC12" is checked as "ABC12"; the entered text "$$$$$"
                                // alone becomes an empty key that is still sent.
                                String rawKey = licenseKey.substring(5);
                                ServerApi.getInstance().checkLicenseKey(rawKey, new ActivationCallback() {
                                    @Override
                                    public void onResult(Boolean params) {
                                        utils.dismissDialog(waitDialog);
                                        // A null or false result counts as a failure. On success
                                        // the temporary license flag and the raw key are saved
                                        // with commit() before protection starts and the license
                                        // UI is refreshed.
                                        if ((params != null) && (params == Boolean.TRUE)) {
                                            tracker.send(new HitBuilders.EventBuilder().setCategory("Subscription").setAction("Activation Code Success").build());

                                            SharedPreferences prefs = activity.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
                                            SharedPreferences.Editor edit = prefs.edit();
                                            edit.putBoolean(PreferenceKeys.tempLicenseStateKey, true);
                                            edit.putString(PreferenceKeys.tempLicenseKey, rawKey);
                                            edit.commit();
                                            showThankYouDialog();
                                            VendorTokenRegistrar.startProtection(activity);
                                            refreshSubscriptionState();
                                            onPurchaseCompleted();
                                        } else {
                                            tracker.send(new HitBuilders.EventBuilder().setCategory("Subscription").setAction("Activation Code Fail").build());

                                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                                            dialog.setTitle(R.string.subscription);
                                            dialog.setMessage(R.string.license_key_not_valid);
                                            dialog.setNeutralButton(R.string.ok, null);
                                            dialog.show();
                                        }
                                    }
                                });
                            } else {
                                // Codes without the prefix go to activateWithOtp unchanged.
                                // onError goes through showSubscriptionMessage, which also closes
                                // the wait dialog before the "not valid" alert.
                                ActivationManager.getInstance().activateWithOtp(licenseKey, new ActivationCallback2() {
                                    @Override
                                    public void onSuccess() {
                                        utils.dismissDialog(waitDialog);
                                        showThankYouDialog();
                                        VendorTokenRegistrar.startProtection(activity);
                                        refreshSubscriptionState();
                                        AnalyticsRegistry.getInstance().logActivationResult(true);

                                    }

                                    @Override
                                    public void onError(int result) {
                                        showSubscriptionMessage(activity.getResources().getString(R.string.license_key_not_valid));
                                        AnalyticsRegistry.getInstance().logActivationResult(false);
                                    }
                                });

                            }
                        }
                    }

                    if (!passedValidation) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setTitle(R.string.subscription);
                        dialog.setMessage(R.string.insert_activation_code);
                        dialog.setNeutralButton(R.string.ok, null);
                        dialog.show();
                        AnalyticsRegistry.getInstance().logPurchaseFlowResult(3, false);
                    }
                }
            });

            // The dialog is shown through utils.showDialog instead of directly, and only while
            // canPurchase is true.
            utils.showDialog(activity, dialog);
        }
    }

    /**
     * Closes waitDialog first, so any flow can report a message without leaving the progress
     * dialog on screen.
     */
    private void showSubscriptionMessage(String Message) {
        utils.dismissDialog(waitDialog);
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.subscription);
        dialog.setMessage(Message);
        dialog.setNeutralButton(R.string.ok, null);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.info("onActivityResult");

        if (requestCode == 1001) {
            if (data != null) {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                if (resultCode == Activity.RESULT_OK && responseCode == 0 && purchaseData != null) {
                    utils.dismissDialog(subscribeDialog);
                    try {
                        AnalyticsRegistry.getInstance().logPurchaseFlowResult(1, true);

                        // A malformed JSON string throws here, and the outer catch turns that into
                        // the generic purchase error dialog.
                        JsonObject JSONPurchaseObject = new JsonParser().parse(purchaseData).getAsJsonObject();

                        try {
                            // A missing or non-string productId only skips this log line; the
                            // purchase still goes on.
                            String sku = JSONPurchaseObject.get("productId").getAsString();
                            AppLogger.info("Settings - onActivityResult - SKU: " + sku);
                        } catch (Exception e) {

                        }

                        // Only the length of the purchase data and whether a signature is present
                        // are logged, not their values.
                        AppLogger.debug("purchaseData length: " + purchaseData.length());
                        AppLogger.debug("signature present: " + (dataSignature != null));

                        String deviceId = DeviceIdProvider.getDeviceId(activity);
                        PurchaseRecord purchaseRecord = new PurchaseRecord(JSONPurchaseObject, dataSignature, deviceId);

                        // A record marked as failed stops the flow before any server call and
                        // shows the validation error.
                        if (purchaseRecord.isFailed()) {
                            AppLogger.warn("Failed to subscribe - failed to retrieve info from Google Play");
                            utils.dismissDialog(waitDialog);
                            showPurchaseErrorDialog();
                        } else {
                            waitDialog = dialogBuilder.show();
                            // The sign-up result drives the final UI. Success refreshes the
                            // license state, thanks the user, starts protection, cancels
                            // notification 1073741822 and runs onPurchaseCompleted; failure
                            // refreshes the state and shows the purchase error.
                            ActivationManager.getInstance().signUpWithPurchaseToken(false, purchaseRecord, new ActivationCallback2() {
                                @Override
                                public void onSuccess() {
                                    AppLogger.info("Settings - onActivityResult - On success !!!");
                                    refreshSubscriptionState();
                                    utils.dismissDialog(waitDialog);
                                    showThankYouDialog();
                                    VendorTokenRegistrar.startProtection(activity);

                                    ZaNotificationManager.NotificationScheduler.cancel(activity, 1073741822);

                                    onPurchaseCompleted();
                                    AnalyticsRegistry.getInstance().logActivationResult(true);
                                }

                                @Override
                                public void onError(int result) {
                                    AppLogger.info("Settings - onActivityResult - onFail");
                                    refreshSubscriptionState();
                                    utils.dismissDialog(waitDialog);
                                    showPurchaseErrorDialog();
                                    AnalyticsRegistry.getInstance().logActivationResult(false);
                                }
                            }, tracker);
                        }
                    } catch (Exception e) {
                        AppLogger.error("Settings - onActivityResult - Failed to process data, " + e.getMessage(), e);
                        utils.dismissDialog(waitDialog);
                        showPurchaseErrorDialog();
                    }
                } else {
                    utils.dismissDialog(waitDialog);
                    AppLogger.info("1 - Probably error/ user canceled");
                    AnalyticsRegistry.getInstance().logPurchaseFlowResult(1, false);
                }
            } else {
                utils.dismissDialog(waitDialog);
                AppLogger.info("2 - Probably error/ user canceled");
                AnalyticsRegistry.getInstance().logPurchaseFlowResult(1, false);
            }
        }
    }

    /**
     * Returns without showing anything when the fragment has no activity, so callbacks that arrive
     * late are harmless.
     */
    public void showThankYouDialog() {
        if (activity != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(activity.getResources().getString(R.string.subscription));
            dialog.setMessage(activity.getResources().getString(R.string.thank_you_purchase));
            dialog.setNeutralButton(R.string.ok, null);
            dialog.show();
        }
    }

    /**
     * Same null guard as showThankYouDialog, with the "problem validating purchase" message.
     */
    public void showPurchaseErrorDialog() {
        if (activity != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(activity.getResources().getString(R.string.subscription));
            dialog.setMessage(activity.getResources().getString(R.string.problem_validating_purchase));
            dialog.setNeutralButton(R.string.ok, null);
            dialog.show();
        }
    }

    /**
     * Takes effect only if called before the billing service connects and before onResume checks
     * the flag; onServiceConnected clears it once it is used.
     */
    public void setSubscribeOnConnect(boolean subscribeOnConnect) {
        this.subscribeOnConnect = subscribeOnConnect;
    }

    @Override
    protected String getScreenName() {
        return "Settings Screen";
    }

    /**
     * Does anything only when the hasTrial resource flag is set. It cancels notification
     * 1073741822 and every other notification, starts MitmIntentService with argument 2, and runs
     * the full app and file scan on a new single-thread executor so that the scan stays off the
     * caller's thread.
     */
    private void onPurchaseCompleted() {
        if (activity.getResources().getBoolean(R.bool.hasTrial)) {
            AppLogger.info("Remove all subscribe notifications (after successful subscription, after trial) and run full scan");
            ZaNotificationManager.NotificationScheduler.cancel(activity, 1073741822);
            ZaNotificationManager.getInstance().cancelAllNotifications();
            MitmIntentService.startMitmService(activity, 2);

            Executors.newSingleThreadExecutor().submit(SettingsFragment::runFullThreatScan);
        }
    }

    /**
     * Both callbacks are null, so nothing reports the scan's progress or result back to this
     * screen.
     */
    private static void runFullThreatScan() {
        AppThreatManager.getInstance().scanAppsAndFiles((ScanCallback) null, (ScanCallback) null);
    }

    // ========== hidden toggle for demo mode ===========
    private static int clickCount = 0;
    /**
     * Time of the latest click on the support title panel, compared with the next click to decide
     * whether the two were close enough together.
     */
    private static long lastClickTime;

    /**
     * Wires the hidden demo-mode toggle only when utils.isFlagSet() is true. The button label
     * depends on the current setting_demo_mode_key extra (0 means real mode), and the click
     * counter is attached to the parent of the support title.
     */
    private void setupDemoMode(View root) {
        // only when the flag is set
        if (!utils.isFlagSet()) {
            return;
        }

        Intent intent = activity.getIntent();
        int demoMode = 0;

        if (intent != null) {
            demoMode = intent.getIntExtra("setting_demo_mode_key", 0);
        }

        if (demoMode == 0) {
            demoModeBtn.setText("Change To Demo Mode");
        } else {
            demoModeBtn.setText("Change To Real Mode");
        }

        // 1. demo mode button layout
        View demoModeLayout = root.findViewById(R.id.demoModeLayout);

        // 2. liner at the end of the support section
        View endOfSupportLayout = root.findViewById(R.id.endOfSupportLiner);

        // 3. a click listener on the support title panel that counts clicks and saves the last time
        View countPanel = (LinearLayout) root.findViewById(R.id.support_title_textview).getParent();
        setupHiddenToggle(countPanel, demoModeLayout, endOfSupportLayout);
    }

    /**
     * Two taps within 1500 ms toggle all the given views between VISIBLE and GONE, following the
     * first view's current state; at least one view must be passed. Example: taps at 0 ms and 900
     * ms toggle the views. After a tap at 0 ms, the reset thread sets the count back to zero at
     * about 1500 ms, so a tap at 2000 ms counts as a new first tap.
     */
    private static void setupHiddenToggle(View countPanelView, View... toggledViews) {
        lastClickTime = System.currentTimeMillis();
        countPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                long clickTime = System.currentTimeMillis();

                // first click
                if (clickCount == 1) {
                    lastClickTime = clickTime;

                    // A background thread clears a lone first tap after 1.5 s; it resets the count
                    // only if no second tap has raised it in the meantime.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1500);

                                // if the sleep done, return to zero
                                if (clickCount == 1) {
                                    clickCount = 0;
                                }
                            } catch (InterruptedException e) {
                                PermissionLogger.logError("Thread sleep failed", e);
                            }
                        }
                    }).start();
                } else {
                    // less than 1.5 seconds between clicks
                    if (((clickTime - lastClickTime) <= 1500)) {
                        // change visibility states
                        if (toggledViews[0].getVisibility() == View.VISIBLE) {
                            for (View view : toggledViews) {
                                view.setVisibility(View.GONE);
                            }

                        } else {
                            for (View view : toggledViews) {
                                view.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // reset the counter
                    clickCount = 0;
                }

                // Updated after every tap, so the next gap is measured from this one.
                lastClickTime = System.currentTimeMillis();
            }
        });
    }

    @OnClick(R.id.demoModeButton)
    public void debugModeOnClick() {
        Intent intent = activity.getIntent();
        int demoMode = 0;

        if (intent != null) {
            demoMode = intent.getIntExtra("setting_demo_mode_key", 0);
        }

        if (demoMode == 0) {
            SecurityStatusManager.initializeDebug(activity);
            demoMode = 1;
        } else {
            SecurityStatusManager.initialize(activity);
        }

        rebuildNotifications(activity);

        // restart the activity
        intent = new Intent(activity, MainActivity.class);
        intent.putExtra("setting_demo_mode_key", demoMode);
        // NEW_TASK is set because the intent is started right after the current activity has been
        // finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.finish();
        activity.startActivity(intent);

        // log the new mode
        AnalyticsRegistry.getInstance().logDemoModeChanged(demoMode);
    }

    /**
     * Clears every notification first and then posts them again through handleAction. The network
     * notification is posted only when a last check result exists; the malware, APK-threat and
     * device notifications are always posted.
     */
    private void rebuildNotifications(Context context) {
        ZaNotificationManager manager = ZaNotificationManager.getInstance();

        // clean up all notifications
        manager.cancelAllNotifications();

        // show network notification
        CheckResult lastResult = CheckResult.getLast(context);

        if (lastResult != null) {
            manager.handleAction(new NetworkNotification(context, lastResult));
        }

        // show malware apps notification
        manager.handleAction(new MalwareAppsNotification());

        // show apk threat notification
        manager.handleAction(new ApkThreatNotification());

        // show device notification
        manager.handleAction(new DeviceNotification(1));
    }
}
