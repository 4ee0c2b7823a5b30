package com.vpn.utils;

import com.gallarix.core.components.clearjob.AppManagerComponent;
import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.urlrsdk.model.ProtectionStatus;

import java.io.File;

/**
 * The SDK's view of the URL-filter VPN (the URL reputation SDK): whether it filters, where its
 * file logs are, and the cached reputations it keeps.
 */
public class VpnUtils implements AppManagerComponent {

    public boolean isActive() {
        ProtectionStatus status = UrlReputationSdk.getStatus();
        return status != null && status.getState() == ProtectionStatus.FilterState.Filtering;
    }

    /** The directory of the URL filter's file logs (its "urlr_sdk_log" directory). */
    public String getLogFileRaw() {
        File dataDir = new File(UrlReputationSdk.getDataPath()).getParentFile();
        return new File(dataDir, "app_urlr_sdk_log").getAbsolutePath();
    }

    public void writeFileLog(boolean enable) {
        UrlReputationSdk.setFileLoggerEnable(enable);
    }

    /** Drops the cached URL reputations that are older than their maximum age. */
    @Override
    public void clear() {
        if (isActive()) {
            UrlReputationSdk.clearReputationCacheBefore(System.currentTimeMillis() - UrlReputationSdk.getReputationCacheMaxAge());
        }
    }
}
