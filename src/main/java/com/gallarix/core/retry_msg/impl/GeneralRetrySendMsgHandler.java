package com.gallarix.core.retry_msg.impl;

import com.gallarix.core.common.http.AjaxHttpClient;
import com.gallarix.core.common.http.IAjaxUtils;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.exceptions.NetworkConnectException;
import com.gallarix.core.exceptions.RuntimeIOException;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.retry_msg.RetryMsgHandler;
import com.gallarix.core.retry_msg.types.RetryMsgType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Sends a GENERAL message as it was queued: its URL, method, payload and headers (joined by "$").
 * A server that is down throws on (the queue backs off); any other failure keeps the message for
 * the next run.
 */
public class GeneralRetrySendMsgHandler implements RetryMsgHandler {

    private final IAjaxUtils ajaxUtils;

    public GeneralRetrySendMsgHandler(IAjaxUtils ajaxUtils) {
        this.ajaxUtils = ajaxUtils;
    }

    /** A GENERAL message that posts the JSON payload to the URL, kept for three days. */
    public static RetryMsg jsonPost(String url, String payload, String versionHeader) {
        return new RetryMsg(url, RetryMsgType.GENERAL.name(), AjaxHttpClient.HttpMethod2.Post.name(), payload,
                versionHeader + "$Content-Type:application/json", 1, new DateTime(DateTimeZone.UTC).plusDays(3).getMillis());
    }

    @Override
    public boolean handleMsg(RetryMsg retryMsg) {
        String[] headers = retryMsg.headers == null || retryMsg.headers.isEmpty() ? null : retryMsg.headers.split("\\$");
        AjaxHttpClient.HttpMethod2 method = retryMsg.requestType == null || retryMsg.requestType.isEmpty()
                ? AjaxHttpClient.HttpMethod2.Post : AjaxHttpClient.HttpMethod2.valueOf(retryMsg.requestType);
        try {
            ajaxUtils.doSimpleAjaxCall(retryMsg.targetUrl, method, retryMsg.payload, headers, RetryMsgType.NONE);
            return true;
        } catch (RuntimeIOException | NetworkConnectException e) {
            LogFacade.logWarningWithThrowable("Failed to send " + retryMsg.targetUrl, e);
            return false;
        }
    }
}
