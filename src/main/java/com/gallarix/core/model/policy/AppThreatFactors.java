package com.gallarix.core.model.policy;

import com.gallarix.core.model.AppThreatFactorsModel;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;

import java.util.ArrayList;
import java.util.List;

/** The cached threat factors of one app (its id is the app's hash). */
public class AppThreatFactors {
    private final String appId;
    private final List<String> threatFactors;

    public AppThreatFactors(AppThreatFactorsModel model) {
        this.appId = model.appId;
        this.threatFactors = model.threatFactors == null ? new ArrayList<String>() : model.threatFactors;
    }

    public String getAppId() {
        return appId;
    }

    /** The same data in the form the gateway answers with. */
    public AppThreatFactorsDetails toAppThreatFactorsDetails() {
        AppThreatFactorsDetails details = new AppThreatFactorsDetails(appId);
        details.setThreatFactors(threatFactors.toArray(new String[0]));
        return details;
    }
}
