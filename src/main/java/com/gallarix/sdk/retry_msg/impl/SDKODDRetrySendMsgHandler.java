package com.gallarix.sdk.retry_msg.impl;

import android.content.Context;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.s3.S3Downloader;
import com.gallarix.core.common.s3.S3Result;
import com.gallarix.core.common.utils.ODDUtils;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.core.policy.OddYaraDownloadScheduler;
import com.velrino.odd.YaraRuleSet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Handles ODD messages: downloads the rule sets in use from the shared S3 bucket (each file under its
 * own name, with the shared SSE-C key; an unchanged file is not downloaded again), keeps them
 * encrypted in the SDK's storage and loads them into the on-device detector; once all are there it
 * initialises on-device detection with them (a first init, before any rules arrived, failed). Without
 * the native library, or when a download fails, it is tried again later.
 */
public final class SDKODDRetrySendMsgHandler implements com.gallarix.core.retry_msg.OddRetrySendMsgHandler {
    private final OddYaraDownloadScheduler oddScheduler;
    private final ODDUtils oddUtils;
    private final DeviceSettings settings;
    private final Context context;
    private final NativeApi nativeApi;
    private final S3Downloader s3Downloader = new S3Downloader();

    public SDKODDRetrySendMsgHandler(OddYaraDownloadScheduler oddScheduler, ODDUtils oddUtils, DeviceSettings settings,
                                     Context context, NativeApi nativeApi) {
        this.oddScheduler = oddScheduler;
        this.oddUtils = oddUtils;
        this.settings = settings;
        this.context = context;
        this.nativeApi = nativeApi;
    }

    @Override
    public boolean handleMsg(RetryMsg retryMsg) {
        if (!nativeApi.loadLibrary()) {
            LogFacade.logWarning("Native library missing, ODD rules load postponed");
            oddScheduler.scheduleRetry();
            return true;
        }
        boolean failed = false;
        for (YaraRuleSet ruleSet : YaraRuleSet.values()) {
            if (ruleSet.isInUse()) {
                String file = ruleSet.getFilename();
                try {
                    S3Result result = s3Downloader.downloadFile(settings.getAwsSharedAccessKey(),
                            settings.getAwsSharedSecretKey(), settings.getAwsSharedRegionKey(),
                            settings.getAwsSharedBucketName(), file, settings.getSharedSseCustomerKey(),
                            settings.getYaraFileLastModified(file));
                    if (result.getDownloadedFile() != null && settings.saveStreamToFile(new ByteArrayInputStream(
                            result.getDownloadedFile().getBytes(StandardCharsets.UTF_8)), file, true)) {
                        settings.setYaraFileLastModified(file, result.getLastModifiedTime());
                    }
                } catch (Exception e) {
                    LogFacade.logWarning("ODD rules download failed: " + file);
                    failed = true;
                }
                oddUtils.updateYaraRules(ruleSet);
            }
        }
        if (failed) {
            oddScheduler.scheduleRetry();
        } else {
            oddScheduler.initOdd();
        }
        return true;
    }
}
