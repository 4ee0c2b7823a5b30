package com.gallarix.core.model.policy;

import com.gallarix.core.server.apis.VersionedObject;

import java.util.List;

/** Policy file: the groups and the mitigations (threat factor to group). */
public class Policy implements VersionedObject {
    private List<Group> groups;
    private List<Mitigation> mitigations;

    public List<Group> getGroups() {
        return groups;
    }

    public List<Mitigation> getMitigations() {
        return mitigations;
    }
}
