/*
 * Sends HTTP requests to the server with retries and growing waits between attempts, and turns
 * status codes into typed exceptions. It also does plain file downloads and multipart-style
 * uploads. Every doSimpleAjaxCall overload funnels into the nine-argument version, which first
 * checks the shared ServerDownState window, then either stores the request in the retry table or
 * calls executeRequest in a loop. Each result feeds back into shared state: success marks the
 * server up and 502 or timeouts mark it down, which makes later synchronous calls fail fast in
 * checkServerDown until the down window ends. A 410 tells LocalServerService that the device was
 * removed.
 */
package com.gallarix.core.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import javax.inject.Provider;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.token.ServerDownState;
import com.gallarix.core.common.token.DownWindow;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.exceptions.DeviceConfigurationException;
import com.gallarix.core.exceptions.DeviceRemovedException;
import com.gallarix.core.exceptions.NetworkConnectException;
import com.gallarix.core.exceptions.RuntimeIOException;
import com.gallarix.core.exceptions.ServerDownException;
import com.gallarix.core.exceptions.ServerNoResponseException;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.retry_msg.types.RetryMsgType;
import com.gallarix.core.server.LocalServerService;
import com.gallarix.core.status.ConnectivityUpdateManager;

import okhttp3.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

public class AjaxHttpClient implements IAjaxUtils {
    /**
     * Tag handed to RetrySendMsgManager.scheduleRetry when a request has been queued.
     */
    protected static final String TAG = "g";
    protected final ConnectivityUpdateManager analytics;
    /**
     * Supplies the InsecureHttpClient used only by getFileContent and fileDownload; API calls and
     * uploads go through httpClientProvider instead.
     */
    protected Provider<InsecureHttpClient> responseProvider;
    protected LocalServerService serverService;
    Context context;
    private Provider<MtpHttpClient> httpClientProvider;
    private RetryMsgDao retryMsgStore;
    private Utils utils;
    /**
     * Base wait in milliseconds, multiplied by the attempt number after each failed try; with 2000
     * the waits are 2000 ms and then 4000 ms.
     */
    private int sleepBetweenRetries = 2000;
    private RetrySendMsgManager retryManager;
    private ServerDownState serverStatus;
    private DeviceSettings timeoutConfig;

    public AjaxHttpClient(
            Context context,
            Provider<MtpHttpClient> httpClientProvider,
            RetryMsgDao retryMsgStore,
            Utils utils,
            RetrySendMsgManager retryManager,
            LocalServerService serverService,
            ServerDownState serverStatus,
            DeviceSettings timeoutConfig,
            Provider<InsecureHttpClient> responseProvider,
            ConnectivityUpdateManager analytics
    ) {
        this.context = context;
        this.httpClientProvider = httpClientProvider;
        this.retryMsgStore = retryMsgStore;
        this.utils = utils;
        this.retryManager = retryManager;
        this.serverService = serverService;
        this.serverStatus = serverStatus;
        this.timeoutConfig = timeoutConfig;
        this.responseProvider = responseProvider;
        this.analytics = analytics;
    }

    @Override
    public InputStream doSimpleAjaxCall(String baseUrl) {
        // Defaults to a GET with no payload or headers, two attempts and no retry queueing, with
        // server-down, certificate and connectivity checks all on.
        return this.doSimpleAjaxCall(baseUrl, HttpMethod2.Get, null, null, 2, RetryMsgType.NONE, true, true, true);
    }

    @Override
    public InputStream doSimpleAjaxCall(String url, HttpMethod2 method, String payload, String[] headers, int numOfRetries, RetryMsgType retryType) {
        return this.doSimpleAjaxCall(url, method, payload, headers, numOfRetries, retryType, true, true, true);
    }

