/*
 * One-method callback that receives a single DeviceProperty to act on.
 */
package com.gallarix.core.mitm;

import com.gallarix.core.shared.model.DeviceProperty;

public interface PropertyHandler {
    void handle(DeviceProperty property);
}
