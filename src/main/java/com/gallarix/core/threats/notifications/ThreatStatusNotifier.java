package com.gallarix.core.threats.notifications;

import com.gallarix.core.app_manager.AndroidAppsWrapper;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.threats.ThreatStatusListener;
import com.gallarix.core.threats.reporting.ThreatReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ThreatReporter of the SDK: tells each registered listener which threats were added and the
 * actions of those that went away.
 */
public class ThreatStatusNotifier implements ThreatReporter {
    private final List<ThreatStatusListener> listeners = new CopyOnWriteArrayList<>();

    public void registerListener(ThreatStatusListener listener) {
        listeners.add(listener);
    }

    @Override
    public void reportThreats(ArrayList<BasicThreatModel> activeThreats, boolean installationPhase,
                              AndroidAppsWrapper installedApps, List<BasicThreatModel> addedThreats,
                              List<ThreatAction> offActions) {
        for (ThreatStatusListener listener : listeners) {
            listener.onThreatStatusChanged(offActions, addedThreats);
        }
    }
}
