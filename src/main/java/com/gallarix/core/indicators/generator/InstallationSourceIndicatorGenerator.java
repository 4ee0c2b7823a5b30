/*
 * Reports the installer recorded in AppBasicInfo.getInstaller as a one-entry map. Like the path
 * generator, it has no dependencies. It normalises a null or blank value before building the map.
 */
package com.gallarix.core.indicators.generator;

import com.gallarix.core.shared.model.AppBasicInfo;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.TuplesKt;

import java.util.Map;

public final class InstallationSourceIndicatorGenerator extends BasicIndicatorGenerator {

    public static final String NAME = "INSTALLATION_SOURCE";
    public static final String PARAM_INSTALLER = "installation_method";

    public static final Companion Companion = new Companion(null);

    public InstallationSourceIndicatorGenerator() {
    }

    @Override
    public Map<String, Object> getData(AppBasicInfo appBasicInfo) {
        Intrinsics.checkParameterIsNotNull(appBasicInfo, "appBasicInfo");
        // Whitespace-only values such as " " count as blank and are replaced. A non-blank
        // installer is kept as is, including any surrounding spaces.
        String installer = appBasicInfo.getInstaller();
        // a missing or blank installer is reported as empty
        if (installer == null || StringsKt.isBlank((CharSequence) installer)) {
            installer = "";
        }
        // The key installation_method is the value of PARAM_INSTALLER.
        return MapsKt.mapOf(TuplesKt.to("installation_method", installer));
    }

    @Override
    public String getName() {
        return "INSTALLATION_SOURCE";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
