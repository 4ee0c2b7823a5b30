package com.gallarix.core.detection;

import dagger.internal.Factory;

/**
 * Each get() builds a new DetectionState.
 */
public final class DetectionStateFactory implements Factory<DetectionState> {
    public DetectionStateFactory() {
    }

    @Override
    public DetectionState get() {
        return new DetectionState();
    }

    public static DetectionStateFactory create() {
        return new DetectionStateFactory();
    }
}
