package com.gallarix.sdk.config.remote.model.detection;

import java.util.List;

/**
 * Which detections the server allows: a type is on when the stored list holds it enabled. With
 * no list stored yet (no-arg constructor) every type is on.
 */
public final class DetectionTypesConfig {
    public static final String APPS = "APPS";
    public static final String NETWORK = "NETWORK";
    public static final String DEVICE_PROPERTIES = "DEVICE_PROPERTIES";
    public static final String ROOT = "ROOT";

    private final boolean apps;
    private final boolean network;
    private final boolean deviceProperties;
    private final boolean root;

    public DetectionTypesConfig() {
        apps = network = deviceProperties = root = true;
    }

    public DetectionTypesConfig(List<DetectionType> detectionTypes) {
        apps = isEnabled(detectionTypes, APPS);
        network = isEnabled(detectionTypes, NETWORK);
        deviceProperties = isEnabled(detectionTypes, DEVICE_PROPERTIES);
        root = isEnabled(detectionTypes, ROOT);
    }

    private static boolean isEnabled(List<DetectionType> detectionTypes, String type) {
        for (DetectionType detectionType : detectionTypes) {
            if (type.equals(detectionType.getType()) && detectionType.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAppsDetectionEnabled() {
        return apps;
    }

    public boolean isMitmDetectionEnabled() {
        return network;
    }

    public boolean isDevicePropertiesDetectionEnabled() {
        return deviceProperties;
    }

    public boolean isRootDetectionEnabled() {
        return root;
    }

    public boolean hasSupportedDetectionTypes() {
        return apps || network || deviceProperties || root;
    }

    @Override
    public String toString() {
        return "DetectionTypesConfig{apps=" + apps + ", network=" + network + ", deviceProperties=" + deviceProperties
                + ", root=" + root + '}';
    }
}
