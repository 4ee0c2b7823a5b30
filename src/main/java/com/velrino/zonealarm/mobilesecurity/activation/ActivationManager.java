package com.velrino.zonealarm.mobilesecurity.activation;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.License;
import com.velrino.zonealarm.mobilesecurity.Model.PurchaseRecord;
import com.velrino.zonealarm.mobilesecurity.callbacks.TokenCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.subscription.ActivationCallback2;
import com.velrino.zonealarm.mobilesecurity.remote.activation.CiderServer;
import com.velrino.zonealarm.mobilesecurity.util.DeviceIdProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * Activation and licence requests to the licence server (server 1 of {@link CiderServer}). A licence
 * the server grants is stored with {@link License#save}, where LicenseManager reads it; a refusal
 * reaches the callback as an error code: the server's "errorCode", else 1, and 0 when the server
 * can't be reached. Token callbacks get 0 (network), 1 (unknown) or 2 (not eligible).
 */
public class ActivationManager {
    private static ActivationManager instance;
    private final Context context;

    private ActivationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new ActivationManager(context);
    }

    public static ActivationManager getInstance() {
        return instance;
    }

    public void fetchOperatorToken(TokenCallback callback) {
        fetchCarrierToken("operator", callback);
    }

    public void fetchNetworkToken(TokenCallback callback) {
        fetchCarrierToken("network", callback);
    }

    public void fetchPremiumCarrierToken(TokenCallback callback) {
        fetchCarrierToken("premium", callback);
    }

    public void fetchTrialCarrierToken(TokenCallback callback) {
        fetchCarrierToken("trial", callback);
    }

    public void activateWithToken(String token, String vendor, ActivationCallback2 callback) {
        JsonObject json = deviceJson();
        json.addProperty("token", token);
        json.addProperty("vendor", vendor);
        post("/v1/activateWithToken", json, callback, null, "Token");
    }

    public void activateWithOtp(String activationCode, ActivationCallback2 callback) {
        JsonObject json = deviceJson();
        json.addProperty("activationCode", activationCode);
        post("/v1/activate", json, callback, null, "Activation Code");
    }

    /**
     * Asks the server for this device's licence. A refusal clears the stored licence, since the
     * server decides which licence the device holds.
     */
    public void updateLicense(ActivationCallback2 callback, boolean clearOnRefusal) {
        post("/v1/getLicense", deviceJson(), new ActivationCallback2() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode) {
                if (clearOnRefusal && errorCode != 0) {
                    License.clear(context);
                }
                callback.onError(errorCode);
            }
        }, null, "License Update");
    }

    public void signUpWithPurchaseToken(boolean isRestore, PurchaseRecord purchaseRecord, ActivationCallback2 callback) {
        signUpWithPurchaseToken(isRestore, purchaseRecord, callback, null);
    }

    public void signUpWithPurchaseToken(boolean isRestore, PurchaseRecord purchaseRecord, ActivationCallback2 callback, Tracker tracker) {
        JsonObject json = purchaseRecord.toJson();
        json.addProperty("restore", isRestore);
        post("/v1/signUpWithPurchaseToken", json, callback, tracker, "Purchase");
    }

    private JsonObject deviceJson() {
        JsonObject json = new JsonObject();
        json.addProperty("deviceId", DeviceIdProvider.getDeviceId(context));
        return json;
    }

    private void post(String path, JsonObject body, final ActivationCallback2 callback, final Tracker tracker, final String action) {
        ByteArrayEntity request = new ByteArrayEntity(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        request.setContentType(new BasicHeader("Content-Type", "application/json"));
        CiderServer.getInstance().postWithToken(context, 1, true, path, request, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                License license = parseLicense(response.optJSONObject("license"));
                if (license != null && license.isValid()) {
                    license.save(context);
                    report(tracker, action + " Success");
                    callback.onSuccess();
                } else {
                    AppLogger.info(path + " - no valid licence in the answer");
                    report(tracker, action + " Failed");
                    callback.onError(response.optInt("errorCode", 1));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                fail(statusCode, errorResponse != null ? errorResponse.optInt("errorCode", 1) : 1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                fail(statusCode, 1);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fail(statusCode, 1);
            }

            private void fail(int statusCode, int errorCode) {
                AppLogger.info(path + " - failed, status " + statusCode);
                report(tracker, action + " Failed");
                callback.onError(statusCode == 0 ? 0 : errorCode);
            }
        });
    }

    private void fetchCarrierToken(String carrier, final TokenCallback callback) {
        CiderServer.getInstance().get(context, true, "/v1/getCarrierToken?carrier=" + carrier, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String token = response.optString("token", null);
                if (token == null || token.isEmpty()) {
                    callback.onError(1);
                } else {
                    callback.onToken(token);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                fail(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                fail(statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fail(statusCode);
            }

            private void fail(int statusCode) {
                callback.onError(statusCode == 0 ? 0 : statusCode == 403 ? 2 : 1);
            }
        });
    }

    private static License parseLicense(JSONObject json) {
        if (json == null || !json.has("licenseState")) {
            return null;
        }
        Set<String> featureIds = new HashSet<>();
        JSONArray features = json.optJSONArray("featureIds");
        for (int i = 0; features != null && i < features.length(); i++) {
            featureIds.add(features.optString(i));
        }
        return new License(json.optString("description"), json.optLong("creationDate"), json.optString("sku"), featureIds,
                json.optLong("expirationDate"), json.optString("licenseType"), json.optString("statusMessage"),
                json.optString("licenseState"), json.optString("remediationAction"), json.optLong("lastUpdated"),
                json.optString("licenseKey"));
    }

    private static void report(Tracker tracker, String action) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Subscription").setAction(action).build());
        }
    }
}
