package com.gallarix.core.server.apis;

/**
 * The gateway's "app-list" call: sends the installed apps as JSON; the reply holds the threat
 * factors the gateway knows for them.
 */
public class AppListClientApiMethod {
    private static final String API = "app-list";
    private final IClientApiMethodUtil clientApiMethodUtil;

    public AppListClientApiMethod(IClientApiMethodUtil clientApiMethodUtil) {
        this.clientApiMethodUtil = clientApiMethodUtil;
    }

    public String invoke(String appListJson) {
        return clientApiMethodUtil.invokeRequest(appListJson, API);
    }
}
