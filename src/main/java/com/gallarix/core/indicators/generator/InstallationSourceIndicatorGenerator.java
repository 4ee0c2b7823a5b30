package com.gallarix.core.indicators.generator;

import com.gallarix.core.shared.model.AppBasicInfo;

import g.a.w;
import g.c.b.e_2;
import g.c.b.g_2;
import g.f.d_2;
import g.k;

import java.util.Map;

/**
 * Reports which installer put the app on the device under "installation_method". The value is
 * never null.
 */
public final class InstallationSourceIndicatorGenerator extends BasicIndicatorGenerator {

    public static final String NAME = "INSTALLATION_SOURCE";
    /**
     * The constant's name differs from its value; "installation_method" is the key that is
     * actually emitted.
     */
    public static final String PARAM_INSTALLER = "installation_method";

    public static final Companion Companion = new Companion(null);

    public InstallationSourceIndicatorGenerator() {
    }

    @Override
    public Map<String, Object> getData(AppBasicInfo appBasicInfo) {
        g_2.b(appBasicInfo, "appBasicInfo");
        String installer = appBasicInfo.getInstaller();
        // a missing or blank installer is reported as empty
        if (installer == null || d_2.a((CharSequence) installer)) {
            installer = "";
        }
        return w.a(k.a("installation_method", installer));
    }

    @Override
    public String getName() {
        return "INSTALLATION_SOURCE";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(e_2 marker) {
            this();
        }
    }

}
