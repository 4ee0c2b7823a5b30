/*
 * Converts policy mitigation details between JSON text and objects with Gson. Reading is done in
 * two passes. First the whole string is parsed into the generic details type. Then, when the
 * metadata's type field names the app or SMS kind, the raw "metadata" object is read again with
 * org.json and parsed into the matching metadata subclass, which replaces the generic one. Writing
 * serializes the object against the base details class.
 */
package com.gallarix.core.model.type_converters;

import com.google.gson.Gson;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.model.policy.details.PolicyAppDetailsMetadata;
import com.gallarix.core.model.policy.details.PolicyDetailsMetadata;
import com.gallarix.core.model.policy.details.PolicyMitigationDetails;
import com.gallarix.core.model.policy.details.PolicySMSDetailsMetadata;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyMitigationDetailsConverter {

    /**
     * Null input gives null. A JSONException in the second pass is logged, and the first-pass
     * object is returned with its generic metadata kept. Metadata whose type matches neither
     * constant also stays as the generic class.
     */
    public static PolicyMitigationDetails toPolicyMitigationDetails(String jsonString) {
        PolicyMitigationDetails policyMitigationDetails = null;

        if (jsonString != null) {

            Gson gson = new Gson();
            policyMitigationDetails = gson.fromJson(jsonString, PolicyMitigationDetails.class);
            PolicyDetailsMetadata metadata = policyMitigationDetails.getMetadata();
            if (metadata != null) {
                String type = metadata.getType();
                if (PolicyDetailsMetadata.APP.equals(type)) {
                    try {
                        // Gson builds the metadata as the declared field type in the first pass,
                        // so it is parsed again from the same JSON as the subclass chosen by the
                        // type field.
                        policyMitigationDetails.setMetadata(gson.fromJson(new JSONObject(jsonString).optJSONObject("metadata").toString(),
                                PolicyAppDetailsMetadata.class));
                    } catch (JSONException e) {
                        LogFacade.logError("Failed to convert PolicyMitigationDetails", e);
                    }
                } else if (PolicyDetailsMetadata.SMS.equals(type)) {
                    try {
                        policyMitigationDetails.setMetadata(gson.fromJson(new JSONObject(jsonString).optJSONObject("metadata").toString(),
                                PolicySMSDetailsMetadata.class));
                    } catch (JSONException e) {
                        LogFacade.logError("Failed to convert PolicyMitigationDetails", e);
                    }
                }
            }
        }

        return policyMitigationDetails;
    }

    /**
     * Returns null for null input, otherwise the Gson JSON of the whole object in the form
     * toPolicyMitigationDetails reads back.
     */
    public static String toString(PolicyMitigationDetails policyMitigationDetails) {

        if (policyMitigationDetails == null) return null;

        String jsonAsString = null;
        Gson gson = new Gson();
        jsonAsString = gson.toJson(policyMitigationDetails , PolicyMitigationDetails.class);
        return jsonAsString;
    }
}
