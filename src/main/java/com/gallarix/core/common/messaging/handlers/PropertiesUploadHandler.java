package com.gallarix.core.common.messaging.handlers;

import com.gallarix.core.common.messaging.MessageHandler;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;

/** PROPERTIES_UPLOAD: the server asks for the device properties; they are sent now. */
public class PropertiesUploadHandler implements MessageHandler {
    private final DevicePropertiesScheduler devicePropertiesScheduler;

    public PropertiesUploadHandler(DevicePropertiesScheduler devicePropertiesScheduler) {
        this.devicePropertiesScheduler = devicePropertiesScheduler;
    }

    @Override
    public void init(String input) {
    }

    @Override
    public void handle() {
        devicePropertiesScheduler.runDevicePropertiesJobNow();
    }
}
