package com.velrino.zonealarm.mobilesecurity.Model.appsinstalledchange;

import com.google.gson.Gson;

public class AppCollectionChangeConverter {

    /**
     * Parses the broadcast's JSON (keys "new", "updated", "removed"); null for null input.
     */
    public static AppCollectionChangeDetails toAppCollectionChangeData(String json) {
        return json == null ? null : new Gson().fromJson(json, AppCollectionChangeDetails.class);
    }
}
