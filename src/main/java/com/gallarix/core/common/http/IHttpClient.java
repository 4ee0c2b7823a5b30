package com.gallarix.core.common.http;

import java.io.IOException;

public interface IHttpClient {
    c.c_2 post(String url, String body, String[] headers) throws IOException;

    c.c_2 get(String url, String[] headers) throws IOException;

    void setTimeoutSec(long timeoutSec);
}
