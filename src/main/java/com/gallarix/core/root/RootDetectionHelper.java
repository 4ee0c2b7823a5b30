/*
 * Decides whether the device is rooted and appends the findings to a caller-supplied list of
 * DeviceProperty entries, keeping raw check results and a small state machine in DeviceSettings.
 * runRootDetection first applies any pending resets to stored state, then records an
 * unofficial-ROM result. Next, gated by configuration, API level, a stored setting and a feature
 * flag, it runs the individual checks through IRootDetection, which fill one shared RootStatus.
 * The stored RootDetectionState and the su-file result then pick the next state, which drives the
 * ROOTED and RootedNonCommunity properties. Mount info is read once through a shell command and
 * afterwards served from a stored baseline file.
 */
package com.gallarix.core.root;

import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.gallarix.core.common.consts.PropertiesConsts;
import com.gallarix.core.common.consts.PropertiesConsts.RootDetectionProperties;
import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.IRootDetection;
import com.gallarix.core.common.utils.RootDetectionState;
import com.gallarix.core.common.utils.RootStatus;
import com.gallarix.core.model.Detections;
import com.gallarix.core.model.RootDetectionCause;
import com.gallarix.core.shared.model.DeviceProperty;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps nothing between calls except its collaborators and the compiled mount pattern; everything
 * that must survive across runs is read from and written to DeviceSettings.
 */
public class RootDetectionHelper {
    private final DeviceSettings persistenceManager;
    private final FeatureFlags featureToggles;
    /**
     * Compiled once in the constructor and reused for every line that checkMountChange scans.
     */
    private final Pattern mountInfoPattern;

    public RootDetectionHelper(DeviceSettings persistenceManager, FeatureFlags featureToggles) {
        this.persistenceManager = persistenceManager;
        this.featureToggles = featureToggles;
        // Matches a mountinfo entry whose mount point is a single-level path of letters, mounted
        // rw with noatime or relatime, whose filesystem after the '-' separator is ext4 on
        // /dev/block/loopN with options rw,seclabel,data=ordered; N is one digit followed by a
        // space, so loop3 matches but loop10 does not.
        this.mountInfoPattern = Pattern.compile("/[a-zA-Z]+ rw,(no|rel)atime.*?- ext4 /dev/block/loop[0-9] rw,seclabel,data=ordered");
    }

