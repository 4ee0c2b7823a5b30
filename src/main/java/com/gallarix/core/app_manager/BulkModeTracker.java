/*
 * Detects bursts of app installs and removals, and switches on a time-limited bulk mode when
 * enough changes arrive close together. The change count and the window start are static, so all
 * instances share them. The bulk mode end time is kept in DeviceSettings, and the listener is told
 * when bulk mode starts and, through endBulkMode, when it ends. onAppChanged is synchronized, but
 * isBulkMode and endBulkMode are not.
 */
package com.gallarix.core.app_manager;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;

public class BulkModeTracker {

    protected static int installCount;
    protected static long firstChangeTime;

    private DeviceSettings settings;
    private BulkModeListener listener;

    public BulkModeTracker() {
    }

    public BulkModeTracker(DeviceSettings deviceSettings, BulkModeListener listener) {
        this.settings = deviceSettings;
        this.listener = listener;
    }

    // Counts installs/removals and enters bulk mode once the count threshold is reached
    public synchronized void onAppChanged() {
        // Example with a count threshold of 5 and a time threshold of 60,000 ms. The first change
        // starts the window. If changes 2 to 5 arrive within 60 s, the fifth starts bulk mode. A
        // change more than 60 s after the window start, outside bulk mode, resets the count to 1.
        // While bulk mode is active, each further change re-arms it and notifies the listener
        // again.
        installCount++;
        if (installCount == 1) {
            BulkModeTracker.firstChangeTime = System.currentTimeMillis();
        } else if (!isBulkMode() && isThresholdExceeded()) {
            resetBulkMode();
        } else if (installCount >= settings.getBulkCountThreshold()) {
            long interval = settings.getBulkModeInterval();
            settings.setBulkModeUntil(System.currentTimeMillis() + interval);

            BulkModeTracker.firstChangeTime = System.currentTimeMillis();

            listener.onBulkModeStarted();

            LogFacade.logInfo(String.format("Setting BULK MODE for %s millis", interval));
        }

        LogFacade.logInfo("ProcessApps installed/removed: " + installCount);
    }

    public boolean isBulkMode() {
        return System.currentTimeMillis() < settings.getBulkModeUntil();
    }

    /**
     * Only notifies the listener. The stored end time is left as it is, so isBulkMode can still
     * report true until that time passes.
     */
    public void endBulkMode() {
        listener.onBulkModeEnded();
    }

    private boolean isThresholdExceeded() {
        long sub = System.currentTimeMillis() - firstChangeTime;

        LogFacade.logVerbose("now:", System.currentTimeMillis(), ", sFirstAppTime:", firstChangeTime, ", sub:", sub, ", threshold:", settings.getBulkTimeThreshold());

        return sub > settings.getBulkTimeThreshold();
    }

    private void resetBulkMode() {
        LogFacade.logInfo("resetting bulk mode");
        installCount = 1;
        firstChangeTime = System.currentTimeMillis();
        // Setting the end time to 0 makes isBulkMode false at once.
        settings.setBulkModeUntil(0);
    }
}
