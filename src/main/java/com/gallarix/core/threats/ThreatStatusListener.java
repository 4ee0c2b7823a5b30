package com.gallarix.core.threats;

import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.shared.model.BasicThreatModel;

import java.util.List;

/**
 * Told when the active threats change: the actions of threats that went away, and the new threats.
 */
public interface ThreatStatusListener {
    void onThreatStatusChanged(List<ThreatAction> actions, List<BasicThreatModel> threats);
}
