/*
 * Builds the list of device-check rows for this category screen and shows them in the inherited
 * recycler view. onResume starts a background thread that calls refresh; refresh runs collectItems
 * on that thread, then posts showItems and a delayed fade-in to the UI thread. collectItems walks
 * every index of safeTitles and, for selected indexes, reads a status from securityModel and
 * passes it to the build* helpers. Those helpers pick strings by the same index from parallel
 * resource arrays and append one entry to stateNames and safeStates per built row. The SMS row
 * rewrites entries of those arrays in place before building, and its sub-rows open the matching
 * conversation through a chain of intent fallbacks.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.Fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.Category;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.RowBuilder;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.TextSubRow;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager.SecurityStatus;
import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;
import com.velrino.zonealarm.mobilesecurity.sms.SmsGroup;
import com.velrino.zonealarm.mobilesecurity.sms.SmsManager;
import com.velrino.zonealarm.mobilesecurity.sms.SmsPermissionHelper;
import com.velrino.zonealarm.mobilesecurity.sms.SmsRecord;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.util.PermissionRequests;
import com.velrino.zonealarm.mobilesecurity.util.UiUtils;
import com.crashlytics.android.Crashlytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.megafon.antivzlom.R;

/**
 * Category screen number 6: the same value is set as categoryId and passed to every trackScreen
 * and trackButtonClick call below.
 */
public class DeviceFragment extends CategoryBaseFragment {

    private final static String logTag = DeviceFragment.class.getSimpleName();

    private final int kindSafe = 1;
    private final int kindWarning = 2;
    private final int kindInfo = 3;
    private final int kindAction = 5;
    private final int kindSettings = 7;
    private final int kindDebug = 8;
    private final int kindStagefright = 9;
    private final int kindSms = 10;

    /**
     * The seven arrays here are parallel: one index selects a row's title, analysis, recommended
     * steps, button text and analytics event name. Every array resource therefore needs at least
     * as many entries as safeTitles, or building a row at a high index throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] safeTitles; // from stringArray resources
    private String[] threatTitles;  // from stringArray resources
    private String[] safeAnalyses;   // from stringArray resources
    private String[] threatAnalyses; // from stringArray resources
    private String[] recommendedSteps;
    private String[] buttonTexts;
    private String[] trackerEventNames;

    public static final Uri appPackageUri = Uri.parse("package:" + "com.velrino.zonealarm.mobilesecurity");
    /**
     * Static, so the value outlives any single fragment instance; it is private and is only set to
     * true, in the SMS permission click handler.
     */
    private static boolean smsPermissionRequested = false;

    public DeviceFragment() {
    }

    public static DeviceFragment newInstance() {
        DeviceFragment fragment = new DeviceFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches the screen number 6 used for analytics in onCreateView and in the button
        // handlers.
        categoryId = 6;
        // Runs in onCreate, so it has happened before onResume starts the thread that builds
        // TextSubRow entries.
        TextSubRow.loadDimensions(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        displayMode = 1;
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.my_device_fragment, container, false);
        // Binding must follow the inflate, because loadingTextView is read by onResume and
        // refresh.
        ButterKnife.bind(this, view);

        SlidingUpPanelLayout slidingLayout = activity.getSlidingPanel();
        // The sliding panel may be absent, in which case no drag handle is set.
        if (slidingLayout != null) {
            slidingLayout.setDragView(dragView);
        }

        // The arrays are reloaded on every view creation, which also discards the in-place
        // rewrites made by buildSmsItem on an earlier pass.
        safeTitles = activity.getResources().getStringArray(R.array.my_device_safe_title);
        threatTitles = activity.getResources().getStringArray(R.array.my_device_threat_title);
        safeAnalyses = activity.getResources().getStringArray(R.array.my_device_safe_analysis);
        threatAnalyses = activity.getResources().getStringArray(R.array.my_device_threat_analysis);
        recommendedSteps = activity.getResources().getStringArray(R.array.my_device_recommended_steps);
        buttonTexts = activity.getResources().getStringArray(R.array.my_device_button_text);
        trackerEventNames = activity.getResources().getStringArray(R.array.my_device_tracker_event_names);
        // The list stays invisible until refresh fades it in; onResume uses this zero alpha to
        // tell a first load from a later resume.
        recyclerView.setAlpha(0f);
        AnalyticsRegistry.getInstance().trackScreen(6, activity.getAnalyticsSource());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        categoryHeaderTextView.setText(this.activity.getResources().getString(R.string.my_device_inner));
        TextView myDeviceTv = view.findViewById(R.id.myDeviceTv);
        myDeviceTv.setText(LicenseManager.getDeviceName());
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.info(logTag + " - onResume");
        // Only while the list is still hidden is the loading text shown; on later resumes the old
        // list stays visible while it is rebuilt.
        if (recyclerView.getAlpha() == 0f) {
            loadingTextView.setAlpha(1f);
        }
        // collectItems queries many statuses, so the rebuild runs off the UI thread; each resume
        // starts a new thread and none is cancelled.
        Runnable loadItemsRunnable = new Runnable() {
            @Override
            public void run() {
                refresh(true);
            }
        };
        Thread itemsThread = new Thread(loadItemsRunnable);
        itemsThread.start();
    }

