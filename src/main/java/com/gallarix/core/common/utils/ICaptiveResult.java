package com.gallarix.core.common.utils;

import java.util.ArrayList;

/** Result of a captive-portal probe. */
public interface ICaptiveResult {
    void setRedirectUrls(ArrayList<String> urls);

    ArrayList<String> getRedirectUrls();

    void setPageContent(String content);

    String getPageContent();

    boolean isCaptive();

    boolean isNetworkError();

    boolean isTampered();
}
