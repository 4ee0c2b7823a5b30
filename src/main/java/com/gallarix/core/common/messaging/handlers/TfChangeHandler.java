package com.gallarix.core.common.messaging.handlers;

import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.common.messaging.MessageHandler;

/** TF_CHANGE: the apps' threat factors changed on the server; the app list is processed again. */
public class TfChangeHandler implements MessageHandler {
    private final AppListProcessorManager appListProcessorManager;

    public TfChangeHandler(AppListProcessorManager appListProcessorManager) {
        this.appListProcessorManager = appListProcessorManager;
    }

    @Override
    public void init(String input) {
    }

    @Override
    public void handle() {
        appListProcessorManager.scheduleOneTimeJob(false, false, "TfChangeHandler");
    }
}