    @Override
    @SneakyThrows
    public InputStream doSimpleAjaxCall(String url, HttpMethod2 method, String payload, String[] headers, int numOfRetries, RetryMsgType retryType, boolean sync, boolean verifyCertificate, boolean checkNetworkState) {
        // Runs before anything else, so while the server is marked down a synchronous call throws
        // ServerNoResponseException without touching the network or the retry table.
        this.checkServerDown(sync);
        InputStream response = null;
        RuntimeIOException savedException = null;
        // When offline, the request is still handed to queueForRetry (a no-op for NONE) before
        // NetworkConnectException is thrown, so queued types are not lost.
        if(checkNetworkState && !this.utils.isConnected()) {
            this.queueForRetry(0, retryType, url, method, payload, headers, numOfRetries);
            throw new NetworkConnectException();
        }
        // queueForRetry returns true for every type except NONE, because curRetry is 0 here; those
        // requests are stored and left to the retry manager, and the caller receives null instead
        // of a stream.
        boolean success = this.queueForRetry(0, retryType, url, method, payload, headers, numOfRetries);
        if(success) {
            this.retryManager.scheduleRetry(TAG);
            return response;
        } else {
            int remainingRetries = numOfRetries;
            // Each pass makes one attempt; numOfRetries is the total attempt count, so 0 or less
            // skips the loop, leaves savedException null and returns a null response.
            while(remainingRetries > 0) {
                --remainingRetries;

                try {
                    response = this.performCall(url, method, payload, headers, verifyCertificate);
                    savedException = null;
                    break;
                } catch (DeviceRemovedException ex) {
                    LogFacade.logWarningWithThrowable("doSimpleAjaxCall got 410 from server ", ex);
                    savedException = new RuntimeIOException(ex.getMessage(), ex);
                    this.serverService.onDeviceRemoved();
                } catch (DeviceConfigurationException ex) {
                    LogFacade.logWarningWithThrowable("doSimpleAjaxCall got 403 from server - device configuration missing ", ex);
                    throw ex;
                } catch (ServerDownException ex) {
                    LogFacade.logWarningWithThrowable("doSimpleAjaxCall got 510 from server - server partially down ", ex);
                    throw ex;
                } catch (ServerNoResponseException ex) {
                    LogFacade.logWarningWithThrowable("doSimpleAjaxCall got 502 from server - server is down ", ex);
                    this.serverStatus.markServerDown();
                    throw ex;
                } catch (InterruptedIOException ex) {
                    if(ex instanceof SocketTimeoutException) {
                        this.handleCallError("doSimpleAjaxCall SocketTimeoutException", ex);
                    } else {
                        this.handleCallError("doSimpleAjaxCall got 408 timeout", ex);
                    }
                } catch (Exception ex) {
                    LogFacade.logWarningWithThrowable("doSimpleAjaxCall error ", ex);

                    // The message of a non-mapped failure is often the raw response body from
                    // executeRequest, so it is tried as a JSON RestError for a better log line;
                    // parse failures are ignored.
                    try {
                        Gson gson = new Gson();
                        RestError error = (RestError) gson.fromJson(ex.getMessage(), RestError.class);
                        LogFacade.logError(error.getDeveloperMessage(), ex);
                        error.getCode();
                    } catch (Exception ignored) {
                        ;
                    }

                    savedException = new RuntimeIOException(ex.getMessage(), ex);
                }

                LogFacade.logInfo("Trying calling again");
                // Wait longer after each failed attempt
                int attempt = numOfRetries - remainingRetries;

                try {
                    // An interrupt during the wait is swallowed, so the next attempt still runs.
                    Thread.sleep((long) (attempt * this.sleepBetweenRetries));
                } catch (InterruptedException ignored) {
                    ;
                }
            }

            // A null savedException means the last attempt succeeded, because each success clears
            // it before breaking out.
            if(savedException != null) {
                LogFacade.logWarningWithThrowable("doSimpleAjaxCall error ", savedException);
                throw savedException;
            } else {
                this.serverStatus.markServerUp();
                this.deleteRetryRecords(retryType, url);
                return response;
            }
        }
    }

    @SneakyThrows
    protected void checkServerDown(boolean sync) {
        DownWindow status = this.serverStatus.getDownWindow();
        if(sync && status.isDown()) {
            long nextTry = status.getDelayMillis();
            long minutesMSec = TimeUnit.MILLISECONDS.toMinutes(nextTry);
            String time = this.utils.formatDate(status.getRetryTimestamp());
            LogFacade.logWarning(String.format("Not trying to call server. Server is down for %s minutes until %s", new Object[]{Long.valueOf(minutesMSec), time}));
            throw new ServerNoResponseException("Server is down.");
        }
    }

    @SneakyThrows
    private void handleCallError(String str, Exception e) {
        LogFacade.logWarningWithThrowable(str, e);
        this.utils.resetCaptiveConnectionCache();
        if(this.utils.isConnected()) {
            this.serverStatus.markServerDown();
            throw new ServerNoResponseException(e.getMessage());
        } else {
            LogFacade.logWarning("there is no connection - probably captive network");
            throw new NetworkConnectException();
        }
    }

