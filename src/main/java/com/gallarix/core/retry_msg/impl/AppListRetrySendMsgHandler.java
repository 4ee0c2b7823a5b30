package com.gallarix.core.retry_msg.impl;

import com.gallarix.core.app_manager.AndroidAppsWrapper;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.server.apis.AppListClientApiMethod;

import java.io.IOException;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Sends an APP_LIST message (the installed apps, as the app list job queued them) to the gateway,
 * then keeps the sent list as the apps already reported; the first list sent is kept as the first
 * app list too.
 */
public class AppListRetrySendMsgHandler implements com.gallarix.core.retry_msg.AppListRetrySendMsgHandler {
    private final Utils utils;
    private final AppListManager appListManager;
    private final AppListClientApiMethod appListClientApiMethod;
    private final DeviceSettings settings;
    private final JsonConverter jsonConverter;

    public AppListRetrySendMsgHandler(Utils utils, AppListManager appListManager,
                                      AppListClientApiMethod appListClientApiMethod, DeviceSettings settings,
                                      JsonConverter jsonConverter) {
        this.utils = utils;
        this.appListManager = appListManager;
        this.appListClientApiMethod = appListClientApiMethod;
        this.settings = settings;
        this.jsonConverter = jsonConverter;
    }

    @Override
    public boolean handleMsg(RetryMsg retryMsg) {
        appListClientApiMethod.invoke(retryMsg.payload);
        AndroidAppsWrapper apps = jsonConverter.parseAppsWrapper(retryMsg.payload);
        try {
            appListManager.saveApkList(apps.appList, CollectionUtils.isEmpty(appListManager.getApkList()));
        } catch (IOException e) {
            LogFacade.logWarningWithThrowable("Failed to keep the sent app list", e);
        }
        LogFacade.logInfo("app list sent: " + apps.appList.size() + " apps");
        return true;
    }
}
