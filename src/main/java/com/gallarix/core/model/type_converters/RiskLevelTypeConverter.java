package com.gallarix.core.model.type_converters;

import com.gallarix.core.policy.enums.RiskLevel;

/** Room converter of the risk_level column. */
public class RiskLevelTypeConverter {

    public static String toString(RiskLevel riskLevel) {
        return riskLevel == null ? null : riskLevel.name();
    }

    public static RiskLevel toRiskLevel(String name) {
        return name == null ? null : RiskLevel.fromName(name);
    }
}
