/*
 * Keeps a locally stored set of whitelisted Wi-Fi BSSIDs and refreshes it from the server's stored
 * settings. refreshWhiteList asks ServerApi for the settings with this object as the callback.
 * onSuccess parses the BSSID array from that reply and replaces the stored set, and
 * isBssidWhiteListed answers lookups from the stored set. A boolean resource, read once at
 * construction, decides whether refreshing happens at all.
 */
package com.velrino.zonealarm.mobilesecurity.services.whitelist;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.callbacks.RequestCallback;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.megafon.antivzlom.R;

public final class WhiteListManager implements RequestCallback {
    private static WhiteListManager instance;
    private final boolean supported;
    private final SharedPreferences preferences;
    private Context context;

    public static void init(Context context) {
        // Each call builds a new instance, which reads the resource flag again.
        instance = new WhiteListManager(context);
    }

    public static WhiteListManager getInstance() {
        return instance;
    }

    private WhiteListManager(Context context) {
        this.context = context;

        preferences = this.context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        supported = this.context.getResources().getBoolean(R.bool.doesSupportWhiteListing);
    }

    public boolean isBssidWhiteListed(String bssid) {
        // An exact, case-sensitive string match against the stored set; with nothing stored, the
        // empty default means no BSSID is whitelisted.
        boolean whiteListed = preferences.getStringSet("singtel_white_list_bssids", new HashSet<String>()).contains(bssid);
        if (whiteListed) {
            AppLogger.debug("Bssid is white listed");
        }
        return whiteListed;
    }

    public void refreshWhiteList() {
        if (!isWhiteListingSupported()) {
            return;
        }

        AppLogger.debug("Refresh white bssids' list");

        // The result comes back through onSuccess or onFailure below.
        ServerApi.getInstance().getStoredSettings(false, true, this);
    }

    private boolean isWhiteListingSupported() {
        return supported;
    }

    private void storeWhiteList(JSONObject response) {
        AppLogger.info("Store white bssids list");

        Set<String> bssidList = parseBssids(response);
        // A null result means parsing failed, so the set stored before is kept; an empty array
        // yields an empty set, which does replace it.
        if (bssidList != null) {
            preferences.edit().putStringSet("singtel_white_list_bssids", bssidList).commit();
        }
    }

    private Set<String> parseBssids(JSONObject bssidSet) {
        Set<String> bssidList = new HashSet<>();
        try {
            JSONArray bssids = bssidSet.getJSONArray("singtelBssids");
            for (int i = 0; i < bssids.length(); i++) {
                // A non-string element throws ClassCastException, caught below, so one bad entry
                // discards the whole reply rather than just that entry; a missing array key ends
                // in the JSONException branch.
                String bssid = (String) bssids.get(i);
                if ((bssid != null) && (!bssid.isEmpty())) {
                    AppLogger.debug("White Bssid = " + bssid);
                    bssidList.add(bssid);
                } else {
                    AppLogger.warn("Parsed bssid from json-array, but bssid id is null or empty");
                }
            }
            return bssidList;
        } catch (JSONException e) {
            AppLogger.error("extractBssids - failed to parse json", e);
        } catch (Exception e) {
            AppLogger.error("extractBssids - failed to cast object from json-array", e);
        }

        return null;
    }

    @Override
    public void onSuccess(JSONObject settings) {
        storeWhiteList(settings);
    }

    @Override
    public void onFailure() {
        // Only logged; the stored set stays unchanged.
        AppLogger.info("Failed to achieve bssids white list");
    }

    /**
     * Returns its argument unchanged, so BSSID lookups still need exact string matches.
     */
    public static String normalizeBssid(String bssid){
        return bssid;
    }
}
