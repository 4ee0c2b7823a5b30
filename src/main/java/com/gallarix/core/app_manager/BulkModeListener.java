package com.gallarix.core.app_manager;

/**
 * Told when a burst of app installs or removals starts and ends bulk mode.
 */
public interface BulkModeListener {
    void onBulkModeStarted();

    void onBulkModeEnded();
}
