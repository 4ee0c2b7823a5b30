/*
 * Shows the network security category screen from a CheckResult passed in the fragment arguments.
 * It builds up to five category cards: WiFi ranking, SSL stripping, certificate pinning, WiFi
 * encryption and safe browsing. onCreateView loads parallel string arrays, then refresh runs
 * buildCategoryItems, which picks a safe, threat or detailed card for each index from
 * SecurityStatusManager statuses and hands the list to showItems. Each card also appends its key
 * and safe flag to the inherited stateNames and safeStates lists, and a WiFi star rating is
 * computed alongside. Threat cards can drop the WiFi network, which clears the stored check result
 * and returns to MainActivity. The safe-browsing card requests VPN permission or toggles URL
 * filtering, and the list is rebuilt once filtering has started.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrino.zonealarm.mobilesecurity.Activities.AlertActivity;
import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.Category;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.RowBuilder;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.CheckResult;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;
import com.velrino.zonealarm.mobilesecurity.services.whitelist.WhiteListManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;
import com.google.android.gms.analytics.HitBuilders;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import ru.megafon.antivzlom.R;

/**
 * Category screen with id 7. The activity, callback, securityModel, stateNames, safeStates,
 * tracker, dragView and categoryHeaderTextView it uses are inherited, not declared here.
 */
public class NetworkFragment extends CategoryBaseFragment {

    private static final String TAG = "NetworkFragment";

    /**
     * Parallel arrays loaded in onCreateView and indexed by category index 0 to 5, so one index
     * picks the matching title, texts, button label and analytics event name. Each array needs an
     * entry for every index that buildCategoryItems uses.
     */
    private String[] itemTitles;
    private String[] safeAnalysisTexts;
    private String[] threatAnalysisTexts;
    private String[] recommendedStepsTexts;
    private String[] trackerEventNames;
    private String[] buttonTexts;

    @BindView(R.id.myNetworkTv)
    TextView myNetwork;

    @BindView(R.id.certifiedNetworkTextView)
    TextView certifiedNetworkTextView;

    @BindView(R.id.rating_bar)
    RatingBar starRatingBar;

    /**
     * Read from the arguments in onCreate and used directly by onCreateView, so it must be
     * non-null by then, which newInstance provides.
     */
    private CheckResult checkResult = null;

    SharedPreferences preferences;

    /**
     * One-shot flag: when true, onCreateView starts the VPN permission request once and then
     * clears it.
     */
    private boolean grantVpnPermission = false;

    private String turnOffVpnPermissionText = null;
    private String safeBrowsingSwitchText = null;
    /**
     * Static, so it is shared across instances. newInstance resets it to false, onWifiDisconnected
     * sets it to true, and wasWifiDisconnected reports it after the fragment has closed.
     */
    private static boolean wifiDisconnected;

    /**
     * Puts the check result and VPN flag into arguments so they are read back in onCreate; the
     * result goes through putSerializable, so CheckResult is Serializable.
     */
    public static NetworkFragment newInstance(CheckResult checkResult, boolean grantVpnPermission) {
        final NetworkFragment fragment = new NetworkFragment();
        wifiDisconnected = false;

        Bundle args = new Bundle();
        args.putSerializable("CHECK_RESULT", checkResult);
        args.putBoolean("GRANT_VPN_PERMISSION_ARG", grantVpnPermission);
        fragment.setArguments(args);
        return fragment;
    }

