/*
 * Drives APK scanning through the native libjdetect library. initialize loads the library, deletes
 * a leftover aapt file and sends each in-use YARA rule file's text to native code. scanApk calls
 * initialize lazily if it has not yet succeeded, then opens, runs and closes one Analyzer per APK.
 * The volatile flags let later calls skip work that has already succeeded. The native logger is a
 * static shared by every instance.
 */
package com.velrino.odd;

import android.content.Context;
import android.support.annotation.Keep;

import java.io.File;
import java.util.Set;

public class OnDeviceDetection {
    /**
     * Application context, used here only to find the private odd directory.
     */
    private final Context appContext;
    private final Logger logger;
    private final AssetSource assetSource;
    /**
     * Set only after every in-use rule set loads, so a failed initialize is retried on the next
     * scanApk.
     */
    private volatile boolean initialized;
    /**
     * Prevents loadLibrary from being called again after a success; after a failure it stays
     * false, so later calls retry.
     */
    private volatile boolean libraryLoaded;

    public OnDeviceDetection(Context context, Logger logger, AssetSource assetSource) {
        this.appContext = context.getApplicationContext();
        this.logger = logger;
        this.assetSource = assetSource;
        this.initialized = false;
        this.libraryLoaded = false;
        // Static, so constructing another instance replaces the logger for all native output.
        NativeCallbacks.setLogger(logger);
    }

    /**
     * Returns false when the library fails to load, when any rule set fails, or on any Exception;
     * initialized then stays false.
     */
    public boolean initialize() {
        this.logger.info("Initializing ODD");
        long startTime = System.nanoTime();
        if(!this.loadNativeLibrary()) {
            return false;
        } else {
            try {
                // Runs on every initialize call, before any rules are loaded.
                this.removeStaleAapt();
                if(!this.loadAllRules()) {
                    this.logger.warning("Could not init on device detection");
                    return false;
                }

                long endTime = System.nanoTime();
                long timeElapsed = endTime - startTime;
                // For example, 1,500,000,000 ns logs as 1.5.
                double secondsElapsed = (double)timeElapsed / 1.0E9D;
                this.logger.info("Initialization time: " + String.valueOf(secondsElapsed));
                this.initialized = true;
                return true;
            } catch (Exception e) {
                this.logger.error("Failed to init ODDUtils", e);
                return false;
            }
        }
    }

    private boolean loadNativeLibrary() {
        if(this.libraryLoaded) {
            return true;
        } else {
            try {
                System.loadLibrary("jdetect");
                this.libraryLoaded = true;
                return true;
            } catch (UnsatisfiedLinkError e) {
                this.logger.error("Failed to load native library libjdetect", e);
                return false;
            }
        }
    }

    // Deletes a leftover aapt file and marks the assets as not copied
    private void removeStaleAapt() {
        // Context.getDir creates the directory if it is missing; mode 0 makes it private to the
        // app.
        String dirPath = this.appContext.getDir("odd", 0).getAbsolutePath() + "/";
        File aapt = new File(dirPath, "aapt");
        if(!aapt.exists()) {
            return;
        }

        // The copied flag is reset only when the delete succeeds; a failed delete is ignored.
        if(aapt.delete()) {
            this.assetSource.setOddAssetsCopied(false);
        }

    }

    private boolean loadAllRules() {
        boolean ok = true;
        YaraRuleSet[] ruleSets;
        // With the current enum only BASE and DEX are loaded. &= keeps trying the remaining sets
        // after one fails, and the result is true only if all of them loaded.
        int count = (ruleSets = YaraRuleSet.values()).length;

        for(int i = 0; i < count; ++i) {
            YaraRuleSet ruleset = ruleSets[i];
            if(ruleset.isInUse()) {
                ok &= this.loadRuleFile(ruleset);
            }
        }

        return ok;
    }

    /**
     * Checks in order: native library, file existence, then non-null and non-empty content. Each
     * failure is logged and returns false.
     */
    public boolean loadRuleFile(YaraRuleSet ruleSet) {
        if(!this.loadNativeLibrary()) {
            return false;
        } else if(!this.assetSource.isFileExists(ruleSet.getFilename())) {
            this.logger.error("Couldn\'t find file " + ruleSet.getFilename());
            return false;
        } else {
            String content = this.assetSource.loadFile(ruleSet.getFilename());
            if(content != null && content.length() > 0) {
                try {
                    // Native code receives the set's numeric value, not its ordinal, along with
                    // the whole rule text.
                    if(!updateYaraRules(ruleSet.getValue(), content)) {
                        this.logger.error("libjdetect::updateYaraRules returned failure");
                        return false;
                    } else {
                        return true;
                    }
                } catch (UnsatisfiedLinkError e) {
                    this.logger.error("Failed in libjdetect::updateYaraRules", e);
                    return false;
                }
            } else {
                this.logger.error("Empty yara file provided: " + ruleSet.getFilename());
                return false;
            }
        }
    }

    @Keep
    private static native boolean updateYaraRules(int ruleSetValue, String rules);

    /**
     * Native code fills jsonResult and its boolean is returned. The Analyzer is closed even if
     * analyze throws, and the exception still propagates.
     */
    public boolean scanApk(String apkPath, String libPath, Set<String> reqs, StringBuilder jsonResult) {
        this.logger.info(String.format("Start ODD Analyze apk for: %s ", new Object[]{apkPath}));
        if(!this.initialized && !this.initialize()) {
            this.logger.error("Failed to analyze apk cause we failed to init the analyzer");
            return false;
        } else {
            long startProcessTime = System.currentTimeMillis();

            Analyzer analyzer;
            try {
                // Only link errors are caught here; other exceptions from native init propagate to
                // the caller.
                analyzer = new Analyzer(apkPath, libPath);
            } catch (UnsatisfiedLinkError e) {
                this.logger.error("Failed in libjdetect::init", e);
                return false;
            }

            boolean result = false;

            try {
                result = analyzer.analyze(reqs, jsonResult);
            } finally {
                analyzer.close();
            }

            long totalProcessTime = System.currentTimeMillis() - startProcessTime;
            // Logs after close, including the full reqs set and the jsonResult contents.
            this.logger.verbose(String.format("ODD Analyze result took %s milliseconds, indicators %s, output %s: ", new Object[]{Long.valueOf(totalProcessTime), reqs, jsonResult}));
            return result;
        }
    }
}
