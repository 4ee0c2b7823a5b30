/*
 * Wraps an OnDeviceDetection engine that scans APKs, giving it a logger bridged to LogFacade and
 * an asset source backed by DeviceSettings. The constructor wires both adapters. init,
 * updateYaraRules and analyzeApk forward to the engine, and analyzeApk also reports how long each
 * scan took. getIndicators separately turns the indicators built for an app into JSON strings.
 */
package com.gallarix.core.common.utils;

import android.content.Context;

import com.velrino.odd.AssetSource;
import com.velrino.odd.Logger;
import com.velrino.odd.OnDeviceDetection;
import com.velrino.odd.YaraRuleSet;
import com.google.gson.Gson;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.indicators.IndicatorListBuilder;
import com.gallarix.core.indicators.model.Indicator;
import com.gallarix.core.shared.model.AppBasicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ODDUtils {

    private final OnDeviceDetection onDeviceDetection;

    private final ITrackerUtils trackerUtils;
    private final IndicatorListBuilder faIndicatorsHandler;

    public ODDUtils(Context context, final DeviceSettings persistenceManager, ITrackerUtils trackerUtils, IndicatorListBuilder faIndicatorsHandler) {
        super();
        this.trackerUtils = trackerUtils;
        this.faIndicatorsHandler = faIndicatorsHandler;
        onDeviceDetection = new OnDeviceDetection(
                context,
                new Logger() {
                    @Override
                    public void verbose(String s) {
                        // logVerbose takes an Object array, so the message is wrapped in a
                        // one-element array.
                        LogFacade.logVerbose(new Object[]{s});
                    }

                    @Override
                    public void info(String s) {
                        LogFacade.logInfo(s);
                    }

                    @Override
                    public void warning(String s) {
                        LogFacade.logWarning(s);
                    }

                    // The single-argument error is logged at debug level, and only the overload
                    // with a Throwable reaches logError.
                    @Override
                    public void error(String s) {
                        LogFacade.logDebug(s);
                    }

                    @Override
                    public void error(String s, Throwable throwable) {
                        LogFacade.logError(s, throwable);
                    }
                },
                new AssetSource() {
                    @Override
                    public boolean isFileExists(String filename) {
                        return persistenceManager.isFileExists(filename);
                    }

                    @Override
                    public String loadFile(String filename) {
                        // Every asset the engine loads is read with the decryption flag set to
                        // true.
                        return persistenceManager.readFileWithOptionalDecryption(filename, true);
                    }

                    @Override
                    public void setOddAssetsCopied(boolean isOddAssetsCopied) {
                        persistenceManager.setOddAssetsAlreadyCopied(isOddAssetsCopied);
                    }
                });
    }

    public boolean analyzeApk(String packageName, String pathToCheck, Set<String> scanners, StringBuilder stringBuilder) {
        // The start mark is taken before the scan and passed to reportTimeEvent under the
        // ODD_Analyze_Apk_Event name. It is reported whether the scan returns true or false, but
        // not if scanApk throws.
        long startTime = System.nanoTime();

        boolean result = this.onDeviceDetection.scanApk(packageName, pathToCheck, scanners, stringBuilder);

        trackerUtils.reportTimeEvent("ODD_Analyze_Apk_Event", startTime);

        return result;
    }

    public void updateYaraRules(YaraRuleSet yaraRuleSet) {
        this.onDeviceDetection.loadRuleFile(yaraRuleSet);
    }

    public boolean init() {
        return this.onDeviceDetection.initialize();
    }

    public List<String> getIndicators(AppBasicInfo appBasicInfo) {
        // A new Gson is made per call, and each Indicator is serialised on its own. The list
        // therefore holds one JSON string per indicator in build order, and it is empty when none
        // are built.
        Gson gson = new Gson();
        List<String> json = new ArrayList<>();

        for (Indicator indicator : faIndicatorsHandler.buildIndicators(appBasicInfo)) {
            json.add(gson.toJson(indicator, Indicator.class));
        }

        return json;
    }
}