    public static boolean wasWifiDisconnected(){
        return wifiDisconnected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            checkResult = (CheckResult) getArguments().getSerializable("CHECK_RESULT");
            grantVpnPermission = getArguments().getBoolean("GRANT_VPN_PERMISSION_ARG");
        }
        // Matches the category id 7 that is passed to AnalyticsRegistry when the screen opens and
        // when a disconnect action is reported.
        categoryId = 7;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before the base onCreateView is invoked, so any use of displayMode during that
        // call sees 2.
        displayMode = 2;
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.my_network_fragment, container, false);
        ButterKnife.bind(this, root);

        preferences = activity.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);

        itemTitles = activity.getResources().getStringArray(R.array.my_network_title);
        safeAnalysisTexts = activity.getResources().getStringArray(R.array.my_network_safe_analysis);
        threatAnalysisTexts = activity.getResources().getStringArray(R.array.my_network_threat_analysis);
        recommendedStepsTexts = activity.getResources().getStringArray(R.array.my_network_recommended_steps);
        buttonTexts = activity.getResources().getStringArray(R.array.my_network_button_text);
        trackerEventNames = activity.getResources().getStringArray(R.array.my_network_tracker_event_names);
        turnOffVpnPermissionText = activity.getResources().getString(R.string.turn_off_vpn_permission);
        safeBrowsingSwitchText = activity.getText(R.string.safe_browsing_switch_text).toString();

        final String ssid = checkResult.getSsid();
        // Falls back to the fixed label "My Network" when the SSID is null or equals the failure
        // text, so that text is never shown as a network name.
        final String networkName = (ssid == null || "unknown network name (network info failed)".equals(ssid)) ? "My Network" : ssid;
        myNetwork.setText(networkName);

        SlidingUpPanelLayout slidingUpPanelLayout = activity.getSlidingPanel();

        if (slidingUpPanelLayout != null) {
            slidingUpPanelLayout.setDragView(dragView);
        }

        // Whether AlertActivity has no pending type is passed through refresh as showItems'
        // createIfCurrentIsNull argument.
        boolean noActionPending = !AlertActivity.hasPendingType();
        refresh(noActionPending);
        // grant VPN permission dialog is pending
        if (grantVpnPermission) {
            requestVpnPermission();
            // Cleared so a later onCreateView on this same instance does not ask again.
            grantVpnPermission = false;
        }
        AnalyticsRegistry.getInstance().reportCategoryOpened(7, activity.getAnalyticsSource());

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        categoryHeaderTextView.setText(activity.getResources().getString(R.string.my_network_inner));
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.info(TAG +" - onResume");
    }

    /**
     * Level 0 means the check passed and gives a safe card that carries only the safe analysis
     * text. Any other level gives a threat card with that index's threat texts and the given
     * listener.
     */
    private Category createCategoryItem(int index, String rowKey, SecurityStatusManager.SecurityStatus status, View.OnClickListener onClickListener) {
        if (status.getLevel() == 0) {
            return createSimpleItem(index, rowKey);
        }
        else {
            return createThreatItem(index, rowKey, status, onClickListener);
        }
    }

    private Category createSafeBrowsingItem(SecurityStatusManager.SecurityStatus status, View.OnClickListener onClickListener){
        // On a compatible device, level 0 gives a switch card and any other level gives a threat
        // card at index 5. Otherwise an informational card is built instead: kind 2 when level is
        // 0, or, for a nonzero level, a card whose texts depend on whether the OS supports the
        // feature and whose first row is disabled.
        if (UrlFilteringManager.getInstance().doesDeviceCompatible()) {
            if (status.getLevel() == 0) {
                return createSafeBrowsingToggleItem("Safe Browsing", onClickListener);
            } else {
                return createThreatItem(5, "Safe Browsing", status, onClickListener);
            }
        } else {

            Category category;
            Resources res = activity.getResources();
            if (status.getLevel() == 0) {
                category = createDetailedItem(5,
                        "Safe Browsing",
                        status,
                        res.getString(R.string.safe_browsing_device_not_compatible_analysis),
                        res.getString(R.string.safe_browsing_device_not_compatible_recommended_steps),
                        res.getString(R.string.turn_off_vpn_permission),
                        onClickListener);
                category.setKind(2);
            } else {
                String analysisMessage;
                String recommendedStepsMessage;
                if (UrlFilteringManager.getInstance().isOsSupportFeature()){
                    analysisMessage = res.getString(R.string.safe_browsing_device_not_compatible_analysis);
                    recommendedStepsMessage = res.getString(R.string.safe_browsing_device_not_compatible_recommended_steps);
                }else{
                    analysisMessage = res.getString(R.string.safe_browsing_device_os_below_android_5_analysis);
                    recommendedStepsMessage = res.getString(R.string.safe_browsing_device_os_below_android_5_recommended_steps);
                }
                category = createDetailedItem(5,
                        "Safe Browsing",
                        status,
                        analysisMessage,
                        recommendedStepsMessage,
                        buttonTexts[5],
                        onClickListener);
                // Leaves the explanation texts on the card while its first row, which holds the
                // button and listener, is not enabled.
                category.getFirstRow().setEnabled(false);
            }
            return category;
        }
    }


    /**
     * Records the key with safe flag true before building, which keeps stateNames and safeStates
     * aligned with the cards. The card has level 0 and state 5, plus one row of safe analysis
     * text.
     */
    private Category createSimpleItem(int index, String rowKey) {
        stateNames.add(rowKey);
        safeStates.add(true);

        Category category = new Category(itemTitles[index], 0, 5, trackerEventNames[index]);

        RowBuilder row =  RowBuilder.create(category, safeAnalysisTexts[index]);

        category.addRow(row);

        return category;
    }

    /**
     * The switch starts from the current URL filtering status, shows the switch note, and routes
     * changes to onUrlFilteringSwitchChanged. It always reads the index-5 slots of the text
     * arrays.
     */
    private Category createSafeBrowsingToggleItem(String rowKey, View.OnClickListener onClickListener) {
        stateNames.add(rowKey);
        safeStates.add(true);

        Category category = new Category(itemTitles[5], 0, 5, trackerEventNames[5]);

        RowBuilder row =  RowBuilder.createWithClick(category, safeAnalysisTexts[5], turnOffVpnPermissionText, onClickListener);

        row.setFlag(UrlFilteringManager.getInstance().isUrlFilteringStatusOn());
        row.setNote(safeBrowsingSwitchText);
        row.setCheckListener((CompoundButton buttonView, boolean isChecked) -> {
            onUrlFilteringSwitchChanged(buttonView, isChecked);
        });

        category.addRow(row);
        return category;
    }

    /**
     * Switching on applies at once. Switching off asks for confirmation first, and Cancel or back
     * sets the switch back to checked.
     */
    private void onUrlFilteringSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked){
            UrlFilteringManager.getInstance().setUrlFilteringSwitchStatus(true);
            UrlFilteringManager.getInstance().startFiltering();
        }else{
            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(activity)
                    .setTitle(activity.getText(R.string.harmful_site_blocked_dialog_title))
                    .setMessage(activity.getText(R.string.harmful_site_blocked_dialog_text))
                    .setPositiveButton(activity.getText(R.string.ok), NetworkFragment::onDisableFilteringConfirmed)
                    .setNegativeButton(activity.getText(R.string.cancel), (DialogInterface dialogInterface, int i) -> {
                        revertSwitchOnCancel(buttonView, dialogInterface, i);
                    }).setOnCancelListener(dialog1 -> {
                        revertSwitchOnDismiss(buttonView, dialog1);
                    }).create();
            // Touches outside the dialog are ignored, so only OK, Cancel or back can close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Static handler for the positive button: it stores the off status first, then stops
     * filtering.
     */
    private static void onDisableFilteringConfirmed(DialogInterface dialog, int which) {
        UrlFilteringManager.getInstance().setUrlFilteringSwitchStatus(false);
        UrlFilteringManager.getInstance().stopFiltering();
    }

    /**
     * Filtering is still on at this point because only the OK path stops it, so the switch returns
     * to checked to match.
     */
    private static void revertSwitchOnCancel(CompoundButton buttonView, DialogInterface dialogInterface, int i) {
        buttonView.setChecked(true);
    }

    private static void revertSwitchOnDismiss(CompoundButton buttonView, DialogInterface dialog) {
        buttonView.setChecked(true);
    }

    /**
     * Every text on a threat card, including analysis, recommended steps and button label, comes
     * from the arrays slot for this index.
     */
    private Category createThreatItem(int index, String rowKey, SecurityStatusManager.SecurityStatus status, View.OnClickListener onClickListener) {
        return createDetailedItem(index, rowKey, status, threatAnalysisTexts[index], recommendedStepsTexts[index], buttonTexts[index], onClickListener);
    }

    /**
     * Records the key with safe flag false. The card takes its level and state from the status and
     * gets one full row with the given texts and listener. The two trailing createFull arguments
     * are left null. The row goes through applyStatus with the same status before it is added.
     */
    private Category createDetailedItem(int index, String rowKey, SecurityStatusManager.SecurityStatus status, String analysisText, String recommendedStepsText, String buttonText, View.OnClickListener onClickListener) {
        int level = status.getLevel();
        int state = status.getState();

        stateNames.add(rowKey);
        safeStates.add(false);

        Category category = new Category(itemTitles[index], level, state, trackerEventNames[index]);

        RowBuilder row = RowBuilder.createFull(category, analysisText, recommendedStepsText, buttonText, onClickListener, null, null);

        applyStatus(row, status);

        category.addRow(row);

        return category;
    }


    /**
     * Rebuilds stateNames and safeStates from scratch. Each create* call appends one key and one flag,
     * so both lists stay in step with the returned categories. Indices without a case, such as 4,
     * produce no row.
     */
    private ArrayList<Category> buildCategoryItems(){
        ArrayList<Category> categoryList = new ArrayList<>();

        // On a non-WiFi network the suspicious status is never queried and stays null.
        // computeStarRating accepts that null, and case 3 is skipped on such networks.
        boolean isWifiNetwork = checkResult.isWifi();

        stateNames = new ArrayList<>();
        safeStates = new ArrayList<>();

        SecurityStatusManager.SecurityStatus suspiciousStatus = isWifiNetwork?  this.securityModel.getSuspiciousStatus(checkResult): null;
        SecurityStatusManager.SecurityStatus malwareStatus = this.securityModel.getMalwareStatus(checkResult);
        SecurityStatusManager.SecurityStatus adwareStatus = this.securityModel.getAdwareStatus(checkResult);
        SecurityStatusManager.SecurityStatus safeBrowsingStatus = null;
        boolean mitmDetected = false;
        Category item;
        // The safe-browsing status is the VPN status, and only when the feature is supported;
        // otherwise case 5 adds no card.
        if(UrlFilteringManager.getInstance().isOnpFeatureSupported()){
            safeBrowsingStatus = this.securityModel.getVpnStatus();
        }


        // The loop runs to itemTitles.length, so a title array shorter than six entries drops the
        // safe-browsing card.
        for(int i = 0; i< itemTitles.length; ++i){
            item = null;
            switch (i){
                case 0:
                    // computeStarRating updates the rating bar and certified label on every
                    // refresh, even when this card ends up not being added.
                    Integer starValue = computeStarRating(suspiciousStatus, malwareStatus, adwareStatus);
                    SecurityStatusManager.SecurityStatus rankStatus = this.securityModel.getSafeBrowsingStatus(checkResult);

                    if (isWifiNetwork && starValue != null && !isNeutralLevel(rankStatus.getLevel())) {
                        // Overwrites slot 0 of threatAnalysisTexts with text formatted with the
                        // star count, for example 3 for a WiFi network whose suspicious status is
                        // not neutral. createThreatItem then reads this slot.
                        threatAnalysisTexts[i] = String.format(activity.getResources().getString(R.string.wifi_threat_analysis_message), starValue);
                        item = createCategoryItem(i, "WiFi Ranking", rankStatus, createDisconnectListener(i));
                    }
                    break;
                case 1:
                    // The SSL stripping card uses the adware status, and any nonzero level counts
                    // as a man-in-the-middle detection.
                    item = createCategoryItem(i, "SSL Stripping", adwareStatus, createDisconnectListener(i));
                    if (adwareStatus.getLevel() != 0) {
                        mitmDetected = true;
                    }
                    break;
                case 2:
                    // The certificate pinning card uses the malware status, with the same
                    // nonzero-level rule for mitmDetected.
                    item = createCategoryItem(i, "Certificate Pinning", malwareStatus, createDisconnectListener(i));
                    if (malwareStatus.getLevel() != 0) {
                        mitmDetected = true;
                    }
                    break;
                case 3:
                    if (isWifiNetwork) {
                        // A null listener gives the encryption card no disconnect action.
                        item = createCategoryItem(i, "WiFi Encryption", suspiciousStatus, null);
                    }
                    break;
                case 5:
                    if (safeBrowsingStatus != null) {
                        item = createSafeBrowsingItem(safeBrowsingStatus, createVpnPermissionListener());
                        if (safeBrowsingStatus.getLevel() != 0) {
                            mitmDetected = true;
                        }
                    }
                    break;
            }

            if (item != null) {
                categoryList.add(item);
            }
        }

        // Marks the network title with the "underMitmAttack" content description when SSL
        // stripping, certificate pinning or safe browsing had a nonzero level. Otherwise the
        // description is cleared, so a later clean refresh removes the mark.
        if(mitmDetected){
            myNetwork.setContentDescription("underMitmAttack");
        }else{
            myNetwork.setContentDescription(null);
        }

        return categoryList;
    }

    /**
     * Checks run in order: a whitelisted BSSID gives 5 stars and shows the certified label, then
     * demo mode gives 1, then the signal level decides. A null return means the bar is hidden and
     * the ranking card is skipped. Every path except the certified one hides the certified label.
     */
    private Integer computeStarRating(SecurityStatusManager.SecurityStatus suspiciousStatus, SecurityStatusManager.SecurityStatus malwareStatus,
                                      SecurityStatusManager.SecurityStatus adwareStatus) {

        boolean isCertifiedNetwork = isCertifiedNetwork();
        if (isCertifiedNetwork) {
            starRatingBar.setVisibility(View.VISIBLE);
            starRatingBar.setRating(5);
            tintStars(starRatingBar);
            certifiedNetworkTextView.setVisibility(View.VISIBLE);
            return 5;
        }
        certifiedNetworkTextView.setVisibility(View.GONE);

        boolean isDemoMode = isDemoMode();
        if (isDemoMode) {
            starRatingBar.setVisibility(View.VISIBLE);
            starRatingBar.setRating(1);
            tintStars(starRatingBar);
            return 1;
        }

        Integer rank = checkResult.getSignalLevel();
        AppLogger.verbose("network rank = " + rank);
        // A missing or zero signal level hides the bar, and no rating is produced.
        if (rank == null || rank == 0) {
            starRatingBar.setVisibility(View.GONE);
            return null;
        }

        Integer overrideStarRating = null;
        if (rank > 0) {
            // Only positive ranks look at the attack statuses. If malware and adware are both
            // neutral, a non-neutral suspicious status caps the rating at 3; otherwise the rating
            // comes from rankToStars. Negative ranks go straight to rankToStars, for example -50
            // gives 2 stars.
            if (isNeutralLevel(malwareStatus.getLevel()) && isNeutralLevel(adwareStatus.getLevel())) {
                //connection is safe
                overrideStarRating = suspiciousStatus==null || isNeutralLevel(suspiciousStatus.getLevel())? null : 3;
            }
            else {
                //connection is under attack
                starRatingBar.setVisibility(View.GONE);
                return null;
            }
        }
        if (overrideStarRating == null) {
            // For example, rank 150 with all statuses neutral gives 5 stars and rank 40 gives 4
            // stars. A result of -1 hides the bar.
            overrideStarRating = rankToStars(rank);
            if (overrideStarRating == -1) {
                starRatingBar.setVisibility(View.GONE);
                return null;
            }
        }
        starRatingBar.setVisibility(View.VISIBLE);
        starRatingBar.setRating(overrideStarRating);
        tintStars(starRatingBar);
        return overrideStarRating;
    }

    private boolean isCertifiedNetwork() {
        String bssid = checkResult.getBssid();
        bssid = WhiteListManager.normalizeBssid(bssid);
        // A whitelisted BSSID counts as certified. The BSSID goes through normalizeBssid before
        // the lookup.
        return WhiteListManager.getInstance().isBssidWhiteListed(bssid);
    }

    private boolean isDemoMode() {
        Intent intent = activity.getIntent();
        // A missing extra defaults to 0, so only an explicit 1 turns demo mode on; a null intent
        // also means no demo mode.
        return intent != null && intent.getIntExtra("setting_demo_mode_key", 0) == 1;
    }

    @Override
    protected void refresh(boolean createIfCurrentIsNull){
        // Rebuilds every card and both state lists from the current checkResult on each call.
        ArrayList<Category> categories = buildCategoryItems();
        showItems(categories, createIfCurrentIsNull);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    /**
     * Disconnect action used by the ranking, SSL stripping and certificate pinning cards. It
     * reports the click to both analytics paths, then tries to leave and forget the current WiFi
     * network.
     */
    View.OnClickListener createDisconnectListener(int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ssid = checkResult.getSsid();
                AppLogger.info("Click on disconnect from '" + ssid + "' network");
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Network")
                        .setAction("Disconnect from malicious network")
                        .build());

                AnalyticsRegistry.getInstance().reportAction(7, trackerEventNames[index], "test-fuer-sicheres-browsen-anweisungen-zum-trennen");

                WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int networkId = wifiManager.getConnectionInfo().getNetworkId();
                boolean disconnected = wifiManager.disconnect();
                boolean removed = wifiManager.removeNetwork(networkId);
                // disableNetwork is tried only when removal fails, so disEnabled is false whenever
                // removed is true.
                boolean disEnabled = removed ? false : wifiManager.disableNetwork(networkId);
                // Runs whatever the outcome above; its result is only logged.
                boolean saved = wifiManager.saveConfiguration();
                AppLogger.debug("Network list configuration has save successfully = " + saved);

                // Success needs the disconnect plus either removal or disabling. Failing that, on
                // Android O or later the code switches WiFi off entirely and reports it with
                // turnedOffModem true. Otherwise it only logs a warning, and the screen stays
                // open.
                if (disconnected && (removed || disEnabled)) {
                    AppLogger.info("Disconnected from malicious network '" + ssid + "'");
                    onWifiDisconnected(false);
                } else if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.O && wifiManager.setWifiEnabled(false)){
                    AppLogger.info("Disconnected from malicious network '" + ssid + "' - Wifi is off (Due to Android O constrains");
                    onWifiDisconnected(true);
                }
                else {
                    AppLogger.warn("Failed to disconnect from Malicious network '" + ssid + "'");
                }
            }
        };
    }

    private void onVpnPermissionAction(View button){
        requestVpnPermission();
    }

    private View.OnClickListener createVpnPermissionListener(){
        // Safe-browsing card listener: every click starts a fresh permission request.
        return NetworkFragment.this::onVpnPermissionAction;
    }

    private void requestVpnPermission(){
        // The success listener is set before handleVPNPermissionAction, so it is already in place
        // when the flow starts filtering.
        UrlFilteringManager.getInstance().setListenerToSuccessfulStarted(this::onVpnPermissionGranted);
        UrlFilteringManager.getInstance().handleVPNPermissionAction(activity, null);
    }

    private void onVpnPermissionGranted(){
        // Removes itself first so it runs once per request. It then signals a threat change and
        // rebuilds the cards with createIfCurrentIsNull true.
        UrlFilteringManager.getInstance().removeListenerFromSuccessfulStarted();
        callback.onThreatsChanged();
        refresh(true);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Drops the listener so a later filtering start does not refresh a fragment whose views
        // are gone.
        UrlFilteringManager.getInstance().removeListenerFromSuccessfulStarted();
    }

    void onWifiDisconnected(boolean turnedOffModem){
        // Clears the stored check result before the screen closes, then shows the toast only when
        // WiFi was switched off. It sets the static flag and brings MainActivity to the top with
        // CLEAR_TOP, which clears the activities above it.
        CheckResult.clear(activity);

        if(turnedOffModem) {
            Toast.makeText(activity, activity.getResources().getString(R.string.wifi_is_turned_off), Toast.LENGTH_LONG).show();
        }
        closeFragment();
        wifiDisconnected = true;
        Intent i = new Intent(activity, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

    /**
     * Maps signal level to stars: above 99 gives 5, 1 to 99 gives 4, -99 to -1 gives 2, and below
     * -99 gives 1. Zero returns -1, which callers treat as "hide the bar". For example, 100 gives
     * 5 and -100 gives 1.
     */
    private int rankToStars(Integer rank){
        if (rank > 99) {
            return 5;
        }
        else if (rank > 0) {
            return 4;
        }
        else if (rank == 0){
            return -1;
        }
        else if (rank >= -99) {
            return 2;
        }
        else if (rank < -99) {
            return 1;
        }
        return -1;
    }

    private void tintStars(RatingBar ratingBar) {
        if (activity != null) {
            // Expects the progress drawable to be a LayerDrawable with at least three layers.
            // Nothing is tinted when the fragment has no activity.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(activity.getResources().getColor(R.color.full_star), PorterDuff.Mode.SRC_ATOP); // full star
            stars.getDrawable(1).setColorFilter(activity.getResources().getColor(R.color.partial_star), PorterDuff.Mode.SRC_ATOP); // partial star
            stars.getDrawable(0).setColorFilter(activity.getResources().getColor(R.color.empty_star), PorterDuff.Mode.SRC_ATOP); // empty star
        }
    }

    @OnClick(R.id.closeCategoryFragment)
    public void closeFragment() {
        // Does nothing without a callback. It is called both from the close button and after a
        // successful disconnect.
        if (callback != null) {
            AnalyticsRegistry.getInstance().reportCategoryClosed();
            callback.closeCategoryScreen();
        }
    }
}
