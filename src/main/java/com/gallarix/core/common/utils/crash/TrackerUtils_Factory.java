package com.gallarix.core.common.utils.crash;

import com.gallarix.core.common.utils.ITrackerUtils;

import dagger.internal.Factory;

/**
 * Each get() builds a new TrackerUtils, the implementation of ITrackerUtils.
 */
public final class TrackerUtils_Factory implements Factory<ITrackerUtils> {
    public TrackerUtils_Factory() {
    }

    @Override
    public ITrackerUtils get() {
        return new TrackerUtils();
    }

    public static TrackerUtils_Factory create() {
        return new TrackerUtils_Factory();
    }
}