    /**
     * Exceptions and IncompatibleClassChangeError on the real path are logged and swallowed, so
     * result may be left holding only the entries appended before the failure.
     */
    public void runRootDetection(List<DeviceProperty> result, IRootDetection rootDetection) {

        // With a mock detector no check runs and result is left unchanged.
        if (rootDetection.isMock()) {
            LogFacade.logWarning("Root detection helper is MOCK");
        } else {
            LogFacade.logVerbose("Root detection helper is real");

            try {
                // This cause instance is passed through the resets, mutated by the state machine
                // and written back at the end, so the same object must flow through all of them.
                RootDetectionCause rootDetectionCause = persistenceManager.getRootDetectionCause();
                Detections.DetectionsAndroid.Root rootDetectionConfiguration = persistenceManager.getRootDetectionRoot();
                // Runs before any check so that a pending reset has already put the stored state
                // back to Normal when the state machine reads it later in this method.
                checkRootStateReset(rootDetectionConfiguration, rootDetectionCause);
                // Runs before the enabled and API gates, so the AndroidUnofficialRom property is
                // appended even when root detection is disabled or stops early.
                checkUnofficialRom(result, rootDetection);

                // Comes from a package-visible factory method, which a subclass in the same
                // package can override.
                RootStatus rootStatus = createRootStatus();

                // When disabled, no ROOTED property is emitted; reconcileRootCause has already
                // reset any non-Normal stored state in this case.
                if(!rootDetectionConfiguration.getEnabled()) {
                    LogFacade.logWarning("Root detection is disabled by configuration");
                    return;
                }

                LogFacade.logInfo("Running RootDetection");

                // The su check is given result and runs before the API-level and advanced gates,
                // so on those early returns its output and the ROM property are all that is
                // appended.
                if(rootDetectionConfiguration.getSuFileFound()) {
                    rootDetection.runSuCheck(rootStatus, result);
                }

                // Below API 17 the method stops here: no ROOTED, RootedNonCommunity or per-check
                // properties are emitted and the stored state is not updated.
                if (Build.VERSION.SDK_INT < 17) {
                    LogFacade.logInfo(String.format("API level lower that 17 (current: %s) no advanced detection", Build.VERSION.SDK_INT));
                    return;
                }

                // Run advanced detection only in case of config is true
                if (!persistenceManager.shouldDetectRootAdvanced()) {
                    LogFacade.logInfo("Root Advanced Detection is turned off!");
                    return;
                }

                // Run advanced detection only if the flag is on.
                boolean enhanceRootDetection = featureToggles.isEnabled("SBME-107.root-enhancement.android");
                if (!enhanceRootDetection) {
                    LogFacade.logInfo("Enhance Root Detection is flag OFF");
                    return;
                }

                // Advanced detection
                String mountData = getMountInfo();

                // The returned string is only extra detail: added as suFile to the JSON and
                // attached to the SUFileFound and DMVerityDisabled properties.
                String suFile = rootDetection.iterateSuProperties(rootStatus, result);

                // Stays false when the mount check is disabled by configuration, because && skips
                // checkMountChange in that case.
                boolean mountStatus = false;

                // checkMountChange starts from the stored mount flag, so once a mount change has
                // been persisted it keeps reporting true on later runs until a reset clears it.
                if (rootDetectionConfiguration.getMountChange() && checkMountChange()) {
                    LogFacade.logInfo("Detected Root - on mount check (SUPartitionAdded)");
                    mountStatus = true;
                }
                if (rootDetectionConfiguration.getDmVerityChange()) {
                    // dm-verity is checked only on API 21 and above; below that the check is
                    // skipped and RootStatus keeps its default.
                    if (Build.VERSION.SDK_INT >= 21)
                        rootDetection.runDmCheck(rootStatus);
                    else
                        LogFacade.logInfo("Not checking dm-verity: android version is less than 5.0");
                }

                if (rootDetectionConfiguration.getPartitionRWPermission()) {
                    rootDetection.runRwCheck(rootStatus);
                }
                if (rootDetectionConfiguration.getUnixSocketOpened()) {
                    rootDetection.runSocketCheck(rootStatus);
                }
                if (rootDetectionConfiguration.getSystemProperty()) {
                    rootDetection.runPropertyCheck(rootStatus);
                }

                rootDetection.runStatistics(rootStatus);

                // Builds only the rootedTypes array now; the per-check booleans are added to the
                // same object after the state is decided, and the system-property finding never
                // appears in the array.
                JsonObject rootedTypes = buildRootedTypes(mountStatus, rootStatus.isDmVerityChanged(), rootStatus.hasRwPermission(), rootStatus.hasUnixSocketOpened(), rootStatus.hasSuFile());

                // isCompromised drives ROOTED and needToSendRootedNonCommunity drives
                // RootedNonCommunity; both default to false, which is the Normal outcome.
                boolean isCompromised = false;
                boolean needToSendRootedNonCommunity = false;

                // Transitions: RootedNonCommunity never changes; RootedCommunity stays while su
                // exists and becomes RootedNonCommunity when su disappears; Normal or no stored
                // state becomes RootedCommunity on su, RootedNonCommunity on any other finding,
                // otherwise Normal. Example: stored Normal, no su, rw permission true gives
                // RootedNonCommunity with ROOTED=false and RootedNonCommunity=true.
                RootDetectionState currState = persistenceManager.getRootDetectionState();

                // if the current state is root non community, we will always remain RootedNonCommunity
                if(RootDetectionState.RootedNonCommunity.equals(currState)) {
                    LogFacade.logInfo("current state is rooted non community it will always remain RootedNonCommunity");
                    needToSendRootedNonCommunity = true;
                }
                // in case it's not rooted non community
                else {
                    // in case currently we are in rooted community state, we will continue
                    if(RootDetectionState.RootedCommunity.equals(currState)){
                        // if su is no longer exists, we will become root non community state
                        if(!rootStatus.hasSuFile()) {
                            // Leaving RootedCommunity this way does not update the cause, so it
                            // keeps only the su finding recorded earlier.
                            currState = RootDetectionState.RootedNonCommunity;
                            needToSendRootedNonCommunity = true;
                            LogFacade.logInfo("su file is missing, state becomes RootedNonCommunity");
                        }
                        // su exists, we will continue in rooted community state
                        else {
                            isCompromised = true;
                            LogFacade.logInfo("su file exists, state remains RootedCommunity");
                        }
                    }
                    // in case currstate is either empty or normal the state machine will handle it
                    else {
                        if(!rootStatus.hasSuFile()) {
                            // not found su file, checking if we have any legacy detection
                            if(rootStatus.isDmVerityChanged() || rootStatus.hasRwPermission() || rootStatus.hasUnixSocketOpened() || rootStatus.isSystemProperty()
                                    || mountStatus) {
                                currState = RootDetectionState.RootedNonCommunity;
                                needToSendRootedNonCommunity = true;
                                LogFacade.logInfo("su file is missing, state becomes RootedNonCommunity");

                                // update in the cause the reason of the detection so next detection we will know which of the non community detection failed
                                rootDetectionCause.setDmVerityChange(rootStatus.isDmVerityChanged());
                                // These cause setters run only on this transition; a device
                                // already in a rooted state keeps the cause recorded when it first
                                // left Normal.
                                rootDetectionCause.setPartitionRWPermission(rootStatus.hasRwPermission());
                                rootDetectionCause.setUnixSocketOpened(rootStatus.hasUnixSocketOpened());
                                rootDetectionCause.setSystemProperty(rootStatus.isSystemProperty());
                                rootDetectionCause.setMountChange(mountStatus);

                            } else {
                                LogFacade.logInfo("state is Normal");
                                currState = RootDetectionState.Normal;
                            }
                        } else {
                            // Only the su finding is written to the cause here; other findings
                            // from this run are not recorded in it.
                            currState = RootDetectionState.RootedCommunity;
                            rootDetectionCause.setSuFileFound(true);
                            isCompromised = true;
                            LogFacade.logInfo("su file found, state becomes RootedCommunity");
                        }
                    }
                }

                // Stored as the enum name; currState is non-null here because every branch either
                // keeps a rooted value or assigns one.
                persistenceManager.setRootDetectionState(currState.name());

                // Each check result is added as a "true"/"false" string, and the same serialized
                // object is attached to both ROOTED and RootedNonCommunity.
                rootedTypes.addProperty(PropertiesConsts.RootDetectionProperties.SUFileFound.name(), Boolean.toString(rootStatus.hasSuFile()));
                rootedTypes.addProperty(PropertiesConsts.RootDetectionProperties.PartitionWritable.name(), Boolean.toString(rootStatus.hasRwPermission()));
                rootedTypes.addProperty(PropertiesConsts.RootDetectionProperties.SUPartitionAdded.name(), Boolean.toString(mountStatus));
                rootedTypes.addProperty(PropertiesConsts.RootDetectionProperties.DMVerityChanged.name(), Boolean.toString(rootStatus.isDmVerityChanged()));
                rootedTypes.addProperty(PropertiesConsts.RootDetectionProperties.UnixSocketOpened.name(), Boolean.toString(rootStatus.hasUnixSocketOpened()));
                rootedTypes.addProperty(PropertiesConsts.RootDetectionProperties.SystemRootProperties.name(), Boolean.toString(rootStatus.isSystemProperty()));

                // The suFile key is omitted when the su iteration returned null or an empty
                // string.
                if (StringUtils.isNotEmpty(suFile)) {
                    rootedTypes.addProperty("suFile", suFile);
                }

                String extraInfoStr = rootedTypes.toString();

                // ROOTED is true only for a RootedCommunity outcome; a RootedNonCommunity device
                // reports false here and true in the next property.
                result.add(new DeviceProperty("ROOTED", Boolean.toString(isCompromised), extraInfoStr));

                result.add(new DeviceProperty(RootDetectionProperties.RootedNonCommunity.name(),
                        Boolean.toString(needToSendRootedNonCommunity), extraInfoStr));

                DeviceProperty rootedProperty = new DeviceProperty(RootDetectionProperties.SUFileFound.name(),
                        Boolean.toString(rootStatus.hasSuFile()), suFile);

                result.add(rootedProperty);

                // Add result per device report
                result.add(new DeviceProperty(RootDetectionProperties.PartitionWritable.name(), Boolean.toString(rootStatus.hasRwPermission()), null));

                result.add(new DeviceProperty(RootDetectionProperties.SUPartitionAdded.name(), Boolean.toString(mountStatus), null));

                result.add(new DeviceProperty(RootDetectionProperties.DMVerityChanged.name(), Boolean.toString(rootStatus.isDmVerityChanged()), null));
                // DMVerityDisabled is the inverse of isDmVerityOn, not of isDmVerityChanged, so
                // the two dm-verity properties can differ.
                result.add(new DeviceProperty(RootDetectionProperties.DMVerityDisabled.name(), Boolean.toString(!rootStatus.isDmVerityOn()), suFile));

                result.add(new DeviceProperty(RootDetectionProperties.UnixSocketOpened.name(), Boolean.toString(rootStatus.hasUnixSocketOpened()), null));
                result.add(new DeviceProperty(RootDetectionProperties.SystemRootProperties.name(), Boolean.toString(rootStatus.isSystemProperty()), null));
                // set mount data
                result.add(new DeviceProperty(RootDetectionProperties.MountInfo.name(), mountData, null));
                result.add(new DeviceProperty(RootDetectionProperties.MagiskInstalled.name(), Boolean.toString(rootStatus.isMagiskInstalled()), null));
                // open ports
                result.add(new DeviceProperty(RootDetectionProperties.Ports.name(), rootStatus.getPorts(), null));

                // Persist the detection results
                persistenceManager.setDMVeritiyChanged(rootStatus.isDmVerityChanged());
                persistenceManager.setDmVerityOn(rootStatus.isDmVerityOn());
                persistenceManager.setRWPartitionExists(rootStatus.hasRwPermission());
                persistenceManager.setRootMountedChanged(mountStatus);
                persistenceManager.setUnixSocketOpened(rootStatus.hasUnixSocketOpened());
                persistenceManager.setCompromiseProperty(rootStatus.isSystemProperty());
                persistenceManager.setSuFileFound(rootStatus.hasSuFile());
                // Writes back the cause mutated above; reconcileRootCause reads it on the next run
                // to decide which disabled check caused a detection.
                persistenceManager.setRootDetectionCause(rootDetectionCause);

            } catch (Exception err) {
                LogFacade.logError("Failed to run root detection", err);
            } catch (IncompatibleClassChangeError icce) {
                LogFacade.logError("ERROR in root detection", icce);
            }
        }
    }

