/*
 * Declares the calls that send data to the server: one multipart upload, four JSON request
 * overloads that return the response body as a String, and the threat factor sync and URL lookups.
 */
package com.gallarix.core.server.apis;

import com.gallarix.core.common.http.AjaxHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface IClientApiMethodUtil {

    void invokeMultipartRequest(List<File> inputFiles, String input, String apiMethod) throws IOException;

    String invokeRequest(String input, String apiMethod);

    String invokeRequest(String input, String apiMethod, boolean checkIfServerDown, boolean giveup);

    String invokeRequest(String input, String apiMethod, AjaxHttpClient.HttpMethod2 httpMethod);

    String invokeRequest(String input, String apiMethod, boolean checkIfServerDown, boolean giveup, AjaxHttpClient.HttpMethod2 httpMethod);

    /**
     * ClientApiMethodUtil implements this overload by returning null.
     */
    String invokeSyncThreatFactorsRequest(String input, String checksum);

    String invokeSyncThreatFactorsRequest(String input);

    String invokeGetURLThreatFactorsRequest(String input);
}
