package com.gallarix.core.retry_msg.impl;

import com.gallarix.core.common.http.IAjaxUtils;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new GeneralRetrySendMsgHandler.
 */
public final class GeneralRetrySendMsgHandler_Factory implements Factory<GeneralRetrySendMsgHandler> {
    private final Provider<IAjaxUtils> ajaxUtilsProvider;

    public GeneralRetrySendMsgHandler_Factory(Provider<IAjaxUtils> ajaxUtilsProvider) {
        this.ajaxUtilsProvider = ajaxUtilsProvider;
    }

    @Override
    public GeneralRetrySendMsgHandler get() {
        return new GeneralRetrySendMsgHandler(ajaxUtilsProvider.get());
    }

    public static GeneralRetrySendMsgHandler_Factory create(Provider<IAjaxUtils> ajaxUtilsProvider) {
        return new GeneralRetrySendMsgHandler_Factory(ajaxUtilsProvider);
    }
}