    /**
     * Each path that completes appends one AndroidUnofficialRom property and stores the matching
     * boolean, false unless the check returns a non-empty string.
     */
    private void checkUnofficialRom(List<DeviceProperty> result, IRootDetection rootDetection) {

        boolean unofficialRomCheck = featureToggles.isEnabled("SBME-96.run-unofficial-rom-check.android");
        if (!unofficialRomCheck) {
            LogFacade.logInfo("unofficialRomCheck id flag OFF");
            persistenceManager.setHasUnofficialRom(false);
            result.add(new DeviceProperty(RootDetectionProperties.AndroidUnofficialRom.name(), false, null));
            return;
        }

        LogFacade.logVerbose("unofficialRomCheck");

        String stringResult = "false";
        String romCheckResult = null;
        List<String> unofficialRomList = persistenceManager.getUnofficialRomList();
        List<String> ageRestrictedUnofficialRomList = persistenceManager.getUnofficialRomPackageList();

        // CollectionUtils treats null as empty, so with both lists missing or empty no check runs
        // and the result stays "false".
        if (CollectionUtils.isEmpty(unofficialRomList) && CollectionUtils.isEmpty(ageRestrictedUnofficialRomList)) {
            LogFacade.logWarning("unofficialRomCheck: there are no roms to check");
        } else {
            try {
                // A failure inside the check is logged and treated as no match, since
                // romCheckResult stays null.
                romCheckResult = rootDetection.runUnofficialRomCheck(unofficialRomList, ageRestrictedUnofficialRomList);
            } catch (Exception e) {
                LogFacade.logError("unofficialRomCheck: failed to run UnofficialRomCheck", e);
            }
            // Any non-empty string counts as a match and is also attached as the property's extra
            // data.
            if (StringUtils.isNotEmpty(romCheckResult)) {
                LogFacade.logInfo("unofficialRomCheck: Found Unofficial Rom");
                stringResult = "true";
            }
        }

        persistenceManager.setHasUnofficialRom(Boolean.parseBoolean(stringResult));
        result.add(new DeviceProperty(RootDetectionProperties.AndroidUnofficialRom.name(), stringResult, romCheckResult));
    }

