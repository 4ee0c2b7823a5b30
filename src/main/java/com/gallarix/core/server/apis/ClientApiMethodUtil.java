/*
 * Sends client requests to the server through the ajax utility: JSON bodies go to an API url built
 * from the hashed device id and an API method name, and multipart calls zip files into a single
 * upload. The shorter invokeRequest overloads all end in the five-argument version, and the
 * shortest ones fill in true for both flags and POST as the HTTP method. Every request carries the
 * library version header, and the JSON calls add a Content-Type header. The threat factor calls
 * use their own urls from the settings provider, and every response stream is turned into a String
 * by the shared utils.
 */
package com.gallarix.core.server.apis;

import javax.inject.Provider;
import com.gallarix.core.common.ZipArchiver;
import com.gallarix.core.common.http.AjaxHttpClient;
import com.gallarix.core.common.http.IAjaxUtils;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.retry_msg.types.RetryMsgType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Util class implementing the methods of the {@link IClientApiMethodUtil} interface
 */
public class ClientApiMethodUtil implements IClientApiMethodUtil {
    /**
     * Used both as the name of the zip file obtained from device settings and as the upload's file
     * name passed to fileUpload.
     */
    private static final String UPLOAD_ZIP = "upload.zip";
    public static final String CONTENT_TYPE_APPLICATION_JSON = "Content-Type:application/json";
    public static final int RETRY_COUNT = 3;

    /**
     * A ZipArchiver is taken from this provider on every multipart call and then given its files
     * and output file.
     */
    Provider<ZipArchiver> _zipProvider;

    IAjaxUtils _ajaxUtils;

    com.gallarix.core.configuration.VPNSettingsProvider _settingsProvider;

    Utils _utils;

    CommonUtils _commonUtils;

    DeviceSettings persistenceManager;

    ITrackerUtils trackerUtils;

    /**
     * Zips the given @inputFiles, together with the @input data written as input.json, and uploads them
     * to the multipart server endpoint.
     *
     * @param inputFiles - files to be sent as multipart
     * @param input      - contents to be sent as multipart as file
     * @param apiMethod  - used to build the multipart API url
     */
    @Override
    public void invokeMultipartRequest(List<File> inputFiles, String input, String apiMethod) throws IOException {

        // Null or empty input skips input.json, so only the caller's files are zipped. Otherwise
        // the JSON file is appended to the caller's own list, which must therefore accept add.
        if ((input != null) && !input.isEmpty()) {
            File inputJson = persistenceManager.getFile("input.json");
            FileUtils.writeStringToFile(inputJson, input);
            inputFiles.add(inputJson);
        }

        File outgoingPayload = persistenceManager.getFile(UPLOAD_ZIP);

        ZipArchiver zipArchiver = _zipProvider.get();
        // The array is built after the optional add, so input.json is zipped along with the other
        // files when it was written.
        zipArchiver.addFiles(inputFiles.toArray(new File[inputFiles.size()]));
        zipArchiver.setOutputFile(outgoingPayload);
        zipArchiver.zip();

        // Only the version header is sent here, with no JSON Content-Type, because the body is the
        // zip file.
        String[] headers = new String[1];
        headers[0] = _utils.getLibraryVersionHeader();

        LogFacade.logVerbose("Calling [", this.getClass().getName(), "] sending", input);
        // The zip is deleted only after fileUpload returns. If the upload throws, the method exits
        // before the delete and the file stays on disk.
        _ajaxUtils.fileUpload(_settingsProvider.getSettings().getMultipartApiUrl(_utils.getHashedDeviceId(), apiMethod),
                outgoingPayload, UPLOAD_ZIP, headers);

        //noinspection ResultOfMethodCallIgnored
        outgoingPayload.delete();
    }

    @Override
    public String invokeRequest(String input, String apiMethod) {
        // Defaults are checkIfServerDown true, giveup true and POST.
        return invokeRequest(input, apiMethod, true, true, AjaxHttpClient.HttpMethod2.Post);
    }

    @Override
    public String invokeRequest(String input, String apiMethod, AjaxHttpClient.HttpMethod2 httpMethod) {
        return invokeRequest(input, apiMethod, true, true, httpMethod);
    }

    /**
     * Every other invokeRequest overload lands here. The url comes from the API method name and
     * the hashed device id, and RetryMsgType.NONE is always passed.
     */
    @Override
    public String invokeRequest(String input, String apiMethod, boolean checkIfServerDown, boolean giveup, AjaxHttpClient.HttpMethod2 httpMethod) {
        String[] headers = new String[2];
        headers[0] = _utils.getLibraryVersionHeader();
        headers[1] = CONTENT_TYPE_APPLICATION_JSON;

        LogFacade.logVerbose("Calling [", this.getClass().getName(), "] sending", input);
        return _utils.fromIoStream(
                _ajaxUtils.doSimpleAjaxCall(_settingsProvider.getSettings().getApiUrl(_utils.getHashedDeviceId(), apiMethod),
                        httpMethod, input, headers, RetryMsgType.NONE, checkIfServerDown, giveup));
    }

    /**
     * Keeps the caller's flags but fixes the method to POST.
     */
    @Override
    public String invokeRequest(String input, String apiMethod, boolean checkIfServerDown, boolean giveup) {
        return invokeRequest(input, apiMethod, checkIfServerDown, giveup, AjaxHttpClient.HttpMethod2.Post);
    }

    @Override
    public String invokeSyncThreatFactorsRequest(String input) {
        // The start time is taken before the headers and url are built, so the reported
        // Sync_Threat_Factors_Request_Time covers the whole call, including reading the response.
        long startTimeNano = System.nanoTime();

        String[] headers = new String[2];
        headers[0] = _utils.getLibraryVersionHeader();
        headers[1] = CONTENT_TYPE_APPLICATION_JSON;

        String url = _settingsProvider.getSettings().getSyncThreatFactorsUrl(_utils.getHashedDeviceId());
        LogFacade.logVerbose("Calling SyncThreatFactors sending with url:", url, ", input:", input);

        // Uses the longer doSimpleAjaxCall overload with a literal 3 and fixed flags instead of
        // values chosen by the caller.
        InputStream stream = _ajaxUtils.doSimpleAjaxCall(url, AjaxHttpClient.HttpMethod2.Post, input, headers, 3, RetryMsgType.NONE, true, false, false);
        String response = _utils.fromIoStream(stream);

        trackerUtils.reportTimeEvent("Sync_Threat_Factors_Request_Time", startTimeNano);

        return response;
    }


    /**
     * Builds the same request as the sync call, but against the URL threat factors endpoint, and
     * reports no timing event.
     */
    @Override
    public String invokeGetURLThreatFactorsRequest(String input) {

        String[] headers = new String[2];
        headers[0] = _utils.getLibraryVersionHeader();
        headers[1] = CONTENT_TYPE_APPLICATION_JSON;

        String url = _settingsProvider.getSettings().getURLThreatFactorsUrl(_utils.getHashedDeviceId());
        LogFacade.logVerbose("Calling SyncThreatFactors sending with url:", url + ", input:", input);

        InputStream stream = _ajaxUtils.doSimpleAjaxCall(url, AjaxHttpClient.HttpMethod2.Post, input, headers, 3, RetryMsgType.NONE, true, false, false);
        String response = _utils.fromIoStream(stream);

        return response;
    }

    /**
     * Returns null without sending anything. ThreatFactorsServerApiMethod's two-argument method
     * calls the one-argument form instead, so it does not reach this one.
     */
    @Override
    public String invokeSyncThreatFactorsRequest(String input, String ignored) {
        return null;
    }
}
