/*
 * Turns an org.json JSONObject into a FileResultDetails by passing its string form through Gson.
 */
package com.velrino.zonealarm.mobilesecurity.Model.fileresultdata;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import org.json.JSONObject;

public class FileResultConverter {

    /**
     * Returns null for null input or for any parse error. The error is logged and also sent to
     * Crashlytics when that reporting is enabled.
     */
    public static FileResultDetails toFileResultDetails(JSONObject object) {
        FileResultDetails details = null;
        try {
            if(object != null) {
                String jsonString = object.toString();
                if(jsonString != null) {
                    Gson gson = new Gson();
                    details = gson.fromJson(jsonString, FileResultDetails.class);
                }
            }
        }
        catch (Exception e) {
            AppLogger.error("Error parsing file result", e);
            if(AppUtils.isCrashlyticsEnabled())
                Crashlytics.logException(e);
        }
        return details;
    }

}