    /**
     * Order matters: both id-based resets end with the state set to Normal, so when either fires,
     * reconcileRootCause then sees Normal and returns without doing anything.
     */
    private void checkRootStateReset(Detections.DetectionsAndroid.Root rootDetectionConfiguration, RootDetectionCause rootDetectionCause) {
        checkDmVerityRootReset();
        checkRootStatusReset(rootDetectionCause);
        reconcileRootCause(rootDetectionConfiguration, rootDetectionCause);
    }

    /**
     * One-shot: runs the full reset at most once, guarded by the stored was-reset flag, and only
     * when this device id is in the stored reset-id list; errors are logged and ignored.
     */
    private void checkRootStatusReset(RootDetectionCause rootDetectionCause) {
        try {
            // Already reset
            if (persistenceManager.isRootStateWasReset()) {
                return;
            }

            List<String> resetRootStatusDeviceIDs = persistenceManager.getResetRootStateIds();
            String myDeviceId = persistenceManager.getDeviceId();
            // A null or empty id list, or a missing device id, means no reset and the flag stays
            // unset, so the check repeats on the next run.
            if (CollectionUtils.isNotEmpty(resetRootStatusDeviceIDs) && StringUtils.isNotEmpty(myDeviceId)) {
                if (resetRootStatusDeviceIDs.contains(myDeviceId)) {
                    LogFacade.logInfo("We found out that we need to reset our root state. device id: " + myDeviceId);
                    resetRootState(rootDetectionCause);
                    persistenceManager.setRootStateWasReset(true);
                }
            }
        } catch (Exception e) {
            LogFacade.logError("Failed to checkRootStatusReset", e);
        }
    }

