/*
 * Reads a RiskLevel from its string form through RiskLevel.fromName. The adapter is
 * deserialize-only, so writing uses Gson's default enum handling.
 */
package com.gallarix.core.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.policy.enums.RiskLevel;

import java.lang.reflect.Type;

public class RiskLevelAdapter implements JsonDeserializer<RiskLevel> {
    @Override
    public RiskLevel deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return deserializeRiskLevel(json, type, context);
    }

    public RiskLevel deserializeRiskLevel(JsonElement json, Type type, JsonDeserializationContext context) {
        RiskLevel riskLevel;
        try {
            // An IllegalArgumentException from fromName maps to RiskLevel.UN with a logged warning
            // instead of failing the whole parse.
            riskLevel = RiskLevel.fromName(json.getAsString());
        } catch (IllegalArgumentException e) {
            riskLevel = RiskLevel.UN;
            LogFacade.logWarningWithThrowable("RiskLevel error parsing", e);
        }
        return riskLevel;
    }
}
