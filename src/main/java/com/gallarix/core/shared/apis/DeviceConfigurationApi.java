package com.gallarix.core.shared.apis;

import com.gallarix.core.server.apis.VersionedObject;

/**
 * The server's device configuration call; its input names the device by its hashed id.
 */
public final class DeviceConfigurationApi {
    private DeviceConfigurationApi() {
    }

    public static final class Input implements VersionedObject {
        private final String hashedDeviceId;

        public Input(String hashedDeviceId) {
            this.hashedDeviceId = hashedDeviceId;
        }

        public String getHashedDeviceId() {
            return hashedDeviceId;
        }

        @Override
        public String toString() {
            return "Input{hashedDeviceId=" + hashedDeviceId + '}';
        }
    }
}