    /**
     * Same one-shot pattern as checkRootStatusReset but with its own id list and flag; it clears
     * only the dm-verity settings and the state, leaving the cause and the other stored flags
     * untouched.
     */
    private void checkDmVerityRootReset() {
        try {
            // Already reset
            if (persistenceManager.isDmVerityRootStateWasReset()) {
                return;
            }

            List<String> resetRootStatusDeviceIDs = persistenceManager.getResetRootDmVerityIds();
            String myDeviceId = persistenceManager.getDeviceId();
            if (CollectionUtils.isNotEmpty(resetRootStatusDeviceIDs) && StringUtils.isNotEmpty(myDeviceId)) {
                if (resetRootStatusDeviceIDs.contains(myDeviceId)) {
                    LogFacade.logInfo("We found out that we need to reset our dm verity root state. device id: " + myDeviceId);
                    clearDmVerityState();
                    persistenceManager.setDmVerityRootStateWasReset(true);
                }
            }
        } catch (Exception e) {
            LogFacade.logError("Failed to checkRootStatusReset", e);
        }
    }

    /**
     * Besides removing the dm-verity keys it forces the state to Normal, which also clears a
     * rooted state that came from other checks.
     */
    private void clearDmVerityState() {
        persistenceManager.clearSetting("dm_verity_changed");
        persistenceManager.clearSetting("dm_verity_pervious_status");
        persistenceManager.clearSetting("dm_verity_on");
        persistenceManager.clearSetting("veritymode_last_check_time_millis");
        persistenceManager.clearSetting("android_version_in_veritymode_last_check");
        persistenceManager.clearSetting("veritymode_last_value");
        persistenceManager.clearSetting("veritymode_skip_prop");
        persistenceManager.setRootDetectionState(RootDetectionState.Normal.name());
    }

