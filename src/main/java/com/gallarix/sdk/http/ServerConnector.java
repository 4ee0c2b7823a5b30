/*
 * Sends GET and POST requests through an IHttpClient and turns each HTTP result into either the
 * whole response body as an in-memory stream or an exception. Before a call, checkServerDown adds
 * a gate from the AuthorizationAttemptStore on top of the base checks. After a call,
 * executeRequest records a 403 carrying an Invalid_API_key message as an authorization failure,
 * and clears that failure on a successful response. Checked exceptions from both paths escape
 * undeclared through sneakyThrow, so callers receive IOException and the server exceptions
 * unchanged.
 */
package com.gallarix.sdk.http;

import android.content.Context;

import okhttp3.Response;
import okhttp3.ResponseBody;
import javax.inject.Provider;
import com.gallarix.core.common.http.AjaxHttpClient;
import com.gallarix.core.common.http.IHttpClient;
import com.gallarix.core.common.http.InsecureHttpClient;
import com.gallarix.core.common.http.MtpHttpClient;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.token.ServerDownState;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.exceptions.AuthorizationException;
import com.gallarix.core.exceptions.ServerDownException;
import com.gallarix.core.exceptions.ServerNoResponseException;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.server.LocalServerService;
import com.gallarix.core.status.ConnectivityUpdateManager;
import com.gallarix.sdk.settings.AuthorizationAttemptStore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConnector extends AjaxHttpClient {
    /**
     * Single shared instance of the empty nested Companion class; its private constructor permits
     * no other instances.
     */
    public static final Companion companion = new Companion();
    /**
     * Authorization attempt state: read by checkServerDown, marked failed on an invalid-key 403,
     * and cleared after a successful response.
     */
    private final AuthorizationAttemptStore sdkTimeoutManager;

    public ServerConnector(Context context, Provider<MtpHttpClient> mtpClientProvider, RetryMsgDao retryMsgDao, Utils utils, RetrySendMsgManager retrySendMsgManager, LocalServerService localServer, ServerDownState timeOutPersistenceManager, DeviceSettings persistenceManager, Provider<InsecureHttpClient> defaultMtpHttpClientProvider, ConnectivityUpdateManager updateManager, AuthorizationAttemptStore sdkTimeoutManager) {
        super(context, mtpClientProvider, retryMsgDao, utils, retrySendMsgManager, localServer, timeOutPersistenceManager, persistenceManager, defaultMtpHttpClientProvider, updateManager);
        this.sdkTimeoutManager = sdkTimeoutManager;
    }

    /**
     * Returns whatever the inherited responseProvider supplies, cast to IHttpClient; a provider
     * yielding another type fails here with ClassCastException.
     */
    @Override // com.gallarix.core.common.http.AjaxHttpClient
    protected IHttpClient getHttpClient() {
        Object obj = this.responseProvider.get();
        return (IHttpClient) obj;
    }

    @Override // com.gallarix.core.common.http.AjaxHttpClient
    protected void checkServerDown(boolean ignoreAuth) {
        // The base check runs first, so its exceptions win. Only then does the attempt store's
        // isWithinAuthorizationGracePeriod() get a say, and false refuses the call with AuthorizationException.
        try {
            super.checkServerDown(ignoreAuth);
            if (!this.sdkTimeoutManager.isWithinAuthorizationGracePeriod()) {
                throw new AuthorizationException("We need to wait longer before trying to call the server");
            }
        } catch (Throwable t) {
            // sneakyThrow rethrows the same throwable, so the base check's exceptions and the
            // AuthorizationException above reach the caller as thrown, not wrapped.
            throw sneakyThrow(t);
        }
    }

    @Override // com.gallarix.core.common.http.AjaxHttpClient
    protected InputStream executeRequest(String target, AjaxHttpClient.HttpMethod2 request, String payload, String[] headers, boolean isRetry) {
        try {
            IHttpClient client = getHttpClient();
            // The 20-second timeout is set on the client for every request, before any call is
            // made.
            client.setTimeoutSec(20);
            Response response = null;
            try {
                logNetworkInfo();
                LogFacade.logVerbose(new Object[]{"Connecting to " + target});
                LogFacade.logVerbose(new Object[]{"headers: " + Arrays.toString(headers)});
                LogFacade.logVerbose(new Object[]{"payload: " + payload});
                switch (request) {
                    case Post:
                        response = client.post(target, payload, headers);
                        break;
                    case Get:
                        response = client.get(target, headers);
                        break;
                }
                // Status checks run in a fixed order: 403 is inspected first, then 502 and 408 get
                // dedicated exceptions, and any other non-200 code becomes an IOException. For
                // example, a 404 with body "not found" throws IOException("not found").
                int code = response.code();
                LogFacade.logVerbose(new Object[]{"server resp code: " + code});
                String message = null;
                // A 403 whose JSON body has message Invalid_API_key marks the failure in the
                // store, notifies serverService and throws ServerDownException. Any other 403 body
                // falls through to the generic non-200 branch below.
                if (code == 403) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        message = body.string();
                        if (org.apache.commons.lang3.StringUtils.isNotEmpty(message)) {
                            try {
                                // getString throws JSONException when the key is absent, and
                                // JSONObject's constructor throws it when the body is not a JSON
                                // object. Both are caught below and only logged, so the 403 still
                                // ends in the IOException further down.
                                if ("Invalid_API_key".equals(new JSONObject(message).getString("message"))) {
                                    this.sdkTimeoutManager.markAuthorizationFailed();
                                    this.serverService.onAuthorizationFailed();
                                    throw new ServerDownException("Got 403 from server with invalid api key");
                                }
                            } catch (JSONException e) {
                                LogFacade.logWarningWithThrowable("Failed to parse response message", e);
                            }
                        }
                    }
                }
                if (code == 502) {
                    throw new ServerNoResponseException("Got 502 from server");
                }
                if (code == 408) {
                    // InterruptedIOException is a subtype of IOException, so a 408 still reaches
                    // handlers written for IOException.
                    throw new InterruptedIOException("Got 408 - request timeout");
                }
                if (code != 200) {
                    LogFacade.logError("request failed", null);
                    ResponseBody errorBody = response.body();
                    // For a 403 the body was already read into message above, and an OkHttp body
                    // can be consumed only once, so the saved text is reused instead of reading
                    // the body again.
                    String errorMessage = code == 403 ? message : (errorBody != null ? errorBody.string() : null);
                    throw new IOException(errorMessage);
                }
                // Even with code 200, a false response.isSuccessful() is treated as failure and the attempts
                // are not cleared.
                if (!response.isSuccessful()) {
                    throw new IOException("http response failed");
                }
                // Success is recorded before the body is read, so a response with a null body
                // still clears any failure and updates the last connection time.
                this.sdkTimeoutManager.clearAuthorizationFailure();
                this.analytics.setLastConnectionTime(new org.joda.time.DateTime());
                if (response.body() == null) {
                    return null;
                }
                ResponseBody responseBody = response.body();
                // The body is read fully into memory because the response is closed in the finally
                // block; a stream over the live body would be unusable after return.
                byte[] bytes = responseBody.bytes();
                return new ByteArrayInputStream(bytes);
            } finally {
                // response stays null when the client call itself threw, and then no close is
                // attempted. Errors on close are swallowed so they cannot replace an exception
                // already in flight.
                if (response != null) {
                    try {
                        response.close();
                    } catch (Exception e) {
                        // failures on close are ignored
                    }
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so no throws clause is needed. The
        // erased cast lets the original checked throwable propagate unchanged, and the
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