    @OnClick(R.id.closeCategoryFragment)
    public void closeFragment() {
        // Without a callback the click does nothing, not even the close tracking.
        if (callback != null) {
            AnalyticsRegistry.getInstance().trackClose();
            callback.closeCategoryScreen();
        }
    }

    /**
     * Assigned by DeviceFragment_ViewBinding and set back to null when it unbinds.
     */
    @BindView(R.id.loadingTextView) TextView loadingTextView;

    @Override
    protected String getFragmentTag() {
        return logTag;
    }

    /**
     * Creates an item of type ACTION for this category
     * @param indexInResources - index of the item in all arrays in resources
     */
    private Category buildActionItem(int indexInResources, String stateName, SecurityStatus status, View.OnClickListener listener) {
        // Dispatches on level: 0 gives a safe row, 2 a threat row, and any other value (for
        // example 1 or 3) a warning row. A safe row ignores the status details and the listener.
        Category item;
        if (status.getLevel() == 0) {          // status is safe
            item = buildSafeItem(indexInResources, stateName);
        } else if (status.getLevel() == 2) {   // status is threat
            item = buildThreatItem(indexInResources, stateName, status, listener);
        } else {         // status is warning
            item = buildWarningItem(indexInResources, stateName, status, listener);
        }
        return item;
    }

    /**
     * Same level dispatch as buildActionItem, but threat and warning rows show the given sub-rows
     * in place of the analysis text and button; a safe row ignores the rows.
     */
    private Category buildListItem(int indexInResources, String stateName, SecurityStatus status, List<TextSubRow> rows) {
        Category item;
        if (status.getLevel() == 0) {          // status is safe
            item = buildSafeItem(indexInResources, stateName);
        } else if (status.getLevel() == 2) {   // status is threat
            item = buildThreatListItem(indexInResources, stateName, status, rows);
        } else {         // status is warning
            item = buildWarningListItem(indexInResources, stateName, status, rows);
        }
        return item;
    }

    /**
     * Creates an item of type SAFE for this category
     * @param indexInResources - index of the item in all arrays in resources
     */
    private Category buildSafeItem(int indexInResources, String stateName) {
        // A safe row always uses kind 0 and state 5, whatever the status, and carries one analysis
        // row with no button.
        Category category = new Category(safeTitles[indexInResources], 0,
                5, trackerEventNames[indexInResources]);
        RowBuilder crb = RowBuilder.create(category, safeAnalyses[indexInResources]);
        category.addRow(crb);
        stateNames.add(stateName);
        safeStates.add(true);
        return category;
    }

    /**
     * Creates an item of type THREAT for this category
     * @param indexInResources - index of the item in all arrays in resources
     */
    private Category buildThreatItem(int indexInResources, String stateName, SecurityStatus status, View.OnClickListener listener) {
        // A threat row takes its kind from the status level and its state from the status state.
        // The stateNames and safeStates entries are appended first, one per built row.
        int kind = status.getLevel();
        int categoryMatchesFilter = status.getState();

        stateNames.add(stateName);
        safeStates.add(false);

        Category category = new Category(threatTitles[indexInResources], kind,
                categoryMatchesFilter, trackerEventNames[indexInResources]);
        RowBuilder crb = RowBuilder.createFull(category, threatAnalyses[indexInResources],
                recommendedSteps[indexInResources], buttonTexts[indexInResources], listener, null, null);
        applyStatus(crb, status);
        category.addRow(crb);
        return category;
    }

