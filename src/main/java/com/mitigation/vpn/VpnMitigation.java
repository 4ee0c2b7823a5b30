package com.mitigation.vpn;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.urlrsdk.model.ProtectionStatus;

/**
 * MiTM mitigation by the URL-filter VPN: traffic that goes through the filtering VPN is protected
 * from a man in the middle on the Wi-Fi. Enabled once the VPN has been set up, working while it
 * filters; the MiTM checks record whether it is mitigating an attack now.
 */
public class VpnMitigation {

    private volatile boolean mitigationActive;

    public boolean isMitigationEnabled() {
        ProtectionStatus status = UrlReputationSdk.getStatus();
        return status != null && status.getState() != ProtectionStatus.FilterState.Not_Initialized;
    }

    public boolean isMitigationWorking() {
        ProtectionStatus status = UrlReputationSdk.getStatus();
        return status != null && status.getState() == ProtectionStatus.FilterState.Filtering;
    }

    public boolean isMitigationActive() {
        return mitigationActive;
    }

    public void setMitigationActive(boolean active) {
        mitigationActive = active;
    }
}
