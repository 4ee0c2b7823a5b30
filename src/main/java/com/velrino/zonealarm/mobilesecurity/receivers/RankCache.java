package com.velrino.zonealarm.mobilesecurity.receivers;

import android.content.Context;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;
import com.velrino.zonealarm.mobilesecurity.cleanup.WifiRankDatabase;
import com.velrino.zonealarm.mobilesecurity.callbacks.RequestCallback;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements a cache of WiFi rank. Cached ranks older than {@link #CacheExpirationHours} hours are considered
 * expired, and only networks missing from the cache are requested from the server.
 */
public class RankCache implements RequestCallback {
    //members
    private final static String TAG = "a";

    private Context context;

    //results of a cache update request for ranks.
    private Map<String, Integer> serverRanks;

    //merged ranks of the cache and the server
    private Map<String, Integer> rankResult;

    //set of networks for which rank caching is requested. we only ask the server for ranks of caches without ranks
    private String[] requestedBssids;

    ////////////////////////////////////////////    public methods    //////////////////////////////////////////


    public RankCache(Context context) {
        this.context = context;

    }

    //Returns the ranks of the given networks; only networks missing from the cache are fetched from the server
    public Map<String, Integer> getRanks(String[] bssids) {
        WifiRankDatabase rankDatabase = WifiRankDatabase.getInstance(this.context);
        Map<String, Integer> cachedRanks =
                rankDatabase.queryRanks(bssids, cutoffTime(CacheExpirationHours));

        String[] bssidsWithoutRanks = filterUnknown(bssids, cachedRanks.keySet());
        // serverRanks is read right after the request, so only a response delivered through
        // onSuccess before getWifiRanks returns is used.
        fetchRanksFromServer(bssidsWithoutRanks);
        rankDatabase.saveRanks(serverRanks, cutoffTime(CacheExpirationHours));

        rankResult = mergeRanks(cachedRanks, serverRanks);
        return rankResult;
    }

    private void fetchRanksFromServer(String[] toFetch) {
        this.requestedBssids = toFetch;
        if (toFetch.length > 0) {
            ServerApi.getInstance().getWifiRanks(toFetch, this);
            if (this.serverRanks != null) {
                int i = 1;
                for (Integer rank : this.serverRanks.values()) {
                    AppLogger.debug(TAG + ", getRanksFromServer: server rank(" + i + ") = " + rank);
                    i++;
                }
                return;
            }
            AppLogger.warn("getRanksFromServer: the call to the server has failed");
        }
        // With nothing to fetch or no response, an empty map keeps the save and merge from seeing
        // null.
        this.serverRanks = new HashMap<>();

    }

    @Override
    public void onSuccess(JSONObject responseObject) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        this.serverRanks = map;

        // Every requested bssid gets an entry. Absent keys or non-Integer values map to null, so
        // the merged result can hold null ranks.
        for (String mac : this.requestedBssids) {
            try {
                Integer serverRank = (Integer) responseObject.get(mac);
                map.put(mac, serverRank);
            } catch (ClassCastException e) {
                map.put(mac, null);
            } catch (JSONException e) {
                map.put(mac, null);
            }
        }

    }

    /**
     * Only logs; serverRanks is left as it was.
     */
    @Override
    public void onFailure() {
        AppLogger.verbose(TAG + ", onFail - " + "Post failed");
    }


    ///////////////////////////////////////////////////////////////  private methods  ////////////////////////////////////////////////////////////////
    private String[] filterUnknown(String[] bssids, Set<String> retrieved) {
        // With an empty cache, all bssids are requested, in the same array.
        if (retrieved.isEmpty())
            return bssids;

        //Create String array of the WiFi mac addresses that we need to resolve in the server
        List<String> msids = new ArrayList<String>();
        for (String bssid : bssids) {
            if (!retrieved.contains(bssid))
                msids.add(bssid);
        }
        return msids.toArray(new String[msids.size()]);
    }

    private Map<String, Integer> mergeRanks(Map<String, Integer> cachedRanks, Map<String, Integer> serverRanks) {
        // Writes into the cached map itself. Server values win for the same bssid, including
        // nulls.
        Map<String, Integer> result = cachedRanks;
        result.putAll(serverRanks);

        AppLogger.info("Cache rank has been updated");

        return result;
    }

    /**
     * Unix seconds: now minus 6 × 3600 = now − 21,600.
     */
    private int cutoffTime(int expirationHours) {
        return AppUtils.getInstance().getCurrentUnixTime() - expirationHours * 60 * 60;
    }


    ////////////////////////////////////////////////////////       const   //////////////////////////////////////////////////

    //Rank results older than this number of hours in the cache are considered out of date
    private static final int CacheExpirationHours = 6;
}
