package com.gallarix.core.shared.apis;

import com.gallarix.core.server.apis.VersionedObject;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;

import java.util.List;

/**
 * The threat-factor API: the app hashes asked about, and the threat factors the server knows for
 * them.
 */
public final class ThreatFactorApi {

    private ThreatFactorApi() {
    }

    public static class Input implements VersionedObject {
        private final List<String> deviceHashes;

        public Input(List<String> deviceHashes) {
            this.deviceHashes = deviceHashes;
        }

        public List<String> getDeviceHashes() {
            return deviceHashes;
        }
    }

    public static class Output implements VersionedObject {
        private final List<AppThreatFactorsDetails> threatFactors;

        public Output(List<AppThreatFactorsDetails> threatFactors) {
            this.threatFactors = threatFactors;
        }

        public List<AppThreatFactorsDetails> getThreatFactors() {
            return threatFactors;
        }
    }
}
