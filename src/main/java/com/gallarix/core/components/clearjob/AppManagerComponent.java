package com.gallarix.core.components.clearjob;

/**
 * A part of the SDK that keeps local data the daily clear job trims.
 */
public interface AppManagerComponent {
    void clear();
}
