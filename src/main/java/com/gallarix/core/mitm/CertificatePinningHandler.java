package com.gallarix.core.mitm;

import com.gallarix.core.shared.model.DeviceProperty;

/**
 * Ignores the property it receives, giving certificate pinning a handler that has no side effect.
 */
public final class CertificatePinningHandler implements PropertyHandler
 {
  @Override
  public void handle(final DeviceProperty certificatePinningProperty) {
    // Nothing to do for the certificate pinning property
  }
}
