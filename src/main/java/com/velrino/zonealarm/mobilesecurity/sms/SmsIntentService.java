/*
 * Scans SMS messages for links and checks those links with a server, handling one intent at a
 * time. onHandleIntent reads the first-scan flag and scan type and fills its dependencies. It then
 * either saves every message from time 0 and checks all stored links, or first syncs the local
 * store (drops messages gone from the provider, saves ones newer than the stored latest time).
 * Links go out in batches of five with at most 20 requests outstanding. Each reply marks records
 * with a verdict, date and scan number and may open AlertActivity, and the last reply to arrive
 * calls finishScan, which bumps the scan number and records the scan time.
 */
package com.velrino.zonealarm.mobilesecurity.sms;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.Activities.AlertActivity;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.callbacks.LinkCheckCallback;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;
import com.velrino.zonealarm.mobilesecurity.util.ServiceState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsIntentService extends IntentService {
    private static final String LOG_TAG = SmsIntentService.class.getSimpleName();
    /**
     * Set true when a scan starts and false in finishScan, which may run on a callback thread
     * after onHandleIntent has returned.
     */
    private static boolean scanning = false;
    /**
     * Read in finishScan to decide whether to mark the first scan as done.
     */
    private boolean firstScan = false;
    private SharedPreferences prefs;
    private ContentResolver resolver;
    private SmsManager linkDb;
    private UrlSmsCursorParser smsScanner;
    private SmsDbHelper scanState;
    private SmsQuery smsProvider;

    public SmsIntentService() {
        super(LOG_TAG);
    }

    /**
     * Only the matching action is handled; null intents and other actions do nothing. FIRST_SCAN
     * defaults to true and SCAN_TYPE to 4, so an intent without extras runs a first scan. Types 2
     * and 3 check only links not already stored; any other type rechecks the stored links that are
     * due.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null &&
                    "com.velrino.zonealarm.mobilesecurity.lacoon.mitm.action.SmsIntentService".equals(action)) {
                firstScan = intent.getBooleanExtra("com.velrino.zonealarm.mobilesecurity.sms.SmsManager.FIRST_SCAN", true);
                int scanType = intent.getIntExtra("com.velrino.zonealarm.mobilesecurity.sms.SmsManager.SCAN_TYPE", 4);
                initDependencies();
                if (firstScan) {
                    runFirstScan();
                } else {
                    switch (scanType) {
                        case 2:
                        case 3:
                            scanSms(true, scanType);
                            break;
                        default:
                            scanSms(false, scanType);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Fills each field only while it is null, so the instances are kept across intents handled by
     * this service object.
     */
    private void initDependencies() {
        if (linkDb == null) {
            linkDb = SmsManager.getInstance();
        }
        if (smsScanner == null) {
            smsScanner = UrlSmsCursorParser.getInstance();
        }
        if (resolver == null) {
            resolver = getContentResolver();
        }
        if (scanState == null) {
            scanState = SmsDbHelper.getInstance();
        }
        if (smsProvider == null) {
            smsProvider = SmsQuery.getInstance();
        }
        if (prefs == null) {
            prefs = getApplicationContext().getSharedPreferences(PreferenceKeys.preferencesFileName, MODE_PRIVATE);
        }
    }

    /**
     * The scan number is bumped here before checking and again in finishScan. Offset 0 loads every
     * message, and the null maps make checkLinks recheck the stored links.
     */
    private void runFirstScan() {
        scanning = true;
        updateScanNumber();
        Map<String, SmsGroup> messages = fetchNewSms(0);
        scanState.saveMessages(messages);
        checkLinks(null, null, 3);
    }

    /**
     * Deletions are applied before fetching, and the fetch starts from the latest stored SMS time,
     * so only later messages are read. When checkLinks is true, localDB is passed as removeDeleted
     * left it, with deleted entries already removed.
     */
    private void scanSms(boolean checkLinks, int scanType) {
        scanning = true;
        AppLogger.info("Start check Sms");
        Map<String, SmsGroup> localDB = scanState.readMessagesWithLinks();
        Map<String, SmsGroup> deletedSms = removeDeleted(localDB);
        long startOffset = getScanStartOffset();
        scanState.deleteMessages(deletedSms, startOffset);
        AppLogger.info("Get sms from db, find not relevant or absolete");
        Map<String, SmsGroup> newSms = fetchNewSms(SmsDbHelper.getLatestSmsTime(getApplicationContext()));
        scanState.saveMessages(newSms);
        AppLogger.info("Update db accordingly");
        if (checkLinks) {
            checkLinks(newSms, localDB, scanType);
        } else {
            checkLinks(null, null, scanType);
        }
    }

    /**
     * With null newSms it checks stored links that are due; otherwise it checks only links in new
     * messages that no stored message holds. An empty set finishes at once with startTime -1, so
     * no duration is logged. The method returns once every batch is sent; completion is counted in
     * the callbacks.
     */
    private void checkLinks(Map<String, SmsGroup> newSms, Map<String, SmsGroup> linksInDb, final int scanType) {
        AppLogger.info("Start check links for phishing");
        final long scanNumber = prefs.getLong("com.velrino.zonealarm.mobilesecurity.sms.LINK_SCAN_NUMBER", 1);
        final Set<SmsRecord> linksToCheck;
        if (newSms == null) {
            //Check All
            linksToCheck = filterRecent(scanState.loadLinks(), scanNumber);
        } else {
            linksToCheck = diffLinks(newSms, linksInDb);
        }
        if (linksToCheck.isEmpty()) {
            AppLogger.info("No links to check");
            // Type 2 with nothing new still alerts when a new message carries a link already
            // stored with type 1; newSms is non-null here because type 2 always passes maps.
            if (scanType == 2) {
                alertForNewLink(newSms, linksInDb);
            }
            finishScan(-1);
            return;
        }
        AppLogger.info("Check links in Server");
        final long startTime = System.currentTimeMillis();
        // 20 fair permits cap outstanding requests: the loop blocks in acquirePermit while 20
        // batches await replies, and each callback releases one.
        final Semaphore semaphore = new Semaphore(20, true);
        final AtomicInteger finishedCalls = new AtomicInteger();
        // Example: 12 links give batches of 5, 5 and 2, so finishScan runs when the third callback
        // is counted.
        final List<Set<SmsRecord>> batches = partitionLinks(linksToCheck, 5);
        final int numberOfBatches = batches.size();
        for (final Set<SmsRecord> batch : batches) {
            acquirePermit(semaphore);
            final List<String> batchLinks = new ArrayList<>();
            for (SmsRecord smsRecord : batch) {
                String linkUrl = smsRecord.getId();
                batchLinks.add(linkUrl);
            }
            ServerApi.getInstance().sendUrlsForCheck(batchLinks, new LinkCheckCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Released first, so the sending loop can go on even if parsing below throws.
                    semaphore.release();
                    try {
                        AppLogger.debug("sendSmsToServer - onAppsSuccess. response: " + response);
                        String foundIsMalicious = "";
                        boolean hasPhishing = false;
                        for (SmsRecord smsRecord : batch) {
                            String link = smsRecord.getId();
                            int phishingType = parseVerdict(response, link);
                            // A verdict of 2 is stored as 0. Verdicts of 1 lead to a single alert
                            // per batch, naming the last such link in it.
                            if (phishingType == 2) {
                                phishingType = 0;
                            } else if (phishingType == 1) {
                                AppLogger.info("Malicious link has found: " + link);
                                hasPhishing = true;
                                foundIsMalicious = link;
                            }
                            smsRecord.setType(phishingType);
                            smsRecord.setDate(System.currentTimeMillis());
                            // The thread id field holds the scan number, which filterRecent
                            // compares against so that links checked in the current scan are
                            // skipped.
                            smsRecord.setThreadId(scanNumber);
                        }
                        if (hasPhishing) {
                            showAlert(foundIsMalicious, scanType);
                        }
                        scanState.saveLinks(batch);
                    } catch (JSONException e) {
                        AppLogger.info("Response hold app with unfamiliar format", e);
                    } catch (Exception e) {
                        AppLogger.info("Error occurred while parsing server response", e);
                    }
                    // Counted after the try, so a batch whose parse failed still counts toward
                    // completion.
                    int calls = finishedCalls.incrementAndGet();
                    if (calls == numberOfBatches) {
                        finishScan(startTime);
                        AppLogger.info("Analyze links time = " + (System.currentTimeMillis() - startTime));
                    }
                }

                @Override
                public void onFailure() {
                    // A failed batch is counted too, so finishScan still runs for the scan; that
                    // batch's links are not saved.
                    semaphore.release();
                    AppLogger.error(LOG_TAG + ", onAppsFail");
                    int calls = finishedCalls.incrementAndGet();
                    if (calls == numberOfBatches) {
                        finishScan(startTime);
                    }
                }
            });
        }
    }

    /**
     * Nothing is shown while ServiceState.isForceForeground() is true. markAlerted runs first, so
     * the link is recorded even for type 2, which alerts on every hit while other types alert once
     * per link.
     */
    private void showAlert(String foundIsMalicious, int scanType) {
        ZaApplication app = ((ZaApplication) getApplication());
        if (!ServiceState.isForceForeground()) {
            Context context = getApplicationContext();
            if (markAlerted(foundIsMalicious, context) || scanType == 2) {
                Intent alertIntent = new Intent(context, AlertActivity.class);
                alertIntent.putExtra("link_text", foundIsMalicious);
                alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AlertActivity.setPendingType(3);
                context.startActivity(alertIntent);
            }
        }
    }

    /**
     * Needs both maps non-null. It looks for a stored record of type 1 that also appears among the
     * new messages' records, with membership decided by SmsRecord equality.
     */
    private void alertForNewLink(Map<String, SmsGroup> newSms, Map<String, SmsGroup> linksInDb) {
        if (newSms.isEmpty()) {
            return;
        }
        String malicious = "";
        Set<SmsRecord> newLinks = collectLinks(newSms);
        Set<SmsRecord> dbLinks = collectLinks(linksInDb);
        for (SmsRecord smsRecord : dbLinks) {
            if (newLinks.contains(smsRecord) &&
                    smsRecord.getType() == 1) {
                malicious = smsRecord.getId();
                break;
            }
        }
        if (!malicious.isEmpty()) {
            showAlert(malicious, 2);
        }
    }

    /**
     * Returns true the first time a link is seen and records it, keyed by the link text, in a
     * separate preferences file; later calls for that link return false.
     */
    private boolean markAlerted(String link, Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("com.velrino.zonealarm.mobilesecurity.lacoon.mitm.smishing_shared_preferences_name",
                Context.MODE_PRIVATE);
        boolean result = true;
        if (preferences.getBoolean(link, false)) {
            result = false;
        } else {
            preferences.edit().putBoolean(link, true).commit();
        }
        return result;
    }

    /**
     * Set difference: records from new messages that appear in no stored message; an empty newSms
     * yields an empty set.
     */
    private Set<SmsRecord> diffLinks(Map<String, SmsGroup> newSms, Map<String, SmsGroup> linksInDb) {
        Set<SmsRecord> result = new HashSet<>();
        if (newSms.isEmpty()) {
            return result;
        }
        Set<SmsRecord> newLinks = collectLinks(newSms);
        Set<SmsRecord> dbLinks = collectLinks(linksInDb);
        for (SmsRecord link : newLinks) {
            if (!dbLinks.contains(link)) {
                result.add(link);
            }
        }
        return result;
    }

    /**
     * Flattens every group's records into one set, so records shared by several messages collapse
     * into one by SmsRecord equality.
     */
    private Set<SmsRecord> collectLinks(Map<String, SmsGroup> newSms) {
        Set<SmsRecord> result = new HashSet<>();
        for (String smsId : newSms.keySet()) {
            SmsGroup smsGroup = newSms.get(smsId);
            result.addAll(smsGroup.getRecords());
        }
        return result;
    }

    /**
     * Keeps a link only when it was last checked more than two hours ago and under an earlier scan
     * number. Example: with now at 10,000,000 ms, a link dated 2,000,000 passes the time test;
     * with scan number 5 it is kept only if its thread id is 4 or less.
     */
    private Set<SmsRecord> filterRecent(Set<SmsRecord> linksInDb, long scanNumber) {
        Set<SmsRecord> result = new HashSet<>();
        for (SmsRecord link : linksInDb) {
            // Skip links checked within the last two hours
            if (link.getDate() + 7200000L > System.currentTimeMillis()) {
                continue;
            }
            if (link.getThreadId() < scanNumber) {
                result.add(link);
            }
        }
        return result;
    }

    /**
     * getString throws when the response has no entry for the link; the callback catches it, and
     * that batch is then not saved.
     */
    private int parseVerdict(JSONObject response, String link) throws Exception {
        String strVerdict = response.getString(link);
        return SecurityStatusManager.getInstance().parseCategory(strVerdict);
    }

    /**
     * A negative startTime means no server call was made, so no duration is logged.
     */
    private void finishScan(long startTime) {
        if (startTime > -1) {
            AppLogger.info("Analyze links time = " + (System.currentTimeMillis() - startTime));
        }
        updateScanNumber();
        if (firstScan) {
            linkDb.markFirstScanDone();
        }
        linkDb.saveLastScanTime();
        scanning = false;
    }

    /**
     * Starts from 0 when the key is absent, so the first call stores 1; checkLinks reads the same
     * key with default 1.
     */
    private void updateScanNumber() {
        long lastNumber = prefs.getLong("com.velrino.zonealarm.mobilesecurity.sms.LINK_SCAN_NUMBER", 0);
        prefs.edit().putLong("com.velrino.zonealarm.mobilesecurity.sms.LINK_SCAN_NUMBER", lastNumber + 1).commit();
    }

    /**
     * Fills sets of numberPerBatch records, with counter returning to 1 after each full set; the
     * trailing set is added only when it is short. Example with 5 per batch: 7 links give sets of
     * 5 and 2, while 10 links give two sets of 5, the second already added inside the loop.
     */
    private List<Set<SmsRecord>> partitionLinks(final Set<SmsRecord> linksToCheck, final int numberPerBatch) {
        final List<Set<SmsRecord>> result = new ArrayList<>();
        Set<SmsRecord> batch = new HashSet<>();
        int counter = 1;
        for (SmsRecord smsRecord : linksToCheck) {
            if (counter == 1) {
                batch = new HashSet<>();
            }
            batch.add(smsRecord);
            if (counter == numberPerBatch) {
                result.add(batch);
                counter = 1;
            } else {
                counter++;
            }
        }
        if (batch.size() < numberPerBatch) {
            result.add(batch);
        }
        return result;
    }

    /**
     * On interrupt the error is logged and the batch is sent without a permit; its later release
     * then adds one extra permit.
     */
    private void acquirePermit(Semaphore semaphore) {
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            AppLogger.error(LOG_TAG + ", semaphore acquire", e);
        }
    }

    /**
     * Equal counts on the provider and local sides are taken to mean nothing was deleted.
     * Otherwise, entries whose id the provider lacks are moved out of localDB into the returned
     * map, so the caller's map changes in place.
     */
    private Map<String, SmsGroup> removeDeleted(Map<String, SmsGroup> localDB) {
        Map<String, SmsGroup> deleted = new HashMap<>();
        Set<String> remoteIds = smsProvider.getAllSmsIds();
        if (remoteIds.size() == localDB.size()) {
            AppLogger.info("No sms to delete");
            return deleted;
        }
        for (String smsId : localDB.keySet()) {
            if (!remoteIds.contains(smsId)) {
                deleted.put(smsId, localDB.get(smsId));
            }
        }
        for (String smsId : deleted.keySet()) {
            localDB.remove(smsId);
        }
        return deleted;
    }

    /**
     * The stored latest SMS time only moves forward: it is replaced when the holder's timestamp,
     * read after the query, is larger.
     */
    private Map<String, SmsGroup> fetchNewSms(long offset) {
        AppLogger.info("Search for new sms with links");
        LastScanTime lastScanTime = new LastScanTime(offset);
        Map<String, SmsGroup> newSms = smsProvider.getNewSms(lastScanTime);
        if (newSms.isEmpty()) {
            AppLogger.info("No new sms with links");
        }
        long currentSavedSms = SmsDbHelper.getLatestSmsTime(getApplicationContext());
        if (currentSavedSms < lastScanTime.getTimestamp()) {
            SmsDbHelper.setLatestSmsTime(getApplicationContext(), lastScanTime.getTimestamp());
        }
        return newSms;
    }

    /**
     * Always 0; it is passed to deleteMessages as the start offset.
     */
    private long getScanStartOffset() {
        return 0;
    }

    /**
     * Mutable timestamp holder handed to SmsQuery.getNewSms and read back afterwards by
     * fetchNewSms.
     */
    class LastScanTime {
        private long timestamp;

        LastScanTime(long timestamp) {
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Equal to a Long of the same value or to another holder with the same timestamp; hashCode
         * uses Long's hash, so both cases hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Long) {
                return o.equals(timestamp);
            }
            if (o instanceof LastScanTime) {
                return ((LastScanTime) o).timestamp == timestamp;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return (Long.valueOf(timestamp)).hashCode();
        }
    }
}
