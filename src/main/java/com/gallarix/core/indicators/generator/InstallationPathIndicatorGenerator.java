/*
 * Reports the app's APK location from AppBasicInfo.getApkLocation as a one-entry map. The
 * generator needs no dependencies. A null or blank location is normalised before it goes into the
 * map.
 */
package com.gallarix.core.indicators.generator;

import com.gallarix.core.shared.model.AppBasicInfo;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.TuplesKt;

import java.util.Map;

public final class InstallationPathIndicatorGenerator extends BasicIndicatorGenerator {

    public static final String NAME = "INSTALLATION_PATH";
    public static final String PARAM_INSTALL_PATH = "install_path";

    public static final Companion Companion = new Companion(null);

    public InstallationPathIndicatorGenerator() {
    }

    @Override
    public Map<String, Object> getData(AppBasicInfo appBasicInfo) {
        Intrinsics.checkParameterIsNotNull(appBasicInfo, "appBasicInfo");
        // Blank covers empty and whitespace-only values, so a location like "  " is also replaced.
        // A non-blank path is passed on untrimmed.
        String installPath = appBasicInfo.getApkLocation();
        // a missing or blank location is reported as empty
        if (installPath == null || StringsKt.isBlank((CharSequence) installPath)) {
            installPath = "";
        }

        // Single entry whose key matches PARAM_INSTALL_PATH.
        return MapsKt.mapOf(TuplesKt.to("install_path", installPath));
    }

    @Override
    public String getName() {
        return "INSTALLATION_PATH";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
