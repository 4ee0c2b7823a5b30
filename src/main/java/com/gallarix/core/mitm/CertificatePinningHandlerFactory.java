package com.gallarix.core.mitm;

import com.gallarix.dagger.a.c_2;

public final class CertificatePinningHandlerFactory implements c_2<CertificatePinningHandler> {
    /**
     * create() always returns this one shared factory, but get() still builds a new handler on
     * every call.
     */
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