    /**
     * Only GENERAL_OVERRIDE requests clear stored retry rows for this URL; other types leave the
     * table unchanged.
     */
    private void deleteRetryRecords(RetryMsgType retryType, String url) {
        if(retryType == RetryMsgType.GENERAL_OVERRIDE) {
            LogFacade.logInfo(String.format("Deleting all records in retry_msg table with target: %s", new Object[]{url}));
            this.retryMsgStore.deleteByUrl(url);
        }

    }

    // Stores the request for later delivery; returns true when it was queued instead of being sent now.
    private boolean queueForRetry(int curRetry, RetryMsgType retryType, String url, HttpMethod2 method, String payload, String[] headers, int numOfRetries) {
        if(!this.shouldRetry(curRetry) || retryType == RetryMsgType.NONE) {
            return false;
        }

        int index;
        String headersAsStr;
        // Headers are joined with "$" and the trailing separator is cut: {"A:1","B:2"} becomes
        // "A:1$B:2", an empty array becomes an empty string and null stays null.
        if(headers == null) {
            headersAsStr = null;
        } else {
            StringBuilder headersBuilder = new StringBuilder();
            String header = null;

            for(index = 0; index < headers.length; ++index) {
                header = headers[index];
                headersBuilder.append(header).append("$");
            }

            headersAsStr = headersBuilder.toString();
            if(headersAsStr.length() > 0) {
                headersAsStr = headersAsStr.substring(0, headersAsStr.length() - 1);
            }
        }

        RetryMsg retryMsg = new RetryMsg(url, retryType.name(), method.name(), payload, headersAsStr, numOfRetries, (new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC)).plusDays(3).getMillis());
        String urlLogName = "";
        if(retryMsg.targetUrl != null && !retryMsg.targetUrl.isEmpty()) {
            index = retryMsg.targetUrl.indexOf("?");
            urlLogName = retryMsg.targetUrl.substring(0, index == -1?retryMsg.targetUrl.length():index);
        }

        switch(retryType) {
            case GENERAL:
                // GENERAL goes through update, while GENERAL_OVERRIDE is saved under the GENERAL
                // type name, so later reads of the row see GENERAL either way.
                this.retryMsgStore.update(retryMsg);
                LogFacade.logInfo(String.format("Message %s was added to retry mechanism DB.", new Object[]{urlLogName}));
                break;
            case GENERAL_OVERRIDE:
                retryMsg.retryType = RetryMsgType.GENERAL.name();
                this.retryMsgStore.save(retryMsg);
                LogFacade.logInfo(String.format("Message %s was updated in retry mechanism DB.", new Object[]{urlLogName}));
                break;
            // Other types are not written to the table, yet the method still returns true and the
            // caller treats the request as queued.
            default:
                break;
        }

