/*
 * Wraps one Gson instance set up with the project's adapters for dates, policy enums, policy
 * action parameters, mitigation items and common data, and exposes it for serializing and parsing.
 * The constructor builds it once through configureBuilder, so all calls on one converter share the
 * same adapter set.
 */
package com.gallarix.core.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gallarix.core.app_manager.AndroidAppsWrapper;
import com.gallarix.core.common.data.CommonData;
import com.gallarix.core.common.json.DateAdapter;
import com.gallarix.core.model.policy.PolicyActionParam;
import com.gallarix.core.model.policy.PolicyMitigationItem;
import com.gallarix.core.policy.enums.PolicyItemType;
import com.gallarix.core.policy.enums.RiskLevel;
import com.gallarix.core.policy.enums.ThreatAction;

import java.lang.reflect.Type;
import java.util.Date;

public class JsonConverter {

    private Gson gson;

    public JsonConverter() {

        GsonBuilder gsonBuilder = new GsonBuilder();

        configureBuilder(gsonBuilder);

        gson = gsonBuilder.create();
    }

    /**
     * Runs during construction, before subclass field initializers, so an override must not depend
     * on subclass fields.
     */
    protected GsonBuilder configureBuilder(GsonBuilder gsonBuilder) {

        return gsonBuilder.registerTypeAdapter(Date.class, new DateAdapter())
                .registerTypeAdapter(ThreatAction.class, new ThreatActionAdapter())
                .registerTypeAdapter(RiskLevel.class, new RiskLevelAdapter())
                .registerTypeAdapter(PolicyItemType.class, new PolicyItemTypeAdapter())
                .registerTypeAdapter(PolicyActionParam.class, new PolicyActionParamTypeAdapter())
                .registerTypeAdapter(PolicyMitigationItem.class, new PolicyMitigationItemAdapter())
                .registerTypeAdapter(CommonData.class, new CommonDataAdapter());
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * The explicit Type keeps generic element types that erasure drops from object.getClass(), for
     * example a List of policy items.
     */
    public String toJsonWithType(Object object, Type type) {
        return gson.toJson(object, type);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * Used for generic targets, typically a Type taken from a TypeToken.
     */
    public <T> T fromJsonWithType(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public AndroidAppsWrapper parseAppsWrapper(String json) {
        return gson.fromJson(json, AndroidAppsWrapper.class);
    }
}
