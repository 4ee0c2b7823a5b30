package com.gallarix.core.threats;

import com.gallarix.core.app_manager.AndroidAppsWrapper;
import com.gallarix.core.shared.model.BasicThreatModel;

import java.util.List;

/**
 * Receives the threats found by the server or on the device, by category.
 */
public interface ThreatResultsListener {
    void onApplicationsResults(List<BasicThreatModel> signaturesFromServer, boolean installationPhase,
                               boolean isFastAnalysis, AndroidAppsWrapper installedApps);

    void onAppsSyncResult(List<BasicThreatModel> signaturesFromServer);

    void onAttributesResults(List<BasicThreatModel> signaturesFromServer, String subType);

    void onPropertiesResults(List<BasicThreatModel> signaturesFromServer, boolean fromServer);
}