    /**
     * Walks six checks in a fixed order; for each check disabled in configuration it returns at
     * once unless the stored cause has that check set. A reset therefore happens only when every
     * disabled check was part of the cause. Example: only rw disabled and cause rw true resets
     * with just the rw flag cleared; cause rw false returns with nothing changed.
     */
    private void reconcileRootCause(Detections.DetectionsAndroid.Root rootDetectionConfiguration, RootDetectionCause rootDetectionCause) {
        RootDetectionState currState = persistenceManager.getRootDetectionState();
        // if we don't have a root detection cause or a configuration, or we are in normal state, we will not reset anything
        if(rootDetectionCause == null || rootDetectionConfiguration == null ||
                (currState == null || currState.equals(RootDetectionState.Normal))){
            return;
        }
        // in case the root detection is disabled, we will reset everything
        boolean needToReset = false;
        // A disabled configuration resets everything, including the dm-verity settings, before any
        // per-check comparison.
        if(!rootDetectionConfiguration.getEnabled()) {
            LogFacade.logInfo("The root detection is disabled by configuration. we will reset everything");
            resetRootState(rootDetectionCause);
            return;
        }

        // Each ...CurrCause flag tells applyRootReset which stored per-check result to clear;
        // checks still enabled in configuration keep their stored values.
        boolean suFileFoundCurrCause = false;
        if(!rootDetectionConfiguration.getSuFileFound()) {
            if(!rootDetectionCause.getSuFileFound()) {
                LogFacade.logInfo(notCausedByConfigMessage("su_file_found"));
                return;
            }
            LogFacade.logInfo(disabledByConfigMessage("su_file_found"));
            suFileFoundCurrCause = true;
            needToReset = true;
        }
        boolean dmVerityCurrCause = false;
        if(!rootDetectionConfiguration.getDmVerityChange()) {
            if(!rootDetectionCause.getDmVerityChange()) {
                LogFacade.logInfo(notCausedByConfigMessage("dm_verity_change"));
                return;
            }
            LogFacade.logInfo(disabledByConfigMessage("dm_verity_change"));
            dmVerityCurrCause = true;
            needToReset = true;
        }
        boolean partitionRWPermissionCurrCause = false;
        if(!rootDetectionConfiguration.getPartitionRWPermission()) {
            if(!rootDetectionCause.getPartitionRWPermission()) {
                LogFacade.logInfo(notCausedByConfigMessage("partition_rw_permission"));
                return;
            }
            partitionRWPermissionCurrCause = true;
            LogFacade.logInfo(disabledByConfigMessage("partition_rw_permission"));
            needToReset = true;
        }
        boolean unixSocketOpenerCurrCause = false;
        if(!rootDetectionConfiguration.getUnixSocketOpened()) {
            if(!rootDetectionCause.getUnixSocketOpened()) {
                LogFacade.logInfo(notCausedByConfigMessage("unix_socket_opened"));
                return;
            }
            LogFacade.logInfo(disabledByConfigMessage("unix_socket_opened"));
            unixSocketOpenerCurrCause = true;
            needToReset = true;
        }
        boolean systemPropertyCurrCause = false;
        if(!rootDetectionConfiguration.getSystemProperty()) {
            if(!rootDetectionCause.getSystemProperty()) {
                LogFacade.logInfo(notCausedByConfigMessage("system_property"));
                return;
            }
            systemPropertyCurrCause = true;
            LogFacade.logInfo(disabledByConfigMessage("system_property"));
            needToReset = true;
        }
        boolean mountChangeCurrCause = false;
        if(!rootDetectionConfiguration.getMountChange()) {
            if(!rootDetectionCause.getMountChange()) {
                LogFacade.logInfo(notCausedByConfigMessage("mount_change"));
                return;
            }
            mountChangeCurrCause = true;
            LogFacade.logInfo(disabledByConfigMessage("mount_change"));
            needToReset = true;
        }
        // Reaching this point with needToReset true means at least one check was disabled and
        // every disabled check was in the cause.
        if(needToReset) {
            LogFacade.logInfo("We found out that we need to reset our root state.");
            applyRootReset(rootDetectionCause, suFileFoundCurrCause, dmVerityCurrCause, partitionRWPermissionCurrCause, unixSocketOpenerCurrCause, systemPropertyCurrCause, mountChangeCurrCause);
        }
    }

