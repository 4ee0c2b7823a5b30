package com.velrino.zonealarm.mobilesecurity.Model.threatfactor;

import com.google.gson.Gson;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ThreatFactorConverter {

    /**
     * Parses each entry of the SDK's details; the metadata of an "app" entry is read again as
     * {@link ThreatFactorAppDetailsMetadata}. Entries that are not objects or don't parse are left out.
     */
    public static List<ThreatFactorDetails> toThreatFactorDetails(JSONArray array) {
        List<ThreatFactorDetails> detailsList = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            try {
                ThreatFactorDetails details = gson.fromJson(entry.toString(), ThreatFactorDetails.class);
                JSONObject metadata = entry.optJSONObject("metadata");
                if (details.mMetadata != null && "app".equals(details.mMetadata.getType()) && metadata != null) {
                    details.mMetadata = gson.fromJson(metadata.toString(), ThreatFactorAppDetailsMetadata.class);
                }
                if (details.mMetadata != null) {
                    detailsList.add(details);
                }
            } catch (Exception e) {
                AppLogger.error("Error parsing threat factor details", e);
            }
        }
        return detailsList;
    }
}
