/*
 * Supplies CertificatePinningHandler objects: create always hands back the same static factory,
 * while get and newInstance build a fresh handler on every call.
 */
package com.gallarix.core.mitm;

import dagger.internal.Factory;

public final class CertificatePinningHandlerFactory implements Factory<CertificatePinningHandler> {
    private static final CertificatePinningHandlerFactory instance = new CertificatePinningHandlerFactory();

    @Override
    public CertificatePinningHandler get() {
        return newInstance();
    }

    public CertificatePinningHandler newInstance() {
        return new CertificatePinningHandler();
    }

    public static CertificatePinningHandlerFactory create() {
        return instance;
    }
}