    /**
     * The sub-rows replace the analysis text, and no button text or listener is passed.
     */
    private Category buildThreatListItem(int indexInResources, String stateName, SecurityStatus status, List<TextSubRow> subRows) {
        int kind = status.getLevel();
        int categoryMatchesFilter = status.getState();

        stateNames.add(stateName);
        safeStates.add(false);

        Category category = new Category(threatTitles[indexInResources], kind,
                categoryMatchesFilter, trackerEventNames[indexInResources]);
        RowBuilder crb = RowBuilder.createSubRows(category, subRows, recommendedSteps[indexInResources],
                null, null);
        applyStatus(crb, status);
        category.addRow(crb);
        return category;
    }

    /**
     * Creates an item of type WARNING for this category
     * @param indexInResources - index of the item in all arrays in resources
     */
    private Category buildWarningItem(int indexInResources, String stateName, SecurityStatus status, View.OnClickListener listener) {
        // Warnings also read threatTitles and threatAnalyses, so the arrays hold no separate
        // warning strings.
        int kind = status.getLevel();
        int state = status.getState();

        stateNames.add(stateName);
        safeStates.add(false);

        Category category = new Category(threatTitles[indexInResources], kind,
                state, trackerEventNames[indexInResources]);
        RowBuilder crb = RowBuilder.createFull(category, threatAnalyses[indexInResources],
                recommendedSteps[indexInResources], buttonTexts[indexInResources], listener, null, null);
        applyStatus(crb, status);

        category.addRow(crb);
        return category;
    }

    /**
     * Same as buildThreatListItem; only the level value inside the status differs.
     */
    private Category buildWarningListItem(int indexInResources, String stateName, SecurityStatus status, List<TextSubRow> rows) {
        int kind = status.getLevel();
        int state = status.getState();

        stateNames.add(stateName);
        safeStates.add(false);

        Category category = new Category(threatTitles[indexInResources], kind,
                state, trackerEventNames[indexInResources]);
        RowBuilder crb = RowBuilder.createSubRows(category, rows, recommendedSteps[indexInResources],
                null, null);
        applyStatus(crb, status);
        category.addRow(crb);
        return category;
    }

