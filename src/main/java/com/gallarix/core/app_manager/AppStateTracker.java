package com.gallarix.core.app_manager;

import com.gallarix.core.common.logging.LogFacade;

/**
 * The SDK's bulk-mode listener. The app receivers and the app list job ask the BulkModeTracker
 * whether bulk mode is on, so starting and ending it only needs to be logged here.
 */
public class AppStateTracker implements BulkModeListener {
    @Override
    public void onBulkModeStarted() {
        LogFacade.logInfo("bulk mode started");
    }

    @Override
    public void onBulkModeEnded() {
        LogFacade.logInfo("bulk mode ended");
    }
}