    /**
     * Full reset: state Normal, cause cleared, and every stored per-check flag cleared, including
     * the dm-verity settings.
     */
    void resetRootState(RootDetectionCause rootDetectionCause) {
        applyRootReset(rootDetectionCause, true, true, true, true, true, true);
    }

    /**
     * The state and the cause are cleared whatever the booleans say; the booleans only choose
     * which stored per-check results are cleared. When dmVerity is true, clearDmVerityState writes
     * Normal a second time.
     */
    void applyRootReset(RootDetectionCause rootDetectionCause, boolean suFileFound, boolean dmVerity, boolean partitionRWPermission, boolean unixSocketOpener, boolean systemProperty, boolean rootMountChange) {

        persistenceManager.setRootDetectionState(RootDetectionState.Normal.name());
        rootDetectionCause.reset();
        // The cleared cause is persisted immediately, before the per-check flags, so a later
        // failure in this method still leaves an empty stored cause.
        persistenceManager.setRootDetectionCause(rootDetectionCause);
        if(suFileFound) {
            persistenceManager.setSuFileFound(false);
        }
        if(dmVerity) {
            clearDmVerityState();
        }
        if(partitionRWPermission) {
            persistenceManager.setRWPartitionExists(false);
        }
        if(unixSocketOpener) {
            persistenceManager.setUnixSocketOpened(false);
        }
        if(systemProperty) {
            persistenceManager.setCompromiseProperty(false);
        }
        if(rootMountChange) {
            persistenceManager.setRootMountedChanged(false);
        }
    }
    private String disabledByConfigMessage(String change) {
        return change + " is disabled by configuration and it was the cause of the detection";
    }

    private String notCausedByConfigMessage(String change) {
        return change + " is disabled by configuration but it was not the cause of the detection";
    }

    @SuppressWarnings("WeakerAccess")
    RootStatus createRootStatus() {
        return new RootStatus();
    }