    /**
     * Returns the rows in resource index order; indexes that produce no row leave no gap in the
     * list.
     */
    private ArrayList<Category> collectItems() {

        ArrayList<Category> items = new ArrayList<>(); // all info about this category
        int indexInResources = 0;
        Category item;
        // The two statuses fetched here feed indexes 3, 7 and 8.
        SecurityStatus usbDebuggingStatus = securityModel.getOverlayStatus();
        SecurityStatus unknownSourcesStatus = securityModel.getUsageAccessStatus();
        boolean noSettingFlaws = false;
        // Example: with both levels 0, index 3 adds its single safe row, index 7 is skipped
        // because its level is 0, and index 8 is skipped for the same reason.
        if ((usbDebuggingStatus.getLevel() == 0)
                && (unknownSourcesStatus.getLevel() == 0)) {
            noSettingFlaws = true;
        }

        SecurityStatus sstat;

        // Indexes without a case (2, 4, 5, 6 and any above 10) build nothing, so their array
        // entries are not shown by this loop.
        while (indexInResources < safeTitles.length) {
            item = null;
            switch (indexInResources) {
                case 0: {
                    sstat = securityModel.getMitmStatus();
                    AppLogger.info("RootState: " + sstat.getLevel());
                    // The listener keeps its own copy of the index, since indexInResources goes on
                    // changing after the listener is created.
                    final int itemIndex = indexInResources;
                    item = buildActionItem(indexInResources, "Root Check", sstat,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // If openUrl throws ActivityNotFoundException, the tracking
                                    // call is never reached and only the cannot-open dialog is
                                    // shown.
                                    try {
                                        linkHelper.openUrl(activity, activity.getResources().getString(R.string.reset_android_link));
                                        // The button text is lowercased to form the analytics
                                        // label.
                                        AnalyticsRegistry.getInstance().trackButtonClick(6, trackerEventNames[itemIndex], buttonTexts[itemIndex].toLowerCase());
                                    } catch (ActivityNotFoundException e) {
                                        linkHelper.showCantOpenDialog(activity);
                                    }
                                }
                            });
                    break;
                }
                case 1: {
                    sstat = securityModel.getDeviceStatus();
                    final int itemIndex = indexInResources;
                    item = buildActionItem(indexInResources, "ZoneAlarm Version", sstat,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    linkHelper.openPlayStore(activity);
                                    AnalyticsRegistry.getInstance().trackButtonClick(6, trackerEventNames[itemIndex], buttonTexts[itemIndex].toLowerCase());
                                }
                            });
                    break;
                }
                case 3:
                    if (noSettingFlaws)
                        item = buildSafeItem(indexInResources, "No Settings Flaws");
                    break;
                case 7:
                    // Index 7 appears only for levels other than 0 and 3, so level 3 hides this
                    // warning just as level 0 does.
                    if ((unknownSourcesStatus.getLevel() != 3) &&
                            (unknownSourcesStatus.getLevel() != 0)) {
                        final int itemIndex = indexInResources;
                        item = buildWarningItem(indexInResources, "Unknown Sources", unknownSourcesStatus,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
									Toast.makeText(activity, R.string.please_disable_unknows_sources, Toast.LENGTH_LONG).show();
                                    final Intent news;
                                    // On API 26 and later the unknown-sources setting is per app,
                                    // so the page opens for this app's package. Older versions only
                                    // offer the global security settings.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                                        news = new Intent()
                                                .setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                                .setData(Uri.parse("package:" + activity.getPackageName()));
                                    else
                                        news = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                    activity.startActivity(news);
									AnalyticsRegistry.getInstance().trackButtonClick(6, trackerEventNames[itemIndex], buttonTexts[itemIndex].toLowerCase());
                                }
                            });
                    }
                    break;
                case 8:
                    // Any non-zero level, 3 included, shows the USB debugging warning.
                    if (usbDebuggingStatus.getLevel() != 0) {
                        final int itemIndex = indexInResources;
                        item = buildWarningItem(indexInResources, "USB Debugging", usbDebuggingStatus, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Intent news = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);

                                // resolveActivity checks for a settings screen before starting it,
                                // so a device without one gets a dialog, instead of an
                                // ActivityNotFoundException from startActivity.
                                if (news.resolveActivity(activity.getPackageManager()) == null) { // can't open the settings menu...
                                    AppLogger.error("DeviceFragment, @onClick(): shouldn't happen! aborting.");

                                    // The exception is reported to Crashlytics only once
                                    // Crashlytics is ready.
                                    if (AppUtils.getInstance().isCrashlyticsReady())
                                        Crashlytics.logException(new Exception("failed to disable USB debugging"));

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle(activity.getResources().getString(R.string.unable_to_disable_usb_debugging_title));
                                    builder.setMessage(activity.getResources().getString(R.string.unable_to_disable_usb_debugging_text));
                                    builder.setNeutralButton(R.string.ok, null);
                                    builder.show();
                                } else {
                                    Toast.makeText(activity, R.string.please_disable_usb_debug, Toast.LENGTH_LONG).show();
                                    activity.startActivity(news);
                                    AnalyticsRegistry.getInstance().trackButtonClick(6, trackerEventNames[itemIndex], buttonTexts[itemIndex].toLowerCase());
                                }
                            }
                        });
                    }

                    break;
                case 9:
                    // Stagefright detection is switched by a boolean resource; when it is off, the
                    // status is never queried.
                    boolean isStagefrightEnabled = activity.getResources().getBoolean(R.bool.should_detect_stagefright);
                    if (isStagefrightEnabled) {
                        sstat = securityModel.getServiceStatus();
                        AppLogger.info("Stagefright: " + sstat.getLevel());
                        if (sstat.getLevel() != 0) {
                            // Passed a null listener, so this row gets its button text but no
                            // click handler from this class.
                            item = buildActionItem(indexInResources, "Stagefright", sstat, null);
                        }
                    }
                    break;
                case 10:
                    // On devices without SMS support, the SMS row is left out entirely.
                    if (SmsPermissionHelper.isSmsSupported(activity)) {
                        item = buildSmsItem(indexInResources);
                    }
                    break;
                default:
                    break;
            }
            // The index advances before the null check, so a skipped index never stalls the loop.
            indexInResources++;
            if (item != null) {
                items.add(item);
            }

        }

        return items;
    }

    /**
     * Returns a permission-request row while the SMS status level is non-zero, and null until the
     * first scan completes. Otherwise it returns a count-based row for neutral scan levels and a
     * sub-row list of phishing senders for the rest.
     */
    private Category buildSmsItem(int index) {
        SecurityStatus phishingPermissionStatus = securityModel.getSmsStatus();
        if (phishingPermissionStatus.getLevel() != 0) {
            // need permission please
            this.threatTitles[index] = activity.getResources().getString(R.string.sms_permission_off);
            this.threatAnalyses[index] = activity.getResources().getString(R.string.sms_permission_analysis);
            this.recommendedSteps[index] = activity.getResources().getString(R.string.sms_permission_recommended);
            this.buttonTexts[index] = activity.getResources().getString(R.string.sms_permission_button);
            return buildActionItem(index, "Sms Phishing", phishingPermissionStatus, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the prompt appears, whatever the user then chooses.
                    smsPermissionRequested = true;
                    PermissionRequests.promptSmsPermission(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Take the user to the permission page
                            UiUtils.openAppSettings(getActivity());
                        }
                    }, null);
                }
            });
        }
        SmsManager smsManager = SmsManager.getInstance();
        // Returning null makes collectItems leave out the SMS row until the first scan has
        // finished.
        if (!smsManager.hasCompletedFirstScan()) {
            return null;
        }

        Pair<SecurityStatus, Map<String,SmsGroup>> smsScanStatusAndMap = securityModel.getSmsThreatStatus();
        final SecurityStatus smsScanSecurityStatus = smsScanStatusAndMap.first;
        Map<String,SmsGroup> phishingSmsList = smsScanStatusAndMap.second;

        // When isNeutralLevel accepts the level, the scanned message count decides the title and
        // analysis text before the row is built.
        if (isNeutralLevel(smsScanSecurityStatus.getLevel())) {
            int smsCount = smsManager.getScannedSmsCount();
            if (smsCount == 1) {
                this.safeTitles[index] = activity.getResources().getString(R.string.single_sms_safe_title);
                updateSafeAnalysis(smsCount, index);
            } else if (smsCount > 1) {
                // The raw array is re-read because safeTitles[index] may already hold a formatted
                // string from an earlier refresh, with no placeholder left. Example: a count of 12
                // is formatted into the resource pattern.
                String[] titles = activity.getResources().getStringArray(R.array.my_device_safe_title);
                this.safeTitles[index] = String.format(titles[index], smsCount);
                updateSafeAnalysis(smsCount, index);
            } else { // count = 0
                this.safeTitles[index] = activity.getResources().getString(R.string.zero_sms_safe_title);
                this.safeAnalyses[index] = activity.getResources().getString(R.string.zero_sms_safe_massage);
            }
            return buildActionItem(index, "Sms Phishing", smsScanSecurityStatus, null);
        }
        // The threat title is formatted with the number of sender groups, not messages: three
        // senders holding five phishing links give 3.
        String[] titles = activity.getResources().getStringArray(R.array.my_device_threat_title);
        this.threatTitles[index] = String.format(titles[index], phishingSmsList.size());
        return buildListItem(index, "Sms Phishing", smsScanSecurityStatus, buildSmsEntries(phishingSmsList));
    }

    /**
     * Re-reads the unformatted analysis pattern for the same reason as the title, then stores the
     * pattern formatted with smsCount.
     */
    private void updateSafeAnalysis(int smsCount, int indexInResources) {
        String[] analyses = activity.getResources().getStringArray(R.array.my_device_safe_analysis);
        this.safeAnalyses[indexInResources] = String.format(analyses[indexInResources],
                smsCount);
    }

    /**
     * Builds one sub-row for each group that has at least one phishing record, in the map's key
     * iteration order. Groups with no records are logged and skipped.
     */
    private List<TextSubRow> buildSmsEntries(Map<String,SmsGroup> phishingSmsList) {
        List<TextSubRow> result = new ArrayList<>();
        for (String thread : phishingSmsList.keySet()) {
            SmsGroup smsGroup = phishingSmsList.get(thread);
            String senderText = String.format(activity.getString(R.string.sms_sender_number_text), smsGroup.getSubject());
            Set<SmsRecord> records = smsGroup.getPhishingRecords();
            if (records.size() == 1) { // show link of single phishing sms
                // With exactly one record, its id is shown, shortened, as the link text.
                String linkText = shortenLink(records.iterator().next().getId());
                TextSubRow entry = new TextSubRow(senderText, linkText, 1, createOpenSmsListener(smsGroup));
                result.add(entry);
                AppLogger.debug("senderText = " + senderText + ", linkText = " + linkText);
            } else if (records.size() > 1) { // show a general "SMS contains multiple phishing links" message
                String linkText = activity.getString(R.string.sms_contain_multiple_links_text);
                TextSubRow entry = new TextSubRow(senderText, linkText, 1, createOpenSmsListener(smsGroup));
                result.add(entry);
                AppLogger.debug("senderText = " + senderText + ", linkText = Multiple phishing links");
            } else { // shouldn't happen
                AppLogger.error("No phishing links in sms");
            }
        }
        return result;
    }

    private String shortenLink(String link) {
        String shortLink;
        int desiredLength = 40;
        // Example: a 60-character link keeps its first 38 characters plus "...", giving 41
        // characters; a link of 40 characters or fewer is returned unchanged.
        if (link.length() > desiredLength) {
            shortLink = link.substring(0, desiredLength - 2) + "...";
        } else {
            shortLink = link;
        }
        return shortLink;
    }

    /**
     * Each listener holds its group. Its helpers return true on failure, so each fallback runs
     * only when the step before it failed.
     */
    private View.OnClickListener createOpenSmsListener(final SmsGroup smsGroup) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From KITKAT on, the order is: the address in the default SMS app, then the
                // thread URI, then launching the default SMS app, then an error dialog. Below
                // KITKAT only the thread URI is tried, and its result is not used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    boolean failed = this.openByAddress(smsGroup);
                    if (failed) {
                        failed = this.openByThread(smsGroup);
                    }
                    if (failed) { // fall back to launching the default sms app
                        try {
                            // A null package or launch intent makes the calls below throw, and the
                            // catch turns that into the error dialog.
                            String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity);
                            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(defaultSmsPackage);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e2) {
                            AppLogger.warn("Failed to start activity for sms default app", e2);
                            showOpenError();
                        }
                    }
                } else {
                    this.openByThread(smsGroup);
                }
            }

            // only called on KITKAT and above
            @SuppressWarnings("NewApi")
            private boolean openByAddress(SmsGroup smsGroup) {
                // getSubject is used as the address; a null or empty value counts as a failure
                // without any attempt.
                String address = smsGroup.getSubject();
                if ((address != null) && !address.isEmpty()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", address, null));
                        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(activity);
                        // Limiting the intent to the default SMS package means no other app
                        // handles it; if that package cannot handle it, the exception is caught as
                        // a failure.
                        intent.setPackage(defaultSmsPackage);
                        startActivity(intent);
                        // success
                        return false;
                    } catch (Exception e1) {
                        AppLogger.warn("Failed to start activity for sms default app with specific address", e1);
                        return true;
                    }
                } else {
                    return true;
                }
            }

            private boolean openByThread(SmsGroup smsGroup) {
                try {
                    // getBody is used as the conversation thread id in the content URI.
                    String threadId = smsGroup.getBody();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("content://mms-sms/conversations/" + threadId));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    // success
                    return false;
                } catch (Exception e) {
                    AppLogger.warn("Failed to start activity for sms default app with specific thread id", e);
                    return true;
                }
            }

            private void showOpenError() {
                AppLogger.error("Failed to open default sms app");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getResources().getString(R.string.failed_open_sms_app_title));
                builder.setMessage(activity.getResources().getString(R.string.failed_open_sms_app_message));
                builder.setNeutralButton(R.string.ok, null);
                builder.show();
            }
        };
    }

    /**
     * Called from the onResume worker thread, so collectItems, and the array and state-list
     * changes it makes, run off the UI thread. Only the display steps are posted to the UI thread.
     */
    @Override
    protected void refresh(final boolean animate) {
        final ArrayList<Category> categoryRows = collectItems();
        activity.runOnUiThread(new Runnable() { // at UI thread
            @Override
            public void run() {
                showItems(categoryRows, animate);
                // The Handler is created inside a UI-thread runnable, so it binds to the main
                // looper. After 250 ms it reveals the list and hides the loading text.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                             @Override
                            public void run() {
                                recyclerView.setAlpha(1f);
                                loadingTextView.setAlpha(0f);
                             }
                        });
                    }
                }, 250);
            }
        });
    }
}