        return true;
    }

    @Override
    public InputStream doSimpleAjaxCall(String url, HttpMethod2 method, String payload, String[] headers, RetryMsgType retryType) {
        return this.doSimpleAjaxCall(url, method, payload, headers, 2, retryType, true, true, true);
    }

    @Override
    public InputStream doSimpleAjaxCall(String url, HttpMethod2 method, String payload, String[] headers, RetryMsgType retryType, boolean verifyCertificate, boolean checkConnectionStatus) {
        return this.doSimpleAjaxCall(url, method, payload, headers, 2, retryType, true, verifyCertificate, checkConnectionStatus);
    }

    @Override
    public InputStream doSimpleAjaxCall(String url, HttpMethod2 method, String payload, RetryMsgType retryType) {
        // Payload overloads add a JSON content type written as a single "name:value" string, the
        // format the headers array uses throughout.
        return this.doSimpleAjaxCall(url, method, payload, new String[]{"Content-Type:application/json"}, 2, retryType, true, true, true);
    }

    @Override
    public InputStream doSimpleAjaxCall(String baseUrl, HttpMethod2 method, String payload, int numOfRetries, RetryMsgType retryMsgType) {
        return this.doSimpleAjaxCall(baseUrl, method, payload, new String[]{"Content-Type:application/json"}, numOfRetries, retryMsgType, true, true, true);
    }

    @Override
    public String getFileContent(String url) throws IOException {
        // Reads the whole body into one string and does no status check, so an error page comes
        // back as content.
        InsecureHttpClient iHttpClient = responseProvider.get();
        Response response = iHttpClient.fetch(url);
        String value = response.body().string();
        return value;
    }

    @Override
    public void fileDownload(String absoluteUrl, String destinationPath) throws IOException {
        LogFacade.logInfo(String.format("downloading %s to %s", absoluteUrl, destinationPath));
        // Uses the insecure client; a null response or a non-success status becomes an IOException
        // before any file is created.
        Response response = responseProvider.get().fetch(absoluteUrl);
        if (response == null) {
            throw new IOException("Unable to download file, response is null");
        }

        try {
            if (!response.isSuccessful()) {
                throw new IOException("Failed to download file, response is not successful: " + response);
            }

            // The entire body is buffered in memory by bytes() before it is written, and an
            // existing file at destinationPath is overwritten.
            FileOutputStream fos = new FileOutputStream(destinationPath);
            fos.write(response.body().bytes());
            fos.close();
            LogFacade.logInfo("finished downloading " + destinationPath);
        }
        finally {
            // The response is closed in every case, and errors from closing are ignored so they
            // cannot hide the real failure.
            if (response!= null) {
                try {
                    response.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void fileUpload(String url, File file, String fileType, String[] headers) {
        this.fileUploadNew(url, file, fileType, headers);
    }

    @Override
    @SneakyThrows
    public void fileUploadNew(String url, File file, String fileType, String[] headers) {
        // Checks the down window regardless of whether the caller is synchronous; here the delay
        // and retry time are logged as raw millisecond values.
        DownWindow verifier = this.serverStatus.getDownWindow();
        if(verifier.isDown()) {
            LogFacade.logWarning(String.format("Not trying to upload file to server. Server is down for %s until %s", new Object[]{Long.valueOf(verifier.getDelayMillis()), Long.valueOf(verifier.getRetryTimestamp())}));
            throw new ServerNoResponseException("Server is down.");
        } else {
            RuntimeIOException exception = null;
            // Up to two upload attempts with the same growing wait as doSimpleAjaxCall.
            int numOfRetries = 2;

            while(numOfRetries > 0) {
                --numOfRetries;
                LogFacade.logInfo("trying to upload [NC] " + fileType);
                LogFacade.logVerbose("trying to upload [NC]", fileType, "to", url);
                // Each attempt gets a client from the provider and sets its timeout from settings,
                // truncated to whole seconds, e.g. 90500 ms becomes 90 s.
                MtpHttpClient client = this.httpClientProvider.get();
                long timeout = this.timeoutConfig.getFileUploadTimeoutMillis();
                long timeoutSec = TimeUnit.MILLISECONDS.toSeconds(timeout);
                LogFacade.logInfo("file upload timeout in seconds: " + timeoutSec);
                client.setTimeoutSec(timeoutSec);
                Response response = null;

                try {
                    response = client.uploadFile(url, file, fileType, headers);
                    if(response == null) {
                        throw new Exception("Unable to upload, response is null");
                    }

                    int code1 = response.code();
                    // Any status other than 200 fails the attempt. 410 and 502 first update device
                    // and server state; then the body is read and thrown inside the same try, so
                    // the catch below wraps it and the loop retries.
                    if(code1 != 200) {
                        switch(code1) {
                            case 410:
                                this.serverService.onDeviceRemoved();
                                break;
                            case 502:
                                this.serverStatus.markServerDown();
                        }

                        String body = response.body().string();
                        String e = String.format(Locale.US, "Unable to upload, bad http status code: %d\nbody: %s", new Object[]{Integer.valueOf(code1), body});
                        LogFacade.logWarning(e);
                        throw new Exception(e);
                    }

                    LogFacade.logVerbose("file", fileType, "uploaded successfully");
                    exception = null;
                    break;
                } catch (Exception ex) {
                    LogFacade.logWarningWithThrowable("Error while trying to upload file " + fileType, ex);
                    exception = new RuntimeIOException(ex.getMessage(), ex);

                    LogFacade.logInfo("Trying calling again");
                    // Wait longer after each failed attempt
                    int curRetry = 2 - numOfRetries;

                    try {
                        Thread.sleep((long) (curRetry * this.sleepBetweenRetries));
                    } catch (InterruptedException ignored) {
                        ;
                    }
                } finally {
                    // Runs after the catch block's wait, so the failed response stays open for the
                    // whole backoff before it is closed.
                    if(response != null) {
                        try {
                            response.close();
                        } catch (Exception ignored) {
                            ;
                        }
                    }

                }
            }

            if(exception != null) {
                LogFacade.logWarningWithThrowable("doSimpleAjaxCall error ", exception);
                throw exception;
            } else {
                // Only a completed upload updates the last-connection time and clears the
                // server-down state.
                this.analytics.setLastConnectionTime(new org.joda.time.DateTime());
                this.serverStatus.markServerUp();
                LogFacade.logInfo("Uploaded File [NC]");
            }
        }
    }

    @Override
    public void setSleepBetweenRetries(int sleepBetweenRetries) {
        this.sleepBetweenRetries = sleepBetweenRetries;
    }

    /**
     * Subclasses can override this to supply another client to executeRequest.
     */
    protected IHttpClient getHttpClient() {
        return this.httpClientProvider.get();
    }

    private InputStream performCall(String url, HttpMethod2 method, String payload, String[] headers, boolean verifyCertificate) throws IOException, ServerDownException, ServerNoResponseException {
        InputStream response = this.executeRequest(url, method, payload, headers, verifyCertificate);
        return response;
    }

    protected InputStream executeRequest(String url, HttpMethod2 method, String payload, String[] headers, boolean verifyCertificate) throws IOException, ServerDownException, ServerNoResponseException {
        IHttpClient client = this.getHttpClient();
        // API calls use a fixed 20-second timeout, unlike uploads, which take theirs from
        // DeviceSettings.
        client.setTimeoutSec(20L);
        Response response = null;

        try {
            this.logNetworkInfo();
            LogFacade.logVerbose("Connecting to", url);
            LogFacade.logVerbose("payload", payload);
            // Any method other than Post is sent as a GET.
            switch(method) {
                case Post:
                    response = client.post(url, payload, headers);
                    break;
                case Get:
                    response = client.get(url, headers);
                    break;
                default:
                    response = client.get(url, headers);
            }

            int code = response.code();
            LogFacade.logInfo("server resp code: " + code);
            // Status codes become exceptions that doSimpleAjaxCall catches one by one: 410 device
            // removed, 403 configuration missing, 510 partial outage, 502 server down, 408
            // timeout.
            if(code == 410) {
                throw new DeviceRemovedException("Got 410 from server");
            }

            if(code == 403) {
                throw new DeviceConfigurationException("Got 403 from server");
            }

            if(code == 510) {
                throw new ServerDownException("Got 510 from server");
            }

            if(code == 502) {
                throw new ServerNoResponseException("Got 502 from server");
            }

            if(code == 408) {
                throw new InterruptedIOException("Got 408 - request timeout");
            }

            if(code == 200) {
                if(response.body() == null) {
                    throw new IOException("httpEntity is null");
                }

                this.analytics.setLastConnectionTime(new org.joda.time.DateTime());
                // The body is copied into memory because the finally block closes the response,
                // which would make its live stream unusable to the caller.
                byte[] bytes = response.body().bytes();
                return new ByteArrayInputStream(bytes);
            }

            LogFacade.logWarning("request failed");
            // Other statuses throw the body text as the message, which the caller then tries to
            // read as a RestError.
            throw new IOException(response.body().string());
        } finally {
            if(response != null) {
                try {
                    response.close();
                } catch (Exception ignored) {
                    ;
                }
            }

        }
    }

    protected void logNetworkInfo() {
        // Used only for logging; a missing ConnectivityManager or no active network just logs a
        // warning.
        ConnectivityManager connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if(connManager != null) {
            networkInfo = connManager.getActiveNetworkInfo();
        }

        if(networkInfo == null) {
            LogFacade.logWarning("network info is null");
        } else {
            String netTypeTxt = "Unknown";
            // The numbers are the ConnectivityManager TYPE_ constants; types not listed here are
            // logged as "Unknown".
            switch(networkInfo.getType()) {
                case 0:
                    netTypeTxt = "Mobile";
                    break;
                case 1:
                    netTypeTxt = "Wifi";
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                default:
                    break;
                case 6:
                    netTypeTxt = "Wimax";
                    break;
                case 7:
                    netTypeTxt = "Bluetooth";
                    break;
                case 9:
                    netTypeTxt = "Ethernet";
            }

            LogFacade.logVerbose(new Object[]{"Network type " + netTypeTxt + "Network state " + networkInfo.getState().toString()});
        }

    }

    private boolean shouldRetry(int curRetry) {
        // Refuses queueing only for curRetry 1; every caller in this class passes 0.
        return curRetry != 1;
    }

    /**
     * Only GET and POST exist; executeRequest sends anything else as GET.
     */
    public static enum HttpMethod2 {
        Get,
        Post;

        private HttpMethod2() {
        }
    }
}
