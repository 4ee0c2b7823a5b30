package com.gallarix.core.common.http;

import com.gallarix.core.common.http.AjaxHttpClient.HttpMethod2;
import com.gallarix.core.retry_msg.types.RetryMsgType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** HTTP calls to the SDK gateway, with retries, the retry queue and the server-down state. */
public interface IAjaxUtils {
    InputStream doSimpleAjaxCall(String baseUrl);

    InputStream doSimpleAjaxCall(String url, HttpMethod2 method, String payload, String[] headers, int numOfRetries, RetryMsgType retryType);

    InputStream doSimpleAjaxCall(String url, HttpMethod2 method, String payload, String[] headers, int numOfRetries, RetryMsgType retryType, boolean sync, boolean verifyCertificate, boolean checkNetworkState);

    InputStream doSimpleAjaxCall(String url, HttpMethod2 method, String payload, String[] headers, RetryMsgType retryType);

    InputStream doSimpleAjaxCall(String url, HttpMethod2 method, String payload, String[] headers, RetryMsgType retryType, boolean verifyCertificate, boolean checkConnectionStatus);

    InputStream doSimpleAjaxCall(String url, HttpMethod2 method, String payload, RetryMsgType retryType);

    InputStream doSimpleAjaxCall(String baseUrl, HttpMethod2 method, String payload, int numOfRetries, RetryMsgType retryMsgType);

    String getFileContent(String url) throws IOException;

    void fileDownload(String absoluteUrl, String destinationPath) throws IOException;

    void fileUpload(String url, File file, String fileType, String[] headers);

    void fileUploadNew(String url, File file, String fileType, String[] headers);

    void setSleepBetweenRetries(int sleepBetweenRetries);

}
