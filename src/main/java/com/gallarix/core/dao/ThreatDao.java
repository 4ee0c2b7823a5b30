/*
 * Declares threat storage by threat id and by type. Helpers query the NETWORK_CERTIFICATE type by
 * its enum name, and saveThreat upserts by looking up the threat id, then inserting or merging.
 */
package com.gallarix.core.dao;

import com.gallarix.core.model.BasicThreat;
import com.gallarix.core.policy.enums.PolicyItemType;

import java.util.List;

public abstract class ThreatDao {

    public abstract void insertThreat(BasicThreat threat);

    public abstract void deleteThreatById(String threatId);

    public abstract BasicThreat findThreatById(String threatId);

    public abstract List<BasicThreat> findThreatsByType(String type);

    public abstract boolean hasThreatOfType(String threatId, String type);

    public List<BasicThreat> findCertificateThreats() {
        // Types are matched by the enum constant's name string, so stored rows must use exactly
        // that spelling to be found.
        return findThreatsByType(PolicyItemType.NETWORK_CERTIFICATE.name());
    }

    public boolean hasCertificateThreat(String threatId) {
        return hasThreatOfType(threatId, PolicyItemType.NETWORK_CERTIFICATE.name());
    }

    /**
     * synchronized stops two saveThreat calls on the same instance from interleaving their lookup
     * and insert.
     */
    public synchronized void saveThreat(BasicThreat threat) {
        BasicThreat foundExisting = findThreatById(threat.threatId);
        if (foundExisting == null) {
            insertThreat(threat);
        } else {
            foundExisting.clone(threat);
            insertThreat(foundExisting);
        }
    }
}
