package com.gallarix.core.app_manager;

/**
 * How far an installed app has been analysed: processed (scanned and listed), checked against the
 * policy, or fully analysed.
 */
public enum AnalysisLevel {
    PROCESSED,
    POLICY,
    FULL
}
