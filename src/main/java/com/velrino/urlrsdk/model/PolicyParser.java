/*
 * Turns a device policy JSON string into an ImpliedRules object by reading its onp_implied_rules
 * section: one integer risk threshold plus three string lists filled from JSON arrays. Missing
 * keys and wrong types are tolerated field by field. A document that does not parse, or one
 * without that section, yields null.
 */
package com.velrino.urlrsdk.model;

import com.velrino.urlrsdk.UrlReputationSdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyParser {
    private static final String LOGTAG = "PolicyParserUtils";

    /**
     * Appends each string of the named array to target, skipping ones already present. A missing
     * key or a non-array value throws inside and is swallowed, leaving target unchanged, and a
     * failure partway keeps the strings added before it.
     */
    private static void addStringsFromArray(JSONObject o, String name, List<String> target)
    {
        try {
            JSONArray array = o.getJSONArray(name);
            int n = array.length();
            for (int i = 0; i < n; ++i) {

                String s = array.getString(i);
                if (!target.contains(s)) {
                    target.add(s);
                }
            }
        } catch (Throwable e) { }
    }

    /**
     * Returns defaultValue when the key is absent or its value cannot be read as an int.
     */
    private static int getIntOrDefault(JSONObject o, String key, int defaultValue) {
        try {
            if (o.has(key)) {
                return o.getInt(key);
            }
        } catch (Throwable e) {
            // the value is not an integer
        }
        return defaultValue;
    }


    public static class ImpliedRules
    {
        public final ArrayList<String> excludedApps = new ArrayList<String>();
        public final ArrayList<String> networks = new ArrayList<String>();
        public final ArrayList<String> vpnApps = new ArrayList<String>();
        /**
         * -1 marks that the policy gave no download risk threshold.
         */
        public int downloadMaxRisk = -1;

        @Override
        public String toString() {
            return "excluded apps: " + excludedApps.size() + 
                    ", networks: " + networks.size() +
                    ", vpn apps: " + vpnApps.size() +
                    ", downloadMaxRisk: " + downloadMaxRisk;
        }
    }


    public static ImpliedRules parseDeviceConfiguration(String policy) {
        try {
            JSONObject p = new JSONObject(policy);

            if (p .has("onp_implied_rules")) {
                JSONObject rules = p.getJSONObject("onp_implied_rules");
                ImpliedRules result = new ImpliedRules();
                result.downloadMaxRisk = getIntOrDefault(rules, "onp_block_download_risk_level_threshould", -1);
                PolicyParser.addStringsFromArray(rules, "onp_android_exceptions_apps", result.excludedApps);
                // Both subnet arrays feed the same networks list, and duplicates are checked
                // against the whole list, so an entry listed under both keys appears once.
                PolicyParser.addStringsFromArray(rules, "onp_android_exceptions_subnets_hidden", result.networks);
                PolicyParser.addStringsFromArray(rules, "onp_android_exceptions_subnets_customer", result.networks);
                PolicyParser.addStringsFromArray(rules, "onp_auto_suspend_packages_android", result.vpnApps);

                return result;
            }
        } catch (Throwable e) {
            UrlReputationSdk.LogE(LOGTAG, "parseDeviceConfiguration: " + e.toString());
        }
        // Reached when the policy lacks the implied-rules section or parsing threw; a thrown error
        // is logged first.
        return null;
    }
}
