/*
 * Link check outcome: a JSON response on success, or a failure.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks;

import org.json.JSONObject;

public interface LinkCheckCallback {
    void onSuccess(JSONObject response);
    void onFailure();
}
