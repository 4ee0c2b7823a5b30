package com.gallarix.core.threats.reporting;

import com.gallarix.core.app_manager.AndroidAppsWrapper;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.shared.model.BasicThreatModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes on the outcome of a batch of detection results: the active threats, the threats just
 * added and the actions of the threats that went away.
 */
public interface ThreatReporter {
    void reportThreats(ArrayList<BasicThreatModel> activeThreats, boolean installationPhase,
                       AndroidAppsWrapper installedApps, List<BasicThreatModel> addedThreats,
                       List<ThreatAction> offActions);
}
