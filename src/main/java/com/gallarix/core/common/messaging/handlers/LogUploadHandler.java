package com.gallarix.core.common.messaging.handlers;

import com.gallarix.core.common.logging.upload.LogUploadManager;
import com.gallarix.core.common.messaging.MessageHandler;

/** LOG_UPLOAD: the server asks for the SDK's logs; the push data becomes the report's description. */
public class LogUploadHandler implements MessageHandler {
    private final LogUploadManager logUploadManager;
    private String description;

    public LogUploadHandler(LogUploadManager logUploadManager) {
        this.logUploadManager = logUploadManager;
    }

    @Override
    public void init(String input) {
        description = input;
    }

    @Override
    public void handle() {
        logUploadManager.uploadLogs(LogUploadManager.UploadType.General, description);
    }
}