    /**
     * Produces {"rootedTypes":[...]} in a fixed order (mount, dm-verity, rw, socket), then exactly
     * one of suFileFound or suFileNotFound. Example: only rw found and no su gives
     * ["rootedRWSystem","suFileNotFound"].
     */
    private JsonObject buildRootedTypes(boolean mountChange, boolean dmVerity, boolean partitionRWPermission, boolean unixSocketOpener, boolean hasSuFile) {
        JsonObject extraInfo = new JsonObject();
        JsonArray rootedTypesArr = new JsonArray();

        if (mountChange) {
            rootedTypesArr.add(new JsonPrimitive("rootedMountChange"));
        }
        if (dmVerity) {
            rootedTypesArr.add(new JsonPrimitive("rootedDMVerify"));
        }
        if (partitionRWPermission) {
            rootedTypesArr.add(new JsonPrimitive("rootedRWSystem"));
        }
        if (unixSocketOpener) {
            rootedTypesArr.add(new JsonPrimitive("rootedSocket"));
        }
        if (hasSuFile) {
            rootedTypesArr.add(new JsonPrimitive("suFileFound"));
        } else {
            rootedTypesArr.add(new JsonPrimitive("suFileNotFound"));
        }

        extraInfo.add("rootedTypes", rootedTypesArr);

        LogFacade.logInfo("Extra data contains: " + extraInfo.toString());
        return extraInfo;
    }

    /**
     * Returns the first mount-table line mentioning /system, captured on the first successful read
     * and served from the stored mount_info file afterwards, or "failed" when reading or storing
     * throws.
     */
    public String getMountInfo() {
        if (hasMountInfoBaseline()) {
            // if we have base line, we'll return it from storage
            LogFacade.logInfo("Mount info base line exists. Exiting");
            try {
                String content = persistenceManager.readFileContent("mount_info");
                // A missing stored content is reported as "failed", matching the read-error case.
                if (content == null) {
                    content = "failed";
                }
                return content;
            } catch (Exception e) {
                LogFacade.logError("Could not read mount info content", e);
                return "failed";
            }
        }

        // base line doesn't exists. We'll try to read and save it.
        String line;
        try {
            line = readMountInfoLine();
            LogFacade.logInfo("Mount info file contains the following line: " + line);

            // A null or empty line is not stored, so no baseline exists and the next call reads
            // the mount table again.
            if (StringUtils.isNotEmpty(line)) {
                persistenceManager.writeFileContent("mount_info", line);
            }
        } catch (Exception e) {
            LogFacade.logError("Could not save mountinfo data", e);
            return "failed";
        }

        // Only null becomes "failed"; an empty line is returned unchanged.
        if (line == null) {
            line = "failed";
        }

        return line;
    }

    private boolean hasMountInfoBaseline() {
        return persistenceManager.isFileExists("mount_info");
    }

    /**
     * The shell pipeline lets grep keep only lines containing /system; just the first line of its
     * stdout is read, and readLine yields null when grep prints nothing.
     */
    private String readMountInfoLine() throws IOException {
        String lineMountInfo = null;
        String[] aRuntimeMountInfo = {"sh", "-c", "cat /proc/self/mountinfo | grep /system"};

        Process p = Runtime.getRuntime().exec(aRuntimeMountInfo);
        BufferedReader readMountInfo = new BufferedReader(
                new InputStreamReader(p.getInputStream(), "UTF-8"));

        lineMountInfo = readMountInfo.readLine();
        LogFacade.logVerbose("readMountInfo:", lineMountInfo);

        return lineMountInfo;
    }

    /**
     * Starts from the stored mount-change flag, so a persisted detection returns true even when
     * the live table no longer matches. Otherwise it scans every line and stops at the first
     * pattern match; on an error it returns the value set before the failure.
     */
    @SuppressWarnings("WeakerAccess")
    boolean checkMountChange() {
        boolean ret = false;

        try {
            ret = persistenceManager.isRootMountedChanged();

            // Reads the whole table directly rather than through a shell pipeline, since the
            // matching is done in Java with mountInfoPattern.
            Process p = Runtime.getRuntime().exec("cat /proc/self/mountinfo");
            BufferedReader reader =
                    new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                LogFacade.logVerbose("Mount file line content:", line);
                Matcher matcher = mountInfoPattern.matcher(line);
                if (matcher.find()) {
                    LogFacade.logInfo("Found mount match. Reporting device as rooted!");
                    ret = true;
                    break;
                }
            }
        } catch (Exception err) {
            LogFacade.logError("Could not check mount match", err);
        }

        return ret;
    }

}
