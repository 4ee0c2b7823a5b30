package com.gallarix.core.indicators.generator;

import com.gallarix.core.shared.model.AppBasicInfo;

import g.a.w;
import g.c.b.e_2;
import g.c.b.g_2;
import g.f.d_2;
import g.k;

import java.util.Map;

/**
 * Reports where the app's package file lives under "install_path". The value is never null.
 */
public final class InstallationPathIndicatorGenerator extends BasicIndicatorGenerator {

    public static final String NAME = "INSTALLATION_PATH";
    public static final String PARAM_INSTALL_PATH = "install_path";

    public static final Companion Companion = new Companion(null);

    public InstallationPathIndicatorGenerator() {
    }

    @Override
    public Map<String, Object> getData(AppBasicInfo appBasicInfo) {
        g_2.b(appBasicInfo, "appBasicInfo");
        String installPath = appBasicInfo.getApkLocation();
        // a missing or blank location is reported as empty
        if (installPath == null || d_2.a((CharSequence) installPath)) {
            installPath = "";
        }

        // The literal key repeats PARAM_INSTALL_PATH, so a rename must change both.
        return w.a(k.a("install_path", installPath));
    }

    @Override
    public String getName() {
        return "INSTALLATION_PATH";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(e_2 marker) {
            this();
        }
    }

}
