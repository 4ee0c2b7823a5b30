/*
 * Parses a purchase JSON object into string fields and re-emits them as a differently shaped JSON
 * object, adding fixed values for payload, type, store and API version. A parse error sets a flag
 * instead of being thrown, so callers check isFailed before using the record.
 */
package com.velrino.zonealarm.mobilesecurity.Model;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;

public class PurchaseRecord {

    private String packageName;
    private String productId;
    private String purchaseTime;
    private String purchaseToken;
    private String deviceId;

    private boolean failed;

    /**
     * If a key is missing, get returns null and the next call on it throws, which lands in the
     * catch. Fields read before the failure keep their values and the rest stay null.
     */
    public PurchaseRecord(JsonObject jsonObject, String signature, String deviceId) {
        try {
            packageName = jsonObject.get("packageName").getAsString();
            productId = jsonObject.get("productId").getAsString();
            // The time is read as a number and kept as its decimal text, so 1500 becomes 1500 as a
            // string.
            purchaseTime = jsonObject.get("purchaseTime").getAsLong() + "";
            purchaseToken = jsonObject.get("purchaseToken").getAsString();
            this.deviceId = deviceId;
            failed = false;
        } catch (Exception e) {
            failed = true;
            AppLogger.error("Purchase failed");
            if (AppUtils.isCrashlyticsEnabled()) {
                Crashlytics.logException(new Exception("Purchase failed", e));
            }
        }
    }

    public boolean isFailed() {
        return failed;
    }

    public JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        // productId is written as sku and deviceId as deviceID, and Gson writes a null field as
        // JSON null.
        jsonObject.addProperty("deviceID", deviceId);
        jsonObject.addProperty("sku", productId);
        jsonObject.addProperty("purchaseTime", purchaseTime);
        jsonObject.addProperty("purchaseToken", purchaseToken);
        jsonObject.addProperty("developerPayload", "developerPayload");
        jsonObject.addProperty("type", "subs");
        jsonObject.addProperty("storeID", "GOOGLE_PLAY");
        jsonObject.addProperty("apiVersion", "3");
        jsonObject.addProperty("packageName", packageName);

        return jsonObject;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

}
